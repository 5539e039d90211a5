/*
 * Wraps a media-service engine to run the audio leg of a call. The constructor picks an engine by
 * call type and takes its recorder and player, createPorts reserves local RTP/RTCP ports, and
 * startMedia configures codec and remote address and starts both directions with the microphone
 * muted. After that, listening and speaking switch which side is muted. The playerMute and
 * recordMute flags hold the mute value last pushed to the player and recorder, so most toggles
 * reach the engine only on change; stopMediaAndReleasePorts and the death handler reset them.
 * Link-down and service-death events are passed to the MediaProxyListener.
 */
package lte.trunk.tapp.video.tbcp;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IProxyMediaEngine;
import lte.trunk.tapp.sdk.media.IProxyPlayer;
import lte.trunk.tapp.sdk.media.IProxyRecorder;
import lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor;
import lte.trunk.tapp.sdk.media.MediaPortsInfo;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.video.service.VideoEngine;

/**
 * SDK的媒体代理类<br>
 * 负责媒体的启动和停止，以及听讲的切换
 */
public class MediaProxy {

    private static final String TAG = "MediaProxyVideo";

    /**
     * 媒体代理
     */
    private MediaServiceProxy mediaServiceProxy = null;

    /** Media引擎代理 */
    private IProxyMediaEngine proxyMediaEngine = null;

    /** 录音代理 */
    private IProxyRecorder proxyRecorder = null;

    /** 播放代理 */
    private IProxyPlayer proxyPlayer = null;

    /** 端口信息 */
    private PocPorts pocPorts = null;

    /**
     * 媒体事件监听
     */
    private MediaProxyListener mediaListener = null;

    /**
     * Last mute value sent to the player; compared before setAudioMute so repeated requests
     * normally do not reach the engine.
     */
    private boolean playerMute = false;

    /**
     * Last mute value sent to the recorder; false until startMedia mutes the microphone.
     */
    private boolean recordMute = false;

    /**
     * Used only to send the listen or speak audio mode together with the caller's audio session
     * id.
     */
    private TAppAudioManager audioManager = null;

    /**
     * Built in the constructor but attached to the engine only when startMedia is asked for link
     * checking.
     */
    private LinkStateChangedAdaptor linkStateAdaptor = null;

    /**
     * 构造函数
     */
    public MediaProxy(Context context, TAppAudioManager tappAudioManager,
            MediaProxyListener listener, int callType) {
        // 创建Media代理
        this.mediaServiceProxy = new MediaServiceProxy(context, null);
        audioManager = tappAudioManager;

        // 创建音频引擎代理，呼叫类型10使用引擎2，其余使用引擎7
        if (callType == 10) {
            // The recorder and player below are taken from whichever engine is chosen here, so
            // every later media call goes to that engine.
            proxyMediaEngine = mediaServiceProxy
                    .getEngineByType(2);
        } else {
            proxyMediaEngine = mediaServiceProxy
                    .getEngineByType(7);
        }

        // 创建录音代理
        proxyRecorder = proxyMediaEngine.getProxyRecorder();

        // 创建放音代理
        proxyPlayer = proxyMediaEngine.getProxyPlayer();

        // The link adaptor reads this field when an event arrives, not a copy taken at
        // construction.
        mediaListener = listener;

        // Only state 0 leads to an action; pause and resume are just logged and any other state
        // value is ignored.
        linkStateAdaptor = new LinkStateChangedAdaptor() {
            @Override
            public void onLinkStateChanged(int linkState, int extra) throws RemoteException {
                MyLog.i(TAG, "onLinkStateChanged called by Media:" + linkState);

                // 0: 链路中断, 210: 暂停, 211: 恢复
                if (linkState == 0) {
                    if (null != mediaListener) {
                        mediaListener.mediaLinkDown();
                    } else {
                        MyLog.i(TAG, "onLinkStateChanged mListener is null");
                    }
                } else if (210 == linkState) {
                    MyLog.i(TAG, "MediaConstants.LINK_STATE_PAUSE");
                } else if (211 == linkState) {
                    MyLog.i(TAG, "MediaConstants.LINK_STATE_RESUME");
                }
            }
        };
    }

