/*
 * Converts location-service messages between the app's ELbsMsg form and XMPP packets, and sends
 * them. Incoming packets go through getSmsMsgFromAsmack, which maps the packet type to a numeric
 * code and copies the string properties that the message type calls for. Outgoing messages go
 * through toSmackMessages, which builds one chat packet per recipient. sendLbs then hands a single
 * packet to a background thread that calls sendSmackMessage. Both directions share the public
 * PROPERTY_ constants as packet property keys, while sendXmppGisMessage and sendLbsMessage route
 * GPS reports through the facade or the SMS manager instead.
 */
package lte.trunk.tapp.lbs.utils;

import android.content.Context;
import android.text.TextUtils;

import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.receiver.BatchElbsMsgTextParser;
import lte.trunk.tapp.lbs.service.LbsFacade;
import lte.trunk.tapp.lbs.service.LbsListener;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.LbsStringUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppError;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;

/**
 * Stateless helper: every member is static, and the public constructor creates nothing that any
 * method uses.
 */
public class XmppMessageUtils {
    private static final String TAG = "XmppMessageUtils";

    /**
     * Log tag used only by sendSmackMessage, and only while configuration switch T1404 reads 0.
     */
    public static final String TAG_SEND_PERF = "SEND LBS";

    // Message properties
    public static final String PROPERTY_MSG_TYPE = "MsgType";

    public static final String PROPERTY_MSG_TEXT = "MsgText";

    public static final String PROPERTY_MSG_USER = "MsgUser";

    public static final String PROPERTY_MSG_TASKDESCRIPTION = "Description";

    public static final String PROPERTY_MSG_KEY = "MsgKey";

    public static final String PROPERTY_MSG_GROUP = "MsgGroup";

    public static final String PROPERTY_MSG_TASKNAME = "Name";

    public static final String PROPERTY_MSG_TASKID = "Taskid";

    public static final String PROPERTY_MSG_PERIOD = "Period";

    public static final String PROPERTY_MSG_DISTANCE = "Distance";

    public static final String PROPERTY_MSG_EXPIRED = "Expired";

    /**
     * Longitude travels under the X key and latitude under the Y key, in both the incoming and
     * outgoing paths.
     */
    public static final String PROPERTY_MSG_GPS_X = "longitude";

    public static final String PROPERTY_MSG_GPS_Y = "latitude";

    public static final String PROPERTY_MSG_STATUS = "status";

    public static final String PROPERTY_MSG_BATCHREQ = "BatchReq";

    public static final String PROPERTY_MSG_PRIVATEINFO = "PrivateInfo";

    public static final String PROPERTY_CALLEE = "Callee";

    public static final String PROPERTY_MSG_BEGINTIME = "BeginTime";

    public static final String PROPERTY_MSG_ENDTIME = "EndTime";

    public static final String PROPERTY_MSG_ORIENTATION = "direction";

    public static final String PROPERTY_MSG_RSRP = "RSRP";

    public static final String PROPERTY_MSG_SINR = "SINR";

    public static final String PROPERTY_MSG_PCI = "PCI";

    /**
     * Several of these keys contain spaces; both peers must use exactly the same string for a
     * property to be found.
     */
    public static final String PROPERTY_MSG_GTCH_BLER = "GTCH BLER";

    public static final String PROPERTY_MSG_DEVICE = "device";

    public static final String PROPERTY_MSG_NETWORKTYPE = "networktype";

    public static final String PROPERTY_MSG_MBMS_STATUS = "MBMS Status";

    public static final String PROPERTY_MSG_RTP_LOS = "RTP LossRatio";

    public static final String PROPERTY_MSG_SESSION_ID = "Session ID";

    public static final String PROPERTY_MSG_UCMC_MODE = "UnicastMulticast Mode";

    public static final String PROPERTY_MSG_EXTENDINFO = "ExtendInfo";

    public static final String PROPERTY_MSG_GISTYPE = "GISType";

    public static final String PROPERTY_MSG_AUTORESUB = "AutoResub";

    public static final String PROPERTY_RETURNCODE = "ReturnCode";

    public static final String PROPERTY_ATTACH = "attach";

    public XmppMessageUtils() {
    }

