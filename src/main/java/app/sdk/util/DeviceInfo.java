/*
 * Reads display metrics and system services through Sdk's application context, so Sdk.init must
 * have run; the telephony reads catch the SecurityException thrown without the phone permission
 * and give "".
 */
package app.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device facts sent with the init requests; each gives "" when it is not allowed or not known.
 */
public class DeviceInfo {

    public static String getScreenSize() {
        DisplayMetrics metrics = Sdk.getContext().getResources().getDisplayMetrics();
        // Width then height in pixels for the current orientation, for example 1080x2340.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getSubscriberId() {
        try {
            return nonNull(telephony().getSubscriberId());
        } catch (SecurityException e) {
            return StringUtils.EMPTY;
        }
    }

    public static String getLine1Number() {
        try {
            return nonNull(telephony().getLine1Number());
        } catch (SecurityException e) {
            return StringUtils.EMPTY;
        }
    }

    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) Sdk.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getTypeName gives names such as WIFI or MOBILE; with no manager or no active network the
        // result is "".
        return info == null ? StringUtils.EMPTY : info.getTypeName();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) Sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String value) {
        return value == null ? StringUtils.EMPTY : value;
    }
}
