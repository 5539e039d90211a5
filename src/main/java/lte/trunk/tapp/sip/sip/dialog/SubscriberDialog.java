/*
 * Runs the subscriber side of one SIP event subscription. subscribe(Message) copies the dialog
 * state (Call-ID, tags, parties, target, CSeq) from the first SUBSCRIBE, registers this object
 * with the provider under a key built from the Call-ID, and sends the request in a client
 * transaction; the refresh methods build in-dialog SUBSCRIBEs from that state. Answers and NOTIFY
 * requests update the remote tag and target. Each NOTIFY waits in mNotify until the listener calls
 * accept or refuse, and a failure, a timeout or a terminated Subscription-State removes the
 * registration.
 */
package lte.trunk.tapp.sip.sip.dialog;

import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.address.SipURL;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.EventHeader;
import lte.trunk.tapp.sip.sip.header.ExpiresHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.MessageFactory;
import lte.trunk.tapp.sip.sip.provider.SipProvider;
import lte.trunk.tapp.sip.sip.provider.SipProviderListener;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;
import lte.trunk.tapp.sip.sip.transaction.TransactionClientListener;

/**
 * The subscriber side of an event subscription (RFC 6665): SUBSCRIBE and its refreshes, and the
 * NOTIFY requests of the dialog, which the listener answers through accept or refuse.
 */
public class SubscriberDialog implements SipProviderListener, TransactionClientListener
{
    private SipProvider mProvider;

    private String mUserName;

    /**
     * Event package written into the Event header of every SUBSCRIBE, the first one and each
     * refresh.
     */
    private String mEvent;

    private String mId;

    private SubscriberDialogListener mListener;

    /**
     * Null until subscribe(Message) runs; it also forms the provider listener key that is removed
     * on failure, timeout and termination.
     */
    private String mCallId;

    /**
     * From tag of the first SUBSCRIBE; it is also the To tag of every response this dialog sends
     * to incoming requests.
     */
    private String mLocalTag;

    /**
     * Null until the first 2xx (its To tag) or the first NOTIFY (its From tag), whichever comes
     * first; once set it is never replaced.
     */
    private String mRemoteTag;

    private NameAddress mLocalParty;

    private NameAddress mRemoteParty;

    private NameAddress mContact;

    /**
     * Request URI of refreshes: the first request URI at the start, then the Contact of each 2xx
     * or NOTIFY that carries one.
     */
    private SipURL mRemoteTarget;

    /**
     * Last CSeq number used; createRefresh raises it before use, so a first SUBSCRIBE with CSeq 1
     * gives refreshes 2, 3 and so on.
     */
    private long mCSeq;

    /**
     * Holds only the newest transaction: each send replaces it, so terminateSubscribeTransaction
     * reaches just the last SUBSCRIBE.
     */
    private TransactionClient mSubscribeTc;

    /**
     * The last NOTIFY, answered by accept or refuse.
     */
    private Message mNotify;

    public SubscriberDialog(SipProvider provider, String userName, String event, String id,
            SubscriberDialogListener listener)
    {
        mProvider = provider;
        mUserName = userName;
        mEvent = event;
        mId = id;
        mListener = listener;
    }

    public String getCallID()
    {
        return mCallId;
    }

    public String getEvent()
    {
        return mEvent;
    }

    /**
     * A SUBSCRIBE that opens the dialog; it can be completed before subscribe(Message).
     */
    public Message createSubscribeMessage(NameAddress to, NameAddress from, SipURL requestUri, NameAddress contact,
            int expires)
    {
        Message req = MessageFactory.createRequest(mProvider, "SUBSCRIBE", requestUri, to, from, contact, null);
        // Both headers go through setHeader, so they replace any Event or Expires header already
        // in the request.
        req.setEventHd(new EventHeader(mEvent, mId));
        req.setExpiresHeader(new ExpiresHeader(String.valueOf(expires)));
        return req;
    }

    public void subscribe(String target, String from, String contact, int expires)
    {
        NameAddress to = mProvider.completeNameAddress(target);
        subscribe(createSubscribeMessage(to, mProvider.completeNameAddress(from), to.getAddr(),
                mProvider.completeNameAddress(contact), expires));
    }

    public void subscribe(Message req)
    {
        mCallId = req.getCallId();
        mLocalTag = req.getFromTag();
        mLocalParty = req.getFromAddress();
        mRemoteParty = req.getToAddress();
        mRemoteTarget = req.getRequestLines().getAddress();
        ContactHeader contact = req.getContactHeader();
        mContact = (contact == null) ? null : contact.getNameAddress();
        mCSeq = req.getCSeqHeader().getSequenceNumber();
        // Registration happens before the request is sent, so the dialog is already listening
        // under its Call-ID key by the time the other side can answer.
        mProvider.addListener(SipProvider.KEY_DIALOG + mCallId, this);
        send(req);
    }

    private void send(Message req)
    {
        mSubscribeTc = new TransactionClient(mProvider, req, this, 0);
        mSubscribeTc.request();
    }

    private Message createRefresh(int expires, String contentType, String body)
    {
        // Built from the stored dialog state; before any 2xx or NOTIFY has arrived, mRemoteTag is
        // still null here.
        Message req = MessageFactory.createDialogRequest(mProvider, "SUBSCRIBE", mRemoteTarget, mRemoteParty,
                mRemoteTag, mLocalParty, mLocalTag, mContact, mCallId, ++mCSeq, contentType, body);
        req.setEventHd(new EventHeader(mEvent, mId));
        req.setExpiresHeader(new ExpiresHeader(String.valueOf(expires)));
        return req;
    }

