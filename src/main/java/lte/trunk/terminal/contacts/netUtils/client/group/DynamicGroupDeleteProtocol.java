/*
 * Sends a request to remove one dynamic group, identified by its DN, from the group server. The
 * constructor stores the DN and advances a class-wide message counter. buildRequestBody wraps the
 * counter, the current user's DN and the group DN in a NodeContent XML document, and the URL and
 * header methods describe a POST carrying the session cookie. parser reads nothing from the reply
 * and reports 0.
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
import lte.trunk.terminal.contacts.utils.RandomUtils;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**用户申请删除动态组协议类
 */
public class DynamicGroupDeleteProtocol extends UdcProtocolTemplate {
	private final String TAG = "DynamicGroupDeleteProtocol";
    /**
     * A shared counter offset by 2000, above the modify counter's 1000 offset. A random value of
     * 0.25 starts it at 2125, so the first instance sends 2126.
     */
    private static int messageNumber = (int) (RandomUtils.getSecureRandomNextDouble() * 500 + 2000);
    /**
     * Final, so an instance always targets the group given at construction.
     */
    private final String groupDN;

    public DynamicGroupDeleteProtocol(String groupDNvalue) {
        groupDN = groupDNvalue;
        messageNumber++;
        // Each new instance advances the counter, and a body built later reads the value current
        // at that time.
        ECLog.i(TAG, "messageNumber is " + IoUtils.getConfusedText(String.valueOf(messageNumber)));
    }
    

    @Override
    public String getHttpUrl() {
    	String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
		if (null == serverUrl) {
			ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
			return null;
		}
		// Uses the same base URL as the build and modify protocols, with the delete path appended
		// and no separator added.
		return serverUrl + "dynamicgroupdel";
    }

    @Override
    public String getHttpMethod() {
    	
        return "POST";
    }

    @Override
    public String[] getHeaderKeys() {
        // Paired by index with getHeaderValues: the cookie goes under key 0 and the POST override
        // under key 1.
        String[] headerKeys = new String[2];
        headerKeys[0] = "cookie";
        headerKeys[1] = "X-HTTP-Method-Override";
        return headerKeys;
    }
    
    @Override
    public String[] getHeaderValues() {
        
    	String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        
    	String[] headerValues = new String[2];
    	headerValues[0] = cookie;
        headerValues[1] = "POST";
        return headerValues;
    }

    @Override
    public byte[] buildRequestBody() {
    	// Without a group DN, null is returned before any serialization starts.
    	if (groupDN == null)
    	{
    		return null;
    	}
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	
    	try
        {
            xmlSerializer.setOutput(out, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
    
            xmlSerializer.startTag("", "NodeContent");
            
            xmlSerializer.startTag("", "MessageID");
            xmlSerializer.text(String.valueOf(messageNumber));
            xmlSerializer.endTag("", "MessageID");
            
            
            // An empty owner DN aborts the body after MessageID is already written. The partial
            // bytes are discarded and the finally block still closes the stream.
            String ownerDN = CommonUnit.getInstance().getUserDN();
            if (TextUtils.isEmpty(ownerDN))
            {
                ECLog.e(TAG, "buildRequestBody fail, ownerDN is null.");
                return null;
            }
            xmlSerializer.startTag("", "UserDN");
            xmlSerializer.text(ownerDN);
            xmlSerializer.endTag("", "UserDN");
            
            
            // GroupDN is the only group-specific element; no name or member list is sent.
            xmlSerializer.startTag("", "GroupDN");
            xmlSerializer.text(groupDN);
            xmlSerializer.endTag("", "GroupDN");

            xmlSerializer.endTag("", "NodeContent");
            xmlSerializer.endDocument();

            return out.toByteArray();
        } catch (IOException localIOException) {
            ECLog.e(TAG, "Error  " + Arrays.toString(localIOException.getStackTrace()));
            return null;
        } finally {
            IoUtils.closeStream(out);
        }
    }

    @Override
    public int parser() throws IOException, XmlPullParserException {
        // The reply is never read, and 0 is returned even when no reply exists, so no server
        // result is recorded on this object.
        return 0;
    }
}
