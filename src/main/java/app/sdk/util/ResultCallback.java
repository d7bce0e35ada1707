package app.sdk.util;

import cn.m4399.ea.support.AlResult;

/**
 * Receives the outcome of an asynchronous call on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(AlResult<T> result);
}
