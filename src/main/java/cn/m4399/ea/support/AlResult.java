/*
 * A result that carries a status code, a success flag, a message and optional data. Codes 0–6 are
 * general outcomes and 181–188 are network failures, which isNetworkError tests as one range.
 * Messages can be given as string resources, which are resolved through the SDK context when the
 * result is built. Data is transient, so Java serialization keeps only the code, message and
 * success.
 */
package cn.m4399.ea.support;

import app.sdk.util.Sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class AlResult<Data> implements Serializable {
    public static final int SUCCESS = 0;
    public static final int CANCELLED = 1;
    public static final int PROCESSING = 2;
    public static final int FAILED = 3;

    public static final int TIMEOUT = 4;
    public static final int ABORTED = 5;
    public static final int UNKNOWN = 6;

    public static final int NETWORK_ERROR_AUTH_FAILURE = 181;
    public static final int NETWORK_ERROR_CLIENT_ERROR = 182;
    public static final int NETWORK_ERROR_ERROR_NETWORK = 183;
    public static final int NETWORK_ERROR_NO_CONNECTION = 184;
    public static final int NETWORK_ERROR_PARSE_RESPONSE = 185;
    public static final int NETWORK_ERROR_SERVER_ERROR = 186;
    public static final int NETWORK_ERROR_TIMEOUT = 187;
    public static final int NETWORK_ERROR_OTHER = 188;

    /**
     * Shared results without data; only constructors set data, so these never carry any.
     */
    public static final transient AlResult<Void> OK = new AlResult<>(SUCCESS, true, "success");
    public static final transient AlResult<Void> BAD = new AlResult<>(FAILED, false, "failed");

    private final int code;
    private final String message;
    private final boolean success;
    private transient Data data;

    public AlResult(int code, boolean success, String message) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    /**
     * Copies the code, message and success, but never data.
     */
    public AlResult(AlResult<?> anotherResult) {
        code = anotherResult.code;
        message = anotherResult.message;
        success = anotherResult.success;
    }

    public AlResult(AlResult<?> anotherResult, Data data) {
        this(anotherResult);
        this.data = data;
    }

    /**
     * The resource is resolved right away; when there is no SDK context the message becomes a
     * fixed fallback string.
     */
    public AlResult(int code, boolean success, int messageResId) {
        this(code, success, getString(messageResId));
    }

    public AlResult(int code, boolean success, String message, Data data) {
        this(code, success, message);
        this.data = data;
    }

    public AlResult(int code, boolean success, int messageResId, Data data) {
        this(code, success, messageResId);
        this.data = data;
    }

    private static String getString(int messageResId) {
        Context context = Sdk.getContext();
        return context != null ? context.getString(messageResId) : "Unknown result";
    }

    public boolean success() {
        return success;
    }

    /**
     * Works only while the network codes stay contiguous; a new code outside 181–188 would not
     * count.
     */
    public boolean isNetworkError() {
        return code >= NETWORK_ERROR_AUTH_FAILURE && code <= NETWORK_ERROR_OTHER;
    }

    public String message() {
        return message;
    }

    public int code() {
        return code;
    }

    public final Data data() {
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        return "Result{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mSuccess=" + success +
                ", mData=" + data +
                '}';
    }
}
