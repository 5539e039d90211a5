package lte.trunk.tapp.sip.sip.provider;

import lte.trunk.tapp.sip.sip.message.Message;

/**
 * Receives the messages that the provider hands to a transaction, a call or a dialog.
 */
public interface SipProviderListener
{
    void onReceivedMessage(SipProvider provider, Message msg);
}
