/*
 * Turns an ELbsMsg location message into an XMPP chat packet and sends it over the connection held
 * by a receive router. sendMessage runs the IMessageSender steps in order: type and recipient
 * checks, packet conversion, a router state check, then the send with one reconnect-and-retry. The
 * router and XmppManager are shared state on the singleton, set by
 * getInstance(BtrancReceiveRouter). checkNetStatus and sendPacket read the router, so that
 * overload has to run before the first send. Static tables rewrite the message type and the GPS
 * result and status ids into the values the packet carries.
 */
package lte.trunk.tapp.lbs.gismessage.sender;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.receiver.BtrancReceiveRouter;
import lte.trunk.tapp.lbs.gismessage.receiver.ReceiveRouter;
import lte.trunk.tapp.lbs.utils.StringUtils;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.LbsStringUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tms.api.sm.SMManager;

public class BtrancMessageSender implements IMessageSender<ELbsMsg, XmppMessage> {
	
	private static final String TAG = "BtrancMessageSender";
	/**
	 * Supplies the connection state, the connection id and reconnects. It is set through
	 * getInstance(BtrancReceiveRouter) or setRouter.
	 */
	private ReceiveRouter router;
	private static volatile BtrancMessageSender sender = null;
	private XmppManager xmppManager;
	
	/**
	 * Maps an ELbsMsg type code to the MsgType property value; for example, "17" is sent as "4".
	 * Every type that checkValidity accepts has a key. converToPacket copies a type with no key
	 * unchanged.
	 */
	private static HashMap<String,String> typeTable = new HashMap<String,String>();
	/**
	 * Maps a GpsInfo status id before sending; for example, 2 is written as 101. An id with no
	 * entry keeps its value.
	 */
	private static HashMap<Integer,Integer> statusTable;
	/**
	 * Maps a GpsInfo result id before sending; for example, 3 becomes 101, while 0 to 2 stay the
	 * same. An id with no entry keeps its value.
	 */
	private static HashMap<Integer,Integer> resultTable;
	public XmppManager getXmppManager() {
		return xmppManager;
	}

	public void setXmppManager(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}


	static {
		typeTable.put("0006", "1");
		typeTable.put("07", "2");
		typeTable.put("08", "3");
		typeTable.put("17", "4");
		typeTable.put("18", "5");
		typeTable.put("0015", "0015");

		typeTable.put("0106", "100");
		typeTable.put("0006", "1");
		
		statusTable = new HashMap<Integer, Integer>();
		statusTable.put(0, 0);
		statusTable.put(1, 1);
		statusTable.put(2, 101);
		statusTable.put(3, 102);
		statusTable.put(4, 103);
		
		resultTable = new HashMap<Integer, Integer>();
		resultTable.put(0, 0);
		resultTable.put(1, 1);
		resultTable.put(2, 2);
		resultTable.put(3, 101);
		resultTable.put(4, 102);
		resultTable.put(5, 103);
		resultTable.put(6, 104);
		resultTable.put(7, 105);
		resultTable.put(8, 106);
	}
	
	private BtrancMessageSender() {

	}

	/**
	 * Double-checked locking on the volatile field, so concurrent first calls build a single
	 * instance.
	 */
	public static BtrancMessageSender getInstance() {

		if (sender == null) {
			synchronized (BtrancMessageSender.class) {
				if (sender == null) {
					sender = new BtrancMessageSender();
				}
			}
		}
		return sender;
	}

