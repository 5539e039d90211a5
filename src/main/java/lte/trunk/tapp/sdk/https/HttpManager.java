/*
 * Provides one process-wide entry point for running and cancelling HTTP tasks. It checks each
 * request before handing it to an HttpTaskAdapter, which does the actual work and returns the task
 * IDs.
 */
package lte.trunk.tapp.sdk.https;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Http服务管理器
 * */
public class HttpManager implements IHttpExcutor
{
    public static final String TAG = "HTTP";
    
    public static final String SVC_NAME = "http";
    
    public static final String HTTP_SUCC_CODE = "200";
    
    public static final String SESSION_KEY = "set-cookie";
    
    /**
     * Holds the application context, or stays null when the first caller passed null.
     */
    private Context mContext;
    
    private HttpTaskAdapter httpAdapter;
    
    private static volatile HttpManager instance;
    
    private HttpManager(Context context)
    {
        if (null != context)
        {
            mContext = context.getApplicationContext();
        }
        // The adapter receives the context exactly as passed, not the application context.
        httpAdapter = new HttpTaskAdapter(context);
    }
    
    /**
     * 
     * @param context
     *            Android APP环境上下文
     * @return HttpManager对象
     * 
     */
    public static HttpManager getDefault(Context context)
    {
        // The volatile field lets this unsynchronized first check see a fully built instance, and
        // the second check inside the lock stops two threads from both constructing one. Only the
        // first call's context is used; contexts passed on later calls are ignored.
        if (null == instance)
        {
            synchronized (HttpManager.class)
            {
                if (null == instance)
                {
                    instance = new HttpManager(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 执行HTTP任务
     * @param request Http请求信息
     * @param listener Http响应
     * @return Http任务ID 请求任务ID
     */
    @Override
    public String excuteTask(HttpRequestInfo request, IHttpListener listener)
    {
        if (null == request || null == listener)
        {
            MyLog.i(TAG, "excuteTask: request or listener is null");
            return null;
        }
        else if (TextUtils.isEmpty(request.getUrl()))
        {
            MyLog.i(TAG, "excuteTask: url is null");
            return null;
        }
        else
        {
            // The URL must survive LogUtils.checkcodeURL and then parse as a java.net.URI. Any
            // exception here rejects the task with null, the same result as a null request or
            // listener or an empty URL.
            try
            {
                URI.create(LogUtils.checkcodeURL(request.getUrl()));
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "url is illegal:" + LogUtils.toSafeException(e));
                return null;
            }
            
        }
        
        // Whatever the adapter returns, including null, is passed back unchanged as the task ID.
        return httpAdapter.excuteTask(request, listener);
    }
    
    /**
     * 取消HTTP任务
     * @param taskid HTTP任务ID
     */
    @Override
    public void cancelTask(String taskid)
    {
        // A null or empty ID is ignored without reaching the adapter.
        if (TextUtils.isEmpty(taskid))
        {
            MyLog.i(TAG, "cancelTask: taskid is null");
            return;
        }
        MyLog.i(TAG, "enter cancelTask");
        httpAdapter.cancelTask(taskid);
        
    }
}
