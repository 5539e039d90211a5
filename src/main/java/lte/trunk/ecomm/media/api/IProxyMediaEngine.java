package lte.trunk.ecomm.media.api;

import android.os.Bundle;

import lte.trunk.ecomm.media.api.listener.AmbaMsgListener;
import lte.trunk.ecomm.media.api.listener.LinkStateChangedAdaptor;
import lte.trunk.ecomm.media.api.listener.PocTBCPCallback;
import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;

/**
 * The main api which define the interface to control media engine. It is
 * responsible for controlling the media engine life cycle, setting the media
 * engine sessions parameters and handling the media streams data. <br>
 *
 */
public interface IProxyMediaEngine {
    /**
     * Sets the work mode of the media engine.<br>
     *
     * @param workMode
     *            work mode: producer mode or consumer mode.
     */
    void setWorkMode(int workMode);

    /**
     * Sets a listener for link state changes.<br>
     *
     * @param linkStateListener
     *            the adaptor of the client message callback.
     */
    void setLinkStateChangedListener(LinkStateChangedAdaptor linkStateListener);

    /**
     * Sets up the remote server address.<br>
     *
     * @param remoteIp
     *            the remote server ip address.
     */
    void setRemoteIp(String remoteIp);

    /**
     * Sets the ports to media engine.<br>
     *
     * @param localAVPort
     *            audio udp receive port on the local machine.
     * @param localVVPort
     *            video udp receive port on the local machine.
     * @param remoteAVPort
     *            audio udp receive port on the remote server.
     * @param remoteVVPort
     *            video udp receive port on the remote server.
     */
    void setRemotePorts(int localAVPort, int localVVPort, int remoteAVPort, int remoteVVPort);

    /**
     * Use this method to create video and audio sockets in media engine.
     *
     * @param remoteAudioPort
     *            the remote audio RTP port if in peer-to-peer stream.
     * @param remoteVideoPort
     *            the remote video RTP port if in peer-to peer stream.
     * @return return with MediaPortsInfo object which contains the created media ports.
     */
    MediaPortsInfo createMediaPorts(int remoteAudioPort, int remoteVideoPort);

    /**
     * Start the media engine.<br>
     */
    void start();

    /**
     * Call this function to pause media stream.<br>
     */
    void stop();

    /**
     * Release media engine resource.<br>
     */
    void release();

    /**
     * Release media engine resource, keeping the given resources.<br>
     *
     * @param flags
     *            the resources to keep.
     */
    void releaseWithPersist(int flags);

    /**
     * Sets media engine parameters.<br>
     *
     * @param params
     *            the parameters bundle.
     */
    void setParameters(Bundle params);

    /**
     * This method is used to modify the crypto key info.<br>
     *
     * @param cryptoKeyInfo
     *            the parameters used to modify crypto info.
     * @return return with the result of updating the crypto key info.
     */
    int setCryptoKeyInfo(Bundle cryptoKeyInfo);

    /**
     * This method is used to get parameters of the specified crypto key.<br>
     *
     * @param params
     *            the parameters used to get crypto key info.
     * @return return with the result of getting the crypto key info.
     */
    Bundle getCryptoKeyInfo(Bundle params);

    /**
     * Gets customization info.<br>
     *
     * @return return with the customization info.
     * @deprecated no replacement.
     */
    @Deprecated
    Bundle getAmbaInfo();

    /**
     * Set encrypt switch.
     *
     * @param encrypt
     *            enable the encrypt or not, false for non-encrypt, true for
     *            encrypt.
     * @param cryptoId
     *            the crypto policy id.
     */
    void setEncryptSwitch(boolean encrypt, int cryptoId);

    /**
     * Adds a crypto policy.<br>
     *
     * @param encrypt
     *            encrypt flag.
     * @param decrypt
     *            decrypt flag.
     * @param cryptoProfile
     *            the crypto policy.
     * @return if the operation is success, true will be returned.
     */
    boolean addACryptoPolicy(boolean encrypt, boolean decrypt, Bundle cryptoProfile);

    /**
     * Enable/disable NAT STUN sending flag.<br>
     *
     * @param enabled
     *            a boolean value. true: enabled; false: disabled
     * @return return with result of setting NAT STUN sending flag.
     */
    boolean setNatFirstPacketSendFlag(boolean enabled);

