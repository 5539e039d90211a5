/*
 * Gives apps a process-wide entry point to the SM service: login and logout, password changes,
 * tokens, profile, login state and server-address queries. Nearly every method forwards its
 * arguments unchanged to the lte.trunk.tms.api.sm.SMManager fetched in the constructor, so
 * results, nulls and failures come from that delegate. Some administrative calls first run
 * TmsUtils.checkPermission for the SECURITY_MANAGER permission. The two token-overdue methods then
 * broadcast the current token together with a type marker. getFilesMainPath is the only method
 * that reworks the delegate's value, passing it through TmsUtils.getTappDataPath. The public
 * string constants are there for callers; none is read inside this class.
 */
package lte.trunk.tapp.sdk.sm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;

public class SMManager {

    /** 服务名 **/
    public static final String SVC_NAME = "smsvc";

    /** 地址簿 **/
    public static final String ADDRSS_BOOK_SERVER_ADDRESS = "address_book_server_address";


    /** userId和group Id 之间的转换 **/
    public static final String USER_SERVER_ADDRESS = "user_server_address";


    /** userId和group Id 之间的转换 **/
    public static final String USER_GROUP_SERVER_ADDRESS = "user_group_server_address";


    /** Modify password policy **/
    public static final String ACTION_TAPP_MODIFY_NAME_PWD = "lte.trunk.tapp.action.TAPP_MODIFY_PWD";

    /** PushServer地址 **/
    public static final String PUSH_SERVER_ADDRESS = "push_server_address";


    /** SIP服务器地址 **/
    public static final String SIP_SERVER_ADDRESS = "sip_server_address";


    /** sds 服务器地址 **/
    public static final String SDS_ATTACHEMENT_SERVER_ADDRESS = "sds_attachement_server_address";

    /** 地图服务器地址 **/
    public static final String MAP_SERVER_ADDRESS = "map_server_address";

    /** camera列表服务器地址 **/
    public static final String CAMERA_LIST_SERVER_ADDRESS = "camera_list_server_address";

    /** MRS服务器地址 **/
    public static final String MRS_SERVER_ADDRESS = "mrs_server_address";

    /** KDC AGENT 服务器地址 **/
    public static final String KDC_AGENT_SERVER_ADDRESS = "kdc_agent_server_address";

    /** SD 服务器地址 **/
    public static final String SD_SERVER_ADDRESS = "sd_server_address";

    /**
     * Lazily created shared instance. It is volatile so the unsynchronized read in
     * getDefaultManager sees a fully built object.
     */
    private static volatile SMManager mSMManager = null;

    /**
     * Needed for permission checks, getTappDataPath and the token-overdue broadcasts.
     */
    private Context mContext = null;

    /**
     * The delegate has the same simple name as this class, so it is written fully qualified to
     * avoid a clash.
     */
    private lte.trunk.tms.api.sm.SMManager mServiceProxy = null;

    /**
     * 构造器
     *
     * @param context
     *            上下文context
     */
    public SMManager(Context context) {
        MyLog.d("SM", "tapp.sdk.sm.SMManager init");
        mContext = context;

        // TMSCore's context is filled only when none is set, so the first context given wins and
        // later constructors never replace it. This runs before the delegate is fetched, so
        // TMSCore already holds the context (if it is non-null) by then.
        if(TMSCore.getInstance().getContext() == null){
            TMSCore.getInstance().setContext(context);
        }
        mServiceProxy = lte.trunk.tms.api.sm.SMManager.getDefaultManager();
    }

    /**
     * 返回SM预配管理器对象实例
     *
     * @return SM配置管理器对象实例
     */
    public static SMManager getDefaultManager() {
        // Double-checked locking: the outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from each building an instance. The
        // instance is built with TMSCore's current context, so a context must be set there first,
        // or mContext stays null. The constructor is public, so other instances can exist beside
        // this one.
        if (mSMManager == null) {
            synchronized (SMManager.class) {
                if (mSMManager == null) {
                    mSMManager = new SMManager(TMSCore.getInstance()
                        .getContext());
                }
            }
        }

        return mSMManager;
    }
    
