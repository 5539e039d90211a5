/*
 * Turns an ELbsMsg into XMPP chat messages and sends them through an XmppManager over the
 * connection held by a ReceiveRouter. sendMessage runs a fixed chain: checkValidity filters the
 * message type and recipient and fills in a missing sender, prepareForSend does nothing,
 * converToPacket builds packets with toSmackMessages and keeps the first, checkNetStatus requires
 * router state 1, and sendPacket sends with one reconnect-and-retry. The single shared instance
 * must get its router and XmppManager, which the getInstance(WittenReceiveRouter) overload sets,
 * before sendMessage is called, because checkNetStatus reads the router directly.
 */
package lte.trunk.tapp.lbs.gismessage.sender;

import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.receiver.ReceiveRouter;
import lte.trunk.tapp.lbs.gismessage.receiver.WittenReceiveRouter;
import lte.trunk.tapp.lbs.utils.StringUtils;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.LbsStringUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;

/**
 * 增强消息发送类
 */
public class WittenMessageSender implements IMessageSender<ELbsMsg,XmppMessage>
{
    private static final String TAG = "WittenMessageSender";
    /**
     * Lazily created shared instance; volatile lets the double-checked locking in getInstance hand
     * other threads a fully constructed object.
     */
    private static volatile WittenMessageSender sender =null;
    /**
     * Supplies the connection state, the connection id and the reconnect calls used by
     * checkNetStatus and sendPacket.
     */
    private ReceiveRouter router;
    /**
     * Does the actual network send; while it is null, sendPacket returns -1 without sending.
     */
    private XmppManager xmppManager;
    public XmppManager getXmppManager()
    {
        return xmppManager;
    }
    public void setXmppManager(XmppManager xmppManager)
    {
        this.xmppManager = xmppManager;
    }
    public ReceiveRouter getRouter()
    {
        return router;
    }
    public void setRouter(ReceiveRouter router)
    {
        this.router = router;
    }
    private WittenMessageSender()
    {
    }
    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists.
     */
    public static WittenMessageSender getInstance()
    {
        if(sender==null)
        {
            synchronized(WittenMessageSender.class)
            {
                // Checked again under the lock, so two threads that both passed the first test
                // still create only one instance.
                if(sender ==null)
                {
                    sender = new WittenMessageSender();
                }
            }
        }
        return sender;
    }

    
    @Override
    public int sendMessage(ELbsMsg lbsMsg,Intent intent)
    {
        if(checkValidity(lbsMsg,intent)<0)
        {
            return -1;
        }
        prepareForSend();
        // Only the packet for the first comma-separated recipient comes back, so only that one is
        // sent.
        XmppMessage xmppPacket = converToPacket(lbsMsg);
        if(xmppPacket==null)
        {
            return -1;
        }
        if (checkNetStatus()<0)
        {
           return -1;
        }
      //send packet
      return sendPacket(xmppPacket);
    }
    
