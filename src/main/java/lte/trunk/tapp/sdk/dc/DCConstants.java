/*
 * Defines the fixed names that tie readers and writers of stored data together: table names, three
 * broadcast action strings, the two int values of an on/off switch, and the keys used inside each
 * table or configuration source, grouped into nested classes whose comments name that source.
 * Nothing here runs or holds mutable state; every field is a static final compile-time constant,
 * and javac copies such constants into each class that uses them, so a changed value only takes
 * effect in code that is recompiled against it. The same constant name can carry different text in
 * different nested classes, and the same text can appear in two classes, so the qualifying class
 * is what picks the stored entry. Changing any value makes it address a different entry from data
 * already saved under the old text.
 */
package lte.trunk.tapp.sdk.dc;

/**
 * Serves only as a namespace: the class is final and every member is static, so callers write
 * DCConstants.StoreData.KEY_SM_USERNAME and the like without an instance, and an unqualified KEY_
 * name resolves to whichever nested class was imported.
 */
public final class DCConstants {
    /**
     * Two-letter label, the same letters as the dc package segment; like the rest of the class it
     * is inlined into every referencing class at compile time.
     */
    public static final String TAG = "DC";
    
    /**
     * Table name that the StoreData class comment refers to; the literal is all lowercase, so it
     * is not the nested class name and has to be taken from this constant.
     */
    public static final String STORE_DATA = "storedata";
    /**
     * Shortest of the table names; it holds a plain word, unlike the keys below it, which are
     * mostly upper case with underscores.
     */
    public static final String RUNTIME_DATA = "runtime";
    /**
     * Table name that the UserData class comment refers to; several key texts, such as
     * SM_DEFAULT_SWITCH, exist both in this table's key class and in StoreData, and they stay
     * separate entries only because each is used with its own table name.
     */
    public static final String USER_DATA = "userdata";
    /**
     * The value starts with cm_ although the constant name starts with OM; it shares that prefix
     * with the platform config table and the value list table below, so the three can't be told
     * apart by prefix alone.
     */
    public static final String OM_CONFIG_DATA = "cm_tapp_config";
    /**
     * Companion to the OM table name above; CmConfigForPlatform at the end of the class holds its
     * only shown key, whose text is digits only, unlike the T-prefixed OmConfig codes.
     */
    public static final String OM_PLATFORM_CONFIG_DATA = "cm_platform_config";
    /**
     * Table name for the values whose keys MdcConfig lists; those keys are short coded texts such
     * as GPSMSG_001 rather than readable names.
     */
    public static final String MDC_CONFIG_DATA = "mdcconfig";
    /**
     * Unlike the other table names, this one is written in camel case, and its key class
     * PolicyStoreData carries one key ending in an underscore next to two that don't.
     */
    public static final String POLICY_STORE_DATA = "policyStoreData";
    /**
     * Profile table for user settings; the ProfileUser key class uses mixed-case texts like
     * EmgCallType, a different style from the upper-case keys in StoreData and UserData.
     */
    public static final String PROFILE_USER = "profile_user";
    /**
     * Second profile table, named in parallel with the user one; its name differs from
     * profile_user only after the underscore, so the two must not be swapped when a profile is
     * opened.
     */
    public static final String PROFILE_VPN = "profile_vpn";
    /**
     * Third name with the cm_ prefix; it is a separate table from cm_tapp_config, so a value list
     * key stored here is not found by looking in the OM config table.
     */
    public static final String OM_VALUELIST_CONFIG_TABLE = "cm_valuelist_config";
    /**
     * Not one of the table names above; it is a separate default name of its own, and nothing in
     * this class ties it to any key group.
     */
    public static final String DEFAULT_OM_CONFIG_RES_NAME = "configure";

    /**
     * 开关取值：开为0，关为1
     */
    public static final int SWITCH_ON = 0;
    /**
     * Because on is 0 and off is 1, a stored switch must be compared with these constants and
     * never treated as a boolean: reading 1 as true would turn an off switch on. Example: a stored
     * value of 0 equals SWITCH_ON, so the feature is on, even though 0 is false in the usual
     * int-as-flag reading.
     */
    public static final int SWITCH_OFF = 1;
    
    /** action **/
    // 通讯录更新广播
    public static final String ACTION_DATA_CENTER_CONTACTS_CHANGED = "lte.trunk.tapp.action.CONACTS_CHANGED";
    /**
     * Android intent filters match an action by its full string, so sender and receiver must both
     * use this constant; all three actions share the prefix lte.trunk.tapp.action. followed by an
     * upper-case event word.
     */
    public static final String ACTION_DATA_CENTER_CALLLOG_INSERTED = "lte.trunk.tapp.action.CALLLOG_INSERTED";
    /**
     * Third action string, sent or listened for as a whole; changing any character leaves
     * receivers registered for the old text without a match.
     */
    public static final String ACTION_DATA_CENTER_AVAILABLE = "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE";

    /** 存储：policyStoreData表中的KEY **/
    public static final class PolicyStoreData{
        /*the time of agree policy*/
        public static final String KEY_AGREE_POLICY_TIME = "POLICY_TIME_";
        /*the time of agree device policy*/
        public static final String KEY_AGREE_DEVICE_POLICY_TIME = "DEVICE_POLICY_TIME";
        /*the time of policy doc */
        public static final String KEY_POLICY_DOC_TIME = "POLICY_DOC_TIME";
    }
    
    /** 存储：storedata表中的KEY **/
    public static final class StoreData{
        // 用户名
        public static final String KEY_SM_USERNAME = "SM_USERNAME";
        // 用户密码
        public static final String KEY_SM_PWD = "SM_PASSWORD";
        // 记住密码	
        public static final String KEY_SM_SAVE_PWD = "SM_SAVE_PASSWORD";
        // 自动登录
        public static final String KEY_SM_AUTOLOGIN = "SM_AUTOLOGIN";
        // 上次登录用户
        public static final String KEY_SM_LATEST_LOGIN_USER = "SM_LATEST_LOGIN_USER";
        // 上次成功登录的NetVer
        public static final String KEY_SM_LATEST_NETVER = "SM_LATEST_NETVER";
        // 用户绑定的TMO账号
        public static final String KEY_SM_TMO_NUMBER = "SM_TMO_NUMBER";
        // SM升级时保存用户名
        public static final String KEY_SM_UPGRADE_USERNAME = "SM_UPGRADE_USERNAME";
        // SM升级时密码加密key
        public static final String KEY_SM_UPGRADE_PWD_KEY = "SM_UPGRADE_PWD_KEY";
        // SM升级时密码加密IV
        public static final String KEY_SM_UPGRADE_PWD_IV = "SM_UPGRADE_PWD_IV";
        // SM升级时密码加密salt
        public static final String KEY_SM_UPGRADE_PWD_SALT = "SM_UPGRADE_PWD_SALT";
        // SM升级时加密后的密码
        public static final String KEY_SM_UPGRADE_PWD_TEXT = "SM_UPGRADE_PWD_TEXT";
        /* 用户ID */
        public static final String KEY_USER_ID = "USERID";
        // SM服务器地址
        public static final String KEY_SM_SERVER_ADDRESS = "SM_SERVER_ADDRESS";
        // SM PNNA服务器IP
        public static final String KEY_SM_PNNA_SERVER_IP = "SM_PNNA_SERVER_IP";
        // SM PNNA服务器端口
        public static final String KEY_SM_PNNA_SERVER_PORT = "SM_PNNA_SERVER_PORT";
        // 按用户记录登录状态的key前缀
        public static final String KEY_SM_USER_LOGIN_STATUS = "STATUS_";
        //偏好中根据用户记录是否做过平滑升级用户信息更新
        public static final String KEY_SM_SMOOTH_USER_DATA_DONE = "SM_SMOOTH_USER_DATA_DONE";
        // 按用户记录时间戳的key前缀
        public static final String KEY_SM_USER_TIME_STAMP = "TIME_STAMP_";
        // 根据用户key记录用户登录锁的时间
        public static final String KEY_SM_USER_LOCK_TIME = "LOCK_TIME_";
        // 默认开关
        public static final String KEY_SM_DEFAULT_SWITCH = "SM_DEFAULT_SWITCH";
        
        /*方案模式类型*/
        public static final String KEY_SM_SOLUTION_MODE_TYPE = "SOLUTION_MODE_TYPE";
        // 是否支持CAPP
        public static final String KEY_SUPPORT_CAPP = "SUPPORT_CAPP";
        
        //PTT话权模式
        public static final String KEY_GROUP_CALL_SWITCH_TYPE = "GROUP_CALL_SWITCH_TYPE";
        //TAPP组扫描的号码
        public static final String KEY_CHANGE_GROUG_SKIP_SCANNING_GROUP = "CHANGE_GROUG_SKIP_SCANNING_GROUP";
        
