/*
 * Copies security-manager (SMManager) login results into the data center (DC) key-value store and
 * rebroadcasts login events to TApp components. Once DC is available, either already at onCreate
 * or later through the availability broadcast, it queues a migration of stored user records into
 * SMManager, registers an observer on the Btrunc user number, may announce a Btrunc account, and
 * copies any existing device and user login results into DC. After that, mReceiver keeps DC in
 * step with device login results, user login and logout, profile, token, password and
 * server-address updates. The network version saved from device login in mVer decides whether user
 * data goes through the V3 or the V4 writer.
 */
package lte.trunk.tms.om.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Background service built on BaseService; its onBind returns null, so the work happens in the
 * receivers, the handler and the DC observer.
 */
public class SMService extends BaseService  {
    /**
     * Used as the log tag and passed to RuntimeEnv.checkPermission in smPermissionProcess.
     */
    public String TAG = "SMService";
    private IBinder mBinder = null;
    /**
     * Set only by saveDevLoginData2DC from SMManager's network version and read by
     * saveUserLoginData2DC, so device login data must be saved first for the V3 writer to be
     * chosen; while it is null the V4 writer runs.
     */
    private String mVer = null;
    /**
     * Read from the TApp property "channelMode" in onCreate; when true, sendBtruncAccountChange
     * uses solution mode 2 no matter what kind of device this is.
     */
    private boolean mChannelMode = false;
    /**
     * Message code for mHandler; smoothUserInfoInDb2SM also re-posts it to retry itself.
     */
    private final int EVENT_SMOOTH_USERDB_TO_TMSCORE = 1;
    /**
     * Created in registerDcObserver and removed from DataManager in onDestroy when non-null.
     */
    private DataObserver mObserver = null;
    /**
     * Appended to the solution-mode log line so the logged number can be read against these
     * meanings.
     */
    private final static String SOLUTION_MODE_MEAN = " 3GPP(1)/Btrunc(2)/Witen(3)/Unknown(0)";
    /**
     * Runs the same four startup steps as onCreate when DC becomes available after the service was
     * created.
     */
    private BroadcastReceiver mDcReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched case-insensitively.
            if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equalsIgnoreCase(intent.getAction())) {
                // The migration is posted rather than run inline, so it runs on mHandler's looper
                // and can re-queue itself while SMManager is not ready.
                mHandler.sendEmptyMessage(EVENT_SMOOTH_USERDB_TO_TMSCORE);
                registerDcObserver();
                sendBtruncAccountChange();
                initDevAndUserInfo2DC();
            }
        }
    };
    /**
     * Returning null means clients get no binder from this method.
     */
    public IBinder onBind(Intent i) {
        return null;
    };
    protected String getTag() {
        return super.getTag();
    }
    
    /**
     * Registers both receivers before anything else, then reads the channel mode, and only then
     * runs the startup steps if DC is already up.
     */
    public void onCreate() {
        super.onCreate();
        MyLog.i(TAG, "Service onCreate: tmspltlib !! this is " + this.getClass().toString());
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_SHUTDOWN);
        intentfilter.addAction("lte.trunk.action.USER_LOGIN");
        intentfilter.addAction("lte.trunk.action.USER_LOGOUT");
        intentfilter.addAction("lte.trunk.action.PROFILE_UPDATE");
        intentfilter.addAction("lte.trunk.action.PROFILE_UNCHANGED");
        intentfilter.addAction("lte.trunk.action.TOKEN_UPDATE");
        intentfilter.addAction("lte.trunk.action.PWD_MOD_ACTIVITY_UPDATE");
        intentfilter.addAction("lte.trunk.action.DEVICE_LOGIN_RESULT");
        intentfilter.addAction("lte.trunk.action.ACTION_USER_SERVER_ADDRESS_REFRESH");
        
        // Only senders holding READ_USER_STATE can deliver these actions to mReceiver.
        registerReceiver(mReceiver, intentfilter, "lte.trunk.permission.READ_USER_STATE", null);
        
        IntentFilter intentFilter1 = new IntentFilter("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        // The DC-available broadcast is accepted only from senders holding SEND_TAPP_BROADCAST.
        registerReceiver(mDcReadyReceiver, intentFilter1, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        // Must be read before sendBtruncAccountChange runs below, since that method chooses the
        // solution mode from this flag; a missing property parses as false.
        mChannelMode = Boolean.parseBoolean(RuntimeEnv.getTAppProperty("channelMode", "false"));
        MyLog.i(TAG, "current ChannelMode is " + mChannelMode);
        // Covers the case where DC is already usable at creation; otherwise the same steps wait
        // for mDcReadyReceiver.
        if (DataManager.getDefaultManager().isAvailable()) {
            MyLog.i(TAG, "onCreate UserAuthService, DC is already");
            mHandler.sendEmptyMessage(EVENT_SMOOTH_USERDB_TO_TMSCORE);
            registerDcObserver();
            sendBtruncAccountChange();
            initDevAndUserInfo2DC();
        }
    }
    

    
    /**************************************************************************************************************
     * Data Smooth features
     *************************************************************************************************************/
    
    private void smoothV3UserInfoInDC2SM(){
        // Copies a V3 username and password from DC into SMManager only when both are non-empty
        // and SM_LATEST_NETVER is empty; e.g. user "u1" with a stored password and no version
        // gives one bundle, while a stored version skips the copy. The password is read through
        // the secure URI variant.
        final String uriUserName = DataManager.getUriFor("storedata", "SM_USERNAME");
        final String uriUserPwd = DataManager.getUriForSec("storedata", "SM_PASSWORD");
        final String uriLatestVerTMS = DataManager.getUriFor("storedata", "SM_LATEST_NETVER");
        String userV3 = DataManager.getDefaultManager().getString(uriUserName, null);
        String userPwd = DataManager.getDefaultManager().getString(uriUserPwd, null);
        String verTMS = DataManager.getDefaultManager().getString(uriLatestVerTMS, null);
        if(!TextUtils.isEmpty(userV3) && !TextUtils.isEmpty(userPwd) && TextUtils.isEmpty(verTMS))
        {
            Bundle userinfo = new Bundle();
            userinfo.putString("SM_USERNAME", userV3);
            userinfo.putString("SM_PASSWORD", userPwd);
            MyLog.i(TAG, "smoothV3UserInfoInDC2SM: " + userV3);
            SMManager.getDefaultManager().smoothUserInfoInDb2SM(userinfo);
        }
        
    }
    
    /**
     * Hands stored user records to SMManager once; the done flag in storedata stops later runs.
     * Every path returns true, so the result says nothing about what happened.
     */
    private boolean smoothUserInfoInDb2SM(){
        
        // Non-TD devices return without setting the done flag, so this check repeats on every
        // trigger.
        if(!DeviceInfo.isTDTerminal()){
            MyLog.i(TAG, "smoothUserInfoInDb2SM: ignore cause pub device");
            return true;
        }
        final String uriIsSmoothUserDataDone = DataManager.getUriFor("storedata",
                "TMS_SMOOTH_USER_DATA_DONE");
        // Defaults to false when the key has never been written.
        boolean isDone = DataManager.getDefaultManager().getBoolean(uriIsSmoothUserDataDone, false);
        
        if (isDone) {
            return true;
        }
        
        // While SMManager is not ready the message is re-posted after 100 milliseconds and the
        // method returns; this repeats for as long as the manager stays not ready.
        if (!SMManager.getDefaultManager().isReady())
        {
            mHandler.sendEmptyMessageDelayed(EVENT_SMOOTH_USERDB_TO_TMSCORE, 100);
            return true;
        }
        
        // The V3 credentials from DC are handed over before the table rows.
        smoothV3UserInfoInDC2SM();
        MyLog.i(TAG, "smoothUserInfoInDb2SM: enter");
        
        // Each column is copied into the bundle under the same key name it has in the table.
        String[] PROJECTION = new String[] {
                "tun",
                "username", "auto_login", "password", "iv_result", "encrypt_key", "is_default",
                "encrypt_salt", "logintime"
        };
        UserProfileHelper helper = new UserProfileHelper();
        // Rows come oldest login first, so SMManager receives the most recent login last.
        Cursor cursor = helper.queryUserInfo(PROJECTION, null, null, "logintime ASC");
        // A null cursor still marks the migration done, so it is not retried.
        if (cursor == null) {
            DataManager.getDefaultManager().setBoolean(uriIsSmoothUserDataDone, true);
            return true;
        }
        
        // The finally block closes the cursor even if a row throws; in that case the done flag
        // stays unset and the migration runs again on the next trigger.
        try {
            Bundle userinfo;
            String userISDN,userId,password,key,salt,iv; //userISDN: 用户Tun号码
            int auto_login,is_default;
            long login_date;
            
            // A fresh bundle is built for each row, so one row's values never carry into the next
            // call.
            while (cursor.moveToNext()) {
                userinfo = new Bundle();
                
                userISDN = cursor.getString(cursor.getColumnIndex("tun"));
                userinfo.putString("tun", userISDN);
                
                userId = cursor.getString(cursor.getColumnIndex("username"));
                userinfo.putString("username", userId);
                
                auto_login = cursor.getInt(cursor.getColumnIndex("auto_login"));
                userinfo.putInt("auto_login", auto_login);
                
                password = cursor.getString(cursor.getColumnIndex("password"));
                userinfo.putString("password", password);
                
                iv = cursor.getString(cursor.getColumnIndex("iv_result"));
                userinfo.putString("iv_result", iv);
                
                key = cursor.getString(cursor.getColumnIndex("encrypt_key"));
                userinfo.putString("encrypt_key", key);
                
                is_default = cursor.getInt(cursor.getColumnIndex("is_default"));
                userinfo.putInt("is_default", is_default);
                
                salt = cursor.getString(cursor.getColumnIndex("encrypt_salt"));
                userinfo.putString("encrypt_salt", salt);
                
                login_date = cursor.getLong(cursor.getColumnIndex("logintime"));
                userinfo.putLong("logintime", login_date);
                
                MyLog.i(TAG, "smoothUserInfoInDb2SM: " + userISDN);
                SMManager.getDefaultManager().smoothUserInfoInDb2SM(userinfo);
                
            }
            
        } finally {
            cursor.close();
        }
        
        MyLog.i(TAG, "smoothUserInfoInDb2SM: exit");
        // The done flag is written only after every row has been handed over.
        DataManager.getDefaultManager().setBoolean(uriIsSmoothUserDataDone, true);
        return true;
    }
    
    /**
     * Created during service construction, so messages run on that thread's looper; the only
     * handled code is the migration event, and other codes fall through.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what){
                case EVENT_SMOOTH_USERDB_TO_TMSCORE:{
                    MyLog.i(TAG, "EVENT_SMOOTH_USERDB_TO_TMSCORE enter"); 
                    smoothUserInfoInDb2SM();
                    break;
                }
                 default:
                     break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Picks the writer by mVer's prefix: "AAServer/3.1" goes to V3, while "AAServer/4.0", an empty
     * string or null go to V4; "AAServer/30" also matches the V3 prefix.
     */
    private void saveUserLoginData2DC() {
        if (!TextUtils.isEmpty(mVer) && mVer.startsWith("AAServer/3")) {
            saveUserRspInfo_V3();
        } else {
            saveUserRspInfo_V4();
        }
    }
    
    /**
     * Collects password, token, user id, number and version into one batch; the ccmd-login flag is
     * written on its own first.
     */
    private void saveUserRspInfo_V3(){
    
    	Bundle bundle = new Bundle();
        String uriKeyToken = DataManager.getUriForSec("runtime", "KEY_TOKEN");
        String uriCurrPwd = DataManager.getUriForSec("storedata", "SM_PASSWORD");
        // The user's password goes to both SM_PASSWORD and KEY_TOKEN through secure URIs; if
        // getUser returns null, both are left out of the batch.
        Bundle userBundle = SMManager.getDefaultManager().getUser();
        if (userBundle != null) {
            String userPwd = userBundle.getString("user_password", null);
            bundle.putString(uriCurrPwd, userPwd);
            bundle.putString(uriKeyToken, userPwd);
        }
    	
        String uriUserID = DataManager.getUriFor("storedata", "USERID");
        String userID = SMManager.getDefaultManager().getUserName();
        bundle.putString(uriUserID, userID);
    
        String uriUserDN = DataManager.getUriFor("storedata", "KEY_TUN");
        String userDn = SMManager.getDefaultManager().getUserdn();
        bundle.putString(uriUserDN, userDn);
    
        String uriIsCcmdTokenLogin = DataManager.getUriFor("runtime", "USER_CCMD_TOKEN_LOGIN");
        Boolean isCcmdTokenLogin = SMManager.getDefaultManager().isCcmdTokenLogin();
        // Written immediately rather than in the batch, so it is in DC before the other values.
        DataManager.getDefaultManager().setBoolean(uriIsCcmdTokenLogin, isCcmdTokenLogin);

        String uriUserToken = DataManager.getUriFor("runtime", "USER_TOKEN");
        String ssotoken = SMManager.getDefaultManager().getUserAASToken();
        bundle.putString(uriUserToken, ssotoken);
    
        String uriVer = DataManager.getUriFor("runtime", "NET_VERSION");
        // Prefers NewVersion and falls back to Ver; a bare value like "3.0" becomes
        // "AAServer/3.0", and a value already carrying the prefix is kept as is.
        String newVer = SMManager.getDefaultManager().getUserRspValue("NewVersion");
        if (TextUtils.isEmpty(newVer)) {
            newVer = SMManager.getDefaultManager().getUserRspValue("Ver");
        }
        if (newVer != null && !newVer.startsWith("AAServer/")) {
            newVer = "AAServer/" + newVer;
        }
        bundle.putString(uriVer, newVer);
    
        // All collected values are stored with one setValues call.
        DataManager.getDefaultManager().setValues(bundle);
    }
    
    /**
     * Writes user id and number in a first batch, then gathers server addresses and flags into a
     * second batch. Also run directly when a server-address refresh broadcast arrives, whatever
     * mVer holds.
     */
    private void saveUserRspInfo_V4(){
        Bundle userInfo = new Bundle();
        String uriUserID = DataManager.getUriFor("storedata", "USERID");
        String userID = SMManager.getDefaultManager().getUserName();
        userInfo.putString(uriUserID, userID);
        
        String uriUserDN = DataManager.getUriFor("storedata", "KEY_TUN");
        String userDn = SMManager.getDefaultManager().getUserdn();
        userInfo.putString(uriUserDN, userDn);
        DataManager.getDefaultManager().setValues(userInfo);
        
        Bundle bundle = new Bundle();
        // Each block maps one response field to one runtime DC key and adds it only when
        // non-empty, so an omitted field leaves the stored address unchanged.
        String uriServer = DataManager.getUriFor("runtime", "USER_SERVER");
        String server = SMManager.getDefaultManager().getUserRspValue("UserServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }

        uriServer = DataManager.getUriFor("runtime",
                "USER_GROUP_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue(
                "UserGroupServer");
        if (!TextUtils.isEmpty(server)) {
            bundle.putString(uriServer, server);
        }

        uriServer = DataManager.getUriFor("runtime",
                "CAMERA_LIST_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue(
                "CameraListServer");
        if (!TextUtils.isEmpty(server)) {
            bundle.putString(uriServer, server);
        }

        uriServer = DataManager.getUriFor("runtime",
                "ADDRESS_BOOK_SERVER ");
        server = SMManager.getDefaultManager().getUserRspValue(
                "AddressBookServer");
        if (!TextUtils.isEmpty(server)) {
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS");
        server = SMManager.getDefaultManager().getUserRspValue("SDServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
            // The address is logged through LogUtils.toSafeText rather than verbatim.
            MyLog.i(TAG, "RESPONSE_SDS_SERVER: " + LogUtils.toSafeText(server));
        }
        
        uriServer = DataManager.getUriFor("runtime", "VIDEO_SERVER_ADDRESS");
        server = SMManager.getDefaultManager().getUserRspValue("SIPServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "MAP_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue("MapServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "MRS_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue("MrsServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "KDC_AGENT_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue("KdcAgentServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "MMS_SERVER_ADDRESS");
        server = SMManager.getDefaultManager().getUserRspValue("SDSAttachementServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "GIS_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue("GISServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        uriServer = DataManager.getUriFor("runtime", "MMSS_SERVER");
        server = SMManager.getDefaultManager().getUserRspValue("MMSSServer");
        if (!TextUtils.isEmpty(server)){
            bundle.putString(uriServer, server);
        }
        
        final String uriPwdPolicy = DataManager.getUriFor("runtime",
                "KEY_PWD_POLICY");
        final String passwordPolicy = SMManager.getDefaultManager().getUserRspValue(
                "PasswordPolicy");
        if (!TextUtils.isEmpty(passwordPolicy)) {
            bundle.putString(uriPwdPolicy, passwordPolicy);
        }
        
        String uriPushServer = DataManager.getUriFor("runtime", "PUSH_SERVER_ADDRESS");
        String uriClientIP = DataManager.getUriFor("runtime", "CLIENT_IP");        
        // Push server and client IP come from the user response only while DC holds no push
        // server, so a value already stored, for example from device login, is kept; the client IP
        // is tied to the same condition.
        String currPushServer = DataManager.getDefaultManager().getString(uriPushServer, null);
        if (TextUtils.isEmpty(currPushServer)){
            String pushServer = SMManager.getDefaultManager().getUserRspValue("PushServer");
            String clientIp = SMManager.getDefaultManager().getUserRspValue("ClientIP");            
            if (!TextUtils.isEmpty(pushServer)){
                bundle.putString(uriPushServer, pushServer);
            }          
            
            if(!TextUtils.isEmpty(clientIp)){
                bundle.putString(uriClientIP, clientIp);
            }
        }

        String uriVer = DataManager.getUriFor("runtime", "NET_VERSION");
        String newVer = SMManager.getDefaultManager().getUserRspValue("NewVersion");        
        if (TextUtils.isEmpty(newVer)) {
            newVer = SMManager.getDefaultManager().getUserRspValue("Ver");
        }
        
        // Same prefix rule as in V3, but here an empty result is left out of the batch instead of
        // being stored.
        if (newVer != null && !newVer.startsWith("AAServer/")) {
            newVer = "AAServer/" + newVer;
        }
        
        if (!TextUtils.isEmpty(newVer)){
        	bundle.putString(uriVer, newVer);
        }

        final String uriIsCcmdTokenLogin = DataManager.getUriFor("runtime", "USER_CCMD_TOKEN_LOGIN");
        final Boolean isCcmdTokenLogin = SMManager.getDefaultManager().isCcmdTokenLogin();
        // Written immediately, ahead of the batch, as in the V3 writer.
        DataManager.getDefaultManager().setBoolean(uriIsCcmdTokenLogin, isCcmdTokenLogin);
        
        String uriUserToken = DataManager.getUriFor("runtime", "USER_TOKEN");
        String aastoken = SMManager.getDefaultManager().getUserAASToken();
        // Added even when the token is null or empty.
        bundle.putString(uriUserToken, aastoken);
        String uriKeyToken = DataManager.getUriForSec("runtime", "KEY_TOKEN");
        // Only KEY_TOKEN gets the user password here; unlike V3, SM_PASSWORD is not written.
        Bundle userBundle = SMManager.getDefaultManager().getUser();
        if (userBundle != null) {
            String userPwd = userBundle.getString("user_password", null);
            bundle.putString(uriKeyToken, userPwd);
        }
        
        String sipEncryptServer = SMManager.getDefaultManager().getUserRspValue("SIPEncryptionServer");
        if (!TextUtils.isEmpty(sipEncryptServer)){
            String uriSipEncryptServer = DataManager.getUriFor("runtime", "SIP_ENCRYPT_SERVER");
            bundle.putString(uriSipEncryptServer, sipEncryptServer);
        }
        
        //如果服务器没有返回这2个字段则本地不进行修改
        String sipEncryptSwitch = SMManager.getDefaultManager().getUserRspValue("SIPEncryptionSwitch");
        String srtpEncryptSwitch = SMManager.getDefaultManager().getUserRspValue("SRTPEncryptionSwitch");
        if (!TextUtils.isEmpty(sipEncryptSwitch)){
            String uriSipEncryptSwitch = DataManager.getUriFor("runtime", "SIP_ENCRYPT_SWITCH");
            // "1" stores true and any other non-empty value, such as "0", stores false.
            DataManager.getDefaultManager().setBoolean(uriSipEncryptSwitch, "1".equals(sipEncryptSwitch));
        }
        if (!TextUtils.isEmpty(srtpEncryptSwitch)){
            String uriSrtpEncryptSwitch = DataManager.getUriFor("runtime", "SRTP_ENCRYPT_SWITCH");
            DataManager.getDefaultManager().setBoolean(uriSrtpEncryptSwitch, "1".equals(srtpEncryptSwitch));
        }
        
        // After the batch is stored, the SMS address is read back from DC so the log shows the
        // value DC actually holds.
        DataManager.getDefaultManager().setValues(bundle);
        String uriServer1 = DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS");
        String server1 = DataManager.getDefaultManager().getString(uriServer1, null);
        MyLog.i(TAG, "KEY_SMS_SERVER_ADDRESS: " + LogUtils.toSafeText(server1));
    }
    
    /**
     * Reads every device-login response field, records the network version in mVer and writes the
     * device servers and token to DC. It runs on a successful device login broadcast and from
     * initDevAndUserInfo2DC.
     */
    private void saveDevLoginData2DC(){
        final String ssotoken = SMManager.getDefaultManager().getDeviceAASToken();
        final String pushserver = SMManager.getDefaultManager().getDeviceRspValue("PushServer");
        final String mdmserver = SMManager.getDefaultManager().getDeviceRspValue("MDMServer");
        final String otaserver = SMManager.getDefaultManager().getDeviceRspValue("OtaServer");
        final String cfgserver = SMManager.getDefaultManager().getDeviceRspValue("CfgServer");
        final String logserver = SMManager.getDefaultManager().getDeviceRspValue("LogServer");
        final String whitelistserver = SMManager.getDefaultManager().getDeviceRspValue("AppWhiteListServer");
        final String pnaaserver = SMManager.getDefaultManager().getDeviceRspValue("PNAAServer");
        final String clientIp = SMManager.getDefaultManager().getDeviceRspValue("ClientIP");
        final String devAliasName = SMManager.getDefaultManager().getDeviceRspValue("DevAliasName");
        final String defaultIsdn = SMManager.getDefaultManager().getDeviceRspValue("DefaultUserISDN");
        final String strDefaultSwitch = SMManager.getDefaultManager().getDeviceRspValue("DefaultSwitch");
        
        String defaultSwitch;
        // "1" becomes the string "true"; anything else, including null, becomes "false", and it is
        // stored as text rather than as a boolean.
        if ("1".equals(strDefaultSwitch)) {
            defaultSwitch = "true";
        } else {
            defaultSwitch = "false";
        }
        
        // mVer is overwritten even when the new value is null or empty, which sends later user
        // saves to the V4 writer.
        mVer = SMManager.getDefaultManager().getNetworkVer();
        Bundle bundle = new Bundle();
        String uriVer = DataManager.getUriFor("runtime", "NET_VERSION");
        // KEY_EAPP_VER is set immediately; NET_VERSION is set with the batch, and neither is
        // touched when the version is empty.
        if (!TextUtils.isEmpty(mVer)) {
            bundle.putString(uriVer, mVer);
            final String uriVersion = DataManager.getUriFor("runtime",
                    "KEY_EAPP_VER");
            DataManager.getDefaultManager().setString(uriVersion, mVer);
        }
        final String uriDevToken = DataManager.getUriFor("runtime",
                "DEVICE_TOKEN");
        // Unlike the user writers, these device fields are put into the batch even when null or
        // empty.
        bundle.putString(uriDevToken, ssotoken);
        
        final String uriDevAliasName = DataManager.getUriFor("runtime",
                "DEV_ALIAS_NAME");
        bundle.putString(uriDevAliasName, devAliasName);
        
        final String uriMDMServer = DataManager.getUriFor("runtime",
                "MDM_SERVER ");
        bundle.putString(uriMDMServer, mdmserver);
    
        final String uriOtaServer = DataManager.getUriFor("runtime",
                "SW_SERVER_ADDRESS");
        bundle.putString(uriOtaServer, otaserver);
        
        final String uriCfgServer = DataManager.getUriFor("runtime",
                "CM_SERVER_ADDRESS");
        bundle.putString(uriCfgServer, cfgserver);
        
        final String uriLogServer = DataManager.getUriFor("runtime",
                "LOG_SERVER_ADDRESS");
        bundle.putString(uriLogServer, logserver);
        
        final String uriAppWhiteListServer = DataManager.getUriFor("runtime", "WHITE_LIST_SERVER");
        bundle.putString(uriAppWhiteListServer, whitelistserver);
        
        final String uriDefaultUserISDN = DataManager.getUriFor("runtime", "DFT_USER_ISDN");
        bundle.putString(uriDefaultUserISDN, defaultIsdn);
        
        // The PNAA address is written only when the response contains one.
        if (!TextUtils.isEmpty(pnaaserver)) {
            final String uriPNAAServer = DataManager.getUriFor("runtime",
                    "PNA_SERVER");
            bundle.putString(uriPNAAServer, pnaaserver);
        }
        
        // The client IP is written only together with a non-empty push server, even if the IP
        // itself is empty.
        if (!TextUtils.isEmpty(pushserver)){
        	final String uriPushServer = DataManager.getUriFor("runtime", "PUSH_SERVER_ADDRESS");
            bundle.putString(uriPushServer, pushserver);
            
            final String uriClientIP = DataManager.getUriFor("runtime", "CLIENT_IP");
            bundle.putString(uriClientIP, clientIp);
        }
    	
        final String uriDefaultSwitch = DataManager.getUriFor("storedata", "SM_DEFAULT_SWITCH");
        bundle.putString(uriDefaultSwitch, defaultSwitch);
        
        DataManager.getDefaultManager().setValues(bundle);
    }
    
    private void updateNatFlag2DC(){
    	final String uriClientIP = DataManager.getUriFor("runtime", "CLIENT_IP");
        String ClientIP = DataManager.getDefaultManager().getString(uriClientIP, null);
        String ip = NetworkManager.getActiveIp(this);
        if (ClientIP != null && ip != null) {
            String uriIsNat = DataManager.getUriFor("runtime",
                    "IS_NAT");
            if (!ClientIP.equals(ip)) {
                DataManager.getDefaultManager().setBoolean(uriIsNat, true);
            } else {
                DataManager.getDefaultManager().setBoolean(uriIsNat, false);
            }
        }
    }
    
    
    /**************************************************************************************************************
     * Broadcast handler
     *************************************************************************************************************/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Dispatches on the action; the first three branches compare case-insensitively and the
        // rest compare exactly.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.i(TAG, "rsv action:" + action + "(" + intent + ")");
            // Resolved up front because both the shutdown and the logout branches write
            // USER_STATUS.
            String uriLoginState = DataManager
                    .getUriFor("storedata", "USER_STATUS");
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                DataManager.getDefaultManager().setInt(uriLoginState,
                        2);
            } else if ("lte.trunk.action.DEVICE_LOGIN_RESULT".equalsIgnoreCase(action)) {
                // A missing extra reads as -1; only 0, which is logged as success, saves device
                // data.
                int result = intent.getIntExtra("AasLoginResult", -1);
                if (result == 0) {
                    MyLog.i(TAG, "recv device login success");
                    saveDevLoginData2DC();
                }

            } else if ("lte.trunk.action.USER_LOGIN".equalsIgnoreCase(action)) {
                // The storedata PTT_DEV flag is only ever set to true here; initDevAndUserInfo2DC
                // reads it back on later starts.
                boolean isPttDev = intent.getBooleanExtra("isPttDev", false);
                if (isPttDev){
                    final String uriPttDev = DataManager.getUriFor("storedata", "PTT_DEV");             
                    DataManager.getDefaultManager().setBoolean(uriPttDev, true);
                }
                // DC is updated before rebroadcasting, and the same intent with all its extras is
                // resent under the TApp action.
                translateUserLoginInfo2DC(isPttDev);
                intent.setAction("lte.trunk.action.tapp.USER_LOGIN");
                sendBroadcast(intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
            } else if ("lte.trunk.action.USER_LOGOUT".equalsIgnoreCase(action)) {
                MyLog.i(TAG, "notifyUserLogout to TApp: ");
                DataManager.getDefaultManager().setInt(uriLoginState,
                        2);
                // The user number is needed below to locate the per-user data directory.
                String userISDN = intent.getStringExtra("userISDN");
                boolean isClearData = intent.getBooleanExtra("clearData", false);
                if (isClearData) {
                    // 清空SMANAGER在DMS底座中的UserInfo相关数据
                    String userNameUri = DataManager.getUriFor("storedata",
                            "SM_USERNAME");
                    // The data directory is found from the AES-encrypted user number; if
                    // encryption throws, the path stays null and no files are deleted.
                    DataManager.getDefaultManager().deleteValue(userNameUri);
                    String userDataPath = null;
                    try {
                        userDataPath = RuntimeEnv.getDataAbsolutePath(AES.encrypt(userISDN));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(userDataPath)){
                        FileUtility.delFiles(userDataPath);
                    }
                }
                final String uriIsNotifyProfileChange = DataManager.getUriFor(
                        "runtime", "SM_IS_NOTIFY_PROFILE_CHANGE");
                // Set true on logout, and also in the profile-unchanged branch.
                DataManager.getDefaultManager().setBoolean(uriIsNotifyProfileChange, true);
                intent.setAction("lte.trunk.action.tapp.USER_LOGOUT");
                sendBroadcast(intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
            } else if ("lte.trunk.action.PROFILE_UPDATE".equalsIgnoreCase(action)) {
                // A null profile skips the merge into "profile_user"; the MRS address is refreshed
                // either way.
                Bundle bundle = SMManager.getDefaultManager().getUserProfile();
                if (bundle != null) {
                    String uri = DataManager.getUriFor("profile_user");
                    DataManager.getDefaultManager().setValuesByPart(uri, bundle, true);
                }
                // The MRS address is refreshed from the user response in both profile branches,
                // only when non-empty.
                String mrsServerAddr = SMManager.getDefaultManager().getUserRspValue(
                        "MrsServer");
                if (!TextUtils.isEmpty(mrsServerAddr)) {
                    String uriServer = DataManager.getUriFor("runtime",
                            "MRS_SERVER");
                    DataManager.getDefaultManager().setString(uriServer, mrsServerAddr);
                }
            } else if ("lte.trunk.action.PROFILE_UNCHANGED".equals(action)) {
                final String uriIsNotifyProfileChange = DataManager.getUriFor(
                        "runtime", "SM_IS_NOTIFY_PROFILE_CHANGE");
                DataManager.getDefaultManager().setBoolean(uriIsNotifyProfileChange, true);
                String mrsServerAddr = SMManager.getDefaultManager().getUserRspValue(
                        "MrsServer");
                if (!TextUtils.isEmpty(mrsServerAddr)) {
                    String uriServer = DataManager.getUriFor("runtime",
                            "MRS_SERVER");
                    DataManager.getDefaultManager().setString(uriServer, mrsServerAddr);
                }

            } else if ("lte.trunk.action.PWD_MOD_ACTIVITY_UPDATE".equals(action)) {
                // A missing error_code becomes fail_reason "105"; otherwise the code is copied,
                // and only "000" stores the new password into both SM_PASSWORD and KEY_TOKEN.
                final String retCode = intent.getStringExtra("error_code");
                if (retCode == null) {
                    intent.putExtra("fail_reason", "105");
                } else {
                    intent.putExtra("fail_reason", retCode);
                    if ("000".equals(retCode)) {
                        Log.e(TAG, "modify password success");
                            String newPassword = SMManager.getDefaultManager().getUser()
                                    .getString("user_password", null);
                            String uriPassword = DataManager.getUriForSec("storedata",
                                    "SM_PASSWORD");
                            String uriKeyToken = DataManager.getUriForSec("runtime",
                                    "KEY_TOKEN");
                            DataManager.getDefaultManager().setString(uriPassword, newPassword);
                            DataManager.getDefaultManager().setString(uriKeyToken, newPassword);
                        }
                    }
                    // Rebroadcast whether the change succeeded or not, limited to holders of
                    // SECURITY_MANAGER.
                    intent.setAction("lte.trunk.tapp.action.TAPP_MODIFY_PWD");
                    sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
            } else if ("lte.trunk.action.TOKEN_UPDATE".equals(action)) {
                String type = intent.getStringExtra("AASTokenType");
                // Only token type "1" refreshes USER_TOKEN; other types are ignored.
                if ("1".equals(type)) {
                    String uriUserToken = DataManager.getUriFor("runtime",
                            "USER_TOKEN");
                    String userAasToken = SMManager.getDefaultManager().getUserAASToken();
                    DataManager.getDefaultManager().setString(uriUserToken, userAasToken);
                }
            }else if("lte.trunk.action.ACTION_USER_SERVER_ADDRESS_REFRESH".equals(action)){
                // Reruns the V4 writer regardless of mVer.
                saveUserRspInfo_V4();
            }

        }

    };

    /**
     * Unregisters both receivers and removes the DC observer before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        MyLog.i(TAG, "Service onDestroy");

        unregisterReceiver(mReceiver);
        unregisterReceiver(mDcReadyReceiver);
        if (mObserver != null) {
            DataManager.getDefaultManager().removeDataObserver(mObserver);
        }
        super.onDestroy();
    }

    /**************************************************************************************************************
     * 接口(Binder/Intent)权限控制
     ***************************************************************************************************************/

    /**
     * SM接口权限控制
     * 
     * @param funcname
     * @param PERMISSION
     */
    public void smPermissionProcess(String funcname, String PERMISSION) {
        // Passes the check to RuntimeEnv.checkPermission together with this service and TAG.
        RuntimeEnv.checkPermission(TAG, this, PERMISSION, funcname);
    }

    protected String getServiceName() {
        String sName = "smsvc";
        return sName;
    }
    
    /**
     * Derives the solution mode: channel mode gives 2, a TD terminal asks RadioModeManager,
     * anything else stays 0. Only mode 2 goes on; e.g. channel mode off on a TD terminal reporting
     * 1 returns early. With mode 2 and a stored Btrunc number, BTRUNC_START is broadcast with
     * login type 2 and that number.
     */
    private void sendBtruncAccountChange() {
        int solutionMode = 0;
        if (mChannelMode) {
            solutionMode = 2;
        } else if(DeviceInfo.isTDTerminal()) {
            solutionMode = RadioModeManager.getInstance().getSolutionType();
        }

        MyLog.i(TAG, "current solution mode is " + solutionMode + SOLUTION_MODE_MEAN);
        if (2 != solutionMode) {
            return;
        }

        String uriBtruncUserdn = DataManager.getUriFor("storedata",
                "BTRUNC_USERDN");
        String newBtruncUserdn = DataManager.getDefaultManager().getString(uriBtruncUserdn, null);

        MyLog.i(TAG, "onDataChanged BTRUNC_USERDN change to "
                + LogUtils.toSafeText(newBtruncUserdn) + " uriBtruncUserdn: "
                + LogUtils.toSafeText(uriBtruncUserdn));

        // An empty or missing Btrunc number sends nothing.
        if (!TextUtils.isEmpty(newBtruncUserdn)) {

            Intent intent = new Intent("lte.trunk.action.BTRUNC_START");
            intent.putExtra("userLoginType",
                    2);
            intent.putExtra("btrunc_account", newBtruncUserdn);
            this.sendBroadcast(intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
        }

    }

    /**
     * Watches only BTRUNC_USERDN; each change reruns sendBtruncAccountChange, which reads the
     * number again from DC. Each call replaces mObserver with a new instance.
     */
    private void registerDcObserver() {
        mObserver = new DataObserver() {
            public void onDataChanged(Set<String> uriset) {
                String uriBtruncUserdn = DataManager.getUriFor("storedata",
                        "BTRUNC_USERDN");

                // The changed set may contain other URIs, so only the Btrunc key triggers the
                // broadcast.
                if (uriset.contains(uriBtruncUserdn)) {
                    sendBtruncAccountChange();
                }

            }
        };
        String uri = DataManager.getUriFor("storedata", "BTRUNC_USERDN");
        mObserver.addUri(uri);
        DataManager.getDefaultManager().addDataObserver(mObserver);
    }
    
    /**
     * Catches up with login state that existed before DC was available. Null or empty device info
     * returns at once. A device result of 0 saves device data first, so mVer is set before any
     * user data is written. An online status (0) then writes user data and broadcasts a newly
     * built tapp USER_LOGIN intent.
     */
    private void initDevAndUserInfo2DC() {
        
        Bundle devLoginInfo = SMManager.getDefaultManager().getDeviceLoginInfo(
                15);
        if (devLoginInfo == null || devLoginInfo.isEmpty()){
            return;
        }
        
        int devLoginResult = devLoginInfo.getInt("AasLoginResult", -1);
        if (devLoginResult == 0) {
            saveDevLoginData2DC();
        }

        int mode = SMManager.getDefaultManager().getLoginStatus();
        String userIsdn = SMManager.getDefaultManager().getUserdn();
        if (mode == 0){

            String uriPttDev = DataManager.getUriFor("storedata", "PTT_DEV");
            // The PTT flag comes from storedata, where an earlier USER_LOGIN broadcast persisted
            // it.
            boolean isPttDev = DataManager.getDefaultManager().getBoolean(uriPttDev, false);
            translateUserLoginInfo2DC(isPttDev);
            
            Intent intent = new Intent("lte.trunk.action.tapp.USER_LOGIN");
            intent.putExtra("userISDN", userIsdn);
            intent.putExtra("loginMode", mode);
            intent.putExtra("isPttDev", isPttDev);
            sendBroadcast(intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
        }
    
    }
    
    /**
     * Status 2 (unauthorized) returns with nothing written. Online (0) saves the full user data,
     * sets USER_STATUS 0 and updates the NAT flag; any other status stores only number and user id
     * and sets USER_STATUS 1. In both cases loadUser is called for the user number and the profile
     * is merged.
     */
    private void translateUserLoginInfo2DC(boolean isPttDev){
        int mode = SMManager.getDefaultManager().getLoginStatus();
        
        if(2 == mode)
        {
            return;
        }
        
        MyLog.i(TAG,
                "notifyUserLogin to TApp: " + mode
                        + "online(0)/offline(1)/unauthorized(2)/unknown(3)");
        
        String userIsdn = SMManager.getDefaultManager().getUserdn();
        if(isPttDev ){
        	// The runtime PTT_DEV flag is written only when true and is never cleared here.
        	final String uriPttDev = DataManager.getUriFor("runtime", "PTT_DEV");
            DataManager.getDefaultManager().setBoolean(uriPttDev, isPttDev);
        }
        String uriLoginState = DataManager.getUriFor("storedata",
                "USER_STATUS");
        if (mode == 0){
            saveUserLoginData2DC();
            DataManager.getDefaultManager().setInt(uriLoginState,
                    0);
            updateNatFlag2DC();
        } else {
            String uriTun = DataManager.getUriFor("storedata", "KEY_TUN");
            String uriUserId = DataManager.getUriFor("storedata", "USERID");
            String userName = SMManager.getDefaultManager().getUserName();
            DataManager.getDefaultManager().setString(uriTun, userIsdn);
            DataManager.getDefaultManager().setString(uriUserId, userName);
            DataManager.getDefaultManager().setInt(uriLoginState,
                    1);
        }
    
        // Runs after the status writes and before the profile merge, for every status except
        // unauthorized.
        DataManager.getDefaultManager().loadUser(userIsdn);
        Bundle profile = SMManager.getDefaultManager().getUserProfile();
        if (profile != null) {
            final String uri = DataManager.getUriFor("profile_user");
            DataManager.getDefaultManager().setValuesByPart(uri, profile, true);
        }
    }
    
}
