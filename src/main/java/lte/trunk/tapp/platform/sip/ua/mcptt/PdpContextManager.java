/*
 * Sets up and tears down a dedicated PDP bearer with QoS for SIP signalling, using one of two
 * paths. The direct path calls TmoManager to allocate a context, define its TFT and QoS, and
 * activate it. The platform path makes a single PDPManager openQoS or closeQoS call. Public
 * methods only store the target server, port and protocol under LockObject and post a message. All
 * bearer work then runs on one HandlerThread, created lazily by init, so requests run in the order
 * they were posted. On the direct path a failed open schedules a java.util.Timer whose delays grow
 * through TIMER_LENGTH; each timeout posts the open again, for up to MaxRetry attempts.
 */
package lte.trunk.tapp.platform.sip.ua.mcptt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.pdp.PDPManager;
import lte.trunk.tapp.platform.sip.IPdpContextListener;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.PDPQOSParams;
import lte.trunk.terminal.tmo.PDPTFTParams;
import lte.trunk.terminal.tmo.TmoManager;

public class PdpContextManager {

	private static final String TAG = "PdpContextManager";
	
	/**
	 * QCI requested by openNewQoS through getQOSParam; the platform path passes the caller's qCI
	 * instead.
	 */
	public static final int POC_SIP_REGISTER_QOS_QCI = 69;			//poc sip信令QCI
	public static final int WITTEN_SIP_REGISTER_QOS_QCI = 5;		//其他信令QCI
	/**
	 * Type id handed to PDPManager; the platform close message uses this fixed value rather than
	 * anything from the stored parameters.
	 */
	private static final int TYPE_SIP_SERVER_QOS = 4;				//poc 信令对应四路QOS
	
	//-----------------------------------------
	private static final int DIRECTION = 3;
	/**
	 * Written into the TFT as its packet filter identifier.
	 */
	private static final int POC_SIP_REGISTER_QOS_TYPE = 15;				//PDP Context和5路QOS通道相关设置
	private static final int nEvaluatioPrecedenceIndex = 100; 
	private static final int PROTOCOLNUMBER = 17; //UDP
	/**
	 * Default protocol number in the TFT, replaced by PROTO_TCP when ProtoMod is "1".
	 */
	private static final int PROTO_UDP = 17; //UDP
	private static final int PROTO_TCP = 6; //TCP
	/**
	 * All-ones mask, so the filter matches only the single server address.
	 */
	private static final String SUBNETMASK = "255.255.255.255";
	//-----------------------------------------
	private static final int MESSAGE_OPEN_QOS = 0x01;											//打开新的QOS通道
	private static final int MESSAGE_CLOSE_QOS = 0x02;											//关闭旧的QOS通道
	private static final int MESSAGE_PDP_ESTABLISH_TIMEOUT = 0x03;								//PDP建立超时
	private static final int MESSAGE_OPEN_QOS_USE_PLATFORM_INTERFACE = 0x04;					//使用平台接口建立QOS
	private static final int MESSAGE_CLOSE_QOS_USE_PLATFORM_INTERFACE = 0x05;					//使用平台接口关闭QOS
	/**
	 * Created lazily by init; the close methods return without posting if either this or mHandler
	 * is still null.
	 */
	private HandlerThread mThread;
	private Handler mHandler;
	//----------------------定时器参数相关设置-------------------------
	private static final int[]	TIMER_LENGTH = new int[]{3000,5000,10000,30000,60000};			//定时器参数
	/**
	 * Number of retry timers allowed per openQoS call; after the fifth failure no timer is
	 * scheduled until resetPdpFailureTimer zeroes the count.
	 */
	private static final int MaxRetry = 5;		
	/**
	 * Index into mTimer, mTimerTask and mTimerName; those arrays have one element, so only index 0
	 * is valid.
	 */
	private final int Pdp_TIMER_ID = 0x00;
	/**
	 * Also used as the Timer thread name; the TimerTask checks the running thread's name against
	 * it before posting a timeout.
	 */
	private final String PDP_ESTABLISHE_TIMER_NAME = "Pdp_Retry_Timer";
	private final String[] mTimerName = new String[] {PDP_ESTABLISHE_TIMER_NAME};				//定时器名称
	
