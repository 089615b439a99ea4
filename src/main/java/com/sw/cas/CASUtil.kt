/*
 * Runs a CAS login flow on Android, from fetching the login page to validating the ticket, and
 * adds logout, a freeze notice and mobile certificate requests. Hidden form values (lt, execution,
 * random, serverDate, swLoginFlag, lpid) sit in process-wide fields of this object, and both login
 * entry points refuse to submit while the values they need are still empty. Each network call goes
 * through HttpUtil with a listener object that handles the response. The regex helpers pull hidden
 * inputs and error text out of login-page HTML and read fields from CAS XML. A device identifier
 * lookup supplies the sid that every login request sends.
 */
package com.sw.cas

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.welbera.base.util.DensityUtil
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.privolin.config.Api
import com.privolin.config.getAppContext
import com.pribelio.sw.http_util.http.HttpUtil
import com.sw.sma.Utils.EditViewUtils
import com.sw.sma.Utils.MD5Encoder
import com.sw.sma.Utils.ObjectSaveToSP
import java.io.IOException
import java.util.regex.Pattern

/**
 * A Kotlin object, so every field below is one shared instance for the whole process, kept between
 * screens and calls; nothing here synchronizes access to it.
 */
object CASUtil {

    /**
     * Form field names used as POST keys by both login paths.
     */
    const val LT = "lt"
    const val EXECUTION = "execution"
    const val LPID = "lpid"
    const val SW_LOGIN_FLAG = "swLoginFlag"

    /**
     * Set by login and by both requestUserInfo variants; logOut uses it as the context for
     * clearing stored data and falls back to the application context while it is null.
     */
    private var myActivity: Activity? = null
    /**
     * Set only by logOut(OnLogOutCallBack); calling the no-argument logOut leaves any earlier
     * callback in place.
     */
    internal var logOutCallBack: OnLogOutCallBack? = null

    /**
     * An empty string means not loaded yet; each getter further down refills its field from the
     * "CAS" preference store only while the field is empty.
     */
    internal var lt: String = ""
    internal var execution: String = ""
    internal var random: String = ""
    internal var serverDate: String = ""
    internal var swLoginFlag: String = ""
    internal var lpid = ""
    internal var loginFailureUrl = "/userserver/user/stateless/unfreezeAccount/unfreezeAccountFirstStep"

    /**
     * 登录
     */
    fun login(
        activity: Activity,
        casLoginUrl: String,
        verifyCode: ImageView,
        username: String?,
        password: String?,
        checkCode: String?,
        originUrl: String?
    ) {
        myActivity = activity
        LogUtils.d("CASUtil login casLoginUrl = $casLoginUrl originUrl = $originUrl")
        // The loading dialog appears before validation, so each early return below dismisses it
        // again; otherwise it would stay on screen.
        Utils.getInstance().showLoadingDialog(activity)
        // Rejects only when both values are empty; if just one is set, the form is still posted.
        if(lt == "" && execution == ""){
            Utils.getInstance().dismissLoadingDialog()
            LogUtils.e("请先请求一次登录页数据,拉取 LT 等隐藏参数")
            return
        }

        // swy and swm carry the username and password; sid is the MD5 of the device identifier
        // from TelephonUtils, and userOrigin is fixed at 1002.
        val params = ArrayMap<String, String>().apply {
            put("swy", username)
            put("swm", password)
            put("verifyCode", checkCode)
            put("_eventId", "submit")
            put(LT, lt)
            put(EXECUTION, execution)
            put(SW_LOGIN_FLAG,swLoginFlag)
            put(LPID,lpid)
            put("userOrigin","1002")
            put("sid", MD5Encoder.getMD5Str(TelephonUtils.getDeviceId()))
        }

        // The captcha ImageView is handed on to the response listener together with the URLs.
        loginResquest(activity, casLoginUrl, verifyCode, params, originUrl)
    }

