/*
 * Pulls configuration updates from the CM server when the pull broadcast arrives. work posts a
 * version query, and HttpPostListener matches each result against the stored task ids. When a new
 * Config version is announced, the listener records the SHA256 digest, reports to
 * downloadfinishReq.jsp and starts a download over the shared CMHttpSession. CMPullHttpDldListener
 * then either schedules a retry with backoff, or verifies the digest and starts MyThread, which
 * unzips the file, writes configure.xml into the database through CMEngine and sends the result to
 * versionReq.jsp. The task ids, zip path and digest live in fields shared by these callbacks, so a
 * new pull overwrites the state of one still in progress.
 */
package lte.trunk.tapp.om.cm;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;

import lte.trunk.tapp.om.common.OmCommonUtils;
import lte.trunk.tapp.om.common.OmConstants;
import lte.trunk.tapp.om.common.OmHttpPostMsg;
import lte.trunk.tapp.om.common.OmHttpRspMsg;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * To pull CMServer to get update response, download data file, parse it and
 * write it to dc.<br/>
 * 
 */
public class CMPullWorker extends CMWorker
{
    private static final String TAG = "CM";
    
    /**
     * Target path of the download. It is set when a new version is announced and read by the
     * download listener and the unzip thread.
     */
    private String mDldZipFile = null;
    
    /**
     * Task id of the running download. A download result with another id is acknowledged but not
     * unpacked.
     */
    private String mHttpTaskId = null;
    
    private String mDigestAlgStr = null;
    
    /**
     * Task id of the last version query; only a result with this id is parsed as a version answer.
     */
    private String checkVersionId = null;

    /**
     * Task id of the last reply from reply2CmServer. The download-finished report's id is not
     * kept, so its result matches no branch and is ignored.
     */
    private String mReplayId = null;
    
    private CMHttpSession mHttpSession = null;
    
    private HttpFileTransfer mFileTransfer = null;

    private Context context;
    
    public CMPullWorker(Context context)
    {
        this.context = context;
        // Downloads run over the same singleton session that registration uses.
        mHttpSession = CMHttpSession.getInstance(context);
        mFileTransfer = new HttpFileTransfer(context, mHttpSession);
    }

    private class HttpPostListener extends IHttpListener.Stub
    {

        @Override
        public void onResult(String retTaskID, HttpResponseInfo retHttpInfo)
                throws RemoteException
        {
            // One listener class handles the version query and both kinds of reply, so the task id
            // decides how the body is read.
            if ((TextUtils.isEmpty(retTaskID)) || (null == retHttpInfo))
            {
                MyLog.w(TAG, "onResult received taskid or HttpResponseInfo is null");
                return;
            }
            
            String body = retHttpInfo.getBody();
            if (retTaskID.equals(checkVersionId))//查询有无新版本
            {
                // An empty body is only logged; no retry is scheduled here.
                if (TextUtils.isEmpty(body))
                {
                    MyLog.w(TAG, "CM server responseQuery timeout.");
                }
                else
                {
                    OmHttpRspMsg myRspMsg = new OmHttpRspMsg(body);
                    // Only a yes for a new version whose params equal Config starts a download.
                    // Any other answer counts as up to date and clears the persisted retry count
                    // and pull timer.
                    if ("yes".equalsIgnoreCase(myRspMsg
                            .getIsNewVer())
                            && "Config".equals(myRspMsg
                                    .getParams()))
                    {
                        MyLog.i(TAG, "need to update config,new config is "
                                + myRspMsg.getVerUrl());
                        // If the digest list has no SHA256 entry, the field becomes null and the
                        // download listener later rejects the file with reply 11.
                        mDigestAlgStr = (String) myRspMsg.getDigestList().get(
                                "SHA256");
                        mDldZipFile = RuntimeEnv
                                .getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR)
                                + "configure.zip";
                        // Any previous zip is removed first; a failed delete is only logged and
                        // the download still proceeds.
                        if (!FileUtility.delFiles(mDldZipFile))
                        {
                            MyLog.e(TAG, "onResult:  delete download zip file error!");   
                        }
                        HttpDownloadTransInfo info = new HttpDownloadTransInfo();
                        info.setServerUrl(myRspMsg.getVerUrl());
                        info.setLocalPath(mDldZipFile);
                        info.setType(0);
                        // If the user agent can't be set, nothing is reported and no download
                        // starts.
                        if (!OmCommonUtils.setDownloadTransInfoAgent(info))
                        {
                            MyLog.w(TAG, "retHttpInfo user agent set fail");
                           return;
                        }
                        
                        // The 80 report goes out before the download starts, and its result is not
                        // tracked.
                        reply2CmServierToFinished("80");
                        
                        // The returned id is what CMPullHttpDldListener compares against before
                        // unpacking.
                        mHttpTaskId = mFileTransfer.start(info,
                                new CMPullHttpDldListener());
                    }
                    else
                    {
                        //Clear retry count
                        OmCommonUtils.saveRetryCount(0);
                    	OmCommonUtils.cancelPullTimer(context);
                        
                        MyLog.i(TAG, "no need to update config");
                    }
                }
            }
            else if (retTaskID.equals(mReplayId))//回复消息的响应
            {
                if (HttpUtil.isSuccess(retHttpInfo))
                {
                    MyLog.i(TAG, "CMSERVER receive reply message");
                }
                else
                {
                    MyLog.i(TAG, "CMSERVER not receive reply message");
                }          
            }
            
        }

