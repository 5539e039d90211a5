/*
 * A Binder interface through which a service reports the result of a profile download: the
 * ProfileType, an int result and a first-download flag. The receiving side subclasses Stub;
 * callers use Proxy. The argument order, the null marker for the type and the int encoding of the
 * flag must match on both sides.
 */
package lte.trunk.tms.api.cmc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Profile配置更新回调
 *
 */
public interface IProfileDlCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IProfileDlCallback
    {
        /**
         * Written as the token before each call and checked by enforceInterface on receipt; a
         * mismatch raises a SecurityException.
         */
        private static final String DESCRIPTOR = "lte.trunk.tms.api.cmc.IProfileDlCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, so asInterface in the same process returns
            // it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IProfileDlCallback interface,
         * generating a proxy if needed.
         */
        public static IProfileDlCallback asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A local Stub is returned as-is; any other binder is wrapped in a Proxy that sends
            // transactions.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IProfileDlCallback))) {
                return ((IProfileDlCallback)iin);
            }
            return new IProfileDlCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the descriptor query that a remote client makes to identify this
                    // interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_profileDownloadResult:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ProfileType _arg0;
                    // An int flag comes before the type: 0 means null, and any other value means a
                    // ProfileType follows, read by name through CREATOR.
                    if ((0!=data.readInt())) {
                        _arg0 = ProfileType.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    int _arg1;
                    _arg1 = data.readInt();
                    boolean _arg2;
                    // The boolean travels as an int, and any nonzero value reads as true.
                    _arg2 = (0!=data.readInt());
                    this.profileDownloadResult(_arg0, _arg1, _arg2);
                    // Marks success so that the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProfileDlCallback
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
             * 内部接口使用 profile下载回调通知结果
             * 
             * @param type : 下载Profile类型
             * @param result : 下载结果 0代表成功，其他代表失败
             * @param firstDownload : 是否是第一次下载 true：是，false：不是
             */
            @Override
            public void profileDownloadResult(ProfileType type, int result,
                    boolean firstDownload) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For example, MCPTTUE is sent as 1 followed by the string "MCPTTUE", while
                    // null is sent as a lone 0.
                    if ((type!=null))
                    {
                        _data.writeInt(1);
                        type.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _data.writeInt(result);
                    // Written as 1 or 0, which Stub turns back into a boolean.
                    _data.writeInt(((firstDownload)?(1):(0)));
                    // Flags 0 blocks until the receiver returns; readException rethrows any
                    // exception it reported.
                    mRemote.transact(Stub.TRANSACTION_profileDownloadResult, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    // Both parcels are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Shared by Proxy and Stub; this interface's only call code.
         */
        static final int TRANSACTION_profileDownloadResult = (IBinder.FIRST_CALL_TRANSACTION+0);
    }

    /**
     * 内部接口使用 profile下载回调通知结果
     *
     * @param type : 下载Profile类型
     * @param result : 下载结果 0代表成功，其他代表失败
     * @param firstDownload : 是否是第一次下载 true：是，false：不是
     */
    public void profileDownloadResult(ProfileType type, int result, boolean firstDownload) throws RemoteException;
}
