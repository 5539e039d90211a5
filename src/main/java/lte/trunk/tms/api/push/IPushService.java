/*
 * Defines nine Binder calls for the push service: calls that send an app id, a Token, a Bundle or
 * an int, calls that pass a push-callback Binder, and calls that return an int or a boolean. A
 * client wraps the service's Binder with Stub.asInterface, which yields the stub itself inside its
 * own process and a Proxy otherwise. Each Proxy call writes the interface token and its arguments
 * into a pooled Parcel, makes one blocking transact with a fixed code, then reads an exception
 * marker and any result; the Stub's onTransact reads the same values in the same order, calls the
 * abstract method and writes the reply. A process-wide default implementation, set once, takes
 * over when transact returns false.
 */
package lte.trunk.tms.api.push;

/**
 * Binder interface of the push service (PushService). Written in the form aidl gives, like its
 * hand-written callback IPushCallback, which an .aidl file could not name.
 */
public interface IPushService extends android.os.IInterface
{
  /** Default implementation for IPushService. */
  public static class Default implements lte.trunk.tms.api.push.IPushService
  {
    /**
     * Each Default method returns 0 or false or does nothing, so a call routed here by the
     * fallback looks like a call that reported 0, not connected, or had no effect.
     */
    @Override public int requestToken(java.lang.String appID) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public int releaseToken(lte.trunk.tms.api.push.Token token) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean isConnected() throws android.os.RemoteException
    {
      return false;
    }
    @Override public int addCallback(java.lang.String appid, lte.trunk.tms.api.push.IPushCallback callback) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void connectToServer(android.os.Bundle config) throws android.os.RemoteException
    {
    }
    @Override public void setHeartbeatMode(int mode) throws android.os.RemoteException
    {
    }
    @Override public int trigleHeartbeat() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void disConnectToServer() throws android.os.RemoteException
    {
    }
    @Override public int addAction(java.lang.String appid, java.lang.String action) throws android.os.RemoteException
    {
      return 0;
    }
    /**
     * A Default has no Binder object, so asBinder gives null.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.tms.api.push.IPushService
  {
    /**
     * Leads every request Parcel and is checked by enforceInterface; attachInterface also
     * registers the stub under this string for queryLocalInterface.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.tms.api.push.IPushService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets asInterface return this object directly to callers in
      // the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.tms.api.push.IPushService interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.tms.api.push.IPushService asInterface(android.os.IBinder obj)
    {
      // A null Binder gives null, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      // Finds the stub itself only when obj is a local Binder attached under this descriptor and
      // the object implements IPushService.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof lte.trunk.tms.api.push.IPushService))) {
        return ((lte.trunk.tms.api.push.IPushService)iin);
      }
      // Otherwise a fresh Proxy is built around obj, so each asInterface call on a remote Binder
      // returns a new wrapper.
      return new lte.trunk.tms.api.push.IPushService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Dispatches one incoming call per invocation, reading arguments in the order the Proxy wrote
     * them; it returns true for the nine codes here and leaves all others to Binder.onTransact.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Replies with the descriptor before any token check, so a caller can ask which
          // interface this Binder serves.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_requestToken:
        {
          // Throws SecurityException unless the request starts with this interface's token, before
          // appID is read.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _result = this.requestToken(_arg0);
          // The no-exception marker must come before the int, since the Proxy reads it first with
          // readException.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_releaseToken:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.push.Token _arg0;
          // A leading 0 stands for a null Token; any other value means a Token follows and is
          // rebuilt through CREATOR, mirroring the Proxy's writeInt(1) or writeInt(0).
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.tms.api.push.Token.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _result = this.releaseToken(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_isConnected:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isConnected();
          reply.writeNoException();
          // A boolean travels as an int: true is written as 1, false as 0, and the Proxy treats
          // any non-zero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_addCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          lte.trunk.tms.api.push.IPushCallback _arg1;
          // The callback is read after the app id because the Proxy writes it second; it arrives
          // as a Binder reference, so the service's calls on it run in the registering process.
          _arg1 = lte.trunk.tms.api.push.IPushCallback.Stub.asInterface(data.readStrongBinder());
          int _result = this.addCallback(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_connectToServer:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // Same presence marker as releaseToken: 0 passes a null Bundle to connectToServer.
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.connectToServer(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setHeartbeatMode:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // The mode is passed as the raw int the caller gave, with no range check on either side.
          _arg0 = data.readInt();
          this.setHeartbeatMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_trigleHeartbeat:
        {
          data.enforceInterface(descriptor);
          // Takes no arguments; only the token precedes it, and the int result is written after
          // the marker.
          int _result = this.trigleHeartbeat();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_disConnectToServer:
        {
          data.enforceInterface(descriptor);
          // A void call with no arguments still gets a no-exception marker, which the Proxy reads
          // to learn that the call finished without an exception.
          this.disConnectToServer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_addAction:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Reads appid, then action, matching the Proxy's write order; reading them the other way
          // round would swap them without any error.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _result = this.addAction(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        default:
        {
          // Codes outside this interface go to Binder.onTransact, which handles the framework's
          // own codes.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side of IPushService: each method makes one synchronous transact on the service's
     * Binder and unpacks the reply.
     */
    private static class Proxy implements lte.trunk.tms.api.push.IPushService
    {
      /**
       * The service's Binder, fixed at construction and used by every call.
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
      @Override public int requestToken(java.lang.String appID) throws android.os.RemoteException
      {
        // Parcels come from a shared pool and must each be recycled once; the finally block does
        // that on every path, including the fallback return and a RemoteException from transact.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appID);
          // Flag 0 makes the call two-way, so the thread blocks until the service has replied;
          // false means the far side did not handle the code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestToken, _data, _reply, 0);
          // Only when transact returned false and a default implementation is stored is the call
          // redirected to it with the same appID; the reply is then left unread.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().requestToken(appID);
          }
          // Rethrows an exception the service recorded in the reply, so the int is read only after
          // a normal return.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int releaseToken(lte.trunk.tms.api.push.Token token) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 and the flattened Token, or just 0 for null; the Stub relies on this marker
          // to decide whether to read a Token.
          if ((token!=null)) {
            _data.writeInt(1);
            token.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseToken, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().releaseToken(token);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isConnected() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isConnected();
          }
          _reply.readException();
          // Any non-zero int reads as true, matching the 1 or 0 the Stub writes for isConnected.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int addCallback(java.lang.String appid, lte.trunk.tms.api.push.IPushCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appid);
          // Passes the callback as a Binder reference after the app id; a null callback is sent as
          // a null Binder.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_addCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // On fallback the callback object itself goes to the default implementation, with no
            // Binder conversion.
            return getDefaultImpl().addCallback(appid, callback);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void connectToServer(android.os.Bundle config) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The Bundle is copied into the Parcel by value, so changes the service makes to its
          // copy do not reach the caller's Bundle.
          if ((config!=null)) {
            _data.writeInt(1);
            config.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_connectToServer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().connectToServer(config);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setHeartbeatMode(int mode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The mode int is sent as given; the Stub reads it back with readInt in the same
          // position.
          _data.writeInt(mode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setHeartbeatMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setHeartbeatMode(mode);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int trigleHeartbeat() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the interface token is sent; a default implementation, if stored, answers when
          // transact returns false.
          boolean _status = mRemote.transact(Stub.TRANSACTION_trigleHeartbeat, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().trigleHeartbeat();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void disConnectToServer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Even with no arguments and no result the call is two-way, so it returns only after the
          // service has handled it or an exception has been rethrown.
          boolean _status = mRemote.transact(Stub.TRANSACTION_disConnectToServer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().disConnectToServer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int addAction(java.lang.String appid, java.lang.String action) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes appid first and action second, the order onTransact reads them.
          _data.writeString(appid);
          _data.writeString(action);
          boolean _status = mRemote.transact(Stub.TRANSACTION_addAction, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().addAction(appid, action);
          }
          _reply.readException();
          // The int is whatever the service's addAction returned, passed through unchanged.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Shared by all IPushService proxies in the process; setDefaultImpl stores it at most once
       * and Proxy methods read it only after a failed transact.
       */
      public static lte.trunk.tms.api.push.IPushService sDefaultImpl;
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION and follow method order, from 0 for requestToken to 8
     * for addAction; client and service must agree, and inserting a method in the middle would
     * shift every later code.
     */
    static final int TRANSACTION_requestToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_releaseToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_addCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_connectToServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setHeartbeatMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_trigleHeartbeat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_disConnectToServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_addAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * Keeps the first non-null impl and returns true; returns false, leaving the stored value
     * unchanged, when one is already set or impl is null.
     */
    public static boolean setDefaultImpl(lte.trunk.tms.api.push.IPushService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the stored implementation or null; Proxy methods call this only after transact
     * returns false.
     */
    public static lte.trunk.tms.api.push.IPushService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int requestToken(java.lang.String appID) throws android.os.RemoteException;
  public int releaseToken(lte.trunk.tms.api.push.Token token) throws android.os.RemoteException;
  public boolean isConnected() throws android.os.RemoteException;
  public int addCallback(java.lang.String appid, lte.trunk.tms.api.push.IPushCallback callback) throws android.os.RemoteException;
  public void connectToServer(android.os.Bundle config) throws android.os.RemoteException;
  public void setHeartbeatMode(int mode) throws android.os.RemoteException;
  public int trigleHeartbeat() throws android.os.RemoteException;
  public void disConnectToServer() throws android.os.RemoteException;
  public int addAction(java.lang.String appid, java.lang.String action) throws android.os.RemoteException;
}
