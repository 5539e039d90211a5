/*
 * Holds the method and request URI of a request; toString writes them with the SIP/2.0 version and
 * CRLF, and Message.toString uses that as the first line.
 */
package lte.trunk.tapp.sip.sip.header;

import lte.trunk.tapp.sip.sip.address.SipURL;

/**
 * The first line of a request "METHOD sip:uri SIP/2.0".
 */
public class RequestLine
{
    private String mMethod;

    private SipURL mAddress;

    public RequestLine(String method, SipURL address)
    {
        mMethod = method;
        mAddress = address;
    }

    public String getMethod()
    {
        return mMethod;
    }

    public SipURL getAddress()
    {
        return mAddress;
    }

    @Override
    public String toString()
    {
        return mMethod + " " + mAddress + " SIP/2.0\r\n";
    }
}
