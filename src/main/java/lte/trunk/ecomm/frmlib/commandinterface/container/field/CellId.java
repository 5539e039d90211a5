/*
 * Holds one cell ID string. Null and the empty string both count as no value, because hasValue
 * uses TextUtils.isEmpty.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * Cell ID
 *
 */

public class CellId extends BaseField {
    private String cellId;

    @Override
    public boolean hasValue() {
        return !TextUtils.isEmpty(cellId);
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        // Stored as given, including null or "".
        this.cellId = cellId;
    }

    @Override
    public CellId clone() throws CloneNotSupportedException {
        // Object.clone copies the reference, which is enough here because String is immutable.
        return (CellId) super.clone();
    }

    @Override
    public String toString() {
        return "CellId{" +
                "cellId='" + cellId + '\'' +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CellId{");
        StringUtil.append(stringBuilder, "cellId", cellId);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
