/*
 * Hosts the personal page in an X5 web view and connects it to app-wide event buses and to the
 * login check. initView adds the "android" script bridge and sets PERSONAL_INDEX_URL as the
 * default page. It installs a client that hands login-page navigations to VerifyAuthUtil, passes
 * the web view's user agent to HttpUtil, loads the default page and registers the view with
 * WebViewBus. initLiveData subscribes to bus events that run script, pass a face-photo result,
 * reload, reset after logout or navigate. Each use looks up the web view again from the fragment's
 * view, so every handler needs that view to exist.
 */
package com.sw.sma.view

import android.graphics.Bitmap
import android.os.Build
import android.view.View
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
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil

class PersonalFragment : BaseWebViewFileFragment<MyViewModel>() {
    override fun initLayout(): Int? = R.layout.fragment_service_index

    override fun viewModelIsBindActivity(): Boolean = true

    override fun initViewModel(): Class<MyViewModel> = MyViewModel::class.java

    override fun initWebContext(): X5WebView {
        return requireView().findViewById(R.id.webView)
    }

    /**
     * Holds the URL from the most recent onPageStarted call.
     */
    private var mPageStartedUrl: String? = null

    /**
     * Records the most recent login-page URL intercepted in shouldOverrideUrlLoading.
     */
    private var linkName = "";
    override fun initLiveData() {


        // Being sticky, this also runs for a logout posted before the fragment subscribed. It
        // clears the cache and loads the default page, then sets lastUrl to null so a later login
        // check has no remembered page.
        LiveEventBus.get("logoutOK", String::class.java).observeSticky(this, {
            requireView().findViewById<X5WebView>(R.id.webView).clearCache(true)
            LogUtils.d("logoutOK PersonalFragment");
            requireView().findViewById<X5WebView>(R.id.webView)?.loadDefaultURL()
            requireView().findViewById<X5WebView>(R.id.webView).lastUrl = null
        })

        // The payload is wrapped as a javascript: expression and evaluated in the page with no
        // result callback; this LiveEventBus2 channel is also keyed by this class.
        LiveEventBus2.get("jsFun", String::class.java, javaClass).observe(this, { it ->
            requireView().findViewById<X5WebView>(R.id.webView)?.evaluateJavascript(
                "javascript:(${it})",
                null
            )
        })
        // Passes the result string as the single-quoted argument of the page's resultFacePhoto
        // function.
        LiveEventBus2.get("resultFacePhoto", String::class.java, javaClass).observe(this, { it ->
            LogUtils.d("resultFacePhoto $it")
            requireView().findViewById<X5WebView>(R.id.webView)?.loadUrl("javascript:(resultFacePhoto('${it}'))")
        })
        LiveEventBus.get("reLoad2", String::class.java).observe(this, {
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl("javascript:window.location.reload(true)")
        })
        // Loads the default page first and then asks the page to force a reload.
        LiveEventBus.get("reLoadService", String::class.java).observe(this, {
            requireView().findViewById<X5WebView>(R.id.webView).loadDefaultURL()
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl("javascript:window.location.reload(true)")
        })



        // Cookies are synced before deciding. A null or empty URL, one containing
        // LOGIN_PAGE_URL_LOGIN, or one equal to SERVICE_URL triggers WebViewBus.reloadHome instead
        // of loading it; for example "" goes home, while any other URL is loaded directly.
        LiveEventBus2.get("loadURL", String::class.java, javaClass).observe(this, { it ->
            X5OKHttpUtil.syncCookie()
            LogUtils.d("跳转URL it = $it lastURL = ${requireView().findViewById<X5WebView>(R.id.webView).lastUrl}")
            if(it.isNullOrEmpty() || it.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN) || it == Api.getInstance().SERVICE_URL ){
                LogUtils.d("跳转URL 2")
                WebViewBus.instance.reloadHome(this)
            }else{
                LogUtils.d("跳转URL 1")
                requireView().findViewById<X5WebView>(R.id.webView)?.loadUrl(it)
            }
        })
    }

    /**
     * Title bar clicks have no effect on this page.
     */
    override fun onLeftClick(v: View?) {

    }

    override fun onRightClick(v: View?) {

    }

    private var hasTGC = false
    override fun initView() {
        super.initView()
        // The bridge is exposed to page script as the object "android" and is given the web view,
        // this class and the host activity.
        requireView().findViewById<X5WebView>(R.id.webView)
            .addJavascriptInterface(WebJavaScriptInterFace(requireView().findViewById(R.id.webView),javaClass, activity), "android")
        requireView().findViewById<X5WebView>(R.id.webView)
            .initDefaultURL(Api.getInstance().PERSONAL_INDEX_URL)
        requireView().findViewById<X5WebView>(R.id.webView).webViewClient =
            object : CASWebViewClient(requireView().findViewById(R.id.webView), 10000L) {


                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    LogUtils.d("WebViewClient-shouldOverrideUrlLoading() - $url")
                    if (url.startsWith("js://webview?")) {
                        DialogUtils.createSingleButtonDialog(activity, url, null).show()
                        return true
                    }
                    // lastUrl is not updated on this path, so verifyLoginAuth receives the last
                    // non-login URL that passed through this method.
                    if(url.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN)){

                        this@PersonalFragment.linkName = url

                        LogUtils.i(javaClass.name ," 去验证之前的 URL = ${webView.lastUrl}")

                        VerifyAuthUtil.verifyLoginAuth(this@PersonalFragment.getActivity(), webView.lastUrl)
                        return true
                    }else{
                        LogUtils.i("正常访问 URL = $url")
                        webView.lastUrl = url
                        X5OKHttpUtil.syncCookie()
                        LogUtils.i("正常访问 Cookie = ${CookieUtilsKt.getCookiesString()}")
                    }

                    // If the base client consumes the URL, the loading dialog opened in
                    // onPageStarted is dismissed here.
                    val override = super.shouldOverrideUrlLoading(view, url);
                    if(override){
                        Utils.getInstance().dismissLoadingDialog()
                    }

                    return override;
                }

                override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                    LogUtils.d("WebViewClient-onPageStarted() - $url")


                    // mPageStartedUrl is recorded only after the base handler has run.
                    super.onPageStarted(webView, url, favicon)
                    mPageStartedUrl = url
                    if (url.startsWith("http") || url.startsWith("https")) { //忽略js、file、about等
                        Utils.getInstance().showLoadingDialog(activity)
                    }
                }
            }

        // From Lollipop on, third-party cookies are accepted for this web view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val manager = CookieManager.getInstance();
            manager.setAcceptThirdPartyCookies(requireView().findViewById(R.id.webView), true);
        }
        // The web view's own user agent string is handed to HttpUtil.setUserAgent.
        var ua = requireView().findViewById<X5WebView>(R.id.webView).settings.userAgentString
        HttpUtil.setUserAgent(ua)
        LogUtils.d("User-Agent", ua);

        // Loading comes after the client and bridge are installed, so the first page already
        // passes through the login interception and can call the bridge.
        requireView().findViewById<X5WebView>(R.id.webView).loadDefaultURL()
        // Undone in onDestroy by unRegisterWebViewBus.
        registerWebViewBus(this, requireView().findViewById(R.id.webView))
    }


    /**
     * Moves the web view back one history entry; public so the host can route back presses here.
     */
    fun onBackPressed(){
        requireView().findViewById<X5WebView>(R.id.webView)?.goBack()
    }


    override fun onDestroy() {
        unRegisterWebViewBus(this)
        super.onDestroy()
    }


}
