/*
 * Gathers the SM module's shared constants. They include the key names read from server replies,
 * three-digit result and error codes held as strings, int ids for message fields and events,
 * Android broadcast action and permission names, HTTP paths and headers, and timing values. There
 * are no methods and no mutable state. Every member is a static final primitive or String literal,
 * so Java inlines each one into the classes that read it, and a changed value only takes effect
 * once those classes are recompiled. Several numbers and strings repeat across groups, so a value
 * alone does not always say which constant was meant.
 */
package lte.trunk.tms.api.sm;

/**
 * Holds only static final fields and one nested static class, with no methods, so nothing here
 * depends on initialisation order or instance state.
 */
public class SmConstants
{
    public static final String TAG = "SM";
    
    public static final String USER_NAME = "USER_NAME";

    /**
     * String keys are case-sensitive: this value is lower case while USER_NAME's value is upper
     * case, so lookups should go through the constant rather than a retyped literal.
     */
    public static final String USER_PASSWORD = "user_password";

    public static final String SIP_PASSWORD = "sip_password";

    /**
     * The token kind is a string, "0" for device and "1" for user, so it is compared as text and
     * the int 0 will not match it.
     */
    public static final String Device_Token = "0";

    public static final String User_Token = "1";

    /**
     * Int field id in the run that includes AAS_TOKEN 1, PUSH_SERVER 3 and the other *_SERVER
     * ints; RESPONSE_TOKEN_EFFECT_TIME is the matching string key.
     */
    public static final int TOKEN_EFFECT_TIME = 2;
    
    /**
     * Value 23 equals TD_PROFILE_UPDATE, so both cannot be case labels in one switch.
     */
    public static final int SIP_QOS = 23;

    public static final String RESPONSE_ISDN = "ISDN";

    /**
     * Compared as text: "000" differs from RELEASE_SUCCESS "0", though Integer.parseInt would turn
     * both into 0.
     */
    public static final String RESPONSE_SUCCESS = "000";

    /**
     * Same digits as HTTP 301 Moved Permanently, but here it is a plain string code matched with
     * equals.
     */
    public static final String USER_REDIRECT = "301";

    /**
     * RetCode and Message are key names for the return code and its text in a reply, and they are
     * matched with exact case.
     */
    public static final String RESPONSE_RETCODE = "RetCode";

    public static final String RESPONSE_MESSAGE = "Message";

    public static final String RESPONSE_USERID = "USERID";

    /**
     * Same text "NewVersion" as RESPONSE_NET_NEW_VERSION, so a reply field under that key cannot
     * tell the two apart.
     */
    public static final String RESPONSE_NEW_VER = "NewVersion";

    public static final String RESPONSE_VERSION = "Version";

    /**
     * Same digits as HTTP 304 Not Modified, which pairs with the If-Modified-Since and
     * Last-Modified header names further down.
     */
    public static final String RESPONSE_NO_UPDATE = "304";

    public static final String RELEASE_SUCCESS = "0";

    /**
     * The field ids AAS_TOKEN 1 through SIP_QOS 23 (OTA_SERVER, LOG_SERVER, PUSH_SERVER and the
     * rest) hold pairwise distinct values, so one switch can hold them all as cases.
     */
    public static final int OTA_SERVER = 5;
    public static final int LOG_SERVER = 7;
    public static final String RESPONSE_CCMD_VER = "CUDCVersion";
    public static final String RESPONSE_NET_NEW_VERSION = "NewVersion";
    /**
     * Same text "AlarmServer" as RESPONSE_ALARM_SERVER.
     */
    public static final String RESPONSE_ALM_SERVER = "AlarmServer";

    public static final int PUSH_SERVER = 3;
    public static final int ALM_SERVER = 8;
    public static final int APPWHITELIST_SERVER = 9;
    public static final int DEF_ISDN = 10;
    public static final int CFG_SERVER = 6;
    public static final int DEF_SWITCH = 11;
    public static final int CLIENT_IP = 12;
    /**
     * Login outcome ids 6 to 11 overlap the field ids CFG_SERVER through DEF_SWITCH (6 to 11), so
     * which meaning applies depends on which handler reads the number.
     */
    public static final int Device_Login_Success = 6;
    public static final int Device_Login_TimeOut = 7;
    public static final int Device_Login_Fail = 8;
    public static final int User_Login_Success = 9;
    public static final int User_Login_TimeOut = 10;
    public static final int User_Login_Fail = 11;
    /**
     * Device_Token_Overdue and PN_AAS are both 13, while User_Token_Overdue is 12, so value order
     * does not follow the device-then-user order of the login ids above.
     */
    public static final int Device_Token_Overdue = 13;
    public static final int PN_AAS = 13;
    public static final int User_Token_Overdue = 12;

