// Stand-in for the terminal's lte.trunk.telephony.TelephonyManagerEx. No network is attached: there
// is no serving cell, and with no call up a DTMF key has nowhere to go.
package lte.trunk.telephony;

public class TelephonyManagerEx {
    private static final TelephonyManagerEx sInstance = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return sInstance;
    }

    public CellLocationEx getCellLocation() {
        return null;
    }

    public void sendDTMFKey(String key) {
    }
}
