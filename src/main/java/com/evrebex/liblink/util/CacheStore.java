package com.evrebex.liblink.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrebex.liblink.RemoteControlBaseApplication;

/**
 * App-wide key/value settings in one SharedPreferences file.
 */
public class CacheStore {
    private static final String PREFS_NAME = "link_cache";

    private static SharedPreferences prefs() {
        return RemoteControlBaseApplication.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /** Stores a Boolean, Integer, Long, Float or String (anything else as its text). */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = getEditor();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        apply(editor);
    }

    public static void remove(String key) {
        apply(getEditor().remove(key));
    }

    public static void clear() {
        apply(getEditor().clear());
    }

    public static SharedPreferences.Editor getEditor() {
        return prefs().edit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
