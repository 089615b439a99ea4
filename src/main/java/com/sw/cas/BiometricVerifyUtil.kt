/*
 * Drives biometric (face, fingerprint) and gesture sign-in against the CAS host: it switches each
 * method on or off on the server, asks which ones are on for this account and device, checks a
 * stored credential, and then completes a CAS login. Switch requests send accountName, loginType,
 * equipId and sysCode; on success, startBio's answer is saved under the "Bio" shared-preference
 * file so later checks can replay it. Sign-in runs in a fixed order: checkBio returns a hash key,
 * loginBio posts it to /cas/login and reads the ticket from the 302 redirect, and requestUserInfo
 * validates that ticket and fills CASInfoUtil. A separate path checks the login password through a
 * dialog.
 */
package com.sw.cas

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.ActivityUtils
import com.welbera.base.util.DensityUtil
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.privolin.config.Api
import com.privolin.config.getAppContext
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.http.HttpUtil
import com.sw.sma.Utils.EditViewUtils
import com.sw.sma.Utils.MD5Encoder
import com.sw.sma.Utils.ObjectSaveToSP
import java.io.IOException
import java.util.regex.Pattern

/**
 * A Kotlin object, so the saved "Bio" values and all requests share one process-wide instance with
 * no per-screen state.
 */
object BiometricVerifyUtil {

    /**
     * These codes are sent as loginType and compared by equality in openBio and loginBio; queryBio
     * instead looks for the same digits inside the server's enable string.
     */
    val BIOMETRIC_TYPE_FACE = "1"
    val BIOMETRIC_TYPE_FINGERPRINT = "2"
    val BIOMETRIC_TYPE_GESTURE = "3"

    /**
     * checkBio and loginBio report their result through this callback; it may be null, in which
     * case outcomes are dropped except one toast on a redirect in checkBio.
     */
    interface OnCheckBioInfoCallBack {
        fun onSuccess()
        fun onFail()
    }

    /**
     * checkPwd calls authenticationFailed only when the reply is not a success but its resultCode
     * is "1200"; any other failure goes to onFail.
     */
    interface OnCheckPwdCallBack {
        fun onSuccess()
        fun onFail()
        fun authenticationFailed()
    }

    /**
     * on302 is raised only when the query request is redirected; every other outcome, including
     * transport errors, reaches onSuccess.
     */
    interface OnQueryBioInterface {
        fun onSuccess(openFace: Boolean, openFingerPrint: Boolean, openGesture: Boolean)
        fun on302()
    }

    /**
     * Gson target for the startBio, closeBio, checkBio and password replies; fields default to ""
     * so missing JSON keys compare as empty, not null.
     */
    class BioJsonResult {
        var resultCode: String = ""
        var resultMessage: String = ""
    }

    /**
     * Gson target for the queryBio reply, whose enable field lists the switched-on type digits.
     */
    class BioJsonResult2 {
        var failInfo = ""
        var resultFlag = ""
        var resultCode = ""
        var enable = ""
        var resultMessage = ""
    }


    /**
     * Read fresh from CASInfoUtil on every access, so each request carries whoever is logged in at
     * send time.
     */
    val accountName: String
        get() = CASInfoUtil.getInstance().getLoginInfo()

    // 2 ---- 指纹  1  --- 人脸
    var bioFaceVerifyInfo: String?
        @JvmName("bioFaceVerifyInfoValue") get() = ObjectSaveToSP.getObjectFromShare(getAppContext(), "Bio", "Face")?.toString() ?: ""
        /**
         * Backed by the "Bio"/"Face" key; the getter turns a missing entry into "", so callers see
         * "" rather than null even though the type is nullable.
         */
        @JvmName("bioFaceVerifyInfoSet") set(info: String?) {
            ObjectSaveToSP.setObjectToShare(getAppContext(), "Bio", "Face", info)
        }

    /**
     * Holds the value startBio returned for fingerprint, stored under "Bio"/"FingerPrint" and read
     * back as "" when absent.
     */
    var bioFingerPrintVerifyInfo: String?
        @JvmName("bioFingerPrintVerifyInfoValue") get() = ObjectSaveToSP.getObjectFromShare(getAppContext(), "Bio", "FingerPrint")?.toString() ?: ""
        @JvmName("bioFingerPrintVerifyInfoSet") set(info: String?) {
            ObjectSaveToSP.setObjectToShare(getAppContext(), "Bio", "FingerPrint", info)
        }

