/*
 * Client-side wrapper over the IStateService binder interface. Each service method first checks
 * its arguments, then converts getService() into an IStateService and makes the matching remote
 * call. Failures are soft: bad arguments or a missing binder are logged and yield null, false or
 * no action, never an exception. A RemoteException is logged and followed by bindService(), and
 * the call still returns its failure value without retrying. getService and bindService come from
 * BaseServiceProxy.
 */
package lte.trunk.tapp.sdk.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * StateManger Inner proxy
 *
 */
public class StateManagerProxy extends BaseServiceProxy
{
    private static final String TAG = "StateManagerProxy";
    
    /**
     * The intent argument is dropped; only context, name and listener reach the base class.
     */
    public StateManagerProxy(Context context, String name, Intent intent, IMessageListener l)
    {
        super(context, name, l);
    }
    
    
    /**
     * Returns silently on a null callback or an empty group or user id, so the caller cannot tell
     * a rejected subscription from one that was sent.
     */
    public void subscribeGrpState(String grpId, String userId, IStateCallback callback) {
        
        if (callback == null)
        {
            MyLog.i(TAG, "subscribeGrpState, callback is null");
            return;
        }
        else if (TextUtils.isEmpty(grpId) || TextUtils.isEmpty(userId))
        {
            MyLog.i(TAG, "subscribeGrpState, grpid or userId is null");
            return;
        }
        
        try
        {
            
            // asInterface yields null for a null binder, which the check below catches.
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "subscribeGrpState,  IBinder is null");
                
                return;
            }
            else
            {
                service.subscribeGrpState(grpId, userId, callback);
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            // The subscription is not retried after bindService(); the caller must subscribe
            // again.
            bindService();
        }
    }
    
    public void unsubscribeGrpState(String grpId, String userId){
        // Both ids must be non-empty, otherwise nothing is sent and only an info log is written.
        if ((!TextUtils.isEmpty(grpId)) && (!TextUtils.isEmpty(userId)))
        {
            try
            {
                
                IStateService service = IStateService.Stub.asInterface(getService());
                
                if (null == service)
                {
                    MyLog.e(TAG, "subscribeGrpState,  IBinder is null");
                    
                    return;
                }
                else
                {
                    service.unsubscribeGrpState(grpId, userId);
                }
            }
            catch (RemoteException e)
            {
                
                MyLog.e(TAG, "RemoteException:", e);
                bindService();
            }
            
        }
        else
        {
            MyLog.i(TAG, "unsubscribeGrpState, grpid or userId is null");
        }
    }
    
    
    /**
     * Returns null in three cases: an empty group id, no binder, or a RemoteException. Otherwise
     * it returns the service's Bundle, so a null result cannot be told apart from a service reply
     * of null.
     */
    public Bundle queryAllGrpMemState(String grpId) {

        if (TextUtils.isEmpty(grpId))
        {
            MyLog.i(TAG, "queryAllGrpMemState, grpid is null");
            return null;
        }
        
        try
        {
            
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "subscribeGrpState,  IBinder is null");
                
                return null;
            }
            else
            {
                return service.queryAllGrpMemState(grpId);
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            bindService();
        }
        
        return null;
    }
    
    
    public Bundle queryGrpMemState(String grpId, List<String> userId) {
        
        // An empty user list is allowed and is sent to the service; only a null list or an empty
        // group id is rejected.
        if ((TextUtils.isEmpty(grpId)) || (null == userId))
        {
            MyLog.i(TAG, "queryGrpMemState, grpid or dnList is null");
            return null;
        }
        try
        {
            
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "subscribeGrpState,  IBinder is null");
                
                return null;
            }
            else
            {
                return service.queryGrpMemState(grpId, userId);
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            bindService();
        }
        return null;
    }
    

    @Override
    protected String getTag()
    {
        return TAG;
    }

    /**
     * This proxy supplies no message manager to the base class.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        return null;
    }
    
    public boolean subscribeCameraState(ICameraStateCallback callback)
    {
        if (callback == null)
        {
            MyLog.i(TAG, "subscribeCameraState fail: callback is null");
            return false;
        }
        // ret starts false, so the RemoteException path falls through to return false as well.
        boolean ret = false;
        try
        {
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "subscribeCameraState,  IBinder is null");
                
                return false;
            }
            else
            {
                ret =  service.subscribeCameraState(callback);
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            bindService();
        }
        return ret;
    }
    
    /**
     * Has no arguments to check. It returns false only when there is no binder or a remote call
     * fails; otherwise it returns the service's answer.
     */
    public boolean unsubscribeCameraState()
    {
        boolean ret = false;
        try
        {
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "unsubscribeCameraState,  IBinder is null");
                
                return false;
            }
            else
            {
                ret =  service.unsubscribeCameraState();
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            bindService();
        }
        return ret;
    }
    
    public boolean queryCameraState(List<String> cameraList)
    {
        // Rejects a null or empty list before contacting the service. For example, an empty
        // ArrayList gives false and logs "cameraList = []".
        if (cameraList == null || cameraList.size() <= 0)
        {
            MyLog.i(TAG, "subscribeCameraState fail: cameraList = " + cameraList);
            return false;
        }
        boolean ret = false;
        try
        {
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "queryCameraState,  IBinder is null");
                
                return false;
            }
            else
            {
                ret =  service.queryCameraState(cameraList);
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            bindService();
        }
        return ret;
    }
    
    /**
     * Returns false on a missing binder or a remote error, and otherwise the service's result.
     */
    public boolean queryCameraStatusAbility()
    {
        boolean ret = false;
        try
        {
            IStateService service = IStateService.Stub.asInterface(getService());
            
            if (null == service)
            {
                MyLog.e(TAG, "queryCameraStatusAbility,  IBinder is null");
                
                return false;
            }
            else
            {
                ret =  service.queryCameraStatusAbility();
            }
        }
        catch (RemoteException e)
        {
            
            MyLog.e(TAG, "RemoteException:", e);
            bindService();
        }
        return ret;
    }

}
