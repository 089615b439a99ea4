package com.sw.sma.view

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.cookies.PersistentCookieStore
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.adapter.MyMsgListAdapter
import com.sw.sma.adapter.MySysMsgListAdapter
import com.sw.sma.adapter.SearchAppListAdapter
import com.sw.sma.database.AppDatabase
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.service.JPushCoreService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.portal.AppRoutes
import stubs.portal.PortalServer
import java.time.Duration

/** Against the portal stand-in: the message list, a tapped push notification, the H5 app search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagesAndAppsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
        X5Cookies.instance.initX5Cookies(app)
        PersistentCookieStore.getInstance(app).removeAll()
        // opened on this app as App.initBase does, before screens left by earlier tests open it on theirs
        AppDatabase.getInstance(app)
    }

    @After
    fun tearDown() {
        closeLoading()
        AppDatabase.getInstance(app).close()
        AppDatabase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Waits with the app's clock running, so that delayed posts run too. */
    private fun until(what: String, done: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun login() = logIn(Robolectric.buildActivity(Activity::class.java).setup().get())

    /** The screen the app starts next. */
    private fun <T : Activity> opened(screen: Class<T>, which: (Intent) -> Boolean = { true }): T {
        var next: Intent? = null
        until(screen.simpleName) { next = shadowOf(app).nextStartedActivity; next?.component?.className == screen.name && which(next!!) }
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    private fun RecyclerView.tap(row: Int, id: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun messageListFetchesFoldsTheSystemNewsFiltersAndLaterFetchesOnlyNewMessages() {
        login()
        val screen = Robolectric.buildActivity(MyMsgListActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.mRecyclerView)
        val rows = { (list.adapter as MyMsgListAdapter).data }
        // the two system news fold into one row, before zhangsan's two service messages
        until("messages") { rows().size == 3 }
        assertEquals(setOf("报关单状态变更", "税款缴纳提醒"), rows().drop(1).map { it.msgTitle }.toSet())
        list.tap(1, R.id.tv_menu1)
        val read = rows()[1].msgTitle
        until("marked read") { rows().first { it.msgTitle == read }.isRead }
        list.tap(rows().indexOfFirst { it.msgTitle != read && it.isMerge != true }, R.id.tv_menu2)
        until("deleted") { rows().size == 2 }

        list.tap(0, R.id.mLayoutDetail)
        val news = opened(MySysMsgListActivity::class.java).findViewById<RecyclerView>(R.id.mRecyclerView)
        until("system news") { (news.adapter as MySysMsgListAdapter).data.size == 2 }
        val first = (news.adapter as MySysMsgListAdapter).data[0]
        news.tap(0, R.id.mLayoutDetail)
        // the detail of the tapped news, not one another screen started before it
        val body = opened(MyMsgListDetailActivity::class.java) { it.getIntExtra("sid", -1) == first.id }.findViewById<TextView>(R.id.mTvContent)
        until("news body") { body.text.isNotEmpty() }
        assertEquals(first.msgContent, body.text.toString())

        // zhangsan subscribes to manifests: back on the list, only what came after the last fetch arrives
        AppRoutes.APP.putAll(mapOf("sub.zhangsan" to "dec,tax,mft", "notice.4.item" to "mft", "notice.4.title" to "舱单已放行",
            "notice.4.time" to "2026-12-05 09:00:00", "notice.4.body" to "舱单已放行", "notice.4.detail" to "提运单号:COSU7654321",
            "notice.4.link" to "查看详情|zsdyckweb/#/manifestQuery", "notice.4.footer" to "门户"))
        screen.pause().resume()
        until("new message") { rows().any { it.msgTitle == "舱单已放行" } }
        assertFalse(rows().any { it.msgTitle == "舱单已审核" })
        AppRoutes.APP.setProperty("sub.zhangsan", "dec,tax")

        // the filter shows the system news alone, unfolded
        screen.get().findViewById<View>(R.id.mLayoutFilter).performClick()
        CommonPopWindow.getContentView().findViewById<View>(R.id.mRadioBtnType3).performClick()
        CommonPopWindow.getContentView().findViewById<View>(R.id.mTvSubmit).performClick()
        until("filtered") { rows().map { it.msgType } == listOf("系统消息", "系统消息") }
        // a change to the table refills the list from the filter alone, not from the list's earlier query
        val delivered = mutableListOf<List<String?>>()
        screen.get().viewModel!!.msgList.observeForever { delivered += it.map { row -> row.msgType } }
        list.tap(0, R.id.tv_menu1)
        until("news read") { rows()[0].isRead }
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } // every query still observed answers
        assertTrue(delivered.drop(1).all { it == listOf("系统消息", "系统消息") })
    }

    @Test
    fun notificationTappedWhileLoggedInOpensTheMessageListAndThenTheMessage() {
        // the main screen runs and its login check finds nobody logged in; then zhangsan logs in
        var checked = false
        LiveEventBus.get("logoutOK", String::class.java).observeForever { checked = true }
        val main = Robolectric.buildActivity(IndexActivity::class.java).setup()
        until("login check") { checked }
        login()
        val push = Intent().putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "报关单状态变更")
            .putExtra("cn.jpush.android.ALERT", "您的报关单已放行").putExtra("cn.jpush.android.EXTRA", """{"messageId":"notice-1","url":""}""")
        Robolectric.buildService(JPushCoreService::class.java, push).create().startCommand(0, 1)
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent.send()
        // the receiver starts the main screen, and the running main screen opens the message list
        val started = mutableListOf<Intent>()
        fun startOf(screen: Class<*>) = started.firstOrNull { it.component!!.className == screen.name }
        until("main screen and list started") {
            shadowOf(app).nextStartedActivity?.let { started += it }
            startOf(IndexActivity::class.java) != null && startOf(MyMsgListActivity::class.java) != null
        }
        val start = startOf(IndexActivity::class.java)!!
        // Android routes a start by the declared launch mode (Robolectric leaves it to the test): a running
        // singleTask screen gets it as a new intent, any other mode makes a new screen
        if (app.packageManager.getActivityInfo(start.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) main.newIntent(start)
        else Robolectric.buildActivity(IndexActivity::class.java, start).setup()
        val rows = Robolectric.buildActivity(MyMsgListActivity::class.java, startOf(MyMsgListActivity::class.java)).setup().get().findViewById<RecyclerView>(R.id.mRecyclerView)
        // zhangsan's messages, still logged in (the running main screen registered him as the push alias)
        until("messages") { (rows.adapter as MyMsgListAdapter).data.isNotEmpty() }
        assertTrue(CASInfoUtil.getInstance().isLogin)
        until("alias") { JPushInterface.store(app).getStringSet("alias", null) == setOf("zhangsan") }
        val title = opened(MyMsgListDetailActivity::class.java).findViewById<TextView>(R.id.mTvTitle)
        until("message") { title.text.isNotEmpty() }
        assertEquals("报关单状态变更", title.text.toString())
    }

    @Test
    fun appSearchOnAFreshInstallFillsTheListFromTheServerAndOpensTheApp() {
        // first launch: the splash's version check stores the apps' version; no app list is stored yet
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        until("version check") { ObjectSaveToSP.getObjectFromShare(app, "H5app", "Version") != null }
        closeLoading()
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        until("home tab") { index.supportFragmentManager.fragments.any { it is IndexFragment } }
        val home = (index.supportFragmentManager.fragments.first { it is IndexFragment } as IndexFragment).webView.view as WebView
        (shadowOf(home).getJavascriptInterface("android") as WebJavaScriptInterFace).searchJump()
        val search = opened(SearchAppActivity::class.java)
        search.findViewById<EditText>(R.id.mEtSearch).setText("报关")
        val list = search.findViewById<RecyclerView>(R.id.mRecyclerView)
        until("apps") { (list.adapter as SearchAppListAdapter).data.isNotEmpty() }
        assertEquals(listOf("报关单查询"), (list.adapter as SearchAppListAdapter).data.map { it.name })
        list.tap(0, R.id.mTvOpenApp)
        until("app opened") { shadowOf(home).lastLoadedUrl == Api.instance.CAS_HOST + "/zsdyckweb/#/decQuery" }
        assertEquals("[\"报关\"]", ObjectSaveToSP.getObjectFromShare(app, "app", "searchAppHistory"))
    }
}
