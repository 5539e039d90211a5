/*
 * Facade that apps use for security-management queries. The constructor picks one IAuthApiProxy
 * backend: SMServiceProxy when TmsUtils.isTDTerminal() holds and TMSCore reports only the TApp
 * framework, otherwise TmsSupportApiProxy. Most public methods forward to that backend unchanged.
 * A few add local logic: emergency-call fields come from the user profile bundle, and the file
 * path is resolved through TmsUtils. Token-overdue broadcasts carry the current token.
 * Notification, auto-login and encryption values go through a data-center proxy, which is cached
 * and rebuilt when its binder dies.
 */
package lte.trunk.tms.api.sm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sm.SMServiceProxy;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;
import lte.trunk.tms.api.dc.SMDataCenterProxy;

public class SMManager {

    public static final String USER_SERVER_ADDRESS = "user_server_address";
    public static final String SIP_SERVER_ADDRESS = "sip_server_address";
    public static final String USER_GROUP_SERVER_ADDRESS = "user_group_server_address";
    public static final String PUSH_SERVER_ADDRESS = "push_server_address";
    public static final String MRS_SERVER_ADDRESS = "mrs_server_address";
    public static final String KDC_AGENT_SERVER_ADDRESS = "kdc_agent_server_address";
    public static final String CAMERA_LIST_SERVER_ADDRESS = "camera_list_server_address";
    public static final String SD_SERVER_ADDRESS = "sd_server_address";
    public static final String SDS_ATTACHEMENT_SERVER_ADDRESS = "sds_attachement_server_address";
    public static final String ADDRSS_BOOK_SERVER_ADDRESS = "address_book_server_address";
    public static final String MAP_SERVER_ADDRESS = "map_server_address";
    public static final String SVC_NAME = "smsvc";
    public static final String ACTION_TAPP_MODIFY_NAME_PWD = "lte.trunk.tapp.action.TAPP_MODIFY_PWD";
    /**
     * Singleton slot; volatile for the double-checked locking in getDefaultManager.
     */
    private static volatile SMManager mSMManager;
    private Context mContext;
    private IAuthApiProxy mProxy;
    /**
     * Cached data-center wrapper, created lazily and replaced in getSMDataCenterBinder once its
     * binder has died.
     */
    private SMDataCenterProxy smDataCenterProxy;

    /**
     * Initialises TMSCore with this context only when TMSCore has no instance or context. The
     * backend chosen here is fixed for the object's lifetime, so the singleton does not follow
     * later changes in which frameworks exist.
     */
    public SMManager(Context context) {
        Log.i("SM", "SMManager init context: " + context);
        mContext = context;
        // 初始化TMSCore服务
        if (TMSCore.getInstance() == null || TMSCore.getInstance().getContext() == null) {
            TMSCore.initInstance(context);
        }
        if (TmsUtils.isTDTerminal() && TMSCore.getInstance().checkOnlyTAppFrameworkExist()) {
            Log.i("SM", "tmscore service not exist,tms service exist!");
            mProxy = new SMServiceProxy(context);
        } else {
            Log.i("SM", "tmscore service exist!");
            mProxy = new TmsSupportApiProxy(context);
        }
    }

    /**
     * 获取单例，需先调用TMSCore.initInstance
     *
     * @return 未初始化TMSCore时返回null
     */
    public static SMManager getDefaultManager() {
        if (TMSCore.getInstance() == null || TMSCore.getInstance().getContext() == null) {
            Log.w("SM", "SMManager init fail,please call TMSCore.initInstance(getApplicationContext()) first!");
            return null;
        }
        if (mSMManager == null) {
            synchronized (SMManager.class) {
                if (mSMManager == null) {
                    mSMManager = new SMManager(TMSCore.getInstance().getContext());
                }
            }
        }
        return mSMManager;
    }

    public String getEmgCallNum() {
        // Null comes back both when there is no profile and when the profile has no EmgCallNumber
        // entry.
        Bundle emgCall = getUserProfile();
        if (null != emgCall) {
            return emgCall.getString("EmgCallNumber", null);
        } else {
            return null;
        }
    }

