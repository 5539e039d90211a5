/*
 * Applies incremental XCAP diff changes to locally stored XML profile files, running as a task.
 * For each document in the list it resolves the profile file path and parses the file into a DOM.
 * It then applies each diff item in order (add, replace or remove, located by XPath) and writes
 * the whole DOM back to the file. On success it stores the new and previous etags under the
 * profile tag, sends an update broadcast for user profiles and notifies XCAPAgent. Documents whose
 * update fails are collected and passed to the callback's onFullUpdate; a DOMException escaping
 * the loop passes the entire input list instead.
 */
package lte.trunk.tms.cm.cmc;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.cm.cmc.bean.DocumentInfo;
import lte.trunk.tms.cm.cmc.bean.DocumentItem;
import lte.trunk.tms.cm.cmc.listener.IncrmentUpdateCallback;
import lte.trunk.tms.cm.util.BroadcastSender;
import lte.trunk.tms.cm.util.CollectionUtils;
import lte.trunk.tms.cm.util.ProfileUtil;
import lte.trunk.tms.cm.util.SpUtils;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.cm.xcap.XcapDiff;
import lte.trunk.tms.cm.xmlparser.XpathUtil;
import lte.trunk.tms.common.utils.SensitiveInfo;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 增量更新任务
 */
public class IncrementCmcUpdate implements Runnable
{
    private final String TAG = "TMS_CM";

    private Context mContext;

    /**
     * Documents whose diffs are applied on top of the current local file; the reference is stored
     * as given and only read in run.
     */
    private List<DocumentInfo> incremntList;

    /**
     * Receives the documents that must be fetched in full; may be null, in which case those
     * documents are only logged.
     */
    private IncrmentUpdateCallback callback;

    private String userDN;

    public IncrementCmcUpdate(Context mContext, List<DocumentInfo> incremntList, IncrmentUpdateCallback callback, String userDN)
    {
        this.mContext = mContext;
        this.incremntList = incremntList;
        this.callback = callback;
        this.userDN = userDN;
    }

    @Override
    public void run()
    {
        MyLog.i(TAG, "IncUpdate run");
        long startTime = System.currentTimeMillis();
        List<DocumentInfo> needFullUpdateList = new ArrayList<>();
        try
        {
            // Each document is handled on its own, so one failure does not stop the rest; only a
            // DOMException ends the loop early.
            for (DocumentInfo documentInfo : incremntList)
            {
                // Runs before the update so that the docCap read later by sendUpdateBroadCast
                // belongs to this document.
                initDocCap(documentInfo);
                String xmlPath = ProfileUtil.getProfilePath(mContext, documentInfo.getDoucmentSel(), userDN);
                MyLog.i(TAG, "xmlPath:" + SensitiveInfo.toSafeText(xmlPath));
                boolean isUpdateSuccess = updateProfile(xmlPath, documentInfo, userDN);
                if (isUpdateSuccess)
                {
                    // saveDiffInfo returns an empty tag when xcapRoot or sel is empty; the file
                    // has already been rewritten, but the broadcast is still attempted with that
                    // empty tag and notifyCallback returns early.
                    String tag = saveDiffInfo(mContext, documentInfo, userDN);
                    sendUpdateBroadCast(tag);
                    notifyCallback(tag);
                }
                else
                {
                    MyLog.i(TAG, "IncUpdate doUpdate update fail:" + SensitiveInfo.toSafeText(documentInfo.getDoucmentSel()));
                    // A failed document is queued for a full download rather than retried
                    // incrementally.
                    needFullUpdateList.add(documentInfo);
                }
            }
        }
        catch (DOMException e)
        {
            MyLog.e(TAG, e.getMessage());
            // Replaces the failure list with the whole input, so documents already written in
            // earlier iterations are also queued for full update.
            needFullUpdateList = incremntList;
        }
        // Always reached; an empty list makes this a no-op.
        notifyFullUpdate(needFullUpdateList);
        long endTime = System.currentTimeMillis();
        MyLog.i(TAG, "IncUpdate doUpdate time:" + (endTime - startTime));
    }

    /**
     * 告知全量更新
     */
    private void notifyFullUpdate(List<DocumentInfo> documentInfos)
    {
        if (CollectionUtils.isCollectEmpty(documentInfos))
        {
            MyLog.i(TAG, "IncUpdate notifyFullUpdate no need!");
            return;
        }
        if (callback == null)
        {
            MyLog.i(TAG, "IncUpdate notifyFullUpdate callback is null");
            return;
        }
        // In the DOMException case this is the same list object that was passed to the
        // constructor.
        callback.onFullUpdate(documentInfos);
    }

