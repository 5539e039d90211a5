// Stand-in for the terminal's lte.trunk.terminal.SME.SMEManager (service mode engine): group calls
// go over B-TrunC (8) while the trunking modem stand-in has a subscriber (the setting
// tapp.btrunc.user); otherwise no group or point-to-point call type is supported (0).
package lte.trunk.terminal.SME;

/**
 * Whether the emergency boot was handled is kept as the callers set it.
 */
public class SMEManager {
    private static final int GRP_CALL_TYPE_BTRUNC = 8;
    private static final SMEManager sInstance = new SMEManager();

    private boolean mEmergencyBootHandled;

    public static SMEManager getDefault() {
        return sInstance;
    }

    public int getCurrentSupportGrpCallType() {
        return System.getProperty("tapp.btrunc.user", "").isEmpty() ? 0 : GRP_CALL_TYPE_BTRUNC;
    }

    public int getCurrentSupportPtpCallType() {
        return 0;
    }

    /** The supported call types never change here, so no listener is ever called. */
    public void listen(CallTypeStateListener listener, int events) {
    }

    public synchronized boolean isEmergencyBootHandled() {
        return mEmergencyBootHandled;
    }

    public synchronized void setEmergencyBootHandled(boolean handled) {
        mEmergencyBootHandled = handled;
    }
}
