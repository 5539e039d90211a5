/*
 * Binder interface for pushing one PCM audio chunk together with a session id, an uplink flag, a
 * sample rate and a millisecond timestamp. The Stub is the receiving side and dispatches incoming
 * transactions to onPcmData. asInterface returns the local Stub when the binder lives in the same
 * process, and otherwise wraps it in a Proxy that marshals the arguments. The Proxy's write order
 * and onTransact's read order must stay identical, and each call blocks until the receiver returns
 * or an exception comes back.
 */
package lte.trunk.tapp.sdk.media.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SessionDataListener extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements SessionDataListener {

        /**
         * Written as the interface token by the Proxy and checked by enforceInterface on receipt,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "lte.trunk.tapp.sdk.media.api.SessionDataListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an lte.trunk.tapp.sdk.media.api.SessionDataListener interface, generating a
         * proxy if needed.
         */
        public static SessionDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder yields the Stub itself, so calls then skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof SessionDataListener) {
                return (SessionDataListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onPcmData: {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the reads run in the Proxy's write
                // order: byte array, long, int as boolean, int, long; any nonzero int reads as
                // true.
                onPcmData(data.createByteArray(), data.readLong(), data.readInt() != 0, data.readInt(),
                        data.readLong());
                reply.writeNoException();
                return true;
            }
            }

            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onPcmData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements SessionDataListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPcmData(byte[] pcmData, long sessionId, boolean isUplink, int sampleRate, long timeStampMs)
                    throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(pcmData);
                    _data.writeLong(sessionId);
                    _data.writeInt(isUplink ? 1 : 0);
                    _data.writeInt(sampleRate);
                    _data.writeLong(timeStampMs);
                    // Flags 0 make this a two-way call, so the caller waits until the receiver's
                    // onTransact has finished.
                    mRemote.transact(Stub.TRANSACTION_onPcmData, _data, _reply, 0);
                    // Rethrows an exception the receiver wrote into the reply; on success the
                    // receiver writes writeNoException and nothing is thrown.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    void onPcmData(byte[] pcmData, long sessionId, boolean isUplink, int sampleRate, long timeStampMs)
            throws RemoteException;
}
