/*
 * Starts BtruncEGroupUpdateService in response to two broadcasts, reusing the received intent
 * retargeted to that service. On the update-done action it first sets the NAS-table flag in
 * BtruncEgroupUpdateManager to true, then starts the service with the done extra true. On the
 * status-reset action it starts the service, with the extra false, only if the NAS or UDC flag is
 * already set. An empty action or any other action does nothing.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class BtruncEgroupUpdateDoneReceiver extends BroadcastReceiver {
    private static final String TAG = "BtruncEgroupUpdateDoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ECLog.i(TAG, "receive action is: " + action);

        // TextUtils.isEmpty covers both a null and an empty action, so the equals calls below
        // never run on null.
        if (TextUtils.isEmpty(action)) {
            ECLog.i(TAG, "receive action is null");
            return;
        }

        if (action.equals(BtruncEgroupUpdateManager.ACTION_UPDATE_DONE)) {
            startBtruncEGroupUpdateService(context, intent);
        } else if (action.equals(BtruncEgroupUpdateManager.ACTION_BTRUNC_STATUS_RESET)) {
            startBtruncServiceIfNeed(context, intent);
        }
    }

    private void startBtruncEGroupUpdateService(Context context, Intent intent) {
        // The flag is raised before the service starts, so a later status-reset broadcast sees NAS
        // true and restarts the service until setNeedUpdateFromNASTable(false) is called.
        BtruncEgroupUpdateManager.setNeedUpdateFromNASTable(true);
        ECLog.i(TAG, "startBtruncEGroupUpdateService---");
        // The broadcast's action and extras travel with the intent to the service, so the service
        // can tell which broadcast started it.
        intent.setClass(context, BtruncEGroupUpdateService.class);
        intent.putExtra(BtruncEgroupUpdateManager.KEY_BTRUNC_NAS_TAPP_DONE, true);
        context.startService(intent);
    }

    private void startBtruncServiceIfNeed(Context context, Intent intent) {
        if (context == null) {
            ECLog.e(TAG, "startBtruncServiceIfNeed, context is null, return.");
            return;
        }
        if (intent == null) {
            ECLog.e(TAG, "startBtruncServiceIfNeed, intent is null, return.");
            return;
        }

        boolean isNeedUpdateFromNAS = BtruncEgroupUpdateManager.isNeedUpdateFromNASTable();
        boolean isNeedUpdateFromUDC = BtruncEgroupUpdateManager.isNeedUpdateFromUDCTable();

        ECLog.i(TAG, "startBtruncServiceIfNeed"
                + ", isNeedUpdateFromNAS : " + IoUtils.getConfusedText(String.valueOf(isNeedUpdateFromNAS))
                + " , isNeedUpdateFromUDC : " + IoUtils.getConfusedText(String.valueOf(isNeedUpdateFromUDC)));

        // For example, NAS false and UDC true still starts the service; only both false falls
        // through to the log line and returns without starting it.
        if (isNeedUpdateFromNAS || isNeedUpdateFromUDC) {

            ECLog.i(TAG, "startBtruncServiceIfNeed, startBtruncEGroupUpdateService.");
            intent.setClass(context, BtruncEGroupUpdateService.class);
            intent.putExtra(BtruncEgroupUpdateManager.KEY_BTRUNC_NAS_TAPP_DONE, false);
            try {
                // Any exception from startService is logged here, and the method returns as if the
                // start had been attempted.
                context.startService(intent);
            } catch (Exception e) {
                ECLog.e(TAG, "startBtruncServiceIfNeed, exception:", e);
            }
            return;
        }

        ECLog.i(TAG, "startBtruncServiceIfNeed, not startBtruncEGroupUpdateService.");

    }
}
