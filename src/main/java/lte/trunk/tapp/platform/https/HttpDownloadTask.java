/*
 * Downloads a URL into a local file, resuming at a byte offset taken from the download info. run
 * builds a client and calls downloadFile, which sends a probe request (retried once with digest
 * credentials after a 401) and reads the full length from a 200 reply. It then requests the bytes
 * from the offset to the end with a Range header and streams a 206 reply into the file at that
 * offset. Progress goes to the listener through handlerProgress, and every path past the client
 * check ends in finally, which removes the task with a message to the task handler and passes
 * mresponInfo to onResult. The onStop flag from the base class ends the copy loop early.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Set;

import lte.trunk.tapp.platform.FileUtils;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpDownloadInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP下载任务
 */
public class HttpDownloadTask extends HttpTask
{
    private static final String TAG = "HTTP";
    
    /**
     * Five MiB (5,242,880 bytes): the largest gap allowed between progress callbacks when no
     * percent step fires.
     */
    private static final int SIZE_5M = 1024 * 1024 * 5;
    
    
    /**
     * Receives the removal message (what 1, task ID under "taskid") when the task finishes.
     */
    private Handler mTaskHandle;
    
    private HttpDownloadInfo minfo;
    
    private String mFilePath = null;

    /**
     * Byte position where writing resumes; it is both the file seek target and the start of the
     * Range header.
     */
    private long offset = 0;
    
    private String mUrl;
    
    
    /**
     * Full length taken from the 200 probe reply's body; it stays 0 until then, and OkHttp gives
     * -1 when the server sends no length.
     */
    private long mTotalSize;
    
    /**
     * Filled in by downloadFile and handed to onResult; a new instance replaces it at the start of
     * each downloadFile call.
     */
    private HttpResponseInfo mresponInfo = null;
    
    public HttpDownloadTask(HttpRequestInfo info, IHttpListener listener,
            Handler taskHandler, Context context)
    {
        super(listener, context, "DOWNLOAD_");
        
        // The cast throws ClassCastException if the caller passes any other HttpRequestInfo
        // subtype.
        minfo = (HttpDownloadInfo)info;
        mUrl = checkcodeURL(minfo.getUrl());
        mFilePath = minfo.getFilepath();
        mTaskHandle = taskHandler;
        mTotalSize = 0;
        offset = minfo.getOffset();
        MyLog.i(TAG, "offset:" +offset+",mFile:"+ LogUtils.toSafeText(mFilePath));
       
    }

    /**
     * Sends mresponInfo to onResult; listener failures are only logged, so the file close that
     * follows this call in downloadFile's cleanup still runs.
     */
    private void noteDownloadTaskCMP()
    {
        MyLog.i(TAG, "the taskID:" + LogUtils.toSafeId(taskID) + " is complete...");
        if (mlistener != null)
        {
            try
            {
                mlistener.onResult(taskID, mresponInfo);
            }
            catch (RemoteException e)
            {
                MyLog.e(TAG, "Exception ", e);
            }
            catch (java.lang.NullPointerException e)
            {
                MyLog.e(TAG, " NullPointException =" + e);
            }
            catch (Exception e)
            {
                MyLog.e(TAG, " Excetion =" + e);
            }
        }
    }

    /**
     * 回调接口onProgress
     * 
     * @param downLoadFilePosition 文件位置
     */
    private void handlerProgress(long downLoadFilePosition)
    {

        if (null != mlistener)
        {
            try
            {
                // The position counts from the start of the file, offset included, and is sent
                // with mTotalSize so the listener can derive a percentage.
                mlistener.onProgress(taskID, downLoadFilePosition, mTotalSize);
                MyLog.i(TAG, "downloadedSize=" + downLoadFilePosition);
            }
            catch (RemoteException e)
            {
                MyLog.e(TAG, "onProgress", e);
            }
        }
    }

    public long getTotalSize()
    {
        return mTotalSize;
    }

