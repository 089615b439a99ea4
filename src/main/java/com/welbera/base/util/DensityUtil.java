/*
 * Converts dp to pixels using the system display density.
 */
package com.welbera.base.util;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp 转 px */
    public static int dp2px(float dpValue) {
        // Adds 0.5 before truncating, so 10dp at density 2.75 gives 28px.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
