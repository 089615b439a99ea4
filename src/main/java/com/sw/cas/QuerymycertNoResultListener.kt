/*
 * Used for a refresh of the certificate list whose result is not processed. All four callbacks
 * post to "querymycertRefreshSuccess", so subscribers learn that the request finished, whatever
 * the outcome.
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

/**
 * desc   :刷新证书列表，登陆请求，不处理结果
 */
class QuerymycertNoResultListener : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String?) {
        LogUtils.d("querymycert onSuccess msg = $msg ")
        LiveEventBus.get<Any>("querymycertRefreshSuccess")
            .post("")
    }

    override fun onSuccess(msg: String?, cookie: String?) {

        LogUtils.d("querymycert onSuccess msg = $msg")

        // Only this path posts the response body. The other three post an empty string, so
        // subscribers cannot tell a failure from an empty refresh by the payload.
        LiveEventBus.get<Any>("querymycertRefreshSuccess")
            .post(msg)

    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("querymycert onFail errorCode = $errorCode ")
        LiveEventBus.get<Any>("querymycertRefreshSuccess")
            .post("")
    }

    override fun on302(cookie: String?, ticket: String?) {
        LogUtils.e("logout2nd on302 ticket = $ticket")
        LiveEventBus.get<Any>("querymycertRefreshSuccess")
            .post("")
    }
}
