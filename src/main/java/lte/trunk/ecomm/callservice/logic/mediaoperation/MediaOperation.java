/*
 * Routes call-level media requests to a proxy media engine chosen by call type.
 * convertCallTypeToEngineId maps the type through a fixed table, getMediaEngine fetches that
 * engine from MediaManager, and most other methods forward port, multicast, player, recorder,
 * mute, listener and crypto calls to the engine or its proxy player and recorder. setRecordParams
 * and setPlayerParams turn parameter beans into Bundles of engine keys; setRecordParams rejects
 * unsupported values before anything reaches the recorder. The only mutable state is two static
 * maps of start timestamps keyed by engine id, which the start methods fill and the stop methods
 * drain to delay a stop that comes within 200 ms of its start. Call types that share an engine id
 * share one engine and one timestamp slot.
 */
package lte.trunk.ecomm.callservice.logic.mediaoperation;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lte.trunk.ecomm.callservice.logic.bean.CryptoInfo;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.params.MediaUdpPorts;
import lte.trunk.ecomm.callservice.logic.mediaoperation.params.PlayerParams;
import lte.trunk.ecomm.callservice.logic.mediaoperation.params.RecordParams;
import lte.trunk.ecomm.callservice.logic.utils.ConfigParamsUtils;
import lte.trunk.ecomm.common.utils.NumberUtils;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.ecomm.media.api.IProxyPlayer;
import lte.trunk.ecomm.media.api.IProxyRecorder;
import lte.trunk.ecomm.media.api.MediaManager;
import lte.trunk.ecomm.media.api.MediaPortsInfo;
import lte.trunk.ecomm.media.api.listener.IMediaListener;
import lte.trunk.ecomm.media.api.listener.LinkStateChangedAdaptor;
import lte.trunk.ecomm.media.api.listener.OnRecorderErrorAdaptor;
import lte.trunk.ecomm.media.api.listener.OnRecorderInfoAdaptor;
import lte.trunk.ecomm.media.api.listener.OnVideoSizeChangedAdaptor;
import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * All members are static, and callers name an engine by call type; convertEngineIdToCallType is
 * the only method that takes an engine id.
 */
public class MediaOperation {
    public static final int AUDIO_PDCP_STATUS_DEFUALT = 0;

    public static final int AUDIO_PDCP_STATUS_VOIP = 1;

    public static final int AUDIO_PDCP_STATUS_PDCP = 2;

    /**
     * AMR payload type that setRecordParams uses when there is no video encoder or
     * ConfigParamsUtils.amrPtAndVideoPt() is true; 0x7e is 126.
     */
    private static final int BTRUNC_AUDIO_PYLOAD_TYPE_AMR = 0x7e;

    /**
     * AMR payload type that setRecordParams uses alongside video, and the audio payload that
     * setPlayerParams fills in when only a video decoder is given; 0x72 is 114.
     */
    private static final int DEFAULT_AUDIO_PYLOAD_TYPE = 0x72;

    /**
     * Audio sampling rate that setPlayerParams fills in for a stream that has only a video
     * decoder; 0x1f40 is 8000.
     */
    private static final int DEFAULT_AUDIO_SAMPLING_RATE = 0x1f40;

    private static final String DEFAULT_AUDIO_DECORDER_NAME = "AMR";

    private static final String TAG = "MediaOperation";

    /**
     * Call type to engine id table, filled once in the static block and only read afterwards; call
     * types 10 and 11 share engine 2, and 12 and 18 share engine 4.
     */
    private static Map<Integer, Integer> mTypeIdMaps = new HashMap<Integer, Integer>();

    /**
     * Wall-clock start time of the player per engine id, written by startPlayer and removed by
     * stopPlayer.
     */
    private static Map<Integer, Long> mPlayerStartTimeMap = new HashMap<Integer, Long>();

    /**
     * Wall-clock start time of the recorder per engine id, written by startRecorder and removed by
     * stopRecorder.
     */
    private static Map<Integer, Long> mRecorderStartTimeMap = new HashMap<Integer, Long>();
    /**
     * Shared generator for the video and audio SSRC values that setRecordParams draws at random.
     */
    static SecureRandom rand_normal = new SecureRandom();
    // call type -> media engine id
    static
    {
        mTypeIdMaps.put(4, 3);
        mTypeIdMaps.put(1, 5);
        mTypeIdMaps.put(2, 8);
        mTypeIdMaps.put(3, 0);
        mTypeIdMaps.put(9, 6);
        mTypeIdMaps.put(5, 1);
        mTypeIdMaps.put(10, 2);
        mTypeIdMaps.put(11, 2);
        mTypeIdMaps.put(12, 4);
        mTypeIdMaps.put(18, 4);
    }

    /**
     * The engine is looked up through MediaManager on every call, so no method here keeps an
     * engine reference between calls.
     */
    public static IProxyMediaEngine getMediaEngine(int callType)
    {
        return MediaManager.getInstance().getProxyMediaEngine(
                convertCallTypeToEngineId(callType));
    }

