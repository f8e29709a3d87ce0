package com.torveria.lzclib.Untils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {

    /**
     * String from the app's default preferences.
     */
    public static String get(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The value saved under key in the preferences file fileName, read as type (String or a boxed
     * or primitive int, long, float, boolean). Nothing saved gives 0/false for a primitive type and
     * null otherwise.
     */
    public static Object getValue(Context context, String key, Class<?> type, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (!sp.contains(key) && !type.isPrimitive())
            return null;
        if (type == Integer.class || type == int.class)
            return sp.getInt(key, 0);
        if (type == Long.class || type == long.class)
            return sp.getLong(key, 0);
        if (type == Float.class || type == float.class)
            return sp.getFloat(key, 0);
        if (type == Boolean.class || type == boolean.class)
            return sp.getBoolean(key, false);
        return sp.getString(key, null);
    }

    /**
     * Saves value (String, Integer, Long, Float or Boolean) under key in the preferences file
     * fileName.
     */
    public static void put(Context context, String key, Object value, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.apply();
    }
}
