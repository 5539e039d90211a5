/*
 * Extends Call with ways to build and send an outgoing INVITE and with in-dialog REFER, UPDATE and
 * INFO requests. Each of those requests is sent through its own TransactionClient, kept in a
 * field. The transaction callbacks check those three fields first and pass every other transaction
 * to Call, so INVITE, BYE and re-INVITE handling stays there. Received REFER and NOTIFY requests
 * are handled in onDialogRequest, which Call.onReceivedMessage reaches for methods it does not
 * handle itself.
 */
package lte.trunk.tapp.sip.sip.call;

import java.util.Vector;

import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.MessageFactory;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;

/**
 * A call that also places typed calls and sends REFER, UPDATE and INFO in its dialog.
 */
public class ExtendedCall extends Call
{
    /**
     * Each of these three holds only the latest transaction of its kind. A response to an earlier
     * one no longer matches and falls through to Call.
     */
    private TransactionClient mReferTc;

    private TransactionClient mUpdateTc;

    private TransactionClient mInfoTc;

    public ExtendedCall(lte.trunk.tapp.sip.sip.provider.SipProvider provider, String fromUrl, String contactUrl,
            String userName, String realm, String passwd, ExtendedCallListener listener)
    {
        super(provider, fromUrl, contactUrl, userName, realm, passwd, listener);
    }

    /**
     * Sends a prepared INVITE.
     */
    public void call(Message invite, boolean unused)
    {
        sendInvite(invite);
    }

    /**
     * Calls without an SDP offer; the answer goes in the ACK.
     */
    public void call(String target, String customHead, SipInfo sipInfo)
    {
        // Passes null SDP and null ICSI, so the INVITE goes out without an offer.
        call(target, null, null, customHead, sipInfo);
    }

    public void call(String target, String sdp, String icsi, String customHead, SipInfo sipInfo)
    {
        call(0, target, null, null, sdp, icsi, customHead, sipInfo);
    }

    /**
     * Calls the target; null from and contact take this line's URLs. customHead, when given, goes
     * out as Call-Info.
     */
    public void call(int callType, String target, String from, String contact, String sdp, String icsi,
            String customHead, SipInfo sipInfo)
    {
        // The Request-URI is the target's own address. from and contact default to this line's
        // URLs when null.
        NameAddress to = mProvider.completeNameAddress(target);
        NameAddress fromAddress = mProvider.completeNameAddress((from == null) ? mFromUrl : from);
        NameAddress contactAddress = (contact == null) ? contactAddress() : mProvider.completeNameAddress(contact);
        Message invite = MessageFactory.createInviteRequest(mProvider, to.getAddr(), to, fromAddress, contactAddress,
                sdp, icsi, sipInfo);
        if (customHead != null)
        {
            invite.setHeader(new Header("Call-Info", customHead));
        }
        sendInvite(invite);
    }

    /**
     * Clears the dialog so the line holds no call any more.
     */
    public void clearCall()
    {
        // close removes the dialog key. Nulling mInviteTc then makes late callbacks from the old
        // INVITE match nothing, and getCallId returns null.
        close();
        mCallId = null;
        mInvite = null;
        mInviteTc = null;
    }

    /**
     * Sends REFER to the target; returns its CSeq.
     */
    public long transfer(String target, String contentType, String contentId, String body, Vector<Header> headers,
            Header resourcePriority)
    {
        // The REFER takes the next dialog CSeq, and that number is returned. onDlgReferTimeout
        // reports the same number, so callers can match the two.
        Message refer = createDialogRequest("REFER", contentType, body);
        refer.setHeader(new Header("Refer-To", mProvider.completeNameAddress(target).toString()));
        refer.setHeader(new Header("Referred-By", mLocalParty.toString()));
        if (contentId != null)
        {
            refer.setHeader(new Header("Content-ID", contentId));
        }
        refer.addHeaders(headers, false);
        if (resourcePriority != null)
        {
            refer.setHeader(resourcePriority);
        }
        mReferTc = new TransactionClient(mProvider, refer, this, 0);
        mReferTc.request();
        return refer.getCSeqHeader().getSequenceNumber();
    }

