/*
 * Turns a group-member XML document into a list of GroupMembersInfo objects in one pass of an
 * Android pull parser. Each GroupMembers start tag opens a new group that later tags fill in. Each
 * MemberInfo start tag opens a member, which is appended to the open group when its end tag
 * arrives. A group joins the result list when its own end tag arrives. The paging numbers offset,
 * count and totalCount are kept in fields of the parser and copied onto each group as it closes,
 * so the values seen last before a group's end tag win.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GroupMember parse
 *
 */
public class GroupMemberListParser
{
    private static final String TAG = "GroupMemberListParser";
    private final String xmlencode = "UTF-8";
    private final String groupMembers = "GroupMembers";
    private final String groupDN = "GroupDN";
    private final String memberInfo = "MemberInfo";
    private final String userDN = "UserDN";
    private final String userName = "UserName";
    private final String groupMemberOPId = "GroupMemberOPId";
    private final String offset = "offset";
    private final String count = "count";
    private final String totalCount = "totalCount";
    private final String GMEtag = "GMEtag";
    private final String FullDLFlag = "FullDLFlag";

    private final String OpType = "OpType";
    private final String NeededDL = "NeededDL";

    // External info for Cloud,such as PersonID and PersonName
    private final String ExtendInfoForCloud = "ExtendInfo";

    /**
     * The paging values live on the parser rather than on a group, so their tags can appear
     * anywhere in the document. They are not reset when parse starts, so a reused parser carries
     * earlier values into a document that lacks these tags.
     */
    private int offset_value;

    private int count_value;

    private int totalCount_value;

    public GroupMemberListParser()
    {
        super();
    }

