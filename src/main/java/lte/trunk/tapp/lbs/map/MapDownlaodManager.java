/*
 * Keeps the device's list of downloadable map areas and runs per-area map file downloads, joining
 * a server map list fetched over HTTPS with rows of a local download-log table. The list request
 * goes out through HttpManager, and its reply arrives in HttpPostListener, which stores the parsed
 * list in localMapListInfo and sets HttpDownloadListStatus. MapGetListInfo later merges that
 * cached list with the table. Downloads run through one HttpFileTransfer: downloadMap,
 * resumeDownload, pauseDownload and cancelDownload change transfer tasks and table rows, and
 * MapHttpDownloadListener writes progress and results back into the table. Each outcome is pushed
 * to the service as an EMessage through sendGetMaplistInfo or sendDownloadInfo.
 */
package lte.trunk.tapp.lbs.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.lbs.database.DownlogTableProcessor;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.lbs.utils.GetMapListRspMsg;
import lte.trunk.tapp.lbs.utils.LbsUtils;
import lte.trunk.tapp.lbs.utils.LbsXmlParse;
import lte.trunk.tapp.lbs.utils.MapDownloadRspMsg;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.filex.IExTransferListenter;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.https.HttpManager;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.lbs.LbsStringUtil;
import lte.trunk.tapp.sdk.lbs.MapInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;

public class MapDownlaodManager {
    private static final String TAG = "MapDownlaodManager";

    /**
     * Tag set on every download task started here and passed to queryUserDownloadTasks, so it
     * groups this component's transfers.
     */
    public static final String TAGNAME = "LBS";

    /**
     * Last map list received from the server. GetMapListResultcodeProcess replaces it or clears it
     * to null, MapGetListInfo recreates it as an empty list when null, and
     * updateMapListByDownlogTable extends it in place with local-only entries.
     */
    private List<MapInfo> localMapListInfo = null;

    private LbsService mService;

    private HttpManager mHttpManager = null;

    /**
     * Shared by every download, resume, pause and cancel; the task ids it returns are the keys
     * stored in the download-log table.
     */
    private HttpFileTransfer fileTransfer;

    /**
     * Outcome of the last list request: 0 after a reply with retCode 0, and 1 after any failure.
     * It starts at 0, so before any request MapGetListInfo returns the list even when it is empty.
     */
    private int HttpDownloadListStatus = 0;

    /**
     * The HttpFileTransfer is built on the HttpManager obtained here, so list requests and file
     * transfers both go through the service's default manager.
     */
    public MapDownlaodManager(LbsService service) {
        MyLog.i(TAG, "GisEmgStatus");
        mService = service;
        mHttpManager = HttpManager.getDefault(mService);
        fileTransfer = new HttpFileTransfer(mService, mHttpManager);
    }

    /**
     * Returns the cached server list merged with local download records. With isDownloadMap true,
     * a new list request is sent first, but HttpPostListener applies its reply, so the returned
     * list is whatever localMapListInfo holds at this point. Returns null only when the last
     * request failed and the merged list is empty. For example, a failed request with no local
     * records gives null, while a failed request with two local records gives those two entries.
     */
    public List<MapInfo> MapGetListInfo(boolean isDownloadMap) {

        if (isDownloadMap) {
            DownloadMapListInfo();
        }

        if (null == localMapListInfo) {
            MyLog.i(TAG, "MapGetListInfo. localMapListInfo=null");
            localMapListInfo = new ArrayList<MapInfo>();
        }

        // Runs on every call, not only after a fresh request, so statuses follow the table's
        // current contents; entries added here for local-only areas stay in the cached list.
        updateMapListByDownlogTable(localMapListInfo);

        if (0 == HttpDownloadListStatus) {
            MyLog.i(TAG, "MapGetListInfo HttpDownloadListStatus is GETMAPLIST_RESULTCODE_SUCC");
            return localMapListInfo;
        } else {
            MyLog.i(TAG, "MapGetListInfo HttpDownloadListStatus is GETMAPLIST_RESULTCODE_FAIL");
            if (localMapListInfo.isEmpty()) {
                return null;
            } else {
                return localMapListInfo;
            }
        }
    }

    /**
     * Sends a POST to the map list endpoint, and HttpPostListener handles the reply. If no task id
     * comes back, a failure with retCode 1 is processed at once, so callers still get a 1002
     * message with result 1.
     */
    public void DownloadMapListInfo() {

        MyLog.i(TAG, "enter getMapList");
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "getMapList");

        HttpPostInfo httpInfo = new HttpPostInfo();

        String hostUrl = getHostUrl();
        // getHostUrl ends with a slash, so this gives the host URL followed directly by
        // mapFileList.
        String getMapListUrl = hostUrl + "mapFileList";
        httpInfo.setUrl(getMapListUrl);
        httpInfo.setHeadValue("User-Agent", "UE/4.0(tAPP810)");

        HttpManager httpManager = HttpManager.getDefault(mService);

