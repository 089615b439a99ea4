/*
 * Bridges app-wide bus messages to the call engine: the object subscribes on the EventBus to the
 * codes listed in getInterest, and handleMsg turns each code into a CallModuleProcessor call, such
 * as rebuilding and applying a Provision, placing or answering a call, or forwarding network
 * state. The constructor builds the engine with this object as its callback, binds a
 * CallSdkJniListener to a dedicated handler thread and that engine, applies layout and audio
 * settings, and only then registers on the bus. callIndex is set when a call is placed or
 * accepted, and it is shared by the message cases and public methods that act on the current call.
 * Most remaining public methods forward a single call to the engine.
 */
package app.call.module;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;
import android.os.Message;
import android.text.TextUtils;
import android.util.ThreadedHandler;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.sdk.model.AnswerCallParams;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vulture.module.call.sdk.CallSdkJniListener;

import app.call.core.EventBus;
import app.call.core.EventObserver;
import app.call.engine.CallModuleProcessor;
import app.call.model.SettingsContract;

public class CallModule implements CallModuleProcessor.CallModuleCallback, EventObserver
{
    /**
     * Settings source read on every provision rebuild and when placing a call; logSigVersion also
     * writes the signaling version back into it.
     */
    private final SettingsContract callEnvironment;
    private final CallModuleProcessor engine;
    /**
     * Index of the current call, written by case 3000 from placeCall's result and by
     * handleIncomingCallAnswer on accept; read by cases 3091, 3113, 3110, 3111, 3082 and 5000 and
     * by several public methods. It is 0 until one of those writes happens.
     */
    private int callIndex;
    /**
     * Created in the constructor and set to null by release, so nothing on this object may use it
     * after release.
     */
    protected CallSdkJniListener jniListener;

    public CallModule(Context context, SettingsContract cameraStatus)
    {
        this.callEnvironment = cameraStatus;
        // The handler thread named CallModuleThread is created here and handed only to the JNI
        // listener.
        ThreadedHandler thread = ThreadedHandler.create("CallModuleThread", 0);
        // The engine takes this object as its CallModuleCallback, and it must exist before the
        // listener, which is built around it.
        this.engine = new CallModuleProcessor(context, cameraStatus, this);
        this.jniListener = new CallSdkJniListener(thread, this.engine);

        this.engine.applyNemoAppLayout();
        this.engine.applyAudioFeature();
        // Registration comes last, so bus messages reach handleMsg only after the engine and
        // listener exist and the initial layout and audio settings are applied.
        EventBus.getInstance().register(this);
    }

    /**
     * Reached from message 3067, whose obj must be a ContentStateInfo. Only the IDLE and RECEIVING
     * states are told apart, and no branch changes any state; every other value falls to the last
     * branch.
     */
    private void handleContentState(Message msg)
    {
        ContentStateInfo info = (ContentStateInfo) msg.obj;
        if ("CONTENT_STATE_IDLE".equals(info.getState()))
        {
            L.i("CallModule", "on content share stop");
        }
        else if ("CONTENT_STATE_RECEIVING".equals(info.getState()) )
        {
            L.i("CallModule", "on receiving content");
        }
        else
        {
            L.i("CallModule", "ignore other content state, state is " + info.getState());
        }
    }

    /**
     * Picks uplink and downlink limits from the 4161 flag and hands them to the engine as one JSON
     * object through setLanguageType. When net is true both limits are 1024 * 500 = 512000;
     * otherwise both are 1024 * 1000 * 10 = 10240000. The L suffix makes each map value a Long.
     */
    private void saveBandwidthLimit(boolean net)
    {
        L.i("CallModule", "save net=" + net);
        Map<String, Object> kvs = new HashMap<>(2);
        if (net)
        {
            kvs.put("KEY_DBA_UP_LINK_LIMIT", 1024 * 500L);
            kvs.put("KEY_DBA_DOWN_LINK_LIMIT", 1024 * 500L);
        }
        else
        {
            kvs.put("KEY_DBA_UP_LINK_LIMIT", 1024 * 1000L * 10);
            kvs.put("KEY_DBA_DOWN_LINK_LIMIT", 1024 * 1000L * 10);
        }

        engine.setLanguageType(JsonUtil.toJson(kvs));
    }

