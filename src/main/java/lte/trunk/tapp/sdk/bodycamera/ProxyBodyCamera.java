/*
 * Client-side singleton that forwards body-camera commands to a remote service over Binder. Every
 * public method takes the same path: log the call, drop a null argument where there is one, fetch
 * an IBodyCameraOperation stub from the binder held by BodyCameraServiceProxy, and call the
 * same-named method on it. No connection is kept here, so each call sees the service's current
 * binding. When the binder is unavailable, the call is logged and dropped, returning nothing or
 * null instead of throwing. A RemoteException from the remote side is not caught and reaches the
 * caller.
 */
package lte.trunk.tapp.sdk.bodycamera;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.log.MyLog;

public class ProxyBodyCamera implements IProxyBodyCamera{
    
    private static final String TAG = "ProxyBodyCamera";
    
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ProxyBodyCamera mInstance = null;
    
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ProxyBodyCamera()
    {
        
    }
    
    public static ProxyBodyCamera getInstance()
    {
        // The first check skips the class lock once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (null == mInstance)
        {
            synchronized(ProxyBodyCamera.class)
            {
                if (null == mInstance)
                {
                    mInstance = new ProxyBodyCamera();
                }
            }
        }
        
        return mInstance;
    }
    
    /**
     * Looks up the binder on every call instead of storing it, so a service that has been rebound
     * is picked up. Returns null when BodyCameraServiceProxy has no binder or the stub conversion
     * yields nothing, and every caller treats null as "skip the call".
     */
    private IBodyCameraOperation getBodyCameraOperation()
    {
        IBinder service = BodyCameraServiceProxy.getInstance().getService();
        if (null == service)
        {
            MyLog.e(TAG, "getCameraOperation, fail service null");
            return null;
        }
        
        // Stub.asInterface returns the local object when the service lives in this process and a
        // Binder proxy otherwise.
        IBodyCameraOperation bodyCameraOperation = IBodyCameraOperation.Stub.asInterface(service);
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "getCameraOperation, fail bodyCameraOperation null");
            return null;
        }
        
        return bodyCameraOperation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBodyCameraEnable(boolean enable) throws RemoteException
    {
        MyLog.i(TAG, "setBodyCameraEnable");
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "setBodyCameraEnable, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.setBodyCameraEnable(enable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBodyCameraListener(IBodyCameraListener listener)
            throws RemoteException
    {
        MyLog.i(TAG, "setBodyCameraListener");
        
        // A null listener is ignored before any service lookup, so this method cannot pass null to
        // the remote side to clear a listener.
        if (null == listener)
        {
            MyLog.e(TAG, "setBodyCameraListener, listener null");
            return ;
        }
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "setBodyCameraListener, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.setBodyCameraListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBodyCameraDataListener(IBodyCameraDataListener listener)
            throws RemoteException
    {
        MyLog.i(TAG, "setBodyCameraDataListener");
        
        if (null == listener)
        {
            MyLog.e(TAG, "setBodyCameraDataListener, listener null");
            return ;
        }
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "setBodyCameraDataListener, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.setBodyCameraDataListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(Bundle paras) throws RemoteException
    {
        MyLog.i(TAG, "setParameters");
        
        // A null bundle is dropped here and never reaches the remote service.
        if (null == paras)
        {
            MyLog.e(TAG, "setParameters, paras null");
            return ;
        }
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "setParameters, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.setParameters(paras);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getBodyCameraInfo() throws RemoteException
    {
        MyLog.i(TAG, "getBodyCameraInfo");
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "getBodyCameraInfo, fail bodyCameraOperation null");
            // Null here means the service was unreachable, and the caller cannot tell it apart
            // from a null returned by the remote getBodyCameraInfo.
            return null;
        }
        
        Bundle ret = bodyCameraOperation.getBodyCameraInfo();
        
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startStream() throws RemoteException
    {
        MyLog.i(TAG, "startStream");
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "startStream, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.startStream();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopStream() throws RemoteException
    {
        MyLog.i(TAG, "stopStream");
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "stopStream, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.stopStream();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() throws RemoteException
    {
        MyLog.i(TAG, "release");
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        // When no service is bound, release is skipped silently and nothing records that it was
        // requested.
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "release, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetBodyCamera() throws RemoteException
    {
        MyLog.i(TAG, "resetBodyCamera");
        
        IBodyCameraOperation bodyCameraOperation = getBodyCameraOperation();
        if (null == bodyCameraOperation)
        {
            MyLog.e(TAG, "resetBodyCamera, fail bodyCameraOperation null");
            return ;
        }
        
        bodyCameraOperation.resetBodyCamera();
    }

}
