/*
 * Serves group-member state and camera state to bound clients over Binder, using SIP as the
 * transport. For a group, each subscribing client is kept in a per-group SubscribeTask held in
 * mapTask; SIP NOTIFY bodies fill that task's status map and every subscriber is told to re-query.
 * A camera query goes out as a SIP OPTIONS message whose call id is held in mapQueryTask until a
 * reply, timeout or failure arrives, and a busy failure re-sends the same list after a random
 * delay on a dedicated handler thread. Camera query ability is switched by registration
 * broadcasts, and camera results go to a single registered callback.
 */
package lte.trunk.tapp.platform.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.ICameraStateCallback;
import lte.trunk.tapp.sdk.server.IStateCallback;
import lte.trunk.tapp.sdk.server.IStateService;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SipManager;

public class StateManagement extends IStateService.Stub {
    /**
     * SIP response code for Busy Here; a camera query failing with this reason is retried instead
     * of simply dropped.
     */
    private static final String RESULT_BUSY = "486";

    private static final String TAG = "StateManagement";

    private Context mContext;
    
    /**
     * 用于群组成员状态订阅，key=group id
     */
    private Map<String, SubscribeTask> mapTask = null;
    
    /**
     * 用户摄像头状态查询,key=callId
     */
    private Map<String, List<String>> mapQueryTask = null;
    
    /**
     * Receives the registration broadcasts that switch mCameraStatusAbility and report it to the
     * camera callback.
     */
    private SipReceiver mSipReceiver = null;
    
    /**
     * True only after a registration broadcast for module "video" carried camerastatus=true; reset
     * to false on unregistration. queryCameraState refuses to send while it is false.
     */
    private boolean mCameraStatusAbility = false;
    
    /**
     * The one camera listener; a later subscribe replaces the previous one, and while null every
     * camera result, timeout or failure is logged and dropped.
     */
    private ICameraStateCallback mCameraCallback;
    
    /**
     * Sends group SUBSCRIBE/unsubscribe and camera OPTIONS messages; its events come back through
     * SipCallBack.
     */
    private SipManager mSipManager;
    
    private HandlerThread stateThread;
    
    /**
     * Bound to stateThread's looper; used only to post delayed camera query retries after a busy
     * failure.
     */
    private Handler stateHandler;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public StateManagement(Context context) {
        mContext = context;
        mSipReceiver = new SipReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.EAPP_REGISTED");
        filter.addAction("lte.trunk.tapp.action.EAPP_UNREGISTED");
        // Registering with a permission means only senders holding that permission have their
        // broadcasts delivered here.
        mContext.registerReceiver(mSipReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        mSipManager = new SipManager(mContext, new SipCallBack(), TAG);
        MyLog.i(TAG, "StateManagement...");
        mapTask = new HashMap<String, SubscribeTask>();
        mapQueryTask = new HashMap<String, List<String>>();
        initHandler();
        // Sent last, once maps and the handler exist, to announce that the service can take calls.
        Intent intent = new Intent("lte.trunk.action.STATEMANAGER_STARTED");
        mContext.sendBroadcast(intent, "lte.trunk.permission.STATE_MANAGER");
        MyLog.i(TAG,
                "sendbroadcast:lte.trunk.action.STATEMANAGER_STARTED!");
    }

    @Override
    public void subscribeGrpState(String grpId, String userId, IStateCallback callback)
            throws RemoteException {
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.STATE_MANAGER",
                "subscribeGrpState");

        MyLog.i(TAG, "subscribeGrpState " + userId + "," + LogUtils.toSafeText(grpId));
        // One SubscribeTask per group id; the first subscriber creates it and later subscribers
        // are added to the same task.
        if (mapTask.containsKey(grpId)) {
            mapTask.get(grpId).addUser(userId, callback);
        } else {
            SubscribeTask task = new SubscribeTask(grpId);
            task.addUser(userId, callback);
            mapTask.put(grpId, task);
        }
    }

