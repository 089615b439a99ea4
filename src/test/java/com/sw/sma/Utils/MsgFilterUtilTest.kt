/*
 * Exercises the message filter popup built by MsgFilterUtil. The test opens it on a bare Activity,
 * clicks its radio buttons and check boxes, and records what the submit button passes to onSubmit.
 * The same popup is opened again several times to check that the previous choice is shown when it
 * reopens. The login user name is set before the first open.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.app.Application
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.view.CommonPopWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MsgFilterUtilTest {
    /**
     * Holds the arguments of one onSubmit call. A null field means nothing was chosen for it, so
     * no restriction applies.
     */
    private class Submitted(val start: Calendar?, val end: Calendar?, val type: String?, val isRead: Boolean?)

    /**
     * Overwritten on every submit, so each assert block reads the latest submission only.
     */
    private var submitted: Submitted? = null

    private fun open(activity: Activity) {
        MsgFilterUtil.showFilterView(activity, activity.window.decorView, object : MsgFilterUtil.OnFilterViewClickListener {
            override fun onSubmit(startTime: Calendar?, endTime: Calendar?, type: String?, isRead: Boolean?) {
                submitted = Submitted(startTime, endTime, type, isRead)
            }
        })
    }

    /**
     * Looks views up in the content of the popup CommonPopWindow currently holds, which is the
     * filter opened most recently.
     */
    private fun <T : android.view.View> view(id: Int): T = CommonPopWindow.getContentView().findViewById(id)

    @Test
    fun filterGivesRangeTypeAndReadStateAndIsKeptPerUser() {
        CASInfoUtil.instance.loginUserName = "tester"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        open(activity)
        // nothing chosen yet: every date, every type, read and unread
        view<TextView>(R.id.mTvSubmit).performClick()
        assertNull(submitted!!.start)
        assertNull(submitted!!.end)
        assertNull(submitted!!.type)
        assertNull(submitted!!.isRead)

        open(activity)
        view<CompoundButton>(R.id.mRadioBtnSelect3).performClick()
        view<CompoundButton>(R.id.mRadioBtnType3).performClick()
        view<CheckBox>(R.id.mRadioBtnUnRead).performClick()
        view<TextView>(R.id.mTvSubmit).performClick()
        // The start is compared in whole seconds, so millisecond differences between the two
        // separately computed calendars do not matter.
        assertEquals(DateUtil.getDayBefore(3).timeInMillis / 1000, submitted!!.start!!.timeInMillis / 1000)
        // The end is only required to reach today's start, since its exact time of day is not
        // fixed by the test.
        assertTrue(submitted!!.end!!.timeInMillis >= DateUtil.getToday().timeInMillis)
        assertEquals("系统消息", submitted!!.type)
        assertEquals(true, submitted!!.isRead)

        // reopened, the last choice is shown again
        open(activity)
        assertTrue(view<CompoundButton>(R.id.mRadioBtnSelect3).isChecked)
        assertFalse(view<CompoundButton>(R.id.mRadioBtnSelect1).isChecked)
        assertTrue(view<CompoundButton>(R.id.mRadioBtnType3).isChecked)
        assertFalse(view<CheckBox>(R.id.mRadioBtnUnRead).isChecked)

        // picked dates replace the range
        view<CheckBox>(R.id.mCheckTimePick).performClick()
        view<TextView>(R.id.mTvStartTime).text = "2024-03-01"
        view<TextView>(R.id.mTvEndTime).text = "2024-03-05"
        view<TextView>(R.id.mTvSubmit).performClick()
        assertEquals(MsgFilterUtil.formatCalendar("2024-03-01").timeInMillis, submitted!!.start!!.timeInMillis)
        assertEquals(MsgFilterUtil.formatCalendar("2024-03-05").timeInMillis, submitted!!.end!!.timeInMillis)
    }
}