	@Override
	public int sendMessage(ELbsMsg eLbsMsg, Intent inPendingIntent) {
		if (checkValidity(eLbsMsg, inPendingIntent) < 0) {
			return -1;
		}

		// Its result is ignored; this sender's implementation only returns 0.
		prepareForSend();
		XmppMessage btruncMsg = converToPacket(eLbsMsg);

		if (btruncMsg == null) {
			return -1;
		}

		// The connection state is checked only after conversion, so a message that cannot be
		// converted fails with -1 even when the connection is up.
		if (checkNetStatus() < 0) {
			return -1;
		}
		
		return sendPacket(btruncMsg);

	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int checkValidity(ELbsMsg eLbsMsg, Intent inPendingIntent) {
		// Only seven type codes are accepted: 0006, 0015, 07, 17, 08, 18 and 0106. A null message
		// or any other type returns -1 before anything is logged about its content.
		if (eLbsMsg == null
				|| (!"0006".equals(eLbsMsg.getMsgType())
						&& !"0015"
								.equals(eLbsMsg.getMsgType())
						&& !"07".equals(eLbsMsg
								.getMsgType())
						&& !"17".equals(eLbsMsg
								.getMsgType())
						&& !"08".equals(eLbsMsg
								.getMsgType())
						&& !"18".equals(eLbsMsg
								.getMsgType()) 
						&& !"0106".equals(eLbsMsg
								.getMsgType()))) {
			MyLog.e(TAG, "msg is null or have invalid type");
			return -1;
		} else
			MyLog.i(TAG, "sendLbsMms, arg eLbsMsg=" + eLbsMsg.toString());

		// The recipient list is required. An empty sender is filled in on the message itself with
		// the data-center username, so the caller's object is changed.
		if (TextUtils.isEmpty(eLbsMsg.getTo())) {
			MyLog.e(TAG, "to is empty!");
			return -1;
		} else if (TextUtils.isEmpty(eLbsMsg.getFrom())) {
			eLbsMsg.setFrom(MessageDataCenterAgent
					.getUsername());
		}

		return 0;
	}

	@Override
	public int checkNetStatus() {
		MyLog.i(TAG, "LbsListener.xmppState=" + router.getState());
		if (router.getState() != 1) {
			return -1;
		}

		return 0;
	}

	@Override
	public int prepareForSend() {
		return 0;
	}

	@Override
	public XmppMessage converToPacket(ELbsMsg eLbsMsg) {

		// Only messages whose direction is 1 are converted; any other value yields null, which
		// makes sendMessage return -1.
		if (eLbsMsg.getDirection() != 1) {

			MyLog.e(TAG,
					"direction must be ESmsMsg.MSG_DIRECTION_SEND");
			return null;
		}
		// Recipients are comma-separated; for example, "a,b" builds two packets, one for each JID.
		String toArray[] = eLbsMsg.getTo().split(",");
		XmppMessage[] asmackMsg = new XmppMessage[toArray.length];
		String from;
		String host = MessageDataCenterAgent
				.getXmppInternalHost();
		// The sender number is the Btrunc user dn from SMManager when it is non-empty, and the
		// data-center username otherwise.
		String btruckdn = SMManager.getDefaultManager().getBtruncUserdn();
		
		if (TextUtils.isEmpty(btruckdn)) {
			from = MessageDataCenterAgent.getUsername();
		} else {
			from = btruckdn;
		}
		
		// If either JID cannot be built, the whole conversion returns null and nothing is sent.
		String fromJid = LbsStringUtil.generateFromJidByNum(from, host);
		if (fromJid == null) {
			MyLog.e(TAG, "fromJid=null");
			return null;
		}

		for (int i = 0; i < toArray.length; i++) {
			String toJid = LbsStringUtil.generateToJidByNum(toArray[i], host);
			if (toJid == null) {
				MyLog.e(TAG, "toJid=null");
				return null;
			}
			asmackMsg[i] = new XmppMessage();
			// The packet id comes from the message timestamp, so every recipient's packet carries
			// the same id.
			asmackMsg[i].setPacketID(String.valueOf(eLbsMsg.getTimestamp()));
			asmackMsg[i].setType(XmppMessage.Type.chat);
			asmackMsg[i].setTo(toJid);
			asmackMsg[i].setFrom(fromJid);
			
			/*convert type*/
			if ( typeTable.containsKey(eLbsMsg.getMsgType())) {
				asmackMsg[i].addProperty("MsgType", typeTable.get(eLbsMsg.getMsgType()));
			} else {
				asmackMsg[i].addProperty("MsgType", eLbsMsg.getMsgType());
			}
			
			/*拼装 lbs要求字段*/
			GpsInfo info = eLbsMsg.getGpsInfo();
			// Only types 0006 and 0106 with GPS info get an ExtendInfo property.
			if (( "0006".equals(eLbsMsg.getMsgType())
					|| "0106".equals(eLbsMsg.getMsgType()))
					&& info != null) {

				MyLog.i(TAG,
						"PROPERTY_MSG_EXTENDINFO is "
								+ Utils.toSafeText(info.toBtruncGPSExtendInfoString()));

				asmackMsg[i].addProperty("ExtendInfo",
						info.toBtruncGPSExtendInfoString());
			}


			String text = null;
			if (info != null) {
				/*resultid mapping*/
				int resultId = info.getResult_id();
				if (resultTable.containsKey(info.getResult_id())) {
					resultId = resultTable.get(info.getResult_id());
				}
				
				MyLog.i(TAG,"send convert input resultid: " + info.getResult_id() + " ,output resultId: "  + resultId);
				info.setResult_id(resultId);
				
				/*status mapping*/
				int statusId = info.getStatue_id();
				if (statusTable.containsKey(info.getStatue_id())) {
					statusId = statusTable.get(info.getStatue_id());
				}
				
				MyLog.i(TAG,"send convert input status: " + info.getStatue_id() + " ,output statusId: "  + statusId);
				info.setStatue_id(statusId);
				text = info.toBtruncGPSReportString();
			}
	
			// For 0106 the MsgText carries the hex of the encrypted bytes instead of the GPS
			// report text. MsgText and MsgKey are always set, falling back to an empty string when
			// there are no bytes or the hex conversion gives null.
			if ("0106".equals(eLbsMsg.getMsgType())) {
				/*加密*/
				if (info != null && info.getResult_id() == 1) {
					asmackMsg[i].addProperty("MsgType", "101");
				}
				
				if(eLbsMsg.getEncBytes() != null && StringUtils.bytesToHexString(eLbsMsg.getEncBytes()) != null)
				{
					asmackMsg[i].addProperty("MsgText", StringUtils.bytesToHexString(eLbsMsg.getEncBytes()));
				}
				else
				{
					asmackMsg[i].addProperty("MsgText", ""); 
				}
				
				if(eLbsMsg.getMsgKey() != null && StringUtils.bytesToHexString(eLbsMsg.getMsgKey()) != null)
				{
					asmackMsg[i].addProperty("MsgKey", StringUtils.bytesToHexString(eLbsMsg.getMsgKey()));
				}
				else
				{
					asmackMsg[i].addProperty("MsgKey", "");
				}
				MyLog.i(TAG,"Encrypt smackMsg["+i+"]:set msgKey="+Utils.toSafeText(asmackMsg[i].getProperty("MsgKey").toString())+"set EncBytes="+Utils.toSafeText(asmackMsg[i].getProperty("MsgText").toString()));
				
			} else {
				// Other types get MsgText only when GPS info produced a non-empty report string.
				if (!TextUtils.isEmpty(text)) {
					asmackMsg[i].addProperty("MsgText", text);
				}
				MyLog.i(TAG,"TEXT IS " + Utils.toSafeText(text));
			}

			/*这个放到加密字段后面加入*/
			if (("0006".equals(eLbsMsg.getMsgType())
					 || "0106".equals(eLbsMsg.getMsgType()))
					&& info != null) {
				MyLog.i(TAG,
						"PROPERTY_MSG_EXTENDINFO is "
								+ Utils.toSafeText(info.toBtruncGPSPrivateInfoString()));

				asmackMsg[i].addProperty(
						"PrivateInfo",
						info.toBtruncGPSPrivateInfoString());
			}
			
			if (eLbsMsg.getMsgGroup() != null)
				asmackMsg[i].addProperty("MsgGroup",
						eLbsMsg.getMsgGroup());

			if (eLbsMsg.getExpiredTime() != null) // expire time
				asmackMsg[i].addProperty("Expired",
						eLbsMsg.getExpiredTime());

			if (eLbsMsg.getOrientation() != null)
				asmackMsg[i].addProperty("direction",
						eLbsMsg.getOrientation());

			if (eLbsMsg.getMsgStatus() != null)
				asmackMsg[i].addProperty("status",
						eLbsMsg.getMsgStatus());

			if (eLbsMsg.getMsgLongitude() != null)
				asmackMsg[i].addProperty("longitude",
						eLbsMsg.getMsgLongitude());

			if (eLbsMsg.getMsgLatitude() != null)
				asmackMsg[i].addProperty("latitude",
						eLbsMsg.getMsgLatitude());

			// The cell-measurement properties are added only for type 0015, and only for the
			// fields that are present.
			if ("0015".equals(eLbsMsg.getMsgType())) // cellinfo
			{

				if (eLbsMsg.getMsgRSRP() != null)
					asmackMsg[i].addProperty("RSRP",
							eLbsMsg.getMsgRSRP());

				if (eLbsMsg.getMsgSINR() != null)
					asmackMsg[i].addProperty("SINR",
							eLbsMsg.getMsgSINR());

				if (eLbsMsg.getMsgPCI() != null)
					asmackMsg[i].addProperty("PCI",
							eLbsMsg.getMsgPCI());

				if (eLbsMsg.getMsgGTCH_BLER() != null)
					asmackMsg[i].addProperty("GTCH BLER",
							eLbsMsg.getMsgGTCH_BLER());

				if (eLbsMsg.getMsgDevType() != null)
					asmackMsg[i].addProperty("device",
							eLbsMsg.getMsgDevType());

				if (eLbsMsg.getMsgNetworkType() != null)
					asmackMsg[i].addProperty("networktype",
							eLbsMsg.getMsgNetworkType());
				
				if(!TextUtils.isEmpty(eLbsMsg.getMbms()))
					asmackMsg[i].addProperty("MBMS Status",
							eLbsMsg.getMbms());		
			
				// Integer fields use a negative value to mean "not set"; 0 is still sent.
				if(eLbsMsg.getRtpRatio()>=0)
					asmackMsg[i].addProperty("RTP LossRatio",String.valueOf(eLbsMsg.getRtpRatio()));
					
				if(!TextUtils.isEmpty(eLbsMsg.getSessionId()))
					asmackMsg[i].addProperty("Session ID",eLbsMsg.getSessionId());
				
				if(eLbsMsg.getUnicastMulticastMode()>=0)
					asmackMsg[i].addProperty("UnicastMulticast Mode",String.valueOf(eLbsMsg.getUnicastMulticastMode()));
			}
			
			// The batch, GIS type and auto-resubscribe flags are sent for any type, whenever they
			// are 0 or more.
			if(eLbsMsg.getmBatchRequest() > -1)
			{
				asmackMsg[i].addProperty("BatchReq", String.valueOf(eLbsMsg.getmBatchRequest()));
			}
			if(eLbsMsg.getGisType() > -1)
			{
				asmackMsg[i].addProperty("GISType", String.valueOf(eLbsMsg.getGisType()));
			}
			
			if(eLbsMsg.getAutoResub() > -1)
			{
				asmackMsg[i].addProperty("AutoResub", String.valueOf(eLbsMsg.getAutoResub()));
			}
			

			MyLog.i(TAG, "send asmack msg [" + i + "]:"
					+ xmppMessageToString(asmackMsg[i]));

		}

		return asmackMsg[0];
	}

	/**
	 * Builds the log line for a packet. The to, from, id and MsgText values pass through
	 * Utils.toSafeText, while the other properties are appended raw and only when present.
	 */
	static String xmppMessageToString(XmppMessage xmppMsg) {
		StringBuffer sb = new StringBuffer();
		sb.append("to=");
		sb.append(Utils.toSafeText(xmppMsg.getTo()));
		sb.append(",from=");
		sb.append(Utils.toSafeText(xmppMsg.getFrom()));
		sb.append(",id=");
		sb.append(Utils.toSafeText(xmppMsg.getPacketID()));
		sb.append(",type=");
		sb.append(xmppMsg.getType());

		Object property = xmppMsg.getProperty("MsgType");
		if (property != null) {
			sb.append(",MsgType=");
			sb.append(property);
		}

		property = xmppMsg.getProperty("MsgText");
		if (property != null) {
			sb.append(",MsgText=");
			sb.append(Utils.toSafeText(String.valueOf(property)));
		}

		property = xmppMsg
				.getProperty("PrivateInfo");
		if (property != null) {
			sb.append(",PrivateInfo=");
			sb.append(property);
		}

		property = xmppMsg
				.getProperty("ExtendInfo");
		if (property != null) {
			sb.append(",ExtendInfo=");
			sb.append(property);
		}

		property = xmppMsg.getProperty("AutoResub");
		if (property != null) {
			sb.append(",AutoResub=");
			sb.append(property);
		}
		property = xmppMsg.getProperty("BatchReq");
		if (property != null) {
			sb.append(",BatchReq=");
			sb.append(property);
		}
		property = xmppMsg.getProperty("GISType");
		if (property != null) {
			sb.append(",GISType=");
			sb.append(property);
		}

		return sb.toString();
	}

	@Override
	public int sendPacket(XmppMessage packet) {
		// Needs both a packet and an XmppManager; otherwise it logs and returns -1.
		if (packet != null && xmppManager != null) {
				
			MyLog.i(TAG, "sendMessage : connnectId = " + router.getConnectionId());
			// On failure, the connection id is reset and an asynchronous reconnect is started. The
			// packet is resent once, and only if the router already has a new connection id.
			boolean bSend = xmppManager.sendMessage(router.getConnectionId(), packet);
			if (!bSend) {
				MyLog.e(TAG, "sendMessage fail, reset xmpp connection id and try again");
				router.resetConnectionId();
				router.connectAsync();
				if (router.getConnectionId() != null) {
					xmppManager.sendMessage(router.getConnectionId(), packet);
				}
			}
				
			MyLog.i("SEND LBS", "messageXML: to=" + Utils.toSafeText(packet.getTo()) + ",from=" + 
					Utils.toSafeText(packet.getFrom()) + ",id=" + packet.getPacketID() + ",type=" + packet.getType() + ",msgType=" + packet.getProperty("MsgType"));
			return 0;
		}
		MyLog.e(TAG, "arg  err,message=nulll");
		return -1;
	}

	/**
	 * Binds the router, and the XmppManager it holds, onto the shared singleton. Every later
	 * getInstance() caller then uses them.
	 */
	public static IMessageSender getInstance(BtrancReceiveRouter router) {
		
		sender = BtrancMessageSender.getInstance();
		sender.setRouter(router);
		sender.setXmppManager(router.getXmppManager());
		return sender;
	}
	
	public void setRouter(ReceiveRouter router) {
		this.router = router;
	}
	
	public ReceiveRouter getRouter() {
		return router;
	}
}
