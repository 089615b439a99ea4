/*
 * Passes the application to the utilcode library's Utils.init.
 */
package com.welbera.base.util;

import android.app.Application;

/**
 * 工具类初始化
 */
public final class Utils {

    private Utils() {
    }

    public static void init(Application app) {
        com.blankj.utilcode.util.Utils.init(app);
    }
}
