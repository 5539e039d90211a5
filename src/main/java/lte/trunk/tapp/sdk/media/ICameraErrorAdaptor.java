/*
 * ICameraErrorListener binder stub whose onError drops the camera id, error code and extra text
 * unless overridden.
 */
package lte.trunk.tapp.sdk.media;

import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;

public class ICameraErrorAdaptor extends ICameraErrorListener.Stub {
    @Override
    public void onError(int cameraId, int error, String extra) {
    }
}
