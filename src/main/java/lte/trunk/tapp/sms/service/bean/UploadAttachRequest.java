/*
 * Holds the inputs of one attachment upload: the message, an attachment string, a thumbnail string
 * and a SmsmmsInfo clearData slot. The first three come from the constructor, while clearData
 * starts null and is only filled through setClearData. equals and toString use msg, attach and
 * attachThumb and leave clearData out.
 */
package lte.trunk.tapp.sms.service.bean;

import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;

public class UploadAttachRequest {

    private ESmsMsg msg = null; // 短信msg参数
    private String attachThumb = null;
    private String attach = null;
    /**
     * Null after construction; only setClearData gives it a value.
     */
    private SmsmmsInfo clearData = null;

    public UploadAttachRequest(ESmsMsg msg, String attach, String thumb) {
        super();
        // Sets clearData to null through the setter, matching its field default.
        setClearData(null);
        this.msg = msg;
        this.attach = attach;
        this.attachThumb = thumb;
    }

    public ESmsMsg getMsg() {
        return msg;
    }

    public void setMsg(ESmsMsg msg) {
        this.msg = msg;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String mAttach) {
        this.attach = mAttach;
    }

    public String getAttachThumb() {
        return attachThumb;
    }

    public void setAttachThumb(String thumb) {
        this.attachThumb = thumb;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("msg=" + msg);
        buffer.append(",attach=" + attach);
        buffer.append(",attachThumb=" + attachThumb);
        return buffer.toString();
    }

    /**
     * Equal only for another UploadAttachRequest whose msg, attach and attachThumb each match by
     * equals on the argument's fields; clearData is not compared, so requests differing only there
     * count as equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean bEqual = false;

        if (o instanceof UploadAttachRequest) {

            UploadAttachRequest req = (UploadAttachRequest) o;
            if (req.msg.equals(msg) && req.attach.equals(attach)
                    && req.attachThumb.equals(attachThumb)) {
                bEqual = true;
            }
        }

        return bEqual;
    }

    /**
     * Uses Object's identity hash, independent of the fields equals compares.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public SmsmmsInfo getClearData() {
        return clearData;
    }

    public void setClearData(SmsmmsInfo clearData) {
        this.clearData = clearData;
    }
}
