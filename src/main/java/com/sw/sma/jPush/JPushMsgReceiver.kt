/*
 * Handles push SDK callbacks: notification and custom-message events are only logged. Tag and
 * alias results are told apart by sequence number, matching the requests made in JpushExt.
 * Sequences 10 and 11 come from removeAliasAndTags and clear the alias or tags kept in JPushUtil.
 * Sequences 20 and 21 come from regJpush and, once the old values are removed, upload the alias or
 * tags that regJpush saved. The branches run whatever errorCode is reported.
 */
package com.sw.sma.jPush

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.blankj.utilcode.util.LogUtils

/**
 * 极光推送拦截器
 */
class JPushMsgReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageArrived(context: Context, mNotificationMessage: NotificationMessage?) {
        super.onNotifyMessageArrived(context, mNotificationMessage)
        LogUtils.d("Jpush 收到消息  ${mNotificationMessage?.notificationContent}")

    }

    override fun onNotifyMessageOpened(context: Context?, mNotificationMessage: NotificationMessage?) {
        super.onNotifyMessageOpened(context, mNotificationMessage)
        LogUtils.d("Jpush 打开消息  ${mNotificationMessage?.notificationContent}")

    }

    /**
     * The sequence is null when the message is null, so no branch runs.
     */
    override fun onTagOperatorResult(context: Context?, mJPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, mJPushMessage)
        LogUtils.d("Jpush onTagOperatorResult sequence = ${mJPushMessage?.sequence} errorCode = ${mJPushMessage?.errorCode}")
        val sequence = mJPushMessage?.sequence
        when {
            sequence == 11 -> {
                // 清除标签 本地记录也删除
                JPushUtil.instance.jPushTags = null
            }

            // The upload uses sequence 0, so its own result reaches this method again but matches
            // no branch.
            sequence == 21 -> {
                // 上传tag
                JPushInterface.setTags(context, 0, JPushUtil.instance.jPushTags)
            }
        }
    }

    /**
     * Mirrors onTagOperatorResult for the alias: sequence 10 clears the stored alias, and 20
     * uploads it. The upload uses sequence 0, so its own result matches neither branch.
     */
    override fun onAliasOperatorResult(context: Context, mJPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, mJPushMessage)
        LogUtils.d("Jpush onAliasOperatorResult sequence = ${mJPushMessage?.sequence} errorCode = ${mJPushMessage?.errorCode}")
        val sequence = mJPushMessage?.sequence
        when {
            sequence == 10 -> {
                // 清除别名 本地记录也删除
                JPushUtil.instance.jPushAlias = null
            }
            sequence == 20 -> {
                // 上传alias
                JPushInterface.setAlias(context, 0, JPushUtil.instance.jPushAlias)
            }
        }
    }

    override fun onMessage(context: Context?, mCustomMessage: CustomMessage?) {
        super.onMessage(context, mCustomMessage)
        LogUtils.d("Jpush onMessage")
    }
}
