/*
 * Packs the two audio codec flags of a SupportAudioCodec bean into an int and reads them back,
 * using the same BitUtils flag constant per codec in both directions.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;

/**
 * 同呼服务音频编码格式转换
 */
public class SupportAudioCodecConvert
{
    private static int BIT_CODEC_MODE_AMR_NB = 0x01;
    private static int BIT_CODEC_MODE_NVOC   = 0x02;
    
    /**
     * Starts from 0 and adds the AMR-NB and NVOC flags only for the codecs the bean reports; a
     * null bean throws on the first getter call.
     */
    public static int toBit(SupportAudioCodec supportAudioCodec){
        int rslt = 0x0000;
        if(supportAudioCodec.isAmrNb()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_AMR_NB);
        }
        if(supportAudioCodec.isNvoc()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_NVOC);
        }
        return rslt;
    }
    
    /**
     * Bits other than the two codec flags do not affect the returned bean.
     */
    public static SupportAudioCodec fromBit(int supportAudioCodec){
        SupportAudioCodec support = new SupportAudioCodec();
        support.setAmrNb(BitUtils.isBitSet(supportAudioCodec, BIT_CODEC_MODE_AMR_NB));
        support.setNvoc(BitUtils.isBitSet(supportAudioCodec, BIT_CODEC_MODE_NVOC));
        return support;
    }
}
