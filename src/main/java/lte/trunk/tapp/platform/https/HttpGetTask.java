/*
 * Runs one HTTP GET and hands the outcome to a listener. The constructor normalises the URL once
 * into muri. run() picks a client by scheme and copies the caller's headers onto a request, then
 * executeInteraction sends it, retrying once with digest credentials after a 401. Whatever
 * happens, the finally block posts a message with what=1 and the task id to the supplied Handler,
 * then notifyInteractionCompleted delivers mresponInfo, which is null when no response was parsed.
 * Bodies longer than DIRECT_RESPONSE_SIZE characters are written to a per-task temporary file, and
 * the listener gets that path instead of the text.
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
import lte.trunk.tapp.sdk.https.task.HttpGetInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpGetTask extends HttpTask
{
    private static final String TAG = "HTTP";
    
    /**
     * Cast from the request info given to the constructor; run() reads the request headers from
     * it.
     */
    private HttpGetInfo mInfo;
    
    private Handler mHandler;
    
    /**
     * Normalised URL from checkcodeURL. It is used to choose the client, as the request target,
     * and by the digest helper after a 401.
     */
    private String muri = null;
    
    /**
     * Written in run() from executeInteraction's return value and read by
     * notifyInteractionCompleted; stays null if the call threw or returned null.
     */
    private HttpResponseInfo mresponInfo = null;
    
   
    /**
     * Constructor.
     * 
     * @param httpGetInfo
     *            http get info
     * @param httpListener
     *            http listener
     * @param handler
     *            http handler
     * @param context
     *            标准ANDROID应用类型上下文
     */
    public HttpGetTask(HttpRequestInfo httpGetInfo,
                       IHttpListener httpListener,
                       Handler handler,
                       Context context)
    {
        super(httpListener, context, HTTPGET_TAG);
        // The cast throws ClassCastException for a request info of another kind, so this task must
        // be given a GET info.
        this.mInfo = (HttpGetInfo) httpGetInfo;
        this.mHandler = handler;
        muri = checkcodeURL(this.mInfo.getUrl());
    }
    

    @Override
    public void run()
    {
        boolean executeStatus = false;
        MyLog.i(TAG, "HttpGetTask run " + "taskid=" + LogUtils.toSafeId(this.getTaskID()) + " url:"
            + LogUtils.getSafeUrl(muri));
        // For a plain http URL getNewHttpClient returns null, which the check below turns into an
        // early end with a null result.
        OkHttpClient mHttpClient = getNewHttpClient(muri);
        try
        {
            if (mHttpClient == null)
            {
                MyLog.e(TAG, "client is null!");
                // Returning inside the try still runs the finally block, so the Handler and the
                // listener are notified even though no request was sent.
                return;
            }
            while (!executeStatus)
            {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder = requestBuilder.url(muri);
                // Each entry of the info's header map is added to the fresh builder; an empty map
                // sends the request with no extra headers.
                for (String key : mInfo.getHead().keySet())
                {
                    requestBuilder.addHeader(key, mInfo.getHead().get(key));
                    MyLog.i(TAG, "key=" + LogUtils.toSafeText(key) + " value=" + LogUtils.toSafeText(mInfo.getHead().get(key)));
                }
                // An IOException from the call skips this assignment and the flag, jumps to the
                // catch, and leaves mresponInfo null.
                mresponInfo = executeInteraction(mHttpClient, requestBuilder);
                executeStatus = true;
            }
        }
        catch (Exception e)
        {
            LogUtils.safePrintIP(TAG,e);
            MyLog.e(TAG,"HttpGetTask: " + LogUtils.toSafeException(e));
        }
        finally
        {
            // Posted before the listener call, so the Handler learns the task id of a finished
            // task even if delivery to the listener fails.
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
     * Sends the request synchronously, so run() blocks its thread until the server answers.
     * Returns null if either argument is null or no response object comes back. Otherwise it
     * returns headers, the status code as text and the body string.
     */
    private HttpResponseInfo executeInteraction(OkHttpClient client, Request.Builder requestBuilder)
        throws IOException
    {
        if (client == null)
        {
            MyLog.e(TAG,"executeInteraction: client is null!");
            return null;
        }
        
        if (requestBuilder == null)
        {
            MyLog.e(TAG,"executeInteraction: requestBuilder is null!");
            return null;
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        
        if (response == null)
        {
            return null;
        }
        int statusCode = response.code();
        MyLog.i(TAG, "statusCode is " + statusCode
                + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
        if (statusCode == 401)
        {
            // The helper uses the first response's challenge to add digest authorisation to the
            // same builder, which is rebuilt and sent once more; a second 401 is reported as it
            // is, not retried.
            HttpsClientHelper.setRequestInfoWithDigest(requestBuilder, response, muri, true);
            request = requestBuilder.build();
            response = client.newCall(request).execute();
            statusCode = response.code();
            MyLog.i(TAG, "statusCode = " + statusCode
                        + "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Server Exception(500)/Exception(Others).");
        }
        HttpResponseInfo responseInfo = new HttpResponseInfo();
        HashMap<String, String> responseHeads = HttpsClientHelper.getResponseHeads(response);
        responseInfo.setHead(responseHeads);
        // Stored as text, so status 404 becomes "404".
        responseInfo.setStatusCode(String.valueOf(statusCode));
        if (response.body() != null)
        {
            // string() reads the whole body into memory; a large body stays in one String until
            // notifyInteractionCompleted may move it to a file.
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
     * Does nothing without a listener. Length counts characters of the decoded string: with
     * DIRECT_RESPONSE_SIZE of 102400, a 102401-character body goes to disk and the listener gets
     * only the path, while a 102400-character body is passed inline.
     */
    private void notifyInteractionCompleted()
    {
        MyLog.i(TAG, "the taskID:" + LogUtils.toSafeId(taskID) + " is complete...");
        if (mlistener != null)
        {
            try
            {
                if(mresponInfo!=null && mresponInfo.getBody()!=null && mresponInfo.getBody().length() > DIRECT_RESPONSE_SIZE)
                {
                    String toSaveResponsePath = getTmpPathByTaskid(mcontext, taskID);
                    MyLog.i(TAG, "run into wirteFile");
                    mresponInfo.setFilePath(toSaveResponsePath);
                    saveFile(mresponInfo.getBody(), toSaveResponsePath);
                    // Cleared after the path is set, so the listener receives either the text or a
                    // file path, not both.
                    mresponInfo.setBody(null);
                }
               
                // mresponInfo can be null here when the request failed; the listener receives it
                // unchanged.
                mlistener.onResult(taskID, mresponInfo);
            }
            catch (RemoteException e)
            {
                // Errors from the listener or from saving the file are logged and not rethrown, so
                // run() finishes normally.
                MyLog.e (TAG, "Exception ",e);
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
     * replacing any existing content. I/O errors are printed and not rethrown, so the file path
     * set by the caller is kept either way.
     */
    private void saveFile(String toSaveString, String filePath)
    {
        FileOutputStream outStream = null;
        try
        {
            File saveFile = new File(filePath);
            if (!saveFile.exists())
            {
                // A path with no parent skips directory and file creation; FileOutputStream then
                // creates the file itself if it can.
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
                    // Runs after an earlier failure too, so a stream opened before a write error
                    // still gets closed.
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
