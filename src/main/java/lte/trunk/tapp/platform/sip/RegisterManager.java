/*
 * Drives SIP registration, unregistration and OPTION keep-alives through a UserAgent, keeping a
 * three-state registration machine (mState) plus availability flags for the whole service and for
 * the poc module. Entry points such as toRegister, toUnRegister and begintoSendOption only queue
 * messages to a MessageHandler on its own HandlerThread. That handler calls the UserAgent under
 * its monitor and, after a register or unregister, blocks on mLock until the IRegisterListener
 * callbacks move the state out of REGISTING. The callbacks schedule periodic re-registration and
 * OPTION heartbeats through HeartBeatManager, fall back to AlarmManager back-off after failures,
 * and broadcast registered and unregistered intents to other modules; the heartbeat listeners
 * broadcast actions that registerRecv turns back into queued work.
 */
package lte.trunk.tapp.platform.sip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.platform.sip.encrypt.KdcEncryptAdapter;
import lte.trunk.tapp.platform.sip.ua.IRegisterListener;
import lte.trunk.tapp.platform.sip.ua.SipTransInfo;
import lte.trunk.tapp.platform.sip.ua.UserAgent;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.utils.TappSmeUtils;
import lte.trunk.tapp.sdk.video.CapabilityManager;
import lte.trunk.tapp.sip.sip.provider.SipStack;

/**
 * Implements IRegisterListener so the UserAgent given to the constructor can report register,
 * unregister and OPTION outcomes back to this object.
 */
public final class RegisterManager implements IRegisterListener
{
	    
	    private static final String TAG = "SIP";
	    
	    /**
	     * Broadcast action that registerRecv turns into toRegister(); the register heartbeat
	     * listener sends it, and alarmRegister schedules it for back-off retries.
	     */
	    private static final String ACTION_REGISTERATION = "lte.trunk.tapp.action.START_REGISTE";
	    /**
	     * Broadcast action sent by the OPTION heartbeat listener; registerRecv turns it into a
	     * START_REOPTION message with arg1 START_REOPTION_ID.
	     */
	    private static final String ACTION_RESEND_OPTION = "lte.trunk.tapp.action.OPTION";
	    
	    /**
	     * Seconds between periodic re-registrations after a success: 54*60 = 3240.
	     */
	    private static final int REGISTERATION_INTERVAL_NORMAL = 54*60; //注册间隔54分钟
	    /**
	     * When alarmRegister receives this value (900 s), it uses the short back-off table first;
	     * only after mReconnectPeriod is exhausted does it become a plain 900-second heartbeat.
	     */
	    private static final int REGISTERATION_INTERVAL_FAILED = 15*60; //注册失败重注册间隔15分钟

	    /**
	     * Fixed OPTION period of 360 s, used when the eApp version is below 4.0 on a non-NAT
	     * network.
	     */
	    private static final int OPTION_INTERVAL_NORMAL = 6*60;//6分钟
	    
	    /**
	     * Handler message code in the same what space as START_REGISTER and the others; 8 does not
	     * clash with codes 1 to 7.
	     */
	    private static final int OPEN_QOS = 8; //触发注册前打开qos
	    
	    
	     
	    /**
	     * Back-off multipliers in units of RECONNECT_PERIOD_VALUE seconds, indexed by
	     * mReconnectPeriodIdx; entry i gives a delay of mReconnectPeriod[i]*3 s, so 3 s for the
	     * first three failures, 30 s at index 7 and 600 s at the last index, 12.
	     */
	    private static final int[] mReconnectPeriod = new int[] {  
	        1, 1, 1, 2, 3, 4, 6, 10, 20, 40, 80, 160, 200 };  
	    /**
	     * 13 entries; once mReconnectPeriodIdx reaches this count, the failure interval falls
	     * through to the heartbeat path of alarmRegister.
	     */
	    private static final int RECONNECT_MAX_TIMES = mReconnectPeriod.length;
	    private static final int RECONNECT_PERIOD_VALUE = 3; 
	    
	    
	    
	    /**
	     * Passing 0 to alarmOption or alarmRegister cancels the timer, because both treat any
	     * value not above zero as a cancel.
	     */
	    private static final int CANCEL_ALARM_TIMER = 0;
	    
	    /**
	     * Values carried in msg.arg1 of START_REOPTION: 1 marks a periodic OPTION sent with
	     * relationId true, and 2 forces the camera capability content.
	     */
	    private static final int START_CAPABILITY_OPTION_ID = 2;
	    private static final int START_REOPTION_ID = 1;
	    
	    /**
	     * Data-center URI watched by dataObserver; a change here while the SRTP switch is on can
	     * force a full unregister and register cycle.
	     */
	    private static final String DC_SRTP_ENCRYPT_SWITCH_URI =
	            DataManager.getUriFor("runtime", "SRTP_ENCRYPT_SWITCH");
	    
	    
	    /**
	     * 当前终端状态
	     */
	    private static enum State
	    {
	    	UNREGISTED("UNREGISTED"),            //未注册
	    	REGISTING("REGISTING"),            //注册进行中（已发起注册，还未收到注册结果响应）
	    	REGISTED("REGISTED");            //已注册
	    	String description = null;
			State(String des)
			{
				description = des;
			}

			public String toString()
			{
				return description;
			} 
	    }
	    
	    /**
	     * 消息类型
	     */
	    private static final int START_REGISTER = 1;
	    private static final int START_UNREGISTER = 2 ;
	    private static final int START_REOPTION = 3;
	    private static final int START_UNREGISTERONEMODLE = 4;
        private static final int START_POC_OPTION = 5;
	    private static final int START_CELL_ID_OPTION = 6;
	    private static final int START_DYNAMIC_SCAN_OPTION = 7;
	    
		/**
		 * Register type used by reRegister and unregisterThenRegister; toRegister(String) skips
		 * the PDP wait for it, and the handler adds no feature types for it.
		 */
		private static final String REGISTER_BY_OPTION_REPORT_FAIL = "OptionReportFail";

	    private UserAgent     mUa = null;
	    private SipServiceData mDataIns = null;
	    /**
	     * Set true on registration success and false on unregistration or failure; setRegistState
	     * also keeps it in step with REGISTED and UNREGISTED.
	     */
	    private boolean         mIsAvaliable = false;                //是否已注册可用
	    /**
	     * Only setRegistState assigns this; the handler reads it to choose between a periodic and
	     * a fresh registration, and to decide whether to wait on mLock.
	     */
	    private State          mState = State.UNREGISTED; //当前状态
	    /**
	     * Tracks whether the last successful registration included poc, so onRegistrationSuccess
	     * sends a poc registered or unregistered broadcast only when this changes.
	     */
	    private boolean         mIsPocAvaliable = false;                //poc模块是否已注册可用
		/**
		 * Consecutive OPTION failures; reset on OPTION success, reRegister or
		 * unregisterThenRegister, and compared with mDataIns.getOptionCount() in
		 * processOptionFailure.
		 */
		private int optionFailAccounts =0;                          // OPTION连续失败次数
	    /**
	     * When true, the next START_REOPTION sends camera capability content from parseFmtInfo;
	     * set after the first registration or on a capability broadcast, and cleared on OPTION
	     * success.
	     */
	    private boolean mIsNeedCapability = false;
	    
	    private String          mTun;
	    /**
	     * Last period passed to alarmOption, -1 at start, so a repeat of the same value, including
	     * a repeated cancel, returns early.
	     */
	    private int optionTime = -1;
	    /**
	     * Last period used on the heartbeat path of alarmRegister; reset to -1 whenever the
	     * back-off alarm is set, so the next normal period is not taken for a repeat.
	     */
	    private int  registerTime = -1;
	    private boolean mIsNat = false;
	    private boolean mIsReportPTZ = false;
	    private Context 		mContext ;
	    
	    
	    /**
	     * Ids returned by HeartBeatManager.registHeartbeat; each one is unregistered before a new
	     * heartbeat of the same kind is registered, so at most one of each kind runs.
	     */
	    private String					OptionHeartTaskId = null;
	    private String					RegisterHeartTaskId = null;
	    /**
	     * Call-Id local part (the text before '@') from the last successful registration; reused
	     * by periodic re-registers and cleared by fresh registers and unregisters.
	     */
	    private String                  registerCallId = null;
	    /**
	     * CSeq for the next REGISTER: one more than the value in the last success or failure
	     * response, or -1 before any response and after a fresh register.
	     */
	    private Long loopRegisterCesq = (long) -1 ;
	    
		/**
		 * Single worker thread that serializes every queued register, unregister and OPTION
		 * request.
		 */
		private HandlerThread  mHandlerThread; 
	    private MessageHandler mHandler;
	    /**
	     * The handler waits on this after sending a REGISTER or unregister; setRegistState
	     * notifies it when the state becomes REGISTED or UNREGISTED.
	     */
	    private final Object mLock = new Object();
	    /**
	     * Partial wake lock held around most UserAgent requests on the handler thread.
	     */
	    private PowerManager.WakeLock mWakeLock;
	    /**
	     * Index into mReconnectPeriod; advanced for each back-off alarm and reset to 0 on
	     * registration success and in startUnRegister.
	     */
	    private int mReconnectPeriodIdx = 0;  
	    /**
	     * Guards against repeated 403 OPTION answers: after the first one triggers a re-register,
	     * further 403s are ignored until the 5000 ms timer named here clears the flag.
	     */
	    private final String OPTION_CODE_403_TIMER = "optionCode403Timer";
	    private boolean isAlreadyRcvOption403 = false;
	    private final int TIMEOUT_OPTION_CODE_403 = 5*1000;
	    
