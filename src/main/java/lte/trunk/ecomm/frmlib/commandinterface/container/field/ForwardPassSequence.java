/*
 * Holds one integer sequence ID as an optional command field. It starts at
 * VideoComConstants.ILLEGAL_VALUE, which hasValue treats as unset, and setSeqID replaces it. The
 * clone, toString and validFieldsToString overrides copy the single value and render it in two log
 * forms.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * ForwardPassSequence
 */
public class ForwardPassSequence extends BaseField {

    /**
     * ILLEGAL_VALUE marks the field as absent, so storing that exact value through setSeqID makes
     * hasValue false again.
     */
    private int seqID = VideoComConstants.ILLEGAL_VALUE;

    /**
     * setSeqID
     */
    public void setSeqID(int seqID) {
        this.seqID = seqID;
    }

    /**
     * getSeqID
     */
    public int getSeqID() {
        return seqID;
    }

    @Override
    public boolean hasValue() {
        return seqID != VideoComConstants.ILLEGAL_VALUE;
    }

    @Override
    public ForwardPassSequence clone() throws CloneNotSupportedException {
        return (ForwardPassSequence) super.clone();
    }

    @Override
    public String toString() {
        return "ForwardPassSequence{" +
                "seqID=" + seqID +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ForwardPassSequence{");
        StringUtil.append(stringBuilder,"seqID",seqID,VideoComConstants.ILLEGAL_VALUE);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
