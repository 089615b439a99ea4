// Stand-in for the JPush SDK's Logger (no registry serves JPush): logs through android.util.Log.
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {
    public static boolean debug;

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
