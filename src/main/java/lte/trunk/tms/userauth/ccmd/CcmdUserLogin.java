/*
 * Signs users in to a CCMD server over HTTPS once a device login result arrives, and falls back to
 * checking a stored encrypted password when the server cannot be reached. Device results come in
 * as intents and are copied into mDevLoginResp and mCcmdServer. Login, token refresh, logout and
 * password change then go out as Volley POST requests, where a type number picks the URI, headers,
 * body and response handler. The session lives in mCcmdUserLoginInfo as the current user and is
 * mirrored in a user table, while mUser holds the pending attempt's name, password, flags and
 * error code. Outcomes leave as permission-guarded broadcasts that report login or logout, or that
 * ask a UI to open the login or password-change screen.
 */
package lte.trunk.tms.userauth.ccmd;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.userauth.AacResponse;
import lte.trunk.tms.userauth.UserLogin;
import lte.trunk.tms.userauth.info.CcmdUserLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CcmdUserLogin extends UserLogin {
    /**
     * Per-attempt timeout passed to Volley's DefaultRetryPolicy. Together with DEFAULT_MAX_RETRIES
     * of 1, a request that times out is sent once more before the error listener runs.
     */
    private static final int DEFAULT_TIMEOUT_MS = 12000;

    private static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * Threshold used by isUserLimitReached. With 20 or more stored rows, inserting a new user
     * first evicts the oldest row whose auto login is off.
     */
    private static final int MAX_USER_COUNT = 20;

    private static final String SERVER_CCMD_USER_LOGIN_SUFFIX = "/passport/v2/login";

    private static final String SERVER_CCMD_USER_TOKEN_UPDATE = "/passport/v2/getNewToken";

    private static final String SERVER_CCMD_USER_LOGOUT = "/passport/v2/logout";

    private static final String SERVER_CCMD_USER_MOD_PWD = "/passport/v2/changePassword";

    /**
     * Server host copied from the CCMDServer extra in transResult2Local. While it is empty,
     * getHttpServerUri falls back to the parent's URI.
     */
    private String mCcmdServer;

    private String mCcmdVersion;

    /**
     * Written by handleDeviceLoginResult on each successful device result. prepareUserInfoForLogin
     * reads it to decide whether only the user name needs restoring.
     */
    private boolean isSameResult;

    private CappUserLoginData mCappUserLoginData;

    /**
     * Last parsed login response. getUserRspValue reads from its nested data object, so values
     * always reflect the most recent login attempt.
     */
    private JSONObject mRespEntity;

    /**
     * Content of the last PushNotice. It rides along with the next login UI broadcast and is then
     * cleared, so each bundle goes out at most once.
     */
    private Bundle mPushBundle = null;

    /**
     * Counter appended to each request id. With randomValue, it keeps ids distinct within one
     * instance even when two are made in the same millisecond.
     */
    private int sequenceId;

    public CcmdUserLoginInfo mCcmdUserLoginInfo;

    /**
     * Four random decimal digits chosen once per instance and reused in every request id.
     */
    private String randomValue;

    /**
     * Set true when a logout response returns 107 or 122. logoutSuccProcess sets it back to false.
     */
    public boolean isUpdate4Logout;

    /**
     * Registered in the constructor and released in onDestroy. It turns token-overdue broadcasts
     * into token update requests.
     */
    private CcmdUserLoginReceiver mCcmdUserLoginReceiver;

    public CcmdUserLogin(Context context) {
        super(context);
        MyLog.i(getTag(), "CcmdUserLogin constructor.");
        mCcmdUserLoginInfo = new CcmdUserLoginInfo(context);
        mCappUserLoginData = new CappUserLoginData();
        mUser = new PreUser();

        sequenceId = 0;
        randomValue = "";
        // SecureRandom yields digits 0 to 9, and concatenating them as text keeps leading zeros.
        // For example, draws 0, 7, 3, 1 give "0731", so the value is always four characters.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            randomValue += random.nextInt(10);
        }

        mCcmdUserLoginReceiver = new CcmdUserLoginReceiver();
        // The action matches the one passed to setTokenUpdateTimer and cancelTokenUpdateTimer. The
        // permission argument restricts delivery to senders holding SEND_TAPP_BROADCAST.
        IntentFilter filter = new IntentFilter("lte.trunk.action.CCMD_USER_DELAY_TOKEN_OVERDUE");
        mContext.registerReceiver(mCcmdUserLoginReceiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    @Override
    public String getTag() {
        return "CcmdUserLogin";
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unregistering stops a second onDestroy from unregistering again,
        // which Android rejects with IllegalArgumentException.
        if (mCcmdUserLoginReceiver != null) {
            mContext.unregisterReceiver(mCcmdUserLoginReceiver);
            mCcmdUserLoginReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public PostUser getCurrentUser() {
        return mCcmdUserLoginInfo.getCurrentUser();
    }

    @Override
    public String getUserName() {
        // Returns null when nobody is logged in, so callers must handle a missing name.
        CcmdPostUser currentUser = mCcmdUserLoginInfo.getCurrentUser();

        if (currentUser == null) {
            MyLog.i(getTag(), "getUserName, but currentUser is null.");
            return null;
        }

        return currentUser.userName;
    }

    @Override
    public void notifyCcmdPushMessage(String pushMsgCmd, Bundle content) {
        MyLog.i(getTag(), "notifyCcmdPushMessage, the pushMsgCmd =" + pushMsgCmd + ".");
        if (TextUtils.isEmpty(pushMsgCmd)) {
            return;
        }

        // Only PushNotice commands act. Their opt value chooses one of three kick-out kinds or an
        // early token refresh, and any other opt is ignored.
        if ("PushNotice".equals(pushMsgCmd)) {
            mPushBundle = content;

            String opt = mPushBundle.getString("opt", null);
            MyLog.i(getTag(), "notifyCcmdPushMessage, the opt =" + opt + ".");
            if (TextUtils.isEmpty(opt)) {
                return;
            }

            // Each kick-out kind records its own mKickOutType (100, 105 or 106) for the logout and
            // login UI broadcasts. With no current user it drops to -1, which makes
            // notifyCcmdUserLogout omit the kickOutType extra.
            if ("kickoutByOtherDevice".equals(opt)) {
                mKickOutType = 100;
                if (mCcmdUserLoginInfo.getCurrentUser() == null) {
                    mKickOutType = -1;
                }
                // Logs out using the stored clear-data flag. Afterwards mUser is left holding the
                // logged-out name and error code 109.
                logoutCcmdUserIfExist(mUser.isClearData());
                mUser.setUserName(mUser.getLogoutName());
                mUser.setErrorCode("109");
            } else if ("tokenWillTimeout".equals(opt)) {
                // A pending timeout does not log the user out; it triggers a type 2 token update
                // right away.
                volleyPostCcmdHttpMsg(2);
            } else if ("kickoutByTokenTimeout".equals(opt)) {
                mKickOutType = 105;
                if (mCcmdUserLoginInfo.getCurrentUser() == null) {
                    mKickOutType = -1;
                }
                logoutCcmdUserIfExist(mUser.isClearData());
                mUser.setUserName(mUser.getLogoutName());
                mUser.setErrorCode("109");
            }else if ("kickoutByAdmin".equals(opt)){
                mKickOutType = 106;
                if (mCcmdUserLoginInfo.getCurrentUser() == null) {
                    mKickOutType = -1;
                }
                logoutCcmdUserIfExist(mUser.isClearData());
                mUser.setUserName(mUser.getLogoutName());
                mUser.setErrorCode("109");
            }
        }
    }

    @Override
    public void handleManualLogin(String userName, String password, boolean autoLogin,
                                  int loginmode) {
        MyLog.i(getTag(), "ccmd handleManualLogin, userName=" + userName
                + ",autoLogin=" + autoLogin + ",loginmode=" + loginmode);

        // Login mode 1 is local-only and sends no request. After a password match,
        // localLoginLatestUser goes ahead only for the stored latest user, and only when that user
        // has auto login and nobody is current. Otherwise the login UI reopens with the code
        // canLocalLogin set.
        if (loginmode == 1) {
            if (canLocalLogin(userName, password)) {
                localLoginLatestUser();
            } else {
                notifyCcmdLaunchLoginUI(loginmode, mUser.getErrorCode(), mUser.isClearData());
            }
            return;
        }

        // For the online path, the attempt is staged in mUser, because getUserLoginParams reads
        // the name and plain password from there when Volley builds the request body.
        mUser.setUserName(userName);
        mPassword = password;
        mUser.setPlainPassword(password);
        mUser.setAutoLogin(autoLogin);
        mUser.setLoginmode(loginmode);

        // A stored row marks the user as returning. updateCcmdUserInDb inserts a fresh row only
        // while isNewUser stays true.
        UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(userName);
        if (userInfo != null) {
            mUser.setUserInfo(userInfo);
            mUser.setNewUser(false);
        } else {
            mUser.setNewUser(true);
        }

        // other user has login already
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        // Ready-to-login is false whenever another user is already current.
        if (user != null) {
            mUser.setReadyToLogin(false);
        } else {
            mUser.setReadyToLogin(true);
        }

        // Sends the type 1 login request; responseCcmdUserLogin handles the reply.
        volleyPostCcmdHttpMsg(1);
    }

    @Override
    public void handleLogout(boolean clearFlag) {
        // CCMD logout starts before the parent's logout handling runs.
        logoutCcmdUserIfExist(clearFlag);
        super.handleLogout(clearFlag);
    }

    @Override
    public void handleShutDown() {
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();

        // Only an online (mode 0) user gets this. A logout broadcast with code 122 goes out first,
        // then a type 6 request to the logout path, whose response no handler processes.
        if (user != null && user.loginMode == 0) {
            MyLog.i(getTag(), "shutdown UserStatus_OnLine  ");
            notifyCcmdUserLogout(mCcmdUserLoginInfo.getCurrentUser().userID, mUser.getLogoutName(),
                    mUser.isClearData(), "122");
            volleyPostCcmdHttpMsg(6);
        }
    }

    @Override
    public boolean isAutoLogin(String userName) {
        return mCcmdUserLoginInfo.isAutoLogin(userName);
    }

    @Override
    public boolean updateAutoLoginState(boolean autoLogin) {
        // Changes the stored auto-login flag of the current user only. It returns false when
        // nobody is logged in.
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        if (user != null) {
            mCcmdUserLoginInfo.updateAutoLoginInDb(user.userName, autoLogin);
            return true;
        }

        MyLog.i(getTag(), "updateAutoLoginState, but currentUser is null.");
        return false;
    }

    @Override
    public String getUserRspValue(String key) {
        // data holds JSON as a string, so it is parsed a second time. An empty value or the
        // literal text null yields null; for example, data "{\"userId\":\"7\"}" with key userId
        // gives 7.
        String jsonString = NetHelper.getStringFromJson(mRespEntity, "data");
        if (TextUtils.isEmpty(jsonString) || "null".equals(jsonString)) {
            MyLog.i(getTag(), "Ccmd getUserRspValue, the jsonString of data is null!");
            return null;
        }

        JSONObject dataJO = NetHelper.getRespEntity(jsonString.trim());
        String responseValue = NetHelper.getStringFromJson(dataJO, key);
        MyLog.i(getTag(), "Ccmd getUserRspValue, the key =" + key + ", the value =" + responseValue
                + ".");
        return responseValue;
    }

    /**
     * Checks a typed password against the stored encrypted one for local-only login, recording the
     * error state in mUser on failure.
     */
    private boolean canLocalLogin(String userName, String password) {
        UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(userName);

        if (userInfo != null) {
            String passwordIndb = decryptPassword(userInfo.password, userInfo.ivresult,
                    userInfo.encryptkey, userInfo.encryptsalt);
            // An empty typed password never matches, even when the stored one decrypts to an empty
            // string.
            if (!TextUtils.isEmpty(password) && password.equals(passwordIndb)) {
                return true;
            }
            // A mismatch increments the per-name error counter and sets code 101. An unknown name
            // clears the code instead, so the UI shows no error.
            mUser.updateUserErrorLoginCount(userInfo.userName);
            mUser.setErrorCode("101");
            mUser.setLoginmode(1);
        } else {
            mUser.setErrorCode(null);
            mUser.setLoginmode(1);
        }

        return false;
    }

    @Override
    public void handleDeviceLoginResult(Intent intent) {
        MyLog.i(getTag(), "ccmd handleDeviceLoginResult.");
        // Result 0 is success. Results 2 and 3 set error codes, and any other value is only
        // logged.
        mDevLoginResp.result = intent.getIntExtra("AasLoginResult", -1); // 0: success.
        if (mDevLoginResp.result == 0) {
            // A repeat of the token already accepted is not processed again. handleNetResume only
            // switches an offline current user back to online.
            isSameResult = isSameResult(intent, mDevLoginResp);

            if (isSameResult) {
                MyLog.i(getTag(), "Ccmd, same result, give up.");
                handleNetResume();
            } else {
                clearPreviousState();// 清理上一次的错误状态
                // Addresses and token are copied before the root and crypt-card checks, so
                // mCcmdServer updates even if those checks stop the flow. Message 11 reaches the
                // inherited handler only when both checks pass.
                transResult2Local(intent);
                MyLog.i(getTag(), mDevLoginResp.toString());

                if (isDeviceRooted() || !isCryptCardAuthorized()) {
                    MyLog.i(getTag(), "handleDeviceLoginResult, TDDev rooted, just return!");
                    return;
                }
                mHandler.sendEmptyMessage(11);
            }
        } else if (3 == mDevLoginResp.result) {
            logoutIfExist(false); // keep local user data
            // Here the error code comes from the device manager's RetCode value rather than a
            // fixed code.
            mUser.setErrorCode(SMManager.getDefaultManager().getDeviceRspValue("RetCode"));
            MyLog.i(getTag(), "ccmd handleDeviceLoginResult DEVICE_AUTH_FAIL.");
        } else if (2 == mDevLoginResp.result) {
            mUser.setErrorCode("105");
            MyLog.i(getTag(), "ccmd handleDeviceLoginResult OVERTIME.");

        } else {
            MyLog.i(getTag(), "ccmd handleDeviceLoginResult Other.");
        }
    }

    private boolean isSameResult(Intent intent, AacResponse response) {
        // A user-triggered attempt always counts as new, so its result is never skipped.
        if (mUser.isTriggerByUser()) {
            MyLog.i(getTag(), "ccmd aac result is false!(mTriggerByUser is true)");
            return false;
        }

        int result = intent.getIntExtra("AasLoginResult", -1);
        if (result == 0) {
            String devAasToken = SMManager.getDefaultManager().getDeviceAASToken();
            // The result counts as the same when the device token equals mCurrValidDevAasToken,
            // which onlineLoginDone records after each successful online login.
            if (devAasToken != null && devAasToken.equals(mCurrValidDevAasToken)) {
                MyLog.i(getTag(), "ccmd isSameResult:  true");
                return true;
            }
        }
        MyLog.i(getTag(), "ccmd isSameResult:  false");
        return false;
    }

    private void clearPreviousState() {
        mUser.reset();
        // Drops queued handler messages 15 and 16 left over from the earlier result, so they
        // cannot act after mUser has been reset.
        mHandler.removeMessages(15);
        mHandler.removeMessages(16);
    }

    private void transResult2Local(Intent intent) {
        // Every field except result and Ver is copied only on success, so a failed result keeps
        // the previous server addresses.
        mDevLoginResp.result = intent.getIntExtra("AasLoginResult", -1); // 0: success.
        mDevLoginResp.networkVersion = intent.getStringExtra("Ver");

        if (mDevLoginResp.result == 0) {
            mDevLoginResp.aasServer = intent.getStringExtra("AASAddr");
            mSMServer = mDevLoginResp.aasServer;
            mDevLoginResp.ccmdServer = intent.getStringExtra("CCMDServer");
            mCcmdServer = mDevLoginResp.ccmdServer;
            mCcmdVersion = intent.getStringExtra("ccmdVer");
            mDevLoginResp.defaultSwitch = intent.getBooleanExtra(
                    "DefaultSwitch", false);
            mDevLoginResp.defaultUserISDN = intent
                    .getStringExtra("DefaultUserISDN");
            mDevLoginResp.pushServer = intent.getStringExtra("PushServer");
            mDevLoginResp.aasToken = intent.getStringExtra("SSOTOKEN");
            // Stores the default ISDN and switch under the STORE_ keys in DataStoreUtils, where
            // other code can read them.
            saveDefaultNameAndSwitch(mDevLoginResp);
        }
    }

    private void saveDefaultNameAndSwitch(AacResponse response) {
        DataStoreUtils.setString("STORE_DEFALUT_TUN", response.defaultUserISDN);
        DataStoreUtils.setBoolean("STORE_SM_DEFAULT_SWITCH", response.defaultSwitch);
    }

    @Override
    public void prepareUserInfoForLogin() {
        MyLog.i(getTag(), "prepareUserInfoForLogin, isSameResult:" + isSameResult);
        // For the same device result, only the user name is restored. No request is sent and no UI
        // is launched.
        if (isSameResult) {
            prepareCappUserLogin(0);
        } else {
            mUser.setReadyToLogin(false);
            mUser.setErrorCode(null);

            // prepare user info for online login if device AAC login success
            MyLog.i(getTag(),
                    "prepareUserInfoForLogin, device login result:" + mDevLoginResp.result);
            // The name comes from the current user or the last stored login name.
            // setPreUserInfoForAuth then decides whether stored credentials suffice for an
            // unattended login.
            if (mDevLoginResp.result == 0) {
                prepareCappUserLogin(0);
            }

            setPreUserInfoForAuth(mUser.getUserName());

            // Ready means a usable password was found, so a type 1 request goes out in mode 0.
            // Otherwise the login UI opens with whatever error code is set.
            if (mUser.isReadyToLogin()) {
                mUser.setLoginmode(0);
                volleyPostCcmdHttpMsg(1);
            } else {
                notifyCcmdLaunchLoginUI(0, mUser.getErrorCode(),
                        mUser.isClearData());
            }
        }
    }

    private void prepareCappUserLogin(int loginMode) {
        // Only fills in the mode and user name. Readiness and password are set later by
        // setPreUserInfoForAuth.
        mUser.setLoginmode(loginMode);

        String userName = null;
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        if (user != null) {
            MyLog.i(getTag(),
                    "prepareCappUserLogin user.userId: " + SensitiveInfo.toSafeText(user.userName));
            userName = user.userName;
        } else {
            // With nobody current, the name saved by setLatestCCmdLoginUser is used. If that is
            // empty, the method returns and the user must log in manually.
            userName = getLatestCCmdLoginUser();
        }

        if (TextUtils.isEmpty(userName)) {
            MyLog.i(getTag(), "CappUserLogin(" + loginMode
                    + ") fail, prepareCappUserLogin = null,wait for manual login.");
            return;
        }

        mUser.setUserName(userName);
    }

    @Override
    public void setPreUserInfoForAuth(String userName) {
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        // A user-triggered attempt already carries the typed password, so it is ready without any
        // stored data.
        if (mUser.isTriggerByUser()) {
            mUser.setReadyToLogin(true);
            return;
        }

        if (user != null) {
            MyLog.i(getTag(), "setPreUserInfoForAuth, has password ="
                    + !TextUtils.isEmpty(user.password) + ".");
            // The decrypted password is used only when the stored encrypted value is non-empty.
            // Otherwise the ready flag stays as prepareUserInfoForLogin left it, which is false.
            String password = decryptPassword(user.password, user.ivresult, user.encryptkey,
                    user.encryptsalt);
            if (!TextUtils.isEmpty(user.password)) {
                mUser.setPlainPassword(password);
                mUser.setNewUser(false);
                mUser.setReadyToLogin(true);
            }
        } else {
            MyLog.i(getTag(), "setPreUserInfoForAuth, user is null!");
            UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(userName);
            if (userInfo == null) {
                mUser.setNewUser(true);
                return;
            }

            mUser.setNewUser(false);
            String password = decryptPassword(userInfo.password, userInfo.ivresult,
                    userInfo.encryptkey, userInfo.encryptsalt);
            // A stored user with no current session is logged in unattended only if the row has
            // auto login or is the default user, and its password decrypts to a non-empty value.
            if ((userInfo.autoLogin || userInfo.isDefault) && !TextUtils.isEmpty(password)) {
                mUser.setAutoLogin(true);
                mUser.setReadyToLogin(true);
                mUser.setPlainPassword(password);
            }
        }
    }

    @Override
    public String getHttpServerUri(int type) {
        String uri = null;
        if (TextUtils.isEmpty(mCcmdServer)) {
            MyLog.e(getTag(), "getHttpServerUri(" + type + ")fail: mCcmdServer is null");
            return super.getHttpServerUri(type);
        }

        if (type == 1) {
            uri = "https://" + mCcmdServer + SERVER_CCMD_USER_LOGIN_SUFFIX;
        } else if (type == 2) {
            uri = "https://" + mCcmdServer + SERVER_CCMD_USER_TOKEN_UPDATE;
        } else if (type == 3 || type == 6) {
            uri = "https://" + mCcmdServer + SERVER_CCMD_USER_LOGOUT;
        } else if (type == 5) {
            uri = "https://" + mCcmdServer + SERVER_CCMD_USER_MOD_PWD;
        }
        return uri;
    }

    @Override
    public Map<String, String> getHttpParams(int type) {
        Map<String, String> params = null;
        // Only login and password change get parameters. Every other type returns null, so getBody
        // sends no body.
        if (type == 1) {
            params = getUserLoginParams();

        } else if (type == 5) {
            params = getModPassParams();
        }

        return params;
    }

    @Override
    public Map<String, String> getHttpHeaders(int type) {
        Map<String, String> headers = new HashMap<String, String>();
        // A TD terminal reports its device model in the User-Agent; any other device uses
        // NetHelper's agent string.
        if (DeviceHelper.isTDTerminal()) {
            headers.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
        } else {
            headers.put("User-Agent", NetHelper.getUserAgent());
        }

        // Requests that need a session (2, 3, 5, 6) carry the current CAAS token. The login
        // request (1) goes without one.
        switch (type) {
            case 6:
            case 2:
            case 3:
            case 5:
                headers.put("TD-CloudCmd-Token", mCappUserLoginData.mCaasToken);
                break;
            default:
                break;
        }

        headers.put("Charset", "UTF-8");
        headers.put("Content-Type", "application/json");
        headers.put("Accept-Encoding", "gzip,deflate");
        headers.put("TD-CloudCmd-ApiKey", "CCMD_API_KEY_PLACEHOLDER");

        // Each header build consumes a new request id and advances sequenceId.
        headers.put("TD-CloudCmd-RequestId", getRequestId());

        return headers;
    }

    @Override
    public void handleModifyPassword(String userPwd, String newUserPwd) {
        // Both passwords are stored before the request, because getModPassParams reads them when
        // Volley builds the body.
        mNewPassword = newUserPwd;
        mPassword = userPwd;
        volleyPostCcmdHttpMsg(5);
    }

    @Override
    public void responseUserLogin(String response) {
        // These four overrides only delegate to the parent. CCMD replies go to the responseCcmd
        // methods through volleyPostCcmdHttpMsg instead.
        super.responseUserLogin(response);
    }

    @Override
    public void responseTokenUpdate(String response) {
        super.responseTokenUpdate(response);
    }

    @Override
    public void responseLogout(String response) {
        super.responseLogout(response);
    }

    @Override
    public void responseModifyPassword(String response) {
        super.responseModifyPassword(response);
    }

    @Override
    public void logoutSuccProcess() {
        // A clear-data logout deletes the stored row and records getLatestLoginUserNameInDb's
        // answer as the latest user. A normal logout only turns auto login off, so
        // localLoginLatestUser skips that user later.
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        if (mUser.isClearData()) {
            mCcmdUserLoginInfo.deleteUser(user.userName);
            deleteDirtyUser(user.userName);
            // if logout succ, then setLatestCCmdLoginUser
            setLatestCCmdLoginUser(mCcmdUserLoginInfo.getLatestLoginUserNameInDb());
        } else {
            mCcmdUserLoginInfo.updateAutoLoginInDb(mUser.getLogoutName(), false);
        }

        // Stops the token-overdue timer and drops the token, so no refresh request is made for a
        // logged-out session.
        cancelTokenUpdateTimer("lte.trunk.action.CCMD_USER_DELAY_TOKEN_OVERDUE");
        isUpdate4Logout = false;

        mCappUserLoginData.mCaasToken = null;

        // The current user is cleared before the broadcasts, so getCurrentUser already returns
        // null when they go out.
        clearCcmdUserInterface();
        setUserLogouting(false);
        notifyCcmdUserLogout(user.userID, mUser.getLogoutName(), mUser.isClearData(),
                "0");
        notifyCcmdLaunchLoginUI(0, mUser.getErrorCode(),
                mUser.isClearData());
        // Reset last, because both notifications above read mKickOutType.
        mKickOutType = -1;
    }

    private void notifyCcmdUserLogout(String userId, String userName, boolean clearData,
            String errorCode) {
        MyLog.i(getTag(), "notifyCcmdUserLogout, mClearData  = " + clearData);
        Intent intent = new Intent("lte.trunk.action.CCMD_USER_LOGOUT");
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to dynamically registered receivers, and
        // the permission limits it further to holders of READ_USER_STATE.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("clearData", clearData);
        if (-1 != mKickOutType) {
            intent.putExtra("kickOutType", String.valueOf(mKickOutType));
        }

        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        MyLog.i(getTag(), "notifyCcmdUserLogout, intent: " + intent);

        // TD terminals also get the same intent under the USER_LOGOUT_EXT action, guarded by the
        // public-state permission.
        if (DeviceHelper.isTDTerminal()) {
            intent.setAction("lte.trunk.action.USER_LOGOUT_EXT");
            mContext.sendBroadcast(intent,
                    "lte.trunk.permission.READ_USER_PUBLIC_STATE");
            MyLog.i(getTag(), "notifyCcmdUserLogout, intent: " + intent);
        }
    }

    private void notifyCcmdLaunchLoginUI(final int loginMode, String errorCode,
            final boolean ClearData) {
        MyLog.i(getTag(), "notifyCcmdLaunchLoginUI, loginMode =" + loginMode + ",errorCode ="
                + errorCode + ", ClearData  =" + ClearData + ", mPushBundle: " + mPushBundle);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("lte.trunk.action.CCMD_LOGIN_ACTIVITY_LAUNCH");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("login_mode", loginMode);
        intent.putExtra("error_code", errorCode);
        // KickOutType is always sent here, including -1, unlike the logout broadcast which omits
        // it at -1.
        intent.putExtra("KickOutType", mKickOutType);
        intent.putExtra("bundle", mPushBundle);

        // With clear data set, the user name is left out, so the UI receives no name.
        if (!ClearData) {
            intent.putExtra("user_name", mUser.getUserName());
        }
        intent.putExtra("ccmd_version", mCappUserLoginData.mCcmdVer);

        mContext.sendBroadcast(intent, "lte.trunk.permission.UPDATE_UI");
        // Cleared after sending, so a push bundle reaches at most one login UI launch.
        mPushBundle = null;
        MyLog.i(getTag(), "notifyCcmdLaunchLoginUI, intent: " + intent);
    }

    private void notifyCcmdLaunchPasswordModifyUI(String errorCode, String externs) {
        MyLog.i(getTag(), "notifyCcmdLaunchLoginUI, errorCode =" + errorCode + ", externs  ="
                + externs);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("lte.trunk.action.CCMD_PWD_MOD_ACTIVITY_LAUNCH");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("ccmd_version", mCappUserLoginData.mCcmdVer);
        intent.putExtra("error_code", errorCode);
        // The externs extra is attached only for error code 103; any other code goes without it.
        if ("103".equals(errorCode)) {
            intent.putExtra("externs", externs);
        }

        mContext.sendBroadcast(intent, "lte.trunk.permission.UPDATE_UI");
        MyLog.i(getTag(), "notifyCcmdLaunchPasswordModifyUI, intent: " + intent);
    }

    @Override
    public void localLoginDone() {
        MyLog.i(getTag(), "Ccmd localLoginDone!");
        // Completes a local login only when a stored row exists for mUser's name. Otherwise it
        // returns silently and broadcasts nothing.
        UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(mUser.getUserName());
        if (userInfo == null) {
            return;
        }
        mUser.setUserInfo(userInfo);
        setLatestCCmdLoginUser(userInfo.userName);
        // Mode 1 marks the current user as local. updateCcmdUserInterface takes ids and the
        // encrypted password from the row.
        updateCcmdUserInterface(1);

        notifyCcmdUserLogin(userInfo.userName, 1, false);

        // The login broadcast above already reported isNewUser as false, and the flag is cleared
        // after it.
        if (mUser.isNewUser()) {
            mUser.setNewUser(false);
        }
    }

    @Override
    public void onlineLoginDone() {
        MyLog.i(getTag(), "Ccmd online login done, isNewUser " + mUser.isNewUser());

        // Remembered so that a later identical device token is recognised by isSameResult and
        // skipped.
        mCurrValidDevAasToken = mDevLoginResp.aasToken; // valid device aast
        // The row is written before updateCcmdUserInterface(0), which looks it up by the
        // server-returned name to copy ids and the encrypted password into the current user.
        updateCcmdUserInDb();
        updateCcmdUserInterface(0);
        setLatestCCmdLoginUser(mCappUserLoginData.mUserName);
        // Converts minutes to milliseconds. An effective time of 30 arms the timer for 30 × 60 ×
        // 1000 = 1,800,000 ms.
        setTokenUpdateTimer("lte.trunk.action.CCMD_USER_DELAY_TOKEN_OVERDUE",
                mCappUserLoginData.mTokenEffectTime * 60 * 1000);

        UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(mCappUserLoginData.mUserName);
        mUser.setUserInfo(userInfo);
        // isNewUser is read for the broadcast before the flag is cleared below.
        notifyCcmdUserLogin(mCappUserLoginData.mUserName, 0,
                mUser.isNewUser());

        if (mUser.isNewUser()) {
            mUser.setNewUser(false);
        }
    }

    private void notifyCcmdUserLogin(String userName, int loginMode, boolean isNewUser) {
        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.CCMD_USER_LOGIN");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("userId", mCappUserLoginData.mUserId);
        intent.putExtra("userName", userName);
        intent.putExtra("loginMode", loginMode);
        intent.putExtra("isNewUser", isNewUser);

        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        MyLog.i(getTag(), "notifyCcmdUserLogin, intent: " + intent);

        if (DeviceHelper.isTDTerminal()) {
            intent.setAction("lte.trunk.action.USER_LOGIN_EXT");
            mContext.sendBroadcast(intent,
                    "lte.trunk.permission.READ_USER_PUBLIC_STATE");
            MyLog.i(getTag(), "notifyCcmdUserLogin, intent: " + intent);
        }

        MyLog.i(getTag(), "notifyCcmdUserLogin to platform and tapp(loginmode: " + loginMode + ")");

        // Clears the failed-login counter on every login broadcast, including the mode changes in
        // handleNetDisconnect and handleNetResume.
        mUser.clearUserErrorLoginCount(userName);

    }

    @Override
    public void handleNetDisconnect() {
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();

        // Going offline only affects an online user. The mode flips to 1, mUser is reset, and a
        // login broadcast with mode 1 announces the local session.
        if (user != null && user.loginMode == 0) {
            user.loginMode = 1;
            mCcmdUserLoginInfo.setCurrentUser(user);
            mUser.reset();
            notifyCcmdUserLogin(user.userName, user.loginMode, false);
        }
    }

    @Override
    public void handleNetResume() {
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();

        // The reverse change: an offline user is marked online again and rebroadcast with mode 0,
        // without any server request.
        if (user != null && user.loginMode == 1) {
            user.loginMode = 0;
            MyLog.i(getTag(), "Change login mode to online, user is "
                    + SensitiveInfo.toSafeText(user.userName));
            mCcmdUserLoginInfo.setCurrentUser(user);
            notifyCcmdUserLogin(user.userName, user.loginMode, false);
        }
    }

    @Override
    public void localLoginLatestUser() {
        String latestUser = getLatestCCmdLoginUser();
        MyLog.e(getTag(), "Ccmd login latest user=" + latestUser);

        // Acts only when the last stored user has auto login on and nobody is logged in.
        if (mCcmdUserLoginInfo.isAutoLogin(latestUser)
                && mCcmdUserLoginInfo.getCurrentUser() == null) {
            mUser.setUserName(latestUser);
            mUser.setAutoLogin(true);
            // Message 9 with arg1 of 1 goes to the inherited handler, the same message
            // handleLocalLogin sends after a password match.
            mHandler.sendMessage(mHandler.obtainMessage(9, 1, 0));
        }
    }

    private void updateCcmdUserInterface(int loginMode) {
        // Put user data into global variable
        CcmdPostUser user = new CcmdPostUser();
        // The current user starts from the server login data and is overridden by the stored row
        // when one exists.
        user.userISDN = mCappUserLoginData.mUserDn;
        user.userID = mCappUserLoginData.mUserId;
        user.userName = mCappUserLoginData.mUserName;

        UserInfo userInfo = null;
        // Online login looks the row up by the server-returned name; local login uses the name in
        // mUser.
        if (loginMode == 0) {
            userInfo = mCcmdUserLoginInfo.getUserInfo(mCappUserLoginData.mUserName);
        } else {
            userInfo = mCcmdUserLoginInfo.getUserInfo(mUser.getUserName());
        }

        if (userInfo != null) {
            MyLog.i(getTag(), "updateCcmdUserInterface, has password ="
                    + !TextUtils.isEmpty(userInfo.password) + ".");

            user.userISDN = userInfo.userISDN;
            user.userID = userInfo.userID;
            user.userName = userInfo.userName;
            user.password = userInfo.password;
            user.ivresult = userInfo.ivresult;
            user.encryptkey = userInfo.encryptkey;
            user.encryptsalt = userInfo.encryptsalt;
            user.isDefaultUser = userInfo.isDefault;
        } else {
            MyLog.i(getTag(), "updateCcmdUserInterface, the userInfo is null!");
            user.isDefaultUser = false;
            // Without a stored row, the password fields come from the last encryptPassword result,
            // if any was kept.
            if (mPasswordMap != null) {
                MyLog.i(getTag(), "updateCcmdUserInterface, the mPasswordMap is not null!");
                user.password = mPasswordMap.get("encryptresult");
                user.ivresult = mPasswordMap.get("ivresult");
                user.encryptkey = mPasswordMap.get("encryptkey");
                user.encryptsalt = mPasswordMap.get("encryptsalt");
            }
        }

        user.networkVersion = DataStoreUtils.getNetVersionFromDC();
        user.aasToken = mCappUserLoginData.mCaasToken;
        user.loginMode = loginMode;

        mCcmdUserLoginInfo.setCurrentUser(user);
    }

    private void updateCcmdUserInDb() {
        ContentValues values = new ContentValues();
        // Stored as an integer, 1 for auto login and 0 otherwise, which is the value
        // deleteUserIfLimitReached filters on.
        values.put("auto_login", mUser.isAutoLogin() ? 1
                : 0);
        values.put("logintime", System.currentTimeMillis());

        if (!TextUtils.isEmpty(mCappUserLoginData.mUserId)) {
            values.put("person_id", mCappUserLoginData.mUserId);
        }
        // A new user first loses any stale row with the same name, may then evict the oldest user
        // without auto login, and is inserted with an encrypted password.
        if (mUser.isNewUser()) {
            deleteDirtyUser(mCappUserLoginData.mUserName);
            deleteUserIfLimitReached();
            values.put("username",
                    mCappUserLoginData.mUserName);
            values.put("user_isdn", mCappUserLoginData.mUserDn);
            // A just-changed password takes precedence over the one used at login.
            if (mNewPassword != null) {
                mPassword = mNewPassword;
            }
            mPasswordMap = encryptPassword(mPassword);
            if (mPasswordMap != null) {
                values.put("encrypt_password",
                        mPasswordMap.get("encryptresult"));
                values.put("iv", mPasswordMap.get("ivresult"));
                values.put("encrypt_key",
                        mPasswordMap.get("encryptkey"));
                // The salt column is written only on TD terminals, on both the insert and the
                // update path.
                if (DeviceHelper.isTDTerminal()) {
                    values.put("encrypt_salt",
                            mPasswordMap.get("encryptsalt"));
                }
            }
            mCcmdUserLoginInfo.insertUserInfo(values);
        } else {
            if (mNewPassword != null) {
                mPassword = mNewPassword;
            }
            UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(mCappUserLoginData.mUserName);
            if (userInfo == null) {
                MyLog.i(getTag(),
                        "updateCcmdUserInDb, the user is not new user, the userInfo is null!");
                return;
            }

            // An existing user's password is re-encrypted only when it differs from the decrypted
            // stored one, so an unchanged password keeps its stored iv and key. Login time, auto
            // login and person id are updated either way.
            if (mPassword != null
                    && !mPassword.equals(decryptPassword(userInfo.password, userInfo.ivresult,
                            userInfo.encryptkey, userInfo.encryptsalt))) {
                mPasswordMap = encryptPassword(mPassword);
                if (mPasswordMap != null) {
                    values.put("encrypt_password",
                            mPasswordMap.get("encryptresult"));
                    values.put("iv", mPasswordMap.get("ivresult"));
                    values.put("encrypt_key",
                            mPasswordMap.get("encryptkey"));
                    if (DeviceHelper.isTDTerminal()) {
                        values.put("encrypt_salt",
                                mPasswordMap.get("encryptsalt"));
                    }
                }
            }
            mCcmdUserLoginInfo.updateUserInfo(mCappUserLoginData.mUserName, values);
        }
    }

    @Override
    public void deleteDirtyUser(String userName) {
        // Deletes by the stored row's own name and does nothing when no row matches.
        UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(userName);
        if (userInfo != null) {
            mCcmdUserLoginInfo.deleteUser(userInfo.userName);
        }
    }

    @Override
    public boolean isUserLimitReached() {
        int count = 0;
        // Counts every row. The loop only logs each user's masked ISDN and login time, oldest
        // first.
        Cursor cursor = mCcmdUserLoginInfo.queryUserInfo(null, null, null,
                "logintime ASC");
        if (cursor != null) {
            try {
                count = cursor.getCount();

                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (cursor.moveToNext()) {
                    Date date = new Date(
                            cursor.getLong(cursor
                                    .getColumnIndex("logintime")));
                    MyLog.i(getTag(), "User "
                            + SensitiveInfo.toSafeText(cursor.getString(cursor
                                    .getColumnIndex("user_isdn")))
                            + " login on " + dateFormat1.format(date));
                }
            } finally {
                cursor.close();
            }
        }

        // For example, 19 rows give false and 20 give true.
        return count >= MAX_USER_COUNT;
    }

    @Override
    public void deleteUserIfLimitReached() {
        if (isUserLimitReached()) {
            final String[] PROJECTION = new String[] {
                    "_id", "username",
                    "person_id"
            };

            // Only rows with auto_login 0 can be evicted, ordered by oldest login first. When
            // every stored user has auto login on, nothing is deleted and the insert still
            // happens.
            Cursor cursor = mCcmdUserLoginInfo.queryUserInfo(PROJECTION,
                    "auto_login=?", new String[] {
                        "0"
                    }, "logintime ASC");
            if (cursor != null) {
                try {
                    // Removes only the first row, the oldest login, and broadcasts so that
                    // receivers can clear that user's data.
                    if (cursor.moveToFirst()) {
                        String userName = cursor.getString(1);
                        String userId = cursor.getString(2);
                        deleteDirtyUser(userName);
                        notifyClearUserData(userId, userName);
                        MyLog.i(getTag(),
                                "User count overceed, delete user "
                                        + SensitiveInfo.toSafeText(userName));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    private void notifyClearUserData(String userId, String userName) {
        Intent intent = new Intent("lte.trunk.action.CLEAR_CCMD_USER_DATA");
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        // Receivers must hold RECEIVE_TAPP_BROADCAST, and the intent carries both the id and the
        // name of the removed user.
        mContext.sendBroadcast(intent,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    private void volleyPostCcmdHttpMsg(final int type) {
        // An empty URI ends the attempt with error 201 and the login UI, without queuing anything.
        final String uri = getHttpServerUri(type);
        if (TextUtils.isEmpty(uri)) {
            MyLog.e(getTag(), "ccmd Server URI is null.");
            mUser.setErrorCode("201");

            notifyCcmdLaunchLoginUI(0, mUser.getErrorCode(),
                    mUser.isClearData());
            return;
        }

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                uri, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        MyLog.i(getTag(), "onResponse volleyPostHttpMsg enter!");
                        // Successful replies are dispatched by type. Type 6 has no branch, so its
                        // reply is ignored.
                        switch (type) {
                            case 1:
                                responseCcmdUserLogin(s);
                                break;
                            case 2:
                                responseCcmdUpdateToken(s);
                                break;
                            case 3:
                                responseCcmdUserLogout(s);
                                break;
                            case 5:
                                responseCcmdModPwd(s);
                                break;
                            default:
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MyLog.i(getTag(), "onErrorResponse volleyPostHttpMsg enter!");
                        // Failures, including a timeout after the retry, call the same handler
                        // with null, which each handler treats as an empty body.
                        switch (type) {
                            case 1:
                                responseCcmdUserLogin(null);
                                break;
                            case 2:
                                responseCcmdUpdateToken(null);
                                break;
                            case 3:
                                responseCcmdUserLogout(null);
                                break;
                            case 5:
                                responseCcmdModPwd(null);
                                break;
                            default:
                                break;
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHttpHeaders(type);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getHttpParams(type);
            }

            @Override
            protected String getParamsEncoding() {
                return super.getParamsEncoding();
            }

            // Replaces Volley's form-encoded body with a JSON object built from the params map. A
            // null map means no body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = getParams();
                if (params != null) {
                    return (jsonParameters(params, "UTF-8"));
                } else {
                    return null;
                }
            }

            private byte[] jsonParameters(Map<String, String> params, String paramsEncoding) {
                // For example, a map with param, timestamp 1234 and sign becomes
                // {"param":"{...}","timestamp":"1234","sign":"..."}, where the inner param JSON is
                // escaped as a string value.
                JSONObject jsonObject = new JSONObject(params);
                try {
                    String encodedParams = jsonObject.toString();
                    MyLog.i("SM", "encodeParameters, encodedParams = " + SensitiveInfo.toSafeText(encodedParams));
                    return encodedParams.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }

            // Builds key=value pairs joined by &, in map order; for example, a=1 and b=2 give
            // a=1&b=2. Values are appended as they are.
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        encodedParams.append(entry.getKey());
                        encodedParams.append('=');
                        encodedParams.append(entry.getValue());
                        encodedParams.append('&');
                        MyLog.i("SM",
                                "encodeParameters, key = " + SensitiveInfo.toSafeText(entry.getKey()) +
                                        ",value=" + SensitiveInfo.toSafeText(entry.getValue()));
                    }
                    // delete last '&'
                    encodedParams.deleteCharAt(encodedParams.length() - 1);

                    return encodedParams.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }
        };
        // Caching is off, and each request allows one retry with Volley's default backoff
        // multiplier.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    private String getRequestId() {
        // The id is the 15-digit time, then randomValue, a dash and the counter. With randomValue
        // 0731, the first two ids end in 0731-0 and 0731-1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS");
        String time = sdf.format(new Date());

        String requestId = "";
        requestId = time + randomValue + "-" + sequenceId;
        sequenceId++;

        return requestId;
    }

    private Map<String, String> getUserLoginParams() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("userName", mUser.getUserName());
        values.put("password", mUser.getPlainPassword());
        // deviceType is "0" on TD terminals and "1" elsewhere. deviceVersion is the build's
        // incremental version or the app version name to match.
        values.put("deviceType", DeviceHelper.isTDTerminal() ? "0" : "1");
        values.put("isdn", mDevLoginResp.defaultUserISDN);
        String softVer;
        if (DeviceHelper.isTDTerminal()) {
            softVer = Build.VERSION.INCREMENTAL;
        } else {
            softVer = DeviceHelper.getAPKVersionName();
        }

        MyLog.i(getTag(), "softVer is " + softVer);
        values.put("deviceVersion", softVer);
        values.put("appVersion", mCcmdVersion);
        values.put("deviceCode", DeviceHelper.getDeviceId(mContext));

        // The login fields are serialized to JSON and sent as one param string. addCommonParams
        // signs exactly that string, so the signature covers the text as sent.
        JSONObject json = new JSONObject(values);
        String pm = json.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("param", pm);
        addCommonParams(params, pm);
        return params;
    }

    private Map<String, String> getTokenUpdateParams() {
        Map<String, String> values = new HashMap<String, String>();
        // Uses the same wrapping as login: the user id and plain password go to JSON under param,
        // plus timestamp and sign.
        values.put("USERID", mCappUserLoginData.mUserId);
        values.put("PASSWORD", mUser.getPlainPassword());

        JSONObject json = new JSONObject(values);
        String pm = json.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", pm);
        addCommonParams(params, pm);
        return params;
    }

    private Map<String, String> getLogoutParams() {
        Map<String, String> values = new HashMap<String, String>();
        // Uses the same wrapping, with the user id and current CAAS token as the signed param
        // string.
        values.put("userid", mCappUserLoginData.mUserId);
        values.put("CAASTOKEN", mCappUserLoginData.mCaasToken);

        JSONObject json = new JSONObject(values);
        String pm = json.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", pm);
        addCommonParams(params, pm);
        return params;
    }

    private Map<String, String> getModPassParams() {
        Map<String, String> values = new HashMap<String, String>();

        // Reads the values staged by handleModifyPassword. responseCcmdModPwd clears mNewPassword
        // after every reply.
        values.put("newPassword", mNewPassword);
        values.put("oldPassword", mPassword);

        JSONObject json = new JSONObject(values);
        String pm = json.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("param", pm);
        addCommonParams(params, pm);
        return params;
    }

    private void addCommonParams(Map<String, String> params, String requestVAlue) {
        // The timestamp is in whole seconds; 1,234,567 ms gives "1234".
        long seconds = System.currentTimeMillis() / 1000;
        String timeStamp = Long.toString(seconds);
        params.put("timestamp", timeStamp);

        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        String msg;
        if (user != null) {
            // With a current user, the signed text is token + param JSON + timestamp; with none,
            // it is param JSON + timestamp. Its hex HMAC-SHA256 goes into sign.
            msg = user.aasToken + requestVAlue + timeStamp;
        } else {
            msg = requestVAlue + timeStamp;
        }
        String sign = sha256_HMAC(msg, "CCMD_API_KEY_PLACEHOLDER");
        params.put("sign", sign);
    }

    private String sha256_HMAC(String message, String secret) {
        String hash = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            byte[] bytes = sha256_HMAC.doFinal(message.getBytes());
            hash = byteArrayToHexString(bytes);
        } catch (Exception e) {
            // Any failure is only logged, and sign is then sent as an empty string.
            MyLog.e(getTag(), "ecrypt exception.");
        }

        return hash;
    }

    private String byteArrayToHexString(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp = "";
        for (int n = 0; b != null && n < b.length; n++) {
            // Masking makes negative bytes positive and single digits get a leading zero: -1 gives
            // ff and 10 gives 0a. A 32-byte HMAC becomes 64 characters.
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1)
                hs.append('0');
            hs.append(stmp);
        }
        return hs.toString().toLowerCase();
    }

    private void responseCcmdUserLogin(String response) {
        // With no body or a failed request, code 105 is set and localLoginForAASAuthError decides
        // between local login and a retry.
        if (TextUtils.isEmpty(response)) {
            MyLog.e(getTag(), "ccmd LOGIN msg body is null.");
            mUser.setErrorCode("105");

            localLoginForAASAuthError();
            return;
        }

        String res = null;
        try {
            // Volley decodes bodies without a declared charset as ISO-8859-1. Re-encoding with it
            // recovers the raw bytes, which are then decoded as UTF-8.
            res = new String(response.getBytes("ISO8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.e(getTag(), "UnsupportedEncodingException is " + e.toString());
        }

        // parse the login response
        mRespEntity = NetHelper.getRespEntity(res);
        if (mRespEntity == null) {
            MyLog.e(getTag(), "respEntity is null");
            mUser.setErrorCode("105");
            notifyCcmdLaunchLoginUI(0, mUser.getErrorCode(),
                    mUser.isClearData());
            return;
        }

        String ret = NetHelper.getStringFromJson(mRespEntity, "code").trim();

        if (!TextUtils.isEmpty(ret)) {
            ret = ret.trim();
        }
        MyLog.i(getTag(), "Login retcode is " + ret);

        // The code is kept in both the login data and mUser, where the login UI broadcasts pick it
        // up.
        mCappUserLoginData.mRetCode = ret;
        mUser.setErrorCode(ret);

        String data = NetHelper.getStringFromJson(mRespEntity, "data").trim();
        MyLog.i(getTag(), "Login data is " + data);

        // data is JSON stored as a string, parsed into mCappUserLoginData before branching.
        // onlineLoginDone reads those fields right after.
        JSONObject dataJO = NetHelper.getRespEntity(data);
        mCappUserLoginData.parseCcmdLogin(dataJO);

        MyLog.i(getTag(), mCappUserLoginData.toString());

        // Code 0 completes the login. Code 110 first logs out any current user, and 111, 112 and
        // all other codes only reopen the login UI with that code.
        if ("0".equalsIgnoreCase(ret)) {
            onlineLoginDone();
        } else if ("110".equals(ret)) {
            logoutCcmdUserIfExist(mUser.isClearData());
            notifyCcmdLaunchLoginUI(0, ret,
                    mUser.isClearData());
        } else if ("111".equals(ret)) {
            notifyCcmdLaunchLoginUI(0, ret,
                    mUser.isClearData());
        } else if ("112".equals(ret)) {
            notifyCcmdLaunchLoginUI(0, ret,
                    mUser.isClearData());
        } else {
            notifyCcmdLaunchLoginUI(0, ret,
                    mUser.isClearData());
        }
    }

    private void setLatestCCmdLoginUser(String userName) {
        // This name is what prepareCappUserLogin and localLoginLatestUser fall back on when nobody
        // is current.
        DataStoreUtils.setString("STORE_CCMD_LATEST_LOGIN_USER", userName);
    }

    private String getLatestCCmdLoginUser() {
        return DataStoreUtils.getString("STORE_CCMD_LATEST_LOGIN_USER", null);
    }

    private void responseCcmdUpdateToken(String response) {
        // Empty or unparseable replies are dropped without re-arming the token timer.
        if (TextUtils.isEmpty(response)) {
            MyLog.e(getTag(), "ccmd update user token msg body is null.");
            return;
        }

        // parse the token update response
        JSONObject respEntity = NetHelper.getRespEntity(response);
        if (respEntity == null) {
            MyLog.e(getTag(), "responseCcmdUpdateUserToken: respEntity is null");
            return;
        }

        String ret = NetHelper.getStringFromJson(respEntity, "code");
        if (!TextUtils.isEmpty(ret)) {
            ret = ret.trim();
        }
        MyLog.i(getTag(), "ccmd updateUserToken retcode is " + ret);

        if ("0".equalsIgnoreCase(ret)) {
            String data = NetHelper.getStringFromJson(respEntity, "data");
            JSONObject jsonData = NetHelper.getRespEntity(data);

            // The new token replaces the old one in the login data and, below, in the current
            // user, so signatures and headers use it from now on.
            mCappUserLoginData.mCaasToken = NetHelper.getStringFromJson(jsonData, "ssoToken");
            String sTokenEffectTime = NetHelper.getStringFromJson(jsonData, "effectiveTime");

            // A missing effectiveTime stays -1 and leaves the timer unarmed. A value of 10 arms it
            // for 600,000 ms.
            long newTokenEffectTime = -1;
            if (TextUtils.isEmpty(sTokenEffectTime)) {
                newTokenEffectTime = -1;
            } else {
                newTokenEffectTime = Long.parseLong(sTokenEffectTime);
            }

            CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
            if (user != null) {
                user.aasToken = mCappUserLoginData.mCaasToken;
            }
            mCcmdUserLoginInfo.setCurrentUser(user);
            mCappUserLoginData.mTokenEffectTime = newTokenEffectTime;

            if (-1 != mCappUserLoginData.mTokenEffectTime) {
                setTokenUpdateTimer("lte.trunk.action.CCMD_USER_DELAY_TOKEN_OVERDUE",
                        mCappUserLoginData.mTokenEffectTime * 60 * 1000);
                MyLog.i(getTag(), "registerHeartBeat:TokenEffectTime("
                        + mCappUserLoginData.mTokenEffectTime + ")!");
            }

            // Tells holders of RECEIVE_TAPP_BROADCAST that the token changed, identifying the user
            // by name and id.
            Intent intent = new Intent("lte.trunk.action.CCMD_TOKEN_UPDATE");
            intent.putExtra("userName",
                    mCappUserLoginData.mUserName);
            intent.putExtra("UserId",
                    mCappUserLoginData.mUserId);
            mContext.sendBroadcast(intent,
                    "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

            MyLog.i(getTag(), "send broadcast:lte.trunk.action.CCMD_TOKEN_UPDATE!");
        } else if ("107".equalsIgnoreCase(ret)) {
            // Code 107 requests a new device login through a broadcast that needs the AACLIENT
            // permission.
            Intent intent = new Intent("lte.trunk.action.ACTION_TRIGGER_DEV_LOGIN");
            mContext.sendBroadcast(intent, "lte.trunk.permission.AACLIENT");
        }
    }

    private void responseCcmdUserLogout(String response) {
        // Logout finishes locally unless the server answers 122. Empty, unparseable or code-less
        // replies count as success.
        if (TextUtils.isEmpty(response)) {
            MyLog.e(getTag(), "reponseLogout msg body is null.");
            logoutSuccProcess();
            return;
        }

        final JSONTokener jsonParser = new JSONTokener(response);
        JSONObject respEntity;
        try {
            respEntity = (JSONObject) jsonParser.nextValue();
        } catch (JSONException e) {
            MyLog.e(getTag(), "jsonParser.nextValue() exception");
            logoutSuccProcess();
            return;
        }

        String ret = NetHelper.getStringFromJson(respEntity, "code");
        if (TextUtils.isEmpty(ret)) {
            MyLog.e(getTag(), "reponseLogout ret is null.");
            logoutSuccProcess();
            return;
        }

        ret = ret.trim();
        MyLog.i(getTag(), "Logout retcode is " + ret);
        // Code 107 sends handler message 7, then still completes the logout locally.
        if ("107".equalsIgnoreCase(ret)) {
            isUpdate4Logout = true;
            MyLog.i(getTag(), "logout ret is user not login, need update user token.");
            mHandler.sendEmptyMessage(7);
            logoutSuccProcess();
        } else if ("122".equalsIgnoreCase(ret)) {
            // Code 122 refuses the logout. The user stays current, the logouting flag is cleared,
            // and a logout broadcast carries code 122.
            isUpdate4Logout = true;
            setUserLogouting(false);
            MyLog.i(getTag(), "logout ret is user in the mission, can not logout.");
            notifyCcmdUserLogout(mCcmdUserLoginInfo.getCurrentUser().userID, mUser.getLogoutName(),
                    mUser.isClearData(), "122");
        } else {
            logoutSuccProcess();
        }

    }

    public void clearCcmdUserInterface() {
        // Clears the session in mCcmdUserLoginInfo; the stored rows are untouched.
        mCcmdUserLoginInfo.setCurrentUser(null);
        mCcmdUserLoginInfo.setUserLoginInfo(null);
    }

    private void modifyPwdRsp() {
        String ret = mUser.getErrorCode();

        // Codes 107 and 207 send the user to the login screen. Every other result, including
        // success and null, reopens the password-change screen with the code.
        if ("107".equals(ret)
                || "207".equals(ret)) {
            notifyCcmdLaunchLoginUI(0, ret,
                    mUser.isClearData());
        } else {
            notifyCcmdLaunchPasswordModifyUI(ret, null);
        }
    }

    private void responseCcmdModPwd(String response) {
        // With no reply, the staged new password is dropped and the password screen opens with a
        // null code.
        if (TextUtils.isEmpty(response)) {
            MyLog.e(getTag(), "responseModPwd msg body is null.");
            mNewPassword = null;
            mUser.setErrorCode(null);

            modifyPwdRsp();
            return;
        }

        MyLog.i(getTag(), "rev Mod pwd  rsp");

        // parse the response
        JSONObject respEntity = NetHelper.getRespEntity(response);
        if (respEntity == null) {
            MyLog.e(getTag(), "respEntity is null");
            mUser.setErrorCode(null);
            modifyPwdRsp();
            return;
        }

        String ret = NetHelper.getStringFromJson(respEntity, "code");
        MyLog.i(getTag(), "Mod pwd  rsp, ret = " + ret);

        if ("0".equalsIgnoreCase(ret)) {
            mCcmdUserLoginInfo.getCurrentUser();
            // updateUserPassword reads mNewPassword, so it must run before the field is cleared on
            // the next line.
            updateUserPassword();
            mNewPassword = null;

            mUser.setErrorCode(ret);
            modifyPwdRsp();
            MyLog.i(getTag(), "send broadcast:lte.trunk.action.TAPP_MODIFY_PWD(success)!");
        } else {
            CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
            // Codes 207 and 107 log out the current user while keeping its data. With nobody
            // current, only the token is dropped.
            if ("207".equals(ret)
                    || "107".equals(ret)) {
                if (user == null) {
                    mCappUserLoginData.mCaasToken = null;
                } else {
                    logoutCcmdUserIfExist(false);
                }

                mUser.setErrorCode(ret);
            } else if ("113".equals(ret)) {
                mUser.setErrorCode(ret);
            } else if ("114".equals(ret)) {
                mUser.setErrorCode(ret);
            } else if ("115".equals(ret)) {
                mUser.setErrorCode(ret);
            } else if ("103".equals(ret)) {
                // Code 103 drops the token only when nobody is current, and the password screen
                // later receives null externs.
                if (user == null) {
                    mCappUserLoginData.mCaasToken = null;
                }

                mUser.setErrorCode(ret);
            } else if ("001".equals(ret)) {
                mUser.setErrorCode(ret);
            }

            // Cleared on every failure too. Codes outside the listed ones leave mUser's previous
            // error code in place.
            mNewPassword = null;

            modifyPwdRsp();
        }
    }

    private void updateUserPassword() {
        MyLog.i(getTag(), "updateUserPassword in Db");
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();

        if (user != null) {
            ContentValues values = new ContentValues();
            // Writes the new encrypted password to the row and mirrors it into the in-memory
            // current user, so later decryptions use it.
            mPasswordMap = encryptPassword(mNewPassword);

            if (mPasswordMap != null) {
                values.put("encrypt_password",
                        mPasswordMap.get("encryptresult"));
                values.put("iv", mPasswordMap.get("ivresult"));
                values.put("encrypt_key",
                        mPasswordMap.get("encryptkey"));
                if (DeviceHelper.isTDTerminal()) {
                    values.put("encrypt_salt",
                            mPasswordMap.get("encryptsalt"));
                }
            }
            mCcmdUserLoginInfo.updateUserInfo(user.userName, values);

            if (mPasswordMap != null) {
                user.password = mPasswordMap.get("encryptresult");
                user.ivresult = mPasswordMap.get("ivresult");
                user.encryptkey = mPasswordMap.get("encryptkey");
                user.encryptsalt = mPasswordMap.get("encryptsalt");
            }
            mCcmdUserLoginInfo.setCurrentUser(user);
        }
    }

    private void logoutCcmdUserIfExist(boolean clearFlag) {
        // The flag is stored first, so logoutSuccProcess reads it even when no server request is
        // made.
        mUser.setClearData(clearFlag);
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        MyLog.i(getTag(), "ccmd Logout, user exist ? " + (user != null));
        if (user != null) {
            logout(user);
        }
    }

    private void logout(CcmdPostUser user) {
        setUserLogouting(true);
        mUser.setLogoutName(user.userName);
        // An online user who was not kicked out gets a type 3 request. Offline or kicked-out users
        // are finished locally at once.
        if (user.loginMode == 0 && !isKickout()) {
            MyLog.i(getTag(), "user logout request");
            volleyPostCcmdHttpMsg(3);
        } else {
            MyLog.i(getTag(), "user logout succ process.");
            logoutSuccProcess();
        }
    }

    @Override
    public void localLoginForAASAuthError() {
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        MyLog.i(getTag(), "Ccmd localLoginForAASAuthError, has login user ? " + (user != null));
        // With nobody current, a stored row leads to handleLocalLogin with the typed password. A
        // missing row opens the login UI in mode 1.
        if (user == null) {
            UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(mUser.getUserName());
            if (userInfo == null) {
                MyLog.i(getTag(),
                        "Ccmd localLoginForAASAuthError, has userInfo ? " + (userInfo == null));
                notifyCcmdLaunchLoginUI(1,
                        mUser.getErrorCode(), mUser.isClearData());
            } else {
                handleLocalLogin(mUser);
            }
        } else {
            // A logged-in user is switched to offline mode and keeps the session. Retry 15 is then
            // scheduled so handleRetry can attempt online login again.
            if (user.loginMode == 0) {
                user.loginMode = 1;
                mCcmdUserLoginInfo.setCurrentUser(user);
                mUser.reset();
                notifyCcmdUserLogin(user.userName, user.loginMode, false);
            }
            scheduleUserLoginRetry(15);
        }
    }

    @Override
    public void handleRetry(int retryType) {
        CcmdPostUser user = mCcmdUserLoginInfo.getCurrentUser();
        // Retries need a current user, and only type 15 does anything.
        if (user == null) {
            MyLog.i(getTag(), "Ccmd has no login user, can not retry.");
            return;
        }

        if (retryType == 15) {
            MyLog.i(getTag(), "Ccmd handleRetry " + "RETRY_USER_LOGIN");
            mUser.setUserName(user.userName);
            mPassword = decryptPassword(user.password, user.ivresult, user.encryptkey,
                    user.encryptsalt);
            mUser.setPlainPassword(mPassword);

            // Nothing is sent when decryption yields null or there is no network, and the retry is
            // then dropped.
            if (mPassword != null && NetHelper.isNetworkConnected(mContext)) {
                mUser.setLoginmode(0);
                volleyPostCcmdHttpMsg(1);
            }
        }
    }

    @Override
    public boolean handleLocalLogin(PreUser user) {
        UserInfo userInfo = mCcmdUserLoginInfo.getUserInfo(user.getUserName());
        if (userInfo != null) {
            String password = decryptPassword(userInfo.password, userInfo.ivresult,
                    userInfo.encryptkey, userInfo.encryptsalt);
            if (!TextUtils.isEmpty(user.getPlainPassword())
                    && user.getPlainPassword().equals(password)) {
                // A match sends message 9 to the inherited handler. If the network is up and the
                // device login succeeded, retry 15 is also scheduled to move online later.
                mHandler.sendMessage(mHandler.obtainMessage(9,
                        1, 0));

                if (NetHelper.isNetworkConnected(mContext)
                        && mDevLoginResp.result == 0) {
                    scheduleUserLoginRetry(15);
                }
                return true;
            } else {
                // A mismatch counts failures by user id and puts the current count, as text, into
                // mExterns.
                mUser.updateUserErrorLoginCount(userInfo.userID);
                mUser.setErrorCode("101");
                mUser.setLoginmode(1);
                mUserLoginData.mExterns = mUser.getUserErrorLoginCount(userInfo.userID) + "";
            }
        } else {
            mUser.setErrorCode(null);
            mUser.setLoginmode(1);
        }

        notifyCcmdLaunchLoginUI(1, mUser.getErrorCode(),
                mUser.isClearData());

        return false;
    }

    @Override
    public void checkCryptCardByProfile() {
    }

    /**
     * Adds a user name to PostUser. This is the type mCcmdUserLoginInfo stores as the current
     * user.
     */
    public class CcmdPostUser extends PostUser {
        public String userName;

        public CcmdPostUser() {
            super();
        }

        public CcmdPostUser(PostUser orig, String username) {
            super(orig);
            this.userName = username;
        }

        @Override
        public String toString() {
            return "UserLoginInfo{" + this.userISDN + "," + this.userID + "," + this.userName + "}";
        }
    }
    
    /**
     * Acts only on the token-overdue action and ignores null intents.
     */
    class CcmdUserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            MyLog.i(getTag(), "CcmdUserLoginReceiver, get Receiver named:" + action + ".");
            if ("lte.trunk.action.CCMD_USER_DELAY_TOKEN_OVERDUE".equals(action)) {
                volleyPostCcmdHttpMsg(2);
            }
        }
    }
}
