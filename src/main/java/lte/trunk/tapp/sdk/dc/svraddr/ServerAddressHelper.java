/*
 * Resolves a server's host and port from values held in the data center, using the eapp version to
 * choose between two key sets. Two static maps, filled once in the static block and only read
 * afterwards, give each ServerType a data-center URI: V3 keys come from the cm_tapp_config table
 * and V4 keys from the runtime table. getServerAddr branches on the result of compareVersion(300),
 * takes the URI from the matching map, reads the stored "host:port" text through DataManager, and
 * parses it into a ServerAddress. addServerObserver registers an observer on a type's URIs from
 * both maps, so it does not depend on which version is active.
 */
package lte.trunk.tapp.sdk.dc.svraddr;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Tapp账号服务器地址请求类，根据Tapp版本找到对应的服务器地址
 */
public class ServerAddressHelper
{
    /**
     * 日志TAG
     */
    private static String TAG = "SvrAddr";

    /**
     * 服务器地址映射。
     */
    private static Map<ServerType, String> sSvrUriMap_V3 = new HashMap<ServerType, String>();
    
    /**
     * 服务器地址映射。
     */
    private static Map<ServerType, String> sSvrUriMap_V4 = new HashMap<ServerType, String>();
    
    static {
        //
        // V3版本的服务类型
        //
        sSvrUriMap_V3.put(ServerType.PushServer, DataManager.getUriFor("cm_tapp_config", "T1001")); // 推送服务器
        sSvrUriMap_V3.put(ServerType.CmServer, DataManager.getUriFor("cm_tapp_config", "T1002")); // 联络人服务器
        sSvrUriMap_V3.put(ServerType.SwServer, DataManager.getUriFor("cm_tapp_config", "T1003")); // 交换服务器
        sSvrUriMap_V3.put(ServerType.LogServer, DataManager.getUriFor("cm_tapp_config", "T1320")); //日志服务器
        sSvrUriMap_V3.put(ServerType.VideoServer, DataManager.getUriFor("cm_tapp_config", "T1004")); // 视频服务器
        sSvrUriMap_V3.put(ServerType.SmsServer, DataManager.getUriFor("cm_tapp_config", "T1005")); // 短信服务器
        // The V3 map ends with seven entries. UisServer, MapServer, CameraServer, MmsServer and
        // SmServer have no V3 key, so on V3 getServerAddr logs a warning and returns null for
        // them.
        sSvrUriMap_V3.put(ServerType.MrsServer, DataManager.getUriFor("cm_tapp_config", "T1000")); // 位置服务器
        
        //
        // V4版本的服务器类型
        //
        sSvrUriMap_V4.put(ServerType.UisServer, DataManager.getUriFor("runtime", "USER_SERVER")); // 用户信息服务器
        sSvrUriMap_V4.put(ServerType.PushServer, DataManager.getUriFor("runtime", "PUSH_SERVER_ADDRESS")); // 推送服务器
        sSvrUriMap_V4.put(ServerType.CmServer, DataManager.getUriFor("runtime", "CM_SERVER_ADDRESS")); // 联络人服务器
        sSvrUriMap_V4.put(ServerType.SwServer, DataManager.getUriFor("runtime", "SW_SERVER_ADDRESS")); // 交换服务器
        sSvrUriMap_V4.put(ServerType.LogServer, DataManager.getUriFor("runtime", "LOG_SERVER_ADDRESS"));//日志服务器
        sSvrUriMap_V4.put(ServerType.VideoServer, DataManager.getUriFor("runtime", "VIDEO_SERVER_ADDRESS")); // 视频服务器
        sSvrUriMap_V4.put(ServerType.SmsServer, DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS")); // 短信服务器
        sSvrUriMap_V4.put(ServerType.MapServer, DataManager.getUriFor("runtime", "MAP_SERVER")); // 地图服务器
        sSvrUriMap_V4.put(ServerType.CameraServer, DataManager.getUriFor("runtime", "CAMERA_LIST_SERVER")); // 单呼摄像表服务器
        sSvrUriMap_V4.put(ServerType.MrsServer, DataManager.getUriFor("runtime", "MRS_SERVER")); // 位置服务器
        sSvrUriMap_V4.put(ServerType.MmsServer, DataManager.getUriFor("runtime", "MMS_SERVER_ADDRESS")); // 彩信服务器
        // The V4 map holds all twelve ServerType values, so on V4 the URI lookup for any non-null
        // type finds an entry.
        sSvrUriMap_V4.put(ServerType.SmServer, DataManager.getUriFor("runtime", "SM_SERVER_ADDRESS")); // 卫星会议服务器
    }

    // 服务器类型
    public enum ServerType {
        UisServer, // 用户信息服务器, V4新增
        PushServer, // 推送服务器
        CmServer, // 联络人服务器
        SwServer, // 交换服务器
        LogServer,//日志服务器
        VideoServer, // 视频服务器
        SmsServer, // 短信服务器
        MapServer, // 地图服务器, V4新增
        CameraServer, // 单呼摄像表服务器，V4新增
        MrsServer, // 位置服务器
        MmsServer, //彩信服务器，V4新增
        SmServer // 卫星会议服务器
    }

    /**
     * 获取服务器地址
     * 
     * @param svrtype 服务器类型
     * @param defaultPort 默认端口号
     * @return ServerAddress 服务器地址
     */
    public static ServerAddress getServerAddr(ServerType svrtype, int defaultPort)
    {
        // 根据型号获取版本信息
        VersionUtil.ProductVersion eappVer = VersionUtil.getEAppVersion();
        
        // The version can be null before login has reported it. Callers must then handle a null
        // address.
        if (eappVer == null) {
            // 可能是还没登录成功，没有上报eapp版本
            MyLog.e(TAG, "eapp version is null,need login first!");
            return null;
        }
        
        // 根据版本和服务类型获取Uri
        String uri = getSvrUri(eappVer, svrtype);
        // On V3 this happens for types missing from the V3 map. On V4 it happens only for a null
        // svrtype.
        if (uri == null) {
            // V3版本，部分服务不支持
            MyLog.w(TAG, "getServerAddr fail,Service type[" + svrtype + "] isn't support in version " + eappVer.shortVersion);
            return null;
        }
        
        // This uses the same compareVersion(300) test as getSvrUri, so the URI and the parser that
        // reads it always belong to the same version.
        if (eappVer.compareVersion(300) <= 0) {
            //
            // V3版本
            //
            return getServerAddrV3(uri, svrtype, defaultPort);
        }
        else {
            //
            // V4版本
            //
            return getServerAddrV4(uri, svrtype, defaultPort);
        }
    }

    /**
     * 添加服务器地址观察者
     * 
     * @param svrtype 服务器类型
     * @param observer 数据监听器
     */
    public static void addServerObserver(ServerType svrtype, DataObserver observer)
    {
        // V3版本
        String uriV3 = sSvrUriMap_V3.get(svrtype);
        // The eapp version is not checked here. The observer gets the V3 key when the type has
        // one, plus the V4 key, so it keeps firing across versions. For example, MapServer adds
        // only its runtime URI.
        if (uriV3 != null) {
            observer.addUri(uriV3);
        }
        
        // V4版本
        String uriV4 = sSvrUriMap_V4.get(svrtype);
        if (uriV4 != null) {
            observer.addUri(uriV4);
        }
        
        // The URIs are attached before the observer is handed to the default DataManager.
        DataManager.getDefaultManager().addDataObserver(observer);
    }

    /**
     * 删除服务器地址观察者
     * 
     * @param observer 数据监听器
     */
    public static void removeServerObserver(DataObserver observer)
    {
        DataManager.getDefaultManager().removeDataObserver(observer);
    }

    /**
     * 获取服务器Uri
     * 
     * @param eappVer eapp版本
     * @param svrtype 服务端类型
     * @return 服务器的Uri，如果还未知，返回null
     */
    private static String getSvrUri(VersionUtil.ProductVersion eappVer, ServerType svrtype)
    {
        String uri;
        
        // This is the same branch test as in getServerAddr. Values of zero or less pick the V3
        // map.
        if (eappVer.compareVersion(300) <= 0) {
            //
            // V3版本
            //
            uri = sSvrUriMap_V3.get(svrtype);
        }
        else {
            //
            // V4版本
            //
            uri = sSvrUriMap_V4.get(svrtype);
        }
        
        return uri;
    }

    /**
     * 获取服务器地址(V3版本)
     * 
     * @param svrtype 服务端类型
     * @return 服务器信息ServerAddress，由ip+端口组成
     */
    private synchronized static ServerAddress getServerAddrV3(String uri, ServerType svrtype, int defaultPort)
    {
        // 例如：10.240.1.123:9700
        String hostname = DataManager.getDefaultManager().getString(uri, null);
        // Null means nothing is stored under the key. No default port is applied in that case.
        if(hostname == null) // 如果没有获取到则返回null
        {
            MyLog.e(TAG, "getServerAddrV3 error,server[" + svrtype + "] address is not found");
            return null;
        }
        
        // 分割地址与端口号
        if ((-1 != hostname.indexOf(":")) && (hostname.indexOf(":") != hostname.length() - 1)) {
            // 抽取出地址与端口号，例如10.240.1.123:9700-》10.240.1.123 9700
            String host = hostname.substring(0, hostname.indexOf(":"));
            String portStr = hostname.substring(hostname.indexOf(":") + 1);
            try {
                int port = Integer.parseInt(portStr);
                return new ServerAddress(host, port);
            } catch (NumberFormatException e) {
                // Parsing fails for an empty or non-numeric tail, such as "host:abc" or "a:b:c".
                // Execution then falls through to the final return.
                MyLog.e(TAG, "getServerAddrV4 exception,portStr=" + portStr, e);
                // 端口号无效时使用默认端口号
            }
        }else{
            // 部分服务器地址不包含端口号，所以使用默认的端口号
            return new ServerAddress(hostname, defaultPort);
        }
        // This is reached only after a failed port parse. The whole original text, colon included,
        // becomes the host. For example, "host:abc" with defaultPort 8080 gives host "host:abc"
        // and port 8080.
        return new ServerAddress(hostname, defaultPort);
    }

    /**
     * 获取服务器地址(V4版本)
     * 
     * @param svrtype 服务端类型
     * @return 服务器信息ServerAddress，由ip+端口组成
     */
    private static ServerAddress getServerAddrV4(String uri, ServerType svrtype, int defaultPort)
    {
        // 例如：10.240.1.123:9700
        String svrinfo = DataManager.getDefaultManager().getString(uri, null);
        // After this check, svrinfo is non-empty, is not the text "null", and contains a colon, so
        // the substring calls below cannot fail on the index.
        if (!checkServerAddr(svrinfo, svrtype)) {
            // 如果没有获取到地址信息或者格式不正确，则返回错误
            MyLog.e(TAG, "getServerAddrV4 error,server[" + svrtype + "] address is not found");
            return null;
        }

        // 抽取出地址与端口号，例如10.240.1.123:9700-》10.240.1.123 9700
        String hostname = svrinfo.substring(0, svrinfo.indexOf(":")); 
        String portStr = svrinfo.substring(svrinfo.indexOf(":") + 1);
        try {
            int port = Integer.parseInt(portStr);
            return new ServerAddress(hostname, port);
        } catch (NumberFormatException e) {
            MyLog.e(TAG, "getServerAddrV4 exception,portStr=" + portStr, e);
            return null;
        }
    }

    /**
     * 检查服务器地址是否正确
     * @param svrinfo 服务器地址
     * @param svrtype 服务端类型
     * @return 地址非空且包含端口分隔符时返回true，否则返回false
     */
    private static boolean checkServerAddr(String svrinfo, ServerType svrtype){
        // A value stored as the literal word "null", in any case, counts the same as a missing
        // value.
        if (TextUtils.isEmpty(svrinfo) || "null".equalsIgnoreCase(svrinfo) || (!svrinfo.contains(":"))) {
            MyLog.e(TAG, "checkServerAddr ,server[" + svrtype + "] address error");
            return false;
        }
        return true;
    }
}
