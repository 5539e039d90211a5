/*
 * Shared constants for the OM and CM code. They cover registration result codes, command return
 * codes, relative working-directory paths, version-description XML field names, server URL paths,
 * broadcast action strings, log tags, handler message ids and timing values. As interface fields
 * they are implicitly public, static and final, so any class reads them through the interface
 * name, as the message builders do with TAG_OM. Some codes are Strings and some are ints, so each
 * must be compared in its own type.
 */
package lte.trunk.tapp.om.common;

import java.io.File;

public interface OmConstants {
    /**
     * Interface array constants such as the retry period arrays keep only their reference final.
     * Their elements can still be written by any code that reads the array.
     */
    int MAX_REGIST_COUNT = 7;
    // 重新订阅周期
    int[] reRrgistPeriod = { 5, 10, 20, 40, 80, 160, 320, 640 };

    int INIT_COUNT = 0;

    // 注册，注销，更新消息返回结果
    /** 注册执行成功 */
    String REG_SUCCESS = "0";
    /** 注册执行失败 */
    int OPR_FAILED = -1;
    /** 注册执行: 执行注册指令时由于APPID指示非法，导致注册请求指令拒绝 */
    int OPR_APPID_ERR = 1;
    /** 注册执行: 执行注册指令时由于TOKEN指示非法，导致注册请求指令拒绝 */
    int OPR_TOKEN_ERR = 2;
    /** 注册执行: 执行注册指令时由于IMSI指示非法，导致注册请求指令拒绝 */
    int OPR_IMSI_ERR = 3;
    /** 注册执行: 执行注册指令时由于TUSN指示非法，导致注册请求指令拒绝 */
    int OPR_TUSN_ERR = 4;
    /** 注册执行: 执行注册指令时由于VERSION错误，导致注册请求指令拒绝 */
    int OPR_VERSION_ERR = 5;
    /** 注册执行: 重复注册 */
    int OPR_REPEAT_REGISTER = 6;
    /** 注册执行: TOKEN溢出 */
    int OPR_TOKEN_OVERFLOW = 7;
    /** 注册执行: TOKEN过期 */
    int OPR_TOKEN_OVERDUE = 8;
    // 扩展添加的错误码，表示TOKEN过期或APPID非法，表示需要重新注册
    int OPR_SESSION_OVERDUE = 103;
    // http传送过来的错误码，需要转换成扩展使用的
    String OPR_SESSION_OVERDUE_STATUS_CODE = "200";

    // 命令类型，请求 上报
    int TYPE_REQUEST = 0;

    /**
     * TYPE_REQUEST is 0 and TYPE_REPORT is 1, so the two command kinds are told apart by these int
     * values alone.
     */
    int TYPE_REPORT = 1;

    // 返回码
    /** 请求指令执行成功。 */
    String RET_CODE_OPR_SUCCEED = "00";
    /** 上一条操作尚未完成，继续执行上一条指令。 */
    String RET_CODE_OPR_BEFORE = "80";
    /** 配置更新校验 失败 */
    String RET_CODE_INTEGRATIY_CHK_FAILED = "11";
    /** 配置更新 失败 */
    String RET_CODE_CONFIG_UPDATE_FAILED = "14";
    /** 下载失败 */
    String RET_CODE_DOWNLOAD_FAILED = "15";
    /** APK安装失败 */
    String RET_CODE_APK_INSTALL_FAILED = "16";
    /** 现网不能提供该产品包的版本更新 */
    String RET_CODE_UPGRADE_REFUSED = "18";
    /** 文件上传失败 */
    String RET_CODE_UPLOAD_FAILED = "17";
    /** 现网暂不支持上传操作 */
    String RET_CODE_UPLOAD_REFUSED = "19";
    /** 请求不识别 */
    String RET_CODE_INCOGNIZANT_CMD = "30";
    /** 请求参数不识别 */
    String RET_CODE_INCOGNIZANT_PARAM = "31";
    /** 请求异常 */
    String RET_CODE_GENERAL_ERROR = "32";
    /**
     * Unlike the two-character return codes above, this one has three characters, so a string
     * comparison never confuses it with them.
     */
    String RET_CODE_DOWNLOAD_FLOW_CONTROL = "503";

    String UPLOADSTR = "Upload";

    String DOWNLOADSTR = "Download";

    String ADAPTERTYPE = "Adapter";

    String CONFIGTYPE = "Config";

    /* TAPP包的配置项信息 */
    // 扩展实际使用目录
    String CM_DIR = "cm" + File.separator;
    /**
     * Each directory builds on CM_DIR with File.separator, giving a relative path that ends in a
     * separator. On a platform that uses '/', CM_UPLOAD_CONFIG_DIR becomes cm/upload/configure/.
     * None of these paths carries a base directory.
     */
    String CM_TMP_DIR = CM_DIR + "tmp" + File.separator;
    String CM_EXPORT_DIR = CM_DIR + "export" + File.separator;
    String CM_DOWNLOAD_DIR = CM_DIR + "download" + File.separator;
    String CM_UPLOAD_DIR = CM_DIR + "upload" + File.separator;
    String CM_UPLOAD_CONFIG_DIR = CM_UPLOAD_DIR + "configure" + File.separator;
    /**
     * The segment is spelled adpater here, and any lookup of this directory must use the same
     * spelling.
     */
    String CM_ADAPTER_DIR = CM_DIR + "adpater" + File.separator;

