// Stand-in for the terminal's lte.trunk.terminal.tmo.TmoPhoneStateListener: the callbacks of the
// trunking (TMO) modem that callers override; each does nothing by default.
package lte.trunk.terminal.tmo;

import java.util.List;

public class TmoPhoneStateListener {
    public void onServiceStateChanged(int serviceState) {
    }

    public void notifyTunUpdated(String tun) {
    }

    public void onDedicatedPdpReleased(int cid, int cause) {
    }

    public void onLogicCellIdChanged(String cellId) {
    }

    public void onCellInfoChanged(CellList cells) {
    }

    public void onDfxInfoReport(List<String> result) {
    }
}
