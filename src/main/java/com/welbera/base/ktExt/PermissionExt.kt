/*
 * Wraps two permission libraries in callback-style Activity extensions: XXPermissions for arrays
 * of runtime permissions, and AndPermission for installing an APK and for notification access.
 * Each function takes a success and a fail lambda and runs one of them from the library's grant or
 * denial callback.
 */
package com.welbera.base.ktExt

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

import java.io.File

/**
 * @ClassName: PermissionExt
 * @Description:  获取权限 XXPermissions/AndPermission实现
 */

/**
 * 权限获取 XXPermissions
 *
 */
fun Activity.getPermission(
    permissionsArray: Array<String>,
    success: () -> Unit,
    fail: () -> Unit
) {
    XXPermissions.setCheckMode(false)
    XXPermissions
        .with(this)
        .interceptor(PermissionInterceptor())
        //申请多个权限
        .permission(permissionsArray)
        .request(object : OnPermissionCallback {

            // Can be called with only some permissions granted (all is false); success runs only
            // when all are granted.
            override fun onGranted(permissions: List<String>, all: Boolean) {
                LogUtils.e("权限获取成功")
                if (all) success()
            }

            // fail runs whatever the never flag says, so the caller cannot tell a permanent denial
            // from a one-off one.
            override fun onDenied(permissions: List<String>, never: Boolean) {
                LogUtils.e("权限获取失败")
                fail()
            }
        })
}

/**
 * 应用内安装apk yanzhenjie/AndPermission实现
 *
 */
fun Activity.getPermissionInstall(
    file: File, success: () -> Unit, fail: () -> Unit
) {
    // Asks AndPermission to install the given file, and runs success when it is granted or fail
    // when it is denied.
    AndPermission.with(this).install().file(file).onGranted(
        Action {
            success()
        }).onDenied(Action {
        fail()
    }).start()
}

/**
 * 通知 yanzhenjie/AndPermission实现
 *
 */
fun Activity.getPermissionNotification(
    success: () -> Unit, fail: () -> Unit
) {
    // When notification access is missing, the rationale shows a dialog that cannot be cancelled.
    // Its Settings button opens the settings screen with request code 1, and its Cancel button
    // cancels the pending request through the executor.
    AndPermission.with(this).notification().listener().rationale(Rationale<Void> { context, data, executor ->
        // 这里使用一个Dialog展示没有授权的提示
        AlertDialog.Builder(context).setCancelable(false).setTitle("请求权限").setMessage("请允许显示通知")
            .setPositiveButton("设置") { dialog, which ->
                AndPermission.with(this).runtime().setting().start(1)
            }.setNegativeButton("取消") { dialog, which ->
                executor.cancel()
            }.show()
    }).onGranted(Action<Void> {
        success()
    }).onDenied(Action<Void> {
        fail()
    }).start()
}
