package lte.trunk.ecomm.frmlib.atcomponent;

/**
 * 所有的常量类
 *
 */
public interface LTERILConstants{
    /**
     * Every field here is implicitly public static final and a compile-time constant, so callers
     * copy the value into their own class files and pick up a changed number only after they are
     * rebuilt. This is the only negative result code, so it cannot clash with SUCCESS or any other
     * result code, which fill 0 to 26.
     */
    int RIL_ERRNO_INVALID_RESPONSE = -1;
    //pass with FDN check failure
    int FDN_CHECK_FAILURE = 14;
    //Transmission generic modem failure
    int GENERIC_FAILURE = 2;
    int PASSWORD_INCORRECT = 3;
    //to simulate NO_SIM_INSERTED, when SIM is not detected
    int ILLEGAL_SIM_OR_ME = 15;
    //used when mode is changed to dialing
    int DIAL_MODIFIED_TO_DIAL = 19;
    //used when mode is changed to SS
    int DIAL_MODIFIED_TO_SS = 18;
    //used when mode is changed to ussd
    int DIAL_MODIFIED_TO_USSD = 17;
    //radio is not available for request reuqest
    int RADIO_NOT_AVAILABLE = 1;
    //indicate: no error at ril level
    int SUCCESS = 0;

    int SETUP_DATA_CALL_FAILURE = 16;

    // Notify ril hw init compete
    int BTRUNC_RIL_REQUEST_HW_INITIAL_MESSAGE = 139;

    /**
     * SIM_PIN2 and SIM_PUK2 are result codes in the same 0 to 26 space as PASSWORD_INCORRECT, not
     * request ids; RIL_REQUEST_CHANGE_SIM_PIN also has the value 4.
     */
    int SIM_PIN2 = 4;
    int SIM_PUK2 = 5;
    // This error will be returned when try to send SMS failed because of other reasons,
    // such as network conjestion in which mode it will return.
    int SMS_SEND_FAIL_RETRY = 10;
    int SUBSCRIPTION_NOT_AVAILABLE = 12;
    int MODE_NOT_SUPPORTED = 13;
    /**
     * The *_MODIFIED_TO_* result codes form one run from 17 to 25: DIAL_* uses 17 to 19, USSD_* 20
     * to 22 and SS_* 23 to 25, and the target order differs within each triple.
     */
    int USSD_MODIFIED_TO_DIAL = 20;
    int USSD_MODIFIED_TO_SS = 21;
    int USSD_MODIFIED_TO_USSD = 22;
    int SS_MODIFIED_TO_DIAL = 23;
    int SS_MODIFIED_TO_USSD = 24;
    int SS_MODIFIED_TO_SS = 25;
    int SUBSCRIPTION_NOT_SUPPORTED = 26;
    //SIM is absent
    int SIM_ABSENT = 11;

    int LTE_RIL_REQUEST_REGISTRATION_STATE = 71;

    //the radio interface layer for LTE TDD BTRUNC request
    int BTRUNC_SOL_COMMAND_BASE = 700;
    /**
     * Solicited trunking commands are BTRUNC_SOL_COMMAND_BASE plus an offset, here 1 to 27, for
     * example BCTGR = 700 + 4 = 704; the next free offset is 28, which gives 728.
     */
    int BTRUNC_SOL_COMMAND_BDREG = 701;
    int BTRUNC_SOL_COMMAND_BCTGS = 702;
    int BTRUNC_SOL_COMMAND_BCAPTTR = 703;
    // terminate group
    int BTRUNC_SOL_COMMAND_BCTGR = 704;
    int BTRUNC_SOL_COMMAND_BATH = 705;// hang up ptt call
    int BTRUNC_SOL_COMMAND_BSIPTRAN = 706;
    int BTRUNC_SOL_COMMAND_BCMSG = 707;
    int BTRUNC_SOL_COMMAND_BFPTT = 708;
    int BTRUNC_SOL_COMMAND_BUSA = 709;
    int BTRUNC_SOL_COMMAND_VERMODE = 710;
    int BTRUNC_SOL_COMMAND_QUERY_BTRKMODQRY = 711;
    int BTRUNC_SOL_COMMAND_QUERY_VERMODE = 712;
    int BTRUNC_SOL_COMMAND_QUERY_BFPTT = 713;
    int BTRUNC_SOL_COMMAND_BCREG = 714;
    int BTRUNC_SOL_COMMAND_BATD = 715;// quey ptt call status
    int BTRUNC_SOL_COMMAND_BATA = 716;// answer ptt call
    int BTRUNC_SOL_COMMAND_BCCNFM = 717;
    int BTRUNC_SOL_COMMAND_BCMOD = 718;//ptt group change
    int BTRUNC_SOL_COMMAND_BUECAP = 719;
    int BTRUNC_SOL_COMMAND_BCAPTTD = 720;
    int BTRUNC_SOL_COMMAND_QUERY_BCGIU = 721;
    int BTRUNC_SOL_COMMAND_QUERY_BGSU = 722;
    int BTRUNC_SOL_COMMAND_QUERY_BCREG = 723;
    int BTRUNC_SOL_COMMAND_QUERY_BUECAP = 724;
    int BTRUNC_SOL_COMMAND_BGSU = 725;
    int BTRUNC_SOL_COMMAND_CLEAR_BUECAP = 726;
    int BTRUNC_SOL_COMMAND_BGH = 727;

