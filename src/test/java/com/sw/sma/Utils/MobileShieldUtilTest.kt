/*
 * Drives IndexActivity's handling of results from the external shield app. A public-key result
 * under request code 5001 turns into a sign request under code 5002. The sign result reaches the
 * web page as a commitBack call posted on the LiveEventBus channel jsFun, which the test collects
 * in answers. The test also covers the result without a key and the login password dialog, which
 * only starts a sign request once the portal accepts the password. PortalServer is started and
 * initApp run before the screen is built, and closeLoading runs after the test.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.EditText
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quatetix.engine.sm.SM2
import com.sw.sma.R
import com.sw.sma.view.IndexActivity
import com.sw.sma.view.closeLoading
import com.sw.sma.view.initApp
import com.sw.sma.view.logIn
import com.sw.sma.view.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalServer

/** With the shield app: the main screen hands the app's answers (public key, signature) on, and the page gets one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileShieldUtilTest {
    @After
    fun tearDown() = closeLoading()

    @Test
    fun shieldAppAnswersReachThePage() {
        PortalServer.start()
        initApp()
        val answers = mutableListOf<String>()
        LiveEventBus.get("jsFun", String::class.java).observeForever { answers.add(it) }
        val screen = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // Starts the key request with code 5001, so that receiveResult can hand the shield app's
        // answer back under that same code.
        fun askForKey() = Intent("android.intent.action.GET_PUBLIC_KEY_ACTIVITY").also { screen.startActivityForResult(it, 5001) }

        // A public key turns into the signing request; the signature comes back to the page.
        val key = Base64.encodeToString(SM2.Instance().ecc_point_g.encoded, Base64.DEFAULT)
        shadowOf(screen).receiveResult(askForKey(), Activity.RESULT_OK, Intent().putExtra("publicKey", key))
        var sign: Intent? = null
        waitFor("sign request") {
            // nextStartedActivityForResult pops one pending request per call and returns null when
            // none is left. The sequence therefore drains requests until it finds the first with
            // code 5002.
            sign = generateSequence { shadowOf(screen).nextStartedActivityForResult }.firstOrNull { it.requestCode == 5002 }?.intent
            sign != null
        }
        assertEquals("android.intent.action.START_SIGN_ACTIVITY", sign!!.action)
        shadowOf(screen).receiveResult(sign, Activity.RESULT_OK,
            Intent().putExtra("signature", "c2ln").putExtra("msInfo", "MS'2").putExtra("certMsg", "cert"))
        waitFor("signature") { answers.lastOrNull() == """commitBack("c2ln","MS'2","cert")""" }

        // No key yet: the user is told, and the page gets an empty answer.
        shadowOf(screen).receiveResult(askForKey(), Activity.RESULT_OK, Intent())
        // The result Intent has no publicKey extra, which takes the no-key path: a toast for the
        // user and an empty commitBack for the page.
        waitFor("empty answer") { answers.last() == "commitBack('')" }
        assertEquals("请到手机盾app申请手机盾数字证书", ShadowToast.getTextOfLatestToast())

        // The login password dialog signs only when the portal accepts the password.
        logIn(screen)
        fun enterPassword(password: String) {
            screen.showPwdDialog(Intent().putExtra("publicKey", key))
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.mEtPassword).setText(password)
            dialog.findViewById<View>(R.id.mTvSubmit).performClick()
        }
        // Consumes pending requests up to the first with code 5002. generateSequence ends at the
        // first null, so this returns false once the queue is empty.
        fun signRequested() = generateSequence { shadowOf(screen).nextStartedActivityForResult }.any { it.requestCode == 5002 }
        // Cleared so that the commitBack answers from the earlier steps cannot satisfy the wait
        // for the refused password.
        answers.clear()
        enterPassword("wrong")
        waitFor("refused") { answers.lastOrNull() == "commitBack('')" }
        assertFalse(signRequested())
        enterPassword("Passw0rd")
        waitFor("sign request") { signRequested() }
    }
}
