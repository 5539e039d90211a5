/*
 * Callback contract for receiving one message with its sender, title, body, uri and ids.
 */
package com.zendetro.mobile.plugins.xmpp;

public interface XmppMessageHandler {

	public void handleMessage(String sender, String title,
			String message, String uri, String id, String userid);

}
