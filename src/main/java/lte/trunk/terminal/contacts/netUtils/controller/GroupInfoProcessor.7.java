package lte.trunk.terminal.contacts.netUtils.controller;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupDeleteProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupQuitProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Group sync operations against the server, each mirrored into the local contacts DB. Server calls
 * return numeric codes, 0 meaning OK. A 102 or 103 (invalid or expired session) triggers one
 * re-login and one retry.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor
{
    private Context mContext;
    private ContentResolver mContentResolver;
    private EGroupRadioManager mEGroupRadioManager;

    /**
     * Asks the server to delete a dynamic group, then removes the group and its members locally.
     * Returns the server code, the re-login code if re-login fails, or 505 when the server
     * succeeded but the local delete did not.
     */
    private int fetchDynamicGroupDelete(final String groupDN)
    {
        DynamicGroupDeleteProtocol dynamicGroupDeleteProtocol = new DynamicGroupDeleteProtocol(
                groupDN);
        int errCode = EcontactFactory.getInstance().getGroupInfoClient().getDynamicGroupDelete(
                dynamicGroupDeleteProtocol);
        // Only one retry is made. A second 102/103 from the retry is returned as is, not retried
        // again.
        if (errCode == 102 || errCode == 103)
        {
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(),
                    1);
            if (errCode != 0)
            {
                ECLog.e("GroupInfoProcessor", "fetchDynamicGroupDelete: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }
            else
            {
                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                        .getDynamicGroupDelete(dynamicGroupDeleteProtocol);
            }
        }

        if (errCode == 0)
        {
            // The updating flag is cleared on both the failure and success paths below. Any new
            // exit between these calls must also call setDbUpdateDone.
            setDbUpdating();
            if (!EcontactFactory.getInstance().getGroupInfoDb().deleteGroupAndMemberListFromDb(
                    mContentResolver, groupDN))
            {
                setDbUpdateDone();
                // 505 is a local code, not a server one. The server-side delete has already
                // succeeded at this point.
                return 505;
            }
            setDbUpdateDone();
        }
        return errCode;
    }

    /**
     * Same flow as fetchDynamicGroupDelete, but for leaving a group. On success the group and its
     * members are likewise removed from the local DB.
     */
    private int fetchDynamicGroupQuit(final String groupDN)
    {
        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupQuit is called.");
        DynamicGroupQuitProtocol dynamicGroupLeaveProtocol = new DynamicGroupQuitProtocol(groupDN);
        int errCode = EcontactFactory.getInstance().getGroupInfoClient().getDynamicGroupQuit(
                dynamicGroupLeaveProtocol);
        if (errCode == 102 || errCode == 103)
        {
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(),
                    1);
            if (errCode != 0)
            {
                ECLog.e("GroupInfoProcessor", "fetchDynamicGroupQuit: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }
            else
            {
                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                        .getDynamicGroupQuit(dynamicGroupLeaveProtocol);
            }
        }

        if (errCode == 0)
        {
            setDbUpdating();
            if (!EcontactFactory.getInstance().getGroupInfoDb().deleteGroupAndMemberListFromDb(
                    mContentResolver, groupDN))
            {
                setDbUpdateDone();
                return 505;
            }
            setDbUpdateDone();
        }
        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupQuit, errCode is " + errCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
        return errCode;
    }

    /**
     * Splits the comma-separated "dgroupbuildlist" extra into DNs. Returns null for a null intent
     * or a missing or empty extra. StringTokenizer drops empty tokens, so "a,,b" gives [a, b] and
     * "," gives an empty list rather than null. Spaces are kept inside tokens.
     */
    public ArrayList<String> getDGroupBuildUserList(final Intent intent)
    {
        if (intent == null)
        {
            return null;
        }
        ArrayList<String> userDNList = new ArrayList<String>();
        String userDNListString = intent.getStringExtra("dgroupbuildlist");
        if (TextUtils.isEmpty(userDNListString))
        {
            return null;
        }
        StringTokenizer s = new StringTokenizer(userDNListString, ",", false);
        while (s.hasMoreElements())
        {
            userDNList.add(s.nextToken());
        }
        return userDNList;
    }

    /**
     * Same parsing as getDGroupBuildUserList, using the "dgroupaddlist" extra.
     */
    public ArrayList<String> getDGroupAddUserList(final Intent intent)
    {
        if (intent == null)
        {
            return null;
        }
        ArrayList<String> addUserDNList = new ArrayList<String>();
        String addUserDNListString = intent.getStringExtra("dgroupaddlist");
        if (TextUtils.isEmpty(addUserDNListString))
        {
            return null;
        }
        StringTokenizer s = new StringTokenizer(addUserDNListString, ",", false);
        while (s.hasMoreElements())
        {
            addUserDNList.add(s.nextToken());
        }
        return addUserDNList;
    }

    /**
     * Same parsing as getDGroupBuildUserList, using the "dgroupdeletelist" extra.
     */
    public ArrayList<String> getDGroupDelUserList(final Intent intent)
    {
        if (intent == null)
        {
            return null;
        }
        ArrayList<String> addUserDNList = new ArrayList<String>();
        String delUserDNListString = intent.getStringExtra("dgroupdeletelist");
        if (TextUtils.isEmpty(delUserDNListString))
        {
            return null;
        }
        StringTokenizer s = new StringTokenizer(delUserDNListString, ",", false);
        while (s.hasMoreElements())
        {
            addUserDNList.add(s.nextToken());
        }
        return addUserDNList;
    }

    /**
     * grpMemberUpdateFlagsInDb and grpMemberUpdateDnListInDb are parallel lists: index j of one
     * belongs to index j of the other. A server group is downloaded only if its DN is already in
     * the DB list and the stored flag differs from its member update id. Server groups absent from
     * the DB list are skipped here. Returns 0, a server or login code, or -1 on a
     * RuntimeException.
     */
    private int fetchAndUpdateMembersOfGroupList(
            final ArrayList<Integer> grpMemberUpdateFlagsInDb,
            final ArrayList<String> grpMemberUpdateDnListInDb,
            final ArrayList<GroupBasicInfo> grpBasicInfoList)
    {
        ArrayList<String> groupDNArray = new ArrayList<String>();
        ArrayList<GroupMembersInfo> groupMembersInfoList = new ArrayList<GroupMembersInfo>();

        ECLog.i("GroupInfoProcessor", "fetchAndUpdateMembersOfGroupList3, grpBasicInfoList.size() = "
                + grpBasicInfoList.size() + " grpMemberUpdateDnListInDb.size() = "
                + grpMemberUpdateDnListInDb.size());
        try
        {
            groupDNArray.clear();

            // compare and filter out which group needs to update member.
            // first, check if group Dn in DB
            for (int i = 0; i < grpBasicInfoList.size(); i++)
            {
                for (int j = 0; j < grpMemberUpdateDnListInDb.size(); j++)
                {
                    if (grpMemberUpdateDnListInDb.get(j).equals(
                            grpBasicInfoList.get(i).getGroupDN()))
                    {
                        // Example: stored flag 3 and server id 4 means the group is queued; equal
                        // values mean it is left alone.
                        if (grpMemberUpdateFlagsInDb.get(j).intValue() != grpBasicInfoList.get(i)
                                .getGroupMemberUpdateId())
                        {
                            groupDNArray.add(grpBasicInfoList.get(i).getGroupDN());
                        }
                        // Only the first matching DB entry is compared, so a duplicate DN later in
                        // the DB list is ignored.
                        break;
                    }
                }
            }

            // Nothing differs, so no network call or re-login is made.
            if (groupDNArray.size() == 0)
            {
                ECLog.i("GroupInfoProcessor", "No need to download group member");
                return 0;
            }

            // download the group members and put them to groupMembersInfo
            int errCode = EcontactFactory
                    .getInstance().getGroupInfoClient()
                    .getGroupMembersInfo(groupDNArray, groupMembersInfoList);

            if (errCode == 102 || errCode == 103)
            {
                errCode = EcontactFactory.getInstance().getUserActionClient()
                        .userLogIn(new Intent(), 1);
                if (errCode == 0)
                {
                    errCode = EcontactFactory.getInstance().getGroupInfoClient()
                            .getGroupMembersInfo(groupDNArray, groupMembersInfoList);
                }
                else
                {
                    ECLog.e("GroupInfoProcessor", "fetchAndUpdateMembersOfGroupList3: cookie failed and relogin failed, errCode is: "
                            + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }
            }

            if (errCode == 0)
            {
                EcontactFactory.getInstance().getGroupInfoDb().saveGroupMemberListToDb(
                        mContentResolver, groupMembersInfoList, TDUtils.isBtruncMode());
            }
            else
            {
                // all others, just return error;
                ECLog.e("GroupInfoProcessor", "failed to fetch group members, errStr = "
                        + EcontactFactory.getInstance().getGroupInfoClient()
                                .getErrStrByErrCode(errCode));
                return errCode;
            }
        }
        catch (RuntimeException e)
        {
            ECLog.e("GroupInfoProcessor", "failed to fetch and save group members to db.");
            ECLog.e("GroupInfoProcessor", Arrays.toString(e.getStackTrace()));
            return -1;
        }

        return 0;
    }

    /**
     * Returns false only when a row for the group exists and its group_member_version equals
     * group_member_opid. A missing row, a null cursor, a mismatch or an IllegalArgumentException
     * all return true. Only the first matching row is read.
     */
    private boolean NeedDownloadGroupMembers(final String groupDn)
    {
        Cursor cursor = null;
        final String COLS[] = {
                "group_member_version", "group_member_opid"
        };
        final String selection = "group_number = ?";
        try
        {
            cursor = mContext.getContentResolver().query(EContactsContract.Groups.CONTENT_URI, COLS,
                            selection, new String[] {groupDn}, null);
            if (null == cursor || cursor.getCount() == 0)
            {
                ECLog.i("GroupInfoProcessor", "isNeedDownloadGroupMembers : cursor is null or size  is 0. retrun false");
                return true;
            }
            cursor.moveToFirst();
            int versionInDB = cursor.getInt(cursor.getColumnIndex("group_member_version"));
            int groupMemberOPId = cursor.getInt(cursor.getColumnIndex("group_member_opid"));
            ECLog.i("GroupInfoProcessor", "isNeedDownloadGroupMembers : versionInDB is "
                    + versionInDB + " groupMemberOPId is " + groupMemberOPId);
            if (versionInDB == groupMemberOPId)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (IllegalArgumentException e)
        {
            ECLog.e("GroupInfoProcessor", "exception caught in getGroups, is "
                    + Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

    // downloads the members of the given groups and saves their OPIDs and members to the DB
    private int fetchAndUpdateMembersOfGroupListForOldUDC(ArrayList<String> groupIdList)
    {
        ECLog.i("GroupInfoProcessor", "fetchAndUpdateMembersOfGroupListForOldUDC, count = " + groupIdList.size());

        ArrayList<GroupMembersInfo> groupMembersInfoList = new ArrayList<GroupMembersInfo>();
        ArrayList<Integer> groupMemberOPIDList = new ArrayList<Integer>();
        try
        {
            // download the group members and put them to groupMembersInfo
            int errCode = EcontactFactory.getInstance().getGroupInfoClient().getGroupMembersInfo(
                    groupIdList, groupMembersInfoList);

            if (errCode == 102 || errCode == 103)
            { // invalid or expired session
                errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(
                        new Intent(), 1);
                if (errCode == 0)
                {
                    errCode = EcontactFactory
                            .getInstance().getGroupInfoClient()
                            .getGroupMembersInfo(groupIdList, groupMembersInfoList);
                }
                else
                {
                    ECLog.e("GroupInfoProcessor", "fetchAndUpdateMembersOfGroupListForOldUDC: cookie failed and relogin failed, errCode is: "
                            + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }
            }

            if (errCode == 0)
            {
                // add(i, ...) at the current size is an append, so the OPID list stays
                // index-aligned with groupMembersInfoList.
                for (int i = 0; i < groupMembersInfoList.size(); i++)
                {
                    groupMemberOPIDList.add(
                            i,
                            Integer.valueOf(groupMembersInfoList.get(i)
                                    .getGroupMemberOPId()));
                }
                // first update the OPID in the groups table
                EcontactFactory.getInstance().getGroupInfoDb().saveGroupMemberOPIdToDb(
                        mContentResolver, groupIdList, groupMemberOPIDList);
                EcontactFactory.getInstance().getGroupInfoDb().saveGroupMemberListToDb(
                        mContentResolver, groupMembersInfoList, TDUtils.isBtruncMode());
            }
            else
            {
                // all others, just return error;
                ECLog.e("GroupInfoProcessor", "failed to update group members, errStr = "
                        + EcontactFactory.getInstance().getGroupInfoClient()
                                .getErrStrByErrCode(errCode));
                return errCode;
            }
        }
        catch (RuntimeException e)
        {
            ECLog.e("GroupInfoProcessor", "failed to fetch save group members to db.");
            ECLog.e("GroupInfoProcessor", Arrays.toString(e.getStackTrace()));
            return -1;
        }

        return 0;
    }

    // upload the scan group list and whether the scan group switch is open or not.
    private int uploadScaningGroup(final ArrayList<String> scanGroupList, final String scanGrpSwitch)
    {
        ECLog.i("GroupInfoProcessor", "uploadScaningGroup for have scan switch called.  scanGrpSwitch is "
                + scanGrpSwitch);
        // A null resolver is only logged. The upload below does not use it and still runs.
        if (mContext.getContentResolver() == null)
        {
            ECLog.e("GroupInfoProcessor", "uploadScaningGroup getContentResolver is null.");
        }
        int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .uploadScanGroupList(scanGroupList, scanGrpSwitch);
        ECLog.i("GroupInfoProcessor", "uploadScaningGroup errCode is " + errCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
        if (errCode == 102 || errCode == 103)
        {
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(),
                    1);
            if (errCode != 0)
            {
                ECLog.e("GroupInfoProcessor", "uploadScaningGroup: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }
            else
            {
                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                        .uploadScanGroupList(scanGroupList, scanGrpSwitch);
            }
        }
        return errCode;
    }

    /**
     * True when the lists differ in size or a local DN is absent from the server list. Order is
     * ignored. Duplicates are not counted: local [a, a] against server [a, b] gives false.
     */
    private boolean isScanGroupInfoChanged(final ArrayList<String> scanGroupListFromUdcToSave,
            final ArrayList<String> scanGrpFromLocalDb)
    {
        ECLog.i("GroupInfoProcessor", "isScanGroupInfoChanged : scanGroupListFromUdcToSave is "
                + scanGroupListFromUdcToSave.size() + " scanGrpFromLocalDb is "
                + scanGrpFromLocalDb.size());
        if (scanGroupListFromUdcToSave.size() != scanGrpFromLocalDb.size())
        {
            ECLog.i("GroupInfoProcessor", "isScanGroupInfoChanged: scangroup list's size changed");
            return true;
        }
        boolean isExisted = false;
        for (String localGrpDn : scanGrpFromLocalDb)
        {
            for (String udcGrpDn : scanGroupListFromUdcToSave)
            {
                if (localGrpDn.equals(udcGrpDn))
                {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted)
            {
                ECLog.i("GroupInfoProcessor", "isScanGroupInfoChanged: scangroup list changed");
                return true;
            }
            else
            {
                // Reset for the next local DN. Without it one match would make every later DN
                // count as found.
                isExisted = false;
            }
        }
        return false;
    }

    /**
     * The "update from UDC table" flag is set before the pocOnAir check, so it stays set even when
     * the service start is skipped.
     */
    public void startBtruncEGroupUpdateService()
    {
        BtruncEgroupUpdateManager.setNeedUpdateFromUDCTable(true);
        ECLog.i("GroupInfoProcessor", "startBtruncEGroupUpdateService---");
        if (mEGroupRadioManager.pocOnAir())
        {
            ECLog.i("GroupInfoProcessor", "startBtruncEGroupUpdateService isPubMode is true,return.");
            return;            
        }
        Intent intent = new Intent("lte.trunk.terminal.contacts.btruncEgroups.updateDone");
        intent.putExtra("btrunc_update_done", false);
        // setClass makes the intent explicit, so only BtruncEGroupUpdateService receives it. The
        // "btrunc_update_done" extra starts as false.
        intent.setClass(mContext, BtruncEGroupUpdateService.class);
        mContext.startService(intent);
    }
    
    // deletes the clusters and moves their groups into the default cluster
    private int fetchAndDeleteBtruncClusters(ArrayList<String> clusterDnList)
    {
        ECLog.i("GroupInfoProcessor", "fetchAndDeleteBtruncClusters, count = " + clusterDnList.size());
        ArrayList<String> groupDnList = new ArrayList<String>();
        String selection = "ecluster_dn = ? ";
        for (int i = 0; i < clusterDnList.size(); i++)
        {
            String[] selectionArgs = new String[] {
                    clusterDnList.get(i)
            };
            // A null cursor is skipped, and that cluster then contributes no groups to the default
            // cluster.
            Cursor cursor = mContentResolver.query(EContactsContract.BtruncEClusterMembers.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                try
                {
                    cursor.moveToFirst();
                    // Stepping back from the first row puts the cursor before it, so the while
                    // loop below also visits row 0.
                    cursor.moveToPrevious();
                    while (cursor.moveToNext())
                    {
                        String groupDN = cursor.getString(cursor.getColumnIndex("group_dn"));
                        // A group in several deleted clusters is added once, so it is inserted
                        // into the default cluster only once.
                        if (!groupDnList.contains(groupDN))
                        {
                            groupDnList.add(groupDN);
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    ECLog.i("GroupInfoProcessor", "Exception int fetchAndDeleteClusters is: " + e.toString());
                    return -1;
                }
                finally
                {
                    cursor.close();
                }
            }
            else if (cursor != null)
            {
                cursor.close();
            }
            
        }
        // The group DNs were read from these clusters' member rows before this delete runs. The
        // list, not the DB, now holds them for the move.
        if (!EcontactFactory.getInstance().getGroupInfoDb().deleteBtruncClusterFromDb(
                mContentResolver, clusterDnList))
        {
            return -1;
        }

        // If this insert fails, the clusters are already deleted and their groups are not moved.
        // The caller only sees -1.
        if (!EcontactFactory.getInstance().getGroupInfoDb().insertGroupToBtruncDefaultCluster(
                mContentResolver, groupDnList))
        {
            return -1;
        }
        return 0;
    }
}
