/*
 * Answers whether an activity can still show UI and whether the game center package is installed.
 */
package app.sdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;

public class CheckUtils {
    /**
     * The game center app, whose package starts IntentFactory's action strings.
     */
    public static final String GAME_CENTER_PACKAGE = "com.m4399.gamecenter";

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isGameCenterInstalled() {
        try {
            // Flags 0, as only existence matters; a missing package throws NameNotFoundException,
            // which means false.
            Sdk.getContext().getPackageManager().getPackageInfo(GAME_CENTER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
