/*
 * Wraps android.util.Log under one tag; the formatted variants use Locale.US so numbers render
 * alike in every device language.
 */
package app.sdk.util;

import android.util.Log;

import java.util.Locale;

/**
 * Writes to logcat under one tag; needs no SDK set-up.
 */
public class Logger {
    public static final String TAG = "m4399ea";

    public static void logError(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void logErrorAlways(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logErrorFormatted(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    public static void logErrorIfLoggable(String format, Object... args) {
        // Log.isLoggable is false for DEBUG unless the tag's level was lowered by a system
        // property, the default being INFO, so this usually logs nothing.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            logErrorFormatted(format, args);
        }
    }

    public static void logWtf(String format, Object... args) {
        Log.wtf(TAG, String.format(Locale.US, format, args));
    }

    private static String text(Object msg) {
        // Throwables are logged with their stack trace, anything else through String.valueOf, so
        // null logs as "null".
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }
}
