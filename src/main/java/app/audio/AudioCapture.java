/*
 * Captures mono 16-bit microphone PCM in 20 ms frames on a dedicated thread and passes each frame
 * to native data sources keyed by the source id, to a dump writer and to an optional listener.
 * setConfig must succeed first: it builds the AudioRecord, derives frameSize and, if asked,
 * attaches the platform echo canceler. startCapture then starts the reader thread, which loops
 * while the recording flag is set. stopCapture clears that flag, joins the thread and releases the
 * canceler and the recorder, so setConfig is needed again before the next start. Mute state,
 * source id and source keys are read on every frame, so they can change while capture runs.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.utils.BaseUtils;

import com.valvirex.sdk.otf.AudioDataListener;

import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioCapture {
    private Context context;
    private int sampleRate;
    private int frameSize;
    private AudioRecord recorder;
    private AcousticEchoCanceler echoCanceler;
    private Thread recordingThread;
    /**
     * Guards the reader loop: startCapture sets it with compareAndSet and stopCapture clears it,
     * which ends the loop after its current read.
     */
    private AtomicBoolean recording = new AtomicBoolean(false);

    /**
     * Counts only frames read while a source id is set, and only throttles logging; stopCapture
     * does not reset it.
     */
    private int frameCount;
    private AudioDataListener dataListener;

    /**
     * Volatile because the reader thread reads it on every frame while setSourceId may write it
     * from another thread.
     */
    private volatile String sourceId;

    public AudioCapture(Context context) {
        this.context = context;
    }

    /**
     * Returns false when no canceler exists. It disables the canceler before releasing it and then
     * nulls the field, so a second call does nothing and returns false.
     */
    private boolean releaseAec() {
        if (echoCanceler == null) {
            return false;
        }
        L.i(TAG, "AudioCapture.releaseAEC");
        echoCanceler.setEnabled(false);
        echoCanceler.release();
        echoCanceler = null;

        return true;
    }

    /**
     * Sent when the recorder is missing at start, when startRecording throws, and for every read
     * that returns zero or less.
     */
    private void sendFailureBroadcast() {
        context.sendBroadcast(new Intent("com.dragoon.android.broadcast.audio"));
    }

    /**
     * Every read result is reported to onCaptureState. A size of 0 counts as no data here, so it
     * broadcasts, even though the loop only skips negative results and still delivers a
     * zero-length read.
     */
    private boolean handleReadResult(int size) {
        boolean hasData = size > 0 ? true : false;

        onCaptureState(hasData);
        if (!hasData) {
            sendFailureBroadcast();
        }
        return hasData;
    }

    private static final String TAG = "AudioCapture";

    /**
     * True only between a successful setConfig and the next stopCapture, since stopCapture nulls
     * the recorder.
     */
    public boolean isInitialized() {
        boolean isInit = recorder != null ? true : false;
        return isInit;
    }

    public void startCapture() {
        if (recorder == null) {
            sendFailureBroadcast();
            L.w(TAG,
                    "AudioCapture.startCapture failed: recorder is null");
            return;
        }
        L.i(TAG,
                "AudioCapture.startCapture: sourceId: " + sourceId + ", state: " + recorder.getState()
                        + ", sampleRate: " + recorder.getSampleRate() + ", audioSource: " + recorder.getAudioSource());
        // The compare-and-set makes a second call while recording a no-op, so at most one reader
        // thread runs per recorder.
        if (false == recording.compareAndSet(false, true)) {
            L.w(TAG, "AudioCapture.startCapture: isRecording value is not expected");
            return;
        }
        recordingThread = new Thread(new Runnable() {

            // Runs on a pool thread with a copy of the frame, so writing the dump never blocks the
            // read loop.
            private void dumpMic(byte[] data) {
                AudioDumper.getInstance().writeMic(data);
            }

            private void deliverMic(byte[] data) {
                if (dataListener != null) {
                    // Reads frameSize and sampleRate when the pool task runs, not when the frame
                    // was read.
                    dataListener.onMicDataReady(data, frameSize, 0, sampleRate, 1, 16);
                }
            }

            @Override
            public void run() {
                int read = 0;
                L.i(TAG,
                        "AudioCapture.startCapture: Recorder Thread Enter, id: "
                                + recordingThread.getId());

                // Raised priority keeps the blocking reads from falling behind the recorder's
                // buffer.
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                try {
                    // Recording starts on the reader thread. On failure it reports false,
                    // broadcasts, and ends the thread without entering the loop.
                    recorder.startRecording();
                } catch (Exception e) {
                    L.w(TAG,
                            "AudioCapture.startCapture: startRecording failed, message is "
                                    + e.getMessage());
                    onCaptureState(false);
                    sendFailureBroadcast();
                    return;
                }
                L.i(TAG, "AudioCapture.startCapture: recoder is started");

                // frame is reused for every read. mutedFrame keeps Java's zero fill, which is
                // silence in 16-bit PCM, and is sent in place of frame when muted with embedded
                // echo cancellation on.
                byte[] frame = new byte[frameSize];
                byte[] mutedFrame = new byte[frameSize];
                L.i("AUDIO_SEND", "mSourceId: " + sourceId + " data.length: " + (mMicMuted && usingEmbedAEC ? mutedFrame : frame).length + " sampleRate: " +
                        frameSize);

                while (recording.get()) {
                    // Blocks until up to frameSize bytes arrive. At 16000 Hz that is 640 bytes, or
                    // 20 ms.
                    read = recorder.read(frame, 0, frameSize);

                    handleReadResult(read);

                    // Negative results are AudioRecord error codes, such as ERROR_INVALID_OPERATION,
                    // ERROR_BAD_VALUE, ERROR and ERROR_DEAD_OBJECT. Such reads wait 5 ms and are
                    // not delivered.
                    if (read < 0) {
                        L.i(TAG,
                                "AudioCapture.startCapture: Recording Thread read data error, ret="
                                        + read);
                        SystemClock.sleep(5);
                        continue;
                    }

                    // The copy is needed because the pool tasks run later and frame is overwritten
                    // by the next read.
                    final byte[] snapshot = frame.clone();
                    if (BaseUtils.isNotEmpty(sourceId)) {
                        // A key of -1 means unset, so nothing is pushed for it. The timestamp
                        // nanoTime/100 is in units of 100 ns.
                        if (mDefaultSourceKey != -1) {
                            NativeDataSourceManager.putAudioData2(sourceId, mDefaultSourceKey,
                                    mMicMuted && usingEmbedAEC ? mutedFrame : frame, frameSize, recorder.getSampleRate(), System.nanoTime() / 100);
                        }

                        // The extra source gets data only while its key is set, mResponseStart is
                        // true and the mic is not muted.
                        if(mExtraSourceKey!=-1&&mResponseStart&&!mMicMuted) {
                            NativeDataSourceManager.putAudioData2(sourceId, mExtraSourceKey,
                                    mMicMuted && usingEmbedAEC ? mutedFrame : frame, frameSize, recorder.getSampleRate(), System.nanoTime() / 100);
                        }
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dumpMic(snapshot));

                        // Logs every 50th frame for the first 1000 frames (0, 50 … 950), then
                        // every 200th (1000, 1200 …).
                        if (frameCount % 50 == 0 && frameCount < 1000) {
                            L.i("putAudioData, frameCount : " + frameCount + ", frame.length : " + read +
                                    ", defaultSourceKey : " + mDefaultSourceKey + ", extraSourceKey : " + mExtraSourceKey + ",mMicMuted: " + mMicMuted);
                        } else if (frameCount % 200 == 0) {
                            L.i("putAudioData, frameCount : " + frameCount + ", frame.length : " + read +
                                    ", defaultSourceKey : " + mDefaultSourceKey + ", extraSourceKey : " + mExtraSourceKey + ",mMicMuted: " + mMicMuted);
                        }
                        frameCount++;
                    }
                    // Listener delivery happens whether or not a source id is set, unlike the
                    // native push and the dump.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> deliverMic(snapshot));
                }

                // Stops on the reader thread after the loop ends, so stopCapture's join returns
                // only once the recorder is stopped.
                try {
                    recorder.stop();
                } catch (Exception e) {
                    L.w(TAG,
                            "AudioCapture.startCapture: stop recoder failed");
                }

                L.i(TAG,
                        "AudioCapture.startCapture: Recorder Thread Exit");
            }
        }, "Audio Recorder");

        recordingThread.start();
    }

    /**
     * Empty hook called once per read with whether data arrived, and with false when
     * startRecording throws. Subclasses can override it.
     */
    public void onCaptureState(boolean hasData) {
    }

    /**
     * Mute is cleared even when there is no recorder. The join blocks the caller until the
     * reader's current read returns.
     */
    public void stopCapture() {
        L.i(TAG, "AudioCapture.stopCapture enter");
        mMicMuted = false;
        if (recorder == null) {
            L.w(TAG, "AudioCapture.stopCapture failed: recorder is null");
            return;
        }
        // Cleared before the join so the loop can exit; joining with the flag still set would wait
        // forever.
        recording.set(false);

        if (recordingThread != null) {
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                L.w(TAG,
                        "AudioCapture.stopCapture: recordingThread join failed, message is "
                                + e.getMessage());
            } finally {
                // The thread field is nulled in finally even if the join is interrupted, so a
                // later start creates a new thread.
                recordingThread = null;
            }
        }
        try {
            releaseAec();
        } catch (Exception e) {
            L.i(TAG, "release AEC fail: " + e.getMessage());
        }

        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                L.w(TAG,
                        "AudioCapture.startCapture: release recoder failed, message is "
                                + e.getMessage());
            } finally {
                recorder = null;
            }
        }

        L.i(TAG, "AudioCapture.stopCapture exit");
    }

    private boolean mResponseStart = true;
    /**
     * Volatile because the reader thread checks it on every frame.
     */
    private volatile boolean mMicMuted = false;

    /**
     * sampleRate and usingEmbedAEC are stored before the recorder is built, so they change even
     * when creation fails. An echo canceler failure is only logged, and initAec's result is
     * ignored.
     */
    public void setConfig(final int audioSource, final int sampleRate,
                          final boolean usingEmbedAEC) {
        this.usingEmbedAEC = usingEmbedAEC;
        this.sampleRate = sampleRate;
        L.i(TAG, "AudioCapture setConfig: audioSource=" + audioSource
                + ", sampleRate=" + sampleRate + ", usingEmbedAEC="
                + usingEmbedAEC);
        // createAudioRecord also assigns recorder itself; a null result leaves recorder null.
        recorder = createAudioRecord(audioSource, sampleRate);
        if (recorder == null) {
            L.i(TAG, "AudioCapture getAudioRecord failed");
            return;
        }
        if (this.usingEmbedAEC) {
            try {
                initAec(recorder.getAudioSessionId());
            } catch (Exception e) {
                L.i(TAG, "init AEC fail: " + e.getMessage());
            }
        }
    }

    /**
     * 解除静音 和 recording 状态无关
     */
    public void setMute(boolean isMuted) {
        L.i(TAG, "AudioCapture.setMute from " + mMicMuted + " to " + isMuted);
        // Takes effect from the next frame the reader thread sends.
        mMicMuted = isMuted;
    }

    /**
     * Passing -1 stops the extra source from receiving frames.
     */
    public void setExtraSourceKey(int extraSourceKey) {
        L.i("setExtraSourceKey: source key from " + mExtraSourceKey + " to " + extraSourceKey);
        mExtraSourceKey = extraSourceKey;
    }

    /**
     * -1 means no key; the reader skips the push for that source.
     */
    private int mDefaultSourceKey = -1;
    private int mExtraSourceKey = -1;

    /**
     * Creates a mono 16-bit AudioRecord; returns null if it cannot be initialized.
     */
    private AudioRecord createAudioRecord(final int audioSource,
                                          final int sampleRateInHz) {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Only ERROR_BAD_VALUE is treated as failure here.
            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                L.w(TAG,
                        "AudioRecord.getAudioRecord: getMinBufferSize failed, audioSource="
                                + audioSource + ", sampleRate = " + sampleRateInHz);
                return null;
            }
            // 20ms
            frameSize = sampleRateInHz * 2 * 20 / 1000;
            // If the frame is larger than the minimum, the buffer is frame plus minimum; otherwise
            // it is twice the minimum. Example: min 3840, frame 1920 gives 7680.
            int bufferSizeInBytes = (frameSize > minBufferSize) ? frameSize
                    + minBufferSize : minBufferSize * 2;
            recorder = new AudioRecord(audioSource, sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSizeInBytes);

            // An uninitialized recorder is released at once so its native resources are freed
            // before null is returned.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                L.w(TAG,
                        "AudioRecord.getAudioRecord: try audioSource ("
                                + audioSource + "),  sampleRate ("
                                + sampleRateInHz + ") failed. current state: "
                                + recorder.getState());
                recorder.release();
                recorder = null;
                return null;
            }
            L.i(TAG,
                    "AudioCapture.getAudioRecord successful, sampleRate = "
                            + sampleRateInHz + ", audioSource = " + audioSource
                            + ", bufferSize = " + bufferSizeInBytes);

            return recorder;
        } catch (Exception e) {
            L.w(TAG, "AudioCapture.getAudioRecord failed, sampleRate = "
                    + sampleRateInHz + ", audioSource = " + audioSource
                    + ", error: " + e.getMessage());
            return null;
        }
    }

    private boolean usingEmbedAEC = false;

    /**
     * Returns false for a negative session id, when the device has no echo canceler, or when
     * creation returns null or throws; otherwise it returns whether enabling took effect.
     */
    private boolean initAec(int audioSession) {
        if (audioSession < 0) {
            L.w(TAG,
                    "AudioCapture.initAEC: bad audioSession " + audioSession);
            return false;
        }

        if (!AcousticEchoCanceler.isAvailable()) {
            L.w(TAG,
                    "AudioCapture.initAEC: AcousticEchoCanceler.isAvailable() false");
            return false;
        }
        try {
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            if (echoCanceler == null) {
                L.w(TAG,
                        "AudioCapture.initAEC: canceler create fail");
                return false;
            }
        } catch (Exception e) {
            L.w(TAG,
                    "AudioCapture.initAEC: create aec exception, "
                            + e.getMessage());
            return false;
        }
        echoCanceler.setEnabled(true);
        L.i(TAG, "AudioCapture.initAEC: canceler Enabled = "
                + echoCanceler.getEnabled());

        return echoCanceler.getEnabled();
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Sets the default source key that the reader loop pushes frames under.
     */
    public void setDefaultSessionKey(int sourceKey) {
        L.i("setDefaultSessionId: source key from " + mDefaultSourceKey + " to " + sourceKey);
        mDefaultSourceKey = sourceKey;
    }

    public void setDataListener(AudioDataListener l) {
        this.dataListener = l;
    }

    public String getSourceId() {
        return sourceId;
    }
}