    public static final int EXTERNS = 14;
    /**
     * Shares 14 with EXTERNS just above, so both cannot be case labels in one switch.
     */
    public static final int Token_Overdue = 14;
    /**
     * Equals PROFILE_SUCCESS (17). The lines below repeat the pattern: NTP_SERVER with
     * USER_LOGIN_OFFLINE_SUCCESS (18), and CARD_STATE with NET_NEW_VERSION (19).
     */
    public static final int DEV_ALAIS_NAME = 17;
    public static final int Del_User_Data = 15;
    public static final int NOTITY_RELOGIN = 16;
    public static final int PROFILE_SUCCESS = 17;
    public static final int NTP_SERVER = 18;
    public static final int CARD_STATE = 19;
    /**
     * 20 is also CCMD_SERVER's value.
     */
    public static final int ENCYPT_STAT = 20;

    public static final int USER_LOGIN_OFFLINE_SUCCESS = 18;

    public static final int NET_NEW_VERSION = 19;

    public static final String UNSAFE_SWITCH_STATUS = "STATUS";

    /**
     * Values 0 and 1 are also used by GROUP_DATA_CHANGE, LOGIN_SUCCESS, LOGIN_OFFLINE and others,
     * so the number alone does not say which of them is meant.
     */
    public static final int Data_Center_Available = 0;

    public static final int Notify_Shutdown = 1;

    //for LOGIN_MODE
    public static final String LOGIN_MODE = "loginMode";

    //for Clear User Data
    public static final String IsNewUser = "isNewUser";

    /**
     * CLEARDATA and IsNewUser are key names, separate from the broadcast action
     * ACTION_CLEAR_USER_DATA.
     */
    public static final String CLEARDATA = "clearData";

    /**
     * Same text "network_version" as LaunchLoginUIParam.NETWORK_VERSION.
     */
    public static final String NETWORK_VER = "network_version";

    public static final String SHUTDOWN_LOGOUT = "shutdownLogout";

    /**
     * Three-digit code in the 2xx range, next to ILLEGAL_USER "201" and the kick codes "220",
     * "225" and "226".
     */
    public static final String CLEAR_USER_DATA = "222";

    /**
     * Shares 15 with Del_User_Data. The LOGIN_* results below run 0 to 5.
     */
    public static final int LOGIN_RESULT = 15;

    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 0;

    /**
     * 当前处于离线模式
     */
    public static final int LOGIN_OFFLINE = 1;

    /**
     * 登录超时
     **/
    public static final int LOGIN_TIMEOUT = 2;

    /**
     * 未知的登录错误
     */
    public static final int LOGIN_FAIL = 3;

    /**
     * 网络类型不支持
     */
    public static final int LOGIN_NET_NOT_SUPPORT = 4;

    /**
     * 认证插件内部异常
     */
    public static final int LOGIN_INNER_ERROR = 5;

    /**
     * 服务器连接正常
     */
    public static final int Connect_Network = 0x02;

    /**
     * 服务器连接失败
     */
    public static final int Disconnect_Network = 0x03;

    /**
     * A double, so multiplying an int by it yields a double. For example, 0.75 * 2000 gives
     * 1500.0, which needs a cast back to int or long before use as a count or delay.
     */
    public static final double RATIO_IN_ADVANCE = 0.75;

    public static final int MAX_USERS_NUM = 20;

    /**
     * Login progress runs 0, 1, 2, from not logged in to success. An int field left at its default
     * 0 reads as not logged in.
     */
    public static final int LoginStatus_isnotlogin = 0;

    public static final int LoginStatus_islogining = 1;

    public static final int LoginStatus_loginsuccess = 2;

    /**
     * Service states run 0 to 4. STATE_SERVICE_OK is 0, so an unset int field reads as OK.
     */
    public static final int STATE_SERVICE_OK = 0;

    public static final int STATE_SERVICE_INVALID = 1;

