/*
 * Client proxy for the service named callsvc, built on BaseServiceProxy. It converts the bound
 * service binder into ICallInterface and from that hands out private-call, group-call and video
 * sub-interfaces. Each getter returns null when the service is not available or the remote call
 * fails.
 */
package lte.trunk.ecomm.api;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import lte.trunk.ecomm.api.groupcall.IGroupCallInterface;
import lte.trunk.ecomm.api.privatecall.IPrivteCallInterface;
import lte.trunk.ecomm.api.video.IVideoInterface;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class CallServiceProxy extends BaseServiceProxy {
    private static final String TAG = CallServiceProxy.class.getSimpleName();

    public CallServiceProxy(final Context context, final IMessageListener listener) {
        super(context, "callsvc", listener);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * No message manager is provided; this proxy always returns null here.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        return null;
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    /**
     * Stub.asInterface yields null when getService returns null, which every caller below treats
     * as unavailable.
     */
    private ICallInterface getCallProxy() {
        return ICallInterface.Stub.asInterface(getService());
    }

    public IPrivteCallInterface getPriviteCallProxy() {
        try {
            ICallInterface iCallInterface = getCallProxy();
            if (iCallInterface == null) {
                MyLog.e(TAG, "service is null!");
                return null;
            } else {
                return IPrivteCallInterface.Stub.asInterface(iCallInterface.getPrivateCallBinder());
            }
        } catch (DeadObjectException ex) {
            MyLog.e(TAG, "get service failed", ex);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "get service failed", e);
            bindService();
        }
        return null;
    }

    public IGroupCallInterface getGroupCallProxy() {
        try {
            ICallInterface iCallInterface = getCallProxy();
            if (iCallInterface != null) {
                return IGroupCallInterface.Stub.asInterface(iCallInterface.getGroupCallBinder());
            }
        } catch (RemoteException re) {
            // Unlike the private-call getter, a failure here or in getVideoProxy does not rebind
            // the service.
            return null;
        }

        return null;
    }

    public IVideoInterface getVideoProxy() {
        try {
            ICallInterface iCallInterface = getCallProxy();
            if (iCallInterface != null) {
                return IVideoInterface.Stub.asInterface(iCallInterface.getVideoBinder());
            }
        } catch (RemoteException re) {
            return null;
        }

        return null;
    }

    /**
     * True when an ICallInterface can be obtained right now; no remote call is made.
     */
    public boolean isCallServiceAvailable() {
        ICallInterface iCallInterface = getCallProxy();
        return iCallInterface != null;
    }
}
