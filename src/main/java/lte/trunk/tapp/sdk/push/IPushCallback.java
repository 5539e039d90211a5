/*
 * Binder interface carrying three push callbacks (token obtained, token released, message) between
 * processes. Proxy sends each call. It writes the interface token, then a 1 or 0 flag telling
 * whether the argument is present, then the argument itself, and transacts under that method's
 * code. Stub.onTransact reverses this. It checks the token, reads the flag, rebuilds the argument
 * through its CREATOR or uses null, and calls the local method. Then it writes an empty exception
 * header that Proxy reads back.
 */
package lte.trunk.tapp.sdk.push;

public interface IPushCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.tapp.sdk.push.IPushCallback
  {
    /**
     * Both sides must use this same string. enforceInterface rejects a parcel whose token differs,
     * and asInterface looks up local objects by it.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.tapp.sdk.push.IPushCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this object
      // for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.tapp.sdk.push.IPushCallback interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.tapp.sdk.push.IPushCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process the local object is returned and called directly without parceling.
      // Otherwise the binder is wrapped in a Proxy.
      android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof lte.trunk.tapp.sdk.push.IPushCallback))) {
        return ((lte.trunk.tapp.sdk.push.IPushCallback)iin);
      }
      return new lte.trunk.tapp.sdk.push.IPushCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers the framework's descriptor query with the interface name.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
       
        case TRANSACTION_onTokenObtained:
        {
          data.enforceInterface(DESCRIPTOR);
          lte.trunk.tapp.sdk.push.Token _arg0;
          // Reads the presence flag that Proxy wrote. 0 means the caller passed null, and no
          // object data follows.
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.tapp.sdk.push.Token.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onTokenObtained(_arg0);
          reply.writeNoException();
          return true;
        }
      
        case TRANSACTION_onTokenReleased:
        {
          data.enforceInterface(DESCRIPTOR);
          lte.trunk.tapp.sdk.push.ReturnInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.tapp.sdk.push.ReturnInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onTokenReleased(_arg0);
          reply.writeNoException();
          return true;
        }
        
        case TRANSACTION_processMessage:
        {
          data.enforceInterface(DESCRIPTOR);
          lte.trunk.tapp.sdk.push.PushMsg _arg0;
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.tapp.sdk.push.PushMsg.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.processMessage(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Codes not handled above go to Binder, which handles its system transactions and returns
      // false for others.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements lte.trunk.tapp.sdk.push.IPushCallback
    {
      /**
       * Remote binder that every call is forwarded to. asBinder returns it.
       */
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
      @Override public void onTokenObtained(lte.trunk.tapp.sdk.push.Token token) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // Written first, because Stub calls enforceInterface before reading anything else.
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((token!=null)) {
            _data.writeInt(1);
           token.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 makes the call synchronous, so this blocks until the other side has run
          // onTransact.
          mRemote.transact(Stub.TRANSACTION_onTokenObtained, _data, _reply, 0);
          // Rethrows, in this process, an exception the remote side wrote into the reply.
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onTokenReleased(lte.trunk.tapp.sdk.push.ReturnInfo returnInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((returnInfo!=null)) {
            _data.writeInt(1);
           returnInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          
          mRemote.transact(Stub.TRANSACTION_onTokenReleased, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void processMessage(lte.trunk.tapp.sdk.push.PushMsg pushMsg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((pushMsg!=null)) {
            _data.writeInt(1);
            pushMsg.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_processMessage, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Transaction codes are offsets from FIRST_CALL_TRANSACTION. Stub and Proxy must agree on
     * them, so renumbering breaks calls between builds.
     */
    static final int TRANSACTION_onTokenObtained = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onTokenReleased = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_processMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    
  }
  /**
   * Implemented by Stub subclasses on the receiving side and by Proxy on the sending side.
   */
  public void onTokenObtained(lte.trunk.tapp.sdk.push.Token token) throws android.os.RemoteException;
  public void onTokenReleased(lte.trunk.tapp.sdk.push.ReturnInfo returnInfo) throws android.os.RemoteException;
  public void processMessage(lte.trunk.tapp.sdk.push.PushMsg pushMsg) throws android.os.RemoteException;
  
}
