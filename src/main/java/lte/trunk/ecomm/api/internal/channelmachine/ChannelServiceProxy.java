/*
 * Resolves the remote channel service by name through BaseServiceProxy and wraps its binder as an
 * IChannelInterface; it supplies no message manager.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class ChannelServiceProxy extends BaseServiceProxy {
    private static final String TAG = "ChannelServiceProxy";
    private static final String NAME = "TMOAdapterService";

    public ChannelServiceProxy() {
        super(null, NAME, null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        return null;
    }

    public IChannelInterface getInterface() {
        // Callers such as BaseChannel.isServiceExist treat a null result here as the service being
        // unavailable.
        return IChannelInterface.Stub.asInterface(
                getService());
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }
}
