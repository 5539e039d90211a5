package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class GroupInfoDb implements GroupInfoDbInterface {

    /**
     * Reads a column from the first row of the group property table. It returns "" when there is
     * no row or when the read throws, for example on an unknown column name.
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
                // Only the first row is read, and any further rows are ignored.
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

    @Override
    public ArrayList<String> getGroupDnListExistInClusterMemberDb(ContentResolver contentResolver) {

        ArrayList<String> result = new ArrayList<String>();

        String[] projection = new String[] { "group_dn" };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;  //no need SORT

        // The query runs outside the try, so exceptions it throws reach the caller.
        Cursor cursor = contentResolver.query(
                EContactsContract.EClusterMembers.CONTENT_URI, projection, selection, selectionArgs,
                sortOrder);

        try {
            if (null != cursor && (cursor.getCount() > 0)) {
                // Moving to the first row and then back one step places the cursor before the
                // first row. The moveToNext loop then visits every row, starting with the first.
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
     * Applies an incremental change list. Each listed deletion removes the group and its cluster
     * member rows. Each addition becomes an update when its DN already exists in the table and an
     * insert otherwise. Clusters that no longer have any members are then pruned. Batch failures
     * are logged and the method still returns true.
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
                        // indexOf(cc) == 0 is a prefix test: a DN that already starts with the
                        // country code is used as is, otherwise the code is prepended. With cc
                        // "7", DN "123" becomes "7123" and "7123" stays "7123". This keeps the
                        // delete selection matching the stored group_number.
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
                // Matches are removed from this copy, so the caller's addGroupBasicInfoList is
                // left unchanged.
                insertGroupBasicInfoList.add(group);
            }
            ContentValues grpInfovalues = new ContentValues();
            if (btruncGrpnumInDb.size() > 0) {
                for (String groupdnNoCC : btruncGrpnumInDb) {
                    // Both sides of the match carry the country code, so stored and incoming DNs
                    // compare in the same form.
                    String groupdnHasCC = cc + groupdnNoCC;
                    for (GroupBasicInfo group : insertGroupBasicInfoList) {
                        String groupDN = null == group.getGroupDN() ? "" : group.getGroupDN();
                        String insertGroupDnHasCC;
                        if (groupDN.indexOf(cc) == 0) {
                            insertGroupDnHasCC = groupDN;
                        } else {
                            insertGroupDnHasCC = cc + groupDN;
                        }

                        if (groupdnHasCC.equals(insertGroupDnHasCC)) {
                            updateGroupBasicInfoList.add(group);
                            // Removing from the list that the inner for-each is walking is only
                            // safe because the loop breaks right after. Continuing the iteration
                            // would throw ConcurrentModificationException.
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
                // Type 255 groups are always stored as implicit. The scannable rule below excludes
                // 255, so these groups get scannable only through the type-3 rule.
                if (group.getGroupType() == 255) {
                    group.setIsImplicitgroup(1);;
                }
                // One ContentValues is reused for every group. Clearing it stops a "scannable" set
                // for the previous group from leaking into this one.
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
                // Implicit groups of any type other than 255 are marked scannable.
                if ((group.getIsImplicitgroup() == 1) && (group.getGroupType() != 255))
                {
                    grpInfovalues.put("scannable", true);
                }
                // Without the server's scan-switch capability, type 3 groups are always scannable.
                // When the capability is present, this flag is left for the server to decide.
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
                // Same value rules as the insert path, so an updated row ends in the same state a
                // fresh insert would.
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

                // Rows are matched by cc + DN, the same form the insert writes.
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
            // Operations are applied in chunks of at most 480. For example, 1000 operations run as
            // 480, 480 and then 40. A failed chunk is only logged, and the remaining chunks still
            // run.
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

        // After the loop at most 480 operations remain, so this branch always applies the
        // remainder.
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
            // Any break ends this block with the id string still empty, which sends control to the
            // delete-all branch. An exception in the query has the same effect.
            do {
                try {
                    clusterIdHasMembersCursor = contentResolver.query(
                            EContactsContract.BtruncEClusterMembers.CONTENT_URI,
                            new String[] { "ecluster_id" }, null, null, null);
                    if (null == clusterIdHasMembersCursor
                            || 0 == clusterIdHasMembersCursor.getCount()) {
                        // the member table is empty, the whole ecluster table will be deleted.
                        ECLog.i("GroupInfoDb", "clusterIdHasMembersCursor is null or count is 0");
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
                        // Ids are read as ints and written back as decimal text, so only digits
                        // and commas go into the "not in" clause.
                        int eclusterIdInt = clusterIdHasMembersCursor
                                .getInt(eclusterIdLcolumnIndex);
                        String eclusterIdString = String.valueOf(eclusterIdInt);
                        // Several member rows can share one cluster, so ids are de-duplicated. For
                        // example, rows 3, 5, 3 give "3,5".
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
                // Keeps only the clusters that are still referenced by at least one member row.
                contentResolver.delete(EContactsContract.BtruncECluster.CONTENT_URI, "_id"
                        + " not in (" + clusterIdHasMembersJoinOne + ")", null);

            } else {
                ECLog.i("GroupInfoDb",
                        "saveBtruncPocIncrementGroupBasicInfoListToDb: clusterIdHasMembersJoinOne is emptry"
                                + ", so delete all cluster");
                contentResolver.delete(EContactsContract.BtruncECluster.CONTENT_URI, null, null);
            }

            ECLog.i("GroupInfoDb", "saveBtruncPocIncrementGroupBasicInfoListToDb: call processImplicitBtruncECluster to set cluster implicit status");
            // Implicit status is recomputed after pruning, so it reflects only the clusters that
            // remain.
            EcontactFactory.getInstance().getGroupInfoDb().processImplicitBtruncECluster(contentResolver);
        }

        return true;
    }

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
                // The cursor is placed before the first row, so the loop includes row one.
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

}
