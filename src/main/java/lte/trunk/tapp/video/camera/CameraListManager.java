/*
 * Keeps the local camera directory in step with a camera-list server and reports each outcome to
 * the UI through VideoEngine. LoginSession logs in with the user's identity, an optional push
 * token and the hierarchy capability, and the login reply decides whether the server tree is read
 * page by page per node or as one flat list. Requests go out through the session, and
 * HttpResultListener.onResult routes each reply by matching its task id against the id saved when
 * that request was sent, then parses the XML into ContentValues rows for CamerasDB. Push-token
 * requests and push messages run on a Handler, while parse state such as levelId, nextId and
 * nodeId lives in fields that one step writes and a later step reads.
 */
package lte.trunk.tapp.video.camera;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.video.adapter.FeatureInfo;
import lte.trunk.ecomm.common.video.utils.ListUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.dc.contacts.CallLogItem;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.dc.contacts.ContactItem;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.https.HttpSession;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpGetInfo;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.video.CameraInfo;
import lte.trunk.tapp.sdk.video.CameraInfoReport;
import lte.trunk.tapp.sdk.video.VideoCallMessage;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CameraListManager {

    private static String TAG = "CameraListManager";

    /**
     * Set by the constructor and createInstance and set to null by clearInstance. Most wrappers
     * below check it and log or report failure when it is null; the query pass-through methods
     * near the end call it directly, so they need createInstance to have run after any
     * clearInstance.
     */
    private CamerasDB camerasDb = null;
    /**
     * Task id of the latest camera-list request, either a flat updateCameraList or a hierarchy
     * requestNodeCamerafromNetWork. onResult handles a reply as a camera-list reply only when its
     * task id equals this value, so a newer request makes replies to older ones skip this branch.
     */
    private String nodeTaskId = null;
    // Last modified time header value
    private String lastModified = null;
    // Sequence counter
    private int sequenceCounter = 1;

    /**
     * The HTTP session that carries every request here; its subclass supplies the login and logout
     * requests and decides when a reply needs a new login.
     */
    private LoginSession session = null;

    /**
     * Task id of the latest camera-details query; onResult compares incoming task ids with it to
     * pick the details branch.
     */
    private String cameraDetailsTaskId = null;
    /**
     * Collects the rows parsed from details replies tagged for the collection;
     * removeUnqueriedCollectedCameras compares its CameraDN values with pendingCameraDns. It is
     * cleared only when a details reply carries return_code 200.
     */
    private List<ContentValues> cameraDetailsCache = new ArrayList<ContentValues>();
    /**
     * The camera DNs sent in the latest collection details query, saved by
     * requestQueryCollectionedCameras so that a later details reply can tell which collected
     * cameras the server did not return.
     */
    private List<String> pendingCameraDns;

    /**
     * Each path is appended to the host:port string from getUrl, so the full request URL is host,
     * port and this path with no scheme in between.
     */
    private static final String cameraListPath = "/cameralist/1.0/cameraslist";
    private static final String loginPath = "/cameralist/1.0/login";
    private static final String logoutPath = "/cameralist/1.0/logout";
    private static final String camerasPath = "/cameralist/1.0/cameras";
    private static final String cameraInfoPath = "/cameralist/1.0/cameraInfo";

    /**
     * Header name read from camera-list and details replies; its value is compared with the stored
     * top-node time to detect a changed tree.
     */
    private static final String etagHeaderName = "Etag";

    /**
     * The capability tag pair and value are written into the login body, and the same value is
     * looked for in the ServerCap line of the login reply.
     */
    private static final String capabilityEndTag = "</Capability>";
    private static final String hierarchyNodeCapability = "+hierarchy-node";

    /**
     * In-memory copy of the server's hierarchy capability, set while parsing the login reply. It
     * selects parseHierarchyXml over parseCameraXml and picks the REQUEST_* or UPDATE_* family of
     * UI messages for failures.
     */
    private boolean supportHierarchyNode = false;

    private static final String pageInfoTag = "PageInfo";

    private static final String countTag = "count";
    private static final String offsetTag = "offset";
    private static final String totalCountTag = "totalCount";

    private static final String nodeInfoTag = "NodeInfo";

    /**
     * Holds the count element of the last PageInfo parsed; a value that is not a number is stored
     * as 0.
     */
    private int subNodeCount = 0;
    private static final String subLevelTag = "subLevel";

    private static final String topNodeTag = "Cameras";
    private static final String nodeTypeTag = "NodeType";

    private static final String cameraTag = "camera";
    private static final String cameraDnTag = "CameraDN";
    private static final String cameraNameTag = "CameraName";
    private static final String departmentTag = "Department";
    private static final String ptzControlTag = "PTZControl";
    private static final String levelIdTag = "LevelId";
    private static final String levelNameTag = "LevelName";

    private static final String updateCommand = "UPDATE";
    private static final String cameraListPara = "CameraList";

    private static final String capabilityStartTag = "<Capability>";

    /**
     * Parse state shared across one hierarchy reply: totalCount and nextId come from PageInfo,
     * levelId and levelName from NodeInfo, and nodeId is written when each HttpResultListener is
     * built. None are reset between replies, so a reply missing an element keeps the previous
     * reply's value.
     */
    private String totalCount = "";
    private String nextId = "";
    private String levelId = "";
    private String levelName = "";
    private String nodeId = "";

    /**
     * Handler message codes. msgRetryToken and msgRequestToken both lead to
     * requestPushTokenInternal; they differ only in who posts them, so removing both cancels every
     * pending token request.
     */
    private static final int msgRetryToken = 101;
    private static final int msgRequestToken = 102;
    private static final int msgRegisterWithToken = 103;
    private static final int msgReleaseToken = 104;
    private static final int msgPushMessage = 105;

    private static final String TAG_COUNT = "count";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_NEXT_ID = "nextId";
    private static final String TAG_RETURN_CODE = "return_code";
    private static final String resultsTag = "results";
    private static final String cameraInfoTag = "cameraInfo";
    private static final String etagTag = "Etag";
    private static final String pathTag = "Path";

    /**
     * Detail queries for more than 50 cameras are refused before any request is sent, and
     * queryCamerasDetailsFromNetwork returns null.
     */
    private static final int maxCamerasPerQuery = 50;
    private static final String cameraIsdnListStartTag = "<CameraISDNlist>";
    private static final String cameraIsdnListEndTag = "</CameraISDNlist>";
    private static final String cameraIsdnStartTag = "<CameraISDN>";
    private static final String cameraIsdnEndTag = "</CameraISDN>";
    // register type when registering with a push token
    private static final int defaultRegisterType = 1;
    // register type when the session registers by itself
    private static final int registerTypeSelf = 2;

    /**
     * App id passed to the push manager when adding the callback and requesting a token, and
     * compared with the app id of each token that arrives.
     */
    private static final String pushAppId = "2004";

    private static final String subNodeTag = "SubNode";
    private static final String cameraLevelNodeTag = "CameraLevelNode";
    private static final String cameraListTag = "Cameralist";

    public static final String TAG_CAMERA_DETAILS = "queryCameraDetails";
    public static final String TAG_CAMERA_COLLECTION = "queryCameraDetails";
    /**
     * These are values of the return_code element inside the reply body, not HTTP status codes;
     * "200" here means the source does not exist and "000" means success.
     */
    public static final String RESPONSE_SOURCE_NOT_EXIST = "200";
    public static final String RESPONSE_SUCCESS = "000";

    /**
     * Login result codes; isNeedRegist acts only on LOGIN_SESSION_INVALID and
     * LOGIN_SESSION_OVERDUE, which trigger a fresh login.
     */
    public static final String LOGIN_WRONG_AASTOKEN = "100";
    public static final String LOGIN_WRONG_USER_OR_PWD = "101";
    public static final String LOGIN_INTERNAL_FAULT = "001";
    public static final String LOGIN_SESSION_INVALID = "102";
    public static final String LOGIN_SESSION_OVERDUE = "103";

    /**
     * Volatile so that the double-checked locking in getCameraListManager never hands out a
     * reference to a half-built manager.
     */
    private static volatile CameraListManager instance;
    /**
     * True after a login reply with HTTP 200 and return_code 000; cleared when a login request is
     * built, when a login fails and when the push token is released.
     */
    private boolean registered = false;

    /**
     * Returns the current value and then increments it, so the first call after resetSequence
     * gives 1, the next 2, and so on; flat-list node ids come from here.
     */
    private int nextSequence() {
        return sequenceCounter++;
    }

    /**
     * Called once per flat parse so node ids restart at 1 each time the whole table is rebuilt.
     */
    private void resetSequence() {
        sequenceCounter = 1;
    }

    private void setSupportHierarchyNode(boolean flag) {
        MyLog.i(TAG, "[setSupportHierarchyNode] flag = " + flag);
        supportHierarchyNode = flag;
    }

    private boolean getSupportHierarchyNode() {
        MyLog.i(TAG, "[getSupportHierarchyNode] bSupportHierarchyNode = "
                + supportHierarchyNode);
        return supportHierarchyNode;
    }

    /**
     * Decides whether a ServerCap line announces the hierarchy capability. Without ';' it compares
     * the text between the first '>' and the next '<' with the capability, ignoring case. With ';'
     * it splits the whole line, tags included, and matches any piece exactly:
     * "<ServerCap>a;+hierarchy-node;b</ServerCap>" gives "<ServerCap>a", "+hierarchy-node" and
     * "b</ServerCap>", so it returns true, whereas a first or last piece still carries tag text
     * and cannot match.
     */
    private boolean parseHierarchyCapability(String line) {
        String strTmp = getValue(line);
        if (-1 != line.indexOf(";")) {
            String[] StrContainTmp = null;
            try {
                StrContainTmp = line.split(";");
            } catch (NullPointerException e) {
                MyLog.i(TAG,
                        "[parseServerCap] catch line.split nullpointer,so return");
                return false;
            }
            for (String str : StrContainTmp) {
                if (hierarchyNodeCapability.equalsIgnoreCase(str)) {
                    return true;
                }
            }
            return false;
        } else {
            if (hierarchyNodeCapability.equalsIgnoreCase(strTmp)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Scans the body line by line and returns the value of the first line containing
     * "<return_code>", read with getValue; for "<return_code>000</return_code>" it returns "000".
     * The tag and its value must share one line. It returns null when no such line exists, when
     * the element is empty, or on an IOException.
     */
    public String parseResponseCode(String xmlBody) {
        String response_code = null;
        try {
            InputStream respStream = new ByteArrayInputStream(
                    xmlBody.getBytes("UTF-8"));
            InputStreamReader isr = new InputStreamReader(respStream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // The body is re-read here rather than by an XML parser, so this check works even on
            // bodies the pull parser would reject.
            while ((line = br.readLine()) != null) {
                if (line.indexOf("<" + TAG_RETURN_CODE + ">") != -1) {
                    response_code = getValue(line);
                    MyLog.i(TAG, "parseResponseCode, return code is" + response_code);
                    return response_code;
                }
            }
        } catch (IOException e) {
            MyLog.i(TAG, "exception for parseResponseCode");
        }
        return null;
    }

    /**
     * Reads the return code like parseResponseCode and also the ServerCap line, storing the
     * capability both in memory and in CamerasDB. It returns as soon as both lines have been seen,
     * in either order, so the capability is always recorded when a ServerCap line exists. If the
     * body has no ServerCap line the capability is set to false, even when the return code was
     * found.
     */
    public String parseResponseCodeForRegister(String xmlBody) {
        String response_code = null;
        boolean bGetResponseCode = false;
        boolean bGetServerCap = false;
        try {
            InputStream respStream = new ByteArrayInputStream(
                    xmlBody.getBytes("UTF-8"));
            InputStreamReader isr = new InputStreamReader(respStream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.indexOf("<" + TAG_RETURN_CODE + ">") != -1) {
                    response_code = getValue(line);
                    MyLog.i(TAG, "parseResponseCodeForRegister, return code is "
                            + response_code);
                    bGetResponseCode = true;
                    // Returning early here is only allowed once the capability has been recorded;
                    // otherwise the loop keeps reading to find ServerCap.
                    if (true == bGetServerCap) {
                        return response_code;
                    }
                } else if (-1 != line.indexOf("<ServerCap>")) {
                    if (parseHierarchyCapability(line)) {
                        MyLog.i(TAG,
                                "video monitor step02 setHierarchyNodeCapability true");
                        setSupportHierarchyNode(true);
                        setHierarchyNodeCapability(true);
                    } else {
                        MyLog.i(TAG,
                                "video monitor step02 setHierarchyNodeCapability false");
                        setSupportHierarchyNode(false);
                        setHierarchyNodeCapability(false);
                    }
                    bGetServerCap = true;
                    if (true == bGetResponseCode) {
                        return response_code;
                    }
                }
            }
        } catch (IOException e) {
            MyLog.i(TAG, "exception for parseResponseCode");
        }
        // A login reply without ServerCap means the server is treated as flat, so later
        // camera-list replies go to parseCameraXml.
        if (false == bGetServerCap) {
            setSupportHierarchyNode(false);
            setHierarchyNodeCapability(false);
        }
        return response_code;
    }

    /**
     * Reads from just after the PageInfo start tag to its end tag and stores count, totalCount and
     * nextId in fields. parseNodeInfo reads totalCount and nextId, so PageInfo must come before
     * NodeInfo in the reply for these values to reach the node row. If no end tag arrives the loop
     * runs to the end of the document, which also ends the caller's loop.
     */
    private void parsePageInfo(XmlPullParser myXmlParser) {
        MyLog.i(TAG, "parsePageInfo");
        try {
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {

                    String attr = myXmlParser.getName();

                    if (offsetTag.equalsIgnoreCase(attr)) {
                        // the offset is not used
                    } else if (countTag.equalsIgnoreCase(attr)) {
                        // A non-numeric count leaves 0 rather than the previous value, because the
                        // temporary starts at 0 and is always assigned.
                        int subNodeCountTmp = 0;
                        try {
                            subNodeCountTmp = Integer.parseInt(myXmlParser.nextText());
                        } catch (NumberFormatException e) {
                            MyLog.i(TAG, "error NumberFormatException");
                        }
                        subNodeCount = subNodeCountTmp;
                    } else if (totalCountTag.equalsIgnoreCase(attr)) {
                        // Kept as text; it is copied into the NodeInfo row as SubNodeTotalCount.
                        totalCount = myXmlParser.nextText();
                    } else if (TAG_NEXT_ID.equalsIgnoreCase(attr)) {
                        nextId = myXmlParser.nextText();
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();

                    if (pageInfoTag.equalsIgnoreCase(attr)) {
                        return;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parsingCameraLevelNode");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row for the node whose page was requested and appends it at the NodeInfo end tag.
     * The id element sets the levelId field, which later SubNode rows inherit through
     * fillDefaultNodeValues and which parseHierarchyXml hands to addNewCameraNodes. When nodeId is
     * "0", the top-level request, the id and name are also stored as the top node in CamerasDB.
     */
    private void parseNodeInfo(XmlPullParser myXmlParser, List<ContentValues> list) {
        MyLog.i(TAG, "parseNodeInfo");
        ContentValues cv = new ContentValues();
        // At this point levelId and levelName still hold the previous node's values; the id and
        // name elements below overwrite them for this row and for the rows that follow.
        fillDefaultNodeValues(cv);
        try {
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {

                    String attr = myXmlParser.getName();
                    // IsRecordCount is 1 only on NodeInfo rows; rows built by
                    // fillDefaultNodeValues elsewhere keep 0.
                    if (TAG_ID.equalsIgnoreCase(attr)) {
                        levelId = myXmlParser.nextText();
                        cv.put("LevelId", levelId);
                        cv.put("IsRecordCount", 1);
                        cv.put("NextId", nextId);
                        // nodeId is the value given to the most recently built HttpResultListener,
                        // not necessarily to the one whose reply is being parsed.
                        if ("0".equalsIgnoreCase(nodeId)) {
                            MyLog.i(TAG, "mNodeId is null mean request top node, so setTopNodeId");
                            setTopNodeId(levelId);
                        }

                    } else if (TAG_NAME.equalsIgnoreCase(attr)) {
                        levelName = myXmlParser.nextText();
                        cv.put("LevelName", levelName);
                        if ("0".equalsIgnoreCase(nodeId)) {
                            MyLog.i(TAG, "mNodeId is null mean request top node, so setTopNodeName");
                            setTopNodeName(levelName);
                        }
                    }

                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();
                    if (nodeInfoTag.equalsIgnoreCase(attr)) {
                        // totalCount comes from the PageInfo parsed earlier in the same reply, or
                        // from an older reply if this one had none.
                        cv.put("SubNodeTotalCount", totalCount);
                        list.add(cv);
                        return;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parseNodeInfo");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one child row from a SubNode element and appends it at the SubNode end tag. Its
     * defaults take LevelId and LevelName from the fields set by the preceding NodeInfo, so
     * children are filed under that node. NodeType "0" marks a sub node (IsNode 1); any other
     * value marks a camera.
     */
    private void parseSubNodeInfo(XmlPullParser myXmlParser, String LevelId, List<ContentValues> list) {
        MyLog.i(TAG, "parseSubNodeInfo");
        ContentValues cv = new ContentValues();
        // Every key starts with a placeholder so CamerasDB receives the same column set whether
        // the child turns out to be a node or a camera.
        fillDefaultNodeValues(cv);

        try {
            int mXmlEventType = myXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();
                    // nextText moves the parser to the end tag of NodeType, so the loop continues
                    // with the next sibling.
                    if (nodeTypeTag.equalsIgnoreCase(attr)) {
                        if ("0".equalsIgnoreCase(myXmlParser.nextText())) {
                            cv.put("IsNode", 1);
                        } else {
                            // any other node type is a camera
                            cv.put("IsNode", 0);
                        }
                    } else if (subLevelTag.equalsIgnoreCase(attr)) {
                        // Both helpers consume up to their own end tag, so the SubNode end tag is
                        // still seen by this loop afterwards.
                        parseSubLevel(myXmlParser, cv);
                    } else if (cameraTag.equalsIgnoreCase(attr)) {
                        newParseCamera(myXmlParser, cv);
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();

                    // Appending at the end tag means a SubNode cut off before its end tag is not
                    // stored.
                    if (subNodeTag.equalsIgnoreCase(attr)) {

                        list.add(cv);
                        return;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parseNodeInfo");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies CameraDN, CameraName, Department and PTZControl from a camera element into cv and
     * returns at the camera end tag. A null name falls back to the DN read so far; since that
     * local starts as the empty string, a name appearing before the DN falls back to "".
     */
    public void newParseCamera(XmlPullParser myXmlParser, ContentValues cv) {
        MyLog.i(TAG, "newParseCamera");

        try {
            String CameraDN = "";
            int mXmlEventType = myXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (cameraDnTag.equalsIgnoreCase(attr)) {
                        CameraDN = myXmlParser.nextText();
                        cv.put("CameraDN", CameraDN);
                    } else if (cameraNameTag.equalsIgnoreCase(attr)) {
                        String CameraName = myXmlParser.nextText();
                        if (CameraName != null) {
                            cv.put("CameraName", CameraName);
                        } else {
                            cv.put("CameraName", CameraDN);
                        }

                    } else if (departmentTag.equalsIgnoreCase(attr)) {
                        cv.put("Department", myXmlParser.nextText());
                    } else if (ptzControlTag.equalsIgnoreCase(attr)) {
                        cv.put("PTZControl", myXmlParser.nextText());
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();
                    if (cameraTag.equalsIgnoreCase(attr)) {
                        return;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parsingCameraLevelNode");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies LevelId into SubLevel and LevelName into SubLevelName, so a sub-node row records the
     * child's own id and name while LevelId keeps the parent's.
     */
    public void parseSubLevel(XmlPullParser myXmlParser, ContentValues cv) {
        MyLog.i(TAG, "parseSubLevel");

        try {
            int mXmlEventType = myXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (levelIdTag.equalsIgnoreCase(attr)) {
                        cv.put("SubLevel", myXmlParser.nextText());
                    } else if (levelNameTag.equalsIgnoreCase(attr)) {
                        cv.put("SubLevelName",
                                myXmlParser.nextText());
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();

                    if (subLevelTag.equalsIgnoreCase(attr)) {
                        return;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parsingCameraLevelNode");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one hierarchy page. return_code 200 (source missing) clears the node table,
     * re-queries collected cameras and tells the UI to request again; any code other than 000
     * reports a request failure. On 000 it dispatches PageInfo, NodeInfo and SubNode elements to
     * their parsers, then stores the rows with the levelId and nextId left in the fields.
     */
    private void parseHierarchyXml(String xmlBody) {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // parseResponseCode runs once per branch test, so a success reply is scanned twice before
        // parsing starts.
        if (RESPONSE_SOURCE_NOT_EXIST.equals(parseResponseCode(xmlBody))) {
            MyLog.i(TAG, "parseXML, responseCode is 200");
            clearNewNodeTable();
            requestQueryCollectionedCameras();
            sendRequestUpdateMessage();
            return;
        } else if (RESPONSE_SUCCESS.equals(parseResponseCode(xmlBody))) {

        } else {
            MyLog.i(TAG, "parseXML, responseCode is not 000");
            sendRequestFailureMessage();
            return;
        }

        // Parse errors are only logged; rows gathered before the error are still stored below.
        try {

            InputStream respStream = new ByteArrayInputStream(xmlBody.getBytes("UTF-8"));

            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            xmlPullFactory.setNamespaceAware(true);
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(respStream, "UTF-8");
            int mXmlEventType = myXmlParser.getEventType();

            // Each helper consumes the events up to its own end tag, so this loop only sees
            // top-level starts such as PageInfo, NodeInfo and SubNode.
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {

                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (pageInfoTag.equalsIgnoreCase(attr)) {
                        parsePageInfo(myXmlParser);
                    } else if (nodeInfoTag.equalsIgnoreCase(attr)) {
                        parseNodeInfo(myXmlParser, list);
                    } else if (subNodeTag.equalsIgnoreCase(attr)) {
                        parseSubNodeInfo(myXmlParser, levelId, list);
                    }
                }

                mXmlEventType = myXmlParser.next();
            }

        } catch (XmlPullParserException e) {
            MyLog.i(TAG, "error XmlPullParserException ");
        } catch (UnsupportedEncodingException e) {
            MyLog.i(TAG, "error UnsupportedEncodingException");
        } catch (IOException e) {
            MyLog.i(TAG, "error IOException");
        }
        // Runs after a parse error as well, so a partly read page is stored and reported as a
        // success.
        addNewCameraNodes(list, levelId, nextId);

    }

    /**
     * Stores a page's rows under levelId with nextId, which lets the next page start after the
     * last item. A missing database means the terminal cannot store anything, so the request is
     * reported failed. An empty list is still passed on and reported as a success.
     */
    private void addNewCameraNodes(List<ContentValues> list, String levelId, String nextId) {
        MyLog.i(TAG, "newAddCameraNodes");
        if (camerasDb == null) {
            MyLog.i(TAG, "cameras db is null, maybe terminal is offline");
            sendRequestFailureMessage();
            return;
        }
        camerasDb.newAddNodes(list, levelId, nextId);
        MyLog.i(TAG, "sendRequestNodeCameraSuccessMessage ");
        sendRequestSuccessMessage();
    }

    /**
     * Puts every column the node and camera rows use, with 0 as a placeholder, except LevelId and
     * LevelName, which come from the current fields. Callers overwrite the keys they know. The
     * flat-list rows built by parseCameraLevelNode and parseCamera use a different key set
     * (is_node, father_id, node_id and so on).
     */
    private void fillDefaultNodeValues(ContentValues cv) {
        cv.put("FatherId", 0);
        cv.put("LevelId", levelId);
        cv.put("LevelName", levelName);
        cv.put("SubLevel", 0);
        cv.put("SubLevelName", 0);
        cv.put("CameraOrNodeId", 0);
        cv.put("IsNode", 0);
        cv.put("CameraDN", 0);
        cv.put("CameraName", 0);
        cv.put("Department", 0);
        cv.put("PTZControl", 0);
        cv.put("IsRecordCount", 0);
        cv.put("SubNodeCount", 0);
        cv.put("SubNodeTotalCount", 0);
        cv.put("NextId", 0);
    }

    /**
     * Rebuilds the flat camera table from one reply. return_code 200 clears the table through
     * addCameraNodes with an empty list and reports an update success; other non-000 codes report
     * an update failure. On 000 the node counter is reset and every top-level CameraLevelNode or
     * camera becomes a row with father_id 0, with nested ones handled recursively.
     */
    public void parseCameraXml(String xmlBody) {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A missing source empties the table rather than keeping the old list.
        if (RESPONSE_SOURCE_NOT_EXIST.equals(parseResponseCode(xmlBody))) {
            MyLog.i(TAG, "parseXML, responseCode is 200");
            addCameraNodes(list);
            return;
        } else if (RESPONSE_SUCCESS.equals(parseResponseCode(xmlBody))) {

        } else {
            MyLog.i(TAG, "parseXML, responseCode is not 000");
            sendUpdateFailureMessage();
            return;
        }
        // Must run before parsing so that ids match this reply alone; without it ids would keep
        // growing across updates.
        resetSequence();

        try {

            InputStream respStream = new ByteArrayInputStream(xmlBody.getBytes("UTF-8"));

            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            xmlPullFactory.setNamespaceAware(true);
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(respStream, "UTF-8");
            int mXmlEventType = myXmlParser.getEventType();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {

                    String attr = myXmlParser.getName();
                    MyLog.i(TAG, "event, START_TAG:" + Utils.toSafeText(attr));
                    // The Cameras and Cameralist wrappers carry no data of their own, so the loop
                    // just moves into them.
                    if (topNodeTag.equalsIgnoreCase(attr)) {
                        ;
                    } else if (cameraLevelNodeTag.equalsIgnoreCase(attr)) {
                        // father_id 0 marks a root entry; nested entries get the id of their
                        // enclosing level node.
                        parseCameraLevelNode(myXmlParser, 0, list);
                    } else if (cameraListTag.equalsIgnoreCase(attr)) {
                        ;
                    } else if (cameraTag.equalsIgnoreCase(attr)) {
                        parseCamera(myXmlParser, 0, list);
                    }
                }
                mXmlEventType = myXmlParser.next();
            }

        } catch (XmlPullParserException e) {
            MyLog.i(TAG, "error XmlPullParserException ");

        } catch (UnsupportedEncodingException e) {
            MyLog.i(TAG, "error UnsupportedEncodingException");

        } catch (IOException e) {
            MyLog.i(TAG, "error IOException");

        }
        // Called even after a parse error, replacing the table with whatever rows were read.
        addCameraNodes(list);

    }

    /**
     * Fills cameraInfoReport from a search reply and reports success or failure to the UI. The
     * report is emptied and its counters set to 0 first, so any failure leaves an empty report.
     * Values are read by moving to the next event and taking its text, so an empty element yields
     * null text, which makes the number parse fail and leaves that counter at 0. An exception
     * while parsing is only logged and no UI message is sent.
     */
    public void parseSearchCameraXml(String xmlBody) {

        CameraInfo cameraInfo = null;
        ArrayList<CameraInfo> camerasList = null;
        // getCameraInfoList is cleared in place, so anyone holding the list from
        // getsearchedCamerasList sees it emptied.
        cameraInfoReport.getCameraInfoList().clear();

        cameraInfoReport.SetOffset(0);
        cameraInfoReport.SetCurCount(0);
        cameraInfoReport.SetTotalCount(0);
        // For a search, a missing source is reported the same way as any other failure.
        if (RESPONSE_SOURCE_NOT_EXIST.equals(parseResponseCode(xmlBody))) {
            MyLog.i(TAG, "parseXML, responseCode is 200");
            sendQueryCamerasFailureMessage();
            return;
        } else if (RESPONSE_SUCCESS.equals(parseResponseCode(xmlBody))) {

        } else {
            MyLog.i(TAG, "parseXML, responseCode is not 000");
            sendQueryCamerasFailureMessage();
            return;
        }

        try {

            InputStream respStream = new ByteArrayInputStream(xmlBody.getBytes("UTF-8"));

            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            xmlPullFactory.setNamespaceAware(true);
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(respStream, "UTF-8");
            int mXmlEventType = myXmlParser.getEventType();

            // The switch steps onto the text event itself, so the extra next at the bottom of the
            // loop moves past that text before the next element is examined.
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {

                switch (mXmlEventType) {
                    // getEventType is START_DOCUMENT right after setInput, so the list is created
                    // on the first pass.
                    case XmlPullParser.START_DOCUMENT:
                        camerasList = new ArrayList<CameraInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        String attr = myXmlParser.getName();
                        // offset, count and totalCount are matched by name anywhere in the
                        // document, not only inside a page-info element.
                        if (offsetTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            try {
                                cameraInfoReport.SetOffset(Integer.parseInt(myXmlParser.getText()));
                            } catch (NumberFormatException e) {
                                MyLog.i(TAG, "error NumberFormatException");
                            }
                        } else if (countTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            try {
                                cameraInfoReport.SetCurCount(Integer.parseInt(myXmlParser
                                        .getText()));
                            } catch (NumberFormatException e) {
                                MyLog.i(TAG, "error NumberFormatException");
                            }
                        } else if (totalCountTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            try {
                                cameraInfoReport.SetTotalCount(Integer.parseInt(myXmlParser
                                        .getText()));
                            } catch (NumberFormatException e) {
                                MyLog.i(TAG, "error NumberFormatException");
                            }
                        } else if (cameraTag.equalsIgnoreCase(attr)) {
                            // A camera start tag begins a new entry; fields seen outside a camera
                            // element create an entry on demand so the setters never receive a
                            // null target.
                            mXmlEventType = myXmlParser.next();
                            cameraInfo = new CameraInfo();
                            MyLog.i(TAG, "cameraInfo ");
                        } else if (cameraDnTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            // Created lazily because a field tag can arrive when no camera start
                            // tag opened an entry.
                            if (cameraInfo == null) {
                                cameraInfo = new CameraInfo();
                            }
                            cameraInfo.setCameraDn(myXmlParser.getText());
                            MyLog.i(TAG, "report CameraDn =  "
                                    + Utils.toSafeText(cameraInfo.getCameraDn()) + "\n");
                        } else if (cameraNameTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            if (cameraInfo == null) {
                                cameraInfo = new CameraInfo();
                            }
                            cameraInfo.setCameraName(myXmlParser.getText());
                            MyLog.i(TAG, "report CameraName =  "
                                    + Utils.toSafeText(cameraInfo.getCameraName()) + "\n");
                        } else if (departmentTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            if (cameraInfo == null) {
                                cameraInfo = new CameraInfo();
                            }
                            cameraInfo.setDepartment(myXmlParser.getText());
                        } else if (ptzControlTag.equalsIgnoreCase(attr)) {
                            mXmlEventType = myXmlParser.next();
                            if (cameraInfo == null) {
                                cameraInfo = new CameraInfo();
                            }
                            cameraInfo.setPTZControl(myXmlParser.getText());

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String attrEnd = myXmlParser.getName();
                        // A camera entry is added only at its end tag, and the reference is
                        // cleared so the next camera starts fresh.
                        if (cameraTag.equalsIgnoreCase(attrEnd)) {
                            if (camerasList == null) {
                                camerasList = new ArrayList<CameraInfo>();
                            }
                            camerasList.add(cameraInfo);
                            MyLog.i(TAG, "report CameraSize =  " + camerasList.size() + "\n");
                            cameraInfo = null;
                        }
                        break;
                }
                mXmlEventType = myXmlParser.next();
            }
            // camerasList is null only if the START_DOCUMENT case never ran and no camera closed;
            // then the report keeps the empty list cleared above.
            if (null != camerasList) {
                cameraInfoReport.SetEcontactInfoList(camerasList);
            }

            MyLog.i(TAG, "report offset =  " + cameraInfoReport.getOffset() + "\n");
            MyLog.i(TAG, "report CurCount =  " + cameraInfoReport.getCurCount() + "\n");

            for (int i = 0; i < cameraInfoReport.getCameraInfoList().size(); i++) {
                MyLog.i(TAG, "report camera name = "
                        + Utils.toSafeText(((CameraInfo) cameraInfoReport.getCameraInfoList().get(i))
                                .getCameraDn()));
            }

            // Sent on any reply with return_code 000 that parsed without an exception, even when
            // it listed no cameras.
            sendQueryCamerasSuccessMessage();

        } catch (XmlPullParserException e) {
            MyLog.i(TAG, "error XmlPullParserException ");

        } catch (UnsupportedEncodingException e) {
            MyLog.i(TAG, "error UnsupportedEncodingException");

        } catch (IOException e) {
            MyLog.i(TAG, "error IOException");

        }

    }

    /**
     * Turns one CameraLevelNode into a row with is_node 1 and recurses into nested level nodes and
     * cameras with this node's id as their father. The id is taken before any child, so a parent's
     * id is smaller than its children's. The row is appended at its end tag, after its children,
     * so children precede their parent in the list. Example: a root node holding one camera gets
     * id 1, the camera gets id 2 with father_id 1, and the list is [camera, node].
     */
    public void parseCameraLevelNode(XmlPullParser myXmlParser, int father_id, List<ContentValues> list) {
        MyLog.i(TAG, "parseCameraLevelNode");
        // Taken here rather than at the end tag so children can reference this id while they are
        // being parsed.
        int currentNode = nextSequence();

        ContentValues cv = new ContentValues();
        cv.put("is_node", 1);
        cv.put("father_id", father_id);
        cv.put("node_id", currentNode);

        try {
            int mXmlEventType = myXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();
                    MyLog.i(TAG, "event, START_TAG:" + attr);

                    if (levelNameTag.equalsIgnoreCase(attr)) {
                        cv.put("node_name", myXmlParser.nextText());
                    } else if (subNodeTag.equalsIgnoreCase(attr)) {
                        ;
                    } else if (cameraLevelNodeTag.equalsIgnoreCase(attr)) {
                        // The recursion consumes the child's events up to the child's end tag, so
                        // this loop then sees the parent's remaining elements.
                        parseCameraLevelNode(myXmlParser, currentNode, list);
                    } else if (cameraListTag.equalsIgnoreCase(attr)) {
                        ;
                    } else if (cameraTag.equalsIgnoreCase(attr)) {
                        parseCamera(myXmlParser, currentNode, list);
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();
                    // Only the matching end tag stops this level; the end tag of a nested
                    // CameraLevelNode is consumed by the recursive call.
                    if (cameraLevelNodeTag.equalsIgnoreCase(attr)) {
                        MyLog.i(TAG, "event, END_TAG:" + attr + ", list add cameraLevelNode");
                        list.add(cv);
                        return;
                    } else if (subNodeTag.equalsIgnoreCase(attr)) {
                        ;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parsingCameraLevelNode");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one camera element into a row with is_node 0, its own sequence id and the given
     * father_id, and appends it at the camera end tag. node_name is taken from CameraName, or from
     * the DN read so far when the name is null.
     */
    public void parseCamera(XmlPullParser myXmlParser, int father_id, List<ContentValues> list) {
        MyLog.i(TAG, "parseCamera");
        int currentNode = nextSequence();

        ContentValues cv = new ContentValues();
        cv.put("is_node", 0);
        cv.put("father_id", father_id);
        cv.put("node_id", currentNode);

        try {
            int mXmlEventType = myXmlParser.next();
            String camera_dn = null;
            String camera_name = null;
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();
                    MyLog.i(TAG, "event, START_TAG:" + Utils.toSafeText(attr));

                    // The DN goes in camera_dn; queries such as queryPTZInfo and queryCameraName
                    // use the DN to find a camera.
                    if (cameraDnTag.equalsIgnoreCase(attr)) {
                        camera_dn = myXmlParser.nextText();
                        cv.put("camera_dn", camera_dn);
                    } else if (cameraNameTag.equalsIgnoreCase(attr)) {
                        // If CameraName arrives before CameraDN, the fallback uses null because
                        // camera_dn starts as null.
                        camera_name = myXmlParser.nextText();
                        if (camera_name != null) {
                            cv.put("node_name", camera_name);
                        } else {
                            cv.put("node_name", camera_dn);
                        }
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    String attr = myXmlParser.getName();
                    if (cameraTag.equalsIgnoreCase(attr)) {
                        MyLog.i(TAG, "event, END_TAG:" + Utils.toSafeText(attr) + "list add camera");
                        list.add(cv);
                        return;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (IOException e) {
            MyLog.i(TAG, "error parsingCameraLevelNode");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a camera-details reply. return_code 200 clears the cache and removes every pending
     * collected camera, since none were found; other non-000 codes are ignored without any UI
     * message. On 000 each cameraInfo under results becomes a row, the rows not already stored are
     * inserted, and for collection queries the collected cameras the server left out are removed.
     */
    private void parseCameraDetailsXml(String xmlBody, String tag) {
        MyLog.i(TAG, "parseQueryCamerasDetailsXml");

        List<ContentValues> list = new ArrayList<ContentValues>();

        // The cache is recreated if null so removeUnqueriedCollectedCameras sees an empty cache
        // and removes all pending DNs.
        if (RESPONSE_SOURCE_NOT_EXIST.equalsIgnoreCase(parseResponseCode(xmlBody))) {
            MyLog.i(TAG, "parse XML , responseCode is 200");
            if (cameraDetailsCache == null) {
                cameraDetailsCache = new ArrayList<ContentValues>();
            }
            cameraDetailsCache.clear();
            removeUnqueriedCollectedCameras();
            return;
        } else if (RESPONSE_SUCCESS.equalsIgnoreCase(parseResponseCode(xmlBody))) {

        } else {
            // Unlike the list and search parsers, a failed details reply sends no message to the
            // UI.
            MyLog.i(TAG, "parse XML , responseCode is not200");
            return;
        }

        try {
            InputStream inputStream = new ByteArrayInputStream(xmlBody.getBytes("UTF-8"));

            XmlPullParserFactory xmlPullParserFactory;
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser myXmlParser = xmlPullParserFactory.newPullParser();
            myXmlParser.setInput(inputStream, "UTF-8");

            int xmlEventType = myXmlParser.getEventType();
            while (xmlEventType != XmlPullParser.END_DOCUMENT) {
                if (xmlEventType == XmlPullParser.START_TAG) {
                    String name = myXmlParser.getName();
                    MyLog.i(TAG, "start tag , name:" + Utils.toSafeId(name));
                    // parseResults reads to the end of the document, so only the first results
                    // element triggers it and this loop ends right after.
                    if (name.equalsIgnoreCase(resultsTag)) {
                        parseResults(myXmlParser, list, tag);
                    }
                } else if (xmlEventType == XmlPullParser.END_TAG) {
                    MyLog.i(TAG, "end tag");
                }
                xmlEventType = myXmlParser.next();
            }

        } catch (UnsupportedEncodingException e) {
            MyLog.i(TAG, "error , UnsupportedEncodingException");
        } catch (XmlPullParserException e) {
            MyLog.i(TAG, "error , XmlPullParserException");
        } catch (IOException e) {
            MyLog.i(TAG, "error , IOException");
        }

        // Runs even after a parse error and inserts whatever rows were read.
        insertCameraNodes(list);
        // Pruning follows the insert so collected cameras the server did return are stored before
        // the others are removed.
        if (tag != null && tag.equals(TAG_CAMERA_COLLECTION)) {
            removeUnqueriedCollectedCameras();
        }

    }

    /**
     * Starts at the current event, the results start tag, and hands each cameraInfo start tag to
     * parseCameraInfo. It does not stop at the results end tag but continues to the end of the
     * document.
     */
    private void parseResults(XmlPullParser xmlPullParser, List<ContentValues> list, String tag) {
        MyLog.i(TAG, "parseResults, tag : " + Utils.toSafeText(tag));

        try {
            // getEventType rather than next, so the results start tag itself is looked at first.
            int xmlEventType = xmlPullParser.getEventType();
            while (xmlEventType != XmlPullParser.END_DOCUMENT) {
                if (xmlEventType == XmlPullParser.START_TAG) {
                    String name = xmlPullParser.getName();
                    MyLog.i(TAG, "parseResults name:" + Utils.toSafeId(name));
                    if (cameraInfoTag.equalsIgnoreCase(name)) {
                        parseCameraInfo(xmlPullParser, list, tag);
                    }
                }
                xmlEventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MyLog.i(TAG, "error , XmlPullParserException");
        } catch (IOException e) {
            MyLog.i(TAG, "error , IOException");
        }
    }

    /**
     * Builds one camera row from a cameraInfo element and appends it at its end tag;
     * collection-tagged rows are also copied into cameraDetailsCache. The Path element gives the
     * camera's place in the tree: "/" or ";" put it at level "0"; otherwise an id path and a name
     * path separated by ';' are turned into node rows by assembleNodes, and the camera's LevelId
     * becomes the last id. Without a usable path, LevelId stays as the current levelId field.
     */
    private void parseCameraInfo(XmlPullParser xmlPullParser, List<ContentValues> list, String tag) {
        MyLog.i(TAG, "parseCameraInfo");
        ContentValues cv = new ContentValues();
        fillDefaultNodeValues(cv);
        // -1 here, and in assembleNodes rows, sets these rows apart from the 0 placeholder used by
        // rows parsed from hierarchy pages.
        cv.put("CameraOrNodeId", -1);
        try {
            // Starts on the cameraInfo start tag itself, which matches none of the field names, so
            // the first real field is read on the next pass.
            int xmlEventType = xmlPullParser.getEventType();
            while (xmlEventType != XmlPullParser.END_DOCUMENT) {
                if (xmlEventType == XmlPullParser.START_TAG) {
                    String name = xmlPullParser.getName();
                    if (cameraDnTag.equalsIgnoreCase(name)) {
                        String cameraDN = xmlPullParser.nextText();
                        cv.put("CameraDN", cameraDN);
                    } else if (cameraNameTag.equalsIgnoreCase(name)) {
                        String cameraName = xmlPullParser.nextText();
                        cv.put("CameraName", cameraName);
                    } else if (departmentTag.equalsIgnoreCase(name)) {
                        String department = xmlPullParser.nextText();
                        cv.put("Department", department);
                    } else if (ptzControlTag.equalsIgnoreCase(name)) {
                        String PTZControl = xmlPullParser.nextText();
                        cv.put("PTZControl", PTZControl);
                    } else if (pathTag.equalsIgnoreCase(name)) {
                        String path = xmlPullParser.nextText();
                        MyLog.i(TAG, "jdoe path:" + Utils.toSafeText(path));
                        if (path != null) {
                            // Both a lone "/" and a lone ";" mean the camera sits directly under
                            // the root.
                            if (path.equals("/")) {
                                cv.put("LevelId", "0");
                            } else if (path.equals(";")) {
                                cv.put("LevelId", "0");
                            } else {
                                // Example: "/1/5;/Root/East" splits into "/1/5" and "/Root/East";
                                // those split on '/' into ["", "1", "5"] and ["", "Root", "East"],
                                // the leading empty pieces coming from the leading slash.
                                String[] strings = parsingPath(path, ";");
                                if (strings != null && strings.length >= 2) {
                                    String[] s_levelIds = parsingPath(strings[0], "/");
                                    String[] levelName = parsingPath(strings[1], "/");
                                    if (s_levelIds != null && levelName != null) {
                                        // Index 0 is never filled and stays 0, matching the empty
                                        // piece before the leading slash. For the example,
                                        // levelIds is [0, 1, 5].
                                        int[] levelIds = new int[s_levelIds.length];
                                        for (int i = 1; i < s_levelIds.length; i++) {
                                            levelIds[i] = Integer.valueOf(s_levelIds[i]);
                                        }
                                        // For the example this adds a node row for Root (SubLevel
                                        // 1 under level 0) and one for East (SubLevel 5 under
                                        // level 1) unless already stored, and sets the camera's
                                        // LevelId to 5 and LevelName to East.
                                        boolean isAssembleNodesSuccess = assembleNodes(levelIds,
                                                levelName, list, cv);
                                        MyLog.i(TAG, "isAssembleNodesSuccess : "
                                                + isAssembleNodesSuccess);
                                        // Repeats the LevelId that assembleNodes set, and also
                                        // covers the case where assembleNodes returned early: with
                                        // a single id such as path "5;Root" the loop there never
                                        // runs and this sets LevelId to index 0, which is 0.
                                        cv.put("LevelId",
                                                levelIds[levelIds.length - 1]);
                                    } else {
                                        MyLog.i(TAG, "levelIds or levelName is null");
                                        cv.put("LevelId", "0");
                                    }
                                } else {
                                    // With fewer than two parts the camera keeps the default
                                    // LevelId from fillDefaultNodeValues.
                                    MyLog.i(TAG,
                                            "parse path error : the path is null or is short of levelId/SubLevel!");
                                }
                            }
                        }
                    }
                } else if (xmlEventType == XmlPullParser.END_TAG) {
                    String name = xmlPullParser.getName();
                    // The row is added only at the cameraInfo end tag, after any node rows
                    // assembleNodes added, so parent nodes precede the camera in the list.
                    if (cameraInfoTag.equalsIgnoreCase(name)) {
                        list.add(cv);
                        MyLog.i(TAG, "revice camera LevelId : "
                                + Utils.toSafeId(cv
                                        .getAsString("LevelId")));
                        // The cache collects every camera returned for a collection query;
                        // removeUnqueriedCollectedCameras later compares it with the DNs that were
                        // asked for.
                        if (tag != null && tag.equals(TAG_CAMERA_COLLECTION)) {
                            if (cameraDetailsCache != null) {
                                cameraDetailsCache.add(cv);
                            }
                        }
                        return;
                    }

                }
                xmlEventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MyLog.i(TAG, "error , XmlPullParserException");
        } catch (IOException e) {
            MyLog.i(TAG, "error , IOException");
        }
    }

    /**
     * Inserts detail rows that are not yet in the database. A missing database or a failed insert
     * sends the details message (code 35); success sends code 36. An empty list returns false with
     * no message. Rows already stored are filtered out first, so repeated queries do not duplicate
     * nodes or cameras.
     */
    private boolean insertCameraNodes(List<ContentValues> list) {
        if (camerasDb == null) {
            MyLog.i(TAG, "cameras db is null");
            sendQueryDetailsMessage();
            return false;
        }
        // An empty list means the reply held no cameraInfo elements.
        if (list == null || list.size() == 0) {
            MyLog.i(TAG, "list is null");
            return false;
        }
        // The filter returns true for rows already present; ListUtil.remove is given this filter
        // before the list is handed to insertNode.
        ListUtil.IFilter filter = new ListUtil.IFilter() {
            @Override
            public boolean filter(Object object) {
                ContentValues item = (ContentValues) object;
                return isAlreadyStored(item);
            }

            public boolean isAlreadyStored(ContentValues item) {
                String cameraDN = item.getAsString("CameraDN");
                String cameraName = item
                        .getAsString("CameraName");

                MyLog.i(TAG, "current insert ID : " + Utils.toSafeText(cameraDN) + ",  Name : "
                        + Utils.toSafeText(cameraName));

                String isNode =
                        item.getAsString("IsNode");

                // getAsString turns the Integer 1 or 0 put into IsNode into "1" or "0". Rows from
                // parseCameraInfo keep the default 0 and are checked as cameras; rows from
                // assembleNodes have 1 and are checked as nodes.
                if ("1".equals(isNode)) {
                    if (camerasDb.queryNodeExist(item)) {
                        MyLog.i(TAG, "new node exist");
                        return true;
                    }
                } else if ("0".equals(isNode)) {
                    if (camerasDb.queryCameraExist(item)) {
                        MyLog.i(TAG, "new node exist");
                        return true;
                    }
                }
                return false;
            }
        };
        // removeList is used only for the size logged below.
        List<ContentValues> removeList = ListUtil.remove(list, filter);
        MyLog.i(TAG, "removeList size = " + removeList.size());
        // Receives the list left after the filter step.
        boolean insertNodeResult = camerasDb.insertNode(list);
        if (insertNodeResult) {
            MyLog.i(TAG, "sendRequestNodeCameraSuccessMessage ");
            sendNodeInsertSuccessMessage();
            return true;
        } else {
            MyLog.i(TAG, "sendRequestNodeCameraFailMessage ");
            sendQueryDetailsMessage();
            return false;
        }
    }

    /**
     * Returns the text between the first '>' and the next '<' found from one position past it. For
     * "<return_code>000</return_code>" start is 13 and end is 16, giving "000". For "<a></a>" no
     * '<' is found from position 4, end is -1, and null is returned. A line without '>' gives
     * start 0.
     */
    public String getValue(String line) {
        int start = line.indexOf(">") + 1;
        int end = line.indexOf("<", start + 1);
        // Catches both a missing closing '<' (end -1) and an empty value, so callers get null
        // instead of an exception.
        if (start >= end) {
            return null;
        }
        return line.substring(start, end);
    }

    private CameraListHandler handler = null;
    /**
     * Created on first use by getPushManager and reused for every later token call.
     */
    private PushManager pushManager = null;
    /**
     * Set only by onTokenObtained when the token's app id matches; included in the login body and
     * released by releasePushTokenInternal.
     */
    private Token pushToken = null;
    /**
     * 900000 ms is 15 minutes, the wait before asking again after a token arrives with an empty
     * id.
     */
    private static final long tokenRetryDelayMs = 900000;
    private static final long shortDelayMs = 1000;
    /**
     * requestPushTokenInternal sends a request only while tokenRequestCount is below this, so at
     * most two token requests go out per cycle.
     */
    private static int maxRetryCount = 2;
    /**
     * Reset to 0 by requestPushToken and registerCameralist, and incremented on each request
     * actually sent.
     */
    private int tokenRequestCount = 0;
    private static final int defaultTokenRequestCountTmp = 0;

    /**
     * Public, so callers can build extra instances besides the shared one from
     * getCameraListManager. The database and session are set up here before the handler.
     */
    public CameraListManager() {
        camerasDb = CamerasDB.getInstance();
        session = new LoginSession(RuntimeEnv.appContext);
        // CameraListHandler calls Handler's no-argument constructor, which binds to the Looper of
        // the thread building the manager; token and push messages are handled on that thread.
        handler = new CameraListHandler(this);
    }

    /**
     * Double-checked locking: the unlocked check avoids locking once the instance exists, and the
     * check inside the lock stops two threads from both creating one.
     */
    public static CameraListManager getCameraListManager() {
        if (instance == null) {
            synchronized (CameraListManager.class) {
                if (instance == null) {
                    instance = new CameraListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static with a weak reference so queued messages do not keep the manager alive; once the
     * manager is collected, messages are dropped.
     */
    private static class CameraListHandler extends Handler {

        private final WeakReference<CameraListManager> outerRef;

        CameraListHandler(CameraListManager outer) {
            outerRef = new WeakReference<CameraListManager>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            // The manager may already be gone when a delayed message, such as the 15-minute retry,
            // fires.
            CameraListManager outer = outerRef.get();
            if (outer == null) {
                return;
            }
            outer.handleMessage(msg);
            super.handleMessage(msg);
        }
    }

    /**
     * Starts a fresh token cycle: the attempt count is reset and the request runs one second later
     * on the handler thread.
     */
    public void requestPushToken() {
        if (handler != null) {
            tokenRequestCount = defaultTokenRequestCountTmp;
            handler.sendEmptyMessageDelayed(msgRequestToken, shortDelayMs);
        } else {
            MyLog.i(TAG, "[requestPushToken] mcameraListManagerHandler is null");
        }
    }

    /**
     * Posted rather than called directly so the release runs in order with token requests already
     * queued on the handler.
     */
    public void releasePushToken() {
        if (handler != null) {
            handler.sendEmptyMessage(msgReleaseToken);
        }
    }

    /**
     * Lazy creation; pushManager is only touched here and in release, both on the handler thread
     * when reached through messages.
     */
    private PushManager getPushManager() {
        if (pushManager == null) {
            pushManager = new PushManager(RuntimeEnv.appContext);
        }
        return pushManager;
    }

    /**
     * Asks the push service for a token, at most twice per cycle. When
     * FeatureInfo.isSupportMonitorCamera() returns true it returns at once and asks for nothing.
     * Failures are shown to the UI only when registration was started by registerCameralist
     * (defaultRegisterType); session-driven registrations fail quietly. The token arrives later in
     * TokenProcessCallBack.onTokenObtained.
     */
    private void requestPushTokenInternal() {
        if (FeatureInfo.isSupportMonitorCamera()) {
            MyLog.e(TAG, "isSupportMonitorCamera true");
            return;
        }
        MyLog.i(TAG, "requestToken()");
        // With maxRetryCount 2, counts 0 and 1 send a request and count 2 stops.
        if (tokenRequestCount < maxRetryCount) {
            PushManager pushmanager = getPushManager();
            // A disconnected push manager does not use up an attempt, since the count is
            // incremented only after a request is sent.
            if (!pushmanager.isConnected()) {
                MyLog.e(TAG, "pushmanager is not connected");
                if (defaultRegisterType == getRegisterType()) {
                    sendRegisterFailureMessage();
                }
                return;
            }
            // The callback is added on every attempt, before requestToken, so the answer has a
            // receiver.
            pushmanager.addCallback(pushAppId,
                    new TokenProcessCallBack());
            pushmanager.requestToken(pushAppId);
            tokenRequestCount++;
        } else {
            MyLog.e(TAG, "mGetTokenCount = " + tokenRequestCount
                    + ", need't request push token");
            if (defaultRegisterType == getRegisterType()) {
                sendRegisterFailureMessage();
            }
        }
    }

    /**
     * Switches back to self registration and marks the manager unregistered even when there is no
     * token, so the next registerCameralist logs in again.
     */
    private void releasePushTokenInternal() {

        setRegisterType(registerTypeSelf);
        setRegistered(false);
        if (pushToken == null) {
            MyLog.e(TAG, "Token is null");
            return;
        }
        getPushManager().releaseToken(pushToken);
        pushToken = null;
    }

    // handles a camera list update push message
    private void parsePushMessage(PushMsg pushMsg) {
        // Decodes the push message with CameraListPushManager and acts only on an UPDATE command
        // for CameraList with an Etag. When that Etag differs from the stored top-node time, the
        // stored time is cleared, the node table emptied, the UI told to request again and
        // collected cameras re-queried. Clearing the time lets the next camera-list reply store
        // its Etag without triggering another reset.
        MyLog.i(TAG, "parsePushMsg()");
        CameraListPushManager cameraListPushMsg = new CameraListPushManager(pushMsg);

        String pushMsgCmd = cameraListPushMsg.getPushMsgCmd();
        String para = cameraListPushMsg.getPara();
        String etag = cameraListPushMsg.getEtag();
        String tagTmp = getTopNodeTime();
        MyLog.i(TAG, "pushMsgCmd = " + Utils.toSafeText(pushMsgCmd)
                + ", para = " + Utils.toSafeText(para) + ", eTag = " + Utils.toSafeText(etag)
                + ", tag save in tapp = " + Utils.toSafeText(tagTmp));
        // Both the command and the parameter are compared ignoring case.
        if (updateCommand.equalsIgnoreCase(pushMsgCmd) && cameraListPara.equalsIgnoreCase(para)) {
            if (null == etag) {
                return;
            }
            // A matching Etag means the local tree is current and nothing is done.
            if (!etag.equalsIgnoreCase(tagTmp)) {
                setTopNodeTime(null);
                clearNewNodeTable();
                sendRequestUpdateMessage();
                requestQueryCollectionedCameras();
            }
        }
    }

    /**
     * Both checks guard the cast of msg.obj; a push callback without a message never posts one, so
     * these are defensive.
     */
    private void handlePushMsg(Message msg) {

        if (msg != null) {
            if (msg.obj != null) {
                parsePushMessage((PushMsg) msg.obj);
            } else {
                MyLog.e(TAG, "[handlePushMsg] msg.obj is NULL");
            }
        } else {
            MyLog.e(TAG, "[handlePushMsg] msg is NULL");
        }
    }

    /**
     * Dispatches handler messages on the handler thread; unknown codes are ignored.
     */
    private void handleMessage(Message msg) {

        switch (msg.what) {
            case msgRetryToken:
            case msgRequestToken:
                requestPushTokenInternal();
                break;
            case msgRegisterWithToken:
                // A token has just arrived; the register type set earlier decides whether the
                // session logs in by itself or the full registerCameralist path runs, which
                // reports the result to the UI.
                if (registerTypeSelf == getRegisterType()) {
                    registerCameralistBySelf();
                } else if (defaultRegisterType == getRegisterType()) {
                    registerCameralist();
                } else {
                    MyLog.e(TAG, "[OBTAINTOKEN_HANDLERMSG] registerType is wrong");
                }
                break;
            case msgReleaseToken:
                releasePushTokenInternal();
                break;
            case msgPushMessage:
                handlePushMsg(msg);
                break;
        }
    }

    /**
     * Receives push-service callbacks. Token answers decide whether registration can continue, and
     * push messages are forwarded to the handler so all parsing happens on the handler thread.
     */
    public class TokenProcessCallBack extends PushCallback {

        @Override
        public void onTokenObtained(Token token) {
            // A null token reports a failure at once, with no retry.
            if (token == null) {
                MyLog.e(TAG, "token is null");
                if (defaultRegisterType == getRegisterType()) {
                    sendRegisterFailureMessage();
                }
                return;
            }
            // An empty token id schedules one more request after 15 minutes; that request still
            // counts against the two-attempt limit, since the count is not reset.
            if (TextUtils.isEmpty(token.getTokenID())) {
                MyLog.e(TAG, "toeknid is null");
                handler.sendEmptyMessageDelayed(msgRetryToken, tokenRetryDelayMs);
                return;
            }
            // Only a token issued for this app's id is kept; the register message then opens the
            // session with it.
            if (token.getAppId().equalsIgnoreCase(pushAppId)) {
                pushToken = token;
                MyLog.i(TAG, "Has got Token");
                handler.sendEmptyMessage(msgRegisterWithToken);
            } else {
                MyLog.e(TAG, "token id is error.token.getAppId() = "
                        + Utils.toSafeText(token.getAppId()));
                if (defaultRegisterType == getRegisterType()) {
                    sendRegisterFailureMessage();
                }
            }
        }

        @Override
        public void onTokenReleased(ReturnInfo returninfo) {
            MyLog.i(TAG, "Release Token");
        }

        /**
         * Runs on the push service's callback thread; the message is handed to the handler rather
         * than parsed here.
         */
        @Override
        public void processMessage(PushMsg pushMsg) {
            MyLog.i(TAG, "processMessage() pushToken");
            if (pushMsg == null) {
                MyLog.i(TAG, "processMessage, pushMsg is null");
                return;
            }
            // obtainMessage puts pushMsg in msg.obj, where handlePushMsg reads it.
            Message msg = handler.obtainMessage(msgPushMessage, pushMsg);
            handler.sendMessage(msg);
        }
    }

    /**
     * Restores the database reference after clearInstance; the DB wrappers and query methods need
     * it.
     */
    public void createInstance() {
        camerasDb = CamerasDB.getInstance();
    }

    /**
     * Both the database's own instance and this reference are cleared, so every wrapper takes its
     * null branch until createInstance runs.
     */
    public void clearInstance() {
        if (camerasDb != null) {
            camerasDb.clearInstance();
        }
        camerasDb = null;
    }

    /**
     * Replaces the whole flat table with the given rows and reports an update success, even for an
     * empty list; without a database it reports an update failure.
     */
    public void addCameraNodes(List<ContentValues> list) {
        MyLog.i(TAG, "addNodes");
        if (camerasDb == null) {
            MyLog.i(TAG, "cameras db is null, maybe terminal is offline");
            sendUpdateFailureMessage();
            return;
        }
        // Clearing first means entries missing from the new reply do not linger in the table.
        camerasDb.clearTable();
        camerasDb.addNodes(list);
        sendUpdateSuccessMessage();
    }

    /**
     * Each helper wraps a fixed code and name in a VideoCallMessage with no payload and passes it
     * to VideoEngine.sendMsg2UI. Hierarchy mode reports through the REQUEST_* messages, flat mode
     * through the UPDATE_* ones.
     */
    private void sendNoModRequestMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(26, "MSG_CAMERA_LIST_REQUEST_NO_MOD", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendRequestUpdateMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(27, "MSG_CAMERA_LIST_REQUEST_UPDATE", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendRequestSuccessMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(24, "MSG_CAMERA_LIST_REQUEST_SUCCESS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendRequestFailureMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(25, "MSG_CAMERA_LIST_REQUEST_FAILURE", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendRegisterSuccessMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(28, "MSG_CAMERA_LIST_REGISTER_SUCCESS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendRegisterFailureMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(29, "MSG_CAMERA_LIST_REGISTER_FAILURE", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendAbilityChangeMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(30, "MSG_CAMERA_LIST_ABILITY_CHANGE", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendUpdateSuccessMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(18, "MSG_CAMERA_LIST_UPDATE_SUCCESS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendUpdateFailureMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(19, "MSG_CAMERA_LIST_UPDATE_FAILURE", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendQueryCamerasFailureMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(31, "MSG_QUERY_CAMERAS_FAILURE", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendQueryCamerasSuccessMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(32, "MSG_QUERY_CAMERAS_SUCCESS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendNoModificationMessage() {
        // send message to UI
        VideoCallMessage callMsg = new VideoCallMessage(22, "MSG_CAMERA_LIST_NO_MIDIFICATION", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendQueryDetailsMessage() {
        VideoCallMessage callMsg = new VideoCallMessage(35, "MSG_QUERY_CAMERAS_DETAILS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    /**
     * Uses the same message name as sendQueryDetailsMessage; only the code, 36 instead of 35,
     * tells success from failure.
     */
    private void sendNodeInsertSuccessMessage() {
        VideoCallMessage callMsg = new VideoCallMessage(36, "MSG_QUERY_CAMERAS_DETAILS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    private void sendCollectedCamerasMessage() {
        VideoCallMessage callMsg = new VideoCallMessage(37, "MSG_QUERY_COLLECTED_CAMERAS", null);
        VideoEngine.getInstance().sendMsg2UI(callMsg);
    }

    /**
     * With the header value gone, the next updateCameraList is sent without If-Modified-Since, so
     * the server answers with the full list instead of 304.
     */
    public void clearHistoryData() {
        MyLog.i(TAG, "clearHistoryData");
        // direct clear the lastModified header
        lastModified = null;
    }

    /**
     * Read by registerCameralist to skip a second login.
     */
    private boolean isRegistered() {

        return registered;
    }

    private void setRegistered(boolean flag) {
        MyLog.i(TAG, "[setRegisterFlag], flag = " + flag);
        registered = flag;
    }

    /**
     * defaultRegisterType marks a registration started by registerCameralist, whose outcome is
     * reported to the UI; registerTypeSelf marks a session-driven login whose outcome is not. It
     * starts as self, and isNeedRegist and releasePushTokenInternal set it back to self.
     */
    private int registerType = registerTypeSelf;

    private void setRegisterType(int registerType) {
        MyLog.i(TAG, "[setRegisterType], registerType = " + registerType);
        this.registerType = registerType;
    }

    private int getRegisterType() {
        MyLog.i(TAG, "[getRegisterType], mRegisterType = " + registerType);
        return registerType;
    }

    /**
     * Logs in again without a push-token cycle and without reporting register success or failure
     * to the UI.
     */
    private void registerCameralistBySelf() {

        MyLog.e(TAG, "[registerCameralistBySelf], in");
        setRegisterType(registerTypeSelf);
        if (session != null) {
            session.openSession();
        } else {
            MyLog.e(TAG, "[registerCameralistBySelf], mSession is null");
        }
    }

    /**
     * Registers for camera-list service. If already registered it reports success and stops.
     * Otherwise it cancels queued token work, resets the attempt count and marks the registration
     * as UI-reported. With no push token it requests one; when the token arrives,
     * msgRegisterWithToken calls this method again, which then finds the token and opens the
     * session.
     */
    public void registerCameralist() {
        MyLog.i(TAG, "[registerCameralist]");

        if (isRegistered()) {
            sendRegisterSuccessMessage();
            MyLog.i(TAG, "[registerCameralist], bRegistered = " + registered
                    + ", so return");
            return;
        }
        // Removing queued token messages keeps an older cycle from running alongside this one.
        handler.removeMessages(msgRequestToken);
        handler.removeMessages(msgRetryToken);
        handler.removeMessages(msgRegisterWithToken);
        tokenRequestCount = defaultTokenRequestCountTmp;
        setRegisterType(defaultRegisterType);

        // The token must be in place before the session opens, because createRegistRequest writes
        // it into the login body or "-1" when it is missing.
        if (pushToken == null) {
            MyLog.i(TAG, "[registerCameralist], pushToken is null");
            handler.sendEmptyMessageDelayed(msgRequestToken, shortDelayMs);
            return;
        }

        // The login reply is handled in LoginSession.onRegistRespons.
        if (session != null) {
            session.openSession();
        }
    }

    /**
     * Sends one details query for up to 50 camera DNs and returns its task id, or null when no
     * server address is known or the list is too long. The id is saved in cameraDetailsTaskId, so
     * only the latest query's reply is parsed, and the tag given to the listener comes back to
     * parseCameraDetailsXml.
     */
    public String queryCamerasDetailsFromNetwork(List<String> cameras, String tag) {
        MyLog.i(TAG, "----queryCamerasDetailsFromNetwork");
        String serverUrl = getUrl();
        if (serverUrl == null) {
            MyLog.i(TAG, "hte server url is null ,return");
            return null;
        }
        // A null return here leaves the previous cameraDetailsTaskId in place.
        if (cameras.size() > maxCamerasPerQuery) {
            MyLog.i(TAG, "max camera number is " + maxCamerasPerQuery + " , cameras' is is "
                    + cameras.size());
            return null;
        }

        for (String cameraISDN : cameras) {
            MyLog.i(TAG, "----query camera details cameraISDN:" + Utils.toSafeText(cameraISDN));
        }

        HttpPostInfo request = new HttpPostInfo();
        request.setUrl(serverUrl + cameraInfoPath);

        // The request is a POST whose X-HTTP-Method-Override header asks the server to treat it as
        // GET, which lets the query conditions travel in the body.
        request.setHeadValue("X-HTTP-Method-Override", "GET");
        request.setHeadValue("User-Agent", "UE/4.0(tAPP810)");
        request.setBody(buildCameraInfoBody(cameras));
        // Building the listener also sets the manager's nodeId field to the tag.
        cameraDetailsTaskId = session
                .excuteTask(request, new HttpResultListener(tag));
        return cameraDetailsTaskId;
    }
    
    /**
     * Requests one page of a node's children in hierarchy mode. offset, limit and offsetid go in
     * the query string, and nodeId and NodeInfoFlag go in the XML body. When time is given it is
     * sent as If-None-Match, so an unchanged tree can be answered with 304. The reply is parsed by
     * parseHierarchyXml.
     */
    public void requestNodeCamerafromNetWork(String nodeId, boolean NodeInfoFlag, int offset,
            int limit, String offsetId, String time) {
        HttpPostInfo request = new HttpPostInfo();
        String serverUrl = getUrl();
        if (serverUrl == null) {
            MyLog.i(TAG, "hte server url is null ,return");
            return;
        }

        MyLog.i(TAG, "[requsetNodeCamerafromNetWork] nodeId = " + Utils.toSafeText(nodeId)
                + ", NodeInfoFlag = " + NodeInfoFlag + ", offset = " + offset + ", limit = "
                + limit + ", offsetId = " + Utils.toSafeText(offsetId) + ", time = " + time);
        // Example: offset 0, limit 20, offsetId "7" give
        // "...cameraslist?offset=0&limit=20&offsetid=7"; a null offsetId appears as the text
        // "null".
        request.setUrl(serverUrl + cameraListPath + "?offset=" + offset + "&limit="
                + limit + "&offsetid=" + offsetId);
 
        request.setHeadValue("X-HTTP-Method-Override", "POST");
        request.setHeadValue("User-Agent", "UE/4.0(tAPP810)");
        // Without a stored time the server has nothing to compare against and sends the page.
        if (time != null) {
            request.setHeadValue("If-None-Match", time);
        } else {
            MyLog.i(TAG, "time is null");
        }
        request.setBody(buildRequestNodeBody(nodeId, NodeInfoFlag));
        MyLog.i(TAG, "video monitor step04 Session.excuteTask request=" + Utils.toSafeText(request.toString()));
        // Building the listener with nodeId stores it in the manager's nodeId field, which
        // parseNodeInfo compares with "0" to detect a top-level request.
        nodeTaskId = session.excuteTask(request, new HttpResultListener(nodeId));
    }

    /**
     * Task id of the latest search; replies to earlier searches no longer match and are ignored.
     */
    private String searchTaskId = null;
    /**
     * Shared result object for searches; parseSearchCameraXml resets and refills it and
     * getsearchedCamerasList hands out the same object.
     */
    CameraInfoReport cameraInfoReport = new CameraInfoReport();

    /**
     * Starts a server-side camera search, returning the task id or null when no server address is
     * known. offset and loadcnt go in the query string as offset and limit; the condition goes in
     * the body, HTML-escaped.
     */
    public String searchCamerasList(String condition, int offset, int loadcnt) {
        HttpPostInfo request = new HttpPostInfo();
        String serverUrl = getUrl();
        if (serverUrl == null) {
            MyLog.i(TAG, "hte server url is null ,return");
            return null;
        }
        MyLog.i(TAG, "serach contdition = " + Utils.toSafeText(condition));

        request.setUrl(serverUrl + searchPath + "?offset=" + offset + "&limit="
                + loadcnt);

        request.setHeadValue("X-HTTP-Method-Override", "GET");
        request.setHeadValue("User-Agent", "UE/4.0(tAPP810)");
        // The body is built again below for the log line; both calls produce the same text.
        request.setBody(buildSearchConditionBody(condition));
        MyLog.i(TAG, "request body  = " + Utils.toSafeText(buildSearchConditionBody(condition)));
        // The tag "0" also sets the manager's nodeId field to "0".
        searchTaskId = session.excuteTask(request, new HttpResultListener("0"));
        MyLog.i(TAG, " mSearchTaskid is = " + Utils.toSafeText(searchTaskId));
        return searchTaskId;
    }

    /**
     * Returns the live report, which the next search clears and refills.
     */
    public CameraInfoReport getsearchedCamerasList() {
        return cameraInfoReport;
    }
    
    /**
     * Replaced by each call to searchLoaclContactAndCamera.
     */
    private ArrayList<CameraInfo> searchResults = new ArrayList<CameraInfo>();
    /**
     * Searches call-log entries and contacts for the condition as a case-sensitive substring. A
     * candidate matches on its name first, else on its DN, and is added at most once; candidates
     * with both fields empty never match. Duplicate candidates from the call log and contacts are
     * not merged.
     */
    public void searchLoaclContactAndCamera(String condition) {
        List<CameraInfo> searchlist = new ArrayList<CameraInfo>();
        List<CameraInfo> CameraInfolistData = listLocalCameraCandidates();
        searchResults.clear();
        // Search from call log and contacts
        if (CameraInfolistData != null) {
            MyLog.i(TAG, " listData  = " + CameraInfolistData.size());
            // The else-if keeps a candidate whose name and DN both match from being added twice.
            for (CameraInfo mCameraInfo : CameraInfolistData) {
                if (!TextUtils.isEmpty(mCameraInfo.getCameraName())
                        && mCameraInfo.getCameraName().contains(condition)) {
                    searchResults.add(mCameraInfo);
                } else if (!TextUtils.isEmpty(mCameraInfo.getCameraDn())
                        && mCameraInfo.getCameraDn().contains(condition)) {
                    searchResults.add(mCameraInfo);
                }
            }
            MyLog.i(TAG, " mSearchListInfo size  = " + searchResults.size());
        }
    }
    
    CallLog callLog = new CallLog();
    Contact contact = new Contact();
    
    /**
     * Builds search candidates from the call log entries selected by the type clause below and
     * from every contact with a TD phone number, using the number as DN and the display name as
     * name. Call-log entries come first in the list.
     */
    private List<CameraInfo> listLocalCameraCandidates() {
        List<CameraInfo> listData = new ArrayList<CameraInfo>();
        // The clause is passed straight to the call log query as a selection string.
        List<CallLogItem> callloglist = callLog
                .queryHistoryCalls("(type = 107 or type = 108 or type = 109)");
        if (callloglist != null) {
            for (int i = 0; i < callloglist.size(); i++) {
                CameraInfo info = new CameraInfo();
                info.setCameraDn(callloglist.get(i).getNumber());
                info.setCameraName(callloglist.get(i).getName());
                listData.add(info);
            }
        }
        // A null list from either source just contributes nothing.
        List<ContactItem> contactlist = contact.queryAllTDPhoneNum();
        if (contactlist != null) {
            for (int i = 0; i < contactlist.size(); i++) {
                CameraInfo info = new CameraInfo();
                info.setCameraDn(contactlist.get(i).getPhoneforTD());
                info.setCameraName(contactlist.get(i).getDisplay_name());
                listData.add(info);
            }
        }
        return listData;
    }

    /**
     * These wrappers pass straight through to CamerasDB and return null, -1 or false when the
     * database is missing.
     */
    public String getUserDn() {
        if (camerasDb != null) {
            return camerasDb.getUserdn();
        } else {
            MyLog.i(TAG, "[getUserdn] mCamerasDB is null");
            return null;
        }

    }

    public void setUserDn(String userDn) {
        if (camerasDb != null) {
            camerasDb.setUserDn(userDn);
        } else {
            MyLog.i(TAG, "[setUserDn] mCamerasDB is null");
        }
    }

    public void clearNodeData() {
        if (camerasDb != null) {
            camerasDb.clearNodeData();
        } else {
            MyLog.i(TAG, "[clearNodeData] mCamerasDB is null");
        }
    }

    public void clearNewNodeTable() {
        MyLog.i(TAG, "clearNewNodeTable");
        if (camerasDb != null) {
            camerasDb.clearNewNodeTable();
        } else {
            MyLog.i(TAG, "[clearNewNodeTable] mCamerasDB is null");
        }
    }

    public String getTopNodeId() {
        if (camerasDb != null) {
            return camerasDb.getTopNodeId();
        } else {
            MyLog.i(TAG, "[getTopNodeId] mCamerasDB is null");
            return null;
        }
    }

    private void setTopNodeId(String id) {
        if (camerasDb != null) {
            camerasDb.setTopNodeId(id);
        } else {
            MyLog.i(TAG, "[setTopNodeId] mCamerasDB is null");
        }
    }

    private void setTopNodeTime(String time) {
        if (camerasDb != null) {
            camerasDb.setTopNodeTime(time);
        } else {
            MyLog.i(TAG, "[setTopNodeTime] mCamerasDB is null");
        }
    }

    public String getTopNodeTime() {
        if (camerasDb != null) {
            return camerasDb.getTopNodeTime();
        } else {
            MyLog.i(TAG, "[getTime] mCamerasDB is null");
            return null;
        }
    }

    private void setTopNodeName(String name) {
        if (camerasDb != null) {
            camerasDb.setTopNodeName(name);
        } else {
            MyLog.i(TAG, "[setTopName] mCamerasDB is null");
        }
    }

    private String getTopNodeName() {
        if (camerasDb != null) {
            return camerasDb.getTopNodeName();
        }
        MyLog.i(TAG, "[getTopNodeName] mCamerasDB is null");
        return null;
    }

    /**
     * -1 means no database, which lets callers tell it apart from a real count of 0.
     */
    public int getCountByLevelId(String LevelId) {

        if (camerasDb != null) {
            return camerasDb.getCountByLevelId(LevelId);
        } else {
            MyLog.i(TAG, "[getCountByLevelId] mCamerasDB is null");
            return -1;
        }
    }

    public int getTotalCountByLevelId(String LevelId) {

        if (camerasDb != null) {
            return camerasDb.getTotalCountByLevelId(LevelId);
        } else {
            MyLog.i(TAG, "[getTotalCountByLevelId] mCamerasDB is null");
            return -1;
        }
    }

    private void setHierarchyNodeCapability(boolean capability) {
        if (camerasDb != null) {
            camerasDb.setHierarchyNodeCapability(capability);
        } else {
            MyLog.i(TAG, "[setHierarchyNodeCapability] mCamerasDB is null");
        }
    }

    /**
     * Reads the capability saved in the database, which can differ from the in-memory flag that
     * getSupportHierarchyNode returns until a login reply updates both.
     */
    public boolean getHierarchyNodeCapability() {

        if (camerasDb != null) {
            return camerasDb.getHierarchyNodeCapability();
        } else {
            MyLog.i(TAG, "[getHierarchyNodeCapability] mCamerasDB is null");
        }
        return false;
    }

    /**
     * Example: nodeId "0" and true give
     * "<Request><NodeID>0</NodeID><NodeInfoFlag>true</NodeInfoFlag></Request>"; the boolean is
     * written as true or false.
     */
    private String buildRequestNodeBody(String nodeId, boolean NodeInfoFlag) {
        StringBuffer sb = new StringBuffer();
        sb.append("<Request>");
        sb.append("<NodeID>");
        sb.append(nodeId);
        sb.append("</NodeID>");
        sb.append("<NodeInfoFlag>");
        sb.append(NodeInfoFlag);
        sb.append("</NodeInfoFlag>");
        sb.append("</Request>");
        return sb.toString();

    }

    //FOR SEARCH ACTION
    private static final String conditionsStartTag = "<Conditions>";
    private static final String conditionsEndTag = "</Conditions>";
    private static final String searchConditionsStartTag = "<SearchConditions>";
    private static final String searchConditionsEndTag = "</SearchConditions>";
    private static final String offsetParamName = "offset";
    private static final String limitParamName = "limit";
    private static final String offsetIdParamName = "offsetid";
    /**
     * Search requests go to this path; the offset and limit names above it are written into the
     * URL by hand rather than through these constants.
     */
    private static final String searchPath = "/cameralist/1.0/search";

    /**
     * Example: condition "a<b" gives
     * "<Conditions><SearchConditions>a&lt;b</SearchConditions></Conditions>". A null condition
     * appends the text "null", since StringBuffer.append writes null that way.
     */
    private String buildSearchConditionBody(String searchCondition) {
        StringBuffer sb = new StringBuffer();
        sb.append(conditionsStartTag);
        sb.append(searchConditionsStartTag);
        // escape the user's condition so it cannot break the XML body
        sb.append(searchCondition == null ? null : TextUtils.htmlEncode(searchCondition));
        sb.append(searchConditionsEndTag);
        sb.append(conditionsEndTag);
        return sb.toString();
    }

    //INTERFACE FOR CAMEAS DETAILS QUERY
    private String buildCameraInfoBody(List<String> cameras) {
        // Example: cameras ["A", "B"] give Conditions holding UserISDN, then CameraISDNlist with
        // <CameraISDN>A</CameraISDN><CameraISDN>B</CameraISDN>; an empty list yields an empty
        // CameraISDNlist element. The user number comes from SMManager, not from CamerasDB.
        StringBuffer sb = new StringBuffer();
        SMManager smManager = SMManager.getDefaultManager();
        sb.append(conditionsStartTag);

        sb.append("<UserISDN>");
        sb.append(smManager.getUserdn());
        sb.append("</UserISDN>");

        sb.append(cameraIsdnListStartTag);
        for (String camera : cameras) {
            sb.append(cameraIsdnStartTag);
            sb.append(camera);
            sb.append(cameraIsdnEndTag);
        }
        sb.append(cameraIsdnListEndTag);
        sb.append(conditionsEndTag);
        return sb.toString();
    }

    /**
     * Requests the whole flat camera list. When a Last-Modified value was stored it is sent as
     * If-Modified-Since, so an unchanged list comes back as 304 and the UI gets the
     * no-modification message. The reply is routed through nodeTaskId and parsed by parseCameraXml
     * or parseHierarchyXml depending on the capability.
     */
    public void updateCameraList() {
        MyLog.i(TAG, "updateCameralist");
        HttpGetInfo request = new HttpGetInfo();
        String serverUrl = getUrl();
        if (serverUrl == null) {
            MyLog.i(TAG, "hte server url is null ,return");
            return;
        }
        request.setUrl(serverUrl + camerasPath);

        request.setHeadValue("X-HTTP-Method-Override", "GET");
        request.setHeadValue("User-Agent", "UE/4.0(tAPP810)");
        
        // lastModified is set from 200 replies and cleared by clearHistoryData.
        if (lastModified != null) {
            MyLog.i(TAG, "set modified since as " + Utils.toSafeText(lastModified));
            request.setHeadValue("If-Modified-Since", lastModified);
        }
        request.setBody("");
        // Passing "0" also sets the manager's nodeId to "0", so a hierarchy reply to this request
        // would be treated as a top-level one.
        nodeTaskId = session.excuteTask(request, new HttpResultListener("0"));
    }

    /**
     * Builds "host:port" from the camera server address, with no scheme; for hostname "h" and port
     * 8080 it returns "h:8080". Returns null when the helper has no address, and every request
     * builder then gives up.
     */
    public String getUrl() {
        ServerAddress address;
        // 8080 is passed to the helper as the port argument for this server type.
        address = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.CameraServer, 8080);
        if (address == null) {
            MyLog.i(TAG, "Server address returns null");
            return null;
        }
        String serviceAddress = address.getHostname() + ":" +address.getPort();
        return serviceAddress;
    }

    /**
     * Calls the database directly, so it needs createInstance to have run after any clearInstance.
     */
    public void clearCameraList() {
        camerasDb.clearTable();
    }

    public List<Bundle> queryCameraListNodes(int father_id, int queryId) {
        return camerasDb.queryNode(father_id, queryId);
    }

    public List<Bundle> queryCameraListExistNextNodes(int father_id, int queryId) {
        return camerasDb.queryNodeExistNextNodes(father_id, queryId);
    }

    public List<Bundle> queryNodeCamera(String nodeId, int beginId, int endId) {
        return camerasDb.queryNodeCamera(nodeId, beginId, endId);
    }

    public String queryCameraListNextId(String levelId) {
        return camerasDb.queryCameraListNextId(levelId);
    }

    public int queryPTZInfo(String callNum) {
        return camerasDb.queryPTZInfo(callNum);
    }

    public List<Bundle> queryCameraListNoNextNodes(int father_id, int queryId) {
        return camerasDb.queryNodeNoNextNodes(father_id, queryId);
    }

    public String queryCameraInfo(String cameraDN) {
        return camerasDb.queryCameraInfo(cameraDN);
    }

    public String queryCameraName(String cameraDN) {
        if (camerasDb == null) {
            MyLog.i(TAG, "mCamerasDB is null , return null");
            return null;
        }
        return camerasDb.queryCameraName(cameraDN);
    }

    /**
     * Builds node rows for a camera's path so its ancestors exist in the tree. ids and nodes must
     * be non-empty and of equal length and the database present, otherwise nothing is added and
     * false is returned. Index 0 is skipped. Each row has the previous entry as parent, starting
     * from level 0 named "DummyLevel", and the current entry as SubLevel. Only rows not already
     * stored are added. Finally the camera row gets the last id and name.
     */
    private boolean assembleNodes(int[] ids, String[] nodes, List list, ContentValues cameraInfo) {
        if (list == null) {
            MyLog.i(TAG, "getNeedInsertNode() - list is null");
            return false;
        }
        // Length checks keep ids[i] and nodes[i] aligned for every i in the loop.
        if (ids == null || ids.length <= 0) {
            MyLog.i(TAG, "the levelIds is null or the length of levelIds is 0");
            return false;
        }
        if (nodes == null || nodes.length <= 0) {
            MyLog.i(TAG, "the nodes is null or the length of nodes is 0");
            return false;
        }
        // An id path and name path of different depth cannot be paired, so nothing is added and
        // the caller keeps its own LevelId.
        if (ids.length != nodes.length) {
            MyLog.i(TAG, "Fail : ids.length = " + ids.length + ", nodes.length = " + nodes.length);
            return false;
        }
        if (camerasDb == null) {
            MyLog.i(TAG, "Fail : CameraDB is null");
            return false;
        }

        // The first real path entry hangs under this placeholder parent at level 0.
        String levelName = "DummyLevel";
        int levelId = 0;

        // For ids [0, 1, 5] and names ["", "Root", "East"]: i=1 adds Root with LevelId 0 and
        // SubLevel 1; i=2 adds East with LevelId 1, LevelName Root and SubLevel 5.
        for (int i = 1; i < nodes.length; i++) {
            MyLog.i(TAG, "paths[" + i + "] : " + Utils.toSafeText(nodes[i]));
            ContentValues cv = new ContentValues();
            fillDefaultNodeValues(cv);

            cv.put("LevelId", levelId);
            cv.put("LevelName", levelName);
            cv.put("CameraOrNodeId", 1);
            cv.put("SubLevel", ids[i]);
            cv.put("SubLevelName", nodes[i]);

            cv.put("IsNode", 1);
            cv.put("CameraOrNodeId", -1);
            // The check is against the database only, so two cameras in one reply sharing a path
            // can both add the same node row here.
            if (!camerasDb.queryNodeExist(cv)) {
                MyLog.i(TAG, "paths[" + i + "] : " + Utils.toSafeText(nodes[i]) + " ADD TO LIST");
                list.add(cv);
            }
            levelName = nodes[i];
            levelId = ids[i];
        }
        // With one-element arrays the loop never runs and the camera gets LevelId 0 and LevelName
        // "DummyLevel".
        cameraInfo.put("LevelId", levelId);
        cameraInfo.put("LevelName", levelName);

        MyLog.i(TAG, "now need insert list size : " + list.size());
        return true;
    }

    /**
     * Splits path with String.split, which treats splitString as a regular expression; ';' and '/'
     * have no special meaning there. Leading empty pieces are kept and trailing ones dropped:
     * "/1/5" gives ["", "1", "5"] and "1/5/" gives ["1", "5"]. Null input returns null.
     */
    public String[] parsingPath(String path, String splitString) {
        if (path == null || splitString == null) {
            return null;
        }
        MyLog.i(TAG, "recev path : " + Utils.toSafeText(path) + ", split : " + splitString);
        // A path without the separator comes back as a single-element array holding the whole
        // path.
        String[] paths = path.split(splitString);
        for (int i = 0; i < paths.length; i++) {
            MyLog.i(TAG, "paths[" + i + "] : " + Utils.toSafeText(paths[i]));
        }
        return paths;
    }

    /**
     * Wraps each DN in a row and returns whatever the database reports as saved; null when there
     * is no database or no cameras.
     */
    public List<String> addCollectionCamera(List<String> cameras) {
        if (camerasDb == null) {
            MyLog.e(TAG, "cameras db is null");
            return null;
        }
        if (cameras == null || cameras.size() == 0) {
            MyLog.e(TAG, "addCollectionCamera failed, cameras is null or cameras size is 0");
            return null;
        }

        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        for (int i = 0; i < cameras.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("CameraDN", cameras.get(i));
            list.add(cv);
        }
        List<String> saved_list = camerasDb.addCollectionCamera(list);
        return saved_list;
    }

    /**
     * Same wrapping as addCollectionCamera, returning the database's result for removal.
     */
    public List<String> removeCollectedCamera(List<String> cameras) {
        if (camerasDb == null) {
            MyLog.i(TAG, "cameras db is null");
            return null;
        }
        if (cameras == null || cameras.size() == 0) {
            MyLog.i(TAG, "the camera is null");
            return null;
        }
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        for (String cameraDN : cameras) {
            ContentValues cv = new ContentValues();
            cv.put("CameraDN", cameraDN);
            list.add(cv);
        }
        return camerasDb.removeCollectedCamera(list);
    }

    /**
     * Returns one Bundle per collected camera. Cameras whose details are already stored come from
     * getNeedQuestUDCCameras; the rest are queried from the server, and each gets a Bundle with
     * its DN and the query's task id, which is null when the query was refused. Returns null on
     * database failure and an empty list when nothing is collected. The pending DNs are saved for
     * the later pruning step.
     */
    public List<Bundle> requestQueryCollectionedCameras() {
        if (camerasDb == null) {
            MyLog.i(TAG, "cameras db is null");
            return null;
        }
        List<ContentValues> list = camerasDb.queryAllCollectedCameras();
        if (list == null) {
            MyLog.i(TAG, "the collected list(collection table) is null");
            return null;
        } else if (list.size() == 0) {
            MyLog.i(TAG, "no data in collection table");
            return new ArrayList<Bundle>();
        }
        List<Bundle> return_list = new ArrayList<Bundle>();
        // Fills return_list with the locally known cameras and returns the DNs still needing a
        // server query.
        pendingCameraDns = camerasDb.getNeedQuestUDCCameras(list, return_list);
        if (pendingCameraDns == null) {
            MyLog.i(TAG, "cameras fail");
            return null;
        } else if (pendingCameraDns.size() == 0) {
            MyLog.i(TAG, "no need request udc");
            return return_list;
        }
        // More than 50 pending DNs make the query return null, and the Bundles below then carry a
        // null taskId.
        String query_taskId = queryCamerasDetailsFromNetwork(pendingCameraDns, TAG_CAMERA_COLLECTION);
        // Each pending camera gets a Bundle so callers can match it to the details reply by task
        // id.
        for (int i = 0; i < pendingCameraDns.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("taskId", query_taskId);
            bundle.putString("CameraDN", pendingCameraDns.get(i));
            return_list.add(bundle);
        }

        return return_list;
    }

    /**
     * Removes from the collection every pending DN the details query did not return, then tells
     * the UI to reload collected cameras. With an empty cache every pending DN is removed.
     * Example: pending [A, B, C] and cached rows for A and C remove only B.
     */
    private void removeUnqueriedCollectedCameras() {
        if (pendingCameraDns == null) {
            MyLog.i(TAG, "request list is null");
            return;
        }
        if (cameraDetailsCache == null) {
            MyLog.i(TAG, "request list is null");
            return;
        }
        if (camerasDb == null) {
            MyLog.i(TAG, "the camerasDB is null");
            return;
        }
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        // An empty cache means the server returned no cameras, so none of the requested ones is
        // kept.
        if (cameraDetailsCache.size() == 0) {
            MyLog.i(TAG, "not query data from udc");
            for (int i = 0; i < pendingCameraDns.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("CameraDN", pendingCameraDns.get(i));
                list.add(cv);
            }
        } else {
            // Compares every pending DN against every cached row, so the cost grows with the
            // product of the two sizes.
            for (int i = 0; i < pendingCameraDns.size(); i++) {
                boolean isExist = false;
                String request_cameraDN = pendingCameraDns.get(i);

                MyLog.i(TAG,
                        "need_quest_list[" + i + "] : " + Utils.toSafeText(request_cameraDN));
                for (int j = 0; j < cameraDetailsCache.size(); j++) {

                    String result_cameraDN = cameraDetailsCache.get(j).getAsString(
                            "CameraDN");
                    MyLog.i(TAG, "udc_list[" + j + "] : " + Utils.toSafeText(result_cameraDN));
                    if (request_cameraDN.equals(result_cameraDN)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    ContentValues cv = new ContentValues();
                    cv.put("CameraDN", pendingCameraDns.get(i));
                    list.add(cv);
                }
            }
        }
        // The removal list can be empty when every requested camera came back; the UI message is
        // sent either way.
        camerasDb.removeCollectedCamera(list);
        sendCollectedCamerasMessage();
    }

    /**
     * A null camera or missing database counts as not collected.
     */
    public boolean getCollectionStatus(String camera) {
        if (camerasDb == null) {
            MyLog.i(TAG, "the camerasDB is null");
            return false;
        }
        if (camera == null) {
            MyLog.i(TAG, "the camera is null");
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("CameraDN", camera);
        return camerasDb.getCollectionStatus(cv);
    }

    /**
     * 0 is returned both for a missing database and for an empty collection.
     */
    public int getCollectionCount() {
        if (camerasDb == null) {
            MyLog.i(TAG, "the camerasDB is null");
            return 0;
        }
        return camerasDb.getCollectionCount();
    }

    /**
     * Session creator
     */
    private class LoginSession extends HttpSession {
        /**
         * Session whose login, logout and re-login decisions are defined below; the manager's
         * registered flag and register type are updated from its callbacks.
         */
        public LoginSession(Context context) {
            super(context);
        }

        /**
         * Builds the login request: UserDN and aasToken from SMManager, the push token id or "-1",
         * APPID "-1", and the hierarchy capability. Returns null when no server address is known.
         */
        @Override
        protected HttpRequestInfo createRegistRequest() {
            MyLog.i(TAG, "video monitor step01 createRegistRequest");
            String serverUrl = CameraListManager.this.getUrl();
            if (serverUrl == null) {
                MyLog.i(TAG, "hte server url is null ,return");
                return null;
            }
            // Cleared before the login goes out, so registerCameralist does not report success
            // while the new login is pending.
            setRegistered(false);
            HttpRequestInfo httpInfo = new HttpPostInfo();
            httpInfo.setUrl(serverUrl + loginPath);

            // Clear cookie before login
            CookieHandler.setDefault(null);

            SMManager smManager = SMManager.getDefaultManager();

            StringBuffer sb = new StringBuffer();
            sb.append("<Login>");
            sb.append("<UserDN>");
            sb.append(smManager.getUserdn());
            sb.append("</UserDN>");
            sb.append("<aasToken>");
            sb.append(smManager.getUserAASToken());
            sb.append("</aasToken>");
            // The server is told "-1" when no token is held, which is the case when the session
            // logs in by itself before any token was obtained.
            if (pushToken != null) {
                MyLog.i(TAG, "TOKEN ID = " + Utils.toSafeText(pushToken.getTokenID()));
                sb.append("<pushToken>");
                sb.append(pushToken.getTokenID());
                sb.append("</pushToken>");
            } else {
                sb.append("<pushToken>");
                sb.append("-1");
                sb.append("</pushToken>");
            }

            sb.append("<APPID>");
            sb.append("-1");
            sb.append("</APPID>");

            // Always advertised, so whether hierarchy mode is used depends only on the server's
            // ServerCap answer.
            sb.append(capabilityStartTag);
            sb.append(hierarchyNodeCapability);
            sb.append(capabilityEndTag);

            sb.append("</Login>");
            httpInfo.setBody(sb.toString());
            httpInfo.setHeadValue("User-Agent", "UE/4.0(tAPP810)");

            return httpInfo;
        }

        /**
         * Logout is an empty POST to the logout path; null when no server address is known.
         */
        @Override
        protected HttpRequestInfo createUnregistRequest() {

            String serverUrl = CameraListManager.this.getUrl();
            if (serverUrl == null) {
                MyLog.i(TAG, "hte server url is null ,return");
                return null;
            }
            HttpRequestInfo requestInfo = new HttpPostInfo();
            requestInfo.setUrl(serverUrl + logoutPath);
            requestInfo.setBody("");
            return requestInfo;
        }

        /**
         * Decides from a reply whether the session must log in again. Only HTTP 200 with
         * return_code 102 (session invalid) or 103 (session overdue) returns true, and the
         * register type is then set to self so the re-login is not reported as a user
         * registration. A null reply in flat mode also sends an update failure.
         */
        @Override
        protected boolean isNeedRegist(HttpResponseInfo httpInfo) {
            // The capability here comes from the database, not from the in-memory flag.
            if (httpInfo == null) {
                MyLog.w(TAG, "httpInfo is = null");
                if (false == getHierarchyNodeCapability()) {
                    sendUpdateFailureMessage();
                }
                return false;
            }

            String returnCode = httpInfo.getStatusCode();
            MyLog.i(TAG, "returnCode is " + returnCode);
            // A 304 or any other status needs no new login.
            if ("200".equals(returnCode)) {
                MyLog.i(TAG, "return code is 200");
                String responseCode = parseResponseCode(httpInfo.getBody());
                if (RESPONSE_SUCCESS.equals(responseCode)) {
                    return false;
                } else if (LOGIN_SESSION_INVALID.equals(responseCode)
                        || LOGIN_SESSION_OVERDUE.equals(responseCode)) {
                    // Session-driven re-logins must not send register success or failure messages
                    // to the UI.
                    setRegisterType(registerTypeSelf);
                    return true;
                } else {
                    return false;
                }
            } else if ("304".equals(returnCode)) {
                MyLog.i(TAG, "return code is 304");
                return false;
            } else {
                return false;
            }
        }

        /**
         * Handles the login reply. Success needs HTTP 200 and return_code 000; it marks the
         * manager registered, reports success when the register type is default, and returns the
         * Set-Cookie header value. Otherwise it marks the manager unregistered and returns null.
         * In both cases a change in the hierarchy capability sends the ability-change message.
         */
        @Override
        protected String onRegistRespons(HttpResponseInfo httpInfo) {
            if (httpInfo == null) {
                MyLog.w(TAG, "httpInfo is = null");
                if (false == getHierarchyNodeCapability()) {
                    sendUpdateFailureMessage();
                } else {
                    sendRegisterFailureMessage();
                }

                return null;
            }
            // Snapshot taken before parsing, because parseResponseCodeForRegister may change the
            // flag.
            boolean bCability = getSupportHierarchyNode();
            String returnCode = httpInfo.getStatusCode();
            // parseResponseCodeForRegister also updates the capability as a side effect, so it has
            // to run even when the code is not 000.
            if ("200".equals(returnCode)
                    && RESPONSE_SUCCESS.equals(parseResponseCodeForRegister(httpInfo.getBody()))) {
                setRegistered(true);
                if (defaultRegisterType == getRegisterType()) {
                    sendRegisterSuccessMessage();
                }
                boolean bCabilityByRister = getSupportHierarchyNode();
                if (bCability != bCabilityByRister) {
                    sendAbilityChangeMessage();
                }
                // The returned cookie value is handed back to the session base class.
                return httpInfo.getHeadValue("Set-Cookie");
            } else {
                setRegistered(false);
                if (defaultRegisterType == getRegisterType()) {
                    sendRegisterFailureMessage();
                }
                // A failed login can still carry a ServerCap line, so the capability may change
                // here as well.
                boolean bCabilityByRister = getSupportHierarchyNode();
                if (bCability != bCabilityByRister) {
                    sendAbilityChangeMessage();
                }
                return null;
            }
        }
    }

    private String logoutTaskId = null;

    /**
     * Session executed task response listener
     */
    private class HttpResultListener extends IHttpListener.Stub {

        /**
         * Keeps the tag this listener was built with. For details queries it is the query tag
         * passed on to parseCameraDetailsXml; for node requests it is the node id.
         */
        String requestTag = "";

        /**
         * Writing nodeId on the manager at construction means the field holds the id of the most
         * recently built listener, which parseNodeInfo later reads.
         */
        public HttpResultListener(String nodeId) {
            CameraListManager.this.nodeId = nodeId;
            requestTag = nodeId;
        }

        @Override
        public void onProgress(String arg0, long arg1, long arg2)
                throws RemoteException {
        }

        /**
         * Routes a reply by task id: the camera-list request, logout, search, or details query. A
         * task id matching none of the stored ids is ignored.
         */
        @Override
        public void onResult(String taskid, HttpResponseInfo responseInfo)
                throws RemoteException {
            MyLog.i(TAG, " onResult, taskid:" + Utils.toSafeText(taskid));
            // The braces below only group the camera-list handling and add no condition.
            if (taskid.equals(nodeTaskId)) {
                // Camera list request
                {
                    // A missing reply is reported as a failure in the message family of the
                    // current mode.
                    if (responseInfo == null) {
                        MyLog.i(TAG, "onResult, responseInfo is null");
                        if (false == getSupportHierarchyNode()) {
                            sendUpdateFailureMessage();
                        } else {
                            sendRequestFailureMessage();
                        }
                    } else if ("200".equals(responseInfo.getStatusCode())) {
                        MyLog.i(TAG, "receive cameraList info");
                        // Save the Last-Modified header
                        String lastModified = responseInfo
                                .getHeadValue("Last-Modified");
                        MyLog.i(TAG, "lastModified:" + Utils.toSafeText(lastModified));
                        // Only a reply carrying Last-Modified changes the stored value.
                        if (lastModified != null)
                            CameraListManager.this.lastModified = lastModified;

                        //Judge the updated time
                        String Etag = responseInfo.getHeadValue(etagHeaderName);
                        MyLog.i(TAG, "time = " + Utils.toSafeText(Etag));
                        // In hierarchy mode the reply's Etag is compared with the stored top-node
                        // time. The first Etag is just stored. A different one stores the new
                        // value, clears the node table, tells the UI to request again and
                        // re-queries collected cameras, then returns without parsing, because this
                        // page belongs to the old tree.
                        if (getSupportHierarchyNode() && null != Etag) {
                            String tagTmp = getTopNodeTime();
                            MyLog.i(TAG, "time saved = " + Utils.toSafeText(tagTmp));
                            // A time cleared by a push UPDATE lands here, so the Etag is stored
                            // and the page parsed normally.
                            if (null == tagTmp) {
                                setTopNodeTime(Etag);
                            } else if (!Etag.equalsIgnoreCase(tagTmp)) {
                                MyLog.i(TAG, "time update, need update cameralist");
                                setTopNodeTime(Etag);
                                clearNewNodeTable();
                                sendRequestUpdateMessage();
                                requestQueryCollectionedCameras();
                                return;
                            }

                        }

                        // Parse the cameraList data
                        String body = responseInfo.getBody();
                        // A 200 without a body is a failure in the message family of the current
                        // mode.
                        if (body == null) {
                            if (false == getSupportHierarchyNode()) {
                                sendUpdateFailureMessage();
                            } else {
                                sendRequestFailureMessage();
                            }
                        } else if (getSupportHierarchyNode()) {
                            parseHierarchyXml(body);
                        } else {
                            parseCameraXml(body);
                        }
                    } else if ("304".equals(responseInfo.getStatusCode())) {
                        // 304 means the list is unchanged: flat mode reports no modification and
                        // hierarchy mode reports no change for the requested page.
                        MyLog.i(TAG, "receive 304 response");
                        if (false == getSupportHierarchyNode()) {
                            sendNoModificationMessage();
                        } else {
                            sendNoModRequestMessage();
                        }
                    } else {
                        MyLog.i(TAG, "receive other response");
                        if (false == getSupportHierarchyNode()) {
                            sendUpdateFailureMessage();
                        } else {
                            sendRequestFailureMessage();
                        }
                    }
                }
            }

            // Logout response
            else if (taskid.equals(logoutTaskId)) {
                // Logout is only logged; nothing else depends on its outcome.
                MyLog.i(
                        TAG,
                        HttpUtil.isSuccess(responseInfo) ? "Logout success"
                                : "Logout fail");
            }
            // Request for camera search
            if (taskid.equals(searchTaskId)) {
                // Every search outcome other than a parsed 200 body reports a search failure,
                // including 304.
                MyLog.i(TAG, "On camera search Result received");
                if (responseInfo == null) {
                    MyLog.i(TAG, "On camera search Result, responseInfo is null");
                    sendQueryCamerasFailureMessage();
                } else if ("200".equals(responseInfo.getStatusCode())) {
                    MyLog.i(TAG,
                            "On camera search Result receive 200 ok response");
                    String body = responseInfo.getBody();
                    if (body == null) {
                        MyLog.i(TAG,
                                "On camera search Result receive null response body");
                        sendQueryCamerasFailureMessage();
                    } else {
                        MyLog.i(TAG, "On camera search Result receive 200 ok");
                        parseSearchCameraXml(body);
                    }
                } else if ("304".equals(responseInfo.getStatusCode())) {
                    MyLog.i(TAG, "On camera search Result receive 304 ");
                    sendQueryCamerasFailureMessage();
                } else {
                    MyLog.i(TAG, "receive other response");
                    sendQueryCamerasFailureMessage();
                }
            }
            // Request for cameras' details query
            if (taskid.equals(cameraDetailsTaskId)) {
                // Details replies update the stored top-node time like camera-list replies, but
                // after a changed Etag they clear the node table and still parse the body, since
                // the details are current. A null or non-200 reply is only logged.
                MyLog.i(TAG, "on cameras details query result received");
                if (responseInfo == null) {
                    MyLog.i(TAG, "on cameras details query result, responseInfo is null");
                } else if ("200".equals(responseInfo.getStatusCode())) {
                    MyLog.i(TAG, "on cameras details query result receive 200 ok response");

                    //clear history camera details if Etag updated
                    String etag = responseInfo.getHeadValue(etagHeaderName);
                    // Without an Etag the stored time is left as it is and the body is still
                    // parsed.
                    if (etag == null) {
                        MyLog.e(TAG, "error , Etag is null");
                    } else {
                        MyLog.i(TAG, "Etag is:" + Utils.toSafeText(etag));
                        String tagTmp = getTopNodeTime();
                        // The first Etag seen is stored without clearing anything.
                        if (null == tagTmp) {
                            setTopNodeTime(etag);
                        } else if (etag.equalsIgnoreCase(tagTmp)) {
                            MyLog.i(TAG, "Etag not change , donot need clear camera DB");
                        } else {
                            // requestQueryCollectionedCameras can start another details query,
                            // which replaces cameraDetailsTaskId before this reply's body is
                            // parsed below.
                            MyLog.i(TAG, "Etag change , clear camera DB");
                            setTopNodeTime(etag);
                            clearNewNodeTable();
                            requestQueryCollectionedCameras();
                        }
                    }

                    //parse the data
                    String body = responseInfo.getBody();

                    // requestTag decides in parseCameraDetailsXml whether the rows also feed the
                    // collection cache and pruning.
                    if (body != null) {
                        MyLog.i(TAG, "on cameras details query result 200ok");
                        parseCameraDetailsXml(body, requestTag);
                    } else {
                        MyLog.i(TAG, "on cameras details query result 200ok , body is null");
                    }

                } else if ("304".equals(responseInfo.getStatusCode())) {
                    MyLog.i(TAG, "on cameras details query result receive 304 response");
                } else {
                    MyLog.i("TAG", "on cameras details query result statusCode:"
                            + responseInfo.getStatusCode());
                }
            }
        }
    }
}
