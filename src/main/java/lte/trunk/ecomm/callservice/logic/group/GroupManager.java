/*
 * Keeps the terminal's trunking groups and clusters in step with the contacts database and with
 * the radio side, which is reached through BtruncPhone. Group-list uploads and join responses from
 * the phone arrive as messages on this Handler, and so do three broadcasts. Slow database work
 * goes to an inner handler on a separate looper, which reloads the caches and posts join and
 * scan-configuration messages back here. Shared state sits under two locks: mParaLock for scalar
 * ids and flags, mListLock for the cached lists. An uploaded group list is stored in the database
 * before a cache reload picks a group, and a posted join goes out only while in service and
 * registered.
 */
package lte.trunk.ecomm.callservice.logic.group;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lte.trunk.ecomm.api.groupcall.GroupInfo;
import lte.trunk.ecomm.callservice.basephone.channelmachine.BtruncServiceState;
import lte.trunk.ecomm.callservice.basephone.channelmachine.StateChangeListener;
import lte.trunk.ecomm.callservice.basephone.utils.GroupSelectSession;
import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.bean.ProcessStatus;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.enable.setting.SwitchSettingManager;
import lte.trunk.ecomm.callservice.logic.utils.CountryCodeUtils;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.groupcall.GroupDatabaseOperator;
import lte.trunk.ecomm.common.groupcall.bean.Cluster;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.common.utils.AirModeUtils;
import lte.trunk.ecomm.common.utils.LooperUtils;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.WorkHandler;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncGroupInfo;
import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Manager group(Cluster), connect Handler and group data
 */
public class GroupManager extends Handler {

    private static final String TAG = "GroupManager";

    /**
     * Database access and group-selection helpers. It is read and written only through getters and
     * setters that hold mParaLock.
     */
    private GroupDataEngine mGroupDataEngine;

    private Context mContext;
    private BtruncPhone mPhone;

    /**
     * Guards the scalar fields (ids, flags, phone, engine), which are read and written through the
     * small getters and setters below.
     */
    private final Object mParaLock = new Object();
    /**
     * Guards the NAS and local scan lists and the three caches. The copy-on-write caches are
     * locked too, so the clear-then-addAll in queryAndUpdateCache looks like one step to readers
     * that hold this lock.
     */
    private final Object mListLock = new Object();

    /**
     * Worker handler on the time-consuming-work looper. Database writes, the cache reload and the
     * boot emergency broadcast run there, off this handler's thread.
     */
    private Handler mContactOperatorHandler;

    /**
     * Returned by joinGroup when it sends nothing to the phone. processSetCurrentGroupBroadcast
     * reports event 1009 for any other status, including whatever phone.joinGroup returns.
     */
    private static final int IS_READY = 1000;
    /**
     * The state value that prcessInService treats as in service. Every other value means out of
     * service.
     */
    private static final int IS_INSERVICE = 1;

    /**
     * Last scan-group list sent to the phone. It is compared after sorting so an identical list is
     * not sent again, and it is emptied on entering service so that a non-empty list is sent once
     * more.
     */
    private ArrayList<String> mLocalScanGroupsList = new ArrayList<String>();

    /**
     * Cluster and group the phone last confirmed or reported. handleMessage compares join requests
     * against them and drops a request for the pair already joined.
     */
    private String mCpCurrentGroupId = "";
    private String mCpCurrentClusterId = "";

    /**
     * Group numbers from the phone's last upload. joinGroup refuses any non-empty group id that is
     * not in this list.
     */
    private ArrayList<String> mNasGroupsList = new ArrayList<String>();

    /**
     * Snapshots of clusters, groups and scan-group ids that queryAndUpdateCache loads from the
     * database.
     */
    private final List<Group> mGroupsCache = new CopyOnWriteArrayList<Group>();
    private final List<Cluster> mClustersCache = new CopyOnWriteArrayList<Cluster>();
    private final List<String> mScanCache = new CopyOnWriteArrayList<String>();

    /**
     * Current group set from a successful join response. The getter turns null into an empty
     * string.
     */
    private String mCurrentGroupId = "";

    private String mCurrentClusterId = "";

    /**
     * Set when a group upload arrives before the contacts provider is ready for this user.
     * processProviderChangeBroadcast then asks the phone to upload again.
     */
    private boolean mIsNeedReUploadNasGroups = false;
    /**
     * True from sending a join until a select-group response arrives or service is re-entered.
     * While it is set, posted join requests are dropped.
     */
    private boolean mIsSettingCurrentGroup = false;

    /**
     * Makes the next join request go out even when it matches the phone's current pair. It is set
     * after a new group upload and consumed by checkCurrentGroupAndCluster.
     */
    private boolean mIsForceSetCurrentGroupToCp = false;

    /**
     * Makes the next scan-group config go out even when the list is unchanged. It is set after a
     * group upload and cleared once queryAndUpdateCache has posted the config.
     */
    private boolean mIsForceConfigScanGroupsToCp = false;

    /**
     * Raw in-service flag. Callers read it through isInService, which also counts channel mode as
     * in service.
     */
    private boolean mIsInService = false;

    /**
     * Message codes for this handler. The first two come in through the BtruncPhone registrations;
     * the other three are posted from inside this class.
     */
    private static final int MSG_RECIEVE_NAS_GROUP_FROM_CP = 200;
    private static final int MSG_RECEIVE_SELECT_GROUP_RESPONSE_FROM_CP = 201;
    private static final int MSG_CONFIG_SCAN_GROUPS_TO_CP = 202;
    private static final int MSG_SET_CURRENT_GROUP_TO_CP = 203;
    private static final int MSG_HANDLE_BROADCAST = 204;

    /**
     * Update status seen at the previous database notification. It starts true, so a first
     * notification that reports done does not trigger a reload by itself.
     */
    private boolean mOldContactUpdateStatus = true;

    /**
     * Handlers added through registerNasGroupsInfo. notifyGroupsProcessEvent sends process events
     * to them.
     */
    private final RegistrantList mGroupsInfoRegistrants = new RegistrantList();

    /**
     * Wiring order matters: the phone and the data engine are set first because the worker
     * handler, broadcast handling and checkContactsEnable all use them. The no-argument Handler
     * constructor binds to the calling thread's looper, so the constructing thread must have one,
     * and every message to this object runs on it.
     */
    public GroupManager() {
        MyLog.i(TAG, "init GroupManager instance");
        mContext = RuntimeEnv.appContext;
        // Called before getBtruncPhone is read below.
        PhoneFactory.makePhone();

        /**
         * register BtruncPhone events
         */

        BtruncPhone phone = PhoneFactory.getBtruncPhone();
        // If the phone is null, registerBtruncPhoneEvent registers nothing, and every later phone
        // call in this class is skipped through its null checks.
        setPhone(phone);

        registerBtruncPhoneEvent(phone);

        /**
         * init GroupDataEngine instance initialize group data
         */
        GroupDataEngine dataEng = new GroupDataEngine(mContext);
        // Must be set before checkContactsEnable and before the content observer, because both
        // read it.
        setGroupDataEngine(dataEng);

        // A separate looper keeps database reads and writes off this handler's thread. Results
        // come back as messages to this handler.
        mContactOperatorHandler =
                new ContactOperatoHandler(LooperUtils.getTimeConsumingThreadLooper());

        /**
         * register broadcast
         */
        registerBroadcastReceiver(mContext);

        /**
         * check contacts provider is ready
         */
        checkContactsEnable();

        /**
         * register database ContentObserver
         */
        registerDatabaseContentObserver();

        /**
         * register TmoPhoneStateListener for server insevice state.
         */
        registerTmoPhoneStateListener();
    }

