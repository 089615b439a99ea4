/*
 * Tests AppDatabase's message and H5 app DAOs, and its migration from version 1, against a real
 * SQLite file. Writes go through off, which runs them on a new thread and rethrows any failure.
 * LiveData queries are read through value, which idles the main looper until the first value
 * arrives. Each test gets the singleton from getInstance. The After step closes it and clears the
 * static sInstance field by reflection, so the next test opens a fresh database.
 */
package com.sw.sma.database

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.RoomMasterTable
import androidx.sqlite.db.SimpleSQLiteQuery
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use after closeSingleton asks getInstance
     * again.
     */
    private val db get() = AppDatabase.getInstance(context)

    @After
    fun closeSingleton() {
        db.close()
        AppDatabase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Room refuses writes on the main thread, as the app does them: on a thread of their own. */
    private fun <T> off(block: () -> T): T {
        var result: Result<T>? = null
        // join waits for the thread to end. runCatching carries any exception back, so getOrThrow
        // rethrows it on the test thread instead of losing it in the worker.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /**
     * Room's LiveData runs its query in the background and posts the result to the main looper.
     * The loop therefore idles the looper until the observer fires, for at most 5 seconds. On
     * timeout, the unchecked cast returns null.
     */
    private fun <T> LiveData<T>?.value(): T {
        var seen = false
        var value: T? = null
        val observer = androidx.lifecycle.Observer<T> { seen = true; value = it }
        this!!.observeForever(observer)
        val end = System.currentTimeMillis() + 5000
        while (!seen && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        removeObserver(observer)
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /**
     * Offsets a fixed epoch-millisecond base by whole minutes, so a larger minute means a later
     * receipt time.
     */
    private fun time(minute: Int) = Calendar.getInstance().apply { timeInMillis = 1_700_000_000_000L + minute * 60_000L }

    /**
     * Every test message belongs to account u1 and has both boolean flags false. The type is
     * passed in two positions.
     */
    private fun message(msgId: String, title: String, type: String, content: String, minute: Int) =
        MessageEntity("u1", title, content, type, type, null, msgId, false, false, null, null, time(minute))

    @Test
    fun messagesKeepOrReplaceByMsgIdAndAreReadDeletedAndCounted() {
        val dao = db.messageDao()
        off {
            // Traced from the results: insertAll replaces a row that has the same msgId, while
            // insertAllRepeat leaves the existing row. So s1 stays 社保到账 instead of 重复, n1 becomes
            // 系统升级通知, and n2 is added, for three rows.
            dao.insertAll(listOf(message("s1", "社保到账", "订阅消息", "养老金已发放", 1), message("n1", "系统升级", "系统消息", "今晚维护", 2)))
            dao.insertAllRepeat(listOf(message("s1", "重复", "订阅消息", "x", 3), message("n2", "新版本", "系统消息", "请更新", 3)))
            dao.insertAll(listOf(message("n1", "系统升级通知", "系统消息", "今晚维护", 4)))
        }
        val all = dao.loadAllMessage("u1", false).value()!!
        // msgType ascending, then unread first, then newest receipt first
        assertEquals(listOf("系统升级通知", "新版本", "社保到账"), all.map { it!!.msgTitle })
        assertEquals(3, dao.loadUnReadMessage("u1").value())

        val saved = all.first { it!!.msgId == "s1" }!!
        // Marks s1 as read and deletes the first listed row, n1. That leaves n2 as the only unread
        // message.
        off { dao.readMessage(saved.id, true); dao.deleteMessage(all[0]!!.id, true) }
        assertEquals(1, dao.loadUnReadMessage("u1").value())
        assertEquals(true, off { dao.loadMessageSync(saved.id) }!!.isRead)
        assertEquals(listOf("新版本"), dao.loadSysMessage("u1", false).value()!!.map { it!!.msgTitle })
        // A true flag lists only deleted rows, here n1. A lookup by msgId skips the deleted row
        // and gives null.
        assertEquals("n1", dao.loadAllMessage("u1", true).value()!!.single()!!.msgId)
        assertEquals(null, dao.loadMessageByMessageId("u1", "n1").value())
        // An account with no rows counts 0, not null.
        assertEquals(0, dao.loadUnReadMessage("u2").value())
    }

    @Test
    fun messagesAndAppsAreSearchedAndFiltered() {
        val messages = db.messageDao()
        val apps = db.h5AppDao()
        off {
            messages.insertAll(listOf(message("s1", "社保到账", "订阅消息", "养老金已发放", 1), message("n1", "系统升级", "系统消息", "社保大厅维护", 2),
                message("n2", "新版本", "系统消息", "请更新", 3)))
            apps.insertAll(listOf(
                H5AppEntity("a1", "社保查询", "", "", "/a1", "2", "人社", "1", "1", "个人服务", "1", true, "1", time(0), time(0), time(0)),
                H5AppEntity("a2", "公积金", "", "", "/a2", "1", "住房", "1", "1", "个人社保", "1", true, "1", time(0), time(0), time(0)),
                H5AppEntity("a3", "营业执照", "", "", "/a3", "3", "市场", "1", "2", "企业服务", "1", true, "1", time(0), time(0), time(0))))
        }
        // Matches title or content. n1 has 社保 in its content and s1 in its title, while n2 has it
        // in neither. The order follows msgType ascending, as in the first test.
        assertEquals(listOf("n1", "s1"), messages.findAllLikeMessage("u1", false, "社保").value()!!.map { it!!.msgId })

        var sql = "SELECT * FROM message WHERE accountName = ? AND receiptTime BETWEEN ? AND ? "
        sql += "AND msgType = ? AND isRead = 0 AND isDelete = 0 ORDER BY msgType,receiptTime DESC"
        // The bound values, in order, are the account, the receiptTime bounds in epoch
        // milliseconds, and the msgType. Minutes 2 and 3 select n1 and n2, newest first.
        val args = arrayOf<Any?>("u1", time(2).timeInMillis, time(3).timeInMillis, "系统消息")
        val filtered = messages.findFilterMessage(SimpleSQLiteQuery(sql, args)).value()!!
        assertEquals(listOf("n2", "n1"), filtered.map { it!!.msgId })

        // name or first business type, grouped by bizType
        assertEquals(listOf("公积金", "社保查询"), apps.findAllLikeH5App("社保").value()!!.map { it!!.name })
        off { apps.deleteAll() }
        // After deleteAll, even an empty pattern returns an empty list, not null.
        assertEquals(0, apps.findAllLikeH5App("").value()!!.size)
    }

    @Test
    fun version1DatabaseMigratesTo3() {
        // Builds the file Room will open as a version 1 database. It holds the message table only,
        // an index named message_mgsId, a room_master_table row with identity hash version1, and
        // one message s1.
        val file = context.getDatabasePath("swm_msg.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL(AppDatabase_Impl.CREATE_MESSAGE)
            execSQL("CREATE INDEX message_mgsId ON message(msgId)")
            execSQL(RoomMasterTable.CREATE_QUERY)
            execSQL(RoomMasterTable.createInsertQuery("version1"))
            execSQL("INSERT INTO message (accountName, msgTitle, msgId, isRead, isDelete) VALUES (?, ?, ?, 0, 0)", arrayOf("u1", "旧消息", "s1"))
            version = 1
            close()
        }
        off {
            // The first use opens the database and runs the migrations. The repeat insert keeps
            // the old s1 row, and the H5 app table exists afterwards.
            db.messageDao().insertAllRepeat(listOf(message("s1", "重复", "订阅消息", "x", 1)))
            db.h5AppDao().insertAll(listOf(H5AppEntity().apply { appId = "a1"; name = "社保查询" }))
        }
        assertEquals(listOf("旧消息"), db.messageDao().loadAllMessage("u1", false).value()!!.map { it!!.msgTitle })
        assertEquals(1, db.h5AppDao().findAllLikeH5App("社保").value()!!.size)
        val indices = off {
            db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ?", arrayOf("message"))
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
        // Internal sqlite_ indexes are excluded. After migration, index_message_msgId is the only
        // other index on message, and message_mgsId is gone.
        assertEquals(listOf("index_message_msgId"), indices.filter { !it.startsWith("sqlite_") })
    }
}
