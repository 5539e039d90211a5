/*
 * Gathers the shared constants of the SM module in one place, with no methods or state. The groups
 * are Android broadcast action strings, the field names read from server responses, the integer
 * codes for login results, message types and server report types, server error codes held as
 * strings, and REST path suffixes. All members are static final, and the primitive and String ones
 * are compile-time constants, so Java copies their values into the calling classes: after a value
 * changes, every user must be recompiled. The integer groups reuse the same numbers, so a number
 * only has meaning together with the group it came from.
 */
package lte.trunk.tapp.sdk.sm;

/**
 *                Tapp安全管理SM模块 	
 * @constructor  SM模块常量
 */
public class SmConstants {
   
        /**
         * 全量组数据下发
         */
        public static final int GROUP_DATA_CHANGE =0; 
    
        // LOG标签
        public static final String TAG = "SM";
        
        /**
         * 数据全部清除的行为
         */
        public static final String ACTION_CLEAR_USER_DATA = "lte.trunk.action.CLEAR_USER_DATA";
        
        /**
         * 设备登录结果广播
         */
        public static final String ACTION_DEVICE_LOGIN_RESULT = "lte.trunk.action.DEVICE_LOGIN_RESULT";
        
        /** AAC登录信息广播 */
        public static final String ACTION_AAC_LOGIN_INFO = "lte.trunk.action.ACTION_AAC_LOGIN_INFO";
        
        /**
         * 业务鉴权信息
         * <p>Key【 "AASAddr"】</p>
         * <p>Value【StringArray[2]：AAS地址、登录结果】</p>
         */
        public static final String AAS_Addr = "AASAddr";
        
        /**
         * 业务鉴权登录结果
         * <p>鉴权登陆结果为 011(密码错误) 101（已锁定）:不需要申请token，否则申请token</p>
         */
        public static final String AAS_LOGIN_RESULT = "AasLoginResult";
        
        /**
         * 同步时间的行为_过期token
         */
        public static final String ACTION_DELAY_TOKEN_OVERDUE="lte.trunk.action.DELAY_TOKEN_OVERDUE";
        
        /**
         * 设备TOKEN更新广播
         */
        public static final String ACTION_DEV_TOKEN_UPDATED = "lte.trunk.action.DEV_TOKEN_UPDATED";
        
        /*加密后返回通知数据行为*/
        public static final String ACION_LBS_ENCRYPT_GIS = "lte.trunk.tapp.lbs.ACION_LBS_ENCRYPT_GIS";
        
        /**
         * Unlike most actions here, this one has no lte.trunk prefix. Android matches broadcast
         * actions by exact string equality, so it must stay identical to the string the sending
         * service uses.
         */
        public static final String ACTION_ENCRYPTAUTHE_INTENT_ACTION = "android.encryptservice.SERVICE_STAT";
        /**
         * 设备登录时，登录超时的行为
         */
        public static final String ACTION_LOGIN_TIME_OVER = "lte.trunk.action.LOGIN_TIME_OVER";
        
        /**
         * 设备重新登录页面更新的广播
         */
        public static final String ACTION_TAPP_LOGIN_ACTIVITY_UPDATE = "lte.trunk.action.LOGIN_ACTIVITY_UPDATE";
        
        /**
         * 更新设备过期token的行为
         */
        public static final String ACTION_TOKEN_OVERDUE = "lte.trunk.action.TOKEN_OVERDUE";
        /** tapp 用户登出广播  */ 
        public static final String ACTION_TAPP_USER_LOGOUT = "lte.trunk.action.tapp.USER_LOGOUT";
        /** tapp 用户登录广播  */ 
        public static final String ACTION_TAPP_USER_LOGIN = "lte.trunk.action.tapp.USER_LOGIN";
        /**
         * OM用户登出广播
         */
        public static final String ACTION_OM_USER_LOGOUT = "lte.trunk.action.OM.USER_LOGOUT";
        /**
         * tapp 用户登录广播（用来通知短信Action）
         */
        public static final String ACTION_TAPP_USER_LOGIN_FOR_SMS = "lte.trunk.action.tapp.USER_LOGIN_FOR_SMS";
        
        /** 更新设备Token消息 .广播收到后需要更新HMAC密钥*/
        public static final String ACTION_TOKEN_UPDATE = "lte.trunk.action.TOKEN_UPDATE";
        
