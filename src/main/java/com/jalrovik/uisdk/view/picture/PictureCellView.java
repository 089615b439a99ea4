/*
 * Hosts one VideoCell inflated from a layout and redraws it on a timer posted to this view's
 * message queue. setSDKLayoutInfo feeds the cell its layout info, then starts the loop for video
 * or stops it for audio-only or null info. renderRun re-posts itself after each render until it is
 * cancelled.
 */
package com.jalrovik.uisdk.view.picture;

import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.view.VideoCell;

public class PictureCellView extends RelativeLayout {
    private static final String TAG = "PictureCellView";
    /**
     * 1000 / 15 gives a 66 ms delay by integer division, so the loop runs slightly faster than 15
     * frames per second.
     */
    private static final int RENDER_FRAME_RATE = 15;

    private VideoCell videoCell;

    public PictureCellView(Context context) {
        this(context, null);
    }

    public PictureCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private final Runnable renderRun = new Runnable() {
        @Override
        public void run() {
            if (videoCell != null) {
                videoCell.requestRender();
                requestVideoCellRender();
            }
        }
    };

    public void requestVideoCellRender() {
        // Removing first keeps at most one pending renderRun, so repeated calls restart the delay
        // instead of stacking loops.
        removeCallbacks(renderRun);
        postDelayed(renderRun, 1000 / RENDER_FRAME_RATE);
    }

    public void cancelVideoCellRender() {
        removeCallbacks(renderRun);
    }

    private void initView() {
        videoCell = (VideoCell) LayoutInflater.from(getContext()).inflate(R.layout.layout_call_video_picture_window, this).findViewById(R.id.picture_cell_vc);
        videoCell.setRectVisible(false);
        videoCell.setLargeScreen(false);
    }

    public void setSDKLayoutInfo(VideoInfo sdkLayoutInfo) {
        if (sdkLayoutInfo != null && videoCell != null) {
            videoCell.setLayoutInfo(sdkLayoutInfo);
            if (!videoCell.getLayoutInfo().isAudioOnly()) {
                requestVideoCellRender();
            } else {
                cancelVideoCellRender();
            }
        } else {
            cancelVideoCellRender();
            L.i(TAG, "sdk layout info is null!");
        }
    }
}
