/*
 * Wraps a remote media engine, selected by an integer engine type, behind plain Java methods so
 * callers never deal with binder objects or RemoteException. Every method below the constructor
 * except getProxyPlayer, getProxyRecorder and getMediaEngine itself first calls getMediaEngine,
 * which takes the current IBinder from the MediaServiceProxy, views it as an IMediaService and
 * asks for the engine of mEngineType. It then forwards its arguments unchanged. The engine is
 * never cached, so each operation does a fresh lookup, and a missing binder, service or engine, or
 * a RemoteException, is logged and turned into a fallback value (null, false, -1, -1000 or an
 * unfilled object) instead of an exception. Player and recorder proxies handed out here receive
 * this instance, so they share its service proxy and engine type; the only state is the two fields
 * set in the constructor.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.net.InetAddress;

import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;

/**
 * Holds no engine reference of its own; because the engine is looked up on each call, an instance
 * can be created before the service is reachable, and operations simply fail softly until a lookup
 * succeeds.
 */
public class ProxyMediaEngine
    implements IProxyMediaEngine
{
    private static final String TAG = "ProxyMediaEngine";

    /**
     * Engine type passed to getEngineByType on each lookup; the -1 initializer is always replaced
     * by the constructor argument, and nothing changes it afterwards.
     */
    private int mEngineType = -1;

    /**
     * Source of the service binder, asked again on every lookup, so operations use whatever binder
     * it returns at that moment rather than one captured at construction.
     */
    private MediaServiceProxy mMediaServiceProxy = null;

    /**
     * Neither argument is checked here; mediaServiceProxy must be non-null for any engine
     * operation to work, since getMediaEngine dereferences it directly.
     */
    public ProxyMediaEngine(MediaServiceProxy mediaServiceProxy, int engineType)
    {
        this.mMediaServiceProxy = mediaServiceProxy;
        this.mEngineType = engineType;
    }

    /**
     * Builds a new ProxyPlayer on each call around this same instance, so several players obtained
     * here share one service proxy and one engine type.
     */
    public IProxyPlayer getProxyPlayer()
    {
        return new ProxyPlayer(this);
    }

    /**
     * Like getProxyPlayer, returns a fresh ProxyRecorder tied to this instance rather than a
     * shared one.
     */
    public IProxyRecorder getProxyRecorder()
    {
        return new ProxyRecorder(this);
    }

    /**
     * Resolves the engine in three steps, any of which can end in null: the binder from the
     * service proxy, the IMediaService view of it, and the engine for mEngineType. A
     * RemoteException from the last step is mapped to null as well, so callers only need a null
     * check. The result is not stored, so two calls in a row may get different engine objects, or
     * null if the service has gone away in between.
     */
    public IMediaEngineOperation getMediaEngine()
    {
        // A null binder means the proxy has no service to offer right now; returning early avoids
        // converting a null binder.
        IBinder service = this.mMediaServiceProxy.getService();
        if (service == null)
        {
            MyLog.e(TAG, "initMediaEngine, fail service null");
            return null;
        }

        // Turns the raw binder into the IMediaService interface; a null result is treated the same
        // way as a missing binder.
        IMediaService mediaService = IMediaService.Stub.asInterface(service);
        if (mediaService == null)
        {
            MyLog.e(TAG, "initMediaEngine, fail mediaService null");
            return null;
        }

        IMediaEngineOperation engine;
        try
        {
            // This lookup is itself a remote call, so each forwarding method below costs one round
            // trip to find the engine and another for the request itself.
            engine = mediaService.getEngineByType(this.mEngineType);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "initMediaEngine, fail RemoteException");

            return null;
        }

        // A null engine from the service is logged but returned as is, giving callers the same
        // null they get on the earlier failure paths.
        if (engine == null)
        {
            MyLog.e(TAG, "getMediaEngine, ERR, engine is null, mEngineType:"+ this.mEngineType);
        }

        return engine;
    }

    /**
     * Hands the engine rtpNums, rtcpNums and an empty MediaPortsInfo to fill. The object is
     * returned only when the engine answers true, and null covers a missing engine, a
     * RemoteException and a false answer alike, so a caller cannot tell these cases apart from the
     * return value.
     */
    public MediaPortsInfo createMediaPorts(int rtpNums, int rtcpNums)
    {
        MyLog.i(TAG, "createMediaPorts");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "createMediaPorts, fail mediaEngineOpereration null");
            return null;
        }

        // Created locally and passed across so the engine can write the port details into it; it
        // is dropped on every failure path, never returned half-filled.
        MediaPortsInfo info = new MediaPortsInfo();
        boolean result;
        try
        {
            result = mediaEngineOpereration.createMediaPorts(rtpNums,
                                                             rtcpNums,
                                                             info);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "createMediaPorts, fail RemoteException");

            return null;
        }

        if (!result)
        {
            MyLog.e(TAG, "createMediaPorts, fail false");
            return null;
        }

        return info;
    }

    /**
     * As in all the void methods here, failures are only logged; the caller gets no signal whether
     * the release reached the engine.
     */
    public void releaseMediaPorts()
    {
        MyLog.i(TAG, "releaseMediaPorts");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "releaseMediaPorts, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.releaseMediaPorts();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "releaseMediaPorts, fail RemoteException");
        }
    }

    public void setRemoteIp(InetAddress address)
    {
        MyLog.i(TAG, "setRemoteIp");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setRemoteIp, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            // The address travels as its textual form from InetAddress.getHostAddress, not as an
            // object; a null address makes this line throw NullPointerException out of the method,
            // because only RemoteException is caught.
            mediaEngineOpereration.setRemoteIp(address.getHostAddress());
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setRemoteIp, fail RemoteException");
        }
    }

    /**
     * The four ports are forwarded in the order video RTP, video RTCP, audio RTP, audio RTCP, the
     * same order the engine call takes, so swapping arguments here would pass them to the wrong
     * streams without any error.
     */
    public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort)
    {
        MyLog.i(TAG, "setRemotePorts");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setRemotePorts, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.setRemotePorts(videoRtpPort, videoRtcpPort, audioRtpPort, audioRtcpPort);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setRemoteIp, fail RemoteException");
        }
    }

    /**
     * The caller is not told whether the engine started; a missing engine or RemoteException only
     * produces a log line and a normal return.
     */
    public void start()
    {
        MyLog.i(TAG, "start");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "start, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.start();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "start, fail RemoteException");
        }
    }

    /**
     * Returns the engine's own int result, with -1 standing for both a missing engine and a
     * RemoteException, so a caller cannot tell those from an engine that itself returns -1.
     */
    public int startRecorder()
    {
        MyLog.i(TAG, "startRecorder");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "startRecorder, fail mediaEngineOpereration null");
            return -1;
        }
        try
        {
            return mediaEngineOpereration.startRecorder();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "startRecorder, fail RemoteException");
        }

        // Reached only after a RemoteException, because the successful path returns from inside
        // the try.
        return -1;
    }

    public void startPlayer()
    {
        MyLog.i(TAG, "startPlayer");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "startPlayer, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.startPlayer();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "startPlayer, fail RemoteException");
        }
    }

    public void stop()
    {
        MyLog.i(TAG, "stop");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "stop, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.stop();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "stop, fail RemoteException");
        }
    }

    public void stopRecorder()
    {
        MyLog.i(TAG, "stopRecorder");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "stopRecorder, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.stopRecorder();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "stopRecorder, fail RemoteException");
        }
    }

    public void stopPlayer()
    {
        MyLog.i(TAG, "stopPlayer");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "stopPlayer, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.stopPlayer();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "stopPlayer, fail RemoteException");
        }
    }

    /**
     * This object keeps no engine reference to clear, so after release later calls look the engine
     * up again and behave according to what the service returns at that time.
     */
    public void release()
    {
        MyLog.i(TAG, "release");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "release, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.release();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "release, fail RemoteException");
        }
    }

    /**
     * persistType is forwarded without any check here; the fallback on failure is the same as for
     * release.
     */
    public void releaseWithPersist(int persistType)
    {
        MyLog.i(TAG, "releaseWithPersist");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "releaseWithPersist, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOperation.releaseWithPersist(persistType);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "releaseWithPersist, fail RemoteException");
        }
    }

    public void releaseRecorder()
    {
        MyLog.i(TAG, "releaseRecorder");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "releaseRecorder, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.releaseRecorder();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "releaseRecorder, fail RemoteException");
        }
    }

    public void releasePlayer()
    {
        MyLog.i(TAG, "releasePlayer");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "releasePlayer, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.releasePlayer();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "releasePlayer, fail RemoteException");
        }
    }

    /**
     * The listener is registered only if the engine can be reached at this moment; on failure
     * nothing is retried, so a registration made while the service is unavailable is lost and must
     * be repeated by the caller.
     */
    public void setLinkStateChangedListener(LinkStateChangedAdaptor linkListener)
    {
        MyLog.i(TAG, "setLinkStateChangedListener");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setLinkStateChangedListener, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setLinkStateChangedListener(linkListener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setLinkStateChangedListener, fail RemoteException");
        }
    }

    /**
     * Unlike the other getters this one never returns null: the info object exists before the
     * lookup, so on a missing engine or a RemoteException the caller receives it in its freshly
     * constructed state.
     */
    public NetworkStatisticsInfoInPercent getNetworkStatisticsInfo()
    {
        MyLog.i(TAG, "getNetworkStatisticsInfo");

        NetworkStatisticsInfoInPercent info = new NetworkStatisticsInfoInPercent();

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "getNetworkStatisticsInfo, fail mediaEngineOpereration null");
            return info;
        }

        try
        {
            // The engine fills the object passed in; the return value of this call is not used.
            mediaEngineOpereration.getNetworkStatisticsInfo(info);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getNetworkStatisticsInfo, fail RemoteException");
        }

        // Runs on success and after a RemoteException alike, logging the object's string form.
        MyLog.e(TAG, "getNetworkStatisticsInfo, info " + info);

        return info;
    }

    /**
     * Returns true once the call has reached the engine without a RemoteException; true does not
     * carry any outcome from the engine itself, and false means only a missing engine or a remote
     * failure.
     */
    public boolean setNatFirstPacketSendFlag(boolean flag)
    {
        MyLog.i(TAG, "setNatFirstPacketSendFlag, " + flag);
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setNatFirstPacketSendFlag, fail mediaEngineOpereration null");
            return false;
        }

        try
        {
            mediaEngineOpereration.setNatFirstPacketSendFlag(flag);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setNatFirstPacketSendFlag, fail RemoteException");
            return false;
        }
        return true;
    }

    /**
     * Same contract as setNatFirstPacketSendFlag: false only for a missing engine or a
     * RemoteException, true otherwise.
     */
    public boolean setNatHeartBeatFlag(boolean hasHeartBeat)
    {
        MyLog.i(TAG, "setNatHeartBeatFlag, " + hasHeartBeat);
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "setNatHeartBeatFlag, fail mediaEngineOpereration null");
            return false;
        }

        try
        {
            mediaEngineOperation.setNatHeartBeatFlag(hasHeartBeat);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setNatHeartBeatFlag, fail RemoteException");
            return false;
        }
        return true;
    }

    public void setVideoSsrc(long videoSSRC)
    {
        // The SSRC is logged only after passing through Utils.toSafeText rather than as the raw
        // number, while the full long value is what gets forwarded.
        MyLog.i(TAG, "setVideoSsrc, ssrc:" + Utils.toSafeText(videoSSRC + ""));
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setVideoSsrc, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setVideoSsrc(videoSSRC);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoSsrc, fail RemoteException");
        }
    }

    public void setAudioSsrc(long audioSSRC)
    {
        // Audio counterpart of setVideoSsrc, with the same filtered logging and the same silent
        // fallback.
        MyLog.i(TAG, "setAudioSsrc, ssrc:" + Utils.toSafeText(audioSSRC + ""));
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setAudioSsrc, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setAudioSsrc(audioSSRC);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioSsrc, fail RemoteException");
        }
    }

    /**
     * Still forwarded to the engine like the other methods despite the deprecation; the body
     * camera methods below have the same shape and fallbacks.
     */
    @Deprecated
    public void setAmbaEnable(boolean ambaEnable)
    {
        MyLog.i(TAG, "setAmbaEnable, " + ambaEnable);
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "setAmbaEnable, fail mediaEngineOperation null");
            return;
        }

        try
        {
            mediaEngineOperation.setAmbaEnable(ambaEnable);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAmbaEnable, fail RemoteException");
        }
    }

    @Deprecated
    public void setAmbaListener(AmbaMsgListener ambaListener)
    {
        MyLog.i(TAG, "setAmbaListener");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "setAmbaListener, fail mediaEngineOperation null");
            return;
        }

        try
        {
            mediaEngineOperation.setAmbaListener(ambaListener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAmbaListener, fail RemoteException");
        }
    }

    /**
     * Forwards the flag unchanged; since the method is void, a failure shows up only in the log.
     */
    public void setBodyCameraEnable(boolean BCEnable)
    {
        MyLog.i(TAG, "setBodyCameraEnable, " + BCEnable);
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "setBodyCameraEnable, fail mediaEngineOperation null");
            return;
        }

        try
        {
            mediaEngineOperation.setBodyCameraEnable(BCEnable);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setBodyCameraEnable, fail RemoteException");
        }
    }

    /**
     * The listener crosses the binder to the engine; as with the link listener, a failed
     * registration is only logged and not retried.
     */
    public void setBodyCameraMsgListener(BodyCameraMsgListener bcListener)
    {
        MyLog.i(TAG, "setBodyCameraMsgListener");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "setBodyCameraMsgListener, fail mediaEngineOperation null");
            return;
        }

        try
        {
            mediaEngineOperation.setBodyCameraMsgListener(bcListener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setBodyCameraMsgListener, fail RemoteException");
        }
    }

    @Deprecated
    public void resetAmba()
    {
        MyLog.i(TAG, "resetAmbar");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "resetAmbar, fail mediaEngineOperation null");
            return;
        }

        try
        {
            mediaEngineOperation.resetAmba();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "resetAmbar, fail RemoteException");
        }
    }

    /**
     * Takes no arguments and returns nothing, so the caller has no confirmation that the reset was
     * delivered.
     */
    public void resetBodyCamera()
    {
        MyLog.i(TAG, "resetBodyCamera");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "resetBodyCamera, fail mediaEngineOperation null");
            return;
        }

        try
        {
            mediaEngineOperation.resetBodyCamera();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "resetBodyCamera, fail RemoteException");
        }
    }

    @Deprecated
    public Bundle getAmbaInfo()
    {
        MyLog.i(TAG, "getAmbaInfo");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "getAmbaInfo, fail mediaEngineOperation null");
            return null;
        }
        // Created only after an engine was found and passed to it for filling. null versus
        // non-null separates failure from success, even when the Bundle comes back with no
        // entries.
        Bundle ambaInfo = new Bundle();

        try
        {
            mediaEngineOperation.getAmbaInfo(ambaInfo);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getAmbaInfo, fail RemoteException");
            return null;
        }

        return ambaInfo;
    }

    /**
     * Same contract as getAmbaInfo: null for a missing engine or a RemoteException, otherwise the
     * Bundle built here after the engine has filled it.
     */
    public Bundle getBodyCameraInfo()
    {
        MyLog.i(TAG, "getBodyCameraInfo");
        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (mediaEngineOperation == null)
        {
            MyLog.e(TAG, "getBodyCameraInfo, fail mediaEngineOperation null");
            return null;
        }
        Bundle BCInfo = new Bundle();

        try
        {
            mediaEngineOperation.getBodyCameraInfo(BCInfo);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getBodyCameraInfo, fail RemoteException");
            return null;
        }

        return BCInfo;
    }

    public void setEnhancedAudioRecordMode(int mode)
    {
        MyLog.i(TAG, "setEnhancedAudioRecordMode");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setEnhancedAudioRecordMode, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setEnhancedAudioRecordMode(mode);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts, fail RemoteException");
        }
    }

    /**
     * The four ports go across in the order local RTP, local RTCP, remote RTP, remote RTCP,
     * matching the engine call's parameter order.
     */
    public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp,
                                            int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp)
    {
        MyLog.i(TAG, "setEnhancedAudioRecordPorts");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setEnhancedAudioRecordPorts(portToReceiveLocalRtp, portToReceiveLocalRtcp,
                                                               portToReceiveRemoteRtp, portToReceiveRemoteRtcp);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts, fail RemoteException");
        }
    }

    /**
     * Returns the engine's string for the given channel unchanged; null covers a missing engine
     * and a RemoteException, so callers need a null check either way.
     */
    public String getH264ProfileLevelId(String channel)
    {
        MyLog.i(TAG, "getH264ProfileLevelId");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "getH264ProfileLevelId, fail mediaEngineOpereration null");
            return null;
        }
        try
        {
            return mediaEngineOpereration.getH264ProfileLevelId(channel);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getH264ProfileId, fail RemoteException");
            return null;
        }
    }

    /**
     * data and dataLen are forwarded as given; keeping dataLen within the array's length is left
     * to the caller and the engine.
     */
    public void sendPocTBCP(byte[]data, int dataLen)
    {
        MyLog.i(TAG, "sendPocTBCP");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "sendPocTBCP, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.sendPocTBCP(data, dataLen);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "sendPocTBCP, fail RemoteException");
        }
    }

    /**
     * Registers the callback through the engine's setPocTBCPListener; as with the other listeners,
     * a failed registration is only logged.
     */
    public void setPocTBCPCallback(PocTBCPCallback pocTBCPHandler)
    {
        MyLog.i(TAG, "setPocTBCPCallback");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setPocTBCPCallback, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setPocTBCPListener(pocTBCPHandler);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setLinkStateChangedListener, fail RemoteException");
        }
    }

    public void setWorkMode(int workMode)
    {
        MyLog.i(TAG, "setWorkMode");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setWorkMode, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setWorkMode(workMode);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setWorkMode, fail RemoteException");
        }
    }

    /**
     * Start and stop of the pre-established handler are separate remote calls with no state kept
     * here, so pairing them is up to the caller.
     */
    public void startMediaHandlerPreEstablished()
    {
        MyLog.i(TAG, "startMediaHandlerPreEstablished");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "startMediaHandlerPreEstablished, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.startMediaHandlerPreEstablished();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "startMediaHandlerPreEstablished, fail RemoteException");
        }
    }

    public void stopMediaHandlerPreEstablished()
    {
        MyLog.i(TAG, "stopMediaHandlerPreEstablished");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "stopMediaHandlerPreEstablished, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.stopMediaHandlerPreEstablished();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "stopMediaHandlerPreEstablished, fail RemoteException");
        }
    }

    /**
     * Discards the boolean that the engine's createMediaPortsMulticast returns;
     * createMediaPortsMulticastWithFeedback makes the same remote call and hands that result back.
     */
    public void createMediaPortsMulticast(int uniqueId, String targetIp, int targetVideoRtpPort,
                                          int targetVideoRtcpPort, int targetAudioRtpPort, int targetAudioRtcpPort)
    {
        MyLog.i(TAG, "createMediaPortsMulticast");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "createMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.createMediaPortsMulticast(uniqueId, targetIp, targetVideoRtpPort,
                                                             targetVideoRtcpPort, targetAudioRtpPort, targetAudioRtcpPort);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "createMediaPortsMulticast, fail RemoteException");
        }
    }

    public boolean createMediaPortsMulticastWithFeedback(int uniqueId, String targetIp, int targetVideoRtpPort,
                                                      int targetVideoRtcpPort, int targetAudioRtpPort, int targetAudioRtcpPort)
    {
        MyLog.i(TAG, "createMediaPortsMulticastWithFeedback");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "createMediaPortsMulticastWithFeedback, fail mediaEngineOpereration null");
            return false;
        }

        try
        {
            // The engine's answer is returned directly, so false mixes a refusal from the engine
            // with the missing-engine and RemoteException paths, while true can only come from the
            // engine.
            return mediaEngineOpereration.createMediaPortsMulticast(uniqueId, targetIp, targetVideoRtpPort,
                                                             targetVideoRtcpPort, targetAudioRtpPort, targetAudioRtcpPort);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "createMediaPortsMulticastWithFeedback, fail RemoteException");
            return false;
        }
    }

    /**
     * A multicast target is named here by its IP and four ports; the uniqueId given when the ports
     * were created is not part of this call.
     */
    public void releaseMediaPortsMulticast(String targetIp, int targetVideoRtpPort, int targetVideoRtcpPort,
                                              int targetAudioRtpPort, int targetAudioRtcpPort)
    {
        MyLog.i(TAG, "releaseMediaPortsMulticast");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "releaseMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.releaseMediaPortsMulticast(targetIp, targetVideoRtpPort, targetVideoRtcpPort,
                                                              targetAudioRtpPort, targetAudioRtcpPort);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "releaseMediaPortsMulticast, fail RemoteException");
        }
    }

    public void startMediaPortsMulticast(String targetIp, int targetVideoRtpPort, int targetVideoRtcpPort,
                                         int targetAudioRtpPort, int targetAudioRtcpPort)
    {
        MyLog.i(TAG, "startMediaPortsMulticast");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "startMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.startMediaPortsMulticast(targetIp, targetVideoRtpPort, targetVideoRtcpPort,
                                                            targetAudioRtpPort, targetAudioRtcpPort);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "startMediaPortsMulticast, fail RemoteException");
        }
    }

    /**
     * Same as startMediaPortsMulticast plus a type value, which is also written to the log before
     * the lookup.
     */
    public void startMediaPortsMulticastWithType(String targetIp, int targetVideoRtpPort, int targetVideoRtcpPort,
                                         int targetAudioRtpPort, int targetAudioRtcpPort, int type)
    {
        MyLog.i(TAG, "startMediaPortsMulticastWithType, type:" + type);
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "startMediaPortsMulticastWithType, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.startMediaPortsMulticastWithType(targetIp, targetVideoRtpPort, targetVideoRtcpPort,
                                                            targetAudioRtpPort, targetAudioRtcpPort, type);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "startMediaPortsMulticastWithType, fail RemoteException");
        }
    }

    public void stopMediaPortsMulticast(String targetIp, int targetVideoRtpPort, int targetVideoRtcpPort,
                                        int targetAudioRtpPort, int targetAudioRtcpPort)
    {
        MyLog.i(TAG, "stopMediaPortsMulticast");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "stopMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.stopMediaPortsMulticast(targetIp, targetVideoRtpPort, targetVideoRtcpPort,
                                                           targetAudioRtpPort, targetAudioRtcpPort);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "stopMediaPortsMulticast, fail RemoteException");
        }
    }

    /**
     * Passes no target at all, so, unlike releaseMediaPortsMulticast, which target groups are
     * affected is left entirely to the engine.
     */
    public void releaseMediaPortsMulticastAll()
    {
        MyLog.i(TAG, "releaseMediaPortsMulticastAll");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "releaseMediaPortsMulticastAll, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.releaseMediaPortsMulticastAll();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "releaseMediaPortsMulticastAll, fail RemoteException");
        }
    }

    /**
     * Form without flags; setLinkAlivePeriodWithFlags forwards the same on and period values plus
     * a flags long, and both log all their arguments at info level.
     */
    @Deprecated
    public void setLinkAlivePeriod(boolean on, int period)
    {
        MyLog.i(TAG, "setLinkAlivePeriod, on:" + on + ", period:" + period);
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setLinkAlivePeriod, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setLinkAlivePeriod(on, period);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setLinkAlivePeriod, fail RemoteException");
        }
    }

    public void setLinkAlivePeriodWithFlags(boolean on, int period, long flags)
    {
        MyLog.i(TAG, "setLinkAlivePeriodWithFlags, on:" + on + ", period:" + period + ", flags:" + flags);
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setLinkAlivePeriodWithFlags, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setLinkAlivePeriodWithFlags(on, period, flags);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setLinkAlivePeriodWithFlags, fail RemoteException");
        }
    }

    /**
     * Both arguments are forwarded, but neither is written to the log, unlike the link-alive
     * methods above.
     */
    public void setEncryptSwitch(boolean on, int type)
    {
        MyLog.i(TAG, "setEncryptSwitch");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setEncryptSwitch, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setEncryptSwitch(on, type);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setEncryptSwitch, fail RemoteException");
        }
    }

    public Bundle requestCryptoInfo(String locator)
    {
        MyLog.i(TAG, "requestCryptoInfo");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "requestCryptoInfo, fail mediaEngineOpereration null");
            return null;
        }
        try
        {
            // Created inside the try and returned only if the remote call completes, so null means
            // no engine or a RemoteException, and a non-null Bundle holds whatever the engine put
            // into it.
            Bundle info = new Bundle();
            mediaEngineOpereration.requestCryptoInfo(locator, info);
            return info;
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "requestCryptoInfo, fail RemoteException");
        }
        return null;
    }

    public boolean addACryptoPolicy(boolean mediaType, boolean direction, Bundle cryptoInfo)
    {
        MyLog.i(TAG, "addACryptoPolicy");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "addACryptoPolicy, fail mediaEngineOpereration null");
            return false;
        }
        try
        {
            // The engine's boolean is returned directly; false also stands for a missing engine or
            // a RemoteException.
            return mediaEngineOpereration.addACryptoPolicy(mediaType, direction, cryptoInfo);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "addACryptoPolicy, fail RemoteException");

            return false;
        }
    }

    public void clearAllPolicies()
    {
        MyLog.i(TAG, "clearAllPolicies");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "clearAllPolicies, fail mediaEngineOpereration null");
            return;
        }
        try
        {
            mediaEngineOpereration.clearAllPolicies();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "clearAllPolicies, fail RemoteException");
        }
    }

    public int setCryptoKeyInfo(Bundle info)
    {
        MyLog.i(TAG, "setCryptoKeyInfo");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setCryptoKeyInfo, fail mediaEngineOpereration null");
            // -1000 is the local failure code for both a missing engine and a RemoteException; any
            // other value comes from the engine, so callers can separate local failures from
            // engine answers only if the engine itself never returns -1000.
            return -1000;
        }
        try
        {
            return mediaEngineOpereration.setCryptoKeyInfo(info);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setCryptoKeyInfo, fail RemoteException");
            return -1000;
        }
    }

    /**
     * Unlike requestCryptoInfo, the result comes from the engine's return value rather than from a
     * Bundle passed in, so null appears on both failure paths and whenever the engine returns
     * null.
     */
    public Bundle getCryptoKeyInfo(Bundle cdata)
    {
        MyLog.i(TAG, "getCryptoKeyInfo");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "getCryptoKeyInfo, fail mediaEngineOpereration null");
            return null;
        }
        try
        {
            return mediaEngineOpereration.getCryptoKeyInfo(cdata);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getCryptoKeyInfo, fail RemoteException");
        }
        return null;
    }

    /**
     * Like the other void calls, it gives no sign of success; a missing engine or RemoteException
     * is only logged.
     */
    public void clearPltCryptoSession()
    {
        MyLog.i(TAG, "clearPltCryptoSession");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "clearPltCryptoSession, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.clearPltCryptoSession();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "clearPltCryptoSession, fail RemoteException");
        }
    }

    /**
     * The engine's answer is returned as is, so false mixes its own negative answer with the
     * missing-engine and RemoteException paths.
     */
    public boolean getCodecCapabilityByFormat(boolean isEncoder, String format)
    {
        MyLog.i(TAG, "getCodecCapabilityByFormat");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "getCodecCapabilityByFormat, fail mediaEngineOpereration null");
            return false;
        }

        try
        {
            return mediaEngineOpereration.getCodecCapabilityByFormat(isEncoder, format);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getCodecCapabilityByFormat, fail RemoteException");
        }

        // Reached only after a RemoteException, since a successful call returns from inside the
        // try.
        return false;
    }

    /**
     * The Bundle is forwarded as given with no validation here; getParameters below reads values
     * back by a key string and returns the engine's Bundle, or null on failure.
     */
    public void setParameters(Bundle parameters)
    {
        MyLog.i(TAG, "setParameters");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setParameters, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setParameters(parameters);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setParameters, fail RemoteException");
        }
    }

    public Bundle getParameters(String keys)
    {
        MyLog.i(TAG, "getParameters");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "getParameters, fail mediaEngineOpereration null");
            return null;
        }

        try
        {
            return mediaEngineOpereration.getParameters(keys);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getParameters, fail RemoteException");
        }

        return null;
    }

    /**
     * position is forwarded together with the listener; as with the other listeners, registration
     * happens only if an engine is found at this moment, and a failure is only logged.
     */
    public void setSessionDataListener(SessionDataListener dataListener, long position)
    {
        MyLog.i(TAG, "setSessionDataListener");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (mediaEngineOpereration == null)
        {
            MyLog.e(TAG, "setSessionDataListener, fail mediaEngineOpereration null");
            return;
        }

        try
        {
            mediaEngineOpereration.setSessionDataListener(dataListener, position);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setSessionDataListener, fail RemoteException");
        }
    }
}
