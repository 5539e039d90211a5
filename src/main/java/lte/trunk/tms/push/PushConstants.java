/*
 * Shared constants for the push component: broadcast actions and intent extras, message and status
 * codes, token command names, timer values in seconds, report item identifiers, and download and
 * upload command tags.
 */
package lte.trunk.tms.push;

public interface PushConstants {

    String TAG = "PUSH";

    /**
     * 广播 action 接收响应消息
     */
    String ACTION_RECEIVE_PUSH_RESPONSE = "lte.trunk.tapp.action.PUSH_RESPONSE";
    
    /**
     * 发送给非PUSH组件的广播 action
     */
    String ACTION_RECEIVE_NONE_PUSH_RESPONSE = "lte.trunk.tapp.action.PUSH_RESPONSE";
    
    /**
     * Message types that tell a token send apart from a release-token result.
     */
    int MSG_TYPE_SEND_TOKEN = 0;

    int MSG_TYPE_SEND_RELEASE_TOKEN_RESULT = 1;

    /**
     * STATUS_FAIL and STATUS_PUSH_SERVICE_UNAVAILABLE both equal -1, so a bare -1 needs context to
     * tell which one is meant.
     */
    int STATUS_SUC = 0;

    int STATUS_FAIL = -1;

    int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    /**
     * Same numeric values as STATUS_FAIL and STATUS_SUC.
     */
    int STATUS_PUSH_SERVICE_UNAVAILABLE = -1;
    int STATUS_PUSH_SERVICE_AVAILABLE = 0;

    /**
     * Milliseconds per second. The timer values below are in seconds, so the 10-second send delay
     * becomes 10 × 1000 = 10000 ms.
     */
    int TIMER_PERIOD_UNIT_SECOND = 1000;

    /**
     * 命令名取值：GetToken
     */
    String REPORT_COMMAND_NAME_GETTOKEN = "GetToken";

    /**
     * 命令名取值：ReleaseToken
     */
    String REPORT_COMMAND_NAME_RELEASETOKEN = "ReleaseToken";

    /* ReportPushPacket 报文中的协议族版本号 */
    String REPORT_PROTOVERSION = "4.0";

    /* 发送令牌的延迟（秒） */
    int TIMER_DELAY_SEND_MSG = 10;

    /* 发送令牌的服务器端返回ACK的超时时间(秒) */
    int TIMER_PERIOD_MSG_ACK = 5;

    /* 默认获取令牌ack超时 返回码 */
    int REPORT_ACK_TIMEOVER_RETURN_CODE = 4;
    
    /** 标识是否需要SDK返回EtokenMsg包的标志位 */
    String REPORT_ACK_NEED = "yes";
    String REPORT_ACK_DONOT_NEED = "no";
    
    /**
     * 上报ACK后面的Item id
     */
    String REPORT_PUSH_ACK_ITEM = "2002";
    
    /**
     * 上报收到推送消息后面的Item id
     */
    String REPORT_PUSH_RECEIVE_ITEM = "2001";
    
    /**
     * 上报给SDK的推送事件的externs参数
     */
    String REPORT_EXTERNS_EXTERNSINFORMATION = "EXTERNSINFORMATION";

    /* A到B用于切换的消息 */
    String INTENT_EXTRA_TOKEN_FORMER = "lte.trunk.tapp.extra.TOKEN_FORMER";
    String INTENT_EXTRA_TOKEN_LATER = "lte.trunk.tapp.extra.TOKEN_LATER";
    /**
     * Push下发需要下载应用的信息
     * 下载标识，基本APK文件下载
     */
    String REPORT_PROPERTY_DOWNLOAD_CMD = "Download";
    
    /**
     * apk 下载标识
     */
    String REPORT_PROPERTY_DOWNLOADAPK_CMD = "DownloadApk";
    
    /**
     * 上传标识
     */
    String REPORT_PROPERTY_UPLOAD_CMD = "Upload";
    
    /* 参数标签 APK名字  */
    String REPORT_PROPERTY_PARA_APKNAME = "APKName";
    
    /* 参数标签 适配器  */
    String REPORT_PROPERTY_PARA_ADAPTER = "Adapter";
    
    /* 标签 配置文件 */
    String REPORT_PROPERTY_PARA_CONFIG = "Config";
    
    /* 参数标签 版本  */
    String REPORT_PROPERTY_PARA_VERSION = "Version";

    /* XMPP连接端口 */
    int XMPP_REG_CONNECT_PORT_NUM = 5222;
}
