/*
 * Manages registration with the log server through the HttpSession hooks it overrides. It builds
 * Register and DeRegister XML posts to the log server's /register.jsp from the Token set through
 * setToken, and returns null when there is no token or no address. Registration responses are
 * turned into a session ID from the Set-Cookie header. Failures schedule a retry on the handler,
 * with a delay taken from OmConstants.reRrgistPeriod at index mReRegistCount. That index grows
 * with each failure, is capped at 7, and resets on deregistration, logout or loss of network.
 */
package lte.trunk.tapp.om.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Map;

import lte.trunk.tapp.om.OmAppRegMsg;
import lte.trunk.tapp.om.OmCommonUtils;
import lte.trunk.tapp.om.OmConstants;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.https.HttpSession;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

public class LogHttpSession extends HttpSession {
    private static final String TAG = "LS";

    private static final String HEAD_KEY = "Set-Cookie";

    /**
     * The lock is static, so every instance shares it; it keeps a token's ID and app ID together
     * while setToken runs alongside request building.
     */
    private static final Object tokenLock = new Object();

    private Token mToken;

    private Context mContext;

    private final int mRegWhat = 1;

    /**
     * Indexes OmConstants.reRrgistPeriod, so that array needs at least eight entries for the cap
     * of 7.
     */
    private int mReRegistCount = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this session.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (msg.what == mRegWhat) {
                // Clearing pending copies first means only one retry runs, even if several
                // failures queued messages.
                removeMessages(mRegWhat);

                repeatRegister();

            }
        }
    };

    public LogHttpSession(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    protected HttpRequestInfo createRegistRequest() {
        return register();
    }

    @Override
    protected HttpRequestInfo createUnregistRequest() {
        mReRegistCount = 0;
        return deRegister(null);
    }

    @Override
    protected HttpRequestInfo createUnregistRequest(Object obj) {
        mReRegistCount = 0;
        String userDN = null;
        // A non-String argument is ignored, so the DeRegister body keeps the TUSN that OmAppRegMsg
        // filled in itself.
        if (obj instanceof String) {
            userDN = (String) obj;
        }
        return deRegister(userDN);
    }

    /**
     * Retries only when the user is logged in and an IP is active; otherwise the backoff resets.
     * The count is kept on retry, so a further failure waits longer.
     */
    private void repeatRegister() {
        SMManager smManager = SMManager.getDefaultManager();
        int loginStatus = smManager.getLoginStatus();

        // 0 means the user is logged in
        if (loginStatus != 0) {
            MyLog.i(TAG, "user is not online, cancel repeat regist");
            mReRegistCount = 0;
            return;
        }

        String ip = NetworkManager.getActiveIp(mContext);

        if (!TextUtils.isEmpty(ip)) {
            MyLog.w(TAG, "repeat Register");
            openSession();
        } else {
            MyLog.e(TAG, "Network error, register failed!");
            mReRegistCount = 0;
        }

    }

    /**
     * Returns the session ID, or null on failure. A null response, an empty body or a reason code
     * of -1 each schedule a retry. Other nonzero codes return null without retrying, unless the
     * eApp version is 300.
     */
    @Override
    protected String onRegistRespons(HttpResponseInfo httpInfo) {
        MyLog.i(TAG, "onRegistRespons()");

        if (httpInfo == null) {
            MyLog.e(TAG, "httpInfo is null");
            // Example: after eight failures the count is 8 and is clamped to 7, so the wait is
            // reRrgistPeriod[7] times 1000 ms. The count then becomes 8 again and is clamped again
            // on the next failure.
            if (mReRegistCount > 7) {
                mReRegistCount = 7;
            }
            handler.sendEmptyMessageDelayed(mRegWhat,
                    OmConstants.reRrgistPeriod[mReRegistCount] * 1000);
            mReRegistCount++;

            return null;
        }

        String body = httpInfo.getBody();
        if (TextUtils.isEmpty(body)) {
            MyLog.e(TAG, "body is null");

            if (mReRegistCount > 7) {
                mReRegistCount = 7;
            }
            handler.sendEmptyMessageDelayed(mRegWhat,
                    OmConstants.reRrgistPeriod[mReRegistCount] * 1000);
            mReRegistCount++;

            return null;
        }

        String session = null;
        // Only code 0 reads the Set-Cookie header; codes 1 to 8 leave session null without a
        // retry.
        int ret = parseRegRspMsg(body);
        if (ret == -1) {
            MyLog.e(TAG, "reasonCode error");

            if (mReRegistCount > 7) {
                mReRegistCount = 7;
            }
            handler.sendEmptyMessageDelayed(mRegWhat,
                    OmConstants.reRrgistPeriod[mReRegistCount] * 1000);
            mReRegistCount++;
            return null;
        } else if (ret == 0) {
            Map<String, String> heads = httpInfo.getHead();
            if (heads != null) {
                session = heads.get(HEAD_KEY);
            }
        }

        // eApp version 300 always gets this constant session, even when the reason code was an
        // error.
        if (getEappVerion() == 300) {
            session = "NO_SESSION_ID";
        }

        MyLog.e(TAG, "session=" + LogUtils.toSafeId(session));
        return session;
    }

    /**
     * Returns true only for status 200 with a non-empty body other than "success", an eApp version
     * other than 300, and a body that OmCommonUtils.isSessionOverdue accepts.
     */
    @Override
    protected boolean isNeedRegist(HttpResponseInfo httpInfo) {
        MyLog.i(TAG, "isNeedRegist()");

        if (null == httpInfo) {
            MyLog.w(TAG, "httpInfo is null");

            return false;
        }

        String retCode = httpInfo.getStatusCode();
        MyLog.i(TAG, "retCode=" + retCode);

        if (!"200".equals(retCode)) {
            return false;
        }

        String body = httpInfo.getBody();
        if (TextUtils.isEmpty(body)) {
            MyLog.w(TAG, "register body is null");
            return false;
        }

        if (getEappVerion() == 300) {
            return false;
        }

        MyLog.i(TAG, "body=" + body);

        if ("success".equals(body.trim())) {
            return false;
        }

        return OmCommonUtils.isSessionOverdue(body);
    }

    public void setToken(Token token) {
        synchronized (tokenLock) {
            mToken = token;
        }
    }

    /**
     * Returns -1 when the version is unknown; -1 never equals 300, so such devices take the normal
     * path.
     */
    private int getEappVerion() {
        VersionUtil.ProductVersion Ver = VersionUtil.getEAppVersion();

        if (Ver == null) {
            MyLog.e(TAG, "eUDC Ver is null!");
            return -1;
        }

        return Ver.versionCode;
    }

    /**
     * Both token fields are read inside one lock, so a concurrent setToken cannot mix values from
     * two tokens.
     */
    private HttpRequestInfo register() {
        MyLog.i(TAG, "register()");

        String host = OmCommonUtils.getLogServerAddress();

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        String uri = host.concat("/register.jsp");

        OmAppRegMsg myOmAppRegMsg = new OmAppRegMsg(mContext, uri);

        synchronized (tokenLock) {
            if (mToken == null) {
                MyLog.i(TAG, "mToken is null");

                return null;

            }
            myOmAppRegMsg.setTOKEN(mToken.getTokenID());
            myOmAppRegMsg.setAPPID(mToken.getAppId());
        }

        return myOmAppRegMsg.genAppRegMsg();
    }

    private HttpRequestInfo deRegister(String userDN) {
        MyLog.i(TAG, "deRegister()");
        String host = OmCommonUtils.getLogServerAddress();

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        String uri = host.concat("/register.jsp");

        OmAppRegMsg myOmAppRegMsg = new OmAppRegMsg(mContext, uri);

        synchronized (tokenLock) {
            if (mToken == null) {
                MyLog.w(TAG, "Token is null)");
                return null;
            }
            myOmAppRegMsg.setTOKEN(mToken.getTokenID());
            myOmAppRegMsg.setAPPID(mToken.getAppId());
        }

        // An empty or null userDN keeps the TUSN already in the message.
        if (!TextUtils.isEmpty(userDN)) {
            myOmAppRegMsg.setTUSN(userDN);
        }

        return myOmAppRegMsg.genAppDeRegMsg();
    }

    /**
     * Maps the reason code at key 0 to a return value: 0 is success, 1 to 8 are known errors, and
     * -1 covers a missing body, a missing code or an unknown code. A non-numeric code makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private int parseRegRspMsg(String body) {
        if (TextUtils.isEmpty(body)) {
            MyLog.i(TAG, "body is null");
            return -1;
        }

        SparseArray<String> msg = OmCommonUtils.parseAppRegRspMsg(body);

        if (msg == null) {
            MyLog.i(TAG, "RegRspMsg is null");
            return -1;
        }

        String reasonCode = msg.get(0);
        MyLog.i(TAG, "body=" + body);
        MyLog.i(TAG, "reasonCode=" + reasonCode);

        if (TextUtils.isEmpty(reasonCode)) {
            return -1;
        }

        int retcode = Integer.parseInt(reasonCode);

        if (retcode == 0) {
            MyLog.i(TAG, "register to logserver successfully");
            return 0;
        } else if (8 == retcode) {
            MyLog.w(TAG, "aasToken is  overdue!");

            SMManager sm = SMManager.getDefaultManager();

            if (sm != null) {
                // Code 8 also tells the SM manager that the device token has expired.
                sm.sendDeviceTokenOverdue();
            }

            return 8;
        } else if (1 == retcode) {
            MyLog.e(TAG, "register to logserver:APPID error!");
            return 1;
        } else if (2 == retcode) {
            MyLog.e(TAG, "register to logserver:Token error!");
            return 2;
        } else if (3 == retcode) {
            MyLog.e(TAG, "register to logserver:IMSI or IMEI error!");
            return 3;
        } else if (4 == retcode) {
            MyLog.e(TAG, "register to logserver:Tusn error!");
            return 4;
        } else if (5 == retcode) {
            MyLog.e(TAG, "register to logserver:Version error!");
            return 5;
        } else if (6 == retcode) {
            MyLog.e(TAG, "register to logserver:Repeat register!");
            return 6;
        } else if (7 == retcode) {
            MyLog.e(TAG, "register to logserver:Token overflow!");
            return 7;
        }

        // Codes outside 0 to 8 end here, and the -1 result makes onRegistRespons schedule a retry.
        MyLog.e(TAG, "register to logserver:parseRegRspMsg() failed. body = " + body);

        return -1;

    }

}
