/*
 * Runs third-party OAuth login through Alipay or WeChat. requestAuth checks the configuration and
 * that the provider app is installed, then starts either the Alipay OpenAuthTask or a WeChat
 * SendAuth request. An auth code comes back through the Alipay callback, or is passed into
 * requestOpenId from outside. requestOpenId publishes the code on the authCode LiveData and, when
 * isLoginAuth is set, posts it to the server to swap it for an openid and a ticket. A successful
 * swap calls thirdAuthLogin, which submits a CAS login form; the Location of its 302 reply is
 * split into a ticket and a base URL and handed to CASUtil, together with the URLs stored by
 * initAuthLoginInfo.
 */
package com.pribelio.third_auth_login

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.OpenAuthTask
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.sw.cas.CASUtil
import com.privolin.config.Api
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.pribelio.sw.http_util.http.HttpUtil
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.LazyThreadSafetyMode

class ThirdAuthLoginUtil {

    /**
     * Each request picks one of these; requestOpenId sends ALIPAY as authType "1" and WECHAT as
     * "2", and thirdAuthLogin uses ticket suffix "15" for WECHAT and "16" for ALIPAY.
     */
    enum class Type {
        ALIPAY, WECHAT
    }

    /**
     * Posted before any server call, so observers get the code even when isLoginAuth is false.
     */
    class AuthCodeResult(var type: Type, var authCode: String)

    /**
     * Renaming the generated getter keeps it from clashing on the JVM with the explicit
     * getAuthCode below.
     */
    @get:JvmName("authCodeValue")
    var authCode: MutableLiveData<AuthCodeResult> = MutableLiveData()

    fun getAuthCode() = authCode