        /**
         * First of three GIS map keys that together hold one saved view: this one and the next
         * hold the centre coordinates, and the third holds the zoom scale, so they are written and
         * read as a set.
         */
        public static final String KEY_GIS_CENTER_X = "KEY_GIS_CENTER_X"; //保存GIS地图中心位置X坐标
        /**
         * Must be stored together with the X key above; restoring only one coordinate would move
         * the saved centre.
         */
        public static final String KEY_GIS_CENTER_Y = "KEY_GIS_CENTER_Y"; //保存GIS地图中心位置Y坐标
        /**
         * Completes the saved map view with its scale; like the two coordinate keys, its text
         * equals its constant name.
         */
        public static final String KEY_GIS_CENTER_SCALE = "KEY_GIS_CENTER_SCALE"; //保存GIS地图中心缩放尺度
        /**
         * Its value text equals the constant name, including the KEY_ prefix, unlike most
         * StoreData keys, whose texts drop that prefix.
         */
        public static final String KEY_SMOOTH_UPDATE_ENCRYPT_DATE = "KEY_SMOOTH_UPDATE_ENCRYPT_DATE"; //平滑升级加密数据
        /**
         * The stored text is KEY_UPLOAD, shorter than the constant name, so searching stored data
         * for KEY_UPLOAD_SWITCH finds nothing.
         */
        public static final String KEY_UPLOAD_SWITCH = "KEY_UPLOAD";    //上传开关
        /**
         * The stored text drops the KEY_ prefix that the constant name carries.
         */
        public static final String KEY_USE_CUSTOM_THEME = "USE_CUSTOM_THEME";
        /**
         * Value equals the constant name in full, prefix included.
         */
        public static final String KEY_DEVICE_UNIQUE_ID = "KEY_DEVICE_UNIQUE_ID";
        /**
         * Holds a first-start marker; the text lacks the KEY_ prefix of the constant name.
         */
        public static final String KEY_TAPP_IS_FIRST_START = "TAPP_IS_FIRST_START";
        /**
         * Works as a pair with the next key: this one holds whether the brightness was changed and
         * the next holds the brightness before the change, so both must be written before the
         * change and read together afterwards.
         */
        public static final String KEY_IS_SET_SCREEN_BRIGHTNESS_ZERO = "KEY_IS_SET_SCREEN_BRIGHTNESS_ZERO"; //保存是否设置了屏幕亮度
        /**
         * Holds the level to go back to once the flag in the key above is cleared; if this entry
         * isn't written first, nothing remains to restore.
         */
        public static final String KEY_SCREEN_BRIGHNESS_ORIGINAL = "KEY_SCREEN_BRIGHNESS_ORIGINAL"; //保存原始屏幕亮度 
        
        //是否新用户
        public static final String KEY_IS_NEW_USER = "KEY_IS_NEW_USER";
        //上传对话框标记
        public static final String KEY_UPLOAD_DIALOG_FLAG = "KEY_UPLOAD_DIALOG_FLAG";
        
        //SW业务原老的版本号
        public static final String KEY_SW_OLD_VER = "SW_OLD_VER";       
        //SW业务升级结果
        public static final String KEY_SW_RESULT = "SW_RESULT";
        //SW业务新版本号
        public static final String KEY_SW_NEW_VER = "SW_NEW_VER";  
        //联系人升级进度
        public static final String KEY_CONTACT_UPGRADE_PROGRESS = "CONTACT_UPGRADE_PROGRESS"; 
        //配置业务升级进度
        public static final String KEY_CONFIG_UPGRADE_PROGRESS = "CONFIG_UPGRADE_PROGRESS";     
        //可升级标记
        public static final String KEY_UPGRADE_ALREADY = "SW_UPGRADE_ALREADY";    
        //是否已添加CAPP快捷方式
        public static final String KEY_ADD_CAPP_SHORTCUT = "ADD_CAPP_SHORTCUT ";  
        //系统服务通知
        public static final String KEY_SYSTEM_SERVICE_NOTIFICATION = "SYSTEM_SERVICE_NOTIFICATION"; 
        //CAPP是否已安装
        public static final String KEY_CAPP_IS_INSTALLED = "CAPP_IS_INSTALLED";      
        //新版本号
        public static final String KEY_CAPP_UPGRADE_VERSION = "CAPP_UPGRADE_VERSION"; 
        //升级任务ID
        public static final String KEY_CAPP_UPGRADE_TASK_ID = "CAPP_UPGRADE_TASK_ID"; 
        //当前版本号
        public static final String KEY_CAPP_CURRENT_VERSION = "CAPP_CURRENT_VERSION"; 
        //是否需要上报升级结果
        public static final String KEY_CAPP_NEED_REPORT_UPGRADE = "NEED_REPORT_UPGRADE";
        //设备分配的密码
        public static final String KEY_DEV_ASSIGNED_PASSWORD = "DEV_ASSIGNED_PASSWORD ";
        //GDPR_USER
        public static final String KEY_GDPR_USER_FOR_LOGIN = "GDPR_USER_FOR_LOGIN";
        //是否弹出GDPR
        public static final String KEY_GDPR_FOR_LOGIN = "GDPR_FOR_LOGIN";       
        //是否检查GDPR版本
        public static final String KEY_GDPR_CHECK_FOR_LOGIN = "GDPR_CHECK_FOR_LOGIN"; 
        //登录时是否自动
        public static final String KEY_AUTO_FOR_LOGIN = "AUTO_FOR_LOGIN";
        
        //平滑升级是否完成
        public static final String KEY_SM_IS_UPGRADE_DONE = "SM_IS_UPGRADE_DONE";
        //下载URI
        public static final String KEY_DOWNLOAD_URI = "KEY_DOWNLOAD_URI"; 
        // 软件升级标记
        public static final String KEY_SW_FLAG = "SW_FLAG";             
        /**
         * Same constant name as RunData.KEY_SW_DIGEST, but that one stores PUSH_SW_DIGEST, so the
         * two classes refer to two separate entries even though an unqualified import of either
         * compiles.
         */
        public static final String KEY_SW_DIGEST = "SW_DIGEST";         
        //版本号
        public static final String KEY_VERSION_NUM = "VERSION_NUM";
        /**
         * The stored text keeps the KEY_ prefix here, while the next key's text leaves it out.
         */
        public static final String KEY_TUN = "KEY_TUN";
        /**
         * The stored text is DEFALUT_TUN exactly as spelled here; it is a separate entry from
         * KEY_TUN above.
         */
        public static final String KEY_DEFALUT_TUN = "DEFALUT_TUN";
        
        /*APP下载完成后的标识*/
        public static final String KEY_IS_DOWNLOADED_NEW_CAPP = "IS_DOWNLOADED_NEW_CAPP";
        
        /* 日志相关 **/
        public static final String KEY_LOG_FOR_LOCAL_MAP_LAST_PICK_URL = "LOG_LAST_LOCAL_MAP_PICK_URL";
        /**
         * One of six log keys in this group; some texts keep a KEY_ or LOG_ prefix and some don't,
         * so each must be taken from its constant rather than built from a pattern.
         */
        public static final String KEY_LOG_FOR_SETTING = "LOG_FOR_SETTING";
        /**
         * Stores LOG_UPLOAD_SWITCH_LAST_OPEN_TIME, which differs from the constant name; it pairs
         * with the close-time key on the next line, and the two times are separate entries.
         */
        public static final String KEY_LOG_UPLOAD_SWITCH_OLAST_OPEN_TIME = "LOG_UPLOAD_SWITCH_LAST_OPEN_TIME";
        /**
         * The close-time counterpart of the key above; its text matches its constant name minus
         * the KEY_ prefix.
         */
        public static final String KEY_LOG_UPLOAD_SWITCH_LAST_CLOSE_TIME = "LOG_UPLOAD_SWITCH_LAST_CLOSE_TIME";
        /**
         * Kept apart from the server task id on the next line, so a local and a server id can both
         * be held at once without one overwriting the other.
         */
        public static final String KEY_LOG_UPLOAD_TASKID = "KEY_LOG_UPLOAD_TASKID";
        /**
         * Separate entry from the plain task id above; the two texts differ only by SERVER_.
         */
        public static final String KEY_LOG_UPLOAD_SERVER_TASKID = "KEY_LOG_UPLOAD_SERVER_TASKID";
        
        /**
         * Stores BTRUNC_USERDN, while ProfileUser.KEY_USER_DN stores UserDN; they are different
         * texts in different tables.
         */
        public static final String KEY_BTRUNC_USERDN = "BTRUNC_USERDN";
        /**
         * Value equals the constant name, including the KEY_ prefix.
         */
        public static final String KEY_LOG_UPLOAD_PUSH_TOKEN = "KEY_LOG_UPLOAD_PUSH_TOKEN";
        
        /** 主题MD5*/
        public static final String KEY_THEME_MD5 = "THEME_MD5";
        
        // 是否允许不安全链接
        public static final String KEY_ENABLE_UNSAFE_LINK = "ENABLE_UNSAFE_LINK";
        
        /**
         * Distinct from the camera format keys in RunData, which have different texts and belong
         * to a different group.
         */
        public static final String KEY_VIDEO_CALL_FORMAT = "VIDEO_CALL_FORMAT";
        /**
         * The stored text is VIDEO_LAST_SID, shorter than the constant name, which ends in
         * FOR_ONGOING.
         */
        public static final String KEY_VIDEO_LAST_SID_FOR_ONGOING = "VIDEO_LAST_SID"; //保存上次发起SID
        
        /**
         * A single level value; UserData holds separate voice and vibration mode keys, and this
         * key is independent of them.
         */
        public static final String KEY_VOLUME_BOOST_LEVEL = "VOLUME_BOOST_LEVEL"; //音量提升等级
        /**是否已修改过CM配置值*/
        public static final String KEY_HAVE_CHANGED_CM_CONFIG_VAULE = "HAVE_CHANGED_CM_CONFIG_VAULE";
        //用户状态
        public static final String KEY_USER_STATUS = "USER_STATUS";
    }
    
