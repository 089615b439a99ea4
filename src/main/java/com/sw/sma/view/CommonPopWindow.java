/*
 * Builds a PopupWindow from a layout and shows it at the bottom of the anchor's window, optionally
 * making the activity window translucent while it is open. Builder.build inflates the layout,
 * creates the window, passes both to the listener for setup and stores them in static fields. The
 * static getContentView and dismiss therefore act on the most recently built popup. build has to
 * run before showAsBottom, which sets the alpha and restores it on dismiss.
 */
package com.sw.sma.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window built from a layout: the caller gets the inflated view through
 * ViewClickListener.getChildView (and getContentView() while it is shown), and the screen behind
 * is dimmed to the given alpha while it is open.
 */
public class CommonPopWindow {
    /**
     * Shared by all instances, replaced by each build and cleared when that build's content view
     * is detached.
     */
    private static PopupWindow mPopupWindow;
    private static View mContentView;

    public interface ViewClickListener {
        void getChildView(PopupWindow popupWindow, View view, int layoutResId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static View getContentView() {
        return mContentView;
    }

    public static void dismiss() {
        if (mPopupWindow != null) mPopupWindow.dismiss();
    }

    private final Builder builder;
    private final Context context;

    private CommonPopWindow(Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    public CommonPopWindow showAsBottom(View anchor) {
        final Window window = context instanceof Activity ? ((Activity) context).getWindow() : null;
        // Alpha needs an activity window, so with any other context the popup is shown without it.
        if (builder.darkEnable && window != null) {
            setAlpha(window, builder.alpha);
            // Dismissal resets alpha to 1, not to whatever value the window had before.
            mPopupWindow.setOnDismissListener(() -> setAlpha(window, 1f));
        }
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        return this;
    }

    /**
     * Applies to the whole activity window: for example, 0.5 draws it at half opacity behind the
     * popup.
     */
    private static void setAlpha(Window window, float alpha) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    public static class Builder {
        private int layoutResId;
        private boolean darkEnable;
        private float alpha = 1f;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        /**
         * -1 keeps the PopupWindow's default animation.
         */
        private int animationStyle = -1;
        private ViewClickListener listener;

        public Builder setView(int layoutResId) { this.layoutResId = layoutResId; return this; }
        public Builder setBackgroundDarkEnable(boolean darkEnable) { this.darkEnable = darkEnable; return this; }
        public Builder setBackgroundAlpha(float alpha) { this.alpha = alpha; return this; }
        public Builder setSize(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder setViewOnClickListener(ViewClickListener listener) { this.listener = listener; return this; }
        public Builder setAnimationStyle(int animationStyle) { this.animationStyle = animationStyle; return this; }

        public CommonPopWindow build(Context context) {
            mContentView = LayoutInflater.from(context).inflate(layoutResId, null);
            // Focusable, so the popup takes touches and key events, and the back key can close it.
            mPopupWindow = new PopupWindow(mContentView, width, height, true);
            mContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Only the view from the latest build clears the statics, so an older popup
                    // that detaches after a newer build leaves the newer one in place.
                    if (mContentView == v) {
                        mContentView = null;
                        mPopupWindow = null;
                    }
                }
            });
            // A transparent background, together with outside touchable, lets a tap outside close
            // the popup.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setOutsideTouchable(true);
            if (animationStyle != -1) mPopupWindow.setAnimationStyle(animationStyle);
            // Runs before the popup is shown, so the listener can look up child views and set
            // click handlers ahead of time.
            if (listener != null) listener.getChildView(mPopupWindow, mContentView, layoutResId);
            return new CommonPopWindow(this, context);
        }
    }
}
