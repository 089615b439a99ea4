/*
 * Handles the permission result for a file request: a grant opens the file chooser, and a refusal
 * reports code "1" to the page and shows a toast.
 */
package com.sw.sma.view

import com.blankj.utilcode.util.ToastUtils
import com.sw.sma.Utils.PermissionUtils

class FileChooseCallback(val observer: FileContentObserver) : PermissionUtils.PermissionInterface {
    override fun success() {
        observer.activity.openFileChoose()
    }

    override fun fail() {
        //resultFileContent 拒绝给予文件读写权限
        observer.activity.resultFileContent("1", "用户不授权文件读写权限",null)
        ToastUtils.showShort("需要文件读写权限")
    }
}
