/*
 * Keeps the local contacts database in step with the group server: login, push and uplink
 * broadcasts become server requests whose results (group lists, clusters and their members, group
 * details, members, scan groups, dynamic groups) are written through the group info DB helper.
 * process() dispatches by intent action; handlers flag the cluster update status as updating
 * around their writes and copy rows into btrunc tables when btrunc mode has PoC on air. Most
 * server calls log in again and retry once on codes 102 or 103. Member downloads share one lock,
 * keep at most 100 groups with stored members, and arm retry alarms on failure.
 */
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
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import java.util.StringTokenizer;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.utils.EContactsContract;
import android.database.Cursor;
import lte.trunk.terminal.contacts.td.GroupEditScanLocalHelper;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupDetailInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ScanGroupDownloadProtocol;
import java.util.HashMap;
import java.util.HashSet;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupBuildProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupMembers;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupModifyProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupDeleteProtocol;
import lte.trunk.terminal.contacts.netUtils.client.group.DynamicGroupQuitProtocol;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import java.util.Iterator;
import java.util.List;
import lte.trunk.terminal.contacts.FailureRetryAlarmManager;
import lte.trunk.terminal.contacts.FailureRetryDataManager;
import lte.trunk.terminal.contacts.egroup.currentgroup.GroupCurrentReportDataHelper;

