/*
 * Shows a web page in an AlWebView, either as a non-cancellable dialog or inside an activity
 * started by Builder.launch. onCreate reads the entry URL from the arguments into url, initViews
 * inflates the navigation bar and installs an HtmlWebClient, and onViewCreated starts loading with
 * this fragment as the error handler. When an error page is detected, showErrorView swaps the web
 * view for an error view that retries the entry URL or opens system settings. The bar's return
 * button ends in dismissSelf.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.ResourceHelper;
import app.sdk.util.Sdk;
import app.udid.nav.NavigationBar;
import app.sdk.core.util.widget.web.ErrorViewHandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;

import cn.m4399.ea.support.component.webview.AlWebView;

public class HtmlFragment extends AbsFragment implements ErrorViewHandler {
    public static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    /**
     * Argument key for the navigation layout: 1 selects the inside-nav stub, and any other value
     * or a missing key selects the outside-nav stub.
     */
    protected static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    public AlWebView webView;
    public NavigationBar navBar;
    public View errorView;
    public String url;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isReady();

        int style = Sdk.getDialogTheme();
        setStyle(STYLE_NORMAL, style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches do not dismiss the dialog, so closing goes through the
        // navigation bar.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(Sdk.getOptions().windowAnimations);
        }
        return dialog;
    }

    @Override
    public boolean isReady() {
        // Falls back to an empty string when there are no arguments or no URL key, so url is never
        // null afterwards; the method always returns true.
        this.url = null == getArguments() ? "" : getArguments().getString(KEY_ENTRY_URL, "");
        return true;
    }

    /**
     * Shown as a dialog, it dismisses; embedded in an activity, it calls goBack instead.
     */
    public void dismissSelf() {
        if (null != getDialog()) {
            dismiss();
        } else {
            goBack();
        }
    }

    @Override
    public int layoutId() {
        return ResourceHelper.getLayoutId("m4399ea_support_fragment_html");
    }

    @Override
    public void initViews() {
        navBar = createNavBar();
        webView = findView(ResourceHelper.getIdId("m4399ea_support_webview_parent"));
        webView.setWebClient(new HtmlWebClient(this, getContext(), webView));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        webView.loadUrl(url, this);
    }

    @Override
    public boolean interceptBackPress() {
        return false;
    }

    @Override
    public void showErrorView(String url, String desc) {
        // A ViewStub can be inflated only once, so the inflated view is cached and reused for
        // later errors.
        if (null == errorView) {
            ViewStub stub = findView(ResourceHelper.getIdId("m4399ea_support_webview_stub_error_view"));
            errorView = stub.inflate();
        }

        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Resets the return button to close the fragment, so return no longer steps back through
        // web history while the error view is up.
        setupNavBar();

        errorView.findViewById(ResourceHelper.getIdId("m4399ea_support_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        // Retries the fragment's entry URL, not the failing url argument, and
                        // clears the WebView history after starting the load.
                        webView.loadFreshUrl(HtmlFragment.this.url);
                    }
                });
        errorView.findViewById(ResourceHelper.getIdId("m4399ea_support_component_tv_set_network"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
    }

    public final NavigationBar createNavBar() {
        int navigation = 0;
        if (null != getArguments()) {
            // Example: a stored value of 2 maps to 0, the outside bar; only an exact 1 selects the
            // inside one.
            navigation = getArguments().getInt(HtmlFragment.KEY_NAVIGATION, 0) == 1 ? 1 : 0;
        }
        ViewStub stub = findView(0 == navigation
                ? ResourceHelper.getIdId("m4399ea_support_webview_stub_outside_nav")
                : ResourceHelper.getIdId("m4399ea_support_webview_stub_inside_nav"));
        stub.inflate();

        NavigationBar bar = new NavigationBar(rootView);
        String title = resolveTitle();

        // The title is set only on the outside bar, and only when it is non-empty.
        if (0 == navigation && !TextUtils.isEmpty(title)) {
            bar.setTitle(title);
        }

        return bar;
    }

    public final void setupNavBar() {
        // Used for the entry page and the error view: return closes the fragment and the close
        // button is hidden.
        navBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelf();
            }
        }).hideCloseButton();
    }

    public static class Builder {
        public Class<? extends HtmlFragment> fragmentClass = HtmlFragment.class;
        public Bundle args = new Bundle();

        public Builder() {
        }

        public Builder setEntryUrl(String url) {
            args.putString(KEY_ENTRY_URL, url);
            return this;
        }

        public void launch(Activity activity, Class<? extends AbsActivity> activityClass) {
            AbsActivity.Launcher(activity, activityClass).withFragment(fragmentClass).withArgs(args).start();
        }
    }
}
