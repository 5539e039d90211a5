/*
 * Handles group-member broadcasts delivered as intents by routing each action to the
 * GroupMembersManager3GPP singleton. Work runs in doWakefulWork, inherited from
 * IntentServiceWithWakeLock. A null manager, a null intent or an unknown action is only logged,
 * and any exception from a handler is caught and logged.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.Intent;

import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

/**
 * 处理群成员变更相关的广播
 */
public class GroupMembersService3GPP extends IntentServiceWithWakeLock {
    public static final String TAG = "GroupMembersService3GPP";

    private GroupMembersManager3GPP mGroupMembersMagager;

    public GroupMembersService3GPP() {
        super("GroupMembersService3GPP");
        // The singleton is fetched once, when the service is constructed, and reused for every
        // intent.
        mGroupMembersMagager = GroupMembersManager3GPP.getInstance();
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        if (mGroupMembersMagager == null) {
            ECLog.i(TAG, "mGroupMembersMagager is null");
            return;
        }

        if (intent == null) {
            ECLog.i(TAG, "intent is null");
            return;
        }

        try {
            String action = intent.getAction();
            ECLog.i(TAG, "GroupMemberService action :" + action);
            // The constant is the receiver of equals, so a null action matches nothing and ends in
            // the final else branch.
            if ("lte.trunk.terminal.intent.action.ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE".equals(action)) {

                mGroupMembersMagager.handleGroupMemberIntent(intent);
            } else if ("lte.trunk.terminal.intent.action.ACTION_DOWNLOAG_FAILED_GROUPDOC".equals(action)) {

                mGroupMembersMagager.handleGroupMemberDownloadFailRetry();
            } else if ("lte.trunk.action.USER_LOGOUT".equals(action)
                    || "lte.trunk.action.USER_PROFILE_INITIALIZED".equals(action)
                    || "lte.trunk.action.USER_PROFILE_UPDATE".equals(action)) {

                // Logout and both profile actions share one handler, which receives the whole
                // intent so it can tell them apart.
                mGroupMembersMagager.handlerUserStateChange(intent);
            } else if ("lte.trunk.terminal.intent.action.GROUP_NOTIFY".equals(action)) {
                mGroupMembersMagager.handleGroupMemberNotify(intent);

            } else if ("lte.trunk.action.ACTION_CONTACT_PROCESS_RESTART".equals(action)) {
                // 重建3GPP相关GroupMembersProcessor对象
                mGroupMembersMagager.restart3GPPGroupMemberProcessor();
            } else {
                ECLog.i(TAG, "GroupMemberService wrong action in service");
            }
        } catch (Exception e) {
            // Catching Exception keeps one handler failure from leaving doWakefulWork; the intent
            // is dropped after logging.
            ECLog.e(TAG, "GroupMemberService exception message :" + e.toString());
        }
        return;
    }

}
