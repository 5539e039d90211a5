package lte.trunk.tapp.media.streaming.rtcp;

import java.util.LinkedList;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * rtcp RR (Receiver Report) information
 */
public class RRInfo {
    private static final String TAG = "RRInfo";
    // RR header length, after this, there may be several Report

    public int length = -1;

    /**
     * Updated only when a report block for the wanted stream is accepted.
     */
    private long senderSSRC = -1;

    /**
     * identifier of Report, should be matched with RTP SSRC, means RR is for which RTP
     */
    public long identifier = -1;

    /**
     * The fraction of RTP data packets from source SSRC_n lost since the previous SR or RR packet was sent,expressed as a fixed point number
     * with the binary point at the left edge of the field. (That is equivalent to taking the integer part after multiplying the loss
     * fraction by 256.) This fraction is defined to be the number of packets lost divided by the number of packets expected, as defined in
     * the next paragraph. If the loss is negative due to duplicates, the fraction lost is set to
     * zero. Note that a receiver cannot tell whether any packets were lost after the last one received, and that there will be no reception
     * report block issued for a source if all packets from that source sent during the last reporting interval have been lost.
     */
    public int fractionLost = 0;

    /**
     * The total number of RTP data packets from source SSRC_n that have been lost since the beginning of reception. This number is defined
     * to be the number of packets expected less the number of packets actually received, where the number of packets received includes any
     * which are late or duplicates. Thus packets that arrive late are not counted as lost, and the loss may be negative if there are
     * duplicates. The number of packets expected is defined to be the extended last sequence number received, as defined next, less the
     * initial sequence number received.
     */
    private int cumulativeNumberOfPacketsLost = -1;

    /**
     * The low 16 bits contain the highest sequence number received in an RTP data packet from source SSRC_n, and the most significant 16
     * bits extend that sequence number with the corresponding count of sequence number cycles. Note that different receivers within the same
     * session will generate different extensions to the sequence number if their start times differ significantly.
     */
    private int sequenceNumberCyclesCount = -1;

    /**
     * Extended highest sequence number received
     */
    private int highestSequenceNumberReceived = -1;

    /**
     * An estimate of the statistical variance of the RTP data packet inter-arrival time, measured in timestamp units and expressed as an
     * unsigned integer. The inter-arrival jitter J is defined to be the mean deviation (smoothed absolute value) of the difference D in
     * packet spacing at the receiver compared to the sender for a pair of packets. As shown in the equation below, this is equivalent to the
     * difference in the “relative transit time” for the two packets; the relative transit time is the difference between a packet’s RTP
     * timestamp and the receiver’s clock at the time of arrival, measured in the same units.
     * 
     * If Si is the RTP timestamp from packet i, and Ri is the time of arrival in RTP timestamp units for packet i, then for two packets i and
     * j, D may be expressed as
     * 
     * D(i,j)=(Rj-Ri)-(Sj -Si)=(Rj-Sj) - (Ri-Si)
     * 
     * The inter-arrival jitter SHOULD be calculated continuously as each data packet i is received from source SSRC_n, using this
     * difference D for that packet and the previous packet i-1 in order of arrival (not necessarily in sequence), according to the formula
     * 
     * J(i)=J(i-1)+(|D(i-1,i)|-J(i-1))/16
     * 
     * Whenever a reception report is issued, the current value of J is sampled.
     * 
     * The jitter calculation MUST conform to the formula specified here in order to allow profile-independent monitors to make valid
     * interpretations of reports coming from different implementations. This algorithm is the optimal first-order estimator and the gain
     * parameter 1/16 gives a good noise reduction ratio while maintaining a reasonable rate of convergence.
     */
    public int interarrivalJitter = -1;

    /**
     * The middle 32 bits out of 64 in the NTP timestamp received as part of the most recent RTCP sender report
     * (SR) packet from source SSRC_n. If no SR has been received yet, the field is set to zero.
     */
    public long lastSrTimestamp = -1;

    /**
     * The delay, expressed in units of 1/65536 seconds, between receiving the last SR packet from source SSRC_n and sending this reception
     * report block. If no SR packet has been received yet from SSRC_n, the DLSR field is set to zero.
     */
    public long delaySinceLastSrTimestamp = -1;

    /**
     * Set when a report block with the expected SSRC (any block for audio) has been parsed.
     */
    public boolean rrInfoValid = false;

