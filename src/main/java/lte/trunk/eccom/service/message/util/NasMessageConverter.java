/*
 * Converts between the app's ESmsMsg records and NasMessage packets in both directions. Incoming
 * packets become ESmsMsg records according to their PDU type, and replies are built from them.
 * Acknowledgements swap the two parties, keep the transaction id and carry a "cause" entry, while
 * receipts use PDU type 6 with a "receipt_timestamp" entry. Outgoing ESmsMsg records with
 * direction 1 become one or more NasMessage packets; new texts and status messages draw
 * transaction ids from the shared NasTidGenerator, and receipts reuse the stored id. On several
 * paths, when SmsDataCenterAgent has no user name and login has not succeeded, the own number is
 * read from SMManager, and numbers are passed through getNumberWithOutCC.
 */
package lte.trunk.eccom.service.message.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import lte.trunk.ecomm.common.transport.NasMessage;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;
import lte.trunk.tapp.sms.service.SmsDataCenterAgent;
import lte.trunk.tms.api.sm.SMManager;

public class NasMessageConverter
{
    private static final String TAG = "NasMessageConverter";

    /**
     * Maps the PDU type to a message type: 2 to "0X14", 0 to "0X15", 3 to "0010", 1 to "0X17" and
     * 6 to "0X16". Any other PDU type leaves the message type unset, but the parties, direction,
     * current time and transaction id are still filled in.
     */
    public static ESmsMsg getSmsMsgFromNasMessage(NasMessage receiveNasMsg, int direction)
    {
        ESmsMsg smsMsg = new ESmsMsg();
        // A null packet yields an empty ESmsMsg rather than null, so the result is never null.
        if (receiveNasMsg == null)
        {
            MyLog.e(TAG, "arg err: smackMsg=null.");
            return smsMsg;
        }
        
        smsMsg.setFrom(receiveNasMsg.getCallingParty());
        smsMsg.setTo(receiveNasMsg.getCalledParty());
        smsMsg.setDirection(direction);
        smsMsg.setThread(null);

        // setMsgType;
        if (receiveNasMsg.getPduType() == 2)
        {
            smsMsg.setMsgType("0X14");
        }
        else if (receiveNasMsg.getPduType() == 0)
        {
            smsMsg.setMsgType("0X15");
            // For PDU type 0, mode 1 marks a group message and the called party is stored as the
            // group; any other mode stores the empty string.
            smsMsg.setMsgGroup(receiveNasMsg.getMode() == 1 ? receiveNasMsg.getCalledParty() : "");
        }
        else if (receiveNasMsg.getPduType() == 3)
        {
            smsMsg.setMsgType("0010");
            // Both acknowledgement PDU types, 3 and 1, carry a cause, and it is copied into the
            // record.
            smsMsg.setCauseCode(receiveNasMsg.getCause());
        }
        else if (receiveNasMsg.getPduType() == 1)
        {
            smsMsg.setMsgType("0X17");
            smsMsg.setCauseCode(receiveNasMsg.getCause());
        }
        else if (receiveNasMsg.getPduType() == 6)
        {
        	smsMsg.setMsgType("0X16");
        }

        // Only PDU type 2 carries text. Its subject, attachment and thumbnail fields are set to
        // null, size and thumb flag to -1, and audio info to 0.
        if (receiveNasMsg.getPduType() == 2)
        {
            smsMsg.setMsgText(receiveNasMsg.getText());
            smsMsg.setMsgGroup(receiveNasMsg.getMode() == 1 ? receiveNasMsg.getCalledParty() : "");
            smsMsg.setSubject(null);
            smsMsg.setEncSubject(null);
            smsMsg.setAttach(null);
            smsMsg.setOnlyThumb(-1);
            smsMsg.setAudioinfo(0L);
            smsMsg.setAttachThumb(null);
            smsMsg.setMsgsize(-1L);
            // Both branches store the local receive time; the packet's own timestamp only appears
            // in the log.
            if (receiveNasMsg.isTimeStampUsed())
            {
                smsMsg.setTimestamp(System.currentTimeMillis());
                MyLog.i(TAG, "receive msg timestamp is " + receiveNasMsg.getTimeStamp() + "esmsMsg timeStamp is "
                        + smsMsg.getTimestamp());
            }
            else
            {
                smsMsg.setTimestamp(System.currentTimeMillis());
            }
        }
        
        // Every result, including one with an unknown PDU type, gets the current time and the
        // packet's transaction id. The ack and receipt builders below read that id back through
        // getNasTid.
        smsMsg.setCurentTime(System.currentTimeMillis());
        smsMsg.setNasTid(receiveNasMsg.getTransactionIdentifier());
        MyLog.i(TAG, "getSmsMsgFromNasMessage:" + smsMsg);
        return smsMsg;
    }

