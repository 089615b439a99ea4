/*
 * Hosts the home page in an X5WebView and turns LiveEventBus events into page actions: running
 * scripts, reloading, jumping to CAS login, logging out, loading URLs, showing or hiding the tab
 * bar and reporting the font scale. initView must run first. It installs the JavaScript bridge and
 * the default URL. It also installs a WebViewClient that hands login-page URLs to VerifyAuthUtil,
 * sets cookie and User-Agent options and shows a local transition page. The default page loads
 * only when the sticky "initX5CoreOK" event arrives or after logout. The client callbacks and the
 * event handlers share mPageStartedUrl and webView.lastUrl to choose which URL is passed for login
 * verification.
 */
package com.sw.sma.view

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.SpUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.widget.LiveEventBus2
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.javaScriptInterFace.WebViewBus
import com.sw.sma.javaScriptInterFace.registerWebViewBus
import com.sw.sma.javaScriptInterFace.unRegisterWebViewBus
import com.sw.sma.viewModel.MyViewModel
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.OkHttpUtilsKt
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import kotlinx.android.synthetic.main.fragment_index.*

/**
 * 首页
 */
class IndexFragment : BaseWebViewFileFragment<MyViewModel>() {
    private var linkName = ""
    // URL of the most recent onPageStarted call; read when a login-page URL is intercepted, to
    // pick the page to return to after verification.
    private var mPageStartedUrl: String? = null
    private var hasTGC = false // 是否有 TGC

    override fun initLayout(): Int = R.layout.fragment_index
    override fun initViewModel(): Class<MyViewModel> = MyViewModel::class.java
    override fun viewModelIsBindActivity(): Boolean = true

    override fun initLiveData() {
        // MainActivity onNewIntent 调用 H5 提供的函数
        LiveEventBus2.get("jsFun", String::class.java, this.javaClass).observe(this) {
            // The received text is wrapped as "javascript:(…)" so it runs as one expression; the
            // null callback discards any result.
            webView?.evaluateJavascript("javascript:($it)", null)
        }

        viewModel?.showBottomTab?.observe(this) {
        }

        // 出错后重新加载
        LiveEventBus.get("reLoad", String::class.java).observeSticky(this) {
            LogUtils.d("webview url = ${webView?.url}")
            webView.showComplete()
            webView.loadUrl("javascript:window.location.reload(true)")
        }

        // 网页跳转登录
        LiveEventBus.get("jumpLogin", String::class.java).observe(this) {
            // 清除登录态
            X5Cookies.instance.clearAll()
            // 重新设置一下 Cookie
            X5OKHttpUtil.syncCookie()
            // 发起 CAS 跳转登录
            startActivityForResult(Intent(activity, CasLoginActivity::class.java).apply {
                putExtra("linkName", it)
            }, 1)
        }

        // 注销localStorage 返回登录页面
        LiveEventBus.get("logoutOK", String::class.java).observe(this) {
            // 清除WEB缓存
            webView.clearCache(true)
            // 清除okhttp cache
            OkHttpUtilsKt.cleanCache()
            // 清空登录态
            X5Cookies.instance.clearAll()
            // 加载默认页面
            webView?.loadDefaultURL()
            // With lastUrl cleared, a login page intercepted later passes null to VerifyAuthUtil
            // unless mPageStartedUrl qualifies instead.
            webView.lastUrl = null
        }

        // initX5CoreOK
        LiveEventBus.get<Any>("initX5CoreOK").observeSticky(this) {
            webView.loadDefaultURL()
        }

        // 跳转 URL
        LiveEventBus2.get("loadURL", String::class.java, this.javaClass).observe(this) {
            LogUtils.d("跳转URL it = $it lastURL = ${webView.lastUrl}")
            // Empty targets, login-page URLs and SERVICE_URL are never loaded directly; they all
            // fall back to reloadHome, e.g. any URL containing LOGIN_PAGE_URL_LOGIN goes home
            // instead.
            if (it.isNullOrEmpty() || it.contains(Api.instance.LOGIN_PAGE_URL_LOGIN) || it == Api.instance.SERVICE_URL) {
                LogUtils.d("跳转URL 2")
                WebViewBus.instance.reloadHome(this@IndexFragment)
            } else {
                LogUtils.d("跳转URL 1")
                webView?.loadUrl(it)
            }
        }

        // closeLogin
        LiveEventBus.get("closeLogin", String::class.java).observeSticky(this) {
            // If there is page history the tab bar is hidden ("true"); if the page is at its root
            // the bar is shown. Either way the loading dialog opened in onPageStarted is closed.
            if (!webView.canGoBack()) {
                LiveEventBus.get("hidenTabBar", String::class.java).post("false")
                LogUtils.d("hidenTabBar false")
            } else {
                LiveEventBus.get("hidenTabBar", String::class.java).post("true")
                LogUtils.d("hidenTabBar true")
            }
            Utils.getInstance().dismissLoadingDialog()
        }

        // 适老化模式
        LiveEventBus.get("caringModel", String::class.java).observe(this) {
            // The stored value must be a Float, because the cast fails on any other type; it
            // defaults to 1f when unset.
            val fontScale = SpUtils.getParam(
                    ActivityUtils.getTopActivity(),
                    "fontScale",
                    1f
            ) as Float
            // For example, 1.2 gives "large", 0.85 gives "small" and exactly 1 gives "normal".
            val newFontScale = when {
                fontScale < 1 -> "small"
                fontScale > 1 -> "large"
                else -> "normal"
            }

            LiveEventBus.get("jsFun", String::class.java).post("caringModel('$newFontScale')")
        }
    }

