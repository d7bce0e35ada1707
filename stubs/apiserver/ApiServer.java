/*
 * A stand-in for the SDK's HTTP API, which can't be reached here. Tests and the example start it
 * in-process (port 0 picks a free loopback port) and point the SDK at it with the system property
 * ea.api.host=http://127.0.0.1:PORT. All answers come from the JSON data file (stubs/games.json)
 * and the request; the codes redeemed so far live in the server instance.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    /** Data file: game key → { game_conf, cdkey, latest_version, activity_codes, gift_codes }. */
    private final JSONObject games;
    /** "activity_codes:GAME:CODE" or "gift_codes:GAME:CODE" once redeemed. */
    private final Set<String> usedCodes = new HashSet<>();

    private ApiServer(JSONObject games) {
        this.games = games;
    }

    /** Reads dataFile, starts the server on 127.0.0.1:port (0 = any free port) and returns it. */
    public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
        ApiServer api = new ApiServer(new JSONObject(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = readForm(exchange);
            String key = gameKey(form.get("device"));
            JSONObject game = games.optJSONObject(key);
            JSONObject answer;
            switch (endpoint) {
                case "game-conf.html":
                    answer = gameConf(game);
                    break;
                case "check-upgrade.html":
                    answer = checkUpgrade(game, form.get("versioncode"));
                    break;
                case "label-index.html":
                    answer = labelIndex(game, form.get("key"));
                    break;
                case "activity-code.html":
                    answer = redeem(key, game, "activity_codes", form.get("code"));
                    break;
                case "gift-code.html":
                    answer = redeem(key, game, "gift_codes", form.get("code"));
                    break;
                case "activate.html":
                    // Activation is a licence check; its stand-in refuses every code.
                    answer = answer(200, "激活码无效", false);
                    break;
                default:
                    send(exchange, 404, "no such endpoint: " + path);
                    return;
            }
            send(exchange, 200, answer.toString());
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "stand-in failure: " + e);
        } finally {
            exchange.close();
        }
    }

    private JSONObject gameConf(JSONObject game) throws JSONException {
        if (game == null || game.optJSONObject("game_conf") == null) {
            return answer(404, "游戏不存在", null);
        }
        return answer(200, "成功", game.getJSONObject("game_conf"));
    }

    private JSONObject checkUpgrade(JSONObject game, String versionCode) throws JSONException {
        if (game == null || game.optJSONObject("latest_version") == null) {
            return answer(404, "游戏不存在", null);
        }
        JSONObject latest = game.getJSONObject("latest_version");
        if (latest.optInt("versioncode") > toInt(versionCode)) {
            return answer(200, "有新版本", latest);
        }
        return answer(10501, "已经是最新版本", new JSONArray());
    }

    private JSONObject labelIndex(JSONObject game, String label) throws JSONException {
        if (game == null) {
            return answer(404, "游戏不存在", null);
        }
        JSONObject cdkey = "sdk_dujia_cdkey".equals(label) ? game.optJSONObject("cdkey") : null;
        return answer(200, "成功", cdkey != null ? cdkey : new JSONArray());
    }

    private JSONObject redeem(String key, JSONObject game, String list, String code) throws JSONException {
        code = code == null ? "" : code.trim();
        if (code.isEmpty()) {
            return answer(200, "兑换码不能为空", false);
        }
        JSONArray codes = game == null ? null : game.optJSONArray(list);
        if (!contains(codes, code)) {
            return answer(200, "兑换码不存在", false);
        }
        synchronized (usedCodes) {
            if (!usedCodes.add(list + ":" + key + ":" + code)) {
                return answer(200, "兑换码已被使用", false);
            }
        }
        return answer(200, "兑换成功", true);
    }

    // ---- helpers ----

    private static JSONObject answer(int code, String message, Object result) throws JSONException {
        return new JSONObject()
                .put("code", code)
                .put("message", message)
                .put("result", result == null ? JSONObject.NULL : result);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query string's and the form body's params (k=v&k=v, URL-encoded). */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** GAME_KEY from the device JSON, or "" when the param is missing or not JSON. */
    private static String gameKey(String device) {
        if (device == null || device.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(device).optString("GAME_KEY");
        } catch (JSONException e) {
            return "";
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
