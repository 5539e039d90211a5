/*
 * Builds the HTTP request that asks the group server to take the current user out of a dynamic
 * group. The URL comes from the configured group server, and the request is a POST carrying the
 * group-server cookie and a method-override header. The body is a small UTF-8 XML document. A
 * static message counter, shared by every instance, is advanced on each construction and written
 * into the body when it is built. No response is read, and parser reports 0.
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

/**
 * 动态组退出接口
 */
public class DynamicGroupQuitProtocol extends UdcProtocolTemplate {
    private final String TAG = "DynamicGroupLeaveProtocol";

    /**
     * Shared by all instances and seeded once per class load in the range 3000 to just under 3500.
     * For example, a random value of 0.25 gives 3125, and the first constructed request then uses
     * 3126.
     */
    private static int messageNumber = (int) (RandomUtils.getSecureRandomNextDouble() * 500.0 + 3000.0);

    /**
     * 动态组标识
     */
    private final String groupDN;

    public DynamicGroupQuitProtocol(final String groupDN) {
        this.groupDN = groupDN;
        // buildRequestBody reads this counter when it runs, not a copy taken here, so a body built
        // after another instance has been constructed carries that later number.
        messageNumber++;
        ECLog.i(TAG, "messageNumber is "
                + IoUtils.getConfusedText(String.valueOf(messageNumber)));
    }

    @Override
    public String getHttpUrl() {
        String serverUrl = AppServerInfo.getInstance().getGroupServer()
                .getHttpUrl();
        if (serverUrl != null) {
            // The path is appended with no separator, so the result is only well formed if the
            // configured base URL already ends with one.
            return serverUrl + "dynamicgroupAutoQuit";
        } else {
            ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
            return null;
        }
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public String[] getHeaderKeys() {
        String[] headerKeys = { "cookie",
                "X-HTTP-Method-Override" };
        return headerKeys;
    }

    @Override
    public String[] getHeaderValues() {
        // Values pair with getHeaderKeys by index: the cookie goes with "cookie" and "POST" with
        // the override header. The cookie is passed on as returned.
        String Cookie = ContactServiceManager.getDefaultManager()
                .getGroupServerCookie();
        String[] headerValues = { Cookie, "POST" };
        return headerValues;
    }

    @Override
    public byte[] buildRequestBody() {

        if (groupDN == null) {
            return null;
        }
        final XmlSerializer serializer = Xml.newSerializer();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            serializer.setOutput(byteArrayOutputStream,
                    "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag("", "NodeContent");
            serializer.startTag("", "MessageID");
            serializer.text(String.valueOf(messageNumber));
            serializer.endTag("", "MessageID");
            // The user DN is checked only after MessageID has been written. Returning null here
            // still runs the finally block, so the partly filled stream is closed.
            String ownerDN = CommonUnit.getInstance().getUserDN();
            if (TextUtils.isEmpty(ownerDN)) {
                ECLog.e(TAG, "buildRequestBody fail, ownerDN is null.");
                return null;
            }
            serializer.startTag("", "UserDN");
            serializer.text(ownerDN);
            serializer.endTag("", "UserDN");

            serializer.startTag("", "GroupDN");
            serializer.text(groupDN);
            serializer.endTag("", "GroupDN");

            serializer.endTag("", "NodeContent");
            serializer.endDocument();
            // The result is a standalone UTF-8 declaration followed by NodeContent, which holds
            // MessageID, UserDN and GroupDN in that order.
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
        } finally {
            IoUtils.closeStream(byteArrayOutputStream);
        }
        return null;
    }

    @Override
    public int parser() throws IOException, XmlPullParserException {
        return 0;
    }

}
