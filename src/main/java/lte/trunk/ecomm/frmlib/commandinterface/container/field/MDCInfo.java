/*
 * Carries one boolean recording whether the current conference runs in TD-MDC mode, defaulting to
 * false. hasValue returns that flag directly, so a field set to false reads the same as one never
 * set. The clone, toString and validFieldsToString overrides copy and render the flag.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * MDCInfo
 */
public class MDCInfo extends BaseField {
    private boolean mIsTdMdc = false;

    /**
     * TD-MDC
     * <p>判断当前会议的会议模式</p>
     *
     * @return boolean true:TD-MDC
     */
    public boolean isTdMdc() {
        return mIsTdMdc;
    }

    /**
     * 设置会议模式
     *
     * @param isTdMdc 会议模式
     */
    public void setTdMdc(boolean isTdMdc) {
        mIsTdMdc = isTdMdc;
    }

    @Override
    public boolean hasValue() {
        // There is no separate presence marker, so only a true mode counts as a value.
        return mIsTdMdc;
    }

    @Override
    public MDCInfo clone() throws CloneNotSupportedException {
        return (MDCInfo) super.clone();
    }

    @Override
    public String toString() {
        return "MDCInfo{" +
                "mIsTdMdc=" + mIsTdMdc +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MDCInfo{");
        StringUtil.append(stringBuilder,"mIsTdMdc",mIsTdMdc);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
