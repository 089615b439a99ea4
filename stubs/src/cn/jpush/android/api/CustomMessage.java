// Stand-in for the JPush SDK's CustomMessage (no registry serves JPush): a custom (in-app)
// message as the push service delivered it.
package cn.jpush.android.api;

import android.os.Bundle;

public class CustomMessage {
    public String title;
    public String message;
    public String extra;

    public CustomMessage(Bundle extras) {
        title = extras.getString("cn.jpush.android.TITLE");
        message = extras.getString("cn.jpush.android.MESSAGE");
        extra = extras.getString("cn.jpush.android.EXTRA");
    }
}
