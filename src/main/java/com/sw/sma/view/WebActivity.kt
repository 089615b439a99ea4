/*
 * Hosts an X5WebView that loads the URL passed in the launching Intent's data extra and bridges
 * that page to native code. initView registers the android JavaScript interface and installs a
 * CASWebViewClient. That client ends the screen on completion URLs and hands login-page
 * navigations to VerifyAuthUtil. initView also picks the header layout and title from the URL,
 * then registers the web view on the event bus. initLiveData pushes status bar colours and
 * event-bus results into the page as JavaScript, and onDestroy unregisters the bus.
 */
package com.sw.sma.view

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.widget.LiveEventBus2
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.javaScriptInterFace.registerWebViewBus
import com.sw.sma.javaScriptInterFace.unRegisterWebViewBus
import com.sw.sma.viewModel.WebViewModel
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.sdk.WebView
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import kotlinx.android.synthetic.main.activity_web.*

/**
 * 处理webview界面widget栏目跳转页面
 */
class WebActivity: BaseWebViewFileActivity<WebViewModel>(){
    override fun initWebContext(): X5WebView {
        return findViewById(R.id.webView)
    }

    override fun initLayout(): Int {
        return R.layout.activity_web
    }

    override fun initViewModel(): Class<WebViewModel> {
        return WebViewModel::class.java
    }

