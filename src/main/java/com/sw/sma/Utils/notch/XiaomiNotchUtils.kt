package com.sw.sma.Utils.notch

import android.app.Activity
import android.view.Window
import com.sw.sma.Utils.DeviceInfoUtil

/**
 * 小米刘海屏 (before API 28): ro.miui.notch = 1 marks a notch; Window.addExtraFlags lets the
 * window draw into it in portrait and landscape.
 */
object XiaomiNotchUtils {
    private const val FLAG_NOTCH_PORTRAIT_AND_LANDSCAPE = 0x00000100 or 0x00000200 or 0x00000400

    fun hasNotch(activity: Activity): Boolean = DeviceInfoUtil.getSystemProperty("ro.miui.notch", "0") == "1"

    fun setFullScreenWindowLayoutInDisplayCutout(window: Window) {
        try {
            Window::class.java.getMethod("addExtraFlags", Int::class.javaPrimitiveType)
                .invoke(window, FLAG_NOTCH_PORTRAIT_AND_LANDSCAPE)
        } catch (e: Exception) {
        }
    }
}
