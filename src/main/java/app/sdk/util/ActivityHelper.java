/*
 * Toasts a string resource through Sdk's application context, and starts an activity with any
 * failure, such as no matching activity, logged instead of thrown.
 */
package app.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class ActivityHelper {
    public static void showToastResId(int resId) {
        Toast.makeText(Sdk.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