    /**
     * 申请Media端口
     */
    public PocPorts createPorts() {
        // Ports are shared: a repeat call returns the same object and bumps its use count instead
        // of asking the engine again, so both callers see the same port numbers.
        if (pocPorts != null) {
            // 有端口，直接返回
            MyLog.i(TAG, "createPorts mPorts is not null.");

            pocPorts.cnt++;

            return pocPorts;
        }

        // Example: rtpMode stays 1 unless compareVersion(400) is not negative and config item
        // T1012 is the string "1"; a null version, an older version or a missing config value all
        // keep 1.
        int rtpMode = 1;

        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();

        if (mEAppVersion == null) {
            MyLog.i(TAG, "Eapp versin is null");
        } else if (mEAppVersion.compareVersion(400) < 0) {
            MyLog.i(TAG, "EApp version < 4.0");
        } else {
            String uriRtpMod = DataManager.getUriFor("cm_tapp_config", "T1012");
            String rtpMod = DataManager.getDefaultManager().getString(uriRtpMod, null);
            // 配置项为1时，使用rtpMode 0
            if ("1".equals(rtpMod)) {
                rtpMode = 0;
            }
        }
        MyLog.i(TAG, "rtpMode:" + rtpMode);
        MediaPortsInfo mediaPorts = proxyMediaEngine.createMediaPorts(rtpMode, 1);

        // On failure pocPorts stays null, so the next call asks the engine again instead of
        // returning a cached object.
        if (mediaPorts == null) {
            // 返回空，申请失败
            MyLog.i(TAG, "createPorts createMediaPorts return null.");
            return null;
        }

        // Media端口信息
        pocPorts = new PocPorts(mediaPorts.audioRtpPort, mediaPorts.audioRtcpPort);

        return pocPorts;
    }

    /**
     * 释放Media端口
     */
    public void releasePorts() {
        // Forgetting the cached object makes the next createPorts request fresh ports from the
        // engine.
        proxyMediaEngine.releaseMediaPorts();
        pocPorts = null;
    }

