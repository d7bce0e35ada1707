/*
 * Each getter resolves a name to an id at run time with Resources.getIdentifier against the host
 * package name, the typed ones only fixing the type; an unknown name gives id 0.
 */
package app.sdk.util;

import android.content.res.Resources;

/**
 * Finds the SDK's resources by name in the host app's package, so no R class is needed.
 */
public class ResourceHelper {

    public static int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, Sdk.getContext().getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getArrayId(String name) {
        return getIdentifier(name, "array");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static Resources getResources() {
        return Sdk.getContext().getResources();
    }

    public static int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    public static String getStringByName(String name) {
        // An unknown name yields id 0, and getString then throws Resources.NotFoundException.
        return getResources().getString(getStringId(name));
    }

    public static String getString(int stringId, Object... args) {
        // Formats like String.format with the arguments, for example a resource "%1$d codes" with
        // 3 gives "3 codes".
        return getResources().getString(stringId, args);
    }
}
