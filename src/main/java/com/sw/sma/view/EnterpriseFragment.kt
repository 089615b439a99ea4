/*
 * Shows the enterprise web pages in an X5WebView and links them to the app's event buses. initView
 * registers a JavaScript bridge named "android" and a CASWebViewClient subclass, copies the
 * WebView's user agent to HttpUtil, loads the default URL and registers with WebViewBus.
 * initLiveData subscribes to events that reset the page after logout, run page JavaScript, pass a
 * face-photo result, reload the page, or load a URL sent by other code. The WebView's lastUrl is
 * shared state: the client sets it on each non-login navigation, reads it when handing off to
 * login verification, and logout resets it to null. onDestroy unregisters from WebViewBus before
 * the base teardown.
 */
package com.sw.sma.view

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.welbera.base.widget.LiveEventBus2
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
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
import com.pribelio.sw.http_util.cookies.cookiesString
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil

class EnterpriseFragment :
    BaseWebViewFileFragment<MyViewModel>() {

    private var hasTGC = false
    private var mPageStartedUrl: String? = null //WebViewClient-onPageStarted()方法中的URL
    /**
     * Written in shouldOverrideUrlLoading with the most recent URL that matched the login page.
     */
    private var linkName: String = ""


    override fun initLayout(): Int? = R.layout.fragment_service_index

    override fun initViewModel(): Class<MyViewModel>? = MyViewModel::class.java

    override fun initLiveData() {
        //清除缓存
        LiveEventBus.get("logoutOK", String::class.java)
            .observeSticky(this, Observer {
                requireView().findViewById<X5WebView>(R.id.webView).clearCache(true)
                LogUtils.d("logoutOK EnterpriseFragment")
                requireView().findViewById<X5WebView>(R.id.webView)?.loadDefaultURL()
                // lastUrl is set to null after the default page is requested, so a later login
                // hand-off gets null until a normal navigation sets it again.
                requireView().findViewById<X5WebView>(R.id.webView).lastUrl = null
            })

        LiveEventBus2.get("jsFun", String::class.java, javaClass).observe(this, Observer {
            requireView().findViewById<X5WebView>(R.id.webView)?.run {
                // The payload is wrapped in parentheses and run as page JavaScript with no result
                // callback, for example "foo(1)" becomes "javascript:(foo(1))".
                evaluateJavascript("javascript:($it)",null)
            }
        })
        LiveEventBus2.get("resultFacePhoto", String::class.java, javaClass).observe(this, Observer {
            LogUtils.d("resultFacePhoto $it")
            requireView().findViewById<X5WebView>(R.id.webView)?.run {
                // The photo string goes between single quotes as the argument: "abc" becomes
                // "javascript:(resultFacePhoto('abc'))".
                loadUrl("javascript:(resultFacePhoto('" + it + "'))")
            }
        })
        //刷新网页
        LiveEventBus.get("reLoad2", String::class.java).observe(this, Observer {
            requireView().findViewById<X5WebView>(R.id.webView).run {
                loadUrl("javascript:window.location.reload(true)")
            }
        })
        //回到服务首页
        LiveEventBus.get("reLoadService", String::class.java).observe(this, Observer {
            requireView().findViewById<X5WebView>(R.id.webView).loadDefaultURL()
            requireView().findViewById<X5WebView>(R.id.webView).run {
                loadUrl("javascript:window.location.reload(true)")
            }
        })
        LiveEventBus2.get("loadURL", String::class.java, javaClass).observe(this, Observer {
            //加载Cookie
            X5OKHttpUtil.syncCookie()
            LogUtils.d("跳转URL it = $it lastURL = ${requireView().findViewById<X5WebView>(R.id.webView).lastUrl}")
            // Null or empty input, any URL containing the login page URL, and a URL exactly equal
            // to SERVICE_URL all go to reloadHome; any other URL loads directly.
            if (!it.isNullOrEmpty() && !it.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN) && it != Api.getInstance().SERVICE_URL) {
                LogUtils.d("跳转URL 1")
                requireView().findViewById<X5WebView>(R.id.webView)?.loadUrl(it)
            }else{
                LogUtils.d("跳转URL 2")
                WebViewBus.getInstance().reloadHome(this)
            }
        })
    }

    override fun initView() {
        super.initView()
        // The bridge is added before any page loads, so the first page can already call "android".
        requireView().findViewById<X5WebView>(R.id.webView).addJavascriptInterface(
            WebJavaScriptInterFace(
                requireView().findViewById(R.id.webView),
                this::class.java,
                activity
            ), "android"
        )
        requireView().findViewById<X5WebView>(R.id.webView).initDefaultURL(Api.getInstance().ENTERPRISE_INDEX_URL)
        requireView().findViewById<X5WebView>(R.id.webView).setWebViewClient(object :
            CASWebViewClient(requireView().findViewById<X5WebView>(R.id.webView), 10 * 1000) {


            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                LogUtils.d("WebViewClient-onPageStarted() - $url")
                super.onPageStarted(view, url, favicon)
                // This value is recorded on every page start, after the base client has run.
                mPageStartedUrl = url
                //加载进度条
                if (url.startsWith("http") || url.startsWith("https")){
                    //如果是 http 或者 https
                    Utils.getInstance().showLoadingDialog(activity)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")

                // 在shouldOverrideUrlLoading方法中对url拦截处理
                if (url.startsWith("js://webview?")) {
                    // 显示提示框
                    val builder = DialogUtils.createSingleButtonDialog(activity,url,null)
                    builder.show()
                    // return返回true代表拦截此url，false不拦截
                    return true
                }
                // A login-page URL is blocked. VerifyAuthUtil receives lastUrl, which is not
                // updated here, so it still holds the page the user was on before the login
                // redirect.
                if (url.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN)) {
                    linkName = url
                    LogUtils.i(javaClass.name, " 去验证之前的 URL = " + webView.lastUrl)

                    VerifyAuthUtil.verifyLoginAuth(activity, webView.lastUrl)

                    return true
                } else {
                    LogUtils.i("正常访问 URL = " + url)
                    // Only non-login navigations update lastUrl.
                    webView.lastUrl = url
                    //加载Cookie
                    X5OKHttpUtil.syncCookie()
                    LogUtils.i("正常访问 Cookie = " + cookiesString)
                    // The loading dialog is dismissed only when the base client reports that it
                    // handled the URL; when it returns false, the WebView loads the URL itself and
                    // the dialog stays open.
                    val finish = super.shouldOverrideUrlLoading(view, url)
                    if (finish)
                        Utils.getInstance().dismissLoadingDialog()
                    return finish
                }
            }
        })
        // setAcceptThirdPartyCookies is called only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(
                requireView().findViewById<X5WebView>(R.id.webView), true
            )
        val mWebSettings = requireView().findViewById<X5WebView>(R.id.webView).settings
        // The WebView's own user agent is copied so that HttpUtil requests present the same
        // User-Agent string.
        val defaultUserAgent = mWebSettings.userAgentString
        HttpUtil.setUserAgent(defaultUserAgent)
        LogUtils.d("User-Agent", defaultUserAgent)

        // The first load comes after the client and bridge are set, so that page passes through
        // both.
        requireView().findViewById<X5WebView>(R.id.webView).loadDefaultURL()

        // This is paired with unRegisterWebViewBus in onDestroy.
        registerWebViewBus(this, requireView().findViewById(R.id.webView))
    }


    fun onBackPressed() {
        requireView().findViewById<X5WebView>(R.id.webView)!!.goBack()
    }

    override fun onDestroy() {
        // The fragment unregisters before the base teardown runs.
        unRegisterWebViewBus(this)
        super.onDestroy()
    }
    override fun onRightClick(v: View?) {

    }
    /**
     * The base class gets its WebView from here.
     */
    override fun initWebContext() = requireView().findViewById<X5WebView>(R.id.webView)

    override fun viewModelIsBindActivity(): Boolean = true

    override fun onLeftClick(v: View?) {

    }

}