    /**
     * 告知更新成功
     */
    private void notifyCallback(String tag)
    {
        if (TextUtils.isEmpty(tag))
        {
            MyLog.i(TAG, "IncUpdate notifyCallback tag is null");
            return;
        }
        MyLog.i(TAG, "IncUpdate notifyCallback notify");
        // The auid taken from the tag selects the ProfileType reported to XCAPAgent.
        String auid = ProfileUtil.getAuidFromTag(tag);
        XCAPAgent.getInstace().notifyProfileDlCallback((ProfileType) ProfileUtil.getProfileTypeMap().get(auid), 0, true);
    }

    /**
     * docCap重新赋值，和资源更新保持一致
     */
    private void initDocCap(DocumentInfo documentInfo)
    {
        // docCap is only overwritten once the user is initialised; otherwise XCAPAgent keeps its
        // previous value.
        if (XCAPAgent.getInstace().isUserInit())
        {
            XCAPAgent.getInstace().setDocCap(documentInfo.getCap());
        }
    }

    /**
     * 更新文件
     */
    protected boolean updateProfile(String xmlPath, DocumentInfo documentInfo, String userDN)
    {
        // Each stage returns false on failure, and the file is only rewritten when every diff item
        // applies; a partly modified DOM is dropped, leaving the file unchanged.
        if (TextUtils.isEmpty(xmlPath))
        {
            MyLog.e(TAG, "IncUpdate updateProfile xmlpath is null");
            return false;
        }
        Document document = parseXmlToDoc(xmlPath);
        if (document == null)
        {
            MyLog.e(TAG, "IncUpdate updateProfile parseXmlToDoc fail");
            return false;
        }
        if (!updateElement(document, documentInfo))
        {
            MyLog.e(TAG, "IncUpdate updateProfile updateElement fail");
            return false;
        }
        if (!writeToXml(document, xmlPath))
        {
            MyLog.e(TAG, "IncUpdate updateProfile writeToXml fail");
            return false;
        }
        return true;
    }

