package app.call.core;

import android.os.Message;

/**
 * Bus subscriber contract: wanted message codes and their handler.
 */
public interface EventObserver {
    Integer[] getInterest();

    void handleMsg(Message msg);
}
