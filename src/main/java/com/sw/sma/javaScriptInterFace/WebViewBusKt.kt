package com.sw.sma.javaScriptInterFace

import android.app.Activity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ThreadUtils
import com.sw.sma.widget.X5WebView

/**
 * Activity Non-null call
 */
inline fun Activity.registerWebViewBus(webView: X5WebView?) {
    // The bus is updated on a cached pool thread, so the entry may not exist yet when this call
    // returns.
    ThreadUtils.getCachedPool().submit(Runnable {
        WebViewBus.instance.register(this, webView)
    })
}

inline fun Fragment.registerWebViewBus(webView: X5WebView?) {
    ThreadUtils.getCachedPool().submit(Runnable {
        WebViewBus.instance.register(this, webView)
    })
}

inline fun Activity.unRegisterWebViewBus() {
    ThreadUtils.getCachedPool().submit(Runnable {
        WebViewBus.instance.unRegister(this)
    })
}

inline fun Fragment.unRegisterWebViewBus() {
    ThreadUtils.getCachedPool().submit(Runnable {
        WebViewBus.instance.unRegister(this)
    })
}

/** The same calls with the Activity or Fragment as first argument, as the screens write them. */
@JvmName("registerWebViewBusOf") fun registerWebViewBus(activity: Activity, webView: X5WebView?) = activity.registerWebViewBus(webView)
@JvmName("registerWebViewBusOf") fun registerWebViewBus(fragment: Fragment, webView: X5WebView?) = fragment.registerWebViewBus(webView)
@JvmName("unRegisterWebViewBusOf") fun unRegisterWebViewBus(activity: Activity) = activity.unRegisterWebViewBus()
@JvmName("unRegisterWebViewBusOf") fun unRegisterWebViewBus(fragment: Fragment) = fragment.unRegisterWebViewBus()
