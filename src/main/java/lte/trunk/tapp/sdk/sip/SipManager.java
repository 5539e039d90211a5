/*
 * Client-side wrapper that forwards SIP call, subscription, option and location requests to a
 * remote service through SipServiceProxy, and delivers that service's events back to one
 * ISipCallback. Outgoing calls, subscriptions and accepted incoming calls record their call ids in
 * a shared set. Many per-call events from the service are dropped unless their call id is in that
 * set, and events that end a call remove the id. Events arrive on a binder thread in
 * SipMessageListener and are re-posted to a private HandlerThread, so callback methods run one at
 * a time on that thread. Incoming calls are also filtered by a call-type set chosen from the
 * manager type given to the constructor.
 */
package lte.trunk.tapp.sdk.sip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.server.IMessageListener;

public class SipManager
{
    /**
     * FMT能力类型去呼叫信息
     */
    public static final String CALL_INFO_FMT = "fmt";
    
    /**
     * WITEN能力类型去呼叫信息
     */
    public static final String CALL_INFO_WITEN = "witen";
    
    /**
     * Header field name whose value gives an incoming call's type directly. getCallTypefromSipInfo
     * stops at the first field named this or calltype.
     */
    public static final String CALL_INFO_TYPE = "type";
    
    /**
     * Header field name whose value only matters when no type field came first. Only a value equal
     * to ptp, ignoring case, changes the result; any other value leaves the poccall default.
     */
    public static final String CALL_INFO_CALLTYPE = "calltype";
    
    /**
     * Default type returned by getCallTypefromSipInfo when the custom header gives no type field.
     * It is also the only type a talkburst manager accepts.
     */
    public static final String CALL_TYPE_POC_CALL = "poccall";
    
    /**
     * Type chosen instead of poccall when the calltype field equals ptp, ignoring case.
     */
    public static final String CALL_TYPE_PTP = "ptp";
    
    private static final String TAG = "SipManager";
    
    public static final String SVC_NAME = "sipsvc";
    
    /**
     * Proxy to the remote SIP service. Every request method delegates to it, and it feeds events
     * back through mSipMsgListener.
     */
    private SipServiceProxy mServiceProxy = null;
    
    /**
     * Receiver of every event. If null, SipMessageListener drops incoming messages before they are
     * queued.
     */
    private ISipCallback mCallback = null;
    
    /**
     * Binder-side listener handed to the proxy; it owns the HandlerThread on which all callbacks
     * run.
     */
    private SipMessageListener mSipMsgListener = null;
    
    /**
     * Call ids this manager takes part in. call, subscribe and accepted incoming calls fill it;
     * hangups, refusals, ending events and service death empty it. addCallId, removeCallId and the
     * death recipient synchronize on the set itself.
     */
    private HashSet<String> callIdSet = null;
    
    /**
     * Manager类型，由构造函数传入，用来选择收消息过滤集合
     */
    private String sipManagerType = null;
    
    /**
     * 收消息过滤集合
     */
    private Map<String, HashSet<String>> sipMsgFilterMap = new HashMap<String, HashSet<String>>();
    
    /**
     * Builds the listener first so its HandlerThread is running before the proxy can deliver
     * events, then fills the incoming-call filter for the given type. Only two type strings,
     * compared ignoring case, get a non-empty filter. Any other type gets an empty set, so only
     * incoming calls with an empty type pass. The map always ends up with exactly one entry, keyed
     * by the type exactly as passed.
     */
    public SipManager(Context context, ISipCallback callback, String sipManagerType)
    {
        mSipMsgListener = new SipMessageListener();
        mCallback = callback;
        mServiceProxy = new SipServiceProxy(context, null, mSipMsgListener);
        callIdSet = new HashSet<String>();
        this.sipManagerType = sipManagerType;
        
        HashSet<String> myHS = new HashSet<String>();
        
        // The video manager accepts four video call types and ptp, so a point-to-point call whose
        // header says ptp reaches it.
        if ("+g.altania.video".equalsIgnoreCase(sipManagerType))
        {
            myHS.add("videocall");
            myHS.add("videomonitor");
            myHS.add("ptp");
            myHS.add("videodispatch");
            myHS.add("videoupload");
        }
        else if ("+g.poc.talkburst".equalsIgnoreCase(sipManagerType))
        {
            // A talkburst manager accepts only poccall, which is what getCallTypefromSipInfo
            // returns when a header has no type field.
            myHS.add("poccall");
        }
        sipMsgFilterMap.put(sipManagerType, myHS);
        
        // Registered last, so that once the service process dies the recorded call ids are
        // cleared; see MyDeathRecipient.
        mServiceProxy.linkToDeath(new MyDeathRecipient());
        
    }
    
