package lte.trunk.terminal.contacts.netUtils.client;

import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Description: CommonUnit, provide the interface for the common unit
 */
public class CommonUnit {

    /**
     * CommonUnit
     */
    private static final String TAG = "CommonUnit";

    /**
     * instance of the CommonUnit, make it singleton
     */
    private static CommonUnit mCommonUnit = new CommonUnit();

    /**
     * Eagerly created singleton; the constructor is private.
     */
    public static CommonUnit getInstance() {
        return mCommonUnit;
    }

    public String getCountryCode() {
        return CountryCodeUtils.getCountryCode();
    }

    /**
     * constructor of the CommonUnit
     */
    private CommonUnit() {}

    /**
     * get the userdn of current user object
     *
     * @return the userdn of current user
     */
    public String getUserDN() {
        // A null or empty cached value, as before login or after logout, defers to the security
        // manager's user DN.
        synchronized (mIsdnLock) {
            if (TextUtils.isEmpty(mUserDN)) {
                return SMManager.getDefaultManager().getUserdn();
            }
            return mUserDN;
        }
    }

    /**
     * get the AAS token of current user
     *
     * @return the AAS token of current user
     */
    public String getAastoken() {

        // Always asks the security manager directly. The mAastoken cached at login is never read
        // here. Any exception is logged and turned into null.
        synchronized (mAastokenLock) {
            Object obj = null;
            try {
                obj = SMManager.getDefaultManager().getUserAASToken();
            } catch (Exception e) {
                ECLog.e(TAG, e.getMessage());
                return null;
            }

            return (String) obj;
        }
    }

    /**
     * notify the CommonUnit the user login
     *
     * @param intent
     *            : intent save the user information, object=null forbidden
     * @return -1 if the intent is null, otherwise 0
     */
    public int notifyUserLogin(Intent intent) {
        // A null intent returns ERR_SAVE_SERVER_CAP (-1) and leaves the cached user state
        // untouched.
        if (null == intent) {
            return ERR_SAVE_SERVER_CAP;
        }

        // A missing "userISDN" extra stores null, so getUserDN falls back to the security manager.
        mUserDN = intent.getStringExtra("userISDN");

        try {
            // A failure is only logged: login still returns SUCCESS_SAVE_SERVER_CAP (0) and
            // mAastoken keeps its previous value.
            mAastoken = SMManager.getDefaultManager().getUserAASToken();
        } catch (Exception e) {
            ECLog.e(TAG, e.getMessage());
        }

        return SUCCESS_SAVE_SERVER_CAP;
    }

    /**
     * notify the CommonUnit the user logout
     *
     * @param intent
     *            : intent save the user information, object =null forbidden
     * @return -1 if the intent is null, otherwise 0
     */
    public int notifyUserLogout(Intent intent) {
        if (null == intent) {
            return ERR_SAVE_SERVER_CAP;
        }

        // Clearing the DN makes later getUserDN calls defer to the security manager.
        mUserDN = null;
        mAastoken = null;
        return SUCCESS_SAVE_SERVER_CAP;
    }

    /**
     * Get group member lock.
     * @return Group member lock.
     */
    public Object getGroupMemberLock() {
        // Exposes one shared object so group member and contact deletion can synchronize on it.
        // The field is never reassigned.
        return mGroupMemberLock;
    }

    /**
     * userDN、APPtoken and Aastoken lock
     */
    private Object mIsdnLock = new Object();

    /**
     * userDN、APPtoken and Aastoken lock
     */
    private Object mAastokenLock = new Object();

    /**
     *  group member、contact deletion lock
     */
    private Object mGroupMemberLock = new Object();
    /**
     * the userDN value of login user
     */
    private String mUserDN = null;

    /**
     * the AAS Token of login user
     */
    private String mAastoken = null;

    /** default xml encode string */
    public static final String XMLENCODESTR = "UTF-8";

    /**
     * network version
     */
    public static final String NETWORK_VERSION = "4.0";

    /**
     * network version for IMEI
     */
    public static final String NETWORK_VERSION_IMEI = "4.0.4";

    /**
     * network version for group 512
     */
    public static final String NETWORK_VERSION_512GROUP = "4.0.3";

    /**
     * network version for capability
     */
    public static final String NETWORK_VERSION_CAPABILITY = "4.0.4";

    /**
     * 错误码
     */
    public static final int ERR_CODE_INNER_ERR = -1; // 系统内部错误，例如分配内存失败
    /**
     * Same value as UDC_ERRORCODE.NO_RESOURCE (200).
     */
    public static final int ERR_CODE_SOURCE_NOT_EXIST = 200; // 资源不存在
    public static final int ERR_CODE_FORMAT_ERR = 202; // 格式错误
    public static final int ERR_CODE_HTTP_RESPOND = 204; // http回复失败
    /**
     * 205 is also the value of ERR_LOCAL_LOGIN, so the number alone cannot tell the two apart. 206
     * is a separate code for group members.
     */
    public static final int ERR_CODE_GROUP_INCREMENT_NEEDFULLREQUEST = 205; // 需要全量请求
    public static final int ERR_CODE_GROUP_MEMBER_INCREMENT_NEEDFULLREQUEST = 206; // 需要全量请求
    public static final int ERR_CODE_GROUP_MEMBER_CANTFETCHMEMBERS = 207; // 无法get到数据
    public static final int ERR_CODE_AASTOKEN_FAILED = 100;// 安全模块内部错误
    public static final int ERR_CODE_COOKIE_FAILED = 500;// 获取cookie失败
    public static final int ERR_CODE_BUILD_REQUESTBODY_FAILED = 501; // 构建请求body失败
    public static final int ERR_CODE_URL_ERROR = 502; // 构建请求url失败
    public static final int ERR_CODE_PARSE_UDC_RETURNCODE_FAILED = 503; // 解析消息体失败
    public static final int ERR_CODE_GET_UDC_RESPOND_FAILED = 504; // comm模块通讯失败
    public static final int ERR_CODE_DATABASE_PROCESS_FAILED = 505; // 数据库处理失败
    public static final int ERR_CODE_BUILD_GROUP_FAILED = 506; // 构造用户组失败

