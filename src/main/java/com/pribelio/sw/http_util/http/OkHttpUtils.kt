/*
 * Builds one OkHttpClient lazily and keeps it for later calls. The client uses a disk cache under
 * the app cache directory and a cookie jar that wraps PersistentCookieStore in a
 * java.net.CookieManager accepting all cookies. Its timeouts are 10 s, it follows no redirects and
 * it uses no proxy. The settings are read only when the client is built, and their setters are
 * private, so the first build fixes them. cleanCache deletes the contents of the same cache
 * directory.
 */
package com.pribelio.sw.http_util.http

import com.blankj.utilcode.util.FileUtils
import com.privolin.config.getAppContext
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import java.io.File
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

/**
 * Http客户端
 */
object OkHttpUtilsKt {
    /**读超时长，单位：毫秒 */
    var HTTP_READ_TIMEOUT = 10000L
        get() = field
        /**
         * Values are in milliseconds and are passed with TimeUnit.MILLISECONDS, so 10000 means 10
         * seconds.
         */
        private set

    /**连接超时长，单位：毫秒 */
    var HTTP_CONNECT_TIMEOUT = 10000L
        private set

    /**最大空闲连接数 */
    var HTTP_MAX_CONNECT_COUNT = 10
        private set

    /**空闲连接保持时长，单位：毫秒 */
    var HTTP_KEEP_ALIVE_CONNECT_COUNT = 5L
        /**
         * This value is passed to ConnectionPool as its keep-alive duration in milliseconds, so
         * idle connections are kept for 5 ms.
         */
        private set

    /**最大缓存空间 */
    var HTTP_MAX_CACHE_SIZE = 10 * 1024 * 1024
        /**
         * This is 10 * 1024 * 1024 = 10485760 bytes, turned into a Long for Cache.
         */
        private set

    /**缓存文件目录 */
    var HTTP_CACHE_TEMP_PATH = "temp/cache/"
        private set

    private var mOkHttpClient: OkHttpClient? = null

    /**双重校验锁，单例实现 */
    val okHttpClient: OkHttpClient?
        @JvmName("okHttpClientValue") get() {
            // The client is built once, inside the lock, and every later read returns that same
            // instance.
            if (mOkHttpClient == null) {
                //锁单例对象
                synchronized(this) {
                    if (mOkHttpClient == null) {
                        //第二次检查，未创建时才创建
                        mOkHttpClient = initOkHttp.build()
                    }
                }
            }
            return mOkHttpClient
        }

    fun getOkHttpClient() = okHttpClient

    /**
     * 初始化OkHttpClient参数
     */
    val initOkHttp: OkHttpClient.Builder
        get() = OkHttpClient.Builder()
            .cache(
                Cache(
                    File(
                        getAppContext()?.cacheDir,
                        HTTP_CACHE_TEMP_PATH
                    ), HTTP_MAX_CACHE_SIZE.toLong())
            )
            .cookieJar(JavaNetCookieJar(CookieManager(PersistentCookieStore.getInstance(getAppContext()), CookiePolicy.ACCEPT_ALL)))
            .connectTimeout(
                HTTP_CONNECT_TIMEOUT,
                TimeUnit.MILLISECONDS
            ) //连接超时时间 设置默认10秒
            .readTimeout(
                HTTP_READ_TIMEOUT,
                TimeUnit.MILLISECONDS
            ) //读取超时时间 设置默认10秒
            .followRedirects(false) //是否禁止302重连
            .followSslRedirects(false) //SSL 是否禁止302重连
            .connectionPool(
                ConnectionPool(
                    HTTP_MAX_CONNECT_COUNT,
                    HTTP_KEEP_ALIVE_CONNECT_COUNT,
                    TimeUnit.MILLISECONDS
                )
            )
            .proxy(Proxy.NO_PROXY)

    /**
     * 清除缓存
     */
    fun cleanCache() {
        // This path must match the Cache directory above (cacheDir + HTTP_CACHE_TEMP_PATH), or the
        // HTTP cache is left in place.
        FileUtils.deleteAllInDir(getAppContext()?.cacheDir?.absolutePath + File.separator + HTTP_CACHE_TEMP_PATH)
    }
}