    /**
     * Configuration shared by every caller: the ids must be set before requestAuth, and isOpen set
     * to false makes requestAuth do nothing.
     */
    companion object {
        /**
         * Created on the first WeChat request and reused after that, so later requests keep the
         * first application context.
         */
        private var wxApi: IWXAPI? = null
        var context: Context? = null
        var isOpen: Boolean = true
        /**
         * Renamed setters avoid a JVM clash with setAliPayId and setWeChatId.
         */
        @set:JvmName("aliPayIdValue")
        var aliPayId: String = ""
        @set:JvmName("weChatIdValue")
        var weChatId: String = ""

        fun setAliPayId(id: String) { aliPayId = id }

        fun setWeChatId(id: String) { weChatId = id }

        /**
         * SYNCHRONIZED lazy creation yields one instance even if several threads reach it first
         * together.
         */
        @get:JvmName("instanceLazy")
        val instance: ThirdAuthLoginUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ThirdAuthLoginUtil()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Set on every requestAuth and checked both before the openid request and again inside its
     * response, so a later requestAuth with false also stops a response still in flight.
     */
    var isLoginAuth: Boolean = false

    //cas login
    private var casLoginUrl: String? = null
    private var originUrl: String? = null
    /**
     * Held weakly so the singleton does not keep a finished Activity alive; activity reads null
     * once the Activity is collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    internal var activity: Activity?
        get() = activityRef?.get()
        set(value) { activityRef = value?.let { WeakReference(it) } }

    /**
     * Needed before a login reaches the CAS redirect step, where both URLs go into the result
     * Intent and into CASUtil.requestUserInfo.
     */
    fun initAuthLoginInfo(casLoginUrl: String, originUrl: String) {
        this.casLoginUrl = casLoginUrl
        this.originUrl = originUrl
    }

    /**
     * Only the Alipay id is checked here; an empty WeChat id makes requestWeChat return silently,
     * with no log.
     */
    fun requestAuth(activity: Activity?, type: Type, isLoginAuth: Boolean = false) {
        if (isOpen) {
            this.activity = activity
            this.isLoginAuth = isLoginAuth
            context = activity?.applicationContext
            if (type == Type.ALIPAY) {
                if (aliPayId.isEmpty()) {
                    log(msg = "请先设置 aliPayId")
                    return
                }
                if (!isAliPayInstalled(context!!)) {
                    ToastUtils.showShort("您尚未安装支付宝，请先安装")
                    return
                }
                requestAliPay()
            } else {
                if (!isWeixinAvilible(context!!)) {
                    ToastUtils.showShort("您尚未安装微信，请先安装")
                    return
                }
                requestWeChat()
            }
        }
    }

    /**
     * Only sends the request if registerApp succeeds. Nothing in this class receives the WeChat
     * reply, so its code has to come back in through requestOpenId with Type.WECHAT.
     */
    private fun requestWeChat() {
        if (weChatId.isEmpty()) return
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity?.applicationContext, null)
        }
        if (wxApi?.registerApp(weChatId) == true) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_login_auth"
            wxApi?.sendReq(req)
        }
    }

    /**
     * Status codes other than the four listed are only logged. Only 9000 goes on to read the auth
     * code from the bundle.
     */
    private val openAuthCallback = OpenAuthTask.Callback { i, s, bundle ->
        log("openAuthCallback i = $i s = $s  bundle = ${bundleToString(bundle)}")
        when (i) {
            4000 -> {
                showToast("服务异常，请稍后重试")
            }
            4001 -> {
                showToast("您尚未安装支付宝，请先安装")
            }
            5000 -> {
                showToast("多次授权，请稍后重试")
            }
            9000 -> {
                showToast("授权成功")
                //获取AuthCode
                getAliPayAuthCode(bundle)
            }
        }
    }

    /**
     * Used only for the debug log; it writes one key=>value pair per line.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) return "null"
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append(key).append("=>").append(bundle[key]).append("\n")
        }
        return sb.toString()
    }

    /**
     * 请求支付宝授权
     */
    private fun requestAliPay() {
        val params = HashMap<String, String>()
        params["url"] = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=${aliPayId}&scope=auth_base&state="
        // The callback scheme comes from the app's manifest meta-data under aliPayAuthScheme.
        val scheme: String = MetaDataUtils.getMetaDataInApp("aliPayAuthScheme")
        OpenAuthTask(activity).execute(scheme, OpenAuthTask.BizType.AccountAuth, params, openAuthCallback, true)
    }

    /**
     * A null bundle, a missing auth_code or an empty auth_code all show the invalid-code toast.
     */
    private fun getAliPayAuthCode(bundle: Bundle?) {
        val code: String? = bundle?.getString("auth_code")
        if (!code.isNullOrEmpty()) {
            requestOpenId(Type.ALIPAY, code!!)
        } else {
            ToastUtils.showShort("授权码无效")
        }
    }

    private fun showToast(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    private fun log(msg: String) {
        Log.d(javaClass.simpleName, msg)
    }

    /**
     * Shared entry point for both providers. For example, ALIPAY with code "abc" posts
     * {"sysCode":"SWAPP","authCode":"abc","authType":"1"}; LinkedHashMap keeps that key order in
     * the JSON.
     */
    fun requestOpenId(type: Type, authCode: String) {
        this.authCode.postValue(AuthCodeResult(type, authCode))
        if (!isLoginAuth) return
        val map = LinkedHashMap<String, String>()
        map["sysCode"] = "SWAPP"
        map["authCode"] = authCode
        map["authType"] = if (type == Type.ALIPAY) "1" else "2"
        val json: String = GsonUtils.toJson(map)
        HttpUtil.postJSON(Api.instance.THIRD_AUTH_GET_OPENID_URL, json, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String) {
                LogUtils.d("onSuccess msg $msg")
            }

            // Only the success path that carries a cookie parses the body, and resultCode "0000"
            // is the one that continues to the CAS login.
            override fun onSuccess(msg: String, cookie: String) {
                LogUtils.d("onSuccess msg $msg cookie $cookie")
                if (isLoginAuth) {
                    val result: ThirdAuthOpenIdResult? = GsonUtils.fromJson(msg, ThirdAuthOpenIdResult::class.java)
                    if (result == null) {
                        ToastUtils.showShort("第三方登录失败")
                        return
                    }
                    if (result.resultCode == "0000") {
                        //登录
                        thirdAuthLogin(type, result.openid, result.ticket)
                    } else {
                        // Codes 0006 to 0010 get a blocking dialog built on the main thread
                        // through ThreadUtils; any other failing code gets the generic toast.
                        val tips: String? = getCodeMessage(result.resultCode)
                        if (!tips.isNullOrEmpty()) {
                            ThreadUtils.runOnUiThread {
                                val dialog: AlertDialog = AlertDialog.Builder(activity)
                                        .setCancelable(false)
                                        .setTitle("提示")
                                        .setMessage(tips)
                                        .setPositiveButton("确定") { dialog, which -> dialog?.dismiss() }
                                        .create()
                                dialog.show()
                            }
                        } else {
                            ToastUtils.showShort("第三方登录失败")
                        }
                    }
                }
            }

            override fun onFail(errorCode: Int) {
                LogUtils.d("onFail errorCode $errorCode")
                ToastUtils.showShort("第三方登录失败")
            }

            // A redirect from the openid endpoint counts as failure here, unlike the CAS login
            // below, where the redirect is the success path.
            override fun on302(cookie: String, ticket: String) {
                LogUtils.d("on302 cookie $cookie ticket $ticket")
                ToastUtils.showShort("第三方登录失败")
            }
        })
    }

    /**
     * Posts the openid as swy, together with the CAS form state (lt, execution, swLoginFlag, lpid)
     * taken from CASUtil. For example, WECHAT with ticket "T1" sends swm "CUS-TICKETNO-15-T1".
     */
    internal fun thirdAuthLogin(type: Type, openId: String, ticket: String) {
        val params: ArrayMap<String, String> = ArrayMap()
        params["swy"] = openId
        params["verifyCode"] = ""
        val swm: String = "CUS-TICKETNO-" + if (type == Type.WECHAT) "15" else "16"
        if (swm == "CUS-TICKETNO-") return
        params["swm"] = "$swm-$ticket"
        params["lt"] = CASUtil.lt
        params["execution"] = CASUtil.execution
        params["swLoginFlag"] = CASUtil.swLoginFlag
        params["lpid"] = CASUtil.lpid
        params["_eventId"] = "submit"
        LogUtils.d(" login params ${params.keys}")
        HttpUtil.post(Api.instance.CAS_HOST + "/cas/login?_loginUser=1", params, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String) {
                LogUtils.d("onSuccess msg = $msg")
            }

            // The success callbacks only log; the login goes on only through the 302 branch.
            override fun onSuccess(msg: String, cookie: String) {
                LogUtils.d("onSuccess msg = $msg , cookie = $cookie")
            }

            override fun onFail(errorCode: Int) {
                LogUtils.e("onFail errorCode = $errorCode")
            }

            override fun on302(cookie: String, location: String) {
                LogUtils.e("on302 cookie = $cookie , location = $location")
                var ticket = ""
                var canonicalContext = ""
                if (!TextUtils.isEmpty(location)) {
                    val locationUri: Uri = Uri.parse(location)
                    ticket = locationUri.getQueryParameter("ticket").toString()
                    // "?ticket=" is tried first and then "&ticket=". Everything from the marker
                    // onward is cut off, including any parameters after the ticket.
                    var index = location.indexOf("?ticket=")
                    if (index < 0) index = location.indexOf("&ticket=")
                    canonicalContext = if (index >= 0) location.substring(0, index) else location
                }
                val intent = Intent()
                intent.putExtra("location", location)
                intent.putExtra("originUrl", originUrl)
                // If the Activity has been collected, the flow stops here. Otherwise it receives
                // RESULT_OK with the location and originUrl extras before CASUtil takes over.
                val currentActivity = activity ?: return
                currentActivity.setResult(Activity.RESULT_OK, intent)
                CASUtil.requestUserInfo(currentActivity, ticket, canonicalContext, casLoginUrl, originUrl)
            }
        })

    }

    /**
     * Turns server result codes into user-facing messages; unlisted codes return null, and the
     * caller then shows the generic failure toast.
     */
    fun getCodeMessage(code: String): String? {
        return when (code) {
            "0006" -> {
                "请先使用“用户名+密码“登录，进行第三方账号关联"
            }
            "0007" -> {
                "请到“中国国际贸易单一窗口”网站登录，进行账号信息补充核验"
            }
            "0008" -> {
                "账号状态异常，无法登录"
            }
            "0009" -> {
                "微信绑定授权失效，请先使用“用户名+密码“登录，进行第三方账号关联"
            }
            "0010" -> {
                "已绑定的账号未激活,不允许登录"
            }
            else -> null
        }
    }

    /**
     * Returns true when some activity can handle a VIEW intent for the alipays scheme URI.
     */
    fun isAliPayInstalled(context: Context): Boolean {
        val uri: Uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent("android.intent.action.VIEW", uri)
        val componentName: ComponentName? = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    /**
     * Scans every installed package for the WeChat package name, one at a time.
     */
    fun isWeixinAvilible(context: Context): Boolean {
        val packageName = "com.tencent.mm"
        val pinfo: List<PackageInfo>? = context.getPackageManager().getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName.equals(packageName)) {
                    return true
                }
            }
        }
        return false
    }

}
