/*
 * Builds one of three change requests for an existing dynamic group (rename, add members or remove
 * members) and reads the server's modification reply. The constructor stores the group DN, the new
 * name and the two DN lists, and advances a class-wide message counter. buildRequestBody picks
 * exactly one request kind from which inputs are non-null, and the URL and header methods describe
 * a POST carrying the session cookie. parser then reads the reply from getHttpReply into groupDN,
 * groupName, FailUserCause and a DynamicGroupMembers holder, replacing the request values in the
 * fields of the same name.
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

/**用户申请修改动态组协议类
*       包含修改动态组名称，添加动态组成员和删除动态组成员协议
*/
public class DynamicGroupModifyProtocol extends UdcProtocolTemplate {
	private final String TAG = "DynamicGroupModifyProtocol";
    /**
     * A shared counter offset by 1000. A random value of 0.25 sets it to 1125, so the first
     * instance sends 1126.
     */
    private static int messageNumber = (int) (RandomUtils.getSecureRandomNextDouble() * 500 + 1000);
    /**
     * Required by every body kind. parser replaces it with the reply's GroupDN when that tag
     * appears.
     */
    private String groupDN;
    /**
     * When non-null, it selects the rename body, and both lists are then ignored.
     */
    private String groupName;
    /**
     * Used only when groupName is null, and checked before delUserDNList.
     */
    private ArrayList<String> addUserDNList;
    /**
     * Used only when both groupName and addUserDNList are null.
     */
    private ArrayList<String> delUserDNList;
    
    //接收数据
    private String FailUserCause;
    /**
     * Created at GroupModificationResult. It stays null if the reply lacks that tag, and member
     * records are then dropped.
     */
    private DynamicGroupMembers dynamicGroupMembers;
    
    /**构造函数
    */
    public DynamicGroupModifyProtocol(String groupDNvalue, String name, 
    		ArrayList<String> adduserdns, ArrayList<String> deluserdns) {
        // The lists are kept by reference, so edits made to them before buildRequestBody change
        // the body that is sent.
        groupDN = groupDNvalue;
        groupName = name;
        addUserDNList = adduserdns;
        delUserDNList = deluserdns;
        // The body reads the shared counter when it is built, so it carries the value left by the
        // most recently constructed instance of this class.
        messageNumber++;
        ECLog.i(TAG, "messageNumber is " + IoUtils.getConfusedText(String.valueOf(messageNumber)));
    }
    
    public String getFailUserCause() {
        return this.FailUserCause;
    }
    
    public String getGroupDN() {
        // Holds the request DN until parser overwrites it with the reply's value.
        return this.groupDN;
    }
    
    public String getGroupName() {
        // After parsing, this returns the reply's GroupName if the reply had one, otherwise the
        // name given at construction.
        return this.groupName;
    }
    
    public DynamicGroupMembers getDynamicGroupMembers() {
        return this.dynamicGroupMembers;
    }

