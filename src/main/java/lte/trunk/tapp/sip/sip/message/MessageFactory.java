/*
 * Builds the outgoing SIP requests and the responses to received requests. Every request is
 * assembled by createDialogRequest, which sets the request line, a Via with a fresh branch,
 * Max-Forwards, the tagged To and From, the Call-ID, the CSeq, an optional Contact, the User-Agent
 * and an optional body. The other request builders pass it defaults: a new From tag, a new
 * Call-ID, CSeq 1 and an SDP content type. They then add method-specific headers to the message it
 * returns. createResponse copies Via, To, From, Call-ID and CSeq from the request and keeps its
 * remote address, which SipProvider.sendMessage uses to send the reply back.
 */
package lte.trunk.tapp.sip.sip.message;

import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.address.SipURL;
import lte.trunk.tapp.sip.sip.header.AcceptContactHeader;
import lte.trunk.tapp.sip.sip.header.AcceptHeader;
import lte.trunk.tapp.sip.sip.header.CSeqHeader;
import lte.trunk.tapp.sip.sip.header.CallIdHeader;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.header.StatusLine;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.provider.SipProvider;
import lte.trunk.tapp.sip.sip.provider.SipStack;

/**
 * Builds the requests and responses of the stack.
 */
public class MessageFactory
{
    /**
     * Content type of bodies built through createRequest, and the Accept value of INVITE.
     */
    private static final String CONTENT_TYPE_SDP = "application/sdp";

    /**
     * A request in a dialog, or outside one when toTag is null. A null callId picks a new one.
     */
    public static Message createDialogRequest(SipProvider provider, String method, SipURL requestUri,
            NameAddress to, String toTag, NameAddress from, String fromTag, NameAddress contact,
            String callId, long cseq, String contentType, String body)
    {
        Message req = new Message();
        req.setRequestLine(new RequestLine(method, requestUri));
        // A new branch is picked for each request, because SipProvider.onReceived routes responses
        // by this branch plus the CSeq method.
        req.addHeader(new ViaHeader(provider.getTransportProtocol(), provider.getViaAddr(),
                provider.getHostPort(), SipProvider.pickBranch()), false);
        req.addHeader(new Header("Max-Forwards", "70"), false);
        // With a null toTag, the To carries the bare address, as on a new request. A tag "ab12"
        // gives the address followed by ";tag=ab12".
        req.addHeader(new Header("To", to + ((toTag == null) ? "" : ";tag=" + toTag)), false);
        req.addHeader(new Header("From", from + ";tag=" + fromTag), false);
        // With a null callId, the provider makes a random hex value followed by '@' and its Via
        // address.
        req.setCallIdHeader(new CallIdHeader((callId == null) ? provider.pickCallId() : callId));
        req.setCSeqHeader(new CSeqHeader(cseq, method));
        if (contact != null)
        {
            req.setContactHeader(new ContactHeader(contact));
        }
        req.setHeader(new Header("User-Agent", SipStack.UA_INFO));
        // With a null body, no body is set and contentType is not used.
        if (body != null)
        {
            req.setBody(contentType, null, body);
        }
        return req;
    }

    /**
     * Builds a request outside any dialog: a To without a tag, a fresh From tag and Call-ID, CSeq
     * 1, and any body typed application/sdp.
     */
    public static Message createRequest(SipProvider provider, String method, SipURL requestUri,
            NameAddress to, NameAddress from, NameAddress contact, String body)
    {
        return createDialogRequest(provider, method, requestUri, to, null, from, SipProvider.pickTag(),
                contact, null, 1, CONTENT_TYPE_SDP, body);
    }

    public static Message createInviteRequest(SipProvider provider, SipURL requestUri, NameAddress to,
            NameAddress from, NameAddress contact, String sdp, String icsi, SipInfo sipInfo)
    {
        Message invite = createRequest(provider, "INVITE", requestUri, to, from, contact, sdp);
        // An INVITE always declares that it accepts SDP. Accept-Contact is added only when an ICSI
        // is given.
        invite.setAcceptHeader(new AcceptHeader(CONTENT_TYPE_SDP));
        if (icsi != null)
        {
            invite.setAcceptContactHeader(new AcceptContactHeader(icsi));
        }
        return invite;
    }

