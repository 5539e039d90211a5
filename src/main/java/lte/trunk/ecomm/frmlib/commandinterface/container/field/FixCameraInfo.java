/*
 * Holds two camera capability flags, cloud-control support and whether it is a fixed camera, both
 * false by default. hasValue reports the field as present once either flag is true, and clone is a
 * plain copy of the two booleans.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.utils.StringUtil;

public class FixCameraInfo extends BaseField {

    /**
     * 是否支持云控
     */
    private boolean isCloudControlCapability = false;

    /**
     * 是否是固定摄像头
     */
    private boolean isFixCameraIndicate = false;

    public void setCloudControlCapability(boolean isCloudControlCapability) {
        this.isCloudControlCapability = isCloudControlCapability;
    }

    public boolean isCloudControlCapability() {
        return this.isCloudControlCapability;
    }

    public void setFixCameraIndicate(boolean isFixCameraIndicate) {
        this.isFixCameraIndicate = isFixCameraIndicate;
    }

    public boolean isFixCameraIndicate() {
        return this.isFixCameraIndicate;
    }

    @Override
    public boolean hasValue() {
        // A field with both flags false cannot be told apart from one never set, so it counts as
        // absent. For example, setFixCameraIndicate(true) alone gives true, while setting both to
        // false gives false.
        return isCloudControlCapability || isFixCameraIndicate;
    }

    @Override
    public FixCameraInfo clone() throws CloneNotSupportedException {
        return (FixCameraInfo) super.clone();
    }

    @Override
    public String toString() {
        return "FixCameraInfo{" +
                "isCloudControlCapability=" + isCloudControlCapability +
                ", isFixCameraIndicate=" + isFixCameraIndicate +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("FixCameraInfo{");
        StringUtil.append(stringBuilder, "isCloudControlCapability", isCloudControlCapability);
        StringUtil.append(stringBuilder, "isFixCameraIndicate", isFixCameraIndicate);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
