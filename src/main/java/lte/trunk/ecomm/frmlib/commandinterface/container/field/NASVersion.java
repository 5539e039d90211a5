/*
 * Wraps a single version string as an optional field; it stays null until setVersion is called.
 * hasValue counts it as present only when it is neither null nor empty, since TextUtils.isEmpty
 * checks both.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * <p>NASVersion</p>
 *
 */
public class NASVersion extends BaseField {
    private String version;

    @Override
    public boolean hasValue() {
        return !TextUtils.isEmpty(version);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public NASVersion clone() throws CloneNotSupportedException {
        return (NASVersion) super.clone();
    }

    @Override
    public String toString() {
        return "NASVersion{" +
                "version='" + version + '\'' +
                '}';
    }
    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NASVersion{");
        // The version is appended as given, with none of the safe-text handling that the number
        // fields use.
        StringUtil.append(stringBuilder,"version",version);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