    // LTE platform base AT command
    int LTE_RIL_REQUEST_DEVICE_INFO = 73;
    int LTE_RIL_REQUEST_BLOCK_STATE = 74;

    int LTE_RIL_REQUEST_PTT_STATE_SYNC = 76;
    int LTE_RIL_REQUEST_SEND_DTMF = 75;

    int LTE_RIL_REQUEST_SET_FREQUENCY = 77;

    int LTE_RIL_REQUEST_GET_THROUGHPUT = 391;

    //TD-LTE PROTOCOL BASE AT COMMAND
    int LTE_RIL_REQUEST_GROUP_BASE = 65;
    /**
     * Group requests run from LTE_RIL_REQUEST_GROUP_BASE + 1 = 66 to 72.
     * LTE_RIL_REQUEST_REGISTRATION_STATE (71) is declared apart from them but takes a value inside
     * that run.
     */
    int LTE_RIL_REQUEST_JOIN_GROUP = 66;
    int LTE_RIL_REQUEST_GROUP_CLOSE = 67;

    int LTE_RIL_REQUEST_DIAL = 68;
    int LTE_RIL_REQUEST_HANGUP_PTT_CALL = 72;
    int LTE_RIL_REQUEST_SET_GROUP_SCANLIST = 70;
    int LTE_RIL_REQUEST_GET_GROUP_LIST = 69;


    ///LTE data base AT command
    int LTE_RIL_REQUEST_DATA_BASE = 127;
    /**
     * Data requests run from LTE_RIL_REQUEST_DATA_BASE + 1 = 128 to 138, and
     * BTRUNC_RIL_REQUEST_HW_INITIAL_MESSAGE takes 139 right after them.
     */
    int LTE_RIL_REQUEST_SETUP_DATA_CALL = 128;
    int LTE_RIL_REQUEST_DEACTIVATE_DATA_CALL = 129;
    int LTE_RIL_REQUEST_ALLOCATE_PDP_CONTEXT = 130;
    int LTE_RIL_REQUEST_DEFINE_PDP_CONTEXT_TFT = 131;
    int LTE_RIL_REQUEST_DEFINE_PDP_CONTEXT_QOS = 132;
    int LTE_RIL_REQUEST_ACTIVE_PDP_CONTEXT = 133;
    int LTE_RIL_REQUEST_DELETE_PDP_CONTEXT = 134;
    int LTE_RIL_REQUEST_MODIFY_PDP_CONTEXT = 135;
    int LTE_RIL_REQUEST_QUERY_PDP_CONTEXT_QOS = 136;
    int LTE_RIL_REQUEST_RESTART_SYSTEM = 137;
    int LTE_RIL_REQUEST_SET_RBMS = 138;

    ////LTE EXTEND AT COMMAND: begin base id(
    int LTE_RIL_REQUEST_FAILSOFT_STATE = 100;
    int LTE_RIL_REQUEST_SET_IOPSPLMN = 101;
    int LTE_RIL_REQUEST_UPDATETMGI = 102;
    int LTE_RIL_REQUEST_GETTMGI = 103;
    int LTE_RIL_REQUEST_GETCURRENTSAI = 104;
    int LTE_RIL_REQUEST_GETLOSTTMGI = 105;
    int LTE_RIL_REQUEST_ISMBMSENABLED = 106;