    /**
     * 盾牌登录
     */
    fun loginByShield(
        activity: Activity,
        casLoginUrl: String,
        icCard: String,
        certNo: String,
        signData: String?,
        userPin: String,
        originUrl: String?
    ) {
        // Unlike login, this path does not store the activity in myActivity.
        LogUtils.d("CASUtil login icCard = $icCard certNo = $certNo signData = $signData")
        Utils.getInstance().showLoadingDialog(activity)
        if(lt == "" && execution == ""){
            Utils.getInstance().dismissLoadingDialog()
            LogUtils.e("请先请求一次登录页数据,拉取 LT 等隐藏参数")
            return
        }

        // Shield login also needs random and serverDate; as above, the check fails only when both
        // are empty.
        if(random == "" && serverDate == ""){
            Utils.getInstance().dismissLoadingDialog()
            LogUtils.e("请先请求一次登录页数据,拉取 random 等隐藏参数")
            return
        }

        // swLoginFlag and lpid are fixed here to "swCard" and "P19" rather than taken from the
        // scraped fields, and no verifyCode is sent.
        val params = ArrayMap<String, String>().apply {
            put(LT, lt)
            put(EXECUTION, execution)
            put("icCard",icCard)
            put("certNo",certNo)
            put("signData",signData)
            put("random",random)
            put("serverDate",serverDate)
            put("userPin",userPin)
            put(SW_LOGIN_FLAG,"swCard")
            put(LPID,"P19")
            put("_eventId", "submit")
            put("userOrigin","1002")
            put("sid", MD5Encoder.getMD5Str(TelephonUtils.getDeviceId()))
        }

        loginResquestByShield(activity, casLoginUrl, params, originUrl)
    }

    /**
     * 校验账号
     */
    @Throws(IOException::class)
    fun checkAccount(username: String?, callback: OnCheckAccountCallBack){
        LogUtils.d("CASUtil checkAccount username = $username")
        // The username goes into the URL as a raw path segment; Kotlin string concatenation turns
        // a null username into the text "null".
        val checkAccountPath = "/zsdyckserver/app/checkAccount/";
        HttpUtil.get(Api.getInstance().CAS_HOST + checkAccountPath + username, checkAccountListener(callback))
    }

    /**
     * Has only a success callback, so any failure handling lives in the listener.
     */
    interface OnCheckAccountCallBack {
        fun onSuccess();
    }

    interface OnLogOutCallBack{
        fun onSuccess();
    }

    /**
     * Posts the params exactly as given, without the hidden-field checks that login performs.
     */
    fun loginResquest(
        activity: Activity,
        casLoginUrl: String,
        verifyCode: ImageView,
        params: ArrayMap<String, String>,
        originUrl: String?
    ) {
        HttpUtil.post(casLoginUrl, params, loginResquestListener(casLoginUrl, activity, verifyCode,originUrl))
    }

    /**
     * Posts without the lt, execution, random and serverDate checks that loginByShield performs.
     */
    fun loginResquestByShield(
        activity: Activity,
        casLoginUrl: String,
        params: ArrayMap<String, String>,
        originUrl: String?
    ) {
        HttpUtil.post(casLoginUrl, params, loginResquestByShieldListener(activity, casLoginUrl, originUrl))
    }

    /**
     * 获取用户信息
     * ticket: 由登录成功后拿到
     * service: ticket 对应的 URL
     */
    fun requestUserInfo(activity: Activity, ticket: String?, service: String?,casLoginUrl:String?,originUrl: String?) {
        myActivity = activity
        // A missing ticket ends the flow: the dialog is dismissed, a server-error toast is shown,
        // and no request is sent.
        if (ticket.isNullOrEmpty()) {
            Utils.getInstance().dismissLoadingDialog()
            ToastUtils.showShort("服务器异常")
            LogUtils.d("requestUserInfo() - no ticket!!!!!")
            return
        }
        // Under the CAS protocol, service must be the URL the ticket was issued for, or validation
        // is refused.
        HttpUtil.get(
            Api.getInstance().CAS_HOST + "/cas/proxyValidate?ticket=$ticket&service=$service",
            requestUserInfoListener(activity,casLoginUrl,originUrl)
        )
    }

    /**
     * 获取盾牌用户信息
     * ticket: 由登录成功后拿到
     * service: ticket 对应的 URL
     */
    @Throws(IOException::class)
    fun requestUserInfoByShield(activity: Activity, ticket: String?, service: String?,casLoginUrl:String?,originUrl: String?) {
        myActivity = activity
        // Same ticket guard as requestUserInfo; the listener takes its arguments in a different
        // order.
        if (ticket.isNullOrEmpty()) {
            Utils.getInstance().dismissLoadingDialog()
            ToastUtils.showShort("服务器异常")
            LogUtils.d("requestUserInfo() - no ticket!!!!!")
            return
        }
        HttpUtil.get(
            Api.getInstance().CAS_HOST + "/cas/proxyValidate?ticket=$ticket&service=$service",
            requestUserInfoByShieldListener(casLoginUrl, originUrl,activity)
        )
    }

