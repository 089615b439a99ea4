/*
 * Writes raw PCM frames for four audio channels (right, left, mix and mic) to files in a dump
 * directory on external storage, and only while enabled. One shared instance keeps, for each
 * channel, an open stream and the start time of its current window. Each write method appends to
 * its channel's file until more than two minutes have passed since the window start. It then
 * appends that frame, closes the file and starts a new window, so the next frame opens a new file
 * named from the current time. init clears old dumps once, setEnabled gates all writes, and
 * release closes every open stream.
 */
package app.audio;

import android.content.Context;
import android.log.L;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDumper {

    /**
     * Open file for the right channel, or null between files. Each stream field is created by its
     * own write method and closed either on rollover or in release.
     */
    private FileOutputStream rightStream;

    private FileOutputStream leftStream;

    private FileOutputStream mixStream;

    private FileOutputStream micStream;

    private Context mAppContext;

    /**
     * Start of the right channel's current two-minute window, in epoch milliseconds. Because it
     * starts at zero, the first write falls into the rollover branch, which then only records the
     * time, since no stream is open yet.
     */
    private long rightTimestamp = 0L;

    private long leftTimestamp = 0L;

    private long mixTimestamp = 0L;

    private long micTimestamp = 0L;

    /**
     * Gates every write method. It stays false until setEnabled(true), and release sets it back to
     * false.
     */
    private boolean enabled;

    /**
     * Private, so getInstance is the only way to reach the instance.
     */
    private AudioDumper() {
    }

    /**
     * Rebuilds the path from the external storage root on every call. init, setEnabled and the
     * write methods all resolve their files against it.
     */
    private File dumpDir() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/democorp/dump/audio/");
    }

    public static AudioDumper getInstance() {
        return DumperHolder.instance;
    }

    /**
     * Only the first call after construction or after release does any work, because only then is
     * mAppContext null. That call creates the dump directory, or deletes the files already in it,
     * so each session starts from an empty directory.
     */
    public void init(Context context) {
        L.i("init");
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
            File dir = this.dumpDir();
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                L.i("mkdirs : " + dir.getPath() + ", result : " + result);
            } else {
                // listFiles returns null when the directory cannot be listed, hence the check
                // before iterating.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    public void writeRight(byte[] frame) {
        if (!enabled) {
            return;
        }
        try {
            // Rollover threshold is 2 * 60 * 1000 = 120000 ms. Example: with the window started at
            // 1000000, a frame at 1120001 passes the check, is appended to the open file, and the
            // file is closed. The next frame, at 1120020, finds rightStream null and opens a new
            // file.
            if (System.currentTimeMillis() > (rightTimestamp + 2 * 60 * 1000)) {
                rightTimestamp = System.currentTimeMillis();
                if (rightStream != null) {
                    rightStream.write(frame);
                    rightStream.flush();
                    rightStream.close();
                    rightStream = null;
                }
            } else {
                if (rightStream != null) {
                    rightStream.write(frame);
                    rightStream.flush();
                } else {
                    // The name is the current time to the second plus _right.pcm. An existing file
                    // with that name is deleted first, so two files opened within the same second
                    // replace each other.
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis())) + "_right.pcm";
                    File file = new File(this.dumpDir(), dateStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    boolean result = file.createNewFile();
                    L.i("createNewFile : " + file.getPath() + ", result : " + result);
                    rightStream = new FileOutputStream(file);
                    rightStream.write(frame);
                    rightStream.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Same two-minute rotation as writeRight, but using micStream, micTimestamp and the _mic.pcm
     * suffix.
     */
    public void writeMic(byte[] frame) {
        if (!enabled) {
            return;
        }
        try {
            if (System.currentTimeMillis() > (micTimestamp + 2 * 60 * 1000)) {
                micTimestamp = System.currentTimeMillis();
                if (micStream != null) {
                    micStream.write(frame);
                    micStream.flush();
                    micStream.close();
                    micStream = null;
                }
            } else {
                if (micStream != null) {
                    micStream.write(frame);
                    micStream.flush();
                } else {
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis())) + "_mic.pcm";
                    File file = new File(this.dumpDir(), dateStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    boolean result = file.createNewFile();
                    L.i("createNewFile : " + file.getPath() + ", result : " + result);
                    micStream = new FileOutputStream(file);
                    micStream.write(frame);
                    micStream.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Same two-minute rotation as writeRight, but using mixStream, mixTimestamp and the _mix.pcm
     * suffix.
     */
    public void writeMix(byte[] frame) {
        if (!enabled) {
            return;
        }
        try {
            if (System.currentTimeMillis() > (mixTimestamp + 2 * 60 * 1000)) {
                mixTimestamp = System.currentTimeMillis();
                if (mixStream != null) {
                    mixStream.write(frame);
                    mixStream.flush();
                    mixStream.close();
                    mixStream = null;
                }
            } else {
                if (mixStream != null) {
                    mixStream.write(frame);
                    mixStream.flush();
                } else {
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis())) + "_mix.pcm";
                    File file = new File(this.dumpDir(), dateStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    boolean result = file.createNewFile();
                    L.i("createNewFile : " + file.getPath() + ", result : " + result);
                    mixStream = new FileOutputStream(file);
                    mixStream.write(frame);
                    mixStream.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Same two-minute rotation as writeRight, but using leftStream, leftTimestamp and the
     * _left.pcm suffix.
     */
    public void writeLeft(byte[] frame) {
        if (!enabled) {
            return;
        }
        try {
            if (System.currentTimeMillis() > (leftTimestamp + 2 * 60 * 1000)) {
                leftTimestamp = System.currentTimeMillis();
                if (leftStream != null) {
                    leftStream.write(frame);
                    leftStream.flush();
                    leftStream.close();
                    leftStream = null;
                }
            } else {
                if (leftStream != null) {
                    leftStream.write(frame);
                    leftStream.flush();
                } else {
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis())) + "_left.pcm";
                    File file = new File(this.dumpDir(), dateStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    boolean result = file.createNewFile();
                    L.i("createNewFile : " + file.getPath() + ", result : " + result);
                    leftStream = new FileOutputStream(file);
                    leftStream.write(frame);
                    leftStream.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Enabling also makes sure the dump directory exists before the next write. Disabling only
     * stops new writes: open streams stay open until rollover or release.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            File dir = this.dumpDir();
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                L.i("mkdirs : " + dir.getPath() + ", result : " + result);
            }
        }
    }

    /**
     * Clears the gate and drops the context, so the next init clears the directory again. It then
     * flushes and closes each open stream; a stream whose flush or close throws keeps its field
     * set.
     */
    public void release() {
        L.i("release");
        enabled = false;
        if (mAppContext != null) {
            mAppContext = null;
        }
        if (leftStream != null) {
            try {
                leftStream.flush();
                leftStream.close();
                leftStream = null;
            } catch (IOException e) {
            }
        }
        if (rightStream != null) {
            try {
                rightStream.flush();
                rightStream.close();
                rightStream = null;
            } catch (IOException e) {
            }
        }
        if (mixStream != null) {
            try {
                mixStream.flush();
                mixStream.close();
                mixStream = null;
            } catch (IOException e) {
            }
        }
        if (micStream != null) {
            try {
                micStream.flush();
                micStream.close();
                micStream = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * The JVM creates the instance when this holder class is first used, which happens on the
     * first getInstance call.
     */
    private static class DumperHolder {
        private static final AudioDumper instance = new AudioDumper();
    }
}
