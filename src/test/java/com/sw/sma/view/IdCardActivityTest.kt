/*
 * Drives the ID supplement screen's check() through four fills of its name, ID number and validity
 * fields. After each fill it reads the newest dialog's text to see which single problem is
 * reported, until a complete form passes.
 */
package com.sw.sma.view

import android.app.Application
import android.widget.EditText
import android.widget.TextView
import com.sw.sma.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The ID supplement form's rules before anything is sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdCardActivityTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() = initApp()

    @Test
    fun formRulesShowTheWeightiestProblem() {
        val screen = Robolectric.buildActivity(IdCardActivity::class.java).setup().get()
        // fill sets the date fields' text directly, so no date picker runs; the end field takes
        // the long-term wording as well as a date.
        fun fill(name: String, id: String, begin: String, end: String) {
            screen.findViewById<EditText>(R.id.name).setText(name)
            screen.findViewById<EditText>(R.id.idcard).setText(id)
            screen.findViewById<TextView>(R.id.begin_time).text = begin
            screen.findViewById<TextView>(R.id.end_time).text = end
        }
        // Reads the message of the latest shown dialog, so each assertion sees the problem raised
        // by the check just before it.
        fun problem() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text).text.toString()

        fill("", "123", "", "")
        assertFalse(screen.check())
        assertEquals("请输入姓名", problem())
        // With a name present, the short ID number is the problem reported, even though both dates
        // are valid.
        fill("张三", "123", "2020年01月05日", "2030年01月05日")
        assertFalse(screen.check())
        assertEquals("请输入正确的身份证号码", problem())
        // A well-formed ID with an end date equal to the begin date fails, so the end must be
        // strictly later.
        fill("张三", "310101199001011234", "2020年01月05日", "2020年01月05日")
        assertFalse(screen.check())
        assertEquals("结束日期应大于起始日期", problem())
        fill("张三", "310101199001011234", "2020年01月05日", "长期有效")
        assertTrue(screen.check())
    }
}