    ///EXTEND BEGIN
    int LTE_RIL_REQUEST_ENABLE_PWSM = 109;
    int LTE_RIL_REQUEST_DISABLE_PWSM = 110;
    int LTE_RIL_REQUEST_SETAFFILIATED = 111;
    int LTE_RIL_REQUEST_SETGPMSTMGI = 112;
    int LTE_RIL_REQUEST_SET_MCCH_DETECT_ERROR_LIMIT = 113;
    ///EXTEND END

    int LTE_RIL_REQUEST_SET_AMR_CONFIG = 206;
    int LTE_RIL_REQUEST_SET_AUDIO_MIX_GATEWAY_OUT = 207;

    int LTE_RIL_REQUEST_GET_BAND_CFG = 398;
    ////LTE EXTEND AT COMMAND: end base id)


    /// PTT BEGIN
    int LTE_RIL_REQUEST_GET_LOCAL_BAND = 81;
    int LTE_RIL_REQUEST_SET_SPLMN = 83;
    int LTE_RIL_REQUEST_GET_SPLMN  = 84 ;

    int LTE_RIL_REQUEST_USER_LOGIN = 85;
    int LTE_RIL_REQUEST_USER_LOGOUT = 86;
    int LTE_RIL_REQUEST_SET_ENCRYPT_FLAG = 87;
    int LTE_RIL_REQUEST_SET_CM_KEY_RESULT = 88;

    int LTE_RIL_REQUEST_TGLI = 89;
    int LTE_RIL_REQUEST_SET_PRISWITCH_CONFIG = 90;
    int LTE_RIL_REQUEST_EMGCYINFO = 91;
    int LTE_RIL_REQUEST_LOCK_PLMN = 92;
    int LTE_RIL_REQUEST_SET_COVER_ENHANCE = 93;
    int LTE_RIL_REQUEST_SET_CPLOG_ENHANCE = 94;
    int LTE_RIL_REQUEST_SET_DEFAULT_USER = 95;
    int LTE_RIL_REQUEST_SET_KEYREQ_MSG  = 96 ;
    int LTE_RIL_REQUEST_FAULTMODEK = 97 ;
    int LTE_RIL_REQUEST_GET_CDINFO = 98 ;
    int LTE_RIL_REQUEST_SEND_CM_KEY      = 99 ;
    ///PTT END

    int LTE_RIL_REQUEST_SET_NETMODE = 396;

    int LTE_RIL_REQUEST_SET_FREQSCAN  = 390;
    /// ENTERPRISE BEGIN
    int LTE_RIL_REQUEST_SET_CAPABILITY = 389;
    int LTE_RIL_SET_FORBIDDEN_BAND     = 388;
    int LTE_RIL_SET_FAST_PTT_MODE      = 387;
    // add for Setting Antenna Mode
    int LTE_RIL_SET_ANTENNA_MODE       = 386;
    ///ENTERPRISE END

    int LTE_RIL_REQUEST_PERFORMANCE = 383;

    ///MAT BASE COMMAND BEGIN. ID = 3xx
    int LTE_RIL_MAT_REQUEST_BASE = 308;
    /**
     * MAT requests count from LTE_RIL_MAT_REQUEST_BASE (308), giving 309, 311 and 312.
     */
    int LTE_RIL_REQUEST_QUERY_SIM_EXISTENCE = 309;
    int LTE_RIL_REQUEST_UPDATE_TIME = 311;
    int LTE_RIL_REQUEST_SET_THROUGHPUT = 312;
    /// MAT BASE COMMAND END

    ///BASEBAND COMMAND BEGIN. ID = 36X
    int LTE_RIL_BASEBAND_REQUEST_BASE = 362;
    /**
     * Baseband requests lie above LTE_RIL_BASEBAND_REQUEST_BASE (362), from 363 to 369.
     */
    int LTE_RIL_REQUEST_BASEBAND_VERSION = 363;
    int LTE_RIL_REQUEST_GET_LTE_SN = 366;
    int LTE_RIL_REQUEST_LTE_URC_POLICY = 368; //LTE URC policy Base
    int LTE_RIL_REQUEST_LTE_SYSINFO_EX = 369;
    ///BASEBAND COMMAND END

    int LTE_RIL_REQUEST_QUERY_ACTIVE_PDP_CONTEXT = 377;

