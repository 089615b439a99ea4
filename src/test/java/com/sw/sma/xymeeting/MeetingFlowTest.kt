/*
 * Runs the page's meeting join through WebJavaScriptInterFace, PortalServer's meeting config route
 * and NemoSDK. It checks the call screen's intent, the answer posted on jsFun and the loading
 * dialog. setUp starts PortalServer, runs initApp, collects every jsFun post into answers and
 * builds a plain activity to host the bridge. It also hangs up NemoSDK.getInstance() so no call is
 * left running from an earlier test. The join tests log in first with logIn, since a join without
 * a CAS account id stops before the SDK login.
 */
package com.sw.sma.xymeeting

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.jalrovik.uisdk.XyCallActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quatetix.engine.sm.SM4Utils
import com.sw.cas.CASInfoUtil
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.view.IndexActivity
import com.sw.sma.view.closeLoading
import com.sw.sma.view.logIn
import com.sw.sma.view.initApp
import com.sw.sma.view.waitFor
import com.sw.sma.widget.X5WebView
import com.valvirex.sdk.otf.NemoSDK
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalServer

/** The page's joinMeeting through the portal's meeting config and the meeting SDK (stand-ins) to the call screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MeetingFlowTest {
    private lateinit var activity: Activity
    /**
     * Every jsFun post since setUp, in order. The tests check its last entry or its size.
     */
    private val answers = mutableListOf<String>()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
        LiveEventBus.get("jsFun", String::class.java).observeForever { answers.add(it) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NemoSDK.getInstance().hangup()
    }

    @After
    fun tearDown() = closeLoading()


    /**
     * The loading counts as shown when the latest dialog Robolectric recorded is showing. This is
     * false when no dialog was shown.
     */
    private fun loadingShown() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun joinFromThePageStartsTheCallScreenAndAnswersThePage() {
        logIn(activity)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The bridge gets an unattached X5WebView and IndexActivity as its class argument. Its
        // answers arrive on jsFun, not through this view.
        val bridge = WebJavaScriptInterFace(X5WebView(activity, null), IndexActivity::class.java, activity)
        // The mic and camera flags are passed as strings, and meetingPd is empty.
        bridge.joinMeeting("""{"meetingNo":"9001","meetingPd":"","displayName":"张三","turnOnMic":"false","turnOnCamera":"true"}""")
        waitFor("call screen") { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(XyCallActivity::class.java.name, intent.component?.className)
        assertEquals("9001", intent.getStringExtra("number"))
        // turnOnMic "false": the call starts with the mic muted; turnOnCamera "true": with the camera on
        assertTrue(intent.getBooleanExtra("muteMic", false))
        assertFalse(intent.getBooleanExtra("muteVideo", true))
        val answer = answers.last()
        assertTrue(answer.startsWith("joinMeetingResult('"))
        // The answer is a joinMeetingResult call whose single-quoted argument is JSON. Code 0 is
        // what the page gets for a call that started.
        assertEquals("0", JSONObject(answer.substringAfter("('").substringBeforeLast("')")).getString("code"))
        // The loading must be closed by the time the call screen is up.
        assertFalse(loadingShown())

        // While the call runs a second join is refused, and the page gets no answer.
        val answered = answers.size
        bridge.joinMeeting("""{"meetingNo":"9002"}""")
        // The refusal shows only as a toast. The unchanged answer count proves that no jsFun post
        // followed it.
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "会议中，无法加入会议!" }
        assertEquals(answered, answers.size)

        // A CAS account without its id stops before the SDK login, and the loading closes.
        NemoSDK.getInstance().hangup()
        // Hanging up first ends the running call, so the in-call refusal cannot hide the account
        // check. The account id is then emptied.
        CASInfoUtil.getInstance().setAccountId("", false)
        bridge.joinMeeting("""{"meetingNo":"9001"}""")
        waitFor("expired") { ShadowToast.getTextOfLatestToast() == "登录过期,请重新登录" }
        // The extra idle lets posted UI work, such as closing the loading, run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loadingShown())
        assertFalse(NemoSDK.getInstance().inCalling())
        // The first call screen was already taken from the queue, so null here means this attempt
        // started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun configAnsweredWithoutDataClosesTheLoading() {
        logIn(activity)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val path = "/zsdyckserver/app/call/getInitInfo"
        // PortalServer's private ROUTES map is read by reflection to keep the real config handler.
        // The finally block then restores that handler even if the wait times out, so later tests
        // never get the data-less answer.
        @Suppress("UNCHECKED_CAST")
        val routes = PortalServer::class.java.getDeclaredField("ROUTES").apply { isAccessible = true }
            .get(null) as MutableMap<String, PortalServer.Handler>
        val config = routes.getValue(path)
        val answered = AtomicBoolean()
        // The replacement answers code 0 with no data field and flags that it ran, so the wait
        // cannot end before the request has arrived.
        PortalServer.route(path) { it.json(mapOf("code" to "0", "msg" to "成功")); answered.set(true) }
        try {
            val bridge = WebJavaScriptInterFace(X5WebView(activity, null), IndexActivity::class.java, activity)
            bridge.joinMeeting("""{"meetingNo":"9001"}""")
            waitFor("loading closed") { answered.get() && !loadingShown() }
        } finally {
            PortalServer.route(path, config)
        }
        // With no data, no call starts and no screen opens.
        assertFalse(NemoSDK.getInstance().inCalling())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun configThatDoesNotDecryptStopsBeforeTheCall() {
        // Credentials encrypted under another key than the one derived for this user.
        MeetingController.needInitSDk = true
        // needInitSDk is set just before the flow so that an earlier test cannot decide, through
        // this shared flag, which path beginMeetingFlow takes. The credentials are encrypted in
        // ECB mode under a fixed key, and ConfigData also gets a host and a port.
        val other = SM4Utils().apply { setSecretKey("0123456789abcdef") }
        val config = ConfigData(other.encryptData_ECB("s"), other.encryptData_ECB("c"), other.encryptData_ECB("e"),
            "127.0.0.1", "443")
        MeetingController.beginMeetingFlow(activity, config, """{"meetingNo":"9001"}""")
        // beginMeetingFlow is called directly, with neither logIn nor the config route involved.
        // One idle runs the work it posts, and the failed decryption must show the toast checked
        // below.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("无效的参数", ShadowToast.getTextOfLatestToast())
        assertFalse(NemoSDK.getInstance().inCalling())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
