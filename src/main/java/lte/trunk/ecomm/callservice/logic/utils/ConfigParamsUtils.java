/*
 * Reads and writes call-service settings kept in DataManager: the local IP, the default user DN,
 * the MMS, GIS and MMSS server addresses stored as "ip:port", camera resolution lists, camera type
 * selections and video formats. The key URIs are built once at class load with
 * DataManager.getUriFor(category, key), and several are public so other classes can read the same
 * keys. Most methods are thin static wrappers over DataManager.getDefaultManager() getString,
 * getInt or setString that return a fixed default when nothing is stored. getMonitorFormat builds
 * on getMonitorCameraType. amrPtAndVideoPt combines EnableManager's network type and server
 * version with the private version parser.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.media.api.MediaConstants;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class ConfigParamsUtils {

    private static final String TAG = "ConfigParamsUtils";
    private static final boolean DEBUG = true;
    /**
     * Text form of the version threshold; the comparison in amrPtAndVideoPt uses
     * mMDCVsersionValue, 511, which is what parseMdcVersion yields for this string (5*100 + 1*10 +
     * 1).
     */
    private static final String mMDC5_1_1_Vsersion = "5.1.1";
    /**
     * Key URIs are resolved once, when the class loads; runtime keys hold live values such as the
     * local IP, and the storedata key holds the default user DN.
     */
    private static final String uriLocalIP = DataManager.getUriFor(
            "runtime", "KEY_LOCAL_IP");
    private static final String uriDefaultUser = DataManager.getUriFor(
            "storedata", "BTRUNC_USERDN");
    /**
     * URI_UPLOAD_CAMERA holds the upload camera type as an int, read by getUploadCameraType; the
     * front and USB keys below hold the format strings that getUploadVideoFormat returns for
     * camera types 1 and 2.
     */
    public final static String URI_UPLOAD_CAMERA = DataManager.getUriFor(
            "userdata", "VIDEOUPLOAD_CAMERA_STATUS");

    public final static String URI_UPLOAD_FRONTCAMERA = DataManager.getUriFor(
            "userdata", "VIDEOUPLOAD_PIXFRONT_STATUS");

    public final static String URI_UPLOAD_USBCAMERA = DataManager.getUriFor(
            "userdata", "VIDEOUPLOAD_PIXUSB_STATUS");

    /**
     * Each server address key is written by its matching set method as one "ip:port" string and
     * read back unsplit.
     */
    private static final String uriMmsServerIP = DataManager.getUriFor(
            "runtime", "MMS_SERVER_ADDRESS");

    private static final String uriGisServerIP = DataManager.getUriFor(
            "runtime", "GIS_SERVER");

    private static final String uriMmssServerIP = DataManager.getUriFor(
            "runtime", "MMSS_SERVER");

    /**
     * URI_CALL_CAMERA is read by getMonitorCameraType; URI_CALL_FRONTCAMERA supplies the monitor
     * format only when that type is 1.
     */
    public final static String URI_CALL_CAMERA = DataManager.getUriFor(
            "userdata", "VIDEOCALL_CAMERA_STATUS");

    public final static String URI_CALL_FRONTCAMERA = DataManager.getUriFor(
            "userdata", "VIDEOCALL_PIXFRONT_STATUS");
    // MDC 5.1.1 的版本数值
    private static int mMDCVsersionValue = 511;

    /**获取本机IP
     * [返回值]类型：String
     * [功能]优先取EnableManager中的本机IP，为空时取当前活动网络的IP
     */
    public static String getLocalIp() {
        // The EnableManager value wins whenever it is non-null; only null falls back to the
        // network, so an empty string is returned as it is.
        String token = EnableManager.getInstance().getLocalIp();

        if (null == token) {
            // The active network's IP is the fallback, and the log masks it through
            // SecurityUtils.toSafeText.
            token = NetworkManager.getActiveIp(RuntimeEnv.appContext);
            MyLog.i("ConfigParamsUtils", "updateLocalIp,DataManager-->null,NetworkManager-->"
                    + SecurityUtils.toSafeText(token));
        }
        return token;
    }

    /**设置默认用户
     *
     * <p>机卡可插入多卡，所以卡切换时应随之变化
     *
     * @param ui 用户DN
     * @param userName 用户名
     */
    public static void setDefaultUser(String ui, String userName) {
        if (TextUtils.isEmpty(userName)) {
        }
        // Overwrites the stored DN with ui; userName is not written by this method.
        DataManager.getDefaultManager().setString(uriDefaultUser, ui);
    }

    /**获取默认用户名
     * 多机卡之间随卡切换变化
     * [返回值]类型：String
     * [功能]获取默认用户的个呼DN
     */
    public static String getDefaultUser() {
        // Returns "" when no DN has been stored.
        String curDn = DataManager.getDefaultManager().getString(uriDefaultUser, "");
        return curDn;
    }

    /**MMS服务器信息保存
     * [函数功能描述]
     * 该方法用于保存MMS服务器的有关信息，包括IP和端口
     * [输入参数说明]
     * ip为服务器IP
     * port为端口
     * [返回值]
     * 无
     */
    public static void setMmsServerAddress(String ip, String port) {
        // Null or empty parts become "", so the stored value always contains the colon: an ip with
        // a null port is stored as "<ip>:", and two empty parts give ":".
        if (TextUtils.isEmpty(ip)) {
            ip = "";
        }

        if (TextUtils.isEmpty(port)) {
            port = "";
        }

        String value = ip + ":" + port;
        DataManager.getDefaultManager().setString(uriMmsServerIP, value);
    }

    /**获取数据库中的Mms服务器地址
     * [返回值]类型：String
     * 根据数据管理器中存储数据返回彩信中心服务器地址。地址格式：ip地址:端口
     */
    public static String getMmsServerAddress() {
        // Returns "" when nothing is stored; callers split the "ip:port" form themselves.
        return DataManager.getDefaultManager().getString(uriMmsServerIP, "");
    }

    /**
     *函数功能描述
     *该方法用于获取前置摄像头支持的分辨率
     *[输入参数说明]
     *无
     *[返回值]类型：String
     *格式：以"/"分隔的分辨率列表
     */
    public static String getFrontCameraFmt() {
        // The URI is built on each call rather than cached, and "" is returned when the runtime
        // key is unset.
        String uriFrontCamera = DataManager.getUriFor(
                "runtime", "FRONT_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriFrontCamera, "");
    }

    /**
     [函数功能描述]
     该方法用于获取后置摄像头支持的分辨率
     [输入参数说明]
     无
     [返回值]类型：String
     格式：以"/"分隔的分辨率列表
     */
    public static String getBackCameraFmt() {
        String uriExtraCamera = DataManager.getUriFor(
                "runtime", "BACK_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriExtraCamera, "");
    }

    /**
     *函数功能描述
     *该方法用于获取USB摄像头支持的分辨率
     *[输入参数说明]
     *无
     *[返回值]类型：String
     *格式：以"/"分隔的分辨率列表
     */
    public static String getExtraCameraFmt() {
        String uriExtraCamera = DataManager.getUriFor(
                "runtime", "EXTRA_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriExtraCamera, "");
    }

    /**
     * sFormat must first be an exact entry of MediaConstants.ALL_PIXS. cameraFmt is then tested
     * with a plain substring match rather than split on "/": for example, cameraFmt "D1/CIF" with
     * sFormat "CIF" gives true. A null cameraFmt gives false.
     */
    public static boolean isResolutionsContain(String cameraFmt, String sFormat) {
        List<String> allpix = Arrays.asList(MediaConstants.ALL_PIXS);
        if (!allpix.contains(sFormat)) {
            return false;
        }
        if (cameraFmt == null) {
            return false;
        }
        return cameraFmt.contains(sFormat);
    }

    /**
     * [函数功能描述]
     * 该方法用于获取视频上传的摄像头类型
     * [输入参数说明]
     * 无
     * [返回值]
     * int
     * 0：默认摄像头；1：前置摄像头；2：USB摄像头
     */
    public static int getUploadCameraType() {
        // Returns 0 when the value is unset.
        return DataManager.getDefaultManager().getInt(URI_UPLOAD_CAMERA, 0);
    }

    /**
     [函数功能描述]
     该方法用于获取呼叫后媒体传送摄像机配置。
     [输入参数描述]
     [输出参数描述]
     [返回值]
     返回摄像机配置。
     */
    public static int getMonitorCameraType() {
        // Defaults to 0 when unset; the value is logged on every read.
        int cameraType = DataManager.getDefaultManager().getInt(URI_CALL_CAMERA, 0);
        MyLog.i(TAG, "getMonitorCameraType: " + cameraType);
        return cameraType;
    }

    /**
     * Type 0 reads the video argument "T1209" with default "D1", type 1 reads the front-camera key
     * with default "D1", and type 2 reads the USB key with default "CIF". Any other type reads
     * nothing and keeps "CIF"; for example, cameraType 5 returns "CIF".
     */
    public static String getUploadVideoFormat(int cameraType) {
        String format = "CIF";
        if (cameraType == 0) {
            format = DataManager.getDefaultManager().getVideoArgs("T1209",
                    "D1");
        } else if (cameraType == 1) {
            format = DataManager.getDefaultManager().getString(URI_UPLOAD_FRONTCAMERA, "D1");
        } else if (cameraType == 2) {
            format = DataManager.getDefaultManager().getString(URI_UPLOAD_USBCAMERA, "CIF");
        }
        MyLog.i(TAG, "getUploadVideoFormat cameraType: " + cameraType + ", formatId: " + format);
        return format;
    }

    /**
     [函数功能描述]
     该方法用于获视频监视时的分辨率
     [输入参数说明]
     无
     [返回值]类型：String
     格式：以"/"分隔的分辨率列表
     */
    public static String getMonitorFormat() {
        // 前置摄像头用前置摄像头分辨率，其他情况取视频参数配置
        int cameraType = getMonitorCameraType();
        String resolution;
        // Only type 1 uses the front-camera store; every other type, including 0 and 2, reads the
        // video argument "T1210", defaulting to "D1".
        if (cameraType == 1) {
            resolution = DataManager.getDefaultManager().
                    getString(URI_CALL_FRONTCAMERA, "D1");
        } else {
            resolution = DataManager.getDefaultManager().
                    getVideoArgs("T1210", "D1");
        }
        MyLog.i(TAG, "getMonitorFormat monitorCameraType: " + cameraType
                + ", monitorFormat: " + resolution);
        return resolution;
    }

    // 将"xxx/a.b.c"形式的版本解析为 a*100 + b*10 + c，失败返回-1
    private static int parseMdcVersion(String strVer) {
        // The text after the last "/" is used, or the whole string when there is no slash, since
        // lastIndexOf then returns -1. For example, "x/5.1.1" gives 511 and "5.2" gives 520. A
        // non-numeric first part leaves -1, but once the first part parses, a later bad part keeps
        // the partial sum, so "5.x" gives 500.
        int ver = -1;
        String s = null;
        if (strVer == null) {
            return ver;
        }
        try {
            s = strVer.substring(strVer.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }
        if (s == null) {
            return ver;
        }
        String[] vers = null;
        try {
            vers = s.split("\\.");
            if (vers.length > 0) {
                ver = Integer.parseInt(vers[0]) * 100;
            }
            if (vers.length > 1) {
                ver += Integer.parseInt(vers[1]) * 10;
            }
            if (vers.length > 2) {
                ver += Integer.parseInt(vers[2]);
            }
        } catch (Exception e) {
        }
        return ver;

    }

    /**
     * 非TD网络时返回true；TD网络时服务器MDC版本不低于5.1.1才返回true
     * @return
     */
    public static boolean amrPtAndVideoPt() {
        // On a non-TD network the result is true whatever the version. On TD, an empty version
        // gives false; otherwise the parsed value must reach 511. For example, "x/5.1.0" parses to
        // 510 and gives false, and an unparseable version gives -1 and false.
        String MMDCVersion = EnableManager.getInstance().getServerVersion();
        if (!EnableManager.getInstance().isTDNetWork()) {
            return true;
        }

        if (TextUtils.isEmpty(MMDCVersion)) {
            return false;
        }

        int version = ConfigParamsUtils.parseMdcVersion(MMDCVersion);

        return (version >= mMDCVsersionValue);
    }

    /**
     * Same normalisation as setMmsServerAddress: null or empty parts become "" and the result is
     * stored as "ip:port" under the GIS key.
     */
    public static void setGisServerAddress(String ip, String port) {
        if (TextUtils.isEmpty(ip)) {
            ip = "";
        }

        if (TextUtils.isEmpty(port)) {
            port = "";
        }

        String value = ip + ":" + port;
        DataManager.getDefaultManager().setString(uriGisServerIP, value);
    }
    /**
     * 获取数据库中的Gis服务器地址
     *  [返回值]类型：String
     *  根据数据管理器中存储数据返回Gis服务器地址。地址格式：ip地址:端口
     *  */
    public static String getGisServerAddress() {
        // Returns "" when unset.
        return DataManager.getDefaultManager().getString(uriGisServerIP, "");
    }

    /**
     * Same normalisation as setMmsServerAddress, stored under the MMSS key.
     */
    public static void setMmssServerAddress(String ip, String port) {
        if (TextUtils.isEmpty(ip)) {
            ip = "";
        }

        if (TextUtils.isEmpty(port)) {
            port = "";
        }

        String value = ip + ":" + port;
        DataManager.getDefaultManager().setString(uriMmssServerIP, value);
    }
    /**
     * 获取数据库中的MMSS服务器地址
     * [返回值]类型：String
     * 根据数据管理器中存储数据返回MMSS服务器地址。地址格式：ip地址:端口
     *  */
    public static String getMmssServerAddress() {
        // Returns "" when unset.
        return DataManager.getDefaultManager().getString(uriMmssServerIP, "");
    }
}
