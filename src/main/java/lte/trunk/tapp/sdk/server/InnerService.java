package lte.trunk.tapp.sdk.server;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 内置服务基类
 *
 */
public abstract class InnerService extends ContextWrapper
{
	/**
	 * 构造方法
	 */
	public InnerService()
	{
		// No base context until attachBaseContext. Any Context call before that has nothing to
		// delegate to.
		super(null);
	}
	
	/**
	 * 附加上下文
	 */
    @Override
    public void attachBaseContext(Context base)
    {
	    // Public, so the code hosting the service can attach its context.
	    super.attachBaseContext(base);
    }
    
    /**
     * 取服务名称
     * @return 服务唯一名
     */
	public abstract String svcname();
	
	/**
	 * Called when the service is starting.
	 */
	public void onCreate()
	{
		
	}
	
	/**
	 * Return the communication channel to the service.  
	 * 应该返回提供服务的binder
	 * @return 默认返回null
	 */
	public IBinder onBind()
	{
		// Subclasses that serve clients must override this to return their binder.
		return null;
	}
	
	/**
	 * 客户端进程挂死时回调到服务端
	 * @param clientId 客户端id
	 */
	public void onClientDown(int clientId)
	{
		
	}
	
	/**
	 * 服务就绪时回调
	 */
	public void onServiceReady()
	{
	    
	}
	
	/**
	 * Called when the service is getting destroyed
	 */
	public void onDestroy()
	{
		MyLog.i(svcname(),"onDestroy");
	}
}
