package com.sw.sma.javaScriptInterFace

import android.app.Activity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.widget.X5WebView
import com.pribelio.sw.http_util.http.OkHttpUtilsKt
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

/**
 * A stack of maps, one per registered Activity. Each map is keyed by the registering class name
 * and holds a weak reference to its web view, so registration does not keep the view alive.
 */
class WebViewBus {
    private val list: ArrayList<HashMap<String, WeakReference<X5WebView>?>> = ArrayList()//底层集合数组，的存储数据

    /**
     * 注册
     * @param context Any 任何对象可注册
     */
    fun register(context: Any, webView: X5WebView?) {
        LogUtils.d("WebViewBus 注册 ${context.javaClass.name} ")
        // The first registration, or any non-Fragment, pushes a new map. A Fragment joins the top
        // map. Example: ActivityA, then FragmentB, then ActivityC gives two maps: {A, B} and {C}.
        if (list.size == 0 || context !is Fragment) {//没有数据或者注入的不是 Fragment 直接构建新的
            val map = HashMap<String, WeakReference<X5WebView>?>() //info holds map
            map[context.javaClass.name] = WeakReference(webView)
            list.add(map)
        } else {//有数据 且注入的是 Fragment
            val map = list[list.lastIndex]
            // A second registration from the same class overwrites the earlier entry in that map.
            map[context.javaClass.name] = WeakReference(webView)
        }
    }

    /**
     * 取消注册
     * @param context Any 任何注册的对象
     */
    fun unRegister(context: Any) {
        if (list.size > 0) {
            LogUtils.d("WebViewBus 反注册 ${context.javaClass.name}")
            // An Activity removes the whole map it pushed, including Fragments registered into it. Anything
            // else removes only its own key, and only from the top map.
            if (context is Activity) {
                val index = list.indexOfLast { it.containsKey(context.javaClass.name) }
                if (index >= 0) list.removeAt(index)
            } else {
                if (list[list.lastIndex].containsKey(context.javaClass.name)) {
                    list[list.lastIndex].set(context.javaClass.name, null)
                    list[list.lastIndex].remove(context.javaClass.name)
                }
            }
        }
    }

    /**
     * 获取集合的第一个数据-第一个数据便是主 fragment
     */
    fun getHomeWebViews(): HashMap<String, WeakReference<X5WebView>?>? {
        return if (list.size == 0) {
            null
        } else {
            // Index 0 is the first map ever pushed, which is treated as home.
            list[0]
        }
    }

    /**
     *  重新加载 主页面
     */
    fun reloadHome() {
        getHomeWebViews()?.values?.forEach {
            if (it?.get() != null) {
                it.get()?.loadDefaultURL()
            }
        }
    }

    /**
     *  重新加载 主页面
     * @param context Any 注册过 webView 的对象
     */
    fun reloadHome(context: Any) {
        list.forEach { map ->
            if (map.containsKey(context.javaClass.name)) {
                map[context.javaClass.name]?.apply {
                    if (get() != null) {
                        get()?.loadDefaultURL()
                    }
                }
            }
        }
    }

    /**
     *  加载对应的 对象
     * @param context Any 注册过 webView 的对象
     */
    fun reload(context: Any) {
        list.forEach { map ->
            if (map.containsKey(context.javaClass.name)) {
                map[context.javaClass.name]?.apply {
                    if (get() != null) {
                        get()?.reload()
                    }
                }
            }
        }
    }

    /**
     * 获取集合的顶部数据
     */
    fun getTopWebViews(): HashMap<String, WeakReference<X5WebView>?>? {
        return if (list.size > 0) {
            list[list.lastIndex]
        } else null
    }

    /**
     * 获取对象注册的 webView（取第一个匹配的数据）
     */
    fun getWebView(context: Any): X5WebView? {
        // Keys are class names, so instances of one class share a key. The oldest matching map
        // wins.
        val hashMaps: WeakReference<X5WebView>? = if (list.size > 0) {
            val mDatas = ArrayList<HashMap<String, WeakReference<X5WebView>?>>()
            list.forEach {
                if (it.containsKey(context.javaClass.name)) {
                    mDatas.add(it)
                }
            }
            if (mDatas.isEmpty()) {
                null
            } else {
                mDatas[0][context.javaClass.name]
            }
        } else {
            null
        }
        return hashMaps?.get()
    }

    /**
     * 集合的顶部数据-发送 js 方法
     */
    fun sendJSFunByTopWebViews(jsFun: String) {
        // Only the top map receives the script.
        getTopWebViews()?.forEach {
            if (it.value != null) {
                it.value?.get()?.sendJS(jsFun)
            }
        }
    }


    /**
     * 对象注册的 webView-发送 js 方法
     * @param context Any 注册过 webView 的对象
     * @param jsFun String JS 字符串
     */
    fun sendJSFunByWebView(context: Any, jsFun: String) {
        val mDatas = ArrayList<HashMap<String, WeakReference<X5WebView>?>>()
        list.forEach {
            if (it.containsKey(context.javaClass.name)) {
                mDatas.add(it)
            }
        }
        // Unlike getWebView, every map holding this class name receives the script.
        mDatas.forEach {
            it[context.javaClass.name]?.apply {
                if (get() != null) {
                    get()?.sendJS(jsFun)
                }
            }
        }
    }

    /**
     * 指定 webView 加载 url
     * @param context Any 注册过 webView 的对象
     * @param url String 链接
     * @param headerMap HashMap<String, String>? Header
     */
    fun loadUrlByWebView(context: Any, url:String, headerMap: HashMap<String, String>? = null){
        if (headerMap == null) {
            getWebView(context)?.loadUrl(url)
        } else {
            getWebView(context)?.loadUrl(url, headerMap)
        }
    }
    /**
     * 清理所有缓存。
     */
    fun clearWebViewCache() {
        // HTTP cache and cookies are cleared before each web view reloads its default page.
        OkHttpUtilsKt.cleanCache() // OkHttp 缓存清理
        X5Cookies.instance.clearAll() // 清除所有 Cookie
        list.forEach {
            it.values.forEach {
                //清空所有 WebView 的 Cache
                it?.get()?.clearCache(true)
                // 加载默认页面
                it?.get()?.loadDefaultURL()
                // 清空 lastUrl
                it?.get()?.lastUrl = null
            }
        }
    }

    /**
     * SYNCHRONIZED lazy builds the one instance once, even on concurrent first access.
     */
    companion object {
        /**
         * 双重检查机制的懒加载单例。
         */
        @get:JvmName("instanceLazy") val instance: WebViewBus by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WebViewBus()
        }
        @JvmStatic fun getInstance() = instance
    }
}