	    /**
	     * Timer for the 403 guard; startOption403Timer cancels any previous Timer before creating
	     * a new one, so only the latest schedule is live.
	     */
	    private Timer mTimer = null;
	    private TimerTask mTimerTask = null; 
	    private final Object timeTashLock = new Object();
	    /**
	     * toRegister(String) waits on this, capped at 300 ms, until the PDP context listener
	     * reports that QoS setup has finished.
	     */
	    private final Object mPdpLock = new Object();
	    
	    /**
	     * Registered with the UserAgent in the constructor; its callback wakes any thread blocked
	     * in toRegister(String).
	     */
	    private IPdpContextListener mPdpContextListener = new IPdpContextListener() {

			@Override
			public void onPdpEstablishFinished() {
				synchronized(mPdpLock) {
					MyLog.i(TAG, "PdpContextManager Establish QOS finished, notify all lock");
					mPdpLock.notifyAll();
				}
			}
	    	
	    };

		private BroadcastReceiver registerRecv = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				MyLog.i(TAG, "==intent.getAction()=" + intent.getAction());
				if (ACTION_REGISTERATION.equals(intent.getAction()))
				{
					toRegister();
				}
				else if (ACTION_RESEND_OPTION.equals(intent.getAction()))
				{
					// arg1 START_REOPTION_ID marks this as a periodic OPTION, sent with relationId
					// true; obj is null, so the UserAgent's own call info is used unless
					// capability content is pending.
					mHandler.obtainMessage(START_REOPTION, START_REOPTION_ID, 0).sendToTarget();
				}
				else if ("lte.trunk.tapp.action.CAPABILITY_OPTION".equals(intent.getAction())
						&& mIsAvaliable)
				{
					MyLog.i(TAG, "==will send CAPABILITY_OPTION");
					mIsNeedCapability = true;
					mHandler.obtainMessage(START_REOPTION, START_CAPABILITY_OPTION_ID, 0).sendToTarget();
				}
			}
		};

        private DataObserver dataObserver;

	    /**
	     * Attaches both UserAgent listeners first, so they are in place even when the early return
	     * below is taken.
	     */
	    RegisterManager(UserAgent ua, SipServiceData dataIns)
	    {
	    	mDataIns = dataIns;
	        mUa = ua;	        
	        mUa.addRegListen(this);
	        mUa.addPdpContextManagerListener(mPdpContextListener);
	        mTun = dataIns.getTUN();
	        
			IntentFilter intentFilter = new IntentFilter();         
			intentFilter.addAction(ACTION_REGISTERATION);        
			intentFilter.addAction(ACTION_RESEND_OPTION);
			intentFilter.addAction("lte.trunk.tapp.action.CAPABILITY_OPTION");

			
			mContext = RuntimeEnv.appContext;
			// Without an application context the constructor stops here, so the receiver, handler
			// thread, wake lock and data observer are not created.
			if (mContext == null)
			{
				MyLog.e(TAG , "RegisterManager RuntimeEnv.appContext is null");
				return;
			}
			// Only senders that hold this permission can deliver the three actions above.
			mContext.registerReceiver(registerRecv, intentFilter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null) ;
			
			// 初始化处理线程
			mHandlerThread = new HandlerThread("HandlerThread_Register");						
			// The thread must be started before getLooper() returns a usable looper for the
			// handler.
			mHandlerThread.start();
	        mHandler = new MessageHandler(mHandlerThread.getLooper());	
	        
	        // 创建唤醒锁
			mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	        
			//注册SRTP加密开关数据变化监听
	        dataObserver = new DataObserver()
            {                
                @Override
                public void onDataChanged(Set<String> data)
                {                   
                    // Acts only when the changed set includes the SRTP URI and the SRTP switch now
                    // reads as on.
                    if (data.contains(DC_SRTP_ENCRYPT_SWITCH_URI)
                        && mDataIns.getSrtpEncryptSwitch())
                    {                       
                        MyLog.i(TAG, "onDataChange: DC_SRTP_ENCRYPT_SWITCH_URI");
                        
                        // If already registered without SIP encryption, turns SIP encryption on
                        // and then forces a fresh registration through unregisterThenRegister.
                        if (isRegistered() && !mDataIns.getSipEncryptSwitch())
                        {                           
                            MyLog.i(TAG, "onDataChange: DC_SRTP_ENCRYPT_SWITCH_URI, start register");
                            mDataIns.setSipEncryptSwitch(true);
                            unregisterThenRegister();
                            
                        }

                    }
                }
            };
            dataObserver.addUri(DC_SRTP_ENCRYPT_SWITCH_URI);
            DataManager.getDefaultManager().addDataObserver(dataObserver);
	    }
	    
	    /**
	     * Cancels an outstanding REGISTER only while one is in flight, so a new request does not
	     * overlap it; in the other two states it does nothing.
	     */
	    private void tryAbortRegisting()
	    {
	        if (mState == State.REGISTING)
	        {
	            mUa.registerTerminate();
	            setRegistState(State.UNREGISTED);
	        }
	    }
	    
	    /**
	     * Entry point for the periodic-register broadcast and for callers without a type. In
	     * btrunc mode it stops both timers, clears the stored version and marks everything
	     * unregistered without sending anything. Otherwise it queues OPEN_QOS if the PDP context
	     * is not set up, drops any pending unregister, aborts an in-flight REGISTER and queues a
	     * plain START_REGISTER.
	     */
	    synchronized void  toRegister()
	    {
	        MyLog.i(TAG , " ==##toRegister");
	        
	        if(TappSmeUtils.isWorkInBtrunc())
	        {
	            MyLog.i(TAG,"toRegister, btrunc mode, return");
	            alarmOption(CANCEL_ALARM_TIMER);
	            alarmRegister(CANCEL_ALARM_TIMER);
                clearEappVersion();
                setRegistState(State.UNREGISTED);
                setPocRegisterState(false);
	            return;
	        }
	        
	        if (mDataIns.isTAPPAvaiable())
	        {
                // OPEN_QOS is queued ahead of START_REGISTER and the handler runs messages in
                // order, so QoS setup is attempted first; removing before sending keeps a single
                // pending copy.
                if(!mUa.getPdpEstablishFlag())
                {
                	MyLog.i(TAG, "Period SIP Register pdpEstablishFlag = flase, Resend OPEN_QOS ");
                    mHandler.removeMessages(OPEN_QOS);
                    mHandler.sendEmptyMessage(OPEN_QOS);
                }

	                mHandler.removeMessages(START_UNREGISTER);
	                tryAbortRegisting();
	                mHandler.sendEmptyMessage(START_REGISTER);
	        }
	        else
	        {
	            MyLog.i(TAG , " ==##isTAPPAvaiable false, toRegister is stop.");
	        }

	    }
	    
	    synchronized void  toUnRegister(int reason)
	    {
	        MyLog.i(TAG , " ==##toUnRegister");
	        
	        // Pending registers and unregisters are dropped so only this unregister remains; the
	        // reason travels boxed in msg.obj and is unboxed in the handler.
	        mHandler.removeMessages(START_REGISTER);
	        mHandler.removeMessages(START_UNREGISTER);
	        tryAbortRegisting();
	        mHandler.obtainMessage(START_UNREGISTER,Integer.valueOf(reason)).sendToTarget();
 	    }
	    
	    /**
	     * Typed register request. Unless the type is the option-fail marker, it blocks the caller
	     * for up to 300 ms while the UserAgent is still setting up the PDP context; because the
	     * method is synchronized on this object, other synchronized calls wait as well. Unlike
	     * toRegister(), it neither aborts an in-flight REGISTER nor removes pending START_REGISTER
	     * messages.
	     */
	    synchronized void  toRegister(String registerType)
	    {
	        MyLog.i(TAG , " ==##toRegister with registerType :" + registerType);    
	        
	        mHandler.removeMessages(START_UNREGISTER);
	        
	        if (mDataIns.isTAPPAvaiable())
	        {

	        	if(!REGISTER_BY_OPTION_REPORT_FAIL.equalsIgnoreCase(registerType) && mUa.isPdpEstablishing())
	        	{
		        	synchronized (mPdpLock) {
						MyLog.i(TAG, "Wait for PdpContextManager to  Establish QOS");
						try {
							// Wait for QOS establish, PdpContextManager will notify it at the end of establish, or wait for 300ms
							mPdpLock.wait(300);
							MyLog.i(TAG, "mPdpLock is notified or 300ms is timeout, try to register ");
						} catch (InterruptedException e) {
							MyLog.i(TAG, "mPdpLock InterruptedException");
						}
					}
	        	}
		        mHandler.obtainMessage(START_REGISTER,registerType).sendToTarget();
	        }
	        else
	        {
	            MyLog.i(TAG , " ==##isTAPPAvaiable false, toRegister is stop.");
	        }
	    }
	    
	    synchronized void  toUnRegister(String registerType)
	    {
	        MyLog.i(TAG , " ==##toUnRegister with registerType :" + registerType);    
	        
	        // Queues removal of one feature type; the handler then chooses between a kickoff
	        // OPTION and a full unregister.
	        mHandler.obtainMessage(START_UNREGISTERONEMODLE,registerType).sendToTarget();
 	    }
	    
	    
	    
	    /**
	     * Sends one REGISTER. The state is set to REGISTING first and stays there on the early
	     * null or empty returns; the handler then sets UNREGISTED after any false result. A
	     * non-periodic register starts a new dialog, with the Call-Id cleared and the CSeq set to
	     * -1.
	     */
	    private boolean startRegister(boolean isPeriodRegiste,Long registerCesq)
	    {
	        setRegistState(State.REGISTING);

	        if (mUa == null || mDataIns == null)
	        {
	            MyLog.e(TAG , "==##startRegister, mUa=" + mUa + ",mDataIns=" + mDataIns);
	            return false;
	        }
	        
	        if (TextUtils.isEmpty(mDataIns.getLocalIp()))
	        {
	            MyLog.e(TAG , "==##startRegister, LocalIp is null,stop registering");
	            return false;
	        }
	        
	        if (TextUtils.isEmpty(mDataIns.getTUN()))
	        {
	            MyLog.e(TAG , "==##startRegister, TUN is null,stop registering");
	            return false;
	        }
	        
	        MyLog.i(TAG , "==##startRegister, TUN=" + Utils.toSafeText(mDataIns.getTUN()));
	        MyLog.i(TAG , "==##startRegister, LocalIp=" + Utils.toSafeText(mDataIns.getLocalIp()));
	        if(!isPeriodRegiste)
	        {
	        	registerCallId = null;
	        	loopRegisterCesq =(long) -1;
	        	// Only the local copy of the parameter changes, so the value passed to register
	        	// below is -1.
	        	registerCesq = (long) -1;
	        }
			
	        
			// A false return means the UserAgent did not send the request, so the state goes back
			// to UNREGISTED immediately.
			if (!mUa.register(mUa.getDefaultExpire_time(), isPeriodRegiste,registerCallId,registerCesq, 0))
			{
				MyLog.e(TAG , "==##startRegister, UseAgent regist fail,stop registering");
				setRegistState(State.UNREGISTED);
				
				
				return false;
			}
			
	        MyLog.i(TAG , "==##startRegister OK");
			return true;
	    }
	    
	    /**
	     * Sends the unregister with the saved Call-Id, which is cleared first so a following
	     * register starts a new dialog, and restarts the back-off table. The state is set to
	     * REGISTING so the handler then waits on mLock for the outcome.
	     */
	    private boolean startUnRegister(int reason)
	    {
	        setRegistState(State.REGISTING);
	        String registerCallIdTmp = registerCallId;
	        registerCallId = null;
	        mReconnectPeriodIdx = 0;

	        if (mUa == null || mDataIns == null)
	        {
	            MyLog.e(TAG , "==##startUnRegister, mUa=" + mUa + ",mDataIns=" + mDataIns);
	            return false;
	        }
	        
	        if (TextUtils.isEmpty(mDataIns.getLocalIp()))
	        {
	            MyLog.e(TAG , "==##startUnRegister, LocalIp is null,stop unregistering");
	            return false;
	        }
	        
	        if (TextUtils.isEmpty(mDataIns.getTUN()))
	        {
	            MyLog.e(TAG , "==##startUnRegister, TUN is null,stop unregistering");
	            return false;
	        }
	        
	        MyLog.i(TAG , "==##startUnRegister, TUN=" + Utils.toSafeText(mDataIns.getTUN()));
	        MyLog.i(TAG , "==##startUnRegister, LocalIp=" + Utils.toSafeText(mDataIns.getLocalIp()));

			// loopRegisterCesq is passed as it stands, already incremented after the last
			// response.
			if (!mUa.unregister(registerCallIdTmp, loopRegisterCesq, reason))
			{
				MyLog.e(TAG , "==##startUnRegister, UseAgent unregister fail,stop setting  state of registering");
				return false;
			}
			
			return true;
	    }
	    
	    
	     /**
	      * Exceptions from the wake lock are caught and logged, so a lock problem does not stop
	      * the request around it.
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
	    
	    /**
	     * True for the three poc or mcptt types; the handler uses this so that registering one of
	     * them while already REGISTED counts as a fresh registration rather than a periodic one.
	     */
	    private boolean isPocFirstRegister(String registerType) {
	    	if("+g.poc.talkburst".equalsIgnoreCase(registerType)  // poc 
    				|| "+g.3gpp.mcptt".equalsIgnoreCase(registerType) //sfnmcptt
    				|| "+g.3gpp.mcptt;+g.poc.multicast".equalsIgnoreCase(registerType)) {	    
    			return true;
    		}

	    	return false;
	    }
	    
	    /**
	     * Builds the capability body from the three camera formats, each converted to an int by
	     * CapabilityManager.parseFmt2Binary. The result has the form <prefix:TUN>;model=0;
	     * precamera=F;postcamera=B;extcamera=E, with F, B and E the front, back and extra camera
	     * values.
	     */
	    private String parseFmtInfo()
	    {
	    	String backFmt = SipServiceData.getBackCameraFmt();
	    	String extraFmt = SipServiceData.getExtraCameraFmt();
	    	String frontFmt = SipServiceData.getFrontCameraFmt();
	    	
	    	String backCameraInfo = Integer.toString(CapabilityManager.parseFmt2Binary(backFmt));
	    	String extraCameraInfo = Integer.toString(CapabilityManager.parseFmt2Binary(extraFmt));
	    	String frontCameraInfo = Integer.toString(CapabilityManager.parseFmt2Binary(frontFmt));
	    	
	    	
	    	String tun = mDataIns.getTUN();	    	
			MyLog.i(TAG,
					"==fmtInfo=:precamera=" + frontCameraInfo + ";"
									+ "postcamera=" + backCameraInfo + ";"
									+ "extcamera=" + extraCameraInfo );
			return new StringBuilder()
									.append("<witen:")
									.append(tun)
									.append(">;")
									.append("model=0; ")
									.append("precamera=")
									.append(frontCameraInfo)
									.append(";")
									.append("postcamera=")
									.append(backCameraInfo)
									.append(";")
									.append("extcamera=")
									.append(extraCameraInfo).toString();	    	
	    }
	    
	    /**
	     * Builds a kickoff OPTION body of the form <prefix:TUN>;type=KIND, where KIND is, for
	     * example, voip_kickoff,video_kickoff.
	     */
	    private String parsekickoffInfo(String kickofftype)
	    {
	    	String tun = mDataIns.getTUN();	    	
			MyLog.i(TAG,"==fmtInfo=:kickofftype=" + kickofftype );
			return new StringBuilder()
									.append("<witen:")
									.append(tun)
									.append(">;")									
									.append("type=")
									.append(kickofftype).toString();	    	
	    }
	    
	    
	    
	    /**
	     * Listener callback for both REGISTER and unregister success. A non-positive expire time
	     * is treated as an unregister: timers stop and the state becomes UNREGISTED. Otherwise it
	     * records the CSeq and Call-Id, stores the eApp version, re-arms the OPTION heartbeat,
	     * broadcasts a registered intent for video and, on a change, a poc intent, then schedules
	     * the 54-minute re-register and sets REGISTED, which wakes the handler.
	     */
	    public void onRegistrationSuccess(SipTransInfo transSuccessInfo)
	    {	    	   	
	    	
	    	if (transSuccessInfo.getExpireTime() <= 0) //UnRegister的回调可能是成功的
	    	{
	    	    MyLog.i(TAG , "=====######UnRegister SUCCESSED");
	    	    
	    		//停止定时发送OPTION和定时注册
	        	alarmOption(CANCEL_ALARM_TIMER);
	        	alarmRegister(CANCEL_ALARM_TIMER);
                clearEappVersion();
	            setRegistState(State.UNREGISTED);
	            setPocRegisterState(false);
	    		return;
	    	}
	    	
	    	MyLog.i(TAG , "=====######Register OK");
	    	MyLog.i(TAG ,"transSuccessInfo ="+ transSuccessInfo);
	    	// Captured before mIsAvaliable is set, so it is true only for the first success after
	    	// being unavailable; only that case triggers the capability report.
	    	boolean mIsFirstRegister = !mIsAvaliable;
	    	mIsAvaliable = true;
		    
			// The next CSeq is the response's value plus one; for example, 7 gives 8.
			loopRegisterCesq = transSuccessInfo.getRegisterCesq();
			loopRegisterCesq++;
			String callId = transSuccessInfo.getCallId();
			if(callId!=null)
			{   
			      // Keeps only the local part, so a Call-Id like abc@host gives abc.
			      int index = callId.indexOf("@");
			      registerCallId = callId.substring(0,index);
			}
			 
			
	        String shortversion = "";
	        if (transSuccessInfo.getEappVersion() != null) {
	            // Drops the first four characters of the version; the shortened text is written to
	            // the data center and sent in the broadcasts.
	            shortversion = transSuccessInfo.getEappVersion().substring(4);
	        }
		    if (mDataIns != null) {
                if (!mDataIns.writeEappVerToDC(shortversion)) {
                    MyLog.e(TAG, "write verInfo failed");
                }
            }
		    
		        

            //记录是否NAT，设置OPTION周期的时候使用
            if(transSuccessInfo.getViaAddr() != null)
            {
                //将公网地址与本地地址比对
                if (mDataIns != null && transSuccessInfo.getViaAddr().equalsIgnoreCase(mDataIns.getLocalIp()))
                {
                    setNatStatus(false);
                }
                else
                {
                    setNatStatus(true);
                }
            }
            else
            {
                setNatStatus(false);
            }
            
            MyLog.i(TAG ,"onRegistrationSuccess LoaclIP: "+ (mDataIns != null ? Utils.toSafeText(mDataIns.getLocalIp()) : ""));
            
            MyLog.i(TAG , "==##mIsFirstRegister=" + mIsFirstRegister);
            
	    	// Marks capability as pending and asks other modules to report capability; the next
	    	// OPTION then carries parseFmtInfo content.
	    	if (mIsFirstRegister)
	    	{
	    	    //首次注册后上报能力
	    	    mIsNeedCapability = true;
	    	    
	    	    mContext.sendBroadcast(new Intent("lte.trunk.tapp.action.REPORT_CAPABILITY"),"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
	    	}

			if (mDataIns != null)
	    	{
	    	    // 判断是否为NAT 配网上，根据不同的协议启动不同时间的OPTION定时器
	    	    if (NetworkManager.isNAT())
	    	    {
	    	    	// On NAT networks the transport-specific period goes to alarmOption unscaled,
	    	    	// unlike getOptionPeriod() below, which is multiplied by 60; for a first
	    	    	// transport other than tcp, tls or udp, no OPTION timer is set here.
	    	    	MyLog.i(TAG,"=====######onRegistrationSuccess,using Nat option time");
	    	    	
	    	    	if ("tcp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]) || "tls".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
	    	    	{
	    	    		MyLog.i(TAG, " == onOptionSuccess use TCP Nat period ="+mDataIns.getTcpNatOptionPeriod());
	    	    		alarmOption(mDataIns.getTcpNatOptionPeriod());
	    	    	}
	    	    	else if("udp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
	    	    	{
	    	    		MyLog.i(TAG, " == onOptionSuccess use UDP Nat period ="+mDataIns.getUdpNatOptionPeriod());
	    	    		alarmOption(mDataIns.getUdpNatOptionPeriod());
	    	    	}      		 
	    	    }
	    	    else
	    	    {
					// eApp versions below 400 use the fixed 360 s period; otherwise the configured
					// period is scaled by 60, so 5 gives 300.
					VersionUtil.ProductVersion eAppVersion = VersionUtil.getEAppVersion();
					MyLog.i(TAG, "eAppVersion = " + eAppVersion);
					// 4.0之前的eApp版本使用默认OPTION周期6分钟
					if ((null != eAppVersion)
							&& (eAppVersion.compareVersion(400) < 0)) {
						MyLog.i(TAG, " == eAppVersion less then 4.0, use default option period = "
								+ OPTION_INTERVAL_NORMAL);
						
						alarmOption(OPTION_INTERVAL_NORMAL);
					} else {
						alarmOption(mDataIns.getOptionPeriod()*60);
	    	    	}
	    	    }
	    	}

	    	
			// The video registered broadcast is sent on every success, periodic re-registers
			// included.
			Intent intent = new Intent("lte.trunk.tapp.action.EAPP_REGISTED");
			intent.putExtra("version",shortversion);
			intent.putExtra("module",
					"video");
			intent.putExtra("camerastatus", transSuccessInfo.isSupportCameraStatus());
            // SRTP counts as supported when the response says so, or when
            // SipCompatibilityManagement reports eApp at least 530 and 3GPP mode and the local
            // SRTP switch is on.
            boolean supportSrtp = false;
            if (((SipCompatibilityManagement.isEappVersionGe530())
                    && (SipCompatibilityManagement.is3GppMode())
                    && (null != mDataIns) && (mDataIns.getSrtpEncryptSwitch())) 
                    || transSuccessInfo.isSupportSrtp())
            {
                supportSrtp = true;
            }

            intent.putExtra("eappsupportsrtp", supportSrtp);
			intent.putExtra("rraability", transSuccessInfo.isSupportRraAbility());
			mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");	
			
			MyLog.i(TAG, "mIsPocAvaliable = "+ mIsPocAvaliable);
			// The poc registered broadcast goes out only when poc changes from unavailable to
			// available, and is followed by a dynamicscan OPTION.
			if (transSuccessInfo.isSupportPoc() && !mIsPocAvaliable )
			{
				 mIsPocAvaliable = true;
				 
				 MyLog.i(TAG, "register success,but include poc,so send broadcast");
				 intent = new Intent("lte.trunk.tapp.action.EAPP_REGISTED");
				 intent.setFlags(0x01000000);
				 intent.putExtra("version",shortversion);
				 intent.putExtra("module", "poc");
				 intent.putExtra("MDC_IS_SUPPORT_SFN", transSuccessInfo.isSupportMCPTT());
				 intent.putExtra("sessioncheck", transSuccessInfo.isSupportSessionCheck());
				 intent.putExtra("+g.altania.ISDNExpanding", transSuccessInfo.isSuportIsdnExpand());

                 if (((SipCompatibilityManagement.isEappVersionGe530())
                         && (SipCompatibilityManagement.is3GppMode())
                         && (null != mDataIns) && (mDataIns.getSrtpEncryptSwitch()))
                         || transSuccessInfo.isSupportSrtp())
                 {                 
                     intent.putExtra("eappsupportsrtp", true);
                 }
                 else
                 {                 
                     intent.putExtra("eappsupportsrtp", false);
                 }
				 
				 intent.putExtra("eappsupportpresetupsrtp",
						 transSuccessInfo.isSupportPreSetupSrtp());
				 
				 mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
				 
				 String info = "dynamicscan" + "=true";
				 // Routed through begintoSendOption, which queues it as START_DYNAMIC_SCAN_OPTION
				 // because the text contains dynamicscan.
				 begintoSendOption(info);
			}
			else if (  !transSuccessInfo.isSupportPoc() && mIsPocAvaliable )
			{
				 mIsPocAvaliable = false;			 
				 MyLog.i(TAG, "register success,but not include poc,so send broadcast");
				 
				 intent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
				 intent.setFlags(0x01000000);
				 intent.putExtra("version",shortversion);
				 intent.putExtra("module", "poc");
				 mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
			}
	    	
	    	// Success restarts the back-off table and sets REGISTED last, which notifies the
	    	// handler waiting on mLock.
	    	alarmRegister(REGISTERATION_INTERVAL_NORMAL);
	    	mReconnectPeriodIdx = 0;
	    	setRegistState(State.REGISTED);
	    }
	    
	    /**
	     * Writes null only when a version is stored, so repeated clears cause no writes.
	     */
	    private void clearEappVersion() {
	        if (mDataIns == null) {
	            return;
	        }
            if (!TextUtils.isEmpty(mDataIns.getEappVersion())) {
                mDataIns.writeEappVerToDC(null);
            }
        }
	    
	    private void increaseFailAccount()
	    {
	    	optionFailAccounts ++;
	    }
	    
	    private void resetFailAccount()
	    {
	    	optionFailAccounts = 0;
	    }
	    
		/**
		 * Resets the failure count and re-arms the OPTION heartbeat with the same period rules as
		 * registration success; alarmOption ignores the call when the period is unchanged. The NAT
		 * branch here checks only tcp and udp.
		 */
		public void onOptionSuccess()
		{			
	    	MyLog.i(TAG,"=====######onOptionSuccess");
	    	// 重置OPTION发送失败次数
	    	resetFailAccount();
	    	
	    	if(NetworkManager.isNAT())
	    	{
	    		MyLog.i(TAG,"=====######onOptionSuccess,using Nat option time");
	    		if("tcp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
	    		{
	    			MyLog.i(TAG, " == onOptionSuccess use TCP Nat period ="+mDataIns.getTcpNatOptionPeriod());
	    			alarmOption(mDataIns.getTcpNatOptionPeriod());
	    		}
	    		else if("udp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
	    		{
	    			MyLog.i(TAG, " == onOptionSuccess use UDP Nat period ="+mDataIns.getUdpNatOptionPeriod());
	    			alarmOption(mDataIns.getUdpNatOptionPeriod());
	    		}     		 
	    	}
	    	else
	    	{
	    		if (null != mDataIns) {
	    			MyLog.i(TAG,"=====######onOptionSuccess,using not Nat option time");
	    			VersionUtil.ProductVersion eAppVersion = VersionUtil.getEAppVersion();
	    			MyLog.i(TAG, "eAppVersion = " + eAppVersion);
	    			// 4.0之前的eApp版本使用默认OPTION周期6分钟
	    			if ((null != eAppVersion)
	    					&& (eAppVersion.compareVersion(400) < 0)) {
	    				MyLog.i(TAG, " == eAppVersion less then 4.0, use default option period = "
	    						+ OPTION_INTERVAL_NORMAL);

	    				alarmOption(OPTION_INTERVAL_NORMAL);
	    			} else {
	    				alarmOption(mDataIns.getOptionPeriod() * 60);
	    			}

	    		}
	    	}
	    		   	
	    	// Capability content is sent only until one OPTION succeeds.
	    	if(mIsNeedCapability)
	    		mIsNeedCapability = false;
		}

		public void onOptionFailure(int respCode)
		{
	    	MyLog.e(TAG ,"=====######onOptionFailure:" + respCode);
	    	// OPTION返回403时，和服务器重新注册
	    	if (403 == respCode)
            {
                MyLog.i(TAG , "==##option fail Code : " + respCode + ",restart to regist");
	    		// Further 403s within 5000 ms of the first are ignored, so one burst causes a
	    		// single re-register.
	    		if(isAlreadyRcvOption403)
	    		{
	    			
	    			MyLog.i(TAG , "==##option fail Code : " + respCode + ", already rcv before");
	    			return;
	    		}
	    		isAlreadyRcvOption403 = true;
	    		startOption403Timer(TIMEOUT_OPTION_CODE_403);
	    		reRegister();
				return;
            }
	    	processOptionFailure();
		}
		
		
		/**
		 * Marks both the service and poc unavailable without sending unregistered broadcasts,
		 * cancels the OPTION heartbeat, and queues a typed register with the option-fail marker,
		 * which skips the PDP wait.
		 */
		void reRegister()
		{
            //失败不会走上报不在线的流程
            mIsAvaliable = false;
            mIsPocAvaliable = false;            
            resetFailAccount();
            setRegistState(State.UNREGISTED);
            
            alarmOption(0);
            toRegister(REGISTER_BY_OPTION_REPORT_FAIL);
		}
		
        /**
         * Same steps as reRegister, but it also clears poc through setPocRegisterState and
         * broadcasts video and poc unregistered intents before re-registering.
         */
        void unregisterThenRegister()
        {
			resetFailAccount();
			setRegistState(State.UNREGISTED);
			setPocRegisterState(false);

			mIsAvaliable = false;

			MyLog.i(TAG, "==##option fail,to send ACTION_EAPP_UNREGISTED");
			
			Intent intent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
			intent.putExtra("module", "video");
			mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
			
			Intent intentpoc = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
			intentpoc.putExtra("module", "poc");
			mContext.sendBroadcast(intentpoc, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

			alarmOption(0);
			toRegister(REGISTER_BY_OPTION_REPORT_FAIL);
        }
		
		/**
		 * Counts a failed or timed-out OPTION. Below getOptionCount() failures it re-arms the
		 * OPTION heartbeat, and if the period is unchanged alarmOption returns, leaving the
		 * running heartbeat in place; at the limit it re-registers. With a count of 3, the first
		 * two failures reschedule and the third calls unregisterThenRegister.
		 */
		private void processOptionFailure(){
			increaseFailAccount();
			
			// mDataIns可能为null
			if (null == this.mDataIns) {
				return;
			}

			// 当重试机制未执行完毕时，直接在此进行重试操作，而非开启注册定时器。
			if (optionFailAccounts < this.mDataIns.getOptionCount()) {
				MyLog.i(TAG , "==##option fail times="
						+ optionFailAccounts + ",try to option again");

				// 判断是否为NAT 配网上，根据不同的协议启动不同时间的OPTION定时器
				if (NetworkManager.isNAT()) {
					if ("tcp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0])) {
						MyLog.i(
								TAG,
								" == onOptionFail use TCP Nat period ="
										+ mDataIns.getTcpNatOptionPeriod());
						alarmOption(mDataIns.getTcpNatOptionPeriod());
					} else if ("udp"
							.equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0])) {
						MyLog.i(
								TAG,
								" == onOptionFail use UDP Nat period ="
										+ mDataIns.getUdpNatOptionPeriod());
						alarmOption(mDataIns.getUdpNatOptionPeriod());
					}
				} else {
					MyLog.i(TAG,"==##option fail,using not Nat option time");
					// 4.0之前的eApp版本使用默认OPTION周期6分钟
					VersionUtil.ProductVersion eAppVersion = VersionUtil.getEAppVersion();
					MyLog.i(TAG, "eAppVersion = " + eAppVersion);
					if ((null != eAppVersion)
							&& (eAppVersion.compareVersion(400) < 0)) {
						MyLog.i(TAG, " == eAppVersion less then 4.0, use default option period = "
								+ OPTION_INTERVAL_NORMAL);

						alarmOption(OPTION_INTERVAL_NORMAL);
					} else {
						alarmOption(mDataIns.getOptionPeriod() * 60);
					}
				}
			} else {
				MyLog.i(TAG , "==##option fail times="
						+ optionFailAccounts + ",restart to regist");

				unregisterThenRegister();
			}
		}

		public void onOptionTimeout() {
			MyLog.e(TAG , "=====######onOptionTimeout");
			processOptionFailure();
		}
		
		
		public void onRegistrationFailure(Long registerCesq,int ErrorCode,int WarningCode)
		{
	        MyLog.e(TAG, "=====######onRegistrationFailure,FAILED");
	        MyLog.i(TAG, "onRegistrationFailure,ErrorCode = " + ErrorCode + " WarningCode = " + WarningCode);
	        // A 403 with warning 412 flips the SIP encryption switch and re-registers right away.
	        // Warning 387 sends a token notice and then falls through to normal failure handling.
	        // Every other path sets the CSeq to the failed one plus one and runs
	        // processRegistrationFailed.
	        if(ErrorCode == 403)
	        {
	        	if(WarningCode == 387)
	        	{
	        		accessTokenFailureSendNotification();
	        	}
	        	else if (WarningCode == 412)
	        	{	        		
	        		boolean switchStatus = mDataIns.getSipEncryptSwitch();
	        		mDataIns.setSipEncryptSwitch(!(switchStatus));
	        		reRegister();
	        		return;
	        	}
	        }
			// Keeps the CSeq advancing after a failure; for example, 4 becomes 5.
			loopRegisterCesq = registerCesq;
			loopRegisterCesq++;
	        
	        processRegistrationFailed();
		}
		
		public void onRegistrationTimeout()
		{
		    MyLog.i(TAG , "=====######registerManager, onRegistrationTimeout.");
		    processRegistrationFailed();
		}
		
		/**
		 * 
		 * [Summary]
		 *      注册失败处理
		 *
		 */
        private void processRegistrationFailed()
        {
	        if (mUa != null)
	        {
				// With tcp as the first transport, the UserAgent transport is stopped before the
				// retry is scheduled.
				if ("tcp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
				{
	                mUa.stopTrasport();
				}
	        }

            //停止定时发送OPTION，启动重新注册
			clearEappVersion();
            alarmOption(CANCEL_ALARM_TIMER);
            // Passes the failure interval, which alarmRegister turns into the next back-off step
            // from mReconnectPeriod.
            alarmRegister(REGISTERATION_INTERVAL_FAILED);
            setRegistState(State.UNREGISTED);
            setPocRegisterState(false);
            MyLog.i(TAG, "==##RegistrationFailed,to send ACTION_EAPP_UNREGISTED");

			Intent intent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
			intent.putExtra("module", "video");
			mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

			Intent intentpoc = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
			intentpoc.putExtra("module", "poc");
			mContext.sendBroadcast(intentpoc, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }
		
		public void onUnRegistrationFailure()
		{
			// Unregister failure and timeout are only logged; mState is not changed here, and the
			// handler's 5000 ms wait ends by timeout.
			MyLog.i(TAG , "=====######onUnRegistrationFailure , \u05e2\ufffd\ufffd\u02a7\ufffd\ufffd");
			
		}
		
		public void onUnRegistrationTimeout()
		{
			MyLog.i(TAG , "=====######onUnRegistrationTimeout\ufffd\ufffd\u05e2\ufffd\ufffd\u02b1");
			
		}
		
		boolean isRegistered()
		{
			// Reflects mIsAvaliable, which setRegistState and the success and re-register paths
			// maintain.
			return mIsAvaliable;
		}
        boolean isPocRegistered()
        {
            return mIsPocAvaliable;
        }
		
		/**
		 * [取消option定时器]
		 * @Param: 无
		 * @Return: 无
		 */	    
	    void resetOptionTimer()
	    {
	    	// 0 means cancel; alarmOption ignores it if the OPTION timer is already cancelled.
	    	alarmOption(0);
	    }
	    
	    
	    /**
	     * [取消registerTimer定时器]
	     * @Param: 无
	     * @Return: 无
	     */  
	    void resetRegisterTimer()
	    {
	        // 0 cancels both the back-off alarm and the register heartbeat, unless the last
	        // heartbeat period was already 0.
	        alarmRegister(0);
	    }
	    
		
		/**
		 * [触发注册前打开qos]
		 * @Param: 无
		 * @Return: 无
		 */	  	    
		void openQos()
		{
			MyLog.i(TAG, "Send OPEN_QOS");
			mHandler.removeMessages(OPEN_QOS);
			// Marks the PDP context as establishing before queueing, so a typed register arriving
			// meanwhile waits up to 300 ms; the handler clears the mark if openQos returns false.
			mUa.setPdpEstablishing(true);
			mHandler.sendEmptyMessage(OPEN_QOS);
		}
	    
	    boolean isNat()
	    {
	    	MyLog.i(TAG, "==isNat : " + mIsNat);
	    	return  mIsNat?true:false ;
	    }

	    private void setNatStatus(boolean isNat)
	    {
	    	MyLog.i(TAG, "==setNatStatus : " + isNat);
	    	mIsNat = true;
	    	MyLog.i(TAG, "==setNatStatus after: " + mIsNat);
	    }
	    
	    
	    /**
	     * Arms or cancels the OPTION heartbeat. The same period twice in a row is ignored, so an
	     * unchanged period keeps the current heartbeat running instead of restarting it. A
	     * positive period replaces any existing heartbeat, and zero or less cancels it.
	     */
	    private void alarmOption(int renew_time)
	    {   	   
	            	
	    	MyLog.i(TAG, "==alarmOption : " + renew_time);
	        
	        MyLog.i(TAG, "==alarmOption optionTime : " + optionTime);
            MyLog.i(TAG, "==alarmOption renew_time : " + renew_time);	 
            
            if(renew_time == optionTime)//防止相同时间多次设置
            {
            	MyLog.i(TAG,"the peried is same,not need register");
            	return;
            }   
            optionTime = renew_time;
	         
	         if (renew_time > 0)
	         {
	        	//比较OptionHeartTaskId是否存在	
		 		if(!TextUtils.isEmpty(OptionHeartTaskId))
		 		{			 				
		 				HeartBeatManager.getInstance(mContext).unregistHeartBeat(OptionHeartTaskId);
		 				OptionHeartTaskId = null; 
		 		}
		 		
		 		OptionHeartTaskId = HeartBeatManager.getInstance(mContext).registHeartbeat(new MyOptionHeartBeatListener(),renew_time); 
	         }
	         else
	         {
	             MyLog.i(TAG, "==##alarmOption,alarm canceled");
	 
	 			if(!TextUtils.isEmpty(OptionHeartTaskId))
	 			{
	 				HeartBeatManager.getInstance(mContext).unregistHeartBeat(OptionHeartTaskId);
	 				OptionHeartTaskId = null;
	 				
	 			}
	         }
	    }
	    
	    
	    /**
	     * Schedules re-registration. With the failure interval and back-off steps left, it sets a
	     * one-shot AlarmManager broadcast mReconnectPeriod[idx]*3000 ms ahead and drops the
	     * heartbeat. Otherwise a positive period replaces the alarm and heartbeat with a new
	     * heartbeat, and zero or less cancels both.
	     */
	    private void alarmRegister(int renew_time)
	    {
	    		    	
	    	MyLog.i(TAG, "==##alarmRegister, renew_time:" + renew_time);
	    	// The alarm intent is limited to the telephony package read from the TApp properties,
	    	// with the given default.
	    	String pkgName = IDevice.getTAppProperty(mContext, "eTelephonyPackageId", "lte.trunk.tapp.telephony");
	     	
	         Intent intent = new Intent(ACTION_REGISTERATION);
	         intent.setPackage(pkgName);
	         // Request code START_REGISTER and an identical intent give a matching PendingIntent
	         // on every call, so cancel below removes an alarm set earlier.
	         PendingIntent sender = PendingIntent.getBroadcast(mContext,
	         		START_REGISTER, intent, 0);		         
	         AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	         
	         // Example: the first failure sets an alarm 1*1000*3 = 3000 ms ahead and the 13th sets
	         // one 200*3000 = 600000 ms ahead; after that the index is 13, and failures use the
	         // 900 s heartbeat.
	         if (renew_time == REGISTERATION_INTERVAL_FAILED && mReconnectPeriodIdx < RECONNECT_MAX_TIMES)
	         {
                MyLog.i(TAG, "==##scheduleSipReconnect...mReconnectPeriodIdx="
                        + mReconnectPeriodIdx);
                if(am!=null)
                	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (mReconnectPeriod[mReconnectPeriodIdx] * 1000 * RECONNECT_PERIOD_VALUE), sender);
                
                mReconnectPeriodIdx++;
                // Reset so that a later normal period is not taken for a repeat.
                registerTime = -1;
                if(!TextUtils.isEmpty(RegisterHeartTaskId))
                {
                    HeartBeatManager.getInstance(mContext).unregistHeartBeat(RegisterHeartTaskId);
                    RegisterHeartTaskId = null;
                }                
                return;
	         }	
	         
	         
	    		MyLog.i(TAG, "==alarmRegister registerTime : " + registerTime);	 
	            MyLog.i(TAG, "==alarmRegister renew_time : " + renew_time);	
                
	         // A period equal to the last heartbeat period returns early and leaves the running
	         // heartbeat in place.
	         if(renew_time == registerTime)
	         {
	         	MyLog.i(TAG,"the peried is same,not need register");
	         	return;
	         }
                registerTime = renew_time;
 
	         if (renew_time > 0)
	         {         
	        	
		         // Any pending back-off alarm is cancelled, so only the heartbeat drives
		         // re-registration.
		         if(am!=null)
		         	am.cancel(sender);
		         
		         if(!TextUtils.isEmpty(RegisterHeartTaskId))
		         {
		             HeartBeatManager.getInstance(mContext).unregistHeartBeat(RegisterHeartTaskId);
		             RegisterHeartTaskId = null;
		         }		         
		         
		         RegisterHeartTaskId = HeartBeatManager.getInstance(mContext).registHeartbeat(new MyRegisterHeartBeatListener(),renew_time);
	         }
	         else
	         {
	             MyLog.i(TAG, "==##alarmRegister,alarm canceled");
		         
		         if(am!=null)
		        	am.cancel(sender);
		         
		         if(!TextUtils.isEmpty(RegisterHeartTaskId))
		         {
		         HeartBeatManager.getInstance(mContext).unregistHeartBeat(RegisterHeartTaskId);
		         RegisterHeartTaskId = null;
		         }
	         }
	     }
	    
	    /**
	     * Register heartbeat callback; broadcasts ACTION_REGISTERATION, which registerRecv turns
	     * into toRegister().
	     */
	    private class MyRegisterHeartBeatListener extends IHeartBeatListener.Stub
	    {
	    	public void timeout() throws RemoteException {
				MyLog.i("SIP", "ACTION_REGISTERATION");
				mContext.sendBroadcast(new Intent(ACTION_REGISTERATION),"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
	    		
	    	}
	    }
	    
	    /**
	     * OPTION heartbeat callback; registerRecv turns its broadcast into a periodic
	     * START_REOPTION.
	     */
	    private class MyOptionHeartBeatListener extends IHeartBeatListener.Stub
	    {
	    	public void timeout() throws RemoteException {
				MyLog.i("SIP", "ACTION_RESEND_OPTION");
				Intent intent = new Intent(ACTION_RESEND_OPTION);
				mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");	    		
	    	}
	    }
	    
	    /**
	     * 解注册广播
	     */
	    public void unregisterReceiver() {
            // Undoes the receiver registration made in the constructor.
            mContext.unregisterReceiver(registerRecv);
        }
	    
	    
	    /**
	     * [发送有变化的OPTION]
	     * @Param: String info
	     * @Return: 无
	     */
        void begintoSendOption(String callinfo)
        {
        	MyLog.i(TAG, "begintoSendOption for new info:" + callinfo);        	
        	
        	if(TappSmeUtils.isWorkInBtrunc())        	
        	{
        		MyLog.i(TAG, "current mode is btrunk, begintoSendOption do nothing");
        		return;        		
        	}
        	
        	// Routing is by substring. Text containing CellidReport or dynamicscan gets its own
        	// message code, and the handler treats both the same way. Anything else becomes a
        	// START_REOPTION with arg1 0, which sends the text unless capability content is
        	// pending.
        	if(callinfo.contains("CellidReport"))
        	{
        		mHandler.obtainMessage(START_CELL_ID_OPTION,callinfo).sendToTarget();
        	}
        	else if(callinfo.contains("dynamicscan"))
        	{
        		mHandler.obtainMessage(START_DYNAMIC_SCAN_OPTION,callinfo).sendToTarget();
        	}
        	else
        	{
        		mHandler.obtainMessage(START_REOPTION,callinfo).sendToTarget();
        	}
        	
        }
        
        /**
	     * [发送用户重定位根据PTZ信息发送oPTION]
	     * @Param: String PTZinfo
	     * @Return: UserAgent的发送结果，PTZinfo为null时返回null
	     */
        String begintoSendOptionReId(String PTZinfo)
        {
        	MyLog.i(TAG, "begintoSendOptionReId for new PTZ");
        	if(PTZinfo == null)
        	{
        		return null;
        	}
        	// Unlike the queued senders, this runs on the caller's thread, holding the UserAgent
        	// monitor so it does not interleave with handler work.
        	synchronized (mUa)
            {
                return mUa.begintoSendOptionReId(PTZinfo);
	        }
        }
        
        /**
	     * [发送有变化的POC定位OPTION]
	     * @Param: SipInfo sipInfo
	     * @Return: 无
	     */
        void begintoSendOptionforPoc(SipInfo sipInfo)
        {
        	// Queued, so it runs after earlier requests on the handler thread.
        	mHandler.obtainMessage(START_POC_OPTION, sipInfo).sendToTarget();
        }
		
		
        /**
	     * 
	     * [Summary]
	     *      发送加密OPTION，例如: isfromRemote="0"/"1"
	     * @param encryptAvailable
	     * 
	     */
		String begintoSendOptionforEncrypt(int encryptAvailable)
        {
			String encryptInfo = "";			
        	MyLog.i(TAG, "begintoSendOptionforEncrypt encryptAvailable=" + encryptAvailable);
        	synchronized (mUa)
            {
                // encryptAvailable 1 asks for encrypted info and any other value for unencrypted;
                // the send runs on the caller's thread under the UserAgent monitor, and the
                // UserAgent's result is returned.
                encryptInfo =
                    mUa.getEncryptInfo((encryptAvailable == 1 ? true : false));
                
                return mUa.begintoSendOptionforEncrypt(encryptInfo);
	        }
        }
	    
	
	    
	    /**
	     * 注册用户登录业务
	     */
	    private class MessageHandler extends Handler
	    {
	    	MessageHandler(Looper looper)
	    	{
	    		super(looper);
	    	}
	    	
	    	/**
	    	 * Handles one request at a time on the handler thread. Register and unregister then
	    	 * block this thread on mLock until the state leaves REGISTING or the timeout passes,
	    	 * so later queued messages wait behind them.
	    	 */
	    	public void handleMessage(Message msg)
	    	{	    		
	    		switch (msg.what)
	    		{
	    			case START_REGISTER:
	    				
	    			    MyLog.i(TAG , "==handleMessage START_REGISTER");

			    		synchronized(mUa)
			    		{
			    		    acquireWakeLock();

	    	            	// A register is periodic, reusing the Call-Id and CSeq, when the state
	    	            	// is not UNREGISTED and no type was given, or when already REGISTED
	    	            	// and the type is not a poc first-register type. For example, REGISTED
	    	            	// with +g.altania.video gives periodic, and UNREGISTED with no type
	    	            	// gives fresh.
	    	            	boolean isPeriodRegiste=true;
	    		    		if(mState.equals(State.UNREGISTED)){
	    		    			isPeriodRegiste = false;
	    		    		}
	    		    		 String registerType =(String) msg.obj;
	    		    	        // A typed request adds its feature types to the UserAgent: the
	    		    	        // known combined strings map to fixed sets, and other strings are
	    		    	        // split on ';', except the option-fail marker, which adds nothing.
	    		    	        if (registerType != null)
                            {
                                isPeriodRegiste = false;
                                if (registerType.equalsIgnoreCase("+g.altania.video;+g.altania.rra-ability"))
                                {
                                    mUa.addTypes("+g.altania.video");
                                    mUa.addTypes("+g.altania.rra-ability");
                                }
                                else if (registerType.equalsIgnoreCase("+g.altania.voip;+g.altania.video;+g.altania.rra-ability"))
                                {
                                    mUa.addTypes("+g.altania.video");
                                    mUa.addTypes("+g.altania.voip");
                                    mUa.addTypes("+g.altania.rra-ability");
                                }
                                else if (registerType.equalsIgnoreCase("+g.altania.voip;+g.altania.video"))
                                {
                                    mUa.addTypes("+g.altania.video");
                                    mUa.addTypes("+g.altania.voip");
                                }
                                else if("+g.3gpp.mcptt;+g.poc.multicast".equalsIgnoreCase(registerType))
                                {
                                    //同播注册，单注册
                                    mUa.addTypes("+g.3gpp.mcptt");
                                    mUa.addTypes("+g.poc.multicast");
                                }
		    		    		else 
		    		    		{
                                    if (!REGISTER_BY_OPTION_REPORT_FAIL
                                            .equalsIgnoreCase(registerType))
                                    {
                                        String[] registerTypeArr = null;
                                        registerTypeArr = registerType.split(";");

                                        for(String type: registerTypeArr)
                                        {
                                            mUa.addTypes(type);
                                        }
		    		    		    }
		    		    		 }
		    		    		
		    		    		 // The SRTP tag is re-evaluated on every typed register, and the
		    		    		 // e2ee tag below on every register.
		    		    		 if (mUa.getSrtpEncryptSwitch() == true)
		                        {
		                            mUa.addTypes("+g.altania.srtp");
		                        }
		                        else
		                        {
		                            mUa.removeTypes("+g.altania.srtp");
		                        }
		    		    		 
		    		    		if(mState.equals(State.REGISTED))
		    		    		{
		    		    			if(!isPocFirstRegister(registerType))
		    		    				isPeriodRegiste = true;
		    		    		}
	    	                }

	    			    	if(KdcEncryptAdapter.getInstance().isAvailable()){
	    			    		MyLog.i(TAG, "KDC add e2ee ability");
	    			    		mUa.addTypes("+g.altania.e2ee");
	    			    	}else {
	    			    		mUa.removeTypes("+g.altania.e2ee");
	    			    	}

	    		    		boolean resultReg = startRegister(isPeriodRegiste,loopRegisterCesq);
	    					
	    					if(resultReg == false)
	    					{
	    						// After a failed send, back-off is scheduled only if the UserAgent
	    						// still holds feature flags.
	    						if(mUa.getFlagsize()!=0){
	    							MyLog.i(TAG, "== getFlagsize != 0,so retry register");
	    					    	alarmRegister(REGISTERATION_INTERVAL_FAILED);
	    						}
	    				       setRegistState(State.UNREGISTED);
	    				       clearEappVersion();
	    				       releaseWakeLock();
	    				          
	    						  return;  
	    					}

	    					releaseWakeLock();
			    		}
	    				
	    				synchronized (mLock)
	    				{
	    				    MyLog.i(TAG, "now mState = " + String.valueOf(mState));
	    				    
	    					// REGISTING here means the REGISTER was sent, so the thread waits up
	    					// to 31000 ms for a success, failure or timeout callback to change the
	    					// state; if the callback already ran, this check skips the wait.
	    					if(mState.equals(State.REGISTING))
	    					{	 
	    						MyLog.i(TAG, "==handleMessage START_REGISTER start wait.");
	    						try
	    		        		{
	    							mLock.wait(31000);
	    		        		}
	    		         	    catch (InterruptedException exp)
	    		         	    {
	    		         	        MyLog.e(TAG, "==handleMessage START_REGISTER occur an exception " + exp.toString());	    		         	    	
	    		         	    }
	    					}		
	    				}
	    				
	    				MyLog.i(TAG, "==START_REGISTER done");
	    				break;
	    			case START_UNREGISTER:  
	    			    MyLog.i(TAG , "==handleMessage START_UNREGISTER");
	    			    
	    			    synchronized(mUa)
	    			    {
	    			        // msg.obj holds an Integer, which toUnRegister(int) always puts there.
	    			        int unregisterReason = (Integer) msg.obj;
	    			        acquireWakeLock();

	    			        //停止定时发送OPTION和重新注册
	    			        alarmRegister(CANCEL_ALARM_TIMER);
	    			        alarmOption(CANCEL_ALARM_TIMER);
							clearEappVersion();
							// Any in-flight REGISTER is stopped before the unregister is sent.
							mUa.registerTerminate();
	    			        boolean resultUnreg = startUnRegister(unregisterReason);
	    					if(resultUnreg == false)
	    					{
	    						// Even when the unregister cannot be sent, local state is cleared
	    						// and poc is reported offline.
	    						setRegistState(State.UNREGISTED);
	    			            mUa.clearFlags();
	    			            //当前网络状态 是否是NAT
	    			    		setNatStatus(false);
	    			    		mIsPocAvaliable = false;
	    			    		//poc不在线额外发送EAPP_UNREGISTED消息
	    			    		MyLog.i(TAG, "to unregister,so send ACTION_EAPP_UNREGISTED broadcast");
	    			    		Intent intent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
	    			    		intent.putExtra("module", "poc");
	    			    		mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
	    			            releaseWakeLock();
	    						return; 
	    					}
	    					
	    		            //解注册发送后清除标记
	    		            mUa.clearFlags();
	    		            //当前网络状态 是否是NAT
	    		    		setNatStatus(false);
	    		    		mIsPocAvaliable = false;
	    		    		//poc不在线额外发送EAPP_UNREGISTED消息
	    		    		MyLog.i(TAG, "to unregister,so send ACTION_EAPP_UNREGISTED broadcast");
	    		    		Intent intent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
	    		    		intent.putExtra("module", "poc");
	    		    		mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
	    		            releaseWakeLock();
	    			    }	    				
	    				
	    				synchronized (mLock)
	    				{
	    				    MyLog.i(TAG, "now mState = " + String.valueOf(mState));
	    				    
	    					// Waits at most 5000 ms for the unregister outcome;
	    					// onRegistrationSuccess with a non-positive expiry sets UNREGISTED,
	    					// which wakes this wait.
	    					if(mState.equals(State.REGISTING))
	    					{
	    						MyLog.i(TAG, "==handleMessage START_UNREGISTER start wait.");
	    						try
	    		        		{
	    							mLock.wait(5000);
	    		        		}
	    		         	    catch (InterruptedException exp)
	    		         	    {
	    		         	        MyLog.e(TAG, "==handleMessage START_UNREGISTER occur an exception " + exp.toString());	    		         	    	
	    		         	    }		
	    					}		
	    				}
	    				
	    				MyLog.i(TAG, "==START_UNREGISTER done");
	    				break;
	    			case START_REOPTION:	    			
	            		
	    				MyLog.i(TAG , "==handleMessage START_REOPTION");
	    				
	    			    synchronized(mUa)
	                    {
                            acquireWakeLock();

                            String ptzInfo = (String)msg.obj;
                            
                            boolean relationId = false;
                            // Periodic OPTIONs from the heartbeat carry relationId true; those
                            // queued by begintoSendOption carry false.
                            if (msg.arg1 == START_REOPTION_ID)
                            {
                                relationId = true;
                            }
                            // Content priority: capability content first, then the text in the
                            // message, then the UserAgent's current call info.
                            if(mIsNeedCapability || (msg.arg1 == START_CAPABILITY_OPTION_ID))
                            {
                                String callinfo = parseFmtInfo();                        
                                mUa.begintoSendOption(callinfo,relationId);
                            }
                            else
                            {
                            	if(ptzInfo != null)
                           		{
                            		mUa.begintoSendOption(ptzInfo,relationId);
                           		}
                            	else
                            	{
                            	  mUa.begintoSendOption(mUa.getCallInfo(),relationId);
                            	}
                            }
                            
                            releaseWakeLock();
	                    }
	    			    break;
	    			case START_UNREGISTERONEMODLE:	    				            		
	            		
	    				MyLog.i(TAG , "==handleMessage START_UNREGISTERONEMODLE");
	    				
	    			    synchronized(mUa)
	    			    {
	                        acquireWakeLock();

	    			    	String registerType =(String) msg.obj;
	    			    	if (registerType == null)
	    			    	{
	    			    	    releaseWakeLock();
	    			    	    return;
	    			    	}
	    			    		    			    	
	    			    	// Removing voip;video together: if poc stays registered, video is
	    			    	// removed too and a combined kickoff OPTION informs the server;
	    			    	// otherwise the whole registration is torn down.
	    			    	if(registerType.equalsIgnoreCase("+g.altania.voip" + ";" + "+g.altania.video"))
	    			    	{
	    			    		if(mUa.removeTypes("+g.altania.voip"))
	    			    		{
                                    if (mUa.ishasTypes("+g.poc.talkburst"))
                                    {
                                        mUa.removeTypes("+g.altania.video");
                                        String kickofftype = "voip_kickoff" + "," + "video_kickoff";
                                        String callinfo = parsekickoffInfo(kickofftype);
                                        //发送内容:"<witen:tun>;type=voip_kickoff,video_kickoff"
                                        mUa.begintoSendOption(callinfo,false);
                                        releaseWakeLock();
                                    }
	    			    		    else
	    			    		    {
                                    // voip is put back before the full unregister and is removed
                                    // again, together with video, afterwards.
                                    mUa.addTypes("+g.altania.voip");
    			    				//停止定时发送OPTION和重新注册
    		    					alarmRegister(CANCEL_ALARM_TIMER);
    		    			        alarmOption(CANCEL_ALARM_TIMER);
    		    			        clearEappVersion();
    		    			        mUa.registerTerminate();
                                    startUnRegister(0);
	    		    				setRegistState(State.UNREGISTED);   
	    		    	            mUa.removeTypes("+g.altania.voip");    
	    			    			mUa.removeTypes("+g.altania.video");	 			    			
	    			    			//当前网络状态 是否是NAT
	    			    			setNatStatus(false);
	    			    			releaseWakeLock();
	    			    		    }
	    			    		}
	    			    		else
	    			    		{
    	    			    		releaseWakeLock();
	    			    		}
	    			    	}
	    			    	else
	    			    	{
	    			    		// A false result from removeTypes means nothing was removed, so
	    			    		// only the wake lock is released.
	    			    		if(mUa.removeTypes(registerType))
	    			    		{	    			    		    
	    			    		    // With no flags left after the removal, the whole registration
	    			    		    // is unregistered; otherwise a kickoff OPTION for that type is
	    			    		    // sent.
	    			    		    if (mUa.getFlagsize() == 0)
	    			    		    {
    	    		    	            mUa.addTypes(registerType);
	    			    				//停止定时发送OPTION和重新注册
	    		    					alarmRegister(CANCEL_ALARM_TIMER);
	    		    			        alarmOption(CANCEL_ALARM_TIMER);
	    		    			        clearEappVersion();
	    		    			        mUa.registerTerminate();
                                        startUnRegister(0);
                                        setRegistState(State.UNREGISTED);
                                        mUa.removeTypes(registerType);
                                        //当前网络状态 是否是NAT
                                        setNatStatus(false);
                                        //poc不在线
                                        mIsPocAvaliable = false;
                                        //poc不在线额外发送EAPP_UNREGISTED消息
                                        MyLog.i(TAG, "to unregister,so send ACTION_EAPP_UNREGISTED broadcast");
                                        Intent registerintent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
                                        registerintent.putExtra("module", "poc");
                                        mContext.sendBroadcast(registerintent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                                        releaseWakeLock();
	    			    		    }
	    			    		    else
	    			    		    {
	    			    		        // Only voip, video and talkburst have a kickoff OPTION;
	    			    		        // any other removed type is dropped locally without a
	    			    		        // message.
	    			    		        if (registerType.equalsIgnoreCase("+g.altania.voip"))
	    			    		        {
	    			    		            String kickofftype = "voip_kickoff";
	    			    		            String callinfo = parsekickoffInfo(kickofftype);
	    			    		            mUa.begintoSendOption(callinfo,false);
	    			    		        }
	    			    		        else if (registerType.equalsIgnoreCase("+g.altania.video"))
	    			    		        {
	    			    		            String kickofftype = "video_kickoff";
	    			    		            String callinfo = parsekickoffInfo(kickofftype);
	    			    		            mUa.begintoSendOption(callinfo,false);
	    			    		        }
	    			    		        else if (registerType.equalsIgnoreCase("+g.poc.talkburst"))
	    			    		        {
	    			    		            String kickofftype = "poc_kickoff";
	    			    		            String callinfo = parsekickoffInfo(kickofftype);
	    			    		            mUa.begintoSendOption(callinfo,false);	    		    			    			    		    
	    		    			            //poc不在线额外发送EAPP_UNREGISTED消息
	    		    			            MyLog.i(TAG, "to unregister poc ,so send ACTION_EAPP_UNREGISTED broadcast");
	    		    			            Intent registerintent = new Intent("lte.trunk.tapp.action.EAPP_UNREGISTED");
	    		    			            registerintent.putExtra("module", "poc");
	    		    			            mContext.sendBroadcast(registerintent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");	    			    		    
	    			    		        }
	    	    			            releaseWakeLock();
	    			    		    }	    			    		    
	    			    		}
	    			    		else
	    			    		{
	        			    		releaseWakeLock();
	    			    		}
	    			    	}
	    			    }
	    			    break;
	    			case START_POC_OPTION:
	    				MyLog.i(TAG , "==handleMessage START_POC_OPTION");

		    			SipInfo sipInfo = (SipInfo)msg.obj;	

		    			// Poc location OPTIONs are sent without taking the wake lock.
		    			synchronized(mUa)
	                    {	                    
	                        mUa.begintoSendOptionforPoc(sipInfo);
	                        
	                    }
	    			    break;
					case START_CELL_ID_OPTION:
					case START_DYNAMIC_SCAN_OPTION:
						MyLog.i(TAG , "==handleMessage START_CELL_ID_OPTION or START_DYNAMIC_SCAN_OPTION");
						
						synchronized(mUa)
						{
                            acquireWakeLock();
                            String tapptype = (String)msg.obj;
                            
                            // A null text sends nothing.
                            if(tapptype != null)
                            {
                                mUa.begintoSendOption(tapptype,false);
                            }
                            releaseWakeLock();
						}
						break;
					case OPEN_QOS:
	        		    MyLog.i(TAG , "==handleMessage OPEN_QOS Start");
						// Runs on the handler thread, so QoS setup comes before any START_REGISTER
						// queued after it.
						boolean reslut = mUa.openQos();
						if (reslut == false)
						{
							MyLog.i(TAG, "openQos() return flase,consider PdpContextManager as Establish QOS finished");
							// Clearing the flag stops toRegister(String) from waiting on a PDP
							// setup that is not in progress.
							mUa.setPdpEstablishing(false);
						}
	        		    break;
	        		 default:
	        			 MyLog.e(TAG , "==handleMessage unknow message,what=" + msg.what);		        		 		        			 
	    			
	    		}	    		
	    		
	    		
	    	}
	    }
	    
	    void setPocRegisterState(Boolean state)
	    {
	    	MyLog.i(TAG , " POC RegistState change to:" + state);
	    	mIsPocAvaliable = state;
	    }

		public SipServiceData getDataInsObject() {
			return mDataIns;
		}

		/**
		 * Lets callers reset or seed the consecutive OPTION failure count that
		 * processOptionFailure compares with its limit.
		 */
		public void setOptionFailAccounts(int optionFailAccounts) {
			this.optionFailAccounts = optionFailAccounts;
		}

		public int getOptionFailAccounts() {
			return optionFailAccounts;
		}

	    boolean sfnReportLocation(List<String> mSaidLists, String groupId, LocationConfigInfo locationConfigInfo)
	    {
	    	MyLog.i(TAG, "report location information");
	    	// Runs on the caller's thread under the UserAgent monitor, alongside handler work.
	    	synchronized(mUa)     
			{
	    		return mUa.sfnReportLocation(mSaidLists, groupId, locationConfigInfo);			 	    		
			}	
	    }
	    
	    /**
	     * Sole writer of mState. A repeat of the current state returns without notifying. REGISTED
	     * and UNREGISTED also set mIsAvaliable and notify mLock, waking the handler thread if it
	     * is waiting after a register or unregister; REGISTING notifies nobody.
	     */
	    private void setRegistState(State newState)
	    {
	        if (newState == mState)
	        {
	            MyLog.i(TAG, "setRegistState, same state[" + mState + "]");
	            return;
	        }
	        
	        MyLog.i(TAG, "RegistState change:[" + mState + "]>>>[" + newState + "]");
	        mState = newState;
	        
	        if(newState.equals(State.REGISTED))
	        {
	        	mIsAvaliable = true;
	        	synchronized(mLock)
            	{	
            		mLock.notify();
            	}
	        }
	            
	        
	        if(newState.equals(State.UNREGISTED))
	        {
	        	mIsAvaliable = false;
	        	synchronized(mLock)
            	{	
            		mLock.notify();
            	}
	        }
	    }
	    
	    /**
	     * Starts the 403 guard window. The argument goes to Timer.schedule as a delay in
	     * milliseconds, 5000 from onOptionFailure, and a new Timer is created each time after the
	     * previous one is cancelled.
	     */
	    private void startOption403Timer(int microseconds)
	    {
	    	synchronized(timeTashLock)  
		    {
	    		if (mTimer != null) {
					mTimer.cancel();
				}
				
				mTimer = new Timer(OPTION_CODE_403_TIMER);
				
				mTimerTask = new TimerTask(){ 
		            public void run() { 
						MyLog.i("SIP", "startOption403Timer TimeOut");
						// Runs on the Timer thread; after it, the next 403 triggers a re-register
						// again.
						isAlreadyRcvOption403 = false;
		            }
		        };
		        MyLog.i("SIP", "startOption403Timer:" + OPTION_CODE_403_TIMER);
				mTimer.schedule(mTimerTask, microseconds);
		    }
	    }
	    /**
	     * Broadcasts a token notice for the SIP module; sent on a 403 register response with
	     * warning 387.
	     */
	    private void accessTokenFailureSendNotification()
	    {
		   Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");

		   intent.putExtra("AASTokenType", "1");//token过期类型； 0 ：过期 ； 1：无效。
		   intent.putExtra("ModuleType", "SIP");//token过期类型模块；SIP：SIP类型；NETMGR：NETMGR类型；
		   mContext.sendBroadcast(intent,"lte.trunk.permission.SEND_TAPP_BROADCAST");
		   MyLog.i(TAG, "accessTokenFailureSendNotification");
	    }
}
