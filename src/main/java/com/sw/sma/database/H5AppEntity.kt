/*
 * Maps one row of the h5app table; on existing installs, MIGRATION_1_2 creates the same columns.
 * The three Calendar fields pass through Converters as epoch milliseconds, so a null time is
 * written as 0. Both constructors leave id at 0, which Room treats as unset, so every insert gets
 * a new row id. The DAO's partial selects fill only some fields.
 */
package com.sw.sma.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar

/**
 * Basic entity for maintaining all h5 applications.
 *
 */
@Entity(tableName = "h5app")
open class H5AppEntity {
    // 标识ID
    @PrimaryKey(autoGenerate = true)
    var id = 0

    // 页面ID
    @ColumnInfo(name = "appId")
    var appId: String? = null

    // 页面名称
    @ColumnInfo(name = "name")
    var name: String? = null

    // 业务分类
    @ColumnInfo(name = "bizType")
    var bizType: String? = null

    // 业务分类名称
    @ColumnInfo(name = "bizTypeName")
    var bizTypeName: String? = null

    // 业务分类排序
    @ColumnInfo(name = "bizTypeIndex")
    var bizTypeIndex: String? = null

    // 一级业务分类
    @ColumnInfo(name = "firstBizType")
    var firstBizType: String? = null

    // 一级业务分类名称
    @ColumnInfo(name = "firstBizTypeName")
    var firstBizTypeName: String? = null

    // 一级业务分类排序
    @ColumnInfo(name = "firstBizTypeIndex")
    var firstBizTypeIndex: String? = null

    // 页面描述
    @ColumnInfo(name = "describe")
    var describe: String? = null

    // 页面图标
    @ColumnInfo(name = "icon")
    var icon: String? = null

    // 页面链接
    @ColumnInfo(name = "url")
    var url: String? = null

    // 是否为H5标识
    @ColumnInfo(name = "isH5")
    var isH5 = false

    // 页面版本号
    @ColumnInfo(name = "version")
    var version: String? = null

    // 创建时间
    @ColumnInfo(name = "createTime")
    var createTime: Calendar? = null

    // 更新时间
    @ColumnInfo(name = "updateTime")
    var updateTime: Calendar? = null

    /**
     * Like createTime and updateTime, this is stored as epoch milliseconds. None of the H5AppDao
     * selects read it, so loaded entities keep it null.
     */
    @ColumnInfo(name = "receiptTime")
    var receiptTime: Calendar? = null

    /**
     * Room calls this constructor when reading rows and then sets each selected column through its
     * property.
     */
    constructor() {}

    /**
     * The parameter order differs from the field order: describe, icon and url come before the biz
     * type fields. Positional callers must follow this list, because swapping two String arguments
     * still compiles. All three times are non-null here.
     */
    constructor(
        appId: String?,
        name: String?,
        describe: String?,
        icon: String?,
        url: String?,
        bizType: String?,
        bizTypeName: String?,
        bizTypeIndex: String?,
        firstBizType: String?,
        firstBizTypeName: String?,
        firstBizTypeIndex: String?,
        isH5: Boolean,
        version: String?,
        createTime: Calendar,
        updateTime: Calendar,
        receiptTime: Calendar
    ) {
        this.appId = appId
        this.name = name
        this.bizType = bizType
        this.bizTypeName = bizTypeName
        this.bizTypeIndex = bizTypeIndex
        this.firstBizType = firstBizType
        this.firstBizTypeName = firstBizTypeName
        this.firstBizTypeIndex = firstBizTypeIndex
        this.describe = describe
        this.icon = icon
        this.url = url
        // The isH5 column is NOT NULL, so the Boolean is stored as 0 or 1.
        this.isH5 = isH5
        this.version = version
        this.createTime = createTime
        this.updateTime = updateTime
        this.receiptTime = receiptTime
    }
}