    /**
     * 发起呼叫
     * @param sipInfo
     * @return
     */
    public String call(SipInfo sipInfo)
    {
        MyLog.i("SP_KPI", "[SipManager]call, start a new call");
        String callId = mServiceProxy.call(sipInfo);
        // Recording the returned id lets the accepted, ringing, confirm, closing and timeout
        // events for this outgoing call pass the handler's membership check.
        addCallId(callId);
        return callId;
    }
    
    /**
     * 接受来话
     * @param sipInfo
     * @return
     */
    public int accept(SipInfo sipInfo)
    {
        // No id is added here. An incoming call's id was already recorded by processIncomingMsg
        // before onCallIncoming fired.
        return mServiceProxy.accept(sipInfo);
    }
    
    /**
     * 挂断呼叫
     * @param callId
     * @param code
     * @return
     */
    public int hangupCall(String callId, int code)
    {
        MyLog.i(TAG, "hangupCall, callId:" + LogUtils.toSafeText(callId) + " code:" + code);
        // The id is removed before the service is asked to hang up. Closing or closed events that
        // follow for this call then fail the membership check and are not delivered.
        removeCallId(callId);
        return mServiceProxy.hangupCall(callId, code);
    }
    
    /**
     * 拒绝指定的呼叫
     * @param callId
     * @param code
     * @return
     */
    public int refused(String callId, int code)
    {
        MyLog.i(TAG, "refused, callId:" + LogUtils.toSafeText(callId) + ", code:" + code);
        // As in hangupCall, the id is dropped first, so later events for this refused call are
        // filtered out.
        removeCallId(callId);
        return mServiceProxy.refused(callId, code);
    }
    
    /**
     * 拒绝指定的呼叫
     * 
     * @param callId
     * @param responseCode
     * @param warningCode
     * @return
     */
    public int refuseWithWarning(String callId, int responseCode, int warningCode)
    {
        MyLog.i(TAG, "refused, callId:" + LogUtils.toSafeText(callId) + ", responseCode:" + responseCode
                + ", warningCode");
        // Same removal as refused. The service receives both the response code and the warning
        // code.
        removeCallId(callId);
        return mServiceProxy.refuseWithWarning(callId, responseCode, warningCode);
    }
    
    public int ringing(String callId)
    {
        MyLog.i(TAG, "ringing, callId:" + LogUtils.toSafeText(callId));
        // The id stays recorded because the call continues after ringing.
        return mServiceProxy.ringing(callId);
    }
    
    public int busy(String callId)
    {
        MyLog.i(TAG, "busy, callId:" + LogUtils.toSafeText(callId));
        // Busy ends the call locally, so its id is removed just as for a refusal.
        removeCallId(callId);
        return mServiceProxy.busy(callId);
    }
    
    public int handleGroupSelectionChange(SipInfo sipMsg)
    {
        return mServiceProxy.handleGroupSelectionChange(sipMsg);
    }
    
    public int registerServer(String registerType)
    {
        return mServiceProxy.registerServer(registerType);
    }
    
    public int unregisterServer(String registerType)
    {
        return mServiceProxy.unregisterServer(registerType);
    }
    
    public int begintoSendOption(String callInfo)
    {
        // Option replies (cases 32 to 34 and 59 in the handler) reach the callback without any
        // call id check. The ReId variant below returns an id, but it is not recorded either.
        return mServiceProxy.begintoSendOption(callInfo);
    }
    
    public String begintoSendOptionReId(String callInfo)
    {
        return mServiceProxy.begintoSendOptionReId(callInfo);
    }
    
    public int refer(SipInfo sipMsg, int type)
    {
        // Transfer results (cases 35, 36 and 38) are forwarded without checking the recorded ids,
        // so no id needs to be stored for a refer.
        return mServiceProxy.refer(sipMsg, type);
    }
    
    /**
     * 预构造gp和es的refer消息
     * 
     * @param sipMsg
     * @param type Refer的类型
     * @return true/false
     */
    public boolean preConstructGpEsReferMessage(SipInfo sipMsg, int type)
    {
        return mServiceProxy.preConstructGpEsReferMessage(sipMsg, type);
    }
    