    @Override
    public String getHttpUrl() {
    	// A null base URL yields null; otherwise the modify path is appended with no separator
    	// added.
    	String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
		if (null == serverUrl) {
			ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
			return null;
		}
		return serverUrl + "dynamicgroupmodify";
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public String[] getHeaderKeys() {
        // Paired by index with getHeaderValues, so both arrays must keep the same order and
        // length.
        String[] headerKeys = new String[2];
        headerKeys[0] = "cookie";
        headerKeys[1] = "X-HTTP-Method-Override";
        return headerKeys;
    }
    
    @Override
    public String[] getHeaderValues() {
        
    	// The cookie is fetched from the service manager on each call, not cached.
    	String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        
    	String[] headerValues = new String[2];
    	headerValues[0] = cookie;
        headerValues[1] = "POST";
        return headerValues;
    }

    @Override
    public byte[] buildRequestBody() {
        // Every request kind needs the group DN, so without it nothing is serialized.
        if (groupDN == null) {
            return null;
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
    	
        // Priority is rename, then add, then delete. For example, an instance built with the name
        // A, an add list of two DNs and a delete list sends only the rename body, and neither list
        // is included.
        if (groupName != null) { //修改组名称
            try {
                xmlSerializer.setOutput(out, "utf-8");
                xmlSerializer.startDocument("utf-8", true);
        
                xmlSerializer.startTag("", "NodeContent");
                
                xmlSerializer.startTag("", "MessageID");
                xmlSerializer.text(String.valueOf(messageNumber));
                xmlSerializer.endTag("", "MessageID");
                
                // The owner DN is checked after MessageID is already written. An empty value
                // abandons the body, and the finally block still closes the stream.
                String ownerDN = CommonUnit.getInstance().getUserDN();
                if (TextUtils.isEmpty(ownerDN))
                {
                    ECLog.e(TAG, "buildRequestBody fail, ownerDN is null.");
                    return null;
                }
                xmlSerializer.startTag("", "UserDN");
                xmlSerializer.text(ownerDN);
                xmlSerializer.endTag("", "UserDN");

                xmlSerializer.startTag("", "GroupDN");
                xmlSerializer.text(groupDN);
                xmlSerializer.endTag("", "GroupDN");
                
                // The rename body ends after GroupName; it carries no member list.
                xmlSerializer.startTag("", "GroupName");
                xmlSerializer.text(groupName);
                xmlSerializer.endTag("", "GroupName");

                xmlSerializer.endTag("", "NodeContent");
                xmlSerializer.endDocument();

                return out.toByteArray();
            } catch (Exception exception) {//IOException check:ignore
                ECLog.e(TAG, "Error  " + Arrays.toString(exception.getStackTrace()));
                return null;
            } finally {
                IoUtils.closeStream(out);
            }
        } else if (addUserDNList != null) { //添加组成员
            try {
                xmlSerializer.setOutput(out, "utf-8");
                xmlSerializer.startDocument("utf-8", true);

                xmlSerializer.startTag("", "NodeContent");

                xmlSerializer.startTag("", "MessageID");
                xmlSerializer.text(String.valueOf(messageNumber));
                xmlSerializer.endTag("", "MessageID");

                // Every branch repeats the same MessageID and owner check, because each builds a
                // complete document on its own.
                String ownerDN = CommonUnit.getInstance().getUserDN();
                if (TextUtils.isEmpty(ownerDN)) {
                    ECLog.e(TAG, "buildRequestBody fail, ownerDN is null.");
                    return null;
                }  
                xmlSerializer.startTag("", "UserDN");
                xmlSerializer.text(ownerDN);
                xmlSerializer.endTag("", "UserDN");

                xmlSerializer.startTag("", "GroupDN");
                xmlSerializer.text(groupDN);
                xmlSerializer.endTag("", "GroupDN");

                // Writes one UserDN per entry, in list order, logging each DN as it goes. An empty
                // list still sends an empty AddUserDNList element.
                xmlSerializer.startTag("", "AddUserDNList");
                for (int i = 0; i < addUserDNList.size(); i++) {
                    xmlSerializer.startTag("", "UserDN");
                    xmlSerializer.text(addUserDNList.get(i));
                    ECLog.i(TAG, "addUserDN is " + IoUtils.getConfusedText(addUserDNList.get(i)));
                    xmlSerializer.endTag("", "UserDN");
                }
                xmlSerializer.endTag("", "AddUserDNList");
                
                xmlSerializer.endTag("", "NodeContent");
                xmlSerializer.endDocument();

                return out.toByteArray();
            } catch (IOException localIOException) {
                ECLog.e(TAG, "Error  " + Arrays.toString(localIOException.getStackTrace()));
                return null;
            } finally {
                IoUtils.closeStream(out);
            }
        
        } else if (delUserDNList != null) { //删除组成员
            try {
                xmlSerializer.setOutput(out, "utf-8");
                xmlSerializer.startDocument("utf-8", true);

                xmlSerializer.startTag("", "NodeContent");
                
                xmlSerializer.startTag("", "MessageID");
                xmlSerializer.text(String.valueOf(messageNumber));
                xmlSerializer.endTag("", "MessageID");
                
                String ownerDN = CommonUnit.getInstance().getUserDN();
                if (TextUtils.isEmpty(ownerDN))
                {
                    ECLog.e(TAG, "buildRequestBody fail, ownerDN is null.");
                    return null;
                }
                xmlSerializer.startTag("", "UserDN");
                xmlSerializer.text(ownerDN);
                xmlSerializer.endTag("", "UserDN");

                xmlSerializer.startTag("", "GroupDN");
                xmlSerializer.text(groupDN);
                xmlSerializer.endTag("", "GroupDN");

                // Same layout as the add body, but under DelUserDNList, so the server tells
                // removals from additions by the wrapper name alone.
                xmlSerializer.startTag("", "DelUserDNList");
                for (int i = 0; i < delUserDNList.size(); i++) {
                    xmlSerializer.startTag("", "UserDN");
                    xmlSerializer.text(delUserDNList.get(i));
                    ECLog.i(TAG, "delUserDNList is " + IoUtils.getConfusedText(delUserDNList.get(i)));
                    xmlSerializer.endTag("", "UserDN");
                }
                xmlSerializer.endTag("", "DelUserDNList");
                xmlSerializer.endTag("", "NodeContent");
                xmlSerializer.endDocument();

                return out.toByteArray();
            } catch (IOException localIOException) {
                ECLog.e(TAG, "Error  " + Arrays.toString(localIOException.getStackTrace()));
                return null;
            } finally {
                IoUtils.closeStream(out);
            }
        } else {
            // With no name and neither list, there is no change to request, so null is returned.
            return null;
        }
    }

    /**协议体解析方法
    */
    @Override
    public int parser() throws IOException, XmlPullParserException {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayInputStream reader = null;
        XmlPullParser parser = null;
        int eventType = 0;
        DynamicGroupMembers.DynamicGroupMemberInfo dynamicGroupMemberInfo = null;
        //pass http repose
        if (null == super.getHttpReply()) {
            // Returns -1 when there is no reply, and 0 once the whole reply has been walked. Parse
            // and I/O errors propagate to the caller.
            return -1;
        }
        
        reader = new ByteArrayInputStream(super.getHttpReply());
        bufferedInputStream = new BufferedInputStream(reader);
        
        // Each START_TAG branch that needs text calls next() once to read the following event. The
        // loop's own next() then steps past that event.
        parser = Xml.newPullParser();
        parser.setInput(bufferedInputStream, "utf-8");
        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                default:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    if (groupName != null) {
                        dynamicGroupMembers = null;
                    }
                    break;
                    
                case XmlPullParser.START_TAG:
                    // Creates a new holder for each result root, so member records collected under
                    // an earlier root are discarded.
                    if (parser.getName().equals("GroupModificationResult")) {
                        dynamicGroupMembers = new DynamicGroupMembers();
                    } else if (parser.getName().equals("MessageID")) {
                        // MessageID is not used
                    } else if (parser.getName().equals("GroupDN")) {
                        eventType = parser.next();
                        // Overwrites the request DN field, and copies the value into the holder
                        // only if the result root came before it.
                        groupDN = parser.getText();
                        if (dynamicGroupMembers != null) {
                            dynamicGroupMembers.setGroupDN(groupDN);
                        }
                    } else if (parser.getName().equals("GroupName")) {
                        eventType = parser.next();
                        // Overwrites the request name. A non-null reply name leaves groupName set,
                        // which is the field buildRequestBody checks first.
                        groupName = parser.getText();
                    } else if (parser.getName().equals("UserInfo")) {
                        eventType = parser.next();
                        // A member record is started only when a holder exists; otherwise the
                        // member text that follows is dropped.
                        dynamicGroupMemberInfo = (dynamicGroupMembers != null) 
                                                            ? dynamicGroupMembers.new DynamicGroupMemberInfo()
                                                            : null;
                    } else if (parser.getName().equals("UserDN")) {
                        eventType = parser.next();
                        if (dynamicGroupMemberInfo != null) {
                            // A UserDN outside a UserInfo finds no record and is ignored.
                            dynamicGroupMemberInfo.setUserDN(parser.getText());
                        }
                    } else if (parser.getName().equals("UserName")) {
                        eventType = parser.next();
                        if (dynamicGroupMemberInfo != null) {
                            dynamicGroupMemberInfo.setUserName(parser.getText());
                        }
                    } else if (parser.getName().equals("FailUserCause")) {
                        eventType = parser.next();
                        // Left null when the reply has no FailUserCause tag, and overwritten if
                        // the tag appears more than once.
                        FailUserCause = parser.getText();
                    }
                    break;
                        
                case XmlPullParser.END_TAG:
                    // Closing UserInfo appends the record and clears the slot, so the list keeps
                    // reply order, one entry per UserInfo.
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
