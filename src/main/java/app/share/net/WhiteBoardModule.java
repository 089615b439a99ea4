/*
 * Runs the white-board annotation WebSocket through a WebSocketManager and one ThreadedHandler
 * thread, whose WhiteBoardHandler dispatches Messages by their what code. onWhiteBoardState either
 * starts sharing (posting 15002, setting pendingOpen and connecting to a rewritten URL) or
 * disconnects and posts 15003. When what 5 arrives, pendingOpen chooses between sending the open
 * request and the end message. Incoming type 1 text is buffered and posted as one 15005 list.
 * Other text is posted as 15001, and types 0 and 7 can also ask the server for all lines.
 */
package app.share.net;

import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ThreadedHandler;

import app.call.core.EventBus;

import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.PageListMessage;
import com.valvirex.sdk.model.ResourceShareStartData;
import com.valvirex.sdk.model.WhiteBoardOpMessage;
import com.valvirex.sdk.model.WhiteBoardState;
import com.valvirex.util.JsonUtil;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardModule {
    /**
     * Holds the last URL connected with a real URI; isSameWsUrl compares against it, and
     * disconnectAnnotationWs resets it to "".
     */
    private String wsUrl;
    /**
     * Set by a start state and cleared by whichever consumes it first: handleOpenBoard, or the
     * connect-failure branch in startShare.
     */
    private boolean pendingOpen = false;
    /**
     * Every WhiteBoardHandler case runs on the thread this creates; the same handler is passed to
     * wsClient below and carries the delayed 102 flush.
     */
    private ThreadedHandler handler = ThreadedHandler.create("white board handler thread",
            10, new WhiteBoardHandler());
    private WebSocketManager wsClient = new WebSocketManager(handler);
    private ArrayList<String> pendingLines = new ArrayList<>();

    private void sendOpenWhiteBoard() {
        L.i("ShareModule", "openWhiteBoard() called");
        WhiteBoardOpMessage message = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("type", message.getType());
            // A null url is written as an explicit JSON null so the key is still present; media
            // and prop are added only when a url exists.
            if (message.getUrl() == null) {
                jsonObject.put("url", JSONObject.NULL);
            } else {
                jsonObject.put("url", message.getUrl());
            }

            if (message.getUrl() != null) {
                jsonObject.put("media", message.getMedia());
                jsonObject.put("prop", message.getProp());
            }
            wsClient.sendText(jsonObject.toString());
        } catch (JSONException e) {
            wsClient.sendText(null);
        }
    }

    public class WhiteBoardHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 1 to 5 each forward to one wsClient call (1 checkKeepAlive, 2 ping, 3
                // onDisconnected, 4 reconnect, 5 onConnected plus the open-or-end decision). Code
                // 101 sends queued text, 6 parses incoming text, and 102 flushes buffered lines.
                case 2:
                    requestRefresh();
                    break;

                case 3:
                    handleWsReady(msg);
                    break;

                case 1:
                    disconnectWs();
                    break;

                case 101:
                    sendWsText(msg);
                    break;

                case 4:
                    requestWsStatus();
                    break;

                case 5:
                    handleOpenBoard();
                    break;
                case 6:
                    handleWhiteBoardText(msg);
                    break;
                case 102:
                    flushPendingLines();
                    break;
                default:
                    break;
            }
            // Under the Handler.Callback contract, returning false lets the Handler's own
            // handleMessage see the message as well.
            return false;

        }

        private void sendWsText(Message msg) {
            wsClient.sendText((String) msg.obj);
        }

        private void flushPendingLines() {
            Message msg = Message.obtain();
            msg.what = 15005;
            // The list object itself is posted, so it must be replaced rather than cleared
            // afterwards, or the receiver would find it empty.
            msg.obj = pendingLines;
            EventBus.getInstance().processMessage(msg);
            pendingLines = new ArrayList<>();
        }

        private void requestRefresh() {
            wsClient.sendPing();
        }

        private void openWhiteBoard() {
            sendOpenWhiteBoard();
        }

        private void requestWsStatus() {
            wsClient.reconnect();
        }

        private void handleOpenBoard() {
            wsClient.onConnected();
            if (pendingOpen) {
                L.i("ShareModule", "open white board");
                openWhiteBoard();
            } else {
                // 退出白板
                sendEndMessage();
            }
            // Reset afterwards so that a later what 5 without a new start sends the end message
            // instead of reopening.
            pendingOpen = false;
        }

        private void handleWhiteBoardText(Message msg) {
            L.i("WhiteBoard handle text arrival-->: " + msg.obj.toString());
            String whiteBoardText = (String) msg.obj;
            BaseMessage message = null;
            try {
                message = JsonUtil.toObject(whiteBoardText, BaseMessage.class);
                if (message == null) {
                    return;
                }
                // Type 1 text is only batched; it is never posted as its own 15001 event.
                if (1 == message.getType()) {
                    queueLine(whiteBoardText);
                } else {
                    int type = message.getType();
                    // only types 0 and 7 may trigger a request for all lines
                    if (type == 0 || type == 7) {
                        if (type == 0) {
                            WhiteBoardOpMessage whiteBoardOpMessage = JsonUtil.toObject(whiteBoardText , WhiteBoardOpMessage.class);
                            // For type 0, this request and the page check below can both fire,
                            // sending two all-lines requests for one message.
                            if(whiteBoardOpMessage.getUrl() != null){
                                requestAllLines();
                            }
                        }
                        PageListMessage pageListMessage = JsonUtil.toObject(whiteBoardText, PageListMessage.class);

                        // C must index into a non-empty P: with 3 pages, a C of 0 to 2 sends the
                        // request, while a C of 3 or -1 does not.
                        if (pageListMessage.getP() != null && !pageListMessage.getP().isEmpty() && pageListMessage.getC() >= 0 && pageListMessage.getC() < pageListMessage.getP().size()) {
                            requestAllLines();
                        }
                    }
                    // Every parsed non-line message reaches here, whatever its type, and is posted
                    // with its raw text.
                    Message msg1 = Message.obtain();
                    msg1.what = 15001;
                    msg1.obj = whiteBoardText;
                    EventBus.getInstance().processMessage(msg1);
                }
            } catch (Exception e) {
                L.i("handle whiteboard data on Exception");
            }
        }

        private void requestAllLines() {
            L.i("ShareModule", "getAllLines() called");
            BaseMessage message = new BaseMessage(3);
            L.i("whiteboard jdoe get All line: " + JsonUtil.toJson(message));
            wsClient.sendText(JsonUtil.toJson(message));
        }


        private void queueLine(String whiteBoardText) {
            // Removing the queued 102 restarts the 200 ms wait, so a burst flushes once, 200 ms
            // after its last line. For example, lines at 0, 150 and 300 ms give one 15005 list of
            // three near 500 ms.
            handler.removeMessages(102);
            pendingLines.add(whiteBoardText);
            // The 513th buffered line flushes at once on this thread, with the delayed flush
            // already removed above.
            if (pendingLines.size() > 512) {
                flushPendingLines();
            } else {
                handler.sendEmptyMessageDelayed(102, 200);
            }
        }

        private void disconnectWs() {
            wsClient.checkKeepAlive();
        }

        private void handleWsReady(Message msg) {
            wsClient.onDisconnected();
        }
    }

    private void markOpenPending() {
        pendingOpen = true;
    }

    // send white board end message
    private void sendEndMessage() {
        BaseMessage message = new BaseMessage(6);
        wsClient.sendText(JsonUtil.toJson(message));
    }

    public boolean isAnnotationWsActive() {
        L.i("ShareModule", "isAnnotationWsActive:" + wsClient.isWsActive());
        return wsClient.isWsActive();
    }

    public void postWsMessage(String text) {
        Message message = Message.obtain();
        message.what = 101;
        message.obj = text;
        if (handler != null) {
            handler.sendMessage(message);
        } else {
            L.i("ShareModule", "destroy has been called, handler is null");
        }
    }

    public void onWhiteBoardState(String userId, String whiteBoardState, String sharingHost) {
        WhiteBoardState state = JsonUtil.toObject(whiteBoardState, WhiteBoardState.class);
        int callIndex = state.callIndex;
        String whiteboardData = state.whiteboardData;
        String reason = state.whiteboardReason;
        L.i("WhiteBoard-- [callIndex]: " + callIndex + "[whiteboardData]: " + whiteboardData + "[reason]: " + reason);
        ResourceShareStartData resourceShareStartData = JsonUtil.toObject(whiteboardData, ResourceShareStartData.class);
        // Only a reason equal to STATE:200, ignoring case, can start sharing; any other reason
        // disconnects and posts 15003.
        if (!"STATE:200".equalsIgnoreCase(reason)) {
            wsClient.disconnect();
            Message msg = Message.obtain();
            msg.what = 15003;
            EventBus.getInstance().processMessage(msg);
        } else if (!TextUtils.isEmpty(resourceShareStartData.getAction()) && "start".equals(resourceShareStartData.getAction())) {
            Message msg = Message.obtain();
            msg.what = 15002;
            EventBus.getInstance().processMessage(msg);
            // This runs before startShare, so the connect-failure branch there sees the flag set
            // by this start.
            markOpenPending();
            startShare(userId, resourceShareStartData, sharingHost);
        } else {
            wsClient.disconnect();
            Message msg = Message.obtain();
            msg.what = 15003;
            EventBus.getInstance().processMessage(msg);
        }
    }

    public boolean isSameWsUrl(String url) {
        L.i("ShareModule", "isSameWsUrl, param url:" + url + ", wsUrl:" + wsUrl);
        return TextUtils.equals(url, wsUrl);
    }

    public void reset() {
        if (pendingLines != null) {
            pendingLines.clear();
        }
        wsClient.disconnect();
        // Dropping every queued message also cancels any scheduled 102 flush along with queued
        // sends and socket events.
        handler.removeCallbacksAndMessages(null);
    }

    public void connectAnnotationWs(String url) {
        L.i("ShareModule", "connectAnnotationWs: "+url +" ,isAnnotationWsActive: "+isAnnotationWsActive());
        // With the socket active on the same URL, connect gets a null URI and wsUrl stays
        // unchanged. Otherwise wsUrl is updated before URI.create, which throws
        // IllegalArgumentException for a malformed url.
        if (isAnnotationWsActive() && isSameWsUrl(url)) {
            wsClient.connect((URI) null);
        } else {
            wsUrl = url;
            wsClient.connect(URI.create(url));
        }
    }

    public void disconnectAnnotationWs() {
        L.i("ShareModule", "disconnectAnnotationWs");
        wsUrl = "";
        wsClient.disconnect();
    }


    private void startShare(String userId, ResourceShareStartData startData, String wbUrl) {
        // Returning here skips the connect, and the pendingOpen set by onWhiteBoardState stays
        // true for a later what 5.
        if (startData.getUrl() == null || startData.getUrl().isEmpty()) {
            return;
        }
        StringBuilder url = new StringBuilder();
        // The uid is appended with &, so the start URL is expected to already carry a query
        // string.
        url.append(startData.getUrl()).append("&uid=").append(userId);
        String serviceUrl = url.toString();

        // replace the sharing host with the configured white board host, keeping the port
        if (serviceUrl.contains("://") && serviceUrl.contains("/sharing/") && !TextUtils.isEmpty(wbUrl)) {
            L.i("origin white board url: " + serviceUrl);
            L.i("server config whiteBoardUrl: " + wbUrl);
            String sharingIp = serviceUrl.substring(serviceUrl.indexOf("://") + 3, serviceUrl.indexOf("/sharing/"));
            String newWhiteBoardUrl;
            if (sharingIp.contains(":") && (!wbUrl.contains(":")) && sharingIp.split(":").length > 1) {
                newWhiteBoardUrl = wbUrl + ":" + sharingIp.split(":")[1];
            } else {
                newWhiteBoardUrl = wbUrl;
            }
            // String.replace swaps every occurrence of sharingIp, including any inside the path or
            // query.
            serviceUrl = serviceUrl.replace(sharingIp,newWhiteBoardUrl);

            L.i("rebuild white board url : " + serviceUrl);
        }

        try {
            URI uri = new URI(serviceUrl);
            // A false result skips the wait for what 5, so the open request (or the end message
            // when no start is pending) is sent right away.
            if (!wsClient.connect(uri)) {
                if (pendingOpen) {
                    pendingOpen = false;
                    sendOpenWhiteBoard();
                } else {
                    sendEndMessage();
                }
            }
        } catch (URISyntaxException e) {
            // The logged text is the URL before the host rewrite; no connection is made, and
            // pendingOpen stays set.
            L.w("fail to construct uri for " + url.toString());
        }
    }

}
