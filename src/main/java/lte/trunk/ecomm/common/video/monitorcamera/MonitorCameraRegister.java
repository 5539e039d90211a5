/*
 * Handles login and logout with the camera server by overriding HttpSession's hooks.
 * createRegistRequest builds the login POST, onRegistRespons parses its reply, isNeedRegist
 * decides whether a response means the session expired, and createUnregistRequest builds the
 * logout POST. The login body is XML carrying the user DN, the AAS token, the push token from
 * MonitorCameraPushToken (or "-1"), and the requested capability. A successful parse sets the
 * registered flag and the node-capability flag, notifies the single listener and returns the
 * Set-Cookie value. Failures are reported as negative codes.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lte.trunk.ecomm.common.video.utils.XMLFormat;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.https.HttpSession;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class MonitorCameraRegister extends HttpSession
{
    /**
     * Created lazily. MonitorCameraPushToken's logout handler also reaches this instance to call
     * clearRegister.
     */
    private static MonitorCameraRegister mInstance = null;

    private static final String TAG = "MonitorCameraModule_Register";

    private static final String URL_AUTHORIZATION = "cameralist/1.0/login";

    private static final String URL_CANCEL_AUTHORIZATION = "cameralist/1.0/logout";

    private static final String CAPABILITY_NODE = "+hierarchy-node";

    /**
     * The listener receives 0 on success, -1 when the login reply is rejected, and -2 when the
     * login request cannot be built at all.
     */
    public static final int RESULT_REGISTER_SUCCESS = 0;

    public static final int RESULT_REGISTER_FAIL = -1;

    public static final int RESULT_REGISTER_FAIL_SYNC = -2;

    /**
     * RESPONSE_OK and the two session codes are compared with the return_code element of the body.
     * RESPONSE_CODE is compared with the HTTP status.
     */
    private static final String RESPONSE_OK = "000";

    private static final String RESPONSE_SESSION_INVALID = "102";

    private static final String RESPONSE_SESSION_OVERTIME = "103";

    private static final String RESPONSE_CODE = "200";

    private static final String RESPONSE_TAG_RETURN_CODE = "return_code";

    private static final String RESPONSE_TAG_SERVER_CAP = "ServerCap";

    private CameraRegisterListener mListener = null;

    /**
     * Becomes true only when a successful login reply lists CAPABILITY_NODE. Both flags are reset
     * at the start of each login attempt.
     */
    private boolean mNodeCapability = false;

    private boolean mRegistered = false;

    public interface CameraRegisterListener
    {
        void onRegisterCompleted(int result);
    }

    public static synchronized MonitorCameraRegister getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new MonitorCameraRegister();
        }

        return mInstance;
    }

    private MonitorCameraRegister()
    {
        super(RuntimeEnv.appContext);
    }

    /**
     * Returns "host:port/" with no scheme; 8080 is handed to the address helper. For example, host
     * "h" and port 8080 give "h:8080/", and the login URL becomes "h:8080/cameralist/1.0/login".
     * It returns null when no server address exists, and both URL builders pass that null on.
     */
    public String getUISUrl()
    {
        ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.CameraServer,
                8080);

        if (null == serverAddress)
        {
            MyLog.e(TAG, "getUISUrl ServerAddress is null");
            return null;
        }

        String url = null;
        url = serverAddress.getHostname() + ":" + serverAddress.getPort() + "/";

        return url;
    }

    private String getAuthorizationUrl()
    {
        String url = getUISUrl();
        if (null != url)
        {
            url = url + URL_AUTHORIZATION;
        }

        return url;
    }

    private String getCancelAuthorizationUrl()
    {
        String url = getUISUrl();
        if (null != url)
        {
            url = url + URL_CANCEL_AUTHORIZATION;
        }

        return url;
    }

    private String getAuthorizedContent()
    {
        SMManager sMManager = SMManager.getDefaultManager();

        // A LinkedHashMap iterates in insertion order, so the entries come out in the order they
        // are put here.
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("UserDN", sMManager.getUserdn());
        map.put("aasToken", sMManager.getUserAASToken());

        MonitorCameraPushToken pushToken = MonitorCameraPushToken.getInstance();

        map.put("pushToken", pushToken.isExist() ? pushToken.getTokenId() : "-1");
        map.put("APPID", "-1");
        map.put("Capability", CAPABILITY_NODE);

        return XMLFormat.createXML("Login", map);
    }

    private HttpRequestInfo authorization()
    {
        String url = getAuthorizationUrl();
        if (null == url)
        {
            MyLog.e(TAG, "getAuthorized url is null");
            return null;
        }

        String content = getAuthorizedContent();
        if (null == content)
        {
            MyLog.e(TAG, "getAuthorized content is null");
            return null;
        }

        /*
         * Set registered and node capability false before register
         */
        setRegistered(false);
        setNodeCapability(false);

        HttpRequestInfo requestInfo = new HttpPostInfo();
        requestInfo.setUrl(url);

        // This clears the JVM-wide default cookie handler, not just one for this request.
        CookieHandler.setDefault(null);
        HttpUtil.setUserAgent(requestInfo, "UE/4.0(tAPP810)");

        requestInfo.setBody(content);

        return requestInfo;
    }

    private HttpRequestInfo cancelAuthorization()
    {
        String url = getCancelAuthorizationUrl();
        if (null == url)
        {
            MyLog.e(TAG, "cancelAuthorization url is null");
            return null;
        }

        HttpRequestInfo requestInfo = new HttpPostInfo();
        requestInfo.setUrl(url);
        requestInfo.setBody("");

        return requestInfo;
    }

    /**
     * Returns true only for HTTP "200" whose first return_code is "102" or "103". For example, 200
     * with 103 gives true, while 200 with 000, any other status, a null response or a missing
     * element gives false.
     */
    private boolean needToRegister(HttpResponseInfo responseInfo)
    {
        if (null == responseInfo)
        {
            MyLog.e(TAG, "needToRegister null value");
            return false;
        }

        String code = responseInfo.getStatusCode();

        if (null == code)
        {
            MyLog.e(TAG, "Status code is null");
            return false;
        }

        if (0 == code.compareTo(RESPONSE_CODE))
        {
            String body = responseInfo.getBody();
            ArrayList<String> returnCode = XMLFormat.getElementValue(body, RESPONSE_TAG_RETURN_CODE);
            if (null != returnCode)
            {
                if (0 != returnCode.size())
                {
                    if ((0 == returnCode.get(0).compareTo(RESPONSE_SESSION_INVALID))
                            || (0 == returnCode.get(0).compareTo(RESPONSE_SESSION_OVERTIME)))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Succeeds only for HTTP 200 with first return_code "000". The first ServerCap value is split
     * on ';', and the capability flag is set if any piece exactly equals "+hierarchy-node":
     * "a;+hierarchy-node" sets it, "a;b" does not. Success is notified before returning the
     * Set-Cookie header value.
     */
    private String parseAuthorizationResponse(HttpResponseInfo responseInfo)
    {
        if (null == responseInfo)
        {
            MyLog.e(TAG, "Null value");
            return null;
        }

        String code = responseInfo.getStatusCode();

        if (null == code)
        {
            MyLog.e(TAG, "Status code is null");
            return null;
        }
        MyLog.i(TAG, "Response status code " + code);

        if (0 != code.compareTo(RESPONSE_CODE))
        {
            MyLog.e(TAG, "Response fail");
            return null;
        }

        String body = responseInfo.getBody();
        ArrayList<String> returnCode = XMLFormat.getElementValue(body, RESPONSE_TAG_RETURN_CODE);
        if (null == returnCode)
        {
            MyLog.e(TAG, "Response fail");
            return null;
        }

        if (0 == returnCode.size())
        {
            MyLog.e(TAG, "Response fail");
            return null;
        }

        if (0 != returnCode.get(0).compareTo(RESPONSE_OK))
        {
            MyLog.e(TAG, "Response fail");
            return null;
        }

        // Save node capability info
        ArrayList<String> nodeHierarchy = XMLFormat.getElementValue(body, RESPONSE_TAG_SERVER_CAP);
        if (null != nodeHierarchy)
        {
            if (0 != nodeHierarchy.size())
            {
                String[] nodes = nodeHierarchy.get(0).split(";");
                for (String node : nodes)
                {
                    if (0 == node.compareTo(CAPABILITY_NODE))
                    {
                        MyLog.i(TAG, "setNodeCapability is true");
                        setNodeCapability(true);
                        break;
                    }
                }
            }
        }

        setRegistered(true);
        notifyResult(RESULT_REGISTER_SUCCESS);

        return responseInfo.getHeadValue("Set-Cookie");
    }

    @Override
    protected HttpRequestInfo createRegistRequest()
    {
        HttpRequestInfo requestInfo = authorization();
        if (null == requestInfo)
        {
            // A null request is reported as FAIL_SYNC right away, and the null is still returned.
            notifyResult(RESULT_REGISTER_FAIL_SYNC);
        }

        return requestInfo;
    }

    @Override
    protected HttpRequestInfo createUnregistRequest()
    {
        return cancelAuthorization();
    }

    @Override
    protected String onRegistRespons(HttpResponseInfo httpResponseInfo)
    {

        String cookie = parseAuthorizationResponse(httpResponseInfo);

        // A null cookie means the reply was rejected, so FAIL is reported.
        if (null == cookie)
        {
            notifyResult(RESULT_REGISTER_FAIL);
        }

        return cookie;
    }

    @Override
    protected boolean isNeedRegist(HttpResponseInfo httpResponseInfo)
    {
        return needToRegister(httpResponseInfo);
    }

    private void setNodeCapability(boolean state)
    {
        mNodeCapability = state;
    }

    public boolean getNodeCapability()
    {
        return mNodeCapability;
    }

    /**
     * Only the registered flag is reset; the node-capability flag keeps its last value.
     */
    public void clearRegister()
    {
        mRegistered = false;
    }

    private void setRegistered(boolean state)
    {
        mRegistered = state;
    }

    public boolean isRegistered()
    {
        return mRegistered;
    }

    public void initRegister()
    {
        openSession();
    }

    public void setCameraRegisterListener(CameraRegisterListener listener)
    {
        mListener = listener;
    }

    /**
     * Copies the field to a local for the same reason as in the push-token class. With no
     * listener, results are lost.
     */
    private void notifyResult(int result)
    {
        CameraRegisterListener listener = mListener;
        if (null != listener)
        {
            listener.onRegisterCompleted(result);
        }
    }

}
