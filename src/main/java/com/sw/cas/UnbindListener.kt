/*
 * Relays unbind request outcomes onto LiveEventBus channels. Both success variants post the
 * response body to "unbindSuccess", and the cookie is ignored. A redirect posts an empty string to
 * "showLoginError". A failure posts the integer error code to "unbindFail".
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

class UnbindListener : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String) {
        LogUtils.e("unbind onSuccess msg = $msg ")
        LiveEventBus.get<Any>("unbindSuccess").post(msg)
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.e("unbind onSuccess msg = $msg ")

        LiveEventBus.get<Any>("unbindSuccess").post(msg)
    }

    override fun on302(cookie: String, location: String) {
        LogUtils.e("unbind on302 ")
        LiveEventBus.get<Any>("showLoginError").post("")
    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("unbind onFail errorCode = $errorCode ")
        LiveEventBus.get<Any>("unbindFail").post(errorCode)
    }

}
