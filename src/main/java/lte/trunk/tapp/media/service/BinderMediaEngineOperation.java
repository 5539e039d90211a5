/*
 * Exposes one MediaEngine to Binder clients as an IMediaEngineOperation stub. Every method calls
 * RuntimeEnv.checkPermission with the MEDIA_MANAGER permission and its own name before it reaches
 * the engine, and nearly all then forward their arguments unchanged. The engine is fixed at
 * construction and shared by every call, together with one recorder wrapper and one player wrapper
 * built around the same engine and handed out by the two getters. Results come back either as
 * return values or, for port numbers and network statistics, as fields copied into objects the
 * caller supplies. Only a few calls do work of their own: host resolution in setRemoteIp, argument
 * checks in sendPocTBCP, and the profile-level lookup in getH264ProfileLevelId.
 */
package lte.trunk.tapp.media.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.MediaPorts;
import lte.trunk.tapp.media.streaming.mp4.H264EncodeParasGenerator;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.IMediaEngineOperation;
import lte.trunk.tapp.sdk.media.LinkStateChangedListener;
import lte.trunk.tapp.sdk.media.MediaPortsInfo;
import lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent;
import lte.trunk.tapp.sdk.media.PocTBCPListener;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;
import lte.trunk.tapp.sdk.media.itf.AmbaListener;
import lte.trunk.tapp.sdk.media.itf.IPlayerOperation;
import lte.trunk.tapp.sdk.media.itf.IRecorderOperation;

public class BinderMediaEngineOperation extends IMediaEngineOperation.Stub
{
	/**日志 Tag*/
	private String tag = "Binder_ME";

	/**录音和播发控制对象*/
	private BinderRecorderOperation mRecorderOperation = null;
    /**
     * Both wrappers are created once in the constructor around the same engine and are never
     * replaced, so repeated getter calls return the same instances.
     */
    private BinderPlayerOperation mPlayerOperation = null;

    /**媒体引擎对象*/
    private MediaEngine mEngine = null;

    /**
     * The permission check runs before anything else, including the null test. A null engine is
     * accepted here: it is only logged, and is still stored and passed to both wrappers.
     */
    public BinderMediaEngineOperation(MediaEngine mediaEngine)
    {
    	RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "BinderMediaEngineOperation");

    	if (mediaEngine != null)
    	{
    		// The id is appended as a number, e.g. id 12 gives "Binder_ME12", so the logs of
    		// several engines can be told apart.
    		int mediaEngineId = mediaEngine.getMediaEngineId();
    		tag += mediaEngineId;
    	}
    	else
    	{
    		MediaLog.i(tag, "BinderMediaEngineOperation, engine is null");
    	}

