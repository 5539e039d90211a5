/*
 * Forwards the platform Camera shutter event to an SDK ShutterCallback; a RemoteException from the
 * remote side is logged and not rethrown.
 */
package lte.trunk.tapp.media.camera;

import android.hardware.Camera;
import android.os.RemoteException;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.ShutterCallback;

public class NativeCameraShutterCallback implements Camera.ShutterCallback{

    private static final String TAG = "NatShutter";

    private lte.trunk.tapp.sdk.media.ShutterCallback mediaCallback = null;

    public NativeCameraShutterCallback(lte.trunk.tapp.sdk.media.ShutterCallback callback) {
        mediaCallback = callback;
    }

    @Override
    public void onShutter() {
        // With no callback supplied, the event is dropped silently.
        if (null == mediaCallback) {
            return;
        }
        try {
            mediaCallback.onShutter();
        } catch (RemoteException e) {
            MediaLog.e(TAG, "onShutter RemoteException");
        }
    }
}
