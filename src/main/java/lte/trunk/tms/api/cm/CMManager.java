/*
 * Client-side entry to the CM service: each instance builds a CMServiceProxy with a private binder
 * listener and forwards download-callback registration and update notifications to it. Messages
 * from the service arrive on a binder thread in CMMessageListener and are reposted to the main
 * looper. getDefaultManager returns one lazily created shared instance, while the public
 * constructors each make an independent one.
 */
package lte.trunk.tms.api.cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.SuperServiceProxy;

public class CMManager
{
    private static final String TAG = "CM";
    
    public static final String SVC_NAME = "cmsvc";
    
    // 单例模式实例
    private static volatile CMManager mCMManager = null;
    
    // 与核心层通信的代理实例
    private SuperServiceProxy mServiceProxy = null;
    
    // 操作接口
    private CMOperationListener mOprListener = null;
    
    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    public CMManager(Context context)
    {
        // Both constructors assign mServiceProxy, and always with a CMServiceProxy, which is what
        // makes the casts in the methods below valid.
        this.mServiceProxy = new CMServiceProxy(context, new CMMessageListener());
    }
    
    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param listener
     *            操作接口
     */
    public CMManager(Context context, CMOperationListener listener)
    {
        this.mServiceProxy = new CMServiceProxy(context, new CMMessageListener());
        this.mOprListener = listener;
    }
    
    /**
     * 获取单例
     * 
     * @param context
     *            上下文
     * @return CMManager
     *            返回实例
     */
    public static CMManager getDefaultManager(Context context)
    {
        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        // Only the first caller's context is used, and any later context is ignored.
        if (null == mCMManager)
        {
            synchronized (CMManager.class)
            {
                if (null == mCMManager)
                {
                    mCMManager = new CMManager(context);
                }
            }
        }
        
        return mCMManager;
    }

    /**
     * 添加TMS文件下载状态监听
     * 
     * @param cbk 回调接口
     */
    public void addResourceDlCallback(ICMDownloadCallback cbk)
    {
        ((CMServiceProxy)mServiceProxy).addResourceDlCallback(cbk);
    }
    
    /**
     * Delegates to the proxy, which ignores a null cbk and makes no remote call.
     */
    public void removeResourceDlCallback(ICMDownloadCallback cbk)
    {
        ((CMServiceProxy)mServiceProxy).removeResourceDlCallback(cbk);
    }
    
    /**
     * 外部模块通知tms更新资源
     * 
     * @param resourceType 资源更新类型
     * @param changedFile 变更文件
     * @param cbk 回调接口
     */
    public void notifyUpdateResource(String resourceType, String changedFile, INotifyCallback cbk)
    {
        ((CMServiceProxy)mServiceProxy).notifyUpdateResource(resourceType, changedFile, cbk);
    }
    
    /**
     * 
     * 接收其他进程的消息处理
     * 
     */
    private class CMMessageListener extends IMessageListener.Stub
    {
        /**
         * The handler is bound to the main looper, so processMessage, which is called on a binder
         * thread, hands its work to the main thread.
         */
        @SuppressLint("HandlerLeak")
        private final Handler mMsgHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
            }
        };
        
        @Override
        public void processMessage(EMessage message) throws RemoteException
        {
            MyLog.i(TAG, "processMessage ");
            // Copies the message id into what and the payload into obj, and obtainMessage reuses
            // pooled Message objects instead of allocating new ones.
            Message msg = mMsgHandler.obtainMessage();
            msg.what = message.getMsgId();
            msg.obj = message.getObj();
            mMsgHandler.sendMessage(msg);
        }
    }
}
