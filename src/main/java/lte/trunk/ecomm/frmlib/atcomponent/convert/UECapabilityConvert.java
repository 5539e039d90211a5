/*
 * Maps the UE capability flags of a UECapability bean to and from an int, with one BitUtils flag
 * per capability. fromBit builds a new bean whose five fields each come from their own flag, and
 * toBit rebuilds the int from the same five constants.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;

/**
 * UECapability转换类
 */
public class UECapabilityConvert {

    /**端到端加密bit*/
    private static int BIT_E2E_ENCRYPTY = 0x0100;
    
    /**PDCP头压缩bit*/
    private static int BIT_PDCP_HEAD_COMPRESS = 0x0200;
    
    /**AMR over PDCP支持 bit*/
    private static int BIT_AMR_OVER_PDCP = 0x0400;
    
    /**半双工呼叫服务支持*/
    private static int BIT_HALF_DUPLEX_CALL = 0x0800;

    /**NAS视频能力*/
    private static int BIT_NAS_VIDEO = 0x1000;
    
    /**
     * 从bit位解析UE能力
     */
    public static UECapability fromBit(int uECapability){
        // The int is read as is; bits outside the five capability constants do not affect the
        // result.
        UECapability value = new UECapability();
        value.setE2EEncrypty(BitUtils.isBitSet(uECapability, BIT_E2E_ENCRYPTY));
        value.setPdcpHeadCompress(BitUtils.isBitSet(uECapability, BIT_PDCP_HEAD_COMPRESS));
        value.setAmrOverPdcp(BitUtils.isBitSet(uECapability, BIT_AMR_OVER_PDCP));
        value.setHalfDuplexCall(BitUtils.isBitSet(uECapability, BIT_HALF_DUPLEX_CALL));
        value.setNasVideo(BitUtils.isBitSet(uECapability, BIT_NAS_VIDEO));
        
        return value;
    }
    
    /**
     * UE能力转为bit位，为null时返回0
     */
    public static int toBit(UECapability uECapability){
        // The flags are added independently of each other, so any subset of the five capabilities
        // can be set and their order does not matter.
        int rslt = 0x0000;
        
        if (null != uECapability) {
            if(uECapability.isE2EEncrypty()){
                rslt = BitUtils.setBit(rslt, BIT_E2E_ENCRYPTY);
            }
            if(uECapability.isPdcpHeadCompress()){
                rslt = BitUtils.setBit(rslt, BIT_PDCP_HEAD_COMPRESS);
            }
            if(uECapability.isAmrOverPdcp()){
                rslt = BitUtils.setBit(rslt, BIT_AMR_OVER_PDCP);
            }
            if(uECapability.isHalfDuplexCall()){
                rslt = BitUtils.setBit(rslt, BIT_HALF_DUPLEX_CALL);
            }
            if(uECapability.isNasVideo()){
                rslt = BitUtils.setBit(rslt, BIT_NAS_VIDEO);
            }
        }
        return rslt;
    }
}
