/*
 * No-op AutoFocusMoveCallback binder stub; a subclass overrides onAutoFocusMoving to receive the
 * focus-moving flag.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.AutoFocusMoveCallback;

public class AutoFocusMoveCallbackAdaptor extends AutoFocusMoveCallback.Stub{

    @Override
    public void onAutoFocusMoving(boolean start) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }

}
