/*
 * Single-callback result listener: a non-null error means failure, otherwise t carries the result.
 */
package cn.m4399.ea.spi;

public interface OnInvokeListener<T> {
    /**
     * Called to return the result of request.
     *
     * @param error the error or null if request succeeded.
     * @param t     the result data if request succeeded.
     */
    void onExecuted(Exception error, T t);
}
