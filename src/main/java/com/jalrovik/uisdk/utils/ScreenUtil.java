/*
 * Reads screen measurements in pixels from the activity's resources, and finds the status bar
 * height through the system dimension of that name.
 */
package com.jalrovik.uisdk.utils;

import android.app.Activity;

public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status_bar_height dimension; 0 when the system has none. */
    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the platform defines no such dimension, and the check below
        // turns that into 0 px.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
