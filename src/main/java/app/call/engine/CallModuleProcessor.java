/*
 * Turns call SDK observer callbacks into Message objects posted on the app EventBus, and keeps a
 * SparseArray of CallSession objects keyed by call index. Most callbacks only copy their payload
 * into a Message with a numeric what code. Call-state, exception, replace and incoming-call
 * callbacks also add, update or remove sessions. When the last session is removed, the audio and
 * camera controllers are closed and code 3212 is posted. Outgoing control methods update the
 * session first and then forward to ICallSdk, AudioModule or CameraOrientationHelper. Network
 * state set by the app goes to the SDK only while the websocket is reported connected.
 */
package app.call.engine;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.xy1_2;

import app.audio.AudioModule;
import app.call.core.EventBus;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.CdrEvent;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.LayoutChange;
import com.valvirex.module.call.data.MuteFlag;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.model.CallReplaceEvent;
import com.valvirex.module.call.camera.CameraOrientationHelper;
import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;
import com.valvirex.util.Optionals;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vulture.module.call.nativemedia.NativeDataSourceManager;
import vulture.module.call.sdk.CallSdkImpl;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.CallSdkJniListener;
import vulture.module.call.sdk.ICallSdk;
import vulture.module.call.sdk.ICallSdkObserver;

import app.call.model.SettingsContract;

/**
 * Call engine processor that bridges CallSdk events with app call state.
 */
public class CallModuleProcessor implements ICallSdkObserver {
    private static final String TAG = "CallModuleProcessor";

    /**
     * Set in the constructor and nulled by release(); the constructor reads assets from it.
     */
    private Context context;
    /**
     * Last state passed to setNetworkState. updatePushState may replace it with a new xy1_2 built
     * from its xy1 and the websocket's remote address. It is sent to the SDK only while
     * websocketConnected is true.
     */
    private xy1_2 networkState;
    /**
     * Chooses in notifyNetworkChanged whether the SDK gets networkState or the fixed xy1_2.xy3
     * value.
     */
    private boolean websocketConnected;
    private ICallSdk callSdk;

    /**
     * Becomes true the first time setVideoEffect gets an id other than "BeautyNone" or
     * "FilterNone", and nothing shown here resets it. So the forced 1280x720 stream request runs
     * once per instance.
     */
    private boolean videoEffectEnabled;
    /**
     * When true, changeCallMode and requestMediaMute keep the camera muted whatever video state is
     * asked for.
     */
    private boolean audioOnlyMode;
    private AudioModule audioStreamController;
    private CameraOrientationHelper videoController;
    /**
     * Sessions keyed by call index. addSession throws on a duplicate index, while createSession
     * and onCallReplace overwrite with put. hasActiveCall, hasConnectedCall and hasOutgoingCall
     * scan the values with valueAt.
     */
    private final SparseArray<CallSession> sessions;
    /**
     * Layout list from the previous onLayoutChanged. It lets the next call detect a change from
     * every tile observing to at least one tile not observing.
     */
    private ArrayList<SDKLayoutInfo> lastLayoutInfos = null;
    /**
     * Stream id from the most recent onVideoStreamRequested. It is null until the SDK first
     * requests a stream, and sendVideoFrame and setVideoEffect tag their work with it.
     */
    private String videoStreamId;
    private SettingsContract videoConfig;

    /**
     * Builds the SDK wrapper and the audio and camera controllers, which both share the same
     * SettingsContract. It then loads the face-detection model and video-effect LUT from the app
     * assets and clears any virtual background callback in the native data source.
     */
    public CallModuleProcessor(Context context, SettingsContract videoConfig, CallModuleCallback callback) {
        sessions = new SparseArray<>();

        callSdk = new CallSdkImpl();
        this.context = context;
        this.videoConfig = videoConfig;
        audioStreamController = new AudioModule(context, videoConfig);
        videoController = new CameraOrientationHelper(context, videoConfig);
        CallSdkJni.initFaceDetectModel(this.context.getAssets());
        NativeDataSourceManager.setVirtualBgCallback(null, false);
        NativeDataSourceManager.setVideoEffectLut(this.context.getAssets());
    }

