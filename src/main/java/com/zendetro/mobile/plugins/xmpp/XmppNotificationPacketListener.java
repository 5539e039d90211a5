/*
 * Reacts to incoming notification IQs. It copies the notification's fields into an
 * org.androidpn.client.SHOW_NOTIFICATION broadcast intent and sends that broadcast only when the
 * notification's username contains the manager's app name. Any notification with a non-empty id is
 * then acknowledged by sending an XmppAckIQ through the same XmppManager.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class XmppNotificationPacketListener implements PacketListener {

	private static final String LOGTAG = XmppNotificationPacketListener.class
			.getCanonicalName();

	/**
	 * Supplies the app name and context used for the broadcast, and sends the ack.
	 */
	private final XmppManager xmppManager;

	public XmppNotificationPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	public void processPacket(Packet packet) {
		Log.d(LOGTAG, "NotificationPacketListener.processPacket()...");
		Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

		if (packet instanceof XmppNotificationIQ) {
			XmppNotificationIQ notification = (XmppNotificationIQ) packet;
			// Only packets whose rebuilt child XML contains the androidpn:iq:notification
			// namespace are handled; other XmppNotificationIQ packets are dropped.
			if (notification.getChildElementXML_2()
					.contains("androidpn:iq:notification")) {
				String notificationId = notification.getId();
				String notificationApiKey = notification.getApiKey();
				String notificationTitle = notification.getTitle();
				String notificationMessage = notification.getMessage();
				String notificationUri = notification.getUri();
				String username = notification.getUsername();
				Integer messageType = notification.getMessageType();
				String fileName = notification.getFileName();
				Integer showOnStatus = notification.getShowOnStatus();
				String notificationSender = notification.getSender();
				Intent intent = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
				intent.putExtra("NOTIFICATION_ID", notificationId);
				intent.putExtra("SHOW_ON_STATUS", showOnStatus);
				intent.putExtra("NOTIFICATION_API_KEY",
						notificationApiKey);
				intent.putExtra("NOTIFICATION_SENDER", notificationSender);
				intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
				intent.putExtra("NOTIFICATION_MESSAGE",
						notificationMessage);
				intent.putExtra("NOTIFICATION_URI", notificationUri);
				intent.putExtra("NOTIFICATION_USERNAME", username);
				intent.putExtra("NOTIFICATIOM_TYPE", messageType);
				intent.putExtra("NOTIFICATION_FILENAME", fileName);
				// 取得APPName和用户名进行匹配，若都匹配，则广播收到，否则不处理
				String appName = this.xmppManager.getAppName();
				// This check filters by app: for example, app name "chat" matches username
				// "chat_u1". A null app name suppresses the broadcast, but the ack below is still
				// sent.
				if (null != appName && username.contains(appName)) {
					Context context = this.xmppManager.getContext();
					context.sendBroadcast(intent);
				}

				// 对ID不为空就发送回执
				if (null != notification.getId()
						&& !("".equals(notification.getId()))) {
					// The ack carries the same id as the notification and is sent whether or not
					// the broadcast went out.
					XmppAckIQ iq = new XmppAckIQ();
					iq.setId(notification.getId());
					Log.d(LOGTAG, iq.toXML());
					xmppManager.sendMessage(iq);
				}
			}
		}
	}

}
