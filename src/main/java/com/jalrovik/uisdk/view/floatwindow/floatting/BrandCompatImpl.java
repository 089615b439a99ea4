package com.jalrovik.uisdk.view.floatwindow.floatting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The overlay permission from API 23 on: granted on the system's overlay settings screen. A brand with a
 * permission screen of its own extends it and falls back to goIntentSetting.
 */
public class BrandCompatImpl implements FloatingPermissionCompat.CompatImpl {

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean apply(Context context) {
        goIntentSetting(context);
        return false;
    }

    @Override
    public boolean check(Context context) {
        return Settings.canDrawOverlays(context);
    }

    protected void goIntentSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
