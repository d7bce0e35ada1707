package app.sdk.core.util.widget.web;

/**
 * Shows an error page in place of a web page that failed to load.
 */
public interface ErrorViewHandler {
    void showErrorView(String url, String desc);
}