    int LTE_RIL_DEV_REQUEST_BASE = 446;

    /**
     * Device test requests lie above LTE_RIL_DEV_REQUEST_BASE (446), from 447 to 451.
     */
    int LTE_RIL_REQUEST_DVI_LNA_TEST = 447;//Send AT command to Test LNA setting
    int LTE_RIL_REQUEST_NON_SIGNAL_TEST = 448;//send AT command to enter non signal test

    int LTE_RIL_REQUEST_SIGNAL_TEST = 449;

    //for setting TX on to test or switch off to Normal mode
    int LTE_RIL_REQUEST_SET_ANTENNA_TX_SWITCH = 450;
    //Send AT command to Test PA setting
    int LTE_RIL_REQUEST_DVI_PA_TEST = 451;

    /**
     * This first unsolicited id is equal to PLATFORM_UNSOLAT_BASE (1000) and does not sit at base
     * + 1.
     */
    int RIL_UNSOL_RESPONSE_RADIO_STATE_CHANGED = 1000;
    int RIL_UNSOL_SIGNAL_STRENGTH =1001;
    int RIL_UNSOL_RESPONSE_SIM_STATUS_CHANGED = 1002;
    //added for sim plug and plug
    int RIL_UNSOL_SIM_PNP = 1014;
    int LTE_RIL_REQUEST_SET_CEREG_BY_SWITCH = 400;
    int LTE_RIL_REQUEST_SQI_INFO = 399;
    int LTE_RIL_REQUEST_SET_DFXRPTSW = 260;
    //set the configure of LTE band
    int LTE_RIL_REQUEST_SET_BAND_CFG = 397;

    //this AT command is for the transfer of re-initilization for service
    int LTE_RIL_REQUEST_REINIT = 394;

    int LTE_RIL_REQUEST_SET_LOCK_FREQ = 392;
    int LTE_RIL_REQUEST_SET_HOCFG = 393;
    int LTE_RIL_GET_LOCK_FREQUENCE = 395;

    //the radio interface layer for LTE TDD NV request
    int LTE_RIL_NV_REQUEST_BASE = 254;
    int LTE_RIL_REQUEST_QUERY_NDISSTAT = 375;
    int LTE_RIL_REQUEST_SET_TERMINAL_TYPE = 376;
    int LTE_RIL_REQUEST_PERFOR_QUERY_SWITCH = 378;
    int LTE_RIL_REQUEST_PERFORMANCE_QUERY = 379;
    int LTE_RIL_REQUEST_QUERY_PERFORMANCE = 384;
    int LTE_RIL_REQUEST_GET_TOPINFO = 259;

    ////UNSOLICATED RESPONSE

    ///the unsolicated response id defination
    int PLATFORM_UNSOLAT_BASE = 1000;
    int LTE_RIL_UNSOL_DEVICE_INFO = 1003;
    int BTRUNC_UNSOLAT_BASE = 1400;         // Unsolicited response base
    /**
     * Unsolicited trunking ids are BTRUNC_UNSOLAT_BASE plus 1 to 20, up to RIL_CONNECTED at 1420.
     * BSIPTRAN here (1401) is a separate value from the solicited BSIPTRAN (706).
     */
    int BTRUNC_UNSOL_COMMAND_BSIPTRAN = 1401;
    int BTRUNC_UNSOL_COMMAND_BBREAKCALLIND = 1402;
    int BTRUNC_UNSOL_COMMAND_BCTCR = 1403;
    int BTRUNC_UNSOL_COMMAND_BSTIND = 1404;
    int BTRUNC_UNSOL_COMMAND_BVSIND = 1405;
    int BTRUNC_UNSOL_COMMAND_BCSIND = 1406;
    int BTRUNC_UNSOL_COMMAND_BCAPTTG = 1407;
    int BTRUNC_UNSOL_COMMAND_BCGIU = 1408;
    int BTRUNC_UNSOL_COMMAND_BCTICN = 1409;
    int BTRUNC_UNSOL_COMMAND_BCTOCP = 1410;
    int BTRUNC_UNSOL_COMMAND_BCTCC = 1411;
    int BTRUNC_UNSOL_COMMAND_BCMOD = 1412;
    int BTRUNC_UNSOL_COMMAND_BGSU = 1413;
    int BTRUNC_UNSOL_COMMAND_BCTGR = 1414;
    int BTRUNC_UNSOL_COMMAND_BGCTCR = 1415;
    int BTRUNC_UNSOL_COMMAND_BCMSG = 1416;
    int BTRUNC_UNSOL_COMMAND_BGCTICN = 1417;
    int BTRUNC_UNSOL_COMMAND_BCREG = 1418;
    int BTRUNC_UNSOL_COMMAND_BDREG = 1419;