    /**
     * Enable/disable NAT STUN heartbeat flag<br>
     *
     * @param on
     *            a boolean value. true: enabled; false: disabled
     * @return return with result of setting NAT STUN heartbeat flag.
     */
    boolean setNatHeartBeatFlag(boolean on);

    /**
     * Setup the SSRC of audio stream.<br>
     *
     * @param ssrc
     *            audio ssrc value
     */
    void setAudioSsrc(long ssrc);

    /**
     * Setup the SSRC of video stream.<br>
     *
     * @param ssrc
     *            video ssrc value
     */
    void setVideoSsrc(long ssrc);

    /**
     * Clears all crypto policies.<br>
     */
    void clearAllPolicies();

    /**
     * Release crypto session.<br>
     */
    void clearPltCryptoSession();

    /**
     * Creates multicast media ports.<br>
     *
     * @deprecated use createMediaPortsMulticastWithFeedback instead.
     */
    @Deprecated
    void createMediaPortsMulticast(int type, String ip, int ctrlPort,
                                   int sendPort, int receivePort, int cryptoType);

    /**
     * Creates multicast media ports and returns the result.<br>
     *
     * @param type
     *            the session type.
     * @param ip
     *            the multicast ip.
     * @param ctrlPort
     *            ctrl port.
     * @param sendPort
     *            send port.
     * @param receivePort
     *            receive port.
     * @param cryptoType
     *            crypto type.
     * @return return with the result of creating the multicast media ports.
     */
    boolean createMediaPortsMulticastWithFeedback(int type, String ip, int ctrlPort,
                                                  int sendPort, int receivePort, int cryptoType);

    /**
     * Start multicast media ports.<br>
     *
     * @param ip
     *            send ip.
     * @param ctrlPort
     *            ctrl port.
     * @param sendPort
     *            send port.
     * @param receivePort
     *            receive port.
     * @param cryptoType
     *            crypto type.
     */
    void startMediaPortsMulticast(String ip, int ctrlPort, int sendPort, int receivePort, int cryptoType);

    /**
     * Start multicast media ports with the session type.<br>
     *
     * @param type
     *            the param indicate session type.
     * @param ip
     *            send ip.
     * @param ctrlPort
     *            send ctrl port.
     * @param sendPort
     *            send port.
     * @param receivePort
     *            receive port.
     * @param cryptoType
     *            crypto type.
     */
    void startMediaPortsMulticastWithType(String ip, int type, int ctrlPort, int sendPort, int receivePort,
                                          int cryptoType);

    /**
     * Stop multicast media ports.<br>
     *
     * @param ip
     *            send ip.
     * @param ctrlPort
     *            ctrl port.
     * @param sendPort
     *            send port.
     * @param receivePort
     *            receive port.
     * @param cryptoType
     *            crypto type.
     */
    void stopMediaPortsMulticast(String ip, int ctrlPort, int sendPort, int receivePort, int cryptoType);

    /**
     * Release all multicast media ports.<br>
     */
    void releaseMediaPortsMulticastAll();

    /**
     * Release the media ports.<br>
     */
    void releaseMediaPorts();

    /**
     * Release multicast media ports.<br>
     *
     * @param ip
     *            remote ip.
     * @param ctrlPort
     *            ctrlPort.
     * @param sendPort
     *            remote audio/video send port.
     * @param receivePort
     *            remote audio/video receive port.
     * @param cryptoType
     *            crypto type.
     */
    void releaseMediaPortsMulticast(String ip, int ctrlPort, int sendPort, int receivePort, int cryptoType);

    /**
     * Enables or disables the body camera.<br>
     *
     * @param enable
     *            enable flag.
     */
    void setBodyCameraEnable(boolean enable);

    /**
     * This method release the media engine except the media ports.<br>
     */
    void releaseExceptMediaPorts();

    /**
     * This method sets bodyCamera msgListener.<br>
     *
     * @param msgListener
     *            bodyCameraMsgListener.
     */
    void setBodyCameraMsgListener(BodyCameraMsgListener msgListener);

