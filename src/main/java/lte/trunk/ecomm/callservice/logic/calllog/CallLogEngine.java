/*
 * Builds call history entries from finished private call sessions and announces them by broadcast.
 * addCallLog posts the session with its old and new states to a handler on the time-consuming
 * looper, where handleAddCallLog resolves a display name, inserts the row and, for a qualifying
 * incoming call, broadcasts a missed-call update with unread counts. The name comes from local
 * contacts first, then from a cloud name cached per call type and number by saveCloudName, and
 * otherwise from a cloud query waited on for up to five seconds. A camera number set by
 * setMonitorCameraCallInfo overrides the name for one matching call.
 */
package lte.trunk.ecomm.callservice.logic.calllog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.logic.callmanager.SessionManager;
import lte.trunk.ecomm.common.utils.LooperUtils;
import lte.trunk.ecomm.common.utils.WorkHandler;
import lte.trunk.ecomm.common.video.adapter.FeatureInfo;
import lte.trunk.tapp.sdk.cache.CloudNameQueryEngine;
import lte.trunk.tapp.sdk.cache.EcontactInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.dc.contacts.CallLogItem;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDApi;

public class CallLogEngine {

    private static final String TAG = "CallLogEngine";

    private static final int EVENT_CALLLOG_ADD = 0;

    private static final int CALL_READ = 1;

    private static final int CALL_UNREAD = 0;

    /**
     * Sentinel for "no type": insertCallLog skips the row when getCallLogType returns it, and
     * setCloudName leaves the cloud number type unset.
     */
    private static final int CALL_LOG_TYPE_NONE = -1;

    private Context mContext;

    private Handler mCallLogHandler = null;

    private CallLog mCallLog = null;

    private SessionManager msessionManager = null;

    private CloudNameQueryEngine mCloudNameQueryEngine;

    /**
     * Holds at most one camera number to name pair, because setMonitorCameraCallInfo clears the
     * map before putting.
     */
    private HashMap<String, String> mMonitorCallInfo = new HashMap<String, String>();

    /**
     * A single worker thread, so cloud queries run one at a time; a query still running delays the
     * next one.
     */
    private ExecutorService mCallLogExecutor = Executors.newSingleThreadExecutor();

    /**
     * One-shot cache: saveCloudName fills it, and handleAddCallLog reads the entry and then
     * removes it.
     */
    private HashMap<CloudNameKeyInfo, CloudNameValueInfo> mCloudNameMap
            = new HashMap<CloudNameKeyInfo, CloudNameValueInfo>();

    /**
     * Guards every access to mCloudNameMap, which is a plain HashMap.
     */
    private final Object mCloudNameLock = new Object();

    public CallLogEngine(Context context) {
        mContext = context;
        mCallLog = new CallLog();
        mCloudNameQueryEngine = new CloudNameQueryEngine(context);
        // Contact lookups, the cloud query wait and the insert all run on this looper rather than
        // on the thread that calls addCallLog.
        mCallLogHandler = new CallLoghandler(LooperUtils.getTimeConsumingThreadLooper());
    }

    public void addCallLog(PrivateCallSession session, int oldState, int state) {
        // arg1 carries the old state and arg2 the new one; CallLoghandler reads them back from the
        // same slots.
        mCallLogHandler.obtainMessage(EVENT_CALLLOG_ADD, oldState, state, session).sendToTarget();
    }

    public void setSessionManager(SessionManager sessionManager) {
        msessionManager = sessionManager;
    }

    private class CallLoghandler extends WorkHandler {

        public CallLoghandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_CALLLOG_ADD:
                    handleAddCallLog((PrivateCallSession) msg.obj, msg.arg1, msg.arg2);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void handleAddCallLog(PrivateCallSession session, int oldState, int newState) {
        MyLog.i(TAG, "handleAddCallLog() start : " + session);

        //查询名称
        int callType = session.getCallType();
        String callNumber = session.getCallNumber();
        CloudNameKeyInfo keyInfo = createCloudNameKeyInfo(callType, callNumber);
        CloudNameValueInfo nameValue = getCloudNameValueInfo(keyInfo);
        // Removing right after the lookup means a saved name serves one log only; the next call
        // with the same type and number queries the cloud again unless saveCloudName runs again.
        removeCloudNameMap(keyInfo);
        if (nameValue == null) {
            EcontactInfo info = queryCloudName(session.getCallNumber());
            MyLog.i(TAG, (info == null) ? "info = null" : info.toString());
            if (info != null) {
                nameValue = createCloudNameValueInfo(info.getUserDn(), info.getUserName(), info.getMobilePhone(),
                        info.getFixedNumber());
            }
        }

        //插入记录
        insertCallLog(session, oldState, newState, nameValue);

        //direction 0, state 2 -> 7 and not rejected: notify a missed call
        if ((session.getCallDirection() == 0)
                && (oldState == 2)
                && (newState == 7)
                && (!session.isRejectFlag())) {
            // This runs after insertCallLog, so the unread counts in sendMissCallMsg are queried
            // after the new row was handed to insertHistoryCalls.
            sendMissCallMsg(session, nameValue);
            MyLog.i(TAG, "sendMissCallMsg()");
        }
        MyLog.i(TAG, "handleAddCallLog() end");
    }