    /**
     * Like most callbacks below, this only wraps the payload in a pooled Message under a fixed
     * what code and posts it on the EventBus singleton.
     */
    @Override
    public void onAiCaptionInfo(AICaptionInfo aiCaptionInfo) {
        Message message = Message.obtain();
        message.what = 3119;
        message.obj = aiCaptionInfo;

        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onAiFaceRecv(String facesStr) {
        L.i(TAG, "onAiFaceRecv:" + facesStr);
        Message message = Message.obtain();
        message.what = 3116;
        message.obj = facesStr;
        // Message.getData() creates the Bundle on demand, so this log reports whether a Bundle is
        // returned, not whether one was filled.
        L.i(TAG, "onAiFaceRecv, " + (message.getData() == null));
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onAnnotationStateChanged(CallSdkJniListener.AnnotationStateChanged annotationStateChanged) {
        L.e(TAG, "onAnnotationStateChanged: " + annotationStateChanged.toString());
        Message msg = Message.obtain();
        msg.what = 3207;
        msg.obj = annotationStateChanged;
        EventBus.getInstance().sendMessage(msg);
    }

    /**
     * The four audio-stream callbacks pass the SDK's parameter map straight to AudioModule, which
     * owns capture and playback for the stream.
     */
    @Override
    public void onAudioStreamReceived(Map<String, String> params) {
        audioStreamController.handleStreamReceived(params);
    }

    @Override
    public void onAudioStreamReleased(Map<String, String> params) {
        audioStreamController.handleStreamReleased(params);
    }

    @Override
    public void onAudioStreamRemoved(Map<String, String> params) {
        audioStreamController.handleStreamRemoved(params);
    }

    @Override
    public void onAudioStreamRequested(Map<String, String> params) {
        audioStreamController.handleStreamRequested(params);
    }

    @Override
    public void onBulkRosterChanged(CallSdkJniListener.BulkRosterInfo bulkRosterInfo) {
        Message message = Message.obtain();
        message.what = 3211;
        message.obj = bulkRosterInfo;
        EventBus.getInstance().sendMessage(message);
    }

    /**
     * Reports an SDK call exception for a known session and tears down outgoing sessions. Incoming
     * sessions stay in the map until a state callback removes them.
     */
    @Override
    public void onCallException(int callIndex, String[] preferredMediaType, String reason) {
        ensureInitialized();
        CallSession callSession = sessions.get(callIndex);
        // Exceptions for an index this class does not track are dropped without posting anything.
        if (callSession == null) {
            L.i(TAG, "session is null");
            return;
        }
        // A reason matching "NO_MEDIA_EXCEPTION" (any letter case) is only logged: no 3024 event
        // is posted and the session is kept.
        if ("NO_MEDIA_EXCEPTION".equalsIgnoreCase(reason)) {
            L.i(TAG, "CMP, handleCallException, NO_MEDIA_EXCEPTION");
            return;
        }
        Message msg = Message.obtain();
        // A Bundle carries both the reason and the session's meetingId, so listeners can tell
        // which meeting failed.
        msg.what = 3024;
        Bundle bundle = new Bundle();
        bundle.putString("reason", reason);
        bundle.putString("meetingId", callSession.meetingId());
        msg.obj = bundle;
        EventBus.getInstance().sendMessage(msg);
        // Only outgoing sessions are removed here. removeSession runs before setState, so the
        // state change lands on a session that is no longer in the map. If it was the last
        // session, removeSession also closes the media controllers and posts 3212.
        if (callSession.isOutgoing()) {
            removeSession(callIndex);
            callSession.setState("CALL_STATE_DISCONNECTED");
        }
    }

    /**
     * Moves a session from the old call index to the new one and marks it connected. If the old
     * index is unknown, it creates a connected session with type 1 and call mode 0 for the new
     * index. Either way it posts 3076 with the new index and meetingId, then tells the audio
     * controller the call is connected.
     */
    @Override
    public void onCallReplace(CallReplaceEvent callReplaceEvent) {
        CallSession session = sessions.get(callReplaceEvent.oldCallIndex);
        if (session != null) {
            L.i(TAG, "oldSession: " + session);
            // The remove runs before the put, so when old and new index are equal the session is
            // simply re-added under the same key.
            sessions.remove(callReplaceEvent.oldCallIndex);
            session.setState("CALL_STATE_CONNECTED");
            L.i(TAG, "newSession: " + session);
            sessions.put(callReplaceEvent.callIndex, session);
        } else {
            CallSession newSession = new CallSession(callReplaceEvent.callIndex, callReplaceEvent.remoteUri, 1, 0, "CALL_STATE_CONNECTED");
            L.i(TAG, "newSessions: " + newSession);
            sessions.put(callReplaceEvent.callIndex, newSession);
        }
        Message msg = Message.obtain();
        msg.what = 3076;
        msg.arg1 = callReplaceEvent.callIndex;
        msg.obj = callReplaceEvent.meetingId;
        EventBus.getInstance().sendMessage(msg);
        audioStreamController.onCallState("CALL_STATE_CONNECTED");
    }

    /**
     * Applies an SDK state change to a known session; unknown indices are only logged. On
     * disconnect the session is removed. Other states are stored, CONNECTED may carry extra JSON
     * with meeting options, and the final state goes to the audio controller and the EventBus
     * under 3004.
     */
    @Override
    public void onCallStateChanged(int callIndex, String callState, String reason, String remoteUri, String pIdentify, String vcNumber, String extraInformation) {
        ensureInitialized();
        CallSession callSession = sessions.get(callIndex);
        L.i(TAG, "onCallStateChanged session: " + callSession);
        L.i(TAG, "onCallStateChanged callIndex: " + callIndex + ", state: " + callState);
        if (callSession != null) {
            // meetingId is overwritten with the remote URI on every state change, not only when
            // the call first connects.
            callSession.setMeetingId(remoteUri);
            callSession.setState(callState);
            callSession.setReason(reason);
            callSession.setVcNumber(vcNumber);
            L.i(TAG, "onCallStateChanged call session: " + callSession.toString());
            if ("CALL_STATE_DISCONNECTED".equals(callState)) {
                Message messageDis = Message.obtain();
                messageDis.what = 3004;
                // The session's state is already DISCONNECTED here, so hasActiveCall ignores it.
                // arg1 tells listeners whether any other call is still active. Example: with one
                // session, arg1 is 0; with a second connected session, arg1 is 1.
                messageDis.arg1 = Booleans.b2i(hasActiveCall());
                messageDis.obj = callSession;
                EventBus.getInstance().sendMessage(messageDis);

                // Removes the session and may unmute the mic (see handleCallDisconnect). The audio
                // controller then hears DISCONNECTED only when no other session is still active,
                // so a remaining call keeps its audio path.
                handleCallDisconnect(callIndex, reason, callSession);
                if (!hasActiveCall()) {
                    L.i(TAG, "isCalling handlerCallStateChanged: " + callState);
                    audioStreamController.onCallState(callState);
                }
                L.i(TAG, "onCallStateChanged: session size " + sessions.size());
            } else {
                // Each of the three keys below is parsed in its own try block. A missing key or
                // bad nested JSON makes getString or getBoolean throw, which skips only that
                // block. Invalid top-level JSON leaves obj null and skips all three.
                if ("CALL_STATE_CONNECTED".equals(callState) && !TextUtils.isEmpty(extraInformation)) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(extraInformation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        try {
                            String props = obj.getString("confAuxProperties");
                            if (!TextUtils.isEmpty(props)) {
                                JSONObject propsObj = new JSONObject(props);
                                // Example: {"confAuxProperties":"{\"inoutReminder\":true}"}
                                // subscribes to in/out reminders through the SDK.
                                boolean inoutReminder = propsObj.getBoolean("inoutReminder");
                                setInOutReminder(inoutReminder);
                            }
                        } catch (JSONException e) {
                        }
                        try {
                            String waitingRoomProps = obj.getString("waitingRoomProps");
                            if (!TextUtils.isEmpty(waitingRoomProps)) {
                                JSONObject propsObj = new JSONObject(waitingRoomProps);
                                int waitingState = propsObj.getInt("waitingState");
                                String reasonStr = propsObj.getString("reason");
                                // waitingState 1 overrides the CONNECTED state just set with
                                // WAITING. The reason becomes MEETING_ROOM_UN_START when reasonStr
                                // is exactly "SIG:721", and MEETING_ROOM_WAITING otherwise. The
                                // SDK is switched to call mode 7 with the session's current mute
                                // flags; the session's own callMode is not changed.
                                if (1 == waitingState) {
                                    callSession.setState("CALL_STATE_WAITING");
                                    if ("SIG:721".equals(reasonStr)) {
                                        callSession.setReason("MEETING_ROOM_UN_START");
                                    } else {
                                        callSession.setReason("MEETING_ROOM_WAITING");
                                    }
                                    callSdk.changeCallMode(callIndex, 7, callSession.isMicMute(), callSession.isVideoMute());
                                } else {
                                    // Any other waitingState asks the SDK to return to the
                                    // session's stored call mode, keeping the same mute flags.
                                    callSdk.changeCallMode(callIndex, callSession.callMode(), callSession.isMicMute(), callSession.isVideoMute());
                                }
                            }
                        } catch (JSONException e) {
                        }
                        try {
                            String mpvc = obj.getString("mpvc");
                            callSession.setMpvc(mpvc);
                        } catch (JSONException e) {
                        }
                    }
                }
                // Uses the session's state after the JSON handling, so the audio controller sees
                // WAITING rather than CONNECTED when the waiting room applied.
                audioStreamController.onCallState(callSession.state());
                L.i(TAG, "not disconnected state: " + callSession.toString());
                // Unlike the disconnect branch, arg1 is not set. Message.obtain() returns a
                // cleared message, so arg1 is 0 here.
                Message message = Message.obtain();
                message.what = 3004;
                message.obj = callSession;
                EventBus.getInstance().sendMessage(message);
            }

        }
    }

    @Override
    public void onConfCall(int callIndex, CallInfo callInfo) {
    }

    @Override
    public void onConfMgmtStateChanged(CallSdkJniListener.ConferenceMuteStateInput conferenceMuteStateInput) {
        Message message = Message.obtain();
        message.what = 3103;
        message.obj = conferenceMuteStateInput;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onConfereeStateChanged(String command, boolean result, String next) {
    }

    @Override
    public void onContentStateChanged(ContentStateInfo contentStateInfo) {
        L.e(TAG, "content info = " + contentStateInfo.toString());
        Message message = Message.obtain();
        message.what = 3067;
        message.obj = contentStateInfo;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onDualStreamStateChanged(int callIndex, int state, int reason, String mediaType, int duration) {
        // The bundle keys follow parameter order, not parameter names: reason is stored as
        // "dualStreamMode", mediaType as "dualStreamReason" and duration as "dualStreamType".
        // Receivers must read the keys the same way.
        L.i("onDualStreamStateChange: callIndex " + callIndex + " state "+state+" mode "+reason+" reason "+mediaType);
        Message message = Message.obtain();
        message.what = 3115;
        message.getData().putInt("callIndex",callIndex);
        message.getData().putInt("dualStreamState",state);
        message.getData().putInt("dualStreamMode",reason);
        message.getData().putString("dualStreamReason",mediaType);
        message.getData().putInt("dualStreamType",duration);
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onEventReport(String eventInfo) {
        Message message = Message.obtain();
        message.what = 3029;
        message.obj = eventInfo;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onGPUInfoResult(GpuInfoResult gpuInfoResult) {
        Message message = Message.obtain();
        message.what = 3205;
        message.obj = gpuInfoResult;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onIMNotification(int callIndex, String type, String values) {
        Message msg = Message.obtain();
        msg.what = 3112;
        // The bundle keys are spelled "nofitication_type" and "nofitication_values", and receivers
        // must use those exact strings.
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("nofitication_type", type);
        msg.getData().putString("nofitication_values", values);
        EventBus.getInstance().sendMessage(msg);
    }

    @Override
    public void onInOutReminder(CallSdkJniListener.InOutReminder inOutReminder) {
        Message message = Message.obtain();
        message.what = 3204;
        message.obj = inOutReminder;
        EventBus.getInstance().sendMessage(message);
    }


    /**
     * The only synchronized method here. Two incoming calls delivered on different threads are
     * added and checked for busy one at a time.
     */
    @Override
    public synchronized void onIncommingCall(int callIndex, CallInfo callInfo, boolean fromSdk) {
        L.i(TAG, "onIncommingCall: " + callIndex);
        // The append field is parsed as a JSON string map to get "caller_number". Bad JSON, or a
        // null map that causes a NullPointerException, is caught and leaves the caller number
        // unset.
        String preferredMedia = callInfo.getAppend();
        try {
            Map<String, String> preferredMediaTypeMap = (Map<String, String>) JsonUtil.toObject(preferredMedia,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            callInfo.setCallerNumber(preferredMediaTypeMap.get("caller_number"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parses the common string in the same way to get "displayNum". A parse failure here does
        // not affect the caller number set above.
        String disPlayNumStr = callInfo.getCommonStr();
        try {
            Map<String, String> displayNumMap = (Map<String, String>) JsonUtil.toObject(disPlayNumStr,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            callInfo.setDisplayNum(displayNumMap.get("displayNum"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // hasActiveCall is sampled before the new session is added, so the new call does not count
        // itself as an existing call.
        boolean isCalling = hasActiveCall();
        // Throws IllegalStateException if the index is already tracked. This method does not catch
        // it, so no event is posted in that case.
        addSession(callIndex, callInfo);

        // Busy rule: if another call is active but none is connected (for example, an outgoing
        // call still PROCESSING), the new call is ended with reason "busy" and no incoming event
        // is posted. endCall then removes the session locally or asks the SDK to end it.
        if (isCalling && !hasConnectedCall()) {
            endCall(callIndex, "busy");
        } else {
            Message message = Message.obtain();
            // With a connected call, the new call is posted as 3201 (call waiting during a call);
            // otherwise it is posted as 3104. arg1 carries fromSdk as 0/1 and arg2 carries the
            // index.
            if (hasConnectedCall()) {
                L.i(TAG, "in call coming call");
                message.what = 3201;
            } else {
                L.i(TAG, "normal coming call");
                message.what = 3104;
            }
            message.arg1 = Booleans.b2i(fromSdk);
            message.arg2 = callIndex;
            message.obj = callInfo;
            EventBus.getInstance().sendMessage(message);
        }
    }

    /**
     * Tracks layout updates. When the previous layout had every tile in "kLayoutStateObserving"
     * and the new one does not, the first connected session in call mode 3 is set to mode 0
     * locally and 3083 is posted with its index. Every update is then stored and posted as a
     * LayoutChange under 3025.
     */
    @Override
    public void onLayoutChanged(boolean receiving, boolean sending, boolean active, int layoutMode, ArrayList<SDKLayoutInfo> layoutInfo) {
        if (!Optionals.isEmtpy(layoutInfo)) {
            // An empty or absent previous list counts as not observing, so the very first layout
            // update can never trigger the mode change.
            final boolean lastObservering = !Optionals.isEmtpy(lastLayoutInfos) ? allLayoutsObserving(lastLayoutInfos) : false;
            final boolean observering = allLayoutsObserving(layoutInfo);
            if (lastObservering && !observering) {
                for (int index = 0; index < sessions.size(); ++index) {
                    CallSession session = sessions.valueAt(index);
                    if (session != null && "CALL_STATE_CONNECTED".equals(session.state()) && 3 == session.callMode()) {
                        session.setCallMode(0);
                        Message msg = Message.obtain();
                        msg.what = 3083;
                        msg.arg1 = session.callIndex;
                        EventBus.getInstance().sendMessage(msg);
                        // The break ensures only one session is switched per layout change. No SDK
                        // call is made; only the session and listeners are updated.
                        break;
                    }

                }
            }
        }
        // The new list is stored even when empty. An empty update therefore resets the baseline,
        // and the next non-empty update cannot trigger the switch.
        lastLayoutInfos = layoutInfo;
        L.i(TAG, "layout info is " + layoutInfo.toString());
        Message message = Message.obtain();
        message.what = 3025;
        message.obj = new LayoutChange(receiving, sending, active, layoutMode, layoutInfo);
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onLocalFaceDetected(String facesStr) {
        L.i(TAG, "onLocalFaceDetected:" + facesStr);
        Message message = Message.obtain();
        message.what = 3117;
        message.obj = facesStr;
        L.i(TAG, "onLocalFaceDetected, " + (message.getData() == null));
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onNetworkIndicatorLevel(int level) {
        L.e(TAG, "onNetworkIndicatorLevel level=" + level);
        Message message = Message.obtain();
        message.what = 3106;
        message.arg1 = level;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onRecordStatusNotification(Map<String, String> mapParams) {
        Message message = Message.obtain();
        message.what = 3005;
        message.obj = mapParams;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onRecordingStateChanged(Map<String, String> result) {
        Message message = Message.obtain();
        message.what = 3108;
        message.obj = result;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onRosterChanged(CallSdkJniListener.PostRosterInfo rosterInfo) {
        Message message = Message.obtain();
        message.what = 3026;
        message.obj = rosterInfo;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onSpeakersChanged(CallSdkJniListener.Speakers speakers) {
        L.e(TAG, "onSpeakersChanged: " + speakers.toString());
        Message msg = Message.obtain();
        msg.what = 3202;
        msg.obj = speakers;
        EventBus.getInstance().sendMessage(msg);
    }

    @Override
    public void onUpdateCapability(CallSdkJniListener.ReportMergeCaps reportMergeCaps) {
        Message message = Message.obtain();
        message.what = 3210;
        message.obj = reportMergeCaps;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onVideoStatusChange(int videoStatus) {
        L.e(TAG, "onVideoStatusChange videoStatus=" + videoStatus);
        Message message = Message.obtain();
        message.what = 3107;
        message.arg1 = videoStatus;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void onVideoStreamInfo(CallSdkJniListener.VideoStreamInfo videoStreamInfo) {
        L.e(TAG, "onVideoStreamInfo: " + videoStreamInfo.toString());
        Message msg = Message.obtain();
        msg.what = 3208;
        msg.obj = videoStreamInfo;
        EventBus.getInstance().sendMessage(msg);
    }

    @Override
    public void onVideoStreamReleased(String streamId) {
    }

    /**
     * Records the stream id and asks the camera for a stream. If the longer side is under 1280,
     * the request is raised to 1280x720 at 30 fps and the requested fps is dropped. Example:
     * 640x360@15 becomes 1280x720@30, while 1920x1080@25 and 720x1280 pass through unchanged.
     */
    @Override
    public void onVideoStreamRequested(String streamId, int videoWidth, int videoHeight, float fps) {
        videoStreamId = streamId;
        L.i(TAG, "onVideoStreamRequested videoMaxResolutionTx: " + videoConfig.getVideoMaxResolutionTx());
        if (Math.max(videoWidth, videoHeight) < 1280) {
            videoController.requestVideoStream(streamId, 1280, 720, 30f);
        } else {
            videoController.requestVideoStream(streamId, videoWidth, videoHeight, fps);
        }
    }

    @Override
    public void onWhiteboardStateChanged(String whiteboardUrl) {
        Message message = Message.obtain();
        message.what = 3093;
        message.obj = whiteboardUrl;
        EventBus.getInstance().sendMessage(message);
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        Log.i("CallModuleProcessor", "print setSpeakerMute-->mute =" + mute);
        audioStreamController.setSpeakerMute(mute);
    }

    /**
     * Starts an outgoing call and returns its new index before the SDK reports any state. Any
     * connected call is first dropped through dropCurrentCall with reason "STATE:200" as a remote
     * drop.
     */
    public int placeCall(String remoteUri, String callMode, String confPassword, boolean muteMic, boolean muteVideo, boolean moveMachineCrop, String meetingId, boolean supportSubtitleLanguage, String displayName) {
        ensureInitialized();
        if (hasConnectedCall()) {
            dropCurrentCall("STATE:200", true);
        }
        int callIndex = callSdk.generateCallIndex();
        // The session is created with type 0, call mode 0 and state CALL_STATE_INIT. hasActiveCall
        // does not count INIT, so the call is not treated as active until the SDK reports a later
        // state.
        CallSession session = createSession(callIndex, 0, 0, remoteUri, muteMic, muteVideo);
        session.setScheduledEventId(meetingId);
        session.setSupportSubtitleLanguage(supportSubtitleLanguage);
        session.setDisplayName(displayName);
        // Mic mute goes in flag type 0 and video mute in flag type 2. The same values are also
        // kept on the session for later changeCallMode calls.
        List<MuteFlag> muteFlags = new ArrayList<>();
        muteFlags.add(new MuteFlag(0, muteMic));
        muteFlags.add(new MuteFlag(2, muteVideo));
        callSdk.startCall(callIndex, remoteUri, null, 0, callMode, confPassword, "app_contact", muteFlags, moveMachineCrop, meetingId);
        return callIndex;
    }

    public void applyAudioFeature() {
        callSdk.setAudioFeature(1, 478, 100);
    }

    public void applyNemoAppLayout() {
        ensureInitialized();
        callSdk.setLayoutConfig("kLayoutModeNemoApp");
    }

    public boolean isAudioStreamRunning() {
        return audioStreamController.isBluetoothConnected();
    }

    /**
     * Counts CONNECTED, PROCESSING, OFFERING and IDLE sessions as active. INIT, WAITING and
     * DISCONNECTED sessions do not count, so a call in the waiting room does not block a new
     * incoming call as busy.
     */
    public boolean hasActiveCall() {
        int size = sessions.size();
        for (int index = 0; index < size; ++index) {
            CallSession callSession = sessions.valueAt(index);
            if ("CALL_STATE_CONNECTED".equals(callSession.state()) ||
                    "CALL_STATE_PROCESSING".equals(callSession.state()) ||
                    "CALL_STATE_OFFERING".equals(callSession.state()) ||
                    "CALL_STATE_IDLE".equals(callSession.state())
            ) {
                return true;
            }
        }
        return false;
    }

    public boolean isVideoStreamRunning() {
        if (videoController != null) {
            return videoController.isRunning();
        }
        return false;
    }

    /**
     * Only CONNECTED counts. A session moved to WAITING by its extra JSON is not connected for
     * placeCall or the busy rule.
     */
    public boolean hasConnectedCall() {
        int size = sessions.size();
        for (int index = 0; index < size; ++index) {
            CallSession callSession = sessions.valueAt(index);
            if ("CALL_STATE_CONNECTED".equals(callSession.state())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAudioReady() {
        return audioStreamController.isMicMuted();
    }

    /**
     * True when any tracked session reports isOutgoing. handleCallDisconnect uses it to decide
     * whether to restore the mic.
     */
    public boolean hasOutgoingCall() {
        int size = sessions.size();
        for (int index = 0; index < size; index++) {
            CallSession callSession = sessions.valueAt(index);
            if (callSession != null && callSession.isOutgoing()) {
                return true;
            }
        }
        return false;
    }

    public void resetProvision() {
        // Sends a Provision with null fields and -1 values through applyProvision. It is
        // serialized to JSON and passed to setConfig like any other provision.
        applyProvision(new Provision(null, null, -1l, -1l));
    }

    public void releaseAudioStream() {
        audioStreamController.restartCapture();
    }

    /**
     * Sends a one-key JSON object such as {"enableFaceRecognize":true} to setConfig.
     * setSpeakersEnabled, setElectronicBadge and setLanguageType use the same one-key pattern.
     */
    public void setFaceRecognitionEnabled(boolean enabled) {
        Map<String, Object> extras = new HashMap<>(1);
        extras.put("enableFaceRecognize", enabled);
        callSdk.setConfig(JsonUtil.toJson(extras));

    }

    /**
     * Drops the context, releases both media controllers and clears the layout baseline and every
     * session. No SDK end-call is issued for sessions still in the map.
     */
    public void release() {
        context = null;
        audioStreamController.release();
        videoController.release();
        if (lastLayoutInfos != null) {
            lastLayoutInfos.clear();
            lastLayoutInfos = null;
        }
        sessions.clear();
    }

    public void forceLayoutTarget(int participantID) {
        L.i(TAG, "setLayoutForceTarget called, participantID=" + participantID);
        callSdk.setLayoutForceTarget(participantID);
    }

    public void setAudioStreamEnabled(boolean enabled) {
        audioStreamController.setMicMute(enabled);
    }

    public void startAnnotation(int state) {
        callSdk.annotationStart(state);
    }

    public void setContentSupported(boolean supported) {
        callSdk.setContentSupport(supported);
    }

    public Map<String, Object> getStatistics() {
        return callSdk.getStatistics();
    }

    public NewStatisticsInfo getStatisticsDetail() {
        return callSdk.getStatisticsInfo();
    }

    public void setSpeakersEnabled(boolean enabled) {
        Map<String, Object> extras = new HashMap<>(1);
        extras.put("uiNeedSpeakers", enabled);
        callSdk.setConfig(JsonUtil.toJson(extras));
    }

    public void startLocalPreview() {
        videoController.start();
    }

    public void stopLocalPreview() {
        if (videoController != null) {
            videoController.stop();
        }
    }

    public void setAudioVolume(int volume) {
        if (audioStreamController != null) {
            audioStreamController.setSpeakerDevice(volume);
        }
    }

    public void queryGpuInfo() {
        callSdk.getGpusInfo();
    }

    public void setAudioPeakMeter(boolean enabled) {
        callSdk.setAudioPeakMeterEnabled(enabled);
    }

    public String getVideoStreamId() {
        return videoStreamId;
    }

    public void stopAnnotation(int state) {
        callSdk.annotationStop(state);
    }

    public void stopWhiteboard(int state) {
        callSdk.whiteboardStop(state);
    }

    private void setInOutReminder(boolean enabled) {
        callSdk.subscribeInOutReminder(enabled);
    }

    public void stopRecording(int callIndex, String result) {
        ensureInitialized();
        callSdk.stopRecording(callIndex, result);
    }

    /**
     * Only rotations 0, 2 and 3 reach the camera controller; 1 and any other value leave the
     * current rotation unchanged.
     */
    public void setVideoMode(int screenRotation) {
        switch (screenRotation) {
            case 0:
                videoController.setRotation(0);
                break;
            case 2:
                videoController.setRotation(2);
                break;
            case 3:
                videoController.setRotation(3);
                break;
            default:
                break;
        }
    }

    public String getSigVersion() {
        return callSdk.getSigVersion();
    }

    public void startWhiteboard(int state) {
        callSdk.whiteboardStart(state);
    }

    public void setVideoEnabled(boolean enabled) {
        if (videoController != null) {
            videoController.setFlipped(enabled);
        }
    }

    public void setMicDataByAeEnabled(boolean enabled) {
        callSdk.setMicDataByAEEnabled(enabled);
    }

    /**
     * SparseArray.remove does nothing for an unknown key. The emptiness check still runs, so
     * removing from an already empty map closes the controllers and posts 3212 again.
     */
    private void removeSession(int callIndex) {
        L.i(TAG, "onSessionRemove called, callIndex=" + callIndex);
        sessions.remove(callIndex);
        // Teardown happens only when the map becomes empty: audio closed, camera closed and
        // destroyed, then 3212 posted. With two calls, ending one leaves both controllers running.
        if (sessions.size() == 0) {
            audioStreamController.close();
            videoController.close();
            videoController.destroy();
            Message message = Message.obtain();
            message.what = 3212;
            EventBus.getInstance().sendMessage(message);
        }
    }

    /**
     * Without a camera controller, the call returns before audioOnlyMode is recorded. The flag is
     * later read by changeCallMode and requestMediaMute to keep the camera muted.
     */
    public void setAudioOnlyMode(boolean audioOnly) {
        if (videoController == null) {
            return;
        }
        audioOnlyMode = audioOnly;
        if (audioOnlyMode) {
            videoController.muteCamera();
            videoController.stop();
        } else {
            videoController.unmuteCamera();
            videoController.start();
        }
    }

    public void detectFace(int callIndex, boolean enable) {
        callSdk.faceDetect(callIndex, enable);
    }

    public void switchCamera(int cameraIndex) {
        L.e(TAG, "try to switch camera");
        videoController.switchCamera(cameraIndex);
    }

    public void setNewFcEnabled(int enabled) {
        callSdk.setAudioConfig("enableNewFc", enabled);
    }

    public void notifyBooleanState(boolean state) {
        Message message = Message.obtain();
        message.what = 3203;
        message.obj = state;
        EventBus.getInstance().sendMessage(message);
    }

    public void startRecording(int callIndex, String remoteUri) {

        L.i(TAG, "user drop callModuleProcessor index == " + callIndex + "remoteUri==" + remoteUri);
        ensureInitialized();
        callSdk.startRecording(callIndex, remoteUri, false);
    }

    public void startAudioStream() {
        audioStreamController.handleContentAudioStop();
    }

    public void notifyStringEvent(String stringEvent) {
        Message message = Message.obtain();
        message.what = 3206;
        message.obj = stringEvent;
        EventBus.getInstance().sendMessage(message);
    }

    public void setLanguageType(String language) {
        L.i(TAG, "set config call, config: " + language);
        Map<String, Object> extras = new HashMap<>();
        extras.put("languageType", language);
        callSdk.setConfig(JsonUtil.toJson(extras));
    }

    public void stopAudioStream() {
        audioStreamController.stopCapture();
    }

    public int getVideoStreamState() {
        if (videoController != null) {
            return videoController.getCameraId();
        }
        return -1;
    }

    /**
     * A session whose remote is null or empty is removed locally without involving the SDK. Any
     * other index, including an unknown one, is ended through the SDK. Such a session is marked
     * DISCONNECTED but stays in the map until onCallStateChanged reports the disconnect and
     * removes it.
     */
    public void endCall(int callIndex, String reason) {
        L.i(TAG, "user drop call index == " + callIndex);
        CallSession callSession = sessions.get(callIndex);
        if (callSession != null && TextUtils.isEmpty(callSession.getRemote())) {
            removeSession(callIndex);
        } else {
            callSdk.endCall(callIndex, reason);
            if (callSession != null) {
                callSession.setState("CALL_STATE_DISCONNECTED");
            }
        }
    }

    /**
     * Switches a known session between audio (1) and video (0). The camera is muted for audio, and
     * unmuted for video unless audioOnlyMode is set. The SDK is told before the session's callMode
     * is updated.
     */
    public void changeCallMode(int callIndex, boolean isAudioView) {
        CallSession callSession = sessions.get(callIndex);
        if (callSession == null) {
            L.i(TAG, "changeCallModule callSession is null");
            return;
        }
        // 1 is the audio call mode, 0 the video call mode
        final int callMode = isAudioView ? 1 : 0;
        int oldCallMode = callSession.callMode();

        // A request for the mode already held is ignored. A session in any other mode, such as 3
        // or 7, always proceeds. Example: old mode 3 with isAudioView false switches to 0 and
        // unmutes the camera.
        if (1 == callMode) {
            if (1 == oldCallMode) {
                L.e(TAG, "ignore this request because is already in audioMode and callMode is " + oldCallMode);
                return;
            }
            videoController.muteCamera();
        } else {
            if (oldCallMode == 0) {
                L.e(TAG, "ignore this request because is already in videoMode and callMode is " + oldCallMode);
                return;
            }
            if (audioOnlyMode) {
                videoController.muteCamera();
            } else {
                videoController.unmuteCamera();
            }
        }

        callSdk.changeCallMode(callIndex, callMode, callSession.isMicMute(), callSession.isVideoMute());
        callSession.setCallMode(callMode);
    }

    /**
     * Ends every tracked session: sessions with an empty remote are removed locally, and the
     * others are ended through the SDK with the given reason and remote-drop flag.
     */
    public void dropCurrentCall(String reason, boolean isRemoteDrop) {
        int sessionSize = sessions.size();
        L.i(TAG, "dropCurrentCall sessions size == " + sessionSize);
        // With nothing to end, a placeholder session (index 0, empty remote, DISCONNECTED) is
        // posted under 3004, so listeners still get a disconnect event.
        if (sessionSize == 0) {
            CallSession newSession = new CallSession(0, "", 0, 0, "CALL_STATE_DISCONNECTED");
            Message message = Message.obtain();
            message.what = 3004;
            message.obj = newSession;
            EventBus.getInstance().sendMessage(message);
            return;
        }
        // The loop runs from the last position down because removeSession shrinks the array. Going
        // backwards keeps the positions of entries not yet visited valid for keyAt.
        for (int i = sessionSize - 1; i >= 0; i--) {
            CallSession callSession = sessions.get(sessions.keyAt(i));
            L.i(TAG, "dropCurrentCall callSession: " + callSession);
            if (callSession != null && TextUtils.isEmpty(callSession.getRemote())) {
                removeSession(sessions.keyAt(i));
            } else {
                callSdk.endCall(sessions.keyAt(i), reason, isRemoteDrop);
            }
        }
    }

    public void acceptCall(int callIndex, CallInfo callInfo, boolean muteVideo) {
        callSdk.acceptCall(callIndex, callInfo.getRemoteURI(), callInfo.getCallMode(), muteVideo);
    }

    /**
     * Registers an incoming session with type 1. Its meetingId comes from the remote URI, and its
     * call mode and initial state come from the CallInfo. A duplicate index throws
     * IllegalStateException instead of overwriting.
     */
    public void addSession(int callIndex, CallInfo callInfo) {
        ensureInitialized();
        CallSession callSession = sessions.get(callIndex);
        if (callSession != null) {
            throw new IllegalStateException("call index is duplicated: " + callIndex);
        }
        int callMode = callInfo.getCallMode();
        String meetingId = callInfo.getRemoteURI();
        String state = callInfo.getCallState();
        callSession = new CallSession(callIndex, meetingId, 1, callMode, state);
        sessions.put(callIndex, callSession);
    }

    public void controlFarEndHardware(int callIndex, FECCCommand cmd, int params) {
        L.i(TAG, " farEndHardwareControl user drop callModuleProcessor index == " + callIndex + "command==" + cmd + "angle==" + params);
        callSdk.farEndHardwareControl(callIndex, cmd, params);
    }

    public void sendDtmf(int callIndex, String remoteUri, String key) {
        callSdk.sendDtmf(callIndex, remoteUri, key);
    }

    public void setElectronicBadge(boolean enabled) {
        Map<String, Object> extras = new HashMap<>(1);
        extras.put("electronicBadge", enabled);
        callSdk.setConfig(JsonUtil.toJson(extras));
    }

    /**
     * Stores the new state and pushes it at once. The SDK receives it only if the websocket is
     * already connected; otherwise it receives xy1_2.xy3.
     */
    public void setNetworkState(xy1_2 networkState) {
        ensureInitialized();
        this.networkState = networkState;
        notifyNetworkChanged();
    }

    /**
     * Ignored until setNetworkState has stored a non-null state. In that case the websocket flag
     * is not updated either.
     */
    public void updatePushState(boolean connected, InetAddress remoteIp) {
        ensureInitialized();
        if (networkState == null) {
            return;
        }
        websocketConnected = connected;
        L.i(TAG, "onPushStateChanged mNetworkState: " + networkState);
        // With a connected websocket and a usable remote address, networkState is rebuilt with the
        // same xy1 and remoteIp as xy2. This happens when xy2 is missing or its host address
        // differs ignoring case; an equal address keeps the existing object.
        if (websocketConnected && remoteIp != null && !TextUtils.isEmpty(remoteIp.getHostAddress())) {
            if (networkState.xy2 == null
                    || !remoteIp.getHostAddress().equalsIgnoreCase(networkState.xy2.getHostAddress())) {
                L.i(TAG, "onPushStateChanged: reset localAddress according to websocket callback. original is "
                        + (networkState.xy2 == null ? "" : networkState.xy2.getHostAddress())
                        + ", current is " + remoteIp.getHostAddress());
                networkState = new xy1_2(networkState.xy1, remoteIp);
            }
        }
        notifyNetworkChanged();
    }

    /**
     * Sends the stored state while the websocket is connected, and the fixed xy1_2.xy3 value
     * otherwise. Every network or push change goes through here.
     */
    public void notifyNetworkChanged() {
        xy1_2 syncNetworkState = xy1_2.xy3;
        if (websocketConnected) {
            syncNetworkState = networkState;
        }
        callSdk.notifyNetworkChanged(syncNetworkState);
    }

    /**
     * Returns true only if every entry's video state equals "kLayoutStateObserving". An empty list
     * returns true, which is why onLayoutChanged checks for emptiness first. The loop walks a copy
     * of the list.
     */
    public static boolean allLayoutsObserving(ArrayList<SDKLayoutInfo> previous) {
        for (SDKLayoutInfo info : new ArrayList<>(previous)) {
            if (!"kLayoutStateObserving".equals(info.getLayoutVideoState())) {
                return false;
            }
        }
        return true;
    }

    /**
     * After removal, if no outgoing or connected session remains and the ended session had its mic
     * muted, the audio controller's mic is unmuted. A later call then does not start muted from
     * the old session.
     */
    private void handleCallDisconnect(int callIndex, String reason, CallSession callSession) {
        L.i(TAG, "onCallDisconnect called, callIndex=" + callIndex);
        removeSession(callIndex);
        if (!hasOutgoingCall() && !hasConnectedCall() && callSession != null && callSession.isMicMute()) {
            audioStreamController.setMicMute(false);
        }
    }

    /**
     * Unlike addSession, this puts without checking, so an index already in the map is replaced.
     * Mute flags are stored before the session becomes visible in the map.
     */
    private CallSession createSession(int callIndex, int type, int callMode, String meetingId, boolean muteMic, boolean muteVideo) {
        CallSession callSession = new CallSession(callIndex, meetingId, type, callMode, "CALL_STATE_INIT");
        callSession.setMicMute(muteMic);
        callSession.setVideoMute(muteVideo);
        sessions.put(callIndex, callSession);
        L.i(TAG, "onSessionCreated callMode " + callMode + ", session size: " + sessions.size());
        return callSession;
    }


    public void sendCallMessage(String message) {
        callSdk.notifyCallMsgReceived(message);
    }

    public void sendCallMessageBytes(byte[] data) {
        callSdk.notifyCallMsgReceived(data);
    }

    public void setVirtualBackgroundMode(int mode, String path, int strength, int scenecut) {
        // A null path is passed to native code as an empty string.
        NativeDataSourceManager.setVirtualBgMode(mode, path == null ? "" : path, strength, scenecut);
    }

    /**
     * The first effect other than "BeautyNone" or "FilterNone" also asks the camera for 1280x720
     * at 30 fps on the current stream. After that only the effect and strength are forwarded.
     */
    public void setVideoEffect(String id, int strength) {
        if (!id.equals("BeautyNone") && !id.equals("FilterNone") && !videoEffectEnabled) {
            videoEffectEnabled = true;
            videoController.requestVideoStream(videoStreamId, 1280, 720, 30f);
        }
        NativeDataSourceManager.setVideoEffect(id, strength);
    }

    public void setEnabledGpus(GpuInfoResult gpuInfoResult) {
        callSdk.setEnableGPUs(gpuInfoResult);
    }

    public void validateSocksProxy(String serverAddress, int serverPort, String username, String password) {
        callSdk.validateSocksProxy(serverAddress, serverPort, username, password);
    }

    public void startDualStream(int callIndex, int dualStreamEnable, int mode, boolean supportH264) {
        callSdk.dualStreamStart(callIndex, dualStreamEnable, mode, supportH264);
    }

    public void stopDualStream(int callIndex, int disableDualStream, int type) {
        callSdk.dualStreamStop(callIndex, disableDualStream, type);
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        audioStreamController.handleContentAudioStart(mediaProjection);
    }

    public void subscribeRoster(List<String> maps) {
        callSdk.subscribeRoster(maps);
    }

    public void requestRoster(int index, int size) {
        callSdk.requestRoster(index, size);
    }

    public void applyCustomLayout(CustomLayout customLayout) {
        callSdk.customLayout(customLayout);
    }

    /**
     * The Provision object is serialized to JSON and passed whole to setConfig, the same entry
     * point used by the one-key settings above.
     */
    public void applyProvision(Provision provision) {
        L.i(TAG, "onProvisionChanged:" + JsonUtil.toJson(provision));
        callSdk.setConfig(JsonUtil.toJson(provision));
    }

    public void setRequestedCapabilities(Integer[] capabilities) {
        callSdk.setRequestCapability(capabilities);
    }

    /**
     * Applies a local mute for a media type. The camera or mic controller is updated, the session
     * flag is stored when the session exists, the SDK is informed, and 3084 is posted with arg1
     * set to mute as 0/1 and obj set to the media type. Unknown media types are only logged.
     */
    public void requestMediaMute(int callIndex, boolean mute, boolean isMuteLocal, String mediaType, String reason) {
        CallSession callSession = sessions.get(callIndex);
        L.i(TAG, "requestMediaMute: " + callSession + "   mediaType:" + mediaType);
        if (callSession == null) {
            L.e(TAG, "ignore requestMediaMute: session is null, callIndex: " + callIndex);
        }
        switch (mediaType) {
            case "MeidaType_PeopleVideo":
                L.i(TAG, "request video mute call, mute == " + mute);
                // In audio-only mode the camera is always muted, even for an unmute request. The
                // session and SDK still record the requested value.
                if (!audioOnlyMode) {
                    if (mute) {
                        videoController.muteCamera();
                    } else {
                        videoController.unmuteCamera();
                    }
                } else {
                    videoController.muteCamera();
                }

                if (callSession != null) {
                    callSession.setVideoMute(mute);
                }

                // Video mute always reaches the SDK, with a null reason.
                callSdk.mute(callIndex, mediaType, mute, null);
                Message msg = Message.obtain();
                msg.what = 3084;
                msg.arg1 = Booleans.b2i(mute);
                msg.obj = mediaType;
                EventBus.getInstance().sendMessage(msg);
                break;
            case "MeidaType_Audio":
                if (callSession != null) {
                    callSession.setMicMute(mute);
                }
                audioStreamController.setMicMute(mute);
                L.i(TAG, "request audio mute call, mute == " + mute);
                String audioOperate = mute ? "microphone mute" : "microphone unmute";
                // The SDK gets a text event for the mic change. The SDK mute call carrying the
                // reason is made only when isMuteLocal is true; the local mic controller is
                // updated either way.
                callSdk.setAudioEvent(audioOperate);
                if (isMuteLocal) {
                    callSdk.mute(callIndex, mediaType, mute, reason);
                }
                Message msg2 = Message.obtain();
                msg2.what = 3084;
                msg2.arg1 = Booleans.b2i(mute);
                msg2.obj = mediaType;
                EventBus.getInstance().sendMessage(msg2);
                break;
            default:
                L.i(TAG, "requestMediaMute: unknown media type: " + mediaType);
                break;
        }
    }

    public void setAudioDataListener(AudioDataListener audioDataListener) {
        if (audioStreamController != null) {
            audioStreamController.setAudioDataListener(audioDataListener);
        }
    }

    /**
     * Returns null for an unknown index. Any exception from the lookup is logged and also turns
     * into null.
     */
    public CallSession getSession(int sessionId) {
        try {
            return sessions.get(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void sendVideoFrame(byte[] data, int width, int height, int rotation, int format, boolean mirror) {
        // Raw frames are tagged with the last stream id the SDK requested, so frames sent before
        // the first onVideoStreamRequested carry a null id.
        videoController.putVideoRawData(videoStreamId, data, width, height, rotation, format, mirror);
    }

    /**
     * Hands externally captured PCM data to the audio controller along with its sample rate and
     * channel count.
     */
    public void sendAudioFrame(byte[] data, int sampleRate, int channels) {
        audioStreamController.onAudioData(data, sampleRate, channels);
    }

    private void ensureInitialized() {

    }

    @Override
    public void onCDRReport(CdrEvent event) {
    }

    @Override
    public void onCallEventReport(int callIndex, String eventType, String eventValue) {
    }

    public interface CallModuleCallback {

    }
}
