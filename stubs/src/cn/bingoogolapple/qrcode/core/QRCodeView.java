// Stand-in for BGAQRCode's scanner view (cn.bingoogolapple.qrcode, no served artifact). The host has no camera
// preview: starting the camera reports onScanQRCodeOpenCameraError when the device has no camera, the flashlight
// is a flag, and no frames are decoded: the Delegate hears of a code only from the activity's own callers.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private boolean mCameraOpen, mFlashlight;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        if (mCameraOpen) return;
        mCameraOpen = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!mCameraOpen && mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
    }

    public void startSpotAndShowRect() {
        startCamera();
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void stopCamera() {
        mCameraOpen = false;
        mFlashlight = false;
        mScanBoxView.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        mFlashlight = mCameraOpen;
    }

    public void closeFlashlight() {
        mFlashlight = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
