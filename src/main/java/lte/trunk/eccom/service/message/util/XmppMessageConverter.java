/*
 * Converts between the app's message beans and XMPP packets in both directions. Incoming packets
 * go through getSmsMsgFromAsmack. It maps the stanza type to a numeric type, reads string
 * properties chosen by the message-type code, and writes any Base64 body to a local thumbnail
 * file. Outgoing ESmsMsg and ELbsMsg beans go through toSmackMessage and converToGisPacket, which
 * build the JIDs and hand off to private builders that write the same property names the reader
 * expects. Acknowledgements, read receipts, version and error packets have their own small
 * helpers, and subclasses supply the local number, type-code mappings, return codes and cell data
 * through the abstract hooks.
 */
package lte.trunk.eccom.service.message.util;

import android.text.TextUtils;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

import lte.trunk.eccom.service.message.bean.ErrorMsg;
import lte.trunk.eccom.service.message.bean.VersionMsg;
import lte.trunk.eccom.service.message.xmpp.XmppMsgDataCenterAgent;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsStringUtil;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppError;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sms.service.SmsDataCenterAgent;
import lte.trunk.tapp.sms.utils.StringUtils;

/**
 * Holds no state of its own. Every packet built here sets the packet ID to the bean's timestamp as
 * a decimal string, and getSmsMsgFromAsmack parses the packet ID back into the timestamp, so the
 * timestamp serves as the message identity on the wire.
 */
public abstract class XmppMessageConverter
{
    private static final String           TAG                          = "XmppMessageConverter";

