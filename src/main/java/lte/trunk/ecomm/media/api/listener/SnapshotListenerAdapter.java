/*
 * No-op SnapshotListener binder stub with two callbacks, onCompleted with the picture name and
 * onError with an error text; subclasses override either or both.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.SnapshotListener;

public class SnapshotListenerAdapter extends SnapshotListener.Stub{

    @Override
    public void onCompleted(String pictureName) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }

    @Override
    public void onError(String errorInfo) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }

}
