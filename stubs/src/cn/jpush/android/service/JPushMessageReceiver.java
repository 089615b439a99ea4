// Stand-in for the JPush SDK's JPushMessageReceiver (no registry serves JPush): turns the local push
// client's broadcasts into callbacks. Alias/tag results come as JPushInterface.ACTION_RECEIVER_MESSAGE;
// notifications and custom messages under JPush's own intent actions (see JCommonService).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case JPushInterface.ACTION_RECEIVER_MESSAGE: {
                int sequence = extras.getInt(JPushInterface.EXTRA_SEQUENCE);
                int errorCode = extras.getInt(JPushInterface.EXTRA_ERROR_CODE);
                if ("alias".equals(extras.getString(JPushInterface.EXTRA_OPERATION))) {
                    Set<String> alias = JPushInterface.store(context).getStringSet("alias", null);
                    onAliasOperatorResult(context, new JPushMessage(sequence, errorCode, alias == null ? null : alias.iterator().next(), null));
                } else {
                    onTagOperatorResult(context, new JPushMessage(sequence, errorCode, null, JPushInterface.store(context).getStringSet("tags", null)));
                }
                break;
            }
            case JCommonService.ACTION_NOTIFICATION_RECEIVED:
                onNotifyMessageArrived(context, new NotificationMessage(extras));
                break;
            case JCommonService.ACTION_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, new NotificationMessage(extras));
                break;
            case JCommonService.ACTION_MESSAGE_RECEIVED:
                onMessage(context, new CustomMessage(extras));
                break;
            // This stub drops any other action here, including the
            // cn.jpush.android.intent.REGISTRATION broadcast. JPush's receiver also has callbacks
            // such as onRegister and onConnected, which this stub never calls.
            default:
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }
}
