/*
 * Builds a login panel offering face, fingerprint, gesture, mobile-shield and QR-scan sign-in,
 * showing only the options the device supports. The host calls initData to supply the activity and
 * the linkName and originUrl values that are handed back on success. getOpenBioType then fills the
 * enabled-method flags and posts a message so the last used method can start automatically. Every
 * button first checks the host activity's isAgree flag. A successful biometric check sets
 * RESULT_OK on the activity with originUrl and linkName, then finishes it.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.ktExt.BiometricVerifyCallBack
import com.welbera.base.ktExt.isSupportFaceBio
import com.welbera.base.ktExt.isSupportFingerPrintBio
import com.welbera.base.ktExt.showBiometricPrompt
import com.welbera.base.util.SpUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.BiometricVerifyUtil
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.view.CasLoginActivity
import com.sw.sma.view.GestureActivity
import com.sw.sma.view.IOSAlertView
import com.sw.sma.view.MobileShieldApplyActivity
import com.sw.sma.view.MobileShieldApplyIntroduceActivity
import com.sw.sma.view.QRActivity
import kotlinx.android.synthetic.main.widget_login_bio.view.*
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener

/**
 * Expects to be inflated with a FragmentActivity context, and the view's click actions assume the
 * activity passed to initData is a CasLoginActivity.
 */
class CASBioLoginView : LinearLayout {
    /**
     * Null until initData runs. Every click handler casts it to CasLoginActivity, so initData must
     * be called before the user can tap anything.
     */
    private var activity: Activity? = null
    /**
     * Both strings stay empty until initData. They are passed to checkBio and GestureActivity and
     * copied into the result intent.
     */
    private var linkName: String = ""
    private var originUrl: String = ""
    /**
     * The three flags stay false until the getOpenBioType callback sets them, so a tap before then
     * sends message 0 and shows the "not set up" dialog.
     */
    private var isOpenFace = false
    private var isOpenFingerprint = false
    private var isOpenGesture = false
    /**
     * Kept so that each option callback in the more-login dialog can dismiss the dialog that
     * launched it.
     */
    private var otherLoginDialog: FullscreenDialog? = null
    private var mHandler: Handler? = null
    /**
     * Public, and overwritten from the MobileShieldApplyIntroduce preference each time
     * gotoMobileShieldApply runs.
     */
    var isChecked = false

    /**
     * All three constructors share initView, so listeners, visibility and the handler are set up
     * however the view is created.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Only stores the values; it does not refresh the flags or the layout.
     */
    fun initData(activity: Activity, linkName: String, originUrl: String) {
        LogUtils.d("REQ_CAS_LOGIN  BIOUtil initData linkName = $linkName originUrl = $originUrl")
        this.activity = activity
        this.linkName = linkName
        this.originUrl = originUrl
    }