    /**
     * 配置录音参数<br>
     * 
     * @param callInfo 呼叫信息
     * @return boolean 是否配置成功
     */
    private boolean configureMedia(CallInfo callInfo) {
        // Every false return in this method happens before the recorder, player or engine are
        // given any settings, so a failed configuration leaves the engine as it was; this first
        // check rejects a missing codec or a zero or negative remote port.
        if (callInfo.audioCodec == null || callInfo.remoteAudioRtpPort <= 0
                || callInfo.remoteAudioRtcpPort <= 0) {
            MyLog.e(TAG, "configureMedia audio para error, audioCodec:" + callInfo.audioCodec
                    + " remoteAudioRtpPort:" + Utils.toSafeText("" + callInfo.remoteAudioRtpPort)
                    + " remoteAudioRtcpPort:"
                    + Utils.toSafeText("" + callInfo.remoteAudioRtcpPort));
            return false;
        }

        Bundle bundleRcd = new Bundle();

        int audioRtpPort = callInfo.remoteAudioRtpPort;
        int audioRtcpPort = callInfo.remoteAudioRtcpPort;

        // AMR 编码配置
        if ("AMR".equals(callInfo.audioCodec)) {
            // AMR maps audioModeSet to a bit rate: mode 0 gives 4750 and mode 7 gives 12200; any
            // other mode fails the whole configuration.
            bundleRcd.putInt("AudioEncoder", 1);

            int audioBitRate = 0;
            switch (callInfo.audioModeSet) {
                case 0:
                    audioBitRate = 4750;
                    break;
                case 7:
                    audioBitRate = 12200;
                    break;
                default:
                    MyLog.e(TAG,
                            "configMediaRecord audioModeSet:" + callInfo.audioModeSet
                                    + " unsupport");
                    return false;
            }
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
        } else if ("AMR-WB".equals(callInfo.audioCodec)) {
            // AMR-WB accepts modes 0 to 8, for example mode 2 gives 12650 and mode 8 gives 23850;
            // any other value returns false.
            bundleRcd.putInt("AudioEncoder", 2);

            int audioBitRate = 0;
            switch (callInfo.audioModeSet) {
                case 0:
                    audioBitRate = 6600;
                    break;
                case 1:
                    audioBitRate = 8850;
                    break;
                case 2:
                    audioBitRate = 12650;
                    break;
                case 3:
                    audioBitRate = 14250;
                    break;
                case 4:
                    audioBitRate = 15850;
                    break;
                case 5:
                    audioBitRate = 18250;
                    break;
                case 6:
                    audioBitRate = 19850;
                    break;
                case 7:
                    audioBitRate = 23050;
                    break;
                case 8:
                    audioBitRate = 23850;
                    break;
                default:
                    MyLog.e(TAG,
                            "configMediaRecord audioModeSet:" + callInfo.audioModeSet
                                    + " unsupport");
                    return false;
            }
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
        } else if ("PCMU".equals(callInfo.audioCodec)) {
            // PCMU and PCMA set only the encoder id and no bit rate; codec names are compared
            // case-sensitively, so "amr" falls to the error branch.
            bundleRcd.putInt("AudioEncoder", 12);
        } else if ("PCMA".equals(callInfo.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 11);
        } else {
            MyLog.e(TAG,
                    "configMediaRecord only support AMR/PCMU/PCMA,but now is: "
                            + callInfo.audioCodec);
            return false;
        }

        bundleRcd.putInt("AudioSource", 1);

        // The recording sample rate follows the codec, 16000 for AMR-WB and 8000 otherwise, while
        // the player takes callInfo.audioSampleRate unchanged.
        if ("AMR-WB".equals(callInfo.audioCodec)) {
            bundleRcd.putInt("AudioSamplingRate", 16000);
        } else {
            bundleRcd.putInt("AudioSamplingRate", 8000);
        }

        bundleRcd.putInt("RecordMode", 0);
        bundleRcd.putInt("OutputFormat", 0);
        bundleRcd.putInt("AudioMode", 0);
        bundleRcd.putBoolean("AudioNSStatus", true);
        bundleRcd.putInt("AudioNSPolicy", 1);

        // 播放相关设置
        Bundle bundlePlay = new Bundle();
        // Payload type, decoder name and sample rate are passed to the player as given, without
        // range checks.
        bundlePlay.putInt("AudioPayloadType", callInfo.audioPayLoad);
        bundlePlay.putString("AudioDecoderType", callInfo.audioCodec);
        bundlePlay.putInt("AudioSamplingRate", callInfo.audioSampleRate);
        // Enterprise terminals play on the stream type supplied by TappAbility; other terminals
        // use 0, which the log names as the voice-call stream.
        if(TappAbility.isEnterpriseTerminal()){
            int mPOCStreamTypeTmp = TappAbility.getPOCStreamType();
            MyLog.i(TAG, "configureMedia , mPOCStreamTypeTmp[14:V4,16:V3] = " + mPOCStreamTypeTmp);
            bundlePlay.putInt("StreamType", mPOCStreamTypeTmp);
        } else {
            MyLog.i(TAG, "configureMedia, StreamType:AudioManager.STREAM_VOICE_CALL");
            bundlePlay.putInt("StreamType", 0);
        }

        // 将IP地址字符串转换为对象
        InetAddress netAddr;
        try {
            // getByName accepts a literal address or a host name, and a host name can cause a DNS
            // lookup on the calling thread.
            netAddr = InetAddress.getByName(callInfo.remoteIp);
        } catch (UnknownHostException e) {
            MyLog.e(TAG, "configureMedia: UnknownHostException");
            return false;
        }

        // 设置录音参数
        proxyRecorder.setParameters(bundleRcd);

        // 设置放音参数
        proxyPlayer.setParameters(bundlePlay);

        // 媒体代理打洞
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        // The NAT first-packet and heartbeat flags can only be switched on when
        // compareVersion(300) is positive; a null version is handled like an old one. The first
        // flag comes from VideoEngine and the heartbeat flag from NetworkManager.
        if (eappVersion == null) {
            MyLog.i(TAG, "eappVersion is null !");
            proxyMediaEngine.setNatFirstPacketSendFlag(false);
            proxyMediaEngine.setNatHeartBeatFlag(false);
        } else if (eappVersion.compareVersion(300) <= 0) {
            MyLog.i(TAG, "eappVersion <= 3.0 !");
            proxyMediaEngine.setNatFirstPacketSendFlag(false);
            proxyMediaEngine.setNatHeartBeatFlag(false);
        } else {
            MyLog.i(TAG, "eappVersion > 3.0 !");
            proxyMediaEngine.setNatFirstPacketSendFlag(VideoEngine.getInstance().isNat());
            proxyMediaEngine.setNatHeartBeatFlag(NetworkManager.isNAT());
        }

        // 设置接收方远端信息
        proxyMediaEngine.setRemoteIp(netAddr);
        MyLog.i(TAG,
                "configureMedia, audioRtpPort:" + Utils.toSafeText("" + audioRtpPort)
                        + " audioRtcpPort:"
                        + Utils.toSafeText("" + audioRtcpPort));
        // The first two port arguments are -1, so only the audio RTP/RTCP pair is given a value.
        proxyMediaEngine.setRemotePorts(-1, -1, audioRtpPort, audioRtcpPort);

        return true;
    }

