package app.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * The host app's versionCode; 0 when its package info cannot be read.
     */
    public static int getVersionCode() {
        Context context = Sdk.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
            return 0;
        }
    }
}