    /**
     * 获取是否准备好
     *
     * @return 是否准备好
     */
    public boolean isReady() {
        return mServiceProxy.isReady();
    }

    /**
     * 用户登录
     *
     * @param uname
     *            用户名
     * @param upassword
     *            密码
     */
    public void tappLogin(String uname, String upassword, boolean autoLogin) {
    	// No result comes back through this method; autoLogin is handed to the delegate's login
    	// unchanged.
    	mServiceProxy.login(uname, upassword, autoLogin);
    }
	
    /**
     * 用户登录
     *
     * @param uname
     *            用户名
     * @param upassword
     *            密码
     * @param PttDevice
     *            Ptt标识
     */
    public void PttDevtappLogin(String uname, String upassword, boolean autoLogin,boolean PttDevice) {
        mServiceProxy.PttDevtappLogin(uname, upassword, autoLogin, PttDevice);
    }
    
    /**
     * 获取设备登录信息
     *
     * @return 用户key-value数据
     */
    public Bundle getDeviceLoginInfo(int info_id) {
        return mServiceProxy.getDeviceLoginInfo(info_id);
    }

    /**
     * 获取用户配置信息
     *
     * @return 用户key-value数据
     */
    public Bundle getUserProfile() {
        return mServiceProxy.getUserProfile();
    }

    /**
     * 获取用户登录信息
     *
     * @return 用户key-value数据
     */
    public Bundle getUserLoginInfo() {
        return mServiceProxy.getUserLoginInfo();
    }

    /**
     * 获取用户信息
     *
     * @return 用户key-value数据
     */
    public Bundle getUser() {
        return mServiceProxy.getUser();
    }

    /**
     * 获取设备Token
     *
     * @return 返回设备Token字符串
     */
    public String getDeviceAASToken() {
        return mServiceProxy.getDeviceAASToken();
    }
    
    public String getUserAASToken() {
        return mServiceProxy.getUserAASToken();
    }


    public List<String> getUserNameList() {
        return mServiceProxy.getUserNameList();
    }
    
    /**
     * 获取安全文件存储路径
     *
     * @return 返回安全文件存储路径字符串
     */
    public String getFilesMainPath() {

        // When the delegate gives null, null is returned at once and no conversion is tried.
        String isdnSec = mServiceProxy.getFilesMainPath();
        if (isdnSec == null) {
            return null;
        }
        try {
            // The raw value is converted with the stored context. If the conversion throws, the
            // exception is only logged and the unconverted value from the delegate is returned
            // instead.
            return TmsUtils.getTappDataPath(mContext, isdnSec);
        } catch (Exception e) {
            MyLog.e("SM", "AES exception" + e);
        }
        return isdnSec;

    }

    /**
     * 获取登录状态
     *
     * @return 登录状态
     */
    public int getLoginStatus() {
        // The delegate's int status is passed through unchanged; this class gives no meaning to
        // its values.
        return mServiceProxy.getLoginStatus();
    }
    
    /** 获取网络版本号 **/
    public String getNetworkVer() {
        return mServiceProxy.getNetworkVer();
    }

    /** 获取业务账号 **/
    public String getUserdn() {
        return mServiceProxy.getUserdn();
    }

    public String getUserName() {
        return mServiceProxy.getUserName();
    }

    public String getEmgCallNum() {
        return mServiceProxy.getEmgCallNum();
    }

    public String getEmgCallType() {
        return mServiceProxy.getEmgCallType();
    }

    public void tappLogout(boolean clearFlag) {
        mServiceProxy.logout(clearFlag);
    }

    public void tappModifyPassword(String upassword, String new_upassword) {
        mServiceProxy.modifyPassword(upassword, new_upassword);

    }

    public String queryAAServerIP() {
        return mServiceProxy.queryAAServerIP();
    }

    public boolean setAAServerIP(String aasserverip) {
        return mServiceProxy.setAAServerIP(aasserverip);
    }

    public int querySystemNotification() {
        // The permission check runs before the delegate is called. What happens when the
        // permission is missing is decided inside TmsUtils.checkPermission; setSystemNotification,
        // setAutoLogin, queryAutoLogin and queryEncyptStatus follow the same order.
        smPermissionProcess("querySystemNotification",
            "lte.trunk.permission.SECURITY_MANAGER");
        return mServiceProxy.querySystemNotification();
    }

