/*
 * Runs the user-level login on top of the device authentication result. handleDeviceLoginResult
 * turns the device intent into mDevLoginResp. prepareUserInfoForLogin then reads
 * mDevLoginResp.result to pick an online, offline, GIS or tun-based login. getHttpServerUri and
 * getHttpParams supply the URI and parameter map for each request type: login, token refresh,
 * logout, server query and password change. The response* overrides parse the JSON RetCode, save
 * the user and encrypted password, publish server addresses and arm the token refresh timer. All
 * of them share inherited state such as mUser, mUserLoginData, mDevLoginResp and mSMServer. On TD
 * terminals the tun arrives later through a phone state listener, and onTunObtained resumes the
 * login from there.
 */
package lte.trunk.tms.userauth.witen;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.CcmdAccountManager;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.MathHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.userauth.AacResponse;
import lte.trunk.tms.userauth.TDDevUserLogin;
import lte.trunk.tms.userauth.UserLogin;
import lte.trunk.tms.userauth.UserLoginData;
import lte.trunk.tms.userauth.info.UserProfileXml;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 微滕用户登录
 */
public class WitenUserLogin extends UserLogin {
    /**
     * Kickout type codes as parsed from handleKickout's string argument; each maps to a user error
     * code there, e.g. 0 gives "109" and 5 gives "226".
     */
    public static final int KICKOUT_TYPE_DUPLICATE_LOGIN = 0;

    public static final int KICKOUT_TYPE_PASSWORD_RESET = 1;

    public static final int KICKOUT_TYPE_LOCKED = 2;

    public static final int KICKOUT_TYPE_FORBIDDENED = 3;

    public static final int KICKOUT_TYPE_USER_DELETED = 4;

    /**
     * Besides its error code, a device-deleted kickout also resets mDevLoginResp.result to -100 in
     * handleKickout.
     */
    public static final int KICKOUT_TYPE_DEVICE_DELETED = 5;

    public static final int KICKOUT_TYPE_OTHER = 6;

    // 记录的上次设备鉴权结果
    private int launchLoginUIReasonCode = -100;

    /**
     * Last parsed user login response body; getUserRspValue reads fields from it and the 301
     * branch of responseUserLogin takes HomeAAServer from it. It is replaced by each non-GIS login
     * response, with null when parsing fails.
     */
    private JSONObject mRespEntity;

    // 用于强制修改密码时的临时token
    private String mTempSsoToken;

    /**
     * get TUN监听回调
     */
    private TmoPhoneStateListener mTmoPhoneStateLinstener;

    /**
     * KDC agent address for V3.0 TD terminals, joined from config params T757 and T758 as ip:port
     * the first time it is needed; once non-empty it is reused and not rebuilt here.
     */
    private String mKdcAgentServer;

    /**
     * Set when the logout request answers 204, so that the next token update response completes
     * the logout through logoutSuccProcess instead of acting as a plain refresh. Cleared by
     * logoutSuccProcess on networks other than V2.1 and on every exit of responseTokenUpdate that
     * reaches its end.
     */
    public boolean isUpdate4Logout;

    /**
     * Created in the constructor with this instance; released only through onDestroy.
     */
    private final UserProfileProcess mUserProfile;

    /**
     * mTmoPhoneStateLinstener is only built on TD terminals; on other devices it stays null.
     */
    public WitenUserLogin(Context context) {
        super(context);
        MyLog.i(getTag(), "WitenUserLogin constructor.");

        mUserProfile = new UserProfileProcess(context, this);

        //手机设备取tun号，并根据tun去登录
        if (DeviceHelper.isTDTerminal()) {
            mTmoPhoneStateLinstener = new TmoPhoneStateListener() {
                // One-shot callback: it stores the tun under STORE_SM_TMO_NUMBER, stops listening,
                // then resumes login in onTunObtained, which reads the tun back from that same
                // key.
                public void notifyTunUpdated(String tun) {
                    MyLog.i(WitenUserLogin.this.getTag(), "get tun from callback "
                            + SensitiveInfo.toSafeText(tun));
                    DataStoreUtils.setString("STORE_SM_TMO_NUMBER", tun);
                    // Stopping the listener before onTunObtained means later tun updates no longer
                    // reach this callback.
                    WitenUserLogin.this.unListenTun();
                    WitenUserLogin.this.onTunObtained();
                }
            };
        }
    }

    @Override
    public String getTag() {
        return "WitenUserLogin";
    }

    /**
     * 判断设备鉴权结果是否相同，如果相同则不需要处理 只有上次鉴权成功时，本次鉴权成功的结果才不需要处理 上次鉴权失败，本次鉴权结果一定需要处理
     */
    private boolean isSameResult(Intent intent, AacResponse pre) {
        // 手动登录
        if (mUser.isTriggerByUser()) {
            MyLog.i(getTag(), "aac result is false!(mTriggerByUser is true)");
            return false;
        }

        // Only a success result (0) can count as unchanged, and only when the current device AAS
        // token equals mCurrValidDevAasToken, which onlineLoginDone stores after a successful
        // online login. Any other result, or a changed or null token, reports false so the result
        // is handled again.
        int aacLoginResult = intent.getIntExtra("AasLoginResult", -1);

        if (aacLoginResult == 0) {
            String devAasToken = SMManager.getDefaultManager().getDeviceAASToken();
            if ((devAasToken != null)
                    && devAasToken.equals(mCurrValidDevAasToken)) {
                MyLog.i(getTag(), "isSameResult:  true");
                return true;
            }
        }

        MyLog.i(getTag(), "isSameResult:  false");
        return false;
    }

    /**
     * Resets the pending user state and cancels the user timer before a new device result is
     * applied, so state from the previous attempt is dropped.
     */
    private void clearPreviousState() {
        mUser.reset();
        cancelUserTime();
    }

    /**
     * 将TMS设备登录结果转换成用户登录的结果码
     */
    void transResult2Local(Intent intent) {
        // Fills mDevLoginResp from the device login intent; a missing AasLoginResult gives -1,
        // which prepareUserInfoForLogin treats as its default case (offline login, mode 1).
        mDevLoginResp.result = intent.getIntExtra("AasLoginResult", -1);
        mDevLoginResp.networkVersion = intent.getStringExtra("Ver");

        boolean isGisAuth = intent.getBooleanExtra("gis_auth", false);
        // A GIS-authenticated device overrides whatever result arrived with 5, the code
        // prepareUserInfoForLogin maps to login mode 4 and responseUserLogin treats as a bare
        // RetCode body.
        if (isGisAuth) {
            mDevLoginResp.result = 5;
            MyLog.i(getTag(), "DeviceLoginResult isGisAuth");
        }

        if (mDevLoginResp.result == 0) {
            boolean defaultSwitch = intent.getBooleanExtra("DefaultSwitch",
                    false);
            // Compared before mDevLoginResp.defaultSwitch is overwritten below: old true and new
            // false logs the existing user out without clearing data; old false and new true does
            // nothing here.
            if (mDevLoginResp.defaultSwitch && !defaultSwitch) {
                this.logoutIfExist(false);
            }

            mDevLoginResp.aasServer = intent.getStringExtra("AASAddr");
            // mSMServer becomes the AAS address from this result; the V4.0 login URI and most
            // other request URIs in getHttpServerUri are built on it.
            mSMServer = mDevLoginResp.aasServer;

            mDevLoginResp.defaultSwitch = defaultSwitch;
            mDevLoginResp.defaultUserISDN = intent
                    .getStringExtra("DefaultUserISDN");

            mDevLoginResp.pushServer = intent.getStringExtra("PushServer");

            // Persists the default tun and switch so setPreUserInfoForAuth can read
            // STORE_SM_DEFAULT_SWITCH when deciding on auto login.
            saveDefaultNameAndSwitch(mDevLoginResp);
        }

        setDevLoginResult2DC(mDevLoginResp.result);

    }

    private void saveDefaultNameAndSwitch(AacResponse resp) {
        DataStoreUtils.setString("STORE_DEFALUT_TUN",
                resp.defaultUserISDN);
        DataStoreUtils.setBoolean("STORE_SM_DEFAULT_SWITCH",
                resp.defaultSwitch);
    }

    private void setDevLoginResult2DC(int result) {
    }

    // 获取 用户登录HTTP请求的URL
    private String getUserLoginServerUri() {
        // Returns null on V4.0+ networks with no mSMServer, or on a network matching neither
        // version check. On V3.0 a TD terminal uses the fixed default login URI; other terminals
        // use the stored SM server address when one exists and fall back to the same default
        // otherwise.
        String uri = null;

        if (NetHelper.isNetworkMatchOrNewedV40()) {
            if (TextUtils.isEmpty(mSMServer)) {
            } else {
                uri = "https://" + mSMServer + "/user/1.0/login";
            }
        } else if (NetHelper.isNetworkMatchV30()) {
            if (DeviceHelper.isTDTerminal()) {
                uri = "https://sso.trunk.example:8013/openapi/1.0/login";
            } else {
                String smserver = DataStoreUtils.getString(
                        "STORE_SM_SERVER_ADDRESS", null);
                if (TextUtils.isEmpty(smserver)) {
                    uri = "https://sso.trunk.example:8013/openapi/1.0/login";
                } else {
                    uri = "https://" + smserver + "/openapi/1.0/login";
                }
            }
        }

        return uri;
    }

