package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupDetailInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * Keeps the contacts database's group details and group member lists in step with the server. It
 * picks a full or an incremental (GMEtag-based) member download for each group. Every
 * int-returning method uses 0 for success, the server's error code for a failure it reports, and
 * -1 for a RuntimeException caught locally.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor
{
    private Context mContext;

    private ContentResolver mContentResolver;

    private Toast toastGroupList;

    private void showGroupInfoChangedToast()
    {
        ECLog.i("GroupInfoProcessor", "showGroupInfoChangedToast.");
        // Toasts must be created and shown on a looper thread, so the work is posted to the main
        // looper whatever thread calls this.
        Handler toastHandler = new Handler(Looper.getMainLooper());
        Runnable toastRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                String message =
                    ResourceUtil.getString(mContext, "group_info_changed");
                ECLog.i("GroupInfoProcessor", "showGroupInfoChangedToast message:" + message);
                // Nothing is shown when the resource string is missing or empty.
                if (!TextUtils.isEmpty(message))
                {
                    // A single Toast is reused and only its text is replaced, so repeated change
                    // notices do not stack up. toastGroupList is only touched inside this
                    // main-thread runnable.
                    if (toastGroupList == null)
                    {
                        toastGroupList = Toast
                            .makeText(mContext, message, Toast.LENGTH_LONG);
                    }
                    else
                    {
                        toastGroupList.setText(message);
                    }
                    TDUtils.setPublicToastLocation(mContext, toastGroupList);
                    toastGroupList.show();
                }
            }
        };
        toastHandler.post(toastRunnable);
    }

    private int fetchAndUpdateDetailInfoOfGroupList(
        ArrayList<GroupBasicInfo> addGroupBasicInfoList)
    {
        ArrayList<GroupDetailInfo> groupDetailList =
            new ArrayList<GroupDetailInfo>();
        // groupDNArray and groupTypeArray are filled in the same loop and stay index-aligned.
        // saveGroupDetailInfoToDb receives the types in DN order.
        ArrayList<String> groupDNArray = new ArrayList<String>();
        ArrayList<Integer> groupTypeArray = new ArrayList<Integer>();

        ECLog.i("GroupInfoProcessor",
            "fetchAndUpdateDetailInfoOfGroupList, addGroupBasicInfoList.size() = "
                + addGroupBasicInfoList.size());
        try
        {
            groupDNArray.clear();

            for (int i = 0; i < addGroupBasicInfoList.size(); i++)
            {
                groupDNArray.add(addGroupBasicInfoList.get(i).getGroupDN());
                groupTypeArray.add(addGroupBasicInfoList.get(i).getGroupType());
            }

            // An empty input list returns success without any network request.
            if (0 == groupDNArray.size())
            {
                ECLog.i("GroupInfoProcessor", "No need to download group detail info");
                return 0;
            }

            //get detail info of group
            int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .getGroupDetailInfo(groupDNArray, groupDetailList);
            // 102: invalid sessionId, 103: sessionId expired
            if (102 == errCode || 103 == errCode)
            {
                errCode = EcontactFactory.getInstance().getUserActionClient()
                    .userLogIn(new Intent(), 1);
                if (0 != errCode)
                {
                    ECLog.e("GroupInfoProcessor",
                        "fetchAndUpdateDetailInfoOfGroupList1: cookie failed and relogin failed, errCode is: "
                            + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }

                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupDetailInfo(groupDNArray, groupDetailList);
            }

            // Details are written to the database only when the request returns 0. On a server
            // error nothing is saved.
            if (0 == errCode)
            {
                //save the detail info into contacts db
                EcontactFactory.getInstance().getGroupInfoDb()
                    .saveGroupDetailInfoToDb(mContentResolver, groupDetailList,
                        groupTypeArray);
            }
            else
            {
                ECLog.e("GroupInfoProcessor", "failed to fetch group detail info, errStr = "
                    + EcontactFactory.getInstance().getGroupInfoClient()
                    .getErrStrByErrCode(errCode));
                return errCode;
            }
        }
        catch (RuntimeException e)
        {
            ECLog.e("GroupInfoProcessor", "failed to fetch and save group detail info to db.");
            ECLog.e("GroupInfoProcessor", Arrays.toString(e.getStackTrace()));
            return -1;
        }
        return 0;
    }

    public int getGroupMembersByGroupList(ArrayList<String> groupsFull,
        ArrayList<String> groupsIncrement, ArrayList<String> GMEtagList)
    {
        String functionName = "getGroupMembersByGroupList";
        int errorCodeFull = 0, errorCodeIncrement = 0;
        
        boolean bGroupMemberDeltaCapability = checkHasGroupMemberDeltaCapability();
        boolean bUISIPChanged=checkUISIPchanged();
        ECLog.i("GroupInfoProcessor",functionName+",GroupMemberDeltaCapability:"+bGroupMemberDeltaCapability+",ipChanged:"+bUISIPChanged);
        // Without member-delta capability, or after a UIS address change, increments cannot be
        // trusted. Both lists are then merged into a single full download, and GMEtagList is
        // ignored.
        if (bGroupMemberDeltaCapability==false || bUISIPChanged==true)
        {
            ArrayList<String> groupAll = new ArrayList<String>();
            if(groupsFull!=null && groupsFull.size() > 0)
            {
                groupAll.addAll(groupsFull);
            }
            if(groupsIncrement!=null && groupsIncrement.size() > 0)
            {
                groupAll.addAll(groupsIncrement);
            }
            if(groupAll.size() > 0)
            {
                ECLog.i("GroupInfoProcessor",functionName+",full request groupDnAll:"+ IoUtils.getConfusedText(groupAll.toString()));
                errorCodeFull = fetchAndUpdateMembersOfGroupListFull(groupAll);
            }
        }
        else
        {
            if (groupsFull != null && groupsFull.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", functionName+",full request addGroupDnList:" + IoUtils.getConfusedText(groupsFull.toString()));
                errorCodeFull = fetchAndUpdateMembersOfGroupListFull(groupsFull);
            }

            // The incremental request runs only when GMEtags were supplied. groupsIncrement must
            // then be non-null and index-aligned with GMEtagList.
            if (GMEtagList != null && GMEtagList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", functionName+",increment request updateGroupDnList:" + IoUtils.getConfusedText(groupsIncrement.toString()) + ",GMEtagList:" + IoUtils.getConfusedText(GMEtagList.toString()));
                errorCodeIncrement = fetchAndUpdateMembersOfGroupListIncrement(groupsIncrement, GMEtagList);
            }
        }
        
        // Both downloads are attempted whatever the first one returns. A full-download error takes
        // precedence in the result.
        if (errorCodeFull != 0)
        {
            return errorCodeFull;
        }
        else if (errorCodeIncrement != 0)
        {
            return errorCodeIncrement;
        }
        return 0;
    }

    private boolean checkHasGroupDeltaCapability()
    {
        return getCapabilityFromDb("gproperty_group_delta_capability");
    }

    private boolean checkHasGroupMemberDeltaCapability()
    {
        return getCapabilityFromDb(
            "gproperty_group_member_delta_capability");
    }

    public int fetchAndUpdateMembersOfGroupListFull(
        ArrayList<String> groupIdList)
    {
        int errorCode = 0;
        if (groupIdList != null && groupIdList.size() > 0)
        {
            ECLog.i("GroupInfoProcessor",
            		"fetchAndUpdateMembersOfGroupListFull,groupIdList size:" + groupIdList.size());

            ArrayList<String> GMEtagVersionList = new ArrayList<String>();
            for (int i = 0; i < groupIdList.size(); i++)
            {
                // Stored GMEtags are blanked before the download, so an interrupted full download
                // is followed by another full download instead of an increment from a stale
                // version.
                GMEtagVersionList.add("");// 全量下载前GMEtag置空
            }
            EcontactFactory.getInstance().getGroupInfoDb()
                .saveGroupGMEtagVersionsToDb(mContentResolver, groupIdList,
                    GMEtagVersionList);// 写入数据库

            ArrayList<String> needReDownGroupDnList = new ArrayList<String>();
            errorCode = fetchAndUpdateMembersOfGroupList(groupIdList,
                needReDownGroupDnList);
            ECLog.i("GroupInfoProcessor",
            		"fetchAndUpdateMembersOfGroupListFull,needReDownGroupDnList size:" + needReDownGroupDnList.size());
            // Groups the server reports as needing a re-download are fetched again by a recursive
            // full download. That retry's error code replaces the first call's code.
            if (needReDownGroupDnList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor",
                		 "fetchAndUpdateMembersOfGroupListFull,FULL download needReDownGroupDnList'members again:"+ IoUtils.getConfusedText(needReDownGroupDnList.toString()));
                
                errorCode = fetchAndUpdateMembersOfGroupListFull(needReDownGroupDnList);
            }
        }
        else
        {
        	ECLog.i("GroupInfoProcessor",
                    "fetchAndUpdateMembersOfGroupListFull,groupIdList is null or size=0,don't download");
        }
        return errorCode;
    }

    public int fetchAndUpdateMembersOfGroupListIncrement(
        ArrayList<String> groupIdList, ArrayList<String> GMEtagList)
    {
        ArrayList<String> needFullDownGroupDnList = new ArrayList<String>();
        ArrayList<String> needReDownGroupDnList = new ArrayList<String>();
        ArrayList<String> needReDownGMEtagList = new ArrayList<String>();

        int errorCode = requestAndUpdateMembersIncremental(groupIdList,
            GMEtagList, needFullDownGroupDnList, needReDownGroupDnList,
            needReDownGMEtagList);
        // 206: members need full download
        if (206 == errorCode)
        {
            ECLog.i("GroupInfoProcessor",
                "206 errorCode, FULL download groupIdList'members again");
            errorCode = fetchAndUpdateMembersOfGroupListFull(groupIdList);
        }
        else
        {
            int errorCodeFull = 0, errorCodeIncrement = 0;

            if (needFullDownGroupDnList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor",
                    "FULL download needFullDownGroupDnList'members again:size is "
                        + needFullDownGroupDnList.size() + ", "
                        + IoUtils.getConfusedText(needFullDownGroupDnList.toString()));
                errorCodeFull = fetchAndUpdateMembersOfGroupListFull(
                    needFullDownGroupDnList);
            }

            // A re-download by increment needs one GMEtag per DN. If the two lists differ in size,
            // those groups are not retried at all.
            if (needReDownGroupDnList.size() > 0
                    && needReDownGMEtagList.size() > 0
                    && needReDownGMEtagList.size() == needReDownGroupDnList.size())
            {
                ECLog.i("GroupInfoProcessor",
                    "Increment download needReDownGroupDnList'members again:size is "
                        + needReDownGroupDnList.size() + ", "+ IoUtils.getConfusedText(needReDownGroupDnList.toString()));
                errorCodeIncrement = fetchAndUpdateMembersOfGroupListIncrement(
                    needReDownGroupDnList, needReDownGMEtagList);
            }

            // As in getGroupMembersByGroupList, a full-download error is reported before an
            // incremental one.
            if (errorCodeFull != 0)
            {
                errorCode = errorCodeFull;
            }
            else if (errorCodeIncrement != 0)
            {
                errorCode = errorCodeIncrement;
            }
        }
        return errorCode;
    }

    private int requestAndUpdateMembersIncremental(
        ArrayList<String> groupIdList, ArrayList<String> gmetagList,
        ArrayList<String> needFullDownGroupDnList,
        ArrayList<String> needReDownGroupDnList,
        ArrayList<String> needReDownGMEtagList)
    {
        ECLog.i("GroupInfoProcessor",
            "requestAndUpdateMembersIncremental,groupIdList count = "
                + groupIdList.size());

        ArrayList<GroupMembersInfo> groupMembersInfoList = new ArrayList<GroupMembersInfo>();
        try
        {
            int errorCode = EcontactFactory.getInstance().getGroupInfoClient()
                .getGroupMembersInfoIncremental(groupIdList, gmetagList,
                    groupMembersInfoList, needFullDownGroupDnList,
                    needReDownGroupDnList, needReDownGMEtagList);

            // 102: invalid sessionId, 103: sessionId expired
            if (102 == errorCode || 103 == errorCode)
            {
                errorCode = EcontactFactory.getInstance().getUserActionClient()
                    .userLogIn(new Intent(), 1);
                if (0 != errorCode)
                {
                    ECLog.e("GroupInfoProcessor", "cookie failed and relogin failed, errCode is: " + errorCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errorCode;
                }

                errorCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupMembersInfoIncremental(groupIdList, gmetagList,
                        groupMembersInfoList, needFullDownGroupDnList,
                        needReDownGroupDnList, needReDownGMEtagList);
            }

            if (0 == errorCode)
            {
                // 若操作成功，将UIS IP数据写入数据库
                saveUISIpToDb(getUISServerHttpUrl());

                // get the members that need to be saved
                ArrayList<GroupMembersInfo> groupMembersNeedSaveList = getGroupMembersNeedSaveList(
                    groupMembersInfoList, needFullDownGroupDnList,
                    needReDownGroupDnList);
                // save members of group info into contacts db
                EcontactFactory.getInstance().getGroupInfoDb()
                    .saveGroupMemberListIncrementToDb(mContentResolver,
                        groupMembersNeedSaveList);
                String needFullDownGroupDnListString = "";
                String needReDownGroupDnListString = "";
                String needReDownGMEtagListString = "";
                if (null != needFullDownGroupDnList)
                {
                    needFullDownGroupDnListString = needFullDownGroupDnList.toString();
                }
                if (null != needReDownGroupDnList)
                {
                    needReDownGroupDnListString = needReDownGroupDnList.toString();
                }
                if (null != needReDownGMEtagList)
                {
                    needReDownGMEtagListString = needReDownGMEtagList.toString();
                }
                ECLog.i("GroupInfoProcessor",
                    "requestAndUpdateMembersIncremental,saveGroupMemberListIncrementToDb,groupMembersInfoList.size():"+groupMembersInfoList.size()+",groupMembersNeedSaveList.size:"+groupMembersNeedSaveList.size()+",needFullDownGroupDnList:"+IoUtils.getConfusedText(needFullDownGroupDnListString)+",needReDownGroupDnList:"+IoUtils.getConfusedText(needReDownGroupDnListString)+",needReDownGMEtagList:"+IoUtils.getConfusedText(needReDownGMEtagListString));
            }
            else
            {
                ECLog.e("GroupInfoProcessor", "failed to update group members, errStr = "
                    + EcontactFactory.getInstance().getGroupInfoClient()
                    .getErrStrByErrCode(errorCode));
                return errorCode;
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

    private ArrayList<GroupMembersInfo> getGroupMembersNeedSaveList(
        ArrayList<GroupMembersInfo> groupMembersInfoList,
        ArrayList<String> needFullDownGroupDnList,
        ArrayList<String> needReDownGroupDnList)
    {
        ArrayList<GroupMembersInfo> groupMembersNeedSaveList = new ArrayList<GroupMembersInfo>();
        
        // Null inputs are treated as empty lists: a null member list yields an empty result, and
        // null DN lists exclude nothing.
        if(groupMembersInfoList == null)
        {
            groupMembersInfoList = new ArrayList<GroupMembersInfo>();
        }
        if(needReDownGroupDnList == null)
        {
            needReDownGroupDnList = new ArrayList<String>();
        }
        if(needFullDownGroupDnList == null)
        {
            needFullDownGroupDnList = new ArrayList<String>();
        }
        
        int membersCount;
        String groupDn;
        for (GroupMembersInfo groupMembersInfo : groupMembersInfoList)
        {
            groupDn = groupMembersInfo.getGroupDN();
            membersCount=groupMembersInfo.getMemberInfoList().size();
            ECLog.i("GroupInfoProcessor", "getGroupMembersNeedSaveList,groupDn="+IoUtils.getConfusedText(groupDn)+",membersCount="+membersCount);
            // A group present in either list is skipped, even if members came back for it, so only
            // complete results are written.
            if (needReDownGroupDnList.contains(groupDn))
            {
                ECLog.i("GroupInfoProcessor", "getGroupMembersNeedSaveList,group "
                    + IoUtils.getConfusedText(groupDn)
                    + " exist in needReDownList, so don't save the group'members to db. ");
                continue;
            }

            if (needFullDownGroupDnList.contains(groupDn))
            {
                ECLog.i("GroupInfoProcessor", "getGroupMembersNeedSaveList,group "
                    + IoUtils.getConfusedText(groupDn)
                    + " exist in needFullDownList, so don't save the group'members to db. ");
                continue;
            }
            groupMembersNeedSaveList.add(groupMembersInfo);
        }

        return groupMembersNeedSaveList;
    }

    private ArrayList<String> getGroupDnList(ArrayList<GroupBasicInfo> list)
    {   
        ArrayList<String> groupDnList = new ArrayList<String>();
        if (null != list && list.size() > 0)
        {
            for (GroupBasicInfo groupBasicIncrementInfo : list) {
                // Null entries are skipped, so the result can be shorter than the input list.
                if (groupBasicIncrementInfo != null)
                    groupDnList
                            .add(groupBasicIncrementInfo.getGroupDN());
            }
        }
        return groupDnList;
    }

    private ArrayList<String> getUpdateGroupMemberGMEtagsFromIntent(Intent intent)
    {
        // A null intent or an empty "GMEtag" extra returns null, not an empty list.
        if (null == intent)
        {
            return null;
        }
        ArrayList<String> GMEtagsList = new ArrayList<String>();

        final String gmeTags = intent.getStringExtra("GMEtag");
        if (TextUtils.isEmpty(gmeTags))
        {
            ECLog.i("GroupInfoProcessor", "GMEtagsList is null");
            return null;
        }

        // StringTokenizer drops empty tokens. "a,,b" yields [a, b], not three entries.
        StringTokenizer s = new StringTokenizer(gmeTags,
            ",", false);
        while (s.hasMoreElements())
        {
            GMEtagsList.add(s.nextToken());
        }
        ECLog.i("GroupInfoProcessor", "GMEtagsList = " + GMEtagsList.toString());
        
        return GMEtagsList;
    }

    private int fetchAndUpdateMembersOfGroupListFullWithCheck(
            ArrayList<Integer> grpMemberUpdateFlagsInDb,
            ArrayList<String> grpMemberUpdateDnListInDb,
            ArrayList<GroupBasicInfo> grpBasicInfoList) {
        String functionName = "fetchAndUpdateMembersOfGroupListFullWithCheck";
        ArrayList<String> groupDNArray = new ArrayList<String>();
        groupDNArray.clear();
        for (int i = 0; i < grpBasicInfoList.size(); i++) {
            for (int j = 0; j < grpMemberUpdateDnListInDb.size(); j++) {
                if (grpMemberUpdateDnListInDb.get(j).equals(
                        grpBasicInfoList.get(i).getGroupDN())) {
                    // A group is queued for a full member download only when its stored update id
                    // differs from the one the server now reports. Groups whose DN is absent from
                    // the stored list are never queued here.
                    if (grpMemberUpdateFlagsInDb.get(j) != grpBasicInfoList
                            .get(i).getGroupMemberUpdateId()) {
                        groupDNArray.add(grpBasicInfoList.get(i).getGroupDN());
                    }
                    // Only the first stored entry with a matching DN is compared. Later duplicates
                    // of that DN are ignored.
                    break;
                }
            }
        }

        if (groupDNArray.size() == 0) {
            ECLog.i("GroupInfoProcessor", functionName+",No need to download group member");
            return 0;
        }

        return fetchAndUpdateMembersOfGroupListFull(groupDNArray);
    }

    private int fetchAndUpdateMembersOfGroupListByGMEtag(
            ArrayList<String> hasMemberGroupGmetagsInDb,
            ArrayList<String> grpMemberUpdateDnListInDb,
            ArrayList<GroupBasicInfo> grpBasicInfoList) {
        String functionName = "fetchAndUpdateMembersOfGroupListByGMEtag";
        ArrayList<String> updateArray = new ArrayList<String>();
        ArrayList<String> updateGMEtagArray = new ArrayList<String>();
        ArrayList<String> addArray = new ArrayList<String>();

        updateArray.clear();
        updateGMEtagArray.clear();
        addArray.clear();

        boolean ipChanged = checkUISIPchanged();
        for (int i = 0; i < grpBasicInfoList.size(); i++) {
            GroupBasicInfo groupBasicInfo = grpBasicInfoList.get(i);
            if(null==groupBasicInfo)
            {
                continue;
            }
            for (int j = 0; j < grpMemberUpdateDnListInDb.size(); j++) {
                if (grpMemberUpdateDnListInDb.get(j).equals(
                        groupBasicInfo.getGroupDN())) {
                    // After a UIS address change the stored GMEtags are not used, and every
                    // matching group goes to the full list.
                    if (ipChanged) {
                        addArray.add(groupBasicInfo.getGroupDN());
                    } else {
                        // hasMemberGroupGmetagsInDb is read at index j, so it must be parallel to
                        // grpMemberUpdateDnListInDb: same length, same order.
                        String GMEtagVersionInDb = hasMemberGroupGmetagsInDb
                                .get(j);
                        String GMEtag = groupBasicInfo.getGMEtag();
                        // With no stored GMEtag there is no version to request a delta from, so
                        // the group is fully downloaded. Full downloads blank the stored GMEtag
                        // first, so a group whose full download did not complete lands here again
                        // next time.
                        if (TextUtils.isEmpty(GMEtagVersionInDb)) {
                            addArray.add(groupBasicInfo.getGroupDN());
                        }else if(TextUtils.isEmpty(GMEtag)){
                            addArray.add(groupBasicInfo.getGroupDN());
                        } else if (!GMEtag.equals(GMEtagVersionInDb)) { // 增量
                            updateArray.add(groupBasicInfo.getGroupDN());
                            // The stored (older) GMEtag is sent, not the server's new one, because
                            // the increment is requested from the version held locally.
                            // updateGMEtagArray stays index-aligned with updateArray.
                            updateGMEtagArray.add(GMEtagVersionInDb);
                            ECLog.i("GroupInfoProcessor", functionName+",groupDn="
                                    + IoUtils.getConfusedText(groupBasicInfo.getGroupDN())
                                    + ",GMEtag[" + GMEtag
                                    + "] not equal GMEtagVersion["
                                    + GMEtagVersionInDb
                                    + "] put it to updateArray(increment)");
                        } else {
                            // 不做处理
                            ECLog.i("GroupInfoProcessor", functionName+",groupDn="
                                    + IoUtils.getConfusedText(groupBasicInfo.getGroupDN())
                                    + ",GMEtag[" + GMEtag
                                    + "] is equal with GMEtagVersion["
                                    + GMEtagVersionInDb + "], don't request");
                        }
                    }
                }
            }
        }
        if (addArray.size() == 0 && updateArray.size() == 0) {
            ECLog.i("GroupInfoProcessor", functionName+",No need to download group member");
            return 0;
        }

        // addArray is passed as the full list and updateArray as the incremental list.
        // getGroupMembersByGroupList may still merge both into one full download.
        return getGroupMembersByGroupList(addArray, updateArray,
                updateGMEtagArray);
    }
}
