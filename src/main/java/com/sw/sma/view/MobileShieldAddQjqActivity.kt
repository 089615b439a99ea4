/*
 * Lets a logged-in user turn face, fingerprint and gesture verification on or off. Each switch
 * shows the state reported by the view model. A row click records the chosen type in inputType. If
 * that switch is off, the click asks for a permission and then shows a password-check dialog. The
 * "checkPinQjqonSuccess" bus event later stores the returned value and, based on inputType, either
 * runs the biometric prompt with openBio or opens the gesture screen. If the switch is on, the
 * click turns it off through closeBio. The switches ignore touches and change only from code,
 * including the gesture result in onActivityResult.
 */
package com.sw.sma.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.ktExt.BiometricVerifyCallBack
import com.welbera.base.ktExt.isSupportFaceBio
import com.welbera.base.ktExt.isSupportFingerPrintBio
import com.welbera.base.ktExt.showBiometricPrompt
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.BiometricVerifyAddQjqUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.viewModel.MoblieShieldAddQjqModel
import kotlinx.android.synthetic.main.activity_mobile_shield_apply_add_qjq.*

class MobileShieldAddQjqActivity : BaseActivity<MoblieShieldAddQjqModel>() {
    // Set by whichever row was clicked last and read by the checkPinQjqonSuccess observer to pick
    // the type to enable. It stays null until a row is clicked, and in that case the observer only
    // saves the received value.
    var inputType: String? = null


