/*
 * Singleton factory that keeps the base defaults, adds Gson conversion and no extra interceptors.
 */
package com.welbera.base.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DemoRetrofitFactory : BaseRetrofitFactory() {

    companion object {
        /**
         * Renamed so the property getter does not clash with getInstance on the JVM.
         */
        @get:JvmName("instanceLazy")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DemoRetrofitFactory() }

        @JvmStatic
        fun getInstance() = instance
    }

    override fun addConverterFactory(retrofitBuilder: Retrofit.Builder) {
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
    }

    override fun addInterceptor(okHttpClientBuilder: OkHttpClient.Builder) {

    }

}
