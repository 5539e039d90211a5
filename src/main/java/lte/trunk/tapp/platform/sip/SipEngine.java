/*
 * Bridges a SIP user agent and the service layer as a lazily created singleton that sends the
 * agent requests and receives its events. Accept, refuse, ringing, busy, hangup, group selection,
 * listen-call setup and subscription refresh are posted to a private HandlerThread and run there
 * under a partial wake lock. Call, refer, subscribe, publish and option re-id start a worker
 * thread and block the caller up to 3000 ms for its result, while other requests use a detached
 * thread, the executor or a direct call. Most listener callbacks copy their data into a SipInfo
 * and forward a SipCallMessage with an integer code through the static SipService, so
 * setSIPService must run before the agent reports events. Subscriptions live in a map keyed by
 * call id; their heartbeat timers broadcast an intent that the receiver registered in init turns
 * back into a handler refresh.
 */
package lte.trunk.tapp.platform.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.tapp.platform.sip.ua.ISipListener;
import lte.trunk.tapp.platform.sip.ua.Sdpinfo;
import lte.trunk.tapp.platform.sip.ua.SipTransInfo;
import lte.trunk.tapp.platform.sip.ua.UserAgent;
import lte.trunk.tapp.platform.sip.ua.mcptt.McpttUserAgent;
import lte.trunk.tapp.platform.sip.ua.witen.WitenUserAgent;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipCallMessage;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.tapp.sip.sip.provider.SipParser;
import lte.trunk.terminal.radiomode.RadioModeManager;

/**
 * Registered with the chosen user agent in init through addSipListen, so the agent's events arrive
 * as calls to the ISipListener methods below, on whatever thread the agent uses.
 */
