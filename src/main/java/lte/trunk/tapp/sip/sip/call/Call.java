/*
 * Runs one INVITE dialog as a state machine kept in mStatus. A line starts in C_IDLE and moves to
 * C_WAITING after listen or C_OUTGOING after sendInvite. A received INVITE makes it C_INCOMING,
 * accept makes it C_ACCEPTED, an ACK or a 2xx makes it C_ACTIVE, and closing makes it C_CLOSED.
 * Received requests arrive through onReceivedMessage, first under a listen key and then under a
 * dialog key built from the Call-ID. Responses to the INVITE, BYE and re-INVITE arrive through the
 * transaction callbacks, told apart by comparing transaction objects. The dialog's Call-ID, tags,
 * parties, remote target and CSeq are set from the first INVITE, and createDialogRequest reuses
 * them for every later request.
 */
package lte.trunk.tapp.sip.sip.call;

import java.util.Vector;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.address.SipURL;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.MultipleHeader;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.MessageFactory;
import lte.trunk.tapp.sip.sip.provider.SipProvider;
import lte.trunk.tapp.sip.sip.provider.SipProviderListener;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;
import lte.trunk.tapp.sip.sip.transaction.TransactionClientListener;

/**
 * One call line: an INVITE dialog, outgoing (call, cancel, hangup) or incoming (listen, ring,
 * accept, refuse). Events go to the ExtendedCallListener.
 */
public class Call implements SipProviderListener, TransactionClientListener
{
    private static final String TAG = "Call";

    protected static final String CONTENT_TYPE_SDP = "application/sdp";

    protected static final int C_IDLE = 0;

    protected static final int C_WAITING = 1;

    protected static final int C_OUTGOING = 2;

    protected static final int C_INCOMING = 3;

    protected static final int C_ACCEPTED = 4;

    protected static final int C_ACTIVE = 5;

    protected static final int C_CLOSED = 6;

    /**
     * Counter shared by all lines so that each listen key is distinct. listen updates it under the
     * Call.class lock.
     */
    private static int sLineCount = 0;

    protected SipProvider mProvider;

    protected String mFromUrl;

    protected String mContactUrl;

    protected String mUserName;

    protected String mRealm;

    protected String mPasswd;

    protected ExtendedCallListener mListener;

    /**
     * Holds one of the C_ constants. Every public action checks it first and does nothing, or only
     * logs, in a state it does not serve.
     */
    protected int mStatus = C_IDLE;

    protected String mLocalSdp;

    protected String mCallId;

    protected String mLocalTag;

    protected String mRemoteTag;

    protected NameAddress mLocalParty;

    protected NameAddress mRemoteParty;

    protected SipURL mRemoteTarget;

    /**
     * Last CSeq number this side used in the dialog. createDialogRequest pre-increments it, so an
     * INVITE with CSeq 5 is followed by a BYE with CSeq 6.
     */
    protected long mLocalCSeq = 0;

    /**
     * The INVITE that opened the dialog, sent or received.
     */
    protected Message mInvite;

    /**
     * The outgoing INVITE's transaction. Callbacks compare by identity to know which request a
     * response answers.
     */
    protected TransactionClient mInviteTc;

    private TransactionClient mByeTc;

    private TransactionClient mReInviteTc;

    /**
     * Provider key under which this line waits for a new INVITE before a dialog exists.
     */
    private String mListenKey;

    public Call(SipProvider provider, String fromUrl, String contactUrl, String userName, String realm,
            String passwd, ExtendedCallListener listener)
    {
        mProvider = provider;
        mFromUrl = fromUrl;
        mContactUrl = contactUrl;
        mUserName = userName;
        mRealm = realm;
        mPasswd = passwd;
        mListener = listener;
    }

    public String getCallId()
    {
        return mCallId;
    }

    public String getLocalSessionDescriptor()
    {
        return mLocalSdp;
    }

    public void setLocalSessionDescriptor(String sdp)
    {
        mLocalSdp = sdp;
    }

    /**
     * True while an outgoing INVITE waits for its final response.
     */
    public boolean isStatusInTrying()
    {
        return mStatus == C_OUTGOING;
    }

    /**
     * Returns null when the line has no contact URL, so responses and dialog requests then get no
     * Contact from this line.
     */
    protected NameAddress contactAddress()
    {
        return (mContactUrl == null) ? null : mProvider.completeNameAddress(mContactUrl);
    }

