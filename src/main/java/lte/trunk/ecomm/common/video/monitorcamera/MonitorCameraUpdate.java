/*
 * Talks to a camera-list server over HTTP for three jobs: paging through a tree of camera groups,
 * searching cameras by a text condition, and fetching details for a list of camera numbers. Each
 * public request builds a URL from the register's base address and an XML body, submits it through
 * the register as an HttpSession, and keeps the returned task id in a field for that request kind.
 * Results come back through one shared listener stub. The stub matches the task id against those
 * fields, hands the response to the matching parser and then clears the id. Tree pages are merged
 * into the shared MonitorCameraCache, while search and detail results are built as lists; the
 * caller learns every outcome through CameraUpdateListener as a numeric code.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lte.trunk.ecomm.common.video.utils.XMLFormat;
import lte.trunk.tapp.sdk.https.HttpSession;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds at most one pending task id per request kind. A new search or detail request replaces the
 * stored id, so an answer to the older task no longer matches any id and onResult drops it.
 */
public class MonitorCameraUpdate extends MonitorCameraUpdateConstants
{
    /**
     * Result callbacks. Update results carry the query condition, while search and detail results
     * carry a code and, on success, the parsed camera nodes.
     */
    public interface CameraUpdateListener
    {
        void onUpdateSuccess (MonitorCameraQueryCondition condition);
        /**
         * errorCode is 1 when a request could not be sent or a response failed to parse. It is 2,
         * 3 or 4 when the response reports a changed tag, a 304 answer or a node with no children.
         */
        void onUpdateFail(MonitorCameraQueryCondition condition, int errorCode);
        /**
         * Codes are 10 for success and 11 for failure; failures pass a null list.
         */
        void onSearchListResult(int errorCode, ArrayList<MonitorCameraEndNode> cameraNodes);
        /**
         * Codes are 5 for success and 6 for failure; failures pass a null list.
         */
        void onQueryDetailsResult(int errorCode, ArrayList<MonitorCameraEndNode> cameraNodes);
    };
    
    private static final String TAG = "MonitorCameraModule_Update";
    
    /**
     * Singleton that supplies the server base URL and runs the HTTP tasks. It is assigned to an
     * HttpSession when a request is submitted, so it must be one.
     */
    private MonitorCameraRegister mRegister = null;
    private CameraUpdateListener mListener = null;
    /**
     * Tag the server list is expected to match. It is set from the caller's condition before each
     * update request and replaced when a response carries a different Etag.
     */
    private String mUniqueTag = null;
    /**
     * Non-null while a tree update is in flight; updateCameraList refuses to start another until
     * onResult clears it.
     */
    private String mUpdateTaskId = null;
    /**
     * Ids of the last submitted detail and search tasks; they are used only to route results in
     * onResult.
     */
    private String mQueryDetailsTaskId = null;
    private String mFindListTaskId = null;
    /**
     * Last condition given to the public updateCameraList. The success path writes the paged
     * result back into this same object before handing it to the listener.
     */
    private MonitorCameraQueryCondition mQueryCondition = null;
    
    public MonitorCameraUpdate()
    {
        mRegister = MonitorCameraRegister.getInstance();
    }
    
    private MonitorCameraRegister getRegister()
    {
        return mRegister;
    }
    
    private CameraUpdateListener getListener()
    {
        return mListener;
    }
    
    public void setListener(CameraUpdateListener listener)
    {
        mListener = listener;
    }
    
    private String getUniqueTag()
    {
        return mUniqueTag;
    }
    
    private void setUniqueTag(String mark)
    {
        mUniqueTag = mark;
    }
    
    private String getUpdateTaskId()
    {
        return mUpdateTaskId;
    }
    
    private void setUpdateTaskId(String taskId)
    {
        mUpdateTaskId = taskId;
    }
    
    private String getQueryDetailsTaskId()
    {
        return mQueryDetailsTaskId;
    }
    
    private void setQueryDetailsTaskId(String taskId)
    {
        mQueryDetailsTaskId = taskId;
    }
    
    private String getFindListTaskId()
    {
        return mFindListTaskId;
    }
    
    private void setFindListTaskId(String taskId)
    {
        mFindListTaskId = taskId;
    }
    
    /**
     * Returns null when the register has no base URL. Each URL builder passes that null through so
     * its caller can report failure.
     */
    private String getUISUrl()
    {
        return mRegister.getUISUrl();
    }
    
