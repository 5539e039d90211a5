/*
 * Builds the XML request that asks the group server to set up a dynamic group, and reads the
 * server's allocation reply. The constructor stores the group name and member DN list and advances
 * a class-wide message counter. buildRequestBody serializes those values together with the counter
 * and the current user's DN, while the URL, method and header methods describe the POST to send.
 * Once a reply is available through getHttpReply, parser fills groupDN, FailUserCause and a
 * DynamicGroupMembers holder, and the getters expose them.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.terminal.contacts.utils.RandomUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**用户申请创建动态组协议类
 */
public class DynamicGroupBuildProtocol extends UdcProtocolTemplate
{
    private final String TAG = "DynamicGroupBuildProtocol";
    /**
     * Shared by all instances and raised in each constructor, so successive requests carry
     * increasing MessageID values from a random base. For example, a random value of 0.25 gives a
     * base of 125, and the first instance sends 126. This counter has no offset, unlike the modify
     * (1000) and delete (2000) counters.
     */
    private static int messageNumber = (int) (RandomUtils.getSecureRandomNextDouble() * 500);
    
    /**
     * A request input that parser also overwrites when the reply carries a GroupName tag.
     */
    private String groupName;
    /**
     * Member DNs to add. Null leaves the AddUserDNList element out entirely, while an empty list
     * sends an empty element.
     */
    private ArrayList<String> userDNList;
    
//    接收数据
    private String groupDN;
    /**
     * Text of the reply's FailUserCause element; it stays null until parser meets that tag.
     */
    private String FailUserCause;
    /**
     * Created when parser meets GroupAllocationResult. It stays null if the reply lacks that tag,
     * and member tags are then skipped.
     */
    private DynamicGroupMembers dynamicGroupMembers;
    
    /**
     * The list is kept by reference, so changes the caller makes to it before buildRequestBody
     * show up in the body.
     */
    public DynamicGroupBuildProtocol(String name, ArrayList<String> userdns) {
        userDNList = userdns;
        groupName = name;
        // The body reads the shared counter when it is built, so it carries the value left by the
        // most recently constructed instance of this class.
        messageNumber++;
        ECLog.i(TAG, "messageNumber is " + IoUtils.getConfusedText(String.valueOf(messageNumber)));
    }
    
    public String getFailUserCause() {
        return this.FailUserCause;
    }
    
    /**
     * The server-assigned DN read by parser; it is null before parsing or when the reply has no
     * GroupDN.
     */
    public String getGroupDN() {
        return groupDN;
    }
    
    public String getGroupName() {
        return groupName;
    }
    
    public DynamicGroupMembers getDynamicGroupMembers() {
        return dynamicGroupMembers;
    }
    
    @Override
    public String getHttpUrl()
    {
        // The path is appended with no separator added, so any trailing slash must come from the
        // base URL. A null base yields null instead of a malformed URL.
        String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
        if (null == serverUrl)
        {
            ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
            return null;
        }
        return serverUrl + "dynamicgroupsetup";
    }
    
    @Override
    public String getHttpMethod()
    {
        return "POST";
    }
    
    @Override
    public String[] getHeaderKeys()
    {
        // Paired by index with getHeaderValues: key 0 takes the cookie and key 1 the method
        // override, so both arrays must keep the same order and length.
        String[] headerKeys = new String[2];
        headerKeys[0] = "cookie";
        headerKeys[1] = "X-HTTP-Method-Override";
        return headerKeys;
    }
    
    @Override
    public String[] getHeaderValues()
    {
    	// The cookie is fetched on each call rather than cached, so each request uses the
    	// manager's current value.
    	String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        
    	String[] headerValues = new String[2];
    	headerValues[0] = cookie;
        // The override value repeats POST, matching getHttpMethod.
        headerValues[1] = "POST";
        return headerValues;
    }
    