        /** 更新用户Token消息 .广播收到后需要更新HMAC密钥*/
        public static final String ACTION_USER_TOKEN_UPDATED = "lte.trunk.action.USER_TOKEN_UPDATED";
        
        /** 用户登录 设备状态的广播,收到广播后请发送IQ查询请求 */
        public static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";
        
        /** 用户登出 用户状态的广播，收到广播后请发送IQ查询请求 */
        public static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";
        
        /**
         * This is a three-character string, not an int, so it must be compared with equals against
         * the received text; "112" and the integer 112 never match.
         */
        public static final String UNSAFE_OFF = "112";
        /** 通知UDC切换调测模式 (UNSAFE ON)*/
        public static final String ACTION_UNSAFE_ON = "lte.trunk.tapp.action.UNSAFE_ON";
        /** 通知UDC切换商用模式(UNSAFE OFF)*/
        public static final String ACTION_UNSAFE_OFF = "lte.trunk.tapp.action.UNSAFE_OFF";
        /**UNSAFE OFF模式标记*/
        public static final String UNSAFE_SWITCH_STATUS = "STATUS";
        
        /** UDC上报关机动作 */ 
        public static final String ACTION_NOTIFY_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
        /**
         * The value 1 is also used by LOGIN_OFFLINE, NETWORK_TYPE_WIFI, LoginStatus_islogining,
         * UserStatus_OffLine and AAS_TOKEN, so a handler has to know which group a 1 came from.
         * The paired action above is the Android platform's standard shutdown broadcast string.
         */
        public static final int Notify_Shutdown = 1;
        
        /** 通知重新登录广播 */
        public static final String ACTION_NOTIFY_RELOGIN = "lte.trunk.tapp.action.ACTION_RELOGIN";
       
        /** SM请求业务数据配置*/
        public static final String ACTION_PROFILE_REQUEST = "lte.trunk.action.PROFILE_REQUEST";
        /** SM通知业务更新配置（可选） */
        public static final String ACTION_PROFILE_UPDATE = "lte.trunk.action.PROFILE_UPDATE";
        /** SM业务配置处理完成，通知其他业务开始 sm -> all service */
        public static final String ACTION_SM_READY = "lte.trunk.action.SM_READY";
        
        /** 删除信令*/
        public static final String ACTION_DEL_USER_DATA = "lte.trunk.action.DEL_USER_DATA_REQ";
        /** 删除结果信令*/
        public static final String ACTION_DEL_USER_DATA_RSP = "lte.trunk.action.DEL_USER_DATA_RSP";
        
        /** SM完成配置更新 sm -> mmi */
        public static final String ACTION_PROFILE_DOWNLOAD = "lte.trunk.action.PROFILE_DOWNLOAD";
        
        /**
         * Shares the lte.trunk.tapp.action prefix with the UNSAFE and RELOGIN actions, while most
         * actions here use lte.trunk.action. A receiver registered under the other prefix will not
         * see it.
         */
        public static final String ACTION_POLICY_CHANGE = "lte.trunk.tapp.action.POLICY_CHANGE";
        /** 返回之前老版本号 */
        public static final String NETWORK_VER = "network_version";
        
