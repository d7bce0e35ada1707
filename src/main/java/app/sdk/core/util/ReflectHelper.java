package app.sdk.core.util;

import app.sdk.util.Logger;

public class ReflectHelper {
    /**
     * Creates an instance through the public no-argument constructor; null when the class is
     * missing, of another type or cannot be created.
     */
    public static <T> T createInstance(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).newInstance());
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }
}
