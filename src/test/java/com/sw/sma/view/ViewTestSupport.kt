package com.sw.sma.view

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.pribelio.sw.http_util.http.HttpUtil
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.Utils.MD5Encoder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.portal.PortalServer
import java.io.InputStream

/** What the app's start sets up before a screen opens, and a wait for answers from the portal stand-in. */
fun initApp() {
    val app = RuntimeEnvironment.getApplication()
    Api.instance.init(app)
    com.blankj.utilcode.util.Utils.init(app)
    com.welbera.base.util.ToastUtils.init(app)
    CASInfoUtil.getInstance().initUtil(app)
}

fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The shared loading dialog outlives a test's screens: close it before the next test starts. */
fun closeLoading() {
    com.welbera.base.util.progress.Utils.getInstance().dismissLoadingDialog()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Loads the CAS login page (hidden fields) and the captcha image; returns the captcha the portal session was shown. */
fun openLoginPage(host: Activity): String {
    val oldLt = CASUtil.lt
    CASUtil.requestLoginFormParams(Api.instance.CAS_LOGIN_URL, host)
    waitFor("login page") { CASUtil.lt != oldLt }
    var image: ByteArray? = null
    HttpUtil.getFile(Api.instance.VERIFY_CODE_URL, object : HttpUtil.HttpFileResponseListener {
        override fun onSuccess(steam: InputStream) { image = steam.readBytes() }
        override fun onFail(errorCode: Int, msg: String) {}
        override fun on302(cookie: String) {}
    })
    waitFor("captcha") { image != null }
    val session = PersistentCookieStore.getInstance(null).cookies.first { it.name == "JSESSIONID" }.value
    return PortalServer.sessionValue(session, "captcha") as String
}

/** A password login as the login screen sends it (CASUtil.login with the session's captcha), waited for. */
fun logIn(host: Activity, user: String = "zhangsan", password: String = "Passw0rd") {
    CASUtil.login(host, Api.instance.CAS_LOGIN_URL, ImageView(host), user, MD5Encoder.getMD5Str(password), openLoginPage(host), Api.instance.SERVICE_URL)
    waitFor("logged in") { CASInfoUtil.getInstance().isLogin }
}