    public static boolean isSameMediaEngine(int newCallType, int activecallType)
    {
        // -1 means there is no active call, so nothing matches. Otherwise two types match when
        // they map to the same engine id: 10 and 11 both give 2, and two unmapped types both fall
        // back to 3 and also match.
        if (activecallType == -1)
        {
            return false;
        }
        return convertCallTypeToEngineId(newCallType) == convertCallTypeToEngineId(activecallType);
    }

    public static int convertCallTypeToEngineId(int callType)
    {
        Integer engineId = mTypeIdMaps.get(callType);
        if (null == engineId)
        {
            // Call types missing from the table use engine id 3, the same engine as call type 4.
            engineId = 3;
        }
        return engineId;
    }

    //The function is oppositely executed with the one above.
    public static int convertEngineIdToCallType(int engineId)
    {
        // Scans the table linearly for the first key whose value equals engineId. For ids 2 and 4,
        // which two call types share, the key returned depends on HashMap iteration order. An
        // unknown id yields call type 3, which maps forward to engine 0, not back to the id given.
        Set<Map.Entry<Integer, Integer>> set = mTypeIdMaps.entrySet();
        Iterator<Map.Entry<Integer, Integer> > it = set.iterator();
        while (it.hasNext())
        {
            Map.Entry<Integer, Integer> entry = it.next();
            // getValue() is unboxed for the comparison with the int, so this compares numbers, not
            // Integer identities.
            if (entry.getValue() == engineId)
            {
                return entry.getKey();
            }
        }
        return 3;
    }

    public static IProxyPlayer getProxyPlayer(int callType)
    {
        // getProxyPlayer and getProxyRecorder resolve the engine the same way as getMediaEngine,
        // so unmapped call types reach engine 3.
        return getMediaEngine(callType).getProxyPlayer();
    }

    public static IProxyRecorder getProxyRecorder(int callType)
    {
        return getMediaEngine(callType).getProxyRecorder();
    }

    /*
     * 检查底层服务是否正常
     * true 正常
     * false 服务不正常
     */
    public static boolean isMediaSrvRunning() {
    	// Only queries and logs service availability; no engine is looked up.
    	boolean isRunning = MediaManager.getInstance().isServiceAvailable();
    	MyLog.i(TAG, "isMediaSrvRunning =" + isRunning);
    	return isRunning;
    }
    
    /*
     * 设置讲话时底层是否丢包
     */
    public static void setRecorderDiscardAudio(int callType, boolean isDisturb) {
       MyLog.i(TAG, "setRecorderDiscardAudio,isDisturb:" + isDisturb);
       getMediaEngine(callType).getProxyRecorder().discardAudio(isDisturb);
    }

    public static void setMute(int callType, boolean isMute)
    {
        // Player first, then recorder, both on the engine of this call type; setAudioMute reaches
        // the same two setters in the opposite order.
        setPlayerAudioMute(callType, isMute);
        setRecorderMute(callType, isMute);
    }

    public static void setWorkMode(int callType, int mode)
    {
        MyLog.i(TAG, "setWorkMode= " + mode);
        getMediaEngine(callType).setWorkMode(mode);
    }

    public static int getMediaPortMode(int callType)
    {
        int type;
        // Port mode that matches the switch in createLocalMediaPorts: 1 asks for audio ports only,
        // 0 for video ports only, 2 for both. For example, call type 12 gets 0 and call type 9
        // falls through to 2.
        if (callType == 4 ||
                callType == 10 ||
                callType == 11 ||
                callType == 5)
        {
            type = 1;
        }
        else if (callType == 12)
        {
            type = 0;
        }
        else
        {
            type = 2;
        }
        return type;
    }

    public static MediaUdpPorts createLocalMediaPorts(int type, int currentCallBackgroundCallType)
    {
        // rtpMod stays 1 unless the EApp version is known, compares at least 400, and config item
        // T1012 reads exactly "1". A null version or a missing config value keeps 1.
        int rtpMod = 1;

        VersionUtil.ProductVersion eAppVersion = EnableManager.getInstance().getEAppVersion();

        if(eAppVersion == null){
            MyLog.i(TAG, "Eapp versin is null");
        }else if(eAppVersion.compareVersion(400)<0){
            MyLog.i(TAG, "EApp version < 4.0");
        }else{
            // configured rtp mode overrides the default one
            String uriRtpMod = DataManager.getUriFor("cm_tapp_config",
                    "T1012");
            String rtpMode = DataManager.getDefaultManager().getString(
                    uriRtpMod, null);
            if("1".equals(rtpMode))
                rtpMod = 0;
        }

        MediaPortsInfo mediaPortsInfo = null;
        MediaUdpPorts mediaUdpPorts = null;

        switch (type)
        {
            // Each case asks the engine for ports of that mode and copies only the matching
            // RTP/RTCP pair into MediaUdpPorts, filling the other pair with -1. A null result from
            // the engine makes the method return null.
            case 0:
                mediaPortsInfo = getMediaEngine(currentCallBackgroundCallType).createMediaPorts(
                        rtpMod, 0);
                if (null == mediaPortsInfo)
                    return null;
                mediaUdpPorts = new MediaUdpPorts(mediaPortsInfo.videoRtpPort,
                        mediaPortsInfo.videoRtcpPort, -1,
                        -1);
                break;
            case 1:
                mediaPortsInfo = getMediaEngine(currentCallBackgroundCallType).createMediaPorts(
                        rtpMod, 1);
                if (null == mediaPortsInfo)
                    return null;
                mediaUdpPorts = new MediaUdpPorts(-1,
                        -1, mediaPortsInfo.audioRtpPort,
                        mediaPortsInfo.audioRtcpPort);
                break;
            case 2:
                mediaPortsInfo = getMediaEngine(currentCallBackgroundCallType).createMediaPorts(
                        rtpMod, 2);
                if (null == mediaPortsInfo)
                    return null;
                mediaUdpPorts = new MediaUdpPorts(mediaPortsInfo.videoRtpPort,
                        mediaPortsInfo.videoRtcpPort,
                        mediaPortsInfo.audioRtpPort, mediaPortsInfo.audioRtcpPort);
                break;
            default:
                // An unsupported type returns null without asking the engine for ports.
                MyLog.e(TAG, "createLocalMediaPorts type: " + type + " unsupport");
                return null;
        }
        return mediaUdpPorts;
    }

