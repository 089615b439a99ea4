/*
 * Runs the confirmation screen for revoking the user's mobile shield certificate and drives the
 * revocation as a chain of event-bus steps. initView resolves loginName, fills the account details
 * and wires the revoke button to a confirmation dialog that calls revokeCert. revokeCert shows a
 * loading dialog and calls CASUtil.unbind. The handler for "unbindSuccess" then calls
 * PostModelUtils.revokeCert. The handler for "revokeCertonReqSuccess" triggers a certificate
 * query, and the handler for "querymycertRefreshSuccess" clears the stored mscode and shows the
 * final success dialog. Each error event dismisses the loading dialog and shows a single-button
 * message.
 */
package com.sw.sma.view

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.SpUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.R
import com.sw.sma.Utils.BiometricVerifyAddQjqUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.FullscreenDialog
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.entity.CancelBindCardBean

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils

/*
* 手机盾注销确认页面
* */
class MobileShieldZxActivity : BaseActivity<BaseViewModel>() {

    /**
     * Set to the current time each time revokeCert starts a request.
     */
    var time = 0L//注销请求发起时间
    /**
     * Assigned only in the "unbindSuccess" handler. Reading it before that event arrives throws.
     */
    lateinit var cancelBindCardBean: CancelBindCardBean
    /**
     * Kept in a field so the dialog's own button listener can cancel it.
     */
    internal var dialogRefresh: FullscreenDialog? = null

    /**
     * Resolved in initView. It keys both the local ms string and the id used for the certificate
     * query.
     */
    private var loginName = ""

    override fun initLayout(): Int = R.layout.activity_mobile_shield_apply_zx

    override fun initViewModel()= BaseViewModel::class.java