    /**
     * Dispatches phone events, internal requests and broadcasts, all on this handler's thread.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECIEVE_NAS_GROUP_FROM_CP:
                MyLog.i(TAG, "WorkHandler: Process MSG_RECIEVE_NAS_GROUP_FROM_CP");
                receiveCpNasGroupsUpload(msg);
                break;
            case MSG_RECEIVE_SELECT_GROUP_RESPONSE_FROM_CP:
                MyLog.i(TAG, "WorkHandler: Process MSG_RECEIVE_SELECT_GROUP_RESPONSE_FROM_CP");
                reiveJoinGroupResponse(msg);
                break;
            case MSG_CONFIG_SCAN_GROUPS_TO_CP:
                MyLog.i(TAG, "WorkHandler: Process MSG_CONFIG_SCAN_GROUPS_TO_CP");
                configScanGroupListToCp((Boolean) msg.obj);
                break;
            case MSG_SET_CURRENT_GROUP_TO_CP:
                MyLog.i(TAG, "WorkHandler: Process MSG_SET_CURRENT_GROUP_TO_CP");
                // A join request is dropped while another join is pending, when out of service, or
                // when not registered. Nothing here retries it; the next cache reload or broadcast
                // posts a new one.
                if (isInCurrentGroupSetting() || !isInService()
                        || !EnableManager.getInstance().hasRegister()) {
                    MyLog.i(TAG, "current status is not inservice or not register"
                            + ", discard join group");
                } else {
                    JoinGroupInfo joinGroupInfo = (JoinGroupInfo)msg.obj;
                    if (joinGroupInfo == null) {
                        break;
                    }
                    // Skips the join when the phone already reports the same cluster and group,
                    // unless the request is forced. Example: with the phone on C1/G1, a request
                    // for C1/G1 with isForce false is dropped, while a request for C1/G2 is sent.
                    if (joinGroupInfo.isForce
                            || !getCpCurrentGroupId().equals(joinGroupInfo.mGroupId)
                            || !getCpCurrentClusterId().equals(joinGroupInfo.mClusterId)) {
                        joinGroup(joinGroupInfo.mClusterId, joinGroupInfo.mGroupId,
                                joinGroupInfo.isEmergency, joinGroupInfo.isUserOp);
                    }
                }
                break;
            case MSG_HANDLE_BROADCAST:
                MyLog.i(TAG, "WorkHandler: Process MSG_HANDLE_BROADCAST");
                handleBroadcast((Intent)msg.obj);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Runs on the worker looper. Reads all clusters, groups and scan ids from the database, swaps
     * them into the caches and recomputes per-cluster visibility. It then posts a join for the
     * chosen pair and a scan-group config back to this handler.
     */
    private void queryAndUpdateCache() {
        List<Cluster> clusterList =
                getGroupDataEngine().getDataOperator().getClusterOperator().query();
        List<Group> groupList =
                getGroupDataEngine().getDataOperator().getGroupOperator().query();

        List<String> scanList =
                getGroupDataEngine().getDataOperator().getGroupOperator().queryScanGroups();

        // The queries run before the lock is taken, so database reads don't hold up other threads.
        // Only the swap is locked, so readers holding mListLock never see a half-filled cache.
        synchronized (mListLock) {
            mClustersCache.clear();
            mClustersCache.addAll(clusterList);
            mGroupsCache.clear();
            mGroupsCache.addAll(groupList);
            mScanCache.clear();
            mScanCache.addAll(scanList);
        }

        /**
         * init every cluster's IsAllInvisiableGroups
         */
        initIsAllInvisiableInClusters();

        MyLog.i(TAG, "queryAndUpdateCache: clusterSize="
                + clusterList.size() + "; groupSize=" + groupList.size() + "; scanSize="
                + scanList.size());

        /**also should check current cluster and group
         * is right, then send it to cp for register.
         */
        JoinGroupInfo joinGroupInfo = checkCurrentGroupAndCluster();
        // checkCurrentGroupAndCluster returns a non-null object on every path, so each reload
        // posts a join. Removing any queued one first keeps only the latest pair.
        if (joinGroupInfo != null) {
            removeMessages(MSG_SET_CURRENT_GROUP_TO_CP);
            obtainMessage(MSG_SET_CURRENT_GROUP_TO_CP, 0, 0, joinGroupInfo).sendToTarget();
        }

        /**
         * need to config scan group to cp
         */
        removeMessages(MSG_CONFIG_SCAN_GROUPS_TO_CP);
        obtainMessage(MSG_CONFIG_SCAN_GROUPS_TO_CP, 0, 0,
                    (Boolean)isForceConfigScanGroupsToCp()).sendToTarget();
        setForceConfigScanGroupsToCp(false);
    }

