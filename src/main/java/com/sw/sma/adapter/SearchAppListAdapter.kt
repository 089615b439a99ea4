/*
 * Renders H5 app search results in two row layouts selected by itemType. It highlights searchText
 * in the name and, for type 1, in the business-type name. It decodes the icon from its base64
 * text, and the open button carries the bean as its tag for click handling.
 */
package com.sw.sma.adapter

import android.text.Html
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sw.sma.R
import com.sw.sma.entity.H5AppListBean

/**
 * @Des: H5app列表页 - 适配器
 */
class SearchAppListAdapter : BaseMultiItemQuickAdapter<H5AppListBean, BaseViewHolder>(emptyList()) {

    var searchText: String = ""

    init {
        // Item type 0 uses the "false" layout and type 1 the "true" layout. Only type 1 binds
        // mTvTitle below.
        addItemType(0, R.layout.item_h5_app_list_false)
        addItemType(1, R.layout.item_h5_app_list_true)
    }

    override fun convert(helper: BaseViewHolder, item: H5AppListBean?) {
        // Unlike the message search adapter, "|" is stripped before highlighting here, so a match
        // across it is still found.
        helper.setText(R.id.mTvContent, Html.fromHtml(item?.name?.replace("|", "", false)?.replace(searchText, "<font color='#0000FF'>" + searchText + "</font>", false)))
        // Takes the part after the first comma, as in "prefix,base64data". An icon with no comma
        // makes get(1) throw.
        val iconBase64Str = item?.icon?.split(",")?.get(1)
        helper.setImageBitmap(R.id.mIvIcon, ImageUtils.bytes2Bitmap(EncodeUtils.base64Decode(iconBase64Str)))

        if (item?.itemType == 1) {
            helper.setText(R.id.mTvTitle, Html.fromHtml(item.bizTypeName?.replace(searchText, "<font color='#0000FF'>" + searchText + "</font>", false)))
        }

        helper.addOnClickListener(R.id.mTvOpenApp)
        helper.setTag(R.id.mTvOpenApp, item)
    }
}
