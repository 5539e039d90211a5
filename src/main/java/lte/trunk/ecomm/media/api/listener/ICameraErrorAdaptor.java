/*
 * No-op ICameraErrorListener binder stub; subclasses override onError to handle camera error
 * reports.
 */
package lte.trunk.ecomm.media.api.listener;

import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;

public class ICameraErrorAdaptor extends ICameraErrorListener.Stub{

    @Override
    public void onError(int what, int errcode, String msg) {
        /* subclass implement，保留得空实现 */
    }

}