    public static void releaseMediaPorts(int currentCallBackgroundCallType)
    {
        MyLog.i(TAG, "releaseMediaPorts callType:" + currentCallBackgroundCallType);
        // Both calls go to the engine of the given call type, and the policy clear is issued
        // before the ports are released.
        getMediaEngine(currentCallBackgroundCallType).clearAllPolicies();
        getMediaEngine(currentCallBackgroundCallType).releaseMediaPorts();
    }

    public static boolean startMediaPortsMulticast(int currentCallBackgroundCallType,
            String addr, int serverAudioRtpPort, int serverAudioRtcpPort,
            int serverVideoRtpPort, int serverVideoRtcpPort)
    {
        // The mode is derived from the call type as in getMediaPortMode. Every server port goes
        // through NumberUtils.coventToMediaPort before it reaches the engine.
        int type = getMediaPortMode(currentCallBackgroundCallType);

        boolean hasCreateMediaPortsOK = getMediaEngine(currentCallBackgroundCallType)
                .createMediaPortsMulticastWithFeedback(type, addr,
                        NumberUtils.coventToMediaPort(serverAudioRtpPort), NumberUtils.coventToMediaPort(serverAudioRtcpPort),
                        NumberUtils.coventToMediaPort(serverVideoRtpPort), NumberUtils.coventToMediaPort(serverVideoRtcpPort));

        // Start is issued only after creation succeeds, and its own outcome is not checked, so the
        // return value reflects creation alone.
        if (hasCreateMediaPortsOK)
        {
            getMediaEngine(currentCallBackgroundCallType).startMediaPortsMulticast(addr,
                    NumberUtils.coventToMediaPort(serverAudioRtpPort), NumberUtils.coventToMediaPort(serverAudioRtcpPort),
                    NumberUtils.coventToMediaPort(serverVideoRtpPort), NumberUtils.coventToMediaPort(serverVideoRtcpPort));
        }
        return hasCreateMediaPortsOK;
    }

    public static void stopAndReleaseMediaMulticast(int currentCallBackgroundCallType,
            String multicastAddress, int serverAudioRtpPort, int serverAudioRtcpPort,
            int serverVideoRtpPort,
            int serverVideoRtcpPort)
    {
        // Stops, then releases, using the same conversion on the ports. Callers should pass the
        // address and ports that were given to startMediaPortsMulticast.
        getMediaEngine(currentCallBackgroundCallType).stopMediaPortsMulticast(multicastAddress,
                NumberUtils.coventToMediaPort(serverAudioRtpPort), NumberUtils.coventToMediaPort(serverAudioRtcpPort),
                NumberUtils.coventToMediaPort(serverVideoRtpPort), NumberUtils.coventToMediaPort(serverVideoRtcpPort));
        getMediaEngine(currentCallBackgroundCallType).releaseMediaPortsMulticast(
                multicastAddress, NumberUtils.coventToMediaPort(serverAudioRtpPort), NumberUtils.coventToMediaPort(serverAudioRtcpPort),
                NumberUtils.coventToMediaPort(serverVideoRtpPort), NumberUtils.coventToMediaPort(serverVideoRtcpPort));
    }

    public static void setMediaRtpListener(int callType, int rtpType, IMediaListener listener)
    {
        getMediaEngine(callType).getProxyPlayer().setListener(rtpType, listener);
    }

    public static void setOnVideoSizeChangedListener(int callType, OnVideoSizeChangedAdaptor listener)
    {
        getMediaEngine(callType).getProxyPlayer().setOnVideoSizeChangedListener(listener);
    }

    public static void setOnRecorderErrorAdaptor(int callType, OnRecorderErrorAdaptor listener)
    {
        getMediaEngine(callType).getProxyRecorder().setOnErrorListener(listener);
    }

    public static void setOnRecorderInfoAdaptor(int callType, OnRecorderInfoAdaptor listener)
    {
        getMediaEngine(callType).getProxyRecorder().setOnInfoListener(listener);
    }

