package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Reads and writes group and cluster rows through a ContentResolver. Cluster flags, cluster rows
 * and cluster member rows are each written as one ContentProviderOperation batch, or as several
 * batches for members.
 */
public class GroupInfoDb implements GroupInfoDbInterface
{
    /**
     * DESCRIPTION: 往ecluster表写入隐式标志字段数据，如果ecluster下的group均为隐式组，记为隐式ecluster，否则记为非隐式ecluster
     *
     * @param resolver
     */
    @Override
    public void processImplicitBtruncECluster(ContentResolver resolver)
    {
        ECLog.i("GroupInfoDb", "processImplicitBtruncECluster after group detail refresh begin");
        ArrayList<String> implicitGroupList = new ArrayList<String>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<String, ArrayList<String>>();
        Cursor c = resolver.query(EContactsContract.BtruncEClusterMembers.CONTENT_URI,
                new String[] { "ecluster_dn", "group_dn",
                        "implicit_egroup" }, null, null, null);
        // With no member rows, no cluster's implicit flag is touched.
        if ((c == null) || (c.getCount() == 0))
        {
            ECLog.i("GroupInfoDb", "processImplicitBtruncECluster: query ecluster member table failed.");
            if (c != null)
            {
                c.close();
            }
            return;
        }
        // Stepping back before the first row lets the moveToNext loop visit the first row as well.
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
            // A group counts as implicit if any of its member rows has implicit_egroup 1, even
            // when another row for the same group does not.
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
            // Cleared so each cluster's update carries only its own dataset1 value.
            values.clear();
            // A cluster is implicit only if every one of its groups is in implicitGroupList. Each
            // cluster key has at least one group, so true is never reached by an empty list.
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
                // The flag is stored as the string "1" or "0" in dataset1.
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
            // The cursor stays open until the batch has been tried, and is closed whatever the
            // batch outcome.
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
        // A null list throws here. An empty list still calls applyBatch with no operations and
        // returns true.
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
            // A failed batch gives false. Nothing here tells which deletes, if any, took effect.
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
        // Returns true only if the local read and the whole batch succeed; any failure returns
        // false after logging.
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
            // A modify id of 0 marks a cluster for deletion; every other cluster is copied into a
            // local list. Later removals change only that local list, never the caller's list.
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
        // With no local clusters, or a null cursor, every cluster that is not deleted becomes an
        // insert.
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
                // A read failure returns false before any write is queued.
                return false;
            }
            finally
            {
                c.close();
            }
        }

        // Clusters already stored locally become updates; the rest stay in
        // updateGroupClusterFromUdc and become inserts.
        if (grpClusterInLocalDb.size() > 0)
        {
            for (String clusterdn : grpClusterInLocalDb)
            {
                for (ClusterInfo cluster : updateGroupClusterFromUdc)
                {
                    if (clusterdn.equals(cluster.getClusterDN()))
                    {
                        clusterUpdate.add(cluster);
                        // Removing from the list being iterated is only allowed because of the
                        // break right after it. If a DN appears twice in the input, only the first
                        // copy becomes an update and the second stays in the insert list.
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
            // Cleared so that no key from the previous cluster carries into this row.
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
        // Deletes are queued after the updates and inserts, in the same single batch.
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
        // Returns false on an empty or failed cluster query, an empty or failed group query, or a
        // failed chunk; otherwise true.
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
                // A member number containing "+" is kept as is; any other number gets the
                // getCountryCode() value prefixed. For example, cc "44" and group "1234" give
                // "441234".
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
                if(hashMap.containsKey(clusterDn))
                {
                    // Duplicate members of a cluster are dropped only as far as ClusterMembersInfo
                    // equality treats them as equal.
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
                // An empty cluster table stops the method before any member changes are queued. A
                // cluster DN not found here gives a null ecluster_id in its member rows.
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
                // Each cluster's old member rows are deleted before its new rows are inserted. The
                // delete is queued first, so the order must not change, or the new rows would be
                // removed too.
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
                    // A null map means the group table was empty or its query failed. Returning
                    // here applies nothing, because every batch is sent only after this loop ends.
                    if (getImplicitGroupFromBtruncDB(resolver) == null)
                    {
                        return false;
                    }
                    HashMap<String, String> hashMapgrp = getImplicitGroupFromBtruncDB(resolver);
                    String grpDn;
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
                    // A cluster loses the implicit flag only when a member's group row has
                    // dataset1 exactly "0". A member missing from the group table, or one with
                    // another value, leaves the flag set.
                    if ("0".equals(implicitData))
                    {
                        ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb: exist one group: " + String.valueOf(eclusterMemberDnList.get(i) + " is not implicit group, so this ecluster is not implicit ecluster"));
                        isImplicitECluster = false;
                    }
                    ECLog.i("GroupInfoDb", "updatetGroupClusterMembersToDb the grpDn is: " + IoUtils.getConfusedText(grpDn));
                    // All four keys are overwritten for each member, so reusing these values
                    // across iterations carries nothing over from the previous row.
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
                clusterOperation.add(ContentProviderOperation
                        .newUpdate(EContactsContract.BtruncECluster.CONTENT_URI)
                        .withValues(values)
                        .withSelection("ecluster_dn = ? ", new String[] { key })
                        .build());
            }

            //操作数量较多时分批提交，每批480条
            while (clusterOperation.size() > 480)
            {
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
            // After the loop this always holds, so the rest, between 0 and 480 operations, goes
            // out in one final call.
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
        ECLog.i("GroupInfoDb", "getImplicitGroupFromBtruncDB --");
        Cursor groupCursorCC = null;
        HashMap<String, String> groupHashMap = null;
        try
        {
            groupCursorCC = resolver.query(EContactsContract.BtruncGroups.CONTENT_URI, new String[] {
                    "group_number", "dataset1" }, null, null, null);
            // The map is created before the checks, but a null or empty cursor still returns null
            // rather than an empty map.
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
                    // If two rows share a group_number, the later row's flag wins.
                    groupHashMap.put(groupDn, Implicitdata);
                }
                while (groupCursorCC.moveToNext());
            }

        }
        catch (Exception e)
        {
            // Any query or read exception yields null, the same as an empty table, and the cursor
            // is still closed.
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
        grpInLocalDb.clear();
        // The country code is removed from each number so the list matches numbers held without
        // it.
        String cc = CommonUnit.getInstance().getCountryCode();
        /* 从数据库查询Grp号码表数据 */
        final String[] projection = new String[] { "group_number" };
        Cursor c = resolver.query(EContactsContract.BtruncGroups.CONTENT_URI, projection, null, null, null);
        // A null cursor gives an empty list, which callers cannot tell apart from a table with no
        // groups.
        if (c == null)
        {
            ECLog.e("GroupInfoDb", "fail to query grouplist in local db");
        }
        else
        {
            ECLog.e("GroupInfoDb", "getBtruncGrpdnFromDb cc is " + cc);
            try
            {
                // Positions the cursor before the first row so the loop below starts at row one.
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext())
                {
                    String groupDN = c.getString(c.getColumnIndex("group_number"));
                    ECLog.i("GroupInfoDb", "getBtruncGrpdnFromDb , groupDn is " + IoUtils.getConfusedText(groupDN));
                    if(groupDN.indexOf(cc) != -1)
                    {
                        ECLog.i("GroupInfoDb", "groupDN has cc");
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
}
