/*
 * Holds the cause, call id and call type of a floor release notice for a half-duplex private call;
 * the no-argument constructor fills in the defaults.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 私密呼叫（半双工）话权释放通知
 */
public class PcFloorReleaseInfo {
    /**
     * 通知消息类型
     * 默认值0
     */
    private int cause;

    /**
     * 业务场所ID
     * 默认值 -1
     */
    private int callId;

    /**
     * 呼叫类型
     * 默认值 -1
     */
    private int callType;

    public PcFloorReleaseInfo() {
        cause = 0;
        callId = -1;
        callType = -1;
    }

    /**
     * Takes all three values as given, without checking them; only callId and callType can change
     * afterwards.
     */
    public PcFloorReleaseInfo(int cause, int callId, int callType) {
        this.cause = cause;
        this.callId = callId;
        this.callType = callType;
    }

    public int getCause() {
        return cause;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