    /**
     * Returns null when the document has no GroupMemberList element, because only that tag creates
     * the result list; groups closed before it is seen are dropped. Malformed XML or read errors
     * surface as the declared exceptions, while number fields that fail to parse are only logged.
     */
    public List<GroupMembersInfo> parse(InputStream is) throws IOException,
            XmlPullParserException
    {
        List<GroupMembersInfo> GroupMemberInfoList = null;
        GroupMembersInfo groupMemberInfo = null;
        GroupMembersInfo.MemberInfo memInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, xmlencode);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("GroupMemberList"))
                {
                    GroupMemberInfoList = new ArrayList<GroupMembersInfo>();
                }
                else if (parser.getName().equals(groupMembers))
                {
                    parser.next();
                    // A second GroupMembers start tag before the previous one's end tag replaces
                    // the open group, which then never reaches the list.
                    groupMemberInfo = new GroupMembersInfo();
                }
                else if (parser.getName().equals(groupDN))
                {
                    // Each handler steps once with next() onto the element's text, and the loop's
                    // own next() at the bottom then moves past that text.
                    parser.next();
                    if (groupMemberInfo != null)
                    {
                        groupMemberInfo.setGroupDN(parser.getText());
                    }
                }
                else if (parser.getName().equals(groupMemberOPId))
                {
                    parser.next();
                    //set OPId
                    if (groupMemberInfo != null)
                    {
                        try
                        {
                            // A non-numeric OPId is only logged, leaving the 0 set by the
                            // GroupMembersInfo constructor.
                            groupMemberInfo.setGroupMemberOPId(Integer.parseInt(parser.getText()));
                        }
                        catch (NumberFormatException e)
                        {
                            ECLog.i(TAG, "groupMemberOPId NumberFormatException:" + e.toString());
                        }
                    }
                }
                else if (parser.getName().equals(memberInfo))
                {
                    parser.next();
                    if (groupMemberInfo != null)
                    {
                        // MemberInfo is an inner class, so it is created through the open group.
                        // Outside a group no member is started, and the member tags that follow
                        // are ignored.
                        memInfo = groupMemberInfo.new MemberInfo();
                    }
                }
                else if (parser.getName().equals(userDN))
                {
                    parser.next();
                    if (memInfo != null)
                    {
                        memInfo.setUserDN(parser.getText());
                    }
                }
                else if (parser.getName().equals(userName))
                {
                    parser.next();
                    if (memInfo != null)
                    {
                        memInfo.setUserName(parser.getText());
                    }
                }
                else if (parser.getName().equals(offset))
                {
                    parser.next();
                    try
                    {
                        // For example, <offset>20</offset> stores 20; a bad value keeps whatever
                        // the field held before.
                        offset_value = Integer.parseInt(parser.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        ECLog.i(TAG, "offset NumberFormatException:" + e.toString());
                    }
                }
                else if (parser.getName().equals(count))
                {
                    parser.next();
                    try
                    {
                        count_value = Integer.parseInt(parser.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        ECLog.i(TAG, "count NumberFormatException:" + e.toString());
                    }
                }
                else if (parser.getName().equals(totalCount))
                {
                    parser.next();
                    try
                    {
                        totalCount_value = Integer.parseInt(parser.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        ECLog.i(TAG, "totalCount NumberFormatException:" + e.toString());
                    }
                }
                else if (parser.getName().equals(GMEtag))
                {
                    parser.next();
                    if (groupMemberInfo != null)
                    {
                        groupMemberInfo.setGMEtag(parser.getText());
                    }
                }
                else if (parser.getName().equals(FullDLFlag))
                {
                    parser.next();
                    if (groupMemberInfo != null)
                    {
                        // Stores the tag name itself, not the element's text, so the field only
                        // records that FullDLFlag was present; NeededDL below works the same way.
                        groupMemberInfo.setFullDLFlag("FullDLFlag");
                    }
                }
                else if (parser.getName().equals(OpType))
                {
                    parser.next();
                    if (memInfo != null)
                    {
                        // OpType is set on the member, not the group, and is dropped when no
                        // MemberInfo is open.
                        memInfo.setOpType(parser.getText());
                    }
                }
                else if (parser.getName().equals(NeededDL))
                {
                    parser.next();
                    if (groupMemberInfo != null)
                    {
                        groupMemberInfo.setNeededDL("NeededDL");
                    }
                }
                else if (parser.getName().equals(ExtendInfoForCloud))
                {
                    parser.next();
                    // The text is read and logged even when no MemberInfo is open; it is stored
                    // only on an open member.
                    String sExternInfo = parser.getText();
                    if (!TextUtils.isEmpty(sExternInfo))
                    {
                        try
                        {
                            ECLog.i(TAG, "ExtendInfo is : " + sExternInfo);
                            // GroupMember externInfo is a comma separated list: personId,personName
                            String[] externInfoArray = sExternInfo.split(",");

                            // if length is less than 2,the externInfo is invalid.
                            if (externInfoArray.length < 2)
                            {
                                ECLog.i(TAG, " externInfoArray.length < 2");
                                // This break leaves the switch, not the loop, so parsing goes on
                                // with the next event.
                                break;
                            }

                            // For example, "p7,Ann" sets ID p7 and name Ann, and "p7,Ann,x" uses
                            // only the first two parts. Both "p7" and "p7," give one element,
                            // because split drops trailing empty strings, so they stop at the
                            // length check above.
                            String personId = externInfoArray[0];
                            String personName = externInfoArray[1];

                            if (memInfo != null)
                            {
                                memInfo.setGroupMemberPersonID(personId);
                                memInfo.setGroupMemberPersonName(personName);
                            }
                        }
                        catch (Exception e)
                        {
                            ECLog.e(TAG, "ExtendInfo for Cloud in GroupMember, format exception:" + e.getMessage());
                        }
                    }
                    else
                    {
                        ECLog.i(TAG, "ExtendInfo is null or empty");
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                if (parser.getName().equals(groupMembers))
                {
                    // A group is kept only if GroupMemberList already opened the list. The paging
                    // values are set after add, and they still reach the stored group because the
                    // list holds the same object.
                    if (GroupMemberInfoList != null && groupMemberInfo != null)
                    {
                        GroupMemberInfoList.add(groupMemberInfo);
                        groupMemberInfo.setOffset(offset_value);
                        groupMemberInfo.setCount(count_value);
                        groupMemberInfo.setTotalCount(totalCount_value);
                        // Clearing the reference makes group-level tags outside a GroupMembers
                        // element be ignored rather than change a group already in the list.
                        groupMemberInfo = null;
                    }
                }
                else if (parser.getName().equals(memberInfo))
                {
                    // The GroupMembersInfo constructor creates the member list, so this check
                    // fails only if setMemberInfoList stored null.
                    if (groupMemberInfo != null && groupMemberInfo.getMemberInfoList() != null)
                    {
                        if (memInfo != null)
                        {
                            groupMemberInfo.getMemberInfoList().add(memInfo);
                            // Reset so member tags after this end tag cannot change a member
                            // already added.
                            memInfo = null;
                        }
                    }
                }
                break;
            default:
                break;
            }
            // The handlers above have already advanced one step, so this call skips the text they
            // read.
            eventType = parser.next();
        }
        return GroupMemberInfoList;

    }
}