    /**
     * receive packet
     * 
     * @param smackMsg smackMsg
     * @param direction xmpp is incoming or outgoing.
     * @return ESmsMsg
     */
    public ESmsMsg getSmsMsgFromAsmack(XmppMessage smackMsg, int direction)
    {
        // A fresh bean is returned even for null input, so callers always get a non-null object;
        // with null input every field keeps its default value.
        ESmsMsg smsMsg = new ESmsMsg();
        if (smackMsg == null)
        {
            MyLog.e(TAG, "arg err: smackMsg=null.");
            return smsMsg;
        }

        // Stanza type to numeric code: chat 200, groupchat 300, normal 100, error 400; any other
        // value falls back to 100, the same as normal.
        switch (smackMsg.getType())
        {
            case chat:
                smsMsg.setType(200);
                break;
            case groupchat:
                smsMsg.setType(300);
                break;
            case normal:
                smsMsg.setType(100);
                break;
            case error:
                smsMsg.setType(400);
                break;
            default:
                smsMsg.setType(100);
                break;
        }

        // Both addresses are reduced with StringUtils.parseName before they are stored; the "0010"
        // branch below may overwrite from with the Callee property.
        smsMsg.setFrom(StringUtils.parseName(smackMsg.getFrom()));
        smsMsg.setTo(StringUtils.parseName(smackMsg.getTo()));

        // Error stanzas only log the error text, preferring the message and falling back to the
        // condition. Direction, thread, message type, text and attachments stay unset, but the
        // timestamp and current time are still filled in after this block.
        if (smsMsg.getType() == 400)
        {
            XmppError er = smackMsg.getError();
            String msg = er.getMessage();
            String body;
            if (msg != null)
            {
                body = msg;
            }
            else
            {
                body = er.getCondition();
            }
            MyLog.e(TAG, "smackMsg.getType()=error: " + Utils.toSafeText(body));
        }
        else
        {
            smsMsg.setDirection(direction);
            smsMsg.setThread(smackMsg.getThread());

            // The subclass decides the type code, and every later branch keys off it. Several
            // tests call endsWith on the literal, so they pass when msgType equals the listed code
            // or is a trailing part of it; for example, "0104" selects the encrypted branch.
            String msgType = getIncomingMsgType(smackMsg);
            smsMsg.setMsgType(msgType);

            if ("0101".endsWith(msgType)
                    || "0104".endsWith(msgType)
                    || "0103".endsWith(msgType)
                    || "0106".endsWith(msgType)
                    || "0206".endsWith(msgType))
            {
                // Encrypted types carry MsgText and MsgKey as hex strings. The text is kept both
                // as raw hex in msgText and as decoded bytes in encBytes, while the key is kept
                // only as bytes. A missing or empty property gives null bytes and leaves msgText
                // unset.
                String textStr = (String)smackMsg.getProperty("MsgText");
                String msgKeyStr = (String)smackMsg.getProperty("MsgKey");
                MyLog.e(TAG, "Decrypt smackMsg:textStr ="
                        + Utils.toSafeText(textStr)
                        + ",msgKeyStr = "
                        + Utils.toSafeText(msgKeyStr));

                if (TextUtils.isEmpty(textStr))
                {
                    smsMsg.setEncBytes(null);
                }
                else
                {
                    smsMsg.setEncBytes(StringUtils.hexStringToByte(textStr));
                    smsMsg.setMsgText(textStr);
                }

                if (TextUtils.isEmpty(msgKeyStr))
                {
                    smsMsg.setMsgKey(null);
                }
                else
                {
                    smsMsg.setMsgKey((byte[])StringUtils.hexStringToByte(msgKeyStr));
                }
                smsMsg.setMsgGroup((String)smackMsg.getProperty("MsgGroup"));
            }
            else if ("0001".endsWith(msgType)
                    || "0003".endsWith(msgType)
                    || "0004".endsWith(msgType)
                    || "0006".endsWith(msgType)
                    || "0X18".endsWith(msgType))
            {
                // Plain types carry their text unencoded, so it is copied without any hex
                // decoding.
                smsMsg.setMsgText((String)smackMsg.getProperty("MsgText"));
                smsMsg.setMsgGroup((String)smackMsg.getProperty("MsgGroup"));
            }
            else if ("0010".endsWith(msgType))
            {
                // "0010" is the acknowledgement type built by getAckMessageForTargetMsg and
                // convertAckToXmppPacket. Its Callee property replaces the parsed sender, and
                // ReturnCode is parsed as an int when present; a non-numeric code is logged and
                // the return code is left unset.
                String callee = (String)smackMsg.getProperty("Callee");
                smsMsg.setFrom(callee);
                String ackReturnCode = (String)smackMsg.getProperty("ReturnCode");
                if (!TextUtils.isEmpty(ackReturnCode))
                {
                    try
                    {
                        smsMsg.setReturnCode(Integer.valueOf(ackReturnCode));
                    }
                    catch (NumberFormatException e)
                    {
                        MyLog.e(TAG, "NumberFormatException while parse ReturnCode ", e);
                    }
                }
            }
            else if ("0011".equals(msgType))
            {
                // "0011" failure packets put the callee into msgText rather than from. They take
                // the return code from the subclass hook getFailedReturnCode and parse it the same
                // way as the acknowledgement branch.
                smsMsg.setMsgText((String)smackMsg.getProperty("Callee"));
                String failedReturnCode = getFailedReturnCode(smackMsg);
                if (!TextUtils.isEmpty(failedReturnCode))
                {
                    try
                    {
                        smsMsg.setReturnCode(Integer.valueOf(failedReturnCode));
                    }
                    catch (NumberFormatException e)
                    {
                        MyLog.e(TAG, "NumberFormatException while parse ReturnCode ", e);
                    }
                }
            }

            // For "0101" and "0104" the subject travels hex-encoded, so it is decoded into
            // encSubject and the hex string is kept in subject. Other types store the subject as
            // plain text, with an empty subject stored as null.
            String subject_smack = smackMsg.getSubject();
            if ("0101".equals(smsMsg.getMsgType())
                    || "0104".endsWith(msgType))
            {
                if (!TextUtils.isEmpty(subject_smack))
                {
                    smsMsg.setEncSubject(StringUtils.hexStringToByte(subject_smack));
                    smsMsg.setSubject(subject_smack);
                }
                else
                {
                    smsMsg.setEncSubject(null);
                }
            }
            else
            {
                if (TextUtils.isEmpty(subject_smack))
                {
                    smsMsg.setSubject(null);
                }
                else
                {
                    smsMsg.setSubject(subject_smack);
                }
            }

            // Types "0104" and "0004" record the server address from getHost, e.g. "host:9090" on
            // a 2.x setup; a null or empty result leaves sdsIp unset.
            if ("0104".endsWith(msgType)
                    || "0004".endsWith(msgType))
            {
                String hostIp = getHost();
                if (!TextUtils.isEmpty(hostIp))
                {
                    smsMsg.setSdsIp(hostIp);
                }
            }

            smsMsg.setAttach((String)smackMsg.getProperty("attach"));

            // onlyThumb becomes -1 when original_image_attached is absent or not an integer; for
            // example, "1" gives 1 and "x" gives -1.
            if (smackMsg.getProperty("original_image_attached") == null)
            {
                smsMsg.setOnlyThumb(-1);
            }
            else
            {
                try
                {
                    smsMsg.setOnlyThumb(Integer.valueOf((String)smackMsg
                            .getProperty("original_image_attached")));
                }
                catch (NumberFormatException e)
                {
                    smsMsg.setOnlyThumb(-1);
                    MyLog.e(TAG, "NumberFormatException while parse original_image_attached ", e);
                }
            }

            // audioinfo becomes 0 when it is missing or non-numeric. A positive value marks a
            // voice message: msgText is then cleared, and the body file below gets .amr instead of
            // .jpg.
            try
            {
                if (smackMsg.getProperty("audioinfo") == null)
                {
                    smsMsg.setAudioinfo(0L);
                }
                else
                {
                    smsMsg.setAudioinfo(Long.parseLong((String)smackMsg.getProperty("audioinfo")));
                }
            }
            catch (NumberFormatException e)
            {
                smsMsg.setAudioinfo(0L);
                MyLog.e(TAG, "NumberFormatException while parse voiceLen ", e);
            }

            if (smsMsg.getAudioinfo() > 0L)
            {
                MyLog.i(TAG, "set voice msg text = null");
                smsMsg.setMsgText(null);
            }
            // The body carries a Base64 thumbnail or voice clip, decoded with flag 8 (Android's
            // URL_SAFE), the same flag convert2XmppMessage encodes with. The file name is the
            // local time in yyyyMMddHHmmss form, an underscore, the epoch milliseconds and the
            // extension. The download path also depends on the packet ID.
            String attachThumbFile = smackMsg.getBody();
            if (attachThumbFile != null)
            {
                byte[] attachThumbStream = Base64.decode(attachThumbFile, 8);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String strTime = formatter.format(curDate);
                String fileName = strTime + "_" + System.currentTimeMillis();
                if (smsMsg.getAudioinfo() > 0L)
                {
                    fileName += ".amr";
                }
                else
                {
                    fileName += ".jpg";
                }

                // If the path lookup throws or returns null, no file is written and attachThumb
                // stays unset even though the body was present.
                String fileLongName = null;
                try
                {
                    fileLongName = SmsStringUtil.getAttachDownloadPathFile(null,
                            fileName,
                            smackMsg.getPacketID());
                }
                catch (Exception e)
                {
                    MyLog.e(TAG, "getSmsMsgFromAsmack Exception = ", e);
                }
                if (fileLongName != null)
                {
                    // The bytes are written first and the path is recorded afterwards, so
                    // attachThumb names the file that received the decoded data.
                    StringUtils.getFile(attachThumbStream, fileLongName);
                    smsMsg.setAttachThumb(fileLongName);
                }
            }
            else
            {
                smsMsg.setAttachThumb(null);
            }

            // A msgsize of -1 means the MsgSize property was absent or not a valid long.
            if (smackMsg.getProperty("MsgSize") == null)
            {
                smsMsg.setMsgsize(-1L);
            }
            else
            {
                try
                {
                    smsMsg.setMsgsize(Long.parseLong((String)smackMsg.getProperty("MsgSize")));
                }
                catch (NumberFormatException e)
                {
                    smsMsg.setMsgsize(-1L);
                    MyLog.e(TAG, "NumberFormatException while parse MsgSize ", e);
                }
            }

            // Location sharing applies only to "0001" packets that carry a locationshare property.
            // The value holds four semicolon-separated fields (x;y;altitude;note), and the literal
            // "null" in any case stands for no value; for example, "1.5;2.5;null;park" leaves
            // altitude null. When all four fields are present the type is rewritten to "0X18", the
            // code convert2XmppMessage uses to rebuild this string.
            if ("0001".endsWith(msgType)
                    && smackMsg.getProperty("locationshare") != null)
            {
                String locationShareInfo = (String)smackMsg.getProperty("locationshare");
                if (TextUtils.isEmpty(locationShareInfo))
                {
                    MyLog.e(TAG, "PROPERTY_LOCATION_SHARE is empty");
                }
                else
                {
                    // String.split drops trailing empty strings, so "1;2;3;" yields three parts.
                    // With fewer than four parts no location field is set and the type stays
                    // "0001".
                    String[] infos = locationShareInfo.split(";");
                    if (null != infos && infos.length >= 4)
                    {
                        if (!"null".equalsIgnoreCase(infos[0]))
                        {
                            smsMsg.setLocationShareGpsX(infos[0]);
                        }
                        else
                        {
                            smsMsg.setLocationShareGpsX(null);
                        }

                        if (!"null".equalsIgnoreCase(infos[1]))
                        {
                            smsMsg.setLocationShareGpsY(infos[1]);
                        }
                        else
                        {
                            smsMsg.setLocationShareGpsY(null);
                        }

                        if (!"null".equalsIgnoreCase(infos[2]))
                        {
                            smsMsg.setLocationShareAltitude(infos[2]);
                        }
                        else
                        {
                            smsMsg.setLocationShareAltitude(null);
                        }

                        if (!"null".equalsIgnoreCase(infos[3]))
                        {
                            smsMsg.setLocationShareAddressNote(infos[3]);
                        }
                        else
                        {
                            smsMsg.setLocationShareAddressNote(null);
                        }
                        smsMsg.setMsgType("0X18");
                    }
                }
            }
        }

        // The packet ID is read as the timestamp, matching how outgoing packets are built here. A
        // non-numeric ID falls back to the current time, and curentTime always records the local
        // receipt time.
        try
        {
            smsMsg.setTimestamp(Long.parseLong(smackMsg.getPacketID()));
        }
        catch (NumberFormatException e)
        {
            smsMsg.setTimestamp(System.currentTimeMillis());
            MyLog.e(TAG, "NumberFormatException ", e);
        }
        smsMsg.setCurentTime(System.currentTimeMillis());
        return smsMsg;
    }