    public static void setMediaLinkAlivePeriod(int currentCallBackgroundCallType, boolean b, int timer)
    {
        MyLog.i(TAG, "setMediaLinkAlivePeriod switch = " + b + "; period = " + timer);
        // The flags argument 0x000fL is the same on every call; only the switch and the period
        // vary.
        getMediaEngine(currentCallBackgroundCallType).setLinkAlivePeriodWithFlags(b, timer, 0x000fL);
    }

    public static boolean startAudio(int callType)
    {
        MyLog.i(TAG, ">>startAudio");

        // The player and the recorder are both always started, player first. startPlayer returns
        // true, so the result is true exactly when the recorder task id is non-negative.
        boolean bRet = startPlayer(callType);
        int taskId = startRecorder(callType);
        return (bRet & (taskId >= 0));
    }

    public static boolean startAudio(int callType, boolean isRecordFirst)
    {
        MyLog.i(TAG, ">>startAudio");
        int taskId;
        boolean bRet;

        // isRecordFirst changes only the start order; the success rule is the same as in the
        // one-argument overload.
        if (isRecordFirst)
        {
            taskId = startRecorder(callType);
            bRet = startPlayer(callType);
        }
        else
        {
            bRet = startPlayer(callType);
            taskId = startRecorder(callType);
        }
        return (bRet & (taskId >= 0));
    }

    public static void stopRingPlayer(int callType)
    {
        // Goes straight to the engine, so the 200 ms guard and the timestamp removal in stopPlayer
        // do not happen here.
        getMediaEngine(callType).stopPlayer();
    }

    public static void stopEngine(int callType)
    {
        MyLog.i(TAG, "MediaManager stop");
        getMediaEngine(callType).stop();
    }

    public static void releaseEngine(int callType)
    {
        MyLog.i(TAG, "MediaManager release");
        getMediaEngine(callType).release();
    }

    public static void releaseeEngineWithPersist(int callType, int iPersist)
    {
        MyLog.i(TAG, "MediaManager releaseWithPersist");
        getMediaEngine(callType).releaseWithPersist(iPersist);
    }

    public static void releasePlayer(int callType)
    {
        MyLog.i(TAG, "MediaManager releasePlayer");
        getMediaEngine(callType).releasePlayer();
    }

    public static void setAudioMute(boolean muteFlag, int callType)
    {
        MyLog.i(TAG, "setAudioMute " + muteFlag);
        // Same effect as setMute but recorder first, and this method takes the arguments in the
        // other order.
        getMediaEngine(callType).getProxyRecorder().setMute(muteFlag);
        getMediaEngine(callType).getProxyPlayer().setAudioMute(muteFlag);
    }

    public static void setRecorderMute(int callType, boolean isMute)
    {
        getProxyRecorder(callType).setMute(isMute);
    }

    //discardAudio for Disturb
    public static void setRecorderDiscardMute(int callType, boolean isDiscard)
    {
        MyLog.i(TAG, "setRecorderDiscardMute,  isDiscard:" + isDiscard);
        // Does the same as setRecorderDiscardAudio apart from the log text.
        getProxyRecorder(callType).discardAudio(isDiscard);
    }

    public static void setPlayerAudioMute(int callType, boolean isMute)
    {
        MyLog.i(TAG, "setPlayerAudioMute, isMute :" + isMute);
        getProxyPlayer(callType).setAudioMute(isMute);
    }

    public static void setRecorderParameters(int callType, Bundle parameters)
    {
        getProxyRecorder(callType).setParameters(parameters);
    }

    public static void setPlayerParameters(int callType, Bundle parameters)
    {
        getProxyPlayer(callType).setParameters(parameters);
    }

    public static void dialDTMFCode(int callType, int code)
    {
        MyLog.i(TAG, "dialDTMFCode: " + code);
        getMediaEngine(callType).getProxyRecorder().dialDTMFCode(code);
    }

    public static void setLinkStateChangedListener(int callType, LinkStateChangedAdaptor listener)
    {
        getMediaEngine(callType).setLinkStateChangedListener(listener);
    }

    public static void startListenAmba(int callType, BodyCameraMsgListener listener)
    {
        MyLog.i(TAG, "startListenAmba");
        // stopListenAmba passes null to the same setter to end listening.
        getMediaEngine(callType).setBodyCameraMsgListener(listener);
    }

    public static void stopListenAmba(int callType)
    {
        MyLog.i(TAG, "stopListenAmba");
        getMediaEngine(callType).setBodyCameraMsgListener(null);
    }

