package lte.trunk.tms.cm.xmlparser;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lte.trunk.tms.api.log.MyLog;

/**
 * XPath selections on the profile documents.
 */
public class XpathUtil
{
    private static final String TAG = "XpathUtil";

    /**
     * @return the first node that the expression selects below node, or null
     */
    public static Node selectSingleNode(String express, Node node)
    {
        try
        {
            return (Node) newXPath().evaluate(express, node, XPathConstants.NODE);
        }
        catch (XPathExpressionException e)
        {
            MyLog.e(TAG, "selectSingleNode failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the nodes that the expression selects below node, or null
     */
    public static NodeList selectNodes(String express, Node node)
    {
        try
        {
            return (NodeList) newXPath().evaluate(express, node, XPathConstants.NODESET);
        }
        catch (XPathExpressionException e)
        {
            MyLog.e(TAG, "selectNodes failed: " + e.getMessage());
            return null;
        }
    }

    private static XPath newXPath()
    {
        return XPathFactory.newInstance().newXPath();
    }
}
