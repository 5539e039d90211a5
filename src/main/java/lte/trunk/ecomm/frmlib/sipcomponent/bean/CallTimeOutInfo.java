package lte.trunk.ecomm.frmlib.sipcomponent.bean;

/**
 * Call Time out info
 */
public class CallTimeOutInfo
{
    /**
     * Mutable holder with no validation. Any int is accepted for the call id and cause, and
     * setters can change both after construction.
     */
    private int callId;

    private int cause;

    /**
     * CallTimeOutInfo
     *
     * @param callId 电话id
     * @param cause 原因
     */
    public CallTimeOutInfo(int callId, int cause)
    {
        this.callId = callId;
        this.cause = cause;

    }

    /**
     * getCallId
     *
     * @return 返回 callId
     */
    public int getCallId()
    {
        return callId;
    }

    /**
     * setCallId
     *
     * @param callId 待设置 callId
     */
    public void setCallId(int callId)
    {
        this.callId = callId;
    }

    /**
     * getCause
     *
     * @return 返回 cause
     */
    public int getCause()
    {
        return cause;
    }

    /**
     * setCause
     *
     * @param cause 待设置 cause
     */
    public void setCause(int cause)
    {
        this.cause = cause;
    }

}
