/*
 * Turns negotiated call-session parameters into media engine settings and plays or stops ring
 * tones. For private calls, configMediaPara first pushes NAT flags and SSRCs to the engine chosen
 * by call type. It then builds recorder and player parameter objects through configMediaRecord and
 * configMediaPlayer, and finally sets the remote IP and ports. configMediaForGroupCall builds
 * recorder and player Bundles from the uplink or downlink parameters, can wait for a
 * caller-supplied thread, and then applies those Bundles, the SSRC and NAT settings and the remote
 * address. playOutgoingRing either rings through a player configured from the session's SDP data,
 * tracked by isSdpRingGoing, or falls back to the audio manager. Both setters must run before the
 * ring and configuration methods, which dereference those fields without null checks.
 */
package lte.trunk.ecomm.callservice.logic.mediaoperation;

import android.os.Bundle;
import android.text.TextUtils;

import java.security.SecureRandom;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.params.PlayerParams;
import lte.trunk.ecomm.callservice.logic.mediaoperation.params.RecordParams;
import lte.trunk.ecomm.callservice.logic.utils.ContainerUtils;
import lte.trunk.ecomm.callservice.logic.utils.MediaConvertor;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.NumberUtils;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.VideoParamConvertUtils;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class ConfigMediaEngine
{
    private static final int OPEN_RTX = 1;
    private static final int CLOSE_RTX = 0;
    /**
     * Sent as the "ssrc rtx" value, in decimal string form, when a group video call does not use
     * RTX.
     */
    private static final int DEFAULT_SSRC_RTX = 0;
    private static final int VIDEO_SRRC_INVALID = -1;
    
    private static final String TAG = "ConfigMediaEngine";
    
    /**
     * Plays and stops the local incoming and outgoing rings; it stays null until
     * setTAppAudioManager is called.
     */
    private TAppAudioManager mTAppAudioManager = null;
    
    /*
     * 各分辨率视频码率的配置项uri
     */
    private final String uriQCIFBitRate = DataManager.getUriFor("cm_tapp_config", "T1330");
    
    /**
     * getVideoBitRate reads each URI as a value in kbit/s and falls back to its per-resolution
     * default when nothing is stored.
     */
    private final String uriCIFBitRate = DataManager.getUriFor("cm_tapp_config", "T1331");
    
    private final String uriD1BitRate = DataManager.getUriFor("cm_tapp_config", "T1332");
    
    private final String uri720PBitRate = DataManager.getUriFor("cm_tapp_config", "T1333");
    
    private final String uri1080PBitRate = DataManager.getUriFor("cm_tapp_config", "T1334");
    
    /**
     * Shared generator for the group-call audio and video SSRCs drawn in configMediaForGroupCall.
     */
    SecureRandom rand_normal = new SecureRandom();
    
    /**
     * Set only when playOutgoingRing actually starts the SDP ring player and cleared by
     * stopOutgoingRing, so it decides which of the two ring paths gets stopped.
     */
    private boolean isSdpRingGoing = false;
    
    /**
     * Receives recorder and player listener registrations once parameters are stored; it must be
     * set before any configuration that needs a recorder or player.
     */
    private MediaCallBackManager mCallBackManager = null;
    
    public void setTAppAudioManager(TAppAudioManager audioManager)
    {
        this.mTAppAudioManager = audioManager;
    }
    
    public void setMediaCallBackManager(MediaCallBackManager mediaCallBackManager)
    {
        this.mCallBackManager = mediaCallBackManager;
    }
    
    public MediaCallBackManager getMediaCallBackManager()
    {
        return mCallBackManager;
    }
    
    /*
     * 用于配置所有呼叫的参数
     */
    public boolean configMediaPara(PrivateCallSession callInfo, boolean isRing)
    {
        // The steps run in a fixed order: engine parameters (NAT flags and SSRCs), then recorder,
        // then player, then remote address. A recorder or player failure returns false before the
        // remote address is set, but the earlier steps stay applied.
        MyLog.i(TAG, "configMediaPara isRing: " + isRing + ", [callInfo: " + callInfo +"]");
        
            Bundle bundle = new Bundle();
            int callType = callInfo.getCallType();
            VersionUtil.ProductVersion eappVersion = EnableManager.getInstance().getEAppVersion();
            // A null version and a version at or below 300 both turn off both NAT flags. Above 300
            // the first-packet flag is on, and the heartbeat follows NetworkManager.isNAT(),
            // except for call type 10, where it is always off.
            if (eappVersion == null)
            {
                MyLog.i(TAG, "eappVersion is null !");
                bundle.putBoolean("NatFirstPacketSendFlag", false);
                bundle.putBoolean("NatHeartBeatFlag", false);
            }
            else if (eappVersion.compareVersion(300) <= 0)
            {
                MyLog.i(TAG, "eappVersion <= 3.0 !");
                bundle.putBoolean("NatFirstPacketSendFlag", false);
                bundle.putBoolean("NatHeartBeatFlag", false);
            }
            else
            {
                MyLog.i(TAG, "eappVersion > 3.0 !");
                bundle.putBoolean("NatFirstPacketSendFlag", true);
                if(callType == 10){
                	bundle.putBoolean("NatHeartBeatFlag", false);
                }else{
                	bundle.putBoolean("NatHeartBeatFlag", NetworkManager.isNAT());
                }
                
            }
            
            // A new generator is created per call, and it supplies the private-call SSRCs only.
            SecureRandom rand = new SecureRandom();
            
            // 配置视频ssrc
            if (callInfo.getVideoParam().getVideoBdcp() == -1)
            {
                // Any value other than -1 is used directly. With -1, the local SSRC is tried next,
                // and a random value in [0, Integer.MAX_VALUE) is used only if that is also -1.
                // For example, if the BDCP value is -1 and the local SSRC is 5000, then 5000 is
                // sent.
                int tmpVideoSsrc = callInfo.getVideoParam().getLocalSsrc();
                
                // 如果ssrc无效，这里使用新的随机值
                if (tmpVideoSsrc == -1)
                {
                    tmpVideoSsrc = (int)(rand.nextInt(Integer.MAX_VALUE));
                    MyLog.i(TAG, "configMediaPara, use new random ssrc:" + tmpVideoSsrc);
                }
                
                bundle.putLong("VideoSsrc", tmpVideoSsrc);
            }
            else
            {
                bundle.putLong("VideoSsrc", callInfo.getVideoParam().getVideoBdcp());
            }
            
            // 配置音频ssrc，无效时使用随机数
            if (callInfo.getAudioParam().getAudioBdcp() == -1)
            {
                // Unlike video, audio has no local-SSRC fallback, so a -1 value goes straight to a
                // random number.
                bundle.putLong("AudioSsrc", (int)(rand.nextInt(Integer.MAX_VALUE)));
            }
            else
            {
                bundle.putLong("AudioSsrc", callInfo.getAudioParam().getAudioBdcp());
            }
            
            // 设置ssrc到媒体引擎
            MediaOperation.getMediaEngine(callType).setParameters(bundle);
            
            MyLog.i(TAG, "configMediaPara, isRing:" + isRing + ", type:" + callType);
            
            // 根据呼叫类型判断配置录像参数
            boolean isNeedRecorder = isNeedRecorder(callType, isRing);
            boolean isNeedPlayer = false;
            if (isNeedRecorder)
            {
                MyLog.i(TAG, "configMediaPara sid: configMediaRecord");
                if (!configMediaRecord(callInfo))
                {
                    MyLog.e(TAG, "configMediaPara configMediaRecord fail");
                    return false;
                }
            }
            
            // 根据呼叫类型判断配置播放器参数
            isNeedPlayer = isNeedPlayer(callType, isRing);
            if (isNeedPlayer)
            {
                MyLog.i(TAG, "configMediaPara sid:  configMediaPlayer");
                if (!configMediaPlayer(callInfo, isRing))
                {
                    MyLog.e(TAG, "configMediaPara configMediaPlayer fail");
                   
                    return false;
                }
            }
            MyLog.i(TAG, "configMediaPara success isNeedRecorder=" + isNeedRecorder + "  isNeedPlayer" + isNeedPlayer);
            
            // Ports pass through NumberUtils.coventToMediaPort before reaching the engine. The
            // audio IP is preferred, and the video IP is used when the audio IP is null or empty.
            int videoRtpPort = NumberUtils.coventToMediaPort(callInfo.getVideoParam().getRemoteIpParam().getRtpPort());
            int videoRtcpPort = NumberUtils.coventToMediaPort(callInfo.getVideoParam().getRemoteIpParam().getRtcpPort());
            int audioRtpPort = NumberUtils.coventToMediaPort(callInfo.getAudioParam().getRemoteIpParam().getRtpPort());
            int audioRtcpPort = NumberUtils.coventToMediaPort(callInfo.getAudioParam().getRemoteIpParam().getRtcpPort());
            
            String remoteIp = callInfo.getAudioParam().getRemoteIpParam().getIP();
            if (TextUtils.isEmpty(remoteIp))
            {
                remoteIp = callInfo.getVideoParam().getRemoteIpParam().getIP();
            }
            
            MediaOperation.getMediaEngine(callType).setRemoteIp(remoteIp);
            MediaOperation.getMediaEngine(callType).setRemotePorts(videoRtpPort,
                    videoRtcpPort,
                    audioRtpPort,
                    audioRtcpPort);

        return true;
    }
    
    /**
     * Rings never record. Types 3 and 11 record without a player, type 2 plays without a recorder,
     * and types 1, 4, 9 and 10 do both.
     */
    private boolean isNeedRecorder(int videoType, boolean isRing)
    {
        
        // 铃音不需要录音
        if (isRing)
        {
            return false;
        }
        
        // 以下呼叫类型需要录音
        return ((1 == videoType)
                || (3 == videoType)
                || (10 == videoType)
                || (4 == videoType) 
                || (9 == videoType) 
                || (11 == videoType));
    }
    
    /**
     * Every ring needs a player whatever the call type, which is how playOutgoingRing gets its
     * remote ring player.
     */
    private boolean isNeedPlayer(int videoType, boolean isRing)
    {
        // 铃音需要播放器
        if (isRing)
        {
            return true;
        }
        
        // 以下呼叫类型需要播放器
        return ((1 == videoType) || (2 == videoType)
                || (10 == videoType) 
                || (4 == videoType)
                || (9 == videoType));
    }
    
    /*
     * configMediaRecord
     */
    private boolean configMediaRecord(PrivateCallSession callInfo)
    {
        // Fills a RecordParams and stores it per call type. The video part is filled only when the
        // codec mode is not -1 and the remote video RTP port is positive. The audio part is filled
        // only when the audio codec mode is positive. It returns false only for an unsupported
        // audio codec or AMR mode, and in that case nothing reaches MediaOperation.
        RecordParams rcdParas = new RecordParams();
        
        // 配置视频参数
        if ((callInfo.getVideoParam() != null) 
                && (-1 != callInfo.getVideoParam().getCodecMode())
                && (callInfo.getVideoParam().getRemoteIpParam().getRtpPort() > 0))
        {
            // Codec mode 1003 selects the H265 name, frame rate and resolution fields; every other
            // mode is treated as H264.
            String encodeName;
            if (callInfo.getVideoParam().getCodecMode() == 1003)
            {
                encodeName = "H265";
            }
            else
            {
                encodeName = "H264";
            }

            int frameRate;
            if (callInfo.getVideoParam().getCodecMode() == 1003)
            {
                frameRate = callInfo.getVideoParam().getH265FrameRate();
            }
            else
            {
                frameRate = callInfo.getVideoParam().getH264FrameRate();
            }
            rcdParas.videoEncodeName = encodeName;
            rcdParas.videoframeRate = VideoParamConvertUtils.convertToMediaFrameRateByFlag(frameRate);

            int VideoPIX;
            if (callInfo.getVideoParam().getCodecMode() == 1003)
            {
                VideoPIX = callInfo.getVideoParam().getH265ResolutionRatio();
            }
            else
            {
                VideoPIX = callInfo.getVideoParam().getH264ResolutionRatio();
            }
            // The resolution flag becomes a name such as "720P". The configured kbit/s value is
            // then scaled to bit/s, so the 720P default of 2000 becomes 2,000,000.
            rcdParas.videoBitRate = getVideoBitRate(VideoParamConvertUtils.convertToMediaResolutionByFlag(VideoPIX)) * 1000;

            rcdParas.videoPayloadType = callInfo.getVideoParam().getVideoPayLoad();
            
            VideoParam videoParam = callInfo.getVideoParam();
            // 配置ssrc_local
            rcdParas.ssrcNormalLocal = videoParam.getLocalSsrc();
            // 如果远端支持AVPF，而且本地为RTX模式，则使用RTX模式录音
            if ((videoParam.getRemoteAvpfCapability() != 0)
                    && (videoParam.getLocalAvpfCapability() == 2))
            {
                rcdParas.avpfEnableLocal = VideoComConstants.AVPF_ENABLE;
                rcdParas.timeRtxLocal = videoParam.getRtxTimeUs();
                rcdParas.videoPayloadTypeRtx = videoParam.getLocalRtxPt();
                rcdParas.ssrcRtxLocal = videoParam.getLocalRtxSsrc();
            }
        }
        
        // 配置录音参数
        if ((callInfo.getAudioParam() != null) 
                && (callInfo.getAudioParam().getCodecMode() > 0))
        {
            // 录音只支持AMR
            int audioCodec = callInfo.getAudioParam().getCodecMode();
            MyLog.i(TAG, "configMediaRecord audioCodec: " + audioCodec);
            // Mode 1001 maps to "AMR" and 1003 to "AMR-WB"; any other positive mode aborts the
            // whole configuration.
            if (audioCodec == 1001)
            {
                rcdParas.audioEncodeName = "AMR";
            }
            else if (audioCodec == 1003)
            {
                rcdParas.audioEncodeName = "AMR-WB";
            }
            else
            {
                return false;
            }
            rcdParas.audioSource = 1;
            rcdParas.audioSamplingRate = callInfo.getAudioParam().getAudioSampleRate();
            
            // 只有AMR才需要设置音频码率
            if(audioCodec == 1001){
                // Only AMR gets a bit rate. Mode code 2001 maps to 4750 and 2002 to 12200, and any
                // other code fails. AMR-WB keeps the RecordParams default bit rate.
                int audioModeSet = callInfo.getAudioParam().getBitRate();
                switch (audioModeSet)
                {
                    case 2001:
                        rcdParas.audioBitRate = 4750;
                        break;
                    
                    case 2002:
                        rcdParas.audioBitRate = 12200;
                        break;
                    
                    default:
                        MyLog.e(TAG, "configMediaRecord audioModeSet:" + audioModeSet + " unsupport");
                        return false;
                }
            }
        }
        
        // Camera type 5 selects record mode 2, and every other type selects mode 0.
        int cameraType = getCameraTypeByCallSession(callInfo);
        MyLog.i(TAG, "configMediaRecord cameraType: " + cameraType);
        
        // 根据摄像头类型设置录制模式
        if (cameraType == 5)
        {
            rcdParas.recordMode = 2;
        }
        else
        {
            rcdParas.recordMode = 0;
        }
        
        rcdParas.outputFormat = 0;
        rcdParas.outputFile = null;
        // Noise suppression is on with policy 2 for call types 1, 4 and 10, and off with policy -1
        // for the rest.
        int callType = callInfo.getCallType();
        // 降噪配置
        if ((callType == 4) 
            || (callType == 1) 
            || (callType == 10)) {
            rcdParas.audioNSStatus = true;
            rcdParas.audioNSPolicy = 2;   
        } else {
            rcdParas.audioNSStatus = false;
            rcdParas.audioNSPolicy = -1;
        }
        
        // A watermark is used only for call type 3 when the version from VersionUtil is 400 or
        // higher. This check reads a different version source than the NAT check in
        // configMediaPara.
        if (callType == 3)
        {
            VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
            if(mEAppVersion == null) {
                MyLog.i(TAG, "eappversin is null");
                rcdParas.isWaterMark = false;
            } else {
                if (mEAppVersion.compareVersion(400) < 0) {
                    MyLog.i(TAG, "EApp version < 4.0");
                    rcdParas.isWaterMark = false;
                } else {
                    MyLog.i(TAG, "EApp version >= 4.0");
                    rcdParas.isWaterMark = true;
                }
            } 
        } else {
            rcdParas.isWaterMark = false;
        }
        
        // 根据呼叫类型设置录音模式
        if ((callType == 1) 
                || (callType == 4)) {
            rcdParas.audioMode = 3;
        } else {
            rcdParas.audioMode = 0;
        }
        // Parameters are stored before the recorder listener is registered for the same call type.
        MediaOperation.setRecordParams(callType, rcdParas);
        mCallBackManager.setRecorderListener(callType);
        return true;
    }
    
    /*
     * configMediaPlayer
     */
    private boolean configMediaPlayer(PrivateCallSession callInfo, boolean isRing)
    {
        // Mirrors configMediaRecord for playback. The video part has the same codec and port
        // conditions, but the RTX rule is reversed: the local AVPF capability must be non-zero and
        // the remote one must equal 2.
        PlayerParams playParas = new PlayerParams();
        int callType = callInfo.getCallType();
        
        // 配置视频参数
        if ((callInfo.getVideoParam() != null)
                && (-1 != callInfo.getVideoParam().getCodecMode())
                && (callInfo.getVideoParam().getRemoteIpParam().getRtpPort() > 0))
        {
            if (callInfo.getVideoParam().getCodecMode() == 1003)
            {
                playParas.videoDecorderName = "H265";
            }
            else
            {
                playParas.videoDecorderName = "H264";
            }

            playParas.videoPyloadType = callInfo.getVideoParam().getVideoPayLoad();
            playParas.videoSamplingRate = callInfo.getVideoParam().getVideoSampleRate();
            playParas.firStatus = callInfo.getVideoParam().getFirStatus();
            VideoParam videoParam = callInfo.getVideoParam();
            // 如果本地支持AVPF，且远端为RTX模式时，开启RTX
            if ((videoParam.getLocalAvpfCapability() != 0)
                    && (videoParam.getRemoteAvpfCapability() == 2))
            {
                playParas.avpfEnableRemote = 1;
                
                // H264 takes the remote RTX payload type and SSRC. H265 uses a fixed payload type
                // of 105 and the H265-specific SSRC. Either SSRC is passed as a decimal string.
                if (playParas.videoDecorderName.equals("H264"))
                {
                    playParas.videoPayloadTypeRtx = videoParam.getRemoteRtxPt();
                    playParas.ssrcRtxRemote = Integer.toString(videoParam.getRemoteRtxSsrc());
                    MyLog.i(TAG, "using h264 para");
                }
                else {
                    playParas.videoPayloadTypeRtx = 105;
                    playParas.ssrcRtxRemote = Integer.toString(videoParam.getRemoteRtxH265Ssrc());
                    MyLog.i(TAG, "using h265 para");
                }
                playParas.timeRtxRemote = videoParam.getRtxTimeUs();
            }
        }
        
        // 配置音频参数
        if ((callInfo.getAudioParam() != null)
                && (callInfo.getAudioParam().getRemoteIpParam().getRtpPort() > 0))
        {
            playParas.audioPyloadType = callInfo.getAudioParam().getAudioPayLoad();
            
            int audioCodec = callInfo.getAudioParam().getCodecMode();
            
            if (audioCodec == 1001)
            {
                playParas.audioDecorderName = "AMR";
            }
            else if (audioCodec == 1003)
            {
                playParas.audioDecorderName = "AMR-WB";
            }
            else
            {
                return false;
            }
            playParas.audioSamplingRate = callInfo.getAudioParam().getAudioSampleRate();
        }
        else {
            setInvalidAudioPara(playParas);
        }
        
        // Types 1 and 4 use stream 0, type 10 uses the POC stream reported by Ability, and all
        // others use stream 3.
        if ((callType == 1) || (callType == 4))
        {
            playParas.streamType = 0;
        }
        else if (callType == 10)
        {
            playParas.streamType = Ability.getPOCStreamType();
        }
        else
        {
            playParas.streamType = 3;
        }
        //处理方式为默认
        if (callType == 1) {
            playParas.isProcessing = 0;
        //处理方式为处理数据后下发
        } else if (callType == 2) {
            playParas.isProcessing = 17;
        }
        // isProcessing is set only for types 1 (0) and 2 (17), so other types keep the
        // PlayerParams default. AGC is enabled only for non-ring type 4 calls on a terminal that
        // is not a TD terminal.
        if (!isRing)
        {
            if ((callType == 4) 
                    && (!DeviceInfo.isTDTerminal()))
            {
                playParas.isAgcEnabled = true;
            }
        }
        //配置播放优先级
        if (!isRing && (callType == 1 || callType == 4)) {
            //音视频通信设置实时优先
            MyLog.i(TAG, "VideoCall or AudioCall, set  PLAY_PRIORITY_REALTIME_FIRST");
            playParas.playPriority = 0;
        } else if (!isRing && callType == 3) {
            //视频监控设置为流畅优先
            MyLog.i(TAG, "VideoMonintor, set PLAY_PRIORITY_FLUENCY_FIRST");
            playParas.playPriority = 1;
        }
        
        // Rings, and call types other than 1, 3 and 4, keep the default play priority. The
        // parameters are stored before the player listener is registered.
        MediaOperation.setPlayerParams(playParas, callType);
        mCallBackManager.setPlayerListener(callType);
        MyLog.i(TAG, "playParas : " + playParas.toString());
        return true;
    }
    
    /**
     * Defaults used when the session has no usable remote audio port: payload type 114, AMR, and
     * 8000 Hz.
     */
    void setInvalidAudioPara(PlayerParams playParas)
    {
        // 如果无音频参数，则使用默认参数配置播放器
        playParas.audioPyloadType = 114;
        playParas.audioDecorderName = "AMR";
        playParas.audioSamplingRate = 8000;
    }
    
    /**
     * Maps a resolution name to its config URI and default, and returns the stored kbit/s value or
     * that default. For example, "CIF" with nothing stored returns 420. A null or unrecognised
     * name returns -1 without reading the store.
     */
    private int getVideoBitRate(String format)
    {
        if (format == null)
        {
            MyLog.e(TAG, "getVideoBitRate input format is null");
            return -1;
        }
        
        int defaultValue = -1;
        
        String uriTemp = null;
        
        if ("1080P".equals(format))
        {
            uriTemp = uri1080PBitRate;
            defaultValue = 4000;
        }
        else if ("720P".equals(format))
        {
            uriTemp = uri720PBitRate;
            defaultValue = 2000;
        }
        else if ("D1".equals(format))
        {
            uriTemp = uriD1BitRate;
            defaultValue = 1000;
        }
        else if ("CIF".equals(format))
        {
            uriTemp = uriCIFBitRate;
            defaultValue = 420;
        }
        else if ("QCIF".equals(format))
        {
            uriTemp = uriQCIFBitRate;
            defaultValue = 300;
        }
        else
        {
            MyLog.e(TAG, "getVideoBitRate unknown format:" + format);
            return -1;
        }
        
        int value = DataManager.getDefaultManager().getInt(uriTemp, defaultValue);
        MyLog.i(TAG, "getVideoBitRate format:" + format + " value:" + value + "kbit/s");
        return value;
    }
    
    /**
     * Any running outgoing ring is stopped first, so only one of the two ring paths is active at a
     * time. callInfo must be non-null, because it is used before the null checks on its audio
     * data.
     */
    public void playOutgoingRing(PrivateCallSession callInfo, int conflictResult, int audioId)
    {
        // 先停止铃音
        stopOutgoingRing(callInfo.getCallType());
        
        AudioParam audioParam = callInfo.getAudioParam();
        
        // 未协商音视频通道时，避免空指针异常
        if (audioParam == null)
        {
            MyLog.e(TAG, "playOutgoingRing error: audioParam is null");
            return;
        }
        
        IpParam remoteIpParam = audioParam.getRemoteIpParam();
        if (remoteIpParam == null)
        {
            MyLog.e(TAG, "playOutgoingRing error: remoteIpParam is null");
            return;
        }
        
        int audioCodec = audioParam.getCodecMode();
        String remoteIp = remoteIpParam.getIP();
        int remoteAudioRtpPort = remoteIpParam.getRtpPort();
        // 如果音频协商成功，则播放远程铃声
        if ((-1 != audioCodec) && (remoteIp != null) && (remoteAudioRtpPort > 0))
        {
            MyLog.i(TAG, "playOutgoingRing sdp");
            if (configMediaPara(callInfo, true))
            {
                if (conflictResult == 2)
                {
                    // 优先播放等待接听声
                    MediaOperation.startPlayer(callInfo.getCallType());
                    isSdpRingGoing = true;
                }
                else
                {
                    MyLog.i(TAG, "mExistCall is null, will not playOutgoingRing");
                }
            }
        }
        else
        {
            MyLog.i(TAG, "playOutgoingRing mediaplayer");
            mTAppAudioManager.playOutgoingRing(audioId);
        }
    }
    
    /**
     * While the flag is false, the local ring is stopped through the audio manager. Otherwise the
     * per-type ring player is stopped and the flag is cleared.
     */
    private void stopOutgoingRing(int callType)
    {
        if (!isSdpRingGoing)
        {
            mTAppAudioManager.stopOutgoingRing();
        }
        else // 如果已经在播放sdp制定铃音，则停止之
        {
            MyLog.i(TAG, "stopOutgoingRing: stopOutgoingRing sdp");
            MediaOperation.stopRingPlayer(callType);
            isSdpRingGoing = false;
        }
    }
    
    /**
     * Direction 1 means an outgoing ring and 0 means an incoming one; any other value is only
     * logged.
     */
    public void stopRing(int direction, int callType)
    {
        MyLog.i(TAG, "stopRingAndShake, the direction is " + direction);
        
        if (direction == 1)
        {
            stopOutgoingRing(callType);
        }
        else if (direction == 0)
        {
            stopIncomingRing();
        }
        else
        {
            MyLog.e(TAG, "direction error!");
        }
    }
    
    /**
     * Incoming rings always go through the audio manager and never touch isSdpRingGoing.
     */
    public void stopIncomingRing()
    {
        mTAppAudioManager.stopIncomingRing();
        MyLog.i(TAG, "stopIncomingRing");
    }
    
    public void playIncomingRing(int mAudioSid)
    {
        mTAppAudioManager.playIncomingRing(mAudioSid);
        MyLog.i(TAG, "playIncomingRing");
    }
    
    /** 配置呼叫相关的编解码等参数 */
    public boolean configMediaForGroupCall(int callType, boolean isMultiCast, GroupCallSession session,
            boolean isNatHeartBeat, boolean isNatFirstPacket, Thread waitingThread)
    {
        // Multicast reads the downlink parameters, and the rest read the uplink ones. audioParam
        // and its remote IpParam must be non-null, because both are dereferenced here without a
        // check.
        AudioParam audioParam = isMultiCast ? session.getDownAudioParam() : session.getAudioParam();
        VideoParam videoParam = isMultiCast ? session.getDownVideoParam() : session.getVideoParam();
        int audioRtpPort = audioParam.getRemoteIpParam().getRtpPort();
        int audioRtcpPort = audioParam.getRemoteIpParam().getRtcpPort();
        
        MyLog.i(TAG, "configMediaForGroupCall: session: audioCodec = " + audioParam.getCodecMode()
                + "; remoteAudioRtpPort = " + SecurityUtils.toSafeText("" + audioRtpPort)
                + "; remoteAudioRtcpPort = " + SecurityUtils.toSafeText("" + audioRtcpPort));
        
        Bundle bundlePlay;
        Bundle bundleRcd;
        
        // Missing audio ports are tolerated only for call types 18 and 12. These get a player with
        // default audio (payload 126, AMR, 8000 Hz), an empty recorder bundle, and audio ports of
        // -1. Every other type fails.
        if (audioRtpPort <= 0 || audioRtcpPort <= 0)
        {
            // 仅视频的呼叫音频端口为空，设置音频参数默认值
            if (callType == 18
                    || callType == 12)
            {
                MyLog.i(TAG, "configMediaForGroupCall, audioRtpPort is null for video only");
                audioRtpPort = -1;
                audioRtcpPort = -1;
                bundlePlay = new Bundle();
                bundleRcd = new Bundle();
                
                bundlePlay.putInt("AudioPayloadType", 126);
                bundlePlay.putString("AudioDecoderType", "AMR");
                bundlePlay.putInt("AudioSamplingRate", 8000);
                
            }
            else
            {
                MyLog.e(TAG, "configMediaForGroupCall audio para error, fail");
                return false;
            }
        }
        else
        {
            int audioEncoder = -1;
            
            // Codec 1001 maps to encoder 1 and 1003 to encoder 2, and any other codec fails. The
            // recorder samples at 16000 Hz for 1003 and 8000 Hz otherwise, while the player is
            // always set to 8000 Hz.
            if (1001 == audioParam.getCodecMode())
            {
                audioEncoder = 1;
            }
            else if (1003 == audioParam.getCodecMode())
            {
                audioEncoder = 2;
            }
            else
            {
                MyLog.e(TAG,
                        "configMediaRecord only support AMR_WB/AMR_NB/PCMU/PCMA,but now is: "
                                + audioParam.getCodecMode());
                return false;
            }
            
            // MediaConvertor returns -1 for an unknown codec and bit-rate pair, which aborts the
            // configuration before anything is applied.
            int audioBitRate = MediaConvertor.getAudioRealBitRate(audioParam.getCodecMode(),
                    audioParam.getBitRate());
            if (audioBitRate == -1)
            {
                MyLog.e(TAG, "configMediaRecord bitRate code:" + audioParam.getBitRate()
                        + " unsupport");
                return false;
            }
            
            bundleRcd = new Bundle();
            bundleRcd.putInt("AudioEncoder", audioEncoder);
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
            bundleRcd.putInt("AudioSource", 1);
            bundleRcd.putInt("AudioSamplingRate",
                    (1003 == audioParam.getCodecMode()) ? 16000
                            : 8000);
            bundleRcd.putInt("RecordMode", 0);
            bundleRcd.putInt("OutputFormat", 0);
            bundleRcd.putInt("AudioMode", 0);
            bundleRcd.putBoolean("AudioNSStatus", true);
            bundleRcd.putInt("AudioNSPolicy", 1);
            bundleRcd.putLong("AudioSsrc", (rand_normal.nextInt(Integer.MAX_VALUE)));
            
            // The default payload type is 126. Type 9 on a TD network uses 114 when the server
            // version is empty or parses below 511. Both bundles get the same value, so the
            // recorder and player agree.
            int recorerAndPlayerPt = 126;
            
            // 根据网络和服务器版本动态设置播放和录音的pt值
            if (callType == 9)
            {
                String mdcVersion = EnableManager.getInstance().getServerVersion();

                if (EnableManager.getInstance().isTDNetWork() && (TextUtils.isEmpty(mdcVersion) || EnableManager.getInstance().parseMdcVersion(mdcVersion) < 511))
                {
                    recorerAndPlayerPt = 114;
                }
                
            }

            MyLog.i(TAG, "configMediaForGroupCall, audio pt=" + recorerAndPlayerPt);
            
            bundleRcd.putInt("AudioPayloadType", recorerAndPlayerPt);
            
            bundlePlay = new Bundle();
            bundlePlay.putInt("AudioPayloadType", recorerAndPlayerPt);
            bundlePlay.putString("AudioDecoderType",
                    MediaConvertor.getAudioDecoderTypeStr(audioParam.getCodecMode()));
            bundlePlay.putInt("AudioSamplingRate", 8000);
            
            // TD terminals play on the POC stream type, and other terminals use stream 0.
            int audioStreamType = DeviceInfo.isTDTerminal() ? Ability.getPOCStreamType() : 0;
            bundlePlay.putInt("StreamType", audioStreamType);
            MyLog.i(TAG, "configMediaForGroupCall, AUDIO_STREAM_TYPE=" + audioStreamType);
        }
        
        // These -1 values remain when no video plane is configured. A videoSSrc of -1 later makes
        // the engine SSRC fall back to the BDCP value or a random draw.
        int videoSSrc = -1;
        int videoRtpPort = -1;
        int videoRtcpPort = -1;
        // 仅以下呼叫类型且有视频参数时，设置视频平面的参数
        if ((callType == 9
                || callType == 18
                || callType == 12)
                && (videoParam != null && videoParam.getRemoteIpParam() != null))
        {
            videoRtpPort = videoParam.getRemoteIpParam().getRtpPort();
            videoRtcpPort = videoParam.getRemoteIpParam().getRtcpPort();
            
            // 配置视频参数
            int VideoPIX = videoParam.getH264ResolutionRatio();
            int videoBitRate = getVideoBitRate(VideoParamConvertUtils.convertToMediaResolutionByFlag(VideoPIX)) * 1000;
            
            bundleRcd.putInt("VideoEncoder", 2);
            
            bundleRcd.putInt("VideoFrameRate", 25);
            bundleRcd.putInt("VideoEncodingBitRate", videoBitRate);
            bundleRcd.putInt("RecordMode", 0);
            bundleRcd.putInt("OutputFormat", 0);
            
            boolean supportRtx = false;
            // RTX can apply only with a container and when either the session's own call type is 9
            // or the passed callType is 18. It also needs the ContainerUtils switch to be on and
            // the miss-packet indicate to hold a value.
            Container container = session.getContainer();
            if (container != null
                    && ((session.getCallType() == 9)
                    || (callType == 18)))
            {
                supportRtx = ContainerUtils.isVideoRTXEnable() && container.callReUploadMissPacketIndicate.hasValue();
                
                MyLog.i(TAG, "configMediaForGroupCall supportRtx = " + supportRtx + ", missPacketIndicate = " +
                        container.callReUploadMissPacketIndicate);
            }

            // The payload types are fixed at 98 and 103 for RTX. Without RTX, the RTX time is 1000
            // and the RTX SSRC is "0".
            bundleRcd.putInt("VideoPayloadType", 98);
            bundleRcd.putInt("videoPayload_rtx", 103);
            bundleRcd.putInt("time_rtx", supportRtx ? container.callReUploadMissPacketIndicate.getRtxTime() : 1000);
            bundleRcd.putString("ssrc rtx", supportRtx ? String.valueOf(container.callReUploadMissPacketIndicate.getsSrcDes()) : String.valueOf(DEFAULT_SSRC_RTX));
            // 如果支持RTX，从MissPacketIndicate中取SRRC
            // 否则，生成新的随机数
            if (supportRtx)
            {
                // With RTX, the video SSRC comes from the indicate's source SSRC; otherwise it is
                // a fresh random value. Either way it is reused for the engine's VideoSsrc below.
                videoSSrc = container.callReUploadMissPacketIndicate.getsSrcRes();
            }
            else
            {
                videoSSrc = rand_normal.nextInt(Integer.MAX_VALUE);
            }
            bundleRcd.putLong("VideoSsrc", videoSSrc);
            
            bundleRcd.putInt("AVPF", supportRtx ? 1 : 0);
            
            // 配置视频播放器参数
            bundlePlay.putBoolean("FIR_STATUS", false);
            // The player side is fixed to H264 with payload type 98 and a 90000 Hz clock, with FIR
            // off and priority 1.
            bundlePlay.putInt("VideoPayloadType", 98);
            bundlePlay.putString("VideoDecoderType", "H264");
            bundlePlay.putInt("VideoSamplingRate", 90000);
            
            bundlePlay.putInt("Priority", 1);
        }
        
        // The audio IP is preferred, and the video IP is used when the audio IP is null or empty
        // and video parameters exist.
        String remoteIp = audioParam.getRemoteIpParam().getIP();
        
        if (videoParam != null && TextUtils.isEmpty(remoteIp))
        {
            remoteIp = videoParam.getRemoteIpParam().getIP();
        }

        // 等待传入的线程执行结束
        if (waitingThread != null) {
            // Nothing reaches MediaOperation until the given thread finishes. An interrupt is only
            // printed, and configuration continues.
            try {
                waitingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 配置录音参数
        MediaOperation.setRecorderParameters(callType, bundleRcd);
        
        // 配置播放器参数
        MediaOperation.setPlayerParameters(callType, bundlePlay);
        
        // Call type 5 gets no player listener, and this path registers no recorder listener at
        // all.
        if (callType != 5)
        {
            mCallBackManager.setPlayerListener(callType);
        }
        
        SecureRandom rand = new SecureRandom();
        
        // 配置ssrc
        IProxyMediaEngine engine = MediaOperation.getMediaEngine(callType);
        Bundle bdl = new Bundle();
        
        // The video SSRC chosen for the video plane wins. Failing that, a BDCP value other than -1
        // is used, and failing that, a random value.
        if (videoSSrc != -1)
        {
            bdl.putLong("VideoSsrc", videoSSrc);
        }
        else
        {
            bdl.putLong("VideoSsrc",
                    (videoParam != null && videoParam.getVideoBdcp() != -1) ? videoParam.getVideoBdcp()
                            : (int)(rand.nextInt(Integer.MAX_VALUE)));
        }
        
        // This audio SSRC comes from its own draw or the BDCP value, separate from the AudioSsrc
        // already placed in the recorder bundle.
        bdl.putLong("AudioSsrc",
                (-1 == audioParam.getAudioBdcp()) ? (int)(rand.nextInt(Integer.MAX_VALUE)) : audioParam.getAudioBdcp());
        
        bdl.putBoolean("NatHeartBeatFlag", isNatHeartBeat);
        bdl.putBoolean("NatFirstPacketSendFlag", isNatFirstPacket);
        
        // The NAT flags come from the caller here, unlike configMediaPara, which derives them from
        // the version. The result of setRemoteAddress becomes this method's return value, and
        // video ports stay -1 when no video plane was configured.
        engine.setParameters(bdl);

        // 设置远端地址信息
        return MediaOperation.setRemoteAddress(callType,
                isMultiCast,
                remoteIp,
                videoRtpPort,
                videoRtcpPort,
                audioRtpPort,
                audioRtcpPort);
    }


    /**
     * Requires the session's container and its ambaCameraIndication to be non-null.
     */
    private int getCameraTypeByCallSession(PrivateCallSession callInfo)
    {
        return callInfo.getContainer().ambaCameraIndication.getAmbaCameraType();
    }
}
