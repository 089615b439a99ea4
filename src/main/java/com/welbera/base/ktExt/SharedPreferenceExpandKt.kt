/*
 * Reads and writes single Long, Int, Float, Boolean or String values in the app's private
 * SharedPreferences file, which is named after the package. One instance is cached in
 * SharedPreferenceExpand.instance.sharedPreferences. Each function opens that file on first use,
 * so either one can be called first.
 */
package com.welbera.base.ktExt

import android.content.Context
import com.blankj.utilcode.util.LogUtils

/**
 * 【扩展Kotlin的SharedPreference操作】
 */
fun <T> Context.getSP(key: String, o: T): T? {
    LogUtils.i("调用SP，查询$key")
    if (SharedPreferenceExpand.instance.sharedPreferences == null) {
        SharedPreferenceExpand.instance.sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }
    // The type of the default o picks the getter. For example, getSP("n", 0) reads an Int and
    // returns 0 if the key is absent. Any other type returns o without reading.
    return when (o) {
        is Long -> {
            SharedPreferenceExpand.instance.sharedPreferences?.getLong(key, o) as T?
        }
        is Int -> {
            SharedPreferenceExpand.instance.sharedPreferences?.getInt(key, o) as T?
        }
        is Float -> {
            SharedPreferenceExpand.instance.sharedPreferences?.getFloat(key, o) as T?
        }
        is Boolean -> {
            SharedPreferenceExpand.instance.sharedPreferences?.getBoolean(key, o) as T?
        }
        is String -> {
            SharedPreferenceExpand.instance.sharedPreferences?.getString(key, o) as T?
        }
        else -> {
            o
        }
    }
}

fun <T> Context.setSP(key: String, data: T) {
    if (SharedPreferenceExpand.instance.sharedPreferences == null) {
        SharedPreferenceExpand.instance.sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }
    // edit() hands out a new Editor each call, so one Editor is kept for put and apply
    val editor = SharedPreferenceExpand.instance.sharedPreferences?.edit()
    // Types other than these five throw before apply runs, so nothing is written.
    when (data) {
        is Long -> editor?.putLong(key, data)
        is Int -> editor?.putInt(key, data)
        is Float -> editor?.putFloat(key, data)
        is Boolean -> editor?.putBoolean(key, data)
        is String -> editor?.putString(key, data)
        else -> throw TypeCastException("Please convert data with Gson or FastJson first")
    }
    // apply updates memory at once and writes to disk in the background, without reporting
    // success.
    editor?.apply()
}
