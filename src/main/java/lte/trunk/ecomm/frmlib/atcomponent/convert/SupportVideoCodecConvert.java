/*
 * Packs the five video codec flags of a SupportVideoCodec bean into an int and reads them back;
 * toBit and fromBit test the same five constants, so each codec keeps its own flag in both
 * directions.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;

/**
 * 同呼服务视频编码格式转换
 */
public class SupportVideoCodecConvert
{
    /**
     * Each codec has its own distinct value from 0x0001 to 0x0010; adding a codec needs a new
     * unused value here plus matching lines in both toBit and fromBit.
     */
    private static int BIT_CODEC_MODE_VP8   = 0x0001;
    private static int BIT_CODEC_MODE_H264  = 0x0002;
    private static int BIT_CODEC_MODE_MPEG4 = 0x0004;
    private static int BIT_CODEC_MODE_H263  = 0x0008;
    private static int BIT_CODEC_MODE_H265  = 0x0010;
    
    /**
     * Starts from 0 and adds the flag of each codec the bean reports, so a bean supporting only
     * H264 yields just the H264 flag; a null bean throws on the first getter.
     */
    public static int toBit(SupportVideoCodec supportVideoCodec){
        int rslt = 0x0000;
        if(supportVideoCodec.isVp8()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_VP8);
        }
        if(supportVideoCodec.isH264()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_H264);
        }
        if(supportVideoCodec.isMpeg4()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_MPEG4);
        }
        if(supportVideoCodec.isH263()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_H263);
        }
        if(supportVideoCodec.isH265()){
            rslt = BitUtils.setBit(rslt, BIT_CODEC_MODE_H265);
        }
        return rslt;
    }
    
    
    /**
     * Each field of the new bean is set from its own flag alone, and bits outside the five
     * constants are ignored.
     */
    public static SupportVideoCodec fromBit(int supportVideoCodec){
        SupportVideoCodec support = new SupportVideoCodec();
        support.setH263(BitUtils.isBitSet(supportVideoCodec, BIT_CODEC_MODE_H263));
        support.setH264(BitUtils.isBitSet(supportVideoCodec, BIT_CODEC_MODE_H264));
        support.setH265(BitUtils.isBitSet(supportVideoCodec, BIT_CODEC_MODE_H265));
        support.setVp8(BitUtils.isBitSet(supportVideoCodec, BIT_CODEC_MODE_VP8));
        support.setMpeg4(BitUtils.isBitSet(supportVideoCodec, BIT_CODEC_MODE_MPEG4));
        return support;
    }
    
}