    public String getEmgCallType() {
        Bundle emgCall = getUserProfile();
        if (null != emgCall) {
            return emgCall.getString("EmgCallType", null);
        } else {
            return null;
        }
    }

    public int querySystemNotification() {
        int result = -1;
        // -1 is the default handed to getInt for a missing key.
        result = getSMDataCenterBinder().getInt("STORE_SYSTEM_SERVICE_NOTIFICATION", -1);
        return result;
    }

    public boolean setSystemNotification(int SystemNotification) {
        boolean result = false;
        // Writes under the same key querySystemNotification reads and returns the data center's
        // success flag.
        result = getSMDataCenterBinder()
                .setInt("STORE_SYSTEM_SERVICE_NOTIFICATION", SystemNotification);
        return result;
    }

    /**
     * 设置自动登录
     */
    public boolean setAutoLogin(boolean AutoLogin) {
        boolean result = false;
        // Stored directly under STORE_SM_AUTOLOGIN, apart from updateAutoLoginState, which goes
        // through the backend.
        result = getSMDataCenterBinder().setBoolean("STORE_SM_AUTOLOGIN", AutoLogin);
        return result;
    }

    /**
     * 查询是否开启自动登录
     */
    public boolean queryAutoLogin() {
        boolean result = false;
        result = getSMDataCenterBinder().getBoolean("STORE_SM_AUTOLOGIN", false);
        return result;
    }

    /**
     * 查询码本状态
     */
    public int queryEncyptStatus() {
        // Returns 2 unless the card state is 2. With card state 2, encrypt-enable 0 maps to 1, 1
        // maps to 0, and any other value maps to 2. For example, card state 2 with flag 1 gives 0,
        // while card state 0 gives 2 whatever the flag. Both values are read before any check, so
        // each call makes two data-center requests.
        int CardStat = -1;
        int encryptIsEnable = -1;
        int validCardType = 2;
        CardStat = getSMDataCenterBinder()
                .getInt("RUNTIME_KEY_CARD_STAT", -1);
        encryptIsEnable = getSMDataCenterBinder()
                .getInt("RUNTIME_KEY_ENCRYPT_IS_ENABLE", -1);
        if (CardStat != 2) {
            return validCardType;
        }
        if (encryptIsEnable == 0) {
            return 1;
        }
        if (encryptIsEnable == 1) {
            return 0;
        }
        return validCardType;
    }

    /**
     * 发送用户token过期广播
     */
    public void sendUserTokenOverdue() {
        // The broadcast reaches only receivers holding lte.trunk.permission.SECURITY_MANAGER.
        // AASTokenType 1 marks the user token, against 0 in sendDeviceTokenOverdue. The token is
        // fetched at send time and goes out as is, even if null.
        Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");

        String aasTOKEN = getUserAASToken();
        intent.putExtra("AAS_TOKEN", aasTOKEN);
        intent.putExtra("AASTokenType", "1");
        mContext.sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
    }

    /**
     * 发送设备token过期广播
     */
    public void sendDeviceTokenOverdue() {
        // Same broadcast as sendUserTokenOverdue, but with the device token and AASTokenType 0.
        Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");
        String aasTOKEN = getDeviceAASToken();
        intent.putExtra("AAS_TOKEN", aasTOKEN);
        intent.putExtra("AASTokenType", "0");
        mContext.sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
    }

    /**
     * set AASserver ip
     */
    public boolean setAAServerIP(String aasserverip) {  /**< 方法：setAAServerIP */
        // From here most methods forward straight to mProxy, so their results, defaults and null
        // handling come from whichever backend the constructor chose.
        return mProxy.setAAServerIP(aasserverip);
    }

    /**
     * get AASserver ip
     */
    public String queryAAServerIP() {  /**< 方法：queryAAServerIP */
        return mProxy.queryAAServerIP();
    }

    /**
     * 获取AAS服务器地址列表
     */
    public List<String> getAAServerList() {  /**< 方法：getAAServerList */
        return mProxy.getAAServerList();
    }

