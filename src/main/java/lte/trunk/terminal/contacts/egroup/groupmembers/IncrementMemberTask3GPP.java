/*
 * Applies one server-pushed incremental group change as a runnable task built on
 * GroupMemberBaseTask. setGroupIncrementOperation must be called before run, because it supplies
 * both the change and the group DN. run first writes changed group attributes, then saves the
 * incremental member list, and finally sends message 1 to the handler. The message is sent whether
 * or not an operation was set.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

/**
 * @see 服务端发来的群信息（主要是成员）的变更 一个是增量成员变更，另一个是群相关的信息：如群名、类型等
 */
public class IncrementMemberTask3GPP extends GroupMemberBaseTask {
    private static final String TAG = "IncrementMemberTask3GPP";

    private GroupIncrementOperation mGroupIncrementOperation;

    public IncrementMemberTask3GPP(Context context, Handler handler, long maxLength) {
        this.mContext = context;
        this.mMessageHandler = handler;
        // The maxLength argument is stored as the inherited priority unchanged.
        this.mPriority = maxLength;
        mType = 1;
    }

    public void setGroupIncrementOperation(GroupIncrementOperation mGroupIncrementOperation2) {
        this.mGroupIncrementOperation = mGroupIncrementOperation2;
        // The group DN is taken from the operation here, so it is set only once an operation is
        // supplied.
        this.mGroupDn = mGroupIncrementOperation.getGroupDN();
    }

    /**
     * @see 根据传过来的增量信息，更新群信息并保存增量成员
     */
    @Override
    public void run() {
        // With no operation there is no database work, but the handler below is still signalled.
        if (mGroupIncrementOperation != null) {
            updateGroupInfoToDb();
            saveIncrementMembersToDb();
        }

        if (mMessageHandler != null) {
            mMessageHandler.sendEmptyMessage(1);
        }
    }

    private void saveIncrementMembersToDb() {
        ECLog.i(TAG, "saveIncrementMembersToDb :" + IoUtils.getConfusedText(mGroupDn));
        GroupMembersInfo groupMembersInfo = mGroupIncrementOperation.getGroupMembersInfo();
        // The check uses the member info's own group DN, not mGroupDn, and nothing is saved when
        // it is empty.
        if (groupMembersInfo == null || TextUtils.isEmpty(groupMembersInfo.getGroupDN())) {
            return;
        }
        ArrayList<GroupMembersInfo> groupMembersInfoList = new ArrayList<GroupMembersInfo>();
        // The database call takes a list, so the single member info is wrapped in a one-element
        // list.
        groupMembersInfoList.add(groupMembersInfo);
        EcontactFactory.getInstance().getGroupInfoDb()
                .saveGroupMemberListIncrementToDb(mContext.getContentResolver(), groupMembersInfoList);
    }

    private void updateGroupInfoToDb() {
        ContentValues values = mGroupIncrementOperation.getContentValues();
        // Null or empty values skip the update, so the group row is untouched when only members
        // changed.
        if (values != null && values.size() > 0) {
            mGroupUtil.updateGroupInfo(mContext.getContentResolver(), mGroupDn, values);
        }
    }
}
