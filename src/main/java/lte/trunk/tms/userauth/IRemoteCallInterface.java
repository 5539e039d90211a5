package lte.trunk.tms.userauth;

import android.os.Bundle;

public interface IRemoteCallInterface {
    /**
     * 关机处理
     */
    void handleShutDown();

    public boolean isAutoLogin(String userName);

    /**
     * 远程调用手动登录接口
     * 
     * @param name 用户名
     * @param password 密码
     * @param isAutoLogin 是否自动登录
     * @param loginMode 登录模式
     */
    void handleManualLogin(String name, String password, boolean isAutoLogin, int loginMode);

    public boolean updateAutoLoginState(boolean isAuto);

    public Bundle getUser();

    public String getUserName();

    public String getCurrUserPassword();

    public String getUserRspValue(String key);

    /**
     * 修改密码
     * 
     * @param oldPsw 旧密码
     * @param newPsw 新密码
     */
    void handleModifyPassword(String oldPsw, String newPsw);

    String getUserdn();

    public Bundle getUserLoginInfo();

    public String getUserAccessToken();

    void handleLogout(boolean waitFlag);

    String getBtruncCountryCode();

    String getBtruncUserdn();
    /**
     * 外部业务直推消息到userauth，用于抛出到ccmd模块
     * @param action   外部业务定义消息的action
     * @param data     外部业务定义消息的内容
     */
    void notifyCcmdPushMessage(String action, Bundle data);

}
