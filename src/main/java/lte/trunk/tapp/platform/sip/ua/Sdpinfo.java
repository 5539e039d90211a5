/*
 * Holds the SDP values a call uses: audio and video ports, payload types, sample rates, remote
 * address, stream directions, congestion-control settings and encryption suites. Most of these are
 * public mutable fields, and two package-private flags are reached through accessors. toString
 * builds a one-line dump for logs and passes the ports and the address through Utils.toSafeText.
 */
package lte.trunk.tapp.platform.sip.ua;

import lte.trunk.tapp.platform.sip.codecs.Codecs;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * 业务使用的SDP信息
 */
public class Sdpinfo
{
    // 语音内容
    public Codecs.Map c;

    /** 语音端口 */
    public int audioPort = -1;

    /** 语音载荷(负载类型) */
    public int audioPayLoad = 0;

    /** 语音采样率 */
    public int audioSampleRate = 0;

    /**
     * Starts at -1, as the ports do, and keeps that value until a caller sets it.
     */
    public int modeSet = -1;

    /**
     * Starts at -1 like audioPort, so a video port that was never set stays negative.
     */
    public int videoPort = -1;

    public int videoPayLoad = 0;

    /**
     * Null until set; toString prints it as "null".
     */
    public String videoCodec = null;

    public int videoSampleRate = 0;

    /** 语音远端IP地址或域名 */
    public String address = null;

    /** 语音加密标志位 */
    public long audioBdcp = -1;

    /** 视频加密标志位 */
    public long videoBdcp = -1;

    /** 视频扩展fmtp */
    public String fmtpVideo = null;

    /** 带宽信息 */
    public String bandWidth = null;

    /** 视频拥塞控制中的FIR信息 */
    public int firStatus = -1;

    /** 视频拥塞控制中的RTCP AVPF信息 */
    public int avpfEnableRemote = -1;

    /** 视频拥塞控制中的RTX负载类型 */
    public int videoPayLoadRtx = 103;

    /** 视频拥塞控制中的普通媒体SSRC */
    public String ssrcNormalRemote = null;

    /** 视频拥塞控制中的重传媒体SSRC */
    public String ssrcRtxRemote = null;

    /** 视频拥塞控制中的无丢包时间 */
    public int timeRtxRemote = 1000;

    /** 视频呼叫时媒体流的方向 */
    public String videodirection = "";

    /** 音频呼叫时媒体流的方向 */
    public String audiodirection = "";

    /** 是否包含了视觉共享的SDP信息，0：否，1：是；默认为0 */
    private int hasApplicationInfo = 0;

    /** 当带有视觉共享的INVITE呼叫消息到达时，让用户选择是否要被抢占，1：抢占成功，0：抢占失败；默认为0 */
    private int hasGrabSuccess = 0;

    /** 加密呼叫标记 */
    public int isEncryptCall = 0;

    /** 本地加密套件 */
    public String localCryptoSuite = "";

    /** 远程加密套件 */
    public String remoteCryptoSuite = "";

    /** 本地音频加密信息 */
    public String localAudioCryptoInfo = "";

    /** 本地视频加密信息 */
    public String localVideoCryptoInfo = "";

    /** 远程音频加密信息 */
    public String remoteAudioCryptoInfo = "";

    /** 远程视频加密信息 */
    public String remoteVideoCryptoInfo = "";

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // c must be non-null here; with a null map, c.toString() throws NullPointerException and
        // no dump is produced.
        buffer.append(c.toString());
        // Each port is turned into a string with "" + and masked before it is appended.
        buffer.append(", audioPort:" + Utils.toSafeText("" + audioPort));
        buffer.append(", audioPayLoad:" + audioPayLoad);
        buffer.append(", audioSampleRate:" + audioSampleRate);
        buffer.append(", modeSet:" + modeSet);
        buffer.append(", videoPort:" + Utils.toSafeText("" + videoPort));
        buffer.append(", videoPayLoad:" + videoPayLoad);
        buffer.append(", videoCodec:" + videoCodec);
        buffer.append(", videoSampleRate:" + videoSampleRate);
        buffer.append(", address:" + Utils.toSafeText(address));
        buffer.append(", audioBdcp:" + audioBdcp);
        buffer.append(", videoBdcp:" + videoBdcp);
        // bandWidth and the crypto suite and crypto info fields are left out of this output.
        buffer.append(", fmtpVideo:" + fmtpVideo);
        buffer.append(", firStatus:" + firStatus);
        buffer.append(", AVPFEnableRemote:" + avpfEnableRemote);
        buffer.append(", videoPayLoad_rtx:" + videoPayLoadRtx);
        buffer.append(", " + "ssrcNormalRemote:" + ssrcNormalRemote + ", ssrcRtxRemote:"
                + ssrcRtxRemote);
        buffer.append(", timeRtxRemote:" + timeRtxRemote);
        buffer.append(", videodirection:" + videodirection);
        buffer.append(", audiodirection:" + audiodirection);
        // The two private flags are read from the fields directly, not through their accessors.
        buffer.append(", hasApplicationInfo:" + hasApplicationInfo);
        buffer.append(", hasGrabSuccess:" + hasGrabSuccess);
        buffer.append(", isEncryptCall:" + isEncryptCall);
        return buffer.toString();

    }

    /**
     * @return the hasApplicationInfo
     */
    public int getHasApplicationInfo()
    {
        return hasApplicationInfo;
    }

    /**
     * @param hasApplicationInfo
     *            the hasApplicationInfo to set
     */
    void setHasApplicationInfo(int hasApplicationInfo)
    {
        // The getter is public but this setter is package-private, so only code in this package
        // can change the flag.
        this.hasApplicationInfo = hasApplicationInfo;
    }

    /**
     * @return the hasGrabSuccess
     */
    int getHasGrabSuccess()
    {
        // Both the getter and the setter of hasGrabSuccess are package-private.
        return hasGrabSuccess;
    }

    /**
     * @param hasGrabSuccess
     *            the hasGrabSuccess to set
     */
    void setHasGrabSuccess(int hasGrabSuccess)
    {
        this.hasGrabSuccess = hasGrabSuccess;
    }
}
