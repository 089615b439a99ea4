/*
 * Bridges page script in an X5WebView to native app code: each @JavascriptInterface method can be
 * called from the page, and most just log and post their argument on a named LiveEventBus channel
 * for observers elsewhere to act on. The other methods act directly. They start activities, change
 * login and cookie state through CASInfoUtil and X5Cookies, or parse JSON arguments to open
 * external apps, payment SDKs or meeting flows. Results go back to the page either as a return
 * value or as a script string posted on the "jsFun" channel. The companion flag
 * defaultSignatureWay is shared by every instance and is cleared by signatureData.
 */
package com.sw.sma.javaScriptInterFace

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.ProtocolUtil
import com.sw.sma.Utils.QRUtil
import com.sw.sma.Utils.isXiaomiHyperOS
import com.sw.sma.view.ImageUploadActivity
import com.sw.sma.view.IndexActivity
import com.sw.sma.view.ProtocolActivity
import com.sw.sma.view.QRActivity
import com.sw.sma.view.SearchAppActivity
import com.sw.sma.view.UserAndSafeActivity
import com.sw.sma.widget.X5WebView
import com.sw.sma.xymeeting.MeetingViewModel
import com.privolin.config.Api
import com.unionpay.UPPayAssistEx
import com.pribelio.sw.http_util.http.OkHttpUtilsKt
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import com.pribelio.third_auth_login.ThirdAuthLoginUtil

import org.json.JSONObject

/**
 * Web js接口管理类
 */
class WebJavaScriptInterFace(var webView: X5WebView, var clazz: Class<*>, var activity: Activity? = null) {
    /**
     * Holds one flag shared by all bridge instances; signatureData sets it to false, and only the
     * setter here can set it back to true.
     */
    companion object {
        //默认验签方式 true 默认 false业务侧自行验签
        var defaultSignatureWay = true
            /**
             * JvmName renames the generated property accessors so they don't clash on the JVM with
             * the explicitly declared getDefaultSignatureWay and setDefaultSignatureWay below.
             */
            @JvmName("defaultSignatureWayValue") get
            @JvmName("defaultSignatureWayValueSet") set
        /**
         * Plain functions that give Java callers the usual getter and setter names for the flag.
         */
        fun getDefaultSignatureWay() = defaultSignatureWay
        fun setDefaultSignatureWay(way: Boolean) { defaultSignatureWay = way }
    }

    /**
     * vue 页面切换到 webH5 页面时需要隐藏 vue 的底部 tabbar，
     * 由原生来对 vue 页面的 tabbar 进行显示隐藏
     */
    @JavascriptInterface
    fun hidenTabBar(string: String?) {
        LogUtils.d("接收到 vue hidenTabBar($string)")
        // Forwards the page's string unchanged, including null, and leaves the show or hide
        // decision to whoever observes "hidenTabBar".
        LiveEventBus.get("hidenTabBar", String::class.java).post(string)
    }

    //获取用户信息
    @JavascriptInterface
    fun getUserInfo(): String {
        // The map is built fresh on each call from the current CASInfoUtil values, so the page
        // always sees the latest login state.
        val objectMap = mutableMapOf<String, Any>()
        objectMap["userName"] = CASInfoUtil.getInstance().getLoginInfo()
        objectMap["userType"] = CASInfoUtil.getInstance().getUserType()
        objectMap["userCompany"] = CASInfoUtil.getInstance().getUserCompany()
        // Gson turns the map into a JSON object with three keys, and the page receives it
        // synchronously as a string.
        return GsonUtils.toJson(objectMap)
    }

    //跳转登陆
    @JavascriptInterface
    fun jumpLogin() {
        LogUtils.d("jumpLogin ")
        // Cookies are cleared first and then synced to the HTTP client, so the logout broadcast
        // and the login flow both run without the old session.
        X5Cookies.getInstance().clearAll()
        X5OKHttpUtil.syncCookie()
        LiveEventBus.get<String>("logoutOK").post("")
        VerifyAuthUtil.verifyLoginAuth(ActivityUtils.getTopActivity(), null)
    }

