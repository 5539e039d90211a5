/*
 * Defines a Binder IPC contract through which a client hands the service a callback binder to
 * register or unregister. The service side extends Stub, whose onTransact reads the interface
 * token and the callback binder and passes the callback to the abstract methods. The client side
 * gets a Proxy from asInterface, which writes the same token and binder into a parcel and makes a
 * blocking transact call. Both sides must use the same descriptor and transaction codes.
 * asInterface returns the service object itself when caller and service share a process, so no
 * parceling happens there.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("javadoc")
public interface GroupMemberUpdateInfoInterfaceService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements GroupMemberUpdateInfoInterfaceService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so a mismatch between the two sides makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberUpdateInfoInterfaceService";

        /**
         * Proxy and onTransact must agree on these codes, so renumbering them breaks any client
         * built against the old numbering.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 服务端的接口
         */
        public static GroupMemberUpdateInfoInterfaceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is a local Stub and is returned directly, while a
            // binder from another process falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof GroupMemberUpdateInfoInterfaceService))) {
                return ((GroupMemberUpdateInfoInterfaceService) iin);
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
            // Answers the framework's descriptor query, which carries no interface token, so it is
            // handled before any enforceInterface call.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerCallback: {
                // Must read the token before the binder, because Proxy writes them to the parcel
                // in that order.
                data.enforceInterface(DESCRIPTOR);
                // A null binder yields a null callback, which is still passed on to
                // registerCallback.
                GroupMemberUpdateInfoInterfaceCallback db = GroupMemberUpdateInfoInterfaceCallback.Stub
                        .asInterface(data.readStrongBinder());
                this.registerCallback(db);
                // Lets the Proxy's readException return normally, and so signals that the call
                // completed.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                GroupMemberUpdateInfoInterfaceCallback db = GroupMemberUpdateInfoInterfaceCallback.Stub
                        .asInterface(data.readStrongBinder());
                this.unregisterCallback(db);
                reply.writeNoException();
                return true;
            }
            default:
                break;
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 代理服务端接口
         */
        private static class Proxy implements GroupMemberUpdateInfoInterfaceService {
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
            public void registerCallback(GroupMemberUpdateInfoInterfaceCallback db) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing on the client
                    // side.
                    data.writeStrongBinder((db != null) ? db.asBinder() : null);
                    // Flag 0 makes the call synchronous, so the calling thread blocks until the
                    // service's onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows on the client any exception that the service side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(GroupMemberUpdateInfoInterfaceCallback db) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((db != null) ? db.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

    public void registerCallback(GroupMemberUpdateInfoInterfaceCallback db) throws RemoteException;

    public void unregisterCallback(GroupMemberUpdateInfoInterfaceCallback db) throws RemoteException;

}
