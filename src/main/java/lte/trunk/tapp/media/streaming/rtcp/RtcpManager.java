/*
 * Tracks when RTP and RTCP traffic last arrived and decides whether the link is still alive; it
 * also parses received and sent sender and receiver reports. Receive paths call the
 * updateTimestamp methods, which stamp SystemClock.elapsedRealtime under mRcvTimeLock. isAlive
 * later reads those stamps and uses the bit flags set by setLinkAlivePeriod to choose which ones
 * count. Parsed video receiver reports and sent sender reports go to a VideoBitrateAdjuster, whose
 * bitrate decision adjustVideoBitRate returns. A received SR sets the fresh or not-fresh link
 * state, and each media type keeps the feedback info of its receiver reports, which callers read
 * by index.
 */
package lte.trunk.tapp.media.streaming.rtcp;

import android.os.SystemClock;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * The rtcp manager, included to check whether rtp is alive.
 */
public class RtcpManager {
    /**
     * State of link is fresh.
     */
    public static final int LINK_FRESH = 1;

    /**
     * State of link is not fresh.
     */
    public static final int LINK_NOT_FRESH = 0;

    /**
     * The tag of log, and the tag of KPI logs.
     */
    private static final String TAG = "RtcpManager";
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Guards the six arrival stamps and mHasRcvRtcp, which the receive paths write, isAlive reads
     * as one snapshot and setLinkAlivePeriod rebases.
     */
    private final Object mRcvTimeLock = new Object();
    /**
     * Arrival times in elapsed-realtime milliseconds; -1 means nothing has been stamped since
     * construction.
     */
    private long mTimestampOfLastReceivedVideoSR = -1;
    private long mTimestampOfLastReceivedVideoRR = -1;

    private long mTimestampOfLastReceivedAudioSR = -1;
    private long mTimestampOfLastReceivedAudioRR = -1;
    private long mTimestampOfLastReceivedVideoRTP = -1;
    private long mTimestampOfLastReceivedAudioRTP = -1;

    /**
     * Not guarded by mRcvTimeLock; isAlive uses mLastLogTimeMs to limit how often it logs, and
     * mLastNotAliveTimeMs to hold off a second not-alive result until a full period has passed.
     */
    private long mLastLogTimeMs = 0;
    private long mLastNotAliveTimeMs = 0;

    /**
     * Whether has received rtcp.
     */
    private boolean mHasRcvRtcp = false;

    private SRInfo mReceivedSRInfo = null;
    private RRInfo mReceivedVideoRRInfo = null;
    private RRInfo mReceivedAudioRRInfo = null;

    private SRInfo mSentSRInfo = null;
    private RRInfo mSentRRInfo = null;
    private VideoBitrateAdjuster mVideoBitrateAdjuster = null;

    /**
     * The rtcp state statistic, 1: fresh, 0: not fresh.
     */
    private int mReceiveLinkState = -1;

    /**
     * The next 2 values are used to check whether the link is alive.
     */
    private int mLinkAlivePeriod = 20;
    /**
     * Bit 0 forces the check even before any RTCP arrives, bit 1 counts SR arrivals, bit 2 RR
     * arrivals and bit 3 RTP arrivals; the default 0x06 watches SR and RR only.
     */
    private long mLinkCheckFlags = 0x02 | 0x04;

    /**
     * Clock rates that turn RR jitter from timestamp units into milliseconds; 8000 and 90000 apply
     * until the setters are called.
     */
    private int mAudioSamplingRate = 8000;
    private int mVideoSamplingRate = 90000;

    /**
     * Constructor
     */
    public RtcpManager() {
        mReceivedSRInfo = new SRInfo();
        mReceivedVideoRRInfo = new RRInfo();
        mReceivedAudioRRInfo = new RRInfo();

        mSentRRInfo = new RRInfo();
        mSentSRInfo = new SRInfo();

        mVideoBitrateAdjuster = new VideoBitrateAdjuster();
        // The link counts as not fresh until a received SR parses.
        mReceiveLinkState = LINK_NOT_FRESH;
    }

