/*
 * Reads and writes string and int values in one private SharedPreferences file, fetched afresh on
 * each call; getters return def when the key is absent. A key must be read with the type it was
 * saved under, since SharedPreferences throws ClassCastException otherwise.
 */
package com.zenleren.brushface.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static final String FILE_NAME = "brushface";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    // A null value removes the key.
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply updates the values in memory at once and writes the file in the background.
        editor.apply();
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
