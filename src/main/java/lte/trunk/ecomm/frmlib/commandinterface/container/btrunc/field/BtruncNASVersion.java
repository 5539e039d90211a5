/*
 * Declares the NAS version indicator as a string container field; it passes 17 to BaseStringField
 * and adds no behavior.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseStringField;

/**
 * NAS版本指示
 */
public class BtruncNASVersion extends BaseStringField
{
    
    /**
     * NAS版本指示
     */
    public BtruncNASVersion()
    {
        super(17);
    }
}
