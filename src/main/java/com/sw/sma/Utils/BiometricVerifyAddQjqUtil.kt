/*
 * Stores and reads per-user on/off state for face, fingerprint and gesture login in shared
 * preferences through ObjectSaveToSP, and shows a PIN prompt dialog. The open and close calls
 * write a value under the current user's key, and the query reads all three back, treating a
 * non-empty stored string as enabled, so closing writes "" to switch a method off. Face,
 * fingerprint and gesture entries are keyed by userName, while the last login type is keyed by
 * loginUserName.
 */
package com.sw.sma.Utils

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.welbera.base.util.DensityUtil
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.privolin.config.appContext

object BiometricVerifyAddQjqUtil {

    /**
     * Type codes matched by openBio and closeBio; any other string is ignored by both.
     */
    public val BIOMETRIC_TYPE_FACE = "1"
    public val BIOMETRIC_TYPE_FINGERPRINT = "2"
    public val BIOMETRIC_TYPE_GESTURE = "3"

    val accountName: String
        get() = CASInfoUtil.getInstance().loginUserName

    fun setBioFaceVerifyInfo(info: String?) {
        ObjectSaveToSP.setObjectToShare(
            appContext,
            CASInfoUtil.getInstance().userName,
            "Face",
            info
        )
    }

    /**
     * Returns "" when nothing is stored, which queryBio takes as face login being off.
     */
    val bioFaceVerifyInfo: String
        get() {
            return ObjectSaveToSP.getObjectFromShare(
                appContext,
                CASInfoUtil.getInstance().userName,
                "Face"
            )?.toString() ?: ""
        }



    fun setBioFingerPrintVerifyInfo(info: String?) {
        ObjectSaveToSP.setObjectToShare(
            appContext,
            CASInfoUtil.getInstance().userName,
            "FingerPrint",
            info
        )
    }

    val bioFingerPrintVerifyInfo: String
        get() {
            return ObjectSaveToSP.getObjectFromShare(
                appContext,
                CASInfoUtil.getInstance().userName,
                "FingerPrint"
            )?.toString() ?: ""
        }

    fun setBioGestureOpenInfo(info: String?) {
        ObjectSaveToSP.setObjectToShare(
            appContext,
            CASInfoUtil.getInstance().userName,
            "GestureOpen",
            info
        )
    }

    /**
     * Gesture is on when the stored value is a non-empty String; a missing entry gives false, and
     * a stored non-String value would fail the cast.
     */
    val bioBioGestureOpenInfo: Boolean
        get() {
            return ObjectSaveToSP.getObjectFromShare(
                appContext,
                CASInfoUtil.getInstance().userName,
                "GestureOpen"
            )?.let {
                return (it as String).length > 0
            } ?: false
        }


    fun setLastBioLoginType(type: String?) {
        ObjectSaveToSP.setObjectToShare(
            appContext,
            CASInfoUtil.getInstance().loginUserName,
            "LastLoginType",
            type
        )
    }

    public val lastBioLoginType: String
        get() {
            return ObjectSaveToSP.getObjectFromShare(
                appContext,
                CASInfoUtil.getInstance().loginUserName,
                "LastLoginType"
            )?.toString() ?: ""
        }


    /**
     * Picks the setter by type code, stores newVerifyInfo, then calls success; for an unknown code
     * nothing is written and neither callback runs.
     */
    public fun openBio(loginType: String, newVerifyInfo: String?, oldVerifyInfo: String?, success: () -> Unit, needLogin: () -> Unit) {


        if (loginType == BIOMETRIC_TYPE_FACE){
            setBioFaceVerifyInfo(newVerifyInfo)
            success()
        }else if (loginType == BIOMETRIC_TYPE_FINGERPRINT){
            setBioFingerPrintVerifyInfo(newVerifyInfo)
            success()
        }else if (loginType == BIOMETRIC_TYPE_GESTURE){
            setBioGestureOpenInfo(newVerifyInfo)
            success()
        }
    }


