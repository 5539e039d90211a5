/*
 * Callers subclass this to get the result of an affiliated-groups request. Each instance builds a
 * binder stub in its constructor, and that stub passes the remote result on to onAffiliatedFinish.
 */
package lte.trunk.ecomm.api.contacts.group;

import android.os.RemoteException;

import lte.trunk.terminal.contacts.service.IGroupAffiliatedCallback;

public abstract class IAffiliatedCallback {

    private IGroupAffiliatedCallback mRemoteCallback;

    public IAffiliatedCallback() {
        mRemoteCallback = new RemoteAffiliatedCallback(this);
    }

    public abstract void onAffiliatedFinish(int result);

    public IGroupAffiliatedCallback getRemoteCallback() {
        return mRemoteCallback;
    }

    private static class RemoteAffiliatedCallback extends IGroupAffiliatedCallback.Stub {

        private IAffiliatedCallback callback;

        private RemoteAffiliatedCallback(IAffiliatedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAffiliatedFinish(int result) throws RemoteException {
            // The result goes to the subclass without switching threads, so implementations should
            // not assume they run on the main thread.
            callback.onAffiliatedFinish(result);
        }
    }
}
