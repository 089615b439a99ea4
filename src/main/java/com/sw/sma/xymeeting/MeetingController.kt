/*
 * Drives joining a video meeting through NemoSDK. beginMeetingFlow stores the config and meeting
 * JSON, initializes the SDK when needed, logs in an external account, then dials and opens
 * XyCallActivity. Each step starts from the previous step's callback: init success leads to login,
 * and login success leads to the call, so that order is required. Fields on this object carry the
 * config, the parsed meeting JSON, the init flag and the retry count between those callbacks.
 * Results are sent to the web page as a joinMeetingResult call posted on the jsFun event bus.
 */
package com.sw.sma.xymeeting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.valvirex.sdk.model.TokenInfo
import com.valvirex.sdk.otf.ConnectNemoCallback
import com.valvirex.sdk.otf.LoginResponseData
import com.valvirex.sdk.otf.MakeCallResponse
import com.valvirex.sdk.otf.NemoCallConfig
import com.valvirex.sdk.otf.NemoSDK
import com.valvirex.sdk.otf.NemoSDKErrorCode
import com.valvirex.sdk.otf.NemoSDKInitCallBack
import com.valvirex.sdk.otf.Settings
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.jalrovik.uisdk.XyCallActivity
import com.jalrovik.uisdk.utils.TextUtils
import org.json.JSONObject

object MeetingController {

    /**
     * Set by beginMeetingFlow and reused on retries; its encrypted fields are decrypted only
     * inside initXYSDK.
     */
    internal var configData: ConfigData? = null
    internal var tokenInfo: TokenInfo? = null     // sdk登录token
    private var callInfoJson: JSONObject? = null  // 会议信息

