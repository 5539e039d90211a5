/*
 * Receives broadcasts protected by a permission and hands each one to every worker whose isMyDuty
 * accepts it. onCreate registers the receiver, builds the worker list (pull worker first, then
 * push worker) and calls readyforWork on each worker before super.onCreate. onDestroy unregisters
 * the receiver, calls onDestroy on every worker and drops the list. A later broadcast rebuilds the
 * list in receiveMsg without calling readyforWork.
 */
package lte.trunk.tapp.om.cm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;

/**
 * 配置管理服务，接收广播并分发给各worker
 * 
 */
public class CMService extends BaseService
{
	private static final String TAG = "CM";
	
	private CMRecevier mReceiver = null;
	// 所有的worker都将被注册到myWorkerList
	private List<CMWorker> myWorkerList = null;
	
	private BroadcastReceiver connReceiver = null;
	
	/**
     * {@inheritDoc}
     */
    @Override
    protected String getTag()
    {
        return TAG;
    }

	/**
     * {@inheritDoc}
     */
	@Override
	protected void onServiceReady()
	{
		
		super.onServiceReady();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onCreate()
	{
		IntentFilter filter = new IntentFilter();		
		//注册push广播
		mReceiver = new CMRecevier();
		filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.TOKEN_UPDATE");
        filter.addAction("lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK");
        // Only senders holding this permission can reach the receiver.
        registerReceiver(mReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        
        // The list must exist before initWorker iterates over it.
        registerWorker(CMService.this);
        initWorker();

		super.onCreate();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onDestroy()
	{
		if(null != mReceiver)
		{
			unregisterReceiver(mReceiver);
		}
		
		releaseMyWorkers();
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getServiceName()
	{	
		return "cmappsvc";
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void onClientDown(int retCode)
	{
		super.onClientDown(retCode);
	}
	
	private class CMRecevier extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Intents with a null or empty action are discarded before dispatch.
			if (TextUtils.isEmpty(intent.getAction()))
			{
				return;
			}
			MyLog.i(TAG, "receive an intent " + intent.getAction());
			receiveMsg(intent);
		}
    	
    }
	
	
	/**
	 * 将收到的广播分发给负责处理的worker
	 * 
	 * @param intent
	 */
	private void receiveMsg(Intent intent)
	{
		//当收到消息时，如果myWorkerList没有被创建则创建，然后注册
		if(null == myWorkerList)
		{
			// Rebuilds the workers after releaseMyWorkers. Workers made this way never get
			// readyforWork.
			registerWorker(CMService.this);
		}
		
		// Every accepting worker runs, in list order, so one intent can reach more than one
		// worker.
		for (CMWorker worker : myWorkerList)
		{
			if(worker.isMyDuty(intent))
			{
				worker.work(intent);
			}
		}
	}	
	
	private void initWorker()
	{
		for (CMWorker worker : myWorkerList)
		{
			worker.readyforWork();
		}
	}

	

	private void registerWorker(Context context)
	{
		if (null == myWorkerList)
		{
			// The copy-on-write list lets iteration run on a snapshot even if workers are added
			// while dispatching.
			myWorkerList = new CopyOnWriteArrayList<CMWorker>();
			
			myWorkerList.add(new CMPullWorker(context));
			myWorkerList.add(new CMPushWorker(context));
			
			MyLog.i(TAG, "register CMWorkers");
		}
	}
	
	private void releaseMyWorkers()
	{
		if (null == myWorkerList)
		{
			return;
		}
		
		for (CMWorker worker : myWorkerList)
		{
			worker.onDestroy();
		}
		
		// Setting the list to null makes registerWorker build new workers on the next call.
		myWorkerList.clear();
		myWorkerList = null;
		
		MyLog.i(TAG, "releaseMyWorkers");
	}

}