    private String getCameraListUpdateUrl()
    {
        // The path is appended with no separator, so the base must supply any trailing slash.
        String url = getUISUrl();
        if (url != null)
        {
            url = url + "cameralist/1.0/cameraslist";
        }
        return url;
    }
    
    private String getUpdateRequestUrl(int offset, int maxCount, String startId)
    {
        String url = getCameraListUpdateUrl();
        if (url == null)
        {
            MyLog.e(TAG, "getUpdateRequestUrl url is null");
            return null;
        }
        
        // For count 20 and start id A1, the result is the list URL followed by
        // ?offset=0&limit=20&offsetid=A1. A null startId is written as the text null, because
        // StringBuffer.append treats a null String that way.
        StringBuffer bufUrl = new StringBuffer();
        bufUrl.append(url);
        bufUrl.append("?offset=");
        bufUrl.append(offset);
        bufUrl.append("&limit=");
        bufUrl.append(maxCount);
        bufUrl.append("&offsetid=");
        bufUrl.append(startId);
        
        return bufUrl.toString();
    }
    
    private String getUpdateCameraListContent(String nodeId, boolean nodeDetail)
    {
        // An empty node id gives no body, and the update then fails with code 1.
        if (TextUtils.isEmpty(nodeId))
        {
            return null;
        }
        
        // LinkedHashMap keeps insertion order, so NodeID is written before NodeInfoFlag; the flag
        // becomes the text true or false.
        HashMap<String, String> mapContent = new LinkedHashMap<String, String>();
        mapContent.put("NodeID", nodeId);
        mapContent.put("NodeInfoFlag", String.valueOf(nodeDetail));
        
        return XMLFormat.createXML("Request", mapContent);
    }
    
    private void updateCameraList(String nodeId, boolean nodeDetail, int offset, int maxCount, String startId, String uniqueTag)
    {
        // The busy check runs first. The unique tag and task id change only after both URL and
        // body are valid, so an early failure leaves the stored tag and pending id untouched.
        if (getUpdateTaskId() != null)
        {
            MyLog.e(TAG, "updateCameraList is processing");
            notifyUpdateFailResult(1);
            return;
        }
        
        String url = getUpdateRequestUrl(offset, maxCount, startId);
        if (url == null)
        {
            MyLog.e(TAG, "updateCameraList url is null");
            notifyUpdateFailResult(1);
            return;
        }
        
        String content = getUpdateCameraListContent(nodeId, nodeDetail);
        if (content == null)
        {
            notifyUpdateFailResult(1);
            return;
        }
        
        HttpRequestInfo request = new HttpPostInfo();
        request.setUrl(url);
        // Sent as a POST with the override header also saying POST. Search and detail requests
        // instead send a body with the header set to GET.
        request.setHeadValue("X-HTTP-Method-Override", "POST");
        HttpUtil.setUserAgent(request, "UE/4.0(tAPP810)");
        
        // An empty caller tag stores null. The first Etag in the response is then accepted as new
        // (checkUniqueTagChanged returns 1) instead of being seen as a change that would clear the
        // cache.
        if (!TextUtils.isEmpty(uniqueTag))
        {
            setUniqueTag(uniqueTag);
        }
        else
        {
            setUniqueTag(null);
        }
        
        request.setBody(content);
        
        HttpSession session = getRegister();
        String tid = session.excuteTask(request, mHttpListener);
        // onResult later compares against this id; until it is cleared, no other update can start.
        setUpdateTaskId(tid);
        
        return;
    }
    
    /**
     * Stores the condition before sending, so even the busy and invalid-input failures report this
     * new condition to onUpdateFail. Every request uses offset 0 with node details off; paging
     * follows the condition's next-section start id.
     */
    public void updateCameraList(MonitorCameraQueryCondition condition)
    {
        if (condition == null)
        {
            // A null condition returns without any callback.
            MyLog.e(TAG, "Query condition is null");
            return;
        }
        
        mQueryCondition = condition;
        
        updateCameraList(condition.getNodeId(), false,
                          0,condition.getCount(), condition.getNextSectionStartId(), condition.getUniqueTag());
        
        return;
    }
    
