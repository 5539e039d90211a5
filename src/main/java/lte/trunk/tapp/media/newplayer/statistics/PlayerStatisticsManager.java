/*
 * Keeps one statistics object per media type and routes integer-keyed reads and writes to it.
 * Types 0, 1 and 3 use plain per-type objects stored in a map. Type 2 uses the multicast object,
 * which also raises link-state callbacks when a loss rate is written. Every public method is
 * synchronized on the manager, and an unknown type is logged and then ignored, or reads as 0.
 */
package lte.trunk.tapp.media.newplayer.statistics;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

public class PlayerStatisticsManager {

    private static final String TAG = "PlayerStatisticsManager";

    /**
     * Filled only in the constructor with types 0, 1 and 3, so lookups for those types never
     * return null.
     */
    private ConcurrentHashMap<Integer, PlayerStatisticsNormal> mStatisticsNormalList = new ConcurrentHashMap<Integer, PlayerStatisticsNormal>();
    private PlayerStatisticsMulticast mAudioStatisticsMulticast = null;

    public PlayerStatisticsManager() {
        MediaLog.i(TAG, "PlayerStatisticsManager()");
        // Types: 0 video, 1 audio, 2 audio multicast, 3 audio multicast status
        mStatisticsNormalList.put(0, new PlayerStatisticsNormal(0, 0, 0));
        mStatisticsNormalList.put(1, new PlayerStatisticsNormal(1, 0, 0));
        mStatisticsNormalList.put(3, new PlayerStatisticsNormal(3, 0, 0));
        mAudioStatisticsMulticast = new PlayerStatisticsMulticast(2, 0, 0);
    }

    /**
     * Maps a type to its statistics object; it returns null for any type outside 0..3, and callers
     * check for that.
     */
    private PlayerStatisticsBase getStatistics(int type) {
        PlayerStatisticsBase tempStatistics = null;

        switch (type) {
        case 0:
        case 1:
        case 3:
            tempStatistics = mStatisticsNormalList.get(type);
            break;

        case 2:
            tempStatistics = mAudioStatisticsMulticast;
            break;

        default:
            MediaLog.i(TAG, "setStatisticsValue, should not be here, type:" + type);
            tempStatistics = null;
            break;
        }

        return tempStatistics;
    }

    private String getTypeName(int type) {
        String name = "unknown_type";

        switch (type) {
        case 0:
            name = "video_info";
            break;

        case 1:
            name = "audio_info";
            break;

        case 2:
            name = "audio_multicast_info";
            break;

        case 3:
            name = "audio_multicast_status";
            break;

        default:
            break;
        }

        return name;
    }

    /**
     * Sets key 6 on the three audio types only, so video keeps its 90 kHz clock. Calling this
     * before jitter is reported makes the jitter conversion use the right rate.
     */
    public synchronized void setAudioSamplerate(int sampleRate) {
        // Key 6 is the audio sample rate
        setStatisticsValue(1, 6, sampleRate);
        setStatisticsValue(3, 6, sampleRate);
        setStatisticsValue(2, 6, sampleRate);
    }

    public synchronized void setListener(int type, IMediaListener l) {
        MediaLog.i(TAG, "setListener, type:" + type + ", name:" + getTypeName(type) + ", listener:"
                + ((l == null) ? "invalid" : "valid"));

        PlayerStatisticsBase tempStatistics = getStatistics(type);

        if (tempStatistics != null) {
            tempStatistics.setListener(l);
        } else {
            MediaLog.i(TAG, "setListener, ERR, should not be here type:" + type);
        }
    }

    // Returns 0 for an unknown type or key
    public synchronized int getStatisticsValue(int type, int key) {
        int value = 0;

        PlayerStatisticsBase tempStatistics = getStatistics(type);

        if (tempStatistics != null) {
            value = tempStatistics.getIntDataByKey(key);
        } else {
            MediaLog.i(TAG, "getStatisticsValue, ERR, should not be here type:" + type);
        }

        return value;
    }

    public synchronized void setStatisticsValue(int type, int key, int value) {
        PlayerStatisticsBase tempStatistics = getStatistics(type);

        if (tempStatistics != null) {
            tempStatistics.setIntDataByKey(key, value);
        } else {
            MediaLog.i(TAG, "setStatisticsValue, ERR, should not be here type:" + type);
        }
    }

    /**
     * Clears the multicast consecutive good and bad period counters, so link detection starts
     * counting from zero.
     */
    public synchronized void resetMulticastParas() {
        mAudioStatisticsMulticast.resetMulticastParas();
    }
}
