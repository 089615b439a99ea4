/*
 * Reads and writes one private SharedPreferences file, picking the typed getter or putter from the
 * runtime class of the value. setParam stores Integer, Boolean, Float and Long as those types and
 * stores anything else as its toString text. getParam picks the getter from the default's class,
 * so a read has to pass a default of the same type the key was written with.
 */
package com.welbera.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写: 按默认值（写入值）的类型存取
 */
public final class SpUtils {

    private static final String FILE_NAME = "share_data";

    private SpUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 保存，值的类型为 String、Integer、Boolean、Float 或 Long */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as text: a Double 1.5, for example, becomes the string
            // "1.5". A null value is passed as null, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply writes to disk in the background, but reads see the new value at once.
        editor.apply();
    }

    /** 读取，返回与默认值同类型的值 */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default reads the key as a String with a null fallback.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
