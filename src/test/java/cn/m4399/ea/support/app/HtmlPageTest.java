/*
 * Robolectric tests that follow an HTML page from launch to close: ActivityLauncher turns a URL
 * into an intent for HtmlActivity. That activity hosts an HtmlFragment whose AlWebView loads the
 * URL. An error title or a load error swaps the web view for the error view, a click on that view
 * brings the web view back, and the return button finishes the page. Every test calls host()
 * first, so Sdk.init has run before any launcher or ResourceHelper call.
 */
package cn.m4399.ea.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.launcher.ActivityLauncher;
import app.sdk.util.ResourceHelper;
import app.sdk.util.Sdk;
import cn.m4399.ea.app.HtmlActivity;
import cn.m4399.ea.support.component.webview.AlWebView;

@RunWith(RobolectricTestRunner.class)
public class HtmlPageTest {
    private static final String URL = "https://www.example.com/page";

    /**
     * Builds a plain Activity through its full lifecycle and initialises Sdk on it with the name
     * "m4399ea". It serves as the launching context for the tests.
     */
    private Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.Options options = new Sdk.Options();
        options.name = "m4399ea";
        Sdk.init(activity, options);
        return activity;
    }

    /**
     * Resolves the id by resource name and searches the activity's hierarchy. findViewById gives
     * null when no view carries that id, which the navigation-bar assertion relies on.
     */
    private static View view(Activity activity, String name) {
        return activity.findViewById(ResourceHelper.getIdId(name));
    }

    /**
     * Walks one page through its whole life, so the order of steps matters: load first, then the
     * title error, then the click that restores it, then the load error, then close.
     */
    @Test
    public void htmlPageLoadsTheUrlShowsErrorsAndCloses() {
        Activity host = host();
        ActivityLauncher.getInstance().startOrShowHtml(host, new Intent("game.center"), URL);
        // Robolectric records started intents instead of launching them. This call consumes the
        // recorded intent, and the test then builds HtmlActivity from it by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());

        // Uses the launcher's own intent, so the page gets exactly the extras the launcher packed,
        // including the URL.
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        assertTrue(page.getSupportFragmentManager()
                .findFragmentById(ResourceHelper.getIdId("m4399_fragment_container")) instanceof HtmlFragment);
        // The view under this id is cast to AlWebView. Its webView field is the platform WebView
        // whose shadow records the last URL passed to it.
        AlWebView alWebView = (AlWebView) view(page, "m4399ea_support_webview_parent");
        WebView webView = alWebView.webView;
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(view(page, "m4399ea_support_navigation_bar"));

        // Takes the first entry of the error-title array. Reporting it as the page title through
        // the chrome client is expected to count as an error page, as the next assertions check.
        String errorTitle = page.getResources().getStringArray(
                ResourceHelper.getArrayId("m4399ea_support_webview_error_titles"))[0];
        // Robolectric does no real networking, so the test fires the client callbacks directly.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, errorTitle);
        View error = view(page, "m4399ea_support_webview_error_view_container");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, alWebView.getVisibility());

        // After the click, the web view must be visible again and still point at URL.
        error.performClick();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, alWebView.getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. This legacy error callback must give the same
        // swap to the error view as the title check did.
        alWebView.webClient.onReceivedError(webView, -2, "offline", URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, alWebView.getVisibility());

        // The navigation bar's return button ends the page rather than going back in history.
        view(page, "m4399ea_support_nav_return").performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Attaches and detaches an AlWebView that no page owns, twice over, then checks that a load
     * after the second detach still reaches its inner WebView.
     */
    @Test
    public void webViewLoadsAfterBeingDetachedTwice() {
        Activity host = host();
        ViewGroup content = host.findViewById(android.R.id.content);
        AlWebView alWebView = new AlWebView(host);
        content.addView(alWebView);
        content.removeView(alWebView);
        content.addView(alWebView);
        content.removeView(alWebView);
        alWebView.loadUrl(URL, null);
        assertEquals(URL, shadowOf(alWebView.webView).getLastLoadedUrl());
    }

    @Test
    public void emptyUrlStartsNothing() {
        Activity host = host();
        // An empty URL must leave no started intent at all, so the shadow's queue stays empty.
        ActivityLauncher.getInstance().startOrShowHtml(host, new Intent("game.center"), "");
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
