/*
 * Fetches meeting configuration and mini-program launch data from server endpoints inside
 * viewModelScope coroutines. getMeetingConfig shows a loading view and awaits fetchMeetingConfig,
 * which wraps the parsed reply in Success or Failure. It then either hides the loading view or
 * passes the config data and callInfo to MeetingController.beginMeetingFlow. getMiniProgramId
 * posts the app type and, for "wechatPay", opens a WeChat mini program whose path ends with the
 * URL-encoded code. Both treat any response text containing "302" as not logged in.
 */
package com.sw.sma.xymeeting

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.privolin.config.Api
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.pribelio.sw.http_util.http.postJsonAsync
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URLEncoder

class MeetingViewModel : ViewModel() {

    /**
     * Any exception from the request or from parsing becomes a Failure with code "1", so callers
     * never see a thrown error.
     */
    private suspend fun fetchMeetingConfig(): MeetingConfigResult<ConfigResult> {
        var result: ConfigResult? = null

        try {
            val postJsonParams = JSONObject()
            postJsonParams.put("osType", "swapp_android")

            val response = postJsonAsync(Api.getInstance().MEET_CONFIG_URL, postJsonParams.toJSONString())
            // a "302" in the response means the user is not logged in
            if (response.contains("302")) {
                ToastUtils.showLong("请先登录")
                return MeetingConfigResult.Failure(ConfigResult("1", "未登录,请先登录", null))
            }

            result = GsonUtils.fromJson(
                response,
                ConfigResult::class.java
            )

            // Only code "0" counts as success; for any other code, the server's own ConfigResult
            // is kept as the Failure payload so its message is not lost.
            return if (result.code == "0") {
                MeetingConfigResult.Success(result!!)
            } else {
                MeetingConfigResult.Failure(result!!)
            }
        } catch (e: Exception) {
            return MeetingConfigResult.Failure(ConfigResult("1", "服务器出错", null))
        }
    }

    /**
     * The loading view is shown before the coroutine starts and is hidden here only on failure or
     * missing data.
     */
    fun getMeetingConfig(context: Context, callInfo: String) {
        MeetingController.showLoading(context)
        viewModelScope.launch {
            val result = fetchMeetingConfig()
            // The loading view is hidden here on failure.
            if (result is MeetingConfigResult.Failure) {
                MeetingController.hideLoading()
                return@launch
            }
            // Once the Failure branch has returned, this cast assumes the remaining result is
            // Success.
            result as MeetingConfigResult.Success
            // A Success whose data is null is treated like a failure: loading is hidden and no
            // message is shown.
            val data = result.data.data ?: run {
                MeetingController.hideLoading()
                return@launch
            }
            MeetingController.beginMeetingFlow(context, data, callInfo)
        }
    }

    /**
     * type is sent as appType and also picks the branch below; any value other than "wechatPay"
     * ends after the checks without further action.
     */
    fun getMiniProgramId(activity: Activity, type: String, code: String) {
        viewModelScope.launch {
            val postJsonParams = JSONObject()
            postJsonParams.put("appType", type)
            val result = postJsonAsync(Api.getInstance().MINI_PROGRAM_URL, postJsonParams.toJSONString())
            // The dialog is dismissed as soon as the request returns and before any check, so
            // every outcome clears it.
            Utils.getInstance().dismissLoadingDialog()
            LogUtils.e("getMiniProgramId: $result")
            if (result.isEmpty()) {
                return@launch
            } else if (result.contains("302")) {
                ToastUtils.showShort("请先登录")
                return@launch
            }

            when (type) {
                "wechatPay" -> {
                    try {
                        val jsonObject = org.json.JSONObject(result)


                        // opt returns the raw value, so it equals "0" only when the JSON code is a
                        // string.
                        val resultCode = jsonObject.opt("code")
                        val msg = jsonObject.optString("msg")
                        if (resultCode == "0") {
                            // If data is missing, optString gives an empty string, the JSONObject
                            // constructor throws, and the catch below shows its toast.
                            val data = org.json.JSONObject(jsonObject.optString("data"))
                            val appId = data.optString("appId")
                            val path = data.optString("path")
                            val api =
                                WXAPIFactory.createWXAPI(activity, ThirdAuthLoginUtil.weChatId)
                            val req = WXLaunchMiniProgram.Req()
                            // Encoding turns, for example, "a b&c" into "a+b%26c", which is
                            // appended directly to the path.
                            var payCode = code
                            payCode = withContext(Dispatchers.IO) {
                                URLEncoder.encode(payCode, "UTF-8")
                            }
                            req.userName = appId // 小程序原始id
                            req.path = path + payCode
                            LogUtils.e("wechatPay  appId:${req.userName}  path:${req.path}")
                            req.miniprogramType = 0
                            api.sendReq(req)
                        } else {
                            ToastUtils.showShort(msg)
                        }
                    } catch (e: Exception) {
                        ToastUtils.showShort("解析数据出错")
                    }
                }
            }
        }
    }

}