    // ------------------------------------------------------------------ incoming side

    /**
     * Waits for a new INVITE.
     */
    public void listen()
    {
        // sLineCount is static and shared, so the lock keeps two lines from taking the same
        // number. For example, the first two lines to listen get KEY_LISTEN plus "0" and "1".
        synchronized (Call.class)
        {
            mListenKey = SipProvider.KEY_LISTEN + (sLineCount++);
        }
        mStatus = C_WAITING;
        mProvider.addListener(mListenKey, this);
    }

    @Override
    public void onReceivedMessage(SipProvider provider, Message msg)
    {
        String method = msg.getRequestLines().getMethod();
        String body = msg.getBody();
        if ("INVITE".equals(method))
        {
            // Only the first INVITE while waiting opens a dialog, and an INVITE in C_ACTIVE is
            // treated as a re-INVITE. In any other state an INVITE gets no response here.
            if (mStatus == C_WAITING)
            {
                mListenKey = null;
                mInvite = msg;
                mCallId = msg.getCallId();
                mRemoteTag = msg.getFromTag();
                // The To tag of an incoming INVITE is chosen by this side, and respond passes it
                // to every response.
                mLocalTag = SipProvider.pickTag();
                mRemoteParty = msg.getFromAddress();
                mLocalParty = msg.getToAddress();
                ContactHeader contact = msg.getContactHeader();
                // Requests sent later go to the caller's Contact URI. Without a Contact header,
                // the From address is used.
                mRemoteTarget = (contact == null) ? mRemoteParty.getAddr() : contact.getNameAddress().getAddr();
                mStatus = C_INCOMING;
                // From here on, requests for this Call-ID reach this line under the dialog key.
                mProvider.addListener(SipProvider.KEY_DIALOG + mCallId, this);
                // The 100 goes out before the listener is told, so it is sent even if the listener
                // then rings, accepts or refuses at once.
                respond(msg, 100, null, null, null, null);
                if (mListener != null)
                {
                    mListener.onCallIncoming(this, mLocalParty, mRemoteParty, body, msg);
                }
            }
            else if (mStatus == C_ACTIVE)
            {
                if (mListener != null)
                {
                    mListener.onCallModifying(this, body, msg);
                }
                // The 200 is built after the listener runs, so a listener that calls
                // setLocalSessionDescriptor changes the SDP sent in this answer.
                respond(msg, 200, null, mLocalSdp, null, null);
            }
        }
        else if ("ACK".equals(method))
        {
            // An ACK only confirms a call this side accepted, and ACKs in other states are
            // ignored. An empty ACK body is passed on as null.
            if (mStatus == C_ACCEPTED)
            {
                mStatus = C_ACTIVE;
                if (mListener != null)
                {
                    mListener.onCallConfirmed(this, (body == null || body.length() == 0) ? null : body, msg);
                }
            }
        }
        else if ("BYE".equals(method))
        {
            // BYE is answered 200 in any state, and the dialog is closed before the listener hears
            // of it.
            respond(msg, 200, null, null, null, null);
            close();
            if (mListener != null)
            {
                mListener.onCallClosing(this, msg);
            }
        }
        else if ("CANCEL".equals(method))
        {
            // The CANCEL itself always gets 200. Only while still C_INCOMING is the INVITE ended
            // with 487 and the line closed. After accept, a CANCEL changes nothing.
            respond(msg, 200, null, null, null, null);
            if (mStatus == C_INCOMING)
            {
                respond(mInvite, 487, null, null, null, null);
                close();
                if (mListener != null)
                {
                    mListener.onCallCanceling(this, msg);
                }
            }
        }
        else if ("INFO".equals(method))
        {
            respond(msg, 200, null, null, null, null);
            if (mListener != null)
            {
                mListener.onCallInfo(this, msg);
            }
        }
        else
        {
            // Every other method goes to onDialogRequest, which subclasses override.
            onDialogRequest(msg);
        }
    }

    /**
     * Other requests in the dialog (UPDATE, REFER, NOTIFY...) are accepted.
     */
    protected void onDialogRequest(Message msg)
    {
        respond(msg, 200, null, null, null, null);
    }

