// Stand-in for the JPush SDK's JPushUPSManager (no registry serves JPush): registers this device with
// the local push client. The registration id is made once and kept; registering resumes push and
// broadcasts cn.jpush.android.intent.REGISTRATION, unregistering stops push.
package cn.jpush.android.ups;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {
    public static void registerToken(Context context, String appKey, String token, String reserved, UPSRegisterCallBack callBack) {
        String id = JPushInterface.store(context).getString("registrationId", null);
        if (id == null) id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        JPushInterface.store(context).edit().putString("appKey", appKey).putString("registrationId", id).apply();
        JPushInterface.resumePush(context);
        context.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.REGISTRATION_ID", id));
        if (callBack != null) callBack.onResult(new TokenResult(id, 0));
    }

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        JPushInterface.store(context).edit().putBoolean("stopped", true).remove("registrationId").apply();
        if (callBack != null) callBack.onResult(new TokenResult(null, 0));
    }
}
