/*
 * Scans an XML reply for the first return_code element, also accepted as retrun_code, and returns
 * its integer value.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * UDCReturnCodeParser
 *
 */
public class UDCReturnCodeParser {

    private static final String TAG = "UDCReturnCodeParser";
    private final String xmlencode = "UTF-8";
    private final String returnCode = "return_code";
    private final String retrunCode = "retrun_code";

    private final String returnMsg = "return_message";

    /**
     * UDCReturnCodeParser
     */
    public UDCReturnCodeParser() {
	super();
    }

    /**
     * @param is
     *            the is
     * @return the int
     * @throws IOException
     *             the iO exception
     * @throws XmlPullParserException
     *             the xmlpull parser exception
     */
    public int parse(InputStream is) throws IOException,
	    XmlPullParserException {
	// For example, <return_code>200</return_code> gives 200. Non-numeric text gives 0 from this
	// initial value, and a document with neither tag gives -1.
	int code = 0;
	XmlPullParser parser = Xml.newPullParser();
	parser.setInput(is, xmlencode);
	int eventType = parser.getEventType();
	while (eventType != XmlPullParser.END_DOCUMENT) {
	    switch (eventType) {
	    case XmlPullParser.START_DOCUMENT:
		break;
	    case XmlPullParser.START_TAG:
		if (parser.getName().equals(returnCode)
			|| parser.getName().equals(retrunCode)) {
		    parser.next();
		    try {
			code = Integer.parseInt(parser.getText());
		    } catch (NumberFormatException e) {
			ECLog.e(TAG, " returnCode NumberFormatException:" +
			        e.toString());
		    }
		    // Returns at the first match, so later code tags and the rest of the document are
		    // never read.
		    return code;
		}
		break;
	    case XmlPullParser.END_TAG:

		break;
	    default:
		break;
	    }
	    eventType = parser.next();
	}
	return -1;
    }

}
