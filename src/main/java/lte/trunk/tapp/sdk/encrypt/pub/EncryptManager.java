/*
 * Gives client code one entry point to the remote encrypt service, forwarding each call to an
 * EncryptServiceProxy bound to the "encryptsvc" service. Calls that can throw RemoteException are
 * caught here, logged, and turned into -1 or a no-op, so callers never see the exception.
 * getDefault lazily creates a shared instance from RuntimeEnv.appContext, which the processor
 * classes use for every service call.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

import android.content.Context;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class EncryptManager
{
    private static final String TAG = "EncryptManager";
    private EncryptServiceProxy mEncryptServiceProxy;
    /**
     * Service name passed to the proxy; the proxy uses it to locate the remote binder.
     */
    public final static String SVC_NAME = "encryptsvc";
    private static EncryptManager ins;
    /**
     * EncryptManager
     */
    public EncryptManager(Context ctx)
    {
    	mEncryptServiceProxy = new EncryptServiceProxy(ctx, SVC_NAME);
    }
    
    /**
     * 开始加密认证
     * @param authReqMsgInfo AuthReqMsgInfo
     * @return int
     */
    public int beginEncryptAuth(AuthReqMsgInfo authReqMsgInfo)
    {
    	try
    	{
    		return mEncryptServiceProxy.authEncryptCard(authReqMsgInfo);
		} catch (RemoteException e)
		{
			MyLog.e(TAG, "authEncryptCard exception",e);
		}

    	return -1;
    }
    
    /**
     * 获取EncryptManager单例对象
     * @return EncryptManager对象
     */
    public static EncryptManager getDefault() {
        if(ins == null) {
            ins = new EncryptManager(RuntimeEnv.appContext);
        }
        
        return ins;
    }
    
    /**
     * 注册Pub Callback接口
     * @param secInfo SDK层定制安全信息
     * @param callback PubCallback
     */
    public String initEncryptEnviroment(SecurityInfo secInfo, IPubSecCallback callback)
    {
    	// No try block here because the proxy catches RemoteException itself and returns null on
    	// failure.
    	return mEncryptServiceProxy.initEncryptEnviroment(secInfo, callback);
    }
    
    /**
     * 修改密码
     * @param oldPwd String
     * @param newPwd String
     * @return int
     */
    public int changePassword(String oldPwd, String newPwd)
    {
    	try
    	{
    		return mEncryptServiceProxy.changePassword(oldPwd, newPwd);
		} catch (RemoteException e)
		{
			MyLog.e(TAG, "changePassword exception",e);
		}
 
    	return -1;
    }
    
    /**
     * 获取卡的状态
     * @return int
     */
    public int getCardStat()
    {
    	try
    	{
    		return mEncryptServiceProxy.getCardStat();
		} catch (RemoteException e)
		{
			MyLog.e(TAG, "getCardStat exception",e);
		}

    	return -1;
    }

    /**
     * set the card status
     * @param stat int
     */
    public void setCardStat(int stat)
    {
    	try
    	{
    		mEncryptServiceProxy.setCardStat(stat);
		} catch (Exception e)
		{
			MyLog.e(TAG, "setCardStat exception",e);
		}
    }
    
    /**
     * 获取加密功能状态
     * @return int 1加密功能开启，0加密功能关闭
     */
    public int getEncryptStat()
    {
    	// Starts at -1 so a failed call returns a value that is neither ENCRYPT_STAT_ON (1) nor
    	// ENCRYPT_STAT_OFF (0).
    	int stat = -1;
    	try
    	{
    		stat = mEncryptServiceProxy.getEncryptStat();
		} catch (RemoteException e)
		{
			MyLog.e(TAG, "getEncryptStat exception",e);
		}
  	
    	return stat;
    }
    
    /**
     * encrypt
     * @param stat int
     */
    public void setEncryptStat(int stat)
    {
    	try
    	{
    		mEncryptServiceProxy.setEncryptStat(stat);
		} catch (RemoteException e)
		{
			MyLog.e(TAG, "setEncryptStat exception", e);
		}
    }

    /**
     * wakeupCard
     */
    public void wakeupCard()
    {
        try
        {
            mEncryptServiceProxy.wakeupCard();
        } catch (RemoteException e)
        {
            MyLog.e(TAG, "wakeupCard exception", e);
        }
    }
    /**
     * 启动服务端加密的异步执行线程
     * @param taskId 异步线程ID
     */
    public void startSecTask(String taskId)
    {
        // The proxy swallows its own RemoteException for this call, the release call and the two
        // key calls below, so none of them needs a try block here.
        mEncryptServiceProxy.startSecTask(taskId);
    }
    /**
     * 结束服务端加密的异步执行线程
     * @param taskId 异步线程ID
     */
    public void releaseEncryptResource(String taskId)
    {
        mEncryptServiceProxy.releaseEncryptResource(taskId);
    }
    
    /**
     * 获取加密密钥请求消息信息
     */
    public void getKeyReqInfoAsync(String tun)
    {
        mEncryptServiceProxy.getKeyReqInfoAsync(tun);
    }
    
    /**
     * 保存服务器返回的密钥请求信息
     * @param rspKeyInfo 密钥请求信息
     */
    public int setKeyInfoAsync(String rspKeyInfo)
    {
        // Gives -1 when the service is missing or the remote call fails; otherwise it passes
        // through the service's own result.
        return mEncryptServiceProxy.setKeyInfoAsync(rspKeyInfo);
    }
}
