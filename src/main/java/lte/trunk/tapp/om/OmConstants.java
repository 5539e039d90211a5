/*
 * Shared constants for the OM (update, configuration, log and registration) code: server endpoint
 * paths, file and directory names, broadcast actions, result codes and retry tables. As interface
 * fields, every value is implicitly public static final and is a compile-time value, except the
 * two arrays, whose elements can still be changed.
 */
package lte.trunk.tapp.om;

import java.io.File;

public interface OmConstants
{
    
    /**
     * Evaluates to 600000.
     */
    long TIMES_SETTING = 10 * 60 * 1000;
    
    /**
     * Passed to OmHttpPostMsg.generatePostMsg to build a request message, as the theme query does;
     * TYPE_REPORT is the alternative.
     */
    int TYPE_REQUEST = 0;
    
    int TYPE_REPORT = 1;
    
    /**
     * Added to every theme broadcast intent in NewThemeUtils.
     */
    int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    
    /**
     * URI_CFG_REPLY and URI_QUERY hold the same path, as do URI_REGISTER and URI_UNREGISTER, so a
     * string comparison cannot tell them apart.
     */
    String URI_CFG_REPLY = "/versionReq.jsp";
    
    String URI_DOWNLOADING = "/downloadfinishReq.jsp";
    
    String URI_LOG_REPLY = "/LogReq.jsp";
    
    /**
     * The "30" variants share one path under the TR069Web prefix, so config reply, log reply and
     * query all go to the same address.
     */
    String URI_30_CFG_REPLY = "/TR069Web/versionReq.jsp";
    
    String URI_30_LOG_REPLY = "/TR069Web/versionReq.jsp";
    
    String URI_QUERY = "/versionReq.jsp";
    
    String URI_30_QUERY = "/TR069Web/versionReq.jsp";
    
    String URI_REGISTER = "/register.jsp";
    
    String URI_UNREGISTER = "/register.jsp";
    
    String URI_UE_REPORT = "/TR069Web/ueReport.jsp";
    
    String SW_VERSION_FILE = "VersionFile";
    
    String CFGFILE = "CfgFile";
    
    String ADAPTERTYPE = "Adapter";
    
    String CONFIGTYPE = "Config";
    
    String RESFILE = "ResFile";
    
    /**
     * Key name, not a file name; the actual file names are the *_FILE constants below.
     */
    String FILE_NAME = "file_name";
    
    /**
     * 当前版本匹配码表名
     */
    String KEY_MATCHVERSION = "MatchVersion";
    
    /**
     * 器件型号
     */
    String KEY_NETYPEID = "NeTypeId";
    
    /**
     * 版本号
     */
    String KEY_NEVERSION = "NeVersion";
    
    /**
     * 扩展信息
     */
    String KEY_DISPLAY_VERSION = "DisplayVersion";
    
    /**
     * 版本描述文件名
     */
    String CM_VERSION_DESC_NAME = "VersionDesc.xml";
    
    /**
     * 软件版本存放Uri的key
     */
    String CM_VERSION_DESC_RES_NAME = "version_desc";
    
    String CM_NEVERSION_FILE = "NeVersion.def";
    
    /**
     * 软件OM可配置key
     */
    String CM_VER_ID = "CFGB001";
    
    /**
     * 升级业务
     */
    String CM_BUSINESS_TAPP = "tapp";
    
    /**
     * 平台业务
     */
    String CM_BUSINESS_PLATFORM = "platform";
    
    /**
     * 配置文件名
     */
    String CFG_XML_FILE = "configure.xml";
    
    /**
     * 配置文件存放Uri的key
     */
    String CFG_XML_RES_NAME = "configure";
    
    /**
     * 配置文件版本号可配置key
     */
    String CFG_VER_POSTFIX = "CFG0001";
    
    /**
     * 配置文件zip名
     */
    String CM_ZIP_FILE = "configure.zip";
    
    /**
     * 适配文件名
     */
    String CM_ADAPTER_FILE = "adapter.zip";
    
    /**
     * 适配文件存放uri的key
     */
    String CM_ADAPTER_RES_NAME = "adapter";
    
    /**
     * 版本描述文件中字段 VerNum
     */
    String VERSIONDESC_VERNUM = "VerNum";
    