    /** 存储：userdata表中的KEY **/
    public static final class UserData{
        /**
         * UserData constants are sorted by constant name, so a new key belongs in alphabetical
         * place; this key is one of four separate message auto-download entries, with
         * MSG_AUTO_DOWNLOAD, MSG_AUTO_DOWNLOAD_PUB and MSG_AUTODOWNLOAD_NEVER_SET further down.
         */
        public static final String DEFAULT_MSG_AUTO_DOWNLOAD = "DEFAULT_MSG_AUTO_DOWNLOAD";
        /**
         * Back picture format and its status are two entries; the front camera has the same pair
         * further down, and the capture keys for front and rear are a separate pair again.
         */
        public static final String KEY_BACK_FORMAT_PIC = "KEY_BACK_FORMAT_PIC";
        public static final String KEY_BACK_FORMAT_PIC_STATUS = "KEY_BACK_FORMAT_PIC_STATUS";
        /**
         * First of four BLE keys; the last connected device is stored twice, by MAC and by serial
         * number, in two separate entries, and the inserted device serial is a third entry.
         */
        public static final String KEY_BLE_INSERT_DEVICE_SN = "KEY_BLE_INSERT_DEVICE_SN";
        public static final String KEY_BLE_LAST_CONNECT_DEVICE_MAC = "KEY_BLE_LAST_CONNECT_DEVICE_MAC";
        public static final String KEY_BLE_LAST_CONNECT_DEVICE_SN = "KEY_BLE_LAST_CONNECT_DEVICE_SN";
        public static final String KEY_BLE_STATE = "KEY_BLE_STATE";
        /**
         * The stored text drops the KEY_ prefix of the constant name.
         */
        public static final String KEY_CAPP_WIDGET_DATA = "CAPP_WIDGET_DATA";
        /**
         * Capture format keys name front and rear, while the format picture keys name front and
         * back, so the two families use different words for the same side.
         */
        public static final String KEY_CAPTURE_FRONT_PIC_FORMAT = "KEY_CAPTURE_FRONT_PIC_FORMAT";
        public static final String KEY_CAPTURE_REAR_PIC_FORMAT = "KEY_CAPTURE_REAR_PIC_FORMAT";
        public static final String KEY_EMG_GIS_SUPPORT_CELL_ID = "KEY_EMG_GIS_SUPPORT_CELL_ID";
        /**
         * The constant name says FIRST_LOGIN_VER but the stored text is KEY_UPDATE_VER; code
         * searching stored data must use the text, not the name.
         */
        public static final String KEY_FIRST_LOGIN_VER = "KEY_UPDATE_VER";
        public static final String KEY_FLOATING_HOME = "KEY_FLOATING_HOME";
        public static final String KEY_FLOATING_POC = "KEY_FLOATING_POC";
        public static final String KEY_FRONT_FORMAT_PIC = "KEY_FRONT_FORMAT_PIC";
        public static final String KEY_FRONT_FORMAT_PIC_STATUS = "KEY_FRONT_FORMAT_PIC_STATUS";
        /**
         * The no-remind key on the next line is a separate entry, so clearing GIS data leaves that
         * choice in place.
         */
        public static final String KEY_GIS_DATA = "KEY_GIS_DATA";
        public static final String KEY_GIS_DATA_NO_REMIND = "KEY_GIS_DATA_NO_REMIND";
        public static final String KEY_GROUP_SOFT_BUTTON = "KEY_GROUP_SOFT_BUTTON";
        public static final String KEY_HF_VIDEO_CALL_SETTING = "KEY_HF_VIDEO_CALL_SETTING";
        public static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
        public static final String KEY_MOBILE_LARGE_FLUS = "KEY_MOBILE_LARGE_FLUS";
        /**
         * Stored as POC_GROUP_CALL, without the KEY_ prefix, and kept apart from
         * StoreData.KEY_GROUP_CALL_SWITCH_TYPE.
         */
        public static final String KEY_POC_GROUP_CALL = "POC_GROUP_CALL";
        public static final String KEY_POC_VOLUME_FORBID_URI = "KEY_POC_VOLUME_FORBID_URI";
        /**
         * Same text, SM_DEFAULT_SWITCH, as StoreData.KEY_SM_DEFAULT_SWITCH; the two stay separate
         * only because each is used with its own table name.
         */
        public static final String KEY_SM_DEFAULT_SWITCH = "SM_DEFAULT_SWITCH";
        public static final String KEY_STATUS_MSG_CHECKED = "KEY_STATUS_MSG_CHECKED";
        /**
         * First of nine numbered status message keys, KEY1 to KEY9; their texts start at
         * STATUS_MSG_ and drop the KEY_ prefix, and they are unrelated to
         * MdcConfig.KEY_STATUS_MSG, whose text ends in a slash.
         */
        public static final String KEY_STATUS_MSG_KEY1 = "STATUS_MSG_KEY1";
        public static final String KEY_STATUS_MSG_KEY2 = "STATUS_MSG_KEY2";
        public static final String KEY_STATUS_MSG_KEY3 = "STATUS_MSG_KEY3";
        public static final String KEY_STATUS_MSG_KEY4 = "STATUS_MSG_KEY4";
        public static final String KEY_STATUS_MSG_KEY5 = "STATUS_MSG_KEY5";
        public static final String KEY_STATUS_MSG_KEY6 = "STATUS_MSG_KEY6";
        public static final String KEY_STATUS_MSG_KEY7 = "STATUS_MSG_KEY7";
        public static final String KEY_STATUS_MSG_KEY8 = "STATUS_MSG_KEY8";
        /**
         * Last of the numbered set; a tenth would follow the same pattern, and plain name sorting
         * would place KEY10 before KEY2.
         */
        public static final String KEY_STATUS_MSG_KEY9 = "STATUS_MSG_KEY9";
        /**
         * The constant name says SUPPORT_RECEIPT but the stored text is KEY_CAPABILITY_RECEIPT.
         */
        public static final String KEY_SUPPORT_RECEIPT = "KEY_CAPABILITY_RECEIPT";
        public static final String KEY_UE_PLAN = "KEY_UE_PLAN";
        public static final String KEY_USB_FORMAT_PIC_STATUS = "KEY_USB_FORMAT_PIC_STATUS";
        public static final String KEY_USER_LOGIN_SHORTCUT_TYPE = "KEY_USER_LOGIN_SHORTCUT_TYPE";
        /*用户时间戳*/
        public static final String KEY_USER_TIME_STAMP = "USER_TIME_STAMP";
        public static final String KEY_VIBRATION_MODE = "VIBRATION_MODE";
        public static final String KEY_VIDEOUPLOAD_RECORDER_FORMAT = "KEY_VIDEOUPLOAD_RECORDER_FORMAT";
        public static final String KEY_VIDEO_GROUP_HAS_ADDED = "VIDEO_GROUP_HAS_ADDED";
        public static final String KEY_VIDEO_MONITOR_ENTER_FIRST = "KEY_VIDEO_MONITOR_ENTER_FIRST";
        public static final String KEY_VIDEO_SID_FIRST = "KEY_VIDEO_SID_FIRST";
        public static final String KEY_VIDEO_SID_SECOND = "KEY_VIDEO_SID_SECOND";
        public static final String KEY_VIDEO_UPLOAD_ENTER_FIRST = "KEY_VIDEO_UPLOAD_ENTER_FIRST";
        /**
         * Voice mode and vibration mode are separate entries stored without the KEY_ prefix.
         */
        public static final String KEY_VOICE_MODE = "VOICE_MODE";
        /*VPN时间戳*/
        public static final String KEY_VPN_TIME_STAMP = "VPN_TIME_STAMP";
        /**
         * Spelled AUTODOWNLOAD with no underscore, unlike the two MSG_AUTO_DOWNLOAD keys that
         * follow, so the three texts must be copied exactly.
         */
        public static final String MSG_AUTODOWNLOAD_NEVER_SET = "MSG_AUTODOWNLOAD_NEVER_SET";
        public static final String MSG_AUTO_DOWNLOAD = "MSG_AUTO_DOWNLOAD";
        public static final String MSG_AUTO_DOWNLOAD_PUB = "MSG_AUTO_DOWNLOAD_PUB";
        public static final String PICUPLOAD_NUMBER = "PICUPLOAD_NUMBER";
        /**
         * SMSCAPTURE, VIDEOCALL and VIDEOUPLOAD each have their own camera, flash, back and front
         * pixel status keys, so a setting changed in one feature doesn't change the others.
         */
        public static final String SMSCAPTURE_CAMERA_STATUS = "SMSCAPTURE_CAMERA_STATUS";
        public static final String SMSCAPTURE_FLASH_STATUS = "SMSCAPTURE_FLASH_STATUS";
        public static final String SMSCAPTURE_PIXBACK_STATUS = "SMSCAPTURE_PIXBACK_STATUS";
        public static final String SMSCAPTURE_PIXFRONT_STATUS = "SMSCAPTURE_PIXFRONT_STATUS";
        public static final String USER_STATUS_SELECT_MSG = "USER_STATUS_SELECT_MSG";
        public static final String USER_STATUS_SELECT_POSITION = "USER_STATUS_SELECT_POSITION";
        /**
         * The video call group repeats camera, flash, mute, back and front pixel and speaker
         * status, each under its own text.
         */
        public static final String VIDEOCALL_CAMERA_STATUS = "VIDEOCALL_CAMERA_STATUS";
        public static final String VIDEOCALL_FLASH_STATUS = "VIDEOCALL_FLASH_STATUS";
        public static final String VIDEOCALL_MUTE_STATUS = "VIDEOCALL_MUTE_STATUS";
        public static final String VIDEOCALL_PIXBACK_STATUS = "VIDEOCALL_PIXBACK_STATUS";
        public static final String VIDEOCALL_PIXFRONT_STATUS = "VIDEOCALL_PIXFRONT_STATUS";
        public static final String VIDEOCALL_SPEAKER_STATUS = "VIDEOCALL_SPEAKER_STATUS";
        /**
         * The video upload group is the largest here; apart from the status keys shared with video
         * call it adds auto upload, recorder switch, SD card, save location and other entries.
         */
        public static final String VIDEOUPLOAD_AUTOUPLOAD_STATUS = "VIDEOUPLOAD_AUTOUPLOAD_STATUS";
        public static final String VIDEOUPLOAD_CAMERA_STATUS = "VIDEOUPLOAD_CAMERA_STATUS";
        public static final String VIDEOUPLOAD_DFX_STATUS = "VIDEOUPLOAD_DFX_STATUS";
        public static final String VIDEOUPLOAD_FLASH_STATUS = "VIDEOUPLOAD_FLASH_STATUS";
        public static final String VIDEOUPLOAD_LOCALFACE_STATUS = "VIDEOUPLOAD_LOCALFACE_STATUS";
        /**
         * One of several video upload keys whose text has no _STATUS suffix, unlike most of its
         * neighbours.
         */
        public static final String VIDEOUPLOAD_LOCALRECORD = "VIDEOUPLOAD_LOCALRECORD";
        public static final String VIDEOUPLOAD_MUTE_STATUS = "VIDEOUPLOAD_MUTE_STATUS";
        public static final String VIDEOUPLOAD_NUMBER = "VIDEOUPLOAD_NUMBER";
        public static final String VIDEOUPLOAD_PICPATH = "VIDEOUPLOAD_PICPATH";
        public static final String VIDEOUPLOAD_PIXBACK_STATUS = "VIDEOUPLOAD_PIXBACK_STATUS";
        public static final String VIDEOUPLOAD_PIXFRONT_STATUS = "VIDEOUPLOAD_PIXFRONT_STATUS";
        /**
         * Video upload is the only group with a USB pixel status key; UserData also has a separate
         * KEY_USB_FORMAT_PIC_STATUS.
         */
        public static final String VIDEOUPLOAD_PIXUSB_STATUS = "VIDEOUPLOAD_PIXUSB_STATUS";
        public static final String VIDEOUPLOAD_RECORDER_SWITCH_STATUS = "VIDEOUPLOAD_RECORDER_SWITCH_STATUS";
        public static final String VIDEOUPLOAD_REQUEST_CONFIRM = "VIDEOUPLOAD_REQUEST_CONFIRM";
        public static final String VIDEOUPLOAD_SAVELOCATION = "VIDEOUPLOAD_SAVELOCATION";
        public static final String VIDEOUPLOAD_SDCARD_STATUS = "VIDEOUPLOAD_SDCARD_STATUS";
        public static final String VIDEOUPLOAD_SPEAKER_STATUS = "VIDEOUPLOAD_SPEAKER_STATUS";
        public static final String VIDEOUPLOAD_WHITE_STATUS = "VIDEOUPLOAD_WHITE_STATUS";
    }
    
