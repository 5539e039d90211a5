/*
 * Declares a two-method Binder callback for group-call info changes and process events, with the
 * usual Stub and Proxy pair. A caller holding a remote IBinder gets a Proxy from asInterface. The
 * Proxy's methods write the interface token and the arguments into a Parcel and send them with a
 * transaction code. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the implementing subclass. Both ends must agree on DESCRIPTOR,
 * the two transaction codes and the argument layout, since the Parcel carries no field names.
 */
package lte.trunk.ecomm.api.groupcall;

public interface IGroupCallStateListener extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.ecomm.api.groupcall.IGroupCallStateListener
  {
    /**
     * Identifies the interface in every transaction: onTransact enforces it on incoming data, and
     * asInterface uses it to look up a same-process implementation.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.ecomm.api.groupcall.IGroupCallStateListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly, so
      // callers in the same process skip Parcel marshalling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.ecomm.api.groupcall.IGroupCallStateListener interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.ecomm.api.groupcall.IGroupCallStateListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A matching local interface means the binder lives in this process, so it is returned as
      // is; otherwise calls must cross processes through a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof lte.trunk.ecomm.api.groupcall.IGroupCallStateListener))) {
        return ((lte.trunk.ecomm.api.groupcall.IGroupCallStateListener)iin);
      }
      return new lte.trunk.ecomm.api.groupcall.IGroupCallStateListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers the framework's descriptor query, so a caller can check which interface this
        // binder implements.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onGroupCallInfoChanged:
        {
          data.enforceInterface(DESCRIPTOR);
          lte.trunk.ecomm.api.groupcall.GroupCallInfo _arg0;
          // A leading int says whether a GroupCallInfo follows. 0 decodes to null; any other value
          // reads the object through its CREATOR. This matches the 1/0 marker the Proxy writes.
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.ecomm.api.groupcall.GroupCallInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onGroupCallInfoChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onNotifyProcessEvent:
        {
          data.enforceInterface(DESCRIPTOR);
          // Arguments are read in the order the Proxy wrote them: event first, then reason.
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onNotifyProcessEvent(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements lte.trunk.ecomm.api.groupcall.IGroupCallStateListener
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onGroupCallInfoChanged(lte.trunk.ecomm.api.groupcall.GroupCallInfo groupcallInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((groupcallInfo!=null)) {
            _data.writeInt(1);
            groupcallInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 makes this a blocking two-way call. readException then rethrows on this side
          // any exception the remote side recorded in the reply.
          mRemote.transact(Stub.TRANSACTION_onGroupCallInfoChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Both Parcels are returned to the pool in finally, so they are released even when
          // transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onNotifyProcessEvent(int event, int reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(event);
          _data.writeInt(reason);
          mRemote.transact(Stub.TRANSACTION_onNotifyProcessEvent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes are fixed offsets from FIRST_CALL_TRANSACTION, and both ends must use the same values
     * for each method.
     */
    static final int TRANSACTION_onGroupCallInfoChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onNotifyProcessEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void onGroupCallInfoChanged(lte.trunk.ecomm.api.groupcall.GroupCallInfo groupcallInfo) throws android.os.RemoteException;
  public void onNotifyProcessEvent(int event, int reason) throws android.os.RemoteException;
}
