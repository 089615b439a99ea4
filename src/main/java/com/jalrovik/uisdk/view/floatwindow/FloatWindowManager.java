/*
 * Owns the floating call window: it computes window and cell sizes, adds and removes the
 * FloatCellView through the system WindowManager, and keeps both in step with call state. The
 * constructor fills a FloatWindowParams and a WindowManager.LayoutParams and hands both objects to
 * the cell, so size changes made here and drag positions made by the cell edit the same instances.
 * showFloatWindow applies type, mute and hold changes and adds the view, updateSDKLayoutInfo
 * reshapes the window to the current stream, and destroyFloatWindow removes it. Each successful
 * show or hide is announced with a broadcast. Whether a window is shown is kept in a static flag
 * shared by every instance.
 */
package com.jalrovik.uisdk.view.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.dialog.DoubleButtonDialog;
import com.jalrovik.uisdk.utils.ActivityUtils;
import com.jalrovik.uisdk.utils.ScreenUtil;
import com.jalrovik.uisdk.utils.SizeConvert;
import com.jalrovik.uisdk.view.floatwindow.floatting.FloatingPermissionCompat;

public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";
    /**
     * Window edge lengths in dp: video mode starts 105 wide by 66 high, while audio mode and
     * portrait streams swap them to 66 by 105.
     */
    public static final int VIDEO_RATIO_16 = 105;
    public static final int VIDEO_RATIO_9 = 66;
    /**
     * Values stored in and compared against FloatWindowParams.windowType.
     */
    public static final int WINDOW_TYPE_VIDEO = 0;
    public static final int WINDOW_TYPE_AUDIO = 1;
    /**
     * Appended to the app's package name to form the broadcast action.
     */
    private static final String ACTION_SHOW_FLOAT_WINDOW = ".ACTION_SHOW_FLOAT_WINDOW";
    public static final String ACTION_REQUEST_PERMISSION = ".ACTION_REQUEST_FLOAT_PERMISSION";
    private WindowManager windowManager;
    private FloatCellView floatCellView;
    private WindowManager.LayoutParams wmParams;
    private FloatWindowParams floatWindowParams;
    private Activity activity;
    /**
     * Static, so every manager instance sees it: while one instance's window is shown, another
     * instance will not add its own view.
     */
    private static boolean isFloatCellShow = false;

    public FloatWindowManager(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Order matters: the cell view reads both params objects in its constructor, so they are
        // built first.
        initFloatWindow();
    }

    public void initFloatWindow() {
        initFloatWindowParams();
        initWindowLayoutParams();
        initFloatCellView();
    }

    public void backToCallActivity() {
        L.i(TAG, "checkIsNeedBackToCallActivity");
        ActivityUtils.dealEnterMeeting(activity);
    }

    public int getLayoutId() {
        return floatCellView.getLayoutId();
    }

    /**
     * Sizes are converted from dp to pixels for this activity's display; the status bar height
     * becomes both the start y and the drag limit the cell enforces.
     */
    private void initFloatWindowParams() {
        floatWindowParams = new FloatWindowParams();
        floatWindowParams.screenWidth = ScreenUtil.getScreenWidth(activity);
        floatWindowParams.screenHeight = ScreenUtil.getScreenHeight(activity);
        floatWindowParams.windowType = WINDOW_TYPE_VIDEO;
        //video float window size
        floatWindowParams.videoModeWindowWidth = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
        floatWindowParams.videoModeWindowHeight = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
        //audio float window size
        floatWindowParams.audioModeWindowWidth = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
        floatWindowParams.audioModeWindowHeight = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
        // float window start positon
        floatWindowParams.startX = SizeConvert.dp2px(activity, 16);
        floatWindowParams.startY = ScreenUtil.getStatusBarHeight(activity);
        //statusBar height
        floatWindowParams.statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
    }

    private void initWindowLayoutParams() {
        wmParams = new WindowManager.LayoutParams();
        // Touches outside the overlay go to the windows behind it, the overlay never takes key
        // focus, and the screen stays on while it is shown.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SCALED
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // Android 8.0 and later require the application overlay type for app overlays; earlier
        // releases use the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = 1;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner,
        // which is the coordinate the cell's drag code writes.
        wmParams.gravity = Gravity.START | Gravity.TOP;
        // Starts at the landscape video size, at the left edge just below the status bar.
        wmParams.width = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
        wmParams.height = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
        wmParams.x = 0;
        wmParams.y = ScreenUtil.getStatusBarHeight(activity);
    }

    private void initFloatCellView() {
        floatCellView = new FloatCellView(activity, floatWindowParams, wmParams);
        // A tap on the cell leads to this manager's backToCallActivity.
        floatCellView.setFloatWindowClickListener(this::backToCallActivity);
    }

    public void showFloatWindow(boolean isHoldMode, int windowType, boolean isMuteAudio) {
        // A setting is pushed to the cell only when it differs from the stored value; a call
        // repeating the current type, mute and hold state while shown changes nothing.
        if (floatWindowParams.windowType != windowType) {
            floatWindowParams.windowType = windowType;
            // Video type gets the landscape 105 x 66 dp size, any other type the portrait 66 x 105
            // dp size; the cell's inner root is then resized to match.
            if (windowType == WINDOW_TYPE_VIDEO) {
                wmParams.width = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
                wmParams.height = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
                floatWindowParams.videoModeWindowWidth =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_16);
                floatWindowParams.videoModeWindowHeight = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
            } else {
                wmParams.width = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
                wmParams.height = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
                floatWindowParams.audioModeWindowWidth =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_9);
                floatWindowParams.audioModeWindowHeight =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_16);
            }
            floatCellView.updateLayout(floatWindowParams.windowType);
        }
        if (isMuteAudio != floatWindowParams.isMute) {
            floatWindowParams.isMute = isMuteAudio;
            floatCellView.updateMicState(isMuteAudio);
        }
        if (isHoldMode != floatWindowParams.isHoldMode) {
            floatWindowParams.isHoldMode = isHoldMode;
            floatCellView.updateHoldState(isHoldMode, floatWindowParams.isMute);
        }
        // Adds the view at most once while the static flag is set, across all instances.
        if (windowManager == null || floatCellView == null || wmParams == null
                || isFloatCellShow) {
            return;
        }
        // If addView throws, for example without overlay permission, the flag stays false so a
        // later call tries again, and the user is shown the permission message.
        try {
            windowManager.addView(floatCellView, wmParams);
            isFloatCellShow = true;
            sendShowFloatBroadcast();
        } catch (Exception ex) {
            L.i(TAG, "windowManager.addView failed : " + ex.getMessage());
            Toast.makeText(activity, R.string.string_float_permission_content, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Show and hide use the same action and differ only in the boolean isShow extra.
     */
    private void sendShowFloatBroadcast() {
        Intent intentReq = new Intent(activity.getPackageName() + ACTION_SHOW_FLOAT_WINDOW);
        intentReq.putExtra("isShow", true);
        activity.sendBroadcast(intentReq);
    }

    private void sendHideFloatBroadcast() {
        Intent intentReq = new Intent(activity.getPackageName() + ACTION_SHOW_FLOAT_WINDOW);
        intentReq.putExtra("isShow", false);
        activity.sendBroadcast(intentReq);
    }

    public void updateSDKLayoutInfo(VideoInfo sdkLayoutInfo) {
        // While shown, the window follows the stream's shape: a portrait stream such as 720 x
        // 1280, or the local camera stream, gets 66 x 105 dp; a landscape one such as 1280 x 720
        // gets 105 x 66 dp.
        if (isFloatCellShow) {
            if (sdkLayoutInfo.getVideoWidth() < sdkLayoutInfo.getVideoHeight() || sdkLayoutInfo
                    .getDataSourceID()
                    .equals(NemoSDK.getLocalVideoStreamID())) {
                wmParams.width = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
                wmParams.height = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
                floatWindowParams.videoModeWindowWidth =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_9);
                floatWindowParams.videoModeWindowHeight =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_16);
            } else {
                wmParams.width = SizeConvert.dp2px(activity, VIDEO_RATIO_16);
                wmParams.height = SizeConvert.dp2px(activity, VIDEO_RATIO_9);
                floatWindowParams.videoModeWindowWidth =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_16);
                floatWindowParams.videoModeWindowHeight =
                        SizeConvert.dp2px(activity, VIDEO_RATIO_9);
            }
            // In audio mode the video sizes are still recorded, but the window itself takes the
            // audio size.
            if (floatWindowParams.windowType == WINDOW_TYPE_AUDIO) {
                wmParams.width = floatWindowParams.audioModeWindowWidth;
                wmParams.height = floatWindowParams.audioModeWindowHeight;
            }
            // Applies the new size to the live window first, then resizes the cell's inner root to
            // match.
            windowManager.updateViewLayout(floatCellView, wmParams);
            floatCellView.updateLayout(floatWindowParams.windowType);
        }
        // Runs whether or not the window is shown, so the cell always holds the newest stream info
        // and starts or stops its redraw loop.
        floatCellView.setSDKLayoutInfo(sdkLayoutInfo);
    }

    /**
     * Unlike showFloatWindow, this stores and applies the hold state even when it is unchanged or
     * the window is hidden.
     */
    public void updateHoldMode(boolean isHoldMode, boolean isMuteAudio) {
        floatWindowParams.isHoldMode = isHoldMode;
        floatCellView.updateHoldState(isHoldMode, isMuteAudio);
    }

    public void updateCallTime(String callTime) {
        // Call time is forwarded only for the audio window; in video mode it is dropped.
        if (floatWindowParams.windowType == WINDOW_TYPE_AUDIO) {
            floatCellView.setCallTime(callTime);
        }
    }

    public void updateAudioMuteState(boolean isMuteAudio) {
        // This refreshes the view and stores the value in floatWindowParams.isMute, which
        // showFloatWindow compares against.
        if (isFloatCellShow) {
            // While hidden nothing is stored, so the next showFloatWindow compares its argument
            // against the older value.
            floatWindowParams.isMute = isMuteAudio;
            floatCellView.updateMicState(isMuteAudio);
        }
    }

    public void updateVideoMuteState(boolean isMuteVideo, String reason) {
        // Video mute changes pass to the cell only while the window is shown in video mode.
        if (isFloatCellShow && floatWindowParams.windowType == WINDOW_TYPE_VIDEO) {
            floatCellView.updateVideoState(isMuteVideo, reason);
        }
    }

    /**
     * Removes the view only if it is attached, then clears the static flag and broadcasts the
     * hide; an exception is logged, and if it comes from the removal the flag keeps its value.
     */
    public void destroyFloatWindow() {
        L.i(TAG, "destroyFloatWindow called");
        try {
            if (windowManager != null && floatCellView != null && isFloatCellShow) {
                if (floatCellView.isAttachedToWindow()) {
                    windowManager.removeViewImmediate(floatCellView);
                }
                isFloatCellShow = false;
                sendHideFloatBroadcast();
            }
        } catch (Exception ex) {
            L.i(TAG, "exception: " + ex.getMessage());
        }
    }

    public static boolean isFloatCellShow() {
        return isFloatCellShow;
    }

    /**
     * Does nothing for a finishing activity; the confirm button hands the activity to
     * FloatingPermissionCompat.apply with any exception printed, and the cancel callback is empty.
     */
    public static void showRequestPermissionDialog(FragmentActivity activity) {
        if (!activity.isFinishing()) {
            DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                    activity.getString(R.string.string_float_permission_title),
                    activity.getString(R.string.string_float_permission_content),
                    Gravity.START, activity.getString(R.string.string_dialog_ok),
                    activity.getString(R.string.string_dialog_cancel),
                    new DoubleButtonDialog.OnDialogCallback() {
                        @Override
                        public void onPrimaryButtonClicked(Button btn) {
                            FloatingPermissionCompat compat = FloatingPermissionCompat.get();
                            try {
                                compat.apply(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSecondButtonClicked(Button btn) {
                        }
                    }, "showRequestPermissionDialog");
        }
    }
}