    /**
     * REGISTER for the From address; the Contact carries the q value, the ICSI and the feature
     * tags that are not null.
     */
    public static Message createRegisterRequest(SipProvider provider, NameAddress to, NameAddress from,
            NameAddress contact, String qvalue, String icsi, String voipFlag, String pocFlag)
    {
        // The Request-URI is built from the host and port of the To address with no user part, so
        // a To of user@host:port targets host:port.
        SipURL registrar = new SipURL(null, to.getAddr().getHost(), to.getAddr().getPort());
        Message req = createRequest(provider, "REGISTER", registrar, to, from, null, null);
        // Joins the feature tags: both null gives null, one null gives the other, and both given
        // gives "voip;poc" joined by ';'.
        String features = (voipFlag == null) ? pocFlag : ((pocFlag == null) ? voipFlag : voipFlag + ";" + pocFlag);
        // A null contact is passed to createRequest, so this line sets the only Contact, carrying
        // the q value, the ICSI and the features.
        req.setContactHeader(new ContactHeader(contact, qvalue, icsi, features));
        return req;
    }

    public static Message createOptionRequest(SipProvider provider, NameAddress to, NameAddress from,
            NameAddress contact, String qvalue, String icsi)
    {
        // The Request-URI is the To address itself.
        Message req = createRequest(provider, "OPTIONS", to.getAddr(), to, from, null, null);
        if (contact != null)
        {
            req.setContactHeader(new ContactHeader(contact, qvalue, icsi, null));
        }
        return req;
    }

    /**
     * OPTIONS about a PoC session; it carries the session's Call-ID when one is given.
     */
    public static Message createOptionRequestforPoc(SipProvider provider, NameAddress to, NameAddress from,
            NameAddress contact, String callId, String qvalue, String icsi)
    {
        // The Call-ID is replaced after the full OPTIONS is built. Without a callId, the random
        // one stays.
        Message req = createOptionRequest(provider, to, from, contact, qvalue, icsi);
        if (callId != null)
        {
            req.setCallIdHeader(new CallIdHeader(callId));
        }
        return req;
    }

    public static Message createMessageRequest(SipProvider provider, NameAddress to, NameAddress from,
            NameAddress contact, String contentType, String body)
    {
        // Same defaults as createRequest, except that the caller chooses the content type.
        return createDialogRequest(provider, "MESSAGE", to.getAddr(), to, null, from, SipProvider.pickTag(),
                contact, null, 1, contentType, body);
    }

    /**
     * A response to a received request. The To tag is added when the To has none; a null reason
     * takes the standard phrase.
     */
    public static Message createResponse(Message req, int code, String reason, String toTag)
    {
        Message resp = new Message();
        // reasonOf can itself return null for codes outside 100 to 699.
        resp.setStatusLine(new StatusLine(code, (reason == null) ? SipResponses.reasonOf(code) : reason));
        // Every Via is copied in order. sendMessage falls back to the top Via when the response
        // has no remote address.
        for (Header via : req.getHeaders("Via"))
        {
            resp.addHeader(new Header(via), false);
        }
        Header to = new Header(req.getHeader("To"));
        // The tag is added only when the caller gives one, the request's To has none, and the code
        // is above 100. So a 100 Trying never gets one, and an in-dialog To keeps its own tag.
        if (toTag != null && to.getParameter("tag") == null && code > 100)
        {
            to.setParameter("tag", toTag);
        }
        resp.addHeader(to, false);
        resp.addHeader(new Header(req.getHeader("From")), false);
        resp.setCallIdHeader(req.getCallIdHeader());
        resp.setCSeqHeader(req.getCSeqHeader());
        resp.setHeader(new Header("User-Agent", SipStack.UA_INFO));
        // The "host:port" the request came from; sendMessage tries it before the Via.
        resp.setRemoteAddress(req.getRemoteAddress());
        return resp;
    }
}
