// Stand-in for the terminal's lte.trunk.telephony.callinfo.CallInfoManager, through which the app
// tells the system UI the state of a half-duplex call. This machine has no such system UI.
package lte.trunk.telephony.callinfo;

public class CallInfoManager {
    private static final CallInfoManager sInstance = new CallInfoManager();

    public static CallInfoManager getDefault() {
        return sInstance;
    }

    public void setHalfDuplexCallState(int callState) {
    }
}
