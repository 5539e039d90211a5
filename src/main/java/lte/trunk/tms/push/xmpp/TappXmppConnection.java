/*
 * Keeps one XMPP-over-TCP push connection to a configured host and hands received stanzas and
 * connection states to registered listeners. Connect, login, disconnect, ping and listener-list
 * changes are posted as messages to a dedicated HandlerThread and run there one at a time. Smack
 * callbacks and AlarmManager broadcasts, whose actions carry this connection's id, also post to
 * that thread: they drive reconnect back-off and a short-delayed state notice. A successful login
 * sends presence, tells listeners the connection is available, resets the back-off and asks the
 * ConnectionManager to schedule pings. Repeated ping failures tear the connection down through the
 * ConnectionManager and report state 2. After disconnect the receiver is unregistered, the thread
 * quits and the Smack connection reference is dropped, so an instance is not reused.
 */
package lte.trunk.tms.push.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.volley.VolleySSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.SmackException.NotLoggedInException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnection.FromMode;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.debugger.AbstractDebugger;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.debugger.SmackDebuggerFactory;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

class TappXmppConnection {
    /**
     * Message codes dispatched by MessageHandler.handleMessage; each public async method posts
     * exactly one of these to mHandler.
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
     * Reply timeout in milliseconds (20 s), set on the Smack connection in createConnection;
     * sendIQMessageSync waits this long because it calls nextResultOrThrow() without an argument.
     */
    public static final int XMPP_PACKET_REPLY_TIMEOUT = 20000;

    /**
     * Seconds between a closed connection and the state notice; the alarm is cancelled and re-set
     * on each close, so bursts of closes yield one notice.
     */
    private static final int STATE_CHANGE_SMOOTH_PERIOD = 2;
    /**
     * Seconds per unit of mReconnectPeriod; a reconnect delay is entry × 30 s.
     */
    private static final int RECONNECT_PERIOD_VALUE = 30;
    // reconnect delays, in units of RECONNECT_PERIOD_VALUE seconds
    private static final int[] mReconnectPeriod = new int[] {
            0, 1, 1, 2, 4, 16, 32
    };

    /**
     * Highest usable index (6). scheduleReconnect increments before reading, so from idx 0 the
     * delays run 30, 30, 60, 120, 480, 960, 960… seconds, and entry 0 is never read there.
     */
    private static final int RECONNECT_MAX_PERIOD = (mReconnectPeriod.length - 1);
    /**
     * Suffixed with ":" and the connection id in the constructor; the wake lock is created with
     * the suffixed tag.
     */
    private String TAG = "XMPP4PUSH";
    private Context mContext;
    private ExXmppTcpConnection mConnection;
    /**
     * Index into mReconnectPeriod; reset to 0 by loginSuccess and resetUserInfo.
     */
    private int mReconnectPeriodIdx;
    /**
     * Ping target JID text; the constructor sets it to the host string.
     */
    private String mTo;
    private String mXmppHost;
    private int mXmppPort;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private AlarmManager mAlarmManager;
    /**
     * Ids attached through attachUser; isUnused reports whether this list is empty.
     */
    private List<String> mUserList = new ArrayList<String>();
    /**
     * Set by disconnect() and by a failed login; while true, scheduleReconnect and schedulePing
     * return without doing anything.
     */
    private boolean mIsDisconnected = false;
    private ConnectionManager mConnMgr;
    private Packet result = null;
    private boolean isSecondPing = true;
    /**
     * Receivers of state and packet callbacks; added, removed, iterated and cleared only by code
     * running on the handler thread.
     */
    private List<XmppListener> mRemoteConnListeners = new ArrayList<XmppListener>();
    /** attribute:receieve IQ Ping pakcet */
    private static final StanzaFilter PING_PACKET_FILTER = new AndFilter(new StanzaTypeFilter(Ping.class), IQTypeFilter.GET);
    private PowerManager.WakeLock mWakeLock;
    /**
     * Consecutive ping attempts without a reply; reaching 3 tears the connection down.
     */
    private int mRePingCount = 0;
    private String mEAppVer = null;
    private String mLocalIP = null;
    /**
     * Decimal text of the Smack connection counter; appended to alarm actions and the thread name
     * so alarms of several instances do not match each other's receivers.
     */
    private String mConnectionId;

    /**
     * Resource part used both in the connection configuration and at login.
     */
    private static final String XMPP_RESOURCE_NAME = DeviceHelper.MODEL;

    /**
     * The only hostname the TLS HostnameVerifier in createConnection accepts.
     */
    private static final String PUSH_DOMAIN = "push.example";
    
    /**
     * Smack debugger factory whose debuggers send Smack's trace output to MyLog under the "SMACK"
     * tag.
     */
    public class MySmackDebuggerFactory implements SmackDebuggerFactory {

        public SmackDebugger create(XMPPConnection xmppConnection) throws IllegalArgumentException {
            return new AndroidDebugger(xmppConnection);
        }
    }

    /**
     * Routes plain debugger lines to MyLog.i and lines with a throwable to MyLog.e.
     */
    public class AndroidDebugger extends AbstractDebugger {

        public AndroidDebugger(XMPPConnection connection) {
            super(connection);
        }