    /**
     * 发送呼叫更新请求
     * @param callInfo
     * @return
     */
    public String sendPresCallUpdateRequest(SipInfo callInfo)
    {
        // The acknowledgement (case 46) is delivered whether or not the returned id is recorded,
        // and this method does not record it.
        return mServiceProxy.sendPresCallUpdateRequest(callInfo);
    }
    
    public boolean isAvailable()
    {
        // Availability only means the proxy reports a live connection to the service; isRegisted
        // checks registration separately.
        return mServiceProxy.isConnected();
    }
    
    public boolean isRegisted()
    {
        return mServiceProxy.isRegisted();
    }
    
    public boolean isNat()
    {
        return mServiceProxy.isNat();
    }
    
    public boolean isPocRegisted()
    {
        return mServiceProxy.isPocRegisted();
    }
    
    /**
     * Event name and expiry passed to the service for each presence subscription made by
     * subscribe(ArrayList).
     */
    private static final String PRESENCE_SUBSCRIBE_EVENT = "presence";
    
    private static final int PRESENCE_SUBSCRIBE_EXPIRES = 900;
    
    /**
     * 订阅
     * 
     * @param urlTargetList
     * @return
     */
    public HashMap<String, String> subscribe(ArrayList<String> urlTargetList)
    {
        // Returns a map from each non-null target to the id the service assigned to its
        // subscription. The map stays empty when not registered, or when a version is reported and
        // compares below 400. If no version is reported, the version check is skipped. Duplicate
        // targets are subscribed twice: both ids are recorded, but the map keeps only the last
        // one.
        HashMap<String, String> callIdMap = new HashMap<String, String>();
        if (!isRegisted())
        {
            MyLog.i(TAG, "subscribe: not registed");
            return callIdMap;
        }
        
        VersionUtil.ProductVersion eAppVersion = VersionUtil.getEAppVersion();
        if (eAppVersion != null)
        {
            MyLog.i(TAG, "subscribe: eAppVersion = " + eAppVersion.versionCode);
            // A negative compareVersion result means the installed version is older than the one
            // the log calls 4.0. The empty map tells the caller that no subscription was made.
            if (eAppVersion.compareVersion(400) < 0)
            {
                MyLog.i(TAG, "subscribe: eAppVersion is lessthan VERSION_CODE_4_0");
                return callIdMap;
            }
        }
        
        int size = urlTargetList.size();
        for (int i = 0; i < size; i++)
        {
            String urlTarget = urlTargetList.get(i);
            MyLog.i(TAG, "subscribe:urlTarget=" + LogUtils.toSafeText(urlTarget));
            // Null entries are skipped and get no map entry.
            if (urlTarget != null)
            {
                
                String callId =
                        mServiceProxy.subscribe(urlTarget, PRESENCE_SUBSCRIBE_EVENT, null, PRESENCE_SUBSCRIBE_EXPIRES);
                
                // Recording the id lets the dialog subscription and notify events (cases 25 to 29)
                // for this target reach the callback.
                addCallId(callId);
                callIdMap.put(urlTarget, callId);
            }
            
        }
        
        return callIdMap;
    }
    
    /**
     * 取消订阅
     * 
     * @param urlTargetList
     * @return
     */
    public HashMap<String, String> unsubscribe(ArrayList<String> urlTargetList)
    {
        // Maps each non-null target to the text true or false from the service's answer, behind
        // the same registration and version checks as subscribe. No id is removed here. Ids leave
        // the set when a termination event (case 28) arrives, or a subscription success with
        // expires 0 (case 25).
        HashMap<String, String> callIdMap = new HashMap<String, String>();
        if (!isRegisted())
        {
            MyLog.i(TAG, "unsubscribe: not registed");
            return callIdMap;
        }
        
        VersionUtil.ProductVersion eAppVersion = VersionUtil.getEAppVersion();
        if (eAppVersion != null)
        {
            MyLog.i(TAG, "unsubscribe: eAppVersion = " + eAppVersion.versionCode);
            if (eAppVersion.compareVersion(400) < 0)
            {
                MyLog.i(TAG, "unsubscribe: eAppVersion is lessthan VERSION_CODE_4_0");
                return callIdMap;
            }
        }
        
        int size = urlTargetList.size();
        for (int i = 0; i < size; i++)
        {
            String urlTarget = urlTargetList.get(i);
            MyLog.i(TAG, "unsubscribe:urlTarget=" + LogUtils.toSafeText(urlTarget));
            if (urlTarget != null)
            {
                // The target itself is passed, not a call id, and the single-argument unsubscribe
                // overload further down calls the same proxy method.
                boolean response = mServiceProxy.unsubscribe(urlTarget);
                
                callIdMap.put(urlTarget, String.valueOf(response));
            }
        }
        
        return callIdMap;
    }
    
