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

/**
 * Reads and writes group rows through the content provider under DbUtils.AUTHORITY_URI, using
 * group_number as the key for each group.
 */
public class GroupInfoDb implements GroupInfoDbInterface {

    private static final String TAG = "GroupInfoDb";

    private static final boolean DBG = true;

    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");

    private static final Uri mGroupsPropertyUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsproperty");

    private static final Object groupMemberWaitObject = new Object();

    /**
     * Largest number of operations sent in one applyBatch call.
     */
    private static final int MAX_OPERATION_TIMES = 480;

    private static final int BROADCAST_GROUP_TYPE = 0xff;

    private static final int IMPLICIT_GROUP = 1;

    private static final int DYNAMIC_GROUP_TYPE = 3;

    private final String SCANSWITCH_VALUE_ON = "ON";

    private final String SCANSWITCH_VALUE_OFF = "OFF";

    private final String SERVER_CAP_VALUE = "1";

    private final String NO_SERVER_CAP_VALUE = "0";

    @Override
    public boolean saveGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> groupBasicInfoList) {
        ECLog.i(TAG, "saveGroupBasicInfoListToDb, groupCount = " + groupBasicInfoList.size());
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
        // The code below removes matched groups from this list, so it works on a copy and leaves
        // the caller's list as it was.
        groupListFromUdc.addAll(groupBasicInfoList);

        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb()
                .getServerCapForScanSwitchFromDb(contentResolver);
        ECLog.i(TAG, "saveGroupBasicInfoListToDb, isScanSwitchCap is " + isScanSwitchCap);

        String[] projection = {"group_number"};

        Cursor c = contentResolver.query(mGroupUri, projection, null, null, null);
        if(c == null){
            ECLog.e(TAG, "fail to query grouplist in local db");
            return false;
        }
        try {
            // moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
            // loop below visits every row. On an empty cursor the loop simply never runs.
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
            for (String groupdn : grpInLocalDb) {
                // The break right after remove stops the iteration before the modified list is
                // touched again, which avoids a ConcurrentModificationException. A DN the server
                // sends twice is matched only once, so its second copy stays in groupListFromUdc.
                for (GroupBasicInfo group : groupListFromUdc) {
                    if (groupdn.equals(group.getGroupDN())) {
                        isExisted = true;
                        grpUpdate.add(group);
                        groupListFromUdc.remove(group);
                        break;
                    }
                }
                if (!isExisted) {
                    grpDelete.add(groupdn);
                }
                isExisted = false;
            }
        }

        // Deletes are queued first, then updates, then inserts. Batching keeps this order, so
        // every delete runs before any update or insert.
        for (String s : grpDelete) {
            operations.add(ContentProviderOperation.newDelete(mGroupUri)
                    .withSelection("group_number = ?", new String[] {s})
                    .build());
            if (DBG) {
                ECLog.i(TAG, "saveGroupBasicInfoListToDb: delete group: " + IoUtils.getConfusedText(s));
            }

        }
        // One ContentValues object is reused for every group. It is cleared at the top of each
        // loop because "scannable" is only put conditionally and must not carry over from the
        // previous group.
        ContentValues grpInfovalues = new ContentValues();
        for (GroupBasicInfo group : grpUpdate) {
            // A broadcast group (0xff) is forced to be implicit before the values are built, so
            // dataset1 stores 1 for it.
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
            // Broadcast groups are left out here even though they were just made implicit.
            // "scannable" is only ever set to true. When it is not put, an update leaves the
            // stored value unchanged.
            if (1 == group.getIsImplicitgroup() && BROADCAST_GROUP_TYPE != group.getGroupType()) {
                grpInfovalues.put("scannable", true);
            }
            // When the server lacks the scan switch capability, dynamic groups (type 3) are always
            // made scannable.
            if (!isScanSwitchCap && DYNAMIC_GROUP_TYPE == group.getGroupType()) {
                grpInfovalues.put("scannable", true);
            }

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
            for(int i=0;i<MAX_OPERATION_TIMES;i++){
                // Taking from index 0 keeps the delete, update, insert order across batches.
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                contentResolver.applyBatch(
                        "com.altania.egroups",
                        maxOperations);

            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        // The loop above only exits when at most MAX_OPERATION_TIMES operations remain, so this
        // branch always runs. It runs even when no operations are left at all.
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
        // Only a null cursor from the first query returns false. A batch that fails is logged, and
        // the method still returns true.
        return true;
    }

    /**
     * Returns group_member_version from the first row matching grpNumber. Returns -1 when no row
     * matches, when the cursor is null, or when the query throws a RuntimeException.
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
}
