/*
 * Forwards getTopActivity to the utilcode library's ActivityUtils.
 */
package com.welbera.base.util;

import android.app.Activity;

/**
 * Activity 工具类
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** 栈顶的 Activity */
    public static Activity getTopActivity() {
        return com.blankj.utilcode.util.ActivityUtils.getTopActivity();
    }
}