    /**
     * 获取网络版本
     */
    public String getNetworkVer() {  /**< 方法：getNetworkVer */
        return mProxy.getNetworkVer();
    }

    /**
     * 获取设备token
     */
    public String getDeviceAASToken() {  /**< 方法：getDeviceAASToken */
        return mProxy.getDeviceAASToken();
    }

    /**
     * 获取设备登录信息
     */
    public Bundle getDeviceLoginInfo(int info_id) {  /**< 方法：getDeviceLoginInfo */
        return mProxy.getDeviceLoginInfo(info_id);
    }

    /**
     * 按key获取设备响应值
     */
    public String getDeviceRspValue(String key) {  /**< 方法：getDeviceRspValue */
        return mProxy.getDeviceRspValue(key);
    }

    /**
     * 获取CCMD客户端版本号
     */
    public String getCcmdver() {  /**< 方法：getCcmdver */
        return mProxy.getCcmdver();
    }

    /**
     * Device+tapp login
     *
     * @param uname
     * @param upassword
     * @param autoLogin
     * @param PttDevice
     */
    public void PttDevtappLogin(String uname, String upassword, boolean autoLogin, boolean PttDevice) {  /**< 方法：PttDevtappLogin */
        // Every flag goes to the backend unchanged; only the backend gives PttDevice any meaning.
        mProxy.PttDevtappLogin(uname, upassword, autoLogin, PttDevice);
    }

    /**
     * 用户登录
     */
    public void login(String uname, String upassword, boolean autoLogin) {  /**< 方法：login */
        mProxy.login(uname, upassword, autoLogin);
    }

    public void logout(boolean clearFlag) {
        mProxy.logout(clearFlag);
    }

    /**
     * 修改密码
     */
    public void modifyPassword(String upassword, String newUpassword) {  /**< 方法：modifyPassword */
        mProxy.modifyPassword(upassword, newUpassword);
    }

    /**
     * 获取用户PROFILE
     */
    public Bundle getUserProfile() {  /**< 方法：getUserProfile */
        return mProxy.getUserProfile();
    }

    /**
     * 获取用户登录信息
     */
    public Bundle getUserLoginInfo() {  /**< 方法：getUserLoginInfo */
        return mProxy.getUserLoginInfo();
    }

    /**
     * 获取用户信息
     */
    public Bundle getUser() {  /**< 方法：getUser */
        return mProxy.getUser();
    }

    /**
     * 获取用户token
     */
    public String getUserAASToken() {  /**< 方法：getUserAASToken */
        return mProxy.getUserAASToken();
    }

    /**
     * 获取CCMD token
     */
    public String getCcmdToken() {  /**< 方法：getCcmdToken */
        return mProxy.getCcmdToken();
    }

    /**
     * 获取登录用户名列表
     */
    public List<String> getUserNameList() {  /**< 方法：getUserNameList */
        return mProxy.getUserNameList();
    }

    /**
     * 根据TmsUtils的getTappDataPath接口，获取文件主目录
     */
    public String getFilesMainPath() {  /**< 方法：getFilesMainPath */
        // A null from the backend is returned directly. Otherwise TmsUtils.getTappDataPath turns
        // the backend value into a path. If that throws any exception, the unresolved backend
        // value is returned instead of null.
        String isdnSec = mProxy.getFilesMainPath();
        if (null == isdnSec) {            /** 为空直接返回null */
            return null;
        }

        String isdnSecPath = null;
        try {
            isdnSecPath = TmsUtils.getTappDataPath(mContext, isdnSec);
            return isdnSecPath;
        } catch (Exception e) {
            MyLog.e("SM", "AES exception" + e);
            isdnSecPath = isdnSec;
            return isdnSecPath;
        }
    }

    /**
     * 获取用户状态
     */
    public int getLoginStatus() {
        return mProxy.getLoginStatus();
    }

    /**
     * 获取用户ISDN
     */
    public String getUserdn() {  /**< 方法：getUserdn */
        return mProxy.getUserdn();
    }

    public boolean isReady() {
        return mProxy.isReady();
    }