    /**
     * when RR length < 7, LSR = 0 or the report block SSRC does not match, mInvalidRRCount++;
     */
    public long mInvalidRRCount = 0;

    /**
     * RR has no content
     */
    public long mEmptyRRCount = 0;

    /**
     * Guards mFBList; every read and write of the list in this class holds it.
     */
    private final Object mFBListLock = new Object();

    /**
     * in general , one Info is valid, but not sure, so use Linked list
     */
    private LinkedList<FBInfo> mFBList = new LinkedList<FBInfo>();

    /**
     * get Info
     * 
     * @return String
     */
    @Override
    public String toString() {
        return "[rrInfoValid]=" + this.rrInfoValid + "," + "length=" + this.length + "," + "senderSSRC=" + Utils.toSafeText("" + this.senderSSRC) + "," + "identifier=" + this.identifier + ","
                + "fractionLost=" + this.fractionLost + "," + "cumulativeNumberOfPacketsLost=" + this.cumulativeNumberOfPacketsLost + "," + "sequenceNumberCyclesCount=" + this.sequenceNumberCyclesCount + ","
                + "highestSequenceNumberReceived=" + this.highestSequenceNumberReceived + "," + "interarrivalJitter=" + this.interarrivalJitter + "," + "lastSrTimestamp=" + this.lastSrTimestamp + ","
                + "delaySinceLastSrTimestamp=" + this.delaySinceLastSrTimestamp;
    }

    /**
     * @param bufferRR
     *            byte[]
     * @param offset
     *            int
     * @param info
     *            RRInfo
     * @param ssrc
     *            long
     * @param isAudio
     *            boolean
     * @return boolean
     */
    private static boolean parseRRInfo(byte[] bufferRR, int offset, RRInfo info, long ssrc, boolean isAudio) {
        // parse RR info for a full compound RR info, including report related variable
        if ((bufferRR == null) || (info == null) || (offset < 0) || (offset + 3 >= bufferRR.length)) {
            MediaLog.e(TAG, "parseRRInfo, ERR, wrong input para, offset:" + offset);
            return false;
        }

        // Type of RTCP packet, 8 bits, payload
        int type = RtpDataUtils.getInt(bufferRR, offset + 1, offset + 2);
        // 201 is the RTCP receiver report type; anything else returns false.
        if (201 != type) {
            MediaLog.e(TAG, "parseRRInfo, NOT RR type:" + type);
            return false;
        }

        // The 16-bit length field from bytes 2 and 3 counts 32-bit words minus one.
        int length = RtpDataUtils.getInt(bufferRR, offset + 2, offset + 4);

        // Length 1 is 8 bytes: the header and sender SSRC with no report block.
        if (1 == length) {
            // has no content, ignore
            info.mEmptyRRCount++;
            return false;
        } else if (7 > length) {
            MediaLog.e(TAG, "parseRRInfo, NOT support length type:" + length);
            info.mInvalidRRCount++;
            return false;
        } else {
            // we need identifier of the RTP SSRC to know to which RTP stream current RR should be applied.
            boolean isNeedCheckSsrc = true;
            // For audio, the first block with a nonzero LSR is taken whatever its SSRC.
            if (isAudio) {
                isNeedCheckSsrc = false;
            }
            boolean isFindExpectedBlock = false;

            // Length of RTCP packet, 16 bits, payload
            // The length of this RTCP packet in 32-bit words minus one, including the header and any padding.
            int ByteNum = (length + 1) * 4;
            // each report block is 24 bytes, the first one starts after the 8 byte header
            if (ByteNum > bufferRR.length - offset) {
                // Reached when the length field claims more bytes than remain after offset; for
                // example, length 7 needs 32 bytes.
                MediaLog.e(TAG, "parseRRInfo, length exceeds buffer, ByteNum:" + ByteNum + ", buffer.len:" + bufferRR.length);
                info.mInvalidRRCount++;
                return false;
            }
            // Blocks start at 8, 32, 56 and so on. A block is read only if all 24 bytes lie inside
            // the declared length, so length 13 (56 bytes) gives two blocks, and trailing partial
            // bytes are skipped.
            for (int startIdx = 8; startIdx + 24 <= ByteNum; startIdx += 24) {
                // a report block with LSR 0 is ignored
                long lastSrTimestamp = RtpDataUtils.getLong(bufferRR, offset + startIdx + 16, offset + startIdx + 20);
                // LSR is tested before the SSRC, so even a matching block with LSR 0 is skipped
                // and counted as invalid.
                if (0 == lastSrTimestamp) {
                    MediaLog.e(TAG, "parseRRInfo, LSR 0, ignore, ByteNum:" + ByteNum);
                    info.mInvalidRRCount++;
                    continue;
                }

                // Block layout: SSRC 0-3, fraction lost 4, cumulative lost 5-7, sequence cycles
                // 8-9, highest sequence 10-11, jitter 12-15, LSR 16-19, DLSR 20-23.
                long identifierTmp = RtpDataUtils.getLong(bufferRR, offset + startIdx, offset + startIdx + 4);
                if ((!isNeedCheckSsrc) || (identifierTmp == ssrc)) {
                    isFindExpectedBlock = true;
                    // RRInfo parameter not corrupted, identifier should be as same as the SSRC value
                    info.rrInfoValid = true;
                    info.identifier = identifierTmp;
                    // Fraction lost is 0 to 255, read as a fraction of 256.
                    info.fractionLost = RtpDataUtils.getInt(bufferRR, offset + startIdx + 4, offset + startIdx + 5);
                    info.cumulativeNumberOfPacketsLost = RtpDataUtils.getInt(bufferRR, offset + startIdx + 5, offset + startIdx + 8);
                    info.sequenceNumberCyclesCount = RtpDataUtils.getInt(bufferRR, offset + startIdx + 8, offset + startIdx + 10);
                    info.highestSequenceNumberReceived = RtpDataUtils.getInt(bufferRR, offset + startIdx + 10, offset + startIdx + 12);
                    info.interarrivalJitter = RtpDataUtils.getInt(bufferRR, offset + startIdx + 12, offset + startIdx + 16);
                    info.lastSrTimestamp = lastSrTimestamp;
                    info.delaySinceLastSrTimestamp = RtpDataUtils.getLong(bufferRR, offset + startIdx + 20, offset + startIdx + 24);

                    // Only the first accepted block is used; later blocks are neither examined nor
                    // counted.
                    break;
                } else {
                    // SSRC of REPORT BLOCK not match that of the search SSRC
                    info.mInvalidRRCount++;
                }
            }
            // When no block is accepted, length and senderSSRC keep their earlier values, and the
            // method still returns true.
            if (isFindExpectedBlock) {
                info.length = length;
                info.senderSSRC = RtpDataUtils.getLong(bufferRR, offset + 4, offset + 8);
            }
        }
        return true;
    }

