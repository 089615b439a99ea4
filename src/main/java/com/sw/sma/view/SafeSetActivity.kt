/*
 * Settings screen where a user turns face, fingerprint and gesture unlock on or off. On start it
 * asks the view model which methods are enabled. A switch is checked only if its method is enabled
 * and its locally stored verify info is non-empty. Tapping a row either closes that method, or
 * first runs a password dialog whose outcome is posted to `handler` as a message code. Codes 2 and
 * 3 then show a biometric prompt before opening fingerprint or face, while gesture is opened in
 * `GestureActivity` and confirmed in `onActivityResult`.
 */
package com.sw.sma.view

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.welbera.base.base.BaseActivity
import com.welbera.base.ktExt.BiometricVerifyCallBack
import com.welbera.base.ktExt.isSupportFaceBio
import com.welbera.base.ktExt.isSupportFingerPrintBio
import com.welbera.base.ktExt.showBiometricPrompt
import com.welbera.base.util.ToastUtils
import com.welbera.base.widget.SwitchButton
import com.sw.cas.BiometricVerifyUtil
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.viewModel.SafeSetViewModel
import com.privolin.config.Api

class SafeSetActivity : BaseActivity<SafeSetViewModel>() {

    override fun initLayout(): Int {
        return R.layout.activity_safe_set
    }

    override fun initViewModel(): Class<SafeSetViewModel> {
        return SafeSetViewModel::class.java
    }

    override fun initLiveData() {
    }

    override fun initView() {
        if (!CASInfoUtil.getInstance().isLogin()) {
            // Message 0 clears the login flag and cookies and starts login verification, but the
            // status query below still runs either way.
            handler.sendEmptyMessage(0)
        }

        getViewModel()?.queryBioOpen(object : BiometricVerifyUtil.OnQueryBioInterface {
            override fun onSuccess(isFaceOpen: Boolean, isFingerPrintOpen: Boolean, isGestureOpen: Boolean) {
                //打开后 查询该手机中有无人脸数据
                findViewById<SwitchButton>(R.id.mSwitchBtnFace).setChecked(
                    if (isFaceOpen) BiometricVerifyUtil.getBioFaceVerifyInfo()!!.isNotEmpty() else false, false)
                //打开后 查询该手机中有无指纹数据
                findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint).setChecked(
                    if (isFingerPrintOpen) BiometricVerifyUtil.getBioFingerPrintVerifyInfo()!!.isNotEmpty() else false, false)
                //打开后 查询该手机中有无手势密码
                findViewById<SwitchButton>(R.id.mSwitchBtnGesture)
                    .setChecked(if (isGestureOpen) BiometricVerifyUtil.getBioBioGestureOpenInfo()!!.isNotEmpty() else false,false)

            }

            // A 302 from the status query starts login verification with the query URL built from
            // `CAS_HOST`.
            override fun on302() {
                VerifyAuthUtil.verifyLoginAuth(this@SafeSetActivity, Api.getInstance().CAS_HOST + "/zsdyckserver/app/queryBio")
            }
        })

        //设置人脸验证
        findViewById<RelativeLayout>(R.id.mLayoutFaceLogin).setOnClickListener {
            // The switch's current state picks the direction: unchecked starts the enable flow,
            // checked starts the disable flow.
            if (!findViewById<SwitchButton>(R.id.mSwitchBtnFace).isChecked()) {
                // The password must pass before enabling. Success posts 3, which shows the
                // biometric prompt and then calls `openBioFace`. A failed password posts 1 (toast
                // only), and `onFail` posts 0 (log out and re-verify).
                BiometricVerifyUtil.showCheckPwdDialog(this, object : BiometricVerifyUtil.OnCheckPwdCallBack {
                    override fun onSuccess() {
                        handler.sendEmptyMessage(3)
                    }

                    override fun authenticationFailed() {
                        handler.sendEmptyMessage(1)
                    }

                    override fun onFail() {
                        handler.sendEmptyMessage(0)
                    }
                })
            } else {
                // Disabling asks for no password. The switch is unchecked only after the view
                // model reports success, and a failure is handled as a lost session via message 0.
                getViewModel()?.closeBioFace(onSuccess = { this@SafeSetActivity.findViewById<SwitchButton>(R.id.mSwitchBtnFace).setChecked(false)},
                                             onFail = { handler.sendEmptyMessage(0) })
            }
        }

