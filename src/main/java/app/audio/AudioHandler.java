/*
 * Drives call audio. It starts and stops microphone capture, screen-content capture and playback
 * as the call connects and disconnects, binds stream events to their sources, and decides the
 * output route. Stream events carry a datasourceKey: 0 is the people/microphone stream, 2 the
 * content stream, and any other value an extra stream. Route and mode decisions all go through
 * resumeAudioState, which reads speakerDevice, playing, contentActive and the headset state,
 * applies them to the AudioManager and posts the chosen device on the EventBus. Headset and focus
 * events arrive through the two listener interfaces and update that state before calling it.
 */
package app.audio;

import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.call.core.EventBus;
import app.call.model.SettingsContract;

import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.NemoSDK;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioHandler implements HeadsetManager.RouteListener, AudioFocusManager.FocusListener {

    /**
     * Set whenever content audio is asked to start, even if no projection was given.
     */
    private final AtomicBoolean contentStarted = new AtomicBoolean(false);

    /**
     * True only while content capture was started with a projection. While true, resumeAudioState
     * keeps the mode at MODE_NORMAL.
     */
    private final AtomicBoolean contentActive = new AtomicBoolean(false);

    private final AudioCapture capture;

    private final ContentAudioCapture contentProjector;

    private final AudioManager audioManager;

    private final AudioPlay dataSourceHub;

    private final HeadsetManager routeMonitor;

    private final AudioFocusManager focusManager;

    /**
     * Read once from config. When true, microphone frames arrive through onAudioData, and this
     * class never starts or stops the internal capture.
     */
    private final boolean externalCapture;

    private final SettingsContract config;

    /**
     * True from CALL_STATE_CONNECTED until CALL_STATE_DISCONNECTED. It selects communication mode
     * and allows speaker or bluetooth routing.
     */
    private boolean playing = false;

    private boolean micMuted = false;

    private boolean outputMuted = false;

    /**
     * Output mute state saved at the first focus loss. On regaining focus, the output is unmuted
     * only if this is false.
     */
    private boolean resumeAfterFocus = false;

    /**
     * Set on focus loss and on disconnect; cleared on connect and on regaining focus. It stops
     * repeated loss events from overwriting resumeAfterFocus.
     */
    private boolean focusLost = false;

    /**
     * Last state reported by onRouteChanged, kept only for logging; -1 until the first event.
     */
    private int headsetState = -1;

    // 0 unknown, 1 speaker, 2 earpiece, 3 bluetooth, 4 wired headset
    private int speakerDevice = 0;

    /**
     * Number of frames passed to onAudioData, used only to thin out logging.
     */
    private long frameCount = 0;

    /**
     * Makes itself the single listener of the shared HeadsetManager and AudioFocusManager, so a
     * later AudioHandler takes over their events. The dump settings are applied to the shared
     * AudioDumper before any capture object is built.
     */
    public AudioHandler(Context context, SettingsContract config) {
        this.config = config;
        this.externalCapture = config.isAudioRawEnabled();
        AudioDumper.getInstance().init(context);
        AudioDumper.getInstance().setEnabled(config.isAudioDumpEnabled());
        this.capture = new AudioCapture(context);
        this.dataSourceHub = new AudioPlay();
        this.contentProjector = new ContentAudioCapture(context);
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        L.i("AudioHandler", "AudioHandler Constructor: manufacture = " + Build.MANUFACTURER + ", model = " + Build.MODEL + ", version = " + Build.VERSION.RELEASE);

        this.routeMonitor = HeadsetManager.getInstance(context);
        routeMonitor.setListener(this);
        this.focusManager = AudioFocusManager.getInstance(context);
        focusManager.setListener(this);
    }


    /**
     * Returns the device to normal mode, stops capture and playback, then detaches from the route
     * and focus managers. Focus is released before its listener is cleared.
     */
    public void close() {
        L.i("AudioHandler", "AudioHandler close");
        audioManager.setMode(AudioManager.MODE_NORMAL);

        if (!externalCapture) {
            capture.stopCapture();
        }
        dataSourceHub.stopPlay();
        routeMonitor.unregisterReceiver();
        routeMonitor.setListener(null);
        focusManager.releaseFocus();
        focusManager.setListener(null);
    }


    public void stopCapture() {
        if (!externalCapture) {
            capture.stopCapture();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if datasourceKey is missing or not a number.
     * Clears the playback source for that key, then re-applies routing.
     */
    public void handleStreamRemoved(Map<String, String> params) {
        int datasourceKey = Integer.parseInt(params.get("datasourceKey"));
        L.i("AudioHandler", "handleAudioStreamRemoved sourceKey: " + datasourceKey);
        if (datasourceKey == 0) {
            dataSourceHub.setPeopleSourceId(null);
        } else if (datasourceKey == 2) {
            dataSourceHub.setContentSourceId(null);
        } else {
            dataSourceHub.setExtraSourceId(null);
            dataSourceHub.setExtraSourceKey(-1);
        }
        resumeAudioState();
    }


    /**
     * Binds a requested outgoing stream to its producer: key 0 to microphone capture, key 2 to
     * content capture, and any other key to both, setting the matching loopback ids on playback.
     * Routing is not re-applied here.
     */
    public void handleStreamRequested(Map<String, String> params) {
        String sourceId = params.get("sourceId");
        int datasourceKey = Integer.parseInt(params.get("datasourceKey"));
        L.i("AudioHandler","handleAudioStreamRequested sourceId=" + sourceId + " sourceKey: " + datasourceKey);
        if (datasourceKey == 0) {
            capture.setSourceId(sourceId);
            capture.setDefaultSessionKey(datasourceKey);
            dataSourceHub.setLoopbackSourceId(sourceId);
        } else if (datasourceKey == 2) {
            contentProjector.setSourceId(sourceId);
            contentProjector.setDefaultSourceKey(datasourceKey);
            dataSourceHub.setContentLoopbackId(sourceId);
        } else {
            capture.setSourceId(sourceId);
            capture.setExtraSourceKey(datasourceKey);
            contentProjector.setSourceId(sourceId);
            contentProjector.setExtraSourceKey(datasourceKey);
            dataSourceHub.setExtraLoopbackId(sourceId);
            dataSourceHub.setContentLoopbackId(sourceId);
        }
    }

    public boolean isMicMuted() {
        return this.micMuted;
    }

    public boolean isOutputMuted() {
        return this.outputMuted;
    }

    /**
     * Does nothing when capture is already initialized or audio comes from outside. The last
     * argument asks for mono when stereo is disabled.
     */
    public void restartCapture() {
        if (capture.isInitialized() || externalCapture) {
            return;
        }
        L.i("AudioHandler", "ui request audio, start audio capture again");
        capture.setConfig(config.getCaptureSampleRate(), config.getChannelCount(), !config.isStereoEnabled());
        capture.startCapture();
    }

    /**
     * Synchronized because call, stream, route and focus events all reach it. Route priority: a
     * wired headset wins when the choice is wired or unknown (0). Otherwise bluetooth wins when
     * connected and the choice is bluetooth or unknown. Otherwise the speaker or earpiece is used.
     * The last branch covers a bluetooth choice when no bluetooth device is connected.
     */
    public synchronized void resumeAudioState() {
        L.i("AudioHandler", "resumeAudioState: bluetooth: " + routeMonitor.isHeadsetConnected() + ", a2dp: " + routeMonitor.isA2dpConnected() + ", headth: " + routeMonitor.isHealthConnected() + ", wired headset: " + routeMonitor.isWiredHeadsetOn() + ", mSpeakerDevice : " + speakerDevice + ", isPlaying: " + playing + ", headsetStateType: " + headsetState);
        audioManager.setMode(playing && !contentActive.get() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        boolean speakerOn;
        if (routeMonitor.isWiredHeadsetOn() && (speakerDevice == 4 ||
                speakerDevice == 0)) {
            speakerDevice = 4;
            routeMonitor.setBluetoothOn(false);
            audioManager.setSpeakerphoneOn(false);
        } else if ((routeMonitor.isHeadsetConnected() || routeMonitor.isA2dpConnected()) && (speakerDevice == 3 ||
                speakerDevice == 0)) {
            speakerDevice = 3;
            routeMonitor.setBluetoothOn(playing);
            audioManager.setSpeakerphoneOn(false);
        } else if ((routeMonitor.isHeadsetConnected() || routeMonitor.isA2dpConnected()) || speakerDevice != 3) {
            // The speaker is used only while playing and when the earpiece was not chosen.
            // Example: speakerDevice 1 with no headset keeps the speaker on and stays 1. After
            // disconnect, playing is false, so it becomes 2 and the speakerphone is turned off.
            speakerDevice = (speakerOn = playing && (speakerDevice != 2)) ? 1 : 2;
            routeMonitor.setBluetoothOn(false);
            audioManager.setSpeakerphoneOn(speakerOn);
        } else {
            L.i("AudioHandler", "bad bluetooth state, change to ear.");
            speakerDevice = 2;
            routeMonitor.setBluetoothOn(false);
            audioManager.setSpeakerphoneOn(false);
        }

        // Every branch sets a code from 1 to 4, so message 3213 always carries the route actually
        // chosen.
        Message msg = Message.obtain();
        msg.what = 3213;
        msg.obj = speakerDevice;
        EventBus.getInstance().sendMessage(msg);
        L.i("AudioHandler", "resumeAudioState: after setSpeakerphoneOn, speakerOn: " + audioManager.isSpeakerphoneOn() + ", mode: " + audioManager.getMode());
    }

    /**
     * Flips rather than sets the output mute, pushes it to playback, and returns the new state.
     */
    public boolean switchSpeakerMute() {
        this.outputMuted = !this.outputMuted;
        Log.i("AudioHandler", "print switchSpeakerMute-->mMuteOutput=" + this.outputMuted);
        dataSourceHub.setMute(outputMuted);
        return this.outputMuted;
    }

    /**
     * Undoes handleStreamRequested for the key by resetting ids to null and keys to -1. For extra
     * keys, only the extra keys and the extra loopback id are reset.
     */
    public void handleStreamReleased(Map<String, String> params) {
        int datasourceKey = Integer.parseInt(params.get("datasourceKey"));
        L.i("AudioHandler", "handleAudioStreamReleased sourceKey: " + datasourceKey);
        if (datasourceKey == 0) {
            capture.setSourceId(null);
            capture.setDefaultSessionKey(-1);
            dataSourceHub.setLoopbackSourceId(null);
        } else if (datasourceKey == 2) {
            contentProjector.setSourceId(null);
            contentProjector.setDefaultSourceKey(-1);
            dataSourceHub.setContentLoopbackId(null);
        } else {
            capture.setExtraSourceKey(-1);
            contentProjector.setExtraSourceKey(-1);
            dataSourceHub.setExtraLoopbackId(null);
        }
    }


    /**
     * Only connect and disconnect are acted on, and each only when it changes the playing flag, so
     * repeated events are ignored.
     */
    public void onCallState(String callState) {
        if ("CALL_STATE_CONNECTED".equals(callState)) {
            if (!playing) {
                // playing is set before resumeAudioState, so the first routing already uses
                // communication mode and the SDK default device.
                playing = true;
                speakerDevice = NemoSDK.getInstance().defaultSpeakerDevice();
                resumeAudioState();
                if (!externalCapture) {
                    // Stopped first, so the following start applies the current config.
                    capture.stopCapture();
                    capture.setConfig(config.getCaptureSampleRate(), config.getChannelCount(), !config.isStereoEnabled());
                    capture.startCapture();
                }
                routeMonitor.setListener(this);
                routeMonitor.registerReceiver();
                focusManager.requestFocus();
                focusLost = false;
                // Playback is stopped and configured again for each new call before starting.
                dataSourceHub.stopPlay();
                dataSourceHub.configure(0, config.getPlaybackSampleRate());
                dataSourceHub.startPlay();

            }
        } else if ("CALL_STATE_DISCONNECTED".equals(callState)) {
            if (playing) {
                dataSourceHub.setLoopbackSourceId(null);
                dataSourceHub.setContentSourceId(null);
                dataSourceHub.setPeopleSourceId(null);
                dataSourceHub.stopPlay();
                // An empty id makes onAudioData stop forwarding frames.
                capture.setSourceId("");
                if (!externalCapture) {
                    capture.stopCapture();
                }

                routeMonitor.unregisterReceiver();
                focusManager.releaseFocus();
                focusLost = true;
                // The mute flags are reset for the next call. playing is cleared before
                // resumeAudioState, so the mode falls back to normal and, with no headset, the
                // route becomes earpiece code 2.
                outputMuted = false;
                micMuted = false;
                playing = false;
                resumeAudioState();
            }
        }
    }

    /**
     * Stops the projection capture only if it was started with a projection. Routing is re-applied
     * only if content had been active, so the mode can return to communication.
     */
    public void handleContentAudioStop() {
        L.i("AudioHandler", "handleContentAudioStop");
        if (contentStarted.get() && contentActive.get()) {
            contentProjector.stopCapture();
        }
        contentStarted.set(false);
        if (contentActive.getAndSet(false)) {
            resumeAudioState();
        }
    }

    public void setSpeakerMute(boolean mute) {
        if (mute != outputMuted) {
            switchSpeakerMute();
        }
    }

    /**
     * Codes are as listed at speakerDevice, but resumeAudioState may override the choice. Example:
     * 3 with no bluetooth and no wired headset falls to the last branch and becomes 2.
     */
    public void setSpeakerDevice(int device) {
        speakerDevice = device;
        resumeAudioState();
    }

    public boolean isBluetoothConnected() {
        return this.routeMonitor.isHeadsetConnected() || this.routeMonitor.isA2dpConnected();
    }

    /**
     * Sets the playback source for an incoming stream, then posts message 3105 with the key in
     * arg1 and the source id in obj.
     */
    public void handleStreamReceived(Map<String, String> params) {
        String sourceId = params.get("sourceId");
        int datasourceKey = Integer.parseInt(params.get("datasourceKey"));
        L.i("AudioHandler","AudioHandler handleAudioStreamReceived sourceId = " + sourceId + ", sourceKey = " + datasourceKey);
        if (datasourceKey == 0) {
            dataSourceHub.setPeopleSourceId(sourceId);
        } else if (datasourceKey == 2) {
            dataSourceHub.setContentSourceId(sourceId);
        } else {
            dataSourceHub.setExtraSourceId(sourceId);
            dataSourceHub.setExtraSourceKey(datasourceKey);
        }
        Message mesasge = Message.obtain();
        mesasge.what = 3105;
        mesasge.arg1 = datasourceKey;
        mesasge.obj = sourceId;
        EventBus.getInstance().sendMessage(mesasge);
    }

    public void setMicMute(boolean mute) {
        micMuted = mute;
        capture.setMute(micMuted);
    }

    /**
     * Example: unplugging the wired headset (device 0, state 0) while speakerDevice is 4 switches
     * to 3 if bluetooth is connected, else to 2. Bluetooth events return early while the wired
     * headset is chosen, skipping routing. Any other device value only re-applies routing.
     */
    @Override
    public void onRouteChanged(int device, int state) {
        L.i("AudioHandler", "onHeadsetStateChanged type: " + device + ", state: " + state);
        headsetState = state;
        if (device == 0) {
            // wired headset: 1 plugged in, 0 unplugged
            if (state == 1 && speakerDevice != 4) {
                speakerDevice = 4;
            } else if (state == 0 && speakerDevice == 4) {
                if (isBluetoothConnected()) {
                    speakerDevice = 3;
                } else {
                    speakerDevice = 2;
                }
            }
        } else if (device == 2) {
            // bluetooth: 2 connected, 0 disconnected
            if (speakerDevice == 4) {
                return;
            }
            if (state == 2 && speakerDevice != 3) {
                speakerDevice = 3;
            } else if (state == 0 && speakerDevice == 3) {
                speakerDevice = 2;
            }
        }
        resumeAudioState();
    }

    @Override
    public void onFocusChange(int focusChange) {
        L.i("AudioHandler", "onAudioFocusStateChanged focusChange: " + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //临时失去焦点，如来电
                L.i("AudioHandler", "onAudioFocusChange: loss transient!");
                if (!focusLost) {
                    focusLost = true;
                    resumeAfterFocus = isOutputMuted();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                L.i("AudioHandler", "onAudioFocusChange: loss transient can duck! do nothing");
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                //来电结束或其它
                L.i("AudioHandler", "onAudioFocusChange: gain focus!");
                if (focusLost) {
                    focusLost = false;
                    if (!resumeAfterFocus) {
                        this.setSpeakerMute(false);
                    }
                    resumeAudioState();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //永久失去焦点
                L.i("AudioHandler", "onAudioFocusChange: loss focus!");
                if (!focusLost) {
                    focusLost = true;
                    resumeAfterFocus = isOutputMuted();
                }
                break;
            default:
        }
        L.i("AudioHandler", "onAudioFocusChange: done! mFocusLoss is " + focusLost);
    }


    /**
     * contentStarted is set even with a null projection, so a later stop still clears it. The mode
     * is not re-applied here, so contentActive takes effect on the next resumeAudioState call.
     */
    public void handleContentAudioStart(MediaProjection projection) {
        L.i("AudioHandler", "handleContentAudioStart");
        contentStarted.set(true);
        if (projection != null) {
            contentActive.set(true);
            contentProjector.startCapture(projection);
        }
    }

    public void setAudioDataListener(AudioDataListener listener) {
        capture.setDataListener(listener);
    }

    /**
     * Only used with external capture. Each frame goes to the native source manager under the
     * current capture source id, with System.nanoTime()/100 as a timestamp in 100 ns units. Frames
     * are dropped while the id is null or empty.
     */
    public void onAudioData(byte[] frame, int length, final int sampleRate) {
        if (!externalCapture) {
            return;
        }
        String id = capture.getSourceId();
        if (!TextUtils.isEmpty(id)) {
            NativeDataSourceManager.putAudioData(id, frame, length, sampleRate, System.nanoTime() / 100, -1);
        }

        // Logs frames 0, 50, …, 950, then every 200th frame from 1000 on.
        if (frameCount % 50 == 0 && (frameCount < 1000)) {
            L.i("putAudioData, frameCount : " + frameCount + ", frame.length : " + frameCount + ", audioSourceId: " + id);
        } else if (frameCount % 200 == 0) {
            L.i("putAudioData, frameCount : " + frameCount + ", frame.length : " + frameCount + ", audioSourceId: " + id);
        }
        frameCount++;

    }
}
