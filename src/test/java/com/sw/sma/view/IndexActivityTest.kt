/*
 * Boots IndexActivity under Robolectric after starting the portal server and initApp, then acts on
 * the home tab's WebView as a page would. The page-side object registered as android is called
 * directly, and the app's replies are read back from the last script it evaluated on that WebView,
 * through answer and json. Permissions are granted per test before the screen is built, and
 * screens the app starts for a result are answered with shadowOf(screen).receiveResult. homePage
 * must come before any bridge call, because it waits for both the login check and the home
 * fragment.
 */
package com.sw.sma.view

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.sw.cas.CASInfoUtil
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.InputKeyWordView
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import mobileshield.server.MobileShieldServer
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.asn1.x509.Certificate
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.signers.SM2Signer
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowEnvironment
import com.sw.sma.Utils.ObjectSaveToSP
import quatetix.saas.mobileshield.sdk.AddressConfig
import java.io.File
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.sw.sma.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.portal.PortalServer

/** The main screen and its five tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IndexActivityTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
    }

    @Test
    fun mainScreenShowsFiveTabsAndLoadsTheHomePage() {
        val screen = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.mTabLayout)
        // Polls for the tab count instead of reading it once right after setup().
        waitFor("tabs") { tabs.tabCount == 5 }
        // Titles come from each tab's custom view; a tab without a custom view fails on the !!
        // rather than yielding an empty title.
        val titles = (0 until 5).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.mTvTitle).text.toString() }
        assertEquals(listOf("首页", "企业", "个人", "金融", "我的"), titles)
        // the start timer reselects the first tab, which loads its home page
        val home = screen.supportFragmentManager.fragments.first { it is IndexFragment } as IndexFragment
        // home.webView wraps the platform WebView; its view is cast so the shadow's last loaded
        // URL can be compared with the fragment's defaultURL.
        waitFor("home page") { shadowOf(home.webView.view as android.webkit.WebView).lastLoadedUrl == home.webView.defaultURL }
    }

    /** Opens the main screen once its login check is done; returns it and its home tab's page. */
    private fun homePage(): Pair<IndexActivity, android.webkit.WebView> {
        var checked = false
        // observeForever has no lifecycle owner, so this observer stays registered after homePage
        // returns.
        LiveEventBus.get("logoutOK", String::class.java).observeForever { checked = true }
        val screen = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // Both are needed: the bus event on logoutOK and an attached IndexFragment, whose WebView
        // is then returned.
        waitFor("login check") { checked && screen.supportFragmentManager.fragments.any { it is IndexFragment } }
        val home = screen.supportFragmentManager.fragments.first { it is IndexFragment } as IndexFragment
        return screen to home.webView.view as android.webkit.WebView
    }

    /**
     * Fetches the object the app registered on the WebView under the JavaScript name android, so
     * tests call its methods exactly as the page would.
     */
    private val android.webkit.WebView.bridge get() = shadowOf(this).getJavascriptInterface("android") as WebJavaScriptInterFace

    /** Waits for the app to call fn on the page and returns the call's arguments. */
    private fun answer(page: android.webkit.WebView, fn: String): String {
        // The app answers by evaluating a script shaped javascript:(fn(args)); only the last
        // evaluated script is kept, so a later evaluation can hide an earlier one.
        waitFor(fn) { shadowOf(page).lastEvaluatedJavascript?.startsWith("javascript:($fn(") == true }
        // Strips the wrapper to leave the raw arguments; for example,
        // javascript:(appTypeResult('1')) yields '1' with its quotes. Evaluating an empty script
        // then replaces the last one, so a later answer() for the same fn waits for a fresh call
        // instead of reusing this one.
        return shadowOf(page).lastEvaluatedJavascript.removePrefix("javascript:($fn(").removeSuffix("))").also { page.evaluateJavascript("", null) }
    }

    /**
     * For answers that are one quoted JSON string: the single quotes are trimmed before parsing,
     * so an answer with several arguments would not parse.
     */
    private fun json(page: android.webkit.WebView, fn: String) = JSONObject(answer(page, fn).trim('\''))

    @Test
    fun pageGetsAppTypeLocationFilesAndImages() {
        val app = RuntimeEnvironment.getApplication()
        // Granted up front for the location, file and image bridge calls below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val (screen, page) = homePage()
        page.bridge.getAppType()
        // answer() keeps the quotes, so the expected value includes them.
        assertEquals("'1'", answer(page, "appTypeResult"))

        page.bridge.getLocation("{\"mode\":\"3\",\"altitude\":true}")
        // A fix simulated before a GPS listener exists would reach nobody, so the test waits for
        // the registration first.
        waitFor("location request") { shadowOf(app.getSystemService(LocationManager::class.java)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4; altitude = 50.0; accuracy = 5f; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // The fix's latitude, longitude and altitude come back unchanged under data.
        val location = json(page, "resultLocation").getJSONObject("data")
        assertEquals(listOf(39.9, 116.4, 50.0), listOf(location.getDouble("latitude"), location.getDouble("longitude"), location.getDouble("altitude")))

        // no fileCount means no limit: two files come back with their content
        val files = listOf("a.txt", "b.txt").map { File(app.cacheDir, it).apply { writeText(it) } }
        page.bridge.getFileContent("{\"hasContent\":1}")
        // The bridge opens a chooser for a result; the test answers it with both files.
        val chooser = waitForResultRequest(screen)
        // newRawUri makes the first item and addItem appends the second, so the result carries two
        // URIs in order.
        val picked = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { addItem(ClipData.Item(Uri.fromFile(files[1]))) }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Intent().apply { clipData = picked })
        val fileList = json(page, "fileContentResult").getJSONObject("data").getJSONArray("fileList")
        // Each returned content is Base64-decoded with flags 0 (DEFAULT) and must equal the text
        // written to its file.
        assertEquals(listOf("a.txt", "b.txt"), (0 until 2).map { String(Base64.decode(fileList.getJSONObject(it).getString("content"), 0)) })

        // An 8x8 PNG written to the cache directory serves as the album pick.
        val photo = File(app.cacheDir, "p.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        page.bridge.getImage("{\"compressLevel\":1,\"sourceType\":\"1\",\"count\":2}")
        val album = waitForResultRequest(screen)
        // The album result carries the chosen path in a string list extra named select_result.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(photo.path)))
        val image = json(page, "resultImages").getJSONObject("data").getJSONArray("imgList").getJSONObject(0)
        assertEquals("png", image.getString("format"))
        assertTrue(image.getString("img").isNotEmpty())
    }

    @Test
    fun pageOpensTheLoginScreenOnAPhoneWhereNobodyHasLoggedIn() {
        val app = RuntimeEnvironment.getApplication()
        // the app's phone-state permission is granted and the phone gives no device id: the login screen's
        // quick-login query has a null form value
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        X5Cookies.instance.initX5Cookies(app)
        val (screen, page) = homePage()
        page.bridge.jumpLogin()
        val login = waitForResultRequest(screen)
        // The request must target CasLoginActivity; building that screen from it with a null
        // device id must not throw, and setup() finishing is the check.
        assertEquals(CasLoginActivity::class.java.name, login.component!!.className)
        Robolectric.buildActivity(CasLoginActivity::class.java, login).setup()
    }

    @Test
    fun loginAfterTheStartsLogoutSurvivesTheMainScreenBeingMadeAgain() {
        X5Cookies.instance.initX5Cookies(RuntimeEnvironment.getApplication())
        val (screen, _) = homePage()
        logIn(screen)
        try {
            // A second main screen is built after the login, and its start-up must leave both the
            // login flag and the stored cookies in place.
            val again = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
            waitFor("home tab") { again.supportFragmentManager.fragments.any { it is IndexFragment } }
            assertTrue(CASInfoUtil.getInstance().isLogin)
            assertTrue(PersistentCookieStore.getInstance(null).cookies.isNotEmpty())
        } finally {
            // the next tests' main screen starts with nobody logged in
            PersistentCookieStore.getInstance(null).removeAll()
        }
    }

    private fun waitForResultRequest(screen: Activity): Intent {
        var started: Intent? = null
        // nextStartedActivityForResult takes the entry off the shadow's queue, so each call
        // returns a new request.
        waitFor("screen started") { started = shadowOf(screen).nextStartedActivityForResult?.intent; started != null }
        return started!!
    }

    @Test
    fun pageChecksItsLocalCertAndGetsItsSignature() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A fixed ANDROID_ID and mounted storage are set before any shield call; the management
        // server takes a free port (0), and its URL becomes post_url.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val server = MobileShieldServer.start(0)
        AddressConfig.post_url = server.url()
        val (_, page) = homePage()
        // Sets the login state, card and account type on CASInfoUtil directly instead of through
        // the login screen.
        CASInfoUtil.getInstance().apply { setIsLogin(true); setLoginInfo("alice", true); setCards("IC01", false); setAccountType("3", false) }
        val shield = PostModelUtils.getInstance(app)
        // Both calls are awaited with get(), so the certificate exists before the bridge checks
        // for it.
        shield.register("pw123456", "13000000000", "a@mail.example").get()
        var cert = ""
        // The issued certificate arrives on this bus channel as Base64 and is kept for verifying
        // signatures below.
        LiveEventBus.get("generateKeyCusCertonCertSuccess", String::class.java).observeForever { cert = it }
        shield.generateKeyCusCert("123456", "110101199001011234", "91110000MA0000000X", "6").get()

        // the loading dialog shown for the check closes with the answer
        page.bridge.checkLocalCert()
        // With a certificate present the answer is '1' with an empty second argument.
        assertEquals("'1',''", answer(page, "resultLocalCert"))
        // No showing dialog still holds the wait-message view, which means the loading dialog has
        // closed.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tv_wait_message) != null })

        // The certificate's subject key bytes are an encoded point on sm2p256v1, which decodePoint
        // turns back into the public key.
        val key = Certificate.getInstance(Base64.decode(cert, 0)).subjectPublicKeyInfo.publicKeyData.bytes
        val sm2 = GMNamedCurves.getByName("sm2p256v1")
        // signs asks the bridge to sign hello, waits for the PIN dialog and lets typePin complete
        // it. It then verifies the first returned value as an SM2 signature over the five bytes of
        // hello, and requires the third value to be nonempty.
        fun signs(typePin: () -> Unit) {
            page.bridge.mobileShieldSign("{\"inData\":\"hello\"}")
            waitFor("sign dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ipv_sms_code) != null }
            typePin()
            // The answer is three quoted values separated by commas; Base64 text contains no
            // commas, so splitting on them is enough, and the middle value is ignored.
            val (signature, _, uuid) = answer(page, "signatureData").split(",").map { it.trim('\'') }
            val verifier = SM2Signer().apply { init(false, ECPublicKeyParameters(sm2.curve.decodePoint(key), ECDomainParameters(sm2))); update("hello".toByteArray(), 0, 5) }
            assertTrue(verifier.verifySignature(Base64.decode(signature, 0)) && uuid.isNotEmpty())
        }
        // Typing the six-digit PIN into the code view completes the first signing.
        signs { ShadowDialog.getLatestDialog().findViewById<InputKeyWordView>(R.id.ipv_sms_code).setText("123456") }
        // with fingerprint on, the stored PIN is used once the fingerprint prompt succeeds
        ObjectSaveToSP.setObjectToShare(app, "CAS_INFO", "UserName", "alice")
        ObjectSaveToSP.setObjectToShare(app, "alice", "FingerPrint", "on")
        ObjectSaveToSP.setObjectToShare(app, "alice", "signSdkPwd", "123456")
        signs {
            // Confirming the dialog starts the fingerprint prompt; once it succeeds, the stored
            // PIN is used instead of a typed one.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_btn).performClick()
            waitFor("fingerprint prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        }

        server.stop()
        page.bridge.checkLocalCert()
        // With the server stopped, the same check answers '0', so the result depends on the server
        // and not only on the local certificate.
        assertEquals("'0',''", answer(page, "resultLocalCert"))
        // Cleared so later tests do not post to the stopped server's address.
        AddressConfig.post_url = null
    }

    /**
     * Fixed chooser parameters: open one image, no capture, and null for title, file name hint and
     * intent.
     */
    private object ImageParams : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = null
    }

    @Test
    fun tabPageFileChooserHandsBackTheGalleryChoice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        waitFor("home tab") { screen.supportFragmentManager.fragments.any { it is IndexFragment } }
        val home = screen.supportFragmentManager.fragments.first { it is IndexFragment } as IndexFragment
        var chosen: Array<Uri>? = null
        // The chrome client is built directly on the home fragment; its callback records whatever
        // URIs the chooser hands back.
        BaseWebViewFileFragmentWebChromeClient(home, kotlin.jvm.internal.Ref.IntRef())
            .onShowFileChooser(home.webView, ValueCallback { chosen = it }, ImageParams)
        // text2 in the chooser's dialog leads to the gallery, so the next screen started for a
        // result must be an ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text2).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/1")))
        // The picked data URI reaches the callback as a one-element array.
        assertEquals(listOf(Uri.parse("content://media/external/images/1")), chosen?.toList())
    }
}