    /**
     * Get state of received link.
     * 
     * @return the state of link
     */
    public int getReceivedLinkState() {
        return mReceiveLinkState;
    }

    /**
     * Check whether the rtp is alive.
     * 
     * @return whether the rtp is alive
     */
    public boolean isAlive() {
        long latestRTP = -1;
        long latestSR = -1;
        long latestRR = -1;
        long latestEffectiveMs = -1;

        boolean isOnlyCheckRtcp = true;
        boolean isAlive = true;
        boolean isReceivedAnyRtcp = false;
        boolean isForceCheckRtcp = false;

        // Read every stamp under one lock so the maxima come from a single consistent moment.
        synchronized (mRcvTimeLock) {
            latestRTP = Math.max(mTimestampOfLastReceivedVideoRTP, mTimestampOfLastReceivedAudioRTP);
            latestSR = Math.max(mTimestampOfLastReceivedVideoSR, mTimestampOfLastReceivedAudioSR);
            latestRR = Math.max(mTimestampOfLastReceivedVideoRR, mTimestampOfLastReceivedAudioRR);
            isReceivedAnyRtcp = mHasRcvRtcp;
        }

        if (hasFlag(1 << 0)) {
            isForceCheckRtcp = true;
        }
        // Only watching RTP ends RTCP-only mode; in that mode a peer that has sent no RTCP yet is
        // never timed out.
        if (hasFlag(1 << 3)) {
            isOnlyCheckRtcp = false;
            // latestEffectiveMs becomes the newest arrival among the watched kinds; with no kind
            // watched it stays -1, so any elapsed time counts as expired.
            if (latestEffectiveMs < latestRTP) {
                latestEffectiveMs = latestRTP;
            }
        }
        if (hasFlag(1 << 1)) {
            if (latestEffectiveMs < latestSR) {
                latestEffectiveMs = latestSR;
            }
        }
        if (hasFlag(1 << 2)) {
            if (latestEffectiveMs < latestRR) {
                latestEffectiveMs = latestRR;
            }
        }

        long nowMs = SystemClock.elapsedRealtime();

        // Example: a 20 s period gives 20000 ms; newest SR at 100000 and now 121000 leaves 21000,
        // so this is a timeout if the last not-alive result was also at least 20000 ms ago.
        long expiredTimeMs = mLinkAlivePeriod * 1000L;
        boolean isNeedLog = Math.abs(nowMs - mLastLogTimeMs) >= expiredTimeMs;
        boolean isTimeout = Math.abs(nowMs - latestEffectiveMs) >= expiredTimeMs
                && Math.abs(nowMs - mLastNotAliveTimeMs) >= expiredTimeMs;
        // A timeout counts only when RTP is watched, the force bit is set, or RTCP has arrived
        // since the last reset.
        if ((!isOnlyCheckRtcp || isForceCheckRtcp || isReceivedAnyRtcp)
                && isTimeout) {
            isAlive = false;
        }
        // Stamping the not-alive moment means the next false result needs another full period, so
        // callers see at most one false per period.
        if (!isAlive) {
            mLastNotAliveTimeMs = nowMs;
        }

        // Logs once per period while alive, and on every not-alive result.
        if (isNeedLog || !isAlive) {
            MediaLog.i(TAG, "isAlive:" + isAlive + ", isOnlyCheckRtcp:" + isOnlyCheckRtcp
                    + ", isForceCheckRtcp:" + isForceCheckRtcp
                    + ", latestEffectiveMs:" + latestEffectiveMs + ", nowMs:" + nowMs
                    + ", mLinkAlivePeriod(s):" + mLinkAlivePeriod);
            mLastLogTimeMs = nowMs;
        }

        return isAlive;
    }

    /**
     * set Video Bitrate Adjust parameters.
     * 
     * @param paras
     *            VideoRecordingParasOTA the video remote parameters
     */
    public void setVideoBitrateAdjustParas(VideoRecordingParasOTA paras) {
        mVideoBitrateAdjuster.setVideoBitrateAdjustParas(paras);
    }

