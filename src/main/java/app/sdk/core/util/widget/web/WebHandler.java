package app.sdk.core.util.widget.web;

/**
 * Takes over a url the web view is about to load.
 */
public interface WebHandler {
    /**
     * @return true when it took the url, so the web view does not load it.
     */
    boolean handle(String url);
}
