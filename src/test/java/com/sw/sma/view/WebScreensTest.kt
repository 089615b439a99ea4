/*
 * Checks the app's web screens with a plain Application as the app class, so no app start runs and
 * setUp calls initApp itself. Helpers build a WebActivity for a URL and read, from the shadow of
 * an X5WebView's inner WebView, the last URL that view loaded. The tests call the installed
 * clients by hand (shouldOverrideUrlLoading, onShowFileChooser, onReceivedTitle and the error
 * callbacks) and then check the URL loaded or the activity started. Tests that need the portal
 * start PortalServer first, and closeLoading runs after every test.
 */
package com.sw.sma.view

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.privolin.config.Api
import com.sw.sma.R
import com.sw.sma.Utils.FileUtil
import com.sw.sma.Utils.ProtocolFirstUtil
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.widget.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.portal.PortalServer

/** The web screens (page, login redirect, file chooser, offline page), and the message settings' subscribe pop-up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebScreensTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() = initApp()

    /**
     * X5WebView wraps a platform WebView reached through view. The shadow's lastLoadedUrl is the
     * last URL passed to loadUrl on it, or null when nothing was loaded.
     */
    private fun loaded(web: X5WebView) = shadowOf(web.view as WebView).lastLoadedUrl

    /**
     * WebActivity takes the page to open from the data extra.
     */
    private fun webScreen(url: String) = Robolectric.buildActivity(WebActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("data", url)).setup().get()

    @Test
    fun webScreenShowsItsPageAndALoginRedirectSendsToTheLoginScreen() {
        PortalServer.start()
        // initApp runs again after PortalServer has started, the same order UpdateAppTest uses,
        // because setUp ran it before the server was up.
        initApp()
        val screen = webScreen(Api.instance.REG_URL)
        val web = screen.findViewById<X5WebView>(R.id.webView)
        assertEquals(Api.instance.REG_URL, loaded(web))
        assertEquals("注册", screen.titleBar!!.title.toString())
        val client = shadowOf(web.view as WebView).webViewClient
        val page = Api.instance.CAS_HOST + "/deskserver/sw/getMenusJsonByMenuId?menu_id=tax001"
        // A portal page must load in place (false). A CAS login URL is taken over (true) and
        // turned into a start of the login screen for a result.
        assertEquals(false, client.shouldOverrideUrlLoading(web.view as WebView, page))
        assertEquals(true, client.shouldOverrideUrlLoading(web.view as WebView, Api.instance.CAS_HOST + "/cas/login?service=x"))
        waitFor("login screen") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val login = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(CasLoginActivity::class.java.name, login.component!!.className)
        // originUrl carries the last page allowed to load, not the intercepted login URL.
        assertEquals(page, login.getStringExtra("originUrl"))
    }

    @Test
    fun filePickedForAPageInputIsHandedToThePage() {
        val screen = webScreen("http://127.0.0.1/upload")
        val web = screen.findViewById<X5WebView>(R.id.webView).view as WebView
        var chosen: Array<Uri>? = null
        // The chooser params are built by hand with one image accept type and no capture.
        // createIntent returns null here, so the screen must start its own chooser intent for a
        // result.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, ValueCallback { chosen = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        })
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        // A RESULT_OK with a data URI must reach the page's callback as a one-element array.
        shadowOf(screen).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/7")))
        assertEquals(listOf(Uri.parse("content://media/external/images/7")), chosen?.toList())
    }

    @Test
    fun pageFilePreviewDownloadsTheFileAndOpensIt() {
        PortalServer.start()
        // Both permissions are granted before the home screen opens, so the flow cannot stop at a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        waitFor("home tab") { screen.supportFragmentManager.fragments.any { it is IndexFragment } }
        val home = screen.supportFragmentManager.fragments.first { it is IndexFragment } as IndexFragment
        // The bridge is called the way the page calls previewFile, with a JSON holding url,
        // fileName and type. The saved copy is expected in the downLoadExecel download dir, named
        // from fileName plus the extension for the type.
        WebJavaScriptInterFace(home.webView, IndexFragment::class.java, screen).previewFile("""{"url":"${Api.instance.CAS_HOST}""" +
            """/zsdyckserver/app/file/declaration-310120261000012345.pdf","fileName":"报关单","type":"pdf"}""")
        waitFor("file opened") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals("application/pdf", shadowOf(screen).nextStartedActivity.type)
        // Equal lengths for the served file and the saved copy show that the whole file was
        // written.
        assertEquals(java.io.File("stubs/server/files/declaration-310120261000012345.pdf").length(), java.io.File(FileUtil.downloadDir("downLoadExecel"), "报关单.pdf").length())
    }

    /**
     * MyWebActivity takes url and title extras. The password page is opened on a local address.
     */
    private fun passwordScreen() = Robolectric.buildActivity(MyWebActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MyWebActivity::class.java).putExtra("url", "http://127.0.0.1/resd")
            .putExtra("title", "修改密码")).setup().get()

    @Test
    fun passwordPageFollowsItsLinks() {
        val web = passwordScreen().findViewById<X5WebView>(R.id.webView).view as WebView
        // A link deeper in the same page path must load in the view and not be taken over.
        assertEquals(false, shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/resd/step2"))
    }

    @Test
    fun decryptedTextWithQuotesReachesThePageWhole() {
        passwordScreen()
        val answers = mutableListOf<String>()
        LiveEventBus.get("jsFun", String::class.java).observeForever { answers.add(it) }
        // A resultSm4 post is how the screen receives decrypted text, and it answers with a
        // JavaScript call posted on jsFun.
        LiveEventBus.get("resultSm4", String::class.java).post("it's \"ok\"")
        shadowOf(Looper.getMainLooper()).idle()
        // The call's argument is parsed as a one-element JSON array, so it must be a valid JSON
        // string literal. That string holds an object whose data array carries the text. The
        // apostrophe and double quotes in the input would break one of these parses, or alter the
        // text, if either quoting step were skipped.
        val argument = answers.last().removePrefix("resultSM4SymEnDecrypt(").removeSuffix(")")
        val result = JSONObject(JSONArray("[$argument]").getString(0))
        assertEquals("it's \"ok\"", result.getJSONArray("data").getString(0))
    }

    @Test
    fun homeTabKeepsAPageWhoseTitleHoldsANumberAndShowsTheErrorPageForAnErrorTitle() {
        PortalServer.start()
        val controller = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val screen = controller.get()
        waitFor("home tab") { screen.supportFragmentManager.fragments.any { it is IndexFragment } }
        val home = (screen.supportFragmentManager.fragments.first { it is IndexFragment } as IndexFragment).webView
        val chrome = shadowOf(home.view as WebView).webChromeClient!!
        // A title holding a number, here 2500, must not be read as an HTTP error. A title like 404
        // Not Found must load the general error page.
        chrome.onReceivedTitle(home.view as WebView, "2500吨配额公示")
        assertNotEquals("file:///android_asset/html/error_other_page.html", loaded(home))
        chrome.onReceivedTitle(home.view as WebView, "404 Not Found")
        assertEquals("file:///android_asset/html/error_other_page.html", loaded(home))
        // its bus observers would otherwise also answer the next test's page calls
        controller.pause().stop().destroy()
    }

    private fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A 500 answer with no headers and no body, which is all the error callbacks look at here.
     */
    private fun serverError() = WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null)

    @Test
    fun firstRunProtocolPageLoadsAndFallsBackToItsOwnErrorPage() {
        val screen = Robolectric.buildActivity(ProtocolFirstActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ProtocolFirstActivity::class.java).putExtra("type", ProtocolFirstUtil.ProtocolFirstType.USER.toString())).setup().get()
        val web = screen.findViewById<X5WebView>(R.id.webView)
        // The protocol screen loads the address ProtocolFirstUtil gives for USER. A main-frame
        // HTTP error then loads the privacy error page, not the general one.
        assertEquals(ProtocolFirstUtil.getInstance().loadProtocol(ProtocolFirstUtil.ProtocolFirstType.USER), loaded(web))
        web.webViewClient.onReceivedHttpError(web, request(loaded(web), true), serverError())
        assertEquals("file:///android_asset/html/privacy_error_page.html", loaded(web))
    }

    @Test
    fun noConnectionShowsTheOfflinePageAndAServerErrorTheErrorPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A bare X5WebView in a plain activity, with lastUrl set as though the desk page had been
        // loaded. CASWebViewClient gets 10_000 as its second argument.
        val web = X5WebView(activity)
        web.lastUrl = "http://127.0.0.1/zsdyckweb/#/swdesk"
        val client = CASWebViewClient(web, 10_000)
        // Code -2 with ERR_INTERNET_DISCONNECTED loads the offline page, with lastUrl appended
        // after a question mark.
        client.onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", "http://127.0.0.1/x")
        assertEquals("file:///android_asset/html/error_network_page.html?http://127.0.0.1/zsdyckweb/#/swdesk", loaded(web))
        web.loadUrl("http://127.0.0.1/other")
        // A refused connection, code -6, must leave the current page in place.
        client.onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1/other")
        assertEquals("http://127.0.0.1/other", loaded(web))
        // An HTTP error for a sub-resource such as an image is ignored. Only the main-frame error
        // below loads the general error page.
        client.onReceivedHttpError(web, request("http://127.0.0.1/logo.png", false), serverError())
        assertEquals("http://127.0.0.1/other", loaded(web))
        client.onReceivedHttpError(web, request("http://127.0.0.1/other", true), serverError())
        assertEquals("file:///android_asset/html/error_other_page.html", loaded(web))
    }

    @Test
    fun messageSettingsOpenTheSubscribePages() {
        val screen = Robolectric.buildActivity(MessageSettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.mLayoutMsgFollow).performClick()
        val popup = CommonPopWindow.getContentView().findViewById<X5WebView>(R.id.webView)
        assertEquals(Api.instance.MAS_SERVER_SUBSCRIBE, loaded(popup))
        // Each row fills the shared CommonPopWindow with a web view. Dismissing it between taps
        // means the second lookup reads the new pop-up's content view.
        CommonPopWindow.dismiss()
        screen.findViewById<View>(R.id.mLayoutMsgLog).performClick()
        assertEquals(Api.instance.MAS_SERVER_SUBRECORDS, loaded(CommonPopWindow.getContentView().findViewById(R.id.webView)))
    }
}
