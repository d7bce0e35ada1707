/*
 * Stores boolean flags in an app-private SharedPreferences file named from the SDK options' name
 * plus "_pref". Each flag is stored under the DES-encrypted hex form of its key. Because the
 * cipher key and IV are fixed, a given key always maps to the same stored name, so reads find what
 * earlier writes stored. Writes go through one lazily created editor per instance and take effect
 * only after apply.
 */
package app.util;

import app.sdk.util.Sdk;
import app.crypto.DesUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;

    /**
     * Builds a new instance on each call, so the static helpers never share an editor.
     */
    public static PreferenceStore getInstance() {
        PreferenceStore store = new PreferenceStore();
        String name = Sdk.getOptions().name + "_pref";
        store.prefs = Sdk.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return store;
    }

    public static String encryptKey(String key) {
        return DesUtils.encryptString(key);
    }

    /**
     * Created once and reused, so several put calls gather in one batch for a single apply.
     */
    public final SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }

        return editor;
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(encryptKey(key), defaultValue);
    }

    public PreferenceStore putBoolean(String key, boolean value) {
        editor().putBoolean(encryptKey(key), value);
        return this;
    }

    public void apply() {
        editor().apply();
    }

    public static void saveBoolean(String key, boolean value) {
        getInstance().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(String key, boolean defaultValue) {
        return getInstance().readBoolean(key, defaultValue);
    }
}