    /**
     * Despite their prefixes, 1025, 1026 and the HW proxy id 1030 lie in the platform range
     * starting at 1000, not above BTRUNC_UNSOLAT_BASE.
     */
    int HIGH_PRIORITY_GROUP_INTERRUPT = 1025;
    int BTRUNC_UNSOL_COMMAND_BTRKMOD = 1026;
    int BTRUNC_UNSOL_COMMAND_RIL_CONNECTED = 1420;

    int BTRUNC_RIL_UNSOL_HW_PROXY_INIT_STATE_CHANGED = 1030;

    int LTE_RIL_UNSOL_NDIS_CONNECTION_STATE = 1005;
    int LTE_RIL_UNSOL_REGISTRATION_STATE = 1004;

    int WITEN_UNSOLAT_BASE = 1200;
    /**
     * These ids are WITEN_UNSOLAT_BASE plus 1 to 18.
     */
    int LTE_RIL_UNSOL_GROUP_CLOSE_STATE = 1201;
    int LTE_RIL_UNSOL_CALL_RING = 1202;
    int LTE_RIL_UNSOL_CALL_LISTEN = 1203;
    int LTE_RIL_UNSOL_CALL_RELEASE = 1204;
    int LTE_RIL_UNSOL_POINT_OUTGOING_CALL_STATE = 1205;
    int LTE_RIL_UNSOL_BLOCKED_STATE = 1206;
    int LTE_RIL_UNSOL_GROUP_LIST_UPDATE = 1207;
    int LTE_RIL_UNSOL_CALL_TIMEOUT = 1208;
    int LTE_RIL_UNSOL_SPEAKER_INFO = 1209;
    int LTE_RIL_UNSOL_ACTIVE_GROUP_LIST = 1210;
    int LTE_RIL_UNSOL_CALL_SPEAK = 1211;
    int LTE_RIL_UNSOL_GROUP_OWNER = 1212;
    int LTE_RIL_UNSOL_GROUP_JOIN_INDICATE = 1213;
    int LTE_RIL_UNSOL_PTT_STATE_SYNC = 1214;
    int LTE_RIL_UNSOL_PTT_ENCRYPT_STATE = 1215;
    int LTE_RIL_UNSOL_BREAK_CALL_IND = 1216;
    int LTE_RIL_UNSOL_CM_INFO = 1217;
    int LTE_RIL_UNSOL_CTDEREG_INFO = 1218;

    ///plantform unsolicated response that only have platform ril can send
    int LTE_RIL_UNSOL_DEDICATE_PDP_REL_IND = 1015;
    int LTE_RIL_UNSOL_NITZ_TIME_RECEIVED = 1016;
    int LTE_RIL_UNSOL_NITZ_TIMEZONE_RECEIVED = 1017;
    int LTE_RIL_UNSOL_CODEC_AMR_PARAMETERS = 1018;
    //Get frequency scan rssi indication
    int LTE_RIL_UNSOL_FREQSCANRSSIIND = 1019;
    //modem init complete
    int LTE_RIL_UNSOL_MODEM_INTI_COMPLETE = 1020;
    //Get Dfxrpt sw information
    int LTE_RIL_UNSOL_DFXRPTSW_INFO = 1021;
    //Get sqi command
    int LTE_RIL_UNSOL_SQI_INFO = 1022;
    //Get sai indication
    int LTE_RIL_UNSOL_GET_SAI = 1023;
    //Get tmgilost indication
    int LTE_RIL_UNSOL_GET_TMGILOST = 1024;
    int LTE_RIL_UNSOL_MBMS_ENABLED = 1025;
    int LTE_RIL_UNSOL_SERVICE_STATE = 1006;

    int LTE_RIL_UNSOL_PERFORMANCE = 1007;
    int LTE_RIL_UNSOL_FAIL_SOFT = 1008;
    int LTE_RIL_UNSOL_GET_LOG_DATA = 1009;
    int LTE_RIL_UNSOL_THROUGHPUT = 1010;