    /**
     * 
     *<pre>
     *能力：创建Nas接收成功返回的内容
     *参数：接收到的Nas 
     *</pre>
     */
    public static NasMessage constructAckForReceiveMessaga(NasMessage receiveNasMsg, int cause)
    {
        // Stays null for any PDU type other than 2 or 0, so callers must handle a null ack.
        NasMessage ackResult = null;

        MyLog.i(TAG, "constructAckForReceiveMessaga:input receiveNas is " + receiveNasMsg);
        // receiveNasMsg is read without a null check and must not be null.
        int pduType = receiveNasMsg.getPduType();
        // The calling and called parties are swapped so the ack is addressed back to the original
        // sender.
        String callingParty = receiveNasMsg.getCalledParty();
        String calledParty = receiveNasMsg.getCallingParty();
        int transactionId = receiveNasMsg.getTransactionIdentifier();
        HashMap<String, Object> contents = new HashMap<String, Object>();
        contents.put("cause", cause);


        // A received PDU 2 is answered with type 3, and a PDU 0 with type 1. These are the types
        // that getSmsMsgFromNasMessage maps to "0010" and "0X17".
        if (pduType == 2)
        {
            ackResult = new NasMessage(transactionId, 3,
                    callingParty, calledParty, contents);
        }
        else if (pduType == 0)
        {
            ackResult = new NasMessage(transactionId, 1, callingParty, calledParty,
                    contents);
        }

        if (ackResult != null)
        {
            MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is " + ackResult);
        }
        else
        {
            MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is null");
        }

        return ackResult;
    }
    
    
    /**
     *  nas使用功能接口
     *<pre>
     *能力：创建Nas接收成功返回的内容
     *参数：接收到的Esmsmsg
     *</pre>
    */
    public static NasMessage convertAckToNasPacket(ESmsMsg ackMessage)
    {
        // Turns an ack ESmsMsg, such as one from getAckEsmsMsgForReceiveMessage, back into a
        // packet: "0010" becomes PDU type 3 and "0X17" becomes PDU type 1.
        NasMessage ackResult = null;

        MyLog.i(TAG, "constructAckForReceiveMessaga:input ackNas is " + ackMessage);
        String msgType = ackMessage.getMsgType();
        
        // The own number is the logged-in user name. SMManager's number is used only when that
        // name is empty and login has not succeeded.
        String callingParty = SmsDataCenterAgent.getUsername();
        if (TextUtils.isEmpty(callingParty) && !SmsDataCenterAgent.isTappLoginSucc())
        {
        	callingParty = SMManager.getDefaultManager().getBtruncUserdn();
        }
        // Each number loses its country code when UserNumberUtil recognises one, and is otherwise
        // sent unchanged.
        String realCallingParty = getNumberWithOutCC(callingParty);
        
        String calledParty = ackMessage.getTo();
        String realCaddedParty = getNumberWithOutCC(calledParty);
        
        int transactionId = ackMessage.getNasTid();
        int cause = ackMessage.getCauseCode();
        HashMap<String, Object> contents = new HashMap<String, Object>();
        contents.put("cause", cause);
        
        // msgType must be non-null, and it is compared case-sensitively here. A "0010" ack is
        // built only for a transaction id of 0 or more, while "0X17" has no such check; any other
        // type leaves the result null.
        if (msgType.equals("0010") && transactionId >= 0)
        {
            ackResult = new NasMessage(transactionId, 3, realCallingParty, realCaddedParty,
                    contents);
        } 
        else if (msgType.equals("0X17"))
        {
        	ackResult = new NasMessage(transactionId, 1, realCallingParty, realCaddedParty, contents);
        }

        if (ackResult != null)
        {
            MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is " + ackResult);
        }
        else
        {
            MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is null");
        }

        return ackResult;
    }


