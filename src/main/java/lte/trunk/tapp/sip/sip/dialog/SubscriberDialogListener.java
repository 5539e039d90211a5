package lte.trunk.tapp.sip.sip.dialog;

import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.message.Message;

/**
 * Receives the events of a subscription: the SUBSCRIBE outcome and each NOTIFY.
 */
public interface SubscriberDialogListener
{
    void onDlgSubscriptionSuccess(SubscriberDialog dialog, int code, String reason, Message resp);

    void onDlgSubscriptionFailure(SubscriberDialog dialog, int code, String reason, Message resp);

    void onDlgSubscribeTimeout(SubscriberDialog dialog);

    void onDlgSubscriptionTerminated(SubscriberDialog dialog);

    /**
     * The listener answers the NOTIFY with accept or refuse on the dialog.
     */
    void onDlgNotify(SubscriberDialog dialog, NameAddress to, NameAddress from, NameAddress contact,
            String subState, String contentType, String body, Message notify);
}