    /**
     * 根据类型从 CAS 返回内容中读取用户姓名与证件信息并保存
     */
    fun checkAndSaveMobileShieldField(msg: String, type: String, opType: String, loginType: String) {
        var op_name = ""
        var iddoc_no = ""
        var iddoc_typecd = ""

        // Example: type "900", opType "06" and loginType "1" read the uppercase tags OP_NAME,
        // ID_NUMBER and ID_TYPE; opType "07", or any other combination, reads op_name, iddoc_no
        // and iddoc_typecd instead.
        if (type == "900"
            && (opType == "06" || opType == "08")
            && loginType == "1"
        ) {
            op_name = getCasInfoValues(msg,"OP_NAME")
            iddoc_no = getCasInfoValues(msg,"ID_NUMBER")
            iddoc_typecd = getCasInfoValues(msg,"ID_TYPE")

        } else {
            op_name = getCasInfoValues(msg,"op_name")
            iddoc_no = getCasInfoValues(msg,"iddoc_no")
            iddoc_typecd = getCasInfoValues(msg,"iddoc_typecd")
        }

        // The ID number is stored both as card id and as iddoc_no, and the name both as op name
        // and as real name; a missing name has already fallen back to loginUserName inside
        // getCasInfoValues.
        CASInfoUtil.getInstance().setOpName(op_name,true) //用户信息
        CASInfoUtil.getInstance().setCardId(iddoc_no,true) //用户信息
        CASInfoUtil.getInstance().setiddoc_no(iddoc_no,true) //用户信息
        CASInfoUtil.getInstance().setiddoc_typecd(iddoc_typecd,true) //用户信息
        CASInfoUtil.getInstance().setuser_real_name(op_name,true) //用户信息
    }

    fun logOut(logOutCallBack: OnLogOutCallBack) {
        this.logOutCallBack = logOutCallBack
        logOut()
    }

    /**
     * 登出
     */
    fun logOut() {
        // Removes mscode from the CAS_INFO store before any network call, so it is cleared even if
        // the logout request fails.
        ObjectSaveToSP.removeKeyData(myActivity ?: getAppContext(),"CAS_INFO","mscode")
        logout1st()
    }

    private fun logout1st() {
        // First of two logout requests; logout2nd takes the next URL and is not called from inside
        // this object.
        HttpUtil.get(Api.getInstance().CAS_LOGOUT_URL, logout1stListener())
    }

    internal fun logout2nd(url: String?) {
        HttpUtil.get(url.toString(), logout2ndListener())
    }

    /////// --------------------------------------------

    fun requestLoginFormParams(casLoginUrl: String,activity:Activity) {
        // No captcha image is needed here, so no ImageView is passed.
        requestLoginFormParams(casLoginUrl, false, activity,null)
    }

    fun requestLoginFormParams(casLoginUrl: String, activity: Activity, imageView: ImageView?) {
        requestLoginFormParams(casLoginUrl, true,activity,imageView)
    }

    private fun requestLoginFormParams(
        casLoginUrl: String,
        needRequestVerifyCodeImage: Boolean,
        activity: Activity,
        imageView: ImageView?
    ) {
        // Asking for a captcha without a view returns at once, and the login-page request is
        // skipped as well.
        if (needRequestVerifyCodeImage && imageView == null) {
            return
        }
        HttpUtil.get(casLoginUrl, requestLoginFormParamsListener(needRequestVerifyCodeImage, imageView,activity))
    }

    fun requestVerifyCodeImage(imageView: ImageView,activity: Activity?) {
        // The captcha is downloaded as a file and the listener receives the target ImageView.
        HttpUtil.getFile(Api.getInstance().VERIFY_CODE_URL, requestVerifyCodeImageListener(imageView))
    }
/////// --------------------------------------------


    /**
     * 获取隐藏字段
     * pageContent: cas 登录页面返回值
     * name: lt、execution
     */
    internal fun getPageValues(pageContent: String?, name: String?): String {
        // Matches only this exact attribute order and spacing, and name is not regex-quoted.
        // Example: `<input type="hidden" id="lt" name="lt" value="LT-1-x"` gives "LT-1-x"; the
        // lazy group stops at the first quote. A null pageContent makes matcher throw.
        val p = Pattern.compile("<input type=\"hidden\" id=\"$name\" name=\"$name\" value=\"(.*?)\"")
        val m = p.matcher(pageContent)
        if (m.find()) {
            LogUtils.d("Found $name: ${m.group(1)}")
            return m.group(1)
        }
        return ""
    }