    /**
     * Only beans in the send direction (direction 1) are converted, and any other direction
     * returns null. The sender JID comes from the subclass's getFromForSending and the recipient
     * JID from the bean's to field, both built through SmsStringUtil; if either is null, the
     * method returns null.
     */
    public XmppMessage toSmackMessage(ESmsMsg smsMsg, String xmpphost)
    {
        if (smsMsg.getDirection() != 1)
        {
            MyLog.e(TAG, "direction must be ESmsMsg.MSG_DIRECTION_SEND");
            return null;
        }
        smsMsg.getTo();

        String fromJid = SmsStringUtil
                .generateFromJidByNum(getFromForSending(), xmpphost);
        if (fromJid == null)
        {
            MyLog.e(TAG, "fromJid=null");
            return null;
        }

        String toJid = SmsStringUtil.generateToJidByNum(smsMsg.getTo(), xmpphost);
        if (toJid == null)
        {
            MyLog.e(TAG, "toJid=null");
            return null;
        }

        // convert2XmppMessage always returns a packet, so the log line can read its fields
        // directly.
        XmppMessage message = convert2XmppMessage(smsMsg, toJid, fromJid);
        MyLog.w(TAG,
                "smackmessageto=" + Utils.toSafeText(message.getTo()) + ",from="
                        + Utils.toSafeText(message.getFrom()) + ",id=" + message.getPacketID()
                        + ",type=" + message.getType() + ",msgkey=" + message.getProperty("MsgKey")
                        + ",msgType=" + message.getProperty("MsgType") + ",msgsubject="
                        + message.getSubject() + ",msgattach=" + message.getProperty("attach"));
        return message;
    }

