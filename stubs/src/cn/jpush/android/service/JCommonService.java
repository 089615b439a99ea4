// Stand-in for the JPush SDK's JCommonService (no registry serves JPush): the local push service.
// A push is handed to it with startService (extras under JPush's keys: cn.jpush.android.ALERT /
// NOTIFICATION_CONTENT_TITLE / EXTRA for a notification, cn.jpush.android.MESSAGE / TITLE for a
// custom message). It posts the notification, whose tap broadcasts ACTION_NOTIFICATION_OPENED with
// the same extras, and broadcasts the arrival to the app's receivers. Nothing arrives while push is
// stopped.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

public class JCommonService extends Service {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle push = intent == null ? null : intent.getExtras();
        if (push != null && !JPushInterface.isPushStopped(this)) {
            if (push.containsKey("cn.jpush.android.ALERT")) {
                notify(push);
                broadcast(ACTION_NOTIFICATION_RECEIVED, push);
            } else if (push.containsKey("cn.jpush.android.MESSAGE")) {
                broadcast(ACTION_MESSAGE_RECEIVED, push);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void broadcast(String action, Bundle push) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtras(push));
    }

    private void notify(Bundle push) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("jpush", "push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(getPackageName()).putExtras(push);
        PendingIntent tap = PendingIntent.getBroadcast(this, id, opened, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(id, new Notification.Builder(this, "jpush")
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(push.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"))
                .setContentText(push.getString("cn.jpush.android.ALERT"))
                .setContentIntent(tap).setAutoCancel(true).build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
