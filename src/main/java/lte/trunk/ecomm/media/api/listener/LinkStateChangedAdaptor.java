/*
 * Extends the SDK class of the same name, hence the qualified base, and overrides
 * onLinkStateChanged with an empty body for subclasses to fill in.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

public class LinkStateChangedAdaptor extends lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor{
    @Override
    public void onLinkStateChanged(final int status, final int reason) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
