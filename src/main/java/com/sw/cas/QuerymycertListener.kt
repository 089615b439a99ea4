/*
 * Passes the result of a certificate query to LiveEventBus. The success that carries a cookie
 * posts the body to "querymycertSuccess". A failure posts the error code to "querymycertonFail",
 * and a redirect posts "showLoginError".
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

class QuerymycertListener : HttpUtil.HttpResponseListener {
    /**
     * The success without a cookie posts nothing, so subscribers get no event for it.
     */
    override fun onSuccess(msg: String?) {
    }

    override fun onSuccess(msg: String?, cookie: String?) {

        LogUtils.d("querymycert onSuccess msg = $msg")

        LiveEventBus.get<Any>("querymycertSuccess")
            .post(msg)

    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("querymycert onFail errorCode = $errorCode ")
        LiveEventBus.get<Any>("querymycertonFail").post(errorCode)
    }

    override fun on302(cookie: String?, ticket: String?) {
        // 重定向说明登陆失效
        LiveEventBus.get<Any>("showLoginError").post("")
        LogUtils.e("logout2nd on302 ticket = $ticket")
    }
}
