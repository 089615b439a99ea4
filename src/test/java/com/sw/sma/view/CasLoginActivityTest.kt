/*
 * Two Robolectric tests drive CasLoginActivity after setUp has started PortalServer, run initApp
 * and emptied the cookie store. The first opens the screen as the 我的 tab of IndexActivity asks
 * for, then tries without the agreement, with a wrong password and with the right one. It checks
 * each toast, that the wrong password leaves the user logged out, the name then shown on the tab,
 * and the saved agree and lastLoginType values. The second builds the screen with no extras and
 * waits for CASUtil.lt to change.
 */
package com.sw.sma.view

import android.app.Application
import android.view.View
import android.widget.TextView
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.welbera.base.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalServer

/** CAS login from 我的, as a user starts it, against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CasLoginActivityTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
        PersistentCookieStore.getInstance(RuntimeEnvironment.getApplication()).removeAll()
    }

    @Test
    fun loginFromMyTabNeedsTheAgreementShowsTheServersErrorThenTheUser() {
        val (index, my) = myTab { Robolectric.buildActivity(IndexActivity::class.java).setup().get() }
        val screen = Robolectric.buildActivity(CasLoginActivity::class.java, loginFromMyTab(index, my)).setup().get()

        sendLogin(screen, "lisi", "wrong", agree = false)
        waitFor("agreement asked for") { ShadowToast.getTextOfLatestToast() == "请阅读并同意《用户协议》和《隐私协议》" }

        sendLogin(screen, "lisi", "wrong")
        waitFor("server's error") { ShadowToast.getTextOfLatestToast() == "用户名或密码错误！该用户名还有3次机会！" }
        assertFalse(CASInfoUtil.getInstance().isLogin)

        sendLogin(screen, "lisi", "Lisi1234")
        waitFor("logged in") { CASInfoUtil.getInstance().isLogin && screen.isFinishing }
        // The name is read from the 我的 tab's own view, so the tab must have refreshed while the
        // login screen closed.
        assertEquals("李四", my.findViewById<TextView>(R.id.mTvUserName).text.toString())
        assertEquals(true, SpUtils.getParam(screen, "agree", false))
        // A password login stores lastLoginType 0.
        assertEquals(0, SpUtils.getParam(screen, "lastLoginType", -1))
    }

    @Test
    fun loginScreenStartedWithoutExtrasLoadsTheDefaultLoginPage() {
        // lt is read before the screen is built, so a later change can only come from the screen's
        // own login page request.
        val old = CASUtil.lt
        Robolectric.buildActivity(CasLoginActivity::class.java).setup()
        waitFor("login page") { CASUtil.lt != old }
    }
}
