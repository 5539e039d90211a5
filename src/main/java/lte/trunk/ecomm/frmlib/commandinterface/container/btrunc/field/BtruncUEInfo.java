/*
 * Carries one three-state terminal-type flag held in bit 9 of a bit field: null means not set,
 * false means handheld and true means vehicle-mounted. The two bit hooks move the flag between
 * this object and the base class's bit storage.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseBitField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.ContainerFieldInject;

/**
 * BTrunc消息中的终端类型信息（手台/车台）
 */
public class BtruncUEInfo extends BaseBitField {

    @ContainerFieldInject(
            bitPos = 9,
            name = "手台/车台")
    private Boolean ueType = null;

    public BtruncUEInfo() {
        super(2, 2);
    }

    @Override
    public boolean hasValue() {
        return ueType != null;
    }

    public boolean isHandType() {
        return ueType != null && !ueType;
    }

    public void setHandType(boolean handType) {
        // Only true changes the flag. False leaves it as it was, so neither setter can return it
        // to null.
        if (handType) {
            ueType = false;
        }
    }

    public boolean isCarType() {
        return ueType != null && ueType;
    }

    public void setCarType(boolean carType) {
        if (carType) {
            ueType = true;
        }
    }

    @Override
    protected void setFieldBitValues() {
        ueType = getValue(9);
    }

    @Override
    protected void getFieldBitValue() {
        setValue(9, ueType);
    }
}