    public void refreshSubscription(int expires)
    {
        send(createRefresh(expires, null, null));
    }

    public void refreshSubscribeAffiliatedGroup(String body, int expires, String impu)
    {
        // The same refresh, with an MCPTT info body and a P-Preferred-Identity of the form <impu>.
        Message req = createRefresh(expires, "application/vnd.3gpp.mcptt-info+xml", body);
        req.setHeader(new Header("P-Preferred-Identity", "<" + impu + ">"));
        send(req);
    }

    public void refreshSubscribeConfigFile(String body, int expires, String contentType, String impu,
            NameAddress contact)
    {
        send(createFileRefresh(body, expires, contentType, impu, contact));
    }

    public void refreshSubscribeGroupFile(String body, int expires, String contentType, String impu,
            NameAddress contact)
    {
        send(createFileRefresh(body, expires, contentType, impu, contact));
    }

    private Message createFileRefresh(String body, int expires, String contentType, String impu, NameAddress contact)
    {
        Message req = createRefresh(expires, contentType, body);
        req.setHeader(new Header("P-Preferred-Identity", "<" + impu + ">"));
        // A given contact replaces the Contact of this one request only; mContact, which later
        // refreshes use, stays unchanged.
        if (contact != null)
        {
            req.setContactHeader(new ContactHeader(contact));
        }
        return req;
    }

    /**
     * Stops the SUBSCRIBE transaction that is still running, if any.
     */
    public void terminateSubscribeTransaction()
    {
        if (mSubscribeTc != null)
        {
            mSubscribeTc.terminate();
        }
    }

    /**
     * Answers the last NOTIFY with 200; the two arguments are unused.
     */
    public void accept(String contactUrl, String body)
    {
        answerNotify(200, null);
    }

    public void refuse(int code, String reason)
    {
        answerNotify(code, reason);
    }

    private void answerNotify(int code, String reason)
    {
        // The pending NOTIFY is read and cleared before sending, so each NOTIFY is answered at
        // most once and a second accept or refuse sends nothing.
        Message notify = mNotify;
        if (notify != null)
        {
            mNotify = null;
            mProvider.sendMessage(MessageFactory.createResponse(notify, code, reason, mLocalTag));
        }
    }

    @Override
    public void onReceivedMessage(SipProvider provider, Message msg)
    {
        // Any other request in the dialog gets a 405 and leaves the dialog state untouched.
        if (!"NOTIFY".equals(msg.getRequestLines().getMethod()))
        {
            provider.sendMessage(MessageFactory.createResponse(msg, 405, null, mLocalTag));
            return;
        }
        if (mRemoteTag == null)
        {
            mRemoteTag = msg.getFromTag();
        }
        ContactHeader contact = msg.getContactHeader();
        if (contact != null)
        {
            // A NOTIFY's Contact becomes the request URI of later refreshes.
            mRemoteTarget = contact.getNameAddress().getAddr();
        }
        // Stored before the listener runs, so the listener can call accept or refuse from inside
        // onDlgNotify.
        mNotify = msg;
        Header state = msg.getHeader("Subscription-State");
        Header type = msg.getHeader("Content-Type");
        String subState = (state == null) ? null : state.getHeaderValue();
        if (mListener != null)
        {
            mListener.onDlgNotify(this, msg.getToAddress(), msg.getFromAddress(),
                    (contact == null) ? null : contact.getNameAddress(), subState,
                    (type == null) ? null : type.getHeaderValue(), msg.getBody(), msg);
        }
        // Trimming and a prefix match let a value such as "terminated;reason=timeout" end the
        // dialog; the listener has already seen this NOTIFY and can still answer it.
        if (subState != null && subState.trim().startsWith("terminated"))
        {
            mProvider.removeListener(SipProvider.KEY_DIALOG + mCallId);
            if (mListener != null)
            {
                mListener.onDlgSubscriptionTerminated(this);
            }
        }
    }

    @Override
    public void onTransProvisionalResponse(TransactionClient tc, Message resp)
    {
    }

    @Override
    public void onTransSuccessResponse(TransactionClient tc, Message resp)
    {
        // The To tag of the first 2xx fixes the remote tag, unless a NOTIFY came first.
        if (mRemoteTag == null)
        {
            mRemoteTag = resp.getToTag();
        }
        ContactHeader contact = resp.getContactHeader();
        if (contact != null)
        {
            mRemoteTarget = contact.getNameAddress().getAddr();
        }
        if (mListener != null)
        {
            mListener.onDlgSubscriptionSuccess(this, resp.getStatusLines().getCode(),
                    resp.getStatusLines().getReason(), resp);
        }
    }

    @Override
    public void onTransFailureResponse(TransactionClient tc, Message resp)
    {
        // A final failure ends the dialog; the registration is removed before the listener is
        // called.
        mProvider.removeListener(SipProvider.KEY_DIALOG + mCallId);
        if (mListener != null)
        {
            mListener.onDlgSubscriptionFailure(this, resp.getStatusLines().getCode(),
                    resp.getStatusLines().getReason(), resp);
        }
    }

    @Override
    public void onTransTimeout(TransactionClient tc)
    {
        mProvider.removeListener(SipProvider.KEY_DIALOG + mCallId);
        if (mListener != null)
        {
            mListener.onDlgSubscribeTimeout(this);
        }
    }
}
