/*
 * Acknowledgement IQ that carries the id of a received notification, written as an ack element in
 * the jabber:iq:ack namespace.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;

public class XmppAckIQ extends IQ {
	private static final String LOG_TAG = XmppAckIQ.class
			.getCanonicalName();

	private String id;
	
	/**
	 * Builds the ack XML by hand and logs it; for example, id "42" gives <ack
	 * xmlns="jabber:iq:ack"><id>42</id></ack> followed by a space, and a null id gives an ack
	 * element with no id child.
	 */
	public String getChildElementXML_2() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append("ack").append(" xmlns=\"").append("jabber:iq:ack").append("\">");
        if (id != null) {
        	buf.append("<id>").append(id).append("</id>");
        }
        buf.append("</").append("ack").append("> ");
        String ack = buf.toString();
        Log.d(LOG_TAG, ack);
        return ack;
    }

	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}



	/* (non-Javadoc)
	 * @see org.jivesoftware.smack.packet.IQ#getIQChildElementBuilder(org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder)
	 */
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		throw new AbstractMethodError();
	}
}
