/*
 * Contract for the account and authentication backend that SMManager delegates to; SMManager's
 * constructor assigns either SMServiceProxy or TmsSupportApiProxy to it. It covers AAS server
 * selection, device and user login, passwords, tokens, profiles, readiness checks and the SM
 * data-center binder.
 */
package lte.trunk.tms.api.sm;

import android.os.Bundle;

import java.util.List;

public interface IAuthApiProxy {

    List<String> getAAServerList();

    String getUserName();

    void PttDevtappLogin(String uname, String upassword, boolean autoLogin, boolean PttDevice);

    void login(String uname, String upassword, boolean autoLogin);

    void logout(boolean clearFlag);

    void modifyPassword(String upassword, String newUpassword);

    boolean isFirstLogin(String uname);

    boolean smoothUserInfoInDb2SM(Bundle userInfo);

    Bundle getUserProfile();

    List<String> getUserNameList();

    int getLoginStatus();

    Bundle getUser();

    String getDeviceAASToken();

    String getUserAASToken();

    String getCcmdToken();

    Bundle getDeviceLoginInfo(int info_id);

    String getDeviceRspValue(String key);

    String getNetworkVer();

    Bundle getUserLoginInfo();

    String getUserdn();

    boolean checkPassword(String userISDN, String password);

    boolean updateAutoLoginState(boolean autoLogin);

    boolean isAutoLogin(String userISDN);

    boolean isReady();

    String getMcpttClientId();

    String getUserIsdnOrUserName(String username);

    boolean isCcmdTokenLogin();

    String getBtruncUserdn();

    String getBtruncCountryCode();

    String getFilesMainPath();

    String getUserRspValue(String key);

    /**
     * May yield null; SMManager.getSMDataCenterBinder then wraps null instead of caching a proxy.
     */
    IDataCenterBinder getSMDataCenterBinder();

    String getCcmdver();

    String queryAAServerIP();

    boolean setAAServerIP(String aasserverip);

    boolean allowLogout();

    void setAgreeDevicePolicyTime(String time);

    boolean isDevReady();
}
