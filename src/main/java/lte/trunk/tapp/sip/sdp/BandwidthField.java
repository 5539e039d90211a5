/*
 * Joins the modifier and the value with a colon into one b line value.
 */
package lte.trunk.tapp.sip.sdp;

/**
 * SDP bandwidth "b=modifier:value".
 */
public class BandwidthField extends SdpField
{
    public BandwidthField(String modifier, String value)
    {
        super('b', modifier + ":" + value);
    }
}
