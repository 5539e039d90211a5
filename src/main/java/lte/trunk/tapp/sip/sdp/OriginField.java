package lte.trunk.tapp.sip.sdp;

/**
 * SDP origin "o=user session-id version IN IP4 address".
 */
public class OriginField extends SdpField
{
    public OriginField(String value)
    {
        super('o', value);
    }
}
