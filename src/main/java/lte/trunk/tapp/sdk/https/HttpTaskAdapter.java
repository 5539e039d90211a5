/*
 * Sends each request to one of four HttpTaskManager instances according to the request's subclass
 * (POST, GET, download or upload), creating each manager only when the first task of its kind
 * arrives. excuteTask returns that manager's task id, and cancelTask uses the id's prefix to find
 * the manager again. onDestroy calls exit on every manager that was created.
 */
package lte.trunk.tapp.sdk.https;

import android.content.Context;
import android.text.TextUtils;

import lte.trunk.tapp.platform.https.HttpTaskManager;
import lte.trunk.tapp.sdk.https.task.HttpDownloadInfo;
import lte.trunk.tapp.sdk.https.task.HttpGetInfo;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpUploadInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class HttpTaskAdapter
{
    protected String TAG = "HTTP";

    private Context mContext;
    
    /**
     * Each manager stays null until the first task of its kind, so an adapter that only issues
     * GETs creates only mGetManager.
     */
    private HttpTaskManager mDownloadManager = null;
    private HttpTaskManager mUploadManager = null;
    private HttpTaskManager mPostManager = null;
    private HttpTaskManager mGetManager = null;
    
    public HttpTaskAdapter(Context context)
    {
        mContext = context;
    }
    
    /**
     * Only managers that were created are exited; the fields are not reset to null.
     */
    public void onDestroy()
    {
        if ( null != mUploadManager )
        {
            mUploadManager.exit();
        }
        if ( null != mDownloadManager )
        {
            mDownloadManager.exit();
        }
        if ( null != mPostManager )
        {
            mPostManager.exit();
        }
        if ( null != mGetManager )
        {
            mGetManager.exit();
        }
        MyLog.i(TAG, "HttpTaskAdapter onDestroy");
    }
    
    /**
     * Chooses the manager by id prefix: for example "GET_..." goes to mGetManager. An id with no
     * known prefix, or whose manager was never created, is ignored without any log beyond the
     * first line.
     */
    public void cancelTask(String taskid)
    {
        MyLog.i(TAG, "cancelTask taskid:" + taskid);
        if ( !TextUtils.isEmpty(taskid) )
        {
            if (taskid.startsWith("DOWNLOAD_") && mDownloadManager != null)
            {
                mDownloadManager.removeTask(taskid);
                return;
            }
            if (taskid.startsWith("GET_") && mGetManager != null)
            {
                mGetManager.removeTask(taskid);
                return;
            }
            if (taskid.startsWith("POST_") && mPostManager != null)
            {
                mPostManager.removeTask(taskid);
                return;
            }
            if (taskid.startsWith("UPLOAD_") && mUploadManager != null)
            {
                mUploadManager.removeTask(taskid);
                return;
            }
        }
    }
    
    /**
     * Returns the manager's task id, or null for a null request or listener, or for a request of
     * none of the four types; the first matching instanceof wins.
     */
    public String excuteTask(HttpRequestInfo info, IHttpListener listener)
    {

        String taskid = null;
        if ( null == info || null == listener)
        {
            return taskid;
        }
        
        if (info instanceof HttpPostInfo)
        {
            taskid = excutePostTask(info, listener);
        }
        else if (info instanceof HttpGetInfo)
        {
            taskid = excuteGetTask(info, listener);
        }
        else if (info instanceof HttpDownloadInfo)
        {
            taskid = excuteDownloadTask(info, listener);
        }
        else if (info instanceof HttpUploadInfo)
        {
            taskid = excuteUploadTask(info, listener);
        }
        else
        {
            MyLog.i(TAG, "info instanceof not find");
        }
        
        return taskid;
    }
    
    /**
     * Created here on first use; every later POST reuses the same manager.
     */
    private String excutePostTask(HttpRequestInfo info, IHttpListener listener)
    {
        MyLog.i(TAG, "excutePostTask");
        if (null == mPostManager)
        {
            MyLog.i(TAG, "excutePostTask init");
            mPostManager = new HttpTaskManager(mContext, 4, "HTTP Post");
        }
        return mPostManager.addTask(info, listener);
    }
    
    private String excuteGetTask(HttpRequestInfo info, IHttpListener listener)
    {
        MyLog.i(TAG, "excuteGetTask");
        if (null == mGetManager)
        {
            MyLog.i(TAG, "excuteGetTask init");
            mGetManager = new HttpTaskManager(mContext, 2, "HTTP Get");
        }
        return mGetManager.addTask(info, listener);
    }
    
    private String excuteUploadTask(HttpRequestInfo info, IHttpListener listener)
    {
        MyLog.i(TAG, "excuteUploadTask");
        if (null == mUploadManager)
        {
            MyLog.i(TAG, "excuteUploadTask init");
            mUploadManager = new HttpTaskManager(mContext, 4, "HTTP Upload");
        }
        return mUploadManager.addTask(info, listener);
    }
    
    private String excuteDownloadTask(HttpRequestInfo info, IHttpListener listener)
    {
        MyLog.i(TAG, "excuteDownloadTask");
        if (null == mDownloadManager)
        {
            MyLog.i(TAG, "excuteDownloadTask init");
            mDownloadManager = new HttpTaskManager(mContext, 4, "HTTP Download");
        }
        return mDownloadManager.addTask(info, listener);
    }
}
