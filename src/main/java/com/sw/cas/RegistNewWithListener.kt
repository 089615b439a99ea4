/*
 * Publishes the outcome of the registNewWith request on LiveEventBus. The success that carries a
 * cookie posts the body to "registNewWithSuccess". A failure posts the error code to
 * "registNewWithFail", and a redirect posts "showLoginError".
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

class RegistNewWithListener : HttpUtil.HttpResponseListener {
    /**
     * The success without a cookie is only logged and posts no event.
     */
    override fun onSuccess(msg: String) {
        LogUtils.e("registNewWith onSuccess msg = $msg ")
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.e("registNewWith onSuccess msg = $msg ")
        LiveEventBus.get<Any>("registNewWithSuccess").post(msg)
    }

    override fun on302(cookie: String, location: String) {
        LiveEventBus.get<Any>("showLoginError").post("")
    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("registNewWith onFail errorCode = $errorCode ")
        LiveEventBus.get<Any>("registNewWithFail").post(errorCode)
    }
}
