/*
 * Plain record of a break indication for a call: an id, a priority and three strings, filled by
 * one of three constructors or by setters.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class PrivateCallBreakIndInfo {
    private int callId = 0;
    /**
     * The -1 priority stays in place when the no-argument or the two-argument constructor is used,
     * since only the five-argument constructor and setPriority assign it.
     */
    private int priority = -1;
    private String breakNum = "";
    private String breakName = "";
    private String breakShortNum = "";

    public PrivateCallBreakIndInfo() {

    }

    public PrivateCallBreakIndInfo(int callId, int priority, String breakNum, String breakName, String breakShortNum) {
        this.callId = callId;
        this.priority = priority;
        this.breakNum = breakNum;
        this.breakName = breakName;
        this.breakShortNum = breakShortNum;
    }

    /**
     * Sets only callId and breakNum, so priority stays -1 and breakName and breakShortNum stay
     * empty strings; arguments are stored as given, so a null breakNum is kept as null.
     */
    public PrivateCallBreakIndInfo(int callId, String breakNum) {
        this.callId = callId;
        this.breakNum = breakNum;
    }

    public String getBreakName() {
        return breakName;
    }

    public void setBreakName(String breakName) {
        this.breakName = breakName;
    }

    public String getBreakShortNum() {
        return breakShortNum;
    }

    public void setBreakShortNum(String breakShortNum) {
        this.breakShortNum = breakShortNum;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getBreakNum() {
        return breakNum;
    }

    public void setBreakNum(String breakNum) {
        this.breakNum = breakNum;
    }

}
