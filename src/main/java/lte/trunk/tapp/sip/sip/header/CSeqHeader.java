package lte.trunk.tapp.sip.sip.header;

/**
 * The CSeq header "number METHOD".
 */
public class CSeqHeader extends Header
{
    public CSeqHeader(long sequenceNumber, String method)
    {
        super("CSeq", sequenceNumber + " " + method);
    }

    public CSeqHeader(Header header)
    {
        super(header);
    }

    public long getSequenceNumber()
    {
        return Long.parseLong(mValue.trim().split("\\s+")[0]);
    }

    public String getMethod()
    {
        return mValue.trim().split("\\s+")[1];
    }

    /**
     * Raises the number by one and returns this header.
     */
    public CSeqHeader incSequenceNumber()
    {
        mValue = (getSequenceNumber() + 1) + " " + getMethod();
        return this;
    }
}
