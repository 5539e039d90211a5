/*
 * Defines the key strings and provider names that identify values in several data stores, plus one
 * static table, smoothList, that pairs a provider name with a prefixed key and the type its value
 * is expected to have. Each key starts with a tag naming its store kind (RUNTIME_, STORE_,
 * STORESEC_ or USERDATA_). formatToDCKey strips that tag to get the bare key that appears as the
 * last segment of a URI. SmoothInfo.isEqual checks a URI string against one table entry, using
 * that bare key, the provider name and the value type. The static block fills smoothList once,
 * when the class loads, in the order the entries are written.
 */
package lte.trunk.tms.api.dc;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Data constants, including configuration keys, addresses, etc.
 */
public final class SMDCConstants {
    /** runtime param prefix */
    public static final String RUNTIME = "RUNTIME_";
    
    /**
     * Prefix for STORE keys; formatToDCKey tests it before STORE_SEC, which works only because
     * "STORESEC_" does not start with "STORE_" (its sixth character is 'S', not '_').
     */
    public static final String STORE = "STORE_";
    
    /**
     * Prefix for StoreData keys whose table entries set isSec, such as KEY_SM_PWD and
     * KEY_DEV_ASSIGNED_PASSWORD.
     */
    public static final String STORE_SEC = "STORESEC_";
    
    /**
     * Prefix shared by UserData and MdcConfig keys, even though their table entries name different
     * providers (USER_DATA and MDC_CONFIG_DATA).
     */
    public static final String USER = "USERDATA_";

    /** runtime param content provider uri */
    public static final String RUNTIME_DATA = "runtime";

    /** om config content provider uri */
    public static final String OM_CONFIG_DATA = "cm_tapp_config";

    /** config data content provider uri */
    public static final String STORE_DATA = "storedata";

    /** user data provider uri */
    public static final String USER_DATA = "userdata";

    /** policy store data provider uri */
    public static final String POLICY_STORE_DATA = "policyStoreData";

    /** profile user provider uri */
    public static final String PROFILE_USER = "profile_user";

    /** mdc config provider uri */
    public static final String MDC_CONFIG_DATA = "mdcconfig";

    /** smooth types */
    public static final int SMOOTH_TYPE_DC = 1;

    /**
     * The three smooth type values 1, 2 and 4 each occupy a separate bit.
     */
    public static final int SMOOTH_TYPE_SM = 2;

    public static final int SMOOTH_TYPE_DONE = 4;

    /**
     * One smoothList entry: a provider name, a key that still carries its store prefix, the
     * expected value class and two flags. Only key is private; the other fields are public and can
     * be changed after construction.
     */
    public static class SmoothInfo {
        /**
         * Stored with its prefix; getSMkey returns it as is, and getDCKey returns it with the
         * prefix removed.
         */
        private String key;

        /**
         * Provider name such as "storedata" or "runtime"; isEqual only requires it to appear
         * somewhere in the URI text.
         */
        public String type;

        /**
         * Compared by identity in isEqual, so an entry declared with boolean.class does not match
         * a caller passing Boolean.class.
         */
        public Class<? > valueType;

        /**
         * When true, isEqual accepts any last path segment that begins with the bare key, so one
         * entry covers a family of keys ending in a suffix.
         */
        public boolean isJoinKey;

        /**
         * Set from the notFilter argument of the five-argument constructor and never read inside
         * this class.
         */
        public boolean isSec;

        /**
         * Short form used by most table entries; both isJoinKey and isSec are left false.
         */
        public SmoothInfo(String type, String key, Class<? > valueType) {
            init(type, key, false, false, valueType);
        }

        /**
         * Used for entries that need prefix matching (joinKey true) or the isSec flag (notFilter
         * true); the table never sets both on one entry.
         */
        public SmoothInfo(String type, String key, boolean joinKey,
                boolean notFilter, Class<? > valueType) {
            init(type, key, joinKey, notFilter, valueType);
        }

        /**
         * Shared by both constructors so the fields are set in one place; it is package-private
         * and can also overwrite an existing entry.
         */
        void init(String type, String key, boolean joinKey, boolean notFilter,
                Class<? > valueType) {
            this.type = type;
            this.key = key;
            isJoinKey = joinKey;
            isSec = notFilter;
            this.valueType = valueType;
        }