    public static final int STATE_EMERGENCY_CALL = 2;

    public static final int STATE_FLIGHT_MODE = 3;

    public static final int STATE_LOCAL_DISCONNECT = 4;

    /**
     * The TD_ ids 21 to 24 continue past ENCYPT_STAT 20 but share values with INIT_UECFG_SERVER
     * 21, FORBIDEN_USERLOGIN 22 and SIP_QOS 23.
     */
    public static final int TD_UNSAFE_ON = 21;

    public static final int TD_UNSAFE_OFF = 22;

    public static final int TD_PROFILE_UPDATE = 23;

    public static final int TD_DEL_DATA = 24;

    /**
     * Error codes are three-digit strings compared with equals. "107" sits among the login codes
     * "100" to "114" below, which are declared out of numeric order ("106" before "105").
     */
    public static final String DEVICE_FAIL = "107";

    public static final String LOGIN_WRONGAASTOKEN_OVERDUE = "100";

    public static final String LOGIN_WRONGUSER_OR_PWD = "101";

    public static final String LOGIN_CANNOT = "102";

    public static final String LOGIN_LOCK = "103";

    public static final String FORCE_MODPWD = "104";

    public static final String MDC_MODPWD = "106";

    public static final String NETWORK_ERR = "105";

    public static final String REGISTER_FAIL = "108";

    public static final String KICK_OUT = "109";

    public static final String LOCK_KICK_OUT = "110";

    public static final String LOAD_USER_FAIL = "111";

    public static final String UNSAFE_OFF = "112";

    // 登录时密码卡未认证,(弹UI框)
    public static final String LOGIN_ENCRYPTION_CARD_NOT_AUTH = "113";

    public static final String LOGIN_ENCRYPTION_CARD_NOT_AUTH_WITHOUT_UI = "114";

    /**
     * The deletion kick codes "225" and "226" line up with KICK_OUT_TYPE_USER_DELETE "4" and
     * KICK_OUT_TYPE_DEVICE_DELETE "5" by name only; no mapping between them is held here.
     */
    public static final String DELETE_KICK_USER_DELETE = "225";

    public static final String DELETE_KICK_DEVICE_DELETE = "226";

    public static final String LOCK_KICK_CANOT_LOGIN = "220";

    public static final String ILLEGAL_USER = "201";

    public static final String MODPWD_FAIL = "202";

    public static final String ILLEGAL_PWD = "203";

    public static final String OLD_PWD_ILLEGAL = "205";

    /**
     * Both this and OLD_PWD_ILLEGAL are "205", so a reply carrying "205" matches both, and a
     * string switch cannot list both as cases.
     */
    public static final String IMEI_IMSI_BIND_ILLEGAL = "205";

    public static final String USER_NOT_LOGIN = "204";

    public static final String MANUAL_LOCK_DEV = "206";

    public static final String MANUAL_LOCK_USER = "207";

    public static final String TOKEN_REFRESH_LOCK = "208";
    
    public static final String IMSI_UNBIND = "221";

    public static final String DEFAULT_PW_ERR = "302";

    /**
     * Both this and IMSI_UNBIND are "221".
     */
    public static final String IMSI_NOT_BIND_IN_3GPP = "221";

    /**
     * A text label rather than a numeric code, and different from KICK_OUT_TYPE_UNKOEN_REASON "6".
     */
    public static final String UNKOWN_KICK_OUT = "unknown_kick_out_type";

    /**
     * Leading zeros matter here as with RESPONSE_SUCCESS: "001" does not equal "1".
     */
    public static final String LOGIN_INTERNAL_FAULT = "001";

    /**
     * The key "kickOutType" starts lower case, while PUB_KICK_OUT and
     * LaunchLoginUIParam.KICKOUT_TYPE use "KickOutType"; the two spellings are different keys.
     */
    public static final String KICK_OUT_TYPE = "kickOutType";

    /**
     * Kick-out types run "0" to "6". As strings they sort correctly only while they stay
     * single-digit, since "10" sorts before "2".
     */
    public static final String KICK_OUT_TYPE_LOGIN = "0";

    public static final String KICK_OUT_TYPE_MOD = "1";

    public static final String KICK_OUT_TYPE_LOCK = "2";

    public static final String KICK_OUT_TYPE_CANOT_LOGIN = "3";

