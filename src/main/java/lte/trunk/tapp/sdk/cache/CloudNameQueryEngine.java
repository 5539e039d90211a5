/*
 * Resolves a user number to an enterprise-contact name, either from the ACache store or by posting
 * an XML query to the address-book server, and delivers results synchronously or through listener
 * callbacks on the main thread. Async queries register a listener under the number, then a
 * WorkTask on the pool calls queryEcontactInfo, which reads the cache or calls
 * getCloudNameByUserDN, and posts a COMPLETE message that MyHandler fans out to every listener for
 * that number. When the server demands a new session id (codes 102/103), sessionAvaliable is
 * cleared and the task is parked in mFailedTaskLisk. The refresh broadcast, or a 60-second
 * fallback message, makes the session available again; only the broadcast resubmits the parked
 * tasks.
 */
package lte.trunk.tapp.sdk.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.contacts.EcontactsSessionManager;
import lte.trunk.tms.api.sm.SMManager;

import org.xmlpull.v1.XmlSerializer;

public class CloudNameQueryEngine
{
    /**
     * Also used as the prefix of every generated task id.
     */
    private static final String TAG = "CQE";

    /**
     * Handler message code carrying a finished EcontactInfo to the main thread.
     */
    private static final int COMPLETE = 100;

    /**
     * Handler message code that re-enables the session flag; sent delayed as a fallback when no
     * refresh broadcast arrives.
     */
    private static final int UPDATE_SESSION_AVAILABLE = 101;

    /**
     * Server return codes 102 and 103 both mean the session id must be refreshed; any other
     * non-zero code is treated as a plain failure.
     */
    private static final int REFRESH_SESSIONID_103 = 103;

    private static final int REFRESH_SESSIONID_102 = 102;

    /**
     * Error code set when the session is unavailable and the retry list is already full, so the
     * task is not kept.
     */
    private static final String SESSION_UNAVAILABLE = "101";

    /**
     * Error code meaning the task was parked for retry; WorkTask posts no result for it and the
     * sync query returns null.
     */
    private static final String TASK_COMPLETE = "100";

    /**
     * Limit checked before queueing in queryEcontactInfo; the check is "size <= 20", so the list
     * can reach 21 entries through that path.
     */
    private static final int MAX_FAILLIST_SIZE = 20;

    /**
     * 60 000 ms before the fallback message marks the session available again.
     */
    private static final int UPDATE_SESSION_TIME = 60 * 1000;

    private static final String TAG_REQUEST_ENTERCONTACTS = "Conditions";

    /**
     * The refresh receiver is registered with this permission, so only senders holding it reach
     * it.
     */
    private static final String PERMISSION2 = "lte.trunk.permission.SEND_TAPP_BROADCAST";

    /**
     * Guarded by mLock in every access except the handler's timeout branch.
     */
    private boolean sessionAvaliable = true;

    private Context mContext;

    /**
     * Bound to the main looper, so every listener callback and the timeout reset run on the main
     * thread.
     */
    private MyHandler mHandler = new MyHandler(Looper.getMainLooper());
    
    /**
     * Tasks waiting for a session-id refresh; the broadcast receiver resubmits and then empties
     * it.
     */
    private LinkedList<TaskInfo> mFailedTaskLisk = new LinkedList<TaskInfo>();

    /**
     * Overwritten by each public query call; it holds only the most recently requested number.
     */
    private String mUserNumber;

    private IQueryListener mIQueryListener;

    /**
     * Listeners waiting on a number; an entry is removed once its result is delivered, so later
     * queries for that number start a new list.
     */
    private Map<String, LinkedList<IQueryListener>> mQueryListenerMap = new HashMap<String, LinkedList<IQueryListener>>();

    /**
     * Guards sessionAvaliable; queryEcontactInfo takes it before mFailedTaskLisk, never in the
     * reverse order.
     */
    private Object mLock = new Object();
    
    private BroadcastReceiver mUDCSessionIDUpdateReceiver;

    /**
     * 60 * 60 * 24 = 86400, the number of seconds in a day, passed as ACache's keep time for each
     * stored field.
     */
    private static final int CACHE_SAVE_KEEP_TIME = 60 * 60 * 24;