    /**
     * The raw meeting JSON is kept so that a retry after an expired login can rerun
     * beginMeetingFlow with the same input.
     */
    internal var myMeetInfo = ""
    /**
     * Counts retries after an expired-login call failure. onCallFail caps it at 2, and callbackJs
     * resets it to 0.
     */
    internal var loginRetry = 0                   // sdk登录重试次数
    /**
     * Cleared only after init succeeds. Any login or call failure sets it back to true, so the
     * next attempt initializes the SDK again.
     */
    internal var needInitSDk = true               // 是否需要初始化sdk
    /**
     * Toasts and the loading dialog are posted through this main-looper handler, so callers on any
     * thread update the UI on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 初始化xySdk
    private fun initXYSDK(context: Context, callBack: NemoSDKInitCallBack) {

        PostModelUtils.getInstance(context)

        // 设置密钥的密码
        val loginName = CASInfoUtil.getInstance().loginInfo
        // The key password is the login name right-aligned in a field 6 wide, cut to its first 6
        // characters and uppercased, followed by a fixed suffix. For example, "ab" becomes four
        // spaces then "AB", then the suffix.
        val strPassWord =
            String.format("%6s", loginName).substring(0, 6).uppercase() + "<KEY_SUFFIX>"
        // 密钥
        val enterpriseId = configData?.enterprise_Id?.let {
            // Each of the three credentials is SM4-decrypted with that password; a field that is
            // missing in the config stays null.
            PostModelUtils.postModelUtils.decryptSM4Data(it, strPassWord)
        }
        val clientId = configData?.client_id?.let {
            PostModelUtils.postModelUtils.decryptSM4Data(it, strPassWord)
        }
        val clientSecret = configData?.client_secret?.let {
            PostModelUtils.postModelUtils.decryptSM4Data(it, strPassWord)
        }

        // If any credential is null or decrypts to empty, the flow stops here before the SDK is
        // touched, and the loading dialog is hidden.
        if (enterpriseId.isNullOrEmpty() || clientId.isNullOrEmpty() ||
            clientSecret.isNullOrEmpty()
        ) {
            ToastUtils.showLong("无效的参数")
            hideLoading();
            return
        }
        //密钥
        var settings: Settings = Settings(enterpriseId, clientId, clientSecret)
        // 私有化部署地址
        settings.privateCloudAddress = "${configData?.host}:${configData?.port}";
        settings.uiNeedSpeakers = true
        // 关闭人脸识别
        settings.enableFaceRecognize = false
        // 关闭虚拟背景
        settings.enableVirtualBg = false
        // 是否开启ai字幕
        settings.enableAiCaption = false
        // 关闭虚拟背景
        settings.enableVirtualBg = false
        // 默认摄像头id
        settings.defaultCameraId = 1

        // The init result arrives later through callBack, which beginMeetingFlow uses to continue
        // to login.
        val sdkInstance = NemoSDK.getInstance()
        // 初始化NemoSDK
        sdkInstance.init(context, settings, callBack)
    }

    fun beginMeetingFlow(context: Context, data: ConfigData, meetInfo: String) {
        configData = data
        myMeetInfo = meetInfo
        // This parse runs before the in-call check, so malformed meetInfo makes org.json throw
        // JSONException here.
        callInfoJson = JSONObject(meetInfo)
        // An active call blocks a second join, and no result is sent to the page in this case.
        if (NemoSDK.getInstance().inCalling()) {
            hideLoading()
            ToastUtils.showLong("会议中，无法加入会议!")
        } else {
            if (needInitSDk) { // sdk未初始化
                initXYSDK(
                    context, object : NemoSDKInitCallBack {
                        override fun nemoSdkInitSuccess() {
                            LogUtils.i("初始化成功")
                            loginSDK(context) // 登录sdk
                            // The flag is cleared after loginSDK has been started, so the next
                            // flow skips init even while this login is still pending.
                            needInitSDk = false
                        }

                        override fun nemoSdkInitFail(errorCode: String?, msg: String?) {
                            LogUtils.e("errorCode:" + errorCode + ",msg:" + msg + " 初始化失败")
                            // The failure is reported to the page, and the flag stays set so the
                            // next attempt runs init again.
                            callbackJs(errorCode, msg)
                            hideLoading()
                            showTips(msg)
                            needInitSDk = true
                        }
                    })
            } else { // sdk已初始化
                loginSDK(context)
            }
        }
    }

    // 登录sdk
    internal fun loginSDK(context: Context) {
        val caasInfoUtil = CASInfoUtil.getInstance()
        val accountId = caasInfoUtil.accountId
        // optString returns an empty string when displayName is missing, so the name is null only
        // when no JSON was parsed.
        val name = callInfoJson?.optString("displayName")
        if (TextUtils.isEmpty(accountId)) {
            ToastUtils.showLong("登录过期,请重新登录")
            hideLoading()
            return
        }
        // Any previous session is ended before the external account is logged in.
        NemoSDK.getInstance().logout()
        NemoSDK.getInstance().loginExternalAccount(
            name,
            accountId,
            object : ConnectNemoCallback {
                override fun onFailed(errorCode: String?) {
                    // The code is mapped to an SDK message through getErrorCode; a null code shows
                    // no toast but is still reported to the page.
                    errorCode?.let { showAlert(it) }
                    needInitSDk = true
                    hideLoading()
                    callbackJs(errorCode, errorCode)
                }

                override fun onSuccess(resp: LoginResponseData?, isDetectingNetworkTopology: Boolean) {
                    tokenInfo = resp?.tokenInfo
                    // A successful login goes straight to dialing; the loading dialog is hidden by
                    // the call result or when network detection finishes.
                    joinMyMeeting(context)
                }

                override fun onNetworkTopologyDetectionFinished(resp: LoginResponseData?) {
                    hideLoading()
                }
            }
        )
    }

    // 加入会议
    internal fun joinMyMeeting(context: Context) {
        val config = NemoCallConfig()
        config.meetingNumber = callInfoJson?.optString("meetingNo")
        val meetPwd = callInfoJson?.optString("meetingPd")
        // A missing or empty password is passed to the SDK as null.
        config.meetingPassword = if (meetPwd.isNullOrEmpty()) null else meetPwd
        // optString gives "" for a missing key, and only "true" in any letter case turns the mic
        // or camera on; otherwise it starts muted.
        config.micMute = callInfoJson?.optString("turnOnMic")?.toBoolean() != true
        config.videoMute = callInfoJson?.optString("turnOnCamera")?.toBoolean() != true

        // 开始拨号
        NemoSDK.getInstance().makeCall(config, object : MakeCallResponse {

            override fun onCallSuccess() {
                hideLoading()
                (context as? Activity)?.runOnUiThread {
                    val intent = Intent(context, XyCallActivity::class.java)
                    intent.putExtra("number", config.meetingNumber)
                    intent.putExtra("muteVideo", config.videoMute)
                    intent.putExtra("muteMic", config.micMute)
                    context.startActivity(intent)
                }
                callbackJs("0", "请求成功")

            }

            override fun onCallFail(error: String?, msg: String?) {
                LogUtils.e("onCallFail:error:$error,msg:$msg")
                hideLoading()
                // Forces init on the next attempt, including the retry below.
                needInitSDk = true
                // An expired login reruns the whole flow at most twice: loginRetry goes 0, 1, 2,
                // and a third such failure falls through to the error report, whose callbackJs
                // resets the count.
                if (msg != null && msg.contains("登录失效") && loginRetry < 2) {
                    loginRetry += 1
                    configData?.let { beginMeetingFlow(context, it, myMeetInfo) }
                } else {
                    showTips(msg)
                    callbackJs(error, msg)
                }
            }
        }
        )
    }

    internal fun showTips(tip: String?) {
        handler.post { ToastUtils.showLong(tip) }
    }

    // 显示加载框
    fun showLoading(context: Context) {
        handler.post {
            Utils.getInstance().showLoadingDialog(context)
        }
    }

    // 隐藏加载框
    fun hideLoading() {
        handler.post {
            Utils.getInstance().dismissLoadingDialog()
        }
    }

    // 显示错误信息
    internal fun showAlert(errorCode: String) {
        ToastUtils.showLong(getErrorCode(errorCode))
    }

    private fun getErrorCode(errorCode: String): String {
        // Scans the SDK's error enum in order; the first matching code wins, and an unknown code
        // gets a generic message.
        val values = NemoSDKErrorCode.values()
        for (code in values) {
            if (code.code == errorCode) {
                return code.msg
            }
        }
        return "请求失败"
    }

    fun callbackJs(code: String?, msg: String?) {
        val jsonObject = com.alibaba.fastjson.JSONObject()
        jsonObject["code"] = code
        jsonObject["msg"] = msg
        // 转义后放入js单引号字符串
        val data = jsonObject.toJSONString().replace("\\", "\\\\").replace("'", "\\'")
        LiveEventBus.get("jsFun", String::class.java).post("joinMeetingResult('$data')")
        // The count is reset on every reported result, success or failure, so the next flow starts
        // with the full retry allowance.
        loginRetry = 0
    }
}
