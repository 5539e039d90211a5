/*
 * Binder interface, written out in Java like IMediaService: it passes the hand-written
 * IBodyCameraDataListener binder, which an .aidl file cannot import.
 */
package lte.trunk.tapp.sdk.bodycamera;
/**
 * Binder contract for a body camera service: the caller gets a Proxy that packs each call into
 * Parcels and sends it to a remote Stub, whose onTransact unpacks the arguments and runs the
 * matching method on the service object. Every method can throw RemoteException when the call
 * crosses processes.
 */
public interface IBodyCameraOperation extends android.os.IInterface
{
  /** Default implementation for IBodyCameraOperation. */
  public static class Default implements lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation
  {
    @Override public void setBodyCameraListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setBodyCameraEnable(boolean enable) throws android.os.RemoteException
    {
    }
    @Override public void setParameters(android.os.Bundle paras) throws android.os.RemoteException
    {
    }
    @Override public android.os.Bundle getBodyCameraInfo() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setBodyCameraDataListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener listener) throws android.os.RemoteException
    {
    }
    @Override public void startStream() throws android.os.RemoteException
    {
    }
    @Override public void stopStream() throws android.os.RemoteException
    {
    }
    @Override public void release() throws android.os.RemoteException
    {
    }
    @Override public void resetBodyCamera() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation
  {
    /**
     * The same string is attached in the constructor, looked up in asInterface, written as the
     * interface token by every Proxy call and checked by enforceInterface in onTransact, so caller
     * and service must both be built with this exact value.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return it
      // directly when caller and service share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface rather than a Proxy that would fail on its first
      // call.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process the Stub itself is returned and calls run as plain Java calls with no
      // parceling; the instanceof test guards against another interface registered under the same
      // descriptor.
      if (((iin!=null)&&(iin instanceof lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation))) {
        return ((lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation)iin);
      }
      // In another process each call goes through a Proxy over the raw binder.
      return new lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Each case reads its arguments in exactly the order the matching Proxy method wrote them, so
     * a change to one side's order or encoding must be made on the other side too.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The descriptor query is answered without an interface token check, so a caller can learn
        // which interface this binder serves.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_setBodyCameraListener:
        {
          // Checks the interface token before any argument is read; a call packed for another
          // interface is refused here.
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener _arg0;
          // The listener arrives as a raw binder and is wrapped through the listener's own Stub,
          // giving the local object in the same process, a proxy otherwise, and null when the
          // caller sent no listener.
          _arg0 = lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener.Stub.asInterface(data.readStrongBinder());
          this.setBodyCameraListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setBodyCameraEnable:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // A boolean travels as an int: the Proxy writes 1 or 0, and any nonzero value is read as
          // true.
          _arg0 = (0!=data.readInt());
          this.setBodyCameraEnable(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setParameters:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // A leading int marks whether a Bundle follows: 0 means the caller passed null, so
          // nothing more is read and setParameters receives null.
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.setParameters(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getBodyCameraInfo:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _result = this.getBodyCameraInfo();
          reply.writeNoException();
          // The reply uses the same marker scheme: writeNoException first, then 1 and the Bundle,
          // or just 0 for a null result, which the Proxy reads back in that order.
          if ((_result!=null)) {
            reply.writeInt(1);
            // The return-value flag tells the Bundle it is being written as a method result.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setBodyCameraDataListener:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener _arg0;
          _arg0 = lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener.Stub.asInterface(data.readStrongBinder());
          this.setBodyCameraDataListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startStream:
        {
          data.enforceInterface(descriptor);
          this.startStream();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopStream:
        {
          data.enforceInterface(descriptor);
          this.stopStream();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_release:
        {
          data.enforceInterface(descriptor);
          this.release();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_resetBodyCamera:
        {
          data.enforceInterface(descriptor);
          this.resetBodyCamera();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes outside the nine listed here go to the base Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side half of the contract: keeps the remote binder and turns each interface call into
     * one synchronous transaction.
     */
    private static class Proxy implements lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation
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
      @Override public void setBodyCameraListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder, which the Stub turns back into a null
          // listener.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          // Flags 0 make this a two-way call that blocks until the service fills the reply Parcel.
          boolean _status = mRemote.transact(Stub.TRANSACTION_setBodyCameraListener, _data, _reply, 0);
          // transact returns false when the remote side did not handle the code; only then, and
          // only if a default implementation has been set, the call is handed to it instead of
          // reading the reply.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setBodyCameraListener(listener);
            return;
          }
          // Rethrows, in this process, an exception the service reported in the reply; on success
          // the Stub wrote writeNoException and this returns normally.
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both Parcels to the pool on every path, including the
          // early return to the default implementation and a thrown RemoteException.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setBodyCameraEnable(boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Encodes the flag as 1 or 0 to match the int read in onTransact.
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setBodyCameraEnable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setBodyCameraEnable(enable);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setParameters(android.os.Bundle paras) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence marker before the Bundle so that a null argument survives the trip
          // as null.
          if ((paras!=null)) {
            _data.writeInt(1);
            paras.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setParameters, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setParameters(paras);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public android.os.Bundle getBodyCameraInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getBodyCameraInfo, _data, _reply, 0);
          // Returning from inside the try still runs the finally block, so the Parcels are
          // recycled before the default implementation's result is returned.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getBodyCameraInfo();
          }
          _reply.readException();
          // A 0 marker after the exception header means the service returned null; otherwise the
          // Bundle is rebuilt from the rest of the reply.
          if ((0!=_reply.readInt())) {
            _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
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
      @Override public void setBodyCameraDataListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setBodyCameraDataListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setBodyCameraDataListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startStream() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startStream, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startStream();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopStream() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopStream, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopStream();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void release() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().release();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void resetBodyCamera() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_resetBodyCamera, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().resetBodyCamera();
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
       * Static, so one fallback is shared by every Proxy of this interface in the process; it is
       * written through Stub.setDefaultImpl.
       */
      public static lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation sDefaultImpl;
    }
    /**
     * Codes are FIRST_CALL_TRANSACTION plus the method's index, for example release is
     * FIRST_CALL_TRANSACTION + 7; caller and service must use the same numbering, so reordering or
     * inserting methods breaks calls between sides built at different times.
     */
    static final int TRANSACTION_setBodyCameraListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setBodyCameraEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getBodyCameraInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setBodyCameraDataListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_startStream = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_stopStream = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_release = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_resetBodyCamera = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * Only the first non-null implementation is kept: a null argument, or any call after one has
     * been set, leaves the field as it is and returns false.
     */
    public static boolean setDefaultImpl(lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns null until setDefaultImpl has succeeded, in which case the Proxy does no fallback
     * and reads the reply as usual.
     */
    public static lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void setBodyCameraListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener listener) throws android.os.RemoteException;
  public void setBodyCameraEnable(boolean enable) throws android.os.RemoteException;
  /**
   * The Bundle may be null; the Stub then passes null to the service's implementation.
   */
  public void setParameters(android.os.Bundle paras) throws android.os.RemoteException;
  /**
   * The result may be null; the null travels back as a 0 marker in the reply.
   */
  public android.os.Bundle getBodyCameraInfo() throws android.os.RemoteException;
  /**
   * Takes the data listener binder declared outside the .aidl tooling; a null listener travels as
   * a null binder.
   */
  public void setBodyCameraDataListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener listener) throws android.os.RemoteException;
  public void startStream() throws android.os.RemoteException;
  public void stopStream() throws android.os.RemoteException;
  public void release() throws android.os.RemoteException;
  public void resetBodyCamera() throws android.os.RemoteException;
}
