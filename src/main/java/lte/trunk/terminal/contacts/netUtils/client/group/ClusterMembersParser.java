/*
 * Parses a reply about temporary cloud group membership into ClusterMembersInfo objects, using the
 * same one-pass pull-parser pattern as ClusterInfoParser. Each cg element starts a new object held
 * in a local variable. Its c, g and s children set the cluster DN, group DN and sort flag, and the
 * closing cg tag appends the object to the list. Child tags that appear while no cg is open are
 * dropped, because the current object is null there.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 查询临时云组成员关系信息返回消息体的解析类，解析后的数据放到List<ClusterMembersInfo>中
 */
public class ClusterMembersParser
{
    private static final String TAG = "ClusterMembersParser";

    // 临时云组成员关系层级标签
    private final String clustergroup = "cg";

    // 临时云组DN层级标签
    private final String clusterdn = "c";

    // 临时云组成员组号码层级标签
    private final String groupdn = "g";

    // 临时云组成员组排序标识层级标签
    private final String memberSortFlag = "s";

    // XML编码方式
    private final String xmlencode = "UTF-8";

    @SuppressWarnings("unchecked")
    public List<ClusterMembersInfo> parse(InputStream is) throws IOException, XmlPullParserException
    {
        List<ClusterMembersInfo> cluterMembersInfoList = null;
        ClusterMembersInfo clusterGroupInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, xmlencode);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    // A raw ArrayList, covered by the unchecked suppression on parse; it is
                    // created only at START_DOCUMENT, so parse returns null if that event never
                    // arrives and an empty list when the reply has no cg elements.
                    cluterMembersInfoList = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(clustergroup))
                    {// 临时云组层级
                        clusterGroupInfo = new ClusterMembersInfo();
                    }
                    else if (parser.getName().equals(clusterdn))
                    {// 临时云组DN信息
                        // Moves onto the text of c; an empty element lands on its END_TAG instead,
                        // and the loop's final next call then moves past that end tag.
                        eventType = parser.next();
                        if (null != clusterGroupInfo)
                        {
                            clusterGroupInfo.setClusterDN(parser.getText());
                        }
                    }
                    else if (parser.getName().equals(groupdn))
                    {// 临时云组成员DN信息
                        eventType = parser.next();
                        if (null != clusterGroupInfo)
                        {
                            clusterGroupInfo.setGroupDN(parser.getText());
                        }
                    }
                    else if (parser.getName().equals(memberSortFlag))
                    {
                        eventType = parser.next();
                        if (null != clusterGroupInfo)
                        {
                            try
                            {
                                // A sort flag that is not a decimal long, such as 7x, is logged
                                // and leaves the 0L default set by the no-argument constructor.
                                clusterGroupInfo.setGroupSortFlag(Long.parseLong(parser.getText()));
                            }
                            catch (NumberFormatException e)
                            {
                                ECLog.e(TAG, "memberSortFlag NumberFormatException:" + e.toString());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(clustergroup))
                    {// 针对层级结束
                        if (null != cluterMembersInfoList)
                        {
                            // Clearing the reference after the append makes each cg add exactly
                            // one entry and makes c, g or s tags that follow it before the next cg
                            // be ignored.
                            cluterMembersInfoList.add(clusterGroupInfo);
                            clusterGroupInfo = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return cluterMembersInfoList;
    }

    public String serialize(final List<ClusterMembersInfo> clusterGroupInfoList) throws IOException
    {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        xmlSerializer.setOutput(stringWriter);
        xmlSerializer.startDocument(xmlencode, true);

        return null;
    }

}
