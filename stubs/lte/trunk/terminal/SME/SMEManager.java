// Stand-in for the terminal's lte.trunk.terminal.SME.SMEManager (service mode engine): with no
// network attached no group or point-to-point call type is supported (0).
package lte.trunk.terminal.SME;

/**
 * Whether the emergency boot was handled is kept as the callers set it.
 */
public class SMEManager {
    private static final SMEManager sInstance = new SMEManager();

    private boolean mEmergencyBootHandled;

    public static SMEManager getDefault() {
        return sInstance;
    }

    public int getCurrentSupportGrpCallType() {
        return 0;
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
