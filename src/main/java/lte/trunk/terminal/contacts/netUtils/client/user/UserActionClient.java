/*
 * Logs a user in to, or out of, either the address book server (type 0) or the group server (any
 * other type), and returns an int status. Login first notifies CommonUnit when the intent carries
 * a "userISDN" extra, then runs a UserLogInProtocol built from the chosen server's URL and app id
 * and the matching push token. UserLogInProtocol supplies UdcProtocolTemplate with the URL,
 * method, header, XML body and reply parser. After the request, the JSESSIONID cookie field is
 * stored through ContactServiceManager, and for type 1 the server capabilities parsed from the
 * reply are written to the GroupsProperty table. Logout only notifies, logs and returns 0.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.OtaConnectionUtils;
import lte.trunk.terminal.contacts.netUtils.client.UdcProtocolTemplate;
import lte.trunk.terminal.contacts.netUtils.client.Utils;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.terminal.contacts.td.GroupEditScanLocalHelper;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;
import lte.trunk.tms.api.sm.SMManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * action client of user's operations , such as log in, log out
 */
public class UserActionClient implements UserActionClientInterface {
    private static final String TAG = "UserActionClient";
    private Context mContext;
    /**
     * Name of the reply element whose text lists the server's capabilities separated by
     * semicolons; SERVER_CAP_VALUE and NO_SERVER_CAP_VALUE are the "1"/"0" strings stored per
     * capability column.
     */
    private final String SERVER_CAP = "ServerCap";
    private final String SERVER_CAP_VALUE = "1";
    private final String NO_SERVER_CAP_VALUE = "0";

    /**
     * The context is kept so that saveServerCapToDb can get a content resolver and the nested
     * protocol can read the device IMEI through UserActionClient.this.
     */
    public UserActionClient(Context contexts) {
        this.mContext = contexts;
    }

    /**
     * Implements of log out.
     */
    public int userLogOut(Intent loginData, int appserverType) {
        // Only a non-null "userISDN" extra triggers the notification; the server step runs either
        // way, so the result comes from logOutToAppServer alone.
        if (loginData.getStringExtra("userISDN") != null) {
            CommonUnit.getInstance().notifyUserLogout(loginData);
        }
        return logOutToAppServer(appserverType);
    }

    /**
     * log out to app server
     */
    private int logOutToAppServer(int appserverType) {
        // The type is logged through getConfusedText; no request is built here and the method
        // returns 0 for every type.
        ECLog.i(TAG, "logOutToAppServer called, logoutType = " + IoUtils.getConfusedText(appserverType+""));

        return 0;
    }

    /**
     * Override interface log in .
     */
    public int userLogIn(Intent loginData, int appserverType) {
        // As in logout, the notification depends only on the "userISDN" extra, and the returned
        // code comes from logInToAppServer.
        if (loginData.getStringExtra("userISDN") != null) {
            CommonUnit.getInstance().notifyUserLogin(loginData);
        }
        return logInToAppServer(appserverType);
    }

