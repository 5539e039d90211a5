/*
 * Handles configuration-management push commands: exporting the stored configuration and uploading
 * it, uploading an adapter file taken from raw resources, or downloading a configuration archive
 * and importing it. processPushMsg stores the message and dispatches on its command and parameter.
 * Export and import run on worker threads; export signals the main-looper handler, which starts
 * the upload, while downloads are checked against a SHA-256 digest before a worker thread unpacks
 * and imports them. Results are reported to the CM server as two-character codes posted through
 * the shared HTTP session. The message, file paths and task ids are instance fields shared by the
 * handler, listeners and threads, and the reply methods read the stored message, so processPushMsg
 * must run first.
 */
package lte.trunk.tapp.om.cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import lte.trunk.tapp.om.common.OmCommonUtils;
import lte.trunk.tapp.om.common.OmConstants;
import lte.trunk.tapp.om.common.OmHttpPostMsg;
import lte.trunk.tapp.om.common.OmPushMsg;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.push.PushMsg;

public class CMPushExecutor {
    
    /**
     * Message code that ExportConfigThread sends once the upload zip is built; mPushHandler acts
     * only on this value.
     */
    protected static final int PUSH_CFG_UPDATED_SUCCEED = 0;

    private Context context = null;

    /**
     * Last received push message; both reply methods read its task id and token, so it must be set
     * before any reply is posted.
     */
    private OmPushMsg mPushMsgData = null;
    
    private CMHttpSession mSession = null;
    
    private HttpFileTransfer mFileTransfer = null;
    
    /**
     * Local path of the downloaded archive, empty until a download starts; deleteUselessFiles
     * tests it for emptiness to pick which directory to clear.
     */
    private String mDldZipFile = "";

    private String TAG = "CM";

    /**
     * Upload zip path set by ExportConfigThread; while null, the handler answers code 32 instead
     * of uploading.
     */
    private String mZipFilePath = null;

    /**
     * Id returned by mFileTransfer.start for the current upload; the upload listener replies "00"
     * only for a result carrying this id.
     */
    private String mFileUpdTaskId = null;

    /**
     * Id of the current download; the download listener checks the digest only when the finished
     * task matches it.
     */
    private String mFileDldTaskId = null;
    
    /**
     * Expected digest taken from the push message's "SHA256" property; an empty value makes the
     * download fail the check with code 11.
     */
    private String mDigestAlgStr = null;

    /**
     * The file transfer is built on the same session that the reply methods use, so uploads,
     * downloads and status posts all go through one session object.
     */
    public CMPushExecutor(Context context) {
        this.context = context;
        mSession = CMHttpSession.getInstance(context);
        mFileTransfer = new HttpFileTransfer(context, mSession);
    }

    /**
     * Returns the EApp version code, or -1 when it cannot be read; reply2CmServer treats 300 as
     * the case that needs the longer server path.
     */
    private int getEappVerion() {
        VersionUtil.ProductVersion verion = VersionUtil.getEAppVersion();
        
        if (verion == null) {
            MyLog.e(TAG, "version is null!");
            return -1;
        }
        return verion.versionCode;
    }