    /**
     * Builds a Provision from the current settings, hands it to the engine, then posts message
     * 4167 on the EventBus. It runs for messages 4000, 4006 and 4036, and each run rebuilds the
     * whole provision from scratch.
     */
    private void updateProvision()
    {
        L.i("CallModule", "updateProvision");
        String deviceIdentifier = callEnvironment.getDeviceUri();
        String deviceName = callEnvironment.getDeviceDisplayName();
        // The resolution argument is always 0; the device type is filled from getRxResolution just
        // below.
        long resolution = 0;
        long version = callEnvironment.getDeviceId();

        Provision provision = new Provision(deviceIdentifier, deviceName, resolution, version);
        provision.setDeviceType(this.callEnvironment.getRxResolution());
        provision.setEnableIce(true);
        provision.setEnableOpus(true);
        provision.setEnableMulti720P(true);
        provision.setToggleCustomLayout(true);
        L.i("CallModule", "updateProvision, userConfig:" + this.callEnvironment.getUserConfig());
        // The security key never appears in clear here: the text shows six asterisks when a key is
        // set and an empty string when it isn't.
        L.i("CallModule", "updateProvision, getSecurityKey:"
                + (TextUtils.isEmpty(this.callEnvironment.getSecurity()) ? "" : "******"));
        L.i("CallModule", "updateProvision, getMatrixApplicationServer:"
                + (this.callEnvironment.getServerConfig() == null ? "" : this.callEnvironment.getServerConfig().getMatrixApplicationServer()));
        // A missing server config yields an empty application server string rather than null.
        provision.setMatrixApplicationServer(this.callEnvironment.getServerConfig() != null ? this.callEnvironment.getServerConfig().getMatrixApplicationServer() : "");
        UserConfig config = this.callEnvironment.getUserConfig();
        // This value picks one of the three branches below; anything other than 320_180 or
        // 640_360, null included, takes the last one.
        String videoResMode = this.callEnvironment.getMaxResolutionTx();
        L.i("CallModule", "alex video config MaxResolutionTx is: " + videoResMode);

        // getUserConfig must return a non-null config here, since this line dereferences it.
        provision.setEnableBulkRoster(config.isEnableBulkRoster());

        Gson gson = new GsonBuilder().create();
        // Each branch starts from the user's media config JSON and then writes the pvtx keys, so
        // the resolution, encoder list and frame rate set here override same-named keys from that
        // JSON. For 320_180 the encoder groups are [320_180] at 15 fps.
        if ("320_180".equals(videoResMode))
        {
            Map<String, Object> videoConfig = new HashMap<>();
            String mediaConfigStr = config.getMediaConfig();
            // An empty or unparsable media config leaves only the three pvtx keys; a parse error
            // is reported and the provision is still built.
            if (!TextUtils.isEmpty(mediaConfigStr)) {
                try {
                    Map<String, Object> configMap = (Map<String, Object>) JsonUtil.toObject(mediaConfigStr, new TypeToken<Map<String, Object>>() {}.getType());
                    videoConfig.putAll(configMap);

                } catch (Exception e) {
                    L.i("CallModule", "json format fail: " + e.getMessage());
                }
            }
            // The same list object goes both into the media config map and into the provision's
            // encoder groups.
            List<String> videoProvisionEncoders = new ArrayList<>(Collections.singletonList("320_180"));
            videoConfig.put("pvtxResolution", "320_180");
            videoConfig.put("pvtxEncoderGroups", videoProvisionEncoders);
            videoConfig.put("pvtxFrameRate", 15);

            provision.setEncoderGroups(videoProvisionEncoders);
            provision.setMediaConfig(gson.toJson(videoConfig));
        }
        else if ("640_360".equals(videoResMode))
        {
            Map<String, Object> videoConfig = new HashMap<>();
            String mediaConfigStr = config.getMediaConfig();
            if (!TextUtils.isEmpty(mediaConfigStr)) {
                try {
                    Map<String, Object> configMap = (Map<String, Object>) JsonUtil.toObject(mediaConfigStr, new TypeToken<Map<String, Object>>() {}.getType());
                    videoConfig.putAll(configMap);

                } catch (Exception e) {
                    L.i("CallModule", "json format fail: " + e.getMessage());
                }
            }
            // 640_360 adds the lower tier: groups [320_180, 640_360], still at 15 fps.
            List<String> videoProvisionEncoders = new ArrayList<>(Arrays.asList("320_180", "640_360"));
            videoConfig.put("pvtxResolution", "640_360");
            videoConfig.put("pvtxEncoderGroups", videoProvisionEncoders);
            videoConfig.put("pvtxFrameRate", 15);

            provision.setEncoderGroups(videoProvisionEncoders);
            provision.setMediaConfig(gson.toJson(videoConfig));
        }
        else// 其它情况
        {
            // Default tier: 1280_720 with all three encoder groups, [320_180, 640_360, 1280_720],
            // at 30 fps.
            Map<String, Object> newEncoderConfig = new HashMap<>();
            String mediaConfigStr = config.getMediaConfig();
            if (!TextUtils.isEmpty(mediaConfigStr))
            {
                try
                {
                    Map<String, Object> configMap = (Map<String, Object>) JsonUtil.toObject(mediaConfigStr, new TypeToken<Map<String, Object>>()
                    {
                    }.getType());
                    newEncoderConfig.putAll(configMap);
                }
                catch (Exception e)
                {
                    L.i("CallModule", "json format fail: " + e.getMessage());
                }
            }
            List<String> newProvisionEncoders = new ArrayList<>(Arrays.asList("320_180", "640_360", "1280_720"));
            newEncoderConfig.put("pvtxResolution", "1280_720");
            newEncoderConfig.put("pvtxEncoderGroups", newProvisionEncoders);
            newEncoderConfig.put("pvtxFrameRate", 30);

            provision.setEncoderGroups(newProvisionEncoders);
            provision.setMediaConfig(gson.toJson(newEncoderConfig));
        }
        // Face detection and remote SDK settings are copied only from a non-null config.
        if (config != null) {
            provision.setEnableFaceDetect(config.getEnableFaceDetect());
            provision.setRemoteSDKConfig(config.getRemoteSDKConfig());
        }
        String securityKey = this.callEnvironment.getSecurity();
        provision.setSecurityKey(securityKey);
        provision.setUiNeedSpeakers(this.callEnvironment.isUiNeedSpeakers());
        provision.setEnableFaceRecognize(this.callEnvironment.isFaceRecognizeEnabled());

        // set socks Proxy
        String socksproxyIp = this.callEnvironment.getSocketProxyIp();
        // Each SOCKS proxy field is set only when non-empty, so an empty setting leaves that
        // Provision field as it was after construction.
        if (!TextUtils.isEmpty(socksproxyIp))
        {
            provision.setSocksProxyIp(socksproxyIp);
        }
        String socksproxyport = this.callEnvironment.getSocketProxyPort();
        if (!TextUtils.isEmpty(socksproxyport))
        {
            provision.setSocksProxyPort(socksproxyport);
        }
        String socksproxyUsername = this.callEnvironment.getSocketProxyUserName();
        if (!TextUtils.isEmpty(socksproxyUsername))
        {
            provision.setSocksProxyUserName(socksproxyUsername);
        }
        String socksproxyPassword = this.callEnvironment.getSocketProxyPassword();
        if (!TextUtils.isEmpty(socksproxyPassword))
        {
            provision.setSocksProxyPassword(socksproxyPassword);
        }
        // The engine receives the provision before 4167 is posted, so that message only goes out
        // after the new provision is applied.
        this.engine.applyProvision(provision);
        Message newProvisionMsg = Message.obtain();
        newProvisionMsg.what = 4167;
        EventBus.getInstance().sendMessage(newProvisionMsg);
    }

