/*
 * Defines four remote calls: fetch a message manager binder, add or remove a download callback,
 * and request a resource update with a notify callback. A caller with an IBinder goes through
 * Stub.asInterface, which returns the local object in the same process and a Proxy otherwise. The
 * Proxy writes the interface token and arguments into a Parcel and transacts with a fixed code;
 * the receiving Stub.onTransact checks the token, reads the arguments in the same order and calls
 * the implementation. A process-wide default implementation, set at most once, takes over when a
 * transaction reports the code unhandled.
 */
package lte.trunk.tms.api.cm;

/**
 * Binder interface of the resource configuration service, as CMServiceProxy calls it. Written in
 * the form aidl gives, like its hand-written callback ICMDownloadCallback, which an .aidl file
 * could not name.
 */
public interface ICMService extends android.os.IInterface
{
  /** Default implementation for ICMService. */
  public static class Default implements lte.trunk.tms.api.cm.ICMService
  {
    /**
     * Every Default method does nothing and returns null, giving a no-op base to subclass, for
     * example as the fallback given to setDefaultImpl.
     */
    @Override public lte.trunk.tapp.sdk.server.IMessageManager getMessageMgr() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void addResourceDlCallback(lte.trunk.tms.api.cm.ICMDownloadCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void removeResourceDlCallback(lte.trunk.tms.api.cm.ICMDownloadCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void notifyUpdateResource(java.lang.String type, java.lang.String path, lte.trunk.tms.api.cm.INotifyCallback callback) throws android.os.RemoteException
    {
    }
    /**
     * Null because a Default is not backed by any binder.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.tms.api.cm.ICMService
  {
    /**
     * Written as the interface token by the Proxy and checked by enforceInterface on receipt; if
     * the two sides use different strings, enforceInterface throws instead of running the call.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.tms.api.cm.ICMService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so queryLocalInterface in the same process returns
      // it directly.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.tms.api.cm.ICMService interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.tms.api.cm.ICMService asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null service rather than an exception.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Same-process case: calls go straight to the object, with no parceling.
      if (((iin!=null)&&(iin instanceof lte.trunk.tms.api.cm.ICMService))) {
        return ((lte.trunk.tms.api.cm.ICMService)iin);
      }
      // Cross-process case: each call of asInterface wraps the binder in a new Proxy.
      return new lte.trunk.tms.api.cm.ICMService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the framework's descriptor query; this case skips the interface check.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getMessageMgr:
        {
          // Each call case checks the interface token before reading any argument.
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.server.IMessageManager _result = this.getMessageMgr();
          reply.writeNoException();
          // A null manager is sent as a null binder, which the Proxy side unwraps to null.
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        case TRANSACTION_addResourceDlCallback:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.cm.ICMDownloadCallback _arg0;
          // The callback arrives as a binder and is wrapped by
          // ICMDownloadCallback.Stub.asInterface before reaching the implementation.
          _arg0 = lte.trunk.tms.api.cm.ICMDownloadCallback.Stub.asInterface(data.readStrongBinder());
          this.addResourceDlCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_removeResourceDlCallback:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.cm.ICMDownloadCallback _arg0;
          _arg0 = lte.trunk.tms.api.cm.ICMDownloadCallback.Stub.asInterface(data.readStrongBinder());
          this.removeResourceDlCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyUpdateResource:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Reads mirror the Proxy's write order: type, path, then the callback binder; changing
          // the order on one side only misreads every argument.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          lte.trunk.tms.api.cm.INotifyCallback _arg2;
          _arg2 = lte.trunk.tms.api.cm.INotifyCallback.Stub.asInterface(data.readStrongBinder());
          this.notifyUpdateResource(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not listed above go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements lte.trunk.tms.api.cm.ICMService
    {
      /**
       * The remote service binder every Proxy call transacts on.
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
      @Override public lte.trunk.tapp.sdk.server.IMessageManager getMessageMgr() throws android.os.RemoteException
      {
        // Parcels come from a pool and are recycled in finally, whether the call returns, falls
        // back or throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        lte.trunk.tapp.sdk.server.IMessageManager _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 makes a blocking two-way call, so a reply is waited for.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getMessageMgr, _data, _reply, 0);
          // A false status means the remote side did not handle the code; only then, and only when
          // a default is set, the call is rerouted to it.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getMessageMgr();
          }
          // Rethrows any exception the remote side wrote into the reply, before the result is
          // read.
          _reply.readException();
          _result = lte.trunk.tapp.sdk.server.IMessageManager.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void addResourceDlCallback(lte.trunk.tms.api.cm.ICMDownloadCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder rather than skipped, keeping the argument
          // layout fixed.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_addResourceDlCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addResourceDlCallback(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void removeResourceDlCallback(lte.trunk.tms.api.cm.ICMDownloadCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_removeResourceDlCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().removeResourceDlCallback(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyUpdateResource(java.lang.String type, java.lang.String path, lte.trunk.tms.api.cm.INotifyCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Strings go first, then the callback, matching the read order in onTransact.
          _data.writeString(type);
          _data.writeString(path);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyUpdateResource, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyUpdateResource(type, path, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Shared by every Proxy in the process; set only through setDefaultImpl.
       */
      public static lte.trunk.tms.api.cm.ICMService sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, used by both Proxy and
     * onTransact; reordering them changes which method a code reaches.
     */
    static final int TRANSACTION_getMessageMgr = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_addResourceDlCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_removeResourceDlCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_notifyUpdateResource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(lte.trunk.tms.api.cm.ICMService impl) {
      // Only the first non-null implementation is kept; null or any later call returns false and
      // changes nothing.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Null until setDefaultImpl succeeds, in which case the Proxy never falls back.
     */
    public static lte.trunk.tms.api.cm.ICMService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public lte.trunk.tapp.sdk.server.IMessageManager getMessageMgr() throws android.os.RemoteException;
  public void addResourceDlCallback(lte.trunk.tms.api.cm.ICMDownloadCallback callback) throws android.os.RemoteException;
  public void removeResourceDlCallback(lte.trunk.tms.api.cm.ICMDownloadCallback callback) throws android.os.RemoteException;
  public void notifyUpdateResource(java.lang.String type, java.lang.String path, lte.trunk.tms.api.cm.INotifyCallback callback) throws android.os.RemoteException;
}
