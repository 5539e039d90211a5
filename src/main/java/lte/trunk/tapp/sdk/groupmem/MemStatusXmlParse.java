/*
 * Turns a group-member status XML response body into a GroupMemStatusRspMsg using a pull parser.
 * It walks start tags in document order and copies each recognized element's text into the
 * message. The tag constants below are the exact, case-sensitive element names it matches. Member
 * entries are built from UserID and Status elements inside GroupStatusInfo blocks. They are
 * collected into a list that is attached to the message only after the whole document has been
 * read.
 */
package lte.trunk.tapp.sdk.groupmem;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import lte.trunk.tapp.sdk.log.MyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MemStatusXmlParse
{
    public final static String TAG = "MemStatusXmlParse";
    
    public static final String XML_TAG_GROUPID = "GroupID";
    
    public static final String XML_TAG_ACTIVEUSERNUMBER = "ActiveUserNumber";
    
    public static final String XML_TAG_TOTALUSERNUMBER = "TotalUserNumber";
    
    public static final String XML_TAG_TOTALPAGESCOUNT = "TotalPagesCount";
    
    public static final String XML_TAG_PAGEINDEX = "PageIndex";
    
    public static final String XML_TAG_GROUPSTATUSINFO = "GroupStatusInfo";
    
    public static final String XML_TAG_USERID = "UserID";
    
    public static final String XML_TAG_STATUS = "Status";
    
    public MemStatusXmlParse()
    {
    }
    
    /**
     * Returns null for an empty body or for any parse or I/O failure, so a caller never receives a
     * partly filled message. Header fields whose elements are absent are simply never set here.
     */
    public static GroupMemStatusRspMsg parseRspMsg(String body)
    {
        // Per-member state carried across loop iterations: it is reset when a GroupStatusInfo
        // element opens and consumed when that member's Status element is read.
        String userid = null;
        int status = -1;
        if (TextUtils.isEmpty(body))
        {
            MyLog.i(TAG, "parseRspMsg rsp body is null");
            return null;
        }
        
        GroupMemStatusRspMsg rspMsg = new GroupMemStatusRspMsg();
        ArrayList<GroupMemberStatusInfo> memberStatusInfos = new ArrayList<GroupMemberStatusInfo>();
        
        try
        {
            // 工厂类初始化
            XmlPullParserFactory sf = XmlPullParserFactory.newInstance();
            XmlPullParser xp;
            
            // 创建XmlPullParser
            xp = sf.newPullParser();
            
            // 添加被解析的XML
            xp.setInput(new StringReader(body));
            
            // === 开始解析====
            int eventType = xp.next();
            
            // 只要不解析到文档结尾就继续
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                // Only start tags matter. nextText() in each branch consumes the element's text
                // and leaves the parser on its end tag, which the following next() then steps
                // past.
                case XmlPullParser.START_TAG:
                    String szTag = xp.getName();
                    if (XML_TAG_GROUPID.compareTo(szTag) == 0)
                    {
                        rspMsg.setGroupId(xp.nextText());
                    }
                    else if (XML_TAG_TOTALUSERNUMBER.compareTo(szTag) == 0)
                    {
                        // A count that is not a valid long, for example "abc" or an empty element,
                        // is logged and stored as 0 rather than failing the whole parse.
                        long totalUserNum = 0;
                        try
                        {
                            totalUserNum = Long.valueOf(xp.nextText());
                        }
                        catch (NumberFormatException NFE)
                        {
                            MyLog.i(TAG, "totalusernum error");
                        }
                        rspMsg.setTotalUserNum(totalUserNum);
                        
                    }
                    else if (XML_TAG_ACTIVEUSERNUMBER.compareTo(szTag) == 0)
                    {
                        long activUserNum = 0;
                        try
                        {
                            activUserNum = Long.valueOf(xp.nextText());
                        }
                        catch (NumberFormatException NFE)
                        {
                            MyLog.i(TAG, "activUserNum error");
                        }
                        rspMsg.setActivUserNum(activUserNum);
                    }
                    else if (XML_TAG_TOTALPAGESCOUNT.compareTo(szTag) == 0)
                    {
                        // Page fields follow the same rule: a malformed value becomes 0.
                        int totalPageNum = 0;
                        try
                        {
                            totalPageNum = Integer.valueOf(xp.nextText());
                        }
                        catch (NumberFormatException NFE)
                        {
                            MyLog.i(TAG, "totalPageNum error");
                        }
                        rspMsg.setTotalPageNum(totalPageNum);
                    }
                    else if (XML_TAG_PAGEINDEX.compareTo(szTag) == 0)
                    {
                        int pageIndex = 0;
                        try
                        {
                            pageIndex = Integer.valueOf(xp.nextText());
                        }
                        catch (NumberFormatException NFE)
                        {
                            MyLog.i(TAG, "pageIndex error");
                        }
                        rspMsg.setPageIndex(pageIndex);
                    }
                    else if (XML_TAG_GROUPSTATUSINFO.compareTo(szTag) == 0)
                    {
                        // Clearing here keeps a member that lacks its own UserID or Status from
                        // inheriting the previous member's values.
                        userid = null;
                        status = -1;
                    }
                    else if (XML_TAG_USERID.compareTo(szTag) == 0)
                    {
                        userid = xp.nextText();
                    }
                    else if (XML_TAG_STATUS.compareTo(szTag) == 0)
                    {
                        // The entry is created at the Status element with whatever UserID was read
                        // before it, so UserID must precede Status inside each GroupStatusInfo. A
                        // member with no Status element adds no entry. A Status that fails to
                        // parse leaves status at -1 after the reset.
                        try
                        {
                            status = Integer.valueOf(xp.nextText());
                        }
                        catch (Exception e)
                        {
                            MyLog.i(TAG, "user status error");
                        }
                        GroupMemberStatusInfo statusinfo = new GroupMemberStatusInfo(userid, status);
                        memberStatusInfos.add(statusinfo);
                    }
                    break;
                default:
                    break;
                }
                eventType = xp.next();
                
            }
        }
        catch (XmlPullParserException e)
        {
            MyLog.i(TAG, "parseRspMsg error  XmlPullParserException");
            return null;
        }
        catch (IOException e)
        {
            MyLog.i(TAG, "parseRspMsg error IOException");
            return null;
        }
        
        // The list is attached even when empty, so a response with no members yields an empty
        // list.
        rspMsg.setMemberStatusInfos(memberStatusInfos);
        return rspMsg;
    }
}
