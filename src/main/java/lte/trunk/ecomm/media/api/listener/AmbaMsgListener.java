/*
 * Empty AmbaListener binder stub; subclasses override onMsg to receive message bundles, otherwise
 * each message is ignored.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.itf.AmbaListener;

public class AmbaMsgListener extends AmbaListener.Stub{
    @Override
    public void onMsg(Bundle msg) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
