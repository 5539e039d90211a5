/*
 * Works out which group-call radio mode the terminal is in and reports when it may have changed.
 * Changes arrive from the airplane-mode broadcast and, on TD terminals, from the SME call-type
 * listener; both only call onRadioChange(). Listeners then query get() or the *OnAir() helpers,
 * which re-read SME, settings and login state on every call rather than caching them. Non-TD
 * terminals never query SME and are treated as POC unless offline in airplane mode. The
 * registrations made in the constructor must be undone with release().
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class EGroupRadioManager {
    /**
     * PTT, DMO, POC and BTRUNC are the values SME reports for the supported group call type; get()
     * can also return NONE and AIRPLANE.
     */
    public static final int NONE = 0;
    public static final int PTT = 1;
    public static final int DMO = 2;
    public static final int POC = 4;
    public static final int BTRUNC = 8;
    public static final int AIRPLANE = 14;
    private static final String TAG = "EGroupRadioManager";
    private OnRadioChangeListener mListener ;

    private Context  mContext;

    public EGroupRadioManager(Context context) {
        this.mContext = context;
        // With no context nothing is registered, so this instance never reports changes.
        if(mContext == null){
            ECLog.i(TAG, "EGroupRadioManager construct fail, context is null");
            return ;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        mContext.registerReceiver(radioBroadcastReceiver, filter, null, null);
        // Only TD terminals create the SME listener, so release() skips the SME call on other
        // terminals.
        if (! BuildUtil.isTdTerminal()) return;
        mCallTypeStateListener = new CallTypeStateListener() {
            public void onCurrentSupportGrpCallTypeChanged(int supportGrpCallType) {
                if (mListener != null) {
                    mListener.onRadioChange();
                }
            }
        };
        // 1: listen for changes of the supported group call type
        SMEManager.getDefault().listen(mCallTypeStateListener, 1);
    }


    public void release(){
        if(radioBroadcastReceiver!=null) mContext.unregisterReceiver(radioBroadcastReceiver);
        if (null != mCallTypeStateListener) {
            try {
                // 0: stop listening
                SMEManager.getDefault().listen(mCallTypeStateListener, 0);
            } catch (Exception e) {
                ECLog.e(TAG, "SMEManager release exception:" + e.getMessage());
            }
        }
    }
    public void setOnUpdateListener(OnRadioChangeListener l){
        mListener = l;
    }
    /**
     * Stays null on non-TD terminals or when the context was null.
     */
    CallTypeStateListener mCallTypeStateListener;
    public  void setOnPubSimChangeListener(RadioModePubSimChangeNotify PubSimChangeListener){

    }

    public boolean isDMO() {
        // Compares the raw SME value with DMO, without the airplane or login checks that get()
        // applies.
        if (! BuildUtil.isTdTerminal()) return false;
        int radioMode = SMEManager.getDefault().getCurrentSupportGrpCallType();
        ECLog.i(TAG, "get radio mode from PTT = " + radioMode + ", (PTT/DMO/POC/BTRUNC indicate 1/2/4/8)");
        return (radioMode ==  DMO);
    }

    /**
     * Created as a field initializer, so it already exists when the constructor registers it.
     */
    BroadcastReceiver radioBroadcastReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                if (mListener != null) {
                    mListener.onRadioChange();
                }
            }
        }
    };

    /**
     * On TD terminals the checks run in order. Airplane mode with SME NONE, or with no network,
     * gives AIRPLANE. Otherwise an offline user gives NONE, 3GPP mode gives PTT, and anything else
     * returns the SME value. Example: airplane on, SME 4, network connected, user online and not
     * 3GPP returns 4 (POC).
     */
    public int get(){
        if(! BuildUtil.isTdTerminal()){
            // Non-TD terminals: offline in airplane mode gives AIRPLANE, and anything else gives
            // POC.
            if (!TDUtils.isUserOnline() && isFlightMode()) {
                ECLog.i(TAG, "get, public manufacturer phone is offline and AIRPLANE");
                return AIRPLANE;
            }
            ECLog.i(TAG, "get, public manufacturer phone, act as POC.");
            return POC;
        }

        int radioMode = SMEManager.getDefault().getCurrentSupportGrpCallType();
        ECLog.i(TAG, "get radio mode from PTT = " + radioMode + ", (PTT/DMO/POC/BTRUNC indicate 1/2/4/8)");

        //if in flightMode, return AIRPLANE if radioMode is NONE(0) or the network is not connected
        if(true == isFlightMode()){
            if(NONE == radioMode){
                ECLog.i(TAG, "get, isFlightMode is true, and radioMode is " + NONE + ", return AIRPLANE(" + AIRPLANE + ")");
                return AIRPLANE;
            }
            boolean isNetworkConnected = NetworkManager.isNetworkConnected(mContext);
            if(false == isNetworkConnected){
                ECLog.i(TAG, "get, isFlightMode is true, and network not connected, return AIRPLANE(" + AIRPLANE + ")");
                return AIRPLANE;
            }
        }

        if(TDUtils.isUserOnline() == false) {
            ECLog.i(TAG, "get, TD phone,and the user is offline, return NONE(" + NONE + ")");
            return NONE;
        }
        if(TDUtils.is3GPPMode() == true)
        {
            ECLog.i(TAG, "get, TD phone,and the user is online and is 3gpp, return PTT(" + PTT + ")");
            return PTT;
        }
        ECLog.i(TAG, "get, TD phone,and the user is online, return radioMode(" + radioMode + ")");
        return radioMode;
    }
    @SuppressLint("InlinedApi")
    public boolean isFlightMode(){
        int state = 0;
        // From API 17 the airplane flag lives in Settings.Global, while older releases keep it in
        // Settings.System. A missing setting reads as 0, meaning off.
        if (Build.VERSION.SDK_INT >= 17) {
            state = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } else {
            state = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        }
        boolean airplaneMode = (state == 1);
        ECLog.i(TAG, "isFlightMode: airplaneMode(True/False) = " + airplaneMode);
        return airplaneMode;
    }

    /**
     * if is not in AIRPLANE, and on PTT, return true
     * */
    public boolean tmoOnAir(){
        // get() can still report PTT in airplane mode when a network is connected and the user is
        // online, so the explicit flight check is what rules that case out.
        return ((PTT == get()) &&  ! isFlightMode());
    }

    /**
     * if is not in AIRPLANE, and on BTRUNC, return true
     * */
    public boolean btruncTmoOnAir(){
        // Likewise, get() can report BTRUNC (8) in airplane mode while a network is up; the flight
        // check excludes that.
        return ((BTRUNC == get()) &&  ! isFlightMode());
    }

    /**
     * if on POC, or in AIRPLANE with the user online, return true
     * */
    public boolean pocOnAir(){
        // A BTRUNC terminal in channel mode is never treated as POC, whatever get() reports.
        if (TDUtils.isChannelMode() && TDUtils.isBtruncMode()) {
            ECLog.i(TAG,"pocOnAir: is btrunc channel mode, return false.");
            return false;
        }
        if(POC == get()){
            ECLog.i(TAG, "pocOnAir: the mode is POC");
            return true;
        }
        // get() is called again here and re-queries everything. On non-TD terminals AIRPLANE is
        // returned only when the user is offline, so this branch yields false there.
        if(AIRPLANE == get()){
            if(TDUtils.isUserOnline() == true){
                ECLog.i(TAG, "pocOnAir: the mode is AIRPLANE, User is Login");
                return true;
            }
            else{
                ECLog.i(TAG, "pocOnAir: the mode is AIRPLANE, User is not Login");
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * returns the group call type reported by SME, or NONE on non-TD terminals
     * PTT(1)DMO(2)POC(4)BTRUNC(8)
     * */
    public int getRadioMode(){
        // Unlike get(), no airplane, login or 3GPP adjustment is applied to the SME value.
        if(! BuildUtil.isTdTerminal()){
            ECLog.i(TAG, "getRadioMode, this is not td terminal, return NONE.");
            return NONE ;
        }
        int radioMode = SMEManager.getDefault().getCurrentSupportGrpCallType();
        ECLog.i(TAG, "getRadioMode, radioMode : " + radioMode + ", (PTT/DMO/POC/BTRUNC indicate 1/2/4/8)");
        return radioMode;
    }

    public interface RadioModePubSimChangeNotify{
        void onChange();
    }

    public interface OnRadioChangeListener{
        public void onRadioChange();
    }
}