    public NetworkStatisticsInfo getLocalNetworkStatisticsInfo() {
        return mVideoBitrateAdjuster.getLocalNetworkStatisticsInfo();
    }

    public void updateReceivedSRInfo(byte[] bufferSR) {
        int oldState = mReceiveLinkState;
        // parseSRInfo writes nothing on failure, so only the state records a bad packet.
        boolean isOk = SRInfo.parseSRInfo(bufferSR, mReceivedSRInfo);
        if (!isOk) {
            mReceiveLinkState = LINK_NOT_FRESH;
        } else {
            mReceiveLinkState = LINK_FRESH;
        }
        MediaLog.i(TAG, "updateReceivedSRInfo, change state(0-notFresh, 1-fresh):" + oldState
                + "->" + mReceiveLinkState);
    }

    /**
     * Clear FB info.
     * 
     * @param isAudio
     *            whether is audio stream
     */
    public void clearRtpFbInfo(boolean isAudio) {
        if (isAudio) {
            mReceivedAudioRRInfo.clearRtpFbInfo();
        } else {
            mReceivedVideoRRInfo.clearRtpFbInfo();
        }
    }

    /**
     * get FB info of specific index.
     * 
     * @param isAudio
     *            whether is audio stream
     * @param n
     *            the index of fb info, start from 0
     * @return FB info
     */
    public FBInfo getRtpFbInfo(boolean isAudio, int n) {
        if (isAudio) {
            return mReceivedAudioRRInfo.getFBInfo(n);
        } else {
            return mReceivedVideoRRInfo.getFBInfo(n);
        }
    }

    public int getRtpFbSize(boolean isAudio) {
        if (isAudio) {
            return mReceivedAudioRRInfo.getFBInfoSize();
        } else {
            return mReceivedVideoRRInfo.getFBInfoSize();
        }
    }
    
    public boolean getRtcpRRInfoValid(boolean isAudio) {
        if (isAudio) {
            return mReceivedAudioRRInfo.rrInfoValid;
        } else {
            return mReceivedVideoRRInfo.rrInfoValid;
        }
    }

    public int getRRFractionLost() {
        return mReceivedVideoRRInfo.fractionLost;
    }

    /**
     * update the received RR info.
     * 
     * @param bufferRR
     *            byte[] the received rr packet
     * @param length
     *            int the length of received rr packet
     * @param isAudio
     *            whether is audio stream
     * @param SSRC
     *            long the SSRC of sender
     * @return boolean true means success, otherwise false
     */
    public boolean updateReceivedRRInfo(byte[] bufferRR, int length, boolean isAudio, long SSRC) {
        boolean isOk = false;
        float jitterMs = 0;
        long transferDelay = 0;
        if (isAudio) {
            RRInfo rrInfo = mReceivedAudioRRInfo;
            // The same RRInfo is both the parser and the target, so the audio report state is
            // updated in place.
            isOk = mReceivedAudioRRInfo.parseComPoundRRInfo(bufferRR, length, rrInfo, SSRC,
                    isAudio);
            if (!isOk) {
                MediaLog.i(TAG, "updateReceivedRRInfo, Audio parseComPoundRRInfo invalid");
                return false;
            }
            // Example: jitter 160 at 8000 Hz gives 20.0 ms.
            jitterMs = convertJitterInMs(mReceivedAudioRRInfo.interarrivalJitter, mAudioSamplingRate);

            // print debug log
            if (mReceivedAudioRRInfo.rrInfoValid) {
                MediaLog.dd(SP_KPI_TAG, "[Media][RCV_RR_INFO]: isAudio:" + isAudio + ", fractionLost:"
                        + mReceivedAudioRRInfo.fractionLost + ", jitter:" + jitterMs
                        + ", packetLength:" + length + ", InvalidRR:"
                        + mReceivedAudioRRInfo.mInvalidRRCount + ", EmptyRR:"
                        + mReceivedAudioRRInfo.mEmptyRRCount);
            }
        } else {
            RRInfo rrInfo = mReceivedVideoRRInfo;
            isOk = mReceivedVideoRRInfo.parseComPoundRRInfo(bufferRR, length, rrInfo, SSRC,
                    isAudio);
            if (!isOk) {
                MediaLog.i(TAG, "updateReceivedRRInfo, Video parseComPoundRRInfo invalid");
                return false;
            }
            jitterMs = convertJitterInMs(mReceivedVideoRRInfo.interarrivalJitter, mVideoSamplingRate);

            // print debug log
            if (mReceivedVideoRRInfo.rrInfoValid) {
                // Only valid video reports reach the bitrate adjuster; valid audio reports are
                // only logged.
                mVideoBitrateAdjuster.increaceNumberOfReceivedRRPacket();
                mVideoBitrateAdjuster.updateRemoteNetworkStatisticsInfo(
                        mReceivedVideoRRInfo.fractionLost,
                        mReceivedVideoRRInfo.interarrivalJitter);

                // Uses the LSR and DLSR fields of the report to derive the delay from the current
                // clock.
                transferDelay = getTransferDelay(
                        mReceivedVideoRRInfo.lastSrTimestamp,
                        mReceivedVideoRRInfo.delaySinceLastSrTimestamp);

                MediaLog.dd(SP_KPI_TAG, "[Media][RCV_RR_INFO]: isAudio:" + isAudio + ", fractionLost:"
                        + mReceivedVideoRRInfo.fractionLost + ", jitter:" + jitterMs
                        + ", transferDelay:" + transferDelay + ", packetLength:" + length
                        + ", InvalidRR:" + mReceivedVideoRRInfo.mInvalidRRCount + ", EmptyRR:"
                        + mReceivedVideoRRInfo.mEmptyRRCount);
            }
        }
        return true;
    }