    /**
     * Dispatches each subscribed code to the engine. The switch cases are the same 26 codes listed
     * in getInterest; any other code only reaches the default branch.
     */
    @Override
    public void handleMsg(Message msg)
    {
        L.i("CallModule", "[handleMessage start]: " + msg.what);
        switch (msg.what)
        {
            case 4000:
            case 4006:
                updateProvision();
                break;

            case 4036:
                updateProvision();
                break;

            // 4005 resets the engine's provision without building a new one.
            case 4005:
                this.engine.resetProvision();
                break;

            case 3000:
                // msg.obj must be a HashMap. micMute, videoMute, hide_id and
                // supportSubtitleLanguage must be present as Boolean values, because unboxing a
                // missing entry throws NullPointerException.
                HashMap<String, Object> callData = (HashMap<String, Object>) msg.obj;

                // caller_number is added so that it travels inside the serialized call data handed
                // to placeCall.
                callData.put("caller_number", this.callEnvironment.getCallNumber());

                String remoteURI = (String) callData.get("callee_uri");
                String conferencePass = (String) callData.get("password");
                boolean isMicOff = (Boolean) callData.get("micMute");
                boolean isCamOff = (Boolean) callData.get("videoMute");
                boolean hidden = (Boolean) callData.get("hide_id");
                String scheduleId = (String) callData.get("scheduledEventId");
                boolean mediaEncryption = (Boolean) callData.get("supportSubtitleLanguage");
                String callNumber = (String) callData.get("displayname");
                // Every field must be read before this clear(). clear() empties the sender's map,
                // including caller_number added above, so the map is serialized before it.
                String callDataJson = JsonUtil.toJson(callData);
                callData.clear();
                // The returned index becomes the current call for later messages and methods.
                this.callIndex = this.engine.placeCall(remoteURI, conferencePass, callDataJson, isMicOff,
                        isCamOff, hidden, scheduleId, mediaEncryption, callNumber);
                break;

            // Both codes are subscribed but consumed with no action, which keeps them out of the
            // default branch.
            case 3081:
            case 3083:
                break;

            case 3044:
                // arg1 is the call index and arg2 is passed as the third argument, the same order
                // sendFarEndControl uses.
                this.engine.controlFarEndHardware(msg.arg1, (FECCCommand) msg.obj, msg.arg2);
                break;

            case 3067:
                handleContentState(msg);
                break;
            case 3078:
                engine.setContentSupported(Booleans.i2b(msg.arg1));
                break;
            case 3091:
                // Acts on the stored callIndex, so it targets whichever call was last placed or
                // accepted.
                engine.changeCallMode(this.callIndex, Booleans.i2b(msg.arg1));
                break;
            case 1000:
                // Code 1000 carries the state posted by NetworkReceiver.sendNetworkState.
                engine.setNetworkState((android.util.xy1_2) msg.obj);
                break;
            case 2000:
                L.i("CallModule", "PUSH_STATE_CHANGED: " + msg.arg1 + ", obj: " + msg.obj);
                // A null obj is passed on as a null address.
                engine.setPushState(Booleans.i2b(msg.arg1), msg.obj != null ? (InetAddress) msg.obj : null);
                break;
            case 4161:
                // arg1 selects between the two bandwidth presets in saveBandwidthLimit.
                saveBandwidthLimit(Booleans.i2b(msg.arg1));
                break;
            case 4166:
                // msg.obj must be a String; it goes to the same engine method that
                // saveBandwidthLimit uses.
                engine.setLanguageType((String) msg.obj);
                break;
            case 3096:
                engine.forceLayoutTarget(msg.arg1);
                break;
            case 3113:
                engine.sendDtmf(this.callIndex, (String) msg.obj, (String) msg.obj);
                break;
            case 3110:
                L.i("CallModule", "user drop callModule index == " + this.callIndex + "remoteUri==" + (String) msg.obj);
                engine.startRecording(this.callIndex, (String) msg.obj);
                L.i("CallModule", "user drop callModule index == " + this.callIndex + "remoteUri==" + (String) msg.obj);
                break;
            case 3111:
                engine.stopRecording(this.callIndex, (String) msg.obj);
                break;
            case 3095:
                // msg.obj must be an AnswerCallParams; its index becomes callIndex only when the
                // call is accepted.
                AnswerCallParams params = (AnswerCallParams) msg.obj;
                handleIncomingCallAnswer(params.callInfo, params.accept, params.replace, params.index);
                break;
            case 3085:
                Map<String, Object> hangupInfo = (Map<String, Object>) msg.obj;
                // Both entries are passed exactly as read from the map, with no defaults supplied.
                this.engine.dropCurrentCall((String) hangupInfo.get("hangup_reason"), (Boolean) hangupInfo.get("hangup_end_record"));
                break;
            case 3082:
                // Ends the stored current call, not one named in the message.
                this.engine.endCall(callIndex, (String) msg.obj);
                break;

            case 2005:
                L.i("CallModule", "WS_SIGNALING");
                // String payloads and byte arrays go to separate engine methods; any other obj
                // type, including null, is dropped.
                if (msg.obj instanceof String) {
                    engine.sendCallMessage(msg.obj.toString());
                } else if (msg.obj instanceof byte[]) {
                    engine.sendCallMessageBytes((byte[]) msg.obj);
                }
                break;

            case 4125:
                engine.switchCamera(msg.arg1);
                break;
            case 4160:
                engine.setNewFcEnabled(msg.arg1);
                break;
            case 5000:
                // arg1 and arg2 become the two mute flags, obj is the media type string, and no
                // remote name is given, unlike startAudioStream.
                engine.requestMediaMute(this.callIndex, Booleans.i2b(msg.arg1), Booleans.i2b(msg.arg2), (String) msg.obj, null);
                break;
            default:

                L.d("CallModule", "unHandle msg = " + msg.what);
                break;
        }
        L.i("CallModule", "[handleMessage end]: " + msg.what);
    }

