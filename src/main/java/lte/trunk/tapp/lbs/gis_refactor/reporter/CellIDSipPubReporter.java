/*
 * Sends cell IDs as info strings passed to SipManager.begintoSendOption, with the upload switch
 * always on. Only the network state, set by the parent's logout and eApp registration handling,
 * decides whether an ID is included. Its init replaces the base init, so it neither checks for a
 * TD terminal nor watches the configuration value, and its switch hooks only log.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.SipManager;

public class CellIDSipPubReporter extends CellIDSipReporter {

    private static final String TAG = "CellIDSipPubReporter";

    private static final int SWITCH_ON = 0;
    private static final int SWITCH_OFF = 1;
    private SipManager sipManager;
    private BroadcastReceiver myReceiver = null;

    public CellIDSipPubReporter(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public void init(Context ctx) {
        MyLog.i(TAG, "init");
        OTASwitch = true;
        sipManager = new SipManager(ctx, null, TAG);
        registerNetStateReceiver(ctx);
    }

    /**
     * do nothing when DB loaded
     */
    public void onDataCenterAvailable() {
        MyLog.i(TAG, "do nothing when DataCenterAvailable ");
    }

    /**
     * do nothing when DB update
     */
    public void setOTASwitch() {
        MyLog.i(TAG, "set OTASwitch " + OTASwitch);
    }

    protected void report(String cell_id) {
        String optionInfo;
        // OTASwitch is not tested because init fixes it to true. Without a cell ID, or with the
        // network down, the bare "type=CellidReport" is sent.
        if (netState && cell_id != null) {
            optionInfo = "type=CellidReport;" + "cellid=" + cell_id;
        } else {
            optionInfo = "type=CellidReport";
        }
        MyLog.i(TAG, "report " + Utils.toSafeText(optionInfo));
        sipManager.begintoSendOption(optionInfo);

    }

}
