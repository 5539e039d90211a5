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
import java.util.HashMap;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Stores cluster and cluster-member rows through the provider under authority
 * "com.altania.ecluster", keyed by cluster DN. Every method returns false on a failed query or
 * batch and logs DNs only through IoUtils.getConfusedText.
 */
public class GroupInfoDb implements GroupInfoDbInterface {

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
        // A failed query returns before any operation is built, so the table is left as it was.
        if (c == null) {
            ECLog.e("GroupInfoDb", "fail to query clusterlist in local db");
            return false;
        }

        // An empty table leaves clusterInLocalDb empty, so every incoming cluster is inserted.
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
            for (String clusterdn : clusterInLocalDb) {
                for (ClusterInfo cluster : clusterListFromUdc) {
                    // Clusters are matched by DN only. A name or flag change on the same DN
                    // becomes an update, not a delete and insert.
                    if (clusterdn.equals(cluster.getClusterDN())) {
                        isExisted = true;
                        clusterUpdate.add(cluster);
                        // The break right after remove keeps this iterator from being advanced
                        // again. After the outer loop, clusterListFromUdc holds only DNs with no
                        // local row, which are the inserts below.
                        clusterListFromUdc.remove(cluster);
                        break;
                    }
                }
                if (isExisted == false) {
                    clusterpDelete.add(clusterdn);
                }
                // Reset for each local DN, or one match would keep every later unmatched DN from
                // being deleted.
                isExisted = false;
            }
        }
        /* update database */
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // One ContentValues is reused, so each loop clears it before filling it.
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
            clusterInfovalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            clusterInfovalues.put("ecluster_sort_flag", cluster.getSortFlag());
            // dataset1 stores the implicit flag as the string "1" or "0".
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
        // Deletes, updates and inserts go in one batch, in that order.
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

    @Override
    public boolean saveClusterMembersListToDb(ContentResolver resolver,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        ECLog.i("GroupInfoDb", "saveClusterMembersListToDb Members = " + clusterMembersInfoList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();

        ContentValues memberValues = new ContentValues();
        // This delete has no selection, so it empties the whole members table. Being first, it
        // always lands in the first chunk below.
        operations.add(ContentProviderOperation.newDelete(EContactsContract.EClusterMembers.CONTENT_URI).build());
        Cursor cursor = null;
        try {
            cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, new String[] {
                    "_id", "ecluster_dn" }, null, null, null);
            // With no clusters stored, no member can be linked to one, so this returns before
            // anything is deleted.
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
            // A member whose cluster DN has no local row gets no id from the map, so ecluster_id
            // is put as null.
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
        // Always true after the loop. The remainder is 1 to 480 operations, never empty, because
        // the delete is always present.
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
            // Only the first row with DN "0" is used.
            cursor.moveToFirst();
            defaultClusterId = cursor.getString(cursor.getColumnIndex("_id"));
            // current_egroup may be null. TextUtils.isEmpty below accepts that.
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
            // In 3GPP mode the stored current group is given a "tel:" prefix when it contains
            // none. It is written back only if the prefixed value is in the new list; otherwise
            // the stored value is left unchanged.
            if (!TextUtils.isEmpty(currentEGroup) && !currentEGroup.contains("tel:")) {
                currentEGroup = "tel:" + currentEGroup;
                if (groupDNList.contains(currentEGroup)) {
                    values.put("current_egroup", currentEGroup);
                    operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                            .withSelection(selection, new String[] { "0" }).build());
                }
            }
        }

        // values still holds current_egroup from above. It must be cleared so that field is not
        // written again.
        values.clear();
        // Marks the default cluster as not implicit.
        values.put("dataset1", "0");
        operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                .withSelection(selection, new String[] { "0" }).build());

        // No selection, so members of every cluster are deleted, not only those of the default
        // cluster.
        operations.add(ContentProviderOperation.newDelete(EContactsContract.EClusterMembers.CONTENT_URI).build());

        for (int i = 0; i < groupDNList.size(); i++) {
            values.clear();
            values.put("ecluster_id", defaultClusterId);
            // Members of the default cluster carry cluster_dn "0", matching its ecluster_dn.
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
        // A null cursor counts as an empty table here, so every non-deleted entry is inserted
        // instead of the method failing.
        Cursor cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            try {
                cursor.moveToFirst();
                // moveToFirst followed by moveToPrevious places the cursor before row 0, so the
                // while loop's first moveToNext reads row 0.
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
                for (ClusterInfo cluster : updateGroupClusterFromUdc) {
                    if (clusterdn.equals(cluster.getClusterDN())) {
                        clusterUpdate.add(cluster);
                        // Safe only because of the break. What remains in
                        // updateGroupClusterFromUdc afterwards is the insert set.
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
            // dataset1 is not written here, so updates keep the stored implicit flag and inserted
            // rows get none.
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

        // Deletes run last in the batch, after updates and inserts.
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
}
