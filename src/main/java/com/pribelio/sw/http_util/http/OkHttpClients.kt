@file:JvmName("OkHttpClients")

package com.pribelio.sw.http_util.http

import okhttp3.OkHttpClient

/** The top-level forms of OkHttpUtilsKt.okHttpClient, as X5OKHttpUtil and SplashActivity use them. */
val okHttpClient: OkHttpClient?
    @JvmName("okHttpClientValue") get() = OkHttpUtilsKt.okHttpClient

fun getOkHttpClient(): OkHttpClient? = OkHttpUtilsKt.okHttpClient