        /**UDC版本2.1(VSP4.0以前版本)*/
        public static final String UDC_VERSION_21 = "AAServer/2.1";
        /**UDC版本3.0(VSP4.0及以后版本)*/
        public static final String UDC_VERSION_30 = "AAServer/3.0";
        /**UDC版本4.0(VSP4.5及以后版本)*/
        public static final String UDC_VERSION_40 = "AAServer/4.0";   
        /**
         * The RESPONSE_ strings are field names that are looked up in a server reply. Lookups by
         * these names are case-sensitive, so "PushServer" and "pushServer" are different keys.
         */
        public static final String RESPONSE_PUSH_SERVER = "PushServer";             
        public static final String RESPONSE_MDM_SERVER = "MDMServer";              
        public static final String RESPONSE_NEW_VER = "NewVersion";                
        public static final String RESPONSE_OTA_SERVER = "OtaServer"; 
        public static final String RESPONSE_LOG_SERVER = "LogServer"; 
        public static final String RESPONSE_ALARM_SERVER = "AlarmServer";
        /**
         * Holds exactly the same text as RESPONSE_ALARM_SERVER, so either constant reads the same
         * field.
         */
        public static final String RESPONSE_ALM_SERVER = "AlarmServer";  //AlarmServer
        public static final String RESPONSE_CFG_SERVER = "CfgServer";
        public static final String RESPONSE_SDS_SERVER = "SDServer";
        /**
         * Same field name as the user server key; the inline comment just repeats the value.
         */
        public static final String RESPONSE_USER_SERVER = "UserServer"; //UserServer
        public static final String RESPONSE_CAMERA_LIST_SERVER = "CameraListServer"; //图传回传地址
        public static final String RESPONSE_MRS_SERVER = "MrsServer";  //MrsServer
        public static final String RESPONSE_USER_GRP_SERVER = "UserGroupServer"; //UserGroupServer
        public static final String RESPONSE_MAP_SERVER = "MapServer";   // MapServer
        /**
         * Like the other server keys, its value is the constant's name in mixed case, without
         * underscores.
         */
        public static final String RESPONSE_KDC_AGENT_SERVER = "KdcAgentServer";
        public static final String RESPONSE_SIP_SERVER = "SIPServer";
        /**
         * Differs from RESPONSE_SIP_SERVER only by the "Core" part, so the two keys read different
         * fields.
         */
        public static final  String RESPONSE_SIP_CORE_SERVER = "SIPCoreServer";
    	public static final String RESPONSE_SDS_ATTACHEMENT_SERVER = "SDSAttachementServer";    	
    	/**
    	 * Paired with RESPONSE_SUCCESS: the value found under this key is compared as text with
    	 * "000".
    	 */
    	public static final String RESPONSE_RETCODE = "RetCode";
    	public static final String RESPONSE_MESSAGE = "Message";
    	/**
    	 * Reads the same field that the integer EXTERNS report type names, which is described as a
    	 * bit mapping of servers.
    	 */
    	public static final String RESPONSE_EXTERNS = "EXTERNS";
    	public static final String RESPONSE_ISDN = "ISDN";
    	public static final String RESPONSE_DFT_SWITCH = "DefaultSwitch";       // default switch
    	public static final String RESPONSE_DFT_USER_ISDN = "DefaultUserISDN";   // default user isdn
    	/**
    	 * Fully upper-case, unlike most keys here, so a lookup of "UserID" or "UserId" will not
    	 * find it.
    	 */
    	public static final String RESPONSE_USERID = "USERID";
    	public static final String RESPONSE_CLIENT_IP = "ClientIP";         // client ip address
    	public static final String RESPONSE_SIP_PASSWORD = "SIPPassword";       // UE DSC UDP password
    	public static final String RESPONSE_ASSIGNED_PASSWORD = "AssignedPassword";
    	/**
    	 * RESPONSE_VERSION and RESPONSE_VER are separate keys, "Version" and "Ver"; neither
    	 * matches the other.
    	 */
    	public static final String RESPONSE_VERSION = "Version";
    	public static final String RESPONSE_VER = "Ver";
    	/**
    	 * A String key. The int TOKEN_EFFECT_TIME further down is a different constant with value
    	 * 2 and is not this key.
    	 */
    	public static final String RESPONSE_TOKEN_EFFECT_TIME = "TokenEffectTime";
    	public static final String RESPONSE_DEV_ALIAS_NAME = "DevAliasName";   //设备别名
    	public static final String RESPONSE_USERDN = "UserDN";
    	/**
    	 * Fully upper-case key; the lookup must use the exact case.
    	 */
    	public static final String RESPONSE_SSOTOKEN = "SSOTOKEN";
    	public static final String RESPONSE_HOME_AASERVER = "HomeAAServer";
    	/**
    	 * Holds the same text as RESPONSE_NEW_VER, so both constants read one field.
    	 */
    	public static final String RESPONSE_NET_NEW_VERSION = "NewVersion";
    	/**
    	 * An int placed among String keys. It belongs with the server report type numbers further
    	 * down, and 13 is also Device_Token_Overdue.
    	 */
    	public final static int PN_AAS  = 13;
    	public static final String RESPONSE_PN_AASERVER = "PNAAServer";                   //交换空间AASERVER
    	public static final String RESPONSE_ADDRS_BOOK_SERVER = "AddressBookServer";      //组织通讯录地址
    	public static final String RESPONSE_APP_WHITE_LIST_SERVER = "AppWhiteListServer"; //App白名单应用服务器
    	/**
    	 * Leading zeros matter: "000" and "0" (RELEASE_SUCCESS) are different strings, and parsing
    	 * both to int would erase the difference.
    	 */
    	public final static String RESPONSE_SUCCESS = "000";  
    	/**
    	 * Its value reads the same field as the report type NTP_SERVER, which has the number 18.
    	 */
    	public static final String  RESPONSE_NTP_SERVER = "NtpServer";
    	//mps集群软交换信令获取
    	public static final String RESPONSE_PRE_SESSION_PSI_URL = "PreEstablishedSessionPSI";
    	/**
    	 * Like the key above it, this is a field name in the reply that holds a URL value.
    	 */
    	public static final String RESPONSE_ORIG_PSI_URL = "OrigPartPSI";
        
