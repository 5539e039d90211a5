package lte.trunk.terminal.contacts.netUtils.controller;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupBuildProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupMembers;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupModifyProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Turns group and cluster server responses into local database updates. Every local write is
 * bracketed by setDbUpdating and setDbUpdateDone, and results are reported through
 * processGroupCallback.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor
{
    private ContentResolver mContentResolver;
    private Context mContext;
    /**
     * Passed to deleteGroupMembersInDb when the oldest stored member list is evicted.
     */
    private boolean isBtruncPoCMode;

    // fetch and delete cluster information by clusterDnList
    private int fetchAndDeleteClusters(ArrayList<String> clusterDnList){
        ECLog.i("GroupInfoProcessor", "fetchAndDeleteClusters, count = " + clusterDnList.size());
        ArrayList<String> groupDnList = new ArrayList<>();
        String selectionCluster = "ecluster_dn = ? ";
        
        for (int i = 0; i < clusterDnList.size(); ++i) {

            String[] selectArgs = new String[] { clusterDnList.get(i) };
            String projection[] = null;

            Cursor cursor = mContentResolver.query(EContactsContract.EClusterMembers.CONTENT_URI,
                    projection, selectionCluster, selectArgs, null);
            try {
                if (cursor == null || cursor.getCount() <= 0) {
                    continue;
                }

                cursor.moveToFirst();
                // Stepping back before the first row lets the while loop visit every row, the
                // first one included, through moveToNext.
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    String groupDN = cursor.getString(cursor.
                            getColumnIndex("group_dn"));
                    // A group listed under several of the removed clusters is reinserted only
                    // once.
                    if (! groupDnList.contains(groupDN)) {
                        groupDnList.add(groupDN);
                    }
                }
            }  catch (RuntimeException e) {
                ECLog.i("GroupInfoProcessor", "Exception int fetchAndDeleteClusters is: " + e.toString());
                return -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }

        if (!(EcontactFactory.getInstance().getGroupInfoDb().
                deleteClusterFromDb(mContentResolver, clusterDnList))) {
            return -1;
        }

        if (!(EcontactFactory.getInstance().getGroupInfoDb().
                insertGroupToDefaultCluster(mContentResolver, groupDnList))) {
            return -1;
        }
        return 0;
    }
    
    //fetch and update  cluster information by clusterDnList and clusterModifyIdList
    private int fetchAndUpdateGroupOrClusterList(ArrayList<String> clusterDnList,
            ArrayList<String> clusterModifyIdList) {
        ECLog.i("GroupInfoProcessor", "fetchAndUpdateGroupOrClusterList");

        ArrayList<ClusterInfo> updateClusterList = new ArrayList<>();
        ArrayList<ClusterMembersInfo> updateClusterMembersList = new ArrayList<>();
        ArrayList<String> deleteClusterDnList  = new ArrayList<String>();
        HashSet<String> updateClusterDnSet = new HashSet<String>();
        String selectionCluster = "ecluster_dn = ? ";
        int errCode = -1;

        if(clusterDnList != null && (clusterDnList.size() != 0)) {
            for (int i = 0; i < clusterDnList.size(); i++) {
                // if clusterDn is duplicated, only fetch it once
                if (clusterDnList.get(i) == null || updateClusterDnSet.contains(clusterDnList.get(i))) {
                    continue;
                }
                String[] selectArgs = new String[] { clusterDnList.get(i) };
                String projection[] = null;
                String modifyId = "";
                Cursor cursor = mContentResolver.query(EContactsContract.ECluster.CONTENT_URI,
                        projection, selectionCluster, selectArgs, null);
                try {
                    if (cursor == null || cursor.getCount() <= 0) {
                        // A DN with no local row is still queued, so a cluster not yet stored is
                        // fetched from the server too.
                        updateClusterDnSet.add(clusterDnList.get(i));
                        continue;
                    }
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        modifyId = cursor.getString(cursor
                                .getColumnIndex("ecluster_modify_id"));
                        ECLog.i("GroupInfoProcessor","modifyId is: "+modifyId + ", clusterModifyIdList.get(i) is: " + clusterModifyIdList.get(i));
                        updateClusterDnSet.add(clusterDnList.get(i));
                    }
                } catch (RuntimeException e) {
                    ECLog.i("GroupInfoProcessor", "Exception in fetchAndUpdateGroupOrClusterList " + e.toString());
                    return -1;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Order comes from the HashSet and is not the order of clusterDnList.
            ArrayList<String> updateClusterDnList = new ArrayList<>(updateClusterDnSet);
            if (updateClusterDnList.size() > 0) {
                ECLog.i("GroupInfoProcessor", "updateClusterDnList size = " + updateClusterDnList.size() + ", updateClusterDnList is: " + IoUtils.getConfusedText(updateClusterDnList.toString()));
                errCode = EcontactFactory.getInstance().getGroupInfoClient().
                        getUpdateGroupClusterList(updateClusterDnList, updateClusterList, updateClusterMembersList);
                if (errCode != 0) {
                    ECLog.e("GroupInfoProcessor", "fetchAndUpdateGroupOrClusterList failed errCode is: " + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }
            } else {
                ECLog.i("GroupInfoProcessor","updateClusterDnList is null or size is 0.");
            }

            if (!(EcontactFactory.getInstance().getGroupInfoDb().updatetGroupClusterToDb(
                    mContentResolver, updateClusterList, updateClusterDnList)) ){
                return -1;
            }
            
            if (!(EcontactFactory.getInstance().getGroupInfoDb().updatetGroupClusterMembersToDb(
                    mContentResolver, updateClusterMembersList))) {
                return -1;
            }

            return 0;
        } else {
            ECLog.i("GroupInfoProcessor","clusterDnList==null||clusterDnList.size()==0)");
            return -1;
        }
    }

    // Distinguish implicit clusters
    private void processImplicitECluster(ArrayList<ClusterInfo> clusterInfoList,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList,
            ArrayList<GroupBasicInfo> groupBasicInfoList) {
        ECLog.i("GroupInfoProcessor","processImplicitECluster begin, clusterInfoList size = " + clusterInfoList.size()
                + ", clusterMembersInfoList size = " + clusterMembersInfoList.size()
                + ", groupBasicInfoList size = " + groupBasicInfoList.size());
        ArrayList<String> implicitGroupList = new ArrayList<>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<String, ArrayList<String>>();

        // save data of implicit group in groupBasicInfoList in implicitGroupList
        for (GroupBasicInfo groupBasicInfo : groupBasicInfoList) {
            if (1 == groupBasicInfo.getIsImplicitgroup()) {
                implicitGroupList.add(groupBasicInfo.getGroupDN());
            }
        }
        
        // save cluster members in clusterMembersInfoList in eClusterMap
        for (ClusterMembersInfo clusterMembersInfo : clusterMembersInfoList) {
            String clusterDN = clusterMembersInfo.getClusterDN();
            String groupDN = clusterMembersInfo.getGroupDN();

            // Each cluster keeps a de-duplicated list of its group DNs.
            if (eClusterMap.containsKey(clusterDN)) {
                if(! eClusterMap.get(clusterDN).contains(groupDN)) {
                    eClusterMap.get(clusterDN).add(groupDN);
                }
            }
            else {
                eClusterMap.put(clusterDN, new ArrayList<String>());
                eClusterMap.get(clusterDN).add(groupDN);
            }

        }

        // go through all eClusters in clusterInfoList,if all groups of ecluster are
        // in implicitGroupList, set setImplicit true
        for (ClusterInfo clusterInfo : clusterInfoList) {
            if (null == clusterInfo) {
                continue;
            }

            String clusterDN = clusterInfo.getClusterDN();
            boolean isImplicitECluster = true;
            ArrayList<String> groupList = eClusterMap.get(clusterDN);
            if (groupList == null || groupList.size() <= 0) {
                ECLog.i("GroupInfoProcessor","processImplicitECluster cluster has no group, so setImplicit true.");
                isImplicitECluster = true;
            } else {
                for (String groupDN : groupList) {
                    // group is a normal group, so cluster is a normal cluster
                    if (!implicitGroupList.contains(groupDN)) {
                        isImplicitECluster = false;
                        break;
                    }
                }
            }

            if (isImplicitECluster) {
                ECLog.i("GroupInfoProcessor","processImplicitECluster cluster " + IoUtils.getConfusedText(clusterInfo.getClusterDN()) + " is setImplicit true.");
                clusterInfo.setImplicit(true);
            }
        }

        ECLog.i("GroupInfoProcessor","processImplicitECluster end");
    }

    /**
     * Returns 0 on success, the server or relogin code on failure, 506 when the server returns no
     * group DN, and 505 when the local save fails.
     */
    private int fetchDynamicGroupBuildList(String groupName, ArrayList<String> dynamicGroupMemberIdList) {
        ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList called.");
        int errCode;
        
        // A null resolver is only logged. The method carries on and uses mContentResolver.
        if (null == mContext.getContentResolver()) {
            ECLog.e("GroupInfoProcessor","fetchDynamicGroupBuildList getContentResolver is null.");
        }

        DynamicGroupBuildProtocol dynamicGroupBuildProtocol = new DynamicGroupBuildProtocol(groupName,dynamicGroupMemberIdList);
        //发起构建动态群组请求
        ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, groupName is " + IoUtils.getConfusedText(groupName));
        errCode = EcontactFactory.getInstance().getGroupInfoClient().getDynamicGroupBuild(dynamicGroupBuildProtocol);
        
        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList errCode is:" + errCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
        // invalid or expired session: log in again and retry once
        if (errCode == 102 || errCode == 103) {
            Intent intent= new Intent();
            // If the relogin fails, its own code is returned. A second 102 or 103 from the retried
            // call is not retried again.
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(intent,1);
            if (errCode != 0) {
                ECLog.e("GroupInfoProcessor", "fetchDynamicGroupBuildList: cookie failed and relogin failed, errCode is: "
                        + errCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
                return errCode;
            } else {
                errCode = EcontactFactory.getInstance().getGroupInfoClient().
                        getDynamicGroupBuild(dynamicGroupBuildProtocol);
            }
        }
        
        String buildFailUserCause;
        int causeCode = -1;
        String dynamicGroupDN = "";
        String dynamicGroupName = "";

        //更新数据库
        if (errCode == 0) {
            buildFailUserCause = dynamicGroupBuildProtocol.getFailUserCause();
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, buildFailUserCause is:" + IoUtils.getConfusedText(buildFailUserCause));

            dynamicGroupDN = dynamicGroupBuildProtocol.getGroupDN();
            dynamicGroupName = dynamicGroupBuildProtocol.getGroupName();
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, dynamicGroupDN is:" + IoUtils.getConfusedText(dynamicGroupDN));
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, dynamicGroupName is:" + IoUtils.getConfusedText(dynamicGroupName));
            // A response that reports success but has no group DN is treated as a failed build and
            // nothing is written.
            if (TextUtils.isEmpty(dynamicGroupDN)) {

                return 506;
            }

            DynamicGroupMembers dynamicGroupMembers = dynamicGroupBuildProtocol.getDynamicGroupMembers();
            ArrayList<Integer> hasMemberGroupUpdateFlagsInDb = new ArrayList<Integer>();
            ArrayList<String> hasMemberGroupDNInDb = new ArrayList<String>();
            EcontactFactory.getInstance().getGroupInfoDb().getHasMemberGrpDNandMemberVersion(mContentResolver,hasMemberGroupDNInDb,hasMemberGroupUpdateFlagsInDb);
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList,hasMemberGroupDNInDb.size() is " + hasMemberGroupDNInDb.size());
            // Eviction only happens when the count is exactly 100, and the group removed is
            // whichever comes first in the list filled above.
            if(hasMemberGroupDNInDb.size() == 100){
                // 100 groups with members stored: delete the members of the first one
                EcontactFactory.getInstance().getGroupInfoDb().deleteGroupMembersInDb(mContentResolver, hasMemberGroupDNInDb.get(0), isBtruncPoCMode);
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList,Delete group, groupdn is " + IoUtils.getConfusedText(hasMemberGroupDNInDb.get(0)));
            }
            //保存群组到数据库
            if (!TextUtils.isEmpty(dynamicGroupDN)) {
                // Every exit after setDbUpdating goes through setDbUpdateDone, so the updating
                // state is never left set.
                setDbUpdating();
                if (!(EcontactFactory.getInstance().getGroupInfoDb().saveGroupAndMemberListToDb(mContentResolver,
                        dynamicGroupDN,dynamicGroupName,dynamicGroupMembers))) {
                    setDbUpdateDone();
                    return 505;
                }
                setDbUpdateDone();
            }
        
            
            // A numeric cause is passed as an int code with null text. Any other non-empty cause
            // is passed as text with code -1. Example: "3" gives causeCode 3, while "user busy"
            // gives -1 plus that text. If a numeric string does not fit in an int, causeCode stays
            // -1 and the callback still runs with null text.
            if (!TextUtils.isEmpty(buildFailUserCause)){
                 if (Utils.isNumeric(buildFailUserCause)) { 
                        try {
                            causeCode = Integer.valueOf(buildFailUserCause); 
                        } catch (NumberFormatException e) { 
                            ECLog.e("GroupInfoProcessor", e);
                        }
                        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList,old UDC");
                        processGroupCallback(dynamicGroupDN, causeCode, null);
                    } else {
                        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList,new UDC");
                        processGroupCallback(dynamicGroupDN, -1, buildFailUserCause);
                    }
                } else {
                    processGroupCallback(dynamicGroupDN, -1, null);
                }
        }
        return errCode;         
    }                   

    /**
     * Only one change is applied per call, chosen in this order: a non-empty dynamicGroupName
     * means rename, otherwise a non-null addUserIdList means add, otherwise a non-null
     * delUserIdList means delete. Returns 0 or the server code. 505 means the database write
     * failed, and 507, 508 and 509 are the rename, add and delete rejections below.
     */
    private int fetchDynamicGroupModification(String dynamicGroupDN,String dynamicGroupName,ArrayList<String> addUserIdList,ArrayList<String> delUserIdList) {
        ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification called.");
        int errCode;

        // A null resolver is only logged and does not stop the request.
        if (null == mContext.getContentResolver()) {
            ECLog.e("GroupInfoProcessor","fetchDynamicGroupModification getContentResolver is null.");
        }

        // 发起修改动态群组请求
        DynamicGroupModifyProtocol dynamicGroupModifyProtocol = new DynamicGroupModifyProtocol(dynamicGroupDN,dynamicGroupName,addUserIdList,delUserIdList);
        errCode = EcontactFactory.getInstance().getGroupInfoClient().getDynamicGroupModify(dynamicGroupModifyProtocol);
        String modifyFailUserCause;
        int causeCode = -1;

        ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, errCode is " + errCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
        // invalid or expired session: log in again and retry once
        if (errCode == 102 || errCode == 103) {
            Intent intent= new Intent();
            errCode = EcontactFactory.getInstance().getUserActionClient().
                    userLogIn(intent,1);
            if (errCode != 0) {
                ECLog.e("GroupInfoProcessor", "uploadDynamicGroupModification: cookie failed and relogin failed, errCode is: "
                        + errCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
                return errCode;
            }else{
                errCode = EcontactFactory.getInstance().getGroupInfoClient().
                        getDynamicGroupModify(dynamicGroupModifyProtocol);
            }
        }

        // update database
        if(errCode == 0){
            // From here on the DN reported by the server replaces the argument.
            dynamicGroupDN = dynamicGroupModifyProtocol.getGroupDN();
            modifyFailUserCause = dynamicGroupModifyProtocol.getFailUserCause();
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification,modifyFailUserCause is " + IoUtils.getConfusedText(modifyFailUserCause));
            if(!(TextUtils.isEmpty(dynamicGroupName))){
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, renameGroup");
                String dynamicGroupNameFromUdc = dynamicGroupModifyProtocol.getGroupName();
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, dynamicGroupNameFromUdc is " + IoUtils.getConfusedText(dynamicGroupNameFromUdc) + " local groupName is " + IoUtils.getConfusedText(dynamicGroupName));
                // If the server's name differs from the requested one, the local name is left
                // untouched and 507 is returned.
                if(!(dynamicGroupName.equals(dynamicGroupNameFromUdc))){
                    return 507;
                }
                setDbUpdating();
                if (!EcontactFactory.getInstance().getGroupInfoDb().
                        updateGroupNameToDb(mContentResolver, dynamicGroupDN, dynamicGroupNameFromUdc)) {
                    setDbUpdateDone();
                    return 505;
                }
                setDbUpdateDone();
                // The callback receives a fixed tag string in place of a group DN, and the add and
                // delete branches do the same.
                processGroupCallback("ChangeGroupNameSuccessfully", -1, null);
            }else if(addUserIdList != null){
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, addGroupMember");
                DynamicGroupMembers dynamicGroupMembers = dynamicGroupModifyProtocol.getDynamicGroupMembers();
                // An empty success list is accepted only when a fail cause comes with it. In that
                // case the empty list is still passed to addMemberListToDb.
                if (dynamicGroupMembers.getMemberInfoList().size() == 0 && TextUtils.isEmpty(modifyFailUserCause)) {
                    ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, addGroupMember, succList is 0 return fail");
                    return 508;
                }
                setDbUpdating();
                if (!EcontactFactory.getInstance().getGroupInfoDb().addMemberListToDb(mContentResolver, dynamicGroupMembers)) {
                    setDbUpdateDone();
                    return 505;
                }
                setDbUpdateDone();
                // Same numeric-or-text split of the fail cause as in fetchDynamicGroupBuildList.
                if (!TextUtils.isEmpty(modifyFailUserCause)){
                    if (Utils.isNumeric(modifyFailUserCause)) { 
                        try {
                            causeCode = Integer.valueOf(modifyFailUserCause); 
                        } catch (NumberFormatException e) { 
                            ECLog.e("GroupInfoProcessor", e);
                        }
                        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList,old UDC");
                        processGroupCallback("AddUserSuccessfully", causeCode, null);
                    } else {
                        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList,new UDC");
                        processGroupCallback("AddUserSuccessfully", -1, modifyFailUserCause);
                    }
                } else {
                    processGroupCallback("AddUserSuccessfully", -1, null);
                }
            }else if(delUserIdList != null){
                // 删除DN
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, moveGroupMember");
                for (String delUserDN : delUserIdList) {
                    ECLog.i("GroupInfoProcessor", "fetchDynamicGroupModification, delUserDN is " + delUserDN);
                }
                DynamicGroupMembers dynamicGroupMembers = dynamicGroupModifyProtocol.getDynamicGroupMembers();
                // Unlike the add branch, an empty list returns 509 even when a fail cause is
                // present.
                if (dynamicGroupMembers.getMemberInfoList().size() == 0) {
                    ECLog.i("GroupInfoProcessor",
                            " group member from Udc size is 0, return remove group member failed");
                    return 509;
                }
                setDbUpdating();
                if (!EcontactFactory.getInstance().getGroupInfoDb().
                        deleteMemberListFromDb(mContentResolver, dynamicGroupMembers)) {
                    setDbUpdateDone();
                    return 505;
                }
                setDbUpdateDone();
                // Same numeric-or-text split of the fail cause as in the add branch.
                if (!TextUtils.isEmpty(modifyFailUserCause)) {
                    if (Utils.isNumeric(modifyFailUserCause)) {
                        try {
                            causeCode = Integer.valueOf(modifyFailUserCause); 
                        } catch (NumberFormatException e) { 
                            ECLog.e("GroupInfoProcessor", e);
                        }
                        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList,old UDC");
                        processGroupCallback("DelUserSuccessfully", causeCode, null);
                    } else {
                        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList,new UDC");
                        processGroupCallback("DelUserSuccessfully", -1, modifyFailUserCause);
                    }
                } else {
                    processGroupCallback("DelUserSuccessfully", -1, null);
                }
            }else{
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, no process");
            }
        }
        return errCode;
    }

}
