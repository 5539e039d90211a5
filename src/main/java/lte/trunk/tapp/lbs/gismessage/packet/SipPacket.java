package lte.trunk.tapp.lbs.gismessage.packet;

/**
 * A GIS report sent as the text of a SIP OPTION.
 */
public class SipPacket
{
    private String optionInfo;

    public String getOptionInfo()
    {
        return optionInfo;
    }

    public void setOptionInfo(String optionInfo)
    {
        this.optionInfo = optionInfo;
    }
}
