/*
 * Binder stub whose onPictureTaken ignores the error code and info bundle unless a subclass
 * overrides it.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 拍照回调实现
 * 
 * 
 */
public class PictureCallbackAdaptor extends PictureCallback.Stub
{

    @Override
    public void onPictureTaken(ErrorCode err, Bundle info) throws RemoteException
    {
    }

}
