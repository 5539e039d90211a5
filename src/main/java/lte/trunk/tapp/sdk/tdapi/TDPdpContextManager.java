/*
 * Sets up and tears down a dedicated PDP context with a traffic filter and QoS for a media
 * session, on terminals where isPdpNeeded allows it. Public openQOS and closeQOS only post
 * messages; the real work runs later, in order, on one HandlerThread, so open and close requests
 * never overlap. xopenQOS allocates a context, then defines its TFT, defines its QoS and activates
 * it, deleting the context if any step fails. The last requested QosParams are kept under a lock
 * so that the release listener can rebuild the same context when the modem releases it.
 */
package lte.trunk.tapp.sdk.tdapi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.PDPQOSParams;
import lte.trunk.terminal.tmo.PDPTFTParams;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;

public final class TDPdpContextManager {
	private static final String TAG = "TDPDP";
	/**
	 * Message codes for the handler's switch; both kinds go to the same looper and are handled in
	 * the order they were posted.
	 */
	private static final int MESSAGE_OPEN_QOS = 1;
	private static final int MESSAGE_CLOSE_QOS = 2;
	/**
	 * Bounds of the precedence counter cycle: values handed out run from the MIN value up to the
	 * MAX value, then start again at MIN.
	 */
	private static final int PDP_EVALUATIOPRECEDENCEINDEX_MAX = 255;
	private static final int PDP_EVALUATIOPRECEDENCEINDEX_MIN = 64;
	
	private Context mContext;
	/**
	 * Id of the context now allocated, or -1 for none; set by xopenQOS and xcloseQos on the
	 * handler thread, and read by openQOS and the release listener.
	 */
	private int mCcid = -1;
	private int mEvaluatioPrecedenceIndex = PDP_EVALUATIOPRECEDENCEINDEX_MIN;
	private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Stored as Object and cast back to TmoPhoneStateListener when it is registered.
     */
    private Object mQosReleaseListener;
    /**
     * Guards mQosParams, which caller threads write and the release callback reads.
     */
    private Object LockObject = new Object();
    /**
     * Parameters of the last open request, or null once closeQOS has run; the release listener
     * reuses them to open again.
     */
    private QosParams mQosParams = null;
    
	public TDPdpContextManager(Context context) {
		mContext = context;
	}

	/**
	 * Creates the worker thread and handler only if they are missing, then builds and registers
	 * the release listener; openQOS calls this the first time it is used.
	 */
	private void init() {
		MyLog.i(TAG, "TDPdpContextManager init...");
		if(null == mThread) {
			mThread = new HandlerThread("pdpcontext-thread");
			mThread.start();
		}
		
		if(null == mHandler) {
			// Bound to the worker thread's looper, so xopenQOS and xcloseQos run there and not on
			// the caller's thread.
			mHandler = new Handler(mThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					MyLog.d(TAG, "handleMessage,msg="+msg);
					switch (msg.what) {
						case MESSAGE_OPEN_QOS: {
							QosParams params = (QosParams) msg.obj;
							// The result is only logged, because openQOS has already returned true
							// to its caller.
							if (xopenQOS(params.remoteIp,
									params.audioRemotePort,
									params.videoRemotePort,
									params.audioLocalPort,
									params.videoLocalPort,
									params.videoType,
									params.pixTag)) {
								MyLog.i(TAG, "QOS build success");
							} else {
								MyLog.e(TAG, "QOS build fail");
							}
							break;
						}
	                        
						case MESSAGE_CLOSE_QOS:
	                        	xcloseQos();
	                        	break;
	                        
						default:
	                        	break;
					}
				}
			};
		}
		
		mQosReleaseListener = new TmoPhoneStateListener() {
			public void onDedicatedPdpReleased(int cid, int cause) {
				MyLog.i(TAG, "==##onDedicatedPdpReleased,cid is " + cid + ",cause=" + cause + ",mCcid=" + mCcid);
	            // Only a release of the context this object owns (positive id, equal cid) triggers
	            // an open with the saved parameters.
	            if (mCcid > 0) {
		            if ((cid == mCcid)) {
		            	mHandler.obtainMessage(MESSAGE_OPEN_QOS, getQosParams()).sendToTarget();
		            }
	            }
			}
		};
		