    /**
     * 关闭生物识别
     * @param loginType 1：人脸，2：指纹， 3：手势
     */
    public fun closeBio(loginType: String, success: () -> Unit, needLogin: () -> Unit) {



        // Writing "" is what queryBio later reads as disabled.
        if (loginType == BIOMETRIC_TYPE_FACE){
            setBioFaceVerifyInfo("")
            success()

        }else if (loginType == BIOMETRIC_TYPE_FINGERPRINT){
            setBioFingerPrintVerifyInfo("")
            success()

        }else if (loginType == BIOMETRIC_TYPE_GESTURE){
            setBioGestureOpenInfo("")
            success()

        }
    }


    interface OnQueryBioInterface {
        fun onSuccess(openFace: Boolean, openFingerPrint: Boolean, openGesture: Boolean)
        fun on302()
    }

    /**
     * 查看是否开启生物识别
     */
    fun queryBio(onQueryBioInterface: OnQueryBioInterface) {
        // Runs the callback at once on the calling thread with values read from preferences; for
        // example, stored face "abc", fingerprint "" and no gesture entry give (true, false,
        // false).
        onQueryBioInterface.onSuccess(
            "" != bioFaceVerifyInfo,
            "" != bioFingerPrintVerifyInfo,
            bioBioGestureOpenInfo
        )
    }


    interface OnCheckPwdCallBack {
        fun onFail()
        fun onSuccess()
        fun authenticationFailed()
    }

    public fun checkPwd(context: Context, passString: String, callback: OnCheckPwdCallBack) {
        // Only forwards the typed PIN to checkPinQjq on the PostModelUtils for this context.
        PostModelUtils.getInstance(context).checkPinQjq(passString)
    }

    public fun showCheckPwdDialog(context: Context, callback: OnCheckPwdCallBack) {
        val builder = AlertDialog.Builder(context)
        val tvTitle: TextView
        val tvContent: TextView
        val mEtPassword: EditText
        val mViewLine: View
        val mTvCancel: TextView
        val mViewLine2: View
        val mTvSubmit: TextView
        val lp: WindowManager.LayoutParams?
        builder.setView(View.inflate(context, R.layout.widget_ios_alert_view, null))
        builder.setCancelable(false)
        builder.create()
        // The views are looked up only after show(), because the dialog's content view is in place
        // only once it is shown.
        val dialog = builder.show()
        // Clearing the window background leaves the inflated layout's own background as the
        // visible frame.
        dialog.window?.setBackgroundDrawable(null)
        lp = dialog.window?.attributes
        // dp2px turns the 300dp dialog width into pixels for this screen.
        lp?.width = DensityUtil.dp2px(300F)
        dialog.window?.attributes = lp
        tvTitle = dialog.findViewById(com.pribelio.third_auth_login.R.id.mTvTitle);
        tvContent = dialog.findViewById(com.pribelio.third_auth_login.R.id.mTvContent);
        mEtPassword = dialog.findViewById<EditText>(R.id.mEtPassword)
        mViewLine = dialog.findViewById(com.pribelio.third_auth_login.R.id.mViewLine);
        mTvCancel = dialog.findViewById(R.id.mTvCancel);
        mViewLine2 = dialog.findViewById<TextView>(R.id.mIosDialogViewLine);
        mTvSubmit = dialog.findViewById(R.id.mTvSubmit);
        // One LayoutParams object, copied from the title's, is given left gravity and shared by
        // title and content.
        val linearLayoutParams = LinearLayout.LayoutParams(tvTitle.layoutParams)
        EditViewUtils.getInstance().disableCopyAndPaste(mEtPassword);
        linearLayoutParams.gravity = Gravity.LEFT
        val pinTitle = "验证"
        tvTitle.text = pinTitle
        tvTitle.layoutParams = linearLayoutParams

        tvContent.text = "请输入手机盾PIN码"
        tvContent.layoutParams = linearLayoutParams

        mEtPassword.visibility = View.VISIBLE
        mEtPassword.hint = "请输入手机盾PIN码"
        mViewLine.visibility = View.VISIBLE
        mTvCancel.text = "取消"
        mTvSubmit.text = "确定"

        // The dialog closes first, then whatever was typed, empty text included, goes to checkPwd.
        mTvSubmit.setOnClickListener {
            dialog.dismiss()
            checkPwd(context, mEtPassword.text.toString(), callback)
        }
        mTvCancel.setOnClickListener{
            // Cancelling only closes the dialog; no callback method is called.
            dialog.dismiss()
        }

    }

}
