@file:JvmName("HttpCallForms")

package com.pribelio.sw.http_util.http

import okhttp3.OkHttpClient

/** The top-level forms of OkHttpUtilsKt.okHttpClient and postJsonAsync, as their callers use them. */
val okHttpClient: OkHttpClient?
    @JvmName("okHttpClientValue") get() = OkHttpUtilsKt.okHttpClient

fun getOkHttpClient(): OkHttpClient? = OkHttpUtilsKt.okHttpClient

suspend fun String.postJsonAsync(params: String): String = postJsonAsync(this, params)