    /**
     * Picks the cluster and group to join from the caches, in the order of preference numbered in
     * the logs. (1) A cluster the engine finds current, with its group present in the caches. (4)
     * An appropriate group of the current cluster when the current group is empty, invalid or
     * hidden. (2) The current pair, when the group is valid, visible and in a usable cluster. (3)
     * Another cluster holding the current group. (5) The database's current cluster. (6) A new
     * cluster. Failing all of these, it returns empty ids. Every result consumes the force flag.
     */
    private JoinGroupInfo checkCurrentGroupAndCluster() {
        String currentClusterId = getCurrentClusterId();
        String currentGroupId = getCurrentGroupId();

        MyLog.i(TAG, "checkCurrentGroupAndCluster: currentClusterId="
                + SecurityUtils.toSafeText(currentClusterId) + "; currentGroupId="
                + SecurityUtils.toSafeText(currentGroupId) + "; cpCurrentClusterId="
                + SecurityUtils.toSafeText(getCpCurrentClusterId()) + "; cpCurrentGroupId="
                + SecurityUtils.toSafeText(getCpCurrentGroupId()));

        // These stay empty when no cluster is found, which yields a join with empty cluster and
        // group ids.
        String clusterId = "";
        String groupId = "";

        GroupDataEngine dataEng = getGroupDataEngine();
        BtruncPhone phone = getPhone();

        JoinGroupInfo joinGroupInfo = this.new JoinGroupInfo();

        // The whole decision runs under mListLock, so a reload cannot swap the caches partway
        // through.
        synchronized (mListLock) {
            /**
             * check current group and cluster from DB
             */
            Cluster curCluster =
                    dataEng.findCurrentClusterAndGroupAllExistInCaches(mClustersCache, mGroupsCache);

            if (curCluster != null) {
                clusterId = curCluster.getClusterNum();
                groupId = curCluster.getCurrentGroup();

                MyLog.i(TAG, "(1)init current cluster and group:"
                        + SecurityUtils.toSafeText(clusterId) + ";"
                        + SecurityUtils.toSafeText(groupId));

                joinGroupInfo.isEmergency = false;
                joinGroupInfo.mClusterId = clusterId;
                joinGroupInfo.mGroupId = groupId;
                joinGroupInfo.isUserOp = false;
                joinGroupInfo.isForce = isForceSetCurrentGroupToCp();
                setForceSetCurrentGroupToCp(false);
                return joinGroupInfo;
            }

            /**
             * at first, check the input current group exist and valid
             * if current group is empty,and current cluster also is empty , it should go to (5) or (6)
             * if current group is empty, and current cluster is not empty, should use group for another.
             */
            if ("".equals(currentGroupId)
                    || !dataEng.isGroupValid(currentGroupId, mGroupsCache)
                    || !dataEng.isGroupVisiable(currentGroupId, mGroupsCache)) {

                /**
                 * group information invalid or invisiable, need to reselect group in current cluster
                 */
                if (!"".equals(currentClusterId)) {
                    Cluster preCluster =
                        dataEng.getClusterItemByClusterId(currentClusterId, mClustersCache);
                    if (preCluster != null) {
                        // Only the current cluster's own groups are considered. An empty result
                        // falls through to step (5) below.
                        groupId = dataEng.getAppropriateGroup(preCluster.getClusterGroups(), mGroupsCache);
                        if (!"".equals(groupId)) {
                            MyLog.i(TAG, "(4)init current cluster and group:"
                                    + SecurityUtils.toSafeText(currentClusterId) + ";"
                                    + SecurityUtils.toSafeText(groupId));

                            joinGroupInfo.isEmergency = false;
                            joinGroupInfo.mClusterId = currentClusterId;
                            joinGroupInfo.mGroupId = groupId;
                            joinGroupInfo.isUserOp = false;
                            joinGroupInfo.isForce = isForceSetCurrentGroupToCp();
                            setForceSetCurrentGroupToCp(false);
                            return joinGroupInfo;
                        }
                    }
                }
            } else {
                /**
                 * group information is valid and visiable, if cluster is valid(exist) and in current cluster, is ok
                 */
                if (!"".equals(currentClusterId)) {
                    Cluster preCluster =
                        dataEng.getClusterItemByClusterId(currentClusterId, mClustersCache);

                    // The current pair is kept only if the cluster exists, has at least one valid
                    // visible group, and lists the current group.
                    if (preCluster != null && !preCluster.isAllInvisiableGroups()
                            && dataEng.isGroupContainsInCluster(preCluster, currentGroupId)) {

                        MyLog.i(TAG, "(2)init current cluster and group:"
                                + SecurityUtils.toSafeText(currentClusterId) + ";"
                                + SecurityUtils.toSafeText(mCurrentGroupId));

                        joinGroupInfo.isEmergency = false;
                        joinGroupInfo.mClusterId = currentClusterId;
                        joinGroupInfo.mGroupId = currentGroupId;
                        joinGroupInfo.isUserOp = false;
                        joinGroupInfo.isForce = isForceSetCurrentGroupToCp();
                        setForceSetCurrentGroupToCp(false);
                        return joinGroupInfo;
                    }
                }

                /**
                 * current cluster can not be used, find valid cluster for current group
                 */
                Cluster cluster =
                    dataEng.getClusterItemByGroupId(currentGroupId, currentClusterId, mClustersCache);
                // Also reached when the current cluster id is empty. The group keeps its id and
                // only the cluster changes.
                if (cluster != null) {

                    MyLog.i(TAG, "(3)init current cluster and group:"
                            + SecurityUtils.toSafeText(cluster.getClusterNum()) + ";"
                            + SecurityUtils.toSafeText(mCurrentGroupId));

                    joinGroupInfo.isEmergency = false;
                    joinGroupInfo.mClusterId = cluster.getClusterNum();
                    joinGroupInfo.mGroupId = currentGroupId;
                    joinGroupInfo.isUserOp = false;
                    joinGroupInfo.isForce = isForceSetCurrentGroupToCp();
                    setForceSetCurrentGroupToCp(false);
                    return joinGroupInfo;
                }

            }


            /**
             * check cluster is current cluster in DB check record is current group of the cluster
             * group is valid and visiable and cluster is valid(exist in this DB) and contains group
             */

            Cluster currentCluster = dataEng.getCurrentClusterFromCache(mClustersCache);

            // get group of the cluster, if cluster is visible and contains the group,use cluster's group.
            if (currentCluster != null) {
                // Step (5): use the cluster's stored group if it passes the same membership,
                // validity and visibility checks as step (2). Otherwise pick an appropriate group
                // from the cluster, which may come back empty.
                clusterId = currentCluster.getClusterNum();

                String defaultGroupId = currentCluster.getCurrentGroup();
                if (dataEng.isGroupContainsInCluster(currentCluster,defaultGroupId)
                        && dataEng.isGroupValid(defaultGroupId, mGroupsCache)
                        && dataEng.isGroupVisiable(defaultGroupId, mGroupsCache)
                        && !currentCluster.isAllInvisiableGroups()) {

                    groupId = defaultGroupId;

                    MyLog.i(TAG, "(5.1)init current cluster and group:"
                            + SecurityUtils.toSafeText(clusterId) + ";"
                            + SecurityUtils.toSafeText(groupId));
                } else {
                    groupId = dataEng.getAppropriateGroup(currentCluster.getClusterGroups(), mGroupsCache);

                    MyLog.i(TAG, "(5.2)init current cluster and group:"
                            + SecurityUtils.toSafeText(clusterId) + ";"
                            + SecurityUtils.toSafeText(groupId));
                }
            } else {

                /**
                 * no current cluster, get a new cluster and its group
                 */
                Cluster cluster = dataEng.getNewCurrentCluster(mClustersCache);
                // Step (6) repeats the checks of step (5) on a cluster newly chosen by the engine.
                if (cluster != null) {
                    clusterId = cluster.getClusterNum();

                    String defaultGroupId = cluster.getCurrentGroup();
                    if (dataEng.isGroupContainsInCluster(cluster, defaultGroupId)
                            && dataEng.isGroupValid(defaultGroupId, mGroupsCache)
                            && dataEng.isGroupVisiable(defaultGroupId, mGroupsCache)
                            && !cluster.isAllInvisiableGroups()) {

                        groupId = defaultGroupId;

                        MyLog.i(TAG, "(6.1)init current cluster and group:"
                                + SecurityUtils.toSafeText(clusterId) + ";"
                                + SecurityUtils.toSafeText(groupId));
                    } else {
                        groupId = dataEng.getAppropriateGroup(cluster.getClusterGroups(), mGroupsCache);
                        MyLog.i(TAG, "(6.2)init current cluster and group:"
                                + SecurityUtils.toSafeText(clusterId) + ";"
                                + SecurityUtils.toSafeText(groupId));
                    }
                } else {
                    // Both ids stay empty, so the posted join carries an empty cluster and group.
                    MyLog.i(TAG, "(6.3)init current cluster and group: no current cluster");
                }
            }
        }

        // Result for steps (5) and (6) and for the no-cluster case. The force flag is consumed
        // here as well.
        joinGroupInfo.isEmergency = false;
        joinGroupInfo.mClusterId = clusterId;
        joinGroupInfo.mGroupId = groupId;
        joinGroupInfo.isUserOp = false;
        joinGroupInfo.isForce = isForceSetCurrentGroupToCp();
        setForceSetCurrentGroupToCp(false);

        return joinGroupInfo;
    }

