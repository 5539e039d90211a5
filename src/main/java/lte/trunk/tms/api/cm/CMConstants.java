/*
 * Groups the shared string and integer constants of the CM API: action names, a permission name,
 * file and directory names, XML element names, numeric operation codes and result codes. Several
 * directory paths are built from others with File.separator, so their text depends on the platform
 * separator. Some constants share one value, so comparing against either one gives the same
 * result.
 */
package lte.trunk.tms.api.cm;

import java.io.File;

public interface CMConstants
{
    public static final String ACTION_REGISTER_WORKER = "lte.trunk.action.REGISTER_WORKER";

    public static final String ACTION_UNREGISTER_WORKER = "lte.trunk.action.UNREGISTER_WORKER";

    public static final String ACTION_REPEAT_REGISTER_WORKER = "lte.trunk.action.REPEAT_REGISTER_WORKER";

    public static final String ACTION_DATA_CENTER_DATACHANGED = "lte.trunk.action.DATA_CENTER_DATACHANGED";

    public static final String CFG_XML_RES_NAME = "configure";

    public static final String CFG_XML_FILE = "configure.xml";

    public static final String RO_PRODUCT_SECURITY_MODE = "ro.product.securitymode";

    public static final String SECURITY_MODE_NORMAL = "normal";
    
    public static final String SECURITY_MODE_SECURITY = "security";

    public static final String TAG_CM = "CM";

    public static final String TAG_TOUC_CM = "ToucCM";

    public static final String URI_CM_UE_REPORT = "/ueReport.jsp";

    public static final String RESFILETYPE = "Resfile";

    /**
     * Message ids 401 and 402 are distinct integers, so a handler switching on msg.what can tell
     * the two results apart.
     */
    public static final int MESSAGE_XML2DB_RESULT = 401;

    public static final int MESSAGE_DB2XML_RESULT = 402;

    public static final String CM_RESFILE_PARA_TYPE = "ResfileParaType";

    public static final String PERMISSION_CM = "lte.trunk.permission.CONFIG_MANAGER";

    /**
     * Two category codes, 0 and 1, kept as ints rather than strings.
     */
    public static final int CATEGORY_TAPP = 0;

    public static final int CATEGORY_PLATFORM = 1;

    public static final String CM_PROPERTY_SESSION_KEY = "ResfilePara";

    public static final String CM_PULL_TYPE = "cm_pull_type";

    public static final String PLATFORM_CM_PULL = "platform";

    public static final String VERSIONDESC_VERSION = "Version";

    public static final String VERSIONDESC_SCREEN_SIZE = "ScreenSize";

    public static final String VERSIONDESC_NETVER_TYPE = "NetVerType";

    /**
     * Same value as CM_BUSINESS_TAPP, just as PLATFORM_CM_PULL equals CM_BUSINESS_PLATFORM.
     */
    public static final String TAPP_CM_PULL = "tapp";

    // PLATFORM平台CM相关宏定义
    public static final String PLATFORM_CM_RES_FILETYPE = "Resfile";

    public static final String PLATFORM_CM_OPERATE_DESC_NAME = "OperateDesc.xml";

    public static final String CM_VERSION_DESC_NAME = "VersionDesc.xml";

    /**
     * Lower-case, so in case-sensitive comparisons it does not match RESFILETYPE or
     * PLATFORM_CM_RES_FILETYPE, which are both "Resfile".
     */
    public static final String PLATFORM_CM_RES_FILE = "resfile";

    public static final String PLATFORM_CM_LOGO_FILE = "logo.rle";

    public static final String PLATFORM_CM_ANIMATION_FILE = "animation.zip";

    public static final String PLATFORM_CM_CONTACT_BOOK_FILE = "contactbook.xml";

    public static final String PLATFORM_CM_CONFIG_FILE = "config";

    public static final String PLATFORM_CM_DIGIDMO = "platform-digidmo";

    public static final String CM_CONFIGMODULE_JAR = "configmodule.jar";

    public static final String PLATFORM_CM_INSTALL_APK_FILE = "install.apk";

