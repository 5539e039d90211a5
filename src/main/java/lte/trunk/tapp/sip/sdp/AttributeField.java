package lte.trunk.tapp.sip.sdp;

/**
 * SDP attribute "a=name" or "a=name:value".
 */
public class AttributeField extends SdpField
{
    public AttributeField(String attribute)
    {
        super('a', attribute);
    }

    public AttributeField(String attribute, String value)
    {
        super('a', attribute + ":" + value);
    }

    /**
     * The name before the first ':'.
     */
    public String getAttributeName()
    {
        int colon = mValue.indexOf(':');
        return (colon < 0) ? mValue : mValue.substring(0, colon);
    }
}