    /**
     * 版本描述文件中字段 FileType
     */
    String VERSIONDESC_FILETYPE = "FileType";
    
    /**
     * 版本描述文件中字段 CFG
     */
    String VERSIONDESC_FILETYPE_CFG = "CFG";
    
    /**
     * 版本描述文件中字段 VerType
     */
    String VERSIONDESC_VERTYPE = "VerType";
    
    /**
     * 版本描述文件中字段 TAPP
     */
    String VERSIONDESC_VERTYPE_CFG = "TAPP";
    
    /**
     * 版本描述文件中字段 Version
     */
    String VERSIONDESC_VERSION = "Version";
    
    /**
     * 版本描述文件中字段 CheckSum
     */
    String VERSIONDESC_CHECKSUM = "CheckSum";
    
    /**
     * 版本描述文件中字段 MinVer
     */
    String VERSIONDESC_MINVER = "MinVer";
    
    /**
     * 版本描述文件中字段 MaxVer
     */
    String VERSIONDESC_MAXVER = "MaxVer";
    
    /**
     * Digest algorithm name written without a hyphen.
     */
    String DIGEST_ALGORITHM_SHA256 = "SHA256";
    
    /**
     * 日志的名字
     */
    String TAG_OM = "OM";
    
    String TAG_CM = "CM";
    
    int ONE_MINUTE = 1000;
    
    /**
     * Built from File.separator; on a "/" system CM_UPLOAD_CONFIG_DIR becomes
     * "cm/upload/configure/" and CM_TMP_DIR becomes "cm/tmp/".
     */
    String CM_DIR = "cm" + File.separator;
    
    String CM_TMP_DIR = CM_DIR + "tmp" + File.separator;
    
    String CM_EXPORT_DIR = CM_DIR + "export" + File.separator;
    
    String CM_DOWNLOAD_DIR = CM_DIR + "download" + File.separator;
    
    String CM_UPLOAD_DIR = CM_DIR + "upload" + File.separator;
    
    String CM_UPLOAD_CONFIG_DIR = CM_UPLOAD_DIR + "configure" + File.separator;
    
    String CM_ADAPTER_DIR = CM_DIR + "adpater" + File.separator;
    
    /**
     * Eight intervals, each double the previous, from 5 to 640. Indices 0 through 7 are valid, so
     * an index capped at MAX_REGIST_COUNT stays in range.
     */
    int reRrgistPeriod[] = new int[] {5, 10, 20, 40, 80, 160, 320, 640 };
    
    /**
     * Eight doubling intervals from 30 to 3840, the same shape as the registration table but six
     * times larger at each step.
     */
    int[] RETRY_TIME_WHILE_DOWNLOAD_FAILED = new int[] {30, 60, 120, 240, 480, 960, 1920, 3840 };
    
    /**
     * Equals the last valid index of reRrgistPeriod, not its length of eight.
     */
    int MAX_REGIST_COUNT = 7;
    
    String DOWNLOADSTR = "Download";
    
    String UPLOADSTR = "Upload";
    
    String PAUSESTR = "Pause";
    
    String RESUMESTR = "Resume";
    
    String DELETESTR = "Delete";
    
    /**
     * Same text as DELETESTR, so the two are interchangeable in comparisons.
     */
    String DELETE_VERSION_FILE = "Delete";
    
    /**
     * The download-complete and downloading results reuse the codes "00" and "80", the same values
     * as RET_CODE_OPR_SUCCEED and RET_CODE_OPR_BEFORE.
     */
    String MESSAGE_DOWNLOAD_COMPLETE_RESULT = "00";
    
    String MESSAGE_DOWNLOADING_RESULT = "80";
    
    /**
     * Two-character result codes sent as strings; compare them with equals, because "00" and "0"
     * differ.
     */
    String RET_CODE_OPR_SUCCEED = "00";
    
    String RET_CODE_INTEGRATIY_CHK_FAILED = "11";
    
    String RET_CODE_OPR_BEFORE = "80";
    
    String RET_CODE_CONFIG_UPDATE_FAILED = "14";
    
    String RET_CODE_DOWNLOAD_FAILED = "15";
    
    String RET_CODE_APK_INSTALL_FAILED = "16";
    
    String RET_CODE_UPGRADE_REFUSED = "18";
    
    String RET_CODE_UPLOAD_FAILED = "17";
    
