/*
 * Carries the per-call flags: manual answer, no pre-emption, emergency, pre-priority, encryption
 * and H.265 support. All six are primitive booleans that default to false. It offers a full
 * toString for logs and validFieldsToString, which hands each flag to StringUtil to build the
 * text. clone gives a copy that shares no state, since no field is a reference.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 明确指定的呼叫属性信息
 * <p>
 */
public class CallAttribute implements Cloneable, Verifiable {
    //手动接听标识
    private boolean isManuAnswerIndicate = false;
    //禁止抢占标志位
    private boolean isForbidRobRightIndicate = false;
    //紧急呼叫标示
    private boolean isEmergency = false;
    //预占级呼叫标示
    private boolean isPrePriorityCall = false;
    //是否加密
    private boolean isEncrypt = false;
    //是否支持H265视频编码
    private boolean isSupportH265 = false;


    public boolean isManuAnswerIndicate() {
        return isManuAnswerIndicate;
    }

    /**
     * 设置手动接听标识
     */
    public void setManuAnswerIndicate(boolean manuAnswerIndicate) {
        isManuAnswerIndicate = manuAnswerIndicate;
    }

    public boolean isForbidRobRightIndicate() {
        return isForbidRobRightIndicate;
    }

    /**
     * 设置禁止抢占标志位
     */
    public void setForbidRobRightIndicate(boolean forbidRobRightIndicate) {
        isForbidRobRightIndicate = forbidRobRightIndicate;
    }

    public boolean isEmergency() {
        return isEmergency;
    }

    /**
     * 设置紧急呼叫标示
     */
    public void setEmergency(boolean emergency) {
        isEmergency = emergency;
    }

    public boolean isPrePriorityCall() {
        return isPrePriorityCall;
    }

    /**
     * 设置预占级呼叫标示
     */
    public void setPrePriorityCall(boolean prePriorityCall) {
        isPrePriorityCall = prePriorityCall;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    /**
     * Lists all six flags by name; a new field needs adding here and in validFieldsToString.
     */
    @Override public String toString() {
        return "CallAttribute{" + "isManuAnswerIndicate=" + isManuAnswerIndicate
                + ", isForbidRobRightIndicate=" + isForbidRobRightIndicate + ", isEmergency="
                + isEmergency + ", isPrePriorityCall=" + isPrePriorityCall + ", isEncrypt="
                + isEncrypt + ", isSupportH265=" + isSupportH265 + '}';
    }

    /**
     * 设置是否加密
     */
    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public boolean isSupportH265() {
        return isSupportH265;
    }

    /**
     * The parameter is named isH265 but sets isSupportH265.
     */
    public void setSupportH265(boolean isH265) {
        isSupportH265 = isH265;
    }

    /**
     * Object.clone copies the six booleans field by field, and the cast holds because clone keeps
     * the runtime class. Since the class implements Cloneable, the declared exception is not
     * raised by Object.clone here.
     */
    @Override
    public CallAttribute clone() throws CloneNotSupportedException {
        return (CallAttribute) super.clone();
    }

    /**
     * Appends each flag under its field name through StringUtil.append and lets
     * StringUtil.validFieldsToString produce the final text. Which entries end up in the output is
     * decided by StringUtil.
     */
    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("CallAttribute{");
        StringUtil.append(stringBuilder, "isManuAnswerIndicate", isManuAnswerIndicate);
        StringUtil.append(stringBuilder, "isForbidRobRightIndicate", isForbidRobRightIndicate);
        StringUtil.append(stringBuilder, "isEmergency", isEmergency);
        StringUtil.append(stringBuilder, "isPrePriorityCall", isPrePriorityCall);
        StringUtil.append(stringBuilder, "isEncrypt", isEncrypt);
        StringUtil.append(stringBuilder, "isSupportH265", isSupportH265);

        return StringUtil.validFieldsToString(stringBuilder);
    }
}
