package lte.trunk.tapp.sip.sdp;

/**
 * SDP session information "i=text".
 */
public class InfoTitleField extends SdpField
{
    public InfoTitleField(String info)
    {
        super('i', info);
    }
}
