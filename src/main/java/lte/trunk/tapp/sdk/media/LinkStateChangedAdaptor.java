/*
 * LinkStateChangedListener binder stub whose onLinkStateChanged ignores the state and value unless
 * a subclass overrides it.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

public class LinkStateChangedAdaptor extends LinkStateChangedListener.Stub {
    @Override
    public void onLinkStateChanged(int linkState, int value) throws RemoteException {
    }
}