    /** OM配置项的KEY */
    public static final class OmConfig{
        /** 服务器与传输相关参数 */
        // 心跳间隔
        public static final String KEY_HEARTBEAT_INTERVAL = "T1007";
        // SIP传输方式
        public static final String KEY_SIP_TRANSFER_MODE = "T1008";
        // 心跳间隔UDP
        public static final String KEY_HEARTBEAT_INTERVAL_SIP_UDP = "T1009";
        // 心跳间隔TCP
        public static final String KEY_HEARTBEAT_INTERVAL_SIP_TCP = "T1010";
        // 媒体传输方式
        public static final String KEY_RTP_TRANSFER_MODE = "T1012";
        // 报告下载进度
        public static final String KEY_REPORT_DOWNLOAD_PROGRESS = "T1011";
        // MRS服务器地址
        public static final String KEY_MRS_SERVER_ADDRESS = "T1000";
        // 推送服务地址
        public static final String KEY_PUSH_SERVER_ADDRESS = "T1001";
        // CM服务器地址
        public static final String KEY_CM_SERVER_ADDRESS = "T1002";
        // SW服务器地址
        public static final String KEY_SW_SERVER_ADDRESS = "T1003";
        // 视频服务器地址
        public static final String KEY_VIDEO_SERVER_ADDRESS = "T1004";
        // 紧急状态短信发送开关
        public static final String KEY_EMERGENCY_STATE_SMS_SENDING_SWITCH = "T1015";
        // 短信服务地址
        public static final String KEY_SMS_SERVER_ADDRESS = "T1005";
        // SM服务器地址
        public static final String KEY_SM_SERVER_ADDRESS = "T1006";
        // 推送前台心跳
        public static final String KEY_HEARTBEAT_FORGROUND_PUSH = "T100";
        // 推送心跳超时
        public static final String KEY_HEARTBEAT_TIMEOUT_PUSH = "T101";
        
        
        /** APN相关参数 */
        // APN1切换开关
        public static final String KEY_APN_1_SWITCH = "T1017" ;
        // APN1运营商
        public static final String KEY_APN_1_OPERATOR = "T1018" ;
        // APN1 MMSC地址
        public static final String KEY_APN_1_MMSC_ADDRESS = "T1019" ;
        // APN1代理服务器地址
        public static final String KEY_APN_1_PROXY_ADDRESS = "T1020" ;
        // APN1代理服务器端口
        public static final String KEY_APN_1_PROXY_PORT = "T1021" ;
        
        // APN2切换开关
        public static final String KEY_APN_2_SWITCH = "T1022" ;
        // APN2运营商
        public static final String KEY_APN_2_OPERATOR = "T1023" ;
        // APN2 MMSC地址
        public static final String KEY_APN_2_MMSC_ADDRESS = "T1024" ;
        // APN2代理服务器地址
        public static final String KEY_APN_2_PROXY_ADDRESS = "T1025" ;
        // APN2代理服务器端口
        public static final String KEY_APN_2_PROXY_PORT = "T1026" ;
        
        // APN3切换开关
        public static final String KEY_APN_3_SWITCH = "T1027" ;
        // APN3运营商
        public static final String KEY_APN_3_OPERATOR = "T1028" ;
        // APN3 MMSC地址
        public static final String KEY_APN_3_MMSC_ADDRESS = "T1029" ;
        // APN3代理服务器地址
        public static final String KEY_APN_3_PROXY_ADDRESS = "T1030" ;
        // APN3代理服务器端口
        public static final String KEY_APN_3_PROXY_PORT = "T1031" ;
        
        // APN4切换开关
        public static final String KEY_APN_4_SWITCH = "T1032" ;
        // APN4运营商
        public static final String KEY_APN_4_OPERATOR = "T1033" ;
        // APN4 MMSC地址
        public static final String KEY_APN_4_MMSC_ADDRESS = "T1034" ;
        // APN4代理服务器地址
        public static final String KEY_APN_4_PROXY_ADDRESS = "T1035" ;
        // APN4代理服务器端口
        public static final String KEY_APN_4_PROXY_PORT = "T1036" ;
        
        /** 音视频相关参数 */
        // 抖动缓存的最大值，单位毫秒
        public static final String KEY_JITTER_BUFFER_MAX = "T1303";
        // 抖动缓存的最小值，单位毫秒
        public static final String KEY_JITTER_BUFFER_MIN = "T1304";
        // 抖动缓存最大值判断门限，单位毫秒
        public static final String KEY_JITTER_BUFFER_TRUNCATION_MAX = "T1305";
        // 抖动缓存最小值判断门限，单位毫秒
        public static final String KEY_JITTER_BUFFER_TRUNCATION_MIN = "T1306";
        // 乱序容忍度
        public static final String KEY_OUT_OF_ORDER_TOLERANCE = "T1301";
        // 乱序跳变门限
        public static final String KEY_OUT_OF_ORDER_JUMP_THRESHOLD = "T1302";
        // 连续错帧的判断门限
        public static final String KEY_THRESHOLD_OF_DAMAGED_PFRAMES = "T1307";
        // 固定时长内p帧个数门限
        public static final String KEY_THRESHOLD_OF_P_FRAME_NUMBER = "T1308";
        // RTP丢包率门限
        public static final String KEY_THRESHOLD_OF_RTP_LOSSRATE = "T1309";
        // AGC滤波器系数
        public static final String KEY_AGC_FILTER_COE = "T1310";
        // AGC增益调整开关发起门限 
        public static final String KEY_AGC_SWITCH_THRESHOLD = "T1311";
        // AGC算法目标电平
        public static final String KEY_AGC_ALGORITHM_TARGET_LEVEL = "T1396";
        // AGC算法压缩增益
        public static final String KEY_AGC_ALGORITHM_COMPRESSION_GAIN = "T1397";
        // 日志等级
        public static final String KEY_LEVEL_OF_LOG = "T1316";
        // 各类日志最少保留个数
        public static final String KEY_MINIMIZED_NUMBER_OF_ALL_TYPES_OF_SAVED_LOG = "T1318";
        // 所有类型日志总大小
        public static final String KEY_TOTAL_SIZE_OF_SAVED_LOG = "T1317";
        // 日志服务器地址
        public static final String KEY_LOG_SERVER_ADDRESS = "T1320";
        // 缓冲优化开关
        public static final String KEY_BUFFER_OPTIMIZE_SWITCH = "T1362";
       
