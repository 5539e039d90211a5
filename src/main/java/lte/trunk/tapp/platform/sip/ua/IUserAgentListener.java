/*
 * Callback contract for a user agent's listener. It redeclares the call events of
 * ExtendedCallListener, each with the Call, the related message and, for some, a call id or status
 * code. It adds a message-waiting update and a call exception notice that are not inherited.
 */
package lte.trunk.tapp.platform.sip.ua;

import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.call.Call;
import lte.trunk.tapp.sip.sip.call.ExtendedCallListener;
import lte.trunk.tapp.sip.sip.message.Message;

/**
 * UE对外接口类所需监听器的接口
 *
 */
public interface IUserAgentListener extends ExtendedCallListener
{
    @Override
    void onCallIncoming(Call call, NameAddress callerParty, NameAddress calledParty,
            String serviceName, Message msg);

    @Override
    void onCallTimeout(Call call);

    @Override
    void onCallCanceling(Call call, Message msg);

    @Override
    void onCallRefused(Call call, int statusCode, Message msg);

    @Override
    void onCallAccepted(Call call, String callId, Message msg);

    @Override
    void onCallClosed(Call call, Message msg);

    @Override
    void onCallClosing(Call call, Message msg);

    @Override
    void onCallConfirmed(Call call, String callId, Message msg);

    @Override
    void onCallRinging(Call call, int statusCode, Message msg, String calledParty);

    /**
     * Not an override: it reports message-waiting state and message counts for the given
     * UserAgent.
     */
    void onMWIUpdate(UserAgent ua, boolean messageWaiting, int newMsgs, String newUrgentMsgs);

    /**
     * Takes only a reason text and no Call, unlike the inherited events.
     */
    void onCallException(String reason);
}