    fun getCasInfoValues(pageContent: String, name: String): String {
        // [^/]* rejects values that contain a slash. Example: <cas:op_name>Li</cas:op_name> gives
        // "Li", while a value like "a/b" does not match and falls through to the fallbacks below.
        val p = Pattern.compile("<cas:$name>([^/]*)</cas:$name>")
        val m = p.matcher(pageContent)
        if (m.find()) {
            LogUtils.d("Found $name: ${m.group(1)}")
            return m.group(1)
        }
        // A missing name, under either tag spelling, falls back to the stored login user name;
        // other fields fall back to an empty string.
        if("op_name" == name || "OP_NAME" == name){
            return CASInfoUtil.getInstance().loginUserName
        }
        return ""
    }

    internal fun getCasInfoValuesExit(pageContent: String?, name: String?): Boolean {
        // Only reports whether the element exists; an empty element such as <cas:x></cas:x> also
        // counts as found.
        val p = Pattern.compile("<cas:$name>([^/]*)</cas:$name>")
        val m = p.matcher(pageContent)
        if (m.find()) {
            LogUtils.d("Found $name: ${m.group(1)}")
            return true
        }
        return false
    }

    internal fun getCasLoginErrorMsg(pageContent: String?): String {
        // Needs a space after the id attribute; the greedy group runs to the last </div> on the
        // same line, because '.' does not cross line breaks.
        val p = Pattern.compile("<div id=\"lg_res_msg\" [^>]*>(.*)</div>")
        val m = p.matcher(pageContent)
        if (m.find()) {
            LogUtils.d("Found Login Error: ${m.group(1)}")
            return getErrorMsgByCode(pageContent,m.group(1))
        }
        return "登录失败"
    }

    internal fun getMobileShieldLoginErrorMsg(pageContent: String?): String {
        // Matches only when the div's style attribute is exactly display:none; otherwise the
        // generic failure text is returned.
        val p =
            Pattern.compile("<div id=\"lg_res_msg\" style=\"display:none\">(.*)</div>")
        val m = p.matcher(pageContent)
        if (m.find()) {
            LogUtils.d("Found Login Error: ${m.group(1)}")
            return getErrorMsgByCode(pageContent,m.group(1))
        }
        return "登录失败"
    }

    private fun getErrorMsgByCode(pageContent:String?,group: String): String {
        LogUtils.d("getErrorMsgByCode = " + GsonUtils.toJson(group.split("|").toTypedArray()))
        var errorMsg = ""
        // A counter found on the page takes priority over the code in group.
        val errorNum = getErrorNum(pageContent)
        if (errorNum != null) {
            when {
                errorNum == 9999 -> {
                    errorMsg = "该用户名已被锁定！"
                }
                // Example: errornum 1 gives "3 chances left" (4 - 1), while 4 or more reports the
                // account as locked; 9999 is checked first and gets its own message.
                errorNum >= 4 -> {
                    errorMsg = "用户名或密码错误！该用户名已被锁定！"
                }
                else->{
                    errorMsg = "用户名或密码错误！该用户名还有${4 - errorNum}次机会！"
                }
            }
        } else {
            // Without a counter, the first "|" segment selects the message: "2|..." gives the
            // captcha error. Codes other than 1, 2, 3 and 5, including 4, return the raw group
            // text.
            if (group.split("|").toTypedArray().get(0) == "1") {
                errorMsg = "用户名或密码错误"
            } else if (group.split("|").toTypedArray().get(0) == "2") {
                errorMsg = "验证码错误请重新输入"
            } else if (group.split("|").toTypedArray().get(0) == "3") {
                errorMsg = "登录过于频繁，请稍后再试"
            } else if (group.split("|").toTypedArray().get(0) == "5") {
                errorMsg = "您的卡/Ukey需要延期！"
            }else{
                errorMsg = group
            }
        }
        return errorMsg
    }

