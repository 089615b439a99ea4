/*
 * Runs after the photo permission check. On success, it builds and shows the camera, gallery, file
 * or cancel dialog. On failure, it shows a toast. The click listeners reach the fragment through
 * this listener.
 */
package com.sw.sma.view

import com.welbera.base.util.ToastUtils
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.PermissionUtils

class FileChooserPermissionListener(val fragment: BaseWebViewFileFragment<*>): PermissionUtils.PermissionInterface {

    override fun success() {
        // The dialog is stored on the fragment so that each click listener can dismiss it later.
        fragment.setDialog(DialogUtils.createSingleChoose(fragment.activity, "相机", "图库", "选择文件",
                CameraClickListener(this),
                GalleryClickListener(this),
                FileManagerClickListener(this),
                CancelFileChooserClickListener(this)
        ))
        fragment.getDialog()?.show()
    }

    override fun fail() {
        ToastUtils.showShort("获取权限失败")
    }
}