    private Map<String, String> getUserLoginParams() {
        // Parameter map for the login request (type 1); EXTERNS is only added when the base class
        // returns user policy info.
        Map<String, String> params = new HashMap<String, String>();
        params.put("USERNAME", mUser.getUserName());
        params.put("PASSWORD", mUser.getPlainPassword());
        params.put("DEVTYPE", DeviceHelper.getDeviceType());
        params.put("Ver", DeviceHelper.isTDTerminal() ? "4.0.1"
                : DataStoreUtils.getTAppShortVersion());
        // UID comes from DeviceHelper.getUID on V3.0 networks and from the context's device id
        // otherwise.
        params.put(
                "UID",
                NetHelper.isNetworkMatchV30() ? DeviceHelper.getUID()
                        : DeviceHelper.getDeviceId(mContext));
        // TD terminals advertise the extra QCIDivision capability.
        if (DeviceHelper.isTDTerminal()) {
            params.put("Capability", "ISDNExpanding;SIPEncryption;QCIDivision");
        } else {
            params.put("Capability", "ISDNExpanding;SIPEncryption");
        }
        // A new MCPTT client id is generated for each login request and stored in mMcpttClientID
        // as well as sent.
        mMcpttClientID = MathHelper.generateMcpttClientID(mContext);
        params.put("MCPTTClientID", mMcpttClientID);

        if (isCcmdTokenLogin()) {
            params.put("LoginType", "1");
        }

        String ext = super.getUserPolicyInfo();
        if (ext != null) {
            params.put("EXTERNS", ext);
        }

        return params;

    }

    private Map<String, String> getUserLogoutParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Logout (types 3 and 6) sends the logout name and, when a user is current, that user's
        // AAS token as SSOTOKEN; without a current user the map holds only USERNAME.
        params.put("USERNAME", mUser.getLogoutName());

