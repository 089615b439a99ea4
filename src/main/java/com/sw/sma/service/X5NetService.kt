/*
 * Runs as an IntentService that prepares the Tencent X5 web kernel. On creation it makes itself a
 * foreground service on Android O and later, using an empty notification on a channel with no
 * importance. Each delivered intent then pre-initializes the SDK if its core is not yet ready and
 * starts the X5 environment. When the core finishes, its callback asks the shared WebViewBus to
 * reload the home page.
 */
package com.sw.sma.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.sw.sma.R
import com.sw.sma.javaScriptInterFace.WebViewBus
import com.tencent.smtt.sdk.QbSdk

class X5NetService : IntentService("X5NetService") {
    /**
     * Serves as the id for both the created channel and the notification builder, so the
     * notification is posted to a channel that exists.
     */
    val CHANNEL_ID_STRING = "内核加载中"

    override fun onHandleIntent(intent: Intent?) {
        initX5Core()
    }

    private fun initX5Core() {
        // Calls preInit only while the TBS core is uninitialized; initX5Environment below runs in
        // every case.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(applicationContext, null)
        }
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                WebViewBus.getInstance().reloadHome()
                LogUtils.d("X5内核初始化完毕")
            }

            // Left empty; the result of view initialization is not acted on.
            override fun onViewInitFinished(isX5Core: Boolean) {
            }
        })
    }


    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26, so on older devices the service is never
        // put in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                CHANNEL_ID_STRING, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_NONE
            )
            notificationManager.createNotificationChannel(notificationChannel)
            val builder: Notification.Builder =
                Notification.Builder(applicationContext, CHANNEL_ID_STRING)
            val notification: Notification = builder.build()
            // Android rejects a notification id of zero for startForeground, so 1 is used.
            startForeground(1, notification)
        }
    }

}
