/*
 * Gives apps one entry point to the push service by choosing an IPushApiProxy once in the
 * constructor and forwarding every instance call to it unchanged. The static helpers work
 * separately from any instance: startPushService builds an intent with getPushIntent, which needs
 * resolvePushService to find the service component. The resolved component is cached in a static
 * field shared by all instances and contexts, so only the first successful lookup queries the
 * package manager. When no service matches, the helpers return null or log and skip the start
 * instead of throwing.
 */
package lte.trunk.tms.api.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import lte.trunk.tapp.sdk.push.PushServiceProxy;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;
import lte.trunk.tms.api.log.MyLog;

/**
 * 推送服务管理类
 */
public class PushManager {
    // 静态AppID
    /**
     * 平台-软件
     */
    public static final String APPNAME_PLATFORM_SW = "1000";
    /**
     * 平台-配置管理
     */
    public static final String APPNAME_PLATFORM_CM = "1001";
    /**
     * 平台-日志管理
     */
    public static final String APPNAME_PLATFORM_LOG = "1002";

    /**
     * TAPP-软件
     */
    public static final String APPNAME_TAPP_SW = "2000";
    /**
     * TAPP-配置管理
     */
    public static final String APPNAME_TAPP_CM = "2001";
    /**
     * TAPP-日志管理
     */
    public static final String APPNAME_TAPP_LOG = "2002";
    /**
     * TAPP-安全
     */
    public static final String APPNAME_TAPP_SM = "2003";
    /**
     * TAPP-相机
     */
    public static final String APPNAME_TAPP_CAMERA = "2004";

    /**
     * CAPP
     */
    public static final String APPNAME_CAPP = "2010";

    /**
     * 公共端
     */
    public static final String APPNAME_COMMONAPK = "NA";

    // 连接服务器的参数键
    public static final String PUSH_SERVER_NAME = "pushserver";
    public static final String PUSH_SERVER_PORT = "pushport";
    public static final String PUSH_USERNAME = "username";
    public static final String PUSH_SVC_NAME = "pushsvc";
    public static final String PUSH_BASETOKEN = "basetoken";
    public static final String PUSH_USERTOKEN = "usertoken";

    // 消息类型
    public static final String MSG_TYPE = "msgtype";

    /**
     * 手动模式<br>
     * 不会自动发送心跳, 应用层需要手动调用
     * trigleHeartbeat来触发发送心跳<br>
     */
    public static final int MANUAL_MODE = 1;

    /**
     * 自动模式<br>
     * 会自动发送心跳<br>
     */
    public static final int AUTO_MODE = 0;

    public static final String INTENT_EXTRA_PUSH_MSG = "lte.trunk.tapp.extra.PUSH_MSG";

    public final static String PERMISSION_PUSH_MANAGER = "lte.trunk.permission.PUSH_MANAGER";

    public final static String PERMISSION_PUSH_USER = "lte.trunk.permission.PUSH_USER";

    public static final String EXTRA_IS_DISCONNECT_FOR_DEV_LOGIN = "isDisconnectForDevLogin";
    private static final String TAG = "PUSH";
    /**
     * Assigned once in the constructor and never null afterwards; every instance method below
     * delegates to it without checking arguments itself.
     */
    private IPushApiProxy mProxy = null;

    /**
     * Process-wide cache filled by the first successful resolvePushService call; nothing here
     * clears it, so later calls never look the component up again.
     */
    private static ComponentName pushComponent;
    /**
     * Used only to find the service component; the action actually set on the start intent is one
     * of the two START_SERVICE actions below.
     */
    private static final String ACTION_PUSH_SERVICE_TMSCORE = "lte.trunk.action.PUSH_SERVICE_TMSCORE";

    public static final String ACTION_PUSH_SERVICE_AVAILABLE = "lte.trunk.action.PUSH_SERVICE_AVAILABLE";

    public static final String ACTION_PUSH_SERVICE_UNAVAILABLE = "lte.trunk.action.PUSH_SERVICE_UNAVAILABLE";

    public static final String ACTION_PUSH_SERVICE_STARTED = "lte.trunk.action.PUSH_SERVICE_STARTED";

    /**
     * getPushIntent picks between these by terminal type: a TD terminal uses the tmscore action,
     * any other terminal uses the tapp action.
     */
    private final static String ACTION_START_SERVICE_TMS = "lte.trunk.tmscore.action.START_SERVICE";
    private final static String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";

    /**
     * 推送消息回调consumerHandler
     */
    public static final int MSG_ON_TOKEN_OBTAIN = 7730; // Token发放的回调
    public static final int MSG_ON_TOKEN_RELEASE = 7731; // Token释放的回调
    public static final int MSG_PROCESS_MESSAGE = 7732; // 服务器推送的消息的回调

    /**
     * 构造函数<br>
     */

    public PushManager(Context ibase) {
        MyLog.i("PUSH", "PushManager enter!");
        // Both checks must pass to use PushServiceProxy; for example, a terminal that is not TD
        // always gets TmsSupportPushApiProxy, whatever frameworks are installed.
        if (TmsUtils.isTDTerminal() && TMSCore.getInstance().checkOnlyTAppFrameworkExist()) {
            Log.i("SM", "tmscore service not exist,tms service exist!");
            mProxy = new PushServiceProxy(ibase);
        } else {
            Log.i("SM", "tmscore service exist!");
            mProxy = new TmsSupportPushApiProxy(ibase);
        }
    }

