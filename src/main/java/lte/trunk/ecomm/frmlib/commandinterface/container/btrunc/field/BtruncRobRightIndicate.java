/*
 * Declares the ROB right indicator as a string container field; it only passes 13 to
 * BaseStringField and inherits everything else.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseStringField;

/**
 * ROB权限指示
 */
public class BtruncRobRightIndicate extends BaseStringField
{
    
    /**
     * ROB权限指示
     */
    public BtruncRobRightIndicate()
    {
        super(13);
    }
}