    //SoftSIM Base Command
    int LTE_RIL_REQUEST_SET_SOFT_SIM_STATE = 78;
    int LTE_RIL_REQUEST_SET_SOFT_SIM = 79;

    ///SoftSIM_UnsolicatedCmd
    int LTE_RIL_UNSOL_SOFT_SIM_SWITCH = 1011;
    int LTE_RIL_UNSOL_SET_SOFT_SIM = 1012;
    int LTE_RIL_UNSOL_GET_NETWORK_VER = 1013;

    /**
     * Cause codes 1001 to 1026 share values with unsolicited response ids (1001 is also
     * RIL_UNSOL_SIGNAL_STRENGTH), so a value means a cause only where a handler reads it as one.
     * They are declared out of numeric order, and none of them has the value 1018, 1024 or 1025.
     */
    int NETWORK_FAILED                     = 1001;
    int PTT_UNASSIGNED                     = 1002;
    int USER_AUTHENTICATION_FAILED         = 1004;
    int GROUP_CLOSED_BY_GROUP_OWNER        = 1003;
    int GROUP_CLOSED_BY_DISPATCHER         = 1005;
    int GROUP_CLOSED_BY_TIMEOUT            = 1006;
    int GROUP_NOT_SUBSCRIBED               = 1015;
    int TEMP_BLOCKED                       = 1012;
    int PERMANENT_BLOCKED                  = 1013;
    int SERVICE_NOT_SUPPORTED              = 1007;
    int SERVICE_NOT_SUBSCRIBED             = 1008;
    int RELEASE_FOR_HIGH_PRIORITY_USER     = 1010;
    int SPEAKER_TIMEOUT                    = 1009;
    int QUEUE_TIMEOUT                      = 1011;
    int QUEUE_FORCE_CANCELLED              = 1014;
    int QUEUE_FULL                         = 1016;
    int PTT_BUSY                           = 1020;
    int INVALID_PARAMETER                  = 1019;
    int NETWORK_ABNORMAL                   = 1021;
    int NETWORK_DETACH                     = 1022;
    int UNSPECIFIED_ERROR                  = 1017;
    int NOT_GROUPOWNER                     = 1023;
    int USER_INTERRUPT                     = 1026;

    /**
     * Result codes 6 to 9 fill the gap between SIM_PUK2 (5) and SMS_SEND_FAIL_RETRY (10).
     */
    int REQUEST_CANCELLED                 = 7;
    int REQUEST_NOT_SUPPORTED             = 6;
    int OP_NOT_ALLOWED_DURING_VOICE_CALL  = 8;
    int OP_NOT_ALLOWED_BEFORE_REG_NW      = 9;

    /**
     * Request ids 1 to 15 share values with result codes; RIL_REQUEST_OPERATOR and
     * OP_NOT_ALLOWED_DURING_VOICE_CALL are both 8, so the two sets must not share one lookup.
     */
    int RIL_REQUEST_OPERATOR               =   8;

    int RIL_REQUEST_GET_IMEI               =   10;

    /**
     * The common base is 1 and equals RIL_REQUEST_GET_SIM_STATUS, so the first common request sits
     * on the base itself, unlike the trunking block, which starts at base + 1.
     */
    int RIL_REQUEST_COMMON_BASE            =   1;
    int RIL_REQUEST_GET_SIM_STATUS         =   1;
    int RIL_REQUEST_ENTER_SIM_PIN          =   2;
    int RIL_REQUEST_ENTER_SIM_PUK          =   3;
    int RIL_REQUEST_CHANGE_SIM_PIN         =   4;
    int RIL_REQUEST_GET_IMSI               =   5;
    int RIL_REQUEST_HANGUP                 =   6;
    int RIL_REQUEST_SIGNAL_STRENGTH        =   7;
    int RIL_REQUEST_RADIO_POWER            =   9;
    int RIL_REQUEST_GET_IMEISV             =   11;
    int RIL_REQUEST_ANSWER                 =   12;
    int RIL_REQUEST_QUERY_FACILITY_LOCK    =   13;
    int RIL_REQUEST_SET_FACILITY_LOCK      =   14;
    int RIL_REQUEST_BASEBAND_VERSION       =   15;

}
