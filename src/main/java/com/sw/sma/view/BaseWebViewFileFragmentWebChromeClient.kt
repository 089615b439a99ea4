/*
 * Connects a Tencent X5 web view to its fragment for page progress, file picking and error pages.
 * The shared flag counter starts at 0. The first page to reach 100 percent moves it past 0 and
 * loads the default URL once. After that, a 10-second timeout runnable is armed during loading and
 * cancelled on completion. File-chooser calls store the page's callback on the fragment and then
 * ask for photo permission or show its chooser dialog. Page titles that signal an error swap in a
 * local asset page.
 */
package com.sw.sma.view

import android.content.Intent
import android.net.Uri
import android.os.Handler

import com.blankj.utilcode.util.LogUtils
import com.welbera.base.util.progress.Utils
import com.sw.sma.widget.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import kotlin.jvm.internal.Ref

class BaseWebViewFileFragmentWebChromeClient (val fragment: BaseWebViewFileFragment<*>, private val flag: Ref.IntRef): WebChromeClient() {
    private var loadingPagesCount = 0

    /**
     * 页面加载过程中触发
     * @param view
     * @param newProgress
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        LogUtils.d("WebViewClient-onProgressChanged() - $newProgress")

        Utils.getInstance().dismissLoadingDialog()
        super.onProgressChanged(view, newProgress)
        LogUtils.d("x5 - ", "load transition page")
        // Flag 0 means the first page is still loading, so the timeout is used only for later
        // pages.
        if (flag.element != 0){
            if (newProgress != 100) {
                if (timeout > 0) {
                    if (timeoutRunnable == null) {
                        LogUtils.d("onRootPageStarted 初始化timeoutRunnable")
                        timeoutRunnable = ProgressTimeoutRunnable(this, view)
                    }
                    LogUtils.d("onRootPageStarted postDelayed $timeout")
                    // Each progress update below 100 posts the same runnable again with a 10000 ms
                    // delay.
                    timeoutHandler.postDelayed(timeoutRunnable!!, timeout)
                }
            } else {
                Utils.getInstance().dismissLoadingDialog()
                LogUtils.d("onRootPageFinished removeCallbacks ")
                if (null != timeoutRunnable) {
                    // removeCallbacks drops every pending post of this runnable, including
                    // repeated ones.
                    timeoutHandler.removeCallbacks(timeoutRunnable!!)
                }
            }
        }
        // The first fully loaded page is the transition page; then the default URL is loaded once
        if (newProgress >= 100 && flag.element == 0) {
            // Because flag is a shared Ref, the caller sees the increment, and the default URL
            // cannot be loaded again.
            flag.element++
            LogUtils.d("flag - \$")
            (view as X5WebView).loadDefaultURL()
            LogUtils.d("x5 - ", "load index page")
        }
    }

    var timeoutRunnable: Runnable? = null
    private val timeout = 10000L

    /**
     * The no-argument Handler binds to the looper of the thread that builds this client, so the
     * client must be created on a looper thread.
     */
    private val timeoutHandler: Handler = Handler()

    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        fragment.mUploadMessage = uploadMsg
        openFileChooser("image/*");
    }

    private fun openFileChooser(type : String) {
        fragment.getPhotoPermission(OpenFileChooserAction(this, type))
    }

    private fun onShowFileChooser(cameraIntent: Intent) {
        fragment.getPhotoPermission(OnShowFileChooserAction(this, cameraIntent))
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        fragment.mUploadMessage = uploadMsg;
        openFileChooser("*/*")
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String,
                        capture: String) {
        fragment.mUploadMessage = uploadMsg;
        openFileChooser("image/*")
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // A pending callback from an earlier request is answered with null, so that page request
        // ends instead of waiting forever.
        if (fragment.mFilePathCallback != null) {
            fragment.mFilePathCallback?.onReceiveValue(null)
        }

        fragment.mFilePathCallback = filePathCallback
        fragment.showFileChooserDialog()
        // Returning true tells the web view that the app will deliver the result through
        // mFilePathCallback.
        return true
    }

    // Error titles switch the page to a local error page
    override fun onReceivedTitle(web: WebView?, title: String?) {
        super.onReceivedTitle(web, title)
        LogUtils.d("TEST onReceivedTitle title=$title")
        if(title.isNullOrEmpty()){
            return
        }
        // Matched as whole words anywhere in the title.
        if (Regex("\\b(401|403|404|500|Error)\\b").containsMatchIn(title)) {
            fragment.webView?.loadUrl("file:///android_asset/html/error_other_page.html")
        } else {
            // The network-failure text is checked only when no status code or Error word matched.
            if(title.contains("网页无法打开")){
                fragment.webView?.loadUrl("file:///android_asset/html/error_network_page.html")
                LogUtils.d("显示webview无网络")
            }
        }
    }
}
