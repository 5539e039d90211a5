/*
 * Extends the base statistics for audio multicast with link-quality detection. Each loss-rate
 * write is compared against upper and lower limits, and consecutive bad or good periods are
 * counted. When a count reaches its configured length, the listener gets a callback with 1 for a
 * bad link or 0 for a good link. A negative loss rate forces an immediate bad-link callback.
 * Without a listener, the counters are simply kept at zero.
 */
package lte.trunk.tapp.media.newplayer.statistics;

import android.os.RemoteException;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

public class PlayerStatisticsMulticast extends PlayerStatisticsBase {
    private static final String TAG = "PlayerStatisticsMulticast";
    private static final String SP_KPI_TAG = "SP_KPI";

    // Private Constants
    private static int RTP_LOSS_UPPER_LIMIT_DEFAULT = 1000; // Lossrate scale is 0 to 10000
    private static int RTP_LOSS_LOWER_LIMIT_DEFAULT = 0; // Lossrate scale is 0 to 10000

    private int mRtpLossrateUpperLimit = RTP_LOSS_UPPER_LIMIT_DEFAULT;
    private int mRtpLossrateLowerLimit = RTP_LOSS_LOWER_LIMIT_DEFAULT;
    /**
     * Consecutive bad periods needed before a bad-link callback; mLinkBetterPeriodNums is the
     * matching count for good periods.
     */
    private int mLinkWorsePeriodNums = 3;
    private int mLinkBetterPeriodNums = 5;

    private int mContinuousBetterNums = 0;
    private int mContinuousWorseNums = 0;

    /**
     * One-byte payload passed to the listener callbacks; the link state and loss rate travel in
     * the integer arguments.
     */
    private byte[] mUselessData = new byte[1];

    public PlayerStatisticsMulticast(int type, int loss, int jitter) {
        super(type, loss, jitter);
    }

    public void resetMulticastParas() {
        MediaLog.i(TAG, "resetMulticastParas, [3GPP], mContinuousBetterNums:" + mContinuousBetterNums
                + ", mContinuousWorseNums:" + mContinuousWorseNums + ", will clear them");
        mContinuousBetterNums = 0;
        mContinuousWorseNums = 0;
    }

    // Returns 0 for an unknown key
    @Override
    public int getIntDataByKey(int key) {
        int value = 0;

        switch (key) {
        case 0: // packet lossrate
            value = super.getIntDataByKey(key);
            break;

        case 1: // packet jitter
            value = super.getIntDataByKey(key);
            break;

        case 2: // rtp lossrate upper limit
            value = mRtpLossrateUpperLimit;
            break;

        case 3: // rtp lossrate lower limit
            value = mRtpLossrateLowerLimit;
            break;

        case 4: // link bad period count
            value = mLinkWorsePeriodNums;
            break;

        case 5: // link good period count
            value = mLinkBetterPeriodNums;
            break;

        default:
            MediaLog.i(TAG, "getIntDataByKey, should not be here, key:" + key);
            break;
        }

        return value;
    }

    @Override
    public void setIntDataByKey(int key, int value) {
        switch (key) {
        case 0: // packet lossrate
            if (value < 0) {
                // A negative lossrate forces a link-bad notification.
                notifyMulticastLinkStatus(true);
            } else {
                super.setIntDataByKey(key, value);
                notifyMulticastLinkStatus(false);
            }
            break;

        case 2: // rtp lossrate upper limit, given in percent
            mRtpLossrateUpperLimit = value * 100;
            break;

        case 3: // rtp lossrate lower limit, given in percent
            mRtpLossrateLowerLimit = value * 100;
            break;

        case 4:
            mLinkWorsePeriodNums = value;
            break;

        case 5:
            mLinkBetterPeriodNums = value;
            break;

        default:
            super.setIntDataByKey(key, value);
            break;
        }
    }

