/*
 * Maps one message row. A unique index on msgId, which MIGRATION_2_3 creates on older files, makes
 * msgId the key the DAO's REPLACE and IGNORE inserts resolve conflicts on. Both constructors leave
 * id at 0, so each insert gets a fresh id. Calendar fields are stored as epoch milliseconds
 * through Converters.
 */
package com.sw.sma.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar

/**
 * Basic entity for maintaining all message notifications.
 *
 */
@Entity(
    tableName = "message", indices = [Index(
        value = ["msgId"],
        unique = true
    )]
)
open class MessageEntity {
    /**
     * Room treats 0 as unset and assigns the next rowid on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0

    // 账号标识
    @ColumnInfo(name = "accountName")
    var accountName: String? = null

    // 消息标题
    @ColumnInfo(name = "msgTitle")
    var msgTitle: String? = null

    // 消息内容
    @ColumnInfo(name = "msgContent")
    var msgContent: String? = null

    // 消息类型
    @ColumnInfo(name = "msgType")
    var msgType: String? = null

    // 消息分类
    @ColumnInfo(name = "msgClass")
    var msgClass: String? = null

    // 消息URL
    @ColumnInfo(name = "msgUrl")
    var msgUrl: String? = null

    // 消息ID
    @ColumnInfo(name = "msgId")
    var msgId: String? = null

    // 是否已读
    @ColumnInfo(name = "isRead")
    var isRead = false

    // 是否已删除
    @ColumnInfo(name = "isDelete")
    var isDelete = false

    // 创建时间
    @ColumnInfo(name = "createTime")
    var createTime: Calendar? = null

    // 更新时间
    @ColumnInfo(name = "updateTime")
    var updateTime: Calendar? = null

    /**
     * No MessageDao select reads this column, so loaded entities always have it null.
     */
    @ColumnInfo(name = "receiptTime")
    var receiptTime: Calendar? = null

    /**
     * Room uses this constructor when reading rows and then sets each selected column.
     */
    constructor() {}

    /**
     * The Calendar arguments may be null; Converters writes a null time as 0.
     */
    constructor(
        accountName: String?,
        msgTitle: String?,
        msgContent: String?,
        msgType: String?,
        msgClass: String?,
        msgUrl: String?,
        msgId: String?,
        isRead: Boolean,
        isDelete: Boolean,
        createTime: Calendar?,
        updateTime: Calendar?,
        receiptTime: Calendar?
    ) {
        this.accountName = accountName
        this.msgTitle = msgTitle
        this.msgContent = msgContent
        this.msgType = msgType
        this.msgClass = msgClass
        this.msgUrl = msgUrl
        this.msgId = msgId
        this.isRead = isRead
        this.isDelete = isDelete
        this.createTime = createTime
        this.updateTime = updateTime
        this.receiptTime = receiptTime
    }
}
