/*
 * Defines the Binder interface that a push service uses to deliver token results and push messages
 * to a client, in the form the AIDL tool produces. Stub runs in the receiving process: onTransact
 * checks the interface token and reads an int presence flag. When the flag is non-zero it reads
 * the parcelable, then calls the matching abstract method. Proxy runs in the calling process and
 * writes the same layout: the descriptor token, then 1 followed by the object, or 0 for null. Both
 * sides must agree on the descriptor string and the three transaction codes.
 */
package lte.trunk.tms.api.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushCallback extends IInterface {
	
	public void processMessage(PushMsg message) throws RemoteException;
	public void onTokenReleased(ReturnInfo returnInfo) throws RemoteException;	
	public void onTokenObtained(Token token) throws RemoteException; 
	
	public static abstract class Stub extends Binder implements IPushCallback {
		private static final String DESCRIPTOR = "lte.trunk.tms.api.push.IPushCallback";
		static final int TRANSACTION_onTokenObtained = 1;
		static final int TRANSACTION_onTokenReleased = 2;
		static final int TRANSACTION_processMessage = 3;
		
		public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it.
            attachInterface(this, DESCRIPTOR);
        }
		
		/**
		 * Returns null for a null binder, the object itself when it lives in this process, and
		 * otherwise a Proxy that sends each call across the process boundary.
		 */
		public static IPushCallback asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if((iin != null) && (iin instanceof IPushCallback))
                return (IPushCallback)iin;
            else
                return new IPushCallback.Stub.Proxy(obj);
        }

		
		@Override
		public IBinder asBinder() {
			return this;
     	}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
			switch(code)
            {
            // Answers the standard descriptor query used by the framework.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
				case TRANSACTION_onTokenObtained://添加申请到的令牌Token
				{
					// enforceInterface throws a SecurityException when the caller's token is not
					// DESCRIPTOR, so calls written for a different interface are rejected.
					data.enforceInterface(DESCRIPTOR);
                    Token token;
                    // A flag of 0 means the sender passed null, and the callback then receives
                    // null.
                    if(data.readInt() != 0)
                        token = (Token)Token.CREATOR.createFromParcel(data);
                    else
                        token = null;
                    onTokenObtained(token);
                    // Writing no exception tells the proxy's readException that the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
				}				
				case TRANSACTION_onTokenReleased://对已释放的令牌Token进行通知
                {
                    data.enforceInterface(DESCRIPTOR);
                    ReturnInfo info;
                    if(data.readInt() != 0)
                        info = (ReturnInfo)ReturnInfo.CREATOR.createFromParcel(data);
                    else
                        info = null;
                    onTokenReleased(info);
                    reply.writeNoException();
                    return true;
                }
				case TRANSACTION_processMessage: //返回具体的推送消息
				{
					data.enforceInterface(DESCRIPTOR);
					PushMsg msg;
					if(data.readInt() != 0)
						msg = (PushMsg) PushMsg.CREATOR.createFromParcel(data);
					else
						msg = null;
					processMessage(msg);
					reply.writeNoException();
					return true;					
				}				
			}
			// Any other code falls back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Client-side marshaller used when the callback object lives in another process.
		 */
		private static class Proxy implements IPushCallback {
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
			public void processMessage(PushMsg message) throws RemoteException {
				 Parcel _data = Parcel.obtain();
	                Parcel _reply = Parcel.obtain();
	                try {
	                    _data.writeInterfaceToken(DESCRIPTOR);
	                    if (message != null) {
                            _data.writeInt(1);
                            message.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
	                    // Flags of 0 make this a blocking two-way call; readException then
	                    // rethrows any exception the remote side reported.
	                    mRemote.transact(Stub.TRANSACTION_processMessage, _data, _reply, 0);
	                    _reply.readException();
	                } finally {
	                    // Recycled in finally so both parcels return to the pool even when
	                    // transact or readException throws.
	                    _reply.recycle();
	                    _data.recycle();
	                }
			}
			@Override
			public void onTokenReleased(ReturnInfo returnInfo) throws RemoteException {
				 Parcel data = Parcel.obtain();
	                Parcel reply = Parcel.obtain();
	                try
	                {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    if(returnInfo != null)
	                    {
	                        data.writeInt(1);
	                        returnInfo.writeToParcel(data, 0);
	                    } else
	                    {
	                        data.writeInt(0);
	                    }
	                    mRemote.transact(Stub.TRANSACTION_onTokenReleased, data, reply, 0);
	                    reply.readException();
	                }
	                finally
	                {
	                    reply.recycle();
	                    data.recycle();
	                }
			}
			@Override
			public void onTokenObtained(Token token) throws RemoteException {
				 Parcel data = Parcel.obtain();
	                Parcel reply = Parcel.obtain();
	                try
	                {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    if(token != null)
	                    {
	                        data.writeInt(1);
	                         token.writeToParcel(data, 0);
	                    } else
	                    {
	                        data.writeInt(0);
	                    }
	                    mRemote.transact(Stub.TRANSACTION_onTokenObtained, data, reply, 0);
	                    reply.readException();
	                }
	                finally
	                {
	                    reply.recycle();
	                    data.recycle();
	                }

			}
			
		}
		
	}
	 
}