    public static final String KICK_OUT_TYPE_USER_DELETE = "4";

    public static final String KICK_OUT_TYPE_DEVICE_DELETE = "5";

    public static final String KICK_OUT_TYPE_UNKOEN_REASON = "6";

    /**
     * Device status is a plain boolean, authorized true and unauthorized false, unlike the five
     * int user states below.
     */
    public static final boolean DeviceStatus_authorized = true;

    public static final boolean DeviceStatus_unauthorized = false;

    /**
     * User states run 0 to 4. UserStatus_OnLine is 0, so an unset int field reads as online rather
     * than unknown (3).
     */
    public final static int UserStatus_OnLine = 0;

    public final static int UserStatus_OffLine = 1;

    public final static int UserStatus_unauthorized = 2;

    public final static int UserStatus_unKnown = 3;

    public final static int UserStatus_GisAuth = 4;

    /**
     * Policy 0 is complex and 1 is simple, so a default int selects the complex policy.
     */
    public static final int VAL_PWD_POLICY_COMPLEX = 0;

    public static final int VAL_PWD_POLICY_SIMPLE = 1;

    /**
     * Android matches permission names as exact strings, so a differently spelled name counts as
     * not holding the permission.
     */
    public static final String PERMISSION_SM = "lte.trunk.permission.SECURITY_MANAGER";

    public static final String PERMISSION_SEND_BROADCAST = "lte.trunk.permission.SEND_TAPP_BROADCAST";

    public static final String PERMISSION_RECEIVE_BROADCAST = "lte.trunk.permission.RECEIVE_TAPP_BROADCAST";

    public static final String PERMISSION_USER_BROADCAST = "lte.trunk.permission.READ_USER_STATE";

    //AAService发送广播的权限
    public static final String PERMISSION_DEV_BROADCAST = "lte.trunk.permission.AACLIENT";

    /**
     * 超时时间
     */
    public static final int LOGIN_TIME_OVER = 2 * 1000;

    /**
     * AA设备登录结果
     */
    public static final String ACTION_DEVICE_LOGIN_RESULT = "lte.trunk.action.DEVICE_LOGIN_RESULT";

    /**
     * IntentFilter compares whole action strings, so a filter for ACTION_PROFILE_UPDATE does not
     * catch this PARTIAL_ variant.
     */
    public static final String ACTION_PARTIAL_PROFILE_UPDATE = "lte.trunk.action.PARTIAL_PROFILE_UPDATE";

    //支持指定方案终端
    public static final String ACTION_UNSAFE_ON = "lte.trunk.tapp.action.UNSAFE_ON";

    //不支持指定方案终端
    public static final String ACTION_UNSAFE_OFF = "lte.trunk.tapp.action.UNSAFE_OFF";

    //组数据变化
    public static final int GROUP_DATA_CHANGE = 0;

    //登录成功
    public static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";

    //登出
    public static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";

    /**
     * 重新注册使用的常量
     */
    public static final String ACTION_NOTIFY_RELOGIN = "lte.trunk.tapp.action.ACTION_RELOGIN";

    /**
     * 关机使用的常量
     */
    public static final String ACTION_NOTIFY_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

    /**
     * Dev aastoken updated
     */
    public static final String ACTION_DEV_TOKEN_UPDATED = "lte.trunk.action.DEV_TOKEN_UPDATED";

    /**
     * User aastoken updated
     */
    public static final String ACTION_USER_TOKEN_UPDATED = "lte.trunk.action.USER_TOKEN_UPDATED";

    /**
     * 账户已从同组内的其它设备登出 *
     */
    public static final String ACTION_REMOTE_KICKOUT_USER = "lte.trunk.action.REMOTE_KICKOUT_USER";

    /**
     * Profile更新 *
     */
    public static final String ACTION_PROFILE_UPDATE = "lte.trunk.action.PROFILE_UPDATE";

    /**
     * 组网类型变化 *
     */
    public static final String ACTION_SOLUTION_CHANGE_REMOTE = "lte.trunk.action.SOLUTION_CHANGE_REMOTE";

    /**
     * Profile下载
     */
    public static final String ACTION_PROFILE_DOWNLOAD = "lte.trunk.action.PROFILE_DOWNLOAD";

    /**
     * 删除数据
     */
    public static final String ACTION_DEL_USER_DATA = "lte.trunk.action.DEL_USER_DATA_REQ";

