/*
 * Asks the group server for the current user's scanning-group settings and reads the reply into
 * fields. The base template drives the request through the hooks overridden here: URL, method,
 * headers and body. execute then runs parser() on the stored reply when the reply code is HTTP
 * 200. The results are read through the getters: the scanned group DNs, a timestamp, the scanning
 * switch and the current group.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate;
import lte.trunk.terminal.contacts.service.ContactServiceManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * ScanGroupDownloadProtocol
 *
 */
public class ScanGroupDownloadProtocol extends UdcProtocolTemplate {

    private final String TAG = "ScanGroupDownloadProtocol";
    private static final String XML_DOCUMENT_TAG = "Download";

    private static final String USER_DN = "UserDN";
    private static final String TIME_STAMP = "TimeStamp";
    private static final String GROUP_DN = "GroupDN";
    private static final String UE_SCANING_SWITCH = "UEScanningSwitch";
    private static final String CURRENT_GROUP = "CurrentGroup";

    /**
     * Cleared at the start of every parser() call, so it holds only the DNs from the latest reply.
     * The other result fields are not cleared and keep earlier values when a reply omits their
     * tags.
     */
    private ArrayList<String> mScanGroupList = new ArrayList<String>();
    private String mScanSwitch = null;
    private String mCurrentGroup = null;
    /**
     * Boxed so that it stays null until a TimeStamp tag with a numeric value is parsed.
     */
    Long mTimeStamp;

    public ArrayList<String> getScanGroupList() {
	return mScanGroupList;
    }

    public Long getTimeStamp() {
	return mTimeStamp;
    }

    /**
     * getScanGrpSwitch
     *
     * @return the scanning switch value returned by the server, or null if the
     * server did not return it in this request
     */
    public String getScanGrpSwitch() {
	return mScanSwitch;
    }
    
