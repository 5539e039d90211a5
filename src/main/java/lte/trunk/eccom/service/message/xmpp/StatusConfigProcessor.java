/*
 * Exchanges status message configuration with the peer over XMPP and mirrors it in the local data
 * store. sendStatusQueryMessage asks for the STMSGCFG element with a GET IQ.
 * processReceiveStatusConfig takes each STMSGCFG element that arrives, writes its code-value pairs
 * under STATUS_MSG or clears them, and acknowledges it through sendResponseMsg. Both paths send
 * through the XmppManager and connection ID obtained from XmppConnectionManager.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc.Moc;
import lte.trunk.tapp.sdk.xmpp.packet.XmppIQ;

public class StatusConfigProcessor
{
    private XmppConnectionManager xmppConnectionManager;

    private static final String TAG = "StatusConfigProcessor";

    private static final String STATE_MSG_CFG = "STMSGCFG";

    private static final String STATE_CODE = "StateCode";

    private static final String STATE_VALUE = "StateValue";

    public StatusConfigProcessor(XmppConnectionManager xmppConnectionManager)
    {
        this.xmppConnectionManager = xmppConnectionManager;
    }

    public void sendStatusQueryMessage()
    {
        // The query holds one STMSGCFG element with no items, so it names what is asked for
        // without sending any values.
        EappMoc qureyMocs = new EappMoc();
        Moc oneMoc = new Moc();
        oneMoc.setName(STATE_MSG_CFG);
        qureyMocs.addMoc(oneMoc);
        qureyMocs.setType(XmppIQ.Type.GET);
        // The message is built before this check, so with no manager or no connection ID the query
        // is dropped after logging, and nothing is retried.
        if (null == xmppConnectionManager)
        {
            MyLog.e(TAG,
                    "send the get msg for status config, xmppConnectionManager is null, not send");
            return;
        }

        XmppManager mXmppMgr = xmppConnectionManager.getXmppManager();
        String mXmppConId = XmppConnectionManager.getXmppConnectionId();
        if (TextUtils.isEmpty(mXmppConId))
        {
            MyLog.e(TAG, "send the qurey msg for connectionId is null, not send");
            return;
        }

        if (mXmppMgr.sendMessage(mXmppConId, qureyMocs))
        {
            MyLog.i(TAG,
                    "send the qurey msg for " + oneMoc.getName() + " to MDC successfully");
        }
        else
        {
            MyLog.w(TAG, "send the qurey msg for " + oneMoc.getName() + " to MDC failed");
        }

    }

    public void processReceiveStatusConfig(EappMoc eappMoc)
    {
        List<Moc> myMocs = eappMoc.getMocs();
        for (Moc myMoc : myMocs)
        {
            if (STATE_MSG_CFG.equals(myMoc.getName()))
            {

                MyLog.i(TAG, "receive a message for " + myMoc.getName()
                        + " with xmmp service,items=" + myMoc.getItems());
                List<Bundle> items = myMoc.getItems();
                // Items are flattened into one Bundle keyed by StateCode, and a repeated code
                // keeps its last value: items A=x then A=y store only A=y.
                Bundle myBundle = new Bundle();
                for (Bundle item : items)
                {
                    myBundle.putString(item.getString(STATE_CODE), item.getString(STATE_VALUE));
                }

                String uriKey = DataManager.getUriFor("mdcconfig", "STATUS_MSG/");
                // A non-empty element is written to the store, while an element with no items
                // deletes all STATUS_MSG values; both branches send the same reply.
                if (myBundle.size() > 0)
                {
                    // A failed write or delete is only logged and the reply is still sent, so the
                    // peer is acknowledged even when the store was not updated.
                    if (!DataManager.getDefaultManager().setValuesByPart(uriKey, myBundle, true))
                    {
                        MyLog.e(TAG, "the value of StatusMsg failed to write into DC!");
                    }
                    // 返回回复的xmpp消息
                    sendResponseMsg(eappMoc);
                    continue;
                }
                else
                {
                    if (!DataManager.getDefaultManager().deleteValuesByPart(uriKey))
                    {
                        MyLog.e(TAG, "the value of StatusMsg failed to delete from DC!");
                    }
                    // 返回回复的xmpp消息
                    sendResponseMsg(eappMoc);
                }

            }
        }

    }

    private void sendResponseMsg(EappMoc myEappMoc)
    {
        // As in the GIS processor, the RESULT reply echoes the request's packet ID and goes back
        // to its sender.
        EappMoc replyMoc = new EappMoc();
        replyMoc.setType(XmppIQ.Type.RESULT);
        replyMoc.setTo(myEappMoc.getFrom());
        replyMoc.setPacketID(myEappMoc.getPacketID());

        if (null == xmppConnectionManager)
        {
            MyLog.e(TAG,
                    "send the result msg for status config, xmppConnectionManager is null, not send");
            return;
        }

        XmppManager mXmppMgr = xmppConnectionManager.getXmppManager();
        String mXmppConId = XmppConnectionManager.getXmppConnectionId();

        if (TextUtils.isEmpty(mXmppConId))
        {
            MyLog.e(TAG, "send the qurey msg for status config, connectionID is null, not send");
            return;
        }

        if (mXmppMgr.sendMessage(mXmppConId, replyMoc))
        {
            MyLog.i(TAG, "send the response msg to MDC successfully");
        }
        else
        {
            MyLog.w(TAG, "send the response msg to MDC failed");
        }
    }

}
