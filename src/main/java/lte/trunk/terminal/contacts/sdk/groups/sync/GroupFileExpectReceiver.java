/*
 * Handles the expect-group-file broadcast. It deletes previously generated group files, copies the
 * three boolean expectation extras into the shared GroupFileManager singleton, and then asks the
 * manager to start or stop its group status listener. Those flags feed isExpectGenerateFile, so a
 * later group update produces a file only if at least one extra was true in the most recent
 * broadcast.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class GroupFileExpectReceiver extends BroadcastReceiver {
    private static final String TAG = "GroupSync.GroupFileExpectReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            ECLog.i(TAG, "onReceive action:" + IoUtils.getConfusedText(action));
            if ("lte.trunk.action.EXPECT_GROUP_FILE".equals(action)) {
                // Old files are removed before the new flags are stored, so a file left from an
                // earlier expectation cannot be reported for this one.
                deleteOldGroupFiles(context);

                // A missing extra reads as false. If all three are absent or false, the listener
                // is stopped below.
                boolean expectGroups = intent.getBooleanExtra("expectGroups", false);
                boolean expectClusters = intent.getBooleanExtra("expectClusters", false);
                boolean expectClusterMembers = intent.getBooleanExtra("expectClusterMembers", false);

                GroupFileManager.getInstance(context).setExpectGroups(expectGroups);
                GroupFileManager.getInstance(context).setExpectClusters(expectClusters);
                GroupFileManager.getInstance(context).setExpectClusterMembers(expectClusterMembers);
                //判断是否需要启用监听
                GroupFileManager.getInstance(context).startOrStopGroupStatusListener();
            }
        }
    }

    private void deleteOldGroupFiles(Context context) {
        ECLog.i(TAG, "deleteOldGroupFiles");
        GroupFileGenerateHelper groupFileGenerateHelper = new GroupFileGenerateHelper(context);
        groupFileGenerateHelper.deleteOldGenerateFile();
    }
}