    /**
     * Runs on the main looper; posting here moves results from pool threads to the UI thread.
     */
    private class MyHandler extends Handler
    {
        public MyHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case UPDATE_SESSION_AVAILABLE:
                    sessionAvaliable = true;
                    MyLog.i(TAG, "handleMessage UPDATE_SESSION_AVAILABLE");
                    break;

                // Only EcontactInfo payloads are handled; any other obj leaves econtactInfo null
                // and the message is dropped.
                case COMPLETE:

                    EcontactInfo econtactInfo = null;
                    if (msg.obj instanceof EcontactInfo)
                    {
                        econtactInfo = (EcontactInfo)msg.obj;
                    }
                    
                    if (mQueryListenerMap == null || econtactInfo == null)
                    {
                        return;
                    }
                    
                    synchronized (mQueryListenerMap)
                    {
                        String userNumber = econtactInfo.getUserDn();
                        
                        LinkedList<IQueryListener> mQueryListenerList = mQueryListenerMap.get(userNumber);
                        MyLog.i(TAG, "handleMessage onQuerySuccess,queryListener:" + mQueryListenerList + " mQueryListenerMap size: " + mQueryListenerMap.size());
                        if (mQueryListenerList != null)
                        {
                            // Every listener registered for the number gets the same info object,
                            // then the whole entry is removed; if no entry exists the result is
                            // just logged.
                            for (IQueryListener mIQueryListener : mQueryListenerList)
                            {
                                mIQueryListener.onQuerySuccess(userNumber, econtactInfo);
                            }
                            mQueryListenerMap.remove(userNumber);
                        }
                        
                        String logTaskId = econtactInfo.getTaskId();
                        MyLog.i(TAG, "handleMessage onQuerySuccess,userDn:" + lte.trunk.tapp.sdk.common.Utils.toSafeText(userNumber) + "taskId:" + getSafeTaskId(logTaskId)
                            + " mQueryListenerMap size: " + mQueryListenerMap.size());
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * A parked query: the number, its task id and whether the cache was to be used, enough to
     * rebuild a WorkTask later.
     */
    private class TaskInfo{
        public String userDn;
        public String taskId;
        public boolean cache;
        
        public TaskInfo(String userDn, String taskId, boolean cache){
            this.userDn = userDn;
            this.taskId = taskId;
            this.cache = cache;
        }

		@Override
		public String toString() {
			return "TaskInfo{" +
					"userDn='" + lte.trunk.tapp.sdk.common.Utils.toSafeText(userDn) + '\'' +
					", taskId='" + lte.trunk.tapp.sdk.common.Utils.toSafeText(taskId) + '\'' +
					", cache=" + cache +
					'}';
		}
	}

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly constructed
     * engine.
     */
    private static volatile CloudNameQueryEngine sEngine;

    private ExecutorService pool;

    public CloudNameQueryEngine(Context context)
    {
        super();
        // Keeping the application context lets the long-lived engine avoid holding the caller's
        // own context.
        mContext = context.getApplicationContext();
        // Zero core threads and at most two; tasks queue without bound, and idle threads end after
        // 60 seconds.
        pool = new ThreadPoolExecutor(0, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        
        // Fires when the session-id refresh finishes; it re-enables queries and replays every
        // parked task.
        mUDCSessionIDUpdateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent == null || intent.getAction() == null)
                {
                    return;
                }
                String broadcastActionName = intent.getAction();
                if ("lte.trunk.action.econtact.addr.REFRESH_ECONTACTS_SERVER"
                    .equals(broadcastActionName))
                {
                	// Result tells whether the refresh succeeded; it decides below whether the
                	// parked numbers are replayed.
                	Boolean UDCSessionIDUpdateResult = intent.getBooleanExtra("Result", false);
                    
                    MyLog.i(TAG," UDCSessionIDUpdateResult="+UDCSessionIDUpdateResult);
                    
                    // The refresh arrived, so the pending 60-second fallback is no longer needed.
                    mHandler.removeMessages(UPDATE_SESSION_AVAILABLE);
                    // set sessionAvaliable
                    synchronized (mLock) 
                    {
                        sessionAvaliable = true;
                    }
                    
                    // try again when session update
                    synchronized (mFailedTaskLisk) 
                    {
                        // The list lock is held for the whole loop and the clear, so a replayed
                        // task that fails again adds its entry after the clear and is kept.
                        for (TaskInfo taskInfo : mFailedTaskLisk)
                        {
                    		MyLog.i(TAG,"resume task,available:"+UDCSessionIDUpdateResult+" info:" + taskInfo.toString()+" mFailedTaskLisk.size(): "+mFailedTaskLisk.size());
    						// On a failed refresh the task is resubmitted with a null number, so
    						// queryEcontactInfo takes its empty-number branch and the posted
    						// result carries no user number.
    						notifyUpdateCallerInfoCloudName(UDCSessionIDUpdateResult ? taskInfo.userDn:null, taskInfo.cache);
                        }
    					mFailedTaskLisk.clear();
    				}
                }
            }
        };
        IntentFilter UDCSessionIDUpdateFilter = new IntentFilter();
        UDCSessionIDUpdateFilter.addAction("lte.trunk.action.econtact.addr.REFRESH_ECONTACTS_SERVER");
        // Passing null as the scheduler runs onReceive on the main thread.
        mContext.registerReceiver(mUDCSessionIDUpdateReceiver, UDCSessionIDUpdateFilter, PERMISSION2, null);
    }

