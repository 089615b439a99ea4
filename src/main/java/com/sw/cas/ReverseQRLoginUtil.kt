/*
 * Runs a phone-side QR login that waits for the other end to confirm and then signs in to CAS
 * itself. initScanStatus registers the token and device and records the start time, and
 * startLoopQuery stores the activity, token, account and callback and polls getLoginState every
 * two seconds. A confirmed status stops the poll and chains initAppLogin, which obtains a hash,
 * then reverseQRLogin, which posts the CAS login form. A redirect counts as success and hands
 * ticket and path to CASUtil.requestUserInfo, while a plain page counts as failure. All callers
 * share the one lazy instance, so its fields hold a single login at a time.
 */
package com.sw.cas

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.HttpUtil
import com.sw.sma.Utils.MD5Encoder
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * Holds mutable per-login state, so calls for two logins at once would overwrite each other's
 * account, token and callback.
 */
class ReverseQRLoginUtil {
    private lateinit var accountName: String
    private lateinit var token: String
    private lateinit var activity: Activity
    /**
     * Set by initScanStatus and reset to 0 on timeout; getLoginState treats 0 as no session and
     * stops polling, so initScanStatus must run before startLoopQuery.
     */
    private var startTimestamp: Long = 0//开始时间戳

    /**
     * Assigned only in startLoopQuery; any poll or login step reached before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onLoginCallBack: OnLoginCallBack

    /**
     * onConfirm fires before the app login starts, so a caller may see onConfirm followed by
     * onFail or by the redirect handling in reverseQRLogin.
     */
    interface OnLoginCallBack {
        fun onConfirm()
        fun onCancel()
        fun onTimeOut()
        fun onSuccess()
        fun onFail(msg: String)
    }

    interface OnInitScanStatusCallBack {
        fun onSuccess(userName: String)
        fun onFail()
    }

    /**
     * Any other status value from the poll is ignored and polling continues until one of these
     * arrives or the timeout passes.
     */
    val CONFIRMED = "2"//pc端确认登录
    val CANCELLED = "5"//pc取消登录

    /**
     * Non-null only while a poll is scheduled; startLoopQuery and stopLoopQuery use it as the
     * running flag.
     */
    private var loopQueryTimer: Timer? = null

