/*
 * Builds one Retrofit instance per factory from subclass-supplied settings and hands out service
 * proxies from it. The constructor reads the timeout and base URL hooks, creates an OkHttp builder
 * with a logging interceptor, lets the subclass add interceptors, builds the client, lets the
 * subclass add converters, then builds Retrofit. All these hooks run from the base constructor,
 * before subclass initializers, so overrides must not rely on subclass fields.
 */
package com.welbera.base.http

import android.util.Log
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

abstract class BaseRetrofitFactory {

    /**
     * 连接超时
     */
    open fun setConnectTimeUnit(): Long {
        // The value is in seconds, as initOkhttpClientBuilder applies it with TimeUnit.SECONDS.
        return 5L
    }

    /**
     * 读取超时
     */
    open fun setReadTimeOut(): Long {
        return 5L
    }

    open fun setBaseUrl(): String {
        // Retrofit requires the base URL to end with "/", so an override must keep it.
        return "https://www.baidu.com/"
    }

    private var connectTimeUnit = setConnectTimeUnit()

    private var readTimeout = setReadTimeOut()

    private var baseUrl = setBaseUrl()

    abstract fun addConverterFactory(retrofitBuilder: Retrofit.Builder)

    private val retrofit: Retrofit

    private lateinit var okHttpClientBuilder: OkHttpClient.Builder

    private lateinit var retrofitBuilder: Retrofit.Builder

    init {
        val gson = Gson().newBuilder()
            .setLenient()// json宽松
            .serializeNulls() //序列化null
            .create()

        okHttpClientBuilder = initOkhttpClientBuilder()
        // Subclass interceptors come after the logging one, so logging sees each request before
        // they change it.
        addInterceptor(okHttpClientBuilder = okHttpClientBuilder)
        retrofitBuilder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClientBuilder.build())
        addConverterFactory(retrofitBuilder)
        retrofit = retrofitBuilder.build()
    }

    /**
     * 添加拦截器
     */
    abstract fun addInterceptor(okHttpClientBuilder: OkHttpClient.Builder)

    private fun initOkhttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(connectTimeUnit, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .addInterceptor(initLogInterceptor())
    }

    private fun initLogInterceptor(): HttpLoggingInterceptor {
        val httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                Log.e("Retrofit", message)
            }
        })
        httpLoggingInterceptor.apply {
            // BODY logs headers and full bodies of every call, only when the tag is loggable at DEBUG.
            level = if (Log.isLoggable("Retrofit", Log.DEBUG)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        return httpLoggingInterceptor
    }

    fun <T> getService(service: Class<T>): T {
        return retrofit.create(service)
    }
}