    public boolean isFirstLogin(String uname) {  /**< 方法：isFirstLogin */
        return mProxy.isFirstLogin(uname);
    }

    /**
     * 判断用户是否启动autoLogin
     *
     * @param userISDN
     */
    public boolean isAutoLogin(String userISDN) {  /**< 方法：isAutoLogin */
        return mProxy.isAutoLogin(userISDN);
    }

    /**
     * 增加（平滑迁移保存的用户信息）
     *
     * @param userInfo
     * @return 返回true:操作成功，false:操作失败
     */
    public boolean smoothUserInfoInDb2SM(Bundle userInfo) {  /**< 方法：smoothUserInfoInDb2SM */
        return mProxy.smoothUserInfoInDb2SM(userInfo);
    }

    /**
     * 设置AutoLogin状态
     *
     * @param autoLogin(true/false)
     */
    public boolean updateAutoLoginState(boolean autoLogin) {  /**< 方法：updateAutoLoginState */
        // Goes through the backend, unlike setAutoLogin, which writes the data-center key itself.
        return mProxy.updateAutoLoginState(autoLogin);
    }

    /**
     * 验证密码是否正确
     */
    public boolean checkPassword(String userISDN, String password) {  /**< 方法：checkPassword */
        return mProxy.checkPassword(userISDN, password);
    }

    /**
     * 获取USERNAME
     */
    public String getUserName() {  /**< 方法：getUserName */
        return mProxy.getUserName();
    }

    /**
     * 获取clientid
     */
    public String getMcpttClientId() {  /**< 方法：getMcpttClientId */
        return mProxy.getMcpttClientId();
    }

    /**
     * 按key获取用户响应值
     */
    public String getUserRspValue(String key) {  /**< 方法：getUserRspValue */
        return mProxy.getUserRspValue(key);
    }

    /**
     * 检查是否允许注销
     */
    public boolean allowLogout() {  /**< 方法：allowLogout */
        return mProxy.allowLogout();
    }

    /**
     * 获取用户non-public用户身份
     */
    public String getBtruncUserdn() {  /**< 方法：getBtruncUserdn */
        return mProxy.getBtruncUserdn();
    }

    /**
     * 获取用户non-public用户的countrycode
     */
    public String getBtruncCountryCode() {  /**< 方法：getBtruncCountryCode */
        return mProxy.getBtruncCountryCode();
    }

    /**
     * 设置用户同意隐私条款时间
     *
     * @param time
     */
    public void setAgreeDevicePolicyTime(String time) {  /**< 方法：setAgreeDevicePolicyTime */
        mProxy.setAgreeDevicePolicyTime(time);
    }

    /**
     * 根据用户名获取用户ISDN或用户名
     */
    public String getUserIsdnOrUserName(String username) {
        return mProxy.getUserIsdnOrUserName(username);
    }

    /**
     * 判断当前是否是usertoken登录
     */
    public boolean isCcmdTokenLogin() {
        return mProxy.isCcmdTokenLogin();
    }

    /**
     * When the backend has no data-center binder, each call returns a new SMDataCenterProxy around
     * null and leaves the cache alone. Otherwise the cached proxy is reused until isBinderDied
     * reports true, and is then rebuilt on the backend's current binder. The backend is asked for
     * the binder a second time whenever a proxy is built.
     */
    public SMDataCenterProxy getSMDataCenterBinder() {
        if (mProxy.getSMDataCenterBinder() == null) {
            return new SMDataCenterProxy(null);
        } else {
            if (null == smDataCenterProxy) {
                smDataCenterProxy = new SMDataCenterProxy(mProxy.getSMDataCenterBinder());
            } else if (smDataCenterProxy.isBinderDied()) {
                smDataCenterProxy = new SMDataCenterProxy(mProxy.getSMDataCenterBinder());
            }
            return smDataCenterProxy;
        }
    }

    /**
     * 判断设备是否已经login，也就是设备tappsdk是否能够正常工作
     */
    public boolean isDevReady() {
        return mProxy.isDevReady();
    }

}
