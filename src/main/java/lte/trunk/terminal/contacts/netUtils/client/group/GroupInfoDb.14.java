package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.ContentProviderApplyBatchUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Reads and writes the cluster, cluster member and group tables through a ContentResolver. Most
 * failures are logged and reported as false, 0 or an empty result rather than thrown.
 */
public class GroupInfoDb implements GroupInfoDbInterface {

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
        // The member list must not be null; size() is called before any check.
        ECLog.i("GroupInfoDb", "addBtruncClusterMembersListToDb Members = "
                + clusterMembersInfoList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();
        // The same ContentValues is reused for every member. All four keys are rewritten on each
        // pass, so no value carries over from the previous member.
        ContentValues memberValues = new ContentValues();
        int clusterId = 0;
        String clusterDn = "";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI, new String[] {
                "_id", "ecluster_dn" },
                null, null, null);
            // Members need an existing cluster id, so an empty or missing cluster table fails
            // before any insert is built.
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
                    // If a dn appears twice in the cluster table, the later row's _id wins.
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
            // ecluster_id is looked up by the member's cluster dn. If that dn has no row in the
            // cluster table, the map gives null, and the member is stored with a null ecluster_id.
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
        // Apply the inserts in chunks of 480 operations, each chunk as its own applyBatch call.
        // For example, 1000 operations go out as 480, then 480, and the last 40 are applied below.
        // A failing chunk returns false, but chunks already applied stay in the table.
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
        // This is always true after the loop, so the remainder (0 to 480 operations) is always
        // applied. An empty member list applies an empty batch and still returns true.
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
        ECLog.i("GroupInfoDb", "addBtruncGroupToDefaultCluster");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        // A value of 0 or less means no usable default cluster row exists. In that case one is
        // created below, and if creation also fails the groups are not added.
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
        // This update is the first operation in the batch, so it counts toward the first chunk of
        // 480 together with the member inserts.
        operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
            .withValues(values).withSelection(selection, new String[] {"0"}).build());

        for (int i=0; i<groupDNList.size(); i++)
        {
            values.clear();
            values.put("ecluster_id", defaultClusterId);
            // Every member added here is tied to the default cluster: dn "0" and its row id.
            values.put("cluster_dn", "0");
            values.put("ecluster_member_sort_flag", "-1");
            values.put("group_dn", groupDNList.get(i));
            operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI).withValues(values).build());
        }
        // Same chunking as in addBtruncClusterMembersListToDb. A failed chunk leaves the earlier
        // chunks applied and returns false.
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
        // 0 signals failure. This happens when the insert returns a null uri or throws, and
        // callers treat any value of 0 or less as having no cluster.
        return 0;
    }

    /**
     * Returns the _id of the first cluster row with ecluster_dn "0", or 0 when there is none, the
     * query fails, or the id does not parse as a long.
     */
    private long getBtruncDetaultClusterId(ContentResolver contentResolver) {
        String clusterId = "";
        Cursor cursor = null;
        String selection = "ecluster_dn = ? ";
        try {
            cursor = contentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI,
                    null,selection,new String [] {"0"},null);
            if ((cursor != null) && (cursor.getCount() != 0)) {
                // Only the first matching row is used if several rows have dn "0".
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

        // An empty id string here covers both "no row" and "query threw".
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
        ArrayList<String> groupDnListExistInClusterMember = new ArrayList<String>();
        Cursor cursor = null;
        String[] projection = new String[] {"group_dn"};
        // The query is outside the try block, so an exception from it reaches the caller instead
        // of giving an empty list.
        cursor = contentResolver.query(EContactsContract.BtruncEClusterMembers.CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            try {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Stepping back before the first row lets the moveToNext loop visit every row,
                    // including the first.
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        String groupDn = cursor.getString(cursor.getColumnIndex("group_dn"));
                        // Duplicate and null group_dn values are kept as they are.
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
        // The normal and btrunc variants differ only in the cluster table uri; the column names
        // are the same.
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

            // With no current cluster, the map is returned empty. Callers must handle both keys
            // being absent.
            if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb",
                        "getCurrentClusterAndGroup : cursor is null or closed or size is 0. return.");
                return currentData;
            }
            // If more than one row is flagged current, only the first is reported.
            cursor.moveToFirst();

            currentClusterDn = cursor.getString(cursor.getColumnIndex(clusterDnFieldNameInCluster));
            currentGroupDn = cursor.getString(cursor.getColumnIndex(groupDnFieldNameInCluster));

            ECLog.i("GroupInfoDb", "getCurrentClusterAndGroup : currentClusterDn : "
                    + IoUtils.getConfusedText(currentClusterDn) + " , currentGroupDn : "
                    + IoUtils.getConfusedText(currentGroupDn));

            // The map keys are the column names, for example "ecluster_dn" and "current_egroup".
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
        Uri clusterUri = EContactsContract.ECluster.CONTENT_URI;
        String clusterDnFieldNameInCluster = "ecluster_dn";
        String groupDnFieldNameInCluster = "current_egroup";
        String currentFlagFieldNameInCluster = "current_ecluster";
        Uri groupUri = EContactsContract.Groups.CONTENT_URI;
        String groupDnFieldNameInGroup = "group_number";
        String currentFlagFieldNameInGroup = "current_group";
        String cc = "";
        // cc is empty here, so the group dn is used without a prefix.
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
        Uri clusterUri = EContactsContract.BtruncECluster.CONTENT_URI;
        String clusterDnFieldNameInCluster = "ecluster_dn";
        String groupDnFieldNameInCluster = "current_egroup";
        String currentFlagFieldNameInCluster = "current_ecluster";
        Uri groupUri = EContactsContract.BtruncGroups.CONTENT_URI;
        String groupDnFieldNameInGroup = "group_number";
        String currentFlagFieldNameInGroup = "current_group";
        // For btrunc the group dn is matched in its country-code-prefixed form.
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
        // Nulls become "" so the selection arguments below never contain null.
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
        // The prefix is added only when cc is non-empty and the dn does not already start with it.
        // For example, cc "86" and groupDn "1001" give "861001", while "861001" is left as it is.
        if (!TextUtils.isEmpty(cc) && !groupDn.startsWith(cc)) {
            groupDn = cc + groupDn;
            ECLog.i("GroupInfoDb",
                    "setCurrentClusterAndGroup, add cc prefix in front of groupDn. groupDn : "
                    + IoUtils.getConfusedText(groupDn));
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Reset current group and current flag of the other current clusters.
        ContentValues cvClusterRst = new ContentValues();
        cvClusterRst.put(groupDnFieldNameInCluster, "");
        cvClusterRst.put(currentFlagFieldNameInCluster, "0");
        // Clear the current flag and current group on every other current cluster first. Excluding
        // clusterDn keeps this reset from touching the row that is set next, so at most one
        // cluster stays flagged "1".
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
        // If no row has this clusterDn, nothing is set. The reset above has still cleared the
        // other clusters.
        operations.add(ContentProviderOperation.newUpdate(clusterUri)
                .withValues(cvClusterSet)
                .withSelection(clusterDnFieldNameInCluster + " = ?", new String[] {
                        clusterDn
                }).build());
        ECLog.i("GroupInfoDb", "setCurrentClusterAndGroup, operations size: " + operations.size());
        // The cluster and group tables use different authorities, so they are updated in two
        // separate batches. The pair is not applied as one unit.
        ContentProviderApplyBatchUtils.applyBatch("com.altania.ecluster", contentResolver,
                operations, 480);

        ArrayList<ContentProviderOperation> groupOperations = new ArrayList<>();

        // Reset current flag of the other current groups in group table.
        ContentValues cvGroupRst = new ContentValues();
        cvGroupRst.put(currentFlagFieldNameInGroup, "0");
        // Uses the possibly prefixed groupDn, so the group row must store group_number in the same
        // form for the set step to match.
        groupOperations.add(ContentProviderOperation.newUpdate(groupUri)
                .withValues(cvGroupRst)
                .withSelection(groupDnFieldNameInGroup + " != ? AND "
                        + currentFlagFieldNameInGroup + " = ?", new String[] {
                        groupDn, "1"
                }).build());

        // Set current flag in group table.
        ContentValues cvGroupSet = new ContentValues();
        cvGroupSet.put(currentFlagFieldNameInGroup, "1");
        // As with clusters, the other groups are reset before this one is flagged, leaving at most
        // one current group.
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
        // The btrunc status comes from its own uri and column; the normal variant uses
        // "update_status" under the update status authority.
        Uri statusUri = EContactsContract.BtruncEClusterUpdateStatus.CONTENT_URI;
        String updateStatusFieldName = "btrunc_cluster_update_status";
        return getEclusterUpdateStatus(contentResolver, statusUri, updateStatusFieldName);
    }

}
