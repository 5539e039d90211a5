/*
 * Turns an XCAP diff XML body into a list of DocumentInfo records, one per document child of the
 * root, each holding its update items. The String overload encodes the body and passes a byte
 * stream to the InputStream overload. That overload builds a DOM and hands it to
 * parseDocumentInfos, which reads the root's xcap-root attribute and cap value once, then calls
 * buildDocumentInfo for each document element and buildDocumentItem for each of its child
 * elements. Parse failures and missing root data are logged under TAG and produce an immutable
 * empty list, so callers must not add to a result they did not check.
 */
package lte.trunk.tms.cm.xmlparser;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.cm.cmc.bean.DocumentInfo;
import lte.trunk.tms.cm.cmc.bean.DocumentItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XDiffParser
{
    private final String TAG = "TMS_CM";
    
    private List<DocumentInfo> doucmentInfoList;
    
    public XDiffParser()
    {
        
    }
    
    /**
     * 解析XML
     * @param body
     * @return List<DocumentInfo>
     */
    public List<DocumentInfo> parser(String body)
    {
        
        // A null or empty body returns before any stream is built or timing starts.
        if (TextUtils.isEmpty(body))
        {
            return Collections.emptyList();
        }
        
        try
        {
            long startTime = System.currentTimeMillis();
            // String.getBytes() encodes with the platform default charset, and the DOM parser
            // decodes those bytes by the XML declaration, so non-ASCII text depends on the two
            // agreeing.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(body.getBytes());
            
            List<DocumentInfo> documentInfoList = parser(inputStream);
            inputStream.close();
            long endTime = System.currentTimeMillis();
            // The elapsed milliseconds cover encoding, DOM parsing and building the list.
            MyLog.i(TAG, "XDiffParser parse time:" + (endTime - startTime));
            return documentInfoList;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "XDiffParser IOException:" + e.getMessage());
        }
        catch (Exception e)
        {
            // Catches runtime exceptions escaping the stream overload as well, so this entry point
            // returns an empty list instead of propagating them.
            MyLog.e(TAG, "XDiffParser parserException:" + e.getMessage());
        }

        return Collections.emptyList();
    }
    
    /**
     * The stream is not closed here, so the caller owns it. Only the four checked parse failures
     * are caught; runtime exceptions propagate to whoever called this overload.
     */
    public List<DocumentInfo> parser(InputStream inputStream)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
            // Entity references stay as reference nodes in the tree instead of being replaced by
            // their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder db = factory.newDocumentBuilder();
            Document document = db.parse(inputStream);
            List<DocumentInfo> documentInfoList = parseDocumentInfos(document);
            return documentInfoList;
        }
        catch (ParserConfigurationException e)
        {
            MyLog.e(TAG, "XDiffParser ParserConfigurationException:" + e.getMessage());
        }
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, "XDiffParser parser FileNotFoundException");
        }
        catch (SAXException e)
        {
            MyLog.e(TAG, "XDiffParser parser SAXException");
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "XDiffParser parser IOException");
        }
        
        return Collections.emptyList();
    }
    
    /**
     * 解析xml，得到DocumentInfo list
     * @param document
     * @return List<DocumentInfo>
     */
    private List<DocumentInfo> parseDocumentInfos(Document document)
    {
        MyLog.i(TAG, "XDiffParser parseDocumentInfos");
        
        // DOM getAttribute returns an empty string for a missing attribute, so the isEmpty check
        // rejects both an absent and a blank xcap-root, and the whole body then yields no
        // documents.
        Element rootElement = (Element)document.getDocumentElement();
        String xdiffRoot = rootElement.getAttribute("xcap-root");
        if (TextUtils.isEmpty(xdiffRoot))
        {
            MyLog.e(TAG, "XDiffParser parseDocumentInfos xdiffRoot null");
            return Collections.emptyList();
        }
        
        List<DocumentInfo> documentInfoList = new ArrayList<DocumentInfo>();
        
        NodeList nodeList = rootElement.getChildNodes();
        if (nodeList == null || nodeList.getLength() <= 0)
        {
            MyLog.e(TAG, "XDiffParser parseDocumentInfos elements null");
            return Collections.emptyList();
        }
        
        int length = nodeList.getLength();
        
        // The cap is looked up once and the same string is set on every DocumentInfo built in the
        // loop.
        String cap = getCapValue(rootElement);
        
        for (int i = 0; i < length; i++)
        {
            Node node = nodeList.item(i);
            // The name is tested as a substring of "diff:document", so whitespace "#text" nodes
            // and differently named children are skipped here.
            if (!"diff:document".contains(node.getNodeName()))
            {
                continue;
            }
            
            // Guards the cast, since a node passing the name test is not necessarily an Element.
            if (!(node instanceof Element))
            {
                continue;
            }
            Element element = (Element)node;
            
            // The info is added before its children are read, so a document element with no usable
            // children still appears with an empty update list.
            DocumentInfo documentInfo = buildDocumentInfo(element, xdiffRoot);
            documentInfo.setCap(cap);
            documentInfoList.add(documentInfo);
            
            NodeList childNodes = element.getChildNodes();
            if (childNodes == null || childNodes.getLength() == 0)
            {
                MyLog.e(TAG, "XDiffParser parseDocumentInfos no child");
                continue;
            }
            for(int j = 0; j < childNodes.getLength(); j++)
            {
                Node childNode = childNodes.item(j);
                // Text and comment children, such as indentation between elements, are skipped.
                if (!(childNode instanceof Element))
                {
                    continue;
                }
                Element childElement = (Element)childNode;
                DocumentItem documentItem = buildDocumentItem(childElement);
                // A child without a sel attribute yields null and is dropped without abandoning
                // the rest of this document's children.
                if (documentItem == null)
                {
                    MyLog.e(TAG, "XDiffParser parseDocumentInfos documentItem null");
                    continue;
                }
                
                // Items are appended in document order into the update list held by this
                // DocumentInfo.
                documentInfo.getUpdateNodeList().add(documentItem);
            }
        }
        
        return documentInfoList;
    }
    
    /**
     * 获取diff指令的cap节点值
     * @param rootElement
     * @return
     */
    private String getCapValue(Element rootElement)
    {
        String capExpression = "/xcap-diff/cap";
        // The absolute path is evaluated by XpathUtil against the root element; when nothing
        // matches, cap stays the empty string.
        Node capNode = XpathUtil.selectSingleNode(capExpression, rootElement);
        String cap = "";
        if (capNode != null)
        {
            cap = capNode.getTextContent();
        }

        return cap;
    }
    
    /**
     * 构建DocumentInfo
     * @param element
     * @param xcapRoot
     * @return DocumentInfo
     */
    private DocumentInfo buildDocumentInfo(Element element, String xcapRoot)
    {
        DocumentInfo documentInfo = new DocumentInfo();
        
        // Missing sel or etag attributes are stored as empty strings rather than null, because of
        // DOM getAttribute.
        documentInfo.setDoucmentSel(element.getAttribute("sel"));
        documentInfo.setPreviousEtag(element.getAttribute("previous-etag"));
        documentInfo.setNewEtag(element.getAttribute("new-etag"));
        documentInfo.setXcapRoot(xcapRoot);
        
        // Any namespace declaration on the document element marks an incremental update; none
        // marks a full update. For example, an element carrying an attribute named xmlns:x gives
        // fullUpdate false.
        boolean hasXmlns = hasNameSpaces(element);
        if (hasXmlns)
        {
            MyLog.i(TAG, "XDiffParser buildDocumentInfo incrementUpdate");
            documentInfo.setFullUpdate(false);
        }
        else
        {
            MyLog.i(TAG, "XDiffParser buildDocumentInfo fullUpdate");
            documentInfo.setFullUpdate(true);
        }
        
        return documentInfo;
    }
    
    /**
     * 是否包含命名空间
     * @param element
     * @return
     */
    private boolean hasNameSpaces(Element element)
    {
        NamedNodeMap namedNodeMap = element.getAttributes();
        if (namedNodeMap == null)
        {
            return false;
        }
        for (int i = 0; i < namedNodeMap.getLength(); i++)
        {
            Node node = namedNodeMap.item(i);
            // Uses contains, so both a default xmlns and a prefixed xmlns:p declaration count.
            if (node.getNodeName().contains("xmlns"))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 构建DocumentItem
     * @param element
     * @return DocumentItem
     */
    private DocumentItem buildDocumentItem(Element element)
    {
        DocumentItem documentItem = new DocumentItem();
        String sel = element.getAttribute("sel");
        // Returning null signals parseDocumentInfos to skip this child.
        if (TextUtils.isEmpty(sel))
        {
            MyLog.e(TAG, "XDiffParser buildDocumentItem sel null");
            return null;
        }
        documentItem.setSel(sel);
        documentItem.setNodeTypeName(element.getNodeName());
        // The DOM element itself is kept, so its subtree stays reachable from the item and still
        // belongs to the parsed Document.
        documentItem.setElement(element);
        MyLog.i(TAG, "XDiffParser buildDocumentItem success");
        
        return documentItem;
    }
}
