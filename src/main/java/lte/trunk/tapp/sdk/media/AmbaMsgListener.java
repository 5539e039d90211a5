/*
 * AmbaListener binder stub whose onMsg ignores every Bundle; a subclass can override onMsg to
 * react.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.itf.AmbaListener;

public class AmbaMsgListener extends AmbaListener.Stub {
    @Override
    public void onMsg(Bundle info) throws RemoteException {
    }
}
