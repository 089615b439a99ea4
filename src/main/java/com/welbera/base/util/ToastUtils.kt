/*
 * Static facade over the Toaster library. Call init with the Application first; after that, the
 * show helpers and setGravity forward straight to Toaster.
 */
package com.welbera.base.util

import android.app.Application
import com.hjq.toast.Toaster

/**
 * Toast统一管理类
 */
class ToastUtils {

    companion object {
        fun init(app: Application) {
            Toaster.init(app)
        }

        /**
         * 显示Toast
         */
        fun showLong(text: CharSequence?) {
            // Null text is dropped without showing anything, unlike show, which only accepts
            // non-null text.
            if (null != text) Toaster.showLong(text)
        }

        /**
         * 显示Toast
         */
        fun showShort(text: CharSequence?) {
            if (null != text) Toaster.showShort(text)
        }

        /**
         * 显示Toast
         */
        fun show(text: CharSequence) {
            Toaster.show(text)
        }


        /**
         * 改变吐司的位置
         */
        fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
            Toaster.setGravity(gravity, xOffset, yOffset)
        }

        fun debugShowLong(text: CharSequence?) {
        }

    }
}
