package lte.trunk.tapp.sdk.server;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Client proxy of a service registered with the service manager under a name. It keeps the
 * service binder, adds the listener to the service's message manager and rebinds after the
 * service died.
 */
public abstract class BaseServiceProxy implements IBinder.DeathRecipient
{
    private static final String TAG = "BaseServiceProxy";
    
    protected Context mContext;
    
    /** 服务名称 */
    protected String mSvcName;
    
    /** addMessageListener分配的客户端id, 0表示未注册 */
    protected int mClientId = 0;
    
    protected IMessageListener mListener;
    
    private volatile IBinder mService = null;
    
    private final List<IDeathRecipient> mDeathRecipients = new CopyOnWriteArrayList<IDeathRecipient>();
    
    public BaseServiceProxy(Context context, String svcName, IMessageListener listener)
    {
        mContext = context;
        mSvcName = svcName;
        mListener = listener;
        bindService();
    }
    
    protected String getTag()
    {
        return TAG;
    }
    
    /**
     * 取服务的消息管理接口, 用于注册mListener
     */
    protected abstract IMessageManager getMsgMgr() throws RemoteException;
    
    /**
     * Looks the service binder up; the subclass for services found by intent action overrides it.
     */
    protected IBinder queryService()
    {
        return ServiceManager.getService(mSvcName);
    }
    
    /**
     * 取服务binder, 未绑定时先尝试绑定
     */
    protected IBinder getService()
    {
        if (mService == null)
        {
            bindService();
        }
        return mService;
    }
    
    /**
     * Binds to the current service instance. The listener is added only when the instance is new,
     * so calling this again for a running service changes nothing.
     */
    protected boolean bindService()
    {
        IBinder binder = queryService();
        if (binder == null)
        {
            MyLog.w(getTag(), "bindService fail, service[" + mSvcName + "] isn't found");
            return false;
        }
        synchronized (this)
        {
            if (binder == mService)
            {
                return true;
            }
            try
            {
                binder.linkToDeath(this, 0);
            }
            catch (RemoteException e)
            {
                MyLog.e(getTag(), "bindService fail, service[" + mSvcName + "] is dead", e);
                return false;
            }
            mService = binder;
        }
        MyLog.i(getTag(), "bindService success, service[" + mSvcName + "]");
        
        if (mListener != null)
        {
            try
            {
                IMessageManager msgMgr = getMsgMgr();
                if (msgMgr != null)
                {
                    mClientId = msgMgr.addMessageListener(mListener);
                    MyLog.i(getTag(), "addMessageListener, clientId=" + mClientId);
                }
            }
            catch (RemoteException e)
            {
                MyLog.e(getTag(), "addMessageListener exception", e);
            }
        }
        return true;
    }
    
    public boolean isConnected()
    {
        IBinder binder = getService();
        return binder != null && binder.isBinderAlive();
    }
    
    /**
     * 注册服务死亡通知
     */
    public void linkToDeath(IDeathRecipient recipient)
    {
        if (recipient != null)
        {
            mDeathRecipients.add(recipient);
        }
    }
    
    @Override
    public void binderDied()
    {
        MyLog.w(getTag(), "service[" + mSvcName + "] died");
        synchronized (this)
        {
            if (mService != null)
            {
                mService.unlinkToDeath(this, 0);
            }
            mService = null;
            mClientId = 0;
        }
        for (IDeathRecipient recipient : mDeathRecipients)
        {
            recipient.onDeath();
        }
    }
}
