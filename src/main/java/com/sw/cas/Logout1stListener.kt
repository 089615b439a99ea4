/*
 * First step of logout. A redirect passes its target to CASUtil.logout2nd. Either success and any
 * failure post "logoutOK" on LiveEventBus, so subscribers go on as logged out.
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

class Logout1stListener : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String?) {
        LogUtils.d("logout1st onSuccess msg = $msg")
        LiveEventBus.get<Any>("logoutOK").post("")
    }

    override fun onSuccess(msg: String?, cookie: String?) {
        LogUtils.d("logout1st onSuccess msg = $msg")
        LiveEventBus.get<Any>("logoutOK").post("")
    }

    override fun onFail(errorCode: Int) {
        LogUtils.e("logout1st onFail errorCode = $errorCode ")
        LiveEventBus.get<Any>("logoutOK").post("")
    }

    /**
     * The second parameter holds the redirect location, though it is named ticket, and is passed
     * on unchanged.
     */
    override fun on302(cookie: String?, ticket: String?) {
        LogUtils.e("logout1st on302 ticket = $ticket ")
        CASUtil.logout2nd(ticket)
    }
}
