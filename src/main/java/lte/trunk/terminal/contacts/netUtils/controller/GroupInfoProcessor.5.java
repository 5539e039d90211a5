package lte.trunk.terminal.contacts.netUtils.controller;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupDetailInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ScanGroupDownloadProtocol;
import lte.trunk.terminal.contacts.td.TDUtils;

public class GroupInfoProcessor extends AbstractGroupInfoProcessor {

    /**
     * When true, each group and cluster save to the main tables is mirrored into the Btrunc
     * tables.
     */
    private boolean isBtruncPoCMode;

    /** Toast shown when the scan group list has changed */
    private Toast toastScanList;

    /** Context/Resolver for db/preference */
    private Context mContext;

    /**
     * Used for group and cluster operations; the scan group operations fetch a resolver from
     * mContext each time instead.
     */
    private ContentResolver mContentResolver;

    /**
     * Create Retinfo(get info from network) in order to return ret and bchange
     * information
     * <p>
     */
    private class retInfo{
        /* 组详细信息是否变化if this group detail changed */
        boolean isChange = false;
        /* 获取网络信息返回值 */
        int ret = -1;

        public retInfo(){

        }

        public int getRet() {
            return ret;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public boolean isChange() {
            return isChange;
        }

        public void setChange(boolean change) {
            isChange = change;
        }


    }