    public boolean isReady()
    {
        return engine != null && engine.hasActiveCall();
    }

    public boolean isConnected()
    {
        return engine != null && engine.isAudioStreamRunning();
    }

    public boolean isInCall()
    {
        return engine != null && engine.isVideoStreamRunning();
    }

    public boolean isSessionActive()
    {
        return engine.isAudioReady();
    }

    public void stopCall()
    {
        engine.releaseAudioStream();
    }

    /**
     * The JNI listener is released before the engine and its field is cleared, so a second call
     * throws NullPointerException on jniListener.
     */
    public void release()
    {
        jniListener.release();
        jniListener = null;
        engine.release();
    }


    /**
     * Starts the engine's local preview; logThreadState is the method that stops it.
     */
    public void reset()
    {
        this.engine.startLocalPreview();
    }

    /**
     * Besides reporting the current thread's state, this stops the local preview whenever an
     * engine exists.
     */
    public void logThreadState()
    {
        L.i("CallModule", "state:: " + Thread.currentThread().getState());
        if (this.engine != null)
        {
            this.engine.stopLocalPreview();
        }
    }

    /**
     * Unlike message 3111, this targets the caller's index rather than the stored callIndex.
     */
    public void stopRecord(int callIndex, String conf)
    {
        L.i("CallModule", "stopRecord for " + callIndex + "stopRecord" + conf);
        engine.stopRecording(callIndex, conf);
    }

