/*
 * Turns each encrypt-service operation into a binder call on IEncryptService. Every method fetches
 * the binder anew with getService from BaseServiceProxy and wraps it with Stub.asInterface, which
 * yields null when no binder is available. In that case the method logs and returns -1, null or
 * nothing instead of calling. The first group of methods declares RemoteException and leaves
 * EncryptManager to catch it. The later ones catch it themselves, print the stack trace and return
 * the same fallback as for a missing service.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

import android.content.Context;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class EncryptServiceProxy extends BaseServiceProxy
{
    private static final String TAG = "TAPP_ENCRYPT";
    /**
     * EncryptServiceProxy
     * @param ctx Context
     * @param svcName String
     */
    public EncryptServiceProxy(Context ctx, String svcName)
    {
        // Registers under the given service name; the third argument is passed as null.
        super(ctx, svcName, null);
    }
    
    /**
     * authEncryptCard
     * @param authReqMsgInfo 
     * @return 
     * @exception RemoteException
     */
    public int authEncryptCard(AuthReqMsgInfo authReqMsgInfo) throws RemoteException
    {
        // Looked up per call rather than cached, so a service that restarts is picked up on the
        // next call.
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
        	MyLog.e(TAG, "getService is null");
            // -1 matches none of the CARD_RSLT codes, which start at 0.
            return -1;
        }

        return encryptService.authEncryptCard(authReqMsgInfo);
    }
    
    /**
     * changePassword
     * @param oldPwd String
     * @param newPwd String
     * @return int
     * @exception RemoteException
     */
    public int changePassword(String oldPwd, String newPwd) throws RemoteException
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
        	MyLog.e(TAG, "getService is null");
            return -1;
        }

        return encryptService.changePassword(oldPwd, newPwd);
    }
    
    /**
     * getCardStat
     * @return int
     * @exception RemoteException
     */
    public int getCardStat() throws RemoteException
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
        	MyLog.e(TAG, "getService is null");
            // -1 also sits outside every CARD_STAT value (0 to 3), so callers can treat it as an
            // unknown state.
            return -1;
        }

        return encryptService.getCardStat();
    }
    
    /**
     * getEncryptStat
     * @return int
     * @exception RemoteException
     */
    public int getEncryptStat() throws RemoteException
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
        	MyLog.e(TAG, "getService is null");
            return -1;
        }

        return encryptService.getEncryptStat();
    }

    /**
     * setEncryptStat
     * @param stat int
     * @exception RemoteException
     */
    public void setEncryptStat(int stat) throws RemoteException
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
        	MyLog.e(TAG, "getService is null");
        	return;
        }

        encryptService.setEncryptStat(stat);
    }
    /**
     * Lets a RemoteException escape to the caller, as the methods above do.
     */
    public void wakeupCard() throws RemoteException
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return;
        }

        encryptService.wakeupCard();
    }
    
    /**
     * Returns null, so this proxy supplies no message manager to the base class.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        return null;
    }
    
    /**
     * Returns the service's answer, which PubSecProcessor splits on "|" into address and task id,
     * or null when the service is missing or the call fails.
     */
    public String initEncryptEnviroment(SecurityInfo secInfo,IPubSecCallback callback)
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        MyLog.i(TAG, "EncryptServiceProxy initEncryptEnviroment encryptService:"+encryptService);
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return null;
        }

        try
        {
            // If secInfo is null this throws NullPointerException, which the general Exception
            // catch below absorbs, so the method returns null.
            MyLog.i(TAG, "EncryptServiceProxy initEncryptEnviroment SecurityInfo:"+secInfo.toString());
            return encryptService.initEncryptEnviroment(secInfo, callback);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return null;
    }
    /**
     * 启动服务端加密的异步执行线程
     * @param taskId
     */
    public void startSecTask(String taskId)
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        MyLog.i(TAG, "EncryptServiceProxy startSecTask encryptService:"+encryptService+"; taskId: "+taskId);
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return;
        }

        try
        {
            encryptService.startSecTask(taskId);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 结束服务端加密的异步执行线程
     * @param taskId
     */
    public void releaseEncryptResource (String taskId)
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        MyLog.i(TAG, "EncryptServiceProxy releaseEncryptResource encryptService:"+encryptService+"; taskId: "+taskId);
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return;
        }

        try
        {
            encryptService.releaseEncryptResource(taskId);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取加密密钥请求消息信息
     */
    public void getKeyReqInfoAsync(String tun)
    {
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return;
        }
        
        try
        {
            encryptService.getKeyReqInfoAsync(tun);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 保存服务器返回的密钥请求信息
     * @param key 服务器返回的密钥请求结果
     */
    public int setKeyInfoAsync(String key)
    {
        // Gives -1 both when the service is missing and when the call throws; otherwise it returns
        // the service's result.
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return -1;
        }
        
        try
        {
            return encryptService.setKeyInfoAsync(key);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        
        return -1;
    }
    /**
     * 设置加密卡状态
     */
    public void setCardStat(int stat)
    {
        // Catches only RemoteException; anything else the service call throws still propagates to
        // EncryptManager, which catches all exceptions.
        IEncryptService encryptService = IEncryptService.Stub.asInterface(getService());
        if (null == encryptService)
        {
            MyLog.e(TAG, "getService is null");
            return;
        }
        
        try
        {
            encryptService.setCardStat(stat);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

}