    public static boolean setRemoteAddress(int callType, boolean isMultiCast, String remoteIp, int videoRemoteRtpPort, int videoRemoteRtcpPort, int audioRemoteRtpPort, int audioRemoteRtcpPort)
    {
        MyLog.i(TAG, "isMultiCast="+isMultiCast+" callType"+ callType + " remoteIp:" + SecurityUtils.toSafeText(remoteIp + "") + " videoRemoteRtpPort:" + SecurityUtils.toSafeText(videoRemoteRtpPort + "") + " videoRemoteRtcpPort:" + SecurityUtils.toSafeText(videoRemoteRtcpPort + "") + " audioRemoteRtpPort:" + SecurityUtils.toSafeText(audioRemoteRtpPort + "") + " audioRemoteRtcpPort:" + SecurityUtils.toSafeText(audioRemoteRtcpPort + ""));
        // An empty remote IP fails early, except for call type 2, which goes on with the IP as
        // given.
        if (TextUtils.isEmpty(remoteIp) && callType != 2)
        {
            return false;
        }

        // These four call types first switch the engine to work mode 2, then take either a unicast
        // remote address or multicast ports. All other types only set the remote address and ports
        // and leave the work mode unchanged.
        if ((callType == 5) ||
                (callType == 9) ||
                (callType == 12) ||
                (callType == 18))
        {
            if (!isMultiCast)
            {
                setWorkMode(callType, 2);
                getMediaEngine(callType).setRemoteIp(remoteIp);
                getMediaEngine(callType).setRemotePorts(videoRemoteRtpPort, videoRemoteRtcpPort, audioRemoteRtpPort, audioRemoteRtcpPort);
            }
            else
            {
                setWorkMode(callType, 2);
                // This method takes video ports before audio, while startMediaPortsMulticast takes
                // audio before video, so the ports are reordered in this call.
                boolean ret = startMediaPortsMulticast(callType, remoteIp, audioRemoteRtpPort, audioRemoteRtcpPort, videoRemoteRtpPort, videoRemoteRtcpPort);
                // On a failed multicast setup, false is returned after the work mode has already
                // been changed.
                if (!ret)
                    return false;
            }
        }
        else
        {
            getMediaEngine(callType).setRemoteIp(remoteIp);
            getMediaEngine(callType).setRemotePorts(videoRemoteRtpPort, videoRemoteRtcpPort, audioRemoteRtpPort, audioRemoteRtcpPort);
        }
        return true;
    }

    public static int startRecorder(int callType)
    {
        MyLog.i(TAG, "[SP_KPI][MediaOperation]startRecorder,callType=" + callType);
        // The start time is stored per engine id, so call types that share an engine overwrite
        // each other's entry; stopRecorder reads it back.
        mRecorderStartTimeMap.put(MediaOperation.convertCallTypeToEngineId(callType), System.currentTimeMillis());
        long preTime = System.nanoTime();
        int taskId = getMediaEngine(callType).startRecorder();
        long nowTime = System.nanoTime();
        // nanoTime difference converted to milliseconds, for example 45,000,000 ns becomes 45 ms;
        // it is used only for the KPI logs.
        long durTime = (nowTime - preTime) / 1000000;
        MyLog.kpi("V_START_RECORD", "OpenRecorder=" + durTime + "ms");
        //Added for SPKPI
        MyLog.i("SP_KPI", "[MediaOperation]OpenRecorder=" + durTime + "ms");
        MyLog.i(TAG, "[SP_KPI][MediaOperation]startRecorder,end");
        // Task id from the engine; startAudio treats a negative id as failure.
        return taskId;
    }

    public static boolean stopRecorder(int callType)
    {
        MyLog.i(TAG, "stop Recorder");
        // The entry is removed here, so each start timestamp is consumed by one stop.
        Long mRecorderDurationTime = System.currentTimeMillis() - NumberUtils.coventLongTolong(mRecorderStartTimeMap.remove(MediaOperation.convertCallTypeToEngineId(callType)));

        // A stop 1 to 199 ms after start waits 200 ms first, so a stop 120 ms after start reaches
        // the engine about 320 ms after it. Zero or negative durations skip the wait.
        if (mRecorderDurationTime > 0 && mRecorderDurationTime < 200)
        {
            MyLog.i(TAG, "start and stop Recorder too fast , sleep 200ms");
            SystemClock.sleep(200);
        }

        getMediaEngine(callType).stopRecorder();
        // Always true; the engine's stop result is not reported.
        return true;
    }