    //跳转登陆，可带入账号名
    @JavascriptInterface
    fun jumpLogin(obj: String) {
        LogUtils.d("jumpLogin params:$obj")
        // Guards against an empty argument and the literal text "undefined"; any other text must
        // be valid JSON, or JSONObject throws.
        if (obj.isNotEmpty() && obj != "undefined") {
            val accountName = JSONObject(obj).optString("accountName", "")
            LogUtils.d("jumpLogin accountName:$accountName")
            if (accountName.isNotEmpty()) {
                // The account name is stored before the login flow starts, so it is already in
                // place when verifyLoginAuth runs.
                CASInfoUtil.getInstance().setLoginInfo(accountName, true)
            }
        }
        X5Cookies.getInstance().clearAll()
        X5OKHttpUtil.syncCookie()
        LiveEventBus.get<String>("logoutOK").post("")
        VerifyAuthUtil.verifyLoginAuth(ActivityUtils.getTopActivity(), null)
    }

    //跳转页面
    @JavascriptInterface
    fun jumpHomePage(int: Int) {
        LogUtils.d("jumpHomePage $int")
        // 关闭首页之上的所有页面
        var top: Activity? = ActivityUtils.getTopActivity()
        while (top != null && top !is IndexActivity) {
            top.finish()
            top = ActivityUtils.getTopActivity()
        }
        // The page's integer is posted only after the stack is unwound, so observers in the home
        // screen handle it.
        LiveEventBus.get("jumpHomePage", Int::class.java).post(int)
    }

    //跳转消息页面
    @JavascriptInterface
    fun jumpMessage() {
        LiveEventBus.get("jumpMessage", String::class.java).post("")
    }

    //搜索跳转到原生
    @JavascriptInterface
    fun searchJump() {
        LogUtils.d("searchJump 搜索跳转到原生")
        // Starts the search screen only if it is not already in the stack, so repeated calls don't
        // open duplicates.
        if (!ActivityUtils.isActivityExistsInStack(SearchAppActivity::class.java)) {
            ActivityUtils.startActivity(SearchAppActivity::class.java)
        }
    }

    //h5通知要原生获取未读消息的数量
    @JavascriptInterface
    fun getMessageCount() {
        LogUtils.d("getMessageCount h5通知要原生要获取未读消息的数量")
        LiveEventBus.get("getMessageCount", String::class.java).post("")
    }

    //h5告知原生登录状态
    @JavascriptInterface
    fun isLogin(string: Boolean) {
        LogUtils.d("isLogin h5告知原生登录状态")
        // Acts only when the page's state differs from the stored one; a repeated report clears
        // nothing and posts nothing.
        if (CASInfoUtil.getInstance().isLogin() != string) {
            CASInfoUtil.getInstance().setIsLogin(string)
            OkHttpUtilsKt.cleanCache()
            // Cookies are cleared only when the page reports a logout, not when it reports a
            // login.
            if (!string) {
                X5Cookies.getInstance().clearAll()
            }
            // Asks observers to reload user info after any change of login state.
            LiveEventBus.get<String>("getUserInfo").post("")
        }
    }

    //移动盾签名
    @JavascriptInterface
    fun mobileShieldSign(data: String?) {
        LogUtils.d("mobileShieldSign 接收参数 = $data")
        // Rejects null, empty and "undefined" arguments with a toast and posts nothing.
        if (!data.isNullOrEmpty() && data != "undefined") {
            LiveEventBus.get("mobileShieldSign", String::class.java).post(data)
        } else {
            ToastUtils.showShort("参数为空")
        }
    }

    //移动盾签名，业务侧自行验签
    @JavascriptInterface
    fun signatureData(data: String?) {
        LogUtils.d("signatureData 接收参数 = $data")
        if (!data.isNullOrEmpty() && data != "undefined") {
            // The flag is cleared before posting on the same "mobileShieldSign" channel that
            // mobileShieldSign uses, so the flag is the only difference between the two calls, and
            // it stays false for later calls as well.
            defaultSignatureWay = false
            LiveEventBus.get("mobileShieldSign", String::class.java).post(data)
        } else {
            ToastUtils.showShort("参数为空")
        }
    }

    //跳转原生更多菜单
    @JavascriptInterface
    fun jumpMenuMore() {
        LogUtils.d("jumpMenuMore ")
        LiveEventBus.get("jumpMenuMore", String::class.java).post("")
    }

    //跳转原生系统设置
    @JavascriptInterface
    fun jumpSysSetting() {
        LogUtils.d("jumpSysSetting ")
        if (!ActivityUtils.isActivityExistsInStack(UserAndSafeActivity::class.java)) {
            ActivityUtils.startActivity(UserAndSafeActivity::class.java)
        }
    }

