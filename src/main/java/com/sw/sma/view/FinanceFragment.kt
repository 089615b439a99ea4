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
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import kotlinx.android.synthetic.main.fragment_service_index.*
import org.json.JSONObject

class FinanceFragment : BaseWebViewFileFragment<MyViewModel>() {
    /**
     * Holds the URL from the most recent onPageStarted callback.
     */
    private var mPageStartedUrl: String? = null

    private var hasTGC = false//是否存有TGC

    /**
     * Set to the login-page URL that shouldOverrideUrlLoading intercepted.
     */
    private var linkName = ""

    override fun initLayout(): Int? {
        return R.layout.fragment_service_index
    }

    override fun initViewModel(): Class<MyViewModel> {
        return MyViewModel::class.java
    }


    /**
     * Every observer is tied to this fragment's lifecycle; logoutOK uses observeSticky, so a
     * logout posted before observing began is still delivered.
     */
    override fun initLiveData() {
        //注销登录成功
        LiveEventBus.get("logoutOK", String::class.java).observeSticky(this, Observer {
            // After logout the cache is cleared, the default page is loaded and lastUrl is reset
            // to null, so the next login verification has no earlier page to return to.
            webView.clearCache(true)
            LogUtils.d("logoutOK serviceFragment")
            webView?.loadDefaultURL()
            webView.lastUrl = null
        })
        //跳转js
        LiveEventBus2.get("jsFun", String::class.java, javaClass)
            .observe(this, Observer {
                // The posted script is wrapped in parentheses and evaluated; the null callback
                // discards its result.
                webView?.evaluateJavascript("javascript:($it)", null)
            })

        //人脸认证 采集人脸照片返回结果
        LiveEventBus2.get("resultFacePhoto", String::class.java, javaClass).observe(this, Observer {
            LogUtils.d("resultFacePhoto $it")
            // JSONObject.quote turns the payload into a JavaScript string literal, so the value
            // a"b is passed as "a\"b" and cannot break the call.
            webView?.evaluateJavascript("resultFacePhoto(${JSONObject.quote(it.toString())})", null)
        })

        //重新加载
        LiveEventBus.get("reLoad2", String::class.java).observe(this, Observer {
            webView.loadUrl("javascript:window.location.reload(true)")
        })
        LiveEventBus.get("reLoadService", String::class.java).observe(this, Observer {
            // First navigates to the default URL set in initView, then also sends a forced reload
            // script.
            webView.loadDefaultURL()
            webView.loadUrl("javascript:window.location.reload(true)")
        })

        //跳转URL
        LiveEventBus2.get("loadURL", String::class.java, javaClass).observe(this, Observer {
            // Cookies are synced before either branch loads anything.
            X5OKHttpUtil.syncCookie()
            LogUtils.d("跳转URL it = $it lastURL = ${webView.lastUrl}")
            // An empty URL, any URL containing the login-page path, or exactly the service URL
            // goes to reloadHome instead of being loaded; for example "" takes the home branch.
            if (it.isNullOrEmpty() || it.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN) || it == Api.getInstance().SERVICE_URL) {
                LogUtils.d("跳转URL 2")
                WebViewBus.getInstance().reloadHome(this)
            } else {
                LogUtils.d("跳转URL 1")
                webView?.loadUrl(it)
            }
        })
    }


    override fun initView() {
        super.initView()
        // Page scripts reach WebJavaScriptInterFace under the name "android"; it is added before
        // any page loads.
        webView.addJavascriptInterface(WebJavaScriptInterFace(webView, this.javaClass, activity), "android")
        // Sets the URL that loadDefaultURL uses at the end of initView and in the event handlers.
        webView.initDefaultURL(Api.getInstance().FINANCE_INDEX_URL)

        webView.setWebViewClient(
            object : CASWebViewClient(webView, 10000L) {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                    //处理弹窗
                    if (url.startsWith("js://webview?")) {
                        //弹窗
                        DialogUtils.createSingleButtonDialog(activity, url, null).show()
                        return true
                    }
                    // A login-page URL does not update lastUrl, so verifyLoginAuth gets the last
                    // normal page, and the method returns true so the web view never shows the
                    // login page.
                    if (url.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN)) {
                        //如果是登录页面 拦截 去验证登录参数
                        linkName = url
                        LogUtils.i(
                            javaClass.name,
                            " 去验证之前的 URL = ${webView.lastUrl}"
                        )
                    } else {
                        LogUtils.i("正常访问 URL = $url")
                        //正常情况下 去记录历史链接
                        webView.lastUrl = url
                        X5OKHttpUtil.syncCookie()
                        val shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url)
                        // When the CAS client handles the URL itself, the web view does not load
                        // it, so the loading dialog is dismissed here.
                        if (shouldOverrideUrlLoading) {
                            Utils.getInstance().dismissLoadingDialog()
                        }
                        return shouldOverrideUrlLoading
                    }
                    VerifyAuthUtil.verifyLoginAuth(
                        activity,
                        webView.lastUrl
                    )
                    return true
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    LogUtils.d("WebViewClient-onPageStarted() - $url")
                    super.onPageStarted(view, url, favicon)
                    mPageStartedUrl = url
                    // The loading dialog is shown only for http and https pages, not for other
                    // schemes.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        Utils.getInstance().showLoadingDialog(activity)
                    }
                }
            })

        //允许第三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled only on API 21 and above; older versions skip the
            // call.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        val webSettings: WebSettings = webView.settings
        val userAgentString = webSettings.userAgentString
        // Requests made through HttpUtil then send the same User-Agent as the web view.
        HttpUtil.setUserAgent(userAgentString)
        LogUtils.d("User-Agent", userAgentString)
        // The first page loads only after the client, cookie policy and User-Agent are set.
        webView.loadDefaultURL()


        //注册事件回调
        registerWebViewBus(this, webView)

    }

    /**
     * 监听 back键
     */
    fun onBackPressed() {
        // Goes back in web history without checking canGoBack first.
        webView!!.goBack()
    }

    override fun onDestroy() {
        // Unregisters from WebViewBus before the base class tears down the fragment.
        unRegisterWebViewBus(this)
        super.onDestroy()

    }


    override fun initWebContext(): X5WebView{
        return webView
    }

    override fun onLeftClick(v: View?) {
    }

    override fun onRightClick(v: View?) {
    }

    override fun viewModelIsBindActivity(): Boolean {
        return true
    }


}