    /**
     * Operation codes run from 0 to 5 without gaps, and the descriptor strings below use the
     * matching names LOGO, ANIMATION, APK, CONTACTBOOK, DMO and ASU.
     */
    public static final int PLATFORM_CM_OP_LOGO = 0;

    public static final int PLATFORM_CM_OP_ANIMATION = 1;

    public static final int PLATFORM_CM_OP_INSTALL_APK = 2;

    public static final int PLATFORM_CM_OP_CONTACT_BOOK = 3;

    public static final int PLATFORM_CM_OP_CONFIG_DMO_KEY = 4;

    public static final int PLATFORM_CM_OP_CONFIG_ASU_KEY = 5;
    
    public static final String PLATFORM_CM_OPERATEDESC_OPERATE = "Operate";

    public static final String PLATFORM_CM_OPERATEDESC_APK = "APK";

    public static final String PLATFORM_CM_OPERATEDESC_ANIMATION = "ANIMATION";

    public static final String PLATFORM_CM_OPERATEDESC_LOGO = "LOGO";

    public static final String PLATFORM_CM_OPERATEDESC_CONTACT_BOOK = "CONTACTBOOK";

    public static final String PLATFORM_CM_OPERATEDESC_DMO = "DMO";

    public static final String PLATFORM_CM_OPERATEDESC_ASU = "ASU";

    public static final String PLATFORM_CM_OPERATEDESC_MDMAPI_LIST = "MDMAPIWhiteList";

    public static final String CM_BUSINESS_TAPP = "tapp";

    public static final String CM_BUSINESS_PLATFORM = "platform";

    /**
     * Return codes are kept as strings ("16" here and "33" below), so they must be compared with
     * equals and not as numbers.
     */
    public static final String RET_CODE_APK_INSTALL_FAILED = "16";

    /**
     * The trailing separator lets other paths append to it directly: with "/" this is "cm/".
     */
    public static final String CM_DIR = "cm" + File.separator;

    public static final String PLATFORM_CM_RES_DATA_DIR = "/data" + File.separator;

    /**
     * An absolute path: "/data/" plus "cm/" gives "/data/cm/" where the separator is "/".
     */
    public static final String PLATFORM_CM_RES_DOWNLOAD_DIR = PLATFORM_CM_RES_DATA_DIR + CM_DIR;

    public static final String CM_CONFIG_DMO_SESSION_FILE = "session.zip";

    public static final String CM_CONFIG_PTT_SESSION_FILE = "ptt_session.zip";

    public static final String CM_ADAPTER_FILE = "adapter.zip";

    /**
     * The adapter archive locations are absolute and spelled with "/", unlike the separator-built
     * paths in this interface.
     */
    public static final String V3_ADAPTER_ZIP = "/cust/hw/default/xml/adapter/adapter.zip";

    public static final String V4_ADAPTER_ZIP = "/hw_oem/xml/adapter/adapter.zip";

    public static final String CM_CONFIGMODULE_JAR_VERSION_DESC_FILEPATH = "res/VersionDesc.xml";

    /**
     * A relative path: with "/" this is "cm/key/".
     */
    public static final String CM_RES_KEY_DIR = CM_DIR + "key" + File.separator;

    public static final String CSDB_DIR = "csdb" + File.separator;

    /**
     * Operation result codes: 0 means success and -1 means failure.
     */
    public static final int OPR_SUCCESS = 0;

    public static final int OPR_FAILED = -1;

    public static final String RET_CODE_USER_REFUSE = "33";

    /**
     * Relative, with no leading slash: "data/cm/" with "/", unlike the absolute
     * PLATFORM_CM_RES_DOWNLOAD_DIR.
     */
    public static final String CM_DATA_DIR = "data" + File.separator + CM_DIR;

    public static final String CM_UN_ZIP_ADAPTER_FILE = "unZipAdapter";

    public static final String FEIMA4_ADAPTER_ZIP = "/data/hw_init/adapter/adapter.zip";

}