public final class SipEngine
    implements ISipListener {

    /**
     * Public handler codes. MessageHandler dispatches REFUSE, ACCEPT, RINGING, HANGUP, REFER,
     * BUSY, GROUP_SELECTION and ADD_ALL_LISTEN_CALL, plus the private refresh code 26; any other
     * value that reaches it is only logged in the default branch. The values 5 to 12 and 23 equal
     * the codes that the listener callbacks below pass to SipCallMessage.
     */
    public static final int MSG_START_CALL = 0;

    public static final int MSG_ACCEPT = 1;

    public static final int MSG_REFUSE = 2;

    public static final int MSG_HANGUP = 3;

    public static final int MSG_RINGING = 4;

    public static final int MSG_ONCALL_INCOMING = 5;

    public static final int MSG_ONCALL_ACCEPT = 6;

    public static final int MSG_ONCALL_REFUSE = 7;

    public static final int MSG_ONCALL_RINGING = 8;

    public static final int MSG_ONCALL_CONFIRM = 9;

    public static final int MSG_ONCALL_CLOSING = 10;

    public static final int MSG_ONCALL_CLOSED = 11;

    public static final int MSG_ONCALL_TIMEOUT = 12;

    public static final int MSG_AUDIO_HIJACKED = 13;

    public static final int MSG_AUDIO_GRANTED = 14;

    public static final int MSG_QUIT_HANDLETHD = 21;

    public static final int MSG_TIMER_OUT = 22;

    public static final int MSG_REMOTE_NUM_CHANGED = 23;

    public static final int MSG_RECORD_CALL = 24;

    public static final int MSG_BUSY = 25;

    public static final int MSG_REFER = 27;

    public static final int MSG_GROUP_SELECTION = 28;
    
    public static final int MSG_ADD_ALL_LISTEN_CALL = 29;

    /**
     * Written into SipInfo.reason for affiliated-group, config-file and group-file subscription
     * outcomes, replacing whatever reason the agent reported. Success and failure for other
     * subscription types carry the agent's own reason instead.
     */
    private static final int SUCCESS = 0;

    private static final int FAIL = 1;

    private static final int TIMEOUT = 2;
    
    /**
     * Read by getLocalSolutionModeType on devices that are not TD terminals, so init must assign
     * it before that call; when it is null the lookup falls back to "BtruncOnly".
     */
    private SharedPreferences mLocalSolutionModeSharePref;

    private static final String TAG = "SIPEngine";

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand a second thread a
     * reference to a partly constructed engine.
     */
    private static volatile SipEngine ins = null;

    /**
     * Static, set by setSIPService and cleared by SIPServiceDestroy. Every listener callback that
     * forwards an event calls sendMsg on it without a null check, so it must be set while the
     * agent can still report events.
     */
    private static SipService mService = null;

    /**
     * Partial wake lock created in init and taken around each handler action. Android wake locks
     * are reference counted by default, so every acquireWakeLock needs a matching releaseWakeLock.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Cached pool used only by begintoSendOptionforEncrypt, which is the one blocking request here
     * that waits through a Future instead of wait/notify.
     */
    private ExecutorService mExecutorService;

    /**
     * Chosen once in init from the solution mode and not replaced afterwards, so a mode change
     * takes effect only in a new engine instance.
     */
    private UserAgent mUa = null;

    private SipServiceData mDataIns = null;

    private RegisterManager mRegMgr = null;

    private int errorCode = -1;

    /**
     * Shared monitor for call(). Unlike the other blocking methods, which create a fresh local
     * lock per invocation, the worker thread here holds this monitor for the whole mUa.call, which
     * changes how the 3000 ms timeout behaves.
     */
    private final Object callFunctionLock = new Object();

    /**
     * Listener registry keyed by id; Hashtable synchronizes each operation and rejects null keys
     * and values with a NullPointerException.
     */
    private Hashtable<String, IMessageListener> listeners = new Hashtable<String, IMessageListener>();

    private MessageHandler mHandler;

    private Context mContext = null;

    /**
     * Action used both by the heartbeat listener, which broadcasts it, and by the receiver
     * registered in init, which turns it into a MSG_REFRSH_SUBSCRIPTION message.
     */
    private static final String ACTION_REFRSH_SUBSCRIPTION =
        "lte.trunk.tapp.action.REFRSH_SUBSCRIPTION";

    /**
     * Intent extra carrying the subscription call id from the heartbeat broadcast to the receiver.
     */
    private static final String EXTRA_SUBSCRIPTION_CALLID = "SubscriptionCallId";

    /**
     * Private handler code. It fills the gap between MSG_BUSY (25) and MSG_REFER (27), so it does
     * not collide with any public code dispatched by MessageHandler.
     */
    private static final int MSG_REFRSH_SUBSCRIPTION = 26;

    /**
     * Subscription records keyed by call id. They are written from subscribe worker threads, the
     * handler thread and agent callbacks, hence the concurrent map. Entries are removed by the
     * dialog callbacks and by refresh requests with expires 0.
     */
    private ConcurrentHashMap<String, SubscriptionInfo> mSubscriptionInfoMap =
        new ConcurrentHashMap<String, SubscriptionInfo>();

    /**
     * Result slot for refer(): reset to -1 before the worker starts, so a call that times out
     * returns -1 unless the worker has already stored a sequence number. onCallUpdateRequestAck
     * also copies it into SipInfo.cseq.
     */
    private int referCsq = -1;

    /**
     * Result slot shared by call() and begintoSendOptionReId; each resets it to null before
     * starting its worker, so a timeout yields null.
     */
    private String mCallId = null;

    /**
     * Result slots for the subscribe, affiliated-group, publish, config-file and group-file
     * requests. Each method clears its slot before spawning the worker, so a timed-out wait
     * returns null.
     */
    private String mSubscribeCallId = null;

    private String mSubscribeAffiliatedGroupCallId = null;

    private String mPublishAffiliatedGroupCallId = null;

    private String mSubscribeConfigFileCallId = null;

    private String mSubscribeGroupFileCallId = null;

    /**
     * Result slot for refreshSubscription; cleared to false first, so not being registered or
     * timing out both return false.
     */
    private boolean mrefreshSubscriptionResult = false;

    /**
     * Private so that only getInstance creates the engine; the whole setup runs in init.
     */
    private SipEngine() {
        MyLog.i(TAG, "new SIPEngine");
        init();
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the class lock stops two first callers from both constructing an engine.
     */
    public static SipEngine getInstance() {
        if (ins == null) {
            synchronized (SipEngine.class) {
                if (ins == null) {
                    ins = new SipEngine();
                }
            }
        }
        return ins;
    }

    /**
     * Setup order matters: the preferences must exist before the solution mode is read, the user
     * agent must exist before RegisterManager wraps it, and the handler must exist before the
     * receiver is registered, because the receiver posts to mHandler.
     */
    private void init() {

        MyLog.i(TAG, "init SIPEngine");
        // Cached pool: threads are created on demand and reused while idle, so the occasional
        // encrypt option request does not hold a dedicated thread.
        mExecutorService = Executors.newCachedThreadPool();

        // sip instance
        mContext = RuntimeEnv.appContext;

        // Load data from database
        mDataIns = new SipServiceData(); 
        
        //get solution type from local files
        mLocalSolutionModeSharePref = mContext.getSharedPreferences("solutionmodepreferences", Context.MODE_PRIVATE);
        // Picks the agent implementation: "3GPPOnly" builds a McpttUserAgent, while "BtruncOnly"
        // or any other string builds a WitenUserAgent. For example, a TD terminal reporting
        // platform type 1 gets the MCPTT agent, and type 2 gets the other one.
        String mLocalSolutionType = getLocalSolutionModeType();
        if ("3GPPOnly".equals(mLocalSolutionType)) {
            mUa = new McpttUserAgent(mDataIns);
            mUa.setSolutionMode("3GPPOnly");
        } else {
            mUa = new WitenUserAgent(mDataIns);
            mUa.setSolutionMode("BtruncOnly");
        }
        
        // Without this registration none of the ISipListener callbacks below would be invoked, and
        // no events would reach the service.
        mUa.addSipListen(this);

        // RegisterManager drives registration, options and QoS for the same agent and data
        // instance, so registration state queried through isRegisted comes from here.
        mRegMgr = new RegisterManager(mUa, mDataIns);

        // One dedicated looper thread serializes every handler action. A slow agent call, or a
        // refresh blocked waiting up to 3000 ms, delays everything queued behind it.
        HandlerThread mHandlerThread = new HandlerThread("HandlerThread_SipEngine");
        mHandlerThread.start();
        mHandler = new MessageHandler(mHandlerThread.getLooper());

        PowerManager pm = (PowerManager)RuntimeEnv.appContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so queued SIP actions
        // complete while the device sleeps.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SIPEngine");
        
        // Receives the broadcast sent by MySubscribeHeartBeatListener.timeout and hands the call
        // id to the handler, so the refresh itself runs on the handler thread rather than on the
        // receiver's thread.
        BroadcastReceiver myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MyLog.i(TAG, "SipEgine: onReceive action=" + action);
                if (ACTION_REFRSH_SUBSCRIPTION.equals(action)) {
                    String callId = intent.getStringExtra(EXTRA_SUBSCRIPTION_CALLID);
                    MyLog.i(TAG, "intentProcess ACTION_REFRSH_SUBSCRIPTION: callId=" + Utils.toSafeText(callId));
                    // The call id travels as msg.obj. A missing extra yields null, which
                    // getSubscriptionInfo rejects, so such a refresh is dropped.
                    mHandler.obtainMessage(MSG_REFRSH_SUBSCRIPTION, callId).sendToTarget();
                }
            }
        };
        
        // Register our receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRSH_SUBSCRIPTION);
        // Only senders holding the given permission can reach this receiver. The null scheduler
        // means onReceive runs on the application's main thread, which is why it only posts a
        // message.
        mContext.registerReceiver(myReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        // A failed load is only logged; the engine keeps running with whatever data the
        // SipServiceData instance holds.
        if (!mDataIns.loadData()) {
            MyLog.e(TAG, "SipEgine init loadData fail");
        }
    }

    /**
     * The service reference is set even if no engine exists yet. The reload happens only for an
     * existing engine, because a new engine loads data in init. The class lock keeps this check
     * from overlapping the construction in getInstance.
     */
    static void setSIPService(SipService sipService) {
        mService = sipService;
        synchronized (SipEngine.class) {
            if (ins != null) {
                ins.reLoadData();
            }
        }
    }

    /**
     * Only the static reference is cleared; the engine, its handler thread, wake lock and receiver
     * remain in place.
     */
    void SIPServiceDestroy() {
        mService = null;
    }

    /**
     * Add message listener.
     *
     * @param id
     * @param listener
     */
    public boolean addMessageListener(String id, IMessageListener listener) {
        // Returns true only when the id was free. A duplicate id keeps the existing listener and
        // returns false, and a null id or listener makes Hashtable throw.
        MyLog.i(TAG, "adding IMessageListener: " + Utils.toSafeText(id));
        boolean ret = false;
        if (listeners.containsKey(id)) {
            MyLog.i(TAG, "trying to add a IMessageListener with a id that is already in use.");

        } else {
            listeners.put(id, listener);
            ret = true;
        }
        return ret;
    }

    /**
     * Remove message listener.
     *
     * @param id
     *            id of listener to remove
     */
    public boolean removeMessageListener(String id) {
        // The result is inverted against the usual convention: false means an entry was found and
        // removed, and true means no listener had this id.
        MyLog.i(TAG, "remove IMessageListener: " + Utils.toSafeText(id));
        boolean ret = true;
        if (listeners.containsKey(id)) {
            listeners.remove(id);
            ret = false;
        }
        return ret;
    }

    /**
     * Refer.
     *
     * @param sipInfo
     *            sip info of the call
     * @param type
     *            refer type
     * @return result the CSEQ Number. (if failed it returns a negative
     *         value).
     */
    public int refer(final SipInfo sipInfo, final int type) {
        // Runs mUa.refer on a new thread and blocks up to 3000 ms. The caller holds the local lock
        // from before the thread starts until wait releases it, so the worker's notifyAll cannot
        // fire before the caller is waiting.
        MyLog.i(TAG, "refer, callId:" + Utils.toSafeText(sipInfo.callId) + " type:" + type);
        Object lock = new Object();
        // Reset before the worker starts, so a wait that times out returns -1.
        referCsq = -1;

        synchronized (lock) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    referCsq = mUa.refer(sipInfo, type);

                    synchronized (lock) {
                        MyLog.e(TAG, "referCsq get: " + referCsq);
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                // The wait ends on notify or after 3000 ms, with no loop around it. A result that
                // arrives later is still written to referCsq but reaches no caller.
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "refer occur an exception " + e.toString());
            }
        }

        return referCsq;
    }
    
    /**
     * Synchronous delegate: runs on the caller's thread and returns the agent's boolean directly.
     */
    boolean preConstructGpEsReferMessage(final SipInfo sipInfo, final int type){
        return mUa.preConstructGpEsReferMessage(sipInfo, type);
    }
    

    /**
     * Start a new call.
     *
     * @param sipInfo
     *            sip info of the call
     * @return the call id, or null if none was obtained in time.
     */
    public String call(final SipInfo sipInfo) {
        // Blocks up to 3000 ms for the agent to start a call and return its id. The worker needs
        // callFunctionLock, which it gets only once the caller's wait releases it, so mUa.call
        // starts after the caller is waiting.
        MyLog.i("SP_KPI", "[SIPEngine]call, start a new call");
        // Cleared outside the lock, before the worker exists, so a timeout returns null.
        mCallId = null;

        synchronized (callFunctionLock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "call, start a new call");

                    synchronized (callFunctionLock) {
                        // The worker holds callFunctionLock for the whole agent call. Once it is
                        // inside this block, the caller's wait cannot return even after 3000 ms,
                        // because wait must reacquire the monitor. The caller therefore blocks
                        // until mUa.call finishes.
                        mCallId = mUa.call(sipInfo);
                        MyLog.e(TAG, "callid get: " + Utils.toSafeText(mCallId));
                        callFunctionLock.notifyAll();
                    }

                }
            }).start();

            try {
                callFunctionLock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "sip-call occur an exception " + e.toString());
            }

            // Returned while still holding the monitor, after wait has reacquired it.
            return mCallId;
        }
    }

    /**
     * HangupCall.
     *
     * @param callId
     *            call id that need do it HangupCall.
     */
    public void hangupCall(String callId, int code) {
        // Queued rather than run inline. arg1 is 0 and arg2 holds the code; doHangup uses the
        // coded variant only when the code is above 0. For example, code 0 sends a plain hangup.
        MyLog.i(TAG, "hangupCall, callId:" + Utils.toSafeText(callId) + " code:" + code);
        mHandler.obtainMessage(MSG_HANGUP, 0, code, callId).sendToTarget();
    }

    /**
     * Refuse a call.
     *
     * @param callId
     *            call id of the call to refuse.
     */
    public boolean refused(String callId, int code) {
        // An empty or null call id is rejected before anything is queued, and false tells the
        // caller nothing was sent.
        if (TextUtils.isEmpty(callId)) {
            MyLog.w(TAG, "sip-refused callid is null !!!");
            return false;
        }
        MyLog.i(TAG, "refused, callId:" + Utils.toSafeText(callId) + ", code:" + code);
        // arg1 = 0 marks "no warning", so doRefuse calls the two-argument refused(callId,
        // responseCode).
        mHandler.obtainMessage(MSG_REFUSE, 0, code, callId).sendToTarget();
        return true;
    }
    
    /**
     * Same as refused but puts warningCode in arg1. A warningCode of 0 behaves exactly like
     * refused, because doRefuse treats arg1 == 0 as having no warning.
     */
    boolean refuseWithWarning(String callId, int responseCode, int warningCode){
        if (TextUtils.isEmpty(callId)) {
           MyLog.w(TAG, "sip-refused callid is null !!!");
           return false;
       }
       MyLog.i(TAG, "refused, callId:" + Utils.toSafeText(callId) + ", responseCode:" + responseCode);
       mHandler.obtainMessage(MSG_REFUSE, warningCode, responseCode, callId).sendToTarget();
       return true;
   }

    /**
     * AcceptCall.
     *
     * @param sipInfo
     *            sip info of the call
     */
    public boolean accept(SipInfo sipInfo) {
        if (sipInfo == null) {
            MyLog.w(TAG, "sip-accept sipInfo is null !!!");
            return false;
        }
        MyLog.i("SP_KPI", "[SIPEngine]accept, callId:" + Utils.toSafeText(sipInfo.callId));
        // Only the SipInfo travels in msg.obj, and doAccept reads it later on the handler thread.
        // Changes the caller makes to the object after this point can still be seen by the agent.
        mHandler.obtainMessage(MSG_ACCEPT, sipInfo).sendToTarget();
        return true;
    }

    /**
     * Ringing.
     *
     * @param callId
     *            callId
     */
    public boolean ringing(String callId) {
        if (TextUtils.isEmpty(callId)) {
            MyLog.w(TAG, "sip-ringing callid is null !!!");
            return false;
        }
        MyLog.i("SP_KPI", "[SIPEngine]ringing, callId:" + Utils.toSafeText(callId));
        // The true result means the request was queued, not that the agent sent anything.
        mHandler.obtainMessage(MSG_RINGING, callId).sendToTarget();
        return true;
    }

    /**
     * Unlike ringing and refused, this returns nothing, so the caller cannot tell that an empty
     * call id was dropped.
     */
    public void busy(String callId) {
        if (TextUtils.isEmpty(callId)) {
            MyLog.w(TAG, "sip-busy callid is null !!!");
            return;
        }
        MyLog.i(TAG, "busy, callId:" + Utils.toSafeText(callId));
        mHandler.obtainMessage(MSG_BUSY, callId).sendToTarget();
    }
    
    boolean handleGroupSelectionChange(SipInfo sipInfo) {
        if (sipInfo == null) {
                MyLog.w(TAG, "sip-group-selection-change sipInfo is null !!!");
                return false;
        }
        MyLog.i("SP_KPI", "[SIPEngine]group selection change");
        
        // Handled by doGroupSelection on the handler thread, which passes the same SipInfo to the
        // agent.
        mHandler.obtainMessage(MSG_GROUP_SELECTION, sipInfo).sendToTarget();
        return true;
}

    /**
     * Register to the server.
     *
     * @param registerType
     *            register type
     */
    int registerServer(String registerType) {
        // Any register type that contains the PoC talkburst tag or the 3GPP MCPTT tag first clears
        // the PoC registration state, so it is rebuilt by the new registration. Returns 0 whatever
        // the outcome.
        if(registerType != null &&( registerType.contains("+g.poc.talkburst")|| registerType.contains("+g.3gpp.mcptt")||registerType.contains("+g.3gpp.mcptt;+g.poc.multicast"))){
            mRegMgr.setPocRegisterState(false);
        }
        mRegMgr.toRegister(registerType);
        return 0;
    }

    /**
     *
     * unregisterServer.
     */
    int unregisterServer(String registerType) {
        // Unlike registerServer, only an exact, case-insensitive "+g.poc.talkburst" clears the PoC
        // state here. For example, "+g.3gpp.mcptt" clears it on register but not on unregister.
        if("+g.poc.talkburst".equalsIgnoreCase(registerType)){
            mRegMgr.setPocRegisterState(false);
        }
        mRegMgr.toUnRegister(registerType);
        return 0;
    }

    void begintoSendOption(String fmt){
        mRegMgr.begintoSendOption(fmt);
    }
    
    void begintoSendOptionforPoc(SipInfo sipinfo){
        // Returns without sending when not registered; the caller gets no indication of that.
        if(!isRegisted()){
            MyLog.i(TAG, "begintoSendOptionforPoc: not registed");
            return;
        }
        mRegMgr.begintoSendOptionforPoc(sipinfo);
    }
    
    String begintoSendOptionforEncrypt(final int encryptAvailable) {
        // Not registered gives null without submitting any work.
        if (!isRegisted()) {
                MyLog.i(TAG, "begintoSendOptionforEncrypt: not registed");
                return null;
        }
        Future<String> pendingResult = mExecutorService.submit(new Callable<String >(){
        @Override
        public String call() throws Exception {
                return mRegMgr.begintoSendOptionforEncrypt(encryptAvailable);
        }
        });
        String callId = null;
        try {
        // Waits up to 3 seconds for the RegisterManager result. On interruption, task failure or
        // timeout the exception is only logged and null is returned. Future.get with a timeout
        // does not cancel the task, so a late option request still goes out.
        callId = pendingResult.get(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        MyLog.i(TAG, "begintoSendOptionforEncrypt InterruptedException");
        } catch (ExecutionException e) {
        MyLog.i(TAG, "begintoSendOptionforEncrypt ExecutionException");
        } catch (TimeoutException e) {
        MyLog.i(TAG, "begintoSendOptionforEncrypt TimeoutException");
        }
        
        return callId;
}
    
    /**
     * Same wait/notify handshake as refer, with a fresh local lock. The result goes through the
     * mCallId field that call() also uses, and a timeout returns null.
     */
    String begintoSendOptionReId(final String fmt) {
        if (!isRegisted()) {
            MyLog.i(TAG, "begintoSendOptionReId: not registed");
            return null;
        }
        mCallId = null;
        Object lock = new Object();

        synchronized (lock) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "begintoSendOptionReId, start");
                    mCallId = mRegMgr.begintoSendOptionReId(fmt);

                    synchronized (lock) {
                        MyLog.e(TAG, "begintoSendOptionReId callid get: "
                            + Utils.toSafeText(mCallId));
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "sip-call occur an exception " + e.toString());
            }
        }
        return mCallId;
    }

    void onClientDown() {
    }

    /**
     * Reloads from the database into the existing SipServiceData; the load result is ignored here,
     * unlike in init, which logs a failure.
     */
    void reLoadData() {
        if (mDataIns != null) {
            mDataIns.loadData();
        }
        else {
            MyLog.e(TAG,"reLoadData mDataIns is null");
        }
    }

    public void register() {
        mRegMgr.toRegister();
    }

    void unRegister(int type) {
        mRegMgr.toUnRegister(type);
    }

    void resetOptionTimer() {
        mRegMgr.resetOptionTimer();
    }

    void resetRegisterTimer() {
        mRegMgr.resetRegisterTimer();
    }

    void openQos() {
        MyLog.i(TAG, "Send OPEN_QOS");
        mRegMgr.openQos();
    }

    /**
     * Gate used by subscribe, refreshSubscription, the option senders and sfnReportLocation; when
     * it is false those methods return early without reaching the agent.
     */
    boolean isRegisted() {
        return mRegMgr.isRegistered();
    }
    
    boolean isPocRegisted(){
        return mRegMgr.isPocRegistered();
    }
    
    /**
     * Boxed Boolean parameter passed straight on; a null value is not checked here.
     */
    public void setPocRegisterState(Boolean state){
        mRegMgr.setPocRegisterState(state); 
    }
    

    boolean isNat() {
        return mRegMgr.isNat();
    }
    
    void addAllListenCall(){
        // Queued so that addAllListenCallforSipEngie runs on the handler thread, in order with the
        // other queued actions, though without the wake lock.
        mHandler.obtainMessage(MSG_ADD_ALL_LISTEN_CALL).sendToTarget();
    }
    
    public void updateVidoServerAddr() {
       // Synchronous delegate that runs on the caller's thread.
       mUa.updateVidoServerAddrForSipEngie();
    }
    
    /**
     * Returns the new subscription's call id, or null when not registered, when the agent returns
     * null or when 3000 ms pass. An existing subscription for the same target is first ended with
     * an expires-0 refresh, so one target has at most one tracked entry after a successful
     * subscribe.
     */
    String subscribe(final String urlTarget, final String event, final String id, final int expires) {
        MyLog.i(TAG, "subscribe:urlTarget=" + Utils.toSafeText(urlTarget) + " event=" + event + " id=" + Utils.toSafeText(id) + " expires=" + expires);
        mSubscribeCallId = null;

        if (!isRegisted()) {
            MyLog.i(TAG, "subscribe: not registed");
            return null;
        }

        // Lookup by target, not by call id: a target string equal to a stored urlTarget counts as
        // already subscribed.
        mSubscribeCallId = getCallIdByUrlTarget(urlTarget);
        if(mSubscribeCallId != null) {
            // already subscribed
            MyLog.i(TAG, "subscribe: call id is not null, callId=" + Utils.toSafeText(mSubscribeCallId));
            unsubscribe(urlTarget);
        }

        // Cleared again after unsubscribe, so the old call id found above is not returned if the
        // new request times out.
        mSubscribeCallId = null;

        Object lock = new Object();

        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "subscribe, start a new subscribe");

                    mSubscribeCallId = mUa.subscribe(urlTarget, event, id, expires);

                    if(mSubscribeCallId != null) {
                        // Started before the entry is stored, so the stop inside
                        // startSubscriptionHeartBeat finds no entry for the new call id and stops
                        // nothing. A zero or negative expires gives a null task id and no timer.
                        String heartBeatTaskId = startSubscriptionHeartBeat(mSubscribeCallId, expires);

                        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                        subscriptionInfo.urlTarget = urlTarget;
                        subscriptionInfo.callId = mSubscribeCallId;
                        subscriptionInfo.event = event;
                        subscriptionInfo.eventId = id;
                        subscriptionInfo.expires = expires;
                        subscriptionInfo.heartBeatTaskId = heartBeatTaskId;
                        // Stored only on success. The heartbeat task id saved here is what
                        // stopSubscriptionHeartBeat later unregisters.
                        mSubscriptionInfoMap.put(mSubscribeCallId, subscriptionInfo);
                        MyLog.i(TAG, "subscribe, callId = " + Utils.toSafeText(subscriptionInfo.callId) +",urlTarget="+Utils.toSafeText(subscriptionInfo.urlTarget));
                    } else {
                        MyLog.i(TAG, "subscribe: mSipUa.subscribe return null callid");
                    }

                    synchronized (lock) {
                        MyLog.e(TAG, "mSubscribeCallId=" + Utils.toSafeText(mSubscribeCallId));
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "subscribe occur an exception " + e.toString());
            }
        }

        return mSubscribeCallId;
    }

    /**
     * Returns true when nothing is tracked for the target; otherwise it returns the outcome of the
     * expires-0 refresh. The map entry stays until a dialog callback removes it.
     */
    boolean unsubscribe(String urlTarget) {
        MyLog.i(TAG, "unsubscribe: urlTarget=" + Utils.toSafeText(urlTarget));
        boolean result = true;

        String callId = getCallIdByUrlTarget(urlTarget);
        if (callId == null) {
            MyLog.i(TAG, "unsubscribe: callId is null, not need to unsubscribe");
            return result;
        }

        SubscriptionInfo si = getSubscriptionInfo(callId);
        if(si != null) {
            // Zeroed before the timer is stopped, so a MSG_REFRSH_SUBSCRIPTION already queued on
            // the handler sends expires 0 instead of renewing the subscription.
            si.expires = 0;
        }

        stopSubscriptionHeartBeat(callId);

        result = refreshSubscription(callId, 0);
        return result;
    }

    /**
     * Uses the same wait/notify handshake as refer. It returns false when not registered, when the
     * agent reports failure or when 3000 ms pass. When called from the handler, the handler thread
     * blocks for that wait.
     */
    private boolean refreshSubscription(final String callId, final int expires) {
        MyLog.i(TAG, "refreshSubscription: callId=" + Utils.toSafeText(callId) + ",expires=" + expires);
        mrefreshSubscriptionResult = false;

        if (!isRegisted()) {
            MyLog.i(TAG, "refreshSubscription: not registed");
            return mrefreshSubscriptionResult;
        }

        Object lock = new Object();

        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mrefreshSubscriptionResult = mUa.refreshSubscription(callId, expires);
                    MyLog.i(TAG, "refreshSubscription, mrefreshSubscriptionResult=" + mrefreshSubscriptionResult);
                    synchronized (lock) {
                        MyLog.e(TAG, "refreshSubscription: mrefreshSubscriptionResult=" + mrefreshSubscriptionResult);
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "refreshSubscription occur an exception " + e.toString());
            }
        }
        return mrefreshSubscriptionResult;
    }

    @Override
    public boolean onCallIncoming(String callId, String remoteNum, Sdpinfo sdpInfo,
                                  String customHead, int priority, int sessionType, boolean isGroupCall, String mBroadcastValue,String sessionId){
        // Collects the call data into a SipInfo. A group call gets isGroupCall = 1 and MCPTT
        // session type 3, and any other call gets session type 1, before the SDP fields are copied
        // in.
        MyLog.i(TAG, "onCallIncoming");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.remoteNum = remoteNum;
        sipInfo.customHead = customHead;
        sipInfo.priority = priority;
        sipInfo.sessionType = sessionType;
        if(isGroupCall){
            sipInfo.isGroupCall = 1;
            sipInfo.mMcpttSessionType = 3;
        }
        else{
            sipInfo.mMcpttSessionType = 1;
        }
        sipInfo.mMcpttSessionID = sessionId;
        sdp2SipInfo(sdpInfo,sipInfo);
        // Code 5, the same value as MSG_ONCALL_INCOMING.
        SipCallMessage msg = new SipCallMessage(5,
           "oncall Incoming.", sipInfo);

        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallIncoming(SipInfo sipInfo, Sdpinfo sdpInfo) {
        MyLog.i(TAG, "onCallIncoming");
        // The broadcast flag is checked after the temporary-group flag, so it wins. For example,
        // both flags set to 1 give sessionType 2, only the temporary flag gives 1, and neither
        // gives 0.
        int sessionType = 0;
        if(1 == sipInfo.getIsTemporaryGroup()){
            sessionType = 1;
        }
        if(1 == sipInfo.getIsBroadcastGroup()){
            sessionType = 2;
        }
        sipInfo.sessionType = sessionType;
        sdp2SipInfo(sdpInfo, sipInfo);
        SipCallMessage msg = new SipCallMessage(5,
                "oncall Incoming.", sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallRefused(String callId, int reason) {
        // Delegates with no KDC error information, so both refusal paths send the same code 7
        // message.
        return onCallRefused(callId, reason, null);
    }
    @Override
    public boolean onCallRefused(String callId, int reason, String kdcErrorInfo) {
        MyLog.i(TAG, "onCallRefused callId:" + Utils.toSafeText(callId) + ", reason:" + reason);
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.reason = reason;
        sipInfo.setKdcKeyInfo(kdcErrorInfo);
        SipCallMessage msg = new SipCallMessage(7, "oncall Refused.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallRinging(String callId,Sdpinfo sdpInfo)  {
        MyLog.i(TAG, "onCallRinging, callId:" + Utils.toSafeText(callId));
        // The SDP copied here lets the service set up media from the ringing response, for example
        // early media ports.
        MyLog.i(TAG,"onCallRinging");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sdp2SipInfo(sdpInfo, sipInfo);
        SipCallMessage msg = new SipCallMessage(8, "oncall ringing.", sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallAccepted(String callId, Sdpinfo sdpInfo, String fmt,int usercategory,int priority,int ptzinfo,int mUeLimits,String mBroadcastValue,int resourcePriority, int mcpttSessionType,String sessionId) {
        MyLog.i(TAG, "onCallAccepted");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;

        sipInfo.fmt = fmt;
        sipInfo.usercategory = usercategory;
        sipInfo.priority = priority;
        sipInfo.ptzinfo = ptzinfo;
        sipInfo.uePtzInfo = mUeLimits;
        sipInfo.setResourcePriority(resourcePriority);
        sipInfo.broadcast_ind = mBroadcastValue;
        // A session type of 0 from the agent is reported as 3; any non-zero value passes
        // unchanged.
        if(mcpttSessionType == 0){
            sipInfo.mMcpttSessionType = 3;
        }
        else{
            sipInfo.mMcpttSessionType = mcpttSessionType;
        }
        sipInfo.mMcpttSessionID = sessionId;
        sdp2SipInfo(sdpInfo,sipInfo);
        SipCallMessage msg = new SipCallMessage(6, "oncall accepted.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallAccepted(SipTransInfo sipTransInfo, Sdpinfo sdpinfo) {
        MyLog.i(TAG, "onCallAccepted");
        SipInfo sipInfo = new SipInfo();
        // Same mapping as the other onCallAccepted overload, which also turns session type 0 into
        // 3. This one additionally carries session-timer, resolution and KDC encryption fields
        // from the transaction info.
        sipInfo.callId = sipTransInfo.getCallId();

        sipInfo.fmt = sipTransInfo.getFormat();
        sipInfo.usercategory = sipTransInfo.getUserCategory();
        sipInfo.priority = sipTransInfo.getPriority();
        sipInfo.ptzinfo = sipTransInfo.getPtzInfo();
        sipInfo.uePtzInfo = sipTransInfo.getUeLimits();
        sipInfo.setResourcePriority(sipTransInfo.getResourcePriority());
        sipInfo.broadcast_ind = sipTransInfo.getBroadCastValue();
        if (sipTransInfo.getMcpttSessionType() == 0) {
          sipInfo.mMcpttSessionType = 3;
        } else {
          sipInfo.mMcpttSessionType = sipTransInfo.getMcpttSessionType();
        }
        sipInfo.mMcpttSessionID = sipTransInfo.getMcpttSessionId();
        sipInfo.isSupportTimerUpdate = sipTransInfo.isSupportTimerUpdate();
        sipInfo.timeOfSessionUpdate = sipTransInfo.getTimeOfSessionUpdate();
        sipInfo.refresher = sipTransInfo.getRefresher();
        sipInfo.resolutionMode = sipTransInfo.getResolutionMode();
        sipInfo.setKdcKeyInfo(sipTransInfo.getKdcSecKeyInfo());
        sipInfo.setKdcEncryptCall(sipTransInfo.isKdcEncryptCall());
        sdp2SipInfo(sdpinfo, sipInfo);
        SipCallMessage msg = new SipCallMessage(6, "oncall accepted.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallClosing(String callId) {
        MyLog.i(TAG, "onCallClosing");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(10, "oncall closing.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallClosing(String callId,String reason) {
        MyLog.i(TAG, "onCallCancelingwithreason");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.closeReason = reason;
        // Uses code 31, not the code 10 of the overload without a reason, so the service can tell
        // a closing that has a reason from a plain one.
        SipCallMessage msg = new SipCallMessage(31, "oncall closing.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallClosed(String callId) {
        MyLog.i(TAG, "onCallClosing");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(11, "oncall closed.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallCanceling(String callId) {
        MyLog.i(TAG, "onCallCanceling");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        // Reported with code 10, the same code as onCallClosing, so the service handles a cancel
        // like a closing.
        SipCallMessage msg = new SipCallMessage(10, "oncall canceling.",
            sipInfo);
        mService.sendMsg(msg);
        // Also records in the store-data table that a cancel was received (value 1), on the
        // caller's thread, right after the message is sent.
        String uriLastSid = DataManager.getUriFor("storedata", "KEY_IS_RECEIVE_CANCELING");
        DataManager.getDefaultManager().setInt(uriLastSid, 1);
        return true;
    }

    @Override
    public boolean onCallTimeOut(String callId) {
        MyLog.i(TAG, "onCallTimeout");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(12, "oncall timeout.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallConfirmed(String callId) {
        MyLog.i(TAG, "onCallConfirmed");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(9, "oncall confirmed.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onCallRemoteNumberChanged(String callId, String customHead) {
          MyLog.i(TAG, "onCallRemoteNumberChanged");
          SipInfo sipInfo = new SipInfo();
          sipInfo.callId = callId;
          sipInfo.customHead = customHead;
          SipCallMessage msg = new SipCallMessage(23, "Remote Num Changed.",
            sipInfo);
          mService.sendMsg(msg);
          return true;
    }
    
    @Override
    public boolean onCallException(String callId) {
        MyLog.i(TAG, "onCallException");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(30, "oncall exception.",
            sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onDlgSubscriptionSuccess(String callId, int reason, int expires) {
        // Reported expires decides what happens to the tracked entry. For the three file or group
        // types, a value of 0 or less drops the entry. For other types, 0 stops the timer and
        // drops the entry, while a positive value lower than the stored one shortens the timer.
        MyLog.i(TAG, "onDlgSubscriptionSuccess:callId=" + Utils.toSafeText(callId) + " expires=" + expires);

        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.reason = reason;
        sipInfo.expires = expires;
        // Looked up before any removal below, so the target still resolves even when this success
        // ends the subscription.
        sipInfo.remoteNum = getUrlTargetByCallId(callId);

        // The dialog type comes from the agent, not from the map, so routing also works for
        // subscriptions this engine never recorded.
        String subscripType = mUa.getSubscriberDialogType(callId);
        MyLog.i(TAG, "onDlgSubscriptionSuccess, subscripType = " + subscripType);

        if ("subscribeAffiliatedGroup".equals(subscripType) ||
                "subscribeConfigFile".equals(subscripType) ||
                "subscribeGroupFile".equals(subscripType)){
            if (expires <= 0) {
                mSubscriptionInfoMap.remove(callId);
            }
        } else {
            if(expires == 0) {
                stopSubscriptionHeartBeat(callId);
                mSubscriptionInfoMap.remove(callId);
            } else {
                SubscriptionInfo si = getSubscriptionInfo(callId);
                if(si != null) {
                    // Only shortening is applied. For example, stored 900 with 600 granted
                    // restarts the heartbeat at 600, while 1200 granted leaves 900 in place.
                    if(expires < si.expires) {
                        si.expires = expires;
                        stopSubscriptionHeartBeat(callId);
                        startSubscriptionHeartBeat(callId, si.expires);
                    }
                }
            }
        }

        // The affiliated-group, config-file and group-file types each get their own code (56, 55,
        // 54) with reason SUCCESS. Any other type falls through to code 25, which keeps the
        // agent's reason and expires.
        if ("subscribeAffiliatedGroup".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = SUCCESS;
            SipCallMessage msg = new SipCallMessage(56, "on Dlg Subscribe Affilated Group Success.",
                sipInfo);
                mService.sendMsg(msg);
                return true;
        } else if ("subscribeConfigFile".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = SUCCESS;
            SipCallMessage msg = new SipCallMessage(55, "on Dlg Subscribe Config File Success.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else if ("subscribeGroupFile".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = SUCCESS;
            SipCallMessage msg = new SipCallMessage(54, "on Dlg Subscribe Group File Success.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else {
            SipCallMessage msg = new SipCallMessage(25, "on Dlg Subscription Success.", sipInfo);
            mService.sendMsg(msg);
            return true;
        }
    }

    @Override
    public boolean onDlgSubscriptionFailure(String callId, int reason) {
        MyLog.i(TAG, "onDlgSubscriptionFailure: callId=" + Utils.toSafeText(callId) + " reason=" + reason);
        // The timer is stopped before the entry is read or removed, because
        // stopSubscriptionHeartBeat finds the task id through the map.
        stopSubscriptionHeartBeat(callId);
        SubscriptionInfo si = getSubscriptionInfo(callId);
        // Fallback interval when no entry is tracked; otherwise the stored expires is reported so
        // the service knows the interval that failed.
        int expires = 900;
        if(si != null) {
            expires = si.expires;
        } else {
            MyLog.w(TAG, "onDlgSubscriptionFailure: getSubscriptionInfo return null, callId=" + Utils.toSafeText(callId));
        }

        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.reason = reason;
        sipInfo.expires = expires;
        sipInfo.remoteNum = getUrlTargetByCallId(callId);

        String subscripType = mUa.getSubscriberDialogType(callId);
        // The entry goes away on every failure, so a later subscribe for the same target starts
        // fresh instead of first unsubscribing.
        mSubscriptionInfoMap.remove(callId);
        MyLog.i(TAG, "onDlgSubscriptionFailure, subscripType = " + subscripType);

        // The three typed results reuse codes 56, 55 and 54, with reason FAIL and expires -1
        // marking that no subscription is active. Other types get code 26 with the agent's reason.
        if ("subscribeAffiliatedGroup".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = FAIL;
            sipInfo.expires = -1;
            SipCallMessage msg = new SipCallMessage(56, "on Dlg Subscribe Affilated Group Failure.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else if ("subscribeConfigFile".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = FAIL;
            sipInfo.expires = -1;
            SipCallMessage msg = new SipCallMessage(55, "on Dlg Subscribe Config File Failure.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else if ("subscribeGroupFile".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = FAIL;
            sipInfo.expires = -1;
            SipCallMessage msg = new SipCallMessage(54, "on Dlg Subscribe Group File Failure.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else {
            SipCallMessage msg = new SipCallMessage(26,"on Dlg Subscription Failure.",sipInfo);
            mService.sendMsg(msg);
            return true;
        }
    }

    @Override
    public boolean onDlgSubscribeTimeout(String callId) {
        MyLog.i(TAG, "onDlgSubscribeTimeout: callId=" + Utils.toSafeText(callId));
        // Stops the timer first, while the map entry that holds its task id still exists.
        stopSubscriptionHeartBeat(callId);
        SipInfo sipInfo = new SipInfo();
        int expires = 900;
        // read the subscription before its entry is removed below
        SubscriptionInfo si = getSubscriptionInfo(callId);
        // Read before removal, like the entry above; after the remove both lookups would return
        // null.
        String urlTarget = getUrlTargetByCallId(callId);

        String subscripType = mUa.getSubscriberDialogType(callId);
        mSubscriptionInfoMap.remove(callId);
        MyLog.i(TAG, "onDlgSubscribeTimeout, subscripType = " + subscripType);

        // Typed subscriptions report TIMEOUT with expires -1 under their own codes. Other types
        // report code 27 with the stored expires, or 900 when nothing was tracked, and the
        // original target.
        if ("subscribeAffiliatedGroup".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = TIMEOUT;
            sipInfo.expires = -1;
            SipCallMessage msg = new SipCallMessage(56, "on Dlg Subscribe Affilated Group Timeout.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else if ("subscribeConfigFile".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = TIMEOUT;
            sipInfo.expires = -1;
            SipCallMessage msg = new SipCallMessage(55, "on Dlg Subscribe Config File Timeout.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else if ("subscribeGroupFile".equals(subscripType)) {
            sipInfo.callId = callId;
            sipInfo.reason = TIMEOUT;
            sipInfo.expires = -1;
            SipCallMessage msg = new SipCallMessage(54, "on Dlg Subscribe Group File Timeout.",
                sipInfo);
            mService.sendMsg(msg);
            return true;
        } else {
            if (si != null) {
                expires = si.expires;
            } else {
                MyLog.w(TAG, "onDlgSubscribeTimeout: getSubscriptionInfo return null, callId=" + Utils.toSafeText(callId));
            }
            sipInfo.callId = callId;
            sipInfo.expires = expires;
            sipInfo.remoteNum = urlTarget;
            mSubscriptionInfoMap.remove(callId);
            SipCallMessage msg = new SipCallMessage(27,"on Dlg Subscribe Timeout.",sipInfo);
            mService.sendMsg(msg);
            return true;
        }
    }

    @Override
    public boolean onDlgSubscriptionTerminated(String callId) {
        // No type-based routing here: every termination is reported as code 28 with the stored
        // expires (or 900) and target, after the timer is stopped and the entry dropped.
        MyLog.i(TAG, "onDlgSubscriptionTerminated: callId=" + Utils.toSafeText(callId));
        stopSubscriptionHeartBeat(callId);
        SubscriptionInfo si = getSubscriptionInfo(callId);
        int expires = 900;
        if(si != null) {
            expires = si.expires;
        } else {
            MyLog.w(TAG, "onDlgSubscriptionTerminated:getSubscriptionInfo return null, callId=" + Utils.toSafeText(callId));
        }
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.expires = expires;
        sipInfo.remoteNum = getUrlTargetByCallId(callId);
        mSubscriptionInfoMap.remove(callId);
        SipCallMessage msg = new SipCallMessage(28,"on Dlg Subscription Terminated.",sipInfo);
        mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public boolean onDlgNotify(String callId, String content_type, String body) {
        // Leaves the subscription state untouched and forwards the NOTIFY body and content type as
        // code 29, tagged with the tracked expires and target.
        MyLog.i(TAG, "onDlgNotify:callId=" + Utils.toSafeText(callId) + " content_type=" + content_type);
        SubscriptionInfo si = getSubscriptionInfo(callId);
        int expires = 900;
        if(si != null) {
            expires = si.expires;
        } else {
            MyLog.w(TAG, "onDlgSubscriptionSuccess:getSubscriptionInfo return null, callId=" + Utils.toSafeText(callId));
        }

        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.contentType = content_type;
        sipInfo.body = body;
        sipInfo.expires = expires;
        sipInfo.remoteNum = getUrlTargetByCallId(callId);

        SipCallMessage msg = new SipCallMessage(29,"on Dlg Notify.",sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onOptionCallInfo(String reponseInfo, String callId){
        MyLog.i(TAG, "onOptionCallInfo = " + Utils.toSafeText(reponseInfo));

        // Responses that contain "kickoff" are handled here and not forwarded to the service; any
        // other response goes to the service as code 32 with the raw text in customHead.
        if(reponseInfo.contains("kickoff")){
            String mdcResponseParam = "sipencryp";
            String newSipEncrypt = new SipParser(reponseInfo).getParameter(mdcResponseParam);
            MyLog.i(TAG, "onOptionCallInfo: new SIP Encrypt = " + newSipEncrypt);

            // Only the exact value "1" enables encryption; "0", any other value or a missing
            // parameter disables it.
            boolean newEncryptStatus = "1".equals(newSipEncrypt) ? true: false;
            boolean oldEncryptStatus = mDataIns.getSipEncryptSwitch();
            // Re-registers only when the switch actually changes. For example, stored true and
            // "sipencryp=0" in the response store false and trigger unregister-then-register if
            // currently registered; an unchanged value does nothing.
            if (newEncryptStatus != oldEncryptStatus) {
                MyLog.i(TAG, "onOptionCallInfo: kickoff by MDC, reRegister, new encrypt: "
                        + newSipEncrypt);
                mDataIns.setSipEncryptSwitch(newEncryptStatus);
                if (mRegMgr.isRegistered()) {
                    // try to reregister
                    mRegMgr.unregisterThenRegister();
                }
            }
        } else {
            SipInfo sipInfo = new SipInfo();
            sipInfo.customHead = reponseInfo;
            sipInfo.callId = callId;
            SipCallMessage msg = new SipCallMessage(32,"on Option CallInfo.",sipInfo);
            mService.sendMsg(msg);
        }

        return true;
    }

    @Override
    public boolean onOptionTimeout(String callID){
        MyLog.i(TAG,"onOptionTimeout = "+ Utils.toSafeText(callID));
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callID;
        SipCallMessage msg = new SipCallMessage(33,"on Option TimeOut.",sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    @Override
    public boolean onOptionFailure(int reason, String callID){
        MyLog.i(TAG,"onOptionFailure = "+ Utils.toSafeText(callID));
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callID;
        sipInfo.reason = reason;
        SipCallMessage msg = new SipCallMessage(34,"on Option Failure.",sipInfo);
        mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public boolean onOptionsSuccess(String callId){
        MyLog.i(TAG,"onOptionsSuccess = "+ Utils.toSafeText(callId));
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(59,"on Option Success.", sipInfo);
        mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public boolean onCallTransferAccepted(int code, int referCsq, int hasGrabSuccess, int resourcePriority, String sessionId,String keyInfo){
        MyLog.i(TAG,"onCallTransferAccepted ");
        SipInfo sipInfo = new SipInfo();
        sipInfo.reason = code;
        sipInfo.cseq = referCsq;
        sipInfo.mMcpttSessionType = 3;
        sipInfo.mMcpttSessionID = sessionId;
        sipInfo.setHasGrabSuccess(hasGrabSuccess);
        sipInfo.setResourcePriority(resourcePriority);
        // A non-empty key info marks the transferred call as encrypted (flag 1) and passes the key
        // along; an empty or null one leaves both fields at their defaults.
        if(!TextUtils.isEmpty(keyInfo)){
        sipInfo.setKdcEncryptCall(1);
        sipInfo.setKdcKeyInfo(keyInfo);
        }
        SipCallMessage msg = new SipCallMessage(35,"on Call Transfer Accepted.", sipInfo);
        mService.sendMsg(msg);
        return true;
    }
    @Override
    public boolean onCallTransferRefused(int code, int referCsq){
        // Delegates with no KDC error info, so both refusal paths produce code 36.
        return onCallTransferRefused(code, referCsq, null);
    }
    @Override
    public boolean onCallTransferRefused(int code, int referCsq, String kdcErrorInfo){
        MyLog.i(TAG,"onCallTransferRefused ");
        SipInfo sipInfo = new SipInfo();
        sipInfo.reason = code;
        sipInfo.cseq = referCsq;
        sipInfo.setKdcKeyInfo(kdcErrorInfo);
        SipCallMessage msg = new SipCallMessage(36,"on Call Transfer Refused.", sipInfo);
        mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public boolean onMessageAnnouncementInfo(AnnouncementInfo announcementInfo){
        MyLog.i(TAG,"onMessageAnnouncementInfo ");
        // Forwards the agent's AnnouncementInfo object itself instead of a SipInfo.
        SipCallMessage msg = new SipCallMessage(37,"on Message Announcement Info.", announcementInfo);
        mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public boolean onDlgReferTimeout(int referCsq){
        MyLog.i(TAG,"onDlgReferTimeout ");
        SipInfo sipInfo = new SipInfo();
        sipInfo.cseq = referCsq;
        SipCallMessage msg = new SipCallMessage(38,"on Dlg Refer Timeout.", sipInfo);
        mService.sendMsg(msg);
        return true;
    }

    /**
     * Copies media parameters from the SDP into the given SipInfo. Callers in this class ignore
     * the return value and rely on this mutation. A null SDP leaves the SipInfo untouched, so the
     * message goes out without media details.
     */
    private SipInfo sdp2SipInfo(Sdpinfo sdpInfo, SipInfo sipInfo) {
        if (sdpInfo == null) {
            MyLog.e(TAG, "sdpTranstoCallinfo sdpInfo is null");
            return sipInfo;
        }

        if (sipInfo == null) {
            sipInfo = new SipInfo();
        }

        sipInfo.audioBdcp = sdpInfo.audioBdcp;
        sipInfo.videoBdcp = sdpInfo.videoBdcp;
        MyLog.i(TAG, "sdpTranstoCallinfo audioBdcp is " + sipInfo.audioBdcp);
        MyLog.i(TAG, "sdpTranstoCallinfo videoBdcp is " + sipInfo.videoBdcp);
        sipInfo.videodirection = sdpInfo.videodirection;
        sipInfo.audiodirection = sdpInfo.audiodirection;
        MyLog.i(TAG,"sdpTranstoCallinfo sipInfo.videodirection is " + sipInfo.videodirection);
        MyLog.i(TAG,"sdpTranstoCallinfo sipInfo.audiodirection is " + sipInfo.audiodirection);

        int videoRtpPort = -1;
        int videoRtcpPort = -1;
        int audioRtpPort = -1;
        int audioRtcpPort = -1;

        // Video counts only with a codec and a positive port; the RTCP port is taken as RTP + 1,
        // so port 5000 gives 5001. Without usable video, callType is set to 4.
        if (sdpInfo.videoCodec != null && sdpInfo.videoPort > 0) {
            videoRtpPort = sdpInfo.videoPort;
            videoRtcpPort = sdpInfo.videoPort + 1;
            sipInfo.videoPayLoad = sdpInfo.videoPayLoad;
            sipInfo.videoCodec = sdpInfo.videoCodec;
            sipInfo.videoSampleRate = sdpInfo.videoSampleRate;
            sipInfo.fmtpVideo = sdpInfo.fmtpVideo;
            sipInfo.firStatus = sdpInfo.firStatus;
            sipInfo.avpfEnableRemote = sdpInfo.avpfEnableRemote;
            sipInfo.ssrcNormalRemote = sdpInfo.ssrcNormalRemote;
            sipInfo.ssrcRtxRemote = sdpInfo.ssrcRtxRemote;
            sipInfo.videoPayLoadRtx = sdpInfo.videoPayLoadRtx;
            sipInfo.timeRtxRemote = sdpInfo.timeRtxRemote;
        } else {
            sipInfo.callType = 4;
        }

        // Audio needs a codec object and a positive port; the codec name is read through
        // sdpInfo.c, so a null c skips audio even when a port is present.
        if (sdpInfo.c != null && sdpInfo.audioPort > 0) {
            audioRtpPort = sdpInfo.audioPort;
            audioRtcpPort = sdpInfo.audioPort + 1;
            sipInfo.audioCodec = sdpInfo.c.mCodec.getName();
            sipInfo.audioPayLoad = sdpInfo.audioPayLoad;
            sipInfo.audioSampleRate = sdpInfo.audioSampleRate;
            sipInfo.audioModeSet = sdpInfo.modeSet;
        }

        // Media that was absent keeps its ports at -1 here; for example, an audio-only SDP on port
        // 4000 passes video -1/-1 and audio 4000/4001.
        sipInfo.setRemoteAddress(sdpInfo.address, videoRtpPort, videoRtcpPort, audioRtpPort,
            audioRtcpPort);
        sipInfo.setHasApplicationInfo(sdpInfo.getHasApplicationInfo());
        
        sipInfo.isEncryptCall = sdpInfo.isEncryptCall;
        sipInfo.remoteCryptoSuite = sdpInfo.remoteCryptoSuite; 
        sipInfo.remoteVideoCryptoInfo = sdpInfo.remoteVideoCryptoInfo; 
        sipInfo.remoteAudioCryptoInfo = sdpInfo.remoteAudioCryptoInfo;
        
        return sipInfo;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void resetErrorCode() {
        errorCode = -1;
    }
    
    /**
     * Runs on the handler thread; a message without a SipInfo is ignored.
     */
    private void doGroupSelection(Message msg){
        if (msg.obj == null) {
            return;
        }
        mUa.handleGroupSelectionChange((SipInfo)msg.obj);
    }

    /**
     * Runs every queued action on the single HandlerThread in posting order, so for example a
     * ringing posted before an accept reaches the agent first.
     */
    private class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REFUSE:
                    doRefuse(msg);
                    break;
                case MSG_ACCEPT:
                    doAccept(msg);
                    break;
                case MSG_RINGING:
                    doRing(msg);
                    break;
                case MSG_HANGUP:
                    doHangup(msg);
                    break;
                case MSG_REFRSH_SUBSCRIPTION:
                {
                    String callId = (String)msg.obj;
                    MyLog.i(TAG, "handleMessage: MSG_REFRSH_SUBSCRIPTION, callId=" + Utils.toSafeText(callId));
                    SubscriptionInfo subscriptionInfo = getSubscriptionInfo(callId);
                    // An entry removed in the meantime, for example by a failure or an expires-0
                    // success, makes the broadcast a no-op. The stored expires is sent, which is 0
                    // after unsubscribe.
                    if(subscriptionInfo != null) {
                        // Held across refreshSubscription, which itself waits up to 3000 ms on
                        // another thread, so the device stays awake until the refresh answers or
                        // times out.
                        acquireWakeLock();
                        refreshSubscription(callId, subscriptionInfo.expires);
                        releaseWakeLock();
                    }
                    break;
                }
                case MSG_REFER:
                    doRefer(msg);
                    break;
                case MSG_BUSY:
                    doBusy(msg);
                    break;
                case MSG_GROUP_SELECTION:
                    doGroupSelection(msg);
                    break;
                case MSG_ADD_ALL_LISTEN_CALL:
                    mUa.addAllListenCallforSipEngie();
                    break;
                default:
                    MyLog.e(TAG, "==handleMessage unknow message,what=" + msg.what);
                    break;
            }
        }

        private void doRefer(Message msg) {
            MyLog.i(TAG, "receive MSG_REFER");
            if (msg.obj == null) {
                return;
            }
            // The wake lock covers only the agent call; acquire and release must stay paired
            // because the lock is reference counted.
            acquireWakeLock();
            SipInfo sipInfo = (SipInfo)msg.obj;
            // arg1 carries the refer type and is passed unchanged to the agent; the sequence
            // number returned is discarded on this path.
            int type = msg.arg1;
            MyLog.i(TAG, "MSG_REFER callid = " + Utils.toSafeText(sipInfo.callId));
            mUa.refer(sipInfo,type);
            releaseWakeLock();
        }

        private void doBusy(Message msg) {
            MyLog.i(TAG, "receive MSG_BUSY");
            if (msg.obj == null) {
                return;
            }
            acquireWakeLock();
            String callId = (String)msg.obj;
            MyLog.i(TAG, "MSG_BUSY callid = " + Utils.toSafeText(callId));
            mUa.callBusy(callId);
            releaseWakeLock();
        }

        private void doRing(Message msg) {
            MyLog.i(TAG, "receive MSG_RINGING");
            if (msg.obj == null) {
                return;
            }
            acquireWakeLock();
            String callId = (String)msg.obj;
            MyLog.i(TAG, "MSG_RINGING callid = " + Utils.toSafeText(callId));
            mUa.ringing(callId);
            releaseWakeLock();
        }

        private void doAccept(Message msg) {
            MyLog.i(TAG, "receive MSG_ACCEPT");
            if (msg.obj == null) {
                return;
            }
            acquireWakeLock();
            SipInfo sipInfo = (SipInfo) msg.obj;
            MyLog.i(TAG, "MSG_ACCEPT callid = " + Utils.toSafeText(sipInfo.callId));
            mUa.accept(sipInfo);
            releaseWakeLock();
        }

        private void doRefuse(Message msg) {
            MyLog.i(TAG, "receive MSG_REFUSE");
            if (msg.obj == null) {
                return;
            }
            acquireWakeLock();
            String callId = (String) msg.obj;
            MyLog.i(TAG, "MSG_REFUSE callid = " + Utils.toSafeText(callId));
            // Mirrors refused and refuseWithWarning: arg2 is the SIP response code and arg1 the
            // warning code, where 0 selects the variant without a warning.
            int responseCode = msg.arg2;
            int warningCode = msg.arg1;
            
            MyLog.i(TAG, "MSG_REFUSE responseCode=" + responseCode + ", warningCode=" + warningCode);
            if(warningCode == 0){
            mUa.refused(callId,responseCode);
            }else{
            mUa.refused(callId,responseCode,warningCode);
            }
            releaseWakeLock();
        }

        private void doHangup(Message msg) {
            MyLog.i(TAG, "receive MSG_HANGUP ");

            if (msg.obj == null) {
                return;
            }
            acquireWakeLock();
            String callId = (String) msg.obj;
            MyLog.i(TAG, "MSG_HANGUP callid = " + Utils.toSafeText(callId));
            int code = msg.arg2;
            MyLog.i(TAG, "MSG_HANGUP code = " + code);
            // Only a positive code is passed on. A zero or negative code, which the public
            // hangupCall allows, gives the agent's default hangup.
            if(code > 0){
                mUa.hangupCall(callId,code);
            }
            else{
            mUa.hangupCall(callId);
            }
            releaseWakeLock();
        }
    }

    /**
     * Linear scan that returns the first entry whose target equals the argument. Entries without a
     * target are skipped. Affiliated-group entries store their call id as target, so a target
     * string equal to such a call id finds them too.
     */
    private String getCallIdByUrlTarget(String urlTarget) {
        if(urlTarget == null) {
            return null;
        }

        Set<Map.Entry<String,SubscriptionInfo>> sets = mSubscriptionInfoMap.entrySet();
        for(Map.Entry<String,SubscriptionInfo> entry : sets) {
            if(entry.getValue().urlTarget != null) {
                if(entry.getValue().urlTarget.contentEquals(urlTarget)) {
                    return entry.getValue().callId;
                }
            }
        }
        return null;
    }

    /**
     * Reverse scan over the stored callId fields. Every put in this class uses the callId as key,
     * so this returns the same as a direct get on the key.
     */
    private String getUrlTargetByCallId(String callId) {
        if(callId == null) {
            return null;
        }

        Set<Map.Entry<String,SubscriptionInfo>> sets = mSubscriptionInfoMap.entrySet();
        for(Map.Entry<String,SubscriptionInfo> entry : sets) {
            if(entry.getValue().callId != null) {
                if(entry.getValue().callId.contentEquals(callId)) {
                    return entry.getValue().urlTarget;
                }
            }
        }
        return null;
    }

    private SubscriptionInfo getSubscriptionInfo(String callId) {
        // Guard needed because ConcurrentHashMap.get throws NullPointerException for a null key.
        if(callId == null) {
            MyLog.i(TAG,"getSubscriptionInfo: callId is null");
            return null;
        }

        return mSubscriptionInfoMap.get(callId);
    }

    /**
     * Any running timer for this call id is stopped first, so repeated starts do not stack timers.
     * A positive expires registers a new listener with that interval and returns its task id; zero
     * or less returns null and leaves no timer.
     */
    private String startSubscriptionHeartBeat(String callId, int subscriptionExpires) {
        MyLog.i(TAG, "startSubscriptionHeartBeat: subscriptionExpires=" + subscriptionExpires);

        if(subscriptionExpires > 0) {
            stopSubscriptionHeartBeat(callId);
            String heartBeatTaskId = HeartBeatManager.getInstance(mContext).registHeartbeat(
                    new MySubscribeHeartBeatListener(callId), subscriptionExpires);

            return heartBeatTaskId;
        } else {
            stopSubscriptionHeartBeat(callId);
            return null;
        }
    }

    /**
     * No-op when the call id is untracked or has no task id; otherwise it unregisters the timer
     * and clears the id so that a second stop does nothing.
     */
    private void stopSubscriptionHeartBeat(String callId) {
        MyLog.i(TAG, "stopSubscriptionHeartBeat");
        SubscriptionInfo subscriptionInfo = getSubscriptionInfo(callId);
        if(subscriptionInfo != null) {
            if (!TextUtils.isEmpty(subscriptionInfo.heartBeatTaskId)) {
                MyLog.i(TAG, "stopSubscriptionHeartBeat: heartBeatTaskId=" + subscriptionInfo.heartBeatTaskId);
                HeartBeatManager.getInstance(mContext).unregistHeartBeat(
                        subscriptionInfo.heartBeatTaskId);
                subscriptionInfo.heartBeatTaskId = null;
            }
        }
    }

    /**
     * Heartbeat callback object. As an AIDL stub, timeout runs on a binder thread, so it only
     * broadcasts the call id and leaves the refresh to the receiver and the handler thread.
     */
    private class MySubscribeHeartBeatListener extends IHeartBeatListener.Stub {
        private String mCallId;

        MySubscribeHeartBeatListener(String callId) {
            mCallId = callId;
        }

        @Override
        public void timeout() throws RemoteException {
            MyLog.i(TAG, "send ACTION_REFRSH_SUBSCRIPTION");
            Intent refershSubIntent = new Intent(ACTION_REFRSH_SUBSCRIPTION);
            refershSubIntent.putExtra(EXTRA_SUBSCRIPTION_CALLID, mCallId);
            // The broadcast goes only to receivers holding the receive permission, while init's
            // receiver accepts only senders holding the send permission; the refresh loop needs
            // both permissions held.
            mContext.sendBroadcast(refershSubIntent,"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }
    }

    /**
     * Per-subscription record. expires is both the heartbeat interval and the value sent on
     * refresh, and heartBeatTaskId is null whenever no timer is registered.
     */
    private class SubscriptionInfo {
        String urlTarget;
        String callId;
        String event;
        String eventId;
        int expires;
        String heartBeatTaskId;
    }

    public void TcClientTerminate() {
        // Guard for an engine whose agent was never created; ends the agent's register, option and
        // MCPTT message activity in that order.
        if (mUa != null) {
            MyLog.i(TAG, "TcClientTerminate");
            mUa.registerTerminate();
            mUa.optionTerminate();
            mUa.mcpttSipMessageTerminate();
        }
    }

    /**
     * True means only that the report thread was started; the outcome arrives later through
     * callbacks such as sfnReportLocationTimeout.
     */
    boolean sfnReportLocation(final List<String> mSaidLists, final String groupId, final LocationConfigInfo locationConfigInfo) {

        if (!isRegisted()) {
            MyLog.i(TAG, "sfnReportLocation: not registed");
            return false;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "report location information");
               mRegMgr.sfnReportLocation(mSaidLists, groupId, locationConfigInfo);
            }
        });
        thread.start();
        return true;       
    }

    @Override
    public void sfnReportLocationTimeout(String mCallId) {
        MyLog.i(TAG, "sfnReportLocationTimeout");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = mCallId;
        // Codes 40 to 44 and 58 distinguish the SFN location and listening-status outcomes for the
        // service; the text argument is shared by most of them.
        SipCallMessage msg = new SipCallMessage(40,
                "response for info.", sipInfo);
        mService.sendMsg(msg);       
    }
    
    @Override
    public void onSfnListeningStatusTimeout(String callId) {
        MyLog.i(TAG, "onSfnReportListeningStatusTimeout");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(41,
                "response for info.", sipInfo);
        mService.sendMsg(msg);               
    }
    
    @Override
    public void onSfnListeningStatusSuccess(String callId) {
        MyLog.i(TAG, "onSfnListeningStatusSuccess");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(42,
                "response for info.", sipInfo);
        mService.sendMsg(msg);               
    }

    @Override
    public void onSfnListeningStatusFailure(String callId) {
        MyLog.i(TAG, "onSfnListeningStatusFailure");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(43,
                "response for info.", sipInfo);
        mService.sendMsg(msg);         
    }

    @Override
    public void onSfnListeningStatusOngoing(String callId) {
        MyLog.i(TAG, "onSfnListeningStatusOngoing");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(44,
                "response for info.", sipInfo);
        mService.sendMsg(msg);           
    }
    
    @Override
    public void onSfnListeningStatusMsgControl(String callid) {
        MyLog.i(TAG, "onSfnListeningStatusMsgControl");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callid;
        SipCallMessage msg = new SipCallMessage(58,
                "response for nSfnListeningStatus", sipInfo);
        mService.sendMsg(msg);               
    }

    @Override
    public String sendPresCallUpdateRequest(final SipInfo sipInfo) {
        MyLog.i(TAG, "sendPocCallUpdateMsg, callId:" + Utils.toSafeText(sipInfo.callId));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mUa.sendPresCallUpdateRequest(sipInfo);
            }
        });
        thread.start();
        return sipInfo.callId;
    }

    @Override
    public void onCallUpdateRequestAck(SipTransInfo sipTransInfo) {
        MyLog.i(TAG, "onCallUpdateRequestAck");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = sipTransInfo.getCallId();
        // cseq is taken from the engine's referCsq field, the last value refer stored, not from
        // sipTransInfo.
        sipInfo.cseq = referCsq;
        sipInfo.isSupportTimerUpdate = sipTransInfo.isSupportTimerUpdate();
        // With session-timer support the timer length and refresher are reported; without it, the
        // transaction's reason code is reported instead.
        if (sipInfo.isSupportTimerUpdate) {
          sipInfo.timeOfSessionUpdate = sipTransInfo.getTimeOfSessionUpdate();
          sipInfo.refresher = sipTransInfo.getRefresher();
        } else {
          sipInfo.reason= sipTransInfo.getReasonCode();
        }
        SipCallMessage msg = new SipCallMessage(46,"call update ack info.",sipInfo);
        mService.sendMsg(msg);
    }

    /**
     * on SubscribeAffiliatedGroup message.
     *
     * @param groupInfo
     * AffiliatedGroupInfo
     */
    @Override
    public void onDlgNotifyAffiliatedGroup(AffiliatedGroupInfo groupInfo) {
        // Forwards the agent's AffiliatedGroupInfo itself as code 51, with no SipInfo wrapping.
        SipCallMessage msg = new SipCallMessage(51,
            "on dlg notify affiliated group.", groupInfo);
        mService.sendMsg(msg);
    }

    /**
     * on config file notify message.
     *
     * @param sipInfo
     * SipInfo
     */
    @Override
    public void onDlgNotifyConfigFile(SipInfo sipInfo) {
        SipCallMessage msg = new SipCallMessage(52,
            "on dlg notify config file.", sipInfo);
        mService.sendMsg(msg);
    }

    /**
     * on group file notify message.
     *
     * @param sipInfo
     * SipInfo
     */
    @Override
    public void onDlgNotifyGroupFile(SipInfo sipInfo) {
        SipCallMessage msg = new SipCallMessage(53,
            "on dlg notify group file.", sipInfo);
        mService.sendMsg(msg);
    }

    /**
     * sfnReportListeningStatus.
     *
     */
    boolean sfnReportListeningStatus(final boolean isListening, final String sessionId, final boolean isApplicationTmgiChanged, final List<String> tmgiList) {
        // Fire-and-forget: returns true as soon as the thread is created, whatever the agent does
        // with the report.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "sfn report listening status");
                mUa.sfnReportListeningStatus(isListening, sessionId, isApplicationTmgiChanged, tmgiList);
            }
        });
        thread.start();
        return true;
    }

    private String getLocalSolutionModeType() {
        String localSolutionMode = "BtruncOnly";
        // TD terminals take the mode from the radio platform: type 1 gives "3GPPOnly", while 0, 2,
        // 3 and unknown values leave "BtruncOnly". Other devices read the saved preference, which
        // defaults to "BtruncOnly".
        if (DeviceInfo.isTDTerminal()) {
            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:" + platformType);
            switch (platformType) {
                case 0:
                    localSolutionMode = "BtruncOnly";
                    break;
                case 1:
                    localSolutionMode = "3GPPOnly";
                    break;
                case 2:
                case 3:
                    localSolutionMode = "BtruncOnly";
                    break;
                default:
                    break;
            }
        } else {
            if (mLocalSolutionModeSharePref != null) {
                localSolutionMode = mLocalSolutionModeSharePref.getString("SOLUTION_MODE_TYPE_LOCAL", "BtruncOnly");
            }
        }
        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }
    
    /**
     * pocCheckSession.
     *
     */
    boolean pocCheckSession(final String mEmergencyCallId) {
        MyLog.i(TAG, "poc check session");
        // Synchronous delegate on the caller's thread, unlike most other agent requests here.
        return mUa.pocCheckSession(mEmergencyCallId);
    }

    boolean RraAbilityRequest(final String mCallId,
            final String FmtUpdateParameter) {
        MyLog.i(TAG, "RraAbilityRequest");
        return mUa.RraAbilityRequest(mCallId, FmtUpdateParameter);
    
    }
    

    boolean onSetAbility(final Bundle setAbilityBundle){
        MyLog.i(TAG,"video set ability");
        return mUa.onSetAbility(setAbilityBundle);
    }

    @Override
    public boolean onRraChangeIndication(String mCallId, String FmtChangeParameter) {
        MyLog.i(TAG, "onRraChangeIndication");
         SipInfo sipInfo = new SipInfo();
         sipInfo.callId = mCallId;
         sipInfo.mFmtChangeParameter = FmtChangeParameter;
         // Code 47 carries the changed format parameter in mFmtChangeParameter.
         SipCallMessage msg = new SipCallMessage(47, "onRraChangeIndication.",
            sipInfo);
         mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public boolean onCallResponseForInfo(String mCallId, int response) {
        MyLog.i(TAG, "onCallResponseForInfo");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = mCallId;
        sipInfo.responseforinfo = response;
        SipCallMessage msg = new SipCallMessage(39,"response for info.",sipInfo);
        mService.sendMsg(msg);
        return true;
    }
    
    @Override
    public void onSfnGroupSelectSuccess(String callId) {
        MyLog.i(TAG, "onSfnGroupSelectSuccess");
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        SipCallMessage msg = new SipCallMessage(45, "sfn group select success.", sipInfo);
        mService.sendMsg(msg);
    }

    /**
     * subscribe Affiliated Group message.
     *
     * @param mSubscribeInfo
     * subscribe info
     */
    String subscribeAffiliatedGroup(final SubscribeInfo mSubscribeInfo) {
        // Returns the agent's call id, or null for a null request, for a refresh without a call
        // id, or when 3000 ms pass. No heartbeat is started for these subscriptions; the caller
        // drives renewal by sending refresh requests.
        MyLog.i("SP_KPI", "[SIPEngine]subscribeAffiliatedGroup");

        if(mSubscribeInfo == null) {
            MyLog.i(TAG, "subscribeAffiliatedGroup, mSubscribeInfo is null, return");
            return null;
        }
        mSubscribeAffiliatedGroupCallId = null;

        if(mSubscribeInfo.isRefresh()) {
            if(TextUtils.isEmpty(mSubscribeInfo.getCallId())) {
                MyLog.i(TAG,"subscribeAffiliatedGroup, refresh is true but call is null, return null");
                return null;
            }
            // A refresh with expires 0 ends the subscription, so the entry is dropped before the
            // request is even sent.
            if (mSubscribeInfo.getExpires() == 0) {
                MyLog.i(TAG, "subscribeAffiliatedGroup, refresh is true and expires = 0, remove subinfo from hasmap");
                mSubscriptionInfoMap.remove(mSubscribeInfo.getCallId());
            }
        }

        Object lock = new Object();

        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "subscribeAffiliatedGroup, start a new subscribeAffiliatedGroup");
                    mSubscribeAffiliatedGroupCallId = mUa.subscribeAffiliatedGroup(mSubscribeInfo);
                    // Only a new subscription creates an entry; a refresh reuses the existing one.
                    // The else branch logs a null call id even when a refresh succeeded.
                    if(mSubscribeAffiliatedGroupCallId != null && !mSubscribeInfo.isRefresh()) {
                        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                        subscriptionInfo.callId = mSubscribeAffiliatedGroupCallId;
                        // The call id doubles as the target, since this request has no target of
                        // its own; remoteNum in later callbacks is therefore the call id.
                        subscriptionInfo.urlTarget = mSubscribeAffiliatedGroupCallId;
                        mSubscriptionInfoMap.put(mSubscribeAffiliatedGroupCallId, subscriptionInfo);
                        MyLog.i(TAG, "subscribeAffiliatedGroup, not refresh, callId = " + Utils.toSafeText(subscriptionInfo.callId));
                    } else {
                        MyLog.i(TAG, "subscribeAffiliatedGroup: mSipUa.subscribeAffiliatedGroup return null callid");
                    }

                    synchronized (lock) {
                        MyLog.e(TAG, "mSubscribeAffiliatedGroupCallId=" + Utils.toSafeText(mSubscribeAffiliatedGroupCallId));
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "subscribeAffiliatedGroup occur an exception " + e.toString());
            }
        }
        return mSubscribeAffiliatedGroupCallId;
    }

    /**
     * publish Affiliated Group message.
     *
     * @param groupInfo
     * affiliated group info
     */
    String publishAffiliatedGroup(final AffiliatedGroupInfo groupInfo) {
        // No entry is tracked for a publish; the answer arrives later through
        // publishAffiliatedGroupReponse as code 57.
        MyLog.i("SP_KPI", "[SIPEngine]publishAffiliatedGroup");
        mPublishAffiliatedGroupCallId = null;
        Object lock = new Object();

        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "publishAffiliatedGroup, start a new publishAffiliatedGroup");
                    mPublishAffiliatedGroupCallId = mUa.publishAffiliatedGroup(groupInfo);

                    if (mPublishAffiliatedGroupCallId == null) {
                        MyLog.i(TAG, "publishAffiliatedGroup: mSipUa.publishAffiliatedGroup return null callid");
                    }

                    synchronized (lock) {
                        MyLog.e(TAG, "mPublishAffiliatedGroupCallId=" + Utils.toSafeText(mPublishAffiliatedGroupCallId));
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "publishAffiliatedGroup occur an exception " + e.toString());
            }
        }
        return mPublishAffiliatedGroupCallId;
    }

    @Override
    public void publishAffiliatedGroupReponse(String callId, int response) {
        MyLog.i(TAG, "publishAffiliatedGroupTimeout: callId = " + Utils.toSafeText(callId) + ", response = " + response);
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        sipInfo.reason = response;
        sipInfo.expires = -1;
        SipCallMessage msg = new SipCallMessage(57,"on Publish Affilated Group Response.",sipInfo);
        mService.sendMsg(msg);
    }

    /**
     * subscribe Config File message.
     *
     * @param mSubscribeInfo
     * subscribe info
     */
    String subscribeConfigFile(final SubscribeInfo mSubscribeInfo) {

        // Same flow as subscribeAffiliatedGroup, but a new entry records the request's real target
        // and expires. Still no heartbeat is started, so renewal depends on refresh requests from
        // the caller.
        MyLog.i("SP_KPI", "[SIPEngine]subscribeConfigFile");

        if(mSubscribeInfo == null) {
            MyLog.i(TAG, "subscribeConfigFile, mSubscribeInfo is null, return");
            return null;
        }
        mSubscribeConfigFileCallId = null;

        if(mSubscribeInfo.isRefresh()) {
            if(TextUtils.isEmpty(mSubscribeInfo.getCallId())) {
                MyLog.i(TAG,"subscribeConfigFile, refresh is true but call is null, return null");
                return null;
            }
            if (mSubscribeInfo.getExpires() == 0) {
                MyLog.i(TAG, "subscribeConfigFile, refresh is true and expires = 0, remove subinfo from hasmap");
                mSubscriptionInfoMap.remove(mSubscribeInfo.getCallId());
            }
        }

        Object lock = new Object();

        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "subscribeConfigFile, start a new subscribeConfigFile");
                    mSubscribeConfigFileCallId = mUa.subscribeConfigFile(mSubscribeInfo);
                    if(mSubscribeConfigFileCallId != null && !mSubscribeInfo.isRefresh()) {
                        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                        subscriptionInfo.callId = mSubscribeConfigFileCallId;
                        subscriptionInfo.urlTarget = mSubscribeInfo.getUrlTarget();
                        subscriptionInfo.expires = mSubscribeInfo.getExpires();
                        mSubscriptionInfoMap.put(mSubscribeConfigFileCallId, subscriptionInfo);
                        MyLog.i(TAG, "subscribeConfigFile, not refresh, callId = " + Utils.toSafeText(subscriptionInfo.callId));
                    } else {
                        MyLog.i(TAG, "subscribeConfigFile: mSipUa.subscribeConfigFile return null");
                    }

                    synchronized (lock) {
                        MyLog.e(TAG, "mSubscribeConfigFileCallId=" + Utils.toSafeText(mSubscribeConfigFileCallId));
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "subscribeConfigFile occur an exception " + e.toString());
            }
        }
        return mSubscribeConfigFileCallId;
    }

    /**
     * subscribe Group File message.
     *
     * @param mSubscribeInfo
     * subscribe info
     */
    String subscribeGroupFile(final SubscribeInfo mSubscribeInfo) {

        // Identical in flow to subscribeConfigFile, using the agent's group-file request and its
        // own result slot.
        MyLog.i("SP_KPI", "[SIPEngine]subscribeGroupFile");

        if(mSubscribeInfo == null) {
            MyLog.i(TAG, "subscribeGroupFile, mSubscribeInfo is null, return");
            return null;
        }
        mSubscribeGroupFileCallId = null;

        if(mSubscribeInfo.isRefresh()) {
            if(TextUtils.isEmpty(mSubscribeInfo.getCallId())) {
                MyLog.i(TAG,"subscribeGroupFile, refresh is true but call is null, return null");
                return null;
            }
            if (mSubscribeInfo.getExpires() == 0) {
                MyLog.i(TAG, "subscribeGroupFile, refresh is true and expires = 0, remove subinfo from hasmap");
                mSubscriptionInfoMap.remove(mSubscribeInfo.getCallId());
            }
        }

        Object lock = new Object();

        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "subscribeGroupFile, start a new subscribeGroupFile");
                    mSubscribeGroupFileCallId = mUa.subscribeGroupFile(mSubscribeInfo);
                    if(mSubscribeGroupFileCallId != null && !mSubscribeInfo.isRefresh()) {
                        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                        subscriptionInfo.callId = mSubscribeGroupFileCallId;
                        subscriptionInfo.urlTarget = mSubscribeInfo.getUrlTarget();
                        subscriptionInfo.expires = mSubscribeInfo.getExpires();
                        mSubscriptionInfoMap.put(mSubscribeGroupFileCallId, subscriptionInfo);
                        MyLog.i(TAG, "subscribeGroupFile, not refresh, callId = " + Utils.toSafeText(subscriptionInfo.callId));
                    } else {
                        MyLog.i(TAG, "subscribeGroupFile: mSipUa.subscribeGroupFile return null");
                    }

                    synchronized (lock) {
                        MyLog.e(TAG, "mSubscribeGroupFileCallId = " + Utils.toSafeText(mSubscribeGroupFileCallId));
                        lock.notifyAll();
                    }
                }
            }).start();

            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "subscribeGroupFile occur an exception " + e.toString());
            }
        }
        return mSubscribeGroupFileCallId;
    }

    /**
     * upgradeCallToEmergecy.
     *
     * @param sipInfo
     * sip info.
     */
    boolean upgradeCallToEmergecy(final SipInfo sipInfo) {

        // Fire-and-forget: the agent runs the upgrade on a new thread and this returns true at
        // once.
        MyLog.i("SP_KPI", "[SIPEngine]upgradeGroupToEmergecy");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUa.upgradeCallToEmergecy(sipInfo);
            }
        }).start();

        return true;
    }
    
    @Override
    public void onCallReInviteAccepted(SipInfo sipinfo) {
        // Codes 48 and 49 forward the agent's SipInfo unchanged for re-INVITE acknowledgement and
        // modification.
        SipCallMessage msg = new SipCallMessage(48,"call reinvite ack info.",sipinfo);
        mService.sendMsg(msg);
    }
    
    @Override
    public void onCallModifying(SipInfo sipinfo) {
        SipCallMessage msg = new SipCallMessage(49,"call reinvite info.",sipinfo);
        mService.sendMsg(msg);
    }
    
    @Override
    public void onMessageLocationConfig(LocationConfigInfo info) {
        SipCallMessage msg = new SipCallMessage(50, "on message location config.", info);
        mService.sendMsg(msg);
    }

    /**
     * Exceptions from acquire are logged and swallowed, so the queued agent call runs even if the
     * lock could not be taken.
     */
    private void acquireWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "acquireWakeLock");
            try {
                mWakeLock.acquire();
            } catch (Exception e) {
                MyLog.e(TAG, "acquireWakeLock exception", e);
            }
        }
    }

    /**
     * Releasing a reference-counted wake lock more often than it was acquired throws a
     * RuntimeException; catching it here keeps the handler thread alive.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "releaseWakeLock");
            try {
                mWakeLock.release();
            } catch (Exception e) {
                MyLog.e(TAG, "releaseWakeLock exception", e);
            }
        }
    }
    
}
