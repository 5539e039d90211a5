/*
 * Bridges the TMS push API to a push service reached through a binder, converting calls and events
 * between the two packages' Token, ReturnInfo and PushMsg types. Every public call first runs
 * getPushService, which asks the TmsIBinderAgent for the binder and returns null if there is none;
 * most calls then return -1, false or nothing. Listeners live in two maps keyed by app ID, one for
 * API callbacks and one for broadcast actions, and one shared MyOldPushCallback stub is handed to
 * the service for all of them. When a lookup succeeds after a failed one, every entry of the
 * callback map is registered again. Events that come back through the stub go out to every entry
 * of both maps.
 */
package lte.trunk.tapp.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lte.trunk.tms.api.TmsIBinderAgent;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.push.IPushApiProxy;

public class PushServiceProxy implements IPushApiProxy {

    private final String TAG = "PUSH";
    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    
    protected Context mContext = null;
    private IBinder mService = null;
    private final TmsIBinderAgent mIBinderAgent;
    /**
     * API callbacks keyed by app ID; a second addCallback for the same ID replaces the first.
     * Entries stay here even when the service is unreachable, so addAllCallback can register them
     * later.
     */
    protected Map<String, lte.trunk.tms.api.push.PushCallback> mCallbackMap =
            new HashMap<String, lte.trunk.tms.api.push.PushCallback>();
    /**
     * Set by a failed service lookup and cleared by the next successful one, which then
     * re-registers every stored callback.
     */
    private boolean mNeedAddAllCallback;

    public int mClientId = 0;
    private String ACTION_PUSH_SERVICE = "lte.trunk.action.PUSH_SERVICE";
    private String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";

    /**
     * One sdk-side callback whose stub is passed to the service for every app ID, whether it came
     * through addCallback or addAction.
     */
    MyOldPushCallback oldPushCallback = new MyOldPushCallback();
    /**
     * Broadcast action per app ID, filled by addAction; one action per ID, the latest wins.
     */
    private Map<String, String> mActionCallbackMap = new HashMap<String, String>();

    /**
     * Receives events from the push service as sdk-side types, rebuilds each as the matching
     * lte.trunk.tms.api.push type, and delivers it to every registered callback and as a broadcast
     * to every registered action.
     */
    class MyOldPushCallback extends PushCallback {

        public MyOldPushCallback() {

        }

        @Override
        public void onTokenObtained(Token token) {
            lte.trunk.tms.api.push.Token newToken = new lte.trunk.tms.api.push.Token();
            newToken.setAppID(token.getAppId());
            newToken.setTokenID(token.getTokenID());
            
            // The key is not compared with the token's app ID, so every registered callback
            // receives the same token object.
            Iterator<String> iter = mCallbackMap.keySet().iterator();
            
            // appid_callback
            while (iter.hasNext()) {
                String tmpAppID = iter.next();
                
                lte.trunk.tms.api.push.PushCallback callback = mCallbackMap.get(tmpAppID);
                callback.onTokenObtained(newToken);
            }
            
            // action_intent
            Iterator<String> iteraction = mActionCallbackMap.keySet().iterator();

            while (iteraction.hasNext()) {
                String tmpAppID = iteraction.next();
                
                String tmpAction = mActionCallbackMap.get(tmpAppID);
                Intent oldIntent = new Intent(tmpAction);
                // setFlags replaces all flags, so it must run before the addFlags call below; in
                // the other order the background flag would be wiped.
                oldIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // The payload's extra key is the action string itself. msgtype is 7730 here, 7731
                // for releases and 7732 for messages, so one receiver can tell the three events
                // apart.
                oldIntent.putExtra(tmpAction, newToken);

                oldIntent.putExtra("msgtype", 7730);
                oldIntent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                // Only receivers holding lte.trunk.permission.PUSH_USER get this broadcast.
                mContext.sendBroadcast(oldIntent, "lte.trunk.permission.PUSH_USER");
            }
            
        }

