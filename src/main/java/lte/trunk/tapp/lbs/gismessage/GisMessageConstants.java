/*
 * Shared constants for the GIS messaging code. They cover sendMsg results, names and delay for the
 * logout report, configuration keys, network mode codes, and handler message codes.
 */
package lte.trunk.tapp.lbs.gismessage;

public class GisMessageConstants {

    // return value of sendMsg
    public static final int NOT_SENT = -1;
    /**
     * sendMsg results are compared against these values: 0 means sent and -1 means not sent.
     */
    public static final int HAS_SENT = 0;

    public static final String ACTION_LBS_REPORT_LOGOUT = "ACTION_LBS_REPORT_LOGOUT";
    public static final String HAS_SENT_LOGOUT = "HAS_SENT_LOGOUT";
    /**
     * The logout report delay, 3000 milliseconds.
     */
    public static final long DELAY_FOR_GIS_LOGOUT_REPORT = 3 * 1000L;
    public static final String BUNDLE_KEY_PACKAGEID = "packageId";
    public static final String BUNDLE_KEY_TIME = "time";

    public static final String GIS_CFG = "GISCFG";
    public static final String GIS_SWITCH = "GISRptSwt";
    public static final String GIS_PERIOD = "GISRptPrd";
    public static final String GIS_DISTANCE = "GISRptDis";
    public static final String GIS_EVENT = "GISEvt";
    public static final String GIS_ISDN = "ISDN";

    /**
     * The mode codes are 0, 1 and 2, the same values LbsRouterAdapter defines privately for
     * choosing a router.
     */
    public static final int WITEN_MODE = 0;

    public static final int NAS_MODE = WITEN_MODE + 1;

    public static final int SIP_MODE = WITEN_MODE + 2;

    /** 登录成功 */
    public static final int WHAT_TAPP_LOGIN_SUCC = 1000;

    /** 注销 */
    public static final int WHAT_TAPP_LOGINOUT = 1001;

    /** 触发lbs 定时器expire 事件Id **/
    public static final int WHAT_SEND_LBS_TIMER_TIMEOUT = 1002;

    public static final int WHAT_XMPP_NEED_CONNECT = 1007;

    public static final int WHAT_XMPP_NEED_DISCONNECT = 1010;

    public static final int WHAT_XMPP_NEED_RESETUSER = 1009;

    /** SMNAME变更 **/
    public static final int WHAT_SMNAME_CHANGE = 1011;

    public static final int WHAT_REQUERY_EAPPVERSION = 1013;

    public static final int WHAT_RESET_XMPP_CONNECTION_ID = 1014;

}
