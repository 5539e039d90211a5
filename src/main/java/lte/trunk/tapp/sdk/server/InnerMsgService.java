/*
 * Adds one-to-many messaging to InnerService. Remote clients register IMessageListener callbacks
 * through the binder from getMsgMgrBinder, and each gets a client id. sendMsg delivers an EMessage
 * to every registered listener. When a client process dies, its callback is dropped and
 * onClientDown receives that client's id.
 */
package lte.trunk.tapp.sdk.server;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 内部消息服务</br> 
 * 带消息广播能力的服务
 */
public abstract class InnerMsgService extends InnerService
{
	/**
	 * Holds the callbacks, each with its client id as the cookie.
	 */
	private final MessageListenerList mMsgListeners = new MessageListenerList();
	
	/**
	 * binder
	 */
	protected IBinder mMsgMgrBinder = new IMessageManager.Stub() 
	{	
		//以atomic方式+1的客户端id生成器
		private AtomicInteger mClientId = new AtomicInteger(1);
		
		@Override
		public void removeMessageListener(IMessageListener listener) throws RemoteException 
		{
			if(listener!=null)
			{
				MyLog.i(svcname(),"removeMessageListener ");
				mMsgListeners.unregister(listener);
			}
		}
		
		/**
		 * 注册消息监听并分配客户端id
		 * @param listener
		 * @return 客户端id, listener为null时返回0
		 * @throws RemoteException
		 */
		@Override
		public int addMessageListener(IMessageListener listener)
				throws RemoteException 
		{
			// Ids start at 1, so 0 means nothing was registered.
			int clientId = 0;
			if(listener!=null)
			{
				clientId = mClientId.getAndIncrement();
				// The id stored as cookie comes back in onCallbackDied; for example, the second
				// client to register gets 2.
				mMsgListeners.register(listener,clientId);
				MyLog.i(svcname(),"addMessageListener for client[clientId="+clientId+"] success");
			}
			return clientId;
		}
	};
	
	/**
	 * 消息广播监听列表
	 *
	 */
	private class MessageListenerList extends RemoteCallbackList<IMessageListener>
	{
		@Override
		public void onCallbackDied(IMessageListener callback,Object cookie)
		{
			//客户端进程挂掉时,清理相关资源
			int cid = 0;
			
			// A null cookie is reported as client 0.
			if(cookie!=null)
			{
				cid = (Integer)cookie;
			}
			
			MyLog.w(svcname(),"onCallbackDied, maybe client[clientId="+cid+"]process down!");
						
			//从客户端监听列表中移除
			unregister(callback);
			
			//通知服务注销与客户端相关的信息
			InnerMsgService.this.onClientDown(cid);
			
			super.onCallbackDied(callback,cookie);
		}
	}
	
	
	/**
	 * 发消息给所有注册的监听者
	 * @param msg
	 */
	public void sendMsg(EMessage msg)
	{
		MyLog.i(svcname(),"sendMsg "+msg);
		if(msg==null)
		{
			return;
		}
		
		//遍历监听列表,通知
		synchronized(mMsgListeners)
		{
			// beginBroadcast takes a snapshot of the callbacks and must be followed by
			// finishBroadcast; the lock keeps two sendMsg calls from starting a broadcast at once.
			int n = mMsgListeners.beginBroadcast();
			for (int i = 0; i < n; i++) 
			{
				IMessageListener listener = mMsgListeners.getBroadcastItem(i);
				if (listener != null) {
					try 
					{
						listener.processMessage(msg);
						MyLog.d(svcname(),"sendMsg to "+listener);
					}
					catch(RemoteException e)
					{
						// A failing listener is logged, and the loop goes on to the rest.
						MyLog.e(svcname(),"sendMsg to listener exception",e);
					}
				}
			}
			mMsgListeners.finishBroadcast();
		}
	}
	
	
	
	public IBinder getMsgMgrBinder()
	{
		return mMsgMgrBinder;
	}
	
	/**
	 * Called when the service is getting destroyed
	 */
	public void onDestroy()
	{
		// kill unregisters every callback before the base onDestroy logs.
		mMsgListeners.kill();
		super.onDestroy();
	}
}
