/*
 * Holds one device authentication reply: a result code, the server addresses, the token, the
 * network version and the default-login data, all in public mutable fields that callers fill in.
 * toString prints the code and masks the addresses and default user number with
 * SensitiveInfo.toSafeText; aasToken is left out.
 */
package lte.trunk.tms.userauth;

import lte.trunk.tms.common.utils.SensitiveInfo;

public class AacResponse {

    /**
     * 成功
     **/
    public static final int SUCCESS = 0;

    // 单站模式返回值
    public static final int SINGLE_STATION = 1;

    /**
     * aac返回超时
     **/
    public static final int OVERTIME = 2;

    /**
     * 设备鉴权失败
     **/
    public static final int DEVICE_AUTH_FAIL = 3;

    /**
     * GIS鉴权失败
     **/
    public static final int GIS_AUTH = 5;

    public static final int NOT_SUPPORT = 4;

    public static final int UNKNOWN = -1;

    public static final int RESET = -2;

    /**
     * TDDevUserLogin writes this into result when an MDM unlock broadcast arrives.
     */
    public static final int DEVICE_UNLOCKED = -3;

    /**
     * Initial value of result, so "no reply yet" differs from every reply code, UNKNOWN included.
     */
    public static final int NOT_INIT = -100;

    /**
     * 结果取值，默认是未初始化
     **/
    public int result = NOT_INIT;

    /**
     * AAS地址
     **/
    public String aasServer;

    /**
     * 终端接收到的aacresult中的token，后续认证使用
     **/
    public String aasToken;

    /**
     * CCMD地址
     **/
    public String ccmdServer;

    /**
     * 网络版本,采用主版本.次版本的字符串标识
     */
    public String networkVersion;
    
    /**
     * 默认登陆开关
     */
    public boolean defaultSwitch;

    /** 用于存储默认登录用户号码 */
    public String defaultUserISDN;

    /** 存储消息推送的地址 */
    public String pushServer;

    @Override
    public String toString() {
        // networkVersion and defaultSwitch are printed unmasked.
        return "AacResponse{" + "(" + result + ")" + ":(" + SensitiveInfo.toSafeText(aasServer) + ")" + ":("
                + SensitiveInfo.toSafeText(ccmdServer) + ")" + ":(" + networkVersion + ")" + ":(" + defaultSwitch + ")"
                + ":(" + SensitiveInfo.toSafeText(defaultUserISDN) + ")" + ":(" + SensitiveInfo.toSafeText(pushServer)
                + ")}";
    }

}
