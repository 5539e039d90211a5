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
import java.util.HashMap;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * 群组模块本地db操作
 */
public class GroupInfoDb implements GroupInfoDbInterface {
    // 群组表Uri
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    // 群成员表Uri
    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI,
            "groupsmembers");

    /**
     * Deletes the listed members of one group. The group's row _id is looked up by group number
     * first, since member rows refer to it by group_id. Returns false if no group row is found or
     * the lookup throws; a failed batch is only logged and still returns true.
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
            // Only the first matching group row is used when several share the number.
            cursor.moveToFirst();
            group_id = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "deleteMemberListFromDb, query failed!!"
                    + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            // The cursor is closed here on every path, including the early return when no row
            // matches.
            if (cursor != null) {
                cursor.close();
            }
        }
        ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoList =
                dynamicGroupMembers.getMemberInfoList();
        // Members are removed by group_id plus number, so the same number in other groups is left
        // alone.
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
     * Clears the shared group tables first, then the Btrunc copy only in Btrunc mode. Always
     * returns true.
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
     * Syncs the Btrunc group table with the list from Udc. Local groups found in the list are
     * updated, local groups missing from it are deleted, and listed groups with no local row are
     * inserted. Numbers are compared ignoring the country code. Deletes, updates and inserts are
     * queued in that order and applied in batches of at most 480.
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
        // Works on a copy so matched entries can be removed without changing the caller's list.
        groupListFromUdc.addAll(groupBasicInfoList);
        Boolean isScanSwitchCap = (EcontactFactory.getInstance()
                .getGroupInfoDb().getServerCapForScanSwitchFromDb(cr));//能力开关-是否支持群组扫描
        ECLog.i("GroupInfoDb", "saveBtruncGroupBasicInfoListToDb, isScanSwitchCap is " + isScanSwitchCap);

        String[] projection = {
                "group_number"
        };
        String cc = CommonUnit.getInstance().getCountryCode();
        Cursor c = cr
                .query(EContactsContract.BtruncGroups.CONTENT_URI, projection, null, null, null);
        // If the local table is empty or unreadable, nothing is deleted or updated and every Udc
        // group is inserted.
        if (c == null || c.isClosed() || c.getCount() <= 0) {
            ECLog.e("GroupInfoDb",
                    "saveBtruncGroupBasicInfoListToDb,fail to query grouplist in local db");
        } else {
            try {
                c.moveToFirst();
                // Stepping back before the first row lets the while loop visit every row, the
                // first one included.
                c.moveToPrevious();
                while (c.moveToNext()) {
                    String groupDN = null;
                    // A row whose column read fails leaves groupDN null and is dropped by the
                    // empty check below.
                    try {
                        groupDN = c.getString(c.getColumnIndex("group_number"));
                    } catch (Exception e) {
                        ECLog.e("GroupInfoDb",
                                "saveBtruncGroupBasicInfoListToDb, query grouplist exception:", e);
                    }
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
                // Numbers containing "+" have the country code stripped before comparing, so a
                // cc-prefixed local row and a bare Udc number count as the same group. replace
                // drops every occurrence of cc, not only a prefix. For example, with cc "+1",
                // "+15" becomes "5" and matches Udc "5".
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
                    if (groupdn.equals(groupDnFromUdc)) {
                        isExisted = true;
                        grpUpdate.add(group);
                        // Removing inside the for-each is followed at once by break, so the
                        // iterator never advances after the change. Each Udc entry can match only
                        // one local row, and whatever stays in groupListFromUdc afterwards is
                        // inserted as new.
                        groupListFromUdc.remove(group);
                        break;
                    }
                }
                // isExisted is reset for every local row. An unmatched row is queued for deletion
                // in its stripped form.
                if (!isExisted) {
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
            if (!groupDnNeedDelete.contains("+")) {
                grpDn = cc + groupDnNeedDelete;
            } else {
                grpDn = groupDnNeedDelete;
            }
            // Rows may be stored with or without the country code, so the delete matches both
            // forms. grpDelete holds stripped numbers, so cc is added back first: "5" gives grpDn
            // "+15" and grpDnNoCC "5".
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
            // The same ContentValues is reused for every group; clearing it keeps keys such as
            // scannable from carrying over from the previous group.
            grpInfovalues.clear();
            String grpDn = null;
            if (!group.getGroupDN().contains("+")) {
                grpDn = cc + group.getGroupDN();
            } else {
                grpDn = group.getGroupDN();
            }
            String grpDnNoCC = grpDn.replace(cc, "");
            // The row is rewritten with the cc-prefixed number, so a row stored as "5" holds "+15"
            // after this update.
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
            // scannable is only ever set to true here. When neither condition holds the key is
            // left out, so an update keeps the stored value and an insert does not set it.
            if (group.getIsImplicitgroup() == 1) {
                grpInfovalues.put("scannable", Boolean.valueOf(true));
            }

            // Type-3 groups are forced scannable only when the server lacks the scan-switch
            // capability.
            if ((!isScanSwitchCap) && group.getGroupType() == 3) {
                grpInfovalues.put("scannable", Boolean.valueOf(true));
            }
            operations.add(ContentProviderOperation
                    .newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                    .withValues(grpInfovalues)
                    .withSelection("group_number = ?  or group_number = ?",
                            new String[]{grpDn, grpDnNoCC}).build());
        }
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
            maxOperations.clear();
            // Takes the 480 oldest operations from the front, so deletes still run before updates
            // and inserts. Each batch is applied by its own call; a failed batch is logged and the
            // later batches still run. For 1000 operations the batches are 480, 480 and 40.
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
        // After the loop at most 480 remain, so this always runs, even with no operations left.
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
        // Returns true even when a batch failed; failures are only logged.
        return true;
    }

    /**
     * Syncs the Btrunc cluster table with the list from Udc, matching on the exact ecluster_dn
     * with no country-code handling. Unlike the group sync, all operations go in one batch and the
     * result tells whether it was applied.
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
        // An empty Btrunc cluster table means a first fill. The current group and current cluster
        // flag are read from the shared ECluster table so they can be carried over onto the
        // inserted rows.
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
                    // A current group without "+" gets the country code prepended, matching how
                    // group numbers are stored; empty values are kept as read.
                    if (!TextUtils.isEmpty(currentGrp)) {
                        clusterInfo.setCurrentGroup(
                                currentGrp.contains("+") ? currentGrp : (cc + currentGrp));
                    } else {
                        clusterInfo.setCurrentGroup(currentGrp);
                    }
                    // If an ecluster_dn repeats, the last row read wins.
                    clusterInfoHashMapFormEclusterDb.put(eclusterDn, clusterInfo);
                }
            }
            if (eclusterCursor != null) {
                eclusterCursor.close();
            }
            ECLog.i("GroupInfoDb", "saveBtruncClusterInfoListToDb,clusterInfoHashMapFormEclusterDb size is " + clusterInfoHashMapFormEclusterDb.size());
        }else {
            // do-while is safe here because getCount() was checked to be above zero.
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
                    // Same remove-then-break pattern as the group sync; each Udc cluster matches
                    // at most one local row.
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
                // Happens only on a first fill and only for clusters that had a row in the shared
                // table. Updates never write current_egroup or current_ecluster, so later syncs
                // leave them as they are.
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
            // Returns true only when the batch is applied; either exception leads to false.
            cr.applyBatch("com.altania.ecluster", operations);
            return true;
        } catch (RemoteException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        return false;
    }
}
