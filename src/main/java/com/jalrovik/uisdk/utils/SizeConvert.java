/*
 * Converts dp to px and rounds to the nearest pixel: 3 dp at density 2.625 gives 7.875, which
 * rounds to 8.
 */
package com.jalrovik.uisdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class SizeConvert {

    /** dp to px by the screen's density. */
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Uses the context's density, which can differ from the system-wide density that the
     * one-argument form reads.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
