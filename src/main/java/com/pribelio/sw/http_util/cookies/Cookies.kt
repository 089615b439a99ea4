@file:JvmName("Cookies")

package com.pribelio.sw.http_util.cookies

import android.content.Context

/** The top-level forms of CookieUtilsKt's members, as X5OKHttpUtil and the screens import them. */
val cookiesString: String
    get() = CookieUtilsKt.getCookiesString()

fun syncCookie(context: Context) = CookieUtilsKt.syncCookie(context)

fun syncX5Cookie(context: Context) = CookieUtilsKt.syncX5Cookie(context)

fun Context.clearCookie() = CookieUtilsKt.clearCookie(this)
