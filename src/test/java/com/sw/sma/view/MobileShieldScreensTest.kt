/*
 * Exercises the mobile shield screens end to end: shield login, routing from the
 * account-and-safety row, the apply wizard and its state screen, certificate info, extend, revoke,
 * change PIN, and the signing gesture lock. shieldPhone starts the portal and a management server,
 * fixes the device id, grants permissions and resets PostModelUtils' cached instance; issue then
 * registers and generates a certificate under PIN 123456, so it must run after shieldPhone.
 * Screens are built through build, so tearDown can close them newest first. started and open take
 * the next started intent of a given class, and dialog waits for a showing dialog whose text
 * matches. The apply-state and gesture tests need no server and build their screens from intents
 * and stored preferences alone.
 */
package com.sw.sma.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.widget.CheckBox
import android.widget.EditText
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.gesture.MyPatternLockerView
import com.welbera.base.util.SpUtils
import org.junit.After
import java.text.SimpleDateFormat
import java.util.Date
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import mobileshield.server.MobileShieldServer
import quatetix.saas.mobileshield.sdk.AddressConfig
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl
import stubs.portal.PortalServer

/** Shield login, status routing, the apply wizard's pre-apply, certificate info, extend / revoke /
 * change PIN / find password, the apply-state routing and the signing gesture check, against the portal and
 * management-server stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileShieldScreensTest {
    /**
     * Set by shieldPhone; it stays null in tests that never call it, so tearDown skips the stop.
     */
    private var server: MobileShieldServer? = null
    /**
     * A getter, so the current application is read on each use rather than held across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller built through build, closed by tearDown.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Opens a screen; the screens of a test close after it, so their observers don't answer the next test's events. */
    private fun <T : Activity> build(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).also { screens += it }.setup().get()

    @After
    fun tearDown() {
        closeLoading()
        // Closed newest first, each inside runCatching, so one screen failing to close stops
        // neither the others nor the server shutdown.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server?.stop()
        // Reset so later tests do not post to a stopped server.
        AddressConfig.post_url = null
    }

    /** The stand-ins up, this phone's id, and the permissions the shield screens ask for. */
    private fun shieldPhone(phoneId: String): MobileShieldServer {
        PortalServer.start()
        // Clears cookies left by earlier tests before this test logs in.
        PersistentCookieStore.getInstance(app).removeAll()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, phoneId)
        // The same id goes into both the Secure and System tables under the Secure key name.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, phoneId)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Dropping the cached instance makes the next getInstance build a fresh one after post_url
        // is set below.
        PostModelUtils.postModelUtils = null
        return MobileShieldServer.start(0).also {
            server = it
            AddressConfig.post_url = it.url()
            // The server URL is published both on AddressConfig and as the system property
            // post_url.
            System.setProperty("post_url", it.url())
        }
    }

    /** The user's certificate on this phone under PIN 123456, as the apply wizard leaves it. */
    private fun issue(user: String = "zhaoliu") {
        // The login user name is stored before the certificate is made, and register and
        // generateKeyCusCert both use PIN 123456.
        ObjectSaveToSP.setObjectToShare(app, "CAS_INFO", "LoginUserName", user)
        // Awaited in turn, so registration finishes before the certificate request is sent.
        PostModelUtils.getInstance(app).register("123456", "13000000000", "a@mail.example").get()
        PostModelUtils.getInstance(app).generateKeyCusCert("123456", "310101199202021234", "91310000000000001X", "6").get()
    }

    /** zhaoliu's password login as the login screen sends it (the captcha read from the portal's session). */
    private fun logIn() = logIn(build(Activity::class.java), "zhaoliu", "Zhaoliu123")

    /** Waits for a screen to be started and returns its intent. */
    private fun started(screen: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(screen.simpleName) {
            // Drains started activities until one of this class appears; any others taken on the
            // way are consumed and lost.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            intent != null
        }
        return intent!!
    }

    private fun <T : Activity> open(screen: Class<T>): T = build(screen, started(screen))

    /** Waits for the app's one-button dialog with this text. */
    private fun dialog(text: String): Dialog {
        var shown: Dialog? = null
        waitFor(text) {
            // Picks the newest matching dialog that is still showing; dialogs without a text view
            // are skipped by the safe calls.
            shown = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.text)?.text?.toString() == text }
            shown != null
        }
        return shown!!
    }

    /**
     * Clicks the positive button of the latest AlertDialog, and fails if none has been shown.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** The 手机盾 row of the account-and-safety screen, then the screen the routing opens. */
    private fun <T : Activity> fromSafetyScreen(screen: Class<T>): T {
        build(UserAndSafeActivity::class.java).findViewById<View>(R.id.mLayoutMobileShield).performClick()
        // The one-second sleep lets the opened screen's fast-click guard pass before the test
        // clicks on it.
        return open(screen).also { Thread.sleep(1000) } // the screens' fast-click guard
    }

    /**
     * Assigned by shieldLoginScreen and read after login to check the shown user name.
     */
    private lateinit var my: View
    private lateinit var login: CasLoginActivity

    /** The user's certificate on this phone, then 我的's login screen and its shield login: the PIN screen with its login
     * page. */
    private fun shieldLoginScreen(phoneId: String, user: String): MobileShieldLoginActivity {
        shieldPhone(phoneId)
        issue(user)
        // Set to logged out so the main screen starts without a logged-in user.
        CASInfoUtil.getInstance().setIsLogin(false)
        val (index, myView) = myTab { build(IndexActivity::class.java) }
        my = myView
        val intent = loginFromMyTab(index, my)
        var lt = CASUtil.lt
        login = build(CasLoginActivity::class.java, intent)
        // The login page counts as loaded once CASUtil.lt differs from the value read before
        // building the screen; it is read again so the shield page's load is detected the same
        // way.
        waitFor("login page") { CASUtil.lt != lt }
        lt = CASUtil.lt
        // The agreement box is ticked before the shield login row is used.
        login.findViewById<CheckBox>(R.id.agree).isChecked = true
        login.findViewById<View>(R.id.mLayoutPhoneShieldLogin).performClick()
        return open(MobileShieldLoginActivity::class.java).also { waitFor("shield login page") { CASUtil.lt != lt } }
    }

    @Test
    fun shieldLoginSignsTheLoginPagesRandomUnderThePinAndClosesTheLoginScreen() {
        val screen = shieldLoginScreen("5a17e1d0c0ffee01", "zhaoliu")
        val pin = screen.findViewById<EditText>(R.id.mobileShieldPassword)
        val button = screen.findViewById<View>(R.id.mobileShieldLogin)
        // Any nonempty PIN enables the button, and clearing it disables it again.
        pin.setText("6")
        assertTrue(button.isEnabled)
        pin.setText("")
        assertFalse(button.isEnabled)

        pin.setText("654321")
        button.performClick()
        // A wrong PIN brings the PIN error dialog and leaves the user logged out.
        dialog("验证PIN错误").findViewById<View>(R.id.confirm_btn).performClick()
        assertFalse(CASInfoUtil.getInstance().isLogin)
        pin.setText("123456")
        button.performClick()
        // Success needs all three: logged in, the PIN screen finishing and the login screen
        // beneath it finishing.
        waitFor("logged in") { CASInfoUtil.getInstance().isLogin && screen.isFinishing && login.isFinishing }
        assertEquals("赵六", my.findViewById<TextView>(R.id.mTvUserName).text.toString())
        // After a shield login the stored last login type is 4.
        assertEquals(4, SpUtils.getParam(login, "lastLoginType", -1))
    }

    @Test
    fun aFrozenAccountsShieldLoginIsToldSo() {
        val screen = shieldLoginScreen("0f0f0f0f0f0f0f0f", "wangwu")
        screen.findViewById<EditText>(R.id.mobileShieldPassword).setText("123456")
        screen.findViewById<View>(R.id.mobileShieldLogin).performClick()
        // The frozen answer appears in a dialog's mTvContent, not the text view dialog() matches,
        // so it is searched for directly.
        waitFor("frozen") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(R.id.mTvContent)?.text?.contains("冻结") == true } }
        assertFalse(CASInfoUtil.getInstance().isLogin)
    }

    @Test
    fun safetyScreenSendsToApplyThenToExtendAnExpiringCertificate() {
        val server = shieldPhone("0b0b0b0b0b0b0b0b")
        logIn()
        val safe = build(UserAndSafeActivity::class.java)
        safe.findViewById<View>(R.id.mLayoutMobileShield).performClick()
        // Without a certificate the shield row routes to the apply introduction.
        started(MobileShieldApplyIntroduceActivity::class.java)

        // Certificates issued from here on last 30 days, so the second click on the row meets the
        // expiry prompt.
        server.validityDays = 30
        issue()
        // Waits past the row's fast-click guard before clicking again.
        Thread.sleep(1000)
        safe.findViewById<View>(R.id.mLayoutMobileShield).performClick()
        waitFor("expiry prompt") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        confirm()
        val extend = open(MobileShieldYqActivity::class.java)
        // The extend screen shows a nonempty end date.
        assertTrue(extend.findViewById<TextView>(R.id.shieldYqYxqToText).text.isNotEmpty())
        extend.findViewById<View>(R.id.mobileShieldYqText).performClick()
        dialog("证书延期成功！")
    }

    @Test
    fun extendingACertificateClosesTheLoadingDialog() {
        shieldPhone("0b0b0b0b0b0b0b01")
        logIn()
        issue()
        // The to extra is a date 30 days ahead of the device clock, written as yyyy-MM-dd
        // HH:mm:ss.
        val to = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000))
        build(MobileShieldYqActivity::class.java, Intent(app, MobileShieldYqActivity::class.java).putExtra("to", to))
            .findViewById<View>(R.id.mobileShieldYqText).performClick()
        dialog("证书延期成功！")
        // After the success dialog, no showing dialog still holds the wait-message view.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_wait_message) != null })
    }

    @Test
    fun applyFromTheSafetyScreenPassesTheAccountCheckAndPreApplies() {
        shieldPhone("0a0a0a0a0a0a0a0a")
        logIn()
        fromSafetyScreen(MobileShieldApplyIntroduceActivity::class.java).findViewById<View>(R.id.applyText).performClick()
        val wizard = open(MobileShieldApplyActivity::class.java)
        wizard.findViewById<View>(R.id.applyStu1Next).performClick()
        // Pre-apply counts as done once step two's view is visible.
        waitFor("pre-applied") { wizard.findViewById<View>(R.id.view__mobile_shield_apply_stup2).visibility == View.VISIBLE }
    }

    @Test
    fun infoScreenChangesThePinAndFindsThePasswordByRevokingAndApplyingAgain() {
        shieldPhone("0c0c0c0c0c0c0c0c")
        logIn()
        issue()
        val info = fromSafetyScreen(MobileShieldInfoActivity::class.java)
        // A freshly issued certificate shows the normal state.
        assertEquals("正常", info.findViewById<TextView>(R.id.zsStateTextInfo).text.toString())

        info.findViewById<View>(R.id.shieldSetPwdText).performClick()
        val pwd = open(MobileShieldSetPasswordActivity::class.java)
        pwd.findViewById<EditText>(R.id.input_old_passwd).setText("123456")
        pwd.findViewById<EditText>(R.id.input_passwd_forget_passwd).setText("112233")
        pwd.findViewById<EditText>(R.id.input_retype_passwd_forget_passwd).setText("112233")
        pwd.findViewById<View>(R.id.mobileShieldSetPwdText).performClick()
        dialog("密码修改成功！").findViewById<View>(R.id.confirm_btn).performClick()
        // The new PIN is stored under the user name with the key signSdkPwd.
        assertEquals("112233", ObjectSaveToSP.getObjectFromShare(app, "zhaoliu", "signSdkPwd"))

        // Waits past the fast-click guard before the next row.
        Thread.sleep(1000)
        info.findViewById<View>(R.id.shieldFindPwdText).performClick()
        confirm()
        started(MobileShieldApplyActivity::class.java)
        assertTrue(info.isFinishing)
        // Finding the password confirms, opens the wizard, finishes the info screen and leaves no
        // public key stored for the user.
        assertEquals(null, BusinessModelSM2impl(app, "", "").getPublicKey("zhaoliu"))
    }

    @Test
    fun revokeScreenRevokesAndInfoWithoutCertificateSaysSo() {
        shieldPhone("0d0d0d0d0d0d0d0d")
        logIn()
        issue()
        fromSafetyScreen(MobileShieldInfoActivity::class.java).findViewById<View>(R.id.shieldZxLayout).performClick()
        open(MobileShieldZxActivity::class.java).findViewById<View>(R.id.mobileShieldZxText).performClick()
        confirm()
        dialog("你的手机盾证书已注销成功，如有需要可重新申请证书!")

        val info = build(MobileShieldInfoActivity::class.java)
        // Once the certificate is revoked, the info screen reports that none exists, and the
        // extend row then fails to load certificate info.
        dialog("用户证书不存在").findViewById<View>(R.id.confirm_btn).performClick()
        Thread.sleep(1000)
        info.findViewById<View>(R.id.shieldYqLayout).performClick()
        dialog("证书信息获取失败！")
    }

    @Test
    fun aFrozenShieldShowsFrozen() {
        shieldPhone("0e0e0e0e0e0e0e0e")
        logIn()
        issue()
        BusinessModelSM2impl(app, "", "").saveSignCert("zhaoliu", "")
        val info = fromSafetyScreen(MobileShieldInfoActivity::class.java)
        assertEquals("冻结", info.findViewById<TextView>(R.id.zsStateTextInfo).text.toString())
    }

    /**
     * Runs before every test; tests that need the servers call shieldPhone themselves.
     */
    @Before
    fun setUp() = initApp()

    /**
     * Builds the apply-state screen straight from an intent carrying failCode, with no server
     * involved.
     */
    private fun state(code: Int) = Robolectric.buildActivity(MobileShieldApplyStateActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MobileShieldApplyStateActivity::class.java).putExtra("failCode", code)).setup().get()

    @Test
    fun applyStateShowsOneRowAndItReopensTheWizardAtItsStep() {
        // failCode 203 shows only the rejected row; the in-progress row and the state text stay
        // hidden.
        val rejected = state(203)
        assertEquals(View.VISIBLE, rejected.findViewById<View>(R.id.applyStateN).visibility)
        assertEquals(View.GONE, rejected.findViewById<View>(R.id.applyStating).visibility)
        assertEquals(View.GONE, rejected.findViewById<View>(R.id.applyStateText).visibility)
        rejected.findViewById<View>(R.id.applyStateN).performClick()
        val next = shadowOf(rejected).nextStartedActivity
        assertEquals(MobileShieldApplyActivity::class.java.name, next.component!!.className)
        // Tapping the row starts the wizard with activityState 5.
        assertEquals(5, next.getIntExtra("activityState", 0))
        // The wizard below the state screen is brought forward (CLEAR_TOP | SINGLE_TOP) at the row's step.
        val wizard = Robolectric.buildActivity(MobileShieldApplyActivity::class.java).also { screens += it }.setup()
        // The new intent is delivered between pause and resume, as a running screen receives it.
        wizard.pause().newIntent(next).resume()
        assertEquals("确认不通过", wizard.get().findViewById<TextView>(R.id.applyStateText).text.toString())
        assertEquals("状态正常！", state(0).findViewById<TextView>(R.id.applyStateText).text.toString())
        // 0 gives the normal text and -1 the abnormal one.
        assertEquals("状态异常！", state(-1).findViewById<TextView>(R.id.applyStateText).text.toString())
    }

    @Test
    fun theWizardStaysAtTheUsersStepWhenTheyComeBack() {
        val rejected = state(203)
        rejected.findViewById<View>(R.id.applyStateN).performClick()
        val wizard = Robolectric.buildActivity(MobileShieldApplyActivity::class.java, shadowOf(rejected).nextStartedActivity)
            .also { screens += it }.setup()
        // Re-commit sends the wizard back to step one; after a full stop and restart it must stay
        // there instead of going back to the intent's step.
        wizard.get().findViewById<View>(R.id.applyStu2ReCommit).performClick()
        wizard.pause().stop().restart().start().resume()
        assertEquals(View.VISIBLE, wizard.get().findViewById<View>(R.id.view__mobile_shield_apply_stup1).visibility)
    }

    /** Draws the cells (0..8, row by row) on the 3x3 lock. */
    private fun draw(lock: MyPatternLockerView, vararg cells: Int) {
        val step = lock.width / 3f
        // The centre of a cell: with width 900 the step is 300, so cell 5 (row 1, column 2) is at
        // (750, 450).
        fun at(cell: Int) = floatArrayOf(step * (cell % 3) + step / 2, step * (cell / 3) + step / 2)
        // Down, move and up events share one timestamp.
        val t = SystemClock.uptimeMillis()
        val first = at(cells[0])
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first[0], first[1], 0))
        // After the down on the first cell, a move visits every cell, including the first, before
        // the up on the last.
        for (c in cells) at(c).let { lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, it[0], it[1], 0)) }
        val last = at(cells.last())
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last[0], last[1], 0))
    }

    @Test
    fun signingGestureChecksLengthCountsMissesAndHandsOnThePin() {
        val app = RuntimeEnvironment.getApplication()
        ObjectSaveToSP.setObjectToShare(app, "CAS_INFO", "UserName", "zhangsan")
        // The stored pattern lists cells 0, 1, 2 and 5, which the last draw below matches.
        ObjectSaveToSP.setObjectToShare(app, "zhangsan", "GestureOpen", "0125")
        // The PIN is keyed by CASInfoUtil's loginUserName, not by the UserName written above.
        ObjectSaveToSP.setObjectToShare(app, com.sw.cas.CASInfoUtil.getInstance().loginUserName, "signSdkPwd", "123456")
        var pin: String? = null
        LiveEventBus.get("inputPwdSuccess", String::class.java).observeForever { pin = it }
        val screen: Activity = Robolectric.buildActivity(GestureCheckQjqActivity::class.java).setup().get()
        val lock = screen.findViewById<MyPatternLockerView>(R.id.mGestureLockView)
        // Laid out at 900 by 900 so draw's cell centres fall inside the view; without a layout its
        // width would be 0.
        lock.layout(0, 0, 900, 900)
        val tips = screen.findViewById<TextView>(R.id.mTvTips)

        draw(lock, 0, 1, 2)
        assertEquals("最低4位", tips.text.toString())
        draw(lock, 0, 1, 2, 4)
        // The three-cell draw was refused without costing a try, so the first wrong four-cell
        // pattern leaves two chances.
        assertEquals("输入错误，还有2 次机会", tips.text.toString())
        draw(lock, 0, 1, 2, 5)
        waitFor("pin handed on") { pin != null }
        assertEquals("123456", pin)
        // The right pattern sends the stored PIN on inputPwdSuccess and finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun signingGestureLocksAfterThreeMisses() {
        val app = RuntimeEnvironment.getApplication()
        ObjectSaveToSP.setObjectToShare(app, "CAS_INFO", "UserName", "zhangsan")
        ObjectSaveToSP.setObjectToShare(app, "zhangsan", "GestureOpen", "0125")
        val screen = Robolectric.buildActivity(GestureCheckQjqActivity::class.java).setup().get()
        val lock = screen.findViewById<MyPatternLockerView>(R.id.mGestureLockView)
        lock.layout(0, 0, 900, 900)
        repeat(3) { draw(lock, 3, 4, 5, 8) }
        assertEquals("错误次数过多，请使用账号密码登录", screen.findViewById<TextView>(R.id.mTvTips).text.toString())
        // Three wrong patterns change the tip and disable the lock view.
        assertFalse(lock.isEnabled)
    }
}
