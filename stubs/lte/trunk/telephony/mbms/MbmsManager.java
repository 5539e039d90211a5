// Stand-in for the terminal's lte.trunk.telephony.mbms.MbmsManager, the modem's multicast (MBMS)
// reception.
package lte.trunk.telephony.mbms;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * No network is attached: there is no service area (empty SAI list) and none of the TMGIs the
 * caller asks the modem to receive (kept as updateTmgi adds and removes them) can be received, so
 * all of them read as lost. No change is ever reported to a registered listener.
 */
public class MbmsManager {
    private static final MbmsManager sInstance = new MbmsManager();

    private final Set<String> mTmgis = new LinkedHashSet<String>();

    public static MbmsManager getDefault() {
        return sInstance;
    }

    public void register(MbmsListener listener) {
    }

    public ArrayList<String> getCurrentSai() {
        return new ArrayList<String>();
    }

    public synchronized void updateTmgi(ArrayList<String> addTmgiList, ArrayList<String> delTmgiList) {
        if (delTmgiList != null) {
            mTmgis.removeAll(delTmgiList);
        }
        if (addTmgiList != null) {
            mTmgis.addAll(addTmgiList);
        }
    }

    public synchronized ArrayList<String> getLostTmgi() {
        return new ArrayList<String>(mTmgis);
    }

    public void setGpmsTmgi(ArrayList<String> tmgiList) {
    }

    public void setAffiliatedGroups(ArrayList<String> groups) {
    }

    public void setMtchStatusSwitch(int enable, int abnormalTime, int recoveryTime, int recoveryThreshold) {
    }

    public void enablePowerSaveMode() {
    }

    public void disablePowerSaveMode() {
    }
}
