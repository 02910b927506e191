/*
 * Static access to the private "config" SharedPreferences file. It offers typed getters with
 * caller defaults and putValue, which picks the editor method from the value's runtime type.
 * getUserJson prefers the stored "me" JSON and otherwise serializes the signed-in Firebase user
 * with Gson.
 */
package com.pelbeno.mathrival.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.pelbeno.mathrival.models.User;

public class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key yields "" rather than null.
        return getPreferences(context).getString(key, "");
    }

    public static String getUserJson(Context context) {
        String userJson = PreferenceHelper.getString(context, "me");
        if (userJson == null || userJson.isEmpty()) {
            User user = User.fromFirebaseAuth(FirebaseAuth.getInstance());
            // Null when fromFirebaseAuth returns null; the fallback JSON is returned but not
            // written back under "me".
            userJson = user == null ? null : new Gson().toJson(user);
        }
        return userJson;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();

        // Only String, Boolean, Integer, Long and Float are stored; any other type or null writes
        // nothing, yet commit still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }


        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }
}
