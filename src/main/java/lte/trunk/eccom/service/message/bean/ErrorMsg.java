/*
 * Mutable holder for an error report: return code, callee, pack id, error condition and body, each
 * set and read through plain accessors with no checks. String fields stay null and packId stays 0
 * until set. NasMessageReceiverImpl accepts it in processErrorMsg but does nothing with it.
 */
package lte.trunk.eccom.service.message.bean;

public class ErrorMsg {

    private String returnCode;

    private String callee;

    private long packId;

    private String errorCondition;

    private String body;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public long getPackId() {
        return packId;
    }

    public void setPackId(long packId) {
        this.packId = packId;
    }

    public String getErrorCondition() {
        return errorCondition;
    }

    public void setErrorCondition(String errorCondition) {
        this.errorCondition = errorCondition;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


}