    /**
     * 启动Media音视频传输<br>
     * 
     * @param callInfo 会话参数
     * @param isSpeakerMute true扬声器静音，false扬声器不静音
     * @param isLinkCheck 是否启动链路检测
     */
    public void startMedia(CallInfo callInfo, boolean isSpeakerMute, boolean isLinkCheck) {
        // If configuration fails the method returns without starting anything and without changing
        // either mute flag.
        MyLog.i(TAG, "startMedia, isSpeakerMute:" + isSpeakerMute);

        // 配置媒体参数
        if (!configureMedia(callInfo)) {
            MyLog.e(TAG, "startMedia configureMedia fail!");
            return;
        }

        // 关闭麦克
        if (!recordMute) {
            recordMute = true;
            proxyRecorder.setMute(true);
        }

        // 扬声器静音
        if (isSpeakerMute) {
            playerMute = true;
            proxyPlayer.setAudioMute(true);
        }

        // 设置AudioMode
        proxyRecorder.setAudioMode(0);

        // 设置是否需要检测链路，abnormalDetectDuration异常检测时长,rtpAndRtcpAbnormalDetectDuration rtp和rtcp异常检测时长
        if (isLinkCheck) {
            // The first period is config item T1700 (default 20) and the second is fixed at 15;
            // without link checking the adaptor is detached by passing null.
            proxyMediaEngine.setLinkStateChangedListener(linkStateAdaptor);
            proxyMediaEngine.setLinkAlivePeriodWithFlags(true, getAbnormalDetectDuration(), 15L);
        } else {
            proxyMediaEngine.setLinkStateChangedListener(null);
        }
        // The SSRC from callInfo.audioBdcp is set before the recorder and player start.
        proxyMediaEngine.setAudioSsrc(callInfo.audioBdcp);

        // 启动Recorder
        proxyMediaEngine.startRecorder();

        // 启动Player
        proxyMediaEngine.startPlayer();

    }

    /**
     * 停止Media音视频传输<br>
     * 
     */
    public void stopMediaAndReleasePorts() {
        // 停止Media
        proxyMediaEngine.stop();

        // 释放Media引擎
        proxyMediaEngine.release();
        // 置空
        pocPorts = null;

        // 清空标志
        playerMute = false;
        // The flags go back to their initial false values, so the next startMedia mutes the
        // microphone again.
        recordMute = false;

        MyLog.i(TAG, "stopMediaAndReleasePorts: mMediaEngine.release");
    }

