// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout, no served artifact): a frame around one content
// view; pulling down at its top starts a refresh, pulling up at its end a load-more, until the matching finish call.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener mListener;
    private boolean mEnableRefresh = true, mEnableLoadMore = true, mRefreshing, mLoading;
    private float mDownY;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is four times the system touch slop.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            float dy = ev.getY() - mDownY;
            // The content never follows the finger, and no header or footer is drawn; refresh or
            // load-more is chosen only on lift, unlike SmartRefreshLayout, which drags the content
            // and shows a header or footer.
            if (dy > mTouchSlop && mEnableRefresh && !getChildAt(0).canScrollVertically(-1)) return true;
            if (dy < -mTouchSlop && mEnableLoadMore && !getChildAt(0).canScrollVertically(1)) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null && !mRefreshing && !mLoading) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && mEnableRefresh) {
                mRefreshing = true;
                mListener.onRefresh(this);
            } else if (dy < -mTouchSlop && mEnableLoadMore) {
                mLoading = true;
                mListener.onLoadMore(this);
            }
        }
        return true;
    }
}
