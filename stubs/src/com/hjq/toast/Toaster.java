// Stand-in for the Toaster library (com.hjq.toast, no served artifact): shows the text with android.widget.Toast.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {
    private static Application sApplication;
    private static int sGravity, sXOffset, sYOffset;
    private static boolean sGravitySet;

    private Toaster() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
        sGravitySet = true;
    }

    private static void show(CharSequence text, int duration) {
        if (sApplication == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(sApplication, text, duration);
            // For apps targeting Android 11 or later, the platform ignores setGravity on plain
            // text toasts like this one.
            if (sGravitySet) {
                toast.setGravity(sGravity, sXOffset, sYOffset);
            }
            toast.show();
        });
    }
}
