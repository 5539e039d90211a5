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
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Reads and writes group rows through the groups content URI, and seeds the ecluster tables from
 * them. Write failures are logged and swallowed, so callers never see an exception from a failed
 * batch.
 */
public class GroupInfoDb implements GroupInfoDbInterface
{
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    /*保存组详细信息*/
    @Override
    public void saveGroupDetailInfoToDb(ContentResolver contentResolver, ArrayList<GroupDetailInfo> grpDetailInfoList,
        ArrayList<Integer> groupTypeArray)
    {
        ContentValues values = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        int groupType;
        ECLog.i("GroupInfoDb", "saveGroupDetailInfoToDb:  newUpdate begin");

        for (GroupDetailInfo grpDetailInfo : grpDetailInfoList)
        {
            // The type is looked up by the detail entry's position, so groupTypeArray must be
            // parallel to grpDetailInfoList and at least as long.
            groupType = groupTypeArray.get(grpDetailInfoList.indexOf(grpDetailInfo));
            ECLog.i("GroupInfoDb", "saveGroupDetailInfoToDb, grpNumber = " + IoUtils.getConfusedText(String.valueOf(grpDetailInfo.getGroupDN()))
                + ", and grpName = " + IoUtils.getConfusedText(grpDetailInfo.getGroupName())
                + ", and grpType = " + groupType);

            // A group type of 255 forces the implicit flag on before the values are built. The
            // flag is then written to dataset1.
            if (255 == groupType)
            {
                grpDetailInfo.setIsImplicitGroup(1);
            }
            values = new ContentValues();
            values.put("group_name", grpDetailInfo.getGroupName());
            values.put("group_version", grpDetailInfo.getGroupAttrOPId());
            values.put("dataset1", grpDetailInfo.getIsImplicitGroup());
            values.put("ban_scan_edit", grpDetailInfo.getIsBanEdit());
            values.put("release_session_permission", grpDetailInfo.getIsReleaseSessionPermission());
            values.put("group_owner_person_id", grpDetailInfo.getGroupOwnerPersonID());
            values.put("group_owner_person_name", grpDetailInfo.getGroupOwnerPersonName());

            // This only holds for groups already marked implicit by the server data. Type 255
            // groups were marked just above, so they are excluded and do not become scannable
            // here.
            if ((1 == grpDetailInfo.getIsImplicitGroup()) && 255 != groupType)
            {
                values.put("scannable", true);
            }
            // This is an update only, matched by group_number. Groups with no local row are not
            // inserted.
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                .withValues(values)
                .withSelection("group_number = ?", new String[]{String.valueOf(grpDetailInfo.getGroupDN())})
                .build());
        }

