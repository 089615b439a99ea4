/*
 * Reads the display's initial density by reflection on the hidden window manager service. It falls
 * back to the current system densityDpi when the reflection fails or reports zero or less.
 */
package com.welbera.base.util;

import android.content.res.Resources;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * 显示密度
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * 默认显示密度（不随系统“显示大小”设置变化）；取不到时用当前的系统密度
     */
    public static int getDefaultDisplayDensity() {
        try {
            Class<?> wmgCls = Class.forName("android.view.WindowManagerGlobal");
            Object iwm = wmgCls.getMethod("getWindowManagerService").invoke(null);
            Method mtd = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
            int density = (int) mtd.invoke(iwm, Display.DEFAULT_DISPLAY);
            // A zero or negative answer is handled the same way as a failure.
            if (density > 0) {
                return density;
            }
        } catch (Exception ignored) {
            // 非公开接口不可用
        }
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