    private String getCameraListQueryUrl()
    {
        String url = getUISUrl();
        if (url != null)
        {
            url = url + "cameralist/1.0/search";
        }
        return url;
    }
    
    /**
     * Sends the free-text condition in a Conditions element. Unlike the tree update there is no
     * busy check, and every local failure reports 11 with a null list.
     */
    public void searchCameraList(String condition, int offset, int count)
    {
        String url = getCameraListQueryUrl();
        if (url == null)
        {
            MyLog.e(TAG, "Url is null");
            notifySearchListResult(11, null);
            return;
        }
        
        // Only offset and limit go in the query string; the condition travels in the body.
        StringBuffer bufUrl = new StringBuffer();
        bufUrl.append(url);
        bufUrl.append("?offset=");
        bufUrl.append(offset);
        bufUrl.append("&limit=");
        bufUrl.append(count);
        
        String content = XMLFormat.createXML("Conditions", condition, true);
        if (content == null)
        {
            MyLog.e(TAG, "Content is null");
            notifySearchListResult(11, null);
            return;
        }
        
        HttpRequestInfo request = new HttpPostInfo();
        request.setUrl(bufUrl.toString());
        // The override header asks the server to treat this POST with a body as a GET.
        request.setHeadValue("X-HTTP-Method-Override", "GET");
        HttpUtil.setUserAgent(request, "UE/4.0(tAPP810)");
        request.setBody(content);
        
        HttpSession session = getRegister();
        String tid = session.excuteTask(request, mHttpListener);
        setFindListTaskId(tid);
        
        return;
    }
    
    private String getCameraDetailsQueryUrl()
    {
        String url = getUISUrl();
        if (url != null)
        {
            url = url + "cameralist/1.0/cameraInfo";
        }
        return url;
    }
    
    private String getCameraDetailsContent(ArrayList<String> cameraDNList)
    {
        // A null or empty list gives no body, which queryCameraDetails reports as code 6.
        if (cameraDNList == null || cameraDNList.size() == 0)
        {
            return null;
        }

        Document doc = XMLFormat.getDocument();
        ArrayList<Element> eleList = new ArrayList<Element>();

        // At most 50 cameras are queried per request
        int maxCount = 50;
        int maxLoop;
        // Caps the loop so only the first 50 numbers are sent. With 73 numbers, entries 50 to 72
        // are left out of this request.
        if (cameraDNList.size() > maxCount)
        {
            maxLoop = maxCount;
        }
        else
        {
            maxLoop = cameraDNList.size();
        }

        for (int i = 0; i < maxLoop; ++i)
        {
            Element eleTemp = XMLFormat.createXMLElement(doc,
                                                         "CameraISDN",
                                                         cameraDNList.get(i));
            eleList.add(eleTemp);
        }
        
        Element eleISDNList = XMLFormat.createXMLNodeElement(doc,
                                                             "CameraISDNlist",
                                                             eleList);
        
        // The user's own number comes from SMManager's default manager and is placed before the
        // camera list.
        Element elementUserISDN = XMLFormat.createXMLElement(doc,
                                                             "UserISDN",
                                                             SMManager.getDefaultManager().getUserdn());
        
        // The list is reused. After the camera elements are wrapped in CameraISDNlist, it is
        // refilled with the two top-level children in the order UserISDN, CameraISDNlist.
        eleList.clear();
        eleList.add(elementUserISDN);
        eleList.add(eleISDNList);

        return XMLFormat.createXML(doc, "Conditions", eleList);
    }
    
    /**
     * No busy check here either. Local failures report 6 with a null list, and nothing is sent.
     */
    public void queryCameraDetails(ArrayList<String> cameraDNList)
    {
        String url = getCameraDetailsQueryUrl();
        if (url == null)
        {
            MyLog.e(TAG, "Url is null");
            notifyQueryDetailsResult(6, null);
            return;
        }
        
        String content = getCameraDetailsContent(cameraDNList);
        if (content == null)
        {
            MyLog.e(TAG, "Content is null");
            notifyQueryDetailsResult(6, null);
            return;
        }
        
        HttpRequestInfo request = new HttpPostInfo();
        request.setUrl(url);
        request.setHeadValue("X-HTTP-Method-Override", "GET");
        HttpUtil.setUserAgent(request, "UE/4.0(tAPP810)");
        request.setBody(content);
        
        HttpSession session = getRegister();
        String tid = session.excuteTask(request, mHttpListener);
        setQueryDetailsTaskId(tid);
        
        return;
    }
    
