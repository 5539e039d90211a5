/*
 * Gives applications one entry point to the location service named by SVC_NAME. Subscription, map
 * listing, download, local install, GPS and ECGI calls are logged and handed straight to a
 * LbsServiceProxy built in the constructor. Messages pushed back by the service arrive on the
 * private OnMessageListener binder stub, which passes each one to every ILbsCallback in
 * mlbsCallbackList. That list is the only mutable state the manager keeps, so callers must
 * register with addLbsCallback before messages can reach them. The constants give named values for
 * result codes, download and location states, subscription status and broadcast actions.
 */
package lte.trunk.tapp.sdk.lbs;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.IECGICallback;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;

/**
 * <p>
 * Discription: 定位业务接口类
 * </p>
 * 通过addLbsCallback注册消息监听，位置订阅和地图下载等请求经由LbsServiceProxy转发到lbssvc服务。
 */
public class LbsManager {
    /**
     * 位置请求消息发送成功
     */
    public static final int SENDLBS_RESULTCODE_SUCC = 0x00;

    /**
     * Map-list result codes reuse the send result values, 0x00 for success and 0x01 for failure,
     * so the two kinds of code cannot be told apart by value alone.
     */
    public static final int GETMAPLIST_RESULTCODE_SUCC = 0x00;
    /**
     * 位置请求消息发送失败
     */
    public static final int SENDLBS_RESULTCODE_FAIL = 0x01;

    public static final int GETMAPLIST_RESULTCODE_FAIL = 0x01;

    /**
     * LbsServiceProxy's constructor passes this to BaseServiceProxy as the service name.
     */
    public static final String SVC_NAME = "lbssvc";

    /**
     * Created once in the constructor and never replaced, so every forwarding method below relies
     * on it being non-null.
     */
    private LbsServiceProxy serviceProxy = null;

    private static final String TAG = "LbsManager";

    /**
     * Holds callbacks in registration order. It is filled by addLbsCallback, emptied by
     * rmvLbsCallback and read on every incoming message.
     */
    List<ILbsCallback> mlbsCallbackList = new ArrayList<ILbsCallback>();

    private OnMessageListener onMessageListener = null;

    //=================以下内容为地图服务相关内容====================
    // 地图管理类
    public static final String LBS_DIR = "maps";

    public static final String LBS_LOCAL_DIR = "maps_local";

    public static final int LOCAL_INSTALL_TYPE = 1;

    /**
     * 地图下载成功
     */
    public static final int MAPDOWNLOAD_RESULTCODE_SUCC = 0x00;

    /**
     * 地图文件变化
     */
    public static final int MAPDOWNLOAD_RESULTCODE_CHANGE = 0x01;

    /**
     * 地图下载失败(服务器异常)
     */
    public static final int MAPDOWNLOAD_RESULTCODE_FAIL_ERROR = 0x02;

    /**
     * 地图下载失败(其他异常)
     */
    public static final int MAPDOWNLOAD_RESULTCODE_FAIL_COMMON = 0x03;

    /**
     * 地图文件不存在
     */
    public static final int MAPDOWNLOAD_RESULTCODE_FAIL_FILE_IS_NOT_EXIST = 0x04;

    /**
     * 地图文件版本不一致
     */
    public static final int MAPDOWNLOAD_RESULTCODE_FAIL_FILE_VERSION_IS_NOT_MATCH = 0x05;


	/**
	 * 客户端异常(存储空间异常)
     */
    public static final int MAPDOWNLOAD_RESULTCODE_FAIL_CLIENT_ERROR = 0x06;
    /**
     * 地图文件下载中
     */
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 0x00;

    /**
     * 地图文件暂停下载
     */
    public static final int DOWNLOAD_STATUS_PAUSEBYUSER = 0x01;

    /**
     * 地图文件下载完成
     */
    public static final int DOWNLOAD_STATUS_COMPLETE = 0x02;

    /**
     * 地图文件下载异常
     */
    public static final int DOWNLOAD_STATUS_ERROR = 0x03;

    /**
     * 地图文件尚未开始下载
     */
    public static final int DOWNLOAD_STATUS_UNSTART = 0x04;

