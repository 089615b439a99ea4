/*
 * Wraps a camera controller behind an orientation listener for a call: the constructor builds the
 * controller on the SDK's default camera id and configures the shared VideoSourceManager singleton
 * with the context and dump flag. When raw video input is enabled in the settings contract, the
 * disabled flag is set, and every camera method returns early or gives a fallback value;
 * putVideoRawData then forwards caller-supplied frames to the native data source manager.
 * Otherwise start enables orientation events and pushes an initial orientation, and stop and close
 * disable them. Each orientation push sends a display degree and a video degree, both derived from
 * the display rotation and the camera's mounting data.
 */
package com.valvirex.module.call.camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.valvirex.sdk.otf.NemoSDK;

import app.call.model.SettingsContract;
import vulture.module.call.nativemedia.NativeDataSourceManager;

public class CameraOrientationHelper extends OrientationEventListener {

    private CameraController camera;

    private Context context;
    /**
     * Copied once from isVideoRawEnabled and never changed afterwards, so a helper built in
     * raw-video mode never touches the camera.
     */
    private boolean disabled;

    public CameraOrientationHelper(Context context, SettingsContract contract) {
        super(context);

        disabled = contract.isVideoRawEnabled();

        camera = new CameraController(context);
        camera.setCameraId(NemoSDK.defaultCameraId());
        this.context = context;

        VideoSourceManager.getInstance().setContext(this.context);

        VideoSourceManager.getInstance().setDumpEnabled(contract.isVideoDumpEnabled());
    }