    /**
     * log in to app server
     */
    private int logInToAppServer(int loginType) {
        // Returns 0 on success; otherwise the protocol's code for a failed type 1 request, 500
        // when no "set-cookie" header is found, or the non-zero UDC return code.
        ECLog.i(TAG, "logInToAppServer called, loginType = " + loginType);

        AppServerInfo.AppServer appServer = null;
        String pushToken = null;

        // 0: address book server, otherwise group server
        if (loginType == 0) {
            // getAddressbookServer and getGroupServer must return non-null, because getHttpUrl and
            // getAppId are called on the result below.
            appServer = AppServerInfo.getInstance().getAddressbookServer();
            pushToken = ContactServiceManager.getDefaultManager().getContactPushToken();
        } else {
            appServer = AppServerInfo.getInstance().getGroupServer();
            pushToken = ContactServiceManager.getDefaultManager().getGroupPushToken();
        }

        UserLogInProtocol protocol = new UserLogInProtocol(
                appServer.getHttpUrl(), pushToken, appServer.getAppId(), loginType);
        int protocolretCode = protocol.execute(mContext);
        // Only a group login (type 1) stops on a non-zero execute result; for type 0 that result
        // is ignored, and the cookie and UDC return code checks decide the outcome.
        if (loginType == 1) {
            ECLog.i(TAG, "logInToAppServer, protocolretCode is " + protocolretCode
                    + "[OK(200)/Request body error(501)/Null or empty url(502)"
                    + "/Parse udc return code failed(503)/Get udc respond failed(504)/Others HTTP status]");
            if (protocolretCode != 0) {
                return protocolretCode;
            }
        }

        OtaConnectionUtils.HttpRespond httpRespond = protocol.getHttpRespond();
        String cookie = protocol.getCookieFromHttpRespond(httpRespond);
        // Null when getHttpRespond gave null or the response has no "set-cookie" header; both
        // cases map to 500.
        if (cookie == null) {
            ECLog.e(TAG, "logInToAppServer, get \"set-cookie\" failed.");
            return 500;
        }

        int udcReturnCode = protocol.getUdcReturnCode();
        if (udcReturnCode != 0) {
            ECLog.e(TAG, "logInToAppServer, return_code from UDC not ok, return_code = " + udcReturnCode
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)"
                    + "/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)"
                    + "/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)"
                    + "/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)"
                    + "/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
            // The UDC code is passed back unchanged, so callers receive values such as 101 or 205
            // as listed in the log text.
            return udcReturnCode;
        }

        // set cookie
        ECLog.i(TAG, "logInToAppServer, \"set-cookie\" = " + IoUtils.getConfusedText(cookie));
        // Only the JSESSIONID field of the "set-cookie" value is stored, under the cookie setter
        // that matches the login type.
        if (loginType == 0) {
            ContactServiceManager.getDefaultManager().setAddressbookServerCookie(
                    IoUtils.getCookieField(cookie, "JSESSIONID"));
        } else {
            ContactServiceManager.getDefaultManager().setGroupServerCookie(
                    IoUtils.getCookieField(cookie, "JSESSIONID"));
        }

        // satisfy the group capability then save it to db
        if (loginType == 1) {
            // try to update the values of group's property;
            boolean ret = saveServerCapToDb(mContext.getContentResolver(),
                    protocol.getScanServerCapList());
            // The save result is only logged; a failed update does not change the 0 returned for
            // the login.
            if (ret) {
                ECLog.i(TAG, " logInToAppServer: saveServerCapToDb is success ");
            }

            // In Btrunc mode a successful group login also marks the group as connected to UDC.
            if (TDUtils.isBtruncMode()) {
                setBtruncConnectedUDCGroupFlag();
            }
        }

        return 0;
    }

    private void setBtruncConnectedUDCGroupFlag() {
        ECLog.i(TAG, " setBtruncConnectedUDCGroupFlag");
        GroupEditScanLocalHelper.setConnectedUDCGroupFlag(true);
    }

    /**
     * Writes six capability columns in one update with no selection, so every GroupsProperty row
     * is updated. Each column gets "1" when its exact token is in the list and "0" otherwise. For
     * example, the list ["scanningswitch", "GroupDelta"] stores 1 for scanning switch and group
     * delta and 0 for the other four. Returns true only when the update reports exactly one row.
     */
    private boolean saveServerCapToDb(ContentResolver cr, ArrayList<String> serverCapList) {
        ECLog.i(TAG, "saveServerCapToDb bengin ");

        ContentValues serverCapValues;
        // The list is null when the reply had no ServerCap element or its text was empty, because
        // the parser creates the list only for non-empty text; all six columns are then set to "".
        if (serverCapList == null || serverCapList.size() == 0) {
            ECLog.i(TAG, "serverCapList is null or size is 0. return false");
            serverCapValues = new ContentValues();
            serverCapValues.put("gproperty_scanning_switch_capability",
                    "");
            serverCapValues.put("gproperty_dynamicgroup_auth_capability",
                    "");
            serverCapValues.put("gproperty_pushopid_capability",
                    "");
            serverCapValues.put("gproperty_group_delta_capability",
                    "");
            serverCapValues.put("gproperty_group_member_delta_capability",
                    "");
            serverCapValues.put("gproperty_current_group_upload_capability",
                    "");
            cr.update(EContactsContract.GroupsProperty.CONTENT_URI, serverCapValues, null, null);
            return false;
        }

        for (String string : serverCapList) {
            ECLog.i(TAG, "serverCapList is " + string);
        }

        serverCapValues = new ContentValues();
        // contains matches whole tokens only, so "scanningswitch2" or a token with surrounding
        // spaces counts as absent.
        if (serverCapList.contains("scanningswitch")) {
            serverCapValues.put("gproperty_scanning_switch_capability",
                    SERVER_CAP_VALUE);
        } else {
            serverCapValues.put("gproperty_scanning_switch_capability",
                    NO_SERVER_CAP_VALUE);
        }

        // The token must be exactly "dynamicgroupauth=50"; "dynamicgroupauth" alone or any other
        // value stores "0".
        if (serverCapList.contains("dynamicgroupauth=50")) {
            serverCapValues.put("gproperty_dynamicgroup_auth_capability",
                    SERVER_CAP_VALUE);
        } else {
            serverCapValues.put("gproperty_dynamicgroup_auth_capability",
                    NO_SERVER_CAP_VALUE);
        }

        // The token checked here is "pushAllGroupOpId", matched exactly.
        if (serverCapList.contains("pushAllGroupOpId")) {
            serverCapValues.put("gproperty_pushopid_capability",
                    SERVER_CAP_VALUE);
        } else {
            serverCapValues.put("gproperty_pushopid_capability",
                    NO_SERVER_CAP_VALUE);
        }

        if (serverCapList.contains("GroupDelta")) {
            serverCapValues.put("gproperty_group_delta_capability",
                    SERVER_CAP_VALUE);
        } else {
            serverCapValues.put("gproperty_group_delta_capability",
                    NO_SERVER_CAP_VALUE);
        }

        if (serverCapList.contains("GroupMemDelta")) {
            serverCapValues.put("gproperty_group_member_delta_capability",
                    SERVER_CAP_VALUE);
        } else {
            serverCapValues.put("gproperty_group_member_delta_capability",
                    NO_SERVER_CAP_VALUE);
        }

        if (serverCapList.contains("CurrentClusterGroup")) {
            serverCapValues.put("gproperty_current_group_upload_capability",
                    SERVER_CAP_VALUE);
        } else {
            serverCapValues.put("gproperty_current_group_upload_capability",
                    NO_SERVER_CAP_VALUE);
        }

        int ret = cr.update(EContactsContract.GroupsProperty.CONTENT_URI, serverCapValues, null, null);
        // Zero rows, or more than one row, both lead to false.
        if (ret == 1) {
            ECLog.i(TAG, "saveServerCapToDb: update success");
            return true;
        } else {
            ECLog.i(TAG, "saveServerCapToDb: update fail");
        }
        return false;
    }

