package com.sw.sma.view

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.R
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.gesture.MyPatternLockerView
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

/** Jobs 13 and 16: the apply-state routing and the signing gesture check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileShieldScreensTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() = initApp()

    private fun state(code: Int) = Robolectric.buildActivity(MobileShieldApplyStateActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MobileShieldApplyStateActivity::class.java).putExtra("failCode", code)).setup().get()

    @Test
    fun applyStateShowsOneRowAndItReopensTheWizardAtItsStep() {
        val rejected = state(203)
        assertEquals(View.VISIBLE, rejected.findViewById<View>(R.id.applyStateN).visibility)
        assertEquals(View.GONE, rejected.findViewById<View>(R.id.applyStating).visibility)
        assertEquals(View.GONE, rejected.findViewById<View>(R.id.applyStateText).visibility)
        rejected.findViewById<View>(R.id.applyStateN).performClick()
        val next = shadowOf(rejected).nextStartedActivity
        assertEquals(MobileShieldApplyActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("activityState", 0))
        assertEquals("状态正常！", state(0).findViewById<TextView>(R.id.applyStateText).text.toString())
        assertEquals("状态异常！", state(-1).findViewById<TextView>(R.id.applyStateText).text.toString())
    }

    /** Draws the cells (0..8, row by row) on the 3x3 lock. */
    private fun draw(lock: MyPatternLockerView, vararg cells: Int) {
        val step = lock.width / 3f
        fun at(cell: Int) = floatArrayOf(step * (cell % 3) + step / 2, step * (cell / 3) + step / 2)
        val t = SystemClock.uptimeMillis()
        val first = at(cells[0])
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first[0], first[1], 0))
        for (c in cells) at(c).let { lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, it[0], it[1], 0)) }
        val last = at(cells.last())
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last[0], last[1], 0))
    }

    @Test
    fun signingGestureChecksLengthCountsMissesAndHandsOnThePin() {
        val app = RuntimeEnvironment.getApplication()
        ObjectSaveToSP.setObjectToShare(app, "CAS_INFO", "UserName", "zhangsan")
        ObjectSaveToSP.setObjectToShare(app, "zhangsan", "GestureOpen", "0125")
        ObjectSaveToSP.setObjectToShare(app, com.sw.cas.CASInfoUtil.getInstance().loginUserName, "signSdkPwd", "123456")
        var pin: String? = null
        LiveEventBus.get("inputPwdSuccess", String::class.java).observeForever { pin = it }
        val screen: Activity = Robolectric.buildActivity(GestureCheckQjqActivity::class.java).setup().get()
        val lock = screen.findViewById<MyPatternLockerView>(R.id.mGestureLockView)
        lock.layout(0, 0, 900, 900)
        val tips = screen.findViewById<TextView>(R.id.mTvTips)

        draw(lock, 0, 1, 2)
        assertEquals("最低4位", tips.text.toString())
        draw(lock, 0, 1, 2, 4)
        assertEquals("输入错误，还有2 次机会", tips.text.toString())
        draw(lock, 0, 1, 2, 5)
        waitFor("pin handed on") { pin != null }
        assertEquals("123456", pin)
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
        assertFalse(lock.isEnabled)
    }
}
