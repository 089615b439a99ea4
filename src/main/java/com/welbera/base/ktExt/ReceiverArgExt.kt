package com.welbera.base.ktExt

import android.app.Activity
import android.app.Application

/**
 * The extensions above in the form some callers use: receiver as the first argument.
 */
fun getPermission(activity: Activity, permissionsArray: Array<String>, success: () -> Unit, fail: () -> Unit) =
    activity.getPermission(permissionsArray, success, fail)

fun initGlide(app: Application, placeholder: Int, error: Int) = app.initGlide(placeholder, error)
