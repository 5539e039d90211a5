/*
 * Runs the SIP side of the terminal as a bound Android service. It starts a SipEngine once the
 * data manager is available, and it handles login, logout and shutdown broadcasts by registering,
 * unregistering or resetting through that engine. The binder checks one permission on each call
 * and then hands the call to the engine, turning boolean results into integer codes. The service
 * shares several flags across these paths: engine started, shutdown unregister done, QoS attempted
 * and combine registrations. While combining is on, registerServer requests are pooled in
 * RegisterCombination and later sent as one semicolon-joined type string.
 */
package lte.trunk.tapp.platform.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.ISipService;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.tapp.sdk.utils.TappSmeUtils;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.tms.api.sm.SMManager;

public class SipService extends BaseService
{
    
    private static final String TAG = "SIPService";
    
    /**
     * Created lazily on the first bind that passes isStartIntent, then returned again for every
     * later accepted bind.
     */
    private IBinder mBinder = null;
    
    /**
     * Guards startSIPEngine so engine setup runs once, whether it is reached from onCreate or from
     * the DATA_CENTER_AVAILABLE broadcast.
     */
    private boolean mIsSipEngineStarted = false;
    
    private BroadcastReceiver myReceiver = null;
    
    /**
     * Maps each client id passed to registerServer to the register type it asked for. A repeated
     * cid overwrites the earlier type. onClientDown reads this map, and the shown code never
     * removes entries.
     */
    private Hashtable<Integer, String> cidMap = new Hashtable<Integer, String>();
    
    /**
     * Set once on ACTION_SHUTDOWN and never cleared here. After it is set, a failed login, a
     * logout and unregisterServer all skip unregistering.
     */
    private boolean hasDoUnregisterByShutDown = false;
    
    /**
     * Ensures registerServer tries openQos at most once by itself. A successful login sets the
     * flag too, but it calls openQos on every such login.
     */
    private boolean hasAlreadyTryToOpenQos = false;

    /**
     * Turned on by a successful login when isMcpttMode is true. The combined registration callback
     * turns it off, so only the batch that follows a login is merged.
     */
    private boolean shouldCombineRegistration = false;

    /**
     * Doubles as the lock object: registerServer and the delayed flush task both synchronize on
     * this instance, so adding types and flushing them never interleave.
     */
    private final RegisterCombination registerCombination = new RegisterCombination();

    private SipCompatibilityManagement sipCompatibilityManagement = new SipCompatibilityManagement();

    
    @Override
    protected String getTag()
    {
        return TAG;
    }
    
    @Override
    protected String getServiceName()
    {
        return "sipsvc";
    }
    
    /**
     * Sets the flag before touching the engine, so any later call returns at once and the engine
     * is not set up twice.
     */
    private void startSIPEngine()
    {
        if (mIsSipEngineStarted)
        {
            return;
        }
        
        mIsSipEngineStarted = true;
        // The service reference goes to the engine before this method makes its first getInstance
        // call.
        SipEngine.setSIPService(this);
        SipEngine.getInstance();
    }
    
