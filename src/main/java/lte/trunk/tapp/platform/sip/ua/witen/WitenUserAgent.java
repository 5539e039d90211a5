/*
 * A UserAgent variant that differs only in the listener it installs: addSipListen wraps the given
 * SIP listener in a WitenUserAgentListener bound to this agent and its inherited profile.
 */
package lte.trunk.tapp.platform.sip.ua.witen;

import lte.trunk.tapp.platform.sip.SipServiceData;
import lte.trunk.tapp.platform.sip.ua.ISipListener;
import lte.trunk.tapp.platform.sip.ua.UserAgent;

public class WitenUserAgent extends UserAgent
{
    private static final String TAG = "WitenUserAgent";

    public WitenUserAgent(SipServiceData sipServiceData)
    {
        super(sipServiceData);
    }

    @Override
    public void addSipListen(ISipListener sipListener)
    {
        mUaListener = new WitenUserAgentListener(sipListener, this, userProfile);
        addAllListenCall();
    }

}