    /**
     * 地图文件已删除
     */
    public static final int DOWNLOAD_STATUS_DELETE = 0x05;

    /**
     * 地图文件已暂停下载
     */
    public static final int DOWNLOAD_STATUS_PAUSE = 0x06;

    /**
     * 正在下载
     */
    public static final int DOWNLOAD_TYPE = 0x00;

    /**
     * 当前定位状态：正常
     */
    public static final int RESULT_NORMAL = 0x00;

    /**
     * 当前定位状态：紧急入区定位
     */
    public static final int RESULT_EMG_START = 0x01;

    /**
     * 当前定位状态：紧急出区定位
     */
    public static final int RESULT_EMG_END = 0x02;

    /**
     * 当前定位状态：普通入区定位
     */
    public static final int RESULT_GROUND_START = 0x03;

    /**
     * 当前定位状态：普通出区定位
     */
    public static final int RESULT_GROUND_END = 0x04;

    /**
     * 当前定位状态：断点续报定位
     */
    public static final int RESULT_HISTORY = 0x05;

    /**
     * 当前定位状态：登录定位
     */
    public static final int RESULT_LOGIN = 0x06;

    /**
     * 当前定位状态：登出区定位
     */
    public static final int RESULT_LOGOUT = 0x07;

    /**
     * 当前定位状态:关机阻塞
     */
    public static final int RESULT_SHUTDOWN = 0x08;

    /**
     * 展示GIS,通知MMS互联网连接
     */
    public static final int GIS_TYPE_NORMAL = 0x00;

    /**
     * 紧急事件
     */
    public static final int GIS_TYPE_EMG_START = 0x01;

    /**
     * 紧急事件
     */
    public static final int GIS_TYPE_EMG_END = 0x02;

    /**
     * Broadcast action strings; this class only declares them and neither sends nor receives any
     * of them itself.
     */
    public static final String ACTION_DOWNLOAD_SUCC = "lte.trunk.action.ACTION_DOWNLOAD_SUCC";

    public static final String ACTION_MAP_DELETE_SUCC = "lte.trunk.action.ACTION_MAP_DELETE_SUCC";

    public static final String ACTION_OPEN_GPS = "lte.trunk.action.LBS_OPEN_GPS";

    public static final String ACTION_OPEN_GIS_DATA_SWITCH = "lte.trunk.action.LBS_OPEN_GIS_DATA_SWITCH";

    /**
     * Status values for the subscribe methods: 1 subscribes, 0 unsubscribes and 2 forces
     * unsubscription. They are passed through to the service unchanged.
     */
    public static final int STATUS_SUBSCRIBE = 1;

    public static final int STATUS_UNSUBSCRIBE = 0;

    public static final int STATUS_UNSUBSCRIBE_FORCE = 2;

    /**
     * GPS设备在线
     */
    public static final int STATUE_ID_GPS_ONLINE = 0;

    /**
     * GPS设备离线
     */
    public static final int STATUE_ID_GPS_OFFLINE = 1;

    /**
     * GPS设备名称等原因异常
     */
    public static final int STATUE_ID_GPS_OTHER_EXCEPTION = 2;

    /**
     * GPS设备属于未注册
     */
    public static final int STATUE_ID_GPS_UNREG = 3;

    /**
     * GPS设备属于无权限
     */
    public static final int STATUE_ID_GPS_NOAUTH = 4;



    /**
     * 私有内部类，用于为QSP提供消息监听接口
     */
    private final class OnMessageListener extends IMessageListener.Stub
    {
        @Override
        public void processMessage(EMessage msg) throws RemoteException
        {
            // Runs for each message the service pushes to this stub. Every registered callback
            // gets the same EMessage in list order, so a callback that throws stops the later ones
            // from seeing that message.
            for (ILbsCallback lbsCallback : mlbsCallbackList)
            {
                // A null entry is logged and skipped instead of stopping delivery to later
                // callbacks.
                if (lbsCallback != null)
                {
                    lbsCallback.onMessage(msg);
                }
                else
                {
                    MyLog.e(TAG, "lbsCallback=null");
                }
            }
        }
    }


