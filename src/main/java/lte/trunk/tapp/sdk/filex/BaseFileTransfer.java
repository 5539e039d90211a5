/*
 * Runs file transfer tasks and keeps each one in three places: a listener map, an in-memory task
 * cache, and database rows through TransferTaskDBManager. Subclasses do the actual transfer by
 * implementing startTransfer and cancelTransfer. start builds a task with status 0 and, only if
 * startTransfer succeeds, registers its listener, caches it and saves it to the database. resume,
 * pause and cancel look a task up through loadTaskInfo, which checks the cache before the
 * database. The query methods read the database directly, and onDestory clears only the two maps.
 */
package lte.trunk.tapp.sdk.filex;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.log.MyLog;

public abstract class BaseFileTransfer implements IFileTransfer
{
    /**
     * Keyed by task id. start and resume add an entry only when startTransfer succeeds, and pause
     * and cancel remove it, so a paused task has no listener until it is resumed.
     */
    protected Map<String, ITransferListener> listenerMap =
            new HashMap<String, ITransferListener>();

    public final static String TAG = "FileTransfer";

    /**
     * Filled by start and by loadTaskInfo on a database hit. Only cancel and onDestory remove
     * entries, so a paused task stays cached with status 1.
     */
    protected Map<String, TransferTaskInfo> taskCache =
            new HashMap<String, TransferTaskInfo>();

    protected Context context;

    protected TransferTaskDBManager taskDBManager;

    public BaseFileTransfer(Context context)
    {
        this.context = context;
        taskDBManager = new TransferTaskDBManager(context);
    }

    public BaseFileTransfer(Context context, String authority)
    {
        this.context = context;
        taskDBManager = new TransferTaskDBManager(context, authority);
    }

    /**
     * Returns null for an unknown id and for a task that is paused, cancelled or not started yet.
     */
    protected ITransferListener getListener(String taskid)
    {
        return listenerMap.get(taskid);
    }

    protected abstract void cancelTransfer(String taskid);

    protected abstract boolean startTransfer(TransferTaskInfo taskinfo);

    /**
     * load taskInfo
     * 
     * @param taskid taskid
     * @return TransferTaskInfo  TransferTaskInfo
     */
    protected TransferTaskInfo loadTaskInfo(String taskid)
    {
        // 针对空指针的场景，这里增加判空处理
        if (TextUtils.isEmpty(taskid)) {
            return null;
        }
        
        TransferTaskInfo taskinfo = taskCache.get(taskid);
        if (taskinfo != null) {
            return taskinfo;
        }
        // 如果缓存为null，则去数据库查询一次,并返回整个结果集
        taskinfo = taskDBManager.queryTask(taskid);
        if (taskinfo != null) {
            
            // The entry is keyed by the id stored in the database row, not by the argument.
            taskCache.put(taskinfo.getTaskid(), taskinfo);
            
            return taskinfo;
        }
        MyLog.i(TAG, "loadTaskInfo==null");
        return null;
    }
    
    /**
     * load taskInfo
     * 
     * @param taskid taskid
     * @return TransferTaskInfo  TransferTaskInfo
     */
    protected TransferTaskInfo loadTaskInfo(String taskid, TransferInfo info)
    {
        // This overload has no empty check, so a null or empty id still goes to the cache and then
        // to the database.
        TransferTaskInfo taskinfo = taskCache.get(taskid);
        if (taskinfo != null) {
            return taskinfo;
        }
        // 如果缓存为null，则去数据库查询一次,并返回整个结果集
        taskinfo = taskDBManager.queryTask(taskid);
        if (taskinfo != null) {
            
            taskCache.put(taskinfo.getTaskid(), taskinfo);
            
            // The given info replaces the stored one only when the task comes from the database.
            // On a cache hit the cached task keeps its own info and the argument is ignored.
            taskinfo.setTransInfo(info);
            return taskinfo;
        }
        MyLog.i(TAG, "loadTaskInfo==null");
        return null;
    }

    // /**
    // * start transfer function
    // * by calling this method to start transfer task which run in background.
    // * @param info <type>transfer task information.</type>
    // * @param l <type>transfer listener.</type>
    // * @return String <type>Task ID.</type>
    // */
    @Override
    public String start(TransferInfo info, ITransferListener l)
    {
        // 这里增加空指针处理
        if (info == null || l == null) {
            return null;
        }
        
        TransferTaskInfo taskinfo = new TransferTaskInfo(info);
        taskinfo.setStatus(0);
        // startTransfer runs before the listener is registered, so a getListener call for this id
        // made inside startTransfer returns null.
        if (startTransfer(taskinfo)) {
            listenerMap.put(taskinfo.getTaskid(), l);
            taskCache.put(taskinfo.getTaskid(), taskinfo);
        
            // The task is saved only after a successful start. If the start fails, null is
            // returned and nothing is kept in memory or in the database.
            taskDBManager.addTask(taskinfo);
            return taskinfo.getTaskid();
        }
        return null;
    }

