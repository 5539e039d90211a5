/*
 * Reports the current cell ID through TransportManager.sendCellid on TD terminals. After the base
 * init reads the upload switch, it marks the network as up and listens for the trunk account
 * ready, account change and registered broadcasts. Each of these sets netState to true and reruns
 * the base start-or-stop decision, which collects and reports when the upload switch is on.
 * Nothing in this class sets netState back to false.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import lte.trunk.ecomm.common.transport.TransportManager;
import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCallBack;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class CellIDNasReporter extends CellidBaseReporter implements CellIDCallBack {

    private static final String TAG = "CellIDNasReporter";
    private TransportManager transportManager;

    public CellIDNasReporter(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public void init(Context ctx) {
        MyLog.i(TAG, "init CellIDNasReporter");
        // On other terminals the method returns before anything is registered. That leaves
        // transportManager null and both flags false, so none of the base callbacks reach report.
        if (DeviceInfo.isTDTerminal() == false) {
            return;
        }
        super.init(ctx);
        netState = true;
        transportManager = TransportManager.getInstance();
        registerNetStateReceiver(ctx);

    }

    protected void registerNetStateReceiver(Context ctx) {
        // The receiver is kept in the inherited myReceiver so finalizeReporter can unregister it.
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intentProcess(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.BTRUNC_ACCOUNT_READY");
        filter.addAction("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE");
        MyLog.i(TAG, "init, add action ActionSet.Action.BTRUNC_REGISTED");
        filter.addAction("lte.trunk.ecomm.action.BTRUNC_REGISTED");
        RuntimeEnv.appContext.registerReceiver(myReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        MyLog.i(TAG, "init, OTASwitch " + OTASwitch);

    }

    protected void intentProcess(Context context, Intent intent) {
        String action = intent.getAction();
        MyLog.i(TAG, "intentProcess " + action);
        if ("lte.trunk.action.BTRUNC_ACCOUNT_READY".equals(action) ||
                "lte.trunk.ecomm.action.BTRUNC_REGISTED".equals(action)) {
            netState = true;
            onSwitchOrStateChange();
        } else if ("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE".equals(action)) {
            netState = true;
            onSwitchOrStateChange();
        } else {
            MyLog.i(TAG, "unknown action,do not process ");
        }
    }

    protected void report(String cell_id) {
        MyLog.i(TAG, "report cellid by nas " + Utils.toSafeText(cell_id));
        if (TextUtils.isEmpty(cell_id)) {
            // Empty or null IDs become a single space, so sendCellid always receives a non-empty
            // string.
            cell_id = " ";
        }
        transportManager.sendCellid(cell_id);
    }
}