    /**
     * 删除数据
     */
    public static final String ACTION_DEL_USER_DATA_RSP = "lte.trunk.action.DEL_USER_DATA_RSP";

    /**
     * Distinct from ACTION_DEL_USER_DATA and its _RSP pair, so receivers registered for those do
     * not get this action.
     */
    public static final String ACTION_CLEAR_USER_DATA = "lte.trunk.action.CLEAR_USER_DATA";

    /**
     * 登陆的第三方应用
     */
    public static final String ACTION_TAPP_USER_LOGIN = "lte.trunk.action.tapp.USER_LOGIN";

    /**
     * Differs from ACTION_TAPP_USER_LOGIN only by the _FOR_SMS suffix, so each needs its own
     * IntentFilter entry.
     */
    public static final String ACTION_TAPP_USER_LOGIN_FOR_SMS = "lte.trunk.action.tapp.USER_LOGIN_FOR_SMS";

    /**
     * 注销的第三方应用
     */
    public static final String ACTION_TAPP_USER_LOGOUT = "lte.trunk.action.tapp.USER_LOGOUT";

    /**
     * push profile action
     */
    public static final String ACTION_PROFILE_REQUEST = "lte.trunk.action.PROFILE_REQUEST";

    /**
     * MACHINE登陆的成功的action
     */
    public static final String ACTION_MACHINE_USER_LOGIN = "lte.trunk.action.machine.USER_LOGIN";

    /**
     * OM 登出的成功的action
     */
    public static final String ACTION_OM_USER_LOGOUT = "lte.trunk.action.OM.USER_LOGOUT";

    //DEV_DELAY_TOKEN_OVERDUE
    public static final String ACTION_DEV_DELAY_TOKEN_OVERDUE = "lte.trunk.action.DEV_DELAY_TOKEN_OVERDUE";

    //USER_DELAY_TOKEN_OVERDUE
    public static final String ACTION_USER_DELAY_TOKEN_OVERDUE = "lte.trunk.action.USER_DELAY_TOKEN_OVERDUE";

    public static final String ACTION_DEV_SERVICE_STARTED = "lte.trunk.action.DEV_SERVICE_STARTED";

    public static final String ACTION_TOKEN_UPDATE = "lte.trunk.action.TOKEN_UPDATE";

    /**
     * Broadcast action name, unrelated to the int LOGIN_TIME_OVER timeout above.
     */
    public static final String ACTION_LOGIN_TIME_OVER = "lte.trunk.action.LOGIN_TIME_OVER";

    public static final String ACTION_USER_SERVER_ADDRESS_REFRESH = "lte.trunk.action.ACTION_USER_SERVER_ADDRESS_REFRESH";

    //AASToken过期
    public static final String ACTION_TOKEN_OVERDUE = "lte.trunk.action.TOKEN_OVERDUE";

    public static final String ACTION_LOCAL_ERR_PWD_CNT_OVERDUE = "lte.trunk.action.LOCAL_ERR_PWD_CNT_OVERDUE";

    public static final String ACTION_TF_NOT_READY = "lte.trunk.action.TF_NOT_READY";

    public static final String ACTION_POLICY_CHANGE = "lte.trunk.tapp.action.POLICY_CHANGE";

    public static final String ACTION_REQUEST_SETUP_PUSH = "lte.trunk.action.REQUEST_SETUP_PUSH";

    public static final String ACTION_GDPR_UPDATE = "lte.trunk.action.GDPR_UPDATE";

    public static final String ACTION_GDPR_UPDATE_SUCCESS = "lte.trunk.action.GDPR_UPDATE_SUCCESS";

    public static final String ACTION_ENCRYPTAUTHE_INTENT_ACTION = "android.encryptservice.SERVICE_STAT";

    //for Network Ver
    public static final int NET_VER = 0;

    /**
     * MOBILE 0 and WIFI 1 have the same values as Android's ConnectivityManager.TYPE_MOBILE and
     * TYPE_WIFI.
     */
    public static final int NETWORK_TYPE_MOBILE = 0;

    public static final int NETWORK_TYPE_WIFI = 1;

    public static final int NETWORK_TYPE_LTE = 45;

    /**
     * Network versions are plain ints with 210 below 300, so numeric comparisons order them.
     */
    public static final int NETWORK_VERSION_2 = 210;

