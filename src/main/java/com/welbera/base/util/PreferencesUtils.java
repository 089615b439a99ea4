/*
 * Limits SpUtils to string values, reading and writing through the same file.
 */
package com.welbera.base.util;

import android.content.Context;

/**
 * 字符串偏好设置，与 SpUtils 同一个文件
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    /** 读取，未保存时为 "" */
    public static String getString(Context context, String key) {
        return (String) SpUtils.getParam(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        SpUtils.setParam(context, key, value);
    }
}