    /**
     * 检测上传合法性
     */
    @Override
    public int checkValidity(ELbsMsg lbsMsg,Intent intent)
    {
        
        //1)	输入参数合法检查：涉及字段：to msgType 其它可选参数

        if (lbsMsg == null  || (!"0006".equals(lbsMsg.getMsgType()) && !"0015".equals(lbsMsg.getMsgType()) && !"07".equals(lbsMsg.getMsgType())
        		&& !"17".equals(lbsMsg.getMsgType()) && !"08".equals(lbsMsg.getMsgType()) && !"18".equals(lbsMsg.getMsgType()) && !"0106".equals(lbsMsg.getMsgType())))
        {
            // Reached when the message is null or its type is not exactly one of 0006, 0015, 07,
            // 17, 08, 18 or 0106; a null type also lands here.
            MyLog.e(WittenMessageSender.TAG, "msg is null or have invalid type");
            return -1;
        }
        else
        {
            MyLog.i(WittenMessageSender.TAG, "sendLbsMms, arg eLbsMsg=" + lbsMsg.toString());
        }

        // to may list several numbers separated by commas; toSmackMessages splits it later.
        if (TextUtils.isEmpty(lbsMsg.getTo()))
        {
            MyLog.e(WittenMessageSender.TAG, "to is empty!");
            return -1;
        }

        // 调用者没有传from字段,默认为本地用户号码
        if (TextUtils.isEmpty(lbsMsg.getFrom()))
        {
            // The caller's ELbsMsg is changed in place. The packet's from JID is still built from
            // the local username, not from this field.
            lbsMsg.setFrom(MessageDataCenterAgent.getUsername());
        }

       
        return 0;
    }
    

   
    @Override
    public int checkNetStatus()
    {
        MyLog.i(WittenMessageSender.TAG, "LbsListener.xmppState=" + router.getState());
        // Only state 1 counts as ready; any other value makes sendMessage stop before sending.
        if (router.getState()!=1)
        {
            return -1;
        }
        return 0;
    }
    @Override
    public int prepareForSend()
    {
        // No preparation is done; always reports success.
        return 0;
    }
    @Override
    public XmppMessage converToPacket(ELbsMsg lbsMsg)
    {
        XmppMessage []packets=toSmackMessages(lbsMsg);
        // Null or empty arrays give null, which sendMessage turns into -1.
        if(packets!=null&&packets.length>0)
        {
            return packets[0];
        }
        return null;
    }
    @Override
    public int sendPacket(XmppMessage message)
    {
        // Guards both the packet and the manager that setXmppManager may have left unset.
        if (message == null || xmppManager == null)
        {
            MyLog.e(WittenMessageSender.TAG, "arg  err,message=nulll");
            return -1;
        }
        MyLog.i(WittenMessageSender.TAG, "sendMessage : connnectId = "+router.getConnectionId());
        // On a failed send the connection id is reset and a reconnect started. The retry happens
        // only if a connection id is available as soon as connectAsync returns, and the retry's
        // result is not checked.
        if (!xmppManager.sendMessage(router.getConnectionId(), message))
        {
            MyLog.e(WittenMessageSender.TAG, "sendMessage fail, reset xmpp connection id and try again");
            router.resetConnectionId();
            router.connectAsync();

            if(null != router.getConnectionId())
            {
                xmppManager.sendMessage(router.getConnectionId(), message);
            }
        }
        
        // The config item T1404 switches the per-message log below; a missing value reads as 0, so
        // logging is on by default.
        String uri = DataManager.getUriFor("cm_tapp_config", "T1404");
        int smsPerfSwitch = DataManager.getDefaultManager().getInt(uri, 0);
        if(smsPerfSwitch == 0)// 0 - 不开启性能测试，1 - 开启性能测试
        {
            MyLog.i("SEND LBS", "messageXML: to=" + Utils.toSafeText(message.getTo()) 
                    + ",from=" + Utils.toSafeText(message.getFrom()) + ",id=" + message.getPacketID() + ",type=" + message.getType()
                    + ",msgType=" + message.getProperty("MsgType"));
        }

        // Returns 0 whenever message and manager were non-null, whatever the send calls reported.
        return 0;
    }
    
