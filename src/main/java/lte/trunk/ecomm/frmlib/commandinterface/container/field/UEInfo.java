/*
 * Holds one integer UE type, which starts at VideoComConstants.ILLEGAL_VALUE until setUeType
 * stores another. The class also declares three type constants, TYPE_NONE, TYPE_MANU and TYPE_CAR,
 * but setUeType accepts any int.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * UEInfo
 */
public class UEInfo extends BaseField {
    private int ueType = VideoComConstants.ILLEGAL_VALUE;

    public void setUeType(int ueType) {
        this.ueType = ueType;
    }

    public int getUeType() {
        return ueType;
    }

    @Override
    public boolean hasValue() {
        // Uses greater-than rather than inequality, so any value at or below ILLEGAL_VALUE counts
        // as unset.
        return ueType > VideoComConstants.ILLEGAL_VALUE;
    }

    @Override
    public UEInfo clone() throws CloneNotSupportedException {
        return (UEInfo) super.clone();
    }

    @Override
    public String toString() {
        return "UEInfo{" +
                "ueType=" + ueType +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UEInfo{");
        // The extra ILLEGAL_VALUE argument is the same sentinel the field starts with.
        StringUtil.append(stringBuilder,"ueType",ueType,VideoComConstants.ILLEGAL_VALUE);
        return StringUtil.validFieldsToString(stringBuilder);
    }

    /**
     * type
     */
    public static final int TYPE_NONE = -1;
    /**
     * hasValue compares against ILLEGAL_VALUE, not TYPE_NONE, so these constants do not decide
     * presence on their own.
     */
    public static final int TYPE_MANU = 0;
    public static final int TYPE_CAR = 1;
}
