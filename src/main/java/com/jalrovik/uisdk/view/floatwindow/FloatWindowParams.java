package com.jalrovik.uisdk.view.floatwindow;

/** Sizes (px), position and state of the floating call window, shared by FloatWindowManager and FloatCellView. */
public class FloatWindowParams {
    public int screenWidth;
    public int screenHeight;
    public int windowType;
    public int videoModeWindowWidth;
    public int videoModeWindowHeight;
    public int audioModeWindowWidth;
    public int audioModeWindowHeight;
    public int startX;
    public int startY;
    public int statusBarHeight;
    public boolean isMute;
    public boolean isHoldMode;
}
