// Stand-in for the terminal's lte.trunk.terminal.SME.CallTypeStateListener: the call-type
// callbacks of the service mode engine that callers override; each does nothing by default.
package lte.trunk.terminal.SME;

public class CallTypeStateListener {
    public void onCurrentSupportGrpCallTypeChanged(int callType) {
    }

    public void onCurrentSupportPtpCallTypeChanged(int callType) {
    }
}