        String taskId = httpManager.excuteTask(httpInfo, new HttpPostListener());
        if (TextUtils.isEmpty(taskId)) {
            MyLog.e(TAG, "taskId is empty, taskid=" + Utils.toSafeText(taskId));
            GetMapListRspMsg rspMsg = new GetMapListRspMsg();
            rspMsg.retCode = 1;
            GetMapListResultcodeProcess(rspMsg);
        } else {
            MyLog.i(TAG, "getMapList, taskId=" + Utils.toSafeText(taskId));
        }

    }

    /**
     * Applies a parsed list reply. retCode 0 stores the reply's list, possibly null, and reports
     * 0. Any other code clears the cache, sets the status to 1 and reports 1. A null message
     * changes nothing and sends no notification.
     */
    private void GetMapListResultcodeProcess(GetMapListRspMsg getMapListRspMsg) {
        if (null == getMapListRspMsg) {
            MyLog.e(TAG, "GetMapListResultcodeProcess. getMapListRspMsg=null or listener = null");
            return;
        }
        try {
            if (getMapListRspMsg.retCode == 0) {
                // The cache is replaced, not merged; local-only entries come back only when
                // MapGetListInfo merges again.
                localMapListInfo = getMapListRspMsg.mapList;
                HttpDownloadListStatus = 0;
                sendGetMaplistInfo(0);
                MyLog.i(TAG, "GetMapListResultcodeProcess, success");
                if (getMapListRspMsg.mapList != null) {
                    MyLog.i(TAG, "GetMapListResultcodeProcess,  getMapListRspMsg.mapList.size()="
                            + getMapListRspMsg.mapList.size());
                }
            } else {
                // With the cache null, the next MapGetListInfo builds its list from local records
                // alone.
                localMapListInfo = null;
                HttpDownloadListStatus = 1;
                sendGetMaplistInfo(1);
                MyLog.i(TAG, "GetMapListResultcodeProcess, fail");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Exception ", e);
        }

    }

    /**
     * Receives the list request's reply. It parses the body whatever the HTTP status and leaves
     * success or failure to the parsed retCode.
     */
    private class HttpPostListener extends IHttpListener.Stub {
        @Override
        public void onResult(String taskid, HttpResponseInfo responseInfo) throws RemoteException {
            // A missing response is handled like a send failure, with retCode 1.
            if (null == responseInfo) {
                MyLog.i(TAG, "HttpPostListener taskID=" + Utils.toSafeText(taskid) + ",arg1 is null.");
                GetMapListRspMsg rspMsg = new GetMapListRspMsg();
                rspMsg.retCode = 1;
                GetMapListResultcodeProcess(rspMsg);
            } else {

                String result = responseInfo.getStatusCode();
                if (HttpUtil.isSuccess(responseInfo)) {
                    MyLog.i(TAG, "HttpPostListener succ!");
                }
                MyLog.i(TAG, "HttpPostListener taskID=" + Utils.toSafeText(taskid)
                        + ",result=" + result + " Body="
                        + Utils.toSafeText(responseInfo.getBody())
                        + ",statucode: Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Expectation failed(417)/Others. ");

                // If parsing yields null, GetMapListResultcodeProcess returns early, and the
                // previous cache and status stay as they were.
                GetMapListRspMsg rspMsg = LbsXmlParse.parseGetMapListRspMsg(responseInfo.getBody());
                GetMapListResultcodeProcess(rspMsg);
            }
        }

        @Override
        public void onProgress(String i, long j, long k) throws RemoteException {
        }
    }

    /**
     * Merges the server entries in mapList with the local download-log records from
     * querytLocalFileList, changing mapList in place. Each non-null server entry starts at status
     * 4 with size 0. An entry whose areacode matches a local record takes that record's status,
     * file names, local version and current size. Local records whose areacode appears in no
     * server entry are appended, so downloaded maps stay listed after the server drops them.
     */
    private void updateMapListByDownlogTable(List<MapInfo> mapList) {
        if (null == mapList) {
            MyLog.e(TAG, "updateMapListByDownlogTable. getMapListRspMsg=null");
            return;
        }

        // Reset first, so entries without a local record keep status 4 and size 0 even if an
        // earlier merge changed them.
        for (int i = 0; i < mapList.size(); i++) {
            MapInfo mapinfo = mapList.get(i);
            if (mapinfo != null) {
                mapinfo.setStatus(4);
                mapinfo.setCurrentSize(0L);
            }
        }

        List<MapInfo> infos = querytLocalFileList();

        // With no local records, the server entries keep the reset values.
        if (infos == null || infos.size() == 0) {
            MyLog.i(TAG, "updateMapListByDownlogTable, infos is null, no local file.");
        } else {
            // 初始化服务器上已经删除的列表项，初始设为本地列表项，遍历后，不断将服务器上有的项去除，剩下的就是已经删除的项
            List<String> infosDeletedInServer = new ArrayList<String>();

            // 初始化本地整个列表
            for (int i = 0; i < infos.size(); i++) {
                // Duplicate areacodes in the table add duplicate names here; each match below
                // removes one occurrence, because List.remove removes the first equal element.
                MapInfo localMapInfo = infos.get(i);
                String areacodeLocal = localMapInfo.getAreacode();

                infosDeletedInServer.add(areacodeLocal);
            }

            // 遍历服务器的列表，从本地将已有的项删除
            for (int i = 0; i < mapList.size(); i++) {
                MapInfo mapinfo = mapList.get(i);
                String areacode = mapinfo.getAreacode();
                String fileversion = mapinfo.getFileversion();
                long fileSize = mapinfo.getFileSize();

                // Entries missing an areacode or server version keep the reset values and cannot
                // mark a local record as still present on the server.
                if (areacode == null || fileversion == null) {
                    continue;
                }

                for (int j = 0; j < infos.size(); j++) {
                    MapInfo localMapInfo = infos.get(j);
                    String areacodeLocal = localMapInfo.getAreacode();
                    String fileversionLocal = localMapInfo.getFileversion();
                    long fileSizeLocal = localMapInfo.getFileSize();

                    if (areacodeLocal == null || fileversionLocal == null) {
                        continue;
                    }

                    // Matching uses the areacode alone; version and size are compared afterwards.
                    if (!areacode.equals(areacodeLocal)) {
                        continue;
                    }
                    // 将出现了的项删除
                    infosDeletedInServer.remove(areacodeLocal);

                    // 本地如果有任何一个地图则认为是可用的, 除非版本有变
                    mapinfo.setStatus(localMapInfo.getStatus());
                    mapinfo.setFileName(localMapInfo.getFileName());
                    mapinfo.setFullFileName(localMapInfo.getFullFileName());
                    mapinfo.setLocalFileversion(localMapInfo.getFileversion());
                    mapinfo.setCurrentSize(localMapInfo.getCurrentSize());

                    // Example: server version 2 against local version 1, or equal versions with
                    // sizes 100 and 120. If the local record is paused at status 1 or 6, both the
                    // list entry and the table row are reset to status 3, progress 0 and size 0,
                    // so the partial download is not continued against a changed file. Any other
                    // local status keeps the copied values.
                    if (!fileversion.equals(fileversionLocal) || (fileSize != fileSizeLocal)) {

                        // 如果暂停状态下版本或文件大小有变，则重置为未下载状态
                        if ((localMapInfo.getStatus() == 6)
                                || (localMapInfo.getStatus() == 1)) {

                            mapinfo.setStatus(3);
                            mapinfo.setProgress(0);
                            mapinfo.setCurrentSize(0L);

                            // Both table updates use the task id found for this areacode, so the
                            // row is reset along with the in-memory entry.
                            String taskId = DownlogTableProcessor.getTaskIdByAreacode(areacodeLocal,
                                    mService);
                            DownlogTableProcessor.updateDownlogDownstatus(3,
                                    taskId, mService);
                            DownlogTableProcessor.updateDownlogProgress(0, 0L, taskId, mService);
                        }
                    }

                    // The copied current size is kept only when the server version equals the
                    // local one; otherwise the size shown is 0, whatever the status.
                    if (mapinfo.getFileversion() != null
                            && (!mapinfo.getFileversion().equals(mapinfo.getLocalFileversion()))) {
                        mapinfo.setCurrentSize(0L);
                    }
                }
            }

            // 在本地将服务器上已经被删除的项添加到 mapList
            for (int i = 0; i < infos.size(); i++) {
                MapInfo mapinfo = infos.get(i);
                String areacode = mapinfo.getAreacode();

                // A repeat call does not append twice. The entry appended last time is now in
                // mapList with the same areacode, so the loop above has already removed that
                // areacode from infosDeletedInServer.
                if (infosDeletedInServer.contains(areacode)) {

                    // Local version is set to the record's own version, so the entry shows no
                    // pending update.
                    mapinfo.setLocalFileversion(mapinfo.getFileversion());
                    mapList.add(mapinfo);

                    MyLog.i(TAG, "updateMapListByDownlogTable, deleted in server:areacode=" + areacode);
                }
            }
        }
    }

    /**
     * Starts a fresh download of one area. Any task already recorded for the areacode is cancelled
     * and its rows deleted before the new task starts. On success, a row with status 0, progress 0
     * and size 0 is stored under the new task id and 1 is reported. If there is no save path or
     * task id, 2 is reported and no row is written. An empty areacode returns with no
     * notification.
     */
    public void downloadMap(MapInfo mapinfo) {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "downloadMap");
        // 获取参数
        String areacode = mapinfo.getAreacode();
        String areadescription = mapinfo.getAreaDescription();
        String fileName = mapinfo.getFileName();
        // 服务器上版本信息
        String fileVersion = mapinfo.getFileversion();
        // 获取文件大小
        long filesize = mapinfo.getFileSize();

        if (TextUtils.isEmpty(areacode)) {
            MyLog.e(TAG, "downloadMap, areacode is empty");
            return;
        }
        MyLog.i(TAG, "downloadMap: areacode = " + areacode + ", areadescription= " + Utils.toSafeText(areadescription)
                + ", fileName= " + Utils.toSafeText(fileName) + ", fileVersion = " + fileVersion);

        // 先取消正在下载的任务
        deleteDownloadingLocalFile(areacode);

        // 删除数据库的记录
        DownlogTableProcessor.deleteDownlogByAreacode(areacode, mService);

        // 组装mapurl
        String hostUrl = getHostUrl();
        // Example: areacode A1 with server version 2 gives the host URL followed by
        // mapfile?areacode=A1&fileversion=2. resumeDownload builds the same string to detect a
        // host or port change.
        String url = hostUrl + "mapfile?areacode=" + areacode + "&fileversion="
                + fileVersion;

        // 下载文件存放的本地路径
        String saveFile = LbsStringUtil.getAttachDownloadPathFile(fileName, areacode);
        // Reports 2 and returns before any task or row exists.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveFile)) {
            MyLog.e(TAG, "downloadMap, url or saveFile is empty");
            sendDownloadInfo(2, areacode, 0);
            return;
        } 
        // A lowercase tpk extension becomes TPK. This final name is what the row stores as the
        // full file name, and what renameFileToTPK later moves the temporary file to.
        if (saveFile.endsWith("tpk")){
            saveFile = LbsUtils.renameExtFileName(saveFile, "tpk", "TPK");           
        }
        MyLog.i(TAG, "downloadMap, url = " + Utils.toSafeText(url) + ", save to local=" + Utils.toSafeText(saveFile));

        // 构造下载信息
        HttpDownloadTransInfo httpinfo = new HttpDownloadTransInfo();
        httpinfo.setServerUrl(url);
        // The transfer writes to a temporary path derived from the final name; the file reaches
        // its final name only after a successful result in dealDownloadResultcode.
        String tmpFile = LbsUtils.renameToTmp(saveFile);
        httpinfo.setLocalPath(tmpFile);
        httpinfo.setTagName(TAGNAME);
        httpinfo.setHeadValue("User-Agent", "UE/4.0(tAPP810)");

        // 获取taskid
        String taskId = fileTransfer.start(httpinfo, new MapHttpDownloadListener());
        // A failed start leaves no table row, because the row is written only once a task id
        // exists.
        if (TextUtils.isEmpty(taskId)) {
            MyLog.e(TAG, "taskId is empty");
            sendDownloadInfo(2, areacode, 0);
            return;
        }
        // 保存taskid到downlog表中
        DownLogInfo dInfo = new DownLogInfo();
        // The server URL is stored as the download path, so resumeDownload can tell whether the
        // host or port has changed since.
        dInfo.setTaskId(taskId);
        dInfo.setDownPath(url);
        dInfo.setFilename(fileName);
        dInfo.setFullFilename(saveFile);
        dInfo.setAreacode(areacode);
        dInfo.setAreaDescription(areadescription);
        dInfo.setFileVersion(fileVersion);
        dInfo.setFileSize(filesize);
        dInfo.setProgress(0);
        dInfo.setDownstatus(0);
        dInfo.setCurrentSize(0L);
        DownlogTableProcessor.insertAndUpdateDownlogTable(dInfo, mService);
        // Result 1 confirms that the request was accepted; completion arrives later through
        // MapHttpDownloadListener.
        sendDownloadInfo(1, areacode, 0);
    }

    /**
     * Resumes the recorded task for an area. The row is read by areacode, and without one the call
     * returns with no notification. A paused row (status 1 or 6) whose temporary file is gone is
     * set to status 3 instead of being resumed, and so is any row whose rebuilt URL differs from
     * its stored download path; the next attempt must then go through downloadMap. Every case that
     * passes the null checks reports 1.
     */
    public void resumeDownload(String areacode) {
        MyLog.i(TAG, "enter resumeDownload");
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "resumeDownload");

        // 从数据库获取downloginfo
        DownLogInfo info = DownlogTableProcessor.getDownloadingDownlogInfoByAreacode(areacode,
                mService);

        if (info == null) {
            MyLog.e(TAG, "resumeDownload, info is null, areacode = " + areacode);
            return;
        }

        // 获取taskid
        String taskId = info.getTaskId();
        // 获取参数
        String areadescription = info.getAreaDescription();
        String fileName = info.getFilename();
        String fileVersion = info.getFileVersion();

        // 下载文件存放的本地路径
        String saveFile = info.getFullFilename();
        // 2.文件不存在和ip发生变化的处理
        String tmpFileName = LbsUtils.renameToTmp(saveFile);
        if (tmpFileName == null) {
            MyLog.e(TAG, "resumeDownload, tmpFileName is null .");
            return;
        }
        File tempMapFile = new File(tmpFileName);

        int downloadStatus = info.getDownstatus();
        // 文件不存在
        if (!tempMapFile.exists() 
                && ( downloadStatus == 6 || downloadStatus == 1) ) {
            MyLog.e(TAG, "resumeDownload, file not exits , file path is  = "
                    + Utils.toSafeText(tempMapFile.getPath()) + ", full name is "
                    + Utils.toSafeText(saveFile) + ", area code is " + areacode);
            // 更新数据库中的记录，以便重新下载
            DownlogTableProcessor.updateDownlogDownstatus(
                    3, taskId, mService);
            MyLog.w(TAG, "resumeDownload failed since ip change, areacode = " + areacode + ", taskId="
                    + Utils.toSafeText(taskId));
            sendDownloadInfo(1, areacode, 0);
            return;
        }

        MyLog.i(TAG, "resumeDownload: areacode = " + areacode + ", areadescription= "
                + Utils.toSafeText(areadescription) + ", fileName= " + Utils.toSafeText(fileName)
                + ", fileVersion = " + fileVersion + ", taskId = " + taskId);

        // 组装mapurl
        String hostUrl = getHostUrl();
        String url = hostUrl + "mapfile?areacode=" + areacode + "&fileversion="
                + fileVersion;

        MyLog.i(TAG, "downloadMap, url = " + Utils.toSafeText(url) + ", save to local=" + Utils.toSafeText(saveFile));

        // 构造下载信息
        HttpDownloadTransInfo httpinfo = new HttpDownloadTransInfo();

        String tmpFile = LbsUtils.renameToTmp(saveFile);
        httpinfo.setLocalPath(tmpFile); // 本地文件的路径
        httpinfo.setServerUrl(url);
        httpinfo.setTagName(TAGNAME);
        httpinfo.setHeadValue("User-Agent", "UE/4.0(tAPP810)");
        // Example: if the map host's port changed after the download started, the new URL no
        // longer equals the stored path, so the task is not resumed and the row is set to status
        // 3.
        if (!url.equals(info.getDownPath())) {
            DownlogTableProcessor.updateDownlogDownstatus(
                    3, taskId, mService);
            MyLog.w(TAG, "resumeDownload failed since ip change, areacode = " + areacode
                    + ", taskId=" + Utils.toSafeText(taskId));
        } else {
            // 恢复任务
            fileTransfer.resume(taskId, new MapHttpDownloadListener());
            // The row goes back to status 0, the status getAllDownloadingDownLogs selects.
            MyLog.i(TAG, "resumeDownload, areacode = " + areacode + ", taskId="
                    + Utils.toSafeText(taskId));

            // 更新数据库为下载中的状态
            DownlogTableProcessor.updateDownlogDownstatus(
                    0, taskId, mService);
        }
        // 通知上层
        sendDownloadInfo(1, areacode, 0);

    }

    // 作为参数用户主动暂停和sdk暂停给提示不一样
    public int pauseDownload(String areacode, boolean pauseByUser) {
        // Pauses the task recorded for an area and marks its row 1 when the user asked for the
        // pause, or 6 otherwise. Both values count as paused in resumeDownload and in the list
        // merge. Returns 0 on every path; when no task id is found, nothing is changed or
        // reported.
        MyLog.i(TAG, "enter pauseDownload");
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "pauseDownload");
        // 获取taskid
        String taskId = DownlogTableProcessor.getTaskIdByAreacode(areacode, mService);

        if (taskId == null) {
            MyLog.e(TAG, "cancelDownload, areacode is null, areacode = " + areacode);
            return 0;
        }

        int ret = 0;
        // 暂停任务
        fileTransfer.pause(taskId);
        MyLog.i(TAG, "pauseDownload, areacode = " + areacode + ", taskId=" + Utils.toSafeText(taskId)
                + ", http ret:" + ret);
        if (pauseByUser) {
            DownlogTableProcessor.updateDownlogDownstatus(
                    1, taskId, mService);
        } else {
            DownlogTableProcessor.updateDownlogDownstatus(
                    6, taskId, mService);
        }
        // 暂停请求成功
        sendDownloadInfo(1, areacode, 0);
        return ret;
    }

    /**
     * Cancels the area's task, deletes its row by task id, then reports 1. Unlike deleteLocalFile,
     * this method deletes no file itself. Returns 0 on every path; with no task id for the
     * areacode, nothing is done.
     */
    public int cancelDownload(String areacode) {
        MyLog.i(TAG, "enter cancelDownload");
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "cancelDownload");
        // 获取taskid
        String taskId = DownlogTableProcessor.getTaskIdByAreacode(areacode, mService);

        if (taskId == null) {
            MyLog.e(TAG, "cancelDownload, areacode is null, areacode = " + areacode);
            return 0;
        }

        int ret = 0;
        // 删除任务
        fileTransfer.cancel(taskId);
        MyLog.i(TAG, "cancelDownload, areacode = " + areacode + ", taskId="
                + Utils.toSafeText(taskId) + ", http ret:" + ret);

        // 删除记录
        DownlogTableProcessor.deleteDownlogByTaskId(taskId, mService);
        // 通知上层
        sendDownloadInfo(1, areacode, 0);
        return ret;
    }

    /**
     * Receives progress and the final result of one map transfer. A new instance is passed to each
     * start and resume, so the progress throttle below applies per task.
     */
    private class MapHttpDownloadListener implements IExTransferListenter {

        /**
         * Minimum gap in milliseconds between progress notifications to the service; the table
         * itself is updated on every callback.
         */
        public static final int TIME_INTERVAL = 1000;

        /**
         * Time of the last progress notification, starting at creation, so the first report goes
         * out only once a second has passed since the listener was made.
         */
        private long mIntervalTime = System.currentTimeMillis();

        /**
         * Turns the HTTP outcome into a retCode for dealDownloadResultcode: no result gives 3,
         * status 206 gives 0, status 200 uses the retCode parsed from the body, 417 gives 6 and
         * any other status gives 3.
         */
        @Override
        public void onResult(String taskid, Object result) {
            if (result == null) {
                MyLog.i(TAG, "MapHttpDownloadListener taskID=" + Utils.toSafeText(taskid) + ","
                        + "result is wrong.");

                MapDownloadRspMsg rspMsg = new MapDownloadRspMsg();
                rspMsg.retCode = 3;
                dealDownloadResultcode(rspMsg, taskid);
                return;
            }
            HttpResponseInfo info = (HttpResponseInfo) result;
            String statucode = info.getStatusCode();
            MyLog.i(TAG, "MmsHttpDownloadListener.onResult, result:" + result +
                    ",statucode: Ok(200)/Partial content(206)/Unauthorized(401)"
                    + "/No Find(404)/Expectation failed(417)/Others. ");

            // Partial Content (206) is taken as success without parsing any body.
            if (statucode.equals("206")) {

                MapDownloadRspMsg rspMsg = new MapDownloadRspMsg();
                rspMsg.retCode = 0;
                MyLog.i(TAG, "MmsHttpDownloadListener ,statucode=" + statucode + ","
                        + "  taskID=" + Utils.toSafeText(taskid));
                MyLog.i("sms_autotest_tag", "MapDownload is success.");
                dealDownloadResultcode(rspMsg, taskid);
            } else if (statucode.equals("200")) {
                String body = info.getBody();
                MapDownloadRspMsg rspMsg = LbsXmlParse.parseMapDownloadRspMsg(body);
                MyLog.i(TAG, "MmsHttpDownloadListener ,statucode=" + statucode + ","
                        + "  taskID=" + Utils.toSafeText(taskid) + ",body="
                        + Utils.toSafeText(body));
                MyLog.i("sms_autotest_tag", "MapDownload is success.");
                dealDownloadResultcode(rspMsg, taskid);
            } else if (statucode.equals("417")) {
                // 417 becomes retCode 6, which dealDownloadResultcode maps to table status 3 and
                // result 2, so the area has to be downloaded again from the start.
                MyLog.i(TAG, "MapHttpDownloadListener, statucode is wrong. " + " taskID="
                        + Utils.toSafeText(taskid) + ", statucode=" + statucode);
                MapDownloadRspMsg rspMsg = new MapDownloadRspMsg();
                rspMsg.retCode = 6;
                dealDownloadResultcode(rspMsg, taskid);
            } else {
                // Other statuses give retCode 3, which leaves the row at paused status 6 so
                // resumeDownload can continue it.
                MyLog.i(TAG, "MapHttpDownloadListener, statucode is wrong. " + " taskID="
                        + Utils.toSafeText(taskid) + ", statucode=" + statucode);
                MyLog.i("sms_autotest_tag", "MapDownload is failed.");
                MapDownloadRspMsg rspMsg = new MapDownloadRspMsg();
                rspMsg.retCode = 3;
                dealDownloadResultcode(rspMsg, taskid);
            }

        }

        /**
         * Example: 512 of 2048 bytes gives 100 * 512 / 2048 = 25. The product is computed as a
         * long before the cast, so large files do not overflow it; a total of 0 or less leaves
         * progress at 0.
         */
        @Override
        public void onProgress(String taskID, long downloadSize, long totalSize) {
            int progress = 0;
            if (totalSize > 0) {
                progress = (int) (100 * downloadSize / totalSize);
            }

            MyLog.i(TAG, "MmsHttpDownloadListener taskID=" + Utils.toSafeText(taskID) + ","
                    + "downloadSize=" + downloadSize + ",totalSize=" + totalSize + ","
                    + "progress=" + progress);

            // The row is written on every callback, so the stored size stays current for resume
            // and list merging even when the notification below is skipped.
            DownlogTableProcessor.updateDownlogProgress(progress, downloadSize, taskID, mService);

            // The row is read back only to get the areacode for the notification; with no row,
            // nothing is sent.
            DownLogInfo info = DownlogTableProcessor.getDownloadMapInfoByTaskid(taskID, mService);
            if ((info != null) && (System.currentTimeMillis() - mIntervalTime >= TIME_INTERVAL)) {
                sendDownloadInfo(1, info.getAreacode(), progress);
                mIntervalTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onProgress(String taskid, int progress) {
        }
    };

    /**
     * Writes a transfer's outcome to its row and reports it. retCode 0 deletes any existing file
     * at the final path, moves the temporary file there, marks the row successful, broadcasts
     * ACTION_DOWNLOAD_SUCC and reports 0. Codes 3 and 4 report themselves and set status 6 and 3.
     * Code 5 deletes the row and reports 5, code 6 sets status 3 and reports 2, and any other code
     * deletes the row and reports 2. An unknown task id returns with no change or notification.
     */
    private void dealDownloadResultcode(MapDownloadRspMsg mapDownloadRspMsg, String taskId) {
        MyLog.i(TAG, "dealDownloadResultcode, args: retCode=" + mapDownloadRspMsg.retCode
                + ",taskId=" + Utils.toSafeText(taskId));

        // 1.更新数据库
        int resultCode;

        DownLogInfo info = DownlogTableProcessor.getDownloadMapInfoByTaskid(taskId, mService);
        if (info == null) {
            MyLog.e(TAG, "dealDownloadResultcode getDownloadMapInfoByTaskid =null ,taskId = "
                    + Utils.toSafeText(taskId));
            return;
        }

        if (mapDownloadRspMsg.retCode == 0) {
            resultCode = 0;

            // 下载成功后，删除原有的旧文件
            if (info != null) {
                // The file already at the final name is removed first; renameFileToTPK also
                // deletes it if it is still present.
                deleteLocalFileAfterUpdate(info);
            }

            // 下载成功后，将临时文件重命名为最终文件名
            renameFileToTPK(info.getAreacode());

            // The rename above reads the row again by areacode before this status change is
            // written.
            DownlogTableProcessor.updateDownlogDownstatusSucess(taskId, mService);

            // 产生广播消息
            Intent intent = new Intent("lte.trunk.action.ACTION_DOWNLOAD_SUCC");
            // Only receivers holding the RECEIVE_TAPP_BROADCAST permission get this broadcast.
            mService.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

        } else if (mapDownloadRspMsg.retCode == 3) {
            // Status 6 is the value pauseDownload writes for a pause not made by the user, so this
            // failure can be resumed.
            resultCode = mapDownloadRspMsg.retCode;
            DownlogTableProcessor.updateDownlogDownstatus(
                    6, taskId, mService);
        } else if (mapDownloadRspMsg.retCode == 4) {
            resultCode = mapDownloadRspMsg.retCode;
            DownlogTableProcessor.updateDownlogDownstatus(
                    3, taskId, mService);
        } else if (mapDownloadRspMsg.retCode == 5) {
            resultCode = 5;
            DownlogTableProcessor.deleteDownlogByTaskId(taskId, mService);
        } else if (mapDownloadRspMsg.retCode == 6) {
            resultCode = 2;
            DownlogTableProcessor.updateDownlogDownstatus(
                    3, taskId, mService);
        } else {
            resultCode = 2;
            DownlogTableProcessor.deleteDownlogByTaskId(taskId, mService);
        }

        // 通知上层
        sendDownloadInfo(resultCode, info.getAreacode(), 0);

        MyLog.i(TAG, "dealDownloadResultcode, taskId=" + Utils.toSafeText(taskId) + ", areacode="
                + info.getAreacode() + ", resultCode:" + resultCode);
    }

    /**
     * Moves the finished temporary file to the row's full file name, deleting any file already at
     * that name first so the rename has a free target. Returns without renaming if the row, its
     * name or the temporary name is missing, or if the temporary file does not exist.
     */
    private void renameFileToTPK(String areacode) {
        DownLogInfo info = DownlogTableProcessor.getDownloadingDownlogInfoByAreacode(areacode,
                mService);

        if (null == info) {
            MyLog.i(TAG, "renameFileToTPK, info is null, areacode = " + areacode);
            return;
        }

        String fullFileName = info.getFullFilename();

        if (null == fullFileName) {
            MyLog.i(TAG, "renameFileToTPK, fullFileName is null, areacode = " + areacode);
            return;
        }

        // Same renameToTmp call on the same stored name as in downloadMap, so this points at the
        // file the transfer wrote.
        String tmpFile = LbsUtils.renameToTmp(fullFileName);

        if (null == tmpFile) {
            MyLog.i(TAG, "renameFileToTPK, tmpFile is null, areacode = " + areacode);
            return;
        }

        // 如果同名tpk存在，删除它
        File dstFile = new File(fullFileName);

        if (dstFile.exists()) {
            dstFile.delete();
            MyLog.i(TAG, "renameFileToTPK, dstFile exist, delete it, areacode = " + areacode);
        }

        File file = new File(tmpFile);

        if (file.exists()) {
            if (file.renameTo(new File(fullFileName))) {
                MyLog.i(TAG, "renameFileToTPK, rename sucess, areacode = " + areacode);
            } else {
                MyLog.i(TAG, "renameFileToTPK, rename failed, areacode = " + areacode);
            }
        }
    }

    /**
     * Cancels the transfer task recorded for an areacode, if there is one. It deletes no file and
     * no row itself and returns true on every path; downloadMap and deleteLocalFile delete the
     * rows afterwards.
     */
    public boolean deleteDownloadingLocalFile(String areacode) {
        DownLogInfo info = DownlogTableProcessor.getDownloadingDownlogInfoByAreacode(areacode,
                mService);

        if (null == info) {
            MyLog.i(TAG, "deleteDownloadingLocalFile, info is null, areacode = " + areacode);
            return true;
        }

        String taskId = info.getTaskId();
        if (taskId != null) {
            fileTransfer.cancel(taskId);
            MyLog.i(TAG, "deleteDownloadingLocalFile, cancel task first, areacode = " + areacode
                    + ", info.getDownstatus()" + info.getDownstatus());
        }

        MyLog.i(TAG, "deleteDownloadingLocalFile,  deleteLocalFile success!, areacode = "
                + areacode);
        return true;
    }

    /**
     * Deletes the file at the recorded full file name. Returns false only when the file exists and
     * File.delete fails; a missing record, an empty path or an absent file all count as success.
     */
    private boolean deleteDownloadCompleteLocalFile(String areacode) {

        DownLogInfo in = DownlogTableProcessor.getDownloadMapInfoByAreacode(areacode, mService);
        if (null == in) {
            MyLog.i(TAG, "deleteLocalFile, info is null, areacode = " + areacode);
            return true;
        }

        String filePath = in.getFullFilename();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                if (!file.delete()) {
                    MyLog.e(TAG,
                            "deleteDownloadCompleteLocalFile, file.delete() return false, areacode = "
                                    + areacode);
                    return false;
                }
            } // if文件存在
        } // if路径不为空
        MyLog.i(TAG, "deleteDownloadCompleteLocalFile,  deleteLocalFile success!, areacode = "
                + areacode);
        return true;
    }

    /**
     * Builds MapInfo entries from every download-log row. Rows at status 2, which this code treats
     * as finished, are checked on disk: if the named file is missing, the entry and the row are
     * reset to status 3 with progress and size 0. Other rows are converted unchanged. Returns null
     * when the table query returns null and also when it returns no rows, since the list is
     * created only on the first row.
     */
    public List<MapInfo> querytLocalFileList() {
        MyLog.i(TAG, "enter querytLocalFileList");
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "querytLocalFileList");
        List<MapInfo> mapInfos = null;

        ArrayList<DownLogInfo> infos = DownlogTableProcessor.getDownlogInfo(null, null, mService);

        if (infos == null) {
            MyLog.i(TAG, "DownlogTableProcessor.getDownlogInfo , infos is null");
            return null;
        }

        MyLog.i(TAG, " local maps size is " + infos.size());

        // 更新表已完成的地图是否存在，如果不存，则更新表到初始化的状态 downstatus = FILE_NOTEXIST = 3
        fileTransfer.queryUserDownloadTasks(TAGNAME);

        for (int i = 0; i < infos.size(); i++) {
            if (null == mapInfos) {
                mapInfos = new ArrayList<MapInfo>();
            }
            DownLogInfo info = infos.get(i);

            String taskId = info.getTaskId();
            String fullfilename = info.getFullFilename();
            String areacode = info.getAreacode();
            long fileSize = info.getFileSize();

            int status = info.getDownstatus();
            MapInfo mapInfo = info.convert2MapInfo();

            // 查看地图是否存在
            if (status == 2) {
                // 对比文件是否存在
                if (!TextUtils.isEmpty(fullfilename)) {
                    File file = new File(fullfilename);
                    if (!file.exists()) {
                        mapInfo.setStatus(3);
                        mapInfo.setProgress(0);
                        mapInfo.setCurrentSize(0L);
                        mapInfos.add(mapInfo);
                        DownlogTableProcessor.updateDownlogDownstatus(
                                3, taskId, mService);
                        DownlogTableProcessor.updateDownlogProgress(0, 0L, taskId, mService);
                        MyLog.i(TAG, "querytLocalFileList, file is not exist, areacode = "
                                + areacode + " , fullfilename:" + Utils.toSafeText(fullfilename));
                        continue;
                    }
                }

                // Reached when the file exists or the row has no file name; either way the entry
                // is shown as complete, with current size equal to its file size.
                mapInfo.setCurrentSize(fileSize);
                mapInfos.add(mapInfo);
                MyLog.i(TAG, "querytLocalFileList, task have been finished, " + "mapInfo:"
                        + mapInfo + "taskId:" + Utils.toSafeText(taskId));
            } else {
                mapInfos.add(mapInfo);
            }
        }

        MyLog.i(
                TAG,
                new StringBuilder().append("finish querytLocalFileList size is").append(
                        mapInfos != null ? mapInfos.size() : 0).toString());
        return mapInfos;
    }

    /**
     * Removes an area's map entirely: it cancels any task, deletes the finished file, broadcasts
     * ACTION_MAP_DELETE_SUCC only when that deletion succeeded, and then deletes the rows whatever
     * the result. The return value is only the file-deletion result.
     */
    public boolean deleteLocalFile(String areacode) {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "deleteLocalFile");
        deleteDownloadingLocalFile(areacode);

        boolean isDeleteDownloadCompleteLocalFile = deleteDownloadCompleteLocalFile(areacode);
        if (isDeleteDownloadCompleteLocalFile) {

            // 产生广播消息
            Intent intent = new Intent("lte.trunk.action.ACTION_MAP_DELETE_SUCC");
            mService.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }
        DownlogTableProcessor.deleteDownlogByAreacode(areacode, mService);

        return isDeleteDownloadCompleteLocalFile;
    }

    /**
     * Converts the area's row into a MapInfo, or returns null when the area has no row.
     */
    public MapInfo getDownloadMapInfo(String areacode) {

        DownLogInfo info = DownlogTableProcessor.getDownloadMapInfoByAreacode(areacode, mService);

        if (info == null) {
            MyLog.e(TAG, "dealDownloadResultcode getDownloadMapInfoByTaskid =null ,areacode = "
                    + areacode);
            return null;
        }
        MapInfo mapInfo = info.convert2MapInfo();

        return mapInfo;
    }

    /**
     * Deletes the file at the row's full file name. Returns false for a null row or a failed
     * delete, and true when the path is empty or no file exists.
     */
    public boolean deleteLocalFileAfterUpdate(DownLogInfo info) {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "deleteLocalFile");
        if (null == info) {
            MyLog.i(TAG, "deleteLocalFile, info is null.");
            return false;
        }

        String fullFileName = info.getFullFilename();
        if (!TextUtils.isEmpty(fullFileName)) {
            File file = new File(fullFileName);
            if (file.exists()) {
                if (!file.delete()) {
                    MyLog.e(TAG, "deleteDownloadCompleteLocalFile, file.delete() return false, "
                            + "fullFileName:" + Utils.toSafeText(fullFileName));
                    return false;
                }
            } // if文件存在
        } // if路径不为空

        return true;
    }

    /**
     * Builds the server base from values held by MessageDataCenterAgent: https, the map host, a
     * colon, the port and a trailing slash. Returns null when the host is empty; callers append
     * their paths directly to the result.
     */
    private String getHostUrl() {
        String mapHost = MessageDataCenterAgent.getMapHost();
        int mapPort = MessageDataCenterAgent.getMapPort();
        if (TextUtils.isEmpty(mapHost)) {
            MyLog.e(TAG, "getHostUrl, mapHost is empty");
            return null;
        } else {
            StringBuffer hostUrl = new StringBuffer().append("https://")
                    .append(mapHost).append(":").append(mapPort).append("/");
            MyLog.e(TAG, "getHostUrl, mapHost:" + Utils.toSafeText(mapHost) + ", mapPort:"
                    + Utils.toSafeText("" + mapPort));
            if (null != hostUrl) {
                return hostUrl.toString();
            } else {
                return null;
            }
        }
    }

    // 通知上层地图列表获取结果
    public void sendGetMaplistInfo(int resultCode) {

        // Sends message 1002 with the list outcome under result: 0 after a retCode 0 reply, and 1
        // otherwise.
        Bundle bundle = new Bundle();
        bundle.putInt("result", resultCode);
        EMessage eMessage = new EMessage(1002, "", bundle);
        mService.sendMsg(eMessage);

    }

    // 通知上层地图下载结果和进度
    public void sendDownloadInfo(int resultCode, String areacode, int process) {

        // Sends message 1003 carrying result, areacode, the percentage under process, and
        // downloadType 0. Result 1 is used for accepted requests and throttled progress and 2 for
        // start failures; dealDownloadResultcode supplies 0, 2, 3, 4 or 5 at completion.
        Bundle bundle = new Bundle();
        bundle.putInt("result", resultCode);
        bundle.putString("areacode", areacode);
        bundle.putInt("process", process);
        bundle.putInt("downloadType", 0);
        EMessage eMessage = new EMessage(1003, "", bundle);
        mService.sendMsg(eMessage);

    }

    /**
     * Deletes the area's rows without cancelling its task or touching any file, and returns true
     * on every path.
     */
    public boolean erasedeleteDownloadingLocalFile(String areacode) {

        DownlogTableProcessor.deleteDownlogByAreacode(areacode, mService);

        MyLog.i(TAG, "erasedeleteDownloadingLocalFile success!, areacode = " + areacode);
        return true;
    }

    /**
     * Collects rows at status 0, the status written when a download starts or resumes. Returns an
     * empty list, never null, when the query gives null or nothing.
     */
    public List<DownLogInfo> getAllDownloadingDownLogs() {
        List<DownLogInfo> downlingdList = new ArrayList<DownLogInfo>();
        String selection = "downstatus = ?";
        String[] selectionArgs = new String[] {
            String.valueOf(0)
        };
        List<DownLogInfo> list = DownlogTableProcessor
                .getDownlogInfo(selection, selectionArgs, mService);
        if (null != list && list.size() > 0) {
            downlingdList.addAll(list);

            MyLog.i(TAG, "downloading list.size = " + list.size());
        }

        return downlingdList;
    }

}