    /**
     * Sends UPDATE with the local SDP and these headers.
     */
    public void update(Vector<Header> headers, SipInfo sipInfo)
    {
        // UPDATE always carries the current mLocalSdp as SDP.
        Message update = createDialogRequest("UPDATE", CONTENT_TYPE_SDP, mLocalSdp);
        update.addHeaders(headers, false);
        mUpdateTc = new TransactionClient(mProvider, update, this, 0);
        mUpdateTc.request();
    }

    public void info()
    {
        info(null);
    }

    /**
     * Sends INFO; callInfo, when given, goes out as Call-Info.
     */
    public void info(String callInfo)
    {
        Message info = createDialogRequest("INFO", null, null);
        if (callInfo != null)
        {
            info.setHeader(new Header("Call-Info", callInfo));
        }
        mInfoTc = new TransactionClient(mProvider, info, this, 0);
        mInfoTc.request();
    }

    /**
     * A REFER is accepted with 202; a NOTIFY of its progress is answered 200 and reported when
     * its sipfrag carries a final status.
     */
    @Override
    protected void onDialogRequest(Message msg)
    {
        String method = msg.getRequestLines().getMethod();
        if ("REFER".equals(method))
        {
            // REFER is always answered 202, even when no listener is told. The return keeps the
            // parent from also sending 200.
            respond(msg, 202, null, null, null, null);
            Header referTo = msg.getHeader("Refer-To");
            Header referredBy = msg.getHeader("Referred-By");
            if (mListener != null && referTo != null)
            {
                mListener.onCallTransfer(this, new NameAddress(referTo.getHeaderValue()),
                        (referredBy == null) ? null : new NameAddress(referredBy.getHeaderValue()), msg);
            }
            return;
        }
        // The parent answers NOTIFY and every other method with 200 before any report.
        super.onDialogRequest(msg);
        String body = msg.getBody();
        if ("NOTIFY".equals(method) && mListener != null && body != null && body.startsWith("SIP/2.0 "))
        {
            // A sipfrag "SIP/2.0 200 OK" splits into "SIP/2.0", "200" and "OK" and reports
            // success. "SIP/2.0 486 Busy Here" keeps "Busy Here" whole through the limit of 3 and
            // becomes the failure reason. A 1xx status reports nothing.
            String[] status = body.trim().split("\\s+", 3);
            int code = Integer.parseInt(status[1]);
            if (code >= 200 && code < 300)
            {
                mListener.onCallTransferSuccess(this, msg);
            }
            else if (code >= 300)
            {
                mListener.onCallTransferFailure(this, (status.length > 2) ? status[2] : null, msg);
            }
        }
    }

    @Override
    public void onTransSuccessResponse(TransactionClient tc, Message resp)
    {
        // With no listener, even these transactions fall through to Call, where none of its
        // branches match.
        if (tc == mReferTc && mListener != null)
        {
            mListener.onCallTransferAccepted(this, resp);
        }
        else if (tc == mUpdateTc && mListener != null)
        {
            mListener.onCallUpdateAccepted(this, resp);
        }
        else if (tc == mInfoTc && mListener != null)
        {
            mListener.onCallInfoAccepted(mCallId);
        }
        else
        {
            super.onTransSuccessResponse(tc, resp);
        }
    }

    @Override
    public void onTransFailureResponse(TransactionClient tc, Message resp)
    {
        if (tc == mReferTc && mListener != null)
        {
            mListener.onCallTransferRefused(this, resp.getStatusLines().getReason(), resp);
        }
        else if (tc == mUpdateTc && mListener != null)
        {
            mListener.onCallUpdateRefused(this, resp);
        }
        else if (tc == mInfoTc && mListener != null)
        {
            mListener.onCallInfoRefuse(mCallId);
        }
        else
        {
            super.onTransFailureResponse(tc, resp);
        }
    }

    @Override
    public void onTransTimeout(TransactionClient tc)
    {
        if (tc == mReferTc && mListener != null)
        {
            // Reports the REFER's CSeq, narrowed to int, since the timed-out transaction's request
            // is the REFER sent by transfer.
            mListener.onDlgReferTimeout((int) tc.getRequestMsg().getCSeqHeader().getSequenceNumber());
        }
        else if (tc == mUpdateTc && mListener != null)
        {
            mListener.onCallUpdateTimeout(this, mCallId);
        }
        else if (tc == mInfoTc && mListener != null)
        {
            mListener.onDlgInfoTimeout(mCallId);
        }
        else
        {
            super.onTransTimeout(tc);
        }
    }
}
