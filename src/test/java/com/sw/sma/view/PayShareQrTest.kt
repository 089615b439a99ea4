/*
 * Robolectric tests drive three flows against PortalServer: a page's JavaScript bridge handing a
 * payment to a wallet app, the share screen leading to the follow screen that writes a QR image,
 * and a computer login confirmed by scanning its QR code. Each test starts the server and forces
 * the app logged out. tearDown stops the reverse-QR status polling so no query outlives its test.
 * In the login test, PcBrowser acts as the computer with its own java.net cookie jar, apart from
 * the app's PersistentCookieStore, and the two sides meet only through the token the server
 * issues.
 */
package com.sw.sma.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.cas.ReverseQRLoginUtil
import com.sw.sma.R
import com.sw.sma.Utils.MD5Encoder
import com.sw.sma.Utils.QRUtil
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.widget.X5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalServer
import java.io.File
import java.net.CookieManager
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Payment from a page, the follow screen saving the QR image, PC login by scanning its QR code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PayShareQrTest {
    /**
     * A getter, so each access reads the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Login is forced off because CASInfoUtil is a singleton and would otherwise carry a previous
     * test's state.
     */
    @Before
    fun setUp() { PortalServer.start(); initApp(); CASInfoUtil.getInstance().setIsLogin(false) }

    /**
     * stopLoopQuery ends the polling started by the QR login screen; closeLoading is called here
     * so a test that fails midway still leaves no loading dialog open.
     */
    @After
    fun tearDown() { ReverseQRLoginUtil.getInstance().stopLoopQuery(); closeLoading() }

    @Test
    fun paymentFromAPageOpensTheWalletAppsAndNothingIsPaid() {
        // A bare Activity hosts the bridge. No page is loaded into the X5WebView; only
        // openPaymentApp's JSON argument is exercised.
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = WebJavaScriptInterFace(X5WebView(page, null), IndexActivity::class.java, page)
        // appType "1" carries the URL scheme to open in object.scheme.
        val alipay = "{\"appType\":\"1\",\"object\":{\"scheme\":\"alipays://platformapi/startapp?appId=20000067\"}}"
        bridge.openPaymentApp(alipay)
        // Nothing resolves the scheme yet, so the bridge shows a toast instead of starting an
        // activity.
        waitFor("no Alipay") { toast() == "您尚未安装支付宝，请先安装" }
        // Registers an activity for a VIEW intent so the second call finds a handler; the intent
        // then started must carry the scheme from the JSON unchanged.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Pay" } })
        bridge.openPaymentApp(alipay)
        assertEquals("alipays://platformapi/startapp?appId=20000067", shadowOf(page).nextStartedActivity.dataString)
        // appType "2" carries a transaction number and merchant info; no wallet is registered for
        // it, so only a toast appears and the next check finds nothing started.
        bridge.openPaymentApp("{\"appType\":\"2\",\"object\":{\"tn\":\"T1\",\"merchantInfo\":\"m\"}}")
        waitFor("no UnionPay wallet") { toast() == "您尚未安装云闪付，请先安装" }
        assertEquals(null, shadowOf(page).nextStartedActivity)
        // Empties the app's cookie store so logIn starts from no session.
        PersistentCookieStore.getInstance(null).removeAll()
        logIn(page)
        // The code is form-encoded into the mini-program path: the space becomes "+" and "&"
        // becomes "%26", so "a b&c" is logged as "a+b%26c".
        bridge.openPaymentApp("{\"appType\":\"3\",\"object\":{\"code\":\"a b&c\"}}")
        // The loading dialog must be showing while the request runs and gone once the request is
        // logged.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitFor("mini-program request") { ShadowLog.getLogs().any { it.msg.contains("appId:gh_a1b2c3d4e5f6  path:pages/pay/index?code=a+b%26c") } }
        assertFalse(loading.isShowing)
    }

    @Test
    fun followScreenFromShareSavesTheQrImage() {
        // Granted up front so the save is not held back by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val share = Robolectric.buildActivity(ShareAndRecommedActivity::class.java).setup().get()
        share.findViewById<View>(R.id.mLayoutFollow).performClick()
        // The follow screen is built from the intent the share screen started, so whatever extras
        // that intent carries reach it.
        val follow = Robolectric.buildActivity(FollowActivity::class.java, shadowOf(share).nextStartedActivity).setup().visible().get()
        // Any file from an earlier run is deleted so the wait below passes only on a fresh write;
        // length() is 0 for a missing file.
        val saved = File(follow.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wechat_QR.jpg").apply { delete() }
        follow.findViewById<View>(R.id.mBtnSaveFollowPhoto).performClick()
        waitFor("image saved") { saved.length() > 0 }
    }

    @Test
    fun computerLoginConfirmedAfterScanningItsCode() {
        // Constructing PcBrowser already logs the computer in; see its init block.
        val pc = PcBrowser()
        // The token is cut from the JSON body with a regex; !! fails the test when the server
        // returns none.
        val token = Regex("\"token\":\"([^\"]+)\"").find(pc.send("/zsdyckserver/qr/pc/token"))!!.groupValues[1]
        // the app already holds a portal session when the code is scanned
        val scanner = Robolectric.buildActivity(Activity::class.java).setup().get().also { portalSession(it) }
        // The content is the URL the computer's QR code would hold. The two screens that follow
        // are each built from the intent the previous one started, taken from the application's
        // shadow.
        QRUtil.instance.handleQRContent(scanner, "https://${Api.instance.HOST_RELEASE}/zsdyckserver/qr?type=qrForAppLogin&token=$token")
        Robolectric.buildActivity(QRGetUrlActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val screen = Robolectric.buildActivity(QRLoginTempActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val status = screen.findViewById<TextView>(R.id.mLayout_scan_status) // the phone waits for the computer
        waitFor("scanned") { status.text.toString() == "扫码成功" }
        // The phone shows the account the computer logged in with before anyone confirms.
        assertEquals("待登录账号：zhangsan", screen.findViewById<TextView>(R.id.mLayout_username).text.toString())
        // status=2 is the computer's confirmation; the phone sees it through its polling and must
        // end logged in with the screen finishing.
        pc.send("/zsdyckserver/qr/pc/confirm", "token=$token&status=2")
        waitFor("logged in") { status.text.toString() == "登录成功" && CASInfoUtil.getInstance().isLogin && screen.isFinishing }
    }

    /**
     * Reads the message view of the latest toast; null when no toast was shown or its view has no
     * message TextView.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The old lt is kept because CASUtil.lt may still hold a value from an earlier test; only a
     * change shows that this request fetched the login form.
     */
    private fun portalSession(host: Activity) {
        PersistentCookieStore.getInstance(null).removeAll()
        val oldLt = CASUtil.lt
        CASUtil.requestLoginFormParams(Api.instance.CAS_LOGIN_URL, host)
        waitFor("login page") { CASUtil.lt != oldLt }
    }


    /** The computer's browser, logged in as zhangsan, that shows the QR code and confirms the login. */
    private class PcBrowser {
        /**
         * Holds the computer's session cookies, including JSESSIONID, which init reads back.
         */
        val cookies = CookieManager()
        val client: HttpClient = HttpClient.newBuilder().cookieHandler(cookies).build()
        init {
            // Order matters: the login page supplies lt, the captcha request stores a captcha in
            // the session, the captcha is read from the server by JSESSIONID, then the form posts
            // the password's MD5. first{} throws if no JSESSIONID cookie was set.
            val lt = Regex("id=\"lt\" name=\"lt\" value=\"([^\"]+)\"").find(send("/cas/login"))!!.groupValues[1]
            send("/cas/plat_cas_verifycode_gen")
            val captcha = PortalServer.sessionValue(cookies.cookieStore.cookies.first { it.name == "JSESSIONID" }.value, "captcha")
            send("/cas/login", "swy=zhangsan&swm=${MD5Encoder.getMD5Str("Passw0rd")}&verifyCode=$captcha&lt=$lt")
        }
        /**
         * GET when form is null, otherwise a url-encoded POST. The body is returned whatever the
         * status code.
         */
        fun send(path: String, form: String? = null): String {
            val request = HttpRequest.newBuilder(URI.create(Api.instance.CAS_HOST + path))
            // The builder is mutable, so header and POST take effect without keeping their return
            // values.
            if (form != null) request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body()
        }
    }
}
