/*
 * Hosts a web-based service page in an X5 WebView and connects app-wide event-bus messages to
 * actions on that page. `initView` exposes a JavaScript bridge, sets the default URL and installs
 * a custom client that diverts login-page navigations into a login check. It then loads the
 * default page and registers the view with the WebView bus, and `onDestroy` unregisters it.
 * `initLiveData` subscribes to logout, JavaScript-call, face-photo, reload and load-URL events.
 * Every handler reaches the view through `requireView()`, so events must arrive while the
 * fragment's view exists.
 */
package com.sw.sma.view

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import androidx.lifecycle.LifecycleOwner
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
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import kotlinx.android.synthetic.main.fragment_service_index.view.webView
import org.json.JSONObject

class ServiceFragment : BaseWebViewFileFragment<MyViewModel>() {
    /**
     * Set to the login-page URL most recently intercepted in `shouldOverrideUrlLoading`.
     */
    private var linkName: String = ""
    /**
     * Written on every page start with that page's URL.
     */
    private var mPageStartedUrl: String? = null
    private var hasTGC = false

    override fun initLayout(): Int? {
        return R.layout.fragment_service_index
    }

    override fun initViewModel(): Class<MyViewModel> {
        return MyViewModel::class.java
    }

    override fun initLiveData() {
        val owner: LifecycleOwner = this

        /**
         * 退出登录监听
         */
        LiveEventBus.get("logoutOK", String::class.java).observeSticky(owner, Observer {
            // Observed sticky, so a logout posted before this subscription is still delivered. The
            // handler clears the cache, returns to the default URL and resets `lastUrl`, so a
            // later login check is not sent back to the previous user's page.
            requireView().webView.clearCache(true)
            LogUtils.d("logoutOK serviceFragment")
            (requireView().webView)?.loadDefaultURL()
            requireView().findViewById<X5WebView>(R.id.webView).lastUrl = null
        })

        /**
         * 调用JS的方法
         */
        LiveEventBus2.get("jsFun", String::class.java, javaClass).observe(owner, {
            (requireView().webView)?.loadUrl("javascript:($it)")
        })

        /**
         * 拍照信息结果监听
         */
        LiveEventBus2.get("resultFacePhoto", String::class.java, javaClass).observe(owner, {
            // The result is wrapped with `JSONObject.quote` so it becomes a valid JavaScript
            // string literal; for example, `a"b` is passed as `"a\"b"`.
            LogUtils.d("resultFacePhoto $it")
            (requireView().webView)?.loadUrl("javascript:(resultFacePhoto(${JSONObject.quote(it)}))")
        })

        /**
         * 刷新当前页
         */
        LiveEventBus.get("reLoad2", String::class.java).observe(owner, {
            requireView().webView.loadUrl("javascript:window.location.reload(true)")
        })

         /**
         * 重新加载服务首页
         */
        LiveEventBus.get("reLoadService", String::class.java).observe(owner, {
            // The default URL is loaded first, and then a forced reload is run in the page.
            requireView().webView.loadDefaultURL()
            requireView().webView.loadUrl("javascript:window.location.reload(true)")
        })

        /**
         * 在webView中加载指定url
         */
        LiveEventBus2.get("loadURL", String::class.java, javaClass).observe(owner, {
            // Cookies are synced before any navigation this event triggers.
            X5OKHttpUtil.syncCookie()
            LogUtils.d("跳转URL it = $it lastURL = ${requireView().webView.lastUrl}")

            // A null or empty value, any URL containing the login path, or exactly `SERVICE_URL`
            // sends the view home through `reloadHome`. Any other URL is loaded directly.
            if (it.isNullOrEmpty()
                || it.contains(other = Api.instance.LOGIN_PAGE_URL_LOGIN)
                || (it == Api.instance.SERVICE_URL)
            ) {
                LogUtils.d("跳转URL 2")
                WebViewBus.instance.reloadHome(this)
            } else {
                LogUtils.d("跳转URL 1")
                requireView().webView?.loadUrl(it)
            }
        })
    }

    override fun initView() {
        // Page scripts can reach the bridge as `window.android`. It is added before the first load
        // below.
        requireView().webView.addJavascriptInterface(
            WebJavaScriptInterFace(requireView().webView, javaClass, activity), "android"
        );

        requireView().webView.initDefaultURL(Api.instance.SERVICE_INDEX_URL)
        requireView().webView
            .setWebViewClient(object :
                CASWebViewClient(requireView().webView, 10000L) {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                    if (url.startsWith("js://webview?")) {
                        DialogUtils.createSingleButtonDialog(activity, url, null)
                            .show();
                        return true
                    }

                    // For non-login URLs, the URL is stored as `lastUrl`, cookies are synced and
                    // the base client decides. When the base client reports that it handled the
                    // URL, the loading dialog shown in `onPageStarted` is dismissed here.
                    if (!url.contains(Api.instance.LOGIN_PAGE_URL_LOGIN)) {
                        LogUtils.i("正常访问 URL = $url")
                        webView.lastUrl = url  //上一个地址
                        X5OKHttpUtil.syncCookie()
                         val shouldOverrideUrlLoading =
                            super.shouldOverrideUrlLoading(view, url)
                        if (shouldOverrideUrlLoading) {
                            Utils.getInstance().dismissLoadingDialog()
                        }
                        return shouldOverrideUrlLoading
                    } else {
                        //跳转到登录页时先校验登录状态
                        linkName = url
                        LogUtils.i(
                            javaClass.name,
                            " 去验证之前的 URL = ${webView.lastUrl}"
                        )
                        // The navigation to the login page is blocked by returning true. The login
                        // state is then verified with the last non-login URL as the page to return
                        // to.
                        VerifyAuthUtil.verifyLoginAuth(activity, webView.lastUrl)
                        return true
                    }
                }

                override fun onPageStarted(
                    view: WebView,
                    url: String,
                    favicon: Bitmap?
                ) {
                    LogUtils.d("WebViewClient-onPageStarted() - $url")
                    super.onPageStarted(view, url, favicon)
                    mPageStartedUrl = url
                    // The loading dialog is shown only for URLs starting with `http`.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        Utils.getInstance().showLoadingDialog(activity)
                    }
                }


            })
        // Third-party cookies are accepted only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(requireView().webView, true)
        }
        val userAgentString = requireView().webView.settings.userAgentString
        // The WebView's user agent is copied to `HttpUtil` so that native HTTP requests identify
        // themselves the same way.
        HttpUtil.setUserAgent(userAgentString)
        LogUtils.d("User-Agent", userAgentString)

        // The default page is loaded only after the client and bridge are installed, so the first
        // navigation already passes through the interception above.
        requireView().webView.loadDefaultURL()
        registerWebViewBus(this, requireView().webView)
    }

    fun onBackPressed() {
        requireView().webView!!.goBack()
    }

    override fun onDestroy() {
        // The fragment is unregistered from the WebView bus before the base teardown runs.
        unRegisterWebViewBus(this)
        super.onDestroy()
    }

    override fun onLeftClick(v: View?) {

    }

    override fun onRightClick(v: View?) {

    }

    override fun initWebContext(): X5WebView {

        // Returns the same `webView` instance that all the handlers above operate on.
        return requireView().webView
    }

    override fun viewModelIsBindActivity(): Boolean {
        return true
    }
}