    String RET_CODE_UPLOAD_REFUSED = "19";
    
    String RET_CODE_INCOGNIZANT_CMD = "30";
    
    String RET_CODE_INCOGNIZANT_PARAM = "31";
    
    String RET_CODE_GENERAL_ERROR = "32";
    
    /**
     * Named for session overdue but holds "200", which is also the success status NewThemeUtils
     * checks, whereas OPR_SESSION_OVERDUE is 103.
     */
    String OPR_SESSION_OVERDUE_STATUS_CODE = "200";
    
    /**
     * Integer operation results: 0 is success, -1 general failure, 1 to 9 specific registration
     * errors, and 103 session overdue.
     */
    int OPR_SUCCESS = 0;
    
    int OPR_FAILED = -1;
    
    int OPR_APPID_ERR = 1;
    
    int OPR_TOKEN_ERR = 2;
    
    int OPR_IMSI_ERR = 3;
    
    int OPR_TUSN_ERR = 4;
    
    int OPR_VERSION_ERR = 5;
    
    int OPR_REPEAT_REGISTER = 6;
    
    int OPR_TOKEN_OVERFLOW = 7;
    
    int OPR_TOKEN_OVERDUE = 8;
    
    int OPR_RETRY = 9;
    
    int OPR_SESSION_OVERDUE = 103;
    
    /**
     * String form of the success value, for comparison with a server reply field rather than with
     * OPR_SUCCESS.
     */
    String REG_SUCCESS = "0";
    
    /**
     * 安装任务的action
     */
    String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    
    /**
     * The two package actions are the platform's own strings; the lte.trunk.tapp actions below
     * belong to this app.
     */
    String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
    
    String ACTION_PULL_UPDATE_TAPP = "lte.trunk.tapp.action.PULL_UPDATE_TAPP";
    
    /**
     * 连接PoC
     */
    String ACTION_CFG_NOTIFY_DO_PULL_WORK = "lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK";
    
    /**
     * 连接平台
     */
    String ACTION_CFG_NOTIFY_DO_PL_PULL_CONFIG_WORK = "lte.trunk.tapp.action.CFG_NOTIFY_DO_PL_PULL_CONFIG_WORK";
    
    /**
     * 连接平台image
     */
    String ACTION_CFG_NOTIFY_DO_PL_PULL_RESFILE_WORK = "lte.trunk.tapp.action.CFG_NOTIFY_DO_PL_PULL_RESFILE_WORK";
    
    /**
     * PUSH消息广播
     */
    String ACTION_NOTIFY_CFG_MSG = "lte.trunk.tapp.action.NOTIFY_CFG_MSG";
    
    /**
     * 安装TAPP广播
     */
    String ACTION_INSTALL_TAPP = "lte.trunk.tapp.action.INSTALL_TAPP";
    
    /**
     * TAPP手动登陆广播
     */
    String ACTION_TAPP_MANUAL_LOGIN = "lte.trunk.tapp.action.TAPP_MANUAL_LOGIN";
    
    /**
     * Push service availability is signalled with the two paired actions that follow.
     */
    String ACTION_NOTIFY_SERVICE_AVAILABLE = "lte.trunk.tapp.action.NOTIFY_SERVICE_AVAILABLE";
    
    String ACTION_PUSH_SERVICE_AVAILABLE = "lte.trunk.tapp.action.PUSH_SERVICE_AVAILABLE";
    
    String ACTION_PUSH_SERVICE_UNAVAILABLE = "lte.trunk.tapp.action.PUSH_SERVICE_UNAVAILABLE";
    
    String ACTION_NOTIFY_MSG = "lte.trunk.tapp.action.NOTIFY_MSG";
    
    String PULL_NEW_CONFIG_BROADCAST = "lte.trunk.tapp.action.PULL_NEW_CONFIG";
    
    /**
     * Message codes 401 to 403 are consecutive; a new code must not reuse one of them.
     */
    int MESSAGE_XML2DB_RESULT = 401;
    
    int MESSAGE_DB2XML_RESULT = 402;
    
    int MESSAGE_DOMAIN_NAME_IP = 403;
    
    /**
     * 表示流控的HTTP返回码503
     */
    String RET_CODE_DOWNLOAD_FLOW_CONTROL = "503";
}
