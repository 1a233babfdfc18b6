/*
 * Stores and reads strings in a private SharedPreferences file named by the static app name plus
 * "_defaults", keyed directly or by string resource id, and commits each write at once. Call
 * setAppName before constructing, or the file becomes "null_defaults".
 */
package com.dalsalia.tangomobilecommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AxDefaults {
    /**
     * Read only in the constructor, so later changes affect only new instances.
     */
    private static String prefsName;
    private final Context context;
    private final SharedPreferences defaults;
    private final SharedPreferences.Editor editor;

    public AxDefaults(Context ctx) {
        context = ctx;
        defaults = context.getSharedPreferences(prefsName + "_defaults", Context.MODE_PRIVATE);
        editor = defaults.edit();
    }

    public static void setAppName(String prefsName) {
        AxDefaults.prefsName = prefsName;
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void saveString(int resId, String value) {
        saveString(context.getString(resId), value);
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return defaults.getString(key, null);
    }

    public String getString(int resId) {
        return getString(context.getString(resId));
    }

    public void deleteString(String key) {
        editor.remove(key);
        editor.commit();
    }
}
