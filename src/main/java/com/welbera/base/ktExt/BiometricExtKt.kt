/*
 * Shows a biometric prompt on a FragmentActivity and offers support checks. Only a successful
 * match reaches the caller's callback; a rejected attempt shows a toast, errors including
 * cancellation are only logged, and exceptions during setup are printed and swallowed, so the
 * caller hears nothing on any path but success.
 */
@file:JvmName("BiometricExtKt")

package com.welbera.base.ktExt

import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils

/**
 * 生物认证
 */
fun showBiometricPrompt(activity: FragmentActivity, callback: BiometricVerifyCallBack) = with(activity) {
    try {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("生物认证")
            .setConfirmationRequired(true)
            .setSubtitle("请验证您的生物信息")
            .setNegativeButtonText("取消")
            .build()

        // Callbacks are posted on the main thread, so the toast and onSuccess run there.
        val biometricPrompt = BiometricPrompt(
            this,//如果是fragment请使用xxx.requireActivity()
            ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                // Tapping the negative button also arrives here as an error, and the caller gets
                // no call.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    LogUtils.e("onAuthenticationError")

                }

                // A biometric was read but not matched; the prompt stays open for another try.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    LogUtils.e("onAuthenticationFailed")
                    Toast.makeText(applicationContext, "验证失败", Toast.LENGTH_SHORT).show()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    callback.onSuccess(result)

                }
            })
        biometricPrompt.authenticate(promptInfo)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun isSupportFingerPrintBio(activity: FragmentActivity): Boolean {
    // True only when BiometricManager reports it can authenticate now; no hardware, nothing
    // enrolled or any other state gives false.
    val supported = BiometricManager.from(activity).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    return supported
}

fun isSupportFaceBio(activity: FragmentActivity): Boolean {
    return false
}

fun FragmentActivity.isSupportGestureBio(): Boolean {
    return true
}