    public int pocOption(SipInfo callInfo)
    {
        // callInfo is dereferenced for logging, so a null argument throws before the request
        // reaches the service.
        MyLog.i(TAG, "pocOption, callId:" + LogUtils.toSafeText(callInfo.callId));
        return mServiceProxy.pocOption(callInfo);
    }
    
    public String encryptOption(int available)
    {
        MyLog.i(TAG, "encryptOption, KDC" + " encryptAvailable=" + available);
        return mServiceProxy.encryptOption(available);
    }
    
    /**
     * Derives the type of an incoming call that is not MCPTT from its custom header. The header is
     * a semicolon-separated list of name=value or name:value fields, which may be wrapped in angle
     * brackets. Scanning stops at the first field named type or calltype. Example:
     * "<type=videocall>;calltype=ptp" gives videocall. "calltype:PTP" leaves type null, so it
     * becomes poccall and then ptp. A header with neither field gives poccall, and a null header
     * gives videocall.
     */
    private String getCallTypefromSipInfo(SipInfo msg)
    {
    	 MyLog.i(TAG, "SipManager :getcalltypefromcustomHead");
         if (msg.customHead == null)
         {
             MyLog.i(TAG, "SipManager:onCallRemoteNumberChanged no customHead");
             return "videocall"; // 默认用Video处理
         }
         String type = null;
         String calltype = null;
         String[] arr = msg.customHead.split(";");
         for (int i = 0; i < arr.length; i++)
         {
             String str = arr[i];
             // Brackets are stripped per field, so <type=x> and type=x parse the same. A bracket
             // around the whole header only touches the first and last fields.
             if (str.startsWith("<"))
             {
                 str = str.substring(1);
             }
             
             if (str.endsWith(">"))
             {
                 int end = str.length();
                 str = str.substring(0, end - 1);
             }
             
             // Both : and = act as separators, and a run of them counts as one. A field with no
             // separator yields a name and a null value; an empty field yields neither.
             StringTokenizer st = new StringTokenizer(str, ":=");
             String paraName = null;
             String paraValue = null;
             
             if (st.hasMoreTokens())
             {
                 paraName = st.nextToken();
             }
             
             if (st.hasMoreTokens())
             {
                 paraValue = st.nextToken();
             }
             
             // Field names match case-sensitively, unlike the ptp value test below. A type field
             // with no value leaves type null, so it still falls to the poccall default.
             if (CALL_INFO_TYPE.equals(paraName))
             {
                 type = paraValue;
                 break;
             }
             else if (CALL_INFO_CALLTYPE.equals(paraName))
             {
                 calltype = paraValue;
                 break;
             }
         }
         
         MyLog.i(TAG, "SipManager :getcalltypefromcustomHead type = " + type);
         
         // Reached when no type field came first; calltype can only change the poccall default to
         // ptp.
         if (type == null)
         {
             type = CALL_TYPE_POC_CALL;
             if (!TextUtils.isEmpty(calltype) && CALL_TYPE_PTP.equalsIgnoreCase(calltype))
             {
                 type = CALL_TYPE_PTP;
             }
         }
         
         MyLog.i(TAG, "SipManager :getcalltypefromcustomHead type after modify = " + type);
        return type;
    }
    
    /**
     * The lock keeps additions consistent with removals made from the caller's thread, the handler
     * thread and the death recipient. The contains test only limits logging to real additions.
     */
    private void addCallId(String callId)
    {
        synchronized (callIdSet)
        {
            if (!callIdSet.contains(callId))
            {
                callIdSet.add(callId);
                MyLog.i(TAG, " add callid=" + LogUtils.toSafeText(callId) + ",size =" + callIdSet.size());
            }
        }
    }
    
