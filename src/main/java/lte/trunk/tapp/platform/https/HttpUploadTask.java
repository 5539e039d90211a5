/*
 * Uploads files and text fields as one multipart POST, run on a pool thread from HttpTaskManager.
 * run first sends the upload info's URL-encoded body, or an empty body, using the configured
 * headers. If that reply is 401, it sets digest credentials through HttpsClientHelper. It then
 * posts the multipart form built from the file and text maps. Every exit from run posts
 * MSG_POOLTASK_CMP to the manager's handler and passes responseInfo to the listener's onResult.
 * stopTask only raises the finished flag, which run checks before each request.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUploadInfo;
import lte.trunk.tapp.sdk.log.MyLog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传消息
 * 
 */
@SuppressWarnings("deprecation")
public class HttpUploadTask extends HttpTask
{
    private static final String TAG = "HTTP";
    
    /**
     * Serves as the media type of the URL-encoded first body, and also as the form field name
     * given to each file part.
     */
    private static final String MEDIA_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
    
    private static final String MEDIA_STREAM = "application/octet-stream";
    
    /**
     * 文件multipart信息，value为文件路径
     */
    private Map<String, String> mFileMultiparts = null;
    
    /**
     * 文本muitipart信息
     */
    private Map<String, String> mTextMultiparts = null;
    
    /**
     * 请求上传消息相关信息封装类
     */
    private HttpUploadInfo uploadInfo = null;
    
    /**
     * 响应的报文信息封装类
     */
    private HttpResponseInfo responseInfo = null;
    
    /**
     * post数据的url
     */
    private String mUrl;
    
    /**
     * 发送http请求数据
     */
    private OkHttpClient httpClient;
    
    /**
     * Ends the request loop. stopTask sets it from another thread, and run sets it after the
     * second response.
     */
    private boolean finished = false;
    
    /**
     * Byte length of the multipart body as reported by contentLength. It stays 0 until run has
     * built that body.
     */
    private long mTotalSize;
    
    private Handler mTaskHandle;
    
    /**
     * 总进度
     */
    private long mTotalOffset = 0;
    
    /**
     * The cast assumes the request is an HttpUploadInfo and fails with ClassCastException
     * otherwise. The URL, part maps and offset are read once here.
     */
    public HttpUploadTask(HttpRequestInfo info, IHttpListener mlistener,
        Handler mHandler, Context context)
    {
        super(mlistener, context, "UPLOAD_");
        
        this.uploadInfo = (HttpUploadInfo)info;
        
        mTotalSize = 0;
        mUrl = checkcodeURL(uploadInfo.getUrl());
        mFileMultiparts = this.uploadInfo.getFilelist();
        mTextMultiparts = this.uploadInfo.getTextlist();
        mTaskHandle = mHandler;
        mTotalOffset = uploadInfo.getOffset();
        
        MyLog.i(TAG, "offset:" + mTotalOffset);
    }
    