    public void setLocalVideoMute(boolean mute)
    {
        engine.setAudioStreamEnabled(mute);
    }

    public void setMicMute(boolean mute)
    {
        engine.setAudioPeakMeter(mute);
    }

    public void setVideoEnabled(boolean enabled)
    {
        if (this.engine != null)
        {
            this.engine.setVideoEnabled(enabled);
        }
    }

    /**
     * Copies the engine's signaling version into the settings, so callEnvironment holds that value
     * after this runs.
     */
    public void logSigVersion()
    {
        if (this.engine != null)
        {
            String sigVersion = engine.getSigVersion();
            L.i("CallModule", "sig version: " + sigVersion);
            callEnvironment.setSigVersion(sigVersion);
        }
    }

    public void setSpeakerMute2(boolean isMute)
    {
        engine.setSpeakerMute(isMute);
    }

    public Map<String, Object> getStatistics()
    {
        return engine.getStatistics();
    }

    public NewStatisticsInfo getNewStatistics()
    {
        return engine.getStatisticsDetail();
    }

    /**
     * Codes this observer subscribes to on the EventBus, each with a case in handleMsg. 1000 comes
     * from NetworkReceiver; 4167, which updateProvision sends, is not in the list.
     */
    @Override
    public Integer[] getInterest()
    {
        return new Integer[]{3113, 3044, 3110, 3111, 4005, 4006, 3000, 3081, 3095, 3082, 3085, 3078, 3083, 4000, 4036,
                4125, 5000, 3091, 3096, 3067, 4161, 4160, 4166, 1000, 2000, 2005};
    }

