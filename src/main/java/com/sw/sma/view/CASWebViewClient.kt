/*
 * Handles page events for an X5 WebView: it hides the shared loading dialog on finish, timeout and
 * error, swaps in bundled asset pages for network and HTTP failures, and sends resource requests
 * through WebCacheUtil so cached assets are served locally and other resources are offered for
 * saving. The error callbacks compare the description with the two disconnect strings to decide
 * whether to show the offline page, passing the last URL as its query. onPageFinished reloads the
 * default URL after about:blank, posts the "hidenTabBar" flag through LiveEventBus and clears
 * history on the index page. It requires the view passed in to be an X5WebView.
 */
package com.sw.sma.view

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.sw.sma.Utils.MimeTypeMapUtils
import com.sw.sma.Utils.WebCacheUtil
import com.sw.sma.widget.TimeoutWebViewClient
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView

import java.io.InputStream

open class CASWebViewClient : TimeoutWebViewClient {

    /**
     * Compared exactly against the error description; only this text and DISCONNECT_ERROR_MSG2
     * lead to the offline page, so any other error text leaves the failed page in place.
     */
    val DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED"

    val DISCONNECT_ERROR_MSG2 = "net::ERR_ADDRESS_UNREACHABLE"

    /**
     * The timeout value goes straight to the base class; this class never reads it.
     */
    constructor(webview: X5WebView, timeout: Long) : super(webview, timeout) {}

    /**
     * Hides the dialog and logs only; no error page is loaded, so the view keeps whatever it
     * shows.
     */
    override fun onTimeout(view: WebView?, url: String?, time: Long) {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d("webview 请求超时 time = $time url = $url  ")
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d("WebViewClient-onReceivedError() - " + errorCode + " failingUrl = " + failingUrl)
        super.onReceivedError(view, errorCode, description, failingUrl)
        LogUtils.d("显示webview无网络")
        if (DISCONNECT_ERROR_MSG == description || DISCONNECT_ERROR_MSG2 == description) {
            //加载自定义断网页面
            view?.run {
                loadUrl("file:///android_asset/html/error_network_page.html?" + webView.lastUrl)
            }
        }
    }

    /**
     * Same outcome as the code-based variant; isForMainFrame is only logged, so a sub-resource
     * failing with a disconnect description also switches the whole view to the offline page.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d(
            "WebViewClient-onReceivedError() - error?.statusCode=" + error?.errorCode+ " request.isForMainFrame = " + request?.isForMainFrame
                    +" request.url = " +request?.url+" error.description = " +error.description
        )
        super.onReceivedError(view, request, error)
        LogUtils.d("显示webview无网络")
        if (DISCONNECT_ERROR_MSG == error.description || DISCONNECT_ERROR_MSG2 == error.description) {
            //加载自定义断网页面
            view?.run {
                loadUrl("file:///android_asset/html/error_network_page.html?" + webView.lastUrl)
            }
        }
    }

    /**
     * 接口报错，例如报404错误
     */
    override fun onReceivedHttpError(
        webview: WebView?,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse?
    ) {
        LogUtils.e("WebViewClient-onReceivedHttpError() request.url "+ request.url)
        Utils.getInstance().dismissLoadingDialog()
        // Sub-frame favicon failures are logged and passed to the base class only, returning
        // before any error page logic.
        if (!request.isForMainFrame && request.url.path?.endsWith("/favicon.ico")!!){
            LogUtils.e("favicon.ico 请求错误"+ errorResponse?.statusCode + errorResponse?.reasonPhrase  )

            super.onReceivedHttpError(webview, request, errorResponse)
            return
        }

        // Same early exit for the sub-frame path ending in /zsdyckserver/myapp/dist/0.
        if (!request.isForMainFrame && request.url.path?.endsWith("/zsdyckserver/myapp/dist/0")!!){
            LogUtils.e("WebViewClient-onReceivedHttpError() - errorResponse?.statusCode=" + errorResponse?.statusCode + "+ path = " + request.url.path)
            super.onReceivedHttpError(webview, request, errorResponse)
            return
        }

        LogUtils.e(
            "WebViewClient-onReceivedHttpError() - errorResponse?.statusCode=" + errorResponse?.statusCode + "+ path = " + request.url.path
        )
        val statusCode = errorResponse?.statusCode
        LogUtils.e("WebViewClient-onReceivedHttpError() request.isForMainFrame = " + request.isForMainFrame + " statusCode = " + errorResponse?.statusCode.toString() + "  path = " + request.url.path + " ")

        // Main-frame failures load error_other_page.html unless the path is one of the two listed
        // endpoints or the status is exactly 405; e.g. a 404 on /index shows the error page, while
        // a 405 leaves the page untouched.
        if (request.isForMainFrame) {  // 判断是不是主请求
            if (request.url.path != "/masserver/sw/app/sub/getMessage"&&
                request.url.path != "/zsdyckserver/app/news/getNewsByTimestamp"){
                // 405 时不显示错误页
                if (statusCode == null || 405 != statusCode) {
                    webview?.run {
                        loadUrl("file:///android_asset/html/error_other_page.html")
                    }
                }

            }

        } else {
            // For sub-frame requests only getMobileApps is acted on: a 405 there reloads the
            // default URL, and any other or null status does nothing here.
            when (request.url.path) {
                "/zsdyckserver/app/Auth/getMobileApps" -> {
                    if (statusCode!=null){
                        if (405 == statusCode){
                            //出现405 之后  需要 loaddefaulturl
                            webView.loadDefaultURL()
                        }
                    }
                }
            }
        }

        // Reached by every branch that did not return early, so the base class sees each error
        // after the local handling.
        super.onReceivedHttpError(webview, request, errorResponse)
    }

