/*
 * Wraps one Smack XMPP TCP connection: it builds the configuration, connects and logs in, keeps
 * the session alive with pings, fetches offline messages, and passes connection state, errors and
 * incoming packets to remote IXmppListener callbacks. Most public calls post a message to a
 * private HandlerThread, whose MessageHandler runs connect, login, ping, listener changes and
 * disconnect one at a time, so these steps never overlap. Smack callbacks and AlarmManager
 * broadcasts feed the same handler. A connection drop schedules a debounced state-change alarm, a
 * failed connect or login schedules a back-off reconnect alarm, and a successful authentication
 * triggers state notification and ping scheduling, plus, on newer app versions, offline retrieval
 * on a second handler thread. After disconnectAsync the mIsDisconnected flag blocks further
 * connects and state notifications, and destroy tears down the receiver, the callback list and
 * both threads.
 */
package lte.trunk.tapp.platform.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.platform.xmpp.packet.EappMocIQ;
import lte.trunk.tapp.platform.xmpp.packet.PacketTranslator;
import lte.trunk.tapp.platform.xmpp.packet.PacketUtil;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.TappSSLContext;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.common.VersionUtil.ProductVersion;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.IXmppListener;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.ConnectionException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.SmackException.NotLoggedInException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnection.FromMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.offline.OfflineMessageHeader;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class TappXmppConnection {

    /**
     * Message codes for MessageHandler; each connection step, packet delivery and listener change
     * goes through one of these so they run in order on the single handler thread.
     */
    private static final int MSG_CONN_CONNECT = 0;

    private static final int MSG_CONN_LOGIN = 1;

    private static final int MSG_CONN_DISCONNECT = 2;

    private static final int MSG_CONN_READY_STATE_CHANGE = 3;

    private static final int MSG_CONN_RECIEVE_PACKET = 4;

    private static final int MSG_CONN_ADD_LISTENER = 5;

    private static final int MSG_CONN_STATE_CHANGE = 6;

    private static final int MSG_CONN_REMOVE_LISTENER = 7;

    private static final int MSG_CONN_SEND_PING = 8;

    private static final int MSG_CONN_RST_USRINFO = 9;

    /**
     * Both actions get the connection id appended before use, so the alarms and broadcast filter
     * of one connection never match those of another connection in the same process.
     */
    private static final String ACTION_RECONNECT = "lte.trunk.tapp.action.ACTION_RECONNECT";

    private static final String ACTION_STATE_CHANGE = "lte.trunk.tapp.action.ACTION_STATE_CHANGE";

    /**
     * The device model is the XMPP resource part in the configuration, in login and when user info
     * is reset.
     */
    private static final String XMPP_RESOURCE_NAME = DeviceInfo.MODEL;

    // 重连时间间隔下标的最大值
    private static final int RECONNECT_MAX_PERIOD = 6;

    // 重连时间间隔因子：30s
    private static final int RECONNECT_PERIOD_VALUE = 30;

    // 重连的时间间隔 ， 单位：30s
    private static final int[] mReconnectPeriod = new int[]{0, 1, 1, 2, 4, 16, 32};

    // Ping请求的超时时间 ， 默认值为5s
    private static final int PING_TIMEOUT = 5 * 1000;

    // XMPP请求回应的超时时间 ， 默认值为20s
    private static final int ONLINE_MSG_REPLY_TIMEOUT = 20 * 1000;

    /**
     * Matches only ping IQs of type get, that is pings sent to this client; mPingListener answers
     * them with a pong.
     */
    private static final StanzaFilter PING_PACKET_FILTER = new AndFilter(new StanzaTypeFilter(Ping.class),
            IQTypeFilter.GET);

    /**
     * Seconds between a connection drop and the listener notice, so a quick re-login can cancel
     * the notice; 2 gives an alarm 2000 ms ahead.
     */
    private static final int STATE_CHANGE_SMOOTH_PERIOD = 2;

    /**
     * Assigned by createConnection and set to null by destroy.
     */
    private ExXmppTcpConnection mConnection;

    private String mXmppHost;

    private int mXmppPort;

    private Context mContext;

    private AlarmManager mAlarmManager;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private OfflineMessageManager offlineManager;

    private WakeLock mWakeLock;

    /**
     * remote connection listeners
     */
    private XmppListenerList mRemoteConnListeners;

    /**
     * The constructor turns this into "XMPP:" plus the connection id, so log lines of parallel
     * connections can be told apart.
     */
    private String TAG = "XMPP";

    private ConnectionManager mConnMgr;

    /**
     * Ping target, worked out on the first ping and then reused for every later ping.
     */
    private String mTo;

    /**
     * Modules attached to this connection; attachUser ignores duplicates and isUnused reports when
     * the list is empty.
     */
    private List<String> mUserList = new ArrayList<String>();

    private String mConnectionId;

    /**
     * Cleared on each login and set once obtainOfflineMsg sends the available presence, so a
     * retried offline fetch in the same session does not send presence again.
     */
    private boolean IsPresenceSended = false;

    private boolean mIsDisconnected = false;

    /**
     * Index into mReconnectPeriod. scheduleReconnect increments it before use, up to
     * RECONNECT_MAX_PERIOD, and loginSuccess and resetUserInfo set it back to 0.
     */
    private int mReconnectPeriodIdx;

    /**
     * Consecutive unanswered pings; the third one in a row declares the server unresponsive.
     */
    private int mRePingCount = 0;

    /**
     * Holds the last ping reply received and keeps it across later pings.
     */
    private Stanza result = null;

    /**
     * Last state sent to listeners: 0 unavailable, 1 available, 2 no response, 3 disconnected, as
     * the log lines label them; -1 until the first notification.
     */
    private int state = -1;

    /**
     * Set when three pings in a row time out; the next notifyStateChange reports state 2, drops
     * the socket and clears this flag.
     */
    private boolean threePingFinished = false;

    private boolean mIsTokenMode = false;

    /**
     * Base unit for offline retries, multiplied by an entry of mOffLineMsgReconnectPeriod.
     */
    private static final int OFFLINE_MSG_RETRY_PERIOD_MS = 10 * 1000;

    /**
     * Largest number of offline message stamps fetched and deleted in one request.
     */
    private static final int OFFLINE_MSG_MSG_SIZE_ONCE = 20;

    private static final int OFFLINE_MSG_OBTAIN = 10;

    /**
     * Means no offline retry sequence is running; the next NoResponseException starts again from
     * index 0.
     */
    private static final int OFFLINE_MSG_RETRY_INVALID = -1;

    /**
     * Multipliers for offline retries. With the 10 s unit they give 10, 10, 20, 40, 80, 160 and
     * 320 s, then wrap back to 10 s.
     */
    private static final int[] mOffLineMsgReconnectPeriod = new int[]{1, 1, 2, 4, 8, 16, 32};

    private int mOffLineMsgRetryPeriodIdx = OFFLINE_MSG_RETRY_INVALID;

    private String OFFMSG = ":OFFMSG";

    /**
     * Offline retrieval has its own thread, so its blocking IQ round trips and retry delays do not
     * hold up connect, ping or packet delivery on mHandler.
     */
    private Handler offlineMsgHandler;

    private HandlerThread offlineMsgHandlerThread;

    /**
     * Smack connection callbacks. Both close paths stop pinging and post
     * MSG_CONN_READY_STATE_CHANGE instead of telling listeners directly, so every drop passes
     * through the debounce alarm. authenticated drives loginSuccess, and the reconnection
     * callbacks only log.
     */
    private ConnectionListener mConnectionListener = new ConnectionListener() {
        public void connectionClosed() {
            MyLog.i(TAG, "ConnectionListener: connectionClosed ");
            cancelPing();
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_READY_STATE_CHANGE;
            mHandler.sendMessage(msg);
        }

        public void connectionClosedOnError(Exception e) {
            MyLog.e(TAG, "ConnectionListener: connectionClosedOnError:", e);
            cancelPing();
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_READY_STATE_CHANGE;
            mHandler.sendMessage(msg);
        }

        public void reconnectingIn(int seconds) {
            MyLog.i(TAG, "ConnectionListener:reconnectingIn");
        }

        public void reconnectionFailed(Exception e) {
            MyLog.i(TAG, "ConnectionListener:reconnectionFailed");
        }

        public void reconnectionSuccessful() {
            MyLog.i(TAG, "ConnectionListener:reconnectionSuccessful");
        }

        @Override
        public void connected(XMPPConnection connection) {
            MyLog.i(TAG, "ConnectionListener:connected");
        }

        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean b) {
            MyLog.i(TAG, "ConnectionListener:authenticated");
            loginSuccess();
        };

    };

    /**
     * Answers pings sent by the server. It is a synchronous listener behind PING_PACKET_FILTER, so
     * the pong goes out directly from Smack's delivery thread and not through mHandler; a failed
     * send is logged and dropped.
     */
    private StanzaListener mPingListener = new PacketListener() {

        public void processStanza(Stanza packet) {
            MyLog.i(TAG, "<<<<<receive ping message");
            IQ pong = ((Ping) packet).getPong();
            try {
                mConnection.sendStanza(pong);
                MyLog.i(TAG, ">>>>>send pong message");
            } catch (NotConnectedException e) {
                MyLog.e(TAG, "send pong message exception", e);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "send pong message exception", e);
            }
        }
    };

    /**
     * Converts stanzas that match PacketUtil.XMPP_PACKET_FILTER into XmppPacket and posts them to
     * mHandler. Delivery to remote listeners therefore happens on the handler thread, in arrival
     * order, and never overlaps a state or error broadcast. Stanzas that PacketTranslator cannot
     * convert are logged and dropped.
     */
    private StanzaListener packetListener = new StanzaListener() {
        public void processStanza(Stanza stanza) throws NotConnectedException, InterruptedException, NotLoggedInException {
            MyLog.i(TAG, "Received a xmpp packet." + stanza.getStanzaId());
            XmppPacket xmppPacket = PacketTranslator.createXmppPacket(stanza);
            if (xmppPacket != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CONN_RECIEVE_PACKET;
                msg.obj = xmppPacket;
                mHandler.sendMessage(msg);
            } else {
                MyLog.e(TAG, "receive a unkown packet type:" + LogUtils.toSafeText(stanza.getClass().getName()));
            }
        }
    };

    private static final String XMPP_NAMESPACE = "query";

    /**
     * Handles incoming IQ set requests whose child element is "query" in the EappMocIQ namespace,
     * in Smack's async mode. Matching EappMocIQ instances take the same translate-and-post path as
     * packetListener; other IQ classes are ignored.
     */
    private IQRequestHandler requestHandler = new AbstractIqRequestHandler(
            XMPP_NAMESPACE, EappMocIQ.getNamespace(),
            IQ.Type.set, IQRequestHandler.Mode.async) {
        public IQ handleIQRequest(IQ iq) {
            if (iq instanceof EappMocIQ) {
                MyLog.i(TAG, "Received a moc stanza." + iq.getStanzaId());
                XmppPacket xmppPacket = PacketTranslator.createXmppPacket(iq);
                if (xmppPacket != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_CONN_RECIEVE_PACKET;
                    msg.obj = xmppPacket;
                    mHandler.sendMessage(msg);
                } else {
                    MyLog.e(TAG, "receive a unkown packet type:" + LogUtils.toSafeText(iq.getClass().getName()));
                }
            }
            // No response IQ is sent back for the request.
            return null;
        }
    };

    /**
     * disconnect,reconnect,state change Timer broadcast
     */
    private BroadcastReceiver mAlarmBroadcast = new BroadcastReceiver() {
        // Handles alarm broadcasts for this connection. Each branch holds the partial wake lock
        // while it cancels the alarm that fired and posts the follow-up work; that work then runs
        // on the handler thread after the lock is released.
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            }
            // 重连
            if (intentAction.equals(ACTION_RECONNECT + mConnectionId)) {
                acquireWakeLock();
                // connectAsync drops the request if a connect is already queued, so an alarm that
                // fires during a pending connect adds no duplicate.
                cancelReconnect();
                connectAsync();
                releaseWakeLock();
            }
            // 状态变化
            if (intentAction.equals(ACTION_STATE_CHANGE + mConnectionId)) {
                acquireWakeLock();
                // Cancelling first clears the matching PendingIntent, so no stale state-change
                // alarm stays registered after it has fired.
                cancelStateChange();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CONN_STATE_CHANGE;
                mHandler.sendMessage(msg);
                releaseWakeLock();
            }
        }
    };

    /**
     * The object is not yet connected on return; connectAsync starts the first attempt. The order
     * of steps matters: the connection must exist before its counter can give the id, and the id
     * must be known before TAG, the broadcast actions and the handler thread name are built.
     */
    public TappXmppConnection(Context context, ConnectionManager connMgr, String xmppHost, int xmppPort, String userName,
            String password) {

        mContext = context;

        mConnMgr = connMgr;

        mXmppHost = xmppHost;

        mXmppPort = xmppPort;

        mReconnectPeriodIdx = 0;

        // 创建xmpp connection
        createConnection(userName, password);

        // The id is Smack's connection counter as a string, and it suffixes the alarm actions and
        // the thread name.
        mConnectionId = "" + mConnection.getConnectionCounter();

        TAG = TAG + ":" + mConnectionId;

        mRemoteConnListeners = new XmppListenerList();

        // 获取系统alarm
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // 取消所有定时器
        cancelAllAlarm();

        // broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RECONNECT + mConnectionId);
        intentFilter.addAction(ACTION_STATE_CHANGE + mConnectionId);
        // Registered with a permission, so only senders that hold
        // lte.trunk.permission.SEND_TAPP_BROADCAST reach this receiver; the PendingIntents built
        // in this class target the same two actions.
        mContext.registerReceiver(mAlarmBroadcast, intentFilter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        // mHandler handle message
        mHandlerThread = new HandlerThread("HandlerThread_" + mConnectionId);
        mHandlerThread.start();
        // Every MSG_CONN_* code is processed on this looper, one message at a time.
        mHandler = new MessageHandler(mHandlerThread.getLooper());

        offlineMsgHandlerThread = new HandlerThread("offlineMsgHandlerThread_");
        offlineMsgHandlerThread.start();
        offlineMsgHandler = new OfflineMsgHandler(offlineMsgHandlerThread.getLooper());

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Partial wake lock tagged with TAG. Wake locks count references by default, so each
        // acquire in this class is matched by a release in the same block.
        this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        MyLog.i(TAG, "connection created:id=" + mConnectionId + ",xmppHost:" + LogUtils.toSafeText(xmppHost) + ",xmppPort:"
                + LogUtils.toSafeText("" + xmppPort) + ",userName:" + LogUtils.toSafeText(userName));

    }

    public String getConnectionId() {
        return mConnectionId;
    }

    public void setXmppTokenAuthMode(boolean isTokenMode) {
        mIsTokenMode = isTokenMode;
        MyLog.i("XMPP", "setXmppTokenAuthMode isTokenMode = " + isTokenMode);
        mConnection.setXmppTokenAuthMode(isTokenMode);
    }

    /**
     * Exceptions from the wake lock are logged and swallowed, so a failure never stops the alarm
     * or ping work around it.
     */
    private void acquireWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "acquireWakeLock");
            try {
                mWakeLock.acquire();
            } catch (Exception e) {
                MyLog.e(TAG, "acquireWakeLock exception", e);
            }
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "releaseWakeLock");
            try {
                mWakeLock.release();
            } catch (Exception e) {
                MyLog.e(TAG, "releaseWakeLock exception", e);
            }
        }
    }

    public Context getContext() {
        MyLog.i(TAG, "get mContext:" + mContext.toString());
        return mContext;
    }

    public String getXmppHost() {
        MyLog.i(TAG, "get mXmppHost:" + LogUtils.toSafeText(mXmppHost));
        return mXmppHost;
    }

    public int getXmppPort() {
        MyLog.i(TAG, "get mXmppPort:" + LogUtils.toSafeText("" + mXmppPort));
        return mXmppPort;
    }

    /**
     * Returns null once destroy has cleared mConnection; otherwise returns the name the connection
     * was configured with or last reset to.
     */
    public String getUserName() {
        if (mConnection == null) {
            return null;
        }
        MyLog.d(TAG, "get UserName:" + LogUtils.toSafeText(mConnection.getUsername()));
        return mConnection.getUsername();
    }

    protected String getPwd() {
        if (mConnection == null) {
            return null;
        }

        return mConnection.getPwd();
    }

    /**
     * Keeps at most one queued connect: if a MSG_CONN_CONNECT is still waiting, the call is
     * dropped. A connect that is already running is no longer in the queue, so a call during it
     * posts another; connect() then finds the socket up and goes on to login.
     */
    public void connectAsync() {
        MyLog.i(TAG, "connectAsync()...");
        if (mHandler.hasMessages(MSG_CONN_CONNECT)) {
            MyLog.i(TAG, "xmpp is connecting...");
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_CONNECT;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread and does nothing after disconnectAsync. Otherwise it cancels any
     * pending reconnect alarm and opens the socket if needed. It then queues login as a separate
     * handler message instead of calling it directly.
     */
    private void connect() {
        if (mIsDisconnected) {
            MyLog.i(TAG, "connect is forbidden,cancel connect");
            return;
        }

        MyLog.i(TAG, "ConnectTask.run()...");

        // 取消重连定时器
        cancelReconnect();

        // 连接XMPP服务器，未认证时再发起登录
        if (!isConnected()) {
            try {
                mConnection.connect();
            } catch (ConnectionException ec) {
                MyLog.w(TAG, "XMPP connection failed.", ec);
                notifyError(200);
            } catch (Exception e) {
                MyLog.e(TAG, "XMPP connection error: ", e);
                notifyError(999);
            }
            // Both failure kinds end here, and the back-off alarm later calls connectAsync again.
            if (!isConnected()) {
                MyLog.i(TAG, "XMPP connection failed,will scheduleReconnect");
                scheduleReconnect();
                return;
            }

            MyLog.i(TAG, "XMPP connected successfully:id=" + mConnectionId);

            // 添加連接监听器
            MyLog.i(TAG, "addConnectionListener");
            // Added only after a successful connect and before login is queued, so the
            // authenticated callback that drives loginSuccess is in place when login() runs.
            mConnection.addConnectionListener(mConnectionListener);

        } else {
            MyLog.i(TAG, "XMPP already connected already");
        }

        // Also runs when the socket was already up but the session is not logged in, as after a
        // failed login.
        if (!isAuthenticated()) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_LOGIN;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Logs in with the stored username, password and the device-model resource. Success is handled
     * by Smack's authenticated callback, which calls loginSuccess. On failure, listeners get an
     * error code and a reconnect alarm is set; when it fires, connect() runs again and queues
     * another login.
     */
    private void login() {
        MyLog.i(TAG, "LoginTask.run()...");
        if (!isAuthenticated()) {
            MyLog.d(TAG, "login with username=" + LogUtils.toSafeText(getUserName()));
            try {
                mConnection.login(getUserName(), mConnection.getPwd(), Resourcepart.fromOrThrowUnchecked(XMPP_RESOURCE_NAME));
                MyLog.i(TAG, "Login successfully:id=" + mConnectionId);
            } catch (XMPPException e) {
                MyLog.e(TAG, "Failed to login to xmpp server. ", e);
                // SASL failures get their own codes: not_authorized gives 100 (pwdError) and
                // account_disabled gives 101 (pwdLocked). Every other XMPPException stays 999.
                int errorCode = 999;
                if (e instanceof SASLErrorException) {
                    SASLError saslError = ((SASLErrorException) e).getSASLFailure().getSASLError();
                    if (saslError == SASLError.not_authorized) {
                        errorCode = 100;
                    } else if (saslError == SASLError.account_disabled) {
                        errorCode = 101;
                    }
                }
                notifyError(errorCode);
            } catch (IllegalArgumentException e) {
                MyLog.e(TAG, "Failed to login to xmpp server. ", e);
                notifyError(999);
            } catch (Exception e) {
                MyLog.e(TAG, "Failed to login to xmpp server. ", e);
                notifyError(999);
            }
            if (!isAuthenticated()) {
                scheduleReconnect();
            }
        } else {
            MyLog.i(TAG, "Logged in already");

        }
    }

    /**
     * Runs obtainOfflineMsg on offlineMsgHandlerThread. Only a NoResponseException schedules a
     * retry; success or any other exception sets the retry index back to OFFLINE_MSG_RETRY_INVALID
     * and stops.
     */
    private class OfflineMsgHandler extends Handler {

        public OfflineMsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case OFFLINE_MSG_OBTAIN:
                    MyLog.i(TAG, "recevied OFFLINEMSG_OBTAIN msg");
                    try {
                        obtainOfflineMsg();
                        // 重置重试指针
                        mOffLineMsgRetryPeriodIdx = OFFLINE_MSG_RETRY_INVALID;

                    } catch (NoResponseException e) {
                        MyLog.e(TAG + OFFMSG, "obtainOfflineMsg exception", e);
                        // Starts a new retry sequence. Trace: the first timeout sets index 0,
                        // waits 1*10000 = 10 s and moves the index to 1. The second waits 10 s and
                        // moves it to 2, the third waits 20 s, and so on up to 320 s at index 6.
                        // After that the modulo sets the index back to 0.
                        if (mOffLineMsgRetryPeriodIdx <= OFFLINE_MSG_RETRY_INVALID) {
                            mOffLineMsgRetryPeriodIdx = 0;
                        }
                        MyLog.i(TAG, "mOffLineMsgRetryPeriodIdx = " + mOffLineMsgRetryPeriodIdx);
                        int retryPeriod = mOffLineMsgReconnectPeriod[mOffLineMsgRetryPeriodIdx
                                % mOffLineMsgReconnectPeriod.length]
                                * OFFLINE_MSG_RETRY_PERIOD_MS;

                        // 重试指针++
                        mOffLineMsgRetryPeriodIdx = (++mOffLineMsgRetryPeriodIdx) % mOffLineMsgReconnectPeriod.length;

                        // The retry is posted to this same handler, so it queues behind any
                        // OFFLINE_MSG_OBTAIN that a new login has already posted.
                        Message msgObtain = offlineMsgHandler.obtainMessage();
                        msgObtain.what = OFFLINE_MSG_OBTAIN;
                        offlineMsgHandler.sendMessageDelayed(msgObtain, retryPeriod);

                    } catch (Exception e) {
                        MyLog.e(TAG + OFFMSG, "obtainOfflineMsg exception", e);
                        mOffLineMsgRetryPeriodIdx = OFFLINE_MSG_RETRY_INVALID;
                    }
                    break;

                default:
                    MyLog.e(TAG, "recevied unknown msg");
                    break;
            }
        }

    }

    /**
     * Handles every MSG_CONN_* code. All cases run on one looper thread, so connect, login, ping,
     * disconnect and the RemoteCallbackList broadcasts never run at the same time.
     * RemoteCallbackList requires this, because a beginBroadcast started while another broadcast
     * is active throws.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_CONN_CONNECT:
                    MyLog.i(TAG, "recevied MSG_CONN_CONNECT msg");
                    connect();
                    break;

                case MSG_CONN_LOGIN:
                    MyLog.i(TAG, "recevied MSG_CONN_LOGIN msg");
                    login();
                    break;

                case MSG_CONN_DISCONNECT:
                    MyLog.i(TAG, "recevied MSG_CONN_DISCONNECT msg");
                    disconnect();
                    break;

                case MSG_CONN_READY_STATE_CHANGE:
                    MyLog.i(TAG, "recevied MSG_CONN_READY_STATE_CHANGE msg");
                    // Debounces connection loss: any pending state-change alarm is cancelled and a
                    // new one is set 2 s ahead, so several drops in a row give one notification.
                    // If a login succeeds first, loginSuccess cancels this alarm and notifies at
                    // once; otherwise the alarm reaches mAlarmBroadcast, which posts
                    // MSG_CONN_STATE_CHANGE.
                    Intent stateintent = new Intent(ACTION_STATE_CHANGE + mConnectionId);
                    PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, stateintent, 0);
                    mAlarmManager.cancel(pIntent);
                    // 抑制抖动，延迟启动定时器，在一定时间内没启动成功才通知上层
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                                + STATE_CHANGE_SMOOTH_PERIOD * 1000, pIntent);
                    } else {
                        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                                + STATE_CHANGE_SMOOTH_PERIOD * 1000, pIntent);
                    }
                    break;

                case MSG_CONN_RECIEVE_PACKET:
                    MyLog.i(TAG, "recevied MSG_CONN_RECIEVE_MSG msg");
                    XmppPacket xmppPacket = (XmppPacket) msg.obj;
                    notifyMessage(xmppPacket);
                    break;

                // Registration happens here on the handler thread, so it cannot interleave with a
                // broadcast that is in progress.
                case MSG_CONN_ADD_LISTENER:
                    MyLog.i(TAG, "recevied MSG_CONN_ADD_LISTENER msg");
                    IXmppListener listener = (IXmppListener) msg.obj;
                    notifyNewListenerState(listener);
                    break;

                case MSG_CONN_STATE_CHANGE:
                    MyLog.i(TAG, "recevied MSG_CONN_STATE_CHANGE msg");
                    notifyStateChange();
                    break;

                case MSG_CONN_REMOVE_LISTENER:
                    MyLog.i(TAG, "recevied MSG_CONN_REMOVE_LISTENER msg");
                    IXmppListener listener2 = (IXmppListener) msg.obj;

                    if (listener2 != null) {
                        MyLog.i(TAG, "remove Listener[id:" + mConnectionId + "]" + listener2);
                        mRemoteConnListeners.unregister(listener2);
                    }
                    break;

                // Sends one ping and blocks this thread up to PING_TIMEOUT (5 s) for the reply,
                // holding the wake lock for the whole round trip.
                case MSG_CONN_SEND_PING:
                    MyLog.i(TAG, "recevied MSG_CONN_SEND_PING msg");
                    acquireWakeLock();
                    Ping ping = new Ping();
                    // The target is worked out once: the address resolved from the service domain,
                    // or mXmppHost when getFrom or getHostIp gives null.
                    if (mTo == null) {
                        mTo = getHostIp(getFrom());
                        if (mTo == null){
                            mTo = mXmppHost;
                        }
                    }
                    ping.setTo(mTo);
                    ping.setType(IQ.Type.get);
                    ping.setFrom(mConnection.getUser());
                    MyLog.i(TAG, "recevied MSG_CONN_SEND_PING msgm mTo: " + LogUtils.toSafeText(mTo));
                    try {
                        // Counted before sending, so the count equals the attempts made since the
                        // last answered ping.
                        mRePingCount++;
                        result = mConnection.createStanzaCollectorAndSend(ping).nextResultOrThrow(PING_TIMEOUT);
                        MyLog.i(TAG, ">>>>>send ping message success");
                        mRePingCount = 0;
                    } catch (NoResponseException e) {
                        MyLog.e(TAG, "send ping NoResponseException " + LogUtils.toSafeException(e));
                        MyLog.e(TAG, "send ping NoResponseException, count is " + mRePingCount);
                        // Trace: the first timeout makes the count 1 and sends again, and the
                        // second makes it 2 and sends again. The third makes it 3, which is more
                        // than 2, so pinging stops, the debounced state change is queued,
                        // threePingFinished is set and the count starts over. Each resend is
                        // posted behind other queued messages, not run inline.
                        if (mRePingCount > 2) {
                            cancelPing();
                            Message message = mHandler.obtainMessage();
                            message.what = MSG_CONN_READY_STATE_CHANGE;
                            mHandler.sendMessage(message);
                            threePingFinished = true;
                            mRePingCount = 0;
                        } else {
                            sendPingAsyn();
                        }
                    } catch (XMPPErrorException e) {
                        mRePingCount = 0;
                        MyLog.e(TAG, "send ping XMPPErrorException " + LogUtils.toSafeException(e));
                    } catch (NotConnectedException e) {
                        // A lost connection goes straight to the debounced state change, as
                        // connectionClosed does.
                        cancelPing();
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_CONN_READY_STATE_CHANGE;
                        mHandler.sendMessage(message);
                        mRePingCount = 0;
                        MyLog.e(TAG, "send ping NotConnectedException ", e);
                    } catch (InterruptedException e) {
                        MyLog.e(TAG, "send ping InterruptedException ", e);
                    }
                    // result keeps the last reply received, so it is null here only if no ping has
                    // been answered since this object was built.
                    if (result == null) {
                        MyLog.i(TAG, "ping result is null");
                    }
                    releaseWakeLock();
                    break;

                // Applies the credentials from resetUserInfo; if either value is empty, only a log
                // line is written. The values are stored on the connection, and a later login()
                // reads them through getUserName and getPwd.
                case MSG_CONN_RST_USRINFO:
                    MyLog.i(TAG, "received MSG_CONN_RST_USRINFO msg");
                    Map<String, String> user = (Map<String, String>) msg.obj;
                    String userName = user.get("usrName");
                    String pwd = user.get("pwd");
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
                        MyLog.e(TAG, "user or pwd is null.");
                        return;
                    } else {
                        mConnection.setLoginInfo(userName, pwd, XMPP_RESOURCE_NAME);
                    }
                    MyLog.i(TAG, "User info has changed,try to relogin!");
                    break;

                default:
                    MyLog.e(TAG, "recevied unknown msg");
                    break;
            }
        }

    }

    /**
     * Drains the server's offline store by flexible retrieval. It counts the messages, reads their
     * headers and sends available presence once. It then fetches and deletes messages by stamp in
     * batches of 20, re-reading the count and headers until the count is 0. Example: 45 headers
     * give batches of 20, 20 and 5, then a new count. It returns quietly when not authenticated or
     * when the server lacks flexible retrieval; exceptions propagate so OfflineMsgHandler can
     * decide whether to retry.
     */
    private void obtainOfflineMsg() throws NoResponseException, XMPPErrorException,
            NotConnectedException, Exception {
        List<String> stamps = null;
        MyLog.i(TAG + OFFMSG, "obtainOfflineMsg()");
        // A new manager is built on every call, before the authentication check.
        offlineManager = new OfflineMessageManager(mConnection);
        if (!isAuthenticated()) {
            return;
        }
        if (offlineManager == null) {
            MyLog.i(TAG + OFFMSG, "offlineManager is null,return");
            return;
        }

        if (mConnection == null) {
            MyLog.i(TAG + OFFMSG, "TappXmppConnection is null,return");
            return;
        }
        if (!offlineManager.supportsFlexibleRetrieval()) {
            MyLog.i(TAG + OFFMSG, "server not supports xep-0013 protocol");
            return;
        }

        MyLog.i(TAG + OFFMSG, "obtainOfflineMsg()-->try");
        int offlineMsgNumber = offlineManager.getMessageCount();
        MyLog.i(TAG + OFFMSG, "offlineMsgCount:" + offlineMsgNumber);
        stamps = new ArrayList<String>();
        List<OfflineMessageHeader> headers = offlineManager.getHeaders();
        MyLog.i(TAG + OFFMSG, "headers count:" + headers.size());
        // Presence goes out after the header list has been taken; with setSendPresence(false) in
        // createConnection, this is the first available presence of the session.
        if (!IsPresenceSended) {
            setPresenceAvailable();
            IsPresenceSended = true;
        }

        while (offlineMsgNumber > 0) {
            Iterator<OfflineMessageHeader> it = headers.iterator();
            while (it.hasNext()) {
                int fetchNum = 0;
                // Fills at most OFFLINE_MSG_MSG_SIZE_ONCE stamps per pass; the enclosing loop
                // continues with the rest of the same header list.
                while (it.hasNext() && fetchNum < OFFLINE_MSG_MSG_SIZE_ONCE) {
                    ++fetchNum;
                    OfflineMessageHeader header = it.next();
                    stamps.add(header.getStamp());
                }

                MyLog.i(TAG + OFFMSG, "getMessages,fetchNum=" + fetchNum);
                offlineManager.getMessages(stamps);
                MyLog.i(TAG + OFFMSG, "end getMessages");
                // Each batch is deleted right after it is fetched, so the count read afterwards
                // covers only the messages that are left.
                offlineManager.deleteMessages(stamps);
                stamps.clear();
                // 重置重试指针
                mOffLineMsgRetryPeriodIdx = OFFLINE_MSG_RETRY_INVALID;
            }
            // Update message count to check if still have offline messages.
            offlineMsgNumber = offlineManager.getMessageCount();
            MyLog.i(TAG + OFFMSG, "offlineMsgCount:" + offlineMsgNumber);
            headers = offlineManager.getHeaders();
            MyLog.i(TAG + OFFMSG, "headers count:" + headers.size());
        }

    }

    /**
     * Sends available presence with an empty status and priority 0. Errors are only logged, so an
     * offline fetch continues even when the presence could not be sent.
     */
    private void setPresenceAvailable() {
        try {
            Presence pres = new Presence(Presence.Type.available);
            pres.setStatus("");
            pres.setMode(Presence.Mode.available);
            pres.setPriority(0);
            if (mConnection == null) {
                MyLog.i(TAG + OFFMSG, "TappXmppConnection is null,return");
                return;
            }
            mConnection.sendStanza(pres);
            MyLog.i(TAG + OFFMSG, "set Presence.Type.available");
        } catch (Exception e) {
            MyLog.e(TAG + OFFMSG, "set Presence.Type.available exception", e);
        }
    }

    /**
     * Sets mIsDisconnected first, so any connect, schedulePing, scheduleReconnect or
     * notifyStateChange that runs later does nothing. Alarms are cancelled and Smack listeners
     * removed at once on the caller's thread. The actual disconnect and destroy run later on the
     * handler thread, after the messages already queued.
     */
    public void disconnectAsync() {
        MyLog.i(TAG, "disconnectAsync()...");
        mIsDisconnected = true;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_DISCONNECT;
        mHandler.sendMessage(msg);

        cancelAllAlarm();
        removeAllListener();
    }

    /**
     * Closes the socket but, unlike disconnect, keeps the receiver, listeners and threads, so this
     * object can still reconnect.
     */
    private void disconnectForThreePing() {
        MyLog.i(TAG, "disconnectForThreePing()");

        if (isConnected()) {
            try {
                mConnection.disconnect();
            } catch (Exception e) {
                MyLog.e(TAG, "disconnect exception", e);
            }

            MyLog.i(TAG, "xmpp connection disconnected:id=" + mConnectionId);
        }
    }

    /**
     * Final teardown; destroy runs even when the socket was already closed.
     */
    private void disconnect() {
        if (isConnected()) {
            try {
                mConnection.disconnect();
            } catch (Exception e) {
                MyLog.e(TAG, "disconnect exception", e);
            }

            MyLog.i(TAG, "xmpp connection disconnected:id=" + mConnectionId);
        }
        destroy();
    }

    private void removeAllListener() {
        if (mConnection != null) {
            try {
                mConnection.removeConnectionListener(mConnectionListener);
                mConnection.removeAsyncStanzaListener(packetListener);
                mConnection.removeAsyncStanzaListener(mPingListener);
                MyLog.i(TAG, "removeAllListener");
            } catch (Exception e) {
                MyLog.e(TAG, "destroy exception", e);
            }
        }
    }

    /**
     * Tells every listener state 3, kills the callback list so later register calls have no
     * effect, quits both handler threads and drops the connection. quit is called on the handler's
     * own thread, so the current message finishes and any messages still queued are discarded.
     */
    private void destroy() {
        MyLog.i(TAG, "destory xmpp connection");

        // unregisterReceiver throws when the receiver is no longer registered, so this teardown is
        // meant to run once per object.
        mContext.unregisterReceiver(mAlarmBroadcast);

        state = 3;
        MyLog.i(TAG, "notifyStateChange[id:" + mConnectionId + "]"
                + state + "((0:unavailable  1:available  2:noreponse  3:disconnect))");
        int n = mRemoteConnListeners.beginBroadcast();
        IXmppListener listener;
        for (int i = 0; i < n; i++) {
            listener = mRemoteConnListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.processState(state);
                    MyLog.i(TAG, "notifyStateChange processState" + mConnectionId);
                } catch (RemoteException e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
        mRemoteConnListeners.finishBroadcast();

        mRemoteConnListeners.kill();

        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        if (offlineMsgHandlerThread != null) {
            MyLog.i(TAG, "offlineMsgHandlerThread quit()");
            offlineMsgHandlerThread.quit();
            offlineMsgHandlerThread = null;
        }

        if (mConnection != null) {
            mConnection = null;
        }
    }

    /**
     * Sends from the caller's thread without waiting. A null input or an untranslatable packet is
     * logged and dropped, and send failures are only logged, so the caller gets no sign of success
     * or failure.
     */
    public void sendMessage(XmppPacket xmppPacket) {

        if (xmppPacket == null) {
            MyLog.e(TAG, "sendMessage fail,xmppPacket is null");
            return;
        }

        Stanza packet = PacketTranslator.createAsmackPacket(xmppPacket);

        if (packet == null) {
            MyLog.e(TAG, "sendMessage fail,packet is null");
            return;
        }

        try {
            MyLog.i(TAG, "send a xmpp Message: msgid=" + LogUtils.toSafeText(packet.getPacketID()));
            mConnection.sendStanza(packet);

        } catch (NotConnectedException e) {
            MyLog.e(TAG, "sendPacket exception", e);
        } catch (InterruptedException e) {
            MyLog.e(TAG, "sendPacket exception", e);
        }

    }

    /**
     * Blocks the calling thread until the matching reply arrives or the reply timeout of 20 s set
     * in createConnection passes. Returns null for packets that are not IQs, for any failure
     * including a timeout or an error reply, and when the reply cannot be translated.
     */
    public XmppPacket sendIQMessageSync(XmppPacket xmppPacket) {

        XmppPacket reulst = null;

        if (xmppPacket == null) {
            MyLog.e(TAG, "sendMessage fail,xmppPacket is null");
            return null;
        }

        Stanza packet = PacketTranslator.createAsmackPacket(xmppPacket);

        if (packet == null) {
            MyLog.e(TAG, "sendMessage fail,packet is null");
            return null;
        }

        if (packet instanceof IQ) {
            IQ IqPacket = (IQ) packet;
            try {
                Stanza p = mConnection.createStanzaCollectorAndSend(IqPacket).nextResultOrThrow();
                if (p != null) {
                    reulst = PacketTranslator.createXmppPacket(p);
                } else {
                    MyLog.e(TAG, "sendIQMessageSync receive a unkown packet type");
                }
                MyLog.i(TAG, "send a IQxmpp Message: msgid=" + LogUtils.toSafeText(packet.getPacketID()));
            } catch (Exception e) {
                MyLog.e(TAG, "sendPacket exception", e);
            }
            return reulst;
        } else {
            return null;
        }

    }

    /**
     * Registration is deferred to the handler thread, where a listener added while the session is
     * authenticated is told state 1.
     */
    public void addListener(IXmppListener listener) {
        if (listener != null) {
            MyLog.i(TAG, "add Listener[id:" + mConnectionId + "] begin...");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_ADD_LISTENER;
            msg.obj = listener;
            mHandler.sendMessage(msg);
        }
    }

    public void removeListener(IXmppListener listener) {
        if (listener != null) {
            MyLog.i(TAG, "remove Listener[id:" + mConnectionId + "] begin...");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_REMOVE_LISTENER;
            msg.obj = listener;
            mHandler.sendMessage(msg);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    private boolean isConnected() {
        if (mConnection != null) {
            MyLog.i(TAG, "isConnected?[id:" + mConnectionId + "]" + mConnection.isConnected());
        } else {
            MyLog.i(TAG, "Connection is null[id:" + mConnectionId + "]");
        }
        if (mConnection != null && mConnection.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires both connected and authenticated, so a session whose socket has dropped counts as
     * not authenticated.
     */
    public boolean isAuthenticated() {
        if (mConnection != null) {
            MyLog.i(TAG, "isAuthenticated?[id:" + mConnectionId + "]" + mConnection.isAuthenticated());
        } else {
            MyLog.i(TAG, "Connection is null[id:" + mConnectionId + "]");
        }
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call queues one MSG_CONN_SEND_PING; unlike connectAsync, calls are not merged.
     */
    public void sendPingAsyn() {
        MyLog.i(TAG, "sendPingAsyn()...");
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_SEND_PING;
        mHandler.sendMessage(msg);
    }

    /**
     * Called from the authenticated callback. If getEAppVersion gives null, it returns before the
     * state notification, the back-off reset and the ping scheduling. For versions above 300 it
     * first sends unavailable presence and queues the offline fetch 500 ms later. It then cancels
     * the debounce alarm and notifies state at once, so a quick re-login replaces a pending drop
     * notice.
     */
    private void loginSuccess() {
        MyLog.e(TAG + OFFMSG, "loginSuccess()");

        // Cleared so the next offline fetch of this session sends available presence again.
        IsPresenceSended = false;

        ProductVersion ver = VersionUtil.getEAppVersion();
        if (ver == null) {
            MyLog.i(TAG, "getEAppVersion() is null");
            return;
        }
        if (ver.compareVersion(300) > 0) {

            MyLog.i(TAG + OFFMSG, "set Presence.Type.unavailable");
            // Goes with setSendPresence(false) in createConnection; available presence is sent
            // later, only from obtainOfflineMsg.
            Presence presence = new Presence(Presence.Type.unavailable);
            try {
                mConnection.sendStanza(presence);
            } catch (NotConnectedException e) {
                MyLog.e(TAG, "sendPacket exception", e);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "sendPacket exception", e);
            }

            Message msgObtain = offlineMsgHandler.obtainMessage();
            msgObtain.what = OFFLINE_MSG_OBTAIN;
            offlineMsgHandler.sendMessageDelayed(msgObtain, 500);
        }

        Intent stateIntent = new Intent(ACTION_STATE_CHANGE + mConnectionId);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, stateIntent, 0);
        mAlarmManager.cancel(pIntent);

        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_STATE_CHANGE;
        mHandler.sendMessage(msg);

        // A successful login restarts the reconnect back-off from its shortest step.
        mReconnectPeriodIdx = 0;

        // 定时Ping
        schedulePing();
    }

    /**
     * Works out the state and sends it to all listeners. After three lost pings it reports 2 and
     * closes the socket; otherwise it reports 1 when authenticated and 0 when not. The flag is
     * cleared after the broadcast, so only this notification reports 2.
     */
    private void notifyStateChange() {
        if (mIsDisconnected) {
            MyLog.i(TAG, "notifyStateChange is forbidden,cancel notifyStateChange");
            return;
        }
        if (threePingFinished) {
            state = 2;
            disconnectForThreePing();
        } else {
            state = isAuthenticated() ? 1 : 0;
        }

        MyLog.i(TAG, "notifyStateChange[id:" + mConnectionId + "]"
                + state + "((0:unavailable  1:available  2:noreponse  3:disconnect))");
        int n = mRemoteConnListeners.beginBroadcast();
        IXmppListener listener;
        for (int i = 0; i < n; i++) {
            listener = mRemoteConnListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.processState(state);
                    MyLog.i(TAG, "notifyStateChange processState" + mConnectionId);
                } catch (RemoteException e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
        threePingFinished = false;
        mRemoteConnListeners.finishBroadcast();
    }

    /**
     * Registers the listener. It hears a state now only if the session is already authenticated;
     * otherwise its first state comes with the next notifyStateChange. The local state shadows the
     * field and leaves it unchanged.
     */
    private void notifyNewListenerState(IXmppListener listener) {
        if (listener != null) {
            MyLog.i(TAG, "add Listener[id:" + mConnectionId + "]" + listener);
            mRemoteConnListeners.register(listener);
            if (mConnection != null) {
                int state = isAuthenticated() ? 1 : 0;
                if (state == 1) {
                    try {
                        listener.processState(state);
                        MyLog.i(TAG, "notifyNewListenerState processState" + mConnectionId);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "Error while triggering remote connection listeners", e);
                    }
                }
            }
        }
    }

    /**
     * Sends one packet to every listener; a RemoteException from one listener is logged and the
     * loop goes on to the others.
     */
    private void notifyMessage(XmppPacket xmppPacket) {
        MyLog.i(TAG, "notifyMessage: msgid= " + LogUtils.toSafeText(xmppPacket.getPacketID()));
        int n = mRemoteConnListeners.beginBroadcast();
        IXmppListener listener;
        for (int i = 0; i < n; i++) {
            listener = mRemoteConnListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.processPacket(xmppPacket);
                } catch (RemoteException e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
        mRemoteConnListeners.finishBroadcast();
    }

    /**
     * The codes passed in this class are 100, 101, 200 and 999, with the meanings labelled in the
     * log line.
     */
    private void notifyError(int errorCode) {
        MyLog.i(TAG, "notifyError = " + errorCode + "(100:pwdError  101:pwdLocked  200:netError   999:other)");
        int n = mRemoteConnListeners.beginBroadcast();
        IXmppListener listener;
        for (int i = 0; i < n; i++) {
            listener = mRemoteConnListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.processError(errorCode);
                } catch (RemoteException e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
        mRemoteConnListeners.finishBroadcast();
    }

    /**
     * Unregisters a listener whose hosting process died, so broadcasts stop including it.
     */
    private class XmppListenerList extends RemoteCallbackList<IXmppListener> {

        @Override
        public void onCallbackDied(IXmppListener callback, Object cookie) {
            MyLog.w(TAG, "onCallbackDied, maybe client process down!");
            unregister(callback);
            super.onCallbackDied(callback, cookie);
        }
    }

    /**
     * Builds the Smack configuration and the ExXmppTcpConnection, then registers the packet, ping
     * and IQ handlers. mXmppHost serves both as the XMPP domain and, after InetAddress resolution
     * on the constructor's thread, as the socket address. An invalid domain, an unresolvable host
     * or a null app version makes it return before mConnection is assigned.
     */
    private void createConnection(String user, String pwd) {
        MyLog.i(TAG, "Create the configuration for this new connection");

        XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();

        // setServiceName
        try {
            configBuilder.setXmppDomain(JidCreate.from(mXmppHost).asDomainBareJid());
        } catch (XmppStringprepException e1) {
            MyLog.e(TAG, "XMPP domain is invalid");
            return;
        }
        // 使用域名解析方式

        try {
                                InetAddress inetAddress = InetAddress.getByName(
                                                mXmppHost);
                                configBuilder.setHostAddress(inetAddress);
                        } catch (UnknownHostException e1) {
                MyLog.e(TAG, "XMPP host is invalid");
                return;
            }

        configBuilder.setPort(mXmppPort);

        // disable HostnameVerifier
        HostnameVerifier verifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
        MyLog.i(TAG, "disable HostnameVerifier");
        configBuilder.setHostnameVerifier(verifier);

        MyLog.i(TAG, "getEAppVersion");

        ProductVersion ver = VersionUtil.getEAppVersion();
        if (ver == null) {
            MyLog.i(TAG, "getEAppVersion() is null");
            return;
        }

        // For versions above 300 the initial presence is suppressed, and loginSuccess and
        // obtainOfflineMsg send presence themselves.
        if (ver.compareVersion(300) > 0) {
            MyLog.i(TAG + OFFMSG, "setSendPresence:false");
            configBuilder.setSendPresence(false);
        }

        // setSecurityMode
        MyLog.i(TAG, " sms SecurityMode.enabled ");
        // ifpossible uses TLS when the server offers it and goes on without encryption when it
        // does not.
        configBuilder.setSecurityMode(SecurityMode.ifpossible);

        configBuilder.setCompressionEnabled(false);
        try {
            // A stringprep failure here is only logged, and the connection is still built.
            configBuilder.setUsernameAndPassword(user, pwd).setResource(String.valueOf(XMPP_RESOURCE_NAME));
        } catch (XmppStringprepException e1) {
            MyLog.e(TAG, " setUsernameAndPassword error ", e1);
        }

        // Set custom ssl context
        TappSSLContext tappSSLContext = new TappSSLContext(mContext);
        SSLContext ctx = tappSSLContext.getSSLContext();
        // TLS uses the SSLContext supplied by TappSSLContext instead of the platform default.
        configBuilder.setCustomSSLContext(ctx);
        MyLog.i(TAG, "connConfig setCustomSSLContext");

        // Create the connection
        ConnectionConfiguration connConfig = configBuilder.build();
        mConnection = new ExXmppTcpConnection(connConfig);

        // 禁用stream management
        mConnection.setUseStreamManagement(false);
        // With stream management off, a dropped stream is not resumed; recovery goes through this
        // class's reconnect and state-change paths.
        mConnection.setUseStreamManagementResumption(false);
        MyLog.i(TAG, "disable use Stream Management");

        // UNCHANGED leaves the from attribute of outgoing stanzas as set, so the from that the
        // ping code sets is sent as is.
        mConnection.setFromMode(FromMode.UNCHANGED);

        // 超时timeout
        mConnection.setReplyTimeout(ONLINE_MSG_REPLY_TIMEOUT);

        // Add packet listener
        MyLog.i(TAG, "addPacketListener");

        // Both listeners are synchronous, so they run in stanza order on Smack's delivery thread;
        // packetListener only posts to mHandler and returns quickly.
        mConnection.addSyncStanzaListener(packetListener, PacketUtil.XMPP_PACKET_FILTER);

        // add ping listener
        MyLog.i(TAG, "addPingListener");
        mConnection.addSyncStanzaListener(mPingListener, PING_PACKET_FILTER);

        MyLog.i(TAG, "addIQRequestHandler");
        mConnection.registerIQRequestHandler(requestHandler);

    }

    /**
     * Ping scheduling belongs to ConnectionManager and is cancelled by id; the reconnect and
     * state-change alarms are local PendingIntents.
     */
    private void cancelAllAlarm() {
        MyLog.d(TAG, "cancel All Timer...");
        cancelPing();
        cancelReconnect();
        cancelStateChange();
    }

    private void cancelPing() {
        MyLog.d(TAG, "cancel PingTimer....");
        mConnMgr.cancelPing(mConnectionId);
    }

    private void cancelReconnect() {
        MyLog.d(TAG, "cancel ReconnectTimer....");
        cancelAlarm(ACTION_RECONNECT + mConnectionId);
    }

    private void cancelStateChange() {
        MyLog.d(TAG, "cancel StateChangeTimer....");
        cancelAlarm(ACTION_STATE_CHANGE + mConnectionId);
    }

    /**
     * Builds a PendingIntent equal to the one used when scheduling (same action, request code 0,
     * no extras), which is what AlarmManager.cancel matches on.
     */
    private void cancelAlarm(String action) {
        Intent pingintent = new Intent(action);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, pingintent, 0);
        mAlarmManager.cancel(pIntent);
    }

    private void schedulePing() {
        MyLog.d(TAG, "schedulePing...");
        if (mIsDisconnected) {
            MyLog.i(TAG, "schedulePing ignore,connection is disconnected!");
            return;
        }
        mConnMgr.schedulePing(mConnectionId);
    }

    /**
     * Back-off trace with RECONNECT_PERIOD_VALUE 30: failures in a row move the index to 1, 2, 3,
     * 4, 5, 6 and wait 30, 30, 60, 120, 480 and 960 s. Later failures stay at 960 s until
     * loginSuccess or resetUserInfo resets the index. The same PendingIntent is reused, so a new
     * schedule replaces a pending one.
     */
    private void scheduleReconnect() {
        if (mIsDisconnected) {
            MyLog.i(TAG, "scheduleReconnect ignore,connection is disconnected!");
            return;
        }

        // 获取一个重连间隔时间
        if (mReconnectPeriodIdx < RECONNECT_MAX_PERIOD) {
            mReconnectPeriodIdx++;
        }
        Intent heartIntent = new Intent(ACTION_RECONNECT + mConnectionId);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, heartIntent, 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The 1000L factor makes the delay arithmetic long, matching the long elapsed-realtime
            // base it is added to.
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + mReconnectPeriod[mReconnectPeriodIdx] * 1000L
                            * RECONNECT_PERIOD_VALUE,
                    pIntent);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + mReconnectPeriod[mReconnectPeriodIdx] * 1000L
                            * RECONNECT_PERIOD_VALUE,
                    pIntent);
        }
        MyLog.i(TAG, "scheduleReconnect, time:" + mReconnectPeriod[mReconnectPeriodIdx] * RECONNECT_PERIOD_VALUE + "s");
    }

    /**
     * Reference list of the modules that use this connection; isUnused turns true once the last
     * one detaches.
     */
    public void attachUser(String userId) {
        if (!mUserList.contains(userId)) {
            mUserList.add(userId);
            MyLog.i(TAG, "attach user [" + LogUtils.toSafeText(userId) + "] to xmppConnection[" + mConnectionId + "],total user="
                    + mUserList.size());
        } else {
            MyLog.i(TAG, "user [" + LogUtils.toSafeText(userId) + "] is already attach to xmppConnection[" + mConnectionId
                    + "],total user=" + mUserList.size());
        }
    }

    public void detachUser(String moduleName) {
        if (mUserList.contains(moduleName)) {
            mUserList.remove(moduleName);
            MyLog.i(TAG, "detach user [" + moduleName + "] to xmppConnection[" + mConnectionId + "],total user="
                    + mUserList.size());
        } else {
            MyLog.i(TAG, "user [" + moduleName + "] is already detach to xmppConnection[" + mConnectionId + "],total user="
                    + mUserList.size());
        }
    }

    public boolean isUnused() {
        return mUserList.isEmpty();
    }

    /**
     * Resets the back-off at once on the caller's thread. The new name and password travel in a
     * map to the handler thread, which applies them under MSG_CONN_RST_USRINFO.
     */
    public void resetUserInfo(String userName, String password) {
        mReconnectPeriodIdx = 0;
        MyLog.i(TAG, "resetUserInfo");
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("usrName", userName);
        userInfo.put("pwd", password);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_RST_USRINFO;
        msg.obj = userInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns the configured XMPP service domain as a string, or null when the configured service
     * name is empty.
     */
    public String getFrom() {
        if (TextUtils.isEmpty(mConnection.getConfiguration().getServiceName())) {
            return null;
        }
        MyLog.i("XMPP",
                "getFrom: Service Name is " + LogUtils.toSafeText(mConnection.getConfiguration().getXMPPServiceDomain().toString()));
        return mConnection.getConfiguration().getXMPPServiceDomain().toString();
    }

    /**
     * Resolves host on a helper thread and waits up to 3 s. The caller holds lock while starting
     * the helper, and wait releases it, so the helper's notifyAll cannot run before the wait
     * begins and be lost. On timeout or interrupt it returns whatever the array holds at that
     * moment.
     */
    private String getHostIp(final String host) {
        if (host == null) {
            return null;
        }
        final String[] hostIp = new String[]{""};
        MyLog.i(TAG, "host=" + LogUtils.toSafeText(host));

        final Object lock = new Object();
        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    hostIp[0] = NetworkManager.getIpByHost(host);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }).start();
            try {
                lock.wait(3000);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "getXmppHostipException", e);
            }
        }
        MyLog.i(TAG, "getXmppHost(), hostip=" + LogUtils.toSafeText(hostIp[0]));
        return hostIp[0];
    }

}