    /**
     * Answers a received request in this dialog.
     */
    protected void respond(Message req, int code, String reason, String sdp, MultipleHeader contacts,
            Vector<Header> headers)
    {
        // Returns without sending when there is no request, for example while mInvite is still
        // null.
        if (req == null)
        {
            return;
        }
        Message resp = MessageFactory.createResponse(req, code, reason, mLocalTag);
        // Contact is added only to INVITE responses from 101 to 299. Explicit contacts take
        // precedence over this line's own contact address.
        if ("INVITE".equals(req.getRequestLines().getMethod()) && code > 100 && code < 300)
        {
            if (contacts != null)
            {
                resp.setContactHeaders(contacts);
            }
            else if (contactAddress() != null)
            {
                resp.setContactHeader(new ContactHeader(contactAddress()));
            }
        }
        resp.addHeaders(headers, false);
        if (sdp != null)
        {
            resp.setBody(CONTENT_TYPE_SDP, null, sdp);
        }
        mProvider.sendMessage(resp);
    }

    public void ring(String sdp)
    {
        ring(sdp, null, null);
    }

    /**
     * Sends 180 only while the INVITE is unanswered. In any other state nothing is sent.
     */
    public void ring(String sdp, MultipleHeader contacts, Vector<Header> headers)
    {
        if (mStatus == C_INCOMING)
        {
            respond(mInvite, 180, null, sdp, contacts, headers);
        }
    }

    /**
     * Answers 200 with this SDP; customHead, when given, goes out as Call-Info.
     */
    public void accept(String sdp, String customHead)
    {
        Vector<Header> headers = new Vector<Header>();
        if (customHead != null)
        {
            headers.add(new Header("Call-Info", customHead));
        }
        accept(sdp, null, headers);
    }

    public void accept(String sdp, MultipleHeader contacts, Vector<Header> headers)
    {
        // accept works once, in C_INCOMING; a second call is logged and ignored.
        if (mStatus != C_INCOMING)
        {
            MyLog.w(TAG, "accept in state " + mStatus);
            return;
        }
        mLocalSdp = sdp;
        // The state changes before the 200 goes out, so the ACK that follows finds C_ACCEPTED and
        // moves the call to C_ACTIVE.
        mStatus = C_ACCEPTED;
        respond(mInvite, 200, null, sdp, contacts, headers);
    }

    public void refuse(int code, String reason)
    {
        refuse(code, reason, null, null);
    }

    /**
     * Refuses with a Warning header: "code host \"text\"".
     */
    public void refuse(int code, String reason, int warningCode, String warningText)
    {
        Vector<Header> headers = new Vector<Header>();
        // For example, warning code 399 with text "busy" gives the value 399, the provider's Via
        // address, and "busy" in quotes.
        headers.add(new Header("Warning", warningCode + " " + mProvider.getViaAddr() + " \"" + warningText + "\""));
        refuse(code, reason, null, headers);
    }

    public void refuse(int code, String reason, MultipleHeader contacts, Vector<Header> headers)
    {
        // Only an unanswered incoming INVITE can be refused. The line closes right after the final
        // response.
        if (mStatus != C_INCOMING)
        {
            return;
        }
        respond(mInvite, code, reason, null, contacts, headers);
        close();
    }

    public void busy()
    {
        // 486 is SIP's Busy Here code.
        refuse(486, null);
    }

    public void busy(MultipleHeader contacts, Vector<Header> headers)
    {
        refuse(486, null, contacts, headers);
    }

    // ------------------------------------------------------------------ outgoing side

    /**
     * Sends a ready INVITE and opens the dialog on it.
     */
    protected void sendInvite(Message invite)
    {
        // Dialog identity is copied from the INVITE before sending, so responses and later
        // requests use the same Call-ID, tags and target. mLocalCSeq continues from the INVITE's
        // CSeq.
        mInvite = invite;
        mCallId = invite.getCallId();
        mLocalTag = invite.getFromTag();
        mLocalParty = invite.getFromAddress();
        mRemoteParty = invite.getToAddress();
        mRemoteTarget = invite.getRequestLines().getAddress();
        mLocalCSeq = invite.getCSeqHeader().getSequenceNumber();
        if (invite.hasBody())
        {
            mLocalSdp = invite.getBody();
        }
        mStatus = C_OUTGOING;
        // The dialog key is registered before the INVITE goes out, so requests for this Call-ID
        // are routed here from the start.
        mProvider.addListener(SipProvider.KEY_DIALOG + mCallId, this);
        mInviteTc = new TransactionClient(mProvider, invite, this, 0);
        mInviteTc.request();
    }

