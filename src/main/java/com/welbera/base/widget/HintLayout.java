/*
 * Holds one centred TextView that shows the icon as its top drawable; the layout starts hidden and
 * is switched with show and hide. Because it is clickable, it takes taps while visible, so views
 * beneath it in the parent do not get them.
 */
package com.welbera.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 状态布局（空数据、出错）: 图标在提示文本上方，居中显示，盖住它所在的布局
 */
public final class HintLayout extends FrameLayout {

    private final TextView mHintView;

    public HintLayout(Context context) {
        this(context, null);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        // The gap between icon and text is 20 pixels, not dp.
        mHintView.setCompoundDrawablePadding(20);
        addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void setIcon(Drawable drawable) {
        mHintView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setHint(CharSequence hint) {
        mHintView.setText(hint);
    }
}