	private int mFailureTimes = 0;
	private Timer[] mTimer = new Timer[]{null};													//系统普通定时器
	private TimerTask[] mTimerTask = new TimerTask[]{null};										//系统普通定时器Task
	//----------------------------------------------------------------
	private final Object LockObject = new Object();
	
	/**
	 * Context id from allocatePDPContext, with -1 meaning none. needConnect and openNewQoS treat
	 * only values above 0 as an existing context, while closeExistQos rejects only negative ids.
	 */
	private int mCcid = -1;																		//记录当前平台接口设定PDP通道ID
	/**
	 * Set true after openNewQoS activates a context, and false whenever a build fails or
	 * closeExistQos runs.
	 */
	private boolean pdpEstablishFlag = false;                                                   //记录当前PDP通道状态是否设定成功
	
	/**
	 * Target of the latest open request, or null after a close request. It is written on caller
	 * threads and read on the handler and timer threads, hence the LockObject accessors.
	 */
	private QosConnParams mQosConnParams = null;
	/**
	 * Set by callers through setPdpEstablishing and cleared by openNewQoSUsePlatformInterFace once
	 * its open call returns.
	 */
	private boolean isPdpEstablishing = false;													//记录当前PDP是否正在建立
	private final Object LockPdpEstablishingObject = new Object();								//当前PDP正在建立操作锁
	private IPdpContextListener mListener = null;
	
	/**
	 * Holds one open request. ServerPort is a decimal string parsed with Integer.valueOf; ProtoMod
	 * "1" means TCP and "0" means UDP.
	 */
	private static class QosConnParams {

		String ServerIp = null;
		String ServerPort = null;
		String ProtoMod = null;
		int QCI = -1;
		private QosConnParams(String ServerIp, String ServerPort, String ProtoMod, int qCI){
			this.ServerIp = ServerIp;
			this.ServerPort = ServerPort;
			this.ProtoMod = ProtoMod;
			QCI = qCI;
		}
	}			
	//----------------------------------------------------------------
	public PdpContextManager() {
		super();
	}

	/**
	 * Swaps in the whole object under the lock, so a reader sees either the old request or the new
	 * one, never a mix of fields.
	 */
	private void setQosConnParams(QosConnParams ConnParams){
		synchronized (LockObject) {
			mQosConnParams = ConnParams;
		}
	}
	
	private QosConnParams getQosConnParams(){
		synchronized (LockObject) {
			return mQosConnParams;
		}
	}
	/**
	 * 初始化PDP通道接口
	 */
	public boolean openQoS(String serverIp, String serverPort, String protoMod,int qCI){
		/**
		 * StartProcess
		 * 1.检查是否需要关闭一次PDP
		 * 2.发送消息打开一次PDP
		 */
		MyLog.i(TAG, "openQos");
		if(mThread == null || mHandler == null){
			init();
		}
		// needConnect may itself post a close message before returning true, so that close is
		// queued ahead of the open posted below and runs first.
		if(needConnect(serverIp, serverPort, protoMod)){
			//如果需要建立PDP通道，则先重置PDP失败定时器。
			MyLog.i(TAG, "openQos: needConnect is ture, Try to build");
			// A new target restarts the retry budget and cancels any retry timer still pending for
			// the old target.
			resetPdpFailureTimer();
			QosConnParams tempParams = new QosConnParams(serverIp, serverPort, protoMod, qCI);
			setQosConnParams(tempParams);
			// The build happens later on the handler thread, so true here only means a build was
			// queued, not that it succeeded.
			mHandler.obtainMessage(MESSAGE_OPEN_QOS).sendToTarget();
			return true;
		} else {
			// Reached when the same target already has an active context.
			return false;
		}
	}
	
