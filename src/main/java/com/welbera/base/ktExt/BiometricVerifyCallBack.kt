/*
 * Single-method listener that receives the result of a successful biometric check.
 */
package com.welbera.base.ktExt

interface BiometricVerifyCallBack {
    //验证成功
    fun onSuccess(result: Any?)
}
