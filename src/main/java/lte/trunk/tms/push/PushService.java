/*
 * Runs an Android service that keeps one XMPP push connection through ConnectionManager and serves
 * client apps through PushServiceBinder. Clients register a callback per app id, ask for or
 * release tokens, and get pushed messages routed to them by token id. Token requests go out as
 * EappToken stanzas, are tracked in mETokenMsgMap by stanza id, and are resent on a 5-second alarm
 * until a response arrives or three sends have failed. XmppMessageListener turns link state
 * changes and token responses into availability broadcasts; in base-token mode the service first
 * fetches its own token for app id "0000" and derives every other app's token locally from it. The
 * static fields LAST_BROADCAST_STATUS, sRequestingToken and mReconnectionCount carry the shared
 * state between the binder, the listener, the alarm receiver and a reconnect cycle of up to three
 * attempts.
 */
package lte.trunk.tms.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.sm.SMManager;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.push.IPushCallback;
import lte.trunk.tms.api.push.IPushService;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.common.utils.ResourceUtil;
import lte.trunk.tms.push.xmpp.ConnectionManager;
import lte.trunk.tms.push.xmpp.XmppListener;
import lte.trunk.tms.push.xmpp.XmppPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class PushService extends Service {
    /**
     * OR-ed into the flags of every broadcast this service sends (started, available, unavailable
     * and the addAction callback intents), next to FLAG_INCLUDE_STOPPED_PACKAGES.
     */
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    private static final String TAG = "PUSH";

    /**
     * App id under which the service asks for its own base token; GetToken and ReleaseToken
     * answers for this id change the service's availability state instead of being passed to a
     * client in the error path and in base-token mode.
     */
    private static final String APPID_PUSH = "0000";

    /**
     * Passed to ConnectionManager.connect and disconnect as the user identifier for every
     * connection this service makes.
     */
    private static final String XMPP_USER_ID = "PushService";

    // alarmManager ReceiveSet
    private static final String ACTION_SEND_REPEAT = "lte.trunk.tapp.action.push.ACTION_SEND_REPEAT";

    /**
     * Action of the per-request resend timer; the stanza id travels in the "ID" extra and its
     * hashCode is the PendingIntent request code, so each pending token request gets its own
     * alarm.
     */
    private static final String INTENT_ACTION_TIMEOVER = "lte.trunk.tapp.action.push.TIMEOVER";

    /**
     * Action of the single reconnect-timeout alarm (request code 0); it is cancelled when the link
     * comes up, when any token response arrives, and on a disconnect that is not in the
     * no-response state.
     */
    private static final String INTENT_ACTION_PUSH_CONNECT_TIMEOUT =
            "lte.trunk.tapp.action.push.INTENT_ACTION_PUSH_CONNECT_TIMEOUT";

    /**
     * Values of LAST_BROADCAST_STATUS: 1 after an available broadcast, 2 after an unavailable one;
     * it stays 0 until the first broadcast.
     */
    private static final int LAST_BROADCAST_AVAILABLE = 1;

    private static final int LAST_BROADCAST_UNAVAILABLE = 2;

    /**
     * Static, so it outlives a service instance; processErrorEappTokenMsg tests it as a bit mask,
     * where both 0 and 1 count as "not unavailable".
     */
    private static int LAST_BROADCAST_STATUS = 0;

    /**
     * Lets only one base-token GetToken be in flight; set under the PushService.class lock before
     * requestToken(APPID_PUSH), and cleared on the base-token result, on error, on a failed send,
     * and on every unavailable broadcast while mBaseToken is set.
     */
    private static boolean sRequestingToken = false;

    /**
     * Number of reconnect attempts in the current cycle; reconnectToServer gives up on its fourth
     * call, and availability broadcasts, link-up and token responses reset it to 0.
     */
    private static int mReconnectionCount = 0;

    /**
     * Created lazily in onBind; connectToServer and onStateChange cast it to PushServiceBinder to
     * request the base token, so those paths assume onBind has already run.
     */
    private IBinder mBinder = null;

    /**
     * Host and user name of the last connection that was created successfully; both go into every
     * ETokenMsg that requestToken and releaseToken build.
     */
    private String mServerName = null;

    private String mUserName = null;

    /**
     * Last non-empty base token received for APPID_PUSH; in base-token mode a client's token is
     * its app id followed by this value.
     */
    private String mBaseTokenId = null;

    /**
     * Last state reported by onStateChange, -1 before any report and after a reconnect cycle gives
     * up; while it is 2 (no response, per the listener's log), xmppDisconnect keeps the reconnect
     * alarm and counter and sends no unavailable broadcast.
     */
    private int xmppCurrentState = -1;

    /**
     * One callback per app id; a later addCallback or addAction for the same id replaces the
     * earlier one.
     */
    private Map<String, IPushCallback> mIPushCallbackMap = new HashMap<String, IPushCallback>();

    private ConnectionManager mConnectionManager = new ConnectionManager();

    private XmppMessageListener mXmppMessageListener = null;

    private PushServiceReceiver mPushServiceReceiver = null;

    /**
     * Pending token requests by stanza id: added on the first send, removed when the response is
     * handled or after the third send times out.
     */
    private Map<String, ETokenMsg> mETokenMsgMap = new HashMap<String, ETokenMsg>();

    /**
     * Token id to app id, used to route incoming push messages; the binder and the listener touch
     * it only inside synchronized blocks on the map itself.
     */
    private Map<String, String> mTokenIdMap = new HashMap<String, String>();

    /**
     * Id returned by createConnection, set to null by xmppDisconnect; connect and disconnect are
     * skipped while it is empty.
     */
    private String mConnectionId = null;

    private AlarmManager mAlarmManager = null;

    /**
     * Mirrors the last availability broadcast, not the raw link state; isConnected reports this
     * value.
     */
    private boolean isAvailable = false;

    /**
     * Read from the "basetoken" config key on each successful connectToServer; when true only
     * APPID_PUSH gets a token from the server.
     */
    private boolean mBaseToken = false;

    private String mOldIp = null;

    /**
     * Last config given to connectToServer; reconnectToServer reuses it for inner reconnects.
     */
    private Bundle mConnectConfig = new Bundle();

    /**
     * In seconds: with 1, each reconnect attempt arms the timeout alarm 1000 ms after
     * elapsedRealtime().
     */
    private int mReconnectTimeout = 1;// 单位：s

    /**
     * Sets the token namespace before any EappToken can be built, initialises the connection
     * manager, registers the timer receiver, then binds to itself so the started and unavailable
     * broadcasts go out.
     */
    @Override
    public void onCreate() {
        MyLog.i(TAG, "onCreate, this " + this.toString());
        // 选择对应的tokencommand的namespace
        EappToken.setNamespace(ResourceUtil.getString(PushService.this,
                "token_namespace"));

        mXmppMessageListener = new XmppMessageListener();
        mPushServiceReceiver = new PushServiceReceiver();
        // init must come before any createConnection, which the binder can call as soon as the
        // service is bound.
        this.mConnectionManager.init(this);
        // 注册Push system
        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction(INTENT_ACTION_TIMEOVER);
        pushFilter.addAction(ACTION_SEND_REPEAT);
        pushFilter.addAction(INTENT_ACTION_PUSH_CONNECT_TIMEOUT);
        // Only senders holding lte.trunk.permission.PUSH_MANAGER can deliver the timer, resend and
        // reconnect actions to this receiver.
        this.registerReceiver(mPushServiceReceiver, pushFilter, "lte.trunk.permission.PUSH_MANAGER",
                null);
        super.onCreate();

        // 直接绑定自身服务
        this.bindToMySelf();
    }

    /**
     * Unregisters the receiver first so no timer fires during teardown, then disconnects (which
     * may still broadcast unavailable), shuts down the manager and drops all pending requests,
     * callbacks and token routes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e(TAG, "PushService onDestroy!");
        unregisterReceiver(mPushServiceReceiver);
        xmppDisconnect();
        mConnectionManager.fini();
        mETokenMsgMap.clear();
        mIPushCallbackMap.clear();
        mTokenIdMap.clear();
    }

    /**
     * 直接绑定自身服务
     */
    protected void bindToMySelf() {

        // A null intent means no self-binding, so no started broadcast is sent and mBinder is only
        // created once some client binds.
        Intent mIntent = PushManager.getPushIntent(PushService.this);

        if (mIntent == null) {
            MyLog.i(TAG, "needn't binding to myself!");
            return;
        }
        MyLog.i(TAG, "bind to myself:" + mIntent);
        // A failed bind is only logged; the service keeps running without the started broadcast.
        if (false == bindService(mIntent, mConnection, BIND_AUTO_CREATE)) {
            MyLog.e(TAG, "bind to myself failed");
            return;
        }
    }

    /**
     * A disconnect not caused by a device-management login; it broadcasts unavailable whenever a
     * connection existed and the state is not 2.
     */
    private void xmppDisconnect() {
        // 非认证模块登录导致的断开连接
        xmppDisconnect(false);
    }

    /**
     * Cancels the reconnect cycle unless the link is in the no-response state, then tears down the
     * current connection and, outside that state, broadcasts unavailable, skipping the broadcast
     * for a login-driven disconnect when the service is already unavailable.
     */
    private void xmppDisconnect(boolean isDisconnectForDevLogin) {
        MyLog.i(TAG, " xmppDisconnect . isDisconnectForDevLogin = "
                + isDisconnectForDevLogin);
        // 取消等待3次自动重连的Alarm提醒
        if (null == mAlarmManager) {
            MyLog.i(TAG, "onStateChange: alarm, new  mAlarmManager. ");
            // Several methods create the AlarmManager lazily because any of them may be the first
            // to need it.
            mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        }

        // 2: no response
        if (xmppCurrentState != 2) {
            // Same action and request code 0 as the intent reconnectToServer schedules, so cancel
            // matches and removes that alarm.
            Intent alarmintent = new Intent(INTENT_ACTION_PUSH_CONNECT_TIMEOUT);
            PendingIntent pendIntent = PendingIntent.getBroadcast(PushService.this, 0,
                    alarmintent, 0);
            mAlarmManager.cancel(pendIntent);

            // 断开时清空重连次数
            mReconnectionCount = 0;
        }

        // With no connection there is nothing to tear down and no broadcast is sent.
        if (!TextUtils.isEmpty(mConnectionId)) {
            mConnectionManager.removeListener(mConnectionId, mXmppMessageListener);
            mConnectionManager.disconnect(mConnectionId, XMPP_USER_ID);
            mConnectionId = null;

            // Example: connectToServer from a client calls xmppDisconnect(true); if the last
            // broadcast was already unavailable, isAvailable is false and a second unavailable
            // broadcast is suppressed.
            if (xmppCurrentState != 2) {
                // if push connection if already unavailable,
                // can not send unavailable broadcast again
                if (isDisconnectForDevLogin && !isAvailable) {
                    MyLog.i(TAG, " xmppDisconnect ForDevLogin,but push already unavailable");
                    return;
                }
                MyLog.i(TAG,
                        " xmppDisconnect.Send Broadcast    lte.trunk.tapp.action.PUSH_SERVICE_UNAVAILABLE . ");
                sendPushUnAvailableBroadcast(isDisconnectForDevLogin);
            }
        }
    }

    /**
     * onBind(non-javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder to every client and to the self-binding.
        MyLog.i(TAG, "onBind, Intent " + intent);
        if (mBinder == null) {
            mBinder = new PushServiceBinder();
        }
        return mBinder;
    }

    /**
     * Registers the request on its first send and counts each attempt before sending; on a
     * successful send it arms a 5-second resend alarm, on a failed send it arms none, and with the
     * link down it reports the error at once with return code "4".
     */
    private void sendEappTokenMsg(ETokenMsg eTokenMsg) {
        if (eTokenMsg == null) {
            MyLog.e(TAG, "eappTokenIqMsg is null.");
            return;
        }
        MyLog.i(TAG, " sendEappTokenMsg  Message.");
        Boolean result = false;
        String stanzaid = eTokenMsg.getPacketID();
        // Retries from the timer pass the same object, whose count is already above 0, so it is
        // put into the map only once.
        if (eTokenMsg.getSentCount() == 0) {
            mETokenMsgMap.put(stanzaid, eTokenMsg);

            MyLog.i(TAG, "put into map:" + stanzaid);
        }
        // Counting before the send lets the timeout handler's ">= 3" test include this attempt.
        eTokenMsg.increaseSentCount();
        if (mConnectionManager.isLinkAvaliable(mConnectionId)) {
            XmppPacket tokenPacket = new XmppPacket(eTokenMsg.toEappToken());
            result = mConnectionManager.sendMessage(mConnectionId, tokenPacket);
            if (result) {
                // Example: sends at 0 s (count 1), 5 s (count 2) and 10 s (count 3); at 15 s the
                // count is 3, so the request fails with code "4", giving at most three sends.
                alarm(5, stanzaid);
            } else {
                // Frees the base-token guard so the next link-up or connect can ask again; client
                // requests have no such guard.
                if (mBaseToken && APPID_PUSH.equalsIgnoreCase(eTokenMsg.getAppid())) {
                    sRequestingToken = false;
                }
                MyLog.e(TAG, "sendMsg failed");
            }
        } else {
            MyLog.e(TAG, "sendEappTokenMsg failed!");
            processErrorEappTokenMsg(null, eTokenMsg);
        }
    }

    /**
     * Reports a failed token request to the service or the client: a null response stands for a
     * local failure with code "4", otherwise the stanza error condition becomes the code; GetToken
     * failures yield a Token with an empty id.
     */
    private void processErrorEappTokenMsg(EappToken responsIq, ETokenMsg eTokenMsg) {
        if (eTokenMsg == null) {
            MyLog.e(TAG, "processErrorEappTokenMsg : eTokenMsg = null  .  ");
            return;
        }
        String returncode = null;
        String appID = null;
        String cmdname = null;
        // Null comes from sendEappTokenMsg with the link down and from the third resend timeout.
        if (responsIq == null) {
            returncode = "4";
        } else {
            StanzaError eror = responsIq.getError();
            returncode = eror.getCondition().toString();
        }
        cmdname = eTokenMsg.getCmdname();
        // Commands are matched ignoring case; any other command name is dropped without a
        // callback.
        if ("GetToken".equalsIgnoreCase(cmdname)) {
            MyLog.i(TAG, "Receive EappToken reponse  TYPE:IQ.Type.ERROR. COMMAND_NAME_GETTOKEN.  ");
            String tokenID = "";
            Token returntoken = new Token();
            appID = eTokenMsg.getAppid();
            returntoken.setAppID(appID);
            returntoken.setTokenID(tokenID);
            MyLog.i(TAG, "ACK-Message:appID = " + appID);
            // The service's own token failing means push cannot work: broadcast unavailable unless
            // that was the last broadcast (status 0 or 1 gives (status & 2) == 0, status 2 skips),
            // and return without any client callback.
            if (APPID_PUSH.equalsIgnoreCase(appID)) {
                // 上次广播不是不可用时才发送不可用广播
                if ((LAST_BROADCAST_STATUS & LAST_BROADCAST_UNAVAILABLE) == 0) {
                    this.sendPushUnAvailableBroadcast();
                }

                if (mBaseToken) {
                    sRequestingToken = false;
                }

                return;
            }
            try {
                IPushCallback mCallback = mIPushCallbackMap.get(appID);
                if (null == mCallback) {
                    MyLog.e(TAG, "The callback.onTokenObtained of appID[" + appID + "] is null!");
                    return;
                }
                MyLog.i(TAG, "the callback.onTokenObtained(appid = " + appID + ") is called!");
                mCallback.onTokenObtained(returntoken);
            } catch (RemoteException ex) {
                MyLog.e(TAG, "the callback.onTokenObtained(appid = " + appID + ")failed!");
            }

        } else if ("ReleaseToken".equalsIgnoreCase(cmdname)) {
            MyLog.i(TAG,
                    "Receive EappToken reponse  TYPE:IQ.Type.ERROR. COMMAND_NAME_RELEASETOKEN.  ");
            ReturnInfo returninfo = new ReturnInfo();
            appID = eTokenMsg.getAppid();
            returninfo.setAppId(appID);
            // The code is already a string; the release result carries the condition name or "4".
            returninfo.setResult(returncode + "");
            MyLog.i(TAG, "ACK-Message:appID= " + appID + " ,returncode= " + returncode
                    + "(ignore this code)");
            // A failed release of the service's own token is not reported anywhere.
            if (APPID_PUSH.equalsIgnoreCase(appID)) {
                return;
            }
            try {
                IPushCallback mCallback = mIPushCallbackMap.get(appID);
                if (null == mCallback) {
                    MyLog.e(TAG, "The callback.onTokenReleased of appID[" + appID + "] is null!");
                    return;
                }
                MyLog.i(TAG, "the callback.onTokenReleased(appid = " + appID + ") is called!");
                mCallback.onTokenReleased(returninfo);
            } catch (RemoteException ex) {
                MyLog.e(TAG, "the callback.onTokenReleased(appid = " + appID + ")failed!");
            }
        }

    }

    /**
     * 定时器工具类，用于注册与取消定时事件
     */
    private void alarm(int renewTime, String timeStamp) {
        // renewTime > 0 arms a resend alarm that many seconds ahead for the given stanza id; 0
        // cancels it. Cancelling before any AlarmManager exists is skipped.
        if ((renewTime == 0) && (null == mAlarmManager)) {
            MyLog.w(TAG, "alarm, (renew_time == 0) && (mAlarmManager == null)");
            return;
        }
        MyLog.i(TAG, "alarm, renew_time:" + renewTime + "s");
        Intent alarmintent = new Intent(INTENT_ACTION_TIMEOVER);
        alarmintent.putExtra("ID", timeStamp);
        PendingIntent pendIntent = PendingIntent.getBroadcast(PushService.this,
                timeStamp.hashCode(), alarmintent, 0);
        if (null == mAlarmManager) {
            MyLog.d(TAG, "alarm, new  mAlarmManager. ");
            mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        }
        // Example: renewTime 5 sets the trigger at elapsedRealtime() + 5000 ms on the elapsed
        // clock with wakeup.
        if (renewTime > 0) {
            MyLog.d(TAG, "alarm,renew_time > 0 , new (pendIntent). PendingIntent packetID= "
                    + timeStamp);
            // From API 23 the alarm may fire in Doze; from API 19 setExact keeps the exact time,
            // and before that set is already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + renewTime * 1000, pendIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + renewTime * 1000, pendIntent);
            } else {
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + renewTime * 1000, pendIntent);
            }

        } else {
            MyLog.d(TAG, "alarm, renew_time= 0 , cancel(pendIntent). PendingIntent timeid= "
                    + timeStamp);
            // The cancel matches on the action and the stanza id's hashCode as request code; the
            // "ID" extra plays no part in matching.
            mAlarmManager.cancel(pendIntent);
        }
    }

    /**
     * @param isInnerConnect 是否是内部重连
     */
    private boolean createXmppConnection(Bundle config,boolean isInnerConnect) {
        // Builds a connection from the "pushserver", "pushport", "username" and "usertoken" keys;
        // a client connect first tears down the old link, an inner reconnect keeps it unless the
        // manager hands back a different id. Fields are updated only on success.
        if (null == config) {
            MyLog.e(TAG, "mConfig is null,can not connect to server!");
            return false;
        }
        String pushServerHost = config.getString("pushserver");
        // A missing "pushport" key reads as 0.
        int port = config.getInt("pushport");
        String username = config.getString("username");
        String pwd = config.getString("usertoken");
        // 拿到已存的AAS TOKEN
        String token = SMManager.getDefaultManager().getDeviceAASToken();
        // A non-empty stored AAS token from SMManager replaces the configured user token as the
        // password.
        if (!TextUtils.isEmpty(token)) {
            pwd = token;
        }
        // 非内部重连的情况下，才去用isDisconnectForDevLogin=true参数调用xmppDisconnect()
        if (!isInnerConnect) {
            // Marked as a login-driven disconnect, so an already-unavailable service is not
            // announced unavailable again.
            xmppDisconnect(true);
        }
        String connId = mConnectionManager.createConnection(pushServerHost, port, username, pwd);
        if (TextUtils.isEmpty(connId)) {
            MyLog.e(TAG, "xmppManager.createConnection fail!");
            return false;
        }
        // The listener is attached once per new connection id; a reconnect that returns the same
        // id keeps the listener already attached.
        if (!isInnerConnect) {
            mConnectionManager.addListener(connId, mXmppMessageListener);
        } else if (!connId.equalsIgnoreCase(mConnectionId)) {
            // mConnectionId still holds the old id here, so this disconnect removes the old
            // connection and broadcasts unavailable if it applies.
            xmppDisconnect();
            mConnectionManager.addListener(connId, mXmppMessageListener);
        }

        // Assigned only after the old connection is handled, so the disconnect above acts on the
        // old id.
        mServerName = pushServerHost;
        mUserName = username;
        mConnectionId = connId;

        return true;
    }

    /**
     * Only starts the connect; availability arrives later through onStateChange, and a failure is
     * only logged.
     */
    private void xmppConnect() {
        MyLog.d(TAG, " xmppConnect .");
        if (!TextUtils.isEmpty(mConnectionId)) {
            if (mConnectionManager.connect(mConnectionId, XMPP_USER_ID)) {
                MyLog.i(TAG, "xmppManager.connect(connectionId=" + mConnectionId + ")");
            } else {
                MyLog.e(TAG, "xmppManager.connect(connectionId=" + mConnectionId + "), fail.");
            }
        }
    }

    /**
     * Throws SecurityException with pid and uid when the binder caller lacks the permission;
     * requestToken and releaseToken use it, while the other binder methods repeat the same check
     * inline.
     */
    private void checkPermission(String permission, String fun) {
        // Outside a binder transaction, getCallingPid and getCallingUid return this process's own
        // ids, so internal calls are checked against the service itself.
        if (checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
            String str = "Permission Denial:" + fun + "() from pid = " + Binder.getCallingPid()
                    + ", uid = " + Binder.getCallingUid() + " requires " + permission;
            MyLog.e(TAG, str);
            throw new SecurityException(str);
        }
    }

    /**
     * 重链失败后重连
     */
    private void reconnectToServer() {
        // 记录断开连接次数
        mReconnectionCount++;
        // Example: calls 1 to 3 each reconnect and arm a 1 s timeout; the fourth call resets the
        // count and, if the last broadcast was available, sets the state to -1 and broadcasts
        // unavailable, ending the cycle.
        if (mReconnectionCount > 3) {
            mReconnectionCount = 0;
            // 如果当前发送广播的状态是可用，此时需要将断开连接的广播发送出去
            if (LAST_BROADCAST_STATUS == LAST_BROADCAST_AVAILABLE) {
                // 不可用情况下
                xmppCurrentState = -1;
                MyLog.i(TAG, " 3 times coonect failed, " + "XMPP_LINK_UNAVAILABLE . "
                        + " Send Broadcast lte.trunk.tapp.action.PUSH_SERVICE_UNAVAILABLE . ");
                sendPushUnAvailableBroadcast();
            }
            return;
        }

        try {
            // An inner connect skips the login-driven teardown, and its permission check runs
            // against the service's own identity because no binder call is in progress.
            connectToServer(mConnectConfig,true);
            if (null == mAlarmManager) {
                MyLog.i(TAG, "alarm, new  mAlarmManager. ");
                mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            }
            // The timeout receiver calls back here only while isAvailable is true and the count is
            // above 0, which keeps the cycle going until link-up resets the count.
            Intent alarmintent = new Intent(INTENT_ACTION_PUSH_CONNECT_TIMEOUT);
            PendingIntent pendIntent = PendingIntent.getBroadcast(PushService.this, 0,
                    alarmintent, 0);
            // No Doze-exempt variant is used for this alarm, unlike alarm().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + mReconnectTimeout * 1000, pendIntent);
            } else {
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + mReconnectTimeout * 1000, pendIntent);
            }

        } catch (Exception e) {
            // Any exception, including SecurityException from the permission check, is swallowed
            // here, and no timeout alarm is set because the throw comes before it.
            MyLog.e(TAG, "connectToServer:", e);
        }
    }

    /**
     * Records the available state and broadcasts it to PUSH_USER holders; the count reset also
     * stops a running reconnect cycle.
     */
    private void sendPushAvailableBroadcast() {
        LAST_BROADCAST_STATUS = LAST_BROADCAST_AVAILABLE;
        isAvailable = true;
        Intent intentPushServiceSuc = new Intent(
                "lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        // setFlags replaces all flags, so the background flag has to be added afterwards.
        intentPushServiceSuc.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intentPushServiceSuc.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(intentPushServiceSuc, "lte.trunk.permission.PUSH_USER");
        // With the count at 0, the timeout receiver no longer calls reconnectToServer.
        mReconnectionCount = 0;
        MyLog.i(TAG,
                "sendPushAvailableBroadcast");
    }

    private void sendPushUnAvailableBroadcast() {
        sendPushUnAvailableBroadcast(false);
    }

    /**
     * Records the unavailable state, broadcasts it with the login flag, and resets the reconnect
     * count.
     */
    private void sendPushUnAvailableBroadcast(boolean isDisconnectForDevLogin) {
        LAST_BROADCAST_STATUS = LAST_BROADCAST_UNAVAILABLE;
        isAvailable = false;
        // Clears the guard in base-token mode so the next link-up can request the base token
        // again.
        if (mBaseToken) {
            sRequestingToken = false;
        }
        Intent intentPushServiceFail = new Intent(
                "lte.trunk.action.PUSH_SERVICE_UNAVAILABLE");
        intentPushServiceFail.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intentPushServiceFail.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);

        // 接收端据此区分设备管理登录导致的断开
        intentPushServiceFail.putExtra("isDisconnectForDevLogin", isDisconnectForDevLogin);

        // Receivers must hold lte.trunk.permission.PUSH_USER; stopped packages are included.
        sendBroadcast(intentPushServiceFail, "lte.trunk.permission.PUSH_USER");
        mReconnectionCount = 0;
        MyLog.i(TAG, "sendPushUnAvailableBroadcast isDisconnectForDevLogin="
                + isDisconnectForDevLogin);
    }

    /**
     * Completes the self-binding started in onCreate.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyLog.i(TAG, "MyServiceDisconnected ," + "name=" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Clients first get the started broadcast, then unavailable, which also sets
            // LAST_BROADCAST_STATUS to 2, the state connectToServer needs before it asks for the
            // base token on a live link.
            MyLog.i(TAG, "======PUSH Service ready!=====");
            // 发送Push启动的广播
            Intent intentPushServiceStart = new Intent(
                    "lte.trunk.action.PUSH_SERVICE_STARTED");
            intentPushServiceStart.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intentPushServiceStart.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
            sendBroadcast(intentPushServiceStart, "lte.trunk.permission.PUSH_USER");

            sendPushUnAvailableBroadcast();
            MyLog.i(TAG,
                    "PushStarted, Send Broadcast    lte.trunk.tapp.action.PUSH_SERVICE_UNAVAILABLE . ");
        }
    };

    /**
     * Checks PUSH_MANAGER, stores the config and creates the connection; on a link that is already
     * live it only asks for the base token (if needed) instead of reconnecting, otherwise it
     * starts the XMPP connect.
     */
    private void connectToServer(Bundle config,boolean isInnerConnect) {
        if (null == config) {
            MyLog.i(TAG, "config is null,return");
            return;
        }
        MyLog.i(TAG, "connectToServer isInnerConnect = " + isInnerConnect);
        MyLog.i(TAG, "recount = " + mReconnectionCount);
        // Applied to inner reconnects too, where it checks the service's own identity.
        if (checkPermission("lte.trunk.permission.PUSH_MANAGER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
            String str = "Permission Denial:connectToServer() from pid = "
                    + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
                    + " requires lte.trunk.permission.PUSH_MANAGER";
            MyLog.e(TAG, str);
            throw new SecurityException(str);
        }
        // Stored before creation, so a later reconnectToServer reuses this config even if this
        // create fails.
        mConnectConfig = config;
        // On failure mBaseToken keeps its previous value, because it is read only after a
        // successful create.
        if (!createXmppConnection(config,isInnerConnect)) {
            MyLog.e(TAG, "connectToServer fail,createXmppConnection fail!!");
            return;
        }

        mBaseToken = config.getBoolean("basetoken", false);
        MyLog.i(TAG, "base token is " + mBaseToken);

        // Example: after the self-bind the status is 2; if the manager reports the reused link as
        // available, the base token is requested and connect is skipped. A link that is not
        // available falls through to xmppConnect.
        if (mConnectionManager.isLinkAvaliable(mConnectionId)
                && (LAST_BROADCAST_STATUS == LAST_BROADCAST_UNAVAILABLE || (LAST_BROADCAST_STATUS == LAST_BROADCAST_AVAILABLE && mReconnectionCount > 0))) {
            // In the no-response state it falls through and reconnects even on a link reported
            // available.
            if (xmppCurrentState != 2) {
                if (mBaseToken) {
                    // The class lock plus the flag ensures that this call and onStateChange send
                    // only one base-token request between them.
                    synchronized (PushService.class) {
                        if (!sRequestingToken) {
                            try {
                                sRequestingToken = true;
                                ((PushServiceBinder) mBinder).requestToken(APPID_PUSH);
                            } catch (RemoteException e) {
                                MyLog.e(TAG, "requestToken:", e);
                            }
                        }
                    }
                }
                // Without base-token mode a live link returns here without any broadcast, leaving
                // availability to onStateChange.
                return;
            }
        }
        MyLog.i(TAG, "start xmppConnect()");
        xmppConnect();
    }

    /**
     * Gets packets and state changes for connections it was added to by createXmppConnection.
     */
    private class XmppMessageListener extends XmppListener {

        @Override
        public void onReceive(XmppPacket packet) {
            // Messages are push deliveries, EappToken stanzas are token responses, and any other
            // stanza type is ignored.
            Stanza pushpacket = packet.getPacket();
            if (pushpacket instanceof Message) {
                MyLog.i(TAG, "receive message Packet.");
                Message pushmsg = (Message) pushpacket;
                processMessage(pushmsg);
            } else if (pushpacket instanceof EappToken) {
                MyLog.i(TAG, "receive EappToken Packet.");

                // 收到令牌响应取消等待3次自动连接的Alarm提醒
                if (null == mAlarmManager) {
                    MyLog.i(TAG, "onStateChange: alarm, new  mAlarmManager. ");
                    mAlarmManager = (AlarmManager) PushService.this
                            .getSystemService(Context.ALARM_SERVICE);
                }
                // Any token response shows the server answers, so the reconnect alarm is cancelled
                // and the cycle counter reset.
                Intent alarmintent = new Intent(INTENT_ACTION_PUSH_CONNECT_TIMEOUT);
                PendingIntent pendIntent = PendingIntent.getBroadcast(PushService.this, 0,
                        alarmintent, 0);
                mAlarmManager.cancel(pendIntent);

                mReconnectionCount = 0;

                EappToken responsemsg = (EappToken) pushpacket;
                processEappToken(responsemsg);
            }
        }

        /**
         * Only msgtype "2001" is handled: if the message asks for an ack, a 2002 ack goes back
         * first, then the message is routed by its token id through mTokenIdMap to the app's
         * callback.
         */
        private void processMessage(Message pushmsg) {
            if (pushmsg == null) {
                MyLog.e(TAG, "pushmsg = null");

                return;
            }
            Map<String, Object> pushmsgproperties = parsePushMsg(pushmsg);
            XmppPacket pushackpacket = null;
            /** 对message的消息进行分类 */
            String msgtype = (String) JivePropertiesManager.getProperty(pushmsg,
                    "msgtype");
            MyLog.i(TAG, "Receive msg  MSGTYPE = " + msgtype + "(only 2001 is push msg)");
            // Other msgtype values, including a missing one, are only logged.
            if ("2001".equals(msgtype)) {
                PushMsg msg = new PushMsg(pushmsgproperties);
                String ack = msg.getAck();
                MyLog.i(TAG, "Receive msg  ack =" + ack);
                // The ack goes out before delivery and whatever the callback later does; its send
                // result is not checked.
                if ("yes".equalsIgnoreCase(ack)) {
                    MyLog.i(TAG, "Need to send ack report");
                    Message pushmsgack = generateAckMessage(pushmsgproperties);
                    MyLog.i(TAG, "send ack message.");
                    pushackpacket = new XmppPacket(pushmsgack);
                    MyLog.i(TAG, "[processPacket]connectionId: = " + mConnectionId);
                    mConnectionManager.sendMessage(mConnectionId, pushackpacket);

                }
                String appId;
                // An unknown token id yields a null app id, the callback lookup then finds
                // nothing, and the message is logged and dropped.
                synchronized (mTokenIdMap) {
                    appId = mTokenIdMap.get(msg.getTokenId());
                }
                MyLog.i(TAG, "PushMsgCmd is " + msg.getProperty("pushmsgcmd") + ", PushPara is "
                        + msg.getProperty("para"));
                try {
                    // Callback failures over binder are logged; the message is not retried.
                    IPushCallback mCallback = mIPushCallbackMap.get(appId);
                    if (null == mCallback) {
                        MyLog.e(TAG, "The callback.processMessage of appID[" + appId + "] is null!");
                        return;
                    }
                    MyLog.i(TAG, "the callback.processMessage(appid = " + appId + ") is called!");
                    mCallback.processMessage(msg);
                } catch (RemoteException ex) {
                    MyLog.e(TAG, "the callback.processMessage(appid = " + appId + ") failed!");
                }

            } else {
                MyLog.w(TAG, "It's not push message");
            }
        }

        /**
         * Merges the message's Jive properties with its "id", "from" and "to" so
         * generateAckMessage can reply using the same map.
         */
        private Map<String, Object> parsePushMsg(Message pushmsg) {
            MyLog.i(TAG, "parsePushMsg enter!");
            Map<String, Object> properties2 = new HashMap<String, Object>();
            Map<String, Object> properties3 = new HashMap<String, Object>();
            // The first empty map is replaced at once; the added keys go into properties3, not
            // into the map that getProperties returned.
            properties2 = JivePropertiesManager.getProperties(pushmsg);
            for (Map.Entry<String, Object> entry : properties2.entrySet()) {
                properties3.put(entry.getKey(), entry.getValue());
            }
            // These keys overwrite any Jive property of the same name.
            String id = pushmsg.getPacketID();
            String from = pushmsg.getFrom().toString();
            String to = pushmsg.getTo().toString();
            properties3.put("id", id);
            properties3.put("from", from);
            properties3.put("to", to);
            return properties3;
        }

        /**
         * The ack reuses the push message's packet id and swaps from and to; notifyid, token and
         * protoversion are copied only when non-empty, and returncode is always "000".
         */
        private Message generateAckMessage(Map<String, Object> properties) {
            MyLog.i(TAG, "generateAckMessage enter!");
            /** 生成Ack消息 */
            Message ackMessage = new Message();
            String returncode = "000";
            ackMessage.setPacketID((String) properties.get("id"));
            ackMessage.setFrom((String) properties.get("to"));
            ackMessage.setTo((String) properties.get("from"));
            try {
                JivePropertiesManager.addProperty(ackMessage, "msgtype",
                        "2002");
                if (!TextUtils.isEmpty((String) properties.get("notifyid"))) {
                    JivePropertiesManager.addProperty(ackMessage, "notifyid",
                            (String) properties.get("notifyid"));
                }
                if (!TextUtils.isEmpty((String) properties.get("token"))) {
                    JivePropertiesManager.addProperty(ackMessage, "token",
                            (String) properties.get("token"));
                }
                if (!TextUtils.isEmpty((String) properties.get("protoversion"))) {
                    JivePropertiesManager.addProperty(ackMessage, "protoversion",
                            (String) properties.get("protoversion"));
                }
                MyLog.i(TAG, "generateAckMessage: " + returncode + "(000 is success)");
                JivePropertiesManager.addProperty(ackMessage, "returncode", returncode);
            } catch (IllegalArgumentException ex) {
                // A rejected property is only logged; the ack built so far is still returned and
                // sent.
                MyLog.e(TAG, "Generate PushAckMsg failed!");
            }
            return ackMessage;
        }

        /**
         * Matches the response to a pending request by stanza id, cancels the resend timers,
         * handles an error or result, then drops the request; responses that match no request are
         * ignored.
         */
        private void processEappToken(EappToken eappTokenMsg) {
            if (eappTokenMsg == null) {
                MyLog.e(TAG, "processEappToken:  eappTokenMsg = null .");
                return;
            }
            String stanzaid = eappTokenMsg.getStanzaId();
            // No entry can mean the request already failed after three sends and was removed by
            // the timeout handler.
            ETokenMsg eTokenMsg = mETokenMsgMap.get(stanzaid);
            if (eTokenMsg == null) {
                MyLog.e(TAG, "processEappToken  is null . ");
                return;
            }
            // 收到Token响应取消所有等待重传的Alarm提醒
            for (String key : mETokenMsgMap.keySet()) {
                // This cancels the timers of every pending request, not just this one, so the
                // others wait for their own responses without timer resends.
                MyLog.e(TAG, "processEappToken, cancel all Token alarms");
                alarm(0, mETokenMsgMap.get(key).getPacketID());
            }
            MyLog.i(TAG, "eappToken-ACK-Message:  responsIq.getType()=  " + eappTokenMsg.getType());

            // Any IQ type other than error or result is only logged, but the request is still
            // removed below.
            if (eappTokenMsg.getType() == IQ.Type.error) {
                MyLog.i(TAG, "Receive EappToken reponse  TYPE:IQ.Type.ERROR ");
                if (mBaseToken) {
                    MyLog.i(TAG, "receive base token error Packet.");
                    sRequestingToken = false;
                }

                processErrorEappTokenMsg(eappTokenMsg, eTokenMsg);
            } else if (eappTokenMsg.getType() == IQ.Type.result) {
                MyLog.i(TAG, "Receive EappToken reponse  TYPE:IQ.Type.RESULT. ");
                processResultEappTokenMsg(eappTokenMsg, eTokenMsg);
            } else {
                MyLog.w(TAG, "TYPE is not IQ.Type.RESULT. or error.");
            }

            // Removed last so both handlers above can still see the request.
            mETokenMsgMap.remove(eappTokenMsg.getStanzaId());
            MyLog.i(TAG, "remove from map:" + eappTokenMsg.getStanzaId());
        }

        /**
         * Turns a successful answer into state or a callback. Example in base-token mode: first
         * base token "T1" differs from null, so an available service broadcasts unavailable, the
         * id is stored, all derived token routes are cleared and available is broadcast; "T1"
         * again only broadcasts available if the service is unavailable.
         */
        private void processResultEappTokenMsg(EappToken eappTokenMsg, ETokenMsg eTokenMsg) {
            String cmdname = "";
            cmdname = eTokenMsg.getCmdname();
            if ("GetToken".equalsIgnoreCase(cmdname)) {

                String tokenID = eappTokenMsg.getToken();
                Token returntoken = new Token();
                String appID = eTokenMsg.getAppid();
                returntoken.setAppID(appID);
                returntoken.setTokenID(tokenID);
                MyLog.i(TAG, "ACK-Message:appID = " + eTokenMsg.getAppid());

                // In base-token mode a GetToken result for any app id other than APPID_PUSH
                // produces no callback.
                if (mBaseToken) {
                    if (APPID_PUSH.equalsIgnoreCase(appID)) {
                        // 基础令牌请求成功
                        if (!TextUtils.isEmpty(tokenID)) {
                            // An unchanged token keeps all derived client tokens valid, so only
                            // the missing available state is restored.
                            if (tokenID.equals(mBaseTokenId)) {
                                if (!isAvailable) {
                                    // 令牌未变化，仅在不可用时发送可用广播
                                    MyLog.i(TAG, "isAvailable is false,"
                                            + "sendPushAvailableBroadcast");
                                    sendPushAvailableBroadcast();
                                }
                            } else {
                                MyLog.i(TAG, "tokenID not equals to mBaseTokenId");

                                // 令牌发生变化，发送不可用广播，以便对令牌从新请求获取的应用重新请求令牌
                                if (isAvailable) {
                                    MyLog.i(TAG, "token not equals mBaseTokenId" + " "
                                            + "sendPushUnAvailableBroadcast");
                                    sendPushUnAvailableBroadcast();
                                }

                                // The unavailable broadcast comes first so clients drop tokens
                                // derived from the old base token and request again.
                                mBaseTokenId = tokenID;

                                // Derived ids built from the old base token can no longer route
                                // messages.
                                synchronized (mTokenIdMap) {
                                    mTokenIdMap.clear();
                                }

                                MyLog.i(TAG, "tokenID not equals to mBaseTokenId"
                                        + " sendPushAvailableBroadcast");
                                // 发送可用广播
                                sendPushAvailableBroadcast();
                            }
                        } else {
                            // An empty token leaves availability unchanged, but the guard below is
                            // still cleared.
                            MyLog.i(TAG, "obtain base tokenid is null");
                        }

                        MyLog.i(TAG, "sRequestingToken is false");

                        sRequestingToken = false;

                        return;
                    }
                } else {
                    // Reached only without base-token mode, where the server's token is delivered
                    // to the app's callback.
                    try {
                        IPushCallback mCallback = mIPushCallbackMap.get(appID);
                        if (null == mCallback) {
                            MyLog.e(TAG, "The callback.onTokenObtained of appID[" + appID
                                    + "] is null!");
                            return;
                        }
                        MyLog.i(TAG, "the callback.onTokenObtained(appid = " + appID
                                + ") is called!");

                        // The route is recorded only when a callback exists, and before the
                        // callback runs, so messages for this token can be routed as soon as the
                        // app has it.
                        synchronized (mTokenIdMap) {
                            mTokenIdMap.put(tokenID, appID);
                        }

                        mCallback.onTokenObtained(returntoken);
                    } catch (RemoteException ex) {
                        MyLog.e(TAG, "the callback.onTokenObtained(appid = " + appID + ") failed!");
                    }
                }

            } else if ("ReleaseToken".equalsIgnoreCase(cmdname)) {
                // A successful release always reports result "0".
                int returncode = 0;
                ReturnInfo returninfo = new ReturnInfo();
                String appID = eTokenMsg.getAppid();
                returninfo.setAppId(appID);
                returninfo.setResult(returncode + "");
                MyLog.i(TAG, "ACK-Message:returncode= " + returncode + " ,appID = "
                        + eTokenMsg.getAppid());
                // Releasing the service's own token is not reported to any client.
                if (APPID_PUSH.equalsIgnoreCase(appID)) {
                    return;
                }

                try {
                    IPushCallback mCallback = mIPushCallbackMap.get(appID);
                    if (null == mCallback) {
                        MyLog.e(TAG, "The callback.onTokenReleased of appID[" + appID + "] is null!");
                        return;
                    }
                    MyLog.i(TAG, "the callback.onTokenReleased(appid = " + appID
                            + ") is called!");
                    mCallback.onTokenReleased(returninfo);
                } catch (RemoteException ex) {
                    MyLog.e(TAG, "the callback.onTokenReleased(appid = " + appID + ") failed!");
                }
            }
        }

        /**
         * Called with each new connection state: on a live link that is not in no-response it
         * stops the reconnect cycle and, depending on the mode, asks for the base token or
         * broadcasts available; otherwise it starts or continues reconnecting in base-token mode
         * while available, or broadcasts unavailable.
         */
        @Override
        public void onStateChange(int newState) {
            xmppCurrentState = newState;
            MyLog.i(TAG, "onStateChange: xmppCurrentState = " + xmppCurrentState
                    + "(0:unavailable  1:available  2:noresponse)  sRequestingToken="
                    + sRequestingToken);
            // State 2 takes the down path even when the link reports available.
            if (mConnectionManager.isLinkAvaliable(mConnectionId)
                    && xmppCurrentState != 2) {

                // 取消等待3次自动连接的Alarm提醒
                if (null == mAlarmManager) {
                    MyLog.i(TAG, "onStateChange: alarm, new  mAlarmManager. ");
                    mAlarmManager = (AlarmManager) PushService.this
                            .getSystemService(Context.ALARM_SERVICE);
                }
                Intent alarmintent = new Intent(INTENT_ACTION_PUSH_CONNECT_TIMEOUT);
                PendingIntent pendIntent = PendingIntent.getBroadcast(PushService.this, 0,
                        alarmintent, 0);
                // Cancels the reconnect-timeout alarm with the same request code 0 intent that
                // reconnectToServer scheduled.
                mAlarmManager.cancel(pendIntent);

                mReconnectionCount = 0;

                // In base-token mode availability is announced only after the base token arrives,
                // in processResultEappTokenMsg.
                if (mBaseToken) {
                    try {
                        // The counter was just reset to 0, so here only a last broadcast of
                        // unavailable leads to a base-token request.
                        if (LAST_BROADCAST_STATUS == LAST_BROADCAST_UNAVAILABLE
                                || (LAST_BROADCAST_STATUS == LAST_BROADCAST_AVAILABLE && mReconnectionCount > 0)) {
                            // 重连需要重新申请Token，其他情况不重连
                            mReconnectionCount = 0;
                            synchronized (PushService.class) {
                                if (!sRequestingToken) {
                                    sRequestingToken = true;
                                    ((PushServiceBinder) mBinder).requestToken(APPID_PUSH);
                                }
                            }

                        }
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "requestToken:", e);
                    }
                } else {

                    MyLog.i(TAG, " XMPP_LINK_AVAILABLE .  Send Broadcast"
                            + "    lte.trunk.tapp.action.PUSH_SERVICE_AVAILABLE !");
                    // Without base token, an up link is announced available at once.
                    sendPushAvailableBroadcast();
                }
            } else {
                // 基础令牌模式且之前可用，则尝试重连
                if (mBaseToken && isAvailable) {
                    // Example: available in base-token mode and the link drops, so the count goes
                    // to 1 with a 1 s alarm; the receiver repeats the call until the fourth call
                    // broadcasts unavailable, unless link-up resets the count first.
                    reconnectToServer();
                } else {
                    // 断开连接后第一时间发送不可用的广播
                    MyLog.i(TAG, " XMPP_LINK_UNAVAILABLE .  Send Broadcast"
                            + "    lte.trunk.tapp.action.PUSH_SERVICE_UNAVAILABLE . ");
                    // Also covers base-token mode when already unavailable, so the cycle does not
                    // start from that state.
                    sendPushUnAvailableBroadcast();
                }
            }
        }
    }

    /**
     * 用于接收定时器超时消息
     */
    private class PushServiceReceiver extends BroadcastReceiver {
        /**
         * Handles the per-request resend timer, the external resend action and the reconnect
         * timeout for the service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            MyLog.i(TAG, "intentAction = " + intent.getAction());

            // A missing entry means the response was already handled, so the timer is ignored.
            if (INTENT_ACTION_TIMEOVER.equals(intentAction)) {
                MyLog.i(TAG, "INTENT_ACTION_TIMEOVER .");
                String seqid = intent.getStringExtra("ID");

                ETokenMsg eTokenMsg = mETokenMsgMap.get(seqid);// 取出超时令牌
                if (eTokenMsg == null) {
                    MyLog.i(TAG, "eTokenMsg == null");
                    return;
                }
                // After three sends the request fails with code "4" and is removed, so later
                // timers for it find nothing.
                if (eTokenMsg.getSentCount() >= 3) {
                    MyLog.i(TAG, "eTokenMsg.getSentCount() > 3");
                    processErrorEappTokenMsg(null, eTokenMsg);
                    mETokenMsgMap.remove(seqid);
                    MyLog.i(TAG, "remove from map:" + seqid);
                    return;
                } else {
                    MyLog.i(TAG, "eTokenMsg.getSentCount()=" + eTokenMsg.getSentCount()
                            + ",retry sendEappTokenMsg");
                    // The resend increments the count and, if it succeeds, arms another 5-second
                    // timer.
                    sendEappTokenMsg(eTokenMsg);
                }
            } else if (ACTION_SEND_REPEAT.equals(intentAction)) {
                MyLog.i(TAG, "ACTION_SEND_REPEAT");
                // The carried message arrives as a separate object from the intent; with a send
                // count of 0 it is registered in the map as a new request.
                ETokenMsg repeatSendMsg = intent.getParcelableExtra("message");
                if (repeatSendMsg != null) {
                    sendEappTokenMsg(repeatSendMsg);
                }
            } else if (PushService.INTENT_ACTION_PUSH_CONNECT_TIMEOUT.equals(intentAction)) {
                // 计时器超时，才去执行相应的动作
                MyLog.i(TAG, "INTENT_ACTION_PUSH_CONNECT_TIMEOUT broadcast, recount = "
                        + mReconnectionCount + "isAvailable=" + isAvailable);

                // The cycle goes on only while still marked available and already started; an
                // unavailable broadcast resets the count and ends it.
                if (isAvailable && mReconnectionCount > 0) {
                    // 重链组合接口
                    reconnectToServer();
                }
            }
        }
    }

    /**
     * Binder given to client apps; its methods run on binder threads and share the service's maps
     * and flags with the listener and the receiver.
     */
    protected class PushServiceBinder extends IPushService.Stub {

        /**
         * Checks PUSH_USER and rejects an empty app id with -1; in base-token mode other apps get
         * a locally derived token, otherwise a GetToken request is sent. It returns 0 regardless
         * of whether the send works, since the outcome arrives through the callback.
         */
        @Override
        public int requestToken(String appID) throws RemoteException {

            PushService.this.checkPermission("lte.trunk.permission.PUSH_USER", "requestToken");
            if (TextUtils.isEmpty(appID)) {
                MyLog.w(TAG, "requestToken:  appID is null .");
                return -1;
            }

            MyLog.i(TAG, "requestToken: " + appID);
            // Only the service's own id still reaches the server in base-token mode.
            if (mBaseToken && !APPID_PUSH.equalsIgnoreCase(appID)) {
                return generatePushToken(appID);
            }
            /** requestToken */

            ETokenMsg eTokenMsg = new ETokenMsg(mServerName, mUserName, "4.0",
                    "GetToken", mUserName, appID, null, "EXTERNSINFORMATION");
            // Built with the current server and user names, so a request before any connection
            // carries nulls there.
            PushService.this.sendEappTokenMsg(eTokenMsg);
            return 0;

        }

        /**
         * Derives and delivers a client token at once. Example: app id "1234" with base token "T1"
         * gives token id "1234T1", routed back to "1234" for push messages.
         */
        private int generatePushToken(String appID) {

            Token returntoken = new Token();
            returntoken.setAppID(appID);
            // With no base token yet the app gets an empty token id and no route is registered.
            if (TextUtils.isEmpty(mBaseTokenId)) {
                MyLog.e(TAG, "basicToken is empty.");

                returntoken.setTokenID("");
            } else {
                // The route is stored even when the app has no callback and -1 is returned.
                String tokenId = appID + mBaseTokenId;
                returntoken.setTokenID(tokenId);
                synchronized (mTokenIdMap) {
                    mTokenIdMap.put(tokenId, appID);
                }
            }

            MyLog.i(TAG, "ACK-Message:appID = " + appID);

            try {
                // The callback runs on the calling binder thread before this method returns.
                IPushCallback mCallback = mIPushCallbackMap.get(appID);
                if (null == mCallback) {
                    MyLog.e(TAG, "The callback.onTokenObtained of appID[" + appID + "] is null!");
                    return -1;
                }
                MyLog.i(TAG, "the callback.onTokenObtained(appid = " + appID + ") is called!");
                mCallback.onTokenObtained(returntoken);
            } catch (RemoteException ex) {
                MyLog.e(TAG, "the callback.onTokenObtained(appid = " + appID + ")failed!");
            }
            return 0;
        }

        /**
         * Returns -1 for a null token before the permission check, then requires PUSH_USER and
         * non-empty app and token ids; it returns 0 without waiting for any server answer.
         */
        @Override
        public int releaseToken(Token token) throws RemoteException {

            if (null == token) {
                MyLog.i(TAG, "token is null,return PushConstants.STATUS_FAIL");
                return -1;
            }

            PushService.this.checkPermission("lte.trunk.permission.PUSH_USER", "releaseToken");

            String appID = token.getAppId();
            String tokenID = token.getTokenID();
            if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(tokenID)) {
                MyLog.w(TAG, "releaseToken:  appID or tokenID is null .");
                return -1;
            }

            MyLog.i(TAG, "releaseToken: appID " + token.getAppId());

            // Derived client tokens in base-token mode exist only locally, so they are just
            // dropped from the route map.
            if (!mBaseToken || APPID_PUSH.equalsIgnoreCase(appID)) {
                /** ReleaseToken */
                ETokenMsg eTokenMsg = new ETokenMsg(mServerName, mUserName, "4.0",
                        "ReleaseToken", mUserName, appID, tokenID, null);

                PushService.this.sendEappTokenMsg(eTokenMsg);
            }
            // The route is removed whether or not a ReleaseToken was sent, so later messages for
            // this token are dropped.
            synchronized (mTokenIdMap) {
                mTokenIdMap.remove(tokenID);
            }

            return 0;
        }

        /**
         * Requires PUSH_USER and reports the last broadcast availability, not ConnectionManager's
         * link state.
         */
        @Override
        public boolean isConnected() throws RemoteException {
            if (checkPermission("lte.trunk.permission.PUSH_USER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
                String str = "Permission Denial:isConnected() from pid = " + Binder.getCallingPid()
                        + ", uid = " + Binder.getCallingUid() + " requires lte.trunk.permission.PUSH_USER";
                MyLog.e(TAG, str);
                throw new SecurityException(str);
            }
            MyLog.i(TAG, "Push isConnected = " + (isAvailable ? "Available" : "UNAvailable"));
            return isAvailable;
        }

        /**
         * Rejects an empty id or null callback with -1, checks PUSH_USER, then stores or replaces
         * the app's callback.
         */
        @Override
        public int addCallback(String appid, IPushCallback callback) throws RemoteException {
            if (TextUtils.isEmpty(appid) || (null == callback)) {
                MyLog.i(TAG, "connectionId|callback is null,return false");
                return -1;
            }

            if (checkPermission("lte.trunk.permission.PUSH_USER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
                String str = "Permission Denial:addCallback() from pid = " + Binder.getCallingPid()
                        + ", uid = " + Binder.getCallingUid() + " requires lte.trunk.permission.PUSH_USER";
                MyLog.e(TAG, str);
                throw new SecurityException(str);
            }
            synchronized (mIPushCallbackMap) {
                if (mIPushCallbackMap.containsKey(appid)) {
                    MyLog.w(TAG, "addCallback for appid[" + appid + "] ,replace old callback!");
                }

                // Replacing the entry means only the newest callback for an app id gets tokens and
                // messages.
                mIPushCallbackMap.put(appid, callback);
            }

            MyLog.i(TAG, "addCallback for appid[" + appid + "] success!");

            return 0;
        }

        /**
         * A client connect: passes false so any existing connection is torn down first as a
         * login-driven disconnect.
         */
        @Override
        public void connectToServer(Bundle config) throws RemoteException {
            PushService.this.connectToServer(config,false);
        }

        /**
         * Requires PUSH_USER and forwards the mode to ConnectionManager unchecked.
         */
        @Override
        public void setHeartbeatMode(int mode) throws RemoteException {
            if (checkPermission("lte.trunk.permission.PUSH_USER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
                String str = "Permission Denial:setHeartbeatMode() from pid = "
                        + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
                        + " requires lte.trunk.permission.PUSH_MANAGER";
                MyLog.e(TAG, str);
                throw new SecurityException(str);
            }

            mConnectionManager.setHeartbeatMode(mode);
        }

        /**
         * Requires PUSH_USER, asks ConnectionManager for a ping and always returns 0.
         */
        @Override
        public int trigleHeartbeat() throws RemoteException {
            if (checkPermission("lte.trunk.permission.PUSH_USER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
                String str = "Permission Denial:trigleHeartbeat() from pid = "
                        + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
                        + " requires lte.trunk.permission.PUSH_MANAGER";
                MyLog.e(TAG, str);
                throw new SecurityException(str);
            }

            mConnectionManager.triglePing();

            return 0;
        }

        /**
         * Requires PUSH_MANAGER and performs a normal disconnect, which broadcasts unavailable if
         * a connection existed outside the no-response state.
         */
        @Override
        public void disConnectToServer() throws RemoteException {
            MyLog.i(TAG, "disConnectToServer!");
            if (checkPermission("lte.trunk.permission.PUSH_MANAGER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
                String str = "Permission Denial:disConnectToServer() from pid = "
                        + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
                        + " requires lte.trunk.permission.PUSH_MANAGER";
                MyLog.e(TAG, str);
                throw new SecurityException(str);
            }

            PushService.this.xmppDisconnect();
        }

        /**
         * Registers a callback that turns each event into a broadcast with the given action, for
         * apps that receive pushes through broadcast receivers: messages carry msgtype 7732,
         * released tokens 7731 and obtained tokens 7730.
         */
        @Override
        public int addAction(String appid, final String action) throws RemoteException {

            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(action)) {
                MyLog.i(TAG, "appID|action is null,return -1");
                return -1;
            }

            if (checkPermission("lte.trunk.permission.PUSH_USER", Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
                String str = "Permission Denial:addAction() from pid = " + Binder.getCallingPid()
                        + ", uid = " + Binder.getCallingUid() + " requires lte.trunk.permission.PUSH_USER";
                MyLog.e(TAG, str);
                throw new SecurityException(str);
            }

            // Each call makes a new stub that captures this action.
            IPushCallback callback = new IPushCallback.Stub() {

                @Override
                public void processMessage(PushMsg pushmsg) throws RemoteException {
                    if (pushmsg == null) {
                        MyLog.e(TAG, "pushmsg = null");
                        return;
                    }
                    Intent intent = new Intent(action);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    // The payload's extra key is the action string itself, so receivers read it
                    // back with the same action.
                    intent.putExtra(action, pushmsg);
                    intent.putExtra("msgtype", 7732);
                    PushService.this.sendBroadcast(intent, "lte.trunk.permission.PUSH_USER");
                }

                @Override
                public void onTokenReleased(ReturnInfo returninfo) throws RemoteException {
                    if (returninfo == null) {
                        MyLog.e(TAG, "returninfo = null");
                        return;
                    }

                    Intent intent = new Intent(action);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra(action, returninfo);
                    intent.putExtra("msgtype", 7731);
                    intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    PushService.this.sendBroadcast(intent, "lte.trunk.permission.PUSH_USER");
                }

                @Override
                public void onTokenObtained(Token token) throws RemoteException {
                    if (token == null) {
                        MyLog.e(TAG, "token = null");
                        return;
                    }
                    Intent intent = new Intent(action);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra(action, token);
                    intent.putExtra("msgtype", 7730);
                    intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    PushService.this.sendBroadcast(intent, "lte.trunk.permission.PUSH_USER");
                }

            };

            // Goes through addCallback, so the permission is checked again and any earlier
            // callback for this app id is replaced.
            this.addCallback(appid, callback);
            MyLog.i(TAG, "addAction for appid[" + appid + "] success!");
            return 0;
        }
    }
}
