/*
 * Robolectric tests walk screens the way the app chains them: start routing by the isFirstLaunch
 * flag, the guide pager, message detail and search read from the Room database, user info by user
 * type, shield PIN checks, the update dialog, a download link and the login gate for scanned
 * codes. Messages are inserted on a background thread, then idle pumps the main looper until the
 * screen shows them. closeDatabase closes the singleton database and clears its sInstance field,
 * so the next test opens a fresh database on its own application.
 */
package com.sw.sma.view

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.database.AppDatabase
import com.sw.sma.database.MessageEntity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** Screens as the app joins them: start routing, guide, messages, user info, checks, update. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScreenFlowsTest {
    /**
     * JUnit makes a new instance per test, so this is always the running test's application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        com.blankj.utilcode.util.Utils.init(app)
        X5Cookies.getInstance().initX5Cookies(app)
        // "u1" is the same value the message helper passes as the first MessageEntity argument.
        CASInfoUtil.getInstance().loginUserName = "u1"
    }

    @After
    fun closeDatabase() {
        AppDatabase.getInstance(app).close()
        // The field is static, so set takes null as its receiver.
        AppDatabase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A do-while, so the looper is pumped at least once even when until is already true; the
     * default condition means exactly one pass. A timeout after 5 s does not fail; the assertion
     * that follows does.
     */
    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!until() && System.currentTimeMillis() < end)
    }

    /** Room writes off the main thread, as the app makes them. */
    private fun store(vararg messages: MessageEntity) {
        // join blocks until the rows are written, so the screen built next can already read them.
        Thread { AppDatabase.getInstance(app).messageDao().insertAll(messages.toList()) }.apply { start(); join() }
    }

    /**
     * The type is passed twice, and the time is fixed so rows never depend on the clock.
     */
    private fun message(msgId: String, title: String, type: String, content: String) =
        MessageEntity("u1", title, content, type, type, null, msgId, false, false, null, null,
            Calendar.getInstance().apply { timeInMillis = 1_700_000_000_000L })

    @Test
    fun startPageSendsTheFirstLaunchToTheGuideAndLaterLaunchesToTheIndex() {
        val first = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        // Moves the main looper's clock on by one second so the start page's delayed routing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(SplashActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // With the flag false the start page takes the other branch, to the index.
        ObjectSaveToSP.setObjectToShare(app, "app", "isFirstLaunch", false)
        val later = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(IndexActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun guideShowsItsButtonOnTheLastPageWhichEntersTheIndexForGood() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val pager = splash.findViewById<ViewPager>(R.id.mViewPager)
        val enter = splash.findViewById<View>(R.id.mTvReturn)
        // Three pages; the enter button stays hidden until the last page, index 2.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(View.GONE, enter.visibility)
        pager.currentItem = 2
        assertEquals(View.VISIBLE, enter.visibility)
        enter.performClick()
        // The click stores isFirstLaunch false, which sends later launches past the guide.
        assertEquals(false, ObjectSaveToSP.getObjectFromShare(app, "app", "isFirstLaunch"))
        assertEquals(IndexActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun subscriptionMessageDetailShowsItsFieldsAndIsMarkedRead() {
        // Each detail entry is rendered as "key:\tvalue\n", so the two entries give the two lines
        // asserted on the content below.
        val reply = """{"retData":{"messages":[{"messageId":"m1","detail":[{"key":"报关单号","value":"2233"},""" +
            """{"key":"查看","value":"详情"}],"linkname":"查看","url":"https://127.0.0.1/d","footer":"运维中心"}]}}"""
        store(message("m1", "通关状态", "订阅消息", reply))
        // Id 1 is the first row of a fresh database. Room refuses queries on the main thread by
        // default, hence the thread.
        val id = AppDatabase.getInstance(app).messageDao().let { dao ->
            var found = 0
            Thread { found = dao.loadMessageSync(1)!!.id }.apply { start(); join() }
            found
        }
        val detail = Robolectric.buildActivity(MyMsgListDetailActivity::class.java,
            Intent(app, MyMsgListDetailActivity::class.java).putExtra("sid", id)).setup().get()
        val content = detail.findViewById<TextView>(R.id.mTvContent)
        idle { content.text.isNotEmpty() }
        assertEquals("通关状态", detail.findViewById<TextView>(R.id.mTvTitle).text.toString())
        assertEquals("订阅消息", detail.findViewById<TextView>(R.id.mTvType).text.toString())
        assertEquals("报关单号:\t2233\n查看:\t详情\n", content.text.toString())
        assertEquals("运维中心", detail.findViewById<TextView>(R.id.mTvFooter).text.toString())
        var read = false
        // Polled on each pass because the read flag is written after the screen shows its content.
        idle { Thread { read = AppDatabase.getInstance(app).messageDao().loadMessageSync(id)!!.isRead }.apply { start(); join() }; read }
        assertTrue(read)
    }

    @Test
    fun messageSearchCountsTheHitsAndKeepsTheHistory() {
        // Only m1's title contains the term; m2's title and text do not, so the count is 1.
        store(message("m1", "通关状态", "订阅消息", """{"retData":{"messages":[{"messageId":"m1","content":{"body":"已放行"}}]}}"""),
            message("m2", "系统升级", "系统消息", "今晚维护"))
        val search = Robolectric.buildActivity(MyMsgSearchActivity::class.java).setup().get()
        val count = search.findViewById<TextView>(R.id.mTvSearchMsgCount)
        search.findViewById<EditText>(R.id.mEtSearch).setText("通关")
        idle { count.text.isNotEmpty() }
        assertEquals("共搜出相关消息1条", count.text.toString())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.mLayoutSearchResult).visibility)
        // The search action stores the term in history, saved as a JSON array string.
        search.findViewById<EditText>(R.id.mEtSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("[\"通关\"]", ObjectSaveToSP.getObjectFromShare(app, "app", "searchMsgHistory"))
    }

    @Test
    fun messageSearchTypedKeyByKeyKeepsOnlyTheWholeTermInTheHistory() {
        val search = Robolectric.buildActivity(MyMsgSearchActivity::class.java).setup().get()
        val input = search.findViewById<EditText>(R.id.mEtSearch)
        // setText then append mimics typing key by key; only the whole term may be saved, never
        // the partial one.
        input.setText("通")
        input.append("关")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("[\"通关\"]", ObjectSaveToSP.getObjectFromShare(app, "app", "searchMsgHistory"))
    }

    @Test
    fun messageSearchListsASystemMessageWithoutContent() {
        // msgContent is nulled after construction so the row must cope with missing content and
        // show an empty string.
        store(message("m3", "系统升级", "系统消息", "").apply { msgContent = null })
        val search = Robolectric.buildActivity(MyMsgSearchActivity::class.java).setup().get()
        val count = search.findViewById<TextView>(R.id.mTvSearchMsgCount)
        search.findViewById<EditText>(R.id.mEtSearch).setText("升级")
        idle { count.text.isNotEmpty() }
        val list = search.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Under Robolectric a RecyclerView creates no rows until it is measured and laid out; any
        // size that fits one row would do.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("", row.findViewById<TextView>(R.id.mTvContent).text.toString())
    }

    @Test
    fun userInfoNamesTheAccountTypeAndOpensPersonalInfoOnlyForItsTypes() {
        CASInfoUtil.getInstance().setUserName("张三", false)
        // Type "2" shows the personal-user label and lets the row open personal info; type "4"
        // below shows the anonymous label and the click starts nothing.
        CASInfoUtil.getInstance().setUserType("2", false)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("张三", info.findViewById<TextView>(R.id.mTvUsername).text.toString())
        assertEquals("个人用户", info.findViewById<TextView>(R.id.mTvUserType).text.toString())
        info.findViewById<View>(R.id.mLayoutPrsnManage).performClick()
        assertEquals(PrsnManageActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)

        CASInfoUtil.getInstance().setUserType("4", false)
        val anonymous = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("匿名用户", anonymous.findViewById<TextView>(R.id.mTvUserType).text.toString())
        anonymous.findViewById<View>(R.id.mLayoutPrsnManage).performClick()
        assertEquals(null, shadowOf(anonymous).nextStartedActivity)
    }

    @Test
    fun shieldPinChangeRefusesAWrongLengthOrAMismatchBeforeAskingTheSdk() {
        val screen = Robolectric.buildActivity(MobileShieldSetPasswordActivity::class.java).setup().get()
        // Fills the three fields, submits, runs pending work and returns the dialog's message, or
        // "" when no dialog exists.
        fun submit(old: String, new: String, again: String): String {
            screen.findViewById<EditText>(R.id.input_old_passwd).setText(old)
            screen.findViewById<EditText>(R.id.input_passwd_forget_passwd).setText(new)
            screen.findViewById<EditText>(R.id.input_retype_passwd_forget_passwd).setText(again)
            screen.findViewById<View>(R.id.mobileShieldSetPwdText).performClick()
            idle()
            return dialogText()
        }
        // Each call breaks exactly one check: empty old PIN, a five-digit new PIN, then two new
        // PINs that differ.
        assertEquals("请输入原密码！", submit("", "123456", "123456"))
        assertEquals("输入的密码长度必须为6位，请重新输入！", submit("111111", "12345", "12345"))
        assertEquals("两次密码输入不一致！", submit("111111", "123456", "654321"))
    }

    /** DialogUtils' one-button dialog shows its message in R.id.text. */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text)?.text?.toString() ?: ""

    @Test
    fun versionCheckOffersTheUpdateAndIgnoringItMarksTheNewVersionInSettings() {
        // The version check needs the server running before initApp.
        stubs.portal.PortalServer.start()
        initApp()
        val about = Robolectric.buildActivity(AboutSettingActivity::class.java).setup().get()
        about.findViewById<View>(R.id.mLayoutVersion).performClick()
        idle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The server offers v1.0.1, while the about screen in SettingScreensTest shows v1.0.0 as
        // installed.
        assertEquals("v1.0.1", dialog.findViewById<TextView>(R.id.mTvNewVersion).text.toString())
        assertEquals("1. 消息中心支持按类型筛选\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.mTvContent).text.toString())
        // Cancelling closes the dialog; the settings screen built afterwards must show its
        // new-version marker.
        dialog.findViewById<TextView>(R.id.mTvCancel).performClick()
        assertTrue(!dialog.isShowing)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.mIvNewVersion).visibility)
    }

    @Test
    fun recommendOpensTheDownloadPages() {
        val screen = Robolectric.buildActivity(RecommendAppActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.mBtnDownLoadShouJiDunApk).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The button opens the APK's URL with ACTION_VIEW rather than downloading it itself.
        assertEquals(Uri.parse("http://download.chinaport.gov.cn/pub/Local/Msapp.apk"), opened.data)
    }

    @Test
    fun scannedCodeNeedsLoginBeforeItsPageOpens() {
        // With login off, a URL-type code shows a login prompt and a login button instead of
        // opening the page.
        CASInfoUtil.getInstance().setIsLogin(false)
        val screen = Robolectric.buildActivity(QRGetUrlActivity::class.java, Intent(app, QRGetUrlActivity::class.java)
            .putExtra("url", "https://127.0.0.1/page").putExtra("type", "URL")).setup().get()
        assertEquals("当前用户尚未登录 \n 请登录后再次操作", screen.findViewById<TextView>(R.id.mTvTips).text.toString())
        assertEquals("去登录", screen.findViewById<TextView>(R.id.mBtnSubmit).text.toString())
    }
}