        // 紧急呼叫自动重启
        public static final String KEY_EMERGENCY_CALL_AUTO_RESTART = "T1520";
        // 发生拥塞预警时拥塞状态的持续检测周期 
        public static final String KEY_THREAD_OF_CONGESTION_WARNING = "T1213";
        // 识别该数据包的类型  
        public static final String KEY_PACKET_FILTER_IDENTIFIER = "T1216";
        // 该性能判决的服务方向  
        public static final String KEY_DIRECTION = "T1218";
        // QCI评估优先级索引
        public static final String KEY_EVALUATION_PRECEDENCE_INDEX = "T1217";
        // 拥塞状态RTP最大传输抖动
        public static final String KEY_MAX_TARANSMISSION_JITTER_OF_RTP_PACKET = "T1212";
        // 拥塞状态RTCP平均总抖动
        public static final String KEY_FILTER_OF_AVERAGE_SUM_JITTER = "T1215";
        // 拥塞延迟检测定时器时长
        public static final String KEY_TIMER_OF_CONGESTION_DELAY = "T1214";
        // RTCP RR周期
        public static final String KEY_RR_PERIOD_OF_RTCP = "T1205";
        // 性能开关
        public static final String KEY_PERFORMANCE_SWITCH = "T1206";
        // 播放器日志额外开关
        public static final String KEY_EXTRA_SWITCH_FOR_PLAYER_LOG = "T1207";
        // 视频通话720P开关
        public static final String KEY_SWITCH_FOR_VIDEOCALL_720P = "T1211";
        // 前摄像头分辨率
        public static final String KEY_GETCAMERA_RATIO = "T1210";
        // 后摄像头分辨率
        public static final String KEY_POSTCAMERA_RATIO = "T1209";
        // SIP本地端口
        public static final String KEY_SIP_LOCAL_PORT = "T1208";
        // RTCP SR周期
        public static final String KEY_SR_PERIOD_OF_RTCP = "T1204";
        // 视频周期心跳
        public static final String KEY_VIDEO_PERIODIC_HEART = "T1201";
        // 视频心跳次数
        public static final String KEY_VIDEO_HEART_COUNT = "T1202";
        // 视频周期RTCP
        public static final String KEY_VIDEO_PERIODIC_RTCP = "T1203";
        // 是否上报小区信息
        public static final String KEY_REPORT_CELL_INFO = "T1368";
        // 缓冲延时
        public static final String KEY_BUFFERING_DELAY = "T1367";
        // 附加缓冲
        public static final String KEY_EXTRA_BUFFER = "T1366";
        // 最大抖动统计周期
        public static final String KEY_PERIOD_OF_MAX_JITTER = "T1365";
        // DT开关
        public static final String KEY_DTSWTICH = "T1501";
        // DT上报周期
        public static final String KEY_DTRPT_PERIOD = "T1502";
        // 视频通话缓存最小值
        public static final String KEY_MIN_BUFFER_OF_VIDEOCALL = "T1364";
        // 监视缓存最小值
        public static final String KEY_MIN_BUFFER_OF_MONITOR = "T1363";
        // 视频通话缓存最大值
        public static final String KEY_MAX_BUFFER_OF_VIDEOCALL = "T1379";
        // 监视缓存最大值
        public static final String KEY_MAX_BUFFER_OF_MONITOR = "T1378";
        // 1080p上行丢包判决门限
        public static final String KEY_UPTHDOFLOSS_1080P = "T1361";
        // 720p上行丢包判决门限
        public static final String KEY_UPTHDOFLOSS_720P = "T1357";
        // CIF 上行丢包判决门限
        public static final String KEY_UPTHDOFLOSS_CIF = "T1349";
        // D1 上行丢包判决门限
        public static final String KEY_UPTHDOFLOSS_D1 = "T1353";
        // QCIF 上行丢包判决门限
        public static final String KEY_UPTHDOFLOSS_QCIF = "T1345";
        // 码率上调因子
        public static final String KEY_UPFACTOROFCODERATE = "T1339";
        // 码率下调因子
        public static final String KEY_DOWNFACTOROFCODERATE = "T1338";
        // 丢包余量因子
        public static final String KEY_LOSSFACTOROFMARGIN = "T1340";
        // 视频上传最小调整分辨率
        public static final String KEY_MIN_ADJUSTMENT_RESOLUTION_OF_VIDEO_UPLOAD = "T1394";
        // 评估周期
        public static final String KEY_EVALUATEPERIOD = "T1337";
        // 视频通话最小调整分辨率
        public static final String KEY_MIN_ADJUSTMENT_RESOLUTION_OF_VIDEO_CALL = "T1393";
        // 分辨率生效等待定时器
        public static final String KEY_RESOLUTION_EFFECTIVE_WAIT_TIMER = "T1391";
        // 分辨率调整失败惩罚定时器
        public static final String KEY_RESOLUTION_ADJUSTMENT_FAIL_PENATLY_TIMER = "T1392";
        // 连续收到主动调速请求个数的最大值
        public static final String KEY_EXPIRNUMOFREPORT = "T1341";
        // 自适应分辨率调整开关
        public static final String KEY_ADAPTIVE_RESOLUTION_ADJUSTMENT_SWITCH = "T1390";
        // 基于温度的自适应分辨率开关
        public static final String KEY_ADAPTIVE_RESOLUTION_BASED_ON_TEMPERATURE_SWITCH = "T1398";
        // RTP累计丢包个数门限
        public static final String KEY_THRESHOLD_OF_ACCUMULATED_RTP_PACKET_LOSS_NUMBER = "T1395";
        // 拥塞状态RR重传上报定时器
        public static final String KEY_CONGESTION_STATE_RR_RETRANSMISSION_REPORT_TIMER ="T1388";
        // 拥塞状态RR丢包数
        public static final String KEY_RR_PACKET_LOSED_IN_CONGESTION_STATE = "T1389";
        // 网络带宽拥塞反馈开关
        public static final String KEY_NET_BANDWITH_CONGESTION_FEEDBACK_SWITCH ="T1387";
        // 录音提前数据个数
        public static final String KEY_AUDIO_RECORDING_ADVANCE_DATA_NUMBER = "T1377";
        // 视频会话终端是否支持H265的解码
        public static final String KEY_VIDEO_SUPPORT_H265_DECODING = "T1386";
        // 录音提前数据开关
        public static final String KEY_AUDIO_RECORDING_ADVANCE_DATA_SWITCH = "T1375";
        // RTP最大渲染缓存(视频SVS)
        public static final String KEY_MAX_RENDERING_BUFFER_OF_VIDOE_SVS = "T1384";
        // RTP最大渲染缓存(语音SVS)
        public static final String KEY_MAX_RENDERING_BUFFER_OF_AUDIO_ONLY_SVS = "T1385";
        // RTP丢包率最大值
        public static final String KEY_RTP_PACKET_LOSS_PERCENT_VALUE_LIMIT = "T1376";
        // 纯音频RTP最小渲染缓存
        public static final String KEY_MIN_BUFFER_OF_PURE_AUDIO = "T1380";
        // 纯音频RTP最大渲染缓存
        public static final String KEY_MAX_BUFFER_OF_PURE_AUDIO = "T1381";
        // 音频渲染最大帧数
        public static final String KEY_AUDIO_RENDERING_MAX_NUM_FRAMES = "T1382";
        // RTP丢包判决门限
        public static final String KEY_RTP_PACKET_LOSS_DECISION_THRESHOLD = "T1369";
        // RTP丢包判决门限(视频)
        public static final String KEY_RTP_PACKET_LOSS_DECISION_THRESHOLD_OF_VIDOE = "T1383";
        // 无缓冲播放模式开关
        public static final String KEY_NO_CACHE_PALY_MODE_SWITCH = "T1374";
        // 持续正常周期
        public static final String KEY_PERIOD_OF_MULTICAST_GOOD = "T1373";
        // RTP丢包率下限
        public static final String KEY_RTP_PACKET_LOSS_PERCENT_LOWER_LIMIT = "T1371";
        // 多播持续质差周期
        public static final String KEY_PERIOD_OF_MULTICAST_BAD = "T1372";
        // 移动网络模式
        public static final String KEY_MOBILE_NETWORK = "T1370";
        // 1080p下行丢包判决门限
        public static final String KEY_DOWNTHDOFLOSS_1080P = "T1360";
        // 720p下行丢包判决门限
        public static final String KEY_DOWNTHDOFLOSS_720P = "T1356";
        // 1080p最大码率
        public static final String KEY_MAXCODERATE_1080P = "T1358";
        // 720p最大码率
        public static final String KEY_MAXCODERATE_720P = "T1354";
        // D1最大码率
        public static final String KEY_MAXCODERATE_D1 = "T1350";
        // D1下行丢包判决门限
        public static final String KEY_DOWNTHDOFLOSS_D1 = "T1352";
        // QCIF下行丢包判决门限
        public static final String KEY_DOWNTHDOFLOSS_QCIF = "T1344";
        // QCIF最大码率
        public static final String KEY_MAXCODERATE_QCIF = "T1342";
        // CIF下行丢包判决门限
        public static final String KEY_DOWNTHDOFLOSS_CIF = "T1348";
        // CIF最大码率
        public static final String KEY_MAXCODERATE_CIF = "T1346";
        // 1080p最小码率
        public static final String KEY_MINCODERATE_1080P = "T1359";
        // 720p最小码率
        public static final String KEY_MINCODERATE_720P = "T1355";
        // D1最小码率
        public static final String KEY_MINCODERATE_D1 = "T1351";
        // QCIF最小码率
        public static final String KEY_MINCODERATE_QCIF = "T1343";
        // CIF最小码率
        public static final String KEY_MINCODERATE_CIF = "T1347";
        // I帧间隔
        public static final String KEY_INTERVALOFIFRAME = "T1335";
        // 自动码率适配开关
        public static final String KEY_AUTOCRADPTSWITCH = "T1336";
        // 1080p码率
        public static final String KEY_1080PBITRATE = "T1334";
        // 720p码率
        public static final String KEY_720PBITRATE = "T1333";
        // D1码率
        public static final String KEY_D1BITRATE = "T1332";
        // CIF码率
        public static final String KEY_CIFBITRATE = "T1331";
        // QCIF码率
        public static final String KEY_QCIFBITRATE = "T1330";

