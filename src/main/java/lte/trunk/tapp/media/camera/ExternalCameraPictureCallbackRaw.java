/*
 * Adapts an ExtCamera raw-picture event to an SDK PictureCallback. It reports success (code 0)
 * with only the raw data length in a bundle, and logs and drops a RemoteException from the
 * callback.
 */
package lte.trunk.tapp.media.camera;

import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.ErrorCode;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.terminal.hardware.ExtCamera;

/**
 * 
 * 功能描述 : raw回调函数
 *
 */
public class ExternalCameraPictureCallbackRaw implements ExtCamera.PictureCallback{
    private static final String TAG = "ExternalCameraPictureCallbackRaw";

    private lte.trunk.tapp.sdk.media.PictureCallback mRawCallback = null;

    public ExternalCameraPictureCallbackRaw(lte.trunk.tapp.sdk.media.PictureCallback rawCallback) {
        mRawCallback = rawCallback;
    }

    @Override
    public void onPictureTaken(byte[] data, ExtCamera camera) {
        MediaLog.i(TAG, "onPictureTaken");
        // A null callback means the raw stage is simply ignored.
        if (mRawCallback != null) {
            try {
                Bundle bundle = new Bundle();
                // Only the byte count is passed on; the raw bytes themselves are not handed to the
                // callback.
                bundle.putInt("length", data.length);
                mRawCallback.onPictureTaken(new ErrorCode(0), bundle);
            } catch (RemoteException e) {
                MediaLog.e(TAG, "onPictureTaken RemoteException");
            }
        }

        MediaLog.i(TAG, "onPictureTaken end");
    }
}
