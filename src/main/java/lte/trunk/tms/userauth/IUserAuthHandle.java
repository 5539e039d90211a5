/*
 * Declares the operations a login handler must supply: starting and finishing device, online,
 * local or fake logins; reacting to network disconnect, connect and resume; and building the URI,
 * URL params and headers for a request from a given destination code. It also covers consuming the
 * server replies for login, token update, logout, password change and MCX auth and token requests,
 * plus kick-out, retry and managing stored users.
 */
package lte.trunk.tms.userauth;

import android.content.Intent;

import java.util.Map;

public interface IUserAuthHandle {

    /**
     * 开始用户登录
     */
    void userLoginStart(int i);

    void handleDeviceLoginResult(Intent intent);

    void prepareUserInfoForLogin();

    void onlineLoginDone();

    void fakeUserLogin(int mode);

    void localLoginDone();

    /**
     * network disconnected
     */
    void handleNetDisconnect();
    /**
     * network connected
     */
    void handleNetConnect();

    /**
     * 处理断线重连
     */
    void handleNetResume();

    /**
     * 用户刷新Mcx相关的token信息
     */
    void handleRefreshToken();

    //根据所请求接口的参数与发送者信息，封装的接口消息请求地址
    String getHttpServerUri(int fromDestination);

    // 获取对应编解码模块携带给服务器的URL PARAMS
    Map<String, String> getHttpParams(int fromDestination);

    // 获取对应编解码模块携带给服务器的HEADERS
    Map<String, String> getHttpHeaders(int fromDestination);

    /**
     * Each response method takes the whole reply as one String; parsing it is left to the
     * implementation.
     */
    void responseUserLogin(String response);

    void responseTokenUpdate(String response);

    void responseLogout(String response);

    void responseModifyPassword(String response);

    void responseMcxUserAuthRequest(String response);

    void handleKickout(String reason);

    void logoutIfExist(boolean flag);

    void responseMcxTokenRequest(String response);

    void responseMcxAuthRequest(String response);

    void responseMcxTokenUpdate(String response);

    void handleRetry(int responseStr);

    void listenTun();

    void localLoginLatestUser();

    boolean isUserLimitReached();

    void deleteUserIfLimitReached();

    void changeDefaultAccount(String usn);

    String getValidUserForAuth();

    void setPreUserInfoForAuth(String usn);

    void logoutSuccProcess();

    void deleteDirtyUser(String usn);

    void responseUserServer(String response);

    void onDestroy();
}
