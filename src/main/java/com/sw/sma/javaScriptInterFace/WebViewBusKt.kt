package com.sw.sma.javaScriptInterFace

import android.app.Activity
import androidx.fragment.app.Fragment

import com.sw.sma.widget.X5WebView

/**
 * Activity Non-null call
 */
inline fun Activity.registerWebViewBus(webView: X5WebView?) {
    // The bus is updated on the calling thread, so the entry exists when this call returns.
    Runnable {
        WebViewBus.instance.register(this, webView)
    }.run()
}

inline fun Fragment.registerWebViewBus(webView: X5WebView?) {
    Runnable {
        WebViewBus.instance.register(this, webView)
    }.run()
}

inline fun Activity.unRegisterWebViewBus() {
    Runnable {
        WebViewBus.instance.unRegister(this)
    }.run()
}

inline fun Fragment.unRegisterWebViewBus() {
    Runnable {
        WebViewBus.instance.unRegister(this)
    }.run()
}

/** The same calls with the Activity or Fragment as first argument, as the screens write them. */
@JvmName("registerWebViewBusOf") fun registerWebViewBus(activity: Activity, webView: X5WebView?) = activity.registerWebViewBus(webView)
@JvmName("registerWebViewBusOf") fun registerWebViewBus(fragment: Fragment, webView: X5WebView?) = fragment.registerWebViewBus(webView)
@JvmName("unRegisterWebViewBusOf") fun unRegisterWebViewBus(activity: Activity) = activity.unRegisterWebViewBus()
@JvmName("unRegisterWebViewBusOf") fun unRegisterWebViewBus(fragment: Fragment) = fragment.unRegisterWebViewBus()
