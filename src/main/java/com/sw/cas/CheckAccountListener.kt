/*
 * Checks an account and reports the result through the OnCheckAccountCallBack passed in. Only the
 * success that carries a cookie, with a JSON resultCode equal to "0000", reaches
 * callback.onSuccess. Every other outcome logs, sometimes shows a toast, and dismisses the shared
 * loading dialog.
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.pribelio.sw.http_util.http.HttpUtil

import org.json.JSONObject

// 资源校验检测回调
class CheckAccountListener(private val callback: CASUtil.OnCheckAccountCallBack) :
    HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String) {
        LogUtils.d("checkAccount() - onSuccess(): $msg")
        // The success without a cookie ends the check here, and the callback is never called.
        Utils.getInstance().dismissLoadingDialog()
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.d("checkAccount() - onSuccess(): $msg")
        val jsonObject = JSONObject(msg)
        // getString throws JSONException if the body is not JSON or has no resultCode. On the
        // "0000" branch the loading dialog is not dismissed in this class.
        if (jsonObject.getString("resultCode") == "0000") {
            callback.onSuccess()
        } else {
            ToastUtils.showShort(jsonObject.getString("resultMessage"))
            Utils.getInstance().dismissLoadingDialog()
        }
    }

    override fun on302(cookie: String, location: String) {
        LogUtils.d("checkAccount() - on302: location: $location")
        Utils.getInstance().dismissLoadingDialog()
    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("checkAccount onFail errorCode = $errorCode ")
        ToastUtils.showShort("服务器异常")
        Utils.getInstance().dismissLoadingDialog()
    }
}
