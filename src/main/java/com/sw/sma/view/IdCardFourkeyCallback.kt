/*
 * Handles the submission reply. On success it stores the submitted ID number, the name and auth
 * level "1" in CASInfoUtil. Success or not, it then posts IdCardSuccessRunnable to show the server
 * message.
 */
package com.sw.sma.view

import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.UserUtil

internal class IdCardFourkeyCallback(private val activity: IdCardActivity) :
    UserUtil.OnGetFourkeyCallBack {
    override fun onSuccess(string: String) {
        val result = JSONObject.parseObject(string)
        // The stored ID number and name are read back from the form fields, not from the reply.
        if (result.getBoolean("success")) {
            CASInfoUtil.instance.setiddoc_no(activity.findViewById<EditText>(R.id.idcard).text.toString(), true)
            CASInfoUtil.instance.setuser_real_name_auth_level("1", true)
            CASInfoUtil.instance.setuser_real_name(activity.findViewById<EditText>(R.id.name).text.toString(), true)
        }
        activity.runOnUiThread(IdCardSuccessRunnable(activity,result))
    }

    /**
     * A failed request shows a fixed error dialog and leaves the form as it was.
     */
    override fun onFail() {
        activity.runOnUiThread {
            DialogUtils.createSingleButtonDialog(activity, "服务器异常,请稍后再试",null).show()
        }
    }
}
