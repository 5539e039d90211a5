/*
 * No-op ShutterCallback binder stub; subclasses override onShutter to react to the shutter event.
 */
package lte.trunk.ecomm.media.api.listener;

import lte.trunk.tapp.sdk.media.ShutterCallback;

public  class ShutterCallbackAdaptor extends ShutterCallback.Stub{

    @Override
    public void onShutter() {
        /* subclass implement，保留得空实现 */
    }

}
