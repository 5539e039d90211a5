/*
 * AutoFocusCallback binder stub whose onAutoFocus ignores the result unless a subclass overrides
 * it.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

public class AutoFocusCallbackAdaptor extends AutoFocusCallback.Stub {
    @Override
    public void onAutoFocus(boolean focusFinished) throws RemoteException {
    }
}