    @Override
    public void unsubscribeGrpState(String grpId, String userId) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.STATE_MANAGER",
                "unsubscribeGrpState");

        MyLog.i(TAG, "unsubscribeGrpState" + userId + "," + LogUtils.toSafeText(grpId));
        SubscribeTask task = mapTask.get(grpId);
        if (task == null) {
            MyLog.e(TAG, "subTask of grpId[" + LogUtils.toSafeText(grpId) + "] is null");
            return;
        }
        // removeUser releases the task itself when its last user leaves; the emptied task is then
        // dropped so a later subscribe builds a fresh one.
        task.removeUser(userId);
        if (0 == task.userSubscribeMap.size()) {
            mapTask.remove(grpId);
        }
    }

    @Override
    public Bundle queryAllGrpMemState(String grpId) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.STATE_MANAGER",
                "queryAllGrpMemState");

        // Returns null for an unknown group and an empty Bundle if no NOTIFY has arrived yet; keys
        // are member numbers, values their state strings.
        SubscribeTask tsk = mapTask.get(grpId);
        if (null == tsk) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> statusi = tsk.statusInfo.keySet().iterator();
        while (statusi.hasNext()) {
            String dn = statusi.next();
            bundle.putString(dn, tsk.statusInfo.get(dn));
        }
        return bundle;
    }

    @Override
    public Bundle queryGrpMemState(String grpId, List<String> dnList)
            throws RemoteException {
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.STATE_MANAGER",
                "queryGrpMemState");

        Bundle queryInfo = new Bundle();
        // Returns null when the group is unknown or has no state at all; otherwise only the
        // requested numbers that have a stored state are included. dnList must be non-null.
        SubscribeTask tsk = mapTask.get(grpId);
        if (tsk == null) {
            return null;
        }
        if (tsk.statusInfo.size() == 0) {
            MyLog.e(TAG, "find no info.");
            return null;
        }
        Iterator<String> dnIt = dnList.iterator();
        while (dnIt.hasNext()) {
            String dn = dnIt.next();
            if (tsk.statusInfo.containsKey(dn)) {
                queryInfo.putString(dn, tsk.statusInfo.get(dn));
            }
        }
        return queryInfo;
    }

    @Override
    public boolean subscribeCameraState(ICameraStateCallback callback) {
        MyLog.i(TAG, "subscribeCameraState");
        // Replaces any earlier listener; only one camera subscriber is kept.
        mCameraCallback = callback;
        return true;
    }

    @Override
    public boolean unsubscribeCameraState() {
        MyLog.i(TAG, "subscribeCameraState");
        mCameraCallback = null;
        return true;
    }
    
    @Override
    public boolean queryCameraState(List<String> cameraList) {
        MyLog.i(TAG, "queryCameraState,cameraList=" + cameraList);
        if (!mCameraStatusAbility) {
            MyLog.e(TAG, "qmCameraStatusAbility=" + mCameraStatusAbility);
            return false;
        }
        // A null list is rejected; an empty list still sends a query with an empty idlist.
        if (cameraList == null || cameraList.size() < 0) {
            MyLog.e(TAG, "queryCameraState, cameraList=" + cameraList);
            return false;
        }
        // Builds the OPTIONS body; for ["1001","1002"] it is
        // "type=CameraStatusQuery;idlist=1001/1002".
        StringBuffer queryBufStr = new StringBuffer();
        queryBufStr.append("type=CameraStatusQuery;");
        queryBufStr.append("idlist=");
        Iterator<String> it = cameraList.iterator();
        boolean isFirstID = true;
        while (it.hasNext()) {
            if (isFirstID) {
                isFirstID = false;
            } else {
                queryBufStr.append("/");

            }
            String idNumber = it.next();
            queryBufStr.append(idNumber);

        }
        // The returned call id keys the pending list so onOptionFailure can resend the same
        // cameras; if no call id comes back nothing is tracked, yet the method still returns true.
        String callId = mSipManager.begintoSendOptionReId(queryBufStr.toString());
        if(!TextUtils.isEmpty(callId)){
            mapQueryTask.put(callId, cameraList);
        }
        return true;
    }

    @Override
    public boolean queryCameraStatusAbility() {
        MyLog.i(TAG, "queryCameraStatusAbility:" + mCameraStatusAbility);
        return mCameraStatusAbility;
    }

    /**
     * 创建StateManagement线程
     */
    private void initHandler(){
        // The thread must be started before getLooper, otherwise no looper exists for the handler.
        stateThread =new HandlerThread(TAG);
        stateThread.start();
        stateHandler = new Handler(stateThread.getLooper());
    }
    
    public synchronized void destroy() {
    }

    /**
     * Handles SIP events for both group subscriptions (keyed by remoteNum, the group id) and
     * camera OPTIONS queries (keyed by callId); each handler returns false unless a camera result
     * was delivered.
     */
    class SipCallBack extends BaseSipProxy {

        @Override
        public boolean onDlgSubscriptionSuccess(SipInfo sipInfo) {
            String grpId = sipInfo.remoteNum;
            // A zero expires marks an unsubscribe dialog, which needs no handling; success on a
            // real subscription is only logged.
            if (0 != sipInfo.expires) { // 订阅消息
                if(TextUtils.isEmpty(grpId)){
                    MyLog.e(TAG, "grpId is null.");
                    return false;
                }
                MyLog.i(TAG, LogUtils.toSafeText(grpId) + " subs success");
            }
            return false;
        }

        @Override
        public boolean onDlgSubscriptionFailure(SipInfo sipInfo) {
            String grpId = sipInfo.remoteNum;
            if (0 != sipInfo.expires) { // 订阅消息
                if(TextUtils.isEmpty(grpId)){
                    MyLog.e(TAG, "grpId is null.");
                    return false;
                }
                // On failure every subscriber of the group gets onResult(false), the task is
                // released and removed, so the next subscribe starts a new SIP subscription.
                SubscribeTask task = mapTask.get(grpId);
                if (task == null) {
                    return false;
                }
                MyLog.i(TAG, LogUtils.toSafeText(grpId) + " subs fail");
                task.subFail();
                mapTask.remove(grpId);
            }
            return false;
        }

        @Override
        public boolean onDlgSubscribeTimeout(SipInfo sipInfo) {
            String grpId = sipInfo.remoteNum;
            // Timeout is treated exactly like a failure: subscribers are told, the task is
            // released and removed.
            if (0 != sipInfo.expires) { // 订阅消息
                if(TextUtils.isEmpty(grpId)){
                    MyLog.e(TAG, "grpId is null.");
                    return false;
                }
                SubscribeTask task = mapTask.get(grpId);
                if (task == null) {
                    return false;
                }
                MyLog.i(TAG, LogUtils.toSafeText(grpId) + " subs timeout");
                task.subFail();
                mapTask.remove(grpId);
            }
            return false;
        }

        @Override
        public boolean onDlgNotify(SipInfo sipInfo) {
            String grpId = sipInfo.remoteNum;
            String body = sipInfo.body;
            if(TextUtils.isEmpty(grpId) || TextUtils.isEmpty(body)){
                MyLog.e(TAG, "grpId or msgbody is null.");
                return false;
            }
            SubscribeTask task = mapTask.get(grpId);
            if (task == null) {
                MyLog.e(TAG, "There's no subscription for group[" + LogUtils.toSafeText(grpId) + "]");
                return false;
            }

            // The body holds one "member/state" pair per CRLF line; "1001/s1\r\n1002/s2" stores
            // 1001→s1 and 1002→s2. Existing entries are overwritten and never removed.
            String statusInfo[] = body.split("\r\n");
            for (int i = 0; i < statusInfo.length; ++i) {
                String[] singleInfo = statusInfo[i].split("/");
                // Lines that do not split into exactly two parts are logged and skipped without
                // stopping the rest.
                if (singleInfo.length == 2) {
                    task.statusInfo.put(singleInfo[0], singleInfo[1]);
                } else {
                    MyLog.e(TAG, "stateInfo[from server] style is wrong.");
                }
            }
            // Subscribers are notified even if no line parsed; they must call a query method to
            // read the new states.
            task.notifyChange();
            return false;
        }

        private boolean parseCameraStatus(Bundle bundle, SipInfo sipInfo) {
            // The custom header is ";"-separated; the first field starting with "statuslist" gives
            // "id:state" pairs joined by "/", so "statuslist=c1:s1/c2:s2" yields c1→s1 and c2→s2.
            String format = sipInfo.customHead;
            try {
                String statusList = null;
                if (format == null) {
                    MyLog.e(TAG, "null format");
                    return false;
                }
                String[] infoArr = format.split(";");
                for (String info : infoArr) {
                    if (info.startsWith("statuslist")) {
                        statusList = info.substring(info.indexOf("=") + 1);
                        break;
                    }
                }
                // Returns false only when the header or the statuslist field is absent; malformed
                // pairs and caught exceptions still return true.
                if (statusList == null) {
                    MyLog.e(TAG, "null statusList");
                    return false;
                }
                String[] statusArr = statusList.split("/");
                for (String s : statusArr) {
                    String[] param = null;
                    param = s.split(":");
                    if (param.length != 2) {
                        MyLog.e(TAG, "onOptionCallInfo error:" + param);
                    } else {
                        bundle.putString(param[0], param[1]);
                    }
                }
            } catch (NullPointerException e) {
                MyLog.e(TAG, "onOptionCallInfo Exception:", e);

            } catch (PatternSyntaxException e) {
                MyLog.e(TAG, "onOptionCallInfo Exception:", e);

            }
            return true;
        }
        
        @Override
        public boolean onOptionCallInfo(SipInfo sipInfo) {
            MyLog.i(TAG, "onOptionCallInfo");
            if (sipInfo != null) {
                MyLog.i(TAG, "onOptionCallInfo sipInfo fmt = " + sipInfo.fmt);
            }
            if (null == sipInfo) {
                return false;
            }
            // Only CameraStatusQuery replies are handled; any other OPTIONS info returns false.
            if (null != sipInfo.getOptionCallInfoType()
                    && "CameraStatusQuery".equals(sipInfo.getOptionCallInfoType())) {
                // The pending entry is cleared first, so a reply ends tracking even when there is
                // no listener to receive it.
                if(!TextUtils.isEmpty(sipInfo.callId) && mapQueryTask.containsKey(sipInfo.callId)){
                        mapQueryTask.remove(sipInfo.callId);
                }
                Bundle bundle = new Bundle();
                if (mCameraCallback == null) {
                    MyLog.e(TAG, "null mCameraCallback");
                    return false;
                }
                boolean success = parseCameraStatus(bundle, sipInfo);

                if (!success) {
                    return false;
                }
                MyLog.i(TAG, "bundle:" + bundle);
                try {
                    // State code 0 carries the parsed camera states; 1 is used for failure and 2
                    // for timeout.
                    mCameraCallback.onStateChanged(0, bundle);
                } catch (RemoteException e) {
                    MyLog.e(TAG, "onOptionCallInfo Exception:", e);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onOptionTimeout(SipInfo sipInfo){
            MyLog.i(TAG, "onOptionTimeout");
            if(sipInfo != null){
                // A timed-out query is forgotten without a retry.
                if(!TextUtils.isEmpty(sipInfo.callId) && mapQueryTask.containsKey(sipInfo.callId)){
                        mapQueryTask.remove(sipInfo.callId);
                }
            }
            if (mCameraCallback == null) {
                MyLog.e(TAG, "null mCameraCallback");
                return false;
            }
            try {
                // Timeout is reported as code 2 with no bundle.
                mCameraCallback.onStateChanged(2, null);
            } catch (RemoteException e) {
                MyLog.e(TAG, "onOptionCallInfo Exception:", e);
            }
            return false;
        }
        
        @Override
        public boolean onOptionFailure(SipInfo sipInfo){
            MyLog.i(TAG, "onOptionFailure");
            if(sipInfo != null && !TextUtils.isEmpty(sipInfo.callId)){
                if(mapQueryTask.containsKey(sipInfo.callId)){
                    // Only a busy reply schedules a retry, after a delay of 3000 to 5999 ms
                    // (nextInt is exclusive of 3000); the resend runs on stateHandler and gets a
                    // new call id.
                    if(RESULT_BUSY.equals(sipInfo.reason)){
                        final List<String> cameraList = mapQueryTask.get(sipInfo.callId);
                        int delay = new SecureRandom().nextInt(3000) + 3000;
                        stateHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryCameraState(cameraList);
                            }
                        }, delay);
                    }
                    // The old call id is dropped whether or not a retry was scheduled.
                    mapQueryTask.remove(sipInfo.callId);
                }
                
            }else{
                // Without a call id the failure is not reported to the listener at all.
                return false;
            }
            if (mCameraCallback == null) {
                MyLog.e(TAG, "null mCameraCallback");
                return false;
            }
            try {
                // Failure is reported as code 1 with no bundle, including when a retry is pending.
                mCameraCallback.onStateChanged(1, null);
            } catch (RemoteException e) {
                MyLog.e(TAG, "onOptionCallInfo Exception:", e);
            }
            return false;
        }
    }

    /**
     * Per-group record: the subscribed users keyed by user id, and the last known member states
     * keyed by member number.
     */
    private class SubscribeTask {
        String groupId;

        Map<String, UserSubscribeInfo> userSubscribeMap;

        Map<String, String> statusInfo; // 成员状态

        public SubscribeTask(String groupId) {
            this.groupId = groupId;
            userSubscribeMap = new HashMap<String, UserSubscribeInfo>();
            statusInfo = new HashMap<String, String>();
        }

        public void addUser(String userId, IStateCallback callback) {
            UserSubscribeInfo userSubscribeInfo = new UserSubscribeInfo(
                    groupId, userId, callback);
            // A repeat subscribe by the same user replaces its entry without a new SIP subscribe,
            // and if states are already known it is told at once so it can query them.
            if (userSubscribeMap.containsKey(userId)) {
                userSubscribeMap.put(userId, userSubscribeInfo);
                if (statusInfo.size() != 0) {
                    try {
                        callback.onStateChange(groupId);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "onStateChange:", e);
                    }
                }
                try {
                    if (callback.asBinder() != null) {
                        callback.asBinder().linkToDeath(userSubscribeInfo, 0);
                    }
                } catch (RemoteException e) {
                    MyLog.e(TAG, "linkToDeath:", e);
                }
            } else {
                // A new user triggers a SIP subscribe for the group even when others already
                // subscribed; success means the result map has a non-null value for the group id.
                ArrayList<String> urlTargetList = new ArrayList<String>();
                urlTargetList.add(userSubscribeInfo.groupId);
                Map<String, String> result = mSipManager.subscribe(urlTargetList);
                if (result.get(userSubscribeInfo.groupId) == null) {
                    // On failure the user is not added and only receives onResult(false).
                    MyLog.e(TAG, "subs fail!");
                    try {
                        callback.onResult(userSubscribeInfo.groupId, false);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "onResult:" + LogUtils.toSafeException(e));
                    }
                } else {
                    // The user is stored and death-linked only after the SIP subscribe succeeded.
                    userSubscribeMap.put(userId, userSubscribeInfo);
                    try {
                        if (callback.asBinder() != null) {
                            callback.asBinder()
                                    .linkToDeath(userSubscribeInfo, 0);
                        }
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "linkToDeath:" + LogUtils.toSafeException(e));
                    }
                }
            }
        }

        /**
         * Reports onResult(false) to every subscriber, then clears the task through release.
         */
        public void subFail() {
            Iterator<String> it = userSubscribeMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                UserSubscribeInfo info = userSubscribeMap.get(key);
                try {
                    info.callback.onResult(groupId, false);
                } catch (RemoteException e) {
                    MyLog.e(TAG, "callback of " + key + "[" + LogUtils.toSafeText(groupId)
                            + "] onResult Exception:" + LogUtils.toSafeException(e));
                }
            }
            release();
        }

        public void removeUser(String userId) {
            UserSubscribeInfo userSubscribeInfo = userSubscribeMap.get(userId);
            if (userSubscribeInfo == null) {
                return;
            }
            userSubscribeMap.remove(userId);
            // The last user leaving sends the SIP unsubscribe and clears the task.
            if (userSubscribeMap.size() == 0) {
                ArrayList<String> urlTargetList = new ArrayList<String>();
                urlTargetList.add(userSubscribeInfo.groupId);
                mSipManager.unsubscribe(urlTargetList);
                release();
            }
        }

        /**
         * Sends only the group id; subscribers read the actual states through the query methods.
         */
        public void notifyChange() {
            Iterator<String> it = userSubscribeMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                UserSubscribeInfo info = userSubscribeMap.get(key);
                try {
                    info.callback.onStateChange(groupId);
                } catch (RemoteException e) {
                    MyLog.e(TAG, "callback of " + key + "[" + LogUtils.toSafeText(groupId)
                            + "] onStateChange Exception:"
                            + LogUtils.toSafeException(e));
                }
            }
        }

        /**
         * Unlinks every death recipient before clearing; afterwards groupId is null and the task
         * must not be reused, so callers remove it from mapTask.
         */
        public void release() {
            Iterator<String> it = userSubscribeMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                UserSubscribeInfo info = userSubscribeMap.get(key);
                if (info.callback.asBinder() != null) {
                    info.callback.asBinder().unlinkToDeath(info, 0);
                }
            }
            userSubscribeMap.clear();
            groupId = null;
            statusInfo.clear();
        }
    }

    /**
     * One entry per user per group; also the death recipient for that user's callback binder.
     */
    private class UserSubscribeInfo implements IBinder.DeathRecipient {

        private String groupId; // 订阅组的组号

        private String userId; // 订阅用户的用户号

        private IStateCallback callback;

        public UserSubscribeInfo(String groupId, String userId,
                IStateCallback callback) {
            this.groupId = groupId;
            this.userId = userId;
            this.callback = callback;
        }

        @Override
        public void binderDied() {
            try {
                // The death of the client's process is treated as that user unsubscribing from the
                // group.
                unsubscribeGrpState(groupId, userId);
            } catch (RemoteException e) {
                MyLog.e(TAG, "binderDied unsubscribeGrpState,Exception:", e);
            }
        }
    }

    private class SipReceiver extends BroadcastReceiver {

        private boolean parseCameraStatusAbility(Intent intent) {
            // A missing camerastatus extra counts as not able.
            return intent.getBooleanExtra("camerastatus",
                    false);
        }
        
        private boolean isCameraRelatedBroadcast(Intent intent){
            String model = intent.getStringExtra("module");
            // Only broadcasts whose module extra is "video" affect camera state; others are
            // ignored.
            if ((null != model) && model.equals("video")) {
                MyLog.i(TAG, "Receive camera Broadcast:" + intent.getAction());
                return true;
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("lte.trunk.tapp.action.EAPP_REGISTED".equals(action)) {
                if (isCameraRelatedBroadcast(intent)) {
                    // The ability is updated before the listener check, so query gating follows
                    // the broadcast even with no listener.
                    mCameraStatusAbility =  parseCameraStatusAbility(intent);
                    if (mCameraCallback == null) {
                        MyLog.e(TAG, "null mCameraCallback");
                        return;
                    }
                    try {
                        mCameraCallback
                                .onCameraStatusAbilityChanged(mCameraStatusAbility);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "onCameraStatusAbilityChanged", e);
                    }
                    MyLog.i(TAG, "mCameraStatusAbility:"
                            + mCameraStatusAbility);
                }

            } else if ("lte.trunk.tapp.action.EAPP_UNREGISTED".equals(action)) {
                if (isCameraRelatedBroadcast(intent)) {
                    // Unregistration always disables camera queries, whatever the earlier
                    // broadcast said.
                    mCameraStatusAbility =  false;
                    if (mCameraCallback == null) {
                        MyLog.e(TAG, "null mCameraCallback");
                        return;
                    }
                    try {
                        mCameraCallback
                                .onCameraStatusAbilityChanged(mCameraStatusAbility);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "onCameraStatusAbilityChanged", e);
                    }
                }
            }
        }
        
    }

}
