/*
 * No-op AutoFocusCallback binder stub, so subclasses override onAutoFocus only when they need the
 * focus result.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.AutoFocusCallback;

public class AutoFocusCallbackAdaptor extends AutoFocusCallback.Stub {
    @Override
    public void onAutoFocus(boolean state) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
