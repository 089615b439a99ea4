/*
 * Extensions for starting, registering and stopping push, and for checking notification
 * permission. initJpush runs at application start. regJpush first saves the alias and tags
 * locally, then asks the SDK to delete the existing ones. JPushMsgReceiver reacts to those delete
 * results by uploading the saved values. Stopping or logging out goes through removeAliasAndTags,
 * whose results make the receiver clear the saved values.
 */
package com.sw.sma.jPush

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.TokenResult
import cn.jpush.android.ups.UPSRegisterCallBack
import cn.jpush.android.ups.UPSUnRegisterCallBack
import com.blankj.utilcode.util.LogUtils
import com.privolin.config.Api
import java.lang.reflect.Method

/**
 * The JvmName lets Java callers invoke this as initJpushFor(application).
 */
@JvmName("initJpushFor") fun initJpush(application: Application) = application.initJpush()

fun Application.initJpush() {
    // Push is resumed first; onResume is called only if the SDK still reports it stopped.
    JPushInterface.resumePush(this)
    if (JPushInterface.isPushStopped(this)) {
        JPushInterface.onResume(this)
    }
    JPushInterface.setDebugMode(Api.instance.isTest())
    // The test flag from Api picks both debug logging and which app key registers the token.
    JPushUPSManager.registerToken(this, if (!Api.instance.isTest()) {
        "YOUR_JPUSH_APP_KEY_RELEASE"
    } else {
        "YOUR_JPUSH_APP_KEY_TEST"
    }, null, "", object : UPSRegisterCallBack {
        override fun onResult(result: TokenResult?) {
            LogUtils.d("Jpush UPS registerToken ${result?.returnCode}")
        }
    })
}

/**
 * The new values must be saved before the deletes below, because the receiver reads them back when
 * it uploads.
 */
fun Activity.regJpush(alias: String, tags: Set<String>? = null) {
    JPushUtil.instance.jPushAlias = alias
    JPushUtil.instance.jPushTags = tags
    JPushInterface.resumePush(this)

    // Sequences 20 and 21 tell JPushMsgReceiver to upload the saved alias and tags once each
    // delete finishes.
    JPushInterface.deleteAlias(this, 20)
    JPushInterface.cleanTags(this, 21)
}

/**
 * Unlike the Activity version, this only unregisters the token and leaves the alias and tags in
 * place.
 */
fun Application.stopJpush() {
    LogUtils.d("Jpush 别名 清除 停止Jpush")
    if (JPushInterface.isPushStopped(this)) {
        JPushInterface.resumePush(this)
    }
    JPushUPSManager.unRegisterToken(this, object : UPSUnRegisterCallBack {
        override fun onResult(result: TokenResult?) {
            LogUtils.d("Jpush UPS unRegister ${result?.returnCode}")
        }
    })
}

fun Activity.removeAliasAndTags() {
    JPushInterface.deleteAlias(this, 10)
    JPushInterface.cleanTags(this, 11)
}

fun Activity.stopJpush() {
    LogUtils.d("Jpush 别名 清除 停止Jpush")
    if (JPushInterface.isPushStopped(this)) {
        JPushInterface.resumePush(this)
    }
    removeAliasAndTags()
}

/**
 * 跳到系统设置的应用详情页面
 */
fun Context.openNotification() {
    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver may be a non-Activity Context.
    val intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}


/**
 * 判断是否开启通知权限
 */
fun Context.isNotificationEnabled(): Boolean {
    val mAppOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    val mApplicationInfo = applicationInfo
    val mContext = applicationContext
    val mPackageName: String = mContext.packageName
    val mUid = mApplicationInfo.uid
    // Context.APP_OPS_SERVICE  = "appops"
    try { // 获取AppOpsManager类的并传递参数
        // The op check is reached by reflection, and any exception along the way falls through to
        // return false.
        val mClass = Class.forName(AppOpsManager::class.java.name)
        val mMethod: Method = mClass.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
        //获取AppOpsManager的字段值
        val mField = mClass.getDeclaredField("OP_POST_NOTIFICATION")
        // The field is static, so the receiver argument given to get does not affect the value
        // read.
        val mValue = mField[Int::class.javaPrimitiveType] as Int //Int类型
        // Only MODE_ALLOWED counts as enabled; every other mode returns false.
        return mMethod.invoke(mAppOps, mValue, mUid, mPackageName) as Int == AppOpsManager.MODE_ALLOWED //AppOpsManager.MODE_ALLOWED = 0 表示允许
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
