/*
 * Sends address-book requests to the contacts servers over HTTP and turns their XML replies into
 * caller-supplied result objects. Each public method follows the same path. A private builder
 * serializes an XML request body, which is wrapped as a buffered stream. The address-book cookie
 * is read from ContactServiceManager, and the request goes out through OtaConnectionUtils. The
 * whole reply is copied into a byte array so it can be read twice: first by UDCReturnCodeParser
 * for the server's return code, then by a content parser only when that code allows it. Return
 * values are 0 on success, -1 for local failures, 500 when no cookie exists, 204 when no response
 * or body arrives, and otherwise the server's own code.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.OtaConnectionUtils;
import lte.trunk.terminal.contacts.netUtils.client.Utils;
import lte.trunk.terminal.contacts.netUtils.client.group.UDCReturnCodeParser;
import lte.trunk.terminal.contacts.service.ContactServiceManager;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UserInfoClient implements UserInfoClientInterface {

    private static final String TAG = "UserInfoClient";

    /**
     * 获取地址簿通讯录用户信息请求体
     */
    // 条件查询
    private static final String TAG_REQUEST_ENTERCONTACTS = "Conditions";
    // 用户信息上传
    private static final String TAG_PROFILE_UPLOAD = "Selfdefined";
    // 用户信息下载请求
    private static final String TAG_REQUEST_PROFILE = "Conditions";

    /**
     * Used only as the context handed to each OtaConnectionUtils connection.
     */
    private Context mContext;

    public UserInfoClient(Context context) {
        mContext = context;
    }

    /**
     * Ignores errCode and returns the same "error" string for every code.
     */
    @Override
    public String getErrStrByErrCode(int errCode) {
        return "error";
    }

    /**
     * Passes a null userCategory, so the request omits SearchCategory; if condition is also null,
     * the body carries initContactsModifyID instead.
     */
    @Override
    public int getContactsList(EcontactInfoReport result, String condition, int offset, int loadcnt,
                               int modifyId) {
        return getContactsList(result, condition, offset, loadcnt, modifyId, null);
    }

    @Override
    public int getContactsList(EcontactInfoReport result, String condition, int offset, int loadcnt,
                               int modifyId, String userCategory) {
        // Checked before any serialization or network work, because the parsed values are copied
        // into this object rather than returned.
        if (result == null) {
            ECLog.e(TAG, "EcontactInfoReport is null!");
            return -1;
        }

        // A null body means the serializer threw an IOException while building it.
        byte[] instream = buildEnterpriseContactsQueryBody(condition, modifyId, userCategory);

        if (instream == null) {
            ECLog.e(TAG, "create enterprise contacts query request body failed");
            return -1;
        }

        // This request stream is closed in the finally block on every exit path, including the
        // early returns below.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(instream);
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);

        InputStream inputstream = null;

        try {
            // The cookie must have been obtained beforehand; without it the method returns 500 and
            // sends nothing.
            String addrCookie = ContactServiceManager.getDefaultManager().getAddressbookServerCookie();

            if (addrCookie == null) {
                ECLog.e(TAG,"addrCookie cookie is null, can't get enterprise contacts, plz get cookie first");
                return 500;
            }

            // The request is sent as POST with X-HTTP-Method-Override set to GET, so the query
            // conditions can travel in an XML body.
            String[] headerKey = {"cookie", "X-HTTP-Method-Override"};
            String[] headerVal = {addrCookie, "GET"};

            // The server base URL is joined directly to "contacts", so it must end with its own
            // separator; for example, offset 20 and loadcnt 50 give
            // "<base>contacts?offset=20&limit=50".
            String httpurl = AppServerInfo.getInstance().getAddressbookServer().getHttpUrl()
                    + "contacts" + "?offset=" + offset + "&limit=" + loadcnt;

            // The URL is logged only through IoUtils.getConfusedText, never as plain text.
            ECLog.i(TAG, "httpurl is " + IoUtils.getConfusedText(httpurl));
            OtaConnectionUtils connection = new OtaConnectionUtils(httpurl, "POST", mContext);
            OtaConnectionUtils.HttpRespond responRequst =
                    connection.sendHttpRequest(bufferedInputStream, headerKey, headerVal, "POST");
            // A missing response and a missing body both map to 204.
            if (responRequst == null) {
                ECLog.e(TAG, "get enterprise contacts respond failed");
                return 204;
            }

            if (responRequst.getBody() == null) {
                ECLog.e(TAG, "get enterprise contacts inputstream failed");
                return 204;
            }
            byte[] retStream;
            // The reply is read fully into bytes because it is parsed twice, and a stream cannot
            // be rewound for the second pass.
            retStream = Utils.getHttpResponse(new BufferedInputStream(responRequst.getBody()));

            inputstream = new BufferedInputStream(new ByteArrayInputStream(retStream));
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            // The first pass reads only the return code; any nonzero code, including 200, is
            // handed back to the caller unchanged.
            int ret = udcReturnCodeParser.parse(inputstream);
            if (ret != 0) {
                ECLog.e(TAG, "http return err in getContactList");
                return ret;
            } else {
                // The first parser consumed the stream, so a fresh stream is opened over the same
                // bytes before the content parse.
                inputstream.close();
                inputstream = new BufferedInputStream(new ByteArrayInputStream(retStream));
                EcontactInfoParser parser = new EcontactInfoParser();
                EcontactInfoReport newResult = parser.parse(inputstream);
                inputstream.close();
                // The fields are copied into the caller's object one by one, since reassigning the
                // parameter would not be visible to the caller.
                result.SetCurCount(newResult.getCurCount());
                result.SetOffset(newResult.getOffset());
                result.SetTotalCount(newResult.getTotalCount());
                result.setInitContactsModifyID(newResult.getInitContactsModifyID());
                result.SetEcontactInfoList(newResult.getEcontactInfoList());
            }
        } catch (Exception e) {
            // Any exception, whether from I/O, XML parsing or a runtime error, is logged as a
            // stack trace and reported as -1.
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            // 关闭输入流
            IoUtils.closeStream(inputstream);
            // The response stream may already be closed at this point; closing a
            // BufferedInputStream a second time has no effect.
            IoUtils.closeStream(bufferedInputStream);
        }
        // Reached only after the success branch has filled result.
        return 0;
    }

    @Override
    public int getUserProfileByUserDN(String userDN, EcontactInfo eContact) {
        // Reuses the query root element, but the body carries just a UserDN element.
        byte[] inputStream = buildProfileRequestBody(userDN);

        if (inputStream == null) {
            ECLog.e(TAG, "getUserProfileByUserDN: cannot get profile request body");
            return -1;
        }

        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(inputStream);
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);
        InputStream os = null;

        try {
            String addrCookie = ContactServiceManager.getDefaultManager().getAddressbookServerCookie();
            if (addrCookie == null) {
                ECLog.e(TAG, "getUserProfileByUserDN: addrCookie cookie is null, can't get user profile, plz get cookie first");
                return 500;
            }

            String[] headerKey = {"cookie", "X-HTTP-Method-Override"};
            String[] headerVal = {addrCookie, "GET"};

            // Hits the same contacts endpoint as the list query, but without paging parameters.
            String httpurl = AppServerInfo.getInstance().getAddressbookServer().getHttpUrl()
                    + "contacts";

            ECLog.i(TAG,"getUserProfileByUserDN: httpurl is " + IoUtils.getConfusedText(httpurl));
            OtaConnectionUtils connection = new OtaConnectionUtils(httpurl, "POST", mContext);
            OtaConnectionUtils.HttpRespond responRequst =
                    connection.sendHttpRequest(bufferedInputStream, headerKey, headerVal, "POST");

            if (responRequst == null) {
                ECLog.e(TAG, "getUserProfileByUserDN: get user profile respond failed");
                return 204;
            }
            if (responRequst.getBody() == null) {
                ECLog.e(TAG, "getUserProfileByUserDN: get user profile inputstream failed");
                return 204;
            }

            byte[] retStream = Utils.getHttpResponse(new BufferedInputStream(responRequst.getBody()));
            os = new BufferedInputStream(new ByteArrayInputStream(retStream));
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            int ret = udcReturnCodeParser.parse(os);
            // Unlike the other methods, this one also accepts 200, which the log legend lists as
            // "Resource does not exist". In that case it returns 0 without touching eContact.
            if (ret != 0 && ret != 200) {
                ECLog.e(TAG, "getUserProfileByUserDN: http return err");
                return ret;
            } else {
                os.close();
                ECLog.i(TAG, "getUserProfileByUserDN http return code is: " + ret
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                // Only code 0 triggers the content parse. The first list entry is copied into
                // eContact, so an empty list (or a null eContact) throws a RuntimeException that
                // the catch below turns into -1.
                if (ret == 0) {
                    os = new BufferedInputStream(new ByteArrayInputStream(retStream));
                    EcontactInfoParser parser = new EcontactInfoParser();
                    EcontactInfoReport newResult = parser.parse(os);
                    eContact.copyFromEcontact(newResult.getEcontactInfoList().get(0));
                    os.close();
                }
            }
        } catch (IOException e) {
            // Each of the three catch blocks logs the stack trace and returns -1.
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (XmlPullParserException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } catch (RuntimeException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            // 关闭输入流
            IoUtils.closeStream(os);
            IoUtils.closeStream(bufferedInputStream);
        }
        return 0;
    }

    /**
     * 获取企业用户通讯录请求
     *
     * @param searchCondition：地址簿通讯录搜索条件
     * @param modifyId：本地地址簿通讯录最新修改标识
     * @param userCategory：用户类型
     * @return 构建通讯录请求体内容
     */
    public byte[] buildEnterpriseContactsQueryBody(String searchCondition, int modifyId, String userCategory) {
        // The body is laid out with explicit "\r\n" and "\t" text nodes, so the XML arrives
        // indented even though the serializer is given no indent option.
        XmlSerializer serializer = Xml.newSerializer();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ECLog.i(TAG, "enter build enterprise contacts query request body");
        try {
            // Writes UTF-8 into the in-memory buffer and declares the document standalone.
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");
            serializer.startTag("", TAG_REQUEST_ENTERCONTACTS);

            // When a condition is given, it is nested as SearchConditions/SearchCondition, with
            // the inner element indented by two tabs.
            if (searchCondition != null) {
                serializer.text("\r\n");
                serializer.text("\t");
                serializer.startTag("",
                        "SearchConditions");
                serializer.text("\r\n");
                for (int i = 0; i < 2; i++) {
                    serializer.text("\t");
                }

                serializer.startTag("",
                        "SearchCondition");
                serializer.text(searchCondition);
                serializer.endTag("", "SearchCondition");

                serializer.text("\r\n");
                serializer.text("\t");
                serializer.endTag("", "SearchConditions");
            }
            // SearchCategory is written independently of the search condition, so a request can
            // carry both, either or neither.
            if (userCategory != null) {
                serializer.text("\r\n");
                serializer.text("\t");
                serializer.startTag("",
                        "SearchCategory");
                serializer.text(userCategory);
                serializer.endTag("", "SearchCategory");
            }
            //if null,recv init contacts from server.
            if (searchCondition == null && userCategory == null) {
                ECLog.i(TAG, "searchCondition is null, get default contacts.");
                serializer.text("\r\n");
                serializer.text("\t");
                serializer.startTag("", "initContactsModifyID");
                // Example: with a null condition, a null category and modifyId 7, the root holds
                // only <initContactsModifyID>7</initContactsModifyID>.
                serializer.text(String.valueOf(modifyId));
                serializer.endTag("", "initContactsModifyID");
            }
            serializer.text("\r\n");
            serializer.endTag("", TAG_REQUEST_ENTERCONTACTS);
            serializer.endDocument();
            // endDocument closes any open tags and flushes the serializer, so the buffer holds the
            // complete document when it is copied out.
            return bos.toByteArray();
        } catch (IOException e) {
            ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
            // Callers treat a null body as a local failure and return -1.
            return null;
        }
    }

    /**
     * 通过userDN获取用户所有信息
     *
     * @param userDN 用户的DN
     * @return Encode 打包
     */
    private byte[] buildProfileRequestBody(String userDN) {
        // Builds a "Conditions" root that holds a single indented UserDN element with the DN as
        // its text.
        XmlSerializer serializer = Xml.newSerializer();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ECLog.i(TAG, "enter build download profile request body");
        try {
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");
            serializer.startTag("", TAG_REQUEST_PROFILE);
            serializer.text("\r\n");

            serializer.text("\t");
            serializer.startTag("",
                    "UserDN");
            serializer.text(userDN);
            serializer.endTag("", "UserDN");
            serializer.text("\r\n");

            serializer.endTag("", TAG_REQUEST_PROFILE);
            serializer.endDocument();
            return bos.toByteArray();
        } catch (IOException e) {
            ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }

    /**
     * 上传用户自定义信息, 构建请求体并发送用户信息上传请求
     *
     * @return 服务端返回码
     */
    @Override
    public int uploadUserProfileToUdc(EcontactInfo eContactInfo) {
        // The body carries the DN, mobile phone, fixed number and e-mail of eContactInfo.
        byte[] inputstream = buildProfileUploadBody(eContactInfo);

        if (inputstream == null) {
            ECLog.e(TAG, "uploadUserProfileToUdc: cannot build profile upload body");
            return -1;
        }

        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(inputstream);
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);

        InputStream os = null;
        try {
            String addrCookie = ContactServiceManager.getDefaultManager().getAddressbookServerCookie();
            if (addrCookie == null) {
                ECLog.e(TAG, "uploadUserProfileToUdc: addrCookie cookie is null, can't upload user profile, plz get cookie first");
                return 500;
            }

            // Unlike the queries, this request goes out as a real PUT with an XML content type
            // instead of a method-override header.
            String[] headerKey = {"cookie", "Content-Type"};
            String[] headerVal = {addrCookie, "xml;charset=UTF-8"};

            // Uploads go to the "self-defined" endpoint of the address-book server.
            String httpurl = AppServerInfo.getInstance().getAddressbookServer().getHttpUrl()
                    + "self-defined";

            ECLog.i(TAG,"uploadUserProfileToUdc: httpurl is " + IoUtils.getConfusedText(httpurl));
            OtaConnectionUtils connection = new OtaConnectionUtils(httpurl, "PUT", mContext);
            OtaConnectionUtils.HttpRespond responRequst =
                    connection.sendHttpRequest(bufferedInputStream, headerKey, headerVal, "PUT");
            if (responRequst == null) {
                ECLog.e(TAG, "uploadUserProfileToUdc: upload user profile respond failed");
                return 204;
            }

            if (responRequst.getBody() == null) {
                ECLog.e(TAG, "uploadUserProfileToUdc: upload user profile inputstream failed");
                return 204;
            }

            byte[] retStream = Utils.getHttpResponse(new BufferedInputStream(responRequst.getBody()));
            os = new BufferedInputStream(new ByteArrayInputStream(retStream));
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            int ret = udcReturnCodeParser.parse(os);
            // Only code 0 counts as success, and the reply carries nothing else that needs
            // parsing.
            if (ret != 0) {
                ECLog.e(TAG, "uploadUserProfileToUdc: http return err");
                return ret;
            } else {
                os.close();
            }

        } catch (Exception e) {
            // Any exception is logged and reported as -1.
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        } finally {
            // 关闭输入流
            IoUtils.closeStream(os);
            IoUtils.closeStream(bufferedInputStream);
        }
        return 0;
    }

    /**
     * 用户信息上传请求, 构建请求体
     *
     * @return Encode 打包
     */
    private byte[] buildProfileUploadBody(EcontactInfo eContactInfo) {
        // Each field is written as an indented child of the "Selfdefined" root, in a fixed order:
        // UserDN, MobilePhone, FixedNumber, E-mail.
        XmlSerializer serializer = Xml.newSerializer();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ECLog.i(TAG, "enter build profile upload request body");
        try {
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");
            serializer.startTag("", TAG_PROFILE_UPLOAD);
            serializer.text("\r\n");

            serializer.text("\t");
            serializer.startTag("",
                    "UserDN");
            // The DN is passed through String.valueOf, while the other three fields are handed to
            // the serializer directly.
            serializer.text(String.valueOf(eContactInfo.getUserDn()));
            serializer.endTag("", "UserDN");
            serializer.text("\r\n");

            serializer.text("\t");
            serializer.startTag("",
                    "MobilePhone");
            serializer.text(eContactInfo.getMobilePhone());
            serializer.endTag("", "MobilePhone");
            serializer.text("\r\n");

            serializer.text("\t");
            serializer.startTag("",
                    "FixedNumber");
            serializer.text(eContactInfo.getFixedNumber());
            serializer.endTag("", "FixedNumber");
            serializer.text("\r\n");

            serializer.text("\t");
            serializer.startTag("",
                    "E-mail");
            serializer.text(eContactInfo.getEmail());
            serializer.endTag("", "E-mail");
            serializer.text("\r\n");

            serializer.endTag("", TAG_PROFILE_UPLOAD);
            serializer.endDocument();
            return bos.toByteArray();
        } catch (IOException e) {
            ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
            return null;
        }

    }

    @Override
    public int getTreeContactsList(TreeContactResponse result, int offset, int limit,
                                   String offsetId, String userDN, String nodeDN) {
        // The body carries the user DN and, when given, the node DN; the paging values travel in
        // the URL instead.
        byte[] inputStream = buildTreeContactsRequestBody(userDN, nodeDN);

        if (inputStream == null) {
            ECLog.e(TAG, "getTreeContactsList: cannot get profile request body");
            return -1;
        }

        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(inputStream);
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);

        InputStream os = null;
        // Starts at -1 because this method has a single exit at the end, which returns whatever
        // code the try or catch blocks left here.
        int ret = -1;
        try {
            String contactsCookie = ContactServiceManager.getDefaultManager().getAddressbookServerCookie();
            if (contactsCookie == null) {
                ECLog.e(TAG, "getTreeContactsList: cookie is null, can't request, plz get cookie first");
                return 500;
            }

            String[] headerKey = {"cookie",
                    "X-HTTP-Method-Override"};
            String[] headerVal = {contactsCookie, "GET"};

            // Uses the tree-contacts server rather than the address-book server. A null or empty
            // offsetId becomes "0"; for example, offset 0, limit 100 and a null offsetId give
            // "<base>treedepartment?offset=0&limit=100&offsetid=0".
            String httpUrl = AppServerInfo.getInstance().getTreeContactsServer().getHttpUrl()
                    + "treedepartment" + "?offset=" + offset + "&limit=" +
                    limit + "&offsetid=" + (TextUtils.isEmpty(offsetId) ? "0" : offsetId);

            ECLog.i(TAG, "getTreeContactsList: offset : " + IoUtils.getConfusedText(String.valueOf(offset)) +
                    " , limit : " + limit + " , offsetid : " + IoUtils.getConfusedText(TextUtils.isEmpty(offsetId) ? "0" : offsetId));

            ECLog.i(TAG, "getTreeContactsList: httpUrl is " + IoUtils.getConfusedText(httpUrl));
            OtaConnectionUtils connection = new OtaConnectionUtils(httpUrl, "POST", mContext);
            OtaConnectionUtils.HttpRespond responRequest =
                    connection.sendHttpRequest(bufferedInputStream, headerKey, headerVal, "POST");
            if (responRequest == null) {
                ECLog.e(TAG, "getTreeContactsList: respond is null");
                return 204;
            } else if (responRequest.getStatusCode() == 404) {
                ECLog.i(TAG, "getTreeContactsList: StatusCode=" +
                        IoUtils.getConfusedText(String.valueOf(responRequest.getStatusCode())) +
                        "[OK(200)/Bad Request(400)/Forbidden(403)/Not Found(404)/Internal Server Error(500)/Others HTTP status]");
                return 404;
            }

            if (responRequest.getBody() == null) {
                ECLog.e(TAG, "getTreeContactsList: response body is null");
                return 204;
            }

            byte[] retStream = Utils.getHttpResponse(new BufferedInputStream(responRequest.getBody()));
            // A null result from reading the body is also reported as 204.
            if (retStream == null) {
                ECLog.e(TAG, "getTreeContactsList: httpResponse is null");
                return 204;
            }
            os = new BufferedInputStream(new ByteArrayInputStream(retStream));
            UDCReturnCodeParser udcReturnCodeParser = new UDCReturnCodeParser();
            ret = udcReturnCodeParser.parse(os);
            // Closed right after reading the code, because any content parse opens a new stream
            // over the same bytes.
            os.close();

            ECLog.i(TAG, "getTreeContactsList: http return code is: " + ret
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");

            // On any nonzero code, that code stays in ret and is returned after the log line.
            if (ret == 0) {
                os = new BufferedInputStream(new ByteArrayInputStream(retStream));
                TreeContactsParser treeContactsParser = new TreeContactsParser();
                TreeContactResponse treeContactResponse = treeContactsParser.parse(os);
                // The parsed response is copied into the caller's object so the caller sees the
                // result.
                result.copyFromTreeContactResponse(treeContactResponse);
                os.close();
                ret = 0;
            } else {
                ECLog.e(TAG, "getTreeContactsList: http return err");
            }
        } catch (IOException e) {
            // Every caught exception sets ret to -1, which replaces any server code read earlier.
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            ret = -1;
        } catch (XmlPullParserException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            ret = -1;
        } catch (RuntimeException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            ret = -1;
        } finally {
            // 关闭输入流
            IoUtils.closeStream(os);
            IoUtils.closeStream(bufferedInputStream);
        }
        return ret;
    }

    /**
     * Always writes a UserDN element, which is empty when userDN is null. NodeDN is written only
     * when nodeDN is non-null, so a null nodeDN yields a root holding just <UserDN>.
     */
    private byte[] buildTreeContactsRequestBody(String userDN, String nodeDN) {
        XmlSerializer serializer = Xml.newSerializer();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ECLog.i(TAG, "enter build tree contacts request body. userDN:" + IoUtils.getConfusedText(userDN) +
                ", nodeDN:" + IoUtils.getConfusedText(nodeDN));
        try {
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.text("\r\n");
            serializer.startTag("", TAG_REQUEST_ENTERCONTACTS);
            serializer.text("\r\n");

            serializer.text("\t");
            serializer.startTag("", "UserDN");
            // A null DN becomes empty text, so the UserDN element is always present.
            serializer.text(userDN == null ? "" : userDN);
            serializer.endTag("", "UserDN");
            serializer.text("\r\n");

            if (nodeDN != null) {
                serializer.text("\t");
                serializer.startTag("",
                        "NodeDN");
                serializer.text(nodeDN);
                serializer.endTag("", "NodeDN");
                serializer.text("\r\n");
            }

            serializer.endTag("", TAG_REQUEST_ENTERCONTACTS);
            serializer.endDocument();
            return bos.toByteArray();
        } catch (IOException e) {
            ECLog.e(TAG, "Error  " + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }

}