    /**
     * convert lbs msg
     * 
     * @param lbsMsg lbsMsg
     * @param xmpphost xmpphost
     * @return XmppMessage
     */
    public XmppMessage converToGisPacket(ELbsMsg lbsMsg, String xmpphost)
    {
        // Same direction and JID checks as toSmackMessage, applied to a location bean. The packet
        // is built by convert2XmppLbsMessage, which returns null when the subclass reports no
        // outgoing type.
        if (lbsMsg.getDirection() != 1)
        {
            MyLog.e(TAG, "direction must be ESmsMsg.MSG_DIRECTION_SEND");
            return null;
        }
        lbsMsg.getTo();

        String fromJid = SmsStringUtil
                .generateFromJidByNum(getFromForSending(), xmpphost);
        if (fromJid == null)
        {
            MyLog.e(TAG, "fromJid=null");
            return null;
        }

        String toJid = SmsStringUtil.generateFromJidByNum(lbsMsg.getTo(), xmpphost);
        if (toJid == null)
        {
            MyLog.e(TAG, "toJid=null");
            return null;
        }

        XmppMessage message = convert2XmppLbsMessage(lbsMsg, toJid, fromJid);
        MyLog.w(TAG, "smackLbsMsg[]:to=" + Utils.toSafeText(message.getTo())
                + ",from="
                + Utils.toSafeText(message.getFrom())
                + ",id="
                + message.getPacketID()
                + ",type="
                + message.getProperty("MsgType")
                + ",mbms="
                + message.getProperty("MBMS Status")
                + ",gps_x="
                + message.getProperty("longitude")
                + ",gps_y="
                + message.getProperty("latitude")
                + ",msg_rsrp="
                + message.getProperty("RSRP")
                + ",msg_sinr="
                + message.getProperty("SINR"));
        return message;
    }

    /**
     * @param lbsMsg ELbsMsg
     * @param toJid String
     * @param fromJid String
     * @return XmppMessage
     */
    private XmppMessage convert2XmppLbsMessage(ELbsMsg lbsMsg, String toJid, String fromJid)
    {
        // Builds a chat packet whose ID is the bean's timestamp. Each property is added only when
        // its value is non-null, so absent fields are left out instead of being sent as empty
        // strings.
        XmppMessage smackLbsMsg = new XmppMessage();
        smackLbsMsg.setPacketID(String.valueOf(lbsMsg.getTimestamp()));
        smackLbsMsg.setType(XmppMessage.Type.chat);
        smackLbsMsg.setTo(toJid);
        smackLbsMsg.setFrom(fromJid);

        // A null or empty type from getOutgoingLbsMsgType stops the conversion, and the method
        // returns null without building any properties.
        String msgType = getOutgoingLbsMsgType(lbsMsg);
        if (!TextUtils.isEmpty(msgType))
        {
            smackLbsMsg.addProperty("MsgType", getOutgoingLbsMsgType(lbsMsg));
            if (lbsMsg.getMsgGroup() != null)
            {
                smackLbsMsg.addProperty("MsgGroup", lbsMsg.getMsgGroup());
            }

            if (lbsMsg.getExpiredTime() != null)
            {
                smackLbsMsg.addProperty("Expired", lbsMsg.getExpiredTime());
            }

            if (lbsMsg.getOrientation() != null)
            {
                smackLbsMsg.addProperty("direction", lbsMsg.getOrientation());
            }

            if (lbsMsg.getMsgStatus() != null)
            {
                smackLbsMsg.addProperty("status", lbsMsg.getMsgStatus());
            }

            if (lbsMsg.getMsgLongitude() != null)
            {
                smackLbsMsg.addProperty("longitude", lbsMsg.getMsgLongitude());
            }

            if (lbsMsg.getMsgLatitude() != null)
            {
                smackLbsMsg.addProperty("latitude", lbsMsg.getMsgLatitude());
            }
            // Link-quality fields are sent only when the bean's own type is "0015", not the mapped
            // outgoing type. RtpRatio and UnicastMulticastMode are sent only when they are zero or
            // more, so -1 is left out and 0 is sent as "0".
            if ("0015".equals(lbsMsg.getMsgType()))
            {
                if (lbsMsg.getMsgRSRP() != null)
                {
                    smackLbsMsg.addProperty("RSRP", lbsMsg.getMsgRSRP());
                }
                if (lbsMsg.getMsgSINR() != null)
                {
                    smackLbsMsg.addProperty("SINR", lbsMsg.getMsgSINR());
                }
                if (lbsMsg.getMsgPCI() != null)
                {
                    smackLbsMsg.addProperty("PCI", lbsMsg.getMsgPCI());
                }
                if (lbsMsg.getMsgGTCH_BLER() != null)
                {
                    smackLbsMsg.addProperty("GTCH BLER", lbsMsg.getMsgGTCH_BLER());
                }
                if (lbsMsg.getMsgDevType() != null)
                {
                    smackLbsMsg.addProperty("device", lbsMsg.getMsgDevType());
                }
                if (lbsMsg.getMsgNetworkType() != null)
                {
                    smackLbsMsg.addProperty("networktype", lbsMsg.getMsgNetworkType());
                }
                if (!TextUtils.isEmpty(lbsMsg.getMbms()))
                {
                    smackLbsMsg.addProperty("MBMS Status", lbsMsg.getMbms());
                }
                if (lbsMsg.getRtpRatio() >= 0)
                {
                    smackLbsMsg.addProperty("RTP LossRatio", String.valueOf(lbsMsg.getRtpRatio()));
                }

                if (!TextUtils.isEmpty(lbsMsg.getSessionId()))
                {
                    smackLbsMsg.addProperty("Session ID", lbsMsg.getSessionId());
                }

                if (lbsMsg.getUnicastMulticastMode() >= 0)
                {
                    smackLbsMsg
                            .addProperty("UnicastMulticast Mode",
                                    String.valueOf(lbsMsg.getUnicastMulticastMode()));
                }
            }
        }
        else
        {
            MyLog.i(TAG, "lbs msgType " + lbsMsg.getMsgType() + "  is not supported ");
            return null;
        }
        return smackLbsMsg;
    }