    // /**
    // * resume task,if data not finish,it can continue to transfer
    // * @param taskid task id
    // * @param l transfer listener
    // * @return void no value to return
    // */
    @Override
    public void resume(String taskid, ITransferListener l)
    {
        if (TextUtils.isEmpty(taskid)) {
            return;
        }
        
        if (l == null) {
            return;
        }
        TransferTaskInfo taskinfo =
                loadTaskInfo(taskid);
        if (taskinfo == null) {
            MyLog.e(TAG, "resume transfer error,unknow taskid " + LogUtils.toSafeId(taskid));
            return;
        }
        if (startTransfer(taskinfo)) {
                listenerMap.put(taskinfo.getTaskid(), l);
                // Only the database status is set back to 0 here. The in-memory taskinfo keeps
                // whatever status it already had.
                taskDBManager.updateTaskStatus(taskinfo.getTaskid(),
                        0);
                MyLog.i(TAG, "resume transfer a task taskid=" + LogUtils.toSafeId(taskid));
            } else {
                MyLog.e(TAG, "resume transfer error for taskid=" +
                    LogUtils.toSafeId(taskinfo.getTaskid()));
        }

    }

    @Override
    public void pause(String taskid)
    {
        // 空指针处理，增加如果为空返回
        if (TextUtils.isEmpty(taskid)) {
            return;
        }
        
        TransferTaskInfo taskinfo = loadTaskInfo(taskid);
        if (taskinfo == null) {
            MyLog.e(TAG, "pause transfer error,unknow taskid " + LogUtils.toSafeId(taskid));
            return;
        }

        // After the listener is removed, later getListener calls for this id return null until
        // resume registers a new listener.
        cancelTransfer(taskid);
        taskinfo.setStatus(1);
        listenerMap.remove(taskid);

        // Both the cached object and the database row now have status 1. The cache entry stays, so
        // a later resume finds the task without a database query.
        taskDBManager.updateTaskStatus(taskid, taskinfo.getStatus());
    }

    // /**
    // * cancel transfer which can finish task.
    // * @param taskid <type></type>
    // */
    @Override
    public void cancel(String taskid)
    {
        // 空指针处理，如果为空指针，那么直接返回
        if (TextUtils.isEmpty(taskid)) {
            return;
        }
        
        TransferTaskInfo taskinfo = loadTaskInfo(taskid);
        if (taskinfo == null) {
            MyLog.e(TAG, "cancel transfer error,unknow taskid " + LogUtils.toSafeId(taskid));
            return;
        }

        cancelTransfer(taskid);
        delTrashFiles(taskinfo);
        listenerMap.remove(taskid);
        taskCache.remove(taskid);

        // After this the id is unknown to loadTaskInfo, so a second cancel only logs an error and
        // returns.
        taskDBManager.deleteTask(taskid);
    }

    /**
     * delete trash files including download and upload
     *
     * @param taskinfo param
     * @return void no value to return
     */
    protected void delTrashFiles(TransferTaskInfo taskinfo)
    {
        // get MyFilePath
        String myFilePath = taskinfo.getTransInfo().getLocalPath();

        // if task info is upload type,do not need delete file,only change task
        // status to cancel
        if (!taskinfo.getTransInfo().isSupportBreakResume()){
            MyLog.w(TAG, "DelTrashFiles dose not support for upload task");
            return;
        }

        if (!TextUtils.isEmpty(myFilePath)) {
            FileUtility.delFiles(myFilePath);
        }
    }
    @Override
    public TransferTaskInfo queryTask(String taskid)
    {
        // Reads straight from the database, so it neither uses nor fills taskCache.
        return taskDBManager.queryTask(taskid);
    }

    @Override
    public List<TransferTaskInfo> queryDefaultUploadTasks(String tag)
    {
        // The four query methods differ only in default versus user queries and in the type
        // constant passed, DOWNLOAD (0) or UPLOAD (1).
        return taskDBManager.queryDefaultAllTask(tag,
                TransferInfo.UPLOAD);
    }

    @Override
    public List<TransferTaskInfo> queryDefaultDownloadTasks(String tag)
    {
        return taskDBManager.queryDefaultAllTask(tag,
                TransferInfo.DOWNLOAD);
    }

    @Override
    public List<TransferTaskInfo> queryUserUploadTasks(String tag)
    {
        return taskDBManager.queryUserAllTask(tag,
                TransferInfo.UPLOAD);
    }

    @Override
    public List<TransferTaskInfo> queryUserDownloadTasks(String tag)
    {
        return taskDBManager.queryUserAllTask(tag,
                TransferInfo.DOWNLOAD);
    }

    /**
     * Only in-memory state is cleared. Database rows remain, so loadTaskInfo can load them again
     * later, but without listeners.
     */
    public void onDestory()
    {
        MyLog.i(TAG, "onDestory");
        
        if (listenerMap != null) {
            listenerMap.clear();
        }
        
        if (taskCache != null) {
            taskCache.clear();
        }
    }

}
