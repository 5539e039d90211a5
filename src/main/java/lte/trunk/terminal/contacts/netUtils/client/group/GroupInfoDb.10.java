package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Reads and writes group rows through the content provider, sending group changes to the group
 * authority and cluster-member changes to the cluster authority, in batches of at most 480
 * operations.
 */
public class GroupInfoDb implements GroupInfoDbInterface {

    /**
     * Group table URI, the provider authority URI with "groups" appended. Inserts, updates and
     * deletes below all target it.
     */
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI,
            "groups");

    /**
     * 获取本地数据库中的扫描组dn
     * 
     * @param contentResolver cr
     * @return 扫描组dn
     */
    @Override
    public ArrayList<String> getBtruncScanGrpdnFromDb(ContentResolver contentResolver) {
        // Returned even when the query fails, so callers always get a list and never null.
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
            // Moving to the first row and then one step back puts the cursor before the first row.
            // The moveToNext loop then visits every row, and an empty cursor simply runs no
            // iterations.
            c.moveToFirst();
            c.moveToPrevious();
            while (c.moveToNext()) {
                String groupDN = c.getString(
                        c.getColumnIndex("group_number"));
                ECLog.i("GroupInfoDb",
                        "getBtruncScanGrpdnFromDb ,the group number is " + IoUtils
                                .getConfusedText(groupDN));
                // Every occurrence of the country code is removed, not only a leading one. With
                // code "86", "8612345" becomes "12345", and "1862" becomes "12".
                if (groupDN.contains(cc)) {
                    groupDN = groupDN.replace(cc, "");
                }
                ECLog.i("GroupInfoDb",
                        "getBtruncScanGrpdnFromDb ,replace the group number is " + IoUtils
                                .getConfusedText(groupDN));
                scanGrpInLocalDb.add(groupDN);
            }
        } finally {
            // Closed in finally so the cursor is released even if a row read throws.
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
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Cluster-member deletes are kept apart from group operations because each list is applied
        // to a different authority.
        ArrayList<ContentProviderOperation> operationsClusterMember = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        ECLog.i("GroupInfoDb", "saveIncrementGroupBasicInfoListToDb");
        /**
         * 删除操作
         */
        if ((deleteGroupBasicInfoList != null) && (deleteGroupBasicInfoList.size() > 0)) {
            for (GroupBasicInfo deleteInfo : deleteGroupBasicInfoList) {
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
        // The deletes queued above have not been applied yet. A DN that is in both the delete list
        // and the add list is therefore still found here and goes to the update path, which runs
        // after its delete in the same batch.
        ArrayList<String> grpnumInDb = getGrpdnFromDb(contentResolver);
        Boolean isScanSwitchCap = EcontactFactory.getInstance()
                .getGroupInfoDb().getServerCapForScanSwitchFromDb(contentResolver);
        ArrayList<GroupBasicInfo> updateGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        ArrayList<GroupBasicInfo> insertGroupBasicInfoList = new ArrayList<GroupBasicInfo>();

        /**
         * 新增操作
         */
        if ((addGroupBasicInfoList != null) && (addGroupBasicInfoList.size() > 0)) {
            // Copied into a new list so the caller's add list is not shrunk by the removals below.
            for (GroupBasicInfo group : addGroupBasicInfoList) {
                insertGroupBasicInfoList.add(group);
            }

            // A single ContentValues is reused and cleared before each group. Otherwise a key such
            // as scannable set for one group would carry over to the next.
            ContentValues grpInfovalues = new ContentValues();
            // 已在Db中的组改为更新
            if (grpnumInDb.size() > 0) {
                // For each DN already in the database, only the first matching entry in the add
                // list becomes an update. A second entry with the same DN stays an insert.
                for (String groupdn : grpnumInDb) {
                    for (GroupBasicInfo group : insertGroupBasicInfoList) {
                        if (groupdn.equals(group.getGroupDN())) {
                            updateGroupBasicInfoList.add(group);
                            insertGroupBasicInfoList.remove(group);
                            // Breaking right after remove keeps the for-each loop from iterating a
                            // list it has just modified, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
            ECLog.i("GroupInfoDb", "saveIncrementGroupBasicInfoListToDb , insert size=" +
                    insertGroupBasicInfoList.size());
            for (GroupBasicInfo group : insertGroupBasicInfoList) {
                // Type 0xFF always marks the group implicit. This changes the caller's
                // GroupBasicInfo object.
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
                // Implicit groups are made scannable unless their type is 0xFF, so groups forced
                // implicit above are not made scannable here. When scannable is left out, an
                // insert gets the column default and an update keeps the stored value.
                if (1 == group.getIsImplicitgroup()
                        && 0xFF != group.getGroupType()) {
                    grpInfovalues.put("scannable", true);
                }

                // When the stored server capability for the scan switch is false, type 3 groups
                // are always made scannable.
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
            // Uses the same column rules as inserts but matches the existing row by group_number.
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
            // A failed batch is only logged. Later batches still run and the method still returns
            // true.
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

        // Cluster-member deletes run only after all group operations have been sent.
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
        // Cluster cleanup runs whenever the delete list is non-empty, even if every entry was
        // skipped for a null or empty DN.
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
                    while (clusterIdHasMembersCursor.moveToNext()) {
                        // Ids are read as ints, so the joined list inlined into the delete
                        // selection contains only numbers and commas. For ids 3, 5 and 3 it
                        // becomes "3,5".
                        eClusterId = clusterIdHasMembersCursor.getInt(
                                clusterIdHasMembersCursor
                                        .getColumnIndex("ecluster_id"));
                        eClusterIdString = String.valueOf(eClusterId);
                        // Duplicates are skipped because many members share one cluster.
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
                contentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
                        "_id not in"
                                + " ("
                                + clusterIdHasMembersJoinOne + ")",
                        null);
            } else {
                // With no member rows left, every cluster is deleted.
                ECLog.i("GroupInfoDb",
                        "saveIncrementGroupBasicInfoListToDb: clusterIdHasMembersJoinOne is emptry, so delete all cluster");
                contentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
                        null,
                        null);
            }
            ECLog.i("GroupInfoDb",
                    "saveIncrementGroupBasicInfoListToDb: call processImplicitECluster to set cluster implicit status");
            // Called only after the cluster deletes, so implicit status is worked out from the
            // clusters that remain.
            EcontactFactory.getInstance().getGroupInfoDb().processImplicitECluster(
                    contentResolver);
        }
        // Always true. Batch and delete outcomes are not reflected in the result.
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
        int index;
        try {
            // Null lists are treated as empty. A null version list paired with a non-empty DN list
            // then fails the size check.
            if (null == groupDnList) {
                groupDnList = new ArrayList<String>();
            }
            if (null == gMEtagVersionList) {
                gMEtagVersionList = new ArrayList<String>();
            }
            // An empty DN list returns false without touching the database.
            if (groupDnList.size() <= 0) {
                ECLog.i("GroupInfoDb", "saveGroupGMEtagVersionsToDb: groupDnList is no data");
                return false;
            }
            // DNs and versions are paired by index, so the two lists must have the same length.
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
                // Only gmetag_version is written. The other columns of the matched row are left
                // unchanged.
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
            // True once all batches have been sent, whether or not each one succeeded.
            return true;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "saveGroupGMEtagVersionsToDb, update failed!!"
					+ e.getMessage());
            return false;
        }
    }

}
