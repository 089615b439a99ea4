/*
 * Lets any Activity draw full screen into the notch area. ImmersionBar hides the system bars
 * first. The window is then set to extend into the cutout, using the platform mode on Android 9
 * and later, or the Huawei or Xiaomi helper on older devices that report a notch.
 */
package com.sw.sma.Utils.notch

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import com.blankj.utilcode.util.RomUtils
import com.gyf.immersionbar.ImmersionBar

/**
 * @Des: 支持全屏显示刘海
 */
fun Activity.initFullScreen() {
    ImmersionBar.with(this)
        .fullScreen(true)
        .init()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val lp = window.attributes
        // SHORT_EDGES lets content extend into a cutout on the short edges of the screen.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The attributes must be assigned back to the window, or the changed cutout mode is not
        // applied.
        window.attributes = lp
    } else if (RomUtils.isHuawei() && HwNotchUtils.hasNotch(this)) {
        //提供需要适配华为刘海屏且版本在9.0以下的widnow
        HwNotchUtils.setFullScreenWindowLayoutInDisplayCutout(window)
    } else if (RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(this)) {
        XiaomiNotchUtils.setFullScreenWindowLayoutInDisplayCutout(window)
    }
}
