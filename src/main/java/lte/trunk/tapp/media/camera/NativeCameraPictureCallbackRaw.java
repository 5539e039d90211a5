/*
 * Relays the platform Camera raw-picture event to an SDK PictureCallback as code 0 plus the raw
 * byte count, which is 0 when no raw data arrived. Nothing is sent if the callback is null, and a
 * RemoteException is only logged.
 */
package lte.trunk.tapp.media.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.ErrorCode;
import lte.trunk.tapp.sdk.media.PictureCallback;

/**
 * 
 * 功能描述 : raw回调函数
 *
 */
public class NativeCameraPictureCallbackRaw implements Camera.PictureCallback{
    private static final String TAG = "NatPictureR";

    private lte.trunk.tapp.sdk.media.PictureCallback mRawCallback = null;

    public NativeCameraPictureCallbackRaw(lte.trunk.tapp.sdk.media.PictureCallback rawCallback) {
        mRawCallback = rawCallback;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        MediaLog.i(TAG, "onPictureTaken");
        if (mRawCallback != null) {
            try {
                Bundle bundle = new Bundle();
                // raw数据不可用时data为null
                bundle.putInt("length", data == null ? 0 : data.length);
                // The code is 0 even when the length is 0, so missing raw data is told apart only
                // by the length, not by the code.
                mRawCallback.onPictureTaken(new ErrorCode(0),
                                                           bundle);
            } catch (RemoteException e) {
                MediaLog.e(TAG, "onPictureTaken RemoteException");
            }
        }
    }

}
