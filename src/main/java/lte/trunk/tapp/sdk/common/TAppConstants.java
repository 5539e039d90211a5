/*
 * Gathers the SDK's shared strings: broadcast actions, intent extra keys, permission names and one
 * resource path. It has no methods or state. Apart from RES_RAW_DIR, which is built from
 * File.separator when the class loads, every field is a string literal. Senders, receivers and
 * permission checks must use these exact strings, because Android matches actions, extras and
 * permission names by their full text.
 */
package lte.trunk.tapp.sdk.common;

import java.io.File;

public final class TAppConstants
{


    /**
     * TAPP STATE MANAGER服务启动通知广播
     */
    public static final String STATE_MANAGER_STARTED = "lte.trunk.action.STATE_MANAGER_STARTED";
    
    /**
     * Extra keys carry no package prefix, so they only need to be distinct within the intent or
     * bundle that holds them. Action names, by contrast, share one system-wide space.
     */
    public static final String EXTRA_EAPP_VERSION = "version";
    
    public static final String EXTRA_EAPP_SUPPORT_SFN = "MDC_IS_SUPPORT_SFN";
    
    public static final String EXTRA_REGISTED_MODULE= "module";
    
    public static final String EXTRA_SUPPORT_RRA_ABILITY = "rraability";
    
    public static final String EXTRA_SUPPORT_CAMERA_STATUS = "camerastatus";
    
    public static final String ACTION_REPORT_CAPABILITY = "lte.trunk.tapp.action.REPORT_CAPABILITY";
    
    public static final String POC_SESSION_CHECK = "sessioncheck";
    
    public static final String EAPP_SUPPORT_SRTP = "eappsupportsrtp";
    
    public static final String EAPP_SUPPORT_PRESETUP_SRTP = "eappsupportpresetupsrtp";

    /**
     * These values share a prefix: "lookuptmoonly" starts with "lookuptmo". Only an exact
     * comparison, not a prefix test, tells them apart.
     */
    public static final String QUERY_CONTACT_NAME_LOOKUP_TMO_ONLY = "lookuptmoonly";
    
    public static final String QUERY_CONTACT_NAME_LOOKUP_TMO = "lookuptmo";
    
    public static final String QUERY_CONTACT_NAME_LOOKUP_PUB = "lookuppub";

    // EPDT专用权限
    public static final String PERMISSION_TAPP_SERVICE = "lte.trunk.permission.TAPP_SERVICE";

    // telephony专用权限
    public static final String PERMISSION_TAPP_SERVICE_USER = "lte.trunk.permission.TAPP_SERVICE_USER";
    
    // CM专用权限
    public static final String PERMISSION_CM = "lte.trunk.permission.CONFIG_MANAGER";

    // Media专用权限
    public static final String PERMISSION_POC_MANAGER = "lte.trunk.permission.POC_MANAGER";

    // imrss专用权限
    public static final String PERMISSION_XMPP = "lte.trunk.permission.XMPP_MANAGER";

    // ZMQ专用权限
    public static final String PERMISSION_ZMQ = "lte.trunk.permission.ZMQ_MANAGER";

    // SIP专用权限
    public static final String PERMISSION_SIP = "lte.trunk.permission.SIP_MANAGER";

    // MediaService专用权限
    public static final String PERMISSION_MEDIA_MANAGER = "lte.trunk.permission.MEDIA_MANAGER";

    // TappProxy专用权限
    public static final String PERMISSION_SM = "lte.trunk.permission.SECURITY_MANAGER";

    // TappHttp专用权限
    public static final String PERMISSION_HTTP = "lte.trunk.permission.HTTP_MANAGER";

    // FileTransferManager专用权限
    public static final String PERMISSION_FILETRANSFER = "lte.trunk.permission.FILETRANSFER_MANAGER";

    // DC专用权限
    public static final String PERMISSION_DC = "lte.trunk.permission.DATACENTER_MANAGER";
    
    // HB专用权限
    public static final String PERMISSION_HEARTBEAT = "lte.trunk.permission.HEARTBEAT_MANAGER";
    
 
    // software专用权限
    public static final String PERMISSION_SW = "lte.trunk.permission.SOFTWARE_MANAGER";

    /**
     * Permission names are matched by exact text against those declared in a manifest. A single
     * changed character makes every check against the name fail.
     */
    public static final String PERMISSION_AUDIO = "lte.trunk.permission.AUDIO_MANAGER";
    
    // video专用权限
    public static final String PERMISSION_VIDEO_MANAGER = "lte.trunk.permission.VIDEO_MANAGER";
    
    // ble专用权限
    public static final String PERMISSION_BLE_MANAGER = "lte.trunk.permission.BLE_MANAGER";
    
    // tappLog专用权限
    public static final String PERMISSION_TAPPLOG = "lte.trunk.permission.TAPPLOG_MANAGER";

