/*
 * Shows a bottom popup window holding an X5 web view that loads the given URL, and decides how
 * navigation and load errors inside it are handled. showView builds the popup through
 * CommonPopWindow, whose child-view callback wires up the JavaScript bridge, the return button,
 * the back key and the mWindow reference. Once the popup is shown, showView looks up the same web
 * view from CommonPopWindow's content view, installs a WebViewClient and starts loading. mWindow
 * is the shared state that lets close() dismiss the current popup from elsewhere.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.view.CommonPopWindow
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.http.X5OKHttpUtil

object MsgSubscribeUtil {
    /**
     * Holds the popup most recently built by showView; it is cleared by close() or when that
     * popup's web view detaches.
     */
    var mWindow: PopupWindow? = null
    fun showView(context: Context, rootView: View, url: String) {
        CommonPopWindow.newBuilder()
                .setView(R.layout.widget_my_msg_subscribe_popup_window)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                .setViewOnClickListener(object : CommonPopWindow.ViewClickListener {
                    override fun getChildView(mPopupWindow: PopupWindow?, view: View?, mLayoutResId: Int) {
                        mWindow = mPopupWindow
                        val webView: X5WebView = CommonPopWindow.getContentView().findViewById(R.id.webView)
                        webView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}
                            override fun onViewDetachedFromWindow(v: View) {
                                // Identity check so a detaching older popup does not clear a
                                // reference that a newer popup has already replaced.
                                if (mWindow === mPopupWindow) mWindow = null
                            }
                        })
                        // Exposes the bridge to page scripts under the name "android"; the cast
                        // requires the passed context to be an Activity.
                        webView.addJavascriptInterface(WebJavaScriptInterFace(webView, javaClass, context as Activity), "android")
                        val close = CommonPopWindow.getContentView()?.findViewById<View>(R.id.iv_web_return)
                        // The return icon steps back through the web view's history first and
                        // dismisses the popup only when there is no earlier page.
                        close?.setOnClickListener {
                            if (webView.canGoBack()) {
                                webView.goBack()
                            } else {
                                mPopupWindow?.dismiss()
                            }
                        }
                        webView.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (webView.canGoBack()) {
                                        webView.goBack()
                                    } else {
                                        mPopupWindow?.dismiss()
                                    }
                                }
                            }
                            // Reports every back key event, both down and up, as handled so
                            // nothing else reacts to it; other keys return false and pass on.
                            keyCode == KeyEvent.KEYCODE_BACK
                        })
                    }
                })
                .setAnimationStyle(R.style.BottomAnimStyle)
                .build(context)
                .showAsBottom(rootView)

        // Runs after showAsBottom, so it reads the content view of the popup just shown; if the
        // lookup gives null, no client is set and no page loads.
        val web = CommonPopWindow.getContentView()?.findViewById<X5WebView>(R.id.webView)
        web?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                // Three routes: js-bridge URLs open a dialog showing the URL, login page URLs
                // start login verification and close the popup, and anything else syncs cookies
                // before the default handling.
                return when {
                    url.startsWith("js://webview?") -> {
                        LogUtils.d("OverrideUrlLoading() - From JsBridge")
                        DialogUtils.createSingleButtonDialog(context, url, null).show()
                        true
                    }
                    url.contains(Api.instance.LOGIN_PAGE_URL_LOGIN) -> {
                        VerifyAuthUtil.verifyLoginAuth(context as Activity, null)
                        CommonPopWindow.dismiss()
                        true
                    }
                    else -> {
                        LogUtils.i("正常访问 URL = $url")
                        X5OKHttpUtil.syncCookie()
                        LogUtils.i("正常访问 Cookie = ${CookieUtilsKt.cookiesString}")
                        // When the default handling reports the URL as overridden, no page load
                        // follows, so the loading dialog is dismissed here.
                        val shouldOverride = super.shouldOverrideUrlLoading(view, url)
                        if (shouldOverride){
                            Utils.getInstance().dismissLoadingDialog()
                        }
                        return shouldOverride
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                LogUtils.d("WebViewClient-onReceivedError() - error?.statusCode=${error.errorCode}")
                super.onReceivedError(view, request, error)
                // Only main-frame failures replace the page with the local network-error page;
                // failed sub-resources leave the page as it is.
                if (request.isForMainFrame) {
                    view.loadUrl("file:///android_asset/html/error_network_page.html")
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                LogUtils.d("WebViewClient-onReceivedError() - $errorCode")
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // onReceivedError已被onReceivedError取代
                    LogUtils.d("WebViewClient-onReceivedError() - return")
                    return
                }
                // On older platforms this callback is the one that reports errors, so it shows the
                // network-error page.
                view.loadUrl("file:///android_asset/html/error_network_page.html")
            }

            override fun onReceivedHttpError(webview: WebView?, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
                // Failed favicon requests outside the main frame are only logged and passed on,
                // without showing an error page.
                if (!request.isForMainFrame && request.url.path?.endsWith("/favicon.ico") ?: throw NullPointerException()) {
                    LogUtils.e("favicon.ico 请求错误${errorResponse?.statusCode}${errorResponse?.reasonPhrase}")
                    super.onReceivedHttpError(webview, request, errorResponse)
                    return
                }
                // Failures on this one sub-resource path are likewise only logged and passed on.
                if (!request.isForMainFrame && request.url.path?.endsWith("/zsdyckserver/myapp/dist/0") ?: throw NullPointerException()) {
                    LogUtils.e("WebViewClient-onReceivedHttpError() - errorResponse?.statusCode=${errorResponse?.statusCode}+ path = ${request.url.path}")
                    super.onReceivedHttpError(webview, request, errorResponse)
                    return
                }
                LogUtils.e("WebViewClient-onReceivedHttpError() - errorResponse?.statusCode=${errorResponse?.statusCode}+ path = ${request.url.path}")
                // Only a main-frame HTTP error swaps in the local generic error page; other failed
                // resources leave the page in place.
                if (request.isForMainFrame && webview != null) webview.loadUrl("file:///android_asset/html/error_other_page.html")
                super.onReceivedHttpError(webview, request, errorResponse)
            }
        }
        // Starts loading only after the client is installed, so its error handling already applies
        // to the first load.
        web?.loadUrl(url)
    }

    /**
     * Dismisses the popup tracked by mWindow, if there is one, and drops the reference; with no
     * popup open it does nothing.
     */
    fun close() {
        mWindow?.dismiss()
        mWindow = null
    }
}