    /**
     * 听讲时开启放音<br>
     * 
     */
    public void listening(int audioSid) {
        // Sends audio mode 13 for the session, unmutes the player only if it was muted and keeps
        // the microphone muted.
        MyLog.i(TAG, "listening mPlayerMute:" + playerMute + " mRcdMute:" + recordMute
                + " audioSid:" + audioSid);

        // 切换模式，发送放音模式消息
        audioManager.setAudioMode(audioSid, 13);

        // 如果放音已静音，则打开放音
        if (playerMute) {
            playerMute = false;
            proxyPlayer.setAudioMute(false);
        }

        // 关闭麦克
        if (!recordMute) {
            recordMute = true;
            proxyRecorder.setMute(true);
        }

        // 取消强行放音
        if (!TappAbility.isEnterpriseTerminal()) {
            // Force play is turned off on every non-enterprise terminal, whether or not speaking
            // turned it on.
            Bundle bundlePlayer = new Bundle();
            bundlePlayer.putBoolean("AudioForcePlay", false);
            proxyPlayer.setParameters(bundlePlayer);
        }
    }

    /**
     * Works like the one-argument form except for the player: isSpeakerMute true mutes it and
     * sends the call even if the player is already muted, while false unmutes it only if it was
     * muted.
     */
    public void listening(int audioSid, boolean isSpeakerMute) {
        MyLog.i(TAG, "listening mPlayerMute:" + playerMute + " mRcdMute:" + recordMute
                + " audioSid:" + audioSid + " isSpeakerMute:" + isSpeakerMute);

        // 切换模式，发送放音模式消息
        audioManager.setAudioMode(audioSid, 13);

        // 按扬声器静音标志打开或关闭放音
        if (playerMute && !isSpeakerMute) {
            // Example: playerMute true with isSpeakerMute false unmutes the player; playerMute
            // false with isSpeakerMute false sends nothing.
            playerMute = false;
            proxyPlayer.setAudioMute(false);
        } else if (isSpeakerMute) {
            playerMute = true;
            proxyPlayer.setAudioMute(true);
        }

        // 关闭麦克
        if (!recordMute) {
            recordMute = true;
            proxyRecorder.setMute(true);
        }

        // 取消强行放音
        if (!TappAbility.isEnterpriseTerminal()) {
            Bundle bundlePlayer = new Bundle();
            bundlePlayer.putBoolean("AudioForcePlay", false);
            proxyPlayer.setParameters(bundlePlayer);
        }
    }

