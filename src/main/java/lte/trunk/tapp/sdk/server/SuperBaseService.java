/*
 * Base Android Service that binds to its own component on creation. Once connected, it stores the
 * returned binder, passes it to addServiceManager and calls onServiceReady. It also exposes an
 * IMessageManager binder through which clients register IMessageListener callbacks, each given a
 * rising client id. sendMsg broadcasts an EMessage to every registered listener. When a listener's
 * process dies, the listener is unregistered and onClientDown receives its id. Subclasses supply
 * getServiceName and may override the empty hooks.
 */
package lte.trunk.tapp.sdk.server;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.tapp.sdk.common.PermissionManager;
import lte.trunk.tapp.sdk.log.MyLog;

public abstract class SuperBaseService extends Service
{
    public static final String PERMISSION_TAPP_SERVICE_USER = "lte.trunk.permission.TAPP_SERVICE_USER";
    
    public static final String ACTION_START_SERVICE = "lte.trunk.tapp.action.START_SERVICE";
    
    /**
     * A mutable field that subclasses may overwrite. The message manager stub passes this field,
     * not getTag(), to the permission check.
     */
    protected String TAG = "SuperBaseService";
    
    /**
     * Binder from the self-binding. It is null until onServiceConnected accepts a connection and
     * again after a disconnect; onStartCommand re-registers only while it is set.
     */
    protected IBinder myBinder = null;
    
    /**
     * Class used to recognise the self-binding connection; it is set just before bindService so
     * that onServiceConnected can compare names.
     */
    private Class<?> mCurrentClazz = null;
    
    protected String getTag()
    {
        return TAG;
    }
    
    /**
     * RemoteCallbackList calls onCallbackDied when a registered listener's process dies; the
     * cookie is the client id given to register.
     */
    private class MessageListenerList extends RemoteCallbackList<IMessageListener>
    {
        @Override
        public void onCallbackDied(IMessageListener callback, Object cookie)
        {
            int cid = 0;
            if (cookie != null)
            {
                // Ids start at 1, so 0 here means no cookie was recorded.
                cid = (Integer)cookie;
            }
            MyLog.w(getTag(), "onCallbackDied, maybe client[clientId=" + cid + "]process down!");
            unregister(callback);
            onClientDown(cid);
            super.onCallbackDied(callback, cookie);
        }
    }
    
    private final MessageListenerList mMsgListeners = new MessageListenerList();
    
    /**
     *@see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Binding starts here, but the binder arrives later through mConnection, after onCreate
        // has returned.
        bindToMySelf();
    }
    
    /**
     *@see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // For a null intent, returns START_STICKY_COMPATIBILITY without calling the base class or
        // registering anything.
        if (intent == null)
        {
            MyLog.e(getTag(), "Service intent is null");
            return START_STICKY_COMPATIBILITY;
        }
        
        // Re-registers an existing binder on each accepted start request. Before the self-binding
        // connects, myBinder is null and registration is left to onServiceConnected.
        if (isStartIntent(intent) && myBinder != null)
        {
            MyLog.i(getTag(), "MyService is already started,now add to service manager");
            addServiceManager(getServiceName(),
                    new ComponentName(this, this.getClass().getName()),
                    myBinder);
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    
    /**
     * By default accepts every non-null intent; subclasses can narrow this test.
     */
    protected boolean isStartIntent(Intent intent) {
        
        if (intent == null)
        {
            MyLog.e(getTag(), "Service intent is null");
            return false;
        }

        return true;
    }
    
    /**
     *@see android.app.Service#onBind(Intent intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // The base class offers no binder; myBinder ends up as whatever a subclass's onBind
        // returns for the self-binding.
        return null;
    }
    
    /**
     * Empty hook. It is called on connection and again on later start commands, so overrides must
     * tolerate being called more than once with the same binder.
     */
    protected void addServiceManager(String name, ComponentName componentName, IBinder binder) {
        
        
    }
    
    
    /**
     * Hook for a dead client. cid is the id from addMessageListener, or 0 when none was recorded.
     */
    public void onClientDown(int cid)
    {
        
    }
    