    //跳转原生扫码
    @JavascriptInterface
    fun jumpQR() {
        LogUtils.d("jumpQR ")
        // Starts a scan only when no QR screen is already open.
        if (!ActivityUtils.isActivityExistsInStack(QRActivity::class.java)) {
            QRUtil.getInstance().startScan()
        }
    }

    /**
     * 跳转到通用协议
     *
     * type 【Privacy】隐私协议 【User】用户协议
     */
    @JavascriptInterface
    fun jumpProtocol(type: String?) {
        LogUtils.d("jumpProtocol type = $type")
        // A null or empty type returns silently, while an unknown non-empty type shows a toast.
        if (type.isNullOrEmpty()) {
            return
        }
        when (type) {
            "Privacy" -> {
                ProtocolActivity.openActivity(ActivityUtils.getTopActivity(), ProtocolUtil.ProtocolType.PRIVACY)
            }
            "User" -> {
                ProtocolActivity.openActivity(ActivityUtils.getTopActivity(), ProtocolUtil.ProtocolType.USER)
            }
            else -> {
                ToastUtils.showShort("参数错误")
            }
        }
    }

    //退出登录
    @JavascriptInterface
    fun jumpLogout() {
        CASUtil.logOut()
    }

    //发起扫码
    @JavascriptInterface
    fun requestQRScan(text: String?) {
        // Unlike jumpQR, the scan is started with this webView and the page's text, so the scan
        // call has the page it came from.
        if (text.isNullOrEmpty()) {
            ToastUtils.showShort("参数缺失")
            return
        }
        if (!ActivityUtils.isActivityExistsInStack(QRActivity::class.java)) {
            QRUtil.getInstance().startScan(webView, text)
        }
    }

    //请求第三方认证 微信支付宝
    //key 【ALIPAY】【WECHAT】
    //ALIPAY 支付宝
    //WECHAT 微信
    @JavascriptInterface
    fun requestThirdAuth(text: String?) {
        if (text.isNullOrEmpty()) {
            ToastUtils.showShort("参数缺失")
            return
        }
        LogUtils.d("requestThirdAuth key = $text")
        // Keys other than "ALIPAY" and "WECHAT" are ignored without a message; the activity passed
        // may be null.
        if (text == "ALIPAY") {
            ThirdAuthLoginUtil.getInstance().requestAuth(activity, ThirdAuthLoginUtil.Type.ALIPAY, false)
        } else if (text == "WECHAT") {
            ThirdAuthLoginUtil.getInstance().requestAuth(activity, ThirdAuthLoginUtil.Type.WECHAT, false)
        }
    }

    //用户信息更新通知，仅记录日志
    @JavascriptInterface
    fun updateUserInfo() {
        LogUtils.d("updateUserInfo")
    }

    //检查本地证书
    @JavascriptInterface
    fun checkLocalCert() {
        // Posts an empty string, which only signals the event; observers do the certificate check.
        LiveEventBus.get<String>("checkLocalCert").post("")
    }

    //跳转移动盾首页
    @JavascriptInterface
    fun jumpMobileShield() {
        LiveEventBus.get<String>("jumpMobileShield").post("")
    }

    //跳转关闭当前页面
    @JavascriptInterface
    fun closePage() {
        LiveEventBus.get<String>("closePage").post("")
    }

    //获取四要素信息
    @JavascriptInterface
    fun fourkey() {
        LiveEventBus.get<String>("fourKey").post("")
    }

    @JavascriptInterface
    fun resd(text:String) {
        // Posts the page's text unchanged; its meaning is left to the observer of "resd".
        LiveEventBus.get<String>("resd").post(text)
    }

    @JavascriptInterface
    fun callInterface(text:String) {
        // Posts the page's text unchanged to the "callInterface" observer.
        LiveEventBus.get<String>("callInterface").post(text)
    }

    /**
     *获取适老化
     * */
    @JavascriptInterface
    fun getCaringModel() {
        LiveEventBus.get<String>("caringModel").post("")
    }

    /**
     *预览文件
     * */
    @JavascriptInterface
    fun previewFile(path:String) {
        // Posts the path unchanged; opening the file is up to the observer.
        LiveEventBus.get<String>("previewFile").post(path)
    }

