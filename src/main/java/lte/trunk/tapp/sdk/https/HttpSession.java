/*
 * Sends HTTP requests through HttpManager so that they share one server session. excuteTask stores
 * each request under a random session-local id; if no session id is held yet, a registration
 * request from createRegistRequest is sent first. Changes to the queue run as messages on
 * SessionHandler, which is bound to the looper of the thread that built the session. When the
 * registration reply arrives, onRegistRespons turns it into a session id, and then every queued
 * task is either dispatched or failed with a null result. Dispatched tasks are recorded in
 * taskIdMap so that httpListener callbacks can be routed back, and replies that isNeedRegist flags
 * cause a resend or a fresh registration.
 */
package lte.trunk.tapp.sdk.https;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;

public abstract class HttpSession implements IHttpExcutor
{
    /**
     * After registration, sessionId is compared with TOKEN_OVERDUE, and before it is attached to
     * requests it is compared with NO_SESSION_ID, so these strings act as states rather than real
     * ids.
     */
    public static final String SESSION_ID_OVERDUE = "SESSION_ID_OVERDUE";
    public static final String TOKEN_OVERDUE = "TOKEN_OVERDUE";
    public static final String STATE_OK = "STATE_OK";
    public static final String NO_SESSION_ID = "NO_SESSION_ID";
    private static final String TAG = "HTTP";
    /**
     * Shared manager from HttpManager.getDefault; the ids it returns are the "remote" ids used as
     * keys in taskIdMap.
     */
    private HttpManager httpManager;
    /**
     * SessionHandler instance; every change to taskList that is posted as a message runs on its
     * thread, one message at a time.
     */
    private Handler handler;
    private Context context;
    //任务列表，key为任务在此session中的唯一id
    private ConcurrentHashMap<String, SessionTask> taskList = new ConcurrentHashMap<String, SessionTask>();
    //任务发送表，key为httpmanager用的任务id，value为任务在此session中的唯一id
    private Map<String, String> taskIdMap = new HashMap<String, String>();
    //会话id请求的任务id
    private String sessionTaskId;
    //会话id，登记后用作后续http任务的同会话标识
    private String sessionId;
    /**
     * HttpManager callbacks are not assumed to run on the handler thread, so taskIdMap is locked
     * and queue changes are posted to the handler.
     */
    private IHttpListener httpListener = new IHttpListener.Stub()
    {
        
        @Override
        public void onProgress(String remoteTaskId, long nowProgress, long totalProgress)
            throws RemoteException
        {
            SessionTask task = getTaskById(remoteTaskId);
            if (task == null)
            {
                return;
            }
            // Progress is reported under the caller's session-local id, never the HttpManager id;
            // callbacks for unknown ids are dropped.
            task.listener.onProgress(task.taskIdInSession, nowProgress, totalProgress);
        }
        
        @Override
        public void onResult(String remoteTaskId, HttpResponseInfo result)
            throws RemoteException
        {
            
            MyLog.i(TAG, "HttpSession onResult =" + LogUtils.toSafeId(remoteTaskId));
            // Registration reply: store the new session id, then release or fail all queued tasks,
            // and clear sessionTaskId so a later openSession can send again.
            if (remoteTaskId.equals(sessionTaskId))
            {
                sessionId = onRegistRespons(result);
                MyLog.i(TAG, "recv session opening respons,sessionId=" + LogUtils.toSafeId(sessionId));
                // A null or TOKEN_OVERDUE result fails every queued task with onResult(null); any
                // other value, NO_SESSION_ID included, dispatches all of them.
                if (sessionId == null || sessionId.equals(TOKEN_OVERDUE))
                {
                    handler.sendEmptyMessage(SessionHandler.MSG_EXIT_ALL_TASK);
                }
                else
                {
                    handler.sendEmptyMessage(SessionHandler.MSG_EXCUTE_ALL_TASK);
                }
                sessionTaskId = null;
                return;
            }
            SessionTask task = getTaskById(remoteTaskId);
            if (task == null)
            {
                return;
            }
            // When a reply carries a file path instead of a body, the file is read into the body
            // as a string and then deleted, so the listener sees only the body.
            if (result != null && result.getFilePath() != null
                && result.getFilePath().length() > 0)
            {
                MyLog.i(TAG, "filePath get");
                result.setBody(readFile(result.getFilePath()));
                File file = new File(result.getFilePath());
                if (file.exists() && file.isFile())
                {
                    file.delete();
                    MyLog.i(TAG, "file deleted");
                }
            }
            // Rejected for session reasons. Example: a task sent under "A" while sessionId is now
            // "B" is simply resent under "B"; if it was sent under the current id (or none), the
            // session is stale and a new registration is requested. Clearing the sent state makes
            // isSent false, so MSG_EXCUTE_ALL_TASK resends the task later.
            if (isNeedRegist(result))
            {
                MyLog.i(TAG, "task[" + LogUtils.toSafeId(task.taskIdInSession) + "] need regist!");
                if (task.sessionId != null && !task.sessionId.equals(sessionId))
                {//会话已更改，用新会话重发任务
                    task.clearSentState();
                    synchronized (taskIdMap)
                    {
                        taskIdMap.remove(remoteTaskId);
                    }
                    handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_EXCUTE_TASK,
                        task.taskIdInSession));
                }
                else
                {//会话失效，重新登记
                    task.clearSentState();
                    synchronized (taskIdMap)
                    {
                        taskIdMap.remove(remoteTaskId);
                    }
                    // Many tasks can fail at once; this check, together with the sessionTaskId
                    // guard in openSession, keeps it to one registration.
                    if (!handler.hasMessages(SessionHandler.MSG_OPEN_SESSION))
                    {
                        handler.sendEmptyMessage(SessionHandler.MSG_OPEN_SESSION);
                    }
                }
                
            }
            else
            {
                // Final result: drop the mapping, remove the task on the handler thread, then hand
                // the result (possibly null) to the caller.
                synchronized (taskIdMap)
                {
                    taskIdMap.remove(remoteTaskId);
                }
                handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_DEL_TASK,
                    task.taskIdInSession));
                task.listener.onResult(task.taskIdInSession, result);
            }
            
        }
        
        // Two-step lookup from remote id to session-local id to task; if the mapping exists but
        // the task was already removed, the stale mapping is deleted too.
        private SessionTask getTaskById(String remoteTaskId)
        {
            String taskIdInSession;
            synchronized (taskIdMap)
            {
                taskIdInSession = taskIdMap.get(remoteTaskId);
                if (taskIdInSession == null)
                {
                    MyLog.e(TAG,
                        "Http  error,unknow remoteTaskId[" + LogUtils.toSafeId(remoteTaskId) + "]");
                    return null;
                }
            }
            SessionTask task = taskList.get(taskIdInSession);
            if (task == null)
            {
                MyLog.e(TAG, "Http  error,unknow task[" + LogUtils.toSafeId(taskIdInSession)
                    + "] in session");
                synchronized (taskIdMap)
                {
                    taskIdMap.remove(remoteTaskId);
                }
                return null;
            }
            return task;
        }
        
        // Reads the whole file into memory and decodes it with the platform default charset
        // through ByteArrayOutputStream.toString(); returns null if the file is missing or reading
        // fails.
        private String readFile(String filePath)
        {
            FileInputStream inStream = null;
            ByteArrayOutputStream outputStream = null;
            
            try
            {
                File file = new File(filePath);
                if (!file.exists())
                {
                    return null;
                }
                inStream = new FileInputStream(file);
                outputStream = new ByteArrayOutputStream();
                
                int len = -1;
                byte[] buffer = new byte[1024];
                
                while ((len = inStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, len);
                }
                return outputStream.toString();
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
                    if (outputStream != null)
                    {
                        outputStream.close();
                    }
                    if (inStream != null)
                    {
                        inStream.close();
                    }
                }
                catch (IOException e)
                {
                    
                }
            }
            return null;
        }
        
    };
    
    /**
     * Must be called on a thread that has a Looper, because SessionHandler uses the no-argument
     * Handler constructor and binds to that thread.
     */
    public HttpSession(Context context)
    {
        this.context = context;
        httpManager = HttpManager.getDefault(this.context);
        handler = new SessionHandler(this);
    }
    
    /** 会话开始时需要向服务器登记 
    **/
    protected abstract HttpRequestInfo createRegistRequest();
    
    /**
     * Ignores eTag and delegates to the no-argument version; closeSession calls that version
     * directly.
     */
    protected HttpRequestInfo createUnregistRequest(Object eTag)
    {
        return createUnregistRequest();
    }
    
    protected abstract HttpRequestInfo createUnregistRequest();
    
    /**
     * Returns the session id to use, or a marker: null or TOKEN_OVERDUE fail every queued task.
     */
    protected abstract String onRegistRespons(HttpResponseInfo httpResponseInfo);
    
    /**
     * When this returns true for a reply, the reply is not delivered; the task is resent or a
     * registration is triggered instead.
     */
    protected abstract boolean isNeedRegist(HttpResponseInfo result);
    
    /**
     * Returns the session-local UUID, not the HttpManager id. It returns null, without calling the
     * listener, for a null request or an empty URL.
     */
    @Override
    public String excuteTask(HttpRequestInfo request, IHttpListener listener)
    {
        if (request == null)
        {
            return null;
        }
        if (TextUtils.isEmpty(request.getUrl()))
        {
            MyLog.i(TAG, "excuteTask request.getUrl() is null");
            return null;
        }
        SessionTask task = new SessionTask(request, listener);
        taskList.put(task.taskIdInSession, task);
        
        MyLog.i(TAG, "add a http task,taskIdInSession="
            + LogUtils.toSafeId(task.taskIdInSession));
        // Each call made while unregistered posts MSG_OPEN_SESSION; openSession drops duplicates
        // while a registration is pending, and the successful reply then dispatches every queued
        // task.
        if (sessionId == null)
        {
            handler.sendEmptyMessage(SessionHandler.MSG_OPEN_SESSION);
        }
        else
        {
            handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_EXCUTE_TASK,
                task.taskIdInSession));
        }
        
        return task.taskIdInSession;
    }
    
    /**
     * Runs on the handler thread. If HttpManager refuses the request, the listener gets a null
     * result and isSuccess is set to false so the handler removes the task.
     */
    private void excuteHttpTask(SessionTask task)
    {
        MyLog.i(TAG, "task info in http excute:" + task.toString());
        // NO_SESSION_ID means the server works without a session id, so the request goes out
        // unchanged.
        if (NO_SESSION_ID.equals(sessionId))
        {
            MyLog.i(TAG, "sessionId is null");
        }
        else
        {
            if (task.requestInfo == null)
            {
                MyLog.e(TAG, "task.requestInfo is null");
                return;
            }
            HttpUtil.setSessionId(task.requestInfo, sessionId);
        }
        
        String remoteTaskId = httpManager.excuteTask(task.requestInfo, httpListener);
        if (remoteTaskId == null)
        {
            MyLog.e(TAG, "excuteTask failed");
            task.isSuccess = false;
            try
            {
                task.listener.onResult(task.taskIdInSession, null);
            }
            catch (RemoteException e)
            {
                MyLog.e(TAG, "onResult", e);
            }
        }
        else
        {
            MyLog.i(TAG, "excute task " + LogUtils.toSafeId(task.taskIdInSession)
                + ",remote taskid=" + LogUtils.toSafeId(remoteTaskId));
            // Recording the session id that was used lets onResult tell whether a later rejection
            // came from an older session.
            task.setSentState(remoteTaskId, sessionId);
            synchronized (taskIdMap)
            {
                taskIdMap.put(task.remoteTaskId, task.taskIdInSession);
            }
        }
    }
    
    /**
     * Takes the session-local id and cancels the matching HttpManager request; the entry in
     * taskList is not removed here.
     */
    @Override
    public void cancelTask(String taskid)
    {
        if (taskid != null)
        {
            if (taskList.containsKey(taskid))
            {
                SessionTask task = taskList.get(taskid);
                if (task != null)
                {
                    httpManager.cancelTask(task.remoteTaskId);
                    MyLog.i(TAG, "httpManager.cancelTask" + LogUtils.toSafeId(task.remoteTaskId));
                }
            }
            MyLog.i(TAG, "cancel a Task taskid=" + LogUtils.toSafeId(taskid));
        }
        
    }
    
    /**
     * Cancels every outstanding remote request and drops all tasks without calling their
     * listeners; clearing sessionId makes the next excuteTask register again.
     */
    public void finish()
    {
        MyLog.i(TAG, "finish");
        synchronized (taskIdMap)
        {
            for (String remoteid : taskIdMap.keySet())
            {
                httpManager.cancelTask(remoteid);
                
            }
            taskIdMap.clear();
        }
        handler.sendEmptyMessage(SessionHandler.MSG_CLEAR_TASK);
        sessionTaskId = null;
        sessionId = null;
    }
    
    /**
     * If HttpManager returns null here, sessionTaskId stays null, so a later MSG_OPEN_SESSION can
     * retry while queued tasks keep waiting.
     */
    public void openSession()
    {
        if (sessionTaskId != null)
        {
            MyLog.e(TAG, "openSession fail,may be session is opening!");
            return;
        }
        HttpRequestInfo request = createRegistRequest();
        sessionTaskId = httpManager.excuteTask(request, httpListener);
        
        MyLog.i(TAG, "sent session opening request,sessionTaskId=" + LogUtils.toSafeId(sessionTaskId));
    }
    
    public void clearSessionId()
    {
        sessionId = null;
    }
    
    /**
     * Sends the unregister request with the current real session id, if there is one, then tears
     * everything down through finish. The reply to the close request is not mapped, so
     * httpListener logs it and drops it.
     */
    public void closeSession()
    {
        String closeTaskId = null;
        HttpRequestInfo request = createUnregistRequest();
        if (request != null)
        {
            if (!TextUtils.isEmpty(sessionId) && !NO_SESSION_ID.equals(sessionId))
            {
                HttpUtil.setSessionId(request, sessionId);
            }
            closeTaskId = httpManager.excuteTask(request, httpListener);
            MyLog.i(TAG, "sent session closing request,closeTaskId="
                + LogUtils.toSafeId(closeTaskId));
        }
        
        finish();
    }
    
    /**
     * One queued request. remoteTaskId and sessionId are set while the request is out and cleared
     * when it must be sent again.
     */
    private static class SessionTask
    {
        /**
         * Set to false only when HttpManager refuses the request; the handler then removes the
         * task.
         */
        private boolean isSuccess = true;
        
        private String taskIdInSession;
        
        private HttpRequestInfo requestInfo;
        
        private IHttpListener listener;
        
        private String remoteTaskId;
        
        private String sessionId;
        
        public SessionTask(HttpRequestInfo requestInfo, IHttpListener listener)
        {
            taskIdInSession = UUID.randomUUID().toString();
            this.requestInfo = requestInfo;
            this.listener = listener;
        }
        
        public void setSentState(String remoteTaskId, String sessionId)
        {
            this.remoteTaskId = remoteTaskId;
            this.sessionId = sessionId;
        }
        
        public void clearSentState()
        {
            this.remoteTaskId = null;
            this.sessionId = null;
        }
        
        /**
         * The handler skips tasks that are already sent, so a duplicate MSG_EXCUTE_TASK does not
         * send a request twice.
         */
        public boolean isSent()
        {
            return (remoteTaskId != null);
        }
        
        @Override
        public String toString()
        {
            return "SessionTask [taskIdInSession=" + LogUtils.toSafeId(taskIdInSession) +
                ", requestInfo=" + requestInfo + ", listener=" + listener + ", remoteTaskId="
                + LogUtils.toSafeId(remoteTaskId) + ", sessionId=" + LogUtils.toSafeId(sessionId) + 
                "]";
        }
    }
    
    /**
     * Runs all queue work one message at a time on one thread; msg.obj holds a session-local task
     * id where one is needed.
     */
    private class SessionHandler extends Handler
    {
        private static final int MSG_CLEAR_TASK = 6;
        
        private final static int MSG_OPEN_SESSION = 0;
        
        private final static int MSG_CLOSE_SESSION = 1;
        
        private final static int MSG_EXCUTE_TASK = 2;
        
        private final static int MSG_EXCUTE_ALL_TASK = 3;
        
        private final static int MSG_EXIT_ALL_TASK = 4;
        
        private final static int MSG_DEL_TASK = 5;
        
        /**
         * A weak reference, so pending messages do not keep the session alive; once it is
         * collected, messages are logged and ignored.
         */
        private WeakReference<HttpSession> sessionRef;
        
        public SessionHandler(HttpSession session)
        {
            sessionRef = new WeakReference<HttpSession>(session);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            HttpSession session = sessionRef.get();
            if (session == null)
            {
                MyLog.e(TAG, "HttpSession reference is null");
                return;
            }
            switch (msg.what)
            {
                case MSG_OPEN_SESSION:
                    session.openSession();
                    break;
                case MSG_CLOSE_SESSION:
                {
                    session.closeSession();
                    break;
                }
                case MSG_EXIT_ALL_TASK:
                    MyLog.i(TAG, "remove all task");
                    // Registration failed: each queued task gets a null result, then the whole
                    // list is emptied.
                    for (SessionTask sessionTask : session.taskList.values())
                    {
                        if (sessionTask != null)
                        {
                            try
                            {
                                sessionTask.listener.onResult(sessionTask.taskIdInSession, null);
                            }
                            catch (RemoteException e)
                            {
                                MyLog.e(TAG, "onResult", e);
                            }
                        }
                        
                    }
                    taskList.clear();
                    break;
                case MSG_DEL_TASK:
                    // msg.obj holds the task's session-local id, as posted from onResult.
                    String remoteTaskid = (String)msg.obj;
                    session.taskList.remove(remoteTaskid);
                    break;
                case MSG_EXCUTE_TASK:
                {
                    String taskId = (String)msg.obj;
                    SessionTask task = session.taskList.get(taskId);
                    if (task != null && !task.isSent())
                    {
                        session.excuteHttpTask(task);
                        try
                        {
                            // isSuccess false means HttpManager refused the task and its listener
                            // already got null, so the task is dropped.
                            if (!task.isSuccess)
                            {
                                session.taskList.remove(task.taskIdInSession);
                            }
                        }
                        catch (Exception e)
                        {
                            MyLog.e(TAG, "excute task:", e);
                        }
                    }
                    break;
                }
                case MSG_EXCUTE_ALL_TASK:
                    MyLog.i(TAG, "excute all task");
                    // Ids are copied first and each task is posted as its own message rather than
                    // run inline; tasks that are already sent are skipped when their message runs.
                    LinkedList<String> taskIds = new LinkedList<String>();
                    try
                    {
                        Set<String> set = session.taskList.keySet();
                        for (String taskIdTemp : set)
                        {
                            taskIds.add(taskIdTemp);
                        }
                        
                        for (String id : taskIds)
                        {
                            handler.sendMessage(handler.obtainMessage(
                                SessionHandler.MSG_EXCUTE_TASK, id));
                        }
                    }
                    catch (Exception e)
                    {
                        MyLog.e(TAG, "excute all task:", e);
                    }
                    break;
                case MSG_CLEAR_TASK:
                    // Posted by finish; drops tasks without notifying their listeners.
                    MyLog.i(TAG, "clear all task");
                    taskList.clear();
                    break;
            }
        }
    }
    
}
