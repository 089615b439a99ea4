/*
 * Holds the page's two pending file callbacks and routes activity results back to them. initView
 * installs BaseWebViewFileFragmentWebChromeClient on the WebView that the subclass returns from
 * initWebContext. The camera, gallery and file manager launchers start their activities under
 * REQUEST_CAMERA or REQUEST_FILES, and REQUEST_UPLOAD results go to mUploadMessage.
 * onActivityResult answers each callback once and then clears it, so a later result cannot reach
 * an old page request.
 */
package com.sw.sma.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.welbera.base.base.BaseFragment
import com.welbera.base.util.ToastUtils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.FullscreenDialog
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.widget.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Base of the H5 tabs: installs BaseWebViewFileFragmentWebChromeClient on the tab's WebView and
 * answers the page's file requests from the camera, the gallery or the file manager.
 */
abstract class BaseWebViewFileFragment<T : BaseViewModel> : BaseFragment<T>() {
    /**
     * Multi-uri answer to the page; onActivityResult gives it a REQUEST_CAMERA or REQUEST_FILES
     * result once, then clears it.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Single-uri answer, used only for REQUEST_UPLOAD results.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    private var mDialog: Dialog? = null
    /**
     * Where openCamera asked the camera to write; onActivityResult uses it instead of data?.data
     * for REQUEST_CAMERA results.
     */
    private var mCameraPhotoUri: Uri? = null

    /** Every tab layout holds its page as R.id.webView. */
    val webView: X5WebView
        get() = requireView().findViewById(R.id.webView)

    /**
     * A null return leaves the chrome client uninstalled.
     */
    abstract fun initWebContext(): X5WebView?

    override fun initView() {
        initWebContext()?.webChromeClient = BaseWebViewFileFragmentWebChromeClient(this, Ref.IntRef())
    }

    fun getDialog(): Dialog? = mDialog

    fun setDialog(dialog: FullscreenDialog?) {
        mDialog = dialog
    }

    /** Runs the action once the camera permission is granted. */
    fun getPhotoPermission(action: () -> Unit) {
        PermissionUtils.instance.getCameraPermission(object : PermissionUtils.PermissionInterface {
            override fun success() = action()
            override fun fail() = ToastUtils.showShort("获取权限失败")
        })
    }

    fun showFileChooserDialog() {
        PermissionUtils.instance.getCameraPermission(FileChooserPermissionListener(this))
    }

    fun openCamera() {
        // The same file name is used for every capture, so each photo goes to the same cache file.
        val file = File(requireContext().externalCacheDir, "web_photo.jpg")
        // The authority, package name plus ".fileprovider", has to match a provider declared for
        // the app, or getUriForFile throws; the camera app receives a content uri instead of a
        // file path.
        mCameraPhotoUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
        startActivityForResult(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri), REQUEST_CAMERA
        )
    }

    fun openGallery() {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_FILES)
    }

    fun openFileManager() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        startActivityForResult(Intent.createChooser(intent, "文件选择"), REQUEST_FILES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that is not OK gives null for every request; an OK camera result uses the
        // stored output uri, and any other result uses the returned intent's uri, which may be
        // null too.
        val uri = if (resultCode != Activity.RESULT_OK) null
        else if (requestCode == REQUEST_CAMERA) mCameraPhotoUri else data?.data
        when (requestCode) {
            REQUEST_UPLOAD -> {
                mUploadMessage?.onReceiveValue(uri)
                // Cleared so the callback is answered only once.
                mUploadMessage = null
            }
            REQUEST_CAMERA, REQUEST_FILES -> {
                // A cancelled choice still answers the page, with null.
                mFilePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
                // Cleared so the callback is answered only once.
                mFilePathCallback = null
            }
        }
    }

    companion object {
        /**
         * Camera and file results share the multi-uri callback, while upload results use the
         * single-uri callback.
         */
        const val REQUEST_FILES = 19999
        const val REQUEST_UPLOAD = 29999
        const val REQUEST_CAMERA = 19998
    }
}