    public static boolean setRecordParams(int callType, RecordParams paras)
    {
        if (paras == null)
        {
            MyLog.e(TAG, "setRecordParams paras is null");
            return false;
        }

        // The bundle is handed to the recorder only at the end, so any false return below leaves
        // the recorder's parameters unchanged.
        Bundle parameters = new Bundle();

        // Video keys are added only when a video encoder name is given, and only H264 is accepted.
        if (!TextUtils.isEmpty(paras.videoEncodeName))
        {
            if (!"H264".equals(paras.videoEncodeName))
            {
                MyLog.e(TAG, "setRecordParams media recorder only support H264, but now is: "
                        + paras.videoEncodeName);
                return false;
            }
            if (paras.bDisableMediaRecorderVideo)
            {
                parameters.putInt("VideoEncoder", -1);
            }
            else
            {
                parameters.putInt("VideoEncoder", 2);
            }
            parameters.putInt("VideoFrameRate", paras.videoframeRate);
            parameters.putInt("VideoEncodingBitRate", paras.videoBitRate);
            MyLog.i(TAG, "paras.videoPayloadType:" + paras.videoPayloadType);
            // The payload type is always 98; paras.videoPayloadType is only logged.
            parameters.putInt("VideoPayloadType", 98);
            int tmpSsrc;
            // -1 means no local SSRC was supplied, so a random value from 0 to Integer.MAX_VALUE -
            // 1 is drawn. Either way it is stored as a long.
            if (paras.ssrcNormalLocal == -1)
                tmpSsrc = rand_normal.nextInt(Integer.MAX_VALUE);
            else
                tmpSsrc = paras.ssrcNormalLocal;
            parameters.putLong("VideoSsrc", tmpSsrc);
            parameters.putInt("AVPF", paras.avpfEnableLocal);
            // RTX keys are added only when AVPF is enabled and an RTX SSRC is set, and the RTX
            // SSRC is sent as a decimal string.
            if (paras.avpfEnableLocal == VideoComConstants.AVPF_ENABLE && paras.ssrcRtxLocal != -1)
            {
                parameters.putInt("time_rtx", paras.timeRtxLocal);
                parameters.putInt("videoPayload_rtx", paras.videoPayloadTypeRtx);
                parameters.putString("ssrc rtx", Integer.toString(paras.ssrcRtxLocal));
            }
        }

        if (!TextUtils.isEmpty(paras.audioEncodeName))
        {
            // The disable flag is checked before the encoder name, so disabled audio with an
            // unsupported name still passes this step.
            if (paras.bDisableMediaRecorderAudio)
            {
                parameters.putInt("AudioEncoder", -1);
            }
            else if ("AMR".equals(paras.audioEncodeName))
            {
                parameters.putInt("AudioEncoder", 1);
                parameters.putInt("AudioEncodingBitRate", paras.audioBitRate);
                // 126 is used when there is no video encoder or the config flag is true; otherwise
                // 114 is used.
                if (TextUtils.isEmpty(paras.videoEncodeName) || ConfigParamsUtils.amrPtAndVideoPt())
                {
                    parameters.putInt("AudioPayloadType", BTRUNC_AUDIO_PYLOAD_TYPE_AMR);
                }
                else
                {
                    parameters.putInt("AudioPayloadType", DEFAULT_AUDIO_PYLOAD_TYPE);
                }
            }
            else if ("AMR-WB".equals(paras.audioEncodeName))
            {
                parameters.putInt("AudioEncoder", 2);
                // AMR-WB sends the constant 2 as its bitrate value; paras.audioBitRate is not read
                // for it.
                parameters.putInt("AudioEncodingBitRate", 2);
            }
            else if ("PCMU".equals(paras.audioEncodeName))
            {
                parameters.putInt("AudioEncoder", 12);
            }
            else if ("PCMA".equals(paras.audioEncodeName))
            {
                parameters.putInt("AudioEncoder", 11);
            }
            else
            {
                MyLog.e(TAG, "setRecordParams media recorder only support AMR/PCMU/PCMA,but now is: "
                        + paras.audioEncodeName);
                return false;
            }

            // The audio source is validated even when recorder audio is disabled, and only 0 and 1
            // pass.
            switch (paras.audioSource)
            {
                case 0:
                    parameters.putInt("AudioSource", 0);
                    break;
                case 1:
                    parameters.putInt("AudioSource", 1);
                    break;
                default:
                    MyLog.e(TAG, "setRecordParams audioSource: " + paras.audioSource + " not support");
                    return false;
            }
            parameters.putInt("AudioSamplingRate", paras.audioSamplingRate);
            // The audio SSRC is always random; there is no caller-supplied value for it.
            parameters.putLong("AudioSsrc", rand_normal.nextInt(Integer.MAX_VALUE));
        }

        // Record mode and output format are copied unchanged; these switches only reject values
        // other than 0, 1 and 2.
        switch (paras.recordMode)
        {
            case 0:
                parameters.putInt("RecordMode", 0);
                break;
            case 1:
                parameters.putInt("RecordMode", 1);
                break;
            case 2:
                parameters.putInt("RecordMode", 2);
                break;
            default:
                MyLog.e(TAG, "setRecordParams recordMode: " + paras.recordMode + " not support");
                return false;
        }

        switch (paras.outputFormat)
        {
            case 0:
                parameters.putInt("OutputFormat", 0);
                break;
            case 1:
                parameters.putInt("OutputFormat", 1);
                break;
            case 2:
                parameters.putInt("OutputFormat", 2);
                break;
            default:
                MyLog.e(TAG, "setRecordParams outputFormat: " + paras.outputFormat + " not support");
                return false;
        }
        parameters.putString("OutputFile", "paras.outputFile");
        parameters.putBoolean("AudioNSStatus", paras.audioNSStatus);
        parameters.putInt("AudioMode", paras.audioMode);

        // -1 keeps the AudioNSPolicy key out of the bundle altogether.
        if (paras.audioNSPolicy != -1)
            parameters.putInt("AudioNSPolicy", paras.audioNSPolicy); //ignore this default value

        parameters.putBoolean("WaterMark", paras.isWaterMark);
        MyLog.i(TAG, "setRecordParams " + paras.toString());

        setRecorderParameters(callType, parameters);
        return true;
    }