    /**
     * 
     *<pre>
     *能力：创建Nas接收成功返回的内容
     *参数：接收到的Esmsmsg
     *</pre>
     */
    public static ESmsMsg getAckEsmsMsgForReceiveMessage(ESmsMsg receiveNasMsg, int cause)
    {
        MyLog.i(TAG, "constructAckForReceiveMessaga:input receiveNas is " + receiveNasMsg);

        String msgType = receiveNasMsg.getMsgType();
        
        // Swapping To and From addresses the ack back to the sender, and the received transaction
        // id is carried over.
        String callingParty = receiveNasMsg.getTo();
        String calledParty = receiveNasMsg.getFrom();
        
        
        int transactionId = receiveNasMsg.getNasTid();
        HashMap<String, Object> contents = new HashMap<String, Object>();
        contents.put("cause", cause);

        ESmsMsg eSmsMsg = new ESmsMsg();
        eSmsMsg.setFrom(callingParty);
        eSmsMsg.setTo(calledParty);
        eSmsMsg.setNasTid(transactionId);
        eSmsMsg.setCauseCode(cause);
        // msgType must be non-null. "0X14" is acknowledged as "0010" and "0X15" as "0X17"; every
        // other type returns null.
        if (msgType.equals("0X14"))
        {
            eSmsMsg.setMsgType("0010");
        }
        else if (msgType.equals("0X15"))
        {
            eSmsMsg.setMsgType("0X17");
        }
        else
        {
            eSmsMsg = null;
        }

        if (eSmsMsg != null)
        {
            MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is " + eSmsMsg);
        }
        else
        {
            MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is null");
        }

        return eSmsMsg;
    }

    /**
     * 
     *<pre>
     *能力：创建接收回执的内容 
     *</pre>
     */
    public static NasMessage constructReceiptForReceiveMessage(ESmsMsg receiveNasMsg)
    {
        // A null message yields null instead of a packet.
        if (receiveNasMsg == null )
        {
            MyLog.e(TAG, "getReciptMessage arg err: receivedMsg=" + receiveNasMsg + "\u3000or host is empty");
            return null;
        }

        int transactionId = receiveNasMsg.getNasTid();
        // The calling party is the received message's To, and the called party is the logged-in
        // user name from SmsDataCenterAgent.
        String callingParty = receiveNasMsg.getTo();
        String calledParty = SmsDataCenterAgent.getUsername();
        HashMap<String, Object> contents = new HashMap<String, Object>();
        contents.put("receipt_timestamp", System.currentTimeMillis());

        // The receipt keeps the received transaction id and uses PDU type 6, the type that
        // getSmsMsgFromNasMessage maps to "0X16".
        NasMessage nasShortMessageReceipt = new NasMessage(transactionId,
                6, callingParty, calledParty, contents);
        MyLog.i(TAG, "constructReceiptForReceiveMessage: nas receipt msg is " + nasShortMessageReceipt);

        return nasShortMessageReceipt;
    }

