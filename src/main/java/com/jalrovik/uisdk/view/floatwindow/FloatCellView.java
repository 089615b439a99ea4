/*
 * Shows one call video stream in a draggable overlay window and reports taps on it.
 * FloatWindowManager builds it with a shared FloatWindowParams and the same
 * WindowManager.LayoutParams object it adds the view with. Drag positions written here and sizes
 * written by the manager therefore land in one params instance. Touches on the video cell are
 * tracked from down to up: movement beyond the system touch slop drags the window, and a release
 * within the slop fires the click listener. While a VideoInfo that is not audio-only is set, a
 * self-reposting runnable asks the cell to redraw about 15 times a second until it is cancelled.
 */
package com.jalrovik.uisdk.view.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.log.L;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.view.VideoCell;

public class FloatCellView extends RelativeLayout {
    /**
     * Target redraw rate for the video cell; the post delay is 1000 / 15 = 66 ms after integer
     * division, so the real rate is slightly above 15 per second.
     */
    private static final int RENDER_FRAME_RATE = 15;
    private static final String TAG = "FloatCellView";
    /**
     * Upper limit for dragging: the window's y is never set above this pixel value, which is
     * copied from FloatWindowParams in initData.
     */
    private int statusBarHeight = 0;
    /**
     * The same instance the manager adds this view with, so writing x and y here and calling
     * updateViewLayout moves the live window.
     */
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager = null;
    private OnFloatWindowClickListener listener;
    private VideoCell videoCell;
    private RelativeLayout floatRootRl;
    private TextView holdView;
    /**
     * Redraws once and re-posts itself, forming a loop that runs until cancelVideoCellRender
     * removes the pending callback.
     */
    private Runnable renderRun = new Runnable() {
        @Override
        public void run() {
            if (videoCell != null) {
                videoCell.requestRender();
                requestVideoCellRender();
            }
        }
    };

    /**
     * Shared with FloatWindowManager, which writes the window type, mute flag and mode sizes that
     * updateLayout reads back.
     */
    private FloatWindowParams floatWindowParams;

    public FloatCellView(Context context) {
        super(context);
    }

    /**
     * Both params objects must be stored before initData and initView run, because initView ends
     * with updateLayout, which reads them.
     */
    public FloatCellView(Context context, FloatWindowParams floatWindowParams, WindowManager.LayoutParams windowParams) {
        super(context, null);
        this.floatWindowParams = floatWindowParams;
        this.mWindowParams = windowParams;
        initData();
        initView();
    }

    public void requestVideoCellRender() {
        // Removing any pending post first keeps at most one renderRun queued, so repeated calls
        // restart the delay instead of stacking extra redraw loops.
        removeCallbacks(renderRun);
        postDelayed(renderRun, 1000 / RENDER_FRAME_RATE);
    }

    public void cancelVideoCellRender() {
        removeCallbacks(renderRun);
    }

    private void initData() {
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = floatWindowParams.statusBarHeight;
    }

    /**
     * State for one gesture: the touch offset inside the cell, the current raw screen point, and
     * the raw point where the finger went down.
     */
    private float xInView, yInView, xInScreen, yInScreen, xDownInScreen, yDownInScreen;
    private boolean isMoving = false;

