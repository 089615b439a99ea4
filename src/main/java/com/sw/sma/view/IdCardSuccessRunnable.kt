/*
 * Shows the server message in a dialog whose button may close the form.
 */
package com.sw.sma.view

import com.alibaba.fastjson.JSONObject
import com.sw.sma.Utils.DialogUtils

internal class IdCardSuccessRunnable(private val activity: IdCardActivity,private val result:JSONObject) : Runnable {
    override fun run() {
        var msg = result.getString("message").replace("<br>", "\n")
        // Cut the message off before the confirmation hint
        if (msg.indexOf("如果确认填写无误") > 0) {
            // Drops the character just before the hint and ends the text with 。, e.g.
            // ABC，如果确认填写无误… becomes ABC。. A hint found at index 0 is left in place.
            msg = msg.substring(0, msg.indexOf("如果确认填写无误") - 1) + "。"
        }
        DialogUtils.createSingleButtonDialog(
            activity,
            msg,
            IdCardCloseListener(activity,result)
        ).show()
    }
}