    /**
     * 把ESmsMsg内容转换成XmppMessage消息
     * 
     * @param smsMsg smsMsg
     * @param toJid toJid
     * @param fromJid fromJid
     * @return XmppMessage
     */
    private XmppMessage convert2XmppMessage(ESmsMsg smsMsg, String toJid, String fromJid)
    {
        // MsgType is mapped by the subclass. MsgSize, original_image_attached and audioinfo are
        // always sent as decimal strings, even at their -1 or 0 defaults, which mirrors the
        // defaults getSmsMsgFromAsmack applies when reading them back.
        XmppMessage message = new XmppMessage();
        message.setPacketID(String.valueOf(smsMsg.getTimestamp()));
        message.setType(XmppMessage.Type.chat);
        message.setTo(toJid);
        message.setFrom(fromJid);

        String msgType = getOutgoingMsgType(smsMsg);
        message.addProperty("MsgType", msgType);
        message.addProperty("MsgSize", String.valueOf(smsMsg.getMsgsize()));
        message.addProperty("original_image_attached",
                String.valueOf(smsMsg.getOnlyThumb()));
        message.addProperty("audioinfo", String.valueOf(smsMsg.getAudioinfo()));

        // Encrypted types send their text and key bytes hex-encoded. Missing bytes, or a null hex
        // result, give an empty string, so both MsgText and MsgKey are always present for these
        // types; the log call below relies on that.
        if ("0101".equals(smsMsg.getMsgType())
                || "0104".equals(smsMsg.getMsgType())
                || "0106".equals(smsMsg.getMsgType())
                || "0206".equals(smsMsg.getMsgType())
                || "0103".equals(smsMsg.getMsgType()))
        {
            if (smsMsg.getEncBytes() == null
                    || StringUtils.bytesToHexString(smsMsg.getEncBytes()) == null)
            {
                message.addProperty("MsgText", "");
            }
            else
            {
                message.addProperty("MsgText",
                        StringUtils.bytesToHexString(smsMsg.getEncBytes()));
            }
            if (smsMsg.getMsgKey() == null
                    || StringUtils.bytesToHexString(smsMsg.getMsgKey()) == null)
            {
                message.addProperty("MsgKey", "");
            }
            else
            {
                message.addProperty("MsgKey",
                        StringUtils.bytesToHexString(smsMsg.getMsgKey()));
            }
            MyLog.i(TAG, "Encrypt smackMsg:set msgKey="
                    + Utils.toSafeText(message.getProperty("MsgKey").toString())
                    + "set EncBytes="
                    + Utils.toSafeText(message.getProperty("MsgText").toString()));
        }
        else if ("0001".equals(smsMsg.getMsgType())
                || "0003".endsWith(smsMsg.getMsgType())
                || "0004".equals(smsMsg.getMsgType())
                || "0006".equals(smsMsg.getMsgType())
                || "0002".equals(smsMsg.getMsgType())
                || "0X18".equals(smsMsg.getMsgType()))
        {
            if (smsMsg.getMsgText() != null)
            {
                message.addProperty("MsgText", smsMsg.getMsgText());
            }
            else
            {
                message.addProperty("MsgText", "");
            }
        }

        // ExtendInfo is sent only for "0006", "0003" and "0106", and only when the GPS extension
        // info is non-null.
        if ("0006".equals(smsMsg.getMsgType())
                || "0003".endsWith(smsMsg.getMsgType())
                || "0106".equals(smsMsg.getMsgType()))
        {
            MyLog.i(TAG, "PROPERTY_MSG_EXTENDINFO is "
                    + Utils.toSafeText(smsMsg.getGpsExtendInfo()));
            if (smsMsg.getGpsExtendInfo() != null)
            {
                message.addProperty("ExtendInfo", smsMsg.getGpsExtendInfo());
            }
        }

        // CellId and PLMNID come from the subclass hooks; a null result leaves the property out.
        if ("0003".equals(smsMsg.getMsgType()))
        {
            MyLog.i(TAG, "PROPERTY_MSG_CELLID is "
                    + Utils.toSafeText(smsMsg.getCellID()));
            MyLog.i(TAG, "PROPERTY_MSG_PLMN is " + Utils.toSafeText(smsMsg.getPlmn()));
            String CellId = getCellId(smsMsg);
            if (CellId != null)
            {
                message.addProperty("CellId", CellId);
            }
            String plmn = getPlmn(smsMsg);
            if (plmn != null)
            {
                message.addProperty("PLMNID", plmn);
            }
        }

        // The subject mirrors the incoming reader: "0101" and "0104" send the hex form of
        // encSubject, and other types send the plain subject. In both cases the subject is left
        // out when it is missing or empty.
        if ("0101".equals(smsMsg.getMsgType())
                || "0104".equals(smsMsg.getMsgType()))
        {
            if (smsMsg.getEncSubject() != null
                    && StringUtils.bytesToHexString(smsMsg.getEncSubject()) != null)
            {
                String subjectStr = StringUtils.bytesToHexString(smsMsg.getEncSubject());
                message.setSubject(subjectStr);
            }
        }
        else
        {
            if (!TextUtils.isEmpty(smsMsg.getSubject()))
            {
                message.setSubject(smsMsg.getSubject());
            }
        }

        // Attachment handling follows a fixed order. "0104" sends the encrypted attachment and, if
        // present, its encrypted thumbnail. Any other message with audioinfo above 0 sends only
        // the clip as the body, with no attach property. All remaining types send attach plus an
        // optional thumbnail. Body bytes come from StringUtils.getBytes and are Base64-encoded
        // with flag 8.
        if ("0104".equals(smsMsg.getMsgType()))
        {
            if (!TextUtils.isEmpty(smsMsg.getEncAttach()))
            {
                MyLog.i(TAG, "Encrypt set EncAttach... ");
                message.addProperty("attach",
                        smsMsg.getPacketAttachment(smsMsg.getEncAttach()));
                // The thumbnail body is set only when the attachment itself was added, so a
                // thumbnail without an attachment is never sent here.
                if (!TextUtils.isEmpty(smsMsg.getEncAttachThumb()))
                {
                    byte[] attachThumbStream = StringUtils.getBytes(smsMsg
                            .getEncAttachThumb());
                    if (attachThumbStream != null)
                    {
                        String attachThumbFile = Base64.encodeToString(attachThumbStream, 8);
                        message.setBody(attachThumbFile);
                    }
                }
            }
        }
        else if (smsMsg.getAudioinfo() > 0L)
        {
            MyLog.i(TAG, "package the voice msg");
            if (!TextUtils.isEmpty(smsMsg.getAttachThumb()))
            {
                byte[] attachThumbStream = StringUtils.getBytes(smsMsg.getAttachThumb());
                if (attachThumbStream != null)
                {
                    String attachThumbFile = Base64.encodeToString(attachThumbStream, 8);
                    message.setBody(attachThumbFile);
                }
            }
        }
        else
        {
            MyLog.i(TAG, "package other mms msg");
            if (!TextUtils.isEmpty(smsMsg.getAttach()))
            {
                message.addProperty("attach",
                        smsMsg.getPacketAttachment(smsMsg.getAttach()));
                if (!TextUtils.isEmpty(smsMsg.getAttachThumb()))
                {
                    byte[] attachThumbStream = StringUtils.getBytes(smsMsg.getAttachThumb());
                    if (attachThumbStream != null)
                    {
                        String attachThumbFile = Base64.encodeToString(attachThumbStream, 8);
                        message.setBody(attachThumbFile);
                    }
                }
            }
        }
        // Rebuilds the four-field locationshare string that getSmsMsgFromAsmack parses. Empty or
        // null fields are written as "null"; for example, x "1.5", y "2.5" and the rest empty give
        // "1.5;2.5;null;null", which keeps the field count at four.
        if ("0X18".equals(smsMsg.getMsgType()))
        {
            StringBuilder locationShareInfo = new StringBuilder();
            if (!TextUtils.isEmpty(smsMsg.getLocationShareGpsX()))
            {
                locationShareInfo.append(smsMsg.getLocationShareGpsX());
            }
            else
            {
                locationShareInfo.append("null");
            }
            locationShareInfo.append(";");

            if (!TextUtils.isEmpty(smsMsg.getLocationShareGpsY()))
            {
                locationShareInfo.append(smsMsg.getLocationShareGpsY());
            }
            else
            {
                locationShareInfo.append("null");
            }
            locationShareInfo.append(";");

            if (!TextUtils.isEmpty(smsMsg.getLocationShareAltitude()))
            {
                locationShareInfo.append(smsMsg.getLocationShareAltitude());
            }
            else
            {
                locationShareInfo.append("null");
            }
            locationShareInfo.append(";");

            if (!TextUtils.isEmpty(smsMsg.getLocationShareAddressNote()))
            {
                locationShareInfo.append(smsMsg.getLocationShareAddressNote());
            }
            else
            {
                locationShareInfo.append("null");
            }
            message.addProperty("locationshare", locationShareInfo.toString());
        }
        return message;
    }

