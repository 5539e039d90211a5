/*
 * Defines a Binder service that hands out a camera-operation object and media-engine objects,
 * along with the Stub and Proxy that carry those calls between processes. A client passes a binder
 * to Stub.asInterface. In the same process it gets the local object back; otherwise it gets a
 * Proxy that writes the interface token and any argument, transacts with a numeric code, and
 * unpacks the returned binder. On the service side, onTransact checks the token, calls the
 * matching getter, and writes a no-exception header followed by the result's binder or null.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.itf.ICameraOperation;

public interface IMediaService extends IInterface {
    ICameraOperation getCameraOperation() throws RemoteException;

    IMediaEngineOperation getCallEngine() throws RemoteException;

    IMediaEngineOperation getPocEngine() throws RemoteException;

    IMediaEngineOperation getEngineByType(int type) throws RemoteException;

    /**
     * Service-side base: a subclass supplies the four getters, and onTransact routes incoming
     * transactions to them.
     */
    public static abstract class Stub extends Binder implements IMediaService {
        /**
         * Token that both sides write and check. Proxy repeats this same string as a literal, so
         * changing one copy without the others makes enforceInterface reject every call.
         */
        private static final String DESCRIPTOR = "lte.trunk.tapp.sdk.media.IMediaService";
        /**
         * Proxy and onTransact use the same numbers 1 to 4 as literals, so any renumbering must
         * change all three places together.
         */
        static final int TRANSACTION_getCameraOperation = 1;
        static final int TRANSACTION_getCallEngine = 2;
        static final int TRANSACTION_getPocEngine = 3;
        static final int TRANSACTION_getEngineByType = 4;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
         * returns it directly instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local object when the binder lives in this
         * process and implements IMediaService. In every other case it returns a new Proxy
         * wrapping the binder.
         */
        public static IMediaService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMediaService)) {
                return new Proxy(binder);
            }
            return (IMediaService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code checks the token, calls the getter, and then writes the no-exception
         * header before the binder, which is the order Proxy reads them in. Codes it does not
         * handle fall through to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IBinder _binder;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    ICameraOperation _cameraOperation = getCameraOperation();
                    reply.writeNoException();
                    // A null getter result travels as a null binder rather than failing on
                    // asBinder.
                    if (_cameraOperation != null) {
                        _binder = _cameraOperation.asBinder();
                    } else {
                        _binder = null;
                    }
                    reply.writeStrongBinder(_binder);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    IMediaEngineOperation _callEngine = getCallEngine();
                    reply.writeNoException();
                    if (_callEngine != null) {
                        _binder = _callEngine.asBinder();
                    } else {
                        _binder = null;
                    }
                    reply.writeStrongBinder(_binder);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    IMediaEngineOperation _pocEngine = getPocEngine();
                    reply.writeNoException();
                    if (_pocEngine != null) {
                        _binder = _pocEngine.asBinder();
                    } else {
                        _binder = null;
                    }
                    reply.writeStrongBinder(_binder);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int type that Proxy.getEngineByType wrote after the token; this is
                    // the only transaction that carries an argument.
                    IMediaEngineOperation _engine = getEngineByType(data.readInt());
                    reply.writeNoException();
                    if (_engine != null) {
                        _binder = _engine.asBinder();
                    } else {
                        _binder = null;
                    }
                    reply.writeStrongBinder(_binder);
                    return true;
                // Answers this query by writing DESCRIPTOR alone, with no token check and no
                // exception header.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side that forwards each call over mRemote; asBinder returns the remote binder,
         * not this object.
         */
        private static class Proxy implements IMediaService {
            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return "lte.trunk.tapp.sdk.media.IMediaService";
            }

            /**
             * Each proxy call obtains two pooled parcels, writes the token, and transacts
             * synchronously with flags 0. It then rethrows any remote exception through
             * readException and converts the returned binder. Both parcels are recycled in
             * finally, even when transact or readException throws.
             */
            @Override
            public ICameraOperation getCameraOperation() throws RemoteException {
                ICameraOperation _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("lte.trunk.tapp.sdk.media.IMediaService");
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Must run before readStrongBinder because the service writes the exception
                    // header ahead of the binder.
                    _reply.readException();
                    _result = ICameraOperation.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IMediaEngineOperation getCallEngine() throws RemoteException {
                IMediaEngineOperation _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("lte.trunk.tapp.sdk.media.IMediaService");
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = IMediaEngineOperation.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IMediaEngineOperation getPocEngine() throws RemoteException {
                IMediaEngineOperation _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("lte.trunk.tapp.sdk.media.IMediaService");
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = IMediaEngineOperation.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IMediaEngineOperation getEngineByType(int type) throws RemoteException {
                IMediaEngineOperation _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("lte.trunk.tapp.sdk.media.IMediaService");
                    // The int goes after the token, matching the order in which onTransact reads
                    // it.
                    _data.writeInt(type);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = IMediaEngineOperation.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
