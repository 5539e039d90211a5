/*
 * Holds the AMR audio codec options as independent boolean flags with fixed defaults: rate1220,
 * byte-aligned payload format and pTime20 start true, everything else starts false. It is a plain
 * mutable bean. Each setter changes one flag only and never clears a related one, so the object
 * can hold combinations the field comments treat as alternatives.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * AMR音频编码参数
 * <p>
 */
public class AmrPara {
    /**
     * The two rate flags are independent, so both, one or neither can be set.
     */
    private boolean rate475 = false; // 475
    private boolean rate1220 = true; // 1220
    /**
     * These two payload-format flags are not kept exclusive. For example,
     * setPayloadFormatSaveBandwidth(true) on a default object leaves payloadFormatByteAlignment
     * true as well.
     */
    private boolean payloadFormatByteAlignment = true; // 字节对齐
    private boolean payloadFormatSaveBandwidth = false; // 非字节对齐，省带宽
    private boolean supportAmrOverPdcp = false; // 不支持AMR over PDCP SDU，默认
    /**
     * Only pTime20 is on by default. Turning on another packet time through its setter leaves
     * pTime20 set unless it is cleared separately.
     */
    private boolean pTime20 = true; // 目前默认仅支持20ms
    private boolean pTime40 = false; // 目前默认仅支持20ms
    private boolean pTime60 = false; // 目前默认仅支持20ms
    private boolean pTime80 = false; // 目前默认仅支持20ms

    /**
     * Prints every flag by field name, so a new field must be added here too to show up in logs.
     */
    @Override public String toString() {
        return "AmrPara{" + "rate475=" + rate475 + ", rate1220=" + rate1220
                + ", payloadFormatByteAlignment=" + payloadFormatByteAlignment
                + ", payloadFormatSaveBandwidth=" + payloadFormatSaveBandwidth
                + ", supportAmrOverPdcp=" + supportAmrOverPdcp + ", pTime20=" + pTime20 + ", pTime40="
                + pTime40 + ", pTime60=" + pTime60 + ", pTime80=" + pTime80 + '}';
    }

    public boolean isRate475() {
        return rate475;
    }

    public void setRate475(boolean rate475) {
        this.rate475 = rate475;
    }

    public boolean isRate1220() {
        return rate1220;
    }

    public void setRate1220(boolean rate1220) {
        this.rate1220 = rate1220;
    }

    public boolean isPayloadFormatByteAlignment() {
        return payloadFormatByteAlignment;
    }

    public void setPayloadFormatByteAlignment(boolean payloadFormatByteAlignment) {
        this.payloadFormatByteAlignment = payloadFormatByteAlignment;
    }

    public boolean isPayloadFormatSaveBandwidth() {
        return payloadFormatSaveBandwidth;
    }

    public void setPayloadFormatSaveBandwidth(boolean payloadFormatSaveBandwidth) {
        this.payloadFormatSaveBandwidth = payloadFormatSaveBandwidth;
    }

    public boolean isSupportAmrOverPdcp() {
        return supportAmrOverPdcp;
    }

    public void setSupportAmrOverPdcp(boolean supportAmrOverPdcp) {
        this.supportAmrOverPdcp = supportAmrOverPdcp;
    }

    public boolean ispTime20() {
        return pTime20;
    }

    public void setpTime20(boolean pTime20) {
        this.pTime20 = pTime20;
    }

    public boolean ispTime40() {
        return pTime40;
    }

    public void setpTime40(boolean pTime40) {
        this.pTime40 = pTime40;
    }

    public boolean ispTime60() {
        return pTime60;
    }

    public void setpTime60(boolean pTime60) {
        this.pTime60 = pTime60;
    }

    public boolean ispTime80() {
        return pTime80;
    }

    public void setpTime80(boolean pTime80) {
        this.pTime80 = pTime80;
    }
}
