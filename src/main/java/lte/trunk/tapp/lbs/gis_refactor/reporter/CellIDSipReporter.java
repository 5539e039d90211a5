/*
 * Reports the cell ID on TD terminals as an info string passed to SipManager.begintoSendOption.
 * After the base init reads the upload switch, it listens for two broadcasts: user logout sets
 * netState to false and eApp registration sets it to true, and both rerun the base start-or-stop
 * decision. netState starts false, so nothing is collected until a registration is seen.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCallBack;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.SipManager;

public class CellIDSipReporter extends CellidBaseReporter implements CellIDCallBack {

    private static final String TAG = "CellIDSipReporter";
    private static final int SWITCH_OFF = 1;
    private SipManager sipManager;

    public CellIDSipReporter(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public void init(Context ctx) {
        // Non-TD terminals return here with sipManager null and no receivers registered; both
        // flags stay false, so no base path calls report.
        if (DeviceInfo.isTDTerminal() == false) {
            return;
        }
        MyLog.i(TAG, "init");
        super.init(ctx);
        sipManager = new SipManager(ctx, null, TAG);
        registerNetStateReceiver(ctx);

    }

    protected void registerNetStateReceiver(Context ctx) {
        // Stored in the inherited myReceiver so finalizeReporter can unregister it.
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intentProcess(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.action.EAPP_REGISTED");
        RuntimeEnv.appContext.registerReceiver(myReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * Updates the net state on user logout or eApp registration.
     */
    protected void intentProcess(Context context, Intent intent) {
        String action = intent.getAction();
        MyLog.i(TAG, "intentProcess " + action);
        if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action)) {
            // Logout leads to the stop branch, which stops collection and calls report(null),
            // sending the info string without a cell ID.
            netState = false;
            MyLog.i(TAG, "netState " + netState);
            onSwitchOrStateChange();
        } else if ("lte.trunk.tapp.action.EAPP_REGISTED".equals(action)) {
            netState = true;
            MyLog.i(TAG, "sip registered " + netState);
            onSwitchOrStateChange();
        }
    }

    protected void report(String cellID) {
        String optionInfo;
        // For example, with both flags on and cellID "12345" the string is
        // "type=CellidReport;cellid=12345", while report(null) from the stop branch sends only
        // "type=CellidReport".
        if (OTASwitch && netState && cellID != null) {
            optionInfo = "type=CellidReport;" + "cellid=" + cellID;
        } else {
            optionInfo = "type=CellidReport";
        }
        MyLog.i(TAG, "report " + Utils.toSafeText(optionInfo));
        sipManager.begintoSendOption(optionInfo);

    }

}
