/*
 * Compiles one XPath expression and evaluates it against documents supplied as text, parsed either
 * as XML through the DOM parser or as HTML repaired by HtmlCleaner and converted to a DOM. init
 * must run first: it strips each "*:" from the expression and compiles it, and all four select
 * methods reuse that compiled expression. Each select first asks for a node-set and falls back to
 * a string when the result is not one. Attribute and text nodes give their text, and other nodes
 * are serialized as markup without an XML declaration. Failures are logged and become null for the
 * single-value methods, or a possibly partial list for the list methods.
 */
package lte.trunk.tms.common.xpath;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Xpath
{

    private static final String TAG = Xpath.class.getSimpleName();

    /**
     * The XML select methods turn the text into bytes in this charset before handing it to the
     * parser.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Passed as the OMIT_XML_DECLARATION value, so serialized nodes carry no leading XML
     * declaration.
     */
    private static final String XML_DECLARE = "yes";

    /**
     * Null until init compiles successfully; every select method evaluates it as is.
     */
    private XPathExpression xPathExpression;

    /**
     * The expression after prefix stripping, kept only for log messages.
     */
    private String xpathStr;

    // xml 默认前缀（web有些节点也会带该前缀，xpath处理会异常）
    private String targetStr = "*:";

    private String replaceStr = "";

    /**
     * Each call builds a fresh factory. If compile fails, xpathStr is already updated while
     * xPathExpression keeps its earlier value. A null pathStr reaches compile as null, which the
     * XPath API rejects with a NullPointerException.
     */
    public void init(String pathStr) throws XPathExpressionException
    {
        xpathStr = initXpathStr(pathStr);
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xPath = xPathFactory.newXPath();
        xPath.setNamespaceContext(new SimpleNamespaceContext());
        xPathExpression = xPath.compile(xpathStr);

    }

    /**
     * @param pathStr
     *            init xpathStr by pathStr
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

    /**
     * xpath select an node by input text
     *
     * @param text
     *            the text to analysis
     * @return String
     */
    public String select(String text)
    {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(text))
        {
            Log.e(TAG, "select text is empty");
            return null;
        }
        try
        {
            // 创建dom对象
            DocumentBuilderFactory domFact = DocumentBuilderFactory.newInstance();
            // 获得documentBuilder 解析xml的对象，可获得Document
            domFact.setIgnoringElementContentWhitespace(true);
            // Entity references stay as reference nodes rather than being replaced by their text.
            domFact.setExpandEntityReferences(false);
            DocumentBuilder db = domFact.newDocumentBuilder();
            ByteArrayInputStream bInput = null;
            bInput = new ByteArrayInputStream(text.getBytes(CHARSET));
            // Malformed XML throws SAXException here, which is logged and makes the method return
            // null.
            Document doc = db.parse(bInput);
            Object eval;
            try
            {
                // When the expression cannot yield a node-set, this throws and the evaluation is
                // retried as a string; for example, "count(//item)" on a document with three item
                // elements gives "3".
                eval = xPathExpression.evaluate(doc, XPathConstants.NODESET);
            }
            catch (XPathExpressionException xpe)
            {
                // If the string evaluation also fails, the exception reaches the outer catch and
                // the method returns null.
                eval = xPathExpression.evaluate(doc, XPathConstants.STRING);
            }
            if (eval instanceof NodeList)
            {
                NodeList nodeList = (NodeList) eval;
                // No match gives null, the same value as an error, so callers cannot tell the two
                // apart.
                if (nodeList.getLength() == 0)
                {
                    Log.e(TAG, "select nodeList.getLength() == 0 ");
                    return null;
                }
                // Only the first node of the list is used.
                Node item = nodeList.item(0);
                // For "//item/@id" on <item id="7"/> this returns "7" rather than serialized
                // markup.
                if (item.getNodeType() == Node.ATTRIBUTE_NODE || item.getNodeType() == Node.TEXT_NODE)
                {
                    return item.getTextContent();
                }
                StringWriter writer = new StringWriter();
                // A new transformer is built for each call and writes the element with all its
                // descendants as markup.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, XML_DECLARE);
                transformer.transform(new DOMSource(item), new StreamResult(writer));
                return writer.toString();
            }
            // A string result is returned as is, and it may be empty.
            return eval.toString();
            // CHECKSTYLE:OFF
        }
        catch (ParserConfigurationException e)
        {
            Log.e(TAG, "select text error, ParserConfigurationException" + xpathStr, e);
        }
        catch (XPathExpressionException e)
        {
            Log.e(TAG, "select text error, XPathExpressionException" + xpathStr, e);
        }
        catch (SAXException e)
        {
            Log.e(TAG, "select text error, SAXException" + xpathStr, e);
        }
        catch (IOException e)
        {
            Log.e(TAG, "select text error, IOException" + xpathStr, e);
        }
        catch (TransformerException e)
        {
            Log.e(TAG, "select text error, TransformerException" + xpathStr, e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            Log.e(TAG, "select text error, TransformerFactoryConfigurationError" + xpathStr, e);
            // CHECKSTYLE:ON
        }
        // Reached only after one of the caught failures has been logged.
        return null;
    }

    /**
     * xpath select an node list by input text
     *
     * @param text
     *            the text to analysis
     * @return List
     */
    public List<String> selectList(String text)
    {
        // Created before the empty check so that every path returns a non-null list.
        List<String> resultList = new ArrayList<String>();
        if (TextUtils.isEmpty(text))
        {
            Log.e(TAG, "selectList text is empty");
            return resultList;
        }
        try
        {
            // 创建dom对象
            DocumentBuilderFactory domFact = DocumentBuilderFactory.newInstance();
            // 获得documentBuilder 解析xml的对象，可获得Document
            domFact.setIgnoringElementContentWhitespace(true);
            domFact.setExpandEntityReferences(false);
            DocumentBuilder db = domFact.newDocumentBuilder();
            ByteArrayInputStream bInput = null;
            bInput = new ByteArrayInputStream(text.getBytes(CHARSET));
            Document doc = db.parse(bInput);
            Object eval;
            try
            {
                eval = xPathExpression.evaluate(doc, XPathConstants.NODESET);
            }
            catch (XPathExpressionException xpe)
            {
                eval = xPathExpression.evaluate(doc, XPathConstants.STRING);
            }
            if (eval instanceof NodeList)
            {
                NodeList nodeList = (NodeList) eval;
                StreamResult xmlOutput = null;
                // One transformer is reused for every node in the list.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                xmlOutput = new StreamResult();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, XML_DECLARE);
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node item = nodeList.item(i);
                    if (item.getNodeType() == Node.ATTRIBUTE_NODE || item.getNodeType() == Node.TEXT_NODE)
                    {
                        resultList.add(item.getTextContent());
                        continue;
                    }
                    // A fresh writer for each node keeps each entry to one node's markup; reusing
                    // one writer would concatenate earlier nodes into later entries.
                    xmlOutput.setWriter(new StringWriter());
                    transformer.transform(new DOMSource(item), xmlOutput);
                    resultList.add(xmlOutput.getWriter().toString());
                }
            }
            else
            {
                // A non-node result becomes a one-element list, for example ["3"] for a count.
                resultList.add(eval.toString());
            }
            // CHECKSTYLE:OFF
        }
        catch (ParserConfigurationException e)
        {
            // On any caught failure the list is returned with whatever entries were added before
            // the failure.
            Log.e(TAG, "selectList text error, ParserConfigurationException" + xpathStr, e);
        }
        catch (XPathExpressionException e)
        {
            Log.e(TAG, "selectList text error, XPathExpressionException" + xpathStr, e);
        }
        catch (SAXException e)
        {
            Log.e(TAG, "selectList text error, SAXException" + xpathStr, e);
        }
        catch (IOException e)
        {
            Log.e(TAG, "selectList text error, IOException" + xpathStr, e);
        }
        catch (TransformerException e)
        {
            Log.e(TAG, "selectList text error, TransformerException" + xpathStr, e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            Log.e(TAG, "selectList text error, TransformerFactoryConfigurationError" + xpathStr, e);
        }
        // CHECKSTYLE:ON
        return resultList;
    }

    /**
     * Same flow as select, except that the text is repaired by HtmlCleaner and converted to a DOM
     * instead of being parsed as strict XML.
     */
    public String selectHtml(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            Log.e(TAG, "select text is empty");
            return null;
        }
        try
        {
            // 创建dom对象
            HtmlCleaner htmlCleaner = new HtmlCleaner();
            CleanerProperties cleanerProperties = htmlCleaner.getProperties();
            // Namespace handling is turned off both for cleaning and for the DomSerializer below,
            // which shares these properties.
            cleanerProperties.setNamespacesAware(false);
            // 清洗html，得到根节点
            TagNode rootNode = htmlCleaner.clean(text);
            // A null root returns null without evaluating the expression.
            if (rootNode == null)
            {
                Log.e(TAG, "selectHtml tagNode is null.");
                return null;
            }
            Document doc = new DomSerializer(cleanerProperties).createDOM(rootNode);
            Object eval;
            try
            {
                eval = xPathExpression.evaluate(doc, XPathConstants.NODESET);
            }
            catch (XPathExpressionException xpe)
            {
                eval = xPathExpression.evaluate(doc, XPathConstants.STRING);
            }
            if (eval instanceof NodeList)
            {
                NodeList nodeList = (NodeList) eval;
                if (nodeList.getLength() == 0)
                {
                    // Unlike select, a no-match result here is not logged.
                    return null;
                }
                Node item = nodeList.item(0);
                if (item.getNodeType() == Node.ATTRIBUTE_NODE || item.getNodeType() == Node.TEXT_NODE)
                {
                    return item.getTextContent();
                }
                // The node is serialized into its own writer, which is read back after the
                // transform.
                StreamResult xmlOutput = new StreamResult(new StringWriter());
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, XML_DECLARE);
                transformer.transform(new DOMSource(item), xmlOutput);
                return xmlOutput.getWriter().toString();
            }
            return eval.toString();
            // CHECKSTYLE:OFF
        }
        catch (ParserConfigurationException e)
        {
            Log.e(TAG, "select text error, ParserConfigurationException" + xpathStr, e);
        }
        catch (XPathExpressionException e)
        {
            Log.e(TAG, "select text error, XPathExpressionException" + xpathStr, e);
        }
        catch (TransformerException e)
        {
            Log.e(TAG, "select text error, TransformerException" + xpathStr, e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            Log.e(TAG, "select text error, TransformerFactoryConfigurationError" + xpathStr, e);
            // CHECKSTYLE:ON
        }
        return null;
    }

    /**
     * HTML counterpart of selectList, returning a non-null list on every path.
     */
    public List<String> selectHtmlList(String text)
    {
        List<String> resultList = new ArrayList<String>();
        if (TextUtils.isEmpty(text))
        {
            Log.e(TAG, "selectList text is empty");
            return resultList;
        }
        try
        {
            // 创建dom对象
            HtmlCleaner htmlCleaner = new HtmlCleaner();
            CleanerProperties cleanerProperties = htmlCleaner.getProperties();
            cleanerProperties.setNamespacesAware(false);
            // 清洗html，得到根节点
            TagNode rootNode = htmlCleaner.clean(text);
            if (rootNode == null)
            {
                Log.e(TAG, "selectHtmlList tagNode is null.");
                return resultList;
            }
            Document doc = new DomSerializer(cleanerProperties).createDOM(rootNode);
            Object eval;
            try
            {
                eval = xPathExpression.evaluate(doc, XPathConstants.NODESET);
            }
            catch (XPathExpressionException xpe)
            {
                eval = xPathExpression.evaluate(doc, XPathConstants.STRING);
            }
            if (eval instanceof NodeList)
            {
                NodeList nodeList = (NodeList) eval;
                StreamResult xmlOutput = null;
                // One transformer serves every node, and each node gets a fresh writer inside the
                // loop.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                xmlOutput = new StreamResult();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, XML_DECLARE);
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node item = nodeList.item(i);
                    if (item.getNodeType() == Node.ATTRIBUTE_NODE || item.getNodeType() == Node.TEXT_NODE)
                    {
                        resultList.add(item.getTextContent());
                        continue;
                    }
                    xmlOutput.setWriter(new StringWriter());
                    transformer.transform(new DOMSource(item), xmlOutput);
                    resultList.add(xmlOutput.getWriter().toString());
                }
            }
            else
            {
                // A non-node result becomes a single-element list.
                resultList.add(eval.toString());
            }
            // CHECKSTYLE:OFF
        }
        catch (ParserConfigurationException e)
        {
            // On any caught failure the list keeps the entries added before the failure.
            Log.e(TAG, "selectHtmlList text error, ParserConfigurationException" + xpathStr, e);
        }
        catch (XPathExpressionException e)
        {
            Log.e(TAG, "selectHtmlList text error, XPathExpressionException" + xpathStr, e);
        }
        catch (TransformerException e)
        {
            Log.e(TAG, "selectHtmlList text error, TransformerException" + xpathStr, e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            Log.e(TAG, "selectHtmlList text error, TransformerFactoryConfigurationError" + xpathStr, e);
            // CHECKSTYLE:ON
        }
        // An empty list can mean empty text, a null root, no match, or a failure before the first
        // entry.
        return resultList;
    }

}
