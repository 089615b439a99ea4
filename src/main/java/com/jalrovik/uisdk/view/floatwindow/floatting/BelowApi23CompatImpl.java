/*
 * Reports floating-window permission for the pre-API-23 path: it offers no way to request it, and
 * check answers by asking AppOpsManager through reflection on API 19 and above while treating
 * older versions as granted.
 */
package com.jalrovik.uisdk.view.floatwindow.floatting;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class BelowApi23CompatImpl implements FloatingPermissionCompat.CompatImpl {
    private static final String TAG = "BelowApi23CompatImpl";

    @Override
    public boolean isSupported() {
        // Both isSupported and apply return false unconditionally, so this path never opens a
        // permission screen.
        return false;
    }

    @Override
    public boolean apply(Context context) {
        return false;
    }

    @Override
    public boolean check(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上API19，尝试直接调用OP AppOpsManager，如果没有权限,则会返回失败
            return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
        } else {
            //4.4以下默认有权限
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // The int-op checkOp overload is reached by reflection; any lookup, access or
                // invoke failure is logged and falls through to the false return below.
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED counts as granted; every other mode yields false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }
}
