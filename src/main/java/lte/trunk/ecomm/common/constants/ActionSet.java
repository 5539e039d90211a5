/*
 * Groups string constants for intent actions under Action, one integer intent flag under Flag, and
 * extra keys under Extra; one action is kept at top level. Receivers match action and key text
 * exactly, so changing a value on one side stops it matching any component that still holds the
 * old text. The nested classes are inner classes but hold only compile-time constants, so they are
 * read as ActionSet.Action.NAME without any instance.
 */
package lte.trunk.ecomm.common.constants;

public class ActionSet {
    public static final String BTRUNC_CALLSERVICE_READY = "lte.trunk.action.BTRUNC_CALLSERVICE_READY";

    public class Action {
        public static final String TAPP_AVAILABLE = "lte.trunk.tapp.action.TAPP_AVAILABLE";

        /**
         * The string value reads START_REGISTE, not the constant name; receivers filter on the
         * value.
         */
        public static final String REGISTER_PERIOD = "lte.trunk.tapp.action.START_REGISTE";

        // 用户登录登出成功广播
        public final static String USER_LOGIN = "lte.trunk.action.tapp.USER_LOGIN";

        public final static String CONFIG_NTP_SERVER = "lte.trunk.action.CONFIG_NTP_SERVER";

        // 锁机信息广播
        public final static String IMEI_REMOTE_LOCK = "android.intent.action.ACTION_IMEI_REMOTE_LOCK_CONTROL";

        public static final String ACTION_GROUP_CHANGED = "lte.trunk.action.GROUP_CHANGED";

        public static final String GROUPS_NULL = "lte.trunk.action.GROUPS_NULL";

        // 启动标识广播
        public final static String STATE_MANAGER_STARTED = "lte.trunk.action.STATE_MANAGER_STARTED";

        /**
         * The value names CHANGE_DISPLAY_CLUSTER, which differs from the constant name.
         */
        public final static String ACTION_SELECT_CLUSTER = "lte.trunk.action.CHANGE_DISPLAY_CLUSTER";

        public static final String SET_CURRENT_GROUP = "lte.trunk.action.SET_CURRENT_GROUP";

        public static final String BTRUNC_ACCOUNT_READY = "lte.trunk.action.BTRUNC_ACCOUNT_READY";

        public static final String SEND_PIC_MMS = "lte.trunk.tapp.action.SEND_PIC_MMS";

        public static final String SEND_PIC_MMS_RESULT = "lte.trunk.tapp.action.SEND_PIC_MMS_RESULT";

        /**
         * The value is PROFILE_UPDATE.
         */
        public static final String BTRUNC_USER_PROFILE_CHANGE = "lte.trunk.action.PROFILE_UPDATE";

        /**
         * Uses the contacts namespace rather than the ecomm or tapp prefix, as does
         * BTRUNC_DB_UPDATED.
         */
        public static final String DB_UPDATE_DONE = "lte.trunk.terminal.contacts.btruncEgroups.updateDone";

        public final static String BTRUNC_DB_UPDATED = "lte.trunk.terminal.contacts.action.BTRUNC_ECLUSTER_UPDATED";

        public static final String BTRUNC_REGISTED = "lte.trunk.ecomm.action.BTRUNC_REGISTED";

        public static final String BTRUNC_UNREGISTED = "lte.trunk.ecomm.action.BTRUNC_UNREGISTED";

        public final static String OLD_VERSION_SERVICE = "lte.trunk.tapp.action.OLD_VERSION_SERVICE";
 
        public static final String EMERGENCY_CALL = "lte.trunk.action.KEYEVENT_EMERGENCY";

        /**
         * The value ends in TMO_EMERGENCY_STATE_CHANGED.
         */
        public static final String EMERGENCY_STATE_UPDATE = "lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED";
        
        /**
         * Distinct from EMERGENCY_CALL (KEYEVENT_EMERGENCY), so a receiver registered for one does
         * not get the other.
         */
        public static final String EMERGENCY_CALL_3TH = "lte.trunk.action.EMERGENCY_CALL";

