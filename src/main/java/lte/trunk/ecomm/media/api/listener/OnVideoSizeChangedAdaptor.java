/*
 * No-op OnVideoSizeChangedListener binder stub; ProxyPlayer takes this type when registering, and
 * subclasses override onSizeChanged to get the new width and height.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.OnVideoSizeChangedListener;

public class OnVideoSizeChangedAdaptor extends OnVideoSizeChangedListener.Stub {
    @Override
    public void onSizeChanged(int width, int height) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
