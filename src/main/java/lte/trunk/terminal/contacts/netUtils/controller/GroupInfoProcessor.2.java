package lte.trunk.terminal.contacts.netUtils.controller;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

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

public class GroupInfoProcessor extends AbstractGroupInfoProcessor {
	
	private boolean isBtruncPoCMode = false;

	private Toast toastGroupList;

	private Context mContext;

	private ContentResolver mContentResolver;

	private EGroupRadioManager mEGroupRadioManager;

	private int handleUserLogIn() {
        ECLog.i("GroupInfoProcessor",
            "handleUserECLogIn_new.");

        // PoC mode is sampled once here and gates every Btrunc database write below, while the
        // toast branches re-read TDUtils.isBtruncMode() and pocOnAir() at the time they run.
        isBtruncPoCMode = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
        ECLog.i("GroupInfoProcessor", "handleUserLogIn, isBtruncMode:" + TDUtils.isBtruncMode() +
            ", isBtruncPoCMode:" + isBtruncPoCMode);
        
		// Every return after this point is preceded by exactly one setDbUpdateDone(). On the
		// member download paths it is called at 232, before the download starts, so the group
		// database is reported ready while members are still loading.
		setDbUpdating();

		// 与服务器交互，获取用户所在组的列表
		ArrayList<ClusterInfo> clusterInfoList = new ArrayList<ClusterInfo>();
		ArrayList<ClusterMembersInfo> clusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
		ArrayList<GroupBasicInfo> groupBasicInfoList = new ArrayList<GroupBasicInfo>();
		int errCode = fetchBasicInfoOfGroupList(clusterInfoList,
				clusterMembersInfoList, groupBasicInfoList);
		if (errCode != 0) {
			ECLog.i("GroupInfoProcessor",
					"handleUserECLogIn, fetchBasicInfoOfGroupList return err. return.");
            setDbUpdateDone();

            if (TDUtils.isBtruncMode()) {
                startBtruncEGroupUpdateService();
            }
			return errCode;
		}
			
		// Both snapshots must be taken before saveGroupBasicInfoListToDb overwrites the table. The
		// change toast compares against them, and grpnumInDb being empty is what selects the full
		// member download later.
		ArrayList<Integer> grpDetailInfoUpdateFlagsInDb = getGrpDetailInfoUpdateFlagsFromDb(groupBasicInfoList);
		ArrayList<String> grpnumInDb = getGrpdnFromDb();
			
		// 更新数据库
		// 更新组列表
		saveGroupBasicInfoListToDb(groupBasicInfoList);

        // This stays null unless PoC mode was on at login. Only then does it hold the Btrunc group
        // numbers read before the Btrunc save.
        ArrayList<String> btruncGrpnumInDb = null;
        if (isBtruncPoCMode)
        {
            btruncGrpnumInDb = EcontactFactory.getInstance().getGroupInfoDb().
                getBtruncGrpdnFromDb(mContentResolver);
            ECLog.i("GroupInfoProcessor", "handleUserECLogIn, saveBtruncGroupBasicInfoListToDb.");
            EcontactFactory.getInstance().getGroupInfoDb().
                saveBtruncGroupBasicInfoListToDb(mContentResolver, groupBasicInfoList);
        }
		// 更新 ECLUSTER
		if (clusterInfoList.size() > 0) {
			processImplicitECluster(clusterInfoList, clusterMembersInfoList,
					groupBasicInfoList);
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
                // Every Btrunc cluster row is removed except those whose ecluster_dn is "0". All
                // groups from the server are then added to the default Btrunc cluster.
                String selection = "ecluster_dn != ?";
                int deleted = mContentResolver.delete(EContactsContract.BtruncECluster.
                    CONTENT_URI, selection, new String[] { "0" });
                ECLog.i("GroupInfoProcessor", "handleUserLogIn, deleted btrunc ecluster count is: " + deleted);
                if(EcontactFactory.getInstance().getGroupInfoDb().isNeedMvCurGrpToBtruncDbInfo(mContentResolver))
                {
                    EcontactFactory.getInstance().getGroupInfoDb().
                        insertBtruncDefaultEClusterWithoutCurGrp(mContentResolver);
                }
                ArrayList<String> groupDnList = new ArrayList<String>();
                for(int i = 0; i < groupBasicInfoList.size(); i++ )
                {
                    groupDnList.add(groupBasicInfoList.get(i).getGroupDN());
                }
                EcontactFactory.getInstance().getGroupInfoDb().
                    insertGroupToBtruncDefaultCluster(mContentResolver, groupDnList);
            }
			// The server returned no clusters, so only rows with ecluster_dn "0" are kept, and
			// every fetched group DN is inserted into the default cluster.
			String selection = "ecluster_dn != ?";
			int deleted = mContentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
					selection, new String[] { "0" });
			ECLog.i("GroupInfoProcessor", "handleUserLogIn, deleted ecluster count is: "
					+ deleted);

