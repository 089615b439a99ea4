/*
 * Button handler for the result dialog that finishes the form only when the reply's success flag
 * is true.
 */
package com.sw.sma.view

import android.view.View
import com.alibaba.fastjson.JSONObject

internal class IdCardCloseListener(private val activity: IdCardActivity,private val result:JSONObject) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (result.getBoolean("success")) {
            activity.finish()
        }
    }
}
