/*
 * Exposes the BLE operations of a remote service through one process-wide instance that forwards
 * every call to a BLEServiceProxy. The first getInstance call builds that proxy with the
 * application context and a binder listener. The listener only logs the description of each
 * message the service pushes back.
 */
package lte.trunk.tapp.sdk.ble;

import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;

public class BLEManager
{
    private BLEServiceProxy mServiceProxy = null;
    protected String TAG = BleConstants.TAG;
    /**
     * Volatile so that the double-checked locking in getInstance makes a fully constructed
     * instance visible to other threads.
     */
    private static volatile BLEManager ins;
    
    public static final String SVC_NAME = "ble"; 
    
    private BLEManager()
    {
        IMessageListener listener = new BLEMessageListener();
        mServiceProxy = new BLEServiceProxy(RuntimeEnv.appContext, listener);
    }

    public static BLEManager getInstance()
    {
        if (null == ins)
        {
            synchronized (BLEManager.class)
            {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (null == ins)
                {
                    ins = new BLEManager();
                }
            }
        }
        return ins;
    }

    public boolean isEnabled()
    {
        return mServiceProxy.isEnabled();
    }

    public boolean enable(boolean isEnable)
    {
        return mServiceProxy.enable(isEnable);
    }

    public void scan()
    {
        mServiceProxy.scan();
    }

    public boolean connect(String device)
    {
        return mServiceProxy.connect(device);
    }

    public void disconnect()
    {
        mServiceProxy.disconnect();
    }

    public Bundle getConnectDevice()
    {
        return mServiceProxy.getConnectDevice();
    }
    
    private class BLEMessageListener extends IMessageListener.Stub {

        @Override
        public void processMessage(EMessage eMessage) throws RemoteException
        {
           MyLog.d(TAG, "processMessage " + eMessage.getDescription());
        }
        
    }
    
}
