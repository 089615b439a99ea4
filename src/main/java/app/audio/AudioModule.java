/*
 * Thin front for the call audio logic: it builds one AudioHandler from the settings and forwards
 * each call to it. close stops audio but keeps the handler usable. release closes the handler and
 * drops it, so any later call on this object throws NullPointerException.
 */
package app.audio;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;

import app.call.model.SettingsContract;

import com.valvirex.sdk.otf.AudioDataListener;

import java.util.Map;

public class AudioModule {

    private AudioHandler handler;

    private Context context;

    public AudioModule(Context context, SettingsContract config) {
        this.context = context;
        this.handler = new AudioHandler(this.context, config);
    }

    public void setMicMute(boolean mute) {
        handler.setMicMute(mute);
    }

    /**
     * Toggles only when the requested state differs, because switchSpeakerMute flips rather than
     * sets.
     */
    public void setSpeakerMute(boolean mute) {
        if (mute == handler.isOutputMuted()) {
            return;
        }
        L.i("AudioModule", "print setSpeakerMute:" + mute);
        handler.switchSpeakerMute();
    }

    public void handleStreamRemoved(Map<String, String> params) {
        handler.handleStreamRemoved(params);
    }

    public boolean isBluetoothConnected() {
        return handler.isBluetoothConnected();
    }

    public boolean isMicMuted() {
        return handler.isMicMuted();
    }

    public void restartCapture() {
        handler.restartCapture();
    }

    /**
     * After this the module cannot be reused; a new one is needed for the next session.
     */
    public void release() {
        handler.close();
        handler = null;
        this.context = null;
    }

    public void onCallState(String callState) {
        handler.onCallState(callState);
    }

    public void handleContentAudioStop() {
        handler.handleContentAudioStop();
    }

    public void handleStreamRequested(Map<String, String> params) {
        handler.handleStreamRequested(params);
    }

    public void close() {
        handler.close();
    }

    public void handleStreamReceived(Map<String, String> params) {
        handler.handleStreamReceived(params);
    }

    public void stopCapture() {
        handler.stopCapture();
    }

    public void handleContentAudioStart(MediaProjection projection) {
        handler.handleContentAudioStart(projection);
    }

    public void handleStreamReleased(Map<String, String> params) {
        handler.handleStreamReleased(params);
    }

    public void setAudioDataListener(AudioDataListener dataListener) {
        handler.setAudioDataListener(dataListener);
    }

    /**
     * The handler forwards frames only when raw audio input is enabled in the settings it was
     * built with; otherwise they are dropped.
     */
    public void onAudioData(byte[] frame, int length, int sampleRate) {
        handler.onAudioData(frame, length, sampleRate);
    }

    public void setSpeakerDevice(int speaker) {
        handler.setSpeakerDevice(speaker);
    }
}
