/*
 * Handles the result of a CAS login with username and password. A 200 response with a body means
 * the login was rejected. The message from CASUtil.getCasLoginErrorMsg is shown as a toast, and
 * the login form parameters are fetched again for the same verify-code ImageView. A 302 is one of
 * two cases. If the location contains CASUtil.loginFailureUrl, the account is frozen. Otherwise
 * the login succeeded, and the ticket and service are taken from the location and handed to
 * CASUtil.requestUserInfo.
 */
package com.sw.cas

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.pribelio.sw.http_util.http.HttpUtil

/**
 * desc   :用户名密码登陆请求结果回调
 */
class LoginRequestListener(
    private val casLoginUrl: String,
    private val activity: Activity,
    private val verifyCode: ImageView,
    private val originUrl: String?
) : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String) {
        LogUtils.d("sendLoginRequest() onSuccess(200): $msg")
        Utils.getInstance().dismissLoadingDialog()
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.d("sendLoginRequest() onSuccess(200): $msg")
        ToastUtils.showShort(CASUtil.getCasLoginErrorMsg(msg))
        // The loading dialog is not dismissed on this path.
        CASUtil.requestLoginFormParams(casLoginUrl, activity, verifyCode)
    }

    override fun on302(cookie: String, location: String) {
        LogUtils.d("sendLoginRequest() - on302: location: $location")
        try {
            if (!TextUtils.isEmpty(location) && location.contains(CASUtil.loginFailureUrl)) {
                // 如果是冻结账号，则跳转到冻结页，提示信息
                verifyCode.post {
                    Utils.getInstance().dismissLoadingDialog()
                    CASUtil.showFreezeDialog(activity)
                }
                return
            }
            // 登陆成功，请求userInfo用户信息接口
            var ticket = ""
            var service = ""
            if (!TextUtils.isEmpty(location)) {
                ticket = Uri.parse(location).getQueryParameter("ticket").toString()
                service = location.substring(0, location.indexOf("?ticket="))
            }
            activity.intent.putExtra("location", location)
            LiveEventBus.get<Any>("userPwdloginSuccess").post("")
            CASUtil.requestUserInfo(activity, ticket, service, casLoginUrl, originUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("登录异常，请稍后重试")
            Utils.getInstance().dismissLoadingDialog()
        }
    }

    override fun onFail(errorCode: Int) {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d("sendLoginRequest() - onFail: $errorCode")
    }
}
