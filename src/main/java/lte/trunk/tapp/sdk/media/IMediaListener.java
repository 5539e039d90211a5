/*
 * Binder stub for the itf IMediaListener interface whose keyed and unkeyed media callbacks ignore
 * the buffer, offset, size, pts and flags. The superclass must be fully qualified because this
 * class reuses the interface's simple name.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

public class IMediaListener extends lte.trunk.tapp.sdk.media.itf.IMediaListener.Stub {
    @Override
    public void onMediaCallbackByKey(int listenerKey, byte[] data, int offset, int size, int pts, int flags) throws RemoteException {
    }

    @Override
    public void onMediaCallback(byte[] data, int offset, int size, int pts, int flags) throws RemoteException {
    }
}
