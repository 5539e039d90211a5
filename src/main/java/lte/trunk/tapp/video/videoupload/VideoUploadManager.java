/*
 * Drives video uploads to the MRS server in two phases. uploadVideoFile posts an upload request
 * and stores a record in UploadRecordDB. HttpPostListener re-posts to the Location of a 302 reply,
 * and on a 200 reply whose body contains RequestFile it starts the file transfer with the session
 * id taken from that body. UploadTransferListener writes the final status and forwards progress
 * and results to VideoEngine, always under the first post task id. Record status is 2 while the
 * request phase is pending, 1 on failure and 0 on success; the three maps are shared by the
 * callbacks and by the cancel and delete methods.
 */
package lte.trunk.tapp.video.videoupload;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.ecomm.common.video.utils.HttpUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.https.HttpManager;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 视频上传管理器
 */
public class VideoUploadManager {

    private static final String UTF_8 = "UTF-8";

    private static final String TAG = "VideoUploadManager";

    private UploadRecordDB recordDb = null;

    private VideoEngine videoEngine = null;

    /**
     * Last reported percent per file-transfer task id; an entry exists only between the first
     * progress callback and the transfer's result, cancel or delete.
     */
    private Map<String, Integer> uploadProgress = null;

    /**
     * Maps each first post task id to the task id of its redirected request, or to null while no
     * redirect has happened; callbacks search it by value to find the first id.
     */
    private Map<String, String> redirectTaskIds = null;

    /**
     * Request objects per first post task id, kept so that a 302 reply can re-post the same body
     * to the new address.
     */
    private Map<String, HttpPostInfo> postInfoMap = null;

    private HttpFileTransfer fileTransfer;

    private HttpManager httpManager;

    /**
     * Instantiates a new video upload manager.
     * 
     * @param videoEngine
     *            the video engine
     */
    public VideoUploadManager(VideoEngine videoEngine) {
        this.videoEngine = videoEngine;
        recordDb = UploadRecordDB.getInstance();
        uploadProgress = new HashMap<String, Integer>();
        httpManager = HttpManager.getDefault(RuntimeEnv.appContext);
        redirectTaskIds = new HashMap<String, String>();
        postInfoMap = new HashMap<String, HttpPostInfo>();
        // Every status-2 record of the logged-in user is reset to failed here, because the maps
        // and listeners that could finish those requests start empty in this instance; recordDb
        // must already be set before this call.
        List<Bundle> list = queryUploadRecordByStatus(2);
        if (list != null) {
            for (Bundle bundle : list) {
                String taskid = bundle.getString("taskid");
                MyLog.i(TAG, "taskid: " + taskid + ", set status to failed");
                ContentValues value = new ContentValues();
                value.put("status", 1);
                recordDb.updateRecordByPostId(value, taskid);
            }
        }
        else {
            MyLog.i(TAG, "the list is null");
        }
        // Created last, after the stale-record cleanup, which does not need it.
        fileTransfer = new HttpFileTransfer(RuntimeEnv.appContext, httpManager);

    }

    /**
     * Clear instance.
     */
    public void clearInstance() {
        // Once recordDb is null, both listeners return early on their next callback.
        UploadRecordDB.clearInstance();
        recordDb = null;
    }

