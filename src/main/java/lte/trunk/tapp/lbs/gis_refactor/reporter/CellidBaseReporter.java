/*
 * Shared on/off logic for cell-ID reporters: collection and reporting run only while both
 * OTASwitch and netState are true. OTASwitch comes from a configuration value read through
 * DataManager and refreshed by an observer and by the user-login broadcast; subclasses set
 * netState from their own broadcasts. On each change, onSwitchOrStateChange either registers this
 * object with CellIDCollector and reports the current ID, or unregisters it and reports null.
 * Subclasses supply report() and call init from their constructors, and finalizeReporter releases
 * every registration.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCallBack;
import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCollector;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public abstract class CellidBaseReporter implements CellIDCallBack {

    static final String TAG = "CellIDBaseReporter";
    static final int SWITCH_OFF = 1;
    BroadcastReceiver myReceiver = null;
    DataObserver observer;
    String uploadSwitchUri = null;
    /**
     * True only when the stored configuration value differs from SWITCH_OFF.
     */
    boolean OTASwitch = false;
    boolean netState = false;
    /**
     * The last logical cell ID accepted by onLogicCellIdChanged; it is set only when that callback
     * passes the switch and state check.
     */
    String Cell_id = null;
    CellIdBaseReceiver mCellIdBaseReceiver = null ;


    /**
     * No work happens here; setup is done in init, which the subclass constructors call.
     */
    public CellidBaseReporter(Context ctx) {
    }

    public void init(Context ctx) {
        MyLog.i(TAG, "init");
        // This must run before the getInt below, because it is what sets uploadSwitchUri.
        regDataChangedListener();
        // A missing value defaults to SWITCH_OFF, so the switch starts off; any stored value other
        // than 1, such as 0, turns it on.
        OTASwitch = DataManager.getDefaultManager().getInt(uploadSwitchUri, SWITCH_OFF) == SWITCH_OFF ? false
                : true;
        MyLog.i(TAG, "init, OTASwitch " + OTASwitch);
        registerBroadcast();
    }

    private void registerBroadcast(){
        // Each login makes the receiver call onDataCenterAvailable, which re-reads the switch and
        // re-evaluates collection.
        IntentFilter filter = new IntentFilter("lte.trunk.action.tapp.USER_LOGIN");
        mCellIdBaseReceiver = new CellIdBaseReceiver();
        RuntimeEnv.appContext.registerReceiver(mCellIdBaseReceiver, filter,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST", null);
    }

    public void onDataCenterAvailable() {
        // Non-TD terminals skip the reread, so their switch and collection stay as they are.
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }
        OTASwitch = DataManager.getDefaultManager().getInt(uploadSwitchUri, SWITCH_OFF) == SWITCH_OFF ? false
                : true;
        MyLog.i(TAG, "onDataCenterAvailable OTASwitch : " + OTASwitch);
        onSwitchOrStateChange();
    }

    protected void regDataChangedListener() {
        uploadSwitchUri = DataManager.getUriFor(
                "cm_tapp_config", "T1368");
        observer = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> uri) {
                // Only a change to the watched switch URI re-reads it; other URIs in the set are
                // ignored.
                if (uri.contains(uploadSwitchUri)) {
                    MyLog.i(TAG, "CDS change");
                    setOTASwitch();
                }
            }

            @Override
            public void onDataDeleted(Set<String> uri) {}
        };
        observer.addUri(uploadSwitchUri);
        DataManager.getDefaultManager().addDataObserver(observer);
        MyLog.i(TAG, "addDataObserver");
    }

    protected void setOTASwitch() {
        OTASwitch = DataManager.getDefaultManager().getInt(uploadSwitchUri,
                SWITCH_OFF) == SWITCH_OFF ? false : true;
        onSwitchOrStateChange();
        MyLog.i(TAG, "set OTASwitch " + OTASwitch);
    }

    protected void onSwitchOrStateChange() {
        // For example, with the switch on and the network up, this object is registered with
        // CellIDCollector and the ID from getCellIdForSIP is reported at once. If either flag is
        // false, collection stops and report(null) lets the subclass send its no-cell form.
        if (OTASwitch && netState) {
            CellIDCollector.getInstance().startCollect(this);
            String cellId=CellIDCollector.getInstance().getCellIdForSIP();
            MyLog.i(TAG, "start collect cellid is " + Utils.toSafeText(cellId));
            report(cellId);
        } else {
            CellIDCollector.getInstance().stopCollect(this);
            MyLog.i(TAG, "stop collect cellid");
            report(null);
        }
    }

    public void onCellIDChange(String cellID) {
        MyLog.i(TAG, "onCellIDChange  OTASwitch = " + OTASwitch
                + ",netState = " + netState);
        // Collector callbacks that arrive after the switch or state turned off are dropped.
        if (OTASwitch && netState) {
            report(cellID);
        }
    }

    public void onLogicCellIdChanged(String cellID) {
        MyLog.i(TAG, "onCellInfoChanged, cellID : " + Utils.toSafeText(cellID) + ",OTA switch= " + OTASwitch + ",netstate="
                + netState);
        if (OTASwitch && netState) {
            Cell_id = cellID;
            report(cellID);
        }
    }

    public void finalizeReporter() {
        // Each registration is released once and its field set to null, so calling this twice does
        // not unregister anything again.
        if (myReceiver != null) {
            RuntimeEnv.appContext.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if (mCellIdBaseReceiver != null) {
            RuntimeEnv.appContext.unregisterReceiver(mCellIdBaseReceiver);
            mCellIdBaseReceiver = null ;
        }
        if (observer != null) {
            DataManager.getDefaultManager().removeDataObserver(observer);
            observer = null;
        }

    }

    protected abstract void report(String cellID);

    private class CellIdBaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action=intent.getAction();
            if ("lte.trunk.action.tapp.USER_LOGIN".equals(action)) {
                onDataCenterAvailable();
            }
        }
    }
}