    /**
     * Never returns null. For a null packet it returns a fresh ELbsMsg with no type, addresses or
     * timestamp set. Otherwise every path sets the type code, from, to, timestamp and receive
     * time, and sets direction only for non-error packets.
     */
    public static ELbsMsg getSmsMsgFromAsmack(XmppMessage smackMsg, int direction) {
        ELbsMsg sms = new ELbsMsg();

        if (smackMsg == null) {
            MyLog.e(TAG, "arg err: smackMsg=null.");
            return sms;
        }

        XmppMessage.Type type = smackMsg.getType();

        // Maps chat to 200, groupchat to 300, error to 400, and normal or any other type to 100;
        // the 400 code also selects the error branch below.
        switch (type) {
        case chat:
            sms.setType(200);
            break;
        case groupchat:
            sms.setType(300);
            break;
        case normal:
            sms.setType(100);
            break;
        case error:
            sms.setType(400);
            break;
        default:
            sms.setType(100);
            break;
        }
        sms.setFrom(StringUtils.parseName(smackMsg.getFrom()));
        sms.setTo(StringUtils.parseName(smackMsg.getTo()));

        // if error, only log the reason
        if (sms.getType() == 400) {
            XmppError er = smackMsg.getError();
            if (er != null) {
                String msg = er.getMessage();
                String body = null;
                if (msg != null) {
                    body = msg;
                } else {
                    body = er.getCondition();
                }
                MyLog.e(TAG, "smackMsg.getType()=error: " + Utils.toSafeText(body));
            }
        } else {
            sms.setDirection(direction);

            // The "" default applies only when reading the property throws, so a packet without
            // the property yields null here; the equals checks below still work because the
            // literals are on the left.
            String msgType = getXmppMsgProperty(smackMsg, PROPERTY_MSG_TYPE, "");
            sms.setMsgType(msgType);

            // Types 07, 08 and 0006 carry text, group and orientation. Types 17 and 18 carry only
            // text, and 0019 carries a batch text parsed below. Any other type keeps just its type
            // code, addresses and direction.
            if ("07".equals(msgType)
                    || "08".equals(msgType)
                    || "0006".equals(msgType)) {
                sms.setMsgText(getXmppMsgProperty(smackMsg, PROPERTY_MSG_TEXT, ""));
                sms.setMsgGroup(getXmppMsgProperty(smackMsg, PROPERTY_MSG_GROUP, ""));
                sms.setOrientation(getXmppMsgProperty(smackMsg, PROPERTY_MSG_ORIENTATION, ""));
            } else if ("17".equals(msgType)
                    || "18".equals(msgType)) {
                sms.setMsgText(getXmppMsgProperty(smackMsg, PROPERTY_MSG_TEXT, ""));
            } else if ("0019".equals(msgType)) {
                sms.setMsgGroup(getXmppMsgProperty(smackMsg, PROPERTY_MSG_GROUP, ""));
                sms.setOrientation(getXmppMsgProperty(smackMsg, PROPERTY_MSG_ORIENTATION, ""));
                String msgText = getXmppMsgProperty(smackMsg, PROPERTY_MSG_TEXT, "");
                if (!TextUtils.isEmpty(msgText)) {
                    // The parser's return value replaces sms, so the fields set just above survive
                    // only if the parser carries them over.
                    sms = BatchElbsMsgTextParser.parseMsg(msgText, sms, false);
                }
            }
        }
        // toSmackMessages writes the sender's timestamp as the packet ID, so parsing it back
        // restores that timestamp; for example, ID "12345" becomes 12345. A non-numeric or null ID
        // throws NumberFormatException, and the local clock is used instead.
        try {
            long timestamp = 0;
            timestamp = Long.parseLong(smackMsg.getPacketID());
            sms.setTimestamp(timestamp);
        } catch (NumberFormatException e) {
            sms.setTimestamp(System.currentTimeMillis());
            MyLog.e(TAG, "NumberFormatException ", e);
        }

        // 记录接收时间
        sms.setCurentTime(System.currentTimeMillis());

        return sms;
    }

    /**
     * Returns the raw property value cast to String, which is null when the packet lacks the
     * property. The default is returned only when getProperty throws or the value is not a String,
     * because a ClassCastException is caught and leaves property unchanged.
     */
    public static String getXmppMsgProperty(XmppMessage smackMsg, String propertyName, String defaultVal) {

        String property = defaultVal;

        try {
            property = (String) smackMsg.getProperty(propertyName);
        } catch (Exception e) {
            MyLog.e(TAG, "err XmppMsgProperty of " + propertyName);
        }

        return property;
    }

