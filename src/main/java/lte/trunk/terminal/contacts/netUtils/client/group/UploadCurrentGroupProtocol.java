/*
 * Reports to the group server which group and cluster the terminal is in, through a PUT whose XML
 * body carries the user DN, the current group DN and the current cluster DN. The base template
 * calls the hooks here to build the request. The group and cluster DNs are fixed at construction,
 * while the user DN is read each time the body is built. The reply is not parsed.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate;
import lte.trunk.terminal.contacts.service.ContactServiceManager;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * UploadCurrentGroupProtocol 
 * upload current group to indicate that the handset has went into this group. 
 */
public class UploadCurrentGroupProtocol extends UdcProtocolTemplate {
	private final String TAG = "UploadCurrentGroupProtocol";

	private static final String TAG_ROOT_REQUEST_GROUPLIST = "Request";
	private static final String TAG_REQUEST_USERDN = "UserDN";
	private static final String TAG_REQUEST_CURRENTGROUP = "CurrentGroup";
	private static final String TAG_REQUEST_CURRENTCLUSTER = "CurrentclusterDn";

	/**
	 * Both are required: buildRequestBody returns null when either is null.
	 */
	private final String currentGroup;
	private final String currentCluster;

	/**
	 * UploadCurrentGroupProtocol
	 * set dn for Cluster and Group, which will be put into HTTP Request
	 */
	public UploadCurrentGroupProtocol(String currentCluster, String currentGroup) {
		super();
		this.currentCluster = currentCluster;
		this.currentGroup = currentGroup;
	}

	@Override
	/*
	 *Get the URL of the group server request
	 */
	public String getHttpUrl() {
        String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
        if (null == serverUrl)
        {
            ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
            return null;
        }
        // "self-define" is appended with no separator, and a null base URL gives a null result.
        return serverUrl + "self-define";
    }

	/*
	 * (non-Javadoc)
	 * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHttpMethod()
	 * PUT
	 */
	@Override
	public String getHttpMethod() {
		return "PUT";
	}

	/*
	 * (non-Javadoc)
	 * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHeaderKeys()
	 * get sessionID as the Header
	 */
	@Override
	public String[] getHeaderKeys() {
        // Unlike the scanning request, the group-server cookie is sent under a header named
        // sessionId; keys and values pair by index.
        String[] headerKeys = {"sessionId"};
        return headerKeys;
	}

	/*
	 * (non-Javadoc)
	 * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#getHeaderValues()
	 */
	@Override
	public String[] getHeaderValues() {
        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        String[] headerValues = {cookie};
        return headerValues;
	}

	/*
	 * (non-Javadoc)
	 * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#buildRequestBody()
	 */
	@Override
	public byte[] buildRequestBody() {
		// The checks test only for null, so an empty group or cluster string is still written as
		// an empty element.
		if (currentCluster == null) {
			return null;
		}
		
		if (currentGroup == null) {
			return null;
		}
		
		// For user u, group g and cluster c the body is <Request>, CRLF, tab, <UserDN>u</UserDN>,
		// CRLF, tab, <CurrentGroup>g</CurrentGroup>, CRLF, tab,
		// <CurrentclusterDn>c</CurrentclusterDn>, CRLF, </Request>.
		XmlSerializer serializer = Xml.newSerializer();

		ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();

		try {
			
			serializer.setOutput(bodyOut, "utf-8");

			serializer.startDocument("utf-8", true);
			
			// \r\n
			serializer.text("\r\n");

			// <Request>
			serializer.startTag("", TAG_ROOT_REQUEST_GROUPLIST);

			// \r\n
			serializer.text("\r\n");
			// These CRLF and tab text nodes only add line breaks and indentation between elements.
			serializer.text("\t");
			
			// <UserDN>
			serializer.startTag("", TAG_REQUEST_USERDN);

			// The user DN is read after <Request> and <UserDN> are already open; returning null
			// here discards the half-written buffer, which finally still closes.
			String userDn = CommonUnit.getInstance().getUserDN();
			if (TextUtils.isEmpty(userDn)) {
				ECLog.e(TAG, "buildRequestBody: get UserDn is null, return");
				return null;
			}
			serializer.text(userDn);
			serializer.endTag("", TAG_REQUEST_USERDN);
			
			// \r\n
			serializer.text("\r\n");
			serializer.text("\t");

			// <CurrentGroup>
			serializer.startTag("", TAG_REQUEST_CURRENTGROUP);
			serializer.text(this.currentGroup);
			serializer.endTag("", TAG_REQUEST_CURRENTGROUP);

			// \r\n
			serializer.text("\r\n");
			serializer.text("\t");

			// <CurrentclusterDn>
			serializer.startTag("", TAG_REQUEST_CURRENTCLUSTER);
			serializer.text(this.currentCluster);
			serializer.endTag("", TAG_REQUEST_CURRENTCLUSTER);

			// \r\n
			serializer.text("\r\n");

			// </Request>
			serializer.endTag("", TAG_ROOT_REQUEST_GROUPLIST);

			serializer.endDocument();
			// Both DNs pass through IoUtils.getConfusedText before logging, as the scanning
			// request does for its DNs.
			ECLog.i(TAG, "buildRequestBody CurrentGroup : " + IoUtils.getConfusedText(currentGroup) 
					        + " , CurrentclusterDn : " + IoUtils.getConfusedText(currentCluster));
			// Taken before finally closes the buffer, so the returned bytes are complete.
			return bodyOut.toByteArray();
		} catch (IOException e) {
			ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
			return null;
		} finally {
			IoUtils.closeStream(bodyOut);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate#parser()
	 */
	@Override
	public int parser() throws IOException, XmlPullParserException {
		// Nothing is read from the reply; callers get 0 whatever the server sends.
		return 0;
	}
}
