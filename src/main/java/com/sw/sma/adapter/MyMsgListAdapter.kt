/*
 * Binds message beans to rows of the message list. Each row gets an icon chosen from its merge and
 * read flags, a title, content rendered as HTML, a formatted time and menu visibility.
 * Subscription messages carry JSON content, which is parsed so that only the matching bodies are
 * shown. Clicks on the detail area and both menus go to the adapter's child-click handling, and
 * each of those views carries the bean as its tag.
 */
package com.sw.sma.adapter

import android.text.Html
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sw.sma.R
import com.sw.sma.Utils.DateUtil
import com.sw.sma.entity.MessageListBean
import com.sw.sma.entity.MessageListResult

/**
 * @Des: 我的消息列表页 - 适配器
 */
class MyMsgListAdapter : BaseQuickAdapter<MessageListBean, BaseViewHolder>(R.layout.item_my_msg_list) {

    override fun convert(helper: BaseViewHolder, item: MessageListBean?) {
        // The three clickable views are also tagged with the bean, so a click handler can read the
        // row's data straight from the clicked view.
        helper.addOnClickListener(R.id.mLayoutDetail)
        helper.addOnClickListener(R.id.tv_menu1)
        helper.addOnClickListener(R.id.tv_menu2)
        helper.setTag(R.id.mLayoutDetail, item)
        helper.setTag(R.id.tv_menu1, item)
        helper.setTag(R.id.tv_menu2, item)

        try {
            LogUtils.d("item?.msgType = ${item?.msgType}")
            // Merged and read rows get the notify icon, and merged but unread rows keep this
            // default. Non-merged rows get the read or unread icon. A null item or a null isMerge
            // also keeps the default.
            var drawableRes: Int = R.drawable.icon_msg_list_item_type_notify_2
            if (item?.isMerge == true) {
                if (item.isRead) {
                    drawableRes = R.drawable.icon_msg_list_item_type_notify
                }
            } else if (item?.isMerge == false) {
                drawableRes = if (item.isRead) {
                    R.drawable.icon_msg_list_item_type_read
                } else {
                    R.drawable.icon_msg_list_item_type_unread
                }
            }
            helper.setImageResource(R.id.mIvMsgType, drawableRes)
            helper.setText(R.id.mTvTitle, item?.msgTitle)

            // System messages show their content as stored. Any type other than the two named
            // types falls through to the same raw content.
            val msgContentStr: String? = when(item?.msgType) {
                "系统消息" -> {
                    item.msgContent
                }
                "订阅消息" -> {
                    // Subscription content is JSON. Only bodies of messages whose messageId equals
                    // this row's msgId are joined. Null content, retData or message list leaves
                    // the content empty.
                    val data = GsonUtils.fromJson<MessageListResult>(item.msgContent, MessageListResult::class.java)
                    val stringBuffer = StringBuffer()
                    data?.retData?.messages?.withIndex()?.forEach {
                        if(it.value.messageId == item.msgId) {
                            stringBuffer.append(it.value.content?.body)
                        }
                    }
                    stringBuffer.toString()
                }
                else -> {
                    item?.msgContent
                }
            }

            // Html.fromHtml turns markup in the content into styled text. A null content is
            // rendered as an empty string.
            helper.setText(R.id.mTvContent, Html.fromHtml(msgContentStr ?: ""))
            helper.setText(R.id.mTvTime, DateUtil.formatTimeString(item?.receiptTime))

            // With a null item the !! throws here; the catch below only logs it, so the row keeps
            // whatever the earlier steps set.
            if (item?.isMerge!!) {
                // Merged rows pass false for both menus. Other rows pass the inverse of isRead for
                // tv_menu1 and never set tv_menu2, so a recycled holder keeps tv_menu2 as its last
                // binding left it.
                helper.setGone(R.id.tv_menu1, false)
                helper.setGone(R.id.tv_menu2, false)
            } else {
                helper.setGone(R.id.tv_menu1, !item!!.isRead)
            }
        } catch (e: Exception) {
            LogUtils.e(e.message)
        }
    }
}
