package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.GroupEditScanLocalHelper;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * Handles group-related intents by type: scan list upload and download, on-demand member download,
 * and dynamic group build, modify, delete and quit. Results are reported through callbacks and
 * also returned as an int code.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor {

    private ContentResolver mContentResolver;
    private Context mContext;

    private EGroupRadioManager mEGroupRadioManager;

    private boolean isBtruncPoCMode;

    /**
     * handle Uplink Info Change
     */
    private int handleUplinkInfoChange(Intent intent) {

        // Recomputed on every call. After a successful scan download in BTRUNC mode, it suppresses
        // starting the BTRUNC group update service while PoC is on air. The local-edit path
        // ignores it.
        isBtruncPoCMode = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
        // A missing "type" extra yields -1. The method then returns -1 before any work, lock or
        // callback.
        int updateType = intent.getIntExtra("type", -1);
        int returnCode = 0;
        ArrayList<String> scanGroupList = getScanGroupListFromIntent(intent);
        Boolean isScanSwitchOn = intent.getBooleanExtra("UEScanningSwitch", false);
        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb()
                .getServerCapForScanSwitchFromDb(mContentResolver);
        Boolean isScanSwitchReport = intent.getBooleanExtra("scanSwitch", false);

        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange. updateType = " + updateType);

        if (updateType == -1) {
            ECLog.e("GroupInfoProcessor",
                    "handleUplinkInfoChange, failed to get update type from the econ info change broadcast, return.");
            return -1;
        }

        // A missing list becomes empty, so the size log and the upload calls never get null. An
        // empty list is still uploaded.
        if (scanGroupList == null) {
            scanGroupList = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, scan group list size : " + scanGroupList.size()
                + " , isScanSwitchCap : " + isScanSwitchCap + " , isScanSwitchReport : "
                + isScanSwitchReport + " , scan group list : "
                + IoUtils.getConfusedText(scanGroupList) + ".");
        // For type 1 the returned code is the edit or upload result, never the download result.
        // For example, an upload returning 0 followed by a download returning 205 makes this
        // method return 0. The 205 reaches only the "downLoadScanList" callback.
        switch (updateType) {

        case 1: {

            // The local-edit path always passes true as the switch capability, whatever the server
            // capability stored in the database. It also starts the BTRUNC update service even
            // when PoC is on air.
            if (GroupEditScanLocalHelper.isNeedEditScanInLocal(mContext)) {
                // 修改扫描列表

                boolean isScanSwitchCapForLocalEdit = true;
                // The database-updating flag brackets the edit; setDbUpdateDone must stay paired
                // with it.
                setDbUpdating();
                returnCode = editScanGroupsInLocal(scanGroupList, isScanSwitchCapForLocalEdit,
                        isScanSwitchReport, isScanSwitchOn);
                setDbUpdateDone();
                if (TDUtils.isBtruncMode()) {
                    startBtruncEGroupUpdateService();
                }
                // The local edit result is reported under "downLoadScanList", the same key the
                // server path uses for its download result.
                processEditScanCallback("downLoadScanList", returnCode);

            } else if (TDUtils.isBtruncMode()) {
                ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange,isBtruncMode");
                boolean isScanSwitchOnInLocalDb;

                // With switch capability, the upload carries the switch as "1" or "0". If the
                // intent did not report it, the value stored in the local database is sent
                // instead.
                if (isScanSwitchCap) {
                    if (!isScanSwitchReport) {
                        // 扫描开关未上报，使用本地数据库中的开关值
                        isScanSwitchOnInLocalDb = EcontactFactory.getInstance().getGroupInfoDb()
                                .getScanSwitchFromDb(mContentResolver);
                        returnCode = uploadScaningGroup(scanGroupList, isScanSwitchOnInLocalDb ? "1" : "0");
                    } else {
                        // 不管上报值是什么，都继续上传。
                        returnCode = uploadScaningGroup(scanGroupList, isScanSwitchOn ? "1" : "0");
                    }

                    ECLog.i("GroupInfoProcessor",
                            "handleUplinkInfoChange, have scan switch cap, uploadScaningGroup return code = "
                                    + returnCode);
                    // Download runs only when the upload returned 0. Any other upload code skips
                    // the download and goes to the "upLoadScanFailed" callback.
                    if (returnCode == 0) {
                        // The updating flag is set only around the download, not around the
                        // upload.
                        setDbUpdating();
                        // 上传成功后立即下载
                        int downloadReturnCode = downloadScaningGroup();
                        processEditScanCallback("downLoadScanList", downloadReturnCode);
                        setDbUpdateDone();
                        if (!this.isBtruncPoCMode) {
                            startBtruncEGroupUpdateService();
                        }
                    } else {
                        processEditScanCallback("upLoadScanFailed", returnCode);
                        // 上传失败则把修改后的开关回写到数据库中。
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .updateScanGroupSwitchToDb(mContext.getContentResolver());
                    }
                } else {
                    // Without switch capability, the upload carries no switch value, and a failure
                    // leaves the stored switch untouched.
                    returnCode = uploadScaningGroup(scanGroupList);
                    ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, uploadScaningGroup return code = "
                            + returnCode);
                    if (returnCode == 0) {
                        setDbUpdating();
                        // 上传成功后立即下载
                        int downloadReturnCode = downloadScaningGroup();
                        ECLog.i("GroupInfoProcessor",
                                "handleUplinkInfoChange, downoadScanList the returnCode = "
                                        + downloadReturnCode
                                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");

                        processEditScanCallback("downLoadScanList", downloadReturnCode);
                        setDbUpdateDone();
                        if (!this.isBtruncPoCMode) {
                            startBtruncEGroupUpdateService();
                        }
                    } else {
                        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, uploadScanListFailed the retrunCode = "
                                + returnCode);
                        processEditScanCallback("upLoadScanFailed", returnCode);
                    }
                }

            } else {
                // 非BTRUNC
                boolean isScanSwitchOnInLocalDb;

                if (isScanSwitchCap) {
                    if (!isScanSwitchReport) {
                        // 扫描开关未上报，使用本地数据库中的开关值
                        isScanSwitchOnInLocalDb = EcontactFactory.getInstance().getGroupInfoDb()
                                .getScanSwitchFromDb(mContentResolver);
                        returnCode = uploadScaningGroup(scanGroupList, isScanSwitchOnInLocalDb ? "1" : "0");
                    } else {
                        // 不管上报值是什么，都继续上传。
                        returnCode = uploadScaningGroup(scanGroupList, isScanSwitchOn ? "1" : "0");
                    }

                    ECLog.i("GroupInfoProcessor",
                            "handleUplinkInfoChange, have scan switch cap, uploadScaningGroup return code = "
                                    + returnCode);
                    if (returnCode == 0) {
                        setDbUpdating();
                        // 上传成功后立即下载
                        int downloadReturnCode = downloadScaningGroup();
                        ECLog.i("GroupInfoProcessor",
                                "handleUplinkInfoChange, downoadScanList the returnCode = "
                                        + downloadReturnCode
                                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                        processEditScanCallback("downLoadScanList", downloadReturnCode);
                        setDbUpdateDone();
                    } else {
                        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, uploadScanListFailed the retrunCode = "
                                + returnCode);
                        processEditScanCallback("upLoadScanFailed", returnCode);
                        // 上传失败则把修改后的开关回写到数据库中。
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .updateScanGroupSwitchToDb(mContext.getContentResolver());
                    }
                } else {
                    returnCode = uploadScaningGroup(scanGroupList);
                    ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, uploadScaningGroup return code = "
                            + returnCode);
                    if (returnCode == 0) {
                        setDbUpdating();
                        // 上传成功后立即下载
                        int downloadReturnCode = downloadScaningGroup();
                        ECLog.i("GroupInfoProcessor",
                                "handleUplinkInfoChange, downoadScanList the returnCode = "
                                        + downloadReturnCode
                                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                        processEditScanCallback("downLoadScanList", downloadReturnCode);
                        setDbUpdateDone();
                    } else {
                        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, uploadScanListFailed the retrunCode = "
                                + returnCode);
                        processEditScanCallback("upLoadScanFailed", returnCode);
                    }
                }
            }
            break;
        }

        case 2: {
            // The group member lock is held for the whole lookup, eviction and download, so member
            // downloads for different groups never interleave.
            synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange: begin to download group members");
                ArrayList<String> needDownloadGroupDnList = null;
                ArrayList<String> needGMEtagsList = null;
                boolean isNeedDownLoad = false;
                int errCode = 0;
                String groupDN = intent.getStringExtra("groupdn");
                // An empty or missing "groupdn" makes the method return -1 and sends no member
                // callback.
                if (!TextUtils.isEmpty(groupDN)) {
                    ECLog.i("GroupInfoProcessor", "GROUP_MEMBER_DOWNLOAD, groupDN is " + IoUtils.getConfusedText(groupDN));
                    if (null != groupDN) {
                        if (TDUtils.isBtruncMode()) {
                            // replace removes every occurrence of the country code, not only a
                            // prefix. The stripped DN is used for the lookup, the eviction check,
                            // the download and the callback.
                            groupDN = groupDN.replace(CommonUnit.getInstance().getCountryCode(), "");
                            ECLog.i("GroupInfoProcessor", "GROUP_MEMBER_DOWNLOAD, BTRUNC groupDN No CC=" + IoUtils.getConfusedText(groupDN));
                        }
                    }
                    ArrayList<String> hasMemberGroupDNInDb = EcontactFactory.getInstance().getGroupInfoDb()
                            .getHasMemberGrpDnList(mContentResolver);
                    ECLog.i("GroupInfoProcessor",
                            "GROUP_MEMBER_DOWNLOAD, hasMemberGroupDNInDb.size() = "
                                    + hasMemberGroupDNInDb.size());
                    needDownloadGroupDnList = new ArrayList<String>();
                    needGMEtagsList = new ArrayList<String>();
                    // A group that already has stored members is checked by etag and may need no
                    // download. A group without stored members always gets a full download.
                    if (hasMemberGroupDNInDb.contains(groupDN)) {
                        // 1. 已经有成员，按etag方式下载
                        isNeedDownLoad = needDownloadGroupMembers(groupDN, needDownloadGroupDnList,
                                needGMEtagsList);
                    } else {
                        // 2. 不存在，则需要全量下载
                        needDownloadGroupDnList.add(groupDN);
                        isNeedDownLoad = true;
                    }

                    if (isNeedDownLoad && needDownloadGroupDnList.size() > 0) {
                        // The member table holds at most 100 groups. When it is exactly full and
                        // this group is new, the first entry of the returned list is deleted
                        // first. That deletion stands even if the download then fails.
                        if (hasMemberGroupDNInDb.size() == 100
                                && !hasMemberGroupDNInDb.contains(groupDN)) {
                            // 已有100个组的成员，先删除一个再插入
                            ECLog.i("GroupInfoProcessor", "deleteGroupMembersInDb, hasMemberGroupDNInDb.get(0) = "
                                + IoUtils.getConfusedText(hasMemberGroupDNInDb.get(0)));
                            EcontactFactory.getInstance().getGroupInfoDb().deleteGroupMembersInDb(
                                mContentResolver, hasMemberGroupDNInDb.get(0), TDUtils.isBtruncMode());
                        }

                        // needDownloadGroupMembers fills the etag list. A non-empty list selects
                        // the etag download, and an empty one selects the full download.
                        if (needGMEtagsList.size() > 0) {
                            // 按etag方式下载
                            errCode = getGroupMembersByGroupList(null, needDownloadGroupDnList,
                                    needGMEtagsList);
                        } else {
                            // 全量下载
                            errCode = fetchAndUpdateMembersOfGroupListFull(needDownloadGroupDnList);
                        }
                    }

                    /* 出现失败处理 */
                    if (0 != errCode) {
                        // errCode stays 0 when no download was needed, so the alarm fires only on
                        // an actual download failure.
                        checkStartGroupMembersAlarm(errCode);
                    }
                    // 通知点扫下载组员完成
                    ArrayList<String> callbackGroupDNList = new ArrayList<String>();
                    // The callback is sent whether the download succeeded or not. returnCode stays
                    // 0 for type 2 even when the download fails.
                    callbackGroupDNList.add(groupDN);
                    processGroupMemberCallback(callbackGroupDNList);
                    ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange: download group members end");
                } else {
                    ECLog.i("GroupInfoProcessor", "GROUP_MEMBER_DOWNLOAD, groupDN is null");
                    returnCode = -1;
                }
            }
        }

        // Type 2 has no break and falls through to here, so anything added to default would also
        // run after every member download.
        default:
            break;
        }
        return returnCode;
    }

    /**
     * handle Dynamic Group Info Change
     */
    private int handleDynamicGroupInfoChange(Intent intent) {

        // Returns -1 when "type" is missing, otherwise the result of the dynamic group request;
        // unknown types return 0 with no callback.
        int updateType = intent.getIntExtra("type", -1);
        int returnCode = 0;

        ECLog.i("GroupInfoProcessor", "handleDynamicGroupInfoChange. updateType = " + updateType);

        if (updateType == -1) {
            ECLog.e("GroupInfoProcessor",
                    "handleUplinkInfoChange, failed to get update type from the econ info change broadcast, return.");
            return -1;
        }

        switch (updateType) {

        case 11: {
            String buildGroupName = intent.getStringExtra("dgroupbuildname");
            ArrayList<String> userDNList = getDGroupBuildUserList(intent);
            returnCode = fetchDynamicGroupBuildList(buildGroupName, userDNList);
            ECLog.i("GroupInfoProcessor",
                    "handleDynamicGroupInfoChange, Dynamic Group Build return code = "
                            + returnCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
            // Build success sends no callback here; only a failure is reported, with no action
            // name.
            if (returnCode != 0) {
                processGroupCallback(null, returnCode, null);
            }
            break;
        }
        case 12: {
            String modifyGroupDN = intent.getStringExtra("dgroupmodifydn");
            String modifyGroupName = intent.getStringExtra("dgroupmodifyname");
            ArrayList<String> addUserDNList = getDGroupAddUserList(intent);
            ArrayList<String> delUserDNList = getDGroupDelUserList(intent);
            returnCode = fetchDynamicGroupModification(modifyGroupDN, modifyGroupName, addUserDNList,
                    delUserDNList);
            ECLog.i("GroupInfoProcessor",
                    "handleDynamicGroupInfoChange, Dynamic Group Modify return code = "
                            + returnCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
            // Only one failure callback is sent, chosen by priority: a non-empty name first, then
            // an add list, then a delete list. A request carrying both user lists reports only
            // "AddUserFailed". Success sends nothing.
            if (!TextUtils.isEmpty(modifyGroupName)) {
                // 1. modify group name
                if (returnCode != 0) {
                    // fail to change dynamic group name
                    processGroupCallback("ChangeGroupNameFailed", returnCode, null);
                }
            } else if (addUserDNList != null) {
                // 2. add users
                if (returnCode != 0) {
                    // fail to add user
                    processGroupCallback("AddUserFailed", returnCode, null);
                }
            } else if (delUserDNList != null) {
                // 3. delete users
                if (returnCode != 0) {
                    // fail to delete user
                    processGroupCallback("DelUserFailed", returnCode, null);
                }
            } else {
                ECLog.i("GroupInfoProcessor", "handleDynamicGroupInfoChange, no process");
            }
            break;
        }
        case 13: {
            String delGroupDN = intent.getStringExtra("dgroupdeletedn");
            returnCode = fetchDynamicGroupDelete(delGroupDN);
            ECLog.i("GroupInfoProcessor",
                    "handleDynamicGroupInfoChange, Dynamic Group Delete return code = "
                            + returnCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
            if (returnCode == 0) {
                // Success callbacks pass -1 as the code, not 0.
                processGroupCallback("DelDynamicGroupSuccessfully", -1, null);
            } else {
                processGroupCallback("DelDynamicGroupFailed", returnCode, null);
            }
            break;
        }
        case 14: {
            String quitGroupDN = intent.getStringExtra("dgroupquitdn");
            returnCode = fetchDynamicGroupQuit(quitGroupDN);
            ECLog.i("GroupInfoProcessor",
                    "handleDynamicGroupInfoChange, Dynamic Group Leave return code = "
                            + returnCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
            if (returnCode == 0) {
                processGroupCallback("QuitDynamicGroupSuccessfully", -1, null);
            } else {
                processGroupCallback("QuitDynamicGroupFailed", returnCode, null);
            }
            break;
        }

        default:
            break;
        }
        return returnCode;
    }
}
