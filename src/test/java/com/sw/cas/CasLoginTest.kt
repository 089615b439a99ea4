/*
 * Runs the app's CAS login paths end to end under Robolectric against PortalServer, a local portal
 * started before each test. The paths are password and captcha login, server error toasts, logout,
 * the login check, gesture quick login, bound third-party login, and QR login confirmed from a
 * second browser session. Each test starts from cleared cookies and a fresh login screen. Success
 * is judged by the app's login flag, the screen finishing, and whether the service URL answers 200
 * or redirects.
 */
package com.sw.cas

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import com.privolin.config.Api
import com.sw.sma.R
import com.sw.sma.Utils.MD5Encoder
import com.sw.sma.view.GestureActivity
import com.sw.sma.view.openLoginPage
import com.sw.sma.view.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalServer
import java.net.CookieManager
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** The CAS logins through CASUtil and its listeners against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CasLoginTest {
    /**
     * Replaced when a test needs a new screen, because a successful login finishes the current
     * one.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        PortalServer.start()
        val app = RuntimeEnvironment.getApplication()
        Api.instance.init(app)
        com.blankj.utilcode.util.Utils.init(app)
        com.welbera.base.util.ToastUtils.init(app)
        CASInfoUtil.getInstance().initUtil(app)
        // Clearing the cookies leaves the app with no server session, so no test inherits another
        // test's login.
        PersistentCookieStore.getInstance(app).removeAll()
        activity = loginScreen()
    }

    /**
     * The flows' screen: a login screen (the gesture screen, which asks the portal nothing itself), as the app's check
     * after a login goes on to the services only from one, and closes it then.
     */
    private fun loginScreen(): Activity = Robolectric.buildActivity(GestureActivity::class.java).setup().get()

    /**
     * The password is sent MD5-hashed, as the browser helper also does, and the service URL is
     * where the login should lead.
     */
    private fun login(user: String, password: String, captcha: String) =
        CASUtil.login(activity, Api.instance.CAS_LOGIN_URL, ImageView(activity), user, MD5Encoder.getMD5Str(password), captcha, Api.instance.SERVICE_URL)

    /**
     * Asks the service with the app's cookies and turns the answer into one string: "200" when
     * served, the redirect target on 302, or the error code. A success callback without a cookie
     * leaves it null, so the wait keeps going.
     */
    private fun serviceAnswer(): String {
        var answer: String? = null
        HttpUtil.get(Api.instance.SERVICE_URL, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {}
            override fun onSuccess(msg: String?, cookie: String?) { answer = "200" }
            override fun on302(cookie: String?, location: String?) { answer = location }
            override fun onFail(errorCode: Int) { answer = "$errorCode" }
        })
        waitFor("service answer") { answer != null }
        return answer!!
    }

    private fun loginAsZhangsan() {
        // Clearing the flag first makes the wait prove that this login set it.
        CASInfoUtil.getInstance().setIsLogin(false)
        login("zhangsan", "Passw0rd", openLoginPage(activity))
        waitFor("user info") { CASInfoUtil.getInstance().isLogin && activity.isFinishing }
    }

    @Test
    fun loginFillsUserInfoAndOpensTheServices() {
        loginAsZhangsan()
        val info = CASInfoUtil.getInstance()
        assertEquals("zhangsan", info.loginUserName)
        assertEquals("张三", info.userName)
        assertEquals("1", info.userType)
        assertEquals("上海示例贸易有限公司", info.userCompany)
        assertEquals("310101199001011234", info.getiddoc_no())
        // The session cookies now reach the service without a redirect to login.
        assertEquals("200", serviceAnswer())
    }

    @Test
    fun serverErrorsReachTheUser() {
        // A wrong password with a correct captcha, then a wrong captcha with correct credentials,
        // so each toast comes from one check.
        login("lisi", "wrong", openLoginPage(activity))
        waitFor("wrong password") { ShadowToast.getTextOfLatestToast() == "用户名或密码错误！该用户名还有3次机会！" }
        // Appending a digit spoils the fresh captcha while the password is right.
        login("lisi", "Lisi1234", openLoginPage(activity) + "9")
        waitFor("wrong captcha") { ShadowToast.getTextOfLatestToast() == "验证码错误请重新输入" }
    }

    @Test
    fun logoutEndsTheSessionAndTheCheckSendsToLogin() {
        loginAsZhangsan()
        var loggedOut = false
        CASUtil.logOut(object : CASUtil.OnLogOutCallBack {
            override fun onSuccess() { loggedOut = true }
        })
        waitFor("logout") { loggedOut }
        // After logout the service redirects to the CAS login page, passing itself as the service
        // parameter.
        assertTrue(serviceAnswer().startsWith(Api.instance.CAS_HOST + "/cas/login?service="))
    }

    @Test
    fun loginCheckSendsALoggedOutUserToTheLoginScreen() {
        // Nobody is logged in here, so the check must start the login screen for a result, passing
        // the login URL and the page to return to.
        VerifyAuthUtil.verifyLoginAuth(activity, Api.instance.SERVICE_URL)
        waitFor("login screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.sw.sma.view.CasLoginActivity", login.component!!.className)
        assertTrue(login.getStringExtra("linkName")!!.startsWith(Api.instance.CAS_HOST + "/cas/login?service="))
        assertEquals(Api.instance.SERVICE_URL, login.getStringExtra("originUrl"))
    }

    @Test
    fun gestureQuickLogin() {
        loginAsZhangsan()
        var opened = false
        // The gesture is enabled while logged in; the same code is given later to checkBio.
        BiometricVerifyUtil.openBio(BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE, "14789", null, { opened = true }, {})
        waitFor("gesture on") { opened }
        CASUtil.logOut()
        // The logout has no callback, so the test waits until the service stops answering 200.
        waitFor("logged out") { serviceAnswer() != "200" }
        var gesture: Boolean? = null
        BiometricVerifyUtil.queryBio(object : BiometricVerifyUtil.OnQueryBioInterface {
            override fun onSuccess(face: Boolean, finger: Boolean, gestureOn: Boolean) { gesture = gestureOn }
            override fun on302() {}
        })
        waitFor("query") { gesture != null }
        assertTrue(gesture!!)
        // The earlier screen finished at login, so the quick login needs a new one.
        activity = loginScreen()
        openLoginPage(activity)
        // Cleared after opening the page, so that reaching isLogin proves checkBio logged in.
        CASInfoUtil.getInstance().setIsLogin(false)
        BiometricVerifyUtil.checkBio(activity, Api.instance.CAS_LOGIN_URL, Api.instance.SERVICE_URL, BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE, "14789")
        waitFor("quick login") { CASInfoUtil.getInstance().isLogin }
        waitFor("services") { serviceAnswer() == "200" }
    }

    @Test
    fun loginCheckOfALoggedInUserClosesItsLoadingAndGoesOn() {
        loginAsZhangsan()
        assertEquals("200", serviceAnswer())
        val screen = loginScreen()
        // With the flag cleared, the check has to consult the server, which still holds the
        // session.
        CASInfoUtil.getInstance().setIsLogin(false)
        VerifyAuthUtil.verifyLoginAuth(screen, Api.instance.SERVICE_URL)
        waitFor("check") { CASInfoUtil.getInstance().isLogin }
        // Runs posted main-thread work, such as a dialog dismissal, before the dialog check.
        shadowOf(Looper.getMainLooper()).idle()
        // A showing dialog with tv_wait_message would be a WaitDialog left open.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tv_wait_message) != null })
        var wentOn = false
        // With a null URL and false, the check for the logged-in user must still call back into
        // the next step.
        VerifyAuthUtil.verifyLoginAuth(screen, null, false) { wentOn = true }
        waitFor("next step") { wentOn }
    }

    @Test
    fun thirdPartyLoginWithABoundWeChatAccount() {
        CASInfoUtil.getInstance().setIsLogin(false)
        openLoginPage(activity)
        val util = ThirdAuthLoginUtil.getInstance()
        util.initAuthLoginInfo(Api.instance.CAS_LOGIN_URL, Api.instance.SERVICE_URL)
        // Set before requestOpenId, since the wait below expects this activity to finish after the
        // login.
        util.isLoginAuth = true
        util.activity = activity
        util.requestOpenId(ThirdAuthLoginUtil.Type.WECHAT, "wx-zhangsan")
        waitFor("third-party login") { CASInfoUtil.getInstance().isLogin && activity.isFinishing }
        assertEquals("200", serviceAnswer())
    }

    /** The computer's browser: its own session, logged in as zhangsan, shows a QR token and confirms it. */
    private class Browser {
        val cookies = CookieManager()
        val client: HttpClient = HttpClient.newBuilder().cookieHandler(cookies).build()

        fun send(path: String, form: String? = null): String {
            val request = HttpRequest.newBuilder(URI.create(Api.instance.CAS_HOST + path))
            if (form != null) request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body()
        }

        fun login(): Browser {
            // Scrapes the login form's lt value, which the form post must send back.
            val lt = Regex("id=\"lt\" name=\"lt\" value=\"([^\"]+)\"").find(send("/cas/login"))!!.groupValues[1]
            // Requesting the captcha makes the portal store one in the session, which is then read
            // back by JSESSIONID instead of from the image.
            send("/cas/plat_cas_verifycode_gen")
            val session = cookies.cookieStore.cookies.first { it.name == "JSESSIONID" }.value
            val captcha = PortalServer.sessionValue(session, "captcha")
            send("/cas/login", "swy=zhangsan&swm=${MD5Encoder.getMD5Str("Passw0rd")}&verifyCode=$captcha&lt=$lt")
            return this
        }
    }

    @Test
    fun qrLoginConfirmedOnTheComputer() {
        val browser = Browser().login()
        val token = Regex("\"token\":\"([^\"]+)\"").find(browser.send("/zsdyckserver/qr/pc/token"))!!.groupValues[1]
        var userName: String? = null
        // Scanning reports the name logged in on the browser's side.
        ReverseQRLoginUtil.getInstance().initScanStatus(token, object : ReverseQRLoginUtil.OnInitScanStatusCallBack {
            override fun onSuccess(name: String) { userName = name }
            override fun onFail() {}
        })
        waitFor("scan") { userName != null }
        assertEquals("zhangsan", userName)
        openLoginPage(activity)
        CASInfoUtil.getInstance().setIsLogin(false)
        var confirmed = false
        ReverseQRLoginUtil.getInstance().startLoopQuery(activity, token, userName!!, object : ReverseQRLoginUtil.OnLoginCallBack {
            override fun onConfirm() { confirmed = true }
            override fun onCancel() {}
            override fun onTimeOut() {}
            override fun onSuccess() {}
            override fun onFail(msg: String) {}
        })
        // The browser posts to the confirm path for the token while the app polls.
        browser.send("/zsdyckserver/qr/pc/confirm", "token=$token&status=2")
        // Success needs the confirm callback, the app's login flag and the login screen finishing.
        waitFor("QR login") { confirmed && CASInfoUtil.getInstance().isLogin && activity.isFinishing }
        assertEquals("200", serviceAnswer())
    }
}
