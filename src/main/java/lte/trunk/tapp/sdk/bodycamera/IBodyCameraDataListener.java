/*
 * Binder interface for pushing body camera data buffers between processes. Stub is the receiving
 * side. Its asInterface returns the local object when caller and receiver share a process and
 * otherwise wraps the binder in Proxy. Proxy marshals the array, the length and two flags into a
 * parcel and makes a blocking transact call. It then copies the array that the receiver writes
 * back into the caller's buffer. Both sides must agree on the descriptor, the transaction code and
 * the field order.
 */
package lte.trunk.tapp.sdk.bodycamera;

public interface IBodyCameraDataListener extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements IBodyCameraDataListener
    {
        private static final java.lang.String DESCRIPTOR = "lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering the descriptor lets queryLocalInterface find this object, which is how
            // asInterface skips the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBodyCameraDataListener
         * interface, generating a proxy if needed.
         */
        public static IBodyCameraDataListener asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBodyCameraDataListener)))
            {
                return ((IBodyCameraDataListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query without calling any method.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReceiveData:
                {
                    // Rejects parcels whose interface token differs from DESCRIPTOR before any
                    // field is read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _data = data.createByteArray();
                    int _length = data.readInt();
                    boolean _isrtp;
                    // Booleans travel as ints: any non-zero value reads as true, which matches the
                    // 1 or 0 that Proxy writes.
                    int _isrtp_tmp = data.readInt();
                    if (_isrtp_tmp != 0) {
                        _isrtp = true;
                    }else {
                        _isrtp = false;
                    }
                    
                    boolean _isaudio;
                    int _isaudio_tmp = data.readInt();
                    if (_isaudio_tmp != 0) {
                        _isaudio = true;
                    }else {
                        _isaudio = false;
                    }
                    
                    this.onReceiveData(_data, _length, _isrtp, _isaudio);
                    reply.writeNoException();
                    // Sends the array back after the call, so changes made by onReceiveData reach
                    // the caller's buffer through Proxy's readByteArray.
                    reply.writeByteArray(_data);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBodyCameraDataListener
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onReceiveData(byte[] data, int length, boolean isRTP, boolean isAudio)
                    throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    _data.writeInt((isRTP ? 1 : 0));
                    _data.writeInt((isAudio ? 1 : 0));
                    // Flags of 0 make a blocking call that waits for the receiver's reply before
                    // the reply is read.
                    mRemote.transact(Stub.TRANSACTION_onReceiveData, _data, _reply, 0);
                    _reply.readException();
                    // Copies the returned bytes into the caller's own array instead of allocating
                    // a new one.
                    _reply.readByteArray(data);
                }
                finally
                {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only transaction code; Stub and Proxy both use it to route onReceiveData.
         */
        static final int TRANSACTION_onReceiveData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onReceiveData(byte[] data, int length, boolean isRTP, boolean isAudio) throws android.os.RemoteException;
}
