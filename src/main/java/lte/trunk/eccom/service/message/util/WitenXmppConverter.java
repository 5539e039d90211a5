/*
 * Fills in the hooks of XmppMessageConverter and is shared through one lazily created instance.
 * Outgoing message types are translated through XmppConverterConstants.witenMapMsgType. Incoming
 * types and failure codes are read from the XMPP properties "MsgType" and "ReturnCode". The sender
 * is the XmppMsgDataCenterAgent user name, and the cell id and PLMN come from the ESmsMsg.
 */
package lte.trunk.eccom.service.message.util;

import lte.trunk.eccom.service.message.xmpp.XmppMsgDataCenterAgent;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;

public class WitenXmppConverter extends XmppMessageConverter
{
    private static final String TAG = "WitenXmppConverter";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile WitenXmppConverter instance = null;

    private WitenXmppConverter()
    {

    }

    public static WitenXmppConverter getInstance()
    {
        if (instance == null)
        {
            synchronized (WitenXmppConverter.class)
            {
                if (instance == null)
                {
                    instance = new WitenXmppConverter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getOutgoingMsgType(ESmsMsg inputMsg)
    {
        String msgType = inputMsg.getMsgType();
        String outMsgType = msgType;
        // Types with no entry in the map pass through unchanged.
        if (XmppConverterConstants.witenMapMsgType.containsKey(msgType))
        {
            outMsgType = XmppConverterConstants.witenMapMsgType.get(msgType);
        }
        MyLog.i(TAG, " getOutgoingMsgType : input msgType is " + msgType + " outputType is " + outMsgType);
        return outMsgType;
    }

    @Override
    protected String getIncomingMsgType(XmppMessage inputMsg)
    {
        // The property is cast to String, so a value of any other type throws ClassCastException.
        String msgType = (String) inputMsg.getProperty("MsgType");
        return msgType;
    }

    @Override
    protected String getFailedReturnCode(XmppMessage inputFailed)
    {
        String returnCode = (String) inputFailed.getProperty("ReturnCode");
        return returnCode;
    }
    
    @Override
    protected String getFromForSending()
    {
        String from = XmppMsgDataCenterAgent.getUsername();
        return from;
    }

    @Override
    protected String getCellId(ESmsMsg eSmsMsg)
    {
       // A null message yields a null cell id; getPlmn below does the same for the PLMN.
       if (eSmsMsg != null)
       {
          return eSmsMsg.getCellID();
       }
       else
       {
          return null;
       }
    }
    
    @Override
    protected String getPlmn(ESmsMsg eSmsMsg)
    {
        if (eSmsMsg != null)
        {
           return eSmsMsg.getPlmn();
        }
        else
        {
           return null;
        }
    }
}
