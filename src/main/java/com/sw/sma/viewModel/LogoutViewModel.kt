/*
 * Runs a two-step CAS logout through HttpUtil and signals the end of it on the "logoutOK"
 * LiveEventBus channel. logout1st requests the configured logout URL, and a 302 there hands its
 * ticket value to logout2nd, which requests that value as a URL. Every other outcome of either
 * step posts an empty "logoutOK" string. This covers success with or without a cookie, failure,
 * and a 302 in the second step. Listeners are told once the chain stops, whatever its result.
 */
package com.sw.sma.viewModel

import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.privolin.config.Api
import com.welbera.base.viewModel.BaseViewModel
import com.pribelio.sw.http_util.http.HttpUtil

import kotlinx.coroutines.launch

class LogoutViewModel : BaseViewModel() {

    /**
     * 请求 CAS 注销地址，302 时跟随跳转地址进行第二步注销
     */
    fun logout1st() {
        viewModelScope.launch {
            // The request is started from a new raw Thread, not from within the coroutine. The
            // coroutine only starts that thread and returns, so cancelling viewModelScope does not
            // stop the thread.
            Thread {
                HttpUtil.get(Api.instance.CAS_LOGOUT_URL, object : HttpUtil.HttpResponseListener {
                    override fun onSuccess(msg: String) {
                        LogUtils.d("logout1st onSuccess msg = $msg")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }

                    override fun onSuccess(msg: String, cookie: String) {
                        LogUtils.d("logout1st onSuccess msg = $msg")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }

                    override fun onFail(errorCode: Int) {
                        LogUtils.e("logout1st onFail errorCode = $errorCode ")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }

                    // No "logoutOK" is posted on this path; the event comes from logout2nd's
                    // callbacks instead.
                    override fun on302(cookie: String, ticket: String) {
                        LogUtils.e("logout1st on302 ")
                        LogUtils.e("logout1st on302 ticket = $ticket ")
                        logout2nd(ticket)
                    }
                })
            }.start()
        }
    }

    fun logout2nd(url: String?) {
        viewModelScope.launch {
            Thread {
                // A null url becomes the literal string "null" through Kotlin's toString().
                HttpUtil.get(url.toString(), object : HttpUtil.HttpResponseListener {
                    override fun onSuccess(msg: String) {
                        LogUtils.d("logout2nd onSuccess msg = $msg")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }

                    override fun onSuccess(msg: String, cookie: String) {
                        LogUtils.d("logout2nd onSuccess msg = $msg")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }

                    override fun onFail(errorCode: Int) {
                        LogUtils.e("logout2nd onFail errorCode = $errorCode ")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }

                    // A 302 here logs and posts the "logoutOK" event.
                    override fun on302(cookie: String, ticket: String) {
                        LogUtils.e("logout2nd on302 ticket = $ticket")
                        LiveEventBus.get<String>("logoutOK").post("")
                    }
                })
            }.start()
        }
    }
}
