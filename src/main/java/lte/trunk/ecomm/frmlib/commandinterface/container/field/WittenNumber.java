/*
 * Wraps a single number string as an optional field; it stays null until setWittenNumber is
 * called, and hasValue needs it to be non-null and non-empty. The clone, toString and
 * validFieldsToString overrides copy and render that one value.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * WittenNumber
 */
public class WittenNumber extends BaseField{
    private String wittenNumber;

    public String getWittenNumber() {
        return wittenNumber;
    }

    public void setWittenNumber(String wittenNumber) {
        this.wittenNumber = wittenNumber;
    }

    @Override
    public boolean hasValue() {
        return !TextUtils.isEmpty(wittenNumber);
    }

    @Override
    public WittenNumber clone() throws CloneNotSupportedException {
        return (WittenNumber) super.clone();
    }

    @Override
    public String toString() {
        return "WittenNumber{" +
                "wittenNumber='" + wittenNumber + '\'' +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WittenNumber{");
        // Appends the number through StringUtil.appendBySafe rather than the plain append used for
        // the version and indicator fields.
        StringUtil.appendBySafe(stringBuilder,"wittenNumber",wittenNumber);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