    /**
     * xmlPath转换为Document
     */
    private Document parseXmlToDoc(String filePath)
    {
        // 获得一个xs解析的工厂
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            factory.setIgnoringElementContentWhitespace(true);
            // Entity references are kept as reference nodes rather than replaced by their text, so
            // they are serialized back as they were read.
            factory.setExpandEntityReferences(false);
            // 创建解析xml的对象
            DocumentBuilder db = factory.newDocumentBuilder();
            // 让解析器解析xml文件，返回一个文档对象
            return db.parse(new File(filePath));
        }
        catch (ParserConfigurationException e)
        {
            MyLog.e(TAG, "IncUpdate ParserConfigException:" + e.getMessage());
        }
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, "IncUpdate parseXmlToDoc FileNotFoundException");
        }
        catch (SAXException e)
        {
            MyLog.e(TAG, "IncUpdate parseXmlToDoc SAXException");
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "IncUpdate parseXmlToDoc IOException");
        }
        // Every parse error ends here, and updateProfile treats the null as a failed update.
        return null;
    }

    /**
     *  更新元素
     */
    private boolean updateElement(Document document, DocumentInfo documentInfo)
    {
        List<DocumentItem> documentItemList = documentInfo.getUpdateNodeList();
        // A diff with no items counts as a failure, which sends the document to full update.
        if (CollectionUtils.isCollectEmpty(documentItemList))
        {
            MyLog.i(TAG, "IncUpdate updateElement itemList is null");
            return false;
        }
        // Items are applied in their given order, and the first failing item stops the loop.
        for (DocumentItem documentItem : documentItemList)
        {
            boolean isSuccess = updateItem(document, documentItem);
            if (!isSuccess)
            {
                MyLog.i(TAG, "IncUpdate updateElement updateItem fail");
                return false;
            }
        }
        return true;
    }

    /**
     *  根据类型对更新进行操作
     */
    private boolean updateItem(Document document, DocumentItem documentItem)
    {
        String nodeName = documentItem.getNodeTypeName();
        if (TextUtils.isEmpty(nodeName))
        {
            MyLog.e(TAG, "IncUpdate updateItem nodeName is null");
            return false;
        }
        String sel = documentItem.getSel();
        if (TextUtils.isEmpty(sel))
        {
            MyLog.e(TAG, "IncUpdate updateItem sel is null");
            return false;
        }
        // The operation is chosen by the exact element name including the "diff:" prefix, so any
        // other prefix falls into the default branch and fails.
        switch (nodeName)
        {
            case "diff:add":
                return addNode(document, documentItem);
            case "diff:replace":
                return updateNode(document, documentItem);
            case "diff:remove":
                return removeNode(document, documentItem);
            default:
                MyLog.e(TAG, "IncUpdate updateItem nodeName not right");
                return false;
        }
    }

    /**
     * 增加节点
     */
    private boolean addNode(Document document, DocumentItem documentItem)
    {
        // For an add, sel addresses the parent; each element child of the item's element is
        // appended after the parent's existing children, in order.
        Node parentNode = XpathUtil.selectSingleNode(documentItem.getSel(), document);
        if (parentNode == null)
        {
            MyLog.e(TAG, "IncUpdate addNode node is not found");
            return false;
        }
        try
        {
            Element element = documentItem.getElement();
            if (element == null)
            {
                MyLog.e(TAG, "IncUpdate addNode no element");
                return false;
            }
            NodeList nodeList = element.getChildNodes();
            if (nodeList == null)
            {
                return false;
            }
            for (int i = 0; i < nodeList.getLength(); ++i)
            {
                Node node = nodeList.item(i);
                // Only element children are copied; text and comment nodes between them are
                // skipped.
                if (node instanceof Element)
                {
                    Element childElement = (Element) node;
                    // The child comes from a different document, so it is imported into the target
                    // document before it is appended.
                    Node newNode = cloneElement(document, childElement);
                    parentNode.appendChild(newNode);
                }
            }
        }
        catch (DOMException e)
        {
            MyLog.e(TAG, "IncUpdate addNode DOMException");
            return false;
        }
        MyLog.i(TAG, "IncUpdate addNode finished");
        return true;
    }

    /**
     * 更新节点
     */
    private boolean updateNode(Document document, DocumentItem documentItem)
    {
        MyLog.i(TAG, "IncUpdate updateNode");
        String sel = documentItem.getSel();
        // For a replace, sel addresses the parent, and each element child names the child of that
        // parent it replaces.
        if (XpathUtil.selectSingleNode(sel, document) == null)
        {
            MyLog.e(TAG, "IncUpdate updateNode is not found");
            return false;
        }
        Element updateElement = documentItem.getElement();
        NodeList nodeList = updateElement.getChildNodes();
        if (null == nodeList)
        {
            return false;
        }

        for (int i = 0; i < nodeList.getLength(); ++i)
        {
            Node node = nodeList.item(i);
            if (node instanceof Element)
            {
                Element element = (Element) node;
                // Example: sel "/a/b" and child "cp:rule" give the XPath "/a/b/rule".
                String srcXPath = buildPath(sel, element.getNodeName());
                MyLog.i(TAG, "IncUpdate updateNode sel:" + srcXPath);
                Node srcNode = XpathUtil.selectSingleNode(srcXPath, document);
                // replaceChild is not wrapped in a try here, so a DOMException it throws
                // propagates to run and sends the whole input list to full update.
                boolean isReplaceSuccess = replaceNode(document, srcNode, element);
                if (!isReplaceSuccess)
                {
                    // Replacements already made stay only in the in-memory DOM, which is discarded
                    // because updateProfile returns false.
                    return false;
                }
            }
        }
        return true;
    }

    private String buildPath(String sel, String nodeName)
    {
        return sel + "/" + getNodeName(nodeName);
    }

    private String getNodeName(String name)
    {
        if (TextUtils.isEmpty(name))
        {
            return "";
        }
        // Keeps the text after the first colon: "ns:item" gives "item", "a:b:c" gives "b", "item"
        // is returned unchanged, and an empty name gives "" so the path ends in "/".
        String[] splitStrings = name.split(":");
        if (splitStrings.length <= 1)
        {
            return name;
        }
        return splitStrings[1];
    }

    /**
     * 替换节点
     */
    private boolean replaceNode(Document document, Node srcNode, Element updateElement)
    {
        if (srcNode == null)
        {
            MyLog.i(TAG, "IncUpdate replaceNode srcNode not found");
            return false;
        }
        if (!(srcNode instanceof Element))
        {
            MyLog.i(TAG, "IncUpdate replaceNode srcNode not Element");
            return false;
        }
        Element srcElement = (Element) srcNode;
        Node parentNode = srcElement.getParentNode();
        Node cloneNode = cloneElement(document, updateElement);
        // replaceChild returns the node it removed, so a null return is treated as a failed
        // replacement.
        Node replaceNode = parentNode.replaceChild(cloneNode, srcElement);
        if (replaceNode == null)
        {
            MyLog.i(TAG, "IncUpdate replaceNode replace fail");
            return false;
        }
        MyLog.i(TAG, "IncUpdate replaceNode replace success");
        return true;
    }

    private Node cloneElement(Document document, Element element)
    {
        // A deep import copies the element with its attributes and descendants into the target
        // document; the source element is left untouched.
        Node cloneNode = document.importNode(element, true);
        return cloneNode;
    }

    /**
     * 删除节点
     */
    private boolean removeNode(Document document, DocumentItem documentItem)
    {
        // sel may match several nodes and every match is removed; matching none counts as a
        // failure.
        NodeList nodeList = XpathUtil.selectNodes(documentItem.getSel(), document);
        if (nodeList == null || nodeList.getLength() == 0)
        {
            MyLog.e(TAG, "IncUpdate removeNode not found");
            return false;
        }
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node currentNode = nodeList.item(i);
            Node parentNode = currentNode.getParentNode();
            // A matched node without a parent fails the whole item, even if earlier matches were
            // already removed.
            if (parentNode == null)
            {
                MyLog.e(TAG, "IncUpdate removeNode no parent");
                return false;
            }
            try
            {
                Node removeNode = parentNode.removeChild(currentNode);
                if (removeNode == null)
                {
                    MyLog.e(TAG, "IncUpdate removeNod remove fail");
                    return false;
                }
            }
            catch (DOMException e)
            {
                MyLog.e(TAG, "IncUpdate removeNode domException");
                return false;
            }
        }
        return true;
    }

    /**
     * 将文档写回xml文件
     */
    private boolean writeToXml(Document document, String xmlPath)
    {
        // Serializes the whole DOM back to xmlPath with indentation, replacing the earlier file
        // contents.
        TransformerFactory transFactory = TransformerFactory.newInstance();
        try
        {
            Transformer transformer = transFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource();
            source.setNode(document);
            StreamResult result = new StreamResult();
            // The file is truncated as soon as the stream opens, before the transform runs.
            FileOutputStream outputStream = new FileOutputStream(xmlPath);
            result.setOutputStream(outputStream);
            transformer.transform(source, result);
            MyLog.i(TAG, "IncUpdate writeToXml success");
            return true;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.e(TAG, "IncUpdate writeToXml TransConfigException:" + e.getMessage());
        }
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, "IncUpdate writeToXml FileNotFoundException:" + e.getMessage());
        }
        catch (TransformerException e)
        {
            MyLog.e(TAG, "IncUpdate writeToXml TransformerException:" + e.getMessage());
        }
        return false;
    }

    /**
     * 存入增量内容
     */
    private String saveDiffInfo(Context context, DocumentInfo documentInfo, String userDN)
    {
        // Records the etags that SipSubscribe.isIncremntUpdate later compares against the previous
        // etag of the next notification.
        String xcapRoot = documentInfo.getXcapRoot();
        MyLog.w(TAG, "IncUpdate saveDiffInfo : xcapRoot " + xcapRoot);
        if (TextUtils.isEmpty(xcapRoot))
        {
            MyLog.e(TAG, "IncUpdate saveDiffInfo : xcapRoot isEmpty");
            return "";
        }

        String sel = documentInfo.getDoucmentSel();
        if (TextUtils.isEmpty(sel))
        {
            MyLog.e(TAG, "IncUpdate saveDiffInfo : sel isEmpty");
            return "";
        }
        String tag = ProfileUtil.getProfileTag(sel, userDN);
        XcapDiff xcapDiff = ProfileUtil.buildXdiff(xcapRoot, sel, documentInfo.getNewEtag(), documentInfo.getPreviousEtag());
        // The key is built from sel and userDN in the same way isIncremntUpdate builds the key it
        // reads.
        SpUtils.getInstance(context).putObject(tag, xcapDiff);
        MyLog.i(TAG, "IncUpdate saveDiffInfo is success");
        return tag;
    }

    /**
     * 用户配置文件更新后，发送文件更新的广播
     */
    private void sendUpdateBroadCast(String tag)
    {
        // Only tags that ProfileUtil identifies as user profiles trigger the broadcast, which
        // carries the docCap set by initDocCap.
        if (!ProfileUtil.isUserProfileAuid(tag))
        {
            MyLog.i(TAG, "IncUpdate sendUpdateBroadCast not user profile");
            return;
        }
        BroadcastSender.sendUpdateBroadcast(mContext, XCAPAgent.getInstace().getDocCap());
    }

}