    public void setMonitorCameraCallInfo(String cameraNo, String cameraName) {
        mMonitorCallInfo.clear();
        mMonitorCallInfo.put(cameraNo, cameraName);
    }

    private void clearMonitorCameraCallInfo() {
        mMonitorCallInfo.clear();
    }

    private String getMonitorCameraCallName(String cameraNo) {
        return mMonitorCallInfo.get(cameraNo);
    }

    /**
     * 写入一条通话记录，本地联系人姓名优先，否则使用云名称
     */
    private void insertCallLog(PrivateCallSession session, int oldState, int state,
                               CloudNameValueInfo nameValue) {
        CallLogItem callLogItem = new CallLogItem();
        String name;

        String number = session.getCallNumber();
        // The local contact name wins; the cloud name is applied only when this comes back empty.
        name = queryNameByNumber(number);
        callLogItem.setNumber(number);

        int logType = getCallLogType(session);
        // Call types that getCallLogType does not map produce no row and no CALLLOG_INSERTED
        // broadcast.
        if (logType == CALL_LOG_TYPE_NONE) {
            return;
        }

        //record isEmergency
        int isEmergency = 0;
        if (session.getAttribute().isEmergency()) {
            isEmergency = 1;
        }
        MyLog.i(TAG, "insertCallLog emergencyMode: " + isEmergency + ", localName: " + Utils.toSafeText(name));
        callLogItem.setEmergency(isEmergency);
        callLogItem.setType(logType);
        callLogItem.setName(name);
        if (TextUtils.isEmpty(name)) {
            // For example, a number saved in contacts as "A" keeps name A, and the cloud name and
            // cloud number type stay unset.
            setCloudName(callLogItem, nameValue);
        }

        setCallLogReadFlag(callLogItem, session, oldState, state);
        setCallTime(callLogItem, session);

        //check if the call is from monitor camera
        if ((session.getCallType() == 2)
                && (session.getCallDirection() == 1)) {
            // For call type 2 with direction 1, a stored camera name for this number replaces both
            // name and cloud name; the type becomes 301 only when the feature is supported,
            // otherwise it keeps the 108 set by getCallLogType.
            String cameraName = getMonitorCameraCallName(session.getCallNumber());
            if (!TextUtils.isEmpty(cameraName)) {
                if (FeatureInfo.isSupportMonitorCamera()) {
                    callLogItem.setType(301);
                }

                callLogItem.setCloudName(cameraName);
                callLogItem.setName(cameraName);
                callLogItem.setCloudNumberType(101);
                // Cleared so the camera name is applied to one call only.
                clearMonitorCameraCallInfo();
                MyLog.i(TAG, "Monitor camera call log ");
            }
        }

        mCallLog.insertHistoryCalls(callLogItem);
        // Only receivers holding the given permission get this broadcast.
        mContext.sendBroadcast(new Intent("lte.trunk.tapp.action.CALLLOG_INSERTED"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    private void setCallLogReadFlag(CallLogItem callLogItem, PrivateCallSession session,
                                    int oldState, int newState) {
        // Direction 1 is always marked read. Otherwise only a 3 to 7 change is read, so a 2 to 7
        // change stays unread and counts in the missed-call totals.
        if (session.getCallDirection() == 1) {
            callLogItem.setIs_read(CALL_READ);
            return;
        }

        if ((oldState == 3) && (newState == 7)) {
            callLogItem.setIs_read(CALL_READ);
        } else {
            callLogItem.setIs_read(CALL_UNREAD);
        }
    }

    private void setCloudName(CallLogItem callLogItem, CloudNameValueInfo nameValue) {
        if (nameValue == null) {
            MyLog.i(TAG, "setCloudName cloudValue is null, return");
            return;
        }

        callLogItem.setCloudName(nameValue.getUserName());
        //设置云名称类型
        int cloudNumberType = getUserNameType(nameValue);
        if (cloudNumberType != CALL_LOG_TYPE_NONE) {
            callLogItem.setCloudNumberType(cloudNumberType);
        }
    }

    /**
     * The first non-null field wins: userDn gives 101, then mobile phone gives 2, then fixed
     * number gives 99; for example, a null userDn with a mobile set gives 2.
     */
    private int getUserNameType(CloudNameValueInfo nameValue) {
        if (nameValue == null) {
            return CALL_LOG_TYPE_NONE;
        }

        int type = CALL_LOG_TYPE_NONE;
        if (nameValue.getUserDn() != null) {
            type = 101;
        } else if (nameValue.getMobilePhone() != null) {
            type = 2;
        } else if (nameValue.getFixedNumber() != null) {
            type = 99;
        }

        return type;
    }

    private void setCallTime(CallLogItem callLogItem, PrivateCallSession session) {
        if (session.getAcceptTime() > 0) {
            // The accept time is subtracted from SystemClock.elapsedRealtime and divided by 1000,
            // truncating; for example, accepted at 10,000 and ended at 75,400 gives 65,400 / 1000
            // = 65.
            callLogItem.setDuration((int) (SystemClock.elapsedRealtime() - session.getAcceptTime()) / 1000);
            callLogItem.setData(session.getAcceptSysTime());
        } else {
            //not accepted
            callLogItem.setDuration(0);
            // Both branches use getAcceptSysTime for the date.
            callLogItem.setData(session.getAcceptSysTime());
        }
    }

    /**
     * Direction 1 gives one code per call type; otherwise a positive accept time gives a second
     * code, and the rest get a third. Types 4, 10 and 1 also split unanswered calls by reject
     * flag. Example: type 1, direction 0, accept time 0, rejected gives 117. Unlisted types give
     * CALL_LOG_TYPE_NONE.
     */
    private int getCallLogType(PrivateCallSession session) {
        int callLogType = CALL_LOG_TYPE_NONE;
        //根据session 进行判断callType
        switch (session.getCallType()) {
            case 4:
            case 10:
                if (session.getCallDirection() == 1) {
                    callLogType = 114;
                } else {
                    if (session.getAcceptTime() > 0) {
                        callLogType = 113;
                    } else {
                        if ( session.isRejectFlag() ) {
                            callLogType = 119;
                        } else {
                            callLogType = 115;
                        }
                    }
                }
                break;

            case 1:
                if (session.getCallDirection() == 1) {
                    callLogType = 105;
                } else {
                    if (session.getAcceptTime() > 0) {
                        callLogType = 104;
                    } else {
                        if (session.isRejectFlag()) {
                            callLogType = 117;
                        } else {
                            callLogType = 106;
                        }
                    }
                }
                break;

            case 2:
                if (session.getCallDirection() == 1) {
                    callLogType = 108;
                } else {
                    if (session.getAcceptTime() > 0) {
                        callLogType = 107;
                    } else {
                        callLogType = 109;
                    }
                }
                break;

            case 3:
                if (session.getCallDirection() == 1) {
                    callLogType = 111;
                } else {
                    if (session.getAcceptTime() > 0) {
                        callLogType = 110;
                    } else {
                        callLogType = 112;
                    }
                }
                break;

            default:
                break;
        }

        return callLogType;
    }

    /**
     * 根据电话号码查询姓名
     */
    private String queryNameByNumber(String phoneNUM) {
        Contact contact = new Contact();
        // The lookup with true is tried first, then with false; the first non-empty name is
        // returned.
        String nameTmoTrue = contact.queryContactNameFormPhoneNUM(phoneNUM, true);
        if (!TextUtils.isEmpty(nameTmoTrue)) {
            MyLog.i(TAG, "queryNameByNumber nameTmoTrue: " + Utils.toSafeText(nameTmoTrue));
            return nameTmoTrue;
        }
        String nameTmoFalse = contact.queryContactNameFormPhoneNUM(phoneNUM, false);
        if (!TextUtils.isEmpty(nameTmoFalse)) {
            MyLog.i(TAG, "queryNameByNumber nameTmoFalse: " + Utils.toSafeText(nameTmoFalse));
            return nameTmoFalse;
        }
        MyLog.i(TAG, "queryNameByNumber query name is null");
        return null;
    }

    private void sendMissCallMsg(PrivateCallSession session, CloudNameValueInfo nameValue) {
        final Intent intent = new Intent("lte.trunk.tapp.action.UPDATE_MISSED_CALL");
        // 去查询一下未接来电数目
        CallLog log = new CallLog();
        // The groups match getCallLogType: 110–112 come from call type 3, 107–109 from type 2, and
        // 104–106 plus 113–115 from types 1, 4 and 10, which are summed into callUnRead. Rejected
        // codes 117 and 119 are in none of these queries.
        int uploadUnread = log.queryUnreadCalls("(type = 110 or type = 111 or type = 112)");
        int monitorUnread = log.queryUnreadCalls("(type = 107 or type = 108 or type = 109)");
        int callUnRead = log.queryUnreadCalls("(type = 104 or type = 105 or type = 106)");
        callUnRead += log.queryUnreadCalls("(type = 113 or type = 114 or type = 115)");
        intent.putExtra("uploadUnread", uploadUnread);
        intent.putExtra("monitorUnread", monitorUnread);
        intent.putExtra("callUnRead", callUnRead);
        Log.i(TAG, "sendUnReadCallBroadCast");
        intent.putExtra("CallNum", session.getCallNumber());
        intent.putExtra("CallType", session.getCallType());
        // also deliver to receivers in the background
        intent.addFlags(0x01000000);

        if (nameValue != null) {
            intent.putExtra("CloudName", nameValue.getUserName());
        }
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        // Besides the broadcast, the missed call is also reported through TDApi with its call
        // type.
        TDApi.updateMissedCall(mContext, session.getCallType());
    }

    /**
     * 异步查询云名称，最多等待5秒同步返回结果，失败返回null
     */
    private EcontactInfo queryCloudName(final String userNumber) {
        FutureTask<EcontactInfo> task = new FutureTask<EcontactInfo>(new Callable<EcontactInfo>() {

            @Override
            public EcontactInfo call() throws Exception {
                MyLog.i(TAG, "queryCloudName call");
                return mCloudNameQueryEngine.queryNameFromCloudSync(userNumber);
            }
        });
        mCallLogExecutor.execute(task);
        try {
            // Blocks the handler thread for at most 5 seconds. On timeout, interrupt or failure,
            // cancel(true) requests interruption of the worker, and null leaves the caller without
            // a cloud name.
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "queryCloudName, Exception, return null");
            task.cancel(true);
            return null;
        }
    }

    /**
     * 保存云名称
     */
    public void saveCloudName(int callType, String number, String cloudName, String mobilePhone, String fixedNumber) {
        CloudNameKeyInfo keyInfo = createCloudNameKeyInfo(callType, number);
        // The number is also stored as userDn, so getUserNameType gives 101 for any saved name
        // whose number is non-null.
        CloudNameValueInfo valueInfo = createCloudNameValueInfo(number, cloudName, mobilePhone, fixedNumber);
        removeCloudNameMap(keyInfo);
        putCloudNameMap(keyInfo, valueInfo);
    }

    private void putCloudNameMap(CloudNameKeyInfo keyInfo, CloudNameValueInfo valueInfo) {
        synchronized (mCloudNameLock) {
            mCloudNameMap.put(keyInfo, valueInfo);
            MyLog.i(TAG, "putCloudNameMap mCloudNameMap size: " + mCloudNameMap.size());
        }
    }

    private void removeCloudNameMap(CloudNameKeyInfo keyInfo) {
        synchronized (mCloudNameLock) {
            mCloudNameMap.remove(keyInfo);
            MyLog.i(TAG, "removeCloudNameMap after mCloudNameMap size: " + mCloudNameMap.size());
        }
    }

    private CloudNameValueInfo getCloudNameMapValue(CloudNameKeyInfo key) {
        synchronized (mCloudNameLock) {
            return mCloudNameMap.get(key);
        }
    }

    private int getCloudNameMapSize() {
        synchronized (mCloudNameLock) {
            return mCloudNameMap.size();
        }
    }

    private CloudNameKeyInfo createCloudNameKeyInfo(int callType, String callNumber) {
        CloudNameKeyInfo keyInfo = new CloudNameKeyInfo();
        keyInfo.setCallType(callType);
        keyInfo.setCallNumber(callNumber);

        return keyInfo;
    }

    private CloudNameValueInfo createCloudNameValueInfo(String userDn, String userName, String mobile, String fixed) {
        CloudNameValueInfo valueInfo = new CloudNameValueInfo();
        valueInfo.setUserDn(userDn);
        valueInfo.setUserName(userName);
        valueInfo.setMobilePhone(mobile);
        valueInfo.setFixedNumber(fixed);

        return valueInfo;
    }

    private CloudNameValueInfo getCloudNameValueInfo(CloudNameKeyInfo keyInfo) {
        if (keyInfo == null) {
            MyLog.i(TAG, "getCloudNameValueInfo keyInfo is null");
            return null;
        }

        int mapSize = getCloudNameMapSize();
        // An empty cache returns null without a map lookup.
        if (mapSize <= 0) {
            MyLog.i(TAG, "getCloudNameValueInfo");
            return null;
        }

        return getCloudNameMapValue(keyInfo);
    }
}