    /**
     * <p>Description: Fetch and update All group Detail Info For versionLost
     *     </p>
     * @param grpDetailInfoUpdateFlagsInDb
     * @param grpBasicInfoList
     * @return int
     */
    private int fetchAndUpdateDetailInfoOfGroupList(ArrayList<Integer> grpDetailInfoUpdateFlagsInDb,
            ArrayList<GroupBasicInfo> grpBasicInfoList) {
        // The two lists are parallel: entry i of the flags is the stored version of group i in
        // grpBasicInfoList. If the sizes differ, nothing is downloaded and -1 is returned.
        if (grpDetailInfoUpdateFlagsInDb.size() != grpBasicInfoList.size()) {
            ECLog.e("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, grpDetailInfoUpdateFlagsInDb.size() = "
                        + grpDetailInfoUpdateFlagsInDb.size() + ", grpBasicInfoList.size() = " + grpBasicInfoList.size()
                        + ", is not equal, return.");
            return -1;
        }

        ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<GroupDetailInfo>();
        ArrayList<String> groupDNArray = new ArrayList<String>();
        ArrayList<Integer> groupTypeArray = new ArrayList<Integer>();
        ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, grpBasicInfoList.size() = " + grpBasicInfoList.size());
        try {
            //if UpdateId is not equal，then save im in list
            groupDNArray.clear();
            for (int i = 0; i < grpBasicInfoList.size(); i++) {
                int versionInDb = grpDetailInfoUpdateFlagsInDb.get(i);
                int versionInGrpList = grpBasicInfoList.get(i).getGroupAttrUpdateId();
                ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, versionInDb = " + versionInDb
                            + ", BasicInfoOPId = " + versionInGrpList);
                // Only groups whose stored version differs are fetched. For example, a stored
                // version of 3 against 4 in the list fetches that group; 4 against 4 skips it.
                if (versionInDb != versionInGrpList) {
                    groupDNArray.add(grpBasicInfoList.get(i).getGroupDN());
                    groupTypeArray.add(grpBasicInfoList.get(i).getGroupType());
                }
            }

            // Nothing is stale, so there is no network call and the result is 0.
            if (groupDNArray.size() == 0) {
                ECLog.i("GroupInfoProcessor", "No need to download group detail info");
                return 0;
            }

            //从网络下载组详细信息
            //download group Detail Info from netWork
            int errCode = EcontactFactory.getInstance().getGroupInfoClient().
                    getGroupDetailInfo(groupDNArray, groupDetailList);

            // 102: invalid sessionId, 103: sessionId expired
            if (errCode == 102
                    || errCode == 103) {
                errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
                if (errCode != 0) {
                    ECLog.e("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList: cookie failed and relogin failed, "
                                + "errCode is: "  + errCode
                                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }

                errCode = EcontactFactory.getInstance().getGroupInfoClient().
                        getGroupDetailInfo(groupDNArray, groupDetailList);
            }

            // Any remaining nonzero code, including a failed retry, is returned as is and nothing
            // is written to the db.
            if (errCode != 0) {
                ECLog.e("GroupInfoProcessor", "failed to fetch group detail info, errStr = "
                            + EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));
                return errCode;
            }

            //更新至数据库
            //update to db
            EcontactFactory.getInstance().getGroupInfoDb().
                    saveGroupDetailInfoToDb(mContentResolver, groupDetailList, groupTypeArray);

            if (isBtruncPoCMode) {
                ECLog.i("GroupInfoProcessor","fetchAndUpdateDetailInfoOfGroupList,saveBtruncGroupDetailInfoToDb");
                EcontactFactory.getInstance().getGroupInfoDb().
                        saveBtruncGroupDetailInfoToDb(mContentResolver, groupDetailList, groupTypeArray);
            }

            return 0;
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoProcessor", "failed to fetch and save group detail info to db.");
            ECLog.e("GroupInfoProcessor", Arrays.toString(e.getStackTrace()));
            return -1;
        }

    }
    /**
     * @Title: fetchAndUpdateDetailInfoOfGroupList
     * @Description: 获取和更新群组详细信息  save to Inter
     * input: ArrayList<String> groupIdList
     * input: Boolean version is lost
     * return retinfo isChange ret
     */
    private retInfo fetchAndUpdateDetailInfoOfGroupList(ArrayList<String> groupIdList,
            Boolean isGroupAttrubuteChange) {

        // Starts as ret -1 and isChange false; every return path sets both.
        retInfo retinfo = new retInfo();

        ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, count = " + groupIdList.size()
                    + " isGroupAttrubuteChange is " + isGroupAttrubuteChange);

        ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<GroupDetailInfo>();
        ArrayList<GroupDetailInfo> groupDetailListToSave = new ArrayList<GroupDetailInfo>();
        ArrayList<Integer> groupTypeArray = new ArrayList<Integer>();
        try {
            //download group detail info from net
            //从网络下载组详细信息
            int errCode = EcontactFactory.getInstance().getGroupInfoClient().
                    getGroupDetailInfo(groupIdList, groupDetailList);

            // 102: invalid sessionId, 103: sessionId expired
            if (errCode == 102
                    || errCode == 103) {
                errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
                if (errCode != 0) {
                    ECLog.e("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList2: cookie failed and relogin failed, "
                            + "errCode is: "  + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    retinfo.setRet(errCode);
                    retinfo.setChange(false);
                    return retinfo;
                }

                errCode = EcontactFactory.getInstance().getGroupInfoClient().
                        getGroupDetailInfo(groupIdList, groupDetailList);
            }

            if (errCode != 0) {
                ECLog.e("GroupInfoProcessor", "failed to get group detail update. errStr = "
                        + EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));
                retinfo.setRet(errCode);
                retinfo.setChange(false);
                return retinfo;
            }
            //更新至数据库
            //update to db
            groupDetailListToSave.clear();
            for (GroupDetailInfo groupDetailInfo : groupDetailList) {
                GroupBasicInfo info = EcontactFactory.getInstance().getGroupInfoDb().
                        getGroupDetailInfoUpdateFlagFromDb(mContentResolver, groupDetailInfo.getGroupDN());
                //important info for download
                ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, versionInDb = "
                        + info.getGroupAttrUpdateId() + ", versionFromClient = "
                        + groupDetailInfo.getGroupAttrOPId());
                // Only groups whose version changed are saved. groupTypeArray takes the type
                // stored in the db, kept in the same order as groupDetailListToSave.
                if (info.getGroupAttrUpdateId() != groupDetailInfo.getGroupAttrOPId()) {
                    groupDetailListToSave.add(groupDetailInfo);
                    groupTypeArray.add(info.getGroupType());
                }

                ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, groupNameFromDb = "
                            + IoUtils.getConfusedText(info.getGroupName()) + ", groupNameFromDbFromClient = "
                            + IoUtils.getConfusedText(groupDetailInfo.getGroupName()));

