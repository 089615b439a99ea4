/*
 * Robolectric tests call WebJavaScriptInterFace directly, with a plain Activity as its host, and
 * read what it posts on LiveEventBus channels. getUserInfo is checked against the login set
 * through CASInfoUtil, and resd against what reaches the "resd" channel. launchApp is checked
 * against the dialog it shows, the page it opens and the answer it posts on "jsFun". jumpHomePage
 * is checked against the host finishing and the tab posted on "jumpHomePage". After each call that
 * posts or shows a dialog, the main Looper is idled so queued work has run before anything is
 * asserted.
 */
package com.sw.sma.javaScriptInterFace

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.cas.CASInfoUtil
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.view.IndexActivity
import com.sw.sma.widget.X5WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The plain android Application replaces the app's own, so each test does its own setup, such as
 * X5Cookies in the first test and utilcode's Utils in the second.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebJavaScriptInterFaceTest {

    @Test
    fun pageCallsAreAnswered() {
        val app = RuntimeEnvironment.getApplication()
        X5Cookies.instance.initX5Cookies(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = WebJavaScriptInterFace(X5WebView(activity, null), IndexActivity::class.java, activity)
        val answers = mutableListOf<String>()
        // observeForever needs no lifecycle owner; every answer the bridge sends the page on
        // "jsFun" is kept, and the checks read only the last one.
        LiveEventBus.get("jsFun", String::class.java).observeForever { answers.add(it) }
        val relayed = mutableListOf<String>()
        LiveEventBus.get("resd", String::class.java).observeForever { relayed.add(it) }

        CASInfoUtil.instance.setLoginInfo("zhangsan", false)
        // getUserInfo returns a JSON string whose userName is the name just given to setLoginInfo.
        assertEquals("zhangsan", JSONObject(bridge.getUserInfo()).getString("userName"))

        bridge.resd("{\"pwd\":\"x\"}")
        shadowOf(Looper.getMainLooper()).idle()
        // resd passes its argument on unchanged and exactly once, since the list must hold that
        // single string.
        assertEquals(listOf("{\"pwd\":\"x\"}"), relayed)

        // launchApp asks first; going on opens the address and answers code 0, cancelling answers 1
        val request = "{\"appType\":\"web\",\"title\":\"打开外部页面\",\"object\":{\"url\":\"https://example.org/a\"}}"
        bridge.launchApp(request)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/a", opened.dataString)
        // Answers come wrapped as launchAppResult('...'); cutting off the wrapper leaves the JSON
        // that holds the code.
        assertEquals("0", JSONObject(answers.last().removePrefix("launchAppResult('").removeSuffix("')")).getString("code"))

        // A second, identical request shows a new dialog, which is then the latest one.
        bridge.launchApp(request)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", JSONObject(answers.last().removePrefix("launchAppResult('").removeSuffix("')")).getString("code"))
    }

    @Test
    fun jumpHomePageWithoutTheHomeScreenClosesThePagesAndPostsTheTab() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = WebJavaScriptInterFace(X5WebView(activity, null), IndexActivity::class.java, activity)
        val tabs = mutableListOf<Int>()
        LiveEventBus.get("jumpHomePage", Int::class.java).observeForever { tabs.add(it) }

        bridge.jumpHomePage(2)
        shadowOf(Looper.getMainLooper()).idle()
        // No IndexActivity was ever started, so no home screen exists; the bridge finishes its
        // host and posts the tab, 2, once.
        assertTrue(activity.isFinishing)
        assertEquals(listOf(2), tabs)
    }
}
