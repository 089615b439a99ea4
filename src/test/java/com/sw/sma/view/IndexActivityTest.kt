package com.sw.sma.view

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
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

/** Job 2: the main screen and its five tabs. */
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
    fun mainScreenShowsFiveTabs() {
        val screen = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.mTabLayout)
        waitFor("tabs") { tabs.tabCount == 5 }
        val titles = (0 until 5).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.mTvTitle).text.toString() }
        assertEquals(listOf("首页", "企业", "个人", "金融", "我的"), titles)
    }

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
        BaseWebViewFileFragmentWebChromeClient(home, kotlin.jvm.internal.Ref.IntRef())
            .onShowFileChooser(home.webView, ValueCallback { chosen = it }, ImageParams)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text2).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/1")))
        assertEquals(listOf(Uri.parse("content://media/external/images/1")), chosen?.toList())
    }
}
