/*
 * Wraps a success callback so that granting the mobile shield permission logs first and then runs
 * it.
 */
package com.sw.sma.view

import com.blankj.utilcode.util.LogUtils

internal class MobileShieldPermissionGranted(private val success: () -> Unit) : () -> Unit {
    override fun invoke() {
        LogUtils.d("手机盾权限已获取")
        success.invoke()
    }
}