    /**
     * Removing an id that is not recorded leaves the set unchanged, so a hangup after a closing
     * event has no effect here.
     */
    private void removeCallId(String callId)
    {
        synchronized (callIdSet)
        {
            if (callIdSet.contains(callId))
            {
                callIdSet.remove(callId);
                MyLog.i(TAG, " remove callid=" + LogUtils.toSafeText(callId) + ",size =" + callIdSet.size());
            }
        }
    }
    
    public boolean sfnReportLocation(List<String> serviceAreaIdsList, String LastReportId,
            LocationConfigInfo locationConfigInfo)
    {
        MyLog.i(TAG, "report location information");
        // Location configuration and report timeout events (cases 50 and 40) reach the callback
        // without any call id check.
        return mServiceProxy.sfnReportLocation(serviceAreaIdsList, LastReportId, locationConfigInfo);
    }
    
    public void sfnReportListeningStatus(boolean result, String smsContent, boolean isTMGIListChanged,
            List<String> tmgListHead)
    {
        // The listening status results (cases 41 to 44 and 58) are forwarded without checking
        // recorded ids.
        mServiceProxy.sfnReportListeningStatus(result, smsContent, isTMGIListChanged, tmgListHead);
    }
    
    public boolean pocCheckSession(String callId)
    {
        return mServiceProxy.pocCheckSession(callId);
    }
    
    public boolean RraAbilityRequest(String callId, String request)
    {
        // The matching change indication (case 47) is delivered only if this call id is recorded.
        return mServiceProxy.RraAbilityRequest(callId, request); 
    }
    
	public boolean onSetAbility(Bundle fmtInfo)
	{
		return mServiceProxy.onSetAbility(fmtInfo);
	}
	
    public boolean upgradeGroupToEmergecy(String callId)
    {
    	return false;
    }
    
    public boolean upgradeCallToEmergecy(SipInfo callInfo)
    {
        return mServiceProxy.upgradeCallToEmergecy(callInfo);
    }
    
    /**
     * GMS Subscription
     * 
     * @param mSubscribeInfo SubscribeInfo info
     * @return String
     */
    public String subscribeAffiliatedGroup(SubscribeInfo mSubscribeInfo)
    {
        if (mSubscribeInfo != null)
        {
            // Logging is skipped for a null argument, but the argument is still passed to the
            // service unchanged.
            MyLog.i(TAG, "subscribeAffiliatedGroup, " + mSubscribeInfo.toString());
        }
        return mServiceProxy.subscribeAffiliatedGroup(mSubscribeInfo);
    }
    
    /**
     * publish Affiliated Group
     * 
     * @param groupInfo AffiliatedGroupInfo
     * @return String
     */
    public String publishAffiliatedGroup(AffiliatedGroupInfo groupInfo)
    {
        // The response (case 57) is delivered as an id and reason, with no call id check.
        return mServiceProxy.publishAffiliatedGroup(groupInfo);
    }
    
    /**
     * CMS config file Subcription
     * 
     * @param mSubscribeInfo SubscribeInfo info
     * @return
     */
    public String subscribeConfigFile(SubscribeInfo mSubscribeInfo)
    {
        if (mSubscribeInfo != null)
        {
            // As in subscribeAffiliatedGroup, a null argument is only kept out of the log. The
            // response arrives as case 55.
            MyLog.i(TAG, "subscribeConfigFile, " + mSubscribeInfo.toString());
        }
        return mServiceProxy.subscribeConfigFile(mSubscribeInfo);
    }
    
    /**
     * GMS group file subcription
     * 
     * @param mSubscribeInfo SubscribeInfo info
     * @return
     */
    public String subscribeGroupFile(SubscribeInfo mSubscribeInfo)
    {
        if (mSubscribeInfo != null)
        {
            // A null argument is only kept out of the log. The response arrives as case 54 and
            // notifications as case 53, both without an id check.
            MyLog.i(TAG, "subscribeGroupFile, " + mSubscribeInfo.toString());
        }
		return mServiceProxy.subscribeGroupFile(mSubscribeInfo);
    }
    
    public boolean unsubscribe(String callid)
    {		
		// Unlike the list version, this skips the registration and version checks and leaves the
		// recorded id set untouched.
		return mServiceProxy.unsubscribe(callid);
    }
    
    /**
     * Receives service events over binder and re-posts each one, with its message id and payload,
     * to a Handler on its own thread. The handler's switch maps each id to a callback method.
     */
    private class SipMessageListener extends IMessageListener.Stub
    {
        private HandlerThread mHandlerThd = null;
        
        private Handler mCallMsgHandler = null;
        