    public void startMedia()
    {
        if (this.engine != null)
        {
            this.engine.queryGpuInfo();
        }
    }

    public void setMediaMode(int mediaType)
    {
        if (this.engine != null)
        {
            this.engine.startAnnotation(mediaType);
        }
    }

    public String getSignalingVersion()
    {
        return engine.getVideoStreamId();
    }

    public void setAudioEnabled(boolean start)
    {
        if (this.engine != null)
        {
            this.engine.setSpeakersEnabled(start);
        }
    }

    public void setSendVideo(boolean sendVideo)
    {
        if (this.engine != null)
        {
            this.engine.setAudioOnlyMode(sendVideo);
        }
    }

    /**
     * Returns -1 when there is no engine; otherwise it returns the engine's video stream state.
     */
    public int getMediaState()
    {
        if (this.engine != null)
        {
            return this.engine.getVideoStreamState();
        }
        return -1;
    }

    public void setBitrate(int bitrate)
    {
        if (this.engine != null)
        {
            this.engine.stopWhiteboard(bitrate);
        }
    }

    public void setFrameRate(int frameRate)
    {
        if (this.engine != null)
        {
            this.engine.startWhiteboard(frameRate);
        }
    }

    /**
     * 0 until a call is placed or accepted.
     */
    public int getCallIndex()
    {
        return callIndex;
    }

    public void setMediaModeIndex(int mode)
    {
        if (this.engine != null)
        {
            this.engine.stopAnnotation(mode);
        }
    }

    /**
     * Returns the session for the stored callIndex, or null when there is no engine.
     */
    public CallSession getCallSession()
    {
        if (this.engine == null)
        {
            return null;
        }

        return engine.getSession(callIndex);
    }

    public void setDataEnabled(boolean isMicDataEnabled)
    {
        if (this.engine != null)
        {
            this.engine.setMicDataByAeEnabled(isMicDataEnabled);
        }
    }

    public void setRecordingEnabled(boolean recordingEnabled)
    {
        if (this.engine != null)
        {
            this.engine.setFaceRecognitionEnabled(recordingEnabled);
        }
    }

    public void setQuality(int quality)
    {
        if (this.engine != null)
        {
            this.engine.setAudioVolume(quality);
        }
    }

    /**
     * Accepting makes the given index the current call before the engine answers. Rejecting ends
     * that call with the fixed string STATE:200 and leaves the stored callIndex unchanged.
     */
    private void handleIncomingCallAnswer(CallInfo info, boolean accept, boolean needReplaceParticipant, int callIndex)
    {
        L.i("CallModule", "handleIncomingCallAnswer: " + accept +" replace: "+ needReplaceParticipant);
        if (accept)
        {
            this.callIndex = callIndex;
            this.engine.acceptCall(callIndex, info, needReplaceParticipant);
        }
        else
        {
            this.engine.endCall(callIndex, "STATE:200");
        }
    }

    public void startNetworkMonitor() {
        this.engine.startNetworkMonitor();
    }

    /**
     * Targets the stored callIndex with the fixed media type MeidaType_Audio; message 5000 makes
     * the same engine call with a type taken from the message.
     */
    public void startAudioStream(boolean mute, boolean muted, String remoteName) {
        this.engine.requestMediaMute(this.callIndex, mute, muted, "MeidaType_Audio", remoteName);
    }

