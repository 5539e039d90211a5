/*
 * Release record pairing a call id with a cause code; both are 0 when the no-argument constructor
 * is used and are otherwise taken as given.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class PrivateCallReleaseInfo {
    private int callId = 0;
    private int cause = 0;

    public PrivateCallReleaseInfo(){

    }

    public PrivateCallReleaseInfo(int callId, int cause) {
        this.callId = callId;
        this.cause = cause;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

}
