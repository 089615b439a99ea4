// Stand-in for the JPush SDK's JPushInterface (no registry serves JPush): a local push client. The
// stopped flag, alias and tags are kept in this app's preferences, and each alias/tag operation is
// reported back to the app's JPushMessageReceiver as a broadcast of ACTION_RECEIVER_MESSAGE.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.helper.Logger;

public class JPushInterface {
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final int ERROR_STOPPED = 6022;

    public static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        Logger.debug = debug;
    }

    public static void resumePush(Context context) {
        store(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return store(context).getBoolean("stopped", false);
    }

    /** Activity statistics: the stand-in counts nothing. */
    public static void onResume(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        operate(context, sequence, "alias", alias == null ? null : new HashSet<>(java.util.Collections.singleton(alias)));
    }

    public static void deleteAlias(Context context, int sequence) {
        operate(context, sequence, "alias", null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        operate(context, sequence, "tags", tags);
    }

    public static void cleanTags(Context context, int sequence) {
        operate(context, sequence, "tags", null);
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Alias and tags are only kept in this app's preferences, and the result is broadcast at once,
     * unlike the JPush SDK, which sets them through its server and reports later.
     */
    private static void operate(Context context, int sequence, String operation, Set<String> values) {
        int errorCode = 0;
        if (isPushStopped(context)) {
            errorCode = ERROR_STOPPED;
        } else if (values == null) {
            store(context).edit().remove(operation).apply();
        } else {
            store(context).edit().putStringSet(operation, new HashSet<>(values)).apply();
        }
        Logger.d("JPushInterface", operation + " sequence " + sequence + " -> " + errorCode);
        context.sendBroadcast(new Intent(ACTION_RECEIVER_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, operation).putExtra(EXTRA_SEQUENCE, sequence).putExtra(EXTRA_ERROR_CODE, errorCode));
    }
}
