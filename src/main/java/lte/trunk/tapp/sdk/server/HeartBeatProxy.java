/*
 * Client side of the heartbeat service: it checks arguments, gets the service binder from the base
 * proxy, wraps it as IHeartBeatService and forwards register and unregister calls. A
 * NullPointerException during a call triggers bindService, so a later call can reach the service;
 * a RemoteException is only logged.
 */
package lte.trunk.tapp.sdk.server;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 心跳服务代理
 */
public class HeartBeatProxy extends BaseServiceProxy
{
    private static final String TAG = "HeartBeatProxy";

	public HeartBeatProxy(Context ctx, String svcName, Intent svcIntent, IMessageListener listener)
	{
		super(ctx,svcName,listener);
	}
	
	/**
     * 注册心跳
     */
    public String registHeartbeat(IHeartBeatListener listener,long period)
	{
    	// A null listener or a period of zero or less returns null without contacting the service.
    	if(listener==null)
    	{
    		MyLog.i(TAG,"registHeartbeat, listener is null");
    		return null;
    	}
    	
    	if(period<=0)
    	{
    		MyLog.i(TAG,"registHeartbeat, period <=0");
    		return null;
    	}
    	
    	String taskid=null;

		try
		{
			if(getService() == null)
			{
				MyLog.e(TAG,"registHeartbeat,  IBinder is null");
				return null;
			}
			
			IHeartBeatService hbservice = IHeartBeatService.Stub.asInterface(getService());
			// taskid stays null if the remote call throws, so callers get null for every failure.
			taskid = hbservice.registHeartbeat(listener,period);
		} 
	    catch(RemoteException e)
		{
	        MyLog.e(TAG,"RemoteException:",e);
		}
	    catch (NullPointerException e) 
        {        	
        	MyLog.e(TAG,"refused",e);
        	bindService();
        } 
		
		return taskid;
	}
    
    /**
     * 注销心跳
     */
    public void unregistHeartBeat(String taskid)
    {
    	// A null or empty taskid is ignored without contacting the service.
    	if(TextUtils.isEmpty(taskid))
    	{
    		MyLog.i(TAG,"unregistHeartBeat, taskid is null");
    		return;
    	}
    	
		try
		{
			if(getService() == null)
			{
				MyLog.e(TAG, "unregistHeartBeat, IBinder is null");
				return;
			}
			IHeartBeatService hbservice = IHeartBeatService.Stub.asInterface(getService());
			hbservice.unregistHeartBeat(taskid);
		} 
		catch(RemoteException e)
		{
	        MyLog.e(TAG,"RemoteException:",e);
		}
		catch (NullPointerException e) 
        {        	
        	MyLog.e(TAG,"refused",e);
        	bindService();
        } 
    }

	@Override
	protected IMessageManager getMsgMgr() throws RemoteException
	{
		// No message manager: this proxy uses only the heartbeat interface.
		return null;
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
    
}