        @Override
        protected void log(String logMessage) {
            MyLog.i("SMACK", logMessage);
        }

        @Override
        protected void log(String logMessage, Throwable throwable) {
            MyLog.e("SMACK", logMessage, throwable);
        }

    }

    /**
     * Registered in connect() after a fresh successful connect and removed in destroy(); callbacks
     * here only cancel pings and post work, leaving state handling to the handler thread.
     */
    private ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
            // Orderly close: heartbeats stop and the delayed state notice is armed, but unlike the
            // error path no reconnect is scheduled.
            MyLog.i(TAG, "ConnectionListener: connectionClosed ");

            // 取消当前alarm(即心跳)
            cancelPing();
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_READY_STATE_CHANGE;
            mHandler.sendMessage(msg);
        }

        @Override
        public void connectionClosedOnError(Exception ec) {
            // Error close: same as connectionClosed, plus a reconnect alarm that advances the
            // back-off index.
            MyLog.e(TAG, "ConnectionListener: connectionClosedOnError:" , ec);
            // 取消当前alarm(即心跳)
            cancelPing();
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_READY_STATE_CHANGE;
            mHandler.sendMessage(msg);

            // 启动断线重连alarm
            scheduleReconnect();
        }

        public void reconnectingIn(int seconds) {
            // Only logged; reconnection is driven by this class's own alarms, not by these
            // callbacks.
            MyLog.i(TAG, "ConnectionListener:reconnectingIn");
        }

        public void reconnectionFailed(Exception e) {
            MyLog.i(TAG, "ConnectionListener:reconnectionFailed");
        }

        public void reconnectionSuccessful() {
            MyLog.i(TAG, "ConnectionListener:reconnectionSuccessful");
        }

        @Override
        public void authenticated(XMPPConnection arg0, boolean arg1) {
            // Authentication success, including the login() call on the handler thread, reaches
            // loginSuccess here, which starts presence, state notice and pings.
            MyLog.i(TAG, "ConnectionListener:authenticated");
            loginSuccess();
        }

        @Override
        public void connected(XMPPConnection arg0) {
            MyLog.i(TAG, "ConnectionListener:connected");
        }
    };

    private StanzaListener mPingListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza packet) throws NotConnectedException,
                InterruptedException, NotLoggedInException {
            // Answers server IQ GET pings (PING_PACKET_FILTER) with the matching pong; a send
            // failure is only logged.
            MyLog.i(TAG, "<<<<<receive ping message");
            // 收到服务器端ping消息后回复pong消息
            try{
                mConnection.sendStanza(((Ping)packet).getPong());
                MyLog.i(TAG, ">>>>>send pong message");

            }catch(NotConnectedException e){
                MyLog.e(TAG, "send pong message exception", e);
            }
        }

    };

    private StanzaListener packetListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza packet) throws NotConnectedException,
                InterruptedException, NotLoggedInException {
            // Wraps each stanza that matches PacketUtil.XMPP_PACKET_FILTER and posts it, so
            // listener callbacks run on the handler thread in arrival order.
            MyLog.i(TAG, "Received a xmpp packet.");

            XmppPacket xmppPacket = new XmppPacket(packet);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_RECIEVE_PACKET;
            msg.obj = xmppPacket;
            mHandler.sendMessage(msg);
        }

    };

    private BroadcastReceiver mAlarmBroadcast = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored; both accepted actions end in
            // mConnectionId, matching the filter registered in the constructor.
            String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            }
            // Reconnect alarm: clear any pending reconnect alarm, then queue a connect; the wake
            // lock is held only while posting.
            if (intentAction.equals("lte.trunk.tapp.action.ACTION_PUSH_RECONNECT" + mConnectionId)) {
                acquireWakeLock();
                cancelReconnect();
                connectAsync();
                releaseWakeLock();
            }
            // Delayed state alarm fired: queue MSG_CONN_STATE_CHANGE, whose handler reads
            // isAuthenticated at delivery time, not at the time of the close.
            if (intentAction.equals("lte.trunk.tapp.action.ACTION_PUSH_TATE_CHANGE" + mConnectionId)) {
                acquireWakeLock();
                cancelStateChange();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CONN_STATE_CHANGE;
                mHandler.sendMessage(msg);
                releaseWakeLock();
            }
        }
    };

    /**
     * Runs on mHandlerThread's looper; every connection-changing step in this class is a case
     * here.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            XmppListener listener ;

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
                // Cancel, then set again 2 s ahead, so repeated closes push the deadline out
                // instead of stacking: closes at t=0 s and t=1 s give one notice near t=3 s.
                Intent stateintent = new Intent("lte.trunk.tapp.action.ACTION_PUSH_TATE_CHANGE" + mConnectionId);
                PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, stateintent, 0);
                mAlarmManager.cancel(pIntent);
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + STATE_CHANGE_SMOOTH_PERIOD
                        * 1000, pIntent);
                break;
            case MSG_CONN_RECIEVE_PACKET:
                MyLog.i(TAG, "recevied MSG_CONN_RECIEVE_MSG msg");
                XmppPacket xmppPacket = (XmppPacket) msg.obj;
                // Delivered to every listener in mRemoteConnListeners by notifyMessage.
                notifyMessage(xmppPacket);
                break;
            case MSG_CONN_ADD_LISTENER:
                MyLog.i(TAG, "recevied MSG_CONN_ADD_LISTENER msg");
                listener = (XmppListener) msg.obj;
                // Only appends the listener; it is not sent the current state here.
                notifyNewListenerState(listener);
                break;
            case MSG_CONN_STATE_CHANGE:
                MyLog.i(TAG, "recevied MSG_CONN_STATE_CHANGE msg");
                notifyStateChange();
                break;
            case MSG_CONN_REMOVE_LISTENER:
                MyLog.i(TAG, "recevied MSG_CONN_REMOVE_LISTENER msg");
                listener = (XmppListener) msg.obj;
                if (listener != null) {
                    MyLog.i(TAG, "remove Listener[id:" + mConnectionId + "]" + listener);
                    // Removes one occurrence; a listener added twice stays registered once.
                    mRemoteConnListeners.remove(listener);
                }
                break;
            case MSG_CONN_SEND_PING:
                MyLog.i(TAG, "recevied MSG_CONN_SEND_PING msg");
                // Drops any further queued ping requests so retries do not pile up behind this
                // one.
                mHandler.removeMessages(MSG_CONN_SEND_PING);
                // The wake lock covers the blocking wait below and is released after the try
                // block.
                acquireWakeLock();
                try {
                    Ping ping = new Ping(JidCreate.from(mTo));
                    ping.setFrom(mConnection.getUser());

                    // Counted before the wait; a reply resets the count to 0.
                    mRePingCount ++;
                    // Wait in seconds is read from store key STORE_T101, default "5", so by
                    // default nextResultOrThrow waits 5000 ms.
                    String timeout = DataStoreUtils.getString("STORE_T101", "5");
                    mConnection.createStanzaCollectorAndSend(ping).nextResultOrThrow(Integer.parseInt(timeout)*1000);
                    mRePingCount = 0;
                    MyLog.i(TAG, "send ping success");
                }catch(NoResponseException e) {
                    MyLog.e(TAG, "send ping NoResponseException " + SensitiveInfo.toSafeException(e));
                    MyLog.e(TAG, "send ping NoResponseException" + ", count is " + mRePingCount);
                    // Third consecutive timeout: the scheduled ping times out (count 1), retry
                    // (2), retry (3), then give up. The listeners are copied first because
                    // destroy() clears the live list, and state 2 is sent from the copy.
                    if(mRePingCount >= 3){
                        List<XmppListener> listeners = new ArrayList<XmppListener>() ;
                        for(XmppListener listner:mRemoteConnListeners){
                            listeners.add(listner);
                        }
                        mConnMgr.disconnect(mConnectionId, "PushService");
                        notifyStateNoResponse(listeners);
                        mRePingCount = 0;
                    }else{
                        // Fewer than three misses: retry at once by posting another ping message.
                        sendPingAsyn();
                    }
                }catch(XMPPErrorException e){
                    // An error reply still proves the server answered, so the count resets and no
                    // retry follows.
                    mRePingCount = 0;
                    MyLog.e(TAG, "send ping XMPPErrorException" + SensitiveInfo.toSafeException(e));
                }catch(NotConnectedException e) {
                    // Not connected: same teardown and state-2 notice as the third timeout,
                    // without retrying.
                    List<XmppListener> listeners = new ArrayList<XmppListener>() ;
                    for(XmppListener listner:mRemoteConnListeners){
                        listeners.add(listner);
                    }
                    mConnMgr.disconnect(mConnectionId, "PushService");
                    notifyStateNoResponse(listeners);
                    mRePingCount = 0;
                    MyLog.e(TAG, "send ping NotConnectedException ", e);
                }catch(InterruptedException e) {
                    // Interrupted or invalid JID: logged only, with no retry and no change to
                    // mRePingCount.
                    MyLog.e(TAG, "send ping InterruptedException not need retry for queue busy", e);
                }catch(XmppStringprepException e) {
                    MyLog.e(TAG, "send ping XmppStringprepException not need retry for To address invalid", e);
                }
                releaseWakeLock();
                if(result == null) {
                    MyLog.i(TAG, "ping result is null");
                }else {
                    MyLog.i(TAG, "ping result=" + result.toString()+",result.error=" + result.getError() + ",result.PacketID=" + result.getPacketID());
                }
                break;
            case MSG_CONN_RST_USRINFO:
                MyLog.i(TAG, "received MSG_CONN_RST_USRINFO msg");
                // Map built by resetUserInfo with keys "usrName" and "pwd".
                Map<String, String> user = (Map<String, String>) msg.obj;
                String userName = user.get("usrName");
                String pwd = user.get("pwd");
                // Returns from handleMessage, leaving the credentials unchanged, when either value
                // is null or empty.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
                    MyLog.e(TAG, "user or pwd is null.");
                    return;
                }

                // setLoginInfo returns early when both values equal the configured ones; the empty
                // check above keeps its equals calls off null.
                mConnection.setLoginInfo(userName, pwd, XMPP_RESOURCE_NAME);

                MyLog.i(TAG, "User info has changed,try to relogin!");
                break;
            default:
                MyLog.e(TAG, "recevied unknown msg");
                break;
            }
        }
    }

    /**
     * Order matters: createConnection must run before the id is read from mConnection, and the id
     * must exist before the alarm actions, receiver filter and thread name are built from it.
     */
    public TappXmppConnection(Context context, ConnectionManager connMgr, String xmppHost, int xmppPort, String userName,
            String password) {

        mContext = context;
        mConnMgr = connMgr;


        mXmppHost = xmppHost;
        mXmppPort = xmppPort;

        // Pings go to the host string itself.
        mTo = mXmppHost;
        mEAppVer = DataStoreUtils.getNetVersionFromDC();
        MyLog.i(TAG, "mEAppVer getNetVersionFromDC: " + mEAppVer);
        mLocalIP = NetHelper.getActiveIp(context);
        mReconnectPeriodIdx = 0;

        createConnection(userName, password);

        // The counter is a number, so the id is its decimal text.
        mConnectionId = "" + mConnection.getConnectionCounter();
        TAG += (":" + mConnectionId);

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Clears ping, reconnect and state alarms that may remain under the same id.
        cancelAllAlarm();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.tapp.action.ACTION_PUSH_RECONNECT" + mConnectionId);
        intentFilter.addAction("lte.trunk.tapp.action.ACTION_PUSH_TATE_CHANGE" + mConnectionId);
        // Only senders holding the "lte.trunk.permission.PUSH_MANAGER" permission can deliver
        // these actions.
        mContext.registerReceiver(mAlarmBroadcast, intentFilter, "lte.trunk.permission.PUSH_MANAGER", null);

        mHandlerThread = new HandlerThread("HandlerThread_" + mConnectionId);
        mHandlerThread.start();
        // From here on, every message posted to mHandler runs on this new thread.
        mHandler = new MessageHandler(mHandlerThread.getLooper());
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Partial wake lock, reference-counted by default, so each acquireWakeLock needs a
        // matching releaseWakeLock.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        MyLog.i(TAG, "connection created:id=" + mConnectionId + ",xmppHost:" + SensitiveInfo.toSafeText(xmppHost) + ",xmppPort:" +
                SensitiveInfo.toSafeText(String.valueOf(xmppPort)) + ",userName:" + SensitiveInfo.toSafeText(userName) + ",mEAppVer:" + mEAppVer + ", mLocalIP:" + SensitiveInfo.toSafeText(mLocalIP));
    }


    public String getConnectionId(){
        return mConnectionId;
    }

    /**
     * Sends state 2 (no response, per the legend logged in notifyStateChange) to a caller-supplied
     * copy of the listeners; an exception from one listener is logged and the rest are still
     * called.
     */
    private void notifyStateNoResponse(List<XmppListener> list) {
        int state = 2;
        MyLog.i(TAG, "notifyStateNoResponse[id:" + mConnectionId + "]," + "state=" + state);
        for (XmppListener listener : list) {
            if (listener != null) {
                try {

                    listener.onStateChange(state);
                    MyLog.i(TAG, "notifyStateNoResponse processState" + mConnectionId);
                } catch (Exception e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
    }


    /**
     * Smack TCP connection that exposes its configured username and password.
     */
    private static class ExXmppTcpConnection extends XMPPTCPConnection{

        public ExXmppTcpConnection(XMPPTCPConnectionConfiguration config) {
            super(config);
        }

        /**
         * Callers must pass non-null values; when both match the current configuration nothing
         * else runs.
         */
        protected void setLoginInfo(String username,String password,String resource){
            MyLog.i("XMPP4PUSH","old user:" + SensitiveInfo.toSafeText(getUsername()) + ",new user:" + SensitiveInfo.toSafeText(username));
            if(username.equals(getUsername()) && password.equals(getPwd())){
                MyLog.i("XMPP4PUSH","userName & pwd is same as old. no need setLoginInfo!");
                return;
            }
            ConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            try {
                builder.setUsernameAndPassword(username, password).setResource(String.valueOf(resource));
            } catch (XmppStringprepException e) {
                MyLog.i("XMPP4PUSH","setLoginInfo  error, resource prepared error");
            }
        }

        public String getPwd(){
            return super.getConfiguration().getPassword();
        }

        /**
         * String.valueOf turns a missing configured username into the text "null".
         */
        public String getUsername(){
            return String.valueOf(super.getConfiguration().getUsername());
        }
    }

    private void acquireWakeLock() {
        // keep the CPU awake while the work is running
        if (mWakeLock != null) {
            MyLog.i(TAG, "acquireWakeLock");
            try {
                mWakeLock.acquire();
            } catch(Exception e) {
                MyLog.e(TAG, "acquireWakeLock exception", e);
            }

        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "releaseWakeLock");
            try {
                mWakeLock.release();
            } catch(Exception e) {
                MyLog.e(TAG, "releaseWakeLock exception", e);
            }
        }
    }

    public Context getContext() {
        MyLog.i(TAG, "get mContext:" + mContext.toString());
        return mContext;
    }

    public String getXmppHost() {
        MyLog.i(TAG, "get mXmppHost:" + SensitiveInfo.toSafeText(mXmppHost));
        return mXmppHost;
    }

    public int getXmppPort() {
        MyLog.i(TAG, "get mXmppPort:" + SensitiveInfo.toSafeText(String.valueOf(mXmppPort)));
        return mXmppPort;
    }

    public String getUserName() {
        MyLog.i(TAG, "get mUserName:" + SensitiveInfo.toSafeText(mConnection.getUsername()));
        return mConnection.getUsername();
    }

    /**
     * Coalesces requests: if a connect message is already queued, none is added. A connect that is
     * already running does not count.
     */
    public void connectAsync() {
        MyLog.i(TAG, "connectAsync()...");
        if(mHandler.hasMessages(MSG_CONN_CONNECT)) {
            MyLog.i(TAG, "xmpp is connecting...");
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_CONNECT;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread. Any connect failure ends in the isConnected check, which
     * schedules a reconnect with back-off. Login is a separate follow-up message.
     */
    private void connect() {
        MyLog.i(TAG, "ConnectTask.run()...");
        // A reconnect alarm left pending would cause a second connect attempt.
        cancelReconnect();
        if (!isConnected()) {
            try {
                 mConnection.connect();
            } catch (SmackException.ConnectionException ec) {
                MyLog.w(TAG, "XMPP connection failed.", ec);
                // ConnectionException lists every address tried together with its error.
                for(HostAddress hostAdd:ec.getFailedAddresses()){
                    MyLog.w(TAG, "connect to " + SensitiveInfo.toSafeText(hostAdd.toString()) + " fail:" + SensitiveInfo.toSafeText(hostAdd.getErrorMessage()));
                }
            }catch (Exception e) {
                MyLog.e(TAG, "XMPP connection error: ", e);
            }
            if (!isConnected()) {
                MyLog.i(TAG, "XMPP connection failed,will scheduleReconnect");
                scheduleReconnect();
                return;
            }

            MyLog.i(TAG,"XMPP connected successfully:id=" + mConnectionId);
            MyLog.i(TAG, "addConnectionListener");
            // Added only after a fresh connect; an already-connected path skips this.
            mConnection.addConnectionListener(mConnectionListener);
        } else {
            MyLog.i(TAG, "XMPP already connected already");
        }

        // An already-open but unauthenticated connection is also sent to login.
        if (!isAuthenticated()) {
            // 发消息通知重登陆
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_LOGIN;
            mHandler.sendMessage(msg);

        }
    }


    /**
     * Logs in with the configured credentials and resource; on success the authenticated callback
     * runs loginSuccess. On failure it closes any open socket, marks the instance disconnected and
     * calls scheduleReconnect.
     */
    private void login() {
        MyLog.i(TAG, "LoginTask.run()...");

        // Return immediately if logged in already.
        if(isAuthenticated()) {
            MyLog.i(TAG, "Logged in already");
            return;
        }

        MyLog.d(TAG, "login with username=" + SensitiveInfo.toSafeText(getUserName()));
        try {
            // Resourcepart.fromOrThrowUnchecked throws unchecked on an invalid resource, which the
            // catch below logs.
            mConnection.login(getUserName(), mConnection.getPwd(), Resourcepart.fromOrThrowUnchecked(XMPP_RESOURCE_NAME));
            MyLog.i(TAG, "Login successfully:id=" + mConnectionId);

        }catch (Exception e) {
            MyLog.e(TAG, "Failed to login to xmpp server. ", e);
        }
        if (isAuthenticated()) {
            return;
        }

        if(isConnected()){
            try {
                mConnection.disconnect();
            } catch (Exception e) {
                MyLog.e(TAG, "disconnect exception", e);
            }
        }
        mIsDisconnected = true;
        scheduleReconnect();
    }

    /**
     * Queues the final teardown; work queued ahead of it still runs first.
     */
    public void disconnectAsync() {
        MyLog.i(TAG, "disconnectAsync()...");
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_DISCONNECT;
        mHandler.sendMessage(msg);
    }

    /**
     * Final teardown on the handler thread: closes the socket if open, blocks reconnects and
     * pings, cancels all alarms, then destroy() ends the thread, so later posts to mHandler do not
     * run.
     */
    private void disconnect() {
        MyLog.i(TAG, "disconnect()...");
        if(isConnected()) {
            try{
                MyLog.i(TAG, "disconnecting...");
                mConnection.disconnect();
            }catch(Exception e){
                MyLog.e(TAG, "disconnect exception", e);
            }
            MyLog.i(TAG,"xmpp connection disconnected:id=" + mConnectionId);
        }
        mIsDisconnected = true;
        cancelAllAlarm();
        destroy();
    }

    /**
     * The receiver is unregistered before the thread quits, so alarms cannot post new work.
     * Setting mConnection to null makes isConnected and isAuthenticated return false afterwards.
     */
    private void destroy() {
        MyLog.i(TAG, "destory xmpp connection");
        mContext.unregisterReceiver(mAlarmBroadcast);
        mRemoteConnListeners.clear();
        if(mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if(mConnection != null) {
            try {
                mConnection.removeConnectionListener(mConnectionListener);
                mConnection.removeAsyncStanzaListener(packetListener);
                mConnection.removeAsyncStanzaListener(mPingListener);
                mConnection = null;
            } catch (Exception e) {
                MyLog.e(TAG, "destroy exception", e);
            }
        }
    }

    /**
     * Runs on the caller's thread, not through the handler. A null wrapper, null stanza or null
     * connection is logged and dropped, and send failures are logged, not thrown.
     */
    public void sendMessage(XmppPacket xmppPacket) {
        if(xmppPacket == null) {
            MyLog.e(TAG, "sendMessage fail,xmppPacket is null");
            return;
        }
        Stanza packet = xmppPacket.getPacket();
        if(packet == null) {
            MyLog.e(TAG, "sendMessage fail,packet is null");
            return;
        }
        try {
            MyLog.i(TAG, "send a xmpp Message: msgid=" + SensitiveInfo.toSafeText(packet.getPacketID()));

            if(mConnection != null) {
                mConnection.sendStanza(packet);
            }else {
                MyLog.e(TAG, "sendMessage fail,mConnection is null.");
            }
        }catch(NotConnectedException e) {
            MyLog.e(TAG, "sendPacket exception", e);
        }catch(InterruptedException e) {
            MyLog.e(TAG, "sendMessage InterruptedException not need retry for queue busy", e);
        }
    }

    /**
     * Blocks the caller until the reply or the 20 s reply timeout. It returns null for null input,
     * for a non-IQ stanza, and for every caught failure, including an IQ error reply, which
     * nextResultOrThrow raises as XMPPErrorException.
     */
    public XmppPacket sendIQMessageSync(XmppPacket xmppPacket) {
        if(xmppPacket == null) {
            MyLog.e(TAG, "sendMessage fail,xmppPacket is null");
            return null;
        }
        Stanza packet = xmppPacket.getPacket();
        if(packet == null) {
            MyLog.e(TAG, "sendMessage fail,packet is null");
            return null;
        }
        if(packet instanceof IQ){
            IQ IqPacket = (IQ)packet;
            Stanza p = null;
            XmppPacket reulst = null;
            try {
                p = mConnection.createStanzaCollectorAndSend(IqPacket).nextResultOrThrow();
                if(p != null){
                    reulst = new XmppPacket(p);
                }
                MyLog.i(TAG, "send a IQxmpp Message: msgid=" + packet.getPacketID());

            }catch(NotConnectedException e) {
                MyLog.e(TAG, "sendPacket exception", e);
            }catch (NoResponseException e){
                MyLog.e(TAG, "NoResponseException:", e);
            }catch (XMPPErrorException e){
                MyLog.e(TAG, "XMPPErrorException:",e );
            }
            catch(InterruptedException e) {
                MyLog.e(TAG, "sendIQMessageSync InterruptedException not need retry for queue busy", e);
            }
            return reulst;
        }
        return null;
    }

    /**
     * The list change is posted so it is ordered with notifications that also run on the handler
     * thread.
     */
    public void addListener(XmppListener listener) {
        if(listener != null) {
            MyLog.i(TAG, "add Listener[id:" + mConnectionId + "] begin...");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_ADD_LISTENER;
            msg.obj = listener;
            mHandler.sendMessage(msg);
        }
    }

    public void removeListener(XmppListener listener) {
        if(listener != null) {
            MyLog.i(TAG, "remove Listener[id:" + mConnectionId + "] begin...");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONN_REMOVE_LISTENER;
            msg.obj = listener;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Exposes the handler, so outside code can post to the same thread.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public String getEAppVersion() {
        return mEAppVer;
    }
    public String getLocalIP() {
        return mLocalIP;
    }

    /**
     * False when mConnection is null, which is the case after destroy().
     */
    private boolean isConnected() {
        if(mConnection != null) {
            MyLog.i(TAG, "isConnected?[id:" + mConnectionId + "]" + mConnection.isConnected());
        }else {
            MyLog.i(TAG, "Connection is null[id:" + mConnectionId + "]");
        }
        return (mConnection != null && mConnection.isConnected());
    }
    /**
     * Requires a live socket as well as authentication, so a dropped but once-authenticated
     * connection reports false.
     */
    public boolean isAuthenticated() {
        if(mConnection != null) {
            MyLog.i(TAG, "isAuthenticated?[id:" + mConnectionId + "]" + mConnection.isAuthenticated());
        }else {
            MyLog.i(TAG, "Connection is null[id:" + mConnectionId + "]");
        }
        return (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated());
    }

    /**
     * Reached from the authenticated callback. Presence is sent by hand because createConnection
     * disables automatic presence.
     */
    private void loginSuccess() {
        Presence pres = new Presence(Type.available);
        pres.setStatus("");
        pres.setMode(Mode.available);
        pres.setPriority(0);
        try{
            mConnection.sendStanza(pres);
        }catch(NotConnectedException e) {
            MyLog.e(TAG, "sendPacket exception", e);
        }catch(InterruptedException e) {
            MyLog.e(TAG, "send ping InterruptedException not need retry for queue busy", e);
        }
        // successfully login,broadcast state changed
        Intent stateIntent = new Intent("lte.trunk.tapp.action.ACTION_PUSH_TATE_CHANGE" + mConnectionId);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, stateIntent, 0);
        // Any pending delayed notice is cancelled, and an immediate one is posted so listeners
        // learn of the login without the 2 s wait.
        mAlarmManager.cancel(pIntent);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_STATE_CHANGE;
        mHandler.sendMessage(msg);

        // Back-off starts again from the first delay on the next failure.
        mReconnectPeriodIdx = 0;

        // Skipped while mIsDisconnected is true.
        schedulePing();
    }

    /**
     * State is computed when the message runs: 1 if isAuthenticated(), otherwise 0. Listener
     * exceptions are logged per listener.
     */
    private void notifyStateChange() {

        int state = isAuthenticated() ? 1 : 0;
        MyLog.i(TAG, "notifyStateChange[id:" + mConnectionId + "]" + state + "(0:unavailable  1:available  2:noresponse)");
        for (XmppListener listener : mRemoteConnListeners) {
            if (listener != null) {
                try {

                    listener.onStateChange(state);
                    MyLog.i(TAG, "notifyStateChange processState" + mConnectionId);
                } catch (Exception e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
    }



    /**
     * No duplicate check; a listener added twice gets every callback twice.
     */
    private void notifyNewListenerState(XmppListener listener) {
        if (listener != null) {
            MyLog.i(TAG, "add Listener[id:" + mConnectionId + "]" + listener);
            mRemoteConnListeners.add(listener);
        }
    }

    /**
     * The same XmppPacket instance is passed to each listener in turn, and a throwing listener
     * does not stop the others.
     */
    private void notifyMessage(XmppPacket xmppPacket) {
        MyLog.i(TAG, "notifyMessage: msgid= " + SensitiveInfo.toSafeText(xmppPacket.getPacket().getPacketID()));
        for (XmppListener listener : mRemoteConnListeners) {
            if (listener != null) {
                try {

                    listener.onReceive(xmppPacket);
                } catch (Exception e) {
                    MyLog.w(TAG, "Error while triggering remote connection listeners", e);
                }
            }
        }
    }
    /**
     * Builds the connection configuration and mConnection. An invalid domain or unresolvable host
     * returns early and leaves mConnection unset.
     */
    private void createConnection(String user, String pwd) {

        /* Create the configuration for this new connection */
        XMPPTCPConnectionConfiguration.Builder connConfig = XMPPTCPConnectionConfiguration.builder();

        try{
            connConfig.setXmppDomain(JidCreate.from("push.example").asDomainBareJid());
        }catch(XmppStringprepException e1) {
            MyLog.e(TAG, "XMPP domain is invalid");
            return;
        }
        try {
            // Resolves mXmppHost via InetAddress.getByName, which does a DNS lookup for a name and
            // none for a literal address.
            InetAddress inetAddress = InetAddress.getByName(mXmppHost);
            connConfig.setHostAddress(inetAddress);
        } catch (UnknownHostException e1) {
            MyLog.e(TAG, "XMPP host is invalid");
            return;
        }
        /* config for TLS(security layer) */
        HostnameVerifier verifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // False when the hostname is empty and there is no session; otherwise true only
                // for an exact match with PUSH_DOMAIN, and any other name is logged and rejected.
                if(TextUtils.isEmpty(hostname) && session == null) {
                    return false;
                }
                if(PUSH_DOMAIN.equals(hostname)) {
                    return true;
                }
                MyLog.e(TAG, "HostnameVerifier hostname = " + SensitiveInfo.toSafeText(hostname));
                return false;
            }
        };
        connConfig.setHostnameVerifier(verifier);
        connConfig.setPort(mXmppPort);

        MyLog.i(TAG,"SecurityMode.enabled ");
        // With SecurityMode.required, Smack refuses to continue if TLS cannot be negotiated.
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        // Stream compression stays off.
        connConfig.setCompressionEnabled(false);

        // Presence is sent from loginSuccess instead of automatically at login.
        connConfig.setSendPresence(false);

        connConfig.setUsernameAndPassword(user, pwd);

        try {
            connConfig.setResource(String.valueOf(XMPP_RESOURCE_NAME));
        }catch(XmppStringprepException e1) {
            MyLog.e(TAG, "setResource error", e1);
        }

        // use the application's SSL context for the TLS layer
        VolleySSLContext volleySSLContext = new VolleySSLContext(TMSCore.getInstance().getContext());
        // TLS uses the SSLContext built by VolleySSLContext from the TMSCore context, not the
        // platform default.
        SSLContext ctx = volleySSLContext.getSSLContext();
        connConfig.setCustomSSLContext(ctx);
        MyLog.i(TAG,"connConfig setCustomSSLContext");

        XMPPTCPConnectionConfiguration connectionConfiguration = connConfig.build();
        mConnection = new ExXmppTcpConnection(connectionConfiguration);
        // FromMode.UNCHANGED leaves each outgoing stanza's from attribute as set, which is why the
        // ping sets its from explicitly.
        mConnection.setFromMode(FromMode.UNCHANGED);
        mConnection.setReplyTimeout(XMPP_PACKET_REPLY_TIMEOUT);
        MyLog.i(TAG,"addPacketListener");
        // Sync listeners run on Smack's stanza-processing thread in order; packetListener only
        // posts, so it returns quickly.
        mConnection.addSyncStanzaListener(packetListener, PacketUtil.XMPP_PACKET_FILTER);
        MyLog.i(TAG,"addPingListener");
        mConnection.addSyncStanzaListener(mPingListener, PING_PACKET_FILTER);
    }

    /**
     * Clears the ping, reconnect and delayed state timers for this connection id.
     */
    private void cancelAllAlarm() {
        MyLog.d(TAG, "cancel All Timer...");
        cancelPing();
        cancelReconnect();
        cancelStateChange();
    }

    private void cancelPing() {
        MyLog.d(TAG, "cancel PingTimer....");
        // Pings are scheduled and cancelled by the ConnectionManager, keyed by this connection's
        // id.
        mConnMgr.cancelPing(mConnectionId);
    }

    private void cancelReconnect() {
        MyLog.d(TAG, "cancel ReconnectTimer....");

        cancelAlarm("lte.trunk.tapp.action.ACTION_PUSH_RECONNECT" + mConnectionId);
    }

    private void cancelStateChange() {
        MyLog.d(TAG, "cancel StateChangeTimer....");

        cancelAlarm("lte.trunk.tapp.action.ACTION_PUSH_TATE_CHANGE" + mConnectionId);
    }

    /**
     * A new PendingIntent with the same action and request code 0 matches the one used to set the
     * alarm, so cancelling it removes that alarm.
     */
    private void cancelAlarm(String action) {
        Intent pingintent = new Intent(action);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, pingintent, 0);
        mAlarmManager.cancel(pIntent);

    }

    /**
     * Does nothing after disconnect or a failed login; otherwise delegates to the
     * ConnectionManager by id.
     */
    private void schedulePing() {
        MyLog.d(TAG, "schedulePing...");

        if (mIsDisconnected) {
            MyLog.i(TAG, "schedulePing ignore,connection is disconnected!");
            return;
        }

        mConnMgr.schedulePing(mConnectionId);

    }

    /**
     * Sets the reconnect alarm for the next back-off delay. A second call replaces the pending
     * alarm because the PendingIntent matches, but it still advances the index.
     */
    private void scheduleReconnect() {
        // If network is never open or disconnect do nothing
        if (NetHelper.isNetworkMatchOrNewedV40() && !NetHelper.isNetworkConnected(mContext)) {
            return;
        }

        // If Config the disconnected state do nothing
        if (mIsDisconnected) {
            return;
        }

        // Increasing period idx to decrease retry frequency.
        if (mReconnectPeriodIdx < RECONNECT_MAX_PERIOD) {
            mReconnectPeriodIdx++;
        }

        Intent heartIntent = new Intent("lte.trunk.tapp.action.ACTION_PUSH_RECONNECT" + mConnectionId);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, heartIntent, 0);
        // From API 19, AlarmManager.set is inexact, so setExact is used to keep the computed
        // delay.
        if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + (mReconnectPeriod[mReconnectPeriodIdx] * 1000 * RECONNECT_PERIOD_VALUE), pIntent);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (mReconnectPeriod[mReconnectPeriodIdx] * 1000 * RECONNECT_PERIOD_VALUE),
                    pIntent);
        }
        MyLog.i(TAG, "scheduleReconnect, time:" + (mReconnectPeriod[mReconnectPeriodIdx] * RECONNECT_PERIOD_VALUE) + "s");
    }

    /**
     * Records an id once; repeated attaches only log the current count.
     */
    public void attachUser(String userId) {
        if (!mUserList.contains(userId)) {
            mUserList.add(userId);
            MyLog.i(TAG, "attach user [" + SensitiveInfo.toSafeText(userId) + "] to xmppConnection[" + mConnectionId + "],total user=" + mUserList.size());
        } else {
            MyLog.i(TAG, "user [" + SensitiveInfo.toSafeText(userId) + "] is already attach to xmppConnection[" + mConnectionId + "],total user=" + mUserList.size());
        }
    }

    /**
     * Removes the id if present; detaching an id that was never attached only logs.
     */
    public void detachUser(String moduleName) {
        if (mUserList.contains(moduleName)) {
            mUserList.remove(moduleName);
            MyLog.i(TAG, "detach user [" + moduleName + "] to xmppConnection[" + mConnectionId + "],total user=" + mUserList.size());
        } else {
            MyLog.i(TAG, "user [" + moduleName + "] is already detach to xmppConnection[" + mConnectionId + "],total user=" + mUserList.size());
        }
    }

    /**
     * True when no ids are attached, including right after construction.
     */
    public boolean isUnused() {
        return mUserList.isEmpty();
    }

    /**
     * Resets the back-off at once on the caller's thread; the new credentials are applied later on
     * the handler thread, and this call does not start a reconnect or login.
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
     * Queues a ping; the handler drops other queued pings before sending, so bursts of calls send
     * one ping.
     */
    public void sendPingAsyn() {
        MyLog.i(TAG, "sendPingAsyn()...");
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONN_SEND_PING;
        mHandler.sendMessage(msg);
    }
}
