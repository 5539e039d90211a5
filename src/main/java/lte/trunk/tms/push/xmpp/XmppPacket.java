/*
 * Replaceable holder for one Smack Stanza, passed to XmppListener.onReceive and to
 * ConnectionManager's send methods.
 */
package lte.trunk.tms.push.xmpp;

import org.jivesoftware.smack.packet.Stanza;

/**
* <功能：Xmpp消息报文封装>
*/
public class XmppPacket {
	
	private Stanza mPacket;
	
	public XmppPacket(Stanza packet){
		mPacket = packet;
	}
	
	public Stanza getPacket(){
		return mPacket;
	}
	
	public void setPacket(Stanza packet){
		mPacket = packet;
	}
}