    @SuppressLint("NewApi")
    public String uploadVideoFile(String filePath, byte[] image) {
        MyLog.i(TAG, "uploadVideoFile");
        File file = new File(filePath);
        String fileName = file.getName();
        // length() is read before the existence check; a missing file gives 0 here, but the method
        // returns before that value is used.
        long fileSize = file.length();

        if (!file.exists()) {
            MyLog.i(TAG, "file doesn't exist");
            return "video_upload_file_not_existed";

        }

        SMManager mSMManager = SMManager.getDefaultManager();
        Bundle bundleUser = mSMManager.getUser();

        if (bundleUser != null) {
            String userDN = bundleUser.getString("userISDN", null);

            /**
             * 获取到登录用户信息， 地址
             */

            String serviceAddress = getMrsAddress();
            // Without a server address, a record is still stored as failed under a
            // millisecond-timestamp id, VideoEngine is told at once, and that id is returned so
            // the caller can find the record.
            if (serviceAddress == null) {
                MyLog.i(TAG, "MRS server address is null");
                ContentValues cv = new ContentValues();
                String taskid = Long.toString(System.currentTimeMillis());
                cv.put("posttaskid", taskid);
                cv.put("filepath", filePath);
                cv.put("uploadtime", System.currentTimeMillis());
                cv.put("filesize", fileSize);
                cv.put("status", 1);
                cv.put("userdn", userDN);
                cv.put("image", image);

                recordDb.addRecord(cv);
                videoEngine.onVideoUploadResult(taskid, false, null);
                return taskid;
            }
            serviceAddress += "/uploadFileRequestToC/";
            // Form body, e.g. "FileName=a.mp4&UploadUeId=100&RecorderUeId=100&FileType=1", where
            // the uploader and the recorder are both the logged-in user.
            StringBuffer sb = new StringBuffer();
            sb.append("FileName=");
            sb.append(fileName);
            sb.append("&");
            sb.append("UploadUeId=");
            sb.append(userDN);
            sb.append("&");
            sb.append("RecorderUeId=");
            sb.append(userDN);
            sb.append("&");
            sb.append("FileType=");
            sb.append("1");// 文件类型 1表示视频文件

            HttpPostInfo httpPostInfo = new HttpPostInfo();
            httpPostInfo.setUrl(serviceAddress);
            httpPostInfo.setBody(sb.toString());
            httpPostInfo.setHeadValue("User-Agent", "UE/4.0(tAPP810)");

            // 建立HTTPS连接
            String postTaskid = httpManager.excuteTask(httpPostInfo, new HttpPostListener());
            // No record is written when the request could not be queued, so a null return leaves
            // nothing to clean up.
            if (postTaskid == null) {
                MyLog.i(TAG, "postTaskid is null");
                return null;
            }
            postInfoMap.put(postTaskid, httpPostInfo);
            // A null value marks this id as a first task id; the 200 branch relies on containsKey
            // to tell a direct reply from a redirected one.
            redirectTaskIds.put(postTaskid, null);

            ContentValues cv = new ContentValues();
            cv.put("posttaskid", postTaskid);
            cv.put("filepath", filePath);
            cv.put("uploadtime", System.currentTimeMillis());
            cv.put("filesize", fileSize);
            cv.put("status", 2);
            cv.put("userdn", userDN);
            cv.put("image", image);

            recordDb.addRecord(cv);

            return postTaskid;
        }
        else {
            MyLog.i(TAG, "the userDN is null");
            return null;
        }
    }

    private class HttpPostListener extends IHttpListener.Stub {