     private fun getErrorNum(pageContent: String?): Int? {

        // Requires exactly two spaces after '='; the first captured character can be anything, so
        // "-1" parses to -1. A value that fails toInt yields null, which sends the caller to the
        // code-based messages.
        val p = Pattern.compile("var errornum =  (.\\d*);")
        val m = p.matcher(pageContent)
        if (m.find()) {
            LogUtils.d("Found ErrorNum: ${m.group(1)}")
            var errorNum: Int? = null
            try {
                errorNum = m.group(1).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return errorNum
        }
        return null
    }

    fun setLT(info: String?){
        // Writes only to the preference store and leaves the in-memory field unchanged.
        SPUtils.getInstance("CAS").put("LT",info)
    }

    fun getLT():String{
        // Falls back to the store only while the field is empty; once lt holds a value, later
        // setLT calls do not change what this getter returns in the same process.
        if(lt.length == 0){
            val string = SPUtils.getInstance("CAS").getString("LT")
            lt = string
        }
        return lt
    }

    fun setExecution(info: String?){
        // Same store-only write as setLT.
        SPUtils.getInstance("CAS").put("Execution",info)
    }

    fun getExecution():String{
        // Same lazy refill as getLT.
        if(execution.length == 0){
            val string = SPUtils.getInstance("CAS").getString("Execution")
            execution = string
        }
        return execution
    }

    fun setRandom(info: String?){
        // Same store-only write as setLT.
        SPUtils.getInstance("CAS").put("Random",info)
    }

    fun getRandom():String{
        // Same lazy refill as getLT.
        if(random.length == 0){
            val string = SPUtils.getInstance("CAS").getString("Random")
            random = string
        }
        return random
    }

    fun setServerDate(info: String?){
        // Same store-only write as setLT.
        SPUtils.getInstance("CAS").put("ServerDate",info)
    }

    fun getServerDate():String{
        // Same lazy refill as getLT.
        if(serverDate.length == 0){
            val string = SPUtils.getInstance("CAS").getString("ServerDate")
            serverDate = string
        }
        return serverDate
    }

    fun setSwLoginFlag(info: String?){
        // Same store-only write as setLT.
        SPUtils.getInstance("CAS").put("SwLoginFlag",info)
    }

    fun getSwLoginFlag():String{
        // Same lazy refill as getLT.
        if(swLoginFlag.length == 0){
            val string = SPUtils.getInstance("CAS").getString("SwLoginFlag")
            swLoginFlag = string
        }
        return swLoginFlag
    }

    fun setLpid(info: String?){
        // Same store-only write as setLT.
        SPUtils.getInstance("CAS").put("Lpid",info)
    }

    fun getLpid():String{
        // Same lazy refill as getLT.
        if(lpid.length == 0){
            val string = SPUtils.getInstance("CAS").getString("Lpid")
            lpid = string
        }
        return lpid
    }


    fun showFreezeDialog(context: Context) {
        val dialogBuilder: AlertDialog.Builder? = AlertDialog.Builder(context)
        val inflate: View = View.inflate(context, R.layout.widget_ios_alert_view, null)
        dialogBuilder?.setView(inflate)
        // Not cancelable, so the user can leave the dialog only through its button.
        dialogBuilder?.setCancelable(false)
        var alertDialog: Dialog? = null

        dialogBuilder?.create()
        // show() builds and displays the dialog; the window attributes below are changed after it
        // is shown.
        val mDialog: AlertDialog? = dialogBuilder?.show()
        alertDialog = mDialog
        val window = alertDialog?.getWindow()
        if (window != null) {
            window.setBackgroundDrawable(null)
        } //设置宽度
        val lp = alertDialog?.getWindow()?.getAttributes()
        if (lp != null) {
            // Fixes the dialog width at 300dp, converted to pixels.
            lp.width = DensityUtil.dp2px(300f);
        } //设置宽度
        alertDialog?.getWindow()?.setAttributes(lp);

        // The dialog's content view is attached during show(), so these lookups must come after
        // it.
        val mTvTitle: TextView = alertDialog!!.findViewById<TextView>(R.id.mTvTitle)
        val mTvContent: TextView = alertDialog!!.findViewById<TextView>(R.id.mTvContent)
        val mEtPassword: EditText = alertDialog!!.findViewById<EditText>(R.id.mEtPassword)
        val mViewLine: View = alertDialog!!.findViewById<View>(R.id.mViewLine)
        val mTvCancel: TextView = alertDialog!!.findViewById<TextView>(R.id.mTvCancel)
        val mTvSubmit: TextView = alertDialog!!.findViewById<TextView>(R.id.mTvSubmit)
        val mViewLine1: View = alertDialog!!.findViewById<View>(R.id.mViewLine)
        EditViewUtils.getInstance().disableCopyAndPaste(mEtPassword)

        mTvTitle.setText("提示")
        mTvContent.setText("    由于您的账号超过半年未使用已被冻结，请到“中国国际贸易单一窗口”网站登录进行解冻操作。")
        // The cancel button is relabelled as the confirm button; the password field, the submit
        // button and the line views end up hidden.
        mEtPassword.setVisibility(View.VISIBLE)
        mViewLine.setVisibility(View.VISIBLE)
        mTvCancel.setText("确认")
        mTvCancel.setTextColor(context.resources.getColor(R.color.c_296DE4))
        mTvSubmit.setVisibility(View.GONE)
        mEtPassword.setVisibility(View.GONE)
        mViewLine1.setVisibility(View.GONE)


        // The click listener receives the dialog instance.
        mTvCancel.setOnClickListener(showFreezeDialogClickListener(alertDialog))
    }

    @Throws(IOException::class)
    fun registNewWith(passwd: String) {
        // username, email and phone all take loginInfo, and comname and companyId both take
        // userCompany; the map is sent as a JSON body.
        val registNewWithParams = ArrayMap<String,String>().apply {
            put("username",CASInfoUtil.getInstance().loginInfo)
            put("passwd",passwd)
            put("email",CASInfoUtil.getInstance().loginInfo)
            put("comname",CASInfoUtil.getInstance().userCompany)
            put("phone",CASInfoUtil.getInstance().loginInfo)
            put("companyId",CASInfoUtil.getInstance().userCompany)
        }
        HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/mscertserver/mscert/registNewWith",
            GsonUtils.toJson(registNewWithParams),
            registNewWithListener()
        )
    }