    /**
     * Handles a group list uploaded by the phone. The list is accepted only in trunking mode, and
     * only once the contacts provider is ready for the same user number as the phone's user;
     * otherwise it is marked for a later re-upload. Accepted groups replace mNasGroupsList, are
     * written to the database on the worker, and force the next join and scan config.
     */
    private void receiveCpNasGroupsUpload(Message msg) {
        ProcessStatus.update(ProcessStatus.Status.UPLOAD_NAS_GROUP);
        if (!SmeUtils.isWorkInBtrunc()) {
            MyLog.i(TAG, "receiveCpNasGroupsUpload, sme is not ready, discard");
            return;
        }

        /**if contact not ready,try to update status*/
        if(!EnableManager.getInstance().getUserInfo().isContactReady
            || !TextUtils.equals(EnableManager.getInstance().getUserInfo().userDn,EnableManager.getInstance().getUserInfo().userDnForContact))
        {
            // Re-reads the provider state directly, so a provider that became ready without a
            // broadcast reaching this class is still noticed.
            checkContactsEnable();
        }

        /** check the provider is ready */
        if (!EnableManager.getInstance().getUserInfo().isContactReady
                || !TextUtils.equals(EnableManager.getInstance().getUserInfo().userDn,
                    EnableManager.getInstance().getUserInfo().userDnForContact)) {
            MyLog.i(TAG, "receiveCpNasGroupsUpload, contacts provider not ready,"
                    + "upload NAS groups later");
            // processProviderChangeBroadcast clears this flag and asks the phone for the list
            // again once the provider is online for the same user.
            setNeedReUploadNasGroups(true);
            return;
        }

        MyLog.i(TAG, "receiveCpNasGroupsUpload start");
        /**
         *update Contacts user if need
         */
        if (!TextUtils.equals(EnableManager.getInstance().getUserInfo().userDn,EnableManager.getInstance().getUserInfo().userDnForContact)){
            MyLog.i(TAG, "receiveCpNasGroupsUpload,need update contact user,return");
            return;
        }


        // The message payload is turned back into the list the phone sent. A null result ends
        // processing without setting the re-upload flag.
        List<BtruncGroupInfo> groups = (List<BtruncGroupInfo>) MsgToObjUtils.covertMessageToObj(msg);

        if(groups==null){
            MyLog.i(TAG, "receiveCpNasGroupsUpload，groups=null,do retrun");
            return;
        }

        MyLog.i(TAG, "receiveCpNasGroupsUpload, nas group lists=" +
                getGroupDataEngine().encrptPrintNasGroupList(groups));

        List<Group> groupList = new ArrayList<Group>();

        // The list is rebuilt under the lock, so joinGroup sees either the whole old list or the
        // whole new one. Duplicate group numbers are kept as given.
        synchronized (mListLock) {

            mNasGroupsList.clear();
            Group g;
            for (BtruncGroupInfo bgi : groups) {

                g = new Group(bgi.getGrpName(), bgi.getGrpNum(), bgi.getGrpShortNum());
                groupList.add(g);
                mNasGroupsList.add(bgi.getGrpNum());
            }
        }

        /**since group changed, need cp to confirm currengroup again*/
        setForceSetCurrentGroupToCp(true);
        // Both force flags are set before the insert is queued, so whichever cache reload follows
        // forces both the join and the scan config.
        setForceConfigScanGroupsToCp(true);
        // Only the newest pending insert is kept; an older queued list would be replaced by this
        // one anyway.
        mContactOperatorHandler.removeMessages(ContactOperatoHandler.INSERT_NAS_GROUPS_DATABASE);
        mContactOperatorHandler.obtainMessage(ContactOperatoHandler.INSERT_NAS_GROUPS_DATABASE,
                groupList).sendToTarget();

        // handle emergency call triggered by key event during boot-up,only executed 1 time
        if (EnableManager.getInstance().isEmergencyBoot()) {
            // Runs only while isEmergencyBootHandled reports false. Marking it handled right after
            // keeps later uploads from sending the broadcast again. The worker sends the broadcast
            // after a 500 ms delay.
            if (!SMEManager.getDefault().isEmergencyBootHandled()) {
                MyLog.i(TAG, "isEmergencyBoot, start emergency call");
                mContactOperatorHandler.sendMessageDelayed(mContactOperatorHandler
                        .obtainMessage(ContactOperatoHandler.START_BOOT_EMERGENCY_CALL, null), 500);
                SMEManager.getDefault().setEmergencyBootHandled(true);
            }
        }
    }

    /**
     * Handles the phone's answer to a join. For select types other than 2, result 0 records the
     * pair as both current and phone-confirmed, queues the database update and broadcasts the
     * group change. A failed response gives event 1009 and a tone when a group was named, and
     * otherwise just records the phone-side pair.
     */
    @SuppressLint("WrongConstant")
    private void reiveJoinGroupResponse(Message msg) {
        GroupSelectSession groupSelectSession = (GroupSelectSession) MsgToObjUtils.covertMessageToObj(msg);
        if (groupSelectSession == null) {
            MyLog.i(TAG, "Process SELECT_GROUP_RESPONSE, mGroupSelectSession is null, return");
            return;
        }
        MyLog.i(TAG, "Process SELECT_GROUP_RESPONSE, " + groupSelectSession.toString());

        // Cleared before the type is checked, so even a type 2 response lets the next posted join
        // go out.
        setSettingCurrentGroup(false);
        if (2 != groupSelectSession.getSelectType()) {
            if (0 == groupSelectSession.getSelectResult()) {
                setCurrentClusterId(groupSelectSession
                        .getCluster());
                setCurrentGroupId(groupSelectSession.getGroup());
                setCpCurrentClusterId(groupSelectSession.
                        getCluster());
                setCpCurrentGroupId(groupSelectSession.getGroup());

                /** group changed, save it and notify */
                mContactOperatorHandler
                        .removeMessages(ContactOperatoHandler.SET_GROUP_AND_CLUSTER_TO_DATABASE);
                // The database write and the report to the contacts app happen on the worker. Only
                // the newest pending write is kept.
                mContactOperatorHandler
                        .obtainMessage(ContactOperatoHandler.SET_GROUP_AND_CLUSTER_TO_DATABASE,
                        groupSelectSession).sendToTarget();

                // Sent only to receivers holding the group-call permission. It carries the new
                // group id as groupID; the flag value is passed as given.
                Intent intent = new Intent("lte.trunk.action.GROUP_CHANGED");
                intent.addFlags(16777216);
                intent.putExtra("groupID", groupSelectSession.getGroup());
                RuntimeEnv.appContext.sendBroadcast(intent,
                        "lte.trunk.permission.GROUP_CALL");
            } else {
                // only notify UI when in service and registered
                if (isInService() && EnableManager.getInstance().hasRegister()) {
                    // A failed response that names a group is reported to the user. One without a
                    // group only updates the phone-side pair, and later join requests are compared
                    // against that pair.
                    if (!TextUtils.isEmpty(groupSelectSession.getGroup())) {
                        notifyGroupsProcessEvent(1009);
                        TipsUtils.getInstance().tryRingAndShake(3, false);
                    } else {
                        setCpCurrentClusterId(groupSelectSession.getCluster());
                        setCpCurrentGroupId(groupSelectSession
                                .getGroup());
                    }
                } else {
                    MyLog.i(TAG, "Process SELECT_GROUP_RESPONSE, fail,"
                            + " not inservice or unregister, not nofify");
                }
            }
        }
    }

    /**
     * Routes the phone's group-list and join-response events to this handler under the two message
     * codes. With no phone nothing is registered, and those events never arrive.
     */
    private void registerBtruncPhoneEvent(BtruncPhone phone) {
        if (phone != null) {
            phone.registForGroupListChanged(this, MSG_RECIEVE_NAS_GROUP_FROM_CP, null);
            phone.registForSelectGroupResponse(this,
                    MSG_RECEIVE_SELECT_GROUP_RESPONSE_FROM_CP, null);
        }
    }    