/**
 * Implements process() for AbstractGroupInfoProcessor; every other member serves its four action
 * handlers. One instance holds the context, the content resolver, the radio manager, the last
 * computed btrunc PoC flag and two reusable toasts, so handlers run on the same instance share
 * that state and see each other's last PoC decision.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor {
    private static final String TAG = "GroupInfoProcessor";

    /**
     * Group type that marks a broadcast group. The member download loops compare against the
     * literal 255, which is this value, and never fetch members for such groups.
     */
    private static final int BROADCAST_GROUP_TYPE = 255;
    /**
     * Result used when a member download throws a RuntimeException or fails before the server
     * answers.
     */
    private static final int DEFAULT_ERROR_CODE = -1;
    /**
     * Cluster update status meaning the data is complete; setDbUpdateDone passes the literal 0,
     * which equals this value.
     */
    private static final int ECLUSTER_UPDATE_DONE = 0;
    /**
     * Cluster update status meaning group data is being rewritten; setDbUpdating passes the
     * literal 1, which equals this value.
     */
    private static final int ECLUSTER_UPDATING = 1;
    /**
     * Holds the same value as OPERATION_LIMIT_PER_TIME, the batch size used by
     * handleContentProviderOperations.
     */
    private static final int MAX_OPERATION_TIMES = 480;
    /**
     * Wire values of the scan group switch, off and on; the upload paths build the same strings
     * inline from booleans with ? "1" : "0".
     */
    private static final String SCAN_SWITCH_VALUE_OFF = "0";
    private static final String SCAN_SWITCH_VALUE_ON = "1";
    private static final boolean SMALL_SCREEN_DOWNLOAD_MEMBERS = true;

    /**
     * Context used for toasts, resource strings, broadcasts and starting the btrunc update
     * service; set once in the constructor and never replaced.
     */
    private Context mContext;
    /**
     * Resolver taken from the context at construction and passed to the DB helper calls; some
     * methods call mContext.getContentResolver() again instead, which reaches the same provider.
     */
    private ContentResolver mContentResolver;

    /**
     * Source of pocOnAir(). Together with TDUtils.isBtruncMode() it decides whether btrunc tables
     * are written, whether btrunc toasts are checked and whether the btrunc update service is
     * started.
     */
    private EGroupRadioManager mEGroupRadioManager;

    /**
     * Always true, so the success-count log line in fetchBasicInfoOfGroupList is always written.
     */
    private static final boolean DBG = true;

    /**
     * Btrunc mode with PoC on air. handleUserLogIn, handleInfoChange and handleUplinkInfoChange
     * recompute it on entry; helpers such as the detail, cluster and dynamic-group methods read
     * the field without recomputing, so they see the value from the last handler that set it.
     * handleDynamicGroupInfoChange does not refresh it.
     */
    private boolean isBtruncPoCMode = false;

    /**
     * Single toast reused for the group-changed message. It is created lazily inside runnables
     * posted to the main looper and later posts only replace its text, so a burst of changes
     * updates one toast instead of queueing several.
     */
    private Toast toastGroupList;
    /**
     * Same reuse scheme as toastGroupList, for the scan-group-changed message.
     */
    private Toast toastScanList;

    /**
     * Creates the radio manager eagerly so setDbUpdateStatus and the PoC checks can use it from
     * the first call.
     */
    public GroupInfoProcessor(Context context) {
        ECLog.i(TAG, "GroupInfoProcessor ---");
        mContext = context;
        mContentResolver = context.getContentResolver();

        mEGroupRadioManager = new EGroupRadioManager(mContext);
    }

    /**
     * Downloads the full group list into the three caller-owned lists and returns the server code,
     * 0 on success. On success the first entry of the tag list is stored as the group list
     * version; groupListDowloadFullOrIncrementInPush later compares pushed tags with it to choose
     * between no request, an incremental request and a full one. The retry after re-login writes
     * into the same lists.
     */
    private int fetchBasicInfoOfGroupList(ArrayList<ClusterInfo> clusterInfoList,
                                          ArrayList<ClusterMembersInfo> clusterMembersInfoList,
                                          ArrayList<GroupBasicInfo> groupBasicInfoList) {

        // Out-parameter: the client puts the list version tag here; an empty list means the
        // response carried none.
        ArrayList<String> GEtag = new ArrayList<String>();
        int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .getGroupList(clusterInfoList, clusterMembersInfoList, groupBasicInfoList, GEtag);
        // 102: invalid sessionId, 103: sessionId expired -> log in again and retry once
        if (errCode == 102 || errCode == 103) {
            // Re-login with an empty intent. Its result replaces errCode, so when the login fails
            // the caller sees the login error rather than 102 or 103.
            errCode = EcontactFactory.getInstance().getUserActionClient()
                    .userLogIn(new Intent(), 1);
            if (errCode != 0) {
                ECLog.e(TAG, "fetchBasicInfoOfGroupList: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                // Nothing has been saved at this point; callers reset the status and stop.
                return errCode;
            }

            // Same request with the same lists after a successful re-login; only one retry is
            // made.
            errCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupList(clusterInfoList, clusterMembersInfoList, groupBasicInfoList, GEtag);

        }

        // On failure nothing is saved and the stored GEtag keeps its old value, so the next push
        // is compared with the older version.
        if (errCode != 0) {
            ECLog.e(TAG, "failed to fetch basic info of group list, errStr = "
                    +EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));
        } else {
            // Only the first tag is used. When none came back the previous tag stays in the
            // property table.
            if (GEtag.size() > 0) {
                String GEtagString = GEtag.get(0);
                ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList,parse GEtag, value is " + GEtagString);
                saveGEtagToDb(GEtagString);
                ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList,set db GEtag is " + GEtagString);
            } else {
                ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList,not parse GEtag, don't save to db");
            }
        }
        // Logged on both paths; after a failure the count reflects whatever the client left in the
        // list.
        if (DBG) {
            ECLog.i(TAG, "fetchAndUpdateBasicInfoOfGroupList succ. count = " + groupBasicInfoList.size());

        }
        ECLog.i(TAG, "fetchBasicInfoOfGroupList end");
        return errCode;
    }




    /**
     * Thin wrappers over the group info DB helper, each bound to mContentResolver so callers need
     * not pass it.
     */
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

    /**
     * Returns stored attribute update ids for the entries of groupBasicInfoList. Callers read it
     * before saving the new list and then index it in step with that list;
     * fetchAndUpdateDetailInfoOfGroupList refuses to run when the two sizes differ.
     */
    private ArrayList<Integer> getGrpDetailInfoUpdateFlagsFromDb(ArrayList<GroupBasicInfo> groupBasicInfoList) {
        return EcontactFactory.getInstance().getGroupInfoDb()
                .getGrpDetailInfoUpdateFlagsFromDb(mContentResolver, groupBasicInfoList);
    }

    /**
     * Group numbers currently stored. Handlers call this before saving a new list so the snapshot
     * still holds the old groups for the change check and for the first-time member download
     * decision.
     */
    private ArrayList<String> getGrpdnFromDb() {
        return EcontactFactory.getInstance().getGroupInfoDb().getGrpdnFromDb(mContentResolver);
    }

    /**
     * Scan group numbers currently stored; downloadScaningGroup and editScanGroupsInLocal take
     * this snapshot before saving so they can tell afterwards whether the scan list changed.
     */
    private ArrayList<String> getScanGrpdnFromDb() {
        return EcontactFactory.getInstance().getGroupInfoDb().getScanGrpdnFromDb(mContentResolver);
    }

    /**
     * Full member download for groupIdList. The client fills the member list and adds to
     * needReDownGroupDnList every group it wants fetched again; those groups are left out of the
     * save, and fetchAndUpdateMembersOfGroupListFull downloads them by calling back into this
     * path. Returns 0, a server or login code, or -1 when a RuntimeException escapes.
     */
    private int fetchAndUpdateMembersOfGroupList(ArrayList<String> groupIdList,
                                                 ArrayList<String> needReDownGroupDnList) {
        ECLog.i(TAG, "fetchAndUpdateMembersOfGroupIdList2, count = " + groupIdList.size());
        int errCode = DEFAULT_ERROR_CODE;



        ArrayList<GroupMembersInfo> groupMembersInfoList = new ArrayList<GroupMembersInfo>();


        try {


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
                    // Returns the login failure code; nothing has been saved.
                    return errCode;
                }

                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                        .getGroupMembersInfo(groupIdList, groupMembersInfoList, needReDownGroupDnList);

            }


            if (errCode != 0) {
                String errStr = EcontactFactory.getInstance().getGroupInfoClient()
                        .getErrStrByErrCode(errCode);
                ECLog.e(TAG, "failed to update group members, errStr = " + errStr);
                // On a server error nothing is written, not even the UIS address, so the next
                // delta check still compares against the older address.
                return errCode;
            }
            // Records the group server URL that served this download. checkUISIPchanged compares
            // it with the current URL, and getGroupMembersByGroupList and
            // fetchAndUpdateMembersOfGroupListByGMEtag fall back to full downloads whenever the
            // two differ.
            saveUISIpToDb(getUISServerHttpUrl());

            // Null stands for the need-full list; getGroupMembersNeedSaveList treats null as
            // empty, so only groups flagged for a second download are dropped.
            ArrayList<GroupMembersInfo> groupMembersNeedSaveList = getGroupMembersNeedSaveList(
                groupMembersInfoList, null, needReDownGroupDnList);
            // The btrunc mode flag tells the DB helper whether btrunc member tables take part in
            // this save.
            EcontactFactory.getInstance().getGroupInfoDb().saveGroupMemberListToDb(mContentResolver,
                groupMembersNeedSaveList, TDUtils.isBtruncMode());

            String needReDownGroupDnListString = "";

            // The re-download list is logged only in masked form through IoUtils.getConfusedText.
            if (needReDownGroupDnList != null) {
                needReDownGroupDnListString = needReDownGroupDnList.toString();
            }
            ECLog.i(TAG, "fetchAndUpdateMembersOfGroupList2,saveGroupMemberListToDb,"
                + "groupMembersInfoList.size():" + groupMembersInfoList.size()
                + ",groupMembersNeedSaveList.size():" + groupMembersNeedSaveList.size()
                + ",NeedReDownloadGroupList:"
                + IoUtils.getConfusedText(needReDownGroupDnListString));
        } catch (RuntimeException e) {
            // Any RuntimeException, including one thrown during the save, yields -1; rows written
            // before the exception stay written.
            errCode = DEFAULT_ERROR_CODE;
            ECLog.e(TAG, "failed to fetch save group members to db.");
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }

        return errCode;
    }

	/**
	 * Runs after a non-inner login: downloads the whole group list, rewrites groups and clusters,
	 * refreshes details and scan groups, then downloads members. Status is set to updating first
	 * and back to done on each exit that comes before the member download, and in btrunc mode the
	 * btrunc update service is started on those exits. Errors before members are returned; member
	 * errors only arm a retry alarm and the method still returns 0 because the group list is
	 * already stored.
	 */
	private int handleUserLogIn() {
        ECLog.i("GroupInfoProcessor",
            "handleUserECLogIn_new.");

        // Evaluated once per login; the helpers called below read this field when deciding on
        // btrunc copies.
        isBtruncPoCMode = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
        ECLog.i("GroupInfoProcessor", "handleUserLogIn, isBtruncMode:" + TDUtils.isBtruncMode() +
            ", isBtruncPoCMode:" + isBtruncPoCMode);
        
		// Marks the cluster data as being rewritten before any server call, so readers of the
		// status see it until one of the exits sets it back to done.
		setDbUpdating();

		// 与服务器交互，获取用户所在组的列表
		ArrayList<ClusterInfo> clusterInfoList = new ArrayList<ClusterInfo>();
		ArrayList<ClusterMembersInfo> clusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
		ArrayList<GroupBasicInfo> groupBasicInfoList = new ArrayList<GroupBasicInfo>();
		// Fills all three lists from one request; on failure nothing in the database has been
		// touched yet.
		int errCode = fetchBasicInfoOfGroupList(clusterInfoList,
				clusterMembersInfoList, groupBasicInfoList);
		// Group list failure: the status is reset, the btrunc service is started in btrunc mode,
		// and the server or login code is returned to process().
		if (errCode != 0) {
			ECLog.i("GroupInfoProcessor",
					"handleUserECLogIn, fetchBasicInfoOfGroupList return err. return.");
            setDbUpdateDone();

            if (TDUtils.isBtruncMode()) {
                startBtruncEGroupUpdateService();
            }
			return errCode;
		}
			
		// Both snapshots are taken before saveGroupBasicInfoListToDb so they still describe the
		// old data. The change toast compares them with the server list, and an empty grpnumInDb
		// selects the first-time member download, so moving the save above these reads would break
		// both.
		ArrayList<Integer> grpDetailInfoUpdateFlagsInDb = getGrpDetailInfoUpdateFlagsFromDb(groupBasicInfoList);
		ArrayList<String> grpnumInDb = getGrpdnFromDb();
			
		// 更新数据库
		// 更新组列表
		saveGroupBasicInfoListToDb(groupBasicInfoList);

        // Stays null outside btrunc PoC mode; isBtruncGroupInfoChanged returns false for null, so
        // no btrunc toast can be shown then.
        ArrayList<String> btruncGrpnumInDb = null;
        if (isBtruncPoCMode)
        {
            // Read before the btrunc save for the same reason as grpnumInDb.
            btruncGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb().
                getBtruncGrpdnFromDb(mContentResolver);
            ECLog.i("GroupInfoProcessor", "handleUserECLogIn, saveBtruncGroupBasicInfoListToDb.");
            EcontactFactory.getInstance().getGroupInfoDb().
                saveBtruncGroupBasicInfoListToDb(mContentResolver, groupBasicInfoList);
        }
		// 更新 ECLUSTER
		if (clusterInfoList.size() > 0) {
			// When the server sent clusters they replace the stored ones. Implicit marking must
			// run before the save so the flag it sets on each ClusterInfo is written with the
			// cluster.
			processImplicitECluster(clusterInfoList, clusterMembersInfoList,
					groupBasicInfoList);
			// Normal cluster table first, then the btrunc copy when PoC is on air.
			saveClusterInfoListToDb(clusterInfoList);
            if (isBtruncPoCMode)
            {
                ECLog.i("GroupInfoProcessor", "handleUserECLogIn, saveBtruncClusterInfoListToDb.");
                EcontactFactory.getInstance().getGroupInfoDb().
                    saveBtruncClusterInfoListToDb(mContentResolver, clusterInfoList);
            }
		} else {
            if (isBtruncPoCMode)
            {
                // No clusters from the server: every stored cluster except the one whose
                // ecluster_dn is "0" is deleted, and that remaining default cluster receives all
                // groups below, so no group is left without a cluster.
                String selection = "ecluster_dn != ?";
                int deleted = mContentResolver.delete(EContactsContract.BtruncECluster.
                    CONTENT_URI, selection, new String[] { "0" });
                ECLog.i("GroupInfoProcessor", "handleUserLogIn, deleted btrunc ecluster count is: " + deleted);
                // When the helper reports that the current group must move, a default cluster row
                // without the current group is inserted first.
                if(EcontactFactory.getInstance().getGroupInfoDb().isNeedMvCurGrpToBtruncDbInfo(mContentResolver))
                {
                    EcontactFactory.getInstance().getGroupInfoDb().
                        insertBtruncDefaultEClusterWithoutCurGrp(mContentResolver);
                }
                // Every group of the new list, broadcast groups included, goes into the btrunc
                // default cluster.
                ArrayList<String> groupDnList = new ArrayList<String>();
                for(int i = 0; i < groupBasicInfoList.size(); i++ )
                {
                    groupDnList.add(groupBasicInfoList.get(i).getGroupDN());
                }
                EcontactFactory.getInstance().getGroupInfoDb().
                    insertGroupToBtruncDefaultCluster(mContentResolver, groupDnList);
            }
			// Same cleanup on the normal cluster table, which is always done; the btrunc table
			// above is only touched in PoC mode.
			String selection = "ecluster_dn != ?";
			int deleted = mContentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
					selection, new String[] { "0" });
			ECLog.i("GroupInfoProcessor", "handleUserLogIn, deleted ecluster count is: "
					+ deleted);

			// Same current-group check as the btrunc branch, against the normal tables.
			if(EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(mContentResolver)){
				EcontactFactory.getInstance().getGroupInfoDb().insertDefaultEClusterWithoutCurGrp(mContentResolver);
			}
			
			ArrayList<String> groupDnList = new ArrayList<String>();
			for( int i = 0; i < groupBasicInfoList.size(); i++ ){
				groupDnList.add(groupBasicInfoList.get(i).getGroupDN());
			}
			// Adds every group of the new list to the default cluster "0".
			EcontactFactory.getInstance().getGroupInfoDb().
				insertGroupToDefaultCluster(mContentResolver, groupDnList);
		}

		// 更新 ECLUSTER MEMBERS
		if (clusterMembersInfoList.size() > 0) {
			// An empty member list from the server leaves the stored cluster members untouched.
			saveClusterMembersListToDb(clusterMembersInfoList);
            if (isBtruncPoCMode)
            {
                EcontactFactory.getInstance().getGroupInfoDb().
                    saveBtruncClusterMembersListToDb(mContentResolver, clusterMembersInfoList);
            }
		}

		// With no groups from the server only the change toast and the status reset run; details,
		// scan groups and members are skipped.
		if (groupBasicInfoList.size() > 0) {

			// 获取各个组的详细信息列表
			errCode = fetchAndUpdateDetailInfoOfGroupList(
					grpDetailInfoUpdateFlagsInDb, groupBasicInfoList);
			// Details are downloaded only for groups whose stored attribute update id differs from
			// the server's; a failure leaves the list and clusters saved.
			if (errCode != 0) {
				ECLog.i("GroupInfoProcessor",
						"handleUserECLogIn, fetchAndUpdateDetailInfoOfGroupList return err. return.");
                // Detail failure: status reset and code returned. process() arms no retry alarm
                // for logins.
                setDbUpdateDone();

                if (TDUtils.isBtruncMode()) {
                    startBtruncEGroupUpdateService();
                }
				return errCode;
			}

			// 显示"组信息已经发生变化"
            if (TDUtils.isBtruncMode()) {
                // In btrunc mode the toast needs PoC on air and compares against the btrunc
                // snapshot; outside btrunc mode the normal snapshot is used.
                if (mEGroupRadioManager.pocOnAir()) {
                    if (isBtruncGroupInfoChanged(groupBasicInfoList, btruncGrpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                        // Posted to the main looper so the toast is created and shown on the UI
                        // thread whatever thread runs this handler.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (toastGroupList == null) {
                                    toastGroupList = Toast.makeText(
                                            mContext,
                                            ResourceUtil.getString(mContext, "group_info_changed"),
                                            Toast.LENGTH_LONG);
                                }
                                toastGroupList.setText(ResourceUtil.getString(mContext, "group_info_changed"));
                                TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                toastGroupList.show();
                            }
                        });
                    }
                }
            } else {
                // Compares the pre-save snapshot and stored flags with the server list; see
                // isGroupInfoChanged for the rules.
                if (isGroupInfoChanged(groupBasicInfoList, grpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (toastGroupList == null) {
                                toastGroupList = Toast.makeText(
                                        mContext,
                                        ResourceUtil.getString(mContext, "group_info_changed"),
                                        Toast.LENGTH_LONG);
                            }
                            toastGroupList.setText(ResourceUtil.getString(mContext, "group_info_changed"));
                            TDUtils.setPublicToastLocation(mContext, toastGroupList);
                            toastGroupList.show();
                        }
                    });
                }
            }


            // Both branches refresh scan groups; only the btrunc error exit also starts the btrunc
            // update service.
            if(TDUtils.isBtruncMode())
			{
                ECLog.i("GroupInfoProcessor", "handleUserLogIn isBtruncMode");
                // download scan group
                errCode = downloadScaningGroup();
                ECLog.i("GroupInfoProcessor", "handleUserLogIn, downloadScaningGroup return code is: " + errCode);
                // Code 200 is accepted like 0, matching downloadScaningGroup, which stores data
                // for both.
                if ((errCode != 0)&&(errCode !=200))
                {
                    ECLog.i("GroupInfoProcessor",
                            "handleUserLogIn, downloadScaningGroup return err. ");
                    setDbUpdateDone();

                    if (TDUtils.isBtruncMode()) {
                        startBtruncEGroupUpdateService();
                    }
                    return errCode;
                }

            } else {

                // download scan group
                errCode = downloadScaningGroup();
                ECLog.i("GroupInfoProcessor", "handleUserLogIn, downloadScaningGroup return code is: " + errCode);

                if ((errCode != 0)&&(errCode !=200))
                {
                    ECLog.i("GroupInfoProcessor",
                            "handleUserLogIn, downloadScaningGroup return err. ");
                    setDbUpdateDone();
                    return errCode;
                }
            }

			// The status goes back to done before members are fetched, so member downloads run
			// while readers already see the group data as complete.
			setDbUpdateDone();

            if (TDUtils.isBtruncMode()) {
                // The btrunc update service starts after group data is complete and before the
                // member download.
                startBtruncEGroupUpdateService();
            }

			// 获取各个组的成员列表
 			checkSmallScreenTerminal();
			// The same lock guards member downloads in handleInfoChange and
			// handleUplinkInfoChange, so two downloads never rewrite member rows at the same time.
			Object groupMemberLock = CommonUnit.getInstance().getGroupMemberLock();
			synchronized(groupMemberLock) {
				ECLog.i("GroupInfoProcessor", "handleUserLogIn: begin to download group members");
				// An empty snapshot means the database held no groups before this login, so
				// members are fetched in full for the first non-broadcast groups in server order.
				if( grpnumInDb.size() == 0 ){
					ECLog.i("GroupInfoProcessor", "handleUserECLogIn, no group in db.");

					ArrayList<String> groupDNDownloadList = new ArrayList<String>();
					for( int i = 0; i < groupBasicInfoList.size(); i++ ){
						if( groupBasicInfoList.get(i).getGroupType() != 255 ){
							groupDNDownloadList.add(groupBasicInfoList.get(i).getGroupDN());
							// Caps the first-time download at 100 groups; with 150 normal groups
							// only the first 100 are fetched.
							if( groupDNDownloadList.size() == 100 ){
								break;
							}
						}
						else{
							ECLog.i("GroupInfoProcessor", "handleUserECLogIn " + IoUtils.getConfusedText(groupBasicInfoList.get(i).getGroupDN()) + " is broadcast group");
						}
					}
					// Clears stored GMEtags for these groups, downloads their members, and
					// downloads again any group the server flags.
					errCode = fetchAndUpdateMembersOfGroupListFull(groupDNDownloadList);
					if (errCode != 0) {
						ECLog.i("GroupInfoProcessor",
								"handleUserECLogIn, fetchAndUpdateMembersOfGroupList return err. return.");
						checkStartGroupMembersAlarm(errCode);
						// Returns 0 on member failure: the group data is already saved and the
						// alarm drives the retry.
						return 0;
					}
				}
				else{
					ECLog.i("GroupInfoProcessor", "group member option download, " +
							"groupBasicInfoList.size() = " + groupBasicInfoList.size()
							);
					ArrayList<Integer> hasMemberGroupUpdateFlagsInDb = new ArrayList<Integer>();
					ArrayList<String> hasMemberGroupDNInDb = new ArrayList<String>();
					ArrayList<String> hasGMEtagVersionsInDb = new ArrayList<String>();
					// Fills three index-aligned lists describing groups that already have members:
					// DN, member update flag and GMEtag version.
					EcontactFactory.getInstance().getGroupInfoDb().
						getHasMemberGrpDNandMemberVersion( mContentResolver, 
								hasMemberGroupDNInDb, 
								hasMemberGroupUpdateFlagsInDb,
								hasGMEtagVersionsInDb);
					ECLog.i("GroupInfoProcessor", "hasMemberGroupDNInDb.size() is " + hasMemberGroupDNInDb.size() + 
							" hasGMEtagVersionsInDb.size() is " + hasGMEtagVersionsInDb.size() +
							" hasMemberGroupUpdateFlagsInDb.size() is " + hasMemberGroupUpdateFlagsInDb.size());

					// Tops the list up with server groups not yet in it until it holds 100.
					// Example: 97 groups with members and 10 new groups adds the first 3 new ones.
					// Each added group gets flag -1 and an empty GMEtag; the GMEtag path treats an
					// empty stored tag as needing a full download.
					if( hasMemberGroupDNInDb.size() < 100 ){
						for( int i = 0; i < groupBasicInfoList.size(); i++ ){
							if( hasMemberGroupDNInDb.indexOf(groupBasicInfoList.get(i).getGroupDN()) == -1 ){
								hasMemberGroupDNInDb.add(groupBasicInfoList.get(i).getGroupDN());
								hasMemberGroupUpdateFlagsInDb.add(-1);
								hasGMEtagVersionsInDb.add("");
								if( hasMemberGroupDNInDb.size() == 100 ){
									break;
								}
							}
						}
					}
					// The three lists must stay index-aligned; when the helper returned unequal
					// sizes the member download is skipped.
					if( hasMemberGroupUpdateFlagsInDb.size() != hasMemberGroupDNInDb.size() ){
						ECLog.i("GroupInfoProcessor", "hasMemberGroupUpdateFlagsInDb.size() = " + hasMemberGroupUpdateFlagsInDb.size() +
								 "hasMemberGroupDNInDb.size() = " + hasMemberGroupDNInDb.size());
						checkStartGroupMembersAlarm(errCode);
						return 0;
					}
					// With member delta capability, groups are compared by GMEtag and fetched
					// incrementally where possible; without it, stored flags are compared with the
					// server's member update ids and changed groups are fetched in full.
					if( checkHasGroupMemberDeltaCapability() ){
						errCode = fetchAndUpdateMembersOfGroupListByGMEtag(hasGMEtagVersionsInDb, hasMemberGroupDNInDb, groupBasicInfoList);
					}
					else{
						// Compares each listed group's stored flag with the server's member update
						// id and fetches the differing ones in full.
						errCode = fetchAndUpdateMembersOfGroupListFullWithCheck(hasMemberGroupUpdateFlagsInDb, hasMemberGroupDNInDb, groupBasicInfoList);
					}
					
					if (errCode != 0) {
						ECLog.i("GroupInfoProcessor",
								"handleUserECLogIn, fetchAndUpdateMembersOfGroupList return err. return.");
						checkStartGroupMembersAlarm(errCode);
						return 0;
					}
				}
				ECLog.i("GroupInfoProcessor", "handleUserLogIn: download group members end");
			}
		}
		else{
            // No groups on the server: a toast follows when the old list was not empty, since
            // every old DN is then missing; the method ends without details, scan groups or
            // members.
            if (TDUtils.isBtruncMode()) {
                if (mEGroupRadioManager.pocOnAir()) {
                    if (isBtruncGroupInfoChanged(groupBasicInfoList, btruncGrpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (toastGroupList == null) {
                                    toastGroupList = Toast.makeText(
                                            mContext,
                                            ResourceUtil.getString(mContext, "group_info_changed"),
                                            Toast.LENGTH_LONG);
                                }
                                toastGroupList.setText(ResourceUtil.getString(mContext, "group_info_changed"));
                                TDUtils.setPublicToastLocation(mContext, toastGroupList);
                                toastGroupList.show();
                            }
                        });
                    }
                }
            } else {
                if (isGroupInfoChanged(groupBasicInfoList, grpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (toastGroupList == null) {
                                toastGroupList = Toast.makeText(
                                        mContext,
                                        ResourceUtil.getString(mContext, "group_info_changed"),
                                        Toast.LENGTH_LONG);
                            }
                            toastGroupList.setText(ResourceUtil.getString(mContext, "group_info_changed"));
                            TDUtils.setPublicToastLocation(mContext, toastGroupList);
                            toastGroupList.show();
                        }
                    });
                }
            }

			setDbUpdateDone();
			if (TDUtils.isBtruncMode()) {
				startBtruncEGroupUpdateService();
			}
        }
		return 0;
	}//end private int handleUserLogIn()

	/**
	 * Splits the comma-separated "grouplist" extra into DNs. Returns null only for a null intent;
	 * a missing extra gives an empty list. StringTokenizer drops empty tokens, so "a,,b" yields
	 * two entries.
	 */
	private ArrayList<String> getUpdateGroupIdListFromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		ArrayList<String> groupIdList = new ArrayList<String>();
		String groupDN = intent.getStringExtra("grouplist");
		if (groupDN != null) {
			StringTokenizer s = new StringTokenizer(groupDN, ",", false);
			while (s.hasMoreElements()) {
				groupIdList.add(s.nextToken());
			}
		}
		return groupIdList;
	}

	/**
	 * Parses "groupmemberopid" as integers. A null intent or a missing or empty extra returns
	 * null, which handleInfoChange treats as a push without operation ids. Tokens that are not
	 * integers are logged and skipped, so the result can be shorter than the group list, which the
	 * caller then rejects with -1.
	 */
	private ArrayList<Integer> getUpdateGroupMemberOPIdListFromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		ArrayList<Integer> groupMemberOPIdList = new ArrayList<Integer>();
		String groupMemberOPId = intent.getStringExtra("groupmemberopid");
		if (TextUtils.isEmpty(groupMemberOPId)) {
			ECLog.i("GroupInfoProcessor", "groupMemberOPIdList is null");
			return null;
		}
		StringTokenizer s = new StringTokenizer(groupMemberOPId, ",", false);
		while (s.hasMoreElements()) {
			try {
				groupMemberOPIdList.add(Integer.parseInt(s.nextToken()));
			} catch (NumberFormatException e) {
				ECLog.e("GroupInfoProcessor",
						"getUpdateGroupMemberOPIdListFromIntent NumberFormatException:" + e.toString());
			}
		}
		ECLog.i("GroupInfoProcessor", "groupMemberOPIdList.size() is " + groupMemberOPIdList.size());
		return groupMemberOPIdList;
	}

	/**
	 * Returns null for a null intent or an empty "scangrouplist" extra, otherwise its
	 * comma-separated tokens. handleUplinkInfoChange replaces null with an empty list, so an empty
	 * extra uploads an empty scan list.
	 */
	private ArrayList<String> getScanGroupListFromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		ArrayList<String> scanGroupList = new ArrayList<String>();
		String scanGroupString = intent.getStringExtra("scangrouplist");
		if (TextUtils.isEmpty(scanGroupString)) {
			return null;
		}
		StringTokenizer s = new StringTokenizer(scanGroupString, ",", false);
		while (s.hasMoreElements()) {
			scanGroupList.add(s.nextToken());
		}
		return scanGroupList;
	}

	// tag: 0 = cluster dn, 1 = cluster name, 2 = cluster modify id
	private ArrayList<String> getClusterColumnListFromIntent(Intent intent, int tag) {
		// Tag 0 reads cluster DNs, 1 cluster names, 2 cluster modify ids. Returns null only for a
		// null intent; a missing extra or any other tag gives an empty list.
		if (intent == null) {
			return null;
		}
		String clusterColumn = null;
		ArrayList<String> clusterDnList = new ArrayList<String>();
		if (tag == 0) {
			clusterColumn = intent.getStringExtra("clusterlistdn");
		} else if (tag == 1) {
			clusterColumn = intent.getStringExtra("clusterlistname");
		} else if (tag == 2) {
			clusterColumn = intent.getStringExtra("clusterlistmodifyid");
		}
		if (clusterColumn != null) {
			StringTokenizer s = new StringTokenizer(clusterColumn, ",", false);
			while (s.hasMoreElements()) {
				clusterDnList.add(s.nextToken());
			}
		}
		return clusterDnList;
	}

	/**
	 * Entry point: routes by intent action and returns that handler's code, 0 for unknown actions
	 * and -1 for an intent without an action.
	 */
	@Override
	public int process(Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			ECLog.e("GroupInfoProcessor", "intent without action");
			return -1;
		}
		// A login marked inner matches no branch and returns 0 without work.
		boolean inner = intent.getBooleanExtra("inner", false);
		ECLog.i("GroupInfoProcessor", "enter process(), action = " + intent.getAction() + ",inner = " + inner);
		if (action.equals("lte.trunk.action.USER_LOGIN") && !inner) {
			// Order matters: stored numbers are adapted and DATABASE_READY is sent, then the
			// stored UDC current group is cleared, and only then are groups downloaded, so
			// downloadScaningGroup stores a fresh current group.
			dbToAdaptServerVision();
			removeUDCCurrentGroupInLocal(mContext);
			int loginCode = handleUserLogIn();
			// Marks the group part of the initial download as finished; once Utils reports the
			// whole download finished, the finish broadcast is sent and the flags are reset.
			Utils.setDownloadFlag("Group");
			if (Utils.isEContactsDownloadFinish) {
				Utils.sendBroadcastWhenDownloadFinish(mContext);
				Utils.setDownloadFlag("Reset");
			}
			return loginCode;
		}
		if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE")) {
			// A non-zero result arms a retry alarm chosen by the push type.
			int errCode = handleInfoChange(intent);
			checkStartFailureRetryAlarmForPush(errCode, intent);
			return errCode;
		}
		if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_UPLINK_INFO_CHANGE")) {
			return handleUplinkInfoChange(intent);
		}
		if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE")) {
			return handleDynamicGroupInfoChange(intent);
		}
		return 0;
	}

	/**
	 * Runs the number-format adaptation only when needToAdaptServerVersion finds old-format data,
	 * wrapping it in the updating status; the DATABASE_READY broadcast is sent either way, so
	 * receivers wait for it on every login.
	 */
	private void dbToAdaptServerVision() {
		ECLog.i("GroupInfoProcessor",
				"5.0 or witen start db adapt server version real time :" + SystemClock.elapsedRealtime());
		if (needToAdaptServerVersion()) {
			setDbUpdating();
			dbAdaptServerVersion();
			setDbUpdateDone();
		}
		sendDBReadyBroadcast();
	}

	/**
	 * Issues one update with isAddTel set to "remove" and no selection on the group numbers, group
	 * member numbers and cluster member numbers URIs; the provider decides what that value does.
	 */
	private void dbAdaptServerVersion() {
		ECLog.i("GroupInfoProcessor", "dbAdaptServerVersion :" + SystemClock.elapsedRealtime());
		ContentValues values = new ContentValues();
		values.put("isAddTel", "remove");
		mContentResolver.update(EContactsContract.Groups.GROUP_NUMBER_URI, values, null, null);
		mContentResolver.update(EContactsContract.GroupsMembers.MEMBER_NUMBER_URI, values, null, null);
		mContentResolver.update(EContactsContract.EClusterMembers.ECLUSTERMEMBERS_NUMBER, values, null, null);
	}

    /**
     * Result pair for the DN-list variant of fetchAndUpdateDetailInfoOfGroupList: the result code
     * and whether a visible group attribute changed. Defaults are -1 and false until the method
     * sets them on every exit.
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
        // Decides from the first row of the groups table only: true when its group_number is null
        // or contains "tel:". An empty table, a null cursor or any exception gives false, so
        // nothing is adapted when there is no data.
        Cursor cursor = null;
        try {
            cursor = mContentResolver
                    .query(EContactsContract.Groups.CONTENT_URI, new String[]{"group_number"}, null, null,
                            null);

            if (null != cursor && 0 != cursor.getCount()) {
                cursor.moveToFirst();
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
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Announces that the database can be read; network_mode is fixed to "witen".
     */
    public void sendDBReadyBroadcast() {
        ECLog.i("GroupInfoProcessor", "sendDBReadyBroadcast :lte.trunk.terminal.contacts.action.DATABASE_READY");
        //send DATABASE_READY broadcast
        Intent dbReady = new Intent("lte.trunk.terminal.contacts.action.DATABASE_READY");
        dbReady.putExtra("network_mode", "witen");
        // The permission argument limits delivery to receivers that hold it.
        mContext.sendBroadcast(dbReady, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        ECLog.i("GroupInfoProcessor", "5.0 or witen db adapt server version end" + " real time :" + SystemClock
                .elapsedRealtime());

    }

    /**
     * Handles ACTION_ECON_INFO_CHANGE pushes by their "type" extra: 1 group list, 2 group
     * attributes, 3 group members, 4 scan groups, 5 cluster rename, 6 cluster delete, 7 cluster
     * modify. The result goes to checkStartFailureRetryAlarmForPush, so a non-zero code arms a
     * retry for types 1, 2, 3, 4 and 7. Unknown types return 0.
     */
    private int handleInfoChange(Intent betruncIntent) {
        int ret = 0;
        int updateType = betruncIntent.getIntExtra("type", -1);
        ECLog.i("GroupInfoProcessor", "handleInfoChange. updateType = " + updateType);

        // type=-1,no change to do
        if (-1 == updateType) {
            ECLog.e("GroupInfoProcessor",
                    "handleInfoChange, failed to get update type from the econ info change broadcast, return.");
            return -1;
        }
        // Refreshed per push; the detail, cluster and scan helpers called below read this field.
        isBtruncPoCMode = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
        ECLog.i("GroupInfoProcessor", "handleInfoChange. isBtruncPocMode = " + isBtruncPoCMode);
        switch (updateType) {
            case 1: {
                // The pushed group list version; empty or "0" forces a full download in
                // groupListDowloadFullOrIncrementInPush.
                final String sGEtagPush = betruncIntent.getStringExtra("GEtag");
                ECLog.i("GroupInfoProcessor", "handleInfoChange. sGEtagPush = " + sGEtagPush);

                final ArrayList<ClusterInfo> clusterInfoList = new ArrayList<ClusterInfo>();
                final ArrayList<ClusterMembersInfo> clusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
                final ArrayList<GroupBasicInfo> groupBasicInfoList = new ArrayList<GroupBasicInfo>();
                ArrayList<String> btruncGrpnumInDb = null;
                // Filled only by an incremental request; each entry carries an op type saying
                // whether the group was added or removed.
                final ArrayList<GroupBasicInfo> groupBasicInfoListIncrement
                        = new ArrayList<GroupBasicInfo>();
                // Receives two flags from groupListDowloadFullOrIncrementInPush: whether a request
                // was sent and whether it ended up full.
                final ArrayList<Boolean> isFetchFromUdc = new ArrayList<Boolean>();

                // mark DB as updating while the group list is downloaded
                setDbUpdating();

                // get group list info from server
                ret = groupListDowloadFullOrIncrementInPush(sGEtagPush, clusterInfoList,
                        clusterMembersInfoList, groupBasicInfoList,
                        groupBasicInfoListIncrement, isFetchFromUdc);
                // A failed fetch leaves the tables untouched; only the status flag is reset before
                // returning the code for the retry alarm.
                if (0 != ret) {
                    ECLog.e("GroupInfoProcessor", "handleInfoChange ,failed to get group list update.");

                    setDbUpdateDone();
                    if (TDUtils.isBtruncMode()) {
                        // start update btrunc eGroup
                        startBtruncEGroupUpdateService();
                    }

                    return ret;
                }

                // Defaults assume no request and a full download; with fewer than two flags isUdc
                // stays false and the push ends below without changes.
                boolean isUdc = false;
                boolean isFullDownload = true;
                if (isFetchFromUdc.size() >= 2) {
                    isUdc = isFetchFromUdc.get(0);
                    isFullDownload = isFetchFromUdc.get(1);
                } else {
                    ECLog.i("GroupInfoProcessor",
                            "handleInfoChange ,isFetchFromUdc size=" + isFetchFromUdc.size());
                }
                // isUdc false means the pushed GEtag equalled the stored one, so nothing was
                // requested and only the status is reset.
                if (isUdc) {
                    if (isFullDownload) {
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange ,actually full request, will handle full data");
                    } else {
                        // An incremental reply with no entries means nothing changed; any new
                        // GEtag was already stored by the incremental fetch.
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
                    // Incremental branch: only added and removed groups are written; groups
                    // present before keep their rows and members.
                    final ArrayList<GroupBasicInfo> addGroupBasicInfoList
                            = new ArrayList<GroupBasicInfo>();
                    // Sorts entries by op type: "2" goes to the delete list, "0" to the add list;
                    // entries with any other or a null type are dropped.
                    getDeleteAndAddGroupListOfIncremental(groupBasicInfoListIncrement,
                            deleteGroupBasicInfoList, addGroupBasicInfoList);
                    // Writes removals and additions to the group table, and to the btrunc tables
                    // in PoC mode.
                    saveIncrementGroupBasicInfoListToDb(deleteGroupBasicInfoList,
                            addGroupBasicInfoList, isBtruncPoCMode);
                    // Links added groups to their clusters or to the default cluster, in btrunc
                    // tables as well when PoC is on air.
                    handleClusterForIncrementGroupResp(addGroupBasicInfoList, isBtruncPoCMode);

                    // True when anything was added or removed.
                    boolean groupListChanged = checkGroupListIsChanged(deleteGroupBasicInfoList,
                            addGroupBasicInfoList);

                    if (groupListChanged) {
                        // toast group list is changed
                        if (addGroupBasicInfoList.size() > 0) {
                            // Added groups have no stored details yet, so all of them are
                            // downloaded without a version check.
                            ret = fetchAndUpdateDetailInfoOfGroupList(addGroupBasicInfoList);
                            // Detail failure of added groups: the increment stays saved, the
                            // status is reset and the code returned so a retry alarm is armed.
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
                        // Shown for removals too, even when no detail download ran.
                        showGroupInfoChangedToast();
                    }

                    // 刷新扫描群
                    ret = downloadScaningGroup();
                    ECLog.i("GroupInfoProcessor", " handleInfoChange downloadScaningGroup return code is: " + ret);
                    // Code 200 is accepted like 0, as in the other scan refreshes.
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
                    // In btrunc mode the btrunc service starts before the member download.
                    if (TDUtils.isBtruncMode()) {
                        // start update btrunc eGroup
                        startBtruncEGroupUpdateService();
                    }

                    // download members of the added groups, keeping at most 100 groups with members
                    ECLog.i("GroupInfoProcessor", "handleInfoChange: download group members begin");
                    // Only the groups added by this push get members; groups present before are
                    // left to their own member pushes.
                    synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                        ArrayList<String> groupDNDownloadList = new ArrayList<String>();
                        //只同步新加入的群组
                        ArrayList<String> addGroupDnList = getGroupDnList(addGroupBasicInfoList);
                        //过滤掉广播群的成员列表
                        for (GroupBasicInfo tmpGroupInfo : addGroupBasicInfoList) {
                            if (tmpGroupInfo == null) {
                                continue;
                            }
                            // Broadcast groups never get member lists.
                            if (tmpGroupInfo.getGroupType() == 255) {
                                if (addGroupDnList != null) {
                                    addGroupDnList.remove(tmpGroupInfo.getGroupDN());
                                }
                            }
                        }
                        // get all groupDn which had member from db
                        ArrayList<String> hasMemberGrpDnList = EcontactFactory.getInstance()
                                .getGroupInfoDb().getHasMemberGrpDnList(mContentResolver);
                        // A null result from the helper counts as no groups with members.
                        if (hasMemberGrpDnList == null) {
                            hasMemberGrpDnList = new ArrayList<String>();
                        }
                        ECLog.i("GroupInfoProcessor",
                                "handleInfoChange: addGroupDnList size is " + addGroupDnList.size()
                                        + " , hasMemberGrpDnList size is " + hasMemberGrpDnList
                                        .size());
                        // 控制有成员的群组数不超过100个
                        if (hasMemberGrpDnList.size() < 100) {
                            // Keeps the total of groups with members at most 100. Example: 95
                            // stored and 8 added downloads only the first 5 added groups; with 100
                            // or more stored none is downloaded.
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
                            // Both incremental arguments are null, so only full downloads run.
                            ret = getGroupMembersByGroupList(groupDNDownloadList, null, null);
                        } else {
                            ret = 0;
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange: groupDNDownloadList size is 0, don't download members");
                        }
                        // Member failures arm their own alarm and do not change the returned 0.
                        if (0 != ret) {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, fetchAndUpdateMembersOfGroupList return err. return.");
                            checkStartGroupMembersAlarm(ret);
                        }
                    }
                    ECLog.i("GroupInfoProcessor", "handleInfoChange: download group members end");

                    // Returns 0 even when members failed; the member alarm above covers retries.
                    return 0;
                }
                // 全量
                else {
                    // get isDownload of groupDetail
                    final ArrayList<Integer> grpDetailInfoUpdateFlagsInDb =
                            getGrpDetailInfoUpdateFlagsFromDb(groupBasicInfoList);

                    // old group list, read before saving, to compare with the new one
                    ArrayList<String> grpnumInDb = getGrpdnFromDb();
                    // Saving comes after both snapshots above; moving it earlier would make the
                    // change check and the member logic compare the new list with itself.
                    saveGroupBasicInfoListToDb(groupBasicInfoList);

                    //btunc逻辑
                    if (isBtruncPoCMode) {
                        // Btrunc group numbers are read before the btrunc save for the same
                        // reason.
                        btruncGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb()
                                .getBtruncGrpdnFromDb(mContentResolver);
                        ECLog.i("GroupInfoProcessor", "handleInfoChange,saveBtruncGroupBasicInfoListToDb");
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .saveBtruncGroupBasicInfoListToDb(mContentResolver,
                                        groupBasicInfoList);
                    }

                    // Same cluster replacement rule as at login: server clusters replace the
                    // stored ones, otherwise every group falls back to the default cluster "0".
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
                        // Btrunc tables get the same cleanup only when PoC is on air.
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
                            for (int mIndex = 0; mIndex < groupBasicInfoList.size(); mIndex++) {
                                groupDnList.add(groupBasicInfoList.get(mIndex).getGroupDN());
                            }
                            EcontactFactory.getInstance().getGroupInfoDb()
                                    .insertGroupToBtruncDefaultCluster(mContentResolver,
                                            groupDnList);
                        }

                        // delete clusters except the local cluster "0"
                        String whereClause = "ecluster_dn" + " != ?";
                        // Deletes every normal cluster except the default one, which keeps the
                        // groups from being left without a cluster.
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

                    // An empty member list from the server leaves the stored cluster members
                    // untouched.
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

                    // Details, scan groups and members only run when the server returned groups;
                    // the else branch only toasts and resets the status.
                    if (groupBasicInfoList.size() > 0) {
                        // get update group detail info, save result to groupBasicInfoList
                        ret = fetchAndUpdateDetailInfoOfGroupList(grpDetailInfoUpdateFlagsInDb,
                                groupBasicInfoList);

                        // Detail failure after a full save: status reset, btrunc service in btrunc
                        // mode, code returned for the retry alarm.
                        if (0 != ret) {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, fetchAndUpdateDetailInfoOfGroupList return err. return.");

                            setDbUpdateDone();
                            if (TDUtils.isBtruncMode()) {
                                startBtruncEGroupUpdateService();
                            }
                            return ret;
                        }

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

                        // 刷新扫描群
                        if (TDUtils.isBtruncMode()) {
                            ECLog.i("GroupInfoProcessor", "handleInfoChange isBtruncMode");
                            ret = downloadScaningGroup();
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange, downloadScaningGroup return code is: " + ret);
                            // 200 counts as success here too.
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

                        // Member download after a full list update, under the shared member lock.
                        synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                            ECLog.i("GroupInfoProcessor",
                                    "handleInfoChange: grouplist update begin to download group members");
                            // full update
                            if (grpnumInDb.size() == 0) {
                                // grpnumInDb was taken before the save, so size 0 means the
                                // database had no groups before this push and up to 100
                                // non-broadcast groups are fetched in full.
                                ECLog.i("GroupInfoProcessor", "handleInfoChange, no group in db.");

                                ArrayList<String> groupDNDownloadList = new
                                        ArrayList<String>();
                                // fetch and update group members
                                for (int i = 0; i < groupBasicInfoList.size(); i++) {
                                    //跳过广播群组
                                    if (groupBasicInfoList.get(i).getGroupType() != 255) {
                                        groupDNDownloadList
                                                .add(groupBasicInfoList.get(i).getGroupDN());
                                        // Stops at 100 groups, the same cap as at login.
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
                                            // New groups get flag 0 here, where the login path
                                            // uses -1. With an empty GMEtag they are still fully
                                            // downloaded on the GMEtag path, while the flag path
                                            // downloads them only when the server's member update
                                            // id is not 0.
                                            hasMemberGroupUpdateFlagsInDb.add(0);
                                            hasGMEtagVersionsInDb.add("");
                                            // 数量不能超过100个
                                            if (hasMemberGroupDNInDb.size() == 100) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Guards the index alignment of the three lists before they are
                                // compared.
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
                                    // Without delta capability, changed groups are found by
                                    // comparing stored flags with the server's member update ids.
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
                        // No groups after a full download: only the toast and the status reset
                        // run.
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
                // Type 2: attribute push for the listed groups.
                ArrayList<String> groupIdList = getUpdateGroupIdListFromIntent(betruncIntent);
                // Null only when the intent is null; a missing extra gives an empty list and
                // processing continues with no groups to request.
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
                    // Attribute failure: status reset and code returned; the btrunc service is not
                    // started on this exit.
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
                    // In PoC mode implicit flags are recomputed for the btrunc clusters as well.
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
                // The scan refresh may have returned 200; the attribute push still reports
                // success.
                ret = 0;
            }
            break;
            case 3: {
                // sync group member and toast group_info_changed when group member is changed
                synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                    // Type 3: member push for the listed groups, handled entirely under the member
                    // lock.
                    ECLog.i("GroupInfoProcessor",
                            "handleInfoChange: group member update begin to download group members");
                    ArrayList<String> groupIdList = getUpdateGroupIdListFromIntent(betruncIntent);
                    // The member callback is notified with the pushed list before any validation
                    // or download.
                    processGroupMemberCallback(groupIdList);

                    // Null when the push carries no operation ids; together with the GMEtag list
                    // it selects one of the three paths below.
                    ArrayList<Integer> groupMemberOPIdList =
                            getUpdateGroupMemberOPIdListFromIntent(betruncIntent);

                    // get groupMemberGMEtags
                    final ArrayList<String> gmeTagList =
                            getUpdateGroupMemberGMEtagsFromIntent(betruncIntent);

                    // Returning inside the synchronized block releases the member lock.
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
                    // Btrunc group DNs are read only to decide whether a toast is due after the
                    // download.
                    if (TDUtils.isBtruncMode()) {
                        btruncGrpDnInLacal = EcontactFactory.getInstance().getGroupInfoDb()
                                .getBtruncGrpdnFromDb(mContentResolver);
                    }
                    //记录是否需要Toast
                    boolean isBtruncGrpDnChanged = false;
                    // GMEtags in the push: compare them with the GMEtags in db
                    if (gmeTagList != null) {
                        // GMEtag path: pushed tags are compared with stored ones group by group.
                        ArrayList<String> needUpdateGroupGmetagVersionIndbList = new
                                ArrayList<String>();
                        ArrayList<String> needUpdateGroupGmetagsList = new ArrayList<String>();
                        //need add group dn
                        ArrayList<String> needAddGroupDn = new ArrayList<String>();

                        // GMEtags pair with group DNs by index, so a count mismatch rejects the
                        // whole push with -1.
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

                                // Only groups already holding members are compared; others go to
                                // the else branch, which may queue them as new.
                                if (groupDnIndex >= 0) {
                                    String GMEtagVersionInDb = hasGMEtagVersionsInDb
                                            .get(groupDnIndex);
                                    // An empty stored tag counts as "0" and an empty pushed tag as
                                    // "-1".
                                    if (TextUtils.isEmpty(GMEtagVersionInDb)) {
                                        GMEtagVersionInDb = "0";
                                    }
                                    if (TextUtils.isEmpty(gmeTagInPush)) {
                                        gmeTagInPush = "-1";
                                    }
                                    // A pushed "0" forces a full download of the group.
                                    if (gmeTagInPush.equals("0")) {
                                        needAddGroupDn.add(groupDN);
                                    } else {
                                        // DB gmetag is 0, download as a new group
                                        if (GMEtagVersionInDb.equals("0")) {
                                            // A stored "0" also forces a full download. Otherwise
                                            // a differing tag is fetched incrementally from the
                                            // stored version; for example stored "5" and pushed
                                            // "7" queues the group with base "5".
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
                                                // The stored version, not the pushed one, is the
                                                // base of the incremental request.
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
                                        // New groups are queued only while stored plus queued
                                        // stays below 100; with 98 stored, at most 2 new groups
                                        // from this push are queued.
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
                        // The pushed tags were written for every listed group before the download
                        // runs.
                        ECLog.i("GroupInfoProcessor", "handleInfoChange, saveGroupMemberGmetagsToDb end");
                        // Queued new groups are fetched in full and changed ones incrementally,
                        // subject to the capability and UIS checks in getGroupMembersByGroupList.
                        ret = getGroupMembersByGroupList(needAddGroupDn, needUpdateGroupDn,
                                needUpdateGroupGmetagVersionIndbList);
                        ECLog.i("GroupInfoProcessor", "handleInfoChange, getGroupMembersByGroupList end");
                    }
                    // GMEtag is not included in push
                    else {
                        // Neither GMEtags nor operation ids: every listed group that already has
                        // members is downloaded again, and the operation ids come from the
                        // response.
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

                            // Downloads members and stores the operation id returned for each
                            // group.
                            ret = fetchAndUpdateMembersOfGroupListForOldUDC(needUpdateGroupDn);
                            // The toast is shown only in btrunc mode, only when a changed group is
                            // in the btrunc table, and only after a successful download.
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
                            // Operation ids pair with DNs by index; a mismatch rejects the push
                            // with -1.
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
                                    // A group is refreshed when its stored member flag differs
                                    // from the pushed operation id; groups without stored members
                                    // are ignored on this path.
                                    if (!hasMemberGroupUpdateFlagsInDb.get(
                                            hasMemberGroupDNInDb.indexOf(groupDN)).equals(
                                            groupMemberOPIdList.get(i))) {
                                        // groupMembersList update
                                        ECLog.i("GroupInfoProcessor", "needUpdateGroupDn add groupDN: "
                                                + IoUtils.getConfusedText(groupDN));
                                        // The pushed operation id is kept at the same index so it
                                        // is saved next to its DN.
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
                            // Same btrunc toast rule as the path without operation ids.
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

            // Type 4: scan group refresh. In btrunc mode the download result is not kept, so this
            // type reports 0 there and arms no retry.
            case 4: {
                // 刷新扫描群
                if (TDUtils.isBtruncMode()) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange isBtruncMode");
                    setDbUpdating();
                    downloadScaningGroup();
                    setDbUpdateDone();

                    // startBtruncEGroupUpdateService would return early with PoC on air anyway;
                    // this check also skips setting its update flag.
                    if (!isBtruncPoCMode) {
                        startBtruncEGroupUpdateService();
                    }
                } else {
                    setDbUpdating();
                    // Outside btrunc mode the scan result is returned, so a failure arms a retry
                    // alarm.
                    ret = downloadScaningGroup();
                    setDbUpdateDone();
                }
                break;
            }
            // Type 5: cluster rename taken from the push data alone; no server request is made.
            case 5: {
                final ArrayList<String> clusterDnList = getClusterColumnListFromIntent(
                        betruncIntent,
                        0);
                final ArrayList<String> clusterNameList = getClusterColumnListFromIntent(
                        betruncIntent,
                        1);
                // Names pair with DNs by index; fetchAndUpdateDetailInfoOfClusterList reads a name
                // for each DN, so the name list must be at least as long as the DN list.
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
            // Type 6: clusters removed on the server are deleted locally and their groups moved to
            // the default cluster.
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
                // The btrunc service starts before the btrunc cluster delete and before the status
                // reset.
                if (TDUtils.isBtruncMode()) {
                    // start update btrunc eGroup
                    startBtruncEGroupUpdateService();
                }

                //btrunc方案的具体逻辑，删除对应的容灾群的集群信息
                if (isBtruncPoCMode) {
                    ECLog.i("GroupInfoProcessor", "handleInfoChange,fetchAndDeleteBtruncClusters");
                    // In PoC mode this result replaces the one from the normal tables.
                    ret = fetchAndDeleteBtruncClusters(clusterDnList);
                }

                // DB update done
                setDbUpdateDone();
            }
            break;
            // Type 7: clusters changed on the server are fetched again and rewritten.
            case 7: {
                final ArrayList<String> clusterDnList = getClusterColumnListFromIntent(betruncIntent,
                        0);
                final ArrayList<String> clusterModifyIdList =
                        getClusterColumnListFromIntent(betruncIntent, 2);

                // The modify id list is only read for logging, at the same index as each DN.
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
                    // In PoC mode this result replaces the one from the normal tables.
                    ret = fetchAndUpdateBtruncGroupOrClusterList(clusterDnList, clusterModifyIdList);
                }

                // DB update done
                setDbUpdateDone();
            }
            break;
            default:
                break;
        }

        return ret;
    }

    /**
     * handle Uplink Info Change
     */
    private int handleUplinkInfoChange(Intent intent) {

        // Handles ACTION_ECON_UPLINK_INFO_CHANGE: type 1 uploads the user's scan group list and
        // switch and then downloads the result; type 2 downloads members of one group on demand.
        // The PoC flag is refreshed first for the helpers.
        isBtruncPoCMode = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
        int updateType = intent.getIntExtra("type", -1);
        int returnCode = 0;
        ArrayList<String> scanGroupList = getScanGroupListFromIntent(intent);
        // The switch value the user set; the scanSwitch extra below says whether that value was
        // reported at all.
        Boolean isScanSwitchOn = intent.getBooleanExtra("UEScanningSwitch", false);
        // Server capability for the scan switch, read from the database; it decides which upload
        // form is used.
        Boolean isScanSwitchCap = EcontactFactory.getInstance().getGroupInfoDb()
                .getServerCapForScanSwitchFromDb(mContentResolver);
        Boolean isScanSwitchReport = intent.getBooleanExtra("scanSwitch", false);

        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange. updateType = " + updateType);

        if (updateType == -1) {
            ECLog.e("GroupInfoProcessor",
                    "handleUplinkInfoChange, failed to get update type from the econ info change broadcast, return.");
            return -1;
        }

        // A missing list becomes empty, so the upload clears the scan list on the server.
        if (scanGroupList == null) {
            scanGroupList = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange, scan group list size : " + scanGroupList.size()
                + " , isScanSwitchCap : " + isScanSwitchCap + " , isScanSwitchReport : "
                + isScanSwitchReport + " , scan group list : "
                + IoUtils.getConfusedText(scanGroupList) + ".");
        switch (updateType) {

        case 1: {

            // When local editing is required, nothing is uploaded: the list is saved directly and
            // the callback reports the local result.
            if (GroupEditScanLocalHelper.isNeedEditScanInLocal(mContext)) {
                // 修改扫描列表

                boolean isScanSwitchCapForLocalEdit = true;
                setDbUpdating();
                // Capability is passed as true, so the switch is always taken from the report or
                // from the stored value.
                returnCode = editScanGroupsInLocal(scanGroupList, isScanSwitchCapForLocalEdit,
                        isScanSwitchReport, isScanSwitchOn);
                setDbUpdateDone();
                if (TDUtils.isBtruncMode()) {
                    startBtruncEGroupUpdateService();
                }
                processEditScanCallback("downLoadScanList", returnCode);

            } else if (TDUtils.isBtruncMode()) {
                ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange,isBtruncMode");
                boolean isScanSwitchOnInLocalDb;

                // With switch capability the switch goes up with the list: the reported value when
                // present, else the value stored locally.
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
                    // A successful upload is followed at once by a download so the stored list
                    // matches what the server kept.
                    if (returnCode == 0) {
                        setDbUpdating();
                        // 上传成功后立即下载
                        int downloadReturnCode = downloadScaningGroup();
                        processEditScanCallback("downLoadScanList", downloadReturnCode);
                        setDbUpdateDone();
                        // Skips the btrunc update service when PoC is on air, where that service
                        // would not start anyway.
                        if (!this.isBtruncPoCMode) {
                            startBtruncEGroupUpdateService();
                        }
                    } else {
                        // The callback tells the user the upload failed; the stored switch is then
                        // rewritten.
                        processEditScanCallback("upLoadScanFailed", returnCode);
                        // 上传失败则把修改后的开关回写到数据库中。
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .updateScanGroupSwitchToDb(mContext.getContentResolver());
                    }
                } else {
                    // Without switch capability only the list is uploaded; a failed upload leaves
                    // the stored switch unchanged.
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

                // Non-btrunc: same steps without the btrunc update service.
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
            // Type 2: members of a single group, under the shared member lock.
            synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange: begin to download group members");
                ArrayList<String> needDownloadGroupDnList = null;
                ArrayList<String> needGMEtagsList = null;
                boolean isNeedDownLoad = false;
                int errCode = 0;
                // Empty or missing DN skips all work and returns -1.
                String groupDN = intent.getStringExtra("groupdn");
                if (!TextUtils.isEmpty(groupDN)) {
                    ECLog.i("GroupInfoProcessor", "GROUP_MEMBER_DOWNLOAD, groupDN is " + IoUtils.getConfusedText(groupDN));
                    if (null != groupDN) {
                        if (TDUtils.isBtruncMode()) {
                            // Btrunc: every occurrence of the country code is removed from the DN,
                            // so it matches the stored numbers.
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
                    // A group that already has members goes through needDownloadGroupMembers,
                    // which may queue it for a full or an incremental download or find nothing to
                    // do; a group without members is always fetched in full.
                    if (hasMemberGroupDNInDb.contains(groupDN)) {
                        // 1. 已经有成员，按etag方式下载
                        isNeedDownLoad = needDownloadGroupMembers(groupDN, needDownloadGroupDnList,
                                needGMEtagsList);
                    } else {
                        // 2. 不存在，则需要全量下载
                        needDownloadGroupDnList.add(groupDN);
                        isNeedDownLoad = true;
                    }

                    // Nothing is requested when the group is up to date.
                    if (isNeedDownLoad && needDownloadGroupDnList.size() > 0) {
                        // When 100 groups already have members and this one is new, the members of
                        // the first listed group are deleted to stay at 100.
                        if (hasMemberGroupDNInDb.size() == 100
                                && !hasMemberGroupDNInDb.contains(groupDN)) {
                            // 已有100个组的成员，先删除一个再插入
                            ECLog.i("GroupInfoProcessor", "deleteGroupMembersInDb, hasMemberGroupDNInDb.get(0) = "
                                + IoUtils.getConfusedText(hasMemberGroupDNInDb.get(0)));
                            EcontactFactory.getInstance().getGroupInfoDb().deleteGroupMembersInDb(
                                mContentResolver, hasMemberGroupDNInDb.get(0), TDUtils.isBtruncMode());
                        }

                        // needGMEtagsList is filled only for an incremental case, so its size
                        // chooses between the two download paths.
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
                        // A failed download arms the member retry alarm.
                        checkStartGroupMembersAlarm(errCode);
                    }
                    // 通知点扫下载组员完成
                    ArrayList<String> callbackGroupDNList = new ArrayList<String>();
                    // The callback always reports this group, whatever the download result.
                    callbackGroupDNList.add(groupDN);
                    processGroupMemberCallback(callbackGroupDNList);
                    ECLog.i("GroupInfoProcessor", "handleUplinkInfoChange: download group members end");
                } else {
                    ECLog.i("GroupInfoProcessor", "GROUP_MEMBER_DOWNLOAD, groupDN is null");
                    // Missing or empty groupdn extra returns -1.
                    returnCode = -1;
                }
            }
        }

        default:
            break;
        }
        return returnCode;
    }

    /**
     * handle Dynamic Group Info Change
     */
    private int handleDynamicGroupInfoChange(Intent intent) {

        // Handles ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE: 11 build, 12 modify, 13 delete, 14 quit.
        // Success callbacks for build and modify are sent inside the fetch methods; failure
        // callbacks are sent here. isBtruncPoCMode is not refreshed, so helpers see the value from
        // the last other handler.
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
            // Returns the server code, or 506 when no group DN came back, or 505 when the save
            // failed.
            returnCode = fetchDynamicGroupBuildList(buildGroupName, userDNList);
            ECLog.i("GroupInfoProcessor",
                    "handleDynamicGroupInfoChange, Dynamic Group Build return code = "
                            + returnCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
            // A failed build reports null as the group DN along with the code.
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
            // Extra result codes: 507 name mismatch, 508 nothing added, 509 nothing removed, 505
            // save failure.
            returnCode = fetchDynamicGroupModification(modifyGroupDN, modifyGroupName, addUserDNList,
                    delUserDNList);
            ECLog.i("GroupInfoProcessor",
                    "handleDynamicGroupInfoChange, Dynamic Group Modify return code = "
                            + returnCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
            // Picks the operation in the same order fetchDynamicGroupModification does: a name
            // first, then an add list, then a delete list.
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
                // -1 in the callback stands for no cause code.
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

    /**
     * <p>Description: Fetch and update All group Detail Info For versionLost
     *     </p>
     * @param grpDetailInfoUpdateFlagsInDb
     * @param grpBasicInfoList
     * @return int
     */
    private int fetchAndUpdateDetailInfoOfGroupList(ArrayList<Integer> grpDetailInfoUpdateFlagsInDb,
            ArrayList<GroupBasicInfo> grpBasicInfoList) {
        // The two lists are index-aligned: flag i is the stored attribute update id of group i. A
        // size mismatch returns -1 before any request.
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
            // Collects only groups whose stored update id differs from the server's. Example:
            // stored [3, 5] and server [3, 6] downloads only the second group.
            for (int i = 0; i < grpBasicInfoList.size(); i++) {
                int versionInDb = grpDetailInfoUpdateFlagsInDb.get(i);
                int versionInGrpList = grpBasicInfoList.get(i).getGroupAttrUpdateId();
                ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, versionInDb = " + versionInDb
                            + ", BasicInfoOPId = " + versionInGrpList);
                // Group types are collected in the same order as the DNs because
                // saveGroupDetailInfoToDb pairs them with the returned details.
                if (versionInDb != versionInGrpList) {
                    groupDNArray.add(grpBasicInfoList.get(i).getGroupDN());
                    groupTypeArray.add(grpBasicInfoList.get(i).getGroupType());
                }
            }

            // Nothing changed: returns 0 without a request.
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

            // On failure nothing is saved and the error is returned.
            if (errCode != 0) {
                ECLog.e("GroupInfoProcessor", "failed to fetch group detail info, errStr = "
                            + EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));
                return errCode;
            }

            //更新至数据库
            //update to db
            EcontactFactory.getInstance().getGroupInfoDb().
                    saveGroupDetailInfoToDb(mContentResolver, groupDetailList, groupTypeArray);

            // Btrunc tables get the same details in PoC mode.
            if (isBtruncPoCMode) {
                ECLog.i("GroupInfoProcessor","fetchAndUpdateDetailInfoOfGroupList,saveBtruncGroupDetailInfoToDb");
                EcontactFactory.getInstance().getGroupInfoDb().
                        saveBtruncGroupDetailInfoToDb(mContentResolver, groupDetailList, groupTypeArray);
            }

            return 0;
        } catch (RuntimeException e) {
            ECLog.e("GroupInfoProcessor", "failed to fetch and save group detail info to db.");
            ECLog.e("GroupInfoProcessor", Arrays.toString(e.getStackTrace()));
            // Any RuntimeException, including one during the save, gives -1.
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

        // Variant for pushed DNs: downloads details for all of them, then per returned group saves
        // it only when the stored attribute update id differs from the returned one. The change
        // flag becomes true when a returned name differs from the stored name; in PoC mode only
        // groups in the btrunc table count. The Boolean argument is the starting value of that
        // flag, and the handler passes false.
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
            // Each returned detail is matched with its stored row by DN, one DB lookup per group.
            for (GroupDetailInfo groupDetailInfo : groupDetailList) {
                GroupBasicInfo info = EcontactFactory.getInstance().getGroupInfoDb().
                        getGroupDetailInfoUpdateFlagFromDb(mContentResolver, groupDetailInfo.getGroupDN());
                //important info for download
                ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, versionInDb = "
                        + info.getGroupAttrUpdateId() + ", versionFromClient = "
                        + groupDetailInfo.getGroupAttrOPId());
                // Unchanged versions are skipped, so only newer details are written; group types
                // stay aligned with the saved details.
                if (info.getGroupAttrUpdateId() != groupDetailInfo.getGroupAttrOPId()) {
                    groupDetailListToSave.add(groupDetailInfo);
                    groupTypeArray.add(info.getGroupType());
                }

                ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList, groupNameFromDb = "
                            + IoUtils.getConfusedText(info.getGroupName()) + ", groupNameFromDbFromClient = "
                            + IoUtils.getConfusedText(groupDetailInfo.getGroupName()));

                // In PoC mode the btrunc group list is read again for each returned group.
                if (isBtruncPoCMode) {
                    ArrayList<String>  btruncGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb().
                            getBtruncGrpdnFromDb(mContentResolver);
                    if(!info.getGroupName().equals(groupDetailInfo.getGroupName())) {
                        if (btruncGrpnumInDb.contains(groupDetailInfo.getGroupDN())) {
                            isGroupAttrubuteChange = true;
                            ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfGroupList,"
                                    + "is Btrunc mode the group is changed");
                        }
                    }
                } else {
                    // Outside PoC mode any name change counts.
                    if (!info.getGroupName().equals(groupDetailInfo.getGroupName())) {
                        isGroupAttrubuteChange = true;
                    }
                }
            }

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

        // Success; the change flag decides whether handleInfoChange shows the toast.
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
        // Uploads the scan list without a switch value, for servers lacking switch capability. A
        // null resolver is only logged.
        ECLog.i("GroupInfoProcessor", "uploadScaningGroup called.");
        if (mContext.getContentResolver() == null) {
            ECLog.e("GroupInfoProcessor", "downloadScaningGroup getContentResolver is null.");
        }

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
        // Fetches the user's scan groups and switch, stores the server's current group, keeps only
        // scan groups that exist locally, saves them (also to btrunc tables in btrunc mode), saves
        // the switch and toasts on a change. Returns 0 once stored, including after the server's
        // 200 reply, or the failing code, in which case the stored switch is rewritten through
        // updateScanGroupSwitchToDb.
        ECLog.i("GroupInfoProcessor", "downloadScaningGroup called.");

        ArrayList<String> scanGrpnumInDb;
        int  ret;
        ScanGroupDownloadProtocol downloadProtocol = new ScanGroupDownloadProtocol();
        // The protocol object carries the list, the switch and the current group back from the
        // client.
        ret = EcontactFactory.getInstance().getGroupInfoClient().getScanGroupList(downloadProtocol);
        ECLog.i("GroupInfoProcessor", "downloadScaningGroup : getScanGroupList ret is " + ret
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");

        // Snapshot of the old scan list, taken before anything is saved, for the change check at
        // the end.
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
            // Returns -1 here without saving when no resolver is available.
            if (mContext.getContentResolver() == null) {
                ECLog.e("GroupInfoProcessor", "downloadScaningGroup getContentResolver is null.");
                return -1;
            }
            // The current group arrives with the scan list and is stored before the list is
            // processed, for both 0 and 200.
            saveUDCCurrentGroupToLocal(mContext, downloadProtocol);
        } else {
            // get Scan Group List failed
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContext.getContentResolver());
            // Failure: nothing is saved apart from the switch rewrite, and the code is returned.
            return ret;
        }

        //downloadProtocol 保存到本地数据库 (DB+preference)
        ArrayList<String> scanGroupListFromUDC;
        // A null list becomes empty, which is then filtered and saved like any other list.
        scanGroupListFromUDC = downloadProtocol.getScanGroupList();
        if(scanGroupListFromUDC == null) {
            scanGroupListFromUDC = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDC is " + IoUtils.getConfusedText(scanGroupListFromUDC.toString()));
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDC size = " + scanGroupListFromUDC.size());

        // In btrunc mode the country code prefix is removed from each DN; other modes keep the
        // DNs.
        ArrayList<String> scanGroupListFromUDCNoCC = getScanGroupListFromUdcNoCountryCode(scanGroupListFromUDC);
        if(scanGroupListFromUDCNoCC == null) {
            scanGroupListFromUDCNoCC = new ArrayList<String>();
        }
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDCNoCC is " + IoUtils.getConfusedText(scanGroupListFromUDCNoCC.toString()));
        ECLog.i("GroupInfoProcessor", "scanGroupListFromUDCNoCC size = " + scanGroupListFromUDCNoCC.size());

        // Scan groups that are not in the local group table are dropped before saving.
        ArrayList<String> scanGroupListKeepGroupExistLocal = getScanGroupListOnlyKeepGroupExistLocal(
                scanGroupListFromUDCNoCC);
        EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupListToDb(mContext.getContentResolver(),
                scanGroupListKeepGroupExistLocal);

        // Stays empty outside btrunc mode, where only the normal table is written.
        ArrayList<String> scanGroupListKeepGroupExistLocalForBtrunc = new ArrayList<>();
        if (TDUtils.isBtruncMode()) {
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
            // When the switch from the server cannot be saved, updateScanGroupSwitchToDb runs
            // instead.
            ECLog.i("GroupInfoProcessor", "downloadScaningGroup : saveScanGroupSwitchToDb is true");
        } else {
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContext.getContentResolver());
            ECLog.i("GroupInfoProcessor", "downloadScaningGroup : saveScanGroupSwitchToDb is false");
        }

        if (TDUtils.isBtruncMode()) {
            // The toast compares against the btrunc snapshot in btrunc mode and the normal
            // snapshot otherwise.
            if (btruncScanGrpnumInDb == null || scanGroupListKeepGroupExistLocalForBtrunc == null) {
            } else {
                if (isScanGroupInfoChanged(scanGroupListKeepGroupExistLocalForBtrunc, btruncScanGrpnumInDb)) {
                    ECLog.i("GroupInfoProcessor", "btrunc isScanGroupInfoChanged");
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
        // 200 replies also end here with 0, so callers treat an unset scan list as success.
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
        // Reports whether the stored group list differs from the server's: true when the old list
        // was empty and the new one is not, when any old DN is missing from the new list, or when
        // any stored attribute update id differs from the server's at the same index. Example: old
        // [A, B] and new [A] is a change. The flags list must be aligned with groupBasicInfoList.
        if ((grpnumInDb.size() == 0) && (groupBasicInfoList.size() != 0)) {
            ECLog.i("GroupInfoProcessor", "isGroupInfoChanged: group list changed");
            return true;
        }

        boolean isExisted = false;
        // Nested scan: for each old DN, look for the same DN among the new groups.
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

        // Compares the pre-save flags with the server's attribute update ids index by index.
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
        // Renames clusters from the pushed DN and name lists without a server request. Returns -1
        // only when the normal table update fails; the btrunc update result is not checked.
        ECLog.i("GroupInfoProcessor", "fetchAndUpdateDetailInfoOfClusterList, count = " + clusterDnList.size());

        ArrayList<ClusterInfo> clusterDetailList = new ArrayList<ClusterInfo>();
        // Each ClusterInfo gets only DN and name, the two values the push carried.
        for (int i = 0; i < clusterDnList.size(); i++) {
            ClusterInfo clusterInfo = new ClusterInfo();
            clusterInfo.setClusterDN(clusterDnList.get(i));
            clusterInfo.setClusterName(clusterNameList.get(i));
            clusterDetailList.add(clusterInfo);
        }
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

    // fetch and delete cluster information by clusterDnList
    private int fetchAndDeleteClusters(ArrayList<String> clusterDnList){
        // Collects the groups in each cluster being deleted, deletes the clusters, then puts those
        // groups into the default cluster so none is left without one. A query exception returns
        // -1 before anything is deleted.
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

                // moveToFirst followed by moveToPrevious leaves the cursor before the first row,
                // so the while loop visits every row.
                cursor.moveToFirst();
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    String groupDN = cursor.getString(cursor.
                            getColumnIndex("group_dn"));
                    // Distinct DNs only; a group found in two deleted clusters is inserted once.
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

        // The insert runs only after the delete succeeded.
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
        // Fetches the listed clusters again from the server. Duplicates and null DNs are skipped;
        // every other DN is requested whether or not it is stored locally, and the stored modify
        // id is only logged. The returned clusters and members replace the stored ones. Returns -1
        // for an empty input or a DB failure, else the server code; 102 and 103 are returned as
        // they are, without re-login.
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
                    // A DN unknown locally is still requested, so new clusters get created.
                    if (cursor == null || cursor.getCount() <= 0) {
                        updateClusterDnSet.add(clusterDnList.get(i));
                        continue;
                    }
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        modifyId = cursor.getString(cursor
                                .getColumnIndex("ecluster_modify_id"));
                        // Reads the modify id at the same index, so clusterModifyIdList must be at
                        // least as long as clusterDnList; a shorter list throws inside the try and
                        // returns -1.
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
            // Built from a HashSet, so the request order need not follow the push order.
            ArrayList<String> updateClusterDnList = new ArrayList<>(updateClusterDnSet);
            if (updateClusterDnList.size() > 0) {
                ECLog.i("GroupInfoProcessor", "updateClusterDnList size = " + updateClusterDnList.size() + ", updateClusterDnList is: " + IoUtils.getConfusedText(updateClusterDnList.toString()));
                errCode = EcontactFactory.getInstance().getGroupInfoClient().
                        getUpdateGroupClusterList(updateClusterDnList, updateClusterList, updateClusterMembersList);
                // Server failure returns before any table is changed.
                if (errCode != 0) {
                    ECLog.e("GroupInfoProcessor", "fetchAndUpdateGroupOrClusterList failed errCode is: " + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }
            } else {
                ECLog.i("GroupInfoProcessor","updateClusterDnList is null or size is 0.");
            }

            // Runs even when no DN was requested, with empty result lists.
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
        // Marks a cluster implicit when every group linked to it is implicit, or when it has no
        // linked groups. Example: cluster C linked to G1 (implicit) and G2 (normal) stays normal.
        // The flag is only ever set to true, never cleared.
        ECLog.i("GroupInfoProcessor","processImplicitECluster begin, clusterInfoList size = " + clusterInfoList.size()
                + ", clusterMembersInfoList size = " + clusterMembersInfoList.size()
                + ", groupBasicInfoList size = " + groupBasicInfoList.size());
        ArrayList<String> implicitGroupList = new ArrayList<>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<String, ArrayList<String>>();

        // save data of implicit group in groupBasicInfoList in implicitGroupList
        for (GroupBasicInfo groupBasicInfo : groupBasicInfoList) {
            // Implicit groups are those the server flags with 1.
            if (1 == groupBasicInfo.getIsImplicitgroup()) {
                implicitGroupList.add(groupBasicInfo.getGroupDN());
            }
        }
        
        // save cluster members in clusterMembersInfoList in eClusterMap
        for (ClusterMembersInfo clusterMembersInfo : clusterMembersInfoList) {
            String clusterDN = clusterMembersInfo.getClusterDN();
            String groupDN = clusterMembersInfo.getGroupDN();

            // Builds a map from cluster DN to its distinct group DNs.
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
            // A cluster with no linked groups counts as implicit.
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

    private int fetchDynamicGroupBuildList(String groupName, ArrayList<String> dynamicGroupMemberIdList) {
        // Builds a dynamic group on the server. On success it checks the returned DN (empty gives
        // 506), frees room when 100 groups already have members, saves the group and members
        // (failure gives 505) and sends the success callback. Server and login failures are
        // returned without a callback; handleDynamicGroupInfoChange sends that one.
        ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList called.");
        int errCode;
        
        if (null == mContext.getContentResolver()) {
            ECLog.e("GroupInfoProcessor","fetchDynamicGroupBuildList getContentResolver is null.");
        }

        // The protocol object carries the request and receives DN, name, members and failure
        // cause.
        DynamicGroupBuildProtocol dynamicGroupBuildProtocol = new DynamicGroupBuildProtocol(groupName,dynamicGroupMemberIdList);
        //发起构建动态群组请求
        ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, groupName is " + IoUtils.getConfusedText(groupName));
        errCode = EcontactFactory.getInstance().getGroupInfoClient().getDynamicGroupBuild(dynamicGroupBuildProtocol);
        
        ECLog.i("GroupInfoProcessor", "fetchDynamicGroupBuildList errCode is:" + errCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others][Database process failed(505)/Group build failed(506)/Others]");
        // invalid or expired session: log in again and retry once
        if (errCode == 102 || errCode == 103) {
            Intent intent= new Intent();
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
            // Cause text for users the server could not add; empty when all were added.
            buildFailUserCause = dynamicGroupBuildProtocol.getFailUserCause();
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, buildFailUserCause is:" + IoUtils.getConfusedText(buildFailUserCause));

            dynamicGroupDN = dynamicGroupBuildProtocol.getGroupDN();
            dynamicGroupName = dynamicGroupBuildProtocol.getGroupName();
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, dynamicGroupDN is:" + IoUtils.getConfusedText(dynamicGroupDN));
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList, dynamicGroupName is:" + IoUtils.getConfusedText(dynamicGroupName));
            if (TextUtils.isEmpty(dynamicGroupDN)) {

                return 506;
            }

            DynamicGroupMembers dynamicGroupMembers = dynamicGroupBuildProtocol.getDynamicGroupMembers();
            ArrayList<Integer> hasMemberGroupUpdateFlagsInDb = new ArrayList<Integer>();
            ArrayList<String> hasMemberGroupDNInDb = new ArrayList<String>();
            // Uses the two-list overload, which returns no GMEtags.
            EcontactFactory.getInstance().getGroupInfoDb().getHasMemberGrpDNandMemberVersion(mContentResolver,hasMemberGroupDNInDb,hasMemberGroupUpdateFlagsInDb);
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList,hasMemberGroupDNInDb.size() is " + hasMemberGroupDNInDb.size());
            // Keeps the limit of 100 groups with members by deleting the members of the first
            // listed group before the new one is saved.
            if(hasMemberGroupDNInDb.size() == 100){
                // 100 groups with members stored: delete the members of the first one
                EcontactFactory.getInstance().getGroupInfoDb().deleteGroupMembersInDb(mContentResolver, hasMemberGroupDNInDb.get(0), isBtruncPoCMode);
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupBuildList,Delete group, groupdn is " + IoUtils.getConfusedText(hasMemberGroupDNInDb.get(0)));
            }
            //保存群组到数据库
            if (!TextUtils.isEmpty(dynamicGroupDN)) {
                // The save is wrapped in the updating status, which is reset on both exits.
                setDbUpdating();
                if (!(EcontactFactory.getInstance().getGroupInfoDb().saveGroupAndMemberListToDb(mContentResolver,
                        dynamicGroupDN,dynamicGroupName,dynamicGroupMembers))) {
                    setDbUpdateDone();
                    return 505;
                }
                setDbUpdateDone();
            }
        
            
            // A numeric cause is passed as a code; any other text is passed as a string with code
            // -1. If parsing still fails the code stays -1.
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
     * Applies one change to a dynamic group: a rename when a name is given, else adding the add
     * list, else removing the delete list. Extra codes: 507 when the server's name differs from
     * the requested one, 508 when nothing was added and no cause came back, 509 when the server
     * returned no removed members, 505 when the DB update fails. Success callbacks are sent here.
     */
    private int fetchDynamicGroupModification(String dynamicGroupDN,String dynamicGroupName,ArrayList<String> addUserIdList,ArrayList<String> delUserIdList) {
        ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification called.");
        int errCode;

        if (null == mContext.getContentResolver()) {
            ECLog.e("GroupInfoProcessor","fetchDynamicGroupModification getContentResolver is null.");
        }

        // 发起修改动态群组请求
        DynamicGroupModifyProtocol dynamicGroupModifyProtocol = new DynamicGroupModifyProtocol(dynamicGroupDN,dynamicGroupName,addUserIdList,delUserIdList);
        // The protocol object receives the group DN, name, member list and failure cause.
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
            dynamicGroupDN = dynamicGroupModifyProtocol.getGroupDN();
            modifyFailUserCause = dynamicGroupModifyProtocol.getFailUserCause();
            ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification,modifyFailUserCause is " + IoUtils.getConfusedText(modifyFailUserCause));
            // Rename: the name argument decides the operation, matching the order used by the
            // handler.
            if(!(TextUtils.isEmpty(dynamicGroupName))){
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, renameGroup");
                String dynamicGroupNameFromUdc = dynamicGroupModifyProtocol.getGroupName();
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, dynamicGroupNameFromUdc is " + IoUtils.getConfusedText(dynamicGroupNameFromUdc) + " local groupName is " + IoUtils.getConfusedText(dynamicGroupName));
                // The rename is stored only if the server confirms the requested name.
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
                processGroupCallback("ChangeGroupNameSuccessfully", -1, null);
            }else if(addUserIdList != null){
                ECLog.i("GroupInfoProcessor","fetchDynamicGroupModification, addGroupMember");
                DynamicGroupMembers dynamicGroupMembers = dynamicGroupModifyProtocol.getDynamicGroupMembers();
                // An add with no successful members and no failure cause is treated as failed.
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
                // The returned members are the ones deleted from the local table; none returned
                // means nothing was removed.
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

    /**
     * Deletes a dynamic group on the server and, on success, its local row and members; 505 when
     * the local delete fails. Other codes come from the server or the login.
     */
    private int fetchDynamicGroupDelete(final String groupDN)
    {
        DynamicGroupDeleteProtocol dynamicGroupDeleteProtocol = new DynamicGroupDeleteProtocol(
                groupDN);
        int errCode = EcontactFactory.getInstance().getGroupInfoClient().getDynamicGroupDelete(
                dynamicGroupDeleteProtocol);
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

        // Local removal is wrapped in the updating status, reset on both exits.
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
        return errCode;
    }

    /**
     * Leaves a dynamic group; the local step is the same removal of the group and its members as
     * for a delete.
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
            // Returns 505 when the local delete fails even though the server accepted the request.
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
     * Splits the comma-separated member list of a build; null for a null intent or empty extra,
     * and empty tokens are dropped.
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
     * Same parsing for the add list of a modify; null means no add was requested, which
     * fetchDynamicGroupModification uses to choose the operation.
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
     * Same parsing for the delete list of a modify.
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
     * Downloads members of server groups whose stored member flag differs from the server's member
     * update id. Only groups present in grpMemberUpdateDnListInDb are compared, so groups without
     * stored members are never fetched here. The three lists are read by index: flag j belongs to
     * DN j.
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
                        // Example: stored flag 4 and server id 5 queues the group; equal values
                        // skip it. The inner loop stops at the first matching DN.
                        if (grpMemberUpdateFlagsInDb.get(j).intValue() != grpBasicInfoList.get(i)
                                .getGroupMemberUpdateId())
                        {
                            groupDNArray.add(grpBasicInfoList.get(i).getGroupDN());
                        }
                        break;
                    }
                }
            }

            // Nothing differs: returns 0 without a request.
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
     * Compares the stored member version with the stored operation id of one group: equal means no
     * download. A missing row or an IllegalArgumentException gives true.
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
            // Equal values mean the stored members match the last operation.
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
        // Downloads members of the listed groups and stores the operation id returned with each
        // group. Entry i of the response is paired with groupIdList entry i, so the reply must
        // keep the request order. Operation ids are written before members.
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
                // Builds the id list in response order for that pairing.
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
        // Uploads the scan list with the switch as "1" or "0", with the same re-login rule as the
        // other calls.
        ECLog.i("GroupInfoProcessor", "uploadScaningGroup for have scan switch called.  scanGrpSwitch is "
                + scanGrpSwitch);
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
     * Order-insensitive comparison: true when the sizes differ or any old DN is missing from the
     * new list. Example: old [A, B] and new [A, A] have equal sizes but B is missing, so it
     * returns true.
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
                isExisted = false;
            }
        }
        return false;
    }

    /**
     * Always marks btrunc groups as needing an update from the UDC table, but starts
     * BtruncEGroupUpdateService only when PoC is not on air. The explicit class makes it a direct
     * start of that service.
     */
    public void startBtruncEGroupUpdateService()
    {
        BtruncEgroupUpdateManager.setNeedUpdateFromUDCTable(true);
        ECLog.i("GroupInfoProcessor", "startBtruncEGroupUpdateService---");
        // With PoC on air only the flag above is set.
        if (mEGroupRadioManager.pocOnAir())
        {
            ECLog.i("GroupInfoProcessor", "startBtruncEGroupUpdateService isPubMode is true,return.");
            return;            
        }
        Intent intent = new Intent("lte.trunk.terminal.contacts.btruncEgroups.updateDone");
        intent.putExtra("btrunc_update_done", false);
        intent.setClass(mContext, BtruncEGroupUpdateService.class);
        mContext.startService(intent);
    }
    
    // deletes the clusters and moves their groups into the default cluster
    private int fetchAndDeleteBtruncClusters(ArrayList<String> clusterDnList)
    {
        // Btrunc counterpart of fetchAndDeleteClusters: collects the groups of each cluster from
        // the btrunc member table, deletes the clusters and puts those groups into the btrunc
        // default cluster. A query exception returns -1 before anything is deleted.
        ECLog.i("GroupInfoProcessor", "fetchAndDeleteBtruncClusters, count = " + clusterDnList.size());
        ArrayList<String> groupDnList = new ArrayList<String>();
        String selection = "ecluster_dn = ? ";
        for (int i = 0; i < clusterDnList.size(); i++)
        {
            String[] selectionArgs = new String[] {
                    clusterDnList.get(i)
            };
            Cursor cursor = mContentResolver.query(EContactsContract.BtruncEClusterMembers.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                try
                {
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext())
                    {
                        String groupDN = cursor.getString(cursor.getColumnIndex("group_dn"));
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
        // The insert runs only after the delete succeeded.
        if (!EcontactFactory.getInstance().getGroupInfoDb().deleteBtruncClusterFromDb(
                mContentResolver, clusterDnList))
        {
            return -1;
        }

        if (!EcontactFactory.getInstance().getGroupInfoDb().insertGroupToBtruncDefaultCluster(
                mContentResolver, groupDnList))
        {
            return -1;
        }
        return 0;
    }

    /* Maximum number of operations applied in one batch by handleContentProviderOperations */
    private static final int OPERATION_LIMIT_PER_TIME = 480;

    /**
     * Column names in the groups property table: the UIS address last used for members and the
     * stored group list version.
     */
    private static final String PROPERTY_UIS_IP = "gproperty_uis_ip";
    private static final String PROPERTY_GETAG = "gproperty_getag";
    /**
     * Op types of incremental group list entries: "2" removes a group, "0" adds one.
     */
    private static final String INCREMENTAL_OP_TYPE_DELETE = "2";
    private static final String INCREMENTAL_OP_TYPE_ADD = "0";

    /**
     * Btrunc counterpart of fetchAndUpdateGroupOrClusterList. It does not remove duplicates, and a
     * DN with several stored rows is added once per row, so the request may repeat DNs; unknown
     * DNs are requested too. Server errors, including 102 and 103, are returned directly.
     */
    private int fetchAndUpdateBtruncGroupOrClusterList(ArrayList<String> clusterDnList, ArrayList<String> clusterModifyIdList) {
        ECLog.i(TAG, "fetchAndUpdateBtruncGroupOrClusterList");
        ArrayList<ClusterInfo> updateClusterList = new ArrayList<ClusterInfo>();
        ArrayList<ClusterMembersInfo> updateClusterMembersList = new ArrayList<ClusterMembersInfo>();
        ArrayList<String> updateClusterDnList = new ArrayList<String>();
        String selection = "ecluster_dn = ? ";
        if (clusterDnList == null || clusterDnList.size() == 0) {
            ECLog.i(TAG, "clusterDnList==null||clusterDnList.size()==0)");
            return -1;
        } else {
            for (int i = 0; i < clusterDnList.size(); i++) {
                String[] selectionArgs = { clusterDnList.get(i) };
                Cursor cursor = mContentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI,
                        null, selection, selectionArgs, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {

                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        while (cursor.moveToNext()) {
                            // gets clustermodifyid from db
                            String modifyId = cursor.getString(cursor.getColumnIndex("ecluster_modify_id"));
                            ECLog.i(TAG, "modifyId is: " + modifyId + ", clusterModifyIdList.get(i) is: "
                                    + clusterModifyIdList.get(i));
                            // One entry per stored row of this cluster.
                            updateClusterDnList.add(clusterDnList.get(i));
                        }
                    } else {
                        // Unknown clusters are requested so they can be created.
                        updateClusterDnList.add(clusterDnList.get(i));
                    }
                } catch (RuntimeException e) {
                    ECLog.i(TAG, "Exception in fetchAndUpdateGroupOrClusterList " + e.toString());
                    return -1;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            ECLog.i(TAG, "updateClusterDnList is: " + updateClusterDnList );
            if ( updateClusterDnList.size() > 0){
                int errCode = EcontactFactory.getInstance()
                        .getGroupInfoClient()
                        .getUpdateGroupClusterList(updateClusterDnList, updateClusterList, updateClusterMembersList);
                if (0 != errCode) {
                    ECLog.e(TAG, "fetchAndUpdateGroupOrClusterList failed errCode is: " + errCode +
                            "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)"
                            + "/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)"
                            + "/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }
            }

            if (!EcontactFactory.getInstance().getGroupInfoDb()
                    .updatetGroupClusterToBtruncDb(mContentResolver, updateClusterList, updateClusterDnList)) {
                return -1;
            }
            if (!EcontactFactory.getInstance().getGroupInfoDb()
                    .updatetGroupClusterMembersToBtruncDb(mContentResolver, updateClusterMembersList)) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Btrunc version of isGroupInfoChanged: a null old list returns false, and a detail change
     * only counts for groups present in the btrunc list.
     */
    private boolean isBtruncGroupInfoChanged(ArrayList<GroupBasicInfo> groupBasicInfoList,
            ArrayList<String> grpnumInDb, ArrayList<Integer> grpDetailInfoUpdateFlagsInDb) {
        if (grpnumInDb == null) {
            return false;
        }
        if (grpnumInDb.size() == 0 && groupBasicInfoList.size() != 0) {
            ECLog.i(TAG, "isBtruncGroupInfoChanged: group list changed");
            return true;
        } else {
            boolean isExisted = false;
            for (String groupdn : grpnumInDb) {
                for (GroupBasicInfo group : groupBasicInfoList) {
                    if (groupdn.equals(group.getGroupDN())) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    ECLog.i(TAG, "isBtruncGroupInfoChanged: group list changed");
                    return true;
                } else {
                    isExisted = false;
                }
            }
            for (int i = 0; i < groupBasicInfoList.size(); i++) {
                ECLog.i(TAG, "isBtruncGroupInfoChanged, versionInDb = "
                        + String.valueOf(grpDetailInfoUpdateFlagsInDb.get(i)) + ", BasicInfoOPId = "
                        + groupBasicInfoList.get(i).getGroupAttrUpdateId());
                // A differing update id of a group outside the btrunc list is ignored.
                if (grpDetailInfoUpdateFlagsInDb.get(i).intValue() != groupBasicInfoList.get(i).getGroupAttrUpdateId()) {
                    String GrpNum = groupBasicInfoList.get(i).getGroupDN();
                    ECLog.i(TAG, "isBtruncGroupInfoChanged: GrpNum is" + IoUtils.getConfusedText(GrpNum));
                    if (grpnumInDb.contains(GrpNum)) {
                        ECLog.i(TAG, "isBtruncGroupInfoChanged: group detail changed");
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Applies operations in batches of at most OPERATION_LIMIT_PER_TIME, removing them from the
     * caller's list as it goes. Example: 1000 operations are applied as 480, 480 and 40. A batch
     * that throws is logged and the next batch still runs; earlier batches stay applied.
     */
    private void handleContentProviderOperations(ContentResolver contentResolver, String authority,
            ArrayList<ContentProviderOperation> operations) {
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        // Each pass moves exactly 480 operations from the front of the list into the batch.
        while (operations.size() > OPERATION_LIMIT_PER_TIME) {
            maxOperations.clear();
            for (int i = 0; i < OPERATION_LIMIT_PER_TIME; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                ECLog.i(TAG, "handleContentProviderOperations, maxOperations size is: " + maxOperations.size());
                contentResolver.applyBatch(authority, maxOperations);
            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        // After the loop the remainder always fits, so this branch always runs, even for an empty
        // list.
        if (operations.size() <= OPERATION_LIMIT_PER_TIME) {
            try {
                ECLog.i(TAG, "handleContentProviderOperations, operations size is: " + operations.size());
                contentResolver.applyBatch(authority, operations);
            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /**
     * Returns and logs the small-screen flag from TDUtils.
     */
    public boolean checkSmallScreenTerminal() {
        boolean isSmallScreen = false;
        isSmallScreen = TDUtils.isSmallScreenTerminal();
        ECLog.i(TAG, "isSmallScreen = " + isSmallScreen);
        return isSmallScreen;
    }

    /**
     * A capability is present only when the stored property is exactly "1"; null, empty or other
     * values mean absent.
     */
    private boolean getCapabilityFromDb(String columnName) {
        Boolean hasCapabilty = false;
        String capabilty = EcontactFactory.getInstance().getGroupInfoDb()
                .getGroupPropertyFromDb(mContentResolver, columnName);
        ECLog.i(TAG, "getCapabilityFromDb : columnName is " + columnName +",capabilty is "+capabilty);
        if (!TextUtils.isEmpty(capabilty) && "1".equals(capabilty)) {
            hasCapabilty = true;
        }
        return hasCapabilty;
    }

    /**
     * True only when an address is stored and differs from the current one; no stored address
     * counts as unchanged. A null current URL next to a stored address counts as changed.
     */
    private boolean checkUISIPchanged() {
        String ipIndb = getGroupPropertyFromDb(PROPERTY_UIS_IP);
        String appServer = getUISServerHttpUrl();
        boolean ipChanged = false;
        if (ipIndb != null && !ipIndb.equals(appServer)) {
            ipChanged = true;
        } else {
            ipChanged = false;
        }
        return ipChanged;
    }

    /**
     * Returns null if reading the group server info throws.
     */
    private String getUISServerHttpUrl() {
        String appServer = null;
        try {
            appServer = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
            ECLog.i(TAG, "getUISServerHttpUrl appServer=" + IoUtils.getConfusedText(appServer));
        } catch (Exception e) {
            ECLog.e(TAG, "getUISServerHttpUrl, exception: " + Arrays.toString(e.getStackTrace()));
        }
        return appServer;
    }

    /**
     * Reads one property column; the value is logged in masked form.
     */
    private String getGroupPropertyFromDb(String columnName) {
        String columnValue = EcontactFactory.getInstance().getGroupInfoDb()
                .getGroupPropertyFromDb(mContentResolver, columnName);
        ECLog.i(TAG, "getGroupPropertyFromDb columnName=" + columnName + ",columnValue="
                + IoUtils.getConfusedText(columnValue));
        return columnValue;
    }

    /**
     * Writes the address with no selection and returns the provider's row count.
     */
    private int saveUISIpToDb(String value) {
        ContentValues values = new ContentValues();
        values.put(PROPERTY_UIS_IP, value);
        ECLog.i(TAG, "saveUISIpToDb UIS_IP=" + IoUtils.getConfusedText(value));
        return mContext.getContentResolver().update(EContactsContract.GroupsProperty.CONTENT_URI, values, null, null);
    }

    /**
     * A null tag is stored as an empty string, which groupListDowloadFullOrIncrementInPush reads
     * as "0" and answers with a full download.
     */
    private int saveGEtagToDb(String GEtag) {
        if (GEtag == null) {
            GEtag = "";
        }
        ContentValues values = new ContentValues();
        values.put(PROPERTY_GETAG, GEtag);
        ECLog.i(TAG, "saveGEtagToDb GEtag=" + GEtag);
        return mContext.getContentResolver().update(EContactsContract.GroupsProperty.CONTENT_URI, values, null, null);
    }

    /**
     * Decides from the pushed and stored GEtags how to fetch the group list. An empty or "0" tag
     * on either side forces a full download; equal tags mean no request; differing tags use the
     * incremental API when the group delta capability is stored, else full. Example: stored "12"
     * and pushed "15" with capability gives incremental; pushed "12" gives nothing. isFetchFromUdc
     * receives [requested, full].
     */
    private int groupListDowloadFullOrIncrementInPush(String sGEtagPush,
            ArrayList<ClusterInfo> clusterInfoListInFull,
            ArrayList<ClusterMembersInfo> clusterMembersInfoListInFull,
            ArrayList<GroupBasicInfo> groupBasicInfoListInFull,
            ArrayList<GroupBasicInfo> groupBasicInfoListInIncrement,
            ArrayList<Boolean> isFetchFromUdc) {
        boolean fetchGroupListRequstAPI = true;
        boolean fetchGroupListFull = true;
        int errCode = 0;
        String sGEtagInDB = getGroupPropertyFromDb(PROPERTY_GETAG);

        if (TextUtils.isEmpty(sGEtagInDB)) {
            sGEtagInDB = "0";
        }

        // Missing stored tags were turned into "0" above, so this chain covers every empty case.
        if (TextUtils.isEmpty(sGEtagPush)) {
            fetchGroupListRequstAPI = true;
            fetchGroupListFull = true;
        } else if (sGEtagPush.equals("0")) {
            fetchGroupListRequstAPI = true;
            fetchGroupListFull = true;
        } else if (sGEtagInDB.equals("0")) {
            fetchGroupListRequstAPI = true;
            fetchGroupListFull = true;
        } else {
            boolean hasGroupDeltaCapability = checkHasGroupDeltaCapability();
            boolean bGEtagChanged = false;
            if (!sGEtagPush.equals(sGEtagInDB)) {
                bGEtagChanged = true;
                ECLog.i(TAG, "handleInfoChange. sGEtagPush is not equal sGEtagInDB");
            }
            // Differing tags always cause a request; only its form depends on the capability.
            if (bGEtagChanged) { // Etag changed
                fetchGroupListRequstAPI = true;
                if (hasGroupDeltaCapability) {
                    fetchGroupListFull = false;
                } else {
                    fetchGroupListFull = true;
                }
            } else { // Etag no changed
                // Equal tags: no request, and the caller ends the push without changes.
                fetchGroupListRequstAPI = false;
                fetchGroupListFull = true;
                ECLog.i(TAG, "handleInfoChange. sGEtagPush is equal sGEtagInDB , do nothing");
            }
        }
        ArrayList<Boolean> isRequestByFull;
        if (fetchGroupListRequstAPI) {
            if (fetchGroupListFull) {
                ECLog.i(TAG, "handleInfoChange. getGroupListFromFullAPI");
                errCode = fetchBasicInfoOfGroupList(clusterInfoListInFull,
                        clusterMembersInfoListInFull, groupBasicInfoListInFull);

            } else {
                ECLog.i(TAG, "handleInfoChange. getGroupListFromIncrementalAPI");
                isRequestByFull = new ArrayList<Boolean>();
                errCode = fetchBasicInfoOfGroupListIncremental(groupBasicInfoListInIncrement,
                        clusterInfoListInFull, clusterMembersInfoListInFull,
                        groupBasicInfoListInFull, isRequestByFull);
                // The incremental fetch reports whether the server forced a full download with
                // 205, which overrides the earlier choice.
                if (isRequestByFull.size() > 0) {
                    fetchGroupListFull = isRequestByFull.get(0);
                }

            }
        }
        // Written on every path, so callers always get two flags.
        isFetchFromUdc.clear();
        isFetchFromUdc.add(fetchGroupListRequstAPI);
        isFetchFromUdc.add(fetchGroupListFull);
        return errCode;
    }

    /**
     * Requests group list changes since the stored GEtag ("0" when none). A 205 reply falls back
     * to a full download into the full lists and reports that through isRequestByFull. On success
     * the new GEtag, if any, is stored.
     */
    private int fetchBasicInfoOfGroupListIncremental(
            ArrayList<GroupBasicInfo> groupBasicInfoListInIncrement,
            ArrayList<ClusterInfo> clusterInfoListInFull,
            ArrayList<ClusterMembersInfo> clusterMembersInfoListInFull,
            ArrayList<GroupBasicInfo> groupBasicInfoListInFull, ArrayList<Boolean> isRequestByFull) {
        isRequestByFull.clear();
        isRequestByFull.add(false);

        String GEtagInDB = getGroupPropertyFromDb(PROPERTY_GETAG);
        if (TextUtils.isEmpty(GEtagInDB)) {
            GEtagInDB = "0";
        }

        ArrayList<String> GEtag = new ArrayList<String>();
        int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .getGroupListIncremental(groupBasicInfoListInIncrement, GEtagInDB, GEtag);

        // 102: invalid sessionId, 103: sessionId expired
        if (102 == errCode || 103 == errCode) {
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
            if (0 != errCode) {
                ECLog.e(TAG, "fetchBasicInfoOfGroupListIncremental: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)"
                        + "/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)"
                        + "/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }
            errCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupListIncremental(groupBasicInfoListInIncrement, GEtagInDB, GEtag);
        }

        if (0 != errCode) {
            ECLog.e(TAG,
                    "failed to fetch basic info of group list, errStr = "
                            + EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));

            // Other errors are returned as they are, with isRequestByFull still false.
            if (errCode == 205) { // groups need full download
                ECLog.i(TAG,
                        "fetchBasicInfoOfGroupListIncremental: errCode is 205(Groups need full download),so request full");
                isRequestByFull.clear();
                isRequestByFull.add(true);
                return fetchBasicInfoOfGroupList(clusterInfoListInFull,
                        clusterMembersInfoListInFull, groupBasicInfoListInFull);
            }
        } else if (GEtag.size() > 0) {
            // Only the first tag is stored, as in the full download.
            String GEtagString = GEtag.get(0);
            ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental,parse GEtag, value is " + GEtagString);
            saveGEtagToDb(GEtagString);
            ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental,set db GEtag is " + GEtagString);
        } else {
            ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental,not parse GEtag, don't save to db");

        }

        ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental succ. count = "
                + groupBasicInfoListInIncrement.size());

        ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental end");
        return errCode;
    }

    /**
     * Splits incremental entries by op type into the two caller lists. Entries with a null op
     * type, and types other than add and delete, are dropped.
     */
    private void getDeleteAndAddGroupListOfIncremental(ArrayList<GroupBasicInfo> groupBasicInfoList,
            ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        if (deleteGroupBasicInfoList == null) {
            deleteGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        }
        if (addGroupBasicInfoList == null) {
            addGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        }

        if (groupBasicInfoList != null && groupBasicInfoList.size() > 0) {
            for (GroupBasicInfo groupBasicIncrementInfo : groupBasicInfoList) {
                if (groupBasicIncrementInfo != null && groupBasicIncrementInfo.getOpType() != null) {
                    if (groupBasicIncrementInfo.getOpType().equals(INCREMENTAL_OP_TYPE_DELETE)) // 2
                                                                                                // is
                                                                                                // delete
                                                                                                // operation
                    {
                        deleteGroupBasicInfoList.add(groupBasicIncrementInfo);
                    } else if (groupBasicIncrementInfo.getOpType().equals(INCREMENTAL_OP_TYPE_ADD)) // 0
                                                                                                     // is
                                                                                                     // add
                                                                                                     // operation
                    {
                        addGroupBasicInfoList.add(groupBasicIncrementInfo);
                    }
                }
            }
        }

        ECLog.e(TAG, "getDeleteAndAddGroupListOfIncremental,deleteGroupBasicInfoList:"
                + deleteGroupBasicInfoList.size());
        ECLog.e(TAG, "getDeleteAndAddGroupListOfIncremental,addGroupBasicInfoList:"
                + addGroupBasicInfoList.size());
    }

    /**
     * Writes removals and additions to the group table, and to the btrunc tables in PoC mode.
     */
    private void saveIncrementGroupBasicInfoListToDb(
            ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList, boolean isBtruncPOCMode) {

        EcontactFactory
                .getInstance()
                .getGroupInfoDb()
                .saveIncrementGroupBasicInfoListToDb(mContentResolver, deleteGroupBasicInfoList,
                        addGroupBasicInfoList);

        if (isBtruncPOCMode) {
            EcontactFactory
                    .getInstance()
                    .getGroupInfoDb()
                    .saveBtruncPocIncrementGroupBasicInfoListToDb(mContentResolver,
                            deleteGroupBasicInfoList, addGroupBasicInfoList);
        }
    }

    /**
     * Status 1 marks the cluster data as being rewritten.
     */
    public void setDbUpdating() {
        ECLog.i(TAG, "setDbUpdating.");
        setDbUpdateStatus(1);
    }

    /**
     * Status 0 marks the cluster data as complete.
     */
    public void setDbUpdateDone() {
        ECLog.i(TAG, "setDbUpdateDone.");
        setDbUpdateStatus(0);
    }

    /**
     * Writes the status to the cluster table and, in btrunc mode with PoC on air, to the btrunc
     * table. Exceptions are logged, so a status write never stops the caller.
     */
    public void setDbUpdateStatus(int status) {
        ECLog.i(TAG, "setDbUpdateStatus. status : " + status);

        try {
            EcontactFactory.getInstance().getGroupInfoDb()
                    .setEclusterUpdateStatus(mContentResolver, status);
        } catch (Exception e) {
            ECLog.e(TAG, "setDbUpdateStatus, exception : " + Arrays.toString(e.getStackTrace()));
        }


        // PoC state is read live here rather than from isBtruncPoCMode.
        boolean isBtruncPOC = false;
        try {
            if (mEGroupRadioManager != null) {
                isBtruncPOC = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
            }

            if (isBtruncPOC) {
                EcontactFactory.getInstance().getGroupInfoDb()
                .setBtruncEclusterUpdateStatus(mContentResolver, status);
            }

        } catch (Exception e) {
            ECLog.e(TAG, "setDbUpdateStatus, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * True when the increment added or removed any group.
     */
    private boolean checkGroupListIsChanged(ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        if ((addGroupBasicInfoList != null && addGroupBasicInfoList.size() > 0)
                || (deleteGroupBasicInfoList != null && deleteGroupBasicInfoList.size() > 0)) {
            ECLog.i(TAG, "checkGroupListIsChanged, return true");
            return true;
        } else {
            ECLog.i(TAG, "checkGroupListIsChanged, return false");

            return false;
        }
    }

    /**
     * Posts the group-changed toast to the main looper and reuses toastGroupList.
     */
    private void showGroupInfoChangedToast()
    {
        ECLog.i("GroupInfoProcessor", "showGroupInfoChangedToast.");
        Handler toastHandler = new Handler(Looper.getMainLooper());
        Runnable toastRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                String message =
                    ResourceUtil.getString(mContext, "group_info_changed");
                ECLog.i("GroupInfoProcessor", "showGroupInfoChangedToast message:" + message);
                // An empty resource string shows nothing.
                if (!TextUtils.isEmpty(message))
                {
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

    /**
     * Variant for incrementally added groups: downloads details for all of them with no version
     * check and saves them with their group types.
     */
    private int fetchAndUpdateDetailInfoOfGroupList(
        ArrayList<GroupBasicInfo> addGroupBasicInfoList)
    {
        ArrayList<GroupDetailInfo> groupDetailList =
            new ArrayList<GroupDetailInfo>();
        ArrayList<String> groupDNArray = new ArrayList<String>();
        ArrayList<Integer> groupTypeArray = new ArrayList<Integer>();

        ECLog.i("GroupInfoProcessor",
            "fetchAndUpdateDetailInfoOfGroupList, addGroupBasicInfoList.size() = "
                + addGroupBasicInfoList.size());
        try
        {
            groupDNArray.clear();

            // DNs and types are collected in the same order so the save can pair them.
            for (int i = 0; i < addGroupBasicInfoList.size(); i++)
            {
                groupDNArray.add(addGroupBasicInfoList.get(i).getGroupDN());
                groupTypeArray.add(addGroupBasicInfoList.get(i).getGroupType());
            }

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

    /**
     * Member download for two lists: groupsFull fetched in full, groupsIncrement fetched
     * incrementally from the matching GMEtagList entries. Without member delta capability, or when
     * the UIS address changed, both lists are merged and fetched in full. The full result wins
     * when both fail.
     */
    public int getGroupMembersByGroupList(ArrayList<String> groupsFull,
        ArrayList<String> groupsIncrement, ArrayList<String> GMEtagList)
    {
        String functionName = "getGroupMembersByGroupList";
        int errorCodeFull = 0, errorCodeIncrement = 0;
        
        boolean bGroupMemberDeltaCapability = checkHasGroupMemberDeltaCapability();
        boolean bUISIPChanged=checkUISIPchanged();
        ECLog.i("GroupInfoProcessor",functionName+",GroupMemberDeltaCapability:"+bGroupMemberDeltaCapability+",ipChanged:"+bUISIPChanged);
        // The merged list may contain a DN twice if it was in both inputs.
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
            // Delta path: full and incremental requests run one after the other.
            if (groupsFull != null && groupsFull.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", functionName+",full request addGroupDnList:" + IoUtils.getConfusedText(groupsFull.toString()));
                errorCodeFull = fetchAndUpdateMembersOfGroupListFull(groupsFull);
            }

            // The incremental call is gated on GMEtagList, not groupsIncrement; the two are read
            // together by index.
            if (GMEtagList != null && GMEtagList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", functionName+",increment request updateGroupDnList:" + IoUtils.getConfusedText(groupsIncrement.toString()) + ",GMEtagList:" + IoUtils.getConfusedText(GMEtagList.toString()));
                errorCodeIncrement = fetchAndUpdateMembersOfGroupListIncrement(groupsIncrement, GMEtagList);
            }
        }
        
        // Full errors take priority over incremental ones.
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

    /**
     * Reads the stored group delta capability flag.
     */
    private boolean checkHasGroupDeltaCapability()
    {
        return getCapabilityFromDb("gproperty_group_delta_capability");
    }

    /**
     * Reads the stored member delta capability flag.
     */
    private boolean checkHasGroupMemberDeltaCapability()
    {
        return getCapabilityFromDb(
            "gproperty_group_member_delta_capability");
    }

    /**
     * Full member download: clears the stored GMEtag version of each group, then downloads. Groups
     * the server flags for another download are fetched again by recursion, and that result
     * replaces the first one. A null or empty list returns 0 without a request.
     */
    public int fetchAndUpdateMembersOfGroupListFull(
        ArrayList<String> groupIdList)
    {
        int errorCode = 0;
        if (groupIdList != null && groupIdList.size() > 0)
        {
            ECLog.i("GroupInfoProcessor",
            		"fetchAndUpdateMembersOfGroupListFull,groupIdList size:" + groupIdList.size());

            // One empty tag per group, in the same order.
            ArrayList<String> GMEtagVersionList = new ArrayList<String>();
            for (int i = 0; i < groupIdList.size(); i++)
            {
                GMEtagVersionList.add("");// 全量下载前GMEtag置空
            }
            EcontactFactory.getInstance().getGroupInfoDb()
                .saveGroupGMEtagVersionsToDb(mContentResolver, groupIdList,
                    GMEtagVersionList);// 写入数据库

            // Filled by the client with groups to fetch again.
            ArrayList<String> needReDownGroupDnList = new ArrayList<String>();
            errorCode = fetchAndUpdateMembersOfGroupList(groupIdList,
                needReDownGroupDnList);
            ECLog.i("GroupInfoProcessor",
            		"fetchAndUpdateMembersOfGroupListFull,needReDownGroupDnList size:" + needReDownGroupDnList.size());
            if (needReDownGroupDnList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor",
                		 "fetchAndUpdateMembersOfGroupListFull,FULL download needReDownGroupDnList'members again:"+ IoUtils.getConfusedText(needReDownGroupDnList.toString()));
                
                // Recursion continues while the server keeps flagging groups.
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

    /**
     * Incremental member download from the given GMEtags. 206 means the server wants full data, so
     * all groups are fetched in full. Otherwise flagged groups are fetched in full, and groups
     * flagged for another incremental pass are retried by recursion when the DN and tag lists pair
     * up.
     */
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
            // The full download replaces the 206 code with its own result.
            ECLog.i("GroupInfoProcessor",
                "206 errorCode, FULL download groupIdList'members again");
            errorCode = fetchAndUpdateMembersOfGroupListFull(groupIdList);
        }
        else
        {
            int errorCodeFull = 0, errorCodeIncrement = 0;

            // Groups the server could not serve incrementally are fetched in full.
            if (needFullDownGroupDnList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor",
                    "FULL download needFullDownGroupDnList'members again:size is "
                        + needFullDownGroupDnList.size() + ", "
                        + IoUtils.getConfusedText(needFullDownGroupDnList.toString()));
                errorCodeFull = fetchAndUpdateMembersOfGroupListFull(
                    needFullDownGroupDnList);
            }

            // A second incremental pass needs equal, non-empty DN and tag lists.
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

            // The full result wins over the incremental one; if both succeed the first request's
            // result stands.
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

    /**
     * Sends one incremental request; the client fills the member list and the three follow-up
     * lists. On success the UIS address is recorded and only members of groups not flagged for
     * follow-up are saved.
     */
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

            // Saving happens only on success; follow-up lists are still returned to the caller
            // through the arguments.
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

    /**
     * Drops groups flagged for re-download or full download, whose members come in a later
     * request. Null inputs count as empty.
     */
    private ArrayList<GroupMembersInfo> getGroupMembersNeedSaveList(
        ArrayList<GroupMembersInfo> groupMembersInfoList,
        ArrayList<String> needFullDownGroupDnList,
        ArrayList<String> needReDownGroupDnList)
    {
        ArrayList<GroupMembersInfo> groupMembersNeedSaveList = new ArrayList<GroupMembersInfo>();
        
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
            // Re-download takes precedence in the log, but both flags lead to the same skip.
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

    /**
     * Null entries are skipped.
     */
    private ArrayList<String> getGroupDnList(ArrayList<GroupBasicInfo> list)
    {   
        ArrayList<String> groupDnList = new ArrayList<String>();
        if (null != list && list.size() > 0)
        {
            for (GroupBasicInfo groupBasicIncrementInfo : list) {
                if (groupBasicIncrementInfo != null)
                    groupDnList
                            .add(groupBasicIncrementInfo.getGroupDN());
            }
        }
        return groupDnList;
    }

    /**
     * Reads the comma-separated "GMEtag" extra; null when absent or empty, which selects the
     * non-GMEtag paths in handleInfoChange.
     */
    private ArrayList<String> getUpdateGroupMemberGMEtagsFromIntent(Intent intent)
    {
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

        StringTokenizer s = new StringTokenizer(gmeTags,
            ",", false);
        while (s.hasMoreElements())
        {
            GMEtagsList.add(s.nextToken());
        }
        ECLog.i("GroupInfoProcessor", "GMEtagsList = " + GMEtagsList.toString());
        
        return GMEtagsList;
    }

    /**
     * Without member delta capability: fetches in full each server group whose stored member flag
     * differs from the server's member update id. Groups not in the DN list are skipped. Example:
     * an added group with flag -1 and server id 4 is fetched.
     */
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
                    // Integer compared with int unboxes, so values are compared, not references.
                    if (grpMemberUpdateFlagsInDb.get(j) != grpBasicInfoList
                            .get(i).getGroupMemberUpdateId()) {
                        groupDNArray.add(grpBasicInfoList.get(i).getGroupDN());
                    }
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

    /**
     * With member delta capability: for each server group in the DN list, a changed UIS address,
     * an empty stored tag or an empty server tag means a full fetch; a different tag means an
     * incremental fetch from the stored tag; equal tags mean nothing to do.
     */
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

        // Read once for the whole list.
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
                    // After a UIS change every listed group is fetched in full.
                    if (ipChanged) {
                        addArray.add(groupBasicInfo.getGroupDN());
                    } else {
                        String GMEtagVersionInDb = hasMemberGroupGmetagsInDb
                                .get(j);
                        String GMEtag = groupBasicInfo.getGMEtag();
                        // Empty stored tags come from groups just added by the caller or cleared
                        // before a full download.
                        if (TextUtils.isEmpty(GMEtagVersionInDb)) {
                            addArray.add(groupBasicInfo.getGroupDN());
                        }else if(TextUtils.isEmpty(GMEtag)){
                            addArray.add(groupBasicInfo.getGroupDN());
                        } else if (!GMEtag.equals(GMEtagVersionInDb)) { // 增量
                            // The stored tag is the base of the incremental request.
                            updateArray.add(groupBasicInfo.getGroupDN());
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

        return getGroupMembersByGroupList(addArray, updateArray,
                updateGMEtagArray);
    }
    
    /**
     * 检查是否需要下载本群的群成员
     * 1.不支持群成员增量下载时,版本号与opid不一致,需要下载
     * 2.本地GMEtagVersion为空,需要下载
     * 3.本地GMEtag为空,需要下载
     * 4.GMEtag和GMEtagVersion不相等,需要增量下载
     * @param groupDn 待判断的群组
     * @param needDownloadGroupDnList 需要下载群成员的群组列表
     * @param needGMEtagsList 需要增量下载的群组GMEtagVersion列表
     * @return true 需要下载 false 不需要下载
     */
    public boolean needDownloadGroupMembers(final String groupDn, final ArrayList<String> needDownloadGroupDnList, final ArrayList<String> needGMEtagsList)
    {
        Cursor groupInfo = null;
        
        try
        {
            final String[] projection = { "group_number", "group_member_version", "group_member_opid", "gmetag_version", "gmetag" };
            final String selection = "group_number = ?";
            String groupId = "";
            groupInfo = mContext.getContentResolver().query(EContactsContract.Groups.CONTENT_URI, projection, selection, new String[] { groupDn }, null);
            
            // No stored row: returns true without queuing the group, so the caller's list stays
            // empty and nothing is downloaded.
            if (groupInfo == null || groupInfo.getCount() == 0)
            {
                ECLog.i("GroupInfoProcessor", "needDownloadGroupMembers : cursor is null or size  is 0. retrun false");
                return true;
            }
            
            // 判断该群是否需要下载群员
            groupInfo.moveToFirst();
            
            groupId = groupInfo.getString(groupInfo.getColumnIndex("group_number"));
            
            // 从数据库中获取GMEtagVersion
            String GMEtagVersion = groupInfo.getString(groupInfo.getColumnIndex("gmetag_version"));
            
            // 从数据库中获取GMEtag
            String GMEtag = groupInfo.getString(groupInfo.getColumnIndex("gmetag"));
            
            ECLog.i("GroupInfoProcessor", "needDownloadGroupMembers : GMEtagVersion is " + GMEtagVersion + " GMEtag is " + GMEtag);
            
            int versionInDB = groupInfo.getInt(groupInfo.getColumnIndex("group_member_version"));
            int groupMemberOPId = groupInfo.getInt(groupInfo.getColumnIndex("group_member_opid"));
            ECLog.i("GroupInfoProcessor", "needDownloadGroupMembers : versionInDB is " + versionInDB + " groupMemberOPId is " + groupMemberOPId);
            
            // 不支持群成员增量下载时，比较版本号和opid
            boolean hasGroupMemberDeltaCapability = checkHasGroupMemberDeltaCapability();
            if (hasGroupMemberDeltaCapability == false)
            {
                // Equal version and operation id mean the stored members are current.
                if (versionInDB == groupMemberOPId)
                {
                    return false;
                }
                
                else
                {
                    needDownloadGroupDnList.add(groupId);
                    return true;
                }
            }
            
            // 本地GMEtagVerion 为空,则添加到需要下载群员列表中
            if (TextUtils.isEmpty(GMEtagVersion))
            {
                needDownloadGroupDnList.add(groupId);
                return true;
            }
            
            // 本地GMEtag 为空,则添加到需要下载群员列表中
            if (TextUtils.isEmpty(GMEtag))
            {
                needDownloadGroupDnList.add(groupId);
                return true;
            }
            
            // Stored tag and version differ: the group is queued for an incremental request.
            if (!GMEtag.equals(GMEtagVersion))
            {
                // GMEtagVersion和GMEtag不一致，需要增量请求
                needDownloadGroupDnList.add(groupId);
                needGMEtagsList.add(GMEtagVersion);
                ECLog.i("GroupInfoProcessor", "GMEtag not equal GMEtagVersion, will increment request");
                return true;
            }
            else
            {
                ECLog.i("GroupInfoProcessor", "GMEtag is equal with GMEtagVersion, don't request");
            }
        }
        catch (IllegalArgumentException ex)
        {
            ECLog.e("GroupInfoProcessor", "exception caught in getGroups, is " + Arrays.toString(ex.getStackTrace()));
            return true;
        }
        finally
        {
            if (groupInfo != null)
            {
                groupInfo.close();
            }
        }
        return false;
    }
    
    /**
     * Arms the member retry alarm unless the code is 0 or 207. A positive retryCount continues an
     * existing retry sequence; 0 starts a new one.
     */
    public void checkStartGroupMembersAlarm(int errorCode, int retryCount)
    {
        ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartGroupMembersAlarm, errCode=" + errorCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)"
                + "/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)"
                + "/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)"
                + "/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others] nowRetryCount="
                + retryCount);
        if (errorCode == 0)
        {
            ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartGroupMembersAlarm, errCode is 0(OK), dont't FailureRetry");
            return;
        }
        else if (errorCode == 207)
        {
            ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartGroupMembersAlarm, errCode is 207(Member download is not supported), dont't FailureRetry");
            return;
        }
        
        // 存储群成员下载失败数据
        FailureRetryDataManager.setNeedGroupMembersFailRetry();
        // The retry data flag is set before the alarm is started.
        FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(mContext);
        if (retryCount > 0)
        {
            failureRetryAlarm.startGroupMembersFailureRetryAlarmAgain(retryCount);
        }
        else
        {
            failureRetryAlarm.startGroupMembersFailureRetryAlarm();
        }
    }
    
    /**
     * Starts a new sequence.
     */
    public void checkStartGroupMembersAlarm(int errorCode)
    {
        checkStartGroupMembersAlarm(errorCode, 0);
    }
    
    /**
     * 推送处理失败时，按推送类型存储重试数据并启动失败重试定时器
     * @param errorCode 处理结果码，0表示成功
     * @param intent 推送的intent，其中type表示推送类型
     */
    private void checkStartFailureRetryAlarmForPush(int errorCode, Intent intent)
    {
        // Types 5 and 6 arm nothing.
        int updateType = intent.getIntExtra("type", -1);
        
        ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartFailureRetryAlarmForPush, updateType=" + updateType + ", errCode=" + errorCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)"
                + "/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)"
                + "/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)"
                + "/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
        if (errorCode != 0)
        {
            FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(mContext);
            switch (updateType)
            {
                // Type 1 stores the pushed GEtag so the retry can repeat the same list fetch.
                case 1:
                    String sGEtagPush = intent.getStringExtra("GEtag");
                    // 存储拉取群列表数据
                    FailureRetryDataManager.setPushGroupListFailRetry(sGEtagPush);
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                // Member pushes carry their own retry count so repeated failures continue one
                // sequence.
                case 3:
                    // 存储群成员拉取下载数据
                    int nowRetryCount = intent.getIntExtra("retrycount", 0);
                    checkStartGroupMembersAlarm(errorCode, nowRetryCount);
                    break;
                // Type 2 stores the group DNs whose attributes must be fetched again.
                case 2:
                    // 存储群拉取群名片数据
                    List<String> groupIdList = getUpdateGroupIdListFromIntent(intent);
                    FailureRetryDataManager.setPushGroupAttributeFailRetry(groupIdList);
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                // Type 4 needs no data beyond the flag.
                case 4:
                	// 存储普通扫群
                    FailureRetryDataManager.setPushScaningGroupListFailRetryData();
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                // Type 7 stores cluster DNs and modify ids, read the same way as the handler read
                // them.
                case 7:
                	// 存储cluster群组数据
                	ArrayList<String> clusterDnRiggerLowUsageList = getClusterColumnListFromIntent(intent, 0);
                	ArrayList<String> clusterModifyIdLowUsageList = getClusterColumnListFromIntent(intent, 2);
                	FailureRetryDataManager.setPushClusterGroupFailRetryData(clusterDnRiggerLowUsageList, clusterModifyIdLowUsageList);
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                default:
                    break;
            }
        }
        else
        {
            ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartFailureRetryAlarmForPush ,code is success, don't retry");
        }
    }
    
    /**
      * 增量拉取群组后，处理新增群组所属的cluster
      * @param addGroupBasicInfoList 新增的群组信息列表
      */
    private void handleClusterForIncrementGroupResp(ArrayList<GroupBasicInfo> addGroupBasicInfoList)
    {
        // For each group added by an incremental update: links it to each cluster already stored,
        // queues unknown clusters for a server fetch, and puts groups without a usable cluster
        // list into the default cluster. A cluster list whose length differs from its sort list
        // counts as unusable. Groups already linked in the cluster member table are left alone,
        // and implicit flags are recomputed when anything was inserted.
        if (addGroupBasicInfoList != null && addGroupBasicInfoList.size() > 0)
        {
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp addGroupBasicInfoList.size() = " + addGroupBasicInfoList.size());
            ArrayList<String> groupDnListNoCluster = new ArrayList<String>();
            ArrayList<ClusterMembersInfo> needSaveClusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
            ArrayList<String> noExistClusterDnList = new ArrayList<String>();
            ArrayList<String> clusterDnListInDb = EcontactFactory.getInstance().getGroupInfoDb().getClusterDnListFromDb(mContentResolver);
            if (clusterDnListInDb == null)
            {
                clusterDnListInDb = new ArrayList<String>();
            }
            
            for (GroupBasicInfo groupBasicInfo : addGroupBasicInfoList)
            {
                String groupDN = groupBasicInfo.getGroupDN();
                List<String> incrementClusterDnList = groupBasicInfo.getIncrementClusterDnList();
                if (incrementClusterDnList == null)
                {
                    incrementClusterDnList = new ArrayList<String>();
                }
                List<String> incrementClusterSortList = groupBasicInfo.getIncrementClusterSortList();
                if (incrementClusterSortList == null)
                {
                    incrementClusterSortList = new ArrayList<String>();
                }
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,  groupDN=" + IoUtils.getConfusedText(groupDN) + " , incrementClusterDnList.size() = "
                        + incrementClusterDnList.size() + " , incrementClusterDnList = " + IoUtils.getConfusedText(incrementClusterDnList.toString())
                        + " , incrementClusterSortList.size() = " + incrementClusterSortList.size() + " , incrementClusterSortList = "
                        + IoUtils.getConfusedText(incrementClusterSortList.toString()));
                // No cluster list: the group goes to the default cluster.
                if (incrementClusterDnList.size() > 0)
                {
                    // Example: clusters [C1, C2] with sorts ["3"] do not pair, so the group goes
                    // to the default cluster.
                    if (incrementClusterDnList.size() == incrementClusterSortList.size())
                    {
                        for (int i = 0; i < incrementClusterDnList.size(); i++)
                        {
                            String incrementClusterDn = incrementClusterDnList.get(i);
                            String incrementClusterSort = incrementClusterSortList.get(i);
                            // A known cluster gets a new link row for this group.
                            if (incrementClusterDn != null && clusterDnListInDb.contains(incrementClusterDn))
                            {
                                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,  this clusterDn is exist in DB. incrementClusterDn="
                                        + IoUtils.getConfusedText(incrementClusterDn));
                                ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                                clusterMembersInfo.setClusterDN(incrementClusterDn);
                                clusterMembersInfo.setGroupDN(groupDN);
                                if (incrementClusterSort != null)
                                {
                                    // A sort value that does not parse becomes 0; a null one
                                    // leaves the sort flag unset.
                                    Long sortFlagLong = Long.valueOf(0);
                                    try
                                    {
                                        sortFlagLong = Long.parseLong(incrementClusterSort);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        ECLog.e("GroupInfoProcessor", "NumberFormatException exception:" + e.getMessage());
                                    }
                                    clusterMembersInfo.setGroupSortFlag(sortFlagLong);
                                }
                                needSaveClusterMembersInfoList.add(clusterMembersInfo);
                            }
                            else
                            {
                                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,  this clusterDn is not exist in DB. incrementClusterDn="
                                        + IoUtils.getConfusedText(incrementClusterDn));
                                noExistClusterDnList.add(incrementClusterDn);
                            }
                        }
                    }
                    else
                    {
                        groupDnListNoCluster.add(groupDN);
                    }
                }
                else
                {
                    groupDnListNoCluster.add(groupDN);
                }
            }
            
            boolean isNeedProcessImplicitECluster = false;
            // Groups already in the cluster member table keep their current links.
            ArrayList<String> groupDnExistInClusterMemberDb = EcontactFactory.getInstance().getGroupInfoDb().getGroupDnListExistInClusterMemberDb(mContentResolver);
            if (needSaveClusterMembersInfoList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,saveClusterMembersListToDb  needSaveClusterMembersInfoList.size=" + needSaveClusterMembersInfoList.size());
                // Removes link rows for such groups before the insert.
                if (groupDnExistInClusterMemberDb != null && groupDnExistInClusterMemberDb.size() > 0)
                {
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDnExistInClusterMemberDb size=" + groupDnExistInClusterMemberDb.size() + ","
                            + IoUtils.getConfusedText(groupDnExistInClusterMemberDb.toString()));
                    Iterator<ClusterMembersInfo> iterator = needSaveClusterMembersInfoList.iterator();
                    String groupDN;
                    while (iterator != null && iterator.hasNext())
                    {
                        ClusterMembersInfo clusterMembersInfo = iterator.next();
                        groupDN = null;
                        if (clusterMembersInfo != null)
                        {
                            groupDN = clusterMembersInfo.getGroupDN();
                        }
                        if (groupDN != null && groupDnExistInClusterMemberDb.contains(groupDN))
                        {
                            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDN[" + IoUtils.getConfusedText(groupDN)
                                    + "] exist in cluster member table,it belong to some cluster,so don't save this groupdn to cluster_member table");
                            iterator.remove();
                        }
                    }
                }
                // Marks that implicit flags need recomputing.
                EcontactFactory.getInstance().getGroupInfoDb().addClusterMembersListToDb(mContentResolver, needSaveClusterMembersInfoList);
                isNeedProcessImplicitECluster = true;
            }
            
            // Clusters unknown locally are fetched from the server, which also stores their
            // members.
            if (noExistClusterDnList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,fetchAndUpdateGroupOrClusterList  noExistClusterDnList.size=" + noExistClusterDnList.size());
                ArrayList<String> clusterModifyIdList = new ArrayList<String>();
                for (int i = 0; i < noExistClusterDnList.size(); i++)
                {
                    clusterModifyIdList.add("0");
                }
                // "0" placeholders only fill the modify id list, which
                // fetchAndUpdateGroupOrClusterList logs; its result is not checked here.
                fetchAndUpdateGroupOrClusterList(noExistClusterDnList, clusterModifyIdList);
            }
            
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDnListNoCluster.size=" + groupDnListNoCluster.size());
            // Groups without a usable cluster list go to the default cluster unless already
            // linked.
            if (groupDnListNoCluster.size() > 0)
            {
                if (groupDnExistInClusterMemberDb != null && groupDnExistInClusterMemberDb.size() > 0)
                {
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDnExistInClusterMemberDb size=" + groupDnExistInClusterMemberDb.size() + ","
                            + IoUtils.getConfusedText(groupDnExistInClusterMemberDb.toString()));
                    Iterator<String> iterator = groupDnListNoCluster.iterator();
                    String groupDN;
                    while (iterator != null && iterator.hasNext())
                    {
                        groupDN = iterator.next();
                        if (groupDN != null && groupDnExistInClusterMemberDb.contains(groupDN))
                        {
                            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDN[" + IoUtils.getConfusedText(groupDN)
                                    + "] exist in cluster member table,it belong to some cluster,so don't save this groupdn to cluster_member table");
                            iterator.remove();
                        }
                    }
                }
                if (groupDnListNoCluster.size() > 0)
                {
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,insertGroupToDefaultCluster  groupDnListNoCluster.size=" + groupDnListNoCluster.size());
                    // Adds to the default cluster without deleting other clusters, unlike the
                    // full-download paths.
                    EcontactFactory.getInstance().getGroupInfoDb().addGroupToDefaultCluster(mContentResolver, groupDnListNoCluster);
                    isNeedProcessImplicitECluster = true;
                }
            }
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp isNeedProcessImplicitECluster = " + isNeedProcessImplicitECluster);
            // Recomputes implicit flags from stored data once, after all inserts.
            if (isNeedProcessImplicitECluster)
            {
                EcontactFactory.getInstance().getGroupInfoDb().processImplicitECluster(mContentResolver);
            }
        }
        else
        {
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp addGroupBasicInfoList.size() = 0");
        }
        ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp end");
    }
    
    /** 
     * BTrunc模式下，把群UDC返回的群列表中开头的国家码去掉
     * @param scanGroupListFromUDC 群UDC返回的群列表
     * @return 去掉国家码之后的群列表
     */
    private ArrayList<String> getScanGroupListFromUdcNoCountryCode(ArrayList<String> scanGroupListFromUDC)
    {
        // 去掉国家码之后的群列表
        ArrayList<String> udcScanGroupExistNoCC = new ArrayList<String>();
        // Null or empty input returns a new empty list. In btrunc mode the country code is removed
        // only when it starts the DN, and null entries become empty strings; in other modes the
        // input list itself is returned. Example: with code "CC", "CC1001" becomes "1001" and
        // "9CC" stays.
        if (scanGroupListFromUDC != null && scanGroupListFromUDC.size() > 0)
        {
            if (TDUtils.isBtruncMode())
            {
                // 进行国家码清洗处理
                String cc = CommonUnit.getInstance().getCountryCode();
                String groupDN;
                for (String udcScanGroupExist : scanGroupListFromUDC)
                {
                    groupDN = udcScanGroupExist != null ? udcScanGroupExist : "";
                    // A null country code leaves every DN as it is.
                    if (cc != null && groupDN.indexOf(cc) == 0)
                    {
                        // 如果是国内群，把开头的国家码清洗掉
                        groupDN = groupDN.substring(cc.length());
                        udcScanGroupExistNoCC.add(groupDN);
                    }
                    else
                    {
                        // 如果是国外群或者cc为null，不做清洗
                        udcScanGroupExistNoCC.add(groupDN);
                    }
                }
            }
            else
            {
                // Same list instance, not a copy.
                udcScanGroupExistNoCC = scanGroupListFromUDC;
            }
        }
        return udcScanGroupExistNoCC;
    }

    /**
     * 保存UDC的当前群组到本地
     *
     * @param context
     * @param scanGroupDownload
     */
    private void saveUDCCurrentGroupToLocal(Context context, ScanGroupDownloadProtocol scanGroupDownload) {
        // A null protocol stores a null current group.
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
        // Clears the stored UDC current group; process() does this before each login download.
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
        // Stores a scan list without contacting the server. The switch value is the reported or
        // locally stored switch when the capability flag is set, else null. Returns 0 whatever the
        // save results.
        ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, scanGroupList : " + IoUtils.getConfusedText(scanGroupListOnUDCorDB) + " , isScanSwitchCap : " + IoUtils.getConfusedText(String.valueOf(scanSwitchOpCap)) + " , isScanSwitchReport : " + IoUtils.getConfusedText(String.valueOf(scanGroupOpCap)) + " , isScanSwitchOn : " + IoUtils.getConfusedText(String.valueOf(bScanSwitchOn)));
        /** 扫描群开关处理 start **/
        String scanSwitchConfigValue = null;
        // The handler always passes true, so the value comes from the report when present, else
        // from the database.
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

        // Country code prefixes are removed in btrunc mode only.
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
            scanGroupListKeepGroupExistLocalForBtrunc = getScanGroupListOnlyKeepGroupExistLocalForBtrunc(scanGroupListNoCC);
            EcontactFactory.getInstance().getGroupInfoDb()
                    .saveScanGroupListToBtruncDb(mContext.getContentResolver(), scanGroupListKeepGroupExistLocalForBtrunc);
            ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, saveScanGroupListToBtruncDb");
        }

        // 保存扫描群开关信息
        boolean result = EcontactFactory.getInstance().getGroupInfoDb()
                .saveScanGroupSwitchToDb(mContext.getContentResolver(), scanSwitchConfigValue);
        // When the switch cannot be saved, updateScanGroupSwitchToDb runs instead.
        if (result) {
            ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, saveScanGroupSwitchToDb result is true");
        } else {
            ECLog.i("GroupInfoProcessor", "editScanGroupsInLocal, saveScanGroupSwitchToDb result is false, updateScanGroupSwitchToDb");
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContext.getContentResolver());
        }

        // Same toast rule as downloadScaningGroup: btrunc snapshot in btrunc mode, normal snapshot
        // otherwise.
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

        // The handler forwards this 0 to the edit callback.
        return 0;
    }
    /**
     * Keeps scan DNs present in the local group table, in input order; empty entries are dropped.
     * With no local groups the result is empty, so every scan group is removed.
     */
    private ArrayList<String> getScanGroupListOnlyKeepGroupExistLocal(ArrayList<String> scanGroupListFromUdc) {
        ArrayList<String> udcScanGroupExistInLocalList = new ArrayList<String>();
        ArrayList<String> groupDnListLocal = EcontactFactory.getInstance().getGroupInfoDb()
                .getGrpdnFromDb(mContentResolver);
        // Local groups are read once; each scan DN is a linear search in that list.
        if (null != groupDnListLocal && groupDnListLocal.size() > 0) {
            ECLog.i("GroupInfoProcessor", "getScanGroupListOnlyKeepGroupExistLocal : scanGroupListFromUdc.size is " + scanGroupListFromUdc.size() + ", groupDnListLocal.size is " + groupDnListLocal.size());
            for (String scanGroupDnFromUdc : scanGroupListFromUdc) {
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
        // Same filter against the btrunc group table.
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
        // Normal tables first, then the btrunc tables in PoC mode.
        handleClusterForIncrementGroupResp(addGroupBasicInfoList);

        if(isBtruncPoCMode){//如果是isBtruncPoCMode,需要加入cluster_members表
            handleClusterForIncrementGroupRespInBtruncPOC(addGroupBasicInfoList);
        }
    }
    private void handleClusterForIncrementGroupRespInBtruncPOC(ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        // Btrunc counterpart of handleClusterForIncrementGroupResp. Group DNs get the country code
        // in front before they are linked or compared, matching the form the btrunc cluster member
        // table holds; unknown clusters are fetched through
        // fetchAndUpdateBtruncGroupOrClusterList.
        if(addGroupBasicInfoList != null &&addGroupBasicInfoList.size()>0){
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC addGroupBasicInfoList.size() = " + addGroupBasicInfoList.size());
            final ArrayList<String> groupDnListNoCluster = new ArrayList<String>(); //无cluster关联的群组
            final ArrayList<ClusterMembersInfo> needSaveClusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
            final ArrayList<String> noExistClusterDnList = new ArrayList<String>();// group表中cluster不存在的
            ArrayList<String> clusterDnListInDb = EcontactFactory.getInstance().getGroupInfoDb().getBtruncClusterDnListFromDb(mContentResolver);
            if (clusterDnListInDb == null) {
                clusterDnListInDb = new ArrayList<String>();
            }
            // Read once for all added groups.
            final String countryCode = CommonUnit.getInstance().getCountryCode();
            for (GroupBasicInfo groupBasicInfo : addGroupBasicInfoList) {
                String groupDN = groupBasicInfo.getGroupDN();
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
            // Btrunc member table DNs, compared in their country-code form.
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
                isNeedProcessImplicitECluster = true; //插入新的cluster信息才处理
            }

            // group表中cluster不存在的
            if(noExistClusterDnList.size() > 0){
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,fetchAndUpdateGroupOrClusterList  noExistClusterDnList.size="+ noExistClusterDnList.size());
                final ArrayList<String> clusterModifyIdList = new ArrayList<String>();
                for (int i = 0; i < noExistClusterDnList.size(); i++) {
                    clusterModifyIdList.add("0");
                }
                // Placeholders only; the btrunc fetch logs modify ids without using them, and its
                // result is not checked.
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
                if(groupDnListNoCluster.size() > 0){
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC ,insertGroupToDefaultCluster  groupDnListNoCluster.size="+ groupDnListNoCluster.size());
                    // Adds to the btrunc default cluster without deleting other clusters.
                    EcontactFactory.getInstance().getGroupInfoDb().addBtruncGroupToDefaultCluster(mContentResolver,groupDnListNoCluster);
                    isNeedProcessImplicitECluster = true;//加入默认cluster信息才处理
                }
            }
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupRespInBtruncPOC isNeedProcessImplicitECluster = " + isNeedProcessImplicitECluster);
            // Recomputes btrunc implicit flags once, after all inserts.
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
        // Posts the scan-group-changed toast to the main looper and reuses toastScanList.
        ECLog.i("GroupInfoProcessor", "toastScanGroupChangedMessage.");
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
