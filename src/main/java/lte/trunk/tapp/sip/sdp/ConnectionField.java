/*
 * Builds a c line from its parts or from raw text, and reads its address back.
 */
package lte.trunk.tapp.sip.sdp;

/**
 * SDP connection "c=IN IP4 address".
 */
public class ConnectionField extends SdpField
{
    public ConnectionField(String value)
    {
        super('c', value);
    }

    public ConnectionField(String addressType, String address)
    {
        super('c', "IN " + addressType + " " + address);
    }

    public String getAddr()
    {
        // The address is the last whitespace-separated word, e.g. "IN IP4 media-host" gives
        // "media-host".
        String[] words = mValue.trim().split("\\s+");
        return words[words.length - 1];
    }
}
