/*
 * Handles the user-info response after login. A response whose account_type is "4" posts logoutOK,
 * shows a notice and stops. Any other response has its profile fields read one by one with
 * CASUtil.getCasInfoValues and stored through CASInfoUtil setters. It also re-saves the CASUtil
 * login-page values and records mobile-shield fields. It then posts getUserInfo and runs
 * VerifyAuthUtil.verifyLoginAuth. That callback either asks a visitor to link an account or simply
 * finishes the activity. Redirects and failures only close the loading dialog.
 */
package com.sw.cas

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.pribelio.sw.http_util.http.HttpUtil

class UserInfoListener(
    private val activity:Activity,
    private val casLoginUrl:String?,
    private val originUrl:String?
):HttpUtil.HttpResponseListener{
    override fun onSuccess(msg: String) {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d("requestUserInfo() - onSuccess(): $msg")
        // Delegates with an empty cookie, so the loading dialog is dismissed a second time inside
        // the other overload.
        onSuccess(msg, "")
    }

    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.d("requestUserInfo() - onSuccess(): $msg")

        Utils.getInstance().dismissLoadingDialog()
        //获取账户类型，用于判断是否关联公司
        var userType = CASUtil.getCasInfoValues(msg, "account_type")
        // 账户类型为4时提示先用用户名+密码登录再关联第三方账号
        if ("4".equals(userType)) {
            // Type "4" logs out and returns before any field is stored; because "4".equals(null)
            // is false, a missing account_type takes the normal path instead.
            LiveEventBus.get<Any>("logoutOK").post("")
            ThreadUtils.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("请先使用”用户名+密码“登录，进行第三方账号关联")
                    .setPositiveButton("确定", DismissOnClickListener)
                    .create().show()
            }
            return
        }
        //登录类型
        val loginType = CASUtil.getCasInfoValues(msg, "login_type")
        // Every value below is passed with true as the second argument, and each one is read from
        // the same msg.
        CASInfoUtil.getInstance().setLoginType(loginType, true)
        val op_type = CASUtil.getCasInfoValues(msg, "OP_TYPE")
        CASInfoUtil.getInstance().setop_type(op_type, true)

        // Only mscode is read through getCasInfoValuesExit rather than getCasInfoValues.
        val mus_code = CASUtil.getCasInfoValuesExit(msg, "mscode")
        CASInfoUtil.getInstance().setMsCode(mus_code, true)
        val loginName = CASUtil.getCasInfoValues(msg, "login_name")
        CASInfoUtil.getInstance().setLoginInfo(loginName, true)
        // The login flag is set here, after the login name but before the remaining profile fields
        // are stored.
        CASInfoUtil.getInstance().setIsLogin(true)
        val userName = CASUtil.getCasInfoValues(msg, "show_name")
        CASInfoUtil.getInstance().setUserName(userName, true)
        val mAacountType = CASUtil.getCasInfoValues(msg, "accountType")
        CASInfoUtil.getInstance().setAccountType(mAacountType, true)
        val cards = CASUtil.getCasInfoValues(msg, "cards")
        CASInfoUtil.getInstance().setCards(cards, true)
        // login_name is read a second time and also saved as the CAS login user name.
        val casLoginUserName = CASUtil.getCasInfoValues(msg, "login_name")
        CASInfoUtil.getInstance().setCasLoginUserName(casLoginUserName, true)
        //邮箱
        val email = CASUtil.getCasInfoValues(msg, "mc_email_box")
        CASInfoUtil.getInstance().setEmail(email, true)
        //电话
        val phone = CASUtil.getCasInfoValues(msg, "mc_phone")
        CASInfoUtil.getInstance().setPhone(phone, true)
        //统一社会信用代码
        val UNITED_NO = CASUtil.getCasInfoValues(msg, "UNITED_NO")
        CASInfoUtil.getInstance().setUNITED_NO(UNITED_NO, true)
        //认证级别
        val user_real_name_auth_level = CASUtil.getCasInfoValues(msg, "user_real_name_auth_level")
        CASInfoUtil.getInstance().setuser_real_name_auth_level(user_real_name_auth_level, true)
        //用户部门名称
        val dep_name = CASUtil.getCasInfoValues(msg, "DEP_NAME")
        CASInfoUtil.getInstance().setdep_name(dep_name, true)
        //用户部门类型
        val dep_type = CASUtil.getCasInfoValues(msg, "DEP_TYPE")
        CASInfoUtil.getInstance().setdep_type(dep_type, true)
        // 部门代码
        val dep_in_code = CASUtil.getCasInfoValues(msg, "DEP_IN_CODE")
        CASInfoUtil.getInstance().setdep_in_code(dep_in_code, true)

        val mobile = CASUtil.getCasInfoValues(msg, "mobile")
        CASInfoUtil.getInstance().setmobile(mobile, true)

        val social_credit_code = CASUtil.getCasInfoValues(msg, "social_credit_code")
        CASInfoUtil.getInstance().setsocial_credit_code(social_credit_code, true)

        // Only types other than "4" reach this point, so type "4" is never stored.
        CASInfoUtil.getInstance().setUserType(userType, true)

        // For example, "1" or "3" stores etps_name as the company and "900" stores DEP_NAME again;
        // any other type, such as "2" or null, leaves the stored company unchanged.
        when(userType) {
            "1","3" -> { // 存储公司名称
                val companyName = CASUtil.getCasInfoValues(msg, "etps_name")
                CASInfoUtil.getInstance().setUserCompany(companyName, true)
            }
            "900" -> {
                //用户部门名称
                val userCompany = CASUtil.getCasInfoValues(msg, "DEP_NAME")
                CASInfoUtil.getInstance().setUserCompany(userCompany, true)
            }
        }
        LogUtils.d("lt3 = ${CASUtil.lt}")

        val accountId = CASUtil.getCasInfoValues(msg, "accountId")
        CASInfoUtil.getInstance().setAccountId(accountId, true)

        // These calls re-save the CASUtil fields last filled by LoginFormParamsListener; nothing
        // in this response changes them.
        CASUtil.setLT(CASUtil.lt)
        CASUtil.setExecution(CASUtil.execution)
        CASUtil.setSwLoginFlag(CASUtil.swLoginFlag)
        CASUtil.setLpid(CASUtil.lpid)
        CASUtil.setRandom(CASUtil.random)
        CASUtil.setServerDate(CASUtil.serverDate)

        /**********手机盾验证交易 start*******************/
        CASUtil.checkAndSaveMobileShieldField(msg, userType, op_type, loginType)

        /**********手机盾验证交易 end*******************/
        val bundle = Intent()
        bundle.putExtra("linkName", casLoginUrl)
        bundle.putExtra("originUrl", originUrl)

        // The event is posted after all fields are stored but before the auth check, so
        // subscribers see the new profile regardless of its outcome.
        LiveEventBus.get<Any>("getUserInfo").post("")
        // Visitors are asked on the UI thread to link an account, with a result flag set. Other
        // accounts just finish, and no result is set here.
        VerifyAuthUtil.verifyLoginAuth(activity, null, false) {
            //游客账户
            if(CASInfoUtil.getInstance().isVisitor) {
                ThreadUtils.runOnUiThread {
                    AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("请关联单一窗口账号")
                        .setPositiveButton("去关联") { _, _ ->
                            var intent = activity.intent
                            // Both buttons return the activity's own launching intent with
                            // RESULT_OK and differ only in the isNeedBindingAccount value.
                            intent.putExtra("isNeedBindingAccount", true)
                            activity.setResult(Activity.RESULT_OK, intent)
                            activity.finish()
                        }
                        .setNegativeButton("取消") { _, _ ->
                            var intent = activity.intent
                            intent.putExtra("isNeedBindingAccount", false)
                            activity.setResult(Activity.RESULT_OK, intent)
                            activity.finish()
                        }
                        .create().show()
                }
            }
            //其他账户
            else {
                activity.finish()
            }
        }

    }

    override fun on302(cookie: String, location: String) {
        // A redirect stores nothing and leaves the activity open.
        LogUtils.d("requestUserInfo() - on302: location: $location")
        Utils.getInstance().dismissLoadingDialog()

    }

    override fun onFail(errorCode: Int) {
        // A failure only closes the loading dialog, and no user data is touched.
        LogUtils.d("requestUserInfo() - onFail(): $errorCode")
        Utils.getInstance().dismissLoadingDialog()
    }

}
