/*
 * Unchecked exception for input in an unexpected format. Each of its four constructors passes the
 * message and cause straight to RuntimeException, so callers need not declare it.
 */
package com.zendetro.mobile.plugins.xmpp;

public class XmppInvalidFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XmppInvalidFormatException() {
        super();
    }

    public XmppInvalidFormatException(String detailMessage) {
        super(detailMessage);
    }

    public XmppInvalidFormatException(Throwable throwable) {
        super(throwable);
    }

    public XmppInvalidFormatException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