    /**
     * LSR and DLSR are 32-bit values in 16.16 fixed point, whole seconds in the upper half and
     * 1/65536 s units in the lower; both are turned into milliseconds and subtracted from the
     * current nanoTime in ms.
     */
    private long getTransferDelay(long lastSrTimestamp, long delaySinceLastSrTimestamp) {
        long nowInMs = System.nanoTime() / 1000000L;
        // Example: 0x00018000 gives 1*1000 + 32768*1000/65536 = 1500 ms.
        long lastSrTimestampInMs = (((lastSrTimestamp >> 16) & 0xFFFF) * 1000)
                + ((((lastSrTimestamp & 0xFFFF)) * 1000) / 65536);
        long delaySinceLastSrTimestampInMs = (((delaySinceLastSrTimestamp >> 16) & 0xFFFF) * 1000)
                + ((((delaySinceLastSrTimestamp & 0xFFFF)) * 1000) / 65536);
        long transferDelay = nowInMs - lastSrTimestampInMs - delaySinceLastSrTimestampInMs;
        final long MAX_VALUE_16 = 65536000;
        // 65536000 ms is the 65536 s span of the 16-bit seconds part, so larger differences are
        // wrapped into that range; values below it, including negative ones, pass through
        // unchanged.
        if (MAX_VALUE_16 <= transferDelay) {
            transferDelay = transferDelay % MAX_VALUE_16;
        }
        return transferDelay;
    }

    /**
     * Example: jitter 1234 at 90000 Hz gives 1234*1000/90000 = 13.711 ms, which the next line
     * rounds to 13.71.
     */
    public static float convertJitterInMs(int jitterInRR, int samplingRate) {
        // jitter in ms = [jitter in RR / samplingRate] seconds = [jitter in RR
        // * 1000/ samplingRate] miliseconds
        float jitterInMs = ((float) jitterInRR * 1000) / (float) samplingRate;
        // Adding 0.005, scaling by 100 and truncating to int keeps two decimals: 13.711 becomes
        // 13.716, then 1371, then 13.71.
        float tmp = (float) ((int) ((jitterInMs + 0.005) * 100)) / 100;// rounding
                                                                       // off
        return tmp;
    }

