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
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Writes group and cluster data through ContentResolver batches. Cluster and member rows go to the
 * "ecluster" authority, group rows to the "egroups" authority.
 */
public class GroupInfoDb implements GroupInfoDbInterface {

    @Override
    public boolean saveBtruncClusterMembersListToDb(ContentResolver contentResolver,
        ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        ECLog.i("GroupInfoDb", "saveBtruncClusterMembersListToDb Members = " + clusterMembersInfoList.size());

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();

        ContentValues define = new ContentValues();

        // The delete-all is the first operation, so it runs in the first batch. Because each chunk
        // is applied by its own applyBatch call, a failure in a later chunk leaves the delete and
        // the earlier inserts in place while the method returns false.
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

            // No operation has been applied yet here, so returning false leaves the member table
            // as it was.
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

                    // Keyed by cluster DN. If two rows share a DN, the later row's id wins.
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
            // A member whose cluster DN is not in the map gets a null ecluster_id.
            define.put("ecluster_id",
                eClusterMap.get(memberInfo.getClusterDN()));

            // Every iteration puts the same four keys, so no value from the previous member is
            // left in the reused ContentValues.
            define.put("cluster_dn", memberInfo.getClusterDN());

            // A DN containing "+" is stored as is, and any other DN gets the country code
            // prepended. With code "+49", "1001" becomes "+491001", while "+491001" stays
            // unchanged.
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
            // Takes the first 480 operations from the head, so batches are applied in the order
            // the operations were built. For example, 1000 operations go out as 480, 480 and then
            // 40.
            maxOperations.clear();

            int i = 0;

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

        // After the loop at most 480 operations remain, so this branch always runs. Here the list
        // always holds at least the delete.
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

        // A failure is only logged, so the caller cannot tell whether the default cluster exists.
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
            if ((cursor == null) || (cursor.getCount() == 0)) {
                ECLog.i("GroupInfoDb", "insertGroupToBtruncDefaultCluster,query default btrunc ecluster failed, return");
                return false;
            }

            // Only the first row with DN "0" supplies the id used for every inserted member.
            cursor.moveToFirst();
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

        // The delete has no selection, so it removes the member rows of every cluster, not just
        // the default one.
        operations.add(ContentProviderOperation
            .newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI).build());

        int i = 0;

        while (i < groupDNList.size()) {
            values.clear();
            values.put("ecluster_id", defaultClusterId);
            values.put("cluster_dn", "0");
            // Same prefix rule as the cluster members: a DN with "+" is kept, otherwise the
            // country code is prepended.
            String grpDn = groupDNList.get(i).contains("+")
                ? groupDNList.get(i)
                : (cc + groupDNList.get(i));
            values.put("group_dn", grpDn);
            ECLog.i("GroupInfoDb", "insertGroupToDefaultCluster the grpDn is: " + IoUtils.getConfusedText(grpDn));
            operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                .withValues(values).build());

