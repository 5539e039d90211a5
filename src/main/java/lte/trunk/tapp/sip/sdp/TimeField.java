package lte.trunk.tapp.sip.sdp;

/**
 * SDP time "t=start stop".
 */
public class TimeField extends SdpField
{
    public TimeField(String value)
    {
        super('t', value);
    }
}
