/*
 * Builds and runs XCAP HTTP requests for group management over Volley, and parses group XML into
 * GroupBasicInfo and GroupMembersInfo objects. Each connection holds a URL and a type string. The
 * type picks the HTTP method in getMethod, the XML body in WriteXmlString, and, for the group-info
 * types, the gzip handling of the reply. XcapRequest_GET and XcapRequest_DynamicGroup only build
 * an asynchronous request that reports through the static listener. sendXCAPRequest enqueues its
 * request itself and blocks on a RequestFuture, leaving the body and status in mResponse and
 * responseCode. The static parse helpers read fields out of a reply string with XPath constants
 * from the two nested selector classes.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo.MemberInfo;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.common.volley.XcapRequest;
import lte.trunk.tms.common.xpath.XPathSelector;

import org.xmlpull.v1.XmlSerializer;

public class XcapConnection {
    private static final String TAG = "XcapConnection";

    /**
     * Sent as the content type of every request built here; the group-info branch of getHeaders
     * also adds its own Content-Type header.
     */
    private static final String CONTENT_TYPE = "application/vnd.oma.poc.groups+xml";

    /**
     * Static, so one listener serves every instance. The last call to setXcapResponseCallback
     * replaces it for all connections, and a null listener means callbacks are silently skipped.
     */
    private static XcapResponseListener mListener = null;

    private String mUrl;

    /**
     * Request type string that drives the method, body, headers and response handling, for example
     * "groupinfo", "dynamicbuild" or "dynamicquit".
     */
    private String mType;

    /**
     * Request most recently built by one of the three request methods; each call overwrites it.
     */
    private XcapRequest mRequest = null;

    /**
     * Body of the last reply, or the server's error body when sendXCAPRequest catches an HTTP
     * error; stays null until a reply arrives.
     */
    private String mResponse = null;

    /**
     * Starts at -1 and is overwritten by the onRetCodeObtained hook of whichever request ran last.
     * The gzip path forces it to 200, and the error path of sendXCAPRequest sets it to the error's
     * status code.
     */
    private int responseCode = -1;

    /**
     * Filled by the onCookieObtained hook of each request built here.
     */
    private String mSessionID;

    /**
     * Filled by the onTimestampObtained hook of each request built here.
     */
    private String mTimeStamps;

    /**
     * Starts as an empty map and is replaced wholesale by the map passed to onHeadersObtained.
     */
    private Map<String, String> mHeadersMap;

    /**
     * Timeout retry counter for sendXCAPRequest. Only the constructor sets it to zero, so the
     * three retries are a budget for the life of this object, not for each call.
     */
    private int retryTimes;

    /**
     * Group data used to build request bodies and handed back in dynamic-group callbacks; it is
     * null when the two-argument constructor is used.
     */
    private GroupBasicInfo groupBasicInfo;

    private GroupMembersInfo groupMembersInfo;

    // XCAP请求结果回调接口
    public interface XcapResponseListener
    {
        /**
         * 回调函数
         * 
         * @param url 请求url
         * @param type 类型
         * @param response 响应内容
         * @param responseCode 回应码 200：成功 其他：出错
         */
        void fetchResponse(String url, String type, String response, int responseCode);

        /**
         * 动态群组请求回调函数
         * 
         * @param url 请求url
         * @param type 类型
         * @param response 响应内容
         * @param responseCode 回应码 200：成功 其他：出错
         * @param groupInfo 群组基本信息，出错时为null
         * @param groupMembersInfo 群成员信息，出错时为null
         */
        void fetchDynamicGroupResponse(String url, String type, String response, int responseCode,
                GroupBasicInfo groupInfo, GroupMembersInfo groupMembersInfo);

    }

    /**
     * Session ID, timestamps and retry count start cleared. Group info stays null, which
     * WriteXmlString tolerates only for types that return before touching it.
     */
    public XcapConnection(String url, String type) {
        mUrl = url;
        mType = type;
        mSessionID = null;
        mTimeStamps = null;
        mHeadersMap = new HashMap<String, String>();
        retryTimes = 0;
    }

    /**
     * Required for the dynamic group types, because WriteXmlString dereferences groupBasicInfo
     * and/or groupMembersInfo for them.
     */
    public XcapConnection(String url, String type, GroupBasicInfo groupBasicInfo,
            GroupMembersInfo groupMembersInfo) {
        this(url, type);
        this.groupBasicInfo = groupBasicInfo;
        this.groupMembersInfo = groupMembersInfo;
    }

    /**
     * Sets the one static listener that every instance's asynchronous requests report to.
     */
    public static void setXcapResponseCallback(XcapResponseListener listener) {
        mListener = listener;
    }

    /**
     * Builds an asynchronous GET but does not enqueue it. The caller must fetch it with
     * getMyRequest and add it to a Volley queue. The outcome goes to mListener.fetchResponse: on
     * success with the body and the code last stored by onRetCodeObtained, on failure with a null
     * body and -1.
     */
    public void XcapRequest_GET() {
        ECLog.i(TAG, "XcapRequest_GET, Url: " + mUrl + " Type: " + mType);
        mRequest = new XcapRequest(Request.Method.GET, mUrl, CONTENT_TYPE, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_body) {
                        ECLog.i(TAG, "XcapRequest_GET, onResponse: " + response_body);
                        mResponse = response_body;
                        // The code passed here is whatever onRetCodeObtained last stored in
                        // responseCode. It stays -1 if that hook never ran for this connection.
                        if (mListener != null)
                            mListener.fetchResponse(mUrl, mType, mResponse, responseCode);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mListener != null)
                            mListener.fetchResponse(mUrl, mType, null, -1);
                        ECLog.e(TAG, "XcapRequest_GET, onErrorResponse:" + error.getMessage());
                        // error.networkResponse is null when no HTTP reply was received. Reading
                        // it then throws NullPointerException, which is caught to log a generic
                        // line instead.
                        try {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                            ECLog.e(TAG, new String(htmlBodyBytes), error);
                        } catch (NullPointerException e) {
                            ECLog.e(TAG, "XcapRequest_GET, no detail error message.");
                        }
                    }
                }) {
            // Each override calls super first and then mirrors the value into this connection's
            // fields, so the getters see what the request last reported.
            protected void onRetCodeObtained(int retCode) {
                super.onRetCodeObtained(retCode);
                responseCode = retCode;
            }

            protected void onCookieObtained(String sessionID) {
                super.onCookieObtained(sessionID);
                mSessionID = sessionID;
            }

            protected void onTimestampObtained(String timeStamps) {
                super.onTimestampObtained(timeStamps);
                mTimeStamps = timeStamps;
            }

            protected void onHeadersObtained(Map<String, String> headersMap) {
                super.onHeadersObtained(headersMap);
                mHeadersMap = headersMap;
            }
        };

        // The type doubles as the Volley tag, so all pending requests of one type can be found or
        // cancelled together.
        mRequest.setTag(mType);
        mRequest.setShouldCache(false);

    }

    /**
     * Builds, without enqueuing, a PUT, or a DELETE for dynamicdeletegroup and dynamicquit, whose
     * body comes from WriteXmlString. For the DELETE types WriteXmlString returns null, so those
     * requests carry no body. Results go to fetchDynamicGroupResponse together with the group
     * objects, which are replaced by nulls on error.
     */
    public void XcapRequest_DynamicGroup() {
        ECLog.i(TAG, "XcapRequest_DynamicGroup, Url: " + mUrl + " Type: " + mType);
        int method = Request.Method.PUT;
        if ("dynamicdeletegroup".equals(mType) || "dynamicquit".equals(mType)) {
            method = Request.Method.DELETE;
        }
        // The body is built once, when the request is created; later changes to the group objects
        // do not reach it.
        String body = WriteXmlString(mType, groupBasicInfo, groupMembersInfo);
        mRequest = new XcapRequest(method, mUrl, CONTENT_TYPE, body,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_body) {
                        ECLog.i(TAG, "XcapRequest_DynamicGroup, onResponse: " + response_body);
                        mResponse = response_body;
                        if (mListener != null)
                            mListener.fetchDynamicGroupResponse(mUrl, mType, mResponse,
                                    responseCode, groupBasicInfo, groupMembersInfo);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mListener != null)
                            mListener.fetchDynamicGroupResponse(mUrl, mType, null, -1, null, null);
                        ECLog.e(TAG, "XcapRequest_DynamicGroup, onErrorResponse:" + error.getMessage());
                        try {
                            // Same guard as in the GET path: no HTTP reply means networkResponse
                            // is null and the NullPointerException is caught.
                            byte[] htmlBodyBytes = error.networkResponse.data;
                            ECLog.e(TAG, new String(htmlBodyBytes), error);
                        } catch (NullPointerException e) {
                            ECLog.e(TAG, "XcapRequest_DynamicGroup, no detail error message.");
                        }
                    }
                }) {
            protected void onRetCodeObtained(int retCode) {
                super.onRetCodeObtained(retCode);
                responseCode = retCode;
            }

            protected void onCookieObtained(String sessionID) {
                super.onCookieObtained(sessionID);
                mSessionID = sessionID;
            }

            protected void onTimestampObtained(String timeStamps) {
                super.onTimestampObtained(timeStamps);
                mTimeStamps = timeStamps;
            }

            protected void onHeadersObtained(Map<String, String> headersMap) {
                super.onHeadersObtained(headersMap);
                mHeadersMap = headersMap;
            }
        };

        mRequest.setTag(mType);
        mRequest.setShouldCache(false);

    }

    public String getResponse() {
        return mResponse;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns the request built by the last XcapRequest_GET, XcapRequest_DynamicGroup or
     * sendXCAPRequest call; the first two rely on the caller to enqueue it.
     */
    public XcapRequest getMyRequest() {
        return mRequest;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getType() {
        return mType;
    }

    public GroupBasicInfo getGroupBasicInfo() {
        return groupBasicInfo;
    }

    public GroupMembersInfo getGroupMembersInfo() {
        return groupMembersInfo;
    }

    /**
     * Seconds the calling thread waits on the future in sendXCAPRequest. This is separate from the
     * 30000 ms Volley socket timeout set in the retry policy.
     */
    private static final int REQUEST_TIMEOUT = 10;

    /**
     * Synchronous: it enqueues the request and blocks the calling thread on the future, so it must
     * not run on the main thread. It returns true when a body was obtained, including an HTTP
     * error body, which sets responseCode to the error status. It returns false on interrupt, a
     * non-Volley failure, a Volley error with no reply, or a timeout that is not retried.
     */
    public boolean sendXCAPRequest(Context context) {
        /**请求超时时间设置为30S*/
        final int DEFAULT_TIMEOUT_MS = 30000;
        // Zero Volley retries means each attempt is a single HTTP exchange; the only retries
        // happen in the TimeoutException branch below.
        final int DEFAULT_MAX_RETRIES = 0;
        final RequestFuture<String> future = RequestFuture.newFuture();
        boolean result = false;
        // getMethod and WriteXmlString both read mType. A GET-type request such as groupinfo
        // therefore gets a null body.
        final String body = WriteXmlString(mType, groupBasicInfo, groupMembersInfo);
        ECLog.i(TAG, "sendXCAPRequest, mUrl: " + IoUtils.getConfusedText(mUrl));
        mRequest = new XcapRequest(getMethod(), mUrl, CONTENT_TYPE, body, future, future) {
            protected void onRetCodeObtained(int retCode) {
                super.onRetCodeObtained(retCode);
                responseCode = retCode;
                ECLog.i(TAG, "sendXCAPRequest, responseCode: " + responseCode
                        + "[OK(200)/Bad Request(400)/Forbidden(403)/Not Found(404)/"
                        + "Internal Server Error(500)/Others HTTP status]");
            }

            protected void onCookieObtained(String sessionID) {
                super.onCookieObtained(sessionID);
                mSessionID = sessionID;
            }

            protected void onTimestampObtained(String timeStamps) {
                super.onTimestampObtained(timeStamps);
                mTimeStamps = timeStamps;
            }

            protected void onHeadersObtained(Map<String, String> headersMap) {
                super.onHeadersObtained(headersMap);
                mHeadersMap = headersMap;
            }

            // The AAS token is fetched fresh for each header build and sent as a Bearer
            // Authorization value. If fetching it throws, the exception is logged and basicstr
            // stays null, and that null is still put under Authorization.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String basicstr = null;
                try {
                    basicstr = "Bearer "
                            + SMManager.getDefaultManager().getUserAASToken();
                } catch (Exception e) {
                    ECLog.e(TAG, e.getMessage());
                }
                params.put("Authorization", basicstr);
                // Below API 19 (KITKAT) only the Authorization header is sent, so gzip is never
                // requested. parseNetworkResponse also refuses to decompress on those versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ECLog.i(TAG, "android sdk version less than KITKAT");
                    return params;
                }
                // Only the two group-info download types ask for gzip, because only they get the
                // decompressing path in parseNetworkResponse.
                if ("groupinfoupdate".equals(mType)
                        || "groupinfo".equals(mType)) {
                    ECLog.i(TAG,
                            "add gzip header Accept-Encoding:gzip,deflate;Content-Type:application/xml");
                    params.put("Accept-Encoding", "gzip");
                    params.put("Content-Type", "application/xml");
                } else {
                    ECLog.i(TAG, "not download group member");
                }
                return params;
            };

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Any other type, or a group-info reply whose status is not 200, falls through to
                // XcapRequest's own parsing unchanged.
                if (!"groupinfoupdate".equals(mType)
                        && !"groupinfo".equals(mType)) {
                    return super.parseNetworkResponse(response);
                }
                if (response.statusCode != 200) {
                    return super.parseNetworkResponse(response);
                }
                Map<String, String> header = response.headers;
                String returnString = null;
                // Decompression applies only when some header value mentions gzip and the device
                // is KITKAT or newer. Otherwise the raw bytes are decoded as UTF-8.
                boolean isGzip = isGzipHeader(header);
                if (isGzip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    returnString = uncompress(response.data);
                } else {
                    try {
                        // If the charset lookup were to fail, returnString stays null and null is
                        // passed on as the body.
                        returnString = new String(response.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                }
                ECLog.i(TAG, "parseNetworkResponse");
                // The code is forced to 200 here, which the status check above guarantees. The
                // result is handed to the future directly as well as returned as a success
                // response.
                responseCode = 200;
                future.onResponse(returnString);
                return Response.success(returnString, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Scans every header value, not just Content-Encoding, case-insensitively. A value
            // such as "GZIP" under any header name yields true, and a null map yields false.
            private boolean isGzipHeader(Map<String, String> header) {
                // 任一响应头的值包含gzip即视为压缩数据
                if (null != header) {
                    Collection<String> collection = header.values();
                    for (String value : collection) {
                        if (null != value && value.toLowerCase().contains("gzip")) {
                            ECLog.i(TAG, "isGzipHeader is gzip");
                            return true;
                        }
                    }
                } else {
                    ECLog.i(TAG, "header is null");
                }

                return false;
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            private String uncompress(byte[] str) {
                ECLog.i(TAG, "uncompress");
                if (null != str) {
                    GZIPInputStream gis;
                    try {
                        gis = new GZIPInputStream(new ByteArrayInputStream(str));
                    } catch (IOException e) {
                        ECLog.e(TAG, "GZIP uncompress wrong :"
                                + Arrays.toString(e.getStackTrace()));
                        return "";
                    }
                    byte[] responseBytes = Utils.getHttpResponse(new BufferedInputStream(gis));

                    return new String(responseBytes, StandardCharsets.UTF_8);
                } else {
                    ECLog.i(TAG, "uncompress str is null");
                }

                return "";
            }
        };
        // 群组管理请求不使用缓存
        mRequest.setShouldCache(false);

        // 设置重试策略（最大重试次数为0则不会重试，乘数为请求超时的延期乘数）
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // setTag happens before the request is queued, so the tag is present for its whole life in
        // the queue.
        mRequest.setTag(mType);
        VolleyManager.getInstance(context).addToRequestQueue(mRequest);
        try {
            long nTtotal = REQUEST_TIMEOUT;
            // Blocks for up to REQUEST_TIMEOUT (10) seconds; a reply then sets mResponse and marks
            // success.
            mResponse = future.get((long) nTtotal, TimeUnit.SECONDS);
            result = true;
        } catch (InterruptedException e) {
            ECLog.e(TAG, "sendXCAPRequest, InterruptedException : "
                    + Arrays.toString(e.getStackTrace()));
        } catch (ExecutionException e) {
            // A Volley HTTP error still carries the server's status and body. The call is reported
            // as true with responseCode set to that status, so callers must check responseCode,
            // not just the return value.
            if (e.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) e.getCause();
                if (volleyError.networkResponse == null) {
                    ECLog.e(TAG, "sendXCAPRequest, volleyError.networkResponse is null.");
                    return false;
                }
                responseCode = volleyError.networkResponse.statusCode;
                byte[] htmlBodyBytes = volleyError.networkResponse.data;
                // The error body is decoded with the platform default charset, unlike the UTF-8
                // decoding in the success path.
                mResponse = new String(htmlBodyBytes);
                result = true;
                ECLog.i(TAG,
                        "sendXCAPRequest, ExecutionException, responseCode: " + responseCode
                                + "[OK(200)/Bad Request(400)/Forbidden(403)/Not Found(404)/"
                                + "Internal Server Error(500)/Others HTTP status]");
                ECLog.i(TAG, "sendXCAPRequest, ExecutionException, mResponse: "
                        + IoUtils.getConfusedText(mResponse));
            } else {
                ECLog.e(TAG, "sendXCAPRequest, ExecutionException : "
                        + Arrays.toString(e.getStackTrace()));
            }
        } catch (TimeoutException e) {
            ECLog.e(TAG, "sendXCAPRequest TimeoutException");
            // Group-info downloads are not retried after a timeout; they fail at once.
            if ("groupinfoupdate".equals(mType) || "groupinfo".equals(mType)) {
                return false;
            }
            // Recursive retry on the same object. The first timeout raises retryTimes to 1 and
            // re-sends, and after retryTimes reaches 3 the next timeout returns false, so at most
            // four attempts happen in total. Each retry rebuilds mRequest and the future.
            if (retryTimes < 3) {
                retryTimes++;
                ECLog.i(TAG, "TimeoutException, retryTimes: " + retryTimes);
                if (sendXCAPRequest(context)) {
                    return true;
                }
            }
            return false;
        }

        return result;
    }

    /**
     * Fills groupInfo from a group XML reply, but only when the list-service uri attribute is
     * found. With no URI, nothing is set and an error is logged. Fields missing from the XML are
     * still passed to the setters as null or empty for most properties, while name, priority, type
     * and owner have their own rules below.
     */
    public static void getGroupBasicInfo(GroupBasicInfo groupInfo, String str) {
        ECLog.i(TAG, "getGroupBasicInfo, response: " + IoUtils.getConfusedText(str));
        // 群组DN :/group/list-service uri
        String groupDn = EGroupSelector.GROUPID;
        String temp1 = parseXml(str, groupDn);
        if (!TextUtils.isEmpty(temp1)) {
            groupInfo.setGroupDN(temp1);
            // 群名字 :/group/list-service/display-name
            groupDn = EGroupSelector.GROUPNAME;
            String temp2 = parseXml(str, groupDn);
            if (TextUtils.isEmpty(temp2)) {
                ECLog.i(TAG, "cannot get group name from GMS, use uri as name.");
                // With no display-name, the group URI is used as the name, so the name is never
                // empty when a URI exists.
                groupInfo.setGroupName(temp1);
            } else {
                groupInfo.setGroupName(temp2);
            }
            // 紧急呼叫标识
            groupDn = EGroupSelector.ALLOWEMERGENCYCALL;
            temp2 = parseXml(str, groupDn);
            groupInfo.setAllowMCPTTEmergencyCall(temp2);
            // 群成员列表获取权限
            groupDn = EGroupSelector.ALLOWGETTINGMEMBERLIST;
            temp2 = parseXml(str, groupDn);
            groupInfo.setAllowGettingMemberList(temp2);
            // 群优先级
            groupDn = EGroupSelector.GROUPPRIORITY;
            temp2 = parseXml(str, groupDn);
            if (!TextUtils.isEmpty(temp2)) {
                // A priority that does not parse as an integer, such as "abc", falls back to 1.
                // When the element is absent, the setter is not called at all.
                int temp = 1;
                try {
                    temp = Integer.parseInt(temp2);
                }
                catch (NumberFormatException e) {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                groupInfo.setGroupPriority(temp);
            }
            // 部门组名 :/group/list-service/owner
            groupDn = EGroupSelector.GROUPDEPARTMENT;
            temp2 = parseXml(str, groupDn);
            groupInfo.setGroupDepartment(temp2);
            // 受保护的RTP报文
            temp2 = parseXml(str,EGroupSelector.PROTECTMEDIA);
            groupInfo.setProtectMedia(temp2);
            // 受保护的控制信令
            temp2 =  parseXml(str,EGroupSelector.PROTECTFLOORCONTROLSIGNALLING);
            groupInfo.setProtectFloorControlSignalling(temp2);
            // 群类型 :/group/list-service/group-type [类型0按自定义群处理(0xFF)]
            groupDn = EGroupSelector.GROUPTYPE;
            temp2 = parseXml(str, groupDn);
            ECLog.i(TAG, "group name :" + IoUtils.getConfusedText(temp1) + "   group_type :" + temp2);
            // Type "0" is stored as 255 and marks the group implicit. Any other non-empty value is
            // parsed, with unparsable text falling back to 0. An absent type leaves the field as
            // it was.
            if ("0".equals(temp2)) {
                groupInfo.setGroupType(255);
                groupInfo.setIsImplicitgroup(1);
            } else if (!TextUtils.isEmpty(temp2)) {
                int temp = 0;
                try {
                    temp = Integer.parseInt(temp2);
                }
                catch (NumberFormatException e) {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                groupInfo.setGroupType(temp);
            }
            // 群主
            groupDn = EGroupSelector.GROUPOWNER;
            temp2 = parseXml(str, groupDn);
            if (!TextUtils.isEmpty(temp2)) {
                // The owner is accepted only when it contains "tel:" and has something besides it.
                // "tel:" alone is rejected, while "tel:123" is accepted.
                if (temp2.contains("tel:")
                        && !TextUtils.isEmpty(temp2.replace("tel:", ""))) {
                    groupInfo.setGroupOwner(temp2);
                } else {
                    ECLog.i(TAG, "no valid group owner.");
                }
            }
            // 支持服务
            List<String> list = parseXmlAsList(str, EGroupSelector.SUPPORTEDSERVICES);
            String enabler;
            if (list.size() > 0) {
                for (String serviceStr : list) {
                    enabler = parseXml(serviceStr, EGroupSelector.SERVICEENABLER);
                    if (!TextUtils.isEmpty(enabler)) {
                        if (enabler.toLowerCase().contains("mcptt")) {
                            groupInfo.setSupportedServiceMCPPT(parseXml(serviceStr, EGroupSelector.GROUPMEDIA));
                        } else if (enabler.toLowerCase().contains("mcdata")) {
                            groupInfo.setSupportedServiceMCDATA(parseXml(serviceStr, EGroupSelector.GROUPMEDIA));
                        } else if (enabler.toLowerCase().contains("mcvideo")) {
                            groupInfo.setSupportedServiceMCVIDEO(parseXml(serviceStr, EGroupSelector.GROUPMEDIA));
                        } else {
                            ECLog.i(TAG, "serviceEnabler: " + enabler);
                        }
                    }
                }
            }
        } else {
            ECLog.e(TAG, "cannot get group uri from GMS!");
        }
    }

    /**
     * Appends to the existing member list without clearing it, so parsing the same reply twice
     * duplicates members. Entries without a uri attribute are skipped with an error log.
     */
    public static void getGroupMembers(GroupMembersInfo groupMembersInfo, String str) {
        // 群成员列表 :/group/list-service/list/entry
        String groupMembers = EGroupMemberSelector.ROOTPATH;
        List<String> list_member = parseXmlAsList(str, groupMembers);
        String temp;
        for (String memberStr : list_member) {
            // 群成员号码 URI
            groupMembers = EGroupMemberSelector.MEMBERNUMBER;
            temp = parseXml(memberStr, groupMembers);
            if (!TextUtils.isEmpty(temp)) {
                MemberInfo memberInfo = groupMembersInfo.new MemberInfo();
                memberInfo.setUserDN(temp);
                // 群用户名称 display-name
                groupMembers = EGroupMemberSelector.MEMBERNAME;
                String name = parseXml(memberStr, groupMembers);
                if (TextUtils.isEmpty(name)) {
                    // As with groups, a member without a display-name takes its URI as its name.
                    memberInfo.setUserName(temp);
                } else {
                    memberInfo.setUserName(name);
                }
                // 群成员优先级
                groupMembers = EGroupMemberSelector.MEMBERPRIORITY;
                String priority = parseXml(memberStr, groupMembers);
                if (!TextUtils.isEmpty(priority)) {
                    // Unparsable priorities fall back to 1; an absent priority leaves the
                    // MemberInfo default untouched.
                    int temp_p = 1;
                    try {
                        temp_p = Integer.parseInt(priority);
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                    memberInfo.setUserPriority(temp_p);
                }

                groupMembersInfo.getMemberInfoList().add(memberInfo);
            } else {
                ECLog.e(TAG, "cannot get group member uri from GMS!");
            }
        }
    }

    /**
     * 从xml字符串获取指定元素内容
     * 
     * @param xmlStr xml文件字符串
     * @param xPathExpression 指定元素
     * @return 元素内容
     */
    public static String parseXml(String xmlStr, String xPathExpression) {
        // A non-empty match is trimmed of surrounding whitespace. An empty or null result is
        // returned exactly as the selector gave it.
        XPathSelector selector = new XPathSelector(xPathExpression);
        String str_dn = selector.select(xmlStr);
        if (!TextUtils.isEmpty(str_dn)) {
            str_dn = str_dn.trim();
        }
        return str_dn;
    }

    /**
     * Never returns null: a null selector result becomes an empty list, so callers can loop over
     * it without a check.
     */
    public static List<String> parseXmlAsList(String xmlStr, String xPathExpression) {
        XPathSelector selector = new XPathSelector(xPathExpression);
        List<String> list = selector.selectList(xmlStr);
        if (list == null) {
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * 组装动态群组请求xml
     * 
     * @param type 动态群组请求类型
     * @param groupBasicInfo 群组基本信息
     * @param groupMembersInfo 群成员信息
     * @return 组装完成的请求体xml，不支持的类型返回null
     */
    private String WriteXmlString(String type, GroupBasicInfo groupBasicInfo,
            GroupMembersInfo groupMembersInfo) {
        // groupUri comes from groupBasicInfo for build and rename, and from groupMembersInfo for
        // member add and remove. Any other type, including the DELETE and GET types, returns null,
        // meaning no body.
        String groupUri;
        // 需要取出的群组和成员信息不同
        if ("dynamicbuild".equals(type)) {
            if (TextUtils.isEmpty(groupBasicInfo.getGroupDN())) {
                // A build with an empty group DN falls back to the fixed URI tel:3gppdefaultid.
                groupUri = "tel:3gppdefaultid";
            } else {
                groupUri = groupBasicInfo.getGroupDN();
            }
        } else if ("dynamicname".equals(type)) {
            groupUri = groupBasicInfo.getGroupDN();
        } else if ("dynamicadd".equals(type)
                || "dynamicremovemember".equals(type)) {
            groupUri = groupMembersInfo.getGroupDN();
        } else {
            ECLog.i(TAG, "WriteXmlString return, type: " + type);
            return null;
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.startTag("", "group");
            // The root declares every namespace prefix used below (rl, cp, ocp, oxe, mcpttgi, pr).
            // The prefixed tag names written later are plain strings, so they resolve only through
            // these declarations.
            serializer.attribute("", "xmlns", "urn:oma:xml:poc:list-service");
            serializer.attribute("", "xmlns:rl", "urn:ietf:params:xml:ns:resource-lists");
            serializer.attribute("", "xmlns:cp", "urn:ietf:params:xml:ns:common-policy");
            serializer.attribute("", "xmlns:ocp", "urn:oma:xml:xdm:common-policy");
            serializer.attribute("", "xmlns:oxe", "urn:oma:xml:xdm:extensions");
            serializer.attribute("", "xmlns:mcpttgi", "urn:3gpp:ns:mcpttGroupInfo:1.0");
            serializer.attribute("", "xmlns:pr", "urn:3gpp:witen:private:1.0");
            // The "\r\n" text nodes put each child element on its own line; they carry no data.
            serializer.text("\r\n");
            serializer.startTag("", "list-service");
            serializer.attribute("", "uri", groupUri);

            // Rename and build both send display-name; only build sends creator, type and the
            // policy sections below.
            if ("dynamicname".equals(type) || "dynamicbuild".equals(type)) {
                serializer.text("\r\n");
                serializer.startTag("", "display-name");
                serializer.text(groupBasicInfo.getGroupName());
                serializer.endTag("", "display-name");
            }

            if ("dynamicbuild".equals(type)) {
                serializer.text("\r\n");
                serializer.startTag("", "group-creator");
                serializer.text(groupBasicInfo.getGroupOwner());
                serializer.endTag("", "group-creator");
                serializer.text("\r\n");

                serializer.startTag("", "group-type");
                serializer.text(String.valueOf(groupBasicInfo.getGroupType()));
                serializer.endTag("", "group-type");
            }

            if ("dynamicadd".equals(type)
                    || "dynamicremovemember".equals(type)
                    || "dynamicbuild".equals(type)) {
                serializer.text("\r\n");
                serializer.startTag("", "list");
                // Every member is written with user-priority fixed at 1, whatever priority the
                // MemberInfo holds. An empty member list produces an empty list element.
                for (MemberInfo member : groupMembersInfo.getMemberInfoList()) {
                    serializer.startTag("", "entry");
                    serializer.attribute("", "uri", member.getUserDN());
                    serializer.startTag("", "mcpttgi:user-priority");
                    serializer.text("1"); // 成员优先级固定为1
                    serializer.endTag("", "mcpttgi:user-priority");
                    serializer.endTag("", "entry");
                }
                serializer.endTag("", "list");
            }

            // Build also sends fixed settings: invite members, a maximum of 10 participants, one
            // rule (id 0) granting list members conference, join and emergency rights, MCPTT
            // speech as the only service, and group priority 5.
            if ("dynamicbuild".equals(type)) {
                serializer.text("\r\n");
                serializer.startTag("", "mcpttgi:on-network-invite-members");
                serializer.text("true");
                serializer.endTag("", "mcpttgi:on-network-invite-members");

                serializer.text("\r\n");
                serializer.startTag("", "mcpttgi:on-network-max-participant-count");
                serializer.text("10");
                serializer.endTag("", "mcpttgi:on-network-max-participant-count");

                serializer.text("\r\n");
                serializer.startTag("", "cp:ruleset");
                {
                    serializer.startTag("", "cp:rule");
                    {
                        serializer.attribute("", "id", "0");

                        serializer.startTag("", "cp:conditions");
                        {
                            serializer.startTag("", "is-list-member");
                            serializer.endTag("", "is-list-member");
                        }
                        serializer.endTag("", "cp:conditions");

                        serializer.startTag("", "cp:actions");
                        {
                            serializer.startTag("", "allow-initiate-conference");
                            serializer.text("true");
                            serializer.endTag("", "allow-initiate-conference");

                            serializer.startTag("", "join-handling");
                            serializer.text("true");
                            serializer.endTag("", "join-handling");

                            serializer.startTag("", "mcpttgi:allow-MCPTT-emergency-call");
                            serializer.text("true");
                            serializer.endTag("", "mcpttgi:allow-MCPTT-emergency-call");

                            serializer.startTag("", "mcpttgi:allow-imminent-peril-call");
                            serializer.text("true");
                            serializer.endTag("", "mcpttgi:allow-imminent-peril-call");

                            serializer.startTag("", "mcpttgi:allow-MCPTT-emergency-alert");
                            serializer.text("true");
                            serializer.endTag("", "mcpttgi:allow-MCPTT-emergency-alert");
                        }
                        serializer.endTag("", "cp:actions");
                    }
                    serializer.endTag("", "cp:rule");
                }
                serializer.endTag("", "cp:ruleset");

                serializer.text("\r\n");
                serializer.startTag("", "oxe:supported-services");
                {
                    serializer.startTag("", "oxe:service");
                    {
                        // getGroupBasicInfo matches this enabler by the substring "mcptt", so a
                        // group built here reads back with MCPTT service.
                        serializer.attribute("", "enabler", "urn:urn-7:3gpp-service.ims.icsi.mcptt");
                        serializer.startTag("", "oxe:group-media");
                        {
                            serializer.startTag("", "mcpttgi:mcptt-speech");
                            serializer.endTag("", "mcpttgi:mcptt-speech");
                        }
                        serializer.endTag("", "oxe:group-media");
                    }
                    serializer.endTag("", "oxe:service");
                }
                serializer.endTag("", "oxe:supported-services");

                serializer.text("\r\n");
                serializer.startTag("", "mcpttgi:on-network-disabled");
                serializer.endTag("", "mcpttgi:on-network-disabled");

                serializer.text("\r\n");
                serializer.startTag("", "mcpttgi:on-network-group-priority");
                serializer.text("" + 5);
                serializer.endTag("", "mcpttgi:on-network-group-priority");
            }
            serializer.text("\r\n");
            serializer.endTag("", "list-service");

            serializer.text("\r\n");
            serializer.endTag("", "group");

            serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    /**
     * DELETE for the two leave/delete types and PUT for the four body-carrying dynamic types.
     * Every other type, such as groupinfo or groupinfoupdate, becomes GET.
     */
    private int getMethod() {
        if ("dynamicdeletegroup".equals(mType) || "dynamicquit".equals(mType)) {
            ECLog.i(TAG, "return method delete.");
            return Request.Method.DELETE;
        } else if ("dynamicbuild".equals(mType) || "dynamicadd".equals(mType)
                || "dynamicremovemember".equals(mType) || "dynamicname".equals(mType)) {
            ECLog.i(TAG, "return method put.");
            return Request.Method.PUT;
        } else {
            ECLog.i(TAG, "return method get.");
            return Request.Method.GET;
        }
    }

    /**
     * XPath constants for group fields. The *: name tests match an element in any namespace, so
     * replies parse whatever prefixes the server uses.
     */
    private static class EGroupSelector {
        private static final String ROOTPATH = "//*:group/*:list-service";

        private static final String GROUPID = ROOTPATH + "/@uri";

        private static final String SUPPORTEDSERVICES = ROOTPATH + "/*:supported-services";

        /**
         * Used on each supported-services fragment from SUPPORTEDSERVICES, not on the whole reply.
         */
        private static final String SERVICEENABLER = "//*:supported-services/@enabler";

        private static final String GROUPMEDIA = "//*:group-media/*";

        /**
         * The descendant step (//) reaches the flag nested inside cp:ruleset/cp:rule/cp:actions,
         * where WriteXmlString places it.
         */
        private static final String ALLOWEMERGENCYCALL = ROOTPATH + "//*:allow-MCPTT-emergency-call/text()";

        private static final String ALLOWGETTINGMEMBERLIST = ROOTPATH
                + "//*:on-network-allow-getting-member-list/text()";

        private static final String GROUPNAME = ROOTPATH + "/*:display-name/text()";

        private static final String GROUPTYPE = ROOTPATH + "/*:group-type/text()";

        private static final String GROUPPRIORITY = ROOTPATH + "/*:on-network-group-priority/text()";

        private static final String GROUPOWNER = ROOTPATH + "/*:group-creator/text()";

        private static final String GROUPDEPARTMENT = ROOTPATH + "/*:owner/text()";

        private static final String PROTECTMEDIA = ROOTPATH + "/*:protect-media/text()";

        private static final String PROTECTFLOORCONTROLSIGNALLING = ROOTPATH
                + "/*:protect-floor-control-signalling/text()";
    }

    private static class EGroupMemberSelector {
        /**
         * Selects each member entry as its own fragment; the relative-looking paths below are then
         * applied to one fragment at a time.
         */
        private static final String ROOTPATH = "//*:group/*:list-service/*:list/*:entry";

        private static final String MEMBERPRIORITY = "//*:entry/*:user-priority/text()";

        private static final String MEMBERNAME = "//*:entry/*:display-name/text()";

        private static final String MEMBERNUMBER = "//*:entry/@uri";
    }

}
