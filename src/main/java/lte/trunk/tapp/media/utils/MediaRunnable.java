/*
 * Runnable base that carries a MediaPorts reference and a map of named boolean flags, both read
 * and written under the object's own lock; run itself only logs an error.
 */
package lte.trunk.tapp.media.utils;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.MediaPorts;

public class MediaRunnable implements Runnable {
    private static final String TAG = "MediaRunnable";

    /**
     * Flag keys for setBoolValue and getBoolValue; they are public and not final.
     */
    public static String BOOL_KEY_ISAUDIO = "is_audio";
    public static String BOOL_KEY_ISRTP = "is_rtp";

    private MediaPorts mMediaPortsInfo = null;
    private ConcurrentHashMap<String, Boolean> mBoolValues = new ConcurrentHashMap<String, Boolean>();

    @Override
    public void run() {
        MediaLog.i(TAG, "run, ERR, should noe be here");
    }

    public void setMediaPorts(MediaPorts ports) {
        synchronized (this) {
            mMediaPortsInfo = ports;
        }
    }

    public MediaPorts getMediaPorts() {
        synchronized (this) {
            return mMediaPortsInfo;
        }
    }

    public void setBoolValue(String key, final boolean value) {
        synchronized (this) {
            // Null keys are skipped because ConcurrentHashMap rejects them with a
            // NullPointerException.
            if (key != null) {
                mBoolValues.put(key, Boolean.valueOf(value));
            }
        }
    }

    public boolean getBoolValue(String key) {
        synchronized (this) {
            // A null or never-set key reads as false.
            if (key != null) {
                if (mBoolValues.containsKey(key)) {
                    return mBoolValues.get(key).booleanValue();
                }
            }
        }

        return false;
    }
}
