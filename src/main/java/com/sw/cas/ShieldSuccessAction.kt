/*
 * Runs as a plain function object once mobile-shield login succeeds, and decides how the
 * listener's activity closes. For a visitor account it shows a non-cancellable dialog on the UI
 * thread. Either button writes isNeedBindingAccount into the activity's own launching intent,
 * returns it with RESULT_OK and finishes. For any other account it posts the
 * mobileShiledLoginSuccess event and finishes at once with RESULT_OK on the calling thread.
 */
package com.sw.cas

import android.app.Activity
import android.app.AlertDialog

import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus

internal class ShieldSuccessAction(private val listener: UserInfoByShieldListener) : (() -> Unit) {
    override fun invoke() {
        if(CASInfoUtil.getInstance().isVisitor) {
            ThreadUtils.runOnUiThread {
                AlertDialog.Builder(listener.activity)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("请关联单一窗口账号")
                    .setPositiveButton("去关联") { _, _ ->
                        var intent = listener.activity.intent
                        // The flag is added to the intent that started this activity, and that
                        // intent is handed back as the result data.
                        intent.putExtra("isNeedBindingAccount", true)
                        listener.activity.setResult(Activity.RESULT_OK, intent)
                        listener.activity.finish()
                    }
                    .setNegativeButton("取消") { _, _ ->
                        var intent = listener.activity.intent
                        intent.putExtra("isNeedBindingAccount", false)
                        listener.activity.setResult(Activity.RESULT_OK, intent)
                        listener.activity.finish()
                    }
                    .create().show()
            }
        } else {
            // The event carries an empty string; subscribers react only to the event name.
            LiveEventBus.get<Any>("mobileShiledLoginSuccess").post("")
            var intent = listener.activity.intent
            listener.activity.setResult(Activity.RESULT_OK, intent)
            listener.activity.finish()
        }

    }
}
