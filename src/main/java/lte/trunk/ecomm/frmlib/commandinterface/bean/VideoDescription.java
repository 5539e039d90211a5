/*
 * Describes the receiving end of one video RTP stream: an address and port, the supported codec
 * flags, per-codec parameters and several stream attributes. Each field is set through a
 * constructor or setter with no check of range or format. Unset values keep defaults: empty
 * strings for the address and private field, -1 for port and BDCP, and fresh codec objects.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.common.utils.SecurityUtils;

/**
 * 视频相关描述信息
 */
public class VideoDescription {

    /*
     * 视频RTP接收端IP地址，默认值为空字符串。
     */
    private String ip = "";

    /*
     * 视频RTP接收端Port编号，默认值为-1。
     */
    private int port = -1;

    // 支持的视频编解码类型
    private SupportVideoCodec supportVideoCodec = new SupportVideoCodec();

    // H264编解码参数
    private H26XParameter h264Param = new H26XParameter();

    // H265编解码参数
    private H26XParameter h265Param = new H26XParameter();

    // 视频采样率
    private int videoSampleRate;

    // FIR的标识，默认为0
    private int firStatus;

    // 私有字段
    private String tdPrivate = "";

    // 视频BDCP，默认值为-1
    private long videoBdcp = -1;

    // RTP负载类型
    private int videoPayLoad;

    /**
     * Keeps every declared default; sample rate, FIR status and payload type have no initializer
     * and so start at 0, while port and BDCP start at -1.
     */
    public VideoDescription() {

    }

    /**
     * Sets only the address and port; the codec fields keep their fresh default objects and the
     * remaining numbers their defaults.
     */
    public VideoDescription(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Stores the given codec objects by reference without null checks; sample rate, FIR status,
     * payload type and BDCP are not covered here and need their setters.
     */
    public VideoDescription(String ip, int port, SupportVideoCodec supportVideoCodec,
                            H26XParameter h264Param, H26XParameter h265Param, String tdPrivate) {
        this.ip = ip;
        this.port = port;
        this.supportVideoCodec = supportVideoCodec;
        this.h264Param = h264Param;
        this.h265Param = h265Param;
        this.tdPrivate = tdPrivate;
    }

    /**
     * Only ip and port pass through SecurityUtils.toSafeText, with port first made a String by
     * concatenating an empty string, so -1 goes in as "-1"; every other field, tdPrivate included,
     * prints unchanged and nested objects use their own toString.
     */
    @Override
    public String toString() {
        return "VideoDescription{" +
                "ip='" + SecurityUtils.toSafeText(ip) + '\'' +
                ", port=" + SecurityUtils.toSafeText(port + "") +
                ", supportVideoCodec=" + supportVideoCodec +
                ", h264Param=" + h264Param +
                ", h265Param=" + h265Param +
                ", tdPrivate='" + tdPrivate + '\'' +
                ", videoPayLoad=" + videoPayLoad +
                ", videoSampleRate=" + videoSampleRate +
                ", firStatus=" + firStatus +
                ", videoBdcp=" + videoBdcp +
                '}';
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public SupportVideoCodec getSupportVideoCodec() {
        return supportVideoCodec;
    }

    public void setSupportVideoCodec(SupportVideoCodec supportVideoCodec) {
        this.supportVideoCodec = supportVideoCodec;
    }

    public H26XParameter getH264Param() {
        return h264Param;
    }

    public void setH264Param(H26XParameter h264Param) {
        this.h264Param = h264Param;
    }

    public H26XParameter getH265Param() {
        return h265Param;
    }

    public void setH265Param(H26XParameter h265Param) {
        this.h265Param = h265Param;
    }

    public int getVideoPayLoad() {
        return videoPayLoad;
    }

    public void setVideoPayLoad(int videoPayLoad) {
        this.videoPayLoad = videoPayLoad;
    }

    public int getVideoSampleRate() {
        return videoSampleRate;
    }

    public void setVideoSampleRate(int videoSampleRate) {
        this.videoSampleRate = videoSampleRate;
    }

    public int getFirStatus() {
        return firStatus;
    }

    public void setFirStatus(int firStatus) {
        this.firStatus = firStatus;
    }

    public String getTdPrivate() {
        return tdPrivate;
    }

    public void setTdPrivate(String tdPrivate) {
        this.tdPrivate = tdPrivate;
    }

    public long getVideoBdcp() {
        return videoBdcp;
    }

    public void setVideoBdcp(long videoBdcp) {
        this.videoBdcp = videoBdcp;
    }
}
