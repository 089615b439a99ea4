/*
 * Handles missing run permissions by showing a non-cancelable dialog, kept in the activity's
 * mDialog, whose only button opens this app's system settings page.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.util.LogUtils

internal class AppRunPermissionDenied(private val activity: IndexActivity) : () -> Unit {
    override fun invoke() {
        LogUtils.d("必要权限未获取")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("提示").setMessage("点击允许才可以使用我们的 APP 哦~")
            .setPositiveButton("去允许") { _, _ ->
                activity.mDialog?.let { dialog -> if (dialog.isShowing) dialog.dismiss() }
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)
                // Started for a result with PERMISSION_APP_RUN, so the activity gets an activity
                // result when the user comes back from settings.
                activity.startActivityForResult(intent, activity.PERMISSION_APP_RUN)
            }
        activity.mDialog = builder.create()
        // Outside taps and Back are both blocked, so the button is the only way out.
        activity.mDialog?.setCanceledOnTouchOutside(false)
        activity.mDialog?.setCancelable(false)
        activity.mDialog?.show()
    }
}
