/*
 * Runs HTTP tasks on a thread pool while keeping at most four of them running at once. addTask
 * builds a task through TaskFactory, appends it to a waiting queue and posts an ADD message. A
 * private Handler on its own HandlerThread handles ADD, CMP and STOP messages one at a time. ADD
 * moves the head of the queue into the running map and the pool. A finished task posts CMP, which
 * drops it from the running map and posts ADD again. removeTask deletes a waiting task directly or
 * posts STOP for a running one.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.log.MyLog;

/**网络任务池管理类
 */
public class HttpTaskManager
{
    /**
     * Replaced by the constructor's Tag argument, which is used for every log line and for the
     * name of the handler thread.
     */
    private String TAG = "HTTP";
    
    /************************线程池相关参数************************/
    
    /*添加Task实现类线程池的消息*/
    public static final int MSG_POOLTASK_ADD = 0;
    
    /* 通知该Task实现类结束的消息 */
    public static final int MSG_POOLTASK_CMP = 1;
    
    /* 停止该Task实现类 */
    public static final int MSG_POOLTASK_STOP = 2;
    
    /*************************************************************/
    
    private Handler mHandler;
    
    private Context mContext;
    
    private HandlerThread mHandlerThread;
    
    private ExecutorService pool;
    
    protected Map<String, HttpTask> taskList = null;
    
    /**
     * Maps task id to each task handed to the pool and not yet reported through CMP. The ADD case
     * keeps its size at four or less. Every access synchronizes on this map.
     */
    private Map<String, HttpTask> mRunningTaskList = null;
    
    /**
     * FIFO of created tasks waiting for a free running slot, guarded by its own monitor. Code that
     * needs both locks takes this one first and the running map second, as the ADD case does.
     */
    private LinkedList<HttpTask> mHttpTasksBufferList = null;
    
    public HttpTaskManager(Context context, int poolNumb, String Tag)
    {
        mContext = context;
        TAG = Tag;
        
        mRunningTaskList = new HashMap<String, HttpTask>();
        mHttpTasksBufferList = new LinkedList<HttpTask>();
        
        // A poolNumb of zero or less falls back to four threads. A larger value such as 8 gives
        // eight threads, yet the ADD case still starts no more than four tasks at once.
        pool = Executors.newFixedThreadPool(poolNumb <= 0 ? 4 : poolNumb);
        
        mHandlerThread = new HandlerThread("HandlerThread_" + TAG);
        mHandlerThread.start();
        // Binding the handler to the new thread's looper means queue promotion, completion and
        // stop requests are all handled in order on that one thread, not on caller or pool
        // threads.
        mHandler = new MessageHandler(mHandlerThread.getLooper());
        
        MyLog.d(TAG, "the Thread running~");
        
    }
    
    /**
     * 添加任务到线程池，并返回当前任务的任务id
     */
    public String addTask(HttpRequestInfo requestInfo, IHttpListener listener)
    {
        // A null request, a null listener or an empty URL rejects the call with null, and nothing
        // is queued.
        if (null == requestInfo || null == listener
            || TextUtils.isEmpty(requestInfo.getUrl()))
        {
            MyLog.e(TAG, "some input is null!");
            return null;
        }
        
        HttpTask httpTask =
            TaskFactory.createTask(requestInfo, listener,
                this.mHandler,
                this.mContext);
        
        // TaskFactory may yield no task, and then null is returned with nothing queued.
        if (null == httpTask)
        {
            return null;
        }
        
        String taskid = httpTask.getTaskID();
        MyLog.i(TAG, "new a " + TAG + " task add into buffer, taskid="
            + LogUtils.toSafeId(taskid));
        /*
         * 把创建好的任务放入等待队列
         */
        if (taskid != null)
        {
            // The duplicate check covers only the waiting queue. An id that matches a waiting task
            // returns that id without queuing a second copy or posting ADD. An id that is already
            // running is not checked here.
            synchronized (mHttpTasksBufferList)
            {
                /*当传入进来的taskid已经存在时，就不做任何处理直接返回 */
                for (HttpTask requestTaskItem : mHttpTasksBufferList)
                {
                    if (requestTaskItem.taskID.equals(taskid))
                    {
                        MyLog.w(TAG, "taskid is already exist, taskid="
                            + LogUtils.toSafeId(taskid));
                        return taskid;
                    }
                }
                mHttpTasksBufferList.addLast(httpTask);
                MyLog.d(TAG,
                    "mHttpTasksBufferList:" + mHttpTasksBufferList.toString());
            }
            // Each queued task posts exactly one ADD, and each ADD starts at most one task, so the
            // number of ADD messages keeps pace with the queue length.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_POOLTASK_ADD;
            mHandler.sendMessage(msg);
        }
        return taskid;
    }
    
