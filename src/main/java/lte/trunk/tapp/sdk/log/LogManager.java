package lte.trunk.tapp.sdk.log;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;

/**
 * This class encapsulates all the api which open to outside
 * 
 */

public class LogManager {
    /**
     * The public entry point of the log service: uploads through the service proxy, plus the
     * upload switches and timestamps kept in DataManager.
     */
    public static final String TAG = "LS";
    public static final int OPR_FAILED = -1;
    public static final String SVC_NAME = "logsvc";
    LogServiceProxy mLSProxy = null;
    private static final String SYSTEM_SWITCH_OFF = "0";  // switch off
    private static final String SYSTEM_SWITCH_ON = "1";  // switch on
    private static final String system_upload_log_switch = "ota_auto_upload_log";
    private Context mContext;
    
    public LogManager(Context context) {
        // The listener passed here only logs the messages the service sends.
        mLSProxy = new LogServiceProxy(context, new LSListener());
        mContext = context;
    }

    /**
     * upload log to server.
     * 
     * @return the result of the log service, -1 if the call failed
     */
    public int upload2Server(boolean isAllow) {
        // Returns OPR_FAILED (-1) when the service is not bound or the call fails.
        return mLSProxy.upload2Server(isAllow);
    }

    /**
     * get log upload lock
     * @return log upload lock
     */
    public static boolean getLogUploadSwitch() {
        // The stored value is inverted: 0 means on, 1 means off, and -1 means it was never set.
        // When it was never set, 1 (off) is saved and this call returns false.
        String uriAddress = DataManager.getUriFor("storedata", "KEY_UPLOAD");
        int strLogLock = DataManager.getDefaultManager().getInt(uriAddress, -1);
        if (strLogLock == -1) {
            DataManager.getDefaultManager().setInt(uriAddress, 1);
        }
        MyLog.d(TAG, "getLogUploadLock() : getLogUploadLock = " + strLogLock);
        return strLogLock == 0;
    }

    /**
     * set log upload lock
     */
    public static void setLogUploadSwitch(boolean isSwitchOn){
        String uriAddress = DataManager.getUriFor("storedata", "KEY_UPLOAD");
        if(isSwitchOn) {
            // Uses the same inverted encoding that getLogUploadSwitch reads: 0 for on, 1 for off.
            DataManager.getDefaultManager().setInt(uriAddress, 0);
        }else {
            DataManager.getDefaultManager().setInt(uriAddress, 1);
        }
    }
    
    /**
     * Just for TD project.
     *
     */
    public void setSysLogSwitch(boolean isOn) {
        // A no-op on anything but a TD terminal. The value is written as "1" or "0" to
        // Settings.System, and Android only allows that with the WRITE_SETTINGS permission.
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }
        ContentResolver cv = mContext.getContentResolver();
        if (isOn) {  // switch on
            Settings.System.putString(cv, system_upload_log_switch,
                    SYSTEM_SWITCH_ON);
        } else { // switch off
            Settings.System.putString(cv, system_upload_log_switch,
                    SYSTEM_SWITCH_OFF);
        }
    }

    public static void setLogUploadDialogFlag(boolean flag) {
        String uriAddress = DataManager.getUriFor("storedata", "KEY_UPLOAD_DIALOG_FLAG");
        DataManager.getDefaultManager().setBoolean(uriAddress, flag);
    }

    public static boolean getLogUploadDialogFlag() {
        String uriAddress = DataManager.getUriFor("storedata", "KEY_UPLOAD_DIALOG_FLAG");
        // The flag reads as true until it has been explicitly set.
        boolean flag = DataManager.getDefaultManager().getBoolean(uriAddress, true);
        return flag;
    }

    /**
     * set log upload switch final close format local time
     */
    public static void setLogUploadSwitchLastCloseTime(String msg){
        String timeUri = DataManager.getUriFor("storedata", "LOG_UPLOAD_SWITCH_LAST_CLOSE_TIME");
        DataManager.getDefaultManager().setString(timeUri, msg);
    }
    
    /**
     * get log upload switch final close format local time
     */
    public static String getLogUploadSwitchLastCloseTime(){
        String timeUri = DataManager.getUriFor("storedata", "LOG_UPLOAD_SWITCH_LAST_CLOSE_TIME");
        // Null if no close time has ever been stored. The string is stored and returned exactly as
        // given.
        String time = DataManager.getDefaultManager().getString(timeUri, null);
        return time;
    }
    
    /**
     * set log upload switch final open format local time
     */
    public static void setLogUploadSwitchLastOpenTime(String msg){
        String timeUri = DataManager.getUriFor("storedata", "LOG_UPLOAD_SWITCH_LAST_OPEN_TIME");
        DataManager.getDefaultManager().setString(timeUri, msg);
    }
    
    /**
     * get log upload switch final open format local time
     */
    public static String getLogUploadSwitchLastOpenTime(){
        String timeUri = DataManager.getUriFor("storedata", "LOG_UPLOAD_SWITCH_LAST_OPEN_TIME");
        // Null if no open time has ever been stored.
        String time = DataManager.getDefaultManager().getString(timeUri, null);
        return time;
    }

    /**
     * The service's messages are only logged; nothing here acts on them.
     */
    private class LSListener extends IMessageListener.Stub {
        @Override
        public void processMessage(EMessage message) throws RemoteException {
            MyLog.d(TAG, "processMessage");
        }
    }
}
