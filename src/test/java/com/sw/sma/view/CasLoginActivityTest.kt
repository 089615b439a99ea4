package com.sw.sma.view

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.privolin.config.Api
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

/** Job 4: CAS login from the login screen against the portal stand-in. */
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
    fun loginNeedsTheAgreementTickThenLogsIn() {
        val oldLt = CASUtil.lt
        val intent = Intent(RuntimeEnvironment.getApplication(), CasLoginActivity::class.java)
            .putExtra("linkName", Api.instance.CAS_LOGIN_URL).putExtra("originUrl", Api.instance.SERVICE_URL)
        val screen = Robolectric.buildActivity(CasLoginActivity::class.java, intent).setup().get()
        waitFor("login page") { CASUtil.lt != oldLt }
        waitFor("captcha") { PersistentCookieStore.getInstance(null).cookies.any { it.name == "JSESSIONID" } }
        val session = PersistentCookieStore.getInstance(null).cookies.first { it.name == "JSESSIONID" }.value
        // The screen asks for the login page and a captcha twice (on resume and with the login page): use the ones
        // that stay.
        var shown: Any? = null
        waitFor("captcha shown") {
            val before = PortalServer.sessionValue(session, "captcha")
            val lt = CASUtil.lt
            repeat(40) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
            shown = before
            before != null && before == PortalServer.sessionValue(session, "captcha") && lt == CASUtil.lt
        }
        screen.findViewById<EditText>(R.id.personage_name).setText("zhangsan")
        screen.findViewById<EditText>(R.id.personage_password).setText("Passw0rd")
        screen.findViewById<EditText>(R.id.input_code).setText(shown as String)

        screen.findViewById<View>(R.id.cas_login).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请阅读并同意《用户协议》和《隐私协议》", ShadowToast.getTextOfLatestToast())
        assertFalse(CASInfoUtil.getInstance().isLogin)

        screen.findViewById<CheckBox>(R.id.agree).isChecked = true
        screen.findViewById<View>(R.id.cas_login).performClick()
        waitFor("logged in") { CASInfoUtil.getInstance().isLogin }
        assertEquals("zhangsan", CASInfoUtil.getInstance().loginUserName)
        assertEquals(true, SpUtils.getParam(screen, "agree", false))
        assertEquals(0, SpUtils.getParam(screen, "lastLoginType", -1))
    }
}
