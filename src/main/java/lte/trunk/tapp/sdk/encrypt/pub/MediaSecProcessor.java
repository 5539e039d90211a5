/*
 * Media variant of PubSecProcessor that makes the service's asynchronous key calls blocking. Each
 * key call installs a fresh zero-permit semaphore, fires the async request through EncryptManager,
 * and waits until MediaCallBack stores the SecurityResult and releases a permit. The semaphore is
 * static, so every instance shares the one most recently installed. The data methods return false,
 * so this class works through key exchange and the server address instead.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

import android.os.RemoteException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.sdk.encrypt.ISecCallback;
import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.encrypt.SecurityResult;
import lte.trunk.tapp.sdk.log.MyLog;

public class MediaSecProcessor extends PubSecProcessor
{
    private static final String TAG = "TAPP_ENCRYPT";
    private static Semaphore lock;
    /**
     * Written on the binder thread by MediaCallBack and read after tryAcquire succeeds; the
     * semaphore's release and acquire make that write visible to the waiting thread.
     */
    SecurityResult mResult;
    public MediaSecProcessor(SecurityInfo info, ISecCallback callback)
    {
        super(info, callback);
        // Replaces the base callback before initResource runs, so the service gets this one and
        // results go to the semaphore rather than to the outer ISecCallback.
        pubCallback = new MediaCallBack();
    }

    class MediaCallBack extends IPubSecCallback.Stub
    {
        @Override
        public void onResult(SecurityResult rlst) throws RemoteException
        {
            mResult = rlst;
            lock.release();
        }
    }
    
    @Override
    public boolean initResource()
    {
        if(super.initResource())
        {
            // Starts the service-side task immediately after the address and task id are parsed,
            // instead of waiting for beginProcessData.
            EncryptManager.getDefault().startSecTask(mSecTaskId);
            return true;
        }
        return false;
    }
    

    
    @Override
    public boolean beginProcessData(byte[] readBytes)
    {
        return false;
    }
    
    @Override
    public boolean retriveResultData(byte[] readBytes)
    {
        return false;
    }
    
    @Override
    public boolean isProcessing()
    {
        return false;
    }
    
    @Override
    public KeyReqInfo getSecKeyReqInfo(String callId)
    {
        // The semaphore is created before the async request is sent, so a callback that arrives
        // quickly still releases the permit that this call waits for.
        lock = new Semaphore(0);
        boolean isGetSecKeyOK = false;
        EncryptManager.getDefault().getKeyReqInfoAsync(callId);
        try
        {
            // Waits up to 100 seconds; on timeout or interrupt the method returns null.
            isGetSecKeyOK = lock.tryAcquire(100, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "getSecKeyReqInfo occurs an exception:", e);
        }
        
        if(isGetSecKeyOK)
        {
            return new KeyReqInfo(mResult.reslut, mResult.keyReqInfo);
        }

        return null;
    }
    
    @Override
    public int setSecKeyInfo(String keyRspInfo)
    {
        lock = new Semaphore(0);
        boolean isGetSecKeyOK = false;
        EncryptManager.getDefault().setKeyInfoAsync(keyRspInfo);
        try
        {
            // Waits only 100 milliseconds, far shorter than the key-request wait above.
            isGetSecKeyOK = lock.tryAcquire(100, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "getSecKeyReqInfo occurs an exception:", e);
        }
        
        if(isGetSecKeyOK)
        {
            return mResult.reslut;
        }

        // When no callback arrives in time, the response is submitted again and that call's direct
        // return value (-1 on failure) becomes the result.
        return EncryptManager.getDefault().setKeyInfoAsync(keyRspInfo);
    }
    
    @Override
    public Object getServerRescDescriptor()
    {
        // Holds the address parsed by initResource, or null if that has not succeeded.
        return mServerSocketAddress;
    }
}
