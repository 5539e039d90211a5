/*
 * Maps a SIP warning code to its text: the listed codes get fixed texts, any other 3xx code gets
 * "Miscellaneous warning", and anything else gets null.
 */
package lte.trunk.tapp.sip.sip.message;

/**
 * Texts of the SIP warning codes (RFC 3261 section 20.43).
 */
public class SipWarnings
{
    public static String reasonOf(int code)
    {
        switch (code)
        {
            case 300: return "Incompatible network protocol";
            case 301: return "Incompatible network address formats";
            case 302: return "Incompatible transport protocol";
            case 303: return "Incompatible bandwidth units";
            case 304: return "Media type not available";
            case 305: return "Incompatible media format";
            case 306: return "Attribute not understood";
            case 307: return "Session description parameter not understood";
            case 330: return "Multicast not available";
            case 331: return "Unicast not available";
            case 370: return "Insufficient bandwidth";
            case 399: return "Miscellaneous warning";
            default:
                // For example, 350 gives "Miscellaneous warning" and 200 gives null.
                return (code >= 300 && code < 400) ? "Miscellaneous warning" : null;
        }
    }
}