    /**
     * The URL is first rewritten by changeURI. On a cache hit, getAsset's response is returned,
     * falling back to the base response for the rewritten URL when it is null. On a miss, the base
     * response is taken and saveAsset is asked to store the resource.
     */
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        val uri: Uri = Uri.parse(url)
        val changeURI: Uri = WebCacheUtil.instance.changeURI(uri)
        if (WebCacheUtil.instance.assetIsExist(changeURI)) {
            var assets = WebCacheUtil.instance.getAsset(changeURI)
            if (assets == null) assets = super.shouldInterceptRequest(view, changeURI.toString())
            return assets
        }
        // Kept as var so the success listener can replace it with a 200 "ok" response over the
        // saved stream, using a MIME type from the URL and WebCacheUtil's header; the value
        // returned is whatever it holds when saveAsset returns.
        var localResourceResponse: WebResourceResponse? = super.shouldInterceptRequest(view, changeURI.toString())
        WebCacheUtil.instance.saveAsset(changeURI, object : WebCacheUtil.WebCacheFileListener {
            override fun success(inputStream: InputStream) {
                localResourceResponse = WebResourceResponse(
                    MimeTypeMapUtils.getMimeTypeFromUrl(changeURI.toString()), "", 200, "ok",
                    WebCacheUtil.instance.header, inputStream
                )
            }

            override fun fail() {
                LogUtils.d("保存资源 失败")
            }
        })
        return localResourceResponse
    }

    /**
     * Same cache flow as the string variant, keyed on request.getUrl(); only the rewritten URL is
     * passed on, not the request's method or headers.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val changeURI: Uri = WebCacheUtil.instance.changeURI(request.getUrl())
        if (WebCacheUtil.instance.assetIsExist(changeURI)) {
            var assets = WebCacheUtil.instance.getAsset(changeURI)
            if (assets == null) assets = super.shouldInterceptRequest(view, changeURI.toString())
            return assets
        }
        var localResourceResponse: WebResourceResponse? = super.shouldInterceptRequest(view, changeURI.toString())
        WebCacheUtil.instance.saveAsset(changeURI, object : WebCacheUtil.WebCacheFileListener {
            override fun success(inputStream: InputStream) {
                localResourceResponse = WebResourceResponse(
                    MimeTypeMapUtils.getMimeTypeFromUrl(changeURI.toString()), "", 200, "ok",
                    WebCacheUtil.instance.header, inputStream
                )
            }

            override fun fail() {
                LogUtils.d("保存资源 失败")
            }
        })
        return localResourceResponse
    }

    /**
     * Unlike the other two variants, a cache hit here does not call getAsset and returns the base
     * response for the rewritten URL; the miss path is the same.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest, bundle: Bundle): WebResourceResponse? {
        val changeURI: Uri = WebCacheUtil.instance.changeURI(request.getUrl())
        if (WebCacheUtil.instance.assetIsExist(changeURI)) {
            return super.shouldInterceptRequest(view, changeURI.toString())
        } else {
            var localResourceResponse: WebResourceResponse? = super.shouldInterceptRequest(view, changeURI.toString())
            WebCacheUtil.instance.saveAsset(changeURI, object : WebCacheUtil.WebCacheFileListener {
                override fun success(inputStream: InputStream) {
                    localResourceResponse = WebResourceResponse(
                        MimeTypeMapUtils.getMimeTypeFromUrl(changeURI.toString()), "", 200, "ok",
                        WebCacheUtil.instance.header, inputStream
                    )
                }
                override fun fail() {
                    LogUtils.d("保存资源 失败")
                }
            })
            return localResourceResponse
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        LogUtils.d("WebViewClient-onPageFinished() - "+url)
        Utils.getInstance().dismissLoadingDialog()

        // A blank page gets the default URL loaded instead; execution then continues through the
        // checks below with url still "about:blank".
        if ("about:blank" == url) {
            webView.loadDefaultURL()
        }

        // The cast throws if view is not an X5WebView, and the !! below requires url and
        // defaultURL to be non-null.
        LogUtils.d("WebViewClient-onPageFinished() 默认地址 = "+ (view as X5WebView).defaultURL)
        LogUtils.d(("WebViewClient-onPageFinished() 加载的是 = $url"))
        LogUtils.d(("WebViewClient-onPageFinished() 加载的是首页 = "+ view.isIndexURL(url)))
        // The index page, the transition image page and login URLs post "false" to hidenTabBar;
        // other pages post "true" unless defaultURL contains zsdyckserver/qrcode/init, in which
        // case nothing is posted.
        if (view.isIndexURL(url) || "file:///android_asset/html/transition_page_img.html" == url || url!!.contains(Api.instance.LOGIN_PAGE_URL_LOGIN)) {
            LiveEventBus.get("hidenTabBar", String::class.java).post("false")
            //清除历史记录
            if (view.isIndexURL(url)){
                      view.clearHistory()
            }

        }else if (!view.defaultURL!!.contains("zsdyckserver/qrcode/init")){
            LiveEventBus.get("hidenTabBar", String::class.java).post("true")
        }


        (view as X5WebView).sendJS("backData(" + (view).getScreenTopBarHeight() + ")")
        // Shows the view after a page finishes if it was hidden or gone.
        if (view?.visibility != View.VISIBLE) {
            view?.visibility = View.VISIBLE
        }
    }

}