    	/**
    	 * "107" lies among the three-digit error codes further down, whose numbers range from
    	 * "001" to "301".
    	 */
    	public final static String DEVICE_FAIL = "107";
    	
    	/** 调用SM返回的登录 结果,登录成功  */
        public static final int LOGIN_SUCCESS = 0;
        
        /** 调用SM返回的登录结果 ,登陆失败 */
        public static final int LOGIN_FAIL = 3;
        
        /** 连接超时(Connection down for sending register)*/
        public static final int LOGIN_INNER_ERROR = 5;
        
        /** 调用SM返回的登录结果,不支持的网络状态 (连接中|获取手机信息|等待无线网连接) */
        public static final int LOGIN_NET_NOT_SUPPORT = 4;
        
        /** 在未登录情况下调用SM返回的登录结果,注册超时 */
        public static final int LOGIN_TIMEOUT = 2;
        
        /** 在未登录情况下调用SM返回的登录结果,没有网络，SM没有向XPT发送注册请求 */
        public static final int LOGIN_OFFLINE = 1;
        
        /** 登录结果<br/><li>
         * <strong>{0} 登录成功.<br/> 
         * <strong>{1} 登录失败.<br/> 
         * <strong>{2} 虚拟机外失败.<br/>
         * <strong>{3} 网络断连.<br/>
         * <strong>{4} 网络不可用.<br/> 
         * */
        public static final int LOGIN_RESULT = 15;

        /** 登录所等待的最多时间，超过此时间没有收到登录成功信消息将广播登陆超时消息<br/>2000毫秒*/
        public static final int LOGIN_TIME_OVER = 2000;
    
        /**连续发送注册请求的最大次数 */
        public static final int Relogin_Max_Count = 7;
        
        /** 重新发送注册请求 的时间系数，下次发送注册时间=系数*当前发送注册次数*当前要发送的次数 */
        public static final int Relogin_Time_Factor = 2;
        
        /** 接到消息Data_Center_Available，心跳恢复时，向PushService 重新发送登录请求的延迟时间*/
        public static final int Push_Service_Avaiable = 4;
        
        /** 接到消息Disconnect_Network，心跳超时时，停掉延迟发送注册请求的定时器*/
        public static final int Push_Service_Unavaiable = 5;
        
        //连接消息
        /** 数据中心连接成功消息*/
        public static final int Data_Center_Available = 0;
        
        /**  向PushService 发送注册信息成功时的消息*/
        public static final int Connect_Network = 2;
        
        /**  心跳超时时发送的消息 */
        public static final int Disconnect_Network = 3;
        
        /** 设备Token*/
        public static final String Device_Token = "0";
        
        /** 用户Token*/
        public static final String User_Token = "1";
        
        /**过期失效Token的类型*/
        public static final String Token_Overdue_Type = "AASTokenType";
        
        /**登录类型，设备登录成功*/
        public static final int Device_Login_Success = 6;
        
        /**登录类型，设备登录超时*/
        public static final int Device_Login_TimeOut = 7;
        
        /**登录类型，设备登录失败 */
        public static final int Device_Login_Fail = 8;
        
        /**登录类型，人员登录成功*/
        public static final int User_Login_Success = 9;
        
        /**登录类型，人员登录超时*/
        public static final int User_Login_TimeOut = 10;
        
        /**登录类型，人员登录失败 */
        public static final int User_Login_Fail = 11;
        
