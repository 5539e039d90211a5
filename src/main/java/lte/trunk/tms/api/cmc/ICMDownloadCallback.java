/*
 * A Binder interface with a single call, notifyUpdateResourceCallback, which carries a resource
 * type, a path and an INotifyCallback binder for the reply. The receiving side subclasses Stub,
 * which unpacks incoming transactions. Proxy packs the same arguments on the calling side. Both
 * must agree on the descriptor, the transaction code and the order of the fields.
 */
package lte.trunk.tms.api.cmc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载回调
 */
public interface ICMDownloadCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ICMDownloadCallback
    {
        /**
         * Written as a token before each call and checked by enforceInterface; a caller that
         * writes another descriptor gets a SecurityException.
         */
        private static final String DESCRIPTOR = "lte.trunk.tms.api.cmc.ICMDownloadCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // through queryLocalInterface and skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICMDownloadCallback interface,
         * generating a proxy if needed.
         */
        public static ICMDownloadCallback asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A local Stub is returned as-is, so in-process calls are direct Java calls; a remote
            // binder gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICMDownloadCallback)))
            {
                return ((ICMDownloadCallback)iin);
            }
            return new ICMDownloadCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                // Answers the descriptor query that a remote client makes to learn which interface
                // this binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_notifyUpdateResourceCallback:
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                // Fields are read in the order Proxy writes them: type, path, then the callback
                // binder; a null binder becomes a null callback.
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                INotifyCallback _arg2;
                _arg2 = INotifyCallback.Stub.asInterface(data.readStrongBinder());
                this.notifyUpdateResourceCallback(_arg0, _arg1, _arg2);
                // Marks success so that the caller's readException returns normally.
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall through to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICMDownloadCallback
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * 用户更新资源下载回调
             * 
             * @param configType : 下载资源类型
             * @param resourcePath : 资源的具体路径
             * @param callback : 回调接口
             */
            @Override
            public void notifyUpdateResourceCallback(String configType, String resourcePath,
                    INotifyCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(configType);
                    _data.writeString(resourcePath);
                    // A null callback is sent as a null binder, which Stub turns back into null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes this a blocking two-way call; readException then rethrows any
                    // exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_notifyUpdateResourceCallback, _data, _reply,
                            0);
                    _reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Shared by Proxy and Stub; this interface has no other call code.
         */
        static final int TRANSACTION_notifyUpdateResourceCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

    }

    /**
     * 用户更新资源下载回调
     * 
     * @param configType : 下载资源类型
     * @param resourcePath : 资源的具体路径
     * @param callback : 回调接口
     */
    public void notifyUpdateResourceCallback(String configType, String resourcePath,
            INotifyCallback callback) throws RemoteException;
}
