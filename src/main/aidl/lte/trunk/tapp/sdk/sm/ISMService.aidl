package lte.trunk.tapp.sdk.sm;

import android.os.Bundle;

/**
 * The terminal's own user and device login service (action lte.trunk.action.SM_SERVICE), as
 * SMServiceProxy calls it.
 */
interface ISMService
{
    boolean setAAServerIP(String aasserverip);

    String queryAAServerIP();

    List<String> getAAServerList();

    String getNetworkVer();

    String getDeviceAASToken();

    Bundle getDeviceLoginInfo(int info_id);

    void PttDevtappLogin(String uname, String upassword, boolean autoLogin, boolean PttDevice);

    void tappLogin(String uname, String upassword, boolean autoLogin);

    void tappLogout(boolean clearFlag);

    void tappModifyPassword(String upassword, String new_upassword);

    Bundle getUserProfile();

    Bundle getUserLoginInfo();

    Bundle getUser();

    String getUserAASToken();

    List<String> getUserNameList();

    String getFilesMainPath();

    int getLoginStatus();

    String getUserdn();

    boolean isReady();

    boolean isFirstLogin(String uname);

    boolean isAutoLogin(String userISDN);

    boolean smoothUserInfoInDb2SM(in Bundle userInfo);

    boolean updateAutoLoginState(boolean cancelAutologin);

    boolean checkPassword(String userISDN, String password);

    String getUserName();

    String getMcpttClientId();

    String getUserRspValue(String key);

    boolean allowLogout();

    boolean isCcmdTokenLogin();
}
