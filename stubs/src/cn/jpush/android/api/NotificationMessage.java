// Stand-in for the JPush SDK's NotificationMessage (no registry serves JPush): a notification as
// the push service delivered it.
package cn.jpush.android.api;

import android.os.Bundle;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    public NotificationMessage(Bundle extras) {
        notificationTitle = extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        notificationContent = extras.getString("cn.jpush.android.ALERT");
        notificationExtras = extras.getString("cn.jpush.android.EXTRA");
    }
}
