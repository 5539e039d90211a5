/*
 * Maps two camera flags to bits 9 and 10 of a bit-field container value. setFieldBitValues fills
 * the booleans from those bits, and getFieldBitValue writes them back.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseBitField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.ContainerFieldInject;

/**
 * 摄像头指示(Fixed Camera Indicate)
 * Bit9：云台控制能力（PTZ）
 * Bit10：固定摄像头指示（FixedCam）
 *
 */
public class BtruncFixCameraInfo extends BaseBitField
{
    
    /**
     * The bitPos in each annotation must match the position used in both override methods below,
     * or read and write disagree.
     */
    @ContainerFieldInject(bitPos = 9, name = "云台控制能力")
    public boolean isCloudControlCapability = false;
    
    @ContainerFieldInject(bitPos = 10, name = "固定摄像头指示")
    public boolean isFixCameraIndicate = false;
    
    public BtruncFixCameraInfo()
    {
        super(3, 2);
    }
    
    @Override
    protected void setFieldBitValues()
    {
        isCloudControlCapability = getValue(9);
        isFixCameraIndicate = getValue(10);
    }
    
    @Override
    protected void getFieldBitValue()
    {
        setValue(9, isCloudControlCapability);
        setValue(10, isFixCameraIndicate);
    }
    
}
