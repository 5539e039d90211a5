/*
 * Turns SMS, MMS, ack and location messages into XMPP packets and sends them over the connection
 * held by the XmppConnectionManager. Each send first asks the manager whether a connection is
 * needed and, if so, starts an asynchronous connect. It then checks the static connection status,
 * and a status of 0 stops the send. Conversion picks a converter by the mode given at
 * construction. It addresses the packet to the IP that XmppMsgDataCenterAgent.getHostIp resolves
 * from the connection's from address, which can block for up to three seconds. sendVersion queries
 * the server with a version IQ and posts itself again on the Handler every three seconds until a
 * reply arrives.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import lte.trunk.eccom.service.message.IMessageSender;
import lte.trunk.eccom.service.message.MessageSendException;
import lte.trunk.eccom.service.message.SendResult;
import lte.trunk.eccom.service.message.util.XmppMessageConverter;
import lte.trunk.eccom.service.message.util.XmppMessageConverterFactory;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppIQ;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

public class XmppMessageSenderImpl implements IMessageSender<XmppPacket> {
	
	private static final String TAG= "XmppMessageSenderImpl";
	private XmppConnectionManager connectionManager;
	
	private Context mContext;
	private Handler handler;
	/**
	 * Selects the converter from XmppMessageConverterFactory; a mode it does not know makes
	 * convert and convertGis return null.
	 */
	private int mode;

	public XmppMessageSenderImpl(Context context, XmppConnectionManager xmppConnectionManager, int mode) {
		this.mContext = context;
		this.connectionManager = xmppConnectionManager;
		// new Handler() binds to the Looper of the thread that runs the constructor, so the
		// sendVersion retries run on that thread.
		this.handler = new Handler();
		this.mode = mode;
	}
	
	@Override
	public SendResult sendSms(ESmsMsg inputMsg) {
		// The connect is only started, not awaited, so the status check below may still see the
		// old state; unlike sendGis, the send goes on whenever that state is not 0.
		if (connectionManager.needConnect()) {
			connectionManager.connectAsync();
			MyLog.i(TAG, "Send sms  xmpp not connected , need to connect");
		} 
		int state = XmppConnectionManager.getXmppConnectStatus();
		// 0: xmpp link unavailable
		if (state==0) {
			MyLog.i(TAG, "Send sms  xmpp XMPP_LINK_UNAVAILABLE , return fail");
			return new SendResult<>(false , new MessageSendException(1));
		}
		
		XmppPacket msgToSend = convert(inputMsg);
		if (msgToSend == null) {
			return new SendResult<>(false , new MessageSendException(3));
		}
		// Only these message types are recorded in the connection manager, keyed by the message
		// timestamp, before sending; other types are sent without being recorded.
		if("0004".equals(inputMsg.getMsgType()) || "0001".equals(inputMsg.getMsgType()) || "0101".equals(inputMsg.getMsgType()) || "0104".equals(inputMsg.getMsgType())|| "0003".equals(inputMsg.getMsgType()) || "0X18".equals(inputMsg.getMsgType())){
			connectionManager.putSentMsg(inputMsg.getTimestamp() , msgToSend);
		}
		SendResult sendSucess = sendMessage(msgToSend);
		return sendSucess;
	}
	
	@Override
	public SendResult sendMessage(XmppPacket msgToSend) {
		//消息不为空
		if (msgToSend != null) {
			// The result comes straight from XmppManager; a false return becomes failure code 2,
			// and a null packet becomes failure code 4 below.
			boolean sendSucess = connectionManager.getXmppManager().sendMessage(XmppConnectionManager.getXmppConnectionId() , msgToSend);
			// Only XmppMessage packets are logged; IQ and other packets are sent without a log
			// line.
			if(msgToSend instanceof XmppMessage) {
				XmppMessage msg = (XmppMessage)msgToSend;
				String str = "msgToSend is to=" + Utils.toSafeText(msgToSend.getTo()) 
						+",from="+ Utils.toSafeText(msgToSend.getFrom()) 
						+",id=" + msgToSend.getPacketID()
						+",type=" +msg.getType() 
						+",body=" +Utils.toSafeText(msg.getBody())
						+",msgType=" +msg.getProperty("MsgType");
				MyLog.i(TAG, str);
			}
			
			if (sendSucess) {
				return new SendResult<XmppPacket>(sendSucess);
			} else {
				return new SendResult<>(sendSucess , new MessageSendException(2));
			}
		} else{
			return new SendResult<>(false , new MessageSendException(4));
		}
	}

	@Override
	public SendResult sendMms(ESmsMsg inputMsg) {
		// MMS takes the same checks and conversion path as SMS.
		return sendSms(inputMsg);
	}

	@Override
	public void sendAck(ESmsMsg inputMsg) {
		// sendAck returns nothing, so an unavailable link or a failed conversion drops the ack
		// with at most a log line.
		if (connectionManager.needConnect()) {
			connectionManager.connectAsync();
			MyLog.i(TAG, "Send ack xmpp not connected , need to connect");
		} 
		int state = XmppConnectionManager.getXmppConnectStatus();
		if (state==0) {
			MyLog.i(TAG, "Send sms  xmpp XMPP_LINK_UNAVAILABLE , return fail");
		} else {
			XmppPacket ackmsg = convert(inputMsg);
			if(ackmsg != null){
				connectionManager.getXmppManager().sendMessage(XmppConnectionManager.getXmppConnectionId() , ackmsg);
			}
		}
	}
	
	@Override
	public SendResult sendGis(ELbsMsg inputLbsMsg) {
		// Unlike sendSms, a needed reconnect fails the location send at once with code 1 instead
		// of going on to the status check.
		if(connectionManager.needConnect()) {
			connectionManager.connectAsync();
			MyLog.i(TAG, "Send sms  xmpp not connected , need to connect");
			return new SendResult<>(false , new MessageSendException(1));
		}
		int state = XmppConnectionManager.getXmppConnectStatus();
		if(state==0) {
			MyLog.i(TAG, "Send sms  xmpp XMPP_LINK_UNAVAILABLE , return fail");
			return new SendResult<>(false , new MessageSendException(1));
		}
		
		
		XmppPacket msgToSend = convertGis(inputLbsMsg);
		if(msgToSend == null) {
			return new SendResult<>(false , new MessageSendException(3));
		}
		SendResult sendSucess = sendMessage(msgToSend);
		return sendSucess;
	}

	
	@Override
	public void prepareToSend(XmppPacket msg) {
		
	}

	@Override
	public XmppPacket convert(ESmsMsg eSmsMsg) { 
		// The destination is derived from the connection's from address and resolved to an IP by
		// getHostIp, which can block the caller for up to three seconds.
		String host = connectionManager.getXmppManager().getFrom(XmppConnectionManager.getXmppConnectionId());
		XmppMessage packet = null;
		XmppMessageConverter xmppMessageConverter = XmppMessageConverterFactory.getXmppMessageConvertor(mode);
		if(xmppMessageConverter == null){
			MyLog.e(TAG, " mode illegal, mode is " + mode);
			return packet;
		}
		// Receipt and ack types use their own converter methods; every other type goes through
		// toSmackMessage.
		if("0013".equals(eSmsMsg.getMsgType())) {
			MyLog.i(TAG, "send receipt xmpp message");
			connectionManager.getXmppDca();
			packet = xmppMessageConverter.getReciptMessage(eSmsMsg, XmppMsgDataCenterAgent.getHostIp(host));
		} else if("0010".equals(eSmsMsg.getMsgType())) {
			MyLog.i(TAG, "send ack xmpp message");
			connectionManager.getXmppDca();
			packet = xmppMessageConverter.convertAckToXmppPacket(eSmsMsg, XmppMsgDataCenterAgent.getHostIp(host));
		} else {
			connectionManager.getXmppDca();
			packet = xmppMessageConverter.toSmackMessage(eSmsMsg, XmppMsgDataCenterAgent.getHostIp(host));
		}
		return packet;
	}
	
	public XmppPacket convertGis(ELbsMsg eLbsMsg) {
		String host = connectionManager.getXmppManager().getFrom(XmppConnectionManager.getXmppConnectionId());
		XmppMessage packet = null;
		XmppMessageConverter xmppMessageConverter = XmppMessageConverterFactory.getXmppMessageConvertor(mode);
		if(xmppMessageConverter == null){
			MyLog.e(TAG, " mode illegal, mode is " + mode);
			return packet;
		}
		// Only this one location type is converted; any other type yields null, which sendGis
		// reports as code 3.
		if("0015".equals(eLbsMsg.getMsgType())) {
			connectionManager.getXmppDca();
			packet = xmppMessageConverter.converToGisPacket(eLbsMsg , XmppMsgDataCenterAgent.getHostIp(host));
		}
		return packet;
	}

	private static final String SUPPORT_CAPABLILITIES = "SupportCellID";
	
	@Override
	public void sendVersion() {
		MyLog.i(TAG, "start querySdsVersion ");
		int state = XmppConnectionManager.getXmppConnectStatus();
		if (state==0) {
			MyLog.e(TAG, "xmppState=" + XmppConnectionManager.getXmppConnectStatus());
			return;
		}
		
		String os = "Android" + Build.VERSION.RELEASE + ",product:" + Build.MODEL + ",frameworkSDKVersion:" + Build.VERSION.SDK;
		XmppManager xmppManager = connectionManager.getXmppManager();
		String host = xmppManager.getFrom(XmppConnectionManager.getXmppConnectionId());
		String to = null ;
		// With no from address the IQ goes out with a null to.
		if (host != null) {
			to = XmppMsgDataCenterAgent.getHostIp(host);
		}
		VersionPacketPro version = new VersionPacketPro("UE", VersionUtil.getTAppShortVersion(), os, SUPPORT_CAPABLILITIES);
		version.setType(XmppIQ.Type.GET);
		version.setTo(to);
		XmppPacket returnVersion = xmppManager.sendIQMessage(XmppConnectionManager.getXmppConnectionId() , version);
		// A null reply schedules another full attempt in 3000 ms; retries stop once a reply
		// arrives or once the status check at the top sees 0.
		if(returnVersion == null) {
			MyLog.e(TAG, "returnVersion=null, need requery eapp Version.");
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sendVersion();
						
					}
				}, 3000);
			} else {
				MyLog.e(TAG, "need requery eapp Version, but handler=null");
			}
		}
	}

}