    /**
     * Gets body camera information.<br>
     *
     * @return the body camera information.
     */
    Bundle getBodyCameraInfo();

    /**
     * This method reset bodyCamera.<br>
     */
    void resetBodyCamera();

    /**
     * This method sets whether support customization.<br>
     *
     * @param supportCustom
     *            support customization or not
     */
    @Deprecated
    void setAmbaEnable(boolean supportCustom);

    /**
     * This method is used to set customization listener.<br>
     *
     * @param listener
     *            the customization listener.
     */
    @Deprecated
    void setAmbaListener(AmbaMsgListener listener);

    /**
     * This method resets the customization.<br>
     */
    @Deprecated
    void resetAmba();

    /**
     * Sets Enhanced Audio Record Mode.<br>
     *
     * @param mode
     *            the record mode.
     */
    void setEnhancedAudioRecordMode(int mode);

    /**
     * Sets Enhanced Audio Record Ports.<br>
     *
     * @param xphone_ctrlport
     *            xphoneCtrPort.
     * @param xphone_dataport
     *            xphoneDataPort.
     * @param multi_ctrlport
     *            multiCastCtrPort.
     * @param multi_dataport
     *            multiCastDataPort.
     */
    void setEnhancedAudioRecordPorts(int xphone_ctrlport, int xphone_dataport,
                                     int multi_ctrlport, int multi_dataport);

    /**
     * This method is used to get some params.<br>
     *
     * @param key
     *            the parameter key.
     * @return params.
     */
    Bundle getParameters(String key);

    /**
     * This method return h264 profileLevelId in SDP params.<br>
     *
     * @param params
     *            the sdp params.
     * @return h.264 profile-level-id.
     */
    String getH264ProfileLevelId(String params);

    /**
     * Checks the codec capability for the given format.<br>
     *
     * @param isEncoder
     *            whether to check the encoder or the decoder.
     * @param format
     *            the format to check.
     * @return true if the format is supported.
     */
    boolean getCodecCapabilityByFormat(boolean isEncoder, String format);

    /**
     * Get proxy player.<br>
     *
     * @return the IProxyPlayer object.
     */
    IProxyPlayer getProxyPlayer();

    /**
     * This method is set SessionDataListener to proceed User planed data.<br>
     *
     * @param listener
     *            SessionDataListener.
     * @param sessionId
     *            recorder sessionId.
     */
    void setSessionDataListener(SessionDataListener listener, long sessionId);

    /**
     * Start player.<br>
     */
    void startPlayer();

    /**
     * Stop player.<br>
     */
    void stopPlayer();

    /**
     * Release player.<br>
     */
    void releasePlayer();

    /**
     * Get proxy recorder.<br>
     *
     * @return the IProxyRecorder object.
     */
    IProxyRecorder getProxyRecorder();

    /**
     * Start recorder.<br>
     *
     * @return the result of starting the recorder.
     */
    int startRecorder();

    /**
     * Stop recorder.<br>
     */
    void stopRecorder();

    /**
     * Release recorder.<br>
     */
    void releaseRecorder();

    /**
     * Requests crypto information.<br>
     *
     * @param params
     *            the request parameters.
     * @return the crypto information.
     */
    Bundle requestCryptoInfo(String params);

    /**
     * Enable to send keep alive packets periodically.<br>
     *
     * @param enable
     *            the flag indicate whether need send keep alive packet.
     * @param period
     *            period to send keep alive packet.
     * @param flags
     *            packet type.
     */
    void setLinkAlivePeriodWithFlags(boolean enable, int period, long flags);

    /**
     * Sets the PoC TBCP message callback.<br>
     *
     * @param callback
     *            PoC TBCPCallback.
     */
    void setPocTBCPCallback(PocTBCPCallback callback);

    /**
     * Send TBCP message.<br>
     *
     * @param data
     *            TBCP message buffer.
     * @param dataLen
     *            size of TBCP message buffer.
     */
    void sendPocTBCP(byte[] data, int dataLen);

    /**
     * Start the pre-established media handler.<br>
     */
    void startMediaHandlerPreEstablished();

    /**
     * Stop the pre-established media handler.<br>
     */
    void stopMediaHandlerPreEstablished();
}
