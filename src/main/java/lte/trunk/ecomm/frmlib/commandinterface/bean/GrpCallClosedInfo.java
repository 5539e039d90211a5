package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 组呼关闭信息实体类
 *
 */
public class GrpCallClosedInfo {
    private String grpNum = ""; //组号码
    /**
     * Nothing here restricts cause, and a new object reports 0.
     */
    private int cause = 0; //呼叫被关闭的原因，主动关闭还是被动关闭

    public GrpCallClosedInfo() {
    }

    /**
     * Values are stored unchecked, so a null grpNum replaces the "" default.
     */
    public GrpCallClosedInfo(String grpNum, int cause) {
        this.grpNum = grpNum;
        this.cause = cause;
    }

    /**
     * 获取组号码
     * @return 组号码
     */
    public String getGrpNum() {
        return grpNum;
    }

    /**
     * 设置组号码
     * @param grpNum 组号码
     */
    public void setGrpNum(String grpNum) {
        this.grpNum = grpNum;
    }

    /**
     * 获取呼叫被关闭的原因
     * @return 被关闭的原因
     */
    public int getCause() {
        return cause;
    }

    /**
     * 设置呼叫被关闭的原因
     * @param cause 呼叫被关闭的原因
     */
    public void setCause(int cause) {
        this.cause = cause;
    }
}
