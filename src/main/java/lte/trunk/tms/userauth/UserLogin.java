/*
 * Abstract base that drives a user's login to the AAS server, with a local fallback. The
 * constructor builds the helpers and registers a receiver for device-login, kick-out,
 * token-overdue, connectivity and shutdown broadcasts; these and other callers become handler
 * codes on UserLoginHandler, which starts login, retry, logout and UI steps. Online requests go
 * through volleyPostHttpMsg, which takes URI, params and headers from subclass hooks and routes
 * each answer by type to a response method. The pending user lives in mUser, while mUserLoginInfo
 * holds the logged-in PostUser: completing a login stores it and broadcasts USER_LOGIN, and
 * logoutSuccProcess clears it and broadcasts USER_LOGOUT.
 */
package lte.trunk.tms.userauth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.security.SecurityHelper;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.userauth.info.UserLoginInfo;

/**
 * 用户登录的基类: the login state shared by every login type (PreUser: the user being logged in,
 * PostUser: the user logged in), the AAS http exchange by type, the token-refresh and retry
 * timers, the local login fallback and the USER_LOGIN/USER_LOGOUT broadcasts.
 *
 * Http types: 1 login, 2 token refresh, 3 logout, 4 user server query, 5 modify password,
 * 6 logout at shutdown (7-14 are the MCX exchanges of McxUserLogin).
 * Handler codes: 7 token refresh, 8 login again (redirect), 9 login done (arg1 0 online, 1
 * local), 11 start login, 12 password modify UI, 13 login UI, 14 forced password modify UI,
 * 15/16/24 retries, 17 logout request, 22/23 B-TrunC account ready/changed.
 */
public abstract class UserLogin implements IUserAuthHandle, IRemoteCallInterface {

    /**
     * Action of the alarm set by setTokenUpdateTimer for the user's token. The receiver registered
     * for it in the constructor turns it into handler code 7, which posts a token refresh (type
     * 2).
     */
    public static final String ACTION_USER_TOKEN_OVERDUE = "lte.trunk.action.USER_DELAY_TOKEN_OVERDUE";

    /** delay of a scheduled login or token retry */
    private static final long RETRY_DELAY_MS = 30 * 1000;

    public Context mContext;

    public Handler mHandler;

    /**
     * The user being logged in. It is reused across attempts, and reset clears only the
     * per-attempt part.
     */
    public PreUser mUser = new PreUser();

    public UserLoginData mUserLoginData;

    public UserLoginInfo mUserLoginInfo;

    public Map<String, String> mPasswordMap;

    /**
     * mPassword and mUserName are written by handleManualLogin, and only while mUser has no name.
     * responseUserLogin counts login errors under mUserName.
     */
    public String mPassword;

    public String mNewPassword;

    public String mUserName;

    /**
     * AAS address from the last successful device login result.
     */
    public String mSMServer;

    public String mCurrValidDevAasToken;

    /**
     * Policy agree time given to handleIsdnLogin. getUserPolicyInfo and updatePolicyKey use it
     * only when DataStoreUtils judges it valid.
     */
    public String mPolicyTime;

    public String mMcpttClientID;

    /**
     * Result of the last device login broadcast. Its networkVersion, when not empty, wins over the
     * one stored in the data center.
     */
    public AacResponse mDevLoginResp = new AacResponse();

    /**
     * -1 means no kick-out. onlineLoginDone sets it back to -1, and while it holds another value
     * logoutIfExist skips the server logout.
     */
    public int mKickOutType = -1;

    /**
     * Read from TDDevUserLogin on TD terminals; it stays false elsewhere.
     */
    public boolean mIsRemoteKilled = false;

    public boolean mIsReady = false;

    public boolean mIsPttDevFlag = false;

    public boolean mIsGisAuthResp = false;

    protected UiUpdate mUiUpdate;

    protected TDDevUserLogin mTdDevUserLogin;

    /**
     * Set true by handleDeviceLoginResult; nothing here sets it back.
     */
    private boolean mIsDevLoginDone = false;

    /**
     * True while a server logout (type 3) is in flight, from logoutIfExist or handler code 17
     * until logoutSuccProcess runs. logoutIfExist returns at once while this is set, so a second
     * logout is not started.
     */
    private boolean mIsUserLogouting = false;

    private final BroadcastReceiver mReceiver = new UserLoginReceiver();

