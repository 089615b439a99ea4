// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout, no served artifact): no edge-swipe gesture;
// going back (the back key, or a swipe the delegate reports as done) finishes the activity.
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.List;

public class BGASwipeBackHelper {
    private final Activity mActivity;

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        mActivity = activity;
    }

    public static void init(Application application, List<Class<? extends View>> problemViewClassList) {
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) { return this; }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyLeftEdge) { return this; }

    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) { return this; }

    public BGASwipeBackHelper setShadowResId(int shadowResId) { return this; }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean needShowShadow) { return this; }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean shadowAlphaGradient) { return this; }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) { return this; }

    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) { return this; }

    /** No slide is ever in progress here. */
    public boolean isSliding() {
        return false;
    }

    public void backward() {
        mActivity.finish();
    }

    public void swipeBackward() {
        mActivity.finish();
    }

    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }
}
