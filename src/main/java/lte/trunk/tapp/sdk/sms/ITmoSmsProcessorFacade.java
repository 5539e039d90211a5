/*
 * Binder IPC contract for reading chat threads and messages and for marking messages read, across
 * process boundaries. Stub is the service side: onTransact reads each incoming transaction code,
 * unpacks the arguments from the data parcel, calls the matching abstract method and writes the
 * result into the reply. Proxy is the client side: each method writes the interface token and its
 * arguments, calls transact on the remote binder and unpacks the reply. asInterface chooses
 * between the local Stub object and a Proxy. Both sides share DESCRIPTOR and the transaction
 * codes, and the order of parcel writes in Proxy must match the order of reads in onTransact.
 */
package lte.trunk.tapp.sdk.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.ecomm.api.message.ChatInfo;
import lte.trunk.ecomm.api.message.MessageInfo;

public interface ITmoSmsProcessorFacade extends IInterface
{
    /**
     * When called through Proxy, the list is rebuilt in the caller's process from the reply
     * parcel, so changes to it do not reach the service; a call in the same process returns the
     * implementation's own list.
     */
    public abstract List<MessageInfo> getChatSmsMsgsByThread(int threadId)
     throws RemoteException;
    
    public abstract List<ChatInfo> getSmsmmsThreadInfoList()
     throws RemoteException;
    
    public void setReadSmsByThreadId(int threadId)
     throws RemoteException;
    
    /**
     * The arguments travel as a string followed by an int, and Stub reads them in that order.
     */
    public void setReadSmsByThreadType(String thread_type, int type)
     throws RemoteException;
    
    /**
     * May return null; across processes a null result is sent as a 0 marker instead of object
     * data.
     */
    public abstract MessageInfo getMessageInfo(int messageTableId)
     throws RemoteException;
    
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ITmoSmsProcessorFacade
    {
        
        /**
         * Proxy writes this value as the interface token and Stub checks it with enforceInterface,
         * so both processes must be built with the same string or every call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade";
        
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order, e.g. getMessageInfo is
         * FIRST_CALL_TRANSACTION + 4; renumbering them breaks a client and a service built with
         * different numbering.
         */
        static final int TRANSACTION_getChatSmsMsgsByThread = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        static final int TRANSACTION_getSmsmmsThreadInfoList = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        static final int TRANSACTION_setReadSmsByThreadId = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        static final int TRANSACTION_setReadSmsByThreadType = (IBinder.FIRST_CALL_TRANSACTION + 3);
        
        static final int TRANSACTION_getMessageInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);
        
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface returns it directly in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade interface,
         * generating a proxy if needed.
         */
        public static lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null facade, so callers must check the result.
            if ((obj == null))
            {
                return null;
            }
            // In the same process the local Stub is returned and calls run directly with no
            // parcels; otherwise the binder is wrapped in a new Proxy.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade)))
            {
                return ((lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade)iin);
            }
            return new lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade.Stub.Proxy(obj);
        }
        
        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
         throws RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query so the remote side can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getChatSmsMsgsByThread:
                {
                    // enforceInterface throws SecurityException when the token in the parcel does
                    // not match DESCRIPTOR, so the call never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.util.List<MessageInfo> _result = this.getChatSmsMsgsByThread(_arg0);
                    // The no-exception header must precede the result, because Proxy reads it with
                    // readException before reading any data.
                    reply.writeNoException();
                    // A null list is written as length -1, and createTypedArrayList on the client
                    // turns that back into null.
                    reply.writeTypedList(_result);
                    return true;
                }
                
                case TRANSACTION_getSmsmmsThreadInfoList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<lte.trunk.ecomm.api.message.ChatInfo> _result = this.getSmsmmsThreadInfoList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setReadSmsByThreadId:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setReadSmsByThreadId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReadSmsByThreadType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Reads the string before the int, matching the write order in
                    // Proxy.setReadSmsByThreadType.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.setReadSmsByThreadType(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMessageInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    MessageInfo _result = this.getMessageInfo(_arg0);
                    reply.writeNoException();
                    // A 1 or 0 presence marker precedes the object, so Proxy.getMessageInfo can
                    // tell a real result from null; the return-value flag tells writeToParcel the
                    // object is being sent as a method result.
                    if ((_result != null))
                    {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Each method obtains two parcels, writes the token and arguments, blocks in transact
         * until the service replies, checks for a remote exception, reads the result and recycles
         * both parcels.
         */
        private static class Proxy implements lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade
        {
            
            /**
             * The only state of the proxy, set once in the constructor.
             */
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
            public List<MessageInfo> getChatSmsMsgsByThread(int threadId)
             throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<lte.trunk.ecomm.api.message.MessageInfo> _result;
                try
                {
                    // The token must be written first, since Stub calls enforceInterface before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(threadId);
                    
                    // Flag 0 makes this a two-way call, so the thread waits here until the service
                    // has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getChatSmsMsgsByThread, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply, so a service
                    // error surfaces here before the result is parsed.
                    _reply.readException();
                    _result = _reply.createTypedArrayList(MessageInfo.CREATOR);
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws; they must not be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public List<ChatInfo> getSmsmmsThreadInfoList()
             throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<lte.trunk.ecomm.api.message.ChatInfo> _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSmsmmsThreadInfoList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ChatInfo.CREATOR);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public void setReadSmsByThreadId(int threadId)
             throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(threadId);
                    
                    mRemote.transact(Stub.TRANSACTION_setReadSmsByThreadId, _data, _reply, 0);
                    // Although nothing is returned, the call still waits for the reply and checks
                    // it, so errors in the service reach the caller.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void setReadSmsByThreadType(java.lang.String thread_type, int type)
             throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as string then int, the order onTransact reads them back.
                    _data.writeString(thread_type);
                    _data.writeInt(type);
                    
                    mRemote.transact(Stub.TRANSACTION_setReadSmsByThreadType, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public MessageInfo getMessageInfo(int messageTableId)
             throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                MessageInfo _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(messageTableId);
                    
                    mRemote.transact(Stub.TRANSACTION_getMessageInfo, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the presence marker written by Stub: 0 yields null, anything else is
                    // followed by MessageInfo fields.
                    if ((0 != _reply.readInt()))
                    {
                        _result = MessageInfo.CREATOR.createFromParcel(_reply);
                    }
                    else
                    {
                        _result = null;
                    }
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        
    }
}
