/*
 * Binder callback for body camera message bundles whose onMsg accepts and discards every bundle.
 */
package lte.trunk.tapp.sdk.bodycamera;

import android.os.Bundle;
import android.os.RemoteException;

public class BodyCameraMsgListener extends IBodyCameraListener.Stub
{

    public BodyCameraMsgListener()
    {
        super();
    }

    @Override
    public void onMsg(Bundle msg) throws RemoteException
    {
    }
}