    // poc专用权限
    public static final String PERMISSION_POC_MODIFY_CALL_STATE = "lte.trunk.permission.MODIFY_CALL_STATE";

    /**
     * 静默安装拥有broadcast permission
     */
    public static final String PERMISSION_RECEIVE_BROADCAST = "lte.trunk.permission.RECEIVE_TAPP_BROADCAST";

    /**
     * 静默安装拥有broadcast permission
     */
    public static final String PERMISSION_SEND_BROADCAST = "lte.trunk.permission.SEND_TAPP_BROADCAST";

    public static final String PERMISSION_POC_INFOMATION_INTENT = "lte.trunk.permission.POC_INFOMATION_INTENT";

    public static final String PERMISSION_SMSMMS = "lte.trunk.permission.SMSMMS";
    
    public static final String PERMISSION_VIDEO= "lte.trunk.permission.VIDEO";
    
    public static final String PERMISSION_VIDEO_CALL_INCOMING= "lte.trunk.permission.VIDEO_CALL_INCOMING";

    /**
     * TREE
     */
    public static final String IV_STR = "<IV_PLACEHOLDER>";

    /**
     * Key
     */
    public static final String KCODE_STR = "<KEY_PLACEHOLDER>";

    public static final String MIW_STR = "<MIW_PLACEHOLDER>";

    /**
     * Built when the class loads. On Android, where File.separator is "/", it reads "/res/raw/".
     * The separators at both ends let it sit between a base path and a file name without adding
     * more.
     */
    public static final String RES_RAW_DIR = File.separator + "res" + File.separator
            + "raw" + File.separator;

    //图片消息接收状态
    public static final String ACTION_SEND_PIC_MMS_RESULT = "lte.trunk.tapp.action.SEND_PIC_MMS_RESULT";
    
    //图片消息是否成功接收
    public static final String EXTRA_PIC_UPLOAD_RESULT = "is_succ";
    
    /**
     * MMS相关
     */
    public static final String EXTRA_PIC_UPLOAD_NUMBER = "number";
    /**
     * Each of these keys is a bare word, so a receiver must read exactly "number", "photo_path" or
     * "fail_reason".
     */
    public static final String EXTRA_PIC_UPLOAD_PHOTOPATH = "photo_path";
    public static final String FAIL_REASON = "fail_reason";
    public static final String ACTION_SEND_PIC_MMS = "lte.trunk.tapp.action.SEND_PIC_MMS";
    
    
    //视频回传相关
    public static final String ACTION_TAPP_MAIN = "lte.trunk.tapp.action.TAPP_MAIN";
    /**
     * The value ends in a _SWITCH suffix that the constant name lacks. Code that matches the
     * action must use the value, not a string built from the constant name.
     */
    public static final String ACTION_OTA_VIDEO_GROUP_CALL = "lte.trunk.tapp.action.OTA_VIDEO_GROUP_CALL_SWITCH";
    
    //私密呼私密呼消息判定
    public static final String EXTRA_ISDN = "extra_isdn";
    
    //视频监控等广播
    public static final String ACTION_VIDEO_MONITOR_CALLLOG_CLEAR = "lte.trunk.tapp.action.VIDEO_MONITOR_CALLLOG_CLEAR";
    public static final String ACTION_VIDEO_UPLOAD_CALLLOG_CLEAR = "lte.trunk.tapp.action.VIDEO_UPLOAD_CALLLOG_CLEAR";
    
    //两个MDM的广播事件
    public static final String ACTION_MDM_DEVICE_UNLOCK = "lte.trunk.terminal.mdmclient.action.MDM_DEVICE_UNLOCK";
    /**
     * This action and ACTION_GROUP_CALL_STATE_CHANGED use the lte.trunk.action prefix, as
     * STATE_MANAGER_STARTED does. The MDM action above uses its own prefix, so only the full
     * strings match.
     */
    public static final String ACTION_CM_READY = "lte.trunk.action.CM_READY";
    
    public static final String ACTION_GROUP_CALL_STATE_CHANGED = "lte.trunk.action.GROUP_CALL_STATE_CHANGED";
    
    //日志服务用到的广播事件
    public static final String ACTION_TAPP_AVAILABLE = "lte.trunk.tapp.action.TAPP_AVAILABLE";
    public static final String ACTION_TAPP_UNAVAILABLE = "lte.trunk.tapp.action.TAPP_UNAVAILABLE";
    public static final String ACTION_EAPP_REGISTED = "lte.trunk.tapp.action.EAPP_REGISTED";
    public static final String ACTION_EAPP_UNREGISTED = "lte.trunk.tapp.action.EAPP_UNREGISTED";
    public static final String ACTION_OLD_VERSION_SERVICE = "lte.trunk.tapp.action.OLD_VERSION_SERVICE";

}
