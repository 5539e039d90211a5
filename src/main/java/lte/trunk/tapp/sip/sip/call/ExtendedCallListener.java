/*
 * Callback interface that Call and ExtendedCall invoke for each dialog event. Call raises the
 * INVITE, ringing, BYE, CANCEL, re-INVITE, redirection and received-INFO events. ExtendedCall
 * raises the transfer, UPDATE and INFO-transaction events.
 */
package lte.trunk.tapp.sip.sip.call;

import java.util.Vector;

import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.message.Message;

/**
 * Receives the events of a call: the INVITE dialog, its transfers (REFER), UPDATE and INFO.
 */
public interface ExtendedCallListener
{
    /**
     * callee is the INVITE's To address and caller its From address. A 100 has already been sent
     * when this arrives.
     */
    void onCallIncoming(Call call, NameAddress callee, NameAddress caller, String sdp, Message invite);

    /**
     * Raised only for provisional codes above 100, such as 180 or 183.
     */
    void onCallRinging(Call call, int code, Message resp, String sdp);

    /**
     * When the INVITE had no offer, the listener must answer through ackWithAnswer, since no ACK
     * has been sent.
     */
    void onCallAccepted(Call call, String sdp, Message resp);

    /**
     * sdp is null when the ACK body is missing or empty.
     */
    void onCallConfirmed(Call call, String sdp, Message ack);

    void onCallRefused(Call call, int code, Message resp);

    void onCallCanceling(Call call, Message cancel);

    void onCallClosing(Call call, Message bye);

    /**
     * resp is null when the BYE timed out.
     */
    void onCallClosed(Call call, Message resp);

    void onCallTimeout(Call call);

    void onCallModifying(Call call, String sdp, Message invite);

    /**
     * Each entry is a Contact of the 3xx response in text form.
     */
    void onCallRedirection(Call call, String reason, Vector<String> contactList, Message resp);

    void onCallReInviteAccepted(Call call, String sdp, Message resp);

    void onCallReInviteRefused(Call call, String reason, Message resp);

    void onCallReInviteTimeout(Call call);

    void onCallInfo(Call call, Message info);

    void onCallTransfer(ExtendedCall call, NameAddress referTo, NameAddress referredBy, Message refer);

    void onCallTransferAccepted(ExtendedCall call, Message resp);

    void onCallTransferRefused(ExtendedCall call, String reason, Message resp);

    /**
     * Raised for a NOTIFY whose sipfrag status is 2xx. onCallTransferFailure is raised for 300 and
     * above, with the reason phrase if present.
     */
    void onCallTransferSuccess(ExtendedCall call, Message notify);

    void onCallTransferFailure(ExtendedCall call, String reason, Message notify);

    /**
     * referCseq is the CSeq number that transfer returned, narrowed to int.
     */
    void onDlgReferTimeout(int referCseq);

    void onCallUpdateAccepted(ExtendedCall call, Message resp);

    void onCallUpdateRefused(ExtendedCall call, Message resp);

    void onCallUpdateTimeout(ExtendedCall call, String callId);

    void onCallInfoAccepted(String callId);

    void onCallInfoRefuse(String callId);

    void onDlgInfoTimeout(String callId);
}
