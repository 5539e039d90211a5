package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * Fetches group, cluster and member data through the client from EcontactFactory and writes it to
 * the database through GroupInfoDb, using the context's content resolver.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor {
    private static final String TAG = "GroupInfoProcessor";

    private static final int BROADCAST_GROUP_TYPE = 255;
    private static final int DEFAULT_ERROR_CODE = -1;
    private static final int ECLUSTER_UPDATE_DONE = 0;
    private static final int ECLUSTER_UPDATING = 1;
    private static final int MAX_OPERATION_TIMES = 480;
    private static final String SCAN_SWITCH_VALUE_OFF = "0";
    private static final String SCAN_SWITCH_VALUE_ON = "1";
    private static final boolean SMALL_SCREEN_DOWNLOAD_MEMBERS = true;

    private Context mContext;
    private ContentResolver mContentResolver;

    private EGroupRadioManager mEGroupRadioManager;

    private static final boolean DBG = true;

    private boolean isBtruncPoCMode = false;

    private Toast toastGroupList;
    private Toast toastScanList;

    public GroupInfoProcessor(Context context) {
        ECLog.i(TAG, "GroupInfoProcessor ---");
        mContext = context;
        mContentResolver = context.getContentResolver();

        mEGroupRadioManager = new EGroupRadioManager(mContext);
    }

    /**
     * The three lists are output parameters that the client fills. Returns 0 on success, otherwise
     * the error code from the client or from login.
     */
    private int fetchBasicInfoOfGroupList(ArrayList<ClusterInfo> clusterInfoList,
                                          ArrayList<ClusterMembersInfo> clusterMembersInfoList,
                                          ArrayList<GroupBasicInfo> groupBasicInfoList) {

        // The client reports the GEtag through this list. Only its first element is used, and an
        // empty list leaves the stored value unchanged.
        ArrayList<String> GEtag = new ArrayList<String>();
        int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .getGroupList(clusterInfoList, clusterMembersInfoList, groupBasicInfoList, GEtag);
        // 102: invalid sessionId, 103: sessionId expired -> log in again and retry once
        if (errCode == 102 || errCode == 103) {
            // If relogin fails, its error code is returned instead of the 102/103 from the fetch,
            // so callers see why the session could not be restored.
            errCode = EcontactFactory.getInstance().getUserActionClient()
                    .userLogIn(new Intent(), 1);
            if (errCode != 0) {
                ECLog.e(TAG, "fetchBasicInfoOfGroupList: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }

            // The fetch is retried only once. A second 102 or 103 is handled like any other
            // failure below.
            errCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupList(clusterInfoList, clusterMembersInfoList, groupBasicInfoList, GEtag);

        }

        if (errCode != 0) {
            ECLog.e(TAG, "failed to fetch basic info of group list, errStr = "
                    +EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));
        } else {
            // The GEtag is saved only after a successful fetch, so a failed call never overwrites
            // the stored value.
            if (GEtag.size() > 0) {
                String GEtagString = GEtag.get(0);
                ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList,parse GEtag, value is " + GEtagString);
                saveGEtagToDb(GEtagString);
                ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList,set db GEtag is " + GEtagString);
            } else {
                ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList,not parse GEtag, don't save to db");
            }
        }
        if (DBG) {
            // This is logged even when the fetch failed. The count then reflects whatever the
            // client left in the list.
            ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList succ. count = " + groupBasicInfoList.size());

        }
        ECLog.i(TAG, "fetchBasicInfoOfGroupList end");
        return errCode;
    }




    private void saveGroupBasicInfoListToDb(ArrayList<GroupBasicInfo> groupBasicInfoList) {
        EcontactFactory.getInstance().getGroupInfoDb()
                .saveGroupBasicInfoListToDb(mContentResolver, groupBasicInfoList);
    }

    private void saveClusterInfoListToDb(ArrayList<ClusterInfo> clusterInfoList) {
        EcontactFactory.getInstance().getGroupInfoDb()
                .saveClusterInfoListToDb(mContentResolver, clusterInfoList);
    }

    private void saveClusterMembersListToDb(ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        EcontactFactory.getInstance().getGroupInfoDb()
           .saveClusterMembersListToDb(mContentResolver, clusterMembersInfoList);
    }


    private ArrayList<Integer> getGrpMemberUpdateFlagsFromDb(ArrayList<GroupBasicInfo> groupBasicInfoList) {
        return EcontactFactory.getInstance().getGroupInfoDb()
                .getGrpMemberUpdateFlagsFromDb(mContentResolver, groupBasicInfoList);
    }

    private ArrayList<Integer> getGrpDetailInfoUpdateFlagsFromDb(ArrayList<GroupBasicInfo> groupBasicInfoList) {
        return EcontactFactory.getInstance().getGroupInfoDb()
                .getGrpDetailInfoUpdateFlagsFromDb(mContentResolver, groupBasicInfoList);
    }

    private ArrayList<String> getGrpdnFromDb() {
        return EcontactFactory.getInstance().getGroupInfoDb().getGrpdnFromDb(mContentResolver);
    }

    private ArrayList<String> getScanGrpdnFromDb() {
        return EcontactFactory.getInstance().getGroupInfoDb().getScanGrpdnFromDb(mContentResolver);
    }

    /**
     * Returns 0 when members were fetched and saved, the client or login error code when the fetch
     * fails, and DEFAULT_ERROR_CODE (-1) when a RuntimeException is thrown.
     */
    private int fetchAndUpdateMembersOfGroupList(ArrayList<String> groupIdList,
                                                 ArrayList<String> needReDownGroupDnList) {
        ECLog.i(TAG, "fetchAndUpdateMembersOfGroupIdList2, count = " + groupIdList.size());
        int errCode = DEFAULT_ERROR_CODE;



        ArrayList<GroupMembersInfo> groupMembersInfoList = new ArrayList<GroupMembersInfo>();


        try {


            // If this call throws, errCode still holds its initial DEFAULT_ERROR_CODE.
            errCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupMembersInfo(groupIdList, groupMembersInfoList, needReDownGroupDnList);

            // 102: invalid sessionId, 103: sessionId expired -> log in again and retry once
            if (errCode == 102 || errCode == 103) {
                errCode = EcontactFactory.getInstance().getUserActionClient()
                        .userLogIn(new Intent(), 1);
                if (errCode != 0) {
                    ECLog.e(TAG, "fetchAndUpdateMembersOfGroupList2: cookie failed and relogin failed, errCode is: "
                            + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }

                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                        .getGroupMembersInfo(groupIdList, groupMembersInfoList, needReDownGroupDnList);

            }


            // Nothing is written to the database unless the fetch, or its single retry, returned
            // 0.
            if (errCode != 0) {
                String errStr = EcontactFactory.getInstance().getGroupInfoClient()
                        .getErrStrByErrCode(errCode);
                ECLog.e(TAG, "failed to update group members, errStr = " + errStr);
                return errCode;
            }
            // The UIS address is stored only after a successful member fetch, before the members
            // themselves are saved.
            saveUISIpToDb(getUISServerHttpUrl());

            // Only this filtered list is written. The log below compares its size with the number
            // of members fetched.
            ArrayList<GroupMembersInfo> groupMembersNeedSaveList = getGroupMembersNeedSaveList(
                groupMembersInfoList, null, needReDownGroupDnList);
            EcontactFactory.getInstance().getGroupInfoDb().saveGroupMemberListToDb(mContentResolver,
                groupMembersNeedSaveList, TDUtils.isBtruncMode());

            String needReDownGroupDnListString = "";

            // A null list is logged as an empty string.
            if (needReDownGroupDnList != null) {
                needReDownGroupDnListString = needReDownGroupDnList.toString();
            }
            ECLog.i(TAG, "fetchAndUpdateMembersOfGroupList2,saveGroupMemberListToDb,"
                + "groupMembersInfoList.size():" + groupMembersInfoList.size()
                + ",groupMembersNeedSaveList.size():" + groupMembersNeedSaveList.size()
                + ",NeedReDownloadGroupList:"
                + IoUtils.getConfusedText(needReDownGroupDnListString));
        } catch (RuntimeException e) {
            // This is reset because a throw while saving would otherwise return the fetch's 0,
            // even though the database was not fully updated.
            errCode = DEFAULT_ERROR_CODE;
            ECLog.e(TAG, "failed to fetch save group members to db.");
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }

        return errCode;
    }

}