    public int getFBInfoSize() {
        synchronized (mFBListLock) {
            return mFBList.size();
        }
    }

    /**
     * @param index
     *            int
     * @return FBInfo
     */
    public FBInfo getFBInfo(int index) {
        synchronized (mFBListLock) {
            // An out-of-range index gives null rather than an exception.
            if (index >= 0 && index < mFBList.size()) {
                // Returns the list element itself, so changes by the caller show in the list until
                // it is cleared.
                return mFBList.get(index);
            } else {
                return null;
            }
        }
    }

    public void clearRtpFbInfo() {
        synchronized (mFBListLock) {
            mFBList.clear();
        }
    }

    /**
     * @param bufferFB
     *            byte[]
     * @param offset
     *            int
     * @param size
     *            int
     * @param info
     *            RRInfo
     * @return boolean
     */
    private boolean parseFBInfo(byte[] bufferFB, int offset, int size, RRInfo info) {
        if (bufferFB == null) {
            MediaLog.i(TAG, "parseFBInfo, bufferFB is null");
            return false;
        }

        // At least the 4-byte header must be present to read the length field.
        if (offset < 0 || offset + 3 >= bufferFB.length) {
            MediaLog.i(TAG, "parseFBInfo, illegal offset:" + offset + ", bufferFB.length:" + bufferFB.length);
            return false;
        }

        // Length of RTCP packet, 16 bits, payload
        // The length of this RTCP packet in 32-bit words minus one, including the header and any padding.
        int headerLength = ((bufferFB[offset + 2] & 0xFF) << 8 | (bufferFB[offset + 3] & 0xFF)) * 4 + 4;// 4:Header

        synchronized (mFBListLock) {
            // Cleared before the checks, so a rejected packet leaves no entries from the previous
            // one.
            mFBList.clear();
        }

        if (size < headerLength) {
            MediaLog.i(TAG, "rtprtx FB size is valid");
            return false;
        }

        if (headerLength > bufferFB.length - offset) {
            MediaLog.i(TAG, "parseFBInfo, length exceeds buffer, headerLength:" + headerLength + ", bufferFB.length:" + bufferFB.length);
            return false;
        }

        // Entries start at byte 12, after the header, sender SSRC and media SSRC, and take 4 bytes
        // each, so 16 bytes gives one entry. A packet under 12 bytes gives a count of 0 or less,
        // and none are read.
        int fbCnt = ((headerLength - 12) / 4);
        // k * 2 equals 4 * i, so entry i sits at bytes 12 + 4i to 15 + 4i. The format bits of the
        // first byte are not examined.
        for (int i = 0, k = 0; i < fbCnt; i++, k += 2) {
            FBInfo mFb = new FBInfo();
            mFb.mPacketId = RtpDataUtils.getInt(bufferFB, offset + 12 + k * 2, offset + 12 + k * 2 + 2);
            mFb.mBitMask = RtpDataUtils.getInt(bufferFB, offset + 12 + k * 2 + 2, offset + 12 + k * 2 + 4);
            synchronized (mFBListLock) {
                mFBList.add(mFb);
            }
        }

        return true;
    }