    @Override
    public void onCreate()
    {
        MyLog.i(TAG, "onCreate, this " + this.toString());
        // When data is not yet available, startup waits for the DATA_CENTER_AVAILABLE broadcast
        // handled below.
        if (DataManager.getDefaultManager().isAvailable())
        {
            MyLog.d(TAG, "get DataManager is available");
            startSIPEngine();
        }
        
        myReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                MyLog.i(TAG, "==##receive " + action);
                // The first availability notice starts the engine. Any later notice makes the
                // already running engine reload its data instead.
                if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action))
                {
                    if (!mIsSipEngineStarted)
                    {
                        startSIPEngine();
                    }
                    else
                    {
                        SipEngine.getInstance().reLoadData();
                    }
                } 
                else if ("lte.trunk.action.tapp.USER_LOGIN".equals(action))
                {
                    // The extra defaults to 3 when absent, so only an explicit 0 counts as
                    // success. For example, a login intent without the extra falls to the else
                    // branch and calls unRegister(0), unless a shutdown unregister has already
                    // happened.
                    if (intent.getIntExtra("loginMode", 3) == 0)
                    {
                        MyLog.i(TAG, "receive ACTION_USER_LOGIN and LOGIN_SUCCESS =" + action);
                        // In this mode the method returns before listeners, timers, QoS and the
                        // login broadcast are touched.
                        if (TappSmeUtils.isWorkInBtrunc())
                        {
                            MyLog.i(TAG, "login success, current mode is btrunk, stop register");
                            return;
                        }
                        SipEngine.getInstance().addAllListenCall();
                        // The option and register timers are reset only when a poc registration
                        // already exists.
                        if (SipEngine.getInstance().isPocRegisted())
                        {
                            SipEngine.getInstance().resetOptionTimer();
                            SipEngine.getInstance().resetRegisterTimer();
                            
                        }

                        // The flag is set before openQos, so the next registerServer call does not
                        // start a second QoS attempt.
                        hasAlreadyTryToOpenQos = true;
                        SipEngine.getInstance().openQos();

                        if (sipCompatibilityManagement.isMcpttMode())
                        {
                            shouldCombineRegistration = true;
                        }


                        
                        // Only receivers that hold the TAPP receive permission get this notice.
                        sendBroadcast(new Intent("lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN"),
                                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                    }
                    else
                    {
                        MyLog.i(TAG, "receive ACTION_USER_LOGIN and NOT LOGIN_SUCCESS =" + action);
                        if (hasDoUnregisterByShutDown)
                        {
                            return;
                        }
                        SipEngine.getInstance().unRegister(0);
                    }
                }
                else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action))
                {
                    // The extra defaults to false, so a plain logout calls unRegister(0) and a
                    // shutdown logout calls unRegister(1).
                    boolean isShutdown = intent.getBooleanExtra("shutdownLogout", false);
                    MyLog.i(TAG, "receive ACTION_USER_LOGOUT" + action + " isShutdown=" + isShutdown);
                    if (hasDoUnregisterByShutDown)
                    {
                        return;
                    }
                    SipEngine.getInstance().unRegister(isShutdown ? 1 : 0);
                }
                else if (Intent.ACTION_SHUTDOWN.equals(action))
                {
                    MyLog.i(TAG, "receive ACTION_NOTIFY_SHUTDOWN" + action);
                    // The flag is set even when nothing is registered, so later logout or
                    // unregister paths still stay silent after shutdown.
                    hasDoUnregisterByShutDown = true;
                    if (SipEngine.getInstance().isRegisted())
                    {
                        SipEngine.getInstance().unRegister(1);
                    }
                    
                }
                
            }
        };
        // 注册登录登出消息监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.action.POC_REMOTE_SERVICE_READY");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // Only senders that hold the TAPP send permission can reach this receiver. With a null
        // scheduler, onReceive runs on the main thread, the same thread as onCreate.
        registerReceiver(myReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        if (DeviceInfo.isTDTerminal())
        {
            // This listener is attached only on TD terminals. Only the group call type callback
            // acts, and it unregisters only while the login status reads 0.
            SMEManager.getDefault().listen(new CallTypeStateListener()
            {
                @Override
                public void onCurrentSupportGrpCallTypeChanged(int isSupport)
                {
                    MyLog.i(TAG, "onCurrentSupportGrpCallTypeChanged = " + isSupport);
                    if (isSupport == 0x08)
                    {
                        if (SMManager.getDefaultManager().getLoginStatus() == 0)
                        {
                            SipEngine.getInstance().unRegister(0);
                        }
                    }
                }
                
                @Override
                public void onCurrentSupportPtpCallTypeChanged(int isSupport)
                {
                    
                }
            }, 1);
        }
        
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
        MyLog.i(TAG, "onDestroy");
        super.onDestroy();
        SipEngine.getInstance().SIPServiceDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        MyLog.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        MyLog.i(TAG, "onBind, Intent " + intent.getAction());
        // A bind intent that isStartIntent rejects gets null, so that client receives no binder.
        boolean result = isStartIntent(intent);
        if (result)
        {
            if (null == mBinder)
            {
                mBinder = new SIPServiceBinder();
            }
            return mBinder;
        }
        return null;
    }
    
    @Override
    protected void onServiceReady()
    {
        MyLog.i(TAG, "SIP Servic ready,send broadcast:lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY");
        // Tells other components, those holding the receive permission, that the SIP binder can
        // now be used.
        sendBroadcast(new Intent("lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    @Override
    public void onClientDown(int cid)
    {
        // The lookup gives null for a cid that never called registerServer. In that case only the
        // engine's generic onClientDown runs below.
        String type = cidMap.get(cid);
        MyLog.i(TAG, "SIP Servic onClientDown1:" + cid + ":" + type);
        // Only a client registered for talkburst clears the poc registration state. Every client
        // going down still notifies the engine.
        if ("+g.poc.talkburst".equals(type))
        {
            MyLog.i(TAG, "SIP Servic onClientDown2:" + cid + ":" + type);
            SipEngine.getInstance().setPocRegisterState(false);
        }
        SipEngine.getInstance().onClientDown();
        
    }
    
    /**
     * Each method checks the SIP_MANAGER permission first, labelled with its caller string, and
     * only then calls the engine. Methods whose engine call returns nothing report a fixed code or
     * true.
     */
    protected class SIPServiceBinder extends ISipService.Stub
    {
        
        @Override
        public boolean upgradeCallToEmergecy(SipInfo sipInfo)
        {
            // Shares the pocCheckSession label, and returns true whatever the engine does.
            checkPermission("pocCheckSession");
            SipEngine.getInstance().upgradeCallToEmergecy(sipInfo);
            return true;
        }

        private void checkPermission(String callerInfo)
        {
            RuntimeEnv.checkPermission(TAG,
                    SipService.this,
                    "lte.trunk.permission.SIP_MANAGER",
                    callerInfo);
        }

        @Override
        public IMessageManager getMessageMgr()
            throws RemoteException
        {
            checkPermission("sip-getMessageMgr");
            // Wraps the message manager binder held by BaseService into its interface for the
            // caller.
            return IMessageManager.Stub.asInterface(SipService.this.mMsgMgrBinder);
        }
        
        @Override
        public String call(SipInfo p_sipinfo)
            throws RemoteException
        {
            checkPermission("sip-call");
            return SipEngine.getInstance().call(p_sipinfo);
        }
        
        @Override
        public int accept(SipInfo p_sipinfo)
            throws RemoteException
        {
            checkPermission("sip-accept");
            // Returns 1000 when the engine accepts and 1020 when it does not.
            boolean result = SipEngine.getInstance().accept(p_sipinfo);
            if (result)
            {
                return 1000;
            }
            else
            {
                return 1020;
            }
        }
        
        @Override
        public int hangupCall(String callinfo, int cause)
            throws RemoteException
        {
            checkPermission("sip-hangupCall");
            // The engine's outcome is not inspected, so 1000 comes back whether or not the hangup
            // succeeded.
            SipEngine.getInstance().hangupCall(callinfo, cause);
            return 1000;
        }
        
        @Override
        public int refused(String callinfo, int cause)
            throws RemoteException
        {
            checkPermission("sip-refused");
            // A false result from the engine maps to 1018. refuseWithWarning below uses the same
            // mapping.
            boolean result = SipEngine.getInstance().refused(callinfo, cause);
            if (result)
            {
                return 1000;
            }
            else
            {
                return 1018;
            }
        }

        @Override
        public int refuseWithWarning(String callinfo, int cause, int warningCode)
                throws RemoteException
        {
            // Shares the sip-refused label with refused, so both are logged under one name.
            checkPermission("sip-refused");
            boolean result = SipEngine.getInstance().refuseWithWarning(callinfo, cause, warningCode);
            if (result)
            {
                return 1000;
            }
            else
            {
                return 1018;
            }
        }
        
        @Override
        public int ringing(String callinfo)
            throws RemoteException
        {
            checkPermission("sip-ringing");
            // A false result maps to 1019.
            boolean result = SipEngine.getInstance().ringing(callinfo);
            if (result)
            {
                return 1000;
            }
            else
            {
                return 1019;
            }
        }
        
        @Override
        public int busy(String callinfo)
            throws RemoteException
        {
            checkPermission("sip-busy");
            SipEngine.getInstance().busy(callinfo);
            return 1000;
        }
        
        @Override
        public int handleGroupSelectionChange(SipInfo sipInfo)
        {
            checkPermission("sip-group-selection");
            SipEngine.getInstance().handleGroupSelectionChange(sipInfo);
            return 1000;
        }
        
        @Override
        public int registerServer(int cid, String registerType)
        {
            checkPermission("sip-registerServer");
            // The cid is recorded before any other step, even on the combined path, so
            // onClientDown can recognise this client later.
            cidMap.put(cid, registerType);
            MyLog.i(TAG, "registerServer cid:" + cid);
            if (hasAlreadyTryToOpenQos == false)
            {
                MyLog.i(TAG, "OpenQos before register");
                hasAlreadyTryToOpenQos = true;
                SipEngine.getInstance().openQos();
            }

            // On the combined path the call returns 0 at once and the engine's result is not
            // passed back. The engine call happens later in the callback, which also turns
            // combining off. For example, a talkburst request followed within 100 ms by a
            // multicast request goes to the engine as one call with both types joined by a
            // semicolon, in HashSet order.
            if (shouldCombineRegistration)
            {
                synchronized (registerCombination)
                {
                    registerCombination.addRegisterTypes(registerType);
                    registerCombination.tryDelay(new RegisterCombination.Callback() {
                        @Override
                        public void onTimeOut(String registerType) {
                            SipEngine.getInstance().registerServer(registerType);
                            shouldCombineRegistration = false;
                        }
                    });
                    return 0;
                }
            }
            else
            {
                return SipEngine.getInstance().registerServer(registerType);
            }
        }
        
        @Override
        public int unregisterServer(String registerType)
        {
            checkPermission("sip-unregisterServer");
            // After a shutdown unregister, the call returns 0 without reaching the engine.
            if (hasDoUnregisterByShutDown)
            {
                MyLog.i(TAG, "unregisterServer UE has shutdown");
                return 0;
            }
            return SipEngine.getInstance().unregisterServer(registerType);
        }
        
        @Override
        public int begintoSendOption(String optionType)
            throws RemoteException
        {
            checkPermission("sip-begintoSendOption");
            SipEngine.getInstance().begintoSendOption(optionType);
            return 1000;
        }
        
        @Override
        public boolean isRegisted()
            throws RemoteException
        {
            checkPermission("sip-isRegisted");
            return SipEngine.getInstance().isRegisted();
        }
        
        @Override
        public boolean isNat()
            throws RemoteException
        {
            checkPermission("sip-isNat");
            return SipEngine.getInstance().isNat();
        }
        
        @Override
        public boolean isPocRegisted()
            throws RemoteException
        {
            checkPermission("sip-isPocRegisted");
            return SipEngine.getInstance().isPocRegisted();
        }

        @Override
        public String subscribe(String type, String filedName, String dialogId, int expire)
                throws RemoteException
        {
            checkPermission("sip-subscribe");
            return SipEngine.getInstance().subscribe(type, filedName, dialogId, expire);
        }

        @Override
        public boolean unsubscribe(String dialogId) throws RemoteException
        {
            checkPermission("sip-unsubscribe");
            return SipEngine.getInstance().unsubscribe(dialogId);
        }

        
        @Override
        public int pocOption(SipInfo sipinfo)
            throws RemoteException
        {
            checkPermission("sip-pocOption");
            SipEngine.getInstance().begintoSendOptionforPoc(sipinfo);
            return 1000;
        }
        
        @Override
        public String begintoSendOptionReId(String optionType)
            throws RemoteException
        {
            checkPermission("sip-begintoSendOptionReId");
            // Unlike begintoSendOption, this returns the engine's string result instead of a fixed
            // code.
            return SipEngine.getInstance().begintoSendOptionReId(optionType);
            
        }
        
        @Override
        public boolean sfnReportLocation(List<String> mSaidLists,
                String reportId, LocationConfigInfo locationConfigInfo)
                throws RemoteException
        {
            checkPermission("sip-sfnReportLocation");
            // The SAID list, report id and location config pass through unchanged, and the
            // engine's boolean is returned directly.
            return SipEngine.getInstance().sfnReportLocation(mSaidLists,
                    reportId,
                    locationConfigInfo);
        }

        @Override
        public boolean sfnReportListeningStatus(boolean isListening, String sessionId,
                boolean isApplicationTmgiChanged, List<String> tmgiList)
                throws RemoteException
        {
            checkPermission("sip-sfnReportListeningStatus");
            return SipEngine.getInstance()
                    .sfnReportListeningStatus(isListening, sessionId, isApplicationTmgiChanged, tmgiList);
        }
        
        @Override
        public int refer(SipInfo sipInfo, int referNotifyInterval) throws RemoteException
        {
            checkPermission("sip-refer");
            // The engine's integer result is returned as is, with no mapping to the 1000 codes.
            return SipEngine.getInstance().refer(sipInfo, referNotifyInterval);
        }

        @Override
        public boolean preConstructGpEsReferMessage(SipInfo sipInfo, int referNotifyInterval) throws RemoteException
        {
            checkPermission("sip-preConstructReferMessage");
            return SipEngine.getInstance().preConstructGpEsReferMessage(sipInfo, referNotifyInterval);
        }

        
        @Override
        public String sendPresCallUpdateRequest(SipInfo p_sipinfo)
                throws RemoteException
        {
            MyLog.i(TAG, "sendPresCallUpdateRequest checkPermission(sip-update)");
            // The log line is written before the permission check, so it appears even for callers
            // that are then rejected.
            checkPermission("sip-update");
            return SipEngine.getInstance().sendPresCallUpdateRequest(p_sipinfo);
        }
        
        @Override
        public boolean pocCheckSession(String mEmergencyCallId)
        {
            checkPermission("pocCheckSession");
            return SipEngine.getInstance().pocCheckSession(mEmergencyCallId);
        }
        
        @Override
        public boolean RraAbilityRequest(String mCallId, String FmtUpdateParameter)
        {
            checkPermission("RraAbilityRequest");
            return SipEngine.getInstance().RraAbilityRequest(mCallId,
                    FmtUpdateParameter);
        }
        
        @Override
        public boolean onSetAbility(Bundle setAbilityBundle)
        {
            checkPermission("sip-onSetAbility");
            return SipEngine.getInstance().onSetAbility(setAbilityBundle);
            
        }


        @Override
        public String subscribeAffiliatedGroup(SubscribeInfo p_subscribeInfo){
            checkPermission("subscribeAffiliatedGroup");
            return SipEngine.getInstance().subscribeAffiliatedGroup(p_subscribeInfo);
        }

        @Override
        public String publishAffiliatedGroup(AffiliatedGroupInfo mAffiliatedGroupInfo) {
            checkPermission("publishAffiliatedGroup");
            return SipEngine.getInstance().publishAffiliatedGroup(mAffiliatedGroupInfo);
        }

        @Override
        public String subscribeConfigFile(SubscribeInfo p_subscribeInfo) throws RemoteException {
            checkPermission("subscribeConfigFile");
            return SipEngine.getInstance().subscribeConfigFile(p_subscribeInfo);
        }

        @Override
        public String subscribeGroupFile(SubscribeInfo p_subscribeInfo) throws RemoteException {
            checkPermission("subscribeGroupFile");
            return SipEngine.getInstance().subscribeGroupFile(p_subscribeInfo);
        }

        @Override
        public String encryptOption(int action) throws RemoteException {
            checkPermission("sip-encryptOptions");
            return SipEngine.getInstance().begintoSendOptionforEncrypt(action);

        }
    }

    /**
     * Pools register types for one combined registration. It keeps no locking of its own and
     * depends on callers holding its monitor, as registerServer and the delayed task both do.
     */
    private static class RegisterCombination {
        public interface Callback {
            void onTimeOut(String registerType);
        }

        /**
         * The no-argument Handler binds to the looper of the thread that builds the service, so
         * delayed flushes run on that thread.
         */
        private Handler handler = new Handler();
        /**
         * The set drops duplicate types, so the joined string does not keep insertion order.
         */
        private HashSet<String> registerTypes = new HashSet<>();
        /**
         * Ensures only one delayed flush is pending per batch. executeCallback resets it.
         */
        private boolean alreadyDelayed = false;
        /**
         * Kept so that a direct flush can cancel the delayed task that is still pending.
         */
        private Runnable task;

        /**
         * Null or blank input is ignored. String.split drops trailing empty pieces, so "a;b;" adds
         * two types, a and b.
         */
        void addRegisterTypes(String p_registerTypeStr) {
            if (p_registerTypeStr == null || p_registerTypeStr.trim().equals("")) {
                MyLog.i(TAG, "Register type string cannot be null or empty");
                return;
            }
            String[] tmpTypes = p_registerTypeStr.split(";");
            registerTypes.addAll(Arrays.asList(tmpTypes));
        }

        /**
         * Joins the types with semicolons and no trailing separator. An empty set yields an empty
         * string.
         */
        private String getRegisterTypes() {
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = registerTypes.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append(";");
                }
            }
            return sb.toString();

        }

        /**
         * When both required types are present, any pending task is cancelled and the batch is
         * sent at once on the calling thread. Otherwise the first call schedules a flush 100 ms
         * later, and later calls within that window only add types, so the callback captured by
         * the first call is the one that runs.
         */
        void tryDelay(final Callback callback) {
            if (callback == null) {
                MyLog.i(TAG, "Callback is null return");
                return;
            }
            if (shouldExecuteDirectly()) {
                if (task != null) {
                    handler.removeCallbacks(task);
                    task = null;
                }
                executeCallback(callback);
                return;
            }
            if (!alreadyDelayed) {
                alreadyDelayed = true;
                task = new Runnable() {
                    @Override
                    public void run() {
                        // Locks the same instance that registerServer locks, so a registerServer
                        // call cannot add types while this flush reads and clears them.
                        synchronized (RegisterCombination.this) {
                            executeCallback(callback);
                        }
                    }
                };
                handler.postDelayed(task, 100);
            }

        }

        /**
         * Both named types must be collected. Either one alone still waits for the delay.
         */
        private boolean shouldExecuteDirectly() {
            return registerTypes.contains("+g.poc.multicast")
                    && registerTypes.contains("+g.altania.video");
        }

        /**
         * The set is cleared and the flag reset before the callback runs, so any registration that
         * follows starts a new batch.
         */
        private void executeCallback(Callback callback) {
            String registerType = getRegisterTypes();
            registerTypes.clear();
            alreadyDelayed = false;
            callback.onTimeOut(registerType);
        }

    }

}