    public UserLogin(Context context) {
        mContext = context;
        // The handler is built on the main looper, so every handler code runs on the main thread
        // whatever thread sends it.
        mHandler = new UserLoginHandler(Looper.getMainLooper());
        mUserLoginData = new UserLoginData(this);
        mUserLoginInfo = new UserLoginInfo(context, this);
        mUiUpdate = new UiUpdate(context, this);
        // mTdDevUserLogin stays null on other terminals, and the methods that use it check for
        // null first.
        if (DeviceHelper.isTDTerminal()) {
            mTdDevUserLogin = new TDDevUserLogin(context, this, mHandler);
            mIsRemoteKilled = mTdDevUserLogin.isRemoteKilled();
        }

        IntentFilter userFilter = new IntentFilter("lte.trunk.action.DEVICE_LOGIN_RESULT");
        // The one receiver is registered four times. The three filters with a permission accept
        // only senders that hold it, and the single unregisterReceiver in onDestroy removes all
        // four registrations.
        mContext.registerReceiver(mReceiver, userFilter, "lte.trunk.permission.READ_USER_STATE", null);
        IntentFilter kickFilter = new IntentFilter("lte.trunk.action.REMOTE_KICKOUT_USER");
        mContext.registerReceiver(mReceiver, kickFilter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        IntentFilter tokenFilter = new IntentFilter("lte.trunk.action.TOKEN_OVERDUE");
        mContext.registerReceiver(mReceiver, tokenFilter, "lte.trunk.permission.SECURITY_MANAGER", null);
        IntentFilter sysFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        sysFilter.addAction(Intent.ACTION_SHUTDOWN);
        sysFilter.addAction(ACTION_USER_TOKEN_OVERDUE);
        // Connectivity, shutdown and the local token alarm are received without a sender
        // permission.
        mContext.registerReceiver(mReceiver, sysFilter);
    }

    public abstract String getTag();

    /**
     * 待登录用户的信息
     */
    public static class PreUser {
        private String mUserName;

        private String mPlainPassword;

        private String mUserAlias;

        private String mLogoutName;

        private String mErrorCode;

        /**
         * 0 is an online login through AAS and 1 a local one checked against the stored password
         * (see userLoginStart). A new PreUser starts as local.
         */
        private int mLoginmode = 1;

        private long mMcxAuthReqDoneTime = 0;

        private boolean mIsAutoLogin;

        private boolean mIsNewUser;

        /**
         * When true, prepareUserInfoForLogin starts the login at once; otherwise it opens the
         * login UI.
         */
        private boolean mIsReadyToLogin;

        private boolean mIsClearData;

        private boolean mIsForceModPwd;

        private boolean mIsForceModPwdUI;

        private boolean mIsTriggerByUser;

        /**
         * Count of failed logins per user name. It survives reset, and a name never counted reads
         * as 0.
         */
        private final Map<String, Integer> mErrorLoginCount = new HashMap<String, Integer>();

        /**
         * Clears the password, the error code and the per-attempt flags. The user name, alias,
         * login mode, auto-login flag, logout name, forced-modify UI flag and error counts are
         * kept.
         */
        public void reset() {
            mPlainPassword = null;
            mErrorCode = null;
            mIsReadyToLogin = false;
            mIsNewUser = false;
            mIsClearData = false;
            mIsForceModPwd = false;
            mIsTriggerByUser = false;
        }

        public boolean isTriggerByUser() {
            return mIsTriggerByUser;
        }

        public String getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(String errorCode) {
            mErrorCode = errorCode;
        }

        public int getLoginmode() {
            return mLoginmode;
        }

        public void setLoginmode(int loginmode) {
            mLoginmode = loginmode;
        }

        public String getLogoutName() {
            return mLogoutName;
        }

        public void setLogoutName(String logoutName) {
            mLogoutName = logoutName;
        }

        public long getMcxAuthReqDoneTime() {
            return mMcxAuthReqDoneTime;
        }

        public void setMcxAuthReqDoneTime(long time) {
            mMcxAuthReqDoneTime = time;
        }

        public String getPlainPassword() {
            return mPlainPassword;
        }

        public void setPlainPassword(String password) {
            mPlainPassword = password;
        }

        public String getUserAlias() {
            return mUserAlias;
        }

        public void setUserAlias(String alias) {
            mUserAlias = alias;
        }

        public String getUserName() {
            return mUserName;
        }

        public void setUserName(String userName) {
            mUserName = userName;
        }

        public int getUserErrorLoginCount(String userName) {
            Integer count = mErrorLoginCount.get(userName);
            return count == null ? 0 : count;
        }

        public void setUserErrorLoginCount(String userName, int count) {
            mErrorLoginCount.put(userName, count);
        }

        public void clearUserErrorLoginCount(String userName) {
            mErrorLoginCount.remove(userName);
        }

        public void updateUserErrorLoginCount(String userName) {
            // A missing entry reads as 0, so the first failure stores 1 and the next stores 2.
            setUserErrorLoginCount(userName, getUserErrorLoginCount(userName) + 1);
        }

        public boolean isAutoLogin() {
            return mIsAutoLogin;
        }

        public void setAutoLogin(boolean autoLogin) {
            mIsAutoLogin = autoLogin;
        }

        public boolean isClearData() {
            return mIsClearData;
        }

        public void setClearData(boolean clearData) {
            mIsClearData = clearData;
        }

        public boolean isForceModPwd() {
            return mIsForceModPwd;
        }

        public void setForceModPwd(boolean forceModPwd) {
            mIsForceModPwd = forceModPwd;
        }

        public void setForceModPwdUI(boolean forceModPwdUI) {
            mIsForceModPwdUI = forceModPwdUI;
        }

        public boolean isNewUser() {
            return mIsNewUser;
        }

        public void setNewUser(boolean newUser) {
            mIsNewUser = newUser;
        }

        public boolean isReadyToLogin() {
            return mIsReadyToLogin;
        }

        public void setReadyToLogin(boolean readyToLogin) {
            mIsReadyToLogin = readyToLogin;
        }

        /** 保存用户最近一次登录的结果码 */
        public void setActiveUserState(String userName, String state) {
            // An empty name stores nothing. The key is the prefix followed by the user name.
            if (!TextUtils.isEmpty(userName)) {
                DataStoreUtils.setString("STORE_STATUS_" + userName, state);
            }
        }

        public void setUserInfo(UserInfo userInfo) {
            // A null record changes nothing. The alias is taken from the record's userName.
            if (userInfo != null) {
                mIsAutoLogin = userInfo.autoLogin;
                mUserAlias = userInfo.userName;
            }
        }

        /** 保存用户被锁定的时间 */
        public void setUserLockTime(String userName, String time) {
            if (!TextUtils.isEmpty(userName)) {
                DataStoreUtils.setString("STORE_LOCK_TIME_" + userName, time);
            }
        }
    }

    /**
     * 已登录用户的信息
     */
    public static class PostUser {
        public String userISDN;

        public String userID;

        public String aasToken;

        public String password;

        public String ivresult;

        public String encryptkey;

        public String encryptsalt;

        public String networkVersion;

        public int loginMode = 1;

        public boolean isDefaultUser;

        public PostUser() {
        }

        /**
         * Copies each field. The strings are immutable, so sharing them keeps the copies
         * independent.
         */
        public PostUser(PostUser other) {
            userISDN = other.userISDN;
            userID = other.userID;
            aasToken = other.aasToken;
            password = other.password;
            ivresult = other.ivresult;
            encryptkey = other.encryptkey;
            encryptsalt = other.encryptsalt;
            networkVersion = other.networkVersion;
            loginMode = other.loginMode;
            isDefaultUser = other.isDefaultUser;
        }
    }

    public PreUser getPreUser() {
        return mUser;
    }

    public PostUser getCurrentUser() {
        return mUserLoginInfo.getCurrentUser();
    }

    public String getNetworkVersion() {
        // The networkVersion from the device login wins when it is not empty; otherwise the value
        // stored in the data center is used.
        if (!TextUtils.isEmpty(mDevLoginResp.networkVersion)) {
            return mDevLoginResp.networkVersion;
        }
        return DataStoreUtils.getNetVersionFromDC();
    }

    public boolean isDevLoginDone() {
        return mIsDevLoginDone;
    }

    /** 使用CCMD(云)账号的token登录AAS */
    public boolean isCcmdTokenLogin() {
        return DataStoreUtils.getUserLoginType() == 4;
    }

    public boolean isCryptCardAuthorized() {
        // Without a TD helper the card counts as authorized and the device as not rooted; only TD
        // terminals ask the helper.
        return mTdDevUserLogin == null || mTdDevUserLogin.isCryptCardAuthorized();
    }

    public boolean isDeviceRooted() {
        return mTdDevUserLogin != null && mTdDevUserLogin.isDeviceRooted();
    }

    public boolean isKickout() {
        return mKickOutType != -1;
    }

    /** 获取到用户配置后检查加密卡: an unauthorized card logs the user out */
    public void checkCryptCardByProfile() {
        // An unauthorized card sets error "114", logs the user out without clearing data, and
        // opens the login UI (code 13), which shows that code.
        if (!isCryptCardAuthorized()) {
            MyLog.i(getTag(), "checkCryptCardByProfile, card not authorized, logout.");
            mUser.setErrorCode("114");
            logoutIfExist(false);
            mHandler.sendEmptyMessage(13);
        }
    }

    public String decryptPassword(String password, String ivresult, String encryptkey, String encryptsalt) {
        // An empty stored password gives null without calling SecurityHelper; encryptPassword does
        // the same for an empty input.
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        return SecurityHelper.decryptUserPassword(password, ivresult, encryptkey, encryptsalt);
    }

    public Map<String, String> encryptPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        return SecurityHelper.encryptUserPassword(password);
    }

