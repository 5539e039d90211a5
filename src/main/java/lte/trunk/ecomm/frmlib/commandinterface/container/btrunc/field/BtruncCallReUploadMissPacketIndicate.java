/*
 * Builds and parses container field 8, which carries retransmission details: two one-byte payload
 * types, two four-byte SSRC values and a four-byte timestamp, 14 bytes in all, or a zero-length
 * marker. getFieldValue writes either an empty value for onlyEmptyField or the five standard
 * members in that order. setFieldValue reads a value back and uses its first byte to decide
 * whether it fills the standard members or the H265 ones. hasValue treats any member that differs
 * from its starting value as content.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;

import lte.trunk.ecomm.common.utils.ByteUtils;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 指示重传丢包数据时的相关信息
 */
public class BtruncCallReUploadMissPacketIndicate extends BaseContainerField {
    private final String TAG = "BRtxIndicate";

    // * 1 -- Payload type,带的是原数据的PT
    public int pTRes = 0;

    // * 2 -- Payload type,对端收到时的PT
    public int pTDes = 0;

    // * 3~6 -- SSRC,带的是原数据的SSRC
    public int sSrcRes = 0;

    // * 7~10 -- SSRC,对端收到时的SSRC
    public int sSrcDes = 0;

    // * 11~14 -- 时间戳
    public int rtxTime = 0;

    // * 长度为0的空字段
    public boolean onlyEmptyField = false;

    //for h265
    public int mPtH265 = -1;
    /**
     * The value -1 marks these as unset for hasValue; setFieldValue fills them only when a 14-byte
     * value starts with a payload type other than 98.
     */
    public int mRtxPtH265 = -1;
    public int mSsrcH265 = -1;
    public int mRtxSsrcH265 = -1;

    /**
     * Field lengths: 14 bytes for a full field, 0 bytes for an empty field
     */
    private final int FIELD8_LENGTH_TYPE_EMPTY = 0;
    private final int FIELD8_LENGTH_TYPE_ILLEGAL = 10;
    /**
     * 14 = 1 + 1 + 4 + 4 + 4, the sizes that getFieldValue writes and setFieldValue reads; with
     * the 2 header bytes this makes 16, so the base toByte adds no padding.
     */
    private final int FIELD8_LENGTH_TYPE_FULL = 14;

    public BtruncCallReUploadMissPacketIndicate() {
        super(8);
    }

    @Override
    public boolean hasValue() {
        // Any member that differs from its default makes the field count, so a field that decoded
        // only the empty marker still reports a value and is sent back as an empty field.
        if (this.pTRes != 0
                || this.pTDes != 0
                || this.sSrcRes != 0
                || this.sSrcDes != 0
                || this.rtxTime != 0
                || this.onlyEmptyField
                || this.mPtH265 != -1
                || this.mRtxPtH265 != -1
                || this.mSsrcH265 != -1
                || this.mRtxSsrcH265 != -1) {
            return true;
        } else
            return false;
    }

    @Override
    protected byte[] getFieldValue() {
        // Returns zero value bytes; the base toByte then appends 2 zero bytes, since (0 + 2) % 4 =
        // 2, giving the id, a length of 0 and two padding bytes.
        if (this.onlyEmptyField)
            return new byte[0x00];
        byte[] tmp = null;
        tmp = ByteUtils.byteMerge(tmp,
                ByteUtils.longToBytes2(pTRes, 1));
        tmp = ByteUtils.byteMerge(tmp,
                ByteUtils.longToBytes2(pTDes, 1));
        tmp = ByteUtils.byteMerge(tmp,
                ByteUtils.longToBytes2(sSrcRes, 4));
        tmp = ByteUtils.byteMerge(tmp,
                ByteUtils.longToBytes2(sSrcDes, 4));
        tmp = ByteUtils.byteMerge(tmp,
                ByteUtils.longToBytes2(rtxTime, 4));
        return tmp;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void setFieldValue(byte[] value) throws Exception {
        // Only 14-byte and empty values are parsed; any other length is logged and leaves every
        // member unchanged without throwing, so the container goes on to parse the next field.
        if (value.length == FIELD8_LENGTH_TYPE_FULL) {
            MyLog.i(TAG, "FIELD8_LENGTH_TYPE_FULL:" + value.length);
            int tmpPt = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x00, 0x01));
            if (tmpPt == 98) {
                this.pTRes = tmpPt;
                this.pTDes = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x01, 0x02));
                this.sSrcRes = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x02, 0x06));
                this.sSrcDes = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x06, 0x0A));
                this.rtxTime = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x0A, 0x0E));
                this.onlyEmptyField = false;
            } else {
                //for h265
                this.mPtH265 = tmpPt;
                this.mRtxPtH265 = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x01, 0x02));
                this.mSsrcH265 = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x02, 0x06));
                this.mRtxSsrcH265 = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x06, 0x0A));
                this.rtxTime = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x0A, 0x0E));
                this.onlyEmptyField = false;
            }
        } else if (value.length == FIELD8_LENGTH_TYPE_EMPTY) {
            MyLog.i(TAG, "FIELD8_LENGTH_TYPE_EMPTY:" + value.length);
            // Members are not reset here, so values from an earlier full decode survive, and in
            // that case the marker stays false.
            if (!this.hasValue())
                this.onlyEmptyField = true;
        } else {
            // unsupported length is only logged
            MyLog.i(TAG, "WARRING, unsupport len:" + value.length
                    + ", maybe old version terminal");
        }
    }

    @Override
    public String getExtraPrintString() {
        return "BtruncCallReUploadMissPacketIndicate---->"
                + "pTRes=" + this.pTRes + ", "
                + "pTDes=" + this.pTDes + ", "
                + "sSrcRes=" + this.sSrcRes + ", "
                + "sSrcDes=" + this.sSrcDes + ", "
                + "rtxTime=" + this.rtxTime + ", "
                + "onlyEmptyField=" + this.onlyEmptyField + ", "
                + "mPtH265:" + this.mPtH265 + ", "
                + "mRtxPtH265:" + this.mRtxPtH265 + ", "
                + "mSsrcH265:" + this.mSsrcH265 + ", "
                + "mRtxSsrcH265:" + this.mRtxSsrcH265;
    }
}
