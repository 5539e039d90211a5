/*
 * Constants shared with applications that use the CM API. They cover request categories and types,
 * string and integer result codes, directory and file names, server URIs, version codes, broadcast
 * actions and permissions, and the element names used in VersionDesc.xml and OperateDesc.xml. The
 * directory constants are joined from pieces that each end in a file separator, and some extend
 * others. Several names share one value, so a value alone does not tell which constant produced
 * it.
 */
package lte.trunk.tms.api.cmc;

import java.io.File;

/**
 * CM API 外部应用使用的常量
 */
public interface CMConstants {
    /**
     * CATEGORY_TAPP is 0 and CATEGORY_PLATFORM is 1; TYPE_REQUEST and TYPE_REPORT reuse the same
     * two values, so a category and a type cannot be told apart by number.
     */
    public static final int CATEGORY_TAPP = 0;
    /**
     * config module
     */
    public static final int CATEGORY_PLATFORM = 1;

    /**
     * 查询
     */
    public static final int TYPE_REQUEST = 0;
    /**
     * 上报
     */
    public static final int TYPE_REPORT = 1;

    /**
     * TMS 同步操作结果给AIU
     */
    public static final String RET_CODE_OPR_SUCCEED = "00";
    /**
     * These return codes are strings, so they match only their exact text and the leading zero
     * matters: 00 is not 0. Most are two characters long; RET_CODE_DOWNLOAD_FLOW_CONTROL has
     * three.
     */
    public static final String RET_CODE_OPR_BEFORE = "80";
    public static final String RET_CODE_INTEGRATIY_CHK_FAILED = "11";
    public static final String RET_CODE_CONFIG_UPDATE_FAILED = "14";
    public static final String RET_CODE_DOWNLOAD_FAILED = "15";
    public static final String RET_CODE_APK_INSTALL_FAILED = "16";
    public static final String RET_CODE_UPLOAD_FAILED = "17";
    public static final String RET_CODE_UPGRADE_REFUSED = "18";
    public static final String RET_CODE_UPLOAD_REFUSED = "19";
    public static final String RET_CODE_DOWNLOAD_FLOW_CONTROL = "503";
    public static final String RET_CODE_GENERAL_ERROR = "32";
    public static final String RET_CODE_USER_REFUSE = "33";

    /**
     * Same value as CM_BUSINESS_PLATFORM, just as TAPP_CM_PULL equals CM_BUSINESS_TAPP.
     */
    public static final String PLATFORM_CM_PULL = "platform";
    public static final String PLATFORM_CM_DIGIDMO = "platform-digidmo";
    /**
     * Same text as CMCConstants.TAG.
     */
    public static final String TAG_CM = "TMS_CM";
    public static final String TAG_TOUC_CM = "ToucCM";
    /**
     * Relative base for the CM directories. With / as the separator it is cm/, giving cm/tmp/,
     * cm/export/, cm/download/, cm/upload/, cm/upload/configure/, cm/adpater/ and cm/key/, and
     * CM_DATA_DIR puts data/ in front to give data/cm/. These paths are all relative, unlike
     * PLATFORM_CM_RES_DOWNLOAD_DIR, which starts with a literal / and resolves to /data/cm/.
     */
    public static final String CM_DIR = "cm" + File.separator;

    /**
     * RESFILETYPE has the same text as PLATFORM_CM_RES_FILETYPE.
     */
    public static final String ADAPTERTYPE = "Adapter";
    public static final String CONFIGTYPE = "Config";
    public static final String RESFILETYPE = "Resfile";
    /**
     * 私有目录下配置更新出来标准目录
     */
    public static final String CM_TMP_DIR = CM_DIR + "tmp" + File.separator;

    /**
     * 私有目录下配置更新出来标准目录
     */
    public static final String CM_EXPORT_DIR = CM_DIR + "export" + File.separator;

    /**
     * 私有目录下AIU下载配置文件临时目录
     */
    public static final String CM_DOWNLOAD_DIR = CM_DIR + "download" + File.separator;

    /**
     * 私有目录下APN上报配置文件临时目录
     */
    public static final String CM_UPLOAD_DIR = CM_DIR + "upload" + File.separator;

    /**
     * 配置文件上报标准目录
     */
    public static final String CM_UPLOAD_CONFIG_DIR = CM_UPLOAD_DIR + "configure" + File.separator;

