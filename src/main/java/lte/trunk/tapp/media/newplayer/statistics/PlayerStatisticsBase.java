/*
 * Holds per-stream receive statistics: a packet loss rate, a jitter value and the clock rate used
 * to convert jitter. Values are read and written through integer keys. A listener can be attached
 * for subclasses to notify through getListener. The type also picks the default clock: 90 kHz for
 * video and 8 kHz otherwise.
 */
package lte.trunk.tapp.media.newplayer.statistics;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

public class PlayerStatisticsBase {
    private static final String TAG = "PlayerStatisticsBase";

    // Type 0 is video
    private int mType = 0;
    /**
     * Clock rate in Hz that jitter samples are counted in; setIntDataByKey key 6 replaces it.
     */
    private int mSampleRate = 90000;

    /**
     * Loss rate on a 0..10000 scale, so 100 means 1%.
     */
    private int mLossrate = 0;
    private int mJitter = 0;

    private IMediaListener mListener = null;

    public PlayerStatisticsBase(int type, int lossrate, int jitter) {
        mType = type;
        mLossrate = lossrate;
        mJitter = jitter;

        // Audio types use an 8 kHz clock by default
        if (mType != 0) {
            mSampleRate = 8000;
        }
    }

    public int getType() {
        return this.mType;
    }

    public int getSampleRate() {
        return this.mSampleRate;
    }

    public void setListener(IMediaListener l) {
        if (l != null) {
            MediaLog.i(TAG, "setListener, mType(0-video, 1-audio, 2-multi_audio):" + getType());
        } else {
            MediaLog.i(TAG, "setListener null, mType(0-video, 1-audio, 2-multi_audio):" + getType());
        }
        mListener = l;
    }

    protected IMediaListener getListener() {
        return mListener;
    }

    // Returns 0 for an unknown key
    public int getIntDataByKey(int key) {
        int value = 0;

        switch (key) {
        case 0: // packet lossrate
            value = mLossrate;
            break;

        case 1: // packet jitter
            value = mJitter;
            break;

        default:
            MediaLog.i(TAG, "getIntDataByKey, should not be here, key:" + key);
            break;
        }

        return value;
    }

    public void setIntDataByKey(int key, int value) {
        switch (key) {
        case 0: // packet lossrate, clamped to 0..10000
            if (value < 0) {
                mLossrate = 0;
            } else if (10000 < value) {
                mLossrate = 10000;
            } else {
                mLossrate = value;
            }
            break;

        case 1: // packet jitter, converted from clock ticks to milliseconds
            if (value < 0) {
                MediaLog.i(TAG, "setIntDataByKey, KEY_JITTER, illegal value:" + value);
                mJitter = 0;
            } else {
                // Uses the clock rate set at the time of the call, so key 6 must be set before
                // jitter arrives. For example, 160 ticks at 8000 Hz gives 20 ms, and 900 ticks at
                // 90000 Hz gives 10 ms.
                mJitter = value * 1000 / getSampleRate();
            }
            break;

        case 6: // audio sample rate
            // Rates below the minimum fall back to 8 kHz
            if (50 > value) {
                MediaLog.i(TAG, "setIntDataByKey, AUDIO_SAMPLE_RATE, illegal value:" + value);
                mSampleRate = 8000;
            } else {
                mSampleRate = value;
            }
            break;

        default:
            MediaLog.i(TAG, "setIntDataByKey, should not be here, key:" + key);
            break;
        }
    }
}