    	mEngine = mediaEngine;
    	// The wrappers are built after mEngine is set and from the same reference, so the
    	// recorder, the player and this object all drive one engine.
    	mRecorderOperation = new BinderRecorderOperation(mEngine);
    	mPlayerOperation = new BinderPlayerOperation(mEngine);
    }

    /**
     * Neither getter logs, unlike most methods here; each returns the shared wrapper built in the
     * constructor rather than a new one.
     */
    @Override
    public IPlayerOperation getPlayerOperation() throws RemoteException
    {
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getPlayerOperation");
        return mPlayerOperation;
    }

    @Override
    public IRecorderOperation getRecorderOperation() throws RemoteException
    {
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getRecorderOperation");
        return mRecorderOperation;
    }

    /**
     * Asks the engine to allocate ports for the given mode and media type, then copies the four
     * port numbers into the caller's MediaPortsInfo. On a null result it returns false and leaves
     * mediaPortsInfo untouched, so callers must check the result before reading the ports.
     */
    @Override
    public boolean createMediaPorts(int mode, int mediaType, MediaPortsInfo mediaPortsInfo) throws RemoteException
    {
        MediaLog.i(tag, "createMediaPorts");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "createMediaPorts");
        MediaPorts mediaPorts = mEngine.createMediaPorts(mode, mediaType);
        if (null == mediaPorts)
        {
            return false;
        }
        mediaPortsInfo.videoRtpPort = mediaPorts.getVideoRtpPort();
        mediaPortsInfo.videoRtcpPort = mediaPorts.getVideoRtcpPort();
        mediaPortsInfo.audioRtpPort = mediaPorts.getAudioRtpPort();
        mediaPortsInfo.audioRtcpPort = mediaPorts.getAudioRtcpPort();
        return true;
    }

    /**
     * Only forwards to the engine; this object keeps its engine and wrappers afterwards, so later
     * calls still go to the same engine.
     */
    @Override
    public void release() throws RemoteException
    {
        MediaLog.i(tag, "release");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "release");
        mEngine.release();
    }

    @Override
    public void releaseWithPersist(int clientType) 
    {
        MediaLog.i(tag, "releaseWithPersist");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "releaseWithPersist");
        mEngine.releaseWithPersist(clientType);
    }

    @Override
    public void releaseMediaPorts() throws RemoteException
    {
        MediaLog.i(tag, "releaseMediaPorts");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "releaseMediaPorts");
        mEngine.releaseMediaPorts();
    }

    @Override
    public void releasePlayer() throws RemoteException
    {
        MediaLog.i(tag, "releasePlayer");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "releasePlayer");
        mEngine.releasePlayer();
    }

    @Override
    public void releaseRecorder() throws RemoteException
    {
        MediaLog.i(tag, "releaseRecorder");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "releaseRecorder");
        mEngine.releaseRecorder();
    }

    @Override
    public boolean setRemoteIp(String remoteIp) throws RemoteException
    {
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setRemoteIp");
        InetAddress remoteAddress = null;

        try
        {
            remoteAddress = InetAddress.getByName(remoteIp);
        }
        catch (UnknownHostException e)
        {
            MediaLog.e(tag, "setRemoteIp UnknownHostException");
            return false;
        }

        mEngine.setRemoteIp(remoteAddress);
        return true;
    }

    /**
     * Ports go to the engine in the order video RTP, video RTCP, audio RTP, audio RTCP, which
     * differs from the audio-first order of the multicast calls further down.
     */
    @Override
    public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) throws RemoteException
    {
        MediaLog.i(tag, "setRemotePorts");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setRemotePorts");
        mEngine.setRemotePorts(videoRtpPort, videoRtcpPort, audioRtpPort, audioRtcpPort);

    }

    @Override
    public void start() throws RemoteException
    {
    	MediaLog.i(tag, "start");
    	RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "start");
    	mEngine.start();
    }

    @Override
    public void startPlayer() throws RemoteException
    {
    	MediaLog.i(tag, "startPlayer");
    	RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "startPlayer");
    	mEngine.startPlayer();
    }

    /**
     * The int result is the engine's own and is passed back unchanged; this layer gives it no
     * meaning.
     */
    @Override
    public int startRecorder() throws RemoteException
    {
    	MediaLog.i(tag, "startRecorder");
    	RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "startRecorder");
    	return mEngine.startRecorder();
    }

    @Override
    public void stop() throws RemoteException
    {
    	MediaLog.i(tag, "stop");
    	RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "stop");
    	mEngine.stop();
    }

    @Override
    public void stopPlayer() throws RemoteException
    {
    	MediaLog.i(tag, "stopPlayer");
    	RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "stopPlayer");
    	mEngine.stopPlayer();
    }

    @Override
    public void stopRecorder() throws RemoteException
    {
        MediaLog.i(tag, "stopRecorder");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "stopRecorder");
        mEngine.stopRecorder();
    }

    /**
     * Always returns true, whatever the engine does with the listener; the same holds for every
     * other boolean method here that ends in return true.
     */
    @Override
    public boolean setLinkStateChangedListener(LinkStateChangedListener listener) throws RemoteException
    {
        MediaLog.i(tag, "setLinkStateChangedListener");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setLinkStateChangedListener");
        mEngine.setLinkStateChangedListener(listener);
        return true;
    }

    /**
     * Copies the eight loss and jitter fields one by one from the engine's snapshot into the
     * caller's object. If the engine returns no snapshot the method returns false and info keeps
     * whatever values it already held, so a false result must not be read as zeros.
     */
    @Override
    public boolean getNetworkStatisticsInfo(NetworkStatisticsInfoInPercent info) throws RemoteException
    {
        MediaLog.i(tag, "getNetworkStatisticsInfo");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getNetworkStatisticsInfo");
        NetworkStatisticsInfoInPercent tempInfo = mEngine.getNetworkStatisticsInfo();
        if (tempInfo != null)
        {
            info.lossFractionInPercent = tempInfo.lossFractionInPercent;
            info.lossFractionMaxInPercent = tempInfo.lossFractionMaxInPercent;
            info.lossFractionMinInPercent = tempInfo.lossFractionMinInPercent;
            info.lossFractionAvgInPercent = tempInfo.lossFractionAvgInPercent;

            info.jitter = tempInfo.jitter;
            info.jitterMax = tempInfo.jitterMax;
            info.jitterMin = tempInfo.jitterMin;
            info.jitterAvg = tempInfo.jitterAvg;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean setNatFirstPacketSendFlag(boolean flag) throws RemoteException
    {
        MediaLog.i(tag, "setNatFirstPacketSendFlag, " + flag);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setNatFirstPacketSendFlag");
        mEngine.setNatFirstPacketSendFlag(flag);
        return true;
    }

    @Override
    public boolean setNatHeartBeatFlag(boolean flag) throws RemoteException
    {
        MediaLog.i(tag, "setNatHeartBeatFlag, " + flag);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setNatHeartBeatFlag");
        mEngine.setNatHeartBeatFlag(flag);
        return true;
    }

    /**
     * The SSRC is turned into text and run through Utils.toSafeText before logging instead of
     * being logged raw; the engine still receives the unmodified long.
     */
    @Override
    public void setAudioSsrc(long ssrc) throws RemoteException
    {
        MediaLog.i(tag, "setAudioSsrc, " + Utils.toSafeText("" + ssrc));
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAudioSsrc");
        mEngine.setAudioSsrc(ssrc);
    }

    @Override
    public void setVideoSsrc(long ssrc) throws RemoteException
    {
        MediaLog.i(tag, "setVideoSsrc, " + Utils.toSafeText("" + ssrc));
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setVideoSsrc");
        mEngine.setVideoSsrc(ssrc);
    }

    /**
     * Although deprecated, this and the other three Amba calls still log, check permission and
     * forward exactly like the calls that are not deprecated.
     */
    @Override
    @Deprecated
	public boolean setAmbaEnable(boolean enable) throws RemoteException
	{
		MediaLog.i(tag, "setAmbaEnable, " + enable);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAmbaEnable");
		mEngine.setAmbaEnable(enable);
		return true;
	}

	@Override
	@Deprecated
	public boolean setAmbaListener(AmbaListener listener) throws RemoteException
	{
		MediaLog.i(tag, "setAmbaListener");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAmbaListener");
		mEngine.setAmbaListener(listener);
		return true;
	}

	@Override
	@Deprecated
	public boolean resetAmba() throws RemoteException
	{
		MediaLog.i(tag, "resetAmba");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "resetAmba");
		mEngine.resetAmba();
		return true;
	}

	/**
	 * Returns nothing itself, so anything the caller learns must come back through the Bundle it
	 * passed in; getBodyCameraInfo below works the same way.
	 */
	@Override
	@Deprecated
	public void getAmbaInfo(Bundle ambaInfo) throws RemoteException 
	{
		MediaLog.i(tag, "getAmbaInfo");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getAmbaInfo");
		mEngine.getAmbaInfo(ambaInfo);
	}
	
	@Override
	public boolean setBodyCameraEnable(boolean enable)  throws RemoteException {
		MediaLog.i(tag, "setBodyCameraEnable, " + enable);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setBodyCameraEnable");
		mEngine.setBodyCameraEnable(enable);
		return true;
	}

	/**
	 * The interface method is named setBodyCameraMsgListener, but the engine method it reaches is
	 * setBodyCameraListener.
	 */
	@Override
	public boolean setBodyCameraMsgListener(IBodyCameraListener listener) throws RemoteException {
		MediaLog.i(tag, "setBodyCameraMsgListener");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setBodyCameraMsgListener");
		mEngine.setBodyCameraListener(listener);
		return true;
	}

	@Override
	public boolean resetBodyCamera() throws RemoteException {
		MediaLog.i(tag, "resetBodyCamera");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "resetBodyCamera");
		mEngine.resetBodyCamera();
		return true;
	}

	@Override
	public void getBodyCameraInfo(Bundle BCInfo) throws RemoteException {
		MediaLog.i(tag, "getBodyCameraInfo");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getBodyCameraInfo");
		mEngine.getBodyCameraInfo(BCInfo);
	}
	
	/**
	 * The only method that never reaches the engine: it asks the H264EncodeParasGenerator
	 * singleton to derive the profile-level id from the given sprop string, so its answer does not
	 * depend on which engine this object wraps.
	 */
	@Override
	public String getH264ProfileLevelId(String sprop)
	throws RemoteException 
	{
		MediaLog.i(tag, "getH264ProfileLevelId:" + sprop);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getH264ProfileLevelId");
		return H264EncodeParasGenerator.getInstance().getProfileLevelId(sprop);
	}
	
	@Override
	public void setEnhancedAudioRecordMode(int enable)
	throws RemoteException 
	{
		MediaLog.i(tag, "setEnhancedAudioRecordMode");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setEnhancedAudioRecordMode");
		mEngine.setEnhancedAudioRecordMode(enable);
	}
	
	/**
	 * The four receive ports, local RTP and RTCP then remote RTP and RTCP, reach the engine in the
	 * same order they arrive.
	 */
	@Override
	public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp,
	    int portToReceiveLocalRtcp,
	    int portToReceiveRemoteRtp,
	    int portToReceiveRemoteRtcp) throws RemoteException
	{
		MediaLog.i(tag, "setEnhancedAudioRecordPorts");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setEnhancedAudioRecordPorts");
		mEngine.setEnhancedAudioRecordPorts(portToReceiveLocalRtp, portToReceiveLocalRtcp, 
			portToReceiveRemoteRtp, portToReceiveRemoteRtcp);
	}
	

    /**
     * Checks its arguments before logging and before the permission check: null data or a negative
     * len returns at once without reaching the engine. For example, len = -1 logs "len is illegal,
     * len = -1" and returns, while len = 0 passes both checks and is forwarded.
     */
    @Override
    public void sendPocTBCP(byte[] data, int len) throws RemoteException
    {	
    	// 判断data是否为空
    	if(null == data)
    	{
    		MediaLog.i(tag, "sendPocTBCP, ERR, data is NULL");
    		return;
    	}
    	
    	// 判断len是否合法
    	if(len < 0)
    	{
    		MediaLog.i(tag, "sendPocTBCP, ERR, len is illegal, len = " + len);
    		return;
    	}
    	
        MediaLog.i(tag, "sendPocTBCP");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "sendPocTBCP");
        mEngine.sendPocTBCP(data, len);
    }
    
    @Override
    public void setPocTBCPListener(PocTBCPListener listener) throws RemoteException
    {
        MediaLog.i(tag, "setPocTBCPListener");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setPocTBCPListener");
        mEngine.setPocTBCPListener(listener);
    }

    @Override
    public void setWorkMode(int flag) throws RemoteException
    {
        MediaLog.i(tag, "setWorkMode");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setWorkMode");
        mEngine.setWorkMode(flag);
        }

    @Override
    public void startMediaHandlerPreEstablished() throws RemoteException
    {
        MediaLog.i(tag, "startMediaHandlerPreEstablished");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "startMediaHandlerPreEstablished");
        mEngine.startMediaHandlerPreEstablished();
    }

    @Override
    public void stopMediaHandlerPreEstablished() throws RemoteException
    {
        MediaLog.i(tag, "stopMediaHandlerPreEstablished");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "stopMediaHandlerPreEstablished");
        mEngine.stopMediaHandlerPreEstablished();
    }

	/**
	 * 创建组播会话
	 * 
	 * @return true 创建成功，false 创建失败
	 */
	@Override
	public boolean createMediaPortsMulticast(int extraCode, String bindIp,
			int audioRtpPort, int audioRtcpPort, int videoRtpPort,
			int videoRtcpPort) throws RemoteException {
	    MediaLog.i(tag, "createMediaPortsMulticast");
	    RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "createMediaPortsMulticast");
	    // Unlike createMediaPorts, the engine's boolean is returned directly and no port numbers
	    // come back; the caller supplies bindIp and all four ports, in audio-first order.
	    return mEngine.createMediaPortsMulticast(extraCode, bindIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
	}

	/**
	 * 释放组播会话
	 */
	@Override
	public void releaseMediaPortsMulticast(String terminalIp,
			int audioRtpPort, int audioRtcpPort, int videoRtpPort,
			int videoRtcpPort) throws RemoteException {
	   
		  // The session is named by terminal IP plus the four ports, the same set of arguments
		  // that the start and stop calls below take.
		  MediaLog.i(tag, "releaseMediaPortsMulticast");
		  RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "releaseMediaPortsMulticast");
		  mEngine.releaseMediaPortsMulticast(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
          
	}

	/**
	 * 启动组播媒体流
	 */
	@Override
	public void startMediaPortsMulticast(String terminalIp,
			int audioRtpPort, int audioRtcpPort, int videoRtpPort,
			int videoRtcpPort) throws RemoteException {
		MediaLog.i(tag, "startMediaPortsMulticast");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "startMediaPortsMulticast");
		mEngine.startMediaPortsMulticast(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
	}
	
	@Override
	public void startMediaPortsMulticastWithType(String terminalIp,
			int audioRtpPort, int audioRtcpPort, int videoRtpPort,
			int videoRtcpPort, int linkType) throws RemoteException {
		// Same as startMediaPortsMulticast except that linkType is added as the last engine
		// argument; the type is the only argument written to the log.
		MediaLog.i(tag, "startMediaPortsMulticastWithType, type:" + linkType);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "startMediaPortsMulticastWithType");
		mEngine.startMediaPortsMulticastWithType(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort, linkType);
	}

	/**
	 * 停止组播流
	 */
	@Override
	public void stopMediaPortsMulticast(String terminalIp,
			int audioRtpPort, int audioRtcpPort, int videoRtpPort,
			int videoRtcpPort) throws RemoteException {
		MediaLog.i(tag, "stopMediaPortsMulticast");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "stopMediaPortsMulticast");
		mEngine.stopMediaPortsMulticast(terminalIp, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
		
	}

	/**
     * 释放所有的组播会话
	 */
	
	@Override
	public void releaseMediaPortsMulticastAll() throws RemoteException {
		
		// Takes no terminal IP or ports; the per-session variant is releaseMediaPortsMulticast
		// above.
		MediaLog.i(tag, "releaseMediaPortsMulticastAll");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
				"releaseMediaPortsMulticastAll");
		mEngine.releaseMediaPortsMulticastAll();

	}

	/**
	 * is_on and n_milliseconds are passed through unchecked; the WithFlags variant below adds a
	 * long flags word and, unlike this one, declares RemoteException.
	 */
	@Override
	public void setLinkAlivePeriod(boolean is_on, int n_milliseconds) {
		MediaLog.i(tag, "setLinkAlivePeriod");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setLinkAlivePeriod");			
		mEngine.setLinkAlivePeriod(is_on, n_milliseconds);
	}

	@Override
	public void setLinkAlivePeriodWithFlags(boolean is_on,
			int n_milliseconds, long flags) throws RemoteException {
		MediaLog.i(tag, "setLinkAlivePeriodWithFlags");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setLinkAlivePeriodWithFlags");	
		mEngine.setLinkAlivePeriodWithFlags(is_on, n_milliseconds, flags);

	}

	@Override
	public void setEncryptSwitch(boolean is_on, int encrypt_type) {
		MediaLog.i(tag, "setEncryptSwitch");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setEncryptSwitch");
		mEngine.setEncryptSwitch(is_on, encrypt_type);
	}

	/**
	 * Both percent and params go to the engine untouched, and nothing is returned here.
	 */
	@Override
	public void requestCryptoInfo(String percent, Bundle params) {
		MediaLog.i(tag, "requestCryptoInfo");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "requestCryptoInfo");
		mEngine.requestCryptoInfo(percent, params);
	}

	/**
	 * Logs the two flags but not the policy Bundle, then returns the engine's boolean unchanged.
	 */
	@Override
	public boolean addACryptoPolicy(boolean is_audio, boolean is_local, Bundle crypto_policy) {
		MediaLog.i(tag, "addACryptoPolicy: isAudio=" + is_audio +
				", isLocal=" + is_local);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "addACryptoPolicy");
		return mEngine.addACryptoPolicy(is_audio, is_local, crypto_policy);
	}

	@Override
	public void clearAllPolicies() {
		MediaLog.i(tag, "clearAllPolicies");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "clearAllPolicies");
		mEngine.clearAllPolicies();
		
	}

	/**
	 * Returns the engine's Bundle as is; this layer neither copies it nor checks it for null.
	 */
	@Override
	public Bundle getCryptoKeyInfo(Bundle uri) {
		MediaLog.i(tag, "getCryptoKeyInfo");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getCryptoKeyInfo");
		return mEngine.getCryptoKeyInfo(uri);
	}

	@Override
	public int setCryptoKeyInfo(Bundle crypto_info) {
		MediaLog.i(tag, "setCryptoKeyInfo");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setCryptoKeyInfo");
		return mEngine.setCryptoKeyInfo(crypto_info);
	}

	@Override
	public void clearPltCryptoSession() {
		MediaLog.i(tag, "clearPltCryptoSession");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "clearPltCryptoSession");
		mEngine.clearPltCryptoSession();
	}

	/**
	 * Both arguments are logged, then the engine's answer is returned unchanged.
	 */
	@Override
	public boolean getCodecCapabilityByFormat(boolean is_encoder, String format) {
		MediaLog.i(tag, "getCodecCapabilityByFormat,encoder:" + is_encoder + ", format:" + format);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getCodecCapabilityByFormat");
		return mEngine.getCodecCapabilityByFormat(is_encoder, format);
	}

	/**
	 * Generic parameter channel to the engine: this layer neither reads nor changes the Bundle,
	 * and getParameters below treats its query string the same way.
	 */
	@Override
	public void setParameters(Bundle param) {
		MediaLog.i(tag, "setParameters");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setParameters");
		mEngine.setParameters(param);
		
	}

	@Override
	public Bundle getParameters(String param) {
		MediaLog.i(tag, "getParameters");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getParameters");
		return mEngine.getParameters(param);
	}
	
	/**
	 * The listener is registered with the engine together with sessionId; this object keeps no
	 * reference to it.
	 */
	@Override
    public void setSessionDataListener(SessionDataListener listener, long sessionId) {
        MediaLog.i(tag, "setSessionDataListener");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setSessionDataListener");
        mEngine.setSessionDataListener(listener, sessionId);
    }
	
}
