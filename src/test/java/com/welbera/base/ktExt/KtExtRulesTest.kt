/*
 * Checks the Context getSP and setSP extensions, where the default's type picks what is read, and
 * the response helpers dataConvert, resultConvert and toNull2String.
 */
package com.welbera.base.ktExt

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KtExtRulesTest {

    @Test
    fun sharedPreferencesKeepTheDefaultsType() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(7, context.getSP("count", 7))
        context.setSP("count", 3)
        context.setSP("name", "张三")
        context.setSP("on", true)
        assertEquals(3, context.getSP("count", 0))
        assertEquals("张三", context.getSP("name", ""))
        assertEquals(true, context.getSP("on", false))
        // A list is not one of the handled types, so setSP throws TypeCastException.
        assertThrows(TypeCastException::class.java) { context.setSP("list", listOf(1)) }
    }

    @Test
    fun responsesConvertByTheirCode() {
        assertEquals(listOf("a"), dataConvert(BaseResp(200, "ok", listOf("a"))))
        // Any code other than 200 throws, with msg as the exception message.
        assertEquals("无数据", assertThrows(Exception::class.java) { dataConvert(BaseResp(0, "无数据", 1)) }.message)

        val calls = mutableListOf<String>()
        BaseResp(0, "m", "d").resultConvert({ calls += "f:$it" }, { calls += "s:$it" }, { _, _ -> }, { calls += "x:$it" })
        BaseResp(1, "e", "d").resultConvert({ calls += "f:$it" }, { calls += "s:$it" }, { _, _ -> }, { calls += "x:$it" })
        // Code 0 calls the first callback with msg and the second with data. Code 1 calls the
        // first and the fourth, both with msg.
        assertEquals(listOf("f:m", "s:d", "f:e", "x:e"), calls)

        assertEquals("", "NULL".toNull2String())
        // Only the exact upper-case NULL becomes an empty string.
        assertEquals("nULL", "nULL".toNull2String())
    }
}
