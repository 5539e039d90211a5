/*
 * Runs one HTTP POST and reports the result to a listener, in the same flow as the GET task. The
 * constructor normalises the URL. run() takes either a fresh client or a shared one, depending on
 * the request info, and adds headers and a form-encoded body. executeInteraction then sends the
 * request, retrying once with digest credentials after a 401. In the finally block a Handler
 * message with what=1 and the task id is sent before notifyInteractionCompleted hands
 * responseInfo, possibly null, to the listener. Bodies over DIRECT_RESPONSE_SIZE characters are
 * moved to a per-task file whose path replaces the text.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpPostTask extends HttpTask
{
    private static final String TAG = "HTTP";
    
    /**
     * Content type used only when the request info has a body; with no body, a zero-length body
     * without a media type is posted.
     */
    private static final String MEDIA_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
    
    private HttpPostInfo mInfo;
    
    private Handler mHandler;
    
    private String muri = null;
    
    /**
     * Assigned both inside executeInteraction and from its return value, then read by
     * notifyInteractionCompleted.
     */
    private HttpResponseInfo responseInfo = null;
    
    /**
     * Constructor
     * 
     * @param httpPostInfo
     * @param httpListener
     * @param handler
     * @param context
     *            标准ANDROID应用类型上下文
     */
    public HttpPostTask(HttpRequestInfo httpPostInfo,
                        IHttpListener httpListener,
                        Handler handler,
                        Context context)
    {
        super(httpListener, context, HTTPPOST_TAG);
        this.mInfo = (HttpPostInfo) httpPostInfo;
        this.mHandler = handler;
        // Reads the URL from the parameter rather than mInfo; both refer to the same object after
        // the cast above.
        muri = checkcodeURL(httpPostInfo.getUrl());
    }
    
    @Override
    public void run()
    {
        MyLog.i(TAG, "run " + "taskid = " + LogUtils.toSafeId(this.getTaskID()) + " url:" + LogUtils.getSafeUrl(muri));
        OkHttpClient client = null;
        // A per-task client goes through getNewHttpClient and its scheme check. The shared branch
        // asks the ShareHttpsClientMgr instance for this context instead, so a plain http URL does
        // not yield null there.
        if (!mInfo.isShareHttpsClient())
        {
            client = getNewHttpClient(muri);
        }
        else
        {
            client = ShareHttpsClientMgr.getInstance(mcontext).creatShareHttpsClient(muri);
        }
        MyLog.d(TAG, "==== after HttpClientHelper.getHttpClient() ====");
        boolean executeStatus = false;
        try
        {
            if (client == null)
            {
                MyLog.e(TAG,"HttpPostTask: client is null!");
                // The finally block still runs after this return, so the Handler and listener are
                // told of the failure.
                return;
            }
            
            while (!executeStatus)
            {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder = requestBuilder.url(muri);
                // Each header from the info map is added to the fresh builder; an empty map adds
                // none.
                for (String key : mInfo.getHead().keySet())
                {
                    requestBuilder.addHeader(key, mInfo.getHead().get(key));
                    MyLog.i(TAG, "key=" + LogUtils.toSafeText(key) + " value=" + LogUtils.toSafeText(mInfo.getHead().get(key)));
                }
                
                RequestBody body = null;
                
                if (mInfo.getBody() != null)
                {
                    MediaType mediaType = MediaType.parse(MEDIA_TYPE);
                    // The info's body is sent with the form-encoded, UTF-8 media type declared
                    // above.
                    body = RequestBody.create(mediaType, mInfo.getBody());
                    requestBuilder.post(body);
                }
                else
                {
                    // OkHttp rejects a POST without a request body, so a zero-length body is sent
                    // when the info has none.
                    body =  RequestBody.create(null, new byte[0]);
                    requestBuilder.post(body);
                    MyLog.i(TAG, "Http Post Body is null!");
                }
                responseInfo = executeInteraction(client, requestBuilder);
                executeStatus = true;
            }
            // Reached only when executeInteraction returned without throwing.
            MyLog.i(TAG, "interaction completed from " + LogUtils.toSafeText(muri));
        }
        catch (Exception e)
        {
            LogUtils.safePrintIP(TAG,e);
            MyLog.e(TAG,"Exception : " + LogUtils.toSafeException(e));
        }
        finally
        {
            // Sent before the listener call, so the Handler is notified of the task id even if
            // listener delivery fails.
            Bundle mBundle = new Bundle();
            mBundle.putString("taskid", taskID);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.setData(mBundle);
            mHandler.sendMessage(msg);
            notifyInteractionCompleted();
        }
    }
    
    /**
     * Sends the request synchronously and builds the response info from headers, the status code
     * as text and the body. It returns null for a null builder or a missing response. run() never
     * calls it with a null client because it returns first.
     */
    private HttpResponseInfo executeInteraction(OkHttpClient client, Request.Builder requestBuilder)
        throws IOException
    {
        if (requestBuilder == null)
        {
            MyLog.e(TAG,"HttpPostTask: requestBuilder is null!");
            return null;
        }
        
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();

        if (response == null)
        {
            MyLog.e (TAG, "HttpPostTask: response is null!");
            return null;
        }
        
        int statusCode = response.code();
        MyLog.i(TAG, "statusCode is " + statusCode
                + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
        if (statusCode == 401)
        {
            // The helper adds digest authorisation to the same builder from the 401 challenge; the
            // request is rebuilt and sent once, and a second 401 is reported as it is.
            HttpsClientHelper.setRequestInfoWithDigest(requestBuilder, response, muri, false);
            request = requestBuilder.build();
            response = client.newCall(request).execute();
            
            // Checked again after the retry, so a missing second response returns null before
            // anything is read from it.
            if (response == null)
            {
                return null;
            }
            statusCode = response.code();
            MyLog.i(TAG, "statusCode= " + statusCode
                        + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
        }
        // Assigns the field directly, so responseInfo already refers to this object before run()
        // stores the returned value.
        responseInfo = new HttpResponseInfo();
        HashMap<String, String> responseHeads = HttpsClientHelper.getResponseHeads(response);
        responseInfo.setHead(responseHeads);
        responseInfo.setStatusCode(String.valueOf(statusCode));
        if (response.body() != null)
        {
            // string() buffers the whole body in memory; large bodies are moved to disk only later
            // in notifyInteractionCompleted.
            String strBody = response.body().string();
            responseInfo.setBody(strBody);
            MyLog.i(TAG, "response = " + LogUtils.toSafeText(strBody));
        }
        if(response!= null)
        {
            if(response.body()!= null)
            {
                response.body().close();
            }
            response.close();
           
        }
        
        return responseInfo;
    }
    
    /**
     * Does nothing without a listener. A body of, say, 150000 characters exceeds 102400, so it is
     * written to the task's temporary file. The body is then cleared and the listener gets the
     * path instead; shorter bodies are passed inline.
     */
    private void notifyInteractionCompleted()
    {
        MyLog.i(TAG, "the taskID:" + LogUtils.toSafeId(taskID) + " is complete...");
        if (mlistener != null)
        {
            try
            {
                if (responseInfo != null && responseInfo.getBody() != null && responseInfo.getBody().length() > DIRECT_RESPONSE_SIZE)
                {
                    String toSaveResponsePath = getTmpPathByTaskid(mcontext, taskID);
                    MyLog.i(TAG, "run into wirteFile");
                    responseInfo.setFilePath(toSaveResponsePath);
                    saveFile(responseInfo.getBody(), toSaveResponsePath);
                    // Clearing after setting the path means the listener sees either text or a
                    // file path, not both.
                    responseInfo.setBody(null);
                }
               
                // responseInfo is null here if the request threw or no response was parsed; the
                // listener receives it unchanged.
                mlistener.onResult(taskID, responseInfo);
            }
            catch (RemoteException e)
            {
                // Listener and file-saving errors are logged and swallowed so run() completes
                // normally.
                MyLog.e (TAG, "notifyInteractionCompleted ",e);
            }
            catch (NullPointerException e) {
                MyLog.e (TAG, " NullPointException ="+e);
            }
            catch (Exception e) {
                MyLog.e (TAG, " Excetion ="+e);
            }
        }
    }
    
    /**
     * Creates missing parent directories, then writes the string in the platform default charset,
     * replacing existing content. I/O errors are only printed, so the caller's file path stays set
     * even if nothing was written.
     */
    private void saveFile(String toSaveString, String filePath)
    {
        FileOutputStream outStream = null;
        try
        {
            File saveFile = new File(filePath);
            if (!saveFile.exists())
            {
                // With no parent in the path, directory creation is skipped and FileOutputStream
                // creates the file if it can.
                if (saveFile.getParent() != null)
                {
                    File sampleDir = new File(saveFile.getParent());
                    sampleDir.mkdirs();
                    saveFile.createNewFile();
                }
            }
            outStream = new FileOutputStream(saveFile);
            outStream.write(toSaveString.getBytes());
            outStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (outStream != null)
                {
                    // Reached after a write error as well, so an opened stream is closed on that
                    // path too.
                    outStream.close();
                }
            }
            catch (IOException e)
            {
                MyLog.e(TAG,"FileOutputStream close failed!");
            }
        }
    }

    
}
