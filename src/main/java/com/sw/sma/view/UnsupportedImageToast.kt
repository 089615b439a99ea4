/*
 * A Runnable that shows the allowed image formats, read from the shared reference at the time it
 * runs.
 */
package com.sw.sma.view

import com.blankj.utilcode.util.ToastUtils
import kotlin.jvm.internal.Ref

class UnsupportedImageToast(private val errorMsg: Ref.ObjectRef<String>) : Runnable {
    override fun run() {
        ToastUtils.showShort("仅支持上传${errorMsg.element}格式的图片")
    }
}
