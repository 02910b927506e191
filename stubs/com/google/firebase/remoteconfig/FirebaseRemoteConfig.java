// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config): no
// server, so every value is the default the app sets from its defaults XML resource
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> overrides = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the defaults from the running application's XML resource resourceId (key/value entries). */
    public void setDefaults(int resourceId) {
        Context context = context();
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String text = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text = null;
                    if (parser.getName().equals("entry")) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("key")) {
                        key = text == null ? null : text.trim();
                    } else if (parser.getName().equals("value")) {
                        value = text == null ? "" : text.trim();
                    } else if (parser.getName().equals("entry") && key != null) {
                        read.put(key, value);
                    }
                    text = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read remote config defaults from resource " + resourceId, e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.putAll(read);
        }
    }

    /** The value for key as a long; 0 when there is none or it is not a number. */
    public synchronized long getLong(String key) {
        String value = overrides.containsKey(key) ? overrides.get(key) : defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException notNumber) {
                return 0L;
            }
        }
    }

    /** Test hook: a value that wins over the defaults, as a fetched value would. */
    public static void setValueForTests(String key, String value) {
        synchronized (INSTANCE) {
            INSTANCE.overrides.put(key, value);
        }
    }

    /** Forgets defaults and test values. */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.defaults.clear();
            INSTANCE.overrides.clear();
        }
    }

    private static Context context() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException ignored) {
            // falls through to the error below
        }
        throw new IllegalStateException("No Application is running");
    }
}