    /**
     * Builds one chat packet per comma-separated recipient of an outgoing message.
     *
     * @param lbsMsgToSend message to convert, must have the send direction
     * @return the packets, or null on error
     */
    public static XmppMessage[] toSmackMessages(ELbsMsg lbsMsgToSend) {
        // Direction 1 is the send direction named in the log text; any other value yields null
        // before any packet is built.
        if (lbsMsgToSend.getDirection() != 1) {
            MyLog.e(TAG, "direction must be ESmsMsg.MSG_DIRECTION_SEND");
            return null;
        }

        // Each comma-separated number becomes one packet, so "a,b" produces two packets that share
        // the same properties and packet ID.
        String[] tos = lbsMsgToSend.getTo().split(",");

        XmppMessage[] smackMsg = new XmppMessage[tos.length];

        String xmpphost = MessageDataCenterAgent.getXmppInternalHost();
        String fromJid = LbsStringUtil.generateFromJidByNum(MessageDataCenterAgent.getUsername(),
                xmpphost);
        // A null sender or recipient JID aborts the whole batch with null, so callers never get a
        // partly filled array.
        if (fromJid == null) {
            MyLog.e(TAG, "fromJid=null");
            return null;
        }

        String toJid = null;
        for (int i = 0; i < tos.length; i++) {
            toJid = LbsStringUtil.generateToJidByNum(tos[i], xmpphost);

            if (toJid == null) {
                MyLog.e(TAG, "toJid=null");
                return null;
            }

            smackMsg[i] = new XmppMessage();
            // The packet ID carries the message timestamp as decimal text, which
            // getSmsMsgFromAsmack parses back on receipt.
            smackMsg[i].setPacketID(String.valueOf(lbsMsgToSend.getTimestamp()));
            smackMsg[i].setType(XmppMessage.Type.chat);
            smackMsg[i].setTo(toJid);
            smackMsg[i].setFrom(fromJid);
            smackMsg[i].addProperty(PROPERTY_MSG_TYPE, lbsMsgToSend.getMsgType());
            // Optional string fields are added only when non-null, so an absent field is left out
            // of the packet rather than sent empty.
            if (lbsMsgToSend.getMsgText() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_TEXT, lbsMsgToSend.getMsgText());
            }
            if (lbsMsgToSend.getMsgGroup() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_GROUP, lbsMsgToSend.getMsgGroup());
            }
            if (lbsMsgToSend.getExpiredTime() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_EXPIRED, lbsMsgToSend.getExpiredTime());
            }
            if (lbsMsgToSend.getOrientation() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_ORIENTATION, lbsMsgToSend.getOrientation());
            }
            if (lbsMsgToSend.getMsgStatus() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_STATUS, lbsMsgToSend.getMsgStatus());
            }
            if (lbsMsgToSend.getMsgLongitude() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_GPS_X, lbsMsgToSend.getMsgLongitude());
            }
            if (lbsMsgToSend.getMsgLatitude() != null) {
                smackMsg[i].addProperty(PROPERTY_MSG_GPS_Y, lbsMsgToSend.getMsgLatitude());
            }
            // Radio measurement properties
            if ("0015".equals(lbsMsgToSend.getMsgType())) {
                if (lbsMsgToSend.getMsgRSRP() != null) {
                    smackMsg[i].addProperty(PROPERTY_MSG_RSRP, lbsMsgToSend.getMsgRSRP());
                }
                if (lbsMsgToSend.getMsgSINR() != null) {
                    smackMsg[i].addProperty(PROPERTY_MSG_SINR, lbsMsgToSend.getMsgSINR());
                }
                if (lbsMsgToSend.getMsgPCI() != null) {
                    smackMsg[i].addProperty(PROPERTY_MSG_PCI, lbsMsgToSend.getMsgPCI());
                }
                if (lbsMsgToSend.getMsgGTCH_BLER() != null) {
                    smackMsg[i].addProperty(PROPERTY_MSG_GTCH_BLER, lbsMsgToSend.getMsgGTCH_BLER());
                }
                if (lbsMsgToSend.getMsgDevType() != null) {
                    smackMsg[i].addProperty(PROPERTY_MSG_DEVICE, lbsMsgToSend.getMsgDevType());
                }
                if (lbsMsgToSend.getMsgNetworkType() != null) {
                    smackMsg[i].addProperty(PROPERTY_MSG_NETWORKTYPE,
                            lbsMsgToSend.getMsgNetworkType());
                }
                if (!TextUtils.isEmpty(lbsMsgToSend.getMbms())) {
                    smackMsg[i].addProperty(PROPERTY_MSG_MBMS_STATUS, lbsMsgToSend.getMbms());
                }
                if (lbsMsgToSend.getRtpRatio() >= 0) {
                    smackMsg[i].addProperty(PROPERTY_MSG_RTP_LOS,
                            String.valueOf(lbsMsgToSend.getRtpRatio()));
                }
                if (!TextUtils.isEmpty(lbsMsgToSend.getSessionId())) {
                    smackMsg[i].addProperty(PROPERTY_MSG_SESSION_ID, lbsMsgToSend.getSessionId());
                }
                if (lbsMsgToSend.getUnicastMulticastMode() >= 0) {
                    smackMsg[i].addProperty(PROPERTY_MSG_UCMC_MODE,
                            String.valueOf(lbsMsgToSend.getUnicastMulticastMode()));
                }
            }

            // For these integer fields, -1 or lower means unset. Any value from 0 up is sent as
            // its decimal string, e.g. 2 becomes "2".
            if (lbsMsgToSend.getmBatchRequest() > -1) {
                smackMsg[i].addProperty(PROPERTY_MSG_BATCHREQ,
                        String.valueOf(lbsMsgToSend.getmBatchRequest()));
            }
            if (lbsMsgToSend.getGisType() > -1) {
                smackMsg[i].addProperty(PROPERTY_MSG_GISTYPE,
                        String.valueOf(lbsMsgToSend.getGisType()));
            }
            if (lbsMsgToSend.getAutoResub() > -1) {
                smackMsg[i].addProperty(PROPERTY_MSG_AUTORESUB,
                        String.valueOf(lbsMsgToSend.getAutoResub()));
            }
            // Addresses and packet ID pass through toSafeText before logging; the property values
            // are logged as they are.
            MyLog.i(TAG, "smackMsg[" + i + "]:to=" + Utils.toSafeText(smackMsg[i].getTo()) + ",from="
                    + Utils.toSafeText(smackMsg[i].getFrom()) + ",id="
                    + Utils.toSafeText(smackMsg[i].getPacketID()) + ",type="
                    + smackMsg[i].getType() + ",msgType="
                    + smackMsg[i].getProperty(PROPERTY_MSG_TYPE) + ",BatchRequest="
                    + smackMsg[i].getProperty(PROPERTY_MSG_BATCHREQ) + ",GisType="
                    + smackMsg[i].getProperty(PROPERTY_MSG_GISTYPE) + ",AutoResub="
                    + smackMsg[i].getProperty(PROPERTY_MSG_AUTORESUB));
        }

        return smackMsg;
    }
    
    /**
     * Sends a GPS report as a message of type 0006 with direction 1. A null SmsManager returns at
     * once, even in B-trunc mode, where the manager is not otherwise used.
     */
    public static void sendXmppGisMessage(SmsManager sm,GpsInfo gpsInfo){
        if(sm == null){
            return;
        }
        
        // In B-trunc mode the GpsInfo goes inside an ELbsMsg to the facade, and nothing is sent
        // when the facade is null. Otherwise the report and extended-info strings are carried in
        // an SMS.
        if (PlatformOperator.isBtruncMode()) {
            ELbsMsg eLbsMsg = new ELbsMsg("gislocator", null, "0006", null, null, 1,gpsInfo);
            LbsFacade facade = GisBaseReporter.getLbsFacade();
            if (null != facade) {
                facade.sendGisMsg(eLbsMsg, null);
            }
            
        } else {
            ESmsMsg eSmsMsg = new ESmsMsg("gislocator", null,
                    "0006", gpsInfo.toGPSReportString(), null,
                    null, null, null, 1);
            eSmsMsg.setGpsExtendInfo(gpsInfo.toGPSExtendInfoString());
            sm.sendSmsMms(eSmsMsg, 1, null);
        }
    }

    /**
     * 发送LBS消息
     * 
     * @param eLbsMsg
     * @param context
     * @return
     */
    public static boolean sendLbsMessage(ELbsMsg eLbsMsg, Context context) {
        // The permission check runs before any sending. The result is true only when sendGisMsg
        // returns 0.
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "sendLbsMessage");

        LbsFacade lbsFacade = GisBaseReporter.getLbsFacade();

        int result = lbsFacade.sendGisMsg(eLbsMsg, null);

        return result == 0 ? true : false;
    }

    /**
     * Returns false only for a null message or when packet building fails. Otherwise it returns
     * true before, and whether or not, anything is sent, so the return value says nothing about
     * delivery.
     */
    public static boolean sendLbs(ELbsMsg msgToSend, Context context) {
        if (msgToSend == null) {
            MyLog.e(TAG, "msgToSend=null.");
            return false;
        }

        XmppMessage[] packets = XmppMessageUtils.toSmackMessages(msgToSend);

        if (packets == null) {
            MyLog.e(TAG, "toSmackMessages =null");
            return false;
        }

        final int packetsCount = packets.length;

        // 记录发送次数
        msgToSend.sendedCount += 1;

        MyLog.i(TAG, "LbsListener.xmppState=" + LbsListener.getXmppState());

        // A packet is sent only when there is exactly one recipient and the XMPP state is 1.
        // Multi-recipient messages, or any other state, send nothing here.
        if (packetsCount == 1 && LbsListener.getXmppState() == 1) {
            final XmppMessage[] finalpackets = packets;
            final ELbsMsg finalmsg = msgToSend;
            // Sending runs on its own named thread, so the caller never waits on the network call
            // in sendSmackMessage.
            Thread ta = new Thread(new Runnable() {
                @Override
                public void run() {
                    // For types 07 and 08, an acknowledgement alarm of 90000 ms times the packet
                    // count is armed before the send; the count is always 1 on this path, so the
                    // alarm is 90 seconds. The alarm is keyed by the message timestamp and receive
                    // time.
                    if ("07".equals(finalmsg.getMsgType())
                            || "08".equals(finalmsg.getMsgType())) {
                        MyLog.i(TAG, "start AlarmTimer, length=90000"
                                + "*" + packetsCount);
                        LbsUtils.setAckAlarm(context, 90000,
                                "lte.trunk.tapp.lbs.ACION_SEND_LBS_TIMER_TIMEOUT", finalmsg.getTimestamp(),
                                finalmsg.getCurentTime());
                    }
                    sendSmackMessage(finalpackets[0], context);
                }
            }, "sendlbsthread");
            ta.start();
        }

        return true;
    }

    /**
     * A null packet returns without logging the perf line, and a null context skips sending but
     * still reaches it. An exception during sending returns early and also skips it.
     */
    public static void sendSmackMessage(XmppMessage smackMsg, Context context) {
        if (smackMsg == null) {
            MyLog.e(TAG, "arg  err,message=nulll");
            return;
        }

        if (context != null) {
            try {
                final String xmppid;

                // The first attempt uses the connection ID read here. The retry below reads the
                // static field again, so it uses whatever ID is current at that moment, and only
                // when a facade exists and the ID is non-null.
                xmppid = LbsFacade.xmppConnectionId;
                XmppManager xmppManager = new XmppManager(context);
                boolean sendSucc = xmppManager.sendMessage(xmppid, smackMsg);
                // The retry result is stored but never checked, so a second failure is not logged.
                if (!sendSucc) {
                    MyLog
                            .e(TAG,
                                    "sendMessage fail, reset xmpp connection id and try again");
                    LbsFacade lbsFacade = GisBaseReporter.getLbsFacade();
                    if (null != lbsFacade) {
                        if (null != LbsFacade.xmppConnectionId) {
                            sendSucc = xmppManager.sendMessage(LbsFacade.xmppConnectionId,
                                    smackMsg);
                        }
                    }
                }

            } catch (Exception e) {
                MyLog.e(TAG, "sendSmackMessage error", e);
                return;
            }

        }

        // Reads switch T1404 from the config store with default 0, so the send line is logged when
        // the switch is unset or explicitly 0.
        String smsPerfUri = DataManager.getUriFor("cm_tapp_config", "T1404");
        int smsPerfSwitch = DataManager.getDefaultManager().getInt(smsPerfUri, 0);

        if (smsPerfSwitch == 0) {
            MyLog.i(TAG_SEND_PERF, "messageXML: " + "to="
                    + Utils.toSafeText(smackMsg.getTo()) + ",from="
                    + Utils.toSafeText(smackMsg.getFrom()) + ",id="
                    + Utils.toSafeText(smackMsg.getPacketID()) + ",type=" + smackMsg.getType()
                    + ",msgType=" + smackMsg.getProperty(XmppMessageUtils.PROPERTY_MSG_TYPE));
        }
    }

}
