package lte.trunk.tapp.sip.sdp;

/**
 * SDP session name "s=name".
 */
public class SessionNameField extends SdpField
{
    public SessionNameField(String value)
    {
        super('s', value);
    }
}
