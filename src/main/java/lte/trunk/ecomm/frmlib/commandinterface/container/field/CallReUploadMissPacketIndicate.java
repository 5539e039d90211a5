/*
 * Holds the missing-packet retransmission parameters as plain ints: payload types, SSRCs and a
 * retransmission time, plus four H265 values and a flag for an empty delimiter-only field. The
 * non-H265 ints use 0 as unset and the H265 ones use -1. hasValue combines both conventions, and
 * the flag alone is also enough to make the field count as present. clone is a plain field copy
 * because every member is a primitive.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 丢包补传指示
 */

public class CallReUploadMissPacketIndicate extends BaseField {

    /**
     * Like pTDes, sSrcRes, sSrcDes and rtxTime below, 0 here means not set as far as hasValue is
     * concerned.
     */
    private int pTRes = 0;

    private int pTDes = 0;

    private int sSrcRes = 0;

    private int sSrcDes = 0;

    /**
     * H265载荷类型，-1表示未设置
     */
    private int mPtH265 = -1;

    /**
     * H265重传载荷类型，-1表示未设置
     */
    private int mRtxPtH265 = -1;

    /**
     * H265 SSRC，-1表示未设置
     */
    private int mSsrcH265 = -1;

    /**
     * H265重传SSRC，-1表示未设置
     */
    private int mRtxSsrcH265 = -1;

    private int rtxTime = 0;

    /**
     * 是否是只有CallReUploadMissPacketIndicate空定界符，用于组装消息使用
     */
    private boolean onlyEmptyField = false;

    public boolean isOnlyEmptyField() {
        return onlyEmptyField;
    }

    /**
     * Setting true makes hasValue return true even when every other member keeps its default.
     */
    public void setOnlyEmptyField(final boolean onlyEmptyField) {
        this.onlyEmptyField = onlyEmptyField;
    }

    public int getsSrcDes() {
        return sSrcDes;
    }

    public void setsSrcDes(final int sSrcDes) {
        this.sSrcDes = sSrcDes;
    }

    public int getpTRes() {
        return pTRes;
    }

    public void setpTRes(final int pTRes) {
        this.pTRes = pTRes;
    }

    public int getpTDes() {
        return pTDes;
    }

    public void setpTDes(final int pTDes) {
        this.pTDes = pTDes;
    }

    public int getsSrcRes() {
        return sSrcRes;
    }

    public void setsSrcRes(final int sSrcRes) {
        this.sSrcRes = sSrcRes;
    }

    public int getRtxTime() {
        return rtxTime;
    }

    public void setRtxTime(final int rtxTime) {
        this.rtxTime = rtxTime;
    }

    public int getPtH265() {
        return mPtH265;
    }

    public void setPtH265(final int ptH265) {
        // Passing -1 returns this value to unset. Unlike pTRes, 0 is an ordinary value here.
        mPtH265 = ptH265;
    }

    public int getRtxPtH265() {
        return mRtxPtH265;
    }

    public void setRtxPtH265(final int rtxPtH265) {
        mRtxPtH265 = rtxPtH265;
    }

    public int getSsrcH265() {
        return mSsrcH265;
    }

    public void setSsrcH265(final int ssrcH265) {
        mSsrcH265 = ssrcH265;
    }

    public int getRtxSsrcH265() {
        return mRtxSsrcH265;
    }

    public void setRtxSsrcH265(final int rtxSsrcH265) {
        mRtxSsrcH265 = rtxSsrcH265;
    }

    @Override
    public boolean hasValue() {
        // True as soon as any member leaves its default. For example, only setRtxTime(40) gives
        // rtxTime != 0 and so true, and only setPtH265(0) also gives true because 0 != -1. With
        // all defaults and onlyEmptyField false, every test fails and the result is false.
        return pTRes != 0 || pTDes != 0 || sSrcRes != 0 || sSrcDes != 0 || rtxTime != 0 || onlyEmptyField
                || mPtH265 != -1 || mRtxPtH265 != -1 || mSsrcH265 != -1 || mRtxSsrcH265 != -1;
    }

    @Override
    public CallReUploadMissPacketIndicate clone() throws CloneNotSupportedException {
        // Object.clone copies all ten primitive members, so the copy shares nothing with this
        // object.
        return (CallReUploadMissPacketIndicate) super.clone();
    }

    @Override
    public String toString() {
        return "CallReUploadMissPacketIndicate{" +
                "pTRes=" + pTRes +
                ", pTDes=" + pTDes +
                ", sSrcRes=" + sSrcRes +
                ", sSrcDes=" + sSrcDes +
                ", rtxTime=" + rtxTime +
                ", mPtH265=" + mPtH265 +
                ", mRtxPtH265=" + mRtxPtH265 +
                ", mSsrcH265=" + mSsrcH265 +
                ", mRtxSsrcH265=" + mRtxSsrcH265 +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CallReUploadMissPacketIndicate{");
        StringUtil.append(stringBuilder, "pTRes", pTRes);
        StringUtil.append(stringBuilder, "pTDes", pTDes);
        StringUtil.append(stringBuilder, "sSrcRes", sSrcRes);
        StringUtil.append(stringBuilder, "sSrcDes", sSrcDes);
        StringUtil.append(stringBuilder, "ptH265", mPtH265);
        StringUtil.append(stringBuilder, "rtxPtH265", mRtxPtH265);
        StringUtil.append(stringBuilder, "ssrcH265", mSsrcH265);
        StringUtil.append(stringBuilder, "rtxSsrcH265", mRtxSsrcH265);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