            i++;

        }

        // Same 480-operation chunking as above. A failed chunk returns false, and the chunks
        // before it stay applied.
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

    @Override
    public void saveScanGroupListToBtruncDb(ContentResolver contentResolver, ArrayList<String> scanGroupNumbers) {
        ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb, scanGroupCount = " + scanGroupNumbers.size());
        String selection = null;
        String[] seleStrings = null;
        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb()
            .getServerCapForScanSwitchFromDb(contentResolver);
        ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb, isScanSwitchCap is " + isScanSwitchCap);
        // The first operation clears "scannable" on every group except those with dataset1 = 1,
        // which holds the implicit-group flag. Without the scan-switch capability, groups with
        // group_type 3 keep their flag as well.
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

        // This query is outside the try, so a RuntimeException from it propagates to the caller.
        Cursor c = contentResolver.query(EContactsContract.BtruncGroups.CONTENT_URI, new String[] {"group_number"},
                null, null, null);
        boolean isHasCC = false;
        if ((c != null) && (c.getCount() > 0)) {
            try {
                // Only the first group row is checked. If its number contains the country code
                // anywhere, every scan number is prefixed. An empty code, or a null or empty
                // cursor, means no prefix.
                c.moveToFirst();
                String groupDN = c.getString(c.getColumnIndex("group_number"));
                ECLog.i("GroupInfoDb", "saveScanGroupListToBtruncDb , groupDn is " + IoUtils.getConfusedText(groupDN));
                if (!TextUtils.isEmpty(cc)) {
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

        for (String scanGroup : scanGroupNumbers) {
            if (isHasCC) {
                // Unlike the other methods, there is no "+" check here, so the prefix depends only
                // on the stored row.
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
            // All updates go in a single batch with no 480 limit. The clear runs before the sets
            // because operations apply in list order. A failure is only logged.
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
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed.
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

    @Override
    public void setBtruncEclusterUpdateStatus(ContentResolver contentResolver, int updatestatus) {

        ContentValues status_value = new ContentValues();
        status_value.put("btrunc_cluster_update_status",
            updatestatus);
        Uri uri = Uri.withAppendedPath(EContactsContract.BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI,
            "updatestatus");
        // The update has no selection; the provider applies it at the fixed "updatestatus" path.
        int modified = contentResolver.update(uri, status_value, null, null);
        ECLog.i("GroupInfoDb", "setBtruncEclusterUpdateStatus,modified num is: " + modified);

    }

    @Override
    public void saveBtruncGroupDetailInfoToDb(ContentResolver contentResolver,
        ArrayList<GroupDetailInfo> grpDetailInfoList, ArrayList<Integer> groupTypeArray) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        ContentValues values = null;

        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  newUpdate begin");

        String cc = CommonUnit.getInstance().getCountryCode();

        for (GroupDetailInfo grpDetailInfo : grpDetailInfoList) {
            // indexOf matches by equals, so equal entries all take the type at the first one's
            // index. groupTypeArray must be at least as long as the list. The type is only used in
            // the log line below.
            int groupType = groupTypeArray.get(grpDetailInfoList.indexOf(grpDetailInfo));
            ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb, grpNumber = "
                + IoUtils.getConfusedText(String.valueOf(grpDetailInfo.getGroupDN())) + ", and grpName = "
                + IoUtils.getConfusedText(grpDetailInfo.getGroupName()) + ", and grpType = " + groupType);
            ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb, BAN_SCAN_EDIT is " + grpDetailInfo.getIsBanEdit());

            values = new ContentValues();

            values.put("group_name", grpDetailInfo.getGroupName());

            values.put("group_version", grpDetailInfo.getGroupAttrOPId());

            // dataset1 holds the implicit-group flag, which saveScanGroupListToBtruncDb uses to
            // keep these groups scannable.
            values.put("dataset1", grpDetailInfo.getIsImplicitGroup());

            values.put("ban_scan_edit", grpDetailInfo.getIsBanEdit());

            // Implicit groups are forced scannable. For other groups, "scannable" is not in the
            // values, so it keeps whatever it was.
            if (grpDetailInfo.getIsImplicitGroup() == 1) {
                values.put("scannable", true);
            }

            // The row is matched on its group number with the same "+" prefix rule. A number not
            // found in the table updates nothing.
            String[] selection = grpDetailInfo.getGroupDN().contains("+")
                ? new String[] {String.valueOf(grpDetailInfo.getGroupDN())}
                : new String[] {String.valueOf(cc + grpDetailInfo.getGroupDN())};

            operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                .withValues(values).withSelection("group_number = ?", selection).build());
        }
        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  newUpdate end , the operations is" + operations.size());

        ECLog.i("GroupInfoDb", "saveBtruncGroupDetailInfoToDb:  process operations begin, the operations is"
            + operations.size());

        // Unlike the cluster methods, a failed chunk is only logged, and the remaining chunks are
        // still applied.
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

        // Runs even when the list is empty, which applies an empty batch.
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

            // Only the name is updated. The DN is matched exactly as given, with no country-code
            // prefix.
            values.put("ecluster_name", clusterInfo.getClusterName());

            operations.add(ContentProviderOperation
                .newUpdate(EContactsContract.BtruncECluster.CONTENT_URI).withValues(values)
                .withSelection("ecluster_dn = ?", new String[] {clusterInfo.getClusterDN()}).build());
        }

        // One batch regardless of size. An empty list still returns true when applyBatch does not
        // throw.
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

}
