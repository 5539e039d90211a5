package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberSortkeyUtils;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class GroupInfoDb implements GroupInfoDbInterface {
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");
    
    /**
     * Shared by every call and every instance, so one wait/notify monitor covers all sort key
     * pools; notifyAll wakes any thread waiting on it, and each waiter rechecks its own counter.
     */
    private static final Object groupMemberWaitObject = new Object();

    private static class GroupMemberSortkeyRunable implements Runnable {
        int index;

        ContentValues contentValues;
        
        AtomicInteger groupMemberTaskCount;

        public GroupMemberSortkeyRunable(int index, ContentValues contentValues, AtomicInteger groupMemberTaskCount) {
            this.index = index;
            this.contentValues = contentValues;
            this.groupMemberTaskCount = groupMemberTaskCount;
        }

        @Override
        public void run() {
            // The counter is decremented even when there are no values, so the waiting thread is
            // still released.
            if (contentValues != null) {
                GroupMemberSortkeyUtils.updateMemberSortKey(contentValues);
            }

            // The decrement happens under the same lock the waiter holds while it checks the
            // counter, so the final notifyAll cannot fire between that check and wait() and be
            // lost.
            synchronized (groupMemberWaitObject) {
                int cnt = groupMemberTaskCount.decrementAndGet();
                if (cnt == 0) {
                    groupMemberWaitObject.notifyAll();
                }
            }
        }
    }

    /**
     * Syncs the local member rows of each group with the received lists. Inserts go out through
     * bulkInsert immediately, group by group. Deletes, updates and group version changes are
     * collected and applied in batches only after all groups are processed.
     */
    @Override
    public boolean saveGroupMemberListToDb(ContentResolver contentResolver, ArrayList<GroupMembersInfo> grpMembersInfoList,
        boolean isBtruncMode) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<>();
        ECLog.i("GroupInfoDb", "saveGroupMemberListToDb");
        for (GroupMembersInfo grpMembersInfo : grpMembersInfoList) {
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, groupNumber = "
                + IoUtils.getConfusedText(String.valueOf(grpMembersInfo.getGroupDN())) + ", memberCount = "
                + grpMembersInfo.getMemberInfoList().size());
            Cursor cursor = null;
            int grpId = -1;
            // user local db store info
            ArrayList<String> arrayMemberNumberListFromLocalDb = new ArrayList<>();
            ArrayList<String> arrayMemberNameListFromLocalDb = new ArrayList<>();
            ArrayList<Integer> arrayMemberIdListFromLocalDb = new ArrayList<>();
            HashSet<Integer> setMemberIdListFromLocalDb = new HashSet<>();
            try {
                cursor = contentResolver.query(mGroupMembersUri, new String[] {
                    "_id", "group_id", "member_userid", "member_number"
                }, "group_number = ?", new String[] {
                    grpMembersInfo.getGroupDN()
                }, null);
                if (cursor != null && cursor.getCount() != 0) {
                    // Moving to the first row and then back one places the cursor before the first
                    // row, so the while loop's moveToNext visits every row, including the first.
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        String userName = cursor.getString(cursor.getColumnIndex("member_userid"));
                        String userNumber = cursor.getString(cursor.getColumnIndex("member_number"));
                        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // A row whose _id was already read is skipped, so each local member is
                        // counted once.
                        if (setMemberIdListFromLocalDb.contains(_id)) {
                            continue;
                        }
                        arrayMemberNumberListFromLocalDb.add(userNumber);
                        arrayMemberNameListFromLocalDb.add(userName);
                        arrayMemberIdListFromLocalDb.add(_id);
                        setMemberIdListFromLocalDb.add(_id);

                        // All rows share the queried group_number, so the group_id read last is
                        // taken as the group's id.
                        grpId = cursor.getInt(cursor.getColumnIndex("group_id"));
                    }
                } else {
                    ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, query member ,cann't get corresponding _id by groupNumber:"
                        + IoUtils.getConfusedText(grpMembersInfo.getGroupDN()));
                    // With no local members, the id comes from the groups table. A result of -1
                    // means the group is not stored, and its members are skipped below.
                    grpId = getGroupIdByGroupDn(contentResolver, grpMembersInfo.getGroupDN());
                    ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, query group,grpId is " + grpId);
                }
            } catch (Exception e) {
                ECLog.e("GroupInfoDb", "saveGroupMemberListToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                // A failed query ends the whole call before any batch is applied. Queued deletes
                // and updates for earlier groups are dropped, but their bulk inserts have already
                // been written.
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (grpId == -1) {
                ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, grpId=-1, don't save members");
                continue;
            }
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, begin "
                + "arrayMemberNumberListFromLocalDb size is " + arrayMemberNumberListFromLocalDb.size() + " "
                + "grpId is " + grpId);
            ContentValues member_values = new ContentValues();
            ArrayList<GroupMembersInfo.MemberInfo> memberInfoUpdateList = new ArrayList<>();
            ArrayList<GroupMembersInfo.MemberInfo> memberInfoInsertList = new ArrayList<>();
            ArrayList<Integer> memberInfoUpdateIdList = new ArrayList<>();

            // Members are matched by number. Each match is removed from all three local lists at
            // the same index, and the lists must stay aligned. Whatever is left in the id list
            // afterwards is deleted.
            if (arrayMemberNameListFromLocalDb.size() > 0) {
                // members whose number is not stored locally are inserted, those whose name changed are updated;
                // local members left over afterwards are deleted
                for (GroupMembersInfo.MemberInfo memberInfoFromUdc : grpMembersInfo.getMemberInfoList()) {
                    if (arrayMemberNumberListFromLocalDb.contains(memberInfoFromUdc.getUserDN())) {
                        int index = arrayMemberNumberListFromLocalDb.indexOf(memberInfoFromUdc.getUserDN());
                        // Same number and same name means the row is unchanged and needs no
                        // operation.
                        if (arrayMemberNameListFromLocalDb.get(index).equals(memberInfoFromUdc.getUserName())) {
                            arrayMemberNumberListFromLocalDb.remove(index);
                            arrayMemberNameListFromLocalDb.remove(index);
                            arrayMemberIdListFromLocalDb.remove(index);
                        } else {
                            memberInfoUpdateList.add(memberInfoFromUdc);
                            memberInfoUpdateIdList.add(arrayMemberIdListFromLocalDb.get(index));
                            arrayMemberNumberListFromLocalDb.remove(index);
                            arrayMemberNameListFromLocalDb.remove(index);
                            arrayMemberIdListFromLocalDb.remove(index);
                        }
                    } else {
                        memberInfoInsertList.add(memberInfoFromUdc);
                    }
                }
            } else {
                memberInfoInsertList.addAll(grpMembersInfo.getMemberInfoList());
            }
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb,"
                + "memberInfoUpdateList size is " + memberInfoUpdateList.size() + " " + "after "
                + "should delete,the arrayMemberNumberListFromLocalDb size is " + arrayMemberNumberListFromLocalDb.size()
                + " " + "memberInfoInsertList size is " + memberInfoInsertList.size());

            // These are local members with no matching number in the received list.
            for (Integer delId : arrayMemberIdListFromLocalDb) {
                operations.add(ContentProviderOperation.newDelete(mGroupMembersUri).withSelection("(_id = ?)",
                    new String[] {String.valueOf(delId)}).build());
            }
            for (int i = 0; i < memberInfoUpdateList.size(); i++) {
                GroupMembersInfo.MemberInfo memberInfo = memberInfoUpdateList.get(i);
                Integer updateId = memberInfoUpdateIdList.get(i);
                // member_values is reused for every update row and cleared before it is filled.
                member_values.clear();
                member_values.put("user_priority", memberInfo.getUserPriority());
                member_values.put("member_userid", memberInfo.getUserName());
                member_values.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                member_values.put("group_member_person_name", memberInfo.getGroupMemberPersonName());
                operations.add(ContentProviderOperation.newUpdate(mGroupMembersUri).withValues(member_values)
                    .withSelection("(_id = ?)", new String[] {String.valueOf(updateId)}).build());
            }
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb memberInfoInsertList size :" + memberInfoInsertList.size());
            // bulk insert
            ArrayList<ContentValues> list = new ArrayList<>();
            for (int i = 0 ; i < memberInfoInsertList.size() ; i++) {
                GroupMembersInfo.MemberInfo memberInfo = memberInfoInsertList.get(i);
              
                // A separate ContentValues is needed for each row because the sort key tasks
                // change these objects concurrently.
                ContentValues contentValues = new ContentValues();
                contentValues.put("group_id", grpId);
                contentValues.put("member_userid", memberInfo.getUserName());
                contentValues.put("member_number", memberInfo.getUserDN());
                contentValues.put("user_priority", memberInfo.getUserPriority());
                contentValues.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                contentValues.put("group_member_person_name", memberInfo.getGroupMemberPersonName());
                list.add(contentValues);
            }
            
            ECLog.i("GroupInfoDb", "---> build sort key start,size is " + list.size() + " <---");
            long timeBuildSortKeyBegin = System.currentTimeMillis();

            int bulkInsertTempCount = list.size();
            if (bulkInsertTempCount > 0) {
                AtomicInteger groupMemberTaskCount = new AtomicInteger(bulkInsertTempCount);

                // A new pool of five threads is created for each group and shut down once its
                // counter reaches zero. Each task fills in the sort key on its own ContentValues,
                // so the rows in list carry sort keys before the bulk insert below.
                ExecutorService groupMemberSortkeyThreadPool = Executors.newFixedThreadPool(5);
                for (int i = 0; i < list.size(); i++) {
                    ContentValues contentValues = list.get(i);
                    groupMemberSortkeyThreadPool.execute(new GroupMemberSortkeyRunable(i, contentValues,
                                    groupMemberTaskCount));
                }

                // wait until every sort key task has finished
                synchronized (groupMemberWaitObject) {
                    // This is a loop rather than a single wait, so a spurious wakeup or a notify
                    // meant for another call's counter does not end the wait early. An interrupt
                    // is only logged, and waiting continues.
                    while (groupMemberTaskCount.get() != 0) {
                        try {
                            groupMemberWaitObject.wait();
                        } catch (InterruptedException e) {
                            ECLog.e("GroupInfoDb", e.getMessage());
                        }
                    }
                }

                groupMemberSortkeyThreadPool.shutdown();
            }

            long timeBuildSortKeyEnd = System.currentTimeMillis();
            ECLog.i("GroupInfoDb", "---> build sort key end,cost time:" + (timeBuildSortKeyEnd - timeBuildSortKeyBegin) + " <---");

            long startTimeBulkInsert = System.currentTimeMillis();
            ArrayList<ContentValues> bulkInsertList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = list.get(i);
                bulkInsertList.add(contentValues);
                // Rows are sent in chunks of 480, with the last chunk flushed at the final index.
                // For example, 1000 rows give chunks of 480, 480 and 40.
                if (bulkInsertList.size() >= 480 || (i == list.size() - 1)) {
                    try {
                        ContentValues[] bulkValues = new ContentValues[bulkInsertList.size()];
                        for (int j = 0; j < bulkInsertList.size(); j++) {
                            bulkValues[j] = bulkInsertList.get(j);
                        }
                        contentResolver.bulkInsert(mGroupMembersUri, bulkValues);
                        bulkInsertList.clear();
                    } catch (Exception e) {
                        ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                    }
                }
            }
            long endTimeBulkInsert = System.currentTimeMillis();
            long costTimeBulkInsert = endTimeBulkInsert - startTimeBulkInsert;
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb,bulkInsert cost time:" + costTimeBulkInsert);
            
            ContentValues update_values = new ContentValues();
            update_values.put("group_member_version", Integer.valueOf(grpMembersInfo.getGroupMemberOPId()));
            update_values.put("gmetag_version", grpMembersInfo.getGMEtag());
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb update group, udc return-> " + "GroupMemberOPId:"
                + grpMembersInfo.getGroupMemberOPId() + ",GMEtag:" + grpMembersInfo.getGMEtag());
            // The version update follows this group's member deletes and updates in the operation
            // list, so within one batch it is applied after them.
            operations.add(ContentProviderOperation.newUpdate(mGroupUri).withValues(update_values).withSelection("_id = ?",
                new String[] {String.valueOf(grpId)}).build());
            if (isBtruncMode) {
                // update btrunc groups
                ContentValues valuesBtrunc = new ContentValues();
                valuesBtrunc.put("group_member_version", Integer.valueOf(grpMembersInfo.getGroupMemberOPId()));
                String cc = CommonUnit.getInstance().getCountryCode();
                // Btrunc groups are keyed by the country code followed by the group number.
                operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                    .withValues(valuesBtrunc).withSelection("group_number = ?", new String[]{cc + grpMembersInfo.getGroupDN()})
                    .build());
            }
        }

        // Batches are capped at 480 operations, and each batch is applied on its own. A failed
        // batch is logged and does not undo earlier or later batches. For example, 1000 operations
        // are applied as 480, 480 and then 40 below.
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {

                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.egroups", maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        // After the loop at most 480 operations remain, so this always runs, even with an empty
        // list.
        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.egroups", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        // This returns true even when a bulk insert or a batch failed; only a failed member query
        // returns false.
        return true;
    }

    /**
     * getGroupDetailInfoUpdateFlagFromDb
     *
     * @param contentResolver contentResolver
     * @param grpNumber grpNumber
     * @return GroupBasicInfo
     */
    @Override
    public GroupBasicInfo getGroupDetailInfoUpdateFlagFromDb(ContentResolver contentResolver, String grpNumber) {
        ECLog.i("GroupInfoDb", "getGroupDetailInfoUpdateFlagFromDb, grpNumber = " + IoUtils.getConfusedText(grpNumber));
        Cursor cursor = null;
        // If no row matches or the query fails, a default GroupBasicInfo is returned, never null.
        GroupBasicInfo info = new GroupBasicInfo();
        try {
            cursor = contentResolver.query(mGroupUri, new String[] {
                "group_version", "group_type", "group_name"
            }, "group_number = ?", new String[] {
                grpNumber
            }, null);
            // Only the first matching row is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info.setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
                info.setGroupAttrUpdateId(cursor.getInt(cursor.getColumnIndex("group_version")));
                info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "getGroupDetailInfoUpdateFlagFromDb, query failed!!" + Arrays.toString(e.getStackTrace()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ECLog.i("GroupInfoDb", "getGroupDetailInfoUpdateFlagFromDb, info = " + info.toString());
        return info;
    }
}
