package lte.trunk.tapp.sdk.lbs;

import lte.trunk.tapp.sdk.IECGICallback;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.IGpsListener;
import lte.trunk.tapp.sdk.lbs.MapInfo;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * Location service "lbssvc": the calls LbsServiceProxy makes.
 */
interface ILbsFacade
{
    IMessageManager getMessageMgr();

    void connectAsync();

    boolean disconnect();

    void subscribeSelf(int number);

    void subscribeGroup(String lbsGroupId, int number);

    void subscribeUser(in List<String> list, int number);

    List<MapInfo> getMapList(boolean update);

    void downloadMap(in MapInfo mapinfo);

    void resumeDownload(String areacode);

    int pauseDownload(String areacode);

    int cancelDownload(String areacode);

    void autoDownloadMaps();

    boolean hasPausedTask();

    List<MapInfo> querytLocalFileList();

    boolean deleteLocalFile(String areacode);

    MapInfo getDownloadMapInfo(String areacode);

    GpsInfo getGpsInfo();

    List<MapInfo> getLocalInstallMaps();

    MapInfo getLocalInstallMap(int downloaddid);

    void installLocalMap(String destRelPath);

    boolean cancelLocalInstall(int filerlId);

    boolean deleteLocalInstallMap(int filerlId);

    boolean checkMapFileAlreadyExist(String destRelAbsPath);

    void openGpsForWatermark(boolean openGps, IGpsListener listen);

    void setECGICallback(IECGICallback callBack);

    void rmvECGICallback();

    void notifyECGIChange(String cellid, String plmn);
}