        /** 登录类型，人员登录成功，入网服务离线登录成功的标记 */
        public static final int USER_LOGIN_OFFLINE_SUCCESS = 18;

        /** 设备token失效  */
        public static final int Device_Token_Overdue=13;
        
        /**登录类型，UDC白名单Token是否过期 */
        public static final int User_Token_Overdue = 12;
        
        /**消息队列，配置成功  */
        public static final int PROFILE_SUCCESS = 17;
        
        /**消息队列，通知网络模块重新登录 */
        public static final int NOTITY_RELOGIN = 16;
        
        /**消息队列，网络模块新版本 */
        public static final int NET_NEW_VERSION = 19;
        
        /**消息队列 开启调测后，没有数据删除*/
        public static final int TD_DEL_DATA = 24;
        
        
        /**消息队列：通用逻辑，通知更新DefaultSwitch、DefaultUserISDN、SIPPassword、ISDN（五个配置信息）*/
        public static final int TD_PROFILE_UPDATE = 23;
        
      
        /**
         * 心跳恢复时，向PushService 重新发送登录请求的延迟时间<br/>
         * 10000 = 10 s
         */
        public static final int RETRY_FIRST_DELAY = 10000;
        
        /**
         * token过期时间，提前SDK自动刷新token
         */
        public static final double RATIO_IN_ADVANCE = 0.75;
        
        /**
         * The number 2 also appears as LOGIN_TIMEOUT, Connect_Network and
         * LoginStatus_loginsuccess.
         */
        public static final int TOKEN_EFFECT_TIME = 2;

        /** token失效 */
        public static final int Token_Overdue = 14;
        
        
        
        /**
         * 手机网络类型标示：0
         */
        public static final int NETWORK_TYPE_MOBILE = 0;
        
        /**
         * 手机网络类型标示：1
         */
        public static final int NETWORK_TYPE_WIFI = 1;
        
        /**
         * Not contiguous with MOBILE (0) and WIFI (1), so a range check from 0 to 1 will not
         * include it.
         */
        public static final int NETWORK_TYPE_LTE = 45;
        
        /**
         * 用户登录状态：未登录
         */
        public static final int LoginStatus_isnotlogin = 0;
        
        /**
         * 用户登录状态：正在登录
         */
        public static final int LoginStatus_islogining = 1;
        
        /**
         * 用户登录状态：登录成功
         */
        public static final int LoginStatus_loginsuccess = 2;
        
        /**
         * 用户名状态：在线
         */
        public static final int UserStatus_OnLine = 0;
        
        /**
         * 用户名状态：离线
         */
        public static final int UserStatus_OffLine = 1;
        
        /**
         * 用户名状态：未认证
         */
        public static final int UserStatus_unauthorized = 2;
        
        /**
         * 用户名状态：未知
         */
      public static final int UserStatus_unKnown = 3;
        
        /**
         * 设备状态：已认证
         */
        public static final boolean DeviceStatus_authorized = true;
        
        /**
         * 设备状态：未认证
         */
        public static final boolean DeviceStatus_unauthorized = false;
        
        /**
         * Upper-case value, while the two password keys below are lower case; each key must be
         * used exactly as written.
         */
        public  final static String USER_NAME = "USER_NAME";
        /**
         * Key name only; the stored password value is not defined here.
         */
        public  final static String USER_PASSWORD = "user_password";
        /**
         * A different key from RESPONSE_SIP_PASSWORD ("SIPPassword"); the two differ in both text
         * and case.
         */
        public final static String SIP_PASSWORD = "sip_password";
        /**
         * An int 0, separate from the String key NETWORK_VER.
         */
        public final static int NET_VER = 0;
        
        // 错误码 
        public static final String IMEI_IMSI_BIND_ILLEGAL = "205";

        /**
         * The error codes are strings and must be compared with equals, not ==.
         */
        public static final String LOGIN_LOCK = "103";
        /**
         * KICK_OUT ("109") and LOCK_KICK_OUT ("110") are separate codes; a check for one does not
         * cover the other.
         */
        public static final String KICK_OUT = "109";
        /**
         * Sits next to LOCK_KICK_CANOT_LOGIN ("220"); the two differ only in the reply code sent
         * by the server.
         */
        public static final String LOCK_KICK_OUT = "110";
        public static final String LOCK_KICK_CANOT_LOGIN = "220";
        /**
         * "111" sits next to UNSAFE_OFF ("112").
         */
        public static final String LOAD_USER_FAIL = "111";

