package com.jalrovik.uisdk.view.floatwindow.floatting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * The overlay ("float window") permission, checked and asked for the way the device needs: below API 23 through
 * AppOps, on vivo through its own permission screen, else through the system's overlay settings.
 */
public class FloatingPermissionCompat {
    private static FloatingPermissionCompat instance;
    private final CompatImpl compat;

    private FloatingPermissionCompat(CompatImpl compat) {
        this.compat = compat;
    }

    public static synchronized FloatingPermissionCompat get() {
        if (instance == null) {
            instance = new FloatingPermissionCompat(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ? new BelowApi23CompatImpl()
                    : "vivo".equalsIgnoreCase(Build.MANUFACTURER) ? new VivoCompatImpl() : new BrandCompatImpl());
        }
        return instance;
    }

    public boolean check(Context context) {
        return compat.check(context);
    }

    /** Takes the user to where the permission is granted; true only if it is granted at once. */
    public boolean apply(Activity activity) {
        return compat.isSupported() && compat.apply(activity);
    }

    public interface CompatImpl {
        boolean isSupported();

        boolean apply(Context context);

        boolean check(Context context);
    }
}