    /**
     * One stub serves all three request kinds, so the per-kind task id fields are the only way to
     * tell responses apart.
     */
    private IHttpListener.Stub mHttpListener = new IHttpListener.Stub()
    {
        // Progress is not passed on to the listener.
        @Override
        public void onProgress(String taskId, long downloaded, long total) throws RemoteException
        {
        }
        
        @Override
        public void onResult(String taskId, HttpResponseInfo mHttpResponseInfo) throws RemoteException
        {
            String taskUD = getUpdateTaskId();
            if (!TextUtils.isEmpty(taskUD) && taskId.compareTo(taskUD) == 0)
            {
                int errorCode = parseUpdateCameraListResponse(mHttpResponseInfo);
                // onUpdateSuccess is called from inside the parser, before this line clears the
                // id. An updateCameraList issued from that callback is therefore rejected as busy
                // with code 1. Success (0) sends nothing more here; every nonzero code goes to
                // onUpdateFail.
                setUpdateTaskId(null);
                if (errorCode != 0)
                {
                    notifyUpdateFailResult(errorCode);
                }
                return;
            }
            
            taskUD = getFindListTaskId();
            if (!TextUtils.isEmpty(taskUD) && taskId.compareTo(taskUD) == 0)
            {
                int errorCode = parseFindCameraListResponse(mHttpResponseInfo);
                // On success the parser has already delivered the list with code 10; this call
                // then passes the returned code with a null list.
                setFindListTaskId(null);
                notifySearchListResult(errorCode, null);
                return;
            }
            
            taskUD = getQueryDetailsTaskId();
            if (!TextUtils.isEmpty(taskUD) && taskId.compareTo(taskUD) == 0)
            {
                int errorCode = parseQueryCameraDetailsResponse(mHttpResponseInfo);
                // On success the parser has already delivered the list with code 5; this call then
                // passes the returned code with a null list.
                setQueryDetailsTaskId(null);
                notifyQueryDetailsResult(errorCode, null);
                return;
            }
            
            return;
        }
    };
    
    // Unique tag: 1 = first tag, 2 = unchanged or empty, 3 = changed
    private int checkUniqueTagChanged(String mark)
    {
        // Example: with no stored tag, Etag X gives 1 and stores X. A later X gives 2, and Y gives
        // 3 and stores Y, which makes the update parser clear the cache. These codes differ from
        // the parser's own return codes.
        if (TextUtils.isEmpty(mark))
        {
            return 2;
        }
        
        String buf = getUniqueTag();
        if (buf == null)
        {
            setUniqueTag(mark);
            return 1;
        }
        
        if (buf.compareTo(mark) != 0)
        {
            setUniqueTag(mark);
            return 3;
        }
        
        return 2;
    }
    
    // Response
    private boolean isResponseSuccess(String statusCode, String data)
    {
        // Success needs non-empty status and body, status exactly 200, and a first return_code
        // element equal to 000. Any later return_code is not checked.
        if (TextUtils.isEmpty(statusCode) || TextUtils.isEmpty(data))
        {
            MyLog.i(TAG, "data is null");
            return false;
        }
        
        if (statusCode.compareTo("200") != 0)
        {
            MyLog.i(TAG, "status code " + statusCode);
            return false;
        }
        
        ArrayList<String> codeList = XMLFormat.getElementValue(data, "return_code");
        if (codeList == null || codeList.size() == 0)
        {
            MyLog.i(TAG, "Invalid return code");
            return false;
        }
        
        if (codeList.get(0).compareTo("000") != 0)
        {
            MyLog.i(TAG, "Return code " + codeList.get(0));
            return false;
        }
        
        return true;
    }
    
    /**
     * Reads the first PageInfo section. count becomes the node's sub node count for this page and
     * nextId becomes its next-section start id.
     */
    private boolean parsePageInfo(String data, MonitorCameraNode node)
    {
        if (node == null || TextUtils.isEmpty(data))
        {
            MyLog.e(TAG, "Invalid param");
            return false;
        }

        ArrayList<String> pageInfoList = XMLFormat.getElementSection(data, "PageInfo");
        if (pageInfoList == null || pageInfoList.size() == 0)
        {
            MyLog.e(TAG, "Invalid page info");
            return false;
        }
        String section = pageInfoList.get(0);

        pageInfoList = XMLFormat.getElementValue(section, "count");
        if (pageInfoList == null || pageInfoList.size() == 0)
        {
            MyLog.e(TAG, "Invalid page info");
            return false;
        }

        int subNodeCount = 0;
        try
        {
            subNodeCount = Integer.parseInt(pageInfoList.get(0));
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "Invalid count");
            return false;
        }

