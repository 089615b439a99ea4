/*
 * Launch helpers that start an activity by class, optionally passing a string extra under the key
 * "data".
 */
@file:JvmName("ActivityExtKt")

package com.welbera.base.ktExt

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

//Activity跳转扩展方法
fun <K> Activity.startActivity(cls: Class<K>) {
    val intent = Intent()
    intent.setClass(this, cls)
    // Resolves to the member Activity.startActivity(Intent), not back to this extension.
    startActivity(intent)
}

//Activity跳转扩展方法
fun <K> Activity.startActivity(cls: Class<K>, data: String) {
    val intent = Intent()
    intent.setClass(this, cls)
    intent.putExtra("data", data)
    startActivity(intent)
}

//Fragment跳转扩展方法
fun <K> Fragment.startActivity(cls: Class<K>) {
    // Does nothing when the fragment is detached and activity is null.
    activity?.startActivity(cls)
}

//Fragment跳转扩展方法
fun <K> Fragment.startActivity(cls: Class<K>, data: String) {
    activity?.startActivity(cls, data)
}