    /**
     * @param bufferRR
     *            byte[]
     * @param length
     *            int
     * @param info
     *            RRInfo
     * @param ssrc
     *            long
     * @param isAudio
     *            boolean
     * @return boolean
     */
    public boolean parseComPoundRRInfo(byte[] bufferRR, int length, RRInfo info, long ssrc, boolean isAudio) {
        int leftSize = length;
        int offset = 0;

        if (bufferRR == null) {
            MediaLog.i(TAG, "parseComPoundRRInfo, ERR, bufferRR is null");
            return false;
        }

        // RTCP packet status set false, when there is rr with ssrc
        info.rrInfoValid = false;

        // Walks the sub-packets in order; a length of zero or less returns true without parsing.
        while (leftSize > 0) {
            // A compound RTCP packet is composed of RR(SR) RTCP packet, SDES RTCP packet, as well as RTP/rtprtx FB packets.
            if (leftSize < 8) {
                MediaLog.i(TAG, "parseComPoundRRInfo, invalid RR, leftSize less than 8");
                return false;
            }

            // Type of RTCP packet, 8 bits, payload
            int type;
            if (offset < 0 || offset + 3 >= bufferRR.length) {
                MediaLog.e(TAG, "parseComPoundRRInfo, ERR, illegal offset:" + offset + ", buffer.len:" + bufferRR.length);
                return false;
            }

            // Uses the same (length + 1) * 4 rule. The result is at least 4, so offset always
            // advances and the loop ends.
            int reportLength = ((bufferRR[offset + 2] & 0xFF) << 8 | (bufferRR[offset + 3] & 0xFF)) * 4 + 4;
            // A sub-packet running past the given length ends parsing; buffer bytes beyond length
            // are never read as packets.
            if (reportLength > leftSize) {
                MediaLog.i(TAG, "parseComPoundRRInfo, ERR happen, left size:" + leftSize + ", but reportLength:" + reportLength);
                return false;
            }

            type = RtpDataUtils.getInt(bufferRR, offset + 1, offset + 2);
            // 202 is SDES and 205 is transport-layer feedback. Any other type, including SR 200,
            // ends parsing with false.
            switch (type) {
                case 201:
                    // A failed RR parse is only logged; the remaining sub-packets are still read.
                    boolean result = parseRRInfo(bufferRR, offset, info, ssrc, isAudio);
                    if (!result) {
                        // Here not return false.
                        MediaLog.i(TAG, "parseComPoundRRInfo, parseRRInfo WARNING");
                    }
                    break;
                case 202:
                    // SDES, do nothing
                    MediaLog.i(TAG, "parseComPoundRRInfo, SDES, do nothing");
                    break;
                case 205:
                    // The return value is ignored; a rejected feedback packet only leaves the list
                    // empty.
                    parseFBInfo(bufferRR, offset, reportLength, info);
                    break;
                default:
                    MediaLog.i(TAG, "un support RR type");
                    return false;
            }
            offset += reportLength;
            leftSize -= reportLength;
        }
        return true;
    }
}
