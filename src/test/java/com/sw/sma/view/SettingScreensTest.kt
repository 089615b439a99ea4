/*
 * Robolectric tests check the settings screens: about rows launch their screens and the feedback
 * web page, help opens its URL pages with the ticket page held back until login, the font-size
 * slider saves a scale that commit announces over LiveEventBus, and clearing the cache asks for
 * confirmation first. Every test runs initApp before it and closeLoading after it.
 */
package com.sw.sma.view

import android.app.Application
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.privolin.config.Api
import com.sw.sma.R
import com.welbera.base.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The settings screens (about, help, general, font size). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingScreensTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() = initApp()

    /**
     * Clicks the view, then returns the next intent the activity started, which the shadow hands
     * over once.
     */
    private fun clickAndNext(screen: android.app.Activity, id: Int): Intent {
        screen.findViewById<View>(id).performClick()
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun aboutSettingRowsOpenTheirScreens() {
        val screen = Robolectric.buildActivity(AboutSettingActivity::class.java).setup().get()
        // The installed version as the about screen reports it.
        assertEquals("v1.0.0", screen.findViewById<TextView>(R.id.mTvVersion).text.toString())
        assertEquals(AboutActivity::class.java.name, clickAndNext(screen, R.id.mLayoutAboutUs).component!!.className)
        assertEquals(HelpActivity::class.java.name, clickAndNext(screen, R.id.mLayoutHelp).component!!.className)
        val feedback = clickAndNext(screen, R.id.mLayoutFeedBack)
        assertEquals(MyWebActivity::class.java.name, feedback.component!!.className)
        assertEquals(Api.instance.FEEDBACK_WEB_URL, feedback.getStringExtra("url"))
    }

    @Test
    fun helpOpensItsPagesAndTheTicketPageOnlyAfterLogin() {
        val screen = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val help = clickAndNext(screen, R.id.mLayoutUseHelp)
        assertEquals(Api.instance.HELP_URL, help.getStringExtra("url"))
        assertEquals("使用帮助", help.getStringExtra("title"))
        // Logged out, the ticket row starts nothing; after login the same click opens KFGDBB_URL.
        com.sw.cas.CASInfoUtil.getInstance().setIsLogin(false)
        screen.findViewById<View>(R.id.mLayoutKFGDBB).performClick()
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        com.sw.cas.CASInfoUtil.getInstance().setIsLogin(true)
        assertEquals(Api.instance.KFGDBB_URL, clickAndNext(screen, R.id.mLayoutKFGDBB).getStringExtra("url"))
    }

    @Test
    fun fontSizeSavesTheScaleAndCommitAnnouncesTheChange() {
        val screen = Robolectric.buildActivity(FontSizeActivity::class.java).setup().get()
        var changed = false
        // observeForever needs no lifecycle owner; any value posted on the key sets the flag.
        LiveEventBus.get("changeTextSize", String::class.java).observeForever { changed = true }
        val slider = screen.findViewById<FontSizeView>(R.id.fsv_font_size)
        // The slider gets a 600-px width by hand; a touch at x = 590, near the right end, selects
        // the largest step, saved as fontScale 1.5. SpUtils returns 1f when nothing is stored.
        slider.layout(0, 0, 600, 60)
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 590f, 30f, 0))
        assertEquals(1.5f, SpUtils.getParam(screen, "fontScale", 1f))
        // The large preview shows and the normal one hides once the large scale is chosen.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_big).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_nomal).visibility)
        screen.findViewById<View>(R.id.btn_commit).performClick()
        // Commit posts on changeTextSize and then finishes the screen.
        waitFor("changeTextSize") { changed }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clearingTheCacheAsksFirstThenShowsZero() {
        val screen = Robolectric.buildActivity(CurrencySettingActivity::class.java).setup().get()
        val size = screen.findViewById<TextView>(R.id.cacheSize)
        // Some size must show before clearing, so the "0.0B" below is a change.
        assertTrue(size.text.isNotEmpty())
        screen.findViewById<View>(R.id.mLayoutCleanCache).performClick()
        // The cast fails unless the confirmation is a platform AlertDialog; its positive button
        // confirms the clear.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("0.0B", size.text.toString())
    }
}
