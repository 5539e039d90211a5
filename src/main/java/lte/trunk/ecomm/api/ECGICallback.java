/*
 * Exposes an IECGICallback binder whose two methods forward to getPlmnId and getECI on this
 * object, which return null until a subclass overrides them; getECGICallback always returns the
 * same stub.
 */
package lte.trunk.ecomm.api;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.IECGICallback;

public class ECGICallback {
    private final IECGICallback eCGICallback = new IECGICallback.Stub() {

        @Override
        public String getPlmnId() throws RemoteException {
            return ECGICallback.this.getPlmnId();
        }

        @Override
        public String getECI() throws RemoteException {
            return ECGICallback.this.getECI();
        }

    };

    public final IECGICallback getECGICallback() {
        return eCGICallback;
    }

    public String getPlmnId() {
        return null;
    }

    public String getECI() {
        return null;
    }
}
