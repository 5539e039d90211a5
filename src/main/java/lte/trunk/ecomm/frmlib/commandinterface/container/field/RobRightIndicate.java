/*
 * Holds a single indicator string as an optional field; it stays null until setRightIndicate is
 * called. hasValue reports it as present only for a non-null, non-empty string. The clone,
 * toString and valid-field rendering all work on that one value.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * <p>RobRightIndicate</p>
 *
 */
public class RobRightIndicate extends BaseField {

    private String rightIndicate;

    @Override
    public boolean hasValue() {
        // A string made only of spaces still counts as a value, since TextUtils.isEmpty checks
        // length alone.
        return !TextUtils.isEmpty(rightIndicate);
    }

    public String getRightIndicate() {
        return rightIndicate;
    }

    public void setRightIndicate(String rightIndicate) {
        this.rightIndicate = rightIndicate;
    }

    @Override
    public RobRightIndicate clone() throws CloneNotSupportedException {
        return (RobRightIndicate) super.clone();
    }

    @Override
    public String toString() {
        return "RobRightIndicate{" +
                "rightIndicate='" + rightIndicate + '\'' +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RobRightIndicate{");
        StringUtil.append(stringBuilder,"rightIndicate",rightIndicate);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