    /**
     * The receiver only forwards the intent to this handler, so all broadcast work runs on the
     * handler thread. Senders must hold the given permission.
     */
    private void registerBroadcastReceiver(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                obtainMessage(MSG_HANDLE_BROADCAST, 0, 0, intent).sendToTarget();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.SET_CURRENT_GROUP");
        filter.addAction("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        context.registerReceiver(receiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * All three actions are ignored unless the terminal works in trunking mode or channel mode.
     */
    private void handleBroadcast(Intent intent) {
        if ((intent == null) || (intent.getAction() == null)) {
            return;
        }

        MyLog.i(TAG, "handleBroadcast, receive action=" + intent.getAction());

        if (!SmeUtils.isWorkInBtrunc() && !PlatformOperator.isChannelMode()) {
            MyLog.i(TAG, "callService not int btrunc mode or ChannelMode");
            return;
        }

        String action = intent.getAction();

        switch (action) {
            case "lte.trunk.action.SET_CURRENT_GROUP":
                processSetCurrentGroupBroadcast(intent);
                break;
            case "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED":
                processProviderChangeBroadcast(intent);
                break;
            case "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE":
                processDcAvailableBroadcast();
                break;
            default:
                MyLog.e(TAG, "handleBroadcast, unknown action");
                break;
        }
    }

    /**
     * Handles a user request to switch group. It is refused with event 1036 in airplane mode, out
     * of service, when unregistered, or without the checked permission. A missing cluster ends
     * quietly; a missing group is filled in from the cluster.
     */
    private void processSetCurrentGroupBroadcast(Intent intent) {
        /**
         * need AirPlane Mode, service, register and PTT permission check
         * */

        if (AirModeUtils.isAirPlaneMode()
                || !isInService()
                || !EnableManager.getInstance().hasRegister()
                || !EnableManager.getInstance().checkUdcPermission(5)) {
            notifyGroupsProcessEvent(1036);
            MyLog.i(TAG,
                    "processSetCurrentGroupBroadcast,isAirPlaneMode or no PTT Permission, return");
            return;
        }

        String curClusterDn = intent.getStringExtra("clusterDN");

        if (curClusterDn == null) {
            MyLog.i(TAG, "processSetCurrentGroupBroadcast, clsuterDn is null, return");
            return;
        }

        String curGroupDn = intent.getStringExtra("groupDN");
        if (curGroupDn == null) {
            curGroupDn = "";
        }

        // An ongoing emergency group call makes this an emergency selection. Because the request
        // is a user operation, joinGroup then returns 1009 and event 1009 is reported.
        boolean isEmgCall = false;
        BtruncPhone tmpPhone = getPhone();
        if (tmpPhone != null && tmpPhone.getGroupCallSession().isEmergencyCall()) {
            isEmgCall = true;
        }

        MyLog.i(TAG, "processSetCurrentGroupBroadcast: curClusterDn="
                + SecurityUtils.toSafeText(curClusterDn)
                + ", curGroupDn=" + SecurityUtils.toSafeText(curGroupDn)
                + ", isEmergencyCall=" + isEmgCall);

        GroupDataEngine dataEng = getGroupDataEngine();
        // Example: clusterDN C1 with no groupDN. A group id is looked up for C1 from the caches
        // and the current group id, and its country code is completed. If C1 does not hold that
        // group, an appropriate group of C1 is used instead. An unknown cluster, or no group that
        // fits, ends without a join.
        if (TextUtils.isEmpty(curGroupDn) && !TextUtils.isEmpty(curClusterDn)) {

            // Current group is not specified, let's find group according to the specified cluster
            curGroupDn = CountryCodeUtils.completionCountryCode(dataEng
                    .getCurGroupIdAccordingCluster(curClusterDn,
                            mClustersCache, getCurrentGroupId()));

            // Check if the group is valid
            if (!dataEng.checkClusterAndGroupPair(curClusterDn,
                    curGroupDn, mClustersCache, mGroupsCache)) {

                // Let's choose an appropriate group in the specified cluster
                Cluster cluster =
                    dataEng.getClusterItemByClusterId(curClusterDn, mClustersCache);

                if (cluster == null) {
                    MyLog.i(TAG, "processSetCurrentGroupBroadcast, cluster is null, return");
                    return;
                }

                curGroupDn = dataEng.getAppropriateGroup(cluster.getClusterGroups(), mGroupsCache);

                if (TextUtils.isEmpty(curGroupDn)) {
                    MyLog.i(TAG, "processSetCurrentGroupBroadcast, curGroupDn is null, return");
                    return;
                }
            }

            MyLog.i(TAG, "processSetCurrentGroupBroadcast: according the cluster curGroupId="
                    + SecurityUtils.toSafeText(curGroupDn));
        }

        // Sent as a user operation, so it is refused during an invite or an emergency call. Any
        // status other than IS_READY is reported to listeners as event 1009.
        int status =
                joinGroup(curClusterDn, curGroupDn, isEmgCall, true);

        if (status != IS_READY) {
            notifyGroupsProcessEvent(1009);
        }
    }

    /**
     * Records the contacts provider's state for a user number. If a group upload was deferred, it
     * asks the phone to upload again once the provider is online for the phone's user.
     */
    private void processProviderChangeBroadcast(Intent intent) {
        String userDnForContact = intent.getStringExtra("userDn");
        if (userDnForContact == null) {
            userDnForContact = "";
        }

        // Adds the country code as a prefix unless the number already starts with it. Example:
        // code 99 turns 12345 into 9912345, while 9912345 stays as it is.
        if (!userDnForContact.startsWith(EnableManager.getInstance().getUserInfo().countryCode)) {
            userDnForContact = EnableManager.getInstance().getUserInfo().countryCode
                    + userDnForContact;
        }

        // Only the exact status string online counts as ready. A missing extra means not ready.
        boolean isContactReady = TextUtils.equals("online",
                intent.getStringExtra("providerstatus"));

        MyLog.i(TAG, "processProviderChangeBroadcast, contact userDn="
                + SecurityUtils.toSafeText(userDnForContact)
                + ", isContactReady=" + isContactReady
                + ", mIsNeedReUploadNasGroups=" + isNeedReUploadNasGroups());

        // Written to the shared user info, which receiveCpNasGroupsUpload checks before it accepts
        // a list.
        EnableManager.getInstance().getUserInfo().userDnForContact = userDnForContact;
        EnableManager.getInstance().getUserInfo().isContactReady = isContactReady;
        EnableManager.getInstance().getUserInfo().hasReady = isContactReady;

        BtruncPhone tmpPhone = getPhone();
        if (isNeedReUploadNasGroups() && isContactReady
                && TextUtils.equals(userDnForContact, EnableManager.getInstance().getUserInfo().userDn)) {
            if (tmpPhone != null) {
                /**
                 * get group list again,if exist any change,group related scenario will be refreshed.
                 */
                MyLog.i(TAG, "processProviderChangeBroadcast, queryGroupList");
                tmpPhone.queryGroupList();
            }
            // Cleared whenever the condition held. With no phone the flag is still cleared, and no
            // query is made.
            setNeedReUploadNasGroups(false);
        }
    }

    private void processDcAvailableBroadcast() {
        SwitchSettingManager.getInstance().porcessDataCenterReady();
    }

    /**
     * Asks the data engine whether the contacts provider is ready for the phone's user number,
     * with the country code added the same way as in processProviderChangeBroadcast. The result
     * goes into the shared user info. A null number becomes the country code alone.
     */
    private void checkContactsEnable() {
        String userDnForContact = SMManager.getDefaultManager().getBtruncUserdn();
        if (userDnForContact == null) {
            userDnForContact = "";
        }

        if (!userDnForContact.startsWith(EnableManager.getInstance().getUserInfo().countryCode)) {
            userDnForContact = EnableManager.getInstance().getUserInfo().countryCode
                    + userDnForContact;
        }

        boolean contactReady = getGroupDataEngine().isContactsProviderReady(userDnForContact);
        EnableManager.getInstance().getUserInfo().isContactReady = contactReady;
        EnableManager.getInstance().getUserInfo().userDnForContact = userDnForContact;
        MyLog.i(TAG, "checkContactsEnable" + " contactReady=" + contactReady + ", userDnForContact="
                + SecurityUtils.toSafeText(userDnForContact));
    }

    private void registerDatabaseContentObserver() {
        // Given this handler, so onChange runs on this handler's looper. The reload itself is sent
        // to the worker.
        ContentObserver mContentObserver = new ContentObserver(this) {
            @Override
            public void onChange(boolean selfChange) {
                boolean newStatus = getGroupDataEngine().isDBUpdateEnd();
                boolean oldContactUpdateStatus = getOldContactUpdateStatus();

                MyLog.i(TAG, "database onChange (old status:" + oldContactUpdateStatus
                        + "; new status: " + newStatus + ")");

                /**
                 * if database change from updating end, should query cache from DB
                 */
                if (!oldContactUpdateStatus && newStatus) {
                    // Reloads only when the status moves from updating to finished. Example: false
                    // then true reloads once, while true then true does nothing.
                    mContactOperatorHandler
                            .removeMessages(ContactOperatoHandler.QUERY_GROUPS_AND_UPDATE_CACHE_FROM_DABASE);
                    mContactOperatorHandler
                            .sendEmptyMessage(ContactOperatoHandler.QUERY_GROUPS_AND_UPDATE_CACHE_FROM_DABASE);
                }

                // Saved after the check, so the next notification is compared against this one.
                setOldContactUpdateStatus(newStatus);
            }
        };

        // Watches the update-status path under the group database authority, including its
        // descendants.
        mContext.getContentResolver().registerContentObserver(
                Uri.withAppendedPath(GroupDatabaseOperator.BTRUNC_AUTHORITY_STATUS_URI,
                        "updatestatus"), true, mContentObserver);
    }

    /**
     * Service state can come from two sources: a TMO listener on enterprise terminals, and the
     * BtruncServiceState listener in every case. Both feed prcessInService, so the latest report
     * from either one wins.
     */
    private void registerTmoPhoneStateListener() {
        if (Ability.isEnterpriseTerminal()) {
            TmoManager.getDefault().listen(new TmoPhoneStateListener() {
                public void onServiceStateChanged(int currentState) {
                    prcessInService(currentState);
                }
            }, 1);
        }

        BtruncServiceState.getInstance().reisteStateChangeListener(new StateChangeListener() {
            @Override
            public void stateChange(int state) {
                prcessInService(state);
            }
        });
    }

    /**
     * Replaces the record of the last scan list sent to the phone; null empties it. Logging
     * happens outside the lock.
     */
    private void updatemLocalScanGroupsList(ArrayList<String> newScanGroups) {
        synchronized (mListLock) {
            mLocalScanGroupsList.clear();
            if (newScanGroups != null) {
                mLocalScanGroupsList.addAll(newScanGroups);
            }
        }
        MyLog.i(TAG, "update local Scan Group lists:  "
                + (newScanGroups == null ? "null" : getGroupDataEngine().encrptConfigScanGroup(newScanGroups)));
    }

    /**
     * Marks each cluster whose groups are all invalid or hidden, so group selection skips it.
     * Example: G1 hidden and G2 visible gives false; G1 and G2 both hidden gives true.
     */
    private void initIsAllInvisiableInClusters() {
        GroupDataEngine dataEng = getGroupDataEngine();

        synchronized (mListLock) {
            for (Cluster cluster : mClustersCache) {

                List<String> groups = cluster.getClusterGroups();
                // A cluster with no groups ends the whole pass, and the clusters after it are left
                // unmarked by this pass.
                if (groups.size() == 0) {
                    MyLog.i(TAG, "WARNING, have cluster, but group size = 0");
                    return;
                }

                boolean isAllInvisiable = true;
                for (String groupId : groups) {
                    if (dataEng.isGroupValidAndVisible(groupId, mGroupsCache)) {
                        isAllInvisiable = false;
                        break;
                    }
                }

                cluster.setIsAllInvisiableGroups(isAllInvisiable);
            }
        }
    }

    /**
     * Runs on the worker after a successful join. Marks only the matching cached cluster as
     * current and gives it the new group. It then writes the same to the database:
     * clearCurrentCluster, the sync status update, the cluster and default group when a cluster is
     * given, and finally the current group.
     */
    private void setCurrentGroupAndCluster(String clusterId, String groupId) {
        ProcessStatus.update(ProcessStatus.Status.SET_CUR_GROUP);
        MyLog.i(TAG, "setCurrentGroupAndCluster: clusterId=" + SecurityUtils.toSafeText(clusterId)
                + ", groupId=" + SecurityUtils.toSafeText(groupId));
        /*
         * set current cache data
         */
        synchronized (mListLock) {
            for (Cluster cluster : mClustersCache) {
                // A null clusterId would throw here. An empty one marks no cluster unless a cached
                // cluster number is itself empty.
                if (clusterId.equals(cluster.getClusterNum())) {
                    cluster.setIsCurrentCluster(true);
                    cluster.setCurrentGroup(groupId);
                } else {
                    cluster.setIsCurrentCluster(false);
                }
            }
        }

        /**
         * set database
         */
        GroupDataEngine dataEng = getGroupDataEngine();

        dataEng.getDataOperator().getClusterOperator().clearCurrentCluster(clusterId);

        /**having changed group also need update sync
         *table's status
         */
        dataEng.getDataOperator().getSyncOperator()
            .updateSyncStatus(clusterId, groupId);

        // With an empty cluster id, the cluster row is not updated, but the sync status and the
        // current group are still written.
        if (!"".equals(clusterId)) {
            dataEng.getDataOperator().getClusterOperator()
                    .updateCurrentClusterAndDefaultGroup(clusterId, groupId);
        }

        dataEng.getDataOperator().getGroupOperator().setCurGroup(groupId);
    }

    /**
     * Registered handlers receive the events sent by notifyGroupsProcessEvent.
     * unRegisterNasGroupsInfo removes them by handler.
     */
    public void registerNasGroupsInfo(Handler h, int what, Object obj) {
        mGroupsInfoRegistrants.addUnique(h, what, obj);
    }

    public void unRegisterNasGroupsInfo(Handler h) {
        mGroupsInfoRegistrants.remove(h);
    }

    /**
     * Builds a message with arg1 set to 5 and the event code in arg2, and delivers it to every
     * registrant as the result of an AsyncResult.
     */
    private void notifyGroupsProcessEvent(int reason) {
        Message msg = new Message();
        msg.arg1 = 5;
        msg.arg2 = reason;

        mGroupsInfoRegistrants.notifyRegistrants(new AsyncResult ( null, msg, null));
    }

    /**
     * Sends a join request to the phone after some checks and returns a status. With no phone, or
     * when a non-empty group is not in the last uploaded list, nothing is sent and IS_READY is
     * returned. A user request during an invite or an emergency call returns 1009. An empty
     * groupId passes the list check. Otherwise the join is marked pending, which blocks posted
     * joins until the response, and the phone's result is returned.
     */
    public int joinGroup(String cluster, String groupId, boolean isEmgSelect, boolean isUserOp) {

        MyLog.i(TAG, "joinGroup(cluster=" + SecurityUtils.toSafeText(cluster)
                    + ", groupId=" + SecurityUtils.toSafeText(groupId)
                    + ", isEmergency=" + isEmgSelect
                    + ", isUserOp=" + isUserOp + ")");

        BtruncPhone phone = getPhone();
        if (phone == null) {
            MyLog.i(TAG, "joinGroup, mPhone is null, return success");
            return IS_READY;
        }

        if ((phone.getGroupCallSession().isExistGroupCallInvite() && isUserOp)
                || (phone.getGroupCallSession().isEmergencyCall() && isUserOp)) {
            /**
             * user operation is rejected during group call invite or emergency call
             **/
            MyLog.i(TAG, "joinGroup,speaking or in emergency call,do nothing");
            return 1009;
        }

        boolean isContain;
        synchronized (mListLock) {
            // Read under mListLock, because receiveCpNasGroupsUpload rebuilds this list on the
            // same lock.
            isContain = mNasGroupsList.contains(groupId);
        }

        if (!TextUtils.isEmpty(groupId) && !isContain) {
            MyLog.i(TAG, "joinGroup, groupId is invalid, return");
            return IS_READY;
        }

        setSettingCurrentGroup(true);
        ProcessStatus.update(ProcessStatus.Status.SET_CUR_GROUP);
        return phone.joinGroup(cluster, groupId, isEmgSelect, isUserOp);
    }

    /**
     *
     * return current default group which is current group
     *
     * @return the current default group
     */
    public Group getCurrentDefaultGroup() {
        String currentGroupId = getCurrentGroupId();

        MyLog.i(TAG, "getCurrentDefaultGroup, currentGroupId=" + SecurityUtils.toSafeText(currentGroupId));

        // Linear search of the cache by group number. Returns null when no cached group has the
        // current number.
        synchronized (mListLock) {
            for (Group group : mGroupsCache) {
                if (group.getGroupNumber().equals(currentGroupId)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Works out the scan list and sends it to the phone, unless it equals the last sent list and
     * isForceSet is false. With scan state on, the stored scan ids are used. Otherwise it takes
     * groups that are hidden, or that are scan groups which can't be edited. Example: G1 hidden,
     * G2 scan and not editable, G3 visible, scan and editable gives [G1, G2].
     */
    public void configScanGroupListToCp(boolean isForceSet) {
        MyLog.i(TAG, "configScanGroupsToCp, isForceSet = "+ isForceSet);

        BtruncPhone phone = getPhone();
        if (phone == null) {
            MyLog.i(TAG, "configScanGroupsToCp, mPhone is null, return fail");
            return;
        }

        boolean isScanGroupStateOn = getGroupDataEngine().isScanGroupStateOn();
        ArrayList<String> groups = new ArrayList<String>();

        synchronized (mListLock) {
            if (isScanGroupStateOn) {
                groups = new ArrayList<String>(mScanCache); // use scan group list
            } else {
                for (Group g : mGroupsCache) {
                    /**
                     * according scan group state and group is scan
                     * group
                     */
                    if (!g.isVisiable() || (!g.isScanEditable() && g.isGroupScan())) {
                        groups.add(g.getGroupNumber());
                    }
                }
            }
        }

        /**
         * if the groupnumber lists are same,do not send to cp
         **/
        Collections.sort(groups);

        boolean isListSame;
        synchronized (mListLock) {
            // Both sides are sorted so the comparison ignores order. The stored list is sorted in
            // place.
            Collections.sort(mLocalScanGroupsList);
            isListSame = mLocalScanGroupsList.equals(groups);
        }

        if (!isForceSet && isListSame) {
            MyLog.i(TAG, "configScanGroupsToCp ScanGroups is same,do nothing");
            return;
        }

        // The record is updated before the phone call and no matter what the call returns.
        updatemLocalScanGroupsList(groups);
        ProcessStatus.update(ProcessStatus.Status.CONFIG_SCAN_GROUPS);
        phone.configScanGroupList(groups, null);
    }

    /**
     * Forgets the uploaded list and the phone-confirmed pair. After this, joinGroup rejects any
     * non-empty group until a new upload arrives.
     */
    public void clearNasGroupsAndCurrentGroup() {
        synchronized (mListLock) {
            mNasGroupsList.clear();
        }
        setCpCurrentGroupId("");
        setCpCurrentClusterId("");
    }

    public boolean isInCurrentGroupSetting() {
        synchronized (mParaLock) {
            return mIsSettingCurrentGroup;
        }
    }

    /**
     * find group according groupID
     *
     * @param groupId
     * @return null or Group object
     */
    public Group findGroupById(String groupId) {

        // Passes the cache without taking mListLock; the copy-on-write list can be iterated
        // without it.
        return getGroupDataEngine().findGroupById(groupId, mGroupsCache);
    }

    public boolean isEnableGroupCallForImplicitGroup(String groupId, int callMode,
            boolean isExistGroupCall) {

        /**
         * the group must exist, and request can be sent only in the conditions:
         * 1) group isVisiable()
         * 2) call mode is implicit group call
         * 3) a group call exists
         **/
        Group g = findGroupById(groupId);

        // True when the group is cached and is visible, or callMode is 1, or a group call exists.
        // An unknown group always gives false.
        return g != null
                        && (g.isVisiable()
                        || 1 == callMode
                        || isExistGroupCall);
    }

    public boolean isVisibleGroup(String GroupNumber) {
        Group group = findGroupById(GroupNumber);

        // An uncached group number counts as visible. Only a cached, hidden group returns false.
        return group == null ? true : group.isVisiable();
    }

    /**
     * return info of all cached groups
     *
     * @return group info list
     */
    public List<GroupInfo> getGroups() {
        // Builds a new GroupInfo for each cached group, so callers get values rather than the
        // cached Group objects.
        List<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
        synchronized (mListLock) {
            for (Group g : mGroupsCache) {
                groupInfoList.add(new GroupInfo(g.getGroupName(), g.getGroupNumber(),
                        g.getGroupType(), g.getGroupShortNumber(), g.isCurrentGroup(),
                        g.isVisiable(), g.isGroupScan(), g.isScanEditable()));
            }
            return groupInfoList;
        }
    }

    /**
     * Same selection as configScanGroupListToCp, but without sorting or sending. Returns a new
     * list.
     */
    public ArrayList<String> getScanGroupList() {

        boolean isScanGroupStateOn = getGroupDataEngine().isScanGroupStateOn();
        ArrayList<String> groups = new ArrayList<String>();

        synchronized (mListLock) {
            if (isScanGroupStateOn) {
                groups = new ArrayList<String>(mScanCache); // use scan group list
            } else {
                for (Group g : mGroupsCache) {
                    /**
                     * according scan group state and group is scan
                     * group
                     */
                    if (!g.isVisiable() || (!g.isScanEditable() && g.isGroupScan())) {
                        groups.add(g.getGroupNumber());
                    }
                }
            }
        }

        return groups;
    }

    /**
     * Stores a scan list chosen by the caller in the database on the worker. It also sends the
     * list to the phone unless, after sorting, it equals the last sent list. Returns 0 when
     * nothing is sent or there is no phone, and the phone's result otherwise. A null list is
     * treated as empty.
     */
    public int configScanGroupListToDbAndCp(ArrayList<String> scanGroups) {
        if (scanGroups == null) {
            MyLog.i(TAG, "configScanGroupListToDbAndCp: WARNING, scanGroups is null.");
            scanGroups = new ArrayList<String>();
        } else {
            MyLog.i(TAG, "configScanGroupListToDbAndCp: "
                + getGroupDataEngine().encrptConfigScanGroup(scanGroups));
        }

        mContactOperatorHandler
                .removeMessages(ContactOperatoHandler.INSERT_SCAN_GROUPS_TO_DATABASE);
        // Only the newest pending database write is kept.
        mContactOperatorHandler
                .obtainMessage(ContactOperatoHandler.INSERT_SCAN_GROUPS_TO_DATABASE, scanGroups)
                .sendToTarget();

        /**
         * if the groupnumber lists are same,do not send to cp
         **/
        Collections.sort(scanGroups);
        // Unlike configScanGroupListToCp, there is no force option here, so an equal list is never
        // sent again.
        synchronized (mListLock) {
            Collections.sort(mLocalScanGroupsList);
            if (mLocalScanGroupsList.equals(scanGroups)) {
                MyLog.i(TAG, "configScanGroupListToDbAndCp ScanGroups is same,do nothing");
                return 0;
            }
        }

        updatemLocalScanGroupsList(scanGroups);

        BtruncPhone phone = getPhone();
        if (phone != null) {
            return phone.configScanGroupList(scanGroups, null);
        }

        return 0;
    }

    /**
     * Never returns null; a null field reads as an empty string. The other id getters below follow
     * the same rule.
     */
    public String getCurrentGroupId() {
        synchronized (mParaLock) {
            if (mCurrentGroupId == null) {
                return "";
            } else {
                return mCurrentGroupId;
            }
        }
    }

    public String getCurrentClusterId() {
        synchronized (mParaLock) {
            if (mCurrentClusterId == null) {
                return "";
            } else {
                return mCurrentClusterId;
            }
        }
    }

    private GroupDataEngine getGroupDataEngine() {
        synchronized (mParaLock) {
            return mGroupDataEngine;
        }
    }

    private void setGroupDataEngine(GroupDataEngine value) {
        synchronized (mParaLock) {
            mGroupDataEngine = value;
        }
    }

    private BtruncPhone getPhone() {
        synchronized (mParaLock) {
            return mPhone;
        }
    }

    private void setPhone(BtruncPhone value) {
        synchronized (mParaLock) {
            mPhone = value;
        }
    }

    private String getCpCurrentGroupId() {
        synchronized (mParaLock) {
            if (mCpCurrentGroupId == null) {
                return "";
            } else {
                return mCpCurrentGroupId;
            }
        }
    }

    private void setCpCurrentGroupId(String value) {
        synchronized (mParaLock) {
            mCpCurrentGroupId = value;
        }
    }

    private String getCpCurrentClusterId() {
        synchronized (mParaLock) {
            if (mCpCurrentClusterId == null) {
                return "";
            } else {
                return mCpCurrentClusterId;
            }
        }
    }

    private void setCpCurrentClusterId(String value) {
        synchronized (mParaLock) {
            mCpCurrentClusterId = value;
        }
    }

    private void setCurrentGroupId(String value) {
        synchronized (mParaLock) {
            mCurrentGroupId = value;
        }
    }

    private void setCurrentClusterId(String value) {
        synchronized (mParaLock) {
            mCurrentClusterId = value;
        }
    }

    private boolean isNeedReUploadNasGroups() {
        synchronized (mParaLock) {
            return mIsNeedReUploadNasGroups;
        }
    }

    private void setNeedReUploadNasGroups(boolean value) {
        synchronized (mParaLock) {
            mIsNeedReUploadNasGroups = value;
        }
    }

    private void setSettingCurrentGroup(boolean value) {
        synchronized (mParaLock) {
            mIsSettingCurrentGroup = value;
        }
    }

    private boolean isForceSetCurrentGroupToCp() {
        synchronized (mParaLock) {
            return mIsForceSetCurrentGroupToCp;
        }
    }

    private void setForceSetCurrentGroupToCp(boolean value) {
        synchronized (mParaLock) {
            mIsForceSetCurrentGroupToCp = value;
        }
    }

    private boolean isForceConfigScanGroupsToCp() {
        synchronized (mParaLock) {
            return mIsForceConfigScanGroupsToCp;
        }
    }

    private void setForceConfigScanGroupsToCp(boolean value) {
        synchronized (mParaLock) {
            mIsForceConfigScanGroupsToCp = value;
        }
    }

    /**
     * Callers use this to gate posted joins, user group requests and failure notifications.
     */
    private boolean isInService() {
        synchronized (mParaLock) {
            // in channel mode always treated as in service
            if (!mIsInService && PlatformOperator.isChannelMode()) {
                return true;
            }

            return mIsInService;
        }
    }

    private void setInService(boolean value) {
        synchronized (mParaLock) {
            mIsInService = value;
        }
    }

    private boolean getOldContactUpdateStatus() {
        synchronized (mParaLock) {
            return mOldContactUpdateStatus;
        }
    }

    private void setOldContactUpdateStatus(boolean value) {
        synchronized (mParaLock) {
            mOldContactUpdateStatus = value;
        }
    }

    /**
     * Starts a service in the contacts package and asks it to upload the current cluster and
     * group. The package id comes from a device property, with a default. It is called on the
     * worker once the database holds the new pair.
     */
    private void reportActiveClusterAndGroup() {
        MyLog.i(TAG, "reportActiveClusterAndGroup");
        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.uploadCurrentClusterAndGroup");
        String packageName = IDevice.getTAppProperty(
                mContext, "eContactsPackageId", "lte.trunk.terminal.contacts");
        intent.setPackage(packageName);
        mContext.startService(intent);
    }

    /**
     * Each in-service report resets the phone-side state: the uploaded list, the confirmed pair
     * and the last sent scan list are cleared, and the pending-join flag is dropped, so the next
     * upload and reload start fresh. Any other state only clears the in-service flag.
     */
    private void prcessInService(int state) {
        MyLog.i(TAG, "prcessInService, state=" + state);
        if (IS_INSERVICE == state) {
            clearNasGroupsAndCurrentGroup();
            updatemLocalScanGroupsList(null);
            setInService(true);
            setSettingCurrentGroup(false);
        } else {
            setInService(false);
        }
    }

    /**
     * Runs the database work and the boot emergency broadcast on the looper it is given.
     * GroupManager posts to it, and queryAndUpdateCache posts results back to GroupManager.
     */
    private class ContactOperatoHandler extends WorkHandler {

        /**
         * START_BOOT_EMERGENCY_CALL is sent with a delay. The other codes may be removed from the
         * queue before each post, so only the newest request is kept.
         */
        public static final int INSERT_NAS_GROUPS_DATABASE = 100;

        public static final int QUERY_GROUPS_AND_UPDATE_CACHE_FROM_DABASE = 101;

        public static final int START_BOOT_EMERGENCY_CALL = 104;

        public static final int SET_GROUP_AND_CLUSTER_TO_DATABASE = 102;

        public static final int INSERT_SCAN_GROUPS_TO_DATABASE = 103;

        ContactOperatoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INSERT_NAS_GROUPS_DATABASE:
                    MyLog.i(TAG, "ContactOperatoHandler: Process MSG_INSERT_NAS_GROUPS_DATABASE");
                    // The only sender, receiveCpNasGroupsUpload, posts a List of Group under this
                    // code.
                    List<Group> groups = (List<Group>) msg.obj;
                    getGroupDataEngine().getDataOperator().getGroupOperator()
                            .updateGroupsIntoDB(groups);
                    break;

                case QUERY_GROUPS_AND_UPDATE_CACHE_FROM_DABASE:
                    MyLog.i(TAG, "ContactOperatoHandler: Process "
                            + "MSG_QUERY_GROUPS_AND_UPDATE_CACHE_FROM_DABASE");
                    queryAndUpdateCache();
                    break;

                case SET_GROUP_AND_CLUSTER_TO_DATABASE:
                    MyLog.i(TAG, "ContactOperatoHandler: Process MSG_SET_GROUP_AND_CLUSTER_TO_DATABASE");
                    GroupSelectSession groupSelectSession = (GroupSelectSession) msg.obj;
                    if (groupSelectSession != null) {
                        setCurrentGroupAndCluster(groupSelectSession.getCluster(), groupSelectSession
                                .getGroup());
                        // push active cluster and group to contact,
                        reportActiveClusterAndGroup();
                    }
                    break;

                case INSERT_SCAN_GROUPS_TO_DATABASE:
                    MyLog.i(TAG, "ContactOperatoHandler: Process MSG_INSERT_SCAN_GROUPS_TO_DATABASE");
                    List<String> scanGroups = (List<String>) msg.obj;
                    getGroupDataEngine().getDataOperator().getGroupOperator()
                            .updateToScanGroup(scanGroups);
                    break;
                case START_BOOT_EMERGENCY_CALL:
                    MyLog.i(TAG, "ContactOperatoHandler: Process MSG_START_BOOT_EMERGENCY_CALL");
                    // Sent only to receivers holding the given permission.
                    Intent intent = new Intent("lte.trunk.action.KEYEVENT_EMERGENCY");
                    mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Request carried by MSG_SET_CURRENT_GROUP_TO_CP. isForce bypasses the same-pair check in
     * handleMessage.
     */
    private class JoinGroupInfo {
        String mClusterId;
        String mGroupId;
        boolean isEmergency;
        boolean isUserOp;
        boolean isForce;
    }
}
