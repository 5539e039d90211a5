/*
 * Reports whether the terminal is in WitenLte mode, which SmInfo uses to choose its permission
 * rule. Only Altania terminals are queried. A missing SMEManager gives false, and otherwise the
 * answer is true only for group call type 1.
 */
package lte.trunk.ecomm.common.video.adapter.sme;

import lte.trunk.ecomm.common.video.adapter.PlatformInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.SMEManager;

public class SmeInfo {

    private static final String TAG = "Video-SmeInfo";

    public static boolean isWorkInWitenLte() {
        // Non-Altania terminals are never treated as WitenLte.
        if (!PlatformInfo.isAltaniaTerminal()) {
            return false;
        }
        boolean workInWitenLte = false;

        SMEManager smeAdp = SMEManager.getDefault();
        if (smeAdp == null) {
            MyLog.i(TAG, "ERR, SMEManager is null");
            return workInWitenLte;
        }

        // 1 for witenLte
        workInWitenLte = smeAdp.getCurrentSupportGrpCallType() == 1;

        return workInWitenLte;
    }

}
