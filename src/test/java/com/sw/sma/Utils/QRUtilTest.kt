/*
 * Tests how QRUtil sends scanned content to screens, and how QRActivity feeds a camera frame into
 * that routing. route runs handleQRContent on a fresh scanner Activity, then reports the next
 * Intent started on the application and whether the scanner was finished. setUp initializes the
 * utility library and the cookies and marks the user as logged in before each test. The camera
 * test encodes a QR matrix at the preview size and pushes it as one preview frame. It then waits
 * until a screen is started.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.hardware.Camera
import android.view.View
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.blankj.utilcode.util.Utils
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.view.QRActivity
import com.sw.sma.view.QRGetUrlActivity
import com.sw.sma.view.WebActivity
import com.sw.sma.view.waitFor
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
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QRUtilTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Utils.init(app)
        X5Cookies.instance.initX5Cookies(app)
        CASInfoUtil.instance.setIsLogin(true)
    }

    /** Scans content from a scanner screen and returns the screen it opened, and whether the scanner closed. */
    private fun route(content: String): Pair<Intent, Boolean> {
        // isFinishing is read right after the call, so it reports whether handleQRContent finished
        // the scanner itself.
        val scanner = Robolectric.buildActivity(Activity::class.java).setup().get()
        QRUtil.instance.handleQRContent(scanner, content)
        return shadowOf(app).nextStartedActivity to scanner.isFinishing
    }

    @Test
    fun scannedContentIsRoutedByItsKind() {
        // Links on HOST_RELEASE count as portal links. A portal web page opens in WebActivity,
        // with the link in the data extra.
        val portal = "https://" + Api.instance.HOST_RELEASE

        val page = route("$portal/zsdyckweb/#/notice")
        assertEquals(WebActivity::class.java.name, page.first.component!!.className)
        assertEquals("$portal/zsdyckweb/#/notice", page.first.getStringExtra("data"))
        assertTrue(page.second)

        // A portal qr link with type=qrForAppLogin goes to QRGetUrlActivity marked as
        // REVERSE_SCAN.
        val reverse = route("$portal/zsdyckserver/qr?type=qrForAppLogin&token=t1")
        assertEquals(QRGetUrlActivity::class.java.name, reverse.first.component!!.className)
        assertEquals(QRUtil.Companion.Type.REVERSE_SCAN.toString(), reverse.first.getStringExtra("type"))

        // a 20-character declaration code with two '*' opens the fill-in page for its 18 digits
        val code = route("1234*5678901234*5678")
        // Traced through: 1234*5678901234*5678 without its stars is 1234, 5678901234 and 5678,
        // which is 18 digits. These become bizBlsNo=123456789012345678 in a URL on HOST, not
        // HOST_RELEASE.
        assertEquals(
            "https://" + Api.instance.HOST + "/zsdyckserver/qrcode/init?type=subDec&bizBlsNo=123456789012345678&subBizCntt=1",
            code.first.getStringExtra("data")
        )

        // anything else, also a link off the portal or one with a space, is resolved through the server
        for (other in listOf("https://elsewhere.example/a", "https://elsewhere.example/a b", "plain text")) {
            val unknown = route(other)
            assertEquals(QRGetUrlActivity::class.java.name, unknown.first.component!!.className)
            assertEquals(QRUtil.Companion.Type.URL.toString(), unknown.first.getStringExtra("type"))
            // The raw content is passed on unchanged in the url extra, including the space.
            assertEquals(other, unknown.first.getStringExtra("url"))
        }
    }

    /** From the scanner screen: a code in the camera's preview is decoded and its content opened. */
    @Test
    fun cameraScanOnTheScannerScreenOpensTheContent() {
        // The scan line's animation restarts itself at its end, so frames would never let the main looper idle.
        val controller = Robolectric.buildActivity(QRActivity::class.java).create()
        controller.get().findViewById<View>(R.id.mIvScanGb).clearAnimation()
        val screen = controller.start().resume().visible().get()
        // Reads the camera field of the ZXingView by reflection, to get the camera the view opened
        // and push a frame into it.
        val camera = ReflectionHelpers.getField<Camera>(screen.findViewById<ZXingView>(R.id.mZBarView), "camera")
        val size = camera.parameters.previewSize
        val link = "https://" + Api.instance.HOST_RELEASE + "/zsdyckweb/#/notice"
        // Encodes at the preview size, so each matrix cell lines up with exactly one byte of the
        // frame.
        val code = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size.width, size.height)
        // One byte per pixel in row-major order, with index it = y * width + x. Dark modules
        // become luminance 0 and light ones -1, which is 0xFF unsigned. For example, with width
        // 640, index 641 is x = 1, y = 1.
        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height) {
            if (code[it % size.width, it / size.width]) 0 else -1
        })
        // The decoded result arrives asynchronously, so the test polls with peek. Peek leaves the
        // Intent in place for nextStartedActivity below.
        waitFor("routed") { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(link, page.getStringExtra("data"))
        assertTrue(screen.isFinishing)
    }
}