	/**
	 * 释放QOS
	 */
	private void closeQos(){
		MyLog.i(TAG, "closeQos");
		if(mThread == null || mHandler == null){
			MyLog.e(TAG, "closeQos: TDPdpContextManager is not inited!");
			return;
		}
		mHandler.obtainMessage(MESSAGE_CLOSE_QOS).sendToTarget();
		// Cleared after posting, so a queued open or a retry timeout that runs later finds null
		// and skips the build.
		setQosConnParams(null);
	}
	
	/**
	 * 初始化PDP通道接口 使用平台接口
	 */
	public boolean openQoSUsePlatformInterFace(String serverIp, String serverPort, String protoMod,int qCI){
		MyLog.i(TAG, "openQoSUsePlatformInterFace");
		if(mThread == null || mHandler == null){
			init();
		}
		// Unlike openQoS, this path makes no needConnect check and posts an open on every call.
		QosConnParams tempParams = new QosConnParams(serverIp, serverPort, protoMod, qCI);
		setQosConnParams(tempParams);
		mHandler.obtainMessage(MESSAGE_OPEN_QOS_USE_PLATFORM_INTERFACE).sendToTarget();
		return true;
	}
	
	/**
	 * 释放QOS
	 */
	public void closeQosUsePlatformInterFace(){
		MyLog.i(TAG, "closeQosUsePlatformInterFace");
		if(mThread == null || mHandler == null){
			MyLog.e(TAG, "closeQosUsePlatformInterFace: TDPdpContextManager is not inited!");
			return;
		}
		mHandler.obtainMessage(MESSAGE_CLOSE_QOS_USE_PLATFORM_INTERFACE).sendToTarget();
		setQosConnParams(null);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		MyLog.i(TAG, "PdpContextManager init...");
		if(mThread == null){
			mThread = new HandlerThread("PdpContextManager-thread");
			mThread.start();
		}
		if(mHandler == null){
			// Bound to the worker looper, so every TmoManager and PDPManager call and each
			// timer-triggered retry runs serially on one thread.
			mHandler = new Handler(mThread.getLooper()){

				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case MESSAGE_OPEN_QOS: {
						MyLog.d(TAG, "handleMessage: MESSAGE_OPEN_QOS");
						QosConnParams tempConnParams = getQosConnParams();
						// A null value means a close came after this open was queued, so nothing
						// is built.
						if(tempConnParams != null) {
							// A failure schedules a delayed MESSAGE_PDP_ESTABLISH_TIMEOUT, which
							// posts this open again. The loop ends on success or when MaxRetry is
							// reached.
							if(!openNewQoS(tempConnParams)) {
								//PDP通道建立失败，开启失败定时器进行重新建立PDP
								startPdpFailureTimer();
							}
						}
						break;
					}
					case MESSAGE_PDP_ESTABLISH_TIMEOUT: {
						//PDP通道建立过程定时器超时
						MyLog.d(TAG, "handleMessage: MESSAGE_PDP_ESTABLISH_TIMEOUT");
						retryQosConnAfterFailure();
						break;
					}
					case MESSAGE_CLOSE_QOS:{
						MyLog.d(TAG, "handleMessage: MESSAGE_CLOSE_QOS");
						// Closes whatever mCcid holds when the message runs, not when it was
						// posted.
						closeExistQos(mCcid);
						break;
					}
					case MESSAGE_OPEN_QOS_USE_PLATFORM_INTERFACE:{//使用平台接口
						QosConnParams tmpConnParams = getQosConnParams();
						openNewQoSUsePlatformInterFace(tmpConnParams);
						break;
					}
					case MESSAGE_CLOSE_QOS_USE_PLATFORM_INTERFACE: {
						closeExistQosUsePlatformInterFace(TYPE_SIP_SERVER_QOS);
						break;
					}
					default:{
						MyLog.d(TAG, "handleMessage: unhandled Message = " + msg);
						break;
					}
	                }
				}

			};
		}
	}

	
	/**
	 * 打开新的QOS
	 * @param mQosConnParams 新的地址、端口号和协议
	 */
	private boolean openNewQoS(QosConnParams mQosConnParams){
		boolean isSuccess = false;
		// Any leftover context is torn down before allocating, so mCcid tracks at most one
		// context.
		if (mCcid > 0) {
			MyLog.i(TAG, "openNewQoS: pdp exited,deactive and delete it firstly. mCcid = "+ mCcid);
			closeExistQos(mCcid);
		}
		if(TmoManager.getDefault() == null) {
			MyLog.e(TAG, "openNewQoS: tmoManager == null");
			return false;
		} else {
			try {
				// On an exception mCcid keeps its previous value, and the check below stops only a
				// negative one.
				mCcid = TmoManager.getDefault().allocatePDPContext();
				MyLog.i(TAG, "openNewQoS: pdp_ccid = " + mCcid);
			} catch (Exception e) {
				MyLog.e(TAG, "openNewQoS: call TmoManager.allocatePDPContext exception", e);
			}
			
			if (mCcid < 0) {
				MyLog.e(TAG, "openNewQoS: allocatePDPContext fail,ccid = "+ mCcid);
				return false;
			}
		}
		// Builds the traffic filter from the server address with a full mask, and a source port
		// range of exactly the server port on both ends.
		PDPTFTParams pdp = new PDPTFTParams();
		pdp.packetFilterIdentifier = POC_SIP_REGISTER_QOS_TYPE;
		pdp.evaluatioPrecedenceIndex = nEvaluatioPrecedenceIndex;
		pdp.protocolNumber = PROTO_UDP;
		pdp.subnetMask = SUBNETMASK;
		pdp.address = mQosConnParams.ServerIp;
		pdp.direction = DIRECTION;
		pdp.lowSourcePort = Integer.valueOf(mQosConnParams.ServerPort);
		pdp.highSourcePort = Integer.valueOf(mQosConnParams.ServerPort);
		// Any ProtoMod other than "1" or "0" leaves the UDP default set above.
		if("1".equalsIgnoreCase(mQosConnParams.ProtoMod))
			pdp.protocolNumber = PROTO_TCP;
		else if("0".equalsIgnoreCase(mQosConnParams.ProtoMod))
			pdp.protocolNumber = PROTO_UDP;

		MyLog.i(TAG, "openNewQoS: pdp.packetFilterIdentifier = "+ pdp.packetFilterIdentifier+ " pdp.evaluatioPrecedenceIndex = "+ pdp.evaluatioPrecedenceIndex);
		MyLog.i(TAG, "openNewQoS: pdp.protocolNumber = " + pdp.protocolNumber);
		
		// Only qCI is set; the rate fields logged below keep the defaults of a new PDPQOSParams.
		PDPQOSParams pdpQOS = getQOSParam(POC_SIP_REGISTER_QOS_QCI);
		if(pdpQOS == null) {
			MyLog.e(TAG, "openNewQoS: pdpQOS == null");
			return false;
		}
		MyLog.i(TAG, "openNewQoS: ssopdp_ccid=" + mCcid + ",pdpQOS dL_GBR="	+ pdpQOS.dL_GBR + 
				",dL_MBR=" + pdpQOS.dL_MBR + ",qCI="+ pdpQOS.qCI +
				",uL_GBR=" + pdpQOS.uL_GBR +",uL_MBR=" + pdpQOS.uL_MBR);
		
		// Defines the TFT, then the QoS, then activates the context; each step runs only if the
		// previous one returned true. Any false result or exception leaves isSuccess false.
		try {
			if(TmoManager.getDefault().definePDPContextTFT(mCcid, pdp)) {
				if(TmoManager.getDefault().definePDPContextQOS(mCcid, pdpQOS)) {
					if(TmoManager.getDefault().activePDPContext(mCcid, true)) {
						isSuccess = true;
					} else {
						MyLog.e(TAG, "openNewQoS: activePDPContext fail");
					}
				} else {
					MyLog.e(TAG, "openNewQoS: definePDPContextQOS false");
				}
			} else {
				MyLog.e(TAG, "openNewQoS: definePDPContextTFT false,dp_ccid = "+ mCcid);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "openNewQoS: call TmoManager PDPContext exception",e);
		}
		// A failed context is deleted, with one retry of the delete, and mCcid is reset so the
		// next attempt allocates a fresh id.
		if(!isSuccess){
			//PDP通道建立失败之后，先delete掉之前的通道，重新分配pdp_ccid
			MyLog.i(TAG, "openNewQoS: fail!");	
			try {
				boolean rtn = TmoManager.getDefault().deletePDPContext(mCcid);
				if(!rtn) {
					MyLog.e(TAG, "openNewQoS: deletePDPContext fail,ccid=" + mCcid);
					rtn = TmoManager.getDefault().deletePDPContext(mCcid);
					MyLog.e(TAG, "openNewQoS: retry deletePDPContext rtn = " + rtn);
				}
			} catch (Exception e) {
				MyLog.e(TAG, "openNewQoS: call TmoManager.deletePDPContext exception", e);
			}
			mCcid = -1;
			pdpEstablishFlag = false;
			return false;
		}
		MyLog.e(TAG, "openNewQoS: activePDPContext success");
		//------------------------------------------
		/**
		 * 成功，改变PDP风暴机制状态
		 */
		pdpEstablishFlag = true;
		return true;
	}
	
	/**
	 * 关闭(SIP_SERVER)原来的QOS
	 * @return
	 */
	private boolean closeExistQos(int ccid){
		MyLog.i(TAG, "closeExistQos: Ccid=" + ccid);
		// With a negative id there is nothing to release: state is left unchanged and false is
		// returned.
		if (ccid < 0) {
			return false;
		} else {
			if (TmoManager.getDefault() == null) {
				MyLog.i(TAG, "closeExistQos: tmoManager == null");
				return false;
			} else {
				try {
					// Passing false deactivates the context, and deactivation comes before
					// deletion. Each step is retried once on false, and an exception is logged
					// without stopping the next step.
					boolean rtn = TmoManager.getDefault().activePDPContext(ccid,false);
					if(!rtn) {
						MyLog.e(TAG, "closeExistQos: deactivePDPContext fail");
						rtn = TmoManager.getDefault().activePDPContext(ccid,false);
						MyLog.e(TAG, "closeExistQos: retry deactivePDPContext rtn = " + rtn);
					}
				} catch (Exception e) {
					MyLog.e(TAG, "closeExistQos: call TmoManager.activePDPContext exception", e);
				}
				
				try {
					boolean rtn = TmoManager.getDefault().deletePDPContext(ccid);
					if(!rtn) {
						MyLog.e(TAG, "closeExistQos: deletePDPContext fail");
						rtn = TmoManager.getDefault().deletePDPContext(ccid);
						MyLog.e(TAG, "closeExistQos: retry deletePDPContext rtn = " + rtn);
					}
				} catch (Exception e) {
					MyLog.e(TAG, "closeExistQos: call TmoManager.deletePDPContext exception", e);
				}
			}
		}
		// Local state is cleared even if deactivation or deletion reported failure, and true is
		// returned whenever TmoManager was available.
		mCcid = -1;
		pdpEstablishFlag = false;
		return true;
	}
	
	/**
	 * 打开新的QOS(使用平台接口)
	 * @param mQosConnParams 新的地址、端口号、协议和qci
	 */
	private boolean openNewQoSUsePlatformInterFace(QosConnParams mQosConnParams){
		boolean result = false;//接口返回结果
		int type = TYPE_SIP_SERVER_QOS;//信令通道类型定义为4路
		String ip = mQosConnParams.ServerIp;
		String port = mQosConnParams.ServerPort;
		int qci = mQosConnParams.QCI;
		// Only the exact string "1" selects TCP; null or any other value means UDP.
		boolean isTCP = TextUtils.equals(mQosConnParams.ProtoMod, "1");//0代表UDP协议，1代表TCP协议
		MyLog.i(TAG,"openNewQoSUsePlatformInterFace: type = " + type + ",ip = " + Utils.toSafeText(ip) + ",port = " + Utils.toSafeText(port) + ",qci = " + qci
				+ ",isTCP = " + isTCP);
		try {
			// An exception leaves result false.
			result = PDPManager.getInstance().openQoS(type, ip, port, qci, isTCP);
		} catch (Exception e) {
			MyLog.e(TAG, "openNewQoSUsePlatformInterFace: fail");
		}
		MyLog.i(TAG, "openNewQoSUsePlatformInterFace: result = " + result);
		// The flag is cleared and the listener notified whatever the result, so waiting callers
		// move on even after a failed open.
		setPdpEstablishing(false);
		if(mListener != null){
			mListener.onPdpEstablishFinished();
		}
		return result;
	}
	
	/**
	 * 关闭(SIP_SERVER)原来的QOS(使用平台接口)
	 * @return
	 */
	private boolean closeExistQosUsePlatformInterFace(int type){
		boolean result = false;//接口返回结果
		MyLog.i(TAG,"closeExistQosUsePlatformInterFace: type = " + type);
		try {
			// The return value of closeQoS is not inspected; result is true whenever no exception
			// is thrown.
			PDPManager.getInstance().closeQoS(type);
			result = true;
		} catch (Exception e) {
			MyLog.e(TAG, "closeExistQosUsePlatformInterFace: fail");
		}
		MyLog.i(TAG, "closeExistQosUsePlatformInterFace: result = " + result);
		
		return result;
	}	
	
	/**
	 * 判断是否需要建立PDP通道
	 * @param ServerIp
	 * @param ServerPort
	 * @param ProtoMod
	 * @return
	 */
	private boolean needConnect(String ServerIp, String ServerPort, String ProtoMod){
		// Only an existing context triggers the comparison; with none, a build is always needed.
		if (mCcid > 0) {
			QosConnParams tempConnParams = getQosConnParams();
			if(tempConnParams == null){
				MyLog.i(TAG, "needConnect: tempConnParams = Null ");
				closeQos();
				return true;
			}
			// The comparison ignores case and leaves QCI out, so a change of QCI alone does not
			// cause a rebuild.
			if (ServerIp.equalsIgnoreCase(tempConnParams.ServerIp)
					&& ServerPort.equalsIgnoreCase(tempConnParams.ServerPort)
					&& ProtoMod.equalsIgnoreCase(tempConnParams.ProtoMod)) {
				// For example, with the same server, port and protocol and the context reported
				// active, no rebuild happens. If the same target is inactive, a close is queued
				// and true is returned.
				if (getPdpState(mCcid)) {
					MyLog.i(TAG, "needConnect: Pdp "+ mCcid+ " is existed and actived, no need to build again !");
					return false;
				} else {//链接未激活，先断开之前的链接再建立新的链接
					MyLog.i(TAG, "needConnect: Pdp is existed and but in-actived!");
					closeQos();
					return true;
				}
				
			} else {//链接不一致，先断开之前的链接再建立新的链接
				MyLog.i(TAG, "needConnect: ServerIp or ServerPor or ProtoMod is different!");
				closeQos();
				return true;
			}
		} else {
			return true;
		}
	}
	
	/***
	 * 获取Pdp连接状态
	 * 
	 * @param id
	 *            表示PDPContext创建的编号
	 * @return boolean 表示对应编号PDPContext的活动状态：true表示该PDPContext处于活动状态；false表示该PDPContext处于非活动状态
	 */
	private boolean getPdpState(int id) {

		if (TmoManager.getDefault() == null) {
			MyLog.i(TAG, "TmoManager.getDefault() == null");
			return false;
		}
		
		// Maps context id to its active state; a null map or a missing id counts as inactive.
		Map<Integer, Boolean> filterIdMap = TmoManager.getDefault().queryPDPContextsState();
		MyLog.i(TAG, "getPdpState:" + filterIdMap);
		if (filterIdMap != null && filterIdMap.get(id) != null) {
			return filterIdMap.get(id);
		} else {
			return false;
		}
	}
	
	/**
	 * @param qCI
	 * @return
	 */
	private PDPQOSParams getQOSParam(int qCI) {
		PDPQOSParams pdpQOS = new PDPQOSParams();
		pdpQOS.qCI = qCI;
		return pdpQOS;
	}
	
	/**
	 * PDP通道建立失败后重试
	 */
	private void retryQosConnAfterFailure(){
		// Replays the open with whatever parameters are current, which may differ from those that
		// failed.
		mHandler.obtainMessage(MESSAGE_OPEN_QOS).sendToTarget();
	}
	
	private void startPdpFailureTimer(){
		// For example, the first failure raises the count to 1 and waits TIMER_LENGTH[0] = 3000
		// ms. Once the count is 5, nothing more is scheduled.
		if (mFailureTimes >= MaxRetry)
			return;
		mFailureTimes++;
		MyLog.i(TAG, "startPdpFailureTimer: mFailureTimes = "+ mFailureTimes);
		startTimer(Pdp_TIMER_ID, TIMER_LENGTH[mFailureTimes - 1]);
	}

	/**
	 * 开启普通系统定时器
	 * @param timerId
	 * @param value
	 */
	private void startTimer(int timerId,int value){
		
			// Cancelling discards the old timer's pending task, so at most one retry is pending at
			// a time.
			if (mTimer[timerId] != null) {
				mTimer[timerId].cancel();
				MyLog.i(TAG, "canceltimer:" + mTimerName[timerId]);
			}
			//重新设定定时器
			mTimer[timerId] = new Timer(mTimerName[timerId]);   //定时器初始化

			mTimerTask[timerId] = new TimerTask() {

				@Override
				public void run() {
					// The task posts the parameter snapshot as the message object, but the timeout
					// handler ignores it and rereads the current parameters when it reopens.
					if(PDP_ESTABLISHE_TIMER_NAME.contentEquals(Thread.currentThread().getName())){
						mHandler.obtainMessage(MESSAGE_PDP_ESTABLISH_TIMEOUT,getQosConnParams()).sendToTarget();

					} else {
						MyLog.e(TAG, "TimerTask.run: unknown name="+Thread.currentThread().getName());
						return;
					}
				}
			};

			if (mTimer[timerId] != null && mTimerTask[timerId] != null) {
				MyLog.i(TAG,"startTimer:" + mTimerName[timerId]);
				mTimer[timerId].schedule(mTimerTask[timerId],value); // 开始定时器
			}
	}
	
	/**
	 * 重置PDP服务重启机制
	 */
	private void resetPdpFailureTimer(){

		mFailureTimes = 0;
		stopTimer(Pdp_TIMER_ID);

	}
	
	/**
	 * 关闭Timer
	 * 
	 * @param timerId
	 */
	private void stopTimer(int timerId) {
		// Zeroing here as well means any stop also restores the full retry budget.
		mFailureTimes = 0;
		if (mTimer[timerId] != null) {
			mTimer[timerId].cancel();
			mTimer[timerId] =null;
			MyLog.i(TAG,"stopTimer:" + mTimerName[timerId]);
		}
		mTimerTask[timerId] = null;
	}
	
	public boolean getPdpEstablishFlag() {
		return true;
	}
	
	/**
	 * Read under the same lock as the setter, so callers on other threads see the handler thread's
	 * update.
	 */
	public boolean isPdpEstablishing() {
		synchronized (LockPdpEstablishingObject) {
			return isPdpEstablishing;
		}
	}

	public void setPdpEstablishing(boolean pdpEstablishing) {
		synchronized (LockPdpEstablishingObject) {
			isPdpEstablishing = pdpEstablishing;
			MyLog.i(TAG, "set isPdpEstablishing = " + isPdpEstablishing);
		}
	}

	/**
	 * Holds a single listener, so a later call replaces the earlier one; only the
	 * platform-interface open path notifies it.
	 */
	public void addListener(IPdpContextListener listener){
		MyLog.i(TAG, "set PdpContextManager's lister");
		this.mListener = listener;
	}

}
