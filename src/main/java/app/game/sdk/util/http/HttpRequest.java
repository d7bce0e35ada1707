/*
 * A form POST to the SDK's API. It runs on its own thread and answers on the main looper. The
 * answer is JSON {"code", "message", "result"}: a new parser checks it with the HTTP status and
 * then parses "result" when that is an object, else the whole body. The system property
 * ea.api.host (for example http://127.0.0.1:8080) sends every request to that origin instead,
 * keeping the path.
 */
package app.game.sdk.util.http;

import a.a.a.d.q.JsonCallback;
import app.sdk.util.Logger;
import app.sdk.util.ResultCallback;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.ea.support.AlChainedMap;
import cn.m4399.ea.support.AlResult;

/**
 * Built with create, then url and param calls, then sent with execute, which runs request off the
 * main thread.
 */
public class HttpRequest {
    public static final String HOST_PROPERTY = "ea.api.host";
    /**
     * Applies to both connecting and reading, so a silent server fails after about 15 seconds per
     * phase with NETWORK_ERROR_TIMEOUT.
     */
    public static final int TIMEOUT_MILLIS = 15000;

    public String url;
    public final AlChainedMap<String, String> params = new AlChainedMap<>();

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest param(String key, String value) {
        try {
            // Values are stored form-encoded in UTF-8, null as empty, for example "a b&c" becomes
            // "a+b%26c"; keys are not encoded.
            params.chain(key, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public <T extends JsonCallback> void execute(final Class<T> parserClass, final ResultCallback<T> callback) {
        // Bound to the main looper, not the calling thread, so the callback lands on the main
        // thread whichever thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AlResult<T> result = request(parserClass);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    public final <T extends JsonCallback> AlResult<T> request(Class<T> parserClass) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(targetUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.string("%s=%s", "&").getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Statuses from 400 up stop here without reading the body: 404 gives
            // NETWORK_ERROR_CLIENT_ERROR and 503 gives NETWORK_ERROR_SERVER_ERROR, with message
            // "HTTP 503".
            if (status >= 400) {
                return new AlResult<>(status >= 500 ? AlResult.NETWORK_ERROR_SERVER_ERROR
                        : AlResult.NETWORK_ERROR_CLIENT_ERROR, false, "HTTP " + status);
            }
            JSONObject body = new JSONObject(readText(connection.getInputStream()));
            // optInt gives 0 and optString an empty string when the field is missing, so a body
            // without them still parses.
            int code = body.optInt("code");
            String message = body.optString("message");
            // A fresh parser per request, so the parser class needs a no-argument constructor; one
            // that is missing or fails ends in NETWORK_ERROR_OTHER.
            T parser = parserClass.getDeclaredConstructor().newInstance();
            if (!parser.check(status, body)) {
                return new AlResult<>(code, false, message);
            }
            JSONObject result = body.optJSONObject("result");
            // For {"code":0,"message":"ok","result":{"flag":1}} parse gets {"flag":1}; when result
            // is absent or not an object it gets the whole body.
            parser.parse(result != null ? result : body);
            return new AlResult<>(code, true, message, parser);
        } catch (SocketTimeoutException e) {
            return failure(AlResult.NETWORK_ERROR_TIMEOUT, e);
        } catch (ConnectException e) {
            return failure(AlResult.NETWORK_ERROR_NO_CONNECTION, e);
        } catch (IOException e) {
            return failure(AlResult.NETWORK_ERROR_ERROR_NETWORK, e);
        } catch (JSONException | RuntimeException e) {
            return failure(AlResult.NETWORK_ERROR_PARSE_RESPONSE, e);
        } catch (ReflectiveOperationException e) {
            return failure(AlResult.NETWORK_ERROR_OTHER, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final String targetUrl() throws IOException {
        String host = System.getProperty(HOST_PROPERTY);
        // The override keeps url's path and query, as URL.getFile returns both, so /a/b.html?x=1
        // stays /a/b.html?x=1 on the new host; an empty property counts as unset.
        return host == null || host.isEmpty() ? url : host + new URL(url).getFile();
    }

    private static <T> AlResult<T> failure(int code, Exception e) {
        Logger.logError(e);
        return new AlResult<>(code, false, String.valueOf(e));
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        // Decoding the whole byte array at once keeps a multi-byte UTF-8 character intact when it
        // spans two 8 KiB reads.
        return bytes.toString("UTF-8");
    }
}