    @Override
    public byte[] buildRequestBody()
    {
        // Writes a standalone UTF-8 document whose NodeContent root holds MessageID, the owner's
        // UserDN, GroupName and, when a list is given, AddUserDNList with one UserDN per member.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            xmlSerializer.setOutput(out, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
    
            xmlSerializer.startTag("", "NodeContent");
            
            xmlSerializer.startTag("", "MessageID");
            xmlSerializer.text(String.valueOf(messageNumber));
            xmlSerializer.endTag("", "MessageID");
            
            // The owner check runs after MessageID is already written. Returning null here
            // discards that partial output, and the finally block still closes the stream.
            String ownerDN = CommonUnit.getInstance().getUserDN();
            if (TextUtils.isEmpty(ownerDN))
            {
                ECLog.e(TAG, "buildRequestBody fail, ownerDN is null.");
                return null;
            }
            xmlSerializer.startTag("", "UserDN");
            xmlSerializer.text(ownerDN);
            xmlSerializer.endTag("", "UserDN");
            
            xmlSerializer.startTag("", "GroupName");
            xmlSerializer.text(groupName);
            xmlSerializer.endTag("", "GroupName");
    
            if (userDNList != null){
                String string = null;
                int i = 0;
                int size = 0;
                // This pass only logs each member DN; the loop below walks the list again by index
                // to serialize it.
                for (Iterator<String> iterator = userDNList.iterator(); iterator.hasNext(); ) {
                    string = iterator.next();
                    ECLog.i(TAG, "buildRequestBody, string is " + IoUtils.getConfusedText(string));
                }
    
                xmlSerializer.startTag("", "AddUserDNList");
                for (i = 0, size = userDNList.size(); i < size; i++) {
                    xmlSerializer.startTag("", "UserDN");
                    xmlSerializer.text(userDNList.get(i));
                    xmlSerializer.endTag("", "UserDN");
                }
                xmlSerializer.endTag("", "AddUserDNList");
            }
            
            xmlSerializer.endTag("", "NodeContent");
            xmlSerializer.endDocument();
            
            // The bytes are copied out before the finally block closes the stream.
            return out.toByteArray();
        } catch (IOException e) {
            ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
            return null;
        } finally {
            IoUtils.closeStream(out);
        }
    }
    
    @Override
    public int parser()
        throws IOException, XmlPullParserException
    {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayInputStream reader = null;
        XmlPullParser parser = null;
        int eventType = 0;
        DynamicGroupMembers.DynamicGroupMemberInfo dynamicGroupMemberInfo = null;
        //判断请求响应
        if (null == super.getHttpReply()) {
            // Returns -1 when there is no reply, and 0 once the reply has been walked to its end.
            // Parse and I/O errors propagate as exceptions.
            return -1;
        }
        
        reader = new ByteArrayInputStream(super.getHttpReply());
        bufferedInputStream = new BufferedInputStream (reader);
        
        // Each START_TAG branch that needs text calls next() itself and reads that following
        // event. The loop's own next() at the bottom then steps past it.
        parser = Xml.newPullParser();
        parser.setInput(bufferedInputStream, "utf-8");
        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                default:
                    break;
                case XmlPullParser.START_TAG:
                    // Each result root creates a fresh holder, so a second GroupAllocationResult
                    // would replace the members collected so far.
                    if (parser.getName().equals("GroupAllocationResult")) {
                        dynamicGroupMembers = new DynamicGroupMembers();
                    } else if (parser.getName().equals("MessageID")) {
                        // MessageID is not used
                    } else if (parser.getName().equals("GroupName")) {
                        eventType = parser.next();
                        groupName = parser.getText();
                    } else if (parser.getName().equals("GroupDN")) {
                        eventType = parser.next();
                        groupDN = parser.getText();
                        // groupDN is kept even when no holder exists. It is copied into the holder
                        // only if the result root tag came first.
                        if (dynamicGroupMembers != null) {
                            dynamicGroupMembers.setGroupDN(groupDN);
                        }
                    } else if (parser.getName().equals("UserInfo")) {
                        eventType = parser.next();
                        // A member record is started only inside a result holder; otherwise the
                        // UserDN and UserName text that follows is dropped.
                        dynamicGroupMemberInfo = (dynamicGroupMembers != null) 
                                                            ? dynamicGroupMembers.new DynamicGroupMemberInfo()
                                                            : null;
                    } else if (parser.getName().equals("UserDN")) {
                        eventType = parser.next();
                        // Outside a UserInfo the record is null, so the reply's other UserDN text
                        // is ignored here.
                        if (dynamicGroupMemberInfo != null) {
                            dynamicGroupMemberInfo.setUserDN(parser.getText());
                        }
                    } else if (parser.getName().equals("UserName")) {
                        eventType = parser.next();
                        if (dynamicGroupMemberInfo != null) {
                            dynamicGroupMemberInfo.setUserName(parser.getText());
                        }
                    } else if (parser.getName().equals("FailUserCause")) {
                        eventType = parser.next();
                        FailUserCause = parser.getText();
                    }
                    break;
                    
                case XmlPullParser.END_TAG:
                    // Closing UserInfo appends the record and clears the slot, so each UserInfo
                    // yields one list entry, in reply order.
                    if (parser.getName().equals("UserInfo")) {
                        if (dynamicGroupMembers != null) {
                            dynamicGroupMembers.getMemberInfoList().add(dynamicGroupMemberInfo);
                            dynamicGroupMemberInfo = null;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        
        // Closing the buffered wrapper also closes the byte array stream beneath it.
        bufferedInputStream.close();
        return 0;
    }
}
