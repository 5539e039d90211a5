/*
 * Packs preferred video resolutions into a bit-field container value, one boolean per resolution.
 * setFieldBitValues fills the booleans from their bit positions and getFieldBitValue writes them
 * back, so both methods and the annotations must list the same positions. Positions 16 down to 9
 * hold QVGA through 1080HD and positions 5 down to 1 hold 8K through D1. No flag uses 6, 7 or 8.
 * BtruncUECameraCapability reuses this layout in each of its three 16-bit groups.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseBitField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.ContainerFieldInject;

/**
 * 优先分辨率指示，每个分辨率占一位
 */
public class BtruncPriorityResolution extends BaseBitField
{
    
    @ContainerFieldInject(bitPos = 16, name = "PriorityQVGA")
    public boolean isPriorityQVGA = false;
    
    @ContainerFieldInject(bitPos = 15, name = "PriorityVGA")
    public boolean isPriorityVGA = false;
    
    @ContainerFieldInject(bitPos = 14, name = "PriorityCIF")
    public boolean isPriorityCIF = false;
    
    @ContainerFieldInject(bitPos = 13, name = "PriorityQCIF")
    public boolean isPriorityQCIF = false;
    
    @ContainerFieldInject(bitPos = 12, name = "PrioritySVGA")
    public boolean isPrioritySVGA = false;
    
    @ContainerFieldInject(bitPos = 11, name = "PriorityXGA")
    public boolean isPriorityXGA = false;
    
    @ContainerFieldInject(bitPos = 10, name = "Priority720PHD")
    public boolean isPriority720PHD = false;
    
    @ContainerFieldInject(bitPos = 9, name = "Priority1080HD")
    public boolean isPriority1080HD = false;
    
    @ContainerFieldInject(bitPos = 5, name = "Priority8K")
    public boolean isPriority8K = false;
    
    @ContainerFieldInject(bitPos = 4, name = "Priority4K")
    public boolean isPriority4K = false;
    
    @ContainerFieldInject(bitPos = 3, name = "Priority2K")
    public boolean isPriority2K = false;
    
    @ContainerFieldInject(bitPos = 2, name = "Priority4CIF")
    public boolean isPriority4CIF = false;
    
    @ContainerFieldInject(bitPos = 1, name = "PriorityD1")
    public boolean isPriorityD1 = false;
    
    public BtruncPriorityResolution()
    {
        super(12, 2);
    }
    
    @Override
    protected void setFieldBitValues()
    {
        // All 13 flags are assigned on every call, so a decode replaces every earlier value. For
        // example, if only bit 10 is set, isPriority720PHD is the one flag read as true.
        isPriorityQVGA = getValue(16);
        isPriorityVGA = getValue(15);
        isPriorityCIF = getValue(14);
        isPriorityQCIF = getValue(13);
        isPrioritySVGA = getValue(12);
        isPriorityXGA = getValue(11);
        isPriority720PHD = getValue(10);
        isPriority1080HD = getValue(9);
        isPriority8K = getValue(5);
        isPriority4K = getValue(4);
        isPriority2K = getValue(3);
        isPriority4CIF = getValue(2);
        isPriorityD1 = getValue(1);
    }
    
    @Override
    protected void getFieldBitValue()
    {
        // Writes use exactly the positions read above, in the same order; a new resolution needs a
        // free position added to the annotation and to both methods.
        setValue(16, isPriorityQVGA);
        setValue(15, isPriorityVGA);
        setValue(14, isPriorityCIF);
        setValue(13, isPriorityQCIF);
        setValue(12, isPrioritySVGA);
        setValue(11, isPriorityXGA);
        setValue(10, isPriority720PHD);
        setValue(9, isPriority1080HD);
        setValue(5, isPriority8K);
        setValue(4, isPriority4K);
        setValue(3, isPriority2K);
        setValue(2, isPriority4CIF);
        setValue(1, isPriorityD1);
    }
}