    override fun initLiveData() {
        // The status bar colour comes from viewModel.statusBarColor, and handler below also writes
        // to it, so a message posted to handler recolours the bar through this observer.
        viewModel?.statusBarColor?.observe(this, Observer {
            ImmersionBar.with(this)
                .statusBarColor(it)
                .autoDarkModeEnable(true)
                .fullScreen(false)
                .init()
        })

        // 执行js方法
        LiveEventBus.get("jsFun", String::class.java).observe(this, Observer {
            // The payload is wrapped as javascript:(payload), so senders must post a complete
            // expression; for example, foo(1) runs as javascript:(foo(1)).
            findViewById<X5WebView?>(R.id.webView)?.evaluateJavascript(
                "javascript:($it)", null
            )
        })

        // This result is inserted unquoted, so the string must already be valid JavaScript such as
        // a JSON object. The two results below are wrapped in single quotes and reach the page as
        // string literals.
        LiveEventBus2.get("resultAliFace", String::class.java,javaClass).observe(this) {
            // 蚂蚁人脸识别结果
            findViewById<X5WebView?>(R.id.webView)?.loadUrl("javascript:(resultAliFace($it))")
        }

        LiveEventBus2.get("resultSilentFace", String::class.java,javaClass).observe(this) {
            // 静默识别
            findViewById<X5WebView?>(R.id.webView)?.loadUrl("javascript:(resultSilentFace('$it'))")
        }

        LiveEventBus2.get("resultFacePhoto", String::class.java,javaClass).observe(this) {
            // 静默识别/拍照
            findViewById<X5WebView?>(R.id.webView)?.loadUrl("javascript:(resultFacePhoto('$it'))")
        }

        mTitleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(view: View) {
                // The back arrow steps back through web history and closes the screen only when
                // there is no history left. mViewBack and the hardware back key behave the same
                // way.
                if (!findViewById<X5WebView>(R.id.webView).canGoBack()) finish()
                else webView.goBack()
            }

            override fun onTitleClick(view: View) {
            }

            override fun onRightClick(view: View) {
            }

        })
    }
    private var mPageStartedUrl: String? = null
    // Casts each message's obj to String and stores it in statusBarColor, which the observer in
    // initLiveData applies through ImmersionBar. A non-String obj throws ClassCastException.
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            viewModel?.statusBarColor?.value = msg.obj as String
        }
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
    }

    override fun initView()
    {
        super.initView()

        findViewById<View>(R.id.mViewBack)?.setOnClickListener {
            if (!findViewById<X5WebView>(R.id.webView).canGoBack()) finish()
            else webView.goBack()
        }

        // 接收参数
        val url: String = intent.getStringExtra("data")!!
        // The Intent must carry a data extra, because the !! above throws otherwise. The bridge is
        // registered under the name android before any load, so the first page can already call
        // it.
        findViewById<X5WebView>(R.id.webView).addJavascriptInterface(
            WebJavaScriptInterFace(findViewById<X5WebView>(R.id.webView), javaClass,this@WebActivity), "android")
        findViewById<X5WebView>(R.id.webView).initDefaultURL(url)
        // 添加监听 判断连接是否是所需要的 如果是 则退出
        findViewById<X5WebView>(R.id.webView).webViewClient = object : CASWebViewClient(findViewById<X5WebView>(R.id.webView),10000)
        {
            // Every navigation first sets isApp to 1 in sessionStorage and then takes one of three
            // paths. Completion URLs end the screen with RESULT_OK, and non-login URLs load
            // normally. Login-page URLs go to verification instead of loading.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {

                webView?.evaluateJavascript("sessionStorage.setItem('isApp','1');",null)
                LogUtils.e("webview shouldOverrideUrlLoading Url = $url")

                // 如果是注册提交页面 或者注册完成页面 或者服务页初始化页面，则表示注册完成，退出回到我的页面
                if ((url != null && url.startsWith(Api.getInstance().CAS_HOST + "/userserver/user/prsn/register/rgtComplete"))
                    || (url != null  && url.startsWith(Api.getInstance().CAS_HOST + "/userserver/user/userEtpsRegister/etpsRegisterNoCardCompleteShow"))
                    || (url != null  && url.startsWith(Api.getInstance().SERVICE_URL))) {
                    finishResult(Activity.RESULT_OK)
                    // Returning true keeps the web view from loading the completion page itself.
                    return true
                }

                // 继续访问跳转 Url
                else return if (url != null && !url.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN)) {

                    LogUtils.d("正常访问 URL = $url")
                    // Records the last normally loaded page so the verification branch can pass it
                    // on.
                    webView.lastUrl = url
                    X5OKHttpUtil.syncCookie()
                    super.shouldOverrideUrlLoading(view, url)
                } else {
                    // 用以验证的 URL
                    LogUtils.d(" 去验证之前的 URL = ${webView.lastUrl} mPageStartedUrl = $mPageStartedUrl")

                    // Verification receives mPageStartedUrl only when it is set and is not the
                    // service URL, a dist/?backData page or a cas/login page. Otherwise it
                    // receives lastUrl. In both cases the screen finishes in the callback.
                    if (mPageStartedUrl != null
                        && mPageStartedUrl != Api.getInstance().SERVICE_URL
                        && !mPageStartedUrl!!.contains("dist/?backData")
                        && !mPageStartedUrl!!.contains("cas/login")
                    ) {
                        // 验证登录
                        VerifyAuthUtil.verifyLoginAuth(activity, mPageStartedUrl, true) {
                            finish()
                        }
                    } else {
                        VerifyAuthUtil.verifyLoginAuth(activity, webView.lastUrl, true) {
                            finish()
                        }
                    }

                    // Returning true means the login page is never loaded in this web view.
                    true
                }
            }
        }

        // An empty URL loads nothing and leaves the title bar and back view as the layout sets
        // them.
        if (url.isNotEmpty()) {
            // 扫码登录页面需附加请求头
            if (url.startsWith("https://" + Api.getInstance().HOST + "/zsdyckserver/qrcode/init")) {
                // Only the QR-code login page gets the app-requested-with header, together with
                // the layout that hides the title bar and shows the floating back view. Any other
                // URL loads plainly under the visible title bar.
                val header: MutableMap<String, String> = LinkedHashMap()
                header["app-requested-with"] = Api.getInstance().HEADER.toString()
                LogUtils.d("触发 webview loadUrl 1")
                webView.loadUrl(url, header)
                mTitleBar.visibility = View.GONE
                mViewBack.visibility = View.VISIBLE
            } else {
                LogUtils.d("触发 webview loadUrl 2")
                webView.loadUrl(url)
                mTitleBar.visibility = View.VISIBLE
                mViewBack.visibility = View.GONE
            }
        }

        // 判断当前需要显示什么标题
        if (url.contains(Api.getInstance().REG_URL)) {  // 注册

            // The tests run in the order registration, forgotten username, forgotten password,
            // feedback. A URL containing several of these paths gets the title of the first match.
            titleBar?.title = "注册"
        } else if (url.contains(Api.getInstance().FORGET_USERNAME_URL)) {   // 忘记用户名

            titleBar?.title = "忘记用户名"
        } else if (url.contains(Api.getInstance().FORGET_PASSWORD_URL)) {   // 忘记密码

            titleBar?.title = "忘记密码"
        } else if (url.contains(Api.getInstance().FEEDBACK_URL)){
            // The feedback page hides the title bar that the load step above made visible for
            // non-QR URLs. It switches to the floating back view and reapplies ImmersionBar with
            // its default settings.
            titleBar?.title = ""
            findViewById<TitleBar?>(R.id.mTitleBar)?.visibility = View.GONE
            ImmersionBar.with(this).init()
            mViewBack.visibility = View.VISIBLE
        } else { // 其他
            titleBar?.title = ""
        }

        // 注册js回调事件
        registerWebViewBus(this, webView)
    }

    override fun onDestroy() {
        // 解除注册
        unRegisterWebViewBus(this)
        // Pairs with the registerWebViewBus call at the end of initView and runs before the base
        // class teardown.
        super.onDestroy()
    }

    //点击返回上一页面而不是退出浏览器
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key in every case and returns true even after finish(). Other keys go
        // to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webView.canGoBack()) finish()
            else webView.goBack()
            true
        } else super.onKeyDown(keyCode, event)
    }
}