        if (mUserLoginInfo.getCurrentUser() != null) {
            params.put("SSOTOKEN", mUserLoginInfo.getCurrentUser().aasToken);
        }
        return params;
    }

    private Map<String, String> getTokenUpdateParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Token refresh (type 2) normally re-sends the plain password; for a CCMD token login the
        // PASSWORD entry is replaced by the CCMD user AAS token and LoginType "1" is added.
        params.put("USERNAME", mUser.getUserName());
        params.put("PASSWORD", mUser.getPlainPassword());
        if (isCcmdTokenLogin()) {
            params.put("PASSWORD", CcmdAccountManager.getDefaultManager()
                    .getUserAASToken());
            params.put("LoginType", "1");
        }
        return params;
    }

    private Map<String, String> getUserServerParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Server address query (type 4) reads the current user's AAS token, so a user must be
        // logged in when it is built.
        params.put("USERNAME", mUserName);
        params.put("SSOTOKEN", mUserLoginInfo.getCurrentUser().aasToken);
        return params;
    }

    private Map<String, String> getModPasswordParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Password change (type 5) falls back to mTempSsoToken, the token saved when login
        // answered 104, whenever mUserLoginData.ssotoken is null; OLDPWD and NEWPWD are the values
        // kept by handleModifyPassword.
        String ssoToken = mUserLoginData.ssotoken == null ? mTempSsoToken
                : mUserLoginData.ssotoken;
        params.put("SSOTOKEN", ssoToken);
        params.put("USERNAME", mUserName);
        params.put("NEWPWD", mNewPassword);
        params.put("OLDPWD", mPassword);
        return params;
    }

    // 对登录用户进行配置
    private void witenUserLogin(int loginMode) {
        // Sets the login mode, then resolves the user to authenticate with getValidUserForAuth.
        // With no usable user the current login is ended and mUser is not made ready, as both
        // callers clear that flag beforehand. Otherwise setPreUserInfoForAuth decides whether
        // stored credentials allow an automatic login.
        MyLog.i(getTag(), "witenUserLogin, mode: " + loginMode);
        mUser.setLoginmode(loginMode);

        mUserName = getValidUserForAuth();

        if (TextUtils.isEmpty(mUserName)) {
            MyLog.i(getTag(), "witenUserLogin(" + loginMode + ") fail, "
                    + "getValidUserForAuth= null,wait for manual login.");
            logoutIfExist(false);
            return;
        }

        mUser.setUserName(mUserName);
        this.setPreUserInfoForAuth(mUserName);
    }

    private void updateUserProfileInterface(String userDN) {
        // Loads the locally stored profile for the user number into mUserLoginInfo. When none is
        // stored (null or empty bundle), the profile entry is deleted and the key
        // STORE_USER_TIME_STAMP_ plus the number is cleared. An empty number only logs an error.
        if (TextUtils.isEmpty(userDN)) {
            MyLog.e(getTag(), "updateUserProfileInterface uerISDN is null.");
            return;
        }
        UserProfileXml userProfileXml = new UserProfileXml();
        Bundle profile = userProfileXml.loadUserProfile(mContext, userDN);
        if (profile != null && profile.keySet().size() > 0) {
            MyLog.i(getTag(), "updateUserProfileInterface success.");
            mUserLoginInfo.setUserProfile(profile);
        } else {
            MyLog.i(getTag(),
                    "updateUserProfileInterface fail: local profile not existed.");
            userProfileXml.deleteUserProfile(mContext, userDN);
            DataStoreUtils.setString(("STORE_USER_TIME_STAMP_" + userDN),
                    null);
        }
    }

    private void updateUserInfoInDb(String userISDN) {
        // Writes the logged-in user's row after a successful login. A new user gets a fresh row
        // with tun and encrypted password, after dirty rows are removed and a user is dropped if
        // the limit is reached. An existing user's row is updated, and its password columns are
        // rewritten only when the stored password decrypts to something other than the current
        // one.
        ContentValues cv = new ContentValues();

        if (TDDevUserLogin.isDefaultUser()) {
            cv.put("is_default", 1);
        } else {
            cv.put("is_default", 0);
        }

        // logintime is refreshed on every login, new user or not.
        cv.put("auto_login", mUser.isAutoLogin() ? 1 : 0);
        cv.put("logintime", System.currentTimeMillis());

        // username is only written when the login response carried a USERID, so an empty one keeps
        // the stored name.
        if (!TextUtils.isEmpty(mUserLoginData.mUSERID)) {
            cv.put("username", mUserLoginData.mUSERID);
        }

        if (mUser.isNewUser()) {
            this.deleteDirtyUser(userISDN);
            this.deleteUserIfLimitReached();

            cv.put("tun", userISDN);
            // A password set by a forced modification replaces the old one before it is encrypted
            // and stored.
            if (mNewPassword != null) {
                mPassword = mNewPassword;
            }

            // The encryptresult, ivresult, encryptkey and encryptsalt entries of the returned map
            // fill the password columns; a null map leaves those columns out of the row.
            mPasswordMap = encryptPassword(mPassword);

            if (mPasswordMap != null) {
                cv.put("password", mPasswordMap.get("encryptresult"));
                cv.put("iv_result", mPasswordMap.get("ivresult"));
                cv.put("encrypt_key", mPasswordMap.get("encryptkey"));
                // Only TD terminals store the salt column and mirror the encrypted credentials
                // through TDDevUserLogin.
                if (DeviceHelper.isTDTerminal()) {
                    cv.put("encrypt_salt", mPasswordMap.get("encryptsalt"));
                    TDDevUserLogin.saveUserNameAndPassword(userISDN, mPasswordMap);
                }
            }

            mUserLoginInfo.insertUserInfo(cv);
        } else {
            if (mNewPassword != null) {
                mPassword = mNewPassword;
            }

            UserInfo userinfo = mUserLoginInfo.getUserInfo(userISDN);

            // Comparing against the decrypted stored password avoids re-encrypting an unchanged
            // one; a null mPassword or a missing row leaves the password columns untouched.
            if ((mPassword != null)
                    && (userinfo != null)
                    && (!mPassword.equals(decryptPassword(userinfo.password,
                    userinfo.ivresult, userinfo.encryptkey, userinfo.encryptsalt)))) {

                mPasswordMap = encryptPassword(mPassword);

                if (mPasswordMap != null) {
                    cv.put("password", mPasswordMap.get("encryptresult"));
                    cv.put("iv_result", mPasswordMap.get("ivresult"));
                    cv.put("encrypt_key", mPasswordMap.get("encryptkey"));
                    if (DeviceHelper.isTDTerminal()) {
                        cv.put("encrypt_salt", mPasswordMap.get("encryptsalt"));
                        TDDevUserLogin.saveUserNameAndPassword(userISDN, mPasswordMap);
                    }
                }
            }

            mUserLoginInfo.updateUserInfo(userISDN, cv);
        }
    }

    private void updateUserLoginResult() {
        // Publishes the server addresses and PSI values from the login response as one bundle;
        // sendUserRefreshServerAddr later compares fresh values against this bundle under the same
        // key names, so the keys in both methods must stay identical.
        final Bundle bundle = new Bundle();
        bundle.putString("push_server_address", mUserLoginData.mPushServer);
        bundle.putString("user_server_address", mUserLoginData.mUserServer);
        bundle.putString("user_group_server_address",
                mUserLoginData.mUserGroupServer);
        bundle.putString("camera_list_server_address",
                mUserLoginData.mCameraListServer);
        bundle.putString("address_book_server_address",
                mUserLoginData.mAddressBookServer);
        bundle.putString("sd_server_address", mUserLoginData.mSDServer);

        bundle.putString("sip_server_address", mUserLoginData.mSIPServer);
        bundle.putString("map_server_address", mUserLoginData.mMapServer);
        bundle.putString("mrs_server_address", mUserLoginData.mMrsServer);

        // On V3.0 TD terminals the KDC agent address comes from mKdcAgentServer, built from config
        // values, instead of from the login response.
        if (NetHelper.isNetworkMatchV30() && DeviceHelper.isTDTerminal()) {
            if (TextUtils.isEmpty(mKdcAgentServer)) {
                String kdcAgentIp = DataStoreUtils.getConfigParamValue("T757", null);
                String kdcAgentPort = DataStoreUtils.getConfigParamValue("T758", null);
                mKdcAgentServer = kdcAgentIp + ":" + kdcAgentPort;
            }

            bundle.putString("kdc_agent_server_address", mKdcAgentServer);
            MyLog.i(getTag(), "netver 3.0 kdcAgentServer is "
                    + SensitiveInfo.toSafeText(mKdcAgentServer));
        } else {
            bundle.putString("kdc_agent_server_address",
                    mUserLoginData.mKdcAgentServer);
            MyLog.i(getTag(), "netver 4.0 kdcAgentServer is "
                    + SensitiveInfo.toSafeText(mUserLoginData.mKdcAgentServer));
        }

        bundle.putString("sds_attachement_server_address",
                mUserLoginData.mSDSAttachementServer);

        bundle.putString("OrigPartPSI", mUserLoginData.mPsi);
        bundle.putString("PreEstablishedSessionPSI", mUserLoginData.mPrePsi);
        bundle.putString("SIPCoreServer", mUserLoginData.mSipCoreServer);
        bundle.putString("SIPEncryptionServer", mUserLoginData.mSIPEncryptionServer);
        mUserLoginInfo.setUserLoginInfo(bundle);

    }

    private void authenticateDone(String userISDN) {
        // Called after a successful login or a completed forced password change: saves the user
        // row, publishes the server addresses, then updates the policy key for the same number.
        updateUserInfoInDb(userISDN);
        updateUserLoginResult();
        updatePolicyKey(userISDN);
    }

    private void processRespLoginSucc() {
        // V3.0的特殊处理
        if (NetHelper.isNetworkMatchV30()) {
            mHandler.sendMessage(mHandler
                    .obtainMessage(9, 0, 0));
            String pushAddre = DataStoreUtils.getString(
                    "STORE_T1001", null);

            String pushServer = pushAddre + ":5222";
            String pwd = mUser.getPlainPassword();
            Intent intent = new Intent("lte.trunk.action.REQUEST_SETUP_PUSH");
            intent.putExtra("push_server", pushServer);
            intent.putExtra("user_name", mUserLoginData.mISDN);
            intent.putExtra("user_password", pwd);
            intent.putExtra("is_basetoken", false);
            mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

            return;
        }

        // 设置TokenUpdateTimer
        cancelTokenUpdateTimer("lte.trunk.action.USER_DELAY_TOKEN_OVERDUE");

        // The old timer is cancelled just before, so only one refresh is pending. TokenEffectTime
        // is in minutes: 30 gives 30*60*1000 = 1,800,000 ms, while -1 leaves no timer. Casting to
        // long first keeps the multiplication from overflowing int.
        if (-1 != mUserLoginData.mTokenEffectTime) {
            setTokenUpdateTimer("lte.trunk.action.USER_DELAY_TOKEN_OVERDUE",
                    (long) mUserLoginData.mTokenEffectTime * 60 * 1000);
            MyLog.i(getTag(), "registerHeartBeat:TokenEffectTime("
                    + mUserLoginData.mTokenEffectTime + ")!");
        }

        // A user server address containing "8013" calls closeQos with argument 3 before any QoS is
        // built.
        if (!TextUtils.isEmpty(mUserLoginData.mUserServer)
                && mUserLoginData.mUserServer.contains("8013")) {
            NetHelper.closeQos(mContext, 3);
        }

        // 创建用户/用户组QoS
        if (!TextUtils.isEmpty(mUserLoginData.mUserServer)
                && mUserLoginData.mUserServer
                .equals(mUserLoginData.mUserGroupServer)) {
            // Identical non-empty user and user group servers get one QoS; otherwise one is built
            // for each address, including when the user server is empty.
            NetHelper.buildQoS(mContext,
                    5,
                    mUserLoginData.mUserServer);
        } else {
            NetHelper.buildQoS(mContext,
                    5,
                    mUserLoginData.mUserServer);
            NetHelper.buildQoS(mContext,
                    5,
                    mUserLoginData.mUserGroupServer);
        }

        // Push is set up here only when the device login result carried no push server; the SSO
        // token is passed as the push password with is_basetoken true.
        if (TextUtils.isEmpty(mDevLoginResp.pushServer)) {
            Intent intent = new Intent("lte.trunk.action.REQUEST_SETUP_PUSH");
            intent.putExtra("push_server", mUserLoginData.mPushServer);
            intent.putExtra("user_name", mUserLoginData.mISDN);
            intent.putExtra("user_password", mUserLoginData.ssotoken);
            intent.putExtra("is_basetoken", true);
            mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }

        mHandler.sendMessage(mHandler
                .obtainMessage(9, 0, 0));
    }

    private void updateUserPassword() {
        // After a password change while logged in, re-encrypts mNewPassword and writes it to the
        // DB row and to the in-memory current user, so later decryption in getUser and
        // setPreUserInfoForAuth yields the new value. Without a current user nothing happens.
        MyLog.i(getTag(), "updateUserPassword in UserManagerEx and Db");

        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        if (user != null) {
            ContentValues cv = new ContentValues();
            mPasswordMap = encryptPassword(mNewPassword);

            if (mPasswordMap != null) {
                cv.put("password", mPasswordMap.get("encryptresult"));
                cv.put("iv_result", mPasswordMap.get("ivresult"));
                cv.put("encrypt_key", mPasswordMap.get("encryptkey"));
                if (DeviceHelper.isTDTerminal()) {
                    cv.put("encrypt_salt", mPasswordMap.get("encryptsalt"));
                    TDDevUserLogin.saveUserNameAndPassword(user.userISDN, mPasswordMap);
                }
            }

            mUserLoginInfo.updateUserInfo(user.userISDN, cv);

            if (mPasswordMap != null) {
                user.password = mPasswordMap.get("encryptresult");
                user.ivresult = mPasswordMap.get("ivresult");
                user.encryptkey = mPasswordMap.get("encryptkey");
                user.encryptsalt = mPasswordMap.get("encryptsalt");
            }

            mUserLoginInfo.setCurrentUser(user);
        }
    }

    private void sendUserRefreshServerAddr(UserLoginData mUserServerAddrResp) {
        // Compares each address in the published login info bundle with the freshly parsed
        // response. A key counts as changed only when the old bundle already holds a non-null
        // value that differs, so addresses missing from the first login are not added here. Each
        // change goes into the old bundle, mUserLoginData and newServerAddr; the stored bundle is
        // replaced, but the broadcast is sent only if something changed.
        Intent intent = new Intent("lte.trunk.action.ACTION_USER_SERVER_ADDRESS_REFRESH");
        Bundle oldServerAddr = getUserLoginInfo();
        Bundle newServerAddr = new Bundle();

        // Example: old "a", new "b" changes to "b"; old "a", new null changes to null; old null is
        // skipped whatever the new value.
        if (((oldServerAddr.get("user_server_address")) != null)
                && (!oldServerAddr.get("user_server_address").equals(
                mUserServerAddrResp.mUserServer))) {
            oldServerAddr.putString("user_server_address",
                    mUserServerAddrResp.mUserServer);
            newServerAddr.putString("user_server_address",
                    mUserServerAddrResp.mUserServer);
            mUserLoginData.mUserServer = mUserServerAddrResp.mUserServer;
            MyLog.i(getTag(), "USER_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mUserServer));
        }

        if (((oldServerAddr.get("user_group_server_address")) != null)
                && (!oldServerAddr.get("user_group_server_address").equals(
                mUserServerAddrResp.mUserGroupServer))) {
            oldServerAddr.putString("user_group_server_address",
                    mUserServerAddrResp.mUserGroupServer);
            newServerAddr.putString("user_group_server_address",
                    mUserServerAddrResp.mUserGroupServer);
            mUserLoginData.mUserGroupServer = mUserServerAddrResp.mUserGroupServer;
            MyLog.i(getTag(),
                    "USER_GROUP_SERVER_ADDRESS changed. addr is:" +
                            SensitiveInfo.toSafeText(mUserServerAddrResp.mUserGroupServer));

        }

        if (((oldServerAddr.get("camera_list_server_address")) != null)
                && (!oldServerAddr.get("camera_list_server_address").equals(
                mUserServerAddrResp.mCameraListServer))) {
            oldServerAddr.putString("camera_list_server_address",
                    mUserServerAddrResp.mCameraListServer);

            newServerAddr.putString("camera_list_server_address",
                    mUserServerAddrResp.mCameraListServer);
            mUserLoginData.mCameraListServer = mUserServerAddrResp.mCameraListServer;
            MyLog.i(getTag(),
                    "CAMERA_LIST_SERVER_ADDRESS changed. addr is:" +
                            SensitiveInfo.toSafeText(mUserServerAddrResp.mCameraListServer));
        }

        if (((oldServerAddr.get("address_book_server_address")) != null)
                && (!oldServerAddr.get("address_book_server_address").equals(
                mUserServerAddrResp.mAddressBookServer))) {
            oldServerAddr.putString("address_book_server_address",
                    mUserServerAddrResp.mAddressBookServer);

            newServerAddr.putString("address_book_server_address",
                    mUserServerAddrResp.mAddressBookServer);
            mUserLoginData.mAddressBookServer = mUserServerAddrResp.mAddressBookServer;
            MyLog.i(getTag(),
                    "ADDRSS_BOOK_SERVER_ADDRESS changed. addr is:" +
                            SensitiveInfo.toSafeText(mUserServerAddrResp.mAddressBookServer));

        }

        if (((oldServerAddr.get("sd_server_address")) != null)
                && (!oldServerAddr.get("sd_server_address").equals(
                mUserServerAddrResp.mSDServer))) {
            oldServerAddr.putString("sd_server_address",
                    mUserServerAddrResp.mSDServer);

            newServerAddr.putString("sd_server_address",
                    mUserServerAddrResp.mSDServer);
            mUserLoginData.mSDServer = mUserServerAddrResp.mSDServer;
            MyLog.i(getTag(), "SD_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mSDServer));
        }

        if (((oldServerAddr.get("sip_server_address")) != null)
                && (!oldServerAddr.get("sip_server_address").equals(
                mUserServerAddrResp.mSIPServer))) {
            oldServerAddr.putString("sip_server_address",
                    mUserServerAddrResp.mSIPServer);

            newServerAddr.putString("sip_server_address",
                    mUserServerAddrResp.mSIPServer);
            mUserLoginData.mSIPServer = mUserServerAddrResp.mSIPServer;
            MyLog.i(getTag(), "SIP_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mSIPServer));
        }

        if (((oldServerAddr.get("map_server_address")) != null)
                && (!oldServerAddr.get("map_server_address").equals(
                mUserServerAddrResp.mMapServer))) {
            oldServerAddr.putString("map_server_address",
                    mUserServerAddrResp.mMapServer);

            newServerAddr.putString("map_server_address",
                    mUserServerAddrResp.mMapServer);
            mUserLoginData.mMapServer = mUserServerAddrResp.mMapServer;
            MyLog.i(getTag(), "MAP_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mMapServer));
        }

        if (((oldServerAddr.get("mrs_server_address")) != null)
                && (!oldServerAddr.get("mrs_server_address").equals(
                mUserServerAddrResp.mMrsServer))) {
            oldServerAddr.putString("mrs_server_address",
                    mUserServerAddrResp.mMrsServer);

            newServerAddr.putString("mrs_server_address",
                    mUserServerAddrResp.mMrsServer);
            mUserLoginData.mMrsServer = mUserServerAddrResp.mMrsServer;
            MyLog.i(getTag(), "MRS_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mMrsServer));
        }

        if (((oldServerAddr.get("kdc_agent_server_address")) != null)
                && (!oldServerAddr.get("kdc_agent_server_address").equals(
                mUserServerAddrResp.mKdcAgentServer))) {
            oldServerAddr.putString("kdc_agent_server_address",
                    mUserServerAddrResp.mKdcAgentServer);

            newServerAddr.putString("kdc_agent_server_address",
                    mUserServerAddrResp.mKdcAgentServer);
            mUserLoginData.mKdcAgentServer = mUserServerAddrResp.mKdcAgentServer;
            MyLog.i(getTag(), "KDC_AGENT_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mKdcAgentServer));
        }

        if (((oldServerAddr.get("sds_attachement_server_address")) != null)
                && (!oldServerAddr.get("sds_attachement_server_address").equals(
                mUserServerAddrResp.mSDSAttachementServer))) {
            oldServerAddr.putString("sds_attachement_server_address",
                    mUserServerAddrResp.mSDSAttachementServer);

            newServerAddr.putString("sds_attachement_server_address",
                    mUserServerAddrResp.mSDSAttachementServer);
            mUserLoginData.mSDSAttachementServer = mUserServerAddrResp.mSDSAttachementServer;
            MyLog.i(getTag(), "SDS_ATTACHMENT_SERVER_ADDRESS changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mSDSAttachementServer));
        }

        if ((oldServerAddr.get("OrigPartPSI") != null)
                && (!oldServerAddr.get("OrigPartPSI").equals(mUserServerAddrResp.mPsi))) {
            oldServerAddr.putString("OrigPartPSI", mUserServerAddrResp.mPsi);

            newServerAddr.putString("OrigPartPSI", mUserServerAddrResp.mPsi);
            mUserLoginData.mPsi = mUserServerAddrResp.mPsi;
            MyLog.i(getTag(), "OrigPartPSI changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mPsi));
        }

        if ((oldServerAddr.get("PreEstablishedSessionPSI") != null)
                && (!oldServerAddr.get("PreEstablishedSessionPSI").equals(
                mUserServerAddrResp.mPrePsi))) {
            oldServerAddr.putString("PreEstablishedSessionPSI", mUserServerAddrResp.mPrePsi);

            newServerAddr.putString("PreEstablishedSessionPSI", mUserServerAddrResp.mPrePsi);
            mUserLoginData.mPrePsi = mUserServerAddrResp.mPrePsi;
            MyLog.i(getTag(), "PreEstablishedSessionPSI changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mPrePsi));
        }

        if ((oldServerAddr.get("SIPCoreServer") != null)
                && (!oldServerAddr.get("SIPCoreServer").equals(mUserServerAddrResp.mSipCoreServer))) {
            oldServerAddr.putString("SIPCoreServer", mUserServerAddrResp.mSipCoreServer);

            newServerAddr.putString("SIPCoreServer", mUserServerAddrResp.mSipCoreServer);
            mUserLoginData.mSipCoreServer = mUserServerAddrResp.mSipCoreServer;
            MyLog.i(getTag(), "SIPCoreServer changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mSipCoreServer));
        }

        if ((oldServerAddr.get("SIPEncryptionServer") != null)
                && (!oldServerAddr.get("SIPEncryptionServer").equals(
                mUserServerAddrResp.mSIPEncryptionServer))) {
            oldServerAddr.putString("SIPEncryptionServer", mUserServerAddrResp.mSIPEncryptionServer);

            newServerAddr.putString("SIPEncryptionServer", mUserServerAddrResp.mSIPEncryptionServer);
            mUserLoginData.mSIPEncryptionServer = mUserServerAddrResp.mSIPEncryptionServer;
            MyLog.i(getTag(), "SIPEncryptionServer changed. addr is:" +
                    SensitiveInfo.toSafeText(mUserServerAddrResp.mSIPEncryptionServer));
        }

        mUserLoginInfo.setUserLoginInfo(oldServerAddr);

        if (!newServerAddr.isEmpty()) {
            // changeIp carries only the keys that changed, not the full address set.
            intent.putExtra("changeIp", newServerAddr);
            mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        }
    }

    // 以下是各种接口

    @Override
    public void handleManualLogin(String userId, String password,
            boolean autoLogin, int loginMode) {
        MyLog.i(getTag(), "witen handleManualLogin, userId="
                + SensitiveInfo.toSafeText(userId) + ", auto:" + autoLogin);

        // The requested mode is overridden in sequence: offline (1) on V4.0+ without an SM server,
        // offline for a known user when the device RetCode is not "000", and GIS mode 4 when the
        // device result is 5, which wins over both. Example: known user, RetCode "001", result 0
        // gives mode 1.
        if (NetHelper.isNetworkMatchOrNewedV40() && TextUtils.isEmpty(mSMServer)) {
            loginMode = 1;
        }

        UserInfo info = mUserLoginInfo.getUserInfo(userId);

        // A user with no local row counts as new and keeps the requested mode even when device
        // login failed, unless the V4.0 or GIS override applies.
        boolean isNewUser = info == null;
        // 检验设备登录返回值，判断是否能进行在线登录
        String result = SMManager.getDefaultManager().getDeviceRspValue("RetCode");
        if (TextUtils.isEmpty(result) || !"000".equals(result)) {
            if (!isNewUser) {
                MyLog.i(getTag(), "witen handleManualLogin, device login not ok , result = " + result);
                // 尝试离线登录
                loginMode = 1;
            }
        }

        if (mDevLoginResp.result == 5) {
            MyLog.i(getTag(), "handleManualLogin, GIS_AUTH.");
            loginMode = 4;
        }

        mUser.setUserName(userId);
        mUserName = userId;
        mPassword = password;
        mUser.setPlainPassword(password);
        mUser.setAutoLogin(autoLogin);
        mUser.setLoginmode(loginMode);

        if (info != null) {
            mUser.setUserInfo(info);
            mUser.setNewUser(false);
        } else {
            mUser.setNewUser(true);
        }

        // If the current user is logged in online (mode 0) the new login is not marked ready; any
        // other current user, or none, lets it proceed.
        UserLogin.PostUser oldUser = mUserLoginInfo.getCurrentUser();
        if (oldUser != null && oldUser.loginMode == 0) {
            mUser.setReadyToLogin(false);
        } else {
            mUser.setReadyToLogin(true);
        }

        MyLog.i(getTag(), "witen manual, user=" + SensitiveInfo.toSafeText(mUserName) + ",isReady="
                + mUser.isReadyToLogin());

        super.handleManualLogin(userId, password, autoLogin, loginMode);
    }

    @Override
    public void handleModifyPassword(String userPwd, String newUserPwd) {
        // Kept in fields because getModPasswordParams builds the request from them and the
        // response handlers read mNewPassword to store the new password.
        mNewPassword = newUserPwd;
        mPassword = userPwd;

        super.handleModifyPassword(userPwd, newUserPwd);
    }

    @Override
    public Bundle getUser() {
        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        // Returns null without a current user; otherwise the password is decrypted from the stored
        // encrypted fields, and sip_password comes from the last login response rather than from
        // the stored user.
        if (user == null) {
            return null;
        }

        Bundle retBd = new Bundle();
        retBd.putString("USER_NAME", user.userID);
        retBd.putString("userISDN", user.userISDN);

        String pwd = decryptPassword(user.password, user.ivresult,
                user.encryptkey, user.encryptsalt);
        retBd.putString("user_password", pwd);

        retBd.putInt("loginMode", user.loginMode);
        retBd.putString("network_version",
                user.networkVersion);
        retBd.putString("sip_password",
                mUserLoginData.mSipPassword);

        return retBd;
    }

    @Override
    public Bundle getUserLoginInfo() {
        return mUserLoginData.getUserLoginInfo();
    }

    @Override
    public String getUserRspValue(String valueName) {
        // Reads a field from the last login response body, mRespEntity.
        return NetHelper.getStringFromJson(mRespEntity, valueName);
    }

    @Override
    public void handleDeviceLoginResult(Intent intent) {
        // An unchanged automatic success result only resumes network state. Otherwise state is
        // reset and the intent translated before the crypt card check, so an unauthorized card
        // reports error 114 through message 13 with mDevLoginResp already updated.
        if (isSameResult(intent, mDevLoginResp)) {
            // 设备鉴权结果未变化，沿用上一次的登录结果
            MyLog.i(getTag(), "Same result, give up.");
            this.handleNetResume();
            return;
        }

        clearPreviousState();

        transResult2Local(intent);
        MyLog.i(getTag(), mDevLoginResp.toString());

        if (!isCryptCardAuthorized()) {
            MyLog.i(getTag(), "handleDeviceLoginResult, TDDev has unauthorized card, just return!");
            mUser.setErrorCode("114");
            mHandler.sendEmptyMessage(13);
            return;
        }

        // The raw intent result is used here, before the GIS override. A repeated result 2 is
        // dropped without reaching the base class: 2 then 2 drops the second, 2 then 3 handles and
        // remembers 3. The initial -100 lets the first result through.
        int result = intent.getIntExtra("AasLoginResult", -1);
        // 如果是上次登录失败的原因，则当本次登录原因也是未知异常失败，则不需要重新启动登录
        if ((launchLoginUIReasonCode == result)
                && (result == 2)) {
            MyLog.i(getTag(), "Same failed result, give up ");
            return;
        }

        launchLoginUIReasonCode = result;
        super.handleDeviceLoginResult(intent);
    }

    /**
     * 首次用户交互前以及自动登录前调用
     */
    @Override
    public void setPreUserInfoForAuth(String userISDN) {
        // mIsRemoteKilled is consumed once: the first call after it is set clears it and returns
        // without touching mUser.
        if (mIsRemoteKilled) {
            mIsRemoteKilled = false;
            MyLog.i(getTag(), "launch login UI since remote killed power on.");
            return;
        }

        // 手动登录
        if (mUser.isTriggerByUser()) {
            mUser.setReadyToLogin(true);
        } else {
            // Automatic path: an unknown number marks a new user and, for the default user, sets
            // error 302 without becoming ready.
            UserInfo userInfo = mUserLoginInfo.getUserInfo(userISDN);
            if (userInfo == null) {
                mUser.setNewUser(true);
                if (TDDevUserLogin.isDefaultUser()) {
                    mUser.setErrorCode("302");
                }
            } else {
                UserLogin.PostUser curUser = mUserLoginInfo.getCurrentUser();

                if (curUser != null) {
                    // With a user already current, the stored password is reused whenever one
                    // exists and the policy time for this user and country code is not "00"; the
                    // auto-login flags are not checked in this branch.
                    String password = decryptPassword(userInfo.password,
                            userInfo.ivresult, userInfo.encryptkey, userInfo.encryptsalt);

                    // 获取用户对应国家区号的userPolicyTime
                    String userPolicyTime = DataStoreUtils.getUserPolicyTime(
                            userInfo.userISDN, getBtruncCountryCode());
                    MyLog.i(getTag(),
                            "the current user not null ; userPolicyTime = "
                                    + userPolicyTime);

                    if ((!TextUtils.isEmpty(userInfo.password))
                            && (!"00".equals(userPolicyTime))) {
                        mUser.setPlainPassword(password);
                        mUser.setNewUser(false);
                        mUser.setReadyToLogin(true);
                    }
                } else {
                    // With no current user, auto login needs the row's autoLogin flag, its
                    // isDefault flag or the stored default switch, plus a stored password and a
                    // policy time other than "00". Example: autoLogin false, isDefault false,
                    // switch true, password set, policy "01" gives ready.
                    mUser.setNewUser(false);

                    String password = decryptPassword(userInfo.password,
                            userInfo.ivresult, userInfo.encryptkey, userInfo.encryptsalt);

                    boolean defaultSwitch = DataStoreUtils
                            .getBoolean("STORE_SM_DEFAULT_SWITCH",
                                    false);
                    boolean autoLogin = userInfo.autoLogin || userInfo.isDefault || defaultSwitch;

                    String userPolicyTime = DataStoreUtils.getUserPolicyTime(
                            userInfo.userISDN, getBtruncCountryCode());
                    if (autoLogin && (!TextUtils.isEmpty(userInfo.password))
                            && (!"00".equals(userPolicyTime))) {
                        mUser.setAutoLogin(true);
                        mUser.setReadyToLogin(true);
                        mUser.setPlainPassword(password);
                    }
                    MyLog.i(getTag(),
                            "setPreUserInfoForAuth autoLogin: "
                                    + userInfo.autoLogin + "  isDefault: "
                                    + userInfo.isDefault + " defaultSwitch: "
                                    + defaultSwitch + " ; userPolicyTime: "
                                    + userPolicyTime);
                }
            }
        }
    }

    @Override
    public String getHttpServerUri(int type) {
        // Request types: 1 login, 2 token refresh, 3 and 6 logout, 4 app list query, 5 password
        // modify, the same numbering as getHttpParams. Login and logout build their own URIs;
        // other types need mSMServer and fall back to the base class without it, and unknown types
        // then return null.
        String uri = null;

        if (type == 1) {
            uri = getUserLoginServerUri();
        } else if ((type == 3)
                || (6 == type)) {
            // V3.0 logout uses the fixed default URI; other networks build it on mSMServer.
            if (NetHelper.isNetworkMatchV30()) {
                uri = "https://sso.trunk.example:8013/openapi/1.0/logout";
            } else {
                uri = "https://" + mSMServer + "/user/1.0/logout";
            }
        } else if (TextUtils.isEmpty(mSMServer)) {
            MyLog.e(getTag(), "getHttpServerUri(" + type + ")fail: mSMServer is null");
            return super.getHttpServerUri(type);
        } else {
            switch (type) {
                case 2:
                    uri = "https://" + mSMServer + "/user/1.0/aastokenrefresh";
                    break;
                case 4:
                    uri = "https://" + mSMServer + "/user/1.0/appListQuery";
                    break;
                case 5:
                    uri = "https://" + mSMServer + "/openapi/1.0/modify";
                    break;
                default:
                    break;
            }
        }

        if (TextUtils.isEmpty(uri)) {
            return uri;
        }

        // Only the part after "8013" is logged, and only when the URI splits into exactly two
        // pieces; the full URI is returned unchanged.
        String[] strs = uri.split("8013");
        if (strs != null && strs.length == 2) {
            MyLog.i(getTag(), "volleyPostHttpMsg uri is " + strs[1]);
        }

        return uri;
    }

    @Override
    public void localLoginDone() {
        // The stored profile is loaded only if none is set yet, before the base class finishes
        // local login.
        if (mUserLoginInfo.getUserProfile() == null) {
            updateUserProfileInterface(mUser.getUserName());
        }

        super.localLoginDone();
    }

    @Override
    public void handleKickout(String type) {
        try {
            // If type is not a number, mKickOutType keeps its previous value and the switch below
            // uses that value.
            mKickOutType = Integer.valueOf(type);
        } catch (NumberFormatException es) {
            MyLog.e(getTag(), "NumberFormatException " + es.toString());
        }

        MyLog.i(getTag(), "Kickout type is " + mKickOutType);

        // Only a user-deleted kickout (type "4") clears the user's data on logout.
        if ("4".equals(type)) {
            mUser.setClearData(true);
        } else {
            mUser.setClearData(false);
        }

        // The parsed type is saved before mKickOutType is reset to -1 for a missing current user,
        // so the error code below is still derived from it.
        int tmpKickType = mKickOutType;
        if (mUserLoginInfo.getCurrentUser() == null) {
            mKickOutType = -1;
        }

        logoutIfExist(mUser.isClearData());

        // A locked kickout (type "2") records state 207 for the logged-out name.
        if ("2".equals(type)) {
            mUser.setActiveUserState(mUser.getLogoutName(), "207");
        }
        mUserName = mUser.getLogoutName();
        String ret = null;
        switch (tmpKickType) {
            case KICKOUT_TYPE_DUPLICATE_LOGIN:
                ret = "109";
                break;
            case KICKOUT_TYPE_PASSWORD_RESET:
                ret = "106";
                break;
            case KICKOUT_TYPE_LOCKED:
                ret = "110";
                break;
            case KICKOUT_TYPE_FORBIDDENED:
                ret = "220";
                break;
            case KICKOUT_TYPE_USER_DELETED:
                ret = "225";
                break;
            case KICKOUT_TYPE_DEVICE_DELETED:
                ret = "226";
                // Device deleted also marks the device login result as -100, so a later
                // prepareUserInfoForLogin takes its default offline case.
                mDevLoginResp.result = -100;
                break;
            case KICKOUT_TYPE_OTHER:
                ret = "unknown_kick_out_type";
                break;
            // Types outside 0 to 6 leave the error code null.
            default:
                break;
        }

        mUser.setErrorCode(ret);
        super.handleKickout(type);
    }

    @Override
    public void handleLogout(boolean clearData) {
        logoutIfExist(clearData);

        super.handleLogout(clearData);
    }

    @Override
    public void logoutSuccProcess() {
        // On networks other than V2.1 the token timer, the pending-logout flag and the SSO token
        // are cleared, so no refresh fires for the logged-out user.
        if (!NetHelper.isNetworkMatchV21()) {
            cancelTokenUpdateTimer("lte.trunk.action.USER_DELAY_TOKEN_OVERDUE");
            isUpdate4Logout = false;
            mUserLoginData.ssotoken = null;
        }

        clearUserInterface();
        setUserLogouting(false);

        // 如果是gis登录,注销 发送broadcast 给agent
        if (mDevLoginResp.result == 5) {
            // A GIS login ends with a GIS_LOGOUT broadcast in place of the base class logout
            // handling.
            Intent sendbdIntent = new Intent();
            sendbdIntent.setAction("lte.trunk.action.GIS_LOGOUT");
            mContext.sendBroadcast(sendbdIntent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            MyLog.i(getTag(), "GisAuthLogout success.");
        } else {
            super.logoutSuccProcess();
        }
    }

    @Override
    public Map<String, String> getHttpParams(int type) {
        // Types match getHttpServerUri; any other type returns null.
        Map<String, String> param = null;

        switch (type) {
            case 1:
                param = getUserLoginParams();
                break;
            case 4:
                param = getUserServerParams();
                break;
            case 6:
            case 3:
                param = getUserLogoutParams();
                break;
            case 5:
                param = getModPasswordParams();
                break;
            case 2:
                param = getTokenUpdateParams();
                break;
            default:
                break;
        }

        return param;
    }

    @Override
    public void responseUserLogin(String respMsg) {
        // An empty body falls back to local login for an AAS error without calling the base class.
        if (TextUtils.isEmpty(respMsg)) {
            MyLog.e(getTag(), "LOGIN msg body is null.");
            localLoginForAASAuthError();
            return;
        }

        String retCode;

        // 当设备登录返回GisAuth（异网接入）的结果时，响应内容即为返回代码
        if (5 == mDevLoginResp.result) {
            // For GIS the body is the RetCode itself, and the number is looked up from the user
            // name since no JSON is parsed; mRespEntity and the parsed login data keep their
            // earlier values.
            UserDataHelper dataHelper = new UserDataHelper();
            String isdn = dataHelper.getUserIsdnOrUserName(mUser
                    .getUserName());
            mUserLoginData.mISDN = isdn;
            retCode = respMsg;
        } else {
            String respMsgInfoCode = null;
            // The body's ISO8859-1 bytes are decoded again as UTF-8, which restores text that
            // arrived as UTF-8 but was read as Latin-1. Example: "é" sent as bytes C3 A9 and read
            // as "Ã©" becomes "é" again.
            try {
                respMsgInfoCode = new String(
                        respMsg.getBytes("ISO8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                MyLog.e(getTag(), "UnsupportedEncodingException is "
                        + e.toString());
            }

            // 获取用户登录请求的返回结果体
            mRespEntity = NetHelper.getRespEntity(respMsgInfoCode);

            if (mRespEntity == null) {
                MyLog.e(getTag(), "respEntity is null");
                localLoginForAASAuthError();
                return;
            }

            // 获取用户登录的返回代码RetCode，并去除可能存在的空格
            retCode = NetHelper.getStringFromJson(mRespEntity, "RetCode").trim();

            if (!TextUtils.isEmpty(retCode)) {
                retCode = retCode.trim();
            }

            // 获取用户登录的返回结果体中的其他值
            mUserLoginData.parseUserLoginData(mRespEntity);
        }

        MyLog.i(getTag(), "Login retcode is " + retCode);
        // The RetCode is recorded before branching, so every outcome sets the active user state
        // and error code; some branches set the error code again.
        mUserLoginData.RetCode = retCode;
        mUser.setActiveUserState(mUserName, retCode);
        mUser.setErrorCode(retCode);

        MyLog.i(getTag(), mUserLoginData.toString());

        // Success, redirect (301) and AAS error (001) return without calling the base
        // responseUserLogin; every other code falls through to it after its own handling.
        if ("000".equalsIgnoreCase(retCode)) {
            // 用户登录成功
            mPassword = mUser.getPlainPassword();
            this.authenticateDone(mUserLoginData.mISDN);
            processRespLoginSucc(); // 设置tokenupdatetimer
            if (0 != mUser
                    .getUserErrorLoginCount(mUserLoginData.mISDN)) {
                mUser.setUserErrorLoginCount(mUserLoginData.mISDN, 0);
            }
            return;
        } else if ("301"
                .equalsIgnoreCase(retCode)) {
            // 需切换到其他服务器进行登录
            MyLog.i(getTag(), "need redirect!");

            String HomeAAServer = NetHelper.getStringFromJson(
                    mRespEntity, "HomeAAServer");

            // The redirect replaces mSMServer with HomeAAServer and records it as the redirect
            // address, so the next V4.0+ login URI targets that server; message 8 is posted
            // afterwards.
            mSMServer = HomeAAServer;
            mUserLoginInfo.setRedirectAddress(mSMServer);

            mHandler.sendEmptyMessage(8);
            return;
        } else if ("101"
                .equalsIgnoreCase(retCode)) {
            // 用户口令错误
            MyLog.i(getTag(), "responseLogin: LOGIN_WRONGUSER_OR_PWD "
                    + retCode);
            // Wrong user or password: the current login is ended and the UI gets message 13, the
            // same ending as the lock, cannot-login, manual-lock and other-code branches.
            this.logoutIfExist(false);
            mUser.setErrorCode(retCode);
            // 向MMI发送消息:用户口令错误
            mHandler.sendEmptyMessage(13);
        } else if ("104"
                .equalsIgnoreCase(retCode)) {
            // 需要强制修改密码
            MyLog.i(getTag(), "first login, force mod pwd!");
            // The token from this response is kept in mTempSsoToken before logoutIfExist runs, so
            // the following modify request and its success path can still send it.
            mTempSsoToken = mUserLoginData.ssotoken;

            mUser.setErrorCode(retCode);
            mUserLoginData.mExterns = null;
            mHandler.sendEmptyMessage(14);
            logoutIfExist(false);
        } else if ("103".equalsIgnoreCase(retCode)) {
            // 用户被锁定
            String failureTime = String.valueOf(System.currentTimeMillis())
                    + "," + mUserLoginData.mExterns;
            // Lock time is stored as current millis, a comma and EXTERNS: millis T and EXTERNS "5"
            // give "T,5".
            mUser.setUserLockTime(mUserName, failureTime);
            MyLog.i(getTag(), "responseLogin: LOGIN_LOCK " + retCode);

            // 密码锁，返回后先执行一次注销，以清除可能存在的临时token
            this.logoutIfExist(false);
            mUser.setErrorCode(retCode);

            // 向MMI发送消息:用户被锁定
            mHandler.sendEmptyMessage(13);
        } else if ("102"
                .equalsIgnoreCase(retCode) || "221"
                .equalsIgnoreCase(retCode)) {
            MyLog.i(getTag(), "responseLogin: LOGIN_CANNOT" + retCode);

            // 返回后先执行一次注销，以清除可能存在的临时token
            this.logoutIfExist(false);

            // 上一次鉴权结果也置为失败，避免下次重复鉴权
            mDevLoginResp.result = -100;
            mUser.setErrorCode(retCode);

            // The auto-login flag is cleared in the DB for this user, so setPreUserInfoForAuth no
            // longer counts the row's autoLogin for it.
            if (!TextUtils.isEmpty(mUserName) && mUserLoginInfo.isAutoLogin(mUserName)) {
                MyLog.i("SM", "responseLogin: LOGIN_CANNOT, clear autoswitch of "
                        + SensitiveInfo.toSafeText(mUserName));
                mUserLoginInfo.updateAutoLoginInDb(mUserName, false);
            }
            mHandler.sendEmptyMessage(13);
        } else if ("207"
                .equalsIgnoreCase(retCode)) {
            // 账号被管理员手动锁定
            MyLog.i(getTag(), "responseLogin: MANUAL_LOCK_USER " + retCode);

            // 返回后先执行一次注销，以清除可能存在的临时token
            this.logoutIfExist(false);
            mUser.setErrorCode(retCode);

            // 向UI发送消息
            mHandler.sendEmptyMessage(13);
        } else if ("001"
                .equalsIgnoreCase(retCode)) {
            // AAS错误，可调用离线登录
            localLoginForAASAuthError();
            return;
        } else {
            //  离在线登录--其他错误
            MyLog.i(getTag(), "responseLogin: other error  " + retCode);

            this.logoutIfExist(false);
            mUser.setErrorCode(retCode);

            mHandler.sendEmptyMessage(13);
        }
        super.responseUserLogin(respMsg);
    }

    @Override
    public void responseUserServer(String respMsg) {
        // A null body returns without calling the base class, as does a body that does not parse.
        if (respMsg == null) {
            MyLog.e(getTag(), "responseUserServerAddr: error ,response is null");
            return;
        }

        // Parsed into a separate UserLoginData so current addresses are only overwritten key by
        // key in sendUserRefreshServerAddr.
        UserLoginData mUserServerAddrResp = new UserLoginData();
        String respMsgInfoCode = null;

        try {
            // Same ISO8859-1 to UTF-8 re-decoding as responseUserLogin.
            respMsgInfoCode = new String(respMsg.getBytes("ISO8859-1"),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.e(getTag(), "UnsupportedEncodingException is " + e.toString());
        }

        // 用户登录请求的返回结果体
        JSONObject respEntity = NetHelper.getRespEntity(respMsgInfoCode);

        if (respEntity == null) {
            MyLog.e(getTag(),
                    "responseUserServerAddr respEntity is null");
            return;
        }

        // 服务器地址请求的返回代码，并去除可能存在的空格
        String retCode = NetHelper.getStringFromJson(respEntity,
                "RetCode").trim();

        if (!TextUtils.isEmpty(retCode)) {
            retCode = retCode.trim();
        }

        MyLog.i(getTag(), "responseUserServerAddr retcode is " + retCode);
        mUserServerAddrResp.RetCode = retCode;
        mUserServerAddrResp.parseUserLoginData(respEntity);

        sendUserRefreshServerAddr(mUserServerAddrResp);

        super.responseUserServer(respMsg);
    }

    @Override
    public void responseModifyPassword(String respMsg) {
        // Empty or unparsable bodies reset the error code and EXTERNS and report null to the base
        // class; the empty case also drops mNewPassword.
        if (TextUtils.isEmpty(respMsg)) {
            MyLog.e(getTag(), "responseModPwd msg body is null.");
            mNewPassword = null;
            mUser.setErrorCode(null);
            mUserLoginData.mExterns = null;
            super.responseModifyPassword(null);
            return;
        }

        MyLog.i(getTag(), "rev Mod pwd  rsp");

        JSONObject respEntity = NetHelper.getRespEntity(respMsg);

        if (respEntity == null) {
            MyLog.e(getTag(), "respEntity is null");
            mUser.setErrorCode(null);
            mUserLoginData.mExterns = null;
            super.responseModifyPassword(null);
            return;
        }

        String retCode = NetHelper.getStringFromJson(respEntity, "RetCode");

        MyLog.i(getTag(), "Mod pwd  rsp, ret = " + retCode);

        if ("000".equalsIgnoreCase(retCode)) {
            UserLogin.PostUser currUser = mUserLoginInfo.getCurrentUser();
            mPassword = mNewPassword;

            // Success with no current user completes a forced modification after RetCode 104: the
            // saved temp token is restored if needed and the login is finished as in
            // responseUserLogin's success branch. With a user logged in only the stored password
            // is updated.
            if (currUser == null) {
                MyLog.i(getTag(), "responseModPwd: ForceModify return success");
                if (mUserLoginData.ssotoken == null) {
                    mUserLoginData.ssotoken = mTempSsoToken;
                }
                this.authenticateDone(mUserLoginData.mISDN);
                processRespLoginSucc();
                mNewPassword = null;
            } else {
                this.updateUserPassword();
                mNewPassword = null;
            }

            mUser.setErrorCode(retCode);
            // Success passes null, not the body, to the base class and returns.
            super.responseModifyPassword(null);
            MyLog.i(getTag(), "send broadcast:lte.trunk.action.TAPP_MODIFY_PWD(success)!");

            return;
        } else {
            UserLogin.PostUser currUser = mUserLoginInfo.getCurrentUser();

            // For 204 or 207 without a current user, the pending token and user timer are dropped;
            // with one, the user is logged out.
            if ("204".equals(retCode) || "207".equals(retCode)) {
            	if(currUser == null){
            		mUserLoginData.ssotoken = null;
            		cancelUserTime();
            	}else {
            		this.logoutIfExist(false);
            	}
            	mUser.setErrorCode(retCode);
            } else if ("205".equals(retCode)
                    || "203".equals(retCode)
                    || "201".equals(retCode)
                    || "001".equals(retCode)){
                mUser.setErrorCode(retCode);
	            mUserLoginData.mExterns = null;
            } else if ("103".equals(retCode)) {
                if(currUser == null){
                	mUserLoginData.ssotoken = null;
                	cancelUserTime();
                }
                mUser.setErrorCode(retCode);
                // 103 stores EXTERNS from this response, whereas 205, 203, 201 and 001 clear it;
                // unlisted failure codes leave the error code and EXTERNS as they were.
                mUserLoginData.mExterns = NetHelper.getStringFromJson(respEntity, "EXTERNS");
                 MyLog.i(getTag(), "modify pwd LoginLock, extern:" + mUserLoginData.mExterns);
            }
        }
        mNewPassword = null;
        super.responseModifyPassword(respMsg);
    }

    @Override
    public void responseTokenUpdate(String respMsg) {
        if (TextUtils.isEmpty(respMsg)) {
            MyLog.e(getTag(), "update user token msg body is null.");
            // With an empty body a pending logout is completed; otherwise a user login retry is
            // scheduled with argument 24.
            if (this.isUpdate4Logout) {
                this.isUpdate4Logout = false;
                MyLog.i(getTag(), "isupdate4logout is true, logout succ!");
                this.logoutSuccProcess();
            } else {
                scheduleUserLoginRetry(24);
            }
            return;
        }

        // The user timer is cancelled once any body arrives, before parsing, and an unparsable
        // body schedules no retry.
        cancelUserTime();

        JSONObject respEntity = NetHelper.getRespEntity(respMsg);

        if (respEntity == null) {
            MyLog.e(getTag(), "responseUpdateUserToken: respEntity is null");
            if (this.isUpdate4Logout) {
                this.isUpdate4Logout = false;
                MyLog.i(getTag(), "isupdate4logout is true, logout succ!");
                this.logoutSuccProcess();
            }
            return;
        }

        String retCode = NetHelper.getStringFromJson(respEntity, "RetCode");
        if (!TextUtils.isEmpty(retCode)) {
            retCode = retCode.trim();
        }

        MyLog.i(getTag(), "updateUserToken retcode is " + retCode);
        if ("000".equalsIgnoreCase(retCode)) {
            mUserLoginData.ssotoken = NetHelper.getStringFromJson(
                    respEntity, "SSOTOKEN");
            String sTokenEffectTime = NetHelper.getStringFromJson(
                    respEntity, "TokenEffectTime");
            // TokenEffectTime is in minutes; an empty value gives -1 and no new timer. Example:
            // "15" gives 15*60*1000 = 900,000 ms.
            int newTokenEffectTime = TextUtils.isEmpty(sTokenEffectTime) ? -1
                    : Integer.parseInt(sTokenEffectTime);

            UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
            if (user != null) {
                // The refreshed SSO token also replaces the current user's aasToken, which logout
                // and server query parameters read.
                user.aasToken = mUserLoginData.ssotoken;
            }

            mUserLoginInfo.setCurrentUser(user);
            mUserLoginData.mTokenEffectTime = newTokenEffectTime;

            if (-1 != mUserLoginData.mTokenEffectTime) {
                setTokenUpdateTimer("lte.trunk.action.USER_DELAY_TOKEN_OVERDUE", (long) mUserLoginData.mTokenEffectTime * 60 * 1000);
                MyLog.i(getTag(), "registerHeartBeat:TokenEffectTime("
                        + mUserLoginData.mTokenEffectTime + ")!");
            }

            Intent intent = new Intent("lte.trunk.action.TOKEN_UPDATE");
            intent.putExtra("userISDN", mUserLoginData.mISDN);
            intent.putExtra("AASTokenType", "1");
            mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            MyLog.i(getTag(), "send broadcast:lte.trunk.action.TOKEN_UPDATE!");

            // A refresh made for a pending logout then posts message 17; the flag itself is
            // cleared below before the base class runs.
            if (this.isUpdate4Logout) {
                MyLog.i(getTag(),
                        "updateUserToken for logout!");
                mHandler.sendEmptyMessage(17);
            }
        } else if ("204".equalsIgnoreCase(retCode)) {
            MyLog.e(getTag(), "need relogin!");

            // A 204 during a pending logout finishes the logout at once and skips the base class;
            // otherwise a new device login is requested by broadcast.
            if (this.isUpdate4Logout) {
                this.logoutSuccProcess();
                return;
            } else {
                // AAS通知登录失效，直接触发登录操作
                Intent intent = new Intent(
                        "lte.trunk.action.ACTION_TRIGGER_DEV_LOGIN");
                mContext.sendBroadcast(intent,
                        "lte.trunk.permission.AACLIENT");
            }

        }
        this.isUpdate4Logout = false;
        super.responseTokenUpdate(respMsg);
    }

    @Override
    public void responseLogout(String respMsg) {
        if (TextUtils.isEmpty(respMsg)) {
            MyLog.e(getTag(), "reponseLogout msg body is null.");
            super.responseLogout(respMsg);
            return;
        }

        // Parsed directly with JSONTokener, without the re-decoding used for login responses; a
        // parse error passes the raw body to the base class.
        JSONTokener jsonParser = new JSONTokener(respMsg);
        JSONObject respEntity = null;

        try {
            respEntity = (JSONObject) jsonParser.nextValue();
        } catch (JSONException e) {
            MyLog.e(getTag(), "jsonParser.nextValue() exception");
            super.responseLogout(respMsg);
            return;
        }

        String retCode = NetHelper.getStringFromJson(respEntity, "RetCode");
        if (TextUtils.isEmpty(retCode)) {
            MyLog.e(getTag(), "reponseLogout ret is null.");
            super.responseLogout(respMsg);
            return;
        } else {
            retCode = retCode.trim();
        }

        MyLog.i(getTag(), "Logout retcode is " + retCode);

        // A 204 on logout sets isUpdate4Logout so the next token update response finishes the
        // logout; message 7 is posted and the base class is skipped.
        if ("204"
                .equalsIgnoreCase(retCode)) {
            this.isUpdate4Logout = true;
            setUserLogouting(false);
            MyLog.i(getTag(), "logout ret is user not login, need update user token.");
            mHandler.sendEmptyMessage(7);
            return;
        }
        super.responseLogout(respMsg);
    }

    @Override
    public void prepareUserInfoForLogin() {
        // Ready flag and error code are cleared first; the cases below may set them again through
        // witenUserLogin or directly.
        mUser.setReadyToLogin(false);
        mUser.setErrorCode(null);

        // Device result to login mode: 0 online, 2 offline with error 105, 3 logout with the
        // device RetCode, 5 GIS mode 4, any other value (including -1 and -100) offline. Results 1
        // and 4 may wait for the tun instead.
        switch (mDevLoginResp.result) {
            // TMS鉴权成功
            case 0:
                witenUserLogin(0);
                break;
            // 网络连接失败，不能与TMS正常通信
            case 1:
                // Result 1 on a connected LTE V3.0 network starts listening for the tun but still
                // falls through to the mode check and base class below, unlike result 4 which
                // returns.
                if (NetHelper.isLTENetworkConnected(mContext) && NetHelper.isNetworkMatchV30()) {
                    // 本地登录:监听get tun
                    listenTun();
                } else {
                    witenUserLogin(1);
                }
                break;
            // AAS与TMS通信错误
            case 2:
                witenUserLogin(1);
                mUser.setErrorCode("105");
                break;
            // TMS鉴权失败
            case 3:
                this.logoutIfExist(false);
                mUser.setErrorCode(SMManager.getDefaultManager().getDeviceRspValue("RetCode"));
                break;
            case 4:
                // Result 4 with LTE connected returns right after listening, leaving onTunObtained
                // to continue; without LTE, V3.0 logs in online and other versions use the
                // tun-based fake login.
                if (NetHelper.isLTENetworkConnected(mContext)) {
                    // 本地登录:监听get tun
                    listenTun();
                    return;
                } else if (NetHelper.isNetworkMatchV30()) {
                    witenUserLogin(0);
                } else {
                    fakeUserLogin(0);
                }
                break;
            // GIS鉴权
            case 5:
                witenUserLogin(4);
                break;
            default:
                witenUserLogin(1);
                break;
        }

        // A user already logged in offline is not logged in offline again; the base class runs for
        // every other mode or user.
        int loginMode = mUser.getLoginmode();
        if (loginMode == 1) {
            UserLogin.PostUser oldUser = mUserLoginInfo.getCurrentUser();
            if (oldUser != null && oldUser.loginMode == loginMode) {
                MyLog.i(getTag(), "user was in offline mode already");
                return;
            }
        }

        super.prepareUserInfoForLogin();
    }

    @Override
    public void onlineLoginDone() {
        mUser.clearUserErrorLoginCount(mUser.getUserName());
        this.updateUserProfileInterface(mUserLoginData.mISDN);
        // The device AAS token stored here is what isSameResult compares later to drop repeated
        // success results.
        mCurrValidDevAasToken = SMManager.getDefaultManager().getDeviceAASToken();

        String pwdPolicy = SMManager.getDefaultManager().getUserRspValue("PasswordPolicy");
        DataStoreUtils.setString("RUNTIME_KEY_PWD_POLICY", pwdPolicy);
        super.onlineLoginDone();
    }

    @Override
    public void handleNetDisconnect() {
        MyLog.i(getTag(), "network disconnect");

        // Only a finished device login whose result is not -2, with a user online, is switched to
        // offline mode and passed to the base class; other cases are ignored.
        if (isDevLoginDone() && mDevLoginResp.result != -2) {
            UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
            if (user != null && user.loginMode == 0) {
                // 切换为离线模式
                user.loginMode = 1;
                MyLog.i(getTag(), "Change login mode to offline, user is "
                        + SensitiveInfo.toSafeText(user.userISDN));
                mUserLoginInfo.setCurrentUser(user);
                super.handleNetDisconnect();
            }
        }
    }

    @Override
    public void handleNetResume() {
        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        // Only a user in offline mode is switched back online, and only then is the base class
        // told; handleDeviceLoginResult also comes here for an unchanged success result.
        if (user != null && user.loginMode == 1) {
            user.loginMode = 0;
            MyLog.i(getTag(), "Change login mode to online, user is "
                    + SensitiveInfo.toSafeText(user.userISDN));
            mUserLoginInfo.setCurrentUser(user);

            super.handleNetResume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the profile helper before the base class tears down.
        mUserProfile.onDestroy();

        super.onDestroy();
    }

    /**
     * 针对微滕用户本地登录逻辑，监听get tun回调结果
     */
    @Override
    public void listenTun() {
        // 监听tun更新
        TmoManager.getDefault().listen(mTmoPhoneStateLinstener,
                134217728);
    }

    /**
     * A mask of 0 stops the listener registered in listenTun from receiving tun updates.
     */
    public void unListenTun() {
        // 取消监听tun更新
        TmoManager.getDefault().listen(mTmoPhoneStateLinstener,
                0);
    }

    /**
     * get到tun进行处理。
     */
    private void onTunObtained() {
        // 读取get到的tun
        mUserName = DataStoreUtils.getString("STORE_SM_TMO_NUMBER", null);

        // The tun read back from storage, as written by the listener callback, becomes the user
        // name.
        mUser.setUserName(mUserName);

        // On V3.0 this repeats the tail of prepareUserInfoForLogin: result 1 logs in offline, any
        // other online, and the same offline check guards the base class call. Other networks go
        // through fakeUserLogin.
        if (NetHelper.isNetworkMatchV30()) {
            mUser.setReadyToLogin(false);
            mUser.setErrorCode(null);
            if (mDevLoginResp.result == 1) {
                witenUserLogin(1);
            } else {
                witenUserLogin(0);
            }

            int loginMode = mUser.getLoginmode();
            if (loginMode == 1) {
                UserLogin.PostUser oldUser = mUserLoginInfo.getCurrentUser();
                if (oldUser != null && oldUser.loginMode == loginMode) {
                    MyLog.i(getTag(), "user was in offline mode already");
                    return;
                }
            }

            super.prepareUserInfoForLogin();
        } else {
            fakeUserLogin(0);
        }
    }

    @Override
    public void fakeUserLogin(int loginMode) {
        // The tun stored under STORE_SM_TMO_NUMBER serves as both mUserName and the number to log
        // in.
        mUserName = DataStoreUtils.getString("STORE_SM_TMO_NUMBER", null);
        fakeUserLogin(mUserName, loginMode);
    }

    private void fakeUserLogin(String isdn, int loginMode) {
        // An existing user is logged out first, unless on a V2.1 network it has the same number
        // and the same mode, in which case nothing changes. Example on V2.1: same number, mode 0
        // both returns; mode 1 against 0 logs in without a logout.
        UserLogin.PostUser oldUser = mUserLoginInfo.getCurrentUser();
        if (oldUser != null) {
            if (oldUser.userISDN.equals(mUserName)) {
                if (!NetHelper.isNetworkMatchV21()) {
                    logoutIfExist(false);
                } else {
                    if (loginMode == oldUser.loginMode) {
                        return;
                    }
                }
            } else {
                logoutIfExist(false);
            }
        }

        // An empty number stops after any logout above, without notifying a login.
        if (TextUtils.isEmpty(isdn)) {
            return;
        }

        // 设置上次登录用户
        this.setLatestLoginUser(isdn);

        this.updateUserInterface(true, loginMode);

        // 微滕设置是否允许退出
        mUserLoginInfo.setAllowLogout(TDDevUserLogin.isAllowLogout());

        // Sends mUser's new-user flag as it stands from earlier steps.
        notifyFakeUserLogin(isdn, loginMode, mUser.isNewUser());

        MyLog.i(getTag(), "user login done in 2.1 net, login mode is " +
                loginMode + "(1 local,0 online), isNewUser " + mUser.isNewUser());
    }

    private void notifyFakeUserLogin(String isdn, int loginMode, boolean isNewUser) {
        Intent shintent = new Intent();
        shintent.setAction("lte.trunk.action.USER_LOGIN");
        // 0x01000000：后台接收者也可收到该广播
        shintent.addFlags(16777216);
        shintent.putExtra("userISDN", isdn);
        shintent.putExtra("loginMode", loginMode);
        shintent.putExtra("isNewUser", isNewUser);
        // The number itself is sent as the token.
        shintent.putExtra("token", isdn);
        mContext.sendBroadcast(shintent, "lte.trunk.permission.READ_USER_STATE");
        // TD terminals get a second broadcast of the same intent under the USER_LOGIN_EXT action
        // with a different permission.
        if (DeviceHelper.isTDTerminal()) {
            shintent.setAction("lte.trunk.action.USER_LOGIN_EXT");
            mContext.sendBroadcast(shintent, "lte.trunk.permission.READ_USER_PUBLIC_STATE");
        }
        MyLog.i(getTag(), "notifyUserLogin to platform and tapp(loginmode: " + loginMode + ")");
    }
}
