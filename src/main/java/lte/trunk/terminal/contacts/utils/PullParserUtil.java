/*
 * Turns XML strings from the group server into group, cluster and member objects, one public
 * method per document kind, each running its own XmlPullParser loop over a byte stream built from
 * the string. Most methods switch a boolean field on at a wrapper start tag, start one object at
 * each repeated element, fill it from the text of the child elements that follow, and add it when
 * that element closes. Several stop at the wrapper's end tag by forcing END_DOCUMENT. The boolean
 * flags are instance fields, so their values carry from one call on an instance to the next.
 * Callers either get a new list back or pass in lists and info objects that are filled in place.
 */
package lte.trunk.terminal.contacts.utils;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps nothing between calls except the boolean tag flags; the String constants are the element,
 * attribute and namespace names the parse loops compare against.
 */
public class PullParserUtil 
{
    private final String TAG = "PullParserUtil";
    
    /**
     * Encoding passed to every setInput call for the byte stream built from the input string.
     */
    private final String xmlencode = "UTF-8";  
    
    /**
     * Wrapper element for parserGroupBasicInfoList: entries count only after its start tag, and
     * the loop ends at its end tag.
     */
    private final String MCPTT_GROUP_INFO = "MCPTTGroupInfo";
    /**
     * Namespace that parserDynamicGroupCap requires on DynamicGroupCreationAuth; an element with
     * that name in any other namespace is ignored.
     */
    private final String NAMESPACE_PR = "urn:3gpp:witen:private:1.0";
    /**
     * Resource-lists namespace. parserGroupDoc and parserGroupBasicInfo take a display-name
     * outside it as the group's name, while parserGroupDoc and parserGroupMembers treat a
     * display-name inside it as a member's name.
     */
    private final String NAMESPACE_RL = "urn:ietf:params:xml:ns:resource-lists";
    private final String NAMESPACE_OXE = "urn:oma:xml:xdm:extensions";
    private final String NAMESPACE_XMLNS = "urn:oma:xml:poc:list-service";
    private final String NAMESPACE_CP = "urn:ietf:params:xml:ns:common-policy";
    private final String NAMESPACE_MCPTTGI = "urn:3gpp:ns:mcpttGroupInfo:1.0";
    private final String NAMESPACE_OCP = "urn:oma:xml:xdm:common-policy";
    
    private final String GROUP_ENTRY = "entry";
    private final String GROUP_URI = "uri-entry";
    private final String GROUP_DISPLAY_NAME = "display-name";
    private final String GROUP_GROUP_TYPE = "group-type";
    /**
     * Set at the MCPTTGroupInfo start tag and cleared only at its end tag. If a parse stops before
     * that end tag, for example on an exception, the flag is still set at the start of the next
     * call on this instance.
     */
    private boolean isGetGroupTag = false;
    
    private final String IMPLICIT_AFFILICATION = "ImplicitAffiliations";
    private final String IMPLICIT_AFFILIATED_GROUP_URI = "uri-entry";
    /**
     * Set at ImplicitAffiliations and cleared at its end tag; like the other flags, it lives on
     * the instance rather than in the method.
     */
    private boolean isGetImplicitAffiliatedGroupTag = false;
    
    /**
     * In parserClusterList, "cl" is the wrapper and d, n, m and s are child elements of each
     * groupCategoryBaseInfo holding DN, name, modify ID and sort flag.
     */
    private final String CLUSTER = "cl";
    private final String GLUSTER_CATEGORY_BASE_INFO = "groupCategoryBaseInfo";
    private final String CLUSTERDN = "d";    
    private final String CLUSTERNAME = "n";
    private final String CLUSTER_MODIFYID = "m";
    private final String CLUSTER_SORTFLAG = "s";
    /**
     * Shared by parserClusterList, whose wrapper is cl, and parserClusterAndClusterMemberList,
     * whose wrapper is groupCategory; each clears it at its own wrapper's end tag.
     */
    private boolean isGetClusterTag = false;
    
    /**
     * Wrapper for parserClusterMemberList; each groupCategoryRelation inside it links a cluster DN
     * (c) to a group DN (g) with a sort flag (s).
     */
    private final String CLUSTER_MEMBER = "cg";
    private final String CLUSTER_CATEGORY_RELATION = "groupCategoryRelation";
    private final String CLUSTER_MEMBER_CLUSTERDN = "c";
    private final String CLUSTER_MEMBER_GROUPDN = "g";
    private final String CLUSTER_MEMBER_SORTFLAG = "s";
    private boolean isGetClusterMemberTag = false;
    
    /**
     * list-service is the group document's root. The group URI is read from its first attribute by
     * index, not by looking up the uri name.
     */
    private final String GROUPDOC = "list-service";
    private final String GROUP_ATTRIBUTE_URI = "uri";
    private final String GROUPDOC_DISPLAY_NAME = "display-name";
    private final String ALLOW_EMERGENCY_CALL = "allow-MCPTT-emergency-call";
    private final String ALLOW_GETTING_MEMBER_LIST = "on-network-allow-getting-member-list";
    private final String GROUP_PRIORITY = "on-network-group-priority";
    private final String GROUP_CREATOR = "group-creator";
    private final String PROTEXT_MEDIA = "protect-media";
    private final String PROTEXT_FLOOR_CONTROL_SIGNALLING="protect-floor-control-signalling";
    private final String GROUP_TYPE = "group-type";
    private final String SUPPORTED_SERVICES = "supported-services";
    private final String GROUP_MEDIA = "group-media";
    private final String ENABLER = "enabler";

    /**
     * Member elements, read only while isGetGroupMembersTag is on: each entry under list yields
     * one MemberInfo whose first attribute is the member's URI.
     */
    private final String GROUP_MEMBER_LIST = "list";
    private final String GROUP_MEMBER_ENTRY = "entry";
    private final String GROUP_MEMBER_NUMBER = "uri";
    private final String GROUP_MEMBER_DISPLAY_NAME = "display-name";
    private final String GROUP_MEMBER_USER_PRIORITY = "user-priority";
    /**
     * Shared by parserGroupDoc and parserGroupMembers; it is turned on at list and off at the list
     * end tag.
     */
    private boolean isGetGroupMembersTag = false;
    
    /**
     * parserDynamicGroupCap and parserDepartment look for these names anywhere in the document,
     * and the last element with non-empty text wins.
     */
    private final String DYNAMIC_GROUP_CREATION_AUTH = "DynamicGroupCreationAuth";
    private final String DEPARTMENT  = "MissionCriticalOrganization";
    