        /**
         * "101" also appears as the locked result in the AAS_LOGIN_RESULT note, so the meaning
         * depends on which reply field the code came from.
         */
        public static final String LOGIN_WRONGUSER_OR_PWD = "101";
        /**
         * "001" with leading zeros; the comparison must be on the full string.
         */
        public static final String LOGIN_INTERNAL_FAULT = "001";
        /**
         * Follows "101"; the codes from 101 to 108 are spread across the constants around it.
         */
        public static final String LOGIN_CANNOT = "102";
        /**
         * FORCE_MODPWD ("104") and MDC_MODPWD ("106") are separate codes, and checks must list
         * each one.
         */
        public static final String FORCE_MODPWD = "104";
        public static final String MDC_MODPWD = "106";
        /**
         * A server code, unrelated to NETWORK_TYPE_ values.
         */
        public static final String NETWORK_ERR = "105";
        /**
         * Part of the 20x group: 201, 202, 203, 204, 205.
         */
        public static final String ILLEGAL_USER = "201";
        /**
         * 重定向
         */
        public static final String USER_REDIRECT = "301";
        /**
         * "203"; MODPWD_FAIL below is "202".
         */
        public static final String ILLEGAL_PWD = "203";
        /**
         * "108" comes after "107" (DEVICE_FAIL).
         */
        public static final String REGISTER_FAIL = "108";
        /**
         * Part of the 20x password codes.
         */
        public static final String MODPWD_FAIL = "202";
        /**
         * Same text as IMEI_IMSI_BIND_ILLEGAL, so equals cannot tell them apart. Java also rejects
         * both as case labels in one switch on strings, because duplicate case constants don't
         * compile.
         */
        public static final String OLD_PWD_ILLEGAL = "205";

        /**
         * "204" completes the 20x group.
         */
        public static final String USER_NOT_LOGIN = "204";

        /**
         * Every path suffix begins with "/" and has no trailing slash. Joined to a base address
         * that ends in "/", plain string concatenation gives "//".
         */
        public final static String SERVER_DEV_LOGIN_SUFFIX = "/device/1.0/login";

        /**
         * The only suffix here that asks for a version rather than a login or token.
         */
        public final static String SERVER_QUERY_UDC_VER_SUFFIX = "/openapi/1.0/version";

        /**
         * Shares the "/openapi/1.0" prefix with register and modify. The user login path below
         * uses the "/user/1.0" prefix instead.
         */
        public final static String SERVER_USER_LOGIN_SUFFIX_FOR_V3 = "/openapi/1.0/login";

        /**
         * This login path and the one above are separate endpoints, and the caller has to pick
         * one.
         */
        public final static String SERVER_USER_LOGIN_SUFFIX_FOR_V4 = "/user/1.0/login";

        /**
         * Under "/openapi/1.0" like the other openapi paths.
         */
        public final static String SERVER_REGISTER_SUFFIX = "/openapi/1.0/smregister";

        /**
         * Password change endpoint under the openapi prefix.
         */
        public final static String SERVER_USER_MOD_PWD_SUFFIX = "/openapi/1.0/modify";

        /**
         * Token refresh has a device path and a user path, which differ only in their first
         * segment.
         */
        public final static String SERVER_UPDATE_DEV_AASTOKEN_SUFFIX = "/device/1.0/aastokenrefresh";

        /**
         * Shares the "aastokenrefresh" segment with the device path above.
         */
        public final static String SERVER_UPDATE_USER_AASTOKEN_SUFFIX = "/user/1.0/aastokenrefresh";

        /**
         * User and device logout also differ only in their first segment.
         */
        public final static String SERVER_USER_LOGOUT_SUFFIX = "/user/1.0/logout";

        /**
         * Device logout path.
         */
        public final static String SERVER_DEV_LOGOUT_SUFFIX = "/device/1.0/logout";

        /**
         * 16 also equals NOTITY_RELOGIN, one more of the overlaps between integer groups.
         */
        public final static int AAS_ADDR = 16;

        /**
         * Value 1; see the note on Notify_Shutdown about 1 being reused.
         */
        public final static int AAS_TOKEN = 1;

