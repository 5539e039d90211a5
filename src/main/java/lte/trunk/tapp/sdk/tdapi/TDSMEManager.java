/*
 * Reports whether the terminal supports group PoC calls and point-to-point VoIP calls, and
 * forwards changes to registered callbacks. On TD terminals the values come from SMEManager;
 * elsewhere, or if that call throws, the support bit is assumed set. A lazily made singleton
 * registers one SME listener that tests the relevant bit and passes true or false to the static
 * group or point-to-point callback.
 */
package lte.trunk.tapp.sdk.tdapi;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;

public class TDSMEManager {
    private static final String TAG = "TDApi";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TDSMEManager sInstance;

    /**
     * Static and shared by all instances; set only on TD terminals and read by the SME listener.
     */
    private static SMECallTypeStateListener mSMEGrpCallListener = null;
    private static SMECallTypeStateListener mSMEPtpCallListener = null;
    private Object mPhoneListener = null;
    
    /**
     * Bit masks tested against the call type values SMEManager reports.
     */
    private static final int GRP_CALL_POC = 0x00000004;
    private static final int CALL_VOIP = 0x00000002;
    
    /**
     * Only on TD terminals does this register the SME listener; getInstance builds this object
     * only when isSupportPOC or isSupportVOIP first runs.
     */
    public TDSMEManager() {
    	if (DeviceInfo.isTDTerminal()) {
	        mPhoneListener = new CallTypeStateListener() {
	            public void onCurrentSupportGrpCallTypeChanged(int callType) {
	            	MyLog.i(TAG, "receive GrpCallTypeUpdated,new Type is "+ callType);
	                if (mSMEGrpCallListener != null) {
	                	// For example, callType 0x6 gives 0x6 & 0x4 = 4, so the group callback
	                	// receives true.
	                	if ((callType & GRP_CALL_POC) > 0) {
	                		mSMEGrpCallListener.onCurrentSupportCallTypeChanged(true);
	                	} else {
	                		mSMEGrpCallListener.onCurrentSupportCallTypeChanged(false);
	                	}
	                } else {
	                	MyLog.i(TAG, "onCurrentSupportGrpCallTypeChanged mSMEGrpCallListener is null");
	                }
	            }

				@Override
				public void onCurrentSupportPtpCallTypeChanged(int callType) {
					MyLog.i(TAG, "receive PtpCallTypeUpdated,new Type is " + callType);
					if (mSMEPtpCallListener != null) {
						// For example, callType 0x4 gives 0x4 & 0x2 = 0, so the point-to-point
						// callback receives false.
						if ((callType & CALL_VOIP) > 0) {
							mSMEPtpCallListener.onCurrentSupportCallTypeChanged(true);
						} else {
							mSMEPtpCallListener.onCurrentSupportCallTypeChanged(false);
						}
					} else {
						MyLog.i(TAG, "onCurrentSupportGrpCallTypeChanged mSMEPtpCallListener is null");
					}
				}
	        };

	        try{
	        	SMEManager.getDefault().listen((CallTypeStateListener)mPhoneListener, 3);
	        	MyLog.i(TAG, "TDTerminal add CallTypeStateListener success!");
	        }catch(Exception e) {
	        	MyLog.e(TAG, "add PhoneStateListener exception", e);
	        }
    	} else {
    		MyLog.i(TAG, "listenSMEGrpCallState not TDTerminal, no need to listen.");
    	}
    }

    /**
     * Double-checked locking; the lock is taken only while no instance exists yet.
     */
    private static TDSMEManager getInstance() {
        if (sInstance == null ) {
            synchronized (TDSMEManager.class) {
                if (sInstance  == null ) {
                    sInstance  = new TDSMEManager();
                }
            }
        }
        return sInstance;
    }

	public static boolean isSupportPOC() {
		// Returns true on non-TD terminals, since the default type already has the PoC bit set.
		int type = getInstance().getCurrentSupportGrpCallTypeSelf();
		return (type & GRP_CALL_POC) > 0;
	}

	private int getCurrentSupportGrpCallTypeSelf() {
		// The default is kept when the terminal is not TD or when the SME query throws.
		int iType = GRP_CALL_POC;
		if (DeviceInfo.isTDTerminal()) {
			try {
				iType = SMEManager.getDefault().getCurrentSupportGrpCallType();
				MyLog.i(TAG, "TDTerminal, TDSMEManager.getCurrentSupportGrpCallType success,type="+iType);
			} catch (Exception e) {
				MyLog.e(TAG,"call SMEManager.getCurrentSupportGrpCallType() exception", e);
			}
		}
		return iType;
	}
	
	public static boolean isSupportVOIP() {
		int iType = getInstance().getCurrentSupportPtpCallTypeSelf();
		return (iType & CALL_VOIP) > 0;
	}
	
	private int getCurrentSupportPtpCallTypeSelf() {
		// As for group calls, the VoIP bit is assumed set unless a TD terminal reports otherwise.
		int iType = CALL_VOIP;
		if (DeviceInfo.isTDTerminal()) {
			try {
				iType = SMEManager.getDefault().getCurrentSupportPtpCallType();
				MyLog.i(TAG, "TDTerminal, TDSMEManager.getCurrentSupportPtpCallType success,type="+iType);
			} catch (Exception e) {
				MyLog.e(TAG,"call SMEManager.getCurrentSupportPtpCallType() exception", e);
			}
		}
		return iType;
	}
	
    /**
     * 设置监听，用于获取call type变更的信息
     */
    public static void listenSMEGrpCallState(SMECallTypeStateListener listener) {
    	// A new listener replaces the old one, and null clears it; on other terminals the call is
    	// ignored.
    	if (DeviceInfo.isTDTerminal()) {
            mSMEGrpCallListener = listener;
    	} else {
    		MyLog.i(TAG, "listenSMEGrpCallState not TDTerminal, no need to listen.");
    	}
    }

	/**
	 * Same rule as the group variant, for the point-to-point callback.
	 */
	public static void listenSMEPtpCallState(SMECallTypeStateListener listener) {
		if (DeviceInfo.isTDTerminal()) {
			mSMEPtpCallListener = listener;
		} else {
			MyLog.i(TAG, "not TDTerminal, no need to listen.");
		}

	}	

    /**
     * 回调接口
     */
    public interface SMECallTypeStateListener {
         public void onCurrentSupportCallTypeChanged(boolean bSupported); 
    }
}
