/*
 * allNotEmpty fails on any null or empty value and is true for no values; removeWhitespace drops
 * every \s character, "A B\tC" giving "ABC", and keeps null.
 */
package app.sdk.util;

import android.text.TextUtils;

public class StringUtils {
    public static final String EMPTY = "";

    public static boolean allNotEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static String removeWhitespace(String text) {
        return text == null ? null : text.replaceAll("\\s", EMPTY);
    }
}
