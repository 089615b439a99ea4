/*
 * Second step of logout. Every outcome posts "logoutOK" on LiveEventBus. Only the success that
 * carries a cookie also notifies CASUtil.logOutCallBack, and only when that field is set.
 */
package com.sw.cas

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.HttpUtil

class Logout2ndListener : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String?) {
        LogUtils.d("logout2nd onSuccess msg = $msg")
        // The success without a cookie does not call logOutCallBack.
        LiveEventBus.get<Any>("logoutOK").post("")
    }

    override fun onSuccess(msg: String?, cookie: String?) {
        LogUtils.d("logout2nd onSuccess msg = $msg")
        LiveEventBus.get<Any>("logoutOK").post("")
        if (CASUtil.logOutCallBack != null) {
            CASUtil.logOutCallBack!!.onSuccess()
        }

    }

    /**
     * A failure is also posted as "logoutOK", so subscribers cannot tell a failed logout from a
     * finished one.
     */
    override fun onFail(errorCode: Int) {
        LogUtils.e("logout2nd onFail errorCode = $errorCode ")
        LiveEventBus.get<Any>("logoutOK").post("")
    }

    /**
     * A redirect posts "logoutOK"; logOutCallBack does not fire on this path.
     */
    override fun on302(cookie: String?, ticket: String?) {
        LogUtils.e("logout2nd on302 ticket = $ticket")
        LiveEventBus.get<Any>("logoutOK").post("")
    }
}
