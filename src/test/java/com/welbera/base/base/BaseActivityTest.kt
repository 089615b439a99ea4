/*
 * Tests BaseActivity through TitleHintScreen, a minimal subclass whose content is a LinearLayout
 * holding a TitleBar first and a HintLayout second. Each screen is built by Robolectric under a
 * plain Application. The tests cover the title bar's back action, how viewModel errors and
 * messages become toasts and close the loading dialog, the empty hint, and how a saved font scale
 * is applied.
 */
package com.welbera.base.base

import android.app.Application
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.welbera.base.util.SpUtils
import com.welbera.base.viewModel.BaseViewModel
import com.welbera.base.widget.HintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** A screen of the app: a title bar over a hint layout. */
class TitleHintScreen : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int? = null
    override fun initViewModel() = BaseViewModel::class.java
    override fun initLiveData() {}
    override fun initView() {}
    /**
     * initLayout gives no id, so the content is built here. It is set before calling super, and
     * the tests expect super to pick up the title bar and hint layout from it.
     */
    override fun initViewInterFace() {
        setContentView(LinearLayout(this).apply {
            addView(TitleBar(context))
            addView(HintLayout(context))
        })
        super.initViewInterFace()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityTest {

    private fun start() = Robolectric.buildActivity(TitleHintScreen::class.java).setup().get()

    /**
     * The HintLayout is the second child of the LinearLayout set as content.
     */
    private fun hint(screen: TitleHintScreen) =
        (screen.contentView as LinearLayout).getChildAt(1) as HintLayout

    @Test
    fun titleBarLeftClickClosesTheScreen() {
        val screen = start()
        // The title bar's first child is tapped as its left view.
        val left = (screen.titleBar!! as TitleBar).getChildAt(0)
        left.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun viewModelErrorToastsItsMessageAndEndsTheLoading() {
        val screen = start()
        screen.showLoading()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        screen.viewModel!!.showErrorView(500, "服务异常")
        // The toast and the closing of the dialog happen in posted work, hence the idle.
        ShadowLooper.idleMainLooper()
        assertEquals("服务异常", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A value set without showMsg is not toasted again; showMsg(null) falls back to a fixed text.
        screen.viewModel!!.msg.value = "重复"
        // The count stays at one: setting msg directly shows no toast.
        assertEquals(1, ShadowToast.shownToastCount())
        screen.viewModel!!.showMsg(null)
        // With a null message, the fixed fallback text is shown.
        assertEquals("请求异常", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyLayoutShowsUntilComplete() {
        val screen = start()
        screen.showEmpty()
        val hint = hint(screen)
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals("暂无数据", (hint.getChildAt(0) as TextView).text.toString())
        screen.showComplete()
        assertEquals(View.GONE, hint.visibility)
    }

    @Test
    fun savedFontScaleAppliesToTheScreenAboveOneHalf() {
        val app = RuntimeEnvironment.getApplication()
        SpUtils.setParam(app, "fontScale", 0.5f)
        // A saved 0.5 is not applied, and the screen stays at 1.0. A saved 1.5 is applied as is.
        assertEquals(1.0f, start().resources.configuration.fontScale)

        SpUtils.setParam(app, "fontScale", 1.5f)
        assertEquals(1.5f, start().resources.configuration.fontScale)
    }
}
