/*
 * Forwards the outcome of a personal certificate pre-application to LiveEventBus. Either form of
 * success posts the raw response body to "preapplycertSuccess". A failure posts the error code to
 * "preapplycertFail", and a redirect posts "showLoginError".
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

/**
 * desc   :申请个人证书listener
 */
class PreapplycertListener : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String) {
        LogUtils.e("preapplycert onSuccess msg = $msg ")
        LiveEventBus.get<Any>("preapplycertSuccess").post(msg)
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.e("preapplycert onSuccess msg = $msg ")
        LiveEventBus.get<Any>("preapplycertSuccess").post(msg)
    }

    override fun on302(cookie: String, location: String) {
        // 重定向说明登陆失效
        LiveEventBus.get<Any>("showLoginError").post("")

    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("preapplycert onFail errorCode = $errorCode ")
        // Subscribers to this event get an Int payload, not a String.
        LiveEventBus.get<Any>("preapplycertFail").post(errorCode)
    }
}