    /**
     * Returns null unless the direction is 1. It also returns null for any type other than "0X14",
     * "0002" or "0X16", compared ignoring case, so "0x14" matches too.
     */
    public static NasMessage[] getSingleMessages(Context context, ESmsMsg eSmsMsg)
    {
        if (eSmsMsg.getDirection() != 1)
        {
            MyLog.e(TAG, "direction must be ESmsMsg.MSG_DIRECTION_SEND");
            return null;
        }
        String from = eSmsMsg.getFrom();
        // To must be non-null and is split on commas: "100,200" gives two entries, and a To with
        // no comma gives one.
        String[] tos = eSmsMsg.getTo().split(",");
        NasMessage[] nasBaseMessages = null;
        MyLog.i(TAG, "getSingleMessages: split tos length is " + tos.length);
        if (eSmsMsg.getMsgType().equalsIgnoreCase("0X14"))
        {
            // One transaction id is drawn for the whole batch, so every split packet shares it.
            int transactionId = NasTidGenerator.getInstance(context).getAndIncrement();
            int pduType = 2;
            long timeStamp = eSmsMsg.getTimestamp();
            String text = eSmsMsg.getMsgText();
            String groupNumber = eSmsMsg.getMsgGroup();
            boolean isGroup = !TextUtils.isEmpty(groupNumber);
            int mode = isGroup ? 1 : 0;
            // The array has one slot per split entry. For a group every slot is addressed to the
            // group number, so "100,200" with a group set still yields two packets to the same
            // group.
            nasBaseMessages = new NasMessage[tos.length];
            // This single contents map is built once and passed to every packet created in the
            // loop.
            HashMap<String, Object> contents = new HashMap<String, Object>();
            contents.clear();
            contents.put("mode", mode);
            contents.put("protocal_identifier", 0x82);
            contents.put("time_stamp_used", true);
            contents.put("time_stamp", timeStamp);
            contents.put("text_code_scheme", 2);
            contents.put("text", text);

            for (int i = 0; i < tos.length; i++)
            {
                String to = null;
                if (isGroup)
                {
                    to = groupNumber;
                }
                else
                {
                    to = tos[i];
                }
                NasMessage nasShortMessage = new NasMessage(transactionId, pduType, from, to, contents);
                nasBaseMessages[i] = nasShortMessage;
                MyLog.w(TAG, "smackMsg[" + i + "]:to=" + Utils.toSafeText(nasShortMessage.getCalledParty()) + ",from="
                        + Utils.toSafeText(nasShortMessage.getCallingParty()) + ",id=" + nasShortMessage.getTimeStamp()
                        + ",pdutype=" + nasShortMessage.getPduType() + ",msgText=" + nasShortMessage.getText()
                        + ",mode=" + nasShortMessage.getMode());
            }
        }
        else if (eSmsMsg.getMsgType().equalsIgnoreCase("0002"))
        {
            nasBaseMessages = new NasMessage[1];
            int transactionId = NasTidGenerator.getInstance(context).getAndIncrement();
            int pduType = 0;
            long timeStamp = eSmsMsg.getTimestamp();
            // The text must hold a decimal integer; anything else makes Integer.valueOf throw
            // NumberFormatException.
            int precodeStatus = Integer.valueOf(eSmsMsg.getMsgText());
            int mode = 0;
            HashMap<String, Object> contents = new HashMap<String, Object>();
            contents.put("mode", mode);
            contents.put("precod_status", precodeStatus);
            contents.put("time_stamp", timeStamp);

            // The whole To string is used as is, with no splitting and no country-code stripping.
            String to = eSmsMsg.getTo();
            NasMessage nasShortMessage = new NasMessage(transactionId, pduType, from, to, contents);
            nasBaseMessages[0] = nasShortMessage;
            MyLog.w(TAG, "smackMsg[0]:to=" + Utils.toSafeText(nasShortMessage.getCalledParty()) + ",from="
                    + Utils.toSafeText(nasShortMessage.getCallingParty()) + ",id=" + nasShortMessage.getTimeStamp()
                    + ",pdutype=" + nasShortMessage.getPduType() + ",msgText=" + nasShortMessage.getText()
                    + ",msgPrecodeStatus = " + nasShortMessage.getPreCodeStatus() + ",mode=" + nasShortMessage.getMode());
        }
        else if (eSmsMsg.getMsgType().equalsIgnoreCase("0X16"))
        {
            nasBaseMessages = new NasMessage[1];
            // A receipt reuses the transaction id stored on the message instead of drawing a new
            // one.
            int transactionId = eSmsMsg.getNasTid();
            String callingParty = SmsDataCenterAgent.getUsername();
            
            if (TextUtils.isEmpty(callingParty) && !SmsDataCenterAgent.isTappLoginSucc())
            {
                callingParty = SMManager.getDefaultManager().getBtruncUserdn();
            }
            
            String calledParty = eSmsMsg.getTo();
            HashMap<String, Object> contents = new HashMap<String, Object>();
            contents.put("receipt_timestamp", System.currentTimeMillis());
            NasMessage nasShortMessageReceipt = new NasMessage(transactionId, 6, callingParty, calledParty, contents);
            nasBaseMessages[0] = nasShortMessageReceipt;
        }
        else
        {
            MyLog.e(TAG, "eSmsMsg.getMsgType():" + eSmsMsg.getMsgType());
        }

        return nasBaseMessages;
    }

