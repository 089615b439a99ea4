/*
 * Robolectric tests cover logout, fingerprint and gesture login set up behind a password check,
 * WeChat and Alipay login, the WeChat binding page and a refused password change, each driven from
 * its screen against PortalServer. newSession empties the cookie store and fetches the CAS login
 * form, so the requests that follow share one JSESSIONID. login and loginScreen build on
 * newSession; loginScreen waits for the login page a second time because the screen loads it
 * itself. Dialogs, the lock pattern, the biometric prompt and WeChat's answer are driven directly.
 * Screens started for result are built from their starters' intents and answered back with
 * receiveResult.
 */
package com.sw.sma.view

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.H5OpenAuthActivity
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.CASBioLoginView
import com.sw.sma.Utils.MD5Encoder
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.gesture.MyPatternLockerView
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.widget.X5WebView
import com.sw.sma.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welbera.base.util.SpUtils
import com.welbera.base.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalServer
import java.time.Duration

/** Logout, quick login and third-party accounts, from the screens that start them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val cookies get() = PersistentCookieStore.getInstance(app)

    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
        X5Cookies.getInstance().initX5Cookies(app)
        cookies.removeAll()
    }

    /** The CAS login page is asked for again on resume: wait until its hidden fields stay. */
    private fun loginPageLoaded(old: String) = waitFor("login page") {
        // Each poll reads lt, idles the main Looper 40 times with 20 ms sleeps (about 800 ms), and
        // passes only if lt differs from old and did not change during that pause. Example: old is
        // A; a poll that reads B but finds C afterwards fails, because a second load was still
        // under way; a later poll reads C, C stays, and it passes.
        val lt = CASUtil.lt
        repeat(40) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        lt != old && lt == CASUtil.lt
    }

    /** A new portal session that has shown its login page, so the screens' requests all share it. */
    private fun newSession(): Activity {
        // Emptying the store first means the form request below starts from no portal session.
        cookies.removeAll()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // lt is read before the request, so the wait can tell the new login page from the one
        // before it.
        val old = CASUtil.lt
        CASUtil.requestLoginFormParams(Api.instance.CAS_LOGIN_URL, host)
        loginPageLoaded(old)
        return host
    }

    /** zhangsan logs in through CASUtil's password login. */
    private fun login() = logIn(newSession())

    /**
     * The value of the JSESSIONID cookie; first throws if the store holds none, as it does after
     * logout.
     */
    private fun session() = cookies.cookies.first { it.name == "JSESSIONID" }.value

    private fun loginScreen(): CasLoginActivity {
        newSession()
        // Read after newSession, because building the screen loads the login page again and
        // changes lt once more.
        val old = CASUtil.lt
        val screen = Robolectric.buildActivity(CasLoginActivity::class.java, Intent(app, CasLoginActivity::class.java)
            .putExtra("linkName", Api.instance.CAS_LOGIN_URL).putExtra("originUrl", Api.instance.SERVICE_URL)).setup().get()
        loginPageLoaded(old)
        // Ticking the agreement here keeps later taps from being stopped by the agreement toast
        // that CasLoginActivityTest shows without it.
        screen.findViewById<CheckBox>(R.id.agree).isChecked = true
        return screen
    }

    /** Answers the password check dialog of the safety settings. */
    private fun enterPassword(password: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mEtPassword).setText(password)
        dialog.findViewById<View>(R.id.mTvSubmit).performClick()
    }

    /** Draws the cells (0..8, row by row) on the 3x3 lock. */
    private fun draw(lock: MyPatternLockerView, vararg cells: Int) {
        // Cell centres follow from step = width/3: x = step*(cell%3)+step/2 and y =
        // step*(cell/3)+step/2. With the 900 px lock from gestureScreen, step is 300 and cell 5
        // lands at (750, 450). The width must be above zero, so the lock has to be laid out first.
        val step = lock.width / 3f
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, cell: Int) =
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, step * (cell % 3) + step / 2, step * (cell / 3) + step / 2, 0))
        // Down on the first cell, a move over every cell including the first, and up on the last,
        // all with the one timestamp t.
        touch(MotionEvent.ACTION_DOWN, cells[0])
        cells.forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, cells.last())
    }

    private fun gestureScreen(starter: Activity): Pair<Intent, GestureActivity> {
        waitFor("gesture screen") { shadowOf(starter).peekNextStartedActivityForResult() != null }
        val started = shadowOf(starter).nextStartedActivityForResult.intent
        // Building GestureActivity from the intent the starter sent gives the screen the starter's
        // extras.
        val screen = Robolectric.buildActivity(GestureActivity::class.java, started).setup().get()
        // The layout gives the lock the 900x900 size that draw computes its cells from.
        screen.findViewById<MyPatternLockerView>(R.id.mGestureLockView).layout(0, 0, 900, 900)
        // The started intent is returned with the screen so that its result can later be handed
        // back to the starter through receiveResult.
        return started to screen
    }

    /**
     * WeChat answers an auth request through the app's WXEntryActivity (the app id is set by App.initBase alone, so
     * here the request itself stops before the WeChat SDK sends it).
     */
    private fun weChatAnswers(code: String) {
        // errCode 0 is the WeChat SDK's success code. The activity is only built, not created, and
        // onResp is called on it directly.
        val answer = SendAuth.Resp().apply { errCode = 0; state = "wechat_sdk_login_auth"; this.code = code }
        Robolectric.buildActivity(WXEntryActivity::class.java).get().onResp(answer)
    }

    /**
     * Registering com.tencent.mm makes the phone appear to have WeChat installed.
     */
    private fun installWeChat() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    @Test
    fun logoutEndsThePortalSessionAndClearsCookiesLoginAndSearchHistory() {
        login()
        // The session id is kept so the portal side of that session can be checked after logout.
        val session = session()
        ObjectSaveToSP.setObjectToShare(app, "app", "searchAppHistory", "[\"社保\"]")
        ObjectSaveToSP.setObjectToShare(app, "app", "searchMsgHistory", "[\"通知\"]")
        val screen = Robolectric.buildActivity(UserAndSafeActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.mBtnLogOut).performClick()
        waitFor("logged out") { screen.isFinishing }
        assertFalse(CASInfoUtil.getInstance().isLogin)
        // The portal holds no user for that session any more, so logout reached the server and not
        // only the local state.
        assertNull(PortalServer.sessionValue(session, "user"))
        assertTrue(cookies.cookies.isEmpty())
        assertNull(ObjectSaveToSP.getObjectFromShare(app, "app", "searchAppHistory"))
        assertNull(ObjectSaveToSP.getObjectFromShare(app, "app", "searchMsgHistory"))
    }

    /** The biometric prompt hands its callback to the biometric library's view model of the screen: pass it. */
    private fun passPrompt(screen: FragmentActivity) {
        // BiometricViewModel is not public, so it is loaded by name; ViewModelProvider on the
        // screen returns the same instance in which the screen's prompt stores its callback.
        val model = ViewModelProvider(screen).get(Class.forName("androidx.biometric.BiometricViewModel") as Class<androidx.lifecycle.ViewModel>)
        val callback = model.javaClass.getDeclaredField("mClientCallback").apply { isAccessible = true }
        // The callback field stays null until a prompt has been shown.
        waitFor("prompt") { callback.get(model) != null }
        // AuthenticationResult has no public constructor; its single constructor is called with no
        // crypto object and the biometric type.
        val result = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.single().apply { isAccessible = true }
            .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as BiometricPrompt.AuthenticationResult
        (callback.get(model) as BiometricPrompt.AuthenticationCallback).onAuthenticationSucceeded(result)
        // Clearing the field makes a later passPrompt on the same screen wait for a new prompt
        // instead of reusing this callback.
        callback.set(model, null)
    }

    @Test
    fun fingerprintTurnedOnAfterPasswordAndPromptLogsInFromTheLoginScreenThenOff() {
        login()
        val settings = Robolectric.buildActivity(SafeSetActivity::class.java).setup().get()
        val row = settings.findViewById<View>(R.id.mLayoutFingerprintLogin)
        val switch = settings.findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint)
        row.performClick()
        // A wrong password brings the refusal toast, and the row is tapped again for a second try.
        enterPassword("wrong")
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "验证失败，请重试" }
        row.performClick()
        enterPassword("Passw0rd")
        // The right password leads to the biometric prompt, and passing the prompt turns the
        // switch on.
        passPrompt(settings)
        waitFor("on") { switch.isChecked }

        // Only the local login flag is cleared; loginScreen then empties the cookies and opens a
        // new session.
        CASInfoUtil.getInstance().setIsLogin(false)
        val login = loginScreen()
        // The phone has a fingerprint enrolled.
        Shadow.extract<ShadowBiometricManager>(login.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(true)
        Shadow.extract<ShadowFingerprintManager>(login.getSystemService(android.hardware.fingerprint.FingerprintManager::class.java)).setDefaultFingerprints(1)
        val bio = login.findViewById<CASBioLoginView>(R.id.mCASBioLoginView)
        // isOpenFingerprint is private, so it is read by reflection until it turns true.
        val offered = CASBioLoginView::class.java.getDeclaredField("isOpenFingerprint").apply { isAccessible = true }
        waitFor("fingerprint offered") { offered.getBoolean(bio) }
        ShadowToast.reset()
        bio.findViewById<View>(R.id.mLayoutFingerPrintLogin).performClick()
        // No toast appears after the tap, so the fingerprint login was not refused before the
        // prompt.
        assertNull(ShadowToast.getTextOfLatestToast())
        passPrompt(login)
        waitFor("fingerprint login") { CASInfoUtil.getInstance().isLogin && login.isFinishing }
        assertEquals("张三", CASInfoUtil.getInstance().userName)

        // The settings screen is still open; tapping the row again turns fingerprint login off
        // without asking for a password.
        row.performClick()
        waitFor("off") { !switch.isChecked }
    }

    @Test
    fun gestureSetInSafetySettingsLogsInFromTheLoginScreen() {
        login()
        val settings = Robolectric.buildActivity(SafeSetActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.mLayoutGestureLogin).performClick()
        enterPassword("Passw0rd")
        val (edit, editScreen) = gestureScreen(settings)
        val lock = editScreen.findViewById<MyPatternLockerView>(R.id.mGestureLockView)
        // The same pattern, cells 0, 1, 2 and 5, is drawn twice before the screen finishes.
        draw(lock, 0, 1, 2, 5)
        draw(lock, 0, 1, 2, 5)
        waitFor("gesture on") { editScreen.isFinishing }
        // The gesture screen's result is handed back to the settings screen by hand, together with
        // the intent that started it.
        shadowOf(settings).receiveResult(edit, shadowOf(editScreen).resultCode, shadowOf(editScreen).resultIntent)
        assertTrue(settings.findViewById<SwitchButton>(R.id.mSwitchBtnGesture).isChecked)

        CASInfoUtil.getInstance().setIsLogin(false)
        val login = loginScreen()
        val bio = login.findViewById<CASBioLoginView>(R.id.mCASBioLoginView)
        val offered = CASBioLoginView::class.java.getDeclaredField("isOpenGesture").apply { isAccessible = true }
        waitFor("gesture offered") { offered.getBoolean(bio) }
        bio.findViewById<View>(R.id.mLayoutGestureLogin).performClick()
        val (check, checkScreen) = gestureScreen(login)
        draw(checkScreen.findViewById(R.id.mGestureLockView), 0, 1, 2, 5)
        waitFor("quick login") { CASInfoUtil.getInstance().isLogin && checkScreen.isFinishing }
        // The check screen's result goes back to the login screen, which then finishes as well.
        shadowOf(login).receiveResult(check, shadowOf(checkScreen).resultCode, shadowOf(checkScreen).resultIntent)
        assertTrue(login.isFinishing)
        assertEquals("张三", CASInfoUtil.getInstance().userName)
        // Gesture login stores lastLoginType 3, where the password login in CasLoginActivityTest
        // stores 0.
        assertEquals(3, SpUtils.getParam(login, "lastLoginType", 0))
    }

    @Test
    fun weChatAccountLogsInFromTheLoginScreen() {
        installWeChat()
        val screen = loginScreen()
        screen.findViewById<View>(R.id.mIvWeChatLogin).performClick()
        weChatAnswers("wx-zhangsan")
        waitFor("logged in") { CASInfoUtil.getInstance().isLogin && screen.isFinishing }
        // The code wx-zhangsan logs in the user zhangsan, and the login screen closes with
        // RESULT_OK.
        assertEquals("zhangsan", CASInfoUtil.getInstance().loginUserName)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun alipayAuthFromTheLoginScreenStartsTheSdksAuthWithTheAppsReturnScheme() {
        ThirdAuthLoginUtil.aliPayId = "ALIPAY_APP_ID" // as App.initBase sets it
        // an app that opens alipays:// links is installed, and the phone is up longer than the SDK's 3 s repeat guard
        val wallet = ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Launcher")
        shadowOf(app.packageManager).addActivityIfNotPresent(wallet)
        shadowOf(app.packageManager).addIntentFilterForActivity(wallet,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("alipays") })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        val screen = loginScreen()
        screen.findViewById<View>(R.id.mIvAliPayLogin).performClick()
        // without the wallet's signature the SDK opens its web auth page, carrying the scheme to return to
        val auth = shadowOf(screen).nextStartedActivity
        assertEquals(H5OpenAuthActivity::class.java.name, auth.component!!.className)
        // The scheme query parameter of the url extra is itself a URI, so it is parsed a second
        // time to read mqpScheme.
        val walletLink = Uri.parse(Uri.parse(auth.getStringExtra("url")).getQueryParameter("scheme"))
        assertEquals("portalauth", walletLink.getQueryParameter("mqpScheme"))
    }

    @Test
    fun bindingPageGetsTheWeChatCodeAndComesBackAfterTheLogin() {
        installWeChat()
        // ThirdAuthWebActivity is built with no extras and still loads the binding page.
        val screen = Robolectric.buildActivity(ThirdAuthWebActivity::class.java).setup().get()
        val web = screen.findViewById<X5WebView>(R.id.webView)
        val system = web.view as android.webkit.WebView
        waitFor("binding page") { shadowOf(system).lastLoadedUrl?.startsWith(Api.instance.THIRD_AUTH_LOGIN_RELEVANCE_URL) == true }
        (shadowOf(system).getJavascriptInterface("android") as WebJavaScriptInterFace).requestThirdAuth("WECHAT")
        weChatAnswers("wx-new")
        waitFor("code on the page") { shadowOf(system).lastLoadedUrl == "javascript:(responseThirdAuth('{\"type\":\"WECHAT\",\"authCode\":\"wx-new\"}'))" }

        // The page's session is gone: its next step meets the CAS login, and the login returns to this page.
        web.webViewClient.shouldOverrideUrlLoading(web, Api.instance.CAS_LOGIN_URL)
        // Here the login screen is started for result from the binding screen itself.
        waitFor("login screen") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val login = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(CasLoginActivity::class.java.name, login.component!!.className)
        // startsWith allows for anything appended to the page URL.
        assertTrue(login.getStringExtra("originUrl")!!.startsWith(Api.instance.THIRD_AUTH_LOGIN_RELEVANCE_URL))
    }

    @Test
    fun passwordChangeShowsThePortalsRefusal() {
        login()
        val page = Robolectric.buildActivity(MyWebActivity::class.java,
            Intent(app, MyWebActivity::class.java).putExtra("url", Api.instance.UPDATE_PASSWORD_URL)).setup().get()
        val system = page.findViewById<X5WebView>(R.id.webView).view as android.webkit.WebView
        (shadowOf(system).getJavascriptInterface("android") as WebJavaScriptInterFace)
            .resd("{\"osd\":\"${MD5Encoder.getMD5Str("wrong")}\",\"ned\":\"${MD5Encoder.getMD5Str("Neu12345")}\"}")
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(page.isFinishing)
    }
}