    // Handler() with no looper argument binds to the looper of the thread that creates the
    // activity, so handleMessage runs on that thread.
    val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only what == 1 has a branch, which shows a long toast saying verification failed and
            // asking to retry.
            when (msg.what) {
                1 -> {
                    ToastUtils.showLong("验证失败，请重试")
                }
            }
        }
    }

    override fun initLayout(): Int? {
        return R.layout.activity_mobile_shield_apply_add_qjq;
    }

    override fun initViewModel(): Class<MoblieShieldAddQjqModel> {
        return MoblieShieldAddQjqModel::class.java;
    }

    override fun initLiveData() {
        // The observer is bound to this activity's lifecycle. The received string is saved first,
        // keyed by the current login user name and "signSdkPwd", so it is kept even when inputType
        // matches none of the three types.
        LiveEventBus.get<String>("checkPinQjqonSuccess", String::class.java)
            .observe(this, Observer<String?> { signSdkPwd ->
                ObjectSaveToSP.setObjectToShare(
                    this,
                    CASInfoUtil.getInstance().getLoginUserName(),
                    "signSdkPwd",
                    signSdkPwd
                )
                // The face and fingerprint branches each show the biometric prompt and override
                // only onSuccess. The result goes to openBio as a string, and a null result
                // becomes the text "null" through Kotlin's toString on Any?.
                if (inputType == BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FACE) {
                    //人脸开通
                    showBiometricPrompt(this@MobileShieldAddQjqActivity, object :
                        BiometricVerifyCallBack {
                        override fun onSuccess(result: Any?) {
                            viewModel?.openBio(
                                {
                                    // The switch is set only in openBio's success callback, so a
                                    // failed open leaves it off.
                                    mSwitchBtnFace.isChecked = true
                                },
                                {
                                    handler.sendEmptyMessage(0)
                                },
                                result.toString(),
                                BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FACE
                            )
                        }

                    })
                } else if (inputType == BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FINGERPRINT) {
                    //指纹开通
                    showBiometricPrompt(this@MobileShieldAddQjqActivity, object :
                        BiometricVerifyCallBack {
                        override fun onSuccess(result: Any?) {
                            viewModel?.openBio(
                                {
                                    mSwitchBtnFingerprint.isChecked = true
                                },
                                {
                                    handler.sendEmptyMessage(0)
                                },
                                result.toString(),
                                BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FINGERPRINT
                            )
                        }

                    })

                } else if (inputType == BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_GESTURE) {
                    //手势密码设置
                    GestureAddQjqActivity.openActivity(this@MobileShieldAddQjqActivity, null, null, true)
                }
            })
        // Closes any loading dialog, turns the error code into text through MobileShieldError, and
        // shows that text in a one-button dialog with no click handler.
        LiveEventBus.get<String>("checkPinQjqonError", String::class.java)
            .observe(this, Observer<String?> {
                Utils.getInstance().dismissLoadingDialog()
                val message = MobileShieldError.getErrorMessage(it.toString())
                val dialog = DialogUtils.createSingleButtonDialog(
                    this@MobileShieldAddQjqActivity,
                    message,
                    null
                )
                dialog.show()
            })
    }

    override fun initView() {
        if (!CASInfoUtil.getInstance().isLogin) {
            handler.sendEmptyMessage(0)
        }
        // Sets the initial switch states from the view model's query. The last argument of
        // setChecked is false for all three switches.
        viewModel?.queryBioOpen(object : BiometricVerifyAddQjqUtil.OnQueryBioInterface {
            override fun onSuccess(
                openFace: Boolean,
                openFingerPrint: Boolean,
                openGesture: Boolean
            ) {
                // Face counts as on only if the query reports it and the stored face info is
                // non-empty. For example, openFace true with info "" gives length 0, so the switch
                // stays off. The !! throws if the info is null.
                mSwitchBtnFace.setChecked(
                    openFace && BiometricVerifyAddQjqUtil.bioFaceVerifyInfo!!.length > 0,
                    false
                )
                mSwitchBtnFingerprint.setChecked(
                    openFingerPrint && BiometricVerifyAddQjqUtil.bioFingerPrintVerifyInfo!!.length > 0,
                    false
                )
                // Gesture also needs the bioBioGestureOpenInfo flag to be true, not just
                // openGesture.
                mSwitchBtnGesture.setChecked(
                    openGesture
                            && BiometricVerifyAddQjqUtil.bioBioGestureOpenInfo
                    , false
                )
            }

            override fun on302() {

            }

        })
        // The switch state decides the flow. If it is off, the click asks for permission and then
        // shows the password dialog, and enabling continues through the bus event. If it is on,
        // the click calls closeBio and unchecks only in its success callback. A denied permission
        // shows a toast saying file read/write permission is needed.
        mLayoutFaceLogin.setOnClickListener {
            inputType = BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FACE
            if (!mSwitchBtnFace.isChecked) {
                PermissionUtils.getInstance().getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        BiometricVerifyAddQjqUtil.showCheckPwdDialog(this@MobileShieldAddQjqActivity,
                            object : BiometricVerifyAddQjqUtil.OnCheckPwdCallBack {
                                override fun onSuccess() {

                                }

                                // A failed password check sends 0; a failed authentication sends
                                // 1, which shows the retry toast.
                                override fun onFail() {
                                    handler.sendEmptyMessage(0)
                                }

                                override fun authenticationFailed() {
                                    handler.sendEmptyMessage(1)
                                }

                            })
                    }

                    override fun fail() {
                        ToastUtils.showShort("需要文件读写权限")
                    }


                })
            } else {
                viewModel?.closeBio(
                    BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FACE,
                    {
                        mSwitchBtnFace.isChecked = false
                    },
                    {
                        handler.sendEmptyMessage(0)
                    }
                )

            }
        }
        // Same flow as the face row, for fingerprint; inputType must be set before the dialog so
        // the bus observer picks fingerprint.
        mLayoutFingerprintLogin.setOnClickListener {
            inputType = BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FINGERPRINT
            if (!mSwitchBtnFingerprint.isChecked) {
                PermissionUtils.getInstance().getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        BiometricVerifyAddQjqUtil.showCheckPwdDialog(this@MobileShieldAddQjqActivity,
                            object : BiometricVerifyAddQjqUtil.OnCheckPwdCallBack {
                                override fun onSuccess() {

                                }

                                override fun onFail() {
                                    handler.sendEmptyMessage(0)
                                }

                                override fun authenticationFailed() {
                                    handler.sendEmptyMessage(1)
                                }

                            })
                    }

                    override fun fail() {
                        ToastUtils.showShort("需要文件读写权限")
                    }


                })
            } else {
                viewModel?.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FINGERPRINT, {
                    mSwitchBtnFingerprint.isChecked = false
                }, {
                    handler.sendEmptyMessage(0)
                })
            }
        }
        // Same flow as the face row, for gesture; enabling ends in GestureAddQjqActivity rather
        // than a biometric prompt.
        mLayoutGestureLogin.setOnClickListener {
            inputType = BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_GESTURE
            if (!mSwitchBtnGesture.isChecked) {
                PermissionUtils.getInstance().getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        BiometricVerifyAddQjqUtil.showCheckPwdDialog(this@MobileShieldAddQjqActivity,
                            object : BiometricVerifyAddQjqUtil.OnCheckPwdCallBack {
                                override fun onSuccess() {

                                }

                                override fun onFail() {
                                    handler.sendEmptyMessage(0)
                                }

                                override fun authenticationFailed() {
                                    handler.sendEmptyMessage(1)
                                }

                            })
                    }

                    override fun fail() {
                        ToastUtils.showShort("需要文件读写权限")
                    }


                })
            } else {
                viewModel?.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_GESTURE, {
                    mSwitchBtnGesture.isChecked = false
                }, {
                    handler.sendEmptyMessage(0)
                })
            }
        }

        // The switch is not clickable, and its touch listener returns true, which consumes every
        // touch. So the switch cannot be flipped directly; only the row click and callbacks change
        // it.
        mSwitchBtnFace.isClickable = false
        mSwitchBtnFace.setOnTouchListener { _, _ ->
            true
        }
        mSwitchBtnGesture.isClickable = false
        mSwitchBtnGesture.setOnTouchListener { _, _ ->
            true
        }
        mSwitchBtnFingerprint.isClickable = false
        mSwitchBtnFingerprint.setOnTouchListener { _, _ ->
            true
        }

        // Face and fingerprint rows are hidden on devices that lack support; the gesture row is
        // always shown.
        if (!isSupportFaceBio(this)) {
            mLayoutFace.visibility = View.GONE
        }

        if (!isSupportFingerPrintBio(this)) {
            mLayoutFingerprint.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The gesture switch turns on only when the request code matches GestureAddQjqActivity's
        // check-gesture code and the result code is 400; any other result leaves it unchanged.
        if (requestCode == GestureAddQjqActivity.getCHECK_GESTURE() && resultCode == 400) {
            mSwitchBtnGesture.isChecked = true
        }
    }
}
