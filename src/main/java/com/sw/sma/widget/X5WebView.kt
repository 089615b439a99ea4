/*
 * Wraps the X5 WebView so that all navigation stays inside this view, and adds back-key handling
 * plus two remembered addresses: a default URL and a last URL. initDefaultURL must run first,
 * because loadDefaultURL, isIndexURL and goBack all do nothing useful while defaultURL is null.
 * initDefaultURL appends a backData query holding the status bar height. removeExParams strips
 * that query again so the default URL can be compared with the current one. loadLastUrl and
 * showComplete share the global loading dialog from Utils.
 */
package com.sw.sma.widget

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.welbera.base.util.ActivityUtils
import com.welbera.base.util.progress.Utils
import com.sw.sma.view.IndexActivity
import com.privolin.config.Api
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pribelio.sw.http_util.http.X5OKHttpUtil

class X5WebView : WebView {

    /**
     * Returning true after loadUrl keeps every link inside this view instead of handing it to
     * another app.
     */
    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The view is only made visible once a page has finished loading.
            this@X5WebView.visibility = View.VISIBLE
        }
    }

    constructor(context: Context?) : super(context) {
        setBackgroundColor(85621)
    }

    // Visibility changes are deliberately ignored (super is not called)
    override fun onVisibilityChanged(changedView: View, visibility: Int) {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // This is the constructor layout inflation uses; it installs the client and the settings.
        webViewClient = client
        initWebViewSettings()

        getView().isClickable = true
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        LogUtils.d("触发 webview loadUrl $url")
    }

    override fun loadUrl(url: String, map: Map<String, String>){
        super.loadUrl(url, map)
        LogUtils.d("触发 webview loadUrl $url map = ${GsonUtils.toJson(map)}")
    }


    private fun initWebViewSettings() {
        // These named interfaces are removed before JavaScript is enabled below, so pages cannot
        // reach them.
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")
        settings.apply {
            javaScriptEnabled = true
            savePassword = false
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            loadsImagesAutomatically = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(false)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(true)
            setAppCacheEnabled(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
            this.pluginState = WebSettings.PluginState.ON_DEMAND
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = 0
        }

        // 允许调试 WebView 内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content debugging follows the app's build type and is off in release builds.
            WebView.setWebContentsDebuggingEnabled(AppUtils.isAppDebug())
        }

        // 设置是否显示
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val ret = super.drawChild(canvas, child, drawingTime)

        return ret
    }

    fun showComplete(){
        Utils.getInstance().dismissLoadingDialog()
    }

    override fun canGoBack(): Boolean {
        return super.canGoBack()
    }

    override fun goBack() {
        LogUtils.d("goBack webView.url = ${url} isIndex = ${isIndexURL(url)}")
        // Browser history comes first. With no history and a page other than the default, the
        // default URL is reloaded. On the default page itself, IndexActivity asks for a second
        // press before going home, and any other top activity is finished.
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity is IndexActivity) {
            if (canGoBack())
                super.goBack()
            else {
                if (!isIndexURL(url)) {
                    loadDefaultURL()
                } else {
                    ClickUtils.back2HomeFriendly("再次点击返回桌面")
                }
            }
        } else {
            if (canGoBack())
                super.goBack()
            else {
               if (!isIndexURL(url)) {
                   loadDefaultURL()
               } else {
                 ActivityUtils.getTopActivity().finish()
               }
            }
        }
    }


    fun removeExParams(url: String):String{
        return url.replace("#/","").replace("?backData=${ConvertUtils.px2dp(ImmersionBar.getStatusBarHeight(ActivityUtils.getTopActivity()).toFloat())}","")
    }

    fun isIndexURL(url: String?): Boolean {
        // Returns false when either address is null; otherwise both are normalised by
        // removeExParams before the comparison.
        if (url == null || defaultURL == null) return false
        val replaceUrl = removeExParams(url)
        val originUrl = removeExParams(defaultURL!!)
        val isIndex = replaceUrl == originUrl
        LogUtils.d("goBack isIndexURL url = $url\n replaceUrl = ${replaceUrl}\n originUrl = ${originUrl}\n isIndex = ${isIndex}")

        return isIndex
    }

    fun initDefaultURL(url: String) {
        val map = mutableMapOf<String, Any>()

        map["backData"] = getScreenTopBarHeight()
        defaultURL = appendUrl(url, map)
    }

    fun loadDefaultURL() {
        if (defaultURL == null || defaultURL == "")
            return
        // Only addresses that start with http are loaded. Cookies are synced before the request,
        // and a page already showing the default is reloaded instead.
        if (defaultURL!!.startsWith("http") || defaultURL!!.startsWith("https")) {
            X5OKHttpUtil.syncCookie()
            if (url == defaultURL)
                reload()
            else
                loadUrl(defaultURL!!)

            // When the default is the API's index page, getMobileAppsAll() is called in the page
            // as well.
            if (removeExParams(defaultURL!!) == removeExParams(Api.getInstance().INDEX_URL)) {
                sendJS("getMobileAppsAll()")
            }
        }
    }

    override fun reload(){
        // Reload goes through the overridden loadUrl, so it is logged, and it forces a reload from
        // JavaScript.
        loadUrl("javascript:window.location.reload(true)")
    }


    var lastUrl:String? = null
        /**
         * The renamed accessors avoid a JVM signature clash with the explicit getLastUrl and
         * setLastUrl.
         */
        @JvmName("lastUrlValue") get
        @JvmName("lastUrlValueSet") set
    fun getLastUrl() = lastUrl
    fun setLastUrl(url: String?) { lastUrl = url }
    fun loadLastUrl() {
        // Every early exit dismisses the dialog; on the loading path it stays up until
        // showComplete dismisses it.
        Utils.getInstance().showLoadingDialog(ActivityUtils.getTopActivity())

        if (!NetworkUtils.getWifiEnabled() && !NetworkUtils.getMobileDataEnabled()) {
            ToastUtils.showShort("请开启网络")
            Utils.getInstance().dismissLoadingDialog()
        }
        if (lastUrl == null || lastUrl == "") {
            Utils.getInstance().dismissLoadingDialog()
            return
        }
        if (lastUrl!!.startsWith("http") || lastUrl!!.startsWith("https")) {
            loadUrl(lastUrl!!)
            LogUtils.d("loadLastUrl $lastUrl")
        } else {
            Utils.getInstance().dismissLoadingDialog()
        }
    }


    var defaultURL: String? = null
        @JvmName("defaultURLValue") get
        @JvmName("defaultURLValueSet") set
    fun getDefaultURL() = defaultURL



    fun sendJS(js: String) {
        // The script is wrapped in parentheses and its result is discarded because the callback is
        // null.
        evaluateJavascript("javascript:($js)", null)
    }

    /**
     * Status bar height in dp for the top activity, for example 72px at density 3 gives 24.
     */
    fun getScreenTopBarHeight(): Int {
        // 状态栏高度
        return ConvertUtils.px2dp(ImmersionBar.getStatusBarHeight(ActivityUtils.getTopActivity()).toFloat())

    }

    /**
     * Joins the pairs as key=value& and drops the trailing "&". The result is prefixed with "&" if
     * the url already has "?", otherwise with "?".
     */
    private fun appendUrl(url: String, data: Map<String, Any>): String {
        val buffer = StringBuffer()
        for (key in data.keys) {
            buffer.append(key + "=" + data[key] + "&")
        }
        var paramStr = buffer.toString()
        // An empty map would give an end index of -1 here and throw; the only caller passes one
        // entry.
        paramStr = paramStr.substring(0, paramStr.length - 1)
        return url + if (url.indexOf("?") >= 0) "&$paramStr" else "?$paramStr"
    }


}
