package lte.trunk.tms.api.sm;

import android.os.Bundle;

interface IUserAuthService {
    void PttDevtappLogin(String uname, String upassword, boolean autoLogin, boolean PttDevice);
    void login(String uname, String upassword, boolean autoLogin);
    void logout(boolean clearFlag);
    void modifyPassword(String upassword, String newUpassword);
    Bundle getUserProfile();
    Bundle getUserLoginInfo();
    Bundle getUser();
    String getUserAASToken();
    String getCcmdToken();
    List<String> getUserNameList();
    String getFilesMainPath();
    int getLoginStatus();
    String getUserdn();
    boolean isReady();
    boolean isFirstLogin(String uname);
    boolean isAutoLogin(String userISDN);
    boolean smoothUserInfoInDb2SM(in Bundle userInfo);
    boolean updateAutoLoginState(boolean autoLogin);
    boolean checkPassword(String userISDN, String password);
    String getUserName();
    String getMcpttClientId();
    String getUserRspValue(String key);
    boolean allowLogout();
    String getBtruncUserdn();
    String getBtruncCountryCode();
    void setAgreeDevicePolicyTime(String time);
    String getUserIsdnOrUserName(String username);
    boolean isCcmdTokenLogin();
}
