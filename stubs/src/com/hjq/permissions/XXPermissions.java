// Stand-in for XXPermissions (com.hjq.permissions, no served artifact): asks Android for the permissions that are not
// granted yet (through a headless fragment) and reports the result through the interceptor to the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static boolean sCheckMode;
    private final Activity mActivity;
    private IPermissionInterceptor mInterceptor = new IPermissionInterceptor() { };
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static void setCheckMode(boolean checkMode) {
        sCheckMode = checkMode;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        // Check mode here rejects only an empty list; XXPermissions in check mode also checks the
        // manifest and other setup.
        if (sCheckMode && mPermissions.isEmpty()) {
            throw new IllegalArgumentException("The requested permission cannot be empty");
        }
        List<String> denied = denied(mActivity, mPermissions);
        if (denied.isEmpty()) {
            mInterceptor.grantedPermissions(mActivity, mPermissions, true, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.callback = callback;
        mActivity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    private static List<String> denied(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Every permission, special ones included, goes through checkSelfPermission and
            // requestPermissions; XXPermissions instead sends special permissions, such as drawing
            // over other apps, to their settings screens.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void onResult(OnPermissionCallback callback) {
        List<String> denied = denied(mActivity, mPermissions);
        List<String> granted = new ArrayList<>(mPermissions);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            mInterceptor.grantedPermissions(mActivity, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                never |= !mActivity.shouldShowRequestPermissionRationale(permission);
            }
            mInterceptor.deniedPermissions(mActivity, denied, never, callback);
        }
    }

    /** Headless fragment that receives the system's answer to one request. */
    public static final class RequestFragment extends Fragment {
        XXPermissions owner;
        OnPermissionCallback callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (owner == null) return;
            requestPermissions(denied(activity, owner.mPermissions).toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            XXPermissions finished = owner;
            owner = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (finished != null) finished.onResult(callback);
        }
    }
}