		try {
			// If registration throws, the error is logged and init goes on, but released contexts
			// are then not rebuilt.
			TmoManager.getDefault().listen((TmoPhoneStateListener)mQosReleaseListener, 268435456);
			MyLog.i(TAG, "==##listen QosRelease from TmoManager");
		} catch (Exception e) {
			MyLog.e(TAG, "add TmoPhoneStateListener exception", e);
		}
	}

	/**
	 * Always returns true: either no PDP is needed, or the open is queued and its outcome is only
	 * logged. An existing context is closed first.
	 */
	public boolean openQOS(String remoteIp, int audioRemotePort, int videoRemotePort,
			int audioLocalPort, int videoLocalPort, int videoType, String pixTag) {
		if (!isPdpNeeded()) {
			return true;
		}
		
		if(null == mThread || null == mHandler) {
			init();
		}
		
		// closeQOS posts its close message before the open message below, so the old context is
		// removed before the new one is allocated.
		if (mCcid >= 0) {
			MyLog.i(TAG, "PDPContext is already exist, close it now!Ccid=" + mCcid);
			closeQOS();
		}
		
		MyLog.d(TAG, "openQOS, send MESSAGE_OPEN_QOS!");
		QosParams params = new QosParams(remoteIp,
				audioRemotePort,
				videoRemotePort,
				audioLocalPort,
				videoLocalPort,
				videoType,
				pixTag);
		
		mHandler.obtainMessage(MESSAGE_OPEN_QOS, params).sendToTarget();
		// Saved for the release listener; a later closeQOS sets it back to null.
		setQosParams(params);
		return true;
	}

	/**
	 * Returns false on non-TD terminals, when no EApp version is found, or when
	 * compareVersion(210) is greater than zero; otherwise true.
	 */
	private boolean isPdpNeeded() {
		/*1. 芯片判断
		2. EAPP版本判断，低于2.1*/
		if (!DeviceInfo.isTDTerminal()) {
			MyLog.i(TAG, "Terminal is not TD ,needn't to openQos");
			return false;
		}

		VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
		if (eappVersion == null) {
			MyLog.e(TAG, "the eappVersion is null, needn't to openQos") ;
			return false;
		}

		if (eappVersion.compareVersion(210) > 0) {
			MyLog.i(TAG, "EAPP version is higher than 2.1,needn't to openQos") ;
			return false;
		}

		return true;
	}

	private boolean xopenQOS(String remoteIp, int audioRemotePort, int videoRemotePort,
			int audioLocalPort, int videoLocalPort, int videoType, String pixTag) {
		//设置TFT参数
		PDPTFTParams pdp = new PDPTFTParams();
		// TFT packet filter id and direction come from config, with defaults 1 and 3 when a key is
		// missing.
		pdp.packetFilterIdentifier = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", "T1216"), 1);
		pdp.evaluatioPrecedenceIndex = generateEvaluatioPrecedenceIndex();
		pdp.direction = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", "T1218"), 3);
		// Protocol 17 is the IP protocol number for UDP, and an all-ones mask limits the filter to
		// the single remote address.
		pdp.protocolNumber = 17;
		pdp.subnetMask = "255.255.255.255";
		pdp.address = remoteIp;

		//目的地址的低端口号
		pdp.lowDestPort = videoLocalPort > audioLocalPort ? audioLocalPort : videoLocalPort;
		//目的地址的高端口号
		pdp.highDestPort = videoLocalPort > audioLocalPort ? (videoLocalPort + 1)
				: (audioLocalPort + 1);
		//源地址的低端口号
		pdp.lowSourcePort = videoRemotePort > audioRemotePort ? audioRemotePort : videoRemotePort;
		//源地址的高端口号
		pdp.highSourcePort = videoRemotePort > audioRemotePort ? (videoRemotePort + 1)
				: (audioRemotePort + 1);
		
		MyLog.i(TAG, "PDPTFTParams packetFilterIdentifier="+pdp.packetFilterIdentifier
				+ ",evaluatioPrecedenceIndex=" + pdp.evaluatioPrecedenceIndex
				+ ",direction=" + pdp.direction
				+ ",address=" + pdp.address
				+ ",subnetMask=" + pdp.subnetMask
				+ ",protocolNumber=" + pdp.protocolNumber
				+ ",lowSourcePort=" + pdp.lowSourcePort
				+ ",highSourcePort=" + pdp.highSourcePort
				+ ",lowDestPort=" + pdp.lowDestPort
				+ ",highDestPort=" + pdp.highDestPort +".");

		//设置QOS参数
		PDPQOSParams pdpQOS = (PDPQOSParams)getPDPQOSParams(videoType, pixTag);
		// An unknown videoType and pixTag pair fails before any context is allocated.
		if (null == pdpQOS) {
			MyLog.e(TAG, "openQOS fail, pdpQOS == null");
			return false;
		}
		
		MyLog.i(TAG, "==&&PDPQOSParams cid=" + mCcid
				+ ",pdpQOS dL_GBR=" + pdpQOS.dL_GBR
				+ ",dL_MBR=" + pdpQOS.dL_MBR
				+ ",qCI=" + pdpQOS.qCI
				+ ",uL_GBR=" + pdpQOS.uL_GBR
				+ ",uL_MBR=" + pdpQOS.uL_MBR);

		try {
			mCcid = TmoManager.getDefault().allocatePDPContext();
		} catch (Exception e) {
			MyLog.e(TAG, "call TmoManager.allocatePDPContext exception", e);
		}
		
		// When allocation fails, the state of every context is logged to help diagnosis, and no
		// context is kept.
		if (mCcid < 0) {
			MyLog.e(TAG, "allocatePDPContext fail,ccid = " + mCcid);
			Map<Integer, Boolean> mapPdpStates = null;
			try {
				mapPdpStates = TmoManager.getDefault().queryPDPContextsState();
			} catch (Exception e) {
				MyLog.e(TAG, "call TmoManager.queryPDPContextsState exception", e);
			}
			
			if (mapPdpStates == null) {
				MyLog.e(TAG, "call TmoManager.queryPDPContextsState fail,mapPdpStates is null");
			} else {
				StringBuffer logBuf = new StringBuffer();
				logBuf.append("queryPDPContextsState:");
				for (Map.Entry<Integer, Boolean> entry : mapPdpStates.entrySet()) {
					logBuf.append("[");
					logBuf.append(entry.getKey());
					logBuf.append(",");
					logBuf.append(entry.getValue());
					logBuf.append("];");
				}
				MyLog.e(TAG, logBuf.toString());
			}
			return false;
		}
		
		MyLog.i(TAG, "allocatePDPContext success,ccid = " + mCcid);
		//进行定制操作
		boolean isSuccess = false;
		// TFT, QoS and activation run in this order, and each runs only if the one before it
		// returned true.
		try {
			// 定义TFT数据
			if (false == TmoManager.getDefault().definePDPContextTFT(mCcid, pdp)) {
				MyLog.e(TAG, "definePDPContextTFT falsel,ccid=" + mCcid);
			} else if (false == TmoManager.getDefault().definePDPContextQOS(mCcid, pdpQOS)) {
				MyLog.e(TAG, "definePDPContextQOS falsel,ccid=" + mCcid);
			} else if (false == TmoManager.getDefault().activePDPContext(mCcid, true)) {
				MyLog.e(TAG, "activePDPContext faill,ccid=" + mCcid);
			} else {
				isSuccess = true;
			}
		} catch (Exception e) {
			MyLog.e(TAG, "call TmoManager PDPContext exception", e);
		}
		
		// On any failure the allocated context is deleted and mCcid is reset, so a later xcloseQos
		// has nothing to release.
		if (!isSuccess) {
			MyLog.i(TAG, "xopenQos fail!");
			try {
				boolean rtn = TmoManager.getDefault().deletePDPContext(mCcid);
				if (!rtn) {
					MyLog.e(TAG, "deletePDPContext fail,ccid=" + mCcid);
				}
			} catch (Exception e) {
				MyLog.e(TAG, "call TmoManager.deletePDPContext exception", e);
			}
			
			mCcid = -1;
			return false;
		}

		MyLog.i(TAG, "xopenQos success");
		return true;
	}

	/**
	 * Immutable-by-use snapshot of one open request, passed as the message object and kept for
	 * reopening.
	 */
	private static class QosParams {
		public String remoteIp;
    	public int audioRemotePort;
    	public int videoRemotePort;
    	public int audioLocalPort;
    	public int videoLocalPort;
    	public int videoType;
    	public String pixTag;
    	
    	public QosParams(String remoteIp, int audioRemotePort, int videoRemotePort,
    						int audioLocalPort, int videoLocalPort, int videoType, String pixTag) {
    		this.remoteIp = remoteIp;
    		this.audioRemotePort = audioRemotePort;
    		this.videoRemotePort = videoRemotePort;
    		this.audioLocalPort = audioLocalPort;
    		this.videoLocalPort = videoLocalPort;
    		this.videoType = videoType;
    		this.pixTag = pixTag;
    	}
	}
	/**
	 * Maps a "videoType-pixTag" name to the five config keys that hold its QoS values.
	 */
	private static Map<String, QosParamsKey> mapQosParamsKey = new HashMap<String, QosParamsKey>();
	static {
		//1.CIF
		mapQosParamsKey.put("1-CIF", new QosParamsKey("T1219",
				"T1220",
				"T1221",
				"T1222",
				"T1223"));
		//3.QCIF
		mapQosParamsKey.put("3-QCIF", new QosParamsKey("T1224",
				"T1225",
				"T1226",
				"T1227",
				"T1228"));
		//3.CIF
		mapQosParamsKey.put("3-CIF", new QosParamsKey("T1229",
				"T1230",
				"T1231",
				"T1232",
				"T1233"));
		//3.D1
		mapQosParamsKey.put("3-D1", new QosParamsKey("T1234",
				"T1235",
				"T1236",
				"T1237",
				"T1238"));
		//3.720P
		mapQosParamsKey.put("3-720P", new QosParamsKey("T1239",
				"T1240",
				"T1241",
				"T1242",
				"T1243"));
		//3.1080P
		mapQosParamsKey.put("3-1080P", new QosParamsKey("T1244",
				"T1245",
				"T1246",
				"T1247",
				"T1248"));
		
		
		//2.QCIF
		mapQosParamsKey.put("2-QCIF", new QosParamsKey("T1249",
				"T1250",
				"T1251",
				"T1252",
				"T1253"));
		//2.CIF
		mapQosParamsKey.put("2-CIF", new QosParamsKey("T1254",
				"T1255",
				"T1256",
				"T1257",
				"T1258"));
		//2.D1
		mapQosParamsKey.put("2-D1", new QosParamsKey("T1259",
				"T1260",
				"T1261",
				"T1262",
				"T1263"));
		//2.720P
		mapQosParamsKey.put("2-720P", new QosParamsKey("T1264",
				"T1265",
				"T1266",
				"T1267",
				"T1268"));
		//2.1080P
		mapQosParamsKey.put("2-1080P", new QosParamsKey("T1269",
				"T1270",
				"T1271",
				"T1272",
				"T1273"));
		
	}
	/**
	 * Builds the lookup name from its arguments, so videoType 3 with pixTag "720P" gives "3-720P";
	 * names not in the map return null. Missing config values default to QCI 4 and to 0 for every
	 * bit rate.
	 */
	private Object getPDPQOSParams(int videoType, String pixTag) {
		String name = videoType + "-" + pixTag;
		QosParamsKey keySet = mapQosParamsKey.get(name);
		if (null == keySet) {
			MyLog.e(TAG, "loadQOSParams fail, unknow videoType or pixTag:" + name);
			return null;
		}
		
		PDPQOSParams pdpQOS = new PDPQOSParams();
		//QOS的类型标签:
		//默认值为4
		pdpQOS.qCI = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", keySet.keyQCI), 4);
		//上行保证业务速率:
		//默认值为0
		pdpQOS.uL_GBR = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", keySet.keyULGBR), 0);
		//上行最大比特率:
		//默认值为0
		pdpQOS.uL_MBR = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", keySet.keyULMBR), 0);
		//下行保证业务速率:
		//默认值为0
		pdpQOS.dL_GBR = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", keySet.keyDLGBR), 0);
		//下行最大比特率:
		//默认值为0
		pdpQOS.dL_MBR = DataManager.getDefaultManager().getInt(
				DataManager.getUriFor("cm_tapp_config", keySet.keyDLMBR), 0);
		return pdpQOS;
	}

	private void setQosParams(QosParams localQosParams) {
		synchronized (LockObject) {
			mQosParams = localQosParams;
		}
	}
	
	private QosParams getQosParams() {
		synchronized (LockObject) {
			return mQosParams;
		}
	}
	
	/**
	 * Returns the counter and then increments it, so calls give 64, 65 … 255; the next call sees
	 * 256 and resets to 64.
	 */
	private int generateEvaluatioPrecedenceIndex() {
		if (mEvaluatioPrecedenceIndex > PDP_EVALUATIOPRECEDENCEINDEX_MAX) {
			mEvaluatioPrecedenceIndex = PDP_EVALUATIOPRECEDENCEINDEX_MIN;
		}
		return mEvaluatioPrecedenceIndex++;
	}
	
	/**
	 * Returns false if init has never run; otherwise it queues the teardown, clears the saved
	 * parameters so a later release does not reopen, and returns true.
	 */
	public boolean closeQOS() {
		if (null == mThread || null == mHandler) {
			MyLog.e(TAG, "closeQOS,TDPdpContextManager is not inited!");
			return false;
		}
		MyLog.d(TAG, "closeQos, send MESSAGE_CLOSE_QOS!");
		mHandler.obtainMessage(MESSAGE_CLOSE_QOS).sendToTarget();
		setQosParams(null);
		return true;
	}
	
	/**
	 * Does nothing when no context is held; otherwise it deactivates and then deletes it, logging
	 * any failure, and always resets mCcid to -1.
	 */
	private void xcloseQos() {
		MyLog.i(TAG, "closeQOS Ccid=" + mCcid);
		if (mCcid < 0) {
			return;
		}
		
		try {
			boolean rtn = TmoManager.getDefault().activePDPContext(mCcid, false);
			if (!rtn) {
				MyLog.e(TAG, "call TmoManager.activePDPContext fail,mCcid=" + mCcid);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "call TmoManager.activePDPContext exception", e);
		}
		
		try {
			boolean rtn = TmoManager.getDefault().deletePDPContext(mCcid);
			if (!rtn) {
				MyLog.e(TAG, "call TmoManager.deletePDPContext fail,mCcid=" + mCcid);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "call TmoManager.deletePDPContext exception", e);
		}
		
		mCcid = -1;
	}
	
	/**
	 * The five config key names holding QCI and uplink and downlink guaranteed and maximum bit
	 * rates for one video profile.
	 */
	public static class QosParamsKey {
		String keyQCI;
		String keyULGBR;
		String keyULMBR;
		String keyDLGBR;
		String keyDLMBR;
		
		public QosParamsKey(String keyQCI, String keyULGBR, String keyULMBR, String keyDLGBR, String keyDLMBR) {
			this.keyQCI = keyQCI;
			this.keyULGBR = keyULGBR;
			this.keyULMBR = keyULMBR;
			this.keyDLGBR = keyDLGBR;
			this.keyDLMBR = keyDLMBR;
		}
		
	}
}
