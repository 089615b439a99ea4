/*
 * Gives the call screen one entry point for the floating window: it checks the overlay permission,
 * picks which stream to show, and forwards call state to a FloatWindowManager it creates for the
 * activity. showFloatWindow either shows the window or asks for permission, and the update methods
 * relay layout, mute, video and call-time changes. dismissFloatWindow and backToCallActivity
 * remove the window and then clear the cell's stream so its redraw loop stops.
 */
package com.jalrovik.uisdk.view.floatwindow;

import android.content.Intent;
import android.log.L;
import android.view.Gravity;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.dialog.DoubleButtonDialog;
import com.jalrovik.uisdk.utils.TextUtils;
import com.jalrovik.uisdk.view.floatwindow.floatting.FloatingPermissionCompat;

import java.util.List;

public class FloatWindowPresenter {

    private static final String TAG = "FloatWindowPresenter";
    private AppCompatActivity activity;
    private FloatWindowManager floatWindowManager;
    private FloatingPermissionCompat permissionCompat;

    public FloatWindowPresenter(AppCompatActivity activity) {
        this.activity = activity;
        floatWindowManager = new FloatWindowManager(activity);
        permissionCompat = FloatingPermissionCompat.get();
    }

    public boolean isGrantedFloatPermission() {
        return permissionCompat.check(activity);
    }

    /**
     * True when the participant id of the stream in the float window equals this id; with no
     * stream set the manager reports -1.
     */
    public boolean isShowLocalVideo(int layoutId) {
        return floatWindowManager.getLayoutId() == layoutId;
    }

    public void showHoldHint(boolean isMute) {
        L.i(TAG, "showHoldHint");
        floatWindowManager.updateHoldMode(true, isMute);
    }

    public void hideHoldHint(boolean isMute) {
        L.i(TAG, "hideHoldHint");
        floatWindowManager.updateHoldMode(false, isMute);
    }

    /**
     * Audio windows use the given mute flag; video windows take mute from the stream info, so
     * sdkLayoutInfo must be non-null in that case.
     */
    public void showFloatWindow(boolean isHoldSate, boolean isAudioWindowType, boolean isMuteAudio,
            VideoInfo sdkLayoutInfo) {
        L.i(TAG, "checkIsNeedShowFloatWindow isAudioMode:" + isAudioWindowType + ", sdkLayoutInfo:"
                + sdkLayoutInfo);
        if (isGrantedFloatPermission()) {
            if (isAudioWindowType) {
                floatWindowManager.showFloatWindow(isHoldSate,
                        FloatWindowManager.WINDOW_TYPE_AUDIO, isMuteAudio);
            } else {
                floatWindowManager.showFloatWindow(isHoldSate,
                        FloatWindowManager.WINDOW_TYPE_VIDEO, sdkLayoutInfo.isAudioMute());
                // Called after showing, when the static shown flag is set, so the manager reshapes
                // the window to the stream's orientation.
                floatWindowManager.updateSDKLayoutInfo(sdkLayoutInfo);
            }
        } else {
            // Without the permission nothing is shown; the dialog offers to request it.
            showRequestPermissionDialog(activity);
        }
    }

    private void showRequestPermissionDialog(FragmentActivity activity) {
        L.i(TAG, "showRequestPermissionDialog");
        // Confirm hands the activity to FloatingPermissionCompat.apply; the cancel callback is
        // empty.
        DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                activity.getString(R.string.string_float_permission_title),
                activity.getString(R.string.string_float_permission_content),
                Gravity.START, activity.getString(R.string.string_dialog_ok),
                activity.getString(R.string.string_dialog_cancel),
                new DoubleButtonDialog.OnDialogCallback() {
                    @Override
                    public void onPrimaryButtonClicked(Button btn) {
                        FloatingPermissionCompat.get().apply(activity);
                    }

                    @Override
                    public void onSecondButtonClicked(Button btn) {
                    }
                }, "showRequestPermissionDialog");
    }

    public void dismissFloatWindow() {
        L.i(TAG, "dismissFloatWindow");
        // Removal clears the shown flag first, so the null info skips the manager's resize branch
        // and only stops the cell's redraw loop.
        floatWindowManager.destroyFloatWindow();
        floatWindowManager.updateSDKLayoutInfo(null);
    }

    public void backToCallActivity() {
        L.i(TAG, "backToCallActivity");
        // The window is removed before the call activity starts, and the stream is cleared
        // afterwards for the same reason as in dismissFloatWindow.
        floatWindowManager.destroyFloatWindow();
        Intent intent = new Intent(activity, XyCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(intent);
        floatWindowManager.updateSDKLayoutInfo(null);
    }

    public void updateSDKLayoutInfo(VideoInfo sdkLayoutInfo) {
        L.i(TAG, "updateSDKLayoutInfo:" + sdkLayoutInfo);
        floatWindowManager.updateSDKLayoutInfo(sdkLayoutInfo);
    }

    public void updateAudioState(boolean micState) {
        L.i(TAG, "updateAudioState:" + micState);
        floatWindowManager.updateAudioMuteState(micState);
    }

    public void updateVideoState(boolean isStop, String reason) {
        L.i(TAG, "updateVideoMuteState:" + isStop + ", reason:" + reason);
        floatWindowManager.updateVideoMuteState(isStop, reason);
    }

    public void updateCallTime(String callTime) {
        // Null becomes an empty string, so the manager and cell never receive null here.
        if (callTime == null) {
            callTime = "";
        }
        floatWindowManager.updateCallTime(callTime);
    }

    public boolean isFloatWindowShowing() {
        return FloatWindowManager.isFloatCellShow();
    }

    /**
     * Picks one stream by priority: any content stream, then the one whose remote id equals
     * chairName, then declineName, then the active speaker; within each step the first match in
     * list order wins. For a list [A active speaker, B with remote id "c1"] and chairName "c1", B
     * is returned. A null or empty list, or no match at all, gives null.
     */
    public VideoInfo getLayoutInfo(List<VideoInfo> videoInfoList, String chairName,
            String declineName) {
        VideoInfo sdkLayoutInfo = null;
        if (videoInfoList == null || videoInfoList.size() == 0) {
            return null;
        }
        for (VideoInfo videoInfo : videoInfoList) {
            if (videoInfo.isContent()) {
                sdkLayoutInfo = videoInfo;
                return sdkLayoutInfo;
            }
        }
        // An empty or null name skips its step.
        if (TextUtils.isNotEmpty(chairName)) {
            for (VideoInfo videoInfo : videoInfoList) {
                if (chairName.equals(videoInfo.getRemoteID())) {
                    sdkLayoutInfo = videoInfo;
                    return sdkLayoutInfo;
                }
            }
        }
        if (TextUtils.isNotEmpty(declineName)) {
            for (VideoInfo videoInfo : videoInfoList) {
                if (declineName.equals(videoInfo.getRemoteID())) {
                    sdkLayoutInfo = videoInfo;
                    return sdkLayoutInfo;
                }
            }
        }
        for (VideoInfo videoInfo : videoInfoList) {
            if (videoInfo.isActiveSpeaker()) {
                sdkLayoutInfo = videoInfo;
                return sdkLayoutInfo;
            }
        }
        return sdkLayoutInfo;
    }
}