    /**
     * Names used by parserClusterAndClusterMemberList. groupCategory wraps the data, cl carries a
     * cluster with its DN in attribute d, and gInfo carries one group of that cluster with its DN
     * in attribute g.
     */
    private final String CLUSTER_GROUP_CATEGORY = "groupCategory";
    private final String CLUSTER_INFO = "cl";
    private final String CLUSTER_GROUP_INFO = "gInfo";

    /**
     * Returns a new list of groups read from the entry elements inside MCPTTGroupInfo. Each group
     * takes its DN from uri-entry, its name from display-name with the URI as fallback, and its
     * type from group-type. Example:
     * <MCPTTGroupInfo><entry><uri-entry>g1</uri-entry><group-type>0</group-type></entry></MCPTTGroupInfo>
     * yields one group with DN and name g1, type 255 and implicit flag 1.
     */
    public ArrayList<GroupBasicInfo> parserGroupBasicInfoList(String str)
            throws IOException, XmlPullParserException
    {
        // A null or empty input returns an empty list, never null, so callers can iterate without
        // checking.
        if (TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "parserGroupBasicInfoList str is empty");
            
            return new ArrayList<GroupBasicInfo>();
        }
        
        ECLog.i(TAG, "parserGroupBasicInfoList start--------------------------------------------");
        // Holds the text of the most recent uri-entry.
        String groupUser = "";
        
        ArrayList<GroupBasicInfo> groupBasicInfoList = new ArrayList<GroupBasicInfo>();
        
        GroupBasicInfo groupBasicInfo = null;
        
        // String.getBytes() uses the platform default charset, and the parser decodes the stream
        // as UTF-8, so the two must agree for non-ASCII text to come through unchanged.
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
        XmlPullParser parser = Xml.newPullParser();
        
        parser.setInput(is, xmlencode);
        
        // The first event is START_DOCUMENT. The loop then advances with next() at the bottom of
        // every pass, except on the early-exit path.
        int eventType = parser.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    // Creates the list again; the earlier one was still empty, so the result
                    // starts empty either way.
                    groupBasicInfoList = new ArrayList<GroupBasicInfo>();        
                    
                    break;
                    
                case XmlPullParser.START_TAG:
                    // The flag is tested right after being set, so the wrapper's own start tag
                    // also passes through the checks below, where it matches nothing.
                    if (parser.getName().equals(MCPTT_GROUP_INFO))
                    {
                        isGetGroupTag = true;
                    }
                    
                    if (isGetGroupTag)
                    {
                        // A new entry start replaces any unfinished object. Only an object still
                        // non-null at its entry end tag is kept.
                        if (parser.getName().equals(GROUP_ENTRY))
                        {
                            groupBasicInfo = new GroupBasicInfo();
                        }
                        else if (parser.getName().equals(GROUP_URI))
                        {
                            // Steps onto the element's text. The next() at the loop bottom then
                            // moves past the uri-entry end tag, so the END_TAG case never sees it.
                            // A uri-entry outside any entry is stepped over with its text unused.
                            eventType = parser.next();
                            
                            if (null != groupBasicInfo)
                            {   
                                groupUser =  parser.getText();
                                
                                ECLog.i(TAG, "parserGroupBasicInfoList group uri :" + IoUtils.getConfusedText(groupUser));
                                
                                // An empty URI discards the whole entry. With groupBasicInfo null,
                                // later display-name and group-type children are skipped and the
                                // entry end tag adds nothing.
                                if (TextUtils.isEmpty(groupUser) || (null == groupBasicInfo))
                                {
                                    groupBasicInfo = null;
                                    
                                    ECLog.i(TAG, "parserGroupBasicInfoList group uri is null");
                                }
                                else
                                {
                                    // The URI doubles as the name until a display-name child
                                    // supplies a non-empty one. If display-name comes before
                                    // uri-entry, this line overwrites it with the URI.
                                    groupBasicInfo.setGroupDN(groupUser);
                                    
                                    groupBasicInfo.setGroupName(groupUser);          
                                }
                                
                            }
                            
                        }
                        else if (parser.getName().equals(GROUP_DISPLAY_NAME))
                        {
                            eventType = parser.next();
                            
                            if (null != groupBasicInfo)
                            {
                                String groupName = parser.getText();
                                
                                if (!TextUtils.isEmpty(groupName))
                                {
                                    groupBasicInfo.setGroupName(groupName);
                                }
                            }                    
                        }
                        else if (parser.getName().equals(GROUP_GROUP_TYPE))
                        {
                            eventType = parser.next();
                            
                            if (null != groupBasicInfo)
                            {                        
                                String groupTypeString = parser.getText();
                                
                                // Type text "0" maps to 255 and marks the group implicit. Any
                                // other non-empty text is parsed as a decimal integer, so "3"
                                // gives 3, and text that fails to parse gives 0. Empty text leaves
                                // the type untouched.
                                if ("0".equals(groupTypeString))
                                {
                                    groupBasicInfo.setGroupType(255);
                                    groupBasicInfo.setIsImplicitgroup(1);
                                }
                                else if(!TextUtils.isEmpty(groupTypeString))
                                {
                                    int groupType = 0;
                                    
                                    try
                                    {
                                        groupType = Integer.parseInt(groupTypeString);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                                    }
                                    groupBasicInfo.setGroupType(groupType);
                                }
                            }                    
                        }
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    // Completed entries are appended in document order and the holder is reset, so
                    // one object is never added twice.
                    if (parser.getName().equals(GROUP_ENTRY))
                    {                       
                        if (null != groupBasicInfo )
                        {
                            groupBasicInfoList.add(groupBasicInfo);
                            
                            groupBasicInfo = null;
                        }
                    }
                    
                    // The wrapper's end tag clears the flag and ends the loop at once: it forces
                    // END_DOCUMENT and skips the bottom next(), so nothing after MCPTTGroupInfo is
                    // read.
                    if (parser.getName().equals(MCPTT_GROUP_INFO))
                    {
                        isGetGroupTag = false;
                        
                        eventType = XmlPullParser.END_DOCUMENT;
                        
                        continue;
                    }
                    
                    // The END_TAG case falls through to here, which only leaves the switch.
                    default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        ECLog.i(TAG, "parserGroupBasicInfoList groupBasicInfoList size :" + groupBasicInfoList.size());
        
        ECLog.i(TAG, "parserGroupBasicInfoList end--------------------------------------------");
        
        return groupBasicInfoList;
    }

