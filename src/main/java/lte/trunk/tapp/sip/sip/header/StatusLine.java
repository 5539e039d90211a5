/*
 * Holds a response code and reason phrase, both fixed at construction; toString writes the first
 * line of a response as Message.toString uses it.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The first line of a response "SIP/2.0 code reason".
 */
public class StatusLine
{
    private int mCode;

    private String mReason;

    public StatusLine(int code, String reason)
    {
        mCode = code;
        mReason = reason;
    }

    public int getCode()
    {
        return mCode;
    }

    public String getReason()
    {
        return mReason;
    }

    @Override
    public String toString()
    {
        return "SIP/2.0 " + mCode + " " + mReason + "\r\n";
    }
}