    /**
     * Runs on every loss-rate write. With clear set, it resets both counters and reports a bad
     * link with the value 5000. Otherwise it compares the stored loss rate with the limits. If a
     * RemoteException is thrown by onMediaCallback, onMediaCallbackByKey is skipped for that
     * report.
     */
    private void notifyMulticastLinkStatus(boolean clear) {
        IMediaListener l = getListener();
        if (null == l) {
            mContinuousBetterNums = 0;
            mContinuousWorseNums = 0;
            return;
        }

        // Limits in the wrong order are replaced by the defaults before comparing, so the three
        // branches below never overlap.
        if (mRtpLossrateUpperLimit < mRtpLossrateLowerLimit) {
            // should not be here....
            MediaLog.i(TAG,
                    "notifyMulticastLinkStatus, [3GPP], ERR, para illegal, will use default value, mRtpLossrateUpperLimit:"
                            + mRtpLossrateUpperLimit + ", but mRtpLossrateLowerLimit:" + mRtpLossrateLowerLimit);

            mRtpLossrateUpperLimit = RTP_LOSS_UPPER_LIMIT_DEFAULT;
            mRtpLossrateLowerLimit = RTP_LOSS_LOWER_LIMIT_DEFAULT;
        }

        if (clear) {
            mContinuousBetterNums = 0;
            mContinuousWorseNums = 0;

            int value = 5000;

            MediaLog.dd(SP_KPI_TAG, "[Media][MULTICAST_LINK_INFO]: " + "LINK_BAD, isAudio:true"
                    + ", forceNotify:" + clear);

            try {
                l.onMediaCallback(mUselessData, 1, value, -1, -1);
                l.onMediaCallbackByKey(getType(), mUselessData, 1, value, -1, -1);
            } catch (RemoteException e) {
                MediaLog.i(TAG,
                        "notifyMulticastLinkStatus, [3GPP], AUDIO_MULTICAST_LINK_BAD 1, listener.onMediaCallback RemoteException");
            }

            return;
        }

        // Change State or continue notify
        int value = getIntDataByKey(0);
        // For example, with upper limit 1000 and 3 bad periods, losses of 1200, 1500 and 1100 give
        // counts 1, 2 and 3. The third report fires LINK_BAD and resets the count, so ongoing bad
        // loss reports again every third period.
        if (value >= mRtpLossrateUpperLimit) {
            ++mContinuousWorseNums;
            mContinuousBetterNums = 0;

            if (mContinuousWorseNums >= mLinkWorsePeriodNums) {
                MediaLog.dd(SP_KPI_TAG, "[Media][MULTICAST_LINK_INFO]: " + "LINK_BAD, isAudio:true"
                        + ", Lossrate:" + (value / 100) + ", mContinuousWorseNums:"
                        + mContinuousWorseNums);
                mContinuousWorseNums = 0;

                try {
                    l.onMediaCallback(mUselessData, 1, value, -1, -1);
                    l.onMediaCallbackByKey(getType(), mUselessData, 1, value, -1, -1);
                } catch (RemoteException e) {
                    MediaLog.i(TAG,
                            "notifyMulticastLinkStatus, [3GPP], AUDIO_MULTICAST_LINK_BAD, listener.onMediaCallback RemoteException");
                }
            }
        } else if (value <= mRtpLossrateLowerLimit) {
            ++mContinuousBetterNums;
            mContinuousWorseNums = 0;

            if (mContinuousBetterNums >= mLinkBetterPeriodNums) {
                MediaLog.dd(SP_KPI_TAG, "[Media][MULTICAST_LINK_INFO]: " + "LINK_GOOD, isAudio:true"
                        + ", Lossrate:" + (value / 100) + ", mContinuousBetterNums:"
                        + mContinuousBetterNums);
                mContinuousBetterNums = 0;

                try {
                    l.onMediaCallback(mUselessData, 0, value, -1, -1);
                    l.onMediaCallbackByKey(getType(), mUselessData, 0, value, -1, -1);
                } catch (RemoteException e) {
                    MediaLog.i(TAG,
                            "notifyMulticastLinkStatus, [3GPP], AUDIO_MULTICAST_LINK_GOOD, listener.onMediaCallback RemoteException");
                }
            }
        } else {
            // Lossrate between the limits: link state unknown, restart counting
            if (mContinuousBetterNums > 0 || mContinuousWorseNums > 0) {
                MediaLog.i(TAG,
                        "AUDIO_MULTICAST_LINK_UNKNOWN, [3GPP], Lossrate:" + value / 100 + ", mContinuousBetterNums:"
                                + mContinuousBetterNums + ", mContinuousWorseNums:" + mContinuousWorseNums
                                + ", will clear them");
            }

            mContinuousBetterNums = 0;
            mContinuousWorseNums = 0;
        }
    }
}