        /** 温度相关参数 */
        public static final String KEY_THE_UPPER_THRESHOLD_OF_TEMPERATURE = "T1399";
        /**
         * Temperature codes are T1399, T1400, T1403, T1405, T1406 and T1407; T1401, T1402 and
         * T1404 belong to the switches that follow, so code blocks are not contiguous by topic.
         */
        public static final String KEY_TIMER_THRESHOLD_OF_UPPER_BASED_ON_TEMPERATURE = "T1400";
        /**
         * First of three numbered lower thresholds; their codes T1403, T1405 and T1406 are not
         * consecutive, so each has to be taken from its constant.
         */
        public static final String KEY_THE_LOWER_THRESHOLD_1_OF_TEMPERATURE = "T1403";
        public static final String KEY_THE_LOWER_THRESHOLD_2_OF_TEMPERATURE = "T1405";
        public static final String KEY_THE_LOWER_THRESHOLD_3_OF_TEMPERATURE = "T1406";
        /**
         * Last temperature code in the block; T1398 sits in the audio and video group.
         */
        public static final String KEY_LIMIT_TEMPERATURE_FOR_TRIGGERING_SERVICE_HANG_UP = "T1407";

        // UI控制开关
        public static final String KEY_UI_CONTROL_SWITCH = "T1401";
        // 视频会话开关
        public static final String KEY_VIDEO_CONVERSATIONAL__SWITCH = "T1402";
        // 短信开关
        public static final String KEY_SMS_SWITCH = "T1404";
        // POC性能开关
        public static final String KEY_POC_PERFORMANCE_SWITCH = "T1410";
        // POC热麦控制
        public static final String KEY_POC_HOT_WHEAT_CONTROL = "T1060";
        // POC热麦时长
        public static final String KEY_POC_HOT_WHEAT_DURATION = "T1061";

        /** 拥塞与组播链路相关参数 */
        public static final String KEY_HYSTERESIS_OF_CONGESTREL = "T1601";
        /**
         * Codes run upward from T1601 through T1624 in this block, but names and codes don't
         * follow a single rule, so each key has to be looked up by its constant.
         */
        public static final String KEY_TIMER_OF_CONGESTREL_OF_DELAY = "T1602";
        /**
         * Stored under a T code in the OM config, separate from
         * UserData.KEY_VIDEO_GROUP_HAS_ADDED.
         */
        public static final String KEY_VIDEO_GROUP_CALL = "T1603";
        public static final String KEY_MEDIA_PERFORMANCE_LOG = "T1604";
        public static final String KEY_NOISE_REDUCTION_BOOST_SWITCH = "T1605";
        public static final String KEY_POWER_SAVING_FOT_3GPP = "T1610";
        public static final String KEY_UNICAST_ALGORITHM_SWITCH = "T1611";
        public static final String KEY_TIEMER_OF_SINGNALING_MULTICAST_LINK_BAD = "T1612";
        public static final String KEY_TIEMER_OF_SINGNALING_MULTICAST_LINK_GOOD = "T1613";
        public static final String KEY_MCPTT_SIGNALLING_DELAY_SWITCH = "T1614";
        /**
         * Stored under T1615 here; CmConfigForPlatform holds a similarly named key with the
         * digit-only text 203, a separate entry in a separate table.
         */
        public static final String KEY_FULL_DUPLEX_CALL_INTERRUPET_SWITCH = "T1615";
        public static final String KEY_BUSINESS_MCPTT_DELAY_TEMPORARY = "T1616";
        public static final String KEY_EMERGENCY_CALL_OUTCALL_RTCP_DETECTION_CYCLE = "T1617";
        public static final String KEY_TIMER_DURATION_FOR_MULTICAST_LINK_QUALITY_POOR_STATE_MAINTENANCE = "T1618";
        public static final String KEY_UNICAST_ADD_OR_DELETE_BASE_ON_SIGNA_MULTICAST_CHANNEL_RECEIVE_QUALITY_SWITCH = "T1619";
        public static final String KEY_SIGNAL_MULTICAST_CHANNEL_ABNORMAL_STATE_DETECTION = "T1620";
        public static final String KEY_SIGNAL_MULTICAST_CHANNEL_NORMAL_STATE_DETECTION = "T1621";
        public static final String KEY_THRESHOLD_FOR_SIGNALING_MULTICAST_CHANNEL_STATE_RECOVERY = "T1622";
        public static final String KEY_INSERT_MUTE_FRAME_DURING_SPEAKING = "T1623";
        public static final String KEY_GROUP_ESTABLISHMENT_PROMPT_TONE_PLAYBACK_OPTIMIZATION_SWITCH = "T1624";

        // 用户面异常检测时长
        public static final String KEY_USER_PLANE_ANOMALY_DETECTION_DURATION = "T1700";
        // AA服务器地址策略
        public static final String KEY_AASERVER_ADDRESS_STRATEGY = "T1701";

        /** 点对点视频呼叫QoS */
        public static final String KEY_VIDEO_PTP_CALL_QOS_CIF_QCI = "T1219";
        /**
         * Point-to-point video QoS has only a CIF set, five codes in the fixed order QCI, ULGBR,
         * ULMBR, DLGBR, DLMBR, starting at T1219; the backhaul block continues at T1224 in the
         * same order.
         */
        public static final String KEY_VIDEO_PTP_CALL_QOS_CIF_ULGBR = "T1220";
        public static final String KEY_VIDEO_PTP_CALL_QOS_CIF_ULMBR = "T1221";
        public static final String KEY_VIDEO_PTP_CALL_QOS_CIF_DLGBR = "T1222";
        public static final String KEY_VIDEO_PTP_CALL_QOS_CIF_DLMBR = "T1223";

        /** 视频回传QoS */
        public static final String KEY_VIDEO_BACKHAUL_QOS_QCIF_QCI = "T1224";
        /**
         * Backhaul codes follow base T1224 plus five times the resolution index (QCIF 0, CIF 1, D1
         * 2, 720P 3, 1080P 4) plus the field index in that order. Example: D1 DLGBR is 1224 + 2×5
         * + 3 = 1237, the value declared for it.
         */
        public static final String KEY_VIDEO_BACKHAUL_QOS_QCIF_ULGBR = "T1225";
        public static final String KEY_VIDEO_BACKHAUL_QOS_QCIF_ULMBR = "T1226";
        public static final String KEY_VIDEO_BACKHAUL_QOS_QCIF_DLGBR = "T1227";
        public static final String KEY_VIDEO_BACKHAUL_QOS_QCIF_DLMBR = "T1228";
        public static final String KEY_VIDEO_BACKHAUL_QOS_CIF_QCI = "T1229";
        public static final String KEY_VIDEO_BACKHAUL_QOS_CIF_ULGBR = "T1230";
        public static final String KEY_VIDEO_BACKHAUL_QOS_CIF_ULMBR = "T1231";
        public static final String KEY_VIDEO_BACKHAUL_QOS_CIF_DLGBR = "T1232";
        public static final String KEY_VIDEO_BACKHAUL_QOS_CIF_DLMBR = "T1233";
        public static final String KEY_VIDEO_BACKHAUL_QOS_D1_QCI = "T1234";
        public static final String KEY_VIDEO_BACKHAUL_QOS_D1_ULGBR = "T1235";
        public static final String KEY_VIDEO_BACKHAUL_QOS_D1_ULMBR = "T1236";
        public static final String KEY_VIDEO_BACKHAUL_QOS_D1_DLGBR = "T1237";
        public static final String KEY_VIDEO_BACKHAUL_QOS_D1_DLMBR = "T1238";
        /**
         * The 720P block starts at 1224 + 3×5 = 1239, which matches its QCI code.
         */
        public static final String KEY_VIDEO_BACKHAUL_QOS_720P_QCI = "T1239";
        public static final String KEY_VIDEO_BACKHAUL_QOS_720P_ULGBR = "T1240";
        public static final String KEY_VIDEO_BACKHAUL_QOS_720P_ULMBR = "T1241";
        public static final String KEY_VIDEO_BACKHAUL_QOS_720P_DLGBR = "T1242";
        public static final String KEY_VIDEO_BACKHAUL_QOS_720P_DLMBR = "T1243";
        public static final String KEY_VIDEO_BACKHAUL_QOS_1080P_QCI = "T1244";
        public static final String KEY_VIDEO_BACKHAUL_QOS_1080P_ULGBR = "T1245";
        public static final String KEY_VIDEO_BACKHAUL_QOS_1080P_ULMBR = "T1246";
        public static final String KEY_VIDEO_BACKHAUL_QOS_1080P_DLGBR = "T1247";
        /**
         * Last backhaul code: 1224 + 4×5 + 4 = 1248; the distribution block starts right after at
         * T1249.
         */
        public static final String KEY_VIDEO_BACKHAUL_QOS_1080P_DLMBR = "T1248";