    public static boolean startPlayer(int callType)
    {
        MyLog.i(TAG, "[SP_KPI][MediaOperation]startplayer");
        Integer engineId = MediaOperation.convertCallTypeToEngineId(callType);
        mPlayerStartTimeMap.put(engineId, System.currentTimeMillis());
        // Keep-alive is switched on with period 30 before every player start.
        setMediaLinkAlivePeriod(callType, true, 30);
        mPlayerStartTimeMap.put(engineId, System.currentTimeMillis());
        getMediaEngine(callType).startPlayer();

        MyLog.i(TAG, "[SP_KPI][MediaOperation]startplayer,end");
        // Always true; this method does not report failures inside the engine.
        return true;
    }

    public static boolean stopPlayer(int callType)
    {
        MyLog.i(TAG, "stopPlayer: set isPlayerStart as false");

        Integer engineId = MediaOperation.convertCallTypeToEngineId(callType);
        // Same 200 ms guard as stopRecorder, using the player timestamp for this engine id.
        long playerDurationTime = System.currentTimeMillis() -
                NumberUtils.coventLongTolong(mPlayerStartTimeMap.remove(engineId));

        MyLog.i(TAG, "stopPlayer: mPlayerDurationTime = " + playerDurationTime + "ms");

        // avoid starting and stopping the player too fast
        if (playerDurationTime > 0 && playerDurationTime < 200)
        {
            SystemClock.sleep(200);
        }

        getMediaEngine(callType).stopPlayer();

        return true;
    }

    public static boolean setPlayerSurface(int callType, Surface playerView)
    {
        // A null surface returns false without touching the player.
        if (playerView == null)
        {
            MyLog.e(TAG, "setPlayerSurfaceView player is null");
            return false;
        }
        getProxyPlayer(callType).setDisplaySurface(playerView);
        return true;
    }

    public static boolean setRecorderSurface(int callType, Surface recorderView)
    {
        if (recorderView == null)
        {
            MyLog.e(TAG, "setRecorderSurfaceView recorder is null");
            return false;
        }
        getProxyRecorder(callType).setPreviewSurface(recorderView);
        return true;
    }


    public static boolean setPlayerParams(PlayerParams paras, int callType)
    {
        MyLog.i(TAG, "setPlayerParams");
        // The current player is stopped and released before the arguments are checked, so a null
        // paras still leaves it released and returns false.
        getMediaEngine(callType).stopPlayer();
        getMediaEngine(callType).releasePlayer();

        Bundle parameters = new Bundle();
        if (paras == null)
        {
            MyLog.e(TAG, "setPlayerParams paras is null");
            return false;
        }
        MyLog.i(TAG, "@@setPlayerParams:" + paras.toString());
        // Video keys need a decoder name. When player video is disabled, the payload key is
        // omitted and the caller's paras.videoPyloadType is set to -1, which the log below then
        // shows.
        if (paras.videoDecorderName != null)
        {
            if (paras.bDisableMediaPlayerVideo)
            {
                paras.videoPyloadType = -1;
            }
            else
            {
                parameters.putInt("VideoPayloadType", paras.videoPyloadType);
            }
            parameters.putString("VideoDecoderType", paras.videoDecorderName);
            parameters.putInt("VideoSamplingRate", paras.videoSamplingRate);
            // The FIR key is sent only for firStatus 1 and is otherwise absent.
            if (paras.firStatus == 1)
                parameters.putBoolean("FIR_STATUS", true);

            // SSRC strings are added only when present, while RTX time, RTX payload and AVPF are
            // always sent for video.
            if (paras.ssrcNormalRemote != null)
                parameters.putString("ssrc_normal", paras.ssrcNormalRemote);
            if (paras.ssrcRtxRemote != null)
                parameters.putString("ssrc rtx", paras.ssrcRtxRemote);

            parameters.putInt("time_rtx", paras.timeRtxRemote);
            parameters.putInt("videoPayload_rtx", paras.videoPayloadTypeRtx);
            parameters.putInt("AVPF", paras.avpfEnableRemote);
        }
        // Disabled audio mirrors video: the payload key is omitted and the caller's
        // paras.audioPyloadType is set to -1.
        if (paras.audioDecorderName != null)
        {
            if (paras.bDisableMediaPlayerAudio)
            {
                paras.audioPyloadType = -1;
            }
            else
            {
                parameters.putInt("AudioPayloadType", paras.audioPyloadType);
            }
            parameters.putString("AudioDecoderType", paras.audioDecorderName);
            parameters.putInt("AudioSamplingRate", paras.audioSamplingRate);
        }
        else if (paras.videoDecorderName != null)
        {
            // Video without an audio decoder still gets a default audio stream: AMR, payload 114,
            // sampling rate 8000.
            parameters.putInt("AudioPayloadType", DEFAULT_AUDIO_PYLOAD_TYPE);
            parameters.putString("AudioDecoderType", DEFAULT_AUDIO_DECORDER_NAME);
            parameters.putInt("AudioSamplingRate", DEFAULT_AUDIO_SAMPLING_RATE);
        }
        // Priority, stream type, processing and AGC are sent in every case, even when both decoder
        // names are null.
        parameters.putInt("Priority", paras.playPriority);
        MyLog.i(TAG, "set PLAY_PRIORITY as :" + paras.playPriority);
        parameters.putInt("StreamType", paras.streamType);
        parameters.putInt("AudioProcessing", paras.isProcessing);
        parameters.putBoolean("AgcEnabled", paras.isAgcEnabled);
        MyLog.i(TAG, "setPlayerParams " + paras.toString());

        setPlayerParameters(callType, parameters);
        return true;
    }

