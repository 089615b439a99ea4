/*
 * Runs once the run permissions are granted and only logs that fact.
 */
package com.sw.sma.view

import com.blankj.utilcode.util.LogUtils

internal object AppRunPermissionGranted : () -> Unit {
    override fun invoke() {
        LogUtils.d("必要权限已获取")
    }
}