    public static ELbsMsg getLbsMsgFromESmsMsg(ESmsMsg smsMsg)
    {
        // Copies addressing, type, direction and both times into a location bean. Text and group
        // are copied only for "0006"-style types, "0106" and "0206". Null input returns an empty
        // bean.
        ELbsMsg lbsMsg = new ELbsMsg();
        if (smsMsg == null)
        {
            MyLog.e(TAG, "arg err: smackMsg=null.");
            return lbsMsg;
        }

        lbsMsg.setType(smsMsg.getType());
        lbsMsg.setFrom(smsMsg.getFrom());
        lbsMsg.setTo(smsMsg.getTo());
        lbsMsg.setDirection(smsMsg.getDirection());

        String msgType = smsMsg.getMsgType();
        if ("0006".endsWith(msgType)
                || "0106".equals(msgType)
                || "0206".equals(msgType))
        {
            lbsMsg.setMsgText(smsMsg.getMsgText());
            lbsMsg.setMsgGroup(smsMsg.getMsgGroup());
        }
        lbsMsg.setTimestamp(smsMsg.getTimestamp());
        lbsMsg.setCurentTime(smsMsg.getCurentTime());
        return lbsMsg;
    }

    public ESmsMsg getAckMessageForTargetMsg(ESmsMsg receivedMsg)
    {
        ESmsMsg resultAck = new ESmsMsg();
        if (receivedMsg == null)
        {
            MyLog.e(TAG, "arg err: receivedMsg=" + receivedMsg);
            return resultAck;
        }

        // Types outside the listed set get no acknowledgement, and the method returns null, so
        // callers must check for null. The ack keeps the original timestamp, which
        // convertAckToXmppPacket turns into the packet ID. It is addressed to the literal "ACK"
        // with type "0010".
        String msgType = receivedMsg.getMsgType();
        // only these message types are acknowledged
        if ("0001".equals(msgType)
                || "0003".endsWith(msgType)
                || "0101".equals(msgType)
                || "0004".equals(msgType)
                || "0104".equals(msgType)
                || "0002".equals(msgType)
                || "0013".equals(msgType)
                || "0X18".equals(msgType))
        {
            resultAck.setTimestamp(receivedMsg.getTimestamp());
            resultAck.setType(200);
            resultAck.setTo("ACK");
            resultAck.setFrom(getFromForSending());
            resultAck.setMsgType("0010");
        }
        else
        {
            resultAck = null;
        }

        return resultAck;
    }

