/*
 * Runs file transfers over an injected HTTP executor, using the task database manager, task cache
 * and listener map inherited from BaseFileTransfer. startTransfer turns a task into an HTTP
 * request, submits it with one shared callback, and records the HTTP task id against the transfer
 * task id in two maps kept as inverses of each other. That callback translates HTTP ids back to
 * transfer ids, updates the database and cache on progress and completion, and forwards results to
 * the caller's listener. Single-task pause and resume act only on tasks whose transfer info
 * supports break-resume.
 */
package lte.trunk.tapp.sdk.filex.http;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.filex.BaseFileTransfer;
import lte.trunk.tapp.sdk.filex.IExTransferListenter;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.TransferInfo;
import lte.trunk.tapp.sdk.filex.TransferTaskInfo;
import lte.trunk.tapp.sdk.https.IHttpExcutor;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;

public class HttpFileTransfer extends BaseFileTransfer
{
    
    private IHttpExcutor httpExcutor;
    
    /**
     * Maps an HTTP executor task id to its transfer task id; fileTaskMap holds the same pairs the
     * other way round, and every put and remove in this class updates both maps.
     */
    private Map<String, String> httpTaskMap = new HashMap<String, String>();
    
    private Map<String, String> fileTaskMap = new HashMap<String, String>();
    
    /**
     * One callback object serves every submitted request and tells tasks apart only through
     * httpTaskMap. An id whose mapping was already removed, by cancelTransfer or by an earlier
     * result, is logged and otherwise ignored.
     */
    private IHttpListener listener = new IHttpListener.Stub()
    {
        
        @Override
        public void onResult(String taskid, HttpResponseInfo result)
            throws RemoteException
        {
            
            String transTaskId = httpTaskMap.get(taskid);
            MyLog.i("FileTransfer",
                "onResult  transTaskId= " + LogUtils.toSafeId(transTaskId)
                    + "   taskid= " + LogUtils.toSafeId(taskid));
            if (null != transTaskId)
            {
                // taskinfo may be null here; the database and listener handling below does not
                // depend on it.
                TransferTaskInfo taskinfo = loadTaskInfo(transTaskId);
                ITransferListener transListener = getListener(transTaskId);
                // On success the task is finished, so its database row, listener and cache entry
                // are all dropped. The listener was fetched beforehand, so it can still be told
                // the result below.
                if (HttpUtil.isSuccess(result))
                {
                    // 如果任务成功完成
                    MyLog
                        .i("FileTransfer", "file transfer succ!  deletetask form DB");
                    taskDBManager.deleteTask(transTaskId);
                    if (taskinfo != null)
                    {
                        listenerMap.remove(taskinfo.getTaskid());
                        taskCache.remove(taskinfo.getTaskid());
                    }
                }
                else
                {
                    // 如果任务未完成，更新任务数据库中的状态
                    MyLog.i("FileTransfer", "file transfer falt!  update DB");
                    TransferTaskInfo info =
                        taskDBManager.queryTask(transTaskId);
                    // A failed transfer changes status only when the database still holds the task
                    // at status 0, in which case it becomes status 3; a task at any other status,
                    // or one that is missing, is left as is.
                    if (info != null
                        && info.getStatus() == 0)
                    {
                        taskDBManager.updateTaskStatus(transTaskId,
                            3);
                    }
                }
                
                if (null != transListener)
                {
                    transListener.onResult(transTaskId, result);
                    MyLog.i("FileTransfer", "onResult  callback");
                }
            }
            
            // The mapping is removed after every result, success or failure, so a retry has to go
            // through startTransfer again to get a new HTTP id.
            String tranTaskId = httpTaskMap.remove(taskid);
            fileTaskMap.remove(tranTaskId);
        }
        
        @Override
        public void onProgress(String taskid, long transSize, long totalSize)
            throws RemoteException
        {
            
            String transTaskId = httpTaskMap.get(taskid);
            MyLog.i("FileTransfer",
                "onProgress  transTaskId= " + LogUtils.toSafeId(transTaskId)
                    + "   taskid= " + LogUtils.toSafeId(taskid));
            if (null != transTaskId)
            {
                TransferTaskInfo taskinfo = loadTaskInfo(transTaskId);
                // Without a task, no progress is stored or forwarded.
                if (null == taskinfo)
                {
                    MyLog.e("FileTransfer", "onProgress error,task is not find!");
                    return;
                }
                // 针对支持断点续传的文件
                if (taskinfo.getTransInfo().isSupportBreakResume())
                {
                    // 第一次设置文件大小
                    if (taskinfo.getTotalSize() == 0)
                    {
                        MyLog.i("FileTransfer", "taskid=" + LogUtils.toSafeId(taskid)
                            + "  totalSize=" + totalSize);
                        // Recorded once, on the first report while the stored total is still 0.
                        taskinfo.setTotalSize(totalSize);
                        taskDBManager.updateTaskTotalSize(transTaskId, totalSize);
                    }
                    // 设置已经发送大小
                    taskinfo.setCurrentSize(transSize);
                    // Kept both in the cached task and in the database, because HttpAdapter uses
                    // the current size as the download offset when the task is started again;
                    // tasks without break-resume support skip this bookkeeping.
                    taskDBManager.updateTaskCurSize(transTaskId, transSize);
                }
                
                ITransferListener transListener = getListener(transTaskId);
                if (null == transListener)
                {
                    MyLog
                        .e("FileTransfer", "onProgress error, TransferListener is not find!");
                    return;
                }
                
                if (transListener instanceof IExTransferListenter)
                {
                    // 说明要以byte为单位的回调
                    ((IExTransferListenter)transListener).onProgress(transTaskId,
                        transSize,
                        totalSize);
                }
                else
                {
                    // 以百分比为单位回调
                    int progress = (int)(100 * transSize / totalSize);
                    // For other listeners the byte count becomes a whole percentage, multiplied
                    // before dividing in long arithmetic: 250 of 1000 bytes gives 100 * 250 / 1000
                    // = 25, whereas dividing first would give 0.
                    transListener.onProgress(transTaskId, progress);
                }
            }
        }
        
    };
    
