/*
 * Checks and requests the camera, microphone and external-storage runtime permissions for a
 * FragmentActivity, and closes the dialogs those requests may open. Each request method reports
 * through PermissionRequestCallback. Below Android 6 (M), or when already granted, it answers true
 * at once; otherwise it asks RxPermissions whether a rationale should be shown. If so, the
 * permission is requested directly. If not, a list kept in MeetingKitSp separates a first request,
 * which is recorded and sent, from a repeat one, which shows a settings dialog under a fixed tag.
 * closeRequestDialog dismisses those dialogs by the same tags.
 */
package com.jalrovik.uisdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.dialog.DoubleButtonDialog;
import com.jalrovik.uisdk.preference.MeetingKitSp;

import java.util.ArrayList;
import java.util.List;

public class XYPermissionUtils {


    /**
     * 返回是否有摄像头权限
     */
    public static boolean isCameraPermission(FragmentActivity context) {
        // Used by requestCamera as its fast path; any result other than PERMISSION_GRANTED means
        // false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {//判断是否有相机权限
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回是否有麦克风权限
     */
    public static boolean isAudioPermission(FragmentActivity context) {
        // Used by requestAudio as its fast path; anything but PERMISSION_GRANTED gives false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {//判断是否有麦克风权限
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回是否有存储权限
     */
    public static boolean isStoragePermission(FragmentActivity context) {
        // Both write and read must be granted; having only one of them returns false. Both storage
        // request methods use this as their fast path.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {//判断是否有存储读写权限
            return true;
        } else {
            return false;
        }
    }


    /**
     * Dismisses any open request dialog by the four tags the request methods use.
     * dismissAllowingStateLoss avoids an IllegalStateException when the activity's state has
     * already been saved. A tag with no fragment, or with a fragment of another type, is skipped.
     */
    public static void closeRequestDialog(FragmentActivity context) {
        FragmentManager fragmentManager = context.getSupportFragmentManager();

        // Shown by requestExternalStorage; the tag names do not match the method names, so check
        // both places before renaming either.
        String galleryPermissionTag = "galleryPermission";
        Fragment fragment = fragmentManager.findFragmentByTag(galleryPermissionTag);
        if (fragment != null && fragment instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragment).dismissAllowingStateLoss();
        }
        // Shown by requestExternalGallery.
        String storagePermissionTag = "storagePermission";
        fragment = fragmentManager.findFragmentByTag(storagePermissionTag);
        if (fragment != null && fragment instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragment).dismissAllowingStateLoss();
        }

