/*
 * Binder interface, written out in Java like IMediaService: it passes the hand-written
 * SessionDataListener binder, which an .aidl file cannot import.
 */
package lte.trunk.tapp.sdk.media;
/**
 * Callers hold this type whether the engine runs in their own process or behind a binder.
 * Stub.asInterface hands back either the local Stub subclass or a Proxy, and both expose the same
 * fifty-seven calls, each tied to one TRANSACTION_ code declared in Stub.
 */
public interface IMediaEngineOperation extends android.os.IInterface
{
  /** Default implementation for IMediaEngineOperation. */
  public static class Default implements lte.trunk.tapp.sdk.media.IMediaEngineOperation
  {
    /**
     * Every method in Default answers without side effects: object results are null, booleans
     * false and ints 0, and void methods do nothing. Out-parameter methods leave the object or
     * Bundle passed in untouched.
     */
    @Override public lte.trunk.tapp.sdk.media.itf.IPlayerOperation getPlayerOperation() throws android.os.RemoteException
    {
      return null;
    }
    @Override public lte.trunk.tapp.sdk.media.itf.IRecorderOperation getRecorderOperation() throws android.os.RemoteException
    {
      return null;
    }
    /**
     * Reports failure and leaves mediaPortsInfo as the caller passed it, so a caller routed here
     * gets no ports filled in.
     */
    @Override public boolean createMediaPorts(int mode, int mediaType, lte.trunk.tapp.sdk.media.MediaPortsInfo mediaPortsInfo) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void release() throws android.os.RemoteException
    {
    }
    @Override public void releaseWithPersist(int clientType) throws android.os.RemoteException
    {
    }
    @Override public void releaseMediaPorts() throws android.os.RemoteException
    {
    }
    @Override public void releasePlayer() throws android.os.RemoteException
    {
    }
    @Override public void releaseRecorder() throws android.os.RemoteException
    {
    }
    @Override public boolean setRemoteIp(java.lang.String remoteIp) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) throws android.os.RemoteException
    {
    }
    @Override public void start() throws android.os.RemoteException
    {
    }
    @Override public void startPlayer() throws android.os.RemoteException
    {
    }
    /**
     * Gives 0 as the recorder start result, the same value setCryptoKeyInfo gives in this class.
     */
    @Override public int startRecorder() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void stop() throws android.os.RemoteException
    {
    }
    @Override public void stopPlayer() throws android.os.RemoteException
    {
    }
    @Override public void stopRecorder() throws android.os.RemoteException
    {
    }
    @Override public boolean setLinkStateChangedListener(lte.trunk.tapp.sdk.media.LinkStateChangedListener listener) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean getNetworkStatisticsInfo(lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent info) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setNatFirstPacketSendFlag(boolean flag) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setNatHeartBeatFlag(boolean flag) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void setAudioSsrc(long ssrc) throws android.os.RemoteException
    {
    }
    @Override public void setVideoSsrc(long ssrc) throws android.os.RemoteException
    {
    }
    @Override public boolean setAmbaEnable(boolean enable) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setAmbaListener(lte.trunk.tapp.sdk.media.itf.AmbaListener listener) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean resetAmba() throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Out-parameter call: the Bundle passed in keeps whatever the caller put in it, because
     * nothing is written into it.
     */
    @Override public void getAmbaInfo(android.os.Bundle ambaInfo) throws android.os.RemoteException
    {
    }
    @Override public boolean setBodyCameraEnable(boolean enable) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setBodyCameraMsgListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener listener) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean resetBodyCamera() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void getBodyCameraInfo(android.os.Bundle BCInfo) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String getH264ProfileLevelId(java.lang.String sprop) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setEnhancedAudioRecordMode(int enable) throws android.os.RemoteException
    {
    }
    @Override public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp, int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp) throws android.os.RemoteException
    {
    }
    @Override public void sendPocTBCP(byte[] data, int len) throws android.os.RemoteException
    {
    }
    @Override public void setPocTBCPListener(lte.trunk.tapp.sdk.media.PocTBCPListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setWorkMode(int flag) throws android.os.RemoteException
    {
    }
    @Override public void startMediaHandlerPreEstablished() throws android.os.RemoteException
    {
    }
    @Override public void stopMediaHandlerPreEstablished() throws android.os.RemoteException
    {
    }
    @Override public boolean createMediaPortsMulticast(int extraCode, java.lang.String bindIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void releaseMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
    {
    }
    @Override public void startMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
    {
    }
    @Override public void startMediaPortsMulticastWithType(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort, int linkType) throws android.os.RemoteException
    {
    }
    @Override public void stopMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
    {
    }
    @Override public void releaseMediaPortsMulticastAll() throws android.os.RemoteException
    {
    }
    @Override public void setLinkAlivePeriod(boolean is_on, int n_milliseconds) throws android.os.RemoteException
    {
    }
    @Override public void setLinkAlivePeriodWithFlags(boolean is_on, int n_milliseconds, long flags) throws android.os.RemoteException
    {
    }
    @Override public void setEncryptSwitch(boolean is_on, int encrypt_type) throws android.os.RemoteException
    {
    }
    @Override public void requestCryptoInfo(java.lang.String percent, android.os.Bundle params) throws android.os.RemoteException
    {
    }
    @Override public boolean addACryptoPolicy(boolean is_audio, boolean is_local, android.os.Bundle crypto_policy) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void clearAllPolicies() throws android.os.RemoteException
    {
    }
    /**
     * Null result, so a caller must handle a missing Bundle just as it does when a remote engine
     * replies with none.
     */
    @Override public android.os.Bundle getCryptoKeyInfo(android.os.Bundle uri) throws android.os.RemoteException
    {
      return null;
    }
    @Override public int setCryptoKeyInfo(android.os.Bundle crypto_info) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void clearPltCryptoSession() throws android.os.RemoteException
    {
    }
    @Override public boolean getCodecCapabilityByFormat(boolean is_encoder, java.lang.String format) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void setParameters(android.os.Bundle param) throws android.os.RemoteException
    {
    }
    @Override public android.os.Bundle getParameters(java.lang.String param) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setSessionDataListener(lte.trunk.tapp.sdk.media.api.SessionDataListener listener, long sessionId) throws android.os.RemoteException
    {
    }
    /**
     * A Default has no binder, so it cannot be written into a Parcel. It is only useful through
     * direct calls, such as a Proxy's calls to whatever object setDefaultImpl stored.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements lte.trunk.tapp.sdk.media.IMediaEngineOperation
  {
    /**
     * Interface token. Every Proxy call writes it first, every transaction case checks it first,
     * and attachInterface and queryLocalInterface match on it. Both processes must use the same
     * string, or every call fails the check.
     */
    private static final java.lang.String DESCRIPTOR = "lte.trunk.tapp.sdk.media.IMediaEngineOperation";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
      // object itself. asInterface relies on this to skip parceling when caller and engine share a
      // process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an lte.trunk.tapp.sdk.media.IMediaEngineOperation interface,
     * generating a proxy if needed.
     */
    public static lte.trunk.tapp.sdk.media.IMediaEngineOperation asInterface(android.os.IBinder obj)
    {
      // A null binder, for example from a service connection that supplied none, gives a null
      // interface rather than a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      // Non-null when obj is a local binder attached under this descriptor, such as a Stub built
      // in this process. For a binder from another process it is null.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check stops a local object attached under this descriptor, but of another
      // type, from being cast; such an object falls through to a Proxy.
      if (((iin!=null)&&(iin instanceof lte.trunk.tapp.sdk.media.IMediaEngineOperation))) {
        return ((lte.trunk.tapp.sdk.media.IMediaEngineOperation)iin);
      }
      // Remote case: each call on the returned Proxy is marshalled into a Parcel and sent through
      // obj.transact.
      return new lte.trunk.tapp.sdk.media.IMediaEngineOperation.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is its own binder, so writeStrongBinder on it lets the other process call this
      // very object.
      return this;
    }
    /**
     * Runs on a binder thread of the process hosting the engine. Each case reads arguments in
     * exactly the order the matching Proxy method wrote them, calls the abstract method, then
     * writes the no-exception header followed by any results. Reading even one value out of order
     * would shift every later value.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the framework's descriptor query without an interface token; this is how a
        // remote caller learns which interface the binder serves.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getPlayerOperation:
        {
          // Throws if the first value is not this interface's token, so a parcel built for another
          // interface never reaches getPlayerOperation.
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.itf.IPlayerOperation _result = this.getPlayerOperation();
          reply.writeNoException();
          // A null operation goes back as a null binder. Otherwise the operation's own binder is
          // sent, so the caller talks to the player object directly over its own binder.
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        case TRANSACTION_getRecorderOperation:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.itf.IRecorderOperation _result = this.getRecorderOperation();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // mediaPortsInfo is an out parameter: the caller sends nothing for it. The case makes an
        // empty object for the implementation to fill, then returns it in the reply.
        case TRANSACTION_createMediaPorts:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          lte.trunk.tapp.sdk.media.MediaPortsInfo _arg2;
          _arg2 = new lte.trunk.tapp.sdk.media.MediaPortsInfo();
          boolean _result = this.createMediaPorts(_arg0, _arg1, _arg2);
          reply.writeNoException();
          // Reply layout after the header is: result as 1 or 0, then a presence flag, then the
          // object's fields. The Proxy reads these three in the same order.
          reply.writeInt(((_result)?(1):(0)));
          // _arg2 was just created, so this branch always writes flag 1 and the object; the else
          // branch is never taken for this call.
          if ((_arg2!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE marks the object as a result being returned, which
            // lets types that hold resources release them once written.
            _arg2.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_release:
        {
          data.enforceInterface(descriptor);
          this.release();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_releaseWithPersist:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // clientType crosses as a plain int; neither side checks its range.
          _arg0 = data.readInt();
          this.releaseWithPersist(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_releaseMediaPorts:
        {
          data.enforceInterface(descriptor);
          this.releaseMediaPorts();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_releasePlayer:
        {
          data.enforceInterface(descriptor);
          this.releasePlayer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_releaseRecorder:
        {
          data.enforceInterface(descriptor);
          this.releaseRecorder();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setRemoteIp:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // May be null when the Proxy was given a null remoteIp; the implementation receives it
          // as is.
          _arg0 = data.readString();
          boolean _result = this.setRemoteIp(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setRemotePorts:
        {
          // Four ints read by position as video RTP, video RTCP, audio RTP, audio RTCP, matching
          // the Proxy's write order. The multicast cases below read audio first, so copying code
          // between them would swap the streams.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          this.setRemotePorts(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_start:
        {
          data.enforceInterface(descriptor);
          this.start();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startPlayer:
        {
          data.enforceInterface(descriptor);
          this.startPlayer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startRecorder:
        {
          data.enforceInterface(descriptor);
          // The result goes back as a raw int, unlike the boolean results, which are coded as 1 or
          // 0.
          int _result = this.startRecorder();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_stop:
        {
          data.enforceInterface(descriptor);
          this.stop();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopPlayer:
        {
          data.enforceInterface(descriptor);
          this.stopPlayer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopRecorder:
        {
          data.enforceInterface(descriptor);
          this.stopRecorder();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setLinkStateChangedListener:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.LinkStateChangedListener _arg0;
          // The listener arrives as the caller's binder and is wrapped as a
          // LinkStateChangedListener. Calls the engine makes on it travel back to the caller's
          // process.
          _arg0 = lte.trunk.tapp.sdk.media.LinkStateChangedListener.Stub.asInterface(data.readStrongBinder());
          boolean _result = this.setLinkStateChangedListener(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getNetworkStatisticsInfo:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent _arg0;
          // Same out-parameter scheme as createMediaPorts: a fresh object goes to the
          // implementation, and the reply carries the result, then flag 1, then the object's
          // fields.
          _arg0 = new lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent();
          boolean _result = this.getNetworkStatisticsInfo(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          if ((_arg0!=null)) {
            reply.writeInt(1);
            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setNatFirstPacketSendFlag:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // Booleans travel as ints. Any non-zero value reads as true, so 1 and 7 both give true,
          // and only 0 gives false.
          _arg0 = (0!=data.readInt());
          boolean _result = this.setNatFirstPacketSendFlag(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setNatHeartBeatFlag:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _result = this.setNatHeartBeatFlag(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setAudioSsrc:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // ssrc is read with readLong to match the Proxy's writeLong, so all 64 bits arrive.
          _arg0 = data.readLong();
          this.setAudioSsrc(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setVideoSsrc:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.setVideoSsrc(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setAmbaEnable:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _result = this.setAmbaEnable(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setAmbaListener:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.itf.AmbaListener _arg0;
          // Same listener scheme as setLinkStateChangedListener: the caller's binder is wrapped as
          // an AmbaListener, and calls on it reach the caller's process.
          _arg0 = lte.trunk.tapp.sdk.media.itf.AmbaListener.Stub.asInterface(data.readStrongBinder());
          boolean _result = this.setAmbaListener(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_resetAmba:
        {
          data.enforceInterface(descriptor);
          // No arguments follow the token, so the case goes straight to the call.
          boolean _result = this.resetAmba();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getAmbaInfo:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // A new empty Bundle stands in for the caller's. Only what the implementation puts into
          // it is sent back, since the caller's own Bundle contents never cross in this direction.
          _arg0 = new android.os.Bundle();
          this.getAmbaInfo(_arg0);
          reply.writeNoException();
          if ((_arg0!=null)) {
            reply.writeInt(1);
            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setBodyCameraEnable:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _result = this.setBodyCameraEnable(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setBodyCameraMsgListener:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener _arg0;
          // The caller's binder is wrapped as an IBodyCameraListener, so calls on it go back to
          // the caller's process.
          _arg0 = lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener.Stub.asInterface(data.readStrongBinder());
          boolean _result = this.setBodyCameraMsgListener(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_resetBodyCamera:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.resetBodyCamera();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getBodyCameraInfo:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // As in getAmbaInfo, a fresh Bundle is filled by the implementation and then written
          // back with flag 1.
          _arg0 = new android.os.Bundle();
          this.getBodyCameraInfo(_arg0);
          reply.writeNoException();
          if ((_arg0!=null)) {
            reply.writeInt(1);
            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getH264ProfileLevelId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // String in and string out. A null sprop arrives as null, and a null result is written
          // as a null string for the Proxy's readString.
          _arg0 = data.readString();
          java.lang.String _result = this.getH264ProfileLevelId(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setEnhancedAudioRecordMode:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // Read as a plain int rather than coded as a boolean, so any value the caller sent, not
          // only 0 or 1, reaches the implementation.
          _arg0 = data.readInt();
          this.setEnhancedAudioRecordMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setEnhancedAudioRecordPorts:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          this.setEnhancedAudioRecordPorts(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_sendPocTBCP:
        {
          data.enforceInterface(descriptor);
          byte[] _arg0;
          // Reads the length-prefixed array written by writeByteArray, giving null when the Proxy
          // sent null. len follows as a separate int and is passed on without comparing it with
          // the array's length.
          _arg0 = data.createByteArray();
          int _arg1;
          _arg1 = data.readInt();
          this.sendPocTBCP(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setPocTBCPListener:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.PocTBCPListener _arg0;
          // The caller's binder is wrapped as a PocTBCPListener; this call sends no result, only
          // the no-exception header.
          _arg0 = lte.trunk.tapp.sdk.media.PocTBCPListener.Stub.asInterface(data.readStrongBinder());
          this.setPocTBCPListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setWorkMode:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // flag is a plain int, passed on without range checks.
          _arg0 = data.readInt();
          this.setWorkMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startMediaHandlerPreEstablished:
        {
          // No arguments after the token; the engine decides what to start.
          data.enforceInterface(descriptor);
          this.startMediaHandlerPreEstablished();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopMediaHandlerPreEstablished:
        {
          data.enforceInterface(descriptor);
          this.stopMediaHandlerPreEstablished();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_createMediaPortsMulticast:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // Six values by position: extraCode, bindIp, then audio RTP, audio RTCP, video RTP,
          // video RTCP. That is audio first, the reverse of setRemotePorts.
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          int _arg5;
          _arg5 = data.readInt();
          boolean _result = this.createMediaPortsMulticast(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_releaseMediaPortsMulticast:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // terminalIp, then the four ports audio first, the same layout as the start and stop
          // multicast cases.
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          this.releaseMediaPortsMulticast(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startMediaPortsMulticast:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          this.startMediaPortsMulticast(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startMediaPortsMulticastWithType:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          int _arg5;
          // linkType is the sixth and last value; it is the only difference from
          // startMediaPortsMulticast's layout.
          _arg5 = data.readInt();
          this.startMediaPortsMulticastWithType(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopMediaPortsMulticast:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          this.stopMediaPortsMulticast(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_releaseMediaPortsMulticastAll:
        {
          data.enforceInterface(descriptor);
          // No arguments; the whole multicast set is released in one call.
          this.releaseMediaPortsMulticastAll();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setLinkAlivePeriod:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // A boolean coded as an int, then the period as a plain int, with no check on sign or
          // size.
          _arg0 = (0!=data.readInt());
          int _arg1;
          _arg1 = data.readInt();
          this.setLinkAlivePeriod(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setLinkAlivePeriodWithFlags:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          int _arg1;
          _arg1 = data.readInt();
          long _arg2;
          // flags is the third value and a long. Reading it with readInt would take only half of
          // it and misalign anything after.
          _arg2 = data.readLong();
          this.setLinkAlivePeriodWithFlags(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setEncryptSwitch:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // is_on decoded from an int, then encrypt_type as a plain int.
          _arg0 = (0!=data.readInt());
          int _arg1;
          _arg1 = data.readInt();
          this.setEncryptSwitch(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestCryptoInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          // Nullable Bundle: a leading 1 means a Bundle follows, and 0 means the caller passed
          // null. In that case the implementation gets null, not an empty Bundle.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.requestCryptoInfo(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_addACryptoPolicy:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // Two booleans, each coded as an int, come before the nullable Bundle. Their order,
          // audio flag then local flag, must match the Proxy.
          _arg0 = (0!=data.readInt());
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          android.os.Bundle _arg2;
          if ((0!=data.readInt())) {
            _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          boolean _result = this.addACryptoPolicy(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // No arguments and no result beyond the no-exception header.
        case TRANSACTION_clearAllPolicies:
        {
          data.enforceInterface(descriptor);
          this.clearAllPolicies();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCryptoKeyInfo:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          // Both sides may be null here: the argument by its leading flag, and the result by the
          // flag written after the no-exception header.
          android.os.Bundle _result = this.getCryptoKeyInfo(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setCryptoKeyInfo:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          // The int result is written raw; any value the implementation returns reaches the caller
          // unchanged.
          int _result = this.setCryptoKeyInfo(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_clearPltCryptoSession:
        {
          data.enforceInterface(descriptor);
          this.clearPltCryptoSession();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCodecCapabilityByFormat:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // A boolean flag, then the format string, then a boolean result coded as 1 or 0.
          _arg0 = (0!=data.readInt());
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _result = this.getCodecCapabilityByFormat(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setParameters:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // A nullable Bundle, as in requestCryptoInfo; a null argument reaches setParameters as
          // null.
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
        case TRANSACTION_getParameters:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          // String in and nullable Bundle out: flag 1 with contents, or flag 0 when the
          // implementation returns null.
          android.os.Bundle _result = this.getParameters(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setSessionDataListener:
        {
          data.enforceInterface(descriptor);
          lte.trunk.tapp.sdk.media.api.SessionDataListener _arg0;
          // The listener binder comes first and the long sessionId second, matching the Proxy's
          // write order.
          _arg0 = lte.trunk.tapp.sdk.media.api.SessionDataListener.Stub.asInterface(data.readStrongBinder());
          long _arg1;
          _arg1 = data.readLong();
          this.setSessionDataListener(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
          // returns false for the rest. That false reaches the caller as a false transact status,
          // which is what makes a Proxy try its default implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side of one remote engine. It holds no state but the remote binder, and each method
     * builds its own Parcels, sends them synchronously and decodes the reply. Calls from several
     * threads therefore never share a Parcel.
     */
    private static class Proxy implements lte.trunk.tapp.sdk.media.IMediaEngineOperation
    {
      /**
       * The remote engine's binder, fixed at construction; every call goes through its transact.
       */
      private android.os.IBinder mRemote;
      /**
       * Proxy is private to Stub, and asInterface is where Stub creates one, after finding no
       * local object.
       */
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      /**
       * Not part of IInterface. It gives the same DESCRIPTOR the Stub checks, with no call to the
       * other process.
       */
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public lte.trunk.tapp.sdk.media.itf.IPlayerOperation getPlayerOperation() throws android.os.RemoteException
      {
        // Parcels come from the framework's pool and must be returned with recycle. The finally
        // block does this on every path, including the early return to the default and an
        // exception from readException.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        lte.trunk.tapp.sdk.media.itf.IPlayerOperation _result;
        try {
          // The token must come first, because the Stub's enforceInterface reads it before any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes the call synchronous: this thread blocks until the engine's onTransact
          // returns and the reply is filled. A false status means the remote did not handle the
          // code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPlayerOperation, _data, _reply, 0);
          // Falls back to the process-wide default only when the remote declined the code and
          // setDefaultImpl has stored one. The reply is then never read.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPlayerOperation();
          }
          // Consumes the header written by writeNoException, or rethrows an exception the engine
          // wrote in its place, before any result is read.
          _reply.readException();
          // A null binder in the reply stands for no player operation; otherwise the binder is
          // wrapped as an IPlayerOperation.
          _result = lte.trunk.tapp.sdk.media.itf.IPlayerOperation.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // Returned after the Parcels are recycled; the wrapped binder does not depend on them.
        return _result;
      }
      @Override public lte.trunk.tapp.sdk.media.itf.IRecorderOperation getRecorderOperation() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        lte.trunk.tapp.sdk.media.itf.IRecorderOperation _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Uses its own code, one above getPlayerOperation's. The two codes must stay distinct,
          // or one call would run the other's case.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getRecorderOperation, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getRecorderOperation();
          }
          _reply.readException();
          _result = lte.trunk.tapp.sdk.media.itf.IRecorderOperation.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * mediaPortsInfo must be a non-null object owned by the caller. It is not sent, and the
       * engine's result is copied into it when the reply carries one.
       */
      @Override public boolean createMediaPorts(int mode, int mediaType, lte.trunk.tapp.sdk.media.MediaPortsInfo mediaPortsInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(mode);
          _data.writeInt(mediaType);
          boolean _status = mRemote.transact(Stub.TRANSACTION_createMediaPorts, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The default receives the caller's own object, so it fills mediaPortsInfo directly
            // rather than through a reply.
            return getDefaultImpl().createMediaPorts(mode, mediaType, mediaPortsInfo);
          }
          _reply.readException();
          // The boolean result comes first, then the flag. Reading them the other way round would
          // take the flag for the result.
          _result = (0!=_reply.readInt());
          if ((0!=_reply.readInt())) {
            // Fills the caller's object in place, so the caller's reference still points to the
            // same object afterwards.
            mediaPortsInfo.readFromParcel(_reply);
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void release() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments, so the data Parcel holds only the token. A void call still waits for the
          // reply, so readException can report a failure on the engine side.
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
      @Override public void releaseWithPersist(int clientType) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // clientType is written as is; the Stub reads it back with readInt.
          _data.writeInt(clientType);
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseWithPersist, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releaseWithPersist(clientType);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void releaseMediaPorts() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Void call with no arguments; the only reply content is the exception header.
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseMediaPorts, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releaseMediaPorts();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void releasePlayer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same shape as releaseMediaPorts with its own code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_releasePlayer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releasePlayer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void releaseRecorder() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same shape as releasePlayer; only the transaction code differs.
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseRecorder, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releaseRecorder();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean setRemoteIp(java.lang.String remoteIp) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null remoteIp is sent as a null string and arrives as null on the engine side.
          _data.writeString(remoteIp);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setRemoteIp, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setRemoteIp(remoteIp);
          }
          _reply.readException();
          // Any non-zero int counts as success, though the Stub only sends 1 or 0.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Write order is the contract: video RTP, video RTCP, audio RTP, audio RTCP. For
          // example, setRemotePorts(5000, 5001, 6000, 6001) puts 5000 and 5001 first, and the Stub
          // hands them on as videoRtpPort and videoRtcpPort.
          _data.writeInt(videoRtpPort);
          _data.writeInt(videoRtcpPort);
          _data.writeInt(audioRtpPort);
          _data.writeInt(audioRtcpPort);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setRemotePorts, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setRemotePorts(videoRtpPort, videoRtcpPort, audioRtpPort, audioRtcpPort);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void start() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments; code 1 + 10 = 11, counted from FIRST_CALL_TRANSACTION.
          boolean _status = mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().start();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startPlayer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Starts the player side alone, with its own code; no result comes back beyond the
          // header.
          boolean _status = mRemote.transact(Stub.TRANSACTION_startPlayer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startPlayer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int startRecorder() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startRecorder, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().startRecorder();
          }
          _reply.readException();
          // The result is taken as a raw int, not coded like the boolean calls.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void stop() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Code 1 + 13 = 14; a void, argument-free call like start.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stop();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopPlayer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Counterpart of startPlayer, with its own code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopPlayer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopPlayer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopRecorder() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Counterpart of startRecorder, but with no result read back.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopRecorder, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopRecorder();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean setLinkStateChangedListener(lte.trunk.tapp.sdk.media.LinkStateChangedListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The listener's own binder is sent, not a copy, so the engine's calls on it run in this
          // process. A null listener is sent as a null binder.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setLinkStateChangedListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setLinkStateChangedListener(listener);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean getNetworkStatisticsInfo(lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // info is not sent. The engine fills a fresh object, whose fields come back into info
          // after the boolean result, so info must not be null.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getNetworkStatisticsInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getNetworkStatisticsInfo(info);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
          if ((0!=_reply.readInt())) {
            // Copies the engine's statistics into the caller's object in place.
            info.readFromParcel(_reply);
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setNatFirstPacketSendFlag(boolean flag) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // true is sent as 1 and false as 0; the Stub treats any non-zero value as true.
          _data.writeInt(((flag)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setNatFirstPacketSendFlag, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setNatFirstPacketSendFlag(flag);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setNatHeartBeatFlag(boolean flag) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same coding as setNatFirstPacketSendFlag, under its own code.
          _data.writeInt(((flag)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setNatHeartBeatFlag, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setNatHeartBeatFlag(flag);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setAudioSsrc(long ssrc) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeLong keeps all 64 bits of ssrc; the Stub reads it with readLong.
          _data.writeLong(ssrc);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setAudioSsrc, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setAudioSsrc(ssrc);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setVideoSsrc(long ssrc) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same as setAudioSsrc, under the video code.
          _data.writeLong(ssrc);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setVideoSsrc, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setVideoSsrc(ssrc);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean setAmbaEnable(boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // enable is coded as 1 or 0, and the boolean reply is decoded the same way.
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setAmbaEnable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setAmbaEnable(enable);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setAmbaListener(lte.trunk.tapp.sdk.media.itf.AmbaListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same binder-passing scheme as setLinkStateChangedListener; a null listener crosses as
          // a null binder.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setAmbaListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setAmbaListener(listener);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean resetAmba() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments; only the boolean result comes back.
          boolean _status = mRemote.transact(Stub.TRANSACTION_resetAmba, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().resetAmba();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void getAmbaInfo(android.os.Bundle ambaInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAmbaInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getAmbaInfo(ambaInfo);
            return;
          }
          _reply.readException();
          // A flag of 1 means the engine's Bundle follows. It is copied into the caller's
          // ambaInfo, which must therefore be non-null.
          if ((0!=_reply.readInt())) {
            ambaInfo.readFromParcel(_reply);
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean setBodyCameraEnable(boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((enable)?(1):(0)));
          // Same coding as setAmbaEnable, under the body camera code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_setBodyCameraEnable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setBodyCameraEnable(enable);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setBodyCameraMsgListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The listener's binder goes to the engine, so its callbacks run in this process.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setBodyCameraMsgListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setBodyCameraMsgListener(listener);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean resetBodyCamera() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_resetBodyCamera, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().resetBodyCamera();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void getBodyCameraInfo(android.os.Bundle BCInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getBodyCameraInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getBodyCameraInfo(BCInfo);
            return;
          }
          _reply.readException();
          // As in getAmbaInfo, the engine's Bundle is copied into the caller's BCInfo, which must
          // not be null.
          if ((0!=_reply.readInt())) {
            BCInfo.readFromParcel(_reply);
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getH264ProfileLevelId(java.lang.String sprop) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(sprop);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getH264ProfileLevelId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getH264ProfileLevelId(sprop);
          }
          _reply.readException();
          // May be null if the engine returned null.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setEnhancedAudioRecordMode(int enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sent as a raw int although named enable, so any value passes through rather than only
          // 0 or 1.
          _data.writeInt(enable);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setEnhancedAudioRecordMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setEnhancedAudioRecordMode(enable);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp, int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Four ports in the order local RTP, local RTCP, remote RTP, remote RTCP; the Stub reads
          // them back by position.
          _data.writeInt(portToReceiveLocalRtp);
          _data.writeInt(portToReceiveLocalRtcp);
          _data.writeInt(portToReceiveRemoteRtp);
          _data.writeInt(portToReceiveRemoteRtcp);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setEnhancedAudioRecordPorts, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setEnhancedAudioRecordPorts(portToReceiveLocalRtp, portToReceiveLocalRtcp, portToReceiveRemoteRtp, portToReceiveRemoteRtcp);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void sendPocTBCP(byte[] data, int len) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null array is sent with a length of -1 and comes back as null. len is sent
          // separately and is not compared with the array's length.
          _data.writeByteArray(data);
          _data.writeInt(len);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendPocTBCP, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().sendPocTBCP(data, len);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setPocTBCPListener(lte.trunk.tapp.sdk.media.PocTBCPListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder; this call returns nothing beyond the header.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPocTBCPListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setPocTBCPListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setWorkMode(int flag) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // flag is written as a plain int with no range check.
          _data.writeInt(flag);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setWorkMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setWorkMode(flag);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startMediaHandlerPreEstablished() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments, only the token; the reply carries only the header.
          boolean _status = mRemote.transact(Stub.TRANSACTION_startMediaHandlerPreEstablished, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startMediaHandlerPreEstablished();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopMediaHandlerPreEstablished() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Counterpart of startMediaHandlerPreEstablished, under its own code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopMediaHandlerPreEstablished, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopMediaHandlerPreEstablished();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean createMediaPortsMulticast(int extraCode, java.lang.String bindIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Six values in the order extraCode, bindIp, audio RTP, audio RTCP, video RTP, video
          // RTCP. For example, ports (7000, 7001, 8000, 8002) reach the engine as audio 7000/7001
          // and video 8000/8002.
          _data.writeInt(extraCode);
          _data.writeString(bindIp);
          _data.writeInt(audioRtpPort);
          _data.writeInt(audioRtcpPort);
          _data.writeInt(videoRtpPort);
          _data.writeInt(videoRtcpPort);
          boolean _status = mRemote.transact(Stub.TRANSACTION_createMediaPortsMulticast, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().createMediaPortsMulticast(extraCode, bindIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void releaseMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // terminalIp, then the four ports audio first; the start and stop multicast calls use
          // the same layout.
          _data.writeString(terminalIp);
          _data.writeInt(audioRtpPort);
          _data.writeInt(audioRtcpPort);
          _data.writeInt(videoRtpPort);
          _data.writeInt(videoRtcpPort);
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseMediaPortsMulticast, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releaseMediaPortsMulticast(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same layout as releaseMediaPortsMulticast: terminalIp, then audio RTP, audio RTCP,
          // video RTP, video RTCP.
          _data.writeString(terminalIp);
          _data.writeInt(audioRtpPort);
          _data.writeInt(audioRtcpPort);
          _data.writeInt(videoRtpPort);
          _data.writeInt(videoRtcpPort);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startMediaPortsMulticast, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startMediaPortsMulticast(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startMediaPortsMulticastWithType(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort, int linkType) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(terminalIp);
          _data.writeInt(audioRtpPort);
          _data.writeInt(audioRtcpPort);
          _data.writeInt(videoRtpPort);
          _data.writeInt(videoRtcpPort);
          // linkType is appended last, after the four ports, so the first five values keep the
          // layout of startMediaPortsMulticast.
          _data.writeInt(linkType);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startMediaPortsMulticastWithType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startMediaPortsMulticastWithType(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort, linkType);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same five-value layout as the start and release multicast calls.
          _data.writeString(terminalIp);
          _data.writeInt(audioRtpPort);
          _data.writeInt(audioRtcpPort);
          _data.writeInt(videoRtpPort);
          _data.writeInt(videoRtcpPort);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopMediaPortsMulticast, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopMediaPortsMulticast(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void releaseMediaPortsMulticastAll() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments; a single call clears every multicast set on the engine side.
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseMediaPortsMulticastAll, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releaseMediaPortsMulticastAll();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setLinkAlivePeriod(boolean is_on, int n_milliseconds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // is_on is sent as 1 or 0, then n_milliseconds as given. Neither side checks the
          // period's range or sign.
          _data.writeInt(((is_on)?(1):(0)));
          _data.writeInt(n_milliseconds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setLinkAlivePeriod, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setLinkAlivePeriod(is_on, n_milliseconds);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setLinkAlivePeriodWithFlags(boolean is_on, int n_milliseconds, long flags) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((is_on)?(1):(0)));
          _data.writeInt(n_milliseconds);
          // flags follows the period as a 64-bit value, so the Stub must read it with readLong.
          _data.writeLong(flags);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setLinkAlivePeriodWithFlags, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setLinkAlivePeriodWithFlags(is_on, n_milliseconds, flags);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setEncryptSwitch(boolean is_on, int encrypt_type) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // is_on is coded as 1 or 0, then encrypt_type as a plain int.
          _data.writeInt(((is_on)?(1):(0)));
          _data.writeInt(encrypt_type);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setEncryptSwitch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setEncryptSwitch(is_on, encrypt_type);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestCryptoInfo(java.lang.String percent, android.os.Bundle params) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(percent);
          // A null params is sent as the single int 0; otherwise 1 and the Bundle's contents. The
          // Stub rebuilds a new Bundle, so changes the engine makes to it never reach the caller's
          // params.
          if ((params!=null)) {
            _data.writeInt(1);
            params.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestCryptoInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestCryptoInfo(percent, params);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean addACryptoPolicy(boolean is_audio, boolean is_local, android.os.Bundle crypto_policy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((is_audio)?(1):(0)));
          _data.writeInt(((is_local)?(1):(0)));
          // Same nullable-Bundle coding as requestCryptoInfo; it is written after the two boolean
          // flags.
          if ((crypto_policy!=null)) {
            _data.writeInt(1);
            crypto_policy.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_addACryptoPolicy, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().addACryptoPolicy(is_audio, is_local, crypto_policy);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void clearAllPolicies() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments and no result beyond the exception header.
          boolean _status = mRemote.transact(Stub.TRANSACTION_clearAllPolicies, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().clearAllPolicies();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public android.os.Bundle getCryptoKeyInfo(android.os.Bundle uri) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The argument Bundle is nullable, with the same 1-or-0 flag as the other Bundle
          // arguments.
          if ((uri!=null)) {
            _data.writeInt(1);
            uri.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCryptoKeyInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCryptoKeyInfo(uri);
          }
          _reply.readException();
          // Flag 1 means a new Bundle built from the reply; flag 0 means the engine returned null,
          // which the caller gets as null.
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
      @Override public int setCryptoKeyInfo(android.os.Bundle crypto_info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null crypto_info is sent as 0, and the engine then receives null.
          if ((crypto_info!=null)) {
            _data.writeInt(1);
            crypto_info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setCryptoKeyInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setCryptoKeyInfo(crypto_info);
          }
          _reply.readException();
          // The raw int result is returned as the engine gave it.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void clearPltCryptoSession() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Void and argument-free, like clearAllPolicies, but under its own code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_clearPltCryptoSession, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().clearPltCryptoSession();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean getCodecCapabilityByFormat(boolean is_encoder, java.lang.String format) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // is_encoder is sent as 1 or 0 before the format string; the boolean reply is decoded
          // the same way.
          _data.writeInt(((is_encoder)?(1):(0)));
          _data.writeString(format);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCodecCapabilityByFormat, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCodecCapabilityByFormat(is_encoder, format);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setParameters(android.os.Bundle param) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null param is sent as 0, and the engine receives null rather than an empty Bundle.
          if ((param!=null)) {
            _data.writeInt(1);
            param.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setParameters, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setParameters(param);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public android.os.Bundle getParameters(java.lang.String param) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(param);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getParameters, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getParameters(param);
          }
          _reply.readException();
          // A null result from the engine comes back as null here, not as an empty Bundle.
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
      @Override public void setSessionDataListener(lte.trunk.tapp.sdk.media.api.SessionDataListener listener, long sessionId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The listener's binder goes first and sessionId second, as a long; the Stub reads them
          // in that order.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          _data.writeLong(sessionId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setSessionDataListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setSessionDataListener(listener, sessionId);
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
       * Shared by all proxies in the process and read on each failed transact. setDefaultImpl sets
       * it and accepts only the first non-null value.
       */
      public static lte.trunk.tapp.sdk.media.IMediaEngineOperation sDefaultImpl;
    }
    /**
     * Codes run upward from FIRST_CALL_TRANSACTION, which is 1, by one per method, so this one is
     * 1 and TRANSACTION_setSessionDataListener is 57. Both processes must agree on every value;
     * inserting a method anywhere but the end shifts the codes of all methods after it.
     */
    static final int TRANSACTION_getPlayerOperation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getRecorderOperation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_createMediaPorts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_release = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_releaseWithPersist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_releaseMediaPorts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_releasePlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_releaseRecorder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_setRemoteIp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setRemotePorts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_startPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_startRecorder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_stopPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_stopRecorder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_setLinkStateChangedListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_getNetworkStatisticsInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_setNatFirstPacketSendFlag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_setNatHeartBeatFlag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_setAudioSsrc = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_setVideoSsrc = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_setAmbaEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_setAmbaListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_resetAmba = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_getAmbaInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_setBodyCameraEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_setBodyCameraMsgListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_resetBodyCamera = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_getBodyCameraInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
    static final int TRANSACTION_getH264ProfileLevelId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_setEnhancedAudioRecordMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_setEnhancedAudioRecordPorts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
    /**
     * Example: 1 + 33 = 34; a Stub reading another layout under 34 would misread the array and
     * len.
     */
    static final int TRANSACTION_sendPocTBCP = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_setPocTBCPListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_setWorkMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_startMediaHandlerPreEstablished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
    static final int TRANSACTION_stopMediaHandlerPreEstablished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
    static final int TRANSACTION_createMediaPortsMulticast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
    static final int TRANSACTION_releaseMediaPortsMulticast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
    static final int TRANSACTION_startMediaPortsMulticast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
    static final int TRANSACTION_startMediaPortsMulticastWithType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
    static final int TRANSACTION_stopMediaPortsMulticast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
    static final int TRANSACTION_releaseMediaPortsMulticastAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
    static final int TRANSACTION_setLinkAlivePeriod = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
    static final int TRANSACTION_setLinkAlivePeriodWithFlags = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
    static final int TRANSACTION_setEncryptSwitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
    static final int TRANSACTION_requestCryptoInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
    static final int TRANSACTION_addACryptoPolicy = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
    static final int TRANSACTION_clearAllPolicies = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
    static final int TRANSACTION_getCryptoKeyInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 50);
    static final int TRANSACTION_setCryptoKeyInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 51);
    static final int TRANSACTION_clearPltCryptoSession = (android.os.IBinder.FIRST_CALL_TRANSACTION + 52);
    static final int TRANSACTION_getCodecCapabilityByFormat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 53);
    static final int TRANSACTION_setParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 54);
    static final int TRANSACTION_getParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 55);
    /**
     * The last code, 1 + 56 = 57; a method added after it would take 58 without moving any
     * existing code.
     */
    static final int TRANSACTION_setSessionDataListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 56);
    /**
     * Accepts an implementation only once per process. setDefaultImpl(a) returns true and stores
     * a; a later setDefaultImpl(b) returns false and a stays. A null argument is refused with
     * false.
     */
    public static boolean setDefaultImpl(lte.trunk.tapp.sdk.media.IMediaEngineOperation impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Null until setDefaultImpl has succeeded; Proxy methods check for this before falling back.
     */
    public static lte.trunk.tapp.sdk.media.IMediaEngineOperation getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Over a Proxy, the result wraps a binder from the engine process, and it is null when the
   * engine sent none.
   */
  public lte.trunk.tapp.sdk.media.itf.IPlayerOperation getPlayerOperation() throws android.os.RemoteException;
  public lte.trunk.tapp.sdk.media.itf.IRecorderOperation getRecorderOperation() throws android.os.RemoteException;
  /**
   * Returns whether ports were created and fills mediaPortsInfo. Across processes only the reply
   * fills it, so the object must be non-null.
   */
  public boolean createMediaPorts(int mode, int mediaType, lte.trunk.tapp.sdk.media.MediaPortsInfo mediaPortsInfo) throws android.os.RemoteException;
  public void release() throws android.os.RemoteException;
  /**
   * clientType is passed on unchecked.
   */
  public void releaseWithPersist(int clientType) throws android.os.RemoteException;
  public void releaseMediaPorts() throws android.os.RemoteException;
  public void releasePlayer() throws android.os.RemoteException;
  public void releaseRecorder() throws android.os.RemoteException;
  public boolean setRemoteIp(java.lang.String remoteIp) throws android.os.RemoteException;
  /**
   * The port order is video first here but audio first in the multicast calls.
   */
  public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) throws android.os.RemoteException;
  public void start() throws android.os.RemoteException;
  public void startPlayer() throws android.os.RemoteException;
  /**
   * Returns the engine's int result raw; only the engine gives it meaning.
   */
  public int startRecorder() throws android.os.RemoteException;
  public void stop() throws android.os.RemoteException;
  public void stopPlayer() throws android.os.RemoteException;
  public void stopRecorder() throws android.os.RemoteException;
  /**
   * The listener's binder is sent, so its callbacks run in the caller's process.
   */
  public boolean setLinkStateChangedListener(lte.trunk.tapp.sdk.media.LinkStateChangedListener listener) throws android.os.RemoteException;
  /**
   * Returns success, and fills info from the reply when the engine supplies one.
   */
  public boolean getNetworkStatisticsInfo(lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent info) throws android.os.RemoteException;
  public boolean setNatFirstPacketSendFlag(boolean flag) throws android.os.RemoteException;
  public boolean setNatHeartBeatFlag(boolean flag) throws android.os.RemoteException;
  public void setAudioSsrc(long ssrc) throws android.os.RemoteException;
  public void setVideoSsrc(long ssrc) throws android.os.RemoteException;
  public boolean setAmbaEnable(boolean enable) throws android.os.RemoteException;
  public boolean setAmbaListener(lte.trunk.tapp.sdk.media.itf.AmbaListener listener) throws android.os.RemoteException;
  public boolean resetAmba() throws android.os.RemoteException;
  /**
   * Fills the caller's ambaInfo from the reply; it must not be null over a Proxy.
   */
  public void getAmbaInfo(android.os.Bundle ambaInfo) throws android.os.RemoteException;
  public boolean setBodyCameraEnable(boolean enable) throws android.os.RemoteException;
  public boolean setBodyCameraMsgListener(lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener listener) throws android.os.RemoteException;
  public boolean resetBodyCamera() throws android.os.RemoteException;
  /**
   * Fills the caller's BCInfo from the reply; it must not be null over a Proxy.
   */
  public void getBodyCameraInfo(android.os.Bundle BCInfo) throws android.os.RemoteException;
  public java.lang.String getH264ProfileLevelId(java.lang.String sprop) throws android.os.RemoteException;
  public void setEnhancedAudioRecordMode(int enable) throws android.os.RemoteException;
  public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp, int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp) throws android.os.RemoteException;
  /**
   * data may be null; len is sent alongside it unchanged.
   */
  public void sendPocTBCP(byte[] data, int len) throws android.os.RemoteException;
  public void setPocTBCPListener(lte.trunk.tapp.sdk.media.PocTBCPListener listener) throws android.os.RemoteException;
  public void setWorkMode(int flag) throws android.os.RemoteException;
  public void startMediaHandlerPreEstablished() throws android.os.RemoteException;
  public void stopMediaHandlerPreEstablished() throws android.os.RemoteException;
  /**
   * The order is extraCode, bindIp, then audio RTP, audio RTCP, video RTP, video RTCP.
   */
  public boolean createMediaPortsMulticast(int extraCode, java.lang.String bindIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException;
  public void releaseMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException;
  public void startMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException;
  public void startMediaPortsMulticastWithType(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort, int linkType) throws android.os.RemoteException;
  public void stopMediaPortsMulticast(java.lang.String terminalIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort) throws android.os.RemoteException;
  public void releaseMediaPortsMulticastAll() throws android.os.RemoteException;
  public void setLinkAlivePeriod(boolean is_on, int n_milliseconds) throws android.os.RemoteException;
  /**
   * Like setLinkAlivePeriod, with a 64-bit flags value appended.
   */
  public void setLinkAlivePeriodWithFlags(boolean is_on, int n_milliseconds, long flags) throws android.os.RemoteException;
  public void setEncryptSwitch(boolean is_on, int encrypt_type) throws android.os.RemoteException;
  /**
   * params may be null, and the engine then receives null.
   */
  public void requestCryptoInfo(java.lang.String percent, android.os.Bundle params) throws android.os.RemoteException;
  public boolean addACryptoPolicy(boolean is_audio, boolean is_local, android.os.Bundle crypto_policy) throws android.os.RemoteException;
  public void clearAllPolicies() throws android.os.RemoteException;
  /**
   * Both uri and the result may be null; each crosses with a 1-or-0 presence flag.
   */
  public android.os.Bundle getCryptoKeyInfo(android.os.Bundle uri) throws android.os.RemoteException;
  public int setCryptoKeyInfo(android.os.Bundle crypto_info) throws android.os.RemoteException;
  public void clearPltCryptoSession() throws android.os.RemoteException;
  public boolean getCodecCapabilityByFormat(boolean is_encoder, java.lang.String format) throws android.os.RemoteException;
  /**
   * param may be null, and it crosses as flag 0.
   */
  public void setParameters(android.os.Bundle param) throws android.os.RemoteException;
  public android.os.Bundle getParameters(java.lang.String param) throws android.os.RemoteException;
  /**
   * The listener binder is sent with sessionId; its callbacks run in the caller's process.
   */
  public void setSessionDataListener(lte.trunk.tapp.sdk.media.api.SessionDataListener listener, long sessionId) throws android.os.RemoteException;
}
