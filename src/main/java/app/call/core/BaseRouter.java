/*
 * Runs message handling on a dedicated background thread for each instance. The constructor starts
 * a HandlerThread at foreground priority and binds a Handler to its looper. Every message that
 * handler delivers goes through handleMessage to the subclass's processMessage, and any exception
 * thrown there is logged and swallowed.
 */
package app.call.core;

import android.log.L;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

public abstract class BaseRouter implements Handler.Callback {
    protected final String tag;
    protected ThreadHandler handler;

    protected BaseRouter(String tag) {
        this.tag = tag;
        L.i(tag, "init " + tag + " AbsRouter.");
        // The handler is created inside the base constructor, so it exists before any subclass
        // constructor body runs.
        handler = ThreadHandler.create(tag, Process.THREAD_PRIORITY_FOREGROUND, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        L.i(tag, "handleMessage: "+msg.what);
        try {
            processMessage(msg);
        } catch (Exception e) {
            L.e(tag, "error in handle message, what: " + msg.what + ", arg1: " + msg.arg1 + ", exception: " + e.toString());
        }
        // Returning true tells the Handler the message is consumed, even when processing threw.
        return true;
    }

    protected abstract void processMessage(Message msg);

    public void clearMessages() {
        // A null token removes every pending callback and message, not one particular kind.
        handler.removeCallbacksAndMessages(null);
    }

    public void sendMessage(Message msg) {
        if (handler != null) handler.sendMessage(msg);
    }

    static class ThreadHandler extends Handler {
        private ThreadHandler(HandlerThread ht, Callback callback) {
            super(ht.getLooper(), callback);
        }

        public static ThreadHandler create(String threadName, int priority, Callback callback) {
            HandlerThread ht = new HandlerThread(threadName, priority);
            ht.start();
            return new ThreadHandler(ht, callback);
        }
    }
}
