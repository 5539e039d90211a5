/*
 * Holds floor (talk-right) state for a call: busy or idle type, call id, and the current speaker's
 * number, name and short number. The no-argument constructor gives 0, -1 and "" defaults, and the
 * five-argument one stores its arguments as given.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 话权信息
 *
 */
public class PcFloorInfo {

    /**
     * 默认值 0
     * 1-空闲
     * 0-忙
     */
    private int floorInfoType;

    private int callId;


    /**
     * 讲话者号码 默认值 ""
     * 字符串
     */
    private String speakerNum;


    /**
     * 讲话者名称 默认值""
     * 字符串
     */
    private String speakerName;

    private String SpeakerShortNum;

    /**
     * Values for floorInfoType; the default of 0 means a new object reports BUSY.
     */
    public static final int BUSY = 0;
    public static final int IDLE = 1;


    public PcFloorInfo() {
        floorInfoType = 0;
        speakerNum = "";
        speakerName = "";
        SpeakerShortNum = "";
        // The -1 marks that no call id has been assigned.
        callId = -1;
    }

    /**
     * No null check is made, so a null speaker value passed here comes back from the getters as
     * null.
     */
    public PcFloorInfo(int floorInfoType, String speakerNum, String speakerName, String speakerShortNum, int callId) {
        this.floorInfoType = floorInfoType;
        this.speakerNum = speakerNum;
        this.speakerName = speakerName;
        SpeakerShortNum = speakerShortNum;
        this.callId = callId;
    }

    public int getFloorInfoType() {
        return floorInfoType;
    }

    public void setFloorInfoType(int floorInfoType) {
        this.floorInfoType = floorInfoType;
    }

    public String getSpeakerNum() {
        return speakerNum;
    }

    public void setSpeakerNum(String speakerNum) {
        this.speakerNum = speakerNum;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakerShortNum() {
        return SpeakerShortNum;
    }

    public void setSpeakerShortNum(String speakerShortNum) {
        SpeakerShortNum = speakerShortNum;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    @Override
    public String toString() {
        // Prints the speaker strings exactly as stored, with no helper applied, so the values
        // themselves appear in the text and null fields appear as "null".
        return "PcFloorInfo{" +
                "floorInfoType=" + floorInfoType +
                ", speakerNum='" + speakerNum + '\'' +
                ", speakerName='" + speakerName + '\'' +
                ", SpeakerShortNum='" + SpeakerShortNum + '\'' +
                ", callId=" + callId +
                '}';
    }
}
