/*
 * Handles a missing mobile shield permission with a non-cancelable dialog stored in the activity's
 * mDialog: one button opens this app's settings page, the other only closes the dialog.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.util.LogUtils

internal class MobileShieldPermissionDenied(private val activity: IndexActivity) : () -> Unit {
    override fun invoke() {
        LogUtils.d("手机盾权限未获取")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("提示").setMessage("允许手机盾权限才能进行两步申报哦~")
            .setPositiveButton("去允许") { _, _ ->
                activity.getPermission = true
                activity.mDialog?.let { dialog -> if (dialog.isShowing) dialog.dismiss() }
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)
                // Unlike the run-permission dialog, this starts settings without a request code,
                // so no activity result comes back.
                activity.startActivity(intent)
            }
            .setNegativeButton("知道了") { _, _ ->
                activity.mDialog?.let { dialog -> if (dialog.isShowing) dialog.dismiss() }
            }
        activity.mDialog = builder.create()
        activity.mDialog?.setCanceledOnTouchOutside(false)
        activity.mDialog?.setCancelable(false)
        activity.mDialog?.show()
    }
}