    // xml文件里面字段
    String VERSIONDESC_VERSION = "Version";
    String VERSIONDESC_VERNUM = "VerNum";
    String VERSIONDESC_VERTYPE = "VerType";
    String VERSIONDESC_VERTYPE_CFG = "TAPP";
    String VERSIONDESC_CHECKSUM = "CheckSum";

    String VERSIONDESC_FILETYPE = "FileType";
    String VERSIONDESC_FILETYPE_CFG = "CFG";
    String VERSIONDESC_MAXVER = "MaxVer";
    String VERSIONDESC_MINVER = "MinVer";

    String KEY_NEVERSION = "NeVersion";
    String KEY_NETYPEID = "NeTypeId";
    String KEY_DISPLAY_VERSION = "DisplayVersion";
    String KEY_MATCHVERSION = "MatchVersion";

    // CM 中定义的TAPP配置信息
    String CM_BUSINESS_TAPP = "tapp";

    // CM中定义的升级文件名字
    String CM_VERSION_DESC_NAME = "VersionDesc.xml";
    String CM_VERSION_DESC_RES_NAME = "version_desc"; // raw目录下的资源文件名

    // CM 中定义的适配器信息
    String CM_BUSINESS_PLATFORM = "platform";
    String CM_ADAPTER_FILE = "adapter.zip";
    String CM_ADAPTER_RES_NAME = "adapter"; // raw目录下的资源文件名

    String CFG_XML_FILE = "configure.xml";
    String CM_ZIP_FILE = "configure.zip";

    String CM_VER_ID = "CFGB001";
    String CFG_VER_POSTFIX = "CFG0001";

    String DIGEST_ALGORITHM_SHA256 = "SHA256";

    // cm模块收到的http报文返回字段信息
    String MESSAGE_DOWNLOADING_RESULT = "80";
    /**
     * These download result values equal RET_CODE_OPR_BEFORE and RET_CODE_OPR_SUCCEED, "80" and
     * "00".
     */
    String MESSAGE_DOWNLOAD_COMPLETE_RESULT = "00";

    String SW_VERSION_FILE = "VersionFile";
    String CM_NEVERSION_FILE = "NeVersion.def";
    String DELETE_VERSION_FILE = "Delete";

    String FILE_NAME = "file_name";

    int MAX_CM_DOWNLOAD_COUNT = 4;
    int[] CM_DOWNLOAD_PERIOD = { 60, 600, 1200, 3600, 7200 };

    // URL
    String URI_REGISTER = "/register.jsp";
    /**
     * Register and unregister share the path /register.jsp, and query and configuration reply
     * share /versionReq.jsp, so the path alone does not tell those requests apart.
     */
    String URI_UE_REPORT = "/TR069Web/ueReport.jsp";
    String URI_QUERY = "/versionReq.jsp";
    String URI_DOWNLOADING = "/downloadfinishReq.jsp";
    String URI_LOG_REPLY = "/LogReq.jsp";
    String URI_CFG_REPLY = "/versionReq.jsp";
    String URI_UNREGISTER = "/register.jsp";

    /**
     * The three _30_ paths are identical and sit under the same /TR069Web prefix that
     * URI_UE_REPORT uses.
     */
    String URI_30_QUERY = "/TR069Web/versionReq.jsp";
    String URI_30_CFG_REPLY = "/TR069Web/versionReq.jsp";
    String URI_30_LOG_REPLY = "/TR069Web/versionReq.jsp";

    String ACTION_CFG_NOTIFY_DO_PULL_WORK = "lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK";
    String ACTION_NOTIFY_CFG_MSG = "lte.trunk.tapp.action.NOTIFY_CFG_MSG";
    String ACTION_NOTIFY_MSG = "lte.trunk.tapp.action.NOTIFY_MSG";

    String ACTION_NOTIFY_SERVICE_AVAILABLE = "lte.trunk.tapp.action.NOTIFY_SERVICE_AVAILABLE";

    String ACTION_PUSH_SERVICE_AVAILABLE = "lte.trunk.tapp.action.PUSH_SERVICE_AVAILABLE";
    String ACTION_PUSH_SERVICE_UNAVAILABLE = "lte.trunk.tapp.action.PUSH_SERVICE_UNAVAILABLE";
    String ACTION_INSTALL_TAPP = "lte.trunk.tapp.action.INSTALL_TAPP";

    /**
     * These two values equal the platform's Intent action strings for a replaced and a removed
     * package.
     */
    String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
    String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    String ACTION_TAPP_MANUAL_LOGIN = "lte.trunk.tapp.action.TAPP_MANUAL_LOGIN";

    String ACTION_PULL_UPDATE_TAPP = "lte.trunk.tapp.action.PULL_UPDATE_TAPP";

    String PULL_NEW_CONFIG_BROADCAST = "lte.trunk.tapp.action.PULL_NEW_CONFIG";
    // TAG
    String TAG_OM = "OM";
    String TAG_CM = "CM";

    int MESSAGE_XML2DB_RESULT = 401;
    int MESSAGE_DB2XML_RESULT = 402;
    int MESSAGE_DOMAIN_NAME_IP = 403;

    /**
     * OPR_SUCCESS is the int 0, while REG_SUCCESS is the String "0"; an int and a String never
     * compare equal, so use the one that matches the value being checked.
     */
    int OPR_SUCCESS = 0;

    long ONE_SECOND = 1000L;

    /**
     * This works out to 1000 × 60 × 10 = 600,000, which is ten minutes if ONE_SECOND is read as
     * milliseconds.
     */
    long TIMES_SETTING = ONE_SECOND * 60 * 10;
}