        /** 视频分发QoS */
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_QCIF_QCI = "T1249";
        /**
         * Distribution codes repeat the backhaul layout from base T1249. Example: 1080P DLMBR is
         * 1249 + 4×5 + 4 = 1273, the last code in the class.
         */
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_QCIF_ULGBR = "T1250";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_QCIF_ULMBR = "T1251";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_QCIF_DLGBR = "T1252";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_QCIF_DLMBR = "T1253";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_CIF_QCI = "T1254";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_CIF_ULGBR = "T1255";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_CIF_ULMBR = "T1256";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_CIF_DLGBR = "T1257";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_CIF_DLMBR = "T1258";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_D1_QCI = "T1259";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_D1_ULGBR = "T1260";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_D1_ULMBR = "T1261";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_D1_DLGBR = "T1262";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_D1_DLMBR = "T1263";
        /**
         * 720P block start: 1249 + 3×5 = 1264, as declared.
         */
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_720P_QCI = "T1264";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_720P_ULGBR = "T1265";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_720P_ULMBR = "T1266";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_720P_DLGBR = "T1267";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_720P_DLMBR = "T1268";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_1080P_QCI = "T1269";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_1080P_ULGBR = "T1270";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_1080P_ULMBR = "T1271";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_1080P_DLGBR = "T1272";
        public static final String KEY_VIDEO_DISTRIBUTION_QOS_1080P_DLMBR = "T1273";
    }
    
    /** MDC设置的配置项 */
    public static final class MdcConfig{
        // GPS上报开关
        public static final String KEY_GPS_MSG_SWITCH = "GPSMSG_001";
        // GPS上报间隔
        public static final String KEY_GPS_MSG_PERIOD = "GPSMSG_002";
        // GPS上报事件
        public static final String KEY_GPS_MSG_EVENT = "GPSMSG_003";
        // GPS上报距离
        public static final String KEY_GPS_MSG_DISTANCE = "GPSMSG_004";
        // GPS上报号码
        public static final String KEY_GPS_MSG_ISDN = "GPSMSG_000";
        // 终端状态消息
        public static final String KEY_STATUS_MSG = "STATUS_MSG/";
        // 终端GPS消息
        public static final String KEY_GPS_MSG = "GIS/";
    }
    
    /** 用户配置的配置项 */
    public static final class ProfileUser{
        /*EmergencyCallType*/
        public static final String KEY_EMG_CALL_TYPE = "EmgCallType";
        /*EmergencyCallNumber*/
        public static final String KEY_EMG_CALL_NUMBER = "EmgCallNumber";
        /*RecorderConnectionAuthor*/
        public static final String KEY_RECORDER_CONNECTION_AUTHOR = "RecorderConnectionAuthor";
        /*VideoMonitorAuthor*/
        public static final String KEY_VIDEO_MONITOR_AUTHOR = "VideoMonitorAuthor";
        /*P2PVideoAuthor*/
        public static final String KEY_P2P_VIDEO_AUTHOR = "P2PVideoAuthor";
        /*VideoGroupLaunchable*/
        public static final String KEY_VIDEO_GROUP_LAUNCHABLE = "VideoGroupLaunchable";
        /*AudioP2PAuth*/
        public static final String KEY_AUDIO_P2P_AUTH = "AudioP2PAuth";
        /*MultimediaMessageAuthor*/
        public static final String KEY_MULTIMEDIA_MESSAGE_AUTHOR = "MultimediaMessageAuthor";
        /*VideoUploadAuthor*/
        public static final String KEY_VIDEO_UPLOAD_AUTHOR = "VideoUploadAuthor";
        /*POCGroupAuthor*/
        public static final String KEY_POC_GROUP_AUTHOR = "POCGroupAuthor";
        /*PTTGroupAuthor*/
        public static final String KEY_PTT_GROUP_AUTHOR = "PTTGroupAuthor";
        /*GroupPlaybackAuthor*/
        public static final String KEY_GROUP_PLAYBACK_AUTHOR = "GroupPlaybackAuthor";
        /*SDSAuthor*/
        public static final String KEY_SDS_AUTHOR = "SDSAuthor";
        /*AudioMessageAuthor*/
        public static final String KEY_AUDIO_MESSAGE_AUTHOR = "AudioMessageAuthor";
        /*GISMapAuthor*/
        public static final String KEY_GIS_MAP_AUTHOR = "GISMapAuthor";
        /*GISRptAuthor*/
        public static final String KEY_GIS_RPT_AUTHOR = "GISRptAuthor";
        /*VideoResolution*/
        public static final String KEY_VIDEORESOLUTION = "VideoResolution";
        /*Userpriority*/
        public static final String KEY_USERPRIORITY = "Userpriority";
        /*PreEstablishAuth*/
        public static final String KEY_PRE_ESTABLISH_AUTH = "PreEstablishAuth";
        /*UserName*/
        public static final String KEY_USER_NAME = "UserName";
        /*Department*/
        public static final String KEY_DEPARTMENT = "Department";
        /*UserDN*/
        public static final String KEY_USER_DN = "UserDN";
        
        /*Text1*/
        public static final String KEY_Text1 = "Text1";
        /*Text2*/
        public static final String KEY_Text2 = "Text2";
        /*Text3*/
        public static final String KEY_Text3 = "Text3";
        /*Text4*/
        public static final String KEY_Text4 = "Text4";
        /*GPSLocationX*/
        public static final String KEY_GPS_LOCATION_X = "GPSLocationX";
        /*GPSLocationY*/
        public static final String KEY_GPS_LOCATION_Y = "GPSLocationY";
        /*TimeLocationX*/
        public static final String KEY_TIME_LOCATION_X = "TimeLocationX";
        /*TimeLocationY*/
        public static final String KEY_TIME_LOCATION_Y = "TimeLocationY";
        /*NameLocationX*/
        public static final String KEY_NAME_LOCATION_X = "NameLocationX";
        /*NameLocationY*/
        public static final String KEY_NAME_LOCATION_Y = "NameLocationY";
        /*FontSize*/
        public static final String KEY_FONT_SIZE = "FontSize";
        /*FontStyle*/
        public static final String KEY_FONT_STYLE = "FontStyle";
        /*FontColor*/
        public static final String KEY_FONT_COLOR = "FontColor";
        /*Text1X*/
        public static final String KEY_Text1_X = "Text1X";
        /*Text1Y*/
        public static final String KEY_Text1_Y = "Text1Y";
        /*Text2X*/
        public static final String KEY_Text2_X = "Text2X";
        /*Text2Y*/
        public static final String KEY_Text2_Y = "Text2Y";
        /*Text3X*/
        public static final String KEY_Text3_X = "Text3X";
        /*Text3Y*/
        public static final String KEY_Text3_Y = "Text3Y";
        /*Text4X*/
        public static final String KEY_Text4_X = "Text4X";
        /*Text4Y*/
        public static final String KEY_Text4_Y = "Text4Y";
        /*SIP Author*/
        public static final String KEY_SIP_AUTHOR = "SIPAuthor";
        /*SRTP Author*/
        public static final String KEY_SRTP_AUTHOR = "SRTPAuthor";
        //是否支持视频一键重传
        public static final String KEY_VIDEO_RETRANSMISSION_ENABLE = "VideoRetransmissionEnable";
        //视频一键重传时间
        public static final String KEY_VIDEO_RETRANSMISSION_TIME = "VideoRetransmissionTime";
        /* 应急组呼范围开关 */
        public static final String KEY_EMER_GROUP_CALL_RANGE_SWITCH ="EmerGroupCallRangeSwitch";
    }
    
    /**运行时配置***/
    public static final class RunData{
        // 设备状态
        public static final String KEY_DEVICE_STATUS = "DEVICE_STATUS";
        // 默认用户号码
        public static final String KEY_DFT_USER_ISDN = "DFT_USER_ISDN";
        // 是否融合终端
        public static final String KEY_IS21MDC = "KEY_IS21MDC";
        // 卡状态
        public static final String KEY_CARD_STAT = "KEY_CARD_STAT";
        /*SMS登录过程状态值*/
        public static final String KEY_SMS_AUTHEN_PROCESS = "SMS_AUTHEN_PROCESS";
        /*SMS登录结果状态*/
        public static final String KEY_SMS_AUTHEN_STATUS = "SMS_AUTHEN_STATUS";
        // 用户GIS鉴权过程状态值
        public static final String KEY_GIS_AUTHEN_PROCESS = "GIS_AUTHEN_PROCESS";
        // 用户GIS鉴权结果状态
        public static final String KEY_GIS_AUTHEN_STATUS = "GIS_AUTHEN_STATUS";
        // 客户端IP
        public static final String KEY_CLIENT_IP = "CLIENT_IP";
        // 本地IP
        public static final String KEY_LOCAL_IP = "KEY_LOCAL_IP";
        // KDC代理服务器地址
        public static final String KEY_KDC_AGENT_SERVER = "KDC_AGENT_SERVER";
        // 用户当前注册的群组服务器地址
        public static final String KEY_USER_GROUP_SERVER = "USER_GROUP_SERVER";
        // 登录成功后获取的token
        public static final String KEY_TOKEN = "KEY_TOKEN";
        /*SSO token*/
        public static final String KEY_SSOTOKEN = "KEY_SSOTOKEN";
        // 桌面状态
        public static final String KEY_DESK_STATE = "DESK_STATE";
        // 是否登录就绪
        public static final String KEY_LOGIN_READY = "LOGIN_READY";
        // 设备别名
        public static final String KEY_DEV_ALIAS_NAME = "DEV_ALIAS_NAME";
        
