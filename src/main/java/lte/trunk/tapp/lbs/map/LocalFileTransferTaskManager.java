/*
 * Queues file transfer tasks and runs them on a fixed thread pool, admitting them one at a time
 * from a dedicated handler thread. addTask appends a task to a FIFO pending list and posts
 * MSG_POOLTASK_ADD, and the handler moves the head of that list into the running map and the pool
 * while fewer than DEFAULT_POOL_SIZE tasks run. A MSG_POOLTASK_CMP message carrying a "taskid"
 * removes that entry from the running map and posts another ADD, so the next pending task can
 * start. removeTask drops a pending task directly or posts MSG_POOLTASK_STOP for a running one.
 * Callers and the handler thread share both collections, and each is guarded by locking on the
 * collection object itself.
 */
package lte.trunk.tapp.lbs.map;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.filex.IExTransferListenter;
import lte.trunk.tapp.sdk.log.MyLog;

public class LocalFileTransferTaskManager
{
    private final String TAG = "LocalFileTransferTaskManager";
    
    /**
     * Message codes handled by MessageHandler. CMP and STOP messages carry the task id under the
     * "taskid" key of their data bundle.
     */
    public static final int MSG_POOLTASK_ADD = 0;
    
    public static final int MSG_POOLTASK_CMP = 1;
    
    public static final int MSG_POOLTASK_STOP = 2;
    
    /**
     * Fallback thread count when the constructor gets a non-positive size. The handler also uses
     * this value, not the constructor size, as its cap on running tasks.
     */
    public static final int DEFAULT_POOL_SIZE = 5;
    
    private ExecutorService pool;
    
    /**
     * Tasks handed to the pool, keyed by task id. Entries are removed only when a CMP message is
     * handled, so a stopped task stays here until that message arrives.
     */
    private Map<String, FileTransferTask> mRunningTaskList = null;
    
    /**
     * FIFO of tasks waiting for a pool slot. addTask appends at the tail and the handler takes
     * from the head.
     */
    private LinkedList<FileTransferTask> mPendingTasksBufferList = null;
    
    private Handler mHandler;
    
    private HandlerThread mHandlerThread;
    
    private Context mContext;
    
    /**
     * Builds the collections and the pool, then starts the handler thread before creating the
     * handler, because getLooper needs a started thread to return its looper. A size of 0 or -3
     * gives a pool of 5 threads, and 8 gives 8.
     */
    public LocalFileTransferTaskManager(Context ctx, int eachSize)
    {
        mContext = ctx;
        mRunningTaskList = new HashMap<String, FileTransferTask>();
        mPendingTasksBufferList = new LinkedList<FileTransferTask>();
        pool = Executors.newFixedThreadPool(eachSize <= 0 ? DEFAULT_POOL_SIZE : eachSize);
        mHandlerThread = new HandlerThread("HandlerThread_LocalFileTransferTaskManager");
        mHandlerThread.start();
        mHandler = new MessageHandler(mHandlerThread.getLooper());
        MyLog.d(TAG, "the Thread running~");
    }
    