    /**
     * 通话时开启放音和录音<br>
     * 
     * @param ssrc 本端SSRC
     * @param audioSid 声音ID
     * @return boolean 是否打开了麦克
     */
    public boolean speaking(long ssrc, int audioSid) {
        // Returns true only when this call itself unmuted the microphone; a second call while
        // already unmuted returns false and sends no new SSRC.
        MyLog.i(TAG, "speaking mPlayerMute:" + playerMute + " mRcdMute:" + recordMute + " ssrc:"
                + Utils.toSafeText("" + ssrc) + " audioSid:" + audioSid);

        // 切换模式，发送说话模式消息
        audioManager.setAudioMode(audioSid, 14);

        // 关闭放音
        if (!playerMute) {
            playerMute = true;
            proxyPlayer.setAudioMute(true);
        }

        // 打开麦克
        if (recordMute) {
            recordMute = false;

            // The unmute goes through setParameters with the SSRC and Mute false in one bundle
            // rather than setMute, so the local SSRC is applied when talking starts.
            Bundle bundleRcd = new Bundle();
            bundleRcd.putLong("AudioSsrc", ssrc);
            bundleRcd.putBoolean("Mute", false);
            proxyRecorder.setParameters(bundleRcd);

            // Force play is switched on here and switched off again by either listening method on
            // non-enterprise terminals.
            if (isForcePlayEnabled()) {
                Bundle bundlePlayer = new Bundle();
                bundlePlayer.putBoolean("AudioForcePlay", true);
                proxyPlayer.setParameters(bundlePlayer);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭放音和录音<br>
     */
    public void setMute() {
        // Mutes both directions, sending each call only when its flag says that side is not muted
        // yet; unlike listening and speaking, no audio mode is sent.
        MyLog.i(TAG, "setMute mPlayerMute:" + playerMute + " mRcdMute:" + recordMute);

        // 如果正在放音，则进行静音处理
        if (!playerMute) {
            playerMute = true;
            proxyPlayer.setAudioMute(true);
        }

        // 如果开麦，则闭麦
        if (!recordMute) {
            recordMute = true;
            proxyRecorder.setMute(true);
        }
    }

    public void setPlayerMute(boolean isMute) {
        // The player call is made only when the requested value differs from the flag.
        if (playerMute != isMute) {
            playerMute = isMute;
            proxyPlayer.setAudioMute(playerMute);
        }
    }

    /**
     * 当前Media proxy是否已准备好<br>
     * 
     * @return true Media服务已连接，false 未连接
     */
    public boolean isReady() {
        // Shows only whether the service is connected, not whether ports exist or media has
        // started.
        return mediaServiceProxy.isConnected();
    }

    /**
     * 对对端发出的语音进行播放或者静音处理
     * 
     * @param isDisturb true或false
     */
    public void discardAudio(boolean isDisturb) {
        MyLog.i(TAG, "start to disturbVoice,isDisturb:" + isDisturb);
        // The call goes to the recorder proxy and leaves both mute flags unchanged.
        proxyRecorder.discardAudio(isDisturb);
    }

    /**
     * 设置Media的工作模式
     * 
     * @param workMode 工作模式
     */
    public void setWorkMode(int workMode) {
        MyLog.i(TAG, "set workMode = " + workMode);
        // The value is passed to the engine unchanged.
        proxyMediaEngine.setWorkMode(workMode);
    }

    /**
     * 获取是否使用强行放音<br>
     * 
     * @return boolean 是否强行放音
     */
    private boolean isForcePlayEnabled() {
        // True for every non-enterprise terminal, and for enterprise terminals of any model other
        // than the one compared here.
        return !TappAbility.isEnterpriseTerminal() || !DeviceInfo.MODEL.equals("PTE300");
    }

    /**
     * 从DC中获取媒体检测配置项
     *
     * @return int 媒体检测的时间配置
     */
    private int getAbnormalDetectDuration() {
        // Reads config item T1700 as an int, falling back to 20 when it is missing.
        String uriDetectDuration = DataManager.getUriFor("cm_tapp_config", "T1700");
        int detectDuration = DataManager.getDefaultManager().getInt(uriDetectDuration, 20);
        MyLog.i(TAG, "getRtpAndRtcpAbnormalDetectDuration:" + detectDuration);
        return detectDuration;
    }

    /**
     * 媒体服务死亡监听<br>
     *
     */
    private class MediaServiceDeathRecipient implements IDeathRecipient {

        /**
         * Resetting the flags and the cached ports means that a later createPorts asks for new
         * ports and a later startMedia mutes the microphone again.
         */
        @Override
        public void onDeath() {
            playerMute = false;
            recordMute = false;
            pocPorts = null;

            if (null != mediaListener) {
                mediaListener.mediaServiceDie();
            } else {
                MyLog.i(TAG, "onDeath mListener is null");
            }
        }

    };

    /**
     * 设置是否闭麦
     *
     * @param isMute 是否闭麦
     */
    public void setRecordMute(boolean isMute) {
        MyLog.i(TAG, " setRecordMute mRcdMute " + recordMute + "  isMute = " + isMute);
        // The call is skipped when the recorder proxy is null or the flag already matches; this
        // path can unmute without setting an SSRC.
        if (null != proxyRecorder && recordMute != isMute) {
            recordMute = isMute;

            proxyRecorder.setMute(recordMute);
        }
    }

    /**
     * 端口信息
     *
     */
    public final class PocPorts {
        public int rtpPort = 0;

        public int rtcpPort = 0;

        /**
         * Counts the createPorts calls sharing this object and starts at 1.
         */
        public int cnt = 0;

        public PocPorts(int audioRtpPort, int audioRtcpPort) {
            this.rtpPort = audioRtpPort;
            this.rtcpPort = audioRtcpPort;
            this.cnt = 1;
        }

        @Override
        public String toString() {
            // The ports are passed through Utils.toSafeText before output, as in the class's logs;
            // cnt is left out.
            StringBuffer str = new StringBuffer();

            str.append("rtpPort:");
            str.append(Utils.toSafeText("" + rtpPort));
            str.append(", rtcpPort:");
            str.append(Utils.toSafeText("" + rtcpPort));

            return str.toString();
        }

    }
}
