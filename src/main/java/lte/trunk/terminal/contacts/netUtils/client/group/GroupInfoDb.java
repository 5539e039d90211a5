/*
 * Keeps the group, group member, cluster and cluster member tables in step with lists passed in by
 * callers, working only through a ContentResolver. A parallel family of methods serves the Btrunc
 * tables, whose group numbers carry the string from getCountryCode as a prefix. Most save methods
 * read the stored rows, split incoming items into deletes, updates and inserts by number, and
 * apply ContentProviderOperation lists in chunks of at most 480. New member rows first get sort
 * keys from a five-thread pool that shares a static lock and a countdown with the waiting caller,
 * then go through bulkInsert. Provider exceptions are mostly logged rather than thrown.
 */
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
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberSortkeyUtils;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.utils.EContactsContract;
import android.text.TextUtils;
import java.util.HashMap;
import lte.trunk.terminal.contacts.td.TDUtils;
import java.util.Iterator;
import java.util.Set;
import android.content.ContentUris;
import lte.trunk.terminal.contacts.utils.ContentProviderApplyBatchUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo.MemberInfo;

/**
 * Holds no mutable instance state, only string constants, so one instance can serve any caller;
 * the one shared mutable object is the static lock used while sort keys are built. Several methods
 * call EcontactFactory.getInstance().getGroupInfoDb() instead of this for the scan capability and
 * the implicit-cluster passes, so those steps run on whatever instance the factory returns.
 */
public class GroupInfoDb implements GroupInfoDbInterface {

    private static final String TAG = "GroupInfoDb";

    /**
     * Always true, so every if (DBG) log block below runs; group numbers and owners in those logs
     * pass through IoUtils.getConfusedText first.
     */
    private static final boolean DBG = true;

    /**
     * The groups table under DbUtils.AUTHORITY_URI. Matching uses group_number, while _id is the
     * value member rows store as group_id; several queries here also read member_count and
     * group_member_version through this URI.
     */
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    /**
     * Member rows. Inserts set group_id, member_number and member_userid, yet queries through this
     * URI filter by group_number and return group_id; that is how the save methods recover a
     * group's id from its existing members.
     */
    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");

    private static final Uri mGroupsPropertyUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsproperty");

    /**
     * Static, so one monitor is shared by every instance and by both member-saving methods. Sort
     * key tasks decrement and notify while holding it, and the saving thread tests the counter and
     * waits while holding it, so a wakeup cannot slip in between the test and the wait.
     */
    private static final Object groupMemberWaitObject = new Object();

    /**
     * Chunk size for applyBatch and bulkInsert. Only saveGroupBasicInfoListToDb reads this
     * constant; the other methods repeat the literal 480.
     */
    private static final int MAX_OPERATION_TIMES = 480;

    /**
     * Type value 255; the literals 255 and 0xFF elsewhere stand for the same number. A group of
     * this type is forced implicit, yet the implicit-means-scannable rule skips it.
     */
    private static final int BROADCAST_GROUP_TYPE = 0xff;

    /**
     * Value written into the implicit flag, which the groups table keeps in its dataset1 column.
     */
    private static final int IMPLICIT_GROUP = 1;

    /**
     * Group type compared when deciding scannable; saveGroupAndMemberListToDb and
     * updateOrInsertBtruncDynamicGroup write the literal 3 for the same value.
     */
    private static final int DYNAMIC_GROUP_TYPE = 3;

    /**
     * Property values in the ON/OFF and 1/0 forms; the scan switch methods below compare and write
     * the same literals directly.
     */
    private final String SCANSWITCH_VALUE_ON = "ON";

    private final String SCANSWITCH_VALUE_OFF = "OFF";

    private final String SERVER_CAP_VALUE = "1";

    private final String NO_SERVER_CAP_VALUE = "0";

