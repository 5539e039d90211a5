/*
 * Container field 10 holding a cell id string, encoded and decoded entirely by BaseStringField.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseStringField;

/**
 * cell id string field, id=0x0A
 */
public class BtruncCellId extends BaseStringField {

    public BtruncCellId() {
        super(10);
    }
}