    public boolean setSystemNotification(int systemNotification) {
        smPermissionProcess("setSystemNotification",
            "lte.trunk.permission.SECURITY_MANAGER");
        return mServiceProxy.setSystemNotification(systemNotification);

    }

    public boolean setAutoLogin(boolean isAutoLogin) {
        smPermissionProcess("setAutoLogin",
            "lte.trunk.permission.SECURITY_MANAGER");
        return mServiceProxy.setAutoLogin(isAutoLogin);
    }

    public boolean queryAutoLogin() {
        smPermissionProcess("queryAutoLogin",
            "lte.trunk.permission.SECURITY_MANAGER");
        return mServiceProxy.queryAutoLogin();
    }

    public int queryEncyptStatus() {
        smPermissionProcess("queryEncyptStatus",
            "lte.trunk.permission.SECURITY_MANAGER");
        return mServiceProxy.queryEncyptStatus();
    }

    public boolean isFirstLogin(String uname) {
        return mServiceProxy.isFirstLogin(uname);
    }

    public void sendUserTokenOverdue() {
        smPermissionProcess("sendUserTokenOverdue",
            "lte.trunk.permission.SECURITY_MANAGER");
        // Builds the TOKEN_OVERDUE broadcast with the current user token (null if the delegate
        // returns null) and AASTokenType "1". Passing the permission to sendBroadcast limits
        // delivery to receivers that hold SECURITY_MANAGER.
        Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");
        String aasTOKEN = getUserAASToken();
        intent.putExtra("AAS_TOKEN", aasTOKEN);
        intent.putExtra("AASTokenType", "1");
        this.mContext.sendBroadcast(intent,
            "lte.trunk.permission.SECURITY_MANAGER");

    }

    public void sendDeviceTokenOverdue() {
        smPermissionProcess("sendDeviceTokenOverdue",
            "lte.trunk.permission.SECURITY_MANAGER");
        // Same as sendUserTokenOverdue except that it takes the device token from
        // getDeviceAASToken and sets AASTokenType to "0".
        Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");
        String aasTOKEN = getDeviceAASToken();
        intent.putExtra("AAS_TOKEN", aasTOKEN);
        intent.putExtra("AASTokenType", "0");
        this.mContext.sendBroadcast(intent,
            "lte.trunk.permission.SECURITY_MANAGER");
    }

    public List<String> getAAServerList() {
        return mServiceProxy.getAAServerList();
    }

    /**
     * The two arguments are handed to TmsUtils.checkPermission in swapped order: permission first,
     * then the function name used as a label.
     */
    private void smPermissionProcess(String FUNCNAME, String PERMISSION) {
        TmsUtils.checkPermission(mContext, PERMISSION, FUNCNAME);
    }

    public boolean isAutoLogin(String userISDN) {
        return mServiceProxy.isAutoLogin(userISDN);
    }
    public boolean smoothUserInfoInDb2SM(Bundle userInfo) {
        return mServiceProxy.smoothUserInfoInDb2SM(userInfo);
    }

    public boolean updateAutoLoginState(boolean cancelAutologin) {
        return mServiceProxy.updateAutoLoginState(cancelAutologin);
    }

    public boolean checkPassword(String userISDN, String password) {
        return mServiceProxy.checkPassword(userISDN, password);
    }

    public String getMcpttClientId() {
        return mServiceProxy.getMcpttClientId();
    }

    public String getUserRspValue(String key){
        return mServiceProxy.getUserRspValue(key);
    }

    public boolean allowLogout(){
        return mServiceProxy.allowLogout();
    }

    public void setAgreeDevicePolicyTime(String time){
        mServiceProxy.setAgreeDevicePolicyTime(time);
    }

    public String getUserIsdnOrUserName(String info){
        return mServiceProxy.getUserIsdnOrUserName(info);
    }
    public boolean isCcmdTokenLogin(){
        return mServiceProxy.isCcmdTokenLogin();
    }
}
