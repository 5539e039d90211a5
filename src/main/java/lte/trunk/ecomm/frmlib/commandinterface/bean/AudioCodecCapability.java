/*
 * Pairs the set of supported audio codecs with the AMR parameters. Both default to fresh
 * default-valued objects, or are supplied by the caller through the two-argument constructor or
 * the setters.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 音频编码能力
 * <p>
 */
public class AudioCodecCapability {
    // 支持的音频编码，目前只支持AMR
    private SupportAudioCodec supportAudioCodec = new SupportAudioCodec();
    // AMR音频编码参数
    private AmrPara amrParam = new AmrPara();

    public AudioCodecCapability() {
    }

    /**
     * Stores the given references as they are; later changes to those objects show through this
     * one.
     */
    public AudioCodecCapability(SupportAudioCodec supportAudioCodec, AmrPara amrParam) {
        this.supportAudioCodec = supportAudioCodec;
        this.amrParam = amrParam;
    }

    /**
     * Calls toString() on both fields explicitly, so a null field passed in here throws
     * NullPointerException.
     */
    @Override public String toString() {
        return "AudioCodecCapability{" + "supportAudioCodec=" + supportAudioCodec.toString()
                + ", amrParam=" + amrParam.toString() + '}';
    }

    public SupportAudioCodec getSupportAudioCodec() {
        return supportAudioCodec;
    }

    public void setSupportAudioCodec(SupportAudioCodec supportAudioCodec) {
        this.supportAudioCodec = supportAudioCodec;
    }

    public AmrPara getAmrParam() {
        return amrParam;
    }

    public void setAmrParam(AmrPara amrParam) {
        this.amrParam = amrParam;
    }
}