    /**
     * Non-static inner class, so it reads the outer mContext for the IMEI and its private
     * getCookieFromHttpRespond is reachable from logInToAppServer. It posts an XML Login body to
     * the server URL plus "login" and, for type 1 only, collects the ServerCap tokens from the
     * reply.
     */
    public class UserLogInProtocol extends UdcProtocolTemplate {
        private final static String HTTP_LOGIN_REQUEST_HEADER = "User-Agent";
        private final static String TAG_LOGIN = "Login";
        /**
         * Sent as the Capability element text only when Utils.isUdcSupportCapability() is true.
         */
        private final static String CAPABILITY = "scanningswitch;dynamicgroupauth;pushOpId;GroupDelta;GroupMemDelta;CurrentClusterGroup";

        private String mServerUrl;
        private String mPushToken;
        private String mAppId;
        /**
         * Stays null until parser meets a non-empty ServerCap element during a type 1 login.
         */
        private ArrayList<String> mScanServerCapList;
        private int mLoginType = -1;

        public UserLogInProtocol(final String serverUrl, final String pushToken,
                                 final String appId, final int loginType) {
            this.mServerUrl = serverUrl;
            this.mPushToken = pushToken;
            this.mAppId = appId;
            mLoginType = loginType;
        }

        /**
         * Returns null for a null response; otherwise whatever getInfoFromHeader yields for
         * "set-cookie", which may also be null.
         */
        private String getCookieFromHttpRespond(OtaConnectionUtils.HttpRespond httpRespond) {
            if (httpRespond == null) {
                ECLog.e(TAG, "getCookieFromHttpRespond(), httpRespond is null.");
                return null;
            }

            String cookie = httpRespond.getInfoFromHeader("set-cookie");
            return cookie;
        }

