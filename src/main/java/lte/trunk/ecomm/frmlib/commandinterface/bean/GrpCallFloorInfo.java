/*
 * Holds a group call's floor (talk-right) state: whether the floor is busy or idle, the call id,
 * the group's full and short numbers, and the current speaker's number, short number and name. The
 * no-argument constructor fills every string with "" and sets the call id to -1. The
 * seven-argument constructor stores whatever it is given, nulls included. Setters then overwrite
 * single fields with no checks.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 组呼话权信息
 */
public class GrpCallFloorInfo {
    private int floorInfoType;
    private int callId;

    /**
     * Values for floorInfoType; the setter does not restrict the field to these two, so any int is
     * stored.
     */
    public static final int BUSY = 0;
    public static final int IDLE = 1;

    /**
     * 呼叫id 默认值是-1
     */
    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    /**
     * 话权状态，见BUSY与IDLE 默认值是0
     * busy
     */
    public int getFloorInfoType() {
        return floorInfoType;
    }

    public void setFloorInfoType(int floorInfoType) {
        this.floorInfoType = floorInfoType;
    }

    /**
     * 当前讲话者的userid 默认值是""
     */
    public String getSpeakerNum() {
        return speakerNum;
    }

    public void setSpeakerNum(String speakerNum) {
        this.speakerNum = speakerNum;
    }

    /**
     * 讲话者名称 默认值是""
     * 当前讲话者的名称
     */
    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    /**
     * 组号码 默认值是""
     */
    public String getGrpNum() {
        return grpNum;
    }

    public void setGrpNum(String grpNum) {
        this.grpNum = grpNum;
    }

    /**
     * 组短号码 默认值是""
     */
    public String getGrpShortNum() {
        return grpShortNum;
    }

    public void setGrpShortNum(String grpShortNum) {
        this.grpShortNum = grpShortNum;
    }

    /**
     * 当前讲话者的短号码 默认值是""
     */
    public String getSpeakerShortNum() {
        return SpeakerShortNum;
    }

    public void setSpeakerShortNum(String speakerShortNum) {
        SpeakerShortNum = speakerShortNum;
    }

    /**
     * 当前讲话者的userid
     * 默认值是 ""
     */
    private String speakerNum;

    /**
     * 讲话者名称
     * 默认值是""
     * 当前讲话者的名称
     */
    private String speakerName;

    /**
     * 组号码
     * 默认值是 ""
     */
    private String grpNum;

    /**
     * 组短号码
     * 默认值是 ""
     */
    private String grpShortNum;

    /**
     * 当前讲话者的短号码
     * 默认值是 ""
     */
    private String SpeakerShortNum;

    public GrpCallFloorInfo() {
        // Zero equals BUSY, so a new object reports the floor as busy until setFloorInfoType is
        // called.
        floorInfoType = 0;
        speakerNum = "";
        speakerName = "";
        grpNum = "";
        grpShortNum = "";
        SpeakerShortNum = "";
        // The -1 marks that no call id has been assigned yet; every string is set to "" above, so
        // getters on a default object do not return null.
        callId = -1;
    }

    public GrpCallFloorInfo(int floorInfoType, String speakerNum, String speakerName, String grpNum, String grpShortNum,
            String speakerShortNum, int callId) {
        this.floorInfoType = floorInfoType;
        this.speakerNum = speakerNum;
        this.speakerName = speakerName;
        this.grpNum = grpNum;
        this.grpShortNum = grpShortNum;
        // Parameters are stored as given with no null check, so a caller that passes null gets
        // null back from the matching getter.
        SpeakerShortNum = speakerShortNum;
        this.callId = callId;
    }
}
