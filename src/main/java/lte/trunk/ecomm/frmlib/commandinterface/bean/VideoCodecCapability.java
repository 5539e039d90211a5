/*
 * Groups the supported codec flags with one parameter object each for H.264 and H.265. The
 * no-argument constructor leaves every field pointing at a fresh default object. The
 * three-argument constructor and the setters store the references handed in, so the caller's
 * objects are shared rather than copied.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 视频编解码能力
 */
public class VideoCodecCapability {

    //支持的视频编解码类型
    private SupportVideoCodec supportVideoCodec = new SupportVideoCodec();

    //H264编解码参数
    private H26XParameter h264Param = new H26XParameter();

    //H265编解码参数
    private H26XParameter h265Param = new H26XParameter();

    public VideoCodecCapability() {
    }

    public VideoCodecCapability(SupportVideoCodec supportVideoCodec, H26XParameter h264Param, H26XParameter h265Param) {
        this.supportVideoCodec = supportVideoCodec;
        this.h264Param = h264Param;
        this.h265Param = h265Param;
    }

    /**
     * Calls toString on each field directly, so a null given to the constructor or a setter makes
     * this throw NullPointerException, unlike VideoDescription, which concatenates its fields and
     * prints null.
     */
    @Override
    public String toString() {
        return "VideoCodecCapability{" +
                "supportVideoCodec=" + supportVideoCodec.toString() +
                ", h264Param=" + h264Param.toString() +
                ", h265Param=" + h265Param.toString() +
                '}';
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
}