        @Override
        public void onTokenReleased(ReturnInfo returninfo) {

            lte.trunk.tms.api.push.ReturnInfo newReturnInfo = new lte.trunk.tms.api.push.ReturnInfo();
            newReturnInfo.setAppId(returninfo.getAppId());
            newReturnInfo.setResult(returninfo.getResult());
            
            Iterator<String> iter = mCallbackMap.keySet().iterator();
            // appid_callback
            while (iter.hasNext()) {
                String tmpAppID = iter.next();
                
                lte.trunk.tms.api.push.PushCallback callback = mCallbackMap.get(tmpAppID);
                callback.onTokenReleased(newReturnInfo);
                
            }
            
            // action_intent
            Iterator<String> iteraction = mActionCallbackMap.keySet().iterator();

            while (iteraction.hasNext()) {
                String tmpAppID = iteraction.next();
                
                String tmpAction = mActionCallbackMap.get(tmpAppID);
                Intent oldIntent = new Intent(tmpAction);
                oldIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                oldIntent.putExtra(tmpAction, newReturnInfo);

                oldIntent.putExtra("msgtype", 7731);
                oldIntent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                mContext.sendBroadcast(oldIntent, "lte.trunk.permission.PUSH_USER");
            }
            
        }

        @Override
        public void processMessage(PushMsg pushmsg) {
            
            // Stays null if the field cannot be read, and then neither the callbacks nor the
            // action broadcasts receive this message.
            Map<String, Object> mProperties = null;
            
            // read the message properties reflectively to rebuild the API-side message
            try {
                Field field = pushmsg.getClass().getDeclaredField("mProperties");
                field.setAccessible(true);                
                mProperties = (Map<String,Object>)field.get(pushmsg);
             
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            
            Iterator<String> iter = mCallbackMap.keySet().iterator();
            // appid_callback
            while (iter.hasNext()) {
                String tmpAppID = iter.next();
                
                lte.trunk.tms.api.push.PushCallback callback = mCallbackMap.get(tmpAppID);
                if (mProperties != null)
                {
                    // Each callback gets its own API PushMsg, but all of them wrap the same
                    // properties map.
                    lte.trunk.tms.api.push.PushMsg newPushMsg = new lte.trunk.tms.api.push.PushMsg(mProperties);
                    callback.processMessage(newPushMsg);
                    MyLog.i(TAG, "my processMessage: " + pushmsg.getMsgType());
                }
                
            }
            
            // action_intent
            Iterator<String> iteraction = mActionCallbackMap.keySet().iterator();

            while (iteraction.hasNext()) {
                String tmpAppID = iteraction.next();
                
                String tmpAction = mActionCallbackMap.get(tmpAppID);
                Intent oldIntent = new Intent(tmpAction);
                oldIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                oldIntent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                if(mProperties != null)
                {
                	lte.trunk.tms.api.push.PushMsg newPushMsg = new lte.trunk.tms.api.push.PushMsg(mProperties);
                    oldIntent.putExtra(tmpAction, newPushMsg);
                    oldIntent.putExtra("msgtype", 7732);
                    mContext.sendBroadcast(oldIntent, "lte.trunk.permission.PUSH_USER");
                }
                
            }
        }
    }

    public PushServiceProxy(Context context) {
        mContext = context;
        //初始化一个TMS服务的代理
        this.mIBinderAgent = new TmsIBinderAgent(context, ACTION_PUSH_SERVICE,
                ACTION_START_SERVICE_TAPP);
    }

    /**
     * 获取push服务的代理接口
     */
    private IPushService getPushService() {
        // Asked on every call, so a binder that has come back is picked up without any extra step.
        IBinder service = mIBinderAgent.getService();
        
        if (service != null) {
            // The flag is cleared before addAllCallback runs, because addAllCallback and each
            // addCallback it makes call this method again. With the flag already false those
            // nested calls just return the interface and do not replay the map again.
            if (mNeedAddAllCallback) {
                mNeedAddAllCallback = false;

                addAllCallback();
            }
            return IPushService.Stub.asInterface(service);
        }

        // Remembers the failure so that the next lookup that finds a binder replays the stored
        // callbacks.
        mNeedAddAllCallback = true;
        MyLog.e(TAG, "getPushService return null!");
        return null;
    }
    
