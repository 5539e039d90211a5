/*
 * Connects Btrunc short messages to the rest of the call service. Outgoing messages pass straight
 * to the command interface together with the caller's response Message. Incoming ones reach this
 * Handler through the constructor's subscription and are forwarded unchanged to handlers
 * registered through registMessageArriaved.
 */
package lte.trunk.ecomm.callservice.btrunc;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;

public class BtruncMessageTracker extends Handler
{

    private static final int EVENT_NEW_MESSAGE_ARRIAVED = 1;

    private BtruncCommandInterface mCi;

    protected final RegistrantList mGroupNewMessageArriaved = new RegistrantList();

    public BtruncMessageTracker(BtruncCommandInterface ci)
    {
        mCi = ci;

        mCi.registForBtruncShortMsg(this, EVENT_NEW_MESSAGE_ARRIAVED, null);

    }

    public void sendShortMsg(int msgType, int smsc, String pdu, Message response)
    {
        mCi.sendShortMsg(msgType, smsc, pdu, response);
    }

    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case EVENT_NEW_MESSAGE_ARRIAVED:
            // msg.obj is the AsyncResult posted by the command interface, and it is passed on to
            // registrants without unwrapping.
            notifyMessageArriaved(msg.obj);
            break;
        default:
            break;
        }
        // Every message, whether handled above or not, is also passed to the Handler base
        // implementation.
        super.handleMessage(msg);
    }

    public void registMessageArriaved(Handler handler, int what, Object obj)
    {
        mGroupNewMessageArriaved.addUnique(handler, what, obj);
    }

    public void unRegistMessageArriaved(Handler handler)
    {
        mGroupNewMessageArriaved.remove(handler);
    }

    public void notifyMessageArriaved(Object shortMsgInfo)
    {
        mGroupNewMessageArriaved.notifyRegistrants((AsyncResult) shortMsgInfo);
    }

}