    /**
     * 配置
     */
    public static final String CM_ADAPTER_DIR = CM_DIR + "adpater" + File.separator;

    /**
     * 私有目录下配置sessionfile目录
     */
    public static final String CM_DATA_DIR = "data" + File.separator + CM_DIR;

    /**
     * 私有目录下平台配置更新导出的目录
     */
    public static final String CSDB_DIR = "csdb" + File.separator;

    /**
     * Differs from CM_RESFILE_PARA_TYPE, ResfileParaType, only by that key's trailing Type.
     */
    public static final String CM_PROPERTY_SESSION_KEY = "ResfilePara";
    /**
     * 配置模块更新zip包的固定名
     */
    public static final String CM_ZIP_FILE = "configure.zip";
    /**
     * 配置模块更新stage包的包名
     */
    public static final String CFG_XML_FILE = "configure.xml";

    /**
     * 客户端下载申请应答消息，测试登录消息的AIU的返回值
     */
    public static final String MESSAGE_DOWNLOADING_RESULT = "80";
    /**
     * MESSAGE_DOWNLOADING_RESULT, 80, and this value, 00, have the same text as
     * RET_CODE_OPR_BEFORE and RET_CODE_OPR_SUCCEED.
     */
    public static final String MESSAGE_DOWNLOAD_COMPLETE_RESULT = "00";

    /**
     * Equals the last index of the eight-entry reRrgistPeriod array, whose intervals double from 5
     * to 640. A count from 0 to 7 therefore always picks a valid interval.
     */
    public static final int MAX_REGIST_COUNT = 7;

    /**
     * URI_QUERY and URI_CFG_REPLY share one path, as do URI_REGISTER and URI_UNREGISTER, so the
     * path alone does not separate the members of each pair.
     */
    public static final String URI_QUERY = "/versionReq.jsp";
    public static final String URI_CFG_REPLY = "/versionReq.jsp";
    public static final String URI_LOG_REPLY = "/LogReq.jsp";
    public static final String URI_DOWNLOADING = "/downloadfinishReq.jsp";
    public static final String URI_REGISTER = "/register.jsp";
    public static final String URI_UNREGISTER = "/register.jsp";
    public static final String URI_CM_UE_REPORT = "/ueReport.jsp";

    /**
     * These three carry the /TR069Web prefix; URI_UE_REPORT and URI_CM_UE_REPORT differ only by
     * that prefix.
     */
    public static final String URI_30_QUERY = "/TR069Web/versionReq.jsp";
    public static final String URI_30_CFG_REPLY = "/TR069Web/versionReq.jsp";
    public static final String URI_UE_REPORT = "/TR069Web/ueReport.jsp";

    /**
     * Integer message codes; 401 also equals VERSION_CODE_4_0_1, so the two sets should not be
     * compared against each other.
     */
    public static final int MESSAGE_XML2DB_RESULT = 401;
    public static final int MESSAGE_DB2XML_RESULT = 402;

    /**
     * Absolute adapter archive locations; all three end in adapter.zip, the same name as
     * CM_ADAPTER_FILE.
     */
    public static final String V3_ADAPTER_ZIP = "/cust/hw/default/xml/adapter/adapter.zip";
    public static final String V4_ADAPTER_ZIP = "/hw_oem/xml/adapter/adapter.zip";
    public static final String FEIMA4_ADAPTER_ZIP = "/data/hw_init/adapter/adapter.zip";

    /**
     * 保存设备名称
     */
    public static final String KEY_NEVERSION = "NeVersion";

    public static final String CM_NEVERSION_FILE = "NeVersion.def";

    /**
     * Besides OPR_SUCCESS 0 and OPR_FAILED -1, codes 1 to 8 name specific errors without gaps.
     * OPR_SESSION_OVERDUE stands apart at 103, and OPR_SESSION_OVERDUE_STATUS_CODE is the string
     * 200.
     */
    public static final int OPR_SUCCESS = 0;

    public static final int OPR_FAILED = -1;

    public static final int OPR_APPID_ERR = 1;

    public static final int OPR_TOKEN_ERR = 2;

    public static final int OPR_IMSI_ERR = 3;

    public static final int OPR_TUSN_ERR = 4;

    public static final int OPR_VERSION_ERR = 5;

    public static final int OPR_REPEAT_REGISTER = 6;

