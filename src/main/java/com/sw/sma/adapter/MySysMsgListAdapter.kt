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
 * @Des: 我的消息列表页 - 适配器
 */
class MySysMsgListAdapter : BaseQuickAdapter<MessageEntity, BaseViewHolder>(R.layout.item_my_msg_list) {

    override fun convert(helper: BaseViewHolder, item: MessageEntity?) {
        helper.addOnClickListener(R.id.mLayoutDetail)
        helper.addOnClickListener(R.id.tv_menu1)
        helper.addOnClickListener(R.id.tv_menu2)
        helper.setTag(R.id.mLayoutDetail, item)
        helper.setTag(R.id.tv_menu1, item)
        // Tags let click handlers read this row's MessageEntity back from the clicked view.
        helper.setTag(R.id.tv_menu2, item)

        LogUtils.d("item?.msgType = ${item?.msgType}")
        // Unread is the default icon, so a null item or null isRead shows as unread.
        var drawableRes: Int = R.drawable.icon_msg_list_item_type_unread
        if (item?.isRead == true) {
            drawableRes = R.drawable.icon_msg_list_item_type_read
        } else if (item?.isRead == false) {

        }
        helper.setImageResource(R.id.mIvMsgType, drawableRes)

        helper.setText(R.id.mTvTitle, item?.msgTitle)

        val msgContentStr: String? = when(item?.msgType) {
            "系统消息" -> {
                item.msgContent
            }
            "订阅消息" -> {
                LogUtils.d("data.msgContent = ${item.msgContent}")
                // Subscription content is JSON. Only bodies of messages whose messageId equals
                // msgId are joined. With no try/catch here, a parse or null failure escapes
                // convert.
                val data :MessageListResult = GsonUtils.fromJson(item.msgContent, MessageListResult::class.java)
                val stringBuffer = StringBuffer()
                data.retData?.messages?.withIndex()!!.forEach {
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

        helper.setText(R.id.mTvContent, Html.fromHtml(msgContentStr))
        helper.setText(R.id.mTvTime, DateUtil.formatTimeString(item?.receiptTime))

        // tv_menu1 is shown only for unread rows, and tv_menu2 is left as it was.
        helper.setGone(R.id.tv_menu1, !item?.isRead!!)
    }
}