    /**
     * Returns a new list of group IDs taken from the uri-entry text inside ImplicitAffiliations,
     * in document order. An ID is committed only when an entry end tag follows it. For example,
     * <ImplicitAffiliations><entry><uri-entry>g1</uri-entry></entry><entry><uri-entry>g2</uri-entry></entry></ImplicitAffiliations>
     * gives [g1, g2]. A null or empty input gives an empty list.
     */
    public ArrayList<String> parserImplicitAffiliatedGroupIdsList(String str)
            throws IOException, XmlPullParserException
    {
        if (TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "str is empty");
            
            return new ArrayList<String>();
        }
        
         ECLog.i(TAG, "parserImplicitAffiliatedGroupIdsList start--------------------------------------------");
         
         ArrayList<String> implicitAffiliatedGroupIdsList = new ArrayList<String>();
         
         // Pending ID between its uri-entry and the closing entry tag. It is reset to empty after
         // each commit, so an entry without its own uri-entry adds nothing.
         String implicitAffiliatedGroupId = "";
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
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
                    if (parser.getName().equals(IMPLICIT_AFFILICATION))
                    {
                        isGetImplicitAffiliatedGroupTag = true;
                    }
                    
                    if (isGetImplicitAffiliatedGroupTag)
                    {
                        if (parser.getName().equals(IMPLICIT_AFFILIATED_GROUP_URI))
                        {
                            // Takes the text after uri-entry. A second uri-entry in the same entry
                            // replaces the first, so only the last one is committed.
                            eventType = parser.next();
                            
                            implicitAffiliatedGroupId =  parser.getText();
                        }
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    // This check does not look at the flag, but the pending ID can only be set
                    // while the flag is on, so entries outside ImplicitAffiliations add nothing.
                    if (parser.getName().equals(GROUP_ENTRY))
                    {
                        if (!TextUtils.isEmpty(implicitAffiliatedGroupId))
                        {
                            implicitAffiliatedGroupIdsList.add(implicitAffiliatedGroupId);
                            
                            implicitAffiliatedGroupId = "";
                        }
                       
                    }
                    
                    // Ends the loop at the wrapper's end tag, as parserGroupBasicInfoList does, so
                    // anything after ImplicitAffiliations is ignored.
                    if (parser.getName().equals(IMPLICIT_AFFILICATION))
                    {
                        isGetImplicitAffiliatedGroupTag = false;
                        
                        eventType = XmlPullParser.END_DOCUMENT;
                        
                        continue;
                    }
                    
                    default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        ECLog.i(TAG, "implicitAffiliatedGroupIdsList size:" + implicitAffiliatedGroupIdsList.size());
        
        is.close();
        
        ECLog.i(TAG, "parserImplicitAffiliatedGroupIdsList end--------------------------------------------");
        
        return implicitAffiliatedGroupIdsList;
    }

    /**
     * Fills the caller's list with clusters from the groupCategoryBaseInfo elements inside cl,
     * taking DN from d, name from n, modify ID from m and sort flag from s. Example:
     * <cl><groupCategoryBaseInfo><d>c1</d><n>A</n><m>7</m></groupCategoryBaseInfo></cl> adds one
     * cluster c1 named A with modify ID 7. A null list or empty string returns with the list
     * unchanged.
     */
    public void parserClusterList(ArrayList<ClusterInfo> clusterInfoList, String str)
            throws IOException,XmlPullParserException
    {
        if (null == clusterInfoList || TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "clusterInfoList or str is null");
            
            return;
        }
        
        ECLog.i(TAG, "parserClusterList start--------------------------------------------");
        
        // The list is cleared before parsing, so a parse that throws leaves it empty or partly
        // filled, never holding the earlier contents.
        clusterInfoList.clear();
        
        ClusterInfo clusterInfo = null;        
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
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
                    if (parser.getName().equals(CLUSTER))
                    {
                        isGetClusterTag = true;
                    }
                    
                    if (isGetClusterTag)
                    {
                        if (parser.getName().equals(GLUSTER_CATEGORY_BASE_INFO))
                        {
                            clusterInfo = new ClusterInfo();
                        }
                        else if (parser.getName().equals(CLUSTERDN))
                        {
                            // An empty d, or a d outside any groupCategoryBaseInfo, leaves
                            // clusterInfo null. The rest of that element's children are then
                            // ignored and nothing is added at its end tag. A cluster with no d
                            // child at all is still added, only without a DN.
                            eventType = parser.next();
                            
                            String dn = parser.getText();
                            
                            ECLog.i(TAG, "cluster dn :" + IoUtils.getConfusedText(dn));
                            
                            if (TextUtils.isEmpty(dn) || (null == clusterInfo))
                            {
                                clusterInfo = null;
                                
                                ECLog.i(TAG, "cluster dn is null");
                            }
                            else
                            {
                                clusterInfo.setClusterDN(parser.getText());
                            }
                            
                        }
                        else if (parser.getName().equals(CLUSTERNAME))
                        {
                            eventType = parser.next();
                            
                            if (null != clusterInfo)
                            {
                                clusterInfo.setClusterName(parser.getText());
                            }
                        }
                        else if (parser.getName().equals(CLUSTER_MODIFYID))
                        {
                            // m and s are parsed as longs. Text that fails to parse, such as
                            // "abc", is logged and the setter is not called, so the cluster is
                            // still added without that value.
                            eventType = parser.next();
                            
                            ECLog.i(TAG, "cluster modifyid :" + parser.getText());
                            
                            if (null != clusterInfo)
                            {
                                try
                                {
                                    clusterInfo.setModfiyId(Long.parseLong(parser.getText()));
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.e(TAG, "CLUSTER_MODIFYID NumberFormatException :" + e.toString());
                                }
                            }
                            
                        }
                        else if (parser.getName().equals(CLUSTER_SORTFLAG))
                        {
                            eventType = parser.next();
                            
                            if (null != clusterInfo)
                            {
                                try
                                {
                                    clusterInfo.setSortFlag(Long.parseLong(parser.getText()));
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.i(TAG, "CLUSTER_SORTFLAG NumberFormatException:" + e.toString());
                                }
                            }                            
                        }
                    }                    
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    // A cluster is added when its groupCategoryBaseInfo closes, so the list
                    // follows document order.
                    if (parser.getName().equals(GLUSTER_CATEGORY_BASE_INFO))
                    {                       
                        if (null != clusterInfo)
                        {
                            clusterInfoList.add(clusterInfo);
                            
                            clusterInfo = null;
                        }                   
                    }
                    
                    // The cl end tag stops the loop at once, so content after the wrapper is never
                    // read.
                    if (parser.getName().equals(CLUSTER))
                    {
                        isGetClusterTag = false;
                        
                        eventType = XmlPullParser.END_DOCUMENT;
                        
                        continue;
                    }
                    
