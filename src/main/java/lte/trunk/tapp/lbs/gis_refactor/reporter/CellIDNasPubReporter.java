/*
 * Reports cell IDs over the NAS transport with both the upload switch and the network state forced
 * on. As a result, every broadcast handled by the parent's receiver starts collection and
 * reporting. The base configuration observer and login receiver are never set up, and the switch
 * hooks here only log, so configuration changes never turn reporting off.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.Context;
import android.text.TextUtils;

import lte.trunk.ecomm.common.transport.TransportManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class CellIDNasPubReporter extends CellIDNasReporter {

    private static final String TAG = "CellIDNasReporter";
    private static final int SWITCH_OFF = 1;
    String uploadSwitchUri = null;
    private TransportManager transportManager;

    public CellIDNasPubReporter(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public void init(Context ctx) {
        // Unlike the parent, this init does not check for a TD terminal and does not call the base
        // init.
        MyLog.i(TAG, "init CellIDNasReporter");
        transportManager = TransportManager.getInstance();
        OTASwitch = true;
        netState = true;
        super.registerNetStateReceiver(ctx);
        MyLog.i(TAG, "init, OTASwitch " + OTASwitch);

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
    protected void setOTASwitch() {
        MyLog.i(TAG, "set OTASwitch " + OTASwitch);
    }

    public void report(String cell_id) {
        MyLog.i(TAG, "report cellid by nas " + Utils.toSafeText(cell_id));
        if (TextUtils.isEmpty(cell_id)) {
            // An empty or null ID is sent as an empty string here, while the parent sends a single
            // space.
            cell_id = "";
        }
        transportManager.sendCellid(cell_id);
    }

}
