package lte.trunk.terminal.contacts.netUtils.controller;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Handles group and cluster information change requests: reads the update type from an intent
 * and runs the matching database update and member download steps.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor {

    private Context mContext;
    private boolean isBtruncPoCMode;

    /**
     * This is created lazily inside the posted runnables, so it is only created and shown on the
     * main thread.
     */
    private Toast toastGroupList;

    private ContentResolver mContentResolver;

    private EGroupRadioManager mEGroupRadioManager;

    /**
     * Holds the result of the list-based detail fetch. ret starts at -1 and isChange at false
     * until the fetch sets them.
     */
    private class retInfo {

        boolean isChange = false;
        int ret = -1;

        /**
         * contructor
         */
        public retInfo() {
        }

        /**
         * get ret
         *
         * @return int
         */
        public int getRet() {
            return ret;
        }

        /**
         * set ret
         *
         * @param ret int
         */
        public void setRet(int ret) {
            this.ret = ret;
        }

        /**
         * is changed
         *
         * @return boolean
         */
        public boolean isChange() {
            return isChange;
        }

        /**
         * set change
         *
         * @param change boolean
         */
        public void setChange(boolean change) {
            isChange = change;
        }
    }

    /**
     * need to adapt server version
     *
     * @return boolean
     */
    private boolean needToAdaptServerVersion() {
        Cursor cursor = null;
        try {
            cursor = mContentResolver
                    .query(EContactsContract.Groups.CONTENT_URI, new String[]{"group_number"}, null, null,
                            null);

            // Only the first row is checked. A null cursor or an empty table returns false.
            if (null != cursor && 0 != cursor.getCount()) {
                cursor.moveToFirst();
                // The null check comes first, so contains() is never called on a null
                // group_number.
                if (null == cursor.getString(cursor.getColumnIndex("group_number")) || true == cursor
                        .getString(cursor.getColumnIndex("group_number"))
                        .contains("tel:")) {
                    return true;
                } else {
                    ECLog.i("GroupInfoProcessor", "the server version is right ,no need to update DB");
                }
            } else {
                ECLog.i("GroupInfoProcessor", "query groups and members fail.");
                return false;
            }
        } catch (Exception e) {
            ECLog.i("GroupInfoProcessor", "query group member data fail");
            e.printStackTrace();
            return false;
        } finally {
            // The cursor is closed on every return path, including the early returns and the
            // exception path.
            if (null != cursor) {
                cursor.close();
            }
        }
        // This is reached when the first row has a non-null group_number without "tel:".
        return false;
    }

    /**
     * Receivers must hold the given permission. network_mode is always "witen" here.
     */
    public void sendDBReadyBroadcast() {
        ECLog.i("GroupInfoProcessor", "sendDBReadyBroadcast :lte.trunk.terminal.contacts.action.DATABASE_READY");
        //send DATABASE_READY broadcast
        Intent dbReady = new Intent("lte.trunk.terminal.contacts.action.DATABASE_READY");
        dbReady.putExtra("network_mode", "witen");
        mContext.sendBroadcast(dbReady, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        ECLog.i("GroupInfoProcessor", "5.0 or witen db adapt server version end" + " real time :" + SystemClock
                .elapsedRealtime());

    }

    /**
     * Applies one info-change push, chosen by the intent's "type" extra. It returns 0 on success,
     * -1 for a missing type or bad intent lists, or otherwise the code of the failing step. Every
     * return after setDbUpdating() is preceded by setDbUpdateDone(), so the DB is never left
     * marked as updating. Keep that pairing when adding exits.
     */
    private int handleInfoChange(Intent betruncIntent) {
        int ret = 0;
        // A missing "type" extra reads as -1 and is rejected before any DB state changes.
        int updateType = betruncIntent.getIntExtra("type", -1);
        ECLog.i("GroupInfoProcessor", "handleInfoChange. updateType = " + updateType);

        // type=-1,no change to do
        if (-1 == updateType) {
            ECLog.e("GroupInfoProcessor",
                    "handleInfoChange, failed to get update type from the econ info change broadcast, return.");
            return -1;
        }
        // This is recomputed on every call, before the switch, and later steps read the field
        // instead of asking the radio manager again.
        isBtruncPoCMode = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
        ECLog.i("GroupInfoProcessor", "handleInfoChange. isBtruncPocMode = " + isBtruncPoCMode);
        switch (updateType) {
            case 1: {
                final String sGEtagPush = betruncIntent.getStringExtra("GEtag");
                ECLog.i("GroupInfoProcessor", "handleInfoChange. sGEtagPush = " + sGEtagPush);

                final ArrayList<ClusterInfo> clusterInfoList = new ArrayList<ClusterInfo>();
                final ArrayList<ClusterMembersInfo> clusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
                final ArrayList<GroupBasicInfo> groupBasicInfoList = new ArrayList<GroupBasicInfo>();
                ArrayList<String> btruncGrpnumInDb = null;
                final ArrayList<GroupBasicInfo> groupBasicInfoListIncrement
                        = new ArrayList<GroupBasicInfo>();
                final ArrayList<Boolean> isFetchFromUdc = new ArrayList<Boolean>();

                // mark DB as updating while the group list is downloaded
                setDbUpdating();

                // get group list info from server
                ret = groupListDowloadFullOrIncrementInPush(sGEtagPush, clusterInfoList,
                        clusterMembersInfoList, groupBasicInfoList,
                        groupBasicInfoListIncrement, isFetchFromUdc);
                if (0 != ret) {
                    ECLog.e("GroupInfoProcessor", "handleInfoChange ,failed to get group list update.");

                    setDbUpdateDone();
                    if (TDUtils.isBtruncMode()) {
                        // start update btrunc eGroup
                        startBtruncEGroupUpdateService();
                    }

                    return ret;
                }

                boolean isUdc = false;
                boolean isFullDownload = true;
                // isFetchFromUdc is filled as [isUdc, isFullDownload]. With fewer than two entries
                // isUdc stays false, so the method returns without writing anything.
                if (isFetchFromUdc.size() >= 2) {
                    isUdc = isFetchFromUdc.get(0);
                    isFullDownload = isFetchFromUdc.get(1);
                } else {
                    ECLog.i("GroupInfoProcessor",
                            "handleInfoChange ,isFetchFromUdc size=" + isFetchFromUdc.size());
                }
                if (isUdc) {
                    if (isFullDownload) {
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange ,actually full request, will handle full data");
                    } else {
                        // An incremental response with no entries leaves the DB unchanged and
                        // returns 0.
                        if (groupBasicInfoListIncrement.size() <= 0) {
                            // incremental response is empty, nothing to update in Db
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange ,actually increment request, but groupBasicInfoListIncrement.size <= 0, "
                                            + "so return.");
                            //DB update done
                            setDbUpdateDone();
                            return ret;
                        }
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange ,actually increment request will handle increment data");
                    }
                } else {
                    // A response that did not come from the UDC API saves nothing, and ret (0
                    // here) is returned.
                    ECLog.i("GroupInfoProcessor", "handleInfoChange ,not request udc api, return.");
                    //DB update done
                    setDbUpdateDone();
                    return ret;
                }

                ECLog.i("GroupInfoProcessor", "handleInfoChange ,group list isFullDownload:" + isFullDownload);
                // 增量
                if (!isFullDownload) {
                    //保存增量列表到数据库
                    final ArrayList<GroupBasicInfo> deleteGroupBasicInfoList
                            = new ArrayList<GroupBasicInfo>();
                    final ArrayList<GroupBasicInfo> addGroupBasicInfoList
                            = new ArrayList<GroupBasicInfo>();
                    // The incremental list is split into deletions and additions. Both are saved
                    // before the cluster step and the change check use them.
                    getDeleteAndAddGroupListOfIncremental(groupBasicInfoListIncrement,
                            deleteGroupBasicInfoList, addGroupBasicInfoList);
                    saveIncrementGroupBasicInfoListToDb(deleteGroupBasicInfoList,
                            addGroupBasicInfoList, isBtruncPoCMode);
                    handleClusterForIncrementGroupResp(addGroupBasicInfoList, isBtruncPoCMode);

                    boolean groupListChanged = checkGroupListIsChanged(deleteGroupBasicInfoList,
                            addGroupBasicInfoList);

                    if (groupListChanged) {
                        // toast group list is changed
                        if (addGroupBasicInfoList.size() > 0) {
                            // Only the added groups need a detail fetch, and a failure returns
                            // before the toast and the scanning-group refresh.
                            ret = fetchAndUpdateDetailInfoOfGroupList(addGroupBasicInfoList);
                            if (0 != ret) {
                                ECLog.i("GroupInfoProcessor",
                                        "handleInfoChange fetchAndUpdateDetailInfoOfGroupList return err. return.");
                                setDbUpdateDone();
                                if (TDUtils.isBtruncMode()) {
                                    startBtruncEGroupUpdateService();
                                }
                                return ret;
                            }
                        }
                        showGroupInfoChangedToast();
                    }

                    // 刷新扫描群
                    ret = downloadScaningGroup();
                    ECLog.i("GroupInfoProcessor", " handleInfoChange downloadScaningGroup return code is: " + ret);
                    // downloadScaningGroup reports success as either 0 or 200, so both continue.
                    if (0 != ret && 200 != ret) {
                        ECLog.i("GroupInfoProcessor", " handleInfoChange downloadScaningGroup return err. ");

                        setDbUpdateDone();
                        if (TDUtils.isBtruncMode()) {
                            startBtruncEGroupUpdateService();
                        }
                        return ret;
                    }

                    // DB update done
                    setDbUpdateDone();
                    if (TDUtils.isBtruncMode()) {
                        // start update btrunc eGroup
                        startBtruncEGroupUpdateService();
                    }

                    // download members of the added groups, keeping at most 100 groups with members
                    ECLog.i("GroupInfoProcessor", "handleInfoChange: download group members begin");
                    // This is the same member lock used by the full path and by member-change
                    // pushes, so member downloads never overlap.
                    synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                        ArrayList<String> groupDNDownloadList = new ArrayList<String>();
                        //只同步新加入的群组
                        ArrayList<String> addGroupDnList = getGroupDnList(addGroupBasicInfoList);
                        //过滤掉广播群的成员列表
                        for (GroupBasicInfo tmpGroupInfo : addGroupBasicInfoList) {
                            if (tmpGroupInfo == null) {
                                continue;
                            }
                            // Groups of type 255, which are logged as broadcast groups, are
                            // dropped from the member download. Their dns still stay in the group
                            // list.
                            if (tmpGroupInfo.getGroupType() == 255) {
                                if (addGroupDnList != null) {
                                    addGroupDnList.remove(tmpGroupInfo.getGroupDN());
                                }
                            }
                        }
                        // get all groupDn which had member from db
                        ArrayList<String> hasMemberGrpDnList = EcontactFactory.getInstance()
                                .getGroupInfoDb().getHasMemberGrpDnList(mContentResolver);
                        if (hasMemberGrpDnList == null) {
                            hasMemberGrpDnList = new ArrayList<String>();
                        }
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange: addGroupDnList size is " + addGroupDnList.size()
                                        + " , hasMemberGrpDnList size is " + hasMemberGrpDnList
                                        .size());
                        // 控制有成员的群组数不超过100个
                        if (hasMemberGrpDnList.size() < 100) {
                            for (int i = 0; i < addGroupDnList.size(); i++) {
                                groupDNDownloadList.add(addGroupDnList.get(i));
                                if (hasMemberGrpDnList.size() + groupDNDownloadList.size()
                                        == 100) {
                                    break;
                                }
                            }
                        } else {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange: hasMemberGrpDnList size>=100,don't download members");
                        }
                        //for groupDNDownloadList.size() == 0 ， don't getGroupMembersByGroupList.
                        if (groupDNDownloadList.size() > 0) {
                            ECLog.i("GroupInfoProcessor", "handleInfoChange: groupDNDownloadList size is "
                                    + groupDNDownloadList.size());
                            ret = getGroupMembersByGroupList(groupDNDownloadList, null, null);
                        } else {
                            ret = 0;
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange: groupDNDownloadList size is 0, don't download members");
                        }
                        // A member download failure only passes the code to
                        // checkStartGroupMembersAlarm. The incremental path still returns 0,
                        // because the group list itself was saved.
                        if (0 != ret) {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, fetchAndUpdateMembersOfGroupList return err. return.");
                            checkStartGroupMembersAlarm(ret);
                        }
                    }
                    ECLog.i("GroupInfoProcessor", "handleInfoChange: download group members end");

                    return 0;
                }
                // 全量
                else {
                    // get isDownload of groupDetail
                    final ArrayList<Integer> grpDetailInfoUpdateFlagsInDb =
                            getGrpDetailInfoUpdateFlagsFromDb(groupBasicInfoList);

                    // old group list, read before saving, to compare with the new one
                    ArrayList<String> grpnumInDb = getGrpdnFromDb();
                    // This save must stay after both reads above, or the change checks would
                    // compare the new list against itself.
                    saveGroupBasicInfoListToDb(groupBasicInfoList);

                    //btunc逻辑
                    if (isBtruncPoCMode) {
                        // The btrunc dn list is read before the btrunc save for the same reason.
                        // It stays null outside PoC mode.
                        btruncGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb()
                                .getBtruncGrpdnFromDb(mContentResolver);
                        ECLog.i("GroupInfoProcessor", "handleInfoChange,saveBtruncGroupBasicInfoListToDb");
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .saveBtruncGroupBasicInfoListToDb(mContentResolver,
                                        groupBasicInfoList);
                    }

                    // With no clusters in the response, every cluster except the local "0" is
                    // deleted and every listed group is put into the default cluster. In PoC mode
                    // the btrunc tables are reset the same way first.
                    if (clusterInfoList.size() > 0) {
                        // get implicit cluster id
                        processImplicitECluster(clusterInfoList, clusterMembersInfoList,
                                groupBasicInfoList);

                        // save cluster list to db
                        saveClusterInfoListToDb(clusterInfoList);

                        //btunc逻辑
                        if (isBtruncPoCMode) {
                            ECLog.i("GroupInfoProcessor", "handleInfoChange,saveBtruncClusterInfoListToDb");
                            EcontactFactory.getInstance().getGroupInfoDb()
                                    .saveBtruncClusterInfoListToDb(mContentResolver,
                                            clusterInfoList);
                        }
                    } else {
                        if (isBtruncPoCMode) {
                            // delete btrunc clusters except the local cluster "0"
                            String whereClause = "ecluster_dn" + " != ?";
                            int mDeleted = mContentResolver
                                    .delete(EContactsContract.BtruncECluster.CONTENT_URI,
                                            whereClause,
                                            new String[]{"0"});
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, deleted btrunc ecluster count is: "
                                            + mDeleted);

                            final boolean isNeedMvCurGrp = EcontactFactory.getInstance()
                                    .getGroupInfoDb().isNeedMvCurGrpToBtruncDbInfo(mContentResolver);
                            if (isNeedMvCurGrp) {
                                EcontactFactory.getInstance().getGroupInfoDb()
                                        .insertBtruncDefaultEClusterWithoutCurGrp(mContentResolver);
                            }
                            // 添加群组到默认对讲群
                            ArrayList<String> groupDnList = new ArrayList<String>();
                            // This collects every group dn in the list, broadcast groups included.
                            for (int mIndex = 0; mIndex < groupBasicInfoList.size(); mIndex++) {
                                groupDnList.add(groupBasicInfoList.get(mIndex).getGroupDN());
                            }
                            EcontactFactory.getInstance().getGroupInfoDb()
                                    .insertGroupToBtruncDefaultCluster(mContentResolver,
                                            groupDnList);
                        }

                        // delete clusters except the local cluster "0"
                        String whereClause = "ecluster_dn" + " != ?";
                        int mDeleted = mContentResolver
                                .delete(EContactsContract.ECluster.CONTENT_URI, whereClause,
                                        new String[]{"0"});
                        ECLog.i("GroupInfoProcessor", "handleInfoChange, deleted ecluster count is: " + mDeleted);

                        final boolean isNeedMvCurGrp = EcontactFactory.getInstance().getGroupInfoDb()
                                .isNeedtoMvGrpInfo(mContentResolver);
                        if (isNeedMvCurGrp) {
                            EcontactFactory.getInstance().getGroupInfoDb()
                                    .insertDefaultEClusterWithoutCurGrp(mContentResolver);
                        }
                        // 添加群组到默认对讲群
                        ArrayList<String> groupDnList = new ArrayList<String>();
                        for (int mIndex = 0; mIndex < groupBasicInfoList.size(); mIndex++) {
                            groupDnList.add(groupBasicInfoList.get(mIndex).getGroupDN());
                        }
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .insertGroupToDefaultCluster(mContentResolver, groupDnList);
                    }

                    if (clusterMembersInfoList.size() > 0) {
                        // save cluster members list to db
                        saveClusterMembersListToDb(clusterMembersInfoList);
                        if (isBtruncPoCMode) {
                            ECLog.i("GroupInfoProcessor", "handleInfoChange,saveBtruncClusterMembersListToDb");
                            EcontactFactory.getInstance().getGroupInfoDb()
                                    .saveBtruncClusterMembersListToDb(mContentResolver,
                                            clusterMembersInfoList);
                        }
                    }

                    // An empty group list skips the detail fetch, the scanning-group refresh and
                    // the member download. It only runs the change toast and marks the DB done, in
                    // the else branch.
                    if (groupBasicInfoList.size() > 0) {
                        // get update group detail info, save result to groupBasicInfoList
                        ret = fetchAndUpdateDetailInfoOfGroupList(grpDetailInfoUpdateFlagsInDb,
                                groupBasicInfoList);

                        if (0 != ret) {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, fetchAndUpdateDetailInfoOfGroupList return err. return.");

                            setDbUpdateDone();
                            if (TDUtils.isBtruncMode()) {
                                startBtruncEGroupUpdateService();
                            }
                            return ret;
                        }

                        // In btrunc mode the toast depends on pocOnAir() at this moment and on the
                        // btrunc dn list. Otherwise it depends on the ordinary dn list.
                        if (TDUtils.isBtruncMode()) {
                            if (mEGroupRadioManager.pocOnAir()) {
                                if (isBtruncGroupInfoChanged(groupBasicInfoList,
                                        btruncGrpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                                    // Toasts are created and shown on the main looper. The single
                                    // toastGroupList instance is reused, and its text is reset
                                    // before each show.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (toastGroupList == null) {
                                                toastGroupList = Toast.makeText(mContext,
                                                        ResourceUtil.getString(mContext,
                                                                "group_info_changed"),
                                                        Toast.LENGTH_LONG);
                                            }
                                            toastGroupList.setText(
                                                    ResourceUtil.getString(mContext,
                                                            "group_info_changed"));
                                            TDUtils.setPublicToastLocation(mContext,
                                                    toastGroupList);
                                            toastGroupList.show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // is group info changed
                            if (isGroupInfoChanged(groupBasicInfoList,
                                    grpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                                // toast group list is changed
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (toastGroupList == null) {
                                            toastGroupList = Toast.makeText(mContext,
                                                    ResourceUtil.getString(mContext,
                                                            "group_info_changed"),
                                                    Toast.LENGTH_LONG);
                                        }
                                        toastGroupList.setText(ResourceUtil.getString(mContext,
                                                "group_info_changed"));
                                        TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                        toastGroupList.show();
                                    }
                                });
                            }
                        }

                        // 刷新扫描群
                        if (TDUtils.isBtruncMode()) {
                            ECLog.i("GroupInfoProcessor", "handleInfoChange isBtruncMode");
                            ret = downloadScaningGroup();
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, downloadScaningGroup return code is: " + ret);
                            // In btrunc mode a scanning-group failure also starts the eGroup
                            // update service, and the non-btrunc branch does not.
                            if (0 != ret
                                    && 200 != ret) {
                                ECLog.i("GroupInfoProcessor",
                                        "handleInfoChange, downloadScaningGroup return err. ");

                                setDbUpdateDone();
                                if (TDUtils.isBtruncMode()) {
                                    startBtruncEGroupUpdateService();
                                }

                                return ret;
                            }
                        } else {
                            ret = downloadScaningGroup();
                            ECLog.i("GroupInfoProcessor", "handleInfoChange, downloadScaningGroup return code is: "
                                    + ret);
                            if (0 != ret
                                    && 200 != ret) {
                                ECLog.i("GroupInfoProcessor",
                                        "handleInfoChange, downloadScaningGroup return err. ");

                                setDbUpdateDone();

                                return ret;
                            }
                        }

                        // DB update done
                        setDbUpdateDone();
                        if (TDUtils.isBtruncMode()) {
                            // start update btrunc eGroup
                            startBtruncEGroupUpdateService();
                        }

                        synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange: grouplist update begin to download group members");
                            // full update
                            if (grpnumInDb.size() == 0) {
                                ECLog.i("GroupInfoProcessor", "handleInfoChange, no group in db.");

                                ArrayList<String> groupDNDownloadList = new
                                        ArrayList<String>();
                                // fetch and update group members
                                for (int i = 0; i < groupBasicInfoList.size(); i++) {
                                    //跳过广播群组
                                    if (groupBasicInfoList.get(i).getGroupType() != 255) {
                                        groupDNDownloadList
                                                .add(groupBasicInfoList.get(i).getGroupDN());
                                        if (groupDNDownloadList.size() == 100) {
                                            break;
                                        }
                                    } else {
                                        ECLog.i("GroupInfoProcessor", "handleInfoChange "
                                                + IoUtils
                                                .getConfusedText(groupBasicInfoList.get(i).getGroupDN())
                                                + " is broadcast group");
                                    }
                                }

                                ret = fetchAndUpdateMembersOfGroupListFull(groupDNDownloadList);
                                if (0 != ret) {
                                    ECLog.i("GroupInfoProcessor",
                                            "handleInfoChange, fetchAndUpdateMembersOfGroupList return err. return.");
                                    checkStartGroupMembersAlarm(ret);

                                    // Member fetch failures return 0 here as well, because the
                                    // group list and details are already saved.
                                    return 0;
                                }
                            }
                            // need update
                            else {
                                final ArrayList<Integer> hasMemberGroupUpdateFlagsInDb =
                                        new ArrayList<Integer>();
                                final ArrayList<String> hasMemberGroupDNInDb =
                                        new ArrayList<String>();
                                final ArrayList<String> hasGMEtagVersionsInDb =
                                        new ArrayList<String>();

                                // groups in db with members: dn, update flag and GMEtag version
                                EcontactFactory.getInstance().getGroupInfoDb()
                                        .getHasMemberGrpDNandMemberVersion(
                                                mContentResolver, hasMemberGroupDNInDb,
                                                hasMemberGroupUpdateFlagsInDb,
                                                hasGMEtagVersionsInDb);
                                ECLog.i("GroupInfoProcessor", "hasMemberGroupDNInDb.size() is "
                                        + hasMemberGroupDNInDb.size()
                                        + " hasGMEtagVersionsInDb.size() is "
                                        + hasGMEtagVersionsInDb.size()
                                        + " hasMemberGroupUpdateFlagsInDb.size() is "
                                        + hasMemberGroupUpdateFlagsInDb.size());
                                // 有成员的群组数少于100个时，补充新群组
                                if (hasMemberGroupDNInDb.size() < 100) {
                                    for (int i = 0; i < groupBasicInfoList.size(); i++) {
                                        if (hasMemberGroupDNInDb.indexOf(
                                                groupBasicInfoList.get(i).getGroupDN()) == -1) {
                                            hasMemberGroupDNInDb
                                                    .add(groupBasicInfoList.get(i).getGroupDN());
                                            hasMemberGroupUpdateFlagsInDb.add(0);
                                            hasGMEtagVersionsInDb.add("");
                                            // 数量不能超过100个
                                            if (hasMemberGroupDNInDb.size() == 100) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The three lists are matched by index. If they are out of step,
                                // the member download is skipped: the alarm check gets the current
                                // ret and the method returns 0.
                                if (hasMemberGroupUpdateFlagsInDb.size()
                                        != hasMemberGroupDNInDb.size()) {
                                    ECLog.i("GroupInfoProcessor", ""
                                            + "hasMemberGroupUpdateFlagsInDb.size() = "
                                            + hasMemberGroupUpdateFlagsInDb.size()
                                            + "hasMemberGroupDNInDb.size() = "
                                            + hasMemberGroupDNInDb.size());
                                    checkStartGroupMembersAlarm(ret);
                                    return 0;
                                }

                                // if has Deltapull capability
                                if (checkHasGroupMemberDeltaCapability()) {
                                    // get group members by GMEtag version and delta pull
                                    ret = fetchAndUpdateMembersOfGroupListByGMEtag(
                                            hasGMEtagVersionsInDb, hasMemberGroupDNInDb,
                                            groupBasicInfoList);
                                }
                                // group full update
                                else {
                                    ret = fetchAndUpdateMembersOfGroupListFullWithCheck(
                                            hasMemberGroupUpdateFlagsInDb, hasMemberGroupDNInDb,
                                            groupBasicInfoList);
                                }
                                if (0 != ret) {
                                    ECLog.i("GroupInfoProcessor",
                                            "handleInfoChange, fetchAndUpdateMembersOfGroupList return err. return.");
                                    checkStartGroupMembersAlarm(ret);
                                    return 0;
                                }
                            }
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange: grouplist update download group members end");
                        }
                    } else {
                        if (TDUtils.isBtruncMode()) {
                            if (mEGroupRadioManager.pocOnAir()) {
                                if (isBtruncGroupInfoChanged(groupBasicInfoList,
                                        btruncGrpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (toastGroupList == null) {
                                                toastGroupList = Toast.makeText(mContext,
                                                        ResourceUtil.getString(mContext,
                                                                "group_info_changed"),
                                                        Toast.LENGTH_LONG);
                                            }
                                            toastGroupList.setText(
                                                    ResourceUtil.getString(mContext,
                                                            "group_info_changed"));
                                            TDUtils.setPublicToastLocation(mContext,
                                                    toastGroupList);
                                            toastGroupList.show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // is group info changed
                            if (isGroupInfoChanged(groupBasicInfoList,
                                    grpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                                // toast group list is changed
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (toastGroupList == null) {
                                            toastGroupList = Toast.makeText(mContext,
                                                    ResourceUtil.getString(mContext,
                                                            "group_info_changed"),
                                                    Toast.LENGTH_LONG);
                                        }
                                        toastGroupList.setText(ResourceUtil.getString(mContext,
                                                "group_info_changed"));
                                        TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                        toastGroupList.show();
                                    }
                                });
                            }
                        }
                        // DB update done
                        setDbUpdateDone();
                        if (TDUtils.isBtruncMode()) {
                            // start update btrunc eGroup
                            startBtruncEGroupUpdateService();
                        }
                    }
                }
            }
            break;

            case 2: {
                // A null list returns -1 before setDbUpdating, so the DB state is untouched. An
                // empty list is not rejected.
                ArrayList<String> groupIdList = getUpdateGroupIdListFromIntent(betruncIntent);
                if (null == groupIdList) {
                    ECLog.e("GroupInfoProcessor",
                            "handleInfoChange, groupdn list to update group attr is null");

                    ret = -1;
                    break;
                }

                ECLog.i("GroupInfoProcessor", "handleInfoChange, groupdn to update group attr");
                for (int i = 0; i < groupIdList.size(); i++) {
                    ECLog.i("GroupInfoProcessor", "groupdn: " + IoUtils.getConfusedText(groupIdList.get(i)));
                }

                // mark DB as updating while group details are downloaded
                setDbUpdating();

                // fetch and update group detail info
                final retInfo retInfo1 = fetchAndUpdateDetailInfoOfGroupList(groupIdList,
                        Boolean.valueOf(false));
                // get result
                ret = retInfo1.getRet();
                // check result
                if (0 != ret) {
                    ECLog.i("GroupInfoProcessor",
                            "handleInfoChange, fetchAndUpdateDetailInfoOfGroupList return err. ");

                    setDbUpdateDone();

                    return ret;
                } else {
                    // toast group list is changed
                    if (retInfo1.isChange()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                if (toastGroupList == null) {
                                    toastGroupList = Toast.makeText(mContext,
                                            ResourceUtil.getString(mContext, "group_info_changed"),
                                            Toast.LENGTH_LONG);
                                }
                                toastGroupList.setText(ResourceUtil.getString(mContext,
                                        "group_info_changed"));
                                TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                toastGroupList.show();
                            }
                        });
                    }
                }
                // process implicit ecluster
                EcontactFactory.getInstance().getGroupInfoDb()
                        .processImplicitECluster(mContentResolver);

                // process implicit btrunc ecluster
                if (isBtruncPoCMode) {
                    ECLog.i("GroupInfoProcessor", "processImplicitBtruncECluster");
                    EcontactFactory.getInstance().getGroupInfoDb()
                            .processImplicitBtruncECluster(mContentResolver);
                }

                // 刷新扫描群
                if (TDUtils.isBtruncMode()) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange isBtruncMode");
                    ret = downloadScaningGroup();
                    ECLog.i("GroupInfoProcessor", "handleInfoChange, downloadScaningGroup return code is: " + ret);
                    if (0 != ret
                            && 200 != ret) {
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange, downloadScaningGroup return err. ");

                        setDbUpdateDone();
                        if (TDUtils.isBtruncMode()) {
                            startBtruncEGroupUpdateService();
                        }

                        return ret;
                    }
                } else {
                    ret = downloadScaningGroup();
                    ECLog.i("GroupInfoProcessor", "handleInfoChange, downloadScaningGroup return code is: " + ret);
                    if (0 != ret
                            && 200 != ret) {
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange, downloadScaningGroup return err. ");

                        setDbUpdateDone();

                        return ret;
                    }
                }

                // DB update done
                setDbUpdateDone();
                if (TDUtils.isBtruncMode()) {
                    // start update btrunc eGroup
                    startBtruncEGroupUpdateService();
                }
                // ret is reset because the scanning-group refresh may have left 200.
                ret = 0;
            }
            break;
            case 3: {
                // sync group member and toast group_info_changed when group member is changed
                synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                    ECLog.i("GroupInfoProcessor",
                            "handleInfoChange: group member update begin to download group members");
                    // processGroupMemberCallback runs before the null check below, so it also runs
                    // when the list is null.
                    ArrayList<String> groupIdList = getUpdateGroupIdListFromIntent(betruncIntent);
                    processGroupMemberCallback(groupIdList);

                    ArrayList<Integer> groupMemberOPIdList =
                            getUpdateGroupMemberOPIdListFromIntent(betruncIntent);

                    // get groupMemberGMEtags
                    final ArrayList<String> gmeTagList =
                            getUpdateGroupMemberGMEtagsFromIntent(betruncIntent);

                    // Member-change pushes never call setDbUpdating, so these early returns need
                    // no setDbUpdateDone.
                    if (null == groupIdList) {
                        ECLog.e("GroupInfoProcessor",
                                "handleInfoChange, groupdn list to update group member is null");
                        return -1;
                    }
                    ECLog.i("TAG", "handleInfoChange, groupdn to update group member");
                    for (int i = 0; i < groupIdList.size(); i++) {
                        ECLog.i("GroupInfoProcessor", "groupdn: " + IoUtils.getConfusedText(groupIdList.get(i)));
                    }
                    // get association between group_number and groupMemberUpdateFlag
                    final ArrayList<Integer> hasMemberGroupUpdateFlagsInDb =
                            new ArrayList<Integer>();
                    final ArrayList<String> hasMemberGroupDNInDb = new ArrayList<String>();
                    // get association between group_number and groupMemberGMEtag
                    final ArrayList<String> hasGMEtagVersionsInDb = new ArrayList<String>();
                    // groups in db with members: dn, update flag and GMEtag version
                    EcontactFactory.getInstance().getGroupInfoDb()
                            .getHasMemberGrpDNandMemberVersion(
                                    mContentResolver, hasMemberGroupDNInDb,
                                    hasMemberGroupUpdateFlagsInDb, hasGMEtagVersionsInDb);
                    ECLog.i("GroupInfoProcessor", "hasMemberGroupDNInDb.size() is " + hasMemberGroupDNInDb.size()
                            + " hasGMEtagVersionsInDb.size() is " + hasGMEtagVersionsInDb.size()
                            + " hasMemberGroupUpdateFlagsInDb.size() is "
                            + hasMemberGroupUpdateFlagsInDb.size());
                    ArrayList<Integer> needUpdateGroupOpId = new ArrayList<Integer>();
                    ArrayList<String> needUpdateGroupDn = new ArrayList<String>();
                    //获取容灾群的dn为后面需要发通知更新使用
                    ArrayList<String> btruncGrpDnInLacal = new ArrayList<String>();
                    // Local btrunc dns are only read in btrunc mode. Otherwise the list stays
                    // empty, and no btrunc toast can follow.
                    if (TDUtils.isBtruncMode()) {
                        btruncGrpDnInLacal = EcontactFactory.getInstance().getGroupInfoDb()
                                .getBtruncGrpdnFromDb(mContentResolver);
                    }
                    //记录是否需要Toast
                    boolean isBtruncGrpDnChanged = false;
                    // GMEtags in the push: compare them with the GMEtags in db
                    if (gmeTagList != null) {
                        ArrayList<String> needUpdateGroupGmetagVersionIndbList = new
                                ArrayList<String>();
                        ArrayList<String> needUpdateGroupGmetagsList = new ArrayList<String>();
                        //need add group dn
                        ArrayList<String> needAddGroupDn = new ArrayList<String>();

                        // groupIdList and gmeTagList are matched by index, so any size mismatch
                        // returns -1 before any tag is written to the DB.
                        if (groupIdList.size() != gmeTagList.size()) {
                            ECLog.e("GroupInfoProcessor", "groupIdList.size() is "
                                    + groupIdList.size()
                                    + ",gmeTagList.size()" + gmeTagList.size());
                            ECLog.i("GroupInfoProcessor", "return CommonUnit.ERR_CODE_INNER_ERR");
                            return -1;
                        }

                        for (int i = 0; i < groupIdList.size(); i++) {
                            String groupDN = groupIdList.get(i);
                            String gmeTagInPush = gmeTagList.get(i);
                            if (groupDN != null) {
                                // get index of groupDN and group member update flag
                                int groupDnIndex = hasMemberGroupDNInDb.indexOf(groupDN);

                                if (groupDnIndex >= 0) {
                                    String GMEtagVersionInDb = hasGMEtagVersionsInDb
                                            .get(groupDnIndex);
                                    // Empty GMEtags are normalised before comparing: an empty DB
                                    // tag becomes "0" and an empty pushed tag becomes "-1". A "0"
                                    // on either side means the group's members are downloaded as a
                                    // new group. Two different non-zero tags mean a delta update.
                                    // For example, DB "5" and push "7" adds the group to
                                    // needUpdateGroupDn with push tag "7" and DB tag "5". DB ""
                                    // and push "3" turns the DB tag into "0", so the group goes to
                                    // needAddGroupDn.
                                    if (TextUtils.isEmpty(GMEtagVersionInDb)) {
                                        GMEtagVersionInDb = "0";
                                    }
                                    if (TextUtils.isEmpty(gmeTagInPush)) {
                                        gmeTagInPush = "-1";
                                    }
                                    if (gmeTagInPush.equals("0")) {
                                        needAddGroupDn.add(groupDN);
                                    } else {
                                        // DB gmetag is 0, download as a new group
                                        if (GMEtagVersionInDb.equals("0")) {
                                            needAddGroupDn.add(groupDN);
                                        } else {
                                            // if new gmetag != old gmetag
                                            if (!gmeTagInPush.equals(GMEtagVersionInDb)) {
                                                ECLog.i("GroupInfoProcessor", "handleInfoChange,"
                                                        + "GMEtagInPush is not equal GMEtagInDb."
                                                        + "group:" + IoUtils
                                                        .getConfusedText(groupDN)
                                                        + ",gmeTagInPush:" + gmeTagInPush
                                                        + ",GMEtagVersionInDb:"
                                                        + GMEtagVersionInDb + ".");
                                                needUpdateGroupDn.add(groupDN);
                                                needUpdateGroupGmetagsList.add(gmeTagInPush);
                                                needUpdateGroupGmetagVersionIndbList
                                                        .add(GMEtagVersionInDb);
                                            } else {
                                                ECLog.i("GroupInfoProcessor", "handleInfoChange,"
                                                        + "GMEtagInPush is equal GMEtagInDb, do nothing."
                                                        + "group:" + IoUtils
                                                        .getConfusedText(groupDN)
                                                        + ",gmeTagInPush:" + gmeTagInPush
                                                        + ",GMEtagVersionInDb:"
                                                        + GMEtagVersionInDb + ".");
                                            }
                                        }
                                    }
                                } else {
                                    ECLog.i("GroupInfoProcessor",
                                            "handleInfoChange, hasMemberGroupDNInDb don't contains "
                                                    + IoUtils.getConfusedText(groupDN)
                                                    + ",hasMemberGroupDNInDb.size="
                                                    + hasMemberGroupDNInDb.size()
                                                    + ",needAddGroupDn.size=" + needAddGroupDn
                                                    .size());
                                    // 对于不存在的群组执行增量逻辑，总数少于100个
                                    if (hasMemberGroupDNInDb.size() + needAddGroupDn.size() < 100) {
                                        needAddGroupDn.add(groupDN);
                                        ECLog.i("GroupInfoProcessor",
                                                "handleInfoChange, (hasMemberGroupDNInDb + needAddGroupDn) < 100"
                                                        + " , so put group[" + IoUtils
                                                        .getConfusedText(groupDN)
                                                        + "] to needAddGroupDn.");
                                    }
                                }
                            }
                        }

                        ECLog.i("GroupInfoProcessor", "handleInfoChange, needUpdateGroupDn.size = "
                                + needUpdateGroupDn.size()
                                + ",needUpdateGroupGmetagsList.size = "
                                + needUpdateGroupGmetagsList.size()
                                + ",needAddGroupDn.size = " + needAddGroupDn.size());
                        // save groupMemberGMEtags to db
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .saveGroupMemberGmetagsToDb(mContentResolver, groupIdList,
                                        gmeTagList);
                        ECLog.i("GroupInfoProcessor", "handleInfoChange, saveGroupMemberGmetagsToDb end");
                        // In the GMEtag path the fetch result is returned as is and no toast is
                        // shown, unlike the OP id path below.
                        ret = getGroupMembersByGroupList(needAddGroupDn, needUpdateGroupDn,
                                needUpdateGroupGmetagVersionIndbList);
                        ECLog.i("GroupInfoProcessor", "handleInfoChange, getGroupMembersByGroupList end");
                    }
                    // GMEtag is not included in push
                    else {
                        // Without OP ids, every pushed group that already holds members is
                        // refetched. Pushed groups without members in the DB are skipped.
                        if (groupMemberOPIdList == null) {
                            for (int i = 0; i < groupIdList.size(); i++) {
                                String groupDN = groupIdList.get(i);

                                // groupMembersList update, add groupDN
                                if (hasMemberGroupDNInDb.contains(groupDN)) {
                                    needUpdateGroupDn.add(groupDN);
                                }
                                //容灾群的变化，需要更新群成员变化信息
                                if (!isBtruncGrpDnChanged && btruncGrpDnInLacal
                                        .contains(groupDN)) {
                                    ECLog.i("GroupInfoProcessor",
                                            "handleInfoChange,btrunc group member is changed");
                                    isBtruncGrpDnChanged = true;
                                }
                            }

                            ret = fetchAndUpdateMembersOfGroupListForOldUDC(needUpdateGroupDn);
                            if (TDUtils.isBtruncMode() && isBtruncGrpDnChanged
                                    && ret == 0) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (toastGroupList == null) {
                                            toastGroupList = Toast.makeText(mContext,
                                                    ResourceUtil.getString(mContext,
                                                            "group_info_changed"),
                                                    Toast.LENGTH_LONG);
                                        }
                                        toastGroupList.setText(ResourceUtil.getString(mContext,
                                                "group_info_changed"));
                                        TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                        toastGroupList.show();
                                    }
                                });
                            }
                        } else {
                            // groupIdList and groupMemberOPIdList are matched by index, so a size
                            // mismatch returns -1 before anything is saved.
                            if (groupIdList.size() != groupMemberOPIdList.size()) {
                                ECLog.e("GroupInfoProcessor", "groupIdList.size() is "
                                        + groupIdList.size()
                                        + "groupMemberOPIdList.size()"
                                        + groupMemberOPIdList.size());
                                return -1;
                            }

                            for (int i = 0; i < groupIdList.size(); i++) {
                                String groupDN = groupIdList.get(i);
                                if (hasMemberGroupDNInDb.contains(groupDN)) {
                                    // A group is refetched only when its pushed OP id differs from
                                    // the stored flag. Both values are Integers, so equals()
                                    // compares their values.
                                    if (!hasMemberGroupUpdateFlagsInDb.get(
                                            hasMemberGroupDNInDb.indexOf(groupDN)).equals(
                                            groupMemberOPIdList.get(i))) {
                                        // groupMembersList update
                                        ECLog.i("GroupInfoProcessor", "needUpdateGroupDn add groupDN: "
                                                + IoUtils.getConfusedText(groupDN));
                                        needUpdateGroupDn.add(groupDN);
                                        needUpdateGroupOpId.add(groupMemberOPIdList.get(i));
                                        //容灾群的变化，需要更新群成员变化信息
                                        if (!isBtruncGrpDnChanged && btruncGrpDnInLacal
                                                .contains(groupDN)) {
                                            ECLog.i("GroupInfoProcessor",
                                                    "handleInfoChange,btrunc group member is changed");
                                            isBtruncGrpDnChanged = true;
                                        }
                                    }
                                }
                            }

                            // save groupMemberGroupOPId to db
                            EcontactFactory.getInstance().getGroupInfoDb()
                                    .saveGroupMemberOPIdToDb(mContentResolver, needUpdateGroupDn,
                                            needUpdateGroupOpId);

                            // get group members by groupDNList,all the members of one group
                            ret = fetchAndUpdateMembersOfGroupListFull(needUpdateGroupDn);
                            // The toast is shown only when a local btrunc group changed and the
                            // fetch returned 0.
                            if (TDUtils.isBtruncMode() && isBtruncGrpDnChanged
                                    && ret == 0) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (toastGroupList == null) {
                                            toastGroupList = Toast.makeText(mContext,
                                                    ResourceUtil.getString(mContext,
                                                            "group_info_changed"),
                                                    Toast.LENGTH_LONG);
                                        }
                                        toastGroupList.setText(ResourceUtil.getString(mContext,
                                                "group_info_changed"));
                                        TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                        toastGroupList.show();
                                    }
                                });
                            }
                        }
                    }
                    ECLog.i("GroupInfoProcessor",
                            "handleInfoChange: group member update download group members end");
                }
            }
            break;

            case 4: {
                // 刷新扫描群
                if (TDUtils.isBtruncMode()) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange isBtruncMode");
                    setDbUpdating();
                    // In btrunc mode the scanning-group result is ignored and ret stays 0. The
                    // eGroup service is only started outside PoC mode.
                    downloadScaningGroup();
                    setDbUpdateDone();

                    if (!isBtruncPoCMode) {
                        startBtruncEGroupUpdateService();
                    }
                } else {
                    setDbUpdating();
                    // Outside btrunc mode the scanning-group code is returned, and it may be 200.
                    ret = downloadScaningGroup();
                    setDbUpdateDone();
                }
                break;
            }
            case 5: {
                final ArrayList<String> clusterDnList = getClusterColumnListFromIntent(
                        betruncIntent,
                        0);
                final ArrayList<String> clusterNameList = getClusterColumnListFromIntent(
                        betruncIntent,
                        1);
                // Column 0 is read as cluster dns and column 1 as cluster names. Both must be
                // non-empty before the DB is marked updating.
                if (null == clusterDnList || 0 == clusterDnList.size()) {
                    ECLog.e("GroupInfoProcessor",
                            "handleInfoChange, clusterdn list to update cluster attr is null");

                    ret = -1;
                    break;
                }

                if (null == clusterNameList || 0 == clusterNameList.size()) {
                    ECLog.e("GroupInfoProcessor",
                            "handleInfoChange ,clustername list to update cluster attr is null");

                    ret = -1;
                    break;
                }

                for (int i = 0; i < clusterDnList.size(); i++) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange ,clusterdn: "
                            + IoUtils.getConfusedText(clusterDnList.get(i)));
                }

                // mark DB as updating while cluster info is downloaded
                setDbUpdating();

                // fetch and update cluster info
                ret = fetchAndUpdateDetailInfoOfClusterList(clusterDnList, clusterNameList);

                // DB update done
                setDbUpdateDone();
                if (TDUtils.isBtruncMode()) {
                    // start update btrunc eGroup
                    startBtruncEGroupUpdateService();
                }
            }
            break;
            case 6: {
                final ArrayList<String> clusterDnList = getClusterColumnListFromIntent(
                        betruncIntent,
                        0);
                if (null == clusterDnList || 0 == clusterDnList.size()) {
                    ECLog.e("GroupInfoProcessor",
                            "handleInfoChange, clusterdn list to delete cluster attr is null");

                    ret = -1;
                    break;
                }

                // mark DB as updating while clusters are deleted
                setDbUpdating();
                // fetch and delete clusters
                ret = fetchAndDeleteClusters(clusterDnList);
                // The eGroup service is started before the btrunc clusters are deleted and before
                // setDbUpdateDone.
                if (TDUtils.isBtruncMode()) {
                    // start update btrunc eGroup
                    startBtruncEGroupUpdateService();
                }

                //btrunc方案的具体逻辑，删除对应的容灾群的集群信息
                if (isBtruncPoCMode) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange,fetchAndDeleteBtruncClusters");
                    // In PoC mode this result replaces the result of the ordinary delete.
                    ret = fetchAndDeleteBtruncClusters(clusterDnList);
                }

                // DB update done
                setDbUpdateDone();
            }
            break;
            case 7: {
                final ArrayList<String> clusterDnList = getClusterColumnListFromIntent(betruncIntent,
                        0);
                // Column 2 is read as modify ids. This list is not checked for null or empty
                // before use.
                final ArrayList<String> clusterModifyIdList =
                        getClusterColumnListFromIntent(betruncIntent, 2);

                if (null == clusterDnList || 0 == clusterDnList.size()) {
                    ECLog.e("GroupInfoProcessor",
                            "handleInfoChange, clusterdn list to modfiy cluster attr is null");

                    ret = -1;
                    break;
                }

                // mark DB as updating while clusters are updated
                setDbUpdating();

                // fetch and update group or cluster list
                ret = fetchAndUpdateGroupOrClusterList(clusterDnList, clusterModifyIdList);
                if (TDUtils.isBtruncMode()) {
                    // start update btrunc eGroup
                    startBtruncEGroupUpdateService();
                }

                //btrunc方案的具体逻辑，更新对应的容灾群信息
                if (isBtruncPoCMode) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange, fetchAndUpdateBtruncGroupOrClusterList");
                    // In PoC mode this result replaces the result of the ordinary update.
                    ret = fetchAndUpdateBtruncGroupOrClusterList(clusterDnList, clusterModifyIdList);
                }

                // DB update done
                setDbUpdateDone();
            }
            break;
            // Unknown types do nothing and return 0.
            default:
                break;
        }

        return ret;
    }

}