    public String getTypeDescribe(int type) {
        // Names the http types for log lines. Types 7 to 14 belong to the MCX exchanges, and
        // anything else reads UNKNOWN.
        switch (type) {
            case 1:
                return "LOGIN";
            case 2:
                return "TOKEN_UPDATE";
            case 3:
                return "LOGOUT";
            case 4:
                return "USER_SERVER";
            case 5:
                return "MODIFY_PASSWORD";
            case 6:
                return "SHUTDOWN_LOGOUT";
            case 7:
                return "MCX_AUTH_REQUEST";
            case 8:
                return "MCX_USER_AUTH";
            case 9:
                return "MCX_TOKEN_REQUEST";
            case 10:
                return "MCX_TOKEN_UPDATE";
            case 11:
                return "MCX_INIT_UE_CONFIG";
            case 12:
                return "MCX_AUTH_CODE";
            case 13:
                return "MCX_LOGIN_FORM";
            case 14:
                return "MCX_AUTHORIZE";
            default:
                return "UNKNOWN";
        }
    }

    public void setLatestLoginUser(String userISDN) {
        DataStoreUtils.setString("STORE_SM_LATEST_LOGIN_USER", userISDN);
    }

    public void setUserLogouting(boolean isLogouting) {
        mIsUserLogouting = isLogouting;
    }

