/*
 * Defines five Binder calls: one sends an XCAP request Parcelable and gets a response Parcelable
 * back, two return strings, and two pass a profile-download callback to the service. A client gets
 * a Proxy from Stub.asInterface; each Proxy call writes the interface token and arguments into a
 * pooled Parcel, sends it with the call's transaction code and reads an exception marker, then the
 * result. The service extends Stub, whose onTransact reads the values in the same order, calls the
 * abstract method and writes the reply. A process-wide default implementation, stored once by
 * setDefaultImpl, takes over a Proxy call when transact returns false.
 */
package lte.trunk.tms.api.cmc;

/**
 * Binder interface of the CMC service (CmcBinder). Written in the form aidl gives, like its
 * hand-written callback IProfileDlCallback, which an .aidl file could not name.
 */
public interface ICMCService extends android.os.IInterface
{
  /** Default implementation for ICMCService. */
  public static class Default implements lte.trunk.tms.api.cmc.ICMCService
  {
    /**
     * Each Default method returns null or does nothing, so a Proxy call that falls back to a
     * Default yields null results and registrations with no effect.
     */
    @Override public lte.trunk.tms.api.cmc.xcap.IXCAPResponse sendXCAPRequest(lte.trunk.tms.api.cmc.xcap.IXCAPRequest request) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getUEInitConfigXml() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getUEProfile(lte.trunk.tms.api.cmc.ProfileType type) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void registerProfileDlCallback(lte.trunk.tms.api.cmc.IProfileDlCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void unRegisterProfileDlCallback(lte.trunk.tms.api.cmc.IProfileDlCallback cb) throws android.os.RemoteException
    {
    }
    /**
     * A Default has no Binder behind it, so there is nothing to hand to another process.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.tms.api.cmc.ICMCService
  {
    /**
     * Written first in every request and checked by enforceInterface on receipt; it is also the
     * key attachInterface registers, so queryLocalInterface finds this stub only under this exact
     * string.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.tms.api.cmc.ICMCService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets asInterface, given this Binder inside the same process,
      // return the stub itself so calls skip Parcel marshalling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.tms.api.cmc.ICMCService interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.tms.api.cmc.ICMCService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Non-null only when obj is a local Binder that attached this descriptor; the instanceof
      // test still guards against an object of another type registered under the same string.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof lte.trunk.tms.api.cmc.ICMCService))) {
        return ((lte.trunk.tms.api.cmc.ICMCService)iin);
      }
      // Any other Binder, normally one living in another process, is wrapped so that every call
      // travels through transact.
      return new lte.trunk.tms.api.cmc.ICMCService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Runs for each incoming call; it returns true for this interface's codes and otherwise defers
     * to Binder.onTransact, whose false result makes the caller's transact return false and so can
     * trigger the default-implementation fallback.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers a descriptor query before any token check, so a caller can learn which
          // interface this Binder serves.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_sendXCAPRequest:
        {
          // Throws SecurityException when the request does not start with this interface's token,
          // so a Parcel built for another interface is rejected before any argument is read.
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.cmc.xcap.IXCAPRequest _arg0;
          // A leading int marks presence: 0 stands for a null request and any other value means
          // the Parcelable follows, mirroring the Proxy's writeInt(1) or writeInt(0).
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.tms.api.cmc.xcap.IXCAPRequest.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          lte.trunk.tms.api.cmc.xcap.IXCAPResponse _result = this.sendXCAPRequest(_arg0);
          // The no-exception marker must come before the result, because the Proxy calls
          // readException before it reads anything else.
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells the response it is written as a return value,
            // which a Parcelable may use to release resources it holds.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getUEInitConfigXml:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getUEInitConfigXml();
          reply.writeNoException();
          // writeString accepts null, so a null XML string from the implementation reaches the
          // caller as null.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getUEProfile:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.cmc.ProfileType _arg0;
          if ((0!=data.readInt())) {
            _arg0 = lte.trunk.tms.api.cmc.ProfileType.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          java.lang.String _result = this.getUEProfile(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_registerProfileDlCallback:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.cmc.IProfileDlCallback _arg0;
          // The callback arrives as a Binder reference rather than a copy; asInterface wraps it so
          // that calls the service makes on it go back to the registering process.
          _arg0 = lte.trunk.tms.api.cmc.IProfileDlCallback.Stub.asInterface(data.readStrongBinder());
          this.registerProfileDlCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unRegisterProfileDlCallback:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tms.api.cmc.IProfileDlCallback _arg0;
          _arg0 = lte.trunk.tms.api.cmc.IProfileDlCallback.Stub.asInterface(data.readStrongBinder());
          this.unRegisterProfileDlCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes this interface does not define go to Binder.onTransact, which handles the
          // framework's own codes.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements lte.trunk.tms.api.cmc.ICMCService
    {
      /**
       * Binder of the serving object, fixed at construction; every call and asBinder go through
       * it.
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
      @Override public lte.trunk.tms.api.cmc.xcap.IXCAPResponse sendXCAPRequest(lte.trunk.tms.api.cmc.xcap.IXCAPRequest request) throws android.os.RemoteException
      {
        // Parcels come from a shared pool and must be recycled once each; the finally block does
        // that on every path, including the early return to the default implementation and a
        // RemoteException thrown by transact.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        lte.trunk.tms.api.cmc.xcap.IXCAPResponse _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((request!=null)) {
            _data.writeInt(1);
            request.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flag 0 makes the call two-way, so this thread blocks until the service has written its
          // reply; transact returns false when, for example, the far side does not recognise the
          // code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendXCAPRequest, _data, _reply, 0);
          // Only in that case, and only with a default implementation set, is the call redirected
          // locally with the original argument; the reply Parcel is then left unread.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().sendXCAPRequest(request);
          }
          // Rethrows an exception the service recorded in the reply, so a failure on the far side
          // surfaces here instead of as a null result.
          _reply.readException();
          // Reads the same presence marker the Stub wrote: 0 gives a null response, as when the
          // service's sendXCAPRequest returned null.
          if ((0!=_reply.readInt())) {
            _result = lte.trunk.tms.api.cmc.xcap.IXCAPResponse.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getUEInitConfigXml() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getUEInitConfigXml, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getUEInitConfigXml();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getUEProfile(lte.trunk.tms.api.cmc.ProfileType type) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The ProfileType travels by value: it is flattened into the Parcel and rebuilt through
          // CREATOR on the service side.
          if ((type!=null)) {
            _data.writeInt(1);
            type.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_getUEProfile, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getUEProfile(type);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void registerProfileDlCallback(lte.trunk.tms.api.cmc.IProfileDlCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sends the callback as a Binder so the service can call back into this process; a null
          // callback goes out as a null Binder.
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerProfileDlCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // On fallback the callback object itself is handed to the default implementation, with
            // no Binder conversion.
            getDefaultImpl().registerProfileDlCallback(cb);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unRegisterProfileDlCallback(lte.trunk.tms.api.cmc.IProfileDlCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unRegisterProfileDlCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unRegisterProfileDlCallback(cb);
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
       * Shared by every Proxy of this interface in the process; setDefaultImpl stores it at most
       * once and Proxy methods read it only after a failed transact.
       */
      public static lte.trunk.tms.api.cmc.ICMCService sDefaultImpl;
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION and follow method order; client and service must agree
     * on them, so inserting a method in the middle would shift every later code.
     */
    static final int TRANSACTION_sendXCAPRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getUEInitConfigXml = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getUEProfile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_registerProfileDlCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_unRegisterProfileDlCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    /**
     * Keeps the first non-null implementation: returns true when impl is stored, and false,
     * leaving the earlier value in place, if one is already set or impl is null.
     */
    public static boolean setDefaultImpl(lte.trunk.tms.api.cmc.ICMCService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the stored implementation, or null when none was set.
     */
    public static lte.trunk.tms.api.cmc.ICMCService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public lte.trunk.tms.api.cmc.xcap.IXCAPResponse sendXCAPRequest(lte.trunk.tms.api.cmc.xcap.IXCAPRequest request) throws android.os.RemoteException;
  public java.lang.String getUEInitConfigXml() throws android.os.RemoteException;
  public java.lang.String getUEProfile(lte.trunk.tms.api.cmc.ProfileType type) throws android.os.RemoteException;
  public void registerProfileDlCallback(lte.trunk.tms.api.cmc.IProfileDlCallback cb) throws android.os.RemoteException;
  public void unRegisterProfileDlCallback(lte.trunk.tms.api.cmc.IProfileDlCallback cb) throws android.os.RemoteException;
}