    public static final int NETWORK_VERSION_3 = 300;

    //for UIS

    public static final String Uis_Register_Post = "/userinfo/1.0/login";

    /**
     * The UIS paths start with "/", so joining them to a base that already ends in "/" produces
     * "//".
     */
    public static final String Uis_Deregister_Post = "/userinfo/1.0/logout";

    public static final String Uis_Profile_Post = "/userinfo/1.0/Profile";

    /**
     * Result and LoginRsp are reply key names, not paths.
     */
    public static final String Uis_Profile_Result = "Result";

    public static final String Uis_Profile_LoginRsp = "LoginRsp";

    /**
     * Values 4 and 5 equal MDM_SERVER and OTA_SERVER.
     */
    public static final int Push_Service_Avaiable = 4;

    public static final int Push_Service_Unavaiable = 5;

    public static final String Push_Pwd_Policy = "PasswordPolicy";

    public static final String Push_Profile_Para = "para";

    public static final String Push_Profile_PushMsgcmd = "pushmsgcmd";

    public static final String Push_Profile_taskid = "taskid";

    public static final String Push_Profile_tokenid = "tokenid";

    //pushmsgcmd参数值标识
    public static final String PushMsgcmd_Value = "DownLoad";

    //para参数值标识
    public static final String PushPara_value = "Profile";

    //para参数值标识
    public static final String Push_Policy_value = "0";

    public static final String PushPwdPolicy_Change = "SecurePolicyChange";

    public static final String Token_Overdue_Type = "AASTokenType";

    public static final String PUB_KICK_OUT = "KickOutType";

    /**
     * Device types are the strings "1" and "0". Compare them with equals, not ==, because strings
     * parsed from a reply are separate objects from these literals.
     */
    public static final String DEVTYPE_PUBLIC = "1";

    public static final String DEVTYPE_DINGQIAO = "0";

    public final static String UserDN = "userISDN";
    
    /**
     * Solutions run 1 to 4 with no 0, so an int left at its default matches none of them.
     */
    public static final int SOLUTION_3GPP = 1;

    public static final int SOLUTION_BTRUNC = 2;

    public static final int SOLUTION_WITEN = 3;

    public static final int SOLUTION_CCMD = 4;

    //for GIS Event

    public static final String ACTION_BTRUNC_GIS_AUTH = "lte.trunk.tapp.action.START_XMPP_AUTH";

    public static final String ACTION_GIS_AUTH_RESULT = "lte.trunk.tapp.ui.sms.SMS_RECEIVE_XMPP_ACTION";

    public static final String GIS_AUTH = "gis_auth";

    public static final String ACTION_LOGIN_ACTIVITY_LAUNCH = "lte.trunk.action.LOGIN_ACTIVITY_UPDATE";

    /**
     * Same string as ACTION_LOGIN_ACTIVITY_LAUNCH, so both names reach the same receivers.
     */
    public static final String ACTION_TAPP_LOGIN_ACTIVITY_UPDATE = "lte.trunk.action.LOGIN_ACTIVITY_UPDATE";

    public static final String ACTION_PWD_MOD_ACTIVITY_LAUNCH = "lte.trunk.action.PWD_MOD_ACTIVITY_UPDATE";

    public static final String ACTION_AASADDR_ACTIVITY_LAUNCH = "lte.trunk.action.AASADDR_ACTIVITY_UPDATE";

    public static final String ACION_LBS_ENCRYPT_GIS = "lte.trunk.tapp.lbs.ACION_LBS_ENCRYPT_GIS";

    public static final String ACTION_SM_READY = "lte.trunk.action.SM_READY";

    public static final String ACTION_BTRUNC_ACCOUNT_READY = "lte.trunk.action.BTRUNC_ACCOUNT_READY";

    public static final String ACTION_DATA_CENTER_AVAILABLE = "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE";

    public static final String ACTION_BTRUNC_ACCOUNT_CHANGE = "lte.trunk.action.BTRUNC_ACCOUNT_CHANGE";
    
    public static final String ACTION_CHANNEL_SERVICE_STATE = "lte.trunk.action.CHANNEL_SERVICE_STATE";

    /**
     * webie登录成功的握手指令 *
     */
    public static final String ACTION_AAC_LOGIN_INFO = "lte.trunk.action.ACTION_AAC_LOGIN_INFO";

