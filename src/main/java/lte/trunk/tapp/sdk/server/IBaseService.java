package lte.trunk.tapp.sdk.server;

import android.os.IBinder;

/**
 * 内部模块功能接口
 */
public interface IBaseService
{
	/**
	 * 发消息给服务(一对多)
	 * 通知给所有addMessageListener注册进来的对象
	 * @param msg
	 */
	public void sendMsg(EMessage msg);
	
	/**
	 * 获取消息服务的binder对象
	 */
	public IBinder getMsgMgrBinder();
	
}
