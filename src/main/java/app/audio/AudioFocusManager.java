/*
 * Holds one process-wide audio focus session for voice calls. requestFocus registers a media
 * button receiver and asks the system for transient focus on the voice call stream; releaseFocus
 * unregisters it and abandons focus. Each focus change the system reports is passed to the single
 * registered FocusListener. The focusHeld flag makes repeated requests or releases return early.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;

public class AudioFocusManager {

    private static AudioFocusManager instance;
    private FocusListener listener = null;
    private ComponentName mediaButtonReceiver = null;
    private AudioManager audioManager = null;
    /**
     * Set only when the system grants the request, and cleared only when abandoning focus is
     * granted. It decides whether requestFocus and releaseFocus do anything.
     */
    private boolean focusHeld = false;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            L.i("AudioFocusManager", "audio focus changed to " + focusChange);
            // The listener may be null, for example after AudioHandler.close, in which case
            // changes are dropped.
            if (listener != null) {
                listener.onFocusChange(focusChange);
            }
        }
    };

    private AudioFocusManager(Context context) {
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        mediaButtonReceiver = new ComponentName(context.getPackageName(), BroadcastReceiver.class.getName());
    }


    public static interface FocusListener {
        void onFocusChange(int state);
    }

    public void requestFocus() {
        if (focusHeld) {
            L.w("AudioFocusManager", "requestFocus, current state is focused");
            return;
        }

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        int res = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i("AudioFocusManager", "requestFocus, request focus success");
            focusHeld = true;
        } else {
            L.i("AudioFocusManager", "requestFocus, request focus failed");
        }
    }

    /**
     * The context is used only when the instance is first created. Later calls return the existing
     * instance, whatever context they pass.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops forwarding.
     */
    public void setListener(FocusListener listener) {
        this.listener = listener;
    }

    public void releaseFocus() {
        if (!focusHeld) {
            L.w("AudioFocusManager", "releaseFocus, current state isn't focused");
            return;
        }

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        int res = audioManager.abandonAudioFocus(audioFocusListener);

        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i("AudioFocusManager", "releaseFocus, request focus success");
            focusHeld = false;
        } else {
            L.i("AudioFocusManager", "releaseFocus, request focus failed");
        }
    }
}