    public IHttpListener getListener()
    {
        return mlistener;
    }

    @Override
    public void run()
    {
        // A null client is handled at the top of downloadFile.
        OkHttpClient cl = getNewHttpClient(mUrl);
        downloadFile(cl);
    }
    
    /**
     *  Download files
     * @param inhttpclient client used for the first request
     */
    public void downloadFile(OkHttpClient inhttpclient)
    {
        MyLog.i(TAG, "run taskid=" + LogUtils.toSafeId(getTaskID()) + " url:" + LogUtils.getSafeUrl(mUrl));
        mresponInfo = new HttpResponseInfo();
        RandomAccessFile rAccessFile = null;
        InputStream in = null;
        Response response = null;
        boolean isopeninputstream = false;
        boolean isOpenRandomFileAccess = false;
        long downLoadFilePosition = offset;
        MyLog.i(TAG, "downLoadFilePosition = " + downLoadFilePosition);
        // Without a client no request is sent: the task is removed from the running set and the
        // listener gets the fresh response info with no status code.
        if (null == inhttpclient)
        {
            popRunningList();
            if(isopeninputstream){
                if (null != response)
                {
                    if (null != response.body())
                    {
                        response.body().close();
                    }
                    response.close();
                    response = null;
                }
                in = null;
            }
            
            noteDownloadTaskCMP();
            
            if(isOpenRandomFileAccess){
                try
                {
                    rAccessFile.close();
                }
                catch (IOException e1)
                {
                    MyLog.e(TAG, "rAccessFile.close", e1);
                }
            }
            return;
        }
        
        // Every return below releases resources and notifies the listener in finally
        try
        {
            Request.Builder request = new Request.Builder();
            
            request.url(mUrl);
            // Every caller-supplied header is copied onto the probe request; the same set is
            // copied again onto the ranged request below.
            Set<String> firstReqkeys = minfo.getHead().keySet();
            for(String key : firstReqkeys){
                request.addHeader(key, minfo.getHead().get(key));
                MyLog.i(TAG, "key= "+LogUtils.toSafeText(key)+ " value= "+LogUtils.toSafeText(minfo.getHead().get(key)));
            }
            Request hRequest = request.build();
            response = inhttpclient.newCall(hRequest).execute();
            if (null == response)
            {
                return;
            }
            
            int status = response.code();
            MyLog.i(TAG, "downloadFile statusCode = " + status + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
            
            Request digestAuthReq;
            
            //(need digest authentication):
            if (status == 401)
            {
                // Adds a digest authorization built from the 401 reply to the same builder, so the
                // retry keeps the earlier headers; only one retry is made, and a second 401 falls
                // to the failure branch with status 401.
                HttpsClientHelper.setRequestInfoWithDigest(request, response, mUrl, true);
                digestAuthReq = request.build();
                response = inhttpclient.newCall(digestAuthReq).execute();
                if (null == response)
                {
                    return;
                }
                status = response.code();
                MyLog.i(TAG, "after Authorization, statusCode = " + status + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
            }
            
            if (200 == status)
            {
                Request.Builder requestNew = new Request.Builder();
                
                requestNew.url(mUrl);
                Set<String> keys = minfo.getHead().keySet();
                for(String key : keys){
                    requestNew.addHeader(key, minfo.getHead().get(key));
                    MyLog.i(TAG, "key="+LogUtils.toSafeText(key)+" value="+LogUtils.toSafeText(minfo.getHead().get(key)));
                }
                
                // The probe body's length is taken as the full file size; the probe body itself is
                // never read.
                mTotalSize = response.body().contentLength();
                MyLog.i(TAG, "[Range]offset: " + offset + ",file size = "
                        + mTotalSize);
                
                // When the size check fails the method returns with no status code set, and
                // finally still removes the task and calls onResult.
                if ( (FileUtils.checkFilesize(minfo.getFilepath(), mTotalSize))  == false )
                {
                    MyLog.i(TAG, "mTotalSize is more than 4GB");
                    return;
                }
              
                // Example: offset 1000 and a 5000-byte file give bytes=1000-4999, so only the
                // missing tail is requested.
                String ranges = "bytes=" + offset + "-"
                        + (mTotalSize - 1);
                requestNew.addHeader("Range", ranges);
                MyLog.i(TAG,"minfo.getClose ():"+minfo.getClose());
                // A second client is built for the ranged request; if it is null nothing is sent
                // and finally reports a result with no status code.
                OkHttpClient inhttpclientNew = getNewHttpClient(mUrl);
                if (null != inhttpclientNew)
                {
                    digestAuthReq = requestNew.build();
                    response = inhttpclientNew.newCall(digestAuthReq).execute();
                    if (null == response)
                    {
                        return;
                    }
                    status = response.code();
                    MyLog.i(TAG, "downloadFile statusCode = " + status + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
                    
                    //(need digest authentication):
                    if (status == 401)
                    {
                        HttpsClientHelper.setRequestInfoWithDigest(requestNew, response, mUrl, true);
                        digestAuthReq = requestNew.build();
                        response = inhttpclientNew.newCall(digestAuthReq).execute();
                        if (null == response)
                        {
                            return;
                        }
                        status = response.code();
                        MyLog.i(TAG, "downloadFile after Authorization, statusCode = " + status + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
                    }
                    
                    // Only 206 Partial Content is streamed to disk; any other reply here, a plain
                    // 200 included, goes to the else branch and its body is stored as text.
                    if (206 == status)
                    {
                        HashMap<String, String> heads = HttpsClientHelper.getResponseHeads(response);
                        mresponInfo.setHead(heads);
                        
                        in = response.body().byteStream();
                        isopeninputstream = true;
                        // Mode rwd creates the file if missing and writes each block's content to
                        // the device synchronously.
                        rAccessFile = new RandomAccessFile(mFilePath, "rwd");
                        isOpenRandomFileAccess = true;
                        if(heads != null ){
                            MyLog.i(TAG, "Content-Length:"+heads.get("Content-Length"));
                        }
                        // Seeking to offset places the ranged bytes after the part already on
                        // disk.
                        rAccessFile.seek(offset);
                        byte[] buf = new byte[8 * 1024];
                         int numread;
                        int count = 0;
                        long partTmp = 0;
                        int iPercent = 0;
                        // The starting percent is the share already downloaded; a zero or negative
                        // size sets it to 100 so the division is skipped.
                        if (0 >= mTotalSize) {
                            iPercent = 100;
                        } else {
                            iPercent = (int) ((downLoadFilePosition * 100) / mTotalSize);
                        }
                        partTmp = downLoadFilePosition;
                        
                        while ( (numread = in.read(buf)) != -1 )
                        {
                            rAccessFile.write(buf, 0, numread);
                            downLoadFilePosition += numread;
                            
                            // Example: size 1,000,000 gives steps of 10,000; from offset 0 the
                            // first 8 KiB read (8,192) stays below 10,000, the second (16,384)
                            // passes it, reports and raises iPercent to 1, so the next report
                            // needs more than 20,000. iPercent rises one step per read, so a read
                            // crossing several steps reports once.
                            if ( downLoadFilePosition > (iPercent + 1) * (mTotalSize / 100) ) 
                            {
                                handlerProgress(downLoadFilePosition);
                                iPercent++;
                            }
                            else if ((downLoadFilePosition - partTmp) > ( (long)SIZE_5M ) )
                            {
                                // Between percent steps a report also fires after more than 5 MiB;
                                // partTmp advances by exactly 5 MiB, not to the current position.
                                handlerProgress(downLoadFilePosition);
                                partTmp += (long)SIZE_5M;
                            }
                            
                            // onStop is checked after each block is written, so a stop keeps every
                            // byte read so far; count 6 and status 0 mark the stop for the result
                            // check below.
                            if (onStop)
                            {
                                count = 6;
                                status = 0;
                                MyLog.i(TAG, "stop download success, taskid is " + LogUtils.toSafeId(taskID));
                                break;
                            }
                        }
                        MyLog.i(TAG, "downLoadFilePosition=" + downLoadFilePosition);
                        // One more progress call follows the loop so the listener sees the last
                        // position even when no threshold was crossed.
                        handlerProgress(downLoadFilePosition);
                        // A complete file reports 206 and a stopped download reports 0; any other
                        // end, such as the stream closing before mTotalSize bytes, reports 1.
                        if (downLoadFilePosition == mTotalSize || count == 6)
                        {
                            mresponInfo.setStatusCode(String.valueOf(status));  
                            MyLog.i(TAG, "download succ!");
                            
                        }
                        else
                        {
                            mresponInfo.setStatusCode("1");
                            MyLog.i(TAG, "download failed,the download file is incomplete!");
                        }
                    }
                    else
                    {
                        // status is not 206
                        MyLog.i(TAG, "download status code = " + status + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
                        HashMap<String, String> heads = HttpsClientHelper.getResponseHeads(response);
                        mresponInfo.setHead(heads);

                        // The whole reply body is read into a string and stored with the headers
                        // and status for the listener.
                        String body =  response.body().string();
                        mresponInfo.setBody(body);
                        mresponInfo.setStatusCode(String.valueOf(status));
                    }
                }
            }
            else
            {
                MyLog.i(TAG, "download fail, status code = " + status + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
                // Probe replies other than 200, including a 401 that survived the digest retry,
                // are reported with their headers, body and status.
                HashMap<String, String> heads = HttpsClientHelper.getResponseHeads(response);
                mresponInfo.setHead(heads);

                String body =  response.body().string();
                mresponInfo.setBody(body);

                mresponInfo.setStatusCode(String.valueOf(status));
            }
        }
        catch (IOException e)
        {
            LogUtils.safePrintIP(TAG, e);
            // I/O failures report status 0, the same code as a stop; the return still runs
            // finally.
            String errorCode = String.valueOf(0);
            mresponInfo.setStatusCode(errorCode); 
            MyLog.e(TAG, "downloadFile Exception: "+LogUtils.toSafeException(e));
            return;
        } 
        finally
        {
            // Cleanup order: the task leaves the running set, the last response and the stream are
            // closed, the listener gets onResult, and the file is closed last, guarded by its flag
            // because it may never have been opened.
            popRunningList();
            
                if (null != response)
                {
                    if (null != response.body())
                    {   
                        response.body().close();
                    }
                    response.close();
                }
                if (isopeninputstream)
                {
                    safeCloseInputStream(in);
                }
                
                noteDownloadTaskCMP();
             
            if(isOpenRandomFileAccess)
            {
               try
                {
                    rAccessFile.close();
                }
               catch (IOException e)
               {
                   MyLog.e(TAG, "rAccessFile.close", e);
               }
            }
       }
    }
    
    /**
     * Close input stream
     * @param in stream to close
     */
    private void safeCloseInputStream(InputStream in)  
    {  
        // A null stream is ignored, and a close failure is only logged.
        if (in != null)  
        {  
            try
            {  
                in.close();  
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "safeCloseOutputStream stream.close fail Exception " + e.toString());
            }  
        }  
    }
    
    
    /**
     * Delete task from the task set
     */
    private void popRunningList()
    {
        // Posts message what 1 with the task ID under key taskid to the task handler; the removal
        // happens wherever that handler processes the message.
        Bundle taskidbundle = new Bundle();
        taskidbundle.putString("taskid", taskID);
        Message msg = mTaskHandle.obtainMessage();
        msg.what = 1;
        msg.setData(taskidbundle);
        mTaskHandle.sendMessage(msg);
    }
}
