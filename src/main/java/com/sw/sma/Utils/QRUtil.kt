/*
 * Routes scanned QR content and reports results. startScan or startScanLogin remembers the calling
 * web view and, once camera permission is granted, opens the scanner. handleQRContent then sends
 * scanned text to an in-app web page, a URL-resolving screen, a reverse-scan screen or the
 * 20-character code path. A login code is a JSON object checked by isQRLogin; startQRLogin keeps
 * its token in the shared token field for requestQRLogin to post. requestQRUrl posts business
 * numbers taken from a scan and hands back the server's messageType, and both requests treat a 302
 * as an expired session.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.ToastUtils
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.view.QRActivity
import com.sw.sma.view.QRGetUrlActivity
import com.sw.sma.view.WebActivity
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.pribelio.sw.http_util.cookies.clearCookie
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil
import org.json.JSONObject
import java.net.URI

class QRUtil {
    companion object {
        enum class Type {
            URL,
            CODE_20,
            REVERSE_SCAN
        }
        /**
         * Single shared instance, created on first access under a lock, so the token and webView
         * fields are shared by every caller.
         */
        @get:JvmName("instanceLazy") val instance: QRUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            QRUtil()
        }
        /**
         * Explicit getter for Java callers; the property getter is renamed instanceLazy so the two
         * JVM names do not clash.
         */
        @JvmStatic fun getInstance() = instance
    }

    /**
     * Set by startQRLogin from a login QR code; it becomes an empty string when the code carried
     * no readable token.
     */
    var token: String? = ""
    /**
     * Target of responseQRScan; it is replaced on every startScan or startScanLogin call,
     * including with null.
     */
    var webView: X5WebView? = null

    /**
    * 扫码
    * */
    fun startScan(webView: X5WebView? = null, flag: String? = null) {
        // Stored before the permission request so the scan result can later reach this view.
        this.webView = webView
        PermissionUtils.instance.getCameraPermission(object: PermissionUtils.PermissionInterface{
            override fun success() {
                QRActivity.openActivity(flag)
            }

            override fun fail() {
                ToastUtils.showShort("需要摄像头权限")
            }
        })
    }

    fun startScanLogin(webView: X5WebView? = null, flag: String? = null) {
        this.webView = webView
        PermissionUtils.instance.getCameraPermission(object: PermissionUtils.PermissionInterface{
            override fun success() {
                // The extra true opens the scanner in login mode, unlike startScan.
                QRActivity.openActivity(flag, true)
            }

            override fun fail() {
                ToastUtils.showShort("需要摄像头权限")
            }
        })
    }

    /**
     * 逆向扫码中
     * 检测扫码结果是否符合二维登录
     * @param data 扫码结果
     * */
    fun checkScanResponse(data: String?): Boolean {
        // Null and empty input are rejected before any JSON parsing.
        return if (data == null || data.isEmpty()) false else isQRLogin(data)
    }

    /**
     * 逆向扫码登录
     * 检测扫码结果是否符合二维登录
     * @param data 扫码结果
     * */
    fun startQRLogin(data: String?): Boolean {
        return if (checkScanResponse(data)) {
            // The force-unwrap holds because checkScanResponse returns true only for non-null,
            // non-empty data.
            token = getTokenByQR(data!!)
            true
        }else false
    }

    /**
     * 双重判断是否是登录二维码，确认token是否存在
     **/
    fun isQRLogin(data: String): Boolean {
        // Text that is not a JSON object counts as not a login code instead of throwing. Example:
        // {"type":"qrLogin","token":"abc"} returns true; {"type":"other","token":"abc"} returns
        // false.
        val jsonObject = try { JSONObject(data) } catch (e: Exception) { return false }
        return jsonObject.has("type") && jsonObject.has("token")
                && jsonObject.getString("type") == "qrLogin"
    }

    /**
     * 获取二维码里面的token
     * */
    fun getTokenByQR(data: String): String {
        val jsonObject = JSONObject(data)
        // A missing token yields an empty string rather than an exception; text that is not JSON
        // still throws on the line above.
        return try {
            jsonObject.getString("token")
        }catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 扫码后提交登录请求
     * @param token 二维码里面的token
     * */
    fun requestQRLogin(token: String, success: () -> Unit, fail: (msg: String) -> Unit) {
        val params = ArrayMap<String, String>()
        params["token"] = token
        HttpUtil.post(Api.instance.SCAN_QR_LOGIN_URL, params, object: HttpUtil.HttpResponseListener{
            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg cookie = $cookie")
                // Success needs failInfo plus either failCode or resultFlag equal to "0"; an empty
                // body, or one lacking those keys, calls neither callback.
                if (!msg.isNullOrEmpty()) {
                    val jsonObject = JSONObject(msg)
                    if ((jsonObject.has("failCode") || jsonObject.has("resultFlag")) && jsonObject.has("failInfo")) {
                        if (jsonObject.optString("failCode") == "0"
                            || jsonObject.optString("resultFlag") == "0" ) {
                            success.invoke()
                        }else {
                            fail.invoke(jsonObject.getString("failInfo"))
                        }
                    }
                }
            }

            // The variant without a cookie is left empty, so only the two-argument form drives the
            // callbacks.
            override fun onSuccess(msg: String?) {
            }

            override fun onFail(errorCode: Int) {
                LogUtils.d("onFail errorCode = $errorCode ")
                fail.invoke("发生错误: $errorCode")
            }

            // A redirect means the session is gone: cookies are cleared and re-synced, the login
            // flag is reset, and a getUserInfo event is posted so listeners refresh.
            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.d("on302 cookie = $cookie ticket = $ticket")
                val activity = ActivityUtils.getTopActivity()
                activity.clearCookie()
                X5OKHttpUtil.syncCookie()
                CASInfoUtil.instance.setIsLogin(false)
                LiveEventBus.get<String>("getUserInfo").post("")
                fail.invoke("登录已失效，请重新登录后使用")
            }
        })
    }

    /**
     * 验证登录结果后，再打开h5 webview
     * */
    private fun openWebActivity(activity: Activity, data: String) {
        // When already logged in the page opens at once; otherwise login verification runs first
        // and the same page opens in its callback. Both paths finish the scanning activity after
        // starting the page.
        if (CASInfoUtil.instance.isLogin()) {
            val intent = Intent()
            intent.putExtra("data", data)
            intent.setClass(X5Cookies.instance.appContext!!, WebActivity::class.java)
            ActivityUtils.startActivity(intent)
            activity.finish()
        }else {
            VerifyAuthUtil.verifyLoginAuth(ActivityUtils.getTopActivity(), data, true){
                val intent = Intent()
                intent.putExtra("data", data)
                intent.setClass(X5Cookies.instance.appContext!!, WebActivity::class.java)
                ActivityUtils.startActivity(intent)
                activity.finish()
            }
        }
    }
    /**
     * 处理扫码结果
     * @param data 待处理的二维码
     * */
    fun handleQRContent(activity: Activity, data: String?) {
        LogUtils.d("handleQRContent data = $data")
        // Decision order: https links are split by host and path, non-https text is checked for
        // the 20-character code, and everything else falls back to getQRUrl.
        if (data.isNullOrEmpty()) return
        //检测是否是https链接还是网页内容
        if (data.startsWith("https")) {
            //检测是否是扫码填报链接测试 https://apptest.singlewindow.cn/zsdyckserver/qrcode/init
            if ((data.startsWith("https://apptest.singlewindow.cn/zsdyckserver/qrcode/init") && !Api.instance.isTest) || (data.startsWith("https://app.singlewindow.cn/zsdyckserver/qrcode/init") && Api.instance.isTest)) {
                getQRUrl(activity, data)
            }else {
                //检测是否是域名内
                if (isSingleWindowHost(runCatching { URI(data).host }.getOrNull())) {
                    // Reverse-scan links are matched by a substring anywhere in the URL, query
                    // included.
                    if (data.contains("type=qrForAppLogin")) {
                        getReverseScanUrl(activity, data)
                    }else {
                        openWebActivity(activity, data)
                    }
                }else {
                    getQRUrl(activity, data)
                }
            }
        }else {
            //特例
            //检测位数
            if (data.length == 20 && data.replace("*", "").length == 18) {
                getQRCode20(activity, data)
            }else {
                getQRUrl(activity, data)
            }
        }
    }

    private fun isSingleWindowHost(host: String?): Boolean {
        // Accepts the bare domain and any subdomain, ignoring case; a host that merely ends in the
        // same letters without a preceding dot is rejected.
        if (host == null) return false
        return host.equals("singlewindow.cn", ignoreCase = true)
                || host.endsWith(".singlewindow.cn", ignoreCase = true)
    }

    /**
     * 处理20位码
     * @param data 扫码信息
     * */
    fun getQRCode20(activity: Activity, data: String) {
        // Asterisks are stripped, so "123456789*12345678*9" becomes bizBlsNo=123456789123456789,
        // with subBizCntt fixed at 1, on the current HOST.
        val url = "https://" + Api.instance.HOST + "/zsdyckserver/qrcode/init?type=subDec&bizBlsNo=" +
                data.replace("*", "") + "&subBizCntt=1"
        openWebActivity(activity, url)
    }

    /**
     * 处理需要逆向扫码的信息
     * @param data 扫码信息
     * */
    fun getReverseScanUrl(activity: Activity, data: String) {
        // Hands the raw scan text to the resolving screen tagged REVERSE_SCAN and closes the
        // scanner.
        QRGetUrlActivity.openActivity(data, Type.REVERSE_SCAN)
        activity.finish()
    }

    /**
     * 打开url获取页面来取得url
     * @param data 扫码信息
     * */
    fun getQRUrl(activity: Activity, data: String) {
        // Same screen tagged URL; requestQRUrl later compares the type by the enum's toString
        // name.
        QRGetUrlActivity.openActivity(data, Type.URL)
        activity.finish()
    }

    /**
     * 扫码填报
     *
     * 扫码填报分发接口
     * @param data 扫码信息
     * @param type 扫码类型
     * 请求体{
     *     "bizBlsNo": 业务单号,
     *     "subBizCntt": 子业务
     * }
     *
     * 返回json中 "ok" 为 "true" 时以 "messageType" 回调 success，否则以 "messageType" 回调 fail
     * */
    fun requestQRUrl(data: String?, type: String?, success: (url: String) -> Unit, fail: (msg: String) -> Unit) {
        // Missing data or type fails at once, before any network call.
        if (data.isNullOrEmpty() || type.isNullOrEmpty()) {
            fail.invoke("请重新扫码")
            return
        }
        //判断类型
        val params = mutableMapOf<String, String>()
        // Both keys start empty so the request body always carries them, even for an unrecognised
        // type.
        params["bizBlsNo"] = ""
        params["subBizCntt"] = ""
        if (type == Type.URL.toString()) {
            // A plain substring check comes first; the URL parse below can still reject the scan.
            if (!data.contains("bizBlsNo") || !data.contains("subBizCntt")) {
                fail.invoke("扫码内容不正确")
                return
            }else {
                val mapList = try {
                    // Each query pair needs an "=", otherwise destructuring throws and the scan is
                    // rejected; a null query also lands in the catch. Example:
                    // ?bizBlsNo=A1&subBizCntt=2 gives {bizBlsNo=A1, subBizCntt=2}, and a repeated
                    // key keeps its last value.
                    URI(data).query.split("&").associate {
                        val (left, right) = it.split("=")
                        left to right
                    }
                } catch (e: Exception) {
                    fail.invoke("扫码内容不正确")
                    return
                }
                if (mapList.containsKey("bizBlsNo")) {
                    params["bizBlsNo"] = mapList["bizBlsNo"].toString()
                }
                if (mapList.containsKey("subBizCntt")) {
                    params["subBizCntt"] = mapList["subBizCntt"].toString()
                }
            }
        }else if (type == Type.CODE_20.toString()) {
            // Same conversion as getQRCode20: asterisks removed, subBizCntt fixed at "1".
            params["bizBlsNo"] = data.replace("*", "")
            params["subBizCntt"] = "1"
        }
        LogUtils.d("requestQRUrl params = ${GsonUtils.toJson(params)}")
        HttpUtil.postJSON(Api.instance.SCAN_QR_POST_URL, GsonUtils.toJson(params), object: HttpUtil.HttpResponseListener{
            override fun onSuccess(msg: String?, cookie: String?) {
                LogUtils.d("onSuccess msg = $msg cookie = $cookie")
                if (!msg.isNullOrEmpty()) {
                    val jsonObject = JSONObject(msg)
                    // On success messageType is passed on as the URL, otherwise as the failure
                    // message; a body lacking ok or messageType calls neither callback.
                    if (jsonObject.has("ok") && jsonObject.has("messageType")) {
                        if (jsonObject.getString("ok") == "true") {
                            success.invoke(jsonObject.getString("messageType"))
                        }else {
                            fail.invoke(jsonObject.getString("messageType"))
                        }
                    }
                }
            }

            override fun onSuccess(msg: String?) {
            }

            override fun onFail(errorCode: Int) {
                LogUtils.d("onFail errorCode = $errorCode ")
                fail.invoke("发生错误: $errorCode")
            }

            // Same session-expiry handling as requestQRLogin, with a message asking the user to
            // sign in and scan again.
            override fun on302(cookie: String?, ticket: String?) {
                LogUtils.d("on302 cookie = $cookie ticket = $ticket")
                val activity = ActivityUtils.getTopActivity()
                activity.clearCookie()
                X5OKHttpUtil.syncCookie()
                CASInfoUtil.instance.setIsLogin(false)
                LiveEventBus.get<String>("getUserInfo").post("")
                fail.invoke("请登录后重新扫码")
            }
        })
    }

    fun responseQRScan(flag: String?, data: String?) {
        // Nothing is sent when no web view was remembered.
        if (webView != null) {
            if (data.isNullOrEmpty()) {
                // A null or empty scan result calls the page function with an empty string as its
                // second argument.
                webView!!.sendJS("responseQRScan('${flag}','')")
            }else {
                //扫码内容转为JS字符串字面量，避免内容中的引号破坏脚本
                webView!!.sendJS("responseQRScan('${flag}',${JSONObject.quote(data)})")
            }
        }
    }
}