        @Override
        public void onResult(String taskId, HttpResponseInfo result) throws RemoteException {
            // recordDb is null after clearInstance, so late callbacks are dropped.
            if (recordDb == null) {
                MyLog.i(TAG, "db is null, maybe use logged out");
                return;
            }
            if (result == null) {
                MyLog.i(TAG, "result is null, taskId:" + taskId);
                // The failure must be stored under the first task id, because the record and
                // VideoEngine know only that id; a redirected id is mapped back by searching the
                // map values.
                String firstTaskId = null;
                if (redirectTaskIds.containsValue(taskId)) {
                    for (String key : redirectTaskIds.keySet()) {
                        if (taskId.equals(redirectTaskIds.get(key))) {
                            MyLog.i(TAG, "first taskid is :" + key);
                            firstTaskId = key;
                        }
                    }
                }
                else {
                    firstTaskId = taskId;
                }
                ContentValues value = new ContentValues();
                value.put("status", 1);
                recordDb.updateRecordByPostId(value, firstTaskId);
                videoEngine.onVideoUploadResult(firstTaskId, false, null);
                return;
            }
            MyLog.i(TAG, "onresult, taskId:" + taskId + ", statusCode:" + result.getStatusCode());
            // Status codes are compared as strings, so the values must match the text exactly.
            if ("302".equals(result.getStatusCode())) {
                /**
                 * 重定向
                 * 
                 */
                String redirectAddress = result.getHeadValue("Location");

                // Only first task ids have entries here, so a 302 reply to an already redirected
                // request ends at this return.
                HttpPostInfo info = postInfoMap.get(taskId);
                if (info == null) {
                    MyLog.i(TAG, "getInfo is null");
                    return;
                }
                // The stored HttpPostInfo is changed in place, so a later postInfoMap lookup under
                // the first id returns the redirect address; the upload URL relies on this.
                info.setUrl(redirectAddress);
                String redirectTaskid = httpManager.excuteTask(info, new HttpPostListener());
                MyLog.i(TAG, "redirectTaskId :" + redirectTaskid);
                // Links the first id to the new request so its callbacks can be traced back.
                redirectTaskIds.put(taskId, redirectTaskid);
            }
            else if ("405".equals(result.getStatusCode())) {
                String firstTaskId = null;
                if (redirectTaskIds.containsValue(taskId)) {
                    for (String key : redirectTaskIds.keySet()) {
                        if (taskId.equals(redirectTaskIds.get(key))) {
                            MyLog.i(TAG, "first taskid is :" + key);
                            firstTaskId = key;
                        }
                    }
                }
                else {
                    firstTaskId = taskId;
                }
                ContentValues value = new ContentValues();
                value.put("status", 1);
                recordDb.updateRecordByPostId(value, firstTaskId);
                videoEngine.onVideoUploadResult(firstTaskId, false, null);
            }
            else if ("200".equals(result.getStatusCode())) {
                boolean isRedirect = false;

                String firstTaskId = null;
                // A key hit means the reply answers the original request; a value hit means it
                // answers the redirect.
                if (redirectTaskIds.containsKey(taskId)) {
                    MyLog.i(TAG, "No redirect");
                    firstTaskId = taskId;
                    isRedirect = false;
                }
                else if (redirectTaskIds.containsValue(taskId)) {
                    MyLog.i(TAG, "redirect ");
                    for (String key : redirectTaskIds.keySet()) {
                        if (taskId.equals(redirectTaskIds.get(key))) {
                            MyLog.i(TAG, "first taskid is :" + key);
                            firstTaskId = key;
                        }
                    }
                    isRedirect = true;
                }
                // Null when the id is in neither role, for example after a cancel or delete has
                // removed its mapping.
                if (firstTaskId == null) {
                    MyLog.i(TAG, "original key is null");
                    return;
                }
                String msgBody = result.getBody();

                // An empty body leaves the record at status 2 with no callback to VideoEngine.
                if (TextUtils.isEmpty(msgBody)) {
                    MyLog.i(TAG, "httpPostListener onresult,taskid :" + taskId + ", msgBody is null");
                    return;
                }
                else {
                    // A body without RequestFile is ignored, and the record likewise stays at
                    // status 2.
                    if (msgBody.contains("RequestFile")) {
                        // 属于文件请求通知，发服务端申请文件的消息接受结果

                        List<Bundle> uploadInfoList = recordDb.queryRecordByTaskId(firstTaskId);

                        MyLog.i(TAG, "return from query");
                        if (uploadInfoList == null) {
                            MyLog.i(TAG, "no upload record");
                            return;
                        }
                        if (uploadInfoList.size() == 0) {
                            MyLog.i(TAG, "no upload record");
                            return;
                        }

                        // Only the first matching row is used.
                        Bundle uploadInfo = uploadInfoList.get(0);
                        String filePath = uploadInfo.getString("filepath");
                        if (filePath == null) {
                            MyLog.i(TAG, "filePath is null");
                            return;
                        }
                        File file = new File(filePath);
                        String fileName = file.getName();
                        String userDN = uploadInfo.getString("userdn");

                        HttpUploadTransInfo info = new HttpUploadTransInfo();
                        info.addText("FilenNme", fileName);
                        info.addText("UploadUeId", userDN);
                        info.addText("RecorderUeId", userDN);
                        info.addText("FileType", "1");

                        info.setLocalPath(filePath);
                        info.setType(1);
                        // A redirected request uploads to the redirect host; otherwise, or when
                        // the stored request is gone, the upload goes to the current MRS address.
                        if (isRedirect) {
                            MyLog.i(TAG, "isRedirect , use mrsd url");
                            HttpPostInfo httpPostInfo = postInfoMap.get(firstTaskId);
                            if (httpPostInfo != null) {
                                String url = httpPostInfo.getUrl();
                                MyLog.i(TAG, "isRedirect , upload to mrsd server");
                                // 重定向后
                                url = url.replace("/uploadFileRequestToD", "");

                                // The session id is everything after the first colon, e.g. "X:abc"
                                // gives "abc"; a body with no colon has indexOf -1, so the whole
                                // body is used.
                                info.setServerUrl(url + "/uploadFileDo?SessionID=" + msgBody.substring(msgBody.indexOf(":") + 1));
                            }
                            else {
                                MyLog.i(TAG, "httpPostInfo is null , upload to mrsc server");
                                info.setServerUrl(getMrsAddress() + "/uploadFileDo?SessionID=" + msgBody.substring(msgBody.indexOf(":") + 1));
                            }
                        }
                        else {
                            MyLog.i(TAG, "noRedirect , use mrsc url");
                            info.setServerUrl(getMrsAddress() + "/uploadFileDo?SessionID=" + msgBody.substring(msgBody.indexOf(":") + 1));
                        }
                        info.setHeadValue("charset", UTF_8);
                        info.setHeadValue("User-Agent", "UE/4.0(tAPP810)");

                        // From here on, UploadTransferListener reports under the upload task id,
                        // not the post task id.
                        String uploadTaskId = fileTransfer.start(info, new UploadTransferListener());
                        if (uploadTaskId == null) {
                            MyLog.i(TAG, "uploadtaskID is null");
                            return;
                        }

                        // Storing the upload id lets later callbacks, cancel and delete map
                        // between the two ids; if this write is missing, cancel and delete treat
                        // the job as still in the request phase.
                        ContentValues cv = new ContentValues();
                        cv.put("uploadtaskid", uploadTaskId);

                        recordDb.updateRecordByPostId(cv, firstTaskId);
                    }
                }
            }
            else {
                String firstTaskId = null;
                if (redirectTaskIds.containsValue(taskId)) {
                    for (String key : redirectTaskIds.keySet()) {
                        if (taskId.equals(redirectTaskIds.get(key))) {
                            MyLog.i(TAG, "first taskid is :" + key);
                            firstTaskId = key;
                        }
                    }
                }
                else {
                    firstTaskId = taskId;
                }
                ContentValues value = new ContentValues();
                value.put("status", 1);
                recordDb.updateRecordByPostId(value, firstTaskId);
                // The warning text built from the response is passed to VideoEngine with the
                // failure.
                String warnText = HttpUtil.getWarnText(result, "mrs", "901");
                videoEngine.onVideoUploadResult(firstTaskId, false, warnText);
            }
        }

