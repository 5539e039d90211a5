/*
 * Holds five independent flags, one per video codec the peer side may support (H.263, H.264,
 * H.265, MPEG-4 and VP8), each read and written through its own getter and setter, with toString
 * listing all five.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 对端视频编解码支持的类型
 */
public class SupportVideoCodec {

    /**
     * Every flag starts false, so a new instance reports no codec support; the flags are not
     * exclusive, and any mix may be true at once.
     */
    private boolean h263 = false;
    private boolean h264 = false;
    private boolean h265 = false;
    private boolean mpeg4 = false;
    private boolean vp8 = false;


    @Override
    public String toString() {
        return "SupportVideoCodec{" +
                "h263=" + h263 +
                ", h264=" + h264 +
                ", h265=" + h265 +
                ", mpeg4=" + mpeg4 +
                ", vp8=" + vp8 +
                '}';
    }

    public boolean isH263() {
        return h263;
    }

    public void setH263(boolean h263) {
        this.h263 = h263;
    }

    public boolean isH264() {
        return h264;
    }

    public void setH264(boolean h264) {
        this.h264 = h264;
    }

    public boolean isH265() {
        return h265;
    }

    public void setH265(boolean h265) {
        this.h265 = h265;
    }

    public boolean isMpeg4() {
        return mpeg4;
    }

    public void setMpeg4(boolean mpeg4) {
        this.mpeg4 = mpeg4;
    }

    public boolean isVp8() {
        return vp8;
    }

    public void setVp8(boolean vp8) {
        this.vp8 = vp8;
    }
}
