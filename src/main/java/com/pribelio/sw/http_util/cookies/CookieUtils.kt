/*
 * Copies cookies from PersistentCookieStore into the cookie managers of the system WebView and of
 * the X5 (com.tencent.smtt.sdk) WebView, builds one string from those cookies, and clears WebView
 * cookies and caches. Each sync reads the store, writes every cookie under its own domain with its
 * Path, writes JSESSIONID and CUS_JSESSIONID a second time with a Domain attribute, and then
 * persists the result. Persisting uses flush() on API 21 and later and CookieSyncManager on older
 * releases. The store is the same one OkHttpUtilsKt's cookie jar writes into, so a sync only
 * carries cookies that HTTP calls have already received.
 */
package com.pribelio.sw.http_util.cookies

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.blankj.utilcode.util.LogUtils
import com.privolin.config.getAppContext

/**
 * cookie管理
 */
object CookieUtilsKt {

    /**
     * The cookie string is built again on every read. The JvmName is needed because the default
     * JVM getter name would clash with the getCookiesString() function below.
     */
    val cookiesString: String
        @JvmName("cookiesStringValue") get() = getCookiesString()

    /**
     * 返回cookie字符串
     */
    fun getCookiesString(): String {
        val cookieStore = PersistentCookieStore.getInstance(getAppContext())
        val cookies = cookieStore.cookies
        var cookieString = ""
        // Cookies are joined in the order the store returns them, and an empty store gives "". For
        // a JSESSIONID cookie whose path is /, the output holds its string form twice: first with
        // Path=/ and then with Path=/userserver/.
        for (cookie in cookies) {
            val td = cookie.toString() + ";" + "Path=" + cookie.path + ";"
            cookieString += td

            if (cookie.name == "JSESSIONID") {
                cookieString += "$cookie;Path=/userserver/;"
            }

            if (cookie.name == "CUS_JSESSIONID") {
                cookieString += "$cookie;Path=/pacserver/;"
            }
        }

        return cookieString
    }

    /**
     * PersistentCookieStore
     * WebView加载web资源时，同步Cookie
     */
    fun syncCookie(context: Context) {
        val cookieManager = CookieManager.getInstance()
        // Cookies must be accepted before setCookie is called, or the manager may drop the writes
        // below.
        cookieManager.setAcceptCookie(true)
        val cookieStore = PersistentCookieStore.getInstance(context)
        val cookies = cookieStore.cookies
        for (cookie in cookies) {
            val td = cookie.toString() + ";" + "Path=" + cookie.path + ";"
            LogUtils.i(
                this.javaClass.name, "syncCookie 最终 = {" + cookie.name + "}"
            )
            // The two session cookies get an extra entry with Domain=.<domain>. Under the cookie
            // standard a leading-dot Domain also matches subdomains, so the WebView sends them to
            // hosts under that domain as well as to the exact host written at 64.
            if (cookie.name == "JSESSIONID" || cookie.name == "CUS_JSESSIONID") {
                LogUtils.e("syncCookie " + cookie.name)
                cookieManager.setCookie(
                    cookie.domain,
                    td + "Domain=." + cookie.domain
                )
            }
            cookieManager.setCookie(cookie.domain, td)
        }

        // Without this step the cookies may stay only in memory. CookieSyncManager.createInstance
        // must run before getInstance, or getInstance throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * 清除WebView缓存
     */
    fun clearWebViewCache(context: Context, webView: WebView) {
        // 清除cookie
        clearCookie(context)
        // Clients are detached and JavaScript is switched off after the cookies are cleared, so
        // the WebView no longer calls back into app code.
        webView.webChromeClient = null
        webView.webViewClient = null
        webView.settings.javaScriptEnabled = false
        // 清除web资源的缓存
        webView.clearCache(true)
    }

    /**
     * 清空cookie
     */
    fun clearCookie(context: Context) {
        // 同步一下cookie
        CookieSyncManager.createInstance(context)
        val cookieManager: CookieManager = CookieManager.getInstance()
        // This removes every cookie held by the system WebView. It does not touch
        // PersistentCookieStore, so a later syncCookie writes the stored cookies back.
        cookieManager.removeAllCookie()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
        }
    }

    //X5WebView
    /**
     * PersistentCookieStore
     * WebView加载web资源时，同步X5Cookie
     */
    fun syncX5Cookie(context: Context) {
        // Follows the same steps as syncCookie but writes to the X5 cookie manager, so the X5
        // WebView gets its own copy of the stored cookies.
        val cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookieStore = PersistentCookieStore.getInstance(context)
        val cookies = cookieStore.cookies
        for (cookie in cookies) {
            val td = cookie.toString() + ";" + "Path=" + cookie.path + ";"
            LogUtils.i(
                this.javaClass.name, "syncCookie X5 最终 = {" + cookie.name + "}"
            )
            if (cookie.name == "JSESSIONID" || cookie.name == "CUS_JSESSIONID") {
                LogUtils.e("syncCookie " + cookie.name + " Domain= " + cookie.domain)
                cookieManager.setCookie(
                    cookie.domain,
                    td + "Domain=." + cookie.domain
                )
            }
            cookieManager.setCookie(cookie.domain, td)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush()
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * X5清楚缓存
     */
    fun clearX5WebViewCache(context: Context, webView: com.tencent.smtt.sdk.WebView) {
        clearCookie(context)
        webView.clearCache(true)
        webView.setWebChromeClient(null)
        webView.setWebViewClient(null)
        webView.settings.setJavaScriptEnabled(false)
    }

    /**
     * X5清空cookie
     */
    fun clearX5Cookie(context: Context) {
        // The X5 CookieSyncManager is created before the manager is used, following the same
        // pattern as clearCookie.
        com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
        val cookieManager: com.tencent.smtt.sdk.CookieManager =
            com.tencent.smtt.sdk.CookieManager.getInstance()
        cookieManager.removeAllCookie()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush()
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync()
        }
    }
}
