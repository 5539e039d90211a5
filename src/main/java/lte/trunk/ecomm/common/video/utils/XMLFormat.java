/*
 * Builds small XML strings from DOM elements and reads values back out of XML text. getDocument
 * gives an empty DOM Document, the createXML methods attach a root with children, and formatXML
 * serialises the document to an indented UTF-8 string. Reading runs one of two ways:
 * getElementValue pulls the text of each matching element with an XmlPullParser, and
 * getElementSection cuts out whole tag blocks by plain string search. Failures are logged and
 * reported as null, except that getElementSection gives an empty list when nothing matches.
 */
package lte.trunk.ecomm.common.video.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lte.trunk.tapp.sdk.log.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLFormat
{
    private static final String TAG = "XMLFormat";
    
    /* 创建Document */
    public static Document getDocument()
    {
        // Stays null when the builder cannot be configured, so callers must check before use.
        Document document = null;
        DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
        
        try
        {
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.newDocument();
        }
        catch (ParserConfigurationException e)
        {
            MyLog.e(TAG, "FormatXML document is null");
        }
        
        return document;
    }
    
    /**
     * 将Document转换为xml字符串
     * @param doc
     * @param useDeclaration  是否输出xml声明
     * @return xml字符串，失败时为null
     */
    public static String formatXML(Document doc, boolean useDeclaration)
    {
        String transxml = null;
        
        if (null == doc)
        {
            MyLog.e(TAG, "FormatXML document is null");
            return null;
        }
        
        try
        {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            
            // The output goes to a StringWriter, which holds characters, so the encoding only
            // fills in the declaration.
            transformer.setOutputProperty(OutputKeys.ENCODING,
                    "UTF-8");
            
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            
            // OMIT_XML_DECLARATION is the inverse of useDeclaration, so true writes the
            // declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                         useDeclaration == true ? "no" : "yes");
            
            DOMSource source = new DOMSource(doc);
            StringWriter out = new StringWriter();
            StreamResult result = new StreamResult(out);
            transformer.transform(source, result);
            
            transxml = out.toString();
        }
        catch (TransformerException e)
        {
            MyLog.e(TAG, "FormatXML failed");
        }
        
        return transxml;
    }
    
    /**
     * 添加节点到xml
     * @param topElementName  根节点名
     * @param elementNameValue  Map<节点名，节点内容>
     * @return xml字符串，失败时为null
     */
    public static String createXML(String topElementName,
            Map<String, String> elementNameValue)
    {        
        // Each map entry becomes one child of the root, with the key as tag and the value as text.
        // An empty map gives a root with no children, and a key that is not a valid XML name makes
        // createElement throw an unchecked DOMException, which is not caught here.
        if (TextUtils.isEmpty(topElementName)
                || elementNameValue == null)
        {
            MyLog.e(TAG, "Element name is null");
            return null;
        }
        
        Document document = XMLFormat.getDocument();
        if (null == document)
        {
            MyLog.e(TAG, "CreateXML document is null");
            return null;
        }
        
        Element root = document.createElement(topElementName);
        document.appendChild(root);
        // Children follow the map's own iteration order, so pass an ordered map when element order
        // matters.
        Iterator<Map.Entry<String, String>> iter = elementNameValue.entrySet()
                .iterator();
        
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            Element elementTmepo = document.createElement(entry.getKey());
            elementTmepo.setTextContent(entry.getValue());
            root.appendChild(elementTmepo);
        }
        
        return formatXML(document, true);
    }

    /**
     * Wraps the given elements under a new element named nodeTag. It returns null for a null
     * document, an empty tag or a null or empty list. The children must come from doc, and
     * appendChild moves any child that already has a parent.
     */
    public static Element createXMLNodeElement(Document doc,
            String nodeTag,
            ArrayList<Element> childElementNameValue)
    {
        Element nodeElement = null;
        
        if (doc == null)
        {
            return nodeElement;
        }
        
        if (TextUtils.isEmpty(nodeTag)
                || childElementNameValue == null
                || childElementNameValue.size() == 0)
        {
            return nodeElement;
        }
        
        nodeElement = doc.createElement(nodeTag);
        
        for (Element ele : childElementNameValue)
        {
            nodeElement.appendChild(ele);
        }
        return nodeElement;
    }
    
    /**
     * An empty value also returns null, so this never makes an empty element.
     */
    public static Element createXMLElement(Document doc, String tag, String value)
    {
        if (doc == null
                || TextUtils.isEmpty(tag)
                || TextUtils.isEmpty(value))
        {
            MyLog.e(TAG, "CreateXML document is null");
            return null;
        }
        
        Element element = doc.createElement(tag);
        element.setTextContent(value);
        
        return element;
    }
    
    /**
     * Appends a new root to the caller's document and serialises it with a declaration; doc must
     * not already have a document element, or appendChild throws. An empty child list is accepted
     * and gives a bare root.
     */
    public static String createXML(Document doc, String topElementName, 
            ArrayList<Element> childNode)
    {
        if (doc == null
                || TextUtils.isEmpty(topElementName)
                || childNode == null)
        {
            MyLog.e(TAG, "CreateXML document is null");
            return null;
        }
        
        Element root = doc.createElement(topElementName);
        doc.appendChild(root);
        
        for (Element ele : childNode)
        {
            root.appendChild(ele);
        }
        
        return formatXML(doc, true);
    }
    
    /**
     * Serialises a single element holding the value, e.g. ("id", "5", false) gives <id>5</id> with
     * no declaration. An empty name or value returns null.
     */
    public static String createXML(String elementName, String elementValue,
            boolean xmlDeclaration)
    {
        if (TextUtils.isEmpty(elementName)
                || TextUtils.isEmpty(elementValue))
        {
            MyLog.e(TAG, "Element value is null");
            return null;
        }
        
        Document document = XMLFormat.getDocument();
        if (document == null)
        {
            MyLog.e(TAG, "CreateXML document is null");
            return null;
        }
        Element root = document.createElement(elementName);
        root.setTextContent(elementValue);
        document.appendChild(root);
        
        return formatXML(document, xmlDeclaration);
    }
    
    /**
     * Collects the text of every element whose name matches tag, in document order. For
     * "<a><b>1</b><b>2</b></a>" and tag "b" the result is ["1", "2"]; no match returns null, not
     * an empty list.
     */
    public static ArrayList<String> getElementValue(
            String sXml, String tag)
    {
        if (TextUtils.isEmpty(sXml)
                || TextUtils.isEmpty(tag))
        {
            MyLog.e(TAG, "Parse xml is null");
            return null;
        }
        
        try
        {
            String strCode = "UTF-8";
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                    sXml.getBytes(strCode));
            

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName gives the local name, so a prefixed tag p:b
            // matches "b".
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(tInputStringStream, strCode);
            
            ArrayList<String> list = new ArrayList<String>();
            
            int eventType = xmlPullParser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG
                        && tag.compareTo(xmlPullParser.getName()) == 0)
                {
                    // nextText only reads plain text; a matching element with child elements makes
                    // it throw, and the catch below then returns null for the whole call.
                    list.add(xmlPullParser.nextText());
                }
                eventType = xmlPullParser.next();
            }
            
            return (list.size() == 0) ? null : list;
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "Parse xml exception");
            return null;
        }
        
    }
    
    /**
     * Returns each "<tag>...</tag>" block including its tags, found by literal string search, so
     * tags with attributes or spaces are not found. No match gives an empty list, unlike the null
     * from getElementValue.
     */
    public static ArrayList<String> getElementSection(
            String sXml, String tag)
    {
        if (TextUtils.isEmpty(sXml)
                || TextUtils.isEmpty(tag))
        {
            MyLog.e(TAG, "Invalid params");
            return null;
        }
        
        int size = sXml.length();
        
        String preStr = "<" + tag + ">";
        String backStr = "</" + tag + ">";
        
        int preIndex = 0;
        int backIndex = 0;
        
        int sIdx = 0;
        int eIdx = 0;
        
        String tmp = null;
        ArrayList<String> list = new ArrayList<String>();
        
        // Trace "<r><x>1</x><x>2</x></r>" with tag "x": the open tag is at 3 and the close at 7,
        // giving "<x>1</x>" and eIdx 11. The next pair, 11 and 15, gives "<x>2</x>" and eIdx 19.
        // The next search returns -1 and the loop stops.
        while (eIdx < size)
        {
            sIdx = (sXml.indexOf(preStr, eIdx));
            if (sIdx == -1)
            {
                break;
            }
            else
            {
                preIndex = sIdx;
            }
            
            eIdx = (sXml.indexOf(backStr, preIndex + preStr.length()));
            
            // An open tag with no close after it takes the rest of the string as a last block.
            if (eIdx == -1)
            {
                tmp = sXml.substring(preIndex, size);
                list.add(tmp);
                break;
            }
            
            backIndex = eIdx;
            tmp = sXml.substring(preIndex, backIndex + backStr.length());
            list.add(tmp);
            
            // The search resumes after this closing tag, so blocks never overlap. A nested tag of
            // the same name ends at the first closing tag found.
            eIdx = backIndex + backStr.length();
        }
        
        return list;
    }
}
