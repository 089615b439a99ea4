/*
 * Handles JPush broadcasts by branching on the intent action: registration results, custom
 * messages, received notifications and opened notifications. Every broadcast first has its
 * standard JPush extras logged by verifyAll. Opening a notification parses the extra JSON into
 * JPushExtraResult, starts IndexActivity in a new task, and posts the result on the
 * "openNotification" LiveEventBus channel. The other branches only log values or check fields.
 */
package com.sw.sma.jPush

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.helper.Logger
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.entity.JPushExtraResult
import com.sw.sma.view.IndexActivity

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {
    private val TAG = MyReceiver::class.java.simpleName

    /**
     * Looked up from the context on the first onReceive of this instance and reused after that.
     */
    private var nm: NotificationManager? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (null == nm) {
            nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        val bundle = intent.extras
        Log.d(TAG, "onReceive - " + intent.action)
        // Runs for every action, including unhandled ones, and logs nothing when the intent has no
        // extras.
        verifyAll(context, bundle)

        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
            val regId = bundle?.getString("cn.jpush.android.REGISTRATION_ID")
            // TextUtils.isEmpty covers both a missing bundle (regId is null) and an empty ID, so
            // only a real ID is logged.
            if (!TextUtils.isEmpty(regId)) {
                Log.d(TAG, "JPush 用户注册成功------------$regId")
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
            Log.d(TAG, "接受到推送下来的自定义消息")
            // A custom message without extras is skipped, because processCustomMessage needs a
            // non-null Bundle.
            if (bundle != null) {
                processCustomMessage(context, bundle)
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            Log.d(TAG, "接受到推送下来的通知")
            receivingNotification(context, bundle)
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            Log.d(TAG, "用户点击打开了通知")
            openNotification(context, bundle)
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.action)
        }
    }

    /**
     * 查看全部数据。
     */
    private fun verifyAll(context: Context, bundle: Bundle?) {
        if (bundle == null) return
        val EXTRA_NOTIFICATION_TITLE = bundle!!.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        Log.e(TAG, "EXTRA_NOTIFICATION_TITLE:$EXTRA_NOTIFICATION_TITLE")
        val EXTRA_ALERT = bundle!!.getString("cn.jpush.android.ALERT")
        Log.e(TAG, "EXTRA_ALERT:$EXTRA_ALERT")
        val EXTRA_TITLE = bundle!!.getString("cn.jpush.android.TITLE")
        Log.e(TAG, "EXTRA_TITLE:$EXTRA_TITLE")
        val EXTRA_MESSAGE = bundle!!.getString("cn.jpush.android.MESSAGE")
        Log.e(TAG, "EXTRA_MESSAGE:$EXTRA_MESSAGE")
        val EXTRA_EXTRA = bundle!!.getString("cn.jpush.android.EXTRA")
        Log.e(TAG, "EXTRA_EXTRA:$EXTRA_EXTRA")
    }

    private fun receivingNotification(context: Context, bundle: Bundle?) {
        val title = bundle?.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        Log.d(TAG, " title : " + title)
        val message = bundle?.getString("cn.jpush.android.ALERT")
        Log.d(TAG, "message : " + message)
        val extras = bundle?.getString("cn.jpush.android.EXTRA")
        Log.d(TAG, "extras : " + extras)
    }

    private fun openNotification(context: Context, bundle: Bundle?) {
        if (bundle == null) return
        val extras = bundle.getString("cn.jpush.android.EXTRA")

        try {
            // If parsing throws, the catch below logs a warning, IndexActivity is not started and
            // no event is posted.
            val jPushExtraResult = GsonUtils.fromJson(extras, JPushExtraResult::class.java)
            val mIntent = Intent(context, IndexActivity::class.java)
            // This flag is needed because the context here belongs to a receiver, not an Activity.
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(mIntent)
            // The result is posted only after startActivity returns without throwing.
            LiveEventBus.get("openNotification", JPushExtraResult::class.java).post(jPushExtraResult)
        } catch (e: Exception) {
            Log.w(TAG, "Unexpected: extras is not a valid json", e)
        }
    }

    private fun processCustomMessage(context: Context, bundle: Bundle) {
        val title = bundle.getString("cn.jpush.android.TITLE")
        val message = bundle.getString("cn.jpush.android.MESSAGE")
        // StringUtils.isEmpty treats null as empty, so a missing or empty title ends handling
        // before the extras are read.
        if (StringUtils.isEmpty(title)) {
            Logger.w(TAG, "Unexpected: empty title (friend). Give up")
            return
        }
        val extras = bundle.getString("cn.jpush.android.EXTRA")
    }

}
