/*
 * Links a video source ID and name to one call ID. It implements the source accessors and clone
 * from AtVideoSourceInfo, plus Verifiable logging. Defaults are callId -1 and empty strings. Both
 * string forms pass the ID and name through safe-text helpers, and callId is printed as is.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 呼叫摄像源描述实体类
 *
 */
public class CallVideoSourceInfo implements AtVideoSourceInfo, Verifiable {
    /**
     * 呼叫唯一标识
     */
    private int callId = -1;

    /**
     * 摄像源ID
     */
    private String videoSourceId = "";

    /**
     * 摄像源名称
     */
    private String videoSourceName = "";

    public CallVideoSourceInfo() {
    }

    /**
     * Stores the strings as given, so nulls are kept and show up later in the string methods.
     */
    public CallVideoSourceInfo(int callId, String videoSourceId, String videoSourceName) {
        this.callId = callId;
        this.videoSourceId = videoSourceId;
        this.videoSourceName = videoSourceName;
    }

    /**
     * 获取呼叫ID
     *
     * @return 呼叫ID
     */
    public int getCallId() {
        return callId;
    }

    /**
     * 设置呼叫ID
     *
     * @param callId 呼叫ID
     */
    public void setCallId(int callId) {
        this.callId = callId;
    }

    @Override
    public String getVideoSourceId() {
        return videoSourceId;
    }

    @Override
    public void setVideoSourceId(String videoSourceId) {
        this.videoSourceId = videoSourceId;
    }

    @Override
    public String getVideoSourceName() {
        return videoSourceName;
    }

    @Override
    public void setVideoSourceName(String videoSourceName) {
        this.videoSourceName = videoSourceName;
    }

    /**
     * The copy is shallow, but the fields are an int and immutable Strings, so it shares no
     * mutable state. The return type is narrowed to this class so callers need no cast.
     */
    @Override
    public CallVideoSourceInfo clone() throws CloneNotSupportedException {
        return (CallVideoSourceInfo) super.clone();
    }

    /**
     * callId is wrapped in quotes even though it is an int; only the ID and name go through
     * toSafeText.
     */
    @Override
    public String toString() {
        return "CallVideoSourceInfo{" + "callId='" + callId + '\'' + ", videoSourceId='" + SecurityUtils.toSafeText(videoSourceId) + '\''
                + ", videoSourceName='" + SecurityUtils.toSafeText(videoSourceName) + '\'' + '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("CallVideoSourceInfo{");
        // callId is passed along with VideoComConstants.ILLEGAL_VALUE, while the strings go
        // through appendBySafe. How each is written or left out is decided by StringUtil.
        StringUtil.append(stringBuilder, "callId", callId, VideoComConstants.ILLEGAL_VALUE);
        StringUtil.appendBySafe(stringBuilder, "videoSourceId", videoSourceId);
        StringUtil.appendBySafe(stringBuilder, "videoSourceName", videoSourceName);

        return StringUtil.validFieldsToString(stringBuilder);
    }
}