    /**
     * Description: <br>
     * 
     * @param context
     */
    public HttpFileTransfer(Context context, IHttpExcutor httpExcutor)
    {
        super(context);
        this.httpExcutor = httpExcutor;
        
    }
    
    /**
     * 构造方法
     * 
     * @param context 上下文
     * @param authority Content Provider的authority属性标识
     */
    public HttpFileTransfer(Context context, IHttpExcutor httpExcutor,
        String authority)
    {
        super(context, authority);
        this.httpExcutor = httpExcutor;
        
    }
    
    @Override
    protected boolean startTransfer(TransferTaskInfo taskinfo)
    {
        if (null == taskinfo)
        {
            return false;
        }
        HttpRequestInfo request = HttpAdapter.createRequest(taskinfo);
        // A null id means the executor did not take the request; the method then returns false
        // with neither map touched.
        String httpTaskId = httpExcutor.excuteTask(request, listener);
        if (null == httpTaskId)
        {
            return false;
        }
        httpTaskMap.put(httpTaskId, taskinfo.getTaskid());
        fileTaskMap.put(taskinfo.getTaskid(), httpTaskId);
        MyLog.i("FileTransfer",
            "add a http task httpTaskId=" + LogUtils.toSafeId(httpTaskId));
        return true;
    }
    
    @Override
    protected void cancelTransfer(String taskid)
    {
        // Only tasks started through startTransfer that have not yet finished have an entry.
        // Removing both directions makes any callback still arriving for that HTTP id a no-op.
        if (fileTaskMap.containsKey(taskid))
        {
            String httpTaskId = fileTaskMap.get(taskid);
            httpExcutor.cancelTask(httpTaskId);
            fileTaskMap.remove(taskid);
            httpTaskMap.remove(httpTaskId);
            MyLog.i("FileTransfer",
                "Cancel a file transfer task, taskid = "
                    + LogUtils.toSafeId(taskid));
        }
    }
    
    @Override
    public void pause(String taskid)
    {
        MyLog.i("FileTransfer", " pause a task = " + LogUtils.toSafeId(taskid));
        TransferTaskInfo task = loadTaskInfo(taskid);
        if (null == task)
        {
            return;
        }
        
        // Tasks without break-resume support are not paused at all; only a warning is logged.
        if (task.getTransInfo().isSupportBreakResume())
        {
            super.pause(taskid);
        }
        else
        {
            MyLog.w("FileTransfer",
                "pause transfer task fail, dose not support for upload task");
        }
    }
    