        String cameraPermissionTag = "cameraPermission";
        fragment = fragmentManager.findFragmentByTag(cameraPermissionTag);
        if (fragment != null && fragment instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragment).dismissAllowingStateLoss();
        }

        String audioPermissionTag = "audioPermission";
        fragment = fragmentManager.findFragmentByTag(audioPermissionTag);
        if (fragment != null && fragment instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragment).dismissAllowingStateLoss();
        }

    }

    /**
     * onResult receives the final grant state. It is not called on the path that shows the
     * settings dialog, so a caller must not wait on it there.
     */
    public interface PermissionRequestCallback {
        void onResult(boolean granted);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE. Only that permission is asked for, while the fast path
     * needs both read and write, so a grant of write alone still goes through the request again
     * next time.
     */
    public static void requestExternalStorage(FragmentActivity context, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否获取权限
            if (isStoragePermission(context)) {
                callback.onResult(true);
                //已获取
            } else {
                RxPermissions rxPermissions = new RxPermissions(context);
                //判断是否允许弹框申请
                rxPermissions.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(isGranted -> {
                            if (isGranted) { //不是禁止之后提示用户申请
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe(granted -> {
                                            callback.onResult(granted);
                                        });
                            } else { //禁止之后提示用户授权
                                // Only reached when no rationale is due. The stored list tells
                                // apart a permission never asked for from one the user has
                                // blocked; a null list means nothing has been recorded yet.
                                MeetingKitSp meetingKitSp = new MeetingKitSp(context);
                                List<String> listPermission = meetingKitSp.getRequestListPermission();
                                if (listPermission == null) {
                                    listPermission = new ArrayList<>();
                                }
                                // First time in this branch, the permission is added and saved
                                // before the request is sent. Later calls find it listed and fall
                                // through to the dialog. Entries are only added here, never
                                // removed.
                                if (!listPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    meetingKitSp.setRequestPermissionList(listPermission);

                                    //不是禁止之后提示用户申请
                                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(granted -> {
                                                callback.onResult(granted);
                                            });
                                    // Skips the settings dialog on the first request.
                                    return;
                                }
                                String titleStr = context.getString(R.string.dialog_alert_title);
                                // The first string is formatted with the app name from
                                // DeviceUtils.getAppName, and the explanation is appended after a
                                // newline.
                                String contentStr = context.getString(R.string.permission_request_storage, DeviceUtils.getAppName(context))
                                        + "\n" + context.getString(R.string.permission_storage_permission);
                                String primaryBtnStr = null;
                                String secondBtnStr = null;
                                // Must match the tag looked up in closeRequestDialog, or that
                                // dialog can no longer be dismissed from there.
                                String tag = "galleryPermission";
                                DoubleButtonDialog.showDialog(context.getSupportFragmentManager(),
                                        titleStr,
                                        contentStr,
                                        primaryBtnStr,
                                        secondBtnStr, new DoubleButtonDialog.OnDialogCallback() {
                                            @Override
                                            public void onPrimaryButtonClicked(Button button) {
                                                // Calls DeviceUtils.goSettingPermission; no callback
                                                // result follows, so the caller has to check again,
                                                // for example with isStoragePermission, once the
                                                // user returns.
                                                DeviceUtils.goSettingPermission(context);
                                            }

                                            @Override
                                            public void onSecondButtonClicked(Button button) {
                                            }
                                        }, tag);
                            }

                        });
            }
        } else {
            // Below M runtime permissions are granted at install time, so true is returned without
            // asking.
            callback.onResult(true);
        }
    }

    /**
     * Same flow as requestExternalStorage but with gallery message strings and the tag
     * "storagePermission". Both methods record WRITE_EXTERNAL_STORAGE in the one shared list. A
     * first request made through either method therefore sends the other straight to the settings
     * dialog on its next blocked call.
     */
    public static void requestExternalGallery(FragmentActivity context, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否获取权限
            if (isStoragePermission(context)) {
                //已获取
                callback.onResult(true);
            } else {
                RxPermissions rxPermissions = new RxPermissions(context);
                //判断是否允许弹框申请
                rxPermissions.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(isGranted -> {
                            if (isGranted) { //不是禁止之后提示用户申请
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe(granted -> {
                                            callback.onResult(granted);
                                        });
                            } else { //禁止之后提示用户授权
                                // Shared list: an entry written by requestExternalStorage also
                                // counts here.
                                MeetingKitSp meetingKitSp = new MeetingKitSp(context);
                                List<String> listPermission = meetingKitSp.getRequestListPermission();
                                if (listPermission == null) {
                                    listPermission = new ArrayList<>();
                                }
                                if (!listPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    meetingKitSp.setRequestPermissionList(listPermission);

                                    //不是禁止之后提示用户申请
                                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(granted -> {
                                                callback.onResult(granted);
                                            });
                                    // Ends this subscriber so the dialog below is not shown as
                                    // well.
                                    return;
                                }
                                String titleStr = context.getString(R.string.dialog_alert_title);
                                // Built from the gallery strings, with the app name formatted into
                                // the first one and a newline before the second.
                                String contentStr = context.getString(R.string.permission_request_gallery, DeviceUtils.getAppName(context))
                                        + "\n" + context.getString(R.string.permission_gallery_permission);
                                String primaryBtnStr = null;
                                String secondBtnStr = null;
                                // Matches the second lookup in closeRequestDialog.
                                String tag = "storagePermission";
                                DoubleButtonDialog.showDialog(context.getSupportFragmentManager(),
                                        titleStr,
                                        contentStr,
                                        primaryBtnStr,
                                        secondBtnStr, new DoubleButtonDialog.OnDialogCallback() {
                                            @Override
                                            public void onPrimaryButtonClicked(Button button) {
                                                // Leads the user to settings; the callback gets no
                                                // result on this path.
                                                DeviceUtils.goSettingPermission(context);
                                            }

                                            @Override
                                            public void onSecondButtonClicked(Button button) {
                                            }
                                        }, tag);
                            }

                        });
            }
        } else {
            // Pre-M installs grant storage at install time.
            callback.onResult(true);
        }
    }

    /**
     * Same flow for CAMERA, keyed by "cameraPermission". Its entry in the shared MeetingKitSp list
     * is separate from the storage and audio entries.
     */
    public static void requestCamera(FragmentActivity context, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否获取权限
            if (isCameraPermission(context)) {
                //已获取
                callback.onResult(true);
            } else {
                RxPermissions rxPermissions = new RxPermissions(context);
                //判断是否允许弹框申请
                rxPermissions.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)
                        .subscribe(isGranted -> {
                            if (isGranted) { //不是禁止之后提示用户申请
                                rxPermissions.request(Manifest.permission.CAMERA)
                                        .subscribe(granted -> {
                                            callback.onResult(granted);
                                        });
                            } else { //禁止之后提示用户授权
                                MeetingKitSp meetingKitSp = new MeetingKitSp(context);
                                List<String> listPermission = meetingKitSp.getRequestListPermission();
                                if (listPermission == null) {
                                    listPermission = new ArrayList<>();
                                }
                                // Not yet listed means no camera request has been recorded, so one
                                // is recorded and sent. Listed means the user has blocked it, and
                                // the dialog below is shown.
                                if (!listPermission.contains(Manifest.permission.CAMERA)) {
                                    listPermission.add(Manifest.permission.CAMERA);
                                    meetingKitSp.setRequestPermissionList(listPermission);

                                    //不是禁止之后提示用户申请
                                    rxPermissions.request(Manifest.permission.CAMERA)
                                            .subscribe(granted -> {
                                                callback.onResult(granted);
                                            });
                                    // Without this return the settings dialog would also open on
                                    // the first request.
                                    return;
                                }
                                String titleStr = context.getString(R.string.dialog_alert_title);
                                // Camera request text with the app name, then a newline and the
                                // camera explanation.
                                String contentStr = context.getString(R.string.permission_request_camera, DeviceUtils.getAppName(context))
                                        + "\n" + context.getString(R.string.permission_camera_permission);
                                String primaryBtnStr = null;
                                String secondBtnStr = null;
                                // Must stay equal to cameraPermissionTag in closeRequestDialog.
                                String tag = "cameraPermission";
                                DoubleButtonDialog.showDialog(context.getSupportFragmentManager(),
                                        titleStr,
                                        contentStr,
                                        primaryBtnStr,
                                        secondBtnStr, new DoubleButtonDialog.OnDialogCallback() {
                                            @Override
                                            public void onPrimaryButtonClicked(Button button) {
                                                // Only sends the user to settings; callback.onResult
                                                // is not invoked.
                                                DeviceUtils.goSettingPermission(context);
                                            }

                                            @Override
                                            public void onSecondButtonClicked(Button button) {
                                            }
                                        }, tag);
                            }

                        });
            }
        } else {
            // Below M no runtime prompt exists, so the camera is reported as granted.
            callback.onResult(true);
        }
    }

    /**
     * Same flow for RECORD_AUDIO, keyed by "audioPermission". It differs from the other three only
     * in joining its two message strings with a comma rather than a newline.
     */
    public static void requestAudio(FragmentActivity context, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否获取权限
            if (isAudioPermission(context)) {
                //已获取
                callback.onResult(true);
            } else {
                RxPermissions rxPermissions = new RxPermissions(context);
                //判断是否允许弹框申请
                rxPermissions.shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)
                        .subscribe(isGranted -> {
                            if (isGranted) { //不是禁止之后提示用户申请
                                rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                                        .subscribe(granted -> {
                                            callback.onResult(granted);
                                        });
                            } else { //禁止之后提示用户授权
                                MeetingKitSp meetingKitSp = new MeetingKitSp(context);
                                List<String> listPermission = meetingKitSp.getRequestListPermission();
                                if (listPermission == null) {
                                    listPermission = new ArrayList<>();
                                }
                                // Separates a first audio request, which is recorded and sent,
                                // from a blocked one, which gets the dialog.
                                if (!listPermission.contains(Manifest.permission.RECORD_AUDIO)) {
                                    listPermission.add(Manifest.permission.RECORD_AUDIO);
                                    meetingKitSp.setRequestPermissionList(listPermission);

                                    //不是禁止之后提示用户申请
                                    rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                                            .subscribe(granted -> {
                                                callback.onResult(granted);
                                            });
                                    // Leaves the subscriber before the dialog code runs.
                                    return;
                                }
                                String titleStr = context.getString(R.string.dialog_alert_title);
                                String contentStr = context.getString(R.string.permission_request_audio, DeviceUtils.getAppName(context))
                                        + "," + context.getString(R.string.permission_audio_permission);
                                String primaryBtnStr = null;
                                String secondBtnStr = null;
                                // Must match audioPermissionTag in closeRequestDialog.
                                String tag = "audioPermission";
                                DoubleButtonDialog.showDialog(context.getSupportFragmentManager(),
                                        titleStr,
                                        contentStr,
                                        primaryBtnStr,
                                        secondBtnStr, new DoubleButtonDialog.OnDialogCallback() {
                                            @Override
                                            public void onPrimaryButtonClicked(Button button) {
                                                // Sends the user to the settings screen; the
                                                // callback stays silent, so recheck with
                                                // isAudioPermission afterwards.
                                                DeviceUtils.goSettingPermission(context);
                                            }

                                            @Override
                                            public void onSecondButtonClicked(Button button) {
                                            }
                                        }, tag);
                            }

                        });
            }
        } else {
            // Pre-M devices grant RECORD_AUDIO at install, so true is reported immediately.
            callback.onResult(true);
        }
    }


}
