/*
 * Handles the result of a CAS login with the mobile shield. A 200 body is taken as a rejection.
 * Its message from CASUtil.getMobileShieldLoginErrorMsg is shown as a toast and the loading dialog
 * is closed, but no login form is fetched again. A 302 to CASUtil.loginFailureUrl shows the freeze
 * dialog. Any other redirect is parsed for ticket and service, which go to
 * CASUtil.requestUserInfoByShield. Unlike LoginRequestListener, no "userPwdloginSuccess" event is
 * posted.
 */
package com.sw.cas

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.pribelio.sw.http_util.http.HttpUtil

/**
 * desc   :手机盾登陆请求结果回调
 */
class ShieldLoginRequestListener(
    private val activity: Activity,
    private val casLoginUrl: String,
    private val originUrl: String?
) : HttpUtil.HttpResponseListener {
    override fun onSuccess(msg: String) {
        LogUtils.d("sendLoginRequest() onSuccess(200): $msg")
        Utils.getInstance().dismissLoadingDialog()
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.d("sendLoginRequest() onSuccess(200): $msg")
        ToastUtils.showShort(CASUtil.getMobileShieldLoginErrorMsg(msg))
        Utils.getInstance().dismissLoadingDialog()
    }

    override fun on302(cookie: String, location: String) {
        LogUtils.d("sendLoginRequest() - on302: location: $location")
        try {
            if (!TextUtils.isEmpty(location) && location.contains(CASUtil.loginFailureUrl)) {
                // 冻结账号，不再继续处理
                activity.runOnUiThread {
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
            // The full location is put on the activity's intent before the request for user info.
            CASUtil.requestUserInfoByShield(activity, ticket, service, casLoginUrl, originUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("登录异常，请稍后重试")
            Utils.getInstance().dismissLoadingDialog()
        }
    }

    override fun onFail(errorCode: Int) {
        Utils.getInstance().dismissLoadingDialog()
        ToastUtils.showShort("登录异常，请稍后重试")
        LogUtils.d("sendLoginRequest() - onFail: $errorCode")
    }

}