        /**
         * Progress of the small request post is not reported.
         */
        @Override
        public void onProgress(String taskId, long total, long current) throws RemoteException {

        }
    }

    /**
     * 传输界面的回调
     * 
     */
    @SuppressLint("NewApi")
    private class UploadTransferListener implements ITransferListener {

        @Override
        public void onResult(String taskid, Object result) {
            MyLog.i(TAG, "onResult, taskid:" + taskid);
            if (recordDb == null) {
                MyLog.i(TAG, "db is null, maybe use logged out");
                return;
            }
            // A null result leaves the record status and the progress entry unchanged.
            HttpResponseInfo info = (HttpResponseInfo) result;

            if (info == null) {
                return;
            }
            else {
                if (lte.trunk.tapp.sdk.https.task.HttpUtil.isSuccess(info)) {
                    MyLog.i(TAG, "onResult, true");
                    ContentValues value = new ContentValues();
                    value.put("status", 0);
                    // Both branches look up the post id through the upload id, which the 200
                    // branch of HttpPostListener stored; the order of lookup and update does not
                    // matter because the update does not change uploadtaskid.
                    String postTaskId = recordDb.getPostIdByUploadId(taskid);
                    recordDb.updateRecordByUploadId(value, taskid);
                    videoEngine.onVideoUploadResult(postTaskId, true, null);

                }
                else {
                    MyLog.i(TAG, "onResult, false");
                    ContentValues value = new ContentValues();
                    value.put("status", 1);
                    recordDb.updateRecordByUploadId(value, taskid);
                    String postTaskId = recordDb.getPostIdByUploadId(taskid);
                    videoEngine.onVideoUploadResult(postTaskId, false, null);
                }
            }
            // The entry is dropped after the result, so refreshVideoUploadProgress no longer
            // reports this transfer.
            uploadProgress.remove(taskid);
        }

        @Override
        public void onProgress(String taskId, int percent) {
            // The first callback only stores the percent; later callbacks forward it when it has
            // grown by at least one point. For example, with 10 stored, 10 is skipped and 11 is
            // forwarded and stored.
            if (uploadProgress.containsKey(taskId) && uploadProgress.get(taskId) != null) {
                int oldProgress = uploadProgress.get(taskId);
                if (percent - oldProgress >= 1) {
                    if (recordDb == null) {
                        MyLog.i(TAG, "db is null, maybe use logged out");
                        return;
                    }
                    String postTaskId = recordDb.getPostIdByUploadId(taskId);
                    videoEngine.onVideoUploadProgress(postTaskId, percent);
                    uploadProgress.put(taskId, percent);
                    MyLog.i(TAG, "onProgress, taskid: " + taskId + ", progress:" + percent);
                }
            }
            else {
                uploadProgress.put(taskId, percent);
                MyLog.i(TAG, "onProgress, taskid: " + taskId + ", progress:" + percent);
            }

        }

    }