    /**
     * Makes the groups table mirror groupBasicInfoList. It reads every stored group_number, pairs
     * each one with an incoming group of the same number, and queues deletes for unpaired stored
     * numbers, updates for pairs and inserts for the incoming groups left over. Returns false only
     * when the first query yields a null cursor. Batch failures are logged and the method still
     * returns true, so a true result does not mean every chunk was applied.
     */
    @Override
    public boolean saveGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> groupBasicInfoList) {
        ECLog.i(TAG, "saveGroupBasicInfoListToDb, groupCount = " + groupBasicInfoList.size());
        // Working copy: matched groups are removed from it so that the leftovers are the inserts,
        // while the caller's list keeps its size. The GroupBasicInfo objects themselves are
        // shared, so setIsImplicitgroup below also changes the caller's items.
        ArrayList<GroupBasicInfo> groupListFromUdc = new ArrayList<GroupBasicInfo>();
        ArrayList<GroupBasicInfo> grpUpdate = new ArrayList<GroupBasicInfo>();
        ArrayList<String> grpDelete = new ArrayList<String>();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ArrayList<String> grpInLocalDb = new ArrayList<String>();
        boolean isExisted = false;
        grpUpdate.clear();
        grpDelete.clear();
        grpInLocalDb.clear();
        groupListFromUdc.clear();
        groupListFromUdc.addAll(groupBasicInfoList);

        // Read once, before any operation is built. getServerCapForScanSwitchFromDb answers false
        // when no property row exists or the query fails, and false here makes every type-3 group
        // scannable below.
        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb()
                .getServerCapForScanSwitchFromDb(contentResolver);
        ECLog.i(TAG, "saveGroupBasicInfoListToDb, isScanSwitchCap is " + isScanSwitchCap);

        String[] projection = {"group_number"};

        // A null cursor is the only early exit; nothing has been queued yet, so the table is left
        // as it was.
        Cursor c = contentResolver.query(mGroupUri, projection, null, null, null);
        if(c == null){
            ECLog.e(TAG, "fail to query grouplist in local db");
            return false;
        }
        try {
            // moveToFirst followed by moveToPrevious parks the cursor before the first row, so the
            // while loop on moveToNext visits every row, the first included. On an empty cursor
            // both calls return false and the loop body never runs.
            c.moveToFirst();
            c.moveToPrevious();
            while (c.moveToNext()) {
                String groupDN = c.getString(c.getColumnIndex("group_number"));
                grpInLocalDb.add(groupDN);
            }
        } finally {
            c.close();
        }

        // Local groups still sent by the server are updated, the others are deleted;
        // groups left in groupListFromUdc are new and get inserted.
        if (grpInLocalDb.size() > 0) {
            // Removing from groupListFromUdc inside its own for-each works only because break
            // leaves the inner loop at once; iterating on after remove would throw
            // ConcurrentModificationException. When two incoming groups share a number, only the
            // first is matched and removed, and the second stays behind to be inserted.
            for (String groupdn : grpInLocalDb) {
                for (GroupBasicInfo group : groupListFromUdc) {
                    if (groupdn.equals(group.getGroupDN())) {
                        isExisted = true;
                        grpUpdate.add(group);
                        groupListFromUdc.remove(group);
                        break;
                    }
                }
                // No incoming group matched this stored number, so its row is deleted. Example:
                // stored {A, B} and incoming {B, C} give delete A and update B, and C, left in the
                // copy, is inserted.
                if (!isExisted) {
                    grpDelete.add(groupdn);
                }
                // Reset for the next stored number; without it, one match would stop every later
                // unmatched number from being queued for delete.
                isExisted = false;
            }
        }

        // Deletes are queued first, then updates, then inserts, and the chunked applyBatch calls
        // below keep that order.
        for (String s : grpDelete) {
            operations.add(ContentProviderOperation.newDelete(mGroupUri)
                    .withSelection("group_number = ?", new String[] {s})
                    .build());
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb: delete group: " + IoUtils.getConfusedText(s));
            }

        }
        // One ContentValues serves every update and insert. The clear() at the top of each pass
        // keeps keys from the previous group out of the next one, notably scannable, which is only
        // put on some passes.
        ContentValues grpInfovalues = new ContentValues();
        for (GroupBasicInfo group : grpUpdate) {
            // Applied before dataset1 is read, so a type-0xff group is always stored as implicit,
            // whatever the server sent.
            if (group.getGroupType() == BROADCAST_GROUP_TYPE) {
                group.setIsImplicitgroup(IMPLICIT_GROUP);
            }
            grpInfovalues.clear();
            grpInfovalues.put("group_number", group.getGroupDN());
            grpInfovalues.put("group_name",
                    group.getGroupName());
            grpInfovalues.put("group_type", group.getGroupType());
            // dataset1 holds the implicit flag; getScanGrpdnFromDb, saveScanGroupListToDb and the
            // cluster implicit passes read it back under that name.
            grpInfovalues.put("dataset1", group.getIsImplicitgroup());
            grpInfovalues.put("group_member_opid",
                    group.getGroupMemberUpdateId());
            grpInfovalues.put("group_owner", group
                    .getGroupOwner());
            grpInfovalues.put("ban_scan_edit", group
                    .getIsBanScanEdit());
            grpInfovalues.put("release_session_permission", group
                    .getIsReleaseSessionPermission());
            grpInfovalues.put("gmetag", group.getGMEtag());

            if (DBG) {
                ECLog.i(TAG,
                        "saveGroupBasicInfoListToDb Update, BAN_SCAN_EDIT is: "
                                + group.getIsBanScanEdit());
            }
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb,Update, GroupOwner is: "
                        + IoUtils.getConfusedText(group.getGroupOwner()) + "GroupDN "
                        + IoUtils.getConfusedText(group.getGroupDN()));
            }
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb Update, ImplicitGroup is: "
                        + group.getIsImplicitgroup());
            }
            if (DBG) {
                ECLog
                        .i(TAG, "saveGroupBasicInfoListToDb Update, isReleaseSessionPermission is: "
                                + IoUtils.getConfusedText(String.valueOf(group
                                .getIsReleaseSessionPermission())));
            }
            // scannable is only ever put as true, never as false, so an update that meets neither
            // rule leaves the stored scannable value as it was. Example: implicit 1 with type 0xff
            // gets no scannable key, while implicit 1 with type 1 gets true.
            if (1 == group.getIsImplicitgroup() && BROADCAST_GROUP_TYPE != group.getGroupType()) {
                grpInfovalues.put("scannable", true);
            }
            // Second, independent rule: without the scan switch capability, type-3 groups are
            // scannable even when not implicit. Example: type 3, implicit 0, capability false
            // gives true; the same group with capability true gets no key.
            if (!isScanSwitchCap && DYNAMIC_GROUP_TYPE == group.getGroupType()) {
                grpInfovalues.put("scannable", true);
            }

            // The update selects by group_number, so when that number is stored more than once,
            // every such row receives the same values.
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                    .withValues(grpInfovalues)
                    .withSelection("group_number = ?",
                            new String[] {group.getGroupDN()})
                    .build());

            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb: update group: "
                        + IoUtils.getConfusedText(group.getGroupDN()));
            }

        }

        // These groups exist only in the incoming list. Each insert repeats the update's field
        // rules, including both scannable rules and the forced implicit flag for type 0xff.
        for (GroupBasicInfo group : groupListFromUdc) {
            if (group.getGroupType() == BROADCAST_GROUP_TYPE) {
                group.setIsImplicitgroup(IMPLICIT_GROUP);
            }
            grpInfovalues.clear();

            grpInfovalues.put("group_number", group.getGroupDN());
            grpInfovalues.put("group_name",
                    group.getGroupName());
            grpInfovalues.put("group_type", group.getGroupType());
            grpInfovalues.put("dataset1", group.getIsImplicitgroup());
            grpInfovalues.put("group_member_opid",
                    group.getGroupMemberUpdateId());
            grpInfovalues.put("group_owner", group.getGroupOwner());
            grpInfovalues.put("ban_scan_edit", group.getIsBanScanEdit());
            grpInfovalues.put("release_session_permission",
                    group.getIsReleaseSessionPermission());
            grpInfovalues.put("gmetag", group.getGMEtag());

            if (DBG) {
                ECLog.i(TAG,
                        "saveGroupBasicInfoListToDb newInsert, BAN_SCAN_EDIT is: "
                                + group.getIsBanScanEdit());
            }
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb newInsert, GroupOwner is: "
                        + IoUtils.getConfusedText(group.getGroupOwner()));

            }
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb newInsert, ImplicitGroup is: "
                        + group.getIsImplicitgroup());
            }
            if (DBG) {
                ECLog
                        .i(TAG,
                                "saveGroupBasicInfoListToDb newInsert, isReleaseSessionPermission is: "
                                        + IoUtils.getConfusedText(String.valueOf(group
                                        .getIsReleaseSessionPermission())));
            }
            if (1 == group.getIsImplicitgroup() && BROADCAST_GROUP_TYPE != group.getGroupType()) {
                grpInfovalues.put("scannable", true);
            }
            if (!isScanSwitchCap && DYNAMIC_GROUP_TYPE == group.getGroupType()) {
                grpInfovalues.put("scannable", true);
            }
            operations.add(ContentProviderOperation.newInsert(mGroupUri)
                    .withValues(grpInfovalues).build());
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb: insert group: "
                        + IoUtils.getConfusedText(group.getGroupDN()));
            }

        }
        // Apply the operations in batches of at most MAX_OPERATION_TIMES.
        while (operations.size() > MAX_OPERATION_TIMES) {
            maxOperations.clear();
            // Takes the first 480 operations in order. Example: 1000 queued operations are sent as
            // 480, then 480, and the last 40 go through the final call after the loop.
            for(int i=0;i<MAX_OPERATION_TIMES;i++){
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                // Each chunk is its own applyBatch call. An exception is logged and the loop goes
                // on, so chunks already sent stay applied and the method still returns true.
                contentResolver.applyBatch(
                        "com.altania.egroups",
                        maxOperations);

            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        // Always true once the loop has ended, so the remainder is sent, even when it is empty
        // because nothing was queued or the count was an exact multiple of 480.
        if(operations.size() <= MAX_OPERATION_TIMES){
            try {
                contentResolver.applyBatch(
                        "com.altania.egroups",
                        operations);

            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        return true;
    }

    /**
     * Returns group_member_version of the first row whose group_number equals grpNumber. It
     * returns -1 when no row matches, the cursor is null or the query throws a RuntimeException.
     * resetGroupMemberVersionAndEtagVerionToDb also writes -1, so a reset group and a missing
     * group give the same answer.
     */
    @Override
    public int getGroupMemberListUpdateFlagFromDb(ContentResolver contentResolver, String grpNumber) {
        ECLog.i(TAG, "getGroupMemberListUpdateFlagFromDb, grpNumber = "
                + IoUtils.getConfusedText(grpNumber));
        Cursor cursor = null;
        int updateFlag = -1;
        try {
                cursor = contentResolver.query(mGroupUri,
                    new String[] {"group_member_version"},
                    "group_number = ?",
                    new String[] {grpNumber}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                updateFlag = cursor.getInt(cursor
                        .getColumnIndex("group_member_version"));
            }
        } catch (RuntimeException e) {
            ECLog.e(TAG, "getGroupMemberListUpdateFlagFromDb, query failed!!" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ECLog.i(TAG, "getGroupMemberListUpdateFlagFromDb, updateFlag = " + updateFlag);
        return updateFlag;
    }

    /**
     * Fills the sort key fields of one insert row, then reports completion. It keeps no result of
     * its own: the caller reads the mutated ContentValues after every task has counted down.
     */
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
            if (contentValues != null) {
                // Mutates the ContentValues in place. The caller bulk-inserts these same objects,
                // so the insert must not start before the counter reaches zero.
                GroupMemberSortkeyUtils.updateMemberSortKey(contentValues);
            }

            // The decrement and the notify happen under the same monitor the waiter holds while
            // testing the counter, so the waiter either sees zero or is already waiting when
            // notifyAll fires.
            synchronized (groupMemberWaitObject) {
                int cnt = groupMemberTaskCount.decrementAndGet();
                // Only the task that brings the counter to zero wakes the waiter; with 40 rows, 39
                // decrements notify nobody.
                if (cnt == 0) {
                    groupMemberWaitObject.notifyAll();
                }
            }
        }
    }

    /**
     * For each incoming group, matches stored members to incoming ones by member_number. An
     * unchanged member_userid is left alone, a changed one is updated by _id, unknown numbers are
     * inserted, and stored members never matched are deleted. Inserts are written per group by
     * bulkInsert at once. Deletes, updates and the group's version update are queued and applied
     * in 480 chunks after every group is handled. Returns false if a member query throws;
     * otherwise it returns true, whatever the batches did.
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
            // Fresh per group: the cursor, the id and three parallel lists whose entries at one
            // index describe one stored row.
            Cursor cursor = null;
            int grpId = -1;
            // user local db store info
            ArrayList<String> arrayMemberNumberListFromLocalDb = new ArrayList<>();
            ArrayList<String> arrayMemberNameListFromLocalDb = new ArrayList<>();
            ArrayList<Integer> arrayMemberIdListFromLocalDb = new ArrayList<>();
            // Guards against the same _id appearing twice in the result; only its first occurrence
            // enters the lists, which keeps the three parallel lists aligned.
            HashSet<Integer> setMemberIdListFromLocalDb = new HashSet<>();
            try {
                cursor = contentResolver.query(mGroupMembersUri, new String[] {
                    "_id", "group_id", "member_userid", "member_number"
                }, "group_number = ?", new String[] {
                    grpMembersInfo.getGroupDN()
                }, null);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        String userName = cursor.getString(cursor.getColumnIndex("member_userid"));
                        String userNumber = cursor.getString(cursor.getColumnIndex("member_number"));
                        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                        if (setMemberIdListFromLocalDb.contains(_id)) {
                            continue;
                        }
                        arrayMemberNumberListFromLocalDb.add(userNumber);
                        arrayMemberNameListFromLocalDb.add(userName);
                        arrayMemberIdListFromLocalDb.add(_id);
                        setMemberIdListFromLocalDb.add(_id);

                        // Every row belongs to the same group, so the last group_id read is the
                        // group's id.
                        grpId = cursor.getInt(cursor.getColumnIndex("group_id"));
                    }
                } else {
                    ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, query member ,cann't get corresponding _id by groupNumber:"
                        + IoUtils.getConfusedText(grpMembersInfo.getGroupDN()));
                    // No stored member means this query gave no group_id, so the id comes from the
                    // groups table instead; -1 comes back when the group itself is missing.
                    grpId = getGroupIdByGroupDn(contentResolver, grpMembersInfo.getGroupDN());
                    ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, query group,grpId is " + grpId);
                }
            } catch (Exception e) {
                ECLog.e("GroupInfoDb", "saveGroupMemberListToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                // Returning here skips applying the operations queued for earlier groups, whose
                // bulk inserts have already been written.
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A group missing from the groups table cannot own members, so its incoming list is
            // dropped and the next group is handled.
            if (grpId == -1) {
                ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, grpId=-1, don't save members");
                continue;
            }
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb, begin "
                + "arrayMemberNumberListFromLocalDb size is " + arrayMemberNumberListFromLocalDb.size() + " "
                + "grpId is " + grpId);
            // Reused for every update of this group; the clear() before each set of puts keeps the
            // members' values apart.
            ContentValues member_values = new ContentValues();
            ArrayList<GroupMembersInfo.MemberInfo> memberInfoUpdateList = new ArrayList<>();
            ArrayList<GroupMembersInfo.MemberInfo> memberInfoInsertList = new ArrayList<>();
            ArrayList<Integer> memberInfoUpdateIdList = new ArrayList<>();

            if (arrayMemberNameListFromLocalDb.size() > 0) {
                // members whose number is not stored locally are inserted, those whose name changed are updated;
                // local members left over afterwards are deleted
                for (GroupMembersInfo.MemberInfo memberInfoFromUdc : grpMembersInfo.getMemberInfoList()) {
                    // contains and indexOf find the first stored row with this number; removing
                    // that index from all three lists marks the row as handled. Example: stored
                    // numbers [n1, n2, n3] with names [A, B, C] and incoming n2/B, n3/X, n4/D
                    // leave n2 alone, update n3's row, insert n4 and delete n1.
                    if (arrayMemberNumberListFromLocalDb.contains(memberInfoFromUdc.getUserDN())) {
                        int index = arrayMemberNumberListFromLocalDb.indexOf(memberInfoFromUdc.getUserDN());
                        if (arrayMemberNameListFromLocalDb.get(index).equals(memberInfoFromUdc.getUserName())) {
                            arrayMemberNumberListFromLocalDb.remove(index);
                            arrayMemberNameListFromLocalDb.remove(index);
                            arrayMemberIdListFromLocalDb.remove(index);
                        } else {
                            // Only member_userid decides between leaving a member alone and
                            // updating it; a change in priority or person fields alone does not
                            // cause an update. The update list and the id list grow together, so
                            // one index pairs a member with its stored _id.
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
                // No stored members: every incoming member is new.
                memberInfoInsertList.addAll(grpMembersInfo.getMemberInfoList());
            }
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb,"
                + "memberInfoUpdateList size is " + memberInfoUpdateList.size() + " " + "after "
                + "should delete,the arrayMemberNumberListFromLocalDb size is " + arrayMemberNumberListFromLocalDb.size()
                + " " + "memberInfoInsertList size is " + memberInfoInsertList.size());

            // Whatever is left in the id list was never matched and is deleted by _id, so these
            // deletes cannot reach rows inserted later by bulkInsert.
            for (Integer delId : arrayMemberIdListFromLocalDb) {
                operations.add(ContentProviderOperation.newDelete(mGroupMembersUri).withSelection("(_id = ?)",
                    new String[] {String.valueOf(delId)}).build());
            }
            for (int i = 0; i < memberInfoUpdateList.size(); i++) {
                GroupMembersInfo.MemberInfo memberInfo = memberInfoUpdateList.get(i);
                // Same index as in memberInfoUpdateList; the two lists were filled together.
                Integer updateId = memberInfoUpdateIdList.get(i);
                member_values.clear();
                member_values.put("user_priority", memberInfo.getUserPriority());
                member_values.put("member_userid", memberInfo.getUserName());
                member_values.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                member_values.put("group_member_person_name", memberInfo.getGroupMemberPersonName());
                // member_number is not rewritten, because it is what matched the row.
                operations.add(ContentProviderOperation.newUpdate(mGroupMembersUri).withValues(member_values)
                    .withSelection("(_id = ?)", new String[] {String.valueOf(updateId)}).build());
            }
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb memberInfoInsertList size :" + memberInfoInsertList.size());
            // bulk insert
            ArrayList<ContentValues> list = new ArrayList<>();
            for (int i = 0 ; i < memberInfoInsertList.size() ; i++) {
                GroupMembersInfo.MemberInfo memberInfo = memberInfoInsertList.get(i);
              
                ContentValues contentValues = new ContentValues();
                // Each insert row gets its own ContentValues, because the sort key tasks fill them
                // concurrently and each task must own the object it writes.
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
                // The counter starts at the number of tasks and each task decrements it once, so
                // zero means every row has its sort key.
                AtomicInteger groupMemberTaskCount = new AtomicInteger(bulkInsertTempCount);

                // A new five-thread pool for each group, shut down once its tasks have finished.
                ExecutorService groupMemberSortkeyThreadPool = Executors.newFixedThreadPool(5);
                for (int i = 0; i < list.size(); i++) {
                    ContentValues contentValues = list.get(i);
                    groupMemberSortkeyThreadPool.execute(new GroupMemberSortkeyRunable(i, contentValues,
                                    groupMemberTaskCount));
                }

                // wait until every sort key task has finished
                synchronized (groupMemberWaitObject) {
                    // A loop rather than a single wait: if every task finished before this block
                    // was entered, the count is already zero and no wait happens, and a wakeup
                    // while tasks still run leads to another wait.
                    while (groupMemberTaskCount.get() != 0) {
                        try {
                            groupMemberWaitObject.wait();
                        } catch (InterruptedException e) {
                            // An interrupt is logged and the loop waits again, so the caller still
                            // blocks until every task has counted down; catching
                            // InterruptedException clears the thread's interrupt status.
                            ECLog.e("GroupInfoDb", e.getMessage());
                        }
                    }
                }

                // Every task has ended by now, so shutdown only lets the idle pool threads exit.
                groupMemberSortkeyThreadPool.shutdown();
            }

            long timeBuildSortKeyEnd = System.currentTimeMillis();
            ECLog.i("GroupInfoDb", "---> build sort key end,cost time:" + (timeBuildSortKeyEnd - timeBuildSortKeyBegin) + " <---");

            long startTimeBulkInsert = System.currentTimeMillis();
            ArrayList<ContentValues> bulkInsertList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = list.get(i);
                bulkInsertList.add(contentValues);
                // Flushes when 480 rows are gathered or at the last row. Example: 1000 rows flush
                // after indices 479, 959 and 999, in groups of 480, 480 and 40.
                if (bulkInsertList.size() >= 480 || (i == list.size() - 1)) {
                    try {
                        ContentValues[] bulkValues = new ContentValues[bulkInsertList.size()];
                        for (int j = 0; j < bulkInsertList.size(); j++) {
                            bulkValues[j] = bulkInsertList.get(j);
                        }
                        contentResolver.bulkInsert(mGroupMembersUri, bulkValues);
                        // Cleared only after bulkInsert returns; when it throws, the rows stay in
                        // the list and are sent again with the next flush.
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
            // Queued after this group's deletes and updates, so within the chunks the stored
            // version changes after the member changes it belongs to.
            update_values.put("group_member_version", Integer.valueOf(grpMembersInfo.getGroupMemberOPId()));
            update_values.put("gmetag_version", grpMembersInfo.getGMEtag());
            ECLog.i("GroupInfoDb", "saveGroupMemberListToDb update group, udc return-> " + "GroupMemberOPId:"
                + grpMembersInfo.getGroupMemberOPId() + ",GMEtag:" + grpMembersInfo.getGMEtag());
            // Selected by _id, the group id found above, not by group_number.
            operations.add(ContentProviderOperation.newUpdate(mGroupUri).withValues(update_values).withSelection("_id = ?",
                new String[] {String.valueOf(grpId)}).build());
            if (isBtruncMode) {
                // update btrunc groups
                ContentValues valuesBtrunc = new ContentValues();
                valuesBtrunc.put("group_member_version", Integer.valueOf(grpMembersInfo.getGroupMemberOPId()));
                // In Btrunc mode the Btrunc row is selected by the getCountryCode string placed
                // before the plain number, so only a row stored in that prefixed form is matched.
                String cc = CommonUnit.getInstance().getCountryCode();
                operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                    .withValues(valuesBtrunc).withSelection("group_number = ?", new String[]{cc + grpMembersInfo.getGroupDN()})
                    .build());
            }
        }

        // Same chunking as the basic info save; a failed chunk is logged and later chunks still
        // run.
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
        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.egroups", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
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
        // Returns a GroupBasicInfo filled from the first row with this group_number: group_type,
        // group_version as the attribute update id, and group_name. With no row, a null cursor or
        // an exception, the unfilled object comes back instead of null, carrying GroupBasicInfo's
        // default values.
        ECLog.i("GroupInfoDb", "getGroupDetailInfoUpdateFlagFromDb, grpNumber = " + IoUtils.getConfusedText(grpNumber));
        Cursor cursor = null;
        GroupBasicInfo info = new GroupBasicInfo();
        try {
            cursor = contentResolver.query(mGroupUri, new String[] {
                "group_version", "group_type", "group_name"
            }, "group_number = ?", new String[] {
                grpNumber
            }, null);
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

    /*保存组详细信息*/
    @Override
    public void saveGroupDetailInfoToDb(ContentResolver contentResolver, ArrayList<GroupDetailInfo> grpDetailInfoList,
        ArrayList<Integer> groupTypeArray)
    {
        // Updates group details row by row, selected by group_number, and never inserts, so items
        // whose numbers are not stored change nothing. groupTypeArray supplies each item's type
        // from the same position. Chunks of 480 are applied and failures are only logged.
        ContentValues values = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        int groupType;
        ECLog.i("GroupInfoDb", "saveGroupDetailInfoToDb:  newUpdate begin");

        for (GroupDetailInfo grpDetailInfo : grpDetailInfoList)
        {
            // indexOf scans with equals and returns the first equal item, so the type list must
            // run parallel to grpDetailInfoList, and two equal items both read the first one's
            // type. Each lookup is linear, so n items cost about n squared comparisons.
            groupType = groupTypeArray.get(grpDetailInfoList.indexOf(grpDetailInfo));
            ECLog.i("GroupInfoDb", "saveGroupDetailInfoToDb, grpNumber = " + IoUtils.getConfusedText(String.valueOf(grpDetailInfo.getGroupDN()))
                + ", and grpName = " + IoUtils.getConfusedText(grpDetailInfo.getGroupName())
                + ", and grpType = " + groupType);

            // Type 255 is forced implicit before dataset1 is read, which also changes the caller's
            // item.
            if (255 == groupType)
            {
                grpDetailInfo.setIsImplicitGroup(1);
            }
            values = new ContentValues();
            values.put("group_name", grpDetailInfo.getGroupName());
            // group_version takes GroupAttrOPId; getGroupDetailInfoUpdateFlagFromDb and
            // getGrpDetailInfoUpdateFlagsFromDb read it back.
            values.put("group_version", grpDetailInfo.getGroupAttrOPId());
            values.put("dataset1", grpDetailInfo.getIsImplicitGroup());
            values.put("ban_scan_edit", grpDetailInfo.getIsBanEdit());
            values.put("release_session_permission", grpDetailInfo.getIsReleaseSessionPermission());
            values.put("group_owner_person_id", grpDetailInfo.getGroupOwnerPersonID());
            values.put("group_owner_person_name", grpDetailInfo.getGroupOwnerPersonName());

            // Same implicit rule as the basic info save, without the scan capability rule, so a
            // detail update never makes a non-implicit type-3 group scannable; scannable is never
            // put as false here.
            if ((1 == grpDetailInfo.getIsImplicitGroup()) && 255 != groupType)
            {
                values.put("scannable", true);
            }
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                .withValues(values)
                .withSelection("group_number = ?", new String[]{String.valueOf(grpDetailInfo.getGroupDN())})
                .build());
        }

        // Chunked like the other save methods: 480 per applyBatch, the remainder last.
        while (operations.size() > 480)
        {
            /*如果超过最大批量更新数,分批次写入*/
            maxOperations.clear();

            for (int i = 0; i < 480; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }

            try
            {
                contentResolver.applyBatch("com.altania.egroups", maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        if (operations.size() <= 480)
        {
            try
            {
                contentResolver.applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /*存储可扫描组*/
    @Override
    public void saveScanGroupListToDb(ContentResolver contentResolver, ArrayList<String> scanGroupNumbers)
    {
        // Rewrites the scan selection in two steps. One broad update clears scannable and
        // last_scannable on rows chosen by mode, then each listed number is set true on both. The
        // clearing update is the first operation and lands in the first chunk, so it runs before
        // any set, and a number covered by both steps ends up true.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        String selection = null;
        String[] seleStrings = null;

        ECLog.i("GroupInfoDb", "saveScanGroupListToDb, scanGroupCount = " + scanGroupNumbers.size());

        // In 3GPP mode only rows that are scannable now and lack ban_scan_edit = 1 are cleared;
        // scan-locked rows keep their flags.
        if (TDUtils.is3GPPMode())
        {
            /*cancel the scan groups firstly*/
            selection = "scannable = ? AND ban_scan_edit != ?";
            seleStrings = new String[]{"1", "1"};
        }
        else
        {
            // Outside 3GPP mode the capability decides which rows are cleared. Without it, type-3
            // rows and implicit rows (dataset1 = 1) are left alone; with it, only implicit rows
            // are left. Example: a type-3, non-implicit group is cleared only when the capability
            // is on.
            Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb().getServerCapForScanSwitchFromDb(contentResolver);

            ECLog.i("GroupInfoDb", "saveScanGroupListToDb, isScanSwitchCap is " + isScanSwitchCap);

            if (!isScanSwitchCap)
            {
                selection = "group_type != ? AND dataset1 != ?";
                seleStrings = new String[]{"3", "1"};
            }
            else
            {
                selection = "dataset1 != ?";
                seleStrings = new String[]{"1"};
            }
        }

        {
            // The surrounding bare block only limits the scope of the clearing values.
            ContentValues cancelScanGroupsValues = new ContentValues();
            cancelScanGroupsValues.put("scannable", false);
            cancelScanGroupsValues.put("last_scannable", false);
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                .withValues(cancelScanGroupsValues)
                .withSelection(selection, seleStrings).build());
        }

        // Each listed number gets its own update; a number that is not stored matches no row and
        // changes nothing.
        for (String scanGroup : scanGroupNumbers)
        {
            ECLog.i("GroupInfoDb", "scan group groupDN = " + IoUtils.getConfusedText(scanGroup));
            ContentValues writeScanGroupsValues = new ContentValues();
            writeScanGroupsValues.put("scannable", true);
            writeScanGroupsValues.put("last_scannable", true);
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                .withValues(writeScanGroupsValues)
                .withSelection("group_number = ?", new String[]{scanGroup})
                .build());
        }

        // Chunks of 480. An empty scanGroupNumbers still sends the clearing update, so an empty
        // list deselects every group in the mode's set.
        while (operations.size() > 480)
        {
            /*如果超过最大批量更新数,分批次写入*/
            maxOperations.clear();

            for (int i = 0; i < 480; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }

            try
            {
                contentResolver.applyBatch("com.altania.egroups", maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        if (operations.size() <= 480)
        {
            try
            {
                contentResolver.applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /*返回组成员版本号*/
    @Override
    public ArrayList<Integer> getGrpMemberUpdateFlagsFromDb(ContentResolver contentResolver, ArrayList<GroupBasicInfo> groupBasicInfoList)
    {
        // Answers per input group, in input order, with the stored group_member_version, or -1
        // when the group is missing or its query fails; one query per group. Example: input [A, B]
        // with only A stored at version 7 gives [7, -1].
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb begin groupBasicInfoList size is " + groupBasicInfoList.size());

        for (GroupBasicInfo grpBasicInfo : groupBasicInfoList)
        {
            ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb: get one grpBasicInfo begin");
            Cursor cursor = null;

            String[] projection =
            {
                "group_member_version"
            };

            try
            {
                cursor = contentResolver.query(mGroupUri, projection,
                    "group_number = ?",
                    new String[] {grpBasicInfo.getGroupDN()},
                    null);

                if (null == cursor || 0 == cursor.getCount())
                {
                    ECLog.i("GroupInfoDb", "cann't get corresponding group_member_version by groupNumber:" + IoUtils.getConfusedText(grpBasicInfo.getGroupDN()));
                    resultList.add(-1);
                }
                else
                {
                    /*如果本地已经有此组，重点标记为可更新版本号,如果服务器回的组列表本地没有则需要标记为-1*/
                    cursor.moveToFirst();
                    // Only the first row is read when a number is stored twice.
                    resultList.add(cursor.getInt(cursor.getColumnIndex("group_member_version")));
                    ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb: get one grpBasicInfo end");
                }
            }
            catch (Exception e)
            {
                ECLog.e("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                resultList.add(-1);
            }
            finally
            {
                if (null != cursor)
                {
                    cursor.close();
                }
            }
        }

        ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb end");
        return resultList;
    }

    /*返回组详细信息版本号列表*/
    @Override
    public ArrayList<Integer> getGrpDetailInfoUpdateFlagsFromDb(ContentResolver contentResolver, ArrayList<GroupBasicInfo> groupBasicInfoList)
    {
        // Loads group_version for every stored group in one query, then answers each input group
        // in order from memory: the stored version, or -1 when the number is not stored. An empty
        // table, a null cursor or an exception gives a list of -1 values the size of the input.
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        HashMap<String, Integer> grpMap = new HashMap<String, Integer>();
        ArrayList<String> localDbGrpDn = new ArrayList<String>();
        Cursor cursor = null;
        resultList.clear();

        String[] projection =
        {
            "group_version", "group_number"
        };

        try
        {
            cursor = contentResolver.query(mGroupUri, projection,
                null,
                null,
                null);

            // Example: a null cursor with three input groups returns [-1, -1, -1] at once.
            if (null == cursor || 0 == cursor.getCount())
            {
                /*本地为空，均为新增，全部置为-1*/
                ECLog.i("GroupInfoDb", "cann't get corresponding group_version,resultList add all -1. return");

                for (int i = 0; i < groupBasicInfoList.size(); i++)
                {
                    resultList.add(-1);
                }

                ECLog.i("GroupInfoDb", "getGrpDetailInfoUpdateFlagsFromDb:cusor is 0 orr null , resultList add all -1. return ");
                return resultList;
            }

            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext())
            {
                int grpVer = cursor.getInt(cursor.getColumnIndex("group_version"));
                String grpDn = cursor.getString(cursor.getColumnIndex("group_number"));
                // When a number is stored twice, the later row's version overwrites the earlier
                // one in the map.
                grpMap.put(grpDn, grpVer);
                localDbGrpDn.add(grpDn);
            }

            ECLog.i("GroupInfoDb", "getGrpDetailInfoUpdateFlagsFromDb : grpMap = " + grpMap.size() + "localDbGrpDn = " + localDbGrpDn.size());
        }
        catch (Exception e)
        {
            ECLog.e("GroupInfoDb", "getGrpDetailInfoUpdateFlagsFromDb, query failed!! resultList add all -1. return" + Arrays.toString(e.getStackTrace()));
            resultList.clear();

            for (int i = 0; i < groupBasicInfoList.size(); i++)
            {
                resultList.add(-1);
            }
            return resultList;
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        for (GroupBasicInfo grpBasicInfo : groupBasicInfoList)
        {
            /*如果本地已经有此组，重点标记为可更新版本号,如果服务器回的组列表本地没有则需要标记为-1*/
            if (localDbGrpDn.contains(grpBasicInfo.getGroupDN()))
            {
                // The list and the map hold the same numbers, and every value came from getInt, so
                // this lookup always yields a non-null version.
                resultList.add(grpMap.get(grpBasicInfo.getGroupDN()));
            }
            else
            {
                resultList.add(-1);
            }
        }

        return resultList;
    }

    /*获取组信息是否脏*/
    @Override
    public boolean getScanGroupDirtyFlagFromDb(ContentResolver contentResolver)
    {
        /*根据表项查询*/
        String[] projection =
        {
            "group_number"
        };

        // True as soon as any group row has scannable_dirty = 1; a null cursor or no such row
        // gives false, and the cursor is closed on both non-null paths.
        Cursor cursor = contentResolver.query(mGroupUri,
            projection, "scannable_dirty = ?",
            new String[] {"1"},
            null);

        if (null == cursor)
        {
            return false;
        }
        else if (cursor.getCount() > 0)
        {
            /*查询到记录，说明存在扫描组脏数据*/
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /*获取可扫描组列表*/
    @Override
    public int getScanGroupListFromDb(ContentResolver contentResolver, ArrayList<Integer> scanGroupList)
    {
        /*根据表项查询*/
        String[] projection =
        {
            "group_number"
        };

        // Appends to the caller's list without clearing it and returns 0; only a null cursor gives
        // -1, leaving the list untouched. group_number is read with getInt, so the list receives
        // each number's integer value.
        Cursor cursor = contentResolver.query(mGroupUri, projection, "scannable = ?",
            new String[] {"1"}, null);

        if (null == cursor)
        {
            return -1;
        }

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext())
            {
                // Column 0 is group_number, the only projected column.
                scanGroupList.add(cursor.getInt(0));
            }
        }

        cursor.close();
        return 0;
    }

    /*获取本地存储的组信息*/
    @Override
    public ArrayList<String> getGrpdnFromDb(ContentResolver contentResolver)
    {
        // Returns every stored group_number in cursor order. A null cursor also gives an empty
        // list, so callers cannot tell an empty table from a failed query.
        ArrayList<String> grpInLocalDb = new ArrayList<String>();
        grpInLocalDb.clear();

        String[] projection =
        {
            "group_number"
        };

        Cursor c = contentResolver.query(mGroupUri, projection, null, null, null);

        if (null == c)
        {
            ECLog.e("GroupInfoDb", "fail to query grouplist in local db");
            return grpInLocalDb;
        }

        try
        {
            c.moveToFirst();
            c.moveToPrevious();

            while (c.moveToNext())
            {
                String groupDN = c.getString(c.getColumnIndex("group_number"));
                grpInLocalDb.add(groupDN);
            }
        }
        finally
        {
            c.close();
        }

        return grpInLocalDb;
    }

    /*query ecluster table to see whether it is empty*/
    @Override
    public boolean isNeedtoMvGrpInfo(ContentResolver contentResolver)
    {
        // True only when the ECluster table answers with a null cursor or no rows; any row, or a
        // RuntimeException, gives false.
        String[] projection =
        {
            "ecluster_dn"
        };
        Cursor cursor = null;

        try
        {
            cursor = contentResolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);

            if ((null == cursor) || (0 == cursor.getCount()))
            {
                ECLog.i("GroupInfoDb", "query ecluster table result is null or 0");
            }
            else
            {
                return false;
            }
        }
        catch (RuntimeException e)
        {
            ECLog.e("GroupInfoDb", "isNeedtoMvGrpInfo: " + Arrays.toString(e.getStackTrace()));
            return false;
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return true;
    }

    /*move group table info to eclust table*/
    @Override
    public void moveGroupInfoToECluster(ContentResolver contentResolver)
    {
        // Builds cluster data from the groups table. It inserts one default cluster with dn "0",
        // marked current, taking current_egroup from the group flagged current_group = "1", and
        // one member row per stored group. Every member row carries the fixed ecluster_id "1" and
        // cluster_dn "0", not an id read back from the insert. With no groups or a null cursor,
        // only the default cluster is inserted.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        /*get all group info list*/
        String currentGrpNum = null;
        Cursor cursor = contentResolver.query(mGroupUri, null, null, null, null);
        if (cursor == null)
        {
            ECLog.i("GroupInfoDb", "query group cursor is null, return.");
            insertDefaultEClusterWithoutCurGrp(contentResolver);
            return;
        }
        else if (cursor.getCount() == 0)
        {
            ECLog.i("GroupInfoDb", "query group cursor count is 0, return.");
            insertDefaultEClusterWithoutCurGrp(contentResolver);
            cursor.close();
            return;
        }
        else
        {
            // Stops at the first current group; later rows are not examined.
            if (cursor.moveToFirst())
            {
                do
                {
                    boolean isCurrentGrp = "1".equals(cursor.getString(cursor.getColumnIndex("current_group")));
                    if (isCurrentGrp)
                    {
                        currentGrpNum = cursor.getString(cursor.getColumnIndex("group_number"));
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
        }

        // Same default cluster values as insertDefaultEClusterWithoutCurGrp, with the current
        // group added when one was found.
        ContentValues ecluster_values = new ContentValues();
        ecluster_values.put("ecluster_dn", "0");
        ecluster_values.put("ecluster_name", "default ecluster");
        ecluster_values.put("ecluster_modify_id", "0");
        ecluster_values.put("current_ecluster", "1");
        ecluster_values.put("dataset1", "0");
        // isEmpty already covers null; without a current group the current_egroup column is simply
        // not written.
        if (currentGrpNum != null && !TextUtils.isEmpty(currentGrpNum))
        {
            ecluster_values.put("current_egroup", currentGrpNum);
        }

        // The cluster insert is queued ahead of the member inserts, so it goes out in the first
        // chunk.
        operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI).withValues(ecluster_values).build());

        ContentValues ecluster_member_value = new ContentValues();
        // The same cursor is scanned a second time from the start, since the first scan may have
        // stopped at the current group.
        if (cursor.moveToFirst())
        {
            do
            {
                ecluster_member_value.clear();
                ecluster_member_value.put("cluster_dn", "0");
                ecluster_member_value.put("group_dn", cursor.getString(cursor.getColumnIndex("group_number")));
                ecluster_member_value.put("ecluster_id", "1");
                operations.add(ContentProviderOperation.newInsert(EContactsContract.EClusterMembers.CONTENT_URI).withValues(ecluster_member_value)
                    .build());
            }
            while (cursor.moveToNext());
        }

        try
        {
            // Chunks of 480 on the cluster authority; failures are logged and the remaining chunks
            // still run.
            while (operations.size() > 480)
            {
                /*如果超过最大批量更新数,分批次写入*/
                maxOperations.clear();

                for (int i = 0; i < 480; i++)
                {
                    maxOperations.add(operations.get(0));
                    operations.remove(0);
                }

                try
                {
                    contentResolver.applyBatch("com.altania.ecluster", maxOperations);
                }
                catch (RemoteException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
            }

            if (operations.size() <= 480)
            {
                try
                {
                    contentResolver.applyBatch("com.altania.ecluster", operations);
                }
                catch (RemoteException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
            }
        }
        catch (Exception e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            // The cursor is closed here on the main path; the two early returns above closed or
            // skipped it themselves.
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }
    }

    @Override
    public void insertDefaultEClusterWithoutCurGrp(ContentResolver contentResolver)
    {
        // Inserts one default cluster row: dn "0", current, not implicit and without
        // current_egroup. No existing dn "0" row is looked for, so each call adds a row.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues ecluster_values = new ContentValues();
        ecluster_values.put("ecluster_dn", "0");
        ecluster_values.put("ecluster_name", "default ecluster");
        ecluster_values.put("ecluster_modify_id", "0");
        ecluster_values.put("current_ecluster", "1");
        ecluster_values.put("dataset1", "0");

        operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI).withValues(ecluster_values).build());
        try
        {
            contentResolver.applyBatch("com.altania.ecluster", operations);
        }
        catch (RemoteException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        catch (OperationApplicationException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public void setEclusterUpdateStatus(ContentResolver contentResolver, int updatestatus)
    {
        ContentValues status_value = new ContentValues();
        // No selection is passed, so every row behind the status URI is updated; the count is only
        // logged.
        status_value.put("update_status", updatestatus);

        Uri uri = Uri.withAppendedPath(EContactsContract.ECLUSTER_UPDATE_STATUS_AUTHORITY_URI, "updatestatus");
        int modified = contentResolver.update(uri, status_value, null, null);
        ECLog.i("GroupInfoDb", "modified num is: " + modified);
    }

    /**
     * Mirrors the ECluster table to clustersInfoList by ecluster_dn. Matched clusters are updated,
     * stored ones without a match are deleted, including dn "0" when the list lacks it, and the
     * rest are inserted, all in one applyBatch with no 480 split. Returns false on a null cursor
     * or a batch exception, true otherwise.
     */
    @Override
    public boolean saveClusterInfoListToDb(ContentResolver resolver, ArrayList<ClusterInfo> clustersInfoList) {
        ECLog.i("GroupInfoDb", "saveClusterInfoListToDb, clusterCount = " + clustersInfoList.size());

        ArrayList<ClusterInfo> clusterListFromUdc = new ArrayList<ClusterInfo>();
        ArrayList<ClusterInfo> clusterUpdate = new ArrayList<ClusterInfo>();

        ArrayList<String> clusterpDelete = new ArrayList<String>();
        ArrayList<String> clusterInLocalDb = new ArrayList<String>();

        boolean isExisted = false;

        clusterUpdate.clear();
        clusterpDelete.clear();
        clusterInLocalDb.clear();
        clusterListFromUdc.clear();
        clusterListFromUdc.addAll(clustersInfoList);

        String[] projection = { "ecluster_dn" };
        Cursor c = resolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);
        if (c == null) {
            ECLog.e("GroupInfoDb", "fail to query clusterlist in local db");
            return false;
        }

        // getCount() > 0 guarantees that moveToFirst lands on a row, so the do-while may read
        // before testing.
        if (c.getCount() > 0) {
            try {
                c.moveToFirst();
                do {
                    String clusterDN;
                    clusterDN = c.getString(c.getColumnIndex("ecluster_dn"));
                    clusterInLocalDb.add(clusterDN);
                } while (c.moveToNext());
            } finally {
                c.close();
            }
        } else {
            c.close();
        }
        /* comparison between cluster list in udc and local database */
        /* judge is deleted, added or updated */
        if (clusterInLocalDb.size() > 0) {
            // Same remove-then-break matching as the group save; break must follow remove to keep
            // the for-each valid. Example: stored {0, 5} and incoming {5, 7} delete 0, update 5
            // and insert 7.
            for (String clusterdn : clusterInLocalDb) {
                for (ClusterInfo cluster : clusterListFromUdc) {
                    if (clusterdn.equals(cluster.getClusterDN())) {
                        isExisted = true;
                        clusterUpdate.add(cluster);
                        clusterListFromUdc.remove(cluster);
                        break;
                    }
                }
                if (isExisted == false) {
                    clusterpDelete.add(clusterdn);
                }
                isExisted = false;
            }
        }
        /* update database */
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues clusterInfovalues = new ContentValues();

        /* delete extra data */
        for (String s : clusterpDelete) {
            operations.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI).withSelection(
                    "ecluster_dn = ?", new String[] { s }).build());
            ECLog.i("GroupInfoDb", "saveClusterInfoListToDb: delete cluter: " +IoUtils.getConfusedText(s));
        }

        /* update */
        for (ClusterInfo cluster : clusterUpdate) {
            clusterInfovalues.clear();
            clusterInfovalues.put("ecluster_dn", cluster.getClusterDN());
            clusterInfovalues.put("ecluster_name", cluster.getClusterName());
            // The modify id is put as a Long on update but as a String on insert.
            clusterInfovalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            clusterInfovalues.put("ecluster_sort_flag", cluster.getSortFlag());
            // dataset1 gets the text "1" for implicit clusters and "0" otherwise.
            if(cluster.isImplicit()){
                clusterInfovalues.put("dataset1","1");
            }else{
                clusterInfovalues.put("dataset1","0");
            }

            operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI)
                    .withValues(clusterInfovalues)
                    .withSelection("ecluster_dn = ?",
                            new String[] { cluster.getClusterDN() }).build());
            ECLog.i("GroupInfoDb", "saveClusterInfoListToDb: update cluster: " + IoUtils.getConfusedText(cluster.getClusterDN()));
        }

        /* insert */
        for (ClusterInfo cluster : clusterListFromUdc) {
            clusterInfovalues.clear();
            clusterInfovalues.put("ecluster_dn", cluster.getClusterDN());
            clusterInfovalues.put("ecluster_name", cluster.getClusterName());
            clusterInfovalues.put("ecluster_modify_id", String.valueOf(cluster.getModfiyId()));
            clusterInfovalues.put("ecluster_sort_flag", cluster.getSortFlag());
            if(cluster.isImplicit()){
                clusterInfovalues.put("dataset1","1");
            }else{
                clusterInfovalues.put("dataset1","0");
            }

            operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI)
                    .withValues(clusterInfovalues).build());
            ECLog.i("GroupInfoDb", "saveClusterInfoListToDb: insert cluster: " + IoUtils.getConfusedText(cluster.getClusterDN()));
        }
        // Everything goes in one batch; a large list is not split into chunks of 480 here.
        try {
            resolver.applyBatch("com.altania.ecluster", operations);
            return true;
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Replaces every cluster member row. The first queued operation deletes the whole table, then
     * one insert per incoming item follows, with ecluster_id looked up by cluster dn in the
     * ECluster table. Returns false when that table is empty or its query fails, in which case
     * nothing is written, or when a chunk fails. Chunks sent before a failure, the delete-all
     * among them, stay applied.
     */
    @Override
    public boolean saveClusterMembersListToDb(ContentResolver resolver,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        ECLog.i("GroupInfoDb", "saveClusterMembersListToDb Members = " + clusterMembersInfoList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();

        // Reused without clear(); every pass puts the same four keys, so nothing carries over.
        ContentValues memberValues = new ContentValues();
        // No selection: every member row of every cluster is removed.
        operations.add(ContentProviderOperation.newDelete(EContactsContract.EClusterMembers.CONTENT_URI).build());
        Cursor cursor = null;
        try {
            cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, new String[] {
                    "_id", "ecluster_dn" }, null, null, null);
            // Checked before any write; returning here leaves the member table untouched, since
            // the delete-all is only queued.
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb", "saveClusterMembersListToDb: cursor is 0 or null ,cann't get cluster_id ");
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    int clusterId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String clusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                    eClusterMap.put(clusterDn, clusterId);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "saveClusterMembersListToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (ClusterMembersInfo clusterMemberInfo : clusterMembersInfoList) {
            // A dn missing from the ECluster table gives a null id, and the row is inserted with a
            // null ecluster_id.
            memberValues.put("ecluster_id", eClusterMap.get(clusterMemberInfo.getClusterDN()));
            memberValues.put("cluster_dn", clusterMemberInfo.getClusterDN());
            memberValues.put("group_dn", clusterMemberInfo.getGroupDN());
            memberValues.put("ecluster_member_sort_flag", clusterMemberInfo.getGroupSortFlag());
            operations.add(ContentProviderOperation.newInsert(EContactsContract.EClusterMembers.CONTENT_URI)
                    .withValues(memberValues).build());
            ECLog.i("GroupInfoDb", "saveClusterMembersListToDb: insert clustermember, cluster_dn: "
                    + IoUtils.getConfusedText(clusterMemberInfo.getClusterDN()) + " group_dn:"
                    + IoUtils.getConfusedText(clusterMemberInfo.getGroupDN()) + " ecluster_member_sort_flag:"
                    + IoUtils.getConfusedText(String.valueOf(clusterMemberInfo.getGroupSortFlag())));
        }
        // apply the operations in batches of at most 480
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);

            }
            try {
                resolver.applyBatch("com.altania.ecluster", maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        if (operations.size() <= 480) {
            try {
                resolver.applyBatch("com.altania.ecluster", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return true;

    }

    /**
     * Changes only ecluster_name of stored clusters, selected by ecluster_dn; unknown dns match
     * nothing. One batch; true unless it throws.
     */
    @Override
    public boolean updateClusterDetailListToDb(ContentResolver resolver,
            ArrayList<ClusterInfo> clusterDetailInfoList) {
        ECLog.i("GroupInfoDb", "updateClusterDetailListToDb Members = " + clusterDetailInfoList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (ClusterInfo clusterInfo : clusterDetailInfoList) {
            ECLog.i("GroupInfoDb", "updateClusterDetailListToDb, clusterNumber = "
                    + IoUtils.getConfusedText(clusterInfo.getClusterDN()) + ", and clusterName = "
                    + IoUtils.getConfusedText(clusterInfo.getClusterName()));
            ContentValues values = new ContentValues();
            values.put("ecluster_name", clusterInfo.getClusterName());
            operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                    .withSelection("ecluster_dn = ?", new String[] { clusterInfo.getClusterDN() }).build());
        }
        try {
            resolver.applyBatch("com.altania.ecluster", operations);
            return true;
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Deletes the listed clusters by ecluster_dn in one batch; rows in the cluster member table
     * are not touched here.
     */
    @Override
    public boolean deleteClusterFromDb(ContentResolver resolver, ArrayList<String> clusterDn) {
        ECLog.i("GroupInfoDb", "deleteClusterFromDb Members = " + clusterDn.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (String clusterdn : clusterDn) {
            ECLog.i("GroupInfoDb", "deleteClusterFromDb, clusterNumber = " + IoUtils.getConfusedText(clusterdn));
            operations.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI)
                    .withSelection("ecluster_dn = ?", new String[] { clusterdn }).build());
        }
        try {
            resolver.applyBatch("com.altania.ecluster", operations);
            return true;
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Rebuilds membership of the default cluster, dn "0". In 3GPP mode the stored current_egroup
     * may first be rewritten with a "tel:" prefix. Then dataset1 is reset to "0", every cluster
     * member row is deleted, and each listed group is inserted under the default cluster's _id.
     * Returns false when the default cluster is missing, its query fails or a chunk fails.
     */
    @Override
    public boolean insertGroupToDefaultCluster(ContentResolver resolver, ArrayList<String> groupDNList) {
        ECLog.i("GroupInfoDb", "insertGroupToDefaultCluster");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();

        String selection = "ecluster_dn = ? ";
        Cursor cursor = null;
        String defaultClusterId;
        String currentEGroup;
        try {
            cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, null, selection, new String[] { "0" }, null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb", "query default ecluster failed, return");
                return false;
            }
            cursor.moveToFirst();
            // _id is read as a String and stored as ecluster_id in that form.
            defaultClusterId = cursor.getString(cursor.getColumnIndex("_id"));
            currentEGroup = cursor.getString(cursor.getColumnIndex("current_egroup"));
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TDUtils.is3GPPMode()) {
            ECLog.i("GroupInfoDb", "insertGroupToDefaultCluster, currentEGroup: " + IoUtils.getConfusedText(currentEGroup));
            // Example: a stored current_egroup of "123" becomes "tel:123" and is written back only
            // if groupDNList holds "tel:123"; a value containing "tel:" anywhere is left alone.
            if (!TextUtils.isEmpty(currentEGroup) && !currentEGroup.contains("tel:")) {
                currentEGroup = "tel:" + currentEGroup;
                if (groupDNList.contains(currentEGroup)) {
                    values.put("current_egroup", currentEGroup);
                    operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                            .withSelection(selection, new String[] { "0" }).build());
                }
            }
        }

        values.clear();
        values.put("dataset1", "0");
        // Reset before the rebuild; the cluster is marked non-implicit whatever its new members
        // are.
        operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                .withSelection(selection, new String[] { "0" }).build());

        // No selection: member rows of every cluster are deleted, not only those of the default
        // cluster.
        operations.add(ContentProviderOperation.newDelete(EContactsContract.EClusterMembers.CONTENT_URI).build());

        for (int i = 0; i < groupDNList.size(); i++) {
            values.clear();
            values.put("ecluster_id", defaultClusterId);
            values.put("cluster_dn", "0");
            values.put("group_dn", groupDNList.get(i));
            operations.add(ContentProviderOperation.newInsert(EContactsContract.EClusterMembers.CONTENT_URI).withValues(values).build());
        }
        // apply the operations in batches of at most 480
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);

            }
            try {
                resolver.applyBatch("com.altania.ecluster", maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        if (operations.size() <= 480) {
            try {
                resolver.applyBatch("com.altania.ecluster", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return true;
    }

    /**
     * Applies cluster changes from updateClusterInfoList: a modify id other than 0 means update or
     * insert, and 0 means delete. Stored clusters absent from the list stay, unlike in
     * saveClusterInfoListToDb. Only dn, name, modify id and sort flag are written, all in one
     * batch. Returns false when reading the stored dns throws or the batch fails.
     */
    @Override
    public boolean updatetGroupClusterToDb(ContentResolver resolver,
        ArrayList<ClusterInfo> updateClusterInfoList, ArrayList<String> clusterDN) {
        ECLog.i("GroupInfoDb", "updatetGroupClusterToDb, groupclusterCount = " + updateClusterInfoList.size());

        ArrayList<ClusterInfo> updateGroupClusterFromUdc = new ArrayList<ClusterInfo>();
        ArrayList<ClusterInfo> clusterUpdate = new ArrayList<ClusterInfo>();
        ArrayList<String> grpClusterInLocalDb = new ArrayList<String>();
        ArrayList<String> clusterDelete = new ArrayList<String>();

        clusterUpdate.clear();
        grpClusterInLocalDb.clear();
        updateGroupClusterFromUdc.clear();

        // a modify id of 0 marks a cluster to be deleted
        for (ClusterInfo info : updateClusterInfoList) {
            if (info.getModfiyId() != 0) {
                // A fresh copy, so removing it from the working list later never touches the
                // caller's objects.
                ClusterInfo clusterInfo = new ClusterInfo();
                clusterInfo.setClusterDN(info.getClusterDN());
                clusterInfo.setClusterName(info.getClusterName());
                clusterInfo.setImplicit(info.isImplicit());
                clusterInfo.setModfiyId(info.getModfiyId());
                clusterInfo.setSortFlag(info.getSortFlag());
                updateGroupClusterFromUdc.add(clusterInfo);
            } else {
                clusterDelete.add(info.getClusterDN());
            }
        }

        String[] projection = { "ecluster_dn" };
        Cursor cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);
        // A null or empty result is closed, and every non-deleted incoming cluster becomes an
        // insert.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                cursor.moveToFirst();
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    String clusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                    grpClusterInLocalDb.add(clusterDn);
                }
            } catch (RuntimeException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (grpClusterInLocalDb.size() > 0) {
            for (String clusterdn : grpClusterInLocalDb) {
                // Same remove-then-break pattern; break keeps the enhanced for loop valid after
                // remove.
                for (ClusterInfo cluster : updateGroupClusterFromUdc) {
                    if (clusterdn.equals(cluster.getClusterDN())) {
                        clusterUpdate.add(cluster);
                        updateGroupClusterFromUdc.remove(cluster);
                        break;
                    }
                }
            }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues grpclustervalues = new ContentValues();

        for (ClusterInfo cluster : clusterUpdate) {
            grpclustervalues.clear();
            grpclustervalues.put("ecluster_dn", cluster.getClusterDN());
            grpclustervalues.put("ecluster_name", cluster.getClusterName());
            grpclustervalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            grpclustervalues.put("ecluster_sort_flag", cluster.getSortFlag());

            operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(grpclustervalues)
                    .withSelection("ecluster_dn = ?", new String[] { cluster.getClusterDN() }).build());
        }

        for (ClusterInfo cluster : updateGroupClusterFromUdc) {
            grpclustervalues.clear();
            grpclustervalues.put("ecluster_dn", cluster.getClusterDN());
            grpclustervalues.put("ecluster_name", cluster.getClusterName());
            grpclustervalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            grpclustervalues.put("ecluster_sort_flag", cluster.getSortFlag());

            operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI).withValues(grpclustervalues)
                    .build());
        }

        // Deletes are queued last, after updates and inserts.
        for (String eClusterDn : clusterDelete) {
            operations.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI)
                    .withSelection("ecluster_dn = ?", new String[] { eClusterDn }).build());
        }
        try {
            resolver.applyBatch("com.altania.ecluster", operations);
            return true;
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * 更新地下组成员到数据库.
     * 
     * @param resolver
     * @param updateClusterMembersInfoList
     * @return
     */
    @Override
    public boolean updatetGroupClusterMembersToDb(ContentResolver resolver, ArrayList<ClusterMembersInfo> updateClusterMembersInfoList) {
        // Rebuilds member rows for every cluster named in the input. For each cluster dn, its
        // stored members are deleted, the incoming ones inserted with ecluster_id looked up by dn,
        // and dataset1 set from the members' implicit flags. Clusters not named keep their
        // members. Returns false when the ECluster table is empty or unreadable, when the group
        // implicit map is null, or when a chunk fails.
        Cursor cursor = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operationsTmp = new ArrayList<ContentProviderOperation>();

        ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb, updateClusterCount = " + updateClusterMembersInfoList.size());
        HashMap<String, ArrayList<ClusterMembersInfo>> updateClusterDnList = new HashMap<String, ArrayList<ClusterMembersInfo>>();
        ClusterMembersInfo clusterMembersInfo;
        String clusterDn;
        String groupDn;
        Long sortflag;
        for (int i = 0; i < updateClusterMembersInfoList.size(); i++) {
            clusterDn = updateClusterMembersInfoList.get(i).getClusterDN();
            groupDn = updateClusterMembersInfoList.get(i).getGroupDN();
            sortflag = updateClusterMembersInfoList.get(i).getGroupSortFlag();
            // The cluster dn is not kept in the new object; the map key carries it.
            clusterMembersInfo = new ClusterMembersInfo(groupDn, sortflag);
            if (updateClusterDnList.containsKey(clusterDn)) {
                // contains relies on ClusterMembersInfo.equals, so that class decides what counts
                // as a repeated member.
                if (!updateClusterDnList.get(clusterDn).contains(clusterMembersInfo)) {
                    updateClusterDnList.get(clusterDn).add(clusterMembersInfo);
                }
            } else {
                updateClusterDnList.put(clusterDn, new ArrayList<ClusterMembersInfo>());
                updateClusterDnList.get(clusterDn).add(clusterMembersInfo);
            }
        }

        Set<String> keys = updateClusterDnList.keySet();
        Iterator<String> it = keys.iterator();

        // Maps ecluster_dn to _id; a later row with the same dn overwrites an earlier one.
        HashMap<String, Integer> eclusterhashMap = new HashMap<String, Integer>();
        try {
            cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, new String[] { "ecluster_dn", "_id" },
                    null, null, null);
            // Nothing is written when the ECluster table is empty or unreadable.
            if (null == cursor || cursor.getCount() == 0) {
                ECLog.e("GroupInfoDb", "updatetGroupClusterMembersToDb: fail to query ecluster in local db");
                return false;
            }

            if (cursor.moveToFirst()) {
                do {
                    int clusterId = cursor.getInt(cursor.getColumnIndex("_id"));
                    clusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                    eclusterhashMap.put(clusterDn, clusterId);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "updatetGroupClusterMembersToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // group_number to dataset1 text, read once for all clusters; null when the groups table is
        // empty or the query fails.
        HashMap<String, String> groupHashMap = getImplicitGroupFromDB(resolver);
        while (it.hasNext()) {
            // 获取key
            String key = it.next();
            ArrayList<ClusterMembersInfo> updateGrpDnList = updateClusterDnList.get(key);
            // Deletes only this cluster's rows, selected by cluster_dn, ahead of its new rows in
            // the same chain of chunks.
            operations.add(ContentProviderOperation
                    .newDelete(EContactsContract.EClusterMembers.CONTENT_URI).withSelection("cluster_dn = ?", new String[] {key})
                    .build());
            boolean isImplicitECluster = true;
            for (int i = 0; i < updateGrpDnList.size(); i++) {
                // Checked inside the loop, so the return happens at the first member, before any
                // batch has been applied.
                if (null == groupHashMap) {
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb, groupImplicitHashMap is null, return.");
                    return false;
                }
                String Implicitdata = null;
                if (null != groupHashMap && groupHashMap.containsKey(updateGrpDnList.get(i).getGroupDN())) {
                    Implicitdata = groupHashMap.get(updateGrpDnList.get(i).getGroupDN());
                }
                // Only an explicit "0" makes the cluster non-implicit; "1", null or a group
                // missing from the map leave it implicit. Example: members with dataset1 "1" plus
                // one unknown number give "1"; adding one "0" member gives "0".
                if ("0".equals(Implicitdata)) {
                    isImplicitECluster = false;
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb: exist one group: "
                            + updateGrpDnList.get(i) + " is not implicit group, so this ecluster is not implicit ecluster");
                }
                ContentValues memberValues = new ContentValues();
                // A cluster dn not stored in ECluster gives a null ecluster_id.
                memberValues.put("ecluster_id", eclusterhashMap.get(key));
                memberValues.put("cluster_dn", key);
                memberValues.put("group_dn", updateGrpDnList.get(i).getGroupDN());
                memberValues.put("ecluster_member_sort_flag", updateGrpDnList.get(i).getGroupSortFlag());

                operations.add(ContentProviderOperation
                        .newInsert(EContactsContract.EClusterMembers.CONTENT_URI).withValues(memberValues)
                        .build());
            }
            ContentValues values = new ContentValues();
            if (isImplicitECluster) {
                values.put("dataset1", "1");
            } else {
                values.put("dataset1", "0");
            }
            // Written for every named cluster, even one whose dn is not stored, where it matches
            // nothing.
            operations.add(ContentProviderOperation
                    .newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                    .withSelection("ecluster_dn = ? ", new String[] {key}).build());
        }

        // 批量操作,需要对大批量进行拆分
        while (operations.size() > 480) {
            // Chunks of 480; the first failed chunk returns false, leaving earlier chunks applied
            // and later ones unsent.
            operationsTmp.clear();
            for (int i = 0; i < 480; i++) {
                operationsTmp.add(operations.get(0));
                operations.remove(0);
            }
            try {
                resolver.applyBatch("com.altania.ecluster",
                        operationsTmp);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }

        if (operations.size() <= 480) {
            try {
                resolver.applyBatch("com.altania.ecluster", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return true;
    }

    /**
     * Recomputes dataset1 of every cluster that has member rows: a cluster is implicit only when
     * every member group has implicit_egroup = 1. Clusters without member rows are not updated.
     * All updates go in one batch, and errors are logged.
     */
    @Override
    public void processImplicitECluster(ContentResolver resolver) {
        ECLog.i("GroupInfoDb", "processImplicitECluster after group detail refresh begin");
        ArrayList<String> implicitGroupList = new ArrayList<String>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<String, ArrayList<String>>();
        Cursor cursor = resolver.query(EContactsContract.EClusterMembers.CONTENT_URI,
                new String[] { "ecluster_dn", "group_dn", "implicit_egroup" },
                null, null, null);
        if (null != cursor && (0 != cursor.getCount())) {
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                String eClusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                String groupDn = cursor.getString(cursor.getColumnIndex("group_dn"));
                int implicitGrp = cursor.getInt(cursor.getColumnIndex("implicit_egroup"));
                if (eClusterMap.containsKey(eClusterDn)) {
                    // Each cluster's list holds distinct group numbers; repeats in the result are
                    // skipped.
                    if (!eClusterMap.get(eClusterDn).contains(groupDn)) {
                        eClusterMap.get(eClusterDn).add(groupDn);
                    }
                } else {
                    eClusterMap.put(eClusterDn, new ArrayList<String>());
                    eClusterMap.get(eClusterDn).add(groupDn);
                }

                if (1 == implicitGrp) {
                    // One flat list across all clusters: a group flagged implicit in any row
                    // counts as implicit wherever it appears.
                    implicitGroupList.add(groupDn);
                }
            }
            ECLog.i("GroupInfoDb", "processImplicitECluster: implicitGroupList is " + IoUtils.getConfusedText(implicitGroupList));
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentValues values = new ContentValues();
            Set<String> keys = eClusterMap.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                values.clear();
                boolean isImplicitECluster = true;
                String eClusterDn = it.next();
                // Example: cluster K with groups [g1, g2], of which only g1 is in the implicit
                // list, gets "0"; with both listed it gets "1". Unlike
                // updatetGroupClusterMembersToDb, a group without the flag counts against the
                // cluster here.
                for (String groupDn : eClusterMap.get(eClusterDn)) {
                    if (! implicitGroupList.contains(groupDn)) {
                        isImplicitECluster = false ;
                        break ;
                    }
                }
                if (isImplicitECluster) {
                    ECLog.i("GroupInfoDb", "eClusterDn " + IoUtils.getConfusedText(eClusterDn) + " is a implicit ecluster.");
                    values.put("dataset1", "1");
                } else {
                    ECLog.i("GroupInfoDb", "eClusterDn " + IoUtils.getConfusedText(eClusterDn) + " is not a implicit ecluster.");
                    values.put("dataset1", "0");
                }
                operations.add(ContentProviderOperation
                        .newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                        .withSelection("ecluster_dn = ?", new String[] {eClusterDn}).build());
            }
            try {
                resolver.applyBatch("com.altania.ecluster",
                        operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } finally {
                // The cursor stays open until the batch is done and is closed here whatever the
                // outcome.
                cursor.close();
            }
            ECLog.i("GroupInfoDb", "processImplicitECluster after group detail refresh end");
        } else {
            ECLog.i("GroupInfoDb", "processImplicitECluster: query ecluster member table failed.");
            if( null != cursor ) {
                cursor.close();
            }
        }
    }

    /**
     * Maps group_number to the dataset1 text for every row behind the Groups contract URI. Returns
     * null, not an empty map, when the table is empty, the cursor is null or the query throws, and
     * updatetGroupClusterMembersToDb treats null as a failure.
     */
    private HashMap<String, String> getImplicitGroupFromDB(ContentResolver resolver) {
        ECLog.i("GroupInfoDb", "getImplicitGroupFromDB --");
        Cursor c = null;
        try {
            c = resolver.query(EContactsContract.Groups.CONTENT_URI, new String[] { "group_number",
                    "dataset1" }, null, null, null);
            String groupDn;
            String Implicitdata;
            HashMap<String, String> groupHashMap = new HashMap<String, String>();
            if (null == c || c.getCount() == 0) {
                ECLog.e("GroupInfoDb", "getImplicitGroupFromDB: failed to find clustermember in group table, error");
                return null;
            }
            if (c.moveToFirst()) {
                do {
                    Implicitdata = c.getString(c.getColumnIndex("dataset1"));
                    groupDn = c.getString(c.getColumnIndex("group_number"));
                    groupHashMap.put(groupDn, Implicitdata);
                } while (c.moveToNext());
            }
            return groupHashMap;

        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "getImplicitGroupFromDB, query failed!!" + Arrays.toString(e.getStackTrace()));
        } finally {
            if ((null != c)) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据组编号删除组成员.
     * 
     * @param resolver
     * @param groupdn
     * @param isBtruncMode
     * @return
     */
    @Override
    public boolean deleteGroupMembersInDb(ContentResolver resolver, String groupdn, boolean isBtruncMode) {
        // Clears one group's members. Its _id is found by group_number, its member and etag
        // versions are reset, and every member row with that group_id is deleted. Returns false
        // only when the group is not found or the query throws IllegalArgumentException; the reset
        // and delete results are not checked.
        Cursor cursor = null;
        int group_id;
        try {
            cursor = resolver.query(mGroupUri, new String[] { "_id" },
                    "group_number = ?", new String[] {groupdn}, null);
            if (null == cursor || (0 == cursor.getCount())) {
                ECLog.i("GroupInfoDb", "cann't get corresponding _id by groupNumber:" + IoUtils.getConfusedText(groupdn));
                return false;
            }
            cursor.moveToFirst();
            group_id = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (IllegalArgumentException e) {
            ECLog.e("GroupInfoDb", "deleteGroupMembersInDb, query failed!!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // 变更group_member_version
        resetGroupMemberVersionAndEtagVerionToDb(resolver, groupdn);
        // The Btrunc reset selects the prefixed form of groupdn, so only a Btrunc row stored with
        // the prefix is touched.
        if (isBtruncMode) {
            resetBtruncGroupMemberVersionAndEtagVerionToDb(resolver, groupdn);
        }
        // The stored versions were reset before the rows are removed; the delete count is not
        // examined.
        resolver.delete(mGroupMembersUri, "group_id = ?",
                new String[] {String.valueOf(group_id)});

        return true;
    }

    /**
     * 保存组关联opid到数据库.
     * 
     * @param resolver
     * @param needUpdateGroupDn
     * @param needUpdateGroupOpId
     * @return
     */
    @Override
    public boolean saveGroupMemberOPIdToDb(ContentResolver resolver, ArrayList<String> needUpdateGroupDn,
            ArrayList<Integer> needUpdateGroupOpId) {
        // Writes group_member_opid for each listed number, pairing needUpdateGroupDn and
        // needUpdateGroupOpId by index, so the id list must be at least as long as the number
        // list. One ContentValues with one key is overwritten on each pass. Chunks of 480; always
        // returns true.
        int i;
        ArrayList<ContentProviderOperation> operations1 = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operationsTmp1 = new ArrayList<ContentProviderOperation>();
        ContentValues groupMemberOpId_values = new ContentValues();
        String selection = "group_number = ?";
        for (i = 0; i < needUpdateGroupDn.size(); i++) {
            groupMemberOpId_values.put("group_member_opid", needUpdateGroupOpId.get(i));
            operations1.add(ContentProviderOperation.newUpdate(mGroupUri)
                    .withValues(groupMemberOpId_values).withSelection(selection, new String[] {needUpdateGroupDn.get(i)})
                    .build());
        }

        while (operations1.size() > 480) {
            operationsTmp1.clear();
            for (i = 0; i < 480; i++) {
                operationsTmp1.add(operations1.get(0));
                operations1.remove(0);
            }
            try {
                resolver.applyBatch("com.altania.egroups", operationsTmp1);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        if (operations1.size() <= 480) {
            try {
                resolver.applyBatch("com.altania.egroups", operations1);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        return true;
    }

    /**
     * 获取组成员版本.
     * 
     * @param resolver
     * @param groupDN
     * @param groupMemberVersion
     * @return
     */
    @Override
    public boolean getHasMemberGrpDNandMemberVersion(ContentResolver resolver, ArrayList<String> groupDN,
            ArrayList<Integer> groupMemberVersion) {
        // Appends to the caller's lists every group with member_count > 0 and a non-empty number
        // not already in groupDN, with its group_member_version at the same index in
        // groupMemberVersion. Returns true for an empty table, and false for a null cursor or a
        // RuntimeException, after which the lists may be partly filled.
        Cursor c;
        final String[] group_member_projection = new String[] { "_id", "group_number",
                "group_member_version", "member_count" };
        c = resolver.query(mGroupUri, group_member_projection, null, null, null);
        if (null == c) {
            ECLog.e("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,fail to query group member view in local db");
            return false;
        }
        if (c.getCount() == 0) {
            ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,no group member in db.");
            c.close();
            return true;
        }
        ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,cursor count is " + c.getCount() + ".");
        try {
            String group_dn;
            int group_member_version;
            int memberCount;
            c.moveToFirst();
            c.moveToPrevious();
            while (c.moveToNext()) {
                group_dn = c.getString(c.getColumnIndex("group_number"));
                memberCount = c.getInt(c.getColumnIndex("member_count"));
                ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,memberCount is " + memberCount + ",group_dn is "
                        + IoUtils.getConfusedText(group_dn));
                // The contains check also skips numbers the caller put in the list beforehand.
                if (memberCount > 0 && (!TextUtils.isEmpty(group_dn) && (!groupDN.contains(group_dn)))) {
                    ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,list add group_dn is " + IoUtils.getConfusedText(group_dn));
                    groupDN.add(group_dn);
                    group_member_version = c.getInt(c.getColumnIndex("group_member_version"));
                    groupMemberVersion.add(group_member_version);
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "getHasMemberGrpDNandMemberVersion, query failed!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (null != c) {
                c.close();
            }
        }
        ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,groupMemberVersion.size() is: " + groupMemberVersion.size()
                + " groupDN.size() is: " + groupDN.size());
        return true;
    }

    private String buildMutiSelection(String selection, ArrayList<String> arrayList) {
        String s = "(";
        for (int i = 0; i < arrayList.size(); i++) {
            if (i < (arrayList.size() - 1)) {
                s += arrayList.get(i) + ",";
            } else {
                s += arrayList.get(i) + ")";
            }
        }
        selection += " IN " + s;
        ECLog.i("GroupInfoDb", "mutiSelection is: " + IoUtils.getConfusedText(selection));
        return selection;
    }

    /**
     * Stores the switch as text: "0" becomes "OFF" and any other non-empty value "ON". No
     * selection is given, so every property row is updated, and the result is true only when
     * exactly one row changed. Null or empty input writes nothing and returns false.
     */
    @Override
    public boolean saveScanGroupSwitchToDb(ContentResolver resolver, String scanGroupSwitch) {
        ECLog.i("GroupInfoDb", "saveScanGroupSwitchToDb, scanGroupSwitch = " + scanGroupSwitch);
        ContentValues scanGroupSwitchValues = new ContentValues();
        if (!TextUtils.isEmpty(scanGroupSwitch)) {
            if ("0".equals(scanGroupSwitch)) {
                scanGroupSwitchValues.put("gproperty_value", "OFF");
            } else {
                scanGroupSwitchValues.put("gproperty_value", "ON");
            }
            return (resolver.update(EContactsContract.GroupsProperty.CONTENT_URI, scanGroupSwitchValues, null,
                    null) == 1);
        }
        return false;
    }

    /**
     * Numbers of groups that are scannable and not implicit (dataset1 != 1); an empty list when
     * the cursor is null.
     */
    @Override
    public ArrayList<String> getScanGrpdnFromDb(ContentResolver resolver) {
        ArrayList<String> scanGrpInLocalDb = new ArrayList<String>();
        String[] projection = new String[] { "group_number" };
        String selection = "((scannable = 1) AND (dataset1 != 1))";
        Cursor c = resolver.query(mGroupUri, projection, selection, null, null);
        if (null == c) {
            ECLog.e("GroupInfoDb", "fail to query grouplist in local db");
            return scanGrpInLocalDb;
        }
        try {
            String groupDN;
            c.moveToFirst();
            c.moveToPrevious();
            while (c.moveToNext()) {
                groupDN = c.getString(c.getColumnIndex("group_number"));
                scanGrpInLocalDb.add(groupDN);
            }

        } finally {
            c.close();
        }
        ECLog.i("GroupInfoDb", "getScanGrpdnFromDb: scanGrpInLocalDb is " + scanGrpInLocalDb.size());
        return scanGrpInLocalDb;
    }

    /**
     * Reads gproperty_value from every property row and lets the last row decide: "ON" gives true,
     * anything else false. Example: rows "ON" then "OFF" give false. No rows, a null cursor or an
     * exception also give false.
     */
    @Override
    public boolean getScanSwitchFromDb(ContentResolver resolver) {
        Cursor cursor = null;
        String[] projection = new String[] {"gproperty_value"};
        Boolean value = false;

        // 获取数据
        try {
            cursor = resolver.query(EContactsContract.GroupsProperty.CONTENT_URI, projection,
                    null, null, null);
            ECLog.i("GroupInfoDb", "getScanSwitchFromDb ");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    ECLog.i("GroupInfoDb", "getGroupProperty :  cursor.count = " + cursor.getCount());
                    String switchString = cursor.getString(cursor.getColumnIndex("gproperty_value"));
                    if ("ON".equals(switchString)) {
                        value = true;
                    } else {
                        value = false;
                    }
                }
            }
            return value;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb","exception caught in getScanSwitchFromDb, is " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * 获取扫描组呼开关能力
     * 
     * @return 开关打开返回true,其余情况返回false
     */
    @Override
    public boolean getServerCapForScanSwitchFromDb(ContentResolver contentResolver) {

        // Same last-row-wins reading of gproperty_scanning_switch_capability: true only when the
        // last row holds "1". The group and scan saves read it through the factory before deciding
        // whether type-3 groups become scannable.
        String scanSwitchCapability = null;
        String[] columns = new String[]{"gproperty_scanning_switch_capability"};
        Boolean result = false;
        Cursor cursor = null;
        try {
            
            cursor = contentResolver.query(EContactsContract.GroupsProperty.CONTENT_URI, columns, null, null, null);

            ECLog.i("GroupInfoDb", "getServerCapForScanSwitchFromDb ");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    ECLog.i("GroupInfoDb", "getServerCapForScanSwitchFromDb :  cursor.count = " + cursor.getCount());
                    scanSwitchCapability = cursor.getString(cursor.getColumnIndex("gproperty_scanning_switch_capability"));
                    if ("1".equals(scanSwitchCapability)) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "exception caught in getServerCapForScanSwitchFromDb, is " + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }

    /**
     * 更新扫描组呼开关
     */
    @Override
    public void updateScanGroupSwitchToDb(ContentResolver contentResolver) {
        // Normalises the stored switch. It reads gproperty_value from the first property row and
        // writes back "OFF" if the value was exactly "OFF", otherwise "ON", to every row. Example:
        // "off" in lower case is written back as "ON". A null or empty value writes nothing.
        String gpropertyValue = null;
        Cursor cursor = null;
        String[] columns = new String[] {"gproperty_value"};

        try {
            cursor = contentResolver.query(EContactsContract.GroupsProperty.CONTENT_URI, columns, null, null, null);
            ECLog.i("GroupInfoDb", "updateScanGroupSwitchToDb, getScanSwitchFromDb ");
            if (null != cursor) {
                // On an empty cursor moveToFirst fails and getString throws; the exception is
                // logged, gpropertyValue stays null, and nothing is written.
                cursor.moveToFirst();  
                gpropertyValue = cursor.getString(cursor.getColumnIndex("gproperty_value"));
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "exception caught in getScanSwitchFromDb, is " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        ContentValues groupValues1 = new ContentValues();
        if (gpropertyValue != null && !"".equals(gpropertyValue)) {
            if ("OFF".equals(gpropertyValue)) {
                groupValues1.put("gproperty_value", "OFF");
            }else{
                groupValues1.put("gproperty_value", "ON");
            }
            int result = contentResolver.update(EContactsContract.GroupsProperty.CONTENT_URI, groupValues1, null, null);
            ECLog.i("GroupInfoDb", "updateScanGroupSwitchToDb " + gpropertyValue + "result: " + result);
        }

    }

    /**
     * 保存动态组成员列表到数据库中
     */
    @Override
    public boolean saveGroupAndMemberListToDb(ContentResolver contentResolver, String dynamicGroupDN ,String dynamicGroupName, DynamicGroupMembers dynamicGroupMembers) {
        // Stores a locally built group with its members. Rows with the same number are deleted,
        // then a new row of type 3 owned by TDUtils.getLogOnUserDN() is inserted and its _id taken
        // from the returned URI. Members are inserted under that id, and in Btrunc mode the Btrunc
        // table is upserted. Btrunc deduplication runs last. Always returns true.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, dynamicGroupDN is: " + IoUtils.getConfusedText(dynamicGroupDN) + " , dynamicGroupName is: " + IoUtils.getConfusedText(dynamicGroupName));
        /**
         * 如果本地已经存在该调度组，先删除
         */
        deleteGroupByGroupDn(contentResolver, dynamicGroupDN);

        /**
         * 先存调度组信息
         */
        ContentValues groupValues = new ContentValues();
        groupValues.put("group_number", dynamicGroupDN);
        groupValues.put("group_name", dynamicGroupName);
        groupValues.put("group_owner", TDUtils.getLogOnUserDN());
        groupValues.put("group_type", 3);
        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, set build new group type is 3" + ", group dn : " + IoUtils.getConfusedText(dynamicGroupDN));

        // 0 means no id; it stays 0 when the insert throws or its URI cannot be parsed, and that
        // blocks the member inserts below.
        int group_id = 0;
        try{
            Uri contentUris = contentResolver.insert(mGroupUri, groupValues);
            /**
             * 获取groups表中新插入数据的ID
             */
            long group_idLong = ContentUris.parseId(contentUris);
            // Narrowed from long to int; only the low 32 bits are kept.
            group_id = (int)group_idLong;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "saveGroupAndMemberListToDb, exception:", e);    
        }
        
        /**
         * 保存动态组信息到btrunc表中
         */
        if (TDUtils.isBtruncMode()) {
            updateOrInsertBtruncDynamicGroup(contentResolver, dynamicGroupDN, dynamicGroupName);
        }

        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, group_id : " + IoUtils.getConfusedText(String.valueOf(group_id)));    
        
        ContentValues member_values = new ContentValues();
        ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoList = dynamicGroupMembers.getMemberInfoList();

        // Members need a real group id; with id 0 the batch below is empty. Member rows of the
        // deleted group are not removed here.
        if (null != memberInfoList && group_id > 0) {
            ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, memberInfoList size is: " + memberInfoList.size());
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoList) {
                // member_values is shared by all passes; the same three keys are overwritten each
                // time, so no clear() is needed.
                member_values.put("group_id", group_id);
                member_values.put("member_userid", memberInfo.getUserName());
                member_values.put("member_number", memberInfo.getUserDN());
                operations.add(ContentProviderOperation.newInsert(mGroupMembersUri).withValues(member_values).build());
            }
        }
        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, operations size is: " + operations.size());
        ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver, operations, 480);

        // Runs after every save, Btrunc mode or not; it scans the Btrunc table and drops repeated
        // numbers.
        btruncGroupDeduplication(contentResolver);
        
        return true;
    }

    /**
     * 根据组号码，删除Group
     */
    private void deleteGroupByGroupDn(ContentResolver contentResolver, String groupDn) {      
        // Deletes groups rows with exactly this number; null or empty input does nothing.
        // Exceptions are logged and the deleted count is only logged.
        int deleted = 0;
        if (TextUtils.isEmpty(groupDn)) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDn, groupDn is null or empty, return.");
            return;
        }

        try {
            deleted = contentResolver.delete(mGroupUri, "group_number = ?", new String[]{groupDn});
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDn, exception:", e);    
        }
        
        ECLog.i("GroupInfoDb", "deleteGroupByGroupDn, groupDn : " + IoUtils.getConfusedText(groupDn) + " , deleted = " + deleted);
    }    
    
    /**
     * 根据组号码，删除Btrunc组
     */
    private void deleteGroupByGroupDnInBtrunc(ContentResolver contentResolver, String groupDn) {    
        // Deletes Btrunc rows for a number in both its prefixed and plain forms, using the string
        // from CountryCodeUtils.getCountryCode. Example with prefix P: "P123" and "123" both lead
        // to the arguments "123" and "P123". An empty prefix gives an exact match only.
        int deleted = 0;
        if (TextUtils.isEmpty(groupDn)) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, groupDn is null or empty, return.");
            return;
        }
        String whereClause;
        String[] whereArgs;
        String contryCode = CountryCodeUtils.getCountryCode();
        if (!TextUtils.isEmpty(contryCode)) {
            String groupDnNoCCcode;
            String groupDnWithCCcode;
            if (groupDn.startsWith(contryCode)) {
                groupDnNoCCcode = groupDn.substring(contryCode.length());
                groupDnWithCCcode = groupDn;
            } else {
                groupDnNoCCcode = groupDn;
                groupDnWithCCcode = contryCode + groupDn;
            }
            whereClause = "group_number = ?  or group_number = ? ";
            whereArgs = new String[] {groupDnNoCCcode, groupDnWithCCcode};     
        } else {
            whereClause = "group_number = ?";
            whereArgs = new String[]{groupDn};
        }
        try{
            ECLog.i("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, where : " + IoUtils.getConfusedText(whereClause) + " , args : " + IoUtils.getConfusedText(whereArgs));
            deleted = contentResolver.delete(EContactsContract.BtruncGroups.CONTENT_URI
                    ,whereClause
                    ,whereArgs);    
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, exception:", e);
        }
        ECLog.i("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, groupDn : " + IoUtils.getConfusedText(groupDn) + " , deleted = " + deleted);
    }

    /**
     * Finds the _id of the first Btrunc row whose number equals the plain or the prefixed form,
     * built as in deleteGroupByGroupDnInBtrunc; 0 when none matches, the cursor is null or reading
     * throws.
     */
    private int getBtruncGroupIdByGroupDn(ContentResolver contentResolver, String groupDN) {
        ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, groupId:" + IoUtils.getConfusedText(groupDN));
        String whereClause;
        String[] whereArgs;
        String contryCode = CountryCodeUtils.getCountryCode();
        if (!TextUtils.isEmpty(contryCode)) {
            String groupDnNoCCcode;
            String groupDnWithCCcode;
            if (groupDN.startsWith(contryCode)) {
                groupDnNoCCcode = groupDN.substring(contryCode.length());
                groupDnWithCCcode = groupDN;
            } else {
                groupDnNoCCcode = groupDN;
                groupDnWithCCcode = contryCode + groupDN;
            }
            whereClause = "group_number = ?  or group_number = ? ";
            whereArgs = new String[] {groupDnNoCCcode, groupDnWithCCcode};     
        } else {
            whereClause = "group_number = ?";
            whereArgs = new String[]{groupDN};
        }
        Cursor cursor = contentResolver.query(EContactsContract.BtruncGroups.CONTENT_URI, new String[]{"_id"}
                , whereClause
                , whereArgs
                , null);
        int groupId = 0;
        try{
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, cursor count:" + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                // moveToFirst, moveToPrevious and moveToNext together land on the first row.
                cursor.moveToFirst();
                cursor.moveToPrevious();
                cursor.moveToNext();
                groupId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, cursor is null or empty.");
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "getBtruncGroupIdByGroupDn, exception:", e);    
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, groupId:" + IoUtils.getConfusedText(String.valueOf(groupId)));
        return groupId;
    }

    /**
     * Upserts the Btrunc row of a dynamic group: an existing row, found in either number form, is
     * updated by _id, otherwise a new one is inserted. Both paths store the prefixed number, type
     * 3 and the logged-on user as owner.
     */
    private void updateOrInsertBtruncDynamicGroup(ContentResolver contentResolver
            , String dynamicGroupDN
            , String dynamicGroupName) {
        String contryCode = CountryCodeUtils.getCountryCode();
        /*
        *判断本地btrunc groups表中是否存在该群组
        */
        int groupId = getBtruncGroupIdByGroupDn(contentResolver, dynamicGroupDN);

        String groupDnWithCC;
        // Example with prefix P: "123" is stored as "P123" and "P123" stays as it is; an empty
        // prefix leaves the number unchanged.
        if (!TextUtils.isEmpty(contryCode) && !dynamicGroupDN.startsWith(contryCode)) {
            groupDnWithCC = contryCode +  dynamicGroupDN;
        } else {
            groupDnWithCC = dynamicGroupDN;
        }

        Uri btruncGroupUri = EContactsContract.BtruncGroups.CONTENT_URI;
        ECLog.i("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, groupId:" + IoUtils.getConfusedText(String.valueOf(groupId)));
        // getBtruncGroupIdByGroupDn returns 0 for not found, so any positive id means update.
        if (groupId > 0) {
            ContentValues groupValues = new ContentValues();
            groupValues.put("group_number", groupDnWithCC);
            groupValues.put("group_name", dynamicGroupName);
            groupValues.put("group_owner", TDUtils.getLogOnUserDN());
            groupValues.put("group_type", 3);
            ECLog.i("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, update dynamic group, btrunc group dn : " + IoUtils.getConfusedText(groupDnWithCC));
            try{
                contentResolver.update(btruncGroupUri, groupValues, "_id = ?",new String[]{String.valueOf(groupId)});
            } catch (Exception e) {
                ECLog.e("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, exception:", e);
            }
        } else {
            ContentValues groupValues = new ContentValues();
            groupValues.put("group_number", groupDnWithCC);
            groupValues.put("group_name", dynamicGroupName);
            groupValues.put("group_owner", TDUtils.getLogOnUserDN());
            groupValues.put("group_type", 3);
            ECLog.i("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, insert dynamic group, btrunc group dn : " + IoUtils.getConfusedText(groupDnWithCC));
            try{
                contentResolver.insert(btruncGroupUri, groupValues);
            }catch (Exception e) {
                ECLog.e("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, exception:", e);
            }

        }
    }

    /**
     * Renames by number through the Groups contract URI. True only when exactly one row changed,
     * so a number stored twice gives false even though both rows were renamed.
     */
    @Override
    public boolean updateGroupNameToDb(ContentResolver contentResolver, String dynamicGroupDN, String dynamicGroupName) {

        ContentValues groupNameValues = new ContentValues();

        groupNameValues.put("group_name", dynamicGroupName);
        int ret = contentResolver.update(EContactsContract.Groups.CONTENT_URI, groupNameValues, "group_number = ? ",
                new String[] {dynamicGroupDN});
        if (ret == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges incoming members into a group that already has stored members. group_id comes from
     * those stored rows; numbers already stored get member_userid updated and the rest are
     * inserted. Returns false when the group has no stored members or the query fails, since then
     * no group_id is known. Otherwise it returns true, even if the batch fails.
     */
    @Override
    public boolean addMemberListToDb(ContentResolver contentResolver, DynamicGroupMembers dynamicGroupMembers) {

            ECLog.i("GroupInfoDb",
                    "addMemberListToDb, dynamicGroupMembers.getGroupDN() is "
                            + IoUtils.getConfusedText(dynamicGroupMembers.getGroupDN())
                            + " dynamicGroupMembers.getMemberInfoList().size() is "
                            + dynamicGroupMembers.getMemberInfoList().size());
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            Cursor c = null;
            int group_id = -1;
            ArrayList<String> memberInLocalDb = new ArrayList<String>();
            try{
                // 从数据库中获取成员userDN和groupid
                c = contentResolver.query(mGroupMembersUri,
                        new String[] {"group_id", "member_number"},
                        "group_number = ?",
                        new String[] {dynamicGroupMembers.getGroupDN() },
                        null);
                String memberDN = null;
                // An empty result means no group_id can be learned from member rows, so this path
                // returns false.
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    c.moveToPrevious();
                    while (c.moveToNext()) {
                        // Every row belongs to the requested group, so any row's group_id serves;
                        // the last one read is kept.
                        group_id = c.getInt(c.getColumnIndex("group_id"));
                        memberDN = c.getString(c.getColumnIndex("member_number"));
                        memberInLocalDb.add(memberDN);
                        ECLog.i("GroupInfoDb", "addMemberListToDb, MemberInLocalDb: " + IoUtils.getConfusedText(memberDN)+ " group_id is: " + group_id);
                    }
                } else {
                    ECLog.i("GroupInfoDb", "cann't get member_number and group_id by groupDN:" + IoUtils.getConfusedText(dynamicGroupMembers.getGroupDN()));
                    return false;
                }
            }catch(Exception e){
                ECLog.e("GroupInfoDb", "addDynamicGroupMemberListToDb, query memberDN and group_id failed!!" + Arrays.toString(e.getStackTrace()));
                return false;
            }finally{
                if(c != null){
                    c.close();
                }
            }

            ECLog.i("GroupInfoDb", "addMemberListToDb, memberInLocalDb.size() is: " + memberInLocalDb.size());
            ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoListFromUDC = dynamicGroupMembers.getMemberInfoList();
            ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoListForSave = new ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo>();
            ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoListForUpdate = new ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo>();
            // 对从UDC中下载的成员和本地成员逐一比对，以决定是放到保存集合还是放到更新集合，以save 或者 update
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoListFromUDC) {
                ECLog.i("GroupInfoDb", "addMemberListToDb, MemberDN is " + IoUtils.getConfusedText(memberInfo.getUserDN()));
                Boolean isExisted = false;
                // Linear search per incoming member; an exact number match sends the member to the
                // update list.
                for (String userDNinDb : memberInLocalDb) {
                    if (userDNinDb.equals(memberInfo.getUserDN())) {
                        ECLog.i("GroupInfoDb", "addMemberListToDb, repeated userDN is " + IoUtils.getConfusedText(userDNinDb));
                        isExisted = true;
                        memberInfoListForUpdate.add(memberInfo);
                        break;
                    }
                }
                if (!isExisted) {
                    memberInfoListForSave.add(memberInfo);
                }
            }

            ECLog.i("GroupInfoDb", "addMemberListToDb, need insert list size is: " + memberInfoListForSave.size()
                    +" need update list size is: "+memberInfoListForUpdate.size());
            ContentValues member_values = new ContentValues();
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoListForUpdate) {
                member_values.put("member_userid", memberInfo.getUserName());
                // The update selects by member_number alone, without group_id, so it reaches every
                // member row with that number.
                operations.add(ContentProviderOperation
                        .newUpdate(mGroupMembersUri)
                        .withValues(member_values)
                        .withSelection("member_number = ?",
                                new String[] { memberInfo.getUserDN() }).build());
            }
            // Cleared so the update key does not linger; each insert then sets all three of its
            // keys.
            member_values.clear();
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoListForSave) {
                member_values.put("group_id", group_id);
                member_values.put("member_userid", memberInfo.getUserName());
                member_values.put("member_number", memberInfo.getUserDN());
                operations.add(ContentProviderOperation.newInsert(mGroupMembersUri).withValues(member_values).build());
            }

            try {
                contentResolver.applyBatch("com.altania.egroups", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }

        return true;
    }

    /**
     * Deletes the listed members from one group: the group's _id is found by number, then each row
     * matching both that group_id and the member's number is deleted in one batch. Returns false
     * when the group is missing or the lookup throws, true otherwise, even if the batch fails.
     */
    @Override
    public boolean deleteMemberListFromDb(ContentResolver cr,
            DynamicGroupMembers dynamicGroupMembers) {
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        Cursor cursor = null;
        int group_id;
        try {
            String columes[] = {"_id"};
            String selection = "group_number = ?";
            String args[] = {dynamicGroupMembers.getGroupDN()};
            cursor = cr.query(mGroupUri, columes, selection, args, null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb",
                        "cann't get corresponding _id by groupNumber:" + IoUtils
                                .getConfusedText(dynamicGroupMembers.getGroupDN()));
                return false;
            }
            cursor.moveToFirst();
            group_id = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "deleteMemberListFromDb, query failed!!"
                    + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoList =
                dynamicGroupMembers.getMemberInfoList();
        String selection = "group_id = ? AND member_number = ?";
        for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoList) {
            ECLog.i("GroupInfoDb",
                    "deleteMemberListFromDb,memberdn is " + IoUtils
                            .getConfusedText(memberInfo.getUserDN()) + "memberName is " + IoUtils
                            .getConfusedText(memberInfo.getUserName()) + " groupDn is " + IoUtils
                            .getConfusedText(dynamicGroupMembers.getGroupDN()));
            operations.add(ContentProviderOperation.newDelete(mGroupMembersUri)
                    .withSelection(selection,
                            new String[]{String.valueOf(group_id),
                                    memberInfo.getUserDN()})
                    .build());
        }

        try {
            cr.applyBatch("com.altania.egroups", operations);
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        return true;
    }

    /**
     * Deletes the group row by number, and in Btrunc mode the Btrunc row in both number forms;
     * member rows are not deleted here. Always returns true.
     */
    @Override
    public boolean deleteGroupAndMemberListFromDb(ContentResolver cr, String groupDN) {
        ECLog.i("GroupInfoDb", "deleteGroupAndMemberListFromDb, groupDN : "
                + IoUtils.getConfusedText(groupDN));

        deleteGroupByGroupDn(cr, groupDN);
        if (TDUtils.isBtruncMode()) {
            deleteGroupByGroupDnInBtrunc(cr, groupDN);
        }
        return true;
    }

    /**
     * Btrunc counterpart of saveGroupBasicInfoListToDb. Numbers are compared with the prefix
     * removed and written with it added, and deletes and updates select both forms. An unreadable
     * or empty Btrunc table does not stop the method; every incoming group is then inserted.
     * release_session_permission and gmetag are not written, and the implicit flag alone makes a
     * row scannable.
     */
    @Override
    public boolean saveBtruncGroupBasicInfoListToDb(ContentResolver cr,
            ArrayList<GroupBasicInfo> groupBasicInfoList) {
        ECLog.i("GroupInfoDb", "saveBtruncGroupBasicInfoListToDb, groupCount = "
                + groupBasicInfoList.size());
        ArrayList<GroupBasicInfo> groupListFromUdc = new ArrayList<GroupBasicInfo>();
        ArrayList<GroupBasicInfo> grpUpdate = new ArrayList<GroupBasicInfo>();
        ArrayList<String> grpDelete = new ArrayList<String>();
        ArrayList<String> grpInLocalDb = new ArrayList<String>();
        boolean isExisted = false;
        grpUpdate.clear();
        grpDelete.clear();
        grpInLocalDb.clear();
        groupListFromUdc.clear();
        groupListFromUdc.addAll(groupBasicInfoList);
        // Read once; false makes every type-3 group scannable below.
        Boolean isScanSwitchCap = (EcontactFactory.getInstance()
                .getGroupInfoDb().getServerCapForScanSwitchFromDb(cr));//能力开关-是否支持群组扫描
        ECLog.i("GroupInfoDb", "saveBtruncGroupBasicInfoListToDb, isScanSwitchCap is " + isScanSwitchCap);

        String[] projection = {
                "group_number"
        };
        // Prefix string from CommonUnit, used as is in every replace and concatenation below.
        String cc = CommonUnit.getInstance().getCountryCode();
        Cursor c = cr
                .query(EContactsContract.BtruncGroups.CONTENT_URI, projection, null, null, null);
        // Not an early return: with no stored rows the matching is skipped and everything becomes
        // an insert.
        if (c == null || c.isClosed() || c.getCount() <= 0) {
            ECLog.e("GroupInfoDb",
                    "saveBtruncGroupBasicInfoListToDb,fail to query grouplist in local db");
        } else {
            try {
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext()) {
                    String groupDN = null;
                    try {
                        groupDN = c.getString(c.getColumnIndex("group_number"));
                    } catch (Exception e) {
                        ECLog.e("GroupInfoDb",
                                "saveBtruncGroupBasicInfoListToDb, query grouplist exception:", e);
                    }
                    // Empty or unreadable numbers are left out, so they are never deleted here.
                    if (!TextUtils.isEmpty(groupDN)) {
                        grpInLocalDb.add(groupDN);
                    }
                }
            } finally {
                c.close();
            }
        }
        if (grpInLocalDb.size() > 0) {
            for (String groupdn : grpInLocalDb) {
                ECLog.i("GroupInfoDb",
                        "saveBtruncGroupBasicInfoListToDb,the btrunc groupDn is " + IoUtils
                                .getConfusedText(groupdn));
                // Only numbers containing "+" have the prefix removed, and replace drops every
                // occurrence of the prefix string, not just a leading one.
                if (groupdn.contains("+")) {
                    groupdn = groupdn.replace(cc, "");
                }
                ECLog.i("GroupInfoDb",
                        "saveBtruncGroupBasicInfoListToDb,the replace groupDn is " + IoUtils
                                .getConfusedText(groupdn));
                for (GroupBasicInfo group : groupListFromUdc) {
                    if (group == null || TextUtils.isEmpty(group.getGroupDN())) {
                        continue;
                    }
                    ECLog.i("GroupInfoDb",
                            "saveBtruncGroupBasicInfoListToDb,the btrunc groupDn from Udc is "
                                    + IoUtils.getConfusedText(group.getGroupDN()));
                    String groupDnFromUdc = null;
                    if (group.getGroupDN().contains("+")) {
                        groupDnFromUdc = group.getGroupDN().replace(cc, "");
                    } else {
                        groupDnFromUdc = group.getGroupDN();
                    }
                    ECLog.i("GroupInfoDb",
                            "saveBtruncGroupBasicInfoListToDb,the btrunc replace groupDn From Udc is "
                                    + IoUtils.getConfusedText(groupDnFromUdc));
                    // Compared on the stripped forms. Example with prefix "+P": stored "+P123"
                    // becomes "123" and matches incoming "123" as well as "+P123".
                    if (groupdn.equals(groupDnFromUdc)) {
                        isExisted = true;
                        grpUpdate.add(group);
                        // Remove then break, as in the other matchers.
                        groupListFromUdc.remove(group);
                        break;
                    }
                }
                if (!isExisted) {
                    // groupdn is the stripped form here; the delete loop below rebuilds both forms
                    // from it.
                    grpDelete.add(groupdn);
                }
                isExisted = false;
            }
        }

        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations =
                new ArrayList<ContentProviderOperation>();
        for (String groupDnNeedDelete : grpDelete) {
            if (TextUtils.isEmpty(groupDnNeedDelete)) {
                continue;
            }
            String grpDn = null;
            // Example with prefix "+P": "123" becomes "+P123", and grpDnNoCC, made by removing the
            // prefix again, is "123"; the delete selects either form.
            if (!groupDnNeedDelete.contains("+")) {
                grpDn = cc + groupDnNeedDelete;
            } else {
                grpDn = groupDnNeedDelete;
            }
            String grpDnNoCC = grpDn.replace(cc, "");
            operations.add(
                    ContentProviderOperation.newDelete(EContactsContract.BtruncGroups.CONTENT_URI)
                            .withSelection("group_number = ?  or group_number = ?",
                                    new String[]{grpDn, grpDnNoCC}).build());
            ECLog.i("GroupInfoDb", "saveGroupBasicInfoListToDb: delete group: "
                    + IoUtils.getConfusedText(groupDnNeedDelete));
        }

        ContentValues grpInfovalues = new ContentValues();
        for (GroupBasicInfo group : grpUpdate) {
            if (group == null || TextUtils.isEmpty(group.getGroupDN())) {
                continue;
            }
            grpInfovalues.clear();
            String grpDn = null;
            // Written with the prefix, so after an update the row holds the prefixed form even if
            // it had been stored plain.
            if (!group.getGroupDN().contains("+")) {
                grpDn = cc + group.getGroupDN();
            } else {
                grpDn = group.getGroupDN();
            }
            String grpDnNoCC = grpDn.replace(cc, "");
            grpInfovalues.put("group_number", grpDn);
            grpInfovalues.put("group_name",
                    group.getGroupName());
            grpInfovalues.put("group_type",
                    Integer.valueOf(group.getGroupType()));
            grpInfovalues.put("dataset1",
                    Integer.valueOf(group.getIsImplicitgroup()));
            grpInfovalues.put("group_member_opid",
                    Integer.valueOf(group.getGroupMemberUpdateId()));
            grpInfovalues.put("group_owner",
                    group.getGroupOwner());
            grpInfovalues.put("ban_scan_edit",
                    Integer.valueOf(group.getIsBanScanEdit()));
            ECLog.i("GroupInfoDb",
                    "saveBtruncGroupBasicInfoListToDb newUpdate, grpDn: " + IoUtils
                            .getConfusedText(grpDn) + "  , group: " + group.toString());
            // No type check, unlike the plain save: any implicit group, type 255 included, becomes
            // scannable.
            if (group.getIsImplicitgroup() == 1) {
                grpInfovalues.put("scannable", Boolean.valueOf(true));
            }

            if ((!isScanSwitchCap) && group.getGroupType() == 3) {
                grpInfovalues.put("scannable", Boolean.valueOf(true));
            }
            operations.add(ContentProviderOperation
                    .newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                    .withValues(grpInfovalues)
                    .withSelection("group_number = ?  or group_number = ?",
                            new String[]{grpDn, grpDnNoCC}).build());
        }
        // Inserts store the prefixed number only.
        for (GroupBasicInfo group : groupListFromUdc) {
            if (group == null || TextUtils.isEmpty(group.getGroupDN())) {
                continue;
            }
            grpInfovalues.clear();
            String grpDn = null;
            if (!group.getGroupDN().contains("+")) {
                grpDn = cc + group.getGroupDN();
            } else {
                grpDn = group.getGroupDN();
            }
            grpInfovalues.put("group_number", grpDn);
            grpInfovalues.put("group_name",
                    group.getGroupName());
            grpInfovalues.put("group_type",
                    Integer.valueOf(group.getGroupType()));
            grpInfovalues.put("dataset1",
                    Integer.valueOf(group.getIsImplicitgroup()));
            grpInfovalues.put("group_member_opid",
                    Integer.valueOf(group.getGroupMemberUpdateId()));
            grpInfovalues.put("group_owner",
                    group.getGroupOwner());
            grpInfovalues.put("ban_scan_edit",
                    Integer.valueOf(group.getIsBanScanEdit()));
            ECLog.i("GroupInfoDb",
                    "saveBtruncGroupBasicInfoListToDb newInsert, grpDn: " + IoUtils
                            .getConfusedText(grpDn) + "  , group: " + group.toString());
            if (group.getIsImplicitgroup() == 1) {
                grpInfovalues.put("scannable", Boolean.valueOf(true));
            }

            if ((!isScanSwitchCap) && group.getGroupType() == 3) {
                grpInfovalues.put("scannable", Boolean.valueOf(true));
            }
            operations.add(ContentProviderOperation
                    .newInsert(EContactsContract.BtruncGroups.CONTENT_URI)
                    .withValues(grpInfovalues).build());
        }
        // 分批提交, 每批最多480条
        while (operations.size() > 480) {

            ECLog.i("GroupInfoDb",
                    "saveBtruncGroupBasicInfoListToDb total operation size is larger than MAX_OPERATION_TIMES");
            // Chunks of 480 on the group authority; failures are logged and the method still
            // returns true.
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                ECLog.i("GroupInfoDb", "saveBtruncGroupBasicInfoListToDb maxOperations size is: "
                        + maxOperations.size());
                cr.applyBatch("com.altania.egroups", maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        if (operations.size() <= 480) {
            try {
                ECLog.i("GroupInfoDb",
                        "saveBtruncGroupBasicInfoListToDb remain operation size is: "
                                + operations.size());
                cr.applyBatch("com.altania.egroups", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        return true;
    }

    /**
     * Btrunc counterpart of saveClusterInfoListToDb. When the Btrunc cluster table is empty or
     * unreadable, the current group and current flag of each cluster in the plain ECluster table
     * are remembered and copied onto the Btrunc clusters inserted now, so the current selection
     * carries over on the first fill. One batch; true on success, false if it throws.
     */
    @Override
    public boolean saveBtruncClusterInfoListToDb(ContentResolver cr,
            ArrayList<ClusterInfo> clustersInfoList) {
        ECLog.i("GroupInfoDb",
                "saveBtruncClusterInfoListToDb, clusterCount = " + clustersInfoList.size());
        ArrayList<ClusterInfo> clusterListFromUdc = new ArrayList<ClusterInfo>();
        ArrayList<ClusterInfo> clusterUpdate = new ArrayList<ClusterInfo>();
        ArrayList<String> clusterpDelete = new ArrayList<String>();
        ArrayList<String> clusterInLocalDb = new ArrayList<String>();
        boolean isExisted = false;
        clusterUpdate.clear();
        clusterpDelete.clear();
        clusterInLocalDb.clear();
        clusterListFromUdc.clear();
        clusterListFromUdc.addAll(clustersInfoList);
        HashMap<String, ClusterInfo>clusterInfoHashMapFormEclusterDb = new HashMap<String, ClusterInfo>();
        String cc = CommonUnit.getInstance().getCountryCode();
        boolean isNeedMvCurGrpToBtruncDb = false;
        String[] projection = {
                "ecluster_dn"
        };
        Cursor c = cr
                .query(EContactsContract.BtruncECluster.CONTENT_URI, projection, null, null, null);
        // Empty Btrunc table: every incoming cluster will be inserted, and the current selection
        // is taken from the plain table.
        if ((c == null) || (c.getCount() == 0)) {
            ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb,need move current Grp and ecluster.");
            isNeedMvCurGrpToBtruncDb = true;
            Cursor eclusterCursor = cr
                    .query(EContactsContract.ECluster.CONTENT_URI, null, null, null, null);
            if (eclusterCursor != null && eclusterCursor.getCount() > 0) {
                eclusterCursor.moveToFirst();
                eclusterCursor.moveToPrevious();
                while (eclusterCursor.moveToNext()) {
                    String eclusterDn = eclusterCursor.getString(
                            eclusterCursor.getColumnIndex("ecluster_dn"));
                    String currentGrp = eclusterCursor.getString(
                            eclusterCursor.getColumnIndex("current_egroup"));
                    int currentEcluster = eclusterCursor.getInt(
                            eclusterCursor.getColumnIndex("current_ecluster"));
                    ClusterInfo clusterInfo = new ClusterInfo();
                    clusterInfo.setCurrentEcluster(currentEcluster);
                    clusterInfo.setClusterDN(eclusterDn);
                    ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb,currentGrp is "
                            + IoUtils.getConfusedText(currentGrp)
                            + " currentEcluster is "
                            + IoUtils.getConfusedText(currentEcluster + ""));
                    // Example with prefix "+P": a current group "123" becomes "+P123", one already
                    // containing "+" is kept, and an empty one stays empty.
                    if (!TextUtils.isEmpty(currentGrp)) {
                        clusterInfo.setCurrentGroup(
                                currentGrp.contains("+") ? currentGrp : (cc + currentGrp));
                    } else {
                        clusterInfo.setCurrentGroup(currentGrp);
                    }
                    clusterInfoHashMapFormEclusterDb.put(eclusterDn, clusterInfo);
                }
            }
            if (eclusterCursor != null) {
                eclusterCursor.close();
            }
            ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb,clusterInfoHashMapFormEclusterDb size is " + clusterInfoHashMapFormEclusterDb.size());
        }else {
            // Non-empty cursor, so the do-while may read before moving.
            c.moveToFirst();
            do {
                String clusterDN = c.getString(c.getColumnIndex("ecluster_dn"));
                clusterInLocalDb.add(clusterDN);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        if (clusterInLocalDb.size() > 0) {
            for (String clusterdn : clusterInLocalDb) {
                for (ClusterInfo cluster : clusterListFromUdc) {
                    if (clusterdn.equals(cluster.getClusterDN())) {
                        isExisted = true;
                        clusterUpdate.add(cluster);
                        clusterListFromUdc.remove(cluster);
                        break;
                    }
                }
                if (!isExisted) {
                    clusterpDelete.add(clusterdn);
                }
                isExisted = false;
            }
        }

        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        ContentValues clusterInfovalues = new ContentValues();
        for (String s : clusterpDelete) {
            operations.add(
                    ContentProviderOperation.newDelete(EContactsContract.BtruncECluster.CONTENT_URI)
                            .withSelection("ecluster_dn = ?",
                                    new String[]{s}).build());
            ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb: delete cluter: "
                    + IoUtils.getConfusedText(s));
        }
        for (ClusterInfo cluster : clusterUpdate) {
            clusterInfovalues.clear();
            clusterInfovalues.put("ecluster_dn", cluster.getClusterDN());
            clusterInfovalues
                    .put("ecluster_name", cluster.getClusterName());
            clusterInfovalues
                    .put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            clusterInfovalues
                    .put("ecluster_sort_flag", cluster.getSortFlag());
            // 1表示是隐式群组
            if (cluster.isImplicit()) {
                clusterInfovalues.put("dataset1", "1");
            } else {
                clusterInfovalues.put("dataset1", "0");
            }
            operations
                    .add(ContentProviderOperation
                            .newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
                            .withValues(clusterInfovalues).withSelection("ecluster_dn = ?",
                                    new String[]{cluster.getClusterDN()}).build());
            ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb: update cluster: "
                    + IoUtils.getConfusedText(cluster.getClusterDN()));
        }
        ECLog.i("GroupInfoDb",
                "saveBtruncClusterInfoListToDb,insert clusterListFromUdc size is " + clusterListFromUdc.size());
        for (ClusterInfo cluster : clusterListFromUdc) {
            clusterInfovalues.clear();
            clusterInfovalues.put("ecluster_dn", cluster.getClusterDN());
            clusterInfovalues
                    .put("ecluster_name", cluster.getClusterName());
            clusterInfovalues.put("ecluster_modify_id",
                    String.valueOf(cluster.getModfiyId()));
            clusterInfovalues
                    .put("ecluster_sort_flag", cluster.getSortFlag());
            if (cluster.isImplicit()) {
                clusterInfovalues.put("dataset1", "1");
            } else {
                clusterInfovalues.put("dataset1", "0");
            }
            // 添加current group和ecluster字段.
            if (isNeedMvCurGrpToBtruncDb &&
                    clusterInfoHashMapFormEclusterDb.containsKey(cluster.getClusterDN())) {
                // Only on the first fill and only for dns present in the plain table; updates
                // never touch current_egroup or current_ecluster.
                ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb,insert need current Grp and ecluster ,clusterDn is " +  IoUtils.getConfusedText(cluster.getClusterDN()));
                clusterInfovalues.put("current_egroup", clusterInfoHashMapFormEclusterDb.get(
                        cluster.getClusterDN()).getCurrentGroup());
                clusterInfovalues.put("current_ecluster", Integer.valueOf(clusterInfoHashMapFormEclusterDb.get(
                        cluster.getClusterDN()).getCurrentEcluster()));
            }

            operations.add(ContentProviderOperation
                    .newInsert(EContactsContract.BtruncECluster.CONTENT_URI)
                    .withValues(clusterInfovalues).build());
            ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb: insert cluster: "
                    + IoUtils.getConfusedText(cluster.getClusterDN()));
        }
        try {
            cr.applyBatch("com.altania.ecluster", operations);
            return true;
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        return false;
    }

    /**
     * Btrunc counterpart of saveClusterMembersListToDb. It deletes every Btrunc cluster member
     * row, then inserts each item with its Btrunc cluster _id and a group dn prefixed unless it
     * already contains "+". Returns false when the Btrunc cluster table is empty or fails, or when
     * a chunk fails.
     */
    @Override
    public boolean saveBtruncClusterMembersListToDb(ContentResolver contentResolver,
        ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        ECLog.i("GroupInfoDb", "saveBtruncClusterMembersListToDb Members = " + clusterMembersInfoList.size());

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();

        // Reused without clear(); each pass overwrites the same four keys.
        ContentValues define = new ContentValues();

        operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
            .build());

        Cursor cursor = null;

        int clusterId = 0;

        int clusterNameIndex = 0;

        String clusterDn = null;

        String cc = CommonUnit.getInstance().getCountryCode();

        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI, new String[] {
                    "_id",
                    "ecluster_dn"}, null, null, null);

            // Returning here leaves the member table untouched, since the delete-all is only
            // queued.
            if ((cursor == null) || (cursor.getCount() == 0)) {
                ECLog.i("GroupInfoDb", "saveBtruncClusterMembersListToDb: cursor is 0 or null ,cann't get cluster_id ");
                return false;

            }

            if (cursor.moveToFirst()) {
                do {
                    clusterId = cursor.getInt(cursor
                        .getColumnIndex("_id"));

                    clusterNameIndex = cursor.getColumnIndex("ecluster_dn");

                    clusterDn = cursor.getString(clusterNameIndex);

                    eClusterMap.put(clusterDn, clusterId);

                }
                while (cursor.moveToNext());
            }

        }
        catch (RuntimeException ex) {
            ECLog.e("GroupInfoDb", "saveBtruncClusterMembersListToDb, query failed!!" + Arrays.toString(ex.getStackTrace()));
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (ClusterMembersInfo memberInfo : clusterMembersInfoList) {
            define.put("ecluster_id",
                eClusterMap.get(memberInfo.getClusterDN()));

            define.put("cluster_dn", memberInfo.getClusterDN());

            // Example with prefix "+P": "123" becomes "+P123" and "+P123" stays as it is.
            define.put("group_dn",
                (memberInfo.getGroupDN().contains("+")) ? memberInfo.getGroupDN() : (cc + memberInfo.getGroupDN()));
            define.put("ecluster_member_sort_flag",
                memberInfo.getGroupSortFlag());

            operations.add(ContentProviderOperation
                .newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI).withValues(define).build());

            ECLog.i("GroupInfoDb", "saveBtruncClusterMembersListToDb: insert eclusterDn: "
                + IoUtils.getConfusedText(memberInfo.getClusterDN()));
            ECLog.i("GroupInfoDb", "saveBtruncClusterMembersListToDb: insert clustermember: "
                + IoUtils.getConfusedText(memberInfo.getGroupDN()));
        }

        // apply the operations in batches of at most 480
        while (operations.size() > 480) {
            maxOperations.clear();

            int i = 0;

            // Moves 480 operations from the head, one per pass.
            while (i < 480) {
                maxOperations.add(operations.get(0));

                operations.remove(0);

                i++;

            }

            try {
                ECLog.i("GroupInfoDb", "saveBtruncClusterMembersListToDb maxOperations size is: " + maxOperations.size());
                contentResolver.applyBatch("com.altania.ecluster", maxOperations);
            }
            catch (RemoteException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }
            catch (OperationApplicationException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }

        }

        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster", operations);
            }
            catch (RemoteException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }
            catch (OperationApplicationException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }
        }

        return true;

    }

    /**
     * Inserts the Btrunc default cluster, dn "0", current and not implicit, with no current group
     * and no check for an existing row.
     */
    @Override
    public void insertBtruncDefaultEClusterWithoutCurGrp(ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues ecluster_values = new ContentValues();

        // insert a default cluster.
        ecluster_values.put("ecluster_dn", "0");

        ecluster_values.put("ecluster_name", "default ecluster");

        ecluster_values.put("ecluster_modify_id", "0");

        ecluster_values.put("current_ecluster", "1");

        ecluster_values.put("dataset1", "0");

        operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncECluster.CONTENT_URI)
            .withValues(ecluster_values).build());

        try {

            contentResolver.applyBatch("com.altania.ecluster", operations);
        }
        catch (RemoteException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
        }
        catch (OperationApplicationException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
        }

    }

    /**
     * Btrunc counterpart of insertGroupToDefaultCluster without the "tel:" step. It resets
     * dataset1 of Btrunc cluster "0", deletes every Btrunc cluster member row, then adds each
     * listed group under the default cluster with a prefixed dn. Returns false when the default
     * cluster is missing, its query fails or a chunk fails.
     */
    @Override
    public boolean insertGroupToBtruncDefaultCluster(ContentResolver contentResolver, ArrayList<String> groupDNList) {
        ECLog.i("GroupInfoDb", "insertGroupToBtruncDefaultCluster");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        ContentValues values = new ContentValues();

        String selection = "ecluster_dn = ? ";

        Cursor cursor = null;

        String defaultClusterId = "";

        String cc = CommonUnit.getInstance().getCountryCode();

        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI, null, selection,
                new String[] {"0"}, null);
            // Returning here leaves everything unchanged; no operation has been queued yet.
            if ((cursor == null) || (cursor.getCount() == 0)) {
                ECLog.i("GroupInfoDb", "insertGroupToBtruncDefaultCluster,query default btrunc ecluster failed, return");
                return false;
            }

            cursor.moveToFirst();
            // _id is kept as a String; the empty initial value is never used, because the query
            // path returns early when no row exists.
            defaultClusterId = cursor.getString(cursor.getColumnIndex("_id"));
        }
        catch (RuntimeException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
            return false;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        values.clear();
        values.put("dataset1", "0");

        operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
            .withValues(values)
            .withSelection(selection, new String[] {"0"}).build());

        operations.add(ContentProviderOperation
            .newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI).build());

        int i = 0;

        while (i < groupDNList.size()) {
            values.clear();
            values.put("ecluster_id", defaultClusterId);
            values.put("cluster_dn", "0");
            // Prefix added unless the number already contains "+".
            String grpDn = groupDNList.get(i).contains("+")
                ? groupDNList.get(i)
                : (cc + groupDNList.get(i));
            values.put("group_dn", grpDn);
            ECLog.i("GroupInfoDb", "insertGroupToDefaultCluster the grpDn is: " + IoUtils.getConfusedText(grpDn));
            operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                .withValues(values).build());

            i++;

        }

        while (operations.size() > 480) {
            maxOperations.clear();

            i = 0;

            while (i < 480) {
                maxOperations.add(operations.get(0));

                operations.remove(0);

                i++;
            }

            try {
                ECLog.i("GroupInfoDb", "insertGroupToDefaultCluster maxOperations size is: " + maxOperations.size());
                contentResolver.applyBatch("com.altania.ecluster", maxOperations);
            }
            catch (RemoteException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }
            catch (OperationApplicationException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }

        }

        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster", operations);
            }
            catch (RemoteException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }
            catch (OperationApplicationException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
                return false;
            }
        }
        return true;

    }

    /**
     * Btrunc scan selection: clears scannable, but not last_scannable, on rows chosen by the
     * capability, then sets it on each listed number. The first stored Btrunc row alone decides
     * whether listed numbers get the prefix. There is no 3GPP branch and no 480 split; everything
     * goes in one batch.
     */
    @Override
    public void saveScanGroupListToBtruncDb(ContentResolver contentResolver, ArrayList<String> scanGroupNumbers) {
        ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb, scanGroupCount = " + scanGroupNumbers.size());
        String selection = null;
        String[] seleStrings = null;
        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb()
            .getServerCapForScanSwitchFromDb(contentResolver);
        ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb, isScanSwitchCap is " + isScanSwitchCap);
        // Without capability, type-3 and implicit rows keep their flag; with it, only implicit
        // rows do.
        if (!isScanSwitchCap) {
            selection = "group_type != ? AND dataset1 != ?";
            seleStrings = new String[2];
            seleStrings[0] = "3";
            seleStrings[1] = "1";
        }
        else {
            selection = "dataset1 != ?";
            seleStrings = new String[1];
            seleStrings[0] = "1";
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues cancelScanGroupsValues = new ContentValues();
        cancelScanGroupsValues.put("scannable", false);
        operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
            .withValues(cancelScanGroupsValues).withSelection(selection, seleStrings).build());

        String cc = CommonUnit.getInstance().getCountryCode();

        Cursor c = contentResolver.query(EContactsContract.BtruncGroups.CONTENT_URI, new String[] {"group_number"},
                null, null, null);
        boolean isHasCC = false;
        if ((c != null) && (c.getCount() > 0)) {
            try {
                c.moveToFirst();
                String groupDN = c.getString(c.getColumnIndex("group_number"));
                ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb , groupDn is " + IoUtils.getConfusedText(groupDN));
                if (!TextUtils.isEmpty(cc)) {
                    // indexOf finds the prefix anywhere in the first row's number, not only at the
                    // start. Example: a first row "+P123" makes every listed "456" become "+P456".
                    if (groupDN.indexOf(cc) != -1) {
                        isHasCC = true;
                        ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb,isHasCC is " + isHasCC);
                    }
                }
            }
            finally {
                c.close();
            }
        }

        // scanGroup is reassigned only for the query argument; the caller's list is unchanged.
        for (String scanGroup : scanGroupNumbers) {
            if (isHasCC) {
                scanGroup = cc + scanGroup;
            }
            ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb,scan group groupDN = " + IoUtils.getConfusedText(scanGroup));
            ContentValues writeScanGroupsValues = new ContentValues();
            writeScanGroupsValues.put("scannable", true);
            operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                .withValues(writeScanGroupsValues).withSelection("group_number = ?", new String[] {scanGroup})
                .build());
        }

        try {
            contentResolver.applyBatch("com.altania.egroups", operations);
        }
        catch (RemoteException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
        }
        catch (OperationApplicationException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * @param contentResolver
     *            ContentResolver
     * @return boolean true: need to move the group info
     */
    @Override
    public boolean isNeedMvCurGrpToBtruncDbInfo(ContentResolver contentResolver) {
        // True when the Btrunc cluster table answers null or empty, the same test
        // saveBtruncClusterInfoListToDb uses before copying the current selection; any row, or a
        // RuntimeException, gives false.
        ECLog.i("GroupInfoDb", "isNeedMvCurGrpToBtruncDbInfo begin");

        Cursor cursor = null;

        final String[] projection = new String[] {"ecluster_dn"};

        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI, projection, null, null,
                null);
            ECLog.i("GroupInfoDb", "isNeedMvCurGrpToBtruncDbInfo,cursor is " + cursor);

            if ((cursor == null) || (cursor.getCount() == 0)) {
                ECLog.i("GroupInfoDb", "isNeedMvCurGrpToBtruncDbInfo,query ecluster table result is null or 0");
            }
            else {
                return false;
            }

        }
        catch (RuntimeException ex) {
            ECLog.e("GroupInfoDb", "isNeedMvCurGrpToBtruncDbInfo,isNeedtoMvGrpInfo: " + Arrays.toString(ex.getStackTrace()));
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Same as setEclusterUpdateStatus but with the Btrunc status authority and column; every row
     * behind the URI is updated.
     */
    @Override
    public void setBtruncEclusterUpdateStatus(ContentResolver contentResolver, int updatestatus) {

        ContentValues status_value = new ContentValues();
        status_value.put("btrunc_cluster_update_status",
            updatestatus);
        Uri uri = Uri.withAppendedPath(EContactsContract.BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI,
            "updatestatus");
        int modified = contentResolver.update(uri, status_value, null, null);
        ECLog.i("GroupInfoDb", "setBtruncEclusterUpdateStatus,modified num is: " + modified);

    }

    /**
     * Btrunc counterpart of saveGroupDetailInfoToDb: updates name, version, implicit flag and
     * ban_scan_edit of the Btrunc row with the prefixed number. It does not force type 255
     * implicit, it sets scannable for any implicit group, and it leaves release_session_permission
     * and the owner person fields alone. Chunks of 480; failures are logged.
     */
    @Override
    public void saveBtruncGroupDetailInfoToDb(ContentResolver contentResolver,
        ArrayList<GroupDetailInfo> grpDetailInfoList, ArrayList<Integer> groupTypeArray) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        ContentValues values = null;

        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  newUpdate begin");

        String cc = CommonUnit.getInstance().getCountryCode();

        for (GroupDetailInfo grpDetailInfo : grpDetailInfoList) {
            // Looked up by indexOf as in the plain method, so the type list must run parallel to
            // the detail list.
            int groupType = groupTypeArray.get(grpDetailInfoList.indexOf(grpDetailInfo));
            ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb, grpNumber = "
                + IoUtils.getConfusedText(String.valueOf(grpDetailInfo.getGroupDN())) + ", and grpName = "
                + IoUtils.getConfusedText(grpDetailInfo.getGroupName()) + ", and grpType = " + groupType);
            ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb, BAN_SCAN_EDIT is " + grpDetailInfo.getIsBanEdit());

            values = new ContentValues();

            values.put("group_name", grpDetailInfo.getGroupName());

            values.put("group_version", grpDetailInfo.getGroupAttrOPId());

            values.put("dataset1", grpDetailInfo.getIsImplicitGroup());

            values.put("ban_scan_edit", grpDetailInfo.getIsBanEdit());

            if (grpDetailInfo.getIsImplicitGroup() == 1) {
                values.put("scannable", true);
            }

            // Example with prefix "+P": "123" selects "+P123"; a number already containing "+" is
            // used as is.
            String[] selection = grpDetailInfo.getGroupDN().contains("+")
                ? new String[] {String.valueOf(grpDetailInfo.getGroupDN())}
                : new String[] {String.valueOf(cc + grpDetailInfo.getGroupDN())};

            operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                .withValues(values).withSelection("group_number = ?", selection).build());
        }
        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  newUpdate end , the operations is" + operations.size());

        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  process operations begin, the operations is"
            + operations.size());

        while (operations.size() > 480) {
            ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb total operation size is larger than MAX_OPERATION_TIMES");
            maxOperations.clear();

            int i = 0;
            while (i < 480) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
                i++;
            }

            try {
                ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb maxOperations size is: " + maxOperations.size());

                contentResolver.applyBatch("com.altania.egroups", maxOperations);
            }
            catch (RemoteException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));

            }
            catch (OperationApplicationException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
            }
        }

        if (operations.size() <= 480) {
            try {
                ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb remain operation size is: " + operations.size());
                contentResolver.applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));

            }
            catch (OperationApplicationException ex) {
                ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
            }
        }

        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  process operations end, the operations is"
            + operations.size());

    }

    /**
     * Renames Btrunc clusters by dn in one batch; true unless the batch throws.
     */
    @Override
    public boolean updateBtruncClusterDetailListToDb(ContentResolver contentResolver,
        ArrayList<ClusterInfo> clusterDetailInfoList) {
        ECLog.i("GroupInfoDb", "updateBtruncClusterDetailListToDb Members = " + clusterDetailInfoList.size());

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (ClusterInfo clusterInfo : clusterDetailInfoList) {
            ECLog.i("GroupInfoDb", "updateBtruncClusterDetailListToDb, clusterNumber = "
                + IoUtils.getConfusedText(clusterInfo.getClusterDN()) + ", and clusterName = "
                + IoUtils.getConfusedText(clusterInfo.getClusterName()));

            ContentValues values = new ContentValues();

            values.put("ecluster_name", clusterInfo.getClusterName());

            operations.add(ContentProviderOperation
                .newUpdate(EContactsContract.BtruncECluster.CONTENT_URI).withValues(values)
                .withSelection("ecluster_dn = ?", new String[] {clusterInfo.getClusterDN()}).build());
        }

        try {
            contentResolver.applyBatch("com.altania.ecluster", operations);
            return true;
        }
        catch (RemoteException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
            return false;
        }
        catch (OperationApplicationException ex) {
            ECLog.e("GroupInfoDb", Arrays.toString(ex.getStackTrace()));
            return false;

        }

    }
    /**
     * DESCRIPTION: 往ecluster表写入隐式标志字段数据，如果ecluster下的group均为隐式组，记为隐式ecluster，否则记为非隐式ecluster
     *
     * @param resolver
     */
    @Override
    public void processImplicitBtruncECluster(ContentResolver resolver)
    {
        // Reads the Btrunc member rows once, then queues one dataset1 update per cluster that has
        // members and applies them in one batch; an empty or unreadable member table returns at
        // once. implicitGroupList is shared across clusters. Example: a cluster with groups [g1,
        // g2] where only g1 has implicit_egroup 1 gets "0".
        ECLog.i("GroupInfoDb", "processImplicitBtruncECluster after group detail refresh begin");
        ArrayList<String> implicitGroupList = new ArrayList<String>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<String, ArrayList<String>>();
        Cursor c = resolver.query(EContactsContract.BtruncEClusterMembers.CONTENT_URI,
                new String[] { "ecluster_dn", "group_dn",
                        "implicit_egroup" }, null, null, null);
        if ((c == null) || (c.getCount() == 0))
        {
            ECLog.i("GroupInfoDb", "processImplicitBtruncECluster: query ecluster member table failed.");
            if (c != null)
            {
                c.close();
            }
            return;
        }
        c.moveToFirst();
        c.moveToPrevious();
        while (c.moveToNext())
        {
            String clusterDn = c.getString(c.getColumnIndex("ecluster_dn"));
            String groupDn = c.getString(c.getColumnIndex("group_dn"));
            int implicitGrp = c.getInt(c.getColumnIndex("implicit_egroup"));
            if (eClusterMap.containsKey(clusterDn))
            {
                //假如不包含该group，才会把group添加进去
                if (!(eClusterMap.get(clusterDn).contains(groupDn)))
                {
                    eClusterMap.get(clusterDn).add(groupDn);
                }
            }
            else
            {
                eClusterMap.put(clusterDn, new ArrayList<String>());
                eClusterMap.get(clusterDn).add(groupDn);
            }
            if (implicitGrp == 1)
            {
                implicitGroupList.add(groupDn);
            }
        }
        ECLog.i("GroupInfoDb", "processImplicitBtruncECluster: implicitGroupList is " + IoUtils.getConfusedText(implicitGroupList));
        ArrayList<ContentProviderOperation> clusterop = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        Set<String> s = eClusterMap.keySet();
        Iterator<String> it = s.iterator();
        while (it.hasNext())
        {
            values.clear();
            boolean isImplicitECluster = true;
            String eClusterDn = it.next();
            for (String groupDn : eClusterMap.get(eClusterDn))
            {
                if (!(implicitGroupList.contains(groupDn)))
                {
                    isImplicitECluster = false;
                    break;
                }
            }
            if (isImplicitECluster)
            {
                ECLog.i("GroupInfoDb", "processImplicitBtruncECluster, eClusterDn "+ IoUtils.getConfusedText(eClusterDn) + " is a implicit ecluster.");
                values.put("dataset1", "1");
            }
            else
            {
                ECLog.i("GroupInfoDb", "processImplicitBtruncECluster, eClusterDn "+ IoUtils.getConfusedText(eClusterDn) + " is not a implicit ecluster.");
                values.put("dataset1", "0");
            }
            clusterop.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
                    .withValues(values)
                    .withSelection("ecluster_dn = ?", new String[] { eClusterDn })
                    .build());
        }
        try
        {
            resolver.applyBatch("com.altania.ecluster", clusterop);
        }
        catch (RemoteException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        catch (OperationApplicationException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            // The member cursor stays open through the batch and is closed here whatever the
            // outcome.
            c.close();
        }
        ECLog.i("GroupInfoDb", "processImplicitBtruncECluster after group detail refresh end");
        return ;
    }

    /**
     * 从Db删除指定的合并组号码
     *
     * @param resolver
     * @return 删除DB结果
     */
    @Override
    public boolean deleteBtruncClusterFromDb(ContentResolver resolver, ArrayList<String> clusterDnList)
    {
        // Queues one delete per dn on EContactsContract.ECluster.CONTENT_URI and applies them in
        // one batch; false if it throws, true otherwise, an empty list included.
        ECLog.i("GroupInfoDb", "deleteClusterFromDb Members = " + clusterDnList.size());
        boolean deleteResult = true;
        ArrayList<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
        for (String clusterdn : clusterDnList)
        {
            ECLog.i("GroupInfoDb", "deleteClusterFromDb, clusterNumber = " + IoUtils.getConfusedText(clusterdn));
            op.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI)
                    .withSelection("ecluster_dn = ?", new String[] { clusterdn }).build());
        }
        try
        {
            resolver.applyBatch("com.altania.ecluster", op);
        }
        catch (RemoteException e)
        {
            deleteResult = false;
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        catch (OperationApplicationException e)
        {
            deleteResult = false;
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        return deleteResult;
    }

    /**
     * 1、更新或插入从UDC获取到的群组合并号码信息; 2、删除modifyId为0的群组合并号码信息
     *
     * @param updateClusterInfoList
     *            本次从UDC获取到的群组合并号码信息
     * @param resolver
     * @return 更新DB结果
     */
    @Override
    public boolean updatetGroupClusterToBtruncDb(ContentResolver resolver, ArrayList<ClusterInfo> updateClusterInfoList, ArrayList<String> clusterDN)
    {
        // Reads and writes the Btrunc cluster URI. As in updatetGroupClusterToDb, stored clusters
        // absent from the input stay and only four columns are written, all in one batch.
        ECLog.i("GroupInfoDb", "updatetGroupClusterToBtruncDb, groupclusterCount = " + updateClusterInfoList.size());
        ArrayList<ClusterInfo> updateGroupClusterFromUdc = new ArrayList<ClusterInfo>();
        ArrayList<ClusterInfo> clusterUpdate = new ArrayList<ClusterInfo>();
        ArrayList<String> grpClusterInLocalDb = new ArrayList<String>();
        ArrayList<String> clusterDelete = new ArrayList<String>();

        clusterUpdate.clear();
        grpClusterInLocalDb.clear();
        updateGroupClusterFromUdc.clear();


        for (ClusterInfo grpClusterInfo : updateClusterInfoList)
        {
            // 0L rather than 0; the comparison means the same for a long modify id.
            if (grpClusterInfo.getModfiyId() != 0L)
            {
                ClusterInfo clusterInfo = new ClusterInfo();
                clusterInfo.setClusterDN(grpClusterInfo.getClusterDN());
                clusterInfo.setClusterName(grpClusterInfo.getClusterName());
                clusterInfo.setImplicit(grpClusterInfo.isImplicit());
                clusterInfo.setModfiyId(grpClusterInfo.getModfiyId());
                clusterInfo.setSortFlag(grpClusterInfo.getSortFlag());
                updateGroupClusterFromUdc.add(clusterInfo);
            }
            else
            {
                clusterDelete.add(grpClusterInfo.getClusterDN());
            }
        }
        /* 从数据库查询grp合并组表数据 */
        final String[] projection = new String[] { "ecluster_dn" };
        Cursor c = resolver.query(EContactsContract.BtruncECluster.CONTENT_URI, projection, null, null, null);
        // A null or empty result is closed, and every incoming cluster with a non-zero modify id
        // becomes an insert.
        if (c == null || c.getCount() <= 0)
        {
            if (c != null)
            {
                c.close();
            }
        }
        else
        {
            try
            {
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext())
                {
                    String clusterDn = c.getString(c.getColumnIndex("ecluster_dn"));
                    grpClusterInLocalDb.add(clusterDn);
                }
            }
            catch (RuntimeException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
            finally
            {
                c.close();
            }
        }

        if (grpClusterInLocalDb.size() > 0)
        {
            for (String clusterdn : grpClusterInLocalDb)
            {
                for (ClusterInfo cluster : updateGroupClusterFromUdc)
                {
                    if (clusterdn.equals(cluster.getClusterDN()))
                    {
                        clusterUpdate.add(cluster);
                        // Remove then break, as elsewhere, keeps the for-each valid.
                        updateGroupClusterFromUdc.remove(cluster);
                        break;
                    }
                }
            }
        }
        ArrayList<ContentProviderOperation> grpcluster = new ArrayList<ContentProviderOperation>();
        ContentValues grpclustervalues = new ContentValues();

        for (ClusterInfo cluster : clusterUpdate)
        {
            grpclustervalues.clear();
            grpclustervalues.put("ecluster_dn", cluster.getClusterDN());
            grpclustervalues.put("ecluster_name", cluster.getClusterName());
            grpclustervalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            grpclustervalues.put("ecluster_sort_flag", cluster.getSortFlag());
            grpcluster.add(ContentProviderOperation
                    .newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
                    .withValues(grpclustervalues)
                    .withSelection("ecluster_dn = ?", new String[] { cluster.getClusterDN() })
                    .build());
        }
        for (ClusterInfo cluster : updateGroupClusterFromUdc)
        {
            grpclustervalues.clear();
            grpclustervalues.put("ecluster_dn", cluster.getClusterDN());
            grpclustervalues.put("ecluster_name", cluster.getClusterName());
            grpclustervalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            grpclustervalues.put("ecluster_sort_flag", cluster.getSortFlag());
            grpcluster.add(ContentProviderOperation
                    .newInsert(EContactsContract.BtruncECluster.CONTENT_URI)
                    .withValues(grpclustervalues).build());
        }
        for (String eClusterDn : clusterDelete)
        {
            grpcluster.add(ContentProviderOperation
                    .newDelete(EContactsContract.BtruncECluster.CONTENT_URI)
                    .withSelection("ecluster_dn = ?", new String[] { eClusterDn }).build());
        }
        try
        {
            resolver.applyBatch("com.altania.ecluster", grpcluster);
        }
        catch (RemoteException e)
        {

            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        }
        catch (OperationApplicationException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            return false;
        }
        return true;
    }

    /**
     * 更新从UDC获取到的群组成员号码信息到Db
     *
     * @param updateClusterMembersInfoList
     *            本次从UDC获取到的群组成员号码信息
     * @param resolver
     * @return 更新DB结果
     */
    @Override
    public boolean updatetGroupClusterMembersToBtruncDb(ContentResolver resolver,
            ArrayList<ClusterMembersInfo> updateClusterMembersInfoList)
    {
        // Wrapped in a catch of Throwable that throws whatever it caught unchanged through
        // rethrow$, so callers see the same exceptions as without the wrapper. Inside, member dns
        // are grouped by cluster dn with the prefix added, each named Btrunc cluster has its
        // members deleted and reinserted, and dataset1 is set from the Btrunc group implicit
        // flags. Returns false when the Btrunc cluster table is empty or unreadable, the implicit
        // map is null, or a chunk fails.
        try
        {
            Cursor cusorCC = null;
            ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToBtruncDb, updateClusterCount = " + updateClusterMembersInfoList.size());
            ArrayList<ContentProviderOperation> clusterOperation = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentProviderOperation> maxNumberClusterOperation = new ArrayList<ContentProviderOperation>();
            HashMap<String, ArrayList<ClusterMembersInfo>> hashMap = new HashMap<>();
            ContentValues clusterMemberValues = new ContentValues();
            int i=0;

            String cc = CommonUnit.getInstance().getCountryCode();

            for (i = 0; i < updateClusterMembersInfoList.size(); i++)
            {
                String clusterDn = updateClusterMembersInfoList.get(i).getClusterDN();
                String eclusterMemberDn;
                // Example with prefix "+P": "123" becomes "+P123"; a dn containing "+" stays as it
                // is.
                if(updateClusterMembersInfoList.get(i).getGroupDN().contains("+"))
                {
                    //包含了带+号的群成员
                    eclusterMemberDn = updateClusterMembersInfoList.get(i).getGroupDN();
                }
                else
                {
                    //补充上cc
                    eclusterMemberDn = cc + updateClusterMembersInfoList.get(i).getGroupDN();
                }
                ECLog.e("GroupInfoDb", "updatetGroupClusterMembersToDb: the eclusterMemberDn is " + IoUtils.getConfusedText(eclusterMemberDn));
                Long groupSortFlag = updateClusterMembersInfoList.get(i).getGroupSortFlag();
                ClusterMembersInfo clusterMembers = new ClusterMembersInfo(eclusterMemberDn,groupSortFlag);
                // Same equals-based duplicate check as the plain method, keyed by cluster dn.
                if(hashMap.containsKey(clusterDn))
                {
                    if(!hashMap.get(clusterDn).contains(clusterMembers))
                    {
                        hashMap.get(clusterDn).add(clusterMembers);
                    }
                }
                else
                {
                    hashMap.put(clusterDn, new ArrayList<ClusterMembersInfo>());
                    hashMap.get(clusterDn).add(clusterMembers);
                }
            }
            Set<String> s = hashMap.keySet();
            Iterator<String> it = s.iterator();
            HashMap<String, Integer> eclusterhashMap = new HashMap<String, Integer>();
            String[] ecluster_dnInfoProjection = new String[] { "ecluster_dn", "_id" };
            try
            {
                cusorCC = resolver.query(EContactsContract.BtruncECluster.CONTENT_URI, ecluster_dnInfoProjection, null, null, null);
                // Nothing is written when the Btrunc cluster table is empty or unreadable.
                if (cusorCC == null || cusorCC.getCount() == 0)
                {
                    ECLog.e("GroupInfoDb", "updatetGroupClusterMembersToDb: fail to query ecluster in local db");
                    return false;
                }
                else
                {
                    if (cusorCC.moveToFirst())
                    {
                        do
                        {
                            int eclusterId = cusorCC.getInt(cusorCC.getColumnIndex("_id"));
                            String eclusterDn = cusorCC.getString(cusorCC.getColumnIndex("ecluster_dn"));
                            eclusterhashMap.put(eclusterDn, eclusterId);
                        }
                        while (cusorCC.moveToNext());
                    }
                }
            }
            catch (RuntimeException e)
            {
                ECLog.e("GroupInfoDb", "updatetGroupClusterMembersToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                return false;
            }
            finally
            {
                if (cusorCC != null)
                {
                    cusorCC.close();
                }
            }
            while (it.hasNext())
            {
                String key = it.next();
                ArrayList<ClusterMembersInfo> eclusterMemberDnList = hashMap.get(key);
                clusterOperation
                        .add(ContentProviderOperation
                                .newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                                .withSelection(
                                        "cluster_dn = ?",
                                        new String[] { key })
                                .build());
                boolean isImplicitECluster = true;
                for (i = 0; i < eclusterMemberDnList.size(); i++)
                {
                    String implicitData = null;
                    // The Btrunc groups table is queried twice for every member, once for this
                    // null check and once for the map below, so 50 members cost 100 queries. A
                    // null answer returns false before any batch has been applied.
                    if (getImplicitGroupFromBtruncDB(resolver) == null)
                    {
                        return false;
                    }
                    HashMap<String, String> hashMapgrp = getImplicitGroupFromBtruncDB(resolver);
                    String grpDn;
                    // When the prefix contains "+", a dn already prefixed during grouping passes
                    // through unchanged.
                    if(eclusterMemberDnList.get(i).getGroupDN().contains("+"))
                    {
                        grpDn = eclusterMemberDnList.get(i).getGroupDN();
                    }
                    else
                    {
                        grpDn = cc + eclusterMemberDnList.get(i).getGroupDN();
                    }
                    if (hashMapgrp != null && hashMapgrp.containsKey(grpDn))
                    {
                        implicitData = hashMapgrp.get(grpDn);
                    }
                    // Only an explicit "0" makes the cluster non-implicit; a group missing from
                    // the map keeps it implicit.
                    if ("0".equals(implicitData))
                    {
                        ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb: exist one group: " + String.valueOf(eclusterMemberDnList.get(i) + " is not implicit group, so this ecluster is not implicit ecluster"));
                        isImplicitECluster = false;
                    }
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb the grpDn is: " + IoUtils.getConfusedText(grpDn));
                    // Reused across members and clusters; every pass overwrites the same four
                    // keys.
                    clusterMemberValues.put("ecluster_id",
                            eclusterhashMap.get(key));
                    clusterMemberValues
                            .put("cluster_dn", key);
                    clusterMemberValues.put("group_dn", grpDn);
                    clusterMemberValues.put("ecluster_member_sort_flag", eclusterMemberDnList.get(i).getGroupSortFlag());

                    clusterOperation.add(ContentProviderOperation
                            .newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                            .withValues(clusterMemberValues).build());
                }
                ContentValues values = new ContentValues();
                //update ecluster表实现隐式组的更新
                if (isImplicitECluster)
                {
                    values.put("dataset1", "1");
                }
                else
                {
                    values.put("dataset1", "0");
                }
                // Queued after this cluster's inserts, writing the "1" or "0" computed above.
                clusterOperation.add(ContentProviderOperation
                        .newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
                        .withValues(values)
                        .withSelection("ecluster_dn = ? ", new String[] { key })
                        .build());
            }

            //操作数量较多时分批提交，每批480条
            while (clusterOperation.size() > 480)
            {
                // Chunks of 480 on the cluster authority; the first failure returns false, with
                // earlier chunks already applied.
                maxNumberClusterOperation.clear();
                for (i = 0; i < 480; i++)
                {
                    maxNumberClusterOperation.add(clusterOperation.get(0));
                    clusterOperation.remove(0);
                }
                try
                {
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb maxOperations size is: " + maxNumberClusterOperation.size());
                    resolver.applyBatch("com.altania.ecluster", maxNumberClusterOperation);
                }
                catch (RemoteException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                    return false;
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                    return false;
                }
            }
            if (clusterOperation.size() <= 480)
            {
                try
                {
                    resolver.applyBatch("com.altania.ecluster", clusterOperation);
                }
                catch (RemoteException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                    return false;
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                    return false;
                }
            }
            return true;
        }
        catch (Throwable thrown)
        {
            //原样重新抛出
            throw rethrow$(thrown);
        }
    }

    /**
     * 在DB中查询各群组号码及其隐式标志
     */
    private HashMap<String, String> getImplicitGroupFromBtruncDB(ContentResolver resolver)
    {
        // Maps each Btrunc group_number, prefixed as stored, to its dataset1 text. Returns null
        // when the table is empty, the cursor is null or the query throws; a non-empty table
        // always yields at least one entry.
        ECLog.i("GroupInfoDb", "getImplicitGroupFromBtruncDB --");
        Cursor groupCursorCC = null;
        HashMap<String, String> groupHashMap = null;
        try
        {
            groupCursorCC = resolver.query(EContactsContract.BtruncGroups.CONTENT_URI, new String[] {
                    "group_number", "dataset1" }, null, null, null);
            groupHashMap = new HashMap<String, String>();
            if (groupCursorCC == null || groupCursorCC.getCount() == 0)
            {
                ECLog.e("GroupInfoDb", "getImplicitGroupFromDB: failed to find clustermember in group table, error");
                return null;
            }
            else if (groupCursorCC.moveToFirst())
            {
                do
                {
                    String Implicitdata = groupCursorCC.getString(groupCursorCC.getColumnIndex("dataset1"));
                    String groupDn = groupCursorCC.getString(groupCursorCC.getColumnIndex("group_number"));
                    groupHashMap.put(groupDn, Implicitdata);
                }
                while (groupCursorCC.moveToNext());
            }

        }
        catch (Exception e)
        {
            ECLog.e("GroupInfoDb", "getImplicitGroupFromDB, query failed!!" + Arrays.toString(e.getStackTrace()));
            return null;
        }
        finally
        {
            if (groupCursorCC != null)
            {
                groupCursorCC.close();
            }
        }
        return groupHashMap;
    }

    /**
     * 获取群组DB中保存的群组号码信息
     *
     * @param resolver
     * @return <当前用户群组号码信息列表>
     */
    @Override
    public ArrayList<String> getBtruncGrpdnFromDb(ContentResolver resolver)
    {

        //存储从数据库查询到的grp号码信息list
        ArrayList<String> grpInLocalDb = new ArrayList<>();
        // Returns every Btrunc number with the prefix removed. With an empty prefix, indexOf
        // returns 0 and replace("", "") gives the number back unchanged. A null cursor gives an
        // empty list.
        grpInLocalDb.clear();
        String cc = CommonUnit.getInstance().getCountryCode();
        /* 从数据库查询Grp号码表数据 */
        final String[] projection = new String[] { "group_number" };
        Cursor c = resolver.query(EContactsContract.BtruncGroups.CONTENT_URI, projection, null, null, null);
        if (c == null)
        {
            ECLog.e("GroupInfoDb", "fail to query grouplist in local db");
        }
        else
        {
            ECLog.e("GroupInfoDb", "getBtruncGrpdnFromDb cc is " + cc);
            try
            {
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext())
                {
                    String groupDN = c.getString(c.getColumnIndex("group_number"));
                    ECLog.i("GroupInfoDb", "getBtruncGrpdnFromDb , groupDn is " + IoUtils.getConfusedText(groupDN));
                    if(groupDN.indexOf(cc) != -1)
                    {
                        ECLog.i("GroupInfoDb", "groupDN has cc");
                        // replace strips every occurrence of the prefix, not just a leading one.
                        groupDN = groupDN.replace(cc,"");
                    }
                    ECLog.i("GroupInfoDb", "getBtruncGrpdnFromDb ,replace groupDN is " + IoUtils.getConfusedText(groupDN));
                    grpInLocalDb.add(groupDN);
                }
            }
            finally
            {
                c.close();
            }
        }
        return grpInLocalDb;
    }

    /**
     * 获取本地数据库中的扫描组dn
     * 
     * @param contentResolver cr
     * @return 扫描组dn
     */
    @Override
    public ArrayList<String> getBtruncScanGrpdnFromDb(ContentResolver contentResolver) {
        // Returns numbers of Btrunc groups that are scannable and not implicit, with the prefix
        // removed; the selection built here reads ((scannable = 1) AND (dataset1 != 1)).
        ArrayList<String> scanGrpInLocalDb = new ArrayList<String>();
        String[] projection = new String[] {
            "group_number"
        };
        /* 查询本地数据中可扫描且不是隐式组的组 */
        String selection = "((" + "scannable"
                + " = 1) AND (" + "dataset1"
                + " != " + 1 + "))";

        Cursor c = contentResolver.query(EContactsContract.BtruncGroups.CONTENT_URI, projection,
                selection, null, null);

        String cc = CommonUnit.getInstance().getCountryCode();
        if (null == c) {
            ECLog.e("GroupInfoDb", "getBtruncScanGrpdnFromDb,fail to query grouplist in local db");
            return scanGrpInLocalDb;
        }
        ECLog.e("GroupInfoDb", "getBtruncScanGrpdnFromDb,cc is " + cc);
        try {
            c.moveToFirst();
            c.moveToPrevious();
            while (c.moveToNext()) {
                String groupDN = c.getString(
                        c.getColumnIndex("group_number"));
                ECLog.i("GroupInfoDb",
                        "getBtruncScanGrpdnFromDb ,the group number is " + IoUtils
                                .getConfusedText(groupDN));
                // contains with an empty prefix is always true, and replace("", "") then changes
                // nothing.
                if (groupDN.contains(cc)) {
                    groupDN = groupDN.replace(cc, "");
                }
                ECLog.i("GroupInfoDb",
                        "getBtruncScanGrpdnFromDb ,replace the group number is " + IoUtils
                                .getConfusedText(groupDN));
                scanGrpInLocalDb.add(groupDN);
            }
        } finally {
            c.close();
        }
        ECLog.i("GroupInfoDb", "getBtruncScanGrpdnFromDb: scanGrpInLocalDb is " +
                scanGrpInLocalDb.size());
        return scanGrpInLocalDb;
    }

    /**
     * Save increment GroupBasicInfo to DB
     *
     * @param contentResolver        contentResolver
     * @param deleteGroupBasicInfoList deleteGroupBasicInfoList
     * @param addGroupBasicInfoList    addGroupBasicInfoList
     * @return true or false
     */
    @Override
    public boolean saveIncrementGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        // Applies an incremental group change. Listed deletions remove group rows and their
        // cluster member rows, while additions already stored become updates and the others
        // inserts. Group operations go first, then cluster member deletes. When deletions were
        // given, clusters left without member rows are deleted and processImplicitECluster
        // recomputes the implicit flags. Always returns true.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operationsClusterMember = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        ECLog.i("GroupInfoDb", "saveIncrementGroupBasicInfoListToDb");
        /**
         * 删除操作
         */
        if ((deleteGroupBasicInfoList != null) && (deleteGroupBasicInfoList.size() > 0)) {
            for (GroupBasicInfo deleteInfo : deleteGroupBasicInfoList) {
                // Null items and empty numbers are skipped; each valid number yields two deletes,
                // kept in separate lists because they go to different authorities.
                if ((deleteInfo != null) && (!TextUtils.isEmpty(deleteInfo.getGroupDN()))) {
                    String groupDN = deleteInfo.getGroupDN();
                    operations.add(ContentProviderOperation.newDelete(mGroupUri)
                            .withSelection("group_number"
                                            + " = ?",
                                    new String[] {
                                        groupDN
                                    }).build());
                    ECLog.i("GroupInfoDb",
                            "saveIncrementGroupBasicInfoListToDb: delete group: " + IoUtils
                                    .getConfusedText(groupDN));
                    operationsClusterMember.add(ContentProviderOperation
                            .newDelete(EContactsContract.EClusterMembers.CONTENT_URI)
                            .withSelection("group_dn" +
                                            " = ?",
                                    new String[] {
                                        groupDN
                                    }).build());
                    ECLog.i("GroupInfoDb",
                            "saveIncrementGroupBasicInfoListToDb: delete cluster members info which group dn is: "
                                    + IoUtils.getConfusedText(groupDN));
                }
            }
        }
        // Stored numbers are read before any of the queued deletes is applied.
        ArrayList<String> grpnumInDb = getGrpdnFromDb(contentResolver);
        Boolean isScanSwitchCap = EcontactFactory.getInstance()
                .getGroupInfoDb().getServerCapForScanSwitchFromDb(contentResolver);
        ArrayList<GroupBasicInfo> updateGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        ArrayList<GroupBasicInfo> insertGroupBasicInfoList = new ArrayList<GroupBasicInfo>();

        /**
         * 新增操作
         */
        if ((addGroupBasicInfoList != null) && (addGroupBasicInfoList.size() > 0)) {
            // Copied so matched groups can be moved out of the working list without touching the
            // caller's list.
            for (GroupBasicInfo group : addGroupBasicInfoList) {
                insertGroupBasicInfoList.add(group);
            }

            ContentValues grpInfovalues = new ContentValues();
            // 已在Db中的组改为更新
            if (grpnumInDb.size() > 0) {
                // Same remove-then-break matching; a match moves the group from the insert list to
                // the update list.
                for (String groupdn : grpnumInDb) {
                    for (GroupBasicInfo group : insertGroupBasicInfoList) {
                        if (groupdn.equals(group.getGroupDN())) {
                            updateGroupBasicInfoList.add(group);
                            insertGroupBasicInfoList.remove(group);
                            break;
                        }
                    }
                }
            }
            ECLog.i("GroupInfoDb", "saveIncrementGroupBasicInfoListToDb , insert size=" +
                    insertGroupBasicInfoList.size());
            for (GroupBasicInfo group : insertGroupBasicInfoList) {
                // 0xFF is forced implicit, as in the full save, and the scannable rules below
                // follow that method too.
                if (group.getGroupType() == 0xFF) {
                    group.setIsImplicitgroup(1);
                }
                grpInfovalues.clear();
                grpInfovalues.put("group_number",
                        group.getGroupDN());
                grpInfovalues.put("group_name",
                        group.getGroupName());

                grpInfovalues.put("group_type",
                        group.getGroupType());
                grpInfovalues.put("dataset1",
                        group.getIsImplicitgroup());
                grpInfovalues.put("group_member_opid",
                        group.getGroupMemberUpdateId());
                grpInfovalues.put("group_owner",
                        group.getGroupOwner());
                grpInfovalues.put("ban_scan_edit",
                        group.getIsBanScanEdit());
                grpInfovalues.put("gmetag",
                        group.getGMEtag());
                ECLog.i("GroupInfoDb", "saveIncrementGroupBasicInfoListToDb newInsert, BAN_SCAN_EDIT" +
                        "  is: " + group.getIsBanScanEdit());
                ECLog.i("GroupInfoDb", "saveIncrementGroupBasicInfoListToDb GroupOwner " +
                        " is: " + IoUtils.getConfusedText(group.getGroupOwner()));
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb newInsert, ImplicitGroup is " +
                                group.getIsImplicitgroup());
                if (1 == group.getIsImplicitgroup()
                        && 0xFF != group.getGroupType()) {
                    grpInfovalues.put("scannable", true);
                }

                // Capability rule: type 3 becomes scannable when the capability is off.
                if (!isScanSwitchCap
                        && group.getGroupType() == 3) {
                    grpInfovalues.put("scannable", true);
                }
                operations.add(ContentProviderOperation
                        .newInsert(mGroupUri)
                        .withValues(grpInfovalues)
                        .build());
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb: insert group: " + IoUtils
                                .getConfusedText(group.getGroupDN()));
            }

            ECLog.i("GroupInfoDb",
                    "saveIncrementGroupBasicInfoListToDb , update size=" + updateGroupBasicInfoList
                            .size());
            for (GroupBasicInfo group : updateGroupBasicInfoList) {
                if (group.getGroupType() == 0xFF) {
                    group.setIsImplicitgroup(1);
                }
                grpInfovalues.clear();
                grpInfovalues.put("group_number",
                        group.getGroupDN());
                grpInfovalues.put("group_name",
                        group.getGroupName());

                grpInfovalues.put("group_type",
                        group.getGroupType());

                grpInfovalues.put("dataset1",
                        group.getIsImplicitgroup());

                grpInfovalues.put("group_member_opid",
                        group.getGroupMemberUpdateId());
                grpInfovalues.put("group_owner",
                        group.getGroupOwner());
                grpInfovalues.put("ban_scan_edit",
                        group.getIsBanScanEdit());
                grpInfovalues.put("gmetag",
                        group.getGMEtag());
                ECLog.i("GroupInfoDb", " saveIncrementGroupBasicInfoListToDb Update ,BAN_SCAN_EDIT" +
                        "  is: " + group.getIsBanScanEdit());
                ECLog.i("GroupInfoDb", " Update GroupOwner " +
                        " is: " + IoUtils.getConfusedText(group.getGroupOwner()) + "GroupDN " + IoUtils
                        .getConfusedText(group.getGroupDN()));
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb Update, ImplicitGroup is " +
                                group.getIsImplicitgroup());
                if (1 == group.getIsImplicitgroup()
                        && 0xFF != group.getGroupType()) {
                    grpInfovalues.put("scannable", true);
                }

                if (!isScanSwitchCap
                        && group.getGroupType() == 3) {
                    grpInfovalues.put("scannable", true);
                }
                operations.add(ContentProviderOperation
                        .newUpdate(mGroupUri)
                        .withValues(grpInfovalues)
                        .withSelection("group_number"
                                        + " = ?",
                                new String[] {
                                    group.getGroupDN()
                                })
                        .build());
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb: update group: " + IoUtils
                                .getConfusedText(group.getGroupDN()));
            }
        }

        // 分批执行,每批最多480条
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.egroups",
                        maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        // 交易处理
        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.egroups",
                        operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }

        }

        // Cluster member deletes run after every group chunk, on the cluster authority, in their
        // own chunks of 480.
        while (operationsClusterMember.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operationsClusterMember.get(0));
                operationsClusterMember.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.ecluster",
                        maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        if (operationsClusterMember.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster",
                        operationsClusterMember);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        // Cleanup runs only when deletions were given, since only then can a cluster have lost
        // members.
        if ((deleteGroupBasicInfoList != null) && (deleteGroupBasicInfoList.size() > 0)) {
            String clusterIdHasMembersJoinOne = "";
            String[] projection = {
                    "ecluster_id"
            };

            Cursor clusterIdHasMembersCursor = null;
            try {
                clusterIdHasMembersCursor = contentResolver.query(
                        EContactsContract.EClusterMembers.CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
                if (null == clusterIdHasMembersCursor || clusterIdHasMembersCursor.getCount() == 0) {
                    ECLog.i("GroupInfoDb",
                            "clusterIdHasMembersCursor is null or count is 0");
                } else {
                    ECLog.i("GroupInfoDb",
                            "clusterIdHasMembersCursor count = " + clusterIdHasMembersCursor
                                    .getCount());
                    int eClusterId = 0;
                    String eClusterIdString = "";
                    ArrayList<String> clusterIdHasMembersList = new ArrayList<String>();
                    clusterIdHasMembersCursor.moveToFirst();
                    clusterIdHasMembersCursor.moveToPrevious();
                    // Collects distinct ecluster_id values as strings. Example: member rows with
                    // ids 1, 1 and 3 give the list [1, 3] and the joined text "1,3".
                    while (clusterIdHasMembersCursor.moveToNext()) {
                        eClusterId = clusterIdHasMembersCursor.getInt(
                                clusterIdHasMembersCursor
                                        .getColumnIndex("ecluster_id"));
                        eClusterIdString = String.valueOf(eClusterId);
                        if (!clusterIdHasMembersList.contains(eClusterIdString)) {
                            clusterIdHasMembersList.add(eClusterIdString);
                        }
                    }
                    if (clusterIdHasMembersList.size() > 0) {
                        for (String grpInfoelectData : clusterIdHasMembersList) {
                            if (TextUtils.isEmpty(clusterIdHasMembersJoinOne)) {
                                clusterIdHasMembersJoinOne = clusterIdHasMembersJoinOne
                                        + grpInfoelectData;
                            } else {
                                clusterIdHasMembersJoinOne = clusterIdHasMembersJoinOne
                                        + ","
                                        + grpInfoelectData;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ECLog.e("GroupInfoDb", "clusterIdHasMembersCursor, query failed!!"
                        + Arrays.toString(e.getStackTrace()));
            } finally {
                if (clusterIdHasMembersCursor != null) {
                    clusterIdHasMembersCursor.close();
                }
            }
            // 删除没有成员的集群
            if (!TextUtils.isEmpty(clusterIdHasMembersJoinOne)) {
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb: need delete ecluster not in:"
                                + IoUtils.getConfusedText(clusterIdHasMembersJoinOne));
                // Deletes every cluster whose _id is absent from the joined list, meaning it has
                // no member row left; a default cluster without members is removed too.
                contentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
                        "_id not in"
                                + " ("
                                + clusterIdHasMembersJoinOne + ")",
                        null);
            } else {
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb: clusterIdHasMembersJoinOne is emptry, so delete all cluster");
                // An empty join, from an empty member table or a failed query, deletes every
                // cluster.
                contentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
                        null,
                        null);
            }
            ECLog.i("GroupInfoDb",
                    "saveIncrementGroupBasicInfoListToDb: call processImplicitECluster to set cluster implicit status");
            // Recomputes dataset1 for the clusters that remain, through the factory's instance.
            EcontactFactory.getInstance().getGroupInfoDb().processImplicitECluster(
                    contentResolver);
        }
        return true;
    }

    /**
     * Save GroupGMEtagVersions to DB
     * 
     * @param contentResolver contentResolver
     * @param groupDnList     groupDnList
     * @param gMEtagVersionList gMEtagVersionList
     * @return true or false
     */
    @Override
    public boolean saveGroupGMEtagVersionsToDb(ContentResolver contentResolver
            , ArrayList<String> groupDnList, ArrayList<String> gMEtagVersionList) {
        // Writes gmetag_version for each number, pairing the two lists by index. Null lists become
        // empty lists, so a null number list returns false, and an empty number list or differing
        // sizes also return false without writing. Chunks of 480; true once the chunks have been
        // sent, false only if something outside them throws.
        int index;
        try {
            if (null == groupDnList) {
                groupDnList = new ArrayList<String>();
            }
            if (null == gMEtagVersionList) {
                gMEtagVersionList = new ArrayList<String>();
            }
            if (groupDnList.size() <= 0) {
                ECLog.i("GroupInfoDb", "saveGroupGMEtagVersionsToDb: groupDnList is no data");
                return false;
            }
            if (groupDnList.size() != gMEtagVersionList.size()) {
                ECLog.i("GroupInfoDb", "saveGroupGMEtagVersionsToDb: groupDnList.size"
                        + " != GMEtagVersionList.size()");
                return false;
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
            ContentValues grpInfovalues = new ContentValues();
            for (index = 0; index < groupDnList.size(); index++) {
                String groupDn = groupDnList.get(index);
                String GMEtagVersion = gMEtagVersionList.get(index);
                grpInfovalues.clear();
                grpInfovalues.put("gmetag_version", GMEtagVersion);

                operations.add(ContentProviderOperation
                        .newUpdate(mGroupUri)
                        .withValues(grpInfovalues)
                        .withSelection("group_number"
                                        + " = ?",
                                new String[] {
                                    groupDn
                                })
                        .build());
                ECLog.i("GroupInfoDb",
                        "saveGroupGMEtagVersionsToDb: update group: " + IoUtils.getConfusedText(groupDn)
                        + ",GMEtagVersion=" + GMEtagVersion);
            }

            // 分批执行,每批最多480条
            while (operations.size() > 480) {
                maxOperations.clear();
                for (index = 0; index < 480; index++) {
                    maxOperations.add(operations.get(0));
                    operations.remove(0);
                }
                try {
                    contentResolver.applyBatch("com.altania.egroups",
                            maxOperations);
				} catch (RemoteException e) {
					ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
				} catch (OperationApplicationException e) {
					ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
            }
            // 交易处理
            if (operations.size() <= 480) {
                try {
                    contentResolver.applyBatch("com.altania.egroups",
                            operations);
				} catch (RemoteException e) {
					ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
				} catch (OperationApplicationException e) {
					ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
            }
            return true;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "saveGroupGMEtagVersionsToDb, update failed!!"
					+ e.getMessage());
            return false;
        }
    }

    /**
     * Applies per-member increments for each group. Each member carries an op type, handled one
     * way in 3GPP mode and another way otherwise. Deletes and updates are queued by stored _id and
     * applied after all groups, while inserts get sort keys and are bulk-inserted per group at
     * once. Outside 3GPP mode the group's gmetag_version is also updated. Groups without a stored
     * id are skipped, and a failing member query returns false.
     */
    @Override
    public boolean saveGroupMemberListIncrementToDb(ContentResolver contentResolver, ArrayList<GroupMembersInfo> grpMembersInfoList)
    {
        ArrayList<ContentProviderOperation> allOperation = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
        // 是否使用3gpp方式
        boolean is3GPPMode = TDUtils.is3GPPMode();
        ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb");
        ContentValues member_values = new ContentValues();
        for (GroupMembersInfo grpMembersInfo : grpMembersInfoList)
        {
            int grpId = -1;
            if (grpMembersInfo != null)
            {
                Cursor cursor = null;
                ArrayList<String> arrayMemberNumberListFromLocalDb = new ArrayList<String>();
                ArrayList<String> arrayMemberNameListFromLocalDb = new ArrayList<String>();
                ArrayList<Integer> arrayMemberIdListFromLocalDb = new ArrayList<Integer>();
                // 此处HashSet用来记录已经查询过的成员id
                HashSet<Integer> setMemberIdListFromLocalDb = new HashSet<Integer>();

                try
                {
                    cursor = contentResolver.query(mGroupMembersUri, new String[] {"group_id", "_id", "member_userid", "member_number"},
                        "group_number = ?", new String[] {grpMembersInfo.getGroupDN()}, null);

                    if (cursor != null && cursor.getCount() != 0)
                    {
                        cursor.moveToFirst();
                        cursor.moveToPrevious();

                        while (cursor.moveToNext())
                        {
                            String userDNFromLocalDb = cursor.getString(cursor.getColumnIndex("member_userid"));
                            String userDNForShowFromLocalDb = cursor.getString(cursor.getColumnIndex("member_number"));
                            int memberId = cursor.getInt(cursor.getColumnIndex("_id"));
                            if (setMemberIdListFromLocalDb.contains(memberId))
                            {
                                continue;
                            }
                            arrayMemberNumberListFromLocalDb.add(userDNForShowFromLocalDb);
                            arrayMemberNameListFromLocalDb.add(userDNFromLocalDb);
                            arrayMemberIdListFromLocalDb.add(memberId);
                            setMemberIdListFromLocalDb.add(memberId);
                            // All rows share one group, so the last group_id read is the group's
                            // id.
                            grpId = cursor.getInt(cursor.getColumnIndex("group_id"));

                        }
                    }
                    else
                    {
                        ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, query member ,cann't get corresponding _id by groupNumber:"
                            + IoUtils.getConfusedText(grpMembersInfo.getGroupDN()));
                        // No member rows: the id comes from the groups table, or -1 when the group
                        // is missing.
                        grpId = getGroupIdByGroupDn(contentResolver, grpMembersInfo.getGroupDN());
                        ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, query group,grpId is " + grpId);

                    }
                }
                catch (Exception e)
                {
                    ECLog.e("GroupInfoDb", "saveGroupMemberListIncrementToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                    return false;
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }

                // 根据群组号码更新成员
                if (grpId == -1)
                {
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, grpId=-1, don't save members");
                    continue;
                }
                ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, begin " + "arrayMemberNumberListFromLocalDb size is "
                    + arrayMemberNumberListFromLocalDb.size() + " grpId is " + grpId);

                // getMemberInfoList 可能为 null
                if (!TextUtils.isEmpty(grpMembersInfo.getGroupDN()) && grpMembersInfo.getMemberInfoList() != null)
                {
                    ArrayList<MemberInfo> memberInfoUpdateList = new ArrayList<GroupMembersInfo.MemberInfo>();
                    ArrayList<MemberInfo> memberInfoInsertList = new ArrayList<GroupMembersInfo.MemberInfo>();
                    // 批量操作时，须先取ID，在按照ID进行操作
                    ArrayList<Integer> memberInfoDeleteIdList = new ArrayList<Integer>();
                    ArrayList<Integer> memberInfoUpdateIdList = new ArrayList<Integer>();
                    for (MemberInfo infoIncrement : grpMembersInfo.getMemberInfoList())
                    {
                        if (infoIncrement == null)
                        {
                            continue;
                        }

                        // An item without an op type is ignored in both modes.
                        if (infoIncrement.getOpType() == null)
                        {
                            continue;
                        }

                        String infoUserDN = infoIncrement.getUserDN();
                        String infoUserName = infoIncrement.getUserName();
                        if (infoUserName == null)
                        {
                            // A null name becomes "", so the name comparison below never meets
                            // null on this side.
                            infoUserName = "";
                        }
                        if (is3GPPMode)
                        {
                            if (TextUtils.isEmpty(infoUserDN))
                            {
                                ECLog.i("GroupInfoDb", "getUserDN isEmpty,infoUserName is " + IoUtils.getConfusedText(infoUserName));
                                continue;
                            }
                            // 0为增,1为改,2为删
                            if (infoIncrement.getOpType().equals("0"))
                            {
                                // 3GPP add: a number already stored is ignored, not updated.
                                if (arrayMemberNumberListFromLocalDb.indexOf(infoUserDN) < 0)
                                    memberInfoInsertList.add(infoIncrement);
                            }
                            else if (infoIncrement.getOpType().equals("1"))
                            {
                                // 3GPP modify: only stored numbers are updated, and the update is
                                // queued even when nothing changed. Example: stored n1 named "A"
                                // with a modify of n1 to "A" still queues an update of n1's row.
                                int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                if (index < 0)
                                    continue;

                                memberInfoUpdateList.add(infoIncrement);
                                memberInfoUpdateIdList.add(arrayMemberIdListFromLocalDb.get(index));
                            }
                            else if (infoIncrement.getOpType().equals("2"))
                            {
                                // Delete: a stored number is removed through its first _id; an
                                // unknown number is ignored.
                                int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                if (index >= 0)
                                {
                                    Integer id = arrayMemberIdListFromLocalDb.get(index);
                                    if (id != null)
                                    {
                                        memberInfoDeleteIdList.add(id);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Outside 3GPP mode, add and modify are handled alike: an unknown
                            // number is inserted, a stored number with a different member_userid
                            // is updated, and a stored number with the same name is left alone.
                            // Example: stored n1 "A"; add n1 "A" does nothing, modify n1 "B"
                            // updates, add n2 inserts.
                            if (infoIncrement.getOpType().equals("0") || infoIncrement.getOpType().equals("1"))
                            {
                                if (!TextUtils.isEmpty(infoUserDN))
                                {
                                    int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                    if (index >= 0)
                                    {
                                        if (!infoUserName.equals(arrayMemberNameListFromLocalDb.get(index)))
                                        {
                                            memberInfoUpdateList.add(infoIncrement);
                                            memberInfoUpdateIdList.add(arrayMemberIdListFromLocalDb.get(index));
                                        }
                                    }
                                    else
                                    {
                                        memberInfoInsertList.add(infoIncrement);
                                    }
                                }
                                else
                                {
                                    ECLog.i("GroupInfoDb", "getUserDN isEmpty,infoUserName is " + IoUtils.getConfusedText(infoUserName));
                                }
                            }
                            else if (infoIncrement.getOpType().equals("2"))
                            {
                                int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                if (index >= 0)
                                {
                                    Integer id = arrayMemberIdListFromLocalDb.get(index);
                                    if (id != null)
                                    {
                                        memberInfoDeleteIdList.add(id);
                                    }
                                }
                                else
                                {
                                    ECLog.i("GroupInfoDb", "arrayMemberNumberListFromLocalDb not contains "
                                        + IoUtils.getConfusedText(infoUserDN));
                                }
                            }
                        }
                    }

                    // 删除成员
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, " + "delete size is " + memberInfoDeleteIdList.size());
                    for (Integer id : memberInfoDeleteIdList)
                    {
                        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newDelete(mGroupMembersUri)
                            .withSelection("(_id = ?)", new String[] {String.valueOf(id)}).build();
                        allOperation.add(contentProviderOperation);
                    }

                    // 更新成员
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, " + "update size is " + memberInfoUpdateList.size());
                    for (int i = 0; i < memberInfoUpdateList.size(); i++)
                    {
                        MemberInfo memberInfo = memberInfoUpdateList.get(i);
                        Integer id = memberInfoUpdateIdList.get(i);

                        member_values.clear();
                        // In 3GPP mode only supplied values are written, so an empty name or a
                        // null priority keeps the stored one; outside it both are written as
                        // given.
                        if (is3GPPMode)
                        {
                            if (!TextUtils.isEmpty(memberInfo.getUserName()))
                            {
                                member_values.put("member_userid", memberInfo.getUserName());
                            }
                            if (memberInfo.getUserPriority() != null)
                            {
                                member_values.put("user_priority", memberInfo.getUserPriority());
                            }
                        }
                        else
                        {
                            member_values.put("member_userid", memberInfo.getUserName());
                            member_values.put("user_priority", memberInfo.getUserPriority());
                        }
                        // Person id and name are written in both modes, even when null.
                        member_values.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                        member_values.put("group_member_person_name", memberInfo.getGroupMemberPersonName());

                        ContentProviderOperation contentProviderOperation =
                            ContentProviderOperation.newUpdate(mGroupMembersUri).withValues(member_values)
                                .withSelection("(_id = ?)", new String[] {String.valueOf(id)}).build();
                        allOperation.add(contentProviderOperation);
                    }

                    // 添加新的成员
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb memberInfoInsertList size :" + memberInfoInsertList.size());
                    ArrayList<ContentValues> valuesSortKeyList = new ArrayList<ContentValues>();
                    for (int i = 0; i < memberInfoInsertList.size(); i++)
                    {
                        MemberInfo memberInfo = memberInfoInsertList.get(i);

                        ContentValues contentValues = new ContentValues();
                        // grpId, already checked to differ from -1, links the new rows to the
                        // group.
                        contentValues.put("group_id", grpId);
                        contentValues.put("member_userid", memberInfo.getUserName());
                        contentValues.put("user_priority", memberInfo.getUserPriority());
                        contentValues.put("member_number", memberInfo.getUserDN());
                        contentValues.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                        contentValues.put("group_member_person_name", memberInfo.getGroupMemberPersonName());
                        valuesSortKeyList.add(contentValues);
                    }

                    // 多线程生成排序键，等待全部任务完成
                    ECLog.i("GroupInfoDb", "---> build sort key start,size is " + valuesSortKeyList.size() + " <---");
                    long timeBuildSortKeyBegin = System.currentTimeMillis();
                    int bulkInsertTempCount = valuesSortKeyList.size();
                    if (bulkInsertTempCount > 0)
                    {
                        // Same countdown-and-wait scheme as saveGroupMemberListToDb, with a new
                        // five-thread pool per group.
                        AtomicInteger groupMemberTaskCount = new AtomicInteger(bulkInsertTempCount);
                        ExecutorService groupMemberSortkeyThreadPool = Executors.newFixedThreadPool(5);
                        for (int i = 0; i < valuesSortKeyList.size(); i++)
                        {
                            groupMemberSortkeyThreadPool.execute(new GroupMemberSortkeyRunable(i, valuesSortKeyList.get(i), groupMemberTaskCount));
                        }
                        synchronized (groupMemberWaitObject)
                        {
                            while (groupMemberTaskCount.get() != 0)
                            {
                                try
                                {
                                    groupMemberWaitObject.wait();
                                }
                                catch (InterruptedException e)
                                {
                                    ECLog.e("GroupInfoDb", e.getMessage());
                                }
                            }
                        }
                        groupMemberSortkeyThreadPool.shutdown();
                    }
                    long timeBuildSortKeyEnd = System.currentTimeMillis();
                    ECLog.i("GroupInfoDb", "---> build sort key end,cost time:" + (timeBuildSortKeyEnd - timeBuildSortKeyBegin) + " <---");

                    // 每480条批量插入一次
                    long startTimeBulkInsert = System.currentTimeMillis();
                    ArrayList<ContentValues> bulkInsertList = new ArrayList<ContentValues>();
                    for (int i = 0; i < valuesSortKeyList.size(); i++)
                    {
                        bulkInsertList.add(valuesSortKeyList.get(i));
                        // Flushes at 480 rows or at the last row; a failed flush keeps its rows in
                        // the list for the next flush.
                        if (bulkInsertList.size() >= 480 || i == valuesSortKeyList.size() - 1)
                        {
                            try
                            {
                                ContentValues[] dataArr = new ContentValues[bulkInsertList.size()];
                                for (int j = 0; j < bulkInsertList.size(); j++)
                                {
                                    dataArr[j] = bulkInsertList.get(j);
                                }
                                contentResolver.bulkInsert(mGroupMembersUri, dataArr);
                                bulkInsertList.clear();
                            }
                            catch (Exception e)
                            {
                                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                            }
                        }
                    }
                    long endTimeBulkInsert = System.currentTimeMillis();
                    long costTimeBulkInsert = endTimeBulkInsert - startTimeBulkInsert;
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb,bulkInsert cost time:" + costTimeBulkInsert);

                }

                // gmetag_version is updated only outside 3GPP mode, selected by the group's _id
                // and queued after its member operations.
                if (!is3GPPMode)
                {
                    ContentValues update_values = new ContentValues();

                    update_values.put("gmetag_version", grpMembersInfo.getGMEtag());

                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb update group, udc return-> GMEtag:" + grpMembersInfo.getGMEtag());

                    ContentProviderOperation contentProviderOperation =
                        ContentProviderOperation.newUpdate(mGroupUri).withValues(update_values).withSelection("_id = ?", new String[] {String.valueOf(grpId)})
                            .build();
                    allOperation.add(contentProviderOperation);
                }
            }
            else
            {
                ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, grpMembersInfo is null");
            }
        }
        // Chunks of 480 across all groups; failures are logged and true is returned regardless.
        while (allOperation.size() > 480)
        {
            opList.clear();
            for (int i = 0; i < 480; i++)
            {
                ContentProviderOperation obj = allOperation.get(0);
                opList.add(obj);
                allOperation.remove(0);
            }
            try
            {
                contentResolver.applyBatch("com.altania.egroups", opList);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        if (allOperation.size() <= 480)
        {
            try
            {
                contentResolver.applyBatch("com.altania.egroups", allOperation);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        return true;
    }
    /**
     * Returns the _id of the first groups row with this number, or -1 when none matches, the
     * cursor is null or the query throws.
     */
    @Override
    public int getGroupIdByGroupDn(ContentResolver contentResolver, String groupDn) {

        ECLog.i("GroupInfoDb", "getGroupIdByGroupDn , groupDn:" + IoUtils.getConfusedText(groupDn));

        Cursor cursorForGroup = null;
        int grpId = -1;

        try {
            String[] projection = new String[] {"_id"};
            String selection = "group_number = ?";

            cursorForGroup = contentResolver.query(mGroupUri,
                    projection,
                    selection,
                    new String[] {groupDn},
                    null);

            if (cursorForGroup == null || cursorForGroup.getCount() == 0 ) {
                ECLog.i("GroupInfoDb", "getGroupIdByGroupDn , cursorForGroup is null or count is 0");
                return grpId;
            }
            cursorForGroup.moveToFirst();
            grpId = cursorForGroup.getInt(cursorForGroup.getColumnIndex("_id"));
            ECLog.i("GroupInfoDb", "getGroupIdByGroupDn , query group"
                    + ",grpId is " + grpId);

        } catch (Exception e) {
            ECLog.e("GroupInfoDb","getGroupIdByGroupDn, query failed!!" + Arrays.toString(e.getStackTrace()));
        } finally {
            if (cursorForGroup != null) {
                cursorForGroup.close();
            }
        }
        return grpId;
    }

    /**
     * Writes gmetag, not gmetag_version, for each number, pairing the two lists by index; the
     * ContentValues holds one key, overwritten on each pass. Chunks of 480; always true.
     */
    @Override
    public boolean saveGroupMemberGmetagsToDb(ContentResolver contentResolver,
            ArrayList<String> needUpdateGroupDn, ArrayList<String> needUpdateGMEtagList) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();
            ContentValues groupMemberOpId_values = new ContentValues();
            String selection = "group_number = ?";
    
            for (int i = 0; i < needUpdateGroupDn.size(); i++) {
                groupMemberOpId_values.put("gmetag", needUpdateGMEtagList.get(i));
                operationList.add(ContentProviderOperation.newUpdate(mGroupUri)
                        .withValues(groupMemberOpId_values)
                        .withSelection(selection, new String[] {needUpdateGroupDn.get(i)})
                        .build());
            }
            // apply the operations in batches of at most 480
            while (operationList.size() > 480) {
                operation.clear();
                for (int i = 0; i < 480; i++) {
                    operation.add(operationList.get(0));
                    operationList.remove(0);
                }
                try {
                    contentResolver.applyBatch("com.altania.egroups", operation);
                } catch (RemoteException e) {
                    ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                } catch (OperationApplicationException e) {
                    ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                }
            }
            if(operationList.size() <= 480) {
                try {
                    contentResolver.applyBatch("com.altania.egroups", operationList);
                } catch (RemoteException e) {
                    ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                } catch (OperationApplicationException e) {
                    ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                }
            }

        return true;
    }

    /**
     * Returns the distinct non-empty numbers of groups with member_count > 0, in cursor order. A
     * RuntimeException returns the numbers gathered so far, and a null cursor gives an empty list.
     */
    @Override
    public ArrayList<String> getHasMemberGrpDnList(ContentResolver contentResolver) {
        Cursor c = null;
        ArrayList<String> groupDN = new ArrayList<String>();
        String[] group_member_projection = new String[] { "_id",
                                                               "group_number",
                                                               "group_member_version",
                                                               "member_count",
                                                             };
        try {
            c = contentResolver.query(mGroupUri, group_member_projection, null,
                    null, null);
            if (c == null) {
                ECLog.e("GroupInfoDb","getHasMemberGrpDnList, fail to query group member view in local db");
            } else {
                if (c.getCount() == 0) {
                    ECLog.i("GroupInfoDb","getHasMemberGrpDnList, no group member in db.");
                } else {
                    c.moveToFirst();
                    c.moveToPrevious();
                    while (c.moveToNext()) {
                        String group_dn = c.getString(c
                                .getColumnIndex("group_number"));
                        int memberCount = c.getInt(c
                                .getColumnIndex("member_count"));
                        ECLog.i("GroupInfoDb",  "getHasMemberGrpDnList, memberCount is " + memberCount + ",group_dn is " +IoUtils.getConfusedText(group_dn));
                        if (memberCount > 0
                                && !TextUtils.isEmpty(group_dn)
                                && !groupDN.contains(group_dn)) {
                            ECLog.i("GroupInfoDb",  "getHasMemberGrpDnList, list add group_dn is : " + IoUtils.getConfusedText(group_dn));
                            groupDN.add(group_dn);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "getHasMemberGrpDnList, query failed!"
                    + Arrays.toString(e.getStackTrace()));
            return groupDN;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ECLog.i("GroupInfoDb", "getHasMemberGrpDnList, groupDN.size() is: " + groupDN.size());
        return groupDN;
    }

    /**
     * Deletes member rows whose group_id is above 0 and returns the provider's count; rows whose
     * group_id is 0, negative or null stay. An exception gives 0.
     */
    @Override
    public int clearGroupMembers(ContentResolver contentResolver) {
        int delete = 0;
        try {
            ECLog.i("GroupInfoDb", "clear all data of table egeroups_members");
            String where = "group_id > ?";
            String[] selectionArgs = new String[] {"0"};
            delete = contentResolver.delete(mGroupMembersUri, where, selectionArgs);
            ECLog.i("GroupInfoDb", "delete return=" + delete);

        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "clearGroupMembers, exception:"+Arrays.toString(e.getStackTrace()));
        }
        return delete;
    }

    /**
     * Three-list form of getHasMemberGrpDNandMemberVersion: it also appends gmetag_version, so all
     * three lists share indexes. Same results: true for an empty table, false for a null cursor or
     * a RuntimeException, with the lists possibly partly filled.
     */
    @Override
    public boolean getHasMemberGrpDNandMemberVersion(ContentResolver contentResolver,
        ArrayList<String> groupDN, ArrayList<Integer> groupMemberVersion, ArrayList<String> GMEtagVersionList) {
        String[] projection = new String[] {
                "_id",
                "group_number",
                "group_member_version",
                "member_count",
                "gmetag_version"};
        Cursor c = contentResolver.query(mGroupUri, projection, null, null, null);
        if (c == null)
        {
        ECLog.e("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,fail to query group member view in local db");
        return false;
        }
        else if (c.getCount() == 0)
        {
        ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,no group member in db.");
        c.close();
        return true;
        }
        ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,cursor count is " + c.getCount() + ".");

        try{
            c.moveToFirst();
            c.moveToPrevious();
            while(c.moveToNext()) {
                String group_dn = c.getString(c.getColumnIndex("group_number"));
                int memberCount = c.getInt(c.getColumnIndex("member_count"));
                ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,memberCount is " + memberCount + ",group_dn is " +IoUtils.getConfusedText(group_dn));
                if (memberCount > 0 && !TextUtils.isEmpty(group_dn) && !groupDN.contains(group_dn)) {
                    ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,list add group_dn is : " + IoUtils.getConfusedText(group_dn));
                    groupDN.add(group_dn);
                    int group_member_version = c.getInt(c.getColumnIndex("group_member_version"));
                    groupMemberVersion.add(group_member_version);
                    String gmetag_version = c.getString(c.getColumnIndex("gmetag_version"));
                    GMEtagVersionList.add(gmetag_version);
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "getHasMemberGrpDNandMemberVersion, query failed!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ECLog.i("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,groupMemberVersion.size() is: " + groupMemberVersion.size()
                + " hasMemberGroupGmetagsInDb.size() is: " + GMEtagVersionList.size()
                + " groupDN.size() is: " + groupDN.size());
        return true;
    }

    /**
     * Sets gmetag_version to "" and group_member_version to -1, the value the version getters also
     * return for missing groups. True when at least one row changed; false when none changed or an
     * exception occurs.
     */
    @Override
    public boolean resetGroupMemberVersionAndEtagVerionToDb(ContentResolver contentResolver,
            String groupDn) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("gmetag_version","");
            contentValues.put("group_member_version", Integer.valueOf(-1));
            String selection = "group_number = ?";
            int update= contentResolver.update(mGroupUri, contentValues, selection, new String[]{groupDn});
            ECLog.i("GroupInfoDb", "resetGroupMemberVersionAndEtagToDb , groupDn:"
                    + IoUtils.getConfusedText(groupDn)
                    + " update result: "+update);

            if (update > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "resetGroupMemberVersionAndEtagVerionToDb,exception:"+Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * The Btrunc reset writes only group_member_version = -1, selecting the CommonUnit prefix plus
     * groupDn exactly, so a row stored without that prefix is not matched.
     */
    @Override
    public boolean resetBtruncGroupMemberVersionAndEtagVerionToDb(ContentResolver contentResolver,
            String groupDn) {
        try {
            String cc = CommonUnit.getInstance().getCountryCode();
            ContentValues contentValues = new ContentValues();
            contentValues.put("group_member_version", Integer.valueOf(-1));
            String selection = "group_number = ?";
            int update= contentResolver.update(EContactsContract.BtruncGroups.CONTENT_URI, contentValues, selection, new String[]{cc+groupDn});
            ECLog.i("GroupInfoDb", "resetBtruncGroupMemberVersionAndEtagVerionToDb , groupDn(has cc code):"
                    + IoUtils.getConfusedText(cc+groupDn)
                    + " update result: "+update);

            if (update > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "resetBtruncGroupMemberVersionAndEtagVerionToDb,exception:"+Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Returns every ecluster_dn in cursor order; a null cursor gives an empty list, and a
     * RuntimeException partway keeps what was read.
     */
    @Override
    public ArrayList<String> getClusterDnListFromDb(ContentResolver contentResolver) {
        ArrayList<String> clusterDnList = new ArrayList<String>();

        String[] projection = new String[]{"ecluster_dn"};
        Cursor cursor = contentResolver.query(EContactsContract.ECluster.CONTENT_URI,
                projection, null, null, null);

        if (cursor == null) {
            return clusterDnList;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.moveToPrevious();

                while (cursor.moveToNext()) {
                    String clusterDn = cursor.getString(cursor.getColumnIndex(
                            "ecluster_dn"));
                    clusterDnList.add(clusterDn);
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "Exception in getClusterDnListFromDb " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clusterDnList;
    }

    /**
     * Adds the listed groups to the default cluster without removing existing member rows. The
     * default cluster's id is read, or the cluster is created when missing, dataset1 is reset to
     * "0", and one member row with sort flag "-1" is inserted per number. Returns false when no
     * positive id can be obtained or a chunk fails.
     */
    @Override
    public boolean addGroupToDefaultCluster(ContentResolver contentResolver, ArrayList<String> groupDNList) {
        ECLog.i("GroupInfoDb", "addGroupToDefaultCluster");
        ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        long clusterId = getDetaultClusterId(contentResolver);
        if(clusterId <= 0L) {
            ECLog.i("GroupInfoDb", "addGroupToDefaultCluster,query default ecluster is null, create a new default cluster");
            // insertDefaultECluster returns 0 on failure, which the next check turns into false.
            clusterId = insertDefaultECluster(contentResolver);
        }
        if(clusterId <= 0L) {
            ECLog.i("GroupInfoDb", "addGroupToDefaultCluster,query default ecluster is null,  return.");
            return false;
        }
        values.clear();
        values.put("dataset1","0");
        String selection = "ecluster_dn = ? ";
        cpoList.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI)
                .withValues(values)
                .withSelection(selection, new String[] {"0"})
                .build());
        for(int i=0; i < groupDNList.size(); i++) {
            values.clear();
            values.put("ecluster_id", Long.valueOf(clusterId));
            values.put("cluster_dn", "0");
            // Sort flag "-1" for every group added here.
            values.put("ecluster_member_sort_flag", "-1");
            values.put("group_dn", groupDNList.get(i));
            cpoList.add(ContentProviderOperation.newInsert(
                EContactsContract.EClusterMembers.CONTENT_URI)
                    .withValues(values)
                    .build());
        }
        while (cpoList.size() > 480) {
            batch.clear();
            for (int i = 0; i < 480; i++) {
                batch.add(cpoList.get(0));
                cpoList.remove(0);
            }
            try {
                contentResolver.applyBatch(
                        "com.altania.ecluster", batch);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        if(cpoList.size() <= 480) {
            try {
                contentResolver.applyBatch(
                        "com.altania.ecluster", cpoList);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the _id of the dn "0" cluster as text and parses it; 0 when the row is missing, the
     * query throws or the text is not a number.
     */
    private long getDetaultClusterId(ContentResolver contentResolver) {
        Cursor cursor = null;
        String clusterId = "";
        try {
            String selection = "ecluster_dn = ? ";
            cursor = contentResolver.query(
                    EContactsContract.ECluster.CONTENT_URI, null, selection,
                    new String[] {"0"}, null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb", "getDetaultClusterId,query default ecluster is null");
            } else {
                cursor.moveToFirst();
                clusterId = cursor.getString(cursor.getColumnIndex("_id"));
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(TextUtils.isEmpty(clusterId)) {
            return 0;
        }
        long clusterID = 0;
        try {
            clusterID = Long.parseLong(clusterId);
        } catch (NumberFormatException e) {
            ECLog.e("getDetaultClusterId NumberFormatException:" + e.getMessage());
        }
        return clusterID;
    }

    /**
     * Appends member rows for the given clusters, keeping all existing rows; ecluster_id is looked
     * up by dn and is null for an unknown dn. Returns false when the ECluster table is empty or
     * unreadable, or when a chunk fails.
     */
    @Override
    public boolean addClusterMembersListToDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList) {

        ECLog.i("GroupInfoDb", "addClusterMembersListToDb Members = " + clusterMembersInfoList.size());
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();
        ContentValues memberValues = new ContentValues();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(EContactsContract.ECluster.CONTENT_URI,
                    new String[] {"_id","ecluster_dn"}, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb", "addClusterMembersListToDb: cursor is 0 or null ,cann't get cluster_id ");
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    int clusterId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String clusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                    eClusterMap.put(clusterDn, clusterId);
                }while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb","addClusterMembersListToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (ClusterMembersInfo clusterMemberInfo : clusterMembersInfoList) {

            memberValues.put("ecluster_id", eClusterMap.get(clusterMemberInfo.getClusterDN()));
            memberValues.put("cluster_dn", clusterMemberInfo.getClusterDN());
            memberValues.put("group_dn", clusterMemberInfo.getGroupDN());
            memberValues.put("ecluster_member_sort_flag", clusterMemberInfo.getGroupSortFlag());

            operationList.add(ContentProviderOperation.newInsert(
                            EContactsContract.EClusterMembers.CONTENT_URI)
                            .withValues(memberValues).build());
            ECLog.i("GroupInfoDb",
                    "saveClusterMembersListToDb: insert clustermember: " + IoUtils.getConfusedText(clusterMemberInfo.getClusterDN()));
        }
        while (operationList.size() > 480) {
            operation.clear();
            for (int i = 0; i < 480; i++) {
                operation.add(operationList.get(0));
                operationList.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.ecluster", operation);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        if (operationList.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster", operationList);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
                return false;
            }
        }

        return true;
    }

    /**
     * Inserts a dn "0" cluster and returns the id parsed from the returned URI; 0 when the URI is
     * null or an exception occurs. Unlike insertDefaultEClusterWithoutCurGrp, it does not set
     * current_ecluster.
     */
    @Override
    public long insertDefaultECluster(ContentResolver contentResolver) {
        try {
            ContentValues ecluster_values = new ContentValues();
            ecluster_values.put("ecluster_dn", "0");
            ecluster_values.put("ecluster_name", "default ecluster");
            ecluster_values.put("ecluster_modify_id", "0");
            ecluster_values.put("dataset1", "0");
            Uri uri = contentResolver.insert(EContactsContract.ECluster.CONTENT_URI, ecluster_values);

            if (uri != null) {
                long clusterId = ContentUris.parseId(uri);
                ECLog.i("GroupInfoDb", "insertDefaultECluster,clusterId is " + clusterId);
                return clusterId;
            } else {
                ECLog.i("GroupInfoDb", "insertDefaultECluster fail , uri is null");

            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "insertDefaultECluster,exception:"+Arrays.toString(e.getStackTrace()));
        }
        return 0;
    }

    /**
     * Returns the named column of the first property row, or "" when the table has no row or
     * reading fails.
     */
    @Override
    public String getGroupPropertyFromDb(ContentResolver contentResolver, String columnName) {
        String groupProperty = "";
        Cursor cursor = null;

        try {
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;  //no need SORT

            cursor = contentResolver.query(EContactsContract.GroupsProperty.CONTENT_URI, projection, selection,
                    selectionArgs, sortOrder);
            if (null != cursor && (cursor.getCount() != 0)) {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(columnName);
                groupProperty = cursor.getString(columnIndex);
                ECLog.i("GroupInfoDb", "getGroupPropertyFromDb : columnName is " + columnName +
                        ", groupProperty is " + IoUtils.getConfusedText(groupProperty));
                return groupProperty;
            } else {
                ECLog.i("GroupInfoDb", "getGroupPropertyFromDb : cursor is null or size  is 0. retrun false");
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "exception caught in getGroupPropertyFromDb, is " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return groupProperty;
    }

    /**
     * All group_dn values of the cluster member table in cursor order, repeats kept.
     */
    @Override
    public ArrayList<String> getGroupDnListExistInClusterMemberDb(ContentResolver contentResolver) {

        ArrayList<String> result = new ArrayList<String>();

        String[] projection = new String[] { "group_dn" };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;  //no need SORT

        Cursor cursor = contentResolver.query(
                EContactsContract.EClusterMembers.CONTENT_URI, projection, selection, selectionArgs,
                sortOrder);

        try {
            if (null != cursor && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                cursor.moveToPrevious();

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex("group_dn");
                    String grpdn = cursor.getString(columnIndex);
                    result.add(grpdn);
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "Exception in getGroupDnListExistInClusterMemberDb " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor){
                cursor.close();
                cursor = null;}
        }

        return result;
    }

    /**
     * Btrunc counterpart of saveIncrementGroupBasicInfoListToDb. Deletions target the prefixed
     * number in the Btrunc group and Btrunc cluster member tables. Additions are split into
     * updates and inserts by comparing prefixed forms against getBtruncGrpdnFromDb, and both write
     * the prefix plus getGroupDN(). When deletions were given, Btrunc clusters left without member
     * rows are then deleted and processImplicitBtruncECluster recomputes their flags. Always
     * returns true.
     */
    @Override
    public boolean saveBtruncPocIncrementGroupBasicInfoListToDb(ContentResolver contentResolver,
                                                                ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
                                                                ArrayList<GroupBasicInfo> addGroupBasicInfoList) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operationsClusterMember = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        String cc = CommonUnit.getInstance().getCountryCode();
        ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb");

        // Delete some groups
        if (null != deleteGroupBasicInfoList && deleteGroupBasicInfoList.size() > 0) {
            for (GroupBasicInfo deleteInfo : deleteGroupBasicInfoList) {

                if (null != deleteInfo) {
                    if (!TextUtils.isEmpty(deleteInfo.getGroupDN())) {
                        String groupDN = deleteInfo.getGroupDN();
                        String groupDnHasCC;
                        // Prefix added unless the number already starts with it. Example with
                        // prefix "+P": "123" becomes "+P123" and "+P123" stays.
                        if (groupDN.indexOf(cc) == 0) {
                            groupDnHasCC = groupDN;
                        } else {
                            groupDnHasCC = cc + groupDN;
                        }

                        ContentProviderOperation operation = ContentProviderOperation.newDelete(
                                EContactsContract.BtruncGroups.CONTENT_URI)
                                .withSelection("group_number = ?",
                                        new String[] { groupDnHasCC }).build();
                        operations.add(operation);

                        ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb: delete group: " +
                                IoUtils.getConfusedText(groupDnHasCC));

                        // delete from cluster member table
                        ContentProviderOperation operationClusterMember = ContentProviderOperation
                                .newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                                .withSelection("group_dn = ?",
                                        new String[] { groupDnHasCC }).build();
                        operationsClusterMember.add(operationClusterMember);
                        ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb: delete cluster members "
                                + "info which group dn is: " + IoUtils.getConfusedText(groupDnHasCC));
                    }
                }
            }
        }

        // Insert group
        ArrayList<String> btruncGrpnumInDb = getBtruncGrpdnFromDb(contentResolver);
        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb().getServerCapForScanSwitchFromDb(contentResolver);
        ArrayList<GroupBasicInfo> updateGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        ArrayList<GroupBasicInfo> insertGroupBasicInfoList = new ArrayList<GroupBasicInfo>();

        if (null != addGroupBasicInfoList && addGroupBasicInfoList.size() > 0) {
            for (GroupBasicInfo group : addGroupBasicInfoList) {
                insertGroupBasicInfoList.add(group);
            }
            ContentValues grpInfovalues = new ContentValues();
            if (btruncGrpnumInDb.size() > 0) {
                for (String groupdnNoCC : btruncGrpnumInDb) {
                    // getBtruncGrpdnFromDb strips the prefix, so it is added back to compare both
                    // sides in the same prefixed form.
                    String groupdnHasCC = cc + groupdnNoCC;
                    for (GroupBasicInfo group : insertGroupBasicInfoList) {
                        // A null incoming number is compared as "", which then becomes the bare
                        // prefix.
                        String groupDN = null == group.getGroupDN() ? "" : group.getGroupDN();
                        String insertGroupDnHasCC;
                        if (groupDN.indexOf(cc) == 0) {
                            insertGroupDnHasCC = groupDN;
                        } else {
                            insertGroupDnHasCC = cc + groupDN;
                        }

                        if (groupdnHasCC.equals(insertGroupDnHasCC)) {
                            updateGroupBasicInfoList.add(group);
                            insertGroupBasicInfoList.remove(group);
                            break;
                        }
                    }
                }
            }

            // Save new group
            ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb , insert size=" +
                    insertGroupBasicInfoList.size());

            for (GroupBasicInfo group : insertGroupBasicInfoList) {
                if (group.getGroupType() == 255) {
                    group.setIsImplicitgroup(1);;
                }
                grpInfovalues.clear();
                grpInfovalues.put("group_number", cc + group.getGroupDN());
                grpInfovalues.put("group_name", group.getGroupName());
                grpInfovalues.put("group_type", group.getGroupType());
                grpInfovalues.put("dataset1", group.getIsImplicitgroup());
                grpInfovalues.put("group_member_opid", group.getGroupMemberUpdateId());
                grpInfovalues.put("group_owner", group.getGroupOwner());
                grpInfovalues.put("ban_scan_edit", group.getIsBanScanEdit());
                ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb newInsert, BAN_SCAN_EDIT  is: "
                        + group.getIsBanScanEdit());

                ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb GroupOwner is: " +
                        IoUtils.getConfusedText(group.getGroupOwner()));
                ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb newInsert, ImplicitGroup is " +
                        group.getIsImplicitgroup());
                // Same two scannable rules as the plain increment save.
                if ((group.getIsImplicitgroup() == 1) && (group.getGroupType() != 255))
                {
                    grpInfovalues.put("scannable", true);
                }
                if (!isScanSwitchCap) {
                    if (group.getGroupType() == 3) {
                        grpInfovalues.put("scannable", true);
                    }
                }
                operations.add(ContentProviderOperation.newInsert(
                        EContactsContract.BtruncGroups.CONTENT_URI).withValues(grpInfovalues)
                        .build());
                ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb: insert group: " +
                        IoUtils.getConfusedText(cc + group.getGroupDN()));
            }


            // Update groups which has record in database
            ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb , update size=" +
                    updateGroupBasicInfoList.size());

            for (GroupBasicInfo group : updateGroupBasicInfoList) {
                if (group.getGroupType() == 255) {
                    group.setIsImplicitgroup(1);;
                }
                grpInfovalues.clear();
                grpInfovalues.put("group_number", cc + group.getGroupDN());
                grpInfovalues.put("group_name", group.getGroupName());
                grpInfovalues.put("group_type", group.getGroupType());
                grpInfovalues.put("dataset1", group.getIsImplicitgroup());
                grpInfovalues.put("group_member_opid", group.getGroupMemberUpdateId());
                grpInfovalues.put("group_owner", group.getGroupOwner());
                grpInfovalues.put("ban_scan_edit", group.getIsBanScanEdit());
                ECLog.i("GroupInfoDb", " saveBtruncPocIncrementGroupBasicInfoListToDb Update ,BAN_SCAN_EDIT  is: "
                        + group.getIsBanScanEdit());

                ECLog.i("GroupInfoDb", " Update GroupOwner  is: " + IoUtils.getConfusedText(group.getGroupOwner())
                        + "GroupDN " + IoUtils.getConfusedText(group.getGroupDN()));

                ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb Update, ImplicitGroup is " +
                        group.getIsImplicitgroup());
                if ((group.getIsImplicitgroup() == 1) && (group.getGroupType() != 255))
                {
                    grpInfovalues.put("scannable", true);
                }

                if (!isScanSwitchCap) {
                    if (group.getGroupType() == 3) {
                        grpInfovalues.put("scannable", true);
                    }
                }

                operations.add(ContentProviderOperation
                        .newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                        .withValues(grpInfovalues)
                        .withSelection("group_number = ?",
                                new String[] { cc + group.getGroupDN() })
                        .build());
                ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb: update group: " +
                        IoUtils.getConfusedText(cc + group.getGroupDN()));
            }

        }

        // Start process operations, at most 480 in one batch
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.egroups",
                        maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        // Group operations go first, on the group authority, in chunks of 480.
        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.egroups", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb",Arrays.toString(e.getStackTrace()));
            }
        }


        // Start process cluster member operations
        while (operationsClusterMember.size() > 480) {
            // Btrunc cluster member deletes follow on the cluster authority, in their own chunks
            // of 480.
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operationsClusterMember.get(0));
                operationsClusterMember.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.ecluster",
                        maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        if (operationsClusterMember.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster", operationsClusterMember);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        // delete and update cluster table
        if (null != deleteGroupBasicInfoList && deleteGroupBasicInfoList.size() > 0) {
            // do while (false) so that break can leave the block
            Cursor clusterIdHasMembersCursor = null;
            String clusterIdHasMembersJoinOne = "";
            do {
                try {
                    clusterIdHasMembersCursor = contentResolver.query(
                            EContactsContract.BtruncEClusterMembers.CONTENT_URI,
                            new String[] { "ecluster_id" }, null, null, null);
                    if (null == clusterIdHasMembersCursor
                            || 0 == clusterIdHasMembersCursor.getCount()) {
                        // the member table is empty, the whole ecluster table will be deleted.
                        ECLog.i("GroupInfoDb", "clusterIdHasMembersCursor is null or count is 0");
                        // break leaves the do-block and the finally still closes the cursor; the
                        // empty join then deletes every Btrunc cluster.
                        break;
                    }
                    ECLog.i("GroupInfoDb", "clusterIdHasMembersCursor count = "
                            + clusterIdHasMembersCursor.getCount());
                    // calc the ecluster id join distinct
                    ArrayList<String> clusterIdHasMembersList = new ArrayList<String>();
                    clusterIdHasMembersCursor.moveToFirst();
                    clusterIdHasMembersCursor.moveToPrevious();
                    while (clusterIdHasMembersCursor.moveToNext()) {
                        int eclusterIdLcolumnIndex = clusterIdHasMembersCursor
                                .getColumnIndex("ecluster_id");
                        int eclusterIdInt = clusterIdHasMembersCursor
                                .getInt(eclusterIdLcolumnIndex);
                        String eclusterIdString = String.valueOf(eclusterIdInt);
                        if (!clusterIdHasMembersList.contains(eclusterIdString)) {
                            clusterIdHasMembersList.add(eclusterIdString);
                        }
                    }
                    if (clusterIdHasMembersList.size() <= 0) {
                        break;
                    }
                    for (String clusterId : clusterIdHasMembersList) {
                        if (TextUtils.isEmpty(clusterIdHasMembersJoinOne)) {
                            clusterIdHasMembersJoinOne += clusterId;
                        } else {
                            clusterIdHasMembersJoinOne += ("," + clusterId);
                        }
                    }
                } catch (Exception e) {
                    ECLog.e("GroupInfoDb",
                            "clusterIdHasMembersCursor, query failed!!"
                                    + Arrays.toString(e.getStackTrace()));
                } finally {
                    if (null != clusterIdHasMembersCursor){
                        clusterIdHasMembersCursor.close();
                        clusterIdHasMembersCursor = null;}
                }
            } while (false);
            if (!TextUtils.isEmpty(clusterIdHasMembersJoinOne)) {
                ECLog.i("GroupInfoDb",
                        "saveBtruncPocIncrementGroupBasicInfoListToDb: need delete ecluster not in:"
                                + IoUtils.getConfusedText(clusterIdHasMembersJoinOne));
                // Keeps only Btrunc clusters whose _id still appears in a member row.
                contentResolver.delete(EContactsContract.BtruncECluster.CONTENT_URI, "_id"
                        + " not in (" + clusterIdHasMembersJoinOne + ")", null);

            } else {
                ECLog.i("GroupInfoDb",
                        "saveBtruncPocIncrementGroupBasicInfoListToDb: clusterIdHasMembersJoinOne is emptry"
                                + ", so delete all cluster");
                contentResolver.delete(EContactsContract.BtruncECluster.CONTENT_URI, null, null);
            }

            ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb: call processImplicitBtruncECluster to set cluster implicit status");
            EcontactFactory.getInstance().getGroupInfoDb().processImplicitBtruncECluster(contentResolver);
        }

        return true;
    }

    /**
     * Every Btrunc ecluster_dn in cursor order; a null cursor gives an empty list.
     */
    @Override
    public ArrayList<String> getBtruncClusterDnListFromDb(ContentResolver contentResolver) {

        ArrayList<String> result = new ArrayList<String>();

        String[] projection = new String[] { "ecluster_dn" };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;  //no need SORT

        Cursor cursor = contentResolver.query(
                EContactsContract.BtruncECluster.CONTENT_URI, projection, selection, selectionArgs,
                sortOrder);

        try {
            if (null != cursor && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                cursor.moveToPrevious();

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex("ecluster_dn");
                    String clusterDn = cursor.getString(columnIndex);
                    result.add(clusterDn);
                }
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "Exception in getBtruncClusterDnListFromDb " + e.toString());
        } finally {
            if (null != cursor){
                cursor.close();
                cursor = null;}
        }

        return result;
    }

    /**
     * Insert the btrunc eCluster member list.
     *
     * @param contentResolver content resolver
     * @param clusterMembersInfoList cluster member infos
     * @return whether insert successed
     */
    @Override
    public boolean addBtruncClusterMembersListToDb(
            ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        // Appends Btrunc cluster member rows as given and keeps existing rows; unlike
        // saveBtruncClusterMembersListToDb, the group dn is stored without adding the prefix.
        // Returns false when the Btrunc cluster table is empty or unreadable, or when a chunk
        // fails.
        ECLog.i("GroupInfoDb", "addBtruncClusterMembersListToDb Members = "
                + clusterMembersInfoList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();
        ContentValues memberValues = new ContentValues();
        int clusterId = 0;
        String clusterDn = "";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI, new String[] {
                "_id", "ecluster_dn" },
                null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb",
                        "addBtruncClusterMembersListToDb: cursor is 0 or null ,cann't get cluster_id ");
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    clusterId = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    clusterDn = cursor.getString(cursor
                            .getColumnIndex("ecluster_dn"));
                    eClusterMap.put(clusterDn, clusterId);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoDb", "addBtruncClusterMembersListToDb, query failed!!"
                    + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (ClusterMembersInfo clusterMemberInfo : clusterMembersInfoList) {
            memberValues.put("ecluster_id",
                    eClusterMap.get(clusterMemberInfo.getClusterDN()));
            memberValues.put("cluster_dn",
                    clusterMemberInfo.getClusterDN());
            memberValues.put("group_dn",
                    clusterMemberInfo.getGroupDN());
            memberValues.put("ecluster_member_sort_flag",
                    clusterMemberInfo.getGroupSortFlag());
            operations.add(ContentProviderOperation.newInsert(
                    EContactsContract.BtruncEClusterMembers.CONTENT_URI).withValues(memberValues).build());
            ECLog.i("GroupInfoDb", "addBtruncClusterMembersListToDb: insert clustermember: "
                    + IoUtils.getConfusedText(clusterMemberInfo.getClusterDN()));
        }
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.ecluster", maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return true;
    }

    /**
     * Add the given group dns to the btrunc default cluster.
     *
     * @param contentResolver contentResolver
     * @param groupDNList group dn list
     * @return if add succeed
     */
    @Override
    public boolean addBtruncGroupToDefaultCluster(
            ContentResolver contentResolver,
            ArrayList<String> groupDNList) {
        // Adds groups to the Btrunc default cluster, creating it when missing. Existing member
        // rows stay, dataset1 is reset to "0", and each number is stored as given with sort flag
        // "-1". Returns false when no positive id is available or a chunk fails.
        ECLog.i("GroupInfoDb", "addBtruncGroupToDefaultCluster");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        long defaultClusterId = getBtruncDetaultClusterId(contentResolver);
        if(defaultClusterId <= 0) {
            ECLog.i("GroupInfoDb", "addBtruncGroupToDefaultCluster,query default ecluster is null, create a new default cluster");
            defaultClusterId = insertBtruncDefaultECluster(contentResolver);
        }
        if (defaultClusterId <= 0) {
            ECLog.i("GroupInfoDb", "addBtruncGroupToDefaultCluster,query default ecluster is null,  return.");
            return false;
        }
        // Reset dataset1 of the default cluster (dn "0").
        values.clear();
        values.put("dataset1", "0");
        String selection = "ecluster_dn = ? ";
        operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
            .withValues(values).withSelection(selection, new String[] {"0"}).build());

        for (int i=0; i<groupDNList.size(); i++)
        {
            values.clear();
            values.put("ecluster_id", defaultClusterId);
            values.put("cluster_dn", "0");
            values.put("ecluster_member_sort_flag", "-1");
            values.put("group_dn", groupDNList.get(i));
            operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI).withValues(values).build());
        }
        while (operations.size() > 480) {
            maxOperations.clear();
            for (int i = 0; i < 480; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                contentResolver.applyBatch("com.altania.ecluster", maxOperations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        if (operations.size() <= 480) {
            try {
                contentResolver.applyBatch("com.altania.ecluster", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                return false;
            }
        }
        return true;

    }

    /**
     * insert default clusterdn "0" into btrunc table.
     *
     * @param contentResolver contentResolver
     * @return if insert succed return clusterid, else return 0;
     */
    @Override
    public long insertBtruncDefaultECluster(ContentResolver contentResolver) {
        // Inserts the Btrunc dn "0" cluster without the current flag and returns its parsed id; 0
        // on a null URI or an exception.
        try
        {
            ContentValues ecluster_values = new ContentValues();
            ecluster_values.put("ecluster_dn", "0");
            ecluster_values.put("ecluster_name", "default ecluster");
            ecluster_values.put("ecluster_modify_id", "0");
            ecluster_values.put("dataset1", "0");

            Uri uri = contentResolver.insert(EContactsContract.BtruncECluster.CONTENT_URI,
                                             ecluster_values);

            if (uri != null) {
                long clusterId = ContentUris.parseId(uri);
                ECLog.i("GroupInfoDb", "insertBtruncDefaultECluster,clusterId is " + clusterId);
                return clusterId;
            } else {
                ECLog.i("GroupInfoDb","insertBtruncDefaultECluster fail , uri is null");
            }
        } catch(Exception e) {
            ECLog.e("GroupInfoDb", "insertBtruncDefaultECluster,exception:" + Arrays.toString(e.getStackTrace()));
        }
        return 0;
    }

    /**
     * Same as getDetaultClusterId but on the Btrunc cluster table: the text _id is parsed to a
     * long, giving 0 when it is missing or not a number.
     */
    private long getBtruncDetaultClusterId(ContentResolver contentResolver) {
        String clusterId = "";
        Cursor cursor = null;
        String selection = "ecluster_dn = ? ";
        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI,
                    null,selection,new String [] {"0"},null);
            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                clusterId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            else {
                ECLog.i("GroupInfoDb", "getBtruncDetaultClusterId,query default ecluster is null");
            }
        }
        catch(RuntimeException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(clusterId)) {
            return 0;
        }

        long id = 0;
        try {
            id = Long.parseLong(clusterId);
        } catch (NumberFormatException e) {
            ECLog.e("getBtruncDetaultClusterId NumberFormatException:" + e.getMessage());
        }
        return id;
    }

    /**
     * @param contentResolver contentResolver
     * @return the arraylist of group dns which exist in the btrunc cluster members table
     */
    @Override
    public ArrayList<String> getBtruncGroupDnListExistInClusterMemberDb(ContentResolver contentResolver)
    {
        // All group_dn values of the Btrunc member table, repeats kept; an empty list for a null
        // cursor.
        ArrayList<String> groupDnListExistInClusterMember = new ArrayList<String>();
        Cursor cursor = null;
        String[] projection = new String[] {"group_dn"};
        cursor = contentResolver.query(EContactsContract.BtruncEClusterMembers.CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            try {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        String groupDn = cursor.getString(cursor.getColumnIndex("group_dn"));
                        groupDnListExistInClusterMember.add(groupDn);
                    }
                }
            } catch (RuntimeException e) {
                ECLog.e("GroupInfoDb", "Exception in getBtruncGroupDnListExistInClusterMemberDb " + Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return groupDnListExistInClusterMember;
    }

    /**
     * @param contentResolver contentResolver
     * @return get current cluster dn and group dn
     */
    @Override
    public HashMap<String, String> getCurrentClusterAndGroup(ContentResolver contentResolver) {
        // Plain-table entry point; the map comes back keyed by the column names "ecluster_dn" and
        // "current_egroup".
        Uri clusterUri = EContactsContract.ECluster.CONTENT_URI;
        String clusterDnFieldNameInCluster = "ecluster_dn";
        String groupDnFieldNameInCluster = "current_egroup";
        String currentFlagFieldNameInCluster = "current_ecluster";
        return getCurrentClusterAndGroup(contentResolver, clusterUri, clusterDnFieldNameInCluster,
                groupDnFieldNameInCluster, currentFlagFieldNameInCluster);
    }

    /**
     * @param contentResolver contentResolver
     * @return get current cluster dn and group dn
     */
    @Override
    public HashMap<String, String> getBtruncCurrentClusterAndGroup(
            ContentResolver contentResolver) {
        // Btrunc entry point; the current group comes back as stored, prefix included.
        ECLog.i("GroupInfoDb", "getBtruncCurrentClusterAndGroup");
        Uri clusterUri = EContactsContract.BtruncECluster.CONTENT_URI;
        String clusterDnFieldNameInCluster = "ecluster_dn";
        String groupDnFieldNameInCluster = "current_egroup";
        String currentFlagFieldNameInCluster = "current_ecluster";
        return getCurrentClusterAndGroup(contentResolver, clusterUri, clusterDnFieldNameInCluster,
                groupDnFieldNameInCluster, currentFlagFieldNameInCluster);
    }

    /**
     * @param contentResolver contentResolver
     * @param clusterUri cluster uri
     * @param clusterDnFieldNameInCluster cluster dn field name
     * @param groupDnFieldNameInCluster group dn field name in cluster
     * @param currentFlagFieldNameInCluster current flag field name
     * @return cluster and group name
     */
    private HashMap<String, String> getCurrentClusterAndGroup(ContentResolver contentResolver,
            Uri clusterUri,
            String clusterDnFieldNameInCluster,
            String groupDnFieldNameInCluster,
            String currentFlagFieldNameInCluster) {
        // Reads the first cluster row whose current flag equals "1" and returns its dn and current
        // group under their column names. An empty map, never null, comes back when no row is
        // current or the query fails.
        ECLog.i("GroupInfoDb", "getCurrentClusterAndGroup");
        String currentClusterDn;
        String currentGroupDn;
        Cursor cursor = null;
        HashMap<String, String> currentData = new HashMap<String, String>();

        try {

            String[] projection = new String[] {
                    clusterDnFieldNameInCluster, groupDnFieldNameInCluster
            };
            String selection = currentFlagFieldNameInCluster + " = ?";
            String[] selectionArgs = {"1"};
            cursor = contentResolver.query(clusterUri, projection, selection, selectionArgs, null);

            if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb",
                        "getCurrentClusterAndGroup : cursor is null or closed or size is 0. return.");
                return currentData;
            }
            cursor.moveToFirst();

            currentClusterDn = cursor.getString(cursor.getColumnIndex(clusterDnFieldNameInCluster));
            currentGroupDn = cursor.getString(cursor.getColumnIndex(groupDnFieldNameInCluster));

            ECLog.i("GroupInfoDb", "getCurrentClusterAndGroup : currentClusterDn : "
                    + IoUtils.getConfusedText(currentClusterDn) + " , currentGroupDn : "
                    + IoUtils.getConfusedText(currentGroupDn));

            currentData.put(clusterDnFieldNameInCluster, currentClusterDn);
            currentData.put(groupDnFieldNameInCluster, currentGroupDn);

        } catch (Exception e) {
            ECLog.e("GroupInfoDb",
                    "getCurrentClusterAndGroup, exception : " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return currentData;

    }

    /**
     * @param contentResolver contentResolver
     * @param clusterDn cluster dn
     * @param groupDn group dn
     */
    @Override
    public void setCurrentClusterAndGroup(ContentResolver contentResolver,
            String clusterDn,
            String groupDn) {
        // Plain tables use an empty prefix, so groupDn is written as given.
        Uri clusterUri = EContactsContract.ECluster.CONTENT_URI;
        String clusterDnFieldNameInCluster = "ecluster_dn";
        String groupDnFieldNameInCluster = "current_egroup";
        String currentFlagFieldNameInCluster = "current_ecluster";
        Uri groupUri = EContactsContract.Groups.CONTENT_URI;
        String groupDnFieldNameInGroup = "group_number";
        String currentFlagFieldNameInGroup = "current_group";
        String cc = "";
        setCurrentClusterAndGroup(contentResolver, clusterUri, clusterDnFieldNameInCluster,
                groupDnFieldNameInCluster, currentFlagFieldNameInCluster, groupUri,
                groupDnFieldNameInGroup, currentFlagFieldNameInGroup, clusterDn, groupDn, cc);
    }

    /**
     * @param contentResolver contentResolver
     * @param clusterDn cluster dn
     * @param groupDn group dn
     */
    @Override
    public void setBtruncCurrentClusterAndGroup(ContentResolver contentResolver,
                                                String clusterDn,
                                                String groupDn) {
        // Btrunc tables take the prefix from CountryCodeUtils.getCountryCode, and it is added to
        // groupDn when missing.
        Uri clusterUri = EContactsContract.BtruncECluster.CONTENT_URI;
        String clusterDnFieldNameInCluster = "ecluster_dn";
        String groupDnFieldNameInCluster = "current_egroup";
        String currentFlagFieldNameInCluster = "current_ecluster";
        Uri groupUri = EContactsContract.BtruncGroups.CONTENT_URI;
        String groupDnFieldNameInGroup = "group_number";
        String currentFlagFieldNameInGroup = "current_group";
        String cc = CountryCodeUtils.getCountryCode();
        setCurrentClusterAndGroup(contentResolver, clusterUri, clusterDnFieldNameInCluster,
                groupDnFieldNameInCluster, currentFlagFieldNameInCluster, groupUri,
                groupDnFieldNameInGroup, currentFlagFieldNameInGroup, clusterDn, groupDn, cc);
    }

    /**
     * @param contentResolver contentResolver
     * @param clusterUri cluster uri
     * @param clusterDnFieldNameInCluster cluster dn field name in cluster
     * @param groupDnFieldNameInCluster group dn field name in cluster
     * @param currentFlagFieldNameInCluster current flag field name in cluster
     * @param groupUri group uri
     * @param groupDnFieldNameInGroup group dn field name in group
     * @param currentFlagFieldNameInGroup current flag field name in group
     * @param clusterDn cluster dn
     * @param groupDn group dn
     * @param cc cc
     */
    private void setCurrentClusterAndGroup(ContentResolver contentResolver,
            Uri clusterUri,
            String clusterDnFieldNameInCluster,
            String groupDnFieldNameInCluster,
            String currentFlagFieldNameInCluster,
            Uri groupUri,
            String groupDnFieldNameInGroup,
            String currentFlagFieldNameInGroup,
            String clusterDn,
            String groupDn,
            String cc) {
        // Makes one cluster and one group current. Null inputs become "" and the prefix is added
        // to groupDn when missing. The cluster table then gets two updates in one batch and the
        // group table two in another: every other current row is reset first, then the target row
        // is set. Example: with cluster K current holding group g, switching to L and h clears K,
        // sets L with h, clears g and sets h.
        if (null == clusterDn) {
            clusterDn = "";
        }
        if (null == groupDn) {
            groupDn = "";
        }
        ECLog.i("GroupInfoDb",
                "setCurrentClusterAndGroup, clusterDn : " + IoUtils.getConfusedText(clusterDn)
                + " , groupDn : " + IoUtils.getConfusedText(groupDn)
                + " , cc:" + IoUtils.getConfusedText(cc));
        if (!TextUtils.isEmpty(cc) && !groupDn.startsWith(cc)) {
            groupDn = cc + groupDn;
            ECLog.i("GroupInfoDb",
                    "setCurrentClusterAndGroup, add cc prefix in front of groupDn. groupDn : "
                    + IoUtils.getConfusedText(groupDn));
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Reset current group and current flag of the other current clusters.
        ContentValues cvClusterRst = new ContentValues();
        // The reset selects only rows that are current and not the target, so the target row is
        // never cleared and set in the same pass.
        cvClusterRst.put(groupDnFieldNameInCluster, "");
        cvClusterRst.put(currentFlagFieldNameInCluster, "0");
        operations.add(ContentProviderOperation.newUpdate(clusterUri)
                .withValues(cvClusterRst)
                .withSelection(clusterDnFieldNameInCluster + " != ? AND "
                        + currentFlagFieldNameInCluster + " = ?", new String[] {
                        clusterDn, "1"
                }).build());

        // Set current group and current flag in cluster table.
        ContentValues cvClusterSet = new ContentValues();
        cvClusterSet.put(groupDnFieldNameInCluster, groupDn);
        cvClusterSet.put(currentFlagFieldNameInCluster, "1");
        operations.add(ContentProviderOperation.newUpdate(clusterUri)
                .withValues(cvClusterSet)
                .withSelection(clusterDnFieldNameInCluster + " = ?", new String[] {
                        clusterDn
                }).build());
        ECLog.i("GroupInfoDb", "setCurrentClusterAndGroup, operations size: " + operations.size());
        // The cluster and group tables are written by separate applyBatch calls on different
        // authorities.
        ContentProviderApplyBatchUtils.applyBatch("com.altania.ecluster", contentResolver,
                operations, 480);

        ArrayList<ContentProviderOperation> groupOperations = new ArrayList<>();

        // Reset current flag of the other current groups in group table.
        ContentValues cvGroupRst = new ContentValues();
        cvGroupRst.put(currentFlagFieldNameInGroup, "0");
        groupOperations.add(ContentProviderOperation.newUpdate(groupUri)
                .withValues(cvGroupRst)
                .withSelection(groupDnFieldNameInGroup + " != ? AND "
                        + currentFlagFieldNameInGroup + " = ?", new String[] {
                        groupDn, "1"
                }).build());

        // Set current flag in group table.
        ContentValues cvGroupSet = new ContentValues();
        cvGroupSet.put(currentFlagFieldNameInGroup, "1");
        // A groupDn that matches no row still clears every other current group, leaving no group
        // current.
        groupOperations.add(ContentProviderOperation.newUpdate(groupUri)
                .withValues(cvGroupSet)
                .withSelection(groupDnFieldNameInGroup + " = ?", new String[] {
                        groupDn
                }).build());
        ECLog.i("GroupInfoDb",
                "setCurrentClusterAndGroup, groupOperations size: " + groupOperations.size());
        ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver,
                groupOperations, 480);
    }

    /**
     * @param contentResolver contentResolver
     * @return get ecluster update status
     */
    @Override
    public int getEclusterUpdateStatus(ContentResolver contentResolver) {
        // Plain status URI with the update_status column.
        Uri statusUri = Uri.withAppendedPath(
                EContactsContract.ECLUSTER_UPDATE_STATUS_AUTHORITY_URI, "updatestatus");
        String updateStatusFieldName = "update_status";
        return getEclusterUpdateStatus(contentResolver, statusUri, updateStatusFieldName);
    }

    /**
     * @param contentResolver contentResolver
     * @return get btrunc ecluster update status
     */
    @Override
    public int getBtruncEclusterUpdateStatus(ContentResolver contentResolver) {
        ECLog.i("GroupInfoDb", "getBtruncEclusterUpdateStatus");
        // Btrunc status URI with its own column name.
        Uri statusUri = EContactsContract.BtruncEClusterUpdateStatus.CONTENT_URI;
        String updateStatusFieldName = "btrunc_cluster_update_status";
        return getEclusterUpdateStatus(contentResolver, statusUri, updateStatusFieldName);
    }

    /**
     * Returns the status column of the first row. When there is no row, the cursor is null or
     * closed, or reading throws, the starting value 1 is returned.
     */
    private int getEclusterUpdateStatus(ContentResolver contentResolver, Uri uriOfUpdateStatus,
            String fieldOfUpdateStatus) {
        Cursor cursor = null;
        int updateStatus = 1; // 置为更新态
        try {
            // 查询库，取到更新状态标志位
            cursor = contentResolver.query(uriOfUpdateStatus, null, null, null, null);
            if (null == cursor || cursor.isClosed() || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb", "getEclusterUpdateStatus, cursor is null or is closed or count is 0.");
                return updateStatus;
            } else if (cursor.moveToFirst()) {
                updateStatus = cursor.getInt(cursor.getColumnIndex(fieldOfUpdateStatus));
                ECLog.i("GroupInfoDb", "getEclusterUpdateStatus, updatestatus = " + IoUtils.getConfusedText(String.valueOf(updateStatus)));
                return updateStatus;
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "getEclusterUpdateStatus, exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateStatus;
    }

    /**
     * Numbers of groups with ban_scan_edit = 1, read through the EgroupsColumns name; an empty
     * list for a null, closed or empty cursor.
     */
    @Override
    public ArrayList<String> getBanScanEditGroupList(ContentResolver contentResolver) {
        ArrayList<String> resultList = new ArrayList<>();
        String[] searchColumn = new String[]{GroupInfoDb.EgroupsColumns.GROUP_NUMBER};
        String ban_scan_edit = "ban_scan_edit = ?";
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = contentResolver.query(mGroupUri, searchColumn, ban_scan_edit, selectionArgs, null);
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            ECLog.e("GroupInfoDb", "getBanScanEditGroupList, " + "cursor is null or cursor is closed or count is 0.");
            return resultList;
        }

        try {
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext()) {
                String groupDN = cursor.getString(cursor.getColumnIndex(GroupInfoDb.EgroupsColumns.GROUP_NUMBER));
                resultList.add(groupDN);
            }
        } finally {
            cursor.close();
        }

        ECLog.e("GroupInfoDb", "getBanScanEditGroupList, " + "banScanEditGroupList : " + IoUtils.getConfusedText(resultList));
        return resultList;
    }

    /**
     * 去掉BtruncGroups表中重复的group_number
     */
    @Override
    public void btruncGroupDeduplication(ContentResolver resolver) {
        // Sorted by group_owner in descending order, so for each number the row with the greatest
        // owner comes first and is kept, and every later row with that number is deleted by _id.
        // Example: rows (5, "P1", owner "b") and (2, "P1", owner "a") keep 5 and delete 2. Rows
        // with a null number count as one number too.
        Cursor cursor = resolver.query(EContactsContract.BtruncGroups.CONTENT_URI, null, null, null, "group_owner DESC ");
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (cursor != null && !cursor.isClosed()) {
                ECLog.i("GroupInfoDb", "btruncGroupDeduplication, "
                        + "cursor count \uff1a" + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                cursor.moveToFirst();
                cursor.moveToPrevious();
                HashSet<String> groupNumberSet = new HashSet<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String groupNumber = cursor.getString(cursor.getColumnIndex("group_number"));
                    if (groupNumberSet.contains(groupNumber)) {
                        ops.add(ContentProviderOperation.newDelete(EContactsContract.BtruncGroups.CONTENT_URI).withSelection("_id = ?", new String[]{String.valueOf(id)}).build());
                        ECLog.i("GroupInfoDb", "btruncGroupDeduplication, "
                                + "duplicate number : " + IoUtils.getConfusedText(groupNumber)
                                + " , id : " + IoUtils.getConfusedText(String.valueOf(id)));
                    } else {
                        groupNumberSet.add(groupNumber);
                    }
                }

                if (ops.size() > 0) {
                    ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", resolver, ops, 480);
                }

                ECLog.i("GroupInfoDb", "btruncGroupDeduplication, "
                        + "after duplicate number : " + IoUtils.getConfusedText(new ArrayList<>(groupNumberSet)));
            }

        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "btruncGroupDeduplication, exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Column names of the groups table. getBanScanEditGroupList reads GROUP_NUMBER from here,
     * while the other methods use the same literals directly. The class is inner and non-static,
     * but its compile-time constants are reached through the class name without an instance.
     */
    public class EgroupsColumns {
        public static final String SCANNABLE = "scannable";

        public static final String GROUP_NAME = "group_name";

        public static final String GROUP_TYPE = "group_type";

        public static final String LAST_SCANNBLE = "last_scannable";

        public static final String GROUP_NUMBER = "group_number";

        public static final String GROUP_VERSION = "group_version";

        public static final String GROUP_OWNER = "group_owner";

        public static final String RELEASE_SESSION_PERMISSION = "release_session_permission";

        public static final String GMETAG = "gmetag";

        public static final String GMETAG_VERSION = "gmetag_version";

        public static final String DATASET1 = "dataset1";

        public static final String DATASET2 = "dataset2";

        public static final String GROUP_MEMBER_OPID = "group_member_opid";

        public static final String GROUP_MEMBER_VERSION = "group_member_version";

        public static final String _ID = "_id";

        public static final String GROUP_OWNER_PERSON_ID = "group_owner_person_id";

        public static final String GROUP_OWNER_PERSON_NAME = "group_owner_person_name";

        public static final String SCANNABLE_DIRTY = "scannable_dirty";

        public static final String BAN_SCAN_EDIT = "ban_scan_edit";
    }

    /**
     * Column names of the member table; MEMBER_USER_NAME maps to member_userid, the column the
     * save methods compare as a member's name.
     */
    public class EgroupsMembersColumns {
        public static final String GROUP_ID = "group_id";
        public static final String DATASET1 = "dataset1";
        public static final String DATASET2 = "dataset2";
        public static final String SORT_KEY = "sort_key";
        public static final String SORT_KEY_ALT = "sort_key_alt";
        public static final String USER_PRIORITY = "user_priority";
        public static final String PHONEBOOK_LABEL = "phonebook_label";
        public static final String PHONEBOOK_BUCKET = "phonebook_bucket";
        public static final String MEMBER_USER_NAME = "member_userid";
        public static final String _ID = "_id";
        public static final String GROUP_MEMBER_PERSON_ID = "group_member_person_id";
        public static final String GROUP_MEMBER_PERSON_NAME = "group_member_person_name";
        public static final String MEMBER_NAME = "member_name";
        public static final String MEMBER_NUMBER = "member_number";

    }

    /**
     * Column names of the cluster table.
     */
    public class ClusterColumns {
        public static final String CLUSTER_MODFIY_ID = "ecluster_modify_id";

        public static final String ECLUSTER_SORT_FLAG = "ecluster_sort_flag";

        public static final String CLUSTER_NAME = "ecluster_name";

        public static final String CLUSTER_DN = "ecluster_dn";

        public static final String DATASET1 = "dataset1";

        public static final String _ID = "_id";

    }

    /**
     * Column names of the cluster member table.
     */
    public class ClusterMembersColumns {
        public static final String CLUSTER_ID = "ecluster_id";

        public static final String GROUP_DN = "group_dn";

        public static final String CLUSTER_DN = "cluster_dn";

        public static final String CLUSTER_MEMBER_SORT_FLAG = "ecluster_member_sort_flag";

        public static final String _ID = "_id";
    }

    /**
     * Rethrows thrown unchanged, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and thrown
        // leaves as it is. Callers write throw rethrow$(x). T is then inferred as
        // RuntimeException, so no checked exception needs declaring, and the throw keyword marks
        // the end of control flow at the call site.
        throw (T) thrown;
    }
}