    /*
     * 根据taskid查找到将要删除的任务，等待中的直接删除，运行中的通知停止
     */
    public boolean removeTask(String taskID)
    {
        if (taskID != null)
        {
            synchronized (mHttpTasksBufferList)
            {
                HttpTask existTask = null;
                // The scan keeps the last match. Only that one instance is removed, and it never
                // reaches the pool or the listener.
                for (HttpTask posttaskitem : mHttpTasksBufferList)
                {
                    if (posttaskitem.taskID.equals(taskID))
                    {
                        existTask = posttaskitem;
                    }
                }
                
                /* 当传入进来的taskid在等待队列里能找到就删除 */
                if (existTask != null)
                {
                    mHttpTasksBufferList.remove(existTask);
                    MyLog.i(TAG, "the task be canceled, taskid="
                        + LogUtils.toSafeId(taskID));
                    return true;
                }
            }
            
            // A task that is neither waiting nor running, such as one whose CMP has already been
            // handled, yields false.
            synchronized (mRunningTaskList)
            {
                if (!mRunningTaskList.containsKey(taskID))
                {
                    MyLog.w(TAG, "the task never existed or has posted , taskid="
                        + LogUtils.toSafeId(taskID));
                    return false;
                }
                else
                {
                    MyLog.w(TAG, "the remove task is running be cancel, taskid="
                        + LogUtils.toSafeId(taskID));
                    // The stop is delivered through the handler thread. The call returns true as
                    // soon as the message is sent, before the task has reacted.
                    Message msg = Message.obtain();
                    msg.what = MSG_POOLTASK_STOP;
                    msg.getData().putString("taskid", taskID);
                    mHandler.sendMessage(msg);
                    return true;
                }
            }
        }
        else
        {
            MyLog.w(TAG, "the taskid is null");
        }
        return false;
    }
    
    /**
     * Handles the three MSG_POOLTASK_* codes on the manager's HandlerThread, so those updates
     * never run concurrently with each other.
     */
    private class MessageHandler extends Handler
    {
        
        public MessageHandler(Looper looper)
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            String taskid;
            boolean isexit;
            switch (msg.what)
            {
                case MSG_POOLTASK_ADD:
                    // The locks are taken in queue-then-running order, so addTask and removeTask
                    // can't change either collection while a task is moved between them.
                    synchronized (mHttpTasksBufferList)
                    {
                        synchronized (mRunningTaskList)
                        {
                            /* 同时运行的任务数上限为4 */
                            if (mRunningTaskList.size() < 4
                                && mHttpTasksBufferList.size() > 0)
                            {
                                String addtaskid = mHttpTasksBufferList.getFirst().taskID;
                                HttpTask httpTask =
                                    mHttpTasksBufferList.getFirst();
                                mHttpTasksBufferList.removeFirst();
                                if (addtaskid != null && httpTask != null)
                                {
                                    MyLog.i(TAG, "the task will be run, taskid="
                                        + LogUtils.toSafeId(addtaskid));
                                    // The task is registered right after execute. Its CMP message
                                    // is queued on this same thread, so it can't be handled until
                                    // this case has finished, and the put always happens first.
                                    pool.execute(httpTask);
                                    mRunningTaskList.put(addtaskid, httpTask);
                                }
                                else
                                {
                                    MyLog.d(TAG,
                                        "the task buffer is null,all is running!");
                                }
                            }
                        }
                    }
                    break;
                case MSG_POOLTASK_CMP:
                    MyLog.i(TAG, "recevied MSG_TASK_CMP msg");
                    // A missing or unknown id matches no key, so nothing is removed and only a
                    // warning is logged.
                    taskid = msg.getData().getString("taskid");
                    isexit = false;
                    synchronized (mRunningTaskList)
                    {
                        for (String runtaskid : mRunningTaskList.keySet())
                        {
                            if (runtaskid.equals(taskid))
                            {
                                MyLog.d(TAG, "the task isDone, taskid="
                                    + LogUtils.toSafeId(runtaskid));
                                isexit = true;
                            }
                        }
                        if (isexit)
                        {
                            mRunningTaskList.remove(taskid);
                        }
                        else
                        {
                            MyLog.w(TAG, "the task not find which id = "
                                + LogUtils.toSafeId(taskid));
                        }
                        MyLog.d(TAG, "the running tasks is:"
                            + mRunningTaskList.size());
                    }
                    // A completion always posts ADD, even for an unknown id, so a waiting task can
                    // take the slot that was freed.
                    Message newmsg = mHandler.obtainMessage();
                    newmsg.what = MSG_POOLTASK_ADD;
                    mHandler.sendMessage(newmsg);
                    break;
                case MSG_POOLTASK_STOP:
                    MyLog.i(TAG, "recevied MSG_POOLTASK_STOP msg");
                    taskid = msg.getData().getString("taskid");
                    synchronized (mRunningTaskList)
                    {
                        // If the task's CMP was handled between removeTask and this message, the
                        // lookup finds nothing and the stop is skipped.
                        HttpTask runTask = mRunningTaskList.get(taskid);
                        if (runTask != null)
                        {
                            runTask.stopTask();
                        }
                    }
                    break;
                default:
                    MyLog.e(TAG, "recevied unknown msg:" + msg);
                    break;
            }
        }
        
    }
    
    /**
     * Quitting the looper drops messages not yet handled. After that, ADD, CMP and STOP are no
     * longer processed, so queued tasks are not promoted.
     */
    public void exit()
    {
        if(mHandlerThread != null)
        {
            mHandlerThread.getLooper().quit();
        }
    }
}