        @Override
        public String getHttpUrl() {
            if (mServerUrl == null) {
                ECLog.e(TAG, "setServerUrl failed, serverUrl is null.");
                return null;
            }

            // The suffix is appended without a separator, so the base URL must end with one; a
            // base ending in "udc/" becomes "udc/login".
            return mServerUrl + "login";
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public String[] getHeaderKeys() {
            // Keys and getHeaderValues are paired by index: "User-Agent" carries the UE version
            // string.
            String[] keys = {
                HTTP_LOGIN_REQUEST_HEADER
            };
            return keys;
        }

        @Override
        public String[] getHeaderValues() {
            String[] values = {
                Utils.getUeVersionString()
            };
            return values;
        }

        @Override
        public byte[] buildRequestBody() {
            // A missing push token or app id makes the body null, and no XML is built.
            if (mPushToken == null) {
                ECLog.e(TAG, "buildRequestBody, getPushToken = " + IoUtils.getConfusedText(mPushToken));
                return null;
            }
            if (mAppId == null) {
                ECLog.e(TAG, "buildRequestBody, getAppId = " + IoUtils.getConfusedText(mAppId));
                return null;
            }

            XmlSerializer xmlSerializer = Xml.newSerializer();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                // The bytes are UTF-8 and the declaration is marked standalone.
                xmlSerializer.setOutput(os, "utf-8");
                xmlSerializer.startDocument("utf-8", true);
                xmlSerializer.startTag("", TAG_LOGIN);

                String userDN = null;
                // Any exception from getUserdn is logged and swallowed, so the request still goes
                // out with an empty UserDN element.
                try {
                    userDN = SMManager.getDefaultManager().getUserdn();
                } catch (Exception e) {
                    ECLog.e(TAG, e.getMessage());
                }
                xmlSerializer.startTag("", "UserDN");
                // Null values are written as empty text, so UserDN, aasToken, pushToken and APPID
                // are always present in that order.
                xmlSerializer.text(userDN != null ? userDN : "");
                xmlSerializer.endTag("", "UserDN");

                ECLog.i(TAG, "login user is: " + IoUtils.getConfusedText(userDN));

                String aasToken = CommonUnit.getInstance().getAastoken();
                xmlSerializer.startTag("", "aasToken");
                xmlSerializer.text(aasToken != null ? aasToken : "");
                xmlSerializer.endTag("", "aasToken");

                ECLog.i(TAG, "login aastoken is: " + IoUtils.getConfusedText(aasToken));
                xmlSerializer.startTag("", "pushToken");
                xmlSerializer.text(mPushToken != null ? mPushToken : "");
                xmlSerializer.endTag("", "pushToken");

                ECLog.i(TAG, "login pushToken is: " + IoUtils.getConfusedText(mPushToken));

                xmlSerializer.startTag("", "APPID");
                xmlSerializer.text(mAppId != null ? mAppId : "");
                xmlSerializer.endTag("", "APPID");

                ECLog.i(TAG, "login appid is: " + IoUtils.getConfusedText(mAppId));

                // Capability and then IMEI follow only when their Utils switches are on, so the
                // body can hold four, five or six child elements.
                if (Utils.isUdcSupportCapability()) {
                    xmlSerializer.startTag("", "Capability");
                    xmlSerializer.text(CAPABILITY);
                    xmlSerializer.endTag("", "Capability");

                    ECLog.i(TAG, "login mCapability is: " + CAPABILITY);
                }

                if (Utils.isUdcSupportIMEI()) {
                    String imei = TDUtils.getDeviceImei(UserActionClient.this.mContext);
                    xmlSerializer.startTag("", "IMEI");
                    xmlSerializer.text(imei != null ? imei : "");
                    xmlSerializer.endTag("", "IMEI");

                    ECLog.i(TAG, "login IMEI is: " + IoUtils.getConfusedText(imei));
                }

                xmlSerializer.endTag("", TAG_LOGIN);
                xmlSerializer.endDocument();
                // The bytes are copied out before the finally block closes the stream.
                return os.toByteArray();
            } catch (IOException e) {
                ECLog.e(TAG, "IOException:  " + Arrays.toString(e.getStackTrace()));
            } finally {
                IoUtils.closeStream(os);
            }
            // Reached only after an IOException from the serializer.
            return null;
        }

        @Override
        public int parser() throws IOException, XmlPullParserException {
            // -1 signals that there were no reply bytes to parse.
            if (super.getHttpReply() == null) {
                return -1;
            }

            InputStream is = new BufferedInputStream(
                    new ByteArrayInputStream(super.getHttpReply()));

            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(is, "utf-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Address book logins skip this element, so mScanServerCapList stays null
                        // for them.
                        if (mLoginType == 1
                                && SERVER_CAP.equals(pullParser.getName())) {
                            // For an empty element next() lands on END_TAG and getText returns
                            // null, which the isEmpty check below handles.
                            pullParser.next(); // move to content
                            String serverCapString = pullParser.getText();
                            ECLog.i(TAG, "UserLogInProtocol:parser serverCapString is "
                                    + serverCapString);
                            // make the Arraylist
                            if (!TextUtils.isEmpty(serverCapString)) {
                                // Splits on ";", so "scanningswitch;GroupDelta" gives two tokens;
                                // a later ServerCap element would replace the list with a new one.
                                String[] serverCap = serverCapString.split("\\;");
                                mScanServerCapList = new ArrayList<String>();
                                for (String scap : serverCap) {
                                    mScanServerCapList.add(scap);
                                }
                            }
                        }
                        break;
                    default:
                }
                event = pullParser.next();
            }
            is.close();
            // Reaching END_DOCUMENT returns 0; parse errors propagate as exceptions instead.
            return 0;
        }

        public ArrayList<String> getScanServerCapList() {
            // Returns the field itself, which may be null.
            return mScanServerCapList;
        }
    }
}
