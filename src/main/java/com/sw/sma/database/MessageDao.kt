/*
 * Gives Room access to the message table: two bulk inserts that differ in how they handle msgId
 * conflicts, observable and synchronous loads, updates of the read and delete flags, an unread
 * count, a title search and a raw filtered query. LiveData results re-run whenever the message
 * table changes. For LIKE parameters the caller supplies the wildcards, e.g. "%bill%" to match any
 * title containing "bill". The raw query's selected columns must fit MessageListBean.
 */
package com.sw.sma.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.sw.sma.entity.MessageListBean

@Dao
interface MessageDao {

    /**
     * With REPLACE, an incoming message whose msgId already exists deletes the old row and inserts
     * a new one. The row therefore gets a new id, and its isRead and isDelete values come from the
     * incoming entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<MessageEntity?>?)

    /**
     * With IGNORE, an existing row with the same msgId is kept unchanged, including its read and
     * delete state. Within one list, the first entry with a given msgId wins.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAllRepeat(messages: List<MessageEntity?>?)

    /**
     * receiptTime is not selected, so the returned entity has it null. The synchronous variant
     * below must run off the main thread.
     */
    @Query("select id,accountName,msgId,msgTitle,msgContent,msgType,msgClass,msgUrl,msgId,isRead,isDelete,createTime,updateTime from message where id = :id")
    fun loadMessage(id: Int): LiveData<MessageEntity?>?

    @Query("select id,accountName,msgId,msgTitle,msgContent,msgType,msgClass,msgUrl,msgId,isRead,isDelete,createTime,updateTime from message where id = :id")
    fun loadMessageSync(id: Int): MessageEntity?

    @Query("select id,accountName,msgId,msgTitle,msgContent,msgType,msgClass,msgUrl,msgId,isRead,isDelete,createTime,updateTime from message where accountName = :accountName and msgId = :messageId")
    fun loadMessageByMessageId(accountName: String?, messageId: String?): LiveData<MessageEntity?>?

    @Query("select id,accountName,msgTitle,msgContent,msgType,msgUrl,isRead,isDelete,createTime from message where accountName = :accountName and isDelete = :isDelete order by createTime DESC")
    fun loadAllMessage(accountName: String?, isDelete: Boolean): LiveData<List<MessageListBean?>?>?

    @Query("select id,accountName,msgTitle,msgContent,msgType,msgUrl,isRead,isDelete,createTime from message where accountName = :accountName and isDelete = :isDelete order by createTime DESC")
    fun loadSysMessage(accountName: String?, isDelete: Boolean): LiveData<List<MessageEntity?>?>?

    @Query("update message set isRead = :isRead where id = :id")
    fun readMessage(id: Int, isRead: Boolean)

    /**
     * Only sets the flag; the row stays in the table, and the list and count queries filter it out
     * through isDelete.
     */
    @Query("update message set isDelete = :isDelete where id = :id")
    fun deleteMessage(id: Int, isDelete: Boolean)

    /**
     * Booleans are stored as 0 or 1, so this counts the rows for the account that are neither read
     * nor deleted; an account with no such rows yields 0.
     */
    @Query("select count(id) from message where accountName = :accountName and isRead = 0 and isDelete = 0")
    fun loadUnReadMessage(accountName: String?): LiveData<Int?>?

    @Query("select id,accountName,msgTitle,msgContent,msgType,msgUrl,isRead,isDelete,createTime,updateTime from message where accountName = :accountName and isDelete = :isDelete and msgTitle like :like")
    fun findAllLikeMessage(
        accountName: String?,
        isDelete: Boolean,
        like: String?
    ): LiveData<List<MessageEntity?>?>?

    @RawQuery(observedEntities = [MessageEntity::class])
    fun findFilterMessage(query: SupportSQLiteQuery?): LiveData<List<MessageListBean?>?>?
}
