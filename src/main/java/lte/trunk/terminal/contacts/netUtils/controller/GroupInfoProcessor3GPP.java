/*
 * Keeps the local group, group-member, cluster and scan-group tables in step with the MCPTT user
 * profile read through CMManager and with SIP group subscriptions, driven by broadcast intents
 * that process dispatches. Login reads the init config into the static GmsUrlInfo and the profile,
 * diffs groups and clusters against the database, then subscribes the affiliated-group list and
 * the group files in batches of 40. Profile updates diff against in-memory copies. Notifies,
 * timeouts, resubscribes and publish results are matched by SIP call id. Dynamic group build,
 * rename, delete and quit go through XcapConnection and report by callback.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.SipCallbackClient;
import lte.trunk.terminal.contacts.netUtils.client.XcapConnection;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo.MemberInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP.GmsUrlInfo;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP.GroupDocInfo;
import lte.trunk.terminal.contacts.utils.PullParserUtil;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;

import org.xmlpull.v1.XmlPullParserException;

public class GroupInfoProcessor3GPP extends AbstractGroupInfoProcessor {
    /**
     * Status values written through setEclusterUpdateStatus around database rewrites: 1
     * (ECLUSTER_UPDATING) before tables change and 0 (ECLUSTER_UPDATE_DONE) after, so the same
     * pair brackets each block of group or cluster writes below.
     */
    private static final int ECLUSTER_UPDATE_DONE = 0;

    private static final int ECLUSTER_UPDATING = 1;

    public static final String TYPE_GROUP_DOWNLOAD = "groupinfo";

    public static final String TYPE_GROUP_UPDATE = "groupinfoupdate";

    /**
     * Call id that marks a failed or absent subscription; the constructor also starts
     * subscribeAffiliatedGroupsCallId at this value, so unSubscribeAffiliatedGroup and
     * unSubscribeGroup skip entries that carry it.
     */
    private static final String ERROR_SUBSCRIBE_RETURN = "-1";

    /**
     * Group type treated as broadcast: such groups are left out of group-file subscriptions, and a
     * group whose type moves to or from this value gets its full broadcast info rewritten.
     */
    private static final int BROADCAST_GROUP_TYPE = 255;

    /**
     * Connection types handed to XcapConnection for the dynamic group requests; fetchDynamicGroup
     * compares connection.getType() against them to pick the response handling.
     */
    public static final String TYPE_DYNAMIC_GROUP_BUILD = "dynamicbuild";

    public static final String TYPE_DYNAMIC_GROUP_NAME = "dynamicname";

    public static final String TYPE_DYNAMIC_GROUP_ADD = "dynamicadd";

    public static final String TYPE_DYNAMIC_GROUP_REMOVE_MEMBER = "dynamicremovemember";

    public static final String TYPE_DYNAMIC_GROUP_QUIT = "dynamicquit";

    public static final String TYPE_DYNAMIC_GROUP_DELETE_GROUP = "dynamicdeletegroup";

    /**
     * Scan switch values stored in the database and sent in affiliated-group publishes; the notify
     * handler maps the server's "ON"/"OFF" onto these.
     */
    public static final String SCAN_SWITCH_VALUE_OFF = "0";

    public static final String SCAN_SWITCH_VALUE_ON = "1";

    private static final String TAG = "GroupInfoProcessor3GPP";

    /**
     * Expiry passed for live subscriptions; unsubscribes use an expiry of 0 instead.
     */
    private static final int maxInt = Integer.MAX_VALUE;

    /**
     * Largest number of group DNs put in one group-file subscription; fetchSubscribeGroupData
     * splits longer lists into batches of this size.
     */
    private static final int SUBSCRIBE_GROUP_COUNT = 40;

    /**
     * Diff-processing mode attached by getSubscribeInfo to every subscription that carries a group
     * list.
     */
    private final String INCREMNT_DOWNLOAD_GROUP_MEMBER_TYPE = "aggregate";

    private Context mContext;

    private ContentResolver mContentResolver;

    private SipCallbackClient mSipCallbackClient;

    private CMManager mCMManager;

    /**
     * Group DN to database row id, filled by the group utility calls; its keys tell which groups
     * already have rows, so added groups found here are not inserted again.
     */
    private HashMap<String, Integer> groupNumber_IdMap;

    private GroupUtil3GPP mGroupUtil;

    /**
     * Call id of the live affiliated-group subscription; notifies and timeout retries are only
     * acted on when their call id equals this value.
     */
    private String subscribeAffiliatedGroupsCallId;

    /**
     * Subscription batches keyed by index starting at 1, each holding up to SUBSCRIBE_GROUP_COUNT
     * group DNs; the index matches the key used in subscribeGroupCallIdMap.
     */
    private HashMap<Integer, ArrayList<String>> subscribeGroupMap = new HashMap<Integer, ArrayList<String>>();

    /**
     * Call id returned for each batch index; handlers find a batch by searching the values for an
     * incoming call id.
     */
    private HashMap<Integer, String> subscribeGroupCallIdMap = new HashMap<Integer, String>();

    /**
     * Groups parsed from the last profile read; handleInfoChange copies it before rereading so the
     * old and new lists can be diffed, and subscribeGroup builds its DN list from it.
     */
    private ArrayList<GroupBasicInfo> groupBasicInfoListFromCmc;

    /**
     * Clusters and cluster-member links from the last profile read; handleInfoChange diffs a fresh
     * read against these before replacing them.
     */
    private ArrayList<ClusterInfo> clusterInfoList;

    private ArrayList<ClusterMembersInfo> clusterMembersInfoList;

    /**
     * Group entries loaded from the database at login; names and types here are compared with the
     * profile, and entries for deleted groups are pruned.
     */
    private ArrayList<GroupDocInfo> groupDocList;

    /**
     * Set once an affiliated notify carrying a scan switch arrives; handleAffiliatedGroupChange
     * publishes only after that, and resubscribe or full unsubscribe resets it.
     */
    private boolean hasReceivedAffiliatedGroup;

    /**
     * Scan-group list last confirmed by a server notify or a successful publish; it is the
     * baseline for deciding whether a new list is a change.
     */
    private ArrayList<String> affiliatedGroupsList;

    /**
     * Groups the profile marks as implicitly affiliated; they are filtered out of uploaded scan
     * lists.
     */
    private ArrayList<String> implicitAffiliatedGroupsList;

    /**
     * Newly added dynamic groups (type 3) still waiting to be added to the affiliated list; it is
     * cleared once a publish containing them has been sent.
     */
    private ArrayList<String> needAffiliatingDynamicGroupList;

    /**
     * Publishes still waiting for a result, keyed by their SIP call id;
     * handlePublishAffiliatedGroupResult removes the entry it handles.
     */
    private HashMap<String, PublishScanInfo> publishScanMap;

    /**
     * Organization read from the profile; null when the profile has none.
     */
    private String department;

    /**
     * Single Toast reused by every change notice, created lazily on the main looper and then only
     * given new text.
     */
    private Toast toast;

    /**
     * Only builds helpers and empty caches; no profile or database work happens until process
     * receives an intent.
     */
    public GroupInfoProcessor3GPP(Context context) {
        this.mContext = context;
        mContentResolver = mContext.getContentResolver();
        mSipCallbackClient = new SipCallbackClient(mContext);
        mCMManager = CMManager.getDefaultManager();
        subscribeAffiliatedGroupsCallId = "-1";// subscribe affiliated group
                                               // failed
        groupNumber_IdMap = new HashMap<>();
        groupDocList = new ArrayList<>();
        groupBasicInfoListFromCmc = new ArrayList<>();
        affiliatedGroupsList = new ArrayList<>();
        implicitAffiliatedGroupsList = new ArrayList<>();
        needAffiliatingDynamicGroupList = new ArrayList<>();
        clusterInfoList = new ArrayList<>();
        clusterMembersInfoList = new ArrayList<>();
        hasReceivedAffiliatedGroup = false;
        publishScanMap = new HashMap<>();
        department = null;
        mGroupUtil = new GroupUtil3GPP();
    }

    /**
     * Routes each intent action to its handler and returns that handler's code; a missing action
     * returns -1, and unknown actions and ACTION_NEXT_SUBSCRIBE_GROUP return 0. Login,
     * profile-initialized and SIP-registered actions cancel the timeout retry alarms first, and
     * logout cancels all subscription alarms, clears GmsUrlInfo and unsubscribes both group files
     * and the affiliated list through clearCache(true).
     */
    @Override
    public int process(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            ECLog.e(TAG, "intent without action");
            return -1;
        }

        int ret = 0;
        if (action.equals("lte.trunk.action.USER_LOGIN")
                || action.equals("lte.trunk.action.USER_PROFILE_INITIALIZED")) {
            // The database format check runs only on a real login, not when the profile merely
            // finishes initializing.
            if (action.equals("lte.trunk.action.USER_LOGIN")) {
                dbToAdaptServerVision();
            }
            mSipCallbackClient.cancelSubscribleGroupTimeOutRetryAlarm(true);
            mSipCallbackClient.cancelSubscribeAffiliatedTimeOutRetryAlarm(true);
            ret = handleUserLogin(intent);
        } else if (action.equals("lte.trunk.tapp.action.EAPP_REGISTED")) {
            mSipCallbackClient.cancelSubscribleGroupTimeOutRetryAlarm(true);
            mSipCallbackClient.cancelSubscribeAffiliatedTimeOutRetryAlarm(true);
            ret = handleSipRegistered();
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_UPLINK_INFO_CHANGE")) {
            ret = handleUplinkInfoChange(intent);
        } else if (action.equals("lte.trunk.action.USER_PROFILE_UPDATE")) {
            ret = handleInfoChange();
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE")) {
            ret = handleDynamicGroupInfoChange(intent);
        } else if (action.equals("lte.trunk.action.USER_LOGOUT")) {
            ECLog.i(TAG, "handleUserLogout begin.");
            mSipCallbackClient.cancelAllReSubscribeGroupAlarm();
            mSipCallbackClient.cancelReSubscribeAffiliatedGroupAlarm();
            mSipCallbackClient.cancelSubscribleGroupTimeOutRetryAlarm(true);
            mSipCallbackClient.cancelSubscribeAffiliatedTimeOutRetryAlarm(true);
            GmsUrlInfo.clearGmsUrlInfo();
            ret = clearCache(true);
        } else if (action.equals("lte.trunk.terminal.intent.action.AFFILIATED_GROUP_NOTIFY")) {
            ret = handleNotifyAffiliatedGroup(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.SUBSCRIBE_AFFILIATEDGROUP_TIMEOUT_RETRY")) {
            // The fired timeout alarm is cancelled before the retry, with false where the login
            // paths pass true; the retry itself only goes out when the intent's call id still
            // matches.
            mSipCallbackClient.cancelSubscribeAffiliatedTimeOutRetryAlarm(false);
            ret = handleAffilitedGroupTimeOutNotify(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.SUBSCRIBE_GROUP_TIMEOUT_RETRY")) {
            mSipCallbackClient.cancelSubscribleGroupTimeOutRetryAlarm(false);
            ret = handleGroupTimeOutNotify(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_GROUP")) {
            mSipCallbackClient.cancelResubscribeGroupAlarm(intent);
            ret = handleResubscribeGroupNotify(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_AFFILIATEDGROUP")) {
            mSipCallbackClient.cancelReSubscribeAffiliatedGroupAlarm();
            ret = handleResubscribeAffiliatedGroupNotify(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.PUBLISH_AFFILIATED_GROUP_RESULT")) {
            ret = handlePublishAffiliatedGroupResult(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_NEXT_SUBSCRIBE_GROUP")) {
            // handleNextSubscribeGroup returns nothing, so this action always yields 0.
            handleNextSubscribeGroup(intent);
        } else if (action.equals("lte.trunk.action.ACTION_CONTACT_PROCESS_RESTART")) {
            ret = restart3GPPGroupProcessor();
        }

        return ret;
    }

    /**
     * Rewrites stored numbers only when needToAdaptServerVersion says the first stored group
     * number lacks "tel:", wrapping the rewrite in the updating and done status values; the
     * DATABASE_READY broadcast is sent in either case.
     */
    private void dbToAdaptServerVision() {
        ECLog.i(TAG, "5.1 3gpp start db adapt server version real time :" + SystemClock.elapsedRealtime());
        if (needToAdaptServerVersion()) {
            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATING);
            dbAdaptServerVersion();
            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATE_DONE);
        }
        sendDBReadyBroadcast();
    }

    /**
     * Sends the same isAddTel=add value, with no selection, to the group, group-member and
     * cluster-member number URIs; how each row is rewritten is up to the provider.
     */
    private void dbAdaptServerVersion() {
        ECLog.i(TAG, "dbAdaptServerVersion :" + SystemClock.elapsedRealtime());
        ContentValues isAddTelValues = new ContentValues();
        isAddTelValues.put("isAddTel", "add");
        mContentResolver.update(EContactsContract.Groups.GROUP_NUMBER_URI, isAddTelValues, null, null);
        mContentResolver.update(EContactsContract.GroupsMembers.MEMBER_NUMBER_URI, isAddTelValues, null, null);
        mContentResolver.update(EContactsContract.EClusterMembers.ECLUSTERMEMBERS_NUMBER, isAddTelValues, null, null);
    }

    /**
     * Looks only at the first row's group_number: true when it is null or lacks "tel:". A null
     * cursor, an empty table or any exception gives false, so nothing is rewritten then; the
     * cursor is closed in finally on every path.
     */
    private boolean needToAdaptServerVersion() {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(EContactsContract.Groups.CONTENT_URI,
                    new String[] {"group_number"}, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.i(TAG, "query groups and members fail.");
                return false;
            } else {
                cursor.moveToFirst();
                ECLog.i(TAG, "time2 :" + SystemClock.elapsedRealtime());
                if (cursor.getString(cursor.getColumnIndex("group_number")) != null
                        && cursor.getString(cursor.getColumnIndex("group_number"))
                                .contains("tel:")) {
                    ECLog.i(TAG, "the server version is right ,no need to update DB");
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            ECLog.i(TAG, "query group member data fail");
            e.printStackTrace();
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Announces the database to receivers holding the TAPP broadcast permission, tagging the
     * intent with network_mode "3gpp".
     */
    public void sendDBReadyBroadcast() {
        ECLog.i(TAG, "sendDBReadyBroadcast :" + "lte.trunk.terminal.contacts.action.DATABASE_READY");
        Intent intent = new Intent("lte.trunk.terminal.contacts.action.DATABASE_READY");
        intent.putExtra("network_mode", "3gpp");
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        ECLog.i(TAG, "5.1 3gpp db adapt server version end real time :" + SystemClock.elapsedRealtime());
    }

    /**
     * Login resets both capability flags to "1", then needs the init config (failure returns -1).
     * In plug-test mode groups come from the PLUGTESTINIT profile and go into a default cluster
     * without subscriptions. Otherwise a full fetch runs only once the user profile status is set.
     * The profile-initialized branch runs only when a user database exists.
     */
    private int handleUserLogin(Intent intent) {
        String action = intent.getAction();
        ECLog.i(TAG, "handleUserLogin, action is: " + action);
        if ("lte.trunk.action.USER_LOGIN".equals(action)) {
            ContentValues capabilityValues = new ContentValues();
            /* group creation capability default is true */
            capabilityValues.put("gproperty_dynamicgroup_auth_capability", "1");
            capabilityValues.put("gproperty_scanning_switch_capability", "1");
            mContentResolver.update(EContactsContract.GroupsProperty.CONTENT_URI, capabilityValues, null, null);

            if (!getInitConfigFromCmc()) {
                return -1;
            }

            if (GmsUrlInfo.isPlugTestMode()) {
                // Plug-test reload replaces both group and cluster tables wholesale and saves the
                // groups as defaults.
                if (getGroupIdsFromCmc(true)) {
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATING);
                    mGroupUtil.clearClusterAndClusterMembersDB(mContentResolver);
                    mGroupUtil.clearGroupAndGroupMembersDB(mContentResolver);
                    mGroupUtil.saveDefaultGroups(mContentResolver, groupBasicInfoListFromCmc, groupNumber_IdMap);
                    ArrayList<String> groupDnList = new ArrayList<>();
                    for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc) {
                        groupDnList.add(groupBasicInfo.getGroupDN());
                    }
                    // A default cluster is created only when the database utility reports one is
                    // needed; every group DN is then put into the default cluster.
                    if (EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(mContentResolver)) {
                        // auto generate default cluster
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .insertDefaultEClusterWithoutCurGrp(mContentResolver);
                    }
                    EcontactFactory.getInstance().getGroupInfoDb().insertGroupToDefaultCluster(mContentResolver,
                            groupDnList);
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                }
                return 0;
            }

            // When the profile is not ready yet, nothing is fetched here; the later
            // USER_PROFILE_UPDATE path sets the status and does the full fetch.
            if (!GroupLogManager3GPP.getUserProfileStatus()) {
                ECLog.i(TAG, "user profile is not ready, return.");
                return 0;
            }

            return fetchDataFromUserProfileWhenLogin();
        } else if ("lte.trunk.action.USER_PROFILE_INITIALIZED".equals(action)) {
            boolean isUserLogin = isDataBaseReady(mContentResolver);
            if (!isUserLogin) {
                ECLog.i(TAG, "user profile initialized branch, no user login.");
                return 0;
            }
            int loginCode = fetchDataFromUserProfileWhenLogin();
            // Marks the group part of the download as done; only when Utils then reports every
            // part finished is the broadcast sent and the flags reset.
            Utils.setDownloadFlag("Group");
            if (Utils.isEContactsDownloadFinish) {
                // 若已完成下载则发送广播
                Utils.sendBroadcastWhenDownloadFinish(mContext);
                // 下载结束后重置标志位
                Utils.setDownloadFlag("Reset");
            }
            return loginCode;
        }

        return 0;
    }

    /**
     * Only update type 1 (group list update) is handled; a missing type and any other type both
     * return -1. The "scanSwitch" extra decides whether this is a switch report using
     * "UEScanningSwitch" or a list edit.
     */
    private int handleUplinkInfoChange(Intent intent) {
        int ret = -1;
        int updateType = intent.getIntExtra("type", -1);
        if (updateType == -1) {
            ECLog.e(TAG, "handleUplinkInfoChange, failed to get update type from intent, return.");
            return ret;
        }

        if (updateType == 1) {
            ECLog.i(TAG, "handleUplinkInfoChange, GROUP_LIST_UPDATE");
            // Implicitly affiliated groups are stripped from the user's list before publishing.
            ArrayList<String> scanGroupList = getScanGroupListFromIntent(intent);
            Boolean isScanSwitchOn = intent.getBooleanExtra("UEScanningSwitch", false);
            Boolean isScanSwitchReport = intent.getBooleanExtra("scanSwitch", false);

            ret = publishAffiliatedGroup(scanGroupList, isScanSwitchOn, isScanSwitchReport);
        }
        return ret;
    }

    /**
     * Returns 0 once the publish has been sent, not when the server accepts it; that outcome
     * arrives in handlePublishAffiliatedGroupResult. A list edit keeps the switch stored in the
     * database, while a switch report sends the new switch. On a send failure a switch report
     * rewrites the stored switch through updateScanGroupSwitchToDb and reports
     * "scanSwitchReportFailed"; a list edit reports "upLoadScanFailed".
     */
    private int publishAffiliatedGroup(ArrayList<String> scanGroupList, Boolean isScanSwitchOn,
            Boolean isScanSwitchReport) {
        int ret;
        if (!isScanSwitchReport) {
            boolean isScanSwitchOnInLocalDb =
                    EcontactFactory.getInstance().getGroupInfoDb().getScanSwitchFromDb(mContentResolver);
            ret = uploadAffiliatedGroup(false, scanGroupList,
                    isScanSwitchOnInLocalDb ? SCAN_SWITCH_VALUE_ON : SCAN_SWITCH_VALUE_OFF);
        } else {
            ret = uploadAffiliatedGroup(true, scanGroupList,
                    isScanSwitchOn ? SCAN_SWITCH_VALUE_ON : SCAN_SWITCH_VALUE_OFF);
        }
        ECLog.i(TAG, "handleUplinkInfoChange ret is " + ret);
        if (ret != 0) {
            if (isScanSwitchReport) {
                EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(mContentResolver);
                handleScanSwitchReportFailed(ret);
            } else {
                handleUploadScanGroupFailed(ret);
            }
        }
        return ret;
    }

    private void handleScanSwitchReportFailed(int ret) {
        processEditScanCallback("scanSwitchReportFailed", ret);
    }

    private void handleUploadScanGroupFailed(int ret) {
        processEditScanCallback("upLoadScanFailed", ret);
    }

    /**
     * Applies a profile update by diffing the fresh profile against the cached lists. Returns 0
     * early when no user database exists. If the profile status was never set it does a full fetch
     * instead. No groups wipes group and cluster tables and drops group subscriptions. Otherwise
     * group adds and deletes drive a table update and resubscription, or clusters are diffed.
     * Implicit and affiliated lists are then refreshed.
     */
    private int handleInfoChange() {
        ECLog.i(TAG, "handleInfoChange begin.");
        boolean isDataBaseReady = isDataBaseReady(mContentResolver);
        if (!isDataBaseReady) {
            ECLog.i(TAG, "user database is not ready , return.");
            return 0;
        }
        // The department is refreshed on every profile update, before any early return below.
        department = getDepartmentFromCmc();
        // handle dynamic group info change
        String oldCap = GroupLogManager3GPP.getAllowGroupCreation();
        String allowGroupCreation = getDynamicGroupCapFromCmc();
        ECLog.i(TAG, "allowGroupCreation :" + allowGroupCreation);
        // allowGroupCreation is never null here because getDynamicGroupCapFromCmc returns "false"
        // for an empty value, so equals is called on it rather than on oldCap.
        if (allowGroupCreation.equals(oldCap)) {
            ECLog.i(TAG, "dynamic group cap has no change.");
        } else {
            GroupLogManager3GPP.setAllowGroupCreation(allowGroupCreation);
            ECLog.i(TAG, "dynamic group cap has change.");
        }

        // The first update after a status reset is treated as a fresh load: the flag is set and
        // the whole login fetch runs instead of a diff.
        if (!GroupLogManager3GPP.getUserProfileStatus()) {
            GroupLogManager3GPP.setUserProfileStatus(true);
            ECLog.i(TAG, "handleInfoChange service status wrong ,turn to initialized");
            return fetchDataFromUserProfileWhenLogin();
        }

        // handle group info change
        ArrayList<GroupBasicInfo> oldGroupListFromCmc = new ArrayList<>();
        oldGroupListFromCmc.addAll(groupBasicInfoListFromCmc);
        // An empty or unparsable profile group list means no groups: retries are cancelled, both
        // tables wiped, and clearCache(false) drops group subscriptions but keeps the affiliated
        // subscription alive.
        if (!getGroupIdsFromCmc(false)) {
            ECLog.i(TAG, "user profile update, no group.");
            mSipCallbackClient.cancelSubscribleGroupTimeOutRetryAlarm(true);
            mSipCallbackClient.cancelSubscribeAffiliatedTimeOutRetryAlarm(true);

            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATING);
            mGroupUtil.clearClusterAndClusterMembersDB(mContentResolver);
            mGroupUtil.clearGroupAndGroupMembersDB(mContentResolver);
            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATE_DONE);

            clearCache(false);
            return 0;
        }

        HashMap<String, GroupBasicInfo> oldGroupInfoMap = new HashMap<>();
        HashMap<String, GroupBasicInfo> GroupInfoMap = new HashMap<>();
        ArrayList<String> allGroupDnList = new ArrayList<>();
        ArrayList<GroupBasicInfo> addGroupList = new ArrayList<>();
        ArrayList<String> deleteGroupList = new ArrayList<>();
        ArrayList<GroupBasicInfo> needChangeNameList = new ArrayList<>();
        ArrayList<GroupBasicInfo> updateFullBroadcastList = new ArrayList<>();
        boolean isGroupListChange = false;

        // The union of DNs is built old list first, then new DNs not seen yet. Example: old {A,
        // B}, new {B, C} gives [A, B, C]; A lands in deleteGroupList, C in addGroupList, and B is
        // compared by name and type.
        for (GroupBasicInfo oldGroup : oldGroupListFromCmc) {
            oldGroupInfoMap.put(oldGroup.getGroupDN(), oldGroup);
            allGroupDnList.add(oldGroup.getGroupDN());
        }

        for (GroupBasicInfo group : groupBasicInfoListFromCmc) {
            GroupInfoMap.put(group.getGroupDN(), group);
            if (!allGroupDnList.contains(group.getGroupDN())) {
                allGroupDnList.add(group.getGroupDN());
            }
        }

        for (String groupDN : allGroupDnList) {
            if (oldGroupInfoMap.get(groupDN) == null) {
                addGroupList.add(GroupInfoMap.get(groupDN));
                isGroupListChange = true;
            } else if (GroupInfoMap.get(groupDN) == null) {
                deleteGroupList.add(groupDN);
                isGroupListChange = true;
            } else {
                if (!oldGroupInfoMap.get(groupDN).getGroupName().equals(GroupInfoMap.get(groupDN).getGroupName())) {
                    isGroupListChange = true;
                    needChangeNameList.add(GroupInfoMap.get(groupDN));
                }

                // A group kept across the update gets a full broadcast rewrite when either its new
                // or its old type is the broadcast type.
                if (GroupInfoMap.get(groupDN).getGroupType() == BROADCAST_GROUP_TYPE) {
                    updateFullBroadcastList.add(GroupInfoMap.get(groupDN));
                } else if (oldGroupInfoMap.get(groupDN).getGroupType() == BROADCAST_GROUP_TYPE) {
                    updateFullBroadcastList.add(GroupInfoMap.get(groupDN));
                }
            }
        }

        ECLog.i(TAG, "handleInfoChange, addGroupList.size(): " + addGroupList.size() + " , deleteGroupList.size(): "
                + deleteGroupList.size() + " , needChangeNameList.size():" + needChangeNameList.size()
                + " , updateFullBroadcastList.size():" + updateFullBroadcastList.size());

        // Renames are written even when groups were also added or deleted; the cluster diff below
        // runs only when none were.
        mGroupUtil.updateGroupName(mContentResolver, needChangeNameList);
        if (updateFullBroadcastList.size() > 0) {
            mGroupUtil.updateFullBroadcastGroupInfo(mContentResolver, updateFullBroadcastList);
        }

        // if no group is added or deleted, check cluster change
        if (addGroupList.size() == 0 && deleteGroupList.size() == 0) {
            ECLog.i(TAG, "handleInfoChange, group list has no change.");

            ArrayList<ClusterInfo> newClusterInfoList = new ArrayList<>();
            ArrayList<ClusterMembersInfo> newClusterMembersInfoList = new ArrayList<>();

            getClusterAndClusterMemberFromCmc(newClusterInfoList, newClusterMembersInfoList);

            // Previous clusters existed: diff by DN when the profile still has clusters, or fall
            // back to a single default cluster when it now has none.
            if (clusterInfoList.size() > 0) {
                if (newClusterInfoList.size() > 0) {
                    ArrayList<String> allClusterDnList = new ArrayList<>();
                    HashMap<String, ClusterInfo> clusterMap = new HashMap<>();
                    HashMap<String, ClusterInfo> newClusterMap = new HashMap<>();
                    ArrayList<ClusterInfo> needInsertClusterList = new ArrayList<>();
                    ArrayList<ClusterInfo> needDeleteClusterList = new ArrayList<>();
                    ArrayList<ClusterInfo> needUpdateList = new ArrayList<>();
                    ArrayList<String> needUpdateClusterMemberList = new ArrayList<>();

                    for (ClusterInfo clusterInfo : clusterInfoList) {
                        clusterMap.put(clusterInfo.getClusterDN(), clusterInfo);
                        allClusterDnList.add(clusterInfo.getClusterDN());
                    }

                    for (ClusterInfo newClusterInfo : newClusterInfoList) {
                        newClusterMap.put(newClusterInfo.getClusterDN(), newClusterInfo);
                        if (!allClusterDnList.contains(newClusterInfo.getClusterDN())) {
                            allClusterDnList.add(newClusterInfo.getClusterDN());
                        }
                    }

                    // Cluster DNs are classified like groups. For a cluster in both lists an
                    // unchanged modify id means only name or sort flag changes need a row update;
                    // a new modify id (say 5 to 6) updates the row and also reloads its member
                    // links.
                    for (String clusterDn : allClusterDnList) {
                        if (clusterMap.get(clusterDn) == null) {
                            needInsertClusterList.add(newClusterMap.get(clusterDn));
                        } else if (newClusterMap.get(clusterDn) == null) {
                            needDeleteClusterList.add(clusterMap.get(clusterDn));
                        } else {
                            ClusterInfo oldClusterInfo = clusterMap.get(clusterDn);
                            ClusterInfo newClusterInfo = newClusterMap.get(clusterDn);
                            ECLog.i(TAG, " newClusterInfo ModfiyId:" + newClusterInfo.getModfiyId()
                                    + "  oldClusterInfo ModfiyId:" + oldClusterInfo.getModfiyId());
                            if (newClusterInfo.getModfiyId() == oldClusterInfo.getModfiyId()) {
                                if (isNeedUpdateClusterDetailInfo(oldClusterInfo, newClusterInfo)) {
                                    needUpdateList.add(newClusterInfo);
                                }
                            } else {
                                needUpdateList.add(newClusterInfo);
                                needUpdateClusterMemberList.add(newClusterInfo.getClusterDN());
                            }
                        }
                    }

                    ECLog.i(TAG, "ckeck cluster change, needInsertList size: " + needInsertClusterList.size()
                            + " needDeleteList size: " + needDeleteClusterList.size() + " needUpdateList size: "
                            + needUpdateList.size() + " needUpdateClusterMemberList size: "
                            + needUpdateClusterMemberList.size());

                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATING);
                    mGroupUtil.updateGroupClusterToDb(mContentResolver, needInsertClusterList, needDeleteClusterList,
                            needUpdateList);

                    // The cache is replaced only after the database diff is written, so the next
                    // update compares against what was stored.
                    clusterInfoList.clear();
                    clusterInfoList.addAll(newClusterInfoList);

                    ArrayList<ClusterMembersInfo> updateClusterMemberList = new ArrayList<>();
                    // Member links are rewritten for newly inserted clusters and for clusters
                    // whose modify id changed; clusters that only changed name or sort flag keep
                    // their stored links.
                    if (needInsertClusterList.size() > 0) {
                        for (ClusterInfo clusterInfo : needInsertClusterList) {
                            for (ClusterMembersInfo clusterMembersInfo : newClusterMembersInfoList) {
                                if (clusterMembersInfo.getClusterDN().equals(clusterInfo.getClusterDN())) {
                                    updateClusterMemberList.add(clusterMembersInfo);
                                }
                            }
                        }
                    }
                    if (needUpdateClusterMemberList.size() > 0) {
                        for (ClusterMembersInfo clusterMembersInfo : newClusterMembersInfoList) {
                            if (needUpdateClusterMemberList.contains(clusterMembersInfo.getClusterDN())) {
                                updateClusterMemberList.add(clusterMembersInfo);
                            }
                        }
                    }

                    ECLog.i(TAG, "update cluster member list, size: " + updateClusterMemberList.size());
                    if (updateClusterMemberList.size() > 0) {
                        EcontactFactory.getInstance().getGroupInfoDb().updatetGroupClusterMembersToDb(mContentResolver,
                                updateClusterMemberList);
                    }
                    clusterMembersInfoList.clear();
                    clusterMembersInfoList.addAll(newClusterMembersInfoList);
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                } else {
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATING);
                    ArrayList<String> groupDnList = new ArrayList<>();
                    for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc) {
                        groupDnList.add(groupBasicInfo.getGroupDN());
                    }
                    mGroupUtil.clearClusterAndClusterMembersDB(mContentResolver);
                    if (EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(mContentResolver)) {
                        // generate default cluster
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .insertDefaultEClusterWithoutCurGrp(mContentResolver);
                    }
                    EcontactFactory.getInstance().getGroupInfoDb().insertGroupToDefaultCluster(mContentResolver,
                            groupDnList);
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                }
            } else {
                // No clusters were cached before, so new profile clusters are saved without a
                // diff.
                if (newClusterInfoList.size() > 0) {
                    ArrayList<String> groupDnList = new ArrayList<>();
                    for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc) {
                        groupDnList.add(groupBasicInfo.getGroupDN());
                    }
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATING);
                    saveClusterInfoListToDb(mContentResolver, newClusterInfoList, groupDnList);
                    clusterInfoList.clear();
                    clusterInfoList.addAll(newClusterInfoList);
                    if (newClusterMembersInfoList.size() > 0) {
                        EcontactFactory.getInstance().getGroupInfoDb().saveClusterMembersListToDb(mContentResolver,
                                newClusterMembersInfoList);
                        clusterMembersInfoList.clear();
                        clusterMembersInfoList.addAll(newClusterMembersInfoList);
                    }
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                } else {
                    ECLog.i(TAG, "handleInfoChange, no clusterInfo.");
                }
            }
        } else { // else, group list changed, update group list data.
            ECLog.i(TAG, "handleInfoChange, update group list begin.");

            // add new group to scan
            for (GroupBasicInfo groupBasicInfo : addGroupList) {
                ECLog.i(TAG, "uploadAffiliatedDynamicGroup for new dynamic group :"
                        + IoUtils.getConfusedText(groupBasicInfo.getGroupName()) + "  "
                        + groupBasicInfo.getGroupType());
                // Type 3 is the type this class gives to groups it builds; such new groups are
                // queued so handleAffiliatedGroupChange below adds them to the scan list.
                if (groupBasicInfo.getGroupType() == 3) {
                    needAffiliatingDynamicGroupList.add(groupBasicInfo.getGroupDN());
                }
            }

            // unsubscribe group file from new group list to subscribe new group
            // list.
            unSubscribeGroup();

            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATING);

            // Added groups whose DN is already a key in groupNumber_IdMap already have a row, so
            // only the others are inserted.
            if (groupNumber_IdMap.size() > 0) {
                ArrayList<GroupBasicInfo> groupList = new ArrayList<>();
                Set<String> groupNumberSet = groupNumber_IdMap.keySet();
                for (GroupBasicInfo group : addGroupList) {
                    if (!groupNumberSet.contains(group.getGroupDN())) {
                        ECLog.i(TAG, "need to add, groupUri: " + IoUtils.getConfusedText(group.getGroupDN()));
                        groupList.add(group);
                    }
                }
                addGroupList.clear();
                addGroupList.addAll(groupList);
            }

            // The filter above can empty addGroupList, so the table update is skipped when neither
            // list has entries.
            if (addGroupList.size() == 0 && deleteGroupList.size() == 0) {
                ECLog.i(TAG, "processGroupListUpdateFromCmc, no need to update db, return.");
            } else {
                processGroupListUpdateFromCmc(mContentResolver, addGroupList, deleteGroupList);
            }

            ArrayList<String> groupDnList = new ArrayList<>();
            for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc) {
                groupDnList.add(groupBasicInfo.getGroupDN());
            }

            // Rereads clusters straight into the cached fields, so the caches match what is saved
            // below.
            getClusterAndClusterMemberFromCmc(clusterInfoList, clusterMembersInfoList);
            if (clusterInfoList.size() > 0) {
                saveClusterInfoListToDb(mContentResolver, clusterInfoList, groupDnList);
                if (clusterMembersInfoList.size() > 0) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveClusterMembersListToDb(mContentResolver,
                            clusterMembersInfoList);
                }
            } else {
                mGroupUtil.clearClusterAndClusterMembersDB(mContentResolver);
                if (EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(mContentResolver)) {
                    // generate default cluster
                    EcontactFactory.getInstance().getGroupInfoDb()
                            .insertDefaultEClusterWithoutCurGrp(mContentResolver);
                }
                EcontactFactory.getInstance().getGroupInfoDb().insertGroupToDefaultCluster(mContentResolver,
                        groupDnList);
            }

            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATE_DONE);

            // subscribe group file from group list to get group members data.
            if (deleteGroupList.size() > 0) {
                ArrayList<GroupDocInfo> groupDocListCopy = new ArrayList<>();
                for (GroupDocInfo groupDocInfo : groupDocList) {
                    if (!deleteGroupList.contains(groupDocInfo.getGroupUri())) {
                        groupDocListCopy.add(groupDocInfo);
                    }
                }
                groupDocList.clear();
                groupDocList.addAll(groupDocListCopy);
            }
            subscribeGroup();
        }

        // The notice is posted to the main looper; the shared Toast is created once and then only
        // has its text reset before showing.
        if (isGroupListChange) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == toast) {
                        toast = Toast.makeText(mContext,
                                ResourceUtil.getString(mContext,
                                        "group_info_changed"),
                                Toast.LENGTH_LONG);
                    }
                    toast.setText(ResourceUtil.getString(mContext,
                            "group_info_changed"));
                    TDUtils.setPublicToastLocation(mContext, toast);
                    toast.show();
                }
            });
        }

        // The implicit list is compared by size first and then by membership. Example: old [A, B]
        // against new [B, A] is unchanged; old [A, B] against new [A, C] is changed. The database
        // is rewritten only on a change, or when the list became empty.
        ArrayList<String> oldImplicitAffiliatedGroups = new ArrayList<>();
        oldImplicitAffiliatedGroups.addAll(implicitAffiliatedGroupsList);
        boolean hasImplicitAffiliatedGroups = getImplicitAffiliatedGroupsFromCmc();
        // Runs after the implicit list is reread so it works on the current implicit set.
        handleAffiliatedGroupChange();
        if (hasImplicitAffiliatedGroups) {
            ECLog.i(TAG, "get implicit affiliated groups.");
            boolean hasChanged = false;
            if (oldImplicitAffiliatedGroups.size() != implicitAffiliatedGroupsList.size()) {
                hasChanged = true;
            }
            if (!hasChanged) {
                for (String group : implicitAffiliatedGroupsList) {
                    if (!oldImplicitAffiliatedGroups.contains(group)) {
                        hasChanged = true;
                        break;
                    }
                }
            }
            if (hasChanged) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                mGroupUtil.saveImplicitAffiliatedGroupListToDb(mContentResolver, implicitAffiliatedGroupsList,
                        affiliatedGroupsList);
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
            } else {
                ECLog.i(TAG, "implicit affiliated group no change.");
            }
        } else {
            ECLog.i(TAG, "No implicit affiliated group.");
            if (oldImplicitAffiliatedGroups.size() > 0) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                mGroupUtil.saveImplicitAffiliatedGroupListToDb(mContentResolver, implicitAffiliatedGroupsList,
                        affiliatedGroupsList);
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
            }
        }
        return 0;
    }

    /**
     * Derives the scan list to publish from the stored one: removes groups now implicit, adds back
     * groups implicit last time but no longer implicit, and appends queued dynamic groups, capped
     * at 100 entries. Example: stored [A, B], implicit now [B], last implicit [C] gives [A, C],
     * which differs from [A, B] and is published.
     */
    private void handleAffiliatedGroupChange() {
        ArrayList<String> lastImplicitAffiliatedGroups = new ArrayList<>();
        ArrayList<String> affiliatedGroups = new ArrayList<>();
        mGroupUtil.getLastImplicitAffiliatedAndAffiliatedGroups(mContentResolver, lastImplicitAffiliatedGroups,
                affiliatedGroups);
        ArrayList<String> oldAffiliatedGroups = new ArrayList<>(affiliatedGroups);

        // remove implicit groupDn from affiliatedGroups
        for (String groupDN : implicitAffiliatedGroupsList) {
            if (affiliatedGroups.contains(groupDN)) {
                ECLog.i(TAG, "handleAffiliatedGroupChange remove groupDn:" + IoUtils.getConfusedText(groupDN));
                affiliatedGroups.remove(groupDN);
            }
        }

        ECLog.i(TAG, "handleAffiliatedGroupChange lastImplicitAffiliatedGroups size:"
                + lastImplicitAffiliatedGroups.size() + "  " + IoUtils.getConfusedText(lastImplicitAffiliatedGroups));
        for (String groupDn : lastImplicitAffiliatedGroups) {
            if (implicitAffiliatedGroupsList.contains(groupDn) || affiliatedGroups.contains(groupDn)) {
                continue;
            } else {
                // Once the list holds 100 entries the remaining groups are skipped, here and for
                // the dynamic group queue below.
                if (affiliatedGroups.size() >= 100) {
                    ECLog.e(TAG, "handleAffiliatedGroupChange add lastImplicitAffiliatedGroup"
                            + " affiliated groups over size");
                    break;
                }
                ECLog.i(TAG, "handleImplicitAffiliatedGroupChange add groupDn:" + IoUtils.getConfusedText(groupDn));
                affiliatedGroups.add(groupDn);
            }
        }

        ECLog.i(TAG, "handleAffiliatedGroupChange needAffiliatingDynamicGroupList size:"
                + needAffiliatingDynamicGroupList.size() + "  "
                + IoUtils.getConfusedText(needAffiliatingDynamicGroupList));
        if (needAffiliatingDynamicGroupList.size() > 0) {
            for (String groupDn : needAffiliatingDynamicGroupList) {
                if (affiliatedGroups.size() >= 100) {
                    ECLog.e(TAG, "handleAffiliatedGroupChange add needAffiliatingDynamicGroup"
                            + " affiliated groups over size");
                    break;
                }
                ECLog.i(TAG, "handleAffiliatedGroupChange needAffiliatingDynamicGroupList add groupDN:"
                        + IoUtils.getConfusedText(groupDn));
                if (!affiliatedGroups.contains(groupDn)) {
                    affiliatedGroups.add(groupDn);
                }
            }
        }

        ECLog.i(TAG, "handleAffiliatedGroupChange hasReceivedAffiliatedGroup:" + hasReceivedAffiliatedGroup);
        // Publishing waits for a server notify; until one is received the queued dynamic groups
        // stay queued for handleNotifyAffiliatedGroup to upload.
        if (isScanGroupInfoChanged(affiliatedGroups, oldAffiliatedGroups) && hasReceivedAffiliatedGroup) {
            int ret = publishAffiliatedGroup(affiliatedGroups, false, false);
            // The queue is cleared when the publish was sent; the server result is handled
            // separately by call id.
            if (ret == 0) {
                needAffiliatingDynamicGroupList.clear();
            }
        } else {
            ECLog.i(TAG, "handleImplicitAffiliatedGroupChange no affiliated group change");
        }
    }

    /**
     * Clears every in-memory list and drops group-file subscriptions. The affiliated subscription
     * is only cancelled when asked, and then hasReceivedAffiliatedGroup is reset so publishes wait
     * for a fresh notify. Returns 0 on every path.
     */
    private int clearCache(boolean isNeedUnSubscribeAffiliatedGroup) {
        ECLog.i(TAG, "clearCache isNeedUnSubscribeAffiliatedGroup:" + isNeedUnSubscribeAffiliatedGroup);
        groupDocList.clear();
        groupNumber_IdMap.clear();
        groupBasicInfoListFromCmc.clear();
        affiliatedGroupsList.clear();
        implicitAffiliatedGroupsList.clear();
        needAffiliatingDynamicGroupList.clear();

        clusterInfoList.clear();
        clusterMembersInfoList.clear();
        publishScanMap.clear();

        unSubscribeGroup();
        if (isNeedUnSubscribeAffiliatedGroup) {
            unSubscribeAffiliatedGroup();
            hasReceivedAffiliatedGroup = false;
        }
        return 0;
    }

    /**
     * Syncs the cluster table with the profile list: local clusters also in the profile are
     * updated and keep their current group, local ones missing from it are deleted, and the
     * remaining profile clusters are inserted, all in one batch. A null query cursor returns
     * before anything is written; batch failures are only logged.
     */
    private void saveClusterInfoListToDb(ContentResolver contentResolver, ArrayList<ClusterInfo> clusterInfoList,
            ArrayList<String> groupDNList) {
        ECLog.i(TAG, "saveClusterInfoListToDb, clusterCount = " + clusterInfoList.size());

        ArrayList<ClusterInfo> clusterListFromUdc = new ArrayList<>();
        ArrayList<ClusterInfo> clusterUpdate = new ArrayList<>();
        ArrayList<String> clusterDelete = new ArrayList<>();
        ArrayList<String> clusterInLocalDb = new ArrayList<>();
        boolean isExisted = false;

        clusterUpdate.clear();
        clusterDelete.clear();
        clusterInLocalDb.clear();
        clusterListFromUdc.clear();
        clusterListFromUdc.addAll(clusterInfoList);

        HashMap<String, String> clusterDn_currentEGroup_map = new HashMap<>();

        String[] projection = {"ecluster_dn", "current_egroup"};

        Cursor c = contentResolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);
        if (c == null) {
            ECLog.e(TAG, "fail to query cluster list in local db");
            return;
        }

        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    String clusterDN = c.getString(c.getColumnIndex("ecluster_dn"));
                    clusterInLocalDb.add(clusterDN);
                    String currentEGroup =
                            c.getString(c.getColumnIndex("current_egroup"));
                    // A current group stored without "tel:" gets the prefix and is dropped to null
                    // when that DN is not among the current groups. Example: "1001" becomes
                    // "tel:1001", and is null if groupDNList lacks it.
                    if (!TextUtils.isEmpty(currentEGroup) && !currentEGroup.contains("tel:")) {
                        currentEGroup = "tel:" + currentEGroup;
                        if (!groupDNList.contains(currentEGroup)) {
                            currentEGroup = null;
                        }
                    }
                    clusterDn_currentEGroup_map.put(clusterDN, currentEGroup);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        // Each matched profile cluster is removed from clusterListFromUdc, so after this loop the
        // list holds only clusters to insert; isExisted is reset for every local DN.
        if (clusterInLocalDb.size() > 0) {
            for (String clusterdn : clusterInLocalDb) {
                for (ClusterInfo cluster : clusterListFromUdc) {
                    if (clusterdn.equals(cluster.getClusterDN())) {
                        isExisted = true;
                        clusterUpdate.add(cluster);
                        clusterListFromUdc.remove(cluster);
                        break;
                    }
                }
                if (!isExisted) {
                    clusterDelete.add(clusterdn);
                }
                isExisted = false;
            }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues clusterInfoValues = new ContentValues();

        // delete cluster
        for (String s : clusterDelete) {
            operations.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI)
                    .withSelection("ecluster_dn" + " = ?", new String[] {s}).build());
            ECLog.i(TAG, "saveClusterInfoListToDb: delete cluster: " + IoUtils.getConfusedText(s));
        }

        // update cluster
        for (ClusterInfo cluster : clusterUpdate) {
            clusterInfoValues.clear();
            clusterInfoValues.put("ecluster_dn", cluster.getClusterDN());
            clusterInfoValues.put("ecluster_name", cluster.getClusterName());
            clusterInfoValues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
            clusterInfoValues.put("ecluster_sort_flag", cluster.getSortFlag());
            clusterInfoValues.put("current_egroup",
                    clusterDn_currentEGroup_map.get(cluster.getClusterDN()));
            // dataset1 holds the implicit flag set by processImplicitECluster: "1" for implicit
            // clusters, "0" otherwise.
            if (cluster.isImplicit()) {
                clusterInfoValues.put("dataset1", "1");
            } else {
                clusterInfoValues.put("dataset1", "0");
            }
            operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI)
                    .withValues(clusterInfoValues)
                    .withSelection("ecluster_dn" + " = ?",
                            new String[] {cluster.getClusterDN()})
                    .build());
            ECLog.i(TAG, "saveClusterInfoListToDb: update cluster: " + IoUtils.getConfusedText(cluster.getClusterDN()));
        }

        // insert cluster
        for (ClusterInfo cluster : clusterListFromUdc) {
            clusterInfoValues.clear();
            clusterInfoValues.put("ecluster_dn", cluster.getClusterDN());
            clusterInfoValues.put("ecluster_name", cluster.getClusterName());
            clusterInfoValues.put("ecluster_modify_id",
                    String.valueOf(cluster.getModfiyId()));
            clusterInfoValues.put("ecluster_sort_flag", cluster.getSortFlag());
            if (cluster.isImplicit()) {
                clusterInfoValues.put("dataset1", "1");
            } else {
                clusterInfoValues.put("dataset1", "0");
            }
            operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI)
                    .withValues(clusterInfoValues)
                    .build());
            ECLog.i(TAG, "saveClusterInfoListToDb: insert cluster: " + IoUtils.getConfusedText(cluster.getClusterDN()));
        }

        try {
            // One batch against the cluster provider's authority holding the deletes, updates and
            // inserts built above.
            contentResolver.applyBatch("com.altania.ecluster", operations);
        } catch (RemoteException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Builds delete operations by group_number and full-row inserts, applies them as one batch
     * through the group utility, then reloads groupNumber_IdMap from the database so later diffs
     * see the new row ids.
     */
    private void processGroupListUpdateFromCmc(ContentResolver contentResolver, ArrayList<GroupBasicInfo> addGroupList,
            ArrayList<String> deleteGroupList) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues groupValues = new ContentValues();
        if (deleteGroupList.size() > 0) {
            // delete groups
            for (String s : deleteGroupList) {
                operations.add(ContentProviderOperation.newDelete(EContactsContract.Groups.CONTENT_URI)
                        .withSelection("group_number" + " = ?", new String[] {s})
                        .build());
            }
        }

        if (addGroupList.size() > 0) {
            // insert groups
            for (GroupBasicInfo groupBasicInfo : addGroupList) {
                groupValues.clear();
                groupValues.put("group_number", groupBasicInfo.getGroupDN());
                groupValues.put("group_name", groupBasicInfo.getGroupName());
                groupValues.put("group_type", groupBasicInfo.getGroupType());
                groupValues.put("dataset1",
                        groupBasicInfo.getIsImplicitgroup());
                groupValues.put("group_owner", groupBasicInfo.getGroupOwner());

                groupValues.put("ban_scan_edit", groupBasicInfo.getIsBanScanEdit());

                // Stored as a boolean: only a scannable value of 1 becomes true.
                groupValues.put("scannable",
                        groupBasicInfo.getScannable() == 1);

                groupValues.put("group_priority", groupBasicInfo.getGroupPriority());

                groupValues.put("allow_MCPTT_emergency_call",
                        groupBasicInfo.getAllowMCPTTEmergencyCall());
                groupValues.put("on_network_allow_getting_member_list",
                        groupBasicInfo.getAllowGettingMemberList());

                groupValues.put("owner", groupBasicInfo.getGroupDepartment());

                groupValues.put("protect_media", groupBasicInfo.getProtectMedia());
                groupValues.put("protect_floor_control_signalling",
                        groupBasicInfo.getProtectFloorControlSignalling());

                groupValues.put("supported_service_MCPTT",
                        groupBasicInfo.getSupportedServiceMCPPT());
                groupValues.put("supported_service_MCDATA",
                        groupBasicInfo.getSupportedServiceMCDATA());
                groupValues.put("supported_service_MCVIDEO",
                        groupBasicInfo.getSupportedServiceMCVIDEO());

                operations.add(ContentProviderOperation.newInsert(EContactsContract.Groups.CONTENT_URI)
                        .withValues(groupValues)
                        .build());
            }
        }

        mGroupUtil.handleContentProviderOperations(contentResolver, "com.altania.egroups", operations);

        mGroupUtil.getGroupIdMapInDb(mContentResolver, groupNumber_IdMap);
    }

    /**
     * Sends the publish and, when a call id comes back, records a PublishScanInfo under it with a
     * copy of the list, the switch value and the report flag for the result handler. An empty call
     * id means the send failed and -1 is returned without a record.
     */
    private int uploadAffiliatedGroup(Boolean isScanSwitchReport, ArrayList<String> scanGroupList,
            String scanGrpSwitch) {
        String publishCallId = mSipCallbackClient.publishAffiliatedGroup(scanGroupList, scanGrpSwitch);
        ECLog.i(TAG, "uploadAffiliatedGroup, publishCallId: " + IoUtils.getConfusedText(publishCallId));
        if (TextUtils.isEmpty(publishCallId)) {
            return -1;
        } else {
            PublishScanInfo scanInfo = new PublishScanInfo(publishCallId);
            scanInfo.getScanGroupList().addAll(scanGroupList);
            scanInfo.setScanSwitch(scanGrpSwitch);
            scanInfo.setScanSwitchReport(isScanSwitchReport);
            publishScanMap.put(publishCallId, scanInfo);
        }
        return 0;
    }

    /**
     * Reads the MCPTT init profile, falling back to the plug-test init profile, and copies six
     * XPath-parsed values into the static GmsUrlInfo used for XCAP URLs and subscribe targets.
     * Returns false only when both profiles are empty; missing values are stored as parsed.
     */
    private boolean getInitConfigFromCmc() {
        if (mCMManager == null) {
            mCMManager = CMManager.getDefaultManager();
        }
        String response = mCMManager.readUEProfile(ProfileType.MCPTTUEINIT);
        if (TextUtils.isEmpty(response)) {
            ECLog.e(TAG, "cannot get GMS initial info from cmc.");
            response = mCMManager.readUEProfile(ProfileType.PLUGTESTINIT);
            if (TextUtils.isEmpty(response)) {
                ECLog.e(TAG, "cannot get GMS initial info from sdcard.");
                return false;
            }
        }

        String gms = XcapConnection.parseXml(response, InitDocParse.GMS);
        String gms_uri = XcapConnection.parseXml(response, InitDocParse.GMS_URI);
        String gms_http_proxy = XcapConnection.parseXml(response, InitDocParse.GMS_HTTP_PROXY);
        String groupCreationXUI = XcapConnection.parseXml(response, InitDocParse.GROUP_CREATION_XUI);
        String isPlugTestMode = XcapConnection.parseXml(response, InitDocParse.USE_THIRD_PARTY_IDMS);
        String isDirectMode = XcapConnection.parseXml(response, InitDocParse.USE_DIRECT_MODE);

        GmsUrlInfo.gms = gms;
        GmsUrlInfo.gms_uri = gms_uri;
        GmsUrlInfo.gms_http_proxy = gms_http_proxy;
        GmsUrlInfo.groupCreationXUI = groupCreationXUI;
        GmsUrlInfo.isPlugTestMode = isPlugTestMode;
        GmsUrlInfo.isDirectMode = isDirectMode;

        ECLog.i(TAG, "getInitConfigFromCmc, gms : " + IoUtils.getConfusedText(gms) + " , gms_uri : "
                + IoUtils.getConfusedText(gms_uri) + " , gms_http_proxy : " + IoUtils.getConfusedText(gms_http_proxy)
                + " , groupCreationXUI : " + IoUtils.getConfusedText(groupCreationXUI) + " , isPlugTestMode : "
                + IoUtils.getConfusedText(isPlugTestMode) + " , isDirectMode : "
                + IoUtils.getConfusedText(isDirectMode));

        return true;
    }

    /**
     * Splits the comma-separated "scangrouplist" extra and drops implicitly affiliated groups.
     * Example: "tel:1,tel:2" with tel:2 implicit yields [tel:1]; a missing or empty extra yields
     * an empty list.
     */
    private ArrayList<String> getScanGroupListFromIntent(Intent intent) {
        ArrayList<String> scanGroupList = new ArrayList<>();
        String scanGroupString =
                intent.getStringExtra("scangrouplist");
        if (!TextUtils.isEmpty(scanGroupString)) {
            StringTokenizer s = new StringTokenizer(scanGroupString, ",", false);
            while (s.hasMoreElements()) {
                String scanGroup = s.nextToken();
                if (!implicitAffiliatedGroupsList.contains(scanGroup)) {
                    scanGroupList.add(scanGroup);
                }
            }
        }
        return scanGroupList;
    }

    /**
     * Clears the cached group list first, so a parse exception leaves it empty and the method
     * returns false. true reads the plug-test init profile, false the MCPTT user profile.
     */
    private boolean getGroupIdsFromCmc(boolean isNeedReadFromInit) {
        groupBasicInfoListFromCmc.clear();
        if (mCMManager == null) {
            mCMManager = CMManager.getDefaultManager();
        }
        String response;
        if (isNeedReadFromInit) {
            response = mCMManager.readUEProfile(ProfileType.PLUGTESTINIT);
        } else {
            response = mCMManager.readUEProfile(ProfileType.MCPTTUSER);
        }

        ECLog.i(TAG, "getGroupIdsFromCmc, response: " + IoUtils.getConfusedText(response));
        PullParserUtil pullParserUtil = new PullParserUtil();
        try {
            groupBasicInfoListFromCmc = pullParserUtil.parserGroupBasicInfoList(response);
        } catch (IOException e) {
            ECLog.i(TAG, e.getMessage());
        } catch (XmlPullParserException e) {
            ECLog.i(TAG, e.getMessage());
        }
        ECLog.i(TAG, "groupUriListFromCmc.size() is: " + groupBasicInfoListFromCmc.size());
        return groupBasicInfoListFromCmc.size() != 0;
    }

    /**
     * Same pattern for the implicit list: cleared first, replaced by the parse result, and false
     * when it ends up empty.
     */
    private boolean getImplicitAffiliatedGroupsFromCmc() {
        implicitAffiliatedGroupsList.clear();
        if (mCMManager == null) {
            mCMManager = CMManager.getDefaultManager();
        }
        String response = mCMManager.readUEProfile(ProfileType.MCPTTUSER);
        ECLog.i(TAG, "getImplicitAffiliatedGroupsFromCmc, response: " + IoUtils.getConfusedText(response));
        PullParserUtil pullParserUtil = new PullParserUtil();
        try {
            implicitAffiliatedGroupsList = pullParserUtil.parserImplicitAffiliatedGroupIdsList(response);
        } catch (IOException e) {
            ECLog.i(TAG, e.getMessage());
        } catch (XmlPullParserException e) {
            ECLog.i(TAG, e.getMessage());
        }
        ECLog.i(TAG, "implicitAffiliatedGroupsList.size() is: " + implicitAffiliatedGroupsList.size());
        return implicitAffiliatedGroupsList.size() != 0;
    }

    /**
     * Returns the profile's dynamic group creation value, or "false" when it is empty or parsing
     * failed.
     */
    private String getDynamicGroupCapFromCmc() {
        if (mCMManager == null) {
            mCMManager = CMManager.getDefaultManager();
        }
        String response = mCMManager.readUEProfile(ProfileType.MCPTTUSER);
        PullParserUtil pullParserUtil = new PullParserUtil();
        String allowGroupCreation = "";
        try {
            allowGroupCreation = pullParserUtil.parserDynamicGroupCap(response);
        } catch (IOException e) {
            ECLog.i(TAG, e.getMessage());
        } catch (XmlPullParserException e) {
            ECLog.i(TAG, e.getMessage());
        }
        ECLog.i(TAG, "getDynamicGroupCapFromCmc result: " + allowGroupCreation);
        if (TextUtils.isEmpty(allowGroupCreation)) {
            return "false";
        }
        return allowGroupCreation;
    }

    /**
     * Fills the passed lists, which may be the cached fields themselves, after clearing them.
     * Profiles in increment format are parsed in the combined form first, falling back to separate
     * cluster and member parsing when that yields no clusters. Implicit marking uses the cached
     * group list, so callers read groups first.
     */
    private void getClusterAndClusterMemberFromCmc(ArrayList<ClusterInfo> clusterInfoList,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList) {
        clusterInfoList.clear();
        clusterMembersInfoList.clear();
        if (mCMManager == null) {
            mCMManager = CMManager.getDefaultManager();
        }
        String response = mCMManager.readUEProfile(ProfileType.MCPTTUSER);
        ECLog.i(TAG, "getClusterAndClusterMemberFromCmc, response: " + IoUtils.getConfusedText(response));
        PullParserUtil pullParserUtil = new PullParserUtil();
        try {
            if (GroupLogManager3GPP.isSupportIncrementUserProfile()) {
                pullParserUtil.parserClusterAndClusterMemberList(clusterInfoList, clusterMembersInfoList, response);
                if (clusterInfoList.size() == 0) {
                    pullParserUtil.parserClusterList(clusterInfoList, response);
                    pullParserUtil.parserClusterMemberList(clusterMembersInfoList, response);
                }
            } else {
                pullParserUtil.parserClusterList(clusterInfoList, response);
                pullParserUtil.parserClusterMemberList(clusterMembersInfoList, response);

            }
        } catch (IOException e) {
            ECLog.i(TAG, e.getMessage());
        } catch (XmlPullParserException e) {
            ECLog.i(TAG, e.getMessage());
        }
        ECLog.i(TAG,
                "getClusterAndClusterMemberFromCmc, clusterInfoList.size() is: " + clusterInfoList.size()
                        + " clusterMembersInfoList.size() is: " + clusterMembersInfoList.size());
        if (clusterInfoList.size() > 0 && clusterMembersInfoList.size() > 0) {
            processImplicitECluster(clusterInfoList, clusterMembersInfoList, groupBasicInfoListFromCmc);
        }
    }

    /**
     * Wraps each DN as uri="...", adding a fixed group path prefix in plug-test mode. Example:
     * tel:100 becomes uri="tel:100" outside plug-test mode.
     */
    private List<String> buildSubscribeGroupsRequest(ArrayList<String> groupUriList) {
        List<String> buildList = new ArrayList<String>();
        for (String groupUri : groupUriList) {
            StringBuilder sb = new StringBuilder();
            sb.append("uri=");
            sb.append("\"");
            if (GmsUrlInfo.isPlugTestMode()) {
                sb.append("org.openmobilealliance.groups/global/byGroupID/");
            }
            sb.append(groupUri);
            sb.append("\"");
            buildList.add(sb.toString());
        }
        return buildList;
    }

    /**
     * Accepts only notifies whose call id equals the live affiliated subscription; others are
     * ignored and still return 0. A changed list replaces the cache, is saved with the switch, and
     * raises a toast; an unchanged one only saves the switch. Queued dynamic groups are then
     * uploaded.
     */
    private int handleNotifyAffiliatedGroup(Intent intent) {
        ECLog.i(TAG, "handleNotifyAffiliatedGroup begin.");
        if (intent == null) {
            ECLog.e(TAG, "handleNotifyAffiliatedGroup, intent is null, return.");
            return -1;
        }
        String callId = intent.getStringExtra("callid");
        if (TextUtils.isEmpty(callId)) {
            ECLog.e(TAG, "handleNotifyAffiliatedGroup, callId is empty, return.");
            return -1;
        }
        ECLog.i(TAG, "notifyAffiliatedGroup, callId: " + IoUtils.getConfusedText(callId)
                + " subscribeAffiliatedGroupsCallId: " + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
        if (subscribeAffiliatedGroupsCallId.equals(callId)) {
            String scanSwitch = intent.getStringExtra("scanswitch");
            ArrayList<String> newAffiliatedGroupList =
                    intent.getStringArrayListExtra("grouplist");
            if (isScanGroupInfoChanged(newAffiliatedGroupList, affiliatedGroupsList)) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                affiliatedGroupsList.clear();
                affiliatedGroupsList.addAll(newAffiliatedGroupList);
                ECLog.i(TAG, "download3GPPScanningGroup arrayList size is " + affiliatedGroupsList.size()
                        + " scan switch is " + scanSwitch);
                EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupListToDb(mContext.getContentResolver(),
                        affiliatedGroupsList);
                // Only "ON" and "OFF" are mapped to the stored "1" and "0"; any other switch value
                // leaves the stored switch as it is.
                if ("ON".equals(scanSwitch)) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), SCAN_SWITCH_VALUE_ON);
                } else if ("OFF".equals(scanSwitch)) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), SCAN_SWITCH_VALUE_OFF);
                } else {
                    ECLog.i(TAG, "download3GPPScanningGroup, no scan switch.");
                }
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == toast) {
                            toast = Toast.makeText(mContext,
                                    ResourceUtil.getString(mContext,
                                            "scan_group_info_changed"),
                                    Toast.LENGTH_LONG);
                        }
                        toast.setText(ResourceUtil.getString(mContext,
                                "scan_group_info_changed"));
                        TDUtils.setPublicToastLocation(mContext, toast);
                        toast.show();
                    }
                });
            } else {
                ECLog.i(TAG, "handleNotifyAffiliatedGroup, scan group list has no change.");
                if ("ON".equals(scanSwitch)) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), SCAN_SWITCH_VALUE_ON);
                } else if ("OFF".equals(scanSwitch)) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), SCAN_SWITCH_VALUE_OFF);
                } else {
                    ECLog.i(TAG, "download3GPPScanningGroup, no scan switch.");
                }
            }

            // The received flag is set only when the notify carried a switch value, which is what
            // lets handleAffiliatedGroupChange publish later.
            if (!TextUtils.isEmpty(scanSwitch)) {
                hasReceivedAffiliatedGroup = true;
            }
            ECLog.i(TAG, "needAffiliatingDynamicGroupList size :" + needAffiliatingDynamicGroupList.size());
            if (needAffiliatingDynamicGroupList.size() > 0) {
                uploadAffiliatedDynamicGroup();
            }
        } else {
            ECLog.i(TAG, "subscribe Affiliated Groups callId not match, ignore this notify.");
        }
        return 0;
    }

    /**
     * Runs the dynamic group request for update types 11 (build), 13 (delete), 12 (rename) and 14
     * (quit); other types do nothing. ret stays 1 and is returned for every handled type, with -1
     * only for a missing type. Failures before the request report through processGroupCallback
     * with the type's failure key; build passes a null key.
     */
    private int handleDynamicGroupInfoChange(Intent intent) {
        int updateType = intent.getIntExtra("type", -1);
        int ret = 1;
        ECLog.i(TAG, "handleDynamicGroupInfoChange. updateType = " + updateType);
        if (updateType == -1) {
            ECLog.e(TAG, "handleDynamicGroupInfoChange, failed to get update type from the intent, return.");
            return -1;
        }

        switch (updateType) {
            case 11:
                String buildGroupName = intent.getStringExtra("dgroupbuildname");
                if (TextUtils.isEmpty(buildGroupName)) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, no group name.");
                    processGroupCallback(null, ret, null);
                    break;
                }
                String userDNListString = intent.getStringExtra("dgroupbuildlist");
                // A null parsed member list fails the build before any request is made.
                ArrayList<String> userDNList = mGroupUtil.parseUserDnListString(userDNListString);
                if (userDNList == null) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, no userDn.");
                    processGroupCallback(null, ret, null);
                    break;
                }
                // Member names are read by the same index as member DNs, so this list is expected
                // to have at least as many entries as userDNList.
                ArrayList<String> userNameList_Build = intent.getStringArrayListExtra("member_name");
                ECLog.i(TAG, "DYNAMIC_GROUP_BUILD, userDNList size: " + userDNList.size()
                        + " userNameList size: " + userNameList_Build.size());

                // build basic info with constant values
                GroupBasicInfo groupBasicInfo = new GroupBasicInfo();
                groupBasicInfo.setGroupName(buildGroupName);
                groupBasicInfo.setGroupOwner(mGroupUtil.getUserRspValue());
                groupBasicInfo.setGroupType(3);

                // build members info with member dns and creator dn
                GroupMembersInfo groupMembersInfo = new GroupMembersInfo();
                MemberInfo creatorMemberInfo = groupMembersInfo.new MemberInfo();
                creatorMemberInfo.setUserDN(mGroupUtil.getUserRspValue());
                creatorMemberInfo.setUserName(mGroupUtil.getLoginUserName());
                groupMembersInfo.getMemberInfoList().add(creatorMemberInfo);
                for (int i = 0; i < userDNList.size(); i++) {
                    MemberInfo memberInfo = groupMembersInfo.new MemberInfo();
                    memberInfo.setUserDN(userDNList.get(i));
                    memberInfo.setUserName(userNameList_Build.get(i));
                    groupMembersInfo.getMemberInfoList().add(memberInfo);
                }

                if (TextUtils.isEmpty(GmsUrlInfo.groupCreationXUI)
                        || TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy)) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, cannot get url info from initConfig.");
                    processGroupCallback(null, ret, null);
                    break;
                }
                // The first build request targets the placeholder id "tel:3gppdefaultid"; on a 409
                // carrying a proposed URI, fetchDynamicGroup swaps it for that URI and resends.
                String buildUrl =
                        GmsUrlInfo.gms_http_proxy + "/" + GmsUrlInfo.groupCreationXUI + GmsUrlInfo.partOfGroupUrl
                                + "tel:3gppdefaultid" + "/mcptt-group.xml";
                XcapConnection dynamicGroupBuildConnection = new XcapConnection(buildUrl,
                        TYPE_DYNAMIC_GROUP_BUILD, groupBasicInfo, groupMembersInfo);
                if (dynamicGroupBuildConnection.sendXCAPRequest(mContext)) {
                    fetchDynamicGroup(dynamicGroupBuildConnection);
                } else {
                    ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, XCAP failed.");
                    processGroupCallback(null, ret, null);
                }
                break;
            case 13:
                String delGroupDN = intent.getStringExtra("dgroupdeletedn");
                if (TextUtils.isEmpty(delGroupDN)) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_DELETE, delGroupDN is null");
                    processGroupCallback("DelDynamicGroupFailed", ret, null);
                    break;
                }
                if (TextUtils.isEmpty(GmsUrlInfo.groupCreationXUI)
                        || TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy)) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_DELETE, cannot get url info from initConfig.");
                    processGroupCallback("DelDynamicGroupFailed", ret, null);
                    break;
                }
                GroupBasicInfo deleteGroupBasicInfo = new GroupBasicInfo(delGroupDN);
                String delGroupUrl =
                        GmsUrlInfo.gms_http_proxy + "/" + GmsUrlInfo.groupCreationXUI + GmsUrlInfo.partOfGroupUrl
                                + delGroupDN + "/mcptt-group.xml";
                XcapConnection dynamicGroupDelGroupConnection = new XcapConnection(delGroupUrl,
                        TYPE_DYNAMIC_GROUP_DELETE_GROUP, deleteGroupBasicInfo, null);
                if (dynamicGroupDelGroupConnection.sendXCAPRequest(mContext)) {
                    fetchDynamicGroup(dynamicGroupDelGroupConnection);
                } else {
                    ECLog.e(TAG, "DYNAMIC_GROUP_DELETE, XCAP failed.");
                    processGroupCallback("DelDynamicGroupFailed", ret, null);
                }
                break;
            case 12:
                String modifyGroupDN = intent.getStringExtra("dgroupmodifydn");
                String modifyGroupName = intent.getStringExtra("dgroupmodifyname");
                // A rename without a new name returns quietly, with no callback.
                if (TextUtils.isEmpty(modifyGroupName)) {
                    ECLog.i(TAG, "handleDynamicGroupInfoChange, no process");
                    break;
                }
                if (TextUtils.isEmpty(modifyGroupDN)) {
                    ECLog.e(TAG, "change name, modifyGroupDN is null");
                    processGroupCallback("ChangeGroupNameFailed", ret, null);
                    break;
                }
                if (TextUtils.isEmpty(GmsUrlInfo.groupCreationXUI)
                        || TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy)) {
                    ECLog.e(TAG, "change name, cannot get url info from initConfig.");
                    processGroupCallback("ChangeGroupNameFailed", ret, null);
                    break;
                }
                GroupBasicInfo groupInfoForName = new GroupBasicInfo(modifyGroupDN);
                groupInfoForName.setGroupName(modifyGroupName);
                // The node selector after "~~" addresses the group's display-name element; %5b,
                // %5d and %22 are URL escapes for [, ] and the double quote.
                String renameXcapString =
                        "/group/list-service" + "%5b@uri=b%22" + modifyGroupDN + "%22%5d/"
                                + "display-name";
                String renameUrl = GmsUrlInfo.gms_http_proxy + "/" + GmsUrlInfo.groupCreationXUI
                        + GmsUrlInfo.partOfGroupUrl + modifyGroupDN + "/mcptt-group.xml" + "~~"
                        + renameXcapString;
                XcapConnection dynamicGroupChangeNameConnection = new XcapConnection(renameUrl,
                        TYPE_DYNAMIC_GROUP_NAME, groupInfoForName, null);
                if (dynamicGroupChangeNameConnection.sendXCAPRequest(mContext)) {
                    fetchDynamicGroup(dynamicGroupChangeNameConnection);
                } else {
                    ECLog.e(TAG, "change name, XCAP failed.");
                    processGroupCallback("ChangeGroupNameFailed", ret, null);
                }
                break;
            case 14:
                String quitGroupDN = intent.getStringExtra("dgroupquitdn");
                if (TextUtils.isEmpty(quitGroupDN)) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_QUIT, quitGroupDN is null");
                    processGroupCallback("QuitDynamicGroupFailed", ret, null);
                    break;
                }
                if (TextUtils.isEmpty(GmsUrlInfo.groupCreationXUI)
                        || TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy)) {
                    ECLog.e(TAG, "DYNAMIC_GROUP_QUIT, cannot get url info from initConfig.");
                    processGroupCallback("QuitDynamicGroupFailed", ret, null);
                    break;
                }
                GroupBasicInfo quitGroupBasicInfo = new GroupBasicInfo(quitGroupDN);
                // The quit selector addresses the current user's entry inside the group's member
                // list, built from getUserRspValue.
                String quitXcapString =
                        "/group/list-service" + "%5b@uri=b%22" + quitGroupDN + "%22%5d/list"
                                + "/entry" + "%5b@uri=%22" + mGroupUtil.getUserRspValue()
                                + "%22";
                String quitUrl = GmsUrlInfo.gms_http_proxy + "/" + GmsUrlInfo.groupCreationXUI
                        + GmsUrlInfo.partOfGroupUrl + quitGroupDN + "/mcptt-group.xml" + "~~"
                        + quitXcapString;
                XcapConnection dynamicGroupQuitConnection = new XcapConnection(quitUrl,
                        TYPE_DYNAMIC_GROUP_QUIT, quitGroupBasicInfo, null);
                if (dynamicGroupQuitConnection.sendXCAPRequest(mContext)) {
                    fetchDynamicGroup(dynamicGroupQuitConnection);
                } else {
                    ECLog.e(TAG, "DYNAMIC_GROUP_QUIT, XCAP failed.");
                    processGroupCallback("QuitDynamicGroupFailed", ret, null);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * true when exactly one name is empty or the names differ; when both names are empty or equal,
     * the sort flags decide. Example: "A" against "" gives true; two empty names with sort flags
     * "1" and "2" give true.
     */
    private boolean isNeedUpdateClusterDetailInfo(ClusterInfo oldClusterInfo, ClusterInfo newClusterInfo) {
        String oldClusterName = oldClusterInfo.getClusterName();
        String newClusterName = newClusterInfo.getClusterName();

        if (TextUtils.isEmpty(oldClusterName) || TextUtils.isEmpty(newClusterName)) {
            if (!TextUtils.isEmpty(oldClusterName) || !TextUtils.isEmpty(newClusterName)) {
                return true;
            } else {
                ECLog.i(TAG, "isNeedUpdateClusterDetailInfo, both name is null.");
            }
        } else if (!newClusterName.equals(oldClusterName)) {
            return true;
        }

        boolean ret = false;
        if (newClusterInfo.getSortFlag().compareTo(oldClusterInfo.getSortFlag()) == 0) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Full reload from the user profile: drops all caches and subscriptions, reads capability,
     * department and groups, diffs groups against the database or saves them fresh, rewrites
     * clusters, then subscribes when SIP is registered. With no groups it wipes the tables and
     * only subscribes the affiliated list. Returns 0 on every path.
     */
    private int fetchDataFromUserProfileWhenLogin() {
        ECLog.i(TAG, "fetchDataFromUserProfileWhenLogin");
        clearCache(true);

        // get dynamic group capability
        String allowGroupCreation = getDynamicGroupCapFromCmc();
        GroupLogManager3GPP.setAllowGroupCreation(allowGroupCreation);

        department = getDepartmentFromCmc();
        // The updating status stays set across group and cluster writes until the done status near
        // the end, or in the no-group branch.
        EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver, ECLUSTER_UPDATING);
        if (!getGroupIdsFromCmc(false)) {
            ECLog.i(TAG, "user profile initialized branch, no group.");
            mGroupUtil.clearClusterAndClusterMembersDB(mContentResolver);
            mGroupUtil.clearGroupAndGroupMembersDB(mContentResolver);
            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                    ECLUSTER_UPDATE_DONE);

            // subscribe Affiliated Group
            if (isSipRegistered()) {
                if (!GmsUrlInfo.isPlugTestMode()) {
                    subscribeAffiliatedGroupsCallId =
                            mSipCallbackClient.subscribeAffiliatedGroup(getSubscribeAffiliatedGroupInfo(maxInt, null,
                                    false, null));
                    ECLog.i(TAG, "subscribe Affiliated Groups, CallId: "
                            + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
                    if (ERROR_SUBSCRIBE_RETURN
                            .equals(subscribeAffiliatedGroupsCallId)) {
                        ECLog.e(TAG, "Subscribe Affiliated Group failed!");
                    }
                }
            } else {
                ECLog.i(TAG, "sip not registered!");
            }
            return 0;
        }

        ArrayList<String> groupDnList = new ArrayList<>();

        // get group info from db with group id
        mGroupUtil.getGroupInfoFromDbWhenLogin(mContentResolver, groupDocList, groupNumber_IdMap);
        if (groupNumber_IdMap.size() > 0) {
            Set<String> keySet = groupNumber_IdMap.keySet();
            ArrayList<GroupBasicInfo> addGroupList = new ArrayList<>();
            ArrayList<String> deleteGroupList = new ArrayList<>();
            ArrayList<GroupBasicInfo> needChangeNameList = new ArrayList<>();
            ArrayList<GroupBasicInfo> updateFullBroadcastList = new ArrayList<>();

            // Every stored DN starts as a delete and is removed when the profile still has it.
            // Example: stored {A, B}, profile {B, C} leaves delete [A], add [C], with B checked
            // for name and broadcast type.
            deleteGroupList.addAll(keySet);
            for (GroupBasicInfo group : groupBasicInfoListFromCmc) {
                groupDnList.add(group.getGroupDN());
                // Number in database
                if (keySet.contains(group.getGroupDN())) {
                    for (GroupDocInfo groupDocInfoInDb : groupDocList) {
                        if (groupDocInfoInDb != null && groupDocInfoInDb.getGroupUri() != null
                                && groupDocInfoInDb.getGroupUri().equals(group.getGroupDN())) {
                            if ((groupDocInfoInDb.getGroupName() != null)
                                    && (!groupDocInfoInDb.getGroupName().equals(group.getGroupName()))) {
                                ECLog.i(TAG, "handleUserLogin, need change name, GroupDn:"
                                        + IoUtils.getConfusedText(group.getGroupDN()) + " , GroupName:"
                                        + IoUtils.getConfusedText(group.getGroupName())
                                        + " , GroupName in db:"
                                        + IoUtils.getConfusedText(groupDocInfoInDb.getGroupName()));
                                needChangeNameList.add(group);
                            }
                            if (group.getGroupType() == BROADCAST_GROUP_TYPE) {
                                updateFullBroadcastList.add(group);
                            } else if (groupDocInfoInDb.getGroupType() == BROADCAST_GROUP_TYPE) {
                                updateFullBroadcastList.add(group);
                            }
                            break;
                        }
                    }
                    ECLog.i(TAG, "handleUserLogin, exist in db, groupUri: "
                            + IoUtils.getConfusedText(group.getGroupDN()));
                    deleteGroupList.remove(group.getGroupDN());
                } else {
                    addGroupList.add(group);
                }
            }

            ECLog.i(TAG, "handleUserLogin, addGroupList.size(): " + addGroupList.size()
                    + " , deleteGroupList.size(): " + deleteGroupList.size() + " , needChangeNameList.size():"
                    + needChangeNameList.size() + " , updateFullBroadcastList.size():"
                    + updateFullBroadcastList.size());

            if (deleteGroupList.size() > 0) {
                ArrayList<GroupDocInfo> groupDocListCopy = new ArrayList<>();
                for (GroupDocInfo groupDocInfo : groupDocList) {
                    if (!deleteGroupList.contains(groupDocInfo.getGroupUri())) {
                        groupDocListCopy.add(groupDocInfo);
                    }
                }
                groupDocList.clear();
                groupDocList.addAll(groupDocListCopy);
            }

            if (updateFullBroadcastList.size() > 0) {
                mGroupUtil.updateFullBroadcastGroupInfo(mContentResolver, updateFullBroadcastList);
            }
            // The table update and toast run only when something was added, deleted or renamed.
            if (0 != addGroupList.size() || 0 != deleteGroupList.size() || 0 != needChangeNameList.size()) {
                processGroupListUpdateFromCmc(mContentResolver, addGroupList, deleteGroupList);
                mGroupUtil.updateGroupName(mContentResolver, needChangeNameList);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == toast) {
                            toast = Toast.makeText(mContext,
                                    ResourceUtil.getString(mContext,
                                            "group_info_changed"),
                                    Toast.LENGTH_LONG);
                        }
                        toast.setText(ResourceUtil.getString(mContext,
                                "group_info_changed"));
                        TDUtils.setPublicToastLocation(mContext, toast);
                        toast.show();
                    }
                });
            }

            // Both branches write the implicit list; when the profile has none the empty list is
            // written, clearing the stored implicit state.
            if (getImplicitAffiliatedGroupsFromCmc()) {
                mGroupUtil.saveImplicitAffiliatedGroupListToDb(mContentResolver, implicitAffiliatedGroupsList,
                        affiliatedGroupsList);
            } else {
                ECLog.i(TAG, "handleUserLogin, no implicit affiliated group, clear db.");
                mGroupUtil.saveImplicitAffiliatedGroupListToDb(mContentResolver, implicitAffiliatedGroupsList,
                        affiliatedGroupsList);
            }
        } else {
            // init db with groups from user profile
            boolean hasImplicitAffiliatedGroups = getImplicitAffiliatedGroupsFromCmc();
            for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc) {
                if (hasImplicitAffiliatedGroups
                        && implicitAffiliatedGroupsList.contains(groupBasicInfo.getGroupDN())) {
                    groupBasicInfo.setIsBanScanEdit(1);
                }
                groupDnList.add(groupBasicInfo.getGroupDN());
            }
            mGroupUtil.saveDefaultGroups(mContentResolver, groupBasicInfoListFromCmc, groupNumber_IdMap);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == toast) {
                        toast = Toast.makeText(mContext,
                                ResourceUtil.getString(mContext,
                                        "group_info_changed"),
                                Toast.LENGTH_LONG);
                    }
                    toast.setText(ResourceUtil.getString(mContext,
                            "group_info_changed"));
                    TDUtils.setPublicToastLocation(mContext, toast);
                    toast.show();
                }
            });
        }

        // only get cluster info from user profile to save in local db.
        getClusterAndClusterMemberFromCmc(clusterInfoList, clusterMembersInfoList);
        if (clusterInfoList.size() > 0) {
            saveClusterInfoListToDb(mContentResolver, clusterInfoList, groupDnList);
            if (clusterMembersInfoList.size() > 0) {
                EcontactFactory.getInstance().getGroupInfoDb().saveClusterMembersListToDb(mContentResolver,
                        clusterMembersInfoList);
            }
        } else {
            // clear db, auto generate default cluster
            mGroupUtil.clearClusterAndClusterMembersDB(mContentResolver);
            if (EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(mContentResolver)) {
                // generate default cluster
                EcontactFactory.getInstance().getGroupInfoDb().insertDefaultEClusterWithoutCurGrp(mContentResolver);
            }
            EcontactFactory.getInstance().getGroupInfoDb().insertGroupToDefaultCluster(mContentResolver,
                    groupDnList);
        }
        // Implicit cluster processing in the database runs only when at least one group exists.
        if (groupBasicInfoListFromCmc.size() > 0) {
            EcontactFactory.getInstance().getGroupInfoDb().processImplicitECluster(mContentResolver);
        }
        EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver, ECLUSTER_UPDATE_DONE);

        // subscribe Affiliated Group
        if (isSipRegistered()) {
            if (!GmsUrlInfo.isPlugTestMode()) {
                subscribeAffiliatedGroupsCallId = mSipCallbackClient.subscribeAffiliatedGroup(
                        getSubscribeAffiliatedGroupInfo(maxInt, null, false, null));
                ECLog.i(TAG,
                        "subscribe Affiliated Groups, CallId: "
                                + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
                if (ERROR_SUBSCRIBE_RETURN.equals(subscribeAffiliatedGroupsCallId)) {
                    ECLog.e(TAG, "Subscribe Affiliated Group failed!");
                }
            }
            ECLog.i(TAG, "get groupDnList from user profile, size is: " + groupDnList.size());

            subscribeGroup();
        } else {
            ECLog.e(TAG, "sip is not registered, cannot subscribe.");
        }
        return 0;
    }

    /**
     * Handles a dynamic group XCAP response by status and type. 201 (Created) writes the change to
     * the database and reports success, or failure code 505 when the write fails. 409 (Conflict)
     * is parsed for details. Any other status reports the type's failure with the HTTP code.
     */
    private void fetchDynamicGroup(XcapConnection connection) {
        if (connection == null) {
            ECLog.i(TAG, "fetchDynamicGroupResponse, connection is null.");
            return;
        }
        ECLog.i(TAG, "fetchDynamicGroupResponse, returnCode: " + connection.getResponseCode()
                + "[Conflict(409)/Created(201)/Others]");
        ECLog.i(TAG, "fetchDynamicGroupResponse, type: " + connection.getType());
        if (connection.getResponseCode() == 409) {
            if (TYPE_DYNAMIC_GROUP_BUILD.equals(connection.getType())) {
                // A 409 on a build without a DN yet carries the server-proposed URI; it is stored,
                // the placeholder in the URL is replaced, and the new response comes back through
                // this method.
                if (TextUtils.isEmpty(connection.getGroupBasicInfo().getGroupDN())) {
                    ECLog.i(TAG, "DYNAMIC_GROUP_BUILD, parse response and get group uri.");
                    String groupUri = XcapConnection.parseXml(connection.getResponse(),
                            DynamicGroupResponseParse.ALT_VALUE);
                    if (TextUtils.isEmpty(groupUri)) {
                        ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, no groupUri.");
                        processGroupCallback(null, connection.getResponseCode(), null);
                        return;
                    } else {
                        connection.getGroupBasicInfo().setGroupDN(groupUri);
                        // Example: ".../tel:3gppdefaultid/mcptt-group.xml" becomes ".../" followed
                        // by the proposed URI and "/mcptt-group.xml".
                        String buildUrl = connection.getUrl().replace("tel:3gppdefaultid", groupUri);
                        XcapConnection dynamicGroupBuildConnection = new XcapConnection(buildUrl,
                                TYPE_DYNAMIC_GROUP_BUILD, connection.getGroupBasicInfo(),
                                connection.getGroupMembersInfo());
                        if (dynamicGroupBuildConnection.sendXCAPRequest(mContext)) {
                            fetchDynamicGroup(dynamicGroupBuildConnection);
                        } else {
                            ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, second XCAP failed.");
                            processGroupCallback(null, dynamicGroupBuildConnection.getResponseCode(), null);
                        }
                    }
                } else {
                    String failUserCause = XcapConnection.parseXml(connection.getResponse(),
                            DynamicGroupResponseParse.ERROR);
                    ECLog.i(TAG, "fetchDynamicGroupResponse, failUserCause: "
                            + IoUtils.getConfusedText(failUserCause));
                    if (TextUtils.isEmpty(failUserCause)) {
                        ECLog.e(TAG, "DYNAMIC_GROUP_BUILD, no extension info.");
                        processGroupCallback(null, connection.getResponseCode(), null);
                        return;
                    }
                    // A numeric error text becomes the callback code; if parsing still fails, the
                    // code stays 1.
                    if (Utils.isNumeric(failUserCause)) {
                        int errCode = 1;
                        try {
                            errCode = Integer.valueOf(failUserCause);
                        } catch (NumberFormatException e) {
                            ECLog.e(TAG, e);
                        }
                        processGroupCallback(null, errCode, null);
                    } else {
                        // A non-numeric error without a comma is reported with the HTTP status; a
                        // comma means a list of rejected members.
                        if (!failUserCause.contains(","))
                            processGroupCallback(null, connection.getResponseCode(), null);
                        else {
                            // The rejected DNs are split off, the group is saved with the
                            // remaining members, and the callback gets the group DN, -1 as on the
                            // success paths, and a "name,cause;" entry for each rejected member.
                            HashMap<String, String> failUserMap = new HashMap<String, String>();
                            mGroupUtil.getFailUserList(failUserCause, failUserMap);
                            ArrayList<MemberInfo> newMemberInfoList = new ArrayList<>();
                            ArrayList<MemberInfo> failMemberInfoList = new ArrayList<>();
                            Set<String> failUserDnSet = failUserMap.keySet();
                            for (MemberInfo memberInfo : connection.getGroupMembersInfo().getMemberInfoList()) {
                                if (!failUserDnSet.contains(memberInfo.getUserDN())) {
                                    newMemberInfoList.add(memberInfo);
                                } else {
                                    failMemberInfoList.add(memberInfo);
                                }
                            }
                            connection.getGroupMembersInfo().setMemberInfoList(newMemberInfoList);
                            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                                    ECLUSTER_UPDATING);
                            mGroupUtil.saveDynamicGroupAndMemberToDb(mContentResolver,
                                    connection.getGroupBasicInfo(), connection.getGroupMembersInfo(),
                                    groupNumber_IdMap);
                            EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                                    ECLUSTER_UPDATE_DONE);
                            String failUserCauseName = "";
                            for (MemberInfo memberInfo : failMemberInfoList) {
                                failUserCauseName =
                                        failUserCauseName + memberInfo.getUserName() + "," + failUserMap.get(
                                                memberInfo.getUserDN()) + ";";
                            }
                            processGroupCallback(connection.getGroupBasicInfo().getGroupDN(), -1,
                                    failUserCauseName);
                        }
                    }
                }
            } else if (TYPE_DYNAMIC_GROUP_NAME.equals(connection.getType())) {
                String failUserCause = XcapConnection.parseXml(connection.getResponse(),
                        DynamicGroupResponseParse.ERROR);
                if (TextUtils.isEmpty(failUserCause)) {
                    ECLog.e(TAG, "change name, no extension info.");
                    processGroupCallback("ChangeGroupNameFailed",
                            connection.getResponseCode(), null);
                    return;
                }
                int errCode = 1;
                if (Utils.isNumeric(failUserCause)) {
                    try {
                        errCode = Integer.valueOf(failUserCause);
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, e);
                    }
                }
                processGroupCallback("ChangeGroupNameFailed", errCode, null);
            } else if (TYPE_DYNAMIC_GROUP_DELETE_GROUP.equals(connection.getType())) {
                String failUserCause = XcapConnection.parseXml(connection.getResponse(),
                        DynamicGroupResponseParse.ERROR);
                if (TextUtils.isEmpty(failUserCause)) {
                    ECLog.e(TAG, "delete group, no extension info.");
                    processGroupCallback("DelDynamicGroupFailed",
                            connection.getResponseCode(), null);
                    return;
                }
                int errCode = 1;
                if (Utils.isNumeric(failUserCause)) {
                    try {
                        errCode = Integer.valueOf(failUserCause);
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, e);
                    }
                }
                processGroupCallback("DelDynamicGroupFailed", errCode, null);
            } else if (TYPE_DYNAMIC_GROUP_QUIT.equals(connection.getType())) {
                String failUserCause = XcapConnection.parseXml(connection.getResponse(),
                        DynamicGroupResponseParse.ERROR);
                // Unlike the other types, a quit 409 without error text returns without any
                // callback.
                if (TextUtils.isEmpty(failUserCause)) {
                    ECLog.e(TAG, "delete group, no extension info.");
                    return;
                }
                int errCode = 1;
                if (Utils.isNumeric(failUserCause)) {
                    try {
                        errCode = Integer.valueOf(failUserCause);
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, e);
                    }
                }
                processGroupCallback("QuitDynamicGroupFailed", errCode, null);
            }
        } else if (connection.getResponseCode() == 201) {
            if (TYPE_DYNAMIC_GROUP_BUILD.equals(connection.getType())) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                mGroupUtil.saveDynamicGroupAndMemberToDb(mContentResolver, connection.getGroupBasicInfo(),
                        connection.getGroupMembersInfo(), groupNumber_IdMap);
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
                processGroupCallback(connection.getGroupBasicInfo().getGroupDN(), -1, null);
            } else if (TYPE_DYNAMIC_GROUP_NAME.equals(connection.getType())) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                if (!EcontactFactory.getInstance().getGroupInfoDb().updateGroupNameToDb(mContentResolver,
                        connection.getGroupBasicInfo().getGroupDN(), connection.getGroupBasicInfo().getGroupName())) {
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                    processGroupCallback("ChangeGroupNameFailed",
                            505, null);
                    return;
                }
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
                processGroupCallback("ChangeGroupNameSuccessfully", -1, null);
            } else if (TYPE_DYNAMIC_GROUP_DELETE_GROUP.equals(connection.getType())) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                if (!EcontactFactory.getInstance().getGroupInfoDb().deleteGroupAndMemberListFromDb(
                        mContentResolver, connection.getGroupBasicInfo().getGroupDN())) {
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                    processGroupCallback("DelDynamicGroupFailed",
                            505, null);
                    return;
                }
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
                processGroupCallback("DelDynamicGroupSuccessfully", -1, null);
            } else if (TYPE_DYNAMIC_GROUP_QUIT.equals(connection.getType())) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                if (!EcontactFactory.getInstance().getGroupInfoDb().deleteGroupAndMemberListFromDb(
                        mContentResolver, connection.getGroupBasicInfo().getGroupDN())) {
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                    processGroupCallback("QuitDynamicGroupFailed",
                            505, null);
                    return;
                }
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
                processGroupCallback("QuitDynamicGroupSuccessfully", -1, null);
            }
        } else {
            if (TYPE_DYNAMIC_GROUP_BUILD.equals(connection.getType())) {
                processGroupCallback(null, connection.getResponseCode(), null);
            } else if (TYPE_DYNAMIC_GROUP_NAME.equals(connection.getType())) {
                processGroupCallback("ChangeGroupNameFailed",
                        connection.getResponseCode(), null);
            } else if (TYPE_DYNAMIC_GROUP_DELETE_GROUP.equals(connection.getType())) {
                processGroupCallback("DelDynamicGroupFailed",
                        connection.getResponseCode(), null);
            } else if (TYPE_DYNAMIC_GROUP_QUIT.equals(connection.getType())) {
                processGroupCallback("QuitDynamicGroupFailed",
                        connection.getResponseCode(), null);
            }
        }
    }

    /**
     * Publishes the stored non-implicit scan groups plus queued dynamic groups not already in it,
     * keeping the stored switch. Example: stored [A, B], implicit [B], queue [A, D] gives [A, D].
     * The queue is cleared once the publish is sent.
     */
    private void uploadAffiliatedDynamicGroup() {
        ArrayList<String> uploadGroupList = new ArrayList<>();
        for (String group : affiliatedGroupsList) {
            if (!implicitAffiliatedGroupsList.contains(group)) {
                uploadGroupList.add(group);
            }
        }
        for (String group : uploadGroupList) {
            if (needAffiliatingDynamicGroupList.contains(group))
                needAffiliatingDynamicGroupList.remove(group);
        }
        uploadGroupList.addAll(needAffiliatingDynamicGroupList);
        boolean isScanSwitchOnInLocalDb =
                EcontactFactory.getInstance().getGroupInfoDb().getScanSwitchFromDb(mContentResolver);
        int ret = uploadAffiliatedGroup(false, uploadGroupList,
                isScanSwitchOnInLocalDb ? SCAN_SWITCH_VALUE_ON : SCAN_SWITCH_VALUE_OFF);
        if (ret == 0) {
            needAffiliatingDynamicGroupList.clear();
        }
    }

    /**
     * Exposes the live affiliated subscription call id, or "-1" when none.
     */
    public String getSubscribeAffiliatedGroupsCallId() {
        return subscribeAffiliatedGroupsCallId;
    }

    /**
     * Tells whether a call id belongs to one of the current group-file subscription batches.
     */
    public boolean isSubscribeGroupsCallIdExist(String callId) {
        return subscribeGroupCallIdMap.containsValue(callId);
    }

    /**
     * Retries the affiliated subscription only when the timed-out call id is still the live one,
     * storing the new call id; a "-1" result returns -1, and a stale id is ignored with 0.
     */
    private int handleAffilitedGroupTimeOutNotify(Intent intent) {
        String callId = intent.getStringExtra("callid");
        if (TextUtils.isEmpty(callId)) {
            ECLog.e(TAG, "handleAffilitedGroupTimeOutNotify, callId is empty, return.");
            return -1;
        }
        if (callId.equals(subscribeAffiliatedGroupsCallId)) {
            subscribeAffiliatedGroupsCallId = mSipCallbackClient.subscribeAffiliatedGroup(
                    getSubscribeAffiliatedGroupInfo(maxInt, null, false, null));
            ECLog.i(TAG, "subscribe Affiliated Groups, CallId: "
                    + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeAffiliatedGroupsCallId)) {
                ECLog.e(TAG, "Subscribe Affiliated Group failed!");
                return -1;
            }
        } else {
            ECLog.i(TAG, "TYPE_SUBSCRIBE_AFFILIATED_GROUP, callId not match.");
        }
        return 0;
    }

    /**
     * Finds the batch whose call id timed out and sends a fresh subscription for that batch at the
     * same index, storing the new call id there. Returns -1 when the GMS URI is empty, the batch
     * is missing, or the new subscribe fails.
     */
    private int handleGroupTimeOutNotify(Intent intent) {
        String callId = intent.getStringExtra("callid");
        if (TextUtils.isEmpty(callId)) {
            ECLog.e(TAG, "handleGroupTimeOutNotify, callId is empty, return.");
            return -1;
        }
        if (subscribeGroupCallIdMap.containsValue(callId)) {
            int subscribeIndex = 0;
            for (Integer index : subscribeGroupCallIdMap.keySet()) {
                if (callId.equals(subscribeGroupCallIdMap.get(index))) {
                    subscribeIndex = index;
                    break;
                }
            }
            ArrayList<String> subsribeGroupList = subscribeGroupMap.get(subscribeIndex);
            if (TextUtils.isEmpty(GmsUrlInfo.gms_uri) || subsribeGroupList == null) {
                ECLog.e(TAG, "TYPE_SUBSCRIBE_GROUP_FILE, gmsUri is null.");
                return -1;
            }
            ECLog.i(TAG, "TYPE_SUBSCRIBE_GROUP_FILE, list size: " + subsribeGroupList.size()
                    + " targetUri: " + IoUtils.getConfusedText(GmsUrlInfo.gms_uri));
            String subscribeGroupsCallId = mSipCallbackClient.subscribeGroupFile(
                    getSubscribeInfo(subsribeGroupList, maxInt, GmsUrlInfo.gms_uri, null, false, null, subscribeIndex));
            subscribeGroupCallIdMap.put(subscribeIndex, subscribeGroupsCallId);
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeGroupsCallId)) {
                ECLog.e(TAG, "Subscribe Groups failed!");
                return -1;
            }
        } else {
            ECLog.i(TAG, "TYPE_SUBSCRIBE_GROUP_FILE, callId not match.");
        }
        return 0;
    }

    /**
     * Unequal sizes mean changed; with equal sizes the list is changed only if some old entry is
     * absent from the new one. Example: [A, B] against [B, A] is unchanged; [A, B] against [A, C]
     * is changed.
     */
    private boolean isScanGroupInfoChanged(ArrayList<String> scanGroupList, ArrayList<String> oldScanGroup) {
        ECLog.i(TAG, "isScanGroupInfoChanged: scanGroupList is " + scanGroupList.size() + " oldScanGroup is "
                + oldScanGroup.size());
        if (scanGroupList.size() != oldScanGroup.size()) {
            ECLog.i(TAG, "isScanGroupInfoChanged: scanGroup list's size changed");
            return true;
        }
        boolean isExisted = false;
        for (String localGrpDn : oldScanGroup) {
            for (String mdcGrpDn : scanGroupList) {
                if (localGrpDn.equals(mdcGrpDn)) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                ECLog.i(TAG, "isScanGroupInfoChanged: scanGroup list changed");
                return true;
            }
            isExisted = false;
        }
        return false;
    }

    /**
     * Handles the server result for a recorded publish; the record is removed first, so a repeated
     * result for the same call id is rejected. A result of -1 is treated as missing. Switch
     * reports save on success and revert the stored switch on failure; list edits report first and
     * save only on success.
     */
    private int handlePublishAffiliatedGroupResult(Intent intent) {
        String callId = intent.getStringExtra("callid");
        ECLog.i(TAG, "handlePublishAffiliatedGroupResult, callId: " + IoUtils.getConfusedText(callId));
        if (TextUtils.isEmpty(callId)) {
            ECLog.e(TAG, "handlePublishAffiliatedGroupResult, callId is empty, return.");
            return -1;
        }
        int result = intent.getIntExtra("result", -1);
        ECLog.i(TAG, "handlePublishAffiliatedGroupResult, result: " + result);
        if (result == -1) {
            ECLog.e(TAG, "handlePublishAffiliatedGroupResult, no result, return.");
            return -1;
        }

        PublishScanInfo scanInfo = publishScanMap.remove(callId);
        if (scanInfo == null) {
            ECLog.e(TAG, "handlePublishAffiliatedGroupResult, no matched callId, return.");
            return -1;
        }

        if (scanInfo.isScanSwitchReport()) {
            if (result == 0) {
                // On success the list and switch are saved together when the list changed;
                // otherwise only the switch is saved.
                if (isScanGroupInfoChanged(scanInfo.getScanGroupList(), affiliatedGroupsList)) {
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATING);
                    ECLog.i(TAG, "handlePublishAffiliatedGroupResult, arrayList size is "
                            + scanInfo.getScanGroupList().size() + " scan switch is " + scanInfo.getScanSwitch());
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupListToDb(mContext.getContentResolver(),
                            scanInfo.getScanGroupList());
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), scanInfo.getScanSwitch());
                    EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                            ECLUSTER_UPDATE_DONE);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null == toast) {
                                toast = Toast.makeText(mContext,
                                        ResourceUtil.getString(mContext, "scan_group_info_changed"),
                                        Toast.LENGTH_LONG);
                            }
                            toast.setText(ResourceUtil.getString(mContext, "scan_group_info_changed"));
                            TDUtils.setPublicToastLocation(mContext, toast);
                            toast.show();
                        }
                    });
                    affiliatedGroupsList.clear();
                    affiliatedGroupsList.addAll(scanInfo.getScanGroupList());
                } else {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), scanInfo.getScanSwitch());
                }
            } else {
                // revert back scan switch
                if (SCAN_SWITCH_VALUE_ON.equals(scanInfo.getScanSwitch())) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), SCAN_SWITCH_VALUE_OFF);
                } else if (SCAN_SWITCH_VALUE_OFF.equals(scanInfo.getScanSwitch())) {
                    EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(
                            mContext.getContentResolver(), SCAN_SWITCH_VALUE_ON);
                }
                handleScanSwitchReportFailed(result);
            }
        } else {

            // List edits report the raw result before anything is saved.
            processEditScanCallback("uploadScaningGroup", result);

            if (result == 0) {
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATING);
                ECLog.i(TAG, "handlePublishAffiliatedGroupResult, arrayList size is "
                        + scanInfo.getScanGroupList().size() + " scan switch is " + scanInfo.getScanSwitch());
                EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupListToDb(mContext.getContentResolver(),
                        scanInfo.getScanGroupList());
                EcontactFactory.getInstance().getGroupInfoDb().saveScanGroupSwitchToDb(mContext.getContentResolver(),
                        scanInfo.getScanSwitch());
                EcontactFactory.getInstance().getGroupInfoDb().setEclusterUpdateStatus(mContentResolver,
                        ECLUSTER_UPDATE_DONE);
                if (isScanGroupInfoChanged(scanInfo.getScanGroupList(), affiliatedGroupsList)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null == toast) {
                                toast = Toast.makeText(mContext, ResourceUtil.getString(mContext,
                                        "scan_group_info_changed"), Toast.LENGTH_LONG);
                            }
                            toast.setText(ResourceUtil.getString(mContext, "scan_group_info_changed"));
                            TDUtils.setPublicToastLocation(mContext, toast);
                            toast.show();
                        }
                    });
                    affiliatedGroupsList.clear();
                    affiliatedGroupsList.addAll(scanInfo.getScanGroupList());
                }
            }
        }
        return 0;
    }

    /**
     * Refreshes the batch that owns the incoming call id, passing the old id with isRefresh true,
     * and stores the returned id under the same index; "-1", null or unknown ids are ignored.
     */
    private int handleResubscribeGroupNotify(Intent intent) {
        String callId = intent.getStringExtra("callid");
        int subscribleIndex = 0;
        if (callId != null && !ERROR_SUBSCRIBE_RETURN.equals(callId) && subscribeGroupCallIdMap.containsValue(callId)) {
            for (Integer index : subscribeGroupCallIdMap.keySet()) {
                if (callId.equals(subscribeGroupCallIdMap.get(index))) {
                    subscribleIndex = index;
                    break;
                }
            }
            ArrayList<String> groupIdListForSubscribe = subscribeGroupMap.get(subscribleIndex);
            String subscribeGroupsCallId = subscribeGroupCallIdMap.get(subscribleIndex);
            ECLog.i(TAG, "re-subscribe groups, list size: " + groupIdListForSubscribe.size()
                    + " targetUri: " + IoUtils.getConfusedText(GmsUrlInfo.gms_uri));
            subscribeGroupsCallId = mSipCallbackClient.subscribeGroupFile(
                    getSubscribeInfo(groupIdListForSubscribe, maxInt, GmsUrlInfo.gms_uri, null, true, subscribeGroupsCallId, subscribleIndex));
            subscribeGroupCallIdMap.put(subscribleIndex, subscribeGroupsCallId);
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeGroupsCallId)) {
                ECLog.e(TAG, "ReSubscribe Groups failed!");
                return -1;
            }
        } else {
            ECLog.i(TAG, "resubscribe callid not match");
        }
        return 0;
    }

    /**
     * Pending publishes and the received flag are cleared before the refresh, so results for
     * earlier publishes are rejected and new publishes wait for the next notify.
     */
    private int handleResubscribeAffiliatedGroupNotify(Intent intent) {
        hasReceivedAffiliatedGroup = false;
        publishScanMap.clear();

        subscribeAffiliatedGroupsCallId = mSipCallbackClient
                .subscribeAffiliatedGroup(getSubscribeAffiliatedGroupInfo(maxInt, null, true, subscribeAffiliatedGroupsCallId));
        ECLog.i(TAG, "re-subscribe Affiliated Groups, CallId: "
                + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
        if (ERROR_SUBSCRIBE_RETURN.equals(subscribeAffiliatedGroupsCallId)) {
            ECLog.e(TAG, "ReSubscribe Affiliated Group failed!");
            return -1;
        }
        return 0;
    }

    /**
     * Chains the next batch: after batch n's subscription is confirmed, batch n+1 is sent.
     * Example: 90 groups form batches 1 (40), 2 (40) and 3 (10); subscribeGroup sends 1, this
     * sends 2 and then 3, and nothing follows 3. The extra is read as "callId".
     */
    public void handleNextSubscribeGroup(Intent intent) {
        String callId = intent.getStringExtra("callId");
        ECLog.i(TAG, "handleNextSubscribeGroup :" + IoUtils.getConfusedText(callId));

        if (TextUtils.isEmpty(callId) || ERROR_SUBSCRIBE_RETURN.equals(callId)
                || !subscribeGroupCallIdMap.containsValue(callId) || GmsUrlInfo.gms_uri == null) {
            ECLog.i(TAG, "callid not match");
            return;
        }

        for (Integer subscribleGroupIndex : subscribeGroupCallIdMap.keySet()) {
            if (callId.equals(subscribeGroupCallIdMap.get(subscribleGroupIndex))) {
                int nextSubscribeIndex = subscribleGroupIndex + 1;
                ECLog.i(TAG, "nextSubscribeIndex :" + nextSubscribeIndex);
                if (subscribeGroupMap.get(nextSubscribeIndex) != null) {
                    String subscribeGroupCallId = mSipCallbackClient
                            .subscribeGroupFile(getSubscribeInfo(subscribeGroupMap.get(nextSubscribeIndex), maxInt,
                                    GmsUrlInfo.gms_uri, null, false, null, nextSubscribeIndex));
                    subscribeGroupCallIdMap.put(nextSubscribeIndex, subscribeGroupCallId);
                    if (ERROR_SUBSCRIBE_RETURN.equals(subscribeGroupCallId)) {
                        ECLog.i("callid is -1 or null ,subscribeGroupFile wrong!");
                    }
                } else {
                    ECLog.i(TAG, "no next subscribe");
                }
                break;
            }
        }
    }

    /**
     * In plug-test mode only the affiliated list is subscribed. Otherwise, with cached groups,
     * both subscriptions are torn down and sent again, with publishes reset; with no cached groups
     * nothing happens.
     */
    private int handleSipRegistered() {
        ECLog.i(TAG, "receive sip registered intent.");

        if (GmsUrlInfo.isPlugTestMode()) {
            // subscribe affiliated group
            subscribeAffiliatedGroupsCallId = mSipCallbackClient
                    .subscribeAffiliatedGroup(getSubscribeAffiliatedGroupInfo(maxInt, null, false, null));
            ECLog.i(TAG, "subscribe Affiliated Groups, CallId: "
                    + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeAffiliatedGroupsCallId)) {
                ECLog.e(TAG, "Subscribe Affiliated Group failed!");
            }
            return 0;
        }

        if (groupBasicInfoListFromCmc.size() > 0) {
            // unsubscribe all groups and affiliated group and subscribe again.
            unSubscribeGroup();
            unSubscribeAffiliatedGroup();
            hasReceivedAffiliatedGroup = false;
            publishScanMap.clear();

            // subscribe affiliated group
            subscribeAffiliatedGroupsCallId = mSipCallbackClient
                    .subscribeAffiliatedGroup(getSubscribeAffiliatedGroupInfo(maxInt, null, false, null));
            ECLog.i(TAG, "subscribe Affiliated Groups, CallId: "
                    + IoUtils.getConfusedText(subscribeAffiliatedGroupsCallId));
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeAffiliatedGroupsCallId)) {
                ECLog.e(TAG, "Subscribe Affiliated Group failed!");
            }

            // subscribe group
            subscribeGroup();
        } else {
            ECLog.i(TAG, "sip registered, no group.");
        }
        return 0;
    }

    /**
     * Uses the cached database flag first and falls back to the stored user database status, where
     * 1 means ready.
     */
    private boolean isDataBaseReady(ContentResolver contentResolver) {
        boolean isDataBaseReady = GroupLogManager3GPP.getDatabaseStatus();
        if (!isDataBaseReady) {
            int status = TDUtils.getUserDbStatus(contentResolver);
            ECLog.i(TAG, "isDataBaseReady db status:" + status);
            if (status == 1) {
                isDataBaseReady = true;
            }
        }
        ECLog.i(TAG, "getDatabaseStatus  isDataBaseReady:" + isDataBaseReady);
        return isDataBaseReady;
    }

    /**
     * Uses the cached registration flag first and asks the SIP client only when it is false.
     */
    private boolean isSipRegistered() {
        boolean isSipRegistered = GroupLogManager3GPP.isSipRegistered();
        if (!isSipRegistered) {
            isSipRegistered = mSipCallbackClient.isSipRegistered();
        }
        ECLog.i(TAG, "isSipRegistered  isSipRegistered:" + isSipRegistered);
        return isSipRegistered;
    }

    /**
     * Parse failures and empty values both give null.
     */
    private String getDepartmentFromCmc() {
        if (mCMManager == null) {
            mCMManager = CMManager.getDefaultManager();
        }
        String response = mCMManager.readUEProfile(ProfileType.MCPTTUSER);
        PullParserUtil parserUtil = new PullParserUtil();
        String department = "";
        try {
            department = parserUtil.parserDepartment(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        ECLog.i(TAG, "getDepartmentFromCmc result: " + department);
        if (TextUtils.isEmpty(department)) {
            return null;
        }
        return department;
    }

    public String getDepartment() {
        return this.department;
    }

    /**
     * Marks a cluster implicit when every group linked to it is an implicit group, or when it has
     * no linked groups. Example: links {A, B} with only A implicit leaves the cluster alone; links
     * {A} marks it. Clusters are never set back to non-implicit here.
     */
    private void processImplicitECluster(ArrayList<ClusterInfo> clusterInfoList,
            ArrayList<ClusterMembersInfo> clusterMembersInfoList, ArrayList<GroupBasicInfo> groupBasicInfoList) {
        ECLog.i(TAG, "processImplicitECluster begin");
        ArrayList<String> implicitGroupList = new ArrayList<>();
        HashMap<String, ArrayList<String>> eClusterMap = new HashMap<>();

        for (GroupBasicInfo info : groupBasicInfoList) {
            if (info.getIsImplicitgroup() == 1) {
                implicitGroupList.add(info.getGroupDN());
            }
        }

        for (ClusterMembersInfo info : clusterMembersInfoList) {
            String clusterDn = info.getClusterDN();
            String groupDn = info.getGroupDN();

            // Each cluster's group list is deduplicated while the link list is grouped by cluster
            // DN.
            if (eClusterMap.containsKey(clusterDn)) {
                if (!eClusterMap.get(clusterDn).contains(groupDn)) {
                    eClusterMap.get(clusterDn).add(groupDn);
                }
            } else {
                eClusterMap.put(clusterDn, new ArrayList<String>());
                eClusterMap.get(clusterDn).add(groupDn);
            }
        }

        for (ClusterInfo clusterInfo : clusterInfoList) {
            if (clusterInfo == null) {
                continue;
            }
            String eClusterDn = clusterInfo.getClusterDN();
            boolean isImplicitECluster = true;

            ArrayList<String> groupList = eClusterMap.get(eClusterDn);
            if (groupList != null && groupList.size() > 0) {
                for (String groupDn : groupList) {
                    if (implicitGroupList.contains(groupDn)) {
                        continue;
                    } else {
                        isImplicitECluster = false;
                        break;
                    }
                }
            } else {
                ECLog.i(TAG, "processImplicitECluster cluster has no group, so setImplicit true.");
                isImplicitECluster = true;
            }

            if (isImplicitECluster) {
                ECLog.i(TAG, "processImplicitECluster cluster " + IoUtils.getConfusedText(clusterInfo.getClusterDN())
                        + " is setImplicit true.");
                clusterInfo.setImplicit(true);
            }
        }
        ECLog.i(TAG, "processImplicitECluster end");
    }

    /**
     * Ends the affiliated subscription by refreshing it with expiry 0 under the current call id,
     * after cancelling its alarms; the returned call id becomes the stored one. Skipped when the
     * id is "-1".
     */
    public void unSubscribeAffiliatedGroup() {
        if (!ERROR_SUBSCRIBE_RETURN.equals(subscribeAffiliatedGroupsCallId)) {
            mSipCallbackClient.cancelReSubscribeAffiliatedGroupAlarm();
            mSipCallbackClient.cancelSubscribeAffiliatedTimeOutRetryAlarm(true);
            subscribeAffiliatedGroupsCallId = mSipCallbackClient.subscribeAffiliatedGroup(
                    getSubscribeAffiliatedGroupInfo(0, null, true, subscribeAffiliatedGroupsCallId));
        }
    }

    /**
     * Every batch with a real call id is refreshed with expiry 0, then both batch maps are
     * cleared, so later notifies for those call ids no longer match.
     */
    public void unSubscribeGroup() {
        ECLog.i(TAG, "unSubscribeGroup");
        mSipCallbackClient.cancelAllReSubscribeGroupAlarm();
        mSipCallbackClient.cancelSubscribleGroupTimeOutRetryAlarm(true);

        for (Integer subscribeGroupIndex : subscribeGroupCallIdMap.keySet()) {
            ECLog.i(TAG, "unSubscribeGroup subscribeGroupIndex :" + subscribeGroupIndex);
            String subscribeGroupsCallId = subscribeGroupCallIdMap.get(subscribeGroupIndex);
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeGroupsCallId)) {
                ECLog.i(TAG, "CallId is -1, no need to unSubscribe");
                continue;
            }

            ECLog.i(TAG, "Unsubscribe groups, list size: " + IoUtils.getConfusedText(subscribeGroupsCallId)
                    + "  " + subscribeGroupMap.get(subscribeGroupIndex).size() + " targetUri: "
                    + IoUtils.getConfusedText(GmsUrlInfo.gms_uri));
            mSipCallbackClient.subscribeGroupFile(getSubscribeInfo(subscribeGroupMap.get(subscribeGroupIndex), 0,
                    GmsUrlInfo.gms_uri, null, /* isRefresh = */true, subscribeGroupsCallId, subscribeGroupIndex));
        }
        clearSubscribeData();
    }

    /**
     * Subscribes unique non-broadcast group DNs: they are split into batches and only batch 1 is
     * sent here; later batches are chained by handleNextSubscribeGroup. Returns early when there
     * are no groups or the GMS URI is empty.
     */
    private void subscribeGroup() {
        if (groupBasicInfoListFromCmc == null || groupBasicInfoListFromCmc.size() == 0) {
            ECLog.i(TAG, "subscribeGroup no group from cmc return");
            return;
        }
        ECLog.i(TAG, "subscribeGroup groupBasicInfoListFromCmc size:" + groupBasicInfoListFromCmc.size());
        ArrayList<String> groupDnList = new ArrayList<>();
        for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc) {
            int groupType = groupBasicInfo.getGroupType();
            String groupDn = groupBasicInfo.getGroupDN();
            ECLog.i(TAG, "subscribeGroup groupDn :" + IoUtils.getConfusedText(groupDn) + "  group type :" + groupType);
            if (groupType != BROADCAST_GROUP_TYPE && !groupDnList.contains(groupDn)) {
                groupDnList.add(groupBasicInfo.getGroupDN());
            }
        }
        if (groupDnList.size() == 0) {
            ECLog.i(TAG, "subscribeGroup no group");
            return;
        }
        if (TextUtils.isEmpty(GmsUrlInfo.gms_uri)) {
            ECLog.e(TAG, "handleInfoChange, gmsUri is null, cannot subscribe.");
            return;
        } else {
            fetchSubscribeGroupData(groupDnList);
        }
        if (subscribeGroupMap != null && subscribeGroupMap.get(1) != null) {
            ArrayList<String> subscribeGroupList = subscribeGroupMap.get(1);
            String subscribeGroupsCallId = mSipCallbackClient
                    .subscribeGroupFile(getSubscribeInfo(subscribeGroupList, maxInt, GmsUrlInfo.gms_uri, null, false, null, 1));
            ECLog.i(TAG, "handleInfoChange, subscribeGroupsCallId is: "
                    + IoUtils.getConfusedText(subscribeGroupsCallId));
            subscribeGroupCallIdMap.put(1, subscribeGroupsCallId);
            if (ERROR_SUBSCRIBE_RETURN.equals(subscribeGroupsCallId)) {
                ECLog.e(TAG, "Subscribe Groups failed, return.");
            }
        }
    }

    /**
     * The affiliated subscription carries no group list and no target URL and always uses index 0.
     */
    public SubscribeInfo getSubscribeAffiliatedGroupInfo(int expires, Bundle bundle, boolean isRefresh, String callId) {
        ECLog.i(TAG, "getSubscribeAffiliatedGroupInfo");
        return getSubscribeInfo(null, expires, null, bundle, isRefresh, callId, 0);
    }

    /**
     * Builds a SubscribeInfo; when a group list is given it adds the uri= request strings and the
     * aggregate diff mode. Callers pass maxInt to subscribe, 0 to unsubscribe, and isRefresh true
     * with an existing call id to refresh it.
     */
    public SubscribeInfo getSubscribeInfo(ArrayList<String> groupFileInfo, int expires, String urlTarget, Bundle bundle,
            boolean isRefresh, String callId, int subscribeIndex) {
        ECLog.i(TAG, "getSubscribeInfo :" + expires + "  " + isRefresh + "   " + IoUtils.getConfusedText(callId) + "   " + subscribeIndex);
        SubscribeInfo subscribeInfo = new SubscribeInfo();
        if (groupFileInfo != null) {
            ECLog.i(TAG, "groupFileInfo size :" + groupFileInfo.size());
            subscribeInfo.setGroupFileInfo(buildSubscribeGroupsRequest(groupFileInfo));
            ECLog.i(TAG, "getSubscribeInfo INCREMNT_DOWNLOAD_GROUP_MEMBER_TYPE");
            subscribeInfo.setDiffProcessing(INCREMNT_DOWNLOAD_GROUP_MEMBER_TYPE);
        }

        subscribeInfo.setCallId(callId);
        subscribeInfo.setBundle(bundle);
        subscribeInfo.setExpires(expires);
        subscribeInfo.setUrlTarget(urlTarget);
        subscribeInfo.setRefresh(isRefresh);
        subscribeInfo.setSubscribeIndex(subscribeIndex);

        return subscribeInfo;
    }

    /**
     * Rebuilds the batches from scratch, clearing any old call ids. Example: 85 DNs give batches
     * 1, 2 and 3 of 40, 40 and 5; exactly 80 gives two full batches and no remainder.
     */
    public void fetchSubscribeGroupData(List<String> subsribeGroup) {
        ECLog.i(TAG, "fetchSubscribeGroupData :" + subsribeGroup.size());
        clearSubscribeData();
        int subscribleIndex = 1;

        ArrayList<String> groupDnList = new ArrayList<>();
        for (int i = 0; i < subsribeGroup.size(); i++) {
            groupDnList.add(subsribeGroup.get(i));
            if (groupDnList.size() == SUBSCRIBE_GROUP_COUNT) {
                ArrayList<String> subscribeGroupList = new ArrayList<>();
                subscribeGroupList.addAll(groupDnList);
                subscribeGroupMap.put(subscribleIndex, subscribeGroupList);
                groupDnList.clear();
                subscribleIndex++;
            }
        }

        if (groupDnList.size() > 0) {
            // The remainder list is stored as it is because no later code in this method reuses
            // it.
            subscribeGroupMap.put(subscribleIndex, groupDnList);
        }

        for (Integer index : subscribeGroupMap.keySet()) {
            ECLog.i(TAG, "each subscribe count :" + index + "   " + subscribeGroupMap.get(index).size());
        }
    }

    /**
     * Called both before rebatching and after unsubscribing, so stale call ids can never match a
     * later notify.
     */
    public void clearSubscribeData() {
        ECLog.i(TAG, "clearSubscribeData");
        subscribeGroupMap.clear();
        subscribeGroupCallIdMap.clear();
    }

    /**
     * Reloads only when the user is logged in and the database, profile and SIP flags are all set:
     * the init config is reread and the full login fetch runs. Otherwise it returns 0 without
     * doing anything.
     */
    private int restart3GPPGroupProcessor() {
        boolean isLogin = TDUtils.isUserLogin();
        if (isLogin) {
            boolean isUserDatabaseReady = GroupLogManager3GPP.getDatabaseStatus();
            boolean isUserProfileReady = GroupLogManager3GPP.getUserProfileStatus();
            boolean isSipReady = GroupLogManager3GPP.isSipRegistered();
            ECLog.i(TAG,
                    "restart3GPPGroupProcessor, user is login, isUserDatabaseReady : "
                            + IoUtils.getConfusedText(String.valueOf(isUserDatabaseReady))
                            + " , isUserProfileReady : " + IoUtils.getConfusedText(String.valueOf(isUserProfileReady))
                            + " , isSipReady : " + IoUtils.getConfusedText(String.valueOf(isSipReady)) + " , ");
            if (isUserDatabaseReady && isUserProfileReady && isSipReady) {
                if (!getInitConfigFromCmc()) {
                    ECLog.i(TAG, "restart3GPPGroupProcessor, getInitConfigFromCmc failed.");
                    return -1;
                }
                ECLog.i(TAG, "restart3GPPGroupProcessor, fetchDataFromUserProfileWhenLogin.");
                return fetchDataFromUserProfileWhenLogin();
            }
        } else {
            ECLog.i(TAG, "restart3GPPGroupProcessor, user is not login, don't restart 3gpp group service.");
        }
        return 0;
    }

    /**
     * XPath expressions whose *: prefix matches an element in any namespace.
     */
    private static class GroupDocParse {
        private static final String URL = "//*:document/@sel";

        private static final String ROOTPATH = "//*:document";

        private static final String XCAPROOT = "//*:xcap-diff/@xcap-root";

        private static final String PREVIOUS_ETAG = "//*:document/@previous-etag";

        private static final String NEW_ETAG = "//*:document/@new-etag";
    }

    private static class UserProfileDocParse {
        private static final String ALLOW_GROUP_CREATION = "//*:DynamicGroupCreationAuth/text()";

        private static final String GROUP_ROOTPATH = "//*:MCPTTGroupInfo/*:entry";

        private static final String GROUP_URI = "//*:uri-entry/text()";

        private static final String GROUP_NAME = "//*:display-name/text()";

        private static final String GROUP_TYPE = "//*:group-type/text()";

        private static final String DEPARTMENT = "//*:MissionCriticalOrganization/text()";

        private static final String IMPLICITAFFILIATIONS_ROOTPATH = "//*:ImplicitAffiliations/*:entry";

        private static final String IMPLICITAFFILIATEDGROUP_URI = "//*:entry/*:uri-entry/text()";

        private static final String CLUSTERINFO_ROOTPATH = "//*:groupCategory/*:cl/*:groupCategoryBaseInfo";

        private static final String CLUSTERNAME = "//*:n/text()";

        private static final String CLUSTER_MODIFYID = "//*:m/text()";

        private static final String CLUSTERDN = "//*:d/text()";

        private static final String CLUSTER_SORTFLAG = "//*:s/text()";

        private static final String CLUSTER_MEMBER_ROOTPATH = "//*:groupCategory/*:cg/*:groupCategoryRelation";

        private static final String CLUSTER_MEMBER_CLUSTERDN = "//*:c/text()";

        private static final String CLUSTER_MEMBER_GROUPDN = "//*:g/text()";

        private static final String CLUSTER_MEMBER_SORTFLAG = "//*:s/text()";
    }

    /**
     * Expressions used by fetchDynamicGroup: ALT_VALUE reads the group URI proposed in a build
     * 409, and ERROR reads the error text in the extension element.
     */
    private static class DynamicGroupResponseParse {
        private static final String ALT_VALUE = "//*:alt-value/text()";

        private static final String ERROR = "//*:extension/*:error/text()";
    }

    /**
     * Expressions used by getInitConfigFromCmc to read the values copied into GmsUrlInfo.
     */
    private static class InitDocParse {
        private static final String GMS = "//*:gms/text()";

        private static final String GMS_URI = "//*:GMS-URI/text()";

        private static final String GMS_HTTP_PROXY = "//*:gms-http-proxy/text()";

        private static final String GROUP_CREATION_XUI = "//*:group-creation-XUI/text()";

        private static final String USE_THIRD_PARTY_IDMS = "//*:use-third-party-idms/text()";

        private static final String USE_DIRECT_MODE = "//*:use-direct-mode/text()";
    }

    /**
     * Record of one sent publish, kept in publishScanMap until its result arrives. The constructor
     * defaults report to true and switch to null, and uploadAffiliatedGroup overwrites both.
     */
    private static class PublishScanInfo {
        private String callId;

        private boolean isScanSwitchReport;

        private ArrayList<String> scanGroupList;

        private String scanSwitch;

        PublishScanInfo(String callId) {
            this.callId = callId;
            this.isScanSwitchReport = true;
            this.scanGroupList = new ArrayList<>();
            this.scanSwitch = null;
        }

        boolean isScanSwitchReport() {
            return isScanSwitchReport;
        }

        void setScanSwitchReport(boolean scanSwitchReport) {
            isScanSwitchReport = scanSwitchReport;
        }

        ArrayList<String> getScanGroupList() {
            return scanGroupList;
        }

        String getScanSwitch() {
            return scanSwitch;
        }

        void setScanSwitch(String scanSwitch) {
            this.scanSwitch = scanSwitch;
        }
    }
}
