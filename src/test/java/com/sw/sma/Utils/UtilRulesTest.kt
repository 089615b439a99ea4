/*
 * Pins down small rules of the util classes. They cover numeric version comparison, password
 * strength, relative day labels for message times, remembering a privacy protocol agreement, and
 * storing objects in SharedPreferences. Each test runs on a plain Application.
 */
package com.sw.sma.Utils

import android.app.Activity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UtilRulesTest {

    @Test
    fun versionCompareOrdersByNumberNotText() {
        // Parts compare as numbers, so 10 beats 9. Extra parts matter: 1.2 is below 1.2.1 and
        // 2.0.1 above 2.0. A null first version gives -1.
        assertTrue(VersionUtil.compareVersion("1.10.0", "1.9.9") > 0)
        assertTrue(VersionUtil.compareVersion("1.2", "1.2.1") < 0)
        assertTrue(VersionUtil.compareVersion("2.0.1", "2.0") > 0)
        assertEquals(0, VersionUtil.compareVersion("3.1.4", "3.1.4"))
        assertEquals(-1, VersionUtil.compareVersion(null, "1.0"))
    }

    @Test
    fun passwordNeedsLengthAndThreeClasses() {
        // An empty string means the password is accepted. abcdEF12 has lower, upper and digits,
        // and abc@1234 has lower, symbol and digits. abcdefgh1 has two classes only, aB1@ is four
        // characters and the last one is seventeen, so each returns a message.
        assertEquals("", PwdUtil.check("abcdEF12"))
        assertEquals("", PwdUtil.check("abc@1234"))
        assertTrue(PwdUtil.check("abcdefgh1").isNotEmpty())
        assertTrue(PwdUtil.check("aB1@").isNotEmpty())
        assertTrue(PwdUtil.check("aB1@aB1@aB1@aB1@x").isNotEmpty())
    }

    @Test
    fun messageTimesCountTheDaysBack() {
        // Moves each day's calendar to noon, so the label does not shift with the hour the test
        // runs.
        fun noonOf(day: Calendar) = day.apply { add(Calendar.HOUR_OF_DAY, 12) }
        assertEquals("昨天", DateUtil.formatTimeString(noonOf(DateUtil.getYesterday())))
        assertEquals("两天前", DateUtil.formatTimeString(noonOf(DateUtil.getDayBefore(2))))
        assertEquals("七天前", DateUtil.formatTimeString(noonOf(DateUtil.getDayBefore(7))))
    }

    @Test
    fun agreeingToTheProtocolsWithoutAKnownVersionIsNotAskedAgain() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(Activity::class.java).setup()
        val protocol = ProtocolUtil.getInstance()
        protocol.newPrivacyProtocolVersion = null
        protocol.oldPrivacyProtocolVersion = null
        // With no version known on either side, the privacy protocol still needs agreeing to at
        // first.
        assertTrue(protocol.isNeedAgree(ProtocolUtil.ProtocolType.PRIVACY))
        protocol.agreePrivacyProtocol()
        protocol.oldPrivacyProtocolVersion = null // the next start reads the stored agreement
        assertFalse(protocol.isNeedAgree(ProtocolUtil.ProtocolType.PRIVACY))
    }

    @Test
    fun objectRoundTripsThroughSharedPreferences() {
        val context = RuntimeEnvironment.getApplication()
        assertNull(ObjectSaveToSP.getObjectFromShare(context, "user", "info"))
        // setObjectToShare reports success as true. A HashMap reads back equal to the one stored,
        // and a key never set reads as null.
        assertTrue(ObjectSaveToSP.setObjectToShare(context, "user", "info", hashMapOf("name" to "张三")))
        assertEquals(hashMapOf("name" to "张三"), ObjectSaveToSP.getObjectFromShare(context, "user", "info"))
    }
}