    public static final int OPR_TOKEN_OVERFLOW = 7;

    public static final int OPR_TOKEN_OVERDUE = 8;

    public static final int OPR_SESSION_OVERDUE = 103;

    public static final String OPR_SESSION_OVERDUE_STATUS_CODE = "200";

    /**
     * Version codes pack major, minor and patch into hundreds, tens and units: 2.1 is 210, 4.0.1
     * is 401 and 5.1.0 is 510. Comparing the integers therefore orders the versions.
     */
    public static final int VERSION_CODE_2_0 = 200;

    public static final int VERSION_CODE_2_1 = 210;

    public static final int VERSION_CODE_3_0 = 300;

    /**
     * 4.0版本
     */
    public static final int VERSION_CODE_4_0 = 400;

    /**
     * 4.0.1版本
     */
    public static final int VERSION_CODE_4_0_1 = 401;

    /**
     * 5.0版本
     */
    public static final int VERSION_CODE_5_0 = 500;
    
    /**
     * 5.1.0版本
     */
    public static final int VERSION_CODE_5_1_0 = 510;

    /**
     * 重新注册的间隔
     */
    public static final int[] reRrgistPeriod = { 5, 10, 20, 40, 80, 160, 320, 640 };

    /**
     * 用户私有目录的路径
     */
    public static final String CM_RES_KEY_DIR = CMConstants.CM_DIR + "key" + File.separator;
    /**
     * 平台配置更新，文件存储的数据目录
     */
    public static final String PLATFORM_CM_RES_DATA_DIR = "/data" + File.separator;

    /**
     * 平台配置更新，文件存储的数据目录
     */
    public static final String PLATFORM_CM_RES_DOWNLOAD_DIR = PLATFORM_CM_RES_DATA_DIR + CM_DIR;

    /**
     * Key of the product security mode property; SECURITY_MODE_SECURITY and SECURITY_MODE_NORMAL
     * are the two mode values defined here.
     */
    public final static String RO_PRODUCT_SECURITY_MODE = "ro.product.securitymode";

    public final static String SECURITY_MODE_SECURITY = "security";

    public final static String SECURITY_MODE_NORMAL = "normal";

    public final static String SW_VERSION_FILE = "VersionFile";

    public final static String DELETE_VERSION_FILE = "Delete";

    public static final String CM_BUSINESS_PLATFORM = "platform";

    public static final String CM_BUSINESS_TAPP = "tapp";

    /**
     * Of the broadcast actions here, only ACTION_CFG_NOTIFY_DO_PULL_WORK uses the
     * lte.trunk.tapp.action prefix.
     */
    public static final String ACTION_DATA_CENTER_DATACHANGED = "lte.trunk.action.DATA_CENTER_DATACHANGED";

    /**
     * TMS 启动完成之后发送的广播
     */
    public static final String ACTION_CM_READY = "lte.trunk.action.CM_READY";

    public static final String ACTION_CFG_NOTIFY_DO_PULL_WORK = "lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK";

    public static final String PERMISSION_CM = "lte.trunk.permission.CONFIG_MANAGER";
    /**
     * 配置dmo版本号文件名
     */
    public static final String CM_CONFIG_DMO_SESSION_FILE = "session.zip";

    /**
     * Session archive names: CM_CONFIG_DMO_SESSION_FILE is session.zip and this one is
     * ptt_session.zip.
     */
    public static final String CM_CONFIG_PTT_SESSION_FILE = "ptt_session.zip";

    /**
     * TAPP业务拉取
     */
    public static final String TAPP_CM_PULL = "tapp";

    public static final String CM_PULL_TYPE = "cm_pull_type";

    /**
     * 拉取的资源文件名，由服务器返回
     */
    public static final String CM_RESFILE_PARA_TYPE = "ResfileParaType";

    /**
     * 配置版本后綴
     */
    public static final String CFG_VER_POSTFIX = "CFG0001";

    /**
     * 平台配置配置更新，操作
     */
    public static final String PLATFORM_CM_OPERATE_DESC_NAME = "OperateDesc.xml";

    public static final String PLATFORM_CM_OPERATEDESC_OPERATE = "Operate";

    /**
     * Operation codes run from 0 to 5 with no gaps, in an order that differs from the
     * PLATFORM_CM_OPERATEDESC names below, so any mapping between the two has to be written out
     * rather than done by position.
     */
    public static final int PLATFORM_CM_OP_LOGO = 0;