        /** 地址类存储 */
        // 用户服务器地址
        public static final String KEY_USER_SERVER = "USER_SERVER";
        // CCMD服务器地址
        public static final String KEY_CCMD_SERVER = "CCMD_SERVER";
        // 地图服务器地址
        public static final String KEY_MAP_SERVER = "MAP_SERVER";
        // GIS服务器地址
        public static final String KEY_GIS_SERVER = "GIS_SERVER";
        // 通讯录服务器地址
        public static final String KEY_ADDRESS_BOOK_SERVER = "ADDRESS_BOOK_SERVER ";
        // 多媒体会话服务地址
        public static final String KEY_MMSS_SERVER = "MMSS_SERVER";
        // 统一接入地址
        public static final String KEY_PNA_SERVER = "PNA_SERVER";
        // MDM服务器地址
        public static final String KEY_MDM_SERVER = "MDM_SERVER ";
        // MRS服务器地址
        public static final String KEY_MRS_SERVER = "MRS_SERVER";
        // EAPP版本
        public static final String KEY_EAPP_SMS_VER = "KEY_EAPP_SMS_VER";
        /**
         * The EAPP, SMS and video version keys are three separate entries; only this one has no
         * feature word between EAPP and VER.
         */
        public static final String KEY_EAPP_VER = "KEY_EAPP_VER";
        public static final String KEY_EAPP_VIDEO_VER = "KEY_EAPP_VIDEO_VER";
        // 算法参数
        public static final String KEY_ALGORITHMPARA = "ALGORITHMPARA";
        /**
         * Both this key and the next are entry names, not key values; their texts differ only by
         * the leading 128, so they must not be swapped.
         */
        public static final String KEY_128AES_KEY = "128AES_KEY";
        public static final String KEY_AES_KEY = "AES_KEY";
        /**
         * RunData address texts match their constant names minus KEY_, while OmConfig constants
         * with the same names, such as KEY_SMS_SERVER_ADDRESS, hold T codes instead; the
         * qualifying class decides which entry is used.
         */
        public static final String KEY_MMS_SERVER_ADDRESS = "MMS_SERVER_ADDRESS";
        public static final String KEY_SMS_SERVER_ADDRESS = "SMS_SERVER_ADDRESS";
        public static final String KEY_VIDEO_SERVER_ADDRESS = "VIDEO_SERVER_ADDRESS";
        public static final String KEY_PUSH_SERVER_ADDRESS = "PUSH_SERVER_ADDRESS";
        public static final String KEY_CM_SERVER_ADDRESS = "CM_SERVER_ADDRESS";
        public static final String KEY_LOG_SERVER_ADDRESS = "LOG_SERVER_ADDRESS";
        /**
         * The same text, SM_SERVER_ADDRESS, is also StoreData.KEY_SM_SERVER_ADDRESS, while
         * OmConfig.KEY_SM_SERVER_ADDRESS stores T1006; three constants with one name point to two
         * different texts.
         */
        public static final String KEY_SM_SERVER_ADDRESS = "SM_SERVER_ADDRESS";
        
        /**
         * The stored text is SM_TAPP_AVAILABLE, so it sits among the SM_ keys even though the
         * constant name has no SM.
         */
        public static final String KEY_IS_TAPP_AVAILABLE = "SM_TAPP_AVAILABLE";
        //用户Token
        public static final String KEY_USER_TOKEN = "USER_TOKEN";
        //用户Token有效期时间
        public static final String KEY_USER_TOKEN_EFFECT_TIME="USER_TOKEN_EFFECT_TIME";
        //设备Token
        public static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";
        // 设备Token有效期时间
        public static final String KEY_DEVICE_TOKEN_EFFECT_TIME = "DEVICE_TOKEN_EFFECT_TIME";
        // 是否采用ccmd token登录
        public static final String KEY_USER_CCMD_TOKEN_LOGIN = "USER_CCMD_TOKEN_LOGIN";
        // 记录密码策略的监听结果
        public static final String KEY_PWD_POLICY = "KEY_PWD_POLICY";        
        /*是否强制修改密码*/
        public static final String KEY_SM_IS_FORCE_MODIFY = "SM_IS_FORCE_MODIFY";
        // 密码策略是否提示修改
        public static final String KEY_SM_IS_NOTIFY_PROFILE_CHANGE = "SM_IS_NOTIFY_PROFILE_CHANGE";
        // 设备是否锁定
        public static final String KEY_SM_DEVICE_LOCKED = "SM_IS_DEVICE_LOCKED";
        // 是否启用加密
        public static final String KEY_ENCRYPT_IS_ENABLE = "KEY_ENCRYPT_IS_ENABLE";
        //是否NAT
        public static final String KEY_IS_NAT = "IS_NAT";
        // 归属AA服务器地址
        public static final String KEY_HOME_AA_SERVER = "HOME_AA_SERVER";
        // 是否显示用户登录入口
        public static final String KEY_SM_SHOW_USER_LOGIN_ENTRY = "SM_SHOW_USER_LOGIN_ENTRY";
        // 网络版本
        public static final String KEY_NET_VERSION = "NET_VERSION";

        /**
         * Launching device login and its result are two entries; the result key must be read
         * separately from this flag.
         */
        public static final String KEY_SM_LAUNCH_DEVLOGIN = "SM_LAUNCH_DEVLOGIN"; //是否启动设备登录
        public static final String KEY_SM_DEV_LOGIN_RESULT = "SM_DEV_LOGIN_RESULT"; //设备登录结果
        /**
         * The stored text is PTT_DEV, shorter than the constant name and without the SM_ prefix.
         */
        public static final String KEY_SM_PTT_DEV = "PTT_DEV"; //是否PTT设备
        /**
         * Holds a flag for a logout in progress, separate from the login ready key earlier in this
         * class.
         */
        public static final String KEY_SM_IS_USER_LOGOUTING = "SM_IS_USER_LOGOUTING"; //用户是否正在退出登录
        
        // SW服务器地址
        public static final String KEY_SW_SERVER_ADDRESS = "SW_SERVER_ADDRESS";
        /**
         * Stores PUSH_SW_DIGEST, while StoreData.KEY_SW_DIGEST stores SW_DIGEST; same constant
         * name, different entries.
         */
        public static final String KEY_SW_DIGEST = "PUSH_SW_DIGEST";
        public static final String KEY_CAMERA_LIST_SERVER = "CAMERA_LIST_SERVER";
        public static final String KEY_MAP_SETTING_SHOWNAME = "MAP_SETTING_SHOWNAME";
        public static final String KEY_MAP_SETTING_SHOWNUMBER = "MAP_SETTING_SHOWNUMBER";
        // 摄像头格式
        public static final String KEY_BACK_FORMAT = "BACK_CAMERA_FORMAT";
        /**
         * Front, extra and AMBA formats follow the back format as separate entries.
         */
        public static final String KEY_FRONT_FORMAT = "FRONT_CAMERA_FORMAT";
        public static final String KEY_EXTRA_FORMAT = "EXTRA_CAMERA_FORMAT";
        public static final String KEY_AMBA_FORMAT = "AMBA_CAMERA_FORMAT";
        public static final String KEY_WHITE_LIST_SERVER = "WHITE_LIST_SERVER";
        //执法记录仪绑定WiFi的结果
        public static final String KEY_RESULT_OF_BODYCAMERA_BIND_TO_WIFI = "RESULT_OF_BODYCAMERA_BIND_TO_WIFI";
        public static final String KEY_STATUS_OF_CONNECT_TO_BODYCAMERA = "STATUS_OF_CONNECT_TO_BODYCAMERA";
        
        /**
         * The WITH_RESO keys are separate entries from the plain format keys above, given for
         * back, front and extra, so writing one form doesn't update the other.
         */
        public static final String KEY_BACK_FORMAT_WITH_RESO = "BACK_CAMERA_FORMAT_WITH_RESO";
        public static final String KEY_FRONT_FORMAT_WITH_RESO = "FRONT_CAMERA_FORMAT_WITH_RESO";
        public static final String KEY_EXTRA_FORMAT_WITH_RESO = "EXTRA_CAMERA_FORMAT_WITH_RESO";
        
        // SIP加密开关
        public static final String KEY_SIP_ENCRYPT_SWITCH = "SIP_ENCRYPT_SWITCH";      
        // SIP加密服务器地址
        public static final String KEY_SIP_ENCRYPT_SERVER = "SIP_ENCRYPT_SERVER"; 
        
        /**
         * Separate from the SIP encrypt switch above and from ProfileUser.KEY_SRTP_AUTHOR, which
         * stores SRTPAuthor.
         */
        public static final String KEY_SRTP_ENCRYPT_SWITCH ="SRTP_ENCRYPT_SWITCH";
    }
    
    /** 平台配置的KEY */
    public static final class CmConfigForPlatform{
        /**
         * The only key in this class; its text is digits only but is kept as a String, so it is
         * compared as text, and it differs from OmConfig's T1615 key that has a similar name.
         */
        public static final String KEY_FULL_DUPLEX_CALL_INTERRUPET = "203";
    }
}
