/*
 * UserAgentListener subclass with no behavior of its own; it passes the SIP listener, agent and
 * profile straight to the parent, and WitenUserAgent installs it.
 */
package lte.trunk.tapp.platform.sip.ua.witen;

import lte.trunk.tapp.platform.sip.ua.ISipListener;
import lte.trunk.tapp.platform.sip.ua.UserAgent;
import lte.trunk.tapp.platform.sip.ua.UserAgentListener;
import lte.trunk.tapp.platform.sip.ua.UserAgentProfile;

public class WitenUserAgentListener extends UserAgentListener
{
    private static final String TAG = "WitenUserAgentListener";

    public WitenUserAgentListener(ISipListener sipListener, UserAgent userAgent, UserAgentProfile userAgentProfile)
    {
        super(sipListener, userAgent, userAgentProfile);
    }

}