        /**
         * The constant is named UserDN, but its value is "userISDN". It does not equal
         * RESPONSE_USERDN, whose value is "UserDN".
         */
        public final static String UserDN = "userISDN";
        /**
         * Lower camel-case key, unlike the ACTION_CLEAR_USER_DATA action.
         */
        public final static String CLEARDATA = "clearData";


        /**
         * Value that the push message command field is checked against.
         */
        public final static String PushMsgcmd_Value = "DownLoad";
        /**
         * "0" as a string; it is not the same as the int 0.
         */
        public final static String Push_Policy_value = "0";
        /**
         * Value for the push para field.
         */
        public final static String PushPara_value = "Profile";//标签
        /**
         * The push message field names (pushmsgcmd, para, taskid, tokenid) are all lower case.
         */
        public final static String Push_Profile_PushMsgcmd = "pushmsgcmd";
        public final static String Push_Profile_Para = "para";
        public final static String Push_Profile_taskid = "taskid";
        public final static String Push_Profile_tokenid = "tokenid";
        /**
         * Mixed-case tag. It differs from the "pushmsgcmd"-style lower-case field names above.
         */
        public final static String Push_Pwd_Policy = "PasswordPolicy"; //安全策略参数TAG
        /**
         * Sent with the tag above; the value "SecurePolicyChange" keeps its exact case.
         */
        public final static String PushPwdPolicy_Change = "SecurePolicyChange"; //安全策略修改信息

        /**
         * The userinfo paths share the "/userinfo/1.0" prefix.
         */
        public final static String Uis_Register_Post = "/userinfo/1.0/login";
        public final static String Uis_Deregister_Post = "/userinfo/1.0/logout";
        /**
         * Ends with a capital "Profile"; the path must keep this exact case.
         */
        public final static String Uis_Profile_Post = "/userinfo/1.0/Profile";

        /**
         * "LoginRsp" and "Result" are read inside the userinfo profile exchange.
         */
        public final static String Uis_Profile_LoginRsp = "LoginRsp";
        public final static String Uis_Profile_Result = "Result";
        /**
         * Differs from PUB_KICK_OUT ("KickOutType") only in the case of its first letter, so the
         * two keys are distinct.
         */
        public final static String KICK_OUT_TYPE = "kickOutType";

        /**
         * Upper camel-case variant of the kick-out key.
         */
        public final static String PUB_KICK_OUT = "KickOutType";
        public final static String LOGIN_MODE = "loginMode";
        /**
         * Fallback value for a kick-out type, not one of the "0" to "6" type strings.
         */
        public final static String UNKOWN_KICK_OUT = "unknown_kick_out_type";

        //vmr专有
        public final static String DEVTYPE_DINGQIAO = "0";
        /**
         * "1" as text; DEVTYPE_DINGQIAO is "0".
         */
        public final static String DEVTYPE_PUBLIC = "1";

        /**
         * 第一次登录
         */
        public final static String IsNewUser = "isNewUser";
        
        /**
         * "304" is the HTTP Not Modified status.
         */
        public final static String RESPONSE_NO_UPDATE = "304";   // no need update it.
        /**
         * The standard HTTP request header. The client sends back the Last-Modified value it saved
         * before, and the server replies 304 if nothing changed.
         */
        public final static String REQUEST_TIME_STAMP = "If-Modified-Since";
        /**
         * The standard HTTP response header whose value is saved for the next If-Modified-Since
         * request.
         */
        public final static String RESPONSE_TIME_STAMP = "Last-Modified";

        /** 释放成功*/
        public final static String RELEASE_SUCCESS = "0";

        // server report type.
        public final static int PUSH_SERVER  =  3;              
        /**
         * The server report types count up from PUSH_SERVER 3 to EXTERNS 14, then continue as
         * Del_User_Data 15 through ENCYPT_STAT 20. PN_AAS takes 13 and AAS_ADDR takes 16.
         */
        public final static int MDM_SERVER   =  4;       
        public final static int OTA_SERVER   =  5;              
        public final static int CFG_SERVER   =   6;              
        public final static int LOG_SERVER   =   7;              
        public final static int ALM_SERVER   =   8;     // AlarmServer
        /**
         * 9 comes between ALM_SERVER (8) and DEF_ISDN (10).
         */
        public final static int APPWHITELIST_SERVER = 9;  //AppWhiteListServer
        /**
         * Marks a flag rather than a server address.
         */
        public final static int DEF_ISDN     = 10;      // whether is default isdn
        public final static int DEF_SWITCH   = 11;      // whether is default switch
        /**
         * 12 also equals User_Token_Overdue, so handlers for the two groups must stay separate.
         */
        public final static int CLIENT_IP    = 12;      // client_ip
        /**
         * The bit layout is not defined in this class.
         */
        public final static int EXTERNS      = 14;      // a  bit-mapping of servers.
      
