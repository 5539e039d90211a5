/*
 * Holds one SDP line as a type letter and a value; subclasses fix the letter and read their parts
 * out of mValue.
 */
package lte.trunk.tapp.sip.sdp;

/**
 * One SDP line "type=value".
 */
public class SdpField
{
    protected char mType;

    protected String mValue;

    public SdpField(char type, String value)
    {
        mType = type;
        mValue = value;
    }

    public char getSdpFieldType()
    {
        return mType;
    }

    public String getSdpFieldValue()
    {
        return mValue;
    }

    @Override
    public String toString()
    {
        // Each line ends in CRLF, so session and media text can be built simply by appending
        // fields.
        return mType + "=" + mValue + "\r\n";
    }
}
