/*
 * No-op PictureCallback binder stub; subclasses override onPictureTaken, which receives an
 * ErrorCode and a Bundle of JPEG information.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.ErrorCode;
import lte.trunk.tapp.sdk.media.PictureCallback;

public class PictureCallbackAdaptor extends PictureCallback.Stub {
    @Override
    public void onPictureTaken(ErrorCode error, Bundle jpegInfo) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