    @SuppressLint("HandlerLeak")
    private Handler mPushHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyLog.d(TAG, "receiver a msg");
            if (msg.what == PUSH_CFG_UPDATED_SUCCEED) {
                // Both a null path and a missing file are reported as code 32 and stop before any
                // transfer starts.
                if (null == mZipFilePath) {
                    MyLog.d(TAG, "the file needed to upload does not exist");
                    reply2CmServer("32");
                    return;
                }
                String s = mZipFilePath;
                File f = new File(s);

                if (!f.exists()) {
                    MyLog.d(TAG, "the file needed to upload does not exist");
                    reply2CmServer("32");
                    return;
                }
                if (mFileTransfer != null) {
                    HttpUploadTransInfo info = new HttpUploadTransInfo();
                    info.setLocalPath(mZipFilePath);
                    info.setServerUrl(mPushMsgData.getUrl());
                    info.setType(1);
                    //设置创建文件的变量名
                    info.setTagName("TappConfigFile");
                    //设置Form中的charset属性
                    info.setHeadValue("charset", "UTF-8");
                    
                    // On failure code 32 is posted and execution falls through to start the
                    // transfer.
                    if (!OmCommonUtils.setUploadTransInfoAgent(info)) {
                        MyLog.w(TAG, "retHttpInfo user agent set fail");
                        reply2CmServer("32");
                    }
                    mFileUpdTaskId = mFileTransfer.start(info, new CMFileUpldListener());
                }
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Upload result handler: results that are null or not an HttpResponseInfo are dropped without
     * a reply, an unsuccessful response posts code 17, and a success posts "00".
     */
    private class CMFileUpldListener implements ITransferListener {

        @Override
        public void onResult(String taskid, Object result) {

            if (result == null) {
                MyLog.w(TAG, "CMFileUpldListener: result is null");
                return;
            }

            if (!(result instanceof HttpResponseInfo)) {
                return;
            }

            HttpResponseInfo info = (HttpResponseInfo)result;

            String stateCode = info.getStatusCode();

            if (!HttpUtil.isSuccess(info)) {
                MyLog.w(TAG, "upload occur an error !!!");
                reply2CmServer("17");
                return;
            } else {
                MyLog.i(TAG, "upload is completed,taskid =" + Utils.toSafeId(taskid)
                        + ",stateCode =" + stateCode
                        + ",mHttpUpdTaskId = " + Utils.toSafeId(mFileUpdTaskId));

                // Only the task started last is acknowledged, so a result from an earlier upload
                // produces no "00" reply.
                if (taskid.equals(mFileUpdTaskId)
                        && mSession != null && mPushMsgData != null) {
                    reply2CmServer("00");
                }
            }

        }

        @Override
        public void onProgress(String taskid, int progress) {
            MyLog.d(TAG, "upload progress =" + progress);
        }

    }

    /**
     * Posts a status code to the CM server: the address gets "/TR069Web/versionReq.jsp" appended
     * when the EApp version code is 300, otherwise "/versionReq.jsp". It is called at the end of
     * each flow, success or failure, and therefore also serves as the point where working files
     * are removed.
     */
    private void reply2CmServer(String strParam) {
        OmHttpPostMsg myPostMsg;
        String strCMUrl = OmCommonUtils.getCMServerAddress();
        if (null != strCMUrl && null != mSession) {
            if (getEappVerion() == 300) {
                myPostMsg = new OmHttpPostMsg(this.context, strCMUrl.concat("/TR069Web/versionReq.jsp"));
            } else {
                myPostMsg = new OmHttpPostMsg(this.context, strCMUrl.concat("/versionReq.jsp"));
            }
            
            
            myPostMsg.setPARAM(strParam);
            myPostMsg.setTaskId(mPushMsgData.getTaskId());
            myPostMsg.setTokenId(mPushMsgData.getTokenId());
            myPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2001"));
            // With an APK version number V this field reads "V_VCFG0001".
            myPostMsg.setSOFTVER(VersionUtil.getAPKVersionNum() + "_" + VersionUtil.getAPKVersionNum() + "CFG0001");

            HttpPostInfo postInfo = myPostMsg.generatePostMsg(1);

            mSession.excuteTask(postInfo, new CMPostListener());
            MyLog.i(TAG, "send a reply msg to CM Server,msg =" + myPostMsg.toString());
        }
        // Runs even when no address or session was available and nothing was posted.
        deleteUselessFiles();
        return;
    }

    /**
     * Posts download progress to "/downloadfinishReq.jsp": "80" before a download starts and "00"
     * once it succeeds. Unlike reply2CmServer it leaves working files in place.
     */
    private void reply2CmServerFinished(String param) {
        OmHttpPostMsg myPostMsg;
        String strCMUrl = OmCommonUtils.getCMServerAddress();
        if (null != strCMUrl && null != mSession) {
            myPostMsg = new OmHttpPostMsg(this.context, strCMUrl.concat("/downloadfinishReq.jsp"));
            myPostMsg.setPARAM(param);
            myPostMsg.setTaskId(mPushMsgData.getTaskId());
            myPostMsg.setTokenId(mPushMsgData.getTokenId());
            myPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2001"));
            myPostMsg.setSOFTVER(VersionUtil.getAPKVersionNum() + "_" + VersionUtil.getAPKVersionNum() + "CFG0001");

            HttpPostInfo postInfo = myPostMsg.generatePostMsg(1);

            mSession.excuteTask(postInfo, new CMPostListener());
            MyLog.i(TAG, "send a reply cm finish result msg,msg =" + myPostMsg.toString());
        }
    }

    /**
     * Listener for status posts; it only logs whether the server accepted the reply and never
     * resends it.
     */
    private class CMPostListener extends IHttpListener.Stub {

        @Override
        public void onResult(String taskId, HttpResponseInfo rspInfo) throws RemoteException {
            if (rspInfo == null) {
                MyLog.i(TAG, "CMPostListener:rspInfo is null");
                return;
            }
            if (HttpUtil.isSuccess(rspInfo)) {

                MyLog.i(TAG, "CMSERVER receive reply message");
            } else {
                MyLog.i(TAG, "CMSERVER not receive reply message");
            }

        }

        @Override
        public void onProgress(String arg0, long arg1, long arg2) throws RemoteException {
        }

    }

    /**
     * Stores the message, then runs one of three flows: Upload/Config, Upload/Adapter, or
     * Download/Config. Any other command and parameter pair is logged and ignored.
     */
    public void processPushMsg(PushMsg data) {
        mPushMsgData = new OmPushMsg(data);
        MyLog.i(TAG, "processPushMsg receive a push msg," + "pushcmd=" +
                mPushMsgData.getPushMsgCmd() + " para=" + mPushMsgData.getPara());

        if ("Upload".equals(mPushMsgData.getPushMsgCmd())
                && "Config".equals(mPushMsgData.getPara())) {
            processExportConfig();
            return;
        } else if ("Upload".equals(mPushMsgData.getPushMsgCmd())
                && "Adapter".equals(mPushMsgData.getPara())) {
            processExportAdapter();
            return;
        } else if ("Download".equals(mPushMsgData.getPushMsgCmd())
                && "Config".equals(mPushMsgData.getPara())) {
            
            // The cast requires the property to be a String; any other type would throw
            // ClassCastException here.
            mDigestAlgStr = (String)mPushMsgData.getProperty("SHA256");
            
            // A push-triggered download starts a fresh retry sequence: the count returns to 0 and
            // any pending pull timer is cancelled.
            OmCommonUtils.saveRetryCount(0);
            OmCommonUtils.cancelPullTimer(context);
            processUpdateConfig();
            return;
        }
    }

    /**
     * Empties the download directory, points mDldZipFile at configure.zip inside it, posts "80"
     * and starts the download, whose result goes to CMFileDldListener.
     */
    private void processUpdateConfig() {
        if (!FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR))) {
            MyLog.e(TAG, "processUpdateConfig:  delete download dir error!");
        }
        mDldZipFile = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR) + "configure.zip";

        HttpDownloadTransInfo info = new HttpDownloadTransInfo();
        info.setServerUrl(mPushMsgData.getUrl());
        info.setLocalPath(mDldZipFile);
        info.setType(0);
        
        if (!OmCommonUtils.setDownloadTransInfoAgent(info)) {
            MyLog.w(TAG, "retHttpInfo user agent set fail");
            reply2CmServer("32");
        }
        reply2CmServerFinished("80");

        mFileDldTaskId = mFileTransfer.start(info, new CMFileDldListener());
    }

    /**
     * Replaces adapter.zip with a fresh copy of the raw resource named "adapter" and uploads it
     * under the form field "CmAdapterFile"; the result goes to CMFileUpldListener like a config
     * upload.
     */
    private void processExportAdapter() {
        String myAdapterFile = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_ADAPTER_DIR)
                + "adapter.zip";
        if (new File(myAdapterFile).exists()) {
            if (!FileUtility.delFiles(myAdapterFile)) {
                MyLog.e(TAG, "processExportAdapter:  delete adapter file error!");
            }
        }
        // After a successful delete this check is true and the file is rebuilt; if the delete
        // failed, the existing file is uploaded as it is.
        if (!new File(myAdapterFile).exists()) {
            MyLog.d(TAG, "the adapter file =" + myAdapterFile
                    + " does not exist,now copy it from raw directory");

            int resid = ResourceUtil.getRawId(context, "adapter");
            // getRawId yields 0 when the resource is absent, which is reported as code 17.
            if (resid == 0) {
                MyLog.d(TAG, "Can not find the raw resource:adapter");
                reply2CmServer("17");
                return;
            }
            InputStream myFileStream = context.getResources().openRawResource(resid);
            FileUtility.copyToFile(myFileStream, new File(myAdapterFile));
            if (myFileStream != null) {
                try {
                    myFileStream.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "FileStream Close occur an exception:" + e.toString());
                }
            }
        }
        HttpUploadTransInfo info = new HttpUploadTransInfo();
        info.setServerUrl(mPushMsgData.getUrl());
        info.setLocalPath(myAdapterFile);
        info.setType(1);

        info.setTagName("CmAdapterFile");
        info.setHeadValue("charset", "UTF-8");
        if (!OmCommonUtils.setUploadTransInfoAgent(info)) {
            MyLog.w(TAG, "retHttpInfo user agent set fail");
            reply2CmServer("32");
        }
        mFileUpdTaskId = mFileTransfer.start(info, new CMFileUpldListener());
    }

    /**
     * Download result handler: a failure schedules a retry pull, a success posts "00", resets the
     * retry state and checks the archive digest before importing it.
     */
    private class CMFileDldListener implements ITransferListener {

        @Override
        public void onResult(String taskid, Object result) {
            if (result == null) {
                MyLog.i(TAG, "CMFileDldListener:result is null");
                return;
            }

            if (!(result instanceof HttpResponseInfo)) {
                return;
            }

            HttpResponseInfo info = (HttpResponseInfo) result;

            String statusCode = info.getStatusCode();

            MyLog.i(TAG, "StatusCode = " + statusCode);

            if (!HttpUtil.isSuccess(info)) {
                MyLog.w(TAG, "download occur an error !!!");
                // 如果OmCommonUtils.getRetryCount()大于最大值4，则重新设置到默认4，否则会数组越界
                if (OmCommonUtils.getRetryCount() > 4) {
                    OmCommonUtils.saveRetryCount(4);
                }
                // Trace: with a count of 0 the timer fires after CM_DOWNLOAD_PERIOD[0] seconds and
                // the count is saved as 1; at a count of 5 it is first clamped to 4, so index 4 is
                // reused and 5 is saved again.
                OmCommonUtils.schedulePullTimer(context,
                        OmConstants.CM_DOWNLOAD_PERIOD[OmCommonUtils.getRetryCount()] * 1000L);
                OmCommonUtils.saveRetryCount(OmCommonUtils.getRetryCount() + 1);
                return;
            } else {
                reply2CmServerFinished("00");
                OmCommonUtils.saveRetryCount(0);
                OmCommonUtils.cancelPullTimer(context);
                MyLog.i(TAG, "download is completed,taskid =" + Utils.toSafeId(taskid)
                        + ",statecode =" + info.getStatusCode() + ",mHttpDldTaskId ="
                        + Utils.toSafeId(mFileDldTaskId));

                // Digest checking and import happen only for the download this instance started
                // last, identified by mFileDldTaskId.
                if (mFileDldTaskId != null && taskid.equals(mFileDldTaskId)
                        && mSession != null) {
                    
                    if (TextUtils.isEmpty(mDigestAlgStr)) {
                        MyLog.w(TAG, "download file SHA256 check failed,"
                                + "mDigestAlgStr is null");
                        reply2CmServer("11");
                        return;
                    }
                    
                    // On a digest match the archive is unpacked and imported on a worker thread;
                    // on a mismatch code 11 is posted.
                    if (OmCommonUtils.isSHA2ResultRight(new File(mDldZipFile), mDigestAlgStr)) {
                        WriteXml2DCThread thread = new WriteXml2DCThread();
                        thread.start();
                    } else {
                        MyLog.w(TAG, "download file SHA256 check failed,file ="
                                + mDldZipFile);
                        reply2CmServer("11");
                    }
                }
            }

        }

        @Override
        public void onProgress(String taskid, int progress) {
            MyLog.d(TAG, "download progress =" + progress);
        }

    }

    /**
     * Export runs on its own thread because it reads the database, writes XML and builds a zip.
     */
    private void processExportConfig() {
        ExportConfigThread thread = new ExportConfigThread();
        thread.start();
    }

    private class ExportConfigThread extends Thread {
        public void run() {
            String myVersionDesc = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_UPLOAD_CONFIG_DIR)
                    + "VersionDesc.xml";
            String myExpCfgFile = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_EXPORT_DIR)
                    + "configure.xml";

            if (!FileUtility.delFiles(myExpCfgFile)) {
                MyLog.e(TAG, "processExportConfig:  delete exp cfg files error!");
            }

            // A result of -1 means the database read failed and is reported as code 32; any other
            // value continues the export.
            int result = CMEngine.getInstance(context).transferDBData2Xml(myExpCfgFile,
                    "tapp");
            MyLog.i("CM", "transferDBData2Xml result = " + result);

            if (result == -1) {
                MyLog.w(TAG, "read data from DC failed");
                reply2CmServer("32");
                return;
            }
            
            
            File mySrcFile = new File(myExpCfgFile);
            File myDstFile = new File(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_UPLOAD_CONFIG_DIR)
                    + "configure.xml");

            // The XML is copied into the upload config directory beside VersionDesc.xml, and the
            // export copy is then removed.
            if (!FileUtility.copyFile(mySrcFile, myDstFile)) {
                MyLog.w(TAG, "copy configure.xml to upload path failed");
                reply2CmServer("32");
                return;
            }
            if (mySrcFile.exists()) {
                try {
                    if (!FileUtility.delFiles(mySrcFile.getCanonicalPath())) {
                        MyLog.e(TAG, "processExportConfig:  delete files error!");
                    }
                } catch (IOException e) {
                    MyLog.e(TAG, "processExportConfig occur an exception in getCanonicalPath");
                }
            }

            // Starts from the stored version description when one can be read, else an empty map;
            // the five keys below are always overwritten.
            HashMap<String, String> myVersionMap = OmCommonUtils.readVersionDesc(context);
            if (myVersionMap == null) {
                myVersionMap = new HashMap<String, String>();
            }
            myVersionMap.put("VerNum", VersionUtil.getAPKVersionNum()
                    + "CFG0001");
            myVersionMap.put("VerType", "TAPP");
            myVersionMap.put("FileType", "CFG");
            myVersionMap.put("MinVer", VersionUtil.getAPKVersionNum());
            myVersionMap.put("MaxVer", VersionUtil.getAPKVersionNum());

            OmCommonUtils.genVersionDescXML(myVersionMap, myVersionDesc);

            // The zip holds VersionDesc.xml and configure.xml from the upload config directory.
            mZipFilePath = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_UPLOAD_DIR)
                    + "configure.zip";
            ZipOutputStream zos = null;
            try {
                zos = new ZipOutputStream(new FileOutputStream(mZipFilePath));
            } catch (FileNotFoundException e) {
                MyLog.d(TAG, mZipFilePath + " is not found");
            }

            FileUtility.compress(new File(myVersionDesc), zos,/* copyfilename */"");
            FileUtility.compress(myDstFile, zos,/* copyfilename */"");
            
            // Clearing the export directory does not touch myDstFile, which lives in the upload
            // config directory.
            if (!FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_EXPORT_DIR))) {
                MyLog.e(TAG, "processExportConfig:  delete export dir error!");
            }
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "outputStream close occur an error:" + e.toString());
                }
            }
            // Hands over to mPushHandler, which checks the zip and starts the upload on the main
            // thread.
            mPushHandler.sendEmptyMessage(PUSH_CFG_UPDATED_SUCCEED);
        }
    };

    /**
     * Unpacks the downloaded archive into the download directory, finds configure.xml in it and
     * imports it into the database: result 0 posts "00", any other result "14", and a missing file
     * "32".
     */
    private class WriteXml2DCThread extends Thread {
        public void run() {
            String myunZipFilePath = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR);
            FileUtility.decompress(mDldZipFile, myunZipFilePath);

            String myConfigFile = FileUtility.searchFile("configure.xml", myunZipFilePath);

            if (myConfigFile == null || !new File(myConfigFile).exists()) {
                MyLog.w(TAG, "file does not exist,file = " + myConfigFile);
                reply2CmServer("32");
                return;
            }

            int dbResult = CMEngine.getInstance(context).transferXml2DBData(myConfigFile, "tapp");

            
            String strParam;
            if (dbResult == 0) {
                strParam = "00";
            } else {
                strParam = "14";
            }
            
            // Because mDldZipFile is set, this reply also clears the download directory, so the
            // import above must already be done.
            reply2CmServer(strParam);
            
            // Reads back the "cm_tapp_config" data only to log how many values it holds.
            String uriOmConfig = DataManager.getUriFor("cm_tapp_config");
            Bundle configDatas = DataManager.getDefaultManager().getValuesByPart(uriOmConfig);
            if (null != configDatas) {
                MyLog.d(TAG, "configDatas = " + configDatas.size());
            }
        }
    }

    
    /**
     * Clears exactly one directory, chosen in order: download if mDldZipFile is non-empty, else
     * upload if mZipFilePath is non-empty, else adapter. Neither field is reset here, so once a
     * download has set mDldZipFile, later calls keep choosing the download directory.
     */
    private void deleteUselessFiles() {
        if (!TextUtils.isEmpty(mDldZipFile)) {
            if (!FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR))) {
                MyLog.e(TAG, "deleteUnsableFiles:  delete download dir error!");
            }
        } else if (!TextUtils.isEmpty(mZipFilePath)) {
            if (!FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_UPLOAD_DIR))) {
                MyLog.e(TAG, "deleteUnsableFiles:  delete upload dir error!");
            }
        } else {
            if (!FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_ADAPTER_DIR))) {
                MyLog.e(TAG, "deleteUnsableFiles:  delete adapter dir error!");
            }
        }
    }

}