        public static final String BTRUNC_ACCOUNT_CHANGE = "lte.trunk.action.BTRUNC_ACCOUNT_CHANGE";

        /**
         * Same string as SIP_RECEIVE_USER_LOGIN, so an intent filter for either name matches both.
         */
        public static final String LOCAL_USER_LOGIN = "lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN";

        public static final String CAPABILITY_OPTION = "lte.trunk.tapp.action.CAPABILITY_OPTION";
        
        public static final String ACTION_DATA_CENTER_AVAILABLE = "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE";

        public static final String SIP_RECEIVE_USER_LOGIN = "lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN";

        public static final String TAPP_UNAVAILABLE = "lte.trunk.tapp.action.TAPP_UNAVAILABLE";

        public static final String REPORT_CAPABILITY = "lte.trunk.tapp.action.REPORT_CAPABILITY";

        public static final String RESEND_OPTION = "lte.trunk.tapp.action.OPTION";

        public static final String ECONTACT_SPROVIDER_CHANGED = "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED";
        
        public static final String TAPP_MAIN = "lte.trunk.tapp.action.TAPP_MAIN";

        public final static String GROUP_CALL_UI_UPDATE = "lte.trunk.action.ACTION_GROUPCALL_UI_UPDATA";
        
        public final static String UPDATE_QUICK_BUSINESS_INFO = "lte.trunk.action.ACTION_UPDATA_QUICK_BUSINESS_INFO";

    }

    public class Flag {
        public static final int RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    }

    public class Extra {
        /**
         * Key texts differ from the constant names in places (BTRUNC_SELECTED is btrunc_selseted),
         * and code reading an extra must use the same text as the sender.
         */
        public static final String GROUPS_VISABLE = "groups_visable";

        public static final String BTRUNC_SELECTED = "btrunc_selseted";

        public static final String FAIL_REASON = "fail_reason";

        public static final String REGISTED_MODULE = "module";

        public final static String CLUSTER_DN = "clusterDN";

        public final static String GROUP_ID = "groupID";

        public static final String POC_SESSION_CHECK = "sessioncheck";

        public static final String PROVIDERSTATUS = "providerstatus";

        public static final String EAPP_SUPPORT_SRTP = "eappsupportsrtp";

        public static final String NEED_SEND_SMS_KEY = "needToSendEMGSMS";

        public static final String CURRENT_EGROUP_DN = "current_egroup";

        public static final String CURRENT_ECLUSTER_DN = "current_ecluster";

        public static final String EAPP_VERSION = "version";

        public static final String GROUPS_TYPE = "groups_type";
        
        public static final String USERDN = "userDn";

        /**
         * The key text is is_succ; the other upload keys are photo_path and number.
         */
        public static final String PIC_UPLOAD_RESULT = "is_succ";

        public static final String PIC_UPLOAD_PHOTOPATH = "photo_path";

        public static final String PIC_UPLOAD_NUMBER = "number";

        public static final String GROUP_DN = "groupDN";

        /**
         * The key text is ServiceState, not the constant name.
         */
        public static final String KEY_CALL_STATE = "ServiceState";

        public static final String SELECT_CLUSTER_NUM = "select_cluster_num";

        public static final String EXIST_SESSION = "exist_session";

        public static final String ADDRESS = "extra_addresses";

        public static final String ADDRESS_TYPE = "extra_address_type";

        public final static String PORT = "port";

        public final static String EXTRA_ISDN = "extra_isdn";

        public final static String IP = "ip";

        public static final String STAT_KEY = "stat";

        public static final String SUPPORT_CAMERA_STATUS = "camerastatus";

        public static final String UPDATA_QUICK_UI = "updataquickui";

        /**
         * The key text is quick_servic_status.
         */
        public static final String QUICK_SERVICE_STATUS = "quick_servic_status";

        public static final String QUICK_GROUPNUM = "group_num";

        public static final String QUICK_GROUPNAME = "group_name";
    }
}
