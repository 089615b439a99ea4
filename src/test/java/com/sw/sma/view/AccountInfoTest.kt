/*
 * Robolectric tests run three account screens against PortalServer, which setUp starts before each
 * test along with initApp and an emptied cookie store; closeLoading runs after each test. For the
 * ID card, ImageUploadActivity is fed photos by answering the pickers it starts for result, and
 * the OCR result it posts on "jsFun" is parsed. For the four-key, the bridge that MyWebActivity
 * registers as "android" on its system WebView is called, and the javascript: URL it loads back is
 * read. The real-name test needs no login. It checks that RealNameAuthActivity's web view client
 * turns a CAS login URL into a CasLoginActivity start.
 */
package com.sw.sma.view

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.privolin.config.Api
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.widget.X5WebView
import com.wildma.idcardcamera.camera.IDCardCamera
import org.junit.After
import org.junit.Assert.assertEquals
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
import stubs.portal.PortalServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** ID-card OCR, four-key and the real-name page, from the screens that start them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountInfoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val cookies get() = PersistentCookieStore.getInstance(app)

    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
        // Emptied after initApp, so each test begins with no portal session cookies.
        cookies.removeAll()
    }

    /** zhangsan logs in through CASUtil's password login. */
    private fun login() = logIn(Robolectric.buildActivity(Activity::class.java).setup().get())

    /**
     * Writes a blank 320x200 JPEG into the cache directory and returns its path, for the picker
     * answers below to hand to the screen.
     */
    private fun photo(name: String) = File(app.cacheDir, name).apply {
        ImageIO.write(BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", this)
    }.path

    /** Taps a side, then a choice of the pop-up, and answers the screen that the choice opens. */
    private fun pick(screen: ImageUploadActivity, side: Int, choice: Int, answer: Intent) {
        screen.findViewById<View>(side).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        waitFor("picker") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        // receiveResult finds the request by the intent the screen started, so that intent is
        // taken off the queue and passed back with RESULT_OK and the answer.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, answer)
    }

    @Test
    fun idCardPickedAndTakenIsReadAndHandedToThePage() {
        login()
        // Granted before the screen is built, so the permissions are already held whenever it
        // checks them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        var handed: String? = null
        LiveEventBus.get("jsFun", String::class.java).observeForever { handed = it }
        val screen = Robolectric.buildActivity(ImageUploadActivity::class.java).setup().get()
        // The front, through choice text2, is answered with a "select_result" list of paths; the
        // back, through text1, is answered with a single path under IDCardCamera.IMAGE_PATH.
        pick(screen, R.id.mLayoutFront, R.id.text2, Intent().putStringArrayListExtra("select_result", arrayListOf(photo("front.jpg"))))
        pick(screen, R.id.mBtnCameraRe, R.id.text1, Intent().putExtra(IDCardCamera.IMAGE_PATH, photo("back.jpg")))
        screen.findViewById<View>(R.id.mBtnNext).performClick()
        waitFor("OCR answer") { screen.isFinishing }
        // The result arrives as ocrIdCardResult('...') with its quotes escaped as \"; stripping
        // the wrapper and unescaping the quotes gives plain JSON.
        val card = JSON.parseObject(handed!!.removePrefix("ocrIdCardResult('").removeSuffix("')").replace("\\\"", "\""))
        // Comparing whole maps means the result must hold these four fields and no others.
        assertEquals(mapOf("name" to "张三", "idNumber" to "310101199001011234", "validFrom" to "20150101", "validTo" to "20350101"), card.toMap())
    }

    @Test
    fun fourKeyAskedByThePageIsHandedBack() {
        login()
        val page = Robolectric.buildActivity(MyWebActivity::class.java,
            Intent(app, MyWebActivity::class.java).putExtra("url", Api.instance.UPDATE_PASSWORD_URL)).setup().get()
        // Under Robolectric the X5WebView runs on a system WebView, whose shadow holds the
        // registered bridge and the last loaded URL.
        val system = page.findViewById<X5WebView>(R.id.webView).view as WebView
        (shadowOf(system).getJavascriptInterface("android") as WebJavaScriptInterFace).fourkey()
        waitFor("four-key") { shadowOf(system).lastLoadedUrl?.startsWith("javascript:(fourkeyResult(") == true }
        // The loaded URL doubles as the failure message, so a wrong answer shows what was actually
        // loaded.
        assertTrue(shadowOf(system).lastLoadedUrl, shadowOf(system).lastLoadedUrl!!.contains("310101199001011234"))
    }

    @Test
    fun realNamePageLoadsAndItsLoginRedirectOpensTheLogin() {
        val screen = Robolectric.buildActivity(RealNameAuthActivity::class.java).setup().get()
        val system = screen.findViewById<X5WebView>(R.id.webView).view as WebView
        waitFor("page") { shadowOf(system).lastLoadedUrl?.startsWith(Api.instance.REAL_NAME_AUTH_URL) == true }
        // shouldOverrideUrlLoading returns true for the CAS login URL, so the page does not load
        // it. The login screen is started from the application context, which is why its intent is
        // read from the application's shadow.
        assertTrue(shadowOf(system).webViewClient.shouldOverrideUrlLoading(system, Api.instance.CAS_HOST + "/cas/login?service=x"))
        waitFor("login screen") { shadowOf(app).peekNextStartedActivity() != null }
        val login = shadowOf(app).nextStartedActivity
        assertEquals(CasLoginActivity::class.java.name, login.component!!.className)
        // originUrl must carry the real-name page URL exactly.
        assertEquals(Api.instance.REAL_NAME_AUTH_URL, login.getStringExtra("originUrl"))
    }
}
