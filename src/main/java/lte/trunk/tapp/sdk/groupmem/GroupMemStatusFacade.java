/*
 * Queries a group's member online status page by page over HTTP and forwards each parsed page to
 * the SMS callbacks. startQueryGroupMemStatus first cancels any tasks still listed in
 * onGoingQueryTasks, then posts one request per page index. Each request's task id is recorded in
 * that list and removed again when its HttpPostListener receives a response. A successful response
 * body is parsed into a GroupMemStatusRspMsg and delivered as an EMessage to every non-null
 * callback of the SmsManager given when the single instance was created.
 */
package lte.trunk.tapp.sdk.groupmem;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.https.HttpManager;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.sms.ISmsCallback;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tms.api.sm.SMManager;

import org.xmlpull.v1.XmlSerializer;

public class GroupMemStatusFacade
{
    final static String TAG = "GroupMemStatusFacade";

    private static GroupMemStatusFacade facade = null;

    private static final String TAG_QUERY_REQUEST = "Request";

    private static final String TAG_QUERY_PARA_GROUPID = "GroupID";

    private static final String TAG_QUERY_PARA_INDEX = "Index";

    private SmsManager smsManager = null;

    private ArrayList<String> onGoingQueryTasks = new ArrayList<String>();

    /**
     * Lazily creates the one shared instance with double-checked locking; the smsManager argument
     * is used only by the call that creates it and is ignored afterwards.
     */
    public static GroupMemStatusFacade getInstatnce(
            SmsManager smsManager)
    {
        if (facade == null)
        {
            synchronized (GroupMemStatusFacade.class)
            {
                if (facade == null)
                {
                    facade = new GroupMemStatusFacade(smsManager);
                }
            }
        }
        return facade;
    }

    private GroupMemStatusFacade(SmsManager smsManager)
    {

        this.smsManager = smsManager;

    }

    /**
     * Returns -1 for an empty groupid or a pageNumber of zero or less, otherwise 0. The 0 does not
     * mean every page request was started, since a page whose URL cannot be built is skipped
     * silently. For pageNumber 3 the loop sends pages with index 0, 1 and 2.
     */
    public int startQueryGroupMemStatus(String groupid, int pageNumber)
    {
       
        MyLog.i(TAG,"startQueryGroupMemStatus ,groupid = " + Utils.toSafeText(groupid) + "pages = "
                + pageNumber);
        if (TextUtils.isEmpty(groupid) || pageNumber <= 0)
        {

            MyLog.i(TAG, "startQueryGroupMemStatus fail,groupid or pages is empty");
            return -1;
        }
        // Cancelling first means a new query replaces the pages of any earlier one whose responses
        // have not arrived.
        cancelOngoingQueryTasks();
        for (int pagenum = 0; pagenum < pageNumber; pagenum++)
        {
           
             queryGroupMemStatus(groupid,pagenum);
           
        }
       
        
       
       
        return 0;
    }

