/*
 * Keeps one websocket connection alive with ping and pong checks and retries with growing delays,
 * and serves as the socket transport for the connection object it owns. Library callbacks such as
 * onOpen, onClose and onTextMessage only post Messages to the shared ThreadedHandler. The state
 * changes live in the public methods onConnected, onDisconnected, reconnect, sendPing and
 * checkKeepAlive, which read and write the flags wsActive, connecting and disconnecting and the
 * retry index. Outgoing bytes go through write on the socket handed over by setSocket.
 */
package app.share.net;

import android.log.L;
import android.os.Message;
import android.util.ThreadedHandler;

import com.valvirex.ws.SocketTransport;
import com.valvirex.ws.WebSocketConnection;
import com.valvirex.ws.WebSocketHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSocketManager implements WebSocketHandler,
        SocketTransport {
    private static final String TAG = "SharingWebSocketManager";
    private static final long CONNECT_RETRY_DELAY_1_SEC = 2 * 1000;
    private static final long CONNECT_RETRY_DELAY_2_SEC = 5 * 1000;
    private static final long CONNECT_RETRY_DELAY_4_SEC = 20 * 1000;
    private static final long CONNECT_RETRY_DELAY_DEFAULT_SEC = 10 * 1000;
    private static final long WEB_SOCKET_KEEPALIVE_INTERVAL = 25 * 1000;
    private static final long WEB_SOCKET_CONNECTION_CHECK_TIME_OUT = 30 * 1000;
    private static final long WEB_SOCKET_CONNECT_NOTIFY = 10 * 1000;
    private static final int MSG_RETRY_CONNECT_WS = 4;
    private static final int MSG_PING_TIMEOUT = 3;
    private static final int MSG_CHECK_PING_TIMEOUT = 2;
    private static final int MSG_CHECK_CONNECTION_TIMEOUT = 1;
    private static final int MSG_ON_CONNECTED = 5;
    private static final int MSG_PAYLOAD_RECEIVED = 6;
    private static final String NO_REPLY_FOR_KEEPALIVE = "websocket keep-alive timeout";
    private AtomicBoolean wsActive = new AtomicBoolean(false);
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Starts true, so reconnect does nothing until the first connect call clears it.
     */
    private AtomicBoolean disconnecting = new AtomicBoolean(true);
    private URI uri;
    private WebSocketConnection client;
    private ThreadedHandler handler;
    /**
     * Starts true and is cleared by onConnected; sendPing sets it, and an accepted pong clears it.
     */
    private boolean pongPending = true;
    private int retryIndex = 0;
    private long lastPingTime = 0;

    private Socket socket = null;

    public WebSocketManager(ThreadedHandler workHandler) {
        this.handler = workHandler;
        client = new WebSocketConnection();
        client.setTransport(this);
    }

    /**
     * Can be called repeatedly. Errors from closing are ignored and the socket is always dropped.
     */
    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException igone) {
            }
            socket = null;
        }
    }

    /**
     * 连接Web Socket
     */
    public boolean connect(URI newURI) {

        // A null URI is always ignored. While active or connecting, a request is ignored only when
        // the URI is unchanged, so a new URI reconnects. disconnecting is cleared even for ignored
        // calls.
        boolean differURI = newURI != null && !newURI.equals(uri);
        boolean ignoreCall = isWsActive() || connecting.get();
        boolean isNotDisconnect = ignoreCall ? false : true;
        disconnecting.set(false);
        if (newURI != null && !newURI.equals(uri)) {
            uri = newURI;
        }
        if (newURI == null || (isNotDisconnect == false && differURI == false)) {
            L.i(TAG,
                    "ignore this connect request , isWSActive:" + wsActive.get()
                            + ", isConnecting:" + connecting.get() + ", uri : " + newURI);
            return false;
        }
        connecting.set(true);
        client.connect(this, newURI, null);
        L.i(TAG, "trying to connect to websocket." + newURI);

        return true;
    }

    /**
     * Posts a timeout only when connected and the last ping's pong has not been accepted.
     */
    public void checkKeepAlive() {

        if (!pongPending || !wsActive.get()) {
            return;
        } else if (handler != null) {
            Message timeoutMsg = Message.obtain();
            timeoutMsg.what = MSG_PING_TIMEOUT;
            timeoutMsg.obj = NO_REPLY_FOR_KEEPALIVE;
            handler.sendMessage(timeoutMsg);
        }
    }

    public void disconnect() {
        // Set first so that the onDisconnected that follows counts the drop as requested and
        // schedules no retry.
        disconnecting.set(true);

        handler.removeMessages(MSG_RETRY_CONNECT_WS);
        wsActive.set(false);
        connecting.set(false);
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * Resets the retry delay and schedules a connection check in 10 s, replacing any pending one.
     */
    public void onConnected() {
        retryIndex = 0;
        // A new connection has no ping waiting for its pong.
        pongPending = false;
        handler.removeMessages(MSG_RETRY_CONNECT_WS);
        wsActive.set(true);
        connecting.set(false);

        Message msg = Message.obtain();
        msg.what = MSG_CHECK_CONNECTION_TIMEOUT;
        handler.removeMessages(MSG_CHECK_CONNECTION_TIMEOUT);
        handler.sendMessageDelayed(msg,
                WEB_SOCKET_CONNECT_NOTIFY);
    }

    /**
     * A requested drop only clears the flags. An unexpected drop while active or connecting
     * schedules a retry. A drop when already idle is just logged.
     */
    public void onDisconnected() {
        if (disconnecting.get()) {
            L.i(TAG, "disconnect succeed");
            handler.removeMessages(MSG_RETRY_CONNECT_WS);
            wsActive.set(false);
            connecting.set(false);

            return;
        }

        if (isWsActive() || connecting.get()) {
            L.i(TAG, "WEB_SOCKET_DISCONNECTED received!");
            wsActive.set(false);
            connecting.set(false);
            // Cycles 1, 2, 3, 4, 1 …, because 4 % 4 + 1 wraps back to 1.
            retryIndex = retryIndex % 4 + 1;

            long retryTimeout = retryTimeout();
            L.i(TAG, "delay " + retryTimeout + "s to retry connect websocket");
            handler.removeMessages(MSG_RETRY_CONNECT_WS);
            handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT_WS, retryTimeout);
        } else {
            L.i(TAG, "DISCONNECTED is received when I am in DISCONNECTED");
        }
    }

    public void reconnect() {
        // Goes through connect's guards with the stored URI, and is skipped after disconnect until
        // connect is called again.
        if (uri != null && !disconnecting.get()) {
            connect(uri);
        }
    }

    /**
     * Records the ping time and replaces the pending ping check (25 s) and connection check (30
     * s), so steady pinging keeps pushing both checks back.
     */
    public void sendPing() {
        if (!wsActive.get()) {
            return;
        }
        lastPingTime = System.currentTimeMillis();
        pongPending = true;
        client.sendPing();

        handler.removeMessages(MSG_CHECK_PING_TIMEOUT);
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_PING_TIMEOUT;
        handler.sendMessageDelayed(msg,
                WEB_SOCKET_KEEPALIVE_INTERVAL);

        Message msg1 = Message.obtain();
        msg1.what = MSG_CHECK_CONNECTION_TIMEOUT;
        handler.removeMessages(MSG_CHECK_CONNECTION_TIMEOUT);
        handler.sendMessageDelayed(msg1,
                WEB_SOCKET_CONNECTION_CHECK_TIME_OUT);
    }

    public void sendText(String payload) {
        L.i(TAG, "sendText " + payload);
        // Each payload is sent with a trailing newline.
        client.sendText(payload + "\n");
    }

    @Override
    public void onClose(int statusCode, String reason) {

        Message closeMessage = Message.obtain();
        // Uses the same message code as a keep-alive timeout, but with no reason object.
        closeMessage.what = MSG_PING_TIMEOUT;
        handler.sendMessage(closeMessage);
    }

    @Override
    public void onRemoteClose(int statusCode, String reason) {
    }

    @Override
    public void onBinaryMessage(int statusCode, byte[] payload) {

    }

    @Override
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Writes synchronously on the caller's thread. IO errors are logged and swallowed, and with no
     * socket the payload is dropped.
     */
    @Override
    public void write(byte[] payload) {
        if (socket != null) {
            try {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(payload);
                outputStream.flush();
            } catch (IOException e) {
                L.e(TAG, "write message failed!", e);
            }
        }
    }

    @Override
    public void onPong() {

        // A pong arriving more than 25 s after the last ping is ignored, leaving pongPending set
        // so checkKeepAlive reports a timeout.
        if (System.currentTimeMillis() - lastPingTime > WEB_SOCKET_KEEPALIVE_INTERVAL) {
            return;
        }
        pongPending = false;
        L.i(TAG, "received Pong!");

    }

    @Override
    public void onError(int statusCode, String reason) {
    }

    @Override
    public void onTextMessage(String content) {
        // Null or empty text is dropped and never posted.
        if (content != null && !content.isEmpty()) {
            L.i(TAG, "WhiteBoard--> recv text " + content);
            Message msg = Message.obtain();
            msg.what = MSG_PAYLOAD_RECEIVED;
            msg.obj = content;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onOpen(InetAddress addr) {
        Message msg = Message.obtain();
        msg.what = MSG_ON_CONNECTED;
        handler.sendMessage(msg);

    }

    public boolean isWsActive() {
        return wsActive.get();
    }

    /**
     * Index 1 gives 2 s, 2 gives 5 s, 4 gives 20 s, and 3 or any other value gives 10 s.
     */
    private long retryTimeout() {
        long retryInterval = CONNECT_RETRY_DELAY_DEFAULT_SEC;
        switch (retryIndex) {
            case 1:
                retryInterval = CONNECT_RETRY_DELAY_1_SEC;
                break;
            case 2:
                retryInterval = CONNECT_RETRY_DELAY_2_SEC;
                break;
            case 4:
                retryInterval = CONNECT_RETRY_DELAY_4_SEC;
                break;
        }
        return retryInterval;
    }
}