    public static final int PLATFORM_CM_OP_ANIMATION = 1;

    public static final int PLATFORM_CM_OP_INSTALL_APK = 2;

    public static final int PLATFORM_CM_OP_CONTACT_BOOK = 3;

    public static final int PLATFORM_CM_OP_CONFIG_DMO_KEY = 4;

    public static final int PLATFORM_CM_OP_CONFIG_ASU_KEY = 5;

    /**
     * 平台配置配置更新文件类型
     */
    public static final String PLATFORM_CM_OPERATEDESC_LOGO = "LOGO";

    public static final String PLATFORM_CM_OPERATEDESC_ASU = "ASU";

    public static final String PLATFORM_CM_OPERATEDESC_DMO = "DMO";

    public static final String PLATFORM_CM_OPERATEDESC_ANIMATION = "ANIMATION";

    public static final String PLATFORM_CM_OPERATEDESC_CONTACT_BOOK = "CONTACTBOOK";

    public static final String PLATFORM_CM_OPERATEDESC_APK = "APK";

    public static final String PLATFORM_CM_LOGO_FILE = "logo.rle";

    public static final String PLATFORM_CM_ANIMATION_FILE = "animation.zip";

    public static final String PLATFORM_CM_CONTACT_BOOK_FILE = "contactbook.xml";

    public static final String PLATFORM_CM_INSTALL_APK_FILE = "install.apk";

    public static final String CM_UN_ZIP_ADAPTER_FILE = "unZipAdapter";

    /**
     * logo文件，animation文件，contactbook文件类型解压后存放的固定目录名字
     */
    public static final String PLATFORM_CM_RES_FILE = "resfile";

    /**
     * OperateDesc文件中的Filetype，资源文件类型。
     */
    public static final String PLATFORM_CM_RES_FILETYPE = "Resfile";

    public static final String CM_ADAPTER_FILE = "adapter.zip";

    /**
     * adapter升级包平台上的存储名字
     */
    public static final String CM_ADAPTER_RES_NAME = "adapter";

    /**
     * adapter 版本描述文件的平台上存储的key
     */
    public static final String CM_VERSION_DESC_RES_NAME = "version_desc";

    /**
     * adapter versionDesc 文件名字。
     */
    public static final String CM_VERSION_DESC_NAME = "VersionDesc.xml";

    /**
     * adapter 升级包中用于升级configModule的包。
     */
    public static final String CM_CONFIGMODULE_JAR = "configmodule.jar";

    /**
     * adapter configModule版本的VersionDesc.xml被压入到configModule后的存储路径
     */
    public static final String CM_CONFIGMODULE_JAR_VERSION_DESC_FILEPATH = "res/VersionDesc.xml";

    /**
     * versionDesc文件. "NetVerType"
     */
    public static final String VERSIONDESC_NETVER_TYPE = "NetVerType";

    /**
     * versionDesc文件. "VerNum"
     */
    public static final String VERSIONDESC_VERNUM = "VerNum";

    /**
     * versionDesc文件. "Version"
     */
    public static final String VERSIONDESC_VERSION = "Version";

    /**
     * versionDesc文件. "MaxVer"
     */
    public static final String VERSIONDESC_MAXVER = "MaxVer";

    /**
     * versionDesc文件. "MinVer"
     */
    public static final String VERSIONDESC_MINVER = "MinVer";

    /**
     * versionDesc文件. "VerType"
     */
    public static final String VERSIONDESC_VERTYPE = "VerType";

    /**
     * versionDesc文件. "VerTypeValue"
     */
    public static final String VERSIONDESC_VERTYPE_CFG = "TAPP";

    /**
     * versionDesc文件 "FileType
     */
    public static final String VERSIONDESC_FILETYPE = "FileType";

    /**
     * versionDesc文件 "FileTypeValue
     */
    public static final String VERSIONDESC_FILETYPE_CFG = "CFG";

    public static final String DIGEST_ALGORITHM_SHA256 = "SHA256"; 

	/**
	 * UPLOADSTR and DOWNLOADSTR are capitalised, so comparisons with lower-case text fail unless
	 * case is ignored.
	 */
	public static final String UPLOADSTR = "Upload";
	
	public static final String DOWNLOADSTR = "Download";
}