    /*
     * 获取push服务的IBinder对象
     */
    @Override
    public IBinder getService() {
        return mIBinderAgent.getService();
    }

    @Override
    public int addCallback(String appID, lte.trunk.tms.api.push.PushCallback callback) {
        if (TextUtils.isEmpty(appID) || callback == null) {
            MyLog.i(TAG, "connectionId|callback is null,return false");
            return -1;
        }
        // Stored before the service lookup, so a call that returns -1 for lack of a service still
        // leaves the callback to be registered on reconnect.
        mCallbackMap.put(appID, callback);
        IPushService pushservice = getPushService();
        if (pushservice == null)
            return -1;
        //将sdk对象的引用传给远端服务
        int result;
        try {
            // The service gets the shared stub, not the caller's callback; events reach the caller
            // through mCallbackMap.
            result = pushservice.addCallback(appID, oldPushCallback.getCallbackStub());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 回调函数加入远端代理，处理连接中断的情况，重连push的时候调用
     */
    private void addAllCallback() {
        // For example, after a call made while the binder was gone set the flag, a later
        // isConnected finds the binder, clears the flag, and lands here to re-register each app
        // ID. Entries in mActionCallbackMap are not walked here.
        IPushService pushservice = getPushService();

        if (pushservice != null) {
            Iterator<String> iter = mCallbackMap.keySet().iterator();

            while (iter.hasNext()) {
                String appID = iter.next();
                // addCallback puts the same key again, which replaces a value but does not change
                // the key set, so this iterator stays valid.
                addCallback(appID, mCallbackMap.get(appID));
                MyLog.i(TAG, "addCallback success,appid=" + appID);
            }
        }
    }

    @Override
    public void connectToServer(Bundle config) {
        // A null config returns before the service is looked up, so it never triggers a callback
        // replay.
        if (config == null) {
            MyLog.i(TAG, "config is null,return");
            return;
        }
        
        IPushService pushservice = getPushService();
        if (pushservice != null) {
            try {
                pushservice.connectToServer(config);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isConnected() {
        IPushService pushservice = getPushService();
        if (pushservice != null) {
            try {
                // False both when there is no service and when the remote call throws.
                return pushservice.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public int requestToken(String appID) {
        if (TextUtils.isEmpty(appID)) {
            MyLog.i(TAG, "appID is null,return -1");
            return -1;
        }
        IPushService pushservice = getPushService();
        
        if (pushservice != null) {
            int result;
            try {
                result = pushservice.requestToken(appID);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
            return result;
        }
        return -1;
    }

    @Override
    public int releaseToken(lte.trunk.tms.api.push.Token token) {
        if (token == null) {
            MyLog.i(TAG, "token is null,return -1");
            return -1;
        }
        
        IPushService pushservice = getPushService();
        if (pushservice != null) {
            try {
                // The service takes this package's Token, so the API token's app ID and token ID
                // are copied into one.
                Token newToken = new Token();

                newToken.setAppID(token.getAppId());
                newToken.setTokenID(token.getTokenID());
                return pushservice.releaseToken(newToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public void setHeartbeatMode(int heartbeat) {
        IPushService pushservice = getPushService();
        if (pushservice != null) {
            try {
                pushservice.setHeartbeatMode(heartbeat);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int trigleHeartbeat() {
        IPushService pushservice = getPushService();
        
        if (pushservice != null) {
            int res;
            try {
                res = pushservice.trigleHeartbeat();
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
            return res;
        }
        return -1;
    }

    @Override
    public void disConnectToServer() {
        IPushService pushservice = getPushService();
        
        if (pushservice != null) {
            try {
                pushservice.disConnectToServer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int addAction(String appID, String action) {
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(action)) {
            MyLog.i(TAG, "appID|action is null,return -1");
            return -1;
        }
        // Stored before the lookup; matching events are broadcast with this action through the
        // shared callback stub.
        mActionCallbackMap.put(appID, action);
        
        IPushService pushService = getPushService();
        if (pushService != null) {
            try {
                return pushService.addCallback(appID, oldPushCallback.getCallbackStub());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    
}