    public void setTokenUpdateTimer(String action, long delayMs) {
        // A wake-up alarm on elapsed time, so changes to the wall clock do not move it. The
        // PendingIntent is built from the action alone, so setting the same action again replaces
        // the earlier alarm, and cancelTokenUpdateTimer with that action removes it.
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs,
                getTimerIntent(action));
    }

    public void cancelTokenUpdateTimer(String action) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getTimerIntent(action));
    }

    private PendingIntent getTimerIntent(String action) {
        return PendingIntent.getBroadcast(mContext, 0, new Intent(action), 0);
    }

    /** 取消用户的token更新定时器和重试 */
    public void cancelUserTime() {
        // Removes the user token alarm and any queued retry of codes 15, 16 and 24. Queued handler
        // messages with other codes stay.
        cancelTokenUpdateTimer(ACTION_USER_TOKEN_OVERDUE);
        mHandler.removeMessages(15);
        mHandler.removeMessages(16);
        mHandler.removeMessages(24);
    }

    public void scheduleUserLoginRetry(int retryType) {
        // Removing first keeps at most one pending message of this type, so repeated calls move
        // the retry to 30 seconds after the latest call.
        mHandler.removeMessages(retryType);
        mHandler.sendEmptyMessageDelayed(retryType, RETRY_DELAY_MS);
    }

    /** 用户隐私协议同意时间, sent as EXTERNS of the login */
    public String getUserPolicyInfo() {
        // mPolicyTime is used when valid; otherwise the time stored for the pending user and
        // country code is used. With a time T the result is "Ext1:GDPRPermission(T)", and it is
        // null when neither time is valid.
        String time = mPolicyTime;
        if (!DataStoreUtils.isValidPolicyTime(time)) {
            time = DataStoreUtils.getUserPolicyTime(mUser.getUserName(), getBtruncCountryCode());
        }
        if (!DataStoreUtils.isValidPolicyTime(time)) {
            return null;
        }
        return "Ext1:GDPRPermission(" + time + ")";
    }

    public void updatePolicyKey(String userISDN) {
        // Stores the policy time under the ISDN only when the time is valid and the ISDN is not
        // empty.
        if (DataStoreUtils.isValidPolicyTime(mPolicyTime) && !TextUtils.isEmpty(userISDN)) {
            DataStoreUtils.setUserPolicyTime(userISDN, mPolicyTime);
        }
    }

    private String getLoginIsdn() {
        // The ISDN from the server's login answer wins over the name the user typed.
        if (!TextUtils.isEmpty(mUserLoginData.mISDN)) {
            return mUserLoginData.mISDN;
        }
        return mUser.getUserName();
    }

    /** 保存当前登录用户 */
    public void updateUserInterface(boolean isNewUser, int loginMode) {
        // An online login (mode 0) looks up the record by the server ISDN, a local one by the
        // typed name. The stored record supplies the ISDN, ID and encrypted password fields. The
        // server's USERID then overrides the ID, and only an online login keeps the SSO token. The
        // result replaces the current user in mUserLoginInfo.
        String isdn = loginMode == 0 ? getLoginIsdn() : mUser.getUserName();
        PostUser user = new PostUser();
        user.userISDN = isdn;
        UserInfo userInfo = mUserLoginInfo.getUserInfo(isdn);
        if (userInfo != null) {
            user.userISDN = userInfo.userISDN;
            user.userID = userInfo.userID;
            user.password = userInfo.password;
            user.ivresult = userInfo.ivresult;
            user.encryptkey = userInfo.encryptkey;
            user.encryptsalt = userInfo.encryptsalt;
            user.isDefaultUser = userInfo.isDefault;
        }
        if (!TextUtils.isEmpty(mUserLoginData.mUSERID)) {
            user.userID = mUserLoginData.mUSERID;
        }
        user.aasToken = loginMode == 0 ? mUserLoginData.ssotoken : null;
        user.networkVersion = getNetworkVersion();
        user.loginMode = loginMode;
        mUserLoginInfo.setCurrentUser(user);
    }

    public void clearUserInterface() {
        // With the current user cleared, the getters here that read it return null and
        // logoutIfExist does nothing.
        mUserLoginInfo.setCurrentUser(null);
        mUserLoginInfo.setUserLoginInfo(null);
        mUserLoginInfo.setUserProfile(null);
    }

    public void notifyUserLogin(String userISDN, int loginMode, boolean isNewUser) {
        // Sent under READ_USER_STATE. On TD terminals the same intent, extras included, goes out
        // again as USER_LOGIN_EXT under the public permission. A local login carries a null token,
        // since updateUserInterface stores none.
        Intent intent = new Intent("lte.trunk.action.USER_LOGIN");
        intent.addFlags(UiUpdate.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.putExtra("userISDN", userISDN);
        intent.putExtra("loginMode", loginMode);
        intent.putExtra("isNewUser", isNewUser);
        intent.putExtra("isPttDev", mIsPttDevFlag);
        PostUser user = mUserLoginInfo.getCurrentUser();
        intent.putExtra("token", user == null ? null : user.aasToken);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        if (DeviceHelper.isTDTerminal()) {
            intent.setAction("lte.trunk.action.USER_LOGIN_EXT");
            mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_PUBLIC_STATE");
        }
        MyLog.i(getTag(), "notifyUserLogin " + SensitiveInfo.toSafeText(userISDN) + ", loginMode " + loginMode);
    }

    private void notifyUserLogout(String userISDN, boolean clearData) {
        // Same pattern as notifyUserLogin: USER_LOGOUT, plus USER_LOGOUT_EXT on TD terminals.
        Intent intent = new Intent("lte.trunk.action.USER_LOGOUT");
        intent.addFlags(UiUpdate.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.putExtra("userISDN", userISDN);
        intent.putExtra("clearData", clearData);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        if (DeviceHelper.isTDTerminal()) {
            intent.setAction("lte.trunk.action.USER_LOGOUT_EXT");
            mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_PUBLIC_STATE");
        }
        MyLog.i(getTag(), "notifyUserLogout " + SensitiveInfo.toSafeText(userISDN) + ", clearData " + clearData);
    }

    /**
     * Empty here. Handler codes 22 and 23 call these so subclasses can fill them.
     */
    public void notifyBtruncUserReady() {
    }

    public void notifyBtruncUserChange() {
    }

    /**
     * 本地登录: the password must match the one stored for the user.
     *
     * @return true when the local login is started
     */
    public boolean handleLocalLogin(PreUser user) {
        // With no stored record, the error is cleared and the method fails without counting. An
        // empty or wrong password adds one to the user's error count and sets error "101". On
        // success the mode becomes local, and code 9 with arg1 1 leads to localLoginDone. On false
        // the caller decides what to show.
        UserInfo userInfo = mUserLoginInfo.getUserInfo(user.getUserName());
        if (userInfo == null) {
            MyLog.i(getTag(), "handleLocalLogin, no local record.");
            user.setErrorCode(null);
            return false;
        }
        String password = decryptPassword(userInfo.password, userInfo.ivresult, userInfo.encryptkey,
                userInfo.encryptsalt);
        if (TextUtils.isEmpty(user.getPlainPassword()) || !user.getPlainPassword().equals(password)) {
            user.updateUserErrorLoginCount(user.getUserName());
            user.setErrorCode("101");
            return false;
        }
        user.setLoginmode(1);
        mHandler.sendMessage(mHandler.obtainMessage(9, 1, 0));
        return true;
    }

    /** AAS不可用时转本地登录 */
    public void localLoginForAASAuthError() {
        // Without a current user this tries a local login and opens the login UI if that fails. An
        // online current user is switched to local mode in place and announced again as a local
        // login. Either way a current user then gets a code 15 retry, which after 30 seconds tries
        // the online login again with the stored password.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user == null) {
            if (!handleLocalLogin(mUser)) {
                mUser.setLoginmode(1);
                mHandler.sendEmptyMessage(13);
            }
            return;
        }
        if (user.loginMode == 0) {
            user.loginMode = 1;
            mUserLoginInfo.setCurrentUser(user);
            notifyUserLogin(user.userISDN, 1, false);
        }
        scheduleUserLoginRetry(15);
    }

    public void handleIsdnLogin(String userISDN, String password, String policyTime, int loginMode) {
        // The policy time is kept for the login's EXTERNS, and the auto-login flag comes from the
        // stored record.
        mPolicyTime = policyTime;
        handleManualLogin(userISDN, password, isAutoLogin(userISDN), loginMode);
    }

    public void handleIsdnLogout(String userISDN, boolean clearFlag) {
        // A logout starts only when the ISDN matches the current user; any other ISDN is ignored.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user != null && TextUtils.equals(user.userISDN, userISDN)) {
            handleLogout(clearFlag);
        }
    }

    /** 发送AAS请求, the answer goes to the response method of the type */
    protected void volleyPostHttpMsg(final int type) {
        // Without a URI, the type's response method is called at once on the calling thread with
        // null. Otherwise Volley posts the request and calls the response method with the body, or
        // with null on any error, so every response method must accept null.
        String uri = getHttpServerUri(type);
        if (TextUtils.isEmpty(uri)) {
            MyLog.e(getTag(), "volleyPostHttpMsg fail: getHttpServerUri(" + type + ":" + getTypeDescribe(type)
                    + ") is null");
            dispatchHttpResponse(type, null);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dispatchHttpResponse(type, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.e(getTag(), "volleyPostHttpMsg " + getTypeDescribe(type) + " error: " + error);
                dispatchHttpResponse(type, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley asks for params and headers when it sends the request, so the subclass
                // hooks see the state at that moment, not at the time of this call.
                return getHttpParams(type);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = getHttpHeaders(type);
                // A null header map falls back to Volley's default headers.
                return headers == null ? super.getHeaders() : headers;
            }
        };
        // Caching is off, so every post reaches the server.
        request.setShouldCache(false);
        VolleyManager.getInstance(mContext).addToRequestQueue(request);
    }

    private void dispatchHttpResponse(int type, String response) {
        // Types 3 and 6 share responseLogout. The MCX types and unknown types reach no method
        // here.
        switch (type) {
            case 1:
                responseUserLogin(response);
                break;
            case 2:
                responseTokenUpdate(response);
                break;
            case 3:
            case 6:
                responseLogout(response);
                break;
            case 4:
                responseUserServer(response);
                break;
            case 5:
                responseModifyPassword(response);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- IUserAuthHandle

    @Override
    public void userLoginStart(int loginMode) {
        // Mode 1 is checked locally and opens the login UI on failure; any other mode posts the
        // online login (type 1).
        MyLog.i(getTag(), "userLoginStart, mode: " + loginMode);
        if (loginMode == 1) {
            if (!handleLocalLogin(mUser)) {
                mHandler.sendEmptyMessage(13);
            }
            return;
        }
        volleyPostHttpMsg(1);
    }

    @Override
    public void handleDeviceLoginResult(Intent intent) {
        // A missing result reads as -1, and gis_auth overrides it. Server addresses and the token
        // are copied only on success, so a failure keeps those of an earlier result. Code 11 then
        // runs prepareUserInfoForLogin.
        mIsDevLoginDone = true;
        mDevLoginResp.result = intent.getIntExtra("AasLoginResult", -1);
        if (intent.getBooleanExtra("gis_auth", false)) {
            mDevLoginResp.result = AacResponse.GIS_AUTH;
        }
        if (intent.hasExtra("Ver")) {
            mDevLoginResp.networkVersion = intent.getStringExtra("Ver");
        }
        if (mDevLoginResp.result == AacResponse.SUCCESS) {
            mDevLoginResp.aasServer = intent.getStringExtra("AASAddr");
            mDevLoginResp.ccmdServer = intent.getStringExtra("CCMDServer");
            mDevLoginResp.pushServer = intent.getStringExtra("PushServer");
            mDevLoginResp.aasToken = intent.getStringExtra("SSOTOKEN");
            mSMServer = mDevLoginResp.aasServer;
        }
        mHandler.sendEmptyMessage(11);
    }

    @Override
    public void prepareUserInfoForLogin() {
        // A stored user is picked only when no name is set and nothing is ready. Once a user is
        // ready, the login starts in that user's mode; otherwise the login UI opens with the
        // current error.
        if (TextUtils.isEmpty(mUser.getUserName()) && !mUser.isReadyToLogin()) {
            String userName = getValidUserForAuth();
            if (!TextUtils.isEmpty(userName)) {
                mUser.setUserName(userName);
                mUserName = userName;
                setPreUserInfoForAuth(userName);
            }
        }
        if (mUser.isReadyToLogin()) {
            userLoginStart(mUser.getLoginmode());
        } else {
            MyLog.i(getTag(), "prepareUserInfoForLogin, wait for manual login, error " + mUser.getErrorCode());
            mHandler.sendEmptyMessage(13);
        }
    }

    @Override
    public void onlineLoginDone() {
        // Reads the ISDN and the new-user flag before updateUserInterface, then saves the latest
        // user, stores the current user, and sends USER_LOGIN with mode 0.
        String isdn = getLoginIsdn();
        boolean isNewUser = mUser.isNewUser();
        setLatestLoginUser(isdn);
        updateUserInterface(isNewUser, 0);
        mUserLoginInfo.setAllowLogout(TDDevUserLogin.isAllowLogout());
        mKickOutType = -1;
        notifyUserLogin(isdn, 0, isNewUser);
        mUser.mIsTriggerByUser = false;
        MyLog.i(getTag(), "online login done, user " + SensitiveInfo.toSafeText(isdn));
    }

    @Override
    public void fakeUserLogin(int mode) {
        MyLog.i(getTag(), "fakeUserLogin not supported by this login type.");
    }

    @Override
    public void localLoginDone() {
        // Uses the typed name rather than a server ISDN, and always reports a known user.
        String isdn = mUser.getUserName();
        setLatestLoginUser(isdn);
        updateUserInterface(false, 1);
        mUserLoginInfo.setAllowLogout(TDDevUserLogin.isAllowLogout());
        notifyUserLogin(isdn, 1, false);
        mUser.mIsTriggerByUser = false;
        MyLog.i(getTag(), "local login done, user " + SensitiveInfo.toSafeText(isdn));
    }

    @Override
    public void handleNetDisconnect() {
        // Both this and handleNetResume send USER_LOGIN again for the current user with its stored
        // mode; with no user, nothing is sent.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user != null) {
            notifyUserLogin(user.userISDN, user.loginMode, false);
        }
    }

    @Override
    public void handleNetConnect() {
        MyLog.i(getTag(), "network connected, wait for the device login result.");
    }

    @Override
    public void handleNetResume() {
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user != null) {
            notifyUserLogin(user.userISDN, user.loginMode, false);
        }
    }

    @Override
    public void handleRefreshToken() {
        volleyPostHttpMsg(2);
    }

    /**
     * Returns null here, so volleyPostHttpMsg posts nothing until a subclass returns a URI;
     * getHttpParams below likewise returns null.
     */
    @Override
    public String getHttpServerUri(int fromDestination) {
        return null;
    }

    @Override
    public Map<String, String> getHttpParams(int fromDestination) {
        return null;
    }

    @Override
    public Map<String, String> getHttpHeaders(int fromDestination) {
        // Only a User-Agent header: built from the device model on TD terminals, and taken from
        // NetHelper elsewhere.
        Map<String, String> headers = new HashMap<String, String>();
        if (DeviceHelper.isTDTerminal()) {
            headers.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
        } else {
            headers.put("User-Agent", NetHelper.getUserAgent());
        }
        return headers;
    }

    @Override
    public void responseUserLogin(String response) {
        // The body is not read here. An error "101" that is already set adds one more failure for
        // mUserName; subclasses parse the answer.
        if ("101".equals(mUser.getErrorCode())) {
            mUser.updateUserErrorLoginCount(mUserName);
        }
        mUser.mIsTriggerByUser = false;
    }

    @Override
    public void responseTokenUpdate(String response) {
        MyLog.i(getTag(), "responseTokenUpdate done.");
    }

    @Override
    public void responseLogout(String response) {
        // Any answer, null included, finishes the logout locally.
        logoutSuccProcess();
    }

    @Override
    public void responseModifyPassword(String response) {
        // Opens the password UI whatever the answer.
        mHandler.sendEmptyMessage(12);
    }

    @Override
    public void responseMcxUserAuthRequest(String response) {
    }

    @Override
    public void handleKickout(String reason) {
        // Opens the login UI. The reason is not used here, and mKickOutType is not changed.
        mHandler.sendEmptyMessage(13);
    }

    @Override
    public void logoutIfExist(boolean clearData) {
        // Does nothing without a current user or while a logout is in flight. The logout name and
        // clear flag are saved first, because logoutSuccProcess reads them. Only an online user
        // who is not kicked out and has a network gets a server logout; every other case finishes
        // locally at once.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user == null || mIsUserLogouting) {
            return;
        }
        mUser.setClearData(clearData);
        mUser.setLogoutName(user.userISDN);
        cancelUserTime();
        if (user.loginMode == 0 && !isKickout() && NetHelper.isNetworkConnected(mContext)) {
            setUserLogouting(true);
            volleyPostHttpMsg(3);
        } else {
            logoutSuccProcess();
        }
    }

    @Override
    public void responseMcxTokenRequest(String response) {
    }

    @Override
    public void responseMcxAuthRequest(String response) {
    }

    @Override
    public void responseMcxTokenUpdate(String response) {
    }

    @Override
    public void handleRetry(int retryType) {
        // Nothing is retried without a current user. Code 24 refreshes the token and 16 posts the
        // logout again. Any other code (15) logs in online again with the stored ISDN and
        // decrypted password, but only while the network is up; with no network that retry is
        // dropped.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user == null) {
            MyLog.i(getTag(), "Has no login user, can not retry.");
            return;
        }
        if (retryType == 24) {
            handleRefreshToken();
        } else if (retryType == 16) {
            volleyPostHttpMsg(3);
        } else if (NetHelper.isNetworkConnected(mContext)) {
            mUser.setUserName(user.userISDN);
            mUser.setPlainPassword(decryptPassword(user.password, user.ivresult, user.encryptkey, user.encryptsalt));
            mUser.setLoginmode(0);
            volleyPostHttpMsg(1);
        }
    }

    @Override
    public void listenTun() {
    }

    @Override
    public void localLoginLatestUser() {
        // Runs a local login (code 9, arg1 1) for the stored user only if that user has auto-login
        // and nobody is logged in. The password is not checked.
        String latestUser = getValidUserForAuth();
        if (!TextUtils.isEmpty(latestUser) && isAutoLogin(latestUser)
                && mUserLoginInfo.getCurrentUser() == null) {
            mUser.setUserName(latestUser);
            mUser.setAutoLogin(true);
            mHandler.sendMessage(mHandler.obtainMessage(9, 1, 0));
        }
    }

    @Override
    public boolean isUserLimitReached() {
        // Twenty or more users in the database count as the limit.
        return mUserLoginInfo.getUserListInDb().size() >= 20;
    }

    @Override
    public void deleteUserIfLimitReached() {
        if (isUserLimitReached()) {
            String oldest = null;
            // The loop keeps the text after the first '/' of the last entry. With no '/', indexOf
            // gives -1, so the whole entry is kept. For example, "x/123" gives "123".
            for (String entry : mUserLoginInfo.getUserListInDb()) {
                oldest = entry.substring(entry.indexOf('/') + 1);
            }
            if (oldest != null) {
                deleteDirtyUser(oldest);
            }
        }
    }

    @Override
    public void changeDefaultAccount(String usn) {
    }

    @Override
    public String getValidUserForAuth() {
        // Looks first for the default user on TD, then the stored latest login user, then the
        // latest one in the database.
        if (TDDevUserLogin.isDefaultUser()) {
            String defaultUser = TDDevUserLogin.getDefaultUserIsdn();
            if (!TextUtils.isEmpty(defaultUser)) {
                return defaultUser;
            }
        }
        String latestUser = DataStoreUtils.getString("STORE_SM_LATEST_LOGIN_USER", null);
        if (!TextUtils.isEmpty(latestUser)) {
            return latestUser;
        }
        return mUserLoginInfo.getLatestLoginUserNameInDb();
    }

    @Override
    public void setPreUserInfoForAuth(String usn) {
        // An unknown name marks a new user. A known one gets its alias and auto-login flag, and it
        // is made ready only if it is auto-login or default and its password decrypts to something
        // not empty.
        UserInfo userInfo = mUserLoginInfo.getUserInfo(usn);
        if (userInfo == null) {
            mUser.setNewUser(true);
            return;
        }
        mUser.setNewUser(false);
        mUser.setUserInfo(userInfo);
        String password = decryptPassword(userInfo.password, userInfo.ivresult, userInfo.encryptkey,
                userInfo.encryptsalt);
        if ((userInfo.autoLogin || userInfo.isDefault) && !TextUtils.isEmpty(password)) {
            mUser.setPlainPassword(password);
            mUser.setReadyToLogin(true);
        }
    }

    @Override
    public void logoutSuccProcess() {
        // The name and flag are read before clearUserInterface. The record is deleted only with
        // clearData and a name, and USER_LOGOUT goes out in every case, even with a null name.
        String logoutName = mUser.getLogoutName();
        boolean clearData = mUser.isClearData();
        cancelUserTime();
        clearUserInterface();
        setUserLogouting(false);
        if (clearData && !TextUtils.isEmpty(logoutName)) {
            mUserLoginInfo.deleteUser(logoutName);
        }
        notifyUserLogout(logoutName, clearData);
    }

    @Override
    public void deleteDirtyUser(String usn) {
        // Deletes only when a stored record exists.
        if (mUserLoginInfo.getUserInfo(usn) != null) {
            mUserLoginInfo.deleteUser(usn);
        }
    }

    @Override
    public void responseUserServer(String response) {
    }

    @Override
    public void onDestroy() {
        // Removes the timers, every pending handler code and all four receiver registrations; a
        // receiver that is already unregistered is only logged.
        cancelUserTime();
        mHandler.removeCallbacksAndMessages(null);
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            MyLog.e(getTag(), "unregisterReceiver fail: " + e.getMessage());
        }
        if (mTdDevUserLogin != null) {
            mTdDevUserLogin.onDestroy();
        }
    }

    // ---------------------------------------------------------------- IRemoteCallInterface

    @Override
    public void handleShutDown() {
        // Only an online user gets a shutdown logout (type 6), which ends in responseLogout.
        // Timers are not cancelled here.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user != null && user.loginMode == 0) {
            mUser.setLogoutName(user.userISDN);
            volleyPostHttpMsg(6);
        }
    }

    @Override
    public boolean isAutoLogin(String userName) {
        return mUserLoginInfo.isAutoLogin(userName);
    }

    @Override
    public void handleManualLogin(String name, String password, boolean isAutoLogin, int loginMode) {
        // When mUser already holds a name, the given name, password, auto-login flag and mode are
        // not stored, and the login runs with the held values.
        mUser.mIsTriggerByUser = true;
        if (!mUser.isReadyToLogin()) {
            // another user is online: log him out first
            logoutIfExist(false);
            mUser.setReadyToLogin(true);
        }
        if (TextUtils.isEmpty(mUser.getUserName())) {
            mUser.setUserName(name);
            mUser.setPlainPassword(password);
            mUser.setAutoLogin(isAutoLogin);
            mUser.setLoginmode(loginMode);
            mUserName = name;
            mPassword = password;
        }
        userLoginStart(mUser.getLoginmode());
    }

    @Override
    public boolean updateAutoLoginState(boolean isAuto) {
        // Returns false without a current user; otherwise the flag is written to the database for
        // the current ISDN.
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user == null) {
            return false;
        }
        mUserLoginInfo.updateAutoLoginInDb(user.userISDN, isAuto);
        return true;
    }

    @Override
    public Bundle getUser() {
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        // USER_NAME carries the user ID, and the password is decrypted again on each call.
        bundle.putString("USER_NAME", user.userID);
        bundle.putString("userISDN", user.userISDN);
        bundle.putString("user_password", getCurrUserPassword());
        bundle.putInt("loginMode", user.loginMode);
        bundle.putString("network_version", user.networkVersion);
        return bundle;
    }

    @Override
    public String getUserName() {
        PostUser user = mUserLoginInfo.getCurrentUser();
        return user == null ? null : user.userID;
    }

    @Override
    public String getCurrUserPassword() {
        PostUser user = mUserLoginInfo.getCurrentUser();
        if (user == null) {
            return null;
        }
        return decryptPassword(user.password, user.ivresult, user.encryptkey, user.encryptsalt);
    }

    @Override
    public String getUserRspValue(String key) {
        return null;
    }

    @Override
    public void handleModifyPassword(String oldPsw, String newPsw) {
        // The old and new passwords are not read here; the subclass supplies the request params
        // for type 5.
        volleyPostHttpMsg(5);
    }

    @Override
    public String getUserdn() {
        PostUser user = mUserLoginInfo.getCurrentUser();
        return user == null ? null : user.userISDN;
    }

    @Override
    public Bundle getUserLoginInfo() {
        return mUserLoginInfo.getUserLoginInfo();
    }

    @Override
    public String getUserAccessToken() {
        PostUser user = mUserLoginInfo.getCurrentUser();
        return user == null ? null : user.aasToken;
    }

    @Override
    public void handleLogout(boolean waitFlag) {
        // The flag is passed on as clearData, so true also deletes the user's stored record.
        logoutIfExist(waitFlag);
    }

    @Override
    public String getBtruncCountryCode() {
        return null;
    }

    @Override
    public String getBtruncUserdn() {
        return null;
    }

    @Override
    public void notifyCcmdPushMessage(String action, Bundle data) {
    }

    private class UserLoginHandler extends Handler {
        UserLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MyLog.i(getTag(), "handleMessage " + msg.what);
            switch (msg.what) {
                case 7:
                    handleRefreshToken();
                    break;
                case 8:
                    volleyPostHttpMsg(1);
                    break;
                case 9:
                    if (msg.arg1 == 0) {
                        onlineLoginDone();
                    } else {
                        localLoginDone();
                    }
                    break;
                case 11:
                    prepareUserInfoForLogin();
                    break;
                case 12:
                // Codes 12 and 14 both open the password UI with the error code and the externs of
                // the login data.
                case 14:
                    mUiUpdate.launchPasswordModifyUI(mUser.getErrorCode(), mUserLoginData.mExterns);
                    break;
                case 13:
                    mUiUpdate.launchLoginUI(mUser.getLoginmode(), mUser.getErrorCode(), false);
                    break;
                case 15:
                case 16:
                case 24:
                    handleRetry(msg.what);
                    break;
                case 17:
                    // Code 17 posts the server logout directly, without logoutIfExist's checks and
                    // without cancelling timers.
                    setUserLogouting(true);
                    volleyPostHttpMsg(3);
                    break;
                case 22:
                    notifyBtruncUserReady();
                    break;
                case 23:
                    notifyBtruncUserChange();
                    break;
                default:
                    break;
            }
        }
    }

    private class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.i(getTag(), "UserLoginReceiver rsv action:" + action);
            if ("lte.trunk.action.DEVICE_LOGIN_RESULT".equals(action)) {
                handleDeviceLoginResult(intent);
            } else if ("lte.trunk.action.REMOTE_KICKOUT_USER".equals(action)) {
                handleKickout(intent.getStringExtra("kickouttype"));
            } else if ("lte.trunk.action.TOKEN_OVERDUE".equals(action)) {
                // Only AAS tokens of type "1" trigger a refresh here; the local alarm below always
                // does.
                if ("1".equals(intent.getStringExtra("AASTokenType"))) {
                    mHandler.sendEmptyMessage(7);
                }
            } else if (ACTION_USER_TOKEN_OVERDUE.equals(action)) {
                mHandler.sendEmptyMessage(7);
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                handleShutDown();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A connectivity change is sorted by the current network state, not by the
                // intent's extras.
                if (NetHelper.isNetworkConnected(mContext)) {
                    handleNetConnect();
                } else {
                    handleNetDisconnect();
                }
            }
        }
    }
}
