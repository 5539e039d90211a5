/*
 * Single entry point for sending an ELbsMsg: it asks MessageSenderFactory for the sender that
 * matches a network mode and passes the message on. It returns -1 for a null message or an unknown
 * mode, and otherwise the sender's own result.
 */
package lte.trunk.tapp.lbs.gismessage.sender;

import android.content.Intent;

import lte.trunk.tapp.sdk.lbs.ELbsMsg;

public class MessageSendRouter {
	private static MessageSendRouter messageSendRouter = null;
	
	int netMode;
	private MessageSendRouter() {
	}
	
	public static MessageSendRouter getInstance() {
		if (messageSendRouter == null) {
			messageSendRouter = new MessageSendRouter();
		}
		return messageSendRouter;
	}

	/**
	 * 通过网络模式作为发送工厂的参数，获取消息发送实例，可能是Sip,也可能是xmpp等。
	 */
	public int sendMessage(ELbsMsg eLbsMsg, Intent inPendingIntent,int netMode) {
		if (eLbsMsg == null) {
			return -1;
		}

		IMessageSender messageSender = MessageSenderFactory.getMessageSender(netMode);
		if (messageSender != null) {
			return messageSender.sendMessage(eLbsMsg, inPendingIntent);
		}
		return -1;
	}

}
