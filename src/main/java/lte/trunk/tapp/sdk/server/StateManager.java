/*
 * Process-wide singleton front end for the state manager service. It holds one StateManagerProxy,
 * built on first use with the service name "statemanager" and no intent or message listener. Each
 * instance method forwards its arguments unchanged to that proxy and returns whatever the proxy
 * returns. Because the proxy checks arguments and turns failures into null or false, callers of
 * this class never see a RemoteException.
 */
package lte.trunk.tapp.sdk.server;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * StateManager单例类
 */
public class StateManager
{
    
    public static final String PERMISSION_STATE_MANAGER = "lte.trunk.permission.STATE_MANAGER";
    
    public static final String STATEMANAGER_SERVICE_NAME = "statemanager";
    
    public static final String STATUS_ONLINE = "1";
    
    public static final String STATUS_OFFLINE = "2";
    
    public static final String STATUS_INGRP = "3";
    
    public static final String POC = "poc";
    
    public static final String CONTACT = "contact";
    
    public static final String ACTION_STATEMANAGER_STARTED = "lte.trunk.action.STATEMANAGER_STARTED";
    
    /**
     * Together with the lock in getInstance, volatile makes the single instance visible to every
     * thread once it is set.
     */
    private static volatile StateManager instance = null;
    
    private StateManagerProxy proxy = null;
    
    private StateManager(Context context)
    {
        proxy = new StateManagerProxy(context, STATEMANAGER_SERVICE_NAME, null, null);
    }
    
    /**
     * Only the Context from the first call is kept. Later calls return the same instance, whatever
     * context they pass. The whole check runs under the class lock, so two simultaneous first
     * calls cannot build two proxies.
     */
    public static StateManager getInstance(Context context)
    {
        synchronized (StateManager.class)
        {
            if (instance == null)
            {
                instance = new StateManager(context);
            }
            return instance;
        }
    }
    
    
    public void subscribeGrpState(String grpId, String userId, IStateCallback callback) {
        
        proxy.subscribeGrpState(grpId, userId, callback);
    }
    
    public void unsubscribeGrpState(String grpId, String userId) {
        
        proxy.unsubscribeGrpState(grpId, userId);
    }
    
    
    public Bundle queryAllGrpMemState(String grpId) {
        
        return proxy.queryAllGrpMemState(grpId);
    }
    
    public Bundle queryGrpMemState(String grpId, List<String> userIdList) {
        
        return proxy.queryGrpMemState(grpId, userIdList);
    }
    
    /**
     * 状态管理服务是否就绪
     */
    public boolean isReady()
    {
        // Reports the proxy's connection state. Query and subscribe calls return null or false, or
        // do nothing, whenever the proxy has no service binder.
        return proxy.isConnected();
    }
    
    public boolean subscribeCameraState(ICameraStateCallback callback)
    {
        return proxy.subscribeCameraState(callback);
    }
    
    public boolean unsubscribeCameraState()
    {
        return proxy.unsubscribeCameraState();
    }
    
    public boolean queryCameraState(List<String> cameraList)
    {
        return proxy.queryCameraState(cameraList);
    }
    
    public boolean queryCameraStatusAbility()
    {
        return proxy.queryCameraStatusAbility();
    }
    
}
