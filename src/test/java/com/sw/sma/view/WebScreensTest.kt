package com.sw.sma.view

import android.app.Activity
import android.app.Application
import android.view.View
import com.privolin.config.Api
import com.sw.sma.R
import com.sw.sma.widget.X5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 22 and 23: the shared web client's offline page, and the message settings' subscribe pop-up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebScreensTest {
    @After
    fun tearDown() = closeLoading()

    @Before
    fun setUp() = initApp()

    private fun loaded(web: X5WebView) = shadowOf(web.view as android.webkit.WebView).lastLoadedUrl

    @Test
    fun noConnectionShowsTheOfflinePageWithTheLastAddress() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = X5WebView(activity)
        web.lastUrl = "http://127.0.0.1/zsdyckweb/#/swdesk"
        val client = CASWebViewClient(web, 10_000)
        client.onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", "http://127.0.0.1/x")
        assertEquals("file:///android_asset/html/error_network_page.html?http://127.0.0.1/zsdyckweb/#/swdesk", loaded(web))
        web.loadUrl("http://127.0.0.1/other")
        client.onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1/other")
        assertEquals("http://127.0.0.1/other", loaded(web))
    }

    @Test
    fun messageSettingsOpenTheSubscribePages() {
        val screen = Robolectric.buildActivity(MessageSettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.mLayoutMsgFollow).performClick()
        val popup = CommonPopWindow.getContentView().findViewById<X5WebView>(R.id.webView)
        assertEquals(Api.instance.MAS_SERVER_SUBSCRIBE, loaded(popup))
        CommonPopWindow.dismiss()
        screen.findViewById<View>(R.id.mLayoutMsgLog).performClick()
        assertEquals(Api.instance.MAS_SERVER_SUBRECORDS, loaded(CommonPopWindow.getContentView().findViewById(R.id.webView)))
    }
}