    fun querymycert(id: String) {
        // This and querymycertNoResult call the same endpoint and differ only in the listener that
        // handles the response.
        HttpUtil.get(Api.getInstance().CAS_HOST + "/mscertserver/mscert/querymycert/$id",querymycertListener())
    }
    fun querymycertNoResult(id: String) {
        HttpUtil.get(Api.getInstance().CAS_HOST + "/mscertserver/mscert/querymycert/$id",querymycertNoResultListener())
    }

    fun unbind(mscode: String) {
        // cardTypecd and sysCode are fixed; only the card number comes from the caller.
        val unbindParams = ArrayMap<String,String>().apply {
            put("cardNo",mscode)
            put("cardTypecd","04")
            put("sysCode","SWAPP")
        }

        HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/userserver/rest/cancel/cancelBindCard",
            GsonUtils.toJson(unbindParams),
            unbindListener()
        )
    }

    fun preapplycert(id: String) {
        val preapplycertParams = ArrayMap<String,String>().apply {
            put("phoneId",id)
            // Brand and model are joined with no separator: BRAND "abc" and MODEL "X1" give
            // "abcX1".
            put("phoneModel", Build.BRAND + Build.MODEL)
            put("origin","SWAPP")
        }
        HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/mscertserver/mscert/preapplycert",
            GsonUtils.toJson(preapplycertParams),
            preapplycertListener()
        )
    }

    /**
     * 获取设备的 唯一标识
     */
    fun getDeviceId(): String? {
        // Throws if the application context is null.
        val context = getAppContext()!!;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Without READ_PHONE_STATE, the result is "35" plus the last digit of the board name's
            // length: board "msm8998" (length 7) gives "357", so only ten values are possible.
            return "35" + Build.BOARD.length % 10
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and above, the ANDROID_ID setting is used instead of telephony
                // identifiers.
                return Settings.System.getString(getAppContext()?.contentResolver, Settings.Secure.ANDROID_ID)
            }else{
                val tm = com.blankj.utilcode.util.Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // Below Android 10, tries deviceId first, then on Android 8 and above imei and
                // then meid, and returns an empty string when all of them are empty.
                val imei: String? = tm.deviceId
                if (!TextUtils.isEmpty(imei)) return imei

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val imei2: String? = tm.imei
                    if (!TextUtils.isEmpty(imei2)) return imei2

                    val meid: String? = tm.meid
                    if (!TextUtils.isEmpty(meid)) return meid
                }
                return ""
            }
        }
    }
}
