/*
 * No-op binder stub for the SDK media listener that has the same simple name, hence the fully
 * qualified base class; subclasses override the plain or the keyed media callback they use.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

/**
 * 媒体方面的监听
 *
 */
public class IMediaListener extends lte.trunk.tapp.sdk.media.itf.IMediaListener.Stub{
    @Override
    public void onMediaCallback(byte[] Bytes, int size, int event, int arg1, int arg2) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }

    @Override
    public void onMediaCallbackByKey(int key, byte[] Bytes, int size, int event, int arg1, int arg2) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