    /**
     * A gesture counts as a click while the current point stays within the touch slop of the down
     * point on both axes; with a slop of 24 px, a drift of 10 px right and 20 px down is still a
     * click.
     */
    private boolean isClickedEvent() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int scaledTouchSlop = viewConfiguration.getScaledTouchSlop();
        return Math.abs(xDownInScreen - xInScreen) <= scaledTouchSlop
                && Math.abs(yDownInScreen - yInScreen) <= scaledTouchSlop;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_call_video_float_window, this);
        floatRootRl = view.findViewById(R.id.float_root_view);
        videoCell = view.findViewById(R.id.float_cell_vc);
        videoCell.setRectVisible(true);
        videoCell.setLargeScreen(false);
        holdView = view.findViewById(R.id.float_hold_text);
        // Returning true consumes every event, so this listener alone decides between dragging and
        // clicking.
        videoCell.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMoving = false;
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    yDownInScreen = event.getRawY();
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    // The move that first crosses the slop only switches into drag mode; the
                    // window starts following the finger on the next move event.
                    if (!isMoving) {
                        isMoving = !isClickedEvent();
                    } else {
                        updateViewPosition();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // UP does not refresh the current point, so the click test uses the last move
                    // position, or the down point if there was no move.
                    if (isClickedEvent()) {
                        setClickCallback();
                    }
                    isMoving = false;
                    break;
                default:
                    break;
            }
            return true;
        });
        ViewCompat.setElevation(floatRootRl, 12);
        updateLayout(floatWindowParams.windowType);
    }

    /**
     * Stores the type in the shared params and sizes the inner root view for that mode; the
     * overlay window's own size is set by FloatWindowManager through the shared layout params.
     * Video mode turns audio-only off on the cell, any other type turns it on, and the stored mute
     * flag is reapplied.
     */
    public void updateLayout(int windowType) {
        floatWindowParams.windowType = windowType;
        RelativeLayout.LayoutParams params;
        if (floatWindowParams.windowType == FloatWindowManager.WINDOW_TYPE_VIDEO) {
            params = new RelativeLayout.LayoutParams(floatWindowParams.videoModeWindowWidth,
                    floatWindowParams.videoModeWindowHeight);
            videoCell.setAudioOnly(false);
        } else {
            params = new RelativeLayout.LayoutParams(
                    floatWindowParams.audioModeWindowWidth, floatWindowParams.audioModeWindowHeight);
            videoCell.setAudioOnly(true);
        }
        floatRootRl.setLayoutParams(params);
        floatRootRl.setBackgroundColor(Color.WHITE);
        updateMicState(floatWindowParams.isMute);
    }

    /**
     * Participant id of the stream shown, or -1 while no layout info has been set.
     */
    public int getLayoutId() {
        return videoCell.getLayoutInfo() == null ? -1 : videoCell.getLayoutInfo().getParticipantId();
    }

    private void setClickCallback() {
        if (listener != null) {
            listener.onFloatViewClicked();
        }
    }

    /**
     * Keeps the grabbed point under the finger: a raw touch at (300, 500) that went down 20 px
     * right and 30 px down inside the cell puts the window at (280, 470).
     */
    private void updateViewPosition() {
        int x = (int) (xInScreen - xInView);
        int y = (int) (yInScreen - yInView);
        // With a status bar of 72 px, a computed y of 40 becomes 72, so the window cannot be
        // dragged over the status bar.
        if (y < statusBarHeight) {
            y = statusBarHeight;
        }
        updateWindowXYPosition(x, y);
    }

    private synchronized void updateWindowXYPosition(int x, int y) {
        if (mWindowManager != null) {
            mWindowParams.x = x;
            mWindowParams.y = y;
            mWindowManager.updateViewLayout(this, mWindowParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setFloatWindowClickListener(OnFloatWindowClickListener listener) {
        this.listener = listener;
    }

    public void setSDKLayoutInfo(VideoInfo sdkLayoutInfo) {
        // Null info or a missing cell stops the redraw loop and leaves the cell's previous layout
        // info in place.
        if (sdkLayoutInfo == null || videoCell == null) {
            cancelVideoCellRender();
            L.i(TAG, "sdk layout info is null!");
            return;
        }
        videoCell.setLayoutInfo(sdkLayoutInfo);
        // Only streams carrying video need periodic redraws; audio-only info stops the loop.
        if (!videoCell.getLayoutInfo().isAudioOnly()) {
            requestVideoCellRender();
        } else {
            cancelVideoCellRender();
        }
    }

    public void updateMicState(boolean isMuteAudio) {
        videoCell.setMuteAudio(isMuteAudio);
    }

    public void updateHoldState(boolean isHoldMode, boolean isMuteAudio) {
        holdView.setVisibility(isHoldMode ? VISIBLE : GONE);
    }

    public void updateVideoState(boolean isMuteVideo, String reason) {
        // Video mute is applied only in video mode; in audio mode the call has no effect.
        if (floatWindowParams.windowType == FloatWindowManager.WINDOW_TYPE_VIDEO) {
            videoCell.setMuteVideo(isMuteVideo, reason);
        }
    }

    public void setCallTime(String time) {
        //todo not implement
    }

    interface OnFloatWindowClickListener {
        void onFloatViewClicked();
    }
}
