package app.sdk.util;

import android.content.Context;

/**
 * Holds the application context and the options the SDK was set up with.
 */
public class Sdk {
    public static Context context;
    public static Options options;

    public static void init(Context context, Options options) {
        Sdk.context = context.getApplicationContext();
        Sdk.options = options;
    }

    public static Context getContext() {
        return context;
    }

    public static Options getOptions() {
        return options;
    }

    public static int getThemeStyle() {
        return ResourceHelper.getStyleId("m4399ea.support.Theme.Activity");
    }

    public static int getDialogTheme() {
        return ResourceHelper.getStyleId("m4399ea.support.Theme.Dialog.Base");
    }

    /**
     * Animation and style ids of 0 mean none; an empty user agent suffix leaves the agent as is.
     */
    public static class Options {
        public String name;
        public String gameKey;
        public boolean debug;
        public String userAgentSuffix = StringUtils.EMPTY;
        public int slideInRightAnim;
        public int slideOutLeftAnim;
        public int slideInLeftAnim;
        public int slideOutRightAnim;
        public int windowAnimations;
    }
}
