// Stand-in for XXPermissions' (com.hjq.permissions, no served artifact) interceptor: by default it reports the
// granted and the denied permissions to the callback.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    default void grantedPermissions(Activity activity, List<String> granted, boolean all, OnPermissionCallback callback) {
        if (callback != null) callback.onGranted(granted, all);
    }

    default void deniedPermissions(Activity activity, List<String> denied, boolean never, OnPermissionCallback callback) {
        if (callback != null) callback.onDenied(denied, never);
    }
}
