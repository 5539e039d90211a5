/*
 * Holds a floor release notification for a group: group number, notification cause, call id and
 * call type, all settable without checks. The no-argument constructor uses "" for the number, 0
 * for the cause, and -1 for both the call id and the call type.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 话权释放通知
 */
public class GrpFloorReleaseInfo {
    /**
     * 组号码
     * 默认值是""
     */
    private String grpNum;

    /**
     * 通知消息类型
     * 默认值0
     */
    private int cause ;

    /**
     * 业务场所ID
     * 默认值 -1
     */
    private int callId;

    /**
     * 1 呼叫类型
     * default value -1
     */
    private int callType;

    public GrpFloorReleaseInfo() {
        grpNum = "";
        cause = 0;
        callId = -1;
        callType = -1;
    }

    /**
     * Stores the four values as given, with no null or range check.
     */
    public GrpFloorReleaseInfo(String grpNum, int cause, int callId, int callType) {
        this.grpNum = grpNum;
        this.cause = cause;
        this.callId = callId;
        this.callType = callType;
    }

    /**
     * 呼叫id
     * 默认值是-1
     */
    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    /**
     * 组号码
     * 默认值是""
     */
    public String getGrpNum() {
        return grpNum;
    }

    public void setGrpNum(String grpNum) {
        this.grpNum = grpNum;
    }

    /**
     * 通知消息类型
     * 默认值0
     */
    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    /**
     * 1 呼叫类型
     * default value -1
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
