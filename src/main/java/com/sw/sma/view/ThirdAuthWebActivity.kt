package com.sw.sma.view

import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.ActivityUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.UserUtil
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.javaScriptInterFace.registerWebViewBus
import com.sw.sma.javaScriptInterFace.unRegisterWebViewBus
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.sdk.CookieManager
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import kotlinx.android.synthetic.main.activity_real_name_auth.*
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

class ThirdAuthWebActivity : BaseWebViewFileActivity<BaseViewModel>() {

    override fun initLayout(): Int = R.layout.activity_real_name_auth

    override fun initViewModel(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initWebContext(): X5WebView = webView

    override fun initLiveData() {
        LogUtils.d("X5Cookies.instance.getAppContext()?.cacheDir = ${X5Cookies.getInstance().appContext?.cacheDir}")

        // Any string posted to "jsFun" is wrapped as javascript:(...) and run in the current page;
        // the callInterface observer below returns its result through this channel.
        LiveEventBus.get("jsFun", String::class.java).observe(this, Observer {
            webView?.loadUrl("javascript:(${it})")
        })

        // On "logoutOK" this screen clears stored cookies, sets the login flag to false, posts to
        // "getUserInfo" so observers refresh, hides the loading dialog and closes.
        LiveEventBus.get("logoutOK", String::class.java).observe(this, Observer {
            X5Cookies.getInstance().clearAll()
            CASInfoUtil.getInstance().setIsLogin(false)
            LiveEventBus.get<Any>("getUserInfo").post("")
            Utils.getInstance().dismissLoadingDialog()
            finish()
        })

        ThirdAuthLoginUtil.getInstance().getAuthCode().observe(this, Observer {
            LogUtils.e("获取到 authCode type = ${it.type}")

            // LinkedHashMap keeps type before authCode in the JSON; for example, type 1 and code
            // "abc" give {"type":"1","authCode":"abc"}, which is passed as one single-quoted
            // string argument.
            val data = LinkedHashMap<String, String?>()
            data["type"] = it.type.toString()
            data["authCode"] = it.authCode

            webView?.loadUrl(
                "javascript:("
                        + "responseThirdAuth('" + GsonUtils.toJson(data)
                        + "'))"
            )
        })

        LiveEventBus.get("callInterface", String::class.java).observe(this, Observer {
            // Only the topmost activity handles the request, so an instance of this screen lower
            // in the back stack does not also call the interface and post a second reply.
            if (ActivityUtils.getTopActivity() is ThirdAuthWebActivity) {
                val json = JSON.parseObject(it)
                UserUtil.callInterface(this, json, object : UserUtil.OnGetFourkeyCallBack {
                    override fun onSuccess(fourKey: String) {
                        // The reply calls the page function named by the request's resultName
                        // field; for example, resultName "onKey" and key "k1" post onKey('k1') to
                        // "jsFun". On failure nothing is posted.
                        LiveEventBus.get("jsFun", String::class.java)
                            .post("${json.getString("resultName")}('${fourKey}')")
                    }

                    override fun onFail() {
                    }

                })
            }
        })
    }

    override fun initView() {
        mViewBack?.setOnClickListener {
            val canGoBack: Boolean? = webView?.canGoBack()
            // A null result, meaning webView is null, throws here instead of being treated as
            // false.
            if (canGoBack == null) throw NullPointerException()
            if (!canGoBack) {
                finish()
            } else {
                webView.goBack()
            }
        }
        webView.addJavascriptInterface(WebJavaScriptInterFace(webView, javaClass, this), "android")

        // 加载链接
        if (CASInfoUtil.getInstance().isVisitor) {
            titleBar?.title = "绑定账号"
            webView.initDefaultURL(com.privolin.config.Api.getInstance().THIRD_AUTH_LOGIN_BIND_URL)
        } else {
            titleBar?.title = "第三方账号关联"
            webView.initDefaultURL(com.privolin.config.Api.getInstance().THIRD_AUTH_LOGIN_RELEVANCE_URL)
        }

        webView.webViewClient = object : CASWebViewClient(webView, 10000L) {
            override fun shouldOverrideUrlLoading(
                view: com.tencent.smtt.sdk.WebView,
                url: String
            ): Boolean {
                LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                if (url.startsWith("js://webview?")) {
                    DialogUtils.createSingleButtonDialog(this@ThirdAuthWebActivity, url, null)
                        .show()
                    return true
                }
                // Any URL containing the login page path means authentication is needed, so it
                // takes the else branch.
                return if (!url.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN)) {
                    // 正常跳转页面，则记录页面跳转url
                    LogUtils.i("正常访问 URL = " + url)
                    lastURL = url
                    webView.lastUrl = url

                    // 同步 cookie
                    X5OKHttpUtil.syncCookie()

                    // A true result means the base client consumed the URL, so the loading dialog
                    // is dismissed here.
                    val result = super.shouldOverrideUrlLoading(view, url)
                    if (result) {
                        Utils.getInstance().dismissLoadingDialog()
                    }
                    result
                } else {
                    // lastURL is reset to the default URL, and !! throws if that URL is null. It
                    // is then handed to verifyLoginAuth, while webView.lastUrl keeps the login
                    // URL. Returning true keeps the WebView from opening the login page.
                    lastURL = webView.defaultURL!!
                    webView.lastUrl = url
                    linkName = url
                    LogUtils.i(javaClass.name, " 去验证之前的 URL = " + lastURL)
                    VerifyAuthUtil.verifyLoginAuth(this@ThirdAuthWebActivity, lastURL)
                    true
                }
            }

            override fun onPageStarted(
                view: com.tencent.smtt.sdk.WebView,
                url: String,
                favicon: Bitmap?
            ) {
                LogUtils.d("WebViewClient-onPageStarted() - $url")
                super.onPageStarted(view, url, favicon)
                mPageStartedUrl = url
                // Only URLs starting with "http", which covers https, show the loading dialog;
                // other schemes such as javascript: do not.
                if (url.startsWith("http") || url.startsWith("https")) {
                    Utils.getInstance().showLoadingDialog(this@ThirdAuthWebActivity)
                }
            }
        }

        // 浏览器接受第三方Cookie 5.0以后需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        // HttpUtil is given the same user agent string the WebView uses.
        val settings = webView.settings
        val userAgentString = settings.userAgentString
        HttpUtil.setUserAgent(userAgentString)
        LogUtils.d("User-Agent", userAgentString)

        // The first load is delayed 1000 ms. TimerTask runs on the timer's own thread, so the work
        // moves to the UI thread, and it is skipped if the activity is already finishing.
        mLoadTimer.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (isFinishing) return
                        //让Loading动画在整个加载过程显示
                        Utils.getInstance().showLoadingDialog(this@ThirdAuthWebActivity)
                        // 加载首页
                        webView.loadDefaultURL()
                    }
                })
            }
        }, 1000)

        registerWebViewBus(this, webView)
    }

    override fun onDestroy() {
        // Cancelling stops a pending first load if the screen closes within the first second. The
        // bus registration from initView is then removed before the base teardown.
        mLoadTimer.cancel()
        unRegisterWebViewBus(this)
        super.onDestroy()
    }

    /**
     * URL from the most recent onPageStarted call.
     */
    private var mPageStartedUrl: String? = null

    /**
     * Last normally navigated URL, or the default URL after a login redirect was intercepted.
     */
    var lastURL = ""

    /**
     * Set to the intercepted login URL.
     */
    private var linkName: String? = ""

    /**
     * One timer per activity; cancel in onDestroy also ends its background thread.
     */
    private val mLoadTimer = Timer()

    /**
     * Back walks the web history first and leaves the screen only when there is no page to return
     * to.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
