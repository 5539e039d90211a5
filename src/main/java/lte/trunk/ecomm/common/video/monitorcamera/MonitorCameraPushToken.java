/*
 * Keeps one push-service token for a fixed app id, requests and releases it through PushManager,
 * and reports each outcome to a single listener as an integer result code. The broadcast receiver
 * that initReceiver registers drives the flow: a push-service-available broadcast or a successful
 * login calls requestPushToken, and the answer arrives later in onTokenObtained. A logout releases
 * the token, resets MonitorCameraRegister's registered flag and, if asked, empties the camera
 * cache. processMessage watches pushed "UPDATE CameraList" messages and reports when their Etag
 * differs from the cached root node's name. MonitorCameraRegister reads the token id from here for
 * its login body.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;

public class MonitorCameraPushToken extends PushCallback
{

    private static final String TAG = "MonitorCameraModule_Token";

    /**
     * Codes passed to onPushTokenCompleted. Only one listener is kept, so a later
     * setCameraPushTokenListener call replaces the earlier one.
     */
    public static final int RESULT_PUSH_TOKEN_OBTAINED = 0;

    public static final int RESULT_PUSH_TOKEN_GET_FAIL = 1;

    public static final int RESULT_UNIQUE_TAG_UPDATED = 2;

    public static final int RESULT_PUSH_TOKEN_RELEASED = 3;

    public static final int RESULT_LOGOUT_CLEAR = 4;

    private static final String KEY_PUSH_MSG_CMD = "pushmsgcmd";

    private static final String KEY_PUSH_PARAMS = "para";

    private static final String KEY_PUSH_UNIQUE_MARK = "Etag";

    /**
     * Created lazily by getInstance. Creating it also registers this object as a PushManager
     * callback, so construction has that side effect.
     */
    private static MonitorCameraPushToken mInstance = null;

    private CameraPushTokenListener mListener = null;

    private PushManager mPushManager = null;

    /**
     * Holds the app id and the current token id. A null or empty token id means "no token" for
     * isExist.
     */
    private Token mToken = new Token();

    public interface CameraPushTokenListener
    {
        void onPushTokenCompleted(int result);
    }

    /**
     * Synchronized so two threads cannot each build an instance, which would register two push
     * callbacks.
     */
    public static synchronized MonitorCameraPushToken getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new MonitorCameraPushToken();
        }

        return mInstance;
    }

    private MonitorCameraPushToken()
    {
        // The app id must be set before addCallback, because the callback is registered under
        // mToken.getAppId(). The token id starts null, so isExist is false until onTokenObtained
        // stores one.
        mToken.setAppID("2004");
        mToken.setTokenID(null);

        mPushManager = new PushManager(RuntimeEnv.appContext);
        mPushManager.addCallback(mToken.getAppId(), MonitorCameraPushToken.this);
    }

    private PushManager getPushManager()
    {
        return mPushManager;
    }

    public boolean isExist()
    {
        if (TextUtils.isEmpty(mToken.getTokenID()))
        {
            return false;
        }

        return true;
    }

    public String getTokenId()
    {
        return mToken.getTokenID();
    }

    private void setTokenId(String token)
    {
        mToken.setTokenID(token);
    }

    public String getAppId()
    {
        return mToken.getAppId();
    }

    /**
     * The field is copied to a local so that a concurrent setCameraPushTokenListener(null) cannot
     * slip in between the check and the call. With no listener, results are dropped silently.
     */
    private void notifyResult(int result)
    {
        CameraPushTokenListener listener = mListener;
        if (null != listener)
        {
            listener.onPushTokenCompleted(result);
        }
    }

    /**
     * The local token id is cleared at once, without waiting for onTokenReleased, so isExist turns
     * false immediately. onTokenReleased, if it follows, clears it again and reports RELEASED.
     */
    public void clearPushToken()
    {
        PushManager pushManager = getPushManager();

        if (null != pushManager)
        {
            pushManager.releaseToken(mToken);
        }

        mToken.setTokenID(null);
    }

    /**
     * The request is asynchronous, and success is reported only from onTokenObtained. GET_FAIL is
     * reported here only when there is no manager or requestToken returns nonzero. A zero return
     * reports nothing yet.
     */
    public void requestPushToken()
    {
        MyLog.i(TAG, "requestPushToken");
        PushManager pushManager = getPushManager();

        if (null == pushManager)
        {
            notifyResult(RESULT_PUSH_TOKEN_GET_FAIL);
            return;
        }

        int result = pushManager.requestToken(getAppId());

        if (0 != result)
        {
            notifyResult(RESULT_PUSH_TOKEN_GET_FAIL);
        }
    }

    @Override
    public void onTokenObtained(Token token)
    {
        if ((null == token) || TextUtils.isEmpty(token.getAppId()) || TextUtils.isEmpty(token.getTokenID()))
        {
            MyLog.e(TAG, "Data is null");
            notifyResult(RESULT_PUSH_TOKEN_GET_FAIL);
            return;
        }

        // A token for another app id is ignored and no result is reported, so any previous token
        // id stays as it was.
        if (token.getAppId().compareTo("2004") != 0)
        {
            MyLog.e(TAG, "App id invalid");
            return;
        }

        setTokenId(token.getTokenID());
        notifyResult(RESULT_PUSH_TOKEN_OBTAINED);
    }

    @Override
    public void onTokenReleased(ReturnInfo returnInfo)
    {
        MyLog.i(TAG, "onTokenReleased");
        // The token id is reset whatever returnInfo says, because returnInfo is never inspected.
        setTokenId(null);
        notifyResult(RESULT_PUSH_TOKEN_RELEASED);
    }

    @Override
    public void processMessage(PushMsg pushMsg)
    {
        MyLog.i(TAG, "processMessage");

        if (null == pushMsg)
        {
            MyLog.e(TAG, "processMessage pushMsg is null");
            return;
        }

        // The command, params and Etag properties must all be non-empty. If any one is empty, the
        // message is dropped without notifying.
        String cmd = pushMsg.getProperty(KEY_PUSH_MSG_CMD).toString();

        if (TextUtils.isEmpty(cmd))
        {
            return;
        }

        // CameraList
        String params = pushMsg.getProperty(KEY_PUSH_PARAMS).toString();
        if (TextUtils.isEmpty(params))
        {
            return;
        }

        String uniqueMark = pushMsg.getProperty(KEY_PUSH_UNIQUE_MARK).toString();
        if (TextUtils.isEmpty(uniqueMark))
        {
            return;
        }

        // Command and params are compared ignoring case, but the Etag is compared exactly against
        // the name of cached node "0". For example, Etag "A2" against node name "A1" reports
        // UNIQUE_TAG_UPDATED, and "A1" against "A1" reports nothing.
        if (cmd.equalsIgnoreCase("UPDATE") && params.equalsIgnoreCase("CameraList"))
        {
            // Compare unique mark
            MonitorCameraNode node = MonitorCameraCache.getInstance().getNode("0");
            if ((null == node) || TextUtils.isEmpty(node.getNodeName()))
            {
                return;
            }
            if (uniqueMark.compareTo(node.getNodeName()) != 0)
            {
                notifyResult(RESULT_UNIQUE_TAG_UPDATED);
            }
        }

    }

    public void setCameraPushTokenListener(CameraPushTokenListener listener)
    {
        mListener = listener;
    }

    public void initReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        // Only senders holding the given permission can deliver these broadcasts. With a null
        // scheduler, onReceive runs on the main thread.
        RuntimeEnv.appContext.registerReceiver(mReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ((null != intent) && (null != intent.getAction()))
            {
                String action = intent.getAction();

                if (action.compareTo("lte.trunk.action.PUSH_SERVICE_AVAILABLE") == 0)
                {
                    MyLog.i(TAG, "Push service available");
                    requestPushToken();
                }
                else if (action.compareTo("lte.trunk.action.tapp.USER_LOGOUT") == 0)
                {
                    MyLog.i(TAG, "User logout, clear push token");
                    // The token is released first, then the registered flag is reset. The cache is
                    // wiped, and LOGOUT_CLEAR is reported, only when the clearData extra is true;
                    // it defaults to false when absent.
                    clearPushToken();
                    MonitorCameraRegister.getInstance().clearRegister();
                    boolean clearFlag = intent.getBooleanExtra("clearData", false);
                    if (clearFlag)
                    {
                        MyLog.i(TAG, "Clear cache and db");
                        MonitorCameraCache.getInstance().clearCache(true);
                        notifyResult(RESULT_LOGOUT_CLEAR);
                    }

                }
                else if (action.compareTo("lte.trunk.action.tapp.USER_LOGIN") == 0)
                {
                    // loginMode defaults to 3 when missing, so only an explicit 0 triggers a token
                    // request.
                    int result = intent.getIntExtra("loginMode", 3);

                    if (0 == result)
                    {
                        MyLog.i(TAG, "User login success");
                        requestPushToken();
                    }
                }
            }
        }
    };
}
