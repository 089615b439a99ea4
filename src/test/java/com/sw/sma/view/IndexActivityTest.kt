package com.sw.sma.view

import android.app.Application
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
}
