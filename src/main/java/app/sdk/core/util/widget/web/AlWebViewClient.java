/*
 * Holds an optional ErrorViewHandler and a list of WebHandlers, both set after construction; load
 * errors go to the former after the default handling, and each url is offered to the handlers in
 * order, the first to return true stopping the load.
 */
package app.sdk.core.util.widget.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.ea.support.component.webview.AlWebView;

/**
 * Hands load errors to the error handler and lets the handlers take urls before the web view
 * loads them.
 */
public class AlWebViewClient extends WebViewClient {
    public Context context;
    public AlWebView alWebView;
    public ErrorViewHandler errorHandler;
    public WebHandler[] handlers = new WebHandler[0];

    public AlWebViewClient(Context context, AlWebView alWebView) {
        this.context = context;
        this.alWebView = alWebView;
    }

    public void setErrorHandler(ErrorViewHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setHandlers(WebHandler... handlers) {
        this.handlers = handlers;
    }

    /**
     * After release, errors go unreported and every url loads normally, since the empty array
     * leaves no handler to ask.
     */
    public void release() {
        errorHandler = null;
        handlers = new WebHandler[0];
        alWebView = null;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (errorHandler != null) {
            errorHandler.showErrorView(failingUrl, description);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (WebHandler handler : handlers) {
            if (handler.handle(url)) {
                return true;
            }
        }
        return false;
    }
}
