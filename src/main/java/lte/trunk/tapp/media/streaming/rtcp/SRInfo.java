/*
 * Holds the fields of one RTCP sender report and fills them from raw packet bytes.
 */
package lte.trunk.tapp.media.streaming.rtcp;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * SR information.
 */
public class SRInfo {

    private static final String TAG = "SRInfo";

    /**
     * -1 marks a field that no successful parse has filled.
     */
    public int length = -1;
    public long senderSSRC = -1;
    public long timestampMSW = -1;
    public long timestampLSW = -1;
    public long rtpTimestamp = -1;
    public long senderPacketCount = -1;
    public long senderOctetCount = -1;

    @Override
    public String toString() {
        // The SSRC goes through Utils.toSafeText before it reaches the log text.
        return "length=" + length + ",senderSSRC=" + Utils.toSafeText("" + senderSSRC) + ",timestampMSW="
                + timestampMSW + ",timestampLSW=" + timestampLSW + ",rtpTimestamp=" + rtpTimestamp
                + ",senderPacketCount=" + senderPacketCount + ",senderOctetCount="
                + senderOctetCount;
    }

    /**
     * parse byte packet to object
     * 
     * @param bufferSR
     * @param mSRInfo
     * @return whether parse correct
     */
    public static boolean parseSRInfo(byte[] bufferSR, SRInfo mSRInfo) {
        int type = 0;
        int length = 0;

        // Byte 1 holds the packet type; 200 is the RTCP sender report type.
        type = RtpDataUtils.getInt(bufferSR, 1, 2);
        if (200 != type) {
            MediaLog.e(TAG, "parseSRInfo, NOT SR type:" + type);
            return false;
        }

        // Bytes 2-3 hold the length in 32-bit words minus one; 6 is an SR with no report blocks,
        // 28 bytes in all.
        length = RtpDataUtils.getInt(bufferSR, 2, 4);
        if (6 > length) {
            // length, senderSSRC, timestampMSW, timestampLSW, rtpTimestamp,
            // senderPacketCount
            MediaLog.e(TAG, "parseSRInfo, NOT support length type:" + length);
            return false;
        }

        // Fields are written only after both checks pass, so a rejected packet leaves the target's
        // earlier values intact.
        mSRInfo.length = length;
        mSRInfo.senderSSRC = RtpDataUtils.getLong(bufferSR, 4, 8);
        mSRInfo.timestampMSW = RtpDataUtils.getLong(bufferSR, 8, 12);
        mSRInfo.timestampLSW = RtpDataUtils.getLong(bufferSR, 12, 16);
        mSRInfo.rtpTimestamp = RtpDataUtils.getLong(bufferSR, 16, 20);
        mSRInfo.senderPacketCount = RtpDataUtils.getLong(bufferSR, 20, 24);
        mSRInfo.senderOctetCount = RtpDataUtils.getLong(bufferSR, 24, 28);

        return true;
    }

}