    /**
     * Unlike face and fingerprint, this stores the caller's own newVerifyInfo for gesture, not a
     * server reply, under "Bio"/"GestureOpen".
     */
    var bioGestureOpenInfo: String?
        @JvmName("bioGestureOpenInfoValue")
        get() = ObjectSaveToSP.getObjectFromShare(getAppContext(), "Bio", "GestureOpen")?.toString() ?: ""
        @JvmName("bioGestureOpenInfoSet") set(info: String?) {
            ObjectSaveToSP.setObjectToShare(getAppContext(), "Bio", "GestureOpen", info)
        }

    /** The call forms the screens use beside the properties. */
    fun getBioFaceVerifyInfo() = bioFaceVerifyInfo
    /**
     * Each setter writes straight through to shared preferences, so the value survives restarts
     * and a null argument is passed on to ObjectSaveToSP unchanged.
     */
    fun setBioFaceVerifyInfo(info: String?) { bioFaceVerifyInfo = info }
    fun getBioFingerPrintVerifyInfo() = bioFingerPrintVerifyInfo
    fun setBioFingerPrintVerifyInfo(info: String?) { bioFingerPrintVerifyInfo = info }
    fun getBioBioGestureOpenInfo() = bioGestureOpenInfo
    fun setBioGestureOpenInfo(info: String?) { bioGestureOpenInfo = info }
    /**
     * Read-only alias that delegates to bioGestureOpenInfo; it adds no storage of its own.
     */
    val bioBioGestureOpenInfo: String? @JvmName("bioBioGestureOpenInfoValue") get() = bioGestureOpenInfo

    /**
     * Written by loginBio only after a 302 from /cas/login, so it records the type of the last
     * biometric login that reached the redirect stage.
     */
    var lastBioLoginType: String?
        get() = ObjectSaveToSP.getObjectFromShare(getAppContext(), "Bio", "LastLoginType")?.toString() ?: ""
        set(type: String?) {
            ObjectSaveToSP.setObjectToShare(getAppContext(), "Bio", "LastLoginType", type)
        }


    /**
     * Registers a method on the server and, on a "0000" reply, stores what should be replayed
     * later: for face and fingerprint the server's resultMessage, for gesture the new value
     * itself. success runs only after that store; needLogin runs on a redirect.
     */
    fun openBio(
        loginType: String,
        newVerifyInfo: String?,
        oldVerifyInfo: String?,
        success: () -> Unit,
        needLogin: () -> Unit
    ) { // loginType 1 为人脸  2为指纹
        // Null verify values are sent as "" so every key is present in the JSON body.
        val map = ArrayMap<String, String?>()
        map["accountName"] = accountName
        map["loginType"] = loginType
        map["verifyInfo"] = newVerifyInfo ?: ""
        map["oldVerifyInfo"] = oldVerifyInfo ?: ""
        // The device id is sent so the server binds the setting to this device; see getDeviceId
        // for the fallback values.
        map["equipId"] = getDeviceId()
        map["sysCode"] = "SWAPP"
        LogUtils.d(GsonUtils.toJson(map))
        // Posted as a JSON body, while queryBio, checkBio and loginBio post form maps through
        // HttpUtil.post.
        HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/userserver/user/mobileTerminal/startBio", GsonUtils.toJson(map), object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                LogUtils.d("onSuccess msg = $msg")
                // An empty body is treated as a service error: the loading dialog is closed and
                // the web view cookies are cleared and then synced for the top activity.
                if (StringUtils.isEmpty(msg)) {
                    Utils.getInstance().dismissLoadingDialog()
                    ToastUtils.showShort("服务异常，请稍后重试")
                    CookieUtilsKt.clearX5Cookie(ActivityUtils.getTopActivity())
                    CookieUtilsKt.syncX5Cookie(ActivityUtils.getTopActivity())
                    return
                }
                // isSuccess shows the server's message as a toast on failure (except code "1101"),
                // so no extra error handling is done in these branches.
                if (loginType == BIOMETRIC_TYPE_FACE) {
                    if (isSuccess(msg)) {
                        // loginType 1 为人脸
                        bioFaceVerifyInfo = findMessage(msg)
                        success()
                    }
                } else if (loginType == BIOMETRIC_TYPE_FINGERPRINT) {
                    // loginType 2  指纹
                    if (isSuccess(msg)) {
                        bioFingerPrintVerifyInfo = findMessage(msg)
                        success()
                    }
                } else if (loginType == BIOMETRIC_TYPE_GESTURE) {
                    // loginType 3  手势
                    if (isSuccess(msg)) {
                        // Example: opening gesture with newVerifyInfo "x" and reply code "0000"
                        // stores "x" and then calls success.
                        bioGestureOpenInfo = newVerifyInfo
                        success()
                    }
                }
            }

