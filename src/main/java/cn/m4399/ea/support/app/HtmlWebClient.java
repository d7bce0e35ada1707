/*
 * Web client that rewires HtmlFragment's navigation bar each time a page finishes loading. When
 * AlWebView.hasPreviousPage reports history beyond the entry page, return steps back in the
 * WebView and close dismisses the fragment; otherwise setupNavBar restores the entry-page
 * behaviour. The base client's onPageFinished runs only after the bar has been updated.
 */
package cn.m4399.ea.support.app;

import app.sdk.core.util.widget.web.AlWebViewClient;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.ea.support.component.webview.AlWebView;

public class HtmlWebClient extends AlWebViewClient {
    private final HtmlFragment fragment;

    public HtmlWebClient(HtmlFragment fragment, Context context, AlWebView alWebView) {
        super(context, alWebView);
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 显示返回按钮
        if (fragment.webView.hasPreviousPage(url)) {
            fragment.navBar.setReturnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.webView.goBack();
                }
            }).setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismissSelf();
                }
            });
        } else {
            // 重置为原始页面
            fragment.setupNavBar();
        }
        super.onPageFinished(view, url);
    }
}
