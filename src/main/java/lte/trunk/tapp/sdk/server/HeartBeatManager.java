/*
 * A lazily built singleton that is the process-wide entry point for heartbeat tasks; it forwards
 * registration and removal to one HeartBeatProxy bound to the heartbeat service name.
 */
package lte.trunk.tapp.sdk.server;

import android.content.Context;

/**
 * 心跳管理类
 */
public class HeartBeatManager
{
	
	public static final String HEARTBEAT_SERVICE_NAME = "heartbeat";
	private static volatile HeartBeatManager instance = null;
	
	private HeartBeatProxy proxy = null;
	
	/**
	 * 构造方法
	 */
	private HeartBeatManager(Context context)
	{
		// The proxy is built with no intent and no message listener.
		proxy = new HeartBeatProxy(context,HEARTBEAT_SERVICE_NAME,null,null);
	}
	
	/**
	 * 取单例
	 * @param context 上下文
	 */
	public static HeartBeatManager getInstance(Context context)
	{
		// Only the first call's context builds the proxy; contexts passed on later calls are
		// ignored.
		synchronized(HeartBeatManager.class)
		{
			if (instance == null)
			{
				instance = new HeartBeatManager(context);
			}
		}
		
		return instance;
	}
	
	/**
	 * 注册心跳 
	 * @param listener 心跳接口
	 * @param period 发送周期
	 * @return taskid,若注册失败，返回null
	 */
	public String registHeartbeat(IHeartBeatListener listener, long period)
	{
		return proxy.registHeartbeat(listener, period);
	}
	
	/**
	 * 注销心跳任务
	 * @param taskid
	 */
	public void unregistHeartBeat(String taskid)
	{
		proxy.unregistHeartBeat(taskid);
	}
}