        /**
         * Computed on every call rather than cached, so it always follows the current key.
         * Example: "STORE_SM_USERNAME" gives "SM_USERNAME".
         */
        public String getDCKey() {
            return formatToDCKey(key);
        }
        
        /**
         * Returns the full prefixed key, e.g. "RUNTIME_SM_USERNAME".
         */
        public String getSMkey() {
            return key;
        }

        /**
         * Returns true only when three checks all pass: last path segment against the bare key,
         * provider name present in the URI, and value type. A null valueType argument skips the
         * type check.
         */
        public boolean isEqual(String strUri, Class<? > valueType) {
            try {
                // Removes a single trailing slash so the key, not an empty piece, is treated as
                // the last segment; a URI ending in two slashes keeps one.
                if (strUri.substring(strUri.length() - 1).equals("/")) {
                    strUri = strUri.substring(0, strUri.length() - 1);
                }
                // Join-key example: KEY_SM_USER_LOGIN_STATUS is "STORE_STATUS_", its bare key is
                // "STATUS_", so a last segment "STATUS_42" passes the startsWith test but "STATUS"
                // does not.
                if (isJoinKey) {
                    if (!Uri.parse(strUri).getLastPathSegment()
                            .startsWith(getDCKey())) {
                        return false;
                    }
                } else {
                    // Non-join keys must match exactly, so "SM_USERNAME" does not match a segment
                    // "SM_USERNAME_2".
                    if (!Uri.parse(strUri).getLastPathSegment()
                            .equals(getDCKey())) {
                        return false;
                    }
                }
                // This is a case-sensitive substring test on the whole URI string, not on a
                // specific part. A URI for "policyStoreData" does not contain "storedata", because
                // of the capital S.
                if (!strUri.contains(type)) {
                    return false;
                }
                // If the caller gives a type, it must be the same Class object as the entry's;
                // primitive and wrapper classes are different objects.
                return (valueType == null || this.valueType == valueType);
            } catch (Exception e) {
                // Any failure gives false rather than an error. This covers a null strUri, an
                // empty one (substring(-1) throws), and a URI with no path, where
                // getLastPathSegment returns null.
                return false;
            }
        }

    }

    /**
     * Removes the first matching store prefix once; a key with no known prefix comes back
     * unchanged, and a null key throws. Example: "STORESEC_SM_PASSWORD" skips the STORE_ branch
     * and returns "SM_PASSWORD".
     */
    public static String formatToDCKey(String key) {
        if (key.startsWith(RUNTIME)) {
            return key.substring(RUNTIME.length());
        } else if (key.startsWith(STORE)) {
            return key.substring(STORE.length());
        } else if (key.startsWith(STORE_SEC)) {
            return key.substring(STORE_SEC.length());
        } else if (key.startsWith(USER)) {
            return key.substring(USER.length());
        } else {
            return key;
        }
    }

