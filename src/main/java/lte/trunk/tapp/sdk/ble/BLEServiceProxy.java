/*
 * Wraps a bound remote BLE service, named by BLEManager.SVC_NAME, and turns each public call into
 * a binder call on the IBLEService interface. Every public method fetches the current binder from
 * the base class. When no service is bound, it returns false or null, or simply returns. It also
 * swallows failures so callers never see an exception. A dead remote object or a
 * NullPointerException triggers bindService so that a later call can reach a fresh connection; the
 * failed call itself is not retried. getMsgMgr differs and lets RemoteException reach its caller.
 */
package lte.trunk.tapp.sdk.ble;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class BLEServiceProxy extends BaseServiceProxy
{
    protected String TAG = BleConstants.TAG;

    public BLEServiceProxy(Context context, IMessageListener listener)
    {

        super(context, BLEManager.SVC_NAME, listener);

    }

    public boolean isEnabled()
    {
        boolean ret = false;
        try
        {
            // asInterface yields null when getService has no binder yet, and the check below turns
            // that into the false default instead of a call.
            IBLEService bleService = IBLEService.Stub.asInterface(getService());
            if (bleService == null)
            {
                return ret;
            }
            ret = bleService.isEnabled();
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "accept", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "accept", ex);
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "accept", e);
        }
        // Stays false on every failure path, so false can mean either disabled or unreachable.
        return ret;
    }

    public void scan()
    {
        try
        {
            IBLEService bleService = IBLEService.Stub.asInterface(getService());
            if (bleService == null)
            {
                return;
            }
            bleService.scan();
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "accept", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "accept", ex);
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "accept", e);
        }
    }

    public boolean connect(String device)
    {
       boolean bRet = false;
        try
        {
            IBLEService bleService = IBLEService.Stub.asInterface(getService());
            if (bleService == null)
            {
               // An unbound service counts as a failed connect, and the device string is never
               // sent.
               return false;
            }
            bRet = bleService.connect(device);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "accept", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "accept", ex);
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "accept", e);
        }
        // Holds the service's answer only when the call returned; any caught exception leaves it
        // false.
        return bRet;
    }

    public void disconnect()
    {
        try
        {
            IBLEService bleService = IBLEService.Stub.asInterface(getService());
            if (bleService == null)
            {
                return;
            }
            bleService.disconnect();
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "accept", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "accept", ex);
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "accept", e);
        }
    }

    public boolean enable(boolean isEnable)
    {
        boolean bRet = false;
        try
        {
            IBLEService bleService = IBLEService.Stub.asInterface(getService());
            if (bleService == null)
            {
                return false;
            }
            bRet = bleService.enable(isEnable);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "accept", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "accept", ex);
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "accept", e);
        }
        return bRet;
    }

    public Bundle getConnectDevice()
    {
        try
        {
            IBLEService bleService = IBLEService.Stub.asInterface(getService());
            if (bleService == null)
            {
                // Null comes back both here and at the end of the method, so a caller cannot tell
                // an unbound service from a failed call.
                return null;
            }
            return (bleService.getConnectDevice());
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "accept", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            MyLog.e(TAG, "accept", ex);
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "accept", e);
        }
        return null;
    }
    

    /**
     * Override of the base hook. Unlike the public methods, it neither catches nor rebinds, so a
     * RemoteException propagates to the caller.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        IBLEService bleService = IBLEService.Stub.asInterface(getService());
        if (bleService == null)
        {
            return null;
        }
        return bleService.getMessageMgr();

    }

}