    /**
     * Request HTTP Header
     **/
    public static final String REQUEST_TIME_STAMP = "If-Modified-Since";

    /**
     * Response HTTP Header
     **/
    public static final String RESPONSE_TIME_STAMP = "Last-Modified";

    public static final String RESPONSE_ASSIGNED_PASSWORD = "AssignedPassword";

    public static final String RESPONSE_OTA_SERVER = "OtaServer";

    public static final String RESPONSE_VER = "Ver";

    /**
     * The version tags differ only after "AAServer/", and "2.1", "3.0", "4.0" sort
     * lexicographically in version order.
     */
    public static final String UDC_VERSION_21 = "AAServer/2.1";
    
    public static final String UDC_VERSION_30 = "AAServer/3.0";
    
    public static final String UDC_VERSION_40 = "AAServer/4.0";

    public static final String RESPONSE_LOG_SERVER = "LogServer";

    public static final String RESPONSE_CFG_SERVER = "CfgServer";

    public static final String RESPONSE_MDM_SERVER = "MDMServer";

    public static final String RESPONSE_ALARM_SERVER = "AlarmServer";

    /**
     * Upper-case "EXTERNS", while LaunchLoginUIParam.EXTERNS is "externs"; these are different
     * keys.
     */
    public static final String RESPONSE_EXTERNS = "EXTERNS";

    public static final String RESPONSE_PN_AASERVER = "PNAAServer";

    public static final String RESPONSE_HOME_AASERVER = "HomeAAServer";

    public static final String RESPONSE_DEV_ALIAS_NAME = "DevAliasName";

    public static final String RESPONSE_NTP_SERVER = "NtpServer";

    public static final String RESPONSE_CCMD_SERVER = "CCMDServer";

    public static final String RESPONSE_SIP_CORE_SERVER = "SIPCoreServer";

    public static final String RESPONSE_KDC_AGENT_SERVER = "KdcAgentServer";

    public static final String RESPONSE_MRS_SERVER = "MrsServer";

    public static final String RESPONSE_ADDRS_BOOK_SERVER = "AddressBookServer";

    public static final String RESPONSE_SDS_SERVER = "SDServer";

    public static final String RESPONSE_SDS_ATTACHEMENT_SERVER = "SDSAttachementServer";

    public static final String RESPONSE_ORIG_PSI_URL = "OrigPartPSI";

    public static final String RESPONSE_PRE_SESSION_PSI_URL = "PreEstablishedSessionPSI";

    public static final String RESPONSE_APP_WHITE_LIST_SERVER = "AppWhiteListServer";

    public static final String RESPONSE_CAMERA_LIST_SERVER = "CameraListServer";

    public static final String RESPONSE_USER_GRP_SERVER = "UserGroupServer";

    public static final String RESPONSE_SSOTOKEN = "SSOTOKEN";

    public static final String RESPONSE_DFT_USER_ISDN = "DefaultUserISDN";

    public static final String RESPONSE_DFT_SWITCH = "DefaultSwitch";

    public static final String RESPONSE_USERDN = "UserDN";

    public static final String RESPONSE_CLIENT_IP = "ClientIP";

    public static final String RESPONSE_TOKEN_EFFECT_TIME = "TokenEffectTime";

    public static final String RESPONSE_USER_SERVER = "UserServer";

    public static final String RESPONSE_PUSH_SERVER = "PushServer";
    
    public static final String RESPONSE_SIP_SERVER = "SIPServer";
    
    public static final String RESPONSE_SIP_PASSWORD = "SIPPassword";
    
    public static final String RESPONSE_SIP_QOS = "SipQos";
    
    public static final String RESPONSE_INITUECFG_SERVER = "InitUECfgServer";

    public static final String RESPONSE_MAP_SERVER = "MapServer";
    
    public static final String RESPONSE_FORBIDEN_USERLOGIN = "ForbidenUserLogin";

    public static final String AAS_Addr = "AASAddr";

    /**
     * A relative path under "/user/1.0/", like the SERVER_ suffixes below.
     */
    public static final String AAS_USER_SERVER_ADDRESS_QUERY_URI = "/user/1.0/appListQuery";

    public static final String AAS_LOGIN_RESULT = "AasLoginResult";

    /***** 请求地址边界定义 *******/
    public static final String SERVER_USER_LOGIN_SUFFIX_FOR_V3 = "/openapi/1.0/login";

