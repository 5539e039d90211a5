/*
 * Handles the CURRENT_INFO_UPDATE broadcast. It reads the cluster and group strings from the
 * intent's extras and hands them to the CurrentGroupManager singleton, which stores them and then
 * sends GROUP_CHANGED. Nothing is stored while TDUtils.isUserLogin() returns false; that case is
 * only logged.
 */
package lte.trunk.terminal.contacts.sdk.groups.current;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

public class CurrentChangedReceiver extends BroadcastReceiver
{
    private static final String TAG = "GroupCurrent.CurrentChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Returning before getAction avoids calling a method on a null intent, so a null delivery
        // is dropped without logging.
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();
        ECLog.i(TAG, "onReceive action:" + IoUtils.getConfusedText(action));

        // Comparing with the literal on the left keeps a null action from throwing, and any other
        // action is ignored.
        if ("lte.trunk.action.machine.CURRENT_INFO_UPDATE".equals(action))
        {
            // Either extra is null when absent, and the nulls are passed on unchanged to the
            // manager.
            String currentCluster = intent.getStringExtra("currentCluster");
            String currentGroup = intent.getStringExtra("currentGroup");
            ECLog.i(TAG, "currentCluster : " + IoUtils.getConfusedText(currentCluster) + " , currentGroup : "
                + IoUtils.getConfusedText(currentGroup));

            if (TDUtils.isUserLogin())
            {
                CurrentGroupManager.getInstance(context).setCurrentClusterAndGroup(currentCluster, currentGroup);
            }
            else
            {
                ECLog.i(TAG, "user is not login.");
            }
        }
    }
}