    override fun onResume() {
        super.onResume()
        // On each resume, and only when logged in and at the root page, the page is asked to
        // refresh its app list.
        if(CASInfoUtil.instance.isLogin && !webView.canGoBack()) {
            webView.sendJS("getMobileAppsAll()")
        }
    }

    override fun initView() {
        super.initView()
        // 添加 js 接口
        webView.addJavascriptInterface(WebJavaScriptInterFace(webView, this.javaClass, activity), "android")
        // 设置默认页面
        webView.initDefaultURL(Api.instance.INDEX_URL)
        LogUtils.d("DefaultURL:" + Api.instance.INDEX_URL)

        // 设置 WebViewClient
        webView.webViewClient = object : CASWebViewClient(webView, 10 * 1000) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                if (url.startsWith("js://webview?")) {
                    DialogUtils.createSingleButtonDialog(activity, url, null).show()
                    return true
                }
                // For a normal URL, lastUrl is recorded and cookies are synced before the parent
                // client decides. If the parent takes over (true), no load starts, so the loading
                // dialog is closed here.
                if (!url.contains(Api.instance.LOGIN_PAGE_URL_LOGIN)) {
                    LogUtils.d("正常访问 URL = $url")
                    webView.lastUrl = url

                    X5OKHttpUtil.syncCookie()
                    LogUtils.d("正常访问 Cookie 已同步")
                    var result = super.shouldOverrideUrlLoading(view, url)
                    if (result) Utils.getInstance().dismissLoadingDialog()
                    return result
                }

                linkName = url
                LogUtils.d(" 去验证之前的 URL = ${webView.lastUrl} mPageStartedUrl = ${mPageStartedUrl}")
                // A login page is always intercepted. Verification returns to the page that was
                // starting, unless that is null, SERVICE_URL, a "dist/?backData" URL or a
                // "cas/login" URL; then lastUrl is used.
                if (mPageStartedUrl != null && mPageStartedUrl != Api.instance.SERVICE_URL && !mPageStartedUrl!!.contains("dist/?backData") && !mPageStartedUrl!!.contains("cas/login")) {
                    VerifyAuthUtil.verifyLoginAuth(activity, mPageStartedUrl)
                } else
                    VerifyAuthUtil.verifyLoginAuth(activity, webView.lastUrl)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                LogUtils.d("WebViewClient-onPageStarted() - $url")
                super.onPageStarted(view, url, favicon)
                mPageStartedUrl = url
                if (url.startsWith("http") || url.startsWith("https")) {
                    Utils.getInstance().showLoadingDialog(activity)
                }
            }
        }

        // android 5.0(api=21)及以上允许访问第三方cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages loaded in this WebView store cookies for domains other than their own.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        // 设置 UA
        val userAgentString = webView.settings.userAgentString
        // Native HTTP requests are given the same User-Agent as the WebView's pages.
        HttpUtil.setUserAgent(userAgentString)
        LogUtils.d("User-Agent", userAgentString)

        // 加载过渡页面
        webView.loadUrl("file:///android_asset/html/transition_page_img.html")
        LogUtils.d("x5 - ", "load transition page")

        // 注册 WebViewBus
        registerWebViewBus(this, webView)
    }

    override fun initWebContext(): X5WebView {
        return webView
    }

    override fun onLeftClick(v: View?) {
    }

    override fun onRightClick(v: View?) {
        startActivity(UserAndSafeActivity::class.java)
    }

    // 操作 H5 后退事件
    fun onBackPressed() {
        webView.goBack()
    }

    override fun onDestroy() {
        // 取消注册 WebViewBus
        unRegisterWebViewBus(this)
        super.onDestroy()
    }
}