    /**
     * The listener is built first because the proxy takes it as a constructor argument. The
     * manager does not keep the context; it only hands it to the proxy.
     */
    public LbsManager(Context context) {
        // 初始化监听接口类
        onMessageListener = new OnMessageListener();

        // 初始化服务代理类
        serviceProxy = new LbsServiceProxy(context, onMessageListener);
    }

    /**
     * 添加消息监听，当多个监听的情况下，用户需要添加多个监听。
     * @param lbsCallbak
     */
    public void addLbsCallback(ILbsCallback lbsCallbak)
    {
        // A null argument is logged and ignored, so this method never adds null to the list.
        if (lbsCallbak != null)
        {
            // contains compares with equals, so a callback equal to one already registered is
            // rejected and receives each message only once. For example, adding A twice leaves one
            // A in the list.
            if (mlbsCallbackList.contains(lbsCallbak))
            {
                MyLog.i(TAG, "addLbsCallback" + ",lbsCallbak is already existed");

                return;
            }

            mlbsCallbackList.add(lbsCallbak);
        }
        else
        {

            MyLog.i(TAG, "addLbsCallback" + ",lbsCallbak = null");
        }
    }

    /**
     * 删除消息监听类,equals方法一样的删除
     * @param lbsCallbak
     */
    public void rmvLbsCallback(ILbsCallback lbsCallbak)
    {
        if (lbsCallbak != null)
        {
            // List.remove drops only the first element equal to the argument and does nothing if
            // none matches. Because add rejects duplicates, one call is enough.
            mlbsCallbackList.remove(lbsCallbak);
        }
        else
        {
            MyLog.i(TAG, "rmvLbsCallback" + ",lbsCallbak = null");
        }
    }

    /**
     * 订阅群组的位置，其他组成员的位置，都会上报到订阅者。
     * 群组位置上报的配置在上层（UPS）做
     * @param group
     */
    public void subscribeGroup(String group, int status) {
        MyLog.i(TAG, "subscribeGroup, group=" + Utils.toSafeText(group) + ", status=" + status);

        // The group number and status go to the service unchecked. Nothing is returned, so a
        // failed call shows up only in the proxy's log.
        serviceProxy.subscribeGroup(group, status);
    }

    /**
     * 订阅某个用户的位置，被订阅者的位置，都会上报到订阅者。
     * 用户位置上报的配置在上层（UPS）做
     * @param userList
     */
    public void subscribeUser(List<String> userList, int status) {
        MyLog.i(TAG, "subscribeUser, userList=" + LbsStringUtil.getSafeArrayString(userList)
                + ", status=" + status);

        serviceProxy.subscribeUser(userList, status);
    }

    /**
     * 该接口用于一网情指挥关闭时取消对自己位置回传的订阅
     * @param status
     */
    public void subscribeSelf(int status) {
        MyLog.i(TAG, "subscribeSelf: status=" + status);

        serviceProxy.subscribeSelf(status);
    }

    /**
     * 拉取地图列表
     * @param isDownloadMap
     */
    public List<MapInfo> getMapList(boolean isDownloadMap) {
        MyLog.i(TAG, "getMapList");

        // Returns null when the service is absent or the remote call fails, so callers must check
        // for null before iterating.
        return serviceProxy.getMapList(isDownloadMap);
    }

    public void downloadMap(MapInfo mapinfo)
    {
        // mapinfo must be non-null, because its area code is read for the log before the call is
        // forwarded.
        MyLog.i(TAG, "downloadMap, mapinfo.getAreacode()=" + Utils.toSafeText(mapinfo.getAreacode()));

        serviceProxy.downloadMap(mapinfo);
    }

    public void resumeDownload(String areacode)
    {
        MyLog.i(TAG, "resumeDownload, areacode=" + areacode);

        serviceProxy.resumeDownload(areacode);
    }

    public int pauseDownload(String areacode)
    {
        MyLog.i(TAG, "pauseDownload, areacode=" + areacode);

        // Returns the service's value, or -1 from the proxy when the service is unreachable or the
        // call fails.
        return serviceProxy.pauseDownload(areacode);
    }

