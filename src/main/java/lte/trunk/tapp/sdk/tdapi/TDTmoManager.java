/*
 * Exposes static calls that forward trunking-terminal queries (emergency state, TUN, device and
 * SIM identifiers, call state) to TmoManager. It also offers a broadcast that dials a
 * point-to-point call and an audio mix switch. Every static getter goes through a lazily created
 * singleton whose instance method first checks DeviceInfo.isTDTerminal and returns 0 or null when
 * that is false, so such devices never reach TmoManager. Most getters also catch any exception
 * from TmoManager, log it and return the same default; getCurrentCallState and setAudiomixMode
 * catch nothing. listenTun bridges TmoManager's phone-state callback to the local TunStateListener
 * interface.
 */
package lte.trunk.tapp.sdk.tdapi;

import android.content.Context;
import android.content.Intent;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;

public final class TDTmoManager {

    public static final String ACTION_PTP_DIAL = "lte.trunk.terminal.action.TMO_DIAL_PTP";
    public static final String ACTION_EMERGENCY_STAT = "lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED";
    public static final String ACTION_POWERREPORT_STARTED   = "lte.trunk.terminal.POWERREPORT_STARTED";
    
    public static final  String EXTRA_EMERGENCY_STATE = "stat";//TMO 急呼广播状态标识
    /**
     * Package-private; PTPCall passes it to sendBroadcast, so only receivers that hold this
     * permission get the dial intent.
     */
    static final String PERMISSION_TMO_DIAL_PTP = "lte.trunk.permission.DIAL_TMO_PTP";
    
    public static final int NON_EMERGENCY = 0;//非急呼状态
	
    public static final int OUTGOING_EMERGENCY = 1;//主叫呼出PTT急呼呼出 
    
	public static final int INCOMING_EMERGENCY = 2;//主叫呼入PTT急呼呼入
    
	public static final int STATE_NORMAL  = 0;//普通模式 
	
	public static final int STATE_PTT_IDLE = 1;//PTT空闲状态
	
	public static final int STATE_PTT_LISTEN  = 2;//PTT收听状态
	
	public static final int STATE_PTT_SPEAK  = 3;//PTT说话状态
	public static final int STATE_PTP_DIALING  = 11;//电话拨打中
	
    public static final int STATE_PTP_OFFHOOK  = 12;//电话接通中

    public static final int STATE_PTP_INCOMING  = 13;//电话来电中

    public static final int STATE_HALF_DUPLEX_LISTEN  = 14;//半双工模式，监听中

    public static final int STATE_HALF_DUPLEX_SPEAK  = 15;//半双工模式，说话中

    
    private static final String TAG = "TDApi";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TDTmoManager sInstance;


    /**
     * Both fields are written by listenTun; mPhoneListener holds the registered
     * TmoPhoneStateListener, stored as Object and cast back when it is registered.
     */
    private TunStateListener mTunListener;
    private Object mPhoneListener;

