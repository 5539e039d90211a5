/*
 * Turns a reply listing temporary cloud groups into ClusterInfo objects in a single XmlPullParser
 * pass. Each cl element opens a new object held in a local variable. Its d, n, m and s children
 * fill the DN, name, modification id and sort flag, and the closing cl tag appends the object to
 * the list. Children that appear while no cl is open are ignored, because the current object is
 * null at that point.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询临时云组信息返回消息体的解析类，解析后的数据放到List<ClusterInfo>中
 */
public class ClusterInfoParser
{
    private static final String TAG = "ClusterInfoParser";

    // 临时云组层级标签
    private final String cluster = "cl";

    // 临时云组DN层级标签
    private final String clusterdn = "d";

    // 临时云组名称层级标签
    private final String clustername = "n";

    // 修改版本号层级标签
    private final String modfiyid = "m";

    // 排序标识层级标签
    private final String sortFlag = "s";

    // XML编码方式
    private final String xmlencode = "UTF-8";

    public List<ClusterInfo> parse(InputStream is) throws IOException, XmlPullParserException
    {
        List<ClusterInfo> ClusterInfoList = null;
        ClusterInfo clusterInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, xmlencode);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created only when the parser reports START_DOCUMENT; without
                    // that event the method returns null, and a reply with no cl elements gives an
                    // empty list.
                    ClusterInfoList = new ArrayList<ClusterInfo>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(cluster))
                    {// 临时云组层级
                        clusterInfo = new ClusterInfo();
                    }
                    else if (parser.getName().equals(clusterdn))
                    {// 临时云组DN信息
                        // Steps onto the element's text; for an empty element this lands on its
                        // END_TAG instead, and the loop's final next call then moves past that end
                        // tag.
                        eventType = parser.next();
                        if (null != clusterInfo)
                        {
                            clusterInfo.setClusterDN(parser.getText());
                        }
                    }
                    else if (parser.getName().equals(clustername))
                    {// 临时云组名称信息
                        eventType = parser.next();
                        if (null != clusterInfo)
                        {
                            clusterInfo.setClusterName(parser.getText());
                        }
                    }
                    else if (parser.getName().equals(modfiyid))
                    {
                        eventType = parser.next();
                        if (null != clusterInfo)
                        {
                            try
                            {
                                // Text that is not a decimal long, such as 12a, is logged and
                                // leaves modfiyId at its default of 0.
                                clusterInfo.setModfiyId(Long.parseLong(parser.getText()));
                            }
                            catch (NumberFormatException e)
                            {
                                ECLog.e(TAG, "modfiyid NumberFormatException:" + e.toString());
                            }
                        }
                    }
                    else if (parser.getName().equals(sortFlag))
                    {
                        eventType = parser.next();
                        if (null != clusterInfo)
                        {
                            try
                            {
                                // A bad sort flag is handled the same way and leaves sortFlag at
                                // its default of 0.
                                clusterInfo.setSortFlag(Long.parseLong(parser.getText()));
                            }
                            catch (NumberFormatException e)
                            {
                                ECLog.e(TAG, "sortFlag NumberFormatException:" + e.toString());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(cluster))
                    {// 针对层级结束
                        if (null != ClusterInfoList)
                        {
                            // Clearing the reference after the append makes each cl add exactly
                            // one entry and makes later stray d, n, m or s tags be dropped.
                            ClusterInfoList.add(clusterInfo);
                            clusterInfo = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return ClusterInfoList;
    }

}