    /**
     * get current group info
     * @return String group dn
     */
    public String getCurrentGroup() {
    	// Null if no reply has carried a CurrentGroup tag, "" if the tag came empty, otherwise the
    	// group DN.
    	return mCurrentGroup;
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHttpUrl()
     */
    @Override
    public String getHttpUrl() {
        String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
        if (null == serverUrl)
        {
            ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
            return null;
        }
        // The path is appended with no separator, so a base of ".../grp/" yields
        // ".../grp/scaninggroup" and null propagates when no URL is known.
        return serverUrl + "scaninggroup";
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHttpMethod()
     */
    @Override
    public String getHttpMethod() {
	return "POST";
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHeaderKeys()
     */
    @Override
    public String[] getHeaderKeys() {
	// Keys pair with getHeaderValues by index: cookie gets the group-server cookie, and
	// X-HTTP-Method-Override gets "GET", so the POST carries a GET override.
	String[] headerKeys = { "cookie", "X-HTTP-Method-Override" };
	return headerKeys;
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHeaderValues()
     */
    @Override
    public String[] getHeaderValues() {
        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
	String[] headerValues = { cookie, "GET" };
	return headerValues;
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#buildRequestBody()
     */
    @Override
    public byte[] buildRequestBody() {
	// Produces <Download><UserDN>dn</UserDN></Download> after an XML declaration marked
	// standalone.
	XmlSerializer serializer = Xml.newSerializer();

	ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();

	try {
	    serializer.setOutput(bodyOut, "utf-8");
	    serializer.startDocument("utf-8", true);

	    // <Download>
	    serializer.startTag("", XML_DOCUMENT_TAG);

	    // <UserDN>
	    String userDN = CommonUnit.getInstance().getUserDN();
            // An empty or null user DN yields a null body; the finally block still closes the
            // buffer.
            if (TextUtils.isEmpty(userDN)) {
                ECLog.e(TAG, "buildRequestBody fail, userDN is null.");
                return null;
            }
	    serializer.startTag("", USER_DN);
	    serializer.text(userDN);
	    // </UserDN>
	    serializer.endTag("", USER_DN);

	    // </Download>
	    serializer.endTag("", XML_DOCUMENT_TAG);
	    serializer.endDocument();
	    // The byte array is taken before finally closes the stream, so the returned body is
	    // complete.
	    return bodyOut.toByteArray();
	} catch (IOException e) {
	    ECLog.e(TAG, "IOException:  " + Arrays.toString(e.getStackTrace()));
	    return null;
	} finally {
	    IoUtils.closeStream(bodyOut);
	}
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#execute(android.content.Context)
     */
    @Override
    public int execute(Context context) {
	// The base result is returned unchanged; parsing failures below are only logged.
	int resultCode = super.execute(context);
	int udcReturnCode = parseUdcReturnCode();
	ECLog.e(TAG, "execute, udcReturnCode : " + IoUtils.getConfusedText(String.valueOf(udcReturnCode)));
	// Parse xml if necessary
	if (udcReturnCode == HttpURLConnection.HTTP_OK) {
	    try {
		// Only a UDC return code equal to 200 leads to parsing the stored reply.
		parser();
	    } catch (IOException e) {
		ECLog.e(TAG, "execute, ioException caught = " + e.toString());
	    } catch (XmlPullParserException e) {
		ECLog.e(TAG, "execute, xmlPullParserException caught");
	    }
	}
	return resultCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#parser()
     */
    @Override
    public int parser() throws IOException, XmlPullParserException {
	// Cleared before the null-reply check, so a missing reply leaves an empty list and returns -1.
	mScanGroupList.clear();
	if (super.getHttpReply() == null) {
	    return -1;
	}
	// Reads the reply bytes the base class already stored; no network I/O happens here.
	InputStream in = new BufferedInputStream(new ByteArrayInputStream(super.getHttpReply()));
	XmlPullParser parser = Xml.newPullParser();
	parser.setInput(in, "utf-8");
	int eventType = parser.getEventType();

	while (eventType != XmlPullParser.END_DOCUMENT) {
	    switch (eventType) {
	    case XmlPullParser.START_DOCUMENT:
		break;
	    case XmlPullParser.START_TAG:
		if (parser.getName().equals(GROUP_DN)) {
		    parser.next();
		    String numberTmp = parser.getText();
		    // Empty DNs are skipped, so the list never holds "" or null.
		    if (!TextUtils.isEmpty(numberTmp)) {
			mScanGroupList.add(numberTmp);
		    }
		} else if (parser.getName().equals(TIME_STAMP)) {
		    parser.next();
		    try {
			// For example, "123456" becomes 123456L; a bad value is logged and the previous
			// timestamp is kept.
			mTimeStamp = Long.parseLong(parser.getText());
		    } catch (NumberFormatException e) {
		    	ECLog.e(TAG, "TIME_STAMP NumberFormatException:" + e.toString());
		    }
		}

		else if (parser.getName().equals(UE_SCANING_SWITCH)) {
		    parser.next();
		    String scan_switch = parser.getText();
		    if (!TextUtils.isEmpty(scan_switch)) {
			// An empty switch value is ignored, so the previous value, or null, stays.
			mScanSwitch = scan_switch;
			ECLog.i(TAG, "parser, mScanSwitch is " + mScanSwitch);
		    }
		} else if (parser.getName().equals(CURRENT_GROUP)) {
		    parser.next();
		    String currentGroup = parser.getText();
		    ECLog.i(TAG, "parser, the return data contains the CurrentGroup field");
		    if (!TextUtils.isEmpty(currentGroup)) {
		    	mCurrentGroup = currentGroup;
		    } else {
		    	// Unlike the switch, an empty CurrentGroup is stored as "", so callers can tell a
		    	// sent but empty group from null, which means the tag was never sent.
		    	mCurrentGroup = "";
		    }
		    ECLog.i(TAG, "parser, mCurrentGroup is " + IoUtils.getConfusedText(mCurrentGroup));
		}
		break;
	    case XmlPullParser.END_TAG:
		break;
	    default:
		break;
	    }
	    eventType = parser.next();
	}
	in.close();
	// The return value is 0 once the whole document is read, whether or not any tag was found.
	return 0;
    }
}
