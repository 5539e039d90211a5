/*
 * Base for the HTTP tasks: it holds the listener, the context and a task id, and offers helpers
 * the GET and POST tasks share. Subclasses build the id from a type prefix plus a random UUID.
 * They normalise the URL with checkcodeURL before choosing a client with getNewHttpClient, and use
 * getTmpPathByTaskid with DIRECT_RESPONSE_SIZE to move large bodies into a per-task file. As a
 * Runnable, each task does its work in run() on whichever thread executes it.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;

import java.util.UUID;

import lte.trunk.tapp.platform.FileUtils;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.log.MyLog;

import okhttp3.OkHttpClient;

public abstract class HttpTask implements Runnable
{
    /**
     * httpget flag
     */
    public static final String HTTPGET_TAG = "GET_";
    
    /**
     * httppost flag
     */
    public static final String HTTPPOST_TAG = "POST_";
    
    /**
     * httpdownload flag
     */
    public static final String HTTPDOWNLOAD_TAG = "DOWNLOAD_";
    
    /**
     * httpupload flag
     */
    public static final String HTTPUPLOAD_TAG = "UPLOAD_";
    
    /**
     * 响应体超过此大小会转存文件
     */
    protected static final int DIRECT_RESPONSE_SIZE = 100 * 1024;
    
    /**
     * httplistener object
     */
    public IHttpListener mlistener;
    
    /**
     * taskid
     */
    public String taskID;
    
    /**
     * stop flag
     */
    protected boolean onStop = false;
    
    /**
     * 标准ANDROID应用类型上下文
     */
    public Context mcontext;
    
    /**
     * @param taskId
     *            taskid
     * @param listener
     *            httplistener
     */
    public HttpTask(String taskId, IHttpListener listener)
    {
        // This constructor sets no context, so mcontext stays null unless assigned later.
        this.mlistener = listener;
        this.taskID = taskId;
    }
    
    /**
     * Constructor.
     * 
     * @param httpListener
     *            httplistener
     * @param context
     *            标准ANDROID应用上下文
     * @param taskPre
     *            taskPre
     */
    public HttpTask(IHttpListener httpListener, Context context, String taskPre)
    {
        mlistener = httpListener;
        mcontext = context;
        // A GET task gets an id such as GET_ followed by a 36-character random UUID, so ids differ
        // per task and show the request type.
        taskID = taskPre + UUID.randomUUID().toString();
    }
    
    /**
     * 停止方法
     */
    public void stopTask()
    {
        onStop = true;
    }
    
    /**
     * 获取taskID
     * 
     * @return taskID
     */
    public String getTaskID()
    {
        return taskID;
    }
    
    /**
     * 根据url获取请求client
     * 
     * @param mUrl
     *            http 请求url
     * @return client 请求client
     */
    protected OkHttpClient getNewHttpClient(String mUrl)
    {
        OkHttpClient client;
        // The https test must come first because every https URL also starts with http. https gets
        // the helper's client, plain http gets null, and anything else gets a default
        // OkHttpClient.
        if (mUrl.startsWith("https"))
        {
            MyLog.i("HTTP", "it is https task.");
            client = HttpsClientHelper.getHttpClient(mcontext);
        }
        else if (mUrl.startsWith("http"))
        {
            MyLog.i("HTTP", "it is http task. not support !");
            // A null client makes the GET and POST run() methods return early without sending a
            // request.
            client = null;
        }
        else
        {
            MyLog.i("HTTP", "it is unknown task.");
            client = new OkHttpClient();
        }
        
        return client;
    }
    
    /**
     * 规范url
     * 
     * @param url
     *            核对url
     * @return url
     */
    public String checkcodeURL(String url)
    {
        // 将URL中的\转化为/
        if (url.contains("\\"))
        {
            // replaceAll takes a regex, so this literal matches one backslash: host\path becomes
            // host/path.
            url = url.replaceAll("\\\\", "/");
            MyLog.d("HTTP", "url after checkcode:");
        }
        else
        {
            MyLog.d("HTTP", "url neednot checkcode.");
        }
        
        if (!url.startsWith("http"))
        {
            MyLog.d("HTTP", "URL is not beginning with https://");
            url = "https://" + url;
        }
        return url;
    }
    
    /**
     * checkFilesize
     * 
     * @param fileSize
     *            fileSize
     * 
     * @return boolean
     */
    protected boolean checkFilesize(long fileSize)
    {
        // 4294967296 is 2^32 bytes (4 GiB); a size equal to it passes and only larger sizes return
        // false.
        if (fileSize > 4294967296L)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 获取路径
     * 
     * @param context
     *            标准ANDROID应用类型上下文
     * @param taskId
     *            taskId
     * 
     * @return String
     */
    protected String getTmpPathByTaskid(Context context, String taskId)
    {
        // The file is named from the task id plus mresponInfo.txt under the httptask data
        // directory, so each task writes to its own file.
        String saveResponsePath = FileUtils.getDataAbsolutePath(context, "httptask") + "/" + taskId
                + "mresponInfo.txt";
        return saveResponsePath;
    }
    
}
