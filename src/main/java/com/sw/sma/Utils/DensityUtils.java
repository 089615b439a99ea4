package com.sw.sma.Utils;

import android.content.Context;

public class DensityUtils {
    /** sp → px with the screen's current font scale. */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
