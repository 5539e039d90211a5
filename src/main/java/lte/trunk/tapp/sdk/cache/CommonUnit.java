/*
 * Process-wide holder for the logged-in user's number and token, plus shared constants for contact
 * and group server requests: protocol strings, HTTP header names and numeric result codes. The
 * eager singleton keeps the user fields; notifyUserLogin fills them from an Intent and the
 * SMManager default manager, and notifyUserLogout clears them. Getters and setters guard each
 * field with its own lock object, so reading the number never waits on the token lock. Response is
 * a plain holder for a return code and message, obtained through getResponseInstance.
 */
package lte.trunk.tapp.sdk.cache;

import android.content.Intent;
import android.os.Build;

import lte.trunk.tms.api.sm.SMManager;

public class CommonUnit {

    // /////////////////////////////////////////////////////////////////////////
    // Local class / interface definition
    // /////////////////////////////////////////////////////////////////////////

    public interface UDC_ERRORCODE {
        int OK = 0;
        int NO_RESOURCE = 200;
    }

    public static final String NETWORK_VERSION_CAPABILITY = "4.0.4";

    public static final String NETWORK_VERSION_512GROUP = "4.0.3";

    public static final String NETWORK_VERSION = "4.0";

    public static final String PUSH_GROUP_OP_ID = "pushAllGroupOpId";

    public static final String SERVER_CAP_DYNAMIC_GROUP_AUTH = "dynamicgroupauth=50";

    public static final String SERVER_CAP_SCANNING_SWITCH = "scanningswitch";

    public static final String XMLENCODESTR = "UTF-8";

    public static final String HTTP_PROTOCOL_TAG = "https://";

    public static final String HTTP_HEADER_TAG_CONTENTTYPE = "Content-Type";

    public static final String HTTP_HEADER_TAG_COOKIE = "cookie";

    public static final String HTTP_HEADER_TAG_SET_COOKIE = "set-cookie";

    public static final String HTTP_HEADER_TAG_ENCODE = "xml;charset=UTF-8";

    public static final String HTTP_HEADER_TAG_XHTTP = "X-HTTP-Method-Override";

    public static final String HTTP_BODY_RETURN_CODE = "return_code";

    public static final String HTTP_BODY_RETURN_MESSAGE = "return_message";

    // ErrorCode NO.
    public static final int ERR_CODE_INNER_ERR = -1;

    public static final int ERR_CODE_FORMAT_ERR = 202;

    public static final int ERR_CODE_SOURCE_NOT_EXIST = 200;

    public static final int ERR_CODE_HTTP_RESPOND = 204;

    // login error .
    public static final int ERR_LOCAL_LOGIN = 205;

    public static final int ERR_SAVE_SERVER_CAP = -1;

    // EcontactServer status .
    public static final int ECONTACTS_SERVER_LOGOUT = 0;

    public static final int ECONTACTS_SERVER_LOGIN = 0;

    // GroupServer status .
    public static final int GROUP_SERVER_LOGIN = 1;

    public static final int GROUP_SERVER_LOGOUT = 1;

    public static final int ERR_CODE_COOKIE_FAILED = 500;

    public static final int ERR_CODE_BUILD_REQUESTBODY_FAILED = 501;

    public static final int ERR_CODE_URL_ERROR = 502;

    public static final int ERR_CODE_PARSE_UDC_RETURNCODE_FAILED = 503;

    public static final int ERR_CODE_GET_UDC_RESPOND_FAILED = 504;

    public static final int ERR_CODE_DATABASE_PROCESS_FAILED = 505;

    public static final int ERR_CODE_BUILD_GROUP_FAILED = 506;

    // Success code
    public static final int SUCCESS_CODE = 0;

    public static final int SUCCESS_SAVE_SERVER_CAP = 0;

    public static final int SUCCESS_DOWNLOAD_DEFAULT_CONTACT = 10;

    private static final String TAG = "CommonUnit";

    /**
     * Created eagerly when the class loads, so getInstance needs no synchronization and never
     * returns null.
     */
    private static CommonUnit mCommonUnit = new CommonUnit();

    private String mUserDN = null;

    private String mAastoken = null;

    /**
     * Separate lock objects let the number and token accessors run at the same time, each field
     * being read and written under its own lock.
     */
    private Object mIsdnLock = new Object();

    private Object mAastokenLock = new Object();

    public static CommonUnit getInstance() {
        return mCommonUnit;
    }

    private CommonUnit() {

    }

    public String getUserDN() {
        synchronized (mIsdnLock) {
            return mUserDN;
        }
    }

    public void setUserDN(String isdn) {
        synchronized (mIsdnLock) {
            mUserDN = isdn;
        }
    }

    /**
     * Both branches of the manufacturer check read the token from the SMManager default manager.
     * The result therefore reflects SMManager at call time, not the value stored by setAastoken or
     * notifyUserLogin.
     */
    public String getAastoken() {
        synchronized (mAastokenLock) {
            if (Build.MANUFACTURER.equals("EXAMPLE-VENDOR")) {
                return SMManager.getDefaultManager().getUserAASToken();
            } else {
                return SMManager.getDefaultManager().getUserAASToken();
            }
        }
    }

    public void setAastoken(String aastoken) {
        synchronized (mAastokenLock) {
            mAastoken = aastoken;
        }
    }

    /**
     * Returns ERR_CODE_INNER_ERR (-1) for a null intent. Otherwise it takes the number from the
     * "userISDN" extra (null if that extra is absent), copies the current SMManager token and
     * returns SUCCESS_CODE (0).
     */
    public int notifyUserLogin(Intent intent) {
        if (intent == null) {
            return ERR_CODE_INNER_ERR;
        }

        // get isdn
        mUserDN = intent.getStringExtra("userISDN");
        // get aastoken
        if (Build.MANUFACTURER.equals("EXAMPLE-VENDOR")) {
            mAastoken = SMManager.getDefaultManager().getUserAASToken();
        } else {
            mAastoken = SMManager.getDefaultManager().getUserAASToken();
        }
        return SUCCESS_CODE;
    }

    /**
     * The intent is only checked for null and its contents are never read. For any non-null
     * intent, both the number and the token are cleared.
     */
    public int notifyUserLogout(Intent intent) {
        if (intent == null) {
            return ERR_CODE_INNER_ERR;
        }

        mUserDN = null;
        mAastoken = null;

        return SUCCESS_CODE;
    }

    /**
     * Response is an inner class, so it can only be created through a CommonUnit. Each call
     * returns a new, independent object with code 0 and a null message.
     */
    public Response getResponseInstance() {
        return new Response();
    }

    public class Response {

        private int mReturnCode;

        private String mReturnMessage;

        public void setReturnCode(int returnCode) {
            mReturnCode = returnCode;
        }

        public int getReturnCode() {
            return mReturnCode;
        }

        public void setReturnMessage(String returnMessage) {
            mReturnMessage = returnMessage;
        }

        public String getReturnMessage() {
            return mReturnMessage;
        }

        @Override
        public String toString() {
            // Builds a multi-line dump in which a message that was never set prints as "null".
            String returnCode = "  returnCode: " + mReturnCode + "\n";
            String returnMessage = "  returnMessage: " + mReturnMessage + "\n";
            String result = "== Response ==" + "\n" + returnCode
                    + returnMessage;
            return result;
        }
    }
}
