/*
 * Packs preferred video codecs into a bit-field container value, one boolean per codec at bits 9
 * to 13, from VP8 up to H265. setFieldBitValues reads the flags from those bits and
 * getFieldBitValue writes them back. Positions below 9 and above 13 are never touched here.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseBitField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.ContainerFieldInject;

/**
 * 优先视频编码格式指示，每种编码占一位
 */
public class BtruncPriorityVideoCodec extends BaseBitField
{
    
    /**
     * Adding a codec means picking a free position and using it in the annotation and in both
     * override methods.
     */
    @ContainerFieldInject(bitPos = 13, name = "H265")
    public boolean isH265 = false;
    
    @ContainerFieldInject(bitPos = 12, name = "H263")
    public boolean isH263 = false;
    
    @ContainerFieldInject(bitPos = 11, name = "MPEG4")
    public boolean isMPEG4 = false;
    
    @ContainerFieldInject(bitPos = 10, name = "H264")
    public boolean isH264 = false;
    
    @ContainerFieldInject(bitPos = 9, name = "VP8")
    public boolean isVP8 = false;
    
    public BtruncPriorityVideoCodec()
    {
        super(14, 2);
    }
    
    @Override
    protected void setFieldBitValues()
    {
        isH265 = getValue(13);
        isH263 = getValue(12);
        isMPEG4 = getValue(11);
        isH264 = getValue(10);
        isVP8 = getValue(9);
    }
    
    @Override
    protected void getFieldBitValue()
    {
        setValue(13, isH265);
        setValue(12, isH263);
        setValue(11, isMPEG4);
        setValue(10, isH264);
        setValue(9, isVP8);
    }
}