    /**
     * A request in this dialog with the next CSeq.
     */
    protected Message createDialogRequest(String method, String contentType, String body)
    {
        // The pre-increment gives each new request the next CSeq, and mLocalCSeq keeps the value
        // just used.
        return MessageFactory.createDialogRequest(mProvider, method, mRemoteTarget, mRemoteParty, mRemoteTag,
                mLocalParty, mLocalTag, contactAddress(), mCallId, ++mLocalCSeq, contentType, body);
    }

    private void sendAck(String sdp)
    {
        // The ACK takes the CSeq number of mInvite rather than advancing mLocalCSeq, as an ACK
        // shares its INVITE's sequence number.
        Message ack = MessageFactory.createDialogRequest(mProvider, "ACK", mRemoteTarget, mRemoteParty, mRemoteTag,
                mLocalParty, mLocalTag, contactAddress(), mCallId, mInvite.getCSeqHeader().getSequenceNumber(),
                CONTENT_TYPE_SDP, sdp);
        mProvider.sendMessage(ack);
    }

    /**
     * The ACK of a 2xx that answered an INVITE without offer; it carries the answer.
     */
    public void ackWithAnswer(String sdp)
    {
        mLocalSdp = sdp;
        sendAck(sdp);
    }

    /**
     * Cancels an outgoing INVITE, or stops a line that listens.
     */
    public void cancel()
    {
        // A waiting line just stops receiving new INVITEs. In states other than C_WAITING and
        // C_OUTGOING, cancel does nothing.
        if (mStatus == C_WAITING)
        {
            if (mListenKey != null)
            {
                mProvider.removeListener(mListenKey);
            }
            mStatus = C_CLOSED;
        }
        else if (mStatus == C_OUTGOING && mInviteTc != null)
        {
            Message invite = mInviteTc.getRequestMsg();
            // The CANCEL copies the INVITE's Request-URI, Via, To, From, Call-ID and CSeq number
            // so it matches that INVITE. Its own transaction has no listener, so the INVITE's
            // final response still comes back through mInviteTc.
            Message cancel = new Message();
            cancel.setRequestLine(new RequestLine("CANCEL", invite.getRequestLines().getAddress()));
            cancel.addHeader(new Header(invite.getHeader("Via")), false);
            cancel.addHeader(new Header("Max-Forwards", "70"), false);
            cancel.addHeader(new Header(invite.getHeader("To")), false);
            cancel.addHeader(new Header(invite.getHeader("From")), false);
            cancel.setCallIdHeader(invite.getCallIdHeader());
            cancel.addHeader(new Header("CSeq", invite.getCSeqHeader().getSequenceNumber() + " CANCEL"), false);
            new TransactionClient(mProvider, cancel, null, 0).request();
        }
    }

    public void hangup()
    {
        // 603 is SIP's Decline code.
        hangup(null, null, 603);
    }

    public void hangup(int code)
    {
        hangup(null, null, code);
    }

    /**
     * Ends the call whatever its state: cancels an outgoing INVITE, refuses an incoming one with
     * this code, or sends BYE in an established dialog.
     */
    public void hangup(MultipleHeader contacts, Vector<Header> headers, int code)
    {
        switch (mStatus)
        {
            case C_OUTGOING:
                cancel();
                break;
            case C_INCOMING:
                refuse(code, null, contacts, headers);
                break;
            case C_ACCEPTED:
            case C_ACTIVE:
                Message bye = createDialogRequest("BYE", null, null);
                bye.addHeaders(headers, false);
                // The state is set to closed before the BYE is sent. The dialog key stays
                // registered until the BYE's response or timeout calls close.
                mStatus = C_CLOSED;
                mByeTc = new TransactionClient(mProvider, bye, this, 0);
                mByeTc.request();
                break;
            // In C_WAITING this stops listening. In C_IDLE or C_CLOSED, cancel does nothing.
            default:
                cancel();
                break;
        }
    }

