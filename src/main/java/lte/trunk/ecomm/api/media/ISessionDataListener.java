/*
 * Defines a Binder interface with one callback that delivers PCM audio bytes, a length, an uplink
 * flag, a sampling rate and a system time across processes. A receiver subclasses Stub and
 * implements onPcmData. A sender wraps the IBinder through asInterface, which returns either the
 * local object or a Proxy. The Proxy writes the arguments into a Parcel in a fixed order, and
 * onTransact reads them back in that same order before calling onPcmData, so both sides must
 * always change together.
 */
package lte.trunk.ecomm.api.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISessionDataListener extends IInterface {

    void onPcmData(final byte[] srcData, final long length,
                   final boolean isUplinkSound, final int samplingRate, final long sysTimeMs) throws RemoteException;

    abstract class Stub extends Binder implements ISessionDataListener {
        private static final String DESCRIPTOR = "lte.trunk.ecomm.api.media.ISessionDataListener";
        
        /**
         * Transaction code that the Proxy sends and onTransact matches; both ends must use the
         * same value.
         */
        static final int TRANSACTION_onPcmData = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when the caller and the Stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISessionDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls are direct; otherwise a
            // Proxy sends each call through transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISessionDataListener) {
                return (ISessionDataListener) iin;
            }
            return new ISessionDataListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION : {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPcmData: {
                    // Checks the interface token that the Proxy writes first, so a parcel built
                    // for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] srcData = data.createByteArray();
                    long length = data.readLong();
                    // The Proxy encodes the flag as 1 or 0, and any nonzero value reads as true.
                    boolean isUplinkSound = data.readInt() != 0;
                    int samplingRate = data.readInt();
                    long sysTimeMs = data.readLong();
                    this.onPcmData(srcData, length, isUplinkSound, samplingRate, sysTimeMs);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISessionDataListener {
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
            public void onPcmData(final byte[] srcData, final long length,
                                  final boolean isUplinkSound, final int samplingRate, final long sysTimeMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(srcData);
                    _data.writeLong(length);
                    _data.writeInt(isUplinkSound ? 1 : 0);
                    _data.writeInt(samplingRate);
                    _data.writeLong(sysTimeMs);
                    // Flag 0 makes the call synchronous: the caller blocks until the remote side
                    // returns, and readException then rethrows any exception recorded in the
                    // reply.
                    mRemote.transact(TRANSACTION_onPcmData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
