/*
 * Binder interface for delivering a resource-update notification across processes. Stub is the
 * receiving side: a subclass implements notifyUpdateResourceCallback, and onTransact unpacks
 * incoming parcels into that call. asInterface gives callers either the local Stub or a Proxy,
 * which packs the arguments into a parcel and sends them with transact. The order in which Proxy
 * writes the arguments must stay identical to the order onTransact reads them.
 */
package lte.trunk.tms.api.cm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICMDownloadCallback extends IInterface
{
    /**
     * 分发其他模块通知tms文件更新的回调
     * 
     * @param resourceType 业务类型
     * @param changedFile 更新文件
     * @param cbk 回调接口
     * @throws RemoteException RemoteException
     */
    public void notifyUpdateResourceCallback(String resourceType, String changedFile,
            INotifyCallback cbk)
        throws RemoteException;
    
    public static abstract class Stub extends Binder implements ICMDownloadCallback
    {
        private static final String DESCRIPTOR = "lte.trunk.tms.api.cm.ICMDownloadCallback";
        
        /**
         * This is the only custom transaction code, and any added method needs its own later code
         * on both sides.
         */
        static final int TRANSACTION_notifyUpdateResourceCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }
        
        public static ICMDownloadCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // In the same process the object itself is returned and parceling is skipped;
            // otherwise the binder is wrapped in a Proxy.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof ICMDownloadCallback)))
            {
                return (ICMDownloadCallback)iin;
            }
            return new ICMDownloadCallback.Stub.Proxy(obj);
        }
        
        public IBinder asBinder()
        {
            return this;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the standard Binder query that asks for the descriptor.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_notifyUpdateResourceCallback:
                {
                    // Rejects parcels whose interface token differs from DESCRIPTOR, then reads
                    // two strings and a binder in the order Proxy wrote them; a null binder yields
                    // a null cbk.
                    data.enforceInterface(DESCRIPTOR);
                    String resourceType = data.readString();
                    String changedFile = data.readString();
                    INotifyCallback cbk = INotifyCallback.Stub.asInterface(data.readStrongBinder());
                    notifyUpdateResourceCallback(resourceType, changedFile, cbk);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements ICMDownloadCallback
        {
            private IBinder mRemote;
            
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            
            public IBinder asBinder()
            {
                return mRemote;
            }
            
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            
            public void notifyUpdateResourceCallback(String resourceType, String changedFile,
                    INotifyCallback cbk)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(ICMDownloadCallback.Stub.DESCRIPTOR);
                    _data.writeString(resourceType);
                    _data.writeString(changedFile);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(cbk != null ? cbk.asBinder() : null);
                    // Flag 0 makes this a two-way call that blocks until the remote side replies.
                    mRemote.transact(ICMDownloadCallback.Stub.TRANSACTION_notifyUpdateResourceCallback,
                            _data,
                            _reply,
                            0);
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                }
                finally
                {
                    // Both parcels are recycled even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        
    }
    
}
