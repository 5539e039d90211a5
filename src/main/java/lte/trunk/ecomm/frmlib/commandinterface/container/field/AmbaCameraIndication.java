/*
 * Holds a single integer camera type, with VideoComConstants.ILLEGAL_VALUE marking it as unset.
 * hasValue, toString and validFieldsToString all read that one field, and clone is a plain field
 * copy because only a primitive is held.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.StringUtil;

public class AmbaCameraIndication extends BaseField {
    private int cameraType = VideoComConstants.ILLEGAL_VALUE;

    @Override
    public boolean hasValue() {
        return cameraType != VideoComConstants.ILLEGAL_VALUE;
    }

    public void setAmbaCameraType(int cameraType) {
        // Any int is stored as given; storing ILLEGAL_VALUE makes hasValue false again.
        this.cameraType = cameraType;
    }

    public int getAmbaCameraType() {
        return this.cameraType;
    }

    @Override
    public AmbaCameraIndication clone() throws CloneNotSupportedException {
        return (AmbaCameraIndication) super.clone();
    }

    @Override
    public String toString() {
        return "AmbaCameraIndication{" +
                "cameraType=" + cameraType +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AmbaCameraIndication{");
        StringUtil.append(stringBuilder, "cameraType", cameraType, VideoComConstants.ILLEGAL_VALUE);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