    /**
     * Sends a re-INVITE with a new body.
     */
    public void modify(String contact, String body, int unused, String contentType)
    {
        // A re-INVITE is only sent in an established dialog. mLocalSdp is replaced before the
        // answer arrives.
        if (mStatus != C_ACTIVE)
        {
            return;
        }
        mLocalSdp = body;
        Message reInvite = createDialogRequest("INVITE", (contentType == null) ? CONTENT_TYPE_SDP : contentType, body);
        mReInviteTc = new TransactionClient(mProvider, reInvite, this, 0);
        mReInviteTc.request();
    }

    protected void close()
    {
        // Removing the dialog key stops further requests for this Call-ID from reaching the line.
        // A call without a Call-ID has no key to remove.
        mStatus = C_CLOSED;
        if (mCallId != null)
        {
            mProvider.removeListener(SipProvider.KEY_DIALOG + mCallId);
        }
    }

    @Override
    public void onTransProvisionalResponse(TransactionClient tc, Message resp)
    {
        // 100 Trying only stops the retransmissions; 180 and 183 tell the listener.
        if (tc == mInviteTc && mListener != null && resp.getStatusLines().getCode() > 100)
        {
            mListener.onCallRinging(this, resp.getStatusLines().getCode(), resp, resp.getBody());
        }
    }

    @Override
    public void onTransSuccessResponse(TransactionClient tc, Message resp)
    {
        if (tc == mInviteTc)
        {
            // The 2xx fixes the remote tag and party. The remote target moves to the callee's
            // Contact when one is given.
            mRemoteTag = resp.getToTag();
            mRemoteParty = resp.getToAddress();
            ContactHeader contact = resp.getContactHeader();
            if (contact != null)
            {
                mRemoteTarget = contact.getNameAddress().getAddr();
            }
            // When the INVITE carried an offer, the ACK is sent at once with no body. Otherwise
            // the listener must send the answer with ackWithAnswer.
            boolean offered = mInvite.hasBody();
            mStatus = C_ACTIVE;
            if (offered)
            {
                sendAck(null);
            }
            if (mListener != null)
            {
                mListener.onCallAccepted(this, resp.getBody(), resp);
            }
        }
        else if (tc == mByeTc)
        {
            close();
            if (mListener != null)
            {
                mListener.onCallClosed(this, resp);
            }
        }
        else if (tc == mReInviteTc)
        {
            // The re-INVITE's 2xx is acknowledged before the listener is told.
            sendAck(null);
            if (mListener != null)
            {
                mListener.onCallReInviteAccepted(this, resp.getBody(), resp);
            }
        }
    }

    @Override
    public void onTransFailureResponse(TransactionClient tc, Message resp)
    {
        int code = resp.getStatusLines().getCode();
        if (tc == mInviteTc)
        {
            // Any INVITE failure closes the dialog first. With no listener, nothing more is done.
            close();
            if (mListener == null)
            {
                return;
            }
            // For 3xx, every Contact header is turned into a name-address string for the listener
            // to retry.
            if (code >= 300 && code < 400)
            {
                Vector<String> contacts = new Vector<String>();
                for (Header header : resp.getHeaders("Contact"))
                {
                    contacts.add(new ContactHeader(header).getNameAddress().toString());
                }
                mListener.onCallRedirection(this, resp.getStatusLines().getReason(), contacts, resp);
            }
            else
            {
                mListener.onCallRefused(this, code, resp);
            }
        }
        else if (tc == mByeTc)
        {
            close();
            if (mListener != null)
            {
                mListener.onCallClosed(this, resp);
            }
        }
        else if (tc == mReInviteTc && mListener != null)
        {
            mListener.onCallReInviteRefused(this, resp.getStatusLines().getReason(), resp);
        }
    }

    @Override
    public void onTransTimeout(TransactionClient tc)
    {
        if (tc == mInviteTc)
        {
            close();
            if (mListener != null)
            {
                mListener.onCallTimeout(this);
            }
        }
        else if (tc == mByeTc)
        {
            // A BYE timeout still closes the line and is reported as onCallClosed with a null
            // response.
            close();
            if (mListener != null)
            {
                mListener.onCallClosed(this, null);
            }
        }
        else if (tc == mReInviteTc && mListener != null)
        {
            mListener.onCallReInviteTimeout(this);
        }
    }
}