    private void bindToMySelf()
    {
        Intent intent = createSericeIntent();
        
        mCurrentClazz = this.getClass();
        
        MyLog.i(getTag(), "bind to myself:" + intent);
        // On failure only a log entry remains; myBinder stays null and onServiceReady is never
        // called.
        if (!bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
        {
            MyLog.e(getTag(), "bind to myself failed");
            return;
        }
    }
    
    protected abstract String getServiceName();
    
    /**
     * Explicit intent for the concrete subclass, carrying ACTION_START_SERVICE, so the
     * self-binding reaches this same class.
     */
    protected Intent createSericeIntent()
    {
        Intent intent = new Intent(ACTION_START_SERVICE);
        intent.setComponent(new ComponentName(this, this.getClass()));
        return intent;
    }
    
    private final ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            MyLog.i(getTag(), "MyServiceDisconnected ,name=" + name);
            
            // Clearing the binder stops onStartCommand from re-registering until a new connection
            // arrives.
            myBinder = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            
            // Accepts only a connection whose class name equals this class's canonical name. For a
            // nested subclass, getCanonicalName uses '.' where the ComponentName uses '$', so the
            // two names would differ.
            if (mCurrentClazz != null && name != null && name.getClassName() != null
                    && name.getClassName().equals(mCurrentClazz.getCanonicalName()))
            {
                MyLog.i(getTag(), "MyServiceConnected, name=" + name + ",service=" + service);
                
                // Registration happens before myBinder is set and before onServiceReady runs.
                addServiceManager(getServiceName(), name, service);
                
                myBinder = service;
                
                onServiceReady();
            }
            else
            {
                MyLog.i(getTag(),
                        "this.getClass()=" + (mCurrentClazz != null ? mCurrentClazz.getCanonicalName() : null));
                
                MyLog.i(getTag(), "name.getClassName()=" + (name != null ? name.getClassName() : null));
            }
        }
    };
    
    protected void onServiceReady()
    {
        
    }
    
    public void sendMsg(EMessage message)
    {
        MyLog.i(getTag(), "enter sendMsg");
        if (null == message)
        {
            return;
        }
        MyLog.i(getTag(), "sendMsg,msgid:" + message.getMsgId());
        
        // Locking the list serialises broadcasts, since RemoteCallbackList allows only one
        // beginBroadcast at a time.
        synchronized (mMsgListeners)
        {
            // beginBroadcast takes a snapshot of the listeners, so registrations made during the
            // loop apply to the next message. finishBroadcast must follow it.
            int n = mMsgListeners.beginBroadcast();
            for (int i = 0; i < n; i++)
            {
                IMessageListener theListener = mMsgListeners.getBroadcastItem(i);
                if (theListener != null)
                {
                    try
                    {
                        theListener.processMessage(message);
                        MyLog.d(getTag(), "sendMsg to " + theListener);
                    }
                    catch (RemoteException e)
                    {
                        // A failing listener is logged and skipped, so the remaining listeners
                        // still receive the message.
                        MyLog.e(getTag(), "sendMsg to listener exception", e);
                    }
                }
            }
            mMsgListeners.finishBroadcast();
        }
    }
    
    /**
     * 用于SDK层绑定该业务的MessageManager
     * 
     * @return binder
     */
    public IBinder getMsgMgrBinder()
    {
        return mMsgMgrBinder;
    }
    
    
    /**
     * Binder handed to SDK clients through getMsgMgrBinder. Both methods call
     * PermissionManager.checkPermission with TAPP_SERVICE_USER before touching the listener list.
     */
    protected IBinder mMsgMgrBinder = new IMessageManager.Stub()
    {
        // Ids start at 1 and rise by one per registration. The counter is atomic because binder
        // calls can arrive on several threads.
        private AtomicInteger mClientId = new AtomicInteger(1);
        
        
        @Override
        public void removeMessageListener(IMessageListener listener) throws RemoteException
        {
            PermissionManager.checkPermission(TAG,
                    SuperBaseService.this,
                    "lte.trunk.permission.TAPP_SERVICE_USER",
                    "removeMessageListener");
            if (null != listener)
            {
                MyLog.i(getTag(), "removeMessageListener ");
                mMsgListeners.unregister(listener);
            }
        }
        
        @Override
        public int addMessageListener(IMessageListener listener) throws RemoteException
        {
            PermissionManager.checkPermission(TAG,
                    SuperBaseService.this,
                    "lte.trunk.permission.TAPP_SERVICE_USER",
                    "addMessageListener");
            // A null listener registers nothing and gets id 0.
            int clientId = 0;
            if (null != listener)
            {
                clientId = mClientId.getAndIncrement();
                // The id becomes the cookie that onCallbackDied later hands to onClientDown.
                mMsgListeners.register(listener, clientId);
                MyLog.i(getTag(), "addMessageListener for client[clientId=" + clientId + "] success");
            }
            return clientId;
        }
        
    };
    
    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // kill unregisters every listener and refuses later registrations.
        mMsgListeners.kill();
        MyLog.i(getTag(), "mMsgListeners kill");
        super.onDestroy();
    }
    
}