    /**
     * The unsynchronized null test avoids locking once the instance exists. The second test inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    private static TDTmoManager getInstance() {
        if (sInstance == null)
            synchronized (TDTmoManager.class) {
                if (sInstance == null)
                    sInstance = new TDTmoManager();
            }
        return sInstance;
    }

    /**
     * Fire-and-forget: nothing confirms that a receiver handled the dial. The number goes under
     * the extra key "number", and only its masked form is logged.
     */
    public static void PTPCall(Context context, String number) {
        if (!DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG,"Terminal is not TD ,PTPCall isn't supported");
            return;
        }
        final Intent intent = new Intent(ACTION_PTP_DIAL);
        intent.putExtra("number", number);
        context.sendBroadcast(intent, PERMISSION_TMO_DIAL_PTP);
        MyLog.i(TAG,"PTPCall,sendBroadcast 'lte.trunk.terminal.action.TMO_DIAL_PTP',number = " + LogUtils.toSafeText(number));
    }

    /**
     * 检测当前系统是否处于紧急通话模式
     * @return
     */
    public static int getPTTEmerStat() {
        return getInstance().getPTTEmerStatSelf();
    }
    
    private int getPTTEmerStatSelf() {
        // 0 is returned on a non-matching terminal, when TmoManager throws, and for a real state
        // of 0, so callers cannot tell these cases apart.
        int state = 0;
        if (!DeviceInfo.isTDTerminal()) {
            return state;
        }
        try {
            state = TmoManager.getDefault().getPTTEmerStat();
            MyLog.i(TAG,"TmoManager.getPTTEmerStat success,state=" + state);
        } catch (Exception e) {
            MyLog.e(TAG,"call TmoManager.getPTTEmerStat exception",e);
        }
        return state;
    }

    /**
     * 获取当前登陆网络的TUN
     * @return
     */
    
	public static String getTUN() {
	    return getInstance().getTUNSelf();
    }

    private String getTUNSelf() {
        
        // null covers three cases: a non-matching terminal, an exception, or a null TUN from
        // TmoManager.
        String tun = null;
        if (!DeviceInfo.isTDTerminal()) {
            return tun;
        }
        try {
            tun = TmoManager.getDefault().getTUN();
            MyLog.i(TAG,"TmoManager.getTUN success,tun=" + LogUtils.toSafeText(tun));
        } catch (Exception e) {
            MyLog.e(TAG,"call TmoManager.getTUN exception",e);
        }
        return tun;
    }

    /**
     * 获取设备的 IMEI
     */
	public static String getDeviceId() {
        return getInstance().getDeviceIdSelf();
        
    }
	
    private String getDeviceIdSelf() {
        String imei = null;
        if (!DeviceInfo.isTDTerminal()) {
            return imei;
        }
        try {
            imei = TmoManager.getDefault().getDeviceId();
            MyLog.i(TAG,"TmoManager.getDeviceId success,imei=" + LogUtils.toSafeText(imei));
        } catch (Exception e) {
            MyLog.e(TAG,"call TmoManager.getDeviceId exception",e);
        }
        return imei;
    }

    /**
     * 获取IMSI号
     */
	public static String getSubscriberId() {
        return getInstance().getSubscriberIdSelf();


    }
	
	private String getSubscriberIdSelf() {
		String imsi = null;
		if (!DeviceInfo.isTDTerminal()) {
            return imsi;
        }
        try {
            // Returns whatever TmoManager.getSimSerialNumber reports, or null under the same
            // conditions as the other getters.
            imsi = TmoManager.getDefault().getSimSerialNumber();
            MyLog.i(TAG,"TmoManager.getSimSerialNumber success,imsi="+LogUtils.toSafeText(imsi));
        } catch (Exception e) {
            MyLog.e(TAG,"call TmoManager.getSimSerialNumber exception",e);
        }
        return imsi;
    }
	
	public interface TunStateListener {
        void notifyTunUpdate(String tun);
    }
	
    /**
     * Does nothing on non-matching terminals. Otherwise it stores the caller's listener and
     * registers a fresh TmoPhoneStateListener whose notifyTunUpdated forwards each new TUN to
     * mTunListener. Each callback reads the field when it fires, so a later listenTun call also
     * sends updates from earlier registered callbacks to the newest listener. A registration
     * failure is only logged and leaves both fields set.
     */
    public void listenTun(TunStateListener tunListener) {
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }
        mTunListener = tunListener;
        mPhoneListener = new TmoPhoneStateListener() {

            @Override
            public void notifyTunUpdated(String newTun) {
                MyLog.i(TAG, "receive notifyTunUpdated,new tun is " + LogUtils.toSafeText(newTun));
                // The null check lets a null listener be passed without the callback failing.
                if (mTunListener != null) {
                    mTunListener.notifyTunUpdate(newTun);
                }
            }
        };
        try {
            // 监听TUN更新事件
            TmoManager.getDefault().listen((TmoPhoneStateListener)mPhoneListener,
                    134217728);
            MyLog.i(TAG,"add PhoneStateListener success!");
        } catch (Exception e) {
            MyLog.e(TAG,"add PhoneStateListener exception",e);
        }
       
    }
    
    /**
     *  检测当前系统的Tmo普通电话状态
     * @return
     */
    public static int getCurrentCallState() {
        return getInstance().getCurrentCallStateSelf();
    }
    
    private int getCurrentCallStateSelf() {
        int status = 0;
        if (!DeviceInfo.isTDTerminal()) {
            return status;
        }
         
        // Unlike the other getters this has no try/catch, so any exception thrown in this call
        // chain reaches the caller.
        status = TmoManager.getDefault().getCurrentCallState().getState();
        return status;
    }
    
    /**
     * 设置音频混音模式，仅对EV751生效
     * @param isHigh 混音模式参数
     */
    public static void setAudiomixMode(boolean isHigh) {
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }
        // Exact, case-sensitive match on DeviceInfo.MODEL; any other model gets no call and no
        // log, and an exception from TmoManager is not caught.
        if (DeviceInfo.MODEL.equals("EV751")) {
            MyLog.i(TAG, "setAudiomixMode for 751, isHigh: " + isHigh);
            TmoManager.getDefault().setAudiomixMode(isHigh);
        }
    }
}