        /** 在入网绑定的返回结果*/
        public final static int CARD_STATE = 19;

        /**
         * 17 also equals PROFILE_SUCCESS.
         */
        public final static int DEV_ALAIS_NAME  = 17;  //设备别名

        /**
         * 18 also equals USER_LOGIN_OFFLINE_SUCCESS.
         */
        public final static int NTP_SERVER  = 18;  //ntp

        /**
         * 20 is the highest report type number here.
         */
        public final static int ENCYPT_STAT = 20;//vsp or rsp
        
        /**
         * 15 also equals LOGIN_RESULT.
         */
        public final static int Del_User_Data = 15;

        /**
         * 调用SM的同步接口,是否已开启调测模式 <br/>
         * <strong>开启调测模式
         */
        public final static int TD_UNSAFE_ON = 21;
        
        /**
         * 调用SM的同步接口,是否已开启调测模式 <br/>
         * <strong>关闭调测模式 
         */
        public final static int TD_UNSAFE_OFF = 22;
      
        //修改密码返回的安全策略为0
        public final static int VAL_PWD_POLICY_COMPLEX = 0;
        //其他为1（复杂密码）
        public final static int VAL_PWD_POLICY_SIMPLE  = 1;
        //最大绑定用户数目
        public final static int MAX_USERS_NUM = 20;

        /**
         * Starts with "/user/1.0", the same prefix as the v4 login path.
         */
        public final static String AAS_USER_SERVER_ADDRESS_QUERY_URI = "/user/1.0/appListQuery";// 用户web服务器地址获取

       //Rpc信令参数
        public final static String LOGIN_WRONGAASTOKEN_OVERDUE = "100";
        /**
         * "206" and "207" differ only in whether a device or a user was locked.
         */
        public final static String MANUAL_LOCK_DEV = "206";        
        public final static String MANUAL_LOCK_USER = "207";
        /**
         * "208" follows the two manual-lock codes.
         */
        public final static String TOKEN_REFRESH_LOCK = "208";
        
        //异常情况清除数据
        public final static String KICK_OUT_TYPE_LOGIN = "0";
        /**
         * The kick-out types run as consecutive strings from "0" to "6", and compare as text.
         */
        public final static String KICK_OUT_TYPE_MOD = "1";
        public final static String KICK_OUT_TYPE_LOCK = "2";
        public final static String KICK_OUT_TYPE_CANOT_LOGIN = "3";
        public final static String KICK_OUT_TYPE_USER_DELETE = "4";
        public final static String KICK_OUT_TYPE_DEVICE_DELETE = "5";
        /**
         * "6" is the last kick-out type.
         */
        public final static String KICK_OUT_TYPE_UNKOEN_REASON = "6";
        /**
         * "221" follows LOCK_KICK_CANOT_LOGIN ("220").
         */
        public final static String IMSI_UNBIND = "221";
        /**
         * The 22x delete codes are "225" for a user and "226" for a device.
         */
        public final static String DELETE_KICK_USER_DELETE = "225";
        public final static String DELETE_KICK_DEVICE_DELETE = "226";
        /**
         * A string code, not the ACTION_CLEAR_USER_DATA action.
         */
        public final static String CLEAR_USER_DATA = "222";
        
        //登陆服务器灾备地址
        public final static String DEFAULT_SM_SERVER = "sso.corp.example:8013";
        /**
         * The same host as DEFAULT_SM_SERVER, without its ":port" suffix. If either value changes,
         * the other must change with it.
         */
        public final static String DEFAULT_SM_DNS	= "sso.corp.example";
        
		/**
		 * Xmpp服务器通信端口
		 */
		public static final int xmppPort = 5222; 
	    /**
	     * Negative, so it lies outside every non-negative code range in this class.
	     */
	    public static final int AAC_ALLINFO = -1;

}
