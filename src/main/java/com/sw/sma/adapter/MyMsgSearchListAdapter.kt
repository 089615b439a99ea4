/*
 * Binds stored message entities to search-result rows. Every exact-case match of searchText is
 * wrapped in a blue font tag before the text goes through Html.fromHtml. Subscription content is
 * parsed as JSON, and only bodies whose messageId equals the entity's msgId are joined.
 */
package com.sw.sma.adapter

import android.text.Html
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sw.sma.R
import com.sw.sma.Utils.DateUtil
import com.sw.sma.database.MessageEntity
import com.sw.sma.entity.MessageListResult

/**
 * @Des: 我的消息搜索列表页 - 适配器
 */
class MyMsgSearchListAdapter : BaseQuickAdapter<MessageEntity, BaseViewHolder>(R.layout.item_my_msg_search_list) {

    /**
     * Set by the caller before the list is bound or refreshed. Rows already drawn keep the old
     * highlighting until they are bound again.
     */
    var searchText: String = ""

    override fun convert(helper: BaseViewHolder, item: MessageEntity?) {
        var drawableRes: Int = R.drawable.icon_msg_list_item_type_unread
        if (item?.isRead == true) {
            drawableRes = R.drawable.icon_msg_list_item_type_read
        } else if (item?.isRead == false) {
        }
        helper.setImageResource(R.id.mIvMsgType, drawableRes)

        // The title highlights msgType, not a title field. The replace is case-sensitive, so with
        // search "ab", "xabyab" becomes "x<font…>ab</font>y<font…>ab</font>".
        val msgTitleStr: String? = item?.msgType?.replace(searchText, "<font color='#0000FF'>" + searchText + "</font>", false)

        // A null item, content or JSON result falls back to an empty string through the elvis
        // operator below.
        val msgContentStr: String = when(item?.msgType) {
            "系统消息" -> {
                item.msgContent?.replace(searchText, "<font color='#0000FF'>" + searchText + "</font>", false)
            }
            "订阅消息" -> {
                LogUtils.d("data.msgContent = ${item.msgContent}")
                val data :MessageListResult? = GsonUtils.fromJson(item.msgContent, MessageListResult::class.java)
                val stringBuffer = StringBuffer()
                data?.retData?.messages?.withIndex()?.forEach {
                    if(it.value.messageId == item.msgId) {
                        stringBuffer.append(it.value.content?.body)
                    }
                }
                stringBuffer.toString().replace(searchText, "<font color='#0000FF'>" + searchText + "</font>", false)
            }
            else -> {
                item?.msgContent?.replace(searchText, "<font color='#0000FF'>" + searchText + "</font>", false)
            }
        } ?: ""

        helper.setText(R.id.mTvTitle, Html.fromHtml(msgTitleStr))
        // The "|" characters are removed after highlighting, so a match that spans one is missed:
        // content "a|b" with search "ab" gets no highlight.
        helper.setText(R.id.mTvContent, Html.fromHtml(msgContentStr.replace("|", "", false)))
        helper.setText(R.id.mTvTime, DateUtil.formatTimeString(item?.receiptTime))

        helper.addOnClickListener(R.id.mLayoutItem)
        helper.setTag(R.id.mLayoutItem, item)
    }
}
