/*
 * Packs the flags of an AmrPara bean into one int and unpacks them again, with one fixed
 * single-bit mask per flag. toBit starts from zero and ORs in the mask of each true flag through
 * BitUtils.setBit. fromBit builds a new bean and sets each flag from BitUtils.isBitSet on the same
 * mask, so the two methods mirror each other for the nine mapped bits.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;

public class AmrParaConvert {
    
    /**
     * Packetization-time masks use the low four bits, and the payload-format and PDCP masks follow
     * at 16, 32 and 64. The value 128 is not mapped, so fromBit ignores it and toBit never sets
     * it.
     */
    private static int BIT_PTIME_20 = 1;
    
    private static int BIT_PTIME_40 = 2;
    
    private static int BIT_PTIME_60 = 4;
    
    private static int BIT_PTIME_80 = 8;
    
    private static int BIT_PAYLOAD_FORMAT_BYTE_ALIGNMENT = 16;
    
    private static int BIT_PAYLOAD_FORMAT_SAVE_BANDWIDTH = 32;
    
    private static int BIT_SUPPORT_AMR_OVER_PDCP = 64;
    
    private static int BIT_RATE_475 = 256;
    
    private static int BIT_RATE_122 = 512;
    
    public static int toBit(AmrPara amrPara) {
        // Each test only adds bits, so the order of the checks does not change the result. For
        // example, rate 12.2 plus 20 ms ptime gives 512 | 1 = 513.
        int rslt = 0;
        if (amrPara.isRate475()) {
            rslt = BitUtils.setBit(rslt, BIT_RATE_475);
        }
        
        if (amrPara.isRate1220()) {
            rslt = BitUtils.setBit(rslt, BIT_RATE_122);
        }
        
        if (amrPara.isPayloadFormatByteAlignment()) {
            rslt = BitUtils.setBit(rslt, BIT_PAYLOAD_FORMAT_BYTE_ALIGNMENT);
        }
        
        if (amrPara.isPayloadFormatSaveBandwidth()) {
            rslt = BitUtils.setBit(rslt, BIT_PAYLOAD_FORMAT_SAVE_BANDWIDTH);
        }
        
        if (amrPara.isSupportAmrOverPdcp()) {
            rslt = BitUtils.setBit(rslt, BIT_SUPPORT_AMR_OVER_PDCP);
        }
        
        if (amrPara.ispTime20()) {
            rslt = BitUtils.setBit(rslt, BIT_PTIME_20);
        }
        
        if (amrPara.ispTime40()) {
            rslt = BitUtils.setBit(rslt, BIT_PTIME_40);
        }
        
        if (amrPara.ispTime60()) {
            rslt = BitUtils.setBit(rslt, BIT_PTIME_60);
        }
        
        if (amrPara.ispTime80()) {
            rslt = BitUtils.setBit(rslt, BIT_PTIME_80);
        }
        
        return rslt;
    }
    
    /**
     * convert
     * @param amrParam interface description
     * @return AmrPara
     */
    public static AmrPara fromBit(int amrParam) {
        // Bits outside the nine masks are dropped, so fromBit(513) yields rate1220 and pTime20
        // true and every other flag false, whatever else the input held.
        AmrPara amrPara = new AmrPara();
        amrPara.setRate1220(BitUtils.isBitSet(amrParam, BIT_RATE_122));
        amrPara.setRate475(BitUtils.isBitSet(amrParam, BIT_RATE_475));
        amrPara.setPayloadFormatByteAlignment(BitUtils.isBitSet(amrParam, BIT_PAYLOAD_FORMAT_BYTE_ALIGNMENT));
        amrPara.setPayloadFormatSaveBandwidth(BitUtils.isBitSet(amrParam, BIT_PAYLOAD_FORMAT_SAVE_BANDWIDTH));
        amrPara.setSupportAmrOverPdcp(BitUtils.isBitSet(amrParam, BIT_SUPPORT_AMR_OVER_PDCP));
        amrPara.setpTime20(BitUtils.isBitSet(amrParam, BIT_PTIME_20));
        amrPara.setpTime40(BitUtils.isBitSet(amrParam, BIT_PTIME_40));
        amrPara.setpTime60(BitUtils.isBitSet(amrParam, BIT_PTIME_60));
        amrPara.setpTime80(BitUtils.isBitSet(amrParam, BIT_PTIME_80));
        
        return amrPara;
    }
}
