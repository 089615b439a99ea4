/*
 * A view that records one tile's call state: the stream it shows, whether it is large, audio-only
 * or muted, and why its video is muted. The setters only store values and do not redraw. Callers
 * change the state and then call requestRender, which posts an invalidate and so can be called
 * from a non-UI thread.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvirex.sdk.otf.VideoInfo;

/**
 * One stream's tile in the call. The SDK draws the stream that its VideoInfo names into it; the cell keeps the
 * tile's state and redraws on requestRender.
 */
public class VideoCell extends View {
    /**
     * The stream description that getLayoutInfo returns; it stays null until setLayoutInfo is
     * called.
     */
    private VideoInfo layoutInfo;
    private boolean rectVisible;
    private boolean largeScreen;
    private boolean audioOnly;
    private boolean muteAudio;
    private boolean muteVideo;
    /**
     * Set only together with muteVideo, through setMuteVideo, and may be null.
     */
    private String muteVideoReason;

    public VideoCell(Context context) {
        this(context, null);
    }

    public VideoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(VideoInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public void setRectVisible(boolean rectVisible) {
        this.rectVisible = rectVisible;
    }

    public void setLargeScreen(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public void setMuteVideo(boolean muteVideo, String reason) {
        this.muteVideo = muteVideo;
        this.muteVideoReason = reason;
    }

    public void requestRender() {
        postInvalidate();
    }
}
