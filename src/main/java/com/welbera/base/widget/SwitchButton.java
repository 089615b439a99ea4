package com.welbera.base.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关按钮
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Callers set it from their HTTP callbacks too: off the main thread the change is posted to the view. */
    @Override
    public void setChecked(boolean checked) {
        if (Looper.myLooper() == Looper.getMainLooper()) super.setChecked(checked);
        else post(() -> super.setChecked(checked));
    }

    /**
     * @param animate false 时直接切换到新状态，不播放滑动动画
     */
    public void setChecked(boolean checked, boolean animate) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setChecked(checked, animate));
            return;
        }
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
