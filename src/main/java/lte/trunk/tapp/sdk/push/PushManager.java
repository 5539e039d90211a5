/*
 * Finds the push service on the device and builds an explicit intent to start it. It also holds
 * shared constants: broadcast actions, permissions, callback message codes, source application
 * identifiers, token modes and key names. resolvePushService queries PackageManager with an
 * implicit intent and caches the resulting component in a static field. getPushIntent builds on
 * that result.
 */
package lte.trunk.tapp.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PUSH";

    private static final String ACTION_PUSH_SERVICE = "lte.trunk.action.PUSH_SERVICE";

    private static final String ACTION_START_SERVICE = "lte.trunk.tapp.action.START_SERVICE";

    public static final String ACTION_PUSH_SERVICE_AVAILABLE = "lte.trunk.action.PUSH_SERVICE_AVAILABLE";

    public static final String ACTION_PUSH_SERVICE_UNAVAILABLE = "lte.trunk.action.PUSH_SERVICE_UNAVAILABLE";

    public static final String ACTION_PUSH_SERVICE_STARTED = "lte.trunk.action.PUSH_SERVICE_STARTED";

    public static final String INTENT_EXTRA_PUSH_MSG = "lte.trunk.tapp.extra.PUSH_MSG";

    /**
     * Set only after a successful lookup. A failed lookup leaves it null, so the next call queries
     * again.
     */
    private static ComponentName pushComponent;

    public static final String PERMISSION_PUSH_MANAGER = "lte.trunk.permission.PUSH_MANAGER";

    public static final String PERMISSION_PUSH_USER = "lte.trunk.permission.PUSH_USER";

    /**
     * The context is not used. All lookups are static and take their own Context.
     */
    public PushManager(Context context) {

        Log.i("PUSH", "PushManager enter!");
    }

    /**
     * Returns null when context is null or no service matches. Otherwise it returns an intent with
     * ACTION_START_SERVICE addressed to the resolved component.
     */
    public static Intent getPushIntent(Context context) {

        if (context == null) {

            Log.i(TAG, "function entry params has null");
            return null;
        }

        ComponentName pushComp = resolvePushService(context);
        if (pushComp == null) {
            return null;
        }
        return createServiceIntent(pushComp);
    }

    private static Intent createServiceIntent(ComponentName component) {

        // The action here differs from the one used for resolution. Setting the component makes
        // the intent explicit, so it is delivered to that service.
        Intent intent = new Intent(ACTION_START_SERVICE);
        intent.setComponent(component);

        return intent;
    }

    public static ComponentName resolvePushService(Context context) {

        if (context == null) {

            Log.i(TAG, "function entry params has null");
            return null;
        }

        // A cache hit skips the PackageManager query. A non-null context is still required by the
        // check above.
        if (pushComponent != null) {
            return pushComponent;
        }

        Intent intent = new Intent(ACTION_PUSH_SERVICE);
        // GET_RESOLVED_FILTER also fills in the matched filter in ResolveInfo, but only
        // serviceInfo is read below.
        ResolveInfo info = context.getPackageManager().resolveService(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (info == null) {
            Log.e(TAG, "Cann't find PushService by intent:" + intent);
            return null;
        }
        pushComponent = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);

        Log.i(TAG, "PushService info:" + pushComponent);

        return pushComponent;
    }

    /**
     * Same values as the private message codes in PushCallback.
     */
    public static final int MSG_PROCESS_MESSAGE = 7732;

    public static final int MSG_ON_TOKEN_RELEASE = 7731;

    public static final int MSG_ON_TOKEN_OBTAIN = 7730;

    /** push消息类型中的消息域定义 */
    /** 保留值 */
    public final static String MSG_TYPE = "msgtype";

    /** 所有的定义 */
    // 源应用名称
    public final static String APPNAME_CAPP = "2010";

    public final static String APPNAME_TAPP_SW = "2000";

    public final static String APPNAME_TAPP_CM = "2001";

    public final static String APPNAME_TAPP_LOG = "2002";

    public final static String APPNAME_TAPP_SM = "2003";

    public final static String APPNAME_TAPP_CAMERA = "2004";

    public final static String APPNAME_PLATFORM_SW = "1000";

    public final static String APPNAME_PLATFORM_CM = "1001";

    public final static String APPNAME_PLATFORM_LOG = "1002";

    /** 公共应用 */
    public final static String APPNAME_COMMONAPK = "NA";

    /** Token管理模式 */
    public final static int AUTO_MODE = 0;// 自动模式

    public final static int MANUAL_MODE = 1;// 手动模式

    /**
     * Key names for the push service, tokens, user name and server address and port.
     */
    public final static String PUSH_SVC_NAME = "pushsvc";

    public final static String PUSH_BASETOKEN = "basetoken";

    public final static String PUSH_USERTOKEN = "usertoken";

    public final static String PUSH_USERNAME = "username";

    public final static String PUSH_SERVER_NAME = "pushserver";

    public final static String PUSH_SERVER_PORT = "pushport";

}
