/*
 * Writes values to the private "AdSDKConfig" shared preferences, each call opening an editor and
 * applying it, which updates memory at once and writes to disk in the background. The file is
 * opened when the class is first used, so AppContextHolder must already hold a context by then.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.init.AppContextHolder;

import java.util.Map;

public final class Prefs {
    public static SharedPreferences prefs = AppContextHolder.getAppContext().getSharedPreferences("AdSDKConfig", Context.MODE_PRIVATE);

    public static void putAll(Map<String, Object> map) {
        // each putValue opens its own editor, so each one is applied
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Prefs.putValue(entry.getKey(), entry.getValue()).apply();
        }
    }

    // modify data
    public static SharedPreferences.Editor putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Dispatch is by exact simple class name: a Double or any other type falls through with
        // nothing put, and a null value throws on getClass.
        String defTypeName = value.getClass().getSimpleName();
        switch (defTypeName) {
            case "Float":
                editor.putFloat(key, (Float) value);
                break;
            case "Long":
                editor.putLong(key, (Long) value);
                break;
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
            case "String":
                editor.putString(key, (String) value);
                break;
        }
        // The editor is returned unapplied; the caller must apply or commit it.
        return editor;
    }

    // modify data
    public static void putInt(String key, int value) {
        // Each of these setters uses its own editor, so consecutive calls are separate writes.
        prefs.edit().putInt(key, value).apply();
    }

    // modify data
    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    // modify data
    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // modify data
    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