        @Override
        public void onProgress(String retTaskID, long retSize, long retTotalSize)
                throws RemoteException
        {
        }

    }

    private class CMPullHttpDldListener implements ITransferListener
    {
        @Override
        public void onResult(String retTaskId, Object rsp)
        {
            if ((TextUtils.isEmpty(retTaskId)) || (null == rsp))
            {
                MyLog.w(TAG, "CMPullHttpDldListener: taskId or rsp is null");
                return;
            }
            
            HttpResponseInfo info = (HttpResponseInfo)rsp;
            String statusCode = info.getStatusCode();
            MyLog.i(TAG, "StatusCode = " + statusCode);
            
            // Backoff for a failed download: the persisted count is capped at 4, so
            // OmConstants.CM_DOWNLOAD_PERIOD needs at least five entries, and the pull timer fires
            // after that entry in seconds. Example: the first failure uses entry 0 and stores 1,
            // and the fifth uses entry 4 and stores 5. The next failure clamps 5 back to 4, so
            // later retries keep using entry 4.
            if (!HttpUtil.isSuccess(info))
            {
                MyLog.w(TAG, "download occur an error !!!");
                
                if (OmCommonUtils.getRetryCount() > 4)
                {
                    //超过最大的重试次数后使用最大的重试间隔
                    OmCommonUtils.saveRetryCount(4);
                }
                
                OmCommonUtils.schedulePullTimer(context,
                        OmConstants.CM_DOWNLOAD_PERIOD[OmCommonUtils.getRetryCount()]*1000L);
                
                //下载次数加1，为下次重试做准备
                OmCommonUtils.saveRetryCount(OmCommonUtils.getRetryCount() + 1);
                
                return; 
            }

            // Success is reported and the retry state cleared before the task id and digest are
            // checked, so the 00 report is sent even for a file that later fails the digest check.
            reply2CmServierToFinished("00");
            
            //下载成功后清除重试次数
            OmCommonUtils.saveRetryCount(0);
            OmCommonUtils.cancelPullTimer(context);
            
            // A result for another task, or one arriving with no zip path set, is left
            // unprocessed.
            if ((retTaskId.equals(mHttpTaskId)) && (mDldZipFile != null))
            {
                if (!TextUtils.isEmpty(mDigestAlgStr))
                {
                    // A digest mismatch sends reply 11, which also deletes the download directory.
                    if (!OmCommonUtils.isSHA2ResultRight(new File(mDldZipFile),
                            mDigestAlgStr))
                    {
                        reply2CmServer("11");
                        MyLog.w(TAG, "download file SHA256 check failed,file ="
                                + mDldZipFile);
                        return;
                    }
                    else
                    {
                        // 异步解压及读入配置数据
                        MyThread thread = new MyThread();
                        // The thread reads mDldZipFile when it runs, so a new announcement
                        // arriving in between changes which file it opens.
                        thread.start();
                    }
                }
                else
                {
                    MyLog.w(TAG, "download file SHA256 check failed,mDigestAlgStr is null");
                    reply2CmServer("11");
                }
            }
        }

        @Override
        public void onProgress(String retTaskid, int retSize)
        {
            MyLog.d(TAG, "download size is :" + retSize);
        }

    }

    /**
     * Sends the final result of a pull to versionReq.jsp and keeps its task id in mReplayId.
     * Whether or not the address is known, it then deletes the whole download directory, zip and
     * unpacked files alike.
     */
    private void reply2CmServer(String param)
    {
        String strCMUrl = OmCommonUtils.getCMServerAddress();
        if (null != strCMUrl)
        {
            strCMUrl = strCMUrl.concat("/versionReq.jsp");
            OmHttpPostMsg myPostMsg = new OmHttpPostMsg(context, strCMUrl);
            // The software version string is the APK version number, an underscore, the same
            // number again and CFG0001.
            myPostMsg.setSOFTVER(VersionUtil.getAPKVersionNum()
                    + "_" + VersionUtil.getAPKVersionNum() + "CFG0001");
            myPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2001"));
            myPostMsg.setPARAM(param);
            // Replies are built with generatePostMsg(1), while the version query in work uses 0.
            HttpPostInfo postInfo = myPostMsg.generatePostMsg(1);
            mReplayId = mHttpSession.excuteTask(postInfo, new HttpPostListener());
            MyLog.i(TAG, "send a reply msg to CM Server,msg =" + myPostMsg.toString());
        }
		//清除下载的临时文件
		if (!FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR)))
		{
			MyLog.e(TAG, "reply2CmServer:  delete download dir error!"); 
		}
       
    }
    
    private void reply2CmServierToFinished(String param)
    {
        // Builds the same message as reply2CmServer but sends it to downloadfinishReq.jsp. It
        // neither records the task id nor deletes any files.
        String strCMUrl = OmCommonUtils.getCMServerAddress();
        if (null != strCMUrl)
        {
            strCMUrl = strCMUrl.concat("/downloadfinishReq.jsp");
            OmHttpPostMsg myPostMsg = new OmHttpPostMsg(context, strCMUrl);
            myPostMsg.setSOFTVER(VersionUtil.getAPKVersionNum()
                    + "_" + VersionUtil.getAPKVersionNum() + "CFG0001");
            myPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2001"));
            myPostMsg.setPARAM(param);
            HttpPostInfo postInfo = myPostMsg.generatePostMsg(1);
            mHttpSession.excuteTask(postInfo, new HttpPostListener());
            MyLog.i(TAG, "send a cm finished result reply,msg =" + myPostMsg.toString());
        }       
    }
    
    
    /**
     * Runs once per verified download. It always ends in reply2CmServer, so the download directory
     * is removed after each attempt.
     */
    private class MyThread extends Thread
    {
        @Override
        public void run()
        {
            String myunZipFilePath = RuntimeEnv
                    .getDataAbsolutePath(OmConstants.CM_DOWNLOAD_DIR);
            
            // 解压文件 
            FileUtility.decompress(mDldZipFile, myunZipFilePath);
            
            // searchFile looks for configure.xml under the unpack directory. A null result, or a
            // path that no longer exists, leads to reply 32.
            String myConfigFile = FileUtility.searchFile(
                            "configure.xml", myunZipFilePath);
            
            String strParam;
            if (null != myConfigFile)
            {
                if (new File(myConfigFile).exists())
                {
                    CMEngine mEngine = CMEngine.getInstance(context);
                	// 上传更新结果前，先写数据库
                	int dbResult = mEngine.transferXml2DBData(myConfigFile, "tapp");
                	if (dbResult == 0)
                	{
                		strParam = "00";
					}
                	else
                	{
                		strParam = "14";
					}
                	
                	if (dbResult == 0) 
                	{
						MyLog.d(TAG, "write DC successfully");
                	}
                	else
                	{
                		MyLog.w(TAG, "write DC failed");
                	}
                }
                else
                {
                    MyLog.w(TAG, "file does not exist,file = "
                            + myConfigFile);
                    
                    strParam = "32";
                }
            }
            else
            {
                MyLog.w(TAG, "file does not exist,file = "
                        + myConfigFile);
                
                strParam = "32";
            }
            reply2CmServer(strParam);
          
        }
  
    }


    @Override
    public boolean isMyDuty(Intent msg)
    {
        // Matches on the action alone; work applies the stricter cm_pull_type check.
        if ("lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK".equals(msg.getAction()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onDestroy()
    {
        // nothing
    }

    @Override
    public void readyforWork()
    {
        // nothing
    }

    @Override
    public void work(Intent intent)
    {
        if (null == intent)
        {
            MyLog.e(TAG, "CMPullWorker: work intent == null");
            return;
        }
        String pullType = intent.getStringExtra("cm_pull_type");
        // Only pulls tagged tapp proceed; CMHttpSession.pull sets that tag when it broadcasts.
        if (TextUtils.isEmpty(pullType) || !"tapp".equals(pullType)) 
        {
        	MyLog.e(TAG, "CMPullWorker: pullType isEmpty or pullType = " + pullType);
			return;
		}
        if ("lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK".equals(intent.getAction()))
        {
            String strCMUrl = OmCommonUtils.getCMServerAddress();// 获取地址
            // Without a server address no query is sent and no retry is scheduled.
            if(strCMUrl == null)
            {
                MyLog.w(TAG, "the CMServer address is null,no need to pull");
                return;
            }
            OmHttpPostMsg myPostMsg = new OmHttpPostMsg(context, strCMUrl.concat("/versionReq.jsp"));
            myPostMsg.setSOFTVER(VersionUtil.getAPKVersionNum()
                    + "_" + VersionUtil.getAPKVersionNum() + "CFG0001");
            myPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2001"));
            HttpPostInfo info = myPostMsg.generatePostMsg(0);
            // The returned id lets HttpPostListener recognise the version answer. A later pull
            // replaces it, so only the newest query's answer is parsed.
            checkVersionId = mHttpSession.excuteTask(info, new HttpPostListener());
            MyLog.i(TAG, "send a pull request msg to CM Server,msg =" + myPostMsg.toString());
        }

    }
}