    public XmppMessage convertAckToXmppPacket(ESmsMsg ackMsg, String xmpphost)
    {
        // Null input returns null. Otherwise the packet goes to the JID built from "ACK", its ID
        // is the ack's timestamp, and Callee carries the local number, which the incoming "0010"
        // branch reads back as the sender.
        XmppMessage resultAck = null;
        if (ackMsg == null)
        {
            MyLog.e(TAG, "arg err: receivedMsg=" + ackMsg);
            return resultAck;
        }

        XmppMessage ackMsgPacket = new XmppMessage(SmsStringUtil.generateToJidByNum("ACK",
                xmpphost), XmppMessage.Type.chat);

        ackMsgPacket.setPacketID(String.valueOf(ackMsg.getTimestamp()));
        ackMsgPacket.setFrom(SmsStringUtil.generateFromJidByNum(getFromForSending(),
                xmpphost));

        String msgType = getOutgoingMsgType(ackMsg);

        ackMsgPacket.addProperty("MsgType", msgType);
        ackMsgPacket.addProperty("Callee", getFromForSending());

        return ackMsgPacket;
    }

    public XmppMessage getReciptMessage(ESmsMsg receivedMsg, String xmpphost)
    {
        // A null message or an empty host gives null. The receipt goes back to the original
        // sender, reuses the received timestamp as its packet ID, and takes its MsgType from
        // mapping "0013" through a temporary bean; MsgGroup is always the literal "NULL".
        if (receivedMsg == null || TextUtils.isEmpty(xmpphost))
        {
            MyLog.e(TAG, "getReciptMessage arg err: receivedMsg=" + receivedMsg
                    + "\u3000or host is empty");
            return null;
        }

        XmppMessage receiptMsg = new XmppMessage(SmsStringUtil.generateToJidByNum(receivedMsg
                .getFrom(), xmpphost), XmppMessage.Type.chat);
        receiptMsg.setPacketID("" + receivedMsg.getTimestamp());
        receiptMsg.setFrom(SmsStringUtil.generateFromJidByNum(getFromForSending(),
                xmpphost));
        ESmsMsg tmpmsg = new ESmsMsg();
        tmpmsg.setMsgType("0013");
        String msgType = getOutgoingMsgType(tmpmsg);
        receiptMsg.addProperty("MsgType", msgType);
        receiptMsg.addProperty("MsgGroup", "NULL");
        return receiptMsg;
    }

