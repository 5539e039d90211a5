/*
 * Holds a group number string as an optional field, present only when it is neither null nor
 * empty. Both text renderings pass the number through SecurityUtils-based helpers rather than
 * printing it raw. getGroupNumber returns the stored string unchanged.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * <p>VideoGroupNumber</p>
 *
 */
public class VideoGroupNumber extends BaseField {
    private String groupNumber;

    @Override
    public boolean hasValue() {
        return !TextUtils.isEmpty(groupNumber);
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    @Override
    public VideoGroupNumber clone() throws CloneNotSupportedException {
        return (VideoGroupNumber) super.clone();
    }

    @Override
    public String toString() {
        // Routes the value through SecurityUtils.toSafeText, so the log text may differ from the
        // stored number.
        return "VideoGroupNumber{" +
                "groupNumber='" + SecurityUtils.toSafeText(groupNumber) + '\'' +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("VideoGroupNumber{");
        StringUtil.appendBySafe(stringBuilder,"groupNumber",groupNumber);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