    public int cancelDownload(String areacode)
    {
        MyLog.i(TAG, "cancelDownload, areacode=" + areacode);

        // As with pause, -1 means the request never got an answer from the service.
        return serviceProxy.cancelDownload(areacode);
    }

    public List<MapInfo> querytLocalFileList()
    {
        MyLog.i(TAG, "querytLocalFileList");

        return serviceProxy.querytLocalFileList();
    }

    public boolean deleteLocalFile(String areacode)
    {
        MyLog.i(TAG, "deleteLocalFile, areacode=" + areacode);

        // false covers both a refusal by the service and a service that could not be reached.
        return serviceProxy.deleteLocalFile(areacode);
    }

    public MapInfo getDownloadMapInfo(String areacode)
    {
        MyLog.i(TAG, "downloadMap, mapinfo.getAreacode()=" + areacode);

        return serviceProxy.getDownloadMapInfo(areacode);
    }

    public void openGpsForWatermark(boolean isOpen, IGpsListener listen)
    {
        MyLog.i(TAG, "OpenForWatermark, isOpen" + isOpen);

        // The listener and the open flag are passed to the service together; the manager keeps no
        // reference to the listener.
        serviceProxy.openGpsForWatermark(isOpen, listen);
    }

    public GpsInfo getGpsInfo()
    {
        MyLog.i(TAG, "getGpsInfo");

        return serviceProxy.getGpsInfo();
    }

    public void autoDownloadMaps()
    {
        MyLog.i(TAG, "autoDownloadMaps");

        serviceProxy.autoDownloadMaps();
    }

    public boolean hasPausedTask()
    {
        MyLog.i(TAG, "autoDownloadMaps");

        return serviceProxy.hasPausedTask();
    }

    public List<MapInfo> getLocalInstallMaps()
    {
        MyLog.i(TAG, "getLocalInstallMaps");

        return serviceProxy.getLocalInstallMaps();
    }

    public MapInfo getLocalInstallMap(int logId)
    {
        MyLog.i(TAG, "getLocalInstallMapById input id " + logId);

        // Delegates to getLocalInstallMapById on the proxy. null means either no such map or no
        // reachable service.
        return serviceProxy.getLocalInstallMapById(logId);
    }

    public void installLocalMap(String installUrl)
    {
        MyLog.i(TAG, "installLocalMap, intput Url=" + Utils.toSafeText(installUrl));

        serviceProxy.installLocalMap(installUrl);
    }

    public void cancelLocalInstall(int logId)
    {
        MyLog.i(TAG, "cancelLocalInstall, log id is " + logId);

        serviceProxy.cancelLocalInstall(logId);
    }

    public boolean deleteLocalInstallMap(int logId)
    {
        MyLog.i(TAG, "deleteLocalInstallMap, log id is " + logId);

        return serviceProxy.deleteLocalInstallMap(logId);
    }

    public boolean checkMapFileAlreadyExist(String fileName)
    {
        MyLog.i(TAG, "checkMapFileAreadyExist, log id is " + Utils.toSafeText(fileName));

        // The proxy method is named checkMapFileNameAlreadyExist. false is also returned when the
        // service cannot be reached.
        return serviceProxy.checkMapFileNameAlreadyExist(fileName);
    }

    /**
     * MMI设置ECGI回调
     * @param callBack
     */
    public void setECGICallback(IECGICallback callBack)
    {
        MyLog.i(TAG, "setECGICallback: callBack=" + callBack);

        // The callback's toString goes into the log and the callback itself is passed to the
        // service. Removal goes through rmvECGICallback, which takes no argument.
        serviceProxy.setECGICallback(callBack);
    }

    /**
     * MMI移除ECGI回调
     */
    public void rmvECGICallback()
    {
        MyLog.i(TAG, "rmvECGICallback");

        serviceProxy.rmvECGICallback();
    }

    /**
     * 当ECGI发生变化时，MMS上报
     * @param eci,plmn
     */
    public void notifyECGIChange(String eci, String plmn)
    {
        MyLog.i(TAG, "notifyECGIChange");

        serviceProxy.notifyECGIChange(eci, plmn);
    }
}
