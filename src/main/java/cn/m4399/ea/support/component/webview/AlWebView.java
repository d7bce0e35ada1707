/*
 * Compound view that wraps a WebView inflated from a layout, together with a SmoothProgressBar
 * driven by page-load progress. Construction inflates the layout, installs a default
 * AlWebViewClient, a back-key listener and a chrome client, then applies the web settings. loadUrl
 * records the entry URL and error handler and passes them, with any WebHandlers, to the current
 * client. The chrome client checks each received title against cached error titles and, on a
 * match, reports the error and blanks the page. Detaching from the window calls release.
 */
package cn.m4399.ea.support.component.webview;

import app.sdk.util.Logger;
import app.sdk.util.ResourceHelper;
import app.sdk.util.Sdk;
import app.sdk.core.util.widget.web.AlWebViewClient;
import app.sdk.core.util.widget.web.ErrorViewHandler;
import app.sdk.core.util.widget.web.WebHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.m4399.ea.support.component.progress.SmoothProgressBar;

import java.util.HashMap;

public class AlWebView extends RelativeLayout {
    public WebView webView;
    /**
     * URL given to the last loadUrl; hasPreviousPage treats it as the first page, and error
     * reports name it.
     */
    public String entryUrl;
    public AlWebViewClient webClient;
    /**
     * Receives showErrorView calls; it is null before loadUrl and after release, which turns the
     * title checks off.
     */
    public ErrorViewHandler listener;
    /**
     * Static, so the error titles are read from resources once and shared by every instance.
     */
    public static String[] errorTitles;

    public AlWebView(Context context) {
        super(context);
        initLayout(context);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void loadUrl(String url, ErrorViewHandler listener, WebHandler... openers) {
        // init listener
        this.entryUrl = url;
        this.listener = listener;
        this.webClient.setErrorHandler(listener);
        this.webClient.setHandlers(openers);
        webView.loadUrl(url, new HashMap<>());
    }

    /**
     * Unlike loadUrl, this leaves entryUrl, the listener and the client's handlers as they were.
     */
    public void loadFreshUrl(String url) {
        webView.loadUrl(url);
        webView.clearHistory();
    }

    public void setDownloader(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    /**
     * Replaces both the stored client and the one the WebView uses; call this before loadUrl so
     * that the handlers reach this client.
     */
    public void setWebClient(AlWebViewClient webClient) {
        this.webClient = webClient;
        webView.setWebViewClient(webClient);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public boolean hasPreviousPage(String url) {
        // If url equals entryUrl or is about:blank, the result is false even when the WebView can
        // go back; url must not be null, because url.equals is called on it.
        return !"about:blank".equals(url) && !url.equals(entryUrl) && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void setUserAgentSuffix(String userAgentSuffix) {
        // A null or empty suffix leaves the user agent unchanged.
        if (TextUtils.isEmpty(userAgentSuffix)) {
            return;
        }
        String preAgent = webView.getSettings().getUserAgentString();
        preAgent = TextUtils.isEmpty(preAgent) ? "" : preAgent + "";
        // The suffix is appended with no separator, so any space it needs must be part of it.
        webView.getSettings().setUserAgentString(preAgent + userAgentSuffix);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, the title checks stay off until loadUrl sets a listener again.
        release();
    }

    /**
     * Swaps in plain clients and drops the listener so the WebView keeps no reference to this
     * view's handlers; webClient stays, emptied, for a later release or loadUrl.
     */
    public void release() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webClient.release();
        listener = null;
    }

    public final void initLayout(Context context) {
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("m4399ea_support_webview_layout"), this);
        initWebView();
    }

    public final void initWebView() {
        webView = findViewById(ResourceHelper.getIdId("m4399ea_support_webview"));
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only BACK on key-down: with WebView history, it goes back and consumes
                // the key; otherwise, returning false lets the host dialog or activity handle it.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Default client, so loadUrl and release work even if setWebClient is never called.
        webClient = new AlWebViewClient(getContext(), this);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.logErrorIfLoggable("onReceivedTitle: %s, %s", title, entryUrl);
                if (listener != null && title != null) {
                    // Substring match: any title that contains one of the configured strings
                    // counts as an error, and only the first match is acted on.
                    for (String s : loadErrorTitles()) {
                        // Reports entryUrl rather than the page's own URL, with the title as the
                        // description, then loads about:blank in place of the page;
                        // hasPreviousPage ignores that blank page.
                        if (title.contains(s)) {
                            // 通知上层显示自定义的错误页面
                            listener.showErrorView(entryUrl, title);
                            view.loadUrl("about:blank");
                            break;
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                final SmoothProgressBar smb =
                        findViewById(ResourceHelper.getIdId("m4399ea_support_smooth_progress_bar"));
                // Passing true hides the bar once progress reaches its max, e.g. a WebView report
                // of 100 on a bar whose max is 100.
                smb.changeProgress(newProgress, true);

                super.onProgressChanged(view, newProgress);
            }
        });
        applyWebSettings();
    }

    public final String[] loadErrorTitles() {
        if (errorTitles == null) {
            errorTitles = ResourceHelper.getResources().getStringArray(
                    ResourceHelper.getArrayId("m4399ea_support_webview_error_titles"));
        }
        return errorTitles;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void applyWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        // enable local storage
        webSettings.setDomStorageEnabled(true);
        // support large window(like: pc)
        webSettings.setUseWideViewPort(true);
        // Every load goes to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // https 页面可加载 http 图片等被动内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 加载新图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // 设置自定义 UserAgent 后缀
        setUserAgentSuffix(Sdk.getOptions().userAgentSuffix);
    }
}