        public SipMessageListener()
        {
            // The thread is started before its looper is used; getLooper waits until the thread
            // has created the looper.
            mHandlerThd = new HandlerThread("SipMessageListener");
            mHandlerThd.start();
            mCallMsgHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    SipInfo callInfo;
                    // Most per-call cases forward only when the call id is recorded, and cases
                    // that end a call or dialog also remove it. Cases 32 to 59, except 47, forward
                    // without any id check, and so does case 30's callback. Each case casts
                    // msg.obj to the payload type for that id.
                    switch (msg.what)
                    {
                        case 5:
                            processIncomingMsg(msg);
                            break;
                        case 6:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallAccepted(callInfo);
                            }
                            break;
                        case 7:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallRefused(callInfo);
                                // The refusal ends the call, so later events for this id are
                                // dropped.
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 8:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallRinging(callInfo);
                            }
                            break;
                        case 9:
                            MyLog.i(TAG, "reveive MSG_ONCALL_CONFIRM msg");
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallConfirmed(callInfo.callId);
                            }
                            break;
                        case 10:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallClosing(callInfo.callId);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 11:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallClosed(callInfo.callId);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 12:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallTimeOut(callInfo.callId);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 23:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallRemoteNumberChanged(callInfo);
                            }
                            break;
                        case 25:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                MyLog.i(TAG, "reveive MSG_ONDLG_SUBSCRIPTION_SUCCESS msg");
                                mCallback.onDlgSubscriptionSuccess(callInfo);
                                // A zero expiry is handled like a termination and the id is
                                // dropped. Any other value keeps the id, so later notify events
                                // still pass.
                                if (callInfo.expires == 0)
                                {
                                    removeCallId(callInfo.callId);
                                }
                            }
                            break;
                        case 26:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onDlgSubscriptionFailure(callInfo);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 27:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onDlgSubscribeTimeout(callInfo);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 28:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onDlgSubscriptionTerminated(callInfo);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 29:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG,
                                    "reveive MSG_ONDLG_NOTIFY msg, callId=" + LogUtils.toSafeText(callInfo.callId)
                                            + ",urlTarget=" + LogUtils.toSafeText(callInfo.remoteNum) + ",contentType="
                                            + callInfo.contentType);
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onDlgNotify(callInfo);
                            }
                            break;
                        case 30:
                            callInfo = (SipInfo)msg.obj;
                            // The exception is reported even for ids this manager never recorded;
                            // only the removal depends on membership.
                            mCallback.onCallException(callInfo.callId);
                            if (callIdSet.contains(callInfo.callId))
                            {
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 31:
                            callInfo = (SipInfo)msg.obj;
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onCallClosingWithReason(callInfo.callId, callInfo.closeReason);
                                removeCallId(callInfo.callId);
                            }
                            break;
                        case 32:
                            processOptionCallInfoMsg(msg);
                            break;
                        case 33:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONOPTIONS_TIMEOUT_WITH_CALLID msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onOptionTimeout(callInfo);
                            break;
                        case 34:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONOPTIONS_FAILURE_WITH_CALLID msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onOptionFailure(callInfo);
                            break;
                        case 35:
                            MyLog.i(TAG, "reveive MSG_ONDLG_REFER_SUCCESS msg");
                            callInfo = (SipInfo)msg.obj;
                            mCallback.onCallTransferAccepted(callInfo);
                            break;
                        case 36:
                            MyLog.i(TAG, "reveive MSG_ONDLG_REFER_REFUSE msg");
                            callInfo = (SipInfo)msg.obj;
                            mCallback.onCallTransferRefused(callInfo);
                            break;
                        case 37:
                            MyLog.i(TAG, "reveive MSG_ONDLG_MESSAGE_ANNOUNCEMENT_INFO msg");
                            // This payload is an AnnouncementInfo, not a SipInfo, and cases 50 and
                            // 51 carry their own types as well, so the cast must match the id the
                            // service sends.
                            AnnouncementInfo announcementInfo = (AnnouncementInfo)msg.obj;
                            mCallback.onMessageAnnouncementInfo(announcementInfo);
                            break;
                        case 38:
                            MyLog.i(TAG, "reveive MSG_ONDLG_REFER_TIMEOUT");
                            callInfo = (SipInfo)msg.obj;
                            mCallback.onDlgReferTimeout(callInfo);
                            break;
                        case 39:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONCALL_INFO_RESPONSE msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onCallResponseForInfo(callInfo);
                            break;
                        case 40:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_OPTIONS_SAILIST_REPORT_TIMEOUT msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.sfnReportLocationTimeout(callInfo);
                            break;
                        case 41:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_LISTENING_STATUS_TIMEOUT msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onSfnListeningStatusTimeout(callInfo);
                            break;
                        case 42:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_LISTENING_STATUS_SUCCESS msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onSfnListeningStatusSuccess(callInfo);
                            break;
                        case 43:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_LISTENING_STATUS_FAILURE msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onSfnListeningStatusFailure(callInfo);
                            break;
                        case 44:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_LISTENING_STATUS_ONGOING msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onSfnListeningStatusOngoing(callInfo);
                            break;
                        case 45:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_GROUP_SELECT_SUCCESS msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onSfnGroupSelectSuccess(callInfo);
                            break;
                        case 46:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_CALL_UPDATE_ACK msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onCallUpdateRequestAck(callInfo);
                            break;
                        case 47:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONCALL_INFO_RESPONSE msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            if (callIdSet.contains(callInfo.callId))
                            {
                                mCallback.onRraChangeIndication(callInfo);
                            }
                            break;
                        case 48:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_REINVITE_SUCCESS msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onCallReInviteAccepted(callInfo);
                            break;
                        case 49:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_CALL_MODIFYING msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onCallModifying(callInfo);
                            break;
                        case 50:
                            MyLog.i(TAG, "reveive MSG_MESSAGE_LOCATION_CONFIG msg");
                            LocationConfigInfo locationConfigInfo = (LocationConfigInfo)msg.obj;
                            mCallback.onMessageLocationConfig(locationConfigInfo);
                            break;
                        case 51:
                            MyLog.i(TAG, "reveive MSG_MESSAGE_NOTIFY_AFFILIATED_GROUP msg");
                            AffiliatedGroupInfo groupInfo = (AffiliatedGroupInfo)msg.obj;
                            mCallback.onDlgNotifyAffiliatedGroup(groupInfo);
                            break;
                        case 52:
                            MyLog.i(TAG, "reveive MSG_MESSAGE_NOTIFY_CONFIG_FILE msg");
                            callInfo = (SipInfo)msg.obj;
                            mCallback.onDlgNotifyConfigFile(callInfo);
                            break;
                        case 53:
                            MyLog.i(TAG, "reveive MSG_MESSAGE_NOTIFY_GROUP_FILE msg");
                            callInfo = (SipInfo)msg.obj;
                            mCallback.onDlgNotifyGroupFile(callInfo);
                            break;
                        case 54:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONDLG_GMS_SUBSCRIBE_RESPONSE msg, reason = " + callInfo.reason
                                    + "; expires = " + callInfo.expires);
                            // The reply is passed on as its id, reason and expiry fields rather
                            // than as the SipInfo itself; cases 55 and 56 do the same.
                            mCallback
                                    .onSubscribeGroupFileResponse(callInfo.callId, callInfo.reason, callInfo.expires);
                            break;
                        case 55:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONDLG_CMS_SUBSCRIBE_RESPONSE msg, reason = " + callInfo.reason
                                    + "; expires = " + callInfo.expires);
                            mCallback.onSubscribeConfigFileResponse(callInfo.callId, callInfo.reason, callInfo.expires);
                            break;
                        case 56:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG,
                                    "reveive MSG_ONDLG_AFFILIATED_SUBSCRIBE_RESPONSE msg, reason = "
                                            + callInfo.reason + "; expires = " + callInfo.expires);
                            mCallback.onSubscribeAffiliatedGroupResponse(callInfo.callId, callInfo.reason,
                                    callInfo.expires);
                            break;
                        case 57:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_PUBLISH_AFFILIATED_GROUP_RESPONSE msg, reason = "
                                    + callInfo.reason);
                            mCallback.onPublishAffiliatedGroupResponse(callInfo.callId, callInfo.reason);
                            break;
                        case 58:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_MESSAGE_LISTENING_STATUS_MESSAGE_CONTROL msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onSfnListeningStatusMsgControl(callInfo);
                            break;
                        case 59:
                            callInfo = (SipInfo)msg.obj;
                            MyLog.i(TAG, "reveive MSG_ONOPTIONS_SUCCESS msg, callId="
                                    + LogUtils.toSafeText(callInfo.callId));
                            mCallback.onOptionSuccess(callInfo);
                            break;
                        // Returning false lets the Handler fall back to its own handleMessage,
                        // which does nothing for a plain Handler.
                        default:
                            MyLog.e(TAG, "recevied unknown msg:" + msg);
                            return false;
                    }
                    return true;
                }
                
                // Accepts an incoming call only if its type is in this manager's filter set. MCPTT
                // calls take their type from the session type; other calls parse it from the
                // custom header. Example: a talkburst manager, with filter {poccall}, drops a call
                // typed videocall but accepts PocCall, because the type is lowercased before the
                // lookup. A null payload is ignored.
                private void processIncomingMsg(Message msg)
                {
                    MyLog.i(TAG, "reveive MSG_ONCALL_INCOMING msg");
                    if (msg.obj == null)
                    {
                        return;
                    }
                    
                    // If there is no filter set for this key, every incoming call is dropped.
                    HashSet<String> tmpHS = sipMsgFilterMap.get(sipManagerType.toLowerCase());
                    if (tmpHS == null)
                    {
                        return;
                    }
                    
                    SipInfo info = (SipInfo)msg.obj;
                    String type;
                    if (info.getIsMcpttCall() == 1)
                    {
                    	type = info.getCallSessionType();
                    }
                    else
                    {
                    	type = getCallTypefromSipInfo(info);
                    }
                    
                    // 不是自己需要的消息，直接过滤掉
                    if (!TextUtils.isEmpty(type) && !tmpHS.contains(type.toLowerCase()))
                    {
                        MyLog.i(TAG, "MSG_ONCALL_INCOMING msg is not my own msg, so to dicard");
                        return;
                    }
                    
                    // The id is recorded before the callback, so the call's later events, such as
                    // closing or timeout, pass the membership check.
                    addCallId(info.callId);
                    mCallback.onCallIncoming(info);
                }
                
                private void processOptionCallInfoMsg(Message msg)
                {
                    SipInfo callInfo = (SipInfo)msg.obj;
                    String customHeadStr = callInfo.customHead;
                    MyLog.i(TAG, "processOptionCallInfoMsg");
                    mCallback.onOptionCallInfo(parseCustomHeadForOptionCallInfo(callInfo, customHeadStr));
                }
                
                // Scans semicolon-separated name=value pairs for a type field, matched ignoring
                // case; a later type field overrides an earlier one. Example: "type=fmt;x=1" sets
                // the option call info type to fmt. Angle brackets are not stripped here, so
                // <type=fmt> does not match. With extra = signs, only the text before the second
                // one is used. The same SipInfo is modified and returned.
                private SipInfo parseCustomHeadForOptionCallInfo(SipInfo callInfo, String customHeadStr)
                {
                    if (customHeadStr != null)
                    {
                        String[] values = customHeadStr.split(";");
                        for (String value : values)
                        {
                            String[] params = value.split("=");
                            if (params.length >= 2 && "type".equalsIgnoreCase(params[0]))
                            {
                                callInfo.setOptionCallInfoType(params[1]);
                            }
                        }
                    }
                    return callInfo;
                }
            });
        }
        
        /**
         * Runs on a binder thread and only queues work. Callback processing therefore happens on
         * the handler thread, in arrival order. With no callback set, events are dropped before
         * they are queued.
         */
        @Override
        public void processMessage(EMessage msg) throws RemoteException
        {
            if (mCallback == null)
            {
                return;
            }
            
            MyLog.i(TAG, "sipManagerType :" + sipManagerType + ",processMessage " + msg.getDescription());
            
            // obtainMessage binds the Message to this handler, so sendMessage delivers it to the
            // callback built in the constructor.
            Message eMsg = mCallMsgHandler.obtainMessage();
            eMsg.what = msg.getMsgId();
            eMsg.obj = msg.getObj();
            mCallMsgHandler.sendMessage(eMsg);
        }
    }
    
    // 服务进程死亡时清空本地记录的callId
    private class MyDeathRecipient implements IDeathRecipient
    {
        @Override
        public void onDeath()
        {
            // Once the set is cleared, events for earlier calls that still arrive fail the
            // membership check and are not delivered. Ids added later by new calls are tracked as
            // usual.
            synchronized (callIdSet)
            {
                if (!callIdSet.isEmpty())
                {
                    callIdSet.clear();
                }
            }
        }
    }
    
}