                // In Btrunc mode, a name change only raises the flag for groups already present in
                // the Btrunc table. Otherwise any name change raises it.
                if (isBtruncPoCMode) {
                    ArrayList<String>  btruncGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb().
                            getBtruncGrpdnFromDb(mContentResolver);
                    if(!info.getGroupName().equals(groupDetailInfo.getGroupName())) {
                        if (btruncGrpnumInDb.contains(groupDetailInfo.getGroupDN())) {
                            // Reassigning the parameter only changes the local copy. A true passed
                            // in stays true, and a name change can turn false into true, never the
                            // reverse.
                            isGroupAttrubuteChange = true;
                            ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList,"
                                    + "is Btrunc mode the group is changed");
                        }
                    }
                } else {
                    if (!info.getGroupName().equals(groupDetailInfo.getGroupName())) {
                        isGroupAttrubuteChange = true;
                    }
                }
            }

            // The save runs even when groupDetailListToSave is empty, such as when every version
            // already matched.
            EcontactFactory.getInstance().getGroupInfoDb().
                    saveGroupDetailInfoToDb(mContentResolver, groupDetailListToSave, groupTypeArray);

            if (isBtruncPoCMode) {
                ECLog.i("GroupInfoProcessor","fetchAndUpdateDetailInfoOfGroupList,saveBtruncGroupDetailInfoToDb");
                EcontactFactory.getInstance().getGroupInfoDb().
                        saveBtruncGroupDetailInfoToDb(mContentResolver, groupDetailListToSave, groupTypeArray);
            }
            ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, isGroupAttrubuteChange is " + isGroupAttrubuteChange);

        } catch (RuntimeException e) {
            ECLog.e("GroupInfoProcessor", "failed to fetch save group detail Info to db.");
            ECLog.e("GroupInfoProcessor", Arrays.toString(e.getStackTrace()));
            retinfo.setRet(-1);
            retinfo.setChange(false);
            return retinfo;
        }

        // ret 0 with isChange set to the flag as passed in or raised by a name change. Every error
        // path returns isChange false.
        retinfo.setRet(0);
        if (isGroupAttrubuteChange) {
            retinfo.setChange(true);
        } else {
            retinfo.setChange(false);
        }

        return retinfo;

    }

    /**
     * Upload Scan Group
     * @param scanGroupList
     * @return int
     */
    private int uploadScaningGroup(ArrayList<String> scanGroupList) {
        ECLog.i("GroupInfoProcessor", "uploadScaningGroup called.");
        if (mContext.getContentResolver() == null) {
            ECLog.e("GroupInfoProcessor", "downloadScaningGroup getContentResolver is null.");
        }

        // Uploads use the same relogin-once pattern. The code of the retry, or of the failed
        // login, is returned unchanged.
        int errCode = EcontactFactory.getInstance().getGroupInfoClient().
                uploadScanGroupList(scanGroupList);

        // 102: invalid sessionId, 103: sessionId expired
        if (errCode == 102
                || errCode == 103) {
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
            if (errCode != 0) {
                ECLog.e("GroupInfoProcessor", "uploadScaningGroup: cookie failed and relogin failed, "
                            + "errCode is: "  + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }

            errCode = EcontactFactory.getInstance().getGroupInfoClient().
                    uploadScanGroupList(scanGroupList);
        }

        return errCode;
    }

    /**
     * Download scan group
     * @return int
     */
    private int downloadScaningGroup() {
        ECLog.i("GroupInfoProcessor", "downloadScaningGroup called.");

        ArrayList<String> scanGrpnumInDb;
        int  ret;
        ScanGroupDownloadProtocol downloadProtocol = new ScanGroupDownloadProtocol();
        ret = EcontactFactory.getInstance().getGroupInfoClient().getScanGroupList(downloadProtocol);
        ECLog.i("GroupInfoProcessor", "downloadScaningGroup : getScanGroupList ret is " + ret
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");

        // Snapshot the scan list stored before this download. It is compared with the newly saved
        // list further down, so it must be read before saveScanGroupListToDb overwrites it, or no
        // change would ever be seen.
        scanGrpnumInDb = getScanGrpdnFromDb();
        ArrayList<String> btruncScanGrpnumInDb = null;

        // 102: invalid sessionId, 103: sessionId expired
        if (ret == 102
                || ret == 103) {
            ret = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
            if (ret != 0) {
                ECLog.e("GroupInfoProcessor", "downloadScaningGroup: cookie failed and relogin failed, errCode is: "
                            + ret
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return ret;
            }

            ret = EcontactFactory.getInstance().getGroupInfoClient().
                    getScanGroupList(downloadProtocol);
        }
        // get Scan Group List successed or "scan group never setting"
        if (ret == 0 || 200 == ret) {
            if (mContext.getContentResolver() == null) {
                ECLog.e("GroupInfoProcessor", "downloadScaningGroup getContentResolver is null.");
                return -1;
            }
            saveUDCCurrentGroupToLocal(mContext, downloadProtocol);
        } else {
            // get Scan Group List failed
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContext.getContentResolver());
            return ret;
        }

        //downloadProtocol 保存到本地数据库 (DB+preference)
        ArrayList<String> scanGroupListFromUDC;
        scanGroupListFromUDC = downloadProtocol.getScanGroupList();
        // A null list from the server is treated as empty. An empty list still gets saved, which
        // clears the local scan groups.
        if(scanGroupListFromUDC == null) {
            scanGroupListFromUDC = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDC is " + IoUtils.getConfusedText(scanGroupListFromUDC.toString()));
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDC size = " + scanGroupListFromUDC.size());

        // The server list is reduced to entries without the country code before filtering and
        // saving. A null result is treated as empty.
        ArrayList<String> scanGroupListFromUDCNoCC = getScanGroupListFromUdcNoCountryCode(scanGroupListFromUDC);
        if(scanGroupListFromUDCNoCC == null) {
            scanGroupListFromUDCNoCC = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDCNoCC is " + IoUtils.getConfusedText(scanGroupListFromUDCNoCC.toString()));
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDCNoCC size = " + scanGroupListFromUDCNoCC.size());

        // Only groups that also exist locally are stored. This filtered list, not the raw server
        // list, is what gets compared with the snapshot.
        ArrayList<String> scanGroupListKeepGroupExistLocal = getScanGroupListOnlyKeepGroupExistLocal(
                scanGroupListFromUDCNoCC);
        EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupListToDb(mContext.getContentResolver(),
                scanGroupListKeepGroupExistLocal);

        ArrayList<String> scanGroupListKeepGroupExistLocalForBtrunc = new ArrayList<>();
        // Scan group mirroring is decided by TDUtils.isBtruncMode(), while the other methods use
        // the isBtruncPoCMode field.
        if (TDUtils.isBtruncMode()) {
            // As with the plain scan list, the Btrunc snapshot is taken before
            // saveScanGroupListToBtruncDb replaces it, so the later comparison sees old against
            // new.
            btruncScanGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb().
                    getBtruncScanGrpdnFromDb(mContentResolver);
            scanGroupListKeepGroupExistLocalForBtrunc = getScanGroupListOnlyKeepGroupExistLocalForBtrunc(
                    scanGroupListFromUDCNoCC);
            EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupListToBtruncDb(mContext.getContentResolver(),
                    scanGroupListKeepGroupExistLocalForBtrunc);
            ECLog.i("GroupInfoProcessor", "downloadScaningGroup,saveScanGroupListToBtruncDb");
        }

        //更新UDC返回的扫描群开关
        if (EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(mContext.getContentResolver(),
                downloadProtocol.getScanGrpSwitch())) {
            ECLog.i("GroupInfoProcessor", "downloadScaningGroup : saveScanGroupSwitchToDb is true");
        } else {
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContext.getContentResolver());
            ECLog.i("GroupInfoProcessor", "downloadScaningGroup : saveScanGroupSwitchToDb is false");
        }

        // The toast is shown only when both the snapshot and the new list are non-null and they
        // differ. A null on either side skips the comparison silently.
        if (TDUtils.isBtruncMode()) {
            if (btruncScanGrpnumInDb == null || scanGroupListKeepGroupExistLocalForBtrunc == null) {
            } else {
                if (isScanGroupInfoChanged(scanGroupListKeepGroupExistLocalForBtrunc, btruncScanGrpnumInDb)) {
                    ECLog.i("GroupInfoProcessor", "btrunc isScanGroupInfoChanged");
                    // Toast work is posted to the main looper because this may run on a worker
                    // thread. The single toastScanList is reused, so repeated changes replace the
                    // text instead of stacking toasts.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (toastScanList == null) {
                                toastScanList = Toast.makeText(mContext,
                                        ResourceUtil.getString(mContext, "scan_group_info_changed"), Toast.LENGTH_LONG);
                            }
                            toastScanList.setText(ResourceUtil.getString(mContext, "scan_group_info_changed"));
                            TDUtils.setPublicToastLocation(mContext, toastScanList);
                            toastScanList.show();
                        }
                    });
                }
            }
        } else {
            if ((null == scanGroupListKeepGroupExistLocal) || (null == scanGrpnumInDb)) {
            } else {
                if (isScanGroupInfoChanged(scanGroupListKeepGroupExistLocal, scanGrpnumInDb)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (toastScanList == null) {
                                toastScanList = Toast.makeText(mContext,
                                        ResourceUtil.getString(mContext, "scan_group_info_changed"), Toast.LENGTH_LONG);
                            }
                            toastScanList.setText(ResourceUtil.getString(mContext, "scan_group_info_changed"));
                            TDUtils.setPublicToastLocation(mContext, toastScanList);
                            toastScanList.show();
                        }
                    });
                }
            }
        }
        // Returns 0 once the scan list was fetched, whether or not a toast was raised. Only the
        // switch save result is checked.
        return  0;
    }

    /**
     * <p>Description: GroupList is change</p>
     * @param groupBasicInfoList
     * @param grpnumInDb
     * @param grpDetailInfoUpdateFlagsInDb
     * @return boolean
     */
    private boolean isGroupInfoChanged(ArrayList<GroupBasicInfo> groupBasicInfoList, ArrayList<String> grpnumInDb,
            ArrayList<Integer> grpDetailInfoUpdateFlagsInDb) {
        // An empty db with a non-empty server list counts as a change. When both are empty, the
        // loops below do nothing and the result is false.
        if ((grpnumInDb.size() == 0) && (groupBasicInfoList.size() != 0)) {
            ECLog.i("GroupInfoProcessor", "isGroupInfoChanged: group list changed");
            return true;
        }

        boolean isExisted = false;
        // Every group stored in the db must still be in the server list. A missing one means a
        // group was removed.
        for (String groupdn : grpnumInDb) {
            for (GroupBasicInfo group : groupBasicInfoList) {
                if (groupdn.equals(group.getGroupDN())) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                ECLog.i("GroupInfoProcessor", "isGroupInfoChanged: group list changed");
                return true;
            }
            isExisted = false;
        }

        // Versions are compared by position, so the flags list must line up with
        // groupBasicInfoList and be at least as long. Example: flag 5 against update id 6 at the
        // same index means the group detail changed.
        for (int i = 0; i < groupBasicInfoList.size(); i++) {
            ECLog.i("GroupInfoProcessor", "isGroupInfoChanged, versionInDb = "
                    + String.valueOf(grpDetailInfoUpdateFlagsInDb.get(i)) + ", BasicInfoOPId = "
                    + groupBasicInfoList.get(i).getGroupAttrUpdateId());
            if (grpDetailInfoUpdateFlagsInDb.get(i) != groupBasicInfoList.get(i).getGroupAttrUpdateId()) {
                ECLog.i("GroupInfoProcessor", "isGroupInfoChanged: group detail changed");
                return true;
            }
        }

        return false;
    }

    /**
     * <p>Description: Fetch and update cluster Detail Info
     *     </p>
     * @param clusterDnList
     * @param clusterNameList
     * @return int
     */
    private int fetchAndUpdateDetailInfoOfClusterList(ArrayList<String> clusterDnList,
            ArrayList<String> clusterNameList) {
        ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfClusterList, count = " + clusterDnList.size());

        ArrayList<ClusterInfo> clusterDetailList = new ArrayList<ClusterInfo>();
        // Names are taken from clusterNameList by the same index as DNs, so it must be at least as
        // long as clusterDnList.
        for (int i = 0; i < clusterDnList.size(); i++) {
            ClusterInfo clusterInfo = new ClusterInfo();
            clusterInfo.setClusterDN(clusterDnList.get(i));
            clusterInfo.setClusterName(clusterNameList.get(i));
            clusterDetailList.add(clusterInfo);
        }
        // If the main table update fails, -1 is returned before the Btrunc update. The Btrunc
        // update's own result is ignored.
        if (!EcontactFactory.getInstance().getGroupInfoDb().
                updateClusterDetailListToDb(mContentResolver, clusterDetailList)) {
            return -1;
        }

        if (isBtruncPoCMode) {
            ECLog.i("GroupInfoProcessor","updateBtruncClusterDetailListToDb");
            EcontactFactory.getInstance().getGroupInfoDb().
                    updateBtruncClusterDetailListToDb(mContentResolver, clusterDetailList);
        }

        return 0;
    }

}