    private void cancelOngoingQueryTasks()
    {
        if (onGoingQueryTasks == null || onGoingQueryTasks.size() <= 0)
        {
            MyLog.i(TAG, "no ongoing memstatusquery task ");
            return;
        }
        else
        {
            for (String task : onGoingQueryTasks)
            {

                // Each cancel is guarded on its own, so one failing task does not stop the rest,
                // and the list is cleared afterwards whether or not the cancels succeeded.
                try
                {
                    HttpManager.getDefault(RuntimeEnv.appContext).cancelTask(task);
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "cancel ongoing task error " +Utils.toSafeText(task));
                }
            }
            onGoingQueryTasks.clear();
            MyLog.i(TAG, "no ongoing memstatusquery task clear");
            return;
        }
    }

    private void queryGroupMemStatus(String groupid, int index)
    {
        MyLog.i(TAG, "starting queryGroupMemStatus groupid =  " +Utils.toSafeText(groupid)+ ",index = " +
                   index);
        HttpPostInfo queryInfo = new HttpPostInfo();

       // The URL is rebuilt for every page from the current login info; when it is empty, this
       // page is dropped without a task id.
       String queryUri = buildMemStatusQueryUri();
         
        if (TextUtils.isEmpty(queryUri))
        {
            MyLog.e(TAG, "queryGroupMemStatus  hosturl is null");
            return;
        }
        queryInfo.setUrl(queryUri);
        queryInfo.setHeadValue("X-HTTP-Method-Override", "POST");
        // Null if the XML could not be written; the null body is still set on the request.
        String body = buildMemStatusQueryBody(groupid,index);
        MyLog.i(TAG, "queryGroupMemStatus body = " + Utils.toSafeText(body));
        queryInfo.setBody(body);
        HttpManager manager = HttpManager.getDefault(RuntimeEnv.appContext);
        IHttpListener memStatusListener = new HttpPostListener();
        // Each page gets its own listener, and the returned task id is what that listener later
        // removes from onGoingQueryTasks.
        String taskid =  manager.excuteTask(queryInfo, memStatusListener);
        
        onGoingQueryTasks.add(taskid);
        
        MyLog.i(TAG, "excuting queryGroupMemStatus task " + Utils.toSafeText(taskid));

    }

    /**
     * Builds a UTF-8 XML document with a Request root holding GroupID and Index. For groupid g1
     * and pageIndex 0 the elements read Request, GroupID g1, Index 0. Returns null if the
     * serializer fails.
     */
    private String buildMemStatusQueryBody(String groupid , int pageIndex)
    {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        MyLog.i(TAG, "enter build MemStatus query request body");
        try
        {
            serializer.setOutput(os, "utf-8");
            serializer.startDocument(null, true);
            //request start
            serializer.startTag(null, TAG_QUERY_REQUEST);
            
            //group id
            serializer.startTag(null, TAG_QUERY_PARA_GROUPID);
            serializer.text(groupid);
            serializer.endTag(null, TAG_QUERY_PARA_GROUPID);
            
            //index  first : 0
            
            serializer.startTag(null, TAG_QUERY_PARA_INDEX);
            serializer.text(String.valueOf(pageIndex));
            serializer.endTag(null, TAG_QUERY_PARA_INDEX);
            
            serializer.endTag(null, TAG_QUERY_REQUEST);
            serializer.endDocument();
            return os.toString();
        }
        catch (IOException ioe)
        {
            MyLog.e(TAG, "buildMemStatusQueryBody Error  " + Arrays.toString(ioe.getStackTrace()));
            return null;
        }
    }

    /**
     * Returns null when DataManager has no default manager, when no login bundle is available or
     * when its AASAddr entry is empty. Otherwise it appends the fixed path to that address as it
     * stands, so an address A yields A/group/1.0/groupstatus.
     */
    private String buildMemStatusQueryUri()
    {
        StringBuffer ServerUrlSb = null;
        if (DataManager.getDefaultManager() == null)
        {
            MyLog.i(TAG, "getDevicenloginInfo: dataManager is null ");
            return null;
        }
       
        String serverIp = null;
        Bundle bundle = SMManager.getDefaultManager().getDeviceLoginInfo(16);
        if (null != bundle)
        {
            serverIp = bundle.getString("AASAddr", null);
        }
        if (TextUtils.isEmpty(serverIp))
        {
            MyLog.e(TAG, "getDevicenloginInfo, serverIp = null");
            return null;
        }
        ServerUrlSb = new StringBuffer();
        ServerUrlSb.append(serverIp).append("/group/1.0/groupstatus");
        
        MyLog.i(TAG, "serverUrl = " + ServerUrlSb);
        return ServerUrlSb.toString();

    }

    /**
     * An inner, non-static class, so each instance reads and updates the facade's
     * onGoingQueryTasks and smsManager.
     */
    private class HttpPostListener extends IHttpListener.Stub
    {
        @Override
        public void onProgress(String taskId, long current, long total) throws RemoteException
        {
        }

        @Override
        public void onResult(String taskId, HttpResponseInfo httpResponseInfo)
                throws RemoteException
        {
            // Returning here leaves taskId in onGoingQueryTasks until the next
            // cancelOngoingQueryTasks clears the list.
            if (null == httpResponseInfo)
            {
                MyLog.i(TAG, "HttpPostListener taskID=" + taskId + ",httpResponseInfo is null.");
                return;
            }
            MyLog.i(TAG,
                    " MemStatuListResult  onResult taskid "
                            + Utils.toSafeText(taskId));
            onGoingQueryTasks.remove(taskId);
            String result = httpResponseInfo.getStatusCode();
            MyLog.i(TAG, "HttpPostListener taskID=" + taskId + ",result=" + result
                    + " Body=" + Utils.toSafeText(httpResponseInfo.getBody()));
            // Only a response that HttpUtil.isSuccess accepts is parsed; anything else is logged
            // and no callback hears of it.
            if (HttpUtil.isSuccess(httpResponseInfo))
            {
                GroupMemStatusRspMsg rspMsg = MemStatusXmlParse.parseRspMsg(httpResponseInfo
                        .getBody());
                ProcessMemStatuListResultcode(rspMsg);
            }
            else
            {
                MyLog.i(TAG, "HttpPostListener fail! retcode = " + result);
            }
            
        }

        /**
         * Each page's response becomes a separate message, so a query of three pages can reach
         * every callback up to three times.
         */
        private void ProcessMemStatuListResultcode(GroupMemStatusRspMsg rspMsg)
        {
            if (rspMsg == null)
            {
                MyLog.e(TAG,"ProcessMemStatuListResultcode rspMsg is null");
                return;
            }
             MyLog.i(TAG, "rspMsg" +rspMsg);
            
            EMessage msg = new EMessage(4005, "groupmemstatus", rspMsg);
            if (null != smsManager && smsManager.getSmsCallbackList() != null)
            {
                
                for (ISmsCallback smsCallback : smsManager.getSmsCallbackList())  
                {
                     // Null entries in the callback list are logged and skipped; all non-null
                     // callbacks receive the same message object.
                     if(smsCallback != null)
                     {
                         smsCallback.onMessage(msg);
                     }  
                     else
                     {
                         MyLog.e(TAG, "smsCallback=null");
                     }
                    
                }
            }

        }

    }

}