    /**
     * The context is used only by the first call that builds the engine; later calls return the
     * same instance.
     */
    public static CloudNameQueryEngine getInstance(Context context)
    {
        if (null == sEngine)
        {
            synchronized (CloudNameQueryEngine.class)
            {
                if (null == sEngine)
                {
                    sEngine = new CloudNameQueryEngine(context);
                }
            }
        }
        return sEngine;
    }

    /**
     * Wraps the query in a WorkTask, which draws its own task id, and queues it on the pool; the
     * id is logged so later log lines can be matched to it.
     */
    private void notifyUpdateCallerInfoCloudName(String userNumber, boolean needCache)
    {
        if (pool != null)
        {
            WorkTask task = new WorkTask(userNumber, needCache);
            pool.execute(task);
            MyLog.i(TAG,"work task in running,taskId:"+getSafeTaskId(task.getTaskId()));
            return;
        }
        MyLog.i(TAG,"pool has not init");
    }

    /**
     * get user name from cache
     * 
     * @param userDN the userDN you query
     */
    public EcontactInfo getCloudNameFromCache(String userDN)
    {
        MyLog.i(TAG,"enter getCloudNameFromCache");
        EcontactInfo econtactInfo = null;
        // Sets ACache's static path flag to false before the read; the flag is global and is also
        // set by both convenience query methods.
        ACache.setUseCachePath(false);
        econtactInfo = getEcontactInfoFromACache(userDN, generateTaskId());
        // getEcontactInfoFromACache never returns null, so this log line cannot fail; a result
        // without a name counts as a miss.
        MyLog.i(TAG," ------ info: " + econtactInfo.toString());
        if (econtactInfo == null || TextUtils.isEmpty(econtactInfo.getUserName()))
        {
            return null;
        }
        return econtactInfo;
    }

    /**
     * query user name from cloud
     * 
     * @param userNumber the userDN you query
     * @param needCache whether the cache is read first and the result is saved to it
     */

    public EcontactInfo queryNameFromCloudSync(String userNumber, boolean needCache)
    {
        EcontactInfo econtactInfo = null;
        
        // Runs on the caller's thread and may block on the network, so it must not be used on the
        // main thread.
        if (TextUtils.isEmpty(userNumber))
        {
            MyLog.i(TAG,"CQE------ params is error");
            return null;
        }
        
        mUserNumber = userNumber;
        MyLog.i(TAG,"CQE------ userNumber: "+lte.trunk.tapp.sdk.common.Utils.toSafeText(userNumber));

        econtactInfo = queryEcontactInfo(mUserNumber, needCache, generateTaskId());
        String errorCode =  (econtactInfo!=null ? econtactInfo.getErrcode() : "");
        // A parked task ("100") yields null here; its later retry runs asynchronously and reaches
        // only the listeners registered for that number.
        if (TASK_COMPLETE.equals(errorCode))
        {
            return null;
        }
        return econtactInfo;
    }

