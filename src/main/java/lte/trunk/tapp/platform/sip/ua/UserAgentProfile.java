package lte.trunk.tapp.platform.sip.ua;

/**
 * The settings of the user agent: identity, server realm, local port and the URLs built from
 * them (see UserAgent.updateURL).
 */
public class UserAgentProfile
{
    public String mUserName;

    public String mPassWord;

    public String mRealm;

    public String mFromUrl;

    public String mContactUrl;

    public String mOptionsToUrl;

    public String mQvalue;

    public int mPort;

    public int mAudioSampleRate = 8000;

    /**
     * Payload number of telephone-event (DTMF), 0 for none.
     */
    public int mDtmfAvp;

    /**
     * True to call without an SDP offer; the answer then goes in the ACK.
     */
    public boolean mNoOffer;

    public boolean mMmtel;

    public boolean mPub;
}