    private String getHost()
    {
        // Returns "host:port" or null. On 2.x it is the XMPP host plus ":9090", e.g. "h" becomes
        // "h:9090". On 3.x below 4 it is the XMPP host plus ":9091". From 4 on, the MMS server
        // address comes from ServerAddressHelper, with 9091 passed in. Any other version is logged
        // and gives null, as does an empty XMPP host.
        String xmppHost = XmppMsgDataCenterAgent.getXmppHostIp();
        if (TextUtils.isEmpty(xmppHost))
        {
            MyLog.e(TAG, "xmppHost is empty: " + Utils.toSafeText(xmppHost));
            return null;
        }
        StringBuffer hostUrl = null;

        if (SmsDataCenterAgent.isEappVer2x())
        {
            hostUrl = new StringBuffer().append(xmppHost).append(":9090");
        }
        else if (SmsDataCenterAgent.isEappVerGT3())
        {
            if (SmsDataCenterAgent.isEappVerGT4())
            {
                ServerAddress serverAddress = ServerAddressHelper
                        .getServerAddr(ServerAddressHelper.ServerType.MmsServer, 9091);
                if (null == serverAddress)
                {
                    MyLog.e(TAG, "mmsHostPort, serverAddress=null");
                    return null;
                }
                String mmsHost = serverAddress.getHostname();
                int mmsPort = serverAddress.getPort();
                hostUrl = new StringBuffer().append(mmsHost).append(":"
                        + String.valueOf(mmsPort));
            }
            else
            {
                hostUrl = new StringBuffer().append(xmppHost).append(":9091");
            }
        }
        else
        {
            MyLog.e(TAG, "eAPP NOT 3.0+&2.1, eappversion="
                    + SmsDataCenterAgent.getEappVersion());
        }
        if (null != hostUrl)
        {
            MyLog.i(TAG, " getHostUrl host = " + Utils.toSafeText(hostUrl.toString()));
            return hostUrl.toString();
        }
        else
        {
            return null;
        }

    }

    /**
     * parse verison msg from version packetext
     * 
     * @param versionPacketPro versionext
     * @return VersionMsg
     */
    public VersionMsg getVersionMsgFromPacket(VersionPacketPro versionPacketPro)
    {
        // Copies the name, version and capability fields from the packet into a new VersionMsg.
        return new VersionMsg(versionPacketPro.getName(), versionPacketPro.getVersion(),
                versionPacketPro.getCapability());
    }

    /**
     * get the fail msg from msg
     * 
     * @param xmppMessage xmppMessage
     * @return ErrorMsg
     */
    public ErrorMsg getErrorMsgFromPacket(XmppMessage xmppMessage)
    {
        // Call this only for packets with a numeric packet ID and an attached error: Long.valueOf
        // throws NumberFormatException on a non-numeric ID, and nothing here catches it.
        MyLog.i(TAG, "is MSG_TYPE_FAIL");
        String returnCode = getFailedReturnCode(xmppMessage);
        String callee = (String)xmppMessage.getProperty("Callee");
        long packageId = Long.valueOf(xmppMessage.getPacketID());
        XmppError er = xmppMessage.getError();
        String errCondition = er.getCondition();
        String msg = er.getMessage();
        // The body prefers the error message and falls back to the condition; the condition is
        // also stored on its own as errorCondition.
        String body;
        if (msg == null)
        {
            body = er.getCondition();
        }
        else
        {
            body = msg;
        }

        ErrorMsg errorMsg = new ErrorMsg();
        errorMsg.setBody(body);
        errorMsg.setPackId(packageId);
        errorMsg.setCallee(callee);
        errorMsg.setErrorCondition(errCondition);
        errorMsg.setReturnCode(returnCode);

        return errorMsg;
    }

    /**
     * By default the bean's type is passed through unchanged. A null or empty result makes
     * convert2XmppLbsMessage return null.
     */
    protected String getOutgoingLbsMsgType(ELbsMsg eLbsMsg)
    {
        return eLbsMsg.getMsgType();
    }

    /**
     * The local number used for the sender JID of every outgoing packet, and also as the ack's
     * from field and Callee property.
     */
    protected abstract String getFromForSending();

    /**
     * Used by the "0011" branch, which parses the result as an int, and by getErrorMsgFromPacket,
     * which stores it as a string.
     */
    protected abstract String getFailedReturnCode(XmppMessage xmppMessage);

    /**
     * Maps a bean's type to the wire MsgType for normal messages, acks ("0010") and receipts
     * ("0013").
     */
    protected abstract String getOutgoingMsgType(ESmsMsg eSmsMsg);

    /**
     * Read only for type "0003"; a null result leaves out the CellId property.
     */
    protected abstract String getCellId(ESmsMsg eSmsMsg);

    /**
     * Read only for type "0003"; a null result leaves out the PLMNID property.
     */
    protected abstract String getPlmn(ESmsMsg eSmsMsg);

    /**
     * Supplies the incoming type code that chooses every branch in getSmsMsgFromAsmack.
     */
    protected abstract String getIncomingMsgType(XmppMessage xmppMessage);
}