    /**
     * Reports whatever responseInfo holds at exit. That is null after a manual stop or a failed
     * client, status "400" after an IOException, the first reply after an expired session, and
     * otherwise the second reply.
     */
    public void noteUploadTaskCMP()
    {
        MyLog.i(TAG, "the taskID:" + LogUtils.toSafeId(taskID)
            + " is complete...");
        
        try
        {
            if (this.mlistener != null)
            {
                this.mlistener.onResult(this.taskID, this.responseInfo);
            }
        }
        catch (RemoteException rex)
        {
            MyLog.e(TAG, "Exception ", rex);
        }
        catch (NullPointerException npex)
        {
            MyLog.e(TAG, " NullPointException =" + npex);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, " Excetion =" + e);
        }
        
    }
    
    @Override
    public void run()
    {
        MyLog.i(TAG, "HttpUploadTask run taskid=" + LogUtils.toSafeId(getTaskID()) + " url:"+ LogUtils.getSafeUrl(mUrl));
        
        String serverResponse = null;
        Response resp = null;
        
        try
        {
            // When no client is returned, run exits through finally, so CMP and onResult still
            // fire, with a null responseInfo.
            httpClient = getNewHttpClient(mUrl);
            
            if (httpClient != null)
            {
                int statusCode = -1;
                Request.Builder requestBuilder =  new Request.Builder();
                requestBuilder.url(mUrl);
                
                // A normal pass ends with finished set to true, so the body runs once. Exceptions
                // and early returns leave through the catch blocks or finally instead.
                while (!finished)
                {
                    for (String key : uploadInfo.getHead().keySet())
                    {
                        requestBuilder.addHeader(key, uploadInfo.getHead().get(key));
                        MyLog.i(TAG, "key=" + LogUtils.toSafeText(key) + " value="+ LogUtils.toSafeText(uploadInfo.getHead().get(key)));
                    }
                    
                    RequestBody body = null;
                    // 根据BODY创建请求体
                    if (uploadInfo.getBody() != null)
                    {
                        // This URL-encoded body, or the empty body below, is what the first
                        // request sends. The multipart form is attached only before the second
                        // request.
                        MediaType mediaType =  MediaType.parse(MEDIA_TYPE);
                        body =  RequestBody.create(mediaType, uploadInfo.getBody());
                        requestBuilder.post(body);
                    }
                    else
                    {
                        body = RequestBody.create(null, new byte[0]);
                        requestBuilder.post(body);
                        MyLog.i(TAG, "Http Upload Body is null!");
                    }
                    
                    MultipartBody.Builder formbuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                    // 添加文件multipart
                    if (!mFileMultiparts.isEmpty())
                    {
                        for (String key : mFileMultiparts.keySet())
                        {
                            String path = mFileMultiparts.get(key);
                            File actualFile = new File(path);
                            if (actualFile.exists())
                            {
                                MyLog.i(TAG,"upload file size = "+ actualFile.length());
                            }
                            // Each file is sent under the field name MEDIA_TYPE with its
                            // URL-encoded file name. CustomMultipartEntity receives the listener
                            // and task id for reporting.
                            formbuilder.addFormDataPart(MEDIA_TYPE,
                                URLEncoder.encode(actualFile.getName(), "UTF-8"),
                                new CustomMultipartEntity(MediaType.parse(MEDIA_STREAM),
                                    actualFile,
                                    mlistener,
                                   taskID));
                        }
                    }
                    
                    // 添加key-value类型的multipart
                    if (!mTextMultiparts.isEmpty())
                    {
                        for (String key : mTextMultiparts.keySet())
                        {
                            String value = mTextMultiparts.get(key);
                            formbuilder.addFormDataPart(key, value);
                        }
                    }
                    
                    // The multipart body replaces the local variable but is not attached to the
                    // builder yet, so the first request still carries the URL-encoded or empty
                    // body.
                    body = formbuilder.build();
                    
                    // 计算总大小
                    mTotalSize = body.contentLength();
                    MyLog.i(TAG, "totalSize -- " + mTotalSize);
                    // When checkFilesize rejects the size, run returns. Through finally the
                    // listener then receives a null responseInfo.
                    boolean filesize = checkFilesize(mTotalSize);
                    if (!filesize)
                    {
                        MyLog.i(TAG, "mTotalSize is more than 4GB");
                        return;
                    }
                    
                    // 通知进度
                    if (mlistener != null)
                    {
                        // Announces the known total with zero bytes sent, before any request goes
                        // out.
                        mlistener.onProgress(this.taskID, 0, mTotalSize);
                        MyLog.i(TAG, "taskID : " + LogUtils.toSafeId(taskID));
                    }
                    // A stopTask that arrives before this point prevents both requests. Once a
                    // call is executing, it is not interrupted.
                    if (finished)
                    {
                        responseInfo = null;
                        MyLog.i(TAG, "task is stop  manually");
                        return;
                    }
                    
                    Request request =  requestBuilder.build();
                    resp = httpClient.newCall(request).execute();
                    if (resp == null)
                    {
                        MyLog.i(TAG, "resp == null");
                        return;
                    }
                    
                    statusCode = resp.code();
                    MyLog.i(TAG,
                        "HttpUpload statusCode : "
                            + statusCode
                            + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
                    responseInfo = new HttpResponseInfo();
                    responseInfo.setStatusCode(String.valueOf(statusCode));
                    HashMap<String, String> resonseHead =
                        HttpsClientHelper.getResponseHeads(resp);
                    responseInfo.setHead(resonseHead);
                    
                    serverResponse = resp.body().string();
                    responseInfo.setBody(serverResponse);
                    MyLog.i(TAG,
                        "==== one: HttpUpload response body = "
                            + LogUtils.toSafeText(serverResponse));
                    
                    // A 200 reply whose body contains the expiry text ends the upload before the
                    // multipart post. That first reply is what the listener receives.
                    if (statusCode == 200
                        && serverResponse.indexOf("SessionId has expired") != -1)
                    {
                        MyLog.i(TAG, "SessionId has expired");
                        return;
                    }
                    
                    // A 401 reply adds digest credentials to the same builder, so the second
                    // request carries them along with the multipart body.
                    if (statusCode == 401)
                    {
                        MyLog.i(TAG, "set Digest info");
                        HttpsClientHelper.setRequestInfoWithDigest(requestBuilder,
                            resp,
                            mUrl,
                            false);
                    }
                    
                    // 第二次请求携带multipart文件体
                    requestBuilder.post(body);
                    
                    if (finished)
                    {
                        responseInfo = null;
                        MyLog.i(TAG, "task is stop manually");
                        return;
                    }
                    
                    // Cleared before the second call. If that call throws something other than
                    // IOException, the listener then receives null.
                    responseInfo = null;
                    final Request nRequest =  requestBuilder.build();
                    
                    resp = httpClient.newCall(nRequest).execute();
                    
                    if (resp == null)
                    {
                        MyLog.i(TAG, "resp == null");
                        return;
                    }
                    
                    // Set before reading the reply, so the loop ends after this pass whatever
                    // status is returned.
                    finished = true;
                    
                    statusCode = resp.code();
                    MyLog.i(TAG,
                        "response statusCode"
                            + statusCode
                            + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
                    responseInfo = new HttpResponseInfo();
                    responseInfo.setStatusCode(String.valueOf(statusCode));
                    resonseHead = HttpsClientHelper.getResponseHeads(resp);
                    responseInfo.setHead(resonseHead);
                    
                    serverResponse = resp.body().string();
                    responseInfo.setBody(serverResponse);
                    MyLog.i(TAG,
                        "==== two: HttpPost response body = "
                            + LogUtils.toSafeText(serverResponse));
                    
                }
            }
            else
            {
                return;
            }
        }
        catch (IOException ie)
        {
            // Any I/O failure, from either request or from reading a body, is reported as status
            // "400" with no head or body.
            responseInfo = new HttpResponseInfo();
            responseInfo.setStatusCode("400");
            LogUtils.safePrintIP(TAG, ie);
            MyLog.e(TAG, "upload fail IOException 400:" + LogUtils.toSafeException(ie));
        }
        catch (Exception e)
        {
            LogUtils.safePrintIP(TAG, e);
            MyLog.e(TAG, "upload fail HttpUploadTask Exception:" + LogUtils.toSafeException(e));
        }
        finally
        {
            
            // This block runs for every return above. CMP frees the running slot and lets the
            // manager start the next queued task, and only then is the listener called.
            Bundle taskidbundle = new Bundle();
            taskidbundle.putString("taskid", taskID);
            Message msg = mTaskHandle.obtainMessage();
            msg.what = HttpTaskManager.MSG_POOLTASK_CMP;
            msg.setData(taskidbundle);
            
            mTaskHandle.sendMessage(msg);
            
            noteUploadTaskCMP();
            
            // Only the last response is closed here. The earlier response from the first request
            // is not referenced any more.
            if (resp != null)
            {
                if(null!=resp.body())
                {
                    resp.body().close();
                }
                resp.close();
            }
            
        }
        MyLog.d(TAG, "serverResponse -- " + LogUtils.toSafeText(serverResponse));
        
    }
    
    public long getTotalSize()
    {
        return this.mTotalSize;
    }
    
    public IHttpListener getListener()
    {
        return this.mlistener;
    }
    
    /**
     * Sets only the flag. The pool thread sees it at the next check before a request, and a call
     * already running completes normally.
     */
    @Override
    public void stopTask()
    {
        finished = true;
        MyLog.i(TAG, "stop task taskid=" + LogUtils.toSafeId(taskID));
    }
    
}
