/*
 * Hosts a real-name verification web page in an X5 web view and connects it to native code through
 * event-bus channels and a JavaScript interface. initLiveData turns bus messages into JavaScript
 * calls on the page: a raw script, a liveness result and a face-photo result. A logout message
 * clears cookies and the login flag, then closes the screen. initView installs a web client that
 * sends navigations down one of three paths: a dialog, the login-verification flow, or normal
 * loading with cookie sync. It then loads the default URL one second later through a timer, which
 * onDestroy cancels.
 */
package com.sw.sma.view

import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.welbera.base.widget.LiveEventBus2
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.javaScriptInterFace.registerWebViewBus
import com.sw.sma.javaScriptInterFace.unRegisterWebViewBus
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import kotlinx.android.synthetic.main.activity_real_name_auth.*
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class RealNameAuthActivity : BaseWebViewFileActivity<BaseViewModel>() {

    private var mPageStartedUrl: String? = null
    var lastURL: String = ""
    private var linkName: String = ""
    private var hasTGC: Boolean = false
    private val mLoadTimer = Timer()

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int? {
        return R.layout.activity_real_name_auth
    }

    override fun initLiveData() {
        LogUtils.d("X5Cookies.instance.getAppContext()?.cacheDir = ${X5Cookies.instance.appContext?.cacheDir}")

        // JS 调用原生方法
        LiveEventBus.get("jsFun", String::class.java).observe(this, Observer {
            // The payload is script text, not data; wrapping it in parentheses runs it as a single
            // expression on the page.
            webView?.loadUrl("javascript:($it)")
        })

        // CAS 安全退出成功
        LiveEventBus.get("logoutOK", String::class.java).observe(this, Observer {
            // Cookies and the login flag are cleared before the empty getUserInfo event is posted,
            // so that event goes out only once the session is gone.
            X5Cookies.instance.clearAll()
            CASInfoUtil.instance.setIsLogin(false)
            LiveEventBus.get<String>("getUserInfo").post("")

            Utils.getInstance().dismissLoadingDialog()
            finish()
        })

        // 活体检测认证结果回调 | 认证结果返回
        LiveEventBus2.get("resultSilentFace", String::class.java, this::class.java).observe(this, Observer {
            // JSONObject.quote turns the result into a quoted JavaScript string literal, so quotes
            // or newlines in the payload cannot break the call.
            webView?.loadUrl("javascript:(resultSilentFace(${JSONObject.quote(it)}))")
        })

        // 人脸识别抓拍结果回调 | 拍照回调给前端
        LiveEventBus2.get("resultFacePhoto", String::class.java, this::class.java).observe(this, Observer {
            webView?.loadUrl("javascript:(resultFacePhoto(${JSONObject.quote(it)}))")
        })
    }

    override fun initView() {
        ImmersionBar.with(this).init()
        mViewBack?.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }

        // Page scripts reach the native bridge under the name "android".
        webView.addJavascriptInterface(WebJavaScriptInterFace(webView, this::class.java, this), "android")
        webView.initDefaultURL(Api.instance.REAL_NAME_AUTH_URL)
        webView.webViewClient = object : CASWebViewClient(webView, 10000L) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                when {
                    url.startsWith("js://webview?") -> {
                        DialogUtils.createSingleButtonDialog(this@RealNameAuthActivity, url, null).show()
                        return true
                    }
                    // Any URL that does not contain the login-page path is treated as ordinary
                    // navigation.
                    !url.contains(Api.instance.LOGIN_PAGE_URL_LOGIN) -> {
                        LogUtils.i( "正常访问 URL = $url")
                        lastURL = url
                        webView.lastUrl = lastURL
                        X5OKHttpUtil.syncCookie()
                        // When the base client takes over the URL itself, no page load follows to
                        // hide the spinner, so it is dismissed here.
                        return super.shouldOverrideUrlLoading(view, url)
                                .also { if (it) Utils.getInstance().dismissLoadingDialog() }
                    }
                    else -> {
                        // On a redirect to login, lastURL is reset to the verification page so the
                        // flow returns here after verifyLoginAuth. webView.lastUrl and linkName
                        // keep the actual login URL that was requested.
                        lastURL = Api.instance.REAL_NAME_AUTH_URL
                        webView.lastUrl = url
                        linkName = url
                        LogUtils.i(javaClass.name, " 去验证之前的 URL = $lastURL")
                        VerifyAuthUtil.verifyLoginAuth(this@RealNameAuthActivity, lastURL)
                        return true
                    }
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                LogUtils.d("WebViewClient-onPageStarted() - $url")
                super.onPageStarted(view, url, favicon)
                mPageStartedUrl = url
                if (url.startsWith("http") || url.startsWith("https")) {
                    Utils.getInstance().showLoadingDialog(this@RealNameAuthActivity)
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        webView.settings.let {
            val userAgent = it.userAgentString
            HttpUtil.setUserAgent(userAgent)
            LogUtils.d("User-Agent", userAgent)
        }

        // TimerTask runs off the main thread, so the load is posted to the UI thread after 1000
        // ms. The isFinishing check skips the load if the screen closed in the meantime.
        mLoadTimer.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (isFinishing) return
                        Utils.getInstance().showLoadingDialog(this@RealNameAuthActivity)
                        webView.loadDefaultURL()
                    }
                })
            }
        }, 1000)

        registerWebViewBus(this, webView);
    }

    override fun onDestroy() {
        // Cancelling the timer keeps a pending load from firing into a destroyed activity.
        mLoadTimer.cancel()
        unRegisterWebViewBus(this);
        super.onDestroy()
    }

    /**
     * Back steps through the page history first and leaves the screen only when no history
     * remains.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun initWebContext(): X5WebView? {
        return webView
    }
}
