/*
 * Fetches group, cluster, member and attribute data from the group and group-member servers, and
 * uploads scanning-group choices and the current cluster and group. Each fetch builds an XML
 * request body with XmlSerializer and reads the group-server cookie from ContactServiceManager. It
 * then sends a POST through OtaConnectionUtils with an X-HTTP-Method-Override of GET. The reply
 * bytes are buffered and UDCReturnCodeParser runs first; the result parsers then run on fresh
 * copies of the same bytes. Incremental member fetches then sort parsed entries into lists of
 * groups needing full or repeated download. Upload and dynamic-group calls delegate to
 * UdcProtocolTemplate subclasses run with the stored Context.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.OtaConnectionUtils;
import lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate;
import lte.trunk.terminal.contacts.netUtils.client.Utils;
import lte.trunk.terminal.contacts.service.ContactServiceManager;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GroupInfoClient implements GroupInfoClientInterface {
    private static final String TAG = "GroupInfoClient";

    /**
     * Three constants share the literal "Request" and are used as the root element of different
     * request bodies. The two "UserDN" constants name the element carrying the user's DN. Changing
     * one of them alters only the body builder that uses it, not the others.
     */
    private static final String TAG_ROOT_REQUEST_GROUPLIST = "Request";

    private static final String TAG_REQUEST_GROUPLIST = "UserDN";

    private static final String TAG_GETAG_REQUEST_GROUPLIST = "GEtag";

    private static final String TAG_REQUEST_GROUPATTR = "Request";

    private static final String TAG_REQUEST_GROUPLIST_CAPACITY = "GroupCapacity";

    /**
     * Sent as the text of the GroupCapacity element by both group-list body builders. It is a
     * string because XmlSerializer.text takes text, not a number.
     */
    private static final String GROUP_CAPACITY = "512";

    private static final String TAG_REQUEST_GROUPCLUSTERLIST = "UserDN";

    private static final String TAG_REQUEST_GROUPCLUSTERATTR = "Request";

    /**
     * Held for the life of the client and passed to every OtaConnectionUtils connection and every
     * protocol execute call. It is never replaced after construction.
     */
    private Context mContext;

    public GroupInfoClient(Context context) {
        mContext = context;
    }

    /**
     * Full group download: posts the user DN to "groups" and fills the cluster, cluster-member,
     * group and GEtag lists from one buffered reply. Returns 0 on success, -1 on local or parse
     * failure, 500 when no cookie is held, 204 when no reply or reply body arrives, or the UDC
     * code the server sent.
     */
    @Override
    public int getGroupList(List<ClusterInfo> clusterList, List<ClusterMembersInfo> clusterMembersList,
            List<GroupBasicInfo> groupList, List<String> GEtagOut) {
        // Only groupList is null-checked and cleared. clusterList and clusterMembersList are
        // appended to with addAll, so callers should pass empty lists or old entries stay in front
        // of the new ones.
        if (groupList == null) {
            ECLog.e(TAG, "groupList is null!");
            return -1;
        }
        groupList.clear();

        // Start deal with request body building and validation
        byte[] requestBody = buildGroupListRequestBody();
        // The builder returns null when the user DN is empty or serialization throws. No network
        // call is made in that case.
        if (requestBody == null) {
            ECLog.e(TAG, "create group list request body failed");
            return -1;
        }
        // The request bytes are wrapped as a stream because sendHttpRequest takes the body as an
        // InputStream. The finally block closes it on every exit path after this line.
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
            // The missing-cookie check sits inside the try, so returning 500 here still runs the
            // finally block that closes the request stream.
            if (cookie == null) {
                ECLog.e(TAG, "group cookie is null, can't get group list, plz get cookie first");
                return 500;
            }
            // Header keys and values are parallel arrays: index i of headerKey pairs with index i
            // of headerValue. Arrays.copyOf grows each from 2 to 3 slots and pads with null, and
            // index 2 is filled right after. This gives cookie, X-HTTP-Method-Override: GET, and
            // Accept-Encoding: gzip.
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupList, request header Accept-Encoding = " + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            // The "groups" suffix is appended directly to the group server's base URL. No
            // separator is added here, so the base string must end where the path segment should
            // begin.
            httpurl = AppServerInfo.getInstance().getGroupServer().getHttpUrl() + "groups";

            // The connection and the send both name POST, so the XML body travels as a POST. The
            // override header in headerKey[1] asks the server to treat it as a GET.
            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            // A null respond object and a null body both map to 204, so callers cannot tell these
            // two transport failures apart by the return value.
            if (respond == null) {
                ECLog.e(TAG, "get group list respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group list inputstream failed");
                return 204;
            }
            byte[] httpResponse;
            // The whole reply is read into one byte array so that the return-code parser and each
            // result parser can read it from the start. An HTTP stream can be consumed only once.
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            // ret_code starts at -1 but is overwritten by the parser. It holds the UDC code found
            // in the reply body, not the HTTP status line.
            ret_code = udcReturnCodeParser.parse(respInputStream);

            // Only 0 and 200 (HttpURLConnection.HTTP_OK) go past this guard. Any other UDC value
            // is returned to the caller unchanged as the method result.
            if (ret_code != HttpURLConnection.HTTP_OK && ret_code != 0) {
                ECLog.e(TAG, "http return err in grouplist");
                return ret_code;
            }

            respInputStream.close();
            ECLog.i(TAG, "getGroupList http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            // A code of 0 falls through to parse the reply. A code of 200 skips all parsing,
            // leaves the output lists as they are, and resets GEtagOut to the single entry "0"
            // while still returning 0. For example, if the caller held GEtag "abc" and the server
            // answers 200, GEtagOut becomes ["0"].
            switch (ret_code) {
                case 0:
                    break;
                case 200:
                    GEtagOut.clear();
                    GEtagOut.add("0");
                    ECLog.i(TAG, "full download group api return code is 200(Ok), so set GEtag=0");
                    return 0;
                default:
                    return ret_code;
            }

            // Four parsers each read the same reply bytes through a new stream, in this order:
            // clusters, cluster members, groups, then the GEtag. Reusing one stream would leave
            // later parsers at end of input. An exception in a later parser leaves entries already
            // added by earlier ones in the lists.
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            ClusterInfoParser clusterInfoParser = new ClusterInfoParser();
            clusterList.addAll(clusterInfoParser.parse(respInputStream));
            respInputStream.close();

            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            ClusterMembersParser clusterMembersParser = new ClusterMembersParser();
            clusterMembersList.addAll(clusterMembersParser.parse(respInputStream));
            respInputStream.close();

            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            GroupListParser groupListParser = new GroupListParser();
            groupList.addAll(groupListParser.parse(respInputStream));
            respInputStream.close();

            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            // GEtagOut is cleared and given exactly one element, the parsed GEtag. A caller that
            // reads index 0 afterwards gets the new tag.
            GroupEtagParser groupEtagParser = new GroupEtagParser();
            GEtagOut.clear();
            GEtagOut.add(groupEtagParser.parse(respInputStream));
            respInputStream.close();

        } catch (IOException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (XmlPullParserException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (RuntimeException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Incremental group download: sends GEtagIn to "groupsincrement" and, on UDC code 0, fills
     * groupList and replaces GEtagOut with the new tag. Cluster data is not requested or parsed on
     * this path.
     */
    @Override
    public int getGroupListIncremental(List<GroupBasicInfo> groupList, String GEtagIn,
            List<String> GEtagOut) {
        if (groupList == null) {
            ECLog.e(TAG, "groupList is null!");
            return -1;
        }
        groupList.clear();

        // Start deal with request body building and validation
        byte[] requestBody = buildGroupListIncrementalRequestBody(GEtagIn);
        if (requestBody == null) {
            ECLog.e(TAG, "create group list request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
            if (cookie == null) {
                ECLog.e(TAG, "group cookie is null, can't get group list, plz get cookie first");
                return 500;
            }
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupListIncremental, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            // Same group server as the full download, but with the "groupsincrement" suffix.
            httpurl = AppServerInfo.getInstance().getGroupServer().getHttpUrl()
                    + "groupsincrement";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get group list respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group list inputstream failed");
                return 204;
            }

            byte[] httpResponse;
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if (ret_code != HttpURLConnection.HTTP_OK && ret_code != 0) {
                ECLog.e(TAG, "http return err in grouplist");
                return ret_code;
            }
            respInputStream.close();
            ECLog.i(TAG, "getGroupListIncremental http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            // Only code 0 parses the reply. A code of 200 returns 0 with groupList left empty
            // after the clear above and GEtagOut unchanged, unlike the full download, which resets
            // GEtagOut to "0".
            if (ret_code == 0) {
                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                GroupListParser groupListParser = new GroupListParser();
                groupList.addAll(groupListParser.parse(respInputStream));
                respInputStream.close();

                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                GroupEtagParser groupEtagParser = new GroupEtagParser();
                GEtagOut.clear();
                GEtagOut.add(groupEtagParser.parse(respInputStream));
                respInputStream.close();
            }

        } catch (IOException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (XmlPullParserException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (RuntimeException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Full member download for a list of group DNs from the "members" path of the group-member
     * server. groupMembersInfoList is cleared first and, on UDC code 0, receives every parsed
     * entry.
     */
    @Override
    public int getGroupMembersInfo(ArrayList<String> groupDN, List<GroupMembersInfo> groupMembersInfoList) {
        if ((groupDN == null) || (groupMembersInfoList == null)) {
            ECLog.e(TAG, "groupDN or groupMembersInfoList is null, plz check");
            return -1;
        }
        groupMembersInfoList.clear();

        // Here the cookie is checked before the body is built and outside the try. Returning 500
        // at this point needs no cleanup because no stream exists yet.
        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG, "group cookie is null, can't get group member, plz get cookie first");
            return 500;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupAttrorMemberRequestBody(groupDN);
        if (requestBody == null) {
            ECLog.e(TAG, "create group member request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupMembersInfo, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            // Member, attribute and cluster requests go to getGroupMemberServer, not
            // getGroupServer. The two servers can have different base URLs.
            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "members";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get group member respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group member inputstream failed");
                return 204;
            }

            byte[] httpResponse;
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if ((ret_code != HttpURLConnection.HTTP_OK) && (ret_code != 0)) {
                ECLog.e(TAG, "http return err in group member");
                return ret_code;
            }
            respInputStream.close();
            ECLog.i(TAG, "getGroupMembersInfo http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            // With a code of 200 the method still returns 0, but the output list stays empty
            // because only 0 triggers parsing.
            if (ret_code == 0) {
                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                GroupMemberListParser groupMemberListParser = new GroupMemberListParser();
                groupMembersInfoList.addAll(groupMemberListParser.parse(respInputStream));
                respInputStream.close();
            }

        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Same request and reply handling as the two-argument overload. It also reports, through
     * needReDownGroupDnList, which requested groups the reply marks for another download.
     * needReDownGroupDnList is appended to, not cleared.
     */
    @Override
    public int getGroupMembersInfo(ArrayList<String> groupDN, ArrayList<GroupMembersInfo> groupMembersInfoList,
            ArrayList<String> needReDownGroupDnList) {
        if ((groupDN == null) || (groupMembersInfoList == null)) {
            ECLog.e(TAG, "groupDN or groupMembersInfoList is null, plz check");
            return -1;
        }
        groupMembersInfoList.clear();

        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG, "group cookie is null, can't get group member, plz get cookie first");
            return 500;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupAttrorMemberRequestBody(groupDN);
        if (requestBody == null) {
            ECLog.e(TAG, "create group member request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupMembersInfo, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "members";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get group member respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group member inputstream failed");
                return 204;
            }

            byte[] httpResponse;
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if ((ret_code != HttpURLConnection.HTTP_OK) && (ret_code != 0)) {
                ECLog.e(TAG, "http return err in group member");
                return ret_code;
            }
            respInputStream.close();
            ECLog.i(TAG, "getGroupMembersInfo http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            if (ret_code == 0) {
                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                GroupMemberListParser groupMemberListParser = new GroupMemberListParser();
                // The parsed entries are first added to the output list and then scanned for
                // re-download markers. The scan therefore sees exactly the entries this reply
                // produced, because the list was cleared at the start.
                groupMembersInfoList.addAll(groupMemberListParser.parse(respInputStream));

                // get all group need re-download from groupMembersInfoList
                handleFullGroupMembersList(groupDN, groupMembersInfoList, needReDownGroupDnList);

                respInputStream.close();
            }

        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Incremental member download: sends each requested DN with its GMEtag to "membersincrement".
     * On code 0 it splits the parsed entries into groups needing a full download and groups
     * needing a re-download with their old tags. All three result lists are appended to, not
     * cleared.
     */
    @Override
    public int getGroupMembersInfoIncremental(ArrayList<String> groupDN, ArrayList<String> GMEtags,
            ArrayList<GroupMembersInfo> groupMembersInfoList, ArrayList<String> needFullDownGroupDnList,
            ArrayList<String> needReDownGroupDnList, ArrayList<String> needReDownGMEtagList) {
        // Only groupDN and groupMembersInfoList are checked. GMEtags must be non-null because the
        // body builder calls size() on it before the try block here, where nothing would catch the
        // resulting exception.
        if ((groupDN == null) || (groupMembersInfoList == null)) {
            ECLog.e(TAG, "groupDN or getGroupMembersInfoIncremental is null, plz check");
            return -1;
        }
        groupMembersInfoList.clear();

        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG,
                    "getGroupMembersInfoIncremental,group cookie is null, can't get group member, plz get cookie first");
            return 500;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupAttrorMemberIncrementRequestBody(groupDN, GMEtags);
        if (requestBody == null) {
            ECLog.e(TAG, "getGroupMembersInfoIncremental,create group member request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupMembersInfoIncremental, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            // The suffix "membersincrement" selects the incremental member path on the
            // group-member server.
            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "membersincrement";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "getGroupMembersInfoIncremental,get group member respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "getGroupMembersInfoIncremental,get group member inputstream failed");
                return 204;
            }

            byte[] httpResponse;
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if ((ret_code != HttpURLConnection.HTTP_OK) && (ret_code != 0)) {
                ECLog.e(TAG, "getGroupMembersInfoIncremental,http return err in group member");
                return ret_code;
            }
            respInputStream.close();
            ECLog.i(TAG, "getGroupMembersInfoIncremental http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            // Parsing and sorting run only for code 0. With 200 the method returns 0 and leaves
            // every output list untouched apart from the cleared groupMembersInfoList.
            if (ret_code == 0) {
                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                GroupMemberListParser groupMemberListParser = new GroupMemberListParser();
                groupMembersInfoList.addAll(groupMemberListParser.parse(respInputStream));

                // get all group need re-download from groupMembersInfoList
                handleIncrementalGroupMembersList(groupDN, GMEtags, groupMembersInfoList,
                        needFullDownGroupDnList, needReDownGroupDnList, needReDownGMEtagList);
                respInputStream.close();
            }

        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Appends to needReDownGroupDnList each DN whose entry carries a non-null NeededDL value and
     * that also appears in the requested groupDN list. A null result list makes the method do
     * nothing.
     */
    private void handleFullGroupMembersList(ArrayList<String> groupDN,
            ArrayList<GroupMembersInfo> groupMembersInfoList, ArrayList<String> needReDownGroupDnList) {
        if (needReDownGroupDnList == null) {
            return;
        }
        if (groupMembersInfoList != null) {
            for (GroupMembersInfo grpMembersInfo : groupMembersInfoList) {
                String dn = grpMembersInfo.getGroupDN();
                // Entries with an empty DN are skipped. A DN returned twice in the reply is added
                // twice, because nothing here removes duplicates. For example, requested [A, B]
                // and reply entries A(NeededDL set), C(NeededDL set) and B(NeededDL null) yield
                // [A]. C was not requested and B has no marker.
                if (!TextUtils.isEmpty(dn) && grpMembersInfo.getNeededDL() != null) {
                    int dnIndex = groupDN.indexOf(dn);
                    if (dnIndex >= 0) {
                        needReDownGroupDnList.add(dn);
                    }
                }
            }
        }
    }

    /**
     * Sorts parsed incremental entries. A non-null FullDLFlag sends the DN to
     * needFullDownGroupDnList. Otherwise a non-null NeededDL on a requested DN sends it to
     * needReDownGroupDnList, and its old GMEtag to needReDownGMEtagList. If any of the three
     * result lists is null, nothing is recorded.
     */
    private void handleIncrementalGroupMembersList(ArrayList<String> groupDN, ArrayList<String> GMEtags,
            ArrayList<GroupMembersInfo> groupMembersInfoList,
            ArrayList<String> needFullDownGroupDnList, ArrayList<String> needReDownGroupDnList,
            ArrayList<String> needReDownGMEtagList) {
        if ((needFullDownGroupDnList == null) || (needReDownGroupDnList == null)
                || (needReDownGMEtagList == null)) {
            return;
        }
        if (groupMembersInfoList != null) {
            for (GroupMembersInfo grpMembersInfo : groupMembersInfoList) {
                String dn = grpMembersInfo.getGroupDN();
                // The full-download branch takes precedence over NeededDL and does not check that
                // the DN was requested. A DN the server adds on its own is still recorded here.
                if (!TextUtils.isEmpty(dn) && grpMembersInfo.getFullDLFlag() != null) {
                    needFullDownGroupDnList.add(dn);
                } else if (!TextUtils.isEmpty(dn) && grpMembersInfo.getNeededDL() != null) {
                    int dnIndex = groupDN.indexOf(dn);
                    if (dnIndex >= 0) {
                        // GMEtags is indexed by the DN's position in groupDN, so the two lists
                        // must be parallel. For example, groupDN [A, B], GMEtags [t1, t2] and B
                        // marked NeededDL add B and t2. If GMEtags is empty, the DN is added
                        // without a tag and the two result lists differ in length. If GMEtags is
                        // shorter than the index, get throws and the caller's catch returns -1.
                        if ((GMEtags != null) && (GMEtags.size() > 0)) {
                            String gmEtag = GMEtags.get(dnIndex);
                            needReDownGMEtagList.add(gmEtag);
                        }
                        needReDownGroupDnList.add(dn);
                    }
                }
            }
        }
    }

    /**
     * Single-group member fetch that copies the first parsed entry's DN, operation id and member
     * list into the caller's object. Unlike the list overloads, it returns -1 for a missing cookie
     * and for a missing reply, and it reads the reply stream directly rather than buffering it.
     */
    @Override
    public int getGroupMembersInfo(String groupid, GroupMembersInfo groupMembersInfo) {
        if (groupMembersInfo == null) {
            ECLog.e(TAG, "group member info is null, plz check");
            return -1;
        }
        ArrayList<String> groupDN = new ArrayList<String>();
        groupDN.add(groupid);

        // This overload returns -1 for a missing cookie where the list overloads return 500.
        // Callers cannot use 500 to detect the cookie case here.
        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG, "group cookie is null, can't get group member, plz get cookie first");
            return -1;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupAttrorMemberRequestBody(groupDN);
        if (requestBody == null) {
            ECLog.e(TAG, "create group member request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupMembersInfo, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "members";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get group member respond failed");
                return -1;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group member inputstream failed");
                return -1;
            }

            // The raw reply stream is used without copying to bytes. The member parser below
            // therefore continues from wherever the return-code parser stopped reading, not from
            // the start of the reply.
            respInputStream = respond.getBody();
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            // Only 0 counts as success here. A reply code of 200, accepted by the list overloads,
            // is returned to the caller as the result.
            if (ret_code != 0) {
                ECLog.e(TAG, "http return err in group member");
                return ret_code;
            }

            GroupMemberListParser groupMemberListParser = new GroupMemberListParser();
            List<GroupMembersInfo> infoList = groupMemberListParser.parse(respInputStream);
            // An empty parse result makes get(0) throw, and the catch turns that into -1. Entries
            // past the first are ignored, and the caller's object is only partly updated if a
            // setter throws midway.
            GroupMembersInfo MemberList = infoList.get(0);
            groupMembersInfo.setGroupDN(MemberList.getGroupDN());
            groupMembersInfo.setGroupMemberOPId(MemberList.getGroupMemberOPId());
            groupMembersInfo.setMemberInfoList(MemberList.getMemberInfoList());

        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Fetches attribute records for a list of group DNs from the "attributes" path of the
     * group-member server. groupDetailList is cleared first and filled by GroupAttrListParser only
     * when the UDC code is 0.
     */
    @Override
    public int getGroupDetailInfo(ArrayList<String> groupDN, List<GroupDetailInfo> groupDetailList) {
        if ((groupDN == null) || (groupDetailList == null)) {
            ECLog.e(TAG, "groupDN or groupDetailList is null, plz check");
            return -1;
        }
        groupDetailList.clear();

        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG, "group cookie is null, can't get group detail info, plz get cookie first");
            return 500;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupAttrorMemberRequestBody(groupDN);
        if (requestBody == null) {
            ECLog.e(TAG, "create group detail request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupDetailInfo, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            // Attributes share the group-member server with member lists; only the path suffix
            // differs.
            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "attributes";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get group detail respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group detail inputstream failed");
                return 204;
            }

            byte[] httpResponse;
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if ((ret_code != HttpURLConnection.HTTP_OK) && (ret_code != 0)) {
                ECLog.e(TAG, "http return err in group member");
                return ret_code;
            }
            respInputStream.close();
            ECLog.i(TAG, "getGroupDetailInfo http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            // A code of 200 returns 0 with groupDetailList left empty, matching the behaviour of
            // the member list fetches.
            if (ret_code == 0) {
                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                GroupAttrListParser groupAttrListParser = new GroupAttrListParser();
                groupDetailList.addAll(groupAttrListParser.parse(respInputStream));
                respInputStream.close();
            }

        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Single-group attribute fetch that copies DN, name and attribute operation id from the first
     * parsed record into groupDetail. Like the single-group member fetch, it maps a missing cookie
     * or missing reply to -1 and treats only code 0 as success.
     */
    @Override
    public int getGroupDetailInfo(String groupid, GroupDetailInfo groupDetail) {
        if (groupDetail == null) {
            ECLog.e(TAG, "group detail info is null, plz check");
            return -1;
        }
        ArrayList<String> groupDN = new ArrayList<String>();
        groupDN.add(groupid);

        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG, "group cookie is null, can't get group attribute, plz get cookie first");
            return -1;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupAttrorMemberRequestBody(groupDN);
        if (requestBody == null) {
            ECLog.e(TAG, "create group attribute request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        try {
            // Construct request header
            int headerLength = 2;
            String[] headerKey = new String[headerLength];
            headerKey[0] = "cookie";
            headerKey[1] = "X-HTTP-Method-Override";
            String[] headerValue = new String[headerLength];
            headerValue[0] = cookie;
            headerValue[1] = "GET";

            headerLength = 3;
            headerKey = Arrays.copyOf(headerKey, headerLength);
            headerKey[2] = "Accept-Encoding";
            headerValue = Arrays.copyOf(headerValue, headerLength);
            headerValue[2] = "gzip";
            ECLog.i(TAG, "getGroupDetailInfo, request header Accept-Encoding = "
                    + IoUtils.getConfusedText(headerValue[2]));

            // Build http url
            String httpurl = "";

            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "attributes";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get group attribute respond failed");
                return -1;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get group member inputstream failed");
                return -1;
            }

            // As in the single-group member fetch, the attribute parser reads on from the same
            // stream after the return-code parser, with no buffered copy.
            respInputStream = respond.getBody();
            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if (ret_code != 0) {
                ECLog.e(TAG, "http return err in group member");
                return ret_code;
            }

            GroupAttrListParser groupAttrListParser = new GroupAttrListParser();
            List<GroupDetailInfo> infoList = groupAttrListParser.parse(respInputStream);
            // Only the first record is used; an empty list throws here and becomes -1 through the
            // catch below.
            GroupDetailInfo detailInfo = infoList.get(0);
            groupDetail.setGroupDN(detailInfo.getGroupDN());
            groupDetail.setGroupName(detailInfo.getGroupName());
            groupDetail.setGroupAttrOPId(detailInfo.getGroupAttrOPId());

        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Fetches cluster and cluster-member data for the given cluster DNs from the "groupCluster"
     * path. On code 0 it appends the results to the two output lists without clearing them.
     * updateClusterDnList must be non-null because the body builder calls size() on it and catches
     * only IOException.
     */
    @Override
    public int getUpdateGroupClusterList(List<String> updateClusterDnList, List<ClusterInfo> updateClusterList,
            List<ClusterMembersInfo> updateClusterMembersList) {
        String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
        if (cookie == null) {
            ECLog.e(TAG, "groupcluster cookie is null, can't get groupcluster member, plz get cookie first");
            return 500;
        }
        // Start deal with request body building and validation
        byte[] requestBody = buildGroupClusterRequestBody(updateClusterDnList);
        if (requestBody == null) {
            ECLog.e(TAG, "create groupcluster member request body failed");
            return -1;
        }
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(requestBody));

        InputStream respInputStream = null;
        // Only the cookie and method-override headers are sent here, with no Accept-Encoding
        // entry, unlike the other fetches in this class.
        try {
            // Construct request header
            String[] headerKey = { "cookie", "X-HTTP-Method-Override" };
            String[] headerValue = { cookie, "GET" };

            // Build http url
            String httpurl = "";

            // The cluster path is on the group-member server even though the full group download,
            // which also returns clusters, uses the group server.
            httpurl = AppServerInfo.getInstance().getGroupMemberServer().getHttpUrl()
                    + "groupCluster";

            OtaConnectionUtils conn = new OtaConnectionUtils(httpurl, "POST", mContext);

            OtaConnectionUtils.HttpRespond respond = conn.sendHttpRequest(inputStream, headerKey, headerValue, "POST");
            if (respond == null) {
                ECLog.e(TAG, "get groupcluster member respond failed");
                return 204;
            }
            if (respond.getBody() == null) {
                ECLog.e(TAG, "get groupcluster member inputstream failed");
                return 204;
            }
            byte[] httpResponse;
            httpResponse = Utils.getHttpResponse(new BufferedInputStream(respond.getBody()));
            respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));

            int ret_code = -1;
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret_code = udcReturnCodeParser.parse(respInputStream);

            if (ret_code != HttpURLConnection.HTTP_OK && ret_code != 0) {
                ECLog.e(TAG, "http return err in groupcluster member");
                return ret_code;
            }
            respInputStream.close();
            ECLog.i(TAG, "getUpdateGroupClusterList http return code is: " + ret_code
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                    + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                    + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                    + "Data verification error(202)/Resource allocation failed(203)/"
                    + "Specifications are not supported(204)/Groups need full download(205)/"
                    + "Members need full download(206)/Member download is not supported(207)/"
                    + "Others]");

            // Clusters and cluster members are parsed from separate fresh streams over the same
            // bytes, in that order. A failure in the second parser leaves the first list already
            // extended.
            if (ret_code == 0) {
                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                ClusterInfoParser clusterInfoParser = new ClusterInfoParser();
                updateClusterList.addAll(clusterInfoParser.parse(respInputStream));
                respInputStream.close();

                respInputStream = new BufferedInputStream(new ByteArrayInputStream(httpResponse));
                ClusterMembersParser clusterMembersParser = new ClusterMembersParser();
                updateClusterMembersList.addAll(clusterMembersParser.parse(respInputStream));
                respInputStream.close();
            }
        } catch (IOException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (RuntimeException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (XmlPullParserException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            IoUtils.closeStream(respInputStream);
            IoUtils.closeStream(inputStream);
        }

        return 0;
    }

    /**
     * Runs a one-off upload protocol with the stored context and returns its UDC return code. The
     * value returned by execute is not consulted here, unlike the dynamic-group methods further
     * down.
     */
    @Override
    public int uploadScanGroupList(ArrayList<String> scanGroupList) {
        ScanGroupUploadProtocol uploadProtocol = new ScanGroupUploadProtocol(scanGroupList);
        uploadProtocol.execute(mContext);
        return uploadProtocol.getUdcReturnCode();
    }

    /**
     * Supplies the URL, method, headers and XML body for a PUT of the scanning-group list. The
     * request sequencing and the UDC return code come from UdcProtocolTemplate.
     */
    private class ScanGroupUploadProtocol extends UdcProtocolTemplate {
        private final String XML_DOCUMENT_TAG = "ScaningGroupInfo";
        private final String USER_DN = "UserDN";
        private final String SCANING_GROUP = "scaninggroup";
        private final String GROUP_DN = "GroupDN";
        /**
         * Set once by the constructor and read only when the body is built. A null list is not
         * checked before the loop that iterates it.
         */
        private ArrayList<String> mScanGroupList = null;

        public ScanGroupUploadProtocol(ArrayList<String> scanGroupList) {
            mScanGroupList = scanGroupList;
        }

        /**
         * Returns null when the group server has no base URL, so the template receives null
         * instead of a string that begins with "null".
         */
        @Override
        public String getHttpUrl() {
            String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
            if (serverUrl == null) {
                ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
                return null;
            }
            return serverUrl + "scaninggroup";
        }

        @Override
        public String getHttpMethod() {
            return "PUT";
        }

        /**
         * Keys and values are parallel arrays of the same length: cookie goes with the
         * group-server cookie and Content-Type with the XML charset value.
         */
        @Override
        public String[] getHeaderKeys() {
            String[] keys = { "cookie", "Content-Type" };
            return keys;
        }

        /**
         * The cookie is read at request time, not at construction. A cookie refreshed between
         * creating and executing the protocol is still picked up.
         */
        @Override
        public String[] getHeaderValues() {
            String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
            String[] values = { cookie, "xml;charset=UTF-8" };
            return values;
        }

        /**
         * Produces ScaningGroupInfo containing UserDN and a scaninggroup element holding one
         * GroupDN child per list entry. An empty list yields an empty scaninggroup element.
         * Returns null on IOException or empty user DN.
         */
        @Override
        public byte[] buildRequestBody() {
            XmlSerializer serializer = Xml.newSerializer();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                serializer.setOutput(stream, "utf-8");
                serializer.startDocument("utf-8", true);
                serializer.startTag("", XML_DOCUMENT_TAG);

                String userDN = CommonUnit.getInstance().getUserDN();
                // The user DN is checked after the root tag has already been written; the
                // half-written stream is discarded by returning null.
                if (TextUtils.isEmpty(userDN)) {
                    ECLog.e(TAG, "buildRequestBody fail, userDN is null.");
                    return null;
                }
                serializer.startTag("", USER_DN);
                serializer.text(userDN);
                serializer.endTag("", USER_DN);

                serializer.startTag("", SCANING_GROUP);
                for (String groupDn : mScanGroupList) {
                    serializer.startTag("", GROUP_DN);
                    serializer.text(groupDn);
                    serializer.endTag("", GROUP_DN);
                }
                serializer.endTag("", SCANING_GROUP);
                serializer.endTag("", XML_DOCUMENT_TAG);
                serializer.endDocument();

                return stream.toByteArray();
            } catch (IOException ioe) {
                ECLog.e(TAG, "IOException:  " + Arrays.toString(ioe.getStackTrace()));
            } finally {
                IoUtils.closeStream(stream);
            }
            return null;
        }

        /**
         * Returns 0 without reading anything, so this protocol contributes no parsing of its own
         * beyond whatever the template does.
         */
        @Override
        public int parser() throws IOException, XmlPullParserException {
            return 0;
        }

    }

    /**
     * Same upload as the one-argument version, but the body also carries the UE scanning switch
     * value alongside the group list.
     */
    @Override
    public int uploadScanGroupList(ArrayList<String> scaninggroup, String scanGrpSwt) {
        ScanGroupUploadProtocolForScanSwitch uploadProtocolForScanSwitch =
                new ScanGroupUploadProtocolForScanSwitch(scaninggroup, scanGrpSwt);
        uploadProtocolForScanSwitch.execute(mContext);
        return uploadProtocolForScanSwitch.getUdcReturnCode();
    }

    /**
     * Differs from ScanGroupUploadProtocol only by the extra UEScanningSwitch element written
     * after the group list; URL, method and headers are the same.
     */
    private class ScanGroupUploadProtocolForScanSwitch extends UdcProtocolTemplate {
        private final String XML_DOCUMENT_TAG = "ScaningGroupInfo";
        private final String USER_DN = "UserDN";
        private final String SCANING_GROUP = "scaninggroup";
        private final String GROUP_DN = "GroupDN";
        private final String UE_SCANING_SWITCH = "UEScanningSwitch";
        private ArrayList<String> mScanGroupList = null;
        /**
         * Written as element text exactly as given, with no check for null or empty before
         * serialization.
         */
        private String mScanGroupSwitch = null;

        public ScanGroupUploadProtocolForScanSwitch(ArrayList<String> scanGroupList,
                String scanGroupSwitch) {
            mScanGroupList = scanGroupList;
            mScanGroupSwitch = scanGroupSwitch;
        }

        @Override
        public String getHttpUrl() {
            String serverUrl = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
            if (serverUrl == null) {
                ECLog.e(TAG, "getServerUrl failed, serverUrl is null.");
                return null;
            }
            return serverUrl + "scaninggroup";
        }

        @Override
        public String getHttpMethod() {
            return "PUT";
        }

        @Override
        public String[] getHeaderKeys() {
            String[] keys = { "cookie", "Content-Type" };
            return keys;
        }

        @Override
        public String[] getHeaderValues() {
            String cookie = ContactServiceManager.getDefaultManager().getGroupServerCookie();
            String[] values = { cookie, "xml;charset=UTF-8" };
            return values;
        }

        @Override
        public byte[] buildRequestBody() {
            XmlSerializer serializer = Xml.newSerializer();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                serializer.setOutput(stream, "utf-8");
                serializer.startDocument("utf-8", true);
                serializer.startTag("", XML_DOCUMENT_TAG);

                String userDN = CommonUnit.getInstance().getUserDN();
                if (TextUtils.isEmpty(userDN)) {
                    ECLog.e(TAG, "buildRequestBody fail, userDN is null.");
                    return null;
                }
                serializer.startTag("", USER_DN);
                serializer.text(userDN);
                serializer.endTag("", USER_DN);

                // The group loop is identical to the one-argument protocol, so both PUT bodies
                // list groups in the same order as the caller's list.
                serializer.startTag("", SCANING_GROUP);
                for (String groupDn : mScanGroupList) {
                    serializer.startTag("", GROUP_DN);
                    serializer.text(groupDn);
                    serializer.endTag("", GROUP_DN);
                }
                serializer.endTag("", SCANING_GROUP);

                // scanning switch saved together with the group list on the server
                serializer.startTag("", UE_SCANING_SWITCH);
                serializer.text(mScanGroupSwitch);
                serializer.endTag("", UE_SCANING_SWITCH);

                serializer.endTag("", XML_DOCUMENT_TAG);
                serializer.endDocument();

                return stream.toByteArray();
            } catch (IOException ioe) {
                ECLog.e(TAG, "IOException:  " + Arrays.toString(ioe.getStackTrace()));
            } finally {
                IoUtils.closeStream(stream);
            }
            return null;
        }

        @Override
        public int parser() throws IOException, XmlPullParserException {
            return 0;
        }

    }

    /**
     * The caller builds and configures the download protocol. This method only runs it with the
     * stored context and returns its UDC code, so parsed results must be read from that protocol
     * object afterwards.
     */
    @Override
    public int getScanGroupList(ScanGroupDownloadProtocol downloadProtocol) {
        downloadProtocol.execute(mContext);
        return downloadProtocol.getUdcReturnCode();
    }

    /**
     * Returns the same text "error" for every code.
     */
    @Override
    public String getErrStrByErrCode(int errCode) {
        return "error";
    }

    /**
     * Builds the body for the full group download. Its layout depends on Utils.isUseNewInterface.
     * Returns null if the user DN is empty or serialization throws.
     */
    public byte[] buildGroupListRequestBody() {
        XmlSerializer serializer;
        serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        ECLog.i(TAG, "enter build group list request body");
        boolean isUseNewInterface = Utils.isUseNewInterface();
        ECLog.i(TAG, "buildGroupListRequestBody: isUseNewInterface = " + isUseNewInterface);
        // Old layout: the document's only element is UserDN holding the user's DN, with no Request
        // wrapper and no capacity element.
        if (!isUseNewInterface) {
            try {
                serializer.setOutput(stream, "utf-8");

                serializer.startDocument("utf-8", true);
                serializer.text("\r\n");

                // The UserDN tag is opened before the DN is fetched and checked. An empty DN
                // aborts with null, discarding the partial output rather than sending an unclosed
                // element.
                serializer.startTag("", TAG_REQUEST_GROUPLIST);
                String userDn = CommonUnit.getInstance().getUserDN();
                if (TextUtils.isEmpty(userDn)) {
                    ECLog.e(TAG, "buildGroupListRequestBody: get UserDn is null, return");
                    return null;
                }
                serializer.text(userDn);
                serializer.endTag("", TAG_REQUEST_GROUPLIST);

                serializer.endDocument();
                return stream.toByteArray();
            } catch (IOException ioe) {
                ECLog.e(TAG, "Error  " + Arrays.toString(ioe.getStackTrace()));
                return null;
            }
        } else {
            // New layout: Request wraps UserDN and GroupCapacity. The "\r\n" and "\t" texts only
            // indent the XML and carry no data.
            try {
                serializer.setOutput(stream, "utf-8");

                serializer.startDocument("utf-8", true);
                serializer.text("\r\n");

                serializer.startTag("", TAG_ROOT_REQUEST_GROUPLIST);
                serializer.text("\r\n");
                serializer.text("\t");

                serializer.startTag("", TAG_REQUEST_GROUPLIST);
                String userDn = CommonUnit.getInstance().getUserDN();
                if (TextUtils.isEmpty(userDn)) {
                    ECLog.e(TAG, "buildGroupListRequestBody: get UserDn is null, return");
                    return null;
                }
                serializer.text(userDn);
                serializer.endTag("", TAG_REQUEST_GROUPLIST);
                serializer.text("\r\n");
                serializer.text("\t");

                // Add GroupCapacity tag for Support 512 group list capacity
                serializer.startTag("", TAG_REQUEST_GROUPLIST_CAPACITY);
                serializer.text(GROUP_CAPACITY);
                serializer.endTag("", TAG_REQUEST_GROUPLIST_CAPACITY);
                serializer.text("\r\n");

                serializer.endTag("", TAG_ROOT_REQUEST_GROUPLIST);

                serializer.endDocument();
                return stream.toByteArray();
            } catch (IOException ioe) {
                ECLog.e(TAG, "Error  " + Arrays.toString(ioe.getStackTrace()));
                return null;
            }
        }
    }

    /**
     * Builds Request containing GroupDNList with one GroupDN per input entry, for member and
     * attribute queries. For example, [A, B] yields two GroupDN children, each preceded by two
     * tabs and followed by CRLF. A null list returns null; an empty list returns a body with an
     * empty GroupDNList.
     */
    public byte[] buildGroupAttrorMemberRequestBody(ArrayList<String> groupDN) {
        if (groupDN == null) {
            return null;
        }
        XmlSerializer serializer;
        serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        ECLog.i(TAG, "enter build group member or attribute request body");

        try {
            serializer.setOutput(stream, "utf-8");

            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");

            serializer.startTag("", TAG_REQUEST_GROUPATTR);
            serializer.text("\r\n");
            serializer.text("\t");

            serializer.startTag("", "GroupDNList");
            serializer.text("\r\n");

            // Entries are written in list order. The serializer escapes XML special characters in
            // each DN, and a null entry is passed straight to text().
            for (int i = 0; i < groupDN.size(); i++) {
                for (int j = 0; j < 2; j++)
                    serializer.text("\t");
                serializer.startTag("", "GroupDN");
                serializer.text(groupDN.get(i));
                serializer.endTag("", "GroupDN");
                serializer.text("\r\n");
            }
            serializer.text("\t");
            serializer.endTag("", "GroupDNList");
            serializer.text("\r\n");

            serializer.endTag("", TAG_REQUEST_GROUPATTR);

            serializer.endDocument();
            return stream.toByteArray();
        } catch (IOException ioe) {
            ECLog.e(TAG, "Error  " + Arrays.toString(ioe.getStackTrace()));
            return null;
        }
    }

    /**
     * Builds the incremental group-list body: Request with UserDN, GEtag and GroupCapacity. Unlike
     * the full builder it has one layout only. Returns null for an empty user DN or on
     * IOException.
     */
    public byte[] buildGroupListIncrementalRequestBody(String GEtag) {
        XmlSerializer serializer;
        serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        ECLog.i(TAG, "enter build group list request body");
        // The flag is only logged here; it does not change the layout, which is always the Request
        // form.
        boolean isUseNewInterface = Utils.isUseNewInterface();
        ECLog.i(TAG, "buildGroupListIncrementalRequestBody: isUseNewInterface = " + isUseNewInterface);

        try {
            serializer.setOutput(stream, "utf-8");

            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");

            serializer.startTag("", TAG_ROOT_REQUEST_GROUPLIST);
            serializer.text("\r\n");
            serializer.text("\t");

            serializer.startTag("", TAG_REQUEST_GROUPLIST);
            String userDn = CommonUnit.getInstance().getUserDN();
            if (TextUtils.isEmpty(userDn)) {
                ECLog.e(TAG, "buildGroupListIncrementalRequestBody: get UserDn is null, return");
                return null;
            }
            serializer.text(userDn);
            serializer.endTag("", TAG_REQUEST_GROUPLIST);
            serializer.text("\r\n");
            serializer.text("\t");

            // for incremental scenario, add GEtag in Request message for refresh groups
            serializer.startTag("", TAG_GETAG_REQUEST_GROUPLIST);
            // A null or empty GEtag becomes empty element text, so the request still carries a
            // GEtag element. For example, GEtag null gives an empty GEtag element between UserDN
            // and GroupCapacity.
            serializer.text(TextUtils.isEmpty(GEtag) ? "" : GEtag);
            serializer.endTag("", TAG_GETAG_REQUEST_GROUPLIST);
            serializer.text("\r\n");
            serializer.text("\t");

            // Add GroupCapacity tag for Support 512 group list capacity
            serializer.startTag("", TAG_REQUEST_GROUPLIST_CAPACITY);
            serializer.text(GROUP_CAPACITY);
            serializer.endTag("", TAG_REQUEST_GROUPLIST_CAPACITY);
            serializer.text("\r\n");

            serializer.endTag("", TAG_ROOT_REQUEST_GROUPLIST);

            serializer.endDocument();
            return stream.toByteArray();
        } catch (IOException ioe) {
            ECLog.e(TAG, "Error  " + Arrays.toString(ioe.getStackTrace()));
            return null;
        }
    }

    /**
     * Builds the incremental member body. All DNs go comma-joined into one GroupDN element and all
     * tags comma-joined into one GMEtag element, matched by position. For example, DNs [A, B] and
     * tags ["x", ""] give GroupDN "A,B" and GMEtag "x,0". A null groupDN returns null.
     */
    public byte[] buildGroupAttrorMemberIncrementRequestBody(ArrayList<String> groupDN,
            ArrayList<String> gmeTags) {
        if (groupDN == null) {
            return null;
        }
        XmlSerializer serializer;
        serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        ECLog.i(TAG, "enter build group member or attribute request body");

        try {
            serializer.setOutput(stream, "utf-8");

            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");

            serializer.startTag("", TAG_REQUEST_GROUPATTR);
            serializer.text("\r\n");
            serializer.text("\t");

            serializer.startTag("", "GroupList");
            serializer.text("\r\n");

            // The first DN is written bare and each later one with a leading comma, so one DN
            // gives no comma at all. An empty list gives an empty GroupDN element.
            String groupDnWithComma = null;
            serializer.startTag("", "GroupDN");
            for (int i = 0; i < groupDN.size(); i++) {
                if (i == 0) {
                    serializer.text(groupDN.get(i));
                } else {
                    groupDnWithComma = "," + groupDN.get(i);
                    serializer.text(groupDnWithComma);
                }
            }
            serializer.endTag("", "GroupDN");
            serializer.text("\r\n");

            String gmeTagWithComma = null;
            serializer.startTag("", "GMEtag");
            // Empty or null tags are sent as "0" so that each position keeps a value and the
            // comma-separated fields stay aligned with the DNs. The two list lengths are not
            // compared, so the caller must keep them equal.
            for (int i = 0; i < gmeTags.size(); i++) {
                String gmeTag = gmeTags.get(i);
                if (TextUtils.isEmpty(gmeTag)) {
                    gmeTag = "0";
                }
                if (i == 0) {
                    serializer.text(gmeTag);
                } else {
                    gmeTagWithComma = "," + gmeTag;
                    serializer.text(gmeTagWithComma);
                }
            }
            serializer.endTag("", "GMEtag");
            serializer.text("\r\n");
            serializer.text("\t");

            serializer.endTag("", "GroupList");
            serializer.text("\r\n");

            serializer.endTag("", TAG_REQUEST_GROUPATTR);

            serializer.endDocument();
            return stream.toByteArray();
        } catch (IOException ioe) {
            ECLog.e(TAG, "Error  " + Arrays.toString(ioe.getStackTrace()));
            return null;
        }
    }

    /**
     * Builds Request with UserDN and a clusterDnList holding one clusterDn per input entry, in
     * list order. Returns null for an empty user DN or on IOException; a null list throws from
     * size() instead.
     */
    public byte[] buildGroupClusterRequestBody(List<String> updateClusterDn) {
        XmlSerializer serializer;
        serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        ECLog.i(TAG, "enter build group cluster or request body");

        try {
            serializer.setOutput(stream, "utf-8");

            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");

            serializer.startTag("", TAG_REQUEST_GROUPCLUSTERATTR);
            serializer.text("\r\n");
            serializer.text("\t");

            serializer.startTag("", TAG_REQUEST_GROUPCLUSTERLIST);
            String userDn = CommonUnit.getInstance().getUserDN();
            if (TextUtils.isEmpty(userDn)) {
                ECLog.e(TAG, "buildGroupClusterRequestBody: get UserDn is null, return");
                return null;
            }
            serializer.text(userDn);
            serializer.endTag("", TAG_REQUEST_GROUPCLUSTERLIST);
            serializer.text("\r\n");
            serializer.text("\t");

            serializer.startTag("", "clusterDnList");
            serializer.text("\r\n");

            // The inner loop writes two tabs of indentation before each clusterDn. An empty input
            // list yields an empty clusterDnList element.
            for (int i = 0; i < updateClusterDn.size(); i++) {
                for (int j = 0; j < 2; j++) {
                    serializer.text("\t");
                }
                serializer.startTag("", "clusterDn");
                serializer.text(updateClusterDn.get(i));
                serializer.endTag("", "clusterDn");
                serializer.text("\r\n");
            }
            serializer.text("\t");
            serializer.endTag("", "clusterDnList");
            serializer.text("\r\n");

            serializer.endTag("", TAG_REQUEST_GROUPCLUSTERATTR);

            serializer.endDocument();
            return stream.toByteArray();
        } catch (IOException ioe) {
            ECLog.e(TAG, "Error  " + Arrays.toString(ioe.getStackTrace()));
            return null;
        }
    }

    /**
     * Runs the caller's build protocol with the stored context. When execute returns 0 the result
     * becomes the UDC return code; any other execute value is returned as is. For example, execute
     * 0 with UDC code 5 returns 5, while execute 502 returns 502.
     */
    @Override
    public int getDynamicGroupBuild(DynamicGroupBuildProtocol dynamicGroupBuildProtocol) {
        int ret = dynamicGroupBuildProtocol.execute(mContext);
        ECLog.i(TAG, "getDynamicGroupBuild, ret is " + ret
                + "[OK(200)/Request body error(501)/Null or empty url(502)/Parse udc return code failed(503)/"
                + "Get udc respond failed(504)/Others HTTP status]");
        ECLog.i(TAG, "getDynamicGroupBuild, return code is "
                + dynamicGroupBuildProtocol.getUdcReturnCode()
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                + "Data verification error(202)/Resource allocation failed(203)/"
                + "Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/"
                + "Others]");
        // This replacement is what lets one int carry either a local execute failure or the
        // server's UDC code. A UDC success of 0 after an execute result of 0 gives 0.
        if (ret == 0) {
            ret = dynamicGroupBuildProtocol.getUdcReturnCode();
        }

        return ret;
    }

    /**
     * Same pattern as getDynamicGroupBuild for the modify protocol: execute first, then substitute
     * the UDC code only when execute returned 0.
     */
    @Override
    public int getDynamicGroupModify(DynamicGroupModifyProtocol dynamicGroupModifyProtocol) {
        int ret = dynamicGroupModifyProtocol.execute(mContext);
        ECLog.i(TAG, "getDynamicGroupModify, ret is " + ret
                + "[OK(200)/Request body error(501)/Null or empty url(502)/Parse udc return code failed(503)/"
                + "Get udc respond failed(504)/Others HTTP status]");
        ECLog.i(TAG, "getDynamicGroupModify, return code is "
                + dynamicGroupModifyProtocol.getUdcReturnCode()
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                + "Data verification error(202)/Resource allocation failed(203)/"
                + "Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/"
                + "Others]");
        if (ret == 0) {
            ret = dynamicGroupModifyProtocol.getUdcReturnCode();
        }

        return ret;
    }

    /**
     * Same execute-then-substitute pattern for the delete protocol; a non-zero execute result
     * hides whatever UDC code the protocol holds.
     */
    @Override
    public int getDynamicGroupDelete(DynamicGroupDeleteProtocol dynamicGroupDeleteProtocol) {
        int ret = dynamicGroupDeleteProtocol.execute(mContext);
        ECLog.i(TAG, "getDynamicGroupDelete, ret is " + ret
                + "[OK(200)/Request body error(501)/Null or empty url(502)/Parse udc return code failed(503)/"
                + "Get udc respond failed(504)/Others HTTP status]");
        ECLog.i(TAG, "getDynamicGroupDelete, return code is "
                + dynamicGroupDeleteProtocol.getUdcReturnCode()
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                + "Data verification error(202)/Resource allocation failed(203)/"
                + "Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/"
                + "Others]");
        if (ret == 0) {
            ret = dynamicGroupDeleteProtocol.getUdcReturnCode();
        }

        return ret;
    }

    /**
     * Same execute-then-substitute pattern for the quit protocol passed in by the caller.
     */
    @Override
    public int getDynamicGroupQuit(DynamicGroupQuitProtocol dynamicGroupLeaveProtocol) {
        int ret = dynamicGroupLeaveProtocol.execute(mContext);
        ECLog.i(TAG, "getDynamicGroupQuit, ret is " + ret
                + "[OK(200)/Request body error(501)/Null or empty url(502)/Parse udc return code failed(503)/"
                + "Get udc respond failed(504)/Others HTTP status]");
        ECLog.i(TAG, "getDynamicGroupQuit, return code is "
                + dynamicGroupLeaveProtocol.getUdcReturnCode()
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                + "Data verification error(202)/Resource allocation failed(203)/"
                + "Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/"
                + "Others]");
        if (ret == 0) {
            ret = dynamicGroupLeaveProtocol.getUdcReturnCode();
        }

        return ret;
    }

    /**
     * Builds an upload protocol for the given cluster and group and runs it with the stored
     * context. The result follows the same rule as the dynamic-group calls: the UDC code when
     * execute returns 0, otherwise the execute value.
     */
    @Override
    public int uploadCurrentClusterAndGroup(String currentCluster, String currentGroup) {
        UploadCurrentGroupProtocol protocol = new UploadCurrentGroupProtocol(currentCluster,
                currentGroup);
        int ret = protocol.execute(mContext);
        ECLog.i(TAG, "uploadCurrentClusterAndGroup, ret is " + ret
                + "[OK(200)/Request body error(501)/Null or empty url(502)/Parse udc return code failed(503)/"
                + "Get udc respond failed(504)/Others HTTP status]");
        ECLog.i(TAG, "uploadCurrentClusterAndGroup, return code is "
                + protocol.getUdcReturnCode()
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/"
                + "Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/"
                + "Data verification error(202)/Resource allocation failed(203)/"
                + "Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/"
                + "Others]");
        if (ret == 0) {
            ret = protocol.getUdcReturnCode();
        }
        return ret;
    }
}