    @Override
    public void resume(final String taskid, final ITransferListener listener)
    {
        MyLog.i("FileTransfer", " resume a task = " + LogUtils.toSafeId(taskid));
        TransferTaskInfo task = loadTaskInfo(taskid);
        if (null == task)
        {
            // An unknown task id is answered with a response carrying status code "417", delivered
            // on a separate thread instead of on the caller's thread.
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    HttpResponseInfo info = new HttpResponseInfo();
                    info.setStatusCode("417");
                    listener.onResult(taskid, info);
                }
            }).start();
            return;
        }
        
        if (task.getTransInfo().isSupportBreakResume())
        {
            super.resume(taskid, listener);
        }
        else
        {
            MyLog.w("FileTransfer",
                "resume transfer task fail, isn't support for upload task");
        }
    }
    
    /**
     * 恢复传输
     * 
     * @param task 任务缓存
     * @param listener 监听器
     */
    public void resume(TransferTaskInfo task, ITransferListener listener)
    {
        if (null == task || null == listener)
        {
            return;
        }
        String taskid = task.getTaskid();
        // An existing cache entry for the id wins over the passed task; the passed task is cached
        // only when no entry is present.
        if (!taskCache.containsKey(taskid))
        {
            taskCache.put(taskid, task);
        }
        if (task.getTransInfo().isSupportBreakResume())
        {
            super.resume(taskid, listener);
        }
        else
        {
            MyLog.w("FileTransfer",
                "resume transfer task fail, isn't support for upload task");
        }
    }
    
    @Override
    public void cancelAll(String tag)
    {
        MyLog.i("FileTransfer", " cancelAll  tag = " + tag);
        if (!TextUtils.isEmpty(tag))
        {
            // Removes every trace of each task with the tag: the running HTTP request, its
            // listener, its cache entry and its database row, and it also calls delTrashFiles on
            // it. An empty tag does nothing.
            List<TransferTaskInfo> uploadList =
                taskDBManager.queryAllTaskByTag(tag);
            if (null == uploadList)
            {
                MyLog.i("FileTransfer", "No task to delete");
                return;
            }
            for (TransferTaskInfo info : uploadList)
            {
                cancelTransfer(info.getTaskid());
                listenerMap.remove(info.getTaskid());
                taskCache.remove(info.getTaskid());
                taskDBManager.deleteTask(info.getTaskid());
                delTrashFiles(info);
                MyLog.i("FileTransfer",
                    " delete a task  id = " + LogUtils.toSafeId(info.getTaskid()));
            }
            
        }
        
    }
    
    @Override
    public void cancelDefaultAll(String tag)
    {
        MyLog.i("FileTransfer", " cancelAll  tag = " + tag);
        if (!TextUtils.isEmpty(tag))
        {
            // Same removal as cancelAll, but the tasks come from queryDefaultAllTask with 0 as its
            // second argument instead of from queryAllTaskByTag.
            List<TransferTaskInfo> uploadList = taskDBManager.queryDefaultAllTask(tag, 0);
            if (null == uploadList)
            {
                MyLog.i("FileTransfer", "No task to delete");
                return;
            }
            for (TransferTaskInfo info : uploadList)
            {
                cancelTransfer(info.getTaskid());
                listenerMap.remove(info.getTaskid());
                taskCache.remove(info.getTaskid());
                taskDBManager.deleteTask(info.getTaskid());
                delTrashFiles(info);
                MyLog.i("FileTransfer", " delete a task  id = " +
                        LogUtils.toSafeId(info.getTaskid()));
            }
            
        }
        
    }
    
    @Override
    public void pauseAll(String tag)
    {
        MyLog.i("FileTransfer", " pauseAll  tag = " + tag);
        if (!TextUtils.isEmpty(tag))
        {
            // Pausing stops the HTTP request and drops the listener, but keeps the cache entry and
            // database row; only tasks at status 0 are moved to status 1. This applies to every
            // task with the tag, without the break-resume check that pause(taskid) makes.
            List<TransferTaskInfo> uploadList =
                taskDBManager.queryAllTaskByTag(tag);
            if (null == uploadList)
            {
                MyLog.i("FileTransfer", "No task to pause.");
                return;
            }
            for (TransferTaskInfo info : uploadList)
            {
                cancelTransfer(info.getTaskid());
                listenerMap.remove(info.getTaskid());
                if (info.getStatus() == 0)
                {
                    taskDBManager.updateTaskStatus(info.getTaskid(),
                        1);
                    MyLog.i("FileTransfer",
                        " update a task  on pause id = "
                            + LogUtils.toSafeId(info.getTaskid()));
                }
            }
            
        }
        
    }
    
    @Override
    public void pauseDefaultAll(String tag)
    {
        MyLog.i("FileTransfer", " pauseAll  tag = " + tag);
        if (!TextUtils.isEmpty(tag))
        {
            // Same as pauseAll, over the task list from queryDefaultAllTask with 0 as its second
            // argument.
            List<TransferTaskInfo> uploadList = taskDBManager.queryDefaultAllTask(tag, 0);
            if (null == uploadList)
            {
                MyLog.i("FileTransfer", "No task to pause.");
                return;
            }
            for (TransferTaskInfo info : uploadList)
            {
                cancelTransfer(info.getTaskid());
                listenerMap.remove(info.getTaskid());
                if (info.getStatus() == 0)
                {
                    taskDBManager.updateTaskStatus(info.getTaskid(),
                            1);
                    MyLog.i("FileTransfer",
                            " update a task  on pause id = "
                                    + LogUtils.toSafeId(info.getTaskid()));
                }
            }
            
        }
    }
    
    /**
     * 恢复挂起的文件传输任务，如果原来没有挂起的任务，则恢复失败。此类接口支持文件断点续传。
     * 
     * @param taskid 任务id
     * @param info 任务内容
     * @param listener 监听器
     */
    @Override
    public void resume(final String taskid, TransferInfo info,
        final ITransferListener listener)
    {
        MyLog.i("FileTransfer", " resume a task = " + LogUtils.toSafeId(taskid));
        // The lookup takes the passed TransferInfo as well as the id. A null result is reported
        // through the listener with status "417" on a separate thread, as in resume(taskid,
        // listener).
        TransferTaskInfo task = loadTaskInfo(taskid, info);
        if (null == task)
        {
            MyLog.w("FileTransfer", "resume transfer task fail, no paused task");
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    HttpResponseInfo rspInfo = new HttpResponseInfo();
                    rspInfo.setStatusCode("417");
                    listener.onResult(taskid, rspInfo);
                }
            }).start();
            
            return;
        }
        
        if (task.getTransInfo().isSupportBreakResume())
        {
            // Unlike the other resume overloads, this one starts the HTTP request directly instead
            // of calling the base resume. The listener is registered and the status set to 0 only
            // after startTransfer succeeds, so a failed start leaves the listener map and the
            // database untouched.
            if (startTransfer(task))
            {
                listenerMap.put(taskid, listener);
                taskDBManager.updateTaskStatus(taskid,
                    0);
                MyLog.i("FileTransfer", "resume transfer a task taskid="
                    + LogUtils.toSafeId(taskid));
            }
            else
            {
                MyLog.e("FileTransfer", "resume transfer error taskid="
                    + LogUtils.toSafeId(taskid));
            }
        }
        else
        {
            MyLog.w("FileTransfer",
                "resume transfer task fail, isn't support for upload task");
        }
    }
    
    /**
     * 设置文件请求地址
     * 
     * @param taskid 上传任务的ID标识
     * @param serverUrl 任务请求服务器地址新的服务器端ip地址
     * @return 设置是否成功
     */
    @Override
    public boolean updateTaskServerUrl(String taskid, String serverUrl)
    {
        MyLog.i("FileTransfer", "HttpFileTransfer updateTaskServerUrl enter");
        if (TextUtils.isEmpty(taskid) || TextUtils.isEmpty(serverUrl))
        {
            MyLog.i("FileTransfer", "taskid || serverUrl is null");
            return false;
        }
        // The cached copy still carries the old URL, so it is dropped first; the return value is
        // whatever the database update reports.
        taskCache.remove(taskid);
        return taskDBManager.updateTaskServerUrl(taskid, serverUrl);
    }
    
    @Override
    public void onDestory()
    {
        super.onDestory();
        // After the base cleanup, both id maps are emptied, so callbacks from requests still
        // running afterwards find no transfer task and are ignored.
        if (null != httpTaskMap)
        {
            httpTaskMap.clear();
        }
        if (null != fileTaskMap)
        {
            fileTaskMap.clear();
        }
    }
    
}
