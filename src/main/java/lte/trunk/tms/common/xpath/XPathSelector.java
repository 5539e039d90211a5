/*
 * Adapts Xpath to ISelector: the one-argument constructor compiles the expression once, and each
 * select method forwards to that instance. Only that constructor creates the Xpath, so the select
 * methods depend on it having been used. A bad expression surfaces as an IllegalArgumentException
 * that wraps the compile error.
 */
package lte.trunk.tms.common.xpath;

import android.util.Log;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * Main function: select web element by xpath
 *
 */
public class XPathSelector implements ISelector
{

    private static final String TAG = XPathSelector.class.getSimpleName();

    // 剥离当前类和Xpath类，Xpath为独立工具类
    private Xpath xpath;

    // xml 默认前缀（web有些节点也会带该前缀，xpath处理会异常）
    private String targetStr = "*:";

    /**
     * Replacement for targetStr, so every "*:" prefix is deleted.
     */
    private String replaceStr = "";

    /**
     * Constructor
     *
     */
    public XPathSelector()
    {}

    /**
     * Constructor with parameter xpathStr
     *
     * @param xpathStr
     *         the xpath expression
     */
    public XPathSelector(String xpathStr)
    {
        xpath = new Xpath();
        try
        {
            xpath.init(xpathStr);
        }
        catch (XPathExpressionException e)
        {
            // init失败后直接抛出异常，交给外部调用进行try catch
            Log.e(TAG, "XPathSelector init XPathExpressionException");
            // Rethrown unchecked so callers need not declare the checked compile error.
            throw new IllegalArgumentException("XPath error!", e);
        }
    }

    /**
     * @param pathStr
     *         init xpathStr by pathStr
     * @return String
     */
    public String initXpathStr(String pathStr)
    {
        String tmpPathStr = null;
        if (pathStr != null)
        {
            tmpPathStr = pathStr.replace(targetStr, replaceStr);
        }
        return tmpPathStr;
    }

    @Override
    public String select(String text)
    {
        return xpath.select(text);
    }

    @Override
    public List<String> selectList(String text)
    {
        return xpath.selectList(text);
    }

    @Override
    public String selectHtml(String text)
    {
        return xpath.selectHtml(text);
    }

    @Override
    public List<String> selectHtmlList(String text)
    {
        return xpath.selectHtmlList(text);
    }
}
