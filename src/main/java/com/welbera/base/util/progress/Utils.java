/*
 * Keeps at most one WaitDialog in a singleton and runs every show and dismiss on the main thread,
 * posting the work when the call comes from another thread. A show first dismisses the current
 * dialog, then creates a new one unless the context is null or a finishing activity.
 */
package com.welbera.base.util.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbera.base.widget.dialog.WaitDialog;

/**
 * 全局加载对话框: 同一时间只显示一个；可在任意线程调用，在主线程执行
 */
public final class Utils {

    private static final Utils INSTANCE = new Utils();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mDialog;

    private Utils() {
    }

    public static Utils getInstance() {
        return INSTANCE;
    }

    public void showLoadingDialog(Context context) {
        showLoadingDialog(context, "加载中...");
    }

    public void showLoadingDialog(Context context, String message) {
        runOnMain(() -> {
            // Dismissing first keeps one dialog at most, and a show for a finishing activity still
            // closes the old one.
            dismiss();
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            mDialog = new WaitDialog.Builder(context).setMessage(message).create();
            mDialog.show();
        });
    }

    /** 没有显示中的对话框时什么也不做 */
    public void dismissLoadingDialog() {
        runOnMain(this::dismiss);
    }

    private void dismiss() {
        Dialog dialog = mDialog;
        // Cleared before dismissing, so a repeated call finds nothing even if the dismiss throws.
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 所属窗口已销毁
            }
        }
    }

    private void runOnMain(Runnable action) {
        // Calls made on the main thread run at once, so a show followed by a dismiss there takes
        // effect in that order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }
}
