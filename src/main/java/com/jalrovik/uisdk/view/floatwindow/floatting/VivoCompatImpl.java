/*
 * Checks and requests floating-window permission on vivo devices through vendor content providers
 * and a vendor settings screen. check reads the app's mode from one provider, falls back to a
 * second, and treats 0 as granted. apply opens the vendor permission detail activity for this
 * package, or calls goIntentSetting from the base class if that launch throws.
 */
package com.jalrovik.uisdk.view.floatwindow.floatting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class VivoCompatImpl extends BrandCompatImpl {

    @Override
    public boolean check(Context context) {
        return this.getFloatPermissionStatus(context) == 0;
    }

    @Override
    public boolean apply(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(268435456);
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            intent.putExtra("packagename", context.getPackageName());
            context.startActivity(intent);
            // Returns false even when the screen opened, so a caller has to call check again
            // afterwards to learn the outcome.
            return false;
        } catch (Exception e) {
            this.goIntentSetting(context);
            return false;
        }
    }

    private int getFloatPermissionStatus(Context context) {
        // A null context throws here rather than falling back to the second provider.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else {
            String pkg = context.getPackageName();
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{pkg};

            // Falls back to the vivo permission provider when this one has no answer
            try (Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null)) {
                if (cursor != null) {
                    cursor.getColumnNames();
                    if (cursor.moveToFirst()) {
                        // This provider's column is currentlmode, spelled differently from the
                        // currentmode column read by getFloatPermissionStatus2.
                        return cursor.getInt(cursor.getColumnIndex("currentlmode"));
                    }
                }
                return this.getFloatPermissionStatus2(context);
            } catch (Exception e) {
                e.printStackTrace();
                return this.getFloatPermissionStatus2(context);
            }
        }
    }

    private int getFloatPermissionStatus2(Context context) {
        String packName = context.getPackageName();
        // Starts at 1 so a null cursor, an empty result or a query failure leaves a non-zero mode,
        // which check reads as not granted.
        int result = 1;
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{packName};

        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("currentmode");
                result = cursor.getInt(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