    /**************************************************************
     * 获取push服务提供的本地IBinder对象<br>
     * 
     * @return IBinder 返回推送服务对象
     * 
     ***************************************************************/

    public IBinder getService() {
        // Returns the proxy's binder as is, which can be null when the push service is not bound
        // yet.
        return mProxy.getService();
    }

    /**************************************************************
     * 给某个AppID添加回调事件<br>
     * @param appId 应用的APPID
     * @param cb 推送回调句柄
     * @return int 添加结果, -1表示失败
     ***************************************************************/

    public int addCallback(String appId, PushCallback cb) {
        // With TmsSupportPushApiProxy the callback is kept locally even when this returns -1, and
        // it is registered again once the service becomes reachable.
        return mProxy.addCallback(appId, cb);
    }

    /**
     * Builds an explicit intent: the component comes from resolvePushService and the action from
     * the terminal type; returns null when the component cannot be resolved.
     */
    public static Intent getPushIntent(Context context) {
        final ComponentName pushComp = resolvePushService(context);
        if (pushComp == null) {
            return null;
        }
        final Intent intent = new Intent();
        if (TmsUtils.isTDTerminal()) {
            intent.setAction(ACTION_START_SERVICE_TMS);
        } else {
            intent.setAction(ACTION_START_SERVICE_TAPP);
        }
        intent.setComponent(pushComp);
        return intent;
    }

    /**
     * Queries the package manager for a service handling ACTION_PUSH_SERVICE_TMSCORE, but only on
     * the first successful call; later calls return the cached component for any Context passed
     * in.
     */
    public static ComponentName resolvePushService(Context context) {
        if (pushComponent != null) {
            return pushComponent;
        }

        final Intent intent = new Intent(ACTION_PUSH_SERVICE_TMSCORE);
        ResolveInfo resolvedService = context.getPackageManager().resolveService(intent,
                PackageManager.GET_RESOLVED_FILTER);
        // Nothing is cached on this path, so the next call queries the package manager again.
        if (resolvedService == null) {
            MyLog.e(TAG, "Cann't find PushService by intent:" + intent);
            return null;
        }

        final ServiceInfo service = resolvedService.serviceInfo;
        // The component is built from the resolved service's package and class name and stored
        // before returning, which is what makes later calls skip the lookup.
        pushComponent = new ComponentName(service.packageName, service.name);
        MyLog.i(TAG, "PushService info:" + pushComponent);
        return pushComponent;
    }

    public static void startPushService(Context context) {
        Intent pushIntent = getPushIntent(context);
        if (pushIntent == null) {
            MyLog.e(TAG, "pushIntent is null, startPushService fail");
            return;
        }
        // Reached only with an explicit intent, so the service started is the one that
        // resolvePushService picked.
        context.startService(pushIntent);
    }

    /**************************************************************
     * 向服务器申请建立链接<br>
     * @param params 建立连接的参数
     ***************************************************************/
    public void connectToServer(Bundle params) {
        // The Bundle is forwarded unchanged; no key in it is checked at this level.
        mProxy.connectToServer(params);
    }

    /**
     * 是否连接到服务器
     * 
     * @return boolean 是否连接上push服务器
     */
    public boolean isConnected() {
        return mProxy.isConnected();
    }

    /**
     * 向服务器申请Token
     * 
     * @param appId 应用的APPID
     * @return int 0-申请成功；-1-申请失败。
     */
    public int requestToken(String appId) {
        // With TmsSupportPushApiProxy an empty or null appId returns -1 before any attempt to
        // reach the service.
        return mProxy.requestToken(appId);
    }

    /**********************************************************************
     * 向服务器申请释放Token<br>
     * @param token 待释放的token
     * @return int 发送到服务端结果( 0:申请成功；-1:申请失败)
     ***********************************************************************/
    public int releaseToken(Token token) {
        return mProxy.releaseToken(token);

    }

    /**************************************************************
     * 设置心跳模式<br>
     ***************************************************************/
    public void setHeartbeatMode(int heartbeatMode) {
        // The value is not checked against MANUAL_MODE or AUTO_MODE here; it goes straight to the
        // proxy.
        mProxy.setHeartbeatMode(heartbeatMode);

    }

    /**
     * 触发一次心跳<br>
     * 
     * @return int 发送心跳的结果, -1表示失败
     */
    public int trigleHeartbeat() {
        // Meant for MANUAL_MODE, in which the service sends no heartbeat by itself.
        return mProxy.trigleHeartbeat();
    }

    /**
     * Disconnects from the server.
     */
    public void disConnectToServer() {
        mProxy.disConnectToServer();
    }

    /*****************************************************
     *  
     * 添加APP对应的Action<br>
     * 
     * @param appId AppID
     * @param action Action
     * @return int 添加结果, -1表示失败
     *****************************************************/
    public int addAction(String appId, String action) {
        // With TmsSupportPushApiProxy an empty appId or action returns -1 without reaching the
        // service.
        return mProxy.addAction(appId, action);
    }
}