    /**
     * The V3 and V4 login paths differ in prefix, "/openapi" versus "/user"; nothing in this class
     * chooses between them.
     */
    public static final String SERVER_USER_LOGIN_SUFFIX_FOR_V4 = "/user/1.0/login";

    public static final String SERVER_USER_LOGOUT_SUFFIX = "/user/1.0/logout";

    public static final String SERVER_USER_MOD_PWD_SUFFIX = "/openapi/1.0/modify";

    public static final String SERVER_UPDATE_DEV_AASTOKEN_SUFFIX = "/device/1.0/aastokenrefresh";

    public static final String SERVER_DEV_LOGIN_SUFFIX = "/device/1.0/login";

    public static final String SERVER_DEV_LOGOUT_SUFFIX = "/device/1.0/logout";

    public static final String SERVER_UPDATE_USER_AASTOKEN_SUFFIX = "/user/1.0/aastokenrefresh";

    public static final String SERVER_REGISTER_SUFFIX = "/openapi/1.0/smregister";

    public static final String SERVER_QUERY_UDC_VER_SUFFIX = "/openapi/1.0/version";

    /**
     * Holds DEFAULT_SM_DNS followed by a colon and a port, so a host change made in one must be
     * repeated in the other.
     */
    public static final String DEFAULT_SM_SERVER = "sso.example:8013";

    public static final String DEFAULT_SM_DNS = "sso.example";

    /**
     * XMPP session传输消息启动类指令 *
     */
    public static final String ACTION_GIS_LOGIN = "lte.trunk.action.GIS_LOGIN";

    /**
     * XMPP session传输消息注销类指令 *
     */
    public static final String ACTION_GIS_LOGOUT = "lte.trunk.action.GIS_LOGOUT";

    /**
     * The idms value differs from its constant name, while gms and cms reuse their constant names
     * as the values.
     */
    public static final String idms_http_proxy = "idms_server_address";

    public static final String gms_http_proxy = "gms_http_proxy";

    public static final String cms_http_proxy = "cms_http_proxy";

    //XMPP PORT
    public static final int xmppPort = 5222;
    
    /**
     * A single-bit value, so it can be combined with other flags by bitwise OR without disturbing
     * them.
     */
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    
    //for Login info Intent
    public static class LaunchLoginUIParam
    {

        /**
         * Inside this nested class, USER_NAME, LOGIN_MODE and EXTERNS hide the outer constants of
         * the same names, whose values differ ("USER_NAME", "loginMode", "EXTERNS"). Code must
         * therefore qualify which one it means.
         */
        public static final String FAIL_REASON = "fail_reason";
        //更新用户名
        public static final String USER_NAME = "user_name";

        public static final String LOGIN_MODE = "login_mode";
        
        /**
         * Same "KickOutType" text as PUB_KICK_OUT.
         */
        public static final String KICKOUT_TYPE = "KickOutType";
        
        public static final String EXTERNS = "externs";
        
        public static final String NETWORK_VERSION = "network_version";
        
        public static final String ERROR_CODE = "error_code";
    }
    
    /**
     * -1 lies outside the non-negative field ids, so it cannot be mistaken for any of them.
     */
    public static final int AAC_ALLINFO = -1;
    
    public static final int MDM_SERVER = 4;
    
    public static final int AAS_TOKEN = 1;
    
    /**
     * Shares 16 with NOTITY_RELOGIN.
     */
    public static final int AAS_ADDR = 16;
    
    public static final int FORBIDEN_USERLOGIN = 22;
    
    public static final int INIT_UECFG_SERVER = 21;
    
    public static final int CCMD_SERVER = 20;
    
    public static final String ACTION_STOP_CRYPT_CHECK_TIMER = "lte.trunk.action.STOP_CRYPT_CHECK_TIMER";

    /**
     * the retry delay of initial start
     */
    public static final int RETRY_FIRST_DELAY = 10 * 1000;//10second
    
    /**
     * If the factor of 2 were applied as a multiplier to RETRY_FIRST_DELAY on each of the 7
     * attempts, the delay would reach 10000 * 2^7 = 1280000, well inside int range.
     */
    public static final int Relogin_Max_Count = 7;
    
    //the factor for Relogin Retry
    public static final int Relogin_Time_Factor = 2;
}