                    default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        ECLog.i(TAG, "clusterInfoList size :" + clusterInfoList.size());
        
        ECLog.i(TAG, "parserClusterList end--------------------------------------------");
    }

    /**
     * Fills the caller's list, cleared first, with cluster-to-group links from the
     * groupCategoryRelation elements inside cg. Each link takes its cluster DN from c, its group
     * DN from g and its sort flag from s. A null list or empty string returns without change.
     */
    public void parserClusterMemberList(ArrayList<ClusterMembersInfo> clusterMembersInfoList, String str)
            throws IOException, XmlPullParserException
    {
        if (null == clusterMembersInfoList || TextUtils.isEmpty(str))
        {
            ECLog.i("parserClusterMemberList clusterMembersInfoList or str is null");
            
            return;
        }
        
        ECLog.i(TAG, "parserClusterMemberList start--------------------------------------------");    
        
        clusterMembersInfoList.clear();
        
        ClusterMembersInfo clusterMembersInfo = null;        
        
        InputStream is = new ByteArrayInputStream(str.getBytes());
        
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
                    if (parser.getName().equals(CLUSTER_MEMBER))
                    {
                        isGetClusterMemberTag = true;
                    }
                    
                    if (isGetClusterMemberTag)
                    {
                        if (parser.getName().equals(CLUSTER_CATEGORY_RELATION))
                        {
                            clusterMembersInfo = new ClusterMembersInfo();
                        }
                        else if (parser.getName().equals(CLUSTER_MEMBER_CLUSTERDN))
                        {
                            // An empty c only logs whether the text was null. The relation is kept
                            // and is still added at its end tag, without a cluster DN, unlike an
                            // empty d in parserClusterList.
                            eventType = parser.next();
                                                        
                            String clusterDn = parser.getText();
                                                        
                            if (TextUtils.isEmpty(clusterDn) || (null == clusterMembersInfo))
                            {
                                ECLog.i(TAG, "clusterDn is null? :" + (null == clusterDn));
                            }
                            else
                            {
                                clusterMembersInfo.setClusterDN(clusterDn);
                            }
                                                        
                        }
                        else if (parser.getName().equals(CLUSTER_MEMBER_GROUPDN))
                        {
                            // The group DN is stored exactly as read, with no emptiness check,
                            // whenever a relation is open.
                            eventType = parser.next();
                            
                            String groupDn = parser.getText();
                            
                            ECLog.i(TAG, "cluster member group dn :" + IoUtils.getConfusedText(groupDn));
                            
                            if (null != clusterMembersInfo)
                            {
                                clusterMembersInfo.setGroupDN(groupDn);
                            }
                            
                        }
                        else if (parser.getName().equals(CLUSTER_MEMBER_SORTFLAG))
                        {
                            // The sort flag is parsed as a long; a value that fails to parse is
                            // logged and the relation keeps whatever sort flag it already had.
                            eventType = parser.next();
                            
                            if (null != clusterMembersInfo)
                            {
                                
                                try
                                {
                                    clusterMembersInfo.setGroupSortFlag(Long.parseLong(parser.getText()));
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.e(TAG, "CLUSTER_MEMBER_SORTFLAG NumberFormatException:" + e.toString());
                                }

                            }
                            
                        }
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(CLUSTER_CATEGORY_RELATION))
                    {                       
                        if (null != clusterMembersInfo)
                        {
                            clusterMembersInfoList.add(clusterMembersInfo);
                            
                            clusterMembersInfo = null;
                        }
                        
                    }
                    
                    // Ends the loop at the cg end tag.
                    if (parser.getName().equals(CLUSTER_MEMBER))
                    {
                        isGetClusterMemberTag = false;
                        
                        eventType = XmlPullParser.END_DOCUMENT;
                        
                        continue;
                    }
                    
                    default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        ECLog.i(TAG, "clusterMembersInfoList size :" + clusterMembersInfoList.size());
        
        ECLog.i(TAG, "parserClusterMemberList end--------------------------------------------");
    }

    /**
     * Fills an existing group object and member container from one group document. Group-level
     * settings go to groupBasicInfo, and each entry under list becomes a MemberInfo appended to
     * groupMembersInfo's list. The whole document is read, with no early exit. The member list is
     * not cleared, so a caller wanting only this document's members passes an empty container. The
     * start log line runs before the null check.
     */
    public void parserGroupDoc(GroupBasicInfo groupBasicInfo,
                               GroupMembersInfo groupMembersInfo, String str)
            throws IOException, XmlPullParserException
    {
        ECLog.i(TAG, "parserGroupDoc  start---------------------------------------");
        
        if (null == groupBasicInfo || null == groupMembersInfo || TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "parserGroupDoc null");
            return;
        }
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
        XmlPullParser parser = Xml.newPullParser();
        
        parser.setInput(is, xmlencode);
        
        int eventType = parser.getEventType();
       
        // Holds the first attribute of the latest supported-services element. It decides which
        // service field each later group-media text goes to, and it stays in force until the next
        // supported-services.
        String supportServicesUser = "";
        
        GroupMembersInfo.MemberInfo memberInfo = null;    
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    
                    break;
                    
                case XmlPullParser.START_TAG:
                    // A display-name outside the resource-lists namespace is the group's own name;
                    // those inside it are member names, handled in the member block below.
                    if (!NAMESPACE_RL.equals(parser.getNamespace())
                            && GROUPDOC_DISPLAY_NAME.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupName = parser.getText();
                        
                        if (!TextUtils.isEmpty(groupName))
                        {
                            groupBasicInfo.setGroupName(parser.getText());
                        }
                    }
                    else if (GROUPDOC.equals(parser.getName()))
                    {
                        // The first attribute of list-service, whatever its name, is the group
                        // URI. It sets the group DN, a provisional group name and the members'
                        // group DN. A group display-name that comes later overrides the name, but
                        // one that came earlier is overwritten here.
                        String groupUri = parser.getAttributeValue(0);
                        
                        ECLog.i(TAG, "group doc attribute uri :" + IoUtils.getConfusedText(groupUri));
                        
                        if (!TextUtils.isEmpty(groupUri))
                        {
                            groupBasicInfo.setGroupDN(groupUri);
                            
                            groupBasicInfo.setGroupName(groupUri);
                            
                            groupMembersInfo.setGroupDN(groupUri);
                        }
                    }
                    else if (GROUP_CREATOR.equals(parser.getName()))
                    {
                        // After this next(), the parser sits on the element's text, and the loop's
                        // bottom next() moves past the element's end tag; every text-reading
                        // branch below works the same way.
                        eventType = parser.next();
                        
                        String groupOwner = parser.getText();
                     
                        ECLog.i(TAG, "group creator :" + IoUtils.getConfusedText(groupOwner));
                        
                        if (!TextUtils.isEmpty(groupOwner))
                        {
                            groupBasicInfo.setGroupOwner(parser.getText());
                        }                    
                    }
                    else if (ALLOW_EMERGENCY_CALL.equals(parser.getName()))
                    {
                        eventType = parser.next();                    
                      
                        String allowEmergencyCall = parser.getText();
                        
                        if (!TextUtils.isEmpty(allowEmergencyCall))
                        {
                            groupBasicInfo.setAllowMCPTTEmergencyCall(allowEmergencyCall);
                        }                    
                    }
                    else if (ALLOW_GETTING_MEMBER_LIST.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String allGettingMemberList = parser.getText();
                        
                        if (!TextUtils.isEmpty(allGettingMemberList))
                        {
                            groupBasicInfo.setAllowGettingMemberList(parser.getText());
                        }                    
                    }
                    else if (GROUP_PRIORITY.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupPriorityString = parser.getText();
                        
                        if(!TextUtils.isEmpty(groupPriorityString))
                        {                           
                            // Priority defaults to 1 when the text is non-empty but not an
                            // integer, so "high" gives 1 and "5" gives 5. Empty text leaves the
                            // priority untouched.
                            int groupPriority = 1;
                            
                            try
                            {
                                groupPriority = Integer.parseInt(groupPriorityString);
                            }
                            catch (NumberFormatException e)
                            {                              
                                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                            }
                            
                            groupBasicInfo.setGroupPriority(groupPriority);
                            
                        }                   
                    }
                    else if (PROTEXT_MEDIA.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String protextMedia = parser.getText();
                        
                        if (!TextUtils.isEmpty(protextMedia))
                        {
                            groupBasicInfo.setProtectMedia(parser.getText());
                        }                    
                    }
                    else if (PROTEXT_FLOOR_CONTROL_SIGNALLING.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String signalling = parser.getText();
                        
                        if (!TextUtils.isEmpty(signalling))
                        {
                            groupBasicInfo.setProtectFloorControlSignalling(parser.getText());
                        }                    
                    }
                    else if (GROUP_TYPE.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupTypeString = parser.getText();
                        
                        // Same mapping as in parserGroupBasicInfoList: "0" becomes 255 with the
                        // implicit flag, other text is parsed, and a parse failure gives 0.
                        if ("0".equals(groupTypeString))
                        {
                            groupBasicInfo.setGroupType(255);
                            groupBasicInfo.setIsImplicitgroup(1);
                        }
                        else if(!TextUtils.isEmpty(groupTypeString))
                        {
                            int groupType = 0;
                            
                            try
                            {
                                groupType = Integer.parseInt(groupTypeString);
                            }
                            catch (NumberFormatException e)
                            {
                                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                            }
                            
                            groupBasicInfo.setGroupType(groupType);
                        }                   
                    }
                    else if (SUPPORTED_SERVICES.equals(parser.getName()))
                    {
                        // Only the attribute is read here; the media value itself comes from the
                        // group-media elements that follow.
                        supportServicesUser = parser.getAttributeValue(0);
                        
                        ECLog.i(TAG, "support serices :" + supportServicesUser);
                    }
                    else if (GROUP_MEDIA.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupMeida = parser.getText();
                        
                        ECLog.i(TAG, "group media :" + groupMeida);
                        
                        // group-media text is routed by a case-insensitive substring test of the
                        // remembered services attribute, checked in the order mcptt, mcdata,
                        // mcvideo, so an attribute containing both MCPTT and MCData goes to MCPTT
                        // only. For example, an attribute containing "MCVideo" lowercases to
                        // contain "mcvideo" and stores the text through
                        // setSupportedServiceMCVIDEO. If no supported-services has been seen yet,
                        // the media text is dropped.
                        if (!TextUtils.isEmpty(groupMeida) && !TextUtils.isEmpty(supportServicesUser))
                        {
                            if (supportServicesUser.toLowerCase().contains("mcptt"))
                            {
                                groupBasicInfo.setSupportedServiceMCPPT(groupMeida);
                            }
                            else if(supportServicesUser.toLowerCase().contains("mcdata"))
                            {
                                groupBasicInfo.setSupportedServiceMCDATA(groupMeida);
                            }
                            else if(supportServicesUser.toLowerCase().contains("mcvideo"))
                            {
                                groupBasicInfo.setSupportedServiceMCVIDEO(groupMeida);
                            }
                            else 
                            {
                                ECLog.i(TAG, "serviceEnabler: " + supportServicesUser);
                            }
                        }
                        
                    }
                    else if (GROUP_MEMBER_LIST.equals(parser.getName()))
                    {
                        isGetGroupMembersTag = true;
                    }
                    
                    // This block runs after the chain above for every start tag, so list itself
                    // also passes through it. When a branch above has already called next(), the
                    // current event is that element's text, whose getName() is null, so comparing
                    // against the constant first just fails to match.
                    if (isGetGroupMembersTag)
                    {
                        if (GROUP_MEMBER_ENTRY.equals(parser.getName()))
                        {
                            // MemberInfo is an inner class, so it is created through
                            // groupMembersInfo. The entry's first attribute is the member URI,
                            // used as both DN and provisional name.
                            memberInfo = groupMembersInfo.new MemberInfo();
                            
                            String memberNumber = parser.getAttributeValue(0);
                            
                            if (!TextUtils.isEmpty(memberNumber))
                            {
                                memberInfo.setUserDN(memberNumber);
                                
                                memberInfo.setUserName(memberNumber);
                            }
                        }
                        else if (GROUP_MEMBER_DISPLAY_NAME.equals(parser.getName()) &&
                                 NAMESPACE_RL.equals(parser.getNamespace()))
                        {
                            eventType = parser.next();
                            
                            String displayName = parser.getText();
                            
                            // A resource-lists display-name replaces the URI as the member's name.
                            // Outside an entry it is read and dropped.
                            if (!TextUtils.isEmpty(displayName) && (null != memberInfo))
                            {
                                memberInfo.setUserName(displayName);
                            }                            
                        }
                        else if (GROUP_MEMBER_USER_PRIORITY.equals(parser.getName()))
                        {
                            eventType = parser.next();
                            
                            String priority = parser.getText();
                            
                            if (!TextUtils.isEmpty(priority))
                            {
                                // Same default as group priority: non-numeric text gives 1, empty
                                // text leaves the member's priority as it was.
                                int memberPriority = 1;
                                
                                try
                                {
                                    memberPriority = Integer.parseInt(priority);
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                                }
                                
                                if (null != memberInfo)
                                {
                                    memberInfo.setUserPriority(memberPriority);
                                }
                            }
                        }
                                              
                    }                    
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    // Leaving list turns member parsing off, so entry elements elsewhere in the
                    // document are ignored.
                    if (GROUP_MEMBER_LIST.equals(parser.getName()))
                    {
                        isGetGroupMembersTag = false;
                    }                   
                    else if (GROUP_MEMBER_ENTRY.equals(parser.getName()))
                    {                       
                        // A member is appended when its entry closes, keeping document order in
                        // the container's list.
                        if (null != memberInfo)
                        {
                            groupMembersInfo.getMemberInfoList().add(memberInfo);
                            
                            memberInfo = null;
                        }
                        
                    }
                    
                    default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        ECLog.i(TAG, "parserGroupDoc member list size:" + groupMembersInfo.getMemberInfoList().size());
        
        ECLog.i(TAG, "parserGroupDoc  end---------------------------------------");
    }

    /**
     * Reads the same group-level fields as parserGroupDoc into groupBasicInfo, by the same rules,
     * but skips member entries and sets no member container. A null target or empty string returns
     * without parsing. The whole document is read, and elements are matched by name wherever they
     * appear, so the last occurrence of a field wins.
     */
    public void parserGroupBasicInfo(GroupBasicInfo groupBasicInfo, String str)
            throws IOException, XmlPullParserException
    {
        if (null == groupBasicInfo || TextUtils.isEmpty(str))
        { 
            
            ECLog.i(TAG, "groupBasicInfo or str is null");
            
            return;
        }
        
        ECLog.i(TAG, "parserGroupBasicInfo  start---------------------------------------");
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
        XmlPullParser parser = Xml.newPullParser();
        
        parser.setInput(is, xmlencode);
        
        int eventType = parser.getEventType();
       
        String supportServicesUser = "";
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    
                    break;
                    
                case XmlPullParser.START_TAG:
                    if (!NAMESPACE_RL.equals(parser.getNamespace())
                            && GROUPDOC_DISPLAY_NAME.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupName = parser.getText();
                        
                        if (!TextUtils.isEmpty(groupName))
                        {
                            groupBasicInfo.setGroupName(parser.getText());
                        }
                    }
                    else if (GROUPDOC.equals(parser.getName()))
                    {
                        // The group URI from list-service's first attribute sets only the DN and
                        // the provisional name here.
                        String groupUri = parser.getAttributeValue(0);
                        
                        ECLog.i(TAG, "group doc attribute uri :" + IoUtils.getConfusedText(groupUri));
                        
                        if (!TextUtils.isEmpty(groupUri))
                        {
                            groupBasicInfo.setGroupDN(groupUri);
                            
                            groupBasicInfo.setGroupName(groupUri);
                        }
                    }
                    else if (GROUP_CREATOR.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupOwner = parser.getText();
                     
                        ECLog.i(TAG, "group creator :" + IoUtils.getConfusedText(groupOwner));
                        
                        if (!TextUtils.isEmpty(groupOwner))
                        {
                            groupBasicInfo.setGroupOwner(parser.getText());
                        }                    
                    }
                    else if (ALLOW_EMERGENCY_CALL.equals(parser.getName()))
                    {
                        eventType = parser.next();                    
                      
                        String allowEmergencyCall = parser.getText();
                        
                        if (!TextUtils.isEmpty(allowEmergencyCall))
                        {
                            groupBasicInfo.setAllowMCPTTEmergencyCall(allowEmergencyCall);
                        }                    
                    }
                    else if (ALLOW_GETTING_MEMBER_LIST.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String allGettingMemberList = parser.getText();
                        
                        if (!TextUtils.isEmpty(allGettingMemberList))
                        {
                            groupBasicInfo.setAllowGettingMemberList(parser.getText());
                        }                    
                    }
                    else if (GROUP_PRIORITY.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupPriorityString = parser.getText();
                        
                        if(!TextUtils.isEmpty(groupPriorityString))
                        {                           
                            int groupPriority = 1;
                            
                            try
                            {
                                groupPriority = Integer.parseInt(groupPriorityString);
                            }
                            catch (NumberFormatException e)
                            {                              
                                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                            }
                            
                            groupBasicInfo.setGroupPriority(groupPriority);
                            
                        }                   
                    }
                    else if (PROTEXT_MEDIA.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String protextMedia = parser.getText();
                        
                        if (!TextUtils.isEmpty(protextMedia))
                        {
                            groupBasicInfo.setProtectMedia(parser.getText());
                        }                    
                    }
                    else if (PROTEXT_FLOOR_CONTROL_SIGNALLING.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String signalling = parser.getText();
                        
                        if (!TextUtils.isEmpty(signalling))
                        {
                            groupBasicInfo.setProtectFloorControlSignalling(parser.getText());
                        }                    
                    }
                    else if (GROUP_TYPE.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupTypeString = parser.getText();
                        
                        // "0" means an implicit group stored as type 255; other values are parsed,
                        // and a parse failure gives 0.
                        if ("0".equals(groupTypeString))
                        {
                            groupBasicInfo.setGroupType(255);
                            
                            groupBasicInfo.setIsImplicitgroup(1);
                        }
                        else if(!TextUtils.isEmpty(groupTypeString))
                        {
                            int groupType = 0;
                            
                            try
                            {
                                groupType = Integer.parseInt(groupTypeString);
                            }
                            catch (NumberFormatException e)
                            {
                                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                            }
                            
                            groupBasicInfo.setGroupType(groupType);
                        }                   
                    }
                    else if (SUPPORTED_SERVICES.equals(parser.getName()))
                    {
                        supportServicesUser = parser.getAttributeValue(0);
                        
                        ECLog.i(TAG, "support serices :" + supportServicesUser);
                    }
                    else if (GROUP_MEDIA.equals(parser.getName()))
                    {
                        eventType = parser.next();
                        
                        String groupMeida = parser.getText();
                        
                        ECLog.i(TAG, "group media :" + groupMeida);
                        
                        // Same routing as in parserGroupDoc: a substring test on the lowercased
                        // services attribute, with mcptt checked first, then mcdata, then mcvideo.
                        if (!TextUtils.isEmpty(groupMeida) && !TextUtils.isEmpty(supportServicesUser))
                        {
                            if (supportServicesUser.toLowerCase().contains("mcptt"))
                            {
                                groupBasicInfo.setSupportedServiceMCPPT(groupMeida);
                            }
                            else if(supportServicesUser.toLowerCase().contains("mcdata"))
                            {
                                groupBasicInfo.setSupportedServiceMCDATA(groupMeida);
                            }
                            else if(supportServicesUser.toLowerCase().contains("mcvideo"))
                            {
                                groupBasicInfo.setSupportedServiceMCVIDEO(groupMeida);
                            }
                            else 
                            {
                                ECLog.i(TAG, "serviceEnabler: " + supportServicesUser);
                            }
                        }
                        
                    }                                                         
                    
                    break;
                    
                 // No END_TAG handling is needed, since this method builds no per-element objects.
                 default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        ECLog.i(TAG, "parserGroupBasicInfo end---------------------------------------");
    }

    /**
     * Appends one MemberInfo for each entry inside list to groupMembersInfo's existing member
     * list; it neither clears the list nor sets any group-level field. Each member takes its URI
     * from the entry's first attribute, its name from a resource-lists display-name, and its
     * priority from user-priority, defaulting to 1 when that text is not an integer. A null
     * container or empty string returns without parsing.
     */
    public void parserGroupMembers(GroupMembersInfo groupMembersInfo, String str)
            throws IOException, XmlPullParserException
    {
        if (null == groupMembersInfo || TextUtils.isEmpty(str))
        { 
            ECLog.i(TAG, "groupMembersInfo or str is null");
            
            return;
        }
        
        ECLog.i(TAG, "parserGroupMembers start---------------------------------------");
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
        XmlPullParser parser = Xml.newPullParser();
        
        parser.setInput(is, xmlencode);
        
        int eventType = parser.getEventType();
       
        GroupMembersInfo.MemberInfo memberInfo = null; 
        
        // There is no START_DOCUMENT case; the first event goes to default, and the loop moves on.
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    if (GROUP_MEMBER_LIST.equals(parser.getName()))
                    {
                        isGetGroupMembersTag = true;
                    }
                    
                    if (isGetGroupMembersTag)
                    {
                        if (GROUP_MEMBER_ENTRY.equals(parser.getName()))
                        {
                            // Starting a new entry discards any member that never reached its end
                            // tag.
                            memberInfo = groupMembersInfo.new MemberInfo();
                            
                            String memberNumber = parser.getAttributeValue(0);
                            
                            if (!TextUtils.isEmpty(memberNumber))
                            {
                                memberInfo.setUserDN(memberNumber);
                                
                                memberInfo.setUserName(memberNumber);
                            }
                        }
                        else if (GROUP_MEMBER_DISPLAY_NAME.equals(parser.getName()) &&
                                 NAMESPACE_RL.equals(parser.getNamespace()))
                        {
                            // Only a display-name in the resource-lists namespace names a member;
                            // one in another namespace is not matched here.
                            eventType = parser.next();
                            
                            String displayName = parser.getText();
                            
                            if (!TextUtils.isEmpty(displayName))
                            {
                                if (null != memberInfo)
                                {
                                    memberInfo.setUserName(displayName);
                                }
                                
                            }                            
                        }
                        else if (GROUP_MEMBER_USER_PRIORITY.equals(parser.getName()))
                        {
                            eventType = parser.next();
                            
                            String priority = parser.getText();
                            
                            if (!TextUtils.isEmpty(priority))
                            {
                                int memberPriority = 1;
                                
                                try
                                {
                                    memberPriority = Integer.parseInt(priority);
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                                }
                                
                                if (null != memberInfo)
                                {
                                    memberInfo.setUserPriority(memberPriority);
                                }
                            }
                        }
                                              
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    // Leaving list stops member parsing until another list starts; entries outside
                    // any list are ignored.
                    if (GROUP_MEMBER_LIST.equals(parser.getName()))
                    {
                        isGetGroupMembersTag = false;
                    }                   
                    else if (GROUP_MEMBER_ENTRY.equals(parser.getName()))
                    {                       
                        if (null != memberInfo)
                        {
                            groupMembersInfo.getMemberInfoList().add(memberInfo);
                            
                            memberInfo = null;
                        }
                        
                    }
                    
                  default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        ECLog.i(TAG, "groupMembersInfo size:" + groupMembersInfo.getMemberInfoList().size());
        
        ECLog.i(TAG, "parserGroupMembers end---------------------------------------");
    }

    /**
     * Returns the text of DynamicGroupCreationAuth in the private namespace, or an empty string
     * when the input is empty or no such element has non-empty text. The whole document is
     * scanned, so a later element with text replaces an earlier value.
     */
    public String parserDynamicGroupCap(String str)
            throws IOException, XmlPullParserException
    {
        if (TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "str is empty");
            
            return "";
        }
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
        XmlPullParser parser = Xml.newPullParser();
        
        parser.setInput(is, xmlencode);
        
        int eventType = parser.getEventType();
       
        String dynamicGroupCap = "";
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {               
                case XmlPullParser.START_TAG:
                    if (NAMESPACE_PR.equals(parser.getNamespace()))
                    {
                        if (DYNAMIC_GROUP_CREATION_AUTH.equals(parser.getName()))
                        {
                            // Steps onto the element's text; every getText() call below reads this
                            // same event.
                            eventType = parser.next();
                            
                            ECLog.i(TAG, "parserDynamicGroupCap dynamicGroupCap:" + parser.getText());
                            
                            if (!TextUtils.isEmpty(parser.getText()))
                            {
                                dynamicGroupCap = parser.getText();
                            }
                          
                        }
                    }                  
                    
                    break;
                    
                  default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        return dynamicGroupCap;
    }

    /**
     * Returns the text of MissionCriticalOrganization, matched by name in any namespace, or an
     * empty string when the input is empty or no such element has text. The whole document is
     * scanned, and the last non-empty value wins.
     */
    public String parserDepartment(String str)
            throws IOException, XmlPullParserException
    {
        if (TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "str is empty");
            
            return "";
        }
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
        XmlPullParser parser = Xml.newPullParser();
        
        parser.setInput(is, xmlencode);
        
        int eventType = parser.getEventType();
       
        String department = "";
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {               
                case XmlPullParser.START_TAG:
                    if (DEPARTMENT.equals(parser.getName()))
                    {
                        // Steps onto the element's text before reading it; an empty element leaves
                        // the previous value in place.
                        eventType = parser.next();                     
                        
                        if (!TextUtils.isEmpty(parser.getText()))
                        {
                            department = parser.getText();
                        }
                          
                    }                             
                    
                    break;
                    
                  default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        return department;
    }
    
    /**
     * Fills two caller lists from one groupCategory document: each cl becomes a ClusterInfo, and
     * each gInfo becomes a ClusterMembersInfo tied to the enclosing cluster's DN. Both lists must
     * be non-null, because they are cleared before parsing; an empty string returns earlier and
     * leaves them as they were. Example: <groupCategory><cl d="c1"><n>A</n><m>5</m><gInfo
     * g="g1"><s>2</s></gInfo></cl></groupCategory> gives cluster c1 named A with modify ID 5, and
     * member c1/g1 with sort flag 2.
     */
    public void parserClusterAndClusterMemberList(ArrayList<ClusterInfo> clusterInfoList,
                                                  ArrayList<ClusterMembersInfo> clusterMembersInfoList, String str)
            throws IOException, XmlPullParserException
    {
        if (TextUtils.isEmpty(str))
        {
            ECLog.i(TAG, "parserClusterAndClusterMemberList str is empty");
            
            return;
        }
        
        ECLog.i(TAG, "parserClusterAndClusterMemberList start---------------------------------------");
        
        clusterInfoList.clear();
        
        clusterMembersInfoList.clear();
        
        ClusterInfo clusterInfo = null;
        
        ClusterMembersInfo clusterMembersInfo = null;
        
        InputStream is = new ByteArrayInputStream(str.getBytes()); 
        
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
                    // Reuses isGetClusterTag, the flag parserClusterList uses, but switches it on
                    // at groupCategory instead of cl.
                    if (CLUSTER_GROUP_CATEGORY.equals(parser.getName()))
                    {
                        isGetClusterTag = true;
                    }
                    
                    if (isGetClusterTag)
                    {
                        if (parser.getName().equals(CLUSTER_INFO))
                        {
                            clusterInfo = new ClusterInfo();
                            
                            // Reads attribute d by name with no namespace. A missing or empty d
                            // discards this cluster, so its n and m are ignored and it is not
                            // added, while its gInfo children are still kept, only without a
                            // cluster DN.
                            String clusterDn =  parser.getAttributeValue(null, "d");
                                                        
                            ECLog.i(TAG, "parserClusterAndClusterMemberList clusterDn :" + IoUtils.getConfusedText(clusterDn));
                                                        
                            if (TextUtils.isEmpty(clusterDn))
                            {
                                clusterInfo = null;
                                
                                ECLog.i(TAG, "parserClusterAndClusterMemberList cluster dn is null");
                            }
                            else
                            {
                                clusterInfo.setClusterDN(clusterDn);
                            }
                            
                        }
                        else if (parser.getName().equals(CLUSTERNAME))
                        {
                            // Name text is stored as read, empty included, while a cluster is
                            // open.
                            eventType = parser.next();
                            
                            ECLog.i(TAG, "parserClusterAndClusterMemberList clusterName :" + IoUtils.getConfusedText(parser.getText()));
                            
                            if (null != clusterInfo)
                            {
                                clusterInfo.setClusterName(parser.getText());
                            }
                        }
                        else if (parser.getName().equals(CLUSTER_MODIFYID))
                        {
                            eventType = parser.next();
                            
                            ECLog.i(TAG, "parserClusterAndClusterMemberList cluster modifyid :" + parser.getText());
                            
                            if (null != clusterInfo)
                            { 
                                try
                                {
                                    clusterInfo.setModfiyId(Long.parseLong(parser.getText()));
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.e(TAG, " CLUSTER_MODIFYID NumberFormatException:" + e.toString());
                                }                               
                            }
                            
                        }
                        else if (parser.getName().equals(CLUSTER_GROUP_INFO))
                        {
                            // gInfo copies the DN of the cluster currently open, so it must sit
                            // inside its cl, before that end tag clears clusterInfo. A gInfo with
                            // no open cluster is still kept, without a cluster DN.
                            clusterMembersInfo = new ClusterMembersInfo();
                            
                            if (null != clusterInfo)
                            {
                                String clusterDn = clusterInfo.getClusterDN();
                                //cluster contain group info
                                if (!TextUtils.isEmpty(clusterDn))
                                {
                                    clusterMembersInfo.setClusterDN(clusterDn);
                                }
                            }
                            
                            // A missing or empty g attribute discards this member, so a following
                            // s is skipped and nothing is added at the gInfo end tag.
                            String groupDn = parser.getAttributeValue(null, "g");
                            
                            ECLog.i(TAG, "parserClusterAndClusterMemberList cluster member grouupDn :" + IoUtils.getConfusedText(groupDn));
                            
                            if (!TextUtils.isEmpty(groupDn))
                            {
                                clusterMembersInfo.setGroupDN(groupDn);
                            }
                            else 
                            {
                                clusterMembersInfo = null;
                            }

                        }
                        else if (parser.getName().equals(CLUSTER_SORTFLAG))
                        {
                            // Here s is the sort flag of the current gInfo member, not of the
                            // cluster; with no open member it is skipped.
                            eventType = parser.next();
                            
                            if (null != clusterMembersInfo)
                            {
                                
                                try
                                {
                                    clusterMembersInfo.setGroupSortFlag(Long.parseLong(parser.getText()));
                                }
                                catch (NumberFormatException e)
                                {
                                    ECLog.e(TAG, "CLUSTER_MEMBER_SORTFLAG NumberFormatException:" + e.toString());
                                }

                            }
                            
                        }
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    // A cluster is added when cl closes, after its gInfo members, which were added
                    // as each gInfo closed.
                    if (parser.getName().equals(CLUSTER_INFO))
                    {                       
                        if (null != clusterInfo)
                        {
                            clusterInfoList.add(clusterInfo);
                            
                            clusterInfo = null;
                        }     
                        
                    }
                    
                    if (parser.getName().equals(CLUSTER_GROUP_INFO))
                    {
                        if (null != clusterMembersInfo)
                        {
                            clusterMembersInfoList.add(clusterMembersInfo);
                            
                            clusterMembersInfo = null;
                        }    
                    }
                    
                    // The groupCategory end tag clears the shared flag and stops the loop at once.
                    if (CLUSTER_GROUP_CATEGORY.equals(parser.getName()))
                    {
                        isGetClusterTag = false;
                        
                        eventType = XmlPullParser.END_DOCUMENT;
                        
                        continue;
                    }
                    
                    default:
                        break;
            }
            
            eventType = parser.next();
        }
        
        is.close();
        
        ECLog.i(TAG, "parserClusterAndClusterMemberList end---------------------------------------");
    }
}