    /**
     * Builds exactly one packet. Unlike getSingleMessages, To is not split and the numbers lose
     * their country code. Returns null when the direction is not 1 or the type is not "0X14",
     * "0X15" or "0X16".
     */
    public static NasMessage getSingleMessage(Context context, ESmsMsg eSmsMsg)
    {
        NasMessage nasMessage = null;
        if (eSmsMsg.getDirection() != 1) 
        {
            MyLog.e(TAG, "direction must be ESmsMsg.MSG_DIRECTION_SEND");
            return null;
        }

        // msg发送方号码
        String from = eSmsMsg.getFrom();
        // An empty sender is replaced by SMManager's number only when login has not succeeded;
        // after a successful login it stays empty.
        if (TextUtils.isEmpty(from) && !SmsDataCenterAgent.isTappLoginSucc())
        {
            from = SMManager.getDefaultManager().getBtruncUserdn();
        }
        
        from = getNumberWithOutCC(from);
        // msg接收方号码
        String to = eSmsMsg.getTo();

        if (eSmsMsg.getMsgType().equalsIgnoreCase("0X14"))
        {
            int transactionId = NasTidGenerator.getInstance(context).getAndIncrement();
            int pduType = 2;
            long timeStamp = eSmsMsg.getTimestamp();
            String text = eSmsMsg.getMsgText();
            String groupNumber = eSmsMsg.getMsgGroup();
            boolean isGroup = !TextUtils.isEmpty(groupNumber);
            int mode = isGroup ? 1 : 0;
            HashMap<String, Object> contents = new HashMap<String, Object>();
            contents.clear();
            contents.put("mode", mode);
            contents.put("protocal_identifier", 0x82);
            contents.put("time_stamp_used", true);
            contents.put("time_stamp", timeStamp);
            contents.put("text_code_scheme", 2);
            contents.put("text", text);

            String realto = "";
            // A group number, when present, replaces To as the destination.
            if (isGroup)
            {
                realto = groupNumber;
            }
            else
            {
                realto = to;
            }
            realto = getNumberWithOutCC(realto);
            nasMessage = new NasMessage(transactionId, pduType, from, realto, contents);
            MyLog.w(TAG, "smackMsg" + "to=" + Utils.toSafeText(nasMessage.getCalledParty()) + ",from="
                    + Utils.toSafeText(nasMessage.getCallingParty()) + ",id=" + nasMessage.getTimeStamp() + ",pdutype="
                    + nasMessage.getPduType() + ",msgText=" + Utils.toSafeText(nasMessage.getText()) + ",mode="
                    + nasMessage.getMode());
        }
        else if (eSmsMsg.getMsgType().equalsIgnoreCase("0X15"))
        {
            int transactionId = NasTidGenerator.getInstance(context).getAndIncrement();
            int pduType = 0;
            long timeStamp = eSmsMsg.getTimestamp();
            // The text must parse as a decimal integer, or Integer.valueOf throws
            // NumberFormatException.
            int precodeStatus = Integer.valueOf(eSmsMsg.getMsgText());
            int mode = 0;
            HashMap<String, Object> contents = new HashMap<String, Object>();
            contents.put("mode", mode);
            contents.put("precod_status", precodeStatus);
            contents.put("time_stamp", timeStamp);

            // Status messages go to this fixed number, not to the message's To.
            nasMessage = new NasMessage(transactionId, pduType, from, "99999600", contents);
            MyLog.w(TAG, "smackMsg[0]:to=" + Utils.toSafeText(nasMessage.getCalledParty()) + ",from="
                    + Utils.toSafeText(nasMessage.getCallingParty()) + ",id=" + nasMessage.getTimeStamp() + ",pdutype="
                    + nasMessage.getPduType() + ",msgText=" + nasMessage.getText() + ",msgPrecodeStatus = "
                    + nasMessage.getPreCodeStatus() + ",mode=" + nasMessage.getMode());
        }
        else if (eSmsMsg.getMsgType().equalsIgnoreCase("0X16"))
        {
            int transactionId = eSmsMsg.getNasTid();
            // Unlike the receipt branch of getSingleMessages, the calling party here always comes
            // from SMManager and never from the user name.
            String callingParty = SMManager.getDefaultManager().getBtruncUserdn();
            callingParty = getNumberWithOutCC(callingParty);
            String calledParty = getNumberWithOutCC(eSmsMsg.getTo());
            HashMap<String, Object> contents = new HashMap<String, Object>();
            contents.put("receipt_timestamp", System.currentTimeMillis());
            NasMessage nasShortMessageReceipt = new NasMessage(transactionId,
                    6, callingParty, calledParty, contents);
            nasMessage = nasShortMessageReceipt;
            MyLog.w(TAG, "smackMsg[0]:to=" + Utils.toSafeText(nasShortMessageReceipt.getCalledParty()) + ",from="
                    + Utils.toSafeText(nasShortMessageReceipt.getCallingParty()) + ",id="
                    + nasShortMessageReceipt.getTimeStamp() + ",pdutype=" + nasShortMessageReceipt.getPduType()
                    + ",msgText=" + nasShortMessageReceipt.getText());
        }

        return nasMessage;
    }

    /**
     * Strips the country code only when UserNumberUtil.isCCFormate accepts the address; otherwise
     * the address is returned unchanged.
     */
    private static String getNumberWithOutCC(String address)
    {
        if (UserNumberUtil.isCCFormate(address))
        {
            return UserNumberUtil.getNumberWithoutCountryCode(address);
        }
        return address;
    }
    
    /**
     * Prefixes "+" and the local country code when the address is not already in that format. For
     * example, code "44" and address "123" give "+44123".
     */
    private static String getAddressAddLocalCC(String address)
    {
        String localContryCode = SMManager.getDefaultManager().getBtruncCountryCode();
        if (!UserNumberUtil.isCCFormate(address))
        {
            return ("+" + localContryCode + address);
        }
        return address;
    }
}