			if(EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(mContentResolver)){
				EcontactFactory.getInstance().getGroupInfoDb().insertDefaultEClusterWithoutCurGrp(mContentResolver);
			}
			
			ArrayList<String> groupDnList = new ArrayList<String>();
			for( int i = 0; i < groupBasicInfoList.size(); i++ ){
				groupDnList.add(groupBasicInfoList.get(i).getGroupDN());
			}
			EcontactFactory.getInstance().getGroupInfoDb().
				insertGroupToDefaultCluster(mContentResolver, groupDnList);
		}

		// 更新 ECLUSTER MEMBERS
		if (clusterMembersInfoList.size() > 0) {
			saveClusterMembersListToDb(clusterMembersInfoList);
            if (isBtruncPoCMode)
            {
                EcontactFactory.getInstance().getGroupInfoDb().
                    saveBtruncClusterMembersListToDb(mContentResolver, clusterMembersInfoList);
            }
		}

		if (groupBasicInfoList.size() > 0) {

			// 获取各个组的详细信息列表
			errCode = fetchAndUpdateDetailInfoOfGroupList(
					grpDetailInfoUpdateFlagsInDb, groupBasicInfoList);
			if (errCode != 0) {
				ECLog.i("GroupInfoProcessor",
						"handleUserECLogIn, fetchAndUpdateDetailInfoOfGroupList return err. return.");
                setDbUpdateDone();

                if (TDUtils.isBtruncMode()) {
                    startBtruncEGroupUpdateService();
                }
				return errCode;
			}

			// 显示"组信息已经发生变化"
            if (TDUtils.isBtruncMode()) {
                if (mEGroupRadioManager.pocOnAir()) {
                    if (isBtruncGroupInfoChanged(groupBasicInfoList, btruncGrpnumInDb, grpDetailInfoUpdateFlagsInDb)) {
                        // Toast needs a Looper thread, so it is posted to the main looper. The
                        // single toastGroupList is reused so a repeated change updates the shown
                        // toast instead of stacking new ones.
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


            if(TDUtils.isBtruncMode())
			{
                ECLog.i("GroupInfoProcessor", "handleUserLogIn isBtruncMode");
                // download scan group
                errCode = downloadScaningGroup();
                ECLog.i("GroupInfoProcessor", "handleUserLogIn, downloadScaningGroup return code is: " + errCode);
                // A result of 200 counts as success here, the same as 0. Any other code ends the
                // login early.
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
                    // Unlike the Btrunc branch above, this failure path does not start the Btrunc
                    // update service.
                    setDbUpdateDone();
                    return errCode;
                }
            }

			setDbUpdateDone();

            if (TDUtils.isBtruncMode()) {
                startBtruncEGroupUpdateService();
            }

			// 获取各个组的成员列表
 			checkSmallScreenTerminal();
			// Member downloads run under the shared lock from CommonUnit, so they are serialized
			// with any other code that takes the same lock object.
			Object groupMemberLock = CommonUnit.getInstance().getGroupMemberLock();
			synchronized(groupMemberLock) {
				ECLog.i("GroupInfoProcessor", "handleUserLogIn: begin to download group members");
				// The database held no groups before this login, so members are fetched in full
				// for at most 100 groups. Groups of type 255 (broadcast) are skipped and do not
				// count toward the limit. For example, 150 groups with 10 broadcast ones give the
				// first 100 of the remaining 140.
				if( grpnumInDb.size() == 0 ){
					ECLog.i("GroupInfoProcessor", "handleUserECLogIn, no group in db.");

					ArrayList<String> groupDNDownloadList = new ArrayList<String>();
					for( int i = 0; i < groupBasicInfoList.size(); i++ ){
						if( groupBasicInfoList.get(i).getGroupType() != 255 ){
							groupDNDownloadList.add(groupBasicInfoList.get(i).getGroupDN());
							if( groupDNDownloadList.size() == 100 ){
								break;
							}
						}
						else{
							ECLog.i("GroupInfoProcessor", "handleUserECLogIn " + IoUtils.getConfusedText(groupBasicInfoList.get(i).getGroupDN()) + " is broadcast group");
						}
					}
					errCode = fetchAndUpdateMembersOfGroupListFull(groupDNDownloadList);
					if (errCode != 0) {
						ECLog.i("GroupInfoProcessor",
								"handleUserECLogIn, fetchAndUpdateMembersOfGroupList return err. return.");
						checkStartGroupMembersAlarm(errCode);
						// Member failures return 0 because the group list is already saved. The
						// retry is left to the alarm scheduled by checkStartGroupMembersAlarm.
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
					EcontactFactory.getInstance().getGroupInfoDb().
						getHasMemberGrpDNandMemberVersion( mContentResolver, 
								hasMemberGroupDNInDb, 
								hasMemberGroupUpdateFlagsInDb,
								hasGMEtagVersionsInDb);
					ECLog.i("GroupInfoProcessor", "hasMemberGroupDNInDb.size() is " + hasMemberGroupDNInDb.size() + 
							" hasGMEtagVersionsInDb.size() is " + hasGMEtagVersionsInDb.size() +
							" hasMemberGroupUpdateFlagsInDb.size() is " + hasMemberGroupUpdateFlagsInDb.size());

					// Groups that already have members in the database come first. New server
					// groups are appended until 100 in total, each with flag -1 and an empty etag
					// so the three lists stay index-aligned. For example, 95 stored groups leave
					// room for at most 5 new ones, and 100 or more stored groups add none.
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
					// The flags list must line up with the DN list one to one. If it does not, the
					// download is abandoned. errCode here still holds the scan-group result, 0 or
					// 200.
					if( hasMemberGroupUpdateFlagsInDb.size() != hasMemberGroupDNInDb.size() ){
						ECLog.i("GroupInfoProcessor", "hasMemberGroupUpdateFlagsInDb.size() = " + hasMemberGroupUpdateFlagsInDb.size() +
								 "hasMemberGroupDNInDb.size() = " + hasMemberGroupDNInDb.size());
						checkStartGroupMembersAlarm(errCode);
						return 0;
					}
					// With delta capability, members are fetched by GM etag version. Otherwise the
					// full member lists are fetched, checked against the stored update flags.
					if( checkHasGroupMemberDeltaCapability() ){
						errCode = fetchAndUpdateMembersOfGroupListByGMEtag(hasGMEtagVersionsInDb, hasMemberGroupDNInDb, groupBasicInfoList);
					}
					else{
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
            // With no groups returned there is no detail or member download. Only the change toast
            // is shown and the update is marked done.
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
	 * A null intent gives null. A missing "grouplist" extra gives an empty list. StringTokenizer
	 * drops empty tokens, so "a,,b" yields [a, b].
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
	 * Unlike the group list, a missing or empty extra gives null here, not an empty list. Tokens
	 * that are not integers are logged and skipped, so "3,x,5" yields [3, 5].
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
	 * A missing or empty "scangrouplist" gives null.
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

	@Override
	public int process(Intent intent) {
		// The intent must not be null; its action is read without a check.
		String action = intent.getAction();
		if (action == null) {
			ECLog.e("GroupInfoProcessor", "intent without action");
			return -1;
		}
		boolean inner = intent.getBooleanExtra("inner", false);
		ECLog.i("GroupInfoProcessor", "enter process(), action = " + intent.getAction() + ",inner = " + inner);
		// Login intents marked "inner" are ignored and fall through to return 0.
		if (action.equals("lte.trunk.action.USER_LOGIN") && !inner) {
			dbToAdaptServerVision();
			removeUDCCurrentGroupInLocal(mContext);
			int loginCode = handleUserLogIn();
			// The group download is flagged as finished. The finish broadcast is sent only once
			// Utils reports every e-contacts download done, after which the flags are reset.
			Utils.setDownloadFlag("Group");
			if (Utils.isEContactsDownloadFinish) {
				Utils.sendBroadcastWhenDownloadFinish(mContext);
				Utils.setDownloadFlag("Reset");
			}
			return loginCode;
		}
		if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE")) {
			int errCode = handleInfoChange(intent);
			// A failed push update may schedule a retry alarm, depending on errCode and the
			// intent.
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

	private void dbToAdaptServerVision() {
		ECLog.i("GroupInfoProcessor",
				"5.0 or witen start db adapt server version real time :" + SystemClock.elapsedRealtime());
		// The adaptation runs between setDbUpdating and setDbUpdateDone. The DB-ready broadcast is
		// sent whether or not adaptation was needed.
		if (needToAdaptServerVersion()) {
			setDbUpdating();
			dbAdaptServerVersion();
			setDbUpdateDone();
		}
		sendDBReadyBroadcast();
	}

	private void dbAdaptServerVersion() {
		ECLog.i("GroupInfoProcessor", "dbAdaptServerVersion :" + SystemClock.elapsedRealtime());
		ContentValues values = new ContentValues();
		// The null selection applies isAddTel = "remove" to every row of the three number tables.
		values.put("isAddTel", "remove");
		mContentResolver.update(EContactsContract.Groups.GROUP_NUMBER_URI, values, null, null);
		mContentResolver.update(EContactsContract.GroupsMembers.MEMBER_NUMBER_URI, values, null, null);
		mContentResolver.update(EContactsContract.EClusterMembers.ECLUSTERMEMBERS_NUMBER, values, null, null);
	}

}