    /**
     * Compares the current display rotation with the last one seen and records the new value, so
     * repeated sensor callbacks at the same rotation send nothing; lastOrientation starts at -1,
     * so the first call always reports a change.
     */
    private boolean checkOrientationChanged(){
        int orientation = getDisplayRotation(context);

        boolean changed = lastOrientation != orientation;
        if(changed){
            lastOrientation = orientation;
        }
        return changed;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Orientation is only pushed while the system auto-rotate setting equals 1; with rotation
        // locked, sensor events are ignored.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ) {
            if(checkOrientationChanged()) {
                sendOrientation();
            }
        }
    }

    public void close() {
        if(disabled){
            return;
        }
        L.i("CameraHelper", "close called");
        camera.stop();

        camera.release();

        // Turns off this listener's sensor callbacks so no orientation events arrive after the
        // camera is gone.
        disable();
    }

    public void unmuteCamera(){
        if(disabled){
            return;
        }
        L.i("CameraHelper", "unmute camera called");
        camera.unmute();
    }

    public void destroy() {
        if(disabled){
            return;
        }
        L.i("CameraHelper", "destroy called");
        // Unlike close, this releases before stopping and leaves orientation events enabled.
        camera.release();
        camera.stop();
    }

    public int getCameraId() {
        if(disabled){
            // -1 stands for "no camera" while in raw-video mode.
            return -1;
        }
        return camera.getCameraId();
    }

    public boolean isRunning() {
        if(disabled){
            return false;
        }
        return camera.isRunning();
    }

    public void muteCamera() {
        if(disabled){
            return;
        }
        L.i("CameraHelper", "mute camera called");
        camera.mute();
    }

    public void release(){
        if(disabled){
            return;
        }
        close();
        // Drops the context reference after close has stopped and released the camera.
        context = null;
    }

    public void stop() {
        if(disabled){
            return;
        }
        camera.stop();
        disable();
    }

    public void start() {
        if(disabled){
            return;
        }
        camera.start();
        enable();
        // Sends the current orientation directly, without updating lastOrientation, so the next
        // sensor callback may resend it once.
        sendOrientation();
    }

    /**
     * Has no disabled check, so it queries the controller's camera id and camera info even in
     * raw-video mode.
     */
    public void sendOrientation(){
        int orientation = getDisplayDegree(context, camera.getCameraId());
        int videoOrientation = getVideoDegree(context);
        L.i(String.format("CameraOrientationListener send orientation event, displayDegree:%d, videoDegree:%d", orientation, videoOrientation));
        camera.setOrientation(orientation, videoOrientation);
    }

    public void switchCamera(int cameraId){
        if(disabled){
            return;
        }
        L.i("CameraHelper", "switchCamera called");
        camera.switchCamera(cameraId);
    }

    public void requestVideoStream(String localSourceId, int localWidth, int localHeight, float localFrameRate) {
        if(disabled){
            return;
        }
        // Truncates toward zero, so 29.97 fps becomes 29.
        int intLocalFrameRate = Float.valueOf(localFrameRate).intValue();
        L.i("CameraHelper", "requestVideoStream called, localSourceId=" + localSourceId + ",localWidth=" + localWidth + "," +
                "localHeight=" + localHeight + ",localFrameRate=" + intLocalFrameRate);
        camera.requestVideoStream(localSourceId, localWidth, localHeight, intLocalFrameRate);
    }

    /**
     * Returns the display rotation in degrees.
     */
    protected int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Maps Surface rotation constants to degrees; any unexpected value is treated as 0.
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public void setFlipped(boolean flipped) {
        if(disabled){
            return;
        }
        camera.setFlipped(flipped);
    }

    private int frameCount = 0;
    public void putVideoRawData(String sourceId, byte[] data, int rotation, int captureWidth, int captureHeight, int frameRotation, boolean flipped){
        // Runs only when disabled is true, that is, in raw-video mode where frames come from the
        // caller instead of the camera.
        if(!disabled){
            return;
        }
        if(!TextUtils.isEmpty(sourceId)){
            NativeDataSourceManager.putVideoDataPretreatment(sourceId, data, rotation, captureWidth, captureHeight, frameRotation, flipped);
        }
        // Every frame also goes to the local preview source, whether or not a source id was given.
        NativeDataSourceManager.putVideoDataPretreatment("LocalPreviewID", data, rotation, captureWidth, captureHeight, frameRotation, flipped);
        // Logs frames 0, 50, …, 450, then only every 500th frame (500, 1000, …) to keep log volume
        // bounded.
        if(frameCount % 50 == 0 && frameCount < 500){
            L.i("putVideoRawData, frameCount : " + frameCount + ", sourceId : " + sourceId + ", data.length : " +
                    (data == null ? 0 : data.length) + ", rotation : " + frameRotation + ", captureWidth : " + captureWidth + ", captureHeight : " +
                    captureHeight + ", flipping: " + flipped);
        }else if(frameCount % 500 == 0){
            L.i("putVideoRawData, frameCount : " + frameCount + ", sourceId : " + sourceId + ", data.length : " +
                    (data == null ? 0 : data.length) + ", rotation : " + frameRotation + ", captureWidth : " + captureWidth + ", captureHeight : " +
                    captureHeight + ", flipping: " + flipped);
        }
        frameCount++;
    }

    private int lastOrientation = -1;

    public void setRotation(int rotation) {
        if(disabled){
            return;
        }
        L.i("CameraHelper", "setRotation: " + rotation);
        if (camera != null) {
            camera.setRotation(rotation);
        }
    }

    protected int getDisplayDegree(Context context, int cameraId) {

        Camera.CameraInfo info =
                new Camera.CameraInfo();
        try{
            // On failure the exception is logged and the degree is still computed from whatever
            // the unfilled CameraInfo holds.
            Camera.getCameraInfo(cameraId, info);
        }catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }

        int rotation = getDisplayRotation(context);
        int degrees = 0;

        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the summed angle is negated: mounting 270 at rotation
            // 0 gives (360 - 270) % 360 = 90.
            degrees = (info.orientation + rotation) %  360;
            degrees = (360 - degrees) % 360;

        } else {
            // Adding 360 before the modulo keeps the result non-negative: mounting 90 at rotation
            // 270 gives (90 - 270 + 360) % 360 = 180.
            degrees = (info.orientation - rotation + 360) % 360;
        }
        return degrees;
    }

    protected int getVideoDegree(Context context) {

        Camera.CameraInfo info =
                new Camera.CameraInfo();
        try{
            Camera.getCameraInfo(camera.getCameraId(), info);
        }catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }
        int rotation = getDisplayRotation(context);
        int degrees = 0;

        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Unlike the display degree, the front-camera video degree is not negated: mounting
            // 270 at rotation 0 gives 270.
            degrees = (info.orientation + rotation) %  360;
        } else {
            // Same formula as the back-camera display degree, with terms reordered: mounting 90 at
            // rotation 90 gives 90.
            degrees = (360 - rotation + info.orientation) % 360;

        }
        return degrees;
    }



}