    /**
     * 本地登录
     */
    public static final int ERR_LOCAL_LOGIN = 205;

    /**
     * Login and logout constants share a value per server (0 here, 1 for the group server). They
     * identify the server, not the event.
     */
    public static final int ECONTACTS_SERVER_LOGIN = 0;

    public static final int ECONTACTS_SERVER_LOGOUT = 0;

    public static final int GROUP_SERVER_LOGIN = 1;

    public static final int GROUP_SERVER_LOGOUT = 1;

    public static final String GROUP_DELTA = "GroupDelta";

    public static final String GROUP_MEM_DELTA = "GroupMemDelta";

    public static final String PUSH_GROUP_OP_ID = "pushAllGroupOpId";

    /**
     * success code
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * not found code
     */
    public static final int STATUS_CODE_NOT_FOUND = 404;

    /**
     * error to save server SCANNING SWITCH
     */
    public static final int ERR_SAVE_SERVER_CAP = -1;

    /**
     * success code to save server SCANNING SWITCH
     */
    public static final int SUCCESS_SAVE_SERVER_CAP = 0;

    /**
     * http头封装-重载标记
     */
    public static final String HTTP_HEADER_TAG_XHTTP = "X-HTTP-Method-Override";

    /**
     * http头封装-重载get标记
     */
    public static final String HTTP_HEADER_VALUE_GET = "GET";

    /**
     * http头封装-会话ID
     */
    public static final String HTTP_HEADER_TAG_SESSIONID = "sessionId";

    /**
     * http头封装-编码方式
     */
    public static final String HTTP_HEADER_TAG_ENCODE = "xml;charset=UTF-8";

    /**
     * http协议字段
     */
    public static final String HTTP_PROTOCOL_TAG = "https://";

    /**
     * http头封装-TAG_CONTENTTYPE
     */
    public static final String HTTP_HEADER_TAG_CONTENTTYPE = "Content-Type";

    /**
     * http头封装-SET_COOKIE
     */
    public static final String HTTP_HEADER_TAG_SET_COOKIE = "set-cookie";

    /**
     * http头封装-COOKIE
     */
    public static final String HTTP_HEADER_TAG_COOKIE = "cookie";

    /**
     * http头封装-ACCEPT_ENCODING
     */
    public static final String HTTP_HEADER_TAG_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * http 头封装 - value gzip
     */
    public static final String HTTP_HEADER_VALUE_GZIP = "gzip";

    /**
     * server capability - dynamic group auth
     */
    public static final String SERVER_CAP_DYNAMIC_GROUP_AUTH = "dynamicgroupauth=50";

    /**
     * server capability - scanning switch
     */
    public static final String SERVER_CAP_SCANNING_SWITCH = "scanningswitch";

    /**
     * UDC error codes
     */
    public interface UDC_ERRORCODE {
        /**
         * Equal to ERR_CODE_SOURCE_NOT_EXIST.
         */
        int NO_RESOURCE = 200;

        int OK = 0;
    }

    public static final int SUCCESS_DOWNLOAD_DEFAULT_CONTACT = 10;

    /**
     * http body - return code
     */
    public static final String HTTP_BODY_RETURN_CODE = "return_code";

    /**
     * http body - return message
     */
    public static final String HTTP_BODY_RETURN_MESSAGE = "return_message";

    /**
     * create Response
     *
     * @return instance of Response class
     */
    public Response getResponseInstance() {
        // Returns a fresh object each call. Its return code defaults to 0, which equals
        // SUCCESS_CODE and UDC_ERRORCODE.OK, so a response never filled in reads as success.
        return new Response();
    }

    /**
     * Description: CommunUnit.Response, save the response information
     */
    public class Response {
        /**
         * return code from Server
         */
        private int mReturnCode;

        /**
         * return message from Server
         */
        private String mReturnMessage;

        /**
         * constructor of the Response
         */
        public Response() {}

        /**
         * set return code from Server
         * @param returnCode
         */
        public void setReturnCode(int returnCode) {
            this.mReturnCode = returnCode;
        }

        /**
         * get return code from Server
         * @return return code
         */
        public int getReturnCode() {
            return this.mReturnCode;
        }

        /**
         * set return message from Server
         * @param returnMessage
         */
        public void setReturnMessage(String returnMessage) {
            this.mReturnMessage = returnMessage;
        }

        /**
         * get return message from Server
         * @return return message
         */
        public String getReturnMessage() {
            return this.mReturnMessage;
        }

        /**
         * Load the response info to string
         * @return output string of response
         */
        public String toString() {
            // With nothing set, this yields "== Response ==\n  returnCode: 0\n  returnMessage:
            // null\n".
            String info = "== Response ==\n";
            String returnCode = "  returnCode: " + this.mReturnCode + "\n";
            String returnMessage = "  returnMessage: " + this.mReturnMessage + "\n";

            info += returnCode;
            info += returnMessage;
            return info;
        }
    }

    /**
     * capability tag for the current cluster group
     */
    public static final String CURRENT_GROUP_UPLOAD_CAPABILITY = "CurrentClusterGroup";
}
