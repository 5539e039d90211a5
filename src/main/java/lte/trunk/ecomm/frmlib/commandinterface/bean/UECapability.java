/*
 * Records five independent yes/no capability flags as plain fields, each with a getter and setter.
 * Every flag starts false and nothing links one flag to another, so callers set each one
 * separately; toString prints all five by field name.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class UECapability {

    // 是否支持NAS层视频，true 视频能力，false 非视频能力
    private boolean isNasVideo = false;

    // 是否支持AMROverPDCP
    private boolean isAmrOverPdcp = false;

    // 是否支持Pdcp层头压缩
    private boolean isPdcpHeadCompress = false;

    // 是否支持半双工呼叫
    private boolean isHalfDuplexCall = false;

    // 是否支持端到端加密
    private boolean isE2EEncrypty = false;


    /**
     * Accessors drop the field's is prefix, so the bean property reads as nasVideo through
     * isNasVideo and setNasVideo, not isIsNasVideo.
     */
    public boolean isNasVideo() {
        return isNasVideo;
    }

    public void setNasVideo(boolean nasVideo) {
        isNasVideo = nasVideo;
    }

    public boolean isAmrOverPdcp() {
        return isAmrOverPdcp;
    }

    public void setAmrOverPdcp(boolean amrOverPdcp) {
        isAmrOverPdcp = amrOverPdcp;
    }

    public boolean isPdcpHeadCompress() {
        return isPdcpHeadCompress;
    }

    public void setPdcpHeadCompress(boolean pdcpHeadCompress) {
        isPdcpHeadCompress = pdcpHeadCompress;
    }

    public boolean isHalfDuplexCall() {
        return isHalfDuplexCall;
    }

    public void setHalfDuplexCall(boolean halfDuplexCall) {
        isHalfDuplexCall = halfDuplexCall;
    }

    public boolean isE2EEncrypty() {
        return isE2EEncrypty;
    }

    public void setE2EEncrypty(boolean e2EEncrypty) {
        isE2EEncrypty = e2EEncrypty;
    }

    /**
     * Output uses the raw field names with their is prefix, which differ from the property names
     * that the getters imply.
     */
    @Override
    public String toString() {
        return "UECapability{" +
                "isNasVideo=" + isNasVideo +
                ", isAmrOverPdcp=" + isAmrOverPdcp +
                ", isPdcpHeadCompress=" + isPdcpHeadCompress +
                ", isHalfDuplexCall=" + isHalfDuplexCall +
                ", isE2EEncrypty=" + isE2EEncrypty +
                '}';
    }
}
