/*
 * Handles the eCluster-zone management broadcast by opening SwitchEClusterListActivity, unless the
 * radio is in DMO mode. The package that holds the activity comes from a TApp property, with the
 * contacts package name given as the default. The activity is started in a fresh task with two
 * boolean extras. A missing activity is caught and logged rather than checked up front.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class SwitchEclusterManageMentReceiver extends BroadcastReceiver {
    private static final String TAG = "SwitchEclusterManageMentReceiver";
    private static final String KEYEVENT_SWITCH_ECLUSTER_MANAGEMENT
            = "lte.trunk.action.ECLUSTER_ZONE_MANAGEMENT";
    private static final String LTE_TRUNCK_CONTACTS = "lte.trunk.terminal.contacts";
    private static final String SWITCH_ECLUSTER_ACTIVITY =
            "lte.trunk.terminal.contacts.egroup.list.SwitchEClusterListActivity";
    /**
     * Extra keys passed to the launched activity; this receiver sets them to true and false
     * respectively.
     */
    private static final String IS_SWITCH_CURRENT_CLUSTER = "is_switch_current_cluster";
    private static final String IS_DISPLAY_OVERLAY = "is_display_overlay";

    private static final int TMO_PHONE = 1;
    private static final int DMO_PHONE = 2;

    private int currentRadioMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ECLog.i(TAG, "receive action is: " + action);

        // Read on every broadcast before the action is checked, so the mode is logged even for
        // actions that are then ignored.
        currentRadioMode = RadioModeManager.getInstance().getRadioMode();
        ECLog.i(TAG, "currentRadioMode is: " + currentRadioMode);
        if (TextUtils.isEmpty(action)) {
            ECLog.i(TAG, "receive action is null");
            return;
        }

        // Passes LTE_TRUNCK_CONTACTS as the default for the eContactsPackageId property; the
        // result is the package in which SWITCH_ECLUSTER_ACTIVITY is looked up.
        String lteTrunkPackageName = IDevice.getTAppProperty(context,
                "eContactsPackageId",
                LTE_TRUNCK_CONTACTS);
        if (action.equals(KEYEVENT_SWITCH_ECLUSTER_MANAGEMENT)) {
            // Only DMO_PHONE (2) blocks the launch; any other mode proceeds.
            if (currentRadioMode == DMO_PHONE) {
                ECLog.i(TAG, "the phone mode is DMO");
                return;
            } else {
                ECLog.i(TAG, "the phone mode is not DMO,start SwitchEClusterListActivity");
                // Both branches build an identical intent with the same component, extras and
                // flags; the vehicle branch differs only in its extra log line.
                if(BuildUtil.isVehicleTerminal()){

                    Intent mIntent = new Intent();
                    ECLog.i(TAG, "VehicleTerminal: start switchEclusterActivity ---");
                    // CLEAR_TASK together with NEW_TASK finishes any activities already in the
                    // target task before starting this one, so the list opens at the root of its
                    // task.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mIntent.setClassName(lteTrunkPackageName, SWITCH_ECLUSTER_ACTIVITY);
                    mIntent.putExtra(IS_SWITCH_CURRENT_CLUSTER, true);
                    mIntent.putExtra(IS_DISPLAY_OVERLAY, false);
                    // A missing component is logged and swallowed, so the receiver returns
                    // normally instead of throwing.
                    try {
                        context.startActivity(mIntent);
                    } catch (ActivityNotFoundException exp) {
                        ECLog.e(TAG, "Activity Not Found");
                    }
                }
                else{
                    Intent mIntent = new Intent();
                    mIntent.setClassName(lteTrunkPackageName, SWITCH_ECLUSTER_ACTIVITY);
                    mIntent.putExtra(IS_SWITCH_CURRENT_CLUSTER, true);
                    mIntent.putExtra(IS_DISPLAY_OVERLAY, false);
                    // Same flags as the vehicle branch, set here after the extras; the order of
                    // these setters does not change the launch.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        context.startActivity(mIntent);
                    } catch (ActivityNotFoundException exp) {
                        ECLog.e(TAG, "Activity Not Found");
                    }
                }

            }
        }
    }
}