    /**
     * 获取经纬度
     * */
    @JavascriptInterface
    fun getLocation(text:String) {
        // Like getImage, getFileContent and SM4SymEnDecrypt below, this passes the page's text
        // unchanged on its own channel, and any reply comes from that channel's observer.
        LiveEventBus.get<String>("getLocation").post(text)
    }

    /**
     * 获取图片
     * */
    @JavascriptInterface
    fun getImage(text:String) {
        LiveEventBus.get<String>("getImage").post(text)
    }

    /**
     * 获取App运行环境
     * */
    @JavascriptInterface
    fun getAppType() {
        LiveEventBus.get<String>("getAppType").post("")
    }

    /**
     * 获取文件内容
     * */
    @JavascriptInterface
    fun getFileContent(text:String) {
        LiveEventBus.get<String>("getFileContent").post(text)
    }

    /**
     * SM4对称加解密
     * */
    @JavascriptInterface
    fun SM4SymEnDecrypt(text:String) {
        LiveEventBus.get<String>("SM4SymEnDecrypt").post(text)
    }

    @JavascriptInterface
    fun launchApp(data: String){
        LogUtils.d("launchApp: $data")
        // Expects JSON such as {"appType":"web","title":"...","object":{"url":"..."}}; "object"
        // may also be a JSON string, because optString returns a nested object as text, which is
        // then parsed again.
        if (TextUtils.isEmpty(data)){
            return
        }
        val obj = JSONObject(data)
        val appType = obj.optString("appType")
        val title = obj.optString("title")
        val cont = obj.optString("object")
        // Without an "object" field, no URL exists and the call ends without telling the page.
        if (TextUtils.isEmpty(cont)){
            return
        }
        val contObj = JSONObject(cont)
        val url = contObj.optString("url")
        // Only appType "web" is handled, and it needs a title; any other type does nothing.
        if (appType == "web") {
            if (TextUtils.isEmpty(title)) return
            val result = JSONObject()
            activity?.let {
                // Bridge calls arrive on a WebView background thread, so the dialog must be built
                // and shown on the UI thread; if activity is null, nothing happens.
                it.runOnUiThread {
                    val cancelableMsgDialog = DialogUtils.createCancelableMsgDialog(it, title,
                        DialogInterface.OnClickListener { dialog, _ ->
                            result.put("code","1")
                            // The first listener reports code "1" to the page and closes the
                            // dialog.
                            result.put("msg","请求失败")
                            // The JSON is wrapped in single quotes inside launchAppResult(...), so
                            // the observer of "jsFun" receives a complete call string.
                            LiveEventBus.get("jsFun",String::class.java).post("launchAppResult('$result')")
                            dialog.dismiss()
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            try {
                                // If no app can handle the URI, startActivity throws, a toast is
                                // shown, and no result reaches the page.
                                val uri = Uri.parse(url)
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                it.startActivity(intent)
                                val jsonObject = JSONObject()
                                jsonObject.put("code","0")
                                jsonObject.put("msg","请求成功")
                                LiveEventBus.get("jsFun",String::class.java).post("launchAppResult('$jsonObject')")
                            } catch (e: Exception) {
                                ToastUtils.showShort("无法打开默认浏览器")
                            }
                        })
                    // The dialog is shown before its window is resized and its buttons are
                    // fetched, because AlertDialog creates its buttons only when shown.
                    cancelableMsgDialog.show()
                    val window = cancelableMsgDialog.window
                    if (window != null) {
                        val attributes = window.attributes
                        // Sets the width to 90% of the screen; for example, 1080 pixels gives 972
                        // pixels.
                        attributes.width = activity!!.resources.displayMetrics.widthPixels * 90 / 100 // 设置宽度为屏幕宽度的90%
                        window.attributes = attributes
                    }
                    val button = cancelableMsgDialog.getButton(AlertDialog.BUTTON_POSITIVE) // 获取“前往”按钮实例
                    button?.setTextColor(Color.parseColor("#095495")) // 设置文字颜色
                    // The button labels are set after the dialog is shown, replacing whatever the
                    // dialog helper set.
                    button?.text = "前往"
                    val button2 = cancelableMsgDialog.getButton(AlertDialog.BUTTON_NEGATIVE) // 获取“取消”按钮实例
                    button2?.text = "取消"
                }
            }
        }
    }

//    appType：
//    1 支付宝、2 云闪付、3 微信
    /***
     * 第三方支付
     *
     * */
    @JavascriptInterface
    fun openPaymentApp(data: String){
        LogUtils.e("openPaymentApp: $data")
        // The argument and its "object" field must both be JSON; if "object" is missing, optString
        // gives an empty string and JSONObject throws.
        val obj = JSONObject(data)
        val appType = obj.optString("appType")
        val contObj = JSONObject(obj.optString("object"))
        // appType "1", "2" and "3" choose the payment path as the comment above says; any other
        // value does nothing.
        when(appType){
            "1" -> {
                activity?.let {
                    // Opens the "scheme" URI only if the installed-app check passes; otherwise the
                    // user gets a toast.
                    val flag = ThirdAuthLoginUtil.getInstance().isAliPayInstalled(it)
                    if (flag){
                        val scheme = contObj.optString("scheme")
                        LogUtils.d("openPaymentApp $scheme")
                        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme)))
                    }else{
                        ToastUtils.showShort("您尚未安装支付宝，请先安装")
                    }
                }

            }
            "2" -> {
                activity?.let {
                    // Mode "01" is used when Api reports a test setup and "00" otherwise, and the
                    // same mode is given to both the wallet check and startPay.
                    val mode = if (Api.getInstance().isTest()) "01" else "00"
                    val tn = contObj.optString("tn")
                    val info = contObj.optString("merchantInfo")
                    val flag = UPPayAssistEx.checkWalletInstalled(it,mode,info)
                    if (flag){
                        // The payment starts only if the wallet check with the same mode and
                        // merchant info passes; "tn" comes from the "object" field.
                        UPPayAssistEx.startPay(activity, null, null, tn, mode)
                    }else{
                        ToastUtils.showShort("您尚未安装云闪付，请先安装")
                    }

                }
            }
            "3" -> {

                // The loading dialog is shown before the view model is created and the request is
                // made.
                Utils.getInstance().showLoadingDialog(activity)

                // A new ViewModelStore on each call gives a fresh MeetingViewModel that is tied to
                // no lifecycle owner; the factory builds only MeetingViewModel and throws for any
                // other class.
                val meetingViewModel = ViewModelProvider(
                    ViewModelStore(),
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            if (!modelClass.isAssignableFrom(MeetingViewModel::class.java)) {
                                throw IllegalArgumentException("")
                            }
                            return MeetingViewModel() as T
                        }
                    }
                ).get(MeetingViewModel::class.java)

                activity?.let {
                    val path = contObj.optString("code")
                    // The "code" field is passed as the path, together with the fixed "wechatPay"
                    // string.
                    meetingViewModel.getMiniProgramId(it,"wechatPay",path)
                }
            }
        }
    }

    @JavascriptInterface
    fun ocrIdCard(){
        LogUtils.e("ocrIdCard ")
        // On HyperOS the feature is blocked, and the toast is posted to the UI thread because
        // bridge calls run on a background thread.
        if (isXiaomiHyperOS()){
            activity?.runOnUiThread {
                ToastUtils.showLong("该功能暂时无法使用")
            }
            return
        }

        // Opens the upload screen directly, with no result channel back to the page in this
        // method.
        activity?.startActivity(Intent(activity, ImageUploadActivity::class.java))
    }

    @JavascriptInterface
    fun joinMeeting(data: String){
            LogUtils.e("joinMeeting:$data ")
            // The meeting config is requested only after the phone-state and camera permissions
            // are granted; on denial, fail() does nothing, and the page gets no reply.
            PermissionUtils.getInstance()
                .getReadPhoneStateAndCameraPermission2(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        // Builds a fresh MeetingViewModel in the same way as openPaymentApp, so no
                        // state is kept between calls.
                        val meetingViewModel = ViewModelProvider(
                            ViewModelStore(),
                            object : ViewModelProvider.Factory {
                                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                    if (!modelClass.isAssignableFrom(MeetingViewModel::class.java)) {
                                        throw IllegalArgumentException("")
                                    }
                                    return MeetingViewModel() as T
                                }
                            }
                        ).get(MeetingViewModel::class.java)
                        activity?.let {
                            // The page's raw data string is passed on unparsed.
                            meetingViewModel.getMeetingConfig(it,data)
                        }
                    }

                    override fun fail() {

                    }
                })

    }

    @JavascriptInterface
    fun getDeviceInfo(){
        // Posts an empty signal; the device details are gathered and returned by the observer of
        // "getDeviceInfo".
        LiveEventBus.get<String>("getDeviceInfo").post("")
    }
}