    /**
     * Uses the given index, unlike message 3110, which uses the stored callIndex.
     */
    public void startRecord(int callIndex, String conf)
    {
        L.i("CallModule", "startRecord for " + callIndex + "startRecord" + conf);
        engine.startRecording(callIndex, conf);
    }
    public void setCustomLayout(CustomLayout customLayout) {
        L.i("CallModule", "set custom layout : " + customLayout);
        this.engine.applyCustomLayout(customLayout);
    }

    /**
     * Makes the same engine call as message 3044, with the index and third argument supplied
     * directly.
     */
    public void sendFarEndControl(int callIndex, FECCCommand command, int pvmpId)
    {
        L.i("CallModule", "user CallModule farEndHardwareControl " + callIndex + "command==" + command + "angle==" + pvmpId);
        engine.controlFarEndHardware(callIndex, command, pvmpId);
    }


    /**
     * Goes through the same engine method as message 3113, but here the caller chooses the index
     * and both strings.
     */
    public void sendMessage(int callIndex, String messageContent, String contentType)
    {
        engine.sendDtmf(callIndex, messageContent, contentType);
    }

    public void stopMedia()
    {
        if (this.engine != null)
        {
            this.engine.stopAudioStream();
        }
    }

    public void sendContent(int callIndex, String remoteName, int localContent, int contentSubType)
    {
        if (this.engine != null)
        {
            this.engine.setVirtualBackgroundMode(callIndex, remoteName, localContent, contentSubType);
        }
    }

    public void setPeerState(String filePath, int effectIndex)
    {
        if (this.engine != null)
        {
            this.engine.setVideoEffect(filePath, effectIndex);
        }
    }

    public void reportGpuInfo(GpuInfoResult info)
    {
        if (this.engine != null)
        {
            this.engine.setEnabledGpus(info);
        }
    }

    public void setRemoteInfo(String proxy, int port, String username, String pwd)
    {
        if (this.engine != null)
        {
            this.engine.validateSocksProxy(proxy, port, username, pwd);
        }
    }

    public void setVideoSize(int callIndex, int width, int height, boolean force)
    {
        if (this.engine != null)
        {
            this.engine.startDualStream(callIndex, width, height, force);
        }
    }

    public void setEncodeParams(int minBitrate, int maxBitrate, int force)
    {
        if (this.engine != null)
        {
            this.engine.stopDualStream(minBitrate, maxBitrate, force);
        }
    }

    public void setVideoLayout(int stackStatus, int force)
    {
        this.engine.requestRoster(stackStatus, force);
    }

    public void setVolume(int force)
    {
        if (this.engine != null)
        {
            this.engine.setVideoMode(force);
        }
    }

    public void startScreenShare(MediaProjection mediaProjection)
    {
        this.engine.setMediaProjection(mediaProjection);
    }

    public void setRosterList(List<String> rosterList)
    {
        this.engine.subscribeRoster(rosterList);
    }

    public void setAudioListener(AudioDataListener listener)
    {
        if (this.engine != null)
        {
            this.engine.setAudioDataListener(listener);
        }
    }

    public void setAudioOnly(boolean enable)
    {
        if (this.engine != null)
        {
            this.engine.setElectronicBadge(enable);
        }
    }

    public void setStreamEnabled(int type, boolean enable)
    {
        if (this.engine != null)
        {
            this.engine.detectFace(type, enable);
        }
    }

    public void setSubscriptions(Integer[] subscriptions)
    {
        if (this.engine != null)
        {
            this.engine.setRequestedCapabilities(subscriptions);
        }
    }

    /**
     * The frame buffer and its metadata go to the engine unchanged; with no engine the frame is
     * dropped.
     */
    public void sendVideoFrame(byte[] imageData, int imageSize, int channelIndex, int pixelFormat, int resolutionWidth, boolean isScreenShare)
    {
        if (this.engine != null)
        {
            this.engine.sendVideoFrame(imageData, imageSize, channelIndex, pixelFormat, resolutionWidth, isScreenShare);
        }
    }

    public void sendAudioFrame(byte[] audioData, int audioSize, int sampleRate)
    {
        if (this.engine != null)
        {
            this.engine.sendAudioFrame(audioData, audioSize, sampleRate);
        }
    }


}
