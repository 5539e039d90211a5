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
import java.util.Iterator;
import java.util.Set;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Local store for group, group-member and ecluster-member data, kept through a ContentResolver. A
 * "dataset1" of "1" marks a group or ecluster as implicit and "0" marks it as not implicit. Batch
 * writes are split into chunks of at most 480 operations.
 */
public class GroupInfoDb implements GroupInfoDbInterface {
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");

    /**
     * 更新地下组成员到数据库.
     * 
     * @param resolver
     * @param updateClusterMembersInfoList
     * @return
     */
    @Override
    public boolean updatetGroupClusterMembersToDb(ContentResolver resolver, ArrayList<ClusterMembersInfo> updateClusterMembersInfoList) {
        Cursor cursor = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operationsTmp = new ArrayList<ContentProviderOperation>();

        ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb, updateClusterCount = " + updateClusterMembersInfoList.size());
        HashMap<String, ArrayList<ClusterMembersInfo>> updateClusterDnList = new HashMap<String, ArrayList<ClusterMembersInfo>>();
        ClusterMembersInfo clusterMembersInfo;
        String clusterDn;
        String groupDn;
        Long sortflag;
        // Groups the input by cluster DN and drops repeated entries within one cluster. Equality
        // between entries is decided by ClusterMembersInfo.
        for (int i = 0; i < updateClusterMembersInfoList.size(); i++) {
            clusterDn = updateClusterMembersInfoList.get(i).getClusterDN();
            groupDn = updateClusterMembersInfoList.get(i).getGroupDN();
            sortflag = updateClusterMembersInfoList.get(i).getGroupSortFlag();
            clusterMembersInfo = new ClusterMembersInfo(groupDn, sortflag);
            if (updateClusterDnList.containsKey(clusterDn)) {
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

        HashMap<String, Integer> eclusterhashMap = new HashMap<String, Integer>();
        try {
            cursor = resolver.query(EContactsContract.ECluster.CONTENT_URI, new String[] { "ecluster_dn", "_id" },
                    null, null, null);
            // An empty ecluster table makes the method fail, even when the input list is empty.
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
        HashMap<String, String> groupHashMap = getImplicitGroupFromDB(resolver);
        while (it.hasNext()) {
            // 获取key
            String key = it.next();
            ArrayList<ClusterMembersInfo> updateGrpDnList = updateClusterDnList.get(key);
            // Each cluster's old member rows are deleted before its new rows are inserted in the
            // same operation list, so the cluster ends up with only the members given here.
            // Putting the inserts first would have them removed by the delete.
            operations.add(ContentProviderOperation
                    .newDelete(EContactsContract.EClusterMembers.CONTENT_URI).withSelection("cluster_dn = ?", new String[] {key})
                    .build());
            // The cluster counts as implicit unless one of its groups has dataset1 exactly "0".
            // Groups missing from the group table, or with any other value, leave it implicit.
            boolean isImplicitECluster = true;
            for (int i = 0; i < updateGrpDnList.size(); i++) {
                // This is reached before any batch is applied, so returning here leaves the
                // database untouched. Every cluster list holds at least one entry, so a null group
                // map always ends the method here.
                if (null == groupHashMap) {
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb, groupImplicitHashMap is null, return.");
                    return false;
                }
                String Implicitdata = null;
                if (null != groupHashMap && groupHashMap.containsKey(updateGrpDnList.get(i).getGroupDN())) {
                    Implicitdata = groupHashMap.get(updateGrpDnList.get(i).getGroupDN());
                }
                if ("0".equals(Implicitdata)) {
                    isImplicitECluster = false;
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb: exist one group: "
                            + updateGrpDnList.get(i) + " is not implicit group, so this ecluster is not implicit ecluster");
                }
                ContentValues memberValues = new ContentValues();
                // A cluster DN that is not in the local ecluster table gets a null ecluster_id.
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
            operations.add(ContentProviderOperation
                    .newUpdate(EContactsContract.ECluster.CONTENT_URI).withValues(values)
                    .withSelection("ecluster_dn = ? ", new String[] {key}).build());
        }

        // 批量操作,需要对大批量进行拆分
        while (operations.size() > 480) {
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

        // After the loop at most 480 operations remain, so this condition is always true. An empty
        // list still goes to applyBatch.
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
    public void processImplicitECluster(ContentResolver resolver) {
        ECLog.i("GroupInfoDb", "processImplicitECluster after group detail refresh begin");
        ArrayList<String> implicitGroupList = new ArrayList<String>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<String, ArrayList<String>>();
        Cursor cursor = resolver.query(EContactsContract.EClusterMembers.CONTENT_URI,
                new String[] { "ecluster_dn", "group_dn", "implicit_egroup" },
                null, null, null);
        if (null != cursor && (0 != cursor.getCount())) {
            // moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
            // loop below visits every row, including the first.
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                String eClusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                String groupDn = cursor.getString(cursor.getColumnIndex("group_dn"));
                int implicitGrp = cursor.getInt(cursor.getColumnIndex("implicit_egroup"));
                if (eClusterMap.containsKey(eClusterDn)) {
                    if (!eClusterMap.get(eClusterDn).contains(groupDn)) {
                        eClusterMap.get(eClusterDn).add(groupDn);
                    }
                } else {
                    eClusterMap.put(eClusterDn, new ArrayList<String>());
                    eClusterMap.get(eClusterDn).add(groupDn);
                }

                if (1 == implicitGrp) {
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
                // An ecluster is implicit only if every one of its groups appeared on at least one
                // row with implicit_egroup = 1. A single non-implicit group clears the flag.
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
            // Batch failures are only logged, and the method returns normally either way. The
            // finally block closes the cursor on every path through this branch.
            try {
                resolver.applyBatch("com.altania.ecluster",
                        operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } finally {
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
     * Returns a map from group number to its dataset1 value. It returns null when the query fails,
     * when the group table is empty, or when any exception is thrown, and callers treat null as a
     * failure.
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
        Cursor cursor = null;
        int group_id;
        try {
            // Only the first row matching the group number supplies the _id used for the delete.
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
        if (isBtruncMode) {
            resetBtruncGroupMemberVersionAndEtagVerionToDb(resolver, groupdn);
        }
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
        int i;
        ArrayList<ContentProviderOperation> operations1 = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> operationsTmp1 = new ArrayList<ContentProviderOperation>();
        ContentValues groupMemberOpId_values = new ContentValues();
        String selection = "group_number = ?";
        // The two lists are matched by index, so needUpdateGroupOpId must be at least as long as
        // needUpdateGroupDn. One ContentValues object is reused, and its opid entry is overwritten
        // on each pass.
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
            // Failures are only logged and the loop carries on with the next batch, so this method
            // always returns true.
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
        Cursor c;
        final String[] group_member_projection = new String[] { "_id", "group_number",
                "group_member_version", "member_count" };
        c = resolver.query(mGroupUri, group_member_projection, null, null, null);
        if (null == c) {
            ECLog.e("GroupInfoDb", "getHasMemberGrpDNandMemberVersion,fail to query group member view in local db");
            return false;
        }
        // An empty group table counts as success, and the output lists are left unchanged.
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
                // Only groups with a member count above zero and a non-empty DN are added. A DN
                // already in the caller's list is skipped, so the two output lists stay aligned by
                // index.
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

    /**
     * Values are joined as they are, without quoting. For example, "group_number" with [12, 34]
     * gives "group_number IN (12,34)".
     */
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

    @Override
    public boolean saveScanGroupSwitchToDb(ContentResolver resolver, String scanGroupSwitch) {
        ECLog.i("GroupInfoDb", "saveScanGroupSwitchToDb, scanGroupSwitch = " + scanGroupSwitch);
        ContentValues scanGroupSwitchValues = new ContentValues();
        // "0" stores OFF, and any other non-empty value stores ON. A null or empty value writes
        // nothing and returns false.
        if (!TextUtils.isEmpty(scanGroupSwitch)) {
            if ("0".equals(scanGroupSwitch)) {
                scanGroupSwitchValues.put("gproperty_value", "OFF");
            } else {
                scanGroupSwitchValues.put("gproperty_value", "ON");
            }
            // The null selection targets every property row. The call reports success only when
            // exactly one row was updated.
            return (resolver.update(EContactsContract.GroupsProperty.CONTENT_URI, scanGroupSwitchValues, null,
                    null) == 1);
        }
        return false;
    }

    @Override
    public ArrayList<String> getScanGrpdnFromDb(ContentResolver resolver) {
        ArrayList<String> scanGrpInLocalDb = new ArrayList<String>();
        String[] projection = new String[] { "group_number" };
        // Selects scannable groups that are not implicit.
        String selection = "((scannable = 1) AND (dataset1 != 1))";
        Cursor c = resolver.query(mGroupUri, projection, selection, null, null);
        // A failed query gives an empty list, the same result as having no scannable groups.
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
                // With several rows, the last row decides the result. No rows, a value other than
                // "ON", or an exception all give false.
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

}
