/*
 * AutoFocusMoveCallback binder stub whose onAutoFocusMoving ignores start and stop notices unless
 * overridden.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

public class AutoFocusMoveCallbackAdaptor extends AutoFocusMoveCallback.Stub {
    @Override
    public void onAutoFocusMoving(boolean start) throws RemoteException {
    }
}