        //设置指纹验证
        findViewById<RelativeLayout>(R.id.mLayoutFingerprintLogin).setOnClickListener {
            if (!findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint).isChecked()) {
                BiometricVerifyUtil.showCheckPwdDialog(this, object : BiometricVerifyUtil.OnCheckPwdCallBack {
                    override fun onSuccess() {
                        // Fingerprint uses code 2, face uses code 3. Both lead to a biometric
                        // prompt, so swapping the codes would open the wrong method.
                        handler.sendEmptyMessage(2)
                    }

                    override fun authenticationFailed() {
                        handler.sendEmptyMessage(1)
                    }

                    override fun onFail() {
                        handler.sendEmptyMessage(0)
                    }
                })
            } else {
                getViewModel()?.closeBioFingerPrint(onSuccess = {this@SafeSetActivity.findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint).setChecked(false)},
                    onFail = { handler.sendEmptyMessage(0) })
            }
        }


        //设置手势密码
        findViewById<RelativeLayout>(R.id.mLayoutGestureLogin).setOnClickListener {
            if (!findViewById<SwitchButton>(R.id.mSwitchBtnGesture).isChecked()) {
                BiometricVerifyUtil.showCheckPwdDialog(this, object : BiometricVerifyUtil.OnCheckPwdCallBack {
                    override fun onSuccess() {
                        // Gesture has no biometric prompt. The switch is turned on later in
                        // `onActivityResult` when `GestureActivity` returns result code 400.
                        GestureActivity.openActivity(this@SafeSetActivity, null, null, true)
                    }

                    override fun authenticationFailed() {
                        handler.sendEmptyMessage(1)
                    }

                    override fun onFail() {
                        handler.sendEmptyMessage(0)
                    }
                })
            } else {
                getViewModel()?.closeBioGesture(onSuccess = {this@SafeSetActivity.findViewById<SwitchButton>(R.id.mSwitchBtnGesture).setChecked(false)},
                    onFail = { handler.sendEmptyMessage(0) })
            }
        }

        findViewById<SwitchButton>(R.id.mSwitchBtnFace).setClickable(false)
        // Disabling clicks and returning true from the touch listener consumes every touch. The
        // switches therefore show state only and change only through the row click handlers above.
        findViewById<SwitchButton>(R.id.mSwitchBtnFace).setOnTouchListener { _, _ -> true }
        findViewById<SwitchButton>(R.id.mSwitchBtnGesture).setClickable(false)
        findViewById<SwitchButton>(R.id.mSwitchBtnGesture).setOnTouchListener { _, _ -> true }
        findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint).setClickable(false)
        findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint).setOnTouchListener { _, _ -> true }

        // Rows for unsupported hardware are hidden. Their click listeners stay attached but cannot
        // be reached.
        if (!isSupportFaceBio(this)) {
            findViewById<LinearLayout>(R.id.mLayoutFace).visibility = View.GONE
        }
        if (!isSupportFingerPrintBio(this)) {
            findViewById<LinearLayout>(R.id.mLayoutFingerprint).visibility = View.GONE
        }
    }


    /**
     * The no-argument `Handler` binds to the looper of the thread that constructs the activity, so
     * `handleMessage` runs on that thread. All switch updates posted here happen there.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // The login flag and cookies are cleared before verification starts, so the
                    // login flow begins from a logged-out state. The null argument passes no
                    // return URL.
                    CASInfoUtil.getInstance().setIsLogin(false)
                    X5Cookies.getInstance().clearAll()
                    VerifyAuthUtil.verifyLoginAuth(this@SafeSetActivity, null)
                }

                1 -> {
                    ToastUtils.showLong("验证失败，请重试")
                }

                2 -> {
                    // Only the success callback is overridden, so a failed or cancelled prompt
                    // leaves the switch off with no message. The switch is checked only after both
                    // the prompt and `openBioFingerPrint` succeed. A server failure re-enters code
                    // 0.
                    showBiometricPrompt(this@SafeSetActivity, object : BiometricVerifyCallBack {
                        override fun onSuccess(result: Any?) {
                            getViewModel()?.openBioFingerPrint(
                                onSuccess = {this@SafeSetActivity.findViewById<SwitchButton>(R.id.mSwitchBtnFingerprint).setChecked(true)},
                                onFail = { sendEmptyMessage(0) })
                        }
                    })
                }

                3 -> {
                    showBiometricPrompt(this@SafeSetActivity, object : BiometricVerifyCallBack {
                        override fun onSuccess(result: Any?) {
                            // Same sequence as code 2, but for face. The face switch is checked
                            // only after both the prompt and `openBioFace` succeed.
                            getViewModel()?.openBioFace(onSuccess = {this@SafeSetActivity.findViewById<SwitchButton>(R.id.mSwitchBtnFace).setChecked(true)},
                                onFail = { sendEmptyMessage(0) })
                        }
                    })
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the gesture request with result code 400 turns the switch on. Any other result,
        // such as a cancelled screen, leaves it unchecked.
        if (requestCode == GestureActivity.CHECK_GESTURE && resultCode == 400) {
            findViewById<SwitchButton>(R.id.mSwitchBtnGesture).setChecked(true)
        }
    }

}