    public static boolean resetDisplaySurface(int callType, Surface surface)
    {
        MyLog.i(TAG, "------resetDisplaySurface");
        if (surface == null)
        {
            MyLog.i(TAG, "------resetDisplaySurface surface is null");
            return false;
        }

        else
        {
            // A null surface returns false and leaves the current display surface as it is.
            getProxyPlayer(callType).resetDisplaySurface(surface);
            return true;
        }
    }

    public static void stopRendering(int callType)
    {
        MyLog.i(TAG, "------stopRendering");
        getProxyPlayer(callType).stopRendering();
    }

    public static void startRendering(int callType)
    {
        MyLog.i(TAG, "------startRendering");
        getProxyPlayer(callType).startRendering();
    }

    public static void startSamplingVideo(int callType)
    {
        MyLog.i(TAG, "------startSamplingVideo");
        getProxyRecorder(callType).startSamplingVideo();
    }

    public static void stopSamplingVideo(int callType)
    {
        MyLog.i(TAG, "------stopSamplingVideo");
        getProxyRecorder(callType).stopSamplingVideo();
    }

    public static boolean isSupportCryptoSuite(int callType, String cryptoSuite)
    {
        // An empty suite is rejected without asking the engine. Otherwise the suite counts as
        // supported only when the returned bundle is non-null and has CryptoSwitch true.
        if (TextUtils.isEmpty(cryptoSuite))
        {
            return false;
        }

        Bundle bundle = getMediaEngine(callType).requestCryptoInfo(cryptoSuite);
        if (bundle != null)
        {
            boolean isSupportSuite =
                    bundle.getBoolean("CryptoSwitch");
            if (isSupportSuite)
            {
                return true;
            }
        }

        return false;
    }

    public static void setEncryptSwitch(int callType, boolean isEncrypt, int encryptFlag)
    {
        getMediaEngine(callType).setEncryptSwitch(isEncrypt, encryptFlag);
    }

    public static void addCryptoPolicy(int callType, CryptoInfo sendCryptoInfo,
            CryptoInfo rcvCryptoInfo)
    {
        MyLog.i(TAG, "addCryptoPolicy");
        // Send and receive policies are built the same way and differ only in the second flag,
        // true for send and false for receive; a null side is skipped.
        if (sendCryptoInfo != null)
        {
            MyLog.i(TAG, "addCryptoPolicy sendCryptoInfo = " + SecurityUtils.toSafeText(sendCryptoInfo.toString()));
            Bundle sendcipherInfo = new Bundle();
            sendcipherInfo.putString("CryptoSuite",
                    sendCryptoInfo.cryptoSuite);
            sendcipherInfo.putString("CipherKey",
                    sendCryptoInfo.cryptoKey);
            getMediaEngine(callType).addACryptoPolicy(true, true, sendcipherInfo);
        }

        if (rcvCryptoInfo != null)
        {
            MyLog.i(TAG, "addCryptoPolicy rcvCryptoInfo = " + SecurityUtils.toSafeText(rcvCryptoInfo.toString()));
            Bundle rcvcipherInfo = new Bundle();
            rcvcipherInfo.putString("CryptoSuite",
                    rcvCryptoInfo.cryptoSuite);
            rcvcipherInfo.putString("CipherKey",
                    rcvCryptoInfo.cryptoKey);
            getMediaEngine(callType).addACryptoPolicy(true, false, rcvcipherInfo);
        }
    }

    public static String requestCryptoInfo(int callType, String cryptoSuite)
    {
        // Unlike isSupportCryptoSuite, an empty or null suite is passed to the engine. The key is
        // returned only when CryptoSwitch is true; otherwise the result is null.
        Bundle bundle = getMediaEngine(callType).requestCryptoInfo(cryptoSuite);
        if (bundle != null)
        {
            boolean isSupportSuite = bundle.getBoolean("CryptoSwitch");
            if (isSupportSuite)
            {
                String cipherKey = bundle.getString("CipherKey");
                return cipherKey;
            }
        }

        return null;
    }

    public static boolean getSupportH265(int callType)
    {
        MyLog.i(TAG, "getSupportH265 : " + callType);
        // Asks the engine about the video/hevc MIME type with false as the first argument and
        // returns its answer unchanged.
        return getMediaEngine(callType).getCodecCapabilityByFormat(false,
                "video/hevc");
    }

    public static void resetAmba() {
        MyLog.i(TAG, "resetAmba");
        // Always uses call type 3, which maps to engine 0, whatever call is active.
        getMediaEngine(3).resetBodyCamera();
    }
}
