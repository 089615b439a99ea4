/*
 * Adds file picking to WebView screens built on BaseActivity. A subclass supplies the WebView
 * through initWebContext, and initView installs a WebChromeClient on it. When a page asks for a
 * file, the client stores the page's ValueCallback in a field and starts a system chooser under
 * one of two request codes. onActivityResult matches that code, hands the chosen Uri or null to
 * the stored callback, then clears the field. Single-Uri and Uri-array callbacks live in separate
 * fields, each with its own request code.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

abstract class BaseWebViewFileActivity<T : BaseViewModel> : BaseActivity<T>() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The result code is not checked on this path: whatever Uri the returned intent carries,
        // or null when there is none, is delivered.
        if (requestCode == RESULT_CODE_ICE_CREAM) {
            var result: Uri? = null
            if (intent != null) result = intent.data

            // Assumes a file-chooser call stored mUploadMessage before the chooser was launched.
            mUploadMessage!!.onReceiveValue(result)
            mUploadMessage = null
        } else if (requestCode == REQUEST_CODE_LOLIPOP) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                // With no returned intent, the path in mCameraPhotoPath is used if one has been
                // set.
                if (intent == null) {
                    if (mCameraPhotoPath != null) {
                        Log.d("AppChooserFragment", mCameraPhotoPath!!)
                        results = arrayOf(Uri.parse(mCameraPhotoPath))
                    }
                } else {
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            // The callback is answered even on cancel, with null, because the web view needs a
            // reply before it will offer another chooser.
            mFilePathCallback!!.onReceiveValue(results)
            mFilePathCallback = null
        }
    }

    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mCameraPhotoPath: String? = null
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * The two request codes tell onActivityResult which stored callback the result belongs to.
     */
    private val REQUEST_CODE_LOLIPOP = 19999
    private val RESULT_CODE_ICE_CREAM = 29999

    private var webView: WebView? = null
    /**
     * Subclasses return the WebView that gets the chooser client; returning null leaves no client
     * installed.
     */
    abstract fun initWebContext(): WebView?

    private fun initWebChrome() {
        webView = initWebContext()
        webView?.apply {
            webChromeClient = object : WebChromeClient() {

                // Single-argument variant: stores the callback and limits the pick to images.
                fun openFileChooser(
                    valueCallback: ValueCallback<Uri>
                ) {
                    mUploadMessage = valueCallback
                    openFileChooser("image/*")
                }

                fun openFileChooser(
                    uploadFile: ValueCallback<Uri>,
                    acceptType: String
                ) {
                    mUploadMessage = uploadFile
                    // The acceptType given by the page is ignored, and any file type is offered.
                    openFileChooser("*/*")
                }

                override fun openFileChooser(
                    valueCallback: ValueCallback<Uri>, acceptType: String, capture: String
                ) {
                    mUploadMessage = valueCallback
                    openFileChooser("image/*")
                }

                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // Any earlier array callback still waiting is answered with null first, so it
                    // is not left pending when replaced.
                    mFilePathCallback?.onReceiveValue(null)
                    mFilePathCallback = filePathCallback
                    // Passes no extra intent, so the chooser offers only the image pick.
                    onShowFileChooser(null)
                    // Returning true tells the web view the request is handled and its callback
                    // will be answered later.
                    return true
                }

                private fun openFileChooser(fileType: String) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = fileType
                    // Uses RESULT_CODE_ICE_CREAM, so the result is routed to mUploadMessage.
                    startActivityForResult(
                        Intent.createChooser(intent, "文件选择"),
                        RESULT_CODE_ICE_CREAM
                    )
                }

                @Throws(IOException::class)
                private fun createImageFile(): File {
                    // The name starts with JPEG_ and a yyyyMMdd_HHmmss stamp; createTempFile then
                    // appends a random part and .jpg.
                    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                    val imageFileName = "JPEG_" + timeStamp + "_"
                    val storageDir =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    return File.createTempFile(imageFileName, ".jpg", storageDir)
                }

                private fun onShowFileChooser(intent: Intent?) {
                    val i = Intent(Intent.ACTION_PICK, null)
                    i.type = "image/*"
                    val intents =
                        if (intent == null) arrayOf<Intent>() else arrayOf<Intent>(intent)

                    val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择")
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
                    chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS, intents
                    )
                    // Uses REQUEST_CODE_LOLIPOP, so the result is routed to mFilePathCallback.
                    startActivityForResult(chooserIntent, REQUEST_CODE_LOLIPOP)
                }
            }
        }
    }

    /**
     * A subclass that overrides initView must call this version, or no chooser client is
     * installed.
     */
    override fun initView() {
        initWebChrome()
    }

    override fun initLiveData() {
    }
}
