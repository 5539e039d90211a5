/*
 * Implements IAuthApiProxy by calling the remote ISMService over Binder, reaching it through a
 * TmsIBinderAgent built from the SM service action and the tapp start-service action. The
 * remote-backed methods share one pattern. Each fetches the binder through getSMService and
 * returns a fixed fallback (null, false, 2, or nothing for void calls) when the binder is absent.
 * Otherwise it makes the call and turns any exception into that same fallback after printing the
 * stack trace. No ISMService reference is kept in this class; it is looked up again on every call.
 * Some interface methods never contact the service and only return a constant or do nothing.
 */
package lte.trunk.tapp.sdk.sm;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import lte.trunk.tms.api.TmsIBinderAgent;
import lte.trunk.tms.api.sm.IAuthApiProxy;
import lte.trunk.tms.api.sm.IDataCenterBinder;

public class SMServiceProxy implements IAuthApiProxy {

    /** 进程通信代理 **/
    private TmsIBinderAgent mIBinderAgent = null;

    /** action **/
    private String ACTION_SM_SERVICE = "lte.trunk.action.SM_SERVICE";

    private String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";

    private final Context mContext;
    public SMServiceProxy(Context context) {

        mContext = context;
        // The SM service action is passed first and the start-service action second.
        mIBinderAgent = new TmsIBinderAgent(context,
            ACTION_SM_SERVICE, ACTION_START_SERVICE_TAPP);
    }

    /**
     * Returns null and logs an error when the agent has no binder, so every caller checks for null
     * before use. asInterface wraps the raw IBinder in the standard AIDL stub proxy for
     * ISMService.
     */
    private ISMService getSMService() {
        ISMService SMService = null;

        IBinder remote = mIBinderAgent.getService();
        if (remote != null) {
            SMService = ISMService.Stub.asInterface(remote);
        } else {
            Log.e("SM", "getSMService return null!");
        }

        return SMService;
    }

    /**
     * A false result covers an absent service, a thrown exception and a false answer from the
     * service alike.
     */
    public boolean setAAServerIP(String aasserverip) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return false;
        }

        try {
            return SMService.setAAServerIP(aasserverip);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Null covers an absent service, a thrown exception and a null answer from the service, so
     * callers cannot tell these cases apart.
     */
    public String queryAAServerIP() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.queryAAServerIP();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public List<String> getAAServerList() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getAAServerList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    
    /** 获取网络版本号 **/
    public String getNetworkVer() {
        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getNetworkVer();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDeviceAASToken() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getDeviceAASToken();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * info_id is sent to the service unchanged; null is returned on any failure.
     */
    public Bundle getDeviceLoginInfo(int info_id) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getDeviceLoginInfo(info_id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Answers null without contacting the service. getCcmdver, getCcmdToken, getBtruncUserdn,
     * getBtruncCountryCode and getUserIsdnOrUserName do the same.
     */
    public String getDeviceRspValue(String key) {
        return null;
    }

    public String getCcmdver(){
        return null;
    }

    /**
     * Void calls just return when the service is absent, so the request is never sent and the only
     * trace is getSMService's log line. An exception from the remote call is printed and
     * swallowed.
     */
    public void PttDevtappLogin(String uname, String upassword, boolean autoLogin,boolean PttDevice) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return;
        }

        try {
            SMService.PttDevtappLogin(uname, upassword, autoLogin, PttDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The interface's login maps onto the remote tappLogin; logout and modifyPassword likewise map
     * to tappLogout and tappModifyPassword.
     */
    public void login(String uname, String upassword, boolean autoLogin) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return;
        }

        try {
            SMService.tappLogin(uname, upassword, autoLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logout(boolean clearFlag) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return;
        }

        try {
            SMService.tappLogout(clearFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void modifyPassword(String upassword, String new_upassword) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return;
        }

        try {
            SMService.tappModifyPassword(upassword, new_upassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Bundle getUserProfile() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getUserProfile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public Bundle getUserLoginInfo() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getUserLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public Bundle getUser() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getUser();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public String getUserAASToken() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getUserAASToken();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public String getCcmdToken() {

        return null;
    }

    public List<String> getUserNameList() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getUserNameList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the service's raw value; any conversion into a local path is left to the caller.
     */
    public String getFilesMainPath() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getFilesMainPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns 2 both when the service is absent and when the call throws. Only the exception path
     * also logs at info level before printing the stack trace.
     */
    public int getLoginStatus() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return 2;
        }

        try {
            return SMService.getLoginStatus();
        } catch (Exception e) {
            Log.i("SM", "getLoginStatus exception !");
            e.printStackTrace();
            return 2;
        }

    }
    
    public String getUserdn() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return null;
        }

        try {
            return SMService.getUserdn();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * False also when the binder cannot be obtained or the call throws, so a false result does not
     * show whether the service was reached.
     */
    public boolean isReady() {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return false;
        }

        try {
            return SMService.isReady();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public boolean isFirstLogin(String uname) {

        ISMService SMService = getSMService();

        if (SMService == null) {

            return false;
        }

        try {
            return SMService.isFirstLogin(uname);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public String getBtruncUserdn(){
        return null;
    }

    public String getBtruncCountryCode(){
        return null;
    }

    public boolean isAutoLogin(String userISDN) {
        ISMService SMService = getSMService();
        if (SMService == null) {
            return false;
        }
        try {
            return SMService.isAutoLogin(userISDN);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The Bundle is sent across the binder as given; false covers absent service, exception or a
     * false answer.
     */
    public boolean smoothUserInfoInDb2SM(Bundle userInfo) {
        ISMService SMService = getSMService();
        if (SMService == null) {
            return false;
        }
        try {
            return SMService.smoothUserInfoInDb2SM(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateAutoLoginState(boolean cancelAutologin) {
        ISMService SMService = getSMService();
        if (SMService == null) {
            return false;
        }
        try {
            return SMService.updateAutoLoginState(cancelAutologin);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both arguments go to the service unchanged; false is returned whenever the check cannot be
     * made.
     */
    public boolean checkPassword(String userISDN, String password){
        ISMService SMService = getSMService();
        if (SMService == null) {
            return false;
        }
        try {
            return SMService.checkPassword(userISDN, password);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getUserName(){

        ISMService SMService = getSMService();
        if (SMService == null) {
            return null;
        }
        try {
            return SMService.getUserName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMcpttClientId(){

        ISMService SMService = getSMService();
        if (SMService == null) {
            return null;
        }
        try {
            return SMService.getMcpttClientId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The service is looked up before the key is tested. A null or empty key still causes a binder
     * fetch but never the remote call, and yields null.
     */
    public String getUserRspValue(String key){
        ISMService SMService = getSMService();
        if (SMService == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return SMService.getUserRspValue(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing; the time passed in is discarded.
     */
    @Override
    public void setAgreeDevicePolicyTime(String time) {
    }

    public boolean allowLogout(){
        ISMService SMService = getSMService();
        if (SMService == null) {
            return false;
        }
        try {
            return SMService.allowLogout();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getUserIsdnOrUserName(String info){
        return null;
    }
    public boolean isCcmdTokenLogin(){
        ISMService SMService = getSMService();
        if (SMService == null) {
            return false;
        }
        try {
            return SMService.isCcmdTokenLogin();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Returns null; this proxy offers no data-center binder.
	 */
	@Override
	public IDataCenterBinder getSMDataCenterBinder() {
		return null;
	}

	@Override
	public boolean isDevReady() {
		return true;
	}
}
