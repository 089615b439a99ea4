/*
 * Uses reflection on Huawei-only classes to ask whether the screen has a notch and to let a window
 * lay out into it. Where those classes are missing, hasNotch returns false and the layout call
 * changes nothing.
 */
package com.sw.sma.Utils.notch

import android.app.Activity
import android.view.Window
import android.view.WindowManager

/**
 * 华为刘海屏 (before API 28): asked and switched on through the vendor's HwNotchSizeUtil and
 * LayoutParamsEx classes, which exist only on Huawei ROMs.
 */
object HwNotchUtils {
    /**
     * Passed unchanged to LayoutParamsEx.addHwFlags.
     */
    private const val FLAG_NOTCH_SUPPORT = 0x00010000

    /**
     * Any reflection failure, including a missing class on other ROMs, gives false.
     */
    fun hasNotch(activity: Activity): Boolean = try {
        val util = activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        // hasNotchInScreen is called as a static method, so the receiver passed to invoke is not
        // used.
        util.getMethod("hasNotchInScreen").invoke(util) as Boolean
    } catch (e: Exception) {
        false
    }

    fun setFullScreenWindowLayoutInDisplayCutout(window: Window) {
        try {
            val layoutParams: WindowManager.LayoutParams = window.attributes
            val exClass = Class.forName("com.huawei.android.view.LayoutParamsEx")
            // The wrapper is built around the window's current LayoutParams, and those same params
            // are then passed to updateViewLayout.
            val ex = exClass.getConstructor(WindowManager.LayoutParams::class.java).newInstance(layoutParams)
            exClass.getMethod("addHwFlags", Int::class.javaPrimitiveType).invoke(ex, FLAG_NOTCH_SUPPORT)
            window.windowManager.updateViewLayout(window.decorView, layoutParams)
        } catch (e: Exception) {
        }
    }
}
