package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.egroup.currentgroup.GroupCurrentReportDataHelper;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ScanGroupDownloadProtocol;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * @ClassName: GroupInfoProcessor
 * 处理群组
 *
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor {
    private class retInfo {
        int ret = -1;
        boolean isChange = false;
        public retInfo() {
            super();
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
        public void setChange(boolean isChange) {
            this.isChange = isChange;
        }
    }

    private Context mContext;

    private ContentResolver mContentResolver;

    private Toast toastScanList;

    /**
     * 保存UDC的当前群组到本地
     *
     * @param context
     * @param scanGroupDownload
     */
    private void saveUDCCurrentGroupToLocal(Context context, ScanGroupDownloadProtocol scanGroupDownload) {
        // A null protocol passes a null current group DN to the helper.
        String currentGroupDnFromUDC = null;
        if (null != scanGroupDownload) {
            currentGroupDnFromUDC = scanGroupDownload.getCurrentGroup();
        }
        GroupCurrentReportDataHelper helper = new GroupCurrentReportDataHelper();
        helper.saveUDCCurrentGroupToLocal(context, currentGroupDnFromUDC);
    }

    /**
     * 删除本地的UDC当前群组
     *
     * @param context
     */
    private void removeUDCCurrentGroupInLocal(Context context) {
        GroupCurrentReportDataHelper helper = new GroupCurrentReportDataHelper();
        helper.removeUDCCurrentGroupInLocal(context);
    }

    /**
     * 本地扫描群组查询处理
     *
     * @param scanGroupListOnUDCorDB
     *            扫描群列表
     * @param scanSwitchOpCap
     *            是否有扫描群开关上报能力
     * @param scanGroupOpCap
     *            是否上报了扫描群开关
     * @param bScanSwitchOn
     *            上报的扫描群开关值
     * @return
     */
    private int editScanGroupsInLocal(ArrayList<String> scanGroupListOnUDCorDB,
            boolean scanSwitchOpCap, boolean scanGroupOpCap, boolean bScanSwitchOn) {
        ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, scanGroupList : " + IoUtils.getConfusedText(scanGroupListOnUDCorDB) + " , isScanSwitchCap : " + IoUtils.getConfusedText(String.valueOf(scanSwitchOpCap)) + " , isScanSwitchReport : " + IoUtils.getConfusedText(String.valueOf(scanGroupOpCap)) + " , isScanSwitchOn : " + IoUtils.getConfusedText(String.valueOf(bScanSwitchOn)));
        /** 扫描群开关处理 start **/
        String scanSwitchConfigValue = null;
        // There are three outcomes. Without the capability the value stays null. With a reported
        // switch the value is the reported "1" or "0". Otherwise the value already stored in the
        // DB is written back as "1" or "0".
        if (scanSwitchOpCap) // 成功获取扫描群开关上报能力
        {
            if (scanGroupOpCap) // 如果有扫描群开关的综合上报能力
            {
                scanSwitchConfigValue = bScanSwitchOn ? "1" : "0";
            } else // 没有扫描群开关的综合上报能力，则读取本地保存的扫描群开关
            {
                boolean bScanSwitchOnInLocalDb = EcontactFactory.getInstance().getGroupInfoDb()
                        .getScanSwitchFromDb(mContentResolver);
                scanSwitchConfigValue = bScanSwitchOnInLocalDb ? "1" : "0";
            }
        }
        /** 扫描群开关处理 end **/

        ArrayList<String> scanGrpnumInDb = getScanGrpdnFromDb();
        ArrayList<String> btruncScanGrpNumInDb = null;

        /** 扫描群裁剪逻辑 start **/
        if (null == scanGroupListOnUDCorDB) {
            scanGroupListOnUDCorDB = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, scanGroupList is " + IoUtils.getConfusedText(scanGroupListOnUDCorDB));
        ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, scanGroupList size = " + scanGroupListOnUDCorDB.size());

        // Matching against local groups is done on the country-code-free form of the UDC list.
        // Both the normal and the btrunc filter take this list.
        ArrayList<String> scanGroupListNoCC = getScanGroupListFromUdcNoCountryCode(scanGroupListOnUDCorDB);

        if (null == scanGroupListNoCC) {
            scanGroupListNoCC = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, scanGroupListNoCC is " + IoUtils.getConfusedText(scanGroupListNoCC));
        ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, scanGroupListNoCC size = " + scanGroupListNoCC.size());

        // 组呼只获取存在本地的群信息
        ArrayList<String> scanGroupListKeepGroupExistLocal = getScanGroupListOnlyKeepGroupExistLocal(scanGroupListNoCC);
        /** 扫描群裁剪逻辑 end **/

        EcontactFactory.getInstance().getGroupInfoDb()
                .saveScanGroupListToDb(mContext.getContentResolver(), scanGroupListKeepGroupExistLocal);

        ArrayList<String> scanGroupListKeepGroupExistLocalForBtrunc = new ArrayList<String>();
        if(TDUtils.isBtruncMode()) {
            //btrunc模式组呼只获取存在本地的群信息
            btruncScanGrpNumInDb = EcontactFactory.getInstance().getGroupInfoDb().getBtruncScanGrpdnFromDb(mContentResolver);
            // The btrunc list is cut from the same country-code-free list, but only groups present
            // in the btrunc group table are kept.
            scanGroupListKeepGroupExistLocalForBtrunc = getScanGroupListOnlyKeepGroupExistLocalForBtrunc(scanGroupListNoCC);
            EcontactFactory.getInstance().getGroupInfoDb()
                    .saveScanGroupListToBtruncDb(mContext.getContentResolver(), scanGroupListKeepGroupExistLocalForBtrunc);
            ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, saveScanGroupListToBtruncDb");
        }

        // 保存扫描群开关信息
        boolean result = EcontactFactory.getInstance().getGroupInfoDb()
                .saveScanGroupSwitchToDb(mContext.getContentResolver(), scanSwitchConfigValue);
        // If the save reports false, updateScanGroupSwitchToDb is called instead. That call gets
        // no switch value, so it does not receive scanSwitchConfigValue.
        if (result) {
            ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, saveScanGroupSwitchToDb result is true");
        } else {
            ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, saveScanGroupSwitchToDb result is false, updateScanGroupSwitchToDb");
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContext.getContentResolver());
        }

        // In btrunc mode only the btrunc lists are compared; otherwise only the normal lists are.
        // A change triggers the toast at most once per call.
        if(TDUtils.isBtruncMode()) {
            if (btruncScanGrpNumInDb != null && scanGroupListKeepGroupExistLocalForBtrunc != null
                    && isScanGroupInfoChanged(scanGroupListKeepGroupExistLocalForBtrunc, btruncScanGrpNumInDb)) {
                ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, btrunc isScanGroupInfoChanged");
                toastScanGroupChangedMessage();
            }
        } else {
            // 扫描群组信息发生变化时提示
            if (scanGroupListKeepGroupExistLocal != null && scanGrpnumInDb != null
                    && isScanGroupInfoChanged(scanGroupListKeepGroupExistLocal, scanGrpnumInDb)) {
                ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, isScanGroupInfoChanged");

                toastScanGroupChangedMessage();
            }
        }

        // This always returns 0; the result of the switch save only decides whether the update
        // fallback runs.
        return 0;
    }
    private ArrayList<String> getScanGroupListOnlyKeepGroupExistLocal(ArrayList<String> scanGroupListFromUdc) {
        ArrayList<String> udcScanGroupExistInLocalList = new ArrayList<String>();
        ArrayList<String> groupDnListLocal = EcontactFactory.getInstance().getGroupInfoDb()
                .getGrpdnFromDb(mContentResolver);
        // If the local group table is empty or null, every scan group is dropped. The caller then
        // saves an empty scan list.
        if (null != groupDnListLocal && groupDnListLocal.size() > 0) {
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocal : scanGroupListFromUdc.size is " + scanGroupListFromUdc.size() + ", groupDnListLocal.size is " + groupDnListLocal.size());
            for (String scanGroupDnFromUdc : scanGroupListFromUdc) {
                // Null or empty DNs are skipped. Kept entries follow the UDC order, and a DN
                // repeated by the UDC is kept as many times as it appears.
                if (!TextUtils.isEmpty(scanGroupDnFromUdc)) {
                    if (groupDnListLocal.contains(scanGroupDnFromUdc)) {
                        udcScanGroupExistInLocalList.add(scanGroupDnFromUdc);
                    } else {
                        ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocal : scan group[" + IoUtils.getConfusedText(scanGroupDnFromUdc) + "] is not exist in local.");
                    }
                } else {
                    ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocal : scanGroupDnFromUdc is null or empty.");
                }
            }
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocal : udcScanGroupExistInLocalList.size is " + udcScanGroupExistInLocalList.size() + " groupDnListLocal.size is " + groupDnListLocal.size());
        } else {
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocal : groupDnListLocal is null or size is 0, so udcScanGroupExistInLocalList will no data.");
        }

        return udcScanGroupExistInLocalList;
    }

    //Btrunc模式只保留本地btrunc群组中存在的扫描群
    private ArrayList<String> getScanGroupListOnlyKeepGroupExistLocalForBtrunc(ArrayList<String> scanGroupListFromUdc) {
        ArrayList<String> udcScanGroupExistInLocalList = new ArrayList<String>();
        ArrayList<String> groupDnListLocal = EcontactFactory.getInstance().getGroupInfoDb().getBtruncGrpdnFromDb(mContentResolver);

        if (null != groupDnListLocal && groupDnListLocal.size() > 0) {
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocalForBtrunc : scanGroupListFromUdc.size is " + scanGroupListFromUdc.size() + ", groupDnListLocal.size is " + groupDnListLocal.size());
            for (String scanGroupDnFromUdc : scanGroupListFromUdc) {
                if (!TextUtils.isEmpty(scanGroupDnFromUdc)) {
                    if (groupDnListLocal.contains(scanGroupDnFromUdc)) {
                        udcScanGroupExistInLocalList.add(scanGroupDnFromUdc);
                    } else {
                        ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocalForBtrunc : scan group[" + IoUtils.getConfusedText(scanGroupDnFromUdc) + "] is not exist in local.");
                    }
                } else {
                    ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocalForBtrunc : scanGroupDnFromUdc is null or empty.");
                }
            }
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocalForBtrunc : udcScanGroupExistInLocalList.size is " + udcScanGroupExistInLocalList.size() + " groupDnListLocal.size is " + groupDnListLocal.size());
        } else {
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocalForBtrunc : groupDnListLocal is null or size is 0, so udcScanGroupExistInLocalList will no data.");
        }
        
        return udcScanGroupExistInLocalList;
    }

    /**
     * 处理cluster相关信息
     *
     * @param addGroupBasicInfoList 群组列表
     * @param isBtruncPoCMode 是否为btrunc PoC模式
     */
    private void handleClusterForIncrementGroupResp(ArrayList<GroupBasicInfo> addGroupBasicInfoList, final boolean isBtruncPoCMode) {
        // The common cluster handling always runs. Btrunc PoC mode additionally writes the btrunc
        // cluster member table.
        handleClusterForIncrementGroupResp(addGroupBasicInfoList);

        if(isBtruncPoCMode){//如果是isBtruncPoCMode,需要加入cluster_members表
            handleClusterForIncrementGroupRespInBtruncPOC(addGroupBasicInfoList);
        }
    }
    private void handleClusterForIncrementGroupRespInBtruncPOC(ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        // A null or empty list does nothing except log. No insert, fetch or implicit cluster
        // processing happens.
        if(addGroupBasicInfoList != null &&addGroupBasicInfoList.size()>0){
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC addGroupBasicInfoList.size() = " + addGroupBasicInfoList.size());
            final ArrayList<String> groupDnListNoCluster = new ArrayList<String>(); //无cluster关联的群组
            final ArrayList<ClusterMembersInfo> needSaveClusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
            final ArrayList<String> noExistClusterDnList = new ArrayList<String>();// group表中cluster不存在的
            ArrayList<String> clusterDnListInDb = EcontactFactory.getInstance().getGroupInfoDb().getBtruncClusterDnListFromDb(mContentResolver);
            if (clusterDnListInDb == null) {
                clusterDnListInDb = new ArrayList<String>();
            }
            final String countryCode = CommonUnit.getInstance().getCountryCode();
            for (GroupBasicInfo groupBasicInfo : addGroupBasicInfoList) {
                String groupDN = groupBasicInfo.getGroupDN();
                // The DN stored in cluster member rows carries the country code as a prefix. For
                // example, "12" + "345" gives "12345". The filters against
                // groupDnExistInClusterMemberDb compare this prefixed form.
                String groupDNHasCC = countryCode + groupDN; // 带国家码的群ID
                List<String> incrementClusterDnList = groupBasicInfo.getIncrementClusterDnList();
                if (incrementClusterDnList == null) {
                    incrementClusterDnList = new ArrayList<String>();
                }
                List<String> incrementClusterSortList = groupBasicInfo.getIncrementClusterSortList();
                if (incrementClusterSortList == null) {
                    incrementClusterSortList = new ArrayList<String>();
                }
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,  groupDNHasCC=" + IoUtils.getConfusedText(groupDNHasCC)
                        + " , incrementClusterDnList.size() = " + incrementClusterDnList.size()
                        + " , incrementClusterDnList = " + IoUtils.getConfusedText(incrementClusterDnList.toString())
                        + " , incrementClusterSortList.size() = " + incrementClusterSortList.size()
                        + " , incrementClusterSortList = " + IoUtils.getConfusedText(incrementClusterSortList.toString()));
                if(incrementClusterDnList.size() > 0) {
                    // Cluster DNs and sort values are paired by index. If the two lists differ in
                    // length, none of the group's clusters is used and the group goes to the
                    // default cluster instead, just as a group with no clusters does.
                    if(incrementClusterDnList.size() == incrementClusterSortList.size()) {
                        for (int i = 0; i < incrementClusterDnList.size(); i++) {
                            String incrementClusterDn = incrementClusterDnList.get(i);
                            String incrementClusterSort = incrementClusterSortList.get(i);
                            // 1、cluster存在表中，保存群与cluster关联关系信息
                            if (incrementClusterDn != null && clusterDnListInDb.contains(incrementClusterDn)) {
                                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,  this clusterDn is exist in DB. incrementClusterDn=" + IoUtils.getConfusedText(incrementClusterDn));
                                ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                                clusterMembersInfo.setClusterDN(incrementClusterDn);
                                clusterMembersInfo.setGroupDN(groupDNHasCC);
                                if (incrementClusterSort != null) {
                                    // The sort flag falls back to 0 when the value does not parse
                                    // as a long. When the sort string is null, setGroupSortFlag is
                                    // not called at all.
                                    Long sortflag = 0L;
                                    try{
                                       sortflag = Long.parseLong(incrementClusterSort);
                                    }catch (NumberFormatException  e) {
                                        ECLog.e("GroupInfoProcessor", "NumberFormatException exception:" + e.getMessage());
                                    }
                                    clusterMembersInfo.setGroupSortFlag(sortflag);
                                }
                                needSaveClusterMembersInfoList.add(clusterMembersInfo);
                            }
                            // 2、cluster未存在表中，增量同步得到
                            else {
                                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,  this clusterDn is not exist in DB. incrementClusterDn=" + IoUtils.getConfusedText(incrementClusterDn));
                                noExistClusterDnList.add(incrementClusterDn);
                            }
                        }
                    } else{
                        groupDnListNoCluster.add(groupDNHasCC);
                    }
                }else{
                        groupDnListNoCluster.add(groupDNHasCC);
                }
            }

            boolean isNeedProcessImplicitECluster = false;
            // This is read once, before any insert in this method. It filters both the explicit
            // cluster memberships and the default-cluster list, so a group already in some cluster
            // gets no second membership row.
            ArrayList<String> groupDnExistInClusterMemberDb = EcontactFactory.getInstance().getGroupInfoDb().getBtruncGroupDnListExistInClusterMemberDb(mContentResolver);
            if(needSaveClusterMembersInfoList.size()>0){
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,saveClusterMembersListToDb  needSaveClusterMembersInfoList.size="+ needSaveClusterMembersInfoList.size());
                if(groupDnExistInClusterMemberDb!=null&&groupDnExistInClusterMemberDb.size()>0){
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,groupDnExistInClusterMemberDb size="+ groupDnExistInClusterMemberDb.size()+","+IoUtils.getConfusedText(groupDnExistInClusterMemberDb.toString()));
                    Iterator<ClusterMembersInfo> it = needSaveClusterMembersInfoList.iterator();
                    while(it!=null&&it.hasNext()){
                        ClusterMembersInfo temp = it.next();
                        String tempGroupDnHasCC = null;
                        if(temp!=null){
                            tempGroupDnHasCC = temp.getGroupDN();
                        }
                        if(tempGroupDnHasCC!=null&&groupDnExistInClusterMemberDb.contains(tempGroupDnHasCC)){
                            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,groupDNHasCC["+IoUtils.getConfusedText(tempGroupDnHasCC)+"] exist in cluster member table,it belong to some cluster,so don't save this groupdn to btrunc cluster_member table");
                            it.remove();
                        }
                    }
                }
                EcontactFactory.getInstance().getGroupInfoDb().addBtruncClusterMembersListToDb(mContentResolver,needSaveClusterMembersInfoList);
                // The flag is set whenever there were membership candidates, even if the filter
                // above removed them all.
                isNeedProcessImplicitECluster = true; //插入新的cluster信息才处理
            }

            // group表中cluster不存在的
            if(noExistClusterDnList.size() > 0){
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,fetchAndUpdateGroupOrClusterList  noExistClusterDnList.size="+ noExistClusterDnList.size());
                final ArrayList<String> clusterModifyIdList = new ArrayList<String>();
                // One "0" is added per unknown cluster DN, so both lists handed to
                // fetchAndUpdateBtruncGroupOrClusterList have the same size and line up by index.
                for (int i = 0; i < noExistClusterDnList.size(); i++) {
                    clusterModifyIdList.add("0");
                }
                fetchAndUpdateBtruncGroupOrClusterList(noExistClusterDnList, clusterModifyIdList);
            }

            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,groupDnListNoCluster.size="+ groupDnListNoCluster.size());
            if(groupDnListNoCluster.size()>0){
                if(groupDnExistInClusterMemberDb!=null&&groupDnExistInClusterMemberDb.size()>0){
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,groupDnExistInClusterMemberDb size="+ groupDnExistInClusterMemberDb.size()+","+IoUtils.getConfusedText(groupDnExistInClusterMemberDb.toString()));
                    Iterator<String> it = groupDnListNoCluster.iterator();
                    while(it!=null&&it.hasNext()){
                        String temp = it.next();
                        if(temp!=null&&groupDnExistInClusterMemberDb.contains(temp)){
                            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,groupDNHasCC["+IoUtils.getConfusedText(temp)+"] exist in cluster member table,it belong to some cluster,so don't save this groupdn to btrunc cluster_member table");
                            it.remove();
                        }
                    }
                }
                // This is checked again because the filter above may have removed every entry.
                if(groupDnListNoCluster.size() > 0){
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,insertGroupToDefaultCluster  groupDnListNoCluster.size="+ groupDnListNoCluster.size());
                    EcontactFactory.getInstance().getGroupInfoDb().addBtruncGroupToDefaultCluster(mContentResolver,groupDnListNoCluster);
                    isNeedProcessImplicitECluster = true;//加入默认cluster信息才处理
                }
            }
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC isNeedProcessImplicitECluster = " + isNeedProcessImplicitECluster);
            // Implicit cluster processing runs once, after both the membership insert and the
            // default-cluster insert. It is skipped when neither insert path ran.
            if(isNeedProcessImplicitECluster) {//无论走以上哪种流程，只要插入了新的数据都需要处理隐含超级群
                EcontactFactory.getInstance().getGroupInfoDb().processImplicitBtruncECluster(mContentResolver);
            }
        }else{
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC addGroupBasicInfoList.size() = 0");
        }
        ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC end");
    }
    /**
     * 扫描群组变化Toast提示
     */
    private void toastScanGroupChangedMessage() {
        ECLog.i("GroupInfoProcessor", "toastScanGroupChangedMessage.");
        // The toast is posted to the main looper, so it is built and shown on the UI thread
        // whatever thread runs the scan-group processing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The Toast is created once and cached in toastScanList. Later changes reuse it
                // with fresh text rather than making a new toast each time.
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
