/*
 * Abstract root for message fields: each one is cloneable and verifiable, and each reports whether
 * it holds a value.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.Verifiable;

public abstract class BaseField implements Cloneable, Verifiable {

    /**
     * 判定本域是否有取值。
     */
    public abstract boolean hasValue();
}