    /**
     * Sets ACache's path flag to true, then queries with the cache enabled.
     */
    public EcontactInfo queryNameFromCloudSync(String userNumber)
    {
        ACache.setUseCachePath(true);
        
        return queryNameFromCloudSync(userNumber, true);
    }

    /**
     * Decides between parking the task and running the real lookup based on the session flag;
     * never returns null itself, though the lookup may.
     */
    private EcontactInfo queryEcontactInfo(String userNumber, boolean needCache, String taskId) 
    {
        boolean available = false;
        EcontactInfo econtactInfo = new EcontactInfo();
        
        // get sessionAvaliable
        synchronized (mLock) 
        {
            // Snapshot under the lock; the flag is read again below because the receiver may
            // change it meanwhile.
            available = sessionAvaliable;
        }

        MyLog.i(TAG,"CQE------  userNumber: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(userNumber) + " taskId:" + getSafeTaskId(taskId));
        // Example: with the session down and 5 parked tasks, the task is added (size 6) and
        // errcode "100" is set; with 21 parked it gets "101" instead. An empty number while the
        // session is up returns a blank info with no error code.
        if (TextUtils.isEmpty(userNumber) || !available)
        {
            MyLog.e(TAG,"CQE------  number length error or sessionid noAvaliable taskId:" + getSafeTaskId(taskId));
            synchronized (mLock) 
            {
                if (!sessionAvaliable)
                {
                    MyLog.e(TAG,"CQE------ sessionAvaliable :"+sessionAvaliable+" taskId:" + getSafeTaskId(taskId)+" mFailedTaskLisk.size(): "+mFailedTaskLisk.size());
                    econtactInfo = new EcontactInfo();
                    // The list lock is nested inside mLock here; the receiver never holds both at
                    // once, so the two paths cannot deadlock.
                    if (mFailedTaskLisk.size() <= MAX_FAILLIST_SIZE)
                    {
                        synchronized (mFailedTaskLisk)
	                    {
	                        mFailedTaskLisk.add(new TaskInfo(userNumber, taskId, needCache));
	                        MyLog.e(TAG,"CQE mFailedTaskLisk add userNumber："+lte.trunk.tapp.sdk.common.Utils.toSafeText(userNumber)+" taskId:" + getSafeTaskId(taskId));
	                    }
                        econtactInfo.setErrcode(TASK_COMPLETE);
                    }
                    else
                    {
                        econtactInfo.setErrcode(SESSION_UNAVAILABLE);
                    }
                }
            }
        }
        else
        {
            // The session looks usable: do the cache or network lookup, which may return null on
            // any failure.
            String callNumber = userNumber;
            econtactInfo = getCloudNameByUserDN(callNumber, needCache, taskId);
            String callName = (econtactInfo!=null ? econtactInfo.getUserName() : "");
            MyLog.i(TAG,"CQE------  callName: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(callName) + " taskId:" + getSafeTaskId(taskId));
        }

        return econtactInfo;
    }

    /**
     * Listener and number are both required; the listener is recorded before the task is queued so
     * a fast result always finds it.
     */
    public void queryNameFromCloud(String userNumber, IQueryListener listener, boolean needCache)
    {
        if (TextUtils.isEmpty(userNumber) || null == listener)
        {
            MyLog.i(TAG,"CQE------ params is error");
            return;
        }
        
        mUserNumber = userNumber;
        mIQueryListener = listener;
        
        // record listener
        if (mQueryListenerMap != null)
        {
            synchronized (mQueryListenerMap)
            {
                LinkedList<IQueryListener> mQueryListenerList;
                // A second query for a number already pending adds its listener to the same list,
                // and one result then answers all of them.
                if (mQueryListenerMap.containsKey(mUserNumber))
                {
                    mQueryListenerList = mQueryListenerMap.get(mUserNumber);
                }
                else
                {
                    mQueryListenerList = new LinkedList<IQueryListener>();
                }
                mQueryListenerList.add(mIQueryListener);
                mQueryListenerMap.put(mUserNumber, mQueryListenerList);
                MyLog.i(TAG, "CQE------ userNumber: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(userNumber) + " mQueryListenerList size: " + mQueryListenerMap.size());
            }
        }
        
        // Each call queues its own task, even when a query for the same number is already pending.
        notifyUpdateCallerInfoCloudName(userNumber, needCache);
    }

    /**
     * query user info asynchronously, at the cache first as default
     * 
     * @param userNumber the userDN you query
     * @param listener the listener you give
     */
    public void queryNameFromCloud(String userNumber, IQueryListener listener)
    {
        // Sets ACache's path flag to false, then queries asynchronously with the cache enabled.
        ACache.setUseCachePath(false);
        queryNameFromCloud(userNumber, listener, true);
    }

    /**
     * get user name from cloud
     * 
     * @param userDN the userDN that you want to query
     * @return the contact info, an info with errcode "100" when the session id has to be refreshed, or null on
     *         failure
     */
    protected EcontactInfo getCloudNameByUserDN(String userDN, boolean needCache, String taskId)
    {

        BufferedInputStream bis = null;
        InputStream is = null;
        try
        {
            MyLog.i(TAG," taskId:" + getSafeTaskId(taskId)+" needCache:"+needCache);
            
            EcontactInfo itemDetail = null;
            // With needCache the cached entry wins when it has a name; otherwise, or on a miss,
            // the server is asked.
            if(needCache)
            {
                itemDetail = getEcontactInfoFromACache(userDN, taskId);
            }
            if (itemDetail == null || TextUtils.isEmpty(itemDetail.getUserName()))
            {
                // The body is "<Conditions><UserDN>number</UserDN></Conditions>"; a null body
                // means serialization failed.
                byte[] addrThreadBody = buildEnterpriseContactsQueryBody(userDN, -1);
                if (null == addrThreadBody)
                {
                    MyLog.e(TAG,"CQE------ create enterprise contacts query request body failed taskId:" + getSafeTaskId(taskId));
                    return null;
                }
                bis = new BufferedInputStream(new ByteArrayInputStream(addrThreadBody));

                // The server session id is sent as the cookie; without one no request is made and
                // null is returned.
                String addrCookie = EcontactsSessionManager.getInstance(mContext).getEContactsServerSessionId();
                MyLog.i(TAG,"CQE------ addrCookie: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(addrCookie) + " taskId:" + getSafeTaskId(taskId));
                if (null != addrCookie)
                {
                    // The request is sent as POST, with X-HTTP-Method-Override asking the server
                    // to treat it as GET.
                    String[] headname = new String[]
                    {"cookie", "X-HTTP-Method-Override"};
                    String[] headvalue = new String[]
                    {addrCookie, "GET"};
                    String httpurl = getHttpUrl() + "contacts";
                    MyLog.i(TAG,"CQEurl: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(httpurl) + " taskId:" + getSafeTaskId(taskId));
                    OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);
                    OtaConnectionUtils.HttpRespond httpRespond = conn.sendHttpRequest(bis, headname, headvalue,
                        "POST");
                    if (null == httpRespond)
                    {
                        MyLog.e(TAG,"get enterprise contacts respond failed taskId:" + getSafeTaskId(taskId));
                        return null;
                    }
                    if (null == httpRespond.getBody())
                    {
                        MyLog.e(TAG,"get enterprise contacts inputstream failed taskId:" + getSafeTaskId(taskId));
                        return null;
                    }
                    // The whole body is read into memory so it can be parsed twice: once for the
                    // return code, once for the contact.
                    byte[] datas = Utils.getHttpResponse(new BufferedInputStream(httpRespond.getBody()));                            

                    is = new BufferedInputStream(new ByteArrayInputStream(datas));                            
                    UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
                    int returnCode = udcReturnCodeParser.parse(is);
                    
                    MyLog.e(TAG,"UDC returnCode = " + returnCode + " taskId:" + getSafeTaskId(taskId)+" ok(0)/refresh sessionid(102/103)/exception(others)");
                    // Session expired: disable queries, park this task, invalidate the id with the
                    // server's code, and arm the 60-second fallback. Errcode "100" tells the
                    // caller the task is parked.
                    if (returnCode == REFRESH_SESSIONID_102 || returnCode == REFRESH_SESSIONID_103)
                    {
                        // set sessionAvaliable
                        synchronized (mLock) 
                        {
                            sessionAvaliable = false;
                        }
                        // keep the task to retry it after the session id is refreshed
                        synchronized (mFailedTaskLisk) 
                        {
                            mFailedTaskLisk.add(new TaskInfo(userDN, taskId, needCache));
                        }
                        // Invalidating the id presumably triggers the refresh whose broadcast
                        // later replays the parked tasks.
                        EcontactsSessionManager.getInstance(mContext).invalidEcontactsSessionId(returnCode);
                        Message message = Message.obtain();
                        message.what = UPDATE_SESSION_AVAILABLE;
                        mHandler.sendMessageDelayed(message, UPDATE_SESSION_TIME);
                        
                        MyLog.e(TAG,"http return err in getContactList need to refresh sessionid userDN:" + lte.trunk.tapp.sdk.common.Utils.toSafeText(userDN));
                        EcontactInfo temp = new EcontactInfo();
                        temp.setErrcode("100");
                        return temp;
                    }
                    // return code is 0, means success
                    else if (returnCode == 0)
                    {
                        // The code parser has consumed the first stream, so a new one is opened
                        // over the same bytes for the contact parser.
                        is.close();
                        is = null;
                        is = new BufferedInputStream(new ByteArrayInputStream(datas));
                        EcontactInfoParser eContactsParser = new EcontactInfoParser();
                        itemDetail = eContactsParser.parseToGetCloudNameByUserDN(is, userDN);
                        
                        // Only a result with a non-empty name is stored, and only when caching was
                        // requested; a null parse result is returned as null.
                        if(itemDetail != null && !TextUtils.isEmpty(itemDetail.getUserName()) && needCache){
                        	setEcontactInfoToCache(itemDetail);
                        	MyLog.i(TAG,"CQE------ save to cache: " + itemDetail.toString() + " taskId:" + getSafeTaskId(taskId));
                    	}
                    }
                    else
                    {
                        // Any code other than 0, 102 or 103 is a failure and yields null.
                        MyLog.e(TAG,"http return err in getContactList taskId:" + getSafeTaskId(taskId));
                        return null;
                    }
                }
                else
                {
                    MyLog.e(TAG,"CQE------ addrCookie cookie is null, can't get enterprise contacts, plz get cookie first taskId:" + getSafeTaskId(taskId));
                    return null;
                }
            }
            else
            {
            	MyLog.i(TAG,"CQE------ info: " + itemDetail.toString() + " taskId:" + getSafeTaskId(taskId));
            }

            return itemDetail;
        }
        catch (Exception e)
        {
            // Any exception during the lookup, including parsing and I/O, ends in null, which
            // WorkTask still reports to listeners as a COMPLETE result.
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        }
        finally
        {
            // Both streams are closed on every exit path; either may still be null here.
            IoUtils.closeStream(is);
            IoUtils.closeStream(bis);
        }

    }
    
    /**
     * Always returns an object: an empty one when the cache is unavailable, otherwise one with the
     * number set and the name from "<number>userName", which may be null on a miss.
     */
    private EcontactInfo getEcontactInfoFromACache(String userDN, String taskId)
    {
    	MyLog.i(TAG,  " taskId:" + getSafeTaskId(taskId));

        ACache cache = ACache.get(mContext);
        EcontactInfo item = new EcontactInfo();

        if (cache == null)
        {
            MyLog.e(TAG,"ACache is null");
            return item;
        }

        try
        {
            item.setUserDn(userDN);
            item.setUserName(cache.getAsString(userDN + "userName"));
            String userCategory = cache.getAsString(userDN + "userCategory");
            // A missing category key leaves the default category; a non-numeric value is logged
            // and the name already read is kept.
            if (userCategory != null)
            {
                item.setUserCategory(Integer.parseInt(userCategory));
            }
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG,"query as userDN fail,cache.getAsString(userDN) is not Number taskId:" + getSafeTaskId(taskId));
        }

        return item;
    }
    
    /**
     * Stores three entries keyed by the number plus a field suffix; getEcontactInfoFromACache
     * reads back only the userName and userCategory entries.
     */
    private void setEcontactInfoToCache(EcontactInfo itemDetail){
        // save name corresponding to the number to cache
        ACache cache = ACache.get(mContext);
        if (cache == null)
        {
            MyLog.e(TAG,"ACache is null");
            return;
        }

        cache.put(itemDetail.getUserDn() + "userDn", itemDetail.getUserDn(),
            CACHE_SAVE_KEEP_TIME);
        cache.put(itemDetail.getUserDn() + "userName", itemDetail.getUserName(),
            CACHE_SAVE_KEEP_TIME);
        // The category is stored as text, so the reader parses it back with Integer.parseInt.
        cache.put(itemDetail.getUserDn() + "userCategory",
            "" + itemDetail.getUserCategory(), CACHE_SAVE_KEEP_TIME);
    }

    /**
     * Returns the UTF-8 XML query body, or null if the serializer throws.
     */
    private byte[] buildEnterpriseContactsQueryBody(String searchConditon, int modifyId)
    {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream outbody = new ByteArrayOutputStream();

        MyLog.i(TAG,"enter build enterprise contacts query request body");

        try
        {
            serializer.setOutput(outbody, "utf-8");
            // Null encoding reuses the utf-8 set on the output; true writes standalone="yes" in
            // the declaration.
            serializer.startDocument(null, true);
            serializer.startTag(null, TAG_REQUEST_ENTERCONTACTS);
            
            serializer.startTag(null, "UserDN");
            serializer.text(searchConditon);
            serializer.endTag(null, "UserDN");
            
            serializer.endTag(null, TAG_REQUEST_ENTERCONTACTS);
            serializer.endDocument();
        }
        catch (Exception ioe)
        {
            MyLog.e(TAG,"Error  " + Arrays.toString(ioe.getStackTrace()));
            return null;
        }

        return outbody.toByteArray();
    }

    private String getHttpUrl()
    {
        return "https://" + getAddressbookServerAddress() + "/addressbook/1.0/";
    }

    /**
     * get the address book server address from SM
     * 
     * @return url
     */
    private String getAddressbookServerAddress()
    {
        try
        {
            // The server host is read from the SM user settings under "AddressBookServer"; any
            // exception gives null.
            String url = SMManager.getDefaultManager().getUserRspValue("AddressBookServer");
            MyLog.i(TAG,"get url from sm:" + lte.trunk.tapp.sdk.common.Utils.toSafeText(url));
            return url;
        }
        catch (Exception e)
        {
            MyLog.e(TAG,"fail:", e);
        }
        return null;
    }

    
    /**
     * One async query; it carries its own task id so every log line and the delivered result can
     * be matched to it.
     */
    private class WorkTask implements Runnable
    {
        private String taskId;

        private String userNumber;

        private boolean cache;

        public WorkTask(String userNumber, boolean cache)
        {
            taskId = generateTaskId();
            this.userNumber = userNumber;
            this.cache = cache;
        }

        @Override
        public void run()
        {
            // A parked result ("100") posts nothing; otherwise a result is always posted, using a
            // blank info when the lookup returned null.
            EcontactInfo econtactInfo = queryEcontactInfo(userNumber, cache, taskId);
            String errorCode = "";
            if (econtactInfo != null)
            {
                econtactInfo.setTaskId(taskId);
                errorCode = econtactInfo.getErrcode();
            }
            
            if (!TASK_COMPLETE.equals(errorCode))
            {
                Message msg = Message.obtain();
                msg.what = COMPLETE;
                if (econtactInfo == null)
                {
                    econtactInfo = new EcontactInfo();
                }
                // The number and task id are set again so the handler can find the listener list
                // even when the lookup returned no data.
                econtactInfo.setUserDn(userNumber);
                econtactInfo.setTaskId(taskId);
                msg.obj = econtactInfo;
                mHandler.sendMessage(msg);
            }
        }

        public String getTaskId()
        {
            return taskId;
        }
    }

    /**
     * Task ids are logged only through this conversion.
     */
    private String getSafeTaskId(String taskId) 
    {
        return lte.trunk.tapp.sdk.common.Utils.toSafeId(taskId);
    }
    
    /**
     * Ids take the form "CQE_" plus a random UUID.
     */
    private String generateTaskId() 
    {
        return TAG + "_" + UUID.randomUUID().toString();
    }
}
