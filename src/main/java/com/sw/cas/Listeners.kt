package com.sw.cas

import android.app.Activity
import android.app.AlertDialog
import android.widget.ImageView

/** The factory forms CASUtil builds its request listeners with, one per listener class. */
internal fun checkAccountListener(callback: CASUtil.OnCheckAccountCallBack) = CheckAccountListener(callback)

internal fun loginResquestListener(casLoginUrl: String, activity: Activity, verifyCode: ImageView, originUrl: String?) =
    LoginRequestListener(casLoginUrl, activity, verifyCode, originUrl)

internal fun loginResquestByShieldListener(activity: Activity, casLoginUrl: String, originUrl: String?) =
    ShieldLoginRequestListener(activity, casLoginUrl, originUrl)

internal fun requestUserInfoListener(activity: Activity, casLoginUrl: String?, originUrl: String?) =
    UserInfoListener(activity, casLoginUrl, originUrl)

internal fun requestUserInfoByShieldListener(casLoginUrl: String?, originUrl: String?, activity: Activity) =
    UserInfoByShieldListener(casLoginUrl, originUrl, activity)

internal fun logout1stListener() = Logout1stListener()

internal fun logout2ndListener() = Logout2ndListener()

internal fun requestLoginFormParamsListener(needRequestVerifyCodeImage: Boolean, imageView: ImageView?, activity: Activity?) =
    LoginFormParamsListener(needRequestVerifyCodeImage, imageView, activity)

internal fun requestVerifyCodeImageListener(imageView: ImageView) = VerifyCodeImageListener(imageView)

internal fun showFreezeDialogClickListener(dialog: AlertDialog?) = FreezeDialogClickListener(dialog)

internal fun registNewWithListener() = RegistNewWithListener()

internal fun querymycertListener() = QuerymycertListener()

internal fun querymycertNoResultListener() = QuerymycertNoResultListener()

internal fun unbindListener() = UnbindListener()

internal fun preapplycertListener() = PreapplycertListener()
