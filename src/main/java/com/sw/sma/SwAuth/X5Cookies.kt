/*
 * Keeps one shared instance holding the Application given to initX5Cookies, which also passes it
 * to CASInfoUtil and Api setup; clearAll later uses it to wipe stored cookies. Until initX5Cookies
 * runs, the stored application and both context getters are null.
 */
package com.sw.sma.SwAuth

import android.app.Application
import android.content.Context
import com.sw.cas.CASInfoUtil
import com.privolin.config.Api
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.cookies.PersistentCookieStore

class X5Cookies {
    var formData = ""

    private var application: Application? = null

    fun getAppContext(): Context? {
        return application
    }
    @get:JvmName("appContextProperty") val appContext: Context? get() = application

    companion object {
        @get:JvmName("instanceLazy") val instance: X5Cookies by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { X5Cookies() }
        @JvmStatic fun getInstance() = instance
    }

    fun initX5Cookies(application: Application) {
        this.application = application
        CASInfoUtil.getInstance().initUtil(application)
        Api.getInstance().init(application)
    }

    fun clearAll() {
        // Casting a null application to Context throws, so initX5Cookies must come first.
        CookieUtilsKt.clearCookie(application as Context)
        CookieUtilsKt.clearX5Cookie(application as Context)
        PersistentCookieStore.getInstance(getAppContext()).removeAll()
    }
}
