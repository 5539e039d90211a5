/*
 * Video group number string field; its only addition to BaseStringField is the constructor
 * argument 11.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseStringField;

/**
 * 视频分组号
 */

public class BtruncVideoGroupNumber extends BaseStringField {

    public BtruncVideoGroupNumber() {
        super(11);
    }
}
