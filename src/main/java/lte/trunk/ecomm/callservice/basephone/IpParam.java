/*
 * Holds an IP address string with an RTP port and an RTCP port, and renders them for logging in
 * two ways. The two-argument constructor derives the RTCP port from the RTP port.
 */
package lte.trunk.ecomm.callservice.basephone;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.utils.StringUtil;

public class IpParam implements Cloneable, Verifiable
{


    private String mIP = "";


    private int mRtpPort;


    private int mRtcpPort;


    /**
     * Leaves the address as an empty string and both ports at 0.
     */
    public IpParam()
    {
    }


    public IpParam(String IP, int rtpPort)
    {
        this.mIP = IP;
        this.mRtpPort = rtpPort;
        // The RTCP port is the RTP port plus one, so 5000 gives 5001; there is no range check.
        this.mRtcpPort = rtpPort + 1;
    }


    public IpParam(String IP, int rtpPort, int rtcpPort)
    {
        this.mIP = IP;
        this.mRtpPort = rtpPort;
        this.mRtcpPort = rtcpPort;
    }

    @Override
    public String toString()
    {
        return "IpParam{"
            + "mIP='"
            + SecurityUtils.toSafeText(mIP)
            + '\''
            + ", mRtpPort="
            + SecurityUtils.toSafeText("" + mRtpPort)
            + ", mRtcpPort="
            + SecurityUtils.toSafeText("" + mRtcpPort)
            + '}';
    }


    public String getIP()
    {
        return this.mIP;
    }


    public void setIP(String IP)
    {
        this.mIP = IP;
    }


    public int getRtpPort()
    {
        return this.mRtpPort;
    }


    public void setRtpPort(int rtpPort)
    {
        this.mRtpPort = rtpPort;
    }


    public int getRtcpPort()
    {
        return this.mRtcpPort;
    }


    public void setRtcpPort(int rtcpPort)
    {
        this.mRtcpPort = rtcpPort;
    }

    /**
     * A plain field copy is enough because the fields are a String and two ints.
     */
    @Override
    public IpParam clone() throws CloneNotSupportedException
    {
        return (IpParam) super.clone();
    }


    @Override
    public String validFieldsToString()
    {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("IpParam{");


        // Each field is added through StringUtil.appendBySafe, and StringUtil.validFieldsToString
        // finishes the text.
        StringUtil.appendBySafe(stringBuilder, "mIP", mIP);
        StringUtil.appendBySafe(stringBuilder, "mRtpPort", mRtpPort);
        StringUtil.appendBySafe(stringBuilder, "mRtcpPort", mRtcpPort);


        return StringUtil.validFieldsToString(stringBuilder);
    }
}
