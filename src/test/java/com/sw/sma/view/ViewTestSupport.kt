package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.pribelio.sw.http_util.http.HttpUtil
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import org.robolectric.Robolectric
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

/** The login screen's captcha once its login page and captcha stay (it asks for one with the page and when shown). */
fun loginPageShown(): String {
    var shown: Any? = null
    waitFor("captcha shown") {
        val session = PersistentCookieStore.getInstance(null).cookies.firstOrNull { it.name == "JSESSIONID" }?.value
        val captcha = session?.let { PortalServer.sessionValue(it, "captcha") }
        val lt = CASUtil.lt
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        shown = captcha
        captcha != null && captcha == PortalServer.sessionValue(session, "captcha") && lt == CASUtil.lt
            && lt == PortalServer.sessionValue(session, "lt")
    }
    return shown as String
}

/** Fills in the login screen (with the captcha it shows), ticks the agreement (or not) and taps 登录. */
fun sendLogin(screen: CasLoginActivity, user: String, password: String, agree: Boolean = true) {
    screen.findViewById<EditText>(R.id.personage_name).setText(user)
    screen.findViewById<EditText>(R.id.personage_password).setText(password)
    screen.findViewById<EditText>(R.id.input_code).setText(loginPageShown())
    screen.findViewById<CheckBox>(R.id.agree).isChecked = agree
    screen.findViewById<View>(R.id.cas_login).performClick()
}

/** The main screen (as build opens it) on its 我的 tab, once the start's login check is done; returns 我的's view too. */
fun myTab(build: () -> IndexActivity): Pair<IndexActivity, View> {
    var checked = false
    LiveEventBus.get("logoutOK", String::class.java).observeForever { checked = true }
    val index = build()
    val tabs = index.findViewById<TabLayout>(R.id.mTabLayout)
    waitFor("start's login check") { checked && tabs.tabCount == 5 }
    tabs.getTabAt(4)!!.select()
    waitFor("我的") { index.supportFragmentManager.fragments.any { it is MyInfoFragment && it.view != null } }
    return index to index.supportFragmentManager.fragments.first { it is MyInfoFragment }.requireView()
}

/** Taps the login row of 我的; returns the login screen's intent that the login check starts. */
fun loginFromMyTab(index: IndexActivity, my: View): Intent {
    Thread.sleep(1000) // the row's fast-click guard
    my.findViewById<View>(R.id.mLayoutUser).performClick()
    waitFor("login screen") { shadowOf(index).peekNextStartedActivityForResult() != null }
    return shadowOf(index).nextStartedActivityForResult.intent
}

/** A password login, in a new portal session, on the login screen as the app opens it from host; waited for. */
fun logIn(host: Activity, user: String = "zhangsan", password: String = "Passw0rd") {
    PersistentCookieStore.getInstance(null).removeAll()
    openLoginPage(host)
    val screen = Robolectric.buildActivity(CasLoginActivity::class.java, Intent(host, CasLoginActivity::class.java)
        .putExtra("linkName", Api.instance.CAS_LOGIN_URL).putExtra("originUrl", Api.instance.SERVICE_URL)).setup().get()
    sendLogin(screen, user, password)
    waitFor("logged in") { CASInfoUtil.getInstance().isLogin && screen.isFinishing }
    shadowOf(Looper.getMainLooper()).idle() // the login check's last post: its loading dialog closes
}
