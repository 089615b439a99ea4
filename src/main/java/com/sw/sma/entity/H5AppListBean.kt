/*
 * Adapts an app record as a list row whose view type depends on its position in a group.
 */
package com.sw.sma.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sw.sma.database.H5AppEntity

class H5AppListBean: H5AppEntity(), MultiItemEntity {

    var isGroupTop: Boolean? = false//是否是分组顶部第一条

    /**
     * 1 for a group's first row, else 0.
     */
    override val itemType: Int
        get() = if (isGroupTop!!) 1 else 0
}