    /**
     * 将LBS相关信息封装成xmppMessage
     * 
     * @param lbsMsg
     *            LBS信息载体
     * @return 网络层数据对象,失败返回null
     */
    static XmppMessage[] toSmackMessages(ELbsMsg lbsMsg)
    {
        if (lbsMsg == null)
        {
            MyLog.e(WittenMessageSender.TAG, "null obj");
            return null;
        }
        
        // Only messages with direction 1 (outgoing) are converted; anything else yields null.
        if (lbsMsg.getDirection() != 1)
        {
            MyLog.e(WittenMessageSender.TAG, "direction must be ESmsMsg.MSG_DIRECTION_SEND");
            return null;
        }

        // 组conversationJID
        String[] tos = (lbsMsg.getTo()).split(",");
        // One packet per recipient: "1001,1002" gives two entries and two packets.
        XmppMessage[] smackMsg = new XmppMessage[tos.length];

        // 生成from和to的jid
        String xmpphost =MessageDataCenterAgent.getXmppInternalHost();
        // The sender JID comes from the local username and the internal XMPP host and is shared by
        // every packet.
        String fromJid = LbsStringUtil.generateFromJidByNum(MessageDataCenterAgent.getUsername(), xmpphost);

        if (fromJid == null)
        {
            MyLog.e(WittenMessageSender.TAG, "fromJid=null");
            return null;
        }

        // 设置多个人的消息
        for (int i = 0; i < tos.length; i++)
        {
            String toJid = LbsStringUtil.generateToJidByNum(tos[i], xmpphost);
            // A single recipient that cannot be turned into a JID discards the whole batch and
            // returns null.
            if (toJid == null)
            {
                MyLog.e(WittenMessageSender.TAG, "toJid=null");
                return null;
            }
            smackMsg[i] = new XmppMessage();

            // timestamp字段作为packetID
            smackMsg[i].setPacketID(String.valueOf(lbsMsg.getTimestamp()));

            smackMsg[i].setType(XmppMessage.Type.chat);
            smackMsg[i].setTo(toJid);
            smackMsg[i].setFrom(fromJid);
            smackMsg[i].addProperty("MsgType", lbsMsg.getMsgType());

            GpsInfo gpsInfo = lbsMsg.getGpsInfo();
            // add extends gps info for ui
            if (("0006".equals(lbsMsg.getMsgType())||"0106".equals(lbsMsg.getMsgType())) && (lbsMsg != null && gpsInfo!=null))
            {
                // For types 0006 and 0106, extended GPS data is attached whenever GpsInfo is
                // present.
                smackMsg[i].addProperty("ExtendInfo", gpsInfo.toGPSExtendInfoString());
                MyLog.i(TAG, "PROPERTY_MSG_EXTENDINFO is "+Utils.toSafeText(gpsInfo.toGPSExtendInfoString()));
            }
            if("0106".equals(lbsMsg.getMsgType()))
            {
                // The encrypted text and key are sent as hex. An empty string stands in when
                // either is missing, so both properties always exist for 0106 and the log call
                // below can call toString on them.
                if(lbsMsg.getEncBytes()!=null&&StringUtils.bytesToHexString(lbsMsg.getEncBytes())!=null)
                {
                  smackMsg[i].addProperty("MsgText", StringUtils.bytesToHexString(lbsMsg.getEncBytes()));
                }
                else
                {
                  smackMsg[i].addProperty("MsgText", "");
                }
                if(lbsMsg.getMsgKey()!=null&&StringUtils.bytesToHexString(lbsMsg.getMsgKey())!=null)
                {
                    smackMsg[i].addProperty("MsgKey", StringUtils.bytesToHexString(lbsMsg.getMsgKey()));
                }
                else
                {
                    smackMsg[i].addProperty("MsgKey", "");
                }
                MyLog.i(TAG, "Encrypt smackMsg["+i+"]:set msgKey="+Utils.toSafeText(smackMsg[i].getProperty("MsgKey").toString())
                        +"set EncBytes="+Utils.toSafeText(smackMsg[i].getProperty("MsgText").toString()));
            }
			else
            // lbs message text 消息
            {
                // For the other types, a GPS report takes precedence as the text. Without GpsInfo,
                // only types 07 and 08 with non-empty text get MsgText; all others are sent
                // without it.
                if (lbsMsg != null)
                {
                    if (gpsInfo !=null)
                    {

                        smackMsg[i].addProperty("MsgText", gpsInfo.toGPSReportString());
                    }
                    else if (("07".equalsIgnoreCase(lbsMsg.getMsgType()) || "08".equalsIgnoreCase(lbsMsg.getMsgType()))&& !TextUtils.isEmpty(lbsMsg.getMsgText()) )
                    {
                        smackMsg[i].addProperty("MsgText", lbsMsg.getMsgText());
                    }

                }
            }
            // Each optional field below becomes a property only when it is non-null.
            if (lbsMsg.getMsgGroup() != null)
            {
                smackMsg[i].addProperty("MsgGroup", lbsMsg.getMsgGroup());
            }
            if (lbsMsg.getExpiredTime() != null)
            {
                smackMsg[i].addProperty("Expired", lbsMsg.getExpiredTime());
            }
            if (lbsMsg.getOrientation() != null)
            {
                smackMsg[i].addProperty("direction", lbsMsg.getOrientation());
            }
            if (lbsMsg.getMsgStatus() != null)
            {
                smackMsg[i].addProperty("status", lbsMsg.getMsgStatus());
            }

            if (lbsMsg.getMsgLongitude() != null)
            {
               smackMsg[i].addProperty("longitude", lbsMsg.getMsgLongitude());
            }
            if (lbsMsg.getMsgLatitude() != null)
            {
                smackMsg[i].addProperty("latitude", lbsMsg.getMsgLatitude());
            }

            // Type 0015 carries radio and session measurements. The numeric ones, rtpRatio and
            // unicast/multicast mode, are added only when 0 or more, so a negative value means
            // "not set".
            if ("0015".equals(lbsMsg.getMsgType()))
            {
                if (lbsMsg.getMsgRSRP() != null)
                {
                    smackMsg[i].addProperty("RSRP", lbsMsg.getMsgRSRP());
                }
                if (lbsMsg.getMsgSINR() != null)
                {
                    smackMsg[i].addProperty("SINR", lbsMsg.getMsgSINR());
                }

                if (lbsMsg.getMsgPCI() != null)
                {
                    smackMsg[i].addProperty("PCI", lbsMsg.getMsgPCI());
                }
                
                if (lbsMsg.getMsgGTCH_BLER() != null)
                {
                    smackMsg[i].addProperty("GTCH BLER", lbsMsg.getMsgGTCH_BLER());
                }

                if (lbsMsg.getMsgDevType() != null)
                {
                    smackMsg[i].addProperty("device", lbsMsg.getMsgDevType());
                }

                if (lbsMsg.getMsgNetworkType() != null)
                {
                    smackMsg[i].addProperty("networktype", lbsMsg.getMsgNetworkType());
                }
                if(!TextUtils.isEmpty(lbsMsg.getMbms()))
                {
                    smackMsg[i].addProperty("MBMS Status", lbsMsg.getMbms());
                }
                if(lbsMsg.getRtpRatio() >= 0)
                {
                    smackMsg[i].addProperty("RTP LossRatio", String.valueOf(lbsMsg.getRtpRatio()));
                }
                if(!TextUtils.isEmpty(lbsMsg.getSessionId()))
                {
                    smackMsg[i].addProperty("Session ID", lbsMsg.getSessionId());
                }
                if(lbsMsg.getUnicastMulticastMode() >= 0)
                {
                    smackMsg[i].addProperty("UnicastMulticast Mode", String.valueOf(lbsMsg.getUnicastMulticastMode()));
                }

            }

            // Values of -1 or below mean "not set" and leave the property out; for example
            // BatchReq 0 is still sent as "0".
            if(lbsMsg.getmBatchRequest() > -1)
            {
                smackMsg[i].addProperty("BatchReq", String.valueOf(lbsMsg.getmBatchRequest()));
            }
            if(lbsMsg.getGisType() > -1)
            {
                smackMsg[i].addProperty("GISType", String.valueOf(lbsMsg.getGisType()));
            }
            if(lbsMsg.getAutoResub() > -1)
            {
                smackMsg[i].addProperty("AutoResub", String.valueOf(lbsMsg.getAutoResub()));
            }
            
            // Logs through xmppMessageToString so that the message text and key stay out of the
            // log.
            MyLog.i(WittenMessageSender.TAG, "send asmack msg [" + i + "]:" + xmppMessageToString(smackMsg[i]));
        }

        return smackMsg;
    }
    /**
     * 将xmpp消息打印成字符串,hide msgtext
     */
    static String xmppMessageToString(XmppMessage  xmppMsg)
    {
    
    	// Builds a log line holding to, from and id (each through toSafeText), the type, and only
    	// the MsgType, AutoResub, BatchReq and GISType properties that are present; MsgText,
    	// MsgKey and the other properties are left out.
    	StringBuffer sb = new StringBuffer();

		sb.append("to="); sb.append(Utils.toSafeText(xmppMsg.getTo()));
		sb.append(",from="); sb.append(Utils.toSafeText(xmppMsg.getFrom()));
		sb.append(",id="); sb.append(Utils.toSafeText(xmppMsg.getPacketID()));
		sb.append(",type="); sb.append(xmppMsg.getType());

		// 将系统定制字段也输出来
		Object msgType = xmppMsg.getProperty("MsgType");
		if(msgType != null)
		{
			sb.append(",MsgType="); sb.append(msgType);
		}

		Object autoResub = xmppMsg.getProperty("AutoResub");
		if(autoResub != null)
		{
			sb.append(",AutoResub="); sb.append(autoResub);
		}
		
		Object batchReq = xmppMsg.getProperty("BatchReq");
		if(batchReq != null)
		{
			sb.append(",BatchReq="); sb.append(batchReq);
		}

		Object gisType = xmppMsg.getProperty("GISType");
		if(gisType != null)
		{
			sb.append(",GISType="); sb.append(gisType);
		}
        return sb.toString();
    
    }

    /**
     * Reconfigures the one shared instance: each call replaces its router and manager, and later
     * getInstance() callers get the router set by the most recent call.
     */
    public static IMessageSender getInstance(WittenReceiveRouter wittenReceiveRouter)
    {
        sender = getInstance();
        sender.setRouter(wittenReceiveRouter);
        // The XmppManager is taken from the same router, so sends and connection state come from
        // one source.
        sender.setXmppManager(wittenReceiveRouter.getXmppManager());
        return sender;
    }

}