    override fun initLiveData() {
        // Like most handlers here, it returns early unless this activity is on top, so events seen
        // while another screen is in front change nothing.
        LiveEventBus.get("querymycertRefreshSuccess", String::class.java).observe(this, Observer {
            if (ActivityUtils.getTopActivity() !is MobileShieldZxActivity)
                return@Observer
            Utils.getInstance().dismissLoadingDialog()
            // Removes the stored mscode under "CAS_INFO" and resets the in-memory flags, so the
            // app no longer treats the certificate as present.
            ObjectSaveToSP.removeKeyData(this, "CAS_INFO", "mscode")
            CASInfoUtil.getInstance().setMsCode(false,false)

            dialogRefresh = DialogUtils.createSingleButtonDialog(this, "你的手机盾证书已注销成功，如有需要可重新申请证书!", View.OnClickListener {
                if (dialogRefresh != null) {
                    dialogRefresh!!.cancel()
                }
                val intent = Intent(this, UserAndSafeActivity::class.java)
                // If UserAndSafeActivity is already in the task, CLEAR_TOP together with
                // SINGLE_TOP reuses it and finishes the activities above it, including this one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            })
            dialogRefresh?.show()
        })
        LiveEventBus.get("showLoginError", String::class.java).observe(this, Observer {
            if (ActivityUtils.getTopActivity() !is MobileShieldZxActivity)
                return@Observer
            showLoginError()
        })
        // This handler has no top-activity check, so it runs even when another screen is in front.
        LiveEventBus.get("revokeCertonReqSuccess", Any::class.java).observe(this, Observer {
            //如果使用手机盾注销了手机盾则删除标识
            if(4 == SpUtils.getParam(this,"lastLoginType",0) as Int){
                SpUtils.setParam(this,"lastLoginType",0)
            }
            // The loading dialog stays up here. The later "querymycertRefreshSuccess" event
            // dismisses it.
            val id = BusinessLocalPublicUtils.getId(this, loginName)
            CASUtil.querymycertNoResult(id)
            // 关闭人脸识别
            BiometricVerifyAddQjqUtil.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FACE,{},{})
            // 关闭指纹识别
            BiometricVerifyAddQjqUtil.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FINGERPRINT,{},{})
            // 关闭手势密码
            BiometricVerifyAddQjqUtil.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_GESTURE,{},{})
        })
        LiveEventBus.get("revokeCertonReqError", Any::class.java).observe(this, Observer {
            Utils.getInstance().dismissLoadingDialog()
            // The payload is turned into a string with "$it" and mapped to a user message, with 1
            // passed as the second argument.
            val message = MobileShieldError.getErrorMessage("$it", 1)
            DialogUtils.createSingleButtonDialog(this,message,null).show()
        })
        LiveEventBus.get("unbindFail", Int::class.java).observe(this, Observer {
            Utils.getInstance().dismissLoadingDialog()
            val message = MobileShieldError.getErrorMessage("$it", 1)
            DialogUtils.createSingleButtonDialog(this,message,null).show()
        })
        LiveEventBus.get("unbindSuccess", String::class.java).observe(this, Observer {
            if (ActivityUtils.getTopActivity() !is MobileShieldZxActivity)
                return@Observer
            // An empty or null payload is treated as a service failure rather than parsed.
            if (StringUtils.isEmpty(it)) {
                Utils.getInstance().dismissLoadingDialog()
                DialogUtils.createSingleButtonDialog(this,"服务异常，请稍后重试",null).show()
            }else{
                cancelBindCardBean = Gson().fromJson(it, CancelBindCardBean::class.java)
                val code = cancelBindCardBean.resultCode
                // Only result codes "0000" and "2005" move on to certificate revocation. Any other
                // code shows the server's resultMessage instead.
                if (code.equals("0000") || code.equals("2005")) {
                    // The loading dialog is deliberately left open while the next step of the
                    // chain runs.
                    PostModelUtils.getInstance(this).revokeCert(this,loginName)
                }else{
                    Utils.getInstance().dismissLoadingDialog()
                    DialogUtils.createSingleButtonDialog(this,cancelBindCardBean.resultMessage,null).show()
                }
            }
        })
    }

    /*
    * 服务异常显示
    * */
    fun showLoginError() {
        Utils.getInstance().dismissLoadingDialog()
        DialogUtils.createSingleButtonDialog(this,"服务异常，请稍后重试",null).show()
    }

    override fun initView() {
        if (intent.hasExtra("loginName")) {//如果有登录账号信息
            // An extra that is present but holds null throws here instead of falling through to
            // the fallback below.
            loginName = intent.getStringExtra("loginName")?: throw java.lang.NullPointerException()
        }
        // Falls back to the login stored in CASInfoUtil when the intent gives no name or an empty
        // one.
        if (StringUtils.isEmpty(loginName)){
            loginName = CASInfoUtil.getInstance().loginInfo
        }
        val msString = BusinessLocalPublicUtils.getLocalMsString(this, loginName, "2")
        findViewById<TextView>(R.id.shieldZxNoText).text = msString
        findViewById<TextView>(R.id.shieldZxUserText).text = CASInfoUtil.getInstance().opName
        findViewById<TextView>(R.id.shieldZxYxqFromText).text = intent.getStringExtra("from")
        findViewById<TextView>(R.id.shieldZxYxqToText).text = intent.getStringExtra("to")
        // A userType without "900" gets the enterprise labels; otherwise the department labels
        // apply. In the department branch, "8" is checked before "6", and if neither matches, the
        // role text keeps its layout default.
        if (!CASInfoUtil.getInstance().userType.contains("900")) {
            findViewById<TextView>(R.id.shieldZxGsNameText).text = CASInfoUtil.getInstance().userCompany
            findViewById<TextView>(R.id.apply_name_zx).text = "企业名称"
            if (CASInfoUtil.getInstance().accountType.contains("3")) {
                findViewById<TextView>(R.id.shieldZyUserIdUserTypeText).text = "企业操作员"
            } else {
                findViewById<TextView>(R.id.shieldZyUserIdUserTypeText).text = "企业管理员"
            }
        } else {
            findViewById<TextView>(R.id.apply_name_zx).text = "部门名称"
            findViewById<TextView>(R.id.shieldZxGsNameText).text = CASInfoUtil.getInstance().depName
            if (CASInfoUtil.getInstance().opType.contains("8")) {
                findViewById<TextView>(R.id.shieldZyUserIdUserTypeText).text = "部门操作员"
            } else if (CASInfoUtil.getInstance().opType.contains("6")) {
                findViewById<TextView>(R.id.shieldZyUserIdUserTypeText).text = "部门管理员"
            }
        }
        // Scales the button height by the stored font scale, capped at 1.2. For example, a 100 px
        // height becomes 120 at scale 1.3 and 90 at scale 0.9.
        val fontScale = SpUtils.getParam(this, "fontScale", 1.0f) as Float
        if (fontScale > 1) {
            findViewById<TextView>(R.id.mobileShieldZxText).layoutParams.height = (findViewById<TextView>(R.id.mobileShieldZxText).layoutParams.height * 1.2f).toInt()
        } else {
            findViewById<TextView>(R.id.mobileShieldZxText).layoutParams.height = (findViewById<TextView>(R.id.mobileShieldZxText).layoutParams.height * fontScale).toInt()
        }

        // In the confirmation dialog, the first listener only closes it and the second starts
        // revokeCert.
        findViewById<TextView>(R.id.mobileShieldZxText).setOnClickListener {
            DialogUtils.createCancelableMsgDialog(
                this,
                "注销后将不能使用手机盾的登录和加签功能，是否注销？",
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.cancel()
                },
                DialogInterface.OnClickListener { _, _ ->
                    revokeCert()
                }).show()
        }
    }

    //手机盾注销申请
    internal fun revokeCert() {
        // Shown before unbind is called. The error handlers or the final refresh handler dismiss
        // it.
        Utils.getInstance().showLoadingDialog(this)
        val msString = BusinessLocalPublicUtils.getLocalMsString(this, loginName, "2")
        time = System.currentTimeMillis()
        // The ms string is read fresh for each attempt rather than reused from initView.
        CASUtil.unbind(msString)
    }

    /*
    * 注销成功提示
    * */
    private fun showDialog2() {
        DialogUtils.createCancelableMsgDialog(this,
            "你的手机盾证书已注销成功，如有需要可重新申请证书!",
            DialogInterface.OnClickListener { dialog, _ ->
                dialog?.cancel()
            },
            DialogInterface.OnClickListener { _, _ ->
                finish()
            }).show()
    }
}