    /**
     * 刷新进度
     */
    @SuppressWarnings("boxing")
    public void refreshVideoUploadProgress() {
        // Re-sends the last known percent of every transfer still in progress, mapped to post task
        // ids; unboxing the value assumes no null percent was stored.
        for (String taskid : uploadProgress.keySet()) {

            int progress = uploadProgress.get(taskid);
            MyLog.i(TAG, "progressSet, taskid:" + taskid + ", progress:" + progress);
            String postTaskId = recordDb.getPostIdByUploadId(taskid);
            videoEngine.onVideoUploadProgress(postTaskId, progress);

        }
    }

    public String getMrsAddress() {
        // 获取服务地址
        ServerAddress address = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.MrsServer, 8080);
        if (address == null) {
            MyLog.i(TAG, "Server address returns null");
            return null;
        }
        return "https://" + address.getHostname() + ":" + address.getPort() + "/mrs_web";
    }

    /**
     * Delete upload record by task id.
     * 
     * @param taskid
     *            the taskid
     * @return the boolean
     */
    public boolean deleteUploadRecordByTaskID(String taskid) {
        MyLog.i(TAG, "deleteUploadRecordByTaskID, taskid" + taskid);
        // The argument is a post task id; a missing upload id means the job is still in the
        // request phase, so the HTTP task is cancelled, otherwise the file transfer is cancelled.
        String uploadTaskId = recordDb.getUploadIdByPostId(taskid);
        if (uploadTaskId == null) {
            MyLog.i(TAG, "uploadTaskId is null");
            // 获取地址中
            httpManager.cancelTask(taskid);
            postInfoMap.remove(taskid);
            redirectTaskIds.remove(taskid);
        }
        else {
            // 文件传输中
            fileTransfer.cancel(uploadTaskId);
            uploadProgress.remove(uploadTaskId);
        }
        // The record is deleted whichever phase was cancelled, and the result of the delete is
        // returned.
        return recordDb.deleteRecord(taskid);
    }

    /**
     * 取消上传
     */
    public boolean cancelUploadRecordByTaskID(String taskid) {
        MyLog.i(TAG, "cancelUploadRecordByTaskID, taskid" + taskid);
        // Cancels the job in the same way as deleteUploadRecordByTaskID, but keeps the record and
        // marks it failed.
        String uploadTaskId = recordDb.getUploadIdByPostId(taskid);
        if (uploadTaskId == null) {
            MyLog.i(TAG, "uploadTaskId is null");
            // 获取地址中
            httpManager.cancelTask(taskid);
            postInfoMap.remove(taskid);
            redirectTaskIds.remove(taskid);
        }
        else {
            // 文件传输中
            fileTransfer.cancel(uploadTaskId);
            uploadProgress.remove(uploadTaskId);
        }
        ContentValues value = new ContentValues();
        value.put("status", 1);

        return recordDb.updateRecordByPostId(value, taskid);

    }

    /**
     * Delete upload record by task id.
     * 
     * @param list
     *            the list
     * @return the boolean
     */
    public boolean deleteUploadRecordByTaskID(List<String> list) {
        // Deletes each id in turn; the result is true whatever the single deletes return.
        for (int i = 0; i < list.size(); i++) {
            MyLog.i(TAG, "deleteuploadRecord, taskid: " + list.get(i));
            deleteUploadRecordByTaskID(list.get(i));
        }
        return true;
    }

    /**
     * Query upload record by status.
     * 
     * @param status
     *            the status
     * @return the list
     */
    @SuppressLint("NewApi")
    public List<Bundle> queryUploadRecordByStatus(int status) {
        MyLog.i(TAG, "queryUploadRecordByStatus, status:" + status);

        // Records are scoped to the logged-in user, so null is returned when there is no user or
        // no userISDN.
        SMManager smManager = SMManager.getDefaultManager();

        Bundle bundle = smManager.getUser();
        if (bundle == null) {
            MyLog.i(TAG, "bundle is null, return");
            return null;
        }

        String userDN = bundle.getString("userISDN", null);

        if (userDN == null) {
            return null;
        }

        // -1 selects every record of the user; any other value filters by that status.
        if (status == -1) {
            return recordDb.queryRecordByUserDN(userDN);
        }
        else {
            return recordDb.queryRecordByStatus(userDN, status);
        }

    }

}