    /**
     * Not final, and filled by the static block below, so it holds every listed entry as soon as
     * the class is loaded. Several entries share a bare key and are told apart only by their
     * provider name, e.g. StoreData and RunData KEY_SM_USERNAME both reduce to "SM_USERNAME".
     */
    public static ArrayList<SmoothInfo> smoothList = new ArrayList<SmoothInfo>();
    static {
        // OmConfig entries reduce to bare keys like "T1006" once the STORE_ prefix is removed.
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_SM_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_PUSH_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_CM_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_LOG_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_SW_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_VIDEO_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_SMS_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_HEARTBEAT_FORGROUND_PUSH, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_HEARTBEAT_TIMEOUT_PUSH, String.class));
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_DNS_TYPE, String.class));
        // Declared with the primitive boolean.class, so a lookup through isEqual must pass
        // boolean.class, not Boolean.class.
        smoothList.add(new SmoothInfo(OM_CONFIG_DATA,
                OmConfig.KEY_MOBILE_NETWORK, boolean.class));

        // MdcConfig keys use the USERDATA_ prefix but are registered under the mdcconfig provider;
        // KEY_STATUS_MSG is the only entry typed as Bundle.
        smoothList.add(new SmoothInfo(MDC_CONFIG_DATA,
                MdcConfig.KEY_STATUS_MSG, Bundle.class));
        smoothList.add(new SmoothInfo(MDC_CONFIG_DATA,
                MdcConfig.KEY_STATUS_MSG_CHECKED, String.class));


        smoothList.add(new SmoothInfo(USER_DATA,
                UserData.KEY_USER_STATUS_SELECT_MSG, String.class));
        smoothList.add(new SmoothInfo(USER_DATA,
                UserData.KEY_USER_STATUS_SELECT_KEY, String.class));
        smoothList.add(new SmoothInfo(USER_DATA,
                UserData.KEY_USER_STATUS_SELECT_POS, int.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_USERNAME, String.class));
        // The second boolean (notFilter) is true here, so this entry has isSec set and keeps exact
        // key matching.
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_PWD, false, true, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_AUTOLOGIN, boolean.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_LATEST_LOGIN_USER, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_LATEST_NETVER, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_TMO_NUMBER, String.class));
        // Registered as a join key so that any last segment beginning with "STATUS_" matches; the
        // lock time entry below works the same way with "LOCK_TIME_".
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_USER_LOGIN_STATUS, true, false, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_USER_LOCK_TIME, true, false, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_PNNA_SERVER_IP, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_PNNA_SERVER_PORT, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_SOLUTION_MODE_TYPE, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_VERSION_NUM, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA, 
                StoreData.KEY_SYSTEM_SERVICE_NOTIFICATION, int.class));
        // Reduces to "SM_SERVER_ADDRESS", unlike the OmConfig address keys, which reduce to codes
        // such as "T1006".
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_SM_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_USER_ID, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_DEV_ASSIGNED_PASSWORD, false, true, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_DEFALUT_TUN, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_BTRUNC_USERDN, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_DEVICE_UNIQUE_ID, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                StoreData.KEY_SM_PNNA_UDC_SERVER, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA, 
                StoreData.KEY_SM_PNNA_SERVER_IP_2, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA, 
                StoreData.KEY_SM_DEFAULT_SWITCH, boolean.class));
        smoothList.add(new SmoothInfo(STORE_DATA, 
                StoreData.KEY_CCMD_LATEST_LOGIN_USER, String.class));
        // Join key: bare key "USER_TIME_STAMP_" plus any suffix matches.
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_USER_TIME_STAMP, true, false, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_SM_BTRUNC_DEFAULT_ACCOUNT, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_SM_USER_LOGIN_TYPE, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_SM_INITUECFG_ETAG, String.class));
        // Same bare key "POLICY_TIME_" as the PolicyStoreData entry below; the two are told apart
        // only by the provider name test.
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_AGREE_POLICY_TIME, true, false, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_POLICY_DOC_TIME, String.class));
        smoothList.add(new SmoothInfo(STORE_DATA,
                 StoreData.KEY_AGREE_DEVICE_POLICY_TIME, String.class));
        // Only entry for the policyStoreData provider; because the provider test is
        // case-sensitive, it cannot be confused with the storedata entry above.
        smoothList.add(new SmoothInfo(POLICY_STORE_DATA,
                 PolicyStoreData.KEY_AGREE_POLICY_TIME, true, false, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_USERNAME, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_PWD_POLICY, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_CARD_STAT, int.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_ENCRYPT_IS_ENABLE, int.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_EAPP_VER, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_LOGIN_READY, boolean.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_LAUNCH_DEVLOGIN, boolean.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_NET_VERSION, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_DEVICE_TOKEN, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_DEVICE_TOKEN_EFFECT_TIME, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_DEV_ALIAS_NAME, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_MDM_SERVER, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SW_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_CM_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_LOG_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_WHITE_LIST_SERVER, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_PNA_SERVER, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_PUSH_SERVER_ADDRESS, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_DFT_USER_ISDN, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_CLIENT_IP, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_DEV_RELOGIN_FLAG, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_PUSHTOKEN_ID, String.class));
        // Join key: any last segment beginning with "ErrLoginCnt_" matches.
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_ERRLOGIN_CNT, true, false, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_IS_USER_LOGOUTING, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_DEVICE_LOCKED, String.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_IS_FORCE_MODIFY, boolean.class));
        smoothList.add(new SmoothInfo(RUNTIME_DATA,
                RunData.KEY_SM_PTT_DEV, boolean.class));
    }

    /**
     * Keys for the mdcconfig provider, both built from the USER prefix.
     */
    public static final class MdcConfig {
        /// status message
        public static final String KEY_STATUS_MSG = USER
                + "STATUS_MSG";
        /// status message check state
        public static final String KEY_STATUS_MSG_CHECKED = USER
                + "KEY_STATUS_MSG_CHECKED";
    }

    /**
     * Keys for the userdata provider; the table lists the selected position as int and the other
     * two as String.
     */
    public static final class UserData {
        /// user selected status message
        public static final String KEY_USER_STATUS_SELECT_MSG = USER
                + "USER_STATUS_SELECT_MSG";

        /// user selected status key
        public static final String KEY_USER_STATUS_SELECT_KEY = USER
                + "USER_STATUS_SELECT_KEY";
        /// user selected status position
        public static final String KEY_USER_STATUS_SELECT_POS = USER
                + "USER_STATUS_SELECT_POS";

    }

    /**
     * Address config data access key.
     */
    public static final class OmConfig {
        // service management addresses
        /// push server address
        public static final String KEY_PUSH_SERVER_ADDRESS = STORE
                + "T1001";

        /// configuration management address
        public static final String KEY_CM_SERVER_ADDRESS = STORE
                + "T1002";

        /// software management address
        public static final String KEY_SW_SERVER_ADDRESS = STORE
                + "T1003";

        /// video management address
        public static final String KEY_VIDEO_SERVER_ADDRESS = STORE
                + "T1004";

        /// sms management address
        public static final String KEY_SMS_SERVER_ADDRESS = STORE
                + "T1005";

        /// service monitor server address
        public static final String KEY_SM_SERVER_ADDRESS = STORE
                + "T1006";

        /**
         * log server address.
         */
        public static final String KEY_LOG_SERVER_ADDRESS = STORE
                + "T1320";
        /**
         * heartbeat in foreground in push mode.
         */
        public static final String KEY_HEARTBEAT_FORGROUND_PUSH = STORE
                + "T100";

        /**
         * timeout heartbeat in push mode.
         */
        public static final String KEY_HEARTBEAT_TIMEOUT_PUSH = STORE
                + "T101";

        /**
         * Dns type.
         */
        public static final String KEY_DNS_TYPE = STORE
                + "T1701";

        /**
         * Mobile network switch.
         */
        public static final String KEY_MOBILE_NETWORK = STORE
                + "T1370";

    }

    /**
    * config data content provider access key.
    */
    public static final class StoreData {
        /// service monitor server username
        public static final String KEY_SM_USERNAME = STORE + "SM_USERNAME";

        /// service monitor server password
        public static final String KEY_SM_PWD = STORE_SEC
                + "SM_PASSWORD";

        /// auto login flag
        public static final String KEY_SM_AUTOLOGIN = STORE
                + "SM_AUTOLOGIN";

        /// latest login user
        public static final String KEY_SM_LATEST_LOGIN_USER = STORE
                + "SM_LATEST_LOGIN_USER";

        /// latest network version
        public static final String KEY_SM_LATEST_NETVER = STORE
                + "SM_LATEST_NETVER";


        /// mobile number of tmo
        public static final String KEY_SM_TMO_NUMBER = STORE +"SM_TMO_NUMBER";

        /// user login status
        public static final String KEY_SM_USER_LOGIN_STATUS = STORE +"STATUS_";
        
        /// user password lock time 
        public static final String KEY_SM_USER_LOCK_TIME = STORE +"LOCK_TIME_";

        /// pnna server ip
        public static final String KEY_SM_PNNA_SERVER_IP = STORE +"SM_PNNA_SERVER_IP";

        /// pnna server port
        public static final String KEY_SM_PNNA_SERVER_PORT = STORE +"SM_PNNA_SERVER_PORT";

        /// solution mode type
        public static final String KEY_SM_SOLUTION_MODE_TYPE = STORE +"SOLUTION_MODE_TYPE";

        /// version number
        public static final String KEY_VERSION_NUM = STORE +"VERSION_NUM";

        /// system service notification state
        public static final String KEY_SYSTEM_SERVICE_NOTIFICATION = STORE + "SYSTEM_SERVICE_NOTIFICATION";

        /// service monitor server address
        public static final String KEY_SM_SERVER_ADDRESS = STORE + "SM_SERVER_ADDRESS";

        /// user id
        public static final String KEY_USER_ID = STORE + "USERID";

        /// assigned password
        public static final String KEY_DEV_ASSIGNED_PASSWORD = STORE_SEC + "DEV_ASSIGNED_PASSWORD ";

        /// tun account used to call
        public static final String KEY_DEFALUT_TUN = STORE + "DEFALUT_TUN";
        /**
         * No doc comment; registered in smoothList as a String value of storedata.
         */
        public static final String KEY_BTRUNC_USERDN = STORE + "BTRUNC_USERDN";
        /**
         * The suffix itself begins with "KEY_", so the bare key is "KEY_DEVICE_UNIQUE_ID".
         */
        public static final String KEY_DEVICE_UNIQUE_ID = STORE + "KEY_DEVICE_UNIQUE_ID";
        
        /**
         * Registered in smoothList as a String under storedata.
         */
        public static final String KEY_SM_PNNA_UDC_SERVER = STORE + "SM_PNNA_UDC_SERVER"; 

        /// second pnna server ip
        public static final String KEY_SM_PNNA_SERVER_IP_2 = STORE + "SM_PNNA_SERVER_IP_2";
        /**
         * Registered in smoothList with boolean.class.
         */
        public static final String KEY_SM_DEFAULT_SWITCH = STORE + "SM_DEFAULT_SWITCH";
        /// for CCMDService Login UserName
        public static final String KEY_CCMD_LATEST_LOGIN_USER = STORE
                + "CCMD_LATEST_LOGIN_USER";

        /**
         * Ends with an underscore and is registered as a join key, so suffixed variants match it.
         */
        public static final String KEY_USER_TIME_STAMP = STORE + "USER_TIME_STAMP_";
        /**
         * Registered in smoothList as a plain String key.
         */
        public static final String KEY_SM_BTRUNC_DEFAULT_ACCOUNT = STORE
                + "SM_BTRUNC_DEFAULT_ACCOUNT";
        /**
         * Registered in smoothList as a plain String key.
         */
        public static final String KEY_SM_USER_LOGIN_TYPE = STORE
                + "SM_USER_LOGIN_TYPE";

        /// etag value for INITUECFG response
        public static final String KEY_SM_INITUECFG_ETAG = STORE + "SM_INITUECFG_ETAG";
        /**
         * Same string as PolicyStoreData.KEY_AGREE_POLICY_TIME; both are join keys in smoothList.
         */
        public static final String KEY_AGREE_POLICY_TIME = STORE + "POLICY_TIME_";
        /**
         * Exact-match String entry in smoothList, unlike the join key above.
         */
        public static final String KEY_POLICY_DOC_TIME = STORE + "POLICY_DOC_TIME";
        /**
         * Exact-match String entry in smoothList.
         */
        public static final String KEY_AGREE_DEVICE_POLICY_TIME = STORE + "DEVICE_POLICY_TIME";
        /**
         * Not registered in smoothList, so isEqual never matches it through the table.
         */
        public static final String KEY_SM_SMOOTH_USER_DATA_DONE = STORE + "SM_SMOOTH_USER_DATA_DONE";
        /**
         * Not in smoothList; its suffix differs from the key above even though the names are
         * close.
         */
        public static final String KEY_SM_SMOOTH_USER_DATA_DONE_2 = STORE + "TMS_SMOOTH_USER_DATA_DONE";
        /**
         * Not registered in smoothList.
         */
        public static final String KEY_SM_SMOOTH_DONE_FOR_UPGRADE = STORE + "SM_SMOOTH_DONE_FOR_UPGRADE";

    }

     /**
      * Policy config data content provider access key.
      */
     public static final class PolicyStoreData {
         /**
          * Value is identical to StoreData.KEY_AGREE_POLICY_TIME; only the provider name in its
          * smoothList entry sets it apart.
          */
         public static final String KEY_AGREE_POLICY_TIME = STORE + "POLICY_TIME_";
     }

    /**
    * runtime data content provider access key.
    */
    public final static class RunData {
        /**
         * service monitor user name.
         */
        public static final String KEY_SM_USERNAME = RUNTIME
                + "SM_USERNAME";
        /**
         * user password policy.
         */
        public static final String KEY_PWD_POLICY = RUNTIME
                + "KEY_PWD_POLICY";

        /// smart card state
        public static final String KEY_CARD_STAT = RUNTIME
                + "KEY_CARD_STAT";

        /// encrypt enable flag
        public static final String KEY_ENCRYPT_IS_ENABLE = RUNTIME
                + "KEY_ENCRYPT_IS_ENABLE";

        /**
         * EAPP version.
         */
        public static final String KEY_EAPP_VER = RUNTIME
                + "KEY_EAPP_VER";

        /// flag of login ready
        public static final String KEY_LOGIN_READY = RUNTIME
                + "LOGIN_READY";

        /// flag of launch dev login page
        public static final String KEY_SM_LAUNCH_DEVLOGIN = RUNTIME
                + "SM_LAUNCH_DEVLOGIN";

        /// network version
        public static final String KEY_NET_VERSION = RUNTIME
                + "NET_VERSION";

        /// device token
        public static final String KEY_DEVICE_TOKEN = RUNTIME
                + "DEVICE_TOKEN";

        /// device token effect time
        public static final String KEY_DEVICE_TOKEN_EFFECT_TIME = RUNTIME + "DEVICE_TOKEN_EFFECT_TIME";
        /**
         * Exact-match String entry under the runtime provider.
         */
        public static final String KEY_DEV_ALIAS_NAME = RUNTIME + "DEV_ALIAS_NAME";
        public static final String KEY_MDM_SERVER = RUNTIME + "MDM_SERVER ";
        /**
         * Reduces to "SW_SERVER_ADDRESS", which differs from the OmConfig software address key
         * "T1003".
         */
        public static final String KEY_SW_SERVER_ADDRESS = RUNTIME + "SW_SERVER_ADDRESS";
        public static final String KEY_CM_SERVER_ADDRESS = RUNTIME + "CM_SERVER_ADDRESS";
        public static final String KEY_LOG_SERVER_ADDRESS = RUNTIME + "LOG_SERVER_ADDRESS";
        public static final String KEY_WHITE_LIST_SERVER = RUNTIME + "WHITE_LIST_SERVER";
        public static final String KEY_PNA_SERVER = RUNTIME + "PNA_SERVER";
        public static final String KEY_PUSH_SERVER_ADDRESS = RUNTIME + "PUSH_SERVER_ADDRESS";
        /**
         * Registered in smoothList as a String.
         */
        public static final String KEY_DFT_USER_ISDN = RUNTIME + "DFT_USER_ISDN";
        /**
         * Not registered in smoothList.
         */
        public static final String KEY_DEVICE_STATUS = RUNTIME + "DEVICE_STATUS";
        public static final String KEY_CLIENT_IP = RUNTIME + "CLIENT_IP";
        /**
         * Mixed-case suffix; formatToDCKey keeps it as "DevReloginFlg", and isEqual compares it
         * case-sensitively.
         */
        public static final String KEY_SM_DEV_RELOGIN_FLAG = RUNTIME + "DevReloginFlg";
        public static final String KEY_SM_PUSHTOKEN_ID = RUNTIME + "PUSHTOKEN_ID";
        /**
         * Ends with an underscore and is a join key in smoothList, so "ErrLoginCnt_" followed by
         * any text matches.
         */
        public static final String KEY_SM_ERRLOGIN_CNT = RUNTIME + "ErrLoginCnt_";
        public static final String KEY_SM_IS_USER_LOGOUTING = RUNTIME + "SM_IS_USER_LOGOUTING";
        public static final String KEY_SM_DEVICE_LOCKED = RUNTIME + "SM_IS_DEVICE_LOCKED";
        /**
         * Registered with boolean.class.
         */
        public static final String KEY_SM_IS_FORCE_MODIFY = RUNTIME + "SM_IS_FORCE_MODIFY";
        /**
         * Registered with boolean.class; the bare key is "PTT_DEV".
         */
        public static final String KEY_SM_PTT_DEV = RUNTIME + "PTT_DEV";
        /**
         * Not registered in smoothList.
         */
        public static final String KEY_STATUS_OF_CONNECT_TO_BODYCAMERA = RUNTIME + "STATUS_OF_CONNECT_TO_BODYCAMERA";
    }
    
}