    /**
     * 初始化扫码状态
     */
    fun initScanStatus(token: String, onInitScanStatusCallBack: OnInitScanStatusCallBack) {
        // Starts the timeout window even if the request below fails, so a later startLoopQuery
        // still polls against this time.
        startTimestamp = System.currentTimeMillis()
        val map = ArrayMap<String, String>()
        map["token"] = token
        map["equipId"] = TelephonUtils.deviceId
        map["sysCode"] = "SWAPP"
        HttpUtil.post(
            Api.instance.INIT_SCAN_STATUS_URL,
            map,
            object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.d("initScanStatus onSuccess msg = $msg")
                }

                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.d("initScanStatus onSuccess msg = $msg cookie = $cookie")
                    if (!msg.isNullOrBlank()) {
                        try {
                            val result =
                                GsonUtils.fromJson<InitScanStatusResult>(
                                    msg,
                                    InitScanStatusResult::class.java
                                )
                            // Reports a user name only when failCode is "0" and userName is
                            // present; a blank body produces no callback at all.
                            if (result?.failCode == "0") {
                                result?.userName?.let { onInitScanStatusCallBack.onSuccess(it) }
                            } else {
                                LogUtils.d("initScanStatus onSuccess failed failInfo = ${result?.failInfo}")
                                onInitScanStatusCallBack.onSuccess("10010")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onInitScanStatusCallBack.onFail()
                        }
                    }
                }

                override fun onFail(errorCode: Int) {
                    LogUtils.e("initScanStatus onFail errorCode = $errorCode")
                    onInitScanStatusCallBack.onFail()
                }

                override fun on302(cookie: String?, ticket: String?) {
                    LogUtils.e("initScanStatus on302 cookie = $cookie ticket = $ticket")
                    onInitScanStatusCallBack.onFail()
                }

            }
        )
    }

    /**
     * 开始轮询操作结果
     */
    fun startLoopQuery(activity: Activity, token: String, accountName: String, callBack: OnLoginCallBack){
        LogUtils.d("开始轮询")
        this.activity = activity
        this@ReverseQRLoginUtil.token = token
        this@ReverseQRLoginUtil.accountName = accountName
        onLoginCallBack = callBack
        // A second call while polling replaces the stored account, token and callback, and the
        // running timer reads the new values on its next tick instead of starting a second timer.
        if (loopQueryTimer == null) {
            // A non-daemon timer with no initial delay, so the first status query goes out at once
            // and repeats every 2000 ms until cancelled.
            val timer = Timer("loopQueryLoginState", false)
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    getLoginState()
                }
            }, 0, 2000)
            loopQueryTimer = timer
        }
    }

    /**
     * 停止轮询
     */
    fun stopLoopQuery() {
        // Safe to call repeatedly and from inside a timer task; Timer.cancel lets the current run
        // finish but schedules nothing further.
        if (loopQueryTimer != null) {
            LogUtils.d("结束轮询")
            loopQueryTimer?.cancel()
            loopQueryTimer = null
        }
    }

    /**
     * 查询pc端反扫码确认状态
     */
    private fun getLoginState() {
        if (startTimestamp == 0L) {
            stopLoopQuery()
            return
        }
        // TIMING_LENGTH is 200000 ms, so with a 2000 ms period about 100 queries go out; a tick at
        // 200001 ms clears the start time, stops the timer and reports onTimeOut.
        if (System.currentTimeMillis() - startTimestamp > TIMING_LENGTH) {
            startTimestamp = 0L
            stopLoopQuery()
            onLoginCallBack.onTimeOut()
            return
        }
        val map = ArrayMap<String, String>()
        map["accountName"] = accountName
        LogUtils.d("getLoginState  accountName = $accountName")
        HttpUtil.post(
            Api.instance.QUERY_LOGIN_STATUS_URL,
            map,
            object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.d("getLoginState onSuccess msg = $msg")
                    stopLoopQuery()
                }

                // A blank body leaves the poll running; a non-"0" failCode is only logged and the
                // next tick queries again.
                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.d("getLoginState onSuccess msg = $msg cookie = $cookie")
                    if (!msg.isNullOrBlank()) {
                        try {
                            val result =
                                GsonUtils.fromJson<QueryLoginStatusResult>(
                                    msg,
                                    QueryLoginStatusResult::class.java
                                )
                            if (result?.failCode == "0") {
                                when (result?.status) {
                                    // Polling stops before the callback and the app login, so no
                                    // later tick can report the same confirmation twice.
                                    CONFIRMED -> {
                                        stopLoopQuery()
                                        onLoginCallBack.onConfirm()
                                        initAppLogin()
                                    }
                                    CANCELLED -> {
                                        stopLoopQuery()
                                        onLoginCallBack.onCancel()
                                    }
                                    else -> {

                                    }
                                }
                            } else {
                                LogUtils.d("getLoginState onSuccess failed failInfo = ${result?.failInfo}")
                            }
                        } catch (e: Exception) {
                            // A body that Gson cannot parse ends the poll and reports the default
                            // failure text.
                            stopLoopQuery()
                            e.printStackTrace()
                            onLoginCallBack.onFail("登录失败")
                        }
                    }
                }

                override fun onFail(errorCode: Int) {
                    LogUtils.e("getLoginState onFail errorCode = $errorCode")
                    stopLoopQuery()
                    onLoginCallBack.onFail("登录失败")
                }

                override fun on302(cookie: String?, ticket: String?) {
                    LogUtils.e("getLoginState on302 cookie = $cookie ticket = $ticket")
                    stopLoopQuery()
                    onLoginCallBack.onFail("登录失败")
                }

            }
        )
    }

    /**
     * 扫码后手机端初始化登录信息
     */
    private fun initAppLogin() {
        // Needs the lt value CASUtil fetches from the login page; without it the chain stops here
        // with only a log line and no callback.
        if (CASUtil.lt == "") {
            LogUtils.e("请先请求一次登录页数据,拉取 LT 等隐藏参数")
            return
        }
        val map = ArrayMap<String, String>()
        map["accountName"] = accountName
        map["token"] = token
        map["equipId"] = TelephonUtils.deviceId
        map["sysCode"] =  "SWAPP"
        // Brand and model are joined without a separator, so brand "Acme" with model "X1" is sent
        // as "AcmeX1".
        map["equipName"] = "${Build.BRAND}${Build.MODEL}"
        map["lt"] = CASUtil.lt
        HttpUtil.post(
            Api.instance.INIT_APP_LOGIN_URL,
            map,
            object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.d("initAppLogin onSuccess msg = $msg")
                }

                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.d("initAppLogin onSuccess msg = $msg cookie = $cookie")
                    if (!msg.isNullOrBlank()) {
                        try {
                            val result =
                                GsonUtils.fromJson<InitAppLoginResult>(
                                    msg,
                                    InitAppLoginResult::class.java
                                )
                            if (result?.failCode == "0") {
                                // A "0" failCode without a Hash ends the chain silently, with no
                                // callback.
                                result?.Hash?.let {
                                    reverseQRLogin(it)
                                }
                            } else {
                                val failInfo = result?.failInfo!!
                                LogUtils.d("initAppLogin onSuccess failed failInfo = $failInfo")
                                onLoginCallBack.onFail(failInfo)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onLoginCallBack.onFail(e.message ?: "登录失败")
                        }
                    }
                }

                // Transport failures here are logged and reported to onLoginCallBack.
                override fun onFail(errorCode: Int) {
                    LogUtils.e("initAppLogin onFail errorCode = $errorCode")
                    onLoginCallBack.onFail("登录失败")
                }

                override fun on302(cookie: String?, ticket: String?) {
                    LogUtils.e("initAppLogin on302 cookie = $cookie ticket = $ticket")
                    onLoginCallBack.onFail("登录失败")
                }

            }
        )
    }

    /**
     * 取消登录
     */
    fun cancelLogin() {
        // Reads accountName, so startLoopQuery must have run first; responses are only logged, and
        // stopping the poll is left to stopLoopQuery.
        val map = ArrayMap<String, String>()
        map["accountName"] = accountName
        HttpUtil.post(
            Api.instance.INIT_APP_CANCEL_LOGIN_URL,
            map,
            object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.d("cancelLogin onSuccess msg = $msg")
                }

                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.d("cancelLogin onSuccess msg = $msg")
                }

                override fun onFail(errorCode: Int) {
                    LogUtils.e("cancelLogin onFail errorCode = $errorCode")
                }

                override fun on302(cookie: String?, ticket: String?) {
                    LogUtils.e("cancelLogin on302 cookie = $cookie ticket = $ticket")
                }

            }
        )
    }

    /**
     * 确认登录
     */
    private fun reverseQRLogin(hash: String) {
        // For hash "ab12" the password field becomes "CUS-TICKETNO-18-ab12", so the hash stands in
        // for a password in the form below.
        val SWM_XX = "CUS-TICKETNO-${SWM_XX_REVERSE_LOGIN}-${hash}"
        val map = ArrayMap<String, String>()
        map["lt"] = CASUtil.lt
        map["execution"] = CASUtil.execution
        map["swy"] = accountName
        map["swm"] = SWM_XX
        map["verifyCode"] = ""
        map["swLoginFlag"] = CASUtil.swLoginFlag
        map["lpid"] = "P13"
        map["loginPage"] = "submitNoCa"
        map["_eventId"] = "submit"
        map["userOrigin"] = "1002"
        // The device id is sent as its MD5 digest, not in plain form.
        map["sid"] = MD5Encoder.getMD5Str(TelephonUtils.deviceId)
        LogUtils.d(" login params " + map.keys)
        HttpUtil.post(
            Api.instance.CAS_HOST + "/cas/login?_loginUser=1",
            map,
            object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.d("reverseQRLogin onSuccess msg = $msg")
                }

                // Reaching this overload means CAS answered with a page instead of a redirect, so
                // it is reported as a failure: an empty page gives the default failure text and
                // any other page gives the extracted message, which is empty when nothing matches;
                // a null body gives no callback.
                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.d("reverseQRLogin onSuccess msg = $msg , cookie = $cookie")
                    msg?.let {
                        when (it) {
                            "" -> {
                                "登录失败"
                            }
                            else -> {
                                getLoginErrorMsg(it)
                            }
                        }
                    }?.let {//空页面时提示默认的登录失败
                        onLoginCallBack.onFail(it)
                    }
                }

                override fun onFail(errorCode: Int) {
                    LogUtils.e("reverseQRLogin onFail errorCode = $errorCode")
                    onLoginCallBack.onFail("登录失败")
                }

                // A redirect after the login form is treated as success; its location carries the
                // service ticket.
                override fun on302(cookie: String?, location: String?) {
                    LogUtils.e("reverseQRLogin on302 cookie = $cookie , location = $location")
                    var path = ""
                    var query = ""
                    if (!TextUtils.isEmpty(location)) {
                        val uri = Uri.parse(location)
                        val ticket: String = uri.getQueryParameter("ticket").toString()
                        var index = location!!.indexOf("ticket=")
                        val host = if (index >= 0) location.substring(0, index) else location
                        query = ticket
                        path = host
                    }
                    val intent = Intent()
                    intent.putExtra("location", location)
                    intent.putExtra("originUrl", "")
                    // Sets the result on the stored activity before the event bus post and the
                    // user info request, so the scanning screen can close with the redirect
                    // location.
                    activity.setResult(Activity.RESULT_OK, intent)
                    LiveEventBus.get<Any>("scanLoginSuccess").post("")
                    CASUtil.requestUserInfo(activity, query, path, null, null)
                }

            }
        )
    }

    /**
     * 获取错误信息
     */
    private fun getLoginErrorMsg(pageContent: String?): String {
        var msg = ""
        // Each unescaped dot matches any one character, and the greedy group takes text up to the
        // last quote before the final character ahead of the closing div; for a body with
        // "resultCode":"1001","resultMessage":"X" inside braces it returns X.
        val template = """<div id="lg_res_info".style="display:none">."resultCode":"\d{4}","resultMessage":"(.*)".</div>"""
        val pattern = Pattern.compile(template)
        val matcher = pattern.matcher(pageContent)
        if (matcher.find()) {
            msg = matcher.group(1) ?: ""
        }
        return msg
    }

    companion object {
        @get:JvmName("instanceLazy")
        val instance: ReverseQRLoginUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReverseQRLoginUtil() }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * 扫码反登录 返回结果
     */
    private class QueryLoginStatusResult {
        /**
         * Filled by Gson by field name; keys the response omits stay null, which the safe-call
         * chains above treat as failure or no action.
         */
        var status: String? = null
        var failCode: String? = null
        var failInfo: String? = null
    }

    /**
     * 初始化反扫码登录 返回结果
     */
    private class InitAppLoginResult {
        var failCode: String? = null
        var failInfo: String? = null
        /**
         * The capital H must match the response key exactly, because Gson maps by field name here.
         */
        var Hash: String? = null
    }

    /**
     * 初始化扫码状态 返回结果
     */
    private class InitScanStatusResult {
        var failCode: String? = null
        var failInfo: String? = null
        var userName: String? = null
    }

    /**
     * Placed between "CUS-TICKETNO-" and the hash when reverseQRLogin builds the swm value.
     */
    private val SWM_XX_REVERSE_LOGIN: String =
            "18"//反扫码登录固定值
    /**
     * In milliseconds; the Int is widened when compared with the Long elapsed time in
     * getLoginState.
     */
    private val TIMING_LENGTH = 200 * 1000
}
