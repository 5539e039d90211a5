/*
 * Handles the EXPECT_CURRENT broadcast. It records the requested flag on the CurrentGroupManager
 * singleton, then asks the manager to start or stop its content observer to match that flag.
 */
package lte.trunk.terminal.contacts.sdk.groups.current;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class CurrentExpectReceiver extends BroadcastReceiver
{
    private static final String TAG = "GroupCurrent.CurrentExpectReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();
        ECLog.i(TAG, "onReceive action:" + IoUtils.getConfusedText(action));

        if ("lte.trunk.action.EXPECT_CURRENT".equals(action))
        {
            // A missing extra reads as false, which makes the manager stop listening.
            boolean expectCurrentGroup = intent.getBooleanExtra("expectCurrentGroup", false);
            // The flag must be set before startOrStopCurrentGroupListener, because that call reads
            // it to choose whether to start or to stop.
            CurrentGroupManager.getInstance(context).setExpectCurrentGroup(expectCurrentGroup);
            CurrentGroupManager.getInstance(context).startOrStopCurrentGroupListener();
        }
    }
}