        // Operations are applied in chunks of at most 480 per applyBatch call, taken from the head
        // of the list so the original order holds. For example, 1000 operations go out as 480, 480
        // and then 40. A chunk that fails is logged, and later chunks are still applied.
        while (operations.size() > 480)
        {
            /*如果超过最大批量更新数,分批次写入*/
            maxOperations.clear();

            for (int i = 0; i < 480; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }

            try
            {
                contentResolver.applyBatch("com.altania.egroups", maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        if (operations.size() <= 480)
        {
            try
            {
                contentResolver.applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /*存储可扫描组*/
    @Override
    public void saveScanGroupListToDb(ContentResolver contentResolver, ArrayList<String> scanGroupNumbers)
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        String selection = null;
        String[] seleStrings = null;

        ECLog.i("GroupInfoDb", "saveScanGroupListToDb, scanGroupCount = " + scanGroupNumbers.size());

        // Each branch picks which rows are cleared first. In 3GPP mode, rows with ban_scan_edit =
        // 1 are left alone. Otherwise, rows with dataset1 = 1 are always left alone. Without the
        // scan-switch capability, group_type 3 rows are also left alone.
        if (TDUtils.is3GPPMode())
        {
            /*cancel the scan groups firstly*/
            selection = "scannable = ? AND ban_scan_edit != ?";
            seleStrings = new String[]{"1", "1"};
        }
        else
        {
            Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb().getServerCapForScanSwitchFromDb(contentResolver);

            ECLog.i("GroupInfoDb", "saveScanGroupListToDb, isScanSwitchCap is " + isScanSwitchCap);

            if (!isScanSwitchCap)
            {
                selection = "group_type != ? AND dataset1 != ?";
                seleStrings = new String[]{"3", "1"};
            }
            else
            {
                selection = "dataset1 != ?";
                seleStrings = new String[]{"1"};
            }
        }

        {
            ContentValues cancelScanGroupsValues = new ContentValues();
            cancelScanGroupsValues.put("scannable", false);
            cancelScanGroupsValues.put("last_scannable", false);
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                .withValues(cancelScanGroupsValues)
                .withSelection(selection, seleStrings).build());
        }

        for (String scanGroup : scanGroupNumbers)
        {
            ECLog.i("GroupInfoDb", "scan group groupDN = " + IoUtils.getConfusedText(scanGroup));
            ContentValues writeScanGroupsValues = new ContentValues();
            writeScanGroupsValues.put("scannable", true);
            writeScanGroupsValues.put("last_scannable", true);
            operations.add(ContentProviderOperation.newUpdate(mGroupUri)
                .withValues(writeScanGroupsValues)
                .withSelection("group_number = ?", new String[]{scanGroup})
                .build());
        }

        while (operations.size() > 480)
        {
            /*如果超过最大批量更新数,分批次写入*/
            maxOperations.clear();

            for (int i = 0; i < 480; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }

            try
            {
                contentResolver.applyBatch("com.altania.egroups", maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        if (operations.size() <= 480)
        {
            try
            {
                contentResolver.applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /*返回组成员版本号*/
    @Override
    public ArrayList<Integer> getGrpMemberUpdateFlagsFromDb(ContentResolver contentResolver, ArrayList<GroupBasicInfo> groupBasicInfoList)
    {
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb begin groupBasicInfoList size is " + groupBasicInfoList.size());

        for (GroupBasicInfo grpBasicInfo : groupBasicInfoList)
        {
            ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb: get one grpBasicInfo begin");
            Cursor cursor = null;

            String[] projection =
            {
                "group_member_version"
            };

            try
            {
                cursor = contentResolver.query(mGroupUri, projection,
                    "group_number = ?",
                    new String[] {grpBasicInfo.getGroupDN()},
                    null);

                if (null == cursor || 0 == cursor.getCount())
                {
                    ECLog.i("GroupInfoDb", "cann't get corresponding group_member_version by groupNumber:" + IoUtils.getConfusedText(grpBasicInfo.getGroupDN()));
                    resultList.add(-1);
                }
                else
                {
                    /*如果本地已经有此组，重点标记为可更新版本号,如果服务器回的组列表本地没有则需要标记为-1*/
                    cursor.moveToFirst();
                    resultList.add(cursor.getInt(cursor.getColumnIndex("group_member_version")));
                    ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb: get one grpBasicInfo end");
                }
            }
            catch (Exception e)
            {
                ECLog.e("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                resultList.add(-1);
            }
            finally
            {
                if (null != cursor)
                {
                    cursor.close();
                }
            }
        }

        ECLog.i("GroupInfoDb", "getGrpMemberUpdateFlagsFromDb end");
        return resultList;
    }

    /*返回组详细信息版本号列表*/
    @Override
    public ArrayList<Integer> getGrpDetailInfoUpdateFlagsFromDb(ContentResolver contentResolver, ArrayList<GroupBasicInfo> groupBasicInfoList)
    {
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        HashMap<String, Integer> grpMap = new HashMap<String, Integer>();
        ArrayList<String> localDbGrpDn = new ArrayList<String>();
        Cursor cursor = null;
        resultList.clear();

        String[] projection =
        {
            "group_version", "group_number"
        };

        try
        {
            cursor = contentResolver.query(mGroupUri, projection,
                null,
                null,
                null);

            // An empty or null result means every server group is new locally, so each one gets
            // -1.
            if (null == cursor || 0 == cursor.getCount())
            {
                /*本地为空，均为新增，全部置为-1*/
                ECLog.i("GroupInfoDb", "cann't get corresponding group_version,resultList add all -1. return");

                for (int i = 0; i < groupBasicInfoList.size(); i++)
                {
                    resultList.add(-1);
                }

                ECLog.i("GroupInfoDb", "getGrpDetailInfoUpdateFlagsFromDb:cusor is 0 orr null , resultList add all -1. return ");
                return resultList;
            }

            // These two calls leave the cursor before the first row, so the moveToNext loop also
            // visits row 0.
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext())
            {
                int grpVer = cursor.getInt(cursor.getColumnIndex("group_version"));
                String grpDn = cursor.getString(cursor.getColumnIndex("group_number"));
                // If group_number repeats, the later row's version overwrites the earlier one in
                // the map.
                grpMap.put(grpDn, grpVer);
                localDbGrpDn.add(grpDn);
            }

            ECLog.i("GroupInfoDb", "getGrpDetailInfoUpdateFlagsFromDb : grpMap = " + grpMap.size() + "localDbGrpDn = " + localDbGrpDn.size());
        }
        catch (Exception e)
        {
            ECLog.e("GroupInfoDb", "getGrpDetailInfoUpdateFlagsFromDb, query failed!! resultList add all -1. return" + Arrays.toString(e.getStackTrace()));
            resultList.clear();

            // On any query failure, the result still has the input's length, with all entries set
            // to -1.
            for (int i = 0; i < groupBasicInfoList.size(); i++)
            {
                resultList.add(-1);
            }
            return resultList;
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        for (GroupBasicInfo grpBasicInfo : groupBasicInfoList)
        {
            /*如果本地已经有此组，重点标记为可更新版本号,如果服务器回的组列表本地没有则需要标记为-1*/
            if (localDbGrpDn.contains(grpBasicInfo.getGroupDN()))
            {
                resultList.add(grpMap.get(grpBasicInfo.getGroupDN()));
            }
            else
            {
                resultList.add(-1);
            }
        }

        return resultList;
    }

    /*获取组信息是否脏*/
    @Override
    public boolean getScanGroupDirtyFlagFromDb(ContentResolver contentResolver)
    {
        /*根据表项查询*/
        String[] projection =
        {
            "group_number"
        };

        Cursor cursor = contentResolver.query(mGroupUri,
            projection, "scannable_dirty = ?",
            new String[] {"1"},
            null);

        if (null == cursor)
        {
            return false;
        }
        else if (cursor.getCount() > 0)
        {
            /*查询到记录，说明存在扫描组脏数据*/
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /*获取可扫描组列表*/
    @Override
    public int getScanGroupListFromDb(ContentResolver contentResolver, ArrayList<Integer> scanGroupList)
    {
        /*根据表项查询*/
        String[] projection =
        {
            "group_number"
        };

        Cursor cursor = contentResolver.query(mGroupUri, projection, "scannable = ?",
            new String[] {"1"}, null);

        if (null == cursor)
        {
            return -1;
        }

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext())
            {
                // Column 0 is group_number, the only projected column. It is read as an int here,
                // but as a string elsewhere.
                scanGroupList.add(cursor.getInt(0));
            }
        }

        cursor.close();
        return 0;
    }

    /*获取本地存储的组信息*/
    @Override
    public ArrayList<String> getGrpdnFromDb(ContentResolver contentResolver)
    {
        ArrayList<String> grpInLocalDb = new ArrayList<String>();
        grpInLocalDb.clear();

        String[] projection =
        {
            "group_number"
        };

        Cursor c = contentResolver.query(mGroupUri, projection, null, null, null);

        if (null == c)
        {
            ECLog.e("GroupInfoDb", "fail to query grouplist in local db");
            return grpInLocalDb;
        }

        try
        {
            c.moveToFirst();
            c.moveToPrevious();

            while (c.moveToNext())
            {
                String groupDN = c.getString(c.getColumnIndex("group_number"));
                grpInLocalDb.add(groupDN);
            }
        }
        finally
        {
            c.close();
        }

        return grpInLocalDb;
    }

    /*query ecluster table to see whether it is empty*/
    @Override
    public boolean isNeedtoMvGrpInfo(ContentResolver contentResolver)
    {
        String[] projection =
        {
            "ecluster_dn"
        };
        Cursor cursor = null;

        try
        {
            cursor = contentResolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);

            if ((null == cursor) || (0 == cursor.getCount()))
            {
                ECLog.i("GroupInfoDb", "query ecluster table result is null or 0");
            }
            else
            {
                return false;
            }
        }
        catch (RuntimeException e)
        {
            ECLog.e("GroupInfoDb", "isNeedtoMvGrpInfo: " + Arrays.toString(e.getStackTrace()));
            return false;
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return true;
    }

    /*move group table info to eclust table*/
    @Override
    public void moveGroupInfoToECluster(ContentResolver contentResolver)
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        /*get all group info list*/
        String currentGrpNum = null;
        Cursor cursor = contentResolver.query(mGroupUri, null, null, null, null);
        if (cursor == null)
        {
            ECLog.i("GroupInfoDb", "query group cursor is null, return.");
            insertDefaultEClusterWithoutCurGrp(contentResolver);
            return;
        }
        else if (cursor.getCount() == 0)
        {
            ECLog.i("GroupInfoDb", "query group cursor count is 0, return.");
            insertDefaultEClusterWithoutCurGrp(contentResolver);
            cursor.close();
            return;
        }
        else
        {
            // Stops at the first row whose current_group is "1". That group becomes the ecluster's
            // current_egroup.
            if (cursor.moveToFirst())
            {
                do
                {
                    boolean isCurrentGrp = "1".equals(cursor.getString(cursor.getColumnIndex("current_group")));
                    if (isCurrentGrp)
                    {
                        currentGrpNum = cursor.getString(cursor.getColumnIndex("group_number"));
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
        }

        ContentValues ecluster_values = new ContentValues();
        ecluster_values.put("ecluster_dn", "0");
        ecluster_values.put("ecluster_name", "default ecluster");
        ecluster_values.put("ecluster_modify_id", "0");
        ecluster_values.put("current_ecluster", "1");
        ecluster_values.put("dataset1", "0");
        if (currentGrpNum != null && !TextUtils.isEmpty(currentGrpNum))
        {
            ecluster_values.put("current_egroup", currentGrpNum);
        }

        // The ecluster insert is queued ahead of the member inserts, so it is written before them.
        operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI).withValues(ecluster_values).build());

        ContentValues ecluster_member_value = new ContentValues();
        // The cursor is rewound because the search above may have stopped partway through.
        if (cursor.moveToFirst())
        {
            do
            {
                // The same ContentValues object is cleared and refilled for each member row.
                ecluster_member_value.clear();
                ecluster_member_value.put("cluster_dn", "0");
                ecluster_member_value.put("group_dn", cursor.getString(cursor.getColumnIndex("group_number")));
                ecluster_member_value.put("ecluster_id", "1");
                operations.add(ContentProviderOperation.newInsert(EContactsContract.EClusterMembers.CONTENT_URI).withValues(ecluster_member_value)
                    .build());
            }
            while (cursor.moveToNext());
        }

        try
        {
            while (operations.size() > 480)
            {
                /*如果超过最大批量更新数,分批次写入*/
                maxOperations.clear();

                for (int i = 0; i < 480; i++)
                {
                    maxOperations.add(operations.get(0));
                    operations.remove(0);
                }

                try
                {
                    contentResolver.applyBatch("com.altania.ecluster", maxOperations);
                }
                catch (RemoteException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
            }

            if (operations.size() <= 480)
            {
                try
                {
                    contentResolver.applyBatch("com.altania.ecluster", operations);
                }
                catch (RemoteException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                }
            }
        }
        catch (Exception e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            // The cursor is closed here on every path past the empty checks, including after a
            // batch failure.
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }
    }

    @Override
    public void insertDefaultEClusterWithoutCurGrp(ContentResolver contentResolver)
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues ecluster_values = new ContentValues();
        ecluster_values.put("ecluster_dn", "0");
        ecluster_values.put("ecluster_name", "default ecluster");
        ecluster_values.put("ecluster_modify_id", "0");
        ecluster_values.put("current_ecluster", "1");
        ecluster_values.put("dataset1", "0");

        operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI).withValues(ecluster_values).build());
        try
        {
            contentResolver.applyBatch("com.altania.ecluster", operations);
        }
        catch (RemoteException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
        catch (OperationApplicationException e)
        {
            ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public void setEclusterUpdateStatus(ContentResolver contentResolver, int updatestatus)
    {
        ContentValues status_value = new ContentValues();
        status_value.put("update_status", updatestatus);

        Uri uri = Uri.withAppendedPath(EContactsContract.ECLUSTER_UPDATE_STATUS_AUTHORITY_URI, "updatestatus");
        // The selection is null, so every row the status URI matches is updated. The count is only
        // logged.
        int modified = contentResolver.update(uri, status_value, null, null);
        ECLog.i("GroupInfoDb", "modified num is: " + modified);
    }
}