            // Same handling as the single-argument overload; which one fires is chosen by
            // HttpUtil, so both must stay in step.
            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")
                if (StringUtils.isEmpty(msg)) {
                    Utils.getInstance().dismissLoadingDialog()
                    ToastUtils.showShort("服务异常，请稍后重试")
                    CookieUtilsKt.clearX5Cookie(ActivityUtils.getTopActivity())
                    CookieUtilsKt.syncX5Cookie(ActivityUtils.getTopActivity())
                    return
                }
                if (loginType == BIOMETRIC_TYPE_FACE) {
                    if (isSuccess(msg)) {
                        // loginType 1 为人脸
                        bioFaceVerifyInfo = findMessage(msg)
                        success()
                    }
                } else if (loginType == BIOMETRIC_TYPE_FINGERPRINT) {
                    // loginType 2  指纹
                    if (isSuccess(msg)) {
                        bioFingerPrintVerifyInfo = findMessage(msg)
                        success()
                    }
                } else if (loginType == BIOMETRIC_TYPE_GESTURE) {
                    // loginType 3  手势
                    if (isSuccess(msg)) {
                        bioGestureOpenInfo = newVerifyInfo
                        success()
                    }
                }
            }

            // A transport failure only shows a toast; neither success nor needLogin is called.
            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")
                ToastUtils.showShort("开启失败")
            }

            // A redirect means the session is no longer accepted, so needLogin lets the caller
            // send the user to sign in again.
            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.e("on302 cookie = $cookie , ticket = $ticket")
                ToastUtils.showShort("开启失败")
                needLogin()
            }
        })
    }

    /**
     * Turns one method off on the server; success runs only when the reply parses with resultCode
     * "0000", and the stored "Bio" values are left for the caller to clear.
     */
    fun closeBio(
        loginType: String,
        success: () -> Unit,
        needLogin: () -> Unit
    ) { // loginType 1 为人脸  2为指纹
        val map = ArrayMap<String, String?>()
        map["accountName"] = accountName
        map["loginType"] = loginType
        map["equipId"] = getDeviceId()
        map["sysCode"] = "SWAPP"
        LogUtils.d(GsonUtils.toJson(map))
        HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/userserver/user/mobileTerminal/closeBio", GsonUtils.toJson(map), object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                LogUtils.d("onSuccess msg = $msg")
                // showErrorMsg is false, so the server's message is not shown and only the generic
                // "close failed" toast appears.
                if (!isSuccess(msg, false)) {
                    ToastUtils.showShort("关闭失败")
                    return
                }
                ToastUtils.showShort("关闭成功")
                success()
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")
                if (!isSuccess(msg, false)) {
                    ToastUtils.showShort("关闭失败")
                    return
                }
                ToastUtils.showShort("关闭成功")
                success()
            }

            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")
                ToastUtils.showShort("关闭失败")
            }

            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.e("on302 cookie = $cookie , ticket = $ticket")
                ToastUtils.showShort("关闭失败")
                needLogin()
            }
        })
    }

    /**
     * Sends the same closeBio request as closeBio but shows no toasts; each of the four listener
     * outcomes calls success.
     */
    fun closeBioAll(
        loginType: String,
        success: () -> Unit,
        fail: () -> Unit
    ) { // loginType 1 为人脸  2为指纹
        val map = ArrayMap<String, String?>()
        map["accountName"] = accountName
        map["loginType"] = loginType
        map["equipId"] = getDeviceId()
        map["sysCode"] = "SWAPP"
        LogUtils.d(GsonUtils.toJson(map))
        // Only the log line differs between outcomes; the reply body is not parsed.
        HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/userserver/user/mobileTerminal/closeBio", GsonUtils.toJson(map), object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                LogUtils.d("onSuccess msg = $msg")

                success()
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")

                success()
            }

            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")

                success()
            }

            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.e("on302 cookie = $cookie , ticket = $ticket")

                success()
            }
        })
    }

    /**
     * Asks which methods are on for this account and device and reports three flags; a missing or
     * non-success reply reports all false.
     */
    fun queryBio(onQueryBioInterface: OnQueryBioInterface) { // loginType 1 为人脸  2为指纹
        val map = ArrayMap<String, String?>()
        map["accountName"] = accountName
        // loginType is sent empty so the server answers for every type at once.
        map["loginType"] = ""
        map["equipId"] = getDeviceId()
        map["sysCode"] = "SWAPP"
        LogUtils.d("queryBio " + GsonUtils.toJson(map))
        // Posted as form fields to the zsdyckserver path, not as JSON to userserver.
        HttpUtil.post(Api.getInstance().CAS_HOST + "/zsdyckserver/app/queryBio", map, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                LogUtils.d("onSuccess msg = $msg")

                // isSuccess2 swallows parse exceptions and returns false, which lands in the
                // all-false branch.
                if (isSuccess2(msg, false)) {
                    val result = GsonUtils.fromJson(msg, BioJsonResult2::class.java)
                    // Example: enable "13" gives face true, fingerprint false, gesture true. A
                    // matching substring is enough, so order and separators do not matter.
                    result?.enable?.let {
                        onQueryBioInterface.onSuccess(it.contains("1"), it.contains("2"), it.contains("3"))
                    }
                } else {
                    onQueryBioInterface.onSuccess(false, false, false)
                }
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")

                if (isSuccess2(msg, false)) {
                    val result = GsonUtils.fromJson(msg, BioJsonResult2::class.java)
                    result?.enable?.let {
                        onQueryBioInterface.onSuccess(it.contains("1"), it.contains("2"), it.contains("3"))
                    }
                } else {
                    onQueryBioInterface.onSuccess(false, false, false)
                }
            }

            // A transport error is reported as all false, so callers cannot tell it apart from
            // "nothing enabled".
            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")

                onQueryBioInterface.onSuccess(false, false, false)
            }

            // Only a redirect reaches on302, letting the caller prompt for a new login.
            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.e("on302 cookie = $cookie , ticket = $ticket")

                onQueryBioInterface.on302()
            }
        })
    }

    /**
     * Convenience form with no callback; results then show only through toasts and the activity
     * result set by loginBio.
     */
    fun checkBio(activity: Activity, linkName: String, originUrl: String, loginType: String, verifyInfo: String?) {
        checkBio(activity, linkName, originUrl, loginType, verifyInfo, null)
    }

    /**
     * First step of biometric sign-in: sends the stored verify info and, when the cookie-carrying
     * reply has code "0000", passes its message to loginBio as the hash key.
     */
    fun checkBio(activity: Activity, linkName: String, originUrl: String, loginType: String, verifyInfo: String?, callback: OnCheckBioInfoCallBack?) { // loginType 1 为人脸  2为指纹
        val map = ArrayMap<String, String?>()
        map["accountName"] = accountName
        map["loginType"] = loginType
        map["verifyInfo"] = verifyInfo ?: ""
        map["equipId"] = getDeviceId()
        map["sysCode"] = "SWAPP"
        // Copies CASUtil.getLT() into the request, the same value loginBio later sends to
        // /cas/login.
        map["lt"] = CASUtil.getLT()
        LogUtils.d(GsonUtils.toJson(map))
        // Posted to zsdyckserver's checkBio as form fields.
        HttpUtil.post(Api.getInstance().CAS_HOST + "/zsdyckserver/app/checkBio", map, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                LogUtils.d("onSuccess msg = $msg")

                // This overload reports success without going on to loginBio; only the cookie
                // overload continues the login chain.
                if (isSuccess(msg)) {
                    callback?.onSuccess()
                } else {
                    callback?.onFail()
                }
            }

            // If findMessage returns null here, neither loginBio nor the callback is called.
            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")
                if (isSuccess(msg)) {
                    // 返回的 resultMessage 即 loginHashKey
                    findMessage(msg)?.let { loginHashKey ->
                        loginBio(activity, linkName, originUrl, loginType, loginHashKey, callback)
                    }
                } else {
                    callback?.onFail()
                }
            }

            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")
                callback?.onFail()
            }

            // With no callback, a short "verification failed" toast is the only feedback.
            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.e("on302 cookie = $cookie , ticket = $ticket")
                if (callback != null) {
                    callback.onFail()
                } else {
                    ToastUtils.showShort("验证失败")
                }
            }
        })
    }

    /**
     * Second step: submits a CAS login form whose swm field carries a type prefix and the hash
     * key. Only a 302 continues the flow; any 200 reply or failure closes the loading dialog and
     * reports onFail.
     */
    fun loginBio(activity: Activity, linkName: String, originUrl: String, loginType: String, loginHashKey: String?, callback: OnCheckBioInfoCallBack?) { // loginType 1 : 人脸 2：指纹 3:手势
        val map = ArrayMap<String, String>()
        map["swy"] = accountName
        map["verifyCode"] = ""
        // Maps type to a two-digit suffix in reverse order: face "1" gives "03", fingerprint "2"
        // gives "02", gesture "3" gives "01".
        val str = "CUS-TICKETNO-" + when (loginType) {
            BIOMETRIC_TYPE_FACE -> "03"
            BIOMETRIC_TYPE_FINGERPRINT -> "02"
            BIOMETRIC_TYPE_GESTURE -> "01"
            else -> ""
        }
        // An unknown loginType leaves only the bare prefix, and the method returns before any
        // request, without calling the callback.
        if (str == "CUS-TICKETNO-") return
        // Example: fingerprint with key "k9" gives swm "CUS-TICKETNO-02-k9"; a null key is written
        // as "null" by string interpolation.
        map["swm"] = "$str-$loginHashKey"
        map["lt"] = CASUtil.getLT()
        map["execution"] = CASUtil.getExecution()
        map["swLoginFlag"] = CASUtil.getSwLoginFlag()
        map["lpid"] = CASUtil.getLpid()
        map["_eventId"] = "submit"
        // swm 含登录凭证，不写入日志
        LogUtils.d(" login params " + GsonUtils.toJson(map.filterKeys { it != "swm" }))
        // _loginUser=1 is sent in the query string; the remaining form fields come from CASUtil.
        HttpUtil.post(Api.getInstance().CAS_HOST + "/cas/login?_loginUser=1", map, object : HttpUtil.HttpResponseListener {
            // A plain 200 here is treated as failure, because a completed login is expected to
            // come back as a redirect.
            override fun onSuccess(msg: String?) {
                LogUtils.d("onSuccess msg = $msg")
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }

            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }

            // The redirect's location carries the service ticket. The activity result is set and
            // the login type saved before the ticket is validated.
            override fun on302(cookie: String?, location: String?) {
                LogUtils.e("on302 cookie = $cookie , location = $location")
                val ticket: String?
                var loginServerUrl = ""
                if (!TextUtils.isEmpty(location)) {
                    val linkNameUri = Uri.parse(location)
                    ticket = linkNameUri.getQueryParameter("ticket")
                    loginServerUrl = "https://" + linkNameUri.host + linkNameUri.path
                } else {
                    ticket = ""
                }
                val resultIntent = Intent()
                resultIntent.putExtra("location", location)
                resultIntent.putExtra("originUrl", originUrl)
                resultIntent.putExtra("linkName", linkName)
                // 设置返回数据
                activity.setResult(Activity.RESULT_OK, resultIntent)
                // Saved even if ticket validation later fails, since requestUserInfo runs
                // afterwards.
                lastBioLoginType = loginType
                requestUserInfo(loginServerUrl, ticket, callback)
            }
        })
    }

    /**
     * Third step: validates the CAS ticket on a new thread, copies the returned attributes into
     * CASInfoUtil, then runs VerifyAuthUtil before reporting success.
     */
    private fun requestUserInfo(linkName: String?, casTicket: String?, callback: OnCheckBioInfoCallBack?) {
        // No ticket means the redirect carried none; the dialog is closed and the callback is not
        // called.
        if (casTicket == null || casTicket.isEmpty()) {
            Utils.getInstance().dismissLoadingDialog()
            LogUtils.d("requestUserInfo() - no ticket!!!!!")
            return
        }
        // A fresh Thread is started per call; the request itself is made through HttpUtil.get from
        // inside it.
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    // The service parameter must match the URL the ticket was issued for, so it is
                    // rebuilt from the redirect's host and path.
                    val url = (Api.getInstance().CAS_HOST + "/cas/proxyValidate?ticket=" + casTicket
                            + getServiceFromLinkName(linkName))
                    HttpUtil.get(url, object : HttpUtil.HttpResponseListener {
                        override fun onSuccess(msg: String) {
                            LogUtils.d("requestUserInfo() - onSuccess(): $msg")
                        }

                        // Only the cookie-carrying success is treated as a login; the plain
                        // overload just logs.
                        override fun onSuccess(msg: String, cookie: String) {
                            LogUtils.d("requestUserInfo() - onSuccess(): $msg, cookie: $cookie")
                            CASInfoUtil.getInstance().setIsLogin(true)
                            CASInfoUtil.getInstance().setUserName(getCasInfoValues(msg, "show_name"), true)
                            CASInfoUtil.getInstance().setCasLoginUserName(getCasInfoValues(msg, "login_name"), true)
                            CASInfoUtil.getInstance().setAccountId(CASUtil.getCasInfoValues(msg, "accountId"), true)
                            val accountType = getCasInfoValues(msg, "account_type")
                            CASInfoUtil.getInstance().setUserType(accountType, true)
                            // The company name is stored only for account types "1" and "3"; other
                            // types keep whatever was stored before.
                            if (accountType == "1" || accountType == "3") {
                                CASInfoUtil.getInstance().setUserCompany(getCasInfoValues(msg, "etps_name"), true)
                            }
                            // Posts an empty payload on the "getUserInfo" channel so observers
                            // reload the user's profile.
                            LiveEventBus.get<Any>("getUserInfo").post("")
                            // Success toast and callback run only when verifyLoginAuth invokes its
                            // block, which it does with the top activity.
                            VerifyAuthUtil.verifyLoginAuth(ActivityUtils.getTopActivity(), null, false) {
                                ToastUtils.showShort("登录成功")
                                callback?.onSuccess()
                            }
                        }

                        // Redirect and failure only close the dialog; the callback is not told.
                        override fun on302(cookie: String, location: String) {
                            LogUtils.d("requestUserInfo() - on302: cookie: $cookie, location: $location")
                            Utils.getInstance().dismissLoadingDialog()
                        }

                        override fun onFail(errorCode: Int) {
                            LogUtils.d("requestUserInfo() - onFail(): $errorCode")
                            Utils.getInstance().dismissLoadingDialog()
                        }
                    })
                } catch (e: IOException) {
                    LogUtils.e(e.message)
                    e.printStackTrace()
                }
            }
        }
        thread.start()
    }

    private fun getServiceFromLinkName(linkName: String?): String {
        LogUtils.d("linkName = $linkName ")
        return if (linkName != null && linkName.isNotEmpty()) "&service=$linkName" else ""
    }

    /**
     * Pulls the text of one <cas:name> element from the validation reply, returning "" when it is
     * absent.
     */
    private fun getCasInfoValues(pageContent: String?, name: String): String? {
        // The capture stops at the first "/", so a value that contains a slash does not match and
        // yields "". Example: "<cas:login_name>abc</cas:login_name>" gives "abc".
        val pUserName = Pattern.compile("<cas:$name>([^/]*)</cas:$name>")
        val mUserName = pUserName.matcher(pageContent)
        if (mUserName.find()) {
            LogUtils.d("Found $name: " + mUserName.group(1))
            return mUserName.group(1)
        } else if (name == "op_name") return CASInfoUtil.getInstance().getLoginUserName()
        return ""
    }

    /**
     * Shorthand that shows the server's message as a toast on failure.
     */
    fun isSuccess(result: String?) = isSuccess(result, true)

    /**
     * True only when the reply parses and resultCode is "1200"; empty input gives false without
     * parsing.
     */
    fun isAuthenticationFailed(result: String?): Boolean {
        if (result == null || result.isEmpty()) return false
        GsonUtils.fromJson(result, BioJsonResult::class.java)?.let {
            return it.resultCode == "1200"
        }
        return false
    }

    /**
     * Success means resultCode "0000"; empty or unparsable-to-null input is false.
     */
    fun isSuccess(result: String?, showErrorMsg: Boolean): Boolean {
        if (result == null || result.isEmpty()) {
            return false
        }
        GsonUtils.fromJson(result, BioJsonResult::class.java)?.let {
            if (it.resultCode != "0000") {
                // Code "1101" is never toasted, even with showErrorMsg true; example: "1101"
                // returns false silently, while "9999" toasts its resultMessage and returns false.
                if (showErrorMsg && it.resultCode != "1101") {
                    ToastUtils.showLong(it.resultMessage)
                }
                return false
            } else {
                return true
            }
        }
        return false
    }

    /**
     * Same rule as isSuccess but for the BioJsonResult2 shape, without the "1101" exception.
     */
    fun isSuccess2(result: String?, showErrorMsg: Boolean): Boolean {
        if (result == null || result.isEmpty()) {
            return false
        }
        // Any exception from parsing is caught and printed, and the method falls through to false.
        try {
            GsonUtils.fromJson(result, BioJsonResult2::class.java)?.let {
                if (it.resultCode != "0000") {
                    if (showErrorMsg) {
                        ToastUtils.showLong(it.resultMessage)
                    }
                    return false
                } else {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns resultMessage only for a "0000" reply, so a failed reply can never be stored as
     * verify info or used as a hash key.
     */
    fun findMessage(result: String?): String? {
        if (result == null || result.isEmpty()) return null
        val jsonResult = GsonUtils.fromJson(result, BioJsonResult::class.java)
        return if (jsonResult?.resultCode == "0000") jsonResult.resultMessage else null
    }

    /**
     * Same as findMessage but reads the BioJsonResult2 shape.
     */
    fun findMessage2(result: String?): String? {
        if (result == null || result.isEmpty()) return null
        val jsonResult = GsonUtils.fromJson(result, BioJsonResult2::class.java)
        return if (jsonResult?.resultCode == "0000") jsonResult.resultMessage else null
    }



    /**
     * Produces the equipId sent with every switch and check request. It throws
     * NullPointerException if there is no app context.
     */
    fun getDeviceId(): String? {
        val appContext = getAppContext() ?: throw NullPointerException()
        // Without READ_PHONE_STATE the telephony calls are skipped and the short fallback at the
        // end is returned.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // From Android 10 (Q) on, the value read for the ANDROID_ID key is returned and the
            // telephony branch is not reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return Settings.System.getString(getAppContext()?.contentResolver, Settings.Secure.ANDROID_ID)
            }
            // Below Q, tries deviceId first, then on Android 8 and up IMEI, then MEID.
            val tm = com.blankj.utilcode.util.Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val deviceId = tm.deviceId
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId
            }
            // Stays "" when every telephony value is empty, or below Android 8 when deviceId is
            // empty.
            var result = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val imei = tm.imei
                if (!TextUtils.isEmpty(imei)) {
                    return imei
                }
                val meid = tm.meid
                if (!TextUtils.isEmpty(meid)) {
                    result = meid
                }
            }
            return result
        }
        // Example: a board name of 7 characters gives 7 % 10 = 7 and the result "357".
        return "35" + Build.BOARD.length % 10
    }



    /**
     * Verifies the login password with the server. It shows a loading dialog before the request
     * and closes it on every listener outcome before calling back.
     */
    fun checkPwd(context: Context, passString: String, callback: OnCheckPwdCallBack) {
        Utils.getInstance().showLoadingDialog(context)
        val map = ArrayMap<String, String>()
        // The password is sent as its MD5 string with encType "01", not as typed.
        map.put("pwd", MD5Encoder.getMD5Str(passString))
        map["encType"] = "01"
        HttpUtil.post(Api.getInstance().CAS_PWD_VERIFY, map, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                LogUtils.d("checkPwd() - onSuccess: msg:$msg")
                Utils.getInstance().dismissLoadingDialog()
                // Checked in order: "0000" success first, then "1200" as authenticationFailed,
                // otherwise onFail; isSuccess may also toast the server message.
                return if (isSuccess(msg)) {
                    callback.onSuccess()
                } else if (isAuthenticationFailed(msg)) {
                    callback.authenticationFailed()
                } else {
                    callback.onFail()
                }
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("checkPwd() - onSuccess: msg:$msg ,cookie:$cookie")
                Utils.getInstance().dismissLoadingDialog()
                return if (isSuccess(msg)) {
                    callback.onSuccess()
                } else if (isAuthenticationFailed(msg)) {
                    callback.authenticationFailed()
                } else {
                    callback.onFail()
                }
            }

            override fun onFail(errorCode: Int) {
                LogUtils.d("checkPwd() - errorCode: $errorCode")
                Utils.getInstance().dismissLoadingDialog()
                return callback.onFail()
            }

            // A redirect is reported as a plain failure.
            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.d("checkPwd() - on302: cookie: $cookie, ticket: $ticket")
                Utils.getInstance().dismissLoadingDialog()
                return callback.onFail()
            }
        })
    }

    // 使用共通的dialog
    fun showCheckPwdDialog(context: Context, callback: OnCheckPwdCallBack) {
        // Builds the password prompt from the shared alert layout; on confirm it closes the dialog
        // and passes the typed text to checkPwd, which then drives the callback.
        val builder = AlertDialog.Builder(context)
        builder.setView(android.view.View.inflate(context, com.sw.cas.R.layout.widget_ios_alert_view, null))
        builder.setCancelable(false)
        builder.create()
        val dialog = builder.show()
        // The window background is removed so the layout's own background shows.
        dialog.window?.setBackgroundDrawable(null)
        val params = dialog.window?.attributes
        // Width is fixed at 300dp, converted to pixels by DensityUtil.
        params?.width = DensityUtil.dp2px(300f)
        dialog.window?.setAttributes(params)
        val mTvTitle = dialog.findViewById<TextView>(com.sw.cas.R.id.mTvTitle)
        val mTvContent = dialog.findViewById<TextView>(com.sw.cas.R.id.mTvContent)
        val mEtPassword = dialog.findViewById<EditText>(com.sw.cas.R.id.mEtPassword)
        val mViewLine = dialog.findViewById<View>(com.sw.cas.R.id.mViewLine)
        val mTvCancel = dialog.findViewById<TextView>(com.sw.cas.R.id.mTvCancel)
        val mIosDialogViewLine = dialog.findViewById<View>(com.sw.cas.R.id.mIosDialogViewLine)
        val mTvSubmit = dialog.findViewById<TextView>(com.sw.cas.R.id.mTvSubmit)

        // One LayoutParams copy is shared by title and content so both take left gravity.
        val pamr = LinearLayout.LayoutParams(mTvTitle.layoutParams)
        // Copy and paste are turned off on the password field.
        EditViewUtils.getInstance().disableCopyAndPaste(mEtPassword)
        pamr.gravity = Gravity.LEFT
        mTvTitle.text = "验证"
        mTvTitle.layoutParams = pamr
        mTvContent.text = "请输入登录密码"
        mTvContent.layoutParams = pamr
        mEtPassword.visibility = View.VISIBLE
        mViewLine.visibility = View.VISIBLE
        mTvCancel.text = "取消"
        mTvSubmit.text = "确定"
        // The dialog is dismissed before checkPwd runs, so the loading dialog shows in its place.
        mTvSubmit.setOnClickListener {
            dialog.dismiss()
            checkPwd(context, mEtPassword.text.toString(), callback)
        }
        // Cancel only dismisses; the callback is never called in that case.
        mTvCancel.setOnClickListener { dialog.dismiss() }
    }

}
