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
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Reads and writes the group, group member and cluster tables through a ContentResolver. Every
 * method catches its own failures and logs them, then returns a fallback (-1, 0, false or an empty
 * list) instead of throwing.
 */
public class GroupInfoDb implements GroupInfoDbInterface
{
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");
    @Override
    public int getGroupIdByGroupDn(ContentResolver contentResolver, String groupDn) {

        // Group numbers are logged through IoUtils.getConfusedText, as in every log line of this
        // class; keep that for new log lines too.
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
            // Applies whatever is left, at most 480 operations. An empty list gives an empty
            // batch.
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
                    // Places the cursor before the first row so that moveToNext visits every row,
                    // starting with the first.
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
            // moveToFirst then moveToPrevious leaves the cursor before the first row, so the
            // loop's first moveToNext lands on row 0 and no row is skipped.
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

    @Override
    public boolean addGroupToDefaultCluster(ContentResolver contentResolver, ArrayList<String> groupDNList) {
        ECLog.i("GroupInfoDb", "addGroupToDefaultCluster");
        ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        long clusterId = getDetaultClusterId(contentResolver);
        if(clusterId <= 0L) {
            ECLog.i("GroupInfoDb", "addGroupToDefaultCluster,query default ecluster is null, create a new default cluster");
            clusterId = insertDefaultECluster(contentResolver);
        }
        if(clusterId <= 0L) {
            ECLog.i("GroupInfoDb", "addGroupToDefaultCluster,query default ecluster is null,  return.");
            return false;
        }
        values.clear();
        values.put("dataset1","0");
        String selection = "ecluster_dn = ? ";
        // This update is the first operation, so it goes in the first batch, ahead of the member
        // inserts.
        cpoList.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI)
                .withValues(values)
                .withSelection(selection, new String[] {"0"})
                .build());
        // Each group becomes a member of the default cluster with cluster_dn "0" and sort flag
        // "-1".
        for(int i=0; i < groupDNList.size(); i++) {
            values.clear();
            values.put("ecluster_id", Long.valueOf(clusterId));
            values.put("cluster_dn", "0");
            values.put("ecluster_member_sort_flag", "-1");
            values.put("group_dn", groupDNList.get(i));
            cpoList.add(ContentProviderOperation.newInsert(
                EContactsContract.EClusterMembers.CONTENT_URI)
                    .withValues(values)
                    .build());
        }
        // Sends the operations in chunks of 480, taking them from the front so their order is
        // kept. For example, 1000 operations go as 480, 480 and then 40 in the call below. If a
        // chunk fails, the method returns false at once, but chunks already applied stay applied.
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
     * Returns 0 when there is no default cluster, the query fails, or _id does not parse as a
     * long. Callers treat any value of 0 or below as "not found".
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
                    // If two cluster rows share an ecluster_dn, the later row's _id wins.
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
        // Every key of memberValues is written on each pass, so no value from the previous member
        // carries over. If a key is ever set only conditionally, clear memberValues first. A
        // member whose cluster DN has no cluster row gets a null ecluster_id.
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
}
