/*
 * Static helpers over one private SharedPreferences file named face2faceConfig. They offer typed
 * getters with or without a default, a put that dispatches on the value's type, and remove and
 * clear. Each call fetches the preferences again from the given Context, so the class keeps no
 * state of its own.
 */
package com.pelbeno.mathrival.models.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

public class Face2FaceGameConfig {

    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences("face2faceConfig", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSP(context).getString(key, defaultValue);
    }

    /**
     * Without a default, a missing string reads as an empty string, not null.
     */
    public static String getString(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    /**
     * Without a default, a missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSP(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getSP(context).getInt(key, defaultValue);
    }

    /**
     * Without a default, a missing key reads as 0.
     */
    public static int getInt(Context context, String key) {
        return getSP(context).getInt(key, 0);
    }

    /**
     * The default parameter is an int widened to long, so a default outside int range cannot be
     * passed.
     */
    public static long getLong(Context context, String key, int defaultValue) {
        return getSP(context).getLong(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        return getSP(context).getLong(key, 0);
    }

    /**
     * The int default is converted to float, so 3 becomes 3.0f.
     */
    public static float getFloat(Context context, String key, int defaultValue) {
        return getSP(context).getFloat(key, defaultValue);
    }

    public static float getFloat(Context context, String key) {
        return getSP(context).getFloat(key, 0);
    }


    /**
     * Picks the editor method by the value's runtime type. A null value or any type other than
     * these five matches no branch, and then only an empty commit happens. Because commit writes
     * synchronously, the value is stored when this returns.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSP(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }

    /**
     * Unlike put, this hands the edit to the compat apply, which writes in the background.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getSP(context).edit().remove(key);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Removes every key in this file, also through the compat apply.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = getSP(context).edit().clear();
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }
}
