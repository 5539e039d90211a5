/*
 * Wraps the remote CM service for one client. Each call looks up the current binder with
 * getService() and converts it with ICMService.Stub.asInterface; if no service is available it
 * logs and returns quietly. A call that fails because the service process died triggers
 * bindService() to reconnect, while other remote errors are only logged, so callers never see an
 * exception. The service action string is passed to the superclass at construction.
 */
package lte.trunk.tms.api.cm;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.server.SuperServiceProxy;

public class CMServiceProxy extends SuperServiceProxy
{
    private static final String TAG = "CM";
    
    private static final String START_ACTION = "lte.trunk.action.CM_SERVICE";
    
    /**
     * 获取tags
     *
     * @return 业务tag
     */
    protected String getTag()
    {
        return TAG;
    }
    
    /**
     *  获取服务的消息接口
     *
     * @throws RemoteException 远程调用异常
     * @return 服务的消息接口
     */
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        // Returns null when no service is bound, so any caller must handle a null message manager.
        ICMService CMService = ICMService.Stub.asInterface(getService());
        
        if (null == CMService)
        {
            MyLog.e(TAG, "ICMService.Stub.asInterface(getService()) is null");
            return null;
        }
        
        IMessageManager messageMgr = CMService.getMessageMgr();
        
        return messageMgr;
        
    }
    
    /**
     *  构造函数
     *
     * @param context 上下文
     * @param listener 消息监听接口
     */
    public CMServiceProxy(Context context, IMessageListener listener)
    {
        // START_ACTION is handed to the superclass together with the listener that receives
        // service messages.
        super(context, START_ACTION, listener);
    }

    /**
     * 添加文件下载监听回调
     * 
     * @param cbk 回调接口
     */
    public void addResourceDlCallback(ICMDownloadCallback cbk)
    {
        // A null callback is dropped before any remote call is made.
        if (null == cbk)
        {
            return;
        }
        
        // The service is looked up on each call rather than cached, so the binder obtained after a
        // bindService() is used by the next call.
        ICMService CMService = ICMService.Stub.asInterface(getService());
        if (null == CMService)
        {
            MyLog.e(TAG,
                    "call addResourceDlCallback fail, ICMService.Stub.asInterface(getService()) is null!");
            return;
        }
        
        try
        {
            CMService.addResourceDlCallback(cbk);
        }
        catch (DeadObjectException e)
        {
            // DeadObjectException is a subclass of RemoteException, so it must be caught first. It
            // means the service process died, which is why the proxy rebinds here; this
            // registration itself is not retried.
            MyLog.e(TAG, "addResourceDlCallback", e);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "addResourceDlCallback", ex);
        }
    }
    
    /**
     * 移除文件下载监听回调
     * 
     * @param cbk 回调接口
     */
    public void removeResourceDlCallback(ICMDownloadCallback cbk)
    {
        if (null == cbk)
        {
            return;
        }
        
        ICMService CMService = ICMService.Stub.asInterface(getService());
        if (null == CMService)
        {
            MyLog.e(TAG,
                    "call removeResourceDlCallback fail, ICMService.Stub.asInterface(getService()) is null!");
            return;
        }
        
        try
        {
            CMService.removeResourceDlCallback(cbk);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(TAG, "removeResourceDlCallback", e);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "removeResourceDlCallback", ex);
        }
    }
    
    /**
     * 外部模块通知tms文件更新
     * 
     * @param resourceType 业务类型
     * @param changedFile 变更文件
     * @param cbk 回调接口
     */
    public void notifyUpdateResource(String resourceType, String changedFile, INotifyCallback cbk)
    {
        // Unlike the add and remove methods, this one does not check cbk for null and passes it
        // through as given.
        ICMService CMService = ICMService.Stub.asInterface(getService());
        if (null == CMService)
        {
            MyLog.e(TAG,
                    "call notifyUpdateResource fail, ICMService.Stub.asInterface(getService()) is null!");
            return;
        }
        
        try
        {
            CMService.notifyUpdateResource(resourceType, changedFile, cbk);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(TAG, "notifyUpdateResource", e);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "notifyUpdateResource", ex);
        }
    }
}
