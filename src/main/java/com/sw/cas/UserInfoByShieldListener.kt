/*
 * Handles the user-info response of a login. Each field is read from the response text with
 * CASUtil.getCasInfoValues and stored in the CASInfoUtil singleton, with true passed to every
 * setter. The current CASUtil login values are then passed back through their setters, and mobile
 * shield fields are checked. Next, an empty "getUserInfo" event is posted. Finally,
 * VerifyAuthUtil.verifyLoginAuth runs with a ShieldSuccessAction wrapping this listener. Each
 * callback dismisses the loading dialog; only success stores anything.
 */
package com.sw.cas

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.pribelio.sw.http_util.http.HttpUtil

class UserInfoByShieldListener constructor(casLoginUrl: String?, originUrl: String?, activity: Activity) :
    HttpUtil.HttpResponseListener {
    private val casLoginUrl = casLoginUrl
    private val originUrl = originUrl
    /**
     * Declared internal rather than private, so it is visible within the module, not just inside
     * this class.
     */
    internal val activity = activity
    override fun onSuccess(msg: String) {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d("requestUserInfo() - onSuccess(): $msg")
        // The single-argument success is routed to the two-argument handler with an empty cookie,
        // so both follow one path; that path ignores the cookie and dismisses the dialog again.
        onSuccess(msg, "")
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.d("requestUserInfo() - onSuccess(): $msg")
        Utils.getInstance().dismissLoadingDialog()
        // loginType and opType1 are kept in locals because checkAndSaveMobileShieldField needs
        // them after all fields are stored.
        val loginType = CASUtil.getCasInfoValues(msg, "login_type")
        CASInfoUtil.getInstance().setLoginType(loginType, true)
        val opType1 = CASUtil.getCasInfoValues(msg, "OP_TYPE")
        val mscode = CASUtil.getCasInfoValuesExit(msg, "mscode")
        CASInfoUtil.getInstance().setMsCode(mscode, true)
        CASInfoUtil.getInstance().setLoginInfo(CASUtil.getCasInfoValues(msg, "login_name"), true)
        // The logged-in flag is set before the remaining profile fields are saved.
        CASInfoUtil.getInstance().setIsLogin(true)
        CASInfoUtil.getInstance().setUserName(CASUtil.getCasInfoValues(msg, "show_name"), true)
        CASInfoUtil.getInstance().setAccountType(CASUtil.getCasInfoValues(msg, "accountType"), true)
        CASInfoUtil.getInstance().setCards(CASUtil.getCasInfoValues(msg, "cards"), true)
        // login_name is stored twice: as login info above and as the CAS login user name here.
        CASInfoUtil.getInstance().setCasLoginUserName(CASUtil.getCasInfoValues(msg, "login_name"), true)
        CASInfoUtil.getInstance().setEmail(CASUtil.getCasInfoValues(msg, "mc_email_box"), true)
        CASInfoUtil.getInstance().setPhone(CASUtil.getCasInfoValues(msg, "mc_phone"), true)
        CASInfoUtil.getInstance().setUNITED_NO(CASUtil.getCasInfoValues(msg, "UNITED_NO"), true)
        CASInfoUtil.getInstance()
            .setuser_real_name_auth_level(CASUtil.getCasInfoValues(msg, "user_real_name_auth_level"), true)
        CASInfoUtil.getInstance().setop_type(CASUtil.getCasInfoValues(msg, "OP_TYPE"), true)
        CASInfoUtil.getInstance().setdep_name(CASUtil.getCasInfoValues(msg, "DEP_NAME"), true)
        CASInfoUtil.getInstance().setdep_type(CASUtil.getCasInfoValues(msg, "DEP_TYPE"), true)
        CASInfoUtil.getInstance().setdep_in_code(CASUtil.getCasInfoValues(msg, "DEP_IN_CODE"), true)
        CASInfoUtil.getInstance().setmobile(CASUtil.getCasInfoValues(msg, "mobile"), true)
        CASInfoUtil.getInstance().setsocial_credit_code(CASUtil.getCasInfoValues(msg, "social_credit_code"), true)
        // This reads the "account_type" key, which differs from the "accountType" key stored
        // earlier; this value drives both the user type and the company choice below.
        val accountType = CASUtil.getCasInfoValues(msg, "account_type")
        CASInfoUtil.getInstance().setUserType(accountType, true)

        // For "1" or "3", the company comes from etps_name; for "900", it comes from DEP_NAME. Any
        // other value leaves the company as it was.
        when (accountType) {
            "1", "3" -> {
                CASInfoUtil.getInstance().setUserCompany(CASUtil.getCasInfoValues(msg, "etps_name"), true)
            }
            "900" -> {
                CASInfoUtil.getInstance().setUserCompany(CASUtil.getCasInfoValues(msg, "DEP_NAME"), true)
            }
        }

        val accountId = CASUtil.getCasInfoValues(msg, "accountId")
        CASInfoUtil.getInstance().setAccountId(accountId, true)
        LogUtils.d("lt3 = ${CASUtil.lt}")
        // Each current CASUtil value is passed back through its matching setter, so the setter's
        // side effects run again for the value already held.
        CASUtil.setLT(CASUtil.lt)
        CASUtil.setExecution(CASUtil.execution)
        CASUtil.setSwLoginFlag(CASUtil.swLoginFlag)
        CASUtil.setLpid(CASUtil.lpid)
        CASUtil.setRandom(CASUtil.random)
        CASUtil.setServerDate(CASUtil.serverDate)
        // Runs only after every field above is stored, and receives the raw response plus the
        // three values read earlier.
        CASUtil.checkAndSaveMobileShieldField(msg, accountType, opType1, loginType)
        val livedBusIntent = Intent()
        livedBusIntent.putExtra("linkName", casLoginUrl)

        livedBusIntent.putExtra("originUrl", originUrl)
        // The event has an empty payload, so a receiver must read the stored values from
        // CASInfoUtil itself.
        LiveEventBus.get<Any>("getUserInfo").post("")

        // Called last, after storage and the event. ShieldSuccessAction receives this listener,
        // giving it access to the activity.
        VerifyAuthUtil.verifyLoginAuth(activity, null, false, ShieldSuccessAction(this))

    }

    /**
     * A redirect only logs and hides the loading dialog; nothing is stored and no event is posted.
     */
    override fun on302(cookie: String, location: String) {
        LogUtils.d("requestUserInfo() - on302: location: $location")
        Utils.getInstance().dismissLoadingDialog()

    }

    /**
     * A failure likewise stores nothing and posts no event.
     */
    override fun onFail(errorCode: Int) {
        LogUtils.d("requestUserInfo() - onFail(): $errorCode")
        Utils.getInstance().dismissLoadingDialog()
    }

}