        node.setSubNodeCount(subNodeCount);
            
        pageInfoList = XMLFormat.getElementValue(section, "nextId");
        if (pageInfoList == null || pageInfoList.size() == 0)
        {
            // When nextId is missing the node keeps the count already set, but the parse still
            // fails.
            MyLog.e(TAG, "Invalid page nextId");
            return false;
        }
        node.setNextSectionStartId(pageInfoList.get(0));
        
        return true;
    }
    
    /**
     * Fills name and id from the first NodeInfo section, then merges the page into the cached node
     * with that id.
     */
    private boolean parseNodeInfo(String data, MonitorCameraNode currentNode)
    {
        if (currentNode == null || TextUtils.isEmpty(data))
        {
            MyLog.i(TAG, "Invalid param");
            return false;
        }
        
        ArrayList<String> nodeInfoList = XMLFormat.getElementSection(data, "NodeInfo");
        if (nodeInfoList == null || nodeInfoList.size() == 0)
        {
            MyLog.i(TAG, "Invalid node info");
            return false;
        }
        
        String section = nodeInfoList.get(0);
        
        nodeInfoList = XMLFormat.getElementValue(section, "name");
        if (nodeInfoList == null || nodeInfoList.size() == 0)
        {
            MyLog.i(TAG, "Invalid node info");
            return false;
        }
        
        currentNode.setNodeName(nodeInfoList.get(0));

        nodeInfoList = XMLFormat.getElementValue(section, "id");
        if (nodeInfoList == null || nodeInfoList.size() == 0)
        {
            MyLog.i(TAG, "Invalid node info");
            return false;
        }
        
        String nodeId = nodeInfoList.get(0);
        currentNode.setNodeId(nodeId);

        // Add current node to cache
        MonitorCameraCache cache = MonitorCameraCache.getInstance();
        MonitorCameraNode getNode = cache.getNode(nodeId);
        // A node not yet cached is stored as itself, with its parent id set to its own id and its
        // type to 0. The node with id 0 then also has parent 0, so it is named after the stored
        // unique tag, or empty text when there is none.
        if (getNode == null)
        {
            getNode = currentNode;
            getNode.setParentNodeId(nodeId);
            getNode.setNodeType("0");
            if (getNode.getNodeId().compareTo("0") == 0)
            {
                if (getNode.getParentNodeId().compareTo("0") == 0)
                {
                    String name = getUniqueTag();
                    getNode.setNodeName(TextUtils.isEmpty(name) ? "" : name);
                }
            }
        }
        else
        {
            // For a cached node, the page's count is added only when the page is new. That is the
            // case when the cached start id is empty, or when it is not 0 and differs from the
            // page's nextId. Example: cached nextId A with 20 children and a page with nextId B
            // and 20 gives B and 40; a repeat page with nextId A changes nothing.
            String startId = getNode.getNextSectionStartId();
            if (TextUtils.isEmpty(startId))
            {
                getNode.setNextSectionStartId(currentNode.getNextSectionStartId());
                getNode.setSubNodeCount(getNode.getSubNodeCount() + currentNode.getSubNodeCount());
            }
            else if (getNode.getNodeId().compareTo("0") == 0
                && mQueryCondition.getNextSectionStartId().compareTo("0") == 0)
            {
                // When the cached node is the root (id 0) and the query asked for start id 0, the
                // cached paging state is kept and the node is not saved again.
                return true;
            }
            else if (startId.compareTo("0") != 0
                && startId.compareTo(currentNode.getNextSectionStartId()) != 0)
            {
                getNode.setNextSectionStartId(currentNode.getNextSectionStartId());
                getNode.setSubNodeCount(getNode.getSubNodeCount() + currentNode.getSubNodeCount());
            }
        }
        
        // Saves the merged or new node. The caller then continues with currentNode, whose count is
        // the per-page value rather than the merged total.
        cache.saveNode(getNode);
        
        return true;
    }
    
    /**
     * Builds a camera leaf from CameraDN, CameraName, PTZControl and Department; any missing field
     * returns null.
     */
    private MonitorCameraEndNode parseCameraEndNode(String data)
    {
        String value = null;
        MonitorCameraEndNode child = null;
        ArrayList<String> valueList = XMLFormat.getElementValue(data, "CameraDN");
        if (valueList == null || valueList.size() == 0)
        {
            MyLog.e(TAG, "Invalid CameraDN");
            return null;
        }
        
        String subNodeId = "end" + valueList.get(0);

        // The leaf id is end followed by the DN, and a cached node under that id is reused and
        // updated in place.
        MonitorCameraNode subNode = MonitorCameraCache.getInstance().getNode(subNodeId);
        if (subNode == null)
        {
            child = new MonitorCameraEndNode();
        }
        else
        {
            child = (MonitorCameraEndNode)subNode;
        }

        child.setCameraDN(valueList.get(0));
        child.setNodeId(subNodeId);
        // Leaves get an empty node name and type 1; the display name goes in cameraName, and
        // Department goes in the reserved field.
        child.setNodeName("");
        child.setNodeType("1");
        
        valueList = XMLFormat.getElementValue(data, "CameraName");
        if (valueList == null || valueList.size() == 0)
        {
            MyLog.e(TAG, "Invalid sub node name");
            return null;
        }
        value = valueList.get(0);
        child.setCameraName(value);
        
        valueList = XMLFormat.getElementValue(data, "PTZControl");
        if (valueList == null || valueList.size() == 0)
        {
            MyLog.e(TAG, "Invalid sub node name");
            return null;
        }
        
        child.setPTZControl(valueList.get(0));
        
        valueList = XMLFormat.getElementValue(data, "Department");
        if (valueList == null || valueList.size() == 0)
        {
            MyLog.e(TAG, "Invalid sub node name");
            return null;
        }
        
        child.setReserved(valueList.get(0));
        
        return child;
    }
    
    private boolean parseSubNode(String data, String parentId, String[] childCount)
    {
        // childCount needs at least two slots. Slot 0 receives the number of SubNode sections as
        // text, and slot 1 the id of the first child, filled only while it is empty.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(parentId) || childCount == null || childCount.length < 2)
        {
            MyLog.e(TAG, "Invalid param");
            return false;
        }
        
        ArrayList<String> subNodeSectionList = XMLFormat.getElementSection(data, "SubNode");
        if (subNodeSectionList == null || subNodeSectionList.size() == 0)
        {
            MyLog.e(TAG, "Invalid sub node");
            return false;
        }
        
        // Set return count
        childCount[0] = String.valueOf(subNodeSectionList.size());
        
        // Parse sub node list 
        MonitorCameraNode subNode = null;
        MonitorCameraNode child = null;
        String section = null;
        ArrayList<String> valueList = null;
        String type = null;
        String value = null;
        MonitorCameraCache cache = null;
        // A failure in any section returns false at once, while children saved in earlier passes
        // stay in the cache.
        for (int i = 0; i < subNodeSectionList.size(); ++i)
        {
            section = subNodeSectionList.get(i);
            valueList = XMLFormat.getElementValue(section, "NodeType");
            if (valueList == null || valueList.size() == 0)
            {
                MyLog.e(TAG, "Invalid sub node type");
                return false;
            }
            // Type 0 is a group level keyed by LevelId; any other value is parsed as a camera
            // leaf.
            type = valueList.get(0);
            
            // Get node
            if (type.compareTo("0") == 0)
            {
                valueList = XMLFormat.getElementValue(section, "LevelId");
                if (valueList == null || valueList.size() == 0)
                {
                    MyLog.e(TAG, "Invalid sub node id");
                    return false;
                }
                value = valueList.get(0);
                
                child = null;
                // A cached level is reused and renamed; only a new level gets its type set.
                subNode = MonitorCameraCache.getInstance().getNode(value);
                if (subNode == null)
                {
                    child = new MonitorCameraNode();
                    child.setNodeType(type);
                }
                else
                {
                    child = subNode;
                }
                
                child.setNodeId(valueList.get(0));
                
                valueList = XMLFormat.getElementValue(section, "LevelName");
                if (valueList == null || valueList.size() == 0)
                {
                    MyLog.e(TAG, "Invalid sub node name");
                    return false;
                }
                value = valueList.get(0);
                child.setNodeName(value);
            }
            else
            {
                child = parseCameraEndNode(section);
                if (child == null)
                {
                    return false;
                }
                // Leaf ids are prefixed with the parent id, so camera DN 345 under parent 12 is
                // stored as 12end345.
                String subNodeId = parentId + child.getNodeId();
                child.setNodeId(subNodeId);
            }
            
            if (TextUtils.isEmpty(childCount[1]))
            {
                childCount[1] = child.getNodeId();
            }
            
            // Save node
            child.setParentNodeId(parentId);
            // Every child, level or leaf, gets the page's node as parent and is saved to the
            // cache.
            cache = MonitorCameraCache.getInstance();
            cache.saveNode(child);
        }
        
        return true;
    }

    // Returns 0 on success, 1 on failure, 2 if the tag changed, 3 if not modified, 4 if there are no sub nodes
    private int parseUpdateCameraListResponse(HttpResponseInfo mHttpResponseInfo)
    {
        String data = null;
        String statusCode = null;
        int unique = 2;
        
        if (mHttpResponseInfo == null)
        {
            MyLog.e(TAG, "Invalid response");
            return 1;
        }
        
        data = mHttpResponseInfo.getBody();
        statusCode = mHttpResponseInfo.getStatusCode();
        if (TextUtils.isEmpty(statusCode))
        {
            MyLog.e(TAG, "response error");
            return 1;
        }
        
        // A 304 answer means the list is not modified. It is reported as code 3 without reading
        // the body.
        if (statusCode.compareTo("304") == 0)
        {
            MyLog.i(TAG, "response RESPONSE_NOT_MODIFIED");
            return 3;
        }
        
        if (!isResponseSuccess(statusCode, data))
        {
            MyLog.e(TAG, "response error");
            return 1;
        }
        
        // Check etag
        unique = checkUniqueTagChanged(mHttpResponseInfo.getHeadValue("Etag"));
        // A changed tag clears the cache and stops with code 2 before any page data is read; a
        // first or unchanged tag goes on to parsing.
        if (unique == 3)
        {
            MyLog.e(TAG, "Tag changed, clear data");
            MonitorCameraCache.getInstance().clearCache(true);
            return 2;
        }
        
        // Parse page info
        MonitorCameraNode currentNode = new MonitorCameraNode();
        // Page info must be parsed before node info, because parseNodeInfo merges this node's
        // count and nextId into the cache.
        if (!parsePageInfo(data, currentNode))
        {
            MyLog.e(TAG, "parse page info fail");
            return 1;
        }
        
        // Parse node info
        if (!parseNodeInfo(data, currentNode))
        {
            MyLog.e(TAG, "parse node info fail");
            return 1;
        }
        
        // A page reporting zero children returns 4 after the node has been saved, without looking
        // for SubNode sections.
        if (currentNode.getSubNodeCount() == 0)
        {
            return 4;
        }
        
        // Parse sub node
        String[] childCount = new String[2];
        // Slot 1 stays null until parseSubNode records the first child's id.
        if (!parseSubNode(data, currentNode.getNodeId(), childCount))
        {
            MyLog.e(TAG, "parse sub node fail");
            return 1;
        }
        
        // Notify
        CameraUpdateListener listener = getListener();
        // Without a listener the parsed data still lands in the cache, but the query condition is
        // not updated.
        if (listener != null)
        {
            String startId = null;
            // An offset child id already on the condition is kept; otherwise this page's first
            // child becomes it. Count is then the number of children in this page, so a page of 20
            // sub nodes sets count 20.
            if (TextUtils.isEmpty(mQueryCondition.getOffsetSubNodeId()))
            {
                startId = childCount[1];
            }
            else
            {
                startId = mQueryCondition.getOffsetSubNodeId();
            }
            
            mQueryCondition.setOffsetSubNodeId(startId);
            mQueryCondition.setCount(Integer.parseInt(childCount[0]));
            mQueryCondition.setNodeId(currentNode.getNodeId());
            
            listener.onUpdateSuccess(mQueryCondition);
        }
        
        return 0;
    }
    
    // Returns 10 on success, 11 on failure
    private int parseFindCameraListResponse(HttpResponseInfo mHttpResponseInfo)
    {
        String data = null;
        String statusCode = null;
        
        if (mHttpResponseInfo == null)
        {
            MyLog.e(TAG, "Invalid response");
            return 11;
        }
        
        data = mHttpResponseInfo.getBody();
        statusCode = mHttpResponseInfo.getStatusCode();
        if (TextUtils.isEmpty(statusCode))
        {
            MyLog.e(TAG, "Response error");
            return 11;
        }
        
        // Unlike the tree update, a 304 answer counts as plain failure here.
        if (statusCode.compareTo("304") == 0)
        {
            MyLog.e(TAG, "Response not modified");
            return 11;
        }
        
        if (!isResponseSuccess(statusCode, data))
        {
            MyLog.e(TAG, "Response error");
            return 11;
        }
        
        // Each camera section must yield a complete leaf through parseCameraEndNode; one bad
        // section discards the whole list and returns 11.
        ArrayList<String> subNodeSectionList = XMLFormat.getElementSection(data, "camera");
        if (subNodeSectionList == null || subNodeSectionList.size() == 0)
        {
            MyLog.e(TAG, "Invalid sub node");
            return 11;
        }
        
        ArrayList<MonitorCameraEndNode> nodeList = new ArrayList<MonitorCameraEndNode>();
        MonitorCameraEndNode node = null;
        for (String section : subNodeSectionList)
        {
            node = parseCameraEndNode(section);
            if (node == null)
            {
                return 11;
            }
            
            nodeList.add(node);
        }
        
        // The parsed list reaches the listener from here, before onResult sends its own
        // notification.
        notifySearchListResult(10, nodeList);
        
        return 10;
    }
    
    // Returns 5 on success, 6 on failure
    private int parseQueryCameraDetailsResponse(HttpResponseInfo mHttpResponseInfo)
    {
        String data = null;
        String statusCode = null;
        
        if (mHttpResponseInfo == null)
        {
            MyLog.e(TAG, "Invalid response");
            return 6;
        }
        
        data = mHttpResponseInfo.getBody();
        statusCode = mHttpResponseInfo.getStatusCode();
        if (TextUtils.isEmpty(statusCode))
        {
            MyLog.e(TAG, "Response error");
            return 6;
        }
        
        // A 304 answer is a plain failure for detail queries as well.
        if (statusCode.compareTo("304") == 0)
        {
            return 6;
        }
        
        if (!isResponseSuccess(statusCode, data))
        {
            MyLog.e(TAG, "Response error");
            return 6;
        }
        
        // Each cameraInfo section must yield a complete leaf; otherwise the result is 6 and no
        // list is delivered.
        ArrayList<String> subNodeSectionList = XMLFormat.getElementSection(data, "cameraInfo");
        if (subNodeSectionList == null || subNodeSectionList.size() == 0)
        {
            MyLog.e(TAG, "Invalid sub node");
            return 6;
        }
        
        ArrayList<MonitorCameraEndNode> nodeList = new ArrayList<MonitorCameraEndNode>();
        MonitorCameraEndNode node = null;
        for (String section : subNodeSectionList)
        {
            node = parseCameraEndNode(section);
            if (node == null)
            {
                return 6;
            }
            
            nodeList.add(node);
        }
        
        notifyQueryDetailsResult(5, nodeList);
        
        return 5;
    }

    // Notify
    private void notifyUpdateFailResult(int errorCode)
    {
        // Every update failure, local or from a response, reaches the listener here together with
        // the stored condition.
        CameraUpdateListener listener = getListener();
        if (listener != null)
        {
            listener.onUpdateFail(mQueryCondition, errorCode);
        }
    }

    private void notifySearchListResult(int errorCode, ArrayList<MonitorCameraEndNode> cameraNodes)
    {
        // Does nothing when no listener is set, and the result is then lost.
        CameraUpdateListener listener = getListener();
        if (listener != null)
        {
            listener.onSearchListResult(errorCode, cameraNodes);
        }
    }

    private void notifyQueryDetailsResult(int errorCode, ArrayList<MonitorCameraEndNode> cameraNodes)
    {
        // Does nothing when no listener is set, and the result is then lost.
        CameraUpdateListener listener = getListener();
        if (listener != null)
        {
            listener.onQueryDetailsResult(errorCode, cameraNodes);
        }
    }
}