    /**
     * The click listeners read isAgree at click time, not here, so agreeing later enables the
     * buttons without rebuilding the view.
     */
    fun initView(context: Context) {
        val fragmentActivity = context as FragmentActivity
        inflate(fragmentActivity, R.layout.widget_login_bio, this)
        mLayoutFaceLogin.setOnClickListener {
            if ((activity as CasLoginActivity).isAgree) {
                openFaceBioCheck(context)
            }
        }
        mLayoutFingerPrintLogin.setOnClickListener {
            if ((activity as CasLoginActivity).isAgree) {
                openFingerPrintBioCheck(context)
            }
        }
        mLayoutGestureLogin.setOnClickListener {
            if ((activity as CasLoginActivity).isAgree) {
                openGestureCheck(context)
            }
        }
        mLayoutPhoneShieldLogin.setOnClickListener { v ->
            if ((activity as CasLoginActivity).isAgree) {
                Utils.getInstance().showLoadingDialog(v.context)
                queryUserByUdid(v.context)
            }
        }
        // mLayoutBioLogin runs the same fingerprint flow as mLayoutFingerPrintLogin and is hidden
        // under the same condition.
        mLayoutBioLogin.setOnClickListener {
            if ((activity as CasLoginActivity).isAgree) {
                openFingerPrintBioCheck(context)
            }
        }
        // Unsupported methods are set to GONE here, and each open*Check method repeats the support
        // test before prompting.
        if (!isSupportFaceBio(fragmentActivity)) {
            mLayoutFaceLogin.visibility = View.GONE
        }
        if (!isSupportFingerPrintBio(fragmentActivity)) {
            mLayoutFingerPrintLogin.visibility = View.GONE
            mLayoutBioLogin.visibility = View.GONE
        }
        // The no-argument Handler binds to the looper of the thread building the view. Messages
        // from the query callback are therefore handled on that thread.
        if (mHandler == null) {
            // 0: quick login not set up, 1: fingerprints changed, 2: restore the last login type
            mHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        0 -> showNoOpenBioDialog(context)
                        1 -> showFingerprintChangeDialog(context)
                        2 -> initLastLogin()
                    }
                }
            }
        }
        // A new dialog is built on every tap, and the field always points to the latest one.
        moreLogin.setOnClickListener {
            otherLoginDialog = DialogUtils.createOtherLoginDialog(
                context,
                isSupportFingerPrintBio(context as FragmentActivity),
                {
                    if ((activity as CasLoginActivity).isAgree) {
                        // Scanning starts only when no QRActivity is already in the back stack,
                        // which avoids a second scanner.
                        if (!ActivityUtils.isActivityExistsInStack(QRActivity::class.java)) {
                            QRUtil.getInstance().startScanLogin()
                        }
                    }
                    // Each option dismisses the dialog whether or not the isAgree check passed.
                    otherLoginDialog?.dismiss()
                },
                {
                    if ((activity as CasLoginActivity).isAgree) {
                        openFingerPrintBioCheck(context)
                    }
                    otherLoginDialog?.dismiss()
                },
                {
                    if ((activity as CasLoginActivity).isAgree) {
                        openGestureCheck(context)
                    }
                    otherLoginDialog?.dismiss()
                },
                {
                    if ((activity as CasLoginActivity).isAgree) {
                        Utils.getInstance().showLoadingDialog(context)
                        queryUserByUdid(context)
                    }
                    otherLoginDialog?.dismiss()
                })
            otherLoginDialog?.show()
        }
    }

    /**
     * The caller shows a loading dialog first, and both callbacks dismiss it before acting on the
     * result.
     */
    fun queryUserByUdid(context: Context?) {
        PostModelUtils.getInstance(context).queryUserByUdid(object : BaseListener {
            override fun onSuccess(tResult: String?) {
                Utils.getInstance().dismissLoadingDialog()
                // An empty but successful result is treated the same as a device without a
                // certificate.
                if (!TextUtils.isEmpty(tResult)) {
                    Utils.getInstance().showLoadingDialog(context)
                    val jsonObject = JSON.parseObject(tResult)
                    val userId = jsonObject.getString("userId")
                    // The userId from the response is saved as both login info and user name
                    // before the permission request.
                    CASInfoUtil.getInstance().setLoginInfo(userId, true)
                    CASInfoUtil.getInstance().setUserName(userId, true)
                    // A second loading dialog stays up while permission is requested. Only the
                    // fail branch dismisses it here.
                    PermissionUtils.getInstance()
                        .getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                            override fun success() {
                                // The certInfo property is read only to trigger its getter. Its
                                // value is discarded.
                                PostModelUtils.getInstance(context).certInfo
                            }

                            override fun fail() {
                                Utils.getInstance().dismissLoadingDialog()
                                ToastUtils.showShort("需要文件读写权限")
                            }
                        })
                } else {
                    DialogUtils.createSingleButtonDialog(
                        context,
                        "该设备未申请手机盾证书，请使用用户名和密码登录！",
                        null
                    ).show()
                }
            }

            // For example, a code of "E0073" ends with "73" and gets the fixed no-certificate
            // dialog. Any other code is turned into text by MobileShieldError.
            override fun onError(strErrCode: String?) {
                Utils.getInstance().dismissLoadingDialog()
                // these error codes mean the device has no mobile shield certificate
                if (strErrCode!!.endsWith("73") || strErrCode.endsWith("74")
                    || strErrCode.endsWith("70")
                ) {
                    DialogUtils.createSingleButtonDialog(
                        context,
                        "该设备未申请手机盾证书，请使用用户名和密码登录！",
                        null
                    )
                        .show()
                } else {
                    val message = MobileShieldError.getErrorMessage(strErrCode)
                    DialogUtils.createSingleButtonDialogWithJson(context, message, null).show()
                }
            }
        })
    }

    /**
     * The MobileShieldApplyIntroduce preference defaults to false. The introduction screen opens
     * until that flag is stored as true, and after that the apply screen opens directly.
     */
    private fun gotoMobileShieldApply() {
        isChecked = SpUtils.getParam(context, "MobileShieldApplyIntroduce", false) as Boolean
        if (isChecked) {
            val intent = Intent(context, MobileShieldApplyActivity::class.java)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, MobileShieldApplyIntroduceActivity::class.java)
            context.startActivity(intent)
        }
    }


    /**
     * Once this query succeeds, it posts message 2 so that initLastLogin runs on the handler's
     * thread.
     */
    fun getOpenBioType(context: Context) {
        BiometricVerifyUtil.queryBio(object : BiometricVerifyUtil.OnQueryBioInterface {
            override fun onSuccess(
                isOpenBioFace: Boolean,
                isOpenBioFingerPrint: Boolean,
                isOpenBioGesture: Boolean
            ) {
                // A method counts as enabled only when the query reports it open and its stored
                // info is non-empty. For example, open=true with an empty bioFaceVerifyInfo gives
                // isOpenFace=false.
                isOpenFace = if (isOpenBioFace) {
                    BiometricVerifyUtil.bioFaceVerifyInfo!!.length > 0
                } else {
                    false
                }
                isOpenFingerprint = if (isOpenBioFingerPrint) {
                    BiometricVerifyUtil.bioFingerPrintVerifyInfo!!.length > 0
                } else {
                    false
                }
                isOpenGesture = if (isOpenBioGesture) {
                    BiometricVerifyUtil.bioBioGestureOpenInfo!!.length != 0
                } else {
                    false
                }
                mHandler?.sendEmptyMessage(2)
                if (BiometricVerifyUtil.lastBioLoginType == "") {
                }
            }

            override fun on302() {}
        })
    }

    /**
     * Replays the stored last login method, still gated by isAgree. A missing preference reads as
     * 0 and nothing opens.
     */
    private fun initLastLogin() {
        val lastLoginType = SpUtils.getParam(context, "lastLoginType", 0) as Int

        when (lastLoginType) {
            1 -> {
            }
            2 -> if ((activity as CasLoginActivity).isAgree) {
                openFingerPrintBioCheck(context)
            }
            3 -> if ((activity as CasLoginActivity).isAgree) {
                openGestureCheck(context)
            }
            // Value 4 restarts the mobile-shield lookup in the same way the button does.
            4 -> if ((activity as CasLoginActivity).isAgree) {
                Utils.getInstance().showLoadingDialog(context)
                queryUserByUdid(context)
            }
            else -> {
            }
        }
    }

    /**
     * Pressing the confirm button puts openSetting=true on the activity's intent and sets
     * RESULT_CANCELED with it. The activity is not finished here.
     */
    private fun showNoOpenBioDialog(context: Context) {
        IOSAlertView.show(context, null,
            "您未设置过该快捷登录模式，请先使用用户名和密码登录",
            null, "确定", null, "#0CA8F5",
            object :
                IOSAlertView.OnDialogViewClickListener {
                override fun onSubmit() {
                    (context as FragmentActivity).intent.putExtra("openSetting", true)
                    context.setResult(Activity.RESULT_CANCELED, context.intent)
                }

                override fun onCancel() {}
            })
    }

    /**
     * Both buttons only close the alert. The user must pick another login method.
     */
    private fun showFingerprintChangeDialog(context: Context) {
        IOSAlertView.show(context, "您设备的指纹信息发生变更", "请先通过其他方式登录,成功登录后下次登录时可继续使用指纹登录",
            null, "确定", null, "#0CA8F5",
            object :
                IOSAlertView.OnDialogViewClickListener {
                override fun onSubmit() {}
                override fun onCancel() {}
            })
    }

    /**
     * The checks run in order: device support, the enabled flag, then enrolled fingerprint state
     * on API 23 and above, then the account name. The prompt is shown only if all of them pass.
     */
    private fun openFaceBioCheck(context: Context?) {
        if (!isSupportFaceBio(context as FragmentActivity)) {
            return
        }
        if (!isOpenFace) {
            mHandler?.sendEmptyMessage(0)
        } else {
            // getFingerprintInfo returns a nullable Boolean. Null means none enrolled and produces
            // a toast. False means the enrolled set changed and sends message 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val fingerprintInfo = FingerprintUtil.getInstance().getFingerprintInfo(context)
                if (fingerprintInfo == null) {
                    ToastUtils.showShort("尚未录入指纹")
                    return
                }
                if (!fingerprintInfo) {
                    mHandler?.sendEmptyMessage(1)
                    return
                }
            }
            // With a null accountName the method returns silently, with no prompt and no message.
            if (BiometricVerifyUtil.accountName != null) {
                LogUtils.d("人脸识别时账号验证成功")
                showBiometricPrompt(context,
                    object : BiometricVerifyCallBack {
                        override fun onSuccess(result: Any?) {
                            // Local biometric success is followed by a server check with the
                            // stored face info. Only that check's onSuccess closes the activity.
                            BiometricVerifyUtil.checkBio(
                                (context as FragmentActivity),
                                linkName,
                                originUrl,
                                BiometricVerifyUtil.BIOMETRIC_TYPE_FACE,
                                BiometricVerifyUtil.bioFaceVerifyInfo,
                                object : BiometricVerifyUtil.OnCheckBioInfoCallBack {
                                    override fun onSuccess() {
                                        val intent = Intent()
                                        intent.putExtra("originUrl", originUrl)
                                        intent.putExtra("linkName", linkName)
                                        activity?.setResult(Activity.RESULT_OK, intent)
                                        activity?.finish()
                                    }

                                    override fun onFail() {

                                    }
                                })
                        }
                    })
            }
        }
    }

    /**
     * Follows the same sequence as the face flow, but uses the fingerprint type and
     * bioFingerPrintVerifyInfo.
     */
    fun openFingerPrintBioCheck(context: Context?) {
        if (!isSupportFingerPrintBio(context as FragmentActivity)) {
            return
        }
        if (!isOpenFingerprint) {
            mHandler?.sendEmptyMessage(0)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val fingerprintInfo = FingerprintUtil.getInstance().getFingerprintInfo(context)
                if (fingerprintInfo == null) {
                    ToastUtils.showShort("尚未录入指纹")
                    return
                }
                if (!fingerprintInfo) {
                    mHandler?.sendEmptyMessage(1)
                    return
                }
            }
            if (BiometricVerifyUtil.accountName != null) {
                LogUtils.d("指纹识别时账号验证成功")
                showBiometricPrompt(
                    context,
                    object : BiometricVerifyCallBack {
                        override fun onSuccess(result: Any?) {
                            BiometricVerifyUtil.checkBio(
                                (context as Activity),
                                linkName,
                                originUrl,
                                BiometricVerifyUtil.BIOMETRIC_TYPE_FINGERPRINT,
                                BiometricVerifyUtil.bioFingerPrintVerifyInfo,
                                object : BiometricVerifyUtil.OnCheckBioInfoCallBack {
                                    override fun onSuccess() {
                                        LogUtils.d("REQ_CAS_LOGIN openFingerPrintBioCheck originUrl = $originUrl linkName = $linkName")
                                        val intent = Intent()
                                        intent.putExtra("originUrl", originUrl)
                                        intent.putExtra("linkName", linkName)

                                        // Saving lastLoginType 2 makes initLastLogin open the
                                        // fingerprint prompt automatically on the next query.
                                        SpUtils.setParam(context, "agree", true)
                                        SpUtils.setParam(context, "lastLoginType", 2)
                                        activity?.setResult(Activity.RESULT_OK, intent)
                                        activity?.finish()
                                    }

                                    override fun onFail() {

                                    }
                                })
                        }
                    })
            }
        }
    }

    /**
     * Replaces the activity's intent with an empty one before anything else. This clears extras
     * such as openSetting set by the not-set-up dialog.
     */
    fun openGestureCheck(context: Context?) {
        (context as FragmentActivity).intent = Intent()
        if (!isOpenGesture) {
            mHandler?.sendEmptyMessage(0)
        } else {
            if (BiometricVerifyUtil.accountName != null) {
                LogUtils.d("手势识别时账号验证成功")
                // Control passes to GestureActivity with the same linkName and originUrl. This
                // view does not set a result here.
                GestureActivity.openActivity(context as Activity, linkName, originUrl, false)
            }
        }
    }
}
