/*
 * Carries out the push API calls on the remote IPushService, using a binder obtained through
 * TmsIBinderAgent with the service action and a start action chosen by terminal type. Every call
 * fetches the service through getPushService. If no binder is available, int methods return -1,
 * isConnected returns false and void methods do nothing; RemoteExceptions are printed and treated
 * the same way. Callbacks are stored in mCallbackMap before each registration attempt. A missing
 * binder sets a flag, and the next successful fetch registers every stored callback again before
 * the call goes on, so registrations made while the service was down are not lost.
 */
package lte.trunk.tms.api.push;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tms.api.TmsIBinderAgent;
import lte.trunk.tms.api.TmsUtils;
import lte.trunk.tms.api.log.MyLog;

public class TmsSupportPushApiProxy implements IPushApiProxy {

    private final String TAG = "PUSH";
    protected Context mContext = null;
    /**
     * Starts false and is set true each time the binder is missing; the next successful
     * getPushService clears it and replays the callbacks.
     */
    private boolean mNeedAddAllCallback;// flag of whether add all callback when
                                        // connected to service

    private final TmsIBinderAgent mIBinderAgent;
    /**
     * Holds one callback per appId, and a later addCallback for the same appId replaces the
     * earlier one; entries here are only added or replaced.
     */
    protected Map<String, PushCallback> mCallbackMap = new HashMap<String, PushCallback>();
    private String ACTION_PUSH_SERVICE = "lte.trunk.action.PUSH_SERVICE_TMSCORE";
    private String ACTION_START_SERVICE_TMS = "lte.trunk.tmscore.action.START_SERVICE";
    private String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";

    public TmsSupportPushApiProxy(Context ibase) {
        mContext = ibase;
        if (TmsUtils.isTDTerminal()) {
            // Only the start action differs by terminal type; the service action is the same in
            // both branches.
            mIBinderAgent = new TmsIBinderAgent(ibase, ACTION_PUSH_SERVICE, ACTION_START_SERVICE_TMS);
        } else {
            mIBinderAgent = new TmsIBinderAgent(ibase, ACTION_PUSH_SERVICE, ACTION_START_SERVICE_TAPP);
        }
    }

    private IPushService getPushService() {
        IBinder result = mIBinderAgent.getService();
        if (null != result) {
            if (mNeedAddAllCallback) {
                // Cleared before addAllCallback because that method calls getPushService itself;
                // with the flag still set, the nested call would start the replay again and
                // recurse without end.
                mNeedAddAllCallback = false;

                addAllCallback();
            }
            return IPushService.Stub.asInterface(result);
        } else {
            mNeedAddAllCallback = true;
            MyLog.e(TAG, "getPushService return null!");
            return null;
        }
    }

    @Override
    public IBinder getService() {
        // Returns the raw binder without going through getPushService, so this call never sets the
        // flag or triggers a callback replay.
        return mIBinderAgent.getService();
    }

    @Override
    public int addCallback(String appId, PushCallback cb) {
        // Stored before the service is checked, so a call that returns -1 because the service is
        // down still gets registered by a later replay. Example: addCallback("2000", cb) while
        // unbound returns -1, and the next call that finds the binder registers "2000".
        mCallbackMap.put(appId, cb);
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                // Catches any Exception and not only RemoteException, so every failure here ends
                // as -1.
                return pushservice.addCallback(appId, cb.getCallbackStub());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;

    }

    private void addAllCallback() {
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            // Return codes from the remote addCallback are ignored, and a RemoteException for one
            // appId does not stop the loop for the others.
            for (String tempappid : mCallbackMap.keySet()) {
                try {
                    pushservice.addCallback(tempappid, mCallbackMap.get(tempappid).getCallbackStub());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                MyLog.i(TAG, "addCallback success,appid=" + tempappid);
            }
        }
    }

    @Override
    public void connectToServer(Bundle params) {
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                pushservice.connectToServer(params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isConnected() {
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                return pushservice.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached when the service is unbound or the remote call failed, so callers cannot tell
        // either case apart from a real disconnect.
        return false;
    }

    @Override
    public int requestToken(String appID) {

        // Checked before getPushService, so a rejected call never tries to reach the service and
        // never starts a callback replay.
        if (TextUtils.isEmpty(appID)) {
            MyLog.i(TAG, "appID is null,return -1");
            return -1;
        }
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                return pushservice.requestToken(appID);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;

    }

    @Override
    public int releaseToken(Token token) {
        // Returns -1 before any service lookup, like the appID check in requestToken.
        if (null == token) {
            MyLog.i(TAG, "token is null,return -1");
            return -1;
        }
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                return pushservice.releaseToken(token);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    @Override
    public void setHeartbeatMode(int heartbeatMode) {
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                // When the service is unreachable the mode is simply not set, and the caller gets
                // no sign of it.
                pushservice.setHeartbeatMode(heartbeatMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int trigleHeartbeat() {
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                return pushservice.trigleHeartbeat();
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    @Override
    public void disConnectToServer() {
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                pushservice.disConnectToServer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int addAction(String appId, String action) {
        // Both values must be non-empty; the check runs before the service lookup, as in
        // requestToken.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(action)) {
            MyLog.i(TAG, "appID|action is null,return -1");
            return -1;
        }
        IPushService pushservice = getPushService();
        if (null != pushservice) {
            try {
                return pushservice.addAction(appId, action);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }
}