    /**
     * Update sent SR Info
     * 
     * @param bufferSR
     */
    public void updateSentSRInfo(byte[] bufferSR) {
        // The return value is not checked here, so the adjuster receives whatever mSentSRInfo
        // holds after the call.
        SRInfo.parseSRInfo(bufferSR, mSentSRInfo);
        MediaLog.i(TAG, "updateSentSRInfo, SR:" + mSentSRInfo);

        long senderOctetCount = mSentSRInfo.senderOctetCount;
        long senderTimestampMSW = mSentSRInfo.timestampMSW;
        long senderTimestampLSW = mSentSRInfo.timestampLSW;

        mVideoBitrateAdjuster.increaceNumberOfSentSRPacket();
        mVideoBitrateAdjuster.updateStatisticsSentBitrate(senderOctetCount,
                senderTimestampMSW, senderTimestampLSW);
    }

    public int adjustVideoBitRate() {
        return mVideoBitrateAdjuster.adjustBitrate();
    }

    public int getLastVideoBitrate() {
        return mVideoBitrateAdjuster.getLastBitrate();
    }

    /**
     * 
     * @category Update timestamp
     */
    public void updateTimestampOfLastReceivedVideoSR() {
        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedVideoSR = SystemClock.elapsedRealtime();
            // mHasRcvRtcp latches true on the first RTCP of any kind and is cleared only by
            // setLinkAlivePeriod; RTP stamps never set it.
            if (!mHasRcvRtcp) {
                mHasRcvRtcp = true;
            }
        }
    }

    public void updateTimestampOfLastReceivedVideoRR() {
        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedVideoRR = SystemClock.elapsedRealtime();
            if (!mHasRcvRtcp) {
                mHasRcvRtcp = true;
            }
        }
    }

    public void updateTimestampOfLastReceivedAudioSR() {
        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedAudioSR = SystemClock.elapsedRealtime();
            if (!mHasRcvRtcp) {
                mHasRcvRtcp = true;
            }
        }
    }

    public void updateTimestampOfLastReceivedAudioRR() {
        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedAudioRR = SystemClock.elapsedRealtime();
            if (!mHasRcvRtcp) {
                mHasRcvRtcp = true;
            }
        }
    }

    /**
     * RTP stamps only matter to isAlive when bit 3 is set.
     */
    public void updateTimestampOfLastReceivedAudioRTP() {
        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedAudioRTP = SystemClock.elapsedRealtime();
        }
    }

    public void updateTimestampOfLastReceivedVideoRTP() {
        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedVideoRTP = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Set the link alive period and check flags, and restart all timestamps.
     * 
     * @param nSeconds
     *            the alive period in seconds
     * @param flags
     *            the link check flags
     */
    public void setLinkAlivePeriod(int nSeconds, long flags) {
        // Rebasing every stamp to now gives the link a full new period before any timeout, and
        // clearing mHasRcvRtcp puts RTCP-only checking back into waiting for the first RTCP.
        mLinkAlivePeriod = nSeconds;
        mLinkCheckFlags = flags;

        long nowtimeMs = SystemClock.elapsedRealtime();

        synchronized (mRcvTimeLock) {
            mTimestampOfLastReceivedVideoSR = nowtimeMs;
            mTimestampOfLastReceivedVideoRR = nowtimeMs;

            mTimestampOfLastReceivedAudioSR = nowtimeMs;
            mTimestampOfLastReceivedAudioRR = nowtimeMs;

            mTimestampOfLastReceivedVideoRTP = nowtimeMs;
            mTimestampOfLastReceivedAudioRTP = nowtimeMs;
            mHasRcvRtcp = false;
        }
        mLastNotAliveTimeMs = nowtimeMs;
        mLastLogTimeMs = nowtimeMs;
    }

    /**
     * True only when every bit of flag is also set in mLinkCheckFlags.
     */
    private boolean hasFlag(long flag) {
        return ((mLinkCheckFlags & flag) == flag);
    }

    public void setAudioSamplingRate(int samplingRate) {
        mAudioSamplingRate = samplingRate;
    }

    public void setVideoSamplingRate(int samplingRate) {
        mVideoSamplingRate = samplingRate;
    }
}
