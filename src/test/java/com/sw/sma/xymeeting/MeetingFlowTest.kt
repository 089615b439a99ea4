package com.sw.sma.xymeeting

import android.app.Activity
import android.os.Looper
import com.jalrovik.uisdk.XyCallActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.privolin.config.Api
import com.quatetix.engine.sm.SM4Utils
import com.sw.cas.CASInfoUtil
import com.valvirex.sdk.otf.NemoSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 26 from MeetingController: the page's meeting JSON through the meeting SDK (stand-in) to the call screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MeetingFlowTest {
    private lateinit var activity: Activity
    private val answers = mutableListOf<String>()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        Api.instance.init(app)
        com.welbera.base.util.ToastUtils.init(app)
        CASInfoUtil.getInstance().initUtil(app)
        CASInfoUtil.getInstance().setAccountId("u1001", false)
        LiveEventBus.get("jsFun", String::class.java).observeForever { answers.add(it) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NemoSDK.getInstance().hangup()
    }

    private fun join(config: ConfigData, meetInfo: String) {
        MeetingController.beginMeetingFlow(activity, config, meetInfo)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun joinStartsTheCallScreenAndAnswersThePage() {
        // The config's credentials come SM4-encrypted under the key derived from the login name.
        MeetingController.needInitSDk = true
        CASInfoUtil.getInstance().setLoginInfo("zhangsan", false)
        val sm4 = SM4Utils().apply { setSecretKey("ZHANGS<KEY_SUFFIX>") }
        val config = ConfigData(sm4.encryptData_ECB("s"), sm4.encryptData_ECB("c"), sm4.encryptData_ECB("e"),
            "127.0.0.1", "443")
        join(config, """{"meetingNo":"9001","meetingPd":"","displayName":"张三","turnOnMic":"true","turnOnCamera":"false"}""")

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(XyCallActivity::class.java.name, intent.component?.className)
        assertEquals("9001", intent.getStringExtra("number"))
        assertTrue(intent.getBooleanExtra("muteMic", false))
        assertFalse(intent.getBooleanExtra("muteVideo", true))
        val answer = answers.last()
        assertTrue(answer.startsWith("joinMeetingResult('"))
        assertEquals("0", JSONObject(answer.substringAfter("('").substringBeforeLast("')")).getString("code"))

        // While the call runs a second join is refused, and the page gets no answer.
        val answered = answers.size
        join(config, """{"meetingNo":"9002"}""")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("会议中，无法加入会议!", ShadowToast.getTextOfLatestToast())
        assertEquals(answered, answers.size)
    }

    @Test
    fun badConfigOrExpiredLoginStopsBeforeTheCall() {
        // Credentials encrypted under another key than the one derived for this user.
        MeetingController.needInitSDk = true
        val other = SM4Utils().apply { setSecretKey("0123456789abcdef") }
        val config = ConfigData(other.encryptData_ECB("s"), other.encryptData_ECB("c"), other.encryptData_ECB("e"),
            "127.0.0.1", "443")
        join(config, """{"meetingNo":"9001"}""")
        assertEquals("无效的参数", ShadowToast.getTextOfLatestToast())

        MeetingController.needInitSDk = false
        CASInfoUtil.getInstance().setAccountId("", false)
        join(config, """{"meetingNo":"9001"}""")
        assertEquals("登录过期,请重新登录", ShadowToast.getTextOfLatestToast())
        assertFalse(NemoSDK.getInstance().inCalling())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
