/*
 * Encodes the frame-rate and resolution flags of an H26XParameter bean as bits of one int, and
 * decodes them back. Each flag owns one single-bit mask: toBit ORs together the masks of true
 * flags through BitUtils.setBit, and fromBit builds a fresh bean and tests each mask with
 * BitUtils.isBitSet. Frame rates occupy bits 16 to 21, one block of resolutions bits 8 to 15 and
 * the larger resolutions bits 0 to 4. Bits 5 to 7 and 22 upward are unmapped, so they are ignored
 * on decode and never produced on encode.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;

public class H26XParameterConvert {
    
    /**
     * Frame-rate masks rise with the rate: 15 fps is bit 16 (65536) and 120 fps is bit 21
     * (2097152).
     */
    private static int BIT_FRAME_RATE_15 = 1 << 16;
    
    private static int BIT_FRAME_RATE_20 = 1 << 17;
    
    private static int BIT_FRAME_RATE_25 = 1 << 18;
    
    private static int BIT_FRAME_RATE_30 = 1 << 19;
    
    private static int BIT_FRAME_RATE_60 = 1 << 20;
    
    private static int BIT_FRAME_RATE_120 = 1 << 21;
    
    /**
     * Resolution masks in this block fall from bit 15 for QVGA to bit 8 for 1080p, the reverse of
     * the frame-rate ordering.
     */
    private static int BIT_RESOLUTION_QVGA_320_240 = 1 << 15;
    
    private static int BIT_RESOLUTION_VGA_640_480 = 1 << 14;
    
    private static int BIT_RESOLUTION_CIF_352_288 = 1 << 13;
    
    private static int BIT_RESOLUTION_QCIF_176_144 = 1 << 12;
    
    private static int BIT_RESOLUTION_SVGA_800_600 = 1 << 11;
    
    private static int BIT_RESOLUTION_XGA_1024_768 = 1 << 10;
    
    private static int BIT_RESOLUTION_720p_1280_720 = 1 << 9;
    
    private static int BIT_RESOLUTION_1080p_1920_1088 = 1 << 8;
    
    /**
     * This second resolution block fills bits 0 to 4 upward, starting with D1 at 1 and ending with
     * 8K at 16.
     */
    private static int BIT_RESOLUTION_D1_720_576 = 1;
    
    private static int BIT_RESOLUTION_4CIF_704_576 = 1 << 1;
    
    private static int BIT_RESOLUTION_2K_2048_1152 = 1 << 2;
    
    private static int BIT_RESOLUTION_4K_4096_2160 = 1 << 3;
    
    private static int BIT_RESOLUTION_8K_7680_4320 = 1 << 4;
    
    public static int toBit(H26XParameter para) {
        // Nothing stops several rates or resolutions being true at once, since each adds its own
        // bit on its own. For example, 30 fps with 720p gives (1 << 19) | (1 << 9) = 524288 + 512
        // = 524800.
        int rslt = 0;
        if (para.isRate15()) {
            rslt = BitUtils.setBit(rslt, BIT_FRAME_RATE_15);
        }
        
        if (para.isRate20()) {
            rslt = BitUtils.setBit(rslt, BIT_FRAME_RATE_20);
        }
        
        if (para.isRate25()) {
            rslt = BitUtils.setBit(rslt, BIT_FRAME_RATE_25);
        }
        
        if (para.isRate30()) {
            rslt = BitUtils.setBit(rslt, BIT_FRAME_RATE_30);
        }
        
        if (para.isRate60()) {
            rslt = BitUtils.setBit(rslt, BIT_FRAME_RATE_60);
        }
        
        if (para.isRate120()) {
            rslt = BitUtils.setBit(rslt, BIT_FRAME_RATE_120);
        }
        
        if (para.isrQVGA_320_240()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_QVGA_320_240);
        }
        
        if (para.isrVGA_640_480()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_VGA_640_480);
        }
        
        if (para.isrCIF_352_288()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_CIF_352_288);
        }
        
        if (para.isrQCIF_176_144()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_QCIF_176_144);
        }
        
        if (para.isrSVGA_800_600()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_SVGA_800_600);
        }
        
        if (para.isrXGA_1024_768()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_XGA_1024_768);
        }
        
        if (para.isR720p_1280_720()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_720p_1280_720);
        }
        
        if (para.isR1080p_1920_1088()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_1080p_1920_1088);
        }
        
        // The remaining resolution checks set bits in the low byte, below the bit-8 block, so that
        // byte holds only these five flags.
        if (para.isrD1_720_576()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_D1_720_576);
        }
        
        if (para.isR4CIF_704_576()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_4CIF_704_576);
        }
        
        if (para.isR2K_2048_1152()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_2K_2048_1152);
        }
        
        if (para.isR4K_4096_2160()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_4K_4096_2160);
        }
        
        if (para.isR8K_7680_4320()) {
            rslt = BitUtils.setBit(rslt, BIT_RESOLUTION_8K_7680_4320);
        }
                
        return rslt;
    }
    
    /**
     * convert
     * @param h26XParameter h26XParameter
     * @return H26XParameter
     */
    public static H26XParameter fromBit(int h26XParameter) {
        // Decoding tests every mask on its own, so 524800 yields rate30 and 720p true and all
        // other flags false. An input of zero yields a bean with every flag false.
        H26XParameter para = new H26XParameter();
        para.setRate15(BitUtils.isBitSet(h26XParameter, BIT_FRAME_RATE_15));
        para.setRate20(BitUtils.isBitSet(h26XParameter, BIT_FRAME_RATE_20));
        para.setRate25(BitUtils.isBitSet(h26XParameter, BIT_FRAME_RATE_25));
        para.setRate30(BitUtils.isBitSet(h26XParameter, BIT_FRAME_RATE_30));
        para.setRate60(BitUtils.isBitSet(h26XParameter, BIT_FRAME_RATE_60));
        para.setRate120(BitUtils.isBitSet(h26XParameter, BIT_FRAME_RATE_120));
        
        // The resolution setters follow the same bit layout as toBit, so a value produced by toBit
        // decodes back to the same flags.
        para.setrQVGA_320_240(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_QVGA_320_240));
        para.setrVGA_640_480(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_VGA_640_480));
        para.setrCIF_352_288(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_CIF_352_288));
        para.setrQCIF_176_144(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_QCIF_176_144));
        para.setrSVGA_800_600(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_SVGA_800_600));
        para.setrXGA_1024_768(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_XGA_1024_768));
        para.setR720p_1280_720(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_720p_1280_720));
        para.setR1080p_1920_1088(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_1080p_1920_1088));
        para.setrD1_720_576(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_D1_720_576));
        para.setR4CIF_704_576(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_4CIF_704_576));        
        para.setR2K_2048_1152(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_2K_2048_1152));        
        para.setR4K_4096_2160(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_4K_4096_2160));        
        para.setR8K_7680_4320(BitUtils.isBitSet(h26XParameter, BIT_RESOLUTION_8K_7680_4320));        
        return para;
    }

}
