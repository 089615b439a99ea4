/*
 * Returns a device identifier string. The source depends on whether READ_PHONE_STATE is granted
 * and on the SDK level: ANDROID_ID, telephony IDs, or a short fixed-form fallback.
 */
package com.sw.cas

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.Utils
import com.privolin.config.getAppContext

object TelephonUtils {
    val deviceId: String
        /**
         * JvmName is needed because the default JVM getter name for this property would clash with
         * the getDeviceId function below.
         */
        @JvmName("deviceIdValue") get() = getDeviceId()

    fun getDeviceId(): String {
        // getAppContext() is force-unwrapped here, so a null context throws before any identifier
        // is read.
        if (ActivityCompat.checkSelfPermission(
                getAppContext()!!,
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // On Q and later the telephony path is skipped, and the ANDROID_ID setting is returned.
      return  Settings.System.getString(getAppContext()?.contentResolver,
                 Settings.Secure.ANDROID_ID
             )
            } else {
                val tm =
                    Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val deviceId = tm.deviceId
                // Tries IDs in order: deviceId, then IMEI, then MEID (the last two only on O or
                // later); the result is an empty string if none is found.
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId
                }
                var uniqueId = ""
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 一些手机上imei获取不到，则使用meid获取设备唯一编号
                    val imei = tm.imei
                    if (!TextUtils.isEmpty(imei)) {
                        return imei
                    }
                    val meid = tm.meid
                    if (!TextUtils.isEmpty(meid)) {
                        uniqueId = meid
                    }
                }
                return uniqueId
            }
        } else {
            // Without the permission, returns "35" plus the last digit of the board name's length;
            // for example, a 7-character board gives "357".
            return "35" + Build.BOARD.length % 10
        }
    }
}