    /**
     * handler msg class
     *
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
            // All cases run one after another on the handler thread, so admission decisions never
            // overlap. Callers on other threads still touch the collections, so each case takes
            // the locks.
            switch (msg.what)
            {
                case MSG_POOLTASK_ADD:
                    // Locks the pending list before the running map. removeTask takes these two
                    // locks one after the other and never nested, so this order cannot deadlock
                    // against it.
                    synchronized (mPendingTasksBufferList)
                    {
                        synchronized (mRunningTaskList)
                        {
                            // At most one task is admitted per ADD message. For example, with 5
                            // tasks running the head stays queued until a CMP message frees a slot
                            // and posts a new ADD.
                            if (mRunningTaskList.size() < DEFAULT_POOL_SIZE
                                && mPendingTasksBufferList.size() > 0)
                            {
                                String addtaskid = mPendingTasksBufferList.getFirst().getTaskID();
                                FileTransferTask httpTask = mPendingTasksBufferList.getFirst();
                                mPendingTasksBufferList.removeFirst();
                                if (addtaskid == null || httpTask == null)
                                {
                                    MyLog.d(TAG, "the task buffer is null,all is running!");
                                    
                                }
                                else
                                {
                                    MyLog.i(TAG,
                                        "the task will be run, taskid=" + Utils.toSafeText(addtaskid));
                                    // The task is submitted and recorded under the running-map
                                    // lock. Because a CMP message is handled later on this same
                                    // thread, it finds the entry already present.
                                    pool.execute(httpTask);
                                    mRunningTaskList.put(addtaskid, httpTask);
                                }
                            }
                            
                        }
                    }
                    break;
                
                case MSG_POOLTASK_CMP:
                    MyLog.i(TAG, "recevied MSG_TASK_CMP msg");
                    
                    // The id is read from the message's data bundle, the same key removeTask uses
                    // when it builds STOP messages.
                    String cmptaskid = msg.getData().getString("taskid");
                    boolean isexit = false;
                    synchronized (mRunningTaskList)
                    {
                        Set<String> task = mRunningTaskList.keySet();
                        // Scans every key and calls equals on the stored key. Keys are never null,
                        // so a null cmptaskid matches nothing and takes the not-found branch.
                        for (String taskid : task)
                        {
                            if (taskid.equals(cmptaskid))
                            {
                                MyLog.d(TAG, "the task isDone, taskid=" + Utils.toSafeText(taskid));
                                isexit = true;
                            }
                        }
                        if (isexit)
                        {
                            mRunningTaskList.remove(cmptaskid);
                        }
                        else
                        {
                            MyLog.w(TAG, "the task not find which id = " + Utils.toSafeText(cmptaskid));
                            
                        }
                        MyLog.d(TAG, "the running tasks is:" + mRunningTaskList.size());
                    }
                    // A fresh ADD is posted even when the id was unknown, so a queued task still
                    // gets a chance to start.
                    Message newmsg = mHandler.obtainMessage();
                    newmsg.what = MSG_POOLTASK_ADD;
                    mHandler.sendMessage(newmsg);
                    break;
                
                case MSG_POOLTASK_STOP:
                    MyLog.i(TAG, "recevied MSG_POOLTASK_STOP msg");
                    String ntaskid = msg.getData().getString("taskid");
                    synchronized (mRunningTaskList)
                    {
                        // Calls stop on the task but leaves its entry in the map, so the slot is
                        // released only by a later CMP message for that id. If the id is no longer
                        // running, nothing happens.
                        FileTransferTask runTask = mRunningTaskList.get(ntaskid);
                        if (runTask != null)
                        {
                            runTask.stop();
                        }
                    }
                    break;
                
                // 未知消息
                default:
                    MyLog.e(TAG, "recevied unknown msg:" + msg);
                    break;
            }
        }
    }
    	
    /**
     * add a transfer task into the pending buffer
     * @param localFileTransferInfo transfer info
     * @param listener callback
     * @return task id, or null if the input is invalid
     */
    public String addTask(LocalFileTransferInfo localFileTransferInfo, IExTransferListenter listener)
    {
        // Rejects null info or an empty server URL before any task is built, and returns null.
        if (localFileTransferInfo == null || TextUtils.isEmpty(localFileTransferInfo.getServerUrl()) )
        {
            MyLog.e(TAG, "some input is null!");
            return null;
        }

        // The task receives this manager's handler, and its id comes from the task object itself.
        FileTransferTask fileTransferTask = new FileTransferTask(this.mContext,localFileTransferInfo,listener,mHandler);
        String taskid = fileTransferTask.getTaskID();
        MyLog.i(TAG, "new a LocalFileTransferTaskManager task add into buffer, taskid=" + Utils.toSafeText(taskid));
        
        // add in task buffer
        if (taskid != null)
        {
            synchronized (mPendingTasksBufferList)
            {
                // The duplicate check covers only the pending list. An id that is already pending
                // returns that id without adding a second copy, while an id that is already
                // running is queued again.
                for (FileTransferTask requestTaskItem : mPendingTasksBufferList)
                {
                    if (requestTaskItem.getTaskID().equals(taskid))
                    {
                        MyLog.w(TAG, "taskid is already exist, taskid=" + Utils.toSafeText(taskid));
                        return taskid;
                    }
                }
                mPendingTasksBufferList.addLast(fileTransferTask);
                MyLog.d(TAG, "mPendingTasksBufferList:"+mPendingTasksBufferList.toString());
            }
            // start one task
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_POOLTASK_ADD;
            mHandler.sendMessage(msg);
        }
        
        return taskid;
    }
    
    /**
     * remove the map task
     * @param taskID task id which need to remove
     * @return result
     */
    public boolean removeTask(String taskID)
    {
        if (taskID == null)
        {
            MyLog.w(TAG, "the taskid is null");
            return false;
        }
        
        // find in the waiting queue
        synchronized (mPendingTasksBufferList)
        {
            FileTransferTask existTask = null;
            // Scans the whole list, so if several entries share the id, only the last match is
            // removed.
            for (FileTransferTask posttaskitem : mPendingTasksBufferList)
            {
                if (posttaskitem.getTaskID().equals(taskID))
                {
                    existTask = posttaskitem;
                }
            }
            if (existTask != null)
            {
                mPendingTasksBufferList.remove(existTask);
                MyLog.i(TAG, "the task be canceled, taskid=" + Utils.toSafeText(taskID));
                return true;
            }
        }
        
        // find in the running queue
        synchronized (mRunningTaskList)
        {
            // An id found in neither collection returns false. A running id returns true once the
            // STOP message is posted, before the task has actually stopped.
            if (!(mRunningTaskList.containsKey(taskID)))
            {
                MyLog.w(TAG, "the task never existed or has posted , taskid=" + Utils.toSafeText(taskID));
                return false;
            }
            MyLog.w(TAG, "the remove task is running be cancel, taskid=" + Utils.toSafeText(taskID));
            // stop the running task
            Message msg = Message.obtain();
            msg.what = MSG_POOLTASK_STOP;
            msg.getData().putString("taskid", taskID);
            mHandler.sendMessage(msg);
            return true;
        }
    }

    /**
     * Quits the handler thread's looper, after which ADD, CMP and STOP messages are no longer
     * processed, so pending tasks are not admitted anymore. This method does not touch the thread
     * pool.
     */
    public void exit()
    {
        if (null != mHandlerThread)
        {
            // 释放HandlerThread对象
            mHandlerThread.getLooper().quit();
        }
    }
    
}
