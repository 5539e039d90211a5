/*
 * Exposes a single MDC flag stored at bit 9 of a bit-field container value; setFieldBitValues
 * reads it into isTDMdc and getFieldBitValue writes it back.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseBitField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.ContainerFieldInject;

/**
 * MDC指示
 */
public class BtruncMDCInfo extends BaseBitField
{
    
    /**
     * Bit 9 must stay the same here and in both override methods.
     */
    @ContainerFieldInject(bitPos = 9, name = "示例MDC")
    public boolean isTDMdc = false;
    
    /**
     * MDC指示
     */
    public BtruncMDCInfo()
    {
        super(1, 2);
    }
    
    @Override
    protected void setFieldBitValues()
    {
        isTDMdc = getValue(9);
    }
    
    @Override
    protected void getFieldBitValue()
    {
        setValue(9, isTDMdc);
    }
    
}
