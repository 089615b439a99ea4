/*
 * Shows the privacy or user agreement in an X5 WebView, choosing it by comparing the "type" intent
 * extra with the names of ProtocolFirstUtil.ProtocolFirstType. initView first registers a
 * JavaScript bridge and turns off caching. It then shows a loading dialog and installs a client
 * before starting the load. The client closes that dialog when a page finishes and swaps in a
 * local error page on connectivity or main-frame HTTP failures. The loaded page can close the
 * activity by calling closePage through the bridge.
 */
package com.sw.sma.view

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.ProtocolFirstUtil
import com.sw.sma.widget.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_protocol_first.*

class ProtocolFirstActivity : BaseActivity<BaseViewModel>() {
    // 检测网络状态的ERROR信息
    val DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED"
    // onReceivedError matches these strings exactly against the error description, so any other
    // wording is ignored.
    val DISCONNECT_ERROR_MSG2 = "net::ERR_ADDRESS_UNREACHABLE"
    val DISCONNECT_ERROR_MSG3 = "net::ERR_CONNECTION_TIMED_OUT"

    override fun initLayout(): Int {
        return R.layout.activity_protocol_first
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {

        // A null or unrecognised value matches neither branch below, so no URL is loaded.
        val dataT = intent.getStringExtra("type")

        // The bridge is registered before loadUrl, so the page can use window.Android from its
        // first script onward.
        webView.addJavascriptInterface(AndroidInterface(), "Android");
        val webSettings = webView.settings
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The dialog stays up until onPageFinished, which also fires for the local error page.
        Utils.getInstance().showLoadingDialog(this)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: android.graphics.Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Utils.getInstance().dismissLoadingDialog()
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {

                // Exceptions from the default lookup are swallowed; returning null lets the
                // WebView fetch the request itself.
                var content: WebResourceResponse? = null
                try {
                    content = super.shouldInterceptRequest(view, request)
                } catch (e: Exception) {
                }
                return content
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                //在这里处理,自定义的操作
                if(
                    (DISCONNECT_ERROR_MSG == error?.description)
                    || (DISCONNECT_ERROR_MSG2 == error?.description)
                    || (DISCONNECT_ERROR_MSG3 == error?.description)) {
                    // Only these three connectivity failures replace the page; other load errors
                    // leave the WebView's own handling in place.
                    handleError()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // A failed sub-resource, such as an image, leaves the page as it is; only a failed
                // main document switches to the error page.
                if (request != null && request.isForMainFrame) {
                    handleError()
                }
            }
        }

        // The extra must equal the enum's toString output, for example "PRIVACY", for this branch
        // to run.
        if (dataT == ProtocolFirstUtil.ProtocolFirstType.PRIVACY.toString()) {
            titleBar?.setTitle("隐私协议")
            webView.loadUrl(
                ProtocolFirstUtil.getInstance().loadProtocol(ProtocolFirstUtil.ProtocolFirstType.PRIVACY)
            )
            // Logs the privacy URL at error level so it shows in filtered logs.
            LogUtils.e(
                ProtocolFirstUtil.getInstance().loadProtocol(ProtocolFirstUtil.ProtocolFirstType.PRIVACY)
            )
        } else if (dataT == ProtocolFirstUtil.ProtocolFirstType.USER.toString()) {
            titleBar?.setTitle("用户协议")
            webView.loadUrl(
                ProtocolFirstUtil.getInstance().loadProtocol(ProtocolFirstUtil.ProtocolFirstType.USER)
            )
        }
    }

    /**
     * 当出现错误时的处理
     */
    fun handleError() {
        // 定义自己要处理的页面
        webView?.loadUrl("file:///android_asset/html/privacy_error_page.html")
    }

    // Only methods marked with the annotation can be called from JavaScript; closePage ends this
    // activity.
    private inner class AndroidInterface {
        @android.webkit.JavascriptInterface
        fun closePage() {
            // 关闭当前页面
            finish()
        }
    }

    override fun initLiveData() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
